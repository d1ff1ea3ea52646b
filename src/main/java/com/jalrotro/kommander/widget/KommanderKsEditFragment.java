/*
 * Interactive grid editor that draws a TileGrid's cells at a zoom scale and hosts one child view
 * per Layer, so the user can select, move, resize, create, duplicate and retarget layers by touch
 * and by drag-and-drop. Touches are converted to content coordinates and sorted into a touchMode
 * on ACTION_DOWN. While the finger moves, the selected layer's bounds change live and snap to cell
 * and layer edges. On ACTION_UP the change is committed through updateLayerRect, which either asks
 * the BoundChangedListener or validates against the DeviceRule picked by setDeviceType. Scale,
 * scroll offset and snap results are shared between layout, drawing and touch handling.
 */
package com.jalrotro.kommander.widget;

import app.helper.DensityUtil;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import surface.TexturePlayer;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.cmd.sv16.Cmd7;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import util.ErrorLogger;

import app.command.TcpClient;

import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.TileGrid;

import io.reactivex.Observable;

import logging.Logger;

import rule.DeviceRule;
import rule.DeviceRuleUtil;
import rule.LinkedDeviceRule;
import rule.ModelDeviceRule;
import rule.NamedDeviceRule;
import rule.ProductDeviceRule;
import rule.ServerDeviceRule;
import rule.SimpleDeviceRule;
import rule.SlotDeviceRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KommanderKsEditFragment extends ViewGroup implements View.OnDragListener {

    /**
     * Pixel distances; wherever they are compared with content coordinates, they are first divided
     * by scale.
     */
    private static final int SNAP_THRESHOLD = DensityUtil.dp2px(6);
    private static final int HANDLE_SIZE = DensityUtil.dp2px(24);
    private static final int MIN_SIZE = DensityUtil.dp2px(48);

    /**
     * Sorted candidate snap positions in content units, used as keys; the Rect values are always
     * stored as null. Both arrays are rebuilt by updateSnapPoints on each ACTION_DOWN that hits a
     * layer.
     */
    private SparseArray<Rect> columnEdges = new SparseArray<>();
    private SparseArray<Rect> rowEdges = new SparseArray<>();

    /**
     * Result of one snap lookup: the possibly adjusted coordinate, whether it landed on a
     * candidate edge, and the candidate's Rect.
     */
    private static class SnapResult {
        int snapValue;
        boolean snapped;
        Rect snapRect;

        SnapResult(int value) {
            snapValue = value;
        }

        boolean isSnapped() {
            return snapped;
        }

        void reset() {
            snapRect = null;
            snapped = false;
        }
    }

    /**
     * Hold the most recent column and row snap results. snapToColumn and snapToRow replace them,
     * and dispatchDraw draws a guide line for each one that is snapped until reset() runs on
     * ACTION_UP.
     */
    private SnapResult snapX = new SnapResult(0);
    private SnapResult snapY = new SnapResult(0);
    /**
     * Size of the current screen's grid in content units; content coordinates are multiplied by
     * scale to get view pixels.
     */
    private int screenWidth;
    private int screenHeight;
    private float scale;
    private float minScale;
    private float maxScale;
    Paint gridPaint;
    private int deviceType = 0;
    private List<TileGrid> screens;
    private TileGrid currentScreen;
    /**
     * Index into screens of the grid on show, or -1 before any screen has been set.
     */
    private int currentScreenIndex = -1;
    Paint borderPaint;
    Paint guidePaint;
    View selectedView;
    /**
     * Touch-down point. It is in raw view pixels in move mode and in content units otherwise,
     * matching how onTouchEvent converts x and y.
     */
    float downX, downY;
    Paint dragPaint;
    private boolean moveMode = false;
    private boolean layerInfoVisible = true;
    /**
     * Holds one of the HANDLE_* constants; it decides how ACTION_MOVE and ACTION_UP treat the
     * gesture.
     */
    int touchMode = -1;
    private TexturePlayer surfaceHelper;
    /**
     * Event time of the last ACTION_DOWN; the 300 ms tap window is measured from it.
     */
    private long lastTouchTime;
    private LayerCreatedListener layerCreatedListener;
    /**
     * Rubber-band rectangle in content units, drawn while touchMode is HANDLE_CONTENT. On release
     * it becomes the bounds of a new layer.
     */
    private RectF selectionRect = new RectF();
    int backgroundColor = 0;
    int lineColor = 0;
    int textColor;
    /**
     * Counts ACTION_DOWNs that arrive within 300 ms of each other; a value above 1 on a quick
     * release means a double tap.
     */
    private int tapCount = 0;
    private float pinchStartDistance;
    private float pinchStartScale;
    /**
     * Extra visual factor applied to child views only during a pinch. It equals scale /
     * pinchStartScale, because the children stay laid out at the scale the pinch started with
     * until relayout runs.
     */
    private float contentScale = 1.0f;
    private int startScrollX;
    private int startScrollY;
    private float pinchCenterX;
    private float pinchCenterY;

    public KommanderKsEditFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Reads the theme_type attribute. A value of 0 selects the first palette and sets an
        // opaque view background; any other value uses a transparent grid fill and leaves the view
        // background alone.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.theme_type});
        int themeType = a.getInteger(0, 0);
        a.recycle();
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.CYAN);
        borderPaint.setStyle(Paint.Style.STROKE);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.YELLOW);
        dragPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dragPaint.setColor(Color.YELLOW);
        dragPaint.setStyle(Paint.Style.STROKE);
        // Routes through the overridden setOnDragListener, which installs this view as its own
        // drag handler.
        setOnDragListener(this);
        setKeepScreenOn(true);

        if (themeType == 0) {
            backgroundColor = 0xFF2F3341;
            lineColor = 0xFFBDC4DC;
            textColor = 0xFFBDC4DC;
            setBackgroundColor(0xFF0E111C);
        } else {
            lineColor = 0xFF77BAFF;
            textColor = 0xFFA1E6FF;
            backgroundColor = 0x00000000;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so the whole screen is rebuilt whenever the size
        // changes.
        layoutScreen();
    }

    /**
     * Rebuilds the children and the zoom range for currentScreen. It does nothing until there is a
     * screen and the view has a nonzero size, so it runs again from both setCurrentScreen and
     * onSizeChanged.
     */
    private void layoutScreen() {
        if (currentScreen == null) return;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) return;
        removeAllViews();
        screenWidth = currentScreen.getTotalWidth();
        screenHeight = currentScreen.getTotalHeight();
        // The smaller of the average column width and the average row height; cell numbers are
        // drawn at 20% of it.
        int unitSize = Math.min(screenWidth / currentScreen.columnWidths.length, screenHeight / currentScreen.rowHeights.length);
        gridPaint.setTextSize(unitSize * 0.2f);
        int minRequired = (int) (0.9f * viewWidth);
        int maxRequired = (int) (0.9f * viewHeight);
        // Picks the largest scale at which the grid fits inside 90% of the view in both
        // directions. Example: a view of 1000x800 gives 900 and 720; for a 1920x1080 grid,
        // 900*1080=972000 is not greater than 720*1920=1382400, so baseScale is 900/1920 =
        // 0.46875.
        float baseScale = minRequired * screenHeight > maxRequired * screenWidth ?
                (float) maxRequired / screenHeight : (float) minRequired / screenWidth;
        float rowScale = (float) maxRequired / screenHeight;
        // Maximum zoom is the fit scale multiplied by the row count or the column count, whichever
        // is larger, so the user can zoom until roughly one cell fills the view. Minimum zoom is
        // half the fit scale.
        maxScale = Math.max(rowScale * currentScreen.rowHeights.length,
                (float) minRequired / screenWidth * currentScreen.columnWidths.length);
        minScale = 0.5f * baseScale;
        // Scale must be set before the scroll offset is computed, because both the centering math
        // and the overridden scrollTo read it.
        setScale(baseScale);
        for (Layer data : currentScreen.layers) {
            addLayerView(data);
        }
        invalidate();
        // A negative scroll shifts the grid right and down, centering it. Example: view width 1000
        // and scaled grid width 900 give scrollX = -50.
        int scrollX = -(int) (getWidth() - screenWidth * scale) / 2;
        int scrollY = -(int) (getHeight() - screenHeight * scale) / 2;
        scrollTo(scrollX, scrollY);
        setScale(scale);

    }

    /**
     * Clears the selection first, so the listener hears about the deselection, and then shows the
     * first screen.
     */
    public void setScreens(List<TileGrid> screens) {
        this.screens = screens;
        setSelectedView(null);
        setCurrentScreen(0);
    }

    /**
     * Does nothing when the view is already selected. Otherwise it notifies the listener with the
     * view's Layer tag, or with null, and triggers a redraw for the selection border.
     */
    private void setSelectedView(View view) {
        if (selectedView == view) {
            return;
        }
        selectedView = view;
        if (boundChangedListener != null) {
            boundChangedListener.onSelectionChanged(view == null ? null : (Layer) view.getTag());
        }
        invalidate();
    }

    /**
     * Creates the child for a layer. The view keeps the Layer as its tag, which every hit test,
     * layout and lookup in this class reads back.
     */
    private void addLayerView(Layer data) {
        int index = -1;
        // The screen index is passed to the child only when there are at least two screens;
        // otherwise it gets -1.
        if (screens != null && screens.size() >= 2) index = currentScreenIndex;
        WindowInfoView view = new WindowInfoView(getContext(), deviceType, index);
        view.setTag(data);
        KommanderKsEditFragment.LayerLayoutParams params = new KommanderKsEditFragment.LayerLayoutParams(data.position);
        if (surfaceHelper != null) {
            surfaceHelper.attachView(view.textureView, data);
        }
        view.setShowInfo(layerInfoVisible);
        // The child is highlighted only when a player is attached and its state is opened or
        // willOpen.
        view.setHighlight(surfaceHelper != null && (surfaceHelper.getState() == TexturePlayer.State.opened
                || surfaceHelper.getState() == TexturePlayer.State.willOpen));
        addView(view, params);
    }

    /**
     * Places each visible child from its Layer's position multiplied by scale; the
     * LayerLayoutParams values are not read here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) continue;
            Layer data = (Layer) view.getTag();
            layoutChild(view, data.position);
        }
    }

    /**
     * Converts content bounds to pixels by multiplying each edge by scale and truncating. Example:
     * posX 100, width 200 at scale 0.5 gives left 50 and right 150.
     */
    public void layoutChild(View view, Bounds bounds) {
        int left = (int) (bounds.posX * scale);
        int top = (int) (bounds.posY * scale);
        int right = (int) ((bounds.posX + bounds.width) * scale);
        int bottom = (int) ((bounds.posY + bounds.height) * scale);
        view.layout(left, top, right, bottom);
    }

    public void setChildrenMoveable(boolean moveable) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            WindowInfoView view = (WindowInfoView) getChildAt(i);
            view.setHighlight(moveable);
        }
    }

    /**
     * Calls onLayout directly, so the children are repositioned at the current scale at once
     * without waiting for a layout pass.
     */
    @SuppressLint("WrongCall")
    public void relayout() {
        onLayout(true, 0, 0, 0, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no current screen nothing is drawn, not even the children.
        if (currentScreen == null) return;
        canvas.save();
        // The grid is drawn in content units; the canvas scale turns them into pixels.
        canvas.scale(scale, scale);
        gridPaint.setColor(backgroundColor);
        canvas.drawRect(0, 0, screenWidth, screenHeight, gridPaint);
        gridPaint.setColor(lineColor);
        // Draws the top and left border lines. The loops below draw the right or bottom edge of
        // each column and row, cumulatively.
        canvas.drawLine(0, 0, screenWidth, 0, gridPaint);
        canvas.drawLine(0, 0, 0, screenHeight, gridPaint);
        int x = 0;
        int[] columnWidths = currentScreen.columnWidths;
        int[] rowHeights = currentScreen.rowHeights;
        for (int columnWidth : columnWidths) {
            x += columnWidth;
            canvas.drawLine(x, 0, x, screenHeight, gridPaint);
        }
        int y = 0;
        for (int rowHeight : rowHeights) {
            y += rowHeight;
            canvas.drawLine(0, y, screenWidth, y, gridPaint);
        }
        // 画格子序号
        gridPaint.setColor(textColor);
        // Cells are numbered row by row from 1. A cell with zero width or height is not labelled,
        // but it still uses up a number.
        int hf = 0, index = 1;
        for (int rowHeight : rowHeights) {
            int wf = 0;
            hf += rowHeight;
            for (int columnWidth : columnWidths) {
                wf += columnWidth;
                if (rowHeight != 0 && columnWidth != 0) {
                    canvas.drawText(String.valueOf(index), wf - (columnWidth / 2), hf - (rowHeight / 2), gridPaint);
                }
                index++;
            }
        }
        canvas.restore();
        canvas.save();
        // Children were laid out at the scale the pinch started with, so contentScale stretches
        // them visually to match the current zoom until relayout runs.
        canvas.scale(contentScale, contentScale);
        super.dispatchDraw(canvas);
        canvas.restore();
        // Not wrapped in save/restore, because nothing is drawn after the overlays. Selection
        // border, handles, snap guides, rubber band and drop target are all drawn in content
        // units.
        canvas.scale(scale, scale);
        if (selectedView != null) {
            Layer data = (Layer) selectedView.getTag();
            Bounds b = data.position;
            canvas.drawRect(b.toRect(), borderPaint);
            // In move mode only the selection border is drawn; there are no resize handles.
            if (!moveMode) {
                float left = b.posX;
                float top = b.posY;
                float right = b.posX + b.width;
                float bottom = b.posY + b.height;
                float centerX = b.posX + b.width / 2f;
                float centerY = b.posY + b.height / 2f;
                float[][] handles = {
                        {left, centerY},    // 左中
                        {left, top},         // 左上
                        {centerX, top},      // 上中
                        {right, top},        // 右上
                        {right, centerY},    // 右中
                        {right, bottom},     // 右下
                        {centerX, bottom},    // 下中
                        {left, bottom}        // 左下
                };
                for (float[] handle : handles) {
                    drawHandle(handle[0], handle[1], canvas);
                }
            }
        }
        if (snapY.snapped) {
            canvas.drawLine(0, snapY.snapValue, screenWidth, snapY.snapValue, guidePaint);
        }
        if (snapX.snapped) {
            canvas.drawLine(snapX.snapValue, 0, snapX.snapValue, screenHeight, guidePaint);
        }
        if (touchMode == HANDLE_CONTENT){
            // The rubber band is drawn only after it exceeds MIN_SIZE pixels in both directions,
            // the same limit ACTION_UP uses before creating a layer.
            if (Math.abs(selectionRect.width() * scale) > MIN_SIZE &&
                    Math.abs(selectionRect.height() * scale) > MIN_SIZE) {
                canvas.drawRect(selectionRect, borderPaint);
            }
        }
        if (dragTarget != null) {
            canvas.drawRect(dragTarget.position.toRect(), dragPaint);
        }
    }

    /**
     * Dividing the intrinsic size by scale cancels the canvas scale, so the handle icon stays the
     * same pixel size at every zoom level.
     */
    private void drawHandle(float x, float y, Canvas canvas) {
        Drawable d = getResources().getDrawable(R.drawable.home_icon_sucaiselect);
        float w = d.getIntrinsicWidth() / scale;
        float h = d.getIntrinsicHeight() / scale;
        float dw = w / 2;
        float dh = h / 2;
        d.setBounds((int) (x - dw), (int) (y - dh), (int) (x + dw), (int) (y + dh));
        d.draw(canvas);
    }

    /**
     * Returns the index of the nearest of the eight handles when it lies within HANDLE_SIZE
     * pixels, converted to content units. The array order matches HANDLE_LEFT (0) through
     * HANDLE_LEFT_BOTTOM (7). Otherwise it returns HANDLE_BODY for a point strictly inside, or
     * HANDLE_NONE. Handles therefore win over the body and also reach slightly outside the
     * rectangle.
     */
    private int hitTestHandle(float x, float y, Bounds b) {
        float left = b.posX;
        float top = b.posY;
        float right = b.posX + b.width;
        float bottom = b.posY + b.height;
        float centerX = b.posX + b.width / 2f;
        float centerY = b.posY + b.height / 2f;
        float halfHandle = HANDLE_SIZE / scale;
        float[][] handles = {
                {left, centerY},    // 左中
                {left, top},         // 左上
                {centerX, top},      // 上中
                {right, top},        // 右上
                {right, centerY},    // 右中
                {right, bottom},     // 右下
                {centerX, bottom},    // 下中
                {left, bottom}        // 左下
        };
        float minDistance = Float.MAX_VALUE;
        int resultIndex = -1;
        for (int i = 0; i < handles.length; i++) {
            float[] handle = handles[i];
            float distance = distanceSquared(x, y, handle[0], handle[1]);
            if (distance < minDistance) {
                minDistance = distance;
                resultIndex = i;
            }
        }
        if (minDistance < halfHandle * halfHandle) {
            return resultIndex;
        }
        if (x > left && x < right && y > top && y < bottom) {
            return HANDLE_BODY;
        }
        return HANDLE_NONE;
    }

    /**
     * Squared distance, compared against a squared radius so no square root is needed.
     */
    private float distanceSquared(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x, y;
        // Panning works on raw screen pixels because it changes the scroll offset itself. Every
        // other mode works in content coordinates, which undo both the scroll and the zoom.
        if (moveMode) {
            x = ev.getX();
            y = ev.getY();
        } else {
            x = (ev.getX() + getScrollX()) / scale;
            y = (ev.getY() + getScrollY()) / scale;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Consecutive downs within 300 ms count as a multi-tap; any longer gap starts the
                // count again at 1.
                if (ev.getEventTime() - lastTouchTime < 300) {
                    tapCount++;
                } else {
                    tapCount = 1;
                }
                lastTouchTime = ev.getEventTime();
                downX = x;
                downY = y;
                // Remembered so that pan and pinch can compute absolute scroll positions from
                // where the gesture began.
                startScrollX = getScrollX();
                startScrollY = getScrollY();
                touchMode = HANDLE_NONE;
                if (moveMode) {
                    touchMode = HANDLE_MOVE_CONTENT;
                    break;
                }
                // The selected layer is tested first, so its handles, which can stick out of the
                // rectangle, take priority over the layers underneath.
                if (selectedView != null) {
                    Layer data = (Layer) selectedView.getTag();
                    touchMode = hitTestHandle(x, y, data.position);
                }
                if (touchMode == HANDLE_NONE) {
                    int count = getChildCount();
                    // Searches from the last child, which is drawn on top, down to the first. The
                    // first layer whose handle or body is hit becomes selected, so grabbing a
                    // corner of an unselected layer starts resizing it right away.
                    for (int i = count - 1; i >= 0; i--) {
                        View view = getChildAt(i);
                        Layer data = (Layer) view.getTag();
                        touchMode = hitTestHandle(x, y, data.position);
                        if (touchMode != HANDLE_NONE) {
                            setSelectedView(view);
                            break;
                        }
                    }
                }
                if (touchMode == HANDLE_NONE) {
                    // Pushes the tap count far below zero. A double tap that starts on empty space
                    // can then never reach tapCount > 1 and duplicate a layer.
                    tapCount = -100;
                    setSelectedView(null);
                    // A touch outside the grid only clears the selection; a touch inside starts a
                    // rubber-band rectangle for a new layer.
                    if (x < 0 || y < 0 || x > screenWidth || y > screenHeight) {

                    } else {
                        touchMode = HANDLE_CONTENT;
                        selectionRect.set(x, y, x, y);
                    }
                    break;
                }
                Layer data = (Layer) selectedView.getTag();
                // A copy of the bounds at touch-down. All resize and move math is relative to it,
                // while the live layer.position is changed in place.
                dragStartRect = new Bounds(data.position);
                updateSnapPoints();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == HANDLE_CONTENT_ZOOM) {
                    // Pinch zoom: the scale follows the ratio of the current finger distance to
                    // the starting distance and is clamped by setScale. Distances of 10 px or less
                    // are ignored so the ratio never collapses toward zero.
                    float distance = pointerDistance(ev);
                    if (distance > 10) {
                        float scaleFactor = distance / pinchStartDistance;
                        setScale(pinchStartScale * scaleFactor);
                        contentScale = scale / pinchStartScale;
                        float centerX = (ev.getX(0) + ev.getX(1)) / 2f;
                        float centerY = (ev.getY(0) + ev.getY(1)) / 2f;
                        // Scrolls so the content point that was under the original pinch center
                        // stays under the current center. Example: start scroll 0, center 500,
                        // contentScale 2 and a center that has not moved give 0 - 500*(1-2) - 500
                        // + 500 = 500. Canvas point 500 is now drawn at 1000, which is view x 500.
                        // scrollTo may clamp the result.
                        int newX = (int) (startScrollX - (pinchCenterX + startScrollX) * (1 - contentScale) - centerX + pinchCenterX);
                        int newY = (int) (startScrollY - (pinchCenterY + startScrollY) * (1 - contentScale) - centerY + pinchCenterY);
                        scrollTo(newX, newY);
                    }
                    break;
                }
                float dx = x - downX;
                float dy = y - downY;
                if (touchMode == HANDLE_MOVE_CONTENT) {
                    // Subtracting the finger delta makes the content follow the finger.
                    int newX = startScrollX - (int) dx;
                    int newY = startScrollY - (int) dy;
                    scrollTo(newX, newY);
                    break;
                }
                // Moves within 300 ms of touch-down are ignored, so taps and double taps never
                // move or resize a layer.
                if (ev.getEventTime() - lastTouchTime < 300) {
                    break;
                }
                if (touchMode == HANDLE_NONE) {
                    break;
                }
                if (touchMode == HANDLE_CONTENT) {
                    // The rubber band's moving corner is clamped to the grid, while its anchor
                    // corner stays at the touch-down point.
                    if (x < 0) x = 0;
                    if (x > screenWidth) x = screenWidth;
                    if (y < 0) y = 0;
                    if (y > screenHeight) y = screenHeight;
                    selectionRect.right = x;
                    selectionRect.bottom = y;
                    break;
                }
                if (selectedView == null) break;
                Layer layer = (Layer) selectedView.getTag();
                // MIN_SIZE pixels expressed in content units, so the smallest size on screen is
                // the same at any zoom level.
                int minSize = (int) (MIN_SIZE / scale);
                Bounds nb = layer.position;
                int newX;
                int newY;
                switch (touchMode) {
                    case HANDLE_LEFT: // 左中 - 调整左边
                        // Left-edge handles keep the right edge fixed at its start position. The
                        // new left edge is limited so the width stays at least minSize, clamped at
                        // 0 or snapped to a column edge, and the width is then recomputed from the
                        // fixed right edge.
                        newX = (int) (dragStartRect.posX + dx);
                        if (dragStartRect.posX + dragStartRect.width - newX < minSize) {
                            newX = dragStartRect.posX + dragStartRect.width - minSize;
                        }
                        newX = newX < 0 ? 0 : snapToColumn(newX);
                        nb.width = (dragStartRect.posX + dragStartRect.width) - newX;
                        nb.posX = newX;
                        break;
                    case HANDLE_LEFT_TOP: // 左上 - 调整左边和上边
                        newX = (int) (dragStartRect.posX + dx);
                        newY = (int) (dragStartRect.posY + dy);
                        if (dragStartRect.posX + dragStartRect.width - newX < minSize) {
                            newX = dragStartRect.posX + dragStartRect.width - minSize;
                        }
                        if (dragStartRect.posY + dragStartRect.height - newY < minSize) {
                            newY = dragStartRect.posY + dragStartRect.height - minSize;
                        }
                        newX = newX < 0 ? 0 : snapToColumn(newX);
                        newY = newY < 0 ? 0 : snapToRow(newY);
                        nb.width = (dragStartRect.posX + dragStartRect.width) - newX;
                        nb.height = (dragStartRect.posY + dragStartRect.height) - newY;
                        nb.posX = newX;
                        nb.posY = newY;
                        break;
                    case HANDLE_TOP: // 上中 - 调整上边
                        newY = (int) (dragStartRect.posY + dy);
                        if (dragStartRect.posY + dragStartRect.height - newY < minSize) {
                            newY = dragStartRect.posY + dragStartRect.height - minSize;
                        }
                        nb.height = (dragStartRect.posY + dragStartRect.height) - (newY < 0 ? 0 : snapToRow(newY));
                        nb.posY = newY < 0 ? 0 : snapToRow(newY);
                        break;
                    case HANDLE_RIGHT_TOP: // 右上 - 调整右边和上边
                        // For right-edge handles newX is a width, not a position. The right edge
                        // is clamped to screenWidth; otherwise it is snapped. Example: posX 100,
                        // width 200 and dx 55 give a right edge of 355; with a column edge at 360
                        // inside the threshold, the width becomes 260.
                        newX = (int) (dragStartRect.width + dx);
                        newY = (int) (dragStartRect.posY + dy);
                        if (newX < minSize) newX = minSize;
                        if (dragStartRect.posY + dragStartRect.height - newY < minSize) {
                            newY = dragStartRect.posY + dragStartRect.height - minSize;
                        }
                        if (dragStartRect.posX + newX > screenWidth) {
                            nb.width = screenWidth - dragStartRect.posX;
                        } else {
                            nb.width = snapToColumn(dragStartRect.posX + newX) - dragStartRect.posX;
                        }
                        newY = newY < 0 ? 0 : snapToRow(newY);
                        nb.height = (dragStartRect.posY + dragStartRect.height) - newY;
                        nb.posY = newY;
                        break;
                    case HANDLE_RIGHT: // 右中 - 调整右边
                        newX = (int) (dragStartRect.width + dx);
                        if (newX < minSize) newX = minSize;
                        if (dragStartRect.posX + newX > screenWidth) {
                            nb.width = screenWidth - dragStartRect.posX;
                        } else {
                            nb.width = snapToColumn(dragStartRect.posX + newX) - dragStartRect.posX;
                        }
                        break;
                    case HANDLE_RIGHT_BOTTOM: // 右下 - 调整右边和下边
                        // Right and bottom growth is floored at minSize before the edge is clamped
                        // to the grid or snapped.
                        newX = Math.max((int) (dragStartRect.width + dx), minSize);
                        newY = Math.max((int) (dragStartRect.height + dy), minSize);
                        if (dragStartRect.posX + newX > screenWidth) {
                            nb.width = screenWidth - dragStartRect.posX;
                        } else {
                            nb.width = snapToColumn(dragStartRect.posX + newX) - dragStartRect.posX;
                        }
                        if (dragStartRect.posY + newY > screenHeight) {
                            nb.height = screenHeight - dragStartRect.posY;
                        } else {
                            nb.height = snapToRow(dragStartRect.posY + newY) - dragStartRect.posY;
                        }
                        break;
                    case HANDLE_BOTTOM: // 下中 - 调整下边
                        newY = Math.max((int) (dragStartRect.height + dy), minSize);
                        if (dragStartRect.posY + newY > screenHeight) {
                            nb.height = screenHeight - dragStartRect.posY;
                        } else {
                            nb.height = snapToRow(dragStartRect.posY + newY) - dragStartRect.posY;
                        }
                        break;
                    case HANDLE_LEFT_BOTTOM: // 左下 - 调整左边和下边
                        newX = (int) (dragStartRect.posX + dx);
                        newY = Math.max((int) (dragStartRect.height + dy), minSize);
                        if (dragStartRect.posX + dragStartRect.width - newX < minSize) {
                            newX = dragStartRect.posX + dragStartRect.width - minSize;
                        }
                        newX = newX < 0 ? 0 : snapToColumn(newX);
                        if (dragStartRect.posY + newY > screenHeight) {
                            nb.height = screenHeight - dragStartRect.posY;
                        } else {
                            nb.height = snapToRow(dragStartRect.posY + newY) - dragStartRect.posY;
                        }
                        nb.width = (dragStartRect.posX + dragStartRect.width) - newX;
                        nb.posX = newX;
                        break;
                    case HANDLE_BODY: // 移动整个模块
                        // A whole-layer move keeps the layer inside the grid. If it is not
                        // clamped, it tries to snap the left edge first and then the right edge;
                        // the vertical direction does the same with the top and bottom edges.
                        newX = (int) (dragStartRect.posX + dx);
                        newY = (int) (dragStartRect.posY + dy);
                        if (newX < 0) {
                            newX = 0;
                        } else if (newX + dragStartRect.width > screenWidth) {
                            newX = screenWidth - dragStartRect.width;
                        } else {
                            newX = snapToColumn(newX);
                            // left edge did not snap, try the right edge
                            if (!snapX.isSnapped()) {
                                newX = snapToColumn(newX + dragStartRect.width) - dragStartRect.width;
                            }
                        }
                        if (newY < 0) {
                            newY = 0;
                        } else if (newY + dragStartRect.height > screenHeight) {
                            newY = screenHeight - dragStartRect.height;
                        } else {
                            newY = snapToRow(newY);
                            // top edge did not snap, try the bottom edge
                            if (!snapY.isSnapped()) {
                                newY = snapToRow(newY + dragStartRect.height) - dragStartRect.height;
                            }
                        }
                        nb.posX = newX;
                        nb.posY = newY;
                        break;
                }
                // Only the selected child is repositioned during the drag; the change is not
                // validated until ACTION_UP.
                layoutChild(selectedView, nb);
                // 移动发生
                if (boundChangedListener != null) {
                    boundChangedListener.onMoveFailed(layer);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 300 ms of the last down is a tap, and any live bounds change
                // was skipped for it. A double tap on a layer body duplicates it. A single tap
                // selects the topmost child containing the point, using content coordinates
                // recomputed from the event because x and y are raw pixels in move mode.
                if (ev.getEventTime() - lastTouchTime < 300) {
                    if (tapCount > 1 && touchMode == HANDLE_BODY) {
                        duplicateSelected();
                    } else if (tapCount <= 1) {
                        int count = getChildCount();
                        x = (ev.getX() + getScrollX()) / scale;
                        y = (ev.getY() + getScrollY()) / scale;
                        for (int i = count - 1; i >= 0; i--) {
                            View view = getChildAt(i);
                            Layer child = (Layer) view.getTag();
                            if (child.position.contains(x, y)) {
                                setSelectedView(view);
                                break;
                            }
                        }
                    }
                    touchMode = HANDLE_NONE;
                    break;
                }
                if (touchMode == HANDLE_CONTENT) {
                    if (layerCreatedListener != null) {
                        // The rectangle is sorted because the user may have dragged up or left.
                        // Rectangles not larger than MIN_SIZE pixels in both directions are
                        // dropped.
                        selectionRect.sort();
                        if (selectionRect.width() * scale <= MIN_SIZE || selectionRect.height() * scale <= MIN_SIZE) {
                            break;
                        }
                        Bounds bounds = new Bounds((int) selectionRect.left, (int) selectionRect.top,
                                (int) selectionRect.width(), (int) selectionRect.height());
                        // Creation is asynchronous; see createLayer.
                        createLayer(bounds);
                        touchMode = HANDLE_NONE;
                        snapY.reset();
                        snapX.reset();
                    } else {
                        touchMode = HANDLE_NONE;
                        snapY.reset();
                        snapX.reset();
                    }
                    break;
                }
                // Only handle indices 0 to 7 and HANDLE_BODY (8) commit a bounds change. Pan and
                // pinch modes just reset here.
                if (touchMode < 0 || touchMode > 8 || selectedView == null) {
                    touchMode = HANDLE_NONE;
                    snapY.reset();
                    snapX.reset();
                    break;
                }
                Layer selected = (Layer) selectedView.getTag();
                Bounds oldBounds = selected.position;
                // Puts the start bounds back as the layer's position and passes the dragged bounds
                // as the proposal. updateLayerRect can then keep them or fall back to the start
                // bounds.
                selected.position = dragStartRect;
                updateLayerRect(selected, oldBounds);
                Logger.log("move");
                touchMode = HANDLE_NONE;
                snapY.reset();
                snapX.reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when the two fingers are more than 10 px
                // apart. Starting a pinch clears the selection and records the starting scale and
                // the midpoint.
                pinchStartDistance = pointerDistance(ev);
                if (pinchStartDistance > 10f) {
                    touchMode = HANDLE_CONTENT_ZOOM;
                    setSelectedView(null);
                    contentScale = 1f;
                    pinchStartScale = scale;
                    pinchCenterX = (ev.getX(0) + ev.getX(1)) / 2f;
                    pinchCenterY = (ev.getY(0) + ev.getY(1)) / 2f;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch by dropping the visual stretch and laying the children out at the
                // new scale.
                if (touchMode == HANDLE_CONTENT_ZOOM) {
                    contentScale = 1f;
                    relayout();
                }
                // Resets any mode, so moves from the remaining finger do nothing until the next
                // ACTION_DOWN.
                touchMode = HANDLE_NONE;
                break;
        }
        invalidate();
        // Every touch event is consumed and triggers a redraw.
        return true;
    }

    /**
     * Distance between the first two pointers; callers only use it when at least two pointers are
     * down.
     */
    private float pointerDistance(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static final int HANDLE_NONE = -1;
    private static final int HANDLE_LEFT = 0;
    private static final int HANDLE_LEFT_TOP = 1;
    private static final int HANDLE_TOP = 2;
    private static final int HANDLE_RIGHT_TOP = 3;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_RIGHT_BOTTOM = 5;
    private static final int HANDLE_BOTTOM = 6;
    private static final int HANDLE_LEFT_BOTTOM = 7;
    private static final int HANDLE_BODY = 8;
    private static final int HANDLE_CONTENT = 9;
    private static final int HANDLE_CONTENT_ZOOM = 10;
    private static final int HANDLE_MOVE_CONTENT = 11;

    Bounds dragStartRect;

    private int snapToColumn(int value) {
        return (snapX = findSnap(value, columnEdges)).snapValue;
    }

    private int snapToRow(int value) {
        return (snapY = findSnap(value, rowEdges)).snapValue;
    }

    /**
     * Looks for the nearest candidate key within SNAP_THRESHOLD pixels, converted to content
     * units. indexOfKey returns the complement of the insertion point when the key is absent. An
     * exact match counts as snapped with the value unchanged and a null snapRect. Example: keys
     * {0, 100, 200}, value 104 and a threshold of 6 give insertion point 2. 104 - 100 = 4 is not
     * greater than 200 - 104 = 96, so 100 is kept, and because 4 < 6 the value snaps to 100.
     */
    private SnapResult findSnap(int value, SparseArray<Rect> edges) {
        float threshold = SNAP_THRESHOLD / scale;
        SnapResult result = new SnapResult(value);
        result.snapped = true;
        int size = edges.size();
        // With no candidates the value is returned unsnapped.
        if (size == 0) {
            result.snapped = false;
            return result;
        }
        int index = edges.indexOfKey(value);
        if (index >= 0) return result;
        index = ~index; // 检查前后索引
        if (index == 0) {
            int edge = edges.keyAt(index);
            if (Math.abs(edge - value) < threshold) {
                result.snapValue = edge;
                result.snapRect = edges.valueAt(index);
                return result;
            }
        } else if (index < size) {
            int prevValue = edges.keyAt(index - 1);
            int nextValue = edges.keyAt(index);
            // When the next key is closer, index is incremented so that index - 1 points at that
            // key for the snapRect lookup.
            if (value - prevValue > nextValue - value) {
                index++;
                prevValue = nextValue;
            }
            if (Math.abs(prevValue - value) < threshold) {
                result.snapValue = prevValue;
                result.snapRect = edges.valueAt(index - 1);
                return result;
            }
        } else {
            int lastValue = edges.keyAt(index - 1);
            if (Math.abs(lastValue - value) < threshold) {
                result.snapValue = lastValue;
                result.snapRect = edges.valueAt(index - 1);
                return result;
            }
        }
        result.snapped = false;
        return result;
    }

    /**
     * Builds the snap candidates for the current gesture. It requires a touchMode other than
     * HANDLE_NONE, which is why it is called after the hit test. Candidates are the grid border
     * and each column's or row's center and far edge, plus the left, right and center positions of
     * every other layer. Example: columns {960, 960} give column keys 0, 480, 960, 1440 and 1920.
     */
    private void updateSnapPoints() {
        if (touchMode == HANDLE_NONE) return;
        if (currentScreen == null) return;
        if (selectedView == null) return;
        columnEdges.clear();
        rowEdges.clear();
        // cell borders and cell centers
        columnEdges.put(0, null);
        int x = 0;
        for (int columnWidth : currentScreen.columnWidths) {
            columnEdges.put(columnWidth / 2 + x, null);
            x += columnWidth;
            columnEdges.put(x, null);
        }
        rowEdges.put(0, null);
        int y = 0;
        for (int rowHeight : currentScreen.rowHeights) {
            rowEdges.put(rowHeight / 2 + y, null);
            y += rowHeight;
            rowEdges.put(y, null);
        }
        // borders and centers of the other layers
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != selectedView) {
                Bounds b = ((Layer) view.getTag()).position;
                columnEdges.put(b.posX, null);
                columnEdges.put(b.posX + b.width, null);
                columnEdges.put(b.posX + b.width / 2, null);
                rowEdges.put(b.posY, null);
                rowEdges.put(b.posY + b.height, null);
                rowEdges.put(b.posY + b.height / 2, null);
            }
        }
    }

    public Layer getCurrentLayer() {
        if (selectedView != null) {
            return ((Layer) selectedView.getTag());
        }
        return null;
    }

    public TileGrid getScreen() {
        return currentScreen;
    }

    /**
     * Clamps to the range computed by layoutScreen. Stroke widths are divided by scale so lines
     * stay 2 px or 4 px wide on screen at every zoom level.
     */
    public void setScale(float scale) {
        if (scale > maxScale) scale = maxScale;
        else if (scale < minScale) scale = minScale;
        this.scale = scale;
        gridPaint.setStrokeWidth(2f / scale);
        borderPaint.setStrokeWidth(4f / scale);
        guidePaint.setStrokeWidth(4f / scale);
        dragPaint.setStrokeWidth(4f / scale);
    }

    /**
     * Pan mode hides the selection and makes every drag scroll the grid.
     */
    public void setMove(boolean move) {
        setSelectedView(null);
        moveMode = move;
    }

    /**
     * The layer under the current drag position, outlined by dispatchDraw; it is cleared on exit,
     * drop and end.
     */
    Layer dragTarget = null;

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (currentScreen == null) return false;
        float x = (event.getX() + getScrollX()) / scale;
        float y = (event.getY() + getScrollY()) / scale;
        // The hit test walks the screen's layer list from the last entry backwards and only
        // accepts points strictly inside a layer.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_LOCATION:
                dragTarget = null;
                List<Layer> layers = currentScreen.layers;
                for (int i = layers.size() - 1; i >= 0; i--) {
                    Layer data = layers.get(i);
                    Bounds bounds = data.position;
                    if (x > bounds.posX && x < bounds.posX + bounds.width &&
                            y > bounds.posY && y < bounds.posY + bounds.height) {
                        dragTarget = data;
                        break;
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                dragTarget = null;
                break;
            case DragEvent.ACTION_DROP:
                // Returning false tells the drag framework the drop was not accepted when no layer
                // is under the pointer.
                if (dragTarget == null) return false;
                ClipData clipData = event.getClipData();
                ClipData.Item item = clipData.getItemAt(0);
                Intent intent = item.getIntent();
                // The group and source come from the drag's local CellConfig when present,
                // otherwise from the intent extras. The cropId extra always comes from the intent.
                CellConfig cell = (CellConfig) event.getLocalState();
                if (cell == null) {
                    int groupId = intent.getIntExtra("groupId", 0);
                    int sourceId = intent.getIntExtra("sourceId", 0);
                    moveLayer(findViewForLayer(dragTarget), groupId, sourceId, intent.getIntExtra("cropId", 0));
                } else {
                    moveLayer(findViewForLayer(dragTarget), cell.groupIndex, cell.index, intent.getIntExtra("cropId", 0));
                }
                dragTarget = null;
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                dragTarget = null;
                invalidate();
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Assigns a new group, source and region to the layer behind the view; the call is a no-op
     * when all three already match. The steps that follow depend on deviceType.
     */
    public void moveLayer(WindowInfoView view, int groupId, int sourceId, int sourceIndex) {
        Logger.log();
        Logger.log(groupId, sourceId, sourceIndex);

        if (view == null) return;
        Layer layer = (Layer) view.getTag();
        if (layer.groupId == groupId && layer.sourceId == sourceId && layer.regionIndex == sourceIndex) {
            return;
        }
        // For deviceType 6 the change is sent as a Cmd7 through the TcpClient kept in this view's
        // tag. The layer changes only when the reply reports ok, and errors are passed to
        // ignoreError.
        if ((deviceType == 6)) {
            TcpClient client = (TcpClient) getTag();
            client.sendCommand(Cmd7.create(sourceId, layer.flag)).subscribe((cmd7) -> onCreateResult(layer, groupId, sourceId, view, cmd7),
                    KommanderKsEditFragment::ignoreError);
            return;
        }
        if (deviceType == 1) {
            // For deviceType 1, source ids are grouped in pairs by sourceId / 2. Example: sourceId
            // 3 gives w = 1. Another layer with sourceId 2, where 2/2 = 1 and 2 != 3, triggers a
            // confirmation dialog that lets applyOpenWindow handle the conflict.
            int w = sourceId / 2;
            if (w == 1 || w == 2) {
                List<Layer> layers = currentScreen.layers;
                for (Layer brother : layers) {
                    if (layer == brother) continue;
                    int cid = brother.sourceId;
                    if (cid / 2 == w && cid != sourceId) {
                        AlertDialog dialog = new AlertDialog(getContext());
                        dialog.setMessage(R.string.error_ks_open_window_limit)
                                .setOkButton(R.string.ok, (dialogInterface, which) -> applyOpenWindow(layer, w, sourceId, groupId, view, dialogInterface, which))
                                .setCancelButton(R.string.cancel, null);
                        dialog.show();
                        return;
                    }
                }
            }
        }
        int oldGroupId = layer.groupId;
        int oldSourceId = layer.sourceId;
        int oldIndex = layer.regionIndex;
        // The change is applied first so the rule can validate the resulting layout; a failed
        // check puts the previous values back.
        layer.setGroupAndSource(groupId, sourceId);
        layer.regionIndex = sourceIndex;
        if (!validateLayers()) {
            layer.setGroupAndSource(oldGroupId, oldSourceId);
            layer.regionIndex = oldIndex;
            return;
        }
        view.updateInfo();
        if (surfaceHelper != null) {
            surfaceHelper.setView(view.textureView, layer);
        }
        if (boundChangedListener != null) {
            // When a listener is set, it is asked to confirm the change afterwards, and an error
            // rolls the layer and its view back. Without a listener the change stays.
            boundChangedListener.onBeforeLayerCreate(layer, groupId, sourceId, sourceIndex)
                    .subscribe(KommanderKsEditFragment::logResult,
                            (e) -> revertMoveOnError(layer, oldGroupId, oldSourceId, oldIndex, view, e));
        }
    }

    private static void logResult(Boolean b) {
        Logger.log(b);
    }

    /**
     * Restores the layer's previous group, source and region, refreshes its view and playback
     * surface, and reports the error.
     */
    private void revertMoveOnError(Layer layer, int oldGroupId, int oldSourceId, int oldIndex, WindowInfoView view, Throwable e) {
        layer.setGroupAndSource(oldGroupId, oldSourceId);
        layer.regionIndex = oldIndex;
        view.updateInfo();
        if (surfaceHelper != null) {
            surfaceHelper.setView(view.textureView, layer);
        }
        logError(KommanderError.valueOf(e));
    }

    /**
     * An index past the end of the list leaves no current screen, which layoutScreen and
     * dispatchDraw then skip. The selection is always cleared.
     */
    public void setCurrentScreen(int current) {
        if (screens == null) return;
        currentScreenIndex = current;
        if (current < screens.size()) {
            currentScreen = screens.get(currentScreenIndex);
        } else {
            currentScreen = null;
        }
        setSelectedView(null);
        layoutScreen();
    }

    /**
     * Gives the layer the next order number, appends it to the model and creates its view. It
     * needs a current screen.
     */
    public void addLayer(Layer data) {
        data.order = currentScreen.layers.size();
        currentScreen.layers.add(data);
        addLayerView(data);
    }

    /**
     * Builds a layer through the device rule, so setDeviceType must have been called. The proposed
     * list is a copy, which leaves the screen's model untouched if the rule rejects it. The layer
     * is added only when the LayerCreatedListener emits, yet it is returned at once. Rejection or
     * an exception returns null.
     */
    public Layer createLayer(Bounds bounds) {
        if (currentScreen == null) return null;
        Layer layer = deviceRule.createLayer();
        layer.sourceType = deviceType;
        layer.position = bounds;
        layer.winId = currentScreenIndex;
        // The flag defaults to the current layer count. For deviceType 6 it becomes the lowest of
        // slots 0 to 7 not used by an existing layer, and it keeps the count when all eight are
        // taken.
        layer.flag = currentScreen.layers.size();
        if (deviceType == 6) {
            List<Layer> layers = currentScreen.layers;
            boolean[] flags = new boolean[8];
            Iterator<Layer> count = layers.iterator();
            while (count.hasNext()) {
                Layer l = count.next();
                flags[l.flag] = true;
            }
            for (int i = 0; i < 8; i++) {
                if (!flags[i]) {
                    layer.flag = i;
                    break;
                }
            }
        }
        // 检查layer是否符合规则
        List<Layer> layers = new ArrayList<>(currentScreen.layers.size() + 1);
        layers.addAll(currentScreen.layers);
        layers.add(layer);
        try {
            if (deviceRule.validate(currentScreen, layers)) {
                layerCreatedListener.onBeforeCreate(layer).subscribe((b) -> addLayerOnSuccess(layer, b), (e) -> showError(e));
                return layer;
            }
        } catch (Exception e) {
            logError(e.toString());
        }
        return null;
    }

    private static void onCreateResult(Layer layer, int groupId, int sourceId, WindowInfoView view, Cmd7 cmd7) {
        if (cmd7.isOk()) {
            layer.setGroupAndSource(groupId, sourceId);
            view.updateInfo();
        }
    }

    /**
     * Runs when the dialog is confirmed. While the dragged layer's current source differs from the
     * chosen one, every other layer whose source falls in the same pair w is set to the same group
     * and source and its view and surface are refreshed. The dragged layer is then updated, the
     * listener is told, and the dialog is dismissed.
     */
    private void applyOpenWindow(Layer layer, int w, int sourceId, int groupId, WindowInfoView view, DialogInterface dialogInterface, int which) {
        List<Layer> layers = currentScreen.layers;
        for (Layer il : layers) {
            if (layer == il) continue;
            int cid = il.sourceId;
            if (cid / 2 == w && layer.sourceId != sourceId){
                il.setGroupAndSource(groupId, sourceId);
                WindowInfoView brother = findViewForLayer(il);
                if (brother != null) {
                    brother.updateInfo();
                    if (surfaceHelper != null) surfaceHelper.setView(brother.textureView, il);
                }
            }
        }
        layer.setGroupAndSource(groupId, sourceId);
        view.updateInfo();
        if (surfaceHelper != null) {
            surfaceHelper.setView(view.textureView, layer);
        }
        if (boundChangedListener != null) {
            boundChangedListener.onLayerChanged(layer);
        }
        dialogInterface.dismiss();
    }

    private static void ignoreError(Throwable e) {

    }

    /**
     * Commits a bounds change for the selected view; it returns early when nothing is selected.
     * With a listener that returns an Observable, the decision is deferred to that stream.
     * Otherwise the new bounds are validated against the device rule and reverted on failure. On
     * success the previous bounds are kept in lastPosition, which duplicateSelected reads.
     */
    public void updateLayerRect(Layer data, Bounds bounds) {
        Bounds oldBounds = data.position;
        View view = selectedView;
        if (view == null) return;
        //先用backup，如校验通过，再正式执行
        Observable<Boolean> updater = null;
        if (boundChangedListener != null) {
            updater = boundChangedListener.onBeforeMove(data, bounds);
        }
        if (updater != null) {
            // onMoveSuccess commits on every emitted value without looking at it; only an error
            // reverts.
            updater.subscribe((b) -> onMoveSuccess(data, oldBounds, bounds, view, b),
                    (e) -> onMoveError(data, oldBounds, view, e));
        } else {
            data.position = bounds;
            if (!validateLayers()) {
                data.position = oldBounds;
                layoutChild(selectedView, data.position);
                if (boundChangedListener != null) {
                    boundChangedListener.onMoveFailed(data);
                }
                return;
            }
            // 校验通过，应用移动
            data.lastPosition = oldBounds;
            layoutChild(selectedView, data.position);
            if (boundChangedListener != null) {
                boundChangedListener.onLayerChanged(data);
            }
        }
    }

    /**
     * Puts the bounds held before the move back, lays the view out again and tells the listener
     * the move failed.
     */
    private void onMoveError(Layer data, Bounds oldBounds, View view, Throwable e) {
        logError(e.getMessage());
        // revert bounds
        data.position = oldBounds;
        layoutChild(view, data.position);
        if (boundChangedListener != null) {
            boundChangedListener.onMoveFailed(data);
        }
    }

    private void onMoveSuccess(Layer data, Bounds oldBounds, Bounds bounds, View view, Boolean b) {
        data.lastPosition = oldBounds;
        data.position = bounds;
        layoutChild(view, data.position);
        if (boundChangedListener != null) {
            boundChangedListener.onLayerChanged(data);
        }
    }

    /**
     * Checks the current screen's layers against the device rule. Only KommanderError is caught,
     * and it is logged; the result is then false.
     */
    public boolean validateLayers() {
        try {
            if (deviceRule.validate(currentScreen, currentScreen.layers)) {
                return true;
            }
        } catch (KommanderError e) {
            logError(e.toString());
        }
        return false;
    }

    private void addLayerOnSuccess(Layer layer, Boolean b) {
        addLayer(layer);
    }

    private void showError(Throwable e) {
        Logger.log(e, e.getMessage());
        logError(e.getMessage());
    }

    private void logError(String message) {
        ErrorLogger.report(message);
    }

    private DeviceRule deviceRule;
    private BoundChangedListener boundChangedListener;

    public BoundChangedListener getBoundChangedListener() {
        return boundChangedListener;
    }

    public void setBoundChangedListener(BoundChangedListener listener) {
        this.boundChangedListener = listener;
    }

    /**
     * Chooses the validation and layer-creation rule from the server type; types 1 and 7 share a
     * rule. For any unlisted type the fallback rule rejects every layout, so moves revert and
     * creation returns null.
     */
    public void setDeviceType(KServer info) {
        deviceType = info.getType();
        switch (deviceType) {
            case 1:
            case 7:
                deviceRule = new ProductDeviceRule(info.getProductName());
                break;
            case 2:
                deviceRule = new ModelDeviceRule(info.getProductName());
                break;
            case 3:
                deviceRule = new SimpleDeviceRule();
                break;
            case 4:
                deviceRule = new LinkedDeviceRule();
                break;
            case 5:
                deviceRule = new NamedDeviceRule(info.getProductName());
                break;
            case 6:
                deviceRule = new SlotDeviceRule();
                break;
            case 10:
                deviceRule = new ServerDeviceRule(info.getServerName());
                break;
            default:
                deviceRule = new DeviceRule() {
                    @Override
                    public boolean validate(TileGrid grid, List<Layer> layers) {
                        return false;
                    }

                    @Override
                    public Layer createLayer() {
                        return DeviceRuleUtil.createDefaultLayer(this);
                    }
                };
        }
    }

    public void setLayerInfo(boolean showLayerInfo) {
        this.layerInfoVisible = showLayerInfo;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            WindowInfoView view = (WindowInfoView) getChildAt(i);
            view.setShowInfo(layerInfoVisible);
        }
    }

    /**
     * Carries the layer's size and position into addView. onLayout does not read x and y and
     * places children from their Layer tag instead.
     */
    public static class LayerLayoutParams extends ViewGroup.LayoutParams {
        int x, y;

        public LayerLayoutParams(Bounds bounds) {
            super(bounds.width, bounds.height);
            x = bounds.posX;
            y = bounds.posY;
        }
    }

    public interface BoundChangedListener {
        Observable<Boolean> onBeforeMove(Layer data, Bounds bounds);

        void onMoveFailed(Layer data);

        Observable<Boolean> onBeforeLayerCreate(Layer layer, int groupId, int sourceId, int sourceIndex);

        void onSelectionChanged(Layer data);

        void onLayerChanged(Layer data);
    }

    public View getCurrentSelectView() {
        return selectedView;
    }

    /**
     * Passes a copy of the selected layer's bounds to currentScreen.snapToCells. If the result
     * equals the current bounds, it switches to lastPosition instead, creating it from the current
     * bounds the first time. The result is committed through updateLayerRect, so repeated double
     * taps move between the snapped bounds and the previous ones.
     */
    public void duplicateSelected() {
        View view = selectedView;
        if (view == null) return;
        Layer layer = (Layer) view.getTag();
        Bounds bounds = new Bounds(layer.position);
        currentScreen.snapToCells(bounds);
        if (bounds.equals(layer.position)) {//上次正式排列位置
            if (layer.lastPosition == null) {
                layer.lastPosition = new Bounds(layer.position);
            }
            bounds = layer.lastPosition;
        }
        updateLayerRect(layer, bounds);
    }

    public void setLayerCreatedListener(LayerCreatedListener layerCreatedListener) {
        this.layerCreatedListener = layerCreatedListener;
    }

    /**
     * Keeps this view's own drag handling in place. An outside listener is wrapped and called
     * first, its return value is ignored, and this view's onDrag decides the result.
     */
    @Override
    public void setOnDragListener(View.OnDragListener l) {
        if (l == null || l == this) {
            super.setOnDragListener(this);
        } else {
            super.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    l.onDrag(v, event);
                    return KommanderKsEditFragment.this.onDrag(v, event);
                }
            });
        }
    }

    /**
     * Attaches the surface to the children that already exist; children added later are attached
     * in addLayerView.
     */
    public void setSurfaceHelper(TexturePlayer surface) {
        this.surfaceHelper = surface;
        if (surface == null) return;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            WindowInfoView view = (WindowInfoView) getChildAt(i);
            Layer data = (Layer) view.getTag();
            surface.attachView(view.textureView, data);
        }
    }

    /**
     * Matches by identity of the Layer tag, searching from the topmost child; returns null when no
     * child holds the layer.
     */
    public WindowInfoView findViewForLayer(Layer layer) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view.getTag() == layer) {
                return (WindowInfoView) view;
            }
        }
        return null;
    }

    public interface LayerCreatedListener {
        Observable<Boolean> onBeforeCreate(Layer data);
        void onLayerCreated(Layer data);
    }

    /**
     * Clamps scrolling so the grid cannot leave the view. Horizontally, half a view width of slack
     * is allowed on either side. Example: a view of 1000 and a scaled grid of 900 give tw = -100
     * and ox = -500, so x is kept within [-600, 500]. Vertically, a taller grid can scroll from 0
     * to th; a shorter one stays between th and 0.
     */
    @Override
    public void scrollTo(int x, int y) {
        int ox = -getWidth() / 2;
        int oy = 0;
        int tw = (int) (screenWidth * scale - getWidth());
        int th = (int) (screenHeight * scale - getHeight());
        if (tw > 0) {
            x = Math.max(Math.min(x, tw - ox), ox);
        } else {
            x = Math.max(Math.min(x, -ox), tw + ox);
        }
        if (th > 0) {
            y = Math.max(Math.min(y, th), oy);
        } else {
            y = Math.max(Math.min(y, oy), th);
        }
        super.scrollTo(x, y);
    }

    /**
     * The WindowInfoView color pool is reset every time the children are rebuilt.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        WindowInfoView.ColorPool.reset();
    }

    public int getCurrentScreenIndex() {
        return currentScreenIndex;
    }
}
