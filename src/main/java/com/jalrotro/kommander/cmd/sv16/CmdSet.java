/*
 * Base for set commands; a reply counts as success when its first byte is 0xAA, and subclasses
 * such as Cmd1 override this check.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 通用CMD回复及对应操作
 */
public class CmdSet extends CommandPacket {

    public CmdSet(byte cmd, byte... data) {
        super(cmd, data);
    }

    public CmdSet(int cmd, byte... data) {
        super(cmd, data);
    }

    public boolean isOk() {
        return bytes[0] == (byte) 0xAA;
    }
}
