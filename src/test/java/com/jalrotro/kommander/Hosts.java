package com.jalrotro.kommander;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.CentralServer;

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
        CentralServer server = CentralServer.fromSettings();
        server.start();
        until("the central-control stand-in", 10, () -> isListening(1704));
        return server;
    }

    public static void stop(org.java_websocket.server.WebSocketServer server) throws InterruptedException {
        if (server != null) {
            server.stop(1000);
        }
    }

    private static boolean isListening(int port) {
        try (java.net.Socket socket = new java.net.Socket()) {
            socket.connect(new java.net.InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
