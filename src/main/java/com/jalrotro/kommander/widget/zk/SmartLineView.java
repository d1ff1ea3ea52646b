/*
 * Draws a scrollable, zoomable chart of cells. The cells sit either on a uniform column/row grid
 * with numbered header strips and grid lines, or, when they differ in size, at their own
 * x/y/width/height scaled to the current cell size. Each cell is tinted and labelled by the draw
 * mode (voltage, group/card information or temperature), and cells of one group are joined by
 * arrows in list order. Callers set the grid with configure, setCol or setRow and the cells with
 * setBoxList, which picks the layout that onDraw and onMeasure use. Single-finger moves pan
 * through offsetX/offsetY and two-finger pinches change boxSize, with margin and textSize kept at
 * one third and one eighth of it; every drawing step resets the one shared Paint's colour and
 * style first.
 */
package com.jalrotro.kommander.widget.zk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Scroller;

import com.jalrotro.kapollo.R;

import java.util.LinkedList;
import java.util.List;

import logging.Logger;

public class SmartLineView extends View {


    /**
     * Subtracted from the down Y position passed to onSwipeEnd on a tap.
     */
    protected int headerOffset;
    /**
     * boxSize is the side of one grid cell in pixels; margin is the width of the header strips
     * along the top and left, kept at boxSize / 3.
     */
    protected float boxSize, margin;
    protected float density = getResources().getDisplayMetrics().density;

    /**
     * Static, so the zoom bounds are shared by every instance and rewritten from the screen width
     * each time one is constructed.
     */
    private static int minBoxSize;
    private static int maxBoxSize;

    /**
     * Touch-down position, reset again when a drag begins so panning starts without a jump.
     */
    private int downX = 0, downY = 0;
    private int columns = 1; // 列数
    private int rows = 1; // 行数
    /**
     * Below 0 it counts single-finger moves up toward 0; 1 means panning, 2 means a two-finger
     * gesture.
     */
    private int touchState = 0;//滑动状态
    /**
     * 0 while a two-finger gesture is still being classified, 1 for pinch zoom, 2 for a two-finger
     * move, which is then ignored.
     */
    private int gestureMode = 0;//手势模式
    private Scroller scroller;
    private int touchSlop;
    private int screenWidth, unusedState = 0;
    private int screenHeight;

    private int boxCountA = 0, boxCountB = 0;
    private int unusedFirst = 0, unusedSecond = 0;
    /**
     * Boxes drawn in list order; connector arrows follow this order. After setBoxList it is the
     * caller's own list.
     */
    List<Box> boxes = new LinkedList<>();
    List<Box> cachedBoxes = new LinkedList<>();
    /**
     * True when the boxes differ in width or height; cells are then placed by their own x/y scaled
     * by scale instead of by column and row.
     */
    private boolean scaledLayout = false;

    /**
     * Largest x + width and y + height over the current boxes, in unscaled units; onMeasure uses
     * them in the scaled layout.
     */
    private int maxBoxRight;
    private int maxBoxBottom;
    /**
     * Pixels per unit of box coordinates in the scaled layout.
     */
    float scale = 1.0f;

    private int drawMode = 0; //0：电压  1：绑组  2:温度

    /**
     * One cell. column and row are 1-based grid positions; x, y, width and height are the source
     * rectangle used in the scaled layout.
     */
    public static class Box {
        public int column;
        public int row;
        public int rank;
        public int group;
        public int cardId;
        public int width;
        public int height;
        public int x;
        public int y;

        public float voltage;
        public float temperature;

        /**
         * Group numbers of 0 or below count as no group and get the warning tint in group mode.
         */
        public boolean hasGroup() {
            return group > 0;
        }

        /**
         * Values at or below -999 mean no reading; the default 0 counts as a reading.
         */
        public boolean hasTemperature() {
            return temperature > -999;
        }

        /**
         * Anything up to 0.01, including the default 0, counts as no voltage.
         */
        public boolean hasVoltage() {
            return voltage > 0.01f;
        }

        /**
         * rank, voltage and temperature are not set here, so they start at 0 until the caller
         * fills them in.
         */
        public Box(int column, int row, int group, int cardId, int width, int height, int x, int y) {
            this.column = column;
            this.row = row;
            this.group = group;
            this.cardId = cardId;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
        }
    }

    public SmartLineView(Context context, AttributeSet attr) {
        super(context, attr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Screen size in pixels feeds the zoom bounds; if the window manager or display is
        // unavailable the size stays 0 and so do both bounds.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(outMetrics);
                screenWidth = outMetrics.widthPixels;
                screenHeight = outMetrics.heightPixels;
            }
        }
        // For example, a 1080-pixel-wide screen allows cells from 135 to 540 pixels.
        minBoxSize = screenWidth / 8;
        maxBoxSize = screenWidth / 2;

        // Start at 60 dp per cell, so the header strip is 20 dp and the text 7.5 dp.
        boxSize = 60 * getResources().getDisplayMetrics().density;
        margin = boxSize / 3;
        textSize = boxSize / 8;

        // 编辑器模式下预览
        if (isInEditMode()) {
            // Give the layout editor a 10 by 10 grid to preview.
            configure(10, 10, 100, 100, 100, 100);
        }

    }

    private void onSwipeEnd(int x, int y) {
    }

    float offsetX, offsetY;

    float startOffsetX, startOffsetY;
    /**
     * Scales the cell size by how far the two fingers have spread since the gesture was classified
     * as a zoom. lastSpan is the span stored by the last updateGesture call and baseBoxSize is the
     * cell size at touch-down, so the factor is not compounded across move events. For example,
     * base 180, lastSpan 200 and a current span of 300 give 270, which is then clamped to the
     * min/max bounds.
     */
    private void applyZoom(MotionEvent ev) {
        float x0 = ev.getX(0);
        float x1 = ev.getX(1);
        float y0 = ev.getY(0);
        float y1 = ev.getY(1);
        float dx = x0 - x1;
        float dy = y0 - y1;
        float span = (float) Math.sqrt(dx * dx + dy * dy);
        float factor = span / lastSpan;

        boxSize = baseBoxSize * factor;
        if (boxSize < minBoxSize) {
            boxSize = minBoxSize;
        } else if (boxSize > maxBoxSize) {
            boxSize = maxBoxSize;
        }

        // Keep header strip, content extent and text size proportional to the new cell size so
        // dragContent clamps against the zoomed content.
        margin = boxSize / 3;
        contentWidth = columns * boxSize + margin;
        contentHeight = rows * boxSize + margin;

        textSize = boxSize / 8;
        invalidate();
    }

    /**
     * Pans by the finger's total travel since the drag began, added to the offset at touch-down.
     * Offsets are never positive and never let the content's far edge move inside the view;
     * content narrower than the view is pinned at 0. For example, content 1500 wide in a 1000-wide
     * view allows offsetX from -500 to 0.
     */
    private void dragContent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        float moveX = x - downX;
        float moveY = y - downY;
        offsetX = startOffsetX + moveX;
        offsetY = startOffsetY + moveY;
        int w = getWidth();
        int h = getHeight();

        if (offsetX > 0) {
            offsetX = 0;
        }
        if (contentWidth > w) {
            if (offsetX < -(contentWidth - w)) {
                offsetX = -(contentWidth - w);
            }
        } else {
            offsetX = 0;
        }

        if (offsetY > 0) {
            offsetY = 0;
        }
        if (contentHeight > h) {
            if (offsetY < -(contentHeight - h)) {
                offsetY = -(contentHeight - h);
            }
        } else {
            offsetY = 0;
        }

        invalidate();

        Logger.debug("moveX  " + offsetX + "  moveY  " + offsetY);

    }

    /**
     * Fills the corner square, one header cell per column along the top and one per row along the
     * left, all in the header colour, then each box's cell.
     */
    private void drawGrid(Canvas canvas) {
        int i;
        canvas.save();
        paint.setColor(0xFF2C64A8);
        paint.setStyle(Style.FILL);
        RectF r;
        float x, y;
        // corner
        r = new RectF();
        x = 0;
        y = 0;
        r.top = y;
        r.left = x;
        r.bottom = r.right = margin;
        canvas.drawRect(r, paint);
        // columns
        for (i = 1; i < columns + 1; i++) {
            r = new RectF();
            x = margin + boxSize * (i - 1);
            r.top = y;
            r.left = x;
            r.right = x + boxSize;
            r.bottom = y + margin;
            canvas.drawRect(r, paint);
        }
        // rows
        for (i = 1; i < rows + 1; i++) {
            r = new RectF();
            y = margin + boxSize * (i - 1);
            r.top = y;
            r.left = 0;
            r.right = 0 + margin;
            r.bottom = y + boxSize;
            canvas.drawRect(r, paint);
        }
        canvas.restore();

        for (Box box : boxes) {
            drawBox(canvas, box);
        }
    }

    /**
     * Walks boxes in list order and draws an arrow to each box from the one before it. A change of
     * group number starts a new chain, so boxes of one group are joined only where they are
     * adjacent in the list.
     */
    private void drawConnectors(Canvas canvas) {
        // No box is previous yet, so the first box of every chain gets no arrow.
        int previousGroup = -2;
        Box prevBox = null;
        for (Box box : boxes) {
            if (previousGroup != box.group) {
                previousGroup = box.group;
                prevBox = null;
            }
            drawArrow(canvas, prevBox, box);
            prevBox = box;
        }
    }

    /**
     * Draws an arrow between the centres of two grid cells, or hands off to drawScaledArrow in the
     * scaled layout. The shaft is a stroke of textSize / 3 and the head a filled triangle whose
     * wings are arrowLength long at 26 degrees either side of the reversed direction. For example,
     * textSize 22.5 gives a 7.5 stroke, a 37.5 head and a shaft that stops 33.75 before the tip.
     */
    private void drawArrow(Canvas canvas, Box prevBox, Box box) {
        if (prevBox == null) return;

        if (scaledLayout) {
            drawScaledArrow(canvas, prevBox, box);
            return;
        }

        // Cell centre: header margin plus (1-based index - 1) cell sizes plus half a cell.
        float startX = margin + (prevBox.column - 1) * boxSize + boxSize / 2f;
        float startY = margin + (prevBox.row - 1) * boxSize + boxSize / 2f;
        float stopX = margin + (box.column - 1) * boxSize + boxSize / 2f;
        float stopY = margin + (box.row - 1) * boxSize + boxSize / 2f;
        float lineWidth = textSize / 3;
        double angleRad = Math.atan2(stopY - startY, stopX - startX);
        double length = Math.sqrt((stopY - startY) * (stopY - startY) + (stopX - startX) * (stopX - startX));

        double arrowLength = lineWidth * 5;
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Style.STROKE);
        paint.setColor(0xFF2AFAFF);

        Path path = new Path();
        path.moveTo(startX, startY);
        // Ending the shaft inside the head keeps the thick stroke's end from showing past the
        // arrow tip.
        double lineEndX = stopX - (stopX - startX) / length * arrowLength * 0.9f;
        double lineEndY = stopY - (stopY - startY) / length * arrowLength * 0.9f;
        path.lineTo((float) lineEndX, (float) lineEndY);

        canvas.drawPath(path, paint);

        double angleDeg = angleRad * 180 / Math.PI;

        // Adding 180 points the wings back along the shaft from the tip.
        double leftDeg = (angleDeg + 26) + 180;
        double leftRad = leftDeg * Math.PI / 180;
        double rightDeg = (angleDeg - 26) + 180;
        double rightRad = rightDeg * Math.PI / 180;
        float wingX1 = stopX + (float) (arrowLength * Math.cos(leftRad));
        float wingY1 = stopY + (float) (arrowLength * Math.sin(leftRad));
        float wingX2 = stopX + (float) (arrowLength * Math.cos(rightRad));
        float wingY2 = stopY + (float) (arrowLength * Math.sin(rightRad));
        paint.setStrokeWidth(2);
        paint.setStyle(Style.FILL);
        Path arrow = new Path();
        arrow.moveTo(stopX, stopY);
        arrow.lineTo(wingX1, wingY1);
        arrow.lineTo(wingX2, wingY2);
        arrow.close();

        canvas.drawPath(arrow, paint);

        Logger.debug(stopX + "  " + stopY + " --- " + wingX1 + "  " + wingY1 + " --- " + wingX2 + "  " + wingY2 + " --- ");

    }

    /**
     * Same arrow as drawArrow, but between the centres of the boxes' own rectangles multiplied by
     * scale.
     */
    private void drawScaledArrow(Canvas canvas, Box prevBox, Box box) {
        float startX = (prevBox.x + prevBox.width / 2f) * scale;
        float startY = (prevBox.y + prevBox.height / 2f) * scale;
        float stopX = (box.x + box.width / 2f) * scale;
        float stopY = (box.y + box.height / 2f) * scale;
        float lineWidth = textSize / 3;
        double angleRad = Math.atan2(stopY - startY, stopX - startX);
        double length = Math.sqrt((stopY - startY) * (stopY - startY) + (stopX - startX) * (stopX - startX));

        double arrowLength = lineWidth * 5;
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Style.STROKE);
        paint.setColor(0xFF2AFAFF);

        Path path = new Path();
        path.moveTo(startX, startY);
        double lineEndX = stopX - (stopX - startX) / length * arrowLength * 0.9f;
        double lineEndY = stopY - (stopY - startY) / length * arrowLength * 0.9f;
        path.lineTo((float) lineEndX, (float) lineEndY);

        canvas.drawPath(path, paint);

        double angleDeg = angleRad * 180 / Math.PI;

        double leftDeg = (angleDeg + 26) + 180;
        double leftRad = leftDeg * Math.PI / 180;
        double rightDeg = (angleDeg - 26) + 180;
        double rightRad = rightDeg * Math.PI / 180;
        float wingX1 = stopX + (float) (arrowLength * Math.cos(leftRad));
        float wingY1 = stopY + (float) (arrowLength * Math.sin(leftRad));
        float wingX2 = stopX + (float) (arrowLength * Math.cos(rightRad));
        float wingY2 = stopY + (float) (arrowLength * Math.sin(rightRad));
        paint.setStrokeWidth(2);
        paint.setStyle(Style.FILL);
        Path arrow = new Path();
        arrow.moveTo(stopX, stopY);
        arrow.lineTo(wingX1, wingY1);
        arrow.lineTo(wingX2, wingY2);
        arrow.close();

        canvas.drawPath(arrow, paint);
    }

    /**
     * Fills every box first, then outlines every box, so no outline is covered by a neighbour's
     * fill.
     */
    private void drawBoxes(Canvas canvas) {
        paint.setColor(0xFF2C64A8);
        paint.setStyle(Style.FILL);
        for (Box box : boxes) {
            canvas.drawRect(box.x * scale, box.y * scale, (box.x + box.width) * scale, (box.y + box.height) * scale, paint);
        }
        paint.setColor(0x807ABCFF);
        paint.setStyle(Style.STROKE);
        for (Box box : boxes) {
            canvas.drawRect(box.x * scale, box.y * scale, (box.x + box.width) * scale, (box.y + box.height) * scale, paint);
        }

    }

    /**
     * Sets white text at textSize, then writes each box's label for the current mode; any mode
     * other than 0, 1 or 2 writes none.
     */
    private void drawLabels(Canvas canvas) {
        canvas.save();
        paint.setTextSize(textSize);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);

        for (int i = 0; i < boxes.size(); i++) {
            Box box = boxes.get(i);
            switch (drawMode) {
                case 0:
                    drawVoltageText(canvas, box);
                    break;
                case 1:
                    drawCardInfo(canvas, box);
                    break;
                case 2:
                    drawTemperatureText(canvas, box);
                    break;
                default:
                    break;
            }
        }

        canvas.restore();
    }

    @Override
    public void computeScroll() {
        // True while a Scroller animation is running; invalidating asks for the next frame so the
        // scroll keeps advancing.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    protected Paint paint;
    private float textSize;
    /**
     * boxSize at touch-down, the base for pinch-zoom scaling.
     */
    private float baseBoxSize;

    /**
     * Fills the grid cell at (column, row) in the normal colour, or in translucent red when the
     * current mode's reading is missing; unknown modes always use the normal colour. Column 3 with
     * boxSize 180 and margin 60 starts at x = 60 + 2 * 180 = 420.
     */
    void drawBox(Canvas canvas, Box box) {
        int color;
        switch (drawMode) {
            case 0:
                if (box.hasVoltage()) {
                    color = 0xFF375A84;
                } else {
                    color = 0x99FF0000;
                }
                break;
            case 1:
                if (box.hasGroup()) {
                    color = 0xFF375A84;
                } else {
                    color = 0x99FF0000;
                }
                break;
            case 2:
                if (box.hasTemperature()) {
                    color = 0xFF375A84;
                } else {
                    color = 0x99FF0000;
                }
                break;
            default:
                color = 0xFF375A84;
                break;
        }
        paint.setColor(color);
        final float x1 = margin + boxSize * (box.column - 1);
        final float y1 = margin + boxSize * (box.row - 1);
        RectF r = new RectF();
        r.top = y1;
        r.left = x1;
        r.right = r.left + boxSize;
        r.bottom = r.top + boxSize;
        canvas.drawRect(r, paint);
    }

    private float contentWidth, contentHeight;

    /**
     * Draws the top and left edges of the grid, then rows + 1 horizontal and columns + 1 vertical
     * boundary lines, starting at the inner edge of the header strip.
     */
    protected void drawAxes(Canvas canvas) {
        float x, y;
        canvas.save();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xFF7ABCFF);
        // Full grid extent including the header strip, matching contentWidth and contentHeight.
        float gridWidth = boxSize * columns + margin;
        float gridHeight = boxSize * rows + margin;

        Path yAxis = new Path();
        yAxis.moveTo(0, 0);
        yAxis.lineTo(gridWidth, 0);
        canvas.drawPath(yAxis, paint);

        Path xAxis = new Path();
        xAxis.moveTo(0, 0);
        xAxis.lineTo(0, gridHeight);
        canvas.drawPath(xAxis, paint);

        Path y0Line = new Path();
        x = 0;
        y = 0;
        // Same line as the first pass of the loop below.
        y0Line.moveTo(x, y + 0 + margin);
        x = gridWidth;
        y = 0;
        y0Line.lineTo(x, y + 0 + margin);
        canvas.drawPath(y0Line, paint);
        for (int i = 1; i < rows + 2; i++) {
            Path yLine = new Path();
            x = 0;
            y = 0;
            yLine.moveTo(x, y + boxSize * (i - 1) + margin);
            x = gridWidth;
            y = 0;
            yLine.lineTo(x, y + boxSize * (i - 1) + margin);
            canvas.drawPath(yLine, paint);
        }

        Path x0Line = new Path();
        x = 0;
        y = 0;
        x0Line.moveTo(x + 0 + margin, y);
        x = 0;
        y = gridHeight;
        x0Line.lineTo(x + 0 + margin, y);
        canvas.drawPath(x0Line, paint);
        for (int i = 1; i < columns + 2; i++) {
            Path xLine = new Path();
            x = 0;
            y = 0;
            xLine.moveTo(x + boxSize * (i - 1) + margin, y);
            x = 0;
            y = gridHeight;
            xLine.lineTo(x + boxSize * (i - 1) + margin, y);
            canvas.drawPath(xLine, paint);
        }
        canvas.restore();
    }

    /**
     * Returns the live list, so changes made by the caller show on the next redraw.
     */
    public List<Box> getBoxList() {
        return boxes;
    }

    /**
     * Numbers the columns and rows from 1 in the header strips, at twice the label text size.
     */
    void drawAxisLabels(Canvas canvas) {
        canvas.save();
        paint.setTextSize(textSize * 2);
        paint.setColor(0xFFA1E6FF);
        paint.setStyle(Style.FILL);

        for (int i = 1; i <= columns; i++) {
            String str = i + "";
            float x = margin + boxSize * (i - 1) + (boxSize - paint.measureText(str)) / 2;
            // boxSize / 6 is the middle of the header strip because margin is boxSize / 3;
            // subtracting the mean of ascent and descent centres the digits vertically on that
            // point.
            float y = boxSize / 6 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(str, x, y, paint);
        }

        for (int i = 1; i <= rows; i++) {
            String str = i + "";
            float x = (margin - paint.measureText(str)) / 2;
            float y = margin + boxSize * (i - 1) + boxSize / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(str, x, y, paint);
        }
        canvas.restore();
    }

    /**
     * Writes four centred lines for a box: group number plus one, card id, source position and
     * source size. On the grid they start near the cell top and step by about 1.67 * textSize, so
     * the last, at 6.5 * textSize, is about 0.81 of a cell down with textSize at boxSize / 8. In
     * the scaled layout they start from the box's scaled top edge.
     */
    void drawCardInfo(Canvas canvas, Box box) {
        String group = getContext().getString(R.string.wlan_p) + (box.group + 1);
        String ranking = getContext().getString(R.string.card_c) + box.cardId;
        String xy = "X-Y:" + box.x + "." + box.y;
        String wh = "W-H:" + box.width + "." + box.height;
        float x, y, bottom;
        if (scaledLayout) {
            x = box.x + box.width / 2f;
            x *= scale;
            bottom = box.y * scale;
            y = bottom - (paint.ascent() + paint.descent()) / 2;
        } else {
            x = boxSize * (box.column - 1) + margin + boxSize / 2;
            bottom = boxSize * (box.row - 1) + margin - (paint.ascent() + paint.descent()) / 2;
            y = bottom - (paint.ascent() + paint.descent()) / 2;
        }

        canvas.drawText(group, x - paint.measureText(group) / 2, y + textSize * 1.5f, paint);
        canvas.drawText(ranking, x - paint.measureText(ranking) / 2, y + textSize * 3.17f, paint);
        canvas.drawText(xy, x - paint.measureText(xy) / 2, y + textSize * 4.83f, paint);
        canvas.drawText(wh, x - paint.measureText(wh) / 2, y + textSize * 6.5f, paint);
    }

    /**
     * Centres "OV" and the voltage with one decimal in the box; String.format uses the default
     * locale, so the decimal separator follows it.
     */
    void drawVoltageText(Canvas canvas, Box box) {
        String voltage = String.format("OV %.1f", box.voltage);

        float x, y;
        if (scaledLayout) {
            x = (box.x + box.width / 2f) * scale - paint.measureText(voltage) / 2f;
            y = (box.y + box.height / 2f) * scale - (paint.ascent() + paint.descent()) / 2;
        } else {
            x = margin + boxSize * (box.column - 1) + (boxSize - paint.measureText(voltage)) / 2;
            y = margin + boxSize * (box.row - 1) + boxSize / 2 - (paint.ascent() + paint.descent()) / 2;
        }

        canvas.drawText(voltage, x, y, paint);
    }

    /**
     * Same placement as drawVoltageText, showing the temperature with one decimal and a degree
     * sign.
     */
    void drawTemperatureText(Canvas canvas, Box box) {
        String voltage = String.format("%.1f℃", box.temperature);

        float x, y;
        if (scaledLayout) {
            x = (box.x + box.width / 2f) * scale - paint.measureText(voltage) / 2f;
            y = (box.y + box.height / 2f) * scale - (paint.ascent() + paint.descent()) / 2;
        } else {
            x = margin + boxSize * (box.column - 1) + (boxSize - paint.measureText(voltage)) / 2;
            y = margin + boxSize * (box.row - 1) + boxSize / 2 - (paint.ascent() + paint.descent()) / 2;
        }

        canvas.drawText(voltage, x, y, paint);
    }


    /**
     * Shifts everything by the pan offset, then draws in a fixed order so labels and arrows sit on
     * top of the cell fills.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(offsetX, offsetY);

        if (scaledLayout) {
            drawBoxes(canvas);
            drawLabels(canvas);
            drawConnectors(canvas);
        } else {
            drawGrid(canvas);
            drawAxes(canvas);
            drawAxisLabels(canvas);
            drawLabels(canvas);
            // On the grid, arrows show only in group mode; the scaled layout always draws them.
            if (drawMode == 1) {
                drawConnectors(canvas);
            }
        }
    }

    /**
     * Asks for the whole content size, capped at the size offered by the parent whatever the spec
     * mode. For example, 10 columns of 180 plus a 60 margin want 1860 but get 1080 in a 1080-wide
     * slot; the rest is reached by panning.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth, measuredHeight;
        if (scaledLayout) {
            measuredWidth = (int) (maxBoxRight * scale);
            measuredHeight = (int) (maxBoxBottom * scale);
            // Also sets the pan limits, which configure and the zoom otherwise keep for the grid
            // layout.
            contentWidth = measuredWidth;
            contentHeight = measuredHeight;
        } else {
            measuredWidth = Math.round(boxSize * columns + margin);
            measuredHeight = Math.round(boxSize * rows + margin);
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(Math.min(widthSize, measuredWidth), Math.min(heightSize, measuredHeight));
    }

    int moveThreshold = 10;
    long lastTouchTime = 0;
    float lastX = 0, lastY = 0, lastSpan = 0;

    /**
     * Classifies a two-finger gesture by comparing how much the finger span changed since the
     * previous sample with how far the first pointer moved. A move past moveThreshold that is more
     * than 1.5 times the span change marks a two-finger move. Otherwise a span change larger than
     * 0.9 times the move marks a zoom, and anything else leaves the mode undecided. The first call
     * after touch-down only records the baseline, since lastSpan is reset there.
     */
    private void updateGesture(MotionEvent ev) {
        float x0 = ev.getX(0);
        float x1 = ev.getX(1);
        float y0 = ev.getY(0);
        float y1 = ev.getY(1);
        float dx = x0 - x1;
        float dy = y0 - y1;
        float span = (float) Math.sqrt(dx * dx + dy * dy);
        if (lastSpan != 0) {
            float finger = span - lastSpan;
            float moveX = ev.getX() - lastX;
            float moveY = ev.getY() - lastY;
            double move = Math.sqrt(moveX * moveX + moveY * moveY);
            if (move > moveThreshold && (move / 1.5 > Math.abs(finger))) {
                gestureMode = 2;
            } else if (Math.abs(finger) / 0.9 > move) {
                gestureMode = 1;
            }
            Logger.debug("  move " + move + "  finger " + Math.abs(finger) + "  mode  0");
        }
        lastTouchTime = System.currentTimeMillis();
        lastX = ev.getX();
        lastY = ev.getY();
        lastSpan = span;
    }

    /**
     * Consumes every event so the gesture keeps arriving here; the raw action is compared, so only
     * down, move and up are handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug("ACTION_DOWN");
                // This is -8: eight single-finger move events count it up to 0 and the ninth
                // starts a drag, so small jitters after a touch are not treated as a pan.
                touchState = 0xfffffff8;
                gestureMode = 0;

                // Snapshot the zoom and pan state that applyZoom and dragContent measure from.
                baseBoxSize = boxSize;
                startOffsetX = offsetX;
                startOffsetY = offsetY;
                // Makes updateGesture record a fresh baseline span for this gesture.
                lastSpan = 0;

                downX = (int) event.getX();
                downY = (int) event.getY();
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 2) {
                    if (event.getPointerCount() == 2) {
                        if (gestureMode == 1) {
                            applyZoom(event);
                        } else if (gestureMode != 2) {
                            // Sample at most every 50 ms so span and movement differences are
                            // large enough to compare.
                            if (System.currentTimeMillis() - lastTouchTime > 50) {
                                updateGesture(event);
                            }
                        }
                    }
                } else if (touchState == 1) {
                    //滑动
                    dragContent(event);
                } else {
                    // A second finger before the drag starts switches to the two-finger state,
                    // even after some single-finger moves.
                    if (event.getPointerCount() == 2) {
                        touchState = 2;
                        Logger.debug("ACTION_MOVE  double");
                    } else if (event.getPointerCount() == 1) {
                        if (touchState == 0) {
                            touchState = 1;
                            // Rebase the drag at the current point so the moves spent counting up
                            // are not applied.
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                        } else {
                            touchState++;
                        }
                        Logger.debug("ACTION_MOVE  single  " + touchState);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Only a touch that never became a drag or a two-finger gesture is reported, at
                // its down position shifted by headerOffset.
                if (touchState != 2 && touchState != 1) {
                    onSwipeEnd(downX, downY - headerOffset);
                }
                Logger.debug("ACTION_UP  " + touchState + "  " + Math.abs(x - downX) + "  " + Math.abs(y - downY));
                break;
        }
        return true;
    }

    private int sourceWidth;
    private int sourceHeight;
    private int layoutWidth;
    private int layoutHeight;
    private int marginLeft;
    private int marginTop;

    /**
     * Sets the grid size and stores the source dimensions and margins, then recomputes the content
     * extent and asks for a new measure and redraw.
     */
    public void configure(final int columns, final int rows, final int sourceWidth, final int sourceHeight, final int marginLeft, final int marginTop) {
        this.columns = columns;
        this.rows = rows;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.layoutWidth = sourceWidth;
        this.layoutHeight = sourceHeight;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;

        contentHeight = boxSize * rows + margin;
        contentWidth = boxSize * columns + margin;

        invalidate();
        requestLayout();
    }


    /**
     * Empties both box lists; when boxes is the list passed to setBoxList, the caller's list is
     * emptied too.
     */
    public void clearBoxes() {
        cachedBoxes.clear();
        boxes.clear();
        boxCountA = 0;
        boxCountB = 0;
        invalidate();
    }

    /**
     * Keeps the given list and scans it for size spread and extents. If all boxes share one width
     * and one height, the grid layout is used; otherwise the scaled layout is used, with scale
     * mapping the smaller of the largest width and largest height onto boxSize. For example,
     * widths up to 200 and heights up to 150 with boxSize 180 give scale 1.2, so an extent of 800
     * draws at 960. An empty list leaves layout, scale and extents as they were.
     */
    public void setBoxList(List<Box> boxes) {
        this.boxes = boxes;
        if (!boxes.isEmpty()) {
            int minWidth = Integer.MAX_VALUE;
            int maxWidth = 0;
            int minHeight = Integer.MAX_VALUE;
            int maxHeight = 0;
            maxBoxRight = 0;
            maxBoxBottom = 0;
            for (Box box : boxes) {
                minWidth = Math.min(box.width, minWidth);
                maxWidth = Math.max(box.width, maxWidth);
                minHeight = Math.min(box.height, minHeight);
                maxHeight = Math.max(box.height, maxHeight);

                maxBoxRight = Math.max(maxBoxRight, box.x + box.width);
                maxBoxBottom = Math.max(maxBoxBottom, box.y + box.height);
            }
            scaledLayout = minWidth != maxWidth || maxHeight != minHeight;
            if (scaledLayout) {
                float maxSize = maxWidth > maxHeight ? maxHeight : maxWidth;
                scale = boxSize / maxSize;
                requestLayout();
            }
        }
        invalidate();
    }

    /**
     * Changing the column count discards the boxes, since their positions belong to the old grid.
     */
    public void setCol(int cols) {
        columns = cols;
        contentWidth = boxSize * columns + margin;
        clearBoxes();
        invalidate();

    }

    /**
     * 0 voltage, 1 group, 2 temperature; only colours, labels and grid arrows change.
     */
    public void setDrawMode(int mode){
        drawMode = mode;
        invalidate();
    }

    /**
     * Like setCol, for the row count.
     */
    public void setRow(int rows) {
        this.rows = rows;
        contentHeight = boxSize * rows + margin;
        clearBoxes();
        invalidate();
    }
}
