/*
 * Decodes binary reply packets into shared ServerSession state and announces each result on the
 * default EventBus. process15 reads source groups and an occupancy grid, then posts a
 * CellListEvent. process5 reads tile grids with display timing, cell keys, layers and row/column
 * masks, then posts a DisplayConfigEvent. gen builds a fixed layout of the same shape without any
 * packet. processbe and processc0 turn JSON text into a KsNameModel event, and process32 forwards
 * its bytes untouched; every parser walks its array with one running offset, so field order is
 * fixed.
 */
package com.jalrotro.kommander.cmd;

import app.helper.JsonUtils;

import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import event.RawCommandEvent;

import logging.Logger;
import org.greenrobot.eventbus.EventBus;

public class KS9000Pro {

    /**
     * Fills the session with a fixed layout: two groups of two 1920x1080 sources, a 15x6 occupancy
     * grid, and one 2x2 grid holding `cells` layers. With cells = 3, layers 0..2 get sourceId 0,
     * 1, 0 and positions (0,0), (1920,0), (0,1080), and selectedCell becomes 2.
     */
    public static void gen(int cells) {
        List<List<CellConfig>> groups = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            List<CellConfig> group = new ArrayList<>();
            groups.add(group);
            for (int j = 0; j < 2; j++) {
                CellConfig cellConfig = new CellConfig(16,17,1920 ,1080);
                group.add(cellConfig);
                cellConfig.groupIndex = i;
                cellConfig.index = j;
            }
        }
        ServerSession.getCurrent().sourceGroups = groups;
        boolean[][] occupancy = new boolean[15][6];
        for (int i=0; i<15;i++) {
            for (int j=0;j<6;j++) {
                // Only rows 0 and 1 are marked occupied, across all six columns.
                occupancy[i][j] = i < 2;
            }
        }

        ServerSession.getCurrent().occupancy = occupancy;

        EventBus.getDefault().post(new CellListEvent(groups));

        List<TileGrid> grids = new ArrayList<>();
        TileGrid tileGrid = new TileGrid();
        grids.add(tileGrid);
        tileGrid.screenWidth = 0;
        tileGrid.cellKeys = new int[4];
        tileGrid.rowMasks = new byte[4][3];
        tileGrid.colMasks = new byte[4][3];
        // selectedCell is the zero-based index of the last layer, so cells = 0 gives -1.
        tileGrid.selectedCell = cells - 1;
        tileGrid.setScreen(DisplayConfig.Timing.lookup(1920, 1080, 16, 60));

        tileGrid.columnWidths = new int[2];
        for (int c=0;c<2;c++) {
            tileGrid.columnWidths[c] = 1920;
        }
        tileGrid.rowHeights = new int[2];
        for (int c=0;c<2;c++) {
            tileGrid.rowHeights[c] = 1080;
        }

        for (int i=0;i<tileGrid.cellKeys.length;i++) {
            tileGrid.cellKeys[i] = i;
        }

        for (int i=0; i < cells; i++) {
            Layer layer = new Layer();
            layer.winId = i;
            tileGrid.layers.add(layer);
            layer.groupId = 0;
            layer.sourceId = i % 2;
            layer.order = i;
            layer.flag = i;
            layer.cropped = false;
            layer.crop = new app.model.Bounds(0,0,0,0);
            // Layer i sits in column i % 2 and row i / 2, each step being one 1920x1080 tile.
            layer.position = new app.model.Bounds(layer.sourceId * 1920, 1080 * (i/2),1920,1080 );
        }

        for (TileGrid grid : grids) {
            byte[][] rmasks = grid.rowMasks;
            byte[][] cmasks = grid.colMasks;
            for (int i = 0; i < grid.cellKeys.length ; i++) {
                byte[] rmask = rmasks[i];
                // Each mask byte starts at zero and gets 128 added, which in a Java byte wraps to
                // -128, leaving only the high bit set.
                rmask[0] += 128;
                rmask[1] += 128;
                rmask[2] += 128;
                byte[] cmask = cmasks[i];
                cmask[0] += 128;
                cmask[1] += 128;
                cmask[2] += 128;
            }
        }
        // sort layers by draw order
        for (TileGrid grid : grids) {
            Collections.sort(grid.layers, (l,r) -> l.order - r.order);
        }

        // The grid list is stored in the session before DisplayConfigEvent is posted, the same
        // final steps process5 uses.
        ServerSession.getCurrent().layers = grids;
        EventBus.getDefault().post(new DisplayConfigEvent(grids));
    }
    /**
     * Parses the source groups, the occupancy grid and the optional size limits.
     */
    public static void process15(byte[] data) {
        int pos = 0;
        // The first byte is the group count, read unsigned (0..255); two header bytes follow
        // before the groups.
        int cellCount = Byte.toUnsignedInt(data[pos++]);

        pos += 2; // two unused header bytes
        int totalCells = 0;
        List<List<CellConfig>> groups = new ArrayList<>(cellCount);
        for (int i=0,n=cellCount; i<n; i++) {
            int numCellsInGroup = data[pos++];
            totalCells += numCellsInGroup;

            List<CellConfig> group = new ArrayList<>(numCellsInGroup);
            groups.add(group);

            // k is a running slot number that starts at 1 + 6*i, so groups begin six slots apart.
            // Each cell takes one slot, or two when its width is above 1. Example: group 0 with
            // widths 2 and 1 gives ranges {1,2} and {3,3}.
            int k = 1 + i * 6;
            for (int j=0,m=numCellsInGroup; j<m; j++) {
                // Each cell is six bytes: two unsigned single bytes, then two 16-bit values joined
                // by Packet.toInt16. Java evaluates arguments left to right, so pos advances in
                // field order.
                CellConfig cellConfig = new CellConfig(
                        Byte.toUnsignedInt(data[pos++]),
                        Byte.toUnsignedInt(data[pos++]),
                        Packet.toInt16(data[pos++], data[pos++]),
                        Packet.toInt16(data[pos++], data[pos++])
                );

                cellConfig.groupIndex = i;
                cellConfig.index = j;
                int to = k + (cellConfig.getWidth() > 1 ? 1 : 0);
                cellConfig.range = new int[] {k, to};
                k = to + 1;

                group.add(cellConfig);
            }
        }

        ServerSession.getCurrent().sourceGroups = groups;

        // The occupancy section is a row count and a column count, then one byte per cell in
        // row-major order; any nonzero byte means occupied.
        int row = data[pos++];
        int col = data[pos++];
        boolean[][] occupancy = new boolean[row][col];
        for (int y=0;y<row;y++) {
            for (int x=0;x<col;x++) {
                occupancy[y][x] = data[pos++] != 0;
            }
        }

        // One byte after the grid is skipped; the optional trailers that follow each start with
        // 0xff and a second tag byte, 3 and then 4.
        pos += 1;
        // The length check runs first, so a short packet skips both trailers. Trailer 3 is skipped
        // whole: one byte plus three bytes per cell, counted over all groups.
        if (pos + 3 <= data.length && Byte.toUnsignedInt(data[pos++]) == 0xff && data[pos++] == 3) {
            pos += 1 + totalCells * 3;

            if (pos + 2 <= data.length && Byte.toUnsignedInt(data[pos++]) == 0xff && data[pos++] == 4) {
                Logger.log("画面限制");
                // Trailer 4 holds a count, one skipped byte, then that many unsigned sizes that go
                // into the session.
                int restrictions = Byte.toUnsignedInt(data[pos++]);
                pos += 1;
                int[] sizes = new int[restrictions];
                for (int i=0,n=restrictions;i<n;i++) {
                    sizes[i] = Byte.toUnsignedInt(data[pos++]);
                }
                ServerSession.getCurrent().sizes = sizes;
                Logger.log(restrictions, cellCount, Arrays.copyOfRange(data, pos, data.length));
            }

        }

        ServerSession.getCurrent().occupancy = occupancy;

        KServer server = ServerSession.getCurrent().server;
        if (server != null) {
            // Type-2 servers get a page count of 6. For one product name the column count follows
            // the group count: more than 10 groups gives 15, 5 or fewer gives 5, and 6 to 10 gives
            // 10.
            if (server.getType() == 2) {
                ServerSession.getCurrent().pageCount = 6;
                if ("GW20A".equals(server.getProductName())) {
                    if (groups.size() > 10) {
                        ServerSession.getCurrent().columnCount = 15;
                    } else if (groups.size() <= 5) {
                        ServerSession.getCurrent().columnCount = 5;
                    } else {
                        ServerSession.getCurrent().columnCount = 10;
                    }
                }
            }
        }

        EventBus.getDefault().post(new CellListEvent(groups));
    }

    public static void process16(byte[] data) {
        int pos = 0;
        int number = Packet.toInt16(data[pos++], data[pos++]);
        int size   = Byte.toUnsignedInt(data[pos++]);
        for (int i=0,n=size; i<n; i++) {
            int state  = data[pos++];
            int server = data[pos++];
            int client = Packet.toInt16(data[pos++], data[pos++]);
            int width  = Packet.toInt16(data[pos++], data[pos++]);
            int height = Packet.toInt16(data[pos++], data[pos++]);
            int rate   = Packet.toInt16(data[pos++], data[pos++]);
            int progress = data[pos++];
            int errorCode = data[pos++];


        }
    }

    /**
     * 获取到的屏幕名字
     */
    public static void processbe(byte[] data) {
        // The bytes are decoded with the platform default charset, both for the log and for the
        // Gson parse.
        Logger.log(new String(data));
        try {
            KsNameModel model = JsonUtils.getGson().fromJson(new String(data), KsNameModel.class);
            // Gson returns null for empty input, so nothing is posted then; parse errors are
            // logged, not rethrown.
            if (model != null) {
                EventBus.getDefault().post(model);
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    public static void processc0(byte[] data) {
        // Takes the same JSON path as processbe.
        processbe(data);
    }

    public void process32(byte[] data) {
        // The payload goes on undecoded, tagged with command 0x32, for a listener to interpret.
        EventBus.getDefault().post(new RawCommandEvent(0x32, data));
    }

    /**
     * The sections run across all grids together: every grid header with its timing and column/row
     * sizes, then the cell keys of every grid, then the layer list, then the masks of every grid.
     * So each per-grid loop must finish before the next section is read.
     */
    public void process5(byte[] data) {
        int pos = 0;
        int numTileGrids = data[pos++];
        List<TileGrid> grids = new ArrayList<>(numTileGrids);

        for (int gridIndex=0; gridIndex<numTileGrids; gridIndex++) {
            TileGrid grid = new TileGrid();
            // screenWidth receives the grid's position in the packet (0, 1, ...), the same index
            // layers use to pick their grid.
            grid.screenWidth = gridIndex;
            grids.add(grid);

            int rows = data[pos++];
            int cols = data[pos++];
            // Every cell of the rows x cols grid gets one key and two three-byte masks.
            grid.cellKeys = new int[rows * cols];
            grid.rowMasks = new byte[rows * cols][3];
            grid.colMasks = new byte[rows * cols][3];

            pos += 2;
            int refreshRate = Byte.toUnsignedInt(data[pos++]);
            int mode        = Byte.toUnsignedInt(data[pos++]);
            int cellSpacing = Byte.toUnsignedInt(data[pos++]);
            grid.selectedCell = Byte.toUnsignedInt(data[pos++]) ;
            pos += 2;
            int hAddr       = Packet.toInt16(data[pos++], data[pos++]);
            int hSyncWidth  = Packet.toInt16(data[pos++], data[pos++]);
            int hBackPorch = Packet.toInt16(data[pos++], data[pos++]);
            int horizontalResolution = Packet.toInt16(data[pos++], data[pos++]);

            int vAddr       = Packet.toInt16(data[pos++], data[pos++]);
            int vSyncWidth  = Packet.toInt16(data[pos++], data[pos++]);
            int vBackPorch = Packet.toInt16(data[pos++], data[pos++]);
            int verticalResolution = Packet.toInt16(data[pos++], data[pos++]);
            pos += 2; // reserved

            // The pixel clock is 28 bits: the low nibble of the first byte becomes bits 24..27,
            // followed by three full bytes. Example: 0x01 0x6A 0x3D 0xE8 gives 0x016A3DE8.
            int clock      = (Byte.toUnsignedInt(data[pos++]) & 0xF) << 24;
            clock          |= Byte.toUnsignedInt(data[pos++]) << 16;
            clock          |= Byte.toUnsignedInt(data[pos++]) << 8;
            clock          |= Byte.toUnsignedInt(data[pos++]);

            DisplayConfig.Timing timing = new DisplayConfig.Timing(horizontalResolution, verticalResolution, mode);
            // The values read as hAddr and vAddr are stored as the front porches.
            timing.hFrontPorch = hAddr;
            timing.hSyncWidth = hSyncWidth;
            timing.hBackPorch = hBackPorch;
            timing.vFrontPorch = vAddr;
            timing.vSyncWidth = vSyncWidth;
            timing.vBackPorch = vBackPorch;
            timing.refreshRate = refreshRate;
            timing.pixelClock = clock;

            grid.setScreen(timing);
            grid.cellSpacing = cellSpacing;

            grid.columnWidths = new int[cols];
            for (int c=0;c<cols;c++) {
                grid.columnWidths[c] = Packet.toInt16(data[pos++], data[pos++]);
            }
            grid.rowHeights = new int[rows];
            for (int c=0;c<rows;c++) {
                grid.rowHeights[c] = Packet.toInt16(data[pos++], data[pos++]);
            }
        }

        for (TileGrid grid : grids) {
            for (int z=0,l=grid.cellKeys.length;z<l;z++) {
                // Keys are one unsigned byte each, read grid after grid.
                grid.cellKeys[z] = data[pos++] & 0xFF;
            }
        }

        int layers = Packet.toInt16(data[pos++], data[pos++]);
        for (int i=0; i<layers; i++) {
            Layer layer = new Layer();

            // Only the low nibble picks the target grid, so it must be below the grid count or
            // grids.get throws; the high nibble is ignored.
            int winInfo = data[pos++];
            int targetId = winInfo & 0x0F;

            TileGrid grid = grids.get(targetId);
            layer.winId = targetId;

            grid.layers.add(layer);

            layer.groupId = Byte.toUnsignedInt(data[pos++]);
            layer.sourceId = Byte.toUnsignedInt(data[pos++]);
            layer.flag = Packet.toInt16(data[pos++], data[pos++]);
            layer.order = Packet.toInt16(data[pos++], data[pos++]);
            // Only the low nibble of this byte decides the cropped flag.
            layer.cropped = (data[pos++] & 0xF) != 0;

            // the two middle values are 12 bits wide
            layer.crop = new Bounds(
                    Packet.toInt16(data[pos++], data[pos++]),
                    (data[pos++] & 0xF) << 8 | data[pos++] & 0xFF,
                    (data[pos++] & 0xF) << 8 | data[pos++] & 0xFF,
                    Packet.toInt16(data[pos++], data[pos++])
            );

            // Positions use three-byte values through Packet.toInt24, unlike the 16-bit crop
            // fields.
            layer.position = new Bounds(
                    Packet.toInt24(data[pos++], data[pos++], data[pos++]),
                    Packet.toInt24(data[pos++], data[pos++], data[pos++]),
                    Packet.toInt24(data[pos++], data[pos++], data[pos++]),
                    Packet.toInt24(data[pos++], data[pos++], data[pos++])
            );
        }

        // Five bytes between the layer list and the masks are skipped.
        pos += 5;


        for (TileGrid grid : grids) {
            byte[][] rmasks = grid.rowMasks;
            byte[][] cmasks = grid.colMasks;
            for (int i = 0; i < grid.cellKeys.length ; i++) {
                byte[] rmask = rmasks[i];
                // Masks are added onto zero-filled arrays, so each byte ends up equal to the
                // packet byte. Each cell has three row-mask bytes, then three column-mask bytes.
                rmask[0] += data[pos++];
                rmask[1] += data[pos++];
                rmask[2] += data[pos++];
                byte[] cmask = cmasks[i];
                cmask[0] += data[pos++];
                cmask[1] += data[pos++];
                cmask[2] += data[pos++];
            }
        }
        // sort layers by draw order
        for (TileGrid grid : grids) {
            Collections.sort(grid.layers, (l,r) -> l.order - r.order);
        }

        ServerSession.getCurrent().layers = grids;
        EventBus.getDefault().post(new DisplayConfigEvent(grids));
    }
}
