// Stand-in for the SV16 video processor's TCP command port (the real one is a hardware box): it reads the app's
// processor packages (TcpPackages of type 1 whose body is E9 dev cmd len(2) body sum CR LF) and keeps a wall: one
// 1920 x 1080 output, 8 inputs of which the first sv16.sources have a source, and windows with their positions and
// sources. It answers output (0x82), windows (0x89) and sources (0x90) from that wall, applies "set display source"
// (cmd 7: source, window) to it, refusing a source or window that does not exist, and answers each package with the
// same id and command; a set's body is AA (done) or 55 (refused).
// Start: mvn -q exec:java -Dexec.mainClass=standin.Sv16Processor (README).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Settings (system properties): sv16.port (5000), sv16.sources (inputs with a source, 0..8, 6), sv16.windows
 * (0..8, 4; laid out as a grid over the output, window i showing source i modulo the sources).
 */
public class Sv16Processor implements Runnable, AutoCloseable {
    static final int OUT_W = 1920, OUT_H = 1080, INPUTS = 8;
    /** The sources' sizes, in turn from input 1. */
    static final int[][] SIZES = {{1920, 1080}, {1280, 720}, {3840, 2160}, {1024, 768}};

    private final ServerSocket server;
    private final int sources, windowCount;
    /** Each window's x, y, width and height on the output. */
    private final int[][] windows;
    /** The source each window shows now. */
    public final AtomicIntegerArray windowSources;
    /** What it printed of the source changes, for a test to wait on. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public Sv16Processor(int port, int sources, int windowCount) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        this.sources = sources;
        this.windowCount = windowCount;
        int cols = (int) Math.ceil(Math.sqrt(windowCount)), rows = windowCount == 0 ? 0 : (windowCount + cols - 1) / cols;
        windows = new int[windowCount][];
        windowSources = new AtomicIntegerArray(windowCount);
        for (int i = 0; i < windowCount; i++) {
            windows[i] = new int[]{i % cols * (OUT_W / cols), i / cols * (OUT_H / rows), OUT_W / cols, OUT_H / rows};
            windowSources.set(i, sources == 0 ? 0 : i % sources);
        }
    }

    public static Sv16Processor fromSettings() throws IOException {
        return new Sv16Processor(Integer.getInteger("sv16.port", 5000), Integer.getInteger("sv16.sources", 6),
                Integer.getInteger("sv16.windows", 4));
    }

    public Sv16Processor start() {
        Daemon.start("sv16-processor", this);
        return this;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Daemon.start("sv16-client", () -> serve(socket));
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] pkg = TcpPackages.read(in);
                if (pkg == null) {
                    return;
                }
                if (pkg[12] != 1) {
                    continue;
                }
                int id = TcpPackages.le32(pkg, 8);
                int cmd = pkg[18] & 0xFF;
                int n = ((pkg[19] & 0xFF) << 8) | (pkg[20] & 0xFF);
                byte[] body = Arrays.copyOfRange(pkg, 21, 21 + n);
                out.write(reply(id, cmd, answer(cmd, body)));
                out.flush();
            }
        } catch (IOException ignore) {
            // the app closed the connection
        }
    }

    /** The wall's answer to a get; a set is done (AA) or refused (55). */
    private byte[] answer(int cmd, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (cmd) {
            case 0x82: // output: resolution code (FF: given by size), width, height, frame rate (0 = 60 Hz)
                out.write(0xFF);
                write16(out, OUT_W, OUT_H);
                out.write(0);
                break;
            case 0x89: // 8 windows: x, y, w, h, source, layer kind (0 main, 1 PIP), cropped, crop x, y, w, h
                out.write(windowCount);
                for (int i = 0; i < 8; i++) {
                    if (i < windowCount) {
                        write16(out, windows[i]);
                        out.write(windowSources.get(i));
                        out.write(i < 2 ? 0 : 1);
                    } else {
                        out.writeBytes(new byte[10]);
                    }
                    out.writeBytes(new byte[9]);
                }
                break;
            case 0x90: // 8 inputs: width, height of its source (0 x 0: none)
                for (int i = 0; i < INPUTS; i++) {
                    int[] size = SIZES[i % SIZES.length];
                    write16(out, i < sources ? size[0] : 0, i < sources ? size[1] : 0);
                }
                break;
            case 7: // source, window
                int source = body[0] & 0xFF, window = body[1] & 0xFF;
                boolean exists = source < sources && window < windowCount;
                if (exists) {
                    windowSources.set(window, source);
                }
                String line = "SV16: window " + (window + 1) + (exists ? " shows source " : " refused source ") + (source + 1);
                log.add(line);
                System.out.println(line);
                out.write(exists ? 0xAA : 0x55);
                break;
            default:
                out.write(0xAA);
        }
        return out.toByteArray();
    }

    private static void write16(ByteArrayOutputStream out, int... values) {
        for (int v : values) {
            out.write(v >> 8);
            out.write(v);
        }
    }

    /** A type 1 package with the same id whose body is the frame E9 00 cmd len(2) body sum CR LF. */
    private static byte[] reply(int id, int cmd, byte[] body) {
        byte[] frame = new byte[8 + body.length];
        frame[0] = (byte) 0xE9;
        frame[2] = (byte) cmd;
        frame[3] = (byte) (body.length >> 8);
        frame[4] = (byte) body.length;
        System.arraycopy(body, 0, frame, 5, body.length);
        int i = 5 + body.length;
        byte sum = 0;
        for (int k = 0; k < i; k++) {
            sum += frame[k];
        }
        frame[i] = sum;
        frame[i + 1] = '\r';
        frame[i + 2] = '\n';
        return TcpPackages.frame(id, 1, 1, frame);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        Sv16Processor processor = fromSettings().start();
        System.out.println("SV16 processor on tcp 127.0.0.1:" + processor.getPort());
        Thread.currentThread().join();
    }
}
