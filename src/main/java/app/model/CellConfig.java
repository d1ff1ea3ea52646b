package app.model;

import android.graphics.Rect;

import java.util.List;

/**
 * One video source (input) of a processor, as the KS parsers, the SV16 reply and the KEX client
 * read it. groupIndex is the input card/slot (group in ServerSession.sourceGroups) and index the
 * position in that group; width and height are the source resolution, 0 without signal.
 */
public class CellConfig {
    public int groupIndex;
    public int index;
    public int cellIndex;
    /**
     * Input of the audio matrix the source's sound enters on (see AudioMatrixInfo).
     */
    public int inputIndex;
    public int cellType;
    public int type;
    public int kind;
    public int size;
    public int start;
    public int count;
    public byte[] rgb;
    public byte[] color;
    public int width;
    public int height;
    public int refreshRate;
    /**
     * Ordinal of InputType, or -1 when unknown.
     */
    public int inputType = -1;
    public int cropNum;
    public int[] monitorIds;
    /**
     * 1-based first and last slot of the preview mosaic this source occupies.
     */
    public int[] range;
    private List<ScaledRegion> crops;

    public enum InputType {
        HDMI, DVI, VGA, SDI, YPBPR, SVIDEO, DP, FIBER, USB, HS, NET, CVBS,
        DP4K, HD4K, DP4K30, HDMI4K30, HDMI4K, HD4K30, IP, DEFAULT
    }

    public CellConfig() {
    }

    /**
     * SV16 source kind: size sources of width x height.
     */
    public CellConfig(int size, int width, int height) {
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public CellConfig(int type, int kind, int width, int height) {
        this.type = type;
        this.kind = kind;
        this.width = width;
        this.height = height;
    }

    /**
     * An input with several cells (KS5000E), shown as its active cell; the others are not kept.
     */
    public CellConfig(List<CellConfig> cells, CellConfig active) {
        this.groupIndex = active.groupIndex;
        this.index = active.index;
        this.cellIndex = active.cellIndex;
        this.cellType = active.cellType;
        this.width = active.width;
        this.height = active.height;
    }

    public boolean hasSignal() {
        return width > 0 && height > 0;
    }

    public boolean isValid() {
        return hasSignal();
    }

    public boolean isReady() {
        return hasSignal();
    }

    public boolean isActive() {
        return hasSignal();
    }

    /**
     * Number of mosaic slots the source takes: 2 for sources wider than 1920 pixels, else 1.
     */
    public int getWidth() {
        return width > 1920 ? 2 : 1;
    }

    public List<ScaledRegion> getCrops() {
        return crops;
    }

    public void setCrops(List<ScaledRegion> crops) {
        this.crops = crops;
    }

    /**
     * The crop with the given index, or null.
     */
    public ScaledRegion getRegion(int regionIndex) {
        if (crops == null) {
            return null;
        }
        for (ScaledRegion region : crops) {
            if (region.index == regionIndex) {
                return region;
            }
        }
        return null;
    }

    public String getTypeName() {
        if (inputType >= 0 && inputType < InputType.values().length) {
            return InputType.values()[inputType].name();
        }
        return String.valueOf(type);
    }

    public String getDescription() {
        return hasSignal() ? width + "x" + height : "";
    }

    /**
     * The cells of a columns x rows preview mosaic that show this source: its range, else its
     * first monitor, else row groupIndex and column index.
     */
    public Rect toRect(int columns, int rows) {
        int first;
        int span = 1;
        if (range != null && range.length == 2) {
            first = range[0] - 1;
            span = range[1] - range[0] + 1;
        } else if (monitorIds != null && monitorIds.length > 0) {
            first = monitorIds[0] - 1;
        } else {
            first = groupIndex * columns + index;
        }
        if (columns <= 0) {
            return new Rect();
        }
        int x = first % columns;
        int y = first / columns;
        return new Rect(x, y, x + span, y + 1);
    }

    @Override
    public String toString() {
        return (groupIndex + 1) + "-" + (index + 1);
    }
}
