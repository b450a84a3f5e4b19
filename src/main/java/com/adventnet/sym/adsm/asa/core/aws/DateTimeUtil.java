/*
 * Static helpers that turn epoch milliseconds into compact UTC date and timestamp strings, and
 * turn ISO-8601 text into epoch seconds.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class DateTimeUtil {
  
  public static String formatDateStamp(Long milliseconds) {
    // Integer division by the milliseconds in a day gives the epoch day, so 129600000 ms (1.5
    // days) falls on day 1.
    LocalDate date = LocalDate.ofEpochDay(milliseconds/86400000);
    DateTimeFormatter formatter = DateTimeFormatter
        .ofPattern("yyyyMMdd")
        .withZone(ZoneOffset.UTC);
    return date.format(formatter);
  }
  
  public static String formatTimeStamp(Long milliseconds) {
    Instant instant = Instant.ofEpochMilli(milliseconds);
    ZonedDateTime zonedDateTime = instant.atZone(ZoneOffset.UTC);
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")
        .withZone(ZoneOffset.UTC);
    return zonedDateTime.format(formatter);
  }
  
  public static Long iso8601ToEpoch(String  timeStamp) {
    // Returns whole seconds, dropping any fraction of a second.
    return Instant.parse(timeStamp).getEpochSecond();
  }


  // e.g. 2020-04-02T19:35:50-05:00
  public static Long encodedIso8601toEpoch(String encodedTimeStamp) {
    // The offset is applied while parsing, so -05:00 moves the clock five hours forward to UTC
    // before the instant is reformatted as UTC text and passed to iso8601ToEpoch.
    Instant instant =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").parse(encodedTimeStamp, Instant::from);
    String outputDate = DateTimeFormatter.ISO_INSTANT.format(instant);
    return iso8601ToEpoch(outputDate);
  }

}
