/*
 * Builds command 0x11 with a single source byte; create keeps only the low eight bits of the
 * source number.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Command 0x11
 */
public class Cmd11 extends CmdSet {
    public Cmd11(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd11(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd11 create(int source) {
        return new Cmd11(0x11, (byte) source);
    }
}
