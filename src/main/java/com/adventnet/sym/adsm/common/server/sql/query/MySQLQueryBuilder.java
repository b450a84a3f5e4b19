package com.adventnet.sym.adsm.common.server.sql.query;

import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.util.HashMap;

/**
 * MySQL specific Queries and operations that are used within the ASSE components
 */

public class MySQLQueryBuilder extends DefaultQueryBuilder {

    /**
     * columnValue selects which function patterns getFunctionPattern returns for this server.
     */
    MySQLQueryBuilder() {
        super();
        columnValue = "MYSQL_COLUMN_VALUE";
        patternMap = ADAPSQLQueryUtil.getFunctionPattern(columnValue);
    }

    /**
     * Returns the number of rows based on Business Hours - To get the Business Hours -/+.
     * 
     * @param businessParams
     *            "business" to retrieve the values from business hours and "non_business" for retrieve the values from other than business hours
     * @param count
     * @return String value
     */
    @Override
    public String getBusinessSearchCriteria(final String businessParams, final boolean count) {
    	 // Returns null when businessParams is "false" or no FromTime is set. "business" selects
    	 // in-hours rows, and any other value selects the negated condition. ${ALIAS}. prefixes
    	 // the column only when count is false.
    	 String startTime = null;
         String and = null;
      
         final HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings(); // returns the business hour settings
         // An empty map gives "", which skips the criteria. A missing FromTime or a non-numeric
         // hour ends in the catch, which also returns null.
         final String timeString = businessAlertValues.isEmpty() ? "" : businessAlertValues.get("FromTime");
        
         try {
            
             if (!businessParams.equalsIgnoreCase("false") && !timeString.equals("")) {             
                 final int fromTime = Integer.parseInt(businessAlertValues.get("FromTime"));
                 final int toTime = Integer.parseInt(businessAlertValues.get("ToTime"));
               
                 startTime = ("HOUR(from_unixtime(" + ((!count) ? "${ALIAS}." : "") + "time_generated" + "))");
                 and = "DAYOFWEEK(from_unixtime(" + ((!count) ? "${ALIAS}." : "") + "time_generated" + "))";
               
                 final String queryDays = BusinessServerSettings.getQueryDays(); // Will return the days to include/exclude for executing query after excluding the weekly off days
                												 					

                 if (businessParams.equalsIgnoreCase("business")) { // To get the data in between the business hours.
                    
                	 // ToTime is exclusive. For example, FromTime 9 and ToTime 18 give "between 9
                	 // and 17", covering 09:00 to 17:59.
                	 startTime = startTime + " between  " + fromTime + " and " + (toTime - 1);
                     and = " and " + and + " in " + queryDays;

                 } else { // To get the data in after/before the business hours.
                
                     // The hour and day conditions are negated together, so any time on an
                     // excluded day also counts as outside business hours.
                     startTime = "NOT (" + startTime + " between " + fromTime + " and " + (toTime - 1) + " AND " + and + " in " + queryDays + ")";
                     and = "";
                 }
             }
         } catch (final Exception ex) {
             ex.printStackTrace();
         }
         if (startTime != null) {
             startTime = startTime + and;
         }
       
         return startTime;
    }

    @Override
    public String getMinCrunchTimeValue(final String timeFloor, final int tzOffset, final int scheduler) {
        String floor = null;
        try {
            if (scheduler == 0) {
                // Scheduler codes are 0 hour, 1 day, 2 month, 3 quarter and 4 half-year, with
                // anything else treated as year. Example: time 7200 with offset 19800 gives
                // floor(27000/3600)*3600 - 19800 = 5400. Only the hour and day cases apply
                // tzOffset here.
                floor = "((FLOOR((" + timeFloor + "+(" + tzOffset + "))/3600)*3600)-(" + tzOffset + "))";
            } else if (scheduler == 1) {
                floor = "((FLOOR((" + timeFloor + "+(" + tzOffset + "))/86400)*86400)-(" + tzOffset + "))";
            } else if (scheduler == 2) {
                floor = "UNIX_TIMESTAMP(cast(date_format( FROM_UNIXTIME(" + timeFloor + "),\"%Y-%m-01\")as date))";
            } else if (scheduler == 3) {
                // Quarter start is January 1 plus 3*Q-3 months, so Q3 gives July 1.
                floor = "UNIX_TIMESTAMP(cast(date_format( FROM_UNIXTIME(" + timeFloor + "),\"%Y-01-01\")as date) + INTERVAL ((3*EXTRACT(QUARTER FROM FROM_UNIXTIME(" + timeFloor + ")))-3) MONTH)";
            } else if (scheduler == 4) {
                // A half-year starts at January 1 plus floor((month-1)/6)*6 months; August gives
                // 6, which is July 1.
                floor = "UNIX_TIMESTAMP(cast(date_format( FROM_UNIXTIME(" + timeFloor + "),\"%Y-01-01\")as date) + INTERVAL (floor((EXTRACT(MONTH FROM FROM_UNIXTIME(" + timeFloor
                        + "))-1)/6)*6) MONTH)";
            } else {
                floor = "UNIX_TIMESTAMP(cast(date_format( FROM_UNIXTIME(" + timeFloor + "),\"%Y-01-01\")as date))";
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return floor;
    }

	@Override
	public String getOSVersion() {
		// "5.0" is returned when the version query fails.
		String version = "5.0";
		try {
			version = QueryUtil.getStringValue("Select version() as 'version'", "version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
