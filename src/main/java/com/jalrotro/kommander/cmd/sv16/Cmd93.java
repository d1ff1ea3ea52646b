/*
 * Request 0x93; both accessors return the packet's own byte array.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 获取预设 0x93
 */
public class Cmd93 extends CmdGet {
    public Cmd93() {
        super(0x93);
    }

    public Cmd93(byte cmd, byte... data) {
        super(cmd, data);
    }

    public byte[] presets() {
        return bytes;
    }

    public byte[] backupSources() {
        // Rewrites each 0xFF byte to 8 in place, reversing Cmd14's mapping, so a later presets()
        // call also sees the 8s.
        for (int i = 0; i < bytes.length; i++) {
            if (((bytes[i] & 0xFF) == 255)) bytes[i] = 8;
        }
        return bytes;
    }
}
