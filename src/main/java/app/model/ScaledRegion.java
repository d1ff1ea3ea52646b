/*
 * A named rectangular area inside a source, given in source pixels and converted once to fractions
 * of the source size.
 */
package app.model;

import android.graphics.RectF;

public class ScaledRegion {
    public int index;
    public String label;
    public int originX;
    public int originY;
    RectF cachedRect;
    public int spanX;
    public int spanY;

    /**
     * The result is cached on the first call, so later calls return it unchanged even for a
     * different cellConfig; originX 0 and spanX 960 on width 1920 give 0 to 0.5.
     */
    public RectF toScaledRect(CellConfig cellConfig) {
        RectF rectF = this.cachedRect;
        if (rectF != null) {
            return rectF;
        }
        RectF scaledRect = new RectF();
        this.cachedRect = scaledRect;
        int x = this.originX;
        scaledRect.left = ((float) x) / ((float) cellConfig.width);
        scaledRect.right = ((float) (x + this.spanX)) / ((float) cellConfig.width);
        int y = this.originY;
        scaledRect.top = ((float) y) / ((float) cellConfig.height);
        scaledRect.bottom = ((float) (y + this.spanY)) / ((float) cellConfig.height);
        return scaledRect;
    }
}
