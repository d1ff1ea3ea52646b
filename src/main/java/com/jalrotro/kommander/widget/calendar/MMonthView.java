package com.jalrotro.kommander.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.jalrotro.kapollo.R;

/**
 * Draws each day number, with a drawable behind it on o() days or scheme days.
 */
public class MMonthView extends MonthView {
    int textColorDark = 0xff333333;
    int textColorWhite = 0xffffffff;
    Drawable todayDrawable, planDrawable;

    @Keep
    public MMonthView(Context context) {
        super(context);
        // Fake bold is switched off on all three paints used for the day number.
        e.setFakeBoldText(false);
        o.setFakeBoldText(false);
        f.setFakeBoldText(false);
        todayDrawable = getResources().getDrawable(R.drawable.calendar_today);
        planDrawable = getResources().getDrawable(R.drawable.calendar_plan);
    }

    /**
     * 绘制背景
     *
     * @param canvas   canvas
     * @param calendar 日历日历calendar
     * @param x        日历Card x起点坐标
     * @param y        日历Card y起点坐标
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    /**
     * 绘制选择的日历，如果需要绘制请return true
     *
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param isSelected 是否选中
     * @return 是否绘制Scheme，true or false
     */

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x,
                                    int y, boolean isSelected) {
        return true;
    }

    /**
     * 绘制普通日历
     *
     * @param canvas      canvas
     * @param calendar    日历calendar
     * @param x           日历Card x起点坐标
     * @param y           日历Card y起点坐标
     * @param hasScheme   是否是标记的日历
     * @param isSelectDay 是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectDay) {
        // Centre of the cell: x=0, y=0, t=100, s=80 gives cx=50, cy=40; the text baseline is y+u.
        float cx = x + t /2f;
        float baseLine = y + u;
        float cy = y + s /2f;

        Rect bounds = new Rect();
        // o() wins over hasScheme, so at most one drawable is drawn per cell.
        if (calendar.o()) {
            // Half the smaller side keeps the square inside the cell: t=100, s=80 gives rr=40.
            float rr = Math.min(t, s) / 2;
            bounds.set((int) (cx - rr), (int) (cy - rr), (int) (cx + rr), (int) (cy + rr));
            todayDrawable.setBounds(bounds);
            // 0x80 is about half of 0xFF, so the drawable is faded where p() is false.
            if (calendar.p()) {
                todayDrawable.setAlpha(0xFF);
            } else {
                todayDrawable.setAlpha(0x80);
            }
            todayDrawable.draw(canvas);
        } else if (hasScheme) {
            float rr = Math.min(t, s) / 2;
            bounds.set((int) (cx - rr), (int) (cy - rr), (int) (cx + rr), (int) (cy + rr));
            planDrawable.setBounds(bounds);
            if (calendar.p()) {
                planDrawable.setAlpha(0xFF);
            } else {
                planDrawable.setAlpha(0x80);
            }
            planDrawable.draw(canvas);
        }
        // Paint o goes over a drawn drawable; otherwise p() picks e or f.
        canvas.drawText(String.valueOf(calendar.d()), cx, baseLine, calendar.o() || hasScheme ? o : calendar.p() ? e : f);
    }
}
