/*
 * Request 0x81; the reply's first byte, read unsigned as 0–255, is the mode.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 请求模式 0x81
 */
public class Cmd81 extends CmdGet {
    public Cmd81() {
        super(0x81);
    }

    public Cmd81(byte cmd, byte... data) {
        super(cmd, data);
    }

    public int mode() {
        return bytes[0] & 0xFF;
    }
}
