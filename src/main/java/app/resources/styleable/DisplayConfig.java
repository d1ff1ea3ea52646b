/*
 * Holds display settings shared across the app: a default stream URL, a list of refresh rates, two
 * resolution lists keyed by mode code, and 60 Hz and non-60 Hz timing tables that Timing.lookup
 * reads by mode code. Logging goes through a static log(String, String) method of the main
 * activity found by reflection, and both logging helpers do nothing visible if that lookup failed
 * or the call throws. Resolution pairs a width and height with a mode code. Timing adds porch,
 * sync, pixel clock and refresh values, either copied from a table row or computed for a custom
 * size by computeTimings.
 */
package app.resources.styleable;

import android.util.SparseArray;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.activity.MainKapolloActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 显示相关配置：默认播放地址、刷新率、分辨率及时序表，以及调试日志输出
 */
public class DisplayConfig {
    static {
        // The static block comes before the field declaration, but logMethod has no initializer,
        // so the value assigned here is kept. If the class or method is not found, logMethod stays
        // null, and each later log call fails inside its catch block and is dropped.
        try {
            //通过反射获取界面的日志方法
            logMethod = Class.forName("com.jalrotro.kommander.activity.MainKapolloActivity")
                    .getMethod("log",String.class,String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private static Method logMethod;

    /**
     * A compile-time constant; setting it to false makes both logging helpers return at once.
     */
    public static final boolean debugEnabled = true;

    public static final String rtspUrl = "rtsp://192.168.0.250:8554";

    public static final int[] refreshRates = {12, 24, 36, 48, 60, 90, 120, 180};

    /**
     * Formats string resource id with params through the application's getString, then passes the
     * text with the tag str to the reflected log method.
     */
    public static void logResource(String str, int id, Object... params) {
        if (!debugEnabled) return;
        try {
            logMethod.invoke(null, str, MyApp.getInstance().getString(id, params));
        } catch (Exception e) {
        }
    }

    public static void logMessage(String str, String msg) {
        if (!debugEnabled) return;
        try {
            logMethod.invoke(null, str, msg);
        } catch (Exception e) {
        }
    }

    /**
     * Mode codes used by the timing tables. The two-argument Resolution constructor and
     * defaultResolutions both read this list. It is a fixed-size Arrays.asList view, so elements
     * can be replaced but not added or removed.
     */
    public static List<Resolution> extraResolutions = Arrays.asList(new Resolution(1024, 768, 107),
            new Resolution(1280, 720, 4),
            new Resolution(1280, 768, 108),
            new Resolution(1280, 800, 109),
            new Resolution(1280, 960, 110),
            new Resolution(1280, 1024, 100),
            new Resolution(1360, 768, 111),
            new Resolution(1366, 768, 112),
            new Resolution(1400, 1050, 116),
            new Resolution(1440, 900, 113),
            new Resolution(1600, 900, 101),
            new Resolution(1600, 1200, 104),
            new Resolution(1680, 1050, 114),
            new Resolution(1920, 1080, 16),
            new Resolution(1920, 1200, 102),
            new Resolution(2048, 1152, 103),
            new Resolution(1536, 1536, 105),
            new Resolution(1920, 2160, 117),
            new Resolution(2560, 960, 106),
            new Resolution(3840, 660, 229));
    /**
     * The same sizes numbered 1 to 19 in order, without 1920x2160. Apart from 4 and 16, these
     * codes have no row in either timing table, so Timing.lookup computes timings for them
     * instead.
     */
    public static List<Resolution> resolutions = Arrays.asList(new Resolution(1024, 768, 1),
            new Resolution(1280, 720, 2),
            new Resolution(1280, 768, 3),
            new Resolution(1280, 800, 4),
            new Resolution(1280, 960, 5),
            new Resolution(1280, 1024, 6),
            new Resolution(1360, 768, 7),
            new Resolution(1366, 768, 8),
            new Resolution(1400, 1050, 9),
            new Resolution(1440, 900, 10),
            new Resolution(1600, 900, 11),
            new Resolution(1600, 1200, 12),
            new Resolution(1680, 1050, 13),
            new Resolution(1920, 1080, 14),
            new Resolution(1920, 1200, 15),
            new Resolution(2048, 1152, 16),
            new Resolution(1536, 1536, 17),
            new Resolution(2560, 960, 18),
            new Resolution(3840, 660, 19));
    /**
     * The first 14 entries of extraResolutions, 1024x768 through 1920x1080, copied into an
     * ArrayList so that this list, unlike its source, can grow and shrink.
     */
    public static List<Resolution> defaultResolutions = new ArrayList<>(extraResolutions.subList(0, 14));

    public static class Resolution implements Cloneable {
        public int width;
        public int height;
        public int modeCode;

        /**
         * Takes the mode code of the first extraResolutions entry with the same size. A size that
         * is not listed keeps modeCode 0, which Timing treats as a custom resolution. For example,
         * 1920x1080 gets 16 and 800x1600 gets 0.
         */
        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
            for (Resolution resolution : extraResolutions) {
                if (resolution.width == width && resolution.height == height) {
                    modeCode = resolution.modeCode;
                    break;
                }
            }
        }

        public Resolution(int width, int height, int modeCode) {
            this.width = width;
            this.height = height;
            this.modeCode = modeCode;
        }

        @Override
        public Resolution clone() {
            Resolution resolution = null;
            try {
                resolution = (Resolution) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return resolution;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Resolution that = (Resolution) o;
            return width == that.width && height == that.height && modeCode == that.modeCode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(width, height, modeCode);
        }

        @Override
        public String toString() {
            // Mode 117 is shown with an @30hz suffix, for example 1920x2160@30hz; every other mode
            // prints only width x height.
            if (modeCode == 117) {
                return width + "x" + height + "@30hz";
            }
            return width + "x" + height;
        }
    }

    public static class Timing extends Resolution {
        public int hFrontPorch, hSyncWidth, hBackPorch;
        public int vFrontPorch, vSyncWidth, vBackPorch;

        public int refreshRate;
        public int pixelClock;

        //非60Hz的时序表
        public static SparseArray<int[]> timingsOther = new SparseArray<>();

        //60Hz的时序表
        public static SparseArray<int[]> timings60 = new SparseArray<>();

        static {
            // Each row is width, horizontal front porch, sync width and back porch, then height,
            // vertical front porch, sync width and back porch, then pixel clock, in the order
            // lookup passes them to the nine-argument constructor. Mode 117 also goes into
            // timingsOther with the same row. Key 0 has a row only in this table, so at 60 Hz a
            // mode code of 0 reads this fixed row instead of being computed.
            timings60.put(107, new int[]{1024, 24, 136, 160, 768, 3, 6, 29, 65000});
            timings60.put(4, new int[]{1280, 64, 128, 192, 720, 5, 5, 14, 74250});
            timings60.put(108, new int[]{1280, 64, 128, 192, 768, 3, 7, 20, 79500});
            timings60.put(109, new int[]{1280, 72, 128, 200, 800, 3, 6, 22, 83500});
            timings60.put(110, new int[]{1280, 96, 112, 312, 960, 3, 3, 34, 108000});
            timings60.put(100, new int[]{1280, 48, 112, 248, 1024, 3, 3, 36, 108000});
            timings60.put(111, new int[]{1360, 64, 112, 256, 768, 3, 6, 18, 85500});
            timings60.put(112, new int[]{1366, 70, 143, 213, 768, 3, 3, 24, 85500});
            timings60.put(116, new int[]{1400, 88, 144, 232, 1050, 3, 4, 32, 121750});
            timings60.put(113, new int[]{1440, 80, 152, 232, 900, 3, 6, 25, 106500});
            timings60.put(101, new int[]{1600, 24, 80, 96, 900, 3, 3, 94, 108000});
            timings60.put(104, new int[]{1600, 64, 46, 270, 1200, 5, 3, 42, 148500});
            timings60.put(114, new int[]{1680, 104, 176, 280, 1050, 3, 6, 30, 146250});
            timings60.put(16, new int[]{1920, 88, 44, 148, 1080, 4, 5, 36, 148500});
            timings60.put(102, new int[]{1920, 48, 32, 80, 1200, 3, 6, 26, 154000});
            timings60.put(103, new int[]{2048, 50, 90, 50, 1152, 5, 5, 15, 158000});
            timings60.put(105, new int[]{1536, 48, 32, 80, 1536, 3, 5, 8, 158000});
            timings60.put(106, new int[]{2560, 50, 32, 50, 960, 3, 3, 12, 158000});
            timings60.put(117, new int[]{1920, 88, 44, 148, 2160, 8, 10, 72, 148500});
            timingsOther.put(117, new int[]{1920, 88, 44, 148, 2160, 8, 10, 72, 148500});
            timings60.put(229, new int[]{3840, 20, 12, 12, 660, 3, 3, 12, 158000});
            timings60.put(0, new int[]{1920, 88, 44, 148, 1080, 4, 5, 36, 148500});
        }

        static {
            // Rows for every refresh rate other than 60, keyed by the same codes as the 60 Hz
            // table. There is no key 0 here, so code 0 at any rate other than 60 falls through to
            // computeTimings.
            timingsOther.put(107, new int[]{1024, 40, 104, 145, 768, 3, 4, 18, 52000});
            timingsOther.put(4, new int[]{1280, 48, 128, 176, 720, 3, 5, 16, 60700});
            timingsOther.put(108, new int[]{1280, 56, 128, 184, 768, 3, 7, 15, 65300});
            timingsOther.put(109, new int[]{1280, 56, 128, 184, 800, 3, 6, 17, 68000});
            timingsOther.put(110, new int[]{1280, 72, 128, 200, 960, 3, 4, 24, 83200});
            timingsOther.put(100, new int[]{1280, 72, 128, 200, 1024, 3, 7, 23, 88700});
            timingsOther.put(111, new int[]{1360, 56, 136, 192, 768, 3, 5, 17, 69100});
            timingsOther.put(112, new int[]{1366, 56, 136, 194, 768, 3, 10, 12, 69400});
            timingsOther.put(116, new int[]{1400, 80, 144, 224, 1050, 3, 4, 26, 100000});
            timingsOther.put(113, new int[]{1440, 72, 144, 216, 900, 3, 6, 20, 86900});
            timingsOther.put(101, new int[]{1600, 80, 160, 240, 900, 3, 5, 21, 96600});
            timingsOther.put(104, new int[]{1600, 96, 168, 264, 1200, 3, 4, 31, 131700});
            timingsOther.put(114, new int[]{1680, 88, 176, 264, 1050, 3, 6, 24, 119500});
            timingsOther.put(16, new int[]{1920, 112, 200, 312, 1080, 3, 5, 26, 141700});
            timingsOther.put(102, new int[]{1920, 120, 200, 320, 1200, 3, 6, 29, 158000});
            timingsOther.put(103, new int[]{2048, 48, 32, 80, 1152, 3, 5, 20, 130200});
            timingsOther.put(105, new int[]{1536, 48, 32, 80, 1536, 3, 10, 24, 133400});
            timingsOther.put(106, new int[]{2560, 48, 32, 80, 960, 3, 10, 10, 133600});
            timingsOther.put(229, new int[]{3840, 48, 32, 80, 660, 3, 10, 6, 135800});
        }

        public Timing(int width, int height, int modeCode) {
            super(width, height, modeCode);
        }

        /**
         * Leaves modeCode and refreshRate at 0; lookup sets both afterwards when it uses a table
         * row.
         */
        public Timing(int width, int hFrontPorch, int hSyncWidth, int hBackPorch,
                      int height, int vFrontPorch, int vSyncWidth, int vBackPorch, int pixelClock) {
            super(width, height, 0);
            this.hFrontPorch = hFrontPorch;
            this.hSyncWidth = hSyncWidth;
            this.hBackPorch = hBackPorch;

            this.vFrontPorch = vFrontPorch;
            this.vSyncWidth = vSyncWidth;
            this.vBackPorch = vBackPorch;

            this.pixelClock = pixelClock;
        }

        public static Timing lookup(int width, int height, int modeCode, int refreshRate) {
            // Any rate other than exactly 60 selects timingsOther, so the row returned does not
            // depend on which non-60 rate was asked for.
            SparseArray<int[]> dataSet = refreshRate == 60 ? timings60 : timingsOther;
            int[] timings = dataSet.get(modeCode);
            Timing timing;
            // With no row for the code, the result uses the given width and height with mode code
            // 0 and computed timings, refreshRate keeps its default of 0, and the given modeCode
            // is not kept. With a row, width and height come from the row, not from the arguments.
            if (timings == null) {
                timing = new Timing(width, height, 0);
                timing.computeTimings();
            } else {
                timing = new Timing(timings[0], timings[1], timings[2], timings[3], timings[4], timings[5], timings[6], timings[7], timings[8]);
                timing.modeCode = modeCode;
                timing.refreshRate = refreshRate;
            }
            return timing;
        }

        @Override
        public Timing clone() {
            // Object.clone keeps the runtime class, so the cast back to Timing holds.
            return (Timing) super.clone();
        }

        /**
         * 自定义分辨率（modeCode为0）时按宽高估算时序参数
         */
        public void computeTimings() {
            // Only mode code 0 is computed; a Timing with any other code is left unchanged. In all
            // three branches the vertical porches sum to 30, which matches each divider being
            // height plus 30.
            if (this.modeCode == 0) {
                boolean isSmall = width == 800 && height == 1600;
                boolean isBig = width == 800 && height == 1920;
                vFrontPorch = 10;
                if (isSmall) {
                    pixelClock = 108000;
                    vSyncWidth = 5;
                    vBackPorch = 15;
                    // Worked example for 800x1600: 1800000 / 1630 = 1104, and subtracting 800
                    // leaves 304. The front porch and sync width get 101 each, and the back porch
                    // gets 304 - 202 = 102.
                    int width1 = (1800000 / (height + 30) - width) / 3;
                    hFrontPorch = hSyncWidth = width1;
                    int width2 = 1800000 / (height + 30) - width;
                    hBackPorch = width2 - width1 * 2;
                } else {
                    int threeTimes;
                    int divider;
                    if (isBig) {
                        pixelClock = 121750;
                        vSyncWidth = 10;
                        vBackPorch = 10;
                        threeTimes = 2029200;
                        divider = height + 30;
                    } else {
                        pixelClock = 148500;
                        vSyncWidth = 6;
                        vBackPorch = 14;
                        threeTimes = 2475000;
                        divider = height + 30;
                    }
                    //剩余的水平消隐平均分配，余数计入后沿
                    int rest = threeTimes / divider - width;
                    // Worked example for the general case at 1920x1080: 2475000 / 1110 = 2229, so
                    // rest is 309 and all three horizontal values are 103. For 800x1920, the big
                    // branch gives 2029200 / 1950 = 1040, so rest is 240 and each value is 80.
                    hFrontPorch = rest / 3;
                    hSyncWidth = hFrontPorch;
                    hBackPorch = rest - hFrontPorch * 2;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // Adds the porch, sync, refresh and clock fields to the base comparison, which already
            // rejects an object of any other class.
            if (this == o) return true;
            if (!(o instanceof Timing)) return false;
            if (!super.equals(o)) return false;
            Timing timing = (Timing) o;
            return hFrontPorch == timing.hFrontPorch &&
                    hSyncWidth == timing.hSyncWidth &&
                    hBackPorch == timing.hBackPorch &&
                    vFrontPorch == timing.vFrontPorch &&
                    vSyncWidth == timing.vSyncWidth &&
                    vBackPorch == timing.vBackPorch &&
                    refreshRate == timing.refreshRate &&
                    pixelClock == timing.pixelClock;
        }

        @Override
        public int hashCode() {
            // Combines the base hash with the extra fields, matching equals so that equal timings
            // hash alike.
            return Objects.hash(super.hashCode(), hFrontPorch, hSyncWidth, hBackPorch,
                    vFrontPorch, vSyncWidth, vBackPorch, refreshRate, pixelClock);
        }

        @Override
        public String toString() {
            // A custom mode prints exactRefreshRate rounded to a whole number after the @; the 117
            // case matches Resolution's suffix.
            if (modeCode == 117) {
                return width + "x" + height + "@30hz";
            }
            if (modeCode == 0) {
                return String.format("%dx%d@%.0f", width, height, exactRefreshRate);
            }
            return width + "x" + height;
        }

        float exactRefreshRate;
    }
}
