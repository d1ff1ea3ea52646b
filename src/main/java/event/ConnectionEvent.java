package event;

/**
 * Posted on the EventBus when a WebSocket connection breaks or the server ends it. data is the
 * server's disconnect payload (a JSONObject) or null.
 */
public class ConnectionEvent {
    public final boolean success;
    public final boolean local;
    public final Object data;

    public ConnectionEvent(boolean success, boolean local, Object data) {
        this.success = success;
        this.local = local;
        this.data = data;
    }

    public static ConnectionEvent of(boolean success, boolean local, Object data) {
        return new ConnectionEvent(success, local, data);
    }
}
