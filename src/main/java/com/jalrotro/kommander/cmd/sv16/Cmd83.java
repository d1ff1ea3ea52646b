/*
 * Request 0x83; screenSize reads a count byte, then that many 16-bit width/height pairs.
 */
package com.jalrotro.kommander.cmd.sv16;

import static printer.command.Packet.toInt16;

/**
 * 请求设备参数 0x83
 * 用于获取一共有几路视频输出
 */
public class Cmd83 extends CmdGet {
    public Cmd83() {
        super(0x83);
    }

    public Cmd83(byte cmd, byte... data) {
        super(cmd, data);
    }

    public int[][] screenSize() {
        int count = bytes[0] & 0xFF;
        // A count of 0 is treated as 4.
        count = count == 0 ? 4 : count;
        // Capped by the 4-byte entries actually present; for example, a 9-byte reply yields at
        // most (9 − 1) / 4 = 2 sizes.
        count = Math.min(count, (bytes.length - 1) / 4);

        int[][] size = new int[count][2];
        for (int i = 0, j = 1; i < count; i++) {
            size[i] = new int[]{toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++])};
        }
        return size;
    }
}
