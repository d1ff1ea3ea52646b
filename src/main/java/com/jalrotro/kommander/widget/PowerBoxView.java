/*
 * Lays out one item view per TempMode in wrapping rows, then draws a label and connector lines
 * between the items. set stores the CommandPackages, whose eachRowShowCount limits how many items
 * go in a row, and populate inflates dimmed items tagged with their mode, whose clicks go to the
 * ItemChildClickListener. onMeasure and onLayout walk the children with the same wrapping rule.
 * onLayout then rebuilds linePath from the placed positions, and dispatchDraw paints that path
 * beneath the children. updateItemAlpha later brightens each item whose device parameter is not
 * "0".
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.TempMode;

import java.util.List;
import java.util.Map;

import logging.Logger;

public class PowerBoxView extends ViewGroup {

    public PowerBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {


        // The stroke is 3dp wide, and the 10dp CornerPathEffect rounds the bends where the
        // connector path turns.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xff1790bd);
        linePaint.setAntiAlias(true);
        linePaint.setTextSize(10);
        linePaint.setPathEffect(new CornerPathEffect(getResources().getDisplayMetrics().density * 10));


        textPaint.setColor(0xff5a91ca);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The label is 20dp tall. dispatchDraw also uses this size as the label's baseline y, so
        // the text sits at the top edge.
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 20);

    }

    public interface ItemChildClickListener {
        void onItemChildClick(PowerBoxView parent, View v, TempMode model);
    }

    private ItemChildClickListener itemChildClickListener;

    private void notifyItemChildClick(TempMode model, View v) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(this, v, model);
        }
    }


    Paint linePaint = new Paint();
    Paint textPaint = new TextPaint();

    private String label;

    private CommandPackages commandPackages;

    public void populate(String label, List<TempMode> modes) {
        removeAllViews();
        this.label = label;

        // With null modes the box is left empty but still redraws, so the new label is shown.
        if (modes == null) {
            invalidate();
            return;
        }

        for (TempMode settingsPower : modes) {
            View view = View.inflate(getContext(), R.layout.item_power_box, null);
            addView(view);
            TextView title = view.findViewById(R.id.title);

            final float disableAlpha = 0.4f;

            // Every item starts at 0.4 alpha until updateItemAlpha finds its parameter.
            view.setAlpha(disableAlpha);
            title.setText(settingsPower.getName());

            view.setTag(settingsPower);
            // Each lambda captures its own mode, so a click reports the item that was tapped.
            view.setOnClickListener(v -> {
                notifyItemChildClick(settingsPower, v);
            });
        }

        invalidate();
    }

    public void updateItemAlpha(Map<String, SparseArray<TempMode>> deviceParams) {
        // Does nothing until set has supplied commandPackages, or when the map has no entry for
        // its device guid.
        if (commandPackages == null) return;
        SparseArray<TempMode> params = deviceParams.get(commandPackages.getDevGuid());

        if (params == null) return;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            try {
                TempMode mode = (TempMode) view.getTag();
                TempMode realMode = params.get(mode.getParamType());
                // Content "0" gives 0.4 and anything else gives 1. A parameter that is absent
                // leaves realMode null, and the exception is caught per child, so that item keeps
                // its alpha and the loop goes on.
                view.setAlpha(("0".equals(realMode.getContent())) ? 0.4f : 1f);
            } catch (Exception e) {

            }
        }
    }

    private void layoutChild(View child, int l, int t, int width, int height) {
        child.layout(l, t, l + width, t + height);
    }


    Path linePath = new Path();

    private void buildConnectorPath(){
        linePath.reset();

        if (getChildCount() <= 1) {
            return;
        }

        // Every child must be a ViewGroup whose first child is the drawn box. Lines attach to that
        // inner child's right and left edges and to its vertical centre, not to the outer item.
        ViewGroup first = (ViewGroup) getChildAt(0);

        float y = first.getTop() + (first.getChildAt(0).getTop() + first.getChildAt(0).getBottom()) / 2f;

        float space = linePaint.getStrokeWidth();


        float xxx = getResources().getDisplayMetrics().density * 7;

        // Row-to-row links run down this x, one stroke width inside the right edge.
        float xend = getWidth() - space;  // 最远可路由的x值

        ViewGroup preEmpty = (ViewGroup) null;
        for (int i = 1; i < getChildCount(); i++) {
            ViewGroup next = (ViewGroup) getChildAt(i);

            float x1 = first.getLeft() + first.getChildAt(0).getRight() - 1;
            float x2 = next.getLeft() + next.getChildAt(0).getLeft() + xxx;

            // The next item starting left of the previous box's right edge means it wrapped to a
            // new row. On the same row, a short segment runs from the previous box's right edge to
            // 7dp inside the next box.
            if (x2 < x1) {
                // 不在同一行

                if (preEmpty != null) {
                    float y2 = (float) (preEmpty.getChildAt(0).getTop() + preEmpty.getChildAt(0).getBottom()) / 2 + preEmpty.getTop();

                    linePath.moveTo(preEmpty.getLeft() + preEmpty.getChildAt(0).getRight() - 1, y2);
                    linePath.lineTo(xend, y2);
                    linePath.lineTo(xend, y);
                    linePath.lineTo(first.getLeft() + first.getChildAt(0).getRight() - 1, y);
                }

                y = next.getTop() + (next.getChildAt(0).getTop() + next.getChildAt(0).getBottom()) / 2f;

                // preEmpty remembers the last item of the row that just ended. At the next row
                // break, or after the loop, the path runs from that item's right edge out to xend,
                // down to the current row's centre y, and back left to that row's last item,
                // linking the row ends along the right side.
                preEmpty = first;
            } else {
                linePath.moveTo(x1, y);
                linePath.lineTo(x2, y);
            }

            first = next;
        }

        // Links the final row in the same way. With a single row, preEmpty is still null and
        // nothing is added.
        if (preEmpty != null) {
            float y2 = (float) (preEmpty.getChildAt(0).getTop() + preEmpty.getChildAt(0).getBottom()) / 2 + preEmpty.getTop();

            linePath.moveTo(preEmpty.getLeft() + preEmpty.getChildAt(0).getRight() - 1, y2);
            linePath.lineTo(xend, y2);
            linePath.lineTo(xend, y);
            linePath.lineTo(first.getLeft() + first.getChildAt(0).getRight() - 1, y);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (label != null) {
            canvas.drawText(label, getWidth() / 2f, textPaint.getTextSize(), textPaint);
        }
        // The path is drawn before super.dispatchDraw, so the children paint over it.
        canvas.drawPath(linePath, linePaint);
        super.dispatchDraw(canvas);
    }




    @Override
    protected void onLayout(boolean changed_, int l_, int t_, int r_, int b_) {
        final int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int maxRight = 0;

        int currentRowHeight = 0;

        int currentRowIndex = 0;

        // There is no per-row limit unless commandPackages gives a positive eachRowShowCount.
        int maxItemCountPerRow = Integer.MAX_VALUE;

        if (commandPackages != null && commandPackages.getEachRowShowCount() > 0) {
            maxItemCountPerRow = commandPackages.getEachRowShowCount();
        }

        final int HORIZONTAL_SPACE = 0;
        final int VERTICAL_SPACE = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            final int horizontalSpace = HORIZONTAL_SPACE;
            final int verticalSpace = VERTICAL_SPACE;

            // A row breaks when it already holds the maximum count, or when this child would pass
            // the right padding of the width given at layout time.
            if (currentRowIndex >= maxItemCountPerRow || paddingLeft + width + getPaddingRight() > getWidth()) {
                paddingTop = paddingTop + currentRowHeight + verticalSpace;
                currentRowHeight = height;

                layoutChild(child, getPaddingLeft(), paddingTop, width, height);

                maxRight = Math.max(maxRight, paddingLeft + getPaddingRight());
                paddingLeft = getPaddingLeft() + width + horizontalSpace;
                currentRowIndex = 0;
            } else {
                layoutChild(child, paddingLeft, paddingTop, width, height);
                paddingLeft += (width + horizontalSpace);
                currentRowHeight = Math.max(height, currentRowHeight);
            }

            currentRowIndex++;
        }

        buildConnectorPath();
        // Redraws so that the path just rebuilt from the new positions is shown.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int count = getChildCount();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();;

        // Starting values of 121dp for row height and 82dp for width make the first row at least
        // 121dp tall and the whole view at least 82dp wide.
        int currentRowHeight = (int) (getResources().getDisplayMetrics().density * 121);

        int currentRawMaxWidth = (int) (getResources().getDisplayMetrics().density * 82);

        int currentRowIndex = 0;

        int maxCount = Integer.MAX_VALUE;

        if (commandPackages != null && commandPackages.getEachRowShowCount() > 0) {
            maxCount = commandPackages.getEachRowShowCount();
        }

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();

            // Trace with density 2, zero padding, eachRowShowCount 3 and five 100px items: the
            // first three leave paddingLeft at 300. The fourth breaks the row, so width becomes
            // max(164, 300) = 300 and the next row starts 242px down (items no taller than that).
            // The fifth item ends at 200.
            if (currentRowIndex >= maxCount || paddingLeft + w + getPaddingRight() > widthSize) {
                currentRawMaxWidth = Math.max(currentRawMaxWidth, paddingLeft + getPaddingRight());
                paddingTop = paddingTop + currentRowHeight;
                paddingLeft = getPaddingLeft() + w;
                currentRowHeight = h;
                currentRowIndex = 0;
            } else {
                currentRowHeight = Math.max(h, currentRowHeight);
                paddingLeft += w;
            }
            currentRowIndex++;
        }

        currentRawMaxWidth = Math.max(currentRawMaxWidth, paddingLeft + getPaddingRight());

        //Add the height of last row (If there are any items available)
        Logger.log(currentRawMaxWidth, paddingTop + currentRowHeight, currentRowHeight);
        // Reports the wrapped content size whatever the spec modes are. The height is the top of
        // the last row plus that row's height.
        setMeasuredDimension(currentRawMaxWidth, paddingTop + currentRowHeight);
    }

    public void set(CommandPackages commandPackages) {
        this.commandPackages = commandPackages;
        populate(commandPackages.getPackageName(), commandPackages.getDeviceParamAdditionConfigList());
    }

    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        this.itemChildClickListener = listener;
    }
}
