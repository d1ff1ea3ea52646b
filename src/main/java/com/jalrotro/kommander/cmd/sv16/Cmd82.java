/*
 * Request 0x82. In the reply, byte 0 is the mode code, bytes 1–4 are the width and height as
 * 16-bit values, and byte 5 is the frame-rate code.
 */
package com.jalrotro.kommander.cmd.sv16;

import app.resources.styleable.DisplayConfig.Resolution;

import static printer.command.Packet.toInt16;

/**
 * 请求视频输出 0x82
 */
public class Cmd82 extends CmdGet {
    public Cmd82() {
        super(0x82);
    }

    public Cmd82(byte cmd, byte... data) {
        super(cmd, data);
    }

    public int frame() {
        int[] rates = new int[]{60, 50, 30};
        // Codes 0, 1 and 2 map to 60, 50 and 30, the inverse of Cmd2.create; a byte outside 0–2
        // ends in ArrayIndexOutOfBoundsException.
        byte i = bytes[5];
        return rates[i];
    }

    public Resolution resolution() {
        return new Resolution(toInt16(bytes[1], bytes[2]), toInt16(bytes[3], bytes[4]), bytes[0]);
    }

}
