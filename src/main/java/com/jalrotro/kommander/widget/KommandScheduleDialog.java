/*
 * A dialog fragment whose nested fragment shows one week: a row of seven day titles with a date
 * under each, and a KommandScheduleView filled by a background load. weekIndex selects the week.
 * initViews starts a schedule load, builds day names for the locale, restyles today's title and
 * restores the laid-out style on the other days. Picking a date from the calendar recomputes
 * weekIndex and redraws.
 */
package com.jalrotro.kommander.widget;

import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.LocalDate;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class KommandScheduleDialog extends DialogFragment {
    /**
     * Computed once at class load as the negated weekOfEpochYear of 1 January 2000.
     */
    private static final int BASE_WEEK_OFFSET = -LocalDate.of(2000, 1, 1).weekOfEpochYear();

    public static class KomandSceduleFragment extends BaseFragment {
        /**
         * Starts at 0 and changes only when a date is picked; LocalDate.ofWeeks turns it into the
         * seven dates shown.
         */
        private int weekIndex;

        @BindView(R.id.kommander_schedule)
        KommandScheduleView kommandScheduleView;

        @BindViews({R.id.week_title_0, R.id.week_title_1, R.id.week_title_2, R.id.week_title_3, R.id.week_title_4, R.id.week_title_5, R.id.week_title_6})
        TextView[] weekTitles;

        @BindViews({R.id.week_desc_0, R.id.week_desc_1, R.id.week_desc_2, R.id.week_desc_3, R.id.week_desc_4, R.id.week_desc_5, R.id.week_desc_6})
        TextView[] weekDescs;

        // Title colours and backgrounds as laid out, read from the titles they were taken from.
        private TextView[] defaultTitleViews;
        private ColorStateList[] defaultTitleColors;
        private Drawable[] defaultTitleBackgrounds;

        @Override
        public int getLayoutResId() {
            return R.layout.fragment_komander_schedule;
        }

        @OnClick
        void onClick() {
            // The picker opens on today's date. Its months are zero-based, hence the minus 1 here
            // and the plus 1 when the picked date is read back.
            new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    int week = LocalDate.of(year, monthOfYear + 1, dayOfMonth).weekOfEpochYear();
                    // weekIndex equals the picked week minus today's week plus BASE_WEEK_OFFSET. A
                    // date in today's week gives exactly BASE_WEEK_OFFSET, and one whose week
                    // number is one higher gives one more.
                    weekIndex = week - (LocalDate.today().weekOfEpochYear() - KommandScheduleDialog.BASE_WEEK_OFFSET);
                    Logger.log(Integer.valueOf(week), Integer.valueOf(weekIndex));
                    requestSchedule();
                    initViews();
                }
            }, LocalDate.now().getYear(), LocalDate.now().getMonthOfYear() - 1, LocalDate.now().getDayOfMonth()).show();
        }

        @Override
        public void initViews() {
            super.initViews();
            requestSchedule();
            String[] weekShort;
            // Only the language codes are compared, so any Chinese locale gets the fixed day
            // characters, Sunday first.
            if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                weekShort = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            } else {
                weekShort = DateFormatSymbols.getInstance().getShortWeekdays();
                // getShortWeekdays indexes days from 1, Sunday first, with slot 0 unused, so the
                // copy keeps the seven real names in the same order as the titles.
                if (weekShort.length == 8) {
                    weekShort = Arrays.copyOfRange(weekShort, 1, 8);
                }
            }
            LocalDate[] date = LocalDate.ofWeeks(this.weekIndex);
            Logger.log(Integer.valueOf(this.weekIndex));
            // Captures each title's colours and background once per bound array, before today's
            // styling overwrites one of them. This lets the other days be restored when the week
            // changes.
            if (this.defaultTitleViews != this.weekTitles) {
                this.defaultTitleViews = this.weekTitles;
                this.defaultTitleColors = new ColorStateList[7];
                this.defaultTitleBackgrounds = new Drawable[7];
                for (int i = 0; i < 7; i++) {
                    this.defaultTitleColors[i] = this.weekTitles[i].getTextColors();
                    this.defaultTitleBackgrounds[i] = this.weekTitles[i].getBackground();
                }
            }
            for (int idx = 0; idx < 7; idx++) {
                // Today's column swaps its title for a short today label with its own colour and
                // background, and hides its date line.
                if (date[idx].equals(LocalDate.today())) {
                    this.weekTitles[idx].setText(R.string.calendar_today_short);
                    this.weekTitles[idx].setTextColor(-1);
                    this.weekTitles[idx].setBackgroundResource(R.drawable.calendar_bg_today);
                    this.weekDescs[idx].setVisibility(View.GONE);
                } else {
                    this.weekTitles[idx].setText(weekShort[idx]);
                    this.weekTitles[idx].setTextColor(this.defaultTitleColors[idx]);
                    this.weekTitles[idx].setBackground(this.defaultTitleBackgrounds[idx]);
                    this.weekDescs[idx].setVisibility(View.VISIBLE);
                    // The date line is the month and day of month joined by a hyphen.
                    this.weekDescs[idx].setText(date[idx].getMonth() + "-" + date[idx].getDayOfMonth());
                }
            }
        }

        // Loads the schedule in the background and shows it on the main thread
        private void requestSchedule() {
            // Errors go to logError, and each call starts a new load.
            Observable.<List[]>create((emitter) -> loadData(emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showSchedule, KommandScheduleDialog.KomandSceduleFragment::logError);
        }

        /**
         * Runs on the main thread because of the observeOn step, so the view can be updated
         * directly.
         */
        private void showSchedule(List[] schedules) {
            this.kommandScheduleView.setSchedules(schedules);
        }

        private void loadData(ObservableEmitter<List[]> emitter) {
        }

        private static void logError(Throwable throwable) {
            Logger.trace(throwable);
        }
    }



}
