/*
 * Request 0x91; presets returns the packet's own byte array as is, not a copy.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 获取预设 0x91
 */
public class Cmd91 extends CmdGet {
    public Cmd91() {
        super(0x91);
    }

    public Cmd91(byte cmd, byte... data) {
        super(cmd, data);
    }

    public byte[] presets() {
        return bytes;
    }
}
