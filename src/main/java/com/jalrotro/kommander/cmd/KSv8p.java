/*
 * Decodes one configuration reply of fixed layout into a TileGrid and six CellConfig source
 * entries, then publishes both through ServerSession.getCurrent() and EventBus. process5 first
 * checks the array against a length computed from the row, column and layer counts in its header,
 * and that length covers exactly the bytes read later. A single cursor, idx, then walks the
 * header, column widths, row heights, layer entries, display trailer and source pairs in that
 * order. A failed check returns before the session is touched, so the earlier session state stays
 * in place.
 */
package com.jalrotro.kommander.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ServerSession;
import app.model.TileGrid;

import app.resources.styleable.DisplayConfig.Resolution;

import event.CellListEvent;
import event.DisplayConfigEvent;

import logging.Logger;
import org.greenrobot.eventbus.EventBus;

import static printer.command.Packet.toInt16;

public class KSv8p {

    /**
     * Number of sources: each layer entry holds one 8-byte crop slot per source, and the trailer
     * holds one channel mask, one start/count pair and one rgb triple per source.
     */
    private static final int SOURCE_COUNT = 6;

    /** bytes up to and including the source flag byte */
    private static final int HEADER_LENGTH = 10;

    /** bytes of one layer entry: skipped byte, source id, flag, 6 bytes, crop per source, position */
    private static final int LAYER_LENGTH = 3 + 6 + SOURCE_COUNT * 8 + 8;

    /** bytes after the layers: display settings, then start/count pairs and rgb triples of all sources */
    private static final int TRAILER_LENGTH = 30 + SOURCE_COUNT * 4 + SOURCE_COUNT * 3;


    public void process5(byte[] data) {
        Logger.log(data);
        if (data == null || data.length < HEADER_LENGTH) {
            return;
        }
        int[] sourceSize = new int[]{2, 2, 2, 2, 16, 4, 0, 0};
        // These are signed bytes, so a row or column count above 127 reads as negative and is
        // rejected below.
        int rows = data[0];
        int cols = data[1];
        if (rows < 0 || cols < 0) {
            return;
        }
        int layerCount = toInt16(data[7], data[8]);
        if (layerCount < 0) {
            return;
        }
        // Worked example: 2 rows, 3 columns and 1 layer give 10 + 10 + 65 + 72 = 157 bytes.
        long expectedLength = (long) HEADER_LENGTH + 2L * (rows + cols)
                + (long) LAYER_LENGTH * layerCount + TRAILER_LENGTH;
        if (data.length < expectedLength) {
            return;
        }

        TileGrid pc = new TileGrid();
        pc.rowHeights = new int[rows];
        pc.columnWidths = new int[cols];

        // idx always points at the last byte read, and each read pre-increments it, relying on
        // Java's left-to-right argument evaluation; starting at 2 makes the first read land on
        // byte 3, while the low nibble of byte 2 is the resolution mode code.
        int idx = 2;
        Resolution res = new Resolution(toInt16(data[++idx], data[++idx]), toInt16(data[++idx], data[++idx]), data[2] & 0xF);
        pc.setScreen(res);

        // Bytes 7 and 8 again, the same count that was validated above.
        int layers = toInt16(data[++idx], data[++idx]);
        sourceSize[6] = data[++idx] & 0x0F;
        sourceSize[7] = (data[idx] & 0xF0) >> 4;

        // Column widths come before row heights, two bytes each.
        for (int col = 0; col < cols; col++) {
            pc.columnWidths[col] = toInt16(data[++idx], data[++idx]);
        }
        for (int row = 0; row < rows; row++) {
            pc.rowHeights[row] = toInt16(data[++idx], data[++idx]);
        }

        pc.layers = new ArrayList<>(layers);
        for (int i = 0; i < layers; i++) {
            Layer l = new Layer();
            pc.layers.add(l);

            // one byte before the source id is skipped
            idx++;
            // An id of 6 or more would point past the six crop slots, so the method returns with
            // the session unchanged.
            l.sourceId = data[++idx] & 0xFF;
            if (l.sourceId >= SOURCE_COUNT) {
                return;
            }
            l.groupId = 0;
            // A wire value of 1 becomes flag 0; Cmd12 and Cmdf later use the flag as a slot index
            // from 0 to 7.
            l.flag = (data[++idx] & 0xFF) - 1;

            // Skips 6 bytes plus the crop slots of lower-numbered sources; for example, source 2
            // skips 6 + 16 bytes to reach its own slot.
            idx += 6 + l.sourceId * 8;

            // The second and third values keep only the low nibble of their high byte, which
            // limits them to 12 bits.
            l.crop = new Bounds(
                toInt16(data[++idx], data[++idx]),
                toInt16((byte) (data[++idx] & 0xF), data[++idx]),
                toInt16((byte) (data[++idx] & 0xF), data[++idx]),
                toInt16(data[++idx], data[++idx]));
            l.cropped = l.crop.width != 0 || l.crop.height != 0;
            // Skips the remaining crop slots so the cursor reaches the position field whatever the
            // source id; 3 + 6 + 48 + 8 adds up to LAYER_LENGTH.
            idx += (SOURCE_COUNT - 1 - l.sourceId) * 8;

            l.position = new Bounds(
                toInt16(data[++idx], data[++idx]),
                toInt16(data[++idx], data[++idx]),
                toInt16(data[++idx], data[++idx]),
                toInt16(data[++idx], data[++idx]));
        }

        // These reads and skips, up to the 4 skipped bytes, make up the fixed 30 bytes of
        // TRAILER_LENGTH.
        pc.mode = data[++idx] & 0xFF;
        pc.rotation = data[++idx] & 0xFF;
        pc.scale = data[++idx] & 0xFF;
        pc.mirrored = data[++idx] != 0;
        pc.brightness = data[++idx] & 0xFF;
        pc.contrast = data[++idx] & 0xFF;
        pc.gamma = data[++idx] & 0xFF;
        idx += 2;
        pc.temperature = data[++idx] & 0xFF;
        idx += 2;
        pc.channelMasks = new int[SOURCE_COUNT];
        for (int i = 0; i < SOURCE_COUNT; i++) {
            pc.channelMasks[i] = data[++idx] & 0x0F;
        }

        pc.checksum = data[++idx];
        idx += 1; // not used
        pc.delay = data[++idx] & 0xFF;
        idx += 5; // not used
        idx += 4;

        List<CellConfig> configList = new ArrayList<>(SOURCE_COUNT);
        // start/count pairs of all sources come first, followed by their rgb triples
        int rgbIdx = idx + 24;
        for (int i = 0; i < SOURCE_COUNT; i++) {
            CellConfig cellConfig = new CellConfig();
            cellConfig.kind = 0;
            cellConfig.index = i;
            cellConfig.size = sourceSize[i];
            cellConfig.start = toInt16(data[++idx], data[++idx]);
            cellConfig.count = toInt16(data[++idx], data[++idx]);
            // The first ++rgbIdx lands on idx + 25, the first byte after all six 4-byte pairs.
            cellConfig.rgb = new byte[]{data[++rgbIdx], data[++rgbIdx], data[++rgbIdx]};

            configList.add(cellConfig);
        }

        // Both values are wrapped in one-element lists, and the events are posted only after both
        // session fields are set.
        ServerSession.getCurrent().sourceGroups = Arrays.asList(configList);
        ServerSession.getCurrent().layers = Arrays.asList(pc);

        EventBus.getDefault().post(new CellListEvent(ServerSession.getCurrent().sourceGroups));
        EventBus.getDefault().post(new DisplayConfigEvent(ServerSession.getCurrent().layers));
        // rgbIdx + 1 is the number of bytes consumed, which equals the expected length checked
        // above.
        Logger.log("process", rgbIdx + 1);
    }

}
