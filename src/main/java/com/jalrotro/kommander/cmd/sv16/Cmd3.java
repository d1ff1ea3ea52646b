/*
 * Builds command 0x3 from five bytes: the source, then the width and height, each high byte first;
 * for example, a width of 1280 becomes 0x05, 0x00.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * Source Setting, 0x3
 */
public class Cmd3 extends CmdSet {

    public Cmd3(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd3(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd3 create(int source, int width, int height) {
        byte[] data = {(byte) source, (byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height};
        return new Cmd3(0x3, data);
    }
}
