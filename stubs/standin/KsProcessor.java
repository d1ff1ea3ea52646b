// Stand-in for a KS-series video-wall processor (splicer) that the app drives with binary frames on UDP port 1001
// (the real one is a hardware box). It keeps a small wall: its product id, two source groups, one screen of 2 x 2
// outputs, the windows on it, names and presets; it answers each request from that and applies a preset select and
// a window's open or source switch (103).
// Start: mvn -q exec:java -Dexec.mainClass=standin.KsProcessor (README).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings (system properties): ks.port (1001), ks.product (the identify answer as version:product id in hex,
 * A0:05 = KS9800A; the layout it sends is the KS9800 one), ks.part (bytes of names per 0xC0 part, 48).
 * Frames: E9 ver cmd d1 d2 sum CR LF (short) and EA n cmd len(2) data sum CR LF (long).
 */
public class KsProcessor implements Runnable, AutoCloseable {
    /** One window: screen, source group, source, position. */
    public static final class Window {
        public final int group, source, x, y, w, h;

        Window(int group, int source, int x, int y, int w, int h) {
            this.group = group;
            this.source = source;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    static final int COLS = 2, ROWS = 2, OUT_W = 1920, OUT_H = 1080;
    /** Source groups: each source as width x height. */
    static final int[][][] SOURCES = {{{1920, 1080}, {1920, 1080}}, {{1280, 720}, {1920, 1080}}};

    private final DatagramSocket socket;
    private final byte version, product;
    private final int partSize;
    /** Presets by their number (1-based, as the app sends them). */
    private final List<List<Window>> presets = new ArrayList<>();
    private final String names;
    /** The windows on the screen now, and the preset they came from (1-based, 0 = none). */
    public volatile List<Window> windows;
    public volatile int activePreset;
    /** The commands received, in order, for a test to wait on. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());

    public KsProcessor(int port, byte version, byte product, int partSize) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        this.version = version;
        this.product = product;
        this.partSize = partSize;
        presets.add(Arrays.asList(new Window(0, 0, 0, 0, 3840, 2160)));
        presets.add(Arrays.asList(new Window(0, 0, 0, 0, 1920, 1080), new Window(0, 1, 1920, 0, 1920, 1080),
                new Window(1, 0, 0, 1080, 1920, 1080), new Window(1, 1, 1920, 1080, 1920, 1080)));
        presets.add(Arrays.asList(new Window(1, 1, 0, 0, 1920, 2160), new Window(0, 1, 1920, 0, 1920, 2160)));
        activePreset = 1;
        windows = presets.get(0);
        names = "{\"srcGroupInfo\":{\"0\":\"Cameras\",\"1\":\"Computers\"},"
                + "\"sourceInfo\":{\"0\":{\"0\":\"Stage cam\",\"1\":\"Hall cam\"},\"1\":{\"0\":\"Laptop\",\"1\":\"Media PC\"}},"
                + "\"userModeInfo\":{\"1\":\"Full screen\",\"2\":\"Quad\",\"3\":\"Side by side\"},"
                + "\"sceneLoopInfo\":{\"0\":\"Main wall\"}}";
    }

    public static KsProcessor fromSettings() throws IOException {
        String[] product = System.getProperty("ks.product", "A0:05").split(":");
        return new KsProcessor(Integer.getInteger("ks.port", 1001), (byte) Integer.parseInt(product[0], 16),
                (byte) Integer.parseInt(product[1], 16), Integer.getInteger("ks.part", 48));
    }

    public KsProcessor start() {
        Daemon.start("ks-processor", this);
        return this;
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                answer(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void answer(byte[] req, SocketAddress to) throws IOException {
        if (req.length < 8) {
            return;
        }
        int cmd = req[2] & 0xFF;
        received.add(cmd);
        boolean shortFrame = (req[0] & 0xFF) == 0xE9;
        if (shortFrame && cmd == 0x01) {
            send(to, shortFrame(0x01, version, product));
        } else if (shortFrame && cmd == 0x05) {
            send(to, longFrame(0x15, sources()));
            send(to, longFrame(0x05, layout()));
        } else if (!shortFrame && cmd == 0x32) {
            send(to, longFrame(0x32, InetAddress.getByName("127.0.0.1").getAddress()));
        } else if (!shortFrame && cmd == 0xC0 && (req[5] & 0xFF) == 0xFF) {
            send(to, longFrame(0xC0, namesPart(req[7] & 0xFF)));
        } else if (shortFrame && cmd == 0x11) {
            int id = req[3] & 0xFF;
            boolean exists = id >= 1 && id <= presets.size();
            if (exists) {
                windows = presets.get(id - 1);
                activePreset = id;
            }
            send(to, shortFrame(0x11, (byte) id, (byte) (exists ? 0xFF : 0x00)));
            if (exists) {
                send(to, longFrame(0x05, layout()));
            }
        } else if (!shortFrame && cmd == 103) {
            boolean done = open(Arrays.copyOfRange(req, 5, req.length - 3));
            send(to, shortFrame(103, req[9], (byte) (done ? 0xFF : 0x00)));
        }
    }

    /**
     * 103, a window as CommandFactory lays it out: screen, group, source, window id (2 bytes), order, crop (8),
     * x, y, w, h (3 bytes each). Opens the window with the next id or re-sources and places an open one; another
     * screen or window id, or a source it lacks, is refused.
     */
    private boolean open(byte[] d) {
        int group = d[1] & 0xFF, source = d[2] & 0xFF, id = (d[3] & 0xFF) << 8 | d[4] & 0xFF;
        List<Window> now = new ArrayList<>(windows);
        if (d[0] != 0 || group >= SOURCES.length || source >= SOURCES[group].length || id > now.size()) {
            return false;
        }
        int[] at = new int[4];
        for (int i = 0; i < 4; i++) {
            at[i] = (d[14 + 3 * i] & 0xFF) << 16 | (d[15 + 3 * i] & 0xFF) << 8 | d[16 + 3 * i] & 0xFF;
        }
        Window w = new Window(group, source, at[0], at[1], at[2], at[3]);
        if (id == now.size()) {
            now.add(w);
        } else {
            now.set(id, w);
        }
        windows = now;
        return true;
    }

    /** 0x15: groups of (type, kind, width, height), then the occupancy grid of the source slots. */
    private byte[] sources() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SOURCES.length);
        out.write(0);
        out.write(0);
        for (int[][] group : SOURCES) {
            out.write(group.length);
            for (int[] source : group) {
                out.write(16);
                out.write(17);
                short16(out, source[0]);
                short16(out, source[1]);
            }
        }
        out.write(SOURCES.length);
        out.write(2);
        for (int[][] group : SOURCES) {
            for (int i = 0; i < 2; i++) {
                out.write(i < group.length ? 1 : 0);
            }
        }
        out.write(0);
        return out.toByteArray();
    }

    /** 0x05: one screen (timing, column widths, row heights, cells), its windows, then the cell masks. */
    private byte[] layout() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(ROWS);
        out.write(COLS);
        out.write(0);
        out.write(0);
        out.write(60);
        out.write(16);
        out.write(0);
        out.write(activePreset);
        out.write(0);
        out.write(0);
        for (int v : new int[]{88, 44, 148, OUT_W, 4, 5, 36, OUT_H}) {
            short16(out, v);
        }
        short16(out, 0);
        int clock = 148500;
        out.write(clock >> 24);
        out.write(clock >> 16);
        out.write(clock >> 8);
        out.write(clock);
        for (int c = 0; c < COLS; c++) {
            short16(out, OUT_W);
        }
        for (int r = 0; r < ROWS; r++) {
            short16(out, OUT_H);
        }
        for (int i = 0; i < ROWS * COLS; i++) {
            out.write(i);
        }
        List<Window> now = windows;
        short16(out, now.size());
        for (int i = 0; i < now.size(); i++) {
            Window w = now.get(i);
            out.write(0);
            out.write(w.group);
            out.write(w.source);
            short16(out, i);
            short16(out, i);
            out.write(0);
            out.write(new byte[8], 0, 8);
            for (int v : new int[]{w.x, w.y, w.w, w.h}) {
                out.write(v >> 16);
                out.write(v >> 8);
                out.write(v);
            }
        }
        out.write(new byte[5], 0, 5);
        out.write(new byte[ROWS * COLS * 6], 0, ROWS * COLS * 6);
        return out.toByteArray();
    }

    /** 0xC0 part n: FF, the part count, n, then that part of the names. */
    private byte[] namesPart(int n) {
        byte[] all = names.getBytes(StandardCharsets.UTF_8);
        int count = (all.length + partSize - 1) / partSize;
        int from = Math.min(n * partSize, all.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        short16(out, count);
        short16(out, n);
        out.write(all, from, Math.min(partSize, all.length - from));
        return out.toByteArray();
    }

    private static void short16(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    private static byte[] shortFrame(int cmd, byte d1, byte d2) {
        byte[] f = {(byte) 0xE9, 1, (byte) cmd, d1, d2, 0, '\r', '\n'};
        f[5] = (byte) (f[0] + f[1] + f[2] + f[3] + f[4]);
        return f;
    }

    private static byte[] longFrame(int cmd, byte[] data) {
        int len = 5 + data.length + 3;
        byte[] f = new byte[len];
        f[0] = (byte) 0xEA;
        f[1] = 0;
        f[2] = (byte) cmd;
        f[3] = (byte) (len >> 8);
        f[4] = (byte) len;
        System.arraycopy(data, 0, f, 5, data.length);
        byte sum = 0;
        for (int i = 0; i < len - 3; i++) {
            sum += f[i];
        }
        f[len - 3] = sum;
        f[len - 2] = '\r';
        f[len - 1] = '\n';
        return f;
    }

    private void send(SocketAddress to, byte[] frame) throws IOException {
        socket.send(new DatagramPacket(frame, frame.length, to));
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        KsProcessor processor = fromSettings().start();
        System.out.println("KS processor on udp 127.0.0.1:" + processor.socket.getLocalPort() + ", preset "
                + processor.activePreset);
        Thread.currentThread().join();
    }
}
