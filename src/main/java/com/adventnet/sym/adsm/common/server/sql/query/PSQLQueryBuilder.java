package com.adventnet.sym.adsm.common.server.sql.query;

import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.util.HashMap;

/**
 * PostgreSQL specific queries and operations.
 */
public class PSQLQueryBuilder extends DefaultQueryBuilder {

    PSQLQueryBuilder() {
        super();
        // columnValue selects which function patterns getFunctionPattern returns for this server.
        columnValue = "POSTGRES_COLUMN_VALUE";
        patternMap = ADAPSQLQueryUtil.getFunctionPattern(columnValue);
    }

    /**
     * Returns the number of rows based on Business Hours - To get the Business Hours -/+.
     * 
     * @param businessParams
     *            "business" to retrieve the values from business hours and "non_business" for retrieve the values from other than business hours.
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
               
                 startTime = "to_number(to_char(TO_TIMESTAMP(" + ((!count) ? "${ALIAS}." : "") + "time_generated)," + "'HH24'),'99G999D9S')";
                 and = " to_number(to_char(TO_TIMESTAMP(" + ((!count) ? "${ALIAS}." : "") + "time_generated" + "),'D'),'99G999D9S')";

                 // In postgres, the time condition can be applied by "extract(hour from to_timestamp(fwtblobj.time_generated))" in WHERE clause of query.
                 // To avoid the extract function call only for month/week case, used TO_NUMBER.
                 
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
                // anything else treated as year. Every case shifts by tzOffset before truncating
                // and shifts back afterwards. Example: day, time 100000 with offset 19800 gives
                // floor(119800/86400)*86400 - 19800 = 66600.
                floor = "((FLOOR((" + timeFloor + "+(" + tzOffset + "))/3600)*3600)-(" + tzOffset + "))";
            } else if (scheduler == 1) {
                floor = "((FLOOR((" + timeFloor + "+(" + tzOffset + "))/86400)*86400)-(" + tzOffset + "))";
            } else if (scheduler == 2) {
                floor = "(DATE_PART('EPOCH',DATE_TRUNC('MONTH',TIMESTAMP 'EPOCH' + (" + timeFloor + "+(" + tzOffset + ")) * INTERVAL '1 SECOND'))-(" + tzOffset + "))";
            } else if (scheduler == 3) {
                floor = "(DATE_PART('EPOCH',DATE_TRUNC('QUARTER',TIMESTAMP 'EPOCH' + (" + timeFloor + "+(" + tzOffset + ")) * INTERVAL '1 SECOND'))-(" + tzOffset + "))";
            } else if (scheduler == 4) {
                // A half-year starts at the year start plus floor((month-1)/6)*6 months, so August
                // maps to July 1.
                floor = "(DATE_PART('EPOCH',(DATE_TRUNC('YEAR',TIMESTAMP 'EPOCH' + (" + timeFloor + "+(" + tzOffset + ")) * INTERVAL '1 SECOND')+ (FLOOR((EXTRACT";
                floor = floor + "(MONTH FROM (TIMESTAMP 'EPOCH' + (" + timeFloor + "+(" + tzOffset + ")) * INTERVAL '1 SECOND'))-1)/6)*6)* INTERVAL '1 MONTH'))-(" + tzOffset + "))";
            } else {
                floor = "(DATE_PART('EPOCH',DATE_TRUNC('YEAR',TIMESTAMP 'EPOCH' + (" + timeFloor + "+(" + tzOffset + ")) * INTERVAL '1 SECOND'))-(" + tzOffset + "))";
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return floor;
    }

	@Override
	public String getOSVersion() {
		// "9" is returned when the version query fails.
		String version = "9";
		try {
			version = QueryUtil.getStringValue("select version() as version", "version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
