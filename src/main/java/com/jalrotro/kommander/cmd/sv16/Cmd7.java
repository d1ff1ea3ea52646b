/*
 * Builds command 0x7 from a source byte followed by a mode byte, each keeping only the low eight
 * bits of its int.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Set Display Source 0x7
 */
public class Cmd7 extends CmdSet {
    public Cmd7(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd7(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd7 create(int source, int mode) {
        return new Cmd7(0x7, (byte) source, (byte) mode);
    }
}
