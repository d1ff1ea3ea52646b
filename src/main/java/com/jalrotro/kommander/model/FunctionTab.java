/*
 * Describes one function tab of a project: its module type, display and layout settings,
 * connection details and the command groups it carries. Most members only store values. The real
 * logic is the lazily built audioIn and audioOut packages, which init derives from the first
 * command group when either getter finds its field null. The drawable and projectInfo fields are
 * public and have no accessors, so other code assigns them directly.
 */
package com.jalrotro.kommander.model;

import android.graphics.drawable.Drawable;

import annotation.FieldSerialization;

import java.util.ArrayList;
import java.util.List;

public class FunctionTab {
    /**
     * Codes for moduleType, listed out of numeric order. COMMON is 0, which is also what an unset
     * int moduleType holds, so a tab whose type was never set reads as COMMON.
     */
    public static final int MODULE_HALL_MAP = 0x8;
    public static final int MODULE_TEMP_BOX = 0x7;
    public static final int MODULE_POWER_BOX = 0x6;
    public static final int MODULE_S_CARD = 0x5;
    public static final int MODULE_CURTAIN = 0x4;
    public static final int MODULE_POWER = 0x3;
    public static final int SERVER_KS = 0x2;
    public static final int SERVER_KOMMANDER = 0x1;
    public static final int COMMON = 0x0;
    public static final int MODULE_JALROTRO_BOX = 0xA;
    public static final int MODULE_IP_CAM = 0x9;
    /**
     * Public, with no getter or setter, so other code assigns and reads it directly.
     */
    @FieldSerialization(deserialize = false, serialize = false)
    public Drawable drawable;
    private String address;
    private AudioMatrixInfo audioMatrixInfo;
    private String com;
    private int baudRate;
    private int connectionType;
    private int port;
    private String font;
    private String guid;
    private int fontSize;
    private String iconGuid;
    private String moduleName;
    private String devGuid;
    private int moduleType;
    private String deviceType;
    /**
     * May be null. getCommandGroups hides this from callers, but init checks for it itself.
     */
    private List<CommonCommandGroup> commandGroups;
    private boolean isbatch;
    private boolean bLinkage;
    private MapLinkage mapLinkage;
    private String mapImageGuid;
    private List<VenueLocation> venueLocations;
    /**
     * Boxed, unlike the other flags, so it is null when never set, and unboxing the getter's
     * result to boolean then throws NullPointerException.
     */
    private Boolean bIsMapMode;

    private int openTime;
    private int closeTime;
    private String company;

    private boolean bHighlight;
    private int nSpaceWidth;
    private int nSpaceHeight;
    private int nWidth;
    private int nHeight;

    private int lineMaxNum;
    private int orientation;
    private boolean bStyle;
    private int nLineDisplay;

    /**
     * Cached input package built by init from commandGroups rather than set through a setter. It
     * stays null until getAudioIn or getAudioOut first runs.
     */
    @FieldSerialization(deserialize = false, serialize = false)
    CommandPackages audioIn; // 语音输入
    @FieldSerialization(deserialize = false, serialize = false)
    CommandPackages audioOut; // 语音输出

    /**
     * Public reference with no accessors, assigned by other code.
     */
    @FieldSerialization(deserialize = false, serialize = false)
    public ProjectInfo projectInfo;

    /**
     * Uses only the first command group: when it holds exactly two packages, the first becomes
     * audioIn and the second audioOut. With no groups, or any other package count, both fields
     * point to one shared empty package, so a command added through getAudioIn also shows up in
     * getAudioOut.
     */
    private void init() {
        if (commandGroups == null || commandGroups.size() == 0) {
            audioIn = new CommandPackages();
            audioIn.setCommands(new ArrayList<>());
            audioOut = audioIn;
            return;
        }
        List<CommandPackages> commandPackages = commandGroups.get(0).getCommandPackages();
        // A first group with one or three packages is treated like having none, and none of its
        // packages is used.
        if (commandPackages.size() != 2) {
            audioIn = new CommandPackages();
            audioIn.setCommands(new ArrayList<>());
            audioOut = audioIn;
            return;
        }
        audioIn = commandPackages.get(0);
        audioOut = commandPackages.get(1);
    }

    public String getAddress() {
        return address;
    }

    /**
     * Runs init on first use. Since init fills both fields and nothing clears them, later calls
     * return the same object.
     */
    public CommandPackages getAudioIn() {
        if (audioIn != null) {
            return audioIn;
        }
        init();
        return audioIn;

    }

    public AudioMatrixInfo getAudioMatrixInfo() {
        return audioMatrixInfo;
    }

    /**
     * Follows the same lazy rule as getAudioIn; whichever getter runs first fills both fields.
     */
    public CommandPackages getAudioOut() {
        if (audioOut != null) {
            return audioOut;
        }
        init();
        return audioOut;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public String getCom() {
        return com;
    }

    public List<CommonCommandGroup> getCommandGroups() {
        // Returns a fresh empty list when unset, so adding to that result stores nothing on the
        // tab; use setCommandGroups instead.
        return commandGroups == null ? new ArrayList<>() : commandGroups;
    }

    public String getCompany() {
        return company;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getGuid() {
        return guid;
    }

    public String getIconGuid() {
        return iconGuid;
    }

    public int getLineMaxNum() {
        return lineMaxNum;
    }

    public String getMapImageGuid() {
        return mapImageGuid;
    }

    public MapLinkage getMapLinkage() {
        return mapLinkage;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getModuleType() {
        return moduleType;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPort() {
        return port;
    }

    /**
     * Unlike getCommandGroups, this returns null when unset.
     */
    public List<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    public Boolean getbIsMapMode() {
        return bIsMapMode;
    }

    public int getnHeight() {
        return nHeight;
    }

    public int getnLineDisplay() {
        return nLineDisplay;
    }

    public int getnSpaceHeight() {
        return nSpaceHeight;
    }

    public int getnSpaceWidth() {
        return nSpaceWidth;
    }

    public int getnWidth() {
        return nWidth;
    }

    public boolean isIsbatch() {
        return isbatch;
    }

    public boolean isbHighlight() {
        return bHighlight;
    }

    public boolean isbLinkage() {
        return bLinkage;
    }

    public boolean isbStyle() {
        return bStyle;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAudioMatrixInfo(AudioMatrixInfo audioMatrixInfo) {
        this.audioMatrixInfo = audioMatrixInfo;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public void setCom(String com) {
        this.com = com;
    }

    /**
     * Does not reset audioIn or audioOut, so if either getter has already run, the cached packages
     * still come from the previous groups.
     */
    public void setCommandGroups(List<CommonCommandGroup> commandGroups) {
        this.commandGroups = commandGroups;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIconGuid(String iconGuid) {
        this.iconGuid = iconGuid;
    }

    public void setIsbatch(boolean isbatch) {
        this.isbatch = isbatch;
    }

    public void setLineMaxNum(int lineMaxNum) {
        this.lineMaxNum = lineMaxNum;
    }

    public void setMapImageGuid(String mapImageGuid) {
        this.mapImageGuid = mapImageGuid;
    }

    public void setMapLinkage(MapLinkage mapLinkage) {
        this.mapLinkage = mapLinkage;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setVenueLocations(List<VenueLocation> venueLocations) {
        this.venueLocations = venueLocations;
    }

    public void setbHighlight(boolean bHighlight) {
        this.bHighlight = bHighlight;
    }

    /**
     * Accepts null, which leaves the map mode unset.
     */
    public void setbIsMapMode(Boolean bIsMapMode) {
        this.bIsMapMode = bIsMapMode;
    }

    public void setbLinkage(boolean bLinkage) {
        this.bLinkage = bLinkage;
    }

    public void setbStyle(boolean bStyle) {
        this.bStyle = bStyle;
    }

    public void setnHeight(int nHeight) {
        this.nHeight = nHeight;
    }

    public void setnLineDisplay(int nLineDisplay) {
        this.nLineDisplay = nLineDisplay;
    }

    public void setnSpaceHeight(int nSpaceHeight) {
        this.nSpaceHeight = nSpaceHeight;
    }

    public void setnSpaceWidth(int nSpaceWidth) {
        this.nSpaceWidth = nSpaceWidth;
    }

    public void setnWidth(int nWidth) {
        this.nWidth = nWidth;
    }

    @Override
    public String toString() {
        // Includes only the name, module type, device type and the two identifiers, leaving out
        // commands, connection and layout settings.
        return "FunctionTab{" + "moduleName='" + moduleName + '\'' + ", moduleType=" + moduleType + ", deviceType='" + deviceType + '\'' + ", devGuid='" + devGuid + '\'' + ", guid='" + guid + '\'' + '}';
    }
}
