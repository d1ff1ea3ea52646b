/*
 * Request 0x89. layers() decodes a reply of byte 0 followed by eight 19-byte slots, laid out
 * exactly as Cmd12 and Cmdf write them: position, source id, winId, cropped byte and crop. The
 * byte those builders write as 0 for flags 0–1 and 1 for other flags is read back here as winId.
 * The reply must hold at least 153 bytes.
 */
package com.jalrotro.kommander.cmd.sv16;

import java.util.ArrayList;
import java.util.List;

import app.model.Bounds;
import app.model.Layer;

import static printer.command.Packet.toInt16;

/**
 * 获取分层 0x89
 */
public class Cmd89 extends CmdGet {
    public Cmd89() {
        super(0x89);
    }

    public Cmd89(byte cmd, byte... data) {
        super(cmd, data);
    }

    public List<Layer> layers() {
        int layerCount = bytes[0];
        List<Layer> list = new ArrayList<>(8);

        for (int i = 0, j = 1; i < 8; i++) {
            Layer l = new Layer();
            l.sourceType = 6;
            l.position = new Bounds(toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]));
            l.sourceId = bytes[j++] & 0xFF;
            l.winId = bytes[j++];
            // The flag is the slot index, so passing the list to Cmd12.create puts each layer back
            // into the slot it came from.
            l.flag = i;
            l.cropped = bytes[j++] == 1;
            l.crop = new Bounds(toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]), toInt16(bytes[j++], bytes[j++]));

            // A slot is dropped when neither its position width nor its height is positive, so the
            // list holds the remaining slots in slot order.
            if (l.position.width > 0 || l.position.height > 0) list.add(l);
        }
        return list;
    }
}
