package com.jalrotro.kommander.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of one controlled device. connectionType selects which fields apply: comPort plus
 * the serial settings for CONNECT_TYPE_COM, and netAddr and netPort for every other type.
 */
public class KapolloDevice {
    public final static int DEVICE_TYPE_COMMON = 0;//通用设备
    public final static int DEVICE_TYPE_SV = 1;//SV
    public final static int DEVICE_TYPE_KOMMANDER = 2;//KOMMANDER
    public final static int DEVICE_TYPE_KS = 3;//KS
    public final static int DEVICE_TYPE_SENDER_CARD = 4;//发送卡
    public final static int DEVICE_TYPE_CURTAIN = 5;//幕布
    public final static int DEVICE_TYPE_POWER = 6;//电源
    public final static int DEVICE_TYPE_VOLUME_MIX = 7;//音量调节
    /**
     * Breaks the sequence of the codes above, since 0x11 is 17.
     */
    public final static int DEVICE_TYPE_PANDORA = 0x11;//Pandora

    public final static int CONNECT_TYPE_COM = 0;//串口连接
    public final static int CONNECT_TYPE_UDP = 1;//UDP连接
    public final static int CONNECT_TYPE_TCP = 2;//TCP连接
    public final static int CONNECT_TYPE_WS = 3;//WebSocket连接


    //产品类型
    public static final int PT_Oteher = 0;
    /**
     * Each code is the previous one plus one, giving 0 through 14. Inserting a name in the middle
     * renumbers every later code, so new codes belong after PT_AudioMatrixDongweiAES.
     */
    public static final int PT_VideoServerKommander = PT_Oteher + 1;
    public static final int PT_VideoProcessoJalrotroKS948 = PT_VideoServerKommander + 1;
    public static final int PT_VideoProcessoNovaV760 = PT_VideoProcessoJalrotroKS948 + 1;
    public static final int PT_VideoProcessoNovaV700 = PT_VideoProcessoNovaV760 + 1;
    public static final int PT_VideoProcessoNovaV900 = PT_VideoProcessoNovaV700 + 1;
    public static final int PT_SplicerJalrotro9800A = PT_VideoProcessoNovaV900 + 1;
    public static final int PT_SplicerJalrotro8000 = PT_SplicerJalrotro9800A + 1;
    public static final int PT_SplicerJalrotro9000 = PT_SplicerJalrotro8000 + 1;
    public static final int PT_SendcardJalrotroS16 = PT_SplicerJalrotro9000 + 1;
    public static final int PT_CurtainsDOOYAOpenClose = PT_SendcardJalrotroS16 + 1;
    public static final int PT_CurtainsDOOYABlindShutters = PT_CurtainsDOOYAOpenClose + 1;
    public static final int PT_AudioMatrixDongweiV10 = PT_CurtainsDOOYABlindShutters + 1;
    public static final int PT_AudioMatrixDongweiOther = PT_AudioMatrixDongweiV10 + 1;
    public static final int PT_AudioMatrixDongweiAES = PT_AudioMatrixDongweiOther + 1;
    /**
     * One past the last product code, which is 15.
     */
    private static int PT_ENUM_INDEX = PT_AudioMatrixDongweiAES + 1;


    private String guid;
    private String name;
    private int devType;
    private int connectionType;
    private int company;
    //连接端的协议
    private int sendType;

    //	connectionType 0 cmomPort 其它netAddr
    private String netAddr;
    private int netPort;

    private String comPort;

    //串口配置信息
    private int dataBits;
    private int flowControl;

    /**
     * 串口波特率
     */
    private int iBaudRate;
    private int parity;

    private int productType;
    private int protocol;
    private int stopBits;
    private boolean dtr;
    private boolean rts;

    private String url;

    private String videoServerPassword;
    private String videoServerUserName;

    //场景联动动作模式
    private int actionModel;

    //行数
    private int row;
    //列数
    private int column;

    //其他参数
    private Map<String, Object> dataMap;

    public int getActionModel() {
        return actionModel;
    }

    public int getColumn() {
        return column;
    }

    public String getComPort() {
        return comPort;
    }

    public int getCompany() {
        return company;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public int getDataBits() {
        return dataBits;
    }

    public Map<String, Object> getDataMap() {
        // Created on first access, so this never returns null. Entries callers add go straight
        // into this object's map. After setDataMap(null), the next call starts a fresh empty map.
        if (dataMap == null) dataMap = new HashMap<>();
        return dataMap;
    }

    public int getDevType() {
        return devType;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public String getGuid() {
        return guid;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getName() {
        return name;
    }

    public String getNetAddr() {
        return netAddr;
    }

    public int getNetPort() {
        return netPort;
    }

    public int getParity() {
        return parity;
    }

    public int getProductType() {
        return productType;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getRow() {
        return row;
    }

    public int getSendType() {
        return sendType;
    }

    public int getStopBits() {
        return stopBits;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoServerPassword() {
        return videoServerPassword;
    }

    public String getVideoServerUserName() {
        return videoServerUserName;
    }

    public int getiBaudRate() {
        return iBaudRate;
    }

    public boolean isDtr() {
        return dtr;
    }

    public boolean isRts() {
        return rts;
    }

    public boolean isSenderServer() {
        // Only actionModel 1 counts, and any other value, including the default 0, gives false.
        return actionModel == 1;
    }

    public void setActionModel(int actionModel) {
        this.actionModel = actionModel;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setComPort(String comPort) {
        this.comPort = comPort;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setDtr(boolean dtr) {
        this.dtr = dtr;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    private String macAddr;

    public void setName(String name) {
        this.name = name;
    }

    public void setNetAddr(String netAddr) {
        this.netAddr = netAddr;
    }

    public void setNetPort(int netPort) {
        this.netPort = netPort;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setRts(boolean rts) {
        this.rts = rts;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoServerPassword(String videoServerPassword) {
        this.videoServerPassword = videoServerPassword;
    }

    public void setVideoServerUserName(String videoServerUserName) {
        this.videoServerUserName = videoServerUserName;
    }

    public void setiBaudRate(int iBaudRate) {
        this.iBaudRate = iBaudRate;
    }

    /**
     * 此属性不作为保存！
     */
    public transient Object object;

    @Override
    public String toString() {

        // Leaves out macAddr, row, column, actionModel, dtr, rts, dataMap and object.
        return "KapolloDevice{" +
                "guid='" + guid + '\'' +
                ", name='" + name + '\'' +
                ", devType=" + devType +
                ", connectionType=" + connectionType +
                ", company=" + company +
                ", sendType=" + sendType +
                ", netAddr='" + netAddr + '\'' +
                ", netPort=" + netPort +
                ", comPort='" + comPort + '\'' +
                ", dataBits=" + dataBits +
                ", flowControl=" + flowControl +
                ", iBaudRate=" + iBaudRate +
                ", parity=" + parity +
                ", productType=" + productType +
                ", protocol=" + protocol +
                ", stopBits=" + stopBits +
                ", url='" + url + '\'' +
                ", videoServerPassword='" + videoServerPassword + '\'' +
                ", videoServerUserName='" + videoServerUserName + '\'' +
                '}';
    }
}
