/*
 * Turns date and time fields taken from a parsed log line into one instant. generateParsedTime and
 * handleDateTime both remove "timezone" and every key in dateAndTimeKeys from the map, and apply
 * each value present to a Calendar that starts at the current time, so absent fields keep today's
 * values. The first returns epoch milliseconds; the second stores a formatted string under "TIME"
 * and drops "date" and "time". formatDateTime rewrites an existing "TIME" from the pattern under
 * "DATE_TIME_PATTERN" into the format from DateFormatUtil.getCalendarDateformat.
 */
package com.adventnet.la.univlogparser;

import com.adventnet.la.util.DateFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeUtil {

	/**
	 * Order matters: "am_pm" precedes "hour" so the hour step already knows whether a 12-hour
	 * clock is in use.
	 */
	private static String[] dateAndTimeKeys =  {"day", "month", "year", "am_pm", "hour", "minute", "minute_with_space", "seconds", "milliseconds"};
	private static final Logger LOGGER = Logger.getLogger(TimeUtil.class.getName());

	public static long generateParsedTime(Map<?,?> map){
		// Removing the key consumes it from the caller's map; a numeric offset such as "+0530"
		// becomes "GMT+0530" before lookup.
		String timezone = (String)map.remove("timezone");
		timezone = timezone!=null?getTimeZoneString(timezone.trim()):null;

		// The calendar starts at now in that zone, so a line with only time fields gets today's
		// date.
		Calendar c = timezone!=null?Calendar.getInstance(TimeZone.getTimeZone(timezone)) : Calendar.getInstance();

		int size = dateAndTimeKeys.length;
		boolean ampmExists = false;
		for(int i = 0 ; i < size; i ++){
			String keyName = dateAndTimeKeys[i];
			String keyValue = (String)map.remove(keyName);
			if("day".equals(keyName) && keyValue != null){
				c.set(Calendar.DATE, Integer.parseInt(keyValue));
			}
			else if("month".equals(keyName) && keyValue != null){
				c.set(Calendar.MONTH, getMonth(keyValue));
			}
			else if("year".equals(keyName) && keyValue != null){
				// The length is checked before trimming, so "23" becomes "2023" while four-digit
				// years pass through.
				keyValue = (keyValue.length() == 2)?"20"+keyValue.trim():keyValue.trim();
				c.set(Calendar.YEAR, Integer.parseInt(keyValue));
			}
			else if("am_pm".equals(keyName) && keyValue != null){
				ampmExists = true;
				// Any value other than "am" (case ignored) counts as PM.
				c.set(Calendar.AM_PM, "am".equalsIgnoreCase(keyValue.trim())?Calendar.AM:Calendar.PM);
			}else if("hour".equals(keyName) && keyValue != null){
				keyValue = trimTrailingSemicolan(keyValue);
				int hour = Integer.parseInt(keyValue);
				// On the 12-hour field "12" is stored as 0, so "12" with "am" gives midnight and
				// with "pm" gives noon; without am_pm the value goes straight into HOUR_OF_DAY (0
				// to 23).
				hour = (ampmExists && hour == 12)?0:hour;
				c.set(ampmExists?Calendar.HOUR:Calendar.HOUR_OF_DAY, hour);
			}
			else if(("minute".equals(keyName) || "minute_with_space".equals(keyName)) && keyValue != null){
				// Both minute keys set the same field; when both are present "minute_with_space"
				// wins because it comes later in the array.
				c.set(Calendar.MINUTE, Integer.parseInt(keyValue.trim()));
			}
			else if("seconds".equals(keyName) && keyValue != null){
				c.set(Calendar.SECOND, Integer.parseInt(keyValue.trim()));
			}
			else if("milliseconds".equals(keyName) && keyValue != null){
				c.set(Calendar.MILLISECOND, Integer.parseInt(keyValue.trim()));
			}
		}
		// Calendar is lenient by default, so out-of-range values roll over instead of failing;
		// unparsable numbers throw NumberFormatException to the caller.
		return c.getTimeInMillis();
	}

	public void  handleDateTime(Hashtable attributeList){
		long start = System.currentTimeMillis();
		String timezone = (String)attributeList.remove("timezone");
		timezone = timezone!=null?getTimeZoneString(timezone.trim()):timezone;
		Calendar c = timezone!=null?Calendar.getInstance(TimeZone.getTimeZone(timezone)) : Calendar.getInstance();
		int size = dateAndTimeKeys.length;
		boolean ampmExists = false;
		for(int i = 0 ; i < size; i ++){
			String keyName = dateAndTimeKeys[i];
			String keyValue = (String)attributeList.remove(keyName);
			if("day".equals(keyName) && keyValue != null){
				c.set(Calendar.DATE, Integer.parseInt(keyValue));
			}
			else if("month".equals(keyName) && keyValue != null){
				c.set(Calendar.MONTH, getMonth(keyValue));
			}
			else if("year".equals(keyName) && keyValue != null){
				keyValue = (keyValue.length() == 2)?"20"+keyValue.trim():keyValue.trim();
				c.set(Calendar.YEAR, Integer.parseInt(keyValue));
			}
			else if("am_pm".equals(keyName) && keyValue != null){
				ampmExists = true;
				c.set(Calendar.AM_PM, "am".equalsIgnoreCase(keyValue.trim())?Calendar.AM:Calendar.PM);
			}else if("hour".equals(keyName) && keyValue != null){
				keyValue = trimTrailingSemicolan(keyValue);
				int hour = Integer.parseInt(keyValue);
				hour = (ampmExists && hour == 12)?0:hour;
				c.set(ampmExists?Calendar.HOUR:Calendar.HOUR_OF_DAY, hour);
			}
			else if(("minute".equals(keyName) || "minute_with_space".equals(keyName)) && keyValue != null){
				c.set(Calendar.MINUTE, Integer.parseInt(keyValue.trim()));
			}
			else if("seconds".equals(keyName) && keyValue != null){
				c.set(Calendar.SECOND, Integer.parseInt(keyValue.trim()));
			}
			else if("milliseconds".equals(keyName) && keyValue != null){
				c.set(Calendar.MILLISECOND, Integer.parseInt(keyValue.trim()));
			}
		}
		// Same field handling as generateParsedTime, but the result is stored as text in the map
		// instead of returned.
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormatUtil.getCalendarDateformat());
		String formattedTime = sdf.format(c.getTime());
		attributeList.put("TIME", formattedTime);
		LOGGER.log(Level.FINER, " Formatted Date Time is :::::::::::: "+formattedTime);
		long end = System.currentTimeMillis();
		attributeList.remove("date");
		attributeList.remove("time");
		LOGGER.log(Level.FINE,"TimeTaken to convert is ::::::::::: "+(end -start));
	}

	// Drops a single trailing ':' from an hour value such as "10:"
	private static String trimTrailingSemicolan(String keyValue){
		keyValue = keyValue.trim();
		LOGGER.log(Level.FINE,"TimeUtil.trimTrailingSemicolan() .... KeyValue is "+keyValue);
		int indexOfSemiColan = keyValue.indexOf(":");
		LOGGER.log(Level.FINE,"TimeUtil ... indexOfSemicolan is "+indexOfSemiColan+" length of keyValue is :::::::::::: "+keyValue.length());
		// "10:" has ':' at index 2 and length 3, so it becomes "10"; a value with ':' anywhere but
		// the end, or at index 0, is left unchanged.
		keyValue = (indexOfSemiColan > 0 && keyValue.length() == indexOfSemiColan+1)?keyValue.substring(0, indexOfSemiColan):keyValue;
		LOGGER.log(Level.FINE,"TimeUtil.trimTrailingSemicolan() .... KeyValue is "+keyValue);
		return keyValue;
	}
	/**
	 * Digits are parsed directly; otherwise a full or three-letter English day name yields
	 * Calendar's DAY_OF_WEEK (Sunday is 1), or -1 if parsing fails.
	 */
	private int getDay(String keyValue){
		if(Character.isDigit(keyValue.charAt(0))){
			return Integer.parseInt(keyValue);
		}
		int dayOfWeek = -1;
		String dayPattern = "EEEE";
		if(keyValue.length() == 3){
			dayPattern = "EEE";
		}
		SimpleDateFormat _df = new SimpleDateFormat(dayPattern, Locale.ENGLISH);
		try{
			Date _d = _df.parse(keyValue);
			Calendar _c = Calendar.getInstance();
			_c.setTime(_d);
			dayOfWeek = _c.get(Calendar.DAY_OF_WEEK);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return dayOfWeek;
	}

	private static int getMonth(String keyValue){
		keyValue = keyValue.trim();
		int length = keyValue.length();
		if(Character.isDigit(keyValue.charAt(0))){
			// Input months are one-based and Calendar months zero-based, so "3" becomes 2 (March).
			return Integer.parseInt(keyValue)-1;
		}
		// "Mar" parses with "MMM" and "March" with "MMMM"; on failure the stack trace is printed
		// and 0 (January) is returned.
		String monthPattern = "MMMM";
		if(length == 3){
			monthPattern = "MMM";
		}
		SimpleDateFormat _df = new SimpleDateFormat(monthPattern, Locale.ENGLISH);
		try{
			Date _d = _df.parse(keyValue);
			Calendar _c = Calendar.getInstance();
			_c.setTime(_d);
			int _month = _c.get(Calendar.MONTH);
			return _month;
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return 0;
	}

	/**
	 * Expects a non-empty string; "-08:00" becomes "GMT-08:00" while names such as "UTC" pass
	 * through.
	 */
	private static String getTimeZoneString(String timeZone){
		char firstChar = timeZone.charAt(0);
		if(!Character.isLetter(firstChar)){
			return "GMT" +timeZone;
		}
		return timeZone;

	}

	void formatDateTime(Hashtable data){
		try{
			String dateTimeString = (String)data.get("TIME");
			// The pattern is removed before parsing, so it is gone from the map even when parsing
			// fails; any failure prints the trace and leaves "TIME" as it was.
			String pattern = (String)data.remove("DATE_TIME_PATTERN");
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			Date d = df.parse(dateTimeString);
			df = new SimpleDateFormat(DateFormatUtil.getCalendarDateformat());
			String formattedTime = df.format(d);
			data.put("TIME",formattedTime);

		}catch(Exception exp){
			exp.printStackTrace();
		}

	}
}
