/*
 * Lays out a week-style timetable: a left time column with hour ticks and labels drawn over the
 * children, and one column of TextView blocks per list passed to setSchedules. Each block's
 * position and size are stored in ScheduleLayoutParams, which onMeasure and onLayout apply
 * exactly. The view's own height is fixed at contentHeight. setSchedules needs viewWidth from
 * onSizeChanged and a ScrollView parent, which it scrolls to the earliest first schedule.
 */
package com.jalrotro.kommander.widget;

import app.helper.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Schedule;

import java.util.List;

public class KommandScheduleView extends ViewGroup {
    /**
     * Palette cycled by colorFor; a block's color depends on its column and its index within that
     * column.
     */
    private int[] colors = new int[]{
            -3814958,
            -6969933,
            -4084805,
            -1913390,
            -4667720,
            -6379080,
    };
    int contentHeight;
    int timeColumnWidth;
    int gap;
    Paint paint;

    public KommandScheduleView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public static class ScheduleLayoutParams extends ViewGroup.LayoutParams {
        /**
         * Offsets of the child's top-left corner inside this view, in pixels.
         */
        int x, y;

        public ScheduleLayoutParams(int x, int y, int width, int height) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    private int colorFor(int position) {
        // Wraps around the palette; for example position 7 gives colors[1].
        return colors[position % colors.length];
    }

    private TextView createItemView(int position, Schedule schedule) {
        TextView textView = new TextView(getContext());
        textView.setPadding(gap, gap, gap, gap);
        // A schedule gets a filled block showing its exec time and plan name; null gets an empty
        // outlined block for a stretch with no schedule.
        if (schedule != null) {
            textView.setText(schedule.getExectime() + "\n" + schedule.getPreplanName());
            textView.setBackgroundColor(colorFor(position));
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            int strokeSize = DensityUtil.dp2px(1);
            gradientDrawable.setStroke(strokeSize, colorFor(position));
            // The negative bottom inset extends the drawable one stroke width below the view, so
            // the bottom border falls outside the block's bounds.
            textView.setBackground(new InsetDrawable(gradientDrawable, 0, 0, 0, -strokeSize));
        }
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    private void init(Context context) {
        // 32 dp per hour over 24 hours; setSchedules and dispatchDraw both take their vertical
        // scale from this height.
        contentHeight = DensityUtil.dp2px(24 * 32);
        timeColumnWidth = DensityUtil.dp2px(55);
        gap = DensityUtil.dp2px(5);
        paint = new Paint();
        paint.setColor(0xFF999999);
        paint.setTextSize(DensityUtil.dp2px(14));
        paint.setStrokeWidth(DensityUtil.dp2px(1));
    }

    public void layoutChild(View child, ScheduleLayoutParams params) {
        child.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        child.layout(params.x, params.y, params.x + params.width, params.y + params.height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the ticks and hour labels on top of the child blocks.
        super.dispatchDraw(canvas);
        int timeColumnLeft = timeColumnWidth / 8;
        int timeGridHeight = contentHeight / 24;

        int verticalPadding = 1;

        // With a contentHeight of 768 px each hour row is 32 px, so the ticks sit at y = 3, 35, 67
        // and so on, each with its label baseline a little lower.
        for (int i = 0; i < 24; i++, verticalPadding += timeGridHeight) {
            canvas.drawLine(0, 2 + verticalPadding, timeColumnWidth / 8, verticalPadding + 2, paint);
            canvas.drawText(i + ":00", timeColumnLeft * 1.5f, verticalPadding + paint.getTextSize() * 0.8f, paint);
        }
    }

    public void setSchedules(List<Schedule>[] schedules) {
        removeAllViews();
        // Always splits the remaining width into 7 columns with 6 gaps, whatever schedules.length
        // is. Example: viewWidth 1080, timeColumnWidth 165 and gap 15 give (1080 - 165 - 90) / 7 =
        // 117 px.
        int width = (viewWidth - timeColumnWidth - (7 - 1) * gap) / 7;
        // Pixels per second of the day, so a time maps to y = secondOfDay * per.
        float per = contentHeight * 1.0f / LocalTime.MAX.toSecondOfDay();

        int x = timeColumnWidth;
        // Smallest first-schedule y over all columns. It stays Integer.MAX_VALUE when every list
        // is empty, and the parent then scrolls to 0.
        int top = Integer.MAX_VALUE;

        for (int i = 0; i < schedules.length; i++) {
            TextView textView;
            int y = 0;
            int position = i;
            List<Schedule> items = schedules[i];
            // An empty day becomes one outlined block spanning the full height.
            if (items.isEmpty()) {
                textView = createItemView(position, null);
                addView(textView, new ScheduleLayoutParams(x, y, width, contentHeight - y));
            } else {
                Schedule schedule = items.get(0);
                y = (int) (schedule.getExectime().toSecondOfDay() * per);
                top = Math.min(top, y);

                // Time before the first schedule is shown as an outlined block from the top.
                if (y != 0) {
                    textView = createItemView(position, null);
                    addView(textView, new ScheduleLayoutParams(x, 0, width, y - 0));
                }
                // Each block runs from one schedule's exec time to the next one's. Items must be
                // in ascending exec-time order, or the height goes negative. Block j uses color
                // position + j.
                for (int j = 1; j < items.size(); j++) {
                    Schedule schedule1 = items.get(j);
                    int bottom = (int) (schedule1.getExectime().toSecondOfDay() * per);
                    textView = createItemView(position + j, schedule);
                    addView(textView, new ScheduleLayoutParams(x, y, width, bottom - y));
                    y = bottom;
                    schedule = schedule1;
                }
                // The last schedule's block runs to the bottom of the day.
                textView = createItemView(position + items.size(), schedule);

                addView(textView, new ScheduleLayoutParams(x, y, width, contentHeight - y));
            }
            x += gap + width;
        }

        ((ScrollView) getParent()).smoothScrollTo(0, top == Integer.MAX_VALUE ? 0 : top);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child must carry ScheduleLayoutParams, or the cast fails.
            layoutChild(child, (ScheduleLayoutParams) child.getLayoutParams());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to contentHeight whatever the parent's spec, so a ScrollView parent can
        // scroll through the whole day.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ScheduleLayoutParams params = (ScheduleLayoutParams) child.getLayoutParams();
            child.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        }
    }

    int viewWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for setSchedules. It is 0 until the first size change, so schedules must be set
        // after the view has been sized.
        viewWidth = w;
    }
}
