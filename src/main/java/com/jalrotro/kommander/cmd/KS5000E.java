/*
 * Parses two device packets and publishes them on the default EventBus. process31 strips a
 * one-byte length prefix and forwards the payload as a raw event. process5 decodes a display
 * scheme: a 10-byte header, grid sizes, 209-byte layer records, a 126-byte settings trailer and
 * eight three-cell input groups. It stores these in the current ServerSession before posting. Any
 * failed length check returns without posting.
 */
package com.jalrotro.kommander.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.styleable.DisplayConfig;

import event.CellListEvent;
import event.DisplayConfigEvent;
import event.RawCommandEvent;

import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ServerSession;
import app.model.TileGrid;

import printer.command.Packet;

import logging.Logger;
import org.greenrobot.eventbus.EventBus;

public class KS5000E {

    /**
     * 触摸通道配置/预览分组
     */
    public void process31(byte[] b) {
        if (b.length == 0) {
            return;
        }
        // Length is a signed byte, so a first byte of 0x80 or above reads negative and the packet
        // is dropped; {2, x, y, z} posts {x, y}.
        byte len = b[0];
        if (len < 0 || 1 + len > b.length) {
            return;
        }
        EventBus.getDefault().post(new RawCommandEvent(0x31, Arrays.copyOfRange(b, 1, 1 + len)));
    }

    /**
     * 发送显示方案
     */
    public void process5(byte[] b) {
        Logger.log(new Object[]{b});


        if (b.length < 10) {
            return;
        }
        byte rows = b[0];
        byte cols = b[1];
        if (rows < 0 || cols < 0) {
            return;
        }
        TileGrid config = new TileGrid();
        config.rowHeights = new int[rows];
        config.columnWidths = new int[cols];

        byte transition = b[2]; // 是否渐变， 根据实际情况使用

        config.setScreen(new DisplayConfig.Resolution(Packet.toInt16(b[3], b[4]), Packet.toInt16(b[5], b[6])));

        int layers = Packet.toInt16(b[7], b[8]);
        // Each layer record is 209 bytes and the trailer 126, so rows=2, cols=3, layers=1 needs at
        // least 10+10+209+126 = 355 bytes.
        if (layers < 0 || b.length < 10 + 2 * (cols + rows) + 209 * layers + 126) {
            return;
        }
        byte m = b[9]; int idx = 10;
        for (int i = 0; i < cols; i++) {
            config.columnWidths[i] = Packet.toInt16(b[idx++], b[idx++]);
        }
        for (int i = 0; i < rows; i++) {
            config.rowHeights[i] = Packet.toInt16(b[idx++], b[idx++]);
        }
        config.layers = new ArrayList<>(layers);
        for (int i = 0; i < layers; i++) {
            Layer layer = new Layer();
            layer.sourceType = 5;
            config.layers.add(layer);

            // 跳过记录的首字节
            layer.sourceId = b[++idx] & 0xff;
            // Cells are numbered group*3+position, so sourceId 7 falls in group 2, matching
            // cellIndex 7 below.
            layer.groupId = layer.sourceId / 3;
            layer.flag = (b[++idx] & 0xff) - 1; // 起始值为 1，全部 -1
            ++idx; //备用
            idx += 5;
            // The record holds 24 eight-byte rectangles, and only slot sourceId is read as the
            // crop. Skipping sourceId*8 before and (23-sourceId)*8 after makes every record
            // consume exactly 209 bytes, so idx ends on the next record's first byte.
            idx += layer.sourceId * 8; // 忽略的矩形坐标
            if (idx + 8 >= b.length) {
                return;
            }

            // The first byte of the second and third pairs is masked to its low four bits before
            // combining.
            layer.crop = new Bounds(Packet.toInt16(b[++idx], b[++idx]), Packet.toInt16((byte) (b[++idx] & 0xf), b[++idx]),
                    Packet.toInt16((byte) (b[++idx] & 0xf), b[++idx]), Packet.toInt16(b[++idx], b[++idx]));
            layer.cropped = layer.crop.width != 0 || layer.crop.height != 0;
            idx += (23 - layer.sourceId) * 8; // 忽略的矩形坐标


            layer.position = new Bounds(Packet.toInt16(b[++idx], b[++idx]), Packet.toInt16(b[++idx], b[++idx]),
                    Packet.toInt16(b[++idx], b[++idx]), Packet.toInt16(b[++idx], b[++idx]));
            ++idx; // 指向下一条记录
        }
        // idx already sits on the trailer's first byte, so this read does not pre-increment.
        config.outputMode = b[idx] & 0xff;
        config.scaleMode = b[++idx] & 0xff;
        config.syncMode = b[++idx] & 0xff;
        config.frozen = b[++idx] != 0;
        config.brightness = b[++idx] & 0xff;
        config.contrast = b[++idx] & 0xff;
        config.saturation = b[++idx] & 0xff;
        idx += 2;
        config.hue = b[++idx] & 0xff;
        idx += 2;
        idx += 6;
        // Gamma stays a signed byte, unlike the other settings.
        config.gamma = b[++idx];
        idx += 1;
        config.colorTemp = b[++idx] & 0xff;

        idx += 5;
        idx += 4;
        // The trailer ends with 8 groups of 3 cells. Each cell has a two-byte width and height,
        // giving the 96 bytes that complete the 126-byte trailer.
        List<CellConfig> inputs = new ArrayList<>(8);
        int[] cts = {2, 3, 1};
        for (int g = 0; g < 8; ++g) {
            List<CellConfig> cells = new ArrayList<>(3);
            for (int c = 0; c < 3; ++c) {
                CellConfig cellConfig = new CellConfig();
                cellConfig.groupIndex = g;
                cellConfig.cellIndex = g * 3 + c;
                cellConfig.cellType = cts[c];
                cellConfig.width = Packet.toInt16(b[++idx], b[++idx]);
                cellConfig.height = Packet.toInt16(b[++idx], b[++idx]);
                cells.add(cellConfig);
            }

            // The active cell is the first in this group whose cellIndex equals some layer's
            // sourceId, checked layer by layer; with no match it stays the first cell.
            CellConfig active = cells.get(0);
            all: {
                for (Layer layer : config.layers) {
                    for (CellConfig cellConfig : cells) {
                        if (cellConfig.cellIndex == layer.sourceId) {
                            active = cellConfig;
                            break all;
                        }
                    }

                }
            }
            inputs.add(new CellConfig(cells, active));
        }

        // The eight groups are wrapped as a single entry, and the layer count is fixed at 12 here.
        ServerSession.getCurrent().sourceGroups = Arrays.asList(inputs);
        ServerSession.getCurrent().layers = Arrays.asList(config);
        ServerSession.getCurrent().layerCount = 12;

        // Events are posted after the session is updated, carrying the same lists now stored
        // there.
        EventBus.getDefault().post(new CellListEvent(ServerSession.getCurrent().sourceGroups));
        EventBus.getDefault().post(new DisplayConfigEvent(ServerSession.getCurrent().layers));
    }


}
