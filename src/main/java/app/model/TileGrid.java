/*
 * Models a tiling grid: column widths and row heights in pixels, a per-cell key array laid out row
 * by row, and the layers placed on it. snapToCells widens a rectangle out to the cell edges that
 * cover it. getTotalWidth and getTotalHeight sum the sizes lazily. getOccupancy groups cells into
 * one boolean grid per key group. clone copies the size and key arrays, so a copy's sizes can be
 * edited without changing the original.
 */
package app.model;

import android.util.SparseArray;

import app.resources.styleable.DisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class TileGrid implements Cloneable {
    public String label;
    public int maxRows;
    public int offsetY;
    public int screenWidth;
    public int screenHeight;
    public int gridFlags;
    public int selectedCell=-1;
    public int tileWidth;
    public int tileHeight;
    public int marginX;
    public int marginY;
    public int paddingX;
    public int paddingY;
    public byte[][] rowMasks;
    public byte[][] colMasks;
    public int[] spans;
    public int offsetX;
    public int maxCols;
    public boolean locked;
    public boolean snapEnabled;
    public int[] rowHeights;
    public int[] columnWidths;
    public int[] cellKeys;
    public List<Layer> layers = new ArrayList();
    // picture settings the device parsers read (KS5000E, KS9000Separ, KSv8p, KS9000Pro, KEX)
    public int outputMode;
    public int scaleMode;
    public int syncMode;
    public boolean frozen;
    public int brightness;
    public int contrast;
    public int saturation;
    public int hue;
    public int gamma;
    public int colorTemp;
    public boolean mirrored;
    public int inputType;
    public int outputType;
    public int signalFormat;
    public int[] levels;
    public int checksum;
    public int deviceId;
    public int cellSpacing;
    public int mode;
    public int rotation;
    public int scale;
    public int temperature;
    public int[] channelMasks;
    public int delay;
    public boolean black;
    public boolean freeze;
    /**
     * Built by getOccupancy on its first call and then returned as is.
     */
    SparseArray<boolean[][]> occupancyCache;
    /**
     * Zero means the sum is not cached yet, so a grid whose sizes sum to 0 is summed again on
     * every call.
     */
    private int cachedHeight = 0;
    private int cachedWidth = 0;
    private DisplayConfig.Resolution screen;

    @Override
    public TileGrid clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; rowMasks, colMasks, spans, levels, channelMasks,
        // the layers list, screen and occupancyCache stay shared with the original.
        TileGrid o = (TileGrid) super.clone();
        // 数组需要深拷贝
        if (rowHeights != null) o.rowHeights = rowHeights.clone();
        if (columnWidths != null) o.columnWidths = columnWidths.clone();
        if (cellKeys != null) o.cellKeys = cellKeys.clone();
        // 重置缓存
        o.cachedWidth = 0;
        o.cachedHeight = 0;
        return o;
    }

    /**
     * Keeps the resolution object and copies its width and height into screenWidth and
     * screenHeight.
     */
    public void setScreen(DisplayConfig.Resolution resolution) {
        screen = resolution;
        screenWidth = resolution.width;
        screenHeight = resolution.height;
    }

    /**
     * Mutates and returns the given bounds, widened to whole columns and rows. With columnWidths
     * {100,100,100}, posX 150 and width 100 become posX 100 and width 200, because 150 lies in the
     * second column and 250 in the third.
     */
    public Bounds snapToCells(Bounds bounds) {
        int total = 0;
        int startX = 0;
        int index = 0;

        while (index < this.columnWidths.length) {
            int cellWidth = this.columnWidths[index];
            // Finds the first column whose right edge passes posX; that column's left edge becomes
            // the new start. If posX is past every column, startX stays 0 and the second loop is
            // skipped.
            if (total + cellWidth > bounds.posX) {
                startX = total;
                break;
            }
            total += cellWidth;
            index++;
        }

        // Continues from the start column, adding widths until the right edge reaches posX +
        // width.
        while (index < this.columnWidths.length) {
            total += this.columnWidths[index];
            if (total >= bounds.posX + bounds.width) {
                break;
            }
            index++;
        }
        // no column reaches the right edge: the end is taken as 0
        if (index >= this.columnWidths.length) {
            total = 0;
        }

        bounds.posX = startX;
        bounds.width = total - startX;
        total = 0;
        startX = 0;
        index = 0;

        // Runs the same two passes on rowHeights; startX is reused here to hold the top edge.
        while (index < this.rowHeights.length) {
            int cellHeight = this.rowHeights[index];
            if (total + cellHeight > bounds.posY) {
                startX = total;
                break;
            }
            total += cellHeight;
            index++;
        }

        while (index < this.rowHeights.length) {
            total += this.rowHeights[index];
            if (total >= bounds.posY + bounds.height) {
                break;
            }
            index++;
        }
        // no row reaches the bottom edge: the end is taken as 0
        if (index >= this.rowHeights.length) {
            total = 0;
        }

        bounds.posY = startX;
        bounds.height = total - startX;
        return bounds;
    }

    public int getTotalHeight() {
        int total;
        if (this.cachedHeight != 0) {
            total = this.cachedHeight;
        } else {
            total = 0;
            int[] heights = this.rowHeights;
            int count = heights.length;

            for(int position = 0; position < count; ++position) {
                int height = heights[position];
                total += height;
            }

            this.cachedHeight = total;
            total = this.cachedHeight;
        }

        return total;
    }

    public int getTotalWidth() {
        int total;
        if (this.cachedWidth != 0) {
            total = this.cachedWidth;
        } else {
            total = 0;
            int[] widths = this.columnWidths;
            int count = widths.length;

            for(int position = 0; position < count; ++position) {
                int width = widths[position];
                total += width;
            }

            this.cachedWidth = total;
            total = this.cachedWidth;
        }

        return total;
    }

    /**
     * The map is built on the first call and reused by later calls.
     */
    public SparseArray<boolean[][]> getOccupancy() {
        if (this.occupancyCache != null) {
            return this.occupancyCache;
        } else {
            this.occupancyCache = new SparseArray();
            int columns = this.columnWidths.length;

            for(int cell = 0; cell < this.cellKeys.length; ++cell) {
                // cells are grouped by key / 6, one grid per group
                int group = this.cellKeys[cell] / 6;
                boolean[][] grid = (boolean[][])this.occupancyCache.get(group);
                if (grid == null) {
                    grid = new boolean[this.rowHeights.length][this.columnWidths.length];
                    this.occupancyCache.put(group, grid);
                }

                // Cell indices run row by row: with 4 columns, cell 5 with key 13 marks row 1,
                // column 1 in the grid of group 2. cellKeys must not be longer than rows times
                // columns.
                grid[cell / columns][cell % columns] = true;
            }

            return this.occupancyCache;
        }
    }
}
