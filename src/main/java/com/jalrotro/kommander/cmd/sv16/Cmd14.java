/*
 * Builds command 0x14, pairing a layer byte with a source byte.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Source Matching, 0x14
 */
public class Cmd14 extends CmdSet {
    public Cmd14(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd14(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd14 create(int layer, int source) {
        // Source 8 is sent as 0xFF; Cmd93.backupSources maps 255 back to 8.
        source = source == 8 ? 0xff : source;
        return new Cmd14(0x14, (byte) layer, (byte) source);
    }
}
