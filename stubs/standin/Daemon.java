// Not a stand-in itself: starts the background threads the stand-ins serve on.
package standin;

final class Daemon {
    private Daemon() {
    }

    /** Runs body on a new daemon thread, so that a stand-in left running never keeps the JVM alive. */
    static void start(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }
}
