/*
 * A freehand drawing surface that paints into a screen-sized offscreen bitmap and exports its
 * paths as SVG. Touch events go to a DrawTool that starts, extends and finishes a Stroke, and the
 * finished stroke is drawn into the bitmap. Each change sets a flag that a background thread polls
 * to export PathStore's paths through SvgExporter to the listener. Undo, redo and clear are
 * requested by setting a canvas code and invalidating. onDraw then carries them out against
 * PathHistory and PathStore before copying the bitmap to the screen.
 */
package com.jalrotro.kommander.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.PathHistory;
import app.drawing.PathStore;
import app.drawing.SvgExporter;

import com.jalrotro.kapollo.R;

import java.util.Iterator;
import java.util.List;

import history.HistoryRecord;
import shape.Stroke;
import tool.DrawTool;
import tool.PenColor;
import tool.ToolManager;

public class DrawView extends View {

    private Paint paint;
    /**
     * Offscreen bitmap the size of the display; canvas draws into it and onDraw copies it onto the
     * view.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    private int svgWidth;
    private int svgHeight;

    private int canvasCode = 0;
    /**
     * Stroke between ACTION_DOWN and ACTION_UP, drawn live on top of the bitmap; null when no
     * stroke is in progress.
     */
    private Stroke currentStroke = null;
    private DrawTool tool = ToolManager.getInstance();
    private PenColor penColor = PenColor.RED;

    /**
     * volatile because the export thread reads these while the UI thread writes them. svgChanged
     * starts true so the first non-empty path list gets exported.
     */
    private volatile boolean running = true;
    private volatile boolean svgChanged = true;

    private SvgListener postSvgAction;

    /**
     * Set by the activity and acted on in the next onDraw. 0 means normal drawing; undo and redo
     * return to it once done, and the next touch restores it.
     */
    public static final int CODE_CANVAS_UNDO = 0x1;
    public static final int CODE_CANVAS_REDO = 0x2;
    /**
     * Unlike undo and redo, clear does not reset the code, so every onDraw wipes the bitmap again
     * until the next touch.
     */
    public static final int CODE_CANVAS_CLEAR = 0x3;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplay(context);
    }

    /**
     * The tool may return null, which onTouchEvent treats as a press that starts no stroke.
     */
    private void startStroke(MotionEvent event) {
        currentStroke = tool.begin(event, paint, penColor);
    }

    private void moveStroke(MotionEvent event) {
        tool.extend(event, paint, canvas);
    }

    /**
     * Draws the completed stroke into the bitmap so it stays after currentStroke is cleared.
     */
    private void endStroke(MotionEvent event) {
        tool.finish(event, paint);
        tool.drawStroke(currentStroke, canvas);
        currentStroke = null;
    }

    /**
     * Polls every 35 ms. It exports only when paths exist and something changed, and it clears
     * svgChanged before exporting (only while paths exist), so a change made while the list is
     * empty, or during an export, stays pending.
     */
    class SvgUpdateThread extends Thread {
        @Override
        public void run() {
            while (running) {
                if (PathStore.getInstance().getPaths().size() > 0) {
                    if (svgChanged && postSvgAction != null) {
                        svgChanged = false;
                        postSvgAction.onSvgReady(SvgExporter.getInstance().exportSvg(PathStore.getInstance().getPaths(), svgWidth, svgHeight));
                    }
                }

                try {
                    Thread.sleep(35);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used by redo: each stroke of the record is drawn into the bitmap and appended back to
     * PathStore so it is exported again.
     */
    private void drawStrokes(List<Stroke> strokes) {
        for (int i = 0, n = strokes.size(); i < n; i++) {
            Stroke stroke = strokes.get(i);
            stroke.draw(canvas);
            PathStore.getInstance().getPaths().add(stroke);
        }
    }

    private void createCanvas() {
        // create a Canvas object for drawing into our offscreen Bitmap
        canvas = new Canvas(bitmap);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.paint_size_big));
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The context must be an Activity, or the cast throws. The bitmap covers the whole display
     * rather than the view, so later size changes of the view never reallocate it. The export
     * thread starts here and runs until the view is detached.
     */
    private void initDisplay(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        initPaint();
        createCanvas();

        new SvgUpdateThread().start();
    }

    private void replayStrokes(HistoryRecord record) {
        if (record != null) {
            List<Stroke> strokes = record.getStrokes();
            drawStrokes(strokes);
        }
    }

    /**
     * Removes only the first path equal to the record's first stroke, so the record must hold at
     * least one stroke. It then repaints the remaining paths onto the bitmap, which undo has just
     * cleared.
     */
    private void removeStroke(HistoryRecord record) {
        if (record != null) {
            for (Iterator<Stroke> strokes = PathStore.getInstance().getPaths().iterator(); strokes.hasNext(); ) {
                Stroke s = strokes.next();
                if (s.equals(record.getStrokes().get(0))) {
                    strokes.remove();
                    break;
                }
            }
            redrawAll();
        }
    }

    public int getSvgHeight() {
        return svgHeight;
    }

    public int getSvgWidth() {
        return svgWidth;
    }

    /**
     * Sets both the live paint and penColor; penColor is handed to the tool when the next stroke
     * starts.
     */
    public void setPenColor(PenColor color) {
        paint.setColor(getContext().getResources().getColor(color.getColorResId()));
        penColor = color;
    }

    public void setPenWidth(float paintSize) {
        paint.setStrokeWidth(paintSize);
    }

    /**
     * Draws over the current bitmap without clearing it; callers clear first when they need a
     * fresh image.
     */
    public void redrawAll() {
        for (int i = 0, n = PathStore.getInstance().getPaths().size(); i < n; i++) {
            PathStore.getInstance().getPaths().get(i).draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The export loop sees this after its current sleep of at most 35 ms and then ends.
        super.onDetachedFromWindow();
        running = false;
    }

    /**
     * Pending actions run before the bitmap is copied, so their result appears in the same frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        switch (canvasCode) {
            case 0:
                break;
            case CODE_CANVAS_UNDO:
                undo();
                svgChanged = true;
                canvasCode = 0;
                break;
            case CODE_CANVAS_REDO:
                redo();
                svgChanged = true;
                canvasCode = 0;
                break;
            case CODE_CANVAS_CLEAR:
                clearCanvas();
                break;
            default:
                Log.e("DrawView", "onDraw" + Integer.toString(canvasCode));
                break;
        }
        // draw the result of what is drawn on the Canvas onto the screen.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // in normal mode the stroke in progress is drawn on top of the bitmap
        if (canvasCode == 0) {
            tool.drawStroke(currentStroke, canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch cancels a pending code, which is what stops a clear from repeating.
        canvasCode = 0;
        // Pay attention to what kind of touch event just occurred
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Starting a stroke / gesture
            case MotionEvent.ACTION_DOWN:
                startStroke(event);
                // No stroke from the tool: the bitmap is rebuilt from PathStore and the event goes
                // to View's default handling, so svgChanged is not set and the view is not
                // invalidated.
                if (currentStroke == null) {
                    clearCanvas();
                    redrawAll();
                    return super.onTouchEvent(event);
                }
                svgChanged = true;
                break;
            // Continuing a stroke / gesture
            case MotionEvent.ACTION_MOVE:
                moveStroke(event);
                svgChanged = true;
                break;
            case MotionEvent.ACTION_UP:
                endStroke(event);
                svgChanged = true;
                break;
        }
        // redraw
        invalidate();
        // return true since it was a touch event this view listens for
        // even if it doesn't use it.
        return true;
    }

    /**
     * Replays the strokes of the record that PathHistory returns; a null record means there is
     * nothing to redo.
     */
    public void redo() {
        replayStrokes(PathHistory.getInstance().redo());
    }

    /**
     * In CLEAR mode, drawPaint makes every pixel transparent; the mode is removed afterwards so
     * later strokes paint normally.
     */
    public void clearCanvas() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(null);
    }

    public void setCanvasCode(int canvasCode) {
        this.canvasCode = canvasCode;
    }

    /**
     * Swaps the DrawTool that handles later touch events.
     */
    public void setCurrentState(DrawTool tool) {
        this.tool = tool;
    }

    public void setPostSvgAction(SvgListener action) {
        this.postSvgAction = action;
    }

    public void setSvgHeight(int svgHeight) {
        this.svgHeight = svgHeight;
    }

    public void setSvgWidth(int svgWidth) {
        this.svgWidth = svgWidth;
    }

    /**
     * Clears the bitmap first because removeStroke repaints every remaining path onto it.
     */
    public void undo() {
        clearCanvas();
        removeStroke(PathHistory.getInstance().undo());
    }

    /**
     * Called on the export thread, not the UI thread.
     */
    interface SvgListener {
        void onSvgReady(String svg);
    }

}
