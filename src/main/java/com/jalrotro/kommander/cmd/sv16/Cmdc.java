/*
 * Builds command 0xC; the first payload byte selects the setting, 0x9 for brightness or 0xA for
 * contrast, and the second byte is the value.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 调节亮度和对比度 0xC
 */
public class Cmdc extends CmdSet {
    public Cmdc(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmdc(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmdc createBright(byte b) {
        return new Cmdc(0xC, (byte) 0x9, b);
    }

    public static Cmdc createContrast(byte b) {
        return new Cmdc(0xC, (byte) 0xA, b);
    }
}
