/*
 * Decodes two device packets into ServerSession state and announces each on the default EventBus.
 * process15 reads input source groups made of five-byte cell entries. process5 reads a display
 * scheme: grid sizes, 28-byte layer records, five reserved bytes and per-cell row and column
 * masks. It then orders the layers by their order field. Both return without posting on short or
 * malformed input.
 */
package com.jalrotro.kommander.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import printer.command.Packet;

import app.model.CellConfig;
import app.model.Bounds;
import app.model.Layer;
import app.model.ServerSession;
import app.model.TileGrid;
import app.resources.styleable.DisplayConfig;

import event.CellListEvent;
import event.DisplayConfigEvent;

import org.greenrobot.eventbus.EventBus;

public class KS9000 {


    /**
     * 回显输入源信息
     */
    public static void process15(byte[] b) {
        if (b.length < 3) {
            return;
        }
        int groups = b[0] & 0xff;
        int layers = b[1] & 0xff;
        // layerCount is stored before the groups are checked, so it changes even when a later
        // check returns early.
        ServerSession.getCurrent().layerCount = layers;
        List<List<CellConfig>> sourceGroups = new ArrayList<>(groups);
        byte m = b[2];
        int idx = 3;
        for (int group = 0; group < groups; group++) {
            if (idx >= b.length) {
                return;
            }
            byte cNum = b[idx++];
            // Each cell takes five bytes: one unsigned byte and two two-byte values. For example,
            // {1, 4, 0, 2, then ten cell bytes} yields one group of two cells.
            if (cNum < 0 || idx + 5 * cNum > b.length) {
                return;
            }
            List<CellConfig> cells = new ArrayList<>(cNum);
            sourceGroups.add(cells);
            for (int c = 0; c < cNum; c++) {
                CellConfig cell = new CellConfig(
                        b[idx++] & 0xff, 0, Packet.toInt16(b[idx++], b[idx++]), Packet.toInt16(b[idx++], b[idx++]));
                cell.groupIndex = group;
                cell.index = c;
                cells.add(cell);
            }
        }
        // Groups are stored only after every group parses, so a truncated packet leaves the
        // previous groups in place.
        ServerSession.getCurrent().sourceGroups = sourceGroups;
        EventBus.getDefault().post(new CellListEvent(sourceGroups));
    }

    /**
     * 发送显示方案
     */
    public static void process5(byte[] b) {


        if (b.length < 10) {
            return;
        }
        byte rows = b[0];
        byte cols = b[1];
        byte transition = b[2]; // 是否渐变， 根据实际情况使用
        if (rows < 0 || cols < 0) {
            return;
        }

        TileGrid config = new TileGrid();
        config.screenWidth = 0;
        config.cellKeys = new int[rows * cols];
        config.rowMasks = new byte[rows * cols][3];
        config.colMasks = new byte[rows * cols][3];
        config.setScreen(new DisplayConfig.Resolution(Packet.toInt16(b[3], b[4]), Packet.toInt16(b[5], b[6]), transition & 0xff));
        int layers = Packet.toInt16(b[7], b[8]);
        // Layer records are 28 bytes, followed by 5 reserved bytes and 6 mask bytes per cell;
        // rows=2, cols=2, layers=1 needs 10+8+28+5+24 = 75 bytes.
        if (layers < 0 || b.length < 10 + 2 * (cols + rows) + 28 * layers + 5 + 6 * rows * cols) {
            return;
        }

        config.columnWidths = new int[cols];
        // Reading starts at 10, so byte 9 is skipped.
        int idx = 10;
        for (int i = 0; i < cols; i++) {
            config.columnWidths[i] = Packet.toInt16(b[idx++], b[idx++]);
        }
        config.rowHeights = new int[rows];
        for (int i = 0; i < rows; i++) {
            config.rowHeights[i] = Packet.toInt16(b[idx++], b[idx++]);
        }
        for (int i = 0; i < layers; i++) {
            Layer layer = new Layer();
            // Only the low four bits of the first byte hold the window id.
            layer.winId = b[idx++] & 0xf;
            config.layers.add(layer);
            layer.groupId = b[idx++] & 0xff;
            layer.sourceId = b[idx++] & 0xff;
            layer.flag = Packet.toInt16(b[idx++], b[idx++]);
            layer.order = Packet.toInt16(b[idx++], b[idx++]);
            // Any nonzero low nibble in this byte marks the layer as cropped.
            layer.cropped = (b[idx++] & 0xf) != 0;
            // The middle two crop fields are 12-bit values, with the high nibble from the first
            // byte, ranging 0 to 4095.
            layer.crop = new Bounds(Packet.toInt16(b[idx++], b[idx++]), ((b[idx++] & 0xf) << 8) | (b[idx++] & 0xff),
                    ((b[idx++] & 0xf) << 8) | (b[idx++] & 0xff), Packet.toInt16(b[idx++], b[idx++]));
            // Position uses four three-byte values, so a record totals 1+1+1+2+2+1+8+12 = 28
            // bytes.
            layer.position = new Bounds(
                    Packet.toInt24(b[idx++], b[idx++], b[idx++]),
                    Packet.toInt24(b[idx++], b[idx++], b[idx++]),
                    Packet.toInt24(b[idx++], b[idx++], b[idx++]),
                    Packet.toInt24(b[idx++], b[idx++], b[idx++])
            );

        }

        // 保留字节，读取后不使用
        byte reserved = b[idx++];
        reserved = b[idx++];
        reserved = b[idx++];
        reserved = b[idx++];
        reserved = b[idx++];

        byte[][] rowMasks = config.rowMasks;
        byte[][] colMasks = config.colMasks;
        for (int i = 0; i < config.cellKeys.length; i++) {
            // The mask arrays start as zeros, so adding the byte stores it. Each cell gets three
            // row-mask bytes, then three column-mask bytes.
            rowMasks[i][0] += b[idx++];
            rowMasks[i][1] += b[idx++];
            rowMasks[i][2] += b[idx++];
            colMasks[i][0] += b[idx++];
            colMasks[i][1] += b[idx++];
            colMasks[i][2] += b[idx++];
        }
        // 根据order进行排序，默认从小到大排序
        Collections.sort(config.layers, (l1, l2) -> l1.order - l2.order);
        ServerSession.getCurrent().layers = Arrays.asList(config);
        EventBus.getDefault().post(new DisplayConfigEvent(ServerSession.getCurrent().layers));
    }


}
