// Stand-in for the SV16 video processor's TCP command port (the real one is a hardware box): it reads the app's
// processor packages (TcpPackages of type 1 whose body is E9 dev cmd len(2) body sum CR LF), checks "set display
// source" (cmd 7: source, window) against its number of sources and windows and answers each package with the same
// id and command, body AA (done) or 55 (refused).
// Start: mvn -q exec:java -Dexec.mainClass=standin.Sv16Processor (README).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Settings (system properties): sv16.port (5000), sv16.sources (number of sources, 16), sv16.windows (8).
 */
public class Sv16Processor implements Runnable {
    private final ServerSocket server;
    private final int sources, windowCount;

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
                out.write(reply(id, cmd, new byte[]{(byte) (apply(cmd, body) ? 0xAA : 0x55)}));
                out.flush();
            }
        } catch (IOException ignore) {
            // the app closed the connection
        }
    }

    /** Cmd 7 (show source body[0] in window body[1]) is done when both exist; other commands are done as asked. */
    private boolean apply(int cmd, byte[] body) {
        if (cmd != 7) {
            return true;
        }
        return (body[0] & 0xFF) < sources && (body[1] & 0xFF) < windowCount;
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

    public static void main(String[] args) throws Exception {
        Sv16Processor processor = fromSettings().start();
        System.out.println("SV16 processor on tcp 127.0.0.1:" + processor.getPort());
        Thread.currentThread().join();
    }
}
