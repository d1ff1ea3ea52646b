/*
 * Builds command 0x13 from a source byte and an action byte; the four factories differ only in the
 * action code: 1 top, 2 up, 3 bottom, 4 down.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Adjust Hierarchy Order, 0x13
 */
public class Cmd13 extends CmdSet {
    public Cmd13(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd13(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd13 createTop(int source) {
        return new Cmd13(0x13, (byte) source, (byte) 0x1);
    }

    public static Cmd13 createUp(int source) {
        return new Cmd13(0x13, (byte) source, (byte) 0x2);
    }

    public static Cmd13 createBottom(int source) {
        return new Cmd13(0x13, (byte) source, (byte) 0x3);
    }

    public static Cmd13 createDown(int source) {
        return new Cmd13(0x13, (byte) source, (byte) 0x4);
    }
}
