/*
 * Request 0x90. sources() turns each 4-byte group of the reply into a CellConfig built from two
 * 16-bit values, using the group's position i to pick a fixed size and kind from two parallel
 * tables and recording that position as index.
 */
package com.jalrotro.kommander.cmd.sv16;

import java.util.ArrayList;
import java.util.List;

import app.model.CellConfig;

import static printer.command.Packet.toInt16;

/**
 * 获取源属性 0x90
 */
public class Cmd90 extends CmdGet {
    public Cmd90() {
        super(0x90);
    }

    public Cmd90(byte cmd, byte... data) {
        super(cmd, data);
    }

    public List<CellConfig> sources() {
        int kinds = bytes.length / 4;

        List<CellConfig> list = new ArrayList<>(kinds);

        int[] size = new int[]{2, 2, 10, 10, 4, 4, 4, 5};
        int[] kind = new int[]{0, 1, 0, 1, 0, 1, 2, 0};

        // Stops when fewer than 4 bytes remain or after 8 entries; for example, a 20-byte reply
        // yields 5 configs.
        for (int i = 0, j = 0; j + 3 < bytes.length && i < size.length; i++) {
            CellConfig config = new CellConfig(size[i], toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]));
            config.index = i;
            config.kind = kind[i];
            list.add(config);
        }
        return list;
    }
}
