/*
 * Converts between epoch values, calendar fields and display strings, and computes FROM/TO ranges
 * in epoch seconds for named or numerically coded report periods. Display formatting reads the
 * date pattern and time zone from per-login personalization through PersonalizeHandler, using
 * login id 1 when there is no credential or login id. When no personal value is set, it falls back
 * to the shared static fields. Those fields are filled from stored parameters when the class
 * loads, and the setters and getTimeZoneId(Long) change them for every later caller. Range and
 * floor helpers compute in the JVM default time zone, and the WMI and FILETIME helpers convert
 * those formats to and from Unix time.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.personalize.PersonalizeHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Fetched once at class load; supplies the localized unit labels that getDuration and
	 * getPSODuration append after each number.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * The value "-" means no zone has been chosen. getTimeZoneId(Long) treats "-" as unset,
     * getDefaultTimeZoneId replaces it with the JVM zone, and convertUTC2OtherTZ and
     * toEpochMilliSec read this field directly instead of resolving a per-login zone.
     */
    private static String timeZoneId = "-";
    /**
     * Combined pattern used when no personal pattern exists. setDate, setTime and the static block
     * keep it equal to date + " " + time, but setDateFormat can set it on its own.
     */
    private static String dateFormat = "MMM dd,yyyy hh:mm:ss a";
    private static String date = "MMM dd,yyyy";
    private static String time = "hh:mm:ss a";
    /**
     * Field initializers and static blocks run in textual order, so this database read happens at
     * class load, before the static block. The value is never reloaded afterwards. It uses
     * Calendar day numbering, where the default 1 is Calendar.SUNDAY.
     */
    private static int firstDayOfWeek = getFirstDayOfWeek();

    /**
     * Durations in 100-nanosecond units, for example 86400 seconds × 10,000,000 units per second =
     * 864000000000. Only getPSODuration uses them.
     */
    private static final Long DAY_IN_HUNDRED_NANO_SECONDS = 864000000000L;
	private static final Long HOUR_IN_HUNDRED_NANO_SECONDS = 36000000000L;
	private static final Long MINUTE_IN_HUNDRED_NANO_SECONDS = 600000000L;
	private static final Long HUNDRED_NANO_SECONDS = 10000000L;
	/**
	 * Second-based unit sizes used by getDuration and getIdleDuration to split a total into days,
	 * hours, minutes and seconds.
	 */
	private static final Long DAY_IN_SECONDS = 86400L;
	private static final Long HOUR_IN_SECONDS = 3600L;
	private static final Long MINUTE_IN_SECONDS = 60L;
	/**
	 * Milliseconds between the FILETIME base instant and the Unix epoch. FILETIME_ONE_MILLISECOND
	 * is the number of 100-nanosecond ticks in one millisecond.
	 */
	private static final long FILETIME_EPOCH_DIFF = 11644473600000L;
	private static final long FILETIME_ONE_MILLISECOND = 10000L;

	static {
    	// If one of these reads throws, the remaining assignments are skipped. For example, a
    	// successful DATE_FORMAT read followed by a failing TIME_FORMAT read updates date but
    	// leaves dateFormat at its default. When getDefaultTimeZoneId runs here, timeZoneId is
    	// still "-" unless the resolved login has a personalized zone.
    	try {
    		date = ADSMPersUtil.getSyMParameter("DATE_FORMAT");
    		time = ADSMPersUtil.getSyMParameter("TIME_FORMAT");
    		dateFormat = date + " " + time;
    		timeZoneId = getDefaultTimeZoneId();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Replaces only the combined pattern. The separate date and time parts keep their values, and
     * the next setDate or setTime call rebuilds the combined pattern from them, discarding this
     * value.
     */
    public static void setDateFormat(String newFormat) {
      dateFormat = newFormat;
    }

    /**
     * A personal pattern is used only when DATE_FORMAT is present and non-empty; TIME_FORMAT is
     * then appended after a space. Otherwise the shared pattern is returned. A null id delegates
     * to the no-argument overload, which always passes a non-null id back, so the two never loop.
     */
    public static String getDateFormat(Long loginId){
    	if(loginId == null){
    		return getDateFormat();
    	}
    	String dateFormat = TimeUtil.dateFormat;
    	HashMap formats = PersonalizeHandler.getDateTimeFormat(loginId);
		if (formats != null && formats.get("DATE_FORMAT") != null && !((String) formats.get("DATE_FORMAT")).isEmpty()) {
			String date = (String) formats.get("DATE_FORMAT");
			String time = (String) formats.get("TIME_FORMAT");
			dateFormat = date + " " + time;
		}
    	return dateFormat;
    }

    /**
     * Resolves the current login, or id 1 when there is no credential or its id is null. Any
     * exception from the credential or personalization lookup is printed, and the shared combined
     * pattern is returned.
     */
    public static String getDateFormat() {
        String dateFormat = TimeUtil.dateFormat;
        try {
        	Long loginId = 1L;
        	Credential cred = AuthUtil.getUserCredential();
        	if (cred != null) {
        		loginId = cred.getLoginId();
            	if (loginId == null) {
					loginId = 1L;
            	}
        	}
        	dateFormat = getDateFormat(loginId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateFormat;
    }

    /**
     * Also rebuilds the combined pattern so that it stays consistent with the new date part.
     */
    public static void setDate(String newFormat) {
    	date = newFormat;
    	dateFormat = date + " " + time;
    }

    /**
     * Uses the same login resolution as getDateFormat(). Only the personal DATE_FORMAT is
     * consulted, and the shared date part is returned when it is empty, absent or the lookup
     * fails.
     */
    public static String getDate() {
    	String date = TimeUtil.date;
    	try {
    		Long loginId = 1L;
        	Credential cred = AuthUtil.getUserCredential();
        	if (cred != null) {
        		loginId = cred.getLoginId();
            	if (loginId == null) {
					loginId = 1L;
            	}
        	}
	    	HashMap formats = PersonalizeHandler.getDateTimeFormat(loginId);
			if (formats != null && formats.get("DATE_FORMAT") != null && !((String) formats.get("DATE_FORMAT")).isEmpty()) {
	    		date = (String) formats.get("DATE_FORMAT");
	    	}
		} catch (Exception e) {
    	    e.printStackTrace();
		}
	    return date;
    }

    /**
     * Also rebuilds the combined pattern so that it stays consistent with the new time part.
     */
    public static void setTime(String newFormat) {
    	time = newFormat;
    	dateFormat = date + " " + time;
    }

    /**
     * Uses the same login resolution as getDateFormat(). Only the personal TIME_FORMAT is
     * consulted, and the shared time part is the fallback.
     */
    public static String getTime() {
    	String time = TimeUtil.time;
    	try {
    	    Long loginId = 1L;
    	    Credential cred = AuthUtil.getUserCredential();
    	    if (cred != null) {
    	    	loginId = cred.getLoginId();
    	        if (loginId == null) {
    	        	loginId = 1L;
    	        }
    	    }
    	    HashMap formats = PersonalizeHandler.getDateTimeFormat(loginId);
    	    if (formats != null && formats.get("TIME_FORMAT") != null && !((String) formats.get("TIME_FORMAT")).isEmpty()) {
    	    	time = (String) formats.get("TIME_FORMAT");
    	    }
		} catch (Exception e) {
    	   e.printStackTrace();
		}
	    return time;
    }

    /**
	 * This function returns the time in GMT string format from unix epoch format
	 * @param timeGenerated in UnixEpoch time in milliseconds
	 * @return time generated in string
	 */
    public static String getEVTQueryEventTime(Long timeGenerated) {
		// Setting the GMT calendar on the formatter makes the fields come out in GMT whatever the
		// JVM zone is. The trailing "Z" is appended as literal text after formatting.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(timeGenerated);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");
		sdf.setCalendar(calendar);
		String formatedDate = sdf.format(calendar.getTime());
		formatedDate = formatedDate + "Z";
		return formatedDate;
	}

	public static Long getNextDayFromUnixTime(Long inputUnixTime){

		// The input is in seconds, so it is multiplied to milliseconds. A calendar day is added in
		// the default zone, so across a daylight-saving change the result differs from the input
		// plus 86400 by the size of the shift. Dividing back drops any fraction of a second.
		Date nextDate = new Date(inputUnixTime * 1000);
		Calendar c = Calendar.getInstance();
		c.setTime(nextDate);
		c.add(Calendar.DATE, 1);
		nextDate = c.getTime();

		Long nextDayUnixTime = nextDate.getTime()/1000;
		return nextDayUnixTime;
	}

	public static Long getPreviousDayFromUnixTime(Long inputUnixTime){

		// Mirrors getNextDayFromUnixTime with one day subtracted. The explicit zone is the JVM
		// default, the same zone Calendar.getInstance already uses.
		Date prevDate = new Date(inputUnixTime * 1000);
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		c.setTime(prevDate);
		c.add(Calendar.DATE, -1);
		prevDate = c.getTime();

		Long prevDayUnixTime = prevDate.getTime()/1000;
		return prevDayUnixTime;
	}

	public static Integer getHourFromTimeGenerated(Long timeGenerated){
		// Input is in epoch seconds; returns the hour 0 to 23 in the JVM default zone.
		Date date = new Date(timeGenerated*1000);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

    public static HashMap<String, Long> getTimePeriod(String inputParams) {
        // Keywords are matched ignoring case. An unrecognized keyword leaves FROM and TO at 0, and
        // a null keyword throws at the first comparison. dt1 and dt2 both start as the current
        // instant, and each branch moves one or both of them. All results are epoch seconds in the
        // JVM default zone.
        Date dt1 = new Date();
        Date dt2 = new Date();
        HashMap<String, Long> periodMap = new HashMap<String, Long>();
        Long startTime = 0L;
        Long endTime = 0L;
        int day = 0;
        Long temp = 0L;
        long currTime = System.currentTimeMillis();
        Calendar aCalendar = Calendar.getInstance();
        Calendar aCalendar1 = Calendar.getInstance();
        if(inputParams.equalsIgnoreCase("onehour")){
        	// Rolling windows subtract a fixed number of milliseconds from now. For example,
        	// "onehour" at now = T ms gives FROM = (T − 3600000) / 1000 and TO = T / 1000.
        	startTime = (currTime - 3600000)/1000;
        	endTime = currTime/1000;
        }
        else if (inputParams.equalsIgnoreCase("twohours")) {

        	startTime = (currTime - 7200000)/1000;
        	endTime = currTime/1000;
        }
        else if (inputParams.equalsIgnoreCase("sixhours")) {
        	startTime = (currTime - 21600000)/1000;
        	endTime = currTime/1000;
        }
        else if (inputParams.equalsIgnoreCase("eighthours")) {
        	startTime = (currTime - 28800000)/1000;
        	endTime = currTime/1000;
        }
        else if (inputParams.equalsIgnoreCase("twelvehours")) {
        	startTime = (currTime - 43200000)/1000;
        	endTime = currTime/1000;
        }
        else if (inputParams.equalsIgnoreCase("twfourhours")) {
        	startTime = (currTime - 86400000)/1000;
        	endTime = currTime/1000;
        }
        else if (inputParams.equalsIgnoreCase("Yesterday")) {
            // Date.setDate is lenient: on the first day of a month, day − 1 = 0 becomes the last
            // day of the previous month. setZero leaves the milliseconds untouched, but the
            // division by 1000 drops them.
            day = dt1.getDate();
            dt1.setDate(day - 1);
            dt1 = setZero(dt1);
            startTime = dt1.getTime() / 1000;
            dt2.setDate(day - 1);
            // dt2 is moved to the same previous day and ends at 23:59:59, so the range covers the
            // whole of yesterday.
            dt2 = setDate(dt2, 23, 59, 59);
            endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Today")) {
            // From today's midnight up to the current instant.
            dt1 = setZero(dt1);
            startTime = dt1.getTime() / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("thisWeek")) {
       	   // The first day of the week is set before DAY_OF_WEEK, so the calendar stays inside the
       	   // week that begins on firstDayOfWeek. The start is therefore on or before today, and
       	   // the end is now, taken from the untouched aCalendar1.
       	   aCalendar.setFirstDayOfWeek(firstDayOfWeek);
       	   aCalendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
       	   aCalendar.set(Calendar.HOUR_OF_DAY,0);
       	   aCalendar.set(Calendar.MINUTE,0);
       	   aCalendar.set(Calendar.SECOND,0);
       	   aCalendar.set(Calendar.MILLISECOND, 0);
       	   dt1 = aCalendar.getTime();
       	   dt2 = aCalendar1.getTime();
       	   startTime = dt1.getTime() / 1000;
             endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("thisMonth")) {
            // The first day of the current month, then cleared to midnight by setZero; TO is now.
            aCalendar.set(Calendar.DATE, 1);
       	   dt1 = aCalendar.getTime();
       	   dt1 = setZero(dt1);
       	   startTime = dt1.getTime() / 1000;
             endTime = dt2.getTime() / 1000;
        }
        else if(inputParams.equalsIgnoreCase("Last_Month"))
        {
       	   // In January, MONTH − 1 is −1, which the lenient calendar rolls to December of the
       	   // previous year. The six-argument set leaves milliseconds unchanged; they vanish in the
       	   // division by 1000. The end is then moved to the month's actual last day at 23:59:59.
       	   aCalendar.set(aCalendar.get(Calendar.YEAR), aCalendar.get(Calendar.MONTH)-1, 1, 0, 0, 0);
       	   dt1 = aCalendar.getTime();
       	   aCalendar.set(Calendar.DAY_OF_MONTH , aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
       	   aCalendar.set(aCalendar.get(Calendar.YEAR), aCalendar.get(Calendar.MONTH), aCalendar.get(Calendar.DAY_OF_MONTH),23,59,59);
       	   dt2 = aCalendar.getTime();
       	   startTime = dt1.getTime() / 1000;
             endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Last_7_Days")) {
            // "Last N days" ranges subtract N × 24 hours of milliseconds, for example 7 × 24 ×
            // 3600000 = 604800000. The window is fixed-length and ignores daylight-saving changes.
            temp = dt2.getTime();
            dt1 = new Date(temp - (7 * 24 * 3600000L));
            startTime = dt1.getTime() / 1000;
            endTime = temp / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Last_30_Days")) {
        	long stop = dt2.getTime();
            dt1 = new Date(stop - (30 * 24 * 3600000L));
            startTime = dt1.getTime() / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Last_60_Days")) {
            long stop = dt2.getTime();
            dt1 = new Date(stop - (60 * 24 * 3600000L));
            startTime = dt1.getTime() / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Last_90_Days")) {
        	long stop = dt2.getTime();
            dt1 = new Date(stop - (90 * 24 * 3600000L));
            startTime = dt1.getTime() / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Before_7_Days")) {
            temp = dt2.getTime();
            dt1 = new Date(temp - (7 * 24 * 3600000L));
            // "Before" ranges run from the epoch (0) up to N days before now.
            startTime = 0L;
            endTime = dt1.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Before_30_Days")) {
        	long stop = dt2.getTime();
            dt1 = new Date(stop - (30 * 24 * 3600000L));
            startTime = 0L;
            endTime = dt1.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Before_60_Days")) {
        	long stop = dt2.getTime();
            dt1 = new Date(stop - (60 * 24 * 3600000L));
            startTime = 0L;
            endTime = dt1.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Before_90_Days")) {
        	long stop = dt2.getTime();
            dt1 = new Date(stop - (90 * 24 * 3600000L));
            startTime = 0L;
            endTime = dt1.getTime() / 1000;
        } else if (inputParams.equalsIgnoreCase("lastWeek")) {
       	   // After moving to the start of the current week at midnight, the calendar steps back
       	   // one week to get the start. It then steps forward one week and back 1 ms to get the
       	   // last millisecond of the previous week; dividing by 1000 gives its last second.
       	   aCalendar.setFirstDayOfWeek(firstDayOfWeek);
       	   aCalendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
       	   aCalendar.set(Calendar.HOUR_OF_DAY,0);
       	   aCalendar.set(Calendar.MINUTE,0);
       	   aCalendar.set(Calendar.SECOND,0);
       	   aCalendar.set(Calendar.MILLISECOND, 0);
       	   aCalendar.add(Calendar.WEEK_OF_YEAR, -1);
       	   dt1 = aCalendar.getTime();
       	   aCalendar.add(Calendar.WEEK_OF_YEAR, 1);
       	   aCalendar.add(Calendar.MILLISECOND, -1);
       	   dt2 = aCalendar.getTime();
       	   startTime = dt1.getTime() / 1000;
             endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("lastHour")) {
            // The previous full hour. At hour 0, setHours(−1) rolls to 23:00 of the prior day, and
            // the end is today's 00:00:00.
            int hour = dt1.getHours();
            dt1 = TimeUtil.setDate(dt1,hour-1, 0, 0);
            dt2 = TimeUtil.setDate(dt2,hour, 0, 0);
            startTime = dt1.getTime() / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if(inputParams.equalsIgnoreCase("Last_6_Months"))
    	{
    	   	   long stop = dt2.getTime();
    	       // Six months is approximated as 180 days, and the one-year window below as 365
    	       // days, both ending now.
    	       dt1 = new Date(stop - (180 * 24 * 3600000L));
    	       startTime = dt1.getTime() / 1000;
    	       endTime = dt2.getTime() / 1000;
    	}
        else if(inputParams.equalsIgnoreCase("Last_one_year")){
           	   long stop = dt2.getTime();
        	   dt1 = new Date(stop - (365 * 24 * 3600000L));
        	   startTime = dt1.getTime() / 1000;
               endTime = dt2.getTime() / 1000;
              }
        else if(inputParams.equalsIgnoreCase("Last_Year")) {
	        Calendar dt = new GregorianCalendar();
	        int year = dt.get(Calendar.YEAR);
	        // Date.setYear takes the year minus 1900, so year − 1900 − 1 is the previous calendar
	        // year. The range then spans from January 1 00:00:00 to December 31 23:59:59 of that
	        // year.
	        dt1.setYear(year - 1900 - 1);
	        dt2.setYear(year - 1900 - 1);
	        dt1 = setDate(dt1, 0, 1, 0, 0, 0);
	        dt2 = setDate(dt2, 11, 31, 23, 59, 59);
            startTime = dt1.getTime() / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if(inputParams.equalsIgnoreCase("This_Year")) {
	           // From January 1 00:00:00 of the current year up to now.
	           dt1 = setDate(dt1, 0, 1, 0, 0, 0);
	           startTime = dt1.getTime() / 1000;
	           endTime = dt2.getTime() / 1000;
      }
        else if (inputParams.equalsIgnoreCase("workhour")) {
        	 // The previous day from 08:00:00 to 18:00:00. setDate mutates dt1 in place, so its
        	 // unused return value does not matter.
        	 day = dt1.getDate();
             dt1.setDate(day - 1);
             setDate(dt1, 8, 0, 0);
             startTime = dt1.getTime() / 1000;
             dt2.setDate(day - 1);
             dt2 = setDate(dt2, 18, 0, 0);
             endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Next_7_Days")) {
            // Forward windows start at now and end N days or hours later.
            temp = dt1.getTime();
            dt2 = new Date(temp + (7 * 24 * 3600000L));
            startTime = temp / 1000;
            endTime = dt2.getTime() / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Next_24_Hours")) {
        	startTime = currTime / 1000;
        	endTime = (currTime + (1 * 24 * 3600000L)) / 1000;
        }
        else if (inputParams.equalsIgnoreCase("Next_30_Days")) {
        	startTime = currTime / 1000;
        	endTime = (currTime + (30 * 24 * 3600000L)) / 1000;
        }
        periodMap.put("FROM", startTime);
        periodMap.put("TO", endTime);
        return periodMap;
	}

    /**
     * Looks up the FIRST_DAY_OF_WEEK row of AUDReportParams and parses its PARAM_VALUE. A missing
     * row keeps the default 1. A lookup failure or non-numeric value is printed, and the default
     * is returned.
     */
    public static int getFirstDayOfWeek()
    {
    	int readFirstDayOfWeek = 1;
    	try
    	{
	    	DataObject paramDO = CommonUtil.getPersistence().get("AUDReportParams",new Criteria(Column.getColumn("AUDReportParams", "PARAM_NAME"),"FIRST_DAY_OF_WEEK",0));
	    	if (!paramDO.isEmpty())
	    	{
	    		readFirstDayOfWeek = Integer.parseInt((String)paramDO.getFirstRow("AUDReportParams").get("PARAM_VALUE"));
	    	}
	    } catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return readFirstDayOfWeek;
    }

    /**
     * Period codes: 10 means hours, 20 means days and 30 means months. Any other code leaves the
     * offset at 0, so FROM equals TO. TO is always the current instant in epoch seconds.
     */
    public static HashMap<String, Long> getLastNPeriod(int period, Long last_n) {
        long dateOffset = 0L;
        Date dt1 = new Date();
        Date dt2 = new Date();
        HashMap<String, Long> periodMap = new HashMap<String, Long>();

        if (period == 10) {
            //last "n" hours
            dateOffset = 3600000L * last_n;
        } else if (period == 20) {
            //last "n" days
            dateOffset = 24 * 3600000L * last_n;
        } else if (period == 30) {
            //last "n" months
            int year = dt1.getYear();
            // getYear counts years since 1900 and getMonth is zero-based. Each full 12 months adds
            // 365 or 366 days and moves the year back. Each remaining month adds the length of the
            // month before the current one, then steps back, wrapping 0 to 11. For example, last_n
            // = 2 in May (month 4) adds 30 + 31 = 61 days.
            int month = dt1.getMonth();

            long days = 0;
            while (last_n >= 12) {
                last_n = last_n - 12L;
                if ((year % 4 == 0 && month >= 1) || (month <= 1 && (year - 1) % 4 == 0)) {
                    days += 366L;
                } else {
                    days += 365L;
                }
                year--;
            }
            int[] months = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            while (last_n > 0) {
                if (month == 2 && year % 4 == 0) {
                    days += 29L; //for LEAP YEAR
                } else if (month != 0) {
                    days += months[month - 1];
                } else {
                    days += months[11];
                }
                if (month == 0) {
                    month = 11;
                } else {
                    month--;
                }
                last_n--;
            }
            // The accumulated day count is converted to milliseconds; the result is subtracted
            // from now below.
            dateOffset = 24 * 3600000L * days;
        }

        dt1.setTime(dt1.getTime() - dateOffset);

        Long from = dt1.getTime() / 1000;
        Long to = dt2.getTime() / 1000;

        periodMap.put("FROM", from);
        periodMap.put("TO", to);
        return periodMap;
    }

    /**
     * Sets hours, minutes and seconds to zero in the JVM default zone and keeps the milliseconds.
     * Mutates and returns the same Date.
     */
    public static Date setZero(final Date dt) {
    	return setDate(dt, 0, 0, 0);
    }

    /**
     * Mutates the given Date in place through the deprecated, lenient setters, in the JVM default
     * zone. Out-of-range values roll into neighbouring days.
     */
    private static Date setDate(final Date dt, final int hr, final int min, final int sec) {
    	dt.setHours(hr);
    	dt.setMinutes(min);
    	dt.setSeconds(sec);
    	return dt;
    }

    /**
     * The month is zero-based and is set before the day, for example month 11 and day 31 for the
     * last day of a year.
     */
    private static Date setDate(final Date dt, final int month, final int day, final int hr, final int min, final int sec) {
    	dt.setMonth(month);
    	dt.setDate(day);
    	setDate(dt, hr, min, sec);
    	return dt;
    }

    public static Long getTimePeriod(String time, String hour) {
	// Expects "yyyy-MM-dd"; the month is reduced by one because GregorianCalendar months are
	// zero-based. The result is epoch seconds in the JVM default zone. Malformed text throws
	// NumberFormatException or ArrayIndexOutOfBoundsException.
	String[] timeArray = time.split("-");
	int year = Integer.parseInt(timeArray[0]);
	int month = Integer.parseInt(timeArray[1]) - 1;
	int day = Integer.parseInt(timeArray[2]);
	int hr = Integer.parseInt(hour);
	int min = 0;
	Calendar dt = new GregorianCalendar(year, month, day, hr, min);
	Long date = dt.getTimeInMillis() / 1000;

	return date;
    }

    public static Long getTimePeriod(String time, String hour, String minute) {
    	// Same parsing as the two-argument overload, plus an explicit minute.
    	String[] timeArray = time.split("-");
    	int year = Integer.parseInt(timeArray[0]);
    	int month = Integer.parseInt(timeArray[1]) - 1;
    	int day = Integer.parseInt(timeArray[2]);
    	int hr = Integer.parseInt(hour);
    	int min = Integer.parseInt(minute);
    	Calendar dt = new GregorianCalendar(year, month, day, hr, min);
    	Long date = dt.getTimeInMillis() / 1000;
    	return date;
    }

    /**
     * Returns 0 for null or non-numeric text. Whole days are truncated, so "172799" gives 1.
     */
    public static Long getDaysFromSeconds(String seconds) {
    	Long days = 0L;
    	try {
    		if(seconds != null ){
	    		Long secondsLong = Long.parseLong(seconds);
	    		days = getDaysFromSeconds(secondsLong);
	    	}
    	} catch (NumberFormatException e) {
    		System.out.println(seconds+ " is not a valid number");
    		e.printStackTrace();
    	}
    	return days;
    }

    public static Long getDaysFromSeconds(Long seconds){
    	return seconds/86400;
    }

    /**
     * Returns 0 for null or non-numeric text; truncates, so "119" gives 1.
     */
    public static Long getMinutesFromSeconds(String seconds) {
    	Long minutes = 0L;
    	try {
    		if(seconds != null ){
	    		Long secondsLong = Long.parseLong(seconds);
	    		minutes = getMinutesFromSeconds(secondsLong);
	    	}
    	} catch (NumberFormatException e) {
    		System.out.println(seconds+ " is not a valid number");
    		e.printStackTrace();
    	}
    	return minutes;
    }

    public static Long getMinutesFromSeconds(Long seconds){
    	return seconds/60;
    }

     /**
      * epochTime is in milliseconds and is formatted in the zone from getTimeZoneId(). Any
      * failure, such as an invalid pattern, is printed and "" is returned.
      */
     public static String getSimpleNumbericDateFormat(long epochTime, String timeformat) {
         String formatted = "";
         try {
        	 Date date = new Date(epochTime);
        	 DateFormat format = new SimpleDateFormat(timeformat);
        	 format.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
        	 formatted = format.format(date);
         }catch(Exception e) {
        	 e.printStackTrace();
         }
         return formatted;
     }

    /**
     * Formats with the login's combined pattern and zone. getDateFormat(Date) below does the same.
     */
    public static String getSimpleDateFormat(Date date) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        sdf.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
        return sdf.format(date);
    }

    public static String getDateFormat(Date date) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        sdf.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
        return sdf.format(date);
    }

    public static String getTimeFormat(Date date) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        sdf.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
        return sdf.format(date);
    }

    /**
     * minutes counts minutes since midnight. For example, 570 gives hour 9 and minute 30 on
     * today's Date, with the seconds left at their current value, formatted with the login's time
     * pattern.
     */
    public static String getHour(Long minutes) throws Exception {
	String time = getTime();
    	SimpleDateFormat sdf = new SimpleDateFormat(time);
    	sdf.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
    	Date date = new Date();
    	date.setHours(minutes.intValue() / 60);
    	date.setMinutes(minutes.intValue() % 60);
        return sdf.format(date);
    }

    /**
     * A personal TIME_ZONE is used only when it is non-empty and not "-". It is stored into the
     * shared timeZoneId field, so it stays in effect for later callers, including logins without a
     * personal zone and convertUTC2OtherTZ. Otherwise the current shared value is returned, and it
     * may still be "-".
     */
    public static String getTimeZoneId(Long loginId) {
    	if(loginId == null){
    		return getTimeZoneId();
    	}
    	HashMap formats = PersonalizeHandler.getDateTimeFormat(loginId);
    	if (formats != null && formats.get("TIME_ZONE") != null && !((String) formats.get("TIME_ZONE")).isEmpty() && !((String) formats.get("TIME_ZONE")).equalsIgnoreCase("-")) {
    		timeZoneId = (String) formats.get("TIME_ZONE");
    	}
        return timeZoneId;
    }

    public static String getTimeZoneId() {
    	// The JVM default id is returned only if an exception interrupts the lookup. Otherwise the
    	// result is whatever getTimeZoneId(Long) yields for the resolved login.
    	String timeZoneId = TimeZone.getDefault().getID();
    	try {
    		Long loginId = 1L;
        	Credential cred = AuthUtil.getUserCredential();
        	if (cred != null) {
        		loginId = cred.getLoginId();
            	if (loginId == null) {
					loginId = 1L;
            	}
        	}
        	timeZoneId = getTimeZoneId(loginId);
    	} catch (Exception e) {
    		e.printStackTrace();
		}
        return timeZoneId;
    }
    /**
     * Called from the static block. When the resolved zone is "-", the JVM default id is returned
     * and persisted as the TIMEZONE_ID parameter; otherwise the resolved id is returned. The
     * initial " " is always overwritten.
     */
    public static String getDefaultTimeZoneId() {
        String timeZoneIdTemp=" ";
        if(TimeUtil.getTimeZoneId().equals("-")){
        	timeZoneIdTemp=TimeZone.getDefault().getID();
        	ADSMPersUtil.updateSyMParameter("TIMEZONE_ID", TimeZone.getDefault().getID());
        } else {
        	timeZoneIdTemp=TimeUtil.getTimeZoneId();
        }
        return timeZoneIdTemp;
    }

    public static void setTimeZoneId(String newTimeZoneId) {
      timeZoneId = newTimeZoneId;
    }

    public static String formatDate(long value, String argDateFormat, String timeZoneId){
        // The calendar is set on the formatter, so the output fields are in the given zone.
        // TimeZone.getTimeZone returns GMT for ids it does not recognize.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(value);
        Date date = calendar.getTime();
        argDateFormat =  getDateFormat();
        SimpleDateFormat sdf = new SimpleDateFormat(argDateFormat);
        sdf.setCalendar(calendar);
        return sdf.format(date);
    }

    public static String formatDate(long value, String argDateFormat){
        // The calendar uses the JVM default zone, because no zone is set.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(value);
        Date date = calendar.getTime();
        argDateFormat =  getDateFormat();
        SimpleDateFormat sdf = new SimpleDateFormat(argDateFormat);
        sdf.setCalendar(calendar);
        return sdf.format(date);
    }

    /**
     * A "/" selects the 12-hour pattern with an AM/PM marker. The text is parsed as UTC and
     * reformatted in the shared timeZoneId with the same pattern. On any failure the input is
     * returned unchanged.
     */
    public static String convertUTC2OtherTZ( String inputString) {
    	String retValue = inputString;
    	try {
    		String patternString = "MM-dd-yyyy hh:mm:ss";
    		if(inputString.contains("/")) {
    			patternString = "MM/dd/yyyy hh:mm:ss a";
    		}
    		DateFormat utcFormat = new SimpleDateFormat(patternString);
    		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    		DateFormat indianFormat = new SimpleDateFormat(patternString);
    		indianFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

    		Date timestamp;
    		timestamp = utcFormat.parse(inputString);
    		retValue = indianFormat.format(timestamp);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return retValue;
    }

    /**
     * The caller's pattern is used for both the UTC parse and the output in the shared zone.
     * Failures return the input unchanged.
     */
    public static String convertUTC2OtherTZ(String inputString, String patternString) {
    	String retValue = inputString;
    	try {
    		DateFormat utcFormat = new SimpleDateFormat(patternString);
    		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    		DateFormat dateFormat = new SimpleDateFormat(patternString);
    		dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

    		Date timestamp;
    		timestamp = utcFormat.parse(inputString);
    		retValue = dateFormat.format(timestamp);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return retValue;
    }

    /**
     * Instant.parse accepts ISO-8601 instant text and throws DateTimeParseException otherwise. The
     * fraction of a second is dropped.
     */
    public static String convertUtcToEpochSeconds(String utcTime) {
        Instant instant = Instant.parse(utcTime);
        return String.valueOf(instant.getEpochSecond());
    }

    /**
     * Unboxes and delegates, so a null value throws NullPointerException.
     */
    public static String formatDate(Long value, String argDateFormat, Long loginId){
        return formatDate(value.longValue(), argDateFormat, loginId);
    }

    /**
     * Both the zone and the pattern come from the given login's personalization. A null loginId
     * falls back to the current credential in both lookups.
     */
    public static String formatDate(long value, String argDateFormat, Long loginId){
        GregorianCalendar calendar = new GregorianCalendar();
        String timeZoneId = TimeUtil.getTimeZoneId(loginId);
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(value);
        Date date = calendar.getTime();
        argDateFormat =  getDateFormat(loginId);
        SimpleDateFormat sdf = new SimpleDateFormat(argDateFormat);
        sdf.setCalendar(calendar);
        return sdf.format(date);
    }

    /**
     * The JVM default zone's offset from UTC right now, in seconds, including any daylight-saving
     * shift; for example +05:30 gives 19800.
     */
    public static int getTimeZoneOffset(){
    	TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
    	return timeZone.getOffset((new Date()).getTime())/1000;
    }

    /**
     * Input is in epoch seconds. Returns Calendar's numbering, from SUNDAY = 1 to SATURDAY = 7.
     */
    public static int getDayOfWeek(Long date){
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
    	cal.setTimeInMillis(date*1000);
    	return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Input is in epoch seconds; the returned month is zero-based, with January as 0.
     */
    public static int getMonthOfYear(Long date){
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
    	cal.setTimeInMillis(date*1000);
    	return cal.get(Calendar.MONTH);
    }

    /**
     * Input is in epoch seconds; the year is taken in the JVM default zone.
     */
    public static int getYear(Long date){
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
    	cal.setTimeInMillis(date*1000);
    	return cal.get(Calendar.YEAR);
    }


    /**
     * Returns midnight of the first day of a month as epoch seconds. A month from 0 to 11 replaces
     * the date's month within the same year. Any other value keeps the date's own month.
     */
    public static Long getMonthFloor(int month, Long date){
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
    	cal.setTimeInMillis(date*1000);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		if(month >= 0 && month < 12){
			cal.set(Calendar.MONTH, month);
		}
		return cal.getTimeInMillis()/1000;
    }

    public static Long getFromFloor(Integer timePeriod) {
    	// Starts from today's midnight in the JVM default zone and returns the range start as
    	// epoch seconds. Codes without a branch, such as 10 or exactly 100, 200 or 300, return
    	// today's midnight. getToFloor computes the matching end for the same code.
    	Calendar cal= Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if(timePeriod==0){//yesterday
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		else if(timePeriod==1){//weekly
			cal.add(Calendar.DAY_OF_MONTH, -7);
		}
		else if(timePeriod==2){
			// Which Sunday this picks depends on the calendar's first day of week from the default
			// locale, not on the firstDayOfWeek field. The calendar then steps back one week.
			cal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
			cal.add(Calendar.WEEK_OF_YEAR, -1);
		}
		else if(timePeriod==3){//This month
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		else if(timePeriod==4){//Last month
			cal.set(Calendar.DAY_OF_MONTH,1);
			cal.add(Calendar.MONTH, -1);
		}
		else if(timePeriod==5){//This year
			cal.set(Calendar.DAY_OF_MONTH,1);
			cal.set(Calendar.MONTH, 0);
		}
		else if(timePeriod==6){//Last year
			cal.set(Calendar.DAY_OF_MONTH,1);
			cal.set(Calendar.MONTH, 0);
			cal.add(Calendar.YEAR, -1);
		}
		else if(timePeriod==7){//This Week
			cal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
		}
		else if(timePeriod==8){//This Quarter
			int month = cal.get(Calendar.MONTH);
			// Rounds the zero-based month down to its quarter's first month, for example 7 − (7 %
			// 3) = 6.
			int quarter = month-(month%3);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, quarter);
		}
		else if(timePeriod==9){//Last Quarter
			int month= cal.get(Calendar.MONTH);
			int quarter = month-(month%3);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH,quarter);
			cal.add(Calendar.MONTH, -3);
		}
		else if(timePeriod > 100 && timePeriod < 200){
			// Codes 101 to 199 step back (code % 100) months from the first of this month, so 103
			// gives the first day three months earlier.
			int offset = timePeriod%100;
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, (-1*(offset)));
		}
		else if(timePeriod > 200 && timePeriod < 300){
			// Codes 201 to 299 step back that many quarters from this quarter's start, and codes
			// 301 to 399 step back that many years to January 1.
			int offset = timePeriod%100;
			int month = cal.get(Calendar.MONTH);
			int quarter = month-(month%3);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, quarter);
			cal.add(Calendar.MONTH, ((-3)*(offset)));
		}
		else if(timePeriod > 300 && timePeriod < 400){
			int offset = timePeriod%100;
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, 0);
			cal.add(Calendar.YEAR, (-1*offset));
		}
		else if (timePeriod > 100000000) {
			// Large codes pack year × 100000 + month × 1000 + a three-digit count. Here the count
			// is dropped, and the remaining digits split into the month (the last two) and the
			// year. For example, a code ending in 06012 gives month 6; the count 12 is used by
			// getToFloor.
			int temp = timePeriod/1000;
			int startMonth = temp%100;
			int startYear = temp/100;

			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, (startMonth-1));
			cal.set(Calendar.YEAR, startYear);
		}
    	return cal.getTimeInMillis()/1000;
    }


    public static Long getToFloor(Integer timePeriod) {
    	// Returns the end boundary for the codes of getFromFloor, also from today's midnight. Code
    	// 2 ends at this week's Sunday. Codes 4 and 101 to 199 end on the first of this month, 6
    	// and 301 to 399 on January 1, and 9 and 201 to 299 at this quarter's start. Every other
    	// code ends at today's midnight, so code 0 spans yesterday.
    	Calendar cal= Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if(timePeriod==2){
			cal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
		}
		else if(timePeriod==4){
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		else if(timePeriod > 100 && timePeriod < 200){
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		else if(timePeriod == 6 || (timePeriod > 300 && timePeriod < 400)){
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, 0);
		}
		else if(timePeriod == 9 || (timePeriod > 200 && timePeriod < 300)){
			int month = cal.get(Calendar.MONTH);
			int quarter = month-(month%3);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, quarter);
		} else if(timePeriod > 100000000) {
			// The packed start month is advanced by the three-digit count. For example, start
			// month 6 with count 12 ends at the same month one year later.
			int temp = timePeriod;
			int diff = temp%1000;
			temp = temp/1000;
			int startMonth = temp%100;
			int startYear = temp/100;

			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, (startMonth-1));
			cal.set(Calendar.YEAR, startYear);
			cal.add(Calendar.MONTH, diff);
		} 
    	return cal.getTimeInMillis()/1000;
    }

    public static String getDelayedCrunchTime() {
		// The current instant plus 30 minutes, as 24-hour text in the JVM default zone.
		Calendar cal= Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		cal.add(Calendar.MINUTE, 30);
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setCalendar(cal);
		return sdf.format(date);
    }

    public static Long getTodayFloor() {
		// Today's midnight in the JVM default zone, as epoch seconds.
		Calendar cal= Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	return cal.getTimeInMillis()/1000;
    }

    public static String formatDate(Long value){
        // value is epoch milliseconds and is formatted with the current login's zone and combined
        // pattern.
        GregorianCalendar calendar = new GregorianCalendar();
        String timeZoneId = TimeUtil.getTimeZoneId();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(value);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        sdf.setCalendar(calendar);
        return sdf.format(date);
    }

    public static String formatDefaultTimeZoneDate(Long value){
        // Uses the login's pattern but the JVM default zone instead of the personalized one.
        String timeZoneId = TimeZone.getDefault().getID();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(value);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        sdf.setCalendar(calendar);
        return sdf.format(date);
    }

    /*
     * This method returns a frame string of the date that is getting returned by using getDateFormat() method.
     */
    public static String formatDate(){
        // Formats the current instant with the login's zone and pattern.
        GregorianCalendar calendar = new GregorianCalendar();
        String timeZoneId = TimeUtil.getTimeZoneId();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        sdf.setCalendar(calendar);
        return sdf.format(date);
    }

    /*This method gives the formatted account Expires date*/
    public static String formatAccountExpiresDate(final Long value) {
        // value is epoch milliseconds and is formatted with a fixed pattern in the default zone
        // and locale. If it matches today's text, the date is replaced by "Today". If it matches
        // the text for now minus 24 hours, it becomes "Yesterday". The result is always prefixed
        // with "End of ".
        long time = value.longValue();
        Date date=new Date(time);
        String xdateFormat =  "MMM dd,yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(xdateFormat);
        String formattedDate=simpleDateFormat.format(date);
        time=System.currentTimeMillis();
        date=new Date(time);
        xdateFormat =  "MMM dd,yyyy";
        simpleDateFormat = new SimpleDateFormat(xdateFormat);
        String formattedCurrentDate=simpleDateFormat.format(date);
        if(formattedDate.startsWith(formattedCurrentDate)) {
            formattedDate=formattedDate.replaceFirst(formattedCurrentDate,"Today");
        }
        else {
            time-=24*60*60*1000;
            date=new Date(time);
            formattedCurrentDate=simpleDateFormat.format(date);
            if(formattedDate.startsWith(formattedCurrentDate)) {
                formattedDate=formattedDate.replaceFirst(formattedCurrentDate, "Yesterday");
            }
        }
        return "End of "+formattedDate; //NOT I18N
    }

	/**
	 * This method returns the time in WMI Event log string format
	 * from GMT epoch time
	 * @param timeGenerated in unix epoch format in seconds
	 * @return time generated in WMI EventLog format
	 */
	public static String getWMIEventTime(Long timeGenerated) {
		// Input is in epoch seconds and is formatted in GMT. The fraction and offset suffix are
		// fixed text, so the output always shows zero microseconds and a zero offset.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(timeGenerated * 1000);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setCalendar(calendar);
		String formatedDate = sdf.format(date);
		formatedDate = formatedDate + ".000000-000";
		return formatedDate;
	}

	/**This method parse time in WMI Event log string format
	 *to GMT epoch time
	 * @param timeGenerated in WMI EventLog format ie yyyymmddHHMMss*
	 * @return time generated in unix epoch format
	 */
	public static int getEventTime(String timeGenerated) throws Exception {
		// Expects "yyyyMMddHHmmss.ffffff" followed by a sign and an offset in minutes. Character 6
		// after the dot is the sign, and the rest is the offset. For example, "+330" becomes 330
		// minutes, 5 hours and 30 minutes, giving "+0530" for the Z pattern. Input without a dot,
		// or shorter than seven characters after it, throws.
		DateFormat cimDateTime = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String[] timeInfo = timeGenerated.split("\\.");
		String zoneOffset = timeInfo[1].substring(6, 7);
		String zone = timeInfo[1].substring(7);
		int zoneInt = Integer.parseInt(zone);
		int hours = zoneInt / 60;
		if (hours < 10) {
			zoneOffset = zoneOffset + "0";
		}
		zoneOffset = zoneOffset + hours;
		int minutes = zoneInt % 60;
		if (minutes < 10) {
			zoneOffset = zoneOffset + "0";
		}
		zoneOffset = zoneOffset + minutes;
		timeGenerated = timeInfo[0] + zoneOffset;
		Date date = cimDateTime.parse(timeGenerated);
		// Returns epoch seconds, narrowed to int.
		int time = Long.valueOf(date.getTime() / 1000).intValue();
		return time;
	}

	/**
	 * This method get From Time in unix epoch format
	 * Number of days from now and required From time in seconds
	 * @param noOfDays Number of days from now required
	 * @param toTime ToTime in unix epoch format in seconds
	 * @return fromTime
	 */
	public static Long getFromTime(final Long noOfDays, final Long toTime) {
		// noOfDays is converted to seconds, so 7 days gives toTime − 604800.
		Long fromTime = toTime - noOfDays * 24 * 60 * 60;
		return fromTime;
	}

	/**
	 * This method converts the "dwTimeStamp" time (hours since 1601) to Unix epoch time
	 * @param timeStamp hours since 1601-01-01
	 * @return Unix epoch time in milliseconds
	 */
	public static Long getTimeFromdwTimeStamp(final Long timeStamp) {
		// Hours are converted to milliseconds and added to the epoch-millisecond value of the base
		// instant set on the calendar.
		Long systemTime = timeStamp * 3600 * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.set(1601, 0, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Long millis = calendar.getTimeInMillis();
		systemTime = systemTime + millis;
		return systemTime;
	}
	
	public static Long getUnixTimeFromFileTime(final Long fileTime) {
		// 100-nanosecond ticks divided by 10000 give milliseconds. The base instant is added, and
		// the result is returned in seconds.
		Long systemTime = fileTime / 10000L;
		Calendar calendar = Calendar.getInstance();
		calendar.set(1601, 0, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Long millis = calendar.getTimeInMillis();
		systemTime = systemTime + millis;
		return systemTime/1000;
	}

	/**
	 * This method shifts the xml generated time by the given offset and formats it
	 * @param dateString
	 * @param outputFormatString
	 * @param suffix
	 * @param offset
	 * @param isNegativeOffset
	 * @return the formatted time with the suffix, or null if the time cannot be parsed
	 */
	public static String getGPOModifiedTime(String dateString, String outputFormatString, String suffix, Long offset, boolean isNegativeOffset) {
		// Drops everything after the first "." and parses the rest in the JVM default zone with
		// English month names. Then it moves the time by offset milliseconds, forward or backward
		// according to the flag, formats it and appends suffix. A parse failure returns null.
		String formatedDate = null;
		try {
			String[] dateStringArray = dateString.split("\\."); //removing miliseconds
			dateString = dateStringArray[0];
			DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			Date date = inputDateFormat.parse(dateString);
			DateFormat outputSDF = new SimpleDateFormat(outputFormatString, Locale.ENGLISH);
			if(!isNegativeOffset) {
				Long time = date.getTime();
				time = time + offset;
				date.setTime(time);
			} else {
				Long time = date.getTime();
				time = time - offset;
				date.setTime(time);
			}
			formatedDate = outputSDF.format(date);
			formatedDate = formatedDate + suffix;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatedDate;
	}

	public static Long getTimeFromGPOXMLTime(String dateString) {
		Long modifiedTime = 0L;
		try {
			// The text is parsed as GMT. DateFormat.parse(String) stops at the end of the pattern,
			// so a trailing fraction is ignored. A failure returns 0.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = dateFormat.parse(dateString);
			modifiedTime = date.getTime() / 1000;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return modifiedTime;
	}
	
	/**
	 * Splits a number of seconds into parts, skipping zero parts and inserting ", " only after the
	 * first one written. For example, 90061 gives one day, one hour, one minute and one second,
	 * each followed by its bundle label. Zero gives "".
	 */
	public static String getDuration(Long time) {

		StringBuilder duration = new StringBuilder();
		int days = new Long(time / DAY_IN_SECONDS).intValue();
		if (days > 0) {
			duration.append(days);
			duration.append(RB.getString("adap.admin.administration.clear_alerts.text.days"));
		}

		time = time % DAY_IN_SECONDS;
		int hours = new Long(time / HOUR_IN_SECONDS).intValue();
		if (hours > 0) {
			if (!duration.toString().equals("")) {
				duration.append(", ");
			}
			duration.append(hours);
			duration.append(RB.getString("adap.common.text.hours"));
		}

		time = time % HOUR_IN_SECONDS;
		int minutes = new Long(time / MINUTE_IN_SECONDS).intValue();
		if (minutes > 0) {
			if (!duration.toString().equals("")) {
				duration.append(", ");
			}
			duration.append(minutes);
			duration.append(RB.getString("adap.common.text.minutes"));
		}

		time = time % MINUTE_IN_SECONDS;
		int seconds = new Long(time).intValue();
		if (seconds > 0) {
			if (!duration.toString().equals("")) {
				duration.append(", ");
			}
			duration.append(seconds);
			duration.append(RB.getString("adap.common.text.seconds"));
		}

		return duration.toString();
	}
	
	public static String getPSODuration(String timeinLong) {
		StringBuilder psoDuration = new StringBuilder();
		// Keeps the text after the first "-". If there is no "-", indexOf returns −1 and the whole
		// string is kept. The value is in 100-nanosecond units, so "-864000000000" gives one day.
		timeinLong = timeinLong.substring(timeinLong.indexOf("-") + 1);
		// This text is the magnitude of Long.MIN_VALUE, which Long.parseLong rejects without its
		// sign, so it is matched as text and shown as "Never".
		if (timeinLong.equalsIgnoreCase("9223372036854775808")) {
			psoDuration = psoDuration.append("Never");
		} else {
			Long time = Long.parseLong(timeinLong);
			int days = new Long(time / DAY_IN_HUNDRED_NANO_SECONDS).intValue();
			if (days > 0) {
				psoDuration.append(days);
				psoDuration.append(RB.getString("adap.admin.administration.clear_alerts.text.days"));
			}

			time = time % DAY_IN_HUNDRED_NANO_SECONDS;
			int hours = new Long(time / HOUR_IN_HUNDRED_NANO_SECONDS).intValue();
			if (hours > 0) {
				if (!psoDuration.toString().equals("")) {
					psoDuration.append(", ");
				}
				psoDuration.append(hours);
				psoDuration.append(RB.getString("adap.common.text.hours"));
			}

			time = time % HOUR_IN_HUNDRED_NANO_SECONDS;
			int minutes = new Long(time / MINUTE_IN_HUNDRED_NANO_SECONDS).intValue();
			if (minutes > 0) {
				if (!psoDuration.toString().equals("")) {
					psoDuration.append(", ");
				}
				psoDuration.append(minutes);
				psoDuration.append(RB.getString("adap.common.text.minutes"));
			}

			time = time % MINUTE_IN_HUNDRED_NANO_SECONDS;
			int seconds = new Long(time / HUNDRED_NANO_SECONDS).intValue();
			if (seconds > 0) {
				if (!psoDuration.toString().equals("")) {
					psoDuration.append(", ");
				}
				psoDuration.append(seconds);
				psoDuration.append(RB.getString("adap.common.text.seconds"));
			}
		}
		return psoDuration.toString();
	}
	
	public static long millisToFiletime(long millis) {
		// For example, millis 0 gives (0 + 11644473600000) × 10000 = 116444736000000000.
		return (millis + FILETIME_EPOCH_DIFF) * FILETIME_ONE_MILLISECOND;
	}

	public static long filetimeToMillis(long filetime) {
		// The inverse of millisToFiletime. Integer division drops ticks below one millisecond.
		return ((filetime / FILETIME_ONE_MILLISECOND) - FILETIME_EPOCH_DIFF);
	}

	public static Long getTimePeriod(String time, String hour, String minute, String second) {
		// Same as the minute overload, plus an explicit second; the result is epoch seconds in the
		// JVM default zone.
		String[] timeArray = time.split("-");
		int year = Integer.parseInt(timeArray[0]);
		int month = Integer.parseInt(timeArray[1]) - 1;
		int day = Integer.parseInt(timeArray[2]);
		int hr = Integer.parseInt(hour);
		int min = Integer.parseInt(minute);
		int sec = Integer.parseInt(second);
		Calendar dt = new GregorianCalendar(year, month, day, hr, min, sec);
		Long date = dt.getTimeInMillis() / 1000;
		return date;
	}

	/**
	 * Turns "yyyy-MM-dd" text into a weekday-and-date string with names in the default locale.
	 * Null returns "". Malformed text throws.
	 */
	public static String getDayValue(String val) throws Exception {
		String formatedDay = "";
		if (val != null) {
			String[] spVal = val.split("-");
			Integer year, month, day;
			year = new Integer(spVal[0]);
			month = new Integer(spVal[1]);
			day = new Integer(spVal[2]);
			Calendar calendar = new GregorianCalendar(year, month - 1, day);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
			formatedDay = sdf.format(calendar.getTime());
		}
		return formatedDay;
	}
	
	public static String mysqlFormatDate(long value, String argDateFormat) {
		// Formats in the JVM default zone with English names.
		return formatDateLocale(value, argDateFormat, TimeZone.getDefault().getID());
	}

	/**
	 * The English locale keeps month and day names the same whatever the JVM locale is.
	 */
	public static String formatDateLocale(long value, String argDateFormat, String timeZoneId){
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		calendar.setTimeInMillis(value);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(argDateFormat, Locale.ENGLISH);
		sdf.setCalendar(calendar);
		return sdf.format(date);
	}
	
	/**
	 * Takes epoch seconds and returns the start of that hour, in epoch seconds, in the JVM default
	 * zone. Any exception returns 0.
	 */
	public static Long getHourStartingFloorInMS(long unixTime) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(unixTime * 1000);
			cal.add(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return  cal.getTimeInMillis() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
	} 
	
	/**
	 * Whole days are discarded first. The rest is written as zero-padded HH:mm:ss, so 90061 gives
	 * "01:01:01" and 59 gives "00:00:59".
	 */
	public static String getIdleDuration(Long time) {

		StringBuilder duration = new StringBuilder();

		time = time % DAY_IN_SECONDS;
		Integer hours = new Long(time / HOUR_IN_SECONDS).intValue();
		duration.append(hours > 0 ? hours.toString().length() > 1 ? hours : "0" + hours.toString() : "00");

		time = time % HOUR_IN_SECONDS;
		Integer minutes = new Long(time / MINUTE_IN_SECONDS).intValue();
		duration.append(":");
		duration.append(minutes > 0 ? minutes.toString().length() > 1 ? minutes : "0" + minutes.toString() : "00");

		time = time % MINUTE_IN_SECONDS;
		Integer seconds = new Long(time).intValue();
		duration.append(":");
		duration.append(seconds > 0 ? seconds.toString().length() > 1 ? seconds : "0" + seconds.toString() : "00");

		return duration.toString();
	}
	
	/**
	 * Parses in the JVM default zone; a failure returns 0.
	 */
	public static Long getTimeStampFromDatetime(String dateString) {
		Long modifiedTime = 0L;
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date date = dateFormat.parse(dateString);
			modifiedTime = date.getTime() / 1000;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return modifiedTime;
	}
	
	/**
	 * 23:59:59.999 in the JVM default zone; dividing by 1000 gives the second 23:59:59.
	 */
	public static Long getEndOfCurrentDay(Long unixTime){
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        calendar.setTime(new Date(unixTime * 1000));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime().getTime()/1000;
	}
	
	/**
	 * The day is advanced before the time fields are cleared, giving the next day's midnight in
	 * the JVM default zone.
	 */
	public static Long getStartOfNextDay(Long unixTime){
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        calendar.setTime(new Date(unixTime * 1000));
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime().getTime()/1000;
	}
	
	/**
	 * Returns the day of the month, from 1 to 31, in the JVM default zone.
	 */
	public static int getCurrentDay(Long unixTime){
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        calendar.setTime(new Date(unixTime * 1000));
		return calendar.get(Calendar.DATE);
	}

	/**
	 * The hour is taken in the JVM default zone.
	 */
	public static Integer getHourWithTimeZone(Long timeGenerated){
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		cal.setTime(new Date(timeGenerated*1000));
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Parses with the login's combined pattern in the shared timeZoneId, and divides by 1000, so
	 * the result is epoch seconds. ParseException propagates to the caller.
	 */
	public static long toEpochMilliSec(String timeStamp) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		Date date = sdf.parse(timeStamp);
		return date.getTime()/1000;
	}
}
