package shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import tool.PenColor;

/**
 * A pen stroke through the touched points. getPoints gives them as "x,y|x,y|..." for the SVG
 * export, getBrush the pen colour it was drawn with.
 */
public class PointStroke extends Stroke {
    private final Path path = new Path();
    private final StringBuilder points = new StringBuilder();
    private final PenColor brush;

    public PointStroke(Paint paint, PenColor brush) {
        super(paint);
        this.brush = brush;
    }

    public void addPoint(float x, float y) {
        if (points.length() == 0) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
            points.append('|');
        }
        points.append(Math.round(x)).append(',').append(Math.round(y));
    }

    public String getPoints() {
        return points.toString();
    }

    public PenColor getBrush() {
        return brush;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, getPaint());
    }
}
