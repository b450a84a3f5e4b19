package com.adventnet.sym.adsm.common.server.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Dates in the time zone and date/time format of a login (its personal settings, else the
 * server's), for notifications, audits and session pages.
 */
public class TimeZoneUtil
{
    /** Negative when the first time is earlier, zero when equal, positive when later. */
    public static int dateCompare(Long firstTime, Long secondTime)
    {
        return Long.compare(firstTime, secondTime);
    }

    /** The time, moved by the given number of days, in milliseconds. */
    public static Long getDateInMillis(long time, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    public static Long getDateInMillis(Date date, int days)
    {
        return getDateInMillis(date.getTime(), days);
    }

    /** DATE_FORMAT, TIME_FORMAT, DATE_TIME_FORMAT and TIME_ZONE of the login. */
    public static HashMap getCustomDateFormat(Long loginId)
    {
        HashMap formats = new HashMap();
        String dateTimeFormat = TimeUtil.getDateFormat(loginId);
        int split = dateTimeFormat.indexOf(' ');
        formats.put("DATE_FORMAT", split > 0 ? dateTimeFormat.substring(0, split) : dateTimeFormat);
        formats.put("TIME_FORMAT", split > 0 ? dateTimeFormat.substring(split + 1) : "");
        formats.put("DATE_TIME_FORMAT", dateTimeFormat);
        formats.put("TIME_ZONE", TimeUtil.getTimeZoneId(loginId));
        return formats;
    }

    /** The formats of the login, with the locale of the request under LOCALE. */
    public static HashMap getCustomDateFormat(Long loginId, HttpServletRequest request)
    {
        HashMap formats = getCustomDateFormat(loginId);
        if (request != null && request.getLocale() != null) {
            formats.put("LOCALE", request.getLocale());
        }
        return formats;
    }

    /** The time in the formats given (as made by getCustomDateFormat). */
    public static String getPresentDateTime(long time, HashMap dateFormatMap)
    {
        String pattern = (String) dateFormatMap.get("DATE_TIME_FORMAT");
        if (pattern == null) {
            pattern = dateFormatMap.get("DATE_FORMAT") + " " + dateFormatMap.get("TIME_FORMAT");
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern.trim());
        String timeZone = (String) dateFormatMap.get("TIME_ZONE");
        if (timeZone != null && !"-".equals(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(time));
    }

    /**
     * Now, in the formats of the login; without one, of the login of the request's session, else
     * of the administrator (login 1).
     */
    public static String getPresentDateTime(HttpServletRequest request, Long loginId)
    {
        if (loginId == null && request != null) {
            HttpSession session = request.getSession(false);
            Object sessionLoginId = session == null ? null : session.getAttribute("ADMP_SESSION_LOGIN_ID");
            if (sessionLoginId instanceof Long) {
                loginId = (Long) sessionLoginId;
            }
        }
        return getPresentDateTime(System.currentTimeMillis(), getCustomDateFormat(loginId == null ? Long.valueOf(1L) : loginId));
    }

    /** The time in the locale's medium form, in the login's time zone. */
    public static String getTimeInCustomFormat(long time, Long loginId, Locale locale)
    {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale == null ? Locale.getDefault() : locale);
        format.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId(loginId)));
        return format.format(new Date(time));
    }
}
