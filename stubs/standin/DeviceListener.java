// Stand-in for the venue's controlled devices (projectors, matrices, curtains... that take raw commands over UDP or
// TCP and can't be had here): a plain listener on 127.0.0.1 that receives UDP datagrams and TCP streams on the given
// ports, answers nothing, and records what arrives, in order. Start: mvn -q exec:java -Dexec.mainClass=standin.DeviceListener
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings (system properties): device.udp (UDP ports, comma separated, default 5001,5006,5007,5009,5010: the demo data's UDP devices) and device.tcp (TCP ports,
 * default 5002). Each arrival (a datagram, or what one read of a TCP connection gave) is printed as hex and text.
 */
public class DeviceListener {
    /** One arrival: "udp" or "tcp", the port it came in on, and its bytes. */
    public static class Arrival {
        public final String transport;
        public final int port;
        public final byte[] bytes;

        Arrival(String transport, int port, byte[] bytes) {
            this.transport = transport;
            this.port = port;
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            return transport + ":" + port + " " + hex(bytes) + " \"" + new String(bytes, StandardCharsets.ISO_8859_1) + "\"";
        }
    }

    private final List<Arrival> arrivals = Collections.synchronizedList(new ArrayList<>());
    private final List<java.io.Closeable> sockets = new ArrayList<>();
    private final int[] udpPorts;
    private final int[] tcpPorts;

    public DeviceListener(int[] udpPorts, int[] tcpPorts) {
        this.udpPorts = udpPorts;
        this.tcpPorts = tcpPorts;
    }

    public static DeviceListener fromSettings() {
        return new DeviceListener(ports(System.getProperty("device.udp", "5001,5006,5007,5009,5010")), ports(System.getProperty("device.tcp", "5002")));
    }

    private static int[] ports(String list) {
        return list.trim().isEmpty() ? new int[0] : Arrays.stream(list.split(",")).mapToInt(p -> Integer.parseInt(p.trim())).toArray();
    }

    /** Binds every port (before returning) and receives on background threads. */
    public DeviceListener start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int port : udpPorts) {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(loopback, port));
            sockets.add(socket);
            Daemon.start("device stand-in", () -> receiveUdp(socket, port));
        }
        for (int port : tcpPorts) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(loopback, port));
            sockets.add(server);
            Daemon.start("device stand-in", () -> acceptTcp(server, port));
        }
        return this;
    }

    public void stop() {
        synchronized (sockets) {
            for (java.io.Closeable socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
    }

    /** Everything received so far, in the order it came. */
    public List<Arrival> arrivals() {
        synchronized (arrivals) {
            return new ArrayList<>(arrivals);
        }
    }

    /** All bytes received on one transport and port, joined in order. */
    public byte[] bytes(String transport, int port) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Arrival arrival : arrivals()) {
            if (arrival.transport.equals(transport) && arrival.port == port) {
                out.write(arrival.bytes, 0, arrival.bytes.length);
            }
        }
        return out.toByteArray();
    }

    private void record(String transport, int port, byte[] bytes) {
        Arrival arrival = new Arrival(transport, port, bytes);
        arrivals.add(arrival);
        System.out.println("device stand-in got " + arrival);
    }

    private void receiveUdp(DatagramSocket socket, int port) {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            record("udp", port, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }

    private void acceptTcp(ServerSocket server, int port) {
        while (!server.isClosed()) {
            Socket connection;
            try {
                connection = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (sockets) {
                sockets.add(connection);
            }
            Daemon.start("device stand-in", () -> readTcp(connection, port));
        }
    }

    private void readTcp(Socket connection, int port) {
        byte[] buffer = new byte[65536];
        try (InputStream in = connection.getInputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                record("tcp", port, Arrays.copyOf(buffer, n));
            }
        } catch (IOException ignored) {
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    public static void main(String[] args) throws Exception {
        DeviceListener listener = fromSettings().start();
        System.out.println("device stand-in on 127.0.0.1, udp " + Arrays.toString(listener.udpPorts) + ", tcp " + Arrays.toString(listener.tcpPorts));
        Thread.currentThread().join();
    }
}
