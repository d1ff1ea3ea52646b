package printer.command;

public class AckPacket extends Packet {
    private AckPacket(int success) {
        buildFrameFromInts(17, success, 0);
        size = 10;
    }

    /**
     * A long frame (a window command) answered as the preset select is.
     */
    AckPacket(int command, byte[] data) {
        super(command, data);
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Requires parse to have run first; until then payload is null.
     */
    public boolean isError() {
        return (payload[1] & 0xFF) == 0xFF;
    }

    public static AckPacket create(int success) {
        return new AckPacket(success);
    }
}
