// Stand-in for an LED sender card (a video controller on the venue network that the app reaches by raw TCP; the
// real one is hardware that can't be had here). A plain TCP server on 127.0.0.1 speaking TcpPackage frames: it keeps
// a brightness and a contrast, answers reads with them, changes them on writes and records the "fixed" packages.
// Start: mvn -q exec:java -Dexec.mainClass=standin.SenderCard (README).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings (system properties): sendercard.port (5008, the netPort of the sender card in the demo data),
 * sendercard.brightness (128), sendercard.contrast (128).
 * Frames: head D2 02 96 49, u32LE total length, u32LE id, type, channel, u16LE body length, body, tail 2E FD 69 B6.
 * Type 0x22 (read) is answered with body [contrast, brightness]; type 0x21 (write, body = 4-byte command then
 * [contrast, brightness]) sets both and is answered with body [0]; type 0x27 (fixed) is recorded, not answered.
 */
public class SenderCard implements Runnable {
    private static final byte[] HEAD = {(byte) 0xD2, 0x02, (byte) 0x96, 0x49};
    private static final byte[] TAIL = {0x2E, (byte) 0xFD, 0x69, (byte) 0xB6};

    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private volatile int brightness;
    private volatile int contrast;
    /** Each fixed package received: {command, contrast, brightness}. */
    public final List<int[]> fixed = Collections.synchronizedList(new ArrayList<>());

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
        Thread thread = new Thread(this, "sender-card");
        thread.setDaemon(true);
        thread.start();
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
                Thread thread = new Thread(() -> serve(socket), "sender-card-client");
                thread.setDaemon(true);
                thread.start();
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
                byte[] head = new byte[8];
                in.readFully(head);
                int length = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
                if (!Arrays.equals(Arrays.copyOf(head, 4), HEAD) || length < 20 || length > 65555) {
                    return;
                }
                byte[] frame = Arrays.copyOf(head, length);
                in.readFully(frame, 8, length - 8);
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
            case 0x27:
                int command = (frame[16] & 0xff) << 24 | (frame[17] & 0xff) << 16 | (frame[18] & 0xff) << 8 | (frame[19] & 0xff);
                fixed.add(new int[]{command, frame[20] & 0xff, frame[21] & 0xff});
                return null;
            default:
                return null;
        }
    }

    /** A reply with the request's id, type and channel and the given body. */
    private static byte[] frame(byte[] request, byte... body) {
        int length = 16 + body.length + 4;
        byte[] reply = new byte[length];
        System.arraycopy(HEAD, 0, reply, 0, 4);
        for (int i = 0; i < 4; i++) {
            reply[4 + i] = (byte) (length >>> (8 * i));
        }
        System.arraycopy(request, 8, reply, 8, 6);
        reply[14] = (byte) body.length;
        reply[15] = (byte) (body.length >>> 8);
        System.arraycopy(body, 0, reply, 16, body.length);
        System.arraycopy(TAIL, 0, reply, 16 + body.length, 4);
        return reply;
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
