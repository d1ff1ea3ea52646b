/*
 * A dialog that holds a CalendarView reference, which its binding class fills by looking up the
 * calendar_view id.
 */
package com.jalrotro.kommander.widget.calendar;

import android.app.Dialog;
import android.content.Context;

import butterknife.BindView;

import com.haibin.calendarview.CalendarView;
import com.jalrotro.kapollo.R;

public class CalendarPickerDialog extends Dialog  {
    @BindView(R.id.calendar_view)
    CalendarView calendarView;

    protected CalendarPickerDialog(Context context) {
        super(context);
    }
}
