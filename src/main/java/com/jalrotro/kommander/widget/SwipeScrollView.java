/*
 * Horizontal drawer that slides itself with translationX between two rest positions worked out
 * from its width. onSizeChanged sets minScroll and maxScroll from the left edge and width, parks
 * the view at the end chosen by direction and makes it invisible. onInterceptTouchEvent records
 * the down point and takes over the gesture once a horizontal drag or fling shows; onTouchEvent
 * then follows the finger within the range and, on release, snaps to one end with the Scroller,
 * which computeScroll advances frame by frame.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jalrotro.kapollo.R;

/**
 * 左右方向的抽屉滚动效果
 */
public class SwipeScrollView extends FrameLayout {

    private int minScroll;
    private int maxScroll;

    // 滚动方向
    private int direction = 0;
    private int width;

    private boolean scrollPending = false;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    // 触摸坐标
    private float downX;
    private float downY;
    // 是否进入拖动状态
    private boolean dragging;
    private int originLeft;
    private int originTop;
    private int originBottom;

    /**
     * Holds a left position in parent coordinates, not the translation itself; setTranslationX
     * converts one into the other.
     */
    private int currentOffset;
    private int touchSlop;

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void init(Context context) {
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.SwipeScrollView);
        // Reads the styleable's first attribute as direction, 1 when unset; recycle returns the
        // pooled TypedArray.
        direction = ta.getInt(0, 1);
        ta.recycle();
        init(context);
    }

    private void scrollToMax() {
        // currentOffset jumps to the target at once while the Scroller animates from the old
        // value; computeScroll applies the frames.
        scroller.startScroll(currentOffset, 0, maxScroll - currentOffset, 0);
        currentOffset = maxScroll;
        invalidate();
    }

    private void scrollToMin() {
        scroller.startScroll(currentOffset, 0, minScroll - currentOffset, 0);
        currentOffset = minScroll;
        invalidate();
    }

    @Override
    public void setTranslationX(float translationX) {
        // Applies to every caller: the value is taken as a left position and originLeft is
        // subtracted. Example: originLeft 0, width 400, direction 1 gives moveTo(400), a
        // translation of 400, one width to the right.
        super.setTranslationX(translationX - originLeft);
    }

    private void moveTo(int position) {
        setTranslationX(position);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // When the animation lands on the end onSizeChanged parks the view at (min for direction
        // 0, max for direction 1), the soft keyboard is hidden.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            moveTo(currX);
            invalidate();
            if ((currX == minScroll && direction == 0) || (currX == maxScroll && direction == 1)) {
                currentOffset = currX;
                // 关闭输入法
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /*==================================== intercept touch event ========================================*/


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Raw screen coordinates are used because the view's own coordinates shift as it is
        // translated.
        float x = ev.getRawX();
        float y = ev.getRawY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        trackMovement(ev);
        switch (ev.getAction()) {
            // The down point and origin recorded here also serve onTouchEvent when no child takes
            // the gesture.
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = x;
                downY = y;
                originLeft = getLeft();
                originTop = getTop();
                originBottom = getBottom();
                currentOffset = originLeft;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Velocity is in pixels per second: a horizontal speed above 600 that beats
                    // the vertical one, or a horizontal move of at least touchSlop that beats the
                    // vertical move, starts a drag. Example: touchSlop 8, 10 px right and 3 px
                    // down, so intercept.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    // 速度较快且方向为横向时拦截
                    if ((Math.abs(vX) > 600 && Math.abs(vX) > Math.abs(vY))
                            // 位移满足
                            || (Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY))) {
                        intercept = true;
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                velocityTracker.clear();
                break;
            default:break;
        }
        // Once dragging is set, returning true takes the rest of the gesture from any child.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    // Tracks the event in coordinates that do not shift as the view is translated.
    private void trackMovement(MotionEvent ev) {
        float dx = getTranslationX();
        ev.offsetLocation(dx, 0);
        velocityTracker.addMovement(ev);
        ev.offsetLocation(-dx, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        originLeft = getLeft();
        originTop = getTop();
        originBottom = getBottom();
        if (direction == 1) {
            minScroll = originLeft;
            maxScroll = minScroll + w;
            moveTo(maxScroll);
            currentOffset = maxScroll;
        } else {
            minScroll = originLeft - w;
            maxScroll = originLeft;
            moveTo(minScroll);
            currentOffset = minScroll;
        }
        this.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        trackMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Position is originLeft plus the finger's travel since the down event, clamped to
                // the range. Example: min 0, max 400, 150 px right gives 150; 500 px right gives
                // 400.
                currentOffset = (int) (originLeft + x - downX);
                if (currentOffset < minScroll) {
                    currentOffset = minScroll;
                } else if (currentOffset > maxScroll) {
                    currentOffset = maxScroll;
                }
                moveTo(currentOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Beyond 600 px/s left or right a fling decides the end; otherwise the half-width
                // rule does. Example: width 400, min 0, slow release at 150 is under 200, so min;
                // at 250, max.
                velocityTracker.computeCurrentVelocity(1000);
                float vX = velocityTracker.getXVelocity();
                // 快速拉动
                if (vX < -600) {
                    scrollToMin();
                } else if (vX > 600) {
                    scrollToMax();
                } else {
                    // 或者依据当前位置判断
                    if (currentOffset - minScroll < width / 2) {
                        scrollToMin();
                    } else {
                        scrollToMax();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {

    }


    public interface OnScrollChangeListener {

    }
}
