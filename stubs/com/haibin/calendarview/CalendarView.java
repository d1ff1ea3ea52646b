// Stand-in for com.haibin.calendarview.CalendarView (calendar view library, not served): only the
// type is used (a bound field); it holds no month view of its own.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CalendarView extends FrameLayout {

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
