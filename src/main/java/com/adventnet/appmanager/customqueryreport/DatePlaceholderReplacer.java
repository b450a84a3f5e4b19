/*
 * Swaps fixed date placeholders in a query string for epoch-millisecond numbers that bound
 * calendar periods in the JVM's default time zone. The public method checks each known placeholder
 * in turn and replaces every occurrence with a value from one of the private helpers. Each start
 * helper gives the first millisecond of a period. Each end helper gives the last millisecond,
 * found as the start of the following day minus one. Unknown placeholders and all other text pass
 * through unchanged.
 */
package com.adventnet.appmanager.customqueryreport;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

/**
 * Holds no state; all members are static, and each call reads the current date afresh.
 */
public class DatePlaceholderReplacer 
{

    /**
     * Returns null for null input; otherwise returns the query with each recognised placeholder
     * replaced by its decimal millisecond value.
     */
    public static String replacePlaceholders(String query) {
        if (query == null) {
            return null;
        }

        // Replace placeholders with equivalent values in milliseconds
        if (query.contains("<from_today>")) {
            // Each block calls LocalDate.now() separately, so a call that spans midnight can
            // resolve different placeholders against different days.
            long fromToday = getStartOfDay(LocalDate.now());
            query = query.replace("<from_today>", String.valueOf(fromToday));
        }

        if (query.contains("<to_today>")) {
            long toToday = getEndOfDay(LocalDate.now());
            query = query.replace("<to_today>", String.valueOf(toToday));
        }

        if (query.contains("<from_yesterday>")) {
            long fromYesterday = getStartOfDay(LocalDate.now().minusDays(1));
            query = query.replace("<from_yesterday>", String.valueOf(fromYesterday));
        }

        if (query.contains("<to_yesterday>")) {
            long toYesterday = getEndOfDay(LocalDate.now().minusDays(1));
            query = query.replace("<to_yesterday>", String.valueOf(toYesterday));
        }

        if (query.contains("<from_thisweek>")) {
            long fromThisWeek = getStartOfWeek(LocalDate.now());
            query = query.replace("<from_thisweek>", String.valueOf(fromThisWeek));
        }

        if (query.contains("<to_thisweek>")) {
            long toThisWeek = getEndOfWeek(LocalDate.now());
            query = query.replace("<to_thisweek>", String.valueOf(toThisWeek));
        }

        // The start is seven days back and the end is the end of today, so the range covers eight
        // calendar days: on the 10th it runs from the 3rd at 00:00 to the 10th at 23:59:59.999.
        if (query.contains("<from_last7days>")) {
            long fromLast7Days = getStartOfDay(LocalDate.now().minusDays(7));
            query = query.replace("<from_last7days>", String.valueOf(fromLast7Days));
        }

        if (query.contains("<to_last7days>")) {
            long toLast7Days = getEndOfDay(LocalDate.now());
            query = query.replace("<to_last7days>", String.valueOf(toLast7Days));
        }

        // Shifting today back one week and then snapping to Monday and Sunday gives the whole
        // previous Monday-to-Sunday week.
        if (query.contains("<from_lastweek>")) {
            long fromLastWeek = getStartOfWeek(LocalDate.now().minusWeeks(1));
            query = query.replace("<from_lastweek>", String.valueOf(fromLastWeek));
        }

        if (query.contains("<to_lastweek>")) {
            long toLastWeek = getEndOfWeek(LocalDate.now().minusWeeks(1));
            query = query.replace("<to_lastweek>", String.valueOf(toLastWeek));
        }

        if (query.contains("<from_thismonth>")) {
            long fromThisMonth = getStartOfMonth(LocalDate.now());
            query = query.replace("<from_thismonth>", String.valueOf(fromThisMonth));
        }

        if (query.contains("<to_thismonth>")) {
            long toThisMonth = getEndOfMonth(LocalDate.now());
            query = query.replace("<to_thismonth>", String.valueOf(toThisMonth));
        }

        if (query.contains("<from_last30days>")) {
            long fromLast30Days = getStartOfDay(LocalDate.now().minusDays(30));
            query = query.replace("<from_last30days>", String.valueOf(fromLast30Days));
        }

        if (query.contains("<to_last30days>")) {
            long toLast30Days = getEndOfDay(LocalDate.now());
            query = query.replace("<to_last30days>", String.valueOf(toLast30Days));
        }

        // minusMonths clamps the day when it overflows, so 31 March becomes 28 or 29 February,
        // which still falls in the previous month.
        if (query.contains("<from_lastmonth>")) {
            long fromLastMonth = getStartOfMonth(LocalDate.now().minusMonths(1));
            query = query.replace("<from_lastmonth>", String.valueOf(fromLastMonth));
        }

        if (query.contains("<to_lastmonth>")) {
            long toLastMonth = getEndOfMonth(LocalDate.now().minusMonths(1));
            query = query.replace("<to_lastmonth>", String.valueOf(toLastMonth));
        }

        if (query.contains("<from_thisquarter>")) {
            long fromThisQuarter = getStartOfQuarter(LocalDate.now());
            query = query.replace("<from_thisquarter>", String.valueOf(fromThisQuarter));
        }

        if (query.contains("<to_thisquarter>")) {
            long toThisQuarter = getEndOfQuarter(LocalDate.now());
            query = query.replace("<to_thisquarter>", String.valueOf(toThisQuarter));
        }

        // Going back three months always lands in the previous quarter, including across a year
        // boundary: from 15 January it lands on 15 October of the prior year.
        if (query.contains("<from_lastquarter>")) {
            long fromLastQuarter = getStartOfQuarter(LocalDate.now().minusMonths(3));
            query = query.replace("<from_lastquarter>", String.valueOf(fromLastQuarter));
        }

        if (query.contains("<to_lastquarter>")) {
            long toLastQuarter = getEndOfQuarter(LocalDate.now().minusMonths(3));
            query = query.replace("<to_lastquarter>", String.valueOf(toLastQuarter));
        }

        if (query.contains("<from_thisyear>")) {
            long fromThisYear = getStartOfYear(LocalDate.now());
            query = query.replace("<from_thisyear>", String.valueOf(fromThisYear));
        }

        if (query.contains("<to_thisyear>")) {
            long toThisYear = getEndOfYear(LocalDate.now());
            query = query.replace("<to_thisyear>", String.valueOf(toThisYear));
        }

        // The range runs from the same date one year back to the end of today; minusYears turns 29
        // February into 28 February.
        if (query.contains("<from_last1year>")) {
            long fromLast1Year = getStartOfDay(LocalDate.now().minusYears(1));
            query = query.replace("<from_last1year>", String.valueOf(fromLast1Year));
        }

        if (query.contains("<to_last1year>")) {
            long toLast1Year = getEndOfDay(LocalDate.now());
            query = query.replace("<to_last1year>", String.valueOf(toLast1Year));
        }

        return query;
    }

    // Helper methods to calculate the start and end of each period
    private static long getStartOfDay(LocalDate date) {
        // Midnight is taken in the system default zone; if a DST gap skips midnight, atStartOfDay
        // uses the first valid time of that day.
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long getEndOfDay(LocalDate date) {
        // Taking the next day's start minus 1 ms keeps 23- and 25-hour DST days correct, which a
        // fixed 86,399,999 offset would not.
        return date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }

    /**
     * Weeks run Monday to Sunday; a Monday input is its own week start.
     */
    private static long getStartOfWeek(LocalDate date) {
        return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * nextOrSame keeps a Sunday input as the week's last day before the one-day step.
     */
    private static long getEndOfWeek(LocalDate date) {
        return date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
                .plusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }

    private static long getStartOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.firstDayOfMonth())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * lastDayOfMonth handles month lengths and leap Februaries before the one-day step.
     */
    private static long getEndOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.lastDayOfMonth())
                .plusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }

    private static long getStartOfQuarter(LocalDate date) {
        int currentMonth = date.getMonthValue();
        // Integer division maps months 1–3, 4–6, 7–9 and 10–12 to 0–3; May gives (5-1)/3 = 1, then
        // 1*3+1 = 4.
        int startMonth = ((currentMonth - 1) / 3) * 3 + 1; // Q1: 1, Q2: 4, Q3: 7, Q4: 10
        
        return LocalDate.of(date.getYear(), startMonth, 1)
                     .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long getEndOfQuarter(LocalDate date) {
        int currentMonth = date.getMonthValue();
        // November gives (11-1)/3 = 3, then 3*3+3 = 12.
        int endMonth = ((currentMonth - 1) / 3) * 3 + 3; // Q1: 3, Q2: 6, Q3: 9, Q4: 12
        
        // The end month's own length sets the last day, for example 31 March for Q1, and the next
        // day's start minus 1 ms gives 23:59:59.999.
        return LocalDate.of(date.getYear(), endMonth, LocalDate.of(date.getYear(), endMonth, 1).lengthOfMonth())
                     .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }


    private static long getStartOfYear(LocalDate date) {
        return LocalDate.of(date.getYear(), 1, 1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * 31 December plus one day is 1 January of the next year, so subtracting 1 ms gives the year's
     * last millisecond.
     */
    private static long getEndOfYear(LocalDate date) {
        return LocalDate.of(date.getYear(), 12, 31)
                .plusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }
}
