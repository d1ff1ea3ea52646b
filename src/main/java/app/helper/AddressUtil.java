package app.helper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Reachability probe: a plain TCP connect to ip:port.
 */
public class AddressUtil {
    private static final int CONNECT_TIMEOUT = 2000;

    private AddressUtil() {
    }

    /** True when a TCP connection to ip:port can be opened (it is closed at once). */
    public static Boolean create(String ip, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
