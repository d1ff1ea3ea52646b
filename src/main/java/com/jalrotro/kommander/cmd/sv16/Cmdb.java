/*
 * Builds command 0xB with a single byte: 2 to blank the display, 1 to show it again.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 显示消隐 0xB
 */
public class Cmdb extends CmdSet {

    public Cmdb(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmdb(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmdb createBlack(boolean black) {
        return new Cmdb(0xB, (byte) (black ? 2 : 1));
    }
}
