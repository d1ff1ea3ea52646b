/*
 * Builds command 0xF for a single layer.
 */
package com.jalrotro.kommander.cmd.sv16;

import app.model.Bounds;
import app.model.Layer;

/**
 * Layer Config 0xF
 */
public class Cmdf extends CmdSet {

    public Cmdf(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmdf(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmdf create(Layer layer, boolean show) {
        // 21 bytes: the flag and show bytes, then the same 19-byte slot that Cmd12 writes for each
        // layer.
        byte[] bs = new byte[21];
        int idx = 0;
        // The flag selects the target slot; it is the same index Cmd12 uses for placement and
        // Cmd89 assigns when reading.
        bs[idx++] = (byte) layer.flag;
        bs[idx++] = (byte) (show ? 1 : 0);

        Bounds b = layer.position;
        // High byte first; for example, posX 720 = 0x02D0 becomes 0x02, 0xD0.
        bs[idx++] = (byte) (b.posX >> 8);
        bs[idx++] = (byte) b.posX;
        bs[idx++] = (byte) (b.posY >> 8);
        bs[idx++] = (byte) b.posY;
        bs[idx++] = (byte) (b.width >> 8);
        bs[idx++] = (byte) b.width;
        bs[idx++] = (byte) (b.height >> 8);
        bs[idx++] = (byte) b.height;

        bs[idx++] = (byte) layer.sourceId;
        // 0 for flags 0 and 1, 1 for every other flag; Cmd89 reads this byte back as winId.
        bs[idx++] = (byte) (layer.flag < 2 ? 0 : 1);

        bs[idx++] = (byte) (layer.cropped ? 1 : 0);

        b = layer.crop;
        bs[idx++] = (byte) (b.posX >> 8);
        bs[idx++] = (byte) b.posX;
        bs[idx++] = (byte) (b.posY >> 8);
        bs[idx++] = (byte) b.posY;
        bs[idx++] = (byte) (b.width >> 8);
        bs[idx++] = (byte) b.width;
        bs[idx++] = (byte) (b.height >> 8);
        bs[idx++] = (byte) b.height;

        return new Cmdf(0xF, bs);
    }
}
