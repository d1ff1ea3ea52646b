/*
 * Builds command 0x2, which sets the screen resolution and frame rate. When res.modeCode is 0xFF,
 * it sends type byte 2 with the width and height written out, two bytes each, high byte first;
 * otherwise it sends type byte 1 with the mode code.
 */
package com.jalrotro.kommander.cmd.sv16;

import app.resources.styleable.DisplayConfig.Resolution;

/**
 * Set Screen Resolution and Frame Rate
 */
public class Cmd2 extends CmdSet {

    public Cmd2(byte cmd, byte... data) {
        super(cmd, data);
    }

    public Cmd2(int cmd, byte... data) {
        super(cmd, data);
    }

    public static Cmd2 create(Resolution res, int frame) {
        // 60, 50 and 30 become codes 0, 1 and 2, which is the inverse of Cmd82.frame; any other
        // value passes through as its low byte.
        switch (frame) {
            case 60:
                frame = 0;
                break;
            case 50:
                frame = 1;
                break;
            case 30:
                frame = 2;
                break;
        }

        // For example, 1920×1080 at 50 gives 02 07 80 04 38 01.
        if (res.modeCode == 0xff) {
            byte[] data = new byte[6];
            data[0] = 0x02;
            data[1] = (byte) (res.width >> 8);
            data[2] = (byte) res.width;
            data[3] = (byte) (res.height >> 8);
            data[4] = (byte) res.height;
            data[5] = (byte) frame;
            return new Cmd2(0x2, data);

        } else {
            return new Cmd2(0x2, (byte) 0x1, (byte) res.modeCode, (byte) frame);
        }
    }
}
