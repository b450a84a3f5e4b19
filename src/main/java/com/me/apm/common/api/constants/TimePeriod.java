/*
 * Maps short duration codes to localized labels and turns a code into a start and end time in
 * epoch milliseconds. getTimeRangeInMillis resolves the code through getTimePeriod, then works out
 * start, and for some periods end, from the current local time. Local times are converted with the
 * JVM default zone.
 */
package com.me.apm.common.api.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

public enum TimePeriod {
    LAST_5_MINUTES("m5", "apminsight.timeduration.last5minutes"),
    LAST_10_MINUTES("m10", "apminsight.timeduration.last10minutes"),
    LAST_15_MINUTES("m15", "apminsight.timeduration.last15minutes"),
    LAST_30_MINUTES("hH", "apminsight.timeduration.last30minutes"),
    LAST_1_HOUR("H", "apminsight.timeduration.last1hour"),
    LAST_3_HOURS("H3", "apminsight.timeduration.last3hours"),
    LAST_6_HOURS("H6", "apminsight.timeduration.last6hours"),
    LAST_12_HOURS("hD", "apminsight.timeduration.last12hours"),
    LAST_24_HOURS("D", "am.webclient.period.last24hours"),
    TODAY("SD", "am.webclient.period.today"),
    YESTERDAY("lD", "apminsight.timeduration.yesterday"),
    LAST_7_DAYS("W", "am.webclient.period.last7days"),
    THIS_WEEK("SW", "am.webclient.period.thisweek"),
    LAST_WEEK("lW", "am.webclient.period.lastweek"),
    LAST_30_DAYS("M", "am.webclient.period.last30days");


    /**
     * Compared exactly, with case, in getTimePeriod.
     */
    private final String code;
    /**
     * A resource key, not display text; getDisplayName resolves it through FormatUtil on each
     * call.
     */
    private final String displayName;

    TimePeriod(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return this.code;
    }

    public String getDisplayName() {
        return FormatUtil.getString(displayName);
    }

    /**
     * Scans all constants; an unknown or null code returns null. The last match would win, but the
     * codes here are all distinct.
     */
    public static TimePeriod getTimePeriod(String code){
        TimePeriod toReturn = null;
        for (TimePeriod period : TimePeriod.values()){
            if(period.getCode().equals(code)){
                toReturn = period;
            }
        }
        return toReturn;
    }

    /**
     * Returns {start, end}; end is the current time except for YESTERDAY and LAST_WEEK, and an
     * unknown code throws IllegalArgumentException.
     */
    public static long[] getTimeRangeInMillis(String duration) {
        long[] timeRange = new long[2];
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime start;


        TimePeriod period = getTimePeriod(duration);
        if (period == null) {
            throw new IllegalArgumentException("Invalid duration: " + duration);
        }

        switch (period) {
            case LAST_5_MINUTES:
                start = end.minusMinutes(5);
                break;
            case LAST_10_MINUTES:
                start = end.minusMinutes(10);
                break;
            case LAST_15_MINUTES:
                start = end.minusMinutes(15);
                break;
            case LAST_30_MINUTES:
                start = end.minusMinutes(30);
                break;
            case LAST_1_HOUR:
                start = end.minusHours(1);
                break;
            case LAST_3_HOURS:
                start = end.minusHours(3);
                break;
            case LAST_6_HOURS:
                start = end.minusHours(6);
                break;
            case LAST_12_HOURS:
                start = end.minusHours(12);
                break;
            case LAST_24_HOURS:
                start = end.minusHours(24);
                break;
            case TODAY:
                // From local midnight today up to now.
                start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case YESTERDAY:
                // Full previous day: if it is Wednesday 14:00, the range is Tuesday 00:00 to
                // Wednesday 00:00.
                start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN);
                end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case LAST_7_DAYS:
                start = end.minusDays(7);
                break;
            case THIS_WEEK:
                // Weeks start on Sunday; previousOrSame keeps today when today is Sunday, so on
                // Wednesday this gives last Sunday 00:00.
                start = end.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).with(LocalTime.MIN);
                break;
            case LAST_WEEK:
                // Goes back a week, then to that week's Sunday midnight; end is the next Saturday
                // at LocalTime.MAX, which toEpochMilli cuts to .999 ms.
                start = end.minusWeeks(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).with(LocalTime.MIN);
                end = start.with(TemporalAdjusters.next(DayOfWeek.SATURDAY)).with(LocalTime.MAX);
                break;
            case LAST_30_DAYS:
                start = end.minusDays(30);
                break;
            // Reached only by a constant that has no case above, since a null period has already
            // thrown.
            default:
                throw new IllegalArgumentException("Invalid duration: " + duration);
        }

        // Midnight and week boundaries follow the server's default zone.
        timeRange[0] = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        timeRange[1] = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return timeRange;
    }
}
