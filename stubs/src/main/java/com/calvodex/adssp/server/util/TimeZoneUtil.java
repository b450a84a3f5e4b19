// Stands in for the self-service product's time helpers (com.calvodex.adssp.server.util.TimeZoneUtil).
package com.calvodex.adssp.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TimeZoneUtil {

    /** Now, formatted with the object's DATE_FORMAT (default "yyyy-MM-dd HH:mm:ss") in TIME_ZONE or the given zone id. */
    public static String getPresentDateTime(JSONObject format, String timeZoneId) {
        SimpleDateFormat f = new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format.optString("DATE_FORMAT", "yyyy-MM-dd HH:mm:ss"));
        String zone = timeZoneId != null ? timeZoneId : (format == null ? null : format.optString("TIME_ZONE", null));
        if (zone != null) {
            f.setTimeZone(TimeZone.getTimeZone(zone));
        }
        return f.format(new Date());
    }

    /** A time in milliseconds, in the locale's medium date-time form. */
    public static String getTimeInCustomFormat(long time, Long loginId, Locale locale) {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM,
                locale == null ? Locale.getDefault() : locale).format(new Date(time));
    }
}
