/*
 * Converts ISO 8601 timestamp strings to whole seconds since the Unix epoch, dropping any
 * fraction. The two pattern-based parsers accept an offset, reformat the instant in the UTC form
 * of DateTimeFormatter.ISO_INSTANT and pass that to Instant.parse.
 */
package com.adventnet.sym.adsm.asa.utils;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

public class TimeUtil {

    /**
     * Requires exactly seven fraction digits and an offset such as Z or +05:30.
     */
    private static final DateTimeFormatter ENCODED_ISO_8601_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSXXX");
    private static final DateTimeFormatter ISO_8601_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    public static Long iso8601toEpoch(String timeStamp)
    {
        return Instant.parse(timeStamp).getEpochSecond();
    }

    public static Long encodediso8601toEpoch(String timeStamp)
    {
        Instant instant = ENCODED_ISO_8601_FORMATTER.parse(timeStamp, Instant::from);
        String outputDate = DateTimeFormatter.ISO_INSTANT.format(instant);
        return iso8601toEpoch(outputDate);
    }

    public static Long iso8601FormattoEpoch(String timeStamp)
    {
        Instant instant = ISO_8601_DATE_FORMATTER.parse(timeStamp, Instant::from);
        String outputDate = DateTimeFormatter.ISO_INSTANT.format(instant);
        return iso8601toEpoch(outputDate);
    }
}
