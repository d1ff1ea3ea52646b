/*
 * Decodes one layout packet into a single TileGrid and a single group of eight source cells,
 * stores both in ServerSession, then posts CellListEvent and DisplayConfigEvent. One running
 * offset reads, in order, the header and resolution, column widths and row heights, a fixed-size
 * record per layer, picture settings, then eight size entries and their colors.
 */
package com.jalrotro.kommander.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.styleable.DisplayConfig;

import printer.command.Packet;

import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ServerSession;
import app.model.TileGrid;

import event.CellListEvent;
import event.DisplayConfigEvent;

import logging.Logger;
import org.greenrobot.eventbus.EventBus;

public class KS9000Separ {
    public void process5(byte[] data) {
        Logger.log(data);
        int pos = 0;
        // These are the default types for the eight sources. Entries 6 and 7 are replaced from one
        // header byte: its low nibble goes to entry 6 and its high nibble to entry 7.
        int[] cellTypes = {2, 4, 1, 3, 1, 3, 2, 2};
        int groups = data[pos++];
        int cols = data[pos++];

        TileGrid grid = new TileGrid();
        // The first header byte sets how many row heights are read, the second how many column
        // widths.
        grid.rowHeights = new int[groups];
        grid.columnWidths = new int[cols];

        byte screenType = data[pos++];
        DisplayConfig.Resolution res = new DisplayConfig.Resolution(Packet.toInt16(data[pos++], data[pos++]),
                Packet.toInt16(data[pos++], data[pos++]), screenType & 0x0F);
        grid.setScreen(res);
        int cellCounts = Packet.toInt16(data[pos++], data[pos++]);
        cellTypes[6] = (data[pos] & 0x0F);
        cellTypes[7] = (data[pos++] & 0xF0) >> 4 ;

        for (int c=0;c<cols;c++) {
            grid.columnWidths[c] = Packet.toInt16(data[pos++], data[pos++]);
        }
        for (int c=0;c<groups;c++) {
            grid.rowHeights[c] = Packet.toInt16(data[pos++], data[pos++]);
        }

        List<Layer> layers = new ArrayList<>(cellCounts);

        grid.layers = layers;
        // Each layer record is 81 bytes: 3 read bytes, 6 skipped, eight 8-byte crop slots and an
        // 8-byte position.
        for (int i=0; i<cellCounts; i++) {
            Layer layer = new Layer();
            layers.add(layer);
            pos++;
            layer.sourceId = data[pos++] & 0xFF;
            layer.groupId = 0;
            // flag is stored one below the raw byte, so a raw 0 becomes -1.
            layer.flag = (data[pos++] & 0xFF) - 1;

            pos++;
            pos++;
            pos++;
            pos++;
            pos++;
            pos++;
            // Only the crop slot at sourceId is read: sourceId*8 bytes are skipped before it and
            // (7 - sourceId)*8 after. Example: sourceId 2 skips 16 bytes, reads 8, then skips 40.
            pos += layer.sourceId * 8;

            layer.crop = new Bounds(
                    Packet.toInt16(data[pos++], data[pos++]),
                    Packet.toInt16((byte)(data[pos++] & 0x0F), data[pos++]),
                    Packet.toInt16((byte)(data[pos++] & 0x0F), data[pos++]),
                    Packet.toInt16(data[pos++], data[pos++])
            );
            layer.cropped = layer.crop.width != 0 || layer.crop.height != 0;
            pos += (7 - layer.sourceId) * 8; // 7 is the last one's index.

            layer.position = new Bounds(
                    Packet.toInt16(data[pos++], data[pos++]),
                    Packet.toInt16(data[pos++], data[pos++]),
                    Packet.toInt16(data[pos++], data[pos++]),
                    Packet.toInt16(data[pos++], data[pos++])
            );
        }

        grid.brightness = Byte.toUnsignedInt(data[pos++]);
        grid.contrast = Byte.toUnsignedInt(data[pos++]);
        grid.saturation = Byte.toUnsignedInt(data[pos++]);
        grid.mirrored = data[pos++] != 0;
        grid.inputType = data[pos++] & 0xFF;
        grid.outputType = data[pos++] & 0xFF;
        grid.signalFormat = data[pos++] & 0xFF;

        pos += 2;
        grid.gamma = data[pos++] & 0xFF;
        pos += 2;

        grid.levels = new int[6];
        for (int c=0;c<6;c++) {
            grid.levels[c] = data[pos++] & 0x0F;
        }

        grid.checksum = data[pos++];
        pos++;

        grid.deviceId = data[pos++] & 0xFF;

        pos += 9;

        // the colors follow the 8 size entries of 4 bytes each
        List<CellConfig> cellConfigs = new ArrayList<>(8);
        // colorPos advances three bytes per cell while pos advances four, so after the loop
        // colorPos sits 24 bytes past the first color; that is the value logged at the end.
        int colorPos = pos + 32;
        for (int i=0; i<8; i++) {
            CellConfig cell = new CellConfig();
            cell.groupIndex = 0;
            cell.index = i;
            cell.type = cellTypes[i];

            cell.width = Packet.toInt16(data[pos++], data[pos++]);
            cell.height = Packet.toInt16(data[pos++], data[pos++]);
            cell.color = new byte[] {
                    data[colorPos++],
                    data[colorPos++],
                    data[colorPos++],
            };
            cellConfigs.add(cell);
        }

        // Both session values are single-element, fixed-size lists from Arrays.asList.
        ServerSession.getCurrent().sourceGroups = Arrays.asList(cellConfigs);
        ServerSession.getCurrent().layers = Arrays.asList(grid);

        EventBus.getDefault().post(new CellListEvent(ServerSession.getCurrent().sourceGroups));
        EventBus.getDefault().post(new DisplayConfigEvent(ServerSession.getCurrent().layers));

        Logger.log("process", colorPos);
    }

}
