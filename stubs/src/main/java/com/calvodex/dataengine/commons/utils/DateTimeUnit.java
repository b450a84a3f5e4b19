// Stands in for the data engine's time buckets (com.calvodex.dataengine.commons.utils.DateTimeUnit): the units a
// date histogram steps by, with the joda field that floors a time to its bucket and the label format.
package com.calvodex.dataengine.commons.utils;

import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.chrono.ISOChronology;

public enum DateTimeUnit {
    MINUTE("minute", "yyyy-MM-dd HH:mm"),
    HOUR("hour", "yyyy-MM-dd HH:00"),
    DAY("day", "yyyy-MM-dd"),
    WEEK("week", "yyyy-MM-dd"),
    MONTH("month", "yyyy-MM"),
    QUARTER("quarter", "yyyy-MM"),
    YEAR("year", "yyyy");

    private final String unitName;
    private final String format;

    DateTimeUnit(String unitName, String format) {
        this.unitName = unitName;
        this.format = format;
    }

    /** The unit for a name such as "hour", "1h", "day" or "1d". */
    public static DateTimeUnit get(String name) {
        if (name == null) {
            return DAY;
        }
        String n = name.trim().toLowerCase();
        switch (n) {
            case "minute": case "1m": case "m":
                return MINUTE;
            case "hour": case "1h": case "h": case "hourly":
                return HOUR;
            case "day": case "1d": case "d": case "daily":
                return DAY;
            case "week": case "1w": case "w": case "weekly":
                return WEEK;
            case "month": case "1mo": case "monthly":
                return MONTH;
            case "quarter": case "1q": case "q":
                return QUARTER;
            case "year": case "1y": case "y": case "yearly":
                return YEAR;
            default:
                throw new IllegalArgumentException("Unknown time interval : " + name);
        }
    }

    public String unitName() {
        return unitName;
    }

    /** The field whose roundFloor gives the start of the bucket a time falls in. */
    public DateTimeField field(DateTimeZone zone) {
        ISOChronology c = ISOChronology.getInstance(zone);
        switch (this) {
            case MINUTE: return c.minuteOfHour();
            case HOUR: return c.hourOfDay();
            case DAY: return c.dayOfMonth();
            case WEEK: return c.weekOfWeekyear();
            case MONTH: return c.monthOfYear();
            case QUARTER: return new QuarterField(c.monthOfYear());
            default: return c.year();
        }
    }

    public String format() {
        return format;
    }

    public Period period(int count) {
        switch (this) {
            case MINUTE: return Period.minutes(count);
            case HOUR: return Period.hours(count);
            case DAY: return Period.days(count);
            case WEEK: return Period.weeks(count);
            case MONTH: return Period.months(count);
            case QUARTER: return Period.months(3 * count);
            default: return Period.years(count);
        }
    }

    /** Month of year, floored to the first month of its quarter. */
    private static final class QuarterField extends org.joda.time.field.DelegatedDateTimeField {
        QuarterField(DateTimeField month) {
            super(month);
        }

        @Override
        public long roundFloor(long instant) {
            long m = super.roundFloor(instant);
            int month = get(m);
            return add(m, -((month - 1) % 3));
        }
    }
}
