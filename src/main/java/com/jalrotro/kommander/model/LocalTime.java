/*
 * Immutable hour, minute and second with no range checks. Ordering goes through toSecondOfDay, so
 * even values outside a day's range still compare by their total seconds.
 */
package com.jalrotro.kommander.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day (schedules are read from "h:m:s" by JsonUtils).
 */
public final class LocalTime implements Comparable<LocalTime> {
    public static final LocalTime MAX = new LocalTime(23, 59, 59);

    private final int hour;
    private final int minute;
    private final int second;

    private LocalTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public static LocalTime of(int hour, int minute, int second) {
        return new LocalTime(hour, minute, second);
    }

    public static LocalTime now() {
        Calendar c = Calendar.getInstance();
        return new LocalTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public int toSecondOfDay() {
        // For example, 01:02:03 gives 3600 + 120 + 3 = 3723, and MAX gives 86399, the largest
        // value inside one day.
        return hour * 3600 + minute * 60 + second;
    }

    @Override
    public int compareTo(LocalTime other) {
        return Integer.compare(toSecondOfDay(), other.toSecondOfDay());
    }

    @Override
    public String toString() {
        // Pads each part to two digits, so 9:5:0 prints as "09:05:00"; an hour of 100 or more
        // prints all its digits.
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
