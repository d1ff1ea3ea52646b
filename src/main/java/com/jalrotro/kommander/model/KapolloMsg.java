package com.jalrotro.kommander.model;

/**
 * Builders for server requests. Every message name is "KapolloMsg_" followed by the constant's
 * name, such as "KapolloMsg_GetDeviceList", so changing a value changes what the server receives.
 */
public final class KapolloMsg {
    private static final String prefix = "KapolloMsg_";

    public final static String DeviceInfoChange = prefix + "DeviceInfoChange";

    /**
     * 添加操作日志
     *
     * @param moduleName 模块名称
     * @param describe   操作描述
     * @param sourceStr  操作的具体对象
     */
    public static KommanderMsg log(String moduleName, String describe, String sourceStr) {
        // Uses AddOperationLog, which is declared further down. All names are compile-time
        // constants, so declaration order does not matter here or in homePageConfig().
        return new KommanderMsg(AddOperationLog)
                .add("moduleName", moduleName)
                .add("describe", describe)
                .add("sourceStr", sourceStr);
    }

    /**
     * 删除设备
     */
    public final static String DelDevice = prefix + "DelDevice";
    /**
     * 客户端登陆授权
     */
    public final static String Authentication = prefix + "Authentication";
    public static KommanderMsg authentication(String name, String password, String userId, boolean offline) {
        // Parameters go out under different keys: name as "username", userId as "deviceid" and
        // offline as "seize". Platform and app version are fixed strings, not read from the build.
        return new KommanderMsg(Authentication)
                .add("password", password)
                .add("username", name)
                .add("deviceid", userId)
                .add("seize", offline)
                .add("bUseRtmpPushStread", Boolean.TRUE)
                .add("appPlatform", "android")
                .add("appVersion", "2.9.397");
    }

    /****************记录操作日志**********************/
    public final static String AddOperationLog = prefix + "AddOperationLog";
    /**
     * 加密权限，获取是否加密连接
     */
    public final static String EncryptionLimit = prefix + "EncryptionLimit";
    /**
     * 设置设备的功能参数
     */
    public final static String SetDeviceFeatureInfoParam = prefix + "SetDeviceFeatureInfoParam";

    /**
     * 设置设备的功能参数
     *
     * @param deviceID  设备ID
     * @param timerType 参数类型
     * @param timeValue 参数内容
     */
    public static KommanderMsg setDeviceFeatureInfoParam(String deviceID, int timerType, String timeValue) {
        // timerType is sent as "paramType" and timeValue as "content".
        return new KommanderMsg(SetDeviceFeatureInfoParam).add("id", deviceID).add("paramType", timerType).add("content", timeValue);
    }

    /**
     * 获取设备列表
     */
    public final static String GetDeviceList = prefix + "GetDeviceList";
    public static KommanderMsg getDevices() {
        return new KommanderMsg(GetDeviceList);
    }
    /**
     * 获取设备功能列表
     */
    public final static String GetDeviceFeatureInfo = prefix + "GetDeviceFeatureInfo";
    /**
     * 获取设备功能列表
     */
    public final static String GetDeviceListFeatureInfo = prefix + "GetDeviceListFeatureInfo";
    public static KommanderMsg getDeviceListFeatureInfo() {
        return new KommanderMsg(GetDeviceListFeatureInfo);
    }
    /**
     * 更新设备功能信息
     */
    public final static String UpdateDeviceListFeatureInfo = prefix + "UpdateDeviceListFeatureInfo";
    /**
     * 增加设备
     */
    public final static String AddDevice = prefix + "AddDevice";

    /**
     * 获取模块列表
     */
    public final static String GetModuleList = prefix + "GetModuleList";
    public static KommanderMsg getModules() {
        return new KommanderMsg(GetModuleList);
    }
    /**
     * 更新模块列表
     */
    public final static String UpdateModuleList = prefix + "UpdateModuleList";
    /**
     * 获取模块图标
     */
    public final static String GetModuleIcon = prefix + "GetModuleIcon";
    public static KommanderMsg getModuleIcon(String moduleID) {
        return new KommanderMsg(GetModuleIcon).add("id", moduleID);
    }
    /**
     * 更新模块图标
     */
    public final static String UpdateModuleIcon = prefix + "UpdateModuleIcon";
    /**
     * 获取KapolloApp Icon
     */
    public final static String GetKapolloAppConfiger = prefix + "GetKapolloAppConfiger";
    public static KommanderMsg getConfigIcon() {
        return new KommanderMsg(GetKapolloAppConfiger);
    }
    /**
     * 更新KapolloApp Icon
     */
    public final static String UpdateKapolloAppConfiger = prefix + "UpdateKapolloAppConfiger";

    /**
     * 中控命令
     */
    public final static String ExcuteCentreControlCommand = prefix + "ExcuteCentreControlCommand";
    public static KommanderMsg excuteCommand(KapolloDevice device, String commandText) {
        // device must not be null. All serial and network fields are sent whatever the connection
        // type, under keys that differ from the getters, such as sendType as "commandSendType" and
        // netAddr as "address".
        return new KommanderMsg(ExcuteCentreControlCommand)
                .add("connectionType", device.getConnectionType())
                .add("commandSendType", device.getSendType())
                .add("address", device.getNetAddr())
                .add("port", device.getNetPort())
                .add("com", device.getComPort())
                .add("baudRate", device.getiBaudRate())
                .add("comDataBits", device.getDataBits())
                .add("comStopBit", device.getStopBits())
                .add("comParity", device.getParity())
                .add("commandText", commandText)
                .add("dtr", device.isDtr())
                .add("rts", device.isRts());
    }

    /**
     * 断开websocket主动消息推送通知
     */
    public final static String DisconnectWebSocket = prefix + "DisconnectWebSocket";

    /**
     * 信息通知
     */
    public final static String InformAlarm = prefix + "InformAlarm";

    /**
     * 获取会场图纸
     */
    public final static String GetVenueMapImage = prefix + "GetVenueMapImage";

    public static KommanderMsg getVenueMapImage(String id) {
        return new KommanderMsg(GetVenueMapImage).add("id", id);
    }

    /**
     * 获取首页配置
     */
    public static KommanderMsg homePageConfig() {
        return new KommanderMsg(GetHomePageConfig);
    }

    public final static String GetHomePageConfig = prefix + "GetHomePageConfig";
    public final static String UpdateHomePageConfig = prefix + "UpdateHomePageConfig";
}
