// Stand-in for an LED sender card (a video controller on the venue network that the app reaches by raw TCP; the
// real one is hardware that can't be had here). A plain TCP server on 127.0.0.1 speaking TcpPackage frames: it keeps
// a brightness and a contrast, answers reads with them and changes them on writes.
// Start: mvn -q exec:java -Dexec.mainClass=standin.SenderCard (README).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings (system properties): sendercard.port (5008, the netPort of the sender card in the demo data),
 * sendercard.brightness (128), sendercard.contrast (128).
 * Frames: see TcpPackages. Type 0x22 (read) is answered with body [contrast, brightness]; type 0x21 (write, body =
 * 4-byte command then [contrast, brightness]) sets both and is answered with body [0]; other types (0x27, fixed)
 * are not answered.
 */
public class SenderCard implements Runnable {
    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private volatile int brightness;
    private volatile int contrast;

    public SenderCard(int port, int brightness, int contrast) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.brightness = brightness;
        this.contrast = contrast;
    }

    public static SenderCard fromSettings() throws IOException {
        return new SenderCard(Integer.getInteger("sendercard.port", 5008),
                Integer.getInteger("sendercard.brightness", 128),
                Integer.getInteger("sendercard.contrast", 128));
    }

    public SenderCard start() {
        Daemon.start("sender-card", this);
        return this;
    }

    public int brightness() {
        return brightness;
    }

    public int contrast() {
        return contrast;
    }

    @Override
    public void run() {
        System.out.println("sender-card stand-in on " + server.getLocalSocketAddress()
                + ", brightness " + brightness + ", contrast " + contrast);
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                Daemon.start("sender-card-client", () -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] frame = TcpPackages.read(in);
                if (frame == null) {
                    return;
                }
                byte[] reply = answer(frame);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            clients.remove(socket);
        }
    }

    private synchronized byte[] answer(byte[] frame) {
        switch (frame[12]) {
            case 0x22:
                return frame(frame, (byte) contrast, (byte) brightness);
            case 0x21:
                contrast = frame[20] & 0xff;
                brightness = frame[21] & 0xff;
                System.out.println("sender card: brightness " + brightness + ", contrast " + contrast);
                return frame(frame, (byte) 0);
            default:
                return null;
        }
    }

    /** A reply with the request's id, type and channel and the given body. */
    private static byte[] frame(byte[] request, byte... body) {
        return TcpPackages.frame(TcpPackages.le32(request, 8), request[12], request[13], body);
    }

    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket socket : clients) {
                socket.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        fromSettings().run();
    }
}
