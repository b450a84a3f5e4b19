package com.me.apm.common.api.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Times in the form the REST API gives them: ISO 8601 with the server's offset, such as
 * 2024-05-01T10:15:30+05:30.
 */
public class APIDateTimeUtil
{
    public static String getTimeInGlobalFormat(long millis)
    {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).withNano(0));
    }
}
