package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Time arithmetic of session monitoring. Times are epoch milliseconds in the server's time zone;
 * a "day start time" is the millisecond of local midnight that begins the day, which is how frames
 * and recordings are grouped (DAY_START_TIME).
 */
public final class SMonitorTimeUtil {

    private static final SMonitorTimeUtil INSTANCE = new SMonitorTimeUtil();

    private SMonitorTimeUtil() {
    }

    public static SMonitorTimeUtil getInstance() {
        return INSTANCE;
    }

    /** Local midnight beginning the day of the date. */
    public Long atStartOfDay(Date date) {
        return startOfDay(date.getTime(), 0);
    }

    /** Local midnight beginning the day that lies days days before the time. */
    public static Long getNDaysBeforeInLong(long timeMillis, long days) {
        return startOfDay(timeMillis, days);
    }

    /** The time exactly days * 24 hours earlier. */
    public static Long getNDaysBeforeInMillis(long timeMillis, long days) {
        return timeMillis - days * 24L * 60L * 60L * 1000L;
    }

    /** "HH:mm:ss" of a number of seconds; hours grow past 24 instead of wrapping. */
    public static String getDurationFromSeconds(long seconds) {
        long positive = Math.max(0, seconds);
        return String.format("%02d:%02d:%02d", positive / 3600, (positive % 3600) / 60, positive % 60);
    }

    private static long startOfDay(long timeMillis, long daysBefore) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(timeMillis).atZone(zone).toLocalDate().minusDays(daysBefore);
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
