/*
 * Encodes a list of layers into one data frame with command 102, and the frame's type byte holds
 * the layer count, cut to its low byte. Each layer becomes a fixed record of ids, flags and tag
 * values, then the crop rectangle or zeros, then the position.
 */
package printer.command;

import java.util.List;

import app.helper.ByteBuf;
import app.model.Bounds;
import app.model.Layer;

public class PacketBuilder {

    public static Packet buildPacket(List<Layer> items) {
        return new Packet(items.size(), 102, encodeItems(items));
    }

    private static byte[] encodeItems(List<Layer> items) {
        int count = items.size();
        // The capacity allows 25 per layer and still reserves one record's room when the list is
        // empty.
        ByteBuf itemBuf = new ByteBuf(Math.max(count, 1) * 25);
        for (Layer item : items) {
            itemBuf.writeByte(0x01); // always 1
            itemBuf.writeByte(item.sourceId);

            // The flag is sent one higher, so a flag of 0 goes out as 1.
            itemBuf.writeByte(item.flag + 1);
            itemBuf.writeByte(item.active ? 1 : 0);

            itemBuf.writeByte(0);

            itemBuf.writeByte(item.tag);
            itemBuf.writeByte(item.value);

            itemBuf.writeByte(0);
            itemBuf.writeByte(item.extra);

            int height = 0;
            Bounds crop = item.crop;
            if (item.cropped) {
                int posX = crop.posX;
                // Bit 12 of the crop x marks a cropped layer, so an x of 100 is sent as 4196.
                if (item.cropped) posX |= 1 << 12;

                itemBuf.writeShort(posX);
                itemBuf.writeShort(crop.posY);
                itemBuf.writeShort(crop.width);
                height = crop.height;
            } else {
                itemBuf.writeShort(0);
                itemBuf.writeShort(0);
                itemBuf.writeShort(0);
            }
            itemBuf.writeShort(height);

            // position
            Bounds pos = item.position;
            itemBuf.writeShort(pos.posX);
            itemBuf.writeShort(pos.posY);
            itemBuf.writeShort(pos.width);
            itemBuf.writeShort(pos.height);
        }
        return itemBuf.getBuffer();
    }
}
