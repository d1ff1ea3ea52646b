package com.jalrotro.kommander.model;

/**
 * A scheduled pre-plan of the media server. specifiedWeek: bit 0 Monday ... bit 6 Sunday; the
 * week and date limits apply only when their flags are set.
 */
public class Schedule {
    private boolean bHaveDateLimite;
    private boolean bHaveWeekLimite;
    private LocalDate startDate;
    private LocalDate endDate;
    private int specifiedWeek;
    private LocalTime exectime;
    private LocalTime endTime;
    private String preplanName;

    public boolean isbHaveDateLimite() {
        return bHaveDateLimite;
    }

    public boolean isbHaveWeekLimite() {
        return bHaveWeekLimite;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public int getSpecifiedWeek() {
        return specifiedWeek;
    }

    public LocalTime getExectime() {
        return exectime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public String getPreplanName() {
        return preplanName;
    }

    /**
     * Title of a row in the schedule dialog.
     */
    public String desc() {
        return preplanName;
    }

    /**
     * Title of a row in the schedule list of the ZK screen.
     */
    public String descZk() {
        return preplanName;
    }
}
