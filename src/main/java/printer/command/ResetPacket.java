/*
 * Fixed short frame with command 1 and zero data bytes, reported as type 1 with a size of 6.
 */
package printer.command;

public class ResetPacket extends Packet {

    private ResetPacket() {
        buildFrameFromInts(1, 0, 0);
        size = 6;
    }

    @Override
    public int getType() {
        return 1;
    }

    public static ResetPacket create() {
        return new ResetPacket();
    }

}
