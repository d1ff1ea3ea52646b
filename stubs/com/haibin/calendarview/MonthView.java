// Stand-in for com.haibin.calendarview.MonthView (calendar view library, not served): draws the
// current month as a 7 x 6 grid, Sunday first, and lets the subclass draw each cell.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public abstract class MonthView extends View {
    /** Day text of the shown month. */
    protected Paint e = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Day text of leading and trailing days of other months. */
    protected Paint f = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Day text of today and of marked days. */
    protected Paint o = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Cell height. */
    protected int s;
    /** Cell width. */
    protected int t;
    /** Text baseline from the cell top. */
    protected float u;

    public MonthView(Context context) {
        super(context);
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{e, f, o}) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);
        }
        e.setColor(0xff333333);
        f.setColor(0xffaaaaaa);
        o.setColor(0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        t = getWidth() / 7;
        s = getHeight() / 6;
        Paint.FontMetrics metrics = e.getFontMetrics();
        u = s / 2f - (metrics.ascent + metrics.descent) / 2f;

        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar day = (java.util.Calendar) today.clone();
        day.set(java.util.Calendar.DAY_OF_MONTH, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, -(day.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        for (int i = 0; i < 42; i++) {
            boolean currentMonth = day.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH);
            boolean currentDay = currentMonth
                    && day.get(java.util.Calendar.DAY_OF_MONTH) == today.get(java.util.Calendar.DAY_OF_MONTH);
            Calendar calendar = new Calendar(day.get(java.util.Calendar.DAY_OF_MONTH), currentDay, currentMonth);
            int x = (i % 7) * t;
            int y = (i / 7) * s;
            onDrawText(canvas, calendar, x, y, false, false);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectDay);
}
