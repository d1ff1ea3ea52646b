/*
 * Builds query packets for CommandPacket with an empty, one-byte or caller-given payload.
 */
package com.jalrotro.kommander.cmd.sv16;

/**
 * 通用查询CMD：请求不带数据或只带一个类型字节，回复的数据由子类解析
 */
public class CmdGet extends CommandPacket {

    public CmdGet(int cmd) {
        super(cmd, new byte[0]);
    }

    /**
     * The cast keeps only the low 8 bits of type; for example, 0x1FF is sent as 0xFF.
     */
    public CmdGet(int cmd, int type) {
        super(cmd, new byte[]{(byte) type});
    }

    public CmdGet(byte cmd, byte... data) {
        super(cmd, data);
    }
}
