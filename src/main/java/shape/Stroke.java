package shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One finished or growing stroke of the drawing board. It keeps its own copy of the paint it was
 * started with, so later pen changes do not restyle it.
 */
public abstract class Stroke {
    private final Paint paint;

    protected Stroke(Paint paint) {
        this.paint = new Paint(paint);
    }

    public Paint getPaint() {
        return paint;
    }

    public abstract void draw(Canvas canvas);
}
