/*
 * Builds the command packets sent to the processor: fixed payloads for init, status, count and
 * reset, and an encoded layer for start and stop. Every method is static and returns a new packet,
 * and the Packet constructor that is called decides whether a short frame or a long,
 * length-prefixed frame is written.
 */
package printer.command;

import app.helper.ByteBuf;
import app.model.Bounds;
import app.model.Layer;

public class CommandFactory {
    public static Packet createInit() {
        ByteBuf packet = new ByteBuf(4);
        packet.writeInt(0);
        return new Packet(50, packet.toByteArray());
    }

    /**
     * Start and stop share one payload layout and differ only in command. The processor answers
     * each as it answers a preset select (AckPacket).
     */
    public static AckPacket createStart(Layer item) {
        return new AckPacket(103, encodeLabel(item));
    }

    public static AckPacket createStop(Layer item) {
        return new AckPacket(102, encodeLabel(item));
    }

    public static Packet createStatus() {
        return new Packet(192, new byte[]{(byte) 0xff, 0x00, 0x00});
    }

    /**
     * Only the low byte of count is sent, so a count of 300 goes out as 44; the first two payload
     * bytes match the status request.
     */
    public static Packet createSetCount(int count) {
        return new Packet(192, new byte[]{(byte) 0xff, 0x00, (byte) (count & 0xFF)});
    }

    public static Packet createText(String text) {
        ByteBuf packet = new ByteBuf(4);
        packet.writeInt(0);
        return new Packet(50, packet.toByteArray());
    }

    public static Packet createReset() {
        return new Packet(5, 0x00, 0x00);
    }

    /**
     * Serialises a layer in a fixed order: window, group and source ids, flag and order, then the
     * crop rectangle, then the position as four medium values, then five zero padding bytes.
     */
    private static byte[] encodeLabel(Layer item) {
        ByteBuf dataBuf = new ByteBuf(31);
        dataBuf.writeByte(item.winId); // win id
        dataBuf.writeByte(item.groupId); // group id
        dataBuf.writeByte(item.sourceId); // source id

        dataBuf.writeShort(item.flag);
        dataBuf.writeByte(item.order);

        // offset
        Bounds offset = item.crop;
        // When the layer is not cropped, zeros take the crop slot, so the position that follows
        // keeps the same offset either way.
        if (item.cropped) {
            dataBuf.writeShort(offset.posX);
            dataBuf.writeShort(offset.posY);
            dataBuf.writeShort(offset.width);
            dataBuf.writeShort(offset.height);
        } else {
            dataBuf.writeInt(0);
            dataBuf.writeInt(0);
        }

        // position
        Bounds pos = item.position;
        dataBuf.writeMedium(pos.posX);
        dataBuf.writeMedium(pos.posY);
        dataBuf.writeMedium(pos.width);
        dataBuf.writeMedium(pos.height);

        dataBuf.writeByte(0);
        dataBuf.writeByte(0);
        dataBuf.writeByte(0);
        dataBuf.writeByte(0);
        dataBuf.writeByte(0);
        return dataBuf.getBuffer();
    }
}
