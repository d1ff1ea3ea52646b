/*
 * Fills the dialog's calendarView field from a source view, looking up the calendar_view id and
 * requiring a CalendarView there.
 */
package com.jalrotro.kommander.widget.calendar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.haibin.calendarview.CalendarView;
import com.jalrotro.kapollo.R;

public class CalendarPickerDialog_ViewBinding implements Unbinder {

    public CalendarPickerDialog_ViewBinding(CalendarPickerDialog target, View source) {
        target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", CalendarView.class);
    }
    /**
     * Leaves the bound field set; nothing is released here.
     */
    @Override
    public void unbind() {
    }
}
