/*
 * Builds command 0xE with no payload bytes.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Command 0xE
 */
public class Cmde extends CmdSet {
    public Cmde(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmde(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmde create() {
        return new Cmde(0xE);
    }
}
