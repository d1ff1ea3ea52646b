/*
 * Request 0x88, built with a type argument; createBright passes type 1.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 获取Brightness与Contrast 0x88
 */
public class Cmd88 extends CmdGet {
    public Cmd88(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd88(int type) {
        super(0x88, type);
    }

    public static Cmd88 createBright() {
        return new Cmd88(1);
    }
}
