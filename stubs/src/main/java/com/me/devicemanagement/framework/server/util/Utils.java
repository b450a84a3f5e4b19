/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.Utils. */
package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /** The time formatted with the pattern, in the locale and time zone. */
    public static String getTime(long timeMillis, String pattern, Locale locale, TimeZone timeZone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        if (timeZone != null) {
            f.setTimeZone(timeZone);
        }
        return f.format(new Date(timeMillis));
    }
}
