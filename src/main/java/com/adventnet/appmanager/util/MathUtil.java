package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/*
 *Contains Helper methods for do general math based utilities like Size Conversion, Calculate Percentage from two parameters
*/
public class MathUtil
{
	private static final long TO_KB_VALUE = 1000;
	private static final long TO_KI_VALUE = 1024;
	private static final long TO_MB_VALUE = 1000000;
	private static final long TO_MI_VALUE = 1048576;
	private static final long TO_GB_VALUE = 1000000000;
	private static final long TO_GI_VALUE = 1073741824;
	private static DecimalFormat formatter = new DecimalFormat("0.00");

	
	/**
	 * Rounds off to the next nearest value to 10
	 * @param num
	 * @return
	 */
	public static int roundOffNextNearestTen(int num){
		// Any negative input gives 0.
		if (num < 0){
			return 0;
		}
		else {
			int rem = num % 10;
			// Always adds 10 - rem, so 23 becomes 30 and an exact 20 also becomes 30.
			num= (num + (10 -rem));
			// Near Integer.MAX_VALUE the sum wraps negative: 2147483647 has rem 7, and adding 3
			// overflows. In that case the maximum is returned.
			if(num<0){
				return Integer.MAX_VALUE;
			}
			return num;
		
		}
	}
	
	/**
	 * Convert the size that is in bytes format to either Kb, Mb or Gb
	 * @param type - 1 for Kb, 2 for Mb, 3 for Gb
	 * @param size - size in bytes
	 * @return
	 */
	public static double memoryConvertion(int type, long size){
		return memoryConvertion(type, size, true);
	}
	
	/**
	 * Convert the size that is in bytes format to either Kb, Mb or Gb
	 * @param type - 1 for Kb, 2 for Mb, 3 for Gb
	 * @param size - size in bytes of long data type
	 * @param useDefaultValue - indicates whether to return conventional size value instead of actual size value. Eg. if set to true, returns 1024 bytes for 1KB. Else, returns 1000 bytes for 1KB
	 * @return value
	 */
	public static double memoryConvertion(int type, long size, boolean useDefaultValue)
	{
		NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false); 
		Double byteValue = 0.0;
		
		try
		{
			if (type == 1) {
				// Formatting then parsing rounds to at most two decimals. Grouping is off so the
				// text has no separators when it is parsed.
				byteValue = Double.parseDouble(nf.format(size / (double)(useDefaultValue ? TO_KI_VALUE : TO_KB_VALUE))); // Kilo Byte
			}
			else if (type == 2) {
				byteValue = Double.parseDouble(nf.format(size / (double)(useDefaultValue ? TO_MI_VALUE : TO_MB_VALUE))); // Mega Byte
			}
			else {
				byteValue = Double.parseDouble(nf.format(size / (double)(useDefaultValue ? TO_GI_VALUE : TO_GB_VALUE))); // Giga Byte
			}
		}
		catch (Exception e)
		{
			AMLog.debug("MathUtil :: Exception in Memory Converting :: "+e.getMessage());
			e.printStackTrace();
		}
		// Returns 0.0 if the conversion threw.
		return byteValue;

	}

	/**
	 * Convert the size that is in bytes format to either Kb, Mb or Gb
	 * @param type - 1 for Kb, 2 for Mb, 3 for Gb
	 * @param size - size in bytes of String data type
	 * @return
	 */
	public static String memoryConvertion( int type, String size )
	{
		// A null or non-numeric size is returned unchanged. Conversion uses the 1024-based
		// divisors, and a trailing ".0" is dropped, so "2.0" becomes "2".
		String toReturn = size;

		try
		{
			if ( size != null )
			{
				final Double toReturnValue = memoryConvertion( type, Long.parseLong( size ) );
				toReturn = String.valueOf( toReturnValue );
				if ( toReturn.endsWith( ".0" ) )
				{
					toReturn = toReturn.replace( ".0", "" );
				}
			}
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Convert the milliseconds value to minutes
	 * @param milliseconds
	 * @return
	 */
	public static String convertMillisecondToMinutes(long milliseconds)
	{
		// Both parts truncate, so 125999 ms gives "2 Mins 5 Secs".
		long minutes = ((milliseconds / 1000) / 60);
		long seconds = ((milliseconds / 1000) % 60);
		
		return minutes+" Mins "+seconds+" Secs";
	}
	
	public static String convertMillisecondToDateFormat(long milliseconds)
	{		
		// Values up to 1000 ms are treated as unset and shown as "-".
		if(milliseconds <= 1000)
		{
			return "-";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
		Date sessionDate = new Date(milliseconds);
        return formatter.format(sessionDate);
	}
	
	public static String getFloatasString(String value){
		if(StringUtils.isEmpty(value)){
			return "0";
		}
		// Only digits around a single dot get two-decimal formatting, so "3.14159" becomes "3.14".
		// Integers and other text come back as they are.
		String decimalPattern = "([0-9]*)\\.([0-9]*)";
		boolean match = Pattern.matches(decimalPattern, value);
		if(match){
			synchronized(formatter){
				return formatter.format(Double.valueOf(value));
			}
		}
		return value;
	}
	
	/**
	 * calculate percentage of two parameters
	 * @param used
	 * @param capacity
	 * @return
	 */
	public static double calculatePercentage(long used, long capacity){
		double pr = 0.0;
    	try{
    		// A zero or negative value on either side gives 0.0, which also avoids dividing by
    		// zero.
    		if(used <= 0 || capacity <= 0){
    			return pr;
    		}
    		 NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
    		 nf.setMaximumFractionDigits(2);
    		 nf.setGroupingUsed(false);
			 // Used 1 of capacity 3 gives 33.33.
			 pr = Double.parseDouble(nf.format(((double) used / (double) capacity) * 100));
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return pr;
	}
	
	public static double getRoundOffValue(Double pr){
		double roundOffValue = 0.0;
    	try{
    		// Zero or negative input stays 0.0. Positive input rounds to two decimals, so 1.236
    		// becomes 1.24.
    		if(pr > 0){
    			roundOffValue = (double)Math.round(pr * 100) / 100;
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return roundOffValue;
	}
	
	public static int calculatePercentageInt(long numerator, long denominator) {
        // A zero denominator gives 0. Otherwise the result is rounded to the nearest int, so 1/3
        // gives 33 and 2/3 gives 67.
        if (denominator == 0) {
            return 0;
        }
        double quotient = (double) numerator / denominator;
        double percentage = quotient * 100;
        int roundedPercentage = (int) Math.round(percentage);
        return roundedPercentage;
    }
	
	/**
	 * 1500000 microseconds gives 1.5. Negative input gives 0 through getRoundOffValue.
	 */
	public static double convertMicrosecondToSeconds(long microseconds) {
        double seconds = microseconds / 1000000.0;
        double roundOffValue = getRoundOffValue(seconds);
        return roundOffValue;
    }
}
