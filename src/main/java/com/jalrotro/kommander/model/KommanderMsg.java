/*
 * Builds the request messages the app sends. Each instance holds a command name, a random
 * identification id, an optional ordered parameter map and a transient timeout. Each static
 * factory calls of, which puts "KommanderMsg_" in front of the bare name, and then chains add
 * calls that insert parameters in call order. The constructor sorts the name by its prefix: names
 * starting with "KapolloMsg_" go into one field, every other name (null included) into the other,
 * and getCmd returns whichever of the two is set.
 */
package com.jalrotro.kommander.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One WebSocket request, serialised with Gson by DeviceSocket.sendMessage. The wire form follows
 * the reply envelope DeviceSocket.onMessage reads:
 * {"KommanderMsg":"KommanderMsg_X","identificationID":"id","data":{params}}; a "KapolloMsg_"
 * command goes out under the "KapolloMsg" key instead. The reply carries the same
 * identificationID. timeout is the client-side wait in seconds and is not serialised.
 */
public class KommanderMsg {
    private static final String prefix = "KommanderMsg_";
    private static final String kapolloPrefix = "KapolloMsg_";

    /**
     * Seconds DeviceSocket.request waits for the reply.
     */
    public static final int DEFAULT_TIMEOUT = 5;

    /**
     * These field names match the keys of the wire form described above.
     */
    private String KommanderMsg;
    private String KapolloMsg;
    private String identificationID;
    /**
     * Null until the first add, so a message without parameters has no map at all; the
     * LinkedHashMap keeps parameters in the order add was called.
     */
    private Map<String, Object> data;

    public transient int timeout = DEFAULT_TIMEOUT;

    public KommanderMsg(String cmd) {
        // A null cmd takes the else branch, which leaves both command fields null, so getCmd
        // returns null.
        if (cmd != null && cmd.startsWith(kapolloPrefix)) {
            this.KapolloMsg = cmd;
        } else {
            this.KommanderMsg = cmd;
        }
        // A fresh random UUID for each instance, so two messages from the same factory still carry
        // different ids; sending one instance twice reuses its id.
        this.identificationID = UUID.randomUUID().toString();
    }

    public KommanderMsg add(String key, Object value) {
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        // A second put with the same key replaces the value but keeps the key's first position in
        // the order.
        data.put(key, value);
        return this;
    }

    public KommanderMsg timeout(int seconds) {
        // Stored without any check, so zero or negative values pass through unchanged.
        this.timeout = seconds;
        return this;
    }

    public String getCmd() {
        // KommanderMsg wins when set; otherwise the Kapollo name, or null if neither field is set.
        return KommanderMsg != null ? KommanderMsg : KapolloMsg;
    }

    public String getIdentificationID() {
        return identificationID;
    }

    @Override
    public String toString() {
        // For example, volume(50) prints as "KommanderMsg_Volume[" plus the id plus
        // "]{volume=50}"; a message without parameters ends at the closing bracket.
        return getCmd() + "[" + identificationID + "]" + (data == null ? "" : data.toString());
    }

    private static KommanderMsg of(String name) {
        // Every factory in this class goes through here, so none of them builds a Kapollo message;
        // those come only from the public constructor given a "KapolloMsg_" name.
        return new KommanderMsg(prefix + name);
    }

    /*************** 登录 ***************/
    public static KommanderMsg authentication(String ip, String username, String password, String deviceId, boolean seize, int type) {
        // Parameters go out in this order, and appPlatform is always the fixed string "android".
        return of("Authentication")
                .add("ip", ip)
                .add("username", username)
                .add("password", password)
                .add("deviceid", deviceId)
                .add("seize", seize)
                .add("type", type)
                .add("appPlatform", "android");
    }

    public static KommanderMsg loginMode(int mode) {
        // The mode number is sent as it is, with no range check.
        return of("LoginMode").add("mode", mode);
    }

    public static KommanderMsg roleChange(boolean master) {
        return of("RoleChange").add("master", master);
    }

    /*************** 工程 ***************/
    public static KommanderMsg projectInfo() {
        return of("GetProjectInfo");
    }

    public static KommanderMsg mediaLibs() {
        return of("GetMediaLibs");
    }

    public static KommanderMsg getPrePlanUsingMark() {
        return of("GetPrePlanUsingMark");
    }

    public static KommanderMsg programFileList() {
        return of("GetProgFileList");
    }

    public static KommanderMsg updateScreenList() {
        return of("GetScreenList");
    }

    public static KommanderMsg getMonitors() {
        return of("GetMonitors");
    }

    public static KommanderMsg getSchedules() {
        return of("GetSchedules");
    }

    public static KommanderMsg getSelectFile() {
        return of("GetCurSelectFile");
    }

    public static KommanderMsg setSelectFile(String id) {
        // Paired with getSelectFile: the Get command reads the selection and this one sets it
        // under the key "id".
        return of("SetCurSelectFile").add("id", id);
    }

    public static KommanderMsg getPretidingMode() {
        return of("GetPretidingMode");
    }

    public static KommanderMsg setPretidingMode(boolean realMode) {
        return of("SetPretidingMode").add("realMode", realMode);
    }

    public static KommanderMsg getLotteryState() {
        return of("GetLotteryState");
    }

    public static KommanderMsg actionLotteryState() {
        return of("ActionLotteryState");
    }

    /*************** 黑屏 / 声音 ***************/
    public static KommanderMsg blackScreen() {
        // The overloads in this section come in pairs: the one without arguments sends the "Get"
        // command to read the state, and the one with a value sends the setting command without
        // "Get".
        return of("GetBlackScreen");
    }

    public static KommanderMsg blackScreen(boolean blackscreen) {
        return of("BlackScreen").add("blackscreen", blackscreen);
    }

    public static KommanderMsg mute() {
        return of("GetMute");
    }

    public static KommanderMsg mute(boolean mute) {
        return of("Mute").add("mute", mute);
    }

    public static KommanderMsg volume() {
        return of("GetVolume");
    }

    public static KommanderMsg volume(int volume) {
        return of("Volume").add("volume", volume);
    }

    public static KommanderMsg muteMedia(String fileId, boolean mute) {
        // The mute flag goes under the key "bMute", not "mute" as in the screen-wide Mute command.
        return of("SetProgFileMute").add("id", fileId).add("bMute", mute);
    }

    public static KommanderMsg getVolume(String fileId) {
        // These per-file commands address the program file under the key "id", unlike the
        // screen-wide Volume and GetVolume commands.
        return of("GetProgFileVolume").add("id", fileId);
    }

    public static KommanderMsg setVolume(String fileId, int volume) {
        return of("SetProgFileVolume").add("id", fileId).add("volume", volume);
    }

    /*************** 画布 ***************/
    public static KommanderMsg canvasPosition() {
        return of("GetViewCanvasInfo");
    }

    public static KommanderMsg canvasPosition(float x, float y) {
        // Both coordinates are added as floats, with no range check.
        return of("SetViewCanvasPosition").add("x", x).add("y", y);
    }

    public static KommanderMsg canvasScaleChanged(boolean out) {
        return of("ViewCanvasScaleChanged").add("out", out);
    }

    /*************** 节目 ***************/
    public static KommanderMsg thumb(String mediaId) {
        return of("GetThumbnailImage").add("id", mediaId);
    }

    public static KommanderMsg getMonitorThumbnail(String monitorId) {
        return of("GetMonitorThumbnailImage").add("id", monitorId);
    }

    public static KommanderMsg getFilePlayState(String fileId) {
        return of("GetProgFilePlayState").add("id", fileId);
    }

    public static KommanderMsg seekFile(String fileId, int position, boolean all) {
        // The position goes under "curPos" and the apply-to-all flag under "bAll".
        return of("SeekProgFile").add("id", fileId).add("curPos", position).add("bAll", all);
    }

    public static KommanderMsg play(boolean onlySetReal) {
        return of("Play").add("onlySetReal", onlySetReal);
    }

    public static KommanderMsg stop(boolean onlySetReal) {
        return of("Stop").add("onlySetReal", onlySetReal);
    }

    public static KommanderMsg pause(boolean onlySetReal) {
        return of("Pause").add("onlySetReal", onlySetReal);
    }

    /**
     * @param state 1 play, 2 pause, 3 stop
     */
    public static KommanderMsg changeMediaPlayState(String fileId, int state) {
        return of("ChangeProgFilePlayState").add("id", fileId).add("state", state);
    }

    public static KommanderMsg prePage() {
        return of("PrePage");
    }

    public static KommanderMsg nextPage() {
        return of("NextPage");
    }

    public static KommanderMsg webScrollUp(ProgramFile file) {
        // file must not be null, since its id is read directly; the scroll-down command below
        // works the same way.
        return of("WebScrollUp").add("id", file.getId());
    }

    public static KommanderMsg webScrollDown(ProgramFile file) {
        return of("WebScrollDown").add("id", file.getId());
    }

    /**
     * x and y are fractions (0..1) of the canvas.
     */
    public static KommanderMsg dropFile(String mediaId, float x, float y) {
        return of("DropFile").add("id", mediaId).add("x", x).add("y", y);
    }

    public static KommanderMsg replaceFile(String mediaId, String fileId) {
        // Here the media id goes under "mediaId" and the file id under "id", unlike thumb or
        // setUrl, where "id" holds the media id.
        return of("ReplaceFile").add("mediaId", mediaId).add("id", fileId);
    }

    public static KommanderMsg playPrePlan(String prePlanId, boolean onlySetReal) {
        // The same onlySetReal flag that play, stop and pause send goes with the plan id here.
        return of("PlayPrePlan").add("id", prePlanId).add("onlySetReal", onlySetReal);
    }

    public static KommanderMsg outPutToEchoWindow() {
        return of("OutPutToEchoWindow");
    }

    public static KommanderMsg updateStateChange() {
        return of("UpdateStateChange");
    }

    public static KommanderMsg setUrl(String mediaId, String url) {
        return of("SetBrowserUrl").add("id", mediaId).add("url", url);
    }

    /*************** 大屏 ***************/
    public static KommanderMsg openScreen(boolean open) {
        return of("OpenScreen").add("open", open);
    }

    public static KommanderMsg getScreenContrastLight() {
        return of("GetScreenContrastLight");
    }

    public static KommanderMsg setScreenLight(int light) {
        return of("SetScreenLight").add("light", light);
    }

    public static KommanderMsg setScreenContrast(int contrast) {
        return of("SetScreenContrast").add("contrast", contrast);
    }

    public static KommanderMsg getPptInfo(String fileId) {
        return of("GetPptInfo").add("id", fileId);
    }

    public static KommanderMsg setPptAutoTurn(String fileId, int time, boolean isAuto) {
        // The interval goes under "time" and the flag under "isAuto"; time is added even when
        // isAuto is false.
        return of("SetPptAutoTurn").add("id", fileId).add("time", time).add("isAuto", isAuto);
    }

    /*************** 录像 / 截图 / 批注 ***************/
    public static KommanderMsg startVideoRecord() {
        return of("StartVideoRecord");
    }

    public static KommanderMsg stopVideoRecord() {
        return of("StopVideoRecord");
    }

    public static KommanderMsg doScreenshot() {
        return of("Screenshot");
    }

    public static KommanderMsg annotation(boolean start, String monitorGuid) {
        // The monitor guid is sent under the key "guid" together with the start flag.
        return of("Annotation").add("start", start).add("guid", monitorGuid);
    }

    public static KommanderMsg svgImage(String svg) {
        // The svg text goes whole as a single parameter.
        return of("SvgImage").add("svg", svg);
    }
}
