/*
 * Builds the 153-byte payload of command 0x12: a count byte of 8, then eight 19-byte slots, one
 * for each layer flag value. Slot order follows each layer's flag, not the order of the list. The
 * no-argument create sends all zeros. Cmd89 reads the same slot layout back.
 */
package com.jalrotro.kommander.cmd.sv16;

import java.util.List;

import app.model.Bounds;
import app.model.Layer;

/**
 * Adjust Hierarchy and Visibility, 0x12
 */
public class Cmd12 extends CmdSet {
    public Cmd12(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd12(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd12 create() {
        return new Cmd12(0x12, new byte[153]);
    }

    public static Cmd12 create(List<Layer> layers) {
        Layer[] ls = new Layer[8];
        // Each layer is placed by its flag, so flags must lie between 0 and 7; if two layers share
        // a flag, the later one in the list wins.
        for (Layer layer : layers) ls[layer.flag] = layer;

        byte[] bs = new byte[153];
        int idx = 0;
        bs[idx++] = 8;

        for (int i = 0; i < 8; i++) {
            Layer layer = ls[i];
            if (layer == null) {
                // An empty slot stays zero, and skipping its 19 bytes keeps the next slot aligned:
                // 1 + 8 × 19 = 153.
                idx += 19;
                continue;
            }

            Bounds b = layer.position;
            // Each value is sent high byte first; for example, posX 1920 = 0x0780 becomes 0x07,
            // 0x80.
            bs[idx++] = (byte) (b.posX >> 8);
            bs[idx++] = (byte) b.posX;
            bs[idx++] = (byte) (b.posY >> 8);
            bs[idx++] = (byte) b.posY;
            bs[idx++] = (byte) (b.width >> 8);
            bs[idx++] = (byte) b.width;
            bs[idx++] = (byte) (b.height >> 8);
            bs[idx++] = (byte) b.height;

            bs[idx++] = (byte) layer.sourceId;
            // 0 for flags 0 and 1, 1 for every other flag.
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
        }

        return new Cmd12(0x12, bs);
    }
}
