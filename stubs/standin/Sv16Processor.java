// Stand-in for the SV16 video processor's TCP command port (the real one is a hardware box): it reads the app's
// processor packages (head D2 02 96 49, little-endian length and id, type 1, then E9 dev cmd len(2) body sum CR LF,
// tail 2E FD 69 B6), keeps the source of each window, applies "set display source" (cmd 7: source, window) and
// answers each package with the same id and command, body AA (done) or 55 (refused).
// Start: mvn -q exec:java -Dexec.mainClass=standin.Sv16Processor (README).
package standin;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings (system properties): sv16.port (5000), sv16.sources (number of sources, 16), sv16.windows (8).
 */
public class Sv16Processor implements Runnable, AutoCloseable {
    private static final byte[] HEAD = {(byte) 0xD2, 0x02, (byte) 0x96, 0x49};
    private static final byte[] TAIL = {0x2E, (byte) 0xFD, 0x69, (byte) 0xB6};

    private final ServerSocket server;
    private final int sources, windowCount;
    /** The source each window shows. */
    public final Map<Integer, Integer> windowSources = new ConcurrentHashMap<>();
    /** Commands received, as "cmd:body hex", for a look from the console or a test. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public Sv16Processor(int port, int sources, int windowCount) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        this.sources = sources;
        this.windowCount = windowCount;
    }

    public static Sv16Processor fromSettings() throws IOException {
        return new Sv16Processor(Integer.getInteger("sv16.port", 5000), Integer.getInteger("sv16.sources", 16),
                Integer.getInteger("sv16.windows", 8));
    }

    public Sv16Processor start() {
        Thread thread = new Thread(this, "sv16-processor");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "sv16-client");
                thread.setDaemon(true);
                thread.start();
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
                byte[] head = new byte[8];
                in.readFully(head);
                if (!Arrays.equals(Arrays.copyOf(head, 4), HEAD)) {
                    return;
                }
                int len = le32(head, 4);
                byte[] pkg = new byte[len];
                System.arraycopy(head, 0, pkg, 0, 8);
                in.readFully(pkg, 8, len - 8);
                if (pkg[12] != 1) {
                    continue;
                }
                int id = le32(pkg, 8);
                int cmd = pkg[18] & 0xFF;
                int n = ((pkg[19] & 0xFF) << 8) | (pkg[20] & 0xFF);
                byte[] body = Arrays.copyOfRange(pkg, 21, 21 + n);
                received.add(Integer.toHexString(cmd) + ":" + hex(body));
                out.write(reply(id, cmd, new byte[]{(byte) (apply(cmd, body) ? 0xAA : 0x55)}));
                out.flush();
            }
        } catch (IOException ignore) {
            // the app closed the connection
        }
    }

    /** Cmd 7 sets window body[1] to source body[0]; other commands are only recorded. */
    private boolean apply(int cmd, byte[] body) {
        if (cmd != 7) {
            return true;
        }
        int source = body[0] & 0xFF, window = body[1] & 0xFF;
        if (source >= sources || window >= windowCount) {
            return false;
        }
        windowSources.put(window, source);
        return true;
    }

    private static byte[] reply(int id, int cmd, byte[] body) {
        int len = 28 + body.length;
        byte[] f = new byte[len];
        System.arraycopy(HEAD, 0, f, 0, 4);
        le32(f, 4, len);
        le32(f, 8, id);
        f[12] = 1;
        f[13] = 1;
        f[14] = (byte) (len - 20);
        f[15] = (byte) ((len - 20) >> 8);
        f[16] = (byte) 0xE9;
        f[17] = 0;
        f[18] = (byte) cmd;
        f[19] = (byte) (body.length >> 8);
        f[20] = (byte) body.length;
        System.arraycopy(body, 0, f, 21, body.length);
        int i = 21 + body.length;
        byte sum = 0;
        for (int k = 16; k < i; k++) {
            sum += f[k];
        }
        f[i] = sum;
        f[i + 1] = '\r';
        f[i + 2] = '\n';
        System.arraycopy(TAIL, 0, f, i + 3, 4);
        return f;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void le32(byte[] b, int at, int v) {
        for (int k = 0; k < 4; k++) {
            b[at + k] = (byte) (v >> (8 * k));
        }
    }

    private static String hex(byte[] body) {
        StringBuilder sb = new StringBuilder();
        for (byte b : body) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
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
