package tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import shape.Stroke;

/**
 * A drawing tool fed with DrawView's touch events: begin on down, extend on move, finish on up.
 * finish stores the stroke in PathStore and records it in PathHistory.
 */
public interface DrawTool {

    /**
     * Starts a stroke with the current paint and pen colour; null means the tool draws nothing.
     */
    Stroke begin(MotionEvent event, Paint paint, PenColor color);

    void extend(MotionEvent event, Paint paint, Canvas canvas);

    void finish(MotionEvent event, Paint paint);

    /**
     * Draws the stroke onto the canvas; a null stroke draws nothing.
     */
    void drawStroke(Stroke stroke, Canvas canvas);
}
