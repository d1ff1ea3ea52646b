package com.jalrotro.kommander;

import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.java_websocket.server.WebSocketServer;

import standin.CentralServer;
import standin.MediaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-in hosts on 127.0.0.1 and a wait that keeps the main looper running while the app's
 * background threads talk to them.
 */
public final class Hosts {
    private Hosts() {
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void until(String what, long seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The central-control stand-in on 127.0.0.1:1704 with the demo data, user admin, password admin. */
    public static CentralServer startCentral() throws Exception {
        return start(CentralServer.fromSettings(), "the central-control stand-in");
    }

    /** The central-control stand-in serving the venue's data from the given folder (setting central.data). */
    public static CentralServer startCentral(Path data) throws Exception {
        System.setProperty("central.data", data.toString());
        try {
            return startCentral();
        } finally {
            System.clearProperty("central.data");
        }
    }

    /** A copy of the app's demo data (src/main/assets/kapollo) in a new folder, for a test to change. */
    public static Path demoDataCopy() throws IOException {
        Path demo = Paths.get("src/main/assets/kapollo");
        Path copy = Files.createTempDirectory("venue");
        try (Stream<Path> files = Files.walk(demo)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.equals(demo)) {
                    Files.copy(file, copy.resolve(demo.relativize(file).toString()));
                }
            }
        }
        return copy;
    }

    /** The media-server stand-in on 127.0.0.1:1702 with its demo project, user admin, password admin. */
    public static MediaServer startMedia() throws Exception {
        return start(MediaServer.fromSettings(), "the media-server stand-in");
    }

    public static void stop(WebSocketServer server) throws InterruptedException {
        if (server != null) {
            server.stop(1000);
        }
    }

    /**
     * Starts the stand-in once its port is free (other test runs on this machine may hold it for a while) and
     * waits until it listens.
     */
    private static <T extends WebSocketServer> T start(T server, String what) throws Exception {
        int port = server.getPort();
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress("127.0.0.1", port));
                break;
            } catch (IOException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        server.start();
        until(what, 10, () -> isListening(port));
        return server;
    }

    private static boolean isListening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
