package event;

/** Posted on the EventBus with the payload of a device reply that is handled elsewhere. */
public class RawCommandEvent {
    public final int type;
    public final byte[] data;

    public RawCommandEvent(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
