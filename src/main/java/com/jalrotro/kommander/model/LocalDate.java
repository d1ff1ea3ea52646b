package com.jalrotro.kommander.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar date without time (schedules are read from "y-m-d" by JsonUtils). Months are
 * 1-based; getDayOfWeek gives 0 for Sunday to 6 for Saturday.
 */
public final class LocalDate {
    /**
     * Epoch day of 2000-01-01, the first day of week 0 of weekOfEpochYear's count (the week is
     * counted from its Sunday).
     */
    private static final long EPOCH_YEAR_DAY = 10957;

    private final int year;
    private final int month;
    private final int day;

    private LocalDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static LocalDate of(int year, int month, int day) {
        return new LocalDate(year, month, day);
    }

    public static LocalDate now() {
        Calendar c = Calendar.getInstance();
        return new LocalDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static LocalDate today() {
        return now();
    }

    public static LocalDate ofEpochDay(long epochDay) {
        Calendar c = utc();
        c.setTimeInMillis(epochDay * 86400000L);
        return new LocalDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The seven days, Sunday first, of the week weekIndex weeks after the current one.
     */
    public static LocalDate[] ofWeeks(int weekIndex) {
        LocalDate today = today();
        long sunday = today.toEpochDay() - today.getDayOfWeek() + 7L * weekIndex;
        LocalDate[] days = new LocalDate[7];
        for (int i = 0; i < 7; i++) {
            days[i] = ofEpochDay(sunday + i);
        }
        return days;
    }

    private static Calendar utc() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        return c;
    }

    public long toEpochDay() {
        Calendar c = utc();
        c.set(year, month - 1, day);
        return Math.floorDiv(c.getTimeInMillis(), 86400000L);
    }

    /**
     * 0 = Sunday ... 6 = Saturday.
     */
    public int getDayOfWeek() {
        // 1970-01-01 was a Thursday
        return (int) Math.floorMod(toEpochDay() + 4, 7L);
    }

    /**
     * Number of Sunday-started weeks between the week of 2000-01-01 and this date's week.
     */
    public int weekOfEpochYear() {
        long epochSunday = EPOCH_YEAR_DAY - Math.floorMod(EPOCH_YEAR_DAY + 4, 7L);
        long sunday = toEpochDay() - getDayOfWeek();
        return (int) Math.floorDiv(sunday - epochSunday, 7L);
    }

    public int getYear() {
        return year;
    }

    public int getMonthOfYear() {
        return month;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }

    /**
     * With an empty pattern the text is "yyyy-MM-dd"; otherwise a SimpleDateFormat pattern.
     */
    public String toString(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return toString();
        }
        Calendar c = utc();
        c.set(year, month - 1, day);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(c.getTime());
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalDate)) return false;
        LocalDate other = (LocalDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
