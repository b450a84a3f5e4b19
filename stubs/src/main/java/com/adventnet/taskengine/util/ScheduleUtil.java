/* Stand-in for the framework class com.adventnet.taskengine.util.ScheduleUtil: works out when a schedule
   (a Periodic or a Calendar row) next falls due. */
package com.adventnet.taskengine.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScheduleUtil {

    /**
     * Next run of the schedule held in scheduleDO (its Periodic or Calendar row).
     * lastScheduleTime is the previous run in epoch ms, or -1 when there was none (the first run is then
     * worked out from the present). With stepOnce the time one period after lastScheduleTime is returned
     * even when that is still in the past (callers catch up step by step); otherwise missed runs are
     * skipped and the first time after the present is returned. -1 when the schedule has no further run.
     */
    public static Long calculateNextScheduleTime(DataObject scheduleDO, Long lastScheduleTime, boolean stepOnce) throws Exception {
        Map<String, Object> periodic = firstRow(scheduleDO, "Periodic");
        Map<String, Object> calendar = firstRow(scheduleDO, "Calendar");
        return Long.valueOf(nextTime(periodic, calendar, lastScheduleTime == null ? -1L : lastScheduleTime.longValue(), stepOnce, System.currentTimeMillis()));
    }

    private static Map<String, Object> firstRow(DataObject dobj, String table) throws Exception {
        if (dobj == null || !dobj.containsTable(table)) {
            return null;
        }
        Iterator it = dobj.getRows(table);
        if (!it.hasNext()) {
            return null;
        }
        Row row = (Row) it.next();
        Map<String, Object> map = new HashMap<String, Object>();
        for (String col : new String[]{"TIME_PERIOD", "UNIT_OF_TIME", "START_DATE", "END_DATE", "REPEAT_FREQUENCY",
                "TIME_OF_DAY", "DAY_OF_WEEK", "DATE_OF_MONTH"}) {
            try {
                map.put(col, row.get(col));
            } catch (Exception ignored) {
                // the column is not in this table
            }
        }
        return map;
    }

    /** The same computation over plain column maps, used by the engine on rows it reads itself. */
    public static long nextTime(Map<String, Object> periodic, Map<String, Object> calendar, long last, boolean stepOnce, long now) {
        if (periodic != null) {
            return nextPeriodic(periodic, last, stepOnce, now);
        }
        if (calendar != null) {
            return nextCalendar(calendar, last, stepOnce, now);
        }
        return -1L;
    }

    private static long nextPeriodic(Map<String, Object> p, long last, boolean stepOnce, long now) {
        long period = toMillis(number(p.get("TIME_PERIOD"), 0L), (String) p.get("UNIT_OF_TIME"));
        long start = time(p.get("START_DATE"));
        long end = time(p.get("END_DATE"));
        long next;
        if (last < 0) {
            if (start >= 0) {
                next = start;
                while (period > 0 && next <= now) {
                    next += period;
                }
            } else {
                next = now + period;
            }
        } else {
            next = last + period;
            while (!stepOnce && period > 0 && next <= now) {
                next += period;
            }
        }
        if (end >= 0 && next > end) {
            return -1L;
        }
        return next;
    }

    private static long nextCalendar(Map<String, Object> c, long last, boolean stepOnce, long now) {
        String freq = c.get("REPEAT_FREQUENCY") == null ? "Daily" : c.get("REPEAT_FREQUENCY").toString();
        long timeOfDay = toMillis(number(c.get("TIME_OF_DAY"), 0L), c.get("UNIT_OF_TIME") == null ? "Minutes" : (String) c.get("UNIT_OF_TIME"));
        long base = last < 0 ? now : last;
        if (!stepOnce && base < now) {
            base = now;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(base);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // day by day from the base day, up to a year and a month ahead
        for (int i = 0; i < 400; i++) {
            long candidate = cal.getTimeInMillis() + timeOfDay;
            if (candidate > base && matches(freq, c, cal)) {
                return candidate;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1L;
    }

    private static boolean matches(String freq, Map<String, Object> c, Calendar day) {
        if ("Weekly".equalsIgnoreCase(freq)) {
            return day.get(Calendar.DAY_OF_WEEK) == (int) number(c.get("DAY_OF_WEEK"), 1L);
        }
        if ("Monthly".equalsIgnoreCase(freq)) {
            int wanted = (int) number(c.get("DATE_OF_MONTH"), 1L);
            int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            return day.get(Calendar.DAY_OF_MONTH) == Math.min(wanted, last);
        }
        return true;
    }

    static long toMillis(long value, String unit) {
        if (unit == null) {
            return value * 1000L;
        }
        switch (unit.toLowerCase()) {
            case "milliseconds":
                return value;
            case "minutes":
                return value * 60000L;
            case "hours":
                return value * 3600000L;
            case "days":
                return value * 86400000L;
            default:
                return value * 1000L;
        }
    }

    private static long number(Object o, long dflt) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o != null && !o.toString().isEmpty()) {
            return Long.parseLong(o.toString().trim());
        }
        return dflt;
    }

    private static long time(Object o) {
        if (o instanceof java.util.Date) {
            return ((java.util.Date) o).getTime();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o != null) {
            return Timestamp.valueOf(o.toString()).getTime();
        }
        return -1L;
    }
}
