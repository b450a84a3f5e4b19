/*
 * Holds a time range as formatted start and end strings plus epoch milliseconds, all computed once
 * by calculateDates during construction. The range comes from either a named time frame or
 * explicit start and end strings in a given zone; the two-string constructor uses the default
 * zone. Custom ranges parse the given strings, and missing or unparsable strings fall back to
 * today up to the next five-minute mark. Named frames end at the current moment and start one
 * hour, day, week, month or three months earlier. currentTime records the moment of construction.
 */
package com.adventnet.la;

import com.adventnet.la.util.DateFormatUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

public class TimePack {

  private static Logger logger = Logger.getLogger(TimePack.class.toString());
  /**
   * The default CustomTime makes the constructors without a frame use startDate and endDate, or
   * fall back to today.
   */
  private String timeFrame = "CustomTime";
  private String startDate;
  private String endDate;
  private Calendar calendar;
  /**
   * Both stay 0, and the date strings stay as given, when timeFrame matches none of the handled
   * names.
   */
  private long startTimeInLong = 0;
  private long endTimeInLong = 0;
  private TimeZone timeZone;
  private String currentTime;

  public TimePack(TimeZone timeZone) {
    this.timeZone = timeZone;
    calculateDates();
  }

  public TimePack(String timeFrame, TimeZone timeZone) {
    this.timeFrame = timeFrame;
    this.timeZone = timeZone;
    calculateDates();
  }


  public TimePack(String startDate, String endDate, TimeZone timeZone) {
    this.startDate = startDate;
    this.endDate = endDate;
    this.timeZone = timeZone;
    calculateDates();
  }

  public TimePack(String startDate, String endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
    this.timeZone = TimeZone.getDefault();
    calculateDates();
  }


  public String getTimeFrame() {
    return timeFrame;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public long getStartTimeInLong() {
    return startTimeInLong;
  }

  public long getEndTimeInLong() {
    return endTimeInLong;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }


  // End is the current time rounded up to the next 5-minute mark; start is midnight of the same day.
  private void calculateToday() {
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    final int minute = calendar.get(Calendar.MINUTE);
    // Always moves forward: 14:07 becomes 14:10, and 14:10 exactly becomes 14:15, because minute %
    // 5 is 0 and 5 is added.
    calendar.add(Calendar.MINUTE,(5 - (minute % 5)));
    this.endTimeInLong = calendar.getTimeInMillis();
    endDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
    // Seconds and milliseconds were already zeroed, so setting only the hour and minute gives
    // midnight.
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    this.startTimeInLong = calendar.getTimeInMillis();
    startDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
  }

  public String getCurrentTime() { return currentTime; }

  private void calculateDates() {
    logger.fine("calculateDates:" + timeFrame + "," + startDate + "," + endDate);
    logger.fine("zones:" + TimeZone.getDefault() + "," + timeZone);
    // currentTime is captured before any branch changes the calendar, so it reflects the moment of
    // construction.
    calendar = Calendar.getInstance(timeZone);
    currentTime = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
    if ("CustomTime".equals(timeFrame)) {
      // The caller's strings are kept and only the millisecond values are derived. A
      // ParseException on either string falls back to today and overwrites both strings and both
      // values.
      if (startDate != null && endDate != null) {
        try {
          this.startTimeInLong = DateFormatUtil.getCalendarDate(startDate, timeZone).getTime();
          this.endTimeInLong = DateFormatUtil.getCalendarDate(endDate, timeZone).getTime();
        } catch (ParseException e) {
          e.printStackTrace();
          calculateToday();
        }
      } else {
        calculateToday();
      }
    } else if ("LastDay".equals(timeFrame)) {
      endDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.endTimeInLong = calendar.getTime().getTime();
      calendar.add(Calendar.DATE, -1);
      startDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.startTimeInLong = calendar.getTime().getTime();
    } else if ("LastHour".equals(timeFrame)) {
      endDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.endTimeInLong = calendar.getTime().getTime();
      calendar.add(Calendar.HOUR, -1);
      startDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.startTimeInLong = calendar.getTime().getTime();
    } else if ("LastWeek".equals(timeFrame)) {
      endDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.endTimeInLong = calendar.getTime().getTime();
      // Subtracting one WEEK_OF_MONTH moves back exactly seven days.
      calendar.add(Calendar.WEEK_OF_MONTH, -1);
      startDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.startTimeInLong = calendar.getTime().getTime();
    } else if ("LastMonth".equals(timeFrame)) {
      endDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.endTimeInLong = calendar.getTime().getTime();
      // Calendar.add clamps the day of month, so March 31 minus one month gives the last day of
      // February.
      calendar.add(Calendar.MONTH, -1);
      startDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.startTimeInLong = calendar.getTime().getTime();

    } else if ("LastQuarter".equals(timeFrame)) {
      endDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.endTimeInLong = calendar.getTime().getTime();
      calendar.add(Calendar.MONTH, -3);
      startDate = DateFormatUtil.getCalendarDateString(calendar.getTime(), timeZone);
      this.startTimeInLong = calendar.getTime().getTime();
    }
    logger.fine(startDate + "," + endDate + "," + this.startTimeInLong + "," + this.endTimeInLong+","+currentTime);
  }


}
