/*
 * Draws program files and screens as rectangles (PointRect) on a panned and scaled canvas, and
 * lets touch select, move, resize and rotate the chosen file. The rectangles may be rotated. On
 * ACTION_DOWN a handle or file is hit-tested, its position is copied to dragRect and
 * prepareSnapping fills the snap tables. Each ACTION_MOVE then rebuilds the file's rectangle in
 * place from that copy plus the total finger delta, snapping to other rectangles' corners and
 * edges. applyCanvasPosition and updateScale set the offset and scale shared by toCanvasX/Y, hit
 * testing and dispatchDraw. In display mode pan and zoom change the local CanvasPosition;
 * otherwise they are sent as messages through the listener's DeviceSocket.
 */
package com.jalrotro.kommander.widget;

import app.helper.ImageCache;
import app.helper.MaybeValue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.command.DeviceSocket;

import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.math.Line2D;
import com.jalrotro.kommander.model.math.MathHelper;
import com.jalrotro.kommander.model.math.Point2D;
import com.jalrotro.kommander.model.math.Vector2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import io.reactivex.ObservableEmitter;

public class KommanderEditFragment extends FrameLayout {
    /**
     * Receives selection, move, tap and drop callbacks and supplies the DeviceSocket used for
     * remote pan and zoom.
     */
    OnPositionChangedListener listener;

    
    float baseSize = 20;
    /**
     * updateScale divides this by scale, so guide, hover and selection strokes keep a fixed width
     * on screen; at scale 0.5 the canvas stroke is 2*2/0.5 = 8 units, which is 4 screen pixels.
     */
    float baseStroke = 2;

    /**
     * All paints draw in canvas units after dispatchDraw's scale, so updateScale resets their
     * stroke widths and text sizes whenever scale changes; the widths set in initPaints apply only
     * until then.
     */
    Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Measures label text in setScreens and draws it in FileLabel.draw.
     */
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 当前拖拽模式：-1=无，0/2/4/6=边中点缩放，1/3/5/7=角缩放，8=平移，9=旋转，10=双指缩放
    int dragMode = -1;
    // 手柄触控容差（画布坐标）
    private float snapTolerance = 25f;
    /**
     * When true, setScreens builds one FileLabel per screen; otherwise labels becomes an empty
     * list.
     */
    private boolean showNames = false;
    private List<FileLabel> labels;
    /**
     * Throttles the pan sent on release: moveCanvas runs only when more than 80 ms have passed
     * since the last call.
     */
    long lastMoveTime = 0;

    ArrayList<Line2D> guideLinesX = new ArrayList<>();
    ArrayList<Line2D> guideLinesY = new ArrayList<>();
    /**
     * Corner point chosen by findNearestPoint during the current drag; while set, dispatchDraw
     * draws a circle there instead of axis guide lines.
     */
    private Point2D snapPoint;

    ArrayList<Point2D> guidePoints = new ArrayList<>();
    /**
     * Directions that rotateRect turns a rotation to when the pointer direction is close enough to
     * one of them.
     */
    ArrayList<Vector2D> guideAxes = new ArrayList<>();
    /**
     * Set on ACTION_DOWN when a file is selected; moves in the next 200 ms are ignored, and a
     * release within 200 ms in move mode counts as a tap.
     */
    private long touchDownTime = 0;
    /**
     * When false, dispatchDraw draws only outlines; when true, display mode also draws thumbnails.
     */
    private boolean auxMode = true;
    /**
     * Copy of the selected file's position taken at touch-down; every ACTION_MOVE recomputes the
     * file from this copy plus the total delta, so rounding and snapping do not accumulate across
     * events.
     */
    private PointRect dragRect;
    /**
     * When true, a drag pans the whole canvas on release instead of editing files, and the
     * selection outline is hidden.
     */
    private boolean actionMove = false;
    /**
     * When true, only ACTION_DOWN is handled, handles are neither drawn nor hit, and hitTestHandle
     * reports only 8 or -1.
     */
    private boolean simpleMode = false;
    private List<ProgramFile> files;
    /**
     * Screens are drawn and used as snap targets but are never selected; both setters replace null
     * with an empty list.
     */
    private List<ProgramFile> screens;
    private int viewWidth, viewHeight;
    private CanvasPosition canvasPosition;
    private float scale;           // 屏幕像素 / Canvas 像素
    private float canvasOffsetX;   // 视图左上角对应的 Canvas X
    private float canvasOffsetY;   // 视图左上角对应的 Canvas Y
    /**
     * Lower bounds, equal to minus Nx and Ny, used to clamp the pan offset and the pointer's
     * canvas coordinates.
     */
    private float minOffsetX;
    private float minOffsetY;
    /**
     * Selects local handling of pan and zoom, thumbnail drawing and media drops instead of sending
     * requests to the device.
     */
    private boolean displayMode;
    private ProgramFile selectedFile;
    /**
     * File under the pointer during drag and drop; it gets the hover outline, and the selection
     * outline is skipped when it is the same file.
     */
    private ProgramFile hoverFile;

    /**
     * Layout-inflation constructor; the view cannot draw until applyCanvasPosition has supplied a
     * canvas position, because dispatchDraw returns early without one.
     */
    public KommanderEditFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Canvas coordinates of the touch-down point; every move delta is measured from here.
     */
    float dragStartX, dragStartY;
    /**
     * Canvas offset at touch-down, from which the pan on release is computed.
     */
    float startOriginX, startOriginY;
    float touchDownRawX, touchDownRawY;

    /**
     * Adds Nx and Ny back to the requested offset, because applyCanvasPosition subtracts them; an
     * offset of 100 with Nx 50 is stored or sent as 150, which gives canvasOffsetX 100 again.
     */
    private void moveCanvas(float x, float y) {
        x += canvasPosition.getNx();
        y += canvasPosition.getNy();
        if (listener == null) {
            return;
        }
        if (displayMode) {
            if (canvasPosition != null) {
                canvasPosition.setX(x);
                canvasPosition.setY(y);
                applyCanvasPosition(canvasPosition);
            }
            return;
        }

        // Remote path: the new position is only sent, and both result and error are ignored, so
        // nothing on this view changes here.
        DeviceSocket client = listener.getClient();
        if (client == null) {
            return;
        }
        client.requestAsyncClass(KommanderMsg.canvasPosition(x, y), Object.class)
                .subscribe(KommanderEditFragment::onMoveResult, KommanderEditFragment::onMoveFailure);
    }

    /**
     * Giving subscribe an error consumer keeps RxJava from sending failures to its global error
     * handler.
     */
    private static void onMoveFailure(Throwable throwable) {
    }

    private static void onMoveResult(MaybeValue object) {
    }

    /**
     * In display mode out=true multiplies W and H by 0.8, which raises the scale (a 1000-unit wide
     * canvas in an 800-pixel view goes from scale 0.8 to 1.0); out=false multiplies them by 1.2.
     */
    private void scaleCanvas(boolean out) {
        if (listener == null) {
            return;
        }
        if (displayMode) {
            if (canvasPosition != null) {
                float f = out ? 0.8f : 1.2f;
                canvasPosition.setW(canvasPosition.getW() * f);
                canvasPosition.setH(canvasPosition.getH() * f);
                applyCanvasPosition(canvasPosition);
            }
            return;
        }
        DeviceSocket client = listener.getClient();
        if (client == null) {
            return;
        }
        client.requestAsyncClass(KommanderMsg.canvasScaleChanged(out), Object.class)
                .subscribe(KommanderEditFragment::onScaleResult, KommanderEditFragment::onScaleFailure);
    }

    /**
     * Empty error consumer, so failures do not reach RxJava's global error handler.
     */
    private static void onScaleFailure(Throwable throwable) {
    }

    private static void onScaleResult(MaybeValue object) {
    }

    /**
     * Corner snapping wins; only when no corner is within snapDistance does each coordinate snap
     * separately to the edge lines.
     */
    private Point2D snapPoint(float x, float y) {
        Point2D nearestPoint = findNearestPoint(x, y);
        if (nearestPoint == null) {
            // 使用xy轴吸附
            return snapAxes(x, y);
        }
        return nearestPoint;
    }

    /**
     * Both coordinates are cast to int before lookup, so even without a snap the result is
     * truncated (12.7 becomes 12); as a side effect this updates snapX and snapY for the guide
     * lines.
     */
    private Point2D snapAxes(float x, float y) {
        Point2D point = new Point2D(x, y);
        point.y = snapY((int) y);
        point.x = snapX((int) x);
        return point;
    }

    /**
     * Stores the result so dispatchDraw can draw a vertical guide whenever it carries a rect.
     */
    private int snapX(int x) {
        SnapTarget t = findSnap(x, xSnapRects);
        snapX = t;
        return t.position;
    }

    /**
     * Keeps the nearest corner within twice snapDistance, but accepts it only below snapDistance.
     * With snapDistance 40 and corners at 50 and 30, the 30 one replaces the 50 one and is
     * accepted.
     */
    private Point2D findNearestPoint(float x, float y) {
        snapPoint=null;
        Point2D nearestPoint = null;
        Point2D target = new Point2D(x, y);
        float dSqr = snapDistance*2;
        for (Point2D p : snapPoints) {
            float d = p.distanceTo(target);
            if (d < dSqr) {
                dSqr = d;
                nearestPoint = p;
            }
        }

        // A corner snap clears both axis snaps, so only the circle is drawn, not guide lines.
        if (dSqr < snapDistance) {
            snapY.clear();
            snapX.clear();
            snapPoint=nearestPoint;
            return nearestPoint;
        } else {
            return null;
        }
    }

    /**
     * Stores the result so dispatchDraw can draw a horizontal guide whenever it carries a rect.
     */
    private int snapY(int y) {
        SnapTarget t = findSnap(y, ySnapRects);
        snapY = t;
        return t.position;
    }

    /**
     * Fits the whole W by H canvas into the view with the smaller ratio. A 1080x720 view with a
     * 1920x1080 canvas gives min(0.5625, 0.667) = 0.5625.
     */
    private void updateScale() {
        float scaleX = viewWidth / canvasPosition.getW();
        float scaleY = viewHeight / canvasPosition.getH();
        scale = Math.min(scaleX, scaleY);
        // Converts 20 dp of finger tolerance into canvas units; at density 2 and scale 0.5625 that
        // is 40/0.5625, about 71 units. Snap distance is fixed at 40 canvas units.
        snapTolerance = 20 * getResources().getDisplayMetrics().density / scale;
        snapDistance = 40;
        guidePaint.setStrokeWidth(2 * baseStroke / this.scale);
        hoverPaint.setStrokeWidth(2 * baseStroke / this.scale);
        selectedPaint.setStrokeWidth(2 * baseStroke / this.scale);
        outlinePaint.setStrokeWidth(1 / this.scale);
        borderPaint.setStrokeWidth(1 / this.scale);
        screenPaint.setTextSize(18 / this.scale);
        textPaint.setTextSize(24 / this.scale);
    }

    /**
     * Needs at least two pointers; it is only called from the pointer-down and pointer-up cases.
     */
    private float pointerDistance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // ---- 坐标系转换 ----
    private float toCanvasX(float sx) {
        // Inverse of dispatchDraw's transform: screen x 300 at scale 0.5 and offset 100 maps to
        // 300/0.5 + 100 = 700.
        return sx / scale + canvasOffsetX;
    }

    private float toCanvasY(float sy) {
        return sy / scale + canvasOffsetY;
    }

    /**
     * Centres the handle drawable on (v, v1) and divides its size by scale, so it keeps its
     * intrinsic pixel size on screen at any zoom.
     */
    private void drawHandle(Canvas canvas, float v, float v1) {
        Drawable drawable = getResources().getDrawable(com.jalrotro.kapollo.R.drawable.home_icon_sucaiselect);
        float w = drawable.getIntrinsicWidth() / scale;
        float h = drawable.getIntrinsicHeight() / scale;
        drawable.setBounds((int) (v - w / 2f), (int) (v1 - h / 2f), (int) (v + w / 2f), (int) (v1 + h / 2f));
        drawable.draw(canvas);
    }


    /**
     * Also keeps the screen on while this view is shown.
     */
    private void initPaints() {
        setKeepScreenOn(true);

        guidePaint.setColor(Color.RED);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(20);

        selectedPaint.setColor(Color.CYAN);
        selectedPaint.setStrokeWidth(20);

        hoverPaint.setColor(Color.YELLOW);
        hoverPaint.setStrokeWidth(20);

        outlinePaint.setColor(Color.CYAN);
        outlinePaint.setStyle(Paint.Style.STROKE);

        screenPaint.setColor(0xFF131313);
        screenPaint.setStyle(Paint.Style.FILL);
        screenPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint.setColor(0xFF363738);
        borderPaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);


    }


    // 拖拽开始时缓存吸附点和吸附坐标
    private void prepareSnapping() {
        // Rebuilds all snap candidates for the drag that just started; it reads selectedFile, so
        // it must run after the selection is settled on touch-down.
        if (dragMode == -1) return;
        // 清空旧的吸附状态


        snapY.clear();
        snapX.clear();
        snapPoint=null;

        // The tables map an integer coordinate to the rectangle that owns it. SparseArray keeps
        // keys sorted, which findSnap's neighbour search relies on, and a repeated coordinate
        // keeps the last rectangle stored.
        xSnapRects.clear();
        ySnapRects.clear();
        snapPoints.clear();

        Vector2D xAxis = selectedFile.getPosition().xAxis();
        Vector2D yAxis = selectedFile.getPosition().yAxis();

        // Edge-line snapping is collected only when the selected file's x axis passes
        // isParallelDirTo against the canvas x or y axis; otherwise only corner points are used.
        boolean longX = xAxis.isParallelDirTo(Vector2D.xAxis);
        boolean longY = xAxis.isParallelDirTo(Vector2D.yAxis);

        boolean canSnap;

        if (longX || longY || longX) {
            canSnap = true;
        } else {
            canSnap = false;
        }
        // The canvas origin is always a corner candidate.
        snapPoints.add(new Point2D(0, 0));

        if (canSnap) {
            // Key 0 gets an empty PointRect so that snapping to the canvas edge still makes
            // hasRect true and shows a guide.
            xSnapRects.put(0, new PointRect());
            ySnapRects.put(0, new PointRect());

        }
        // Files and screens are both targets; the file being dragged is skipped so it cannot snap
        // to itself.
        List<ProgramFile> all = new ArrayList<>(files);
        all.addAll(screens);
        for (ProgramFile g : all) {
            // 跳过正在拖拽的文件
            if (g == selectedFile) continue;

            PointRect r = g.getPosition();

            // All four corners of every other rectangle are corner candidates, whatever its angle.
            Point2D rt = new Point2D(r.lt_x, r.lt_y);
            Point2D rr = new Point2D(r.rt_x, r.rt_y);
            Point2D rlb = new Point2D(r.lb_x, r.lb_y);
            Point2D rrb = new Point2D(r.rb_x, r.rb_y);
            snapPoints.add(rt);
            snapPoints.add(rr);
            snapPoints.add(rlb);
            snapPoints.add(rrb);

            // 角度不一致时跳过吸附
            Vector2D xAxis1 = r.xAxis();
            // Edge coordinates are added only for rectangles lined up with the dragged one, keyed
            // by the truncated lt_x, rt_x, lt_y and lb_y.
            if (canSnap && (xAxis1.isParallelDirTo(xAxis) || xAxis1.isParallelDirTo(yAxis))) {
                xSnapRects.put((int) r.lt_x, r);
                xSnapRects.put((int) r.rt_x, r);
                ySnapRects.put((int) r.lt_y, r);
                ySnapRects.put((int) r.lb_y, r);
            }
        }
        // Modes 0 and 4 keep the height and change only the x-axis extent, and modes 2 and 6 the
        // reverse, so one table is dropped to leave snapping only along the direction that can
        // change. For an unrotated file, modes 0 and 4 keep only x snaps.
        switch (dragMode) {
            case 0:
            case 4:
                if (!xAxis.isParallelDirTo(Vector2D.xAxis)) {
                    xSnapRects.clear();
                } else {
                    ySnapRects.clear();
                }
                break;
            case 6:
            case 2:
                if (xAxis.isParallelDirTo(Vector2D.xAxis)) {
                    xSnapRects.clear();
                } else {
                    ySnapRects.clear();
                }
                break;
        }


    }

    /**
     * Name box for one screen: a rectangle centred in the screen and its first text line; built in
     * setScreens and drawn in dispatchDraw before the outlines.
     */
    private static class FileLabel {
        ProgramFile file;
        StaticLayout layout;
        TextPaint textPaint;
        Paint borderPaint;
        RectF bounds;
        String text;
        float textX;
        float textY;

        public FileLabel(ProgramFile file, StaticLayout layout, TextPaint textPaint, Paint borderPaint) {
            this.file = file;
            this.layout = layout;
            this.textPaint = textPaint;
            this.borderPaint = borderPaint;
            // The paint passed in is the shared screenPaint, so this recolours it; dispatchDraw
            // sets the outline colour again before drawing outlines.
            borderPaint.setColor(Color.RED);

            float tw = layout.getLineWidth(0);
            float lw = layout.getWidth();
            float height = (layout.getLineBottom(0) - layout.getLineTop(0));
            // The box is the text width plus 1.5 line heights on each side, capped at the layout
            // width. With lw 400, tw 100 and height 30 it is 190 wide and starts 105 units to the
            // right of lb_x.
            float w = Math.min(lw, tw + 3 * height);
            PointRect position = file.getPosition();
            float x = (lw - w) / 2 + position.lb_x;
            // Vertically centred between lb_y and lt_y.
            float y = (position.lb_y + position.lt_y) / 2 - height / 2;
            bounds = new RectF(x, y, x + w, y + height);
            // Only the first line is kept; the pre-M StaticLayout has no line limit and may wrap.
            text = layout.getText().subSequence(0, layout.getLineEnd(0)).toString();
            textX = bounds.centerX();
            // The baseline is pushed 0.2 line heights below the box centre so that centred text
            // sits roughly in the middle.
            textY = bounds.centerY() + height * 0.20f;
        }

        void draw(Canvas c) {
            c.drawRect(bounds, borderPaint);
            c.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * Draws the four edges corner to corner, so rotated rectangles are outlined correctly. With
     * showHandles it adds four corner handles, four midpoint handles, a centre handle and a
     * rotation arm.
     */
    private void drawPositionOutline(Canvas canvas, Paint paint, PointRect pointRect, boolean showHandles) {
        canvas.drawLine(pointRect.lt_x, pointRect.lt_y, pointRect.rt_x, pointRect.rt_y, paint);
        canvas.drawLine(pointRect.lt_x, pointRect.lt_y, pointRect.lb_x, pointRect.lb_y, paint);
        canvas.drawLine(pointRect.rb_x, pointRect.rb_y, pointRect.rt_x, pointRect.rt_y, paint);
        canvas.drawLine(pointRect.lb_x, pointRect.lb_y, pointRect.rb_x, pointRect.rb_y, paint);

        // Simple mode never shows handles, matching hitTestHandle, which ignores them there.
        if (simpleMode) {
            return;
        }
        if (!showHandles) {
            return;
        }


        float[][] points = new float[8][];
        // 4 corner points
        points[0] = new float[]{pointRect.lt_x, pointRect.lt_y};
        points[1] = new float[]{pointRect.rt_x, pointRect.rt_y};
        points[2] = new float[]{pointRect.lb_x, pointRect.lb_y};
        points[3] = new float[]{pointRect.rb_x, pointRect.rb_y};
        // 4 midpoints
        points[4] = new float[]{0.5f * (pointRect.lt_x + pointRect.lb_x), 0.5f * (pointRect.lt_y + pointRect.lb_y)};
        points[5] = new float[]{0.5f * (pointRect.lt_x + pointRect.rt_x), 0.5f * (pointRect.lt_y + pointRect.rt_y)};
        points[6] = new float[]{0.5f * (pointRect.rt_x + pointRect.rb_x), 0.5f * (pointRect.rt_y + pointRect.rb_y)};
        points[7] = new float[]{0.5f * (pointRect.lb_x + pointRect.rb_x), 0.5f * (pointRect.lb_y + pointRect.rb_y)};
        for (float[] p : points) {
            drawHandle(canvas, p[0], p[1]);
        }
        float midX = (pointRect.lt_x + pointRect.rb_x) / 2f;
        float midY = (pointRect.lt_y + pointRect.rb_y) / 2f;

        // 从中心画旋转手柄 (屏幕空间 120 像素)
        Vector2D ro = pointRect.getRotateVector().multiply(60/scale*2);
        canvas.drawLine(midX, midY, midX + ro.x, midY + ro.y, paint);
        drawHandle(canvas, midX, midY);
        drawHandle(canvas, midX + ro.x, midY + ro.y);
    }



    // ---- 吸附目标：吸附到的坐标及其所属矩形 ----
    private static class SnapTarget {
        /**
         * A miss returns the queried coordinate unchanged with rect null, so hasRect reports no
         * snap.
         */
        SnapTarget(int position) {
            this.position = position;
        }

        int position;
        PointRect rect;

        boolean hasRect() {
            return rect != null;
        }

        /**
         * Only the rect is dropped and position stays, so dispatchDraw stops drawing that guide.
         */
        void clear() {
            rect = null;
        }
    }

    private SparseArray<PointRect> xSnapRects = new SparseArray<>();
    private SparseArray<PointRect> ySnapRects = new SparseArray<>();
    private List<Point2D> snapPoints = new ArrayList<>();
    /**
     * Starts at 6 and is set to 40 canvas units by updateScale; findSnap requires a strictly
     * smaller distance.
     */
    private float snapDistance = 6;
    /**
     * Last axis results; shared by snapping, the resize methods that clear them, and the guide
     * drawing in dispatchDraw.
     */
    private SnapTarget snapX = new SnapTarget(0);
    private SnapTarget snapY = new SnapTarget(0);

    // 在有序的吸附坐标中找与 pos 最近、且距离小于 snapDistance 的一个
    private SnapTarget findSnap(int pos, SparseArray<PointRect> map) {
        // An exact key match returns position unchanged with no rect, so no guide is drawn for it.
        SnapTarget result = new SnapTarget(pos);
        int size = map.size();
        if (size == 0) {
            return result;
        }
        int index = map.indexOfKey(pos);
        if (index >= 0) {
            return result;
        }
        // The code treats a negative indexOfKey result as the bitwise complement of the insertion
        // point: 0 means pos is below every key, size means above every key, and anything else
        // lies between two neighbours.
        index = ~index;

        int key;
        if (index == 0) {
            key = map.keyAt(index);
            if (Math.abs(key - pos) < snapDistance) {
                result.position = key;
            } else {
                return result;
            }
        } else if (index < size) {
            int key0 = map.keyAt(index - 1);
            int key1 = map.keyAt(index);
            // The closer neighbour wins and a tie goes to the lower key. With keys {0, 100, 250}
            // and pos 120, the insertion point is 2; 20 is not greater than 130, so key 100 is
            // chosen, and since 20 < 40 it snaps.
            if (pos - key0 > key1 - pos) {
                key = key1;
                index = index;
            } else {
                key = key0;
                index = index - 1;
            }

            if (Math.abs(key - pos) < snapDistance) {
                result.position = key;
            } else {
                return result;
            }
        } else {
            index = index - 1;
            key = map.keyAt(index);
            if (Math.abs(key - pos) < snapDistance) {
                result.position = key;
            } else {
                return result;
            }
        }


        // index now points at the chosen key, so the owning rectangle is returned with it.
        result.rect = map.valueAt(index);
        return result;
    }

    /**
     * Returns the drag mode for a canvas point: the nearest of nine handles within snapTolerance,
     * otherwise 8 inside the rectangle, otherwise -1. The centre handle is drawn but not tested
     * here, so a tap on it moves the file.
     */
    private int hitTestHandle(float sx, float sy, PointRect pointRect) {

        if (simpleMode) {
            if (pointRect.contains(sx,sy)){
                return 8;
            }
            return -1;
        }
        Vector2D ro = pointRect.getRotateVector().multiply(60/scale*2);

        // 手柄位置（画布坐标）
        float midX = (pointRect.lt_x + pointRect.rb_x) / 2f;
        float midY = (pointRect.lt_y + pointRect.rb_y) / 2f;


        float[][] points = new float[9][];
        points[0] = new float[]{pointRect.lt_x, pointRect.lt_y};
        points[1] = new float[]{pointRect.rt_x, pointRect.rt_y};
        points[2] = new float[]{pointRect.lb_x, pointRect.lb_y};
        points[3] = new float[]{pointRect.rb_x, pointRect.rb_y};
        // 4 midpoints
        points[4] = new float[]{0.5f * (pointRect.lt_x + pointRect.lb_x), 0.5f * (pointRect.lt_y + pointRect.lb_y)};
        points[5] = new float[]{0.5f * (pointRect.lt_x + pointRect.rt_x), 0.5f * (pointRect.lt_y + pointRect.rt_y)};
        points[6] = new float[]{0.5f * (pointRect.rt_x + pointRect.rb_x), 0.5f * (pointRect.rt_y + pointRect.rb_y)};
        points[7] = new float[]{0.5f * (pointRect.lb_x + pointRect.rb_x), 0.5f * (pointRect.lb_y + pointRect.rb_y)};
        points[8] = new float[]{midX + ro.x, midY + ro.y};

        // 手柄序号到拖拽模式的映射
        int [] ot ={1,3,7,5,0,2,4,6,9};

        int closestI=-1;
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            float[] p = points[i];
            float dist = Point2D.distance(sx, sy, p[0], p[1]);
            if (dist < minDist) {
                minDist = dist;
                closestI = ot[i];
            }
        }
        if (minDist < snapTolerance) return closestI;

        // Check if tap is inside the rectangle (translate)
        if (pointRect.contains(sx, sy)) return 8;

        return -1;
    }

    /**
     * Drives mode 4 (the rt-rb midpoint handle). lt stays put, the height stays as it was at
     * touch-down, and only the extent along the file's own x axis follows the finger.
     */
    public void resizeBottomEdge(PointRect pr, float touchX, float touchY, float height) {
        // The axes are read before any corner is overwritten, so they reflect the orientation
        // before this move.
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点按坐标轴吸附后作为 rb，lt 固定
        Point2D point = snapAxes(touchX, touchY);
        pr.rb_x = point.x; pr.rb_y = point.y;
        Vector2D r4 = new Vector2D(pr.rb_x, pr.rb_y, pr.lt_x, pr.lt_y);
        float cX = r4.dotProduct(xAxis);
        // Enforces a minimum extent of 40 units and drops the snap, since the corner no longer
        // sits on the snapped line. Example: unrotated, lt at (0,0), height 100, finger at
        // (25,90): cX -25 becomes -40 and rb comes out at (40,100).
        if (MathHelper.isZero(cX, 40f)) {
            cX = cX > 0 ? 40f : -40f;
            snapX.clear();
            snapPoint=null;
        }
        float cY = -height; // 高度保持拖动开始时的值
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        // rb is rebuilt as lt minus both axis vectors, and the other two corners are derived from
        // rb, so the quad stays a rectangle on its own axes.
        Vector2D vsum = vx.add(vy);
        float ex = pr.lt_x - vsum.x;
        pr.rb_x = ex; pr.rb_y = pr.lt_y - vsum.y;
        pr.rt_x = pr.rb_x + vy.x; pr.rt_y = pr.rb_y + vy.y;
        pr.lb_x = pr.rb_x + vx.x; pr.lb_y = pr.rb_y + vx.y;
    }

    /**
     * Drives mode 5 (the rb handle): lt stays put, both extents follow the snapped finger, and
     * corner snapping is tried before edge lines.
     */
    public void resizeBottomRightCorner(PointRect pr, float touchX, float touchY) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点吸附后作为 rb，lt 固定
        Point2D point = snapPoint(touchX, touchY);
        pr.rb_x = point.x; pr.rb_y = point.y;
        Vector2D r4 = new Vector2D(pr.rb_x, pr.rb_y, pr.lt_x, pr.lt_y);
        float cX = r4.dotProduct(xAxis);
        float cY = r4.dotProduct(yAxis);
        // Each extent keeps at least 40 units; when one is forced, its axis snap and any corner
        // snap are dropped, since the corner moved off them.
        if (MathHelper.isZero(cX, 40f)) {
            cX = cX > 0 ? 40f : -40f;
            snapX.clear();
            snapPoint=null;
        }
        if (MathHelper.isZero(cY, 40f)) {
            cY = cY > 0 ? 40f : -40f;
            snapY.clear();
            snapPoint=null;
        }
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D vsum = vx.add(vy);
        float ex = pr.lt_x - vsum.x;
        pr.rb_x = ex; pr.rb_y = pr.lt_y - vsum.y;
        pr.rt_x = pr.rb_x + vy.x; pr.rt_y = pr.rb_y + vy.y;
        pr.lb_x = pr.rb_x + vx.x; pr.lb_y = pr.rb_y + vx.y;
    }

    /**
     * Drives mode 3 (the rt handle): lb stays put, rt follows the snapped finger, and lt and rb
     * are derived from rt along the two axis vectors.
     */
    public void resizeTopRightCorner(PointRect pr, float touchX, float touchY) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点吸附后作为 rt，lb 固定
        Point2D point = snapPoint(touchX, touchY);
        pr.rt_x = point.x; pr.rt_y = point.y;
        Vector2D r4 = new Vector2D(pr.rt_x, pr.rt_y, pr.lb_x, pr.lb_y);
        float cX = r4.dotProduct(xAxis);
        float cY = r4.dotProduct(yAxis);
        if (MathHelper.isZero(cX, 40f)) {
            cX = cX > 0 ? 40f : -40f;
            snapX.clear();
            snapPoint=null;
        }
        if (MathHelper.isZero(cY, 40f)) {
            cY = cY > 0 ? 40f : -40f;
            snapY.clear();
            snapPoint=null;
        }
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D vsum = vx.add(vy);
        float ex = pr.lb_x - vsum.x;
        pr.rt_x = ex; pr.rt_y =pr.lb_y - vsum.y;
        pr.lt_x = pr.rt_x + vx.x; pr.lt_y = pr.rt_y + vx.y;
        pr.rb_x = pr.rt_x + vy.x; pr.rb_y = pr.rt_y + vy.y;
    }

    /**
     * Drives mode 2 (the lt-rt midpoint handle). rb stays put, the width stays as it was at
     * touch-down, and only the extent along the file's y axis follows the finger.
     */
    public void resizeLeftEdge(PointRect pr, float touchX, float touchY, float width) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点按坐标轴吸附后作为 lt，rb 固定
        Point2D point = snapAxes(touchX, touchY);
        pr.lt_x = point.x; pr.lt_y = point.y;
        Vector2D r4 = new Vector2D(pr.lt_x, pr.lt_y, pr.rb_x, pr.rb_y);
        float cY = r4.dotProduct(yAxis);
        if (MathHelper.isZero(cY, 40f)) {
            cY = cY > 0 ? 40f : -40f;
            snapY.clear();
            snapPoint=null;
        }

        float cX = width; // 宽度保持拖动开始时的值
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D vsum = vx.add(vy);
        float ex = pr.rb_x - vsum.x;
        pr.lt_x = ex; pr.lt_y =pr.rb_y - vsum.y;
        pr.rt_x = pr.lt_x + vx.x; pr.rt_y = pr.lt_y + vx.y;
        pr.lb_x = pr.lt_x + vy.x; pr.lb_y = pr.lt_y + vy.y;
    }



    /**
     * Moves start by (dx, dy) into dst. The corners lt, lb, rt and rb are tried in turn, and a
     * snap changes dx and dy for the corners tried after it and for the final result.
     */
    public void moveRect(PointRect dst, PointRect start, float dx, float dy) {
        Point2D pl = new Point2D(start.lt_x,start.lt_y);
        Point2D pbl = new Point2D(start.lb_x,start.lb_y);
        Point2D plr = new Point2D(start.rt_x,start.rt_y);
        Point2D pbr = new Point2D(start.rb_x,start.rb_y);
        Point2D[] ps={pl,pbl,plr,pbr};

        // 先按坐标轴吸附一次，之后只再找吸附点
        boolean snaped=false;
        for (Point2D p : ps) {
            float px =p.x+dx;
            float py = p.y+dy;
            Point2D fp;
            if (snaped){
                fp=findNearestPoint(px,py);
            }else {
                fp=snapPoint(px, py);
            }
            // The first corner that lands on an edge line fixes the delta, and later corners can
            // only improve it with a corner snap, which ends the search. Once snaped is true fp
            // may be null, but then snapPoint is also null and this test fails.
            if (snapPoint!=null||(!snaped&&(snapX.hasRect()||snapY.hasRect()))) {
                // Example: lt at (10,10), dx 33 and an x edge at 40: lt.x 43 snaps to 40, so dx
                // becomes 30 for every corner.
                dx = fp.x-p.x;
                dy = fp.y-p.y;
                if (snapPoint!=null)break;
                snaped=true;
            }
        }


        dst.lt_x = start.lt_x + dx;
        dst.lt_y = start.lt_y + dy;
        dst.lb_x = start.lb_x + dx;
        dst.lb_y = start.lb_y + dy;
        dst.rt_x = start.rt_x + dx;
        dst.rt_y = start.rt_y + dy;
        dst.rb_x = start.rb_x + dx;
        dst.rb_y = start.rb_y + dy;

    }

    /**
     * Implemented by the host; getClient may return null, in which case remote pan and zoom are
     * skipped.
     */
    public interface OnPositionChangedListener {
        void onFileTapped(ProgramFile file);

        void onDrop(View view, DragEvent event, boolean handled);

        void onFileMoved(ProgramFile file);


        DeviceSocket getClient();

        void onFileSelected(ProgramFile file);
    }

    /**
     * Runs on the io scheduler; the emitted value only signals that the thumbnail has been
     * resolved.
     */
    private static void loadThumb(Media media, ObservableEmitter emitter) {
        DeviceSocket.resolveThumb(media);
        emitter.onNext(1);
    }

    private static void onThumbFailure(Throwable throwable) {
    }

    /**
     * May run off the main thread, so postInvalidate is used, since invalidate must be called on
     * the UI thread.
     */
    private void onThumbReady(Object ignored) {
        postInvalidate();
        Logger.log("postInva");
    }

    /**
     * Only files are searched; a null id or no match clears the selection, and either way the view
     * redraws.
     */
    public ProgramFile selectFileById(String id) {
        if (id != null) {
            for (ProgramFile g : files) {
                if (id.equals(g.getId())) {
                    selectedFile = g;
                    invalidate();
                    return selectedFile;
                }
            }
        }
        selectedFile = null;
        invalidate();
        return null;
    }

    /**
     * The view's origin is X minus Nx: X 150 and Nx 50 give offset 100, and panning cannot go
     * below -50.
     */
    public void applyCanvasPosition(CanvasPosition cp) {
        if (cp == null) return;
        this.canvasPosition = cp;
        // 视图左上角对应的画布坐标
        canvasOffsetX = this.canvasPosition.getX() - this.canvasPosition.getNx();
        canvasOffsetY = this.canvasPosition.getY() - this.canvasPosition.getNy();
        minOffsetX = -canvasPosition.getNx();
        minOffsetY = -canvasPosition.getNy();
        // Labels are rebuilt because their layouts depend on the canvas and text size.
        setScreens(screens);
        updateScale();
        invalidate();
    }

    /**
     * The selection is kept across a reload by matching ids. The new object replaces the old one
     * and is reported through onFileMoved, so the host sees the instance it holds now.
     */
    public void setFiles(List<ProgramFile> pfs) {
        this.files = pfs != null ? pfs : new ArrayList<>();
        if (selectedFile != null) {
            String id = selectedFile.getId();
            selectedFile = null;
            for (ProgramFile g : files) {
                if (g.getId().equals(id)) {
                    selectedFile = g;
                    if (listener != null) {
                        listener.onFileMoved(selectedFile);
                    }
                    invalidate();
                    return;
                }
            }
        }
        invalidate();
    }

    /**
     * Each label is laid out to its screen's width truncated to int; StaticLayout.Builder exists
     * only from API 23, hence the older constructor below that.
     */
    public void setScreens(List<ProgramFile> screens) {
        this.screens = screens != null ? screens : new ArrayList<>();
        if (showNames) {
            labels = new ArrayList<>(this.screens.size());
            for (ProgramFile screen : this.screens) {
                CharSequence text = screen.getName();
                int w = (int) screen.getPosition().getWidth();
                Logger.log(w);
                StaticLayout layout;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, w)
                            .setMaxLines(1)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
                } else {

                    layout = new StaticLayout(text, 0, text.length(), textPaint,
                            w, Layout.Alignment.ALIGN_NORMAL,
                            1.0f, 0f, false,
                            null, 0);

                }
                labels.add(new FileLabel(screen, layout, textPaint, screenPaint));
            }
        } else {
            labels = Collections.emptyList();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so everything below is an overlay on top of them.
        super.dispatchDraw(canvas);
        if (files == null || canvasPosition == null) return;
        // 切换到画布坐标系
        canvas.scale(scale, scale, 0, 0);
        canvas.translate(-canvasOffsetX, -canvasOffsetY);

        if (screens != null) {
            for (FileLabel l : labels) {
                l.draw(canvas);
            }
        }

        if (!auxMode) {

            if (screens != null) {
                // FileLabel recolours this shared paint, so the outline colour is set again here.
                screenPaint.setColor(0xFF131313);
                for (ProgramFile screen : screens) {
                    PointRect pr = screen.getPosition();
                    drawPositionOutline(canvas, screenPaint, pr, false);
                }
            }
            for (ProgramFile screen : files) {
                PointRect pr = screen.getPosition();
                Media media = screen.getMedia();
                drawPositionOutline(canvas, outlinePaint, pr, false);
            }
        } else {
            if (displayMode) {

                if (screens != null) {
                    screenPaint.setColor(0xFF131313);
                    for (ProgramFile screen : screens) {
                        PointRect pr = screen.getPosition();

                        drawPositionOutline(canvas, screenPaint, pr, false);
                    }
                }
                for (ProgramFile screen : files) {
                    PointRect pr = screen.getPosition();
                    Media media = screen.getMedia();

                    // With no thumbnail yet, a load starts on the io scheduler and this frame
                    // draws only the outline; onThumbReady triggers a redraw that decodes the
                    // result.
                    if (media.getThumb() == null) {

                        io.reactivex.Observable.create(emitter -> loadThumb(media, emitter))
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(this::onThumbReady, KommanderEditFragment::onThumbFailure);

                    } else {
                        // The base64 thumbnail is decoded on every draw and stretched into the
                        // rectangle returned by pr.rect().
                        Bitmap bitmap = ImageCache.decodeBase64Bitmap(media.getThumb());
                        if (bitmap != null) {

                            canvas.drawBitmap(bitmap,
                                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    pr.rect(),
                                    outlinePaint);
                        }
                    }
                    drawPositionOutline(canvas, outlinePaint, pr, false);

                }
            }

        }


        if (hoverFile != null) {
            PointRect pr = hoverFile.getPosition();
            drawPositionOutline(canvas, hoverPaint, pr, false);
        }


        // The selection outline is hidden while panning and when the hover outline already covers
        // it; media type 2 gets no handles, just as touch-down forces it into move mode.
        if (!actionMove && selectedFile != null && selectedFile != hoverFile) {
            PointRect pr = selectedFile.getPosition();
            drawPositionOutline(canvas, selectedPaint, pr, selectedFile.getMedia().getType() != 2);
        }

        // A corner snap is shown as a circle of radius snapTolerance/3; otherwise each axis snap
        // that owns a rect is drawn as a line across the visible canvas.
        if (snapPoint != null) {
            canvas.drawCircle(snapPoint.x, snapPoint.y, snapTolerance / 3, guidePaint);
        } else {
            if (snapY.hasRect()) {
                float v = snapY.position;
                float ox = canvasOffsetX;
                // The line starts at the view's left edge in canvas units and spans W units, the
                // visible canvas width.
                canvas.drawLine(ox, v, ox + canvasPosition.getW(), v, guidePaint);
            }


            if (snapX.hasRect()) {
                float v = snapX.position;
                float oy = canvasOffsetY;
                canvas.drawLine(v, oy, v, oy + canvasPosition.getH(), guidePaint);
            }
        }


    }

    public ProgramFile getSelect() {
        return selectedFile;
    }

    /**
     * Rebuilds or clears the labels right away.
     */
    public void setShowNames(boolean show) {
        this.showNames = show;
        setScreens(screens);
    }

    /**
     * Tracks the topmost file under the drag, hands dropped media to it in display mode, and
     * returns true so the view keeps receiving drag events.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_EXITED:
                hoverFile = null;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                hoverFile = null;
                if (this.files != null) {
                    // Files are searched from the end, the last drawn and so topmost, and the
                    // first one containing the point wins.
                    for (int i = this.files.size() - 1; i >= 0; i--) {
                        ProgramFile file = this.files.get(i);
                        PointRect pr = file.getPosition();
                        if (pr.contains(toCanvasX(event.getX()), toCanvasY(event.getY()))) {
                            hoverFile = file;
                            break;
                        }
                    }
                }

                break;
            case DragEvent.ACTION_DROP:
                // In display mode the dropped local state is assumed to be a Media and replaces
                // the hovered file's media; the listener is told whether any file was under the
                // drop.
                if (displayMode && hoverFile != null) {
                    // 获取拖拽数据
                    Media media = (Media) event.getLocalState();
                    hoverFile.setMedia(media);
                }
                listener.onDrop(KommanderEditFragment.this, event, hoverFile != null);
                hoverFile = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (canvasPosition != null) {
            updateScale();
            setScreens(screens);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (files == null) return false;
        // Masks out the pointer index so multi-finger actions compare correctly.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // In simple mode all later events of a gesture are refused, so a touch can only select.
        if (simpleMode) {
            if (action != MotionEvent.ACTION_DOWN) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownRawX = event.getX();
                touchDownRawY = event.getY();
                dragStartX = toCanvasX(touchDownRawX);
                dragStartY = toCanvasY(touchDownRawY);
                startOriginX = canvasOffsetX;
                startOriginY = canvasOffsetY;
                // In pan mode no file is hit-tested, and the selection stays.
                if (actionMove) {
                    dragMode = -1;
                } else {

                    if (simpleMode) {
                        dragMode = -1;

                    } else {
                        // The selected file's handles are tested first, so its handles win even
                        // where another file overlaps them.
                        if (selectedFile != null) {
                            dragMode = hitTestHandle(dragStartX, dragStartY, selectedFile.getPosition());
                        } else {
                            dragMode = -1;
                        }
                    }


                    if (dragMode == -1) {
                        // Then the topmost file whose handles or body contain the point is
                        // selected.
                        for (int i = files.size() - 1; i >= 0; i--) {
                            ProgramFile file = files.get(i);
                            PointRect pr = file.getPosition();
                            dragMode = hitTestHandle(dragStartX, dragStartY, pr);
                            if (dragMode != -1) {
                                selectedFile = files.get(i);
                                break;
                            }
                        }
                    }
                    // A touch on empty canvas clears the selection, and the listener is told with
                    // null.
                    if (dragMode == -1) {
                        selectedFile = null;
                        invalidate();
                    }
                    if (listener != null) {
                        listener.onFileSelected(selectedFile);
                    }

                    if (selectedFile != null) {
                        // Media type 2 is always moved, whatever handle was hit.
                        if (selectedFile.getMedia().getType() == 2) {
                            dragMode = 8;
                        }
                        Logger.log(selectedFile);
                        touchDownTime = System.currentTimeMillis();
                        // The snapshot and snap tables are built after the mode is final, because
                        // prepareSnapping reads dragMode.
                        dragRect = new PointRect(selectedFile.getPosition());
                        prepareSnapping();
                    }
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {

                // A second finger more than 10 pixels away starts pinch mode, which blocks both
                // file edits and the pan on release.
                pinchDistance = pointerDistance(event);
                if (pinchDistance > 10)
                    dragMode = 10; // 开始双指缩放
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (dragMode == 10) {
                    float newDistance = pointerDistance(event);
                    // One zoom step per pinch: fingers farther apart at lift call
                    // scaleCanvas(true), which in display mode shrinks W and H by 0.8 and enlarges
                    // the content.
                    scaleCanvas(newDistance > pinchDistance);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The pan is applied only here, on release or cancel, because ACTION_MOVE ignores
                // pan mode.
                if (dragMode != 10 && actionMove) {
                    float newX = toCanvasX(event.getX());
                    float newY = toCanvasY(event.getY());
                    float deltaCx = newX - dragStartX;
                    float deltaCy = newY - dragStartY;
                    // The new offset is the start offset minus the finger's canvas delta: a drag
                    // from canvas x 500 to 600 with start offset 100 gives 0, clamped to no less
                    // than minOffsetX.
                    float x = startOriginX - deltaCx;
                    float y = startOriginY - deltaCy;
                    x = Math.max(minOffsetX, x);
                    y = Math.max(minOffsetY, y);
                    if (System.currentTimeMillis() - lastMoveTime > 80) {
                        lastMoveTime = System.currentTimeMillis();
                        moveCanvas(x, y);
                    }
                }

                // A release within 200 ms of touch-down in move mode is a tap: the topmost file
                // containing the touch-down point is selected and reported.
                if (dragMode == 8 && System.currentTimeMillis() - touchDownTime < 200) {
                    for (int i = files.size() - 1; i >= 0; i--) {
                        ProgramFile file = files.get(i);
                        PointRect pr = file.getPosition();
                        dragMode = hitTestHandle(dragStartX, dragStartY, pr);
                        if (pr.contains(dragStartX, dragStartY)) {
                            selectedFile = files.get(i);
                            break;
                        }
                    }
                    if (listener != null) {
                        listener.onFileSelected(selectedFile);
                    }
                } else {
                    // Any other release with a selection, including the end of a resize, is
                    // reported as a tap on the selected file.
                    if (selectedFile != null) {
                        if (listener != null) {
                            listener.onFileTapped(selectedFile);
                        }
                    }

                }
                // The mode and all snap state are reset so the guides vanish on the next draw.
                dragMode = -1;
                snapY.clear();
                snapX.clear();
                snapPoint=null;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (dragMode == 10) {
                    break;
                }
                // Moves in the first 200 ms are ignored, so finger jitter during a tap does not
                // nudge the file.
                if (System.currentTimeMillis() - touchDownTime < 200) {
                    break;
                }
                if (actionMove) {
                    break;
                }

                float newX = toCanvasX(event.getX());
                float newY = toCanvasY(event.getY());
                // The pointer is clamped to the canvas lower bounds before the delta is taken.
                if (newX < minOffsetX) {
                    newX = minOffsetX;
                }
                if (newY < minOffsetY) {
                    newY = minOffsetY;
                }

                // The delta is the total since touch-down and is applied to the dragRect snapshot,
                // not to the rectangle as it is now.
                float deltaCx = newX - dragStartX;
                float deltaCy = newY - dragStartY;

                // 按命中的手柄缩放、平移或旋转
                switch (dragMode) {
                    case 0: {
                        // Mode 0 is the lt-lb midpoint handle: the finger drives lt and the height
                        // stays fixed.
                        resizeTopEdge(selectedFile.getPosition(), dragRect.lt_x + deltaCx, dragRect.lt_y + deltaCy,dragRect.getHeight());
                        break;
                    }
                    case 4: {
                        resizeBottomEdge(selectedFile.getPosition(), dragRect.rb_x + deltaCx, dragRect.rb_y + deltaCy,dragRect.getHeight());
                        break;
                    }
                    case 6: {
                        // Mode 6 is the lb-rb midpoint handle: the finger drives rb and the width
                        // stays fixed.
                        resizeRightEdge(selectedFile.getPosition(), dragRect.rb_x + deltaCx, dragRect.rb_y + deltaCy,dragRect.getWidth());
                        break;
                    }
                    case 2: {
                        resizeLeftEdge(selectedFile.getPosition(), dragRect.lt_x + deltaCx, dragRect.lt_y + deltaCy,dragRect.getWidth());
                        break;
                    }
                    case 1: {
                        resizeTopLeftCorner(selectedFile.getPosition(), dragRect.lt_x + deltaCx, dragRect.lt_y + deltaCy);
                        break;
                    }
                    case 7: {
                        resizeBottomLeftCorner(selectedFile.getPosition(), dragRect.lb_x + deltaCx, dragRect.lb_y + deltaCy);
                        break;
                    }
                    case 5: {
                        resizeBottomRightCorner(selectedFile.getPosition(), dragRect.rb_x + deltaCx, dragRect.rb_y + deltaCy);
                        break;
                    }
                    case 3: {
                        resizeTopRightCorner(selectedFile.getPosition(), dragRect.rt_x + deltaCx, dragRect.rt_y + deltaCy);
                        break;
                    }
                    case 8: {
                        moveRect(selectedFile.getPosition(), dragRect, deltaCx, deltaCy);
                        break;
                    }
                    case 9: {
                        // Rotation uses the pointer's absolute canvas position, not the delta.
                        rotateRect(selectedFile.getPosition(), newX, newY);
                        break;
                    }
                    default: {
                        break;
                    }

                }
                // The listener hears about every processed move while a file is selected, even
                // when no handle is active.
                if (selectedFile != null) {
                    if (listener != null) {
                        listener.onFileMoved(selectedFile);
                    }
                }
                break;
            }

        }


        // Every handled event redraws, so snap guides and handles follow the finger.
        invalidate();

        return true;
    }

    public void setActionMove(boolean actionMove) {
        this.actionMove = actionMove;
        invalidate();
    }

    /**
     * Uses postInvalidate, so it may be called off the UI thread.
     */
    public void setAuxMode(boolean auxMode) {
        this.auxMode = auxMode;
        postInvalidate();
    }

    /**
     * No redraw is requested here; the change shows on the next draw.
     */
    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }


    /**
     * Finger spacing at pointer-down, compared at pointer-up to choose the zoom direction.
     */
    float pinchDistance; // 双指捏合时的初始距离

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Files are set first so the selection is remapped. applyCanvasPosition rebuilds labels with
     * the old screens, and setScreens then rebuilds them for the new ones.
     */
    public void setProjectInfo(ProjectInfo info) {
        setFiles(info.getProgramFiles());
        applyCanvasPosition(info.getCanvasPosition());
        setScreens(info.getScreens());
        invalidate();
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        invalidate();
    }

    /**
     * Keeps the centre, width and height and turns the rectangle so the side through lt and rt
     * faces the pointer. Within 3 degrees of a canvas axis, or near a guide axis, the direction
     * locks to it.
     */
    public void rotateRect(PointRect ro, float newMx, float newMy) {
        float cx = (ro.lt_x + ro.rb_x) / 2f, cy = (ro.lt_y + ro.rb_y) / 2f;
        float w = ro.getWidth();
        float h = ro.getHeight();
        Vector2D perp = new Vector2D(cx, cy, newMx, newMy).normalize();
        // The rectangle is left untouched when the direction has zero length.
        if (perp.length() == 0) return;

        // 接近坐标轴（3 度以内）或已有方向时吸附到该方向
        Vector2D yAxis = Vector2D.yAxis;
        float angle = perp.angleTo(yAxis);

        if (MathHelper.equals(angle, (float) Math.PI, 0.05235988f)){
            perp=yAxis.multiply(-1);
        }else if (MathHelper.isZero(angle, 0.05235988f)){
            perp=yAxis.multiply(1);
        }else {
            yAxis=Vector2D.xAxis;
            angle = perp.angleTo(yAxis);

            if (MathHelper.equals(angle, (float) Math.PI, 0.05235988f)){
                perp=yAxis.multiply(-1);
            }else if (MathHelper.isZero(angle, 0.05235988f)){
                perp=yAxis.multiply(1);
            }else {



                for (Vector2D line: guideAxes){
                    // The tolerance passed for guide axes is scale*100; the first matching axis
                    // wins, flipped if it points the opposite way.
                    if (perp.isParallelTo(line,scale*100)){
                        boolean parallelDirTo = perp.isParallelDirTo(line,scale * 100);
                        perp=line.multiply(parallelDirTo ?1 :-1);
                        break;
                    }
                }

            }

        }

        // perp90 is perp turned by 90 degrees and spans the width; perp spans the height. Centre
        // (100,100), w 200, h 100 and pointer (100,300) give perp (0,1): lt (200,150), lb
        // (200,50), rt (0,150), rb (0,50).
        Vector2D perp90 = new Vector2D(-perp.y, perp.x);
        Vector2D s = perp90.multiply(w / 2);
        Vector2D i = perp.multiply(h / 2);
        float nx = cx - s.x;
        float ny = cy - s.y;
        ro.lt_x=nx+i.x;
        ro.lt_y=ny+i.y;
        ro.lb_x=nx-i.x;
        ro.lb_y=ny-i.y;

        float mx = cx + s.x;
        float my = cy + s.y;
        ro.rt_x=mx+i.x;
        ro.rt_y=my+i.y;
        ro.rb_x=mx-i.x;
        ro.rb_y=my-i.y;
    }


    /**
     * 拖动 lt：rb 固定，高度保持不变
     */
    public void resizeTopEdge(PointRect pr, float touchX, float touchY, float height) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点按坐标轴吸附后作为 lt
        Point2D point = snapAxes(touchX, touchY);
        pr.lt_x = point.x; pr.lt_y = point.y;
        // Used for mode 0, the lt-lb midpoint handle; with the height fixed, only the extent along
        // the file's x axis follows the finger, never below 40 units.
        Vector2D r2 = new Vector2D(pr.lt_x, pr.lt_y, pr.rb_x, pr.rb_y);
        float cX = r2.dotProduct(xAxis);
        if (MathHelper.isZero(cX, 40f)) {
            cX = cX > 0 ? 40f : -40f;
            snapX.clear();
            snapPoint=null;
        }
        float cY = height; // 高度保持拖动开始时的值
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D v = vx.add(vy);
        // lt = rb - (宽度向量 + 高度向量)
        float nx = pr.rb_x - v.x;
        float ny = pr.rb_y - v.y;
        pr.lt_x = nx; pr.lt_y = ny;
        pr.rt_x = nx + vx.x; pr.rt_y = ny + vx.y;
        pr.lb_x = nx + vy.x; pr.lb_y = ny + vy.y;
    }


    /**
     * Drives mode 6 (the lb-rb midpoint handle). lt stays put, the width stays as it was at
     * touch-down, and only the extent along the file's y axis follows the finger.
     */
    public void resizeRightEdge(PointRect pr, float touchX, float touchY, float width) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点按坐标轴吸附后作为 rb，lt 固定
        Point2D point = snapAxes(touchX, touchY);
        pr.rb_x = point.x; pr.rb_y = point.y;
        Vector2D r4 = new Vector2D(pr.rb_x, pr.rb_y, pr.lt_x, pr.lt_y);
        float cY = r4.dotProduct(yAxis);
        if (MathHelper.isZero(cY, 40f)) {
            cY = cY > 0 ? 40f : -40f;
            snapY.clear();
            snapPoint=null;
        }
        // The width is negated because the extents are measured from the dragged rb toward the
        // fixed lt.
        float cX = -width; // 宽度保持拖动开始时的值
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D vsum = vx.add(vy);
        float ex = pr.lt_x - vsum.x;
        pr.rb_x = ex; pr.rb_y = pr.lt_y - vsum.y;
        pr.rt_x = pr.rb_x + vy.x; pr.rt_y = pr.rb_y + vy.y;
        pr.lb_x = pr.rb_x + vx.x; pr.lb_y = pr.rb_y + vx.y;
    }

    /**
     * Drives mode 7 (the lb handle): rt stays put, lb follows the snapped finger, and lt and rb
     * are derived from lb along the two axis vectors.
     */
    public void resizeBottomLeftCorner(PointRect pr, float touchX, float touchY) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();
        // 拖动点吸附后作为 lb，rt 固定
        Point2D point = snapPoint(touchX, touchY);
        pr.lb_x = point.x; pr.lb_y = point.y;
        Vector2D r4 = new Vector2D(pr.lb_x, pr.lb_y, pr.rt_x, pr.rt_y);
        float cX = r4.dotProduct(xAxis);
        float cY = r4.dotProduct(yAxis);
        if (MathHelper.isZero(cX, 40f)) {
            cX = cX > 0 ? 40f : -40f;
            snapX.clear();
            snapPoint=null;
        }
        if (MathHelper.isZero(cY, 40f)) {
            cY = cY > 0 ? 40f : -40f;
            snapY.clear();
            snapPoint=null;
        }
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D vsum = vx.add(vy);
        float ex = pr.rt_x - vsum.x;
        pr.lb_x = ex; pr.lb_y = pr.rt_y - vsum.y;
        pr.lt_x = pr.lb_x + vy.x; pr.lt_y = pr.lb_y + vy.y;
        pr.rb_x = pr.lb_x + vx.x; pr.rb_y = pr.lb_y + vx.y;
    }

    /**
     * 拖动左上角：吸附后作为 lt，rb 固定，宽高不小于 40。
     */
    public void resizeTopLeftCorner(PointRect pr, float touchX, float touchY) {
        Vector2D xAxis = pr.xAxis();
        Vector2D yAxis = pr.yAxis();

        // 吸附到最近的吸附点或吸附线
        Point2D point = snapPoint(touchX, touchY);
        pr.lt_x = point.x; pr.lt_y = point.y;

        // Drives mode 1 (the lt handle). Unrotated, with rb at (200,100) and the finger snapped to
        // (190,20), cX 10 becomes 40, so lt ends at (160,20).
        Vector2D r2 = new Vector2D(pr.lt_x, pr.lt_y, pr.rb_x, pr.rb_y);
        float cX = r2.dotProduct(xAxis);
        float cY = r2.dotProduct(yAxis);
        if (MathHelper.isZero(cX, 40f)) {
            cX = cX > 0 ? 40f : -40f;
            snapX.clear();
            snapPoint=null;
        }
        if (MathHelper.isZero(cY, 40f)) {
            cY = cY > 0 ? 40f : -40f;
            snapY.clear();
            snapPoint=null;
        }
        Vector2D vx = xAxis.multiply(cX);
        Vector2D vy = yAxis.multiply(cY);
        Vector2D v = vx.add(vy);
        // lt = rb - (宽度向量 + 高度向量)
        float nx = pr.rb_x - v.x;
        float ny = pr.rb_y - v.y;
        pr.lt_x = nx; pr.lt_y = ny;
        pr.rt_x = nx + vx.x; pr.rt_y = ny + vx.y;
        pr.lb_x = nx + vy.x; pr.lb_y = ny + vy.y;
    }



}
