/*
 * Wires the schedule fragment nested in KommandScheduleDialog. It stores the schedule view, makes
 * the calendar view open the date picker through onClick, and fills the weekTitles and weekDescs
 * arrays. The binding keeps only the calendar view, the one it attaches a listener to.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class KommandScheduleDialog$KomandSceduleFragment_ViewBinding implements Unbinder {
    private KommandScheduleDialog.KomandSceduleFragment target;
    private View calendarView;

    public KommandScheduleDialog$KomandSceduleFragment_ViewBinding(KommandScheduleDialog.KomandSceduleFragment target, View source) {
        this.target = target;

        target.kommandScheduleView = Utils.findRequiredViewAsType(source, R.id.kommander_schedule, "field 'kommandScheduleView'", KommandScheduleView.class);
        // The calendar view is not stored on the fragment; it only forwards clicks to onClick.
        calendarView = Utils.findRequiredView(source, R.id.calendar, "method 'onClick'");
        calendarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        // Each lookup is required, so a missing view fails the binding. The seven titles land in
        // week_title_0 to week_title_6 order, which initViews relies on when it matches indexes 0
        // to 6 against the week's dates and day names.
        target.weekTitles = Utils.arrayFilteringNull(new TextView[]{Utils.findRequiredViewAsType(source, R.id.week_title_0, "field 'weekTitles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_title_1, "field 'weekTitles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_title_2, "field 'weekTitles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_title_3, "field 'weekTitles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_title_4, "field 'weekTitles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_title_5, "field 'weekTitles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_title_6, "field 'weekTitles'", TextView.class)});
        // Descriptions follow the same seven-slot order as the titles, one under each day.
        target.weekDescs = Utils.arrayFilteringNull(new TextView[]{Utils.findRequiredViewAsType(source, R.id.week_desc_0, "field 'weekDescs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_desc_1, "field 'weekDescs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_desc_2, "field 'weekDescs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_desc_3, "field 'weekDescs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_desc_4, "field 'weekDescs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_desc_5, "field 'weekDescs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.week_desc_6, "field 'weekDescs'", TextView.class)});
    }

    public void unbind() {

    }
}
