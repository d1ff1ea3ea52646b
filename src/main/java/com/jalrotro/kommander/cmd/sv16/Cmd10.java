/*
 * Builds command 0x10 with a single layer byte; create keeps only the low eight bits of the layer
 * number.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Command 0x10
 */
public class Cmd10 extends CmdSet {
    public Cmd10(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd10(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd10 create(int layer) {
        return new Cmd10(0x10, (byte) layer);
    }
}
