// Stand-in for the media server ("Kommander") that the media-server tab logs into on port 1702 (the real one is a
// host program that plays media on the venue's screens and can't be had here). A plain WebSocket server on
// 127.0.0.1 that keeps one account, a small project and its play state, answers each request from that state,
// changes it on each command and pushes the changes. Start: mvn -q exec:java -Dexec.mainClass=standin.MediaServer
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Settings (system properties): media.port (1702), media.user (admin), media.password (admin),
 * media.supportMode (2: the login modes it accepts, a bit set 1 default, 2 ZK, 4 LITE, 8 HY; a login mode outside
 * it is refused with a DisconnectWebSocket push), media.role (1; 4 = backup until a RoleChange),
 * media.project (Demo project), media.playUrl (none: the preview stream's address, if any).
 * Console lines: {@code mute on|off}, {@code volume <0..100>}, {@code black on|off}, {@code delete <file id>},
 * {@code schedule <HH:MM:SS> <preset name>}, {@code disconnect <discode>}, {@code state} (prints the state).
 */
public class MediaServer extends SessionServer<Integer> {
    private final String user;
    private final String password;
    private final int supportMode;
    private final String playUrl;

    // The project.
    private final String projectName;
    private final JsonArray mediaLibs = new JsonArray();
    private final JsonArray programFiles = new JsonArray();
    private final JsonArray screens = new JsonArray();
    private final JsonArray monitors = new JsonArray();
    private final JsonArray schedules = new JsonArray();
    private final JsonObject canvas = new JsonObject();
    private final Map<String, JsonObject> pptInfo = new ConcurrentHashMap<>();

    // The play state.
    private int role;
    private boolean mute;
    private int volume = 50;
    private boolean blackScreen;
    private boolean realMode = true;
    private boolean recording;
    private int lotteryState;
    private int light;
    private int contrast;
    private String selectedFile = "";
    private String outputPlanId = "";
    /** Per program file: state (1 playing, 2 paused, 3 stopped), curPos and duration in ms, page, volume. */
    private final Map<String, JsonObject> playState = new ConcurrentHashMap<>();

    /** The URLs the browser reported (SetBrowserUrl), in order. */
    public final List<String> reportedUrls = Collections.synchronizedList(new ArrayList<>());
    private volatile String annotationGuid;
    private volatile String lastSvg;
    private int nextFile = 1;

    public MediaServer(int port, String user, String password, int supportMode, int role, String projectName, String playUrl) {
        super(port);
        this.user = user;
        this.password = password;
        this.supportMode = supportMode;
        this.role = role;
        this.projectName = projectName;
        this.playUrl = playUrl;

        JsonArray medias = new JsonArray();
        medias.add(media("m1", "Opening video", 1, null));
        medias.add(media("m2", "Slides", 64, null));
        medias.add(media("m3", "Web page", 4096, "http://127.0.0.1:8080/"));
        JsonObject pictures = media("g1", "Pictures", 0, null);
        pictures.addProperty("group", true);
        JsonArray pictureList = new JsonArray();
        pictureList.add(media("m4", "Logo", 2, null));
        pictures.add("data", pictureList);
        medias.add(pictures);
        mediaLibs.add(library("Media", 1, medias));
        JsonArray presets = new JsonArray();
        presets.add(media("p1", "Morning", 0, null));
        presets.add(media("p2", "Evening", 0, null));
        mediaLibs.add(library("Presets", 8, presets));

        canvas.addProperty("x", 0);
        canvas.addProperty("y", 0);
        canvas.addProperty("w", 1920);
        canvas.addProperty("h", 1080);
        canvas.addProperty("nx", 0);
        canvas.addProperty("ny", 0);

        programFiles.add(programFile("f" + nextFile++, findMedia("m1"), 0, 0, 960, 1080));
        programFiles.add(programFile("f" + nextFile++, findMedia("m2"), 960, 0, 960, 1080));
        JsonObject screen = programFile("s1", null, 0, 0, 1920, 1080);
        screen.addProperty("name", "Screen 1");
        screens.add(screen);
        JsonObject monitor = new JsonObject();
        monitor.addProperty("guid", "mon1");
        monitor.addProperty("position", "0,0,1920,0,0,1080,1920,1080");
        monitors.add(monitor);
        schedules.add(schedule("08:00:00", "Morning"));
        schedules.add(schedule("18:00:00", "Evening"));
    }

    public static MediaServer fromSettings() {
        return new MediaServer(Integer.getInteger("media.port", 1702),
                System.getProperty("media.user", "admin"),
                System.getProperty("media.password", "admin"),
                Integer.getInteger("media.supportMode", 2),
                Integer.getInteger("media.role", 1),
                System.getProperty("media.project", "Demo project"),
                System.getProperty("media.playUrl"));
    }

    @Override
    public void onStart() {
        System.out.println("media-server stand-in on " + getAddress() + ", user " + user + ", project " + projectName);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String command = request.get("KommanderMsg").getAsString();
        JsonObject data = params(request);
        String id = string(request, "identificationID");
        if (!command.equals("KommanderMsg_Authentication") && !sessions.containsKey(conn)) {
            reply(conn, command, id, 0, error("not logged in"));
            return;
        }
        String name = command.substring("KommanderMsg_".length());
        JsonObject answer = new JsonObject();
        switch (name) {
            case "Authentication":
                authenticate(conn, command, id, data);
                return;
            case "LoginMode":
                int mode = data.get("mode").getAsInt();
                if ((mode & supportMode) == 0) {
                    // A mode the server does not offer ends the session.
                    send(conn, "KommanderMsg_DisconnectWebSocket", disconnect(1, ""));
                    sessions.remove(conn);
                    conn.close();
                } else {
                    sessions.put(conn, mode);
                }
                return;
            case "RoleChange":
                if (data.get("master").getAsBoolean()) {
                    role = 1;
                }
                return;
            case "GetProjectInfo":
                answer.addProperty("projectName", projectName);
                break;
            case "GetMediaLibs":
                reply(conn, command, id, 1, mediaLibs);
                return;
            case "GetPrePlanUsingMark":
                answer.addProperty("outPutingPrePlanId", outputPlanId);
                answer.addProperty("editingPrePlanId", "");
                break;
            case "GetBlackScreen":
                answer.addProperty("blackscreen", blackScreen);
                break;
            case "BlackScreen":
                setBlackScreen(data.get("blackscreen").getAsBoolean());
                break;
            case "GetMute":
                answer.addProperty("mute", mute);
                break;
            case "Mute":
                setMute(data.get("mute").getAsBoolean());
                break;
            case "GetVolume":
                answer.addProperty("volume", volume);
                break;
            case "Volume":
                setVolume(data.get("volume").getAsInt());
                break;
            case "GetViewCanvasInfo":
                reply(conn, command, id, 1, canvas);
                return;
            case "SetViewCanvasPosition":
                canvas.addProperty("x", data.get("x").getAsFloat());
                canvas.addProperty("y", data.get("y").getAsFloat());
                pushExcept(conn, "KommanderMsg_UpdateViewCanvasInfo", canvas);
                break;
            case "ViewCanvasScaleChanged":
                float factor = data.get("out").getAsBoolean() ? 1.25f : 0.8f;
                canvas.addProperty("w", canvas.get("w").getAsFloat() * factor);
                canvas.addProperty("h", canvas.get("h").getAsFloat() * factor);
                push("KommanderMsg_UpdateViewCanvasInfo", canvas);
                break;
            case "GetProgFileList":
                reply(conn, command, id, 1, programFiles);
                return;
            case "GetScreenList":
                reply(conn, command, id, 1, screens);
                return;
            case "GetMonitors":
                reply(conn, command, id, 1, monitors);
                return;
            case "GetPretidingMode":
                answer.addProperty("realMode", realMode);
                break;
            case "SetPretidingMode":
                realMode = data.get("realMode").getAsBoolean();
                JsonObject mode2 = new JsonObject();
                mode2.addProperty("realMode", realMode);
                push("KommanderMsg_SetPretidingMode", mode2);
                break;
            case "GetLotteryState":
                answer.addProperty("state", lotteryState);
                break;
            case "ActionLotteryState":
                lotteryState = lotteryState == 0 ? 1 : 0;
                answer.addProperty("state", lotteryState);
                push("KommanderMsg_UpdateLotteryState", answer);
                break;
            case "GetCurSelectFile":
                answer.addProperty("id", selectedFile);
                break;
            case "SetCurSelectFile":
                selectedFile = data.get("id").getAsString();
                answer.addProperty("id", selectedFile);
                pushExcept(conn, "KommanderMsg_SetCurSelectFile", answer);
                break;
            case "GetSchedules":
                reply(conn, command, id, 1, schedules);
                return;
            case "GetThumbnailImage":
            case "GetMonitorThumbnailImage":
                answer.addProperty("image", thumbnail(data.get("id").getAsString()));
                break;
            case "GetProgFilePlayState":
                JsonObject state = playState(string(data, "id"));
                if (state == null) {
                    reply(conn, command, id, 0, error("no such program file"));
                    return;
                }
                answer = stateOf(string(data, "id"), state);
                break;
            case "Play":
            case "Pause":
            case "Stop":
                int all = name.equals("Play") ? 1 : name.equals("Pause") ? 2 : 3;
                for (JsonElement file : programFiles) {
                    changeState(string(file.getAsJsonObject(), "id"), all);
                }
                break;
            case "ChangeProgFilePlayState":
                if (!changeState(string(data, "id"), data.get("state").getAsInt())) {
                    reply(conn, command, id, 0, error("no such program file"));
                    return;
                }
                break;
            case "SeekProgFile":
                JsonObject seeked = playState(string(data, "id"));
                if (seeked == null) {
                    reply(conn, command, id, 0, error("no such program file"));
                    return;
                }
                seeked.addProperty("curPos", data.get("curPos").getAsInt());
                push("KommanderMsg_UpdateProgFilePlayState", stateOf(string(data, "id"), seeked));
                break;
            case "PrePage":
            case "NextPage":
                int step = name.equals("NextPage") ? 1 : -1;
                for (JsonElement file : programFiles) {
                    String fileId = string(file.getAsJsonObject(), "id");
                    if (data.get("isGlobalTurnPage").getAsBoolean() || fileId.equals(string(data, "id"))) {
                        JsonObject paged = playState(fileId);
                        paged.addProperty("page", Math.max(1, paged.get("page").getAsInt() + step));
                    }
                }
                break;
            case "WebScrollUp":
            case "WebScrollDown":
                JsonObject scrolled = playState(string(data, "id"));
                scrolled.addProperty("scroll", scrolled.get("scroll").getAsInt() + (name.equals("WebScrollDown") ? 1 : -1));
                break;
            case "SetProgFileMute":
                JsonObject muted = findFile(string(data, "id"));
                muted.addProperty("bMute", data.get("bMute").getAsBoolean());
                JsonObject fileMute = new JsonObject();
                fileMute.addProperty("id", string(data, "id"));
                fileMute.addProperty("bMute", data.get("bMute").getAsBoolean());
                push("KommanderMsg_SetProgFileMute", fileMute);
                break;
            case "GetProgFileVolume":
                answer.addProperty("volume", findFile(string(data, "id")).get("volume").getAsInt());
                break;
            case "SetProgFileVolume":
                findFile(string(data, "id")).addProperty("volume", data.get("volume").getAsInt());
                break;
            case "DropFile":
                JsonObject dropped = findMedia(string(data, "id"));
                if (dropped == null) {
                    reply(conn, command, id, 0, error("no such media"));
                    return;
                }
                float x = data.get("x").getAsFloat() * canvas.get("w").getAsFloat() + canvas.get("x").getAsFloat();
                float y = data.get("y").getAsFloat() * canvas.get("h").getAsFloat() + canvas.get("y").getAsFloat();
                programFiles.add(programFile("f" + nextFile++, dropped, x, y, 480, 270));
                push("KommanderMsg_UpdateProgFileList", programFiles);
                break;
            case "ReplaceFile":
                JsonObject replacement = findMedia(string(data, "mediaId"));
                JsonObject replaced = findFile(string(data, "id"));
                if (replacement == null || replaced == null) {
                    reply(conn, command, id, 0, error("no such media or program file"));
                    return;
                }
                replaced.add("media", replacement.deepCopy());
                replaced.addProperty("name", string(replacement, "name"));
                push("KommanderMsg_UpdateProgFileList", programFiles);
                break;
            case "PlayPrePlan":
                if (findMedia(string(data, "id")) == null) {
                    reply(conn, command, id, 0, error("no such preset"));
                    return;
                }
                outputPlanId = string(data, "id");
                JsonObject mark = new JsonObject();
                mark.addProperty("outPutingPrePlanId", outputPlanId);
                push("KommanderMsg_UpdatePrePlanUsingMark", mark);
                break;
            case "OutPutToEchoWindow":
            case "UpdateStateChange":
                break;
            case "SetBrowserUrl":
                JsonObject web = findMedia(string(data, "id"));
                if (web != null) {
                    web.addProperty("url", string(data, "url"));
                }
                reportedUrls.add(string(data, "url"));
                pushExcept(conn, "KommanderMsg_SetBrowserUrl", data);
                break;
            case "OpenScreen":
                return;
            case "GetScreenContrastLight":
                answer.addProperty("light", light);
                answer.addProperty("contrast", contrast);
                break;
            case "SetScreenLight":
                light = data.get("light").getAsInt();
                break;
            case "SetScreenContrast":
                contrast = data.get("contrast").getAsInt();
                break;
            case "GetPptInfo":
                answer = pptInfo.computeIfAbsent(string(data, "id"), k -> {
                    JsonObject info = new JsonObject();
                    info.addProperty("time", 10);
                    info.addProperty("isAuto", false);
                    return info;
                });
                break;
            case "SetPptAutoTurn":
                JsonObject ppt = new JsonObject();
                ppt.addProperty("time", data.get("time").getAsInt());
                ppt.addProperty("isAuto", data.get("isAuto").getAsBoolean());
                pptInfo.put(string(data, "id"), ppt);
                break;
            case "StartVideoRecord":
                // 0: started, 1: was already recording.
                answer.addProperty("res", recording ? 1 : 0);
                recording = true;
                break;
            case "StopVideoRecord":
                answer.addProperty("res", recording ? 0 : 2);
                recording = false;
                break;
            case "Screenshot":
                JsonObject shot = new JsonObject();
                shot.addProperty("res", true);
                send(conn, "KommanderMsg_ScreenshotEnd", shot);
                return;
            case "Annotation":
                annotationGuid = data.get("start").getAsBoolean() ? string(data, "guid") : null;
                return;
            case "SvgImage":
                lastSvg = string(data, "svg");
                return;
            default:
                reply(conn, command, id, 0, error("unknown request " + command));
                return;
        }
        reply(conn, command, id, 1, answer);
    }

    private void authenticate(WebSocket conn, String command, String id, JsonObject data) {
        if (!user.equals(string(data, "username")) || !password.equals(string(data, "password"))) {
            reply(conn, command, id, 0, refusal(1, "wrong user name or password"));
            return;
        }
        // Logged in with the default mode until a LoginMode says otherwise.
        sessions.put(conn, 1);
        JsonObject server = new JsonObject();
        server.addProperty("ip", conn.getLocalSocketAddress().getHostString());
        server.addProperty("username", user);
        server.addProperty("serverName", projectName);
        server.addProperty("productName", "Kommander");
        server.addProperty("protocolVersion", "1.0");
        server.addProperty("supportMode", supportMode);
        server.addProperty("role", role);
        server.addProperty("showPreediting", false);
        server.addProperty("showUpdate", true);
        if (playUrl != null) {
            server.addProperty("playUrl", playUrl);
        }
        reply(conn, command, id, 1, server);
    }

    private boolean changeState(String fileId, int state) {
        JsonObject file = playState(fileId);
        if (file == null) {
            return false;
        }
        if (state == 3) {
            file.addProperty("curPos", 0);
        }
        file.addProperty("state", state);
        push("KommanderMsg_UpdateProgFilePlayState", stateOf(fileId, file));
        return true;
    }

    /** The play state of a program file, made on first use (stopped, 60 s long); null for an unknown id. */
    private JsonObject playState(String fileId) {
        if (findFile(fileId) == null) {
            return null;
        }
        return playState.computeIfAbsent(fileId, k -> {
            JsonObject state = new JsonObject();
            state.addProperty("state", 3);
            state.addProperty("curPos", 0);
            state.addProperty("duration", 60000);
            state.addProperty("page", 1);
            state.addProperty("scroll", 0);
            return state;
        });
    }

    private static JsonObject stateOf(String fileId, JsonObject state) {
        JsonObject push = new JsonObject();
        push.addProperty("id", fileId);
        push.add("curPos", state.get("curPos"));
        push.add("duration", state.get("duration"));
        push.add("state", state.get("state"));
        return push;
    }

    public synchronized void setMute(boolean mute) {
        this.mute = mute;
        JsonObject push = new JsonObject();
        push.addProperty("mute", mute);
        push("KommanderMsg_Mute", push);
    }

    public synchronized void setVolume(int volume) {
        this.volume = volume;
        JsonObject push = new JsonObject();
        push.addProperty("volume", volume);
        push("KommanderMsg_Volume", push);
    }

    public synchronized void setBlackScreen(boolean on) {
        blackScreen = on;
        JsonObject push = new JsonObject();
        push.addProperty("blackscreen", on);
        push.addProperty("blackscreenSwitching", false);
        push("KommanderMsg_UpdateBlackScreen", push);
    }

    public synchronized boolean deleteFile(String fileId) {
        JsonObject file = findFile(fileId);
        if (file == null) {
            return false;
        }
        programFiles.remove(file);
        playState.remove(fileId);
        JsonObject push = new JsonObject();
        push.addProperty("id", fileId);
        push("KommanderMsg_DeleteProgFile", push);
        return true;
    }

    public synchronized void addSchedule(String time, String preset) {
        schedules.add(schedule(time, preset));
        push("KommanderMsg_UpdateSchedule", schedules);
    }

    public synchronized boolean isMute() {
        return mute;
    }

    public synchronized int light() {
        return light;
    }

    public synchronized int contrast() {
        return contrast;
    }

    public synchronized String selectedFile() {
        return selectedFile;
    }

    /** The play state of a program file: 1 playing, 2 paused, 3 stopped; 0 for an unknown id. */
    public synchronized int fileState(String fileId) {
        JsonObject state = playState(fileId);
        return state == null ? 0 : state.get("state").getAsInt();
    }

    public synchronized JsonObject file(String fileId) {
        JsonObject file = findFile(fileId);
        return file == null ? null : file.deepCopy();
    }

    /** The monitor being annotated, or null. */
    public String annotationGuid() {
        return annotationGuid;
    }

    /** The last annotation SVG sent ("" after a reset), or null. */
    public String lastSvg() {
        return lastSvg;
    }

    /** The login mode each logged-in app chose. */
    public List<Integer> loginModes() {
        return new ArrayList<>(sessions.values());
    }

    private JsonObject findFile(String fileId) {
        for (JsonElement file : programFiles) {
            if (file.getAsJsonObject().get("id").getAsString().equals(fileId)) {
                return file.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findMedia(String mediaId) {
        for (JsonElement lib : mediaLibs) {
            JsonObject found = findMedia(lib.getAsJsonObject().getAsJsonArray("data"), mediaId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject findMedia(JsonArray list, String mediaId) {
        for (JsonElement element : list) {
            JsonObject media = element.getAsJsonObject();
            if (mediaId != null && mediaId.equals(string(media, "id"))) {
                return media;
            }
            if (media.has("data")) {
                JsonObject found = findMedia(media.getAsJsonArray("data"), mediaId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A small PNG whose colour follows the id, as base64. */
    private static String thumbnail(String id) {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static JsonObject media(String id, String name, int type, String url) {
        JsonObject media = new JsonObject();
        media.addProperty("id", id);
        media.addProperty("name", name);
        media.addProperty("type", type);
        if (url != null) {
            media.addProperty("url", url);
        }
        return media;
    }

    private static JsonObject library(String name, int type, JsonArray data) {
        JsonObject lib = new JsonObject();
        lib.addProperty("name", name);
        lib.addProperty("type", type);
        lib.add("data", data);
        return lib;
    }

    private static JsonObject programFile(String id, JsonObject media, float x, float y, float w, float h) {
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        if (media != null) {
            file.addProperty("name", string(media, "name"));
            file.add("media", media.deepCopy());
        }
        JsonObject position = new JsonObject();
        position.addProperty("lt_x", x);
        position.addProperty("lt_y", y);
        position.addProperty("rt_x", x + w);
        position.addProperty("rt_y", y);
        position.addProperty("lb_x", x);
        position.addProperty("lb_y", y + h);
        position.addProperty("rb_x", x + w);
        position.addProperty("rb_y", y + h);
        file.add("position", position);
        file.addProperty("bMute", false);
        file.addProperty("volume", 50);
        return file;
    }

    private static JsonObject schedule(String time, String preset) {
        JsonObject schedule = new JsonObject();
        schedule.addProperty("bHaveDateLimite", false);
        schedule.addProperty("bHaveWeekLimite", false);
        schedule.addProperty("specifiedWeek", 0);
        schedule.addProperty("exectime", time);
        schedule.addProperty("preplanName", preset);
        return schedule;
    }

    /** Sends a push (no identificationID) to every logged-in app. */
    public void push(String command, JsonElement payload) {
        pushExcept(null, command, payload);
    }

    private void pushExcept(WebSocket except, String command, JsonElement payload) {
        for (WebSocket conn : sessions.keySet()) {
            if (conn != except) {
                send(conn, command, payload);
            }
        }
    }

    public void pushDisconnect(int discode) {
        push("KommanderMsg_DisconnectWebSocket", disconnect(discode, ""));
    }

    private static void send(WebSocket conn, String command, JsonElement payload) {
        sendPush(conn, "KommanderMsg", command, "data", payload);
    }

    private static void reply(WebSocket conn, String command, String id, int code, JsonElement payload) {
        sendReply(conn, "KommanderMsg", command, id, code, "data", payload);
    }

    public static void main(String[] args) throws Exception {
        MediaServer server = fromSettings();
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            switch (words[0]) {
                case "mute":
                    server.setMute(words[1].equals("on"));
                    break;
                case "volume":
                    server.setVolume(Integer.parseInt(words[1]));
                    break;
                case "black":
                    server.setBlackScreen(words[1].equals("on"));
                    break;
                case "delete":
                    System.out.println(server.deleteFile(words[1]) ? "pushed" : "no such program file");
                    break;
                case "schedule":
                    server.addSchedule(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "disconnect":
                    server.pushDisconnect(Integer.parseInt(words[1]));
                    break;
                case "state":
                    synchronized (server) {
                        System.out.println("mute " + server.mute + ", volume " + server.volume + ", black " + server.blackScreen
                                + ", real mode " + server.realMode + ", preset " + server.outputPlanId + ", selected "
                                + server.selectedFile + ", play " + server.playState + ", files " + server.programFiles
                                + ", light " + server.light + ", contrast " + server.contrast + ", ppt " + server.pptInfo
                                + ", recording " + server.recording + ", svg " + server.lastSvg + ", urls " + server.reportedUrls);
                    }
                    break;
                default:
                    System.out.println("mute on|off | volume <n> | black on|off | delete <file id> | schedule <HH:MM:SS> <preset> | disconnect <discode> | state");
            }
        }
    }
}
