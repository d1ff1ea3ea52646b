package com.jalrotro.kommander.model;

import android.net.Uri;
import android.text.TextUtils;

import annotation.FieldSerialization;

import logging.Logger;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Date;
import java.util.Objects;

/**
 * Record for one server connection. The type codes below are plain values, while the KOMMAND_MODE_
 * values are bit flags (1, 2, 4, 8) that can be combined.
 */
public class KServer {

    public final static int KS5000E = 5;
    public final static int SV8P = 7;
    public final static int SV16 = 6;
    public final static int KS9000Separ = 1;

    public static final int KEX = 10;
    public static final int KS9000 = 3;
    public static final int KS9800 = 2;
    public static final int KS8000 = 4;
    public final static int KS_UNKNOW = 255; //无法识别的设备

    /**
     * Internal negative types. getType() reports both as KOMMANDER, but checks on the raw field
     * still see -1 and -2.
     */
    private final static int KOMMANDER_ZK = -1;
    private final static int KOMMANDER_LITE = -2;
    /**
     * Kommander 实际就是这个值
     */
    public final static int KOMMANDER = 0;
    public final static int KOMMAND_MODE_DEFAULT = 1 << 0;
    /**
     * 控制KOMMANDER支持 ManageZK
     */
    public final static int KOMMAND_MODE_ZK = 1 << 1;
    /**
     * 控制KOMMANDER支持 KOMMANDER_LITE
     */
    public final static int KOMMAND_MODE_LITE = 1 << 2;
    public final static int KOMMAND_MODE_HY = 1 << 3;

    /**
     * 应用版本号
     */
    public final static int VERSION_MAJOR = 1;
    public final static int VERSION_MINOR = 0;

    /**
     * 默认类型的模式
     */
    private static Integer defaultTypeToMode(Integer type) {
        // type must not be null, because switching on a null Integer throws NullPointerException.
        // Any type other than the three Kommander codes maps to 0, which sets no mode bit.
        switch (type) {
            default:
                return KOMMANDER;
            case KOMMANDER:
                return KOMMAND_MODE_DEFAULT;
            case KOMMANDER_LITE:
                return KOMMAND_MODE_LITE;
            case KOMMANDER_ZK:
                return KOMMAND_MODE_ZK;
        }
    }

    private String ip;
    private String password;
    private Date lastLoginTime;
    private Integer type;
    @FieldSerialization(serialize = false, deserialize = false)
    private WeakReference<Object> weakReference = null;
    /**
     * 节目直接点击播放时的路径
     */
    private String playUrl;
    /**
     * 服务名称，使用返回值的serverName字段
     */
    private String serverName;
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 协议版本号
     */
    private String protocolVersion;
    private boolean showPreediting;
    /**
     * 文件更新
     */
    private boolean showUpdate = false;
    private boolean OffLine;
    /**
     * 用户权限
     */
    private int role;

    private String username;
    private boolean isNotTimeLine;

    /**
     * 是否使用新首页
     */
    private boolean homePageSwitch;

    /**
     * 控制KOMMANDER的模式，为空时按类型取默认模式
     */
    private Integer modeType;

    /**
     * 服务器支持的控制模式
     */
    private Integer supportMode;

    public KServer() {

    }

    public String getIp() {
        return ip;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public Integer getModeType() {
        // An explicit modeType wins. Otherwise the mode follows type, so KOMMANDER_LITE gives
        // KOMMAND_MODE_LITE (4).
        return modeType != null ? modeType : defaultTypeToMode(type);
    }

    @SuppressWarnings("unchecked")
    public <E> E getObj() {
        // One-time hand-off: returns null if nothing was set, if the object was already taken, or
        // if it was already collected, since only a weak reference is held.
        if (this.weakReference == null) {
            return null;
        }
        try {
            return (E) this.weakReference.get();
        } finally {
            this.weakReference = null;
        }
    }

    public String getPassword() {
        return password;
    }

    public String getPlayUrl() {
        if (playUrl == null) return null;
        playUrl = playUrl.split("\\?")[0];
        // Kommander 类型时把地址中的主机替换为当前服务器 ip
        if (type != null && (type == KOMMANDER || type == KOMMANDER_ZK)) {
            try {
                Uri uri = Uri.parse(playUrl);
                URI url = new URI(uri.getScheme(), null, this.ip, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
                return url.toString();
            } catch (Exception e) {
                // If parsing fails, the stripped URL is returned unchanged.
                Logger.log(e);
            }
        }
        return playUrl;
    }

    /**
     * 返回值，产品名称
     */

    public String getProductName() {
        return productName;
    }

    /**
     * 返回值，协议版本号
     */

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public int getRole() {
        return role;
    }

    /**
     * 服务名称，没有就返回产品型号
     */
    public String getServerName() {
        // A null or empty serverName falls back to productName, which may itself be null.
        return TextUtils.isEmpty(serverName) ? productName : serverName;
    }

    public Integer getSupportMode() {
        // A server that reports no mode is treated as supporting only the default mode.
        return supportMode == null ? KOMMAND_MODE_DEFAULT : supportMode;
    }

    public Integer getType() {
        if (type == null) return null;
        // KOMMANDER_ZK and KOMMANDER_LITE are reported as KOMMANDER, and null stays null.
        if (type < 0) return KOMMANDER;
        return type;
    }

    public String getUsername() {
        return username;
    }

    public boolean isHomePageSwitch() {
        return homePageSwitch;
    }

    public boolean isKS9000() {
        // Compares the raw field, so -1 and -2 count as not KOMMANDER here. A null type throws on
        // unboxing.
        return type != KOMMANDER;
    }

    public boolean isNotTimeLine() {
        return isNotTimeLine;
    }

    public boolean isOffLine() {
        return OffLine;
    }

    public boolean isShowPreediting() {
        return showPreediting;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public boolean isSimilar(KServer server) {
        // Compares the raw modeType, not getModeType(), so an unset mode and an explicitly set
        // default mode are not similar. A null argument gives false.
        return server != null && (Objects.equals(type, server.type) && Objects.equals(ip, server.ip) && Objects.equals(modeType, server.modeType));
    }

    public boolean isT3() {
        // Requires the exact product name and a server that uses the timeline.
        return "Kommander T3".equals(productName) && !isNotTimeLine;
    }

    public void setHomePageSwitch(boolean homePageSwitch) {
        this.homePageSwitch = homePageSwitch;
    }

    /**
     * 规范化 ip：每段转为整数，无法解析的段记为 0
     */
    public void setIp(String ip) {
        if (ip != null) {
            String[] ipArr = ip.split("\\.", 4);
            StringBuilder sb = new StringBuilder();
            for (String integer : ipArr) {
                try {
                    sb.append(Integer.parseInt(integer)).append(".");
                } catch (Exception e) {
                    sb.append("0.");
                }
            }
            // Split always yields at least one part, so there is always a trailing dot to remove.
            sb.deleteCharAt(sb.length() - 1);
            ip = sb.toString();
        }
        this.ip = ip;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setModeType(Integer modeType) {
        this.modeType = modeType;
    }

    public void setNotTimeLine(boolean notTimeLine) {
        isNotTimeLine = notTimeLine;
    }

    /**
     * 临时保存的辅助对象，弱引用，取出后即清除
     */
    public void setObj(Closeable obj) {
        // Only a weak reference is kept, so the caller must hold the object elsewhere or getObj()
        // may return null.
        this.weakReference = new WeakReference<Object>(obj);
    }

    public void setOffLine(boolean offLine) {
        OffLine = offLine;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * 在返回值时写入
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 在返回值时写入
     */
    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setShowPreediting(boolean showPreediting) {
        this.showPreediting = showPreediting;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public void setSupportMode(Integer supportMode) {
        this.supportMode = supportMode;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 根据设备返回的版本号和产品号设置类型和产品名称
     *
     * @param ver 0x98 V8Pro  0xf2 V16
     */
    public boolean setType(byte ver, byte productId) {

        // Both initial values are always replaced before the shared end is reached.
        String pName = "KS_UNKNOW";
        int pType = 0xff;

        // Masking maps the signed byte into 0..255, so 0x98 matches here instead of arriving as
        // -104.
        switch (ver & 0xFF) {
            case 0x98:
                pName = "KSV8Pro";
                pType = SV8P;
                break;
            case 0xF2:
                pName = "KSV16";
                pType = SV16;
                break;
            case 0x12:
                pName = "KS938";
                pType = KS9000Separ;
                break;
            case 0x13:
                pName = "KS928";
                pType = KS9000Separ;
                break;
            case 0x16:
                // Branches like this one set type and name but return false; only the shared path
                // at the end returns true.
                setType(KS9000Separ);
                this.productName = "KS910Plus";
                return false;
            case 0x17:
                pName = "KS920Plus";
                pType = KS9000Separ;
                break;
            case 0x15:
                pName = "KS918E";
                pType = KS9000Separ;
                break;
            case 0x14:
                // Sets only the product name, so type keeps its previous value.
                this.productName = "KS5000";
                return false;
            case 0x19:
                setType(KS9000Separ);
                this.productName = "KS948E";
                return false;

            case 0x18:
                setType(KS9000Separ);
                this.productName = "KS928E";
                return false;
            case 0x1A:
                pName = "KS5000E";
                pType = KS5000E;
                break;
            case 0x11:
                pName = "KS948";
                pType = KS9000Separ;
                break;
            case 0xA0:// 160
                pName = "KSX800";
                // KSX800 with type KS9800 is the fallback, which the product id below refines. Ids
                // 5, 7, 8, 9, 0xa, 0xb and 0xc keep type KS9800.
                pType = KS9800;

                switch (productId & 0xFF) {
                    case 0x1:
                        pName = "KS9000";
                        pType = KS9000;
                        break;
                    case 0x4:
                        pName = "KS8000";
                        pType = KS8000;
                        break;
                    case 0x5:
                        pName = "KS9800A";
                        break;
                    case 0x6:
                        setType(KS9000);
                        this.productName = "KS6000E";
                        return false;
                    case 0x7:
                        pName = "KS9800B";
                        break;
                    case 0x8:
                        pName = "KS6800A";
                        break;
                    case 0xb:
                        pName = "KS6800B";
                        break;
                    case 0x9:
                        pName = "KS8800A";
                        break;
                    case 0xc:
                        pName = "KS8800B";
                        break;
                    case 0xa:
                        pName = "GW20A";
                        break;
                    default:
                        // An unknown product id gets type KS_UNKNOW but keeps the name "KSX800"
                        // and still returns true.
                        pType = KS_UNKNOW;
                        break;
                }
                break;
            default:
                this.productName = "KS_UNKNOW";
                // An unknown version code marks the device unknown and returns false.
                setType(KS_UNKNOW);
                return false;
        }
        // Autoboxes into setType(Integer).
        setType(pType);
        this.productName = pName;
        return true;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Calls getPlayUrl(), so printing also strips the stored query.
        return "KServer{" +
                "ip='" + ip + '\'' +
                ", password='" + password + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ",type=" + type +
                ", playUrl='" + getPlayUrl() + '\'' +
                ", serverName='" + serverName + '\'' +
                ", productName='" + productName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", showPreediting=" + showPreediting +
                '}';
    }
}
