package com.adventnet.la.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The date formats of the log analysis reports: the calendar (storage and query) format
 * yyyy-MM-dd HH:mm:ss, the display format shown to users, and a file-name-safe naming format.
 * The display format and the administrator's date format come from the system properties
 * la.display.dateformat and la.admin.dateformat.
 */
public class DateFormatUtil
{
    private static final String CALENDAR_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String NAMING_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    public static String getCalendarDateformat()
    {
        return CALENDAR_FORMAT;
    }

    public static String getDisplayDateformat()
    {
        return System.getProperty("la.display.dateformat", CALENDAR_FORMAT);
    }

    /** The date format the administrator chose for reports, or null when none is set. */
    public static String getAdminDate()
    {
        return System.getProperty("la.admin.dateformat");
    }

    public static String getCalendarDateString(Date date)
    {
        return new SimpleDateFormat(CALENDAR_FORMAT).format(date);
    }

    public static String getCalendarDateString(Date date, TimeZone timeZone)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(CALENDAR_FORMAT);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    public static Date getCalendarDate(String date) throws ParseException
    {
        return new SimpleDateFormat(CALENDAR_FORMAT).parse(date);
    }

    public static Date getCalendarDate(String date, TimeZone timeZone) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat(CALENDAR_FORMAT);
        sdf.setTimeZone(timeZone);
        return sdf.parse(date);
    }

    public static String getDisplayDateString(Date date)
    {
        return new SimpleDateFormat(getDisplayDateformat()).format(date);
    }

    public static String getNamingFormatDateString(Date date)
    {
        return new SimpleDateFormat(NAMING_FORMAT).format(date);
    }

    /** The date written in the given pattern. */
    public static String covertDateToFormat(Date date, String format) throws ParseException
    {
        return new SimpleDateFormat(format).format(date);
    }

    /** Re-formats a date string; a value that does not parse is returned unchanged. */
    public static String convertToFormat(String date, String fromFormat, String toFormat)
    {
        if (date == null)
        {
            return null;
        }
        try
        {
            return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date));
        }
        catch (ParseException e)
        {
            return date;
        }
    }
}
