/*
 * Command 0x1, whose reply counts as success only when its first byte is 0xF2 rather than CmdSet's
 * 0xAA.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Command 0x1
 */
public class Cmd1 extends CmdSet {
    public Cmd1() {
        super((byte) 0x1);
    }

    public Cmd1(byte cmd, byte... data) {
        super(cmd, data);
    }

    @Override
    public boolean isOk() {
        return bytes[0] == (byte) 0xF2;
    }
}
