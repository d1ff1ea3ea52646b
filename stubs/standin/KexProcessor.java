// Stand-in for a "KEX/KH" video-wall controller that the app drives with JSON over UDP port 1702 (the real one is a
// hardware box). It keeps a small wall: input slots with their channels, screens of outputs, the windows on each
// screen and presets; it answers each request (a JSON array) from that with one {"rsp":...} object, and applies
// preset loads and source switches. Start: mvn -q exec:java -Dexec.mainClass=standin.KexProcessor (README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings (system properties): kex.port (1702), kex.type (the type it reports on connect: KEX; KH8 or KH14 make
 * the app ask for user screens, which this stand-in serves from the same wall).
 */
public class KexProcessor implements Runnable, AutoCloseable {
    private final DatagramSocket socket;
    private final String type;
    /** Input slots: each channel as {width, height, type code}. */
    private final int[][][] inputs = {{{1920, 1080, 11}, {1920, 1080, 11}}, {{3840, 2160, 54}}};
    /** Presets 1..n: each a list of windows {slot, channel, x, y, w, h} on screen 1. */
    private final List<int[][]> presets = new ArrayList<>();
    public volatile int[][] windows;
    public volatile int activePreset;

    public KexProcessor(int port, String type) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        this.type = type;
        presets.add(new int[][]{{1, 1, 0, 0, 3840, 1080}});
        presets.add(new int[][]{{1, 1, 0, 0, 1920, 1080}, {1, 2, 1920, 0, 1920, 1080}});
        presets.add(new int[][]{{2, 1, 0, 0, 1920, 1080}, {1, 2, 1920, 0, 1920, 1080}});
        activePreset = 2;
        windows = copy(presets.get(1));
    }

    public static KexProcessor fromSettings() throws IOException {
        return new KexProcessor(Integer.getInteger("kex.port", 1702), System.getProperty("kex.type", "KEX"));
    }

    public KexProcessor start() {
        Daemon.start("kex-processor", this);
        return this;
    }

    @Override
    public void run() {
        byte[] buf = new byte[8192];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                JsonObject req = JsonParser.parseString(text).getAsJsonArray().get(0).getAsJsonObject();
                JsonObject reply = new JsonObject();
                reply.add("rsp", answer(req));
                byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private JsonElement answer(JsonObject req) {
        String cmd = req.get("cmd").getAsString();
        String object = req.get("object").getAsString();
        JsonObject rsp = new JsonObject();
        if (cmd.equals("connect")) {
            rsp.addProperty("type", type);
        } else if (cmd.equals("get") && object.equals("input")) {
            rsp.addProperty("monitorColNum", 8);
            rsp.addProperty("monitorRowNum", 6);
            JsonArray inputArr = new JsonArray();
            for (int s = 0; s < inputs.length; s++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("slot", s + 1);
                slot.addProperty("type", 0);
                JsonArray chanArr = new JsonArray();
                for (int c = 0; c < inputs[s].length; c++) {
                    JsonObject chan = new JsonObject();
                    chan.addProperty("id", c + 1);
                    chan.addProperty("resolW", inputs[s][c][0]);
                    chan.addProperty("resolH", inputs[s][c][1]);
                    chan.addProperty("framerate", 60);
                    chan.addProperty("type", inputs[s][c][2]);
                    chan.addProperty("cropNum", 0);
                    chan.addProperty("name", "IN" + (s + 1) + "-" + (c + 1));
                    chanArr.add(chan);
                }
                slot.add("chanArr", chanArr);
                inputArr.add(slot);
            }
            rsp.add("inputArr", inputArr);
        } else if (cmd.equals("get") && (object.equals("screen") || object.equals("userScreen"))) {
            boolean user = object.equals("userScreen");
            JsonObject screen = new JsonObject();
            screen.addProperty(user ? "userScreenId" : "screenId", 1);
            screen.addProperty("col", 2);
            screen.addProperty("row", 1);
            JsonArray ports = new JsonArray();
            for (int i = 0; i < 2; i++) {
                JsonArray port = new JsonArray();
                port.add(1920);
                port.add(1080);
                ports.add(port);
            }
            screen.add("portArr", ports);
            screen.addProperty("userType", 0);
            screen.addProperty("totalWidth", 3840);
            screen.addProperty("totalHeight", 1080);
            screen.addProperty("bright", 50);
            screen.addProperty("black", 0);
            screen.addProperty("freeze", 0);
            screen.addProperty("name", "Wall");
            JsonArray screens = new JsonArray();
            screens.add(screen);
            rsp.add(user ? "userScreenArr" : "screenArr", screens);
        } else if (cmd.equals("get") && (object.equals("window") || object.equals("userWindow"))) {
            boolean user = object.equals("userWindow");
            int[][] now = windows;
            int screenId = req.get(user ? "userScreenId" : "screenId").getAsInt();
            JsonArray windowArr = new JsonArray();
            for (int i = 0; screenId == 1 && i < now.length; i++) {
                JsonObject w = new JsonObject();
                w.addProperty(user ? "userWindowId" : "windowId", i + 1);
                w.addProperty("name", "W" + (i + 1));
                w.addProperty("layer", i + 1);
                w.add("crop", rect(0, 0, 0, 0));
                w.add("position", rect(now[i][2], now[i][3], now[i][4], now[i][5]));
                JsonObject source = new JsonObject();
                source.addProperty("slot", now[i][0]);
                source.addProperty("channel", now[i][1]);
                source.addProperty("crop", 0);
                w.add("source", source);
                windowArr.add(w);
            }
            rsp.addProperty("windowNum", windowArr.size());
            rsp.add("windowArr", windowArr);
        } else if (cmd.equals("get") && object.equals("preset")) {
            JsonArray presetArr = new JsonArray();
            String[] names = {"Wide", "Two up", "Mixed"};
            for (int i = 0; i < presets.size(); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("presetId", i + 1);
                p.addProperty("name", names[i % names.length]);
                presetArr.add(p);
            }
            rsp.add("presetArr", presetArr);
            rsp.addProperty("activePresetId", activePreset);
        } else if (cmd.equals("load") && object.equals("preset")) {
            int id = req.get("presetId").getAsInt();
            if (id < 1 || id > presets.size()) {
                return new JsonPrimitive("preset " + id + " not exists");
            }
            windows = copy(presets.get(id - 1));
            activePreset = id;
            return new JsonPrimitive("OK");
        } else if (cmd.equals("swsrc")) {
            int index = req.get("windowId").getAsInt() - 1;
            JsonObject source = req.getAsJsonObject("source");
            int[][] now = windows;
            if (index < 0 || index >= now.length) {
                return new JsonPrimitive("no window " + (index + 1) + "");
            }
            int slot = source.get("slot").getAsInt(), channel = source.get("channel").getAsInt();
            if (slot < 1 || slot > inputs.length || channel < 1 || channel > inputs[slot - 1].length) {
                return new JsonPrimitive("no source " + slot + "-" + channel);
            }
            now[index][0] = slot;
            now[index][1] = channel;
            return new JsonPrimitive("OK");
        } else {
            return new JsonPrimitive("unknown command");
        }
        return rsp;
    }

    private static JsonObject rect(int x, int y, int w, int h) {
        JsonObject r = new JsonObject();
        r.addProperty("x", x);
        r.addProperty("y", y);
        r.addProperty("w", w);
        r.addProperty("h", h);
        return r;
    }

    private static int[][] copy(int[][] windows) {
        int[][] out = new int[windows.length][];
        for (int i = 0; i < windows.length; i++) {
            out[i] = windows[i].clone();
        }
        return out;
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        KexProcessor processor = fromSettings().start();
        System.out.println("KEX controller on udp 127.0.0.1:" + processor.socket.getLocalPort());
        Thread.currentThread().join();
    }
}
