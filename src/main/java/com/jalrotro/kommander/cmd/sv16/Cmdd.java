/*
 * Builds command 0xD, carrying the layout mode as a single byte; values above 255 keep only their
 * low eight bits.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 显示模式切换 0xD
 */
public class Cmdd extends CmdSet {

    public Cmdd(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmdd(int cmd, byte... data) {
        super(cmd, data);
    }

    /**
     * @param mode layout mode
     */
    public static Cmdd create(int mode) {
        return new Cmdd(0xD, (byte) mode);
    }
}
