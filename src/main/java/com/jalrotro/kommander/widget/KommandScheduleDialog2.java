/*
 * Shows a dialog that lists a device's schedules one day at a time. The constructor binds the
 * views, shows the dialog, sets up the list adapter and asks the socket for all schedules. When
 * they arrive they are kept in schedules, and refresh() filters them for date. The previous and
 * next buttons shift date by one day and filter the loaded list again without a new request.
 */
package com.jalrotro.kommander.widget;

import app.command.DeviceSocket;
import app.helper.MaybeValue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Schedule;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class KommandScheduleDialog2 extends Dialog {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.schedule_date)
    TextView scheduleDate;

    /**
     * Every schedule the device returned, unfiltered. It is null until the request succeeds, and
     * showSchedulesForDate does nothing while it is null.
     */
    List<Schedule> schedules;
    LocalDate date = LocalDate.now();
    BaseQuickAdapter<Schedule, BaseViewHolder> adapter;

    public KommandScheduleDialog2(Context context, DeviceSocket socket) {
        super(context, R.style.dialog_default);

        this.setContentView(R.layout.dialog_kommand_schedule2);
        // Back presses and outside taps do not close the dialog, so the close button wired in the
        // binding class is the user's way out.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        show();

        LocalTime.now();

        adapter = new BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_schedule2) {

            @Override
            protected void convert(BaseViewHolder helper, Schedule schedule) {
                helper.setText(R.id.title, schedule.desc());
                helper.setText(R.id.desc,
                        schedule.getEndTime() != null ? schedule.getExectime().toString() + "-" + schedule.getEndTime() : schedule.getExectime().toString());
                int p = helper.getAdapterPosition();
                // Connector lines: the top one is hidden on row 0 and the bottom one on the row
                // whose position equals getItemCount() - 1.
                helper.setVisible(R.id.top_line, p != 0);
                helper.setVisible(R.id.bottom_line, p != getItemCount() - 1);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Results go to onSchedulesLoaded; a failure is only logged and leaves the list empty.
        socket.requestAsyncType(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(this::onSchedulesLoaded, KommandScheduleDialog2::handleError);
    }

    private void onSchedulesLoaded(MaybeValue list) {
        // The raw cast relies on the value being the List<Schedule> requested through the
        // TypeToken.
        schedules = (List) list.get();
        refresh();
    }

    private static void handleError(Throwable throwable) {
        Logger.log(throwable);
    }

    private void refresh() {
        scheduleDate.setText(date.toString(""));
        showSchedulesForDate(date);
    }

    private void showSchedulesForDate(LocalDate localDate) {
        if (schedules == null) {
            return;
        }

        // Maps each day index from getDayOfWeek() to a bit of specifiedWeek: index 0 uses 0x40 and
        // indices 1 to 6 use 0x01 to 0x20. Example: with specifiedWeek 0x41, index 0 is kept (0x41
        // & 0x40 = 0x40) but index 2 is dropped (0x41 & 0x02 = 0).
        int[] weekLimitMask = new int[]{0x40, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20};

        long m_ndate = localDate.toEpochDay();

        List<Schedule> schedules1 = new ArrayList<>();

        for (Schedule schedule : schedules) {
            // A schedule is skipped when it has a date limit and the day lies outside its
            // start-to-end range, both ends inclusive. It is also skipped when it has a week limit
            // and the day's bit is clear.
            if ((schedule.isbHaveDateLimite()
                    && (m_ndate < schedule.getStartDate().toEpochDay() || m_ndate > schedule.getEndDate().toEpochDay()))
                    || (schedule.isbHaveWeekLimite() && (schedule.getSpecifiedWeek() & weekLimitMask[localDate.getDayOfWeek()]) == 0)) {
                continue;
            }
            schedules1.add(schedule);
        }

        // Replaces the adapter's whole list, so a day with no matches shows an empty list.
        adapter.setList(schedules1);
    }

    @OnClick
    public void click(View view) {
        // btn_pre_date steps back one day; any other bound view, here btn_next_date, steps forward
        // one.
        date = LocalDate.ofEpochDay(date.toEpochDay() + (view.getId() == R.id.btn_pre_date ? -1 : 1));
        refresh();
    }

    @OnClick
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
