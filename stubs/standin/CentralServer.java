// Stand-in for the central-control server that the app logs into on port 1704 (the real one is a host program
// that commands the venue's devices and can't be had here). A plain WebSocket server on 127.0.0.1 that keeps one
// account, the venue's data and the state the app changes, answers each request from that, and sends the pushes
// the app subscribes to. Start: mvn -q exec:java -Dexec.mainClass=standin.CentralServer (README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Settings (system properties): central.port (1704), central.user (admin), central.password (admin),
 * central.maxConnections (4), central.data (the folder of the venue's data, by default the app's demo data
 * src/main/assets/kapollo: zk_devices, zk_tabs, zk_name_logo, zk_temp_device, icon/, map/), central.homePage (true:
 * the login reply lets the app show its home page first).
 * Console lines push to every logged-in app: {@code alarm <sound 0..6> <icon 0..2> <text>},
 * {@code feature <device guid> <paramType> <content> [<describe>]} (describe: the text shown for it),
 * {@code encryption <0..3>}, {@code disconnect <discode> [<device id>]}; {@code logs} prints what it recorded.
 */
public class CentralServer extends SessionServer<String> {
    private final String user;
    private final String password;
    private final int maxConnections;
    private final File dataDir;

    private final JsonArray devices;
    private final JsonArray modules;
    private final JsonArray features;
    private final JsonObject homePage = new JsonObject();
    private final JsonObject appConfig = new JsonObject();

    /** What the app sent that the server only records: operation logs and commands to forward. */
    public final List<JsonObject> operationLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> forwardedCommands = Collections.synchronizedList(new ArrayList<>());

    public CentralServer(int port, String user, String password, int maxConnections, File dataDir) throws IOException {
        super(port);
        this.user = user;
        this.password = password;
        this.maxConnections = maxConnections;
        this.dataDir = dataDir;
        devices = read("zk_devices").getAsJsonArray();
        modules = read("zk_tabs").getAsJsonArray();
        features = read("zk_temp_device").getAsJsonArray();
        JsonArray nameLogo = read("zk_name_logo").getAsJsonArray();
        appConfig.add("name", nameLogo.get(0));
        appConfig.add("logo", nameLogo.get(1));
        // The home page shows the first media server (devType 2) and splicer (devType 3), every power device
        // (devType 6) and sender card (devType 4), the first command-grid module (type 0: strCommanderGuid is a
        // module guid), every camera (the devices the IP camera modules, type 9, name) and every environment box
        // (the devices of the temperature-box modules' packages, type 7).
        JsonArray cameras = new JsonArray();
        JsonArray env = new JsonArray();
        JsonArray power = new JsonArray();
        JsonArray sendCards = new JsonArray();
        java.util.Set<String> cameraGuids = new java.util.HashSet<>();
        for (JsonElement module : modules) {
            JsonObject tab = module.getAsJsonObject();
            if (tab.has("moduleType") && tab.get("moduleType").getAsInt() == 9 && tab.has("devGuid")) {
                cameraGuids.add(tab.get("devGuid").getAsString());
            } else if (tab.has("moduleType") && tab.get("moduleType").getAsInt() == 7 && tab.has("commandGroups")) {
                for (JsonElement group : tab.getAsJsonArray("commandGroups")) {
                    for (JsonElement box : group.getAsJsonObject().getAsJsonArray("commandPackages")) {
                        env.add(box.getAsJsonObject().get("devGuid"));
                    }
                }
            } else if (tab.has("guid") && (!tab.has("moduleType") || tab.get("moduleType").getAsInt() == 0) && !homePage.has("strCommanderGuid")) {
                homePage.addProperty("strCommanderGuid", tab.get("guid").getAsString());
            }
        }
        for (JsonElement element : devices) {
            JsonObject device = element.getAsJsonObject();
            int type = device.has("devType") ? device.get("devType").getAsInt() : 0;
            String guid = device.get("guid").getAsString();
            if (type == 2 && !homePage.has("strServerGuid")) {
                homePage.addProperty("strServerGuid", guid);
            } else if (type == 3 && !homePage.has("strSplicerGuid")) {
                homePage.addProperty("strSplicerGuid", guid);
            } else if (type == 6) {
                power.add(guid);
            } else if (type == 4) {
                sendCards.add(guid);
            } else if (cameraGuids.contains(guid)) {
                cameras.add(guid);
            }
        }
        homePage.add("listCamera", cameras);
        homePage.add("listEnv", env);
        homePage.add("listPower", power);
        homePage.add("listSendCard", sendCards);
    }

    public static CentralServer fromSettings() throws IOException {
        return new CentralServer(Integer.getInteger("central.port", 1704),
                System.getProperty("central.user", "admin"),
                System.getProperty("central.password", "admin"),
                Integer.getInteger("central.maxConnections", 4),
                new File(System.getProperty("central.data", "src/main/assets/kapollo")));
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public void onStart() {
        System.out.println("central-control stand-in on " + getAddress() + ", user " + user);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String command = request.has("KapolloMsg") ? request.get("KapolloMsg").getAsString() : request.get("KommanderMsg").getAsString();
        JsonObject data = params(request);
        String id = string(request, "identificationID");
        if (!command.equals("KapolloMsg_Authentication") && !sessions.containsKey(conn)) {
            reply(conn, command, id, 0, "data", error("not logged in"));
            return;
        }
        switch (command) {
            case "KapolloMsg_Authentication":
                authenticate(conn, command, id, data);
                break;
            case "KapolloMsg_GetDeviceList":
                reply(conn, command, id, 1, "data", devices);
                break;
            case "KapolloMsg_GetModuleList":
                reply(conn, command, id, 1, "data", modules);
                break;
            case "KapolloMsg_GetHomePageConfig":
                reply(conn, command, id, 1, "data", homePage);
                break;
            case "KapolloMsg_GetKapolloAppConfiger":
                reply(conn, command, id, 1, "data", appConfig);
                break;
            case "KapolloMsg_GetDeviceListFeatureInfo":
                reply(conn, command, id, 1, "FeatureInfoList", features);
                break;
            case "KapolloMsg_GetModuleIcon":
                moduleIcon(conn, command, id, data.get("id").getAsString());
                break;
            case "KapolloMsg_GetVenueMapImage":
                venueMap(conn, command, id, data.get("id").getAsString());
                break;
            case "KapolloMsg_SetDeviceFeatureInfoParam":
                setFeature(conn, command, id, data);
                break;
            case "KapolloMsg_ExcuteCentreControlCommand":
                forwardedCommands.add(data);
                reply(conn, command, id, 1, "data", new JsonObject());
                break;
            case "KapolloMsg_AddOperationLog":
                operationLogs.add(data);
                break;
            default:
                reply(conn, command, id, 0, "data", error("unknown request " + command));
        }
    }

    private void authenticate(WebSocket conn, String command, String id, JsonObject data) {
        String deviceId = data.has("deviceid") ? data.get("deviceid").getAsString() : "";
        boolean seize = data.has("seize") && data.get("seize").getAsBoolean();
        if (!user.equals(string(data, "username")) || !password.equals(string(data, "password"))) {
            reply(conn, command, id, 0, "data", refusal(1, "wrong user name or password"));
            return;
        }
        WebSocket holder = null;
        for (Map.Entry<WebSocket, String> session : sessions.entrySet()) {
            if (!session.getValue().equals(deviceId)) {
                holder = session.getKey();
            }
        }
        if (holder != null && !seize) {
            JsonObject held = refusal(2, "the session is held by another device");
            held.addProperty("deviceid", sessions.get(holder));
            reply(conn, command, id, 0, "data", held);
            return;
        }
        if (holder != null) {
            send(holder, "KapolloMsg_DisconnectWebSocket", "data", disconnect(1, deviceId));
            sessions.remove(holder);
        }
        if (sessions.size() >= maxConnections) {
            reply(conn, command, id, 0, "data", refusal(4, "too many connections"));
            return;
        }
        sessions.put(conn, deviceId);
        JsonObject server = new JsonObject();
        server.addProperty("ip", conn.getLocalSocketAddress().getHostString());
        server.addProperty("username", user);
        server.addProperty("serverName", appConfig.get("name").getAsString());
        server.addProperty("productName", "Kapollo");
        server.addProperty("protocolVersion", "1.0");
        server.addProperty("role", 1);
        server.addProperty("homePageSwitch", Boolean.parseBoolean(System.getProperty("central.homePage", "true")));
        reply(conn, command, id, 1, "data", server);
    }

    private void moduleIcon(WebSocket conn, String command, String id, String iconId) {
        try {
            JsonArray images = read("icon/" + iconId).getAsJsonArray();
            JsonObject icon = new JsonObject();
            icon.add("normalNormalImage", images.get(0));
            icon.add("selectNormalImage", images.get(1));
            reply(conn, command, id, 1, "data", icon);
        } catch (IOException e) {
            reply(conn, command, id, 0, "data", error("no icon " + iconId));
        }
    }

    private void venueMap(WebSocket conn, String command, String id, String mapId) {
        File map = new File(dataDir, "map/" + mapId);
        try {
            String image = new String(Files.readAllBytes(map.toPath()), StandardCharsets.UTF_8).trim();
            reply(conn, command, id, 1, "image", new JsonPrimitive(image));
        } catch (IOException e) {
            reply(conn, command, id, 0, "data", error("no map " + mapId));
        }
    }

    private void setFeature(WebSocket conn, String command, String id, JsonObject data) {
        JsonObject mode = findFeature(string(data, "id"), data.get("paramType").getAsInt());
        if (mode == null) {
            reply(conn, command, id, 0, "data", error("no such feature"));
            return;
        }
        mode.addProperty("content", string(data, "content"));
        reply(conn, command, id, 1, "data", new JsonObject());
        pushFeatures();
    }

    /** Sets one feature value, as the device would report it, and pushes the update. */
    public synchronized boolean updateFeature(String guid, int paramType, String content) {
        JsonObject mode = findFeature(guid, paramType);
        if (mode == null) {
            return false;
        }
        mode.addProperty("content", content);
        pushFeatures();
        return true;
    }

    /** Sets one feature value with the text shown for it (a temperature box's reading), and pushes the update. */
    public synchronized boolean updateFeature(String guid, int paramType, String content, String describe) {
        JsonObject mode = findFeature(guid, paramType);
        if (mode != null) {
            mode.addProperty("describe", describe);
        }
        return updateFeature(guid, paramType, content);
    }

    /** The current value of one feature, or null. */
    public synchronized String feature(String guid, int paramType) {
        JsonObject mode = findFeature(guid, paramType);
        return mode == null ? null : string(mode, "content");
    }

    private JsonObject findFeature(String guid, int paramType) {
        for (JsonElement box : features) {
            if (guid.equals(string(box.getAsJsonObject(), "guid"))) {
                for (JsonElement param : box.getAsJsonObject().getAsJsonArray("paramList")) {
                    if (param.getAsJsonObject().get("paramType").getAsInt() == paramType) {
                        return param.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private void pushFeatures() {
        push("KapolloMsg_UpdateDeviceListFeatureInfo", "FeatureInfoList", features);
    }

    public void pushAlarm(int soundIndex, int iconIndex, String content) {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("devGuid", devices.size() > 0 ? string(devices.get(0).getAsJsonObject(), "guid") : "");
        alarm.addProperty("paramName", "alarm");
        alarm.addProperty("content", content);
        alarm.addProperty("tip", content);
        alarm.addProperty("tipIconIndex", iconIndex);
        alarm.addProperty("alarmSoundIndex", soundIndex);
        JsonArray list = new JsonArray();
        list.add(alarm);
        push("KapolloMsg_InformAlarm", "InformAlarmList", list);
    }

    public void pushEncryptionLimit(int level) {
        JsonObject limit = new JsonObject();
        limit.addProperty("Encryption", level);
        push("KapolloMsg_EncryptionLimit", "data", limit);
    }

    public void pushDisconnect(int discode) {
        pushDisconnect(discode, "");
    }

    /** Tells every logged-in app why its session ends (discode); deviceId names the device that took it over (3). */
    public void pushDisconnect(int discode, String deviceId) {
        push("KapolloMsg_DisconnectWebSocket", "data", disconnect(discode, deviceId));
    }

    /** Sends a push (no identificationID) to every logged-in app. */
    public void push(String command, String key, JsonElement payload) {
        for (WebSocket conn : sessions.keySet()) {
            send(conn, command, key, payload);
        }
    }

    private static void send(WebSocket conn, String command, String key, JsonElement payload) {
        sendPush(conn, "KapolloMsg", command, key, payload);
    }

    private static void reply(WebSocket conn, String command, String id, int code, String key, JsonElement payload) {
        sendReply(conn, "KapolloMsg", command, id, code, key, payload);
    }

    public static void main(String[] args) throws Exception {
        CentralServer server = fromSettings();
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 4);
            switch (words[0]) {
                case "alarm":
                    server.pushAlarm(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "alarm");
                    break;
                case "feature":
                    String[] value = words[3].split(" ", 2);
                    System.out.println((value.length > 1
                            ? server.updateFeature(words[1], Integer.parseInt(words[2]), value[0], value[1])
                            : server.updateFeature(words[1], Integer.parseInt(words[2]), value[0])) ? "pushed" : "no such feature");
                    break;
                case "encryption":
                    server.pushEncryptionLimit(Integer.parseInt(words[1]));
                    break;
                case "disconnect":
                    server.pushDisconnect(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
                    break;
                case "logs":
                    System.out.println("operation logs " + server.operationLogs);
                    System.out.println("forwarded commands " + server.forwardedCommands);
                    break;
                default:
                    System.out.println("alarm <sound> <icon> <text> | feature <guid> <paramType> <content> [<describe>]"
                            + " | encryption <level> | disconnect <discode> [<deviceid>] | logs");
            }
        }
    }
}
