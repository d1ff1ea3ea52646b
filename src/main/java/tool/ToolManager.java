package tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Collections;

import app.drawing.PathHistory;
import app.drawing.PathStore;
import history.HistoryRecord;
import shape.PointStroke;
import shape.Stroke;

/**
 * The drawing board's tool: a pen that follows the finger. A finished stroke goes into PathStore
 * and, as one record, onto PathHistory's undo list (a new stroke empties the redo list).
 */
public class ToolManager implements DrawTool {
    private static ToolManager instance;
    private PointStroke current;

    private ToolManager() {
    }

    public static ToolManager getInstance() {
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    /**
     * Drops a stroke still in progress.
     */
    public void reset() {
        current = null;
    }

    @Override
    public Stroke begin(MotionEvent event, Paint paint, PenColor color) {
        current = new PointStroke(paint, color);
        current.addPoint(event.getX(), event.getY());
        return current;
    }

    @Override
    public void extend(MotionEvent event, Paint paint, Canvas canvas) {
        if (current == null) return;
        for (int i = 0; i < event.getHistorySize(); i++) {
            current.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        current.addPoint(event.getX(), event.getY());
    }

    @Override
    public void finish(MotionEvent event, Paint paint) {
        if (current == null) return;
        current.addPoint(event.getX(), event.getY());
        PathStore.getInstance().getPaths().add(current);
        PathHistory.getInstance().getUndoStack().add(new HistoryRecord(Collections.<Stroke>singletonList(current)));
        PathHistory.getInstance().getRedoStack().clear();
        current = null;
    }

    @Override
    public void drawStroke(Stroke stroke, Canvas canvas) {
        if (stroke != null) {
            stroke.draw(canvas);
        }
    }
}
