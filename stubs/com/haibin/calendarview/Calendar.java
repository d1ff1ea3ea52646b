// Stand-in for com.haibin.calendarview.Calendar (calendar view library, not served): one day cell.
package com.haibin.calendarview;

public class Calendar {
    private final int day;
    private final boolean currentDay;
    private final boolean currentMonth;

    public Calendar(int day, boolean currentDay, boolean currentMonth) {
        this.day = day;
        this.currentDay = currentDay;
        this.currentMonth = currentMonth;
    }

    /** The day of the month. */
    public int d() {
        return day;
    }

    /** Whether this cell is today. */
    public boolean o() {
        return currentDay;
    }

    /** Whether this cell belongs to the shown month (not a leading or trailing day). */
    public boolean p() {
        return currentMonth;
    }
}
