/*
 * Builds the data behind compliance reports. It splits a requested time span into ranges read from
 * pre-aggregated tables, counts and lists report rows per category, and finds users, computers and
 * groups that match a search. getInputParamsMap chooses table suffixes from the last crunch times
 * stored as system parameters, and getParamsMap wraps that list into the map passed to the report
 * count and row APIs. getCategorySum drives the summaries: it calls getreportsSum once per
 * category, or in search mode runs three passes through getCategoryReports, which reads a
 * "searchOption" request attribute that getCategorySum sets first. Each database method opens its
 * own connection and hands it to DataCruncher.closeConnection.
 */
package com.adventnet.sym.adsm.auditing.webclient.compliance;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.auditing.server.compliance.DataCruncher;
import com.adventnet.sym.adsm.auditing.server.compliance.TemplateTableHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditDEReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceReportHandler {

    /**
     * Shared static logger for all methods, including the range lists that getParamsMap logs at
     * INFO.
     */
    public static Logger logger = Logger.getLogger("Logger");

    /**
     * Wraps one time range into a one-element list holding a map with "tableName", "from" and
     * "to". The table name is tableName followed by the scheduler number, which the callers mark 0
     * RAW, 1 DAILY, 2 MONTHLY, 3 QUARTERLY, 4 HALFYEARLY and 5 YEARLY; from and to are passed
     * through unchanged as strings.
     */
    public static ArrayList getParams(String from,
        String to,
        String tableName,
        Long categoryType,
        int scheduler) {
        ArrayList<HashMap> paramsList = new ArrayList<HashMap>();
        HashMap<String, String> inputParamsMap = new HashMap<String, String>();

        // At the raw level only, category type 5 reads the table with suffix "1" instead of "0":
        // with tableName "X_" and scheduler 0 the entry is "X_1" for type 5 and "X_0" for any
        // other type. categoryType is unboxed here, so it must not be null.
        if(scheduler == 0) {
            if(categoryType == 5) {
                inputParamsMap.put("tableName", tableName+"1");
            }
            else {
                inputParamsMap.put("tableName", tableName+scheduler);
            }
        }
        else {
            // Every non-zero scheduler level uses its own number as the suffix whatever the
            // category type, e.g. scheduler 2 gives "X_2".
            inputParamsMap.put("tableName", tableName+scheduler);
        }
        inputParamsMap.put("from", from);
        inputParamsMap.put("to", to);
        paramsList.add(inputParamsMap);
        return paramsList;
    }

    /**
     * Splits the inclusive span from..to into up to three consecutive ranges: a MONTHLY part, a
     * DAILY part and a RAW part. Each crunch time is treated as the start of the part its level
     * does not cover, so a level's range ends at its crunch time minus one and the next range
     * starts at the crunch time. Example: from 100, to 500, monthly 300, daily 400 gives MONTHLY
     * 100..299, DAILY 300..399 and RAW 400..500.
     */
    public static ArrayList getLastNMonthParams(Long from,
        Long to,
        Long monthlyLastCrunch,
        Long dailyLastCrunch,
        String tableName,
        Long categoryType) {
        ArrayList<HashMap> paramsList = new ArrayList<HashMap>();

        // Monthly data counts only when its crunch time is strictly after from. At equality, the
        // daily and raw branch below handles the whole span.
        if(monthlyLastCrunch > from) {
            // The monthly crunch reaches past the end, so one MONTHLY range from..to covers the
            // span.
            if(monthlyLastCrunch >= to) {
                paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 2));    //MONTHLY
            }
            else {
                if(dailyLastCrunch > from) {
                    // Daily crunching is ahead of monthly, so daily data fills the gap that starts
                    // at the monthly crunch time.
                    if(dailyLastCrunch > monthlyLastCrunch) {
                        paramsList.addAll(getParams(from.toString(), Long.valueOf(monthlyLastCrunch-1L)
                            .toString(), tableName, categoryType, 2));    //MONTHLY 

                        // Daily data reaches the end, so no raw range is needed: from 100, to 500,
                        // monthly 300, daily 600 gives MONTHLY 100..299 and DAILY 300..500.
                        if(dailyLastCrunch >= to) {
                            paramsList.addAll(getParams(monthlyLastCrunch.toString(), to
                                .toString(), tableName, categoryType, 1));    //DAILY
                        }
                        else {
                            paramsList.addAll(getParams(monthlyLastCrunch.toString(), Long.valueOf(
                                dailyLastCrunch-1L).toString(), tableName, categoryType,
                                1));    //DAILY

                            paramsList.addAll(getParams(dailyLastCrunch.toString(), to
                                .toString(), tableName, categoryType, 0));    //RAW
                        }
                    }
                    else {
                        // Daily crunching is not ahead of monthly, so after the monthly part the
                        // rest is read raw from the monthly crunch time: from 100, to 500, monthly
                        // 300, daily 250 gives MONTHLY 100..299 and RAW 300..500.
                        paramsList.addAll(getParams(from.toString(), Long.valueOf(monthlyLastCrunch-1L)
                            .toString(), tableName, categoryType, 2));    //MONTHLY 

                        paramsList.addAll(getParams(monthlyLastCrunch.toString(), to
                            .toString(), tableName, categoryType, 0));    //RAW
                    }
                }
                else {
                    // Monthly data starts inside the span but the daily crunch is at or before
                    // from, so the whole span is read from the raw table.
                    paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 0));    //RAW
                }
            }
        }
        else {
            // No monthly data falls inside the span. Only the daily crunch time decides between
            // DAILY alone, DAILY plus RAW, or RAW alone.
            if(dailyLastCrunch > from) {
                if(dailyLastCrunch >= to) {
                    paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 1));    //DAILY
                }
                else {
                    // Example: from 100, to 500, daily 350 gives DAILY 100..349, then RAW
                    // 350..500.
                    paramsList.addAll(getParams(from.toString(), Long.valueOf(dailyLastCrunch-1L)
                        .toString(), tableName, categoryType, 1));    //DAILY 

                    paramsList.addAll(getParams(dailyLastCrunch.toString(), to.toString(), tableName, categoryType, 0));    //RAW
                }
            }
            else {
                paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 0));    //RAW
            }
        }

        return paramsList;
    }


    /**
     * Applies the same splitting to longer spans, trying coarser levels first: YEARLY, HALFYEARLY
     * and QUARTERLY, then getLastNMonthParams for the monthly, daily and raw remainder. Boundaries
     * between levels come from TimeUtil.getMonthFloor applied to from. Whether a level reaches a
     * boundary is judged by TimeUtil.getMonthOfYear of that level's crunch time. The branches are
     * tested in order and only the first match runs.
     */
    public static ArrayList getLastNYearParams(Long from,
        Long to,
        Long yearlyLastCrunch,
        Long halfyearlyLastCrunch,
        Long quarterlyLastCrunch,
        Long monthlyLastCrunch,
        Long dailyLastCrunch,
        String tableName,
        Long categoryType) {
        ArrayList<HashMap> paramsList = new ArrayList<HashMap>();
        Long[] lastCrunch = { 0L, dailyLastCrunch, monthlyLastCrunch, quarterlyLastCrunch, halfyearlyLastCrunch, yearlyLastCrunch };

        // A yearly crunch at or after to covers the whole span with the yearly table.
        if(yearlyLastCrunch>=to) {
            paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 5));    //YEARLY
        }
        else if(halfyearlyLastCrunch >= to) {
            paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 4));    //HALFYEARLY
        }
        else if((halfyearlyLastCrunch > from) && (TimeUtil
            .getMonthOfYear(halfyearlyLastCrunch) >= 6)) {
            // Half-year data starts inside the span and its crunch month is 6 or later. The
            // HALFYEARLY range therefore ends one before getMonthFloor(6, from), and every later
            // range starts exactly at that boundary.
            paramsList.addAll(getParams(from.toString(), Long.valueOf(TimeUtil.getMonthFloor(6,
                from)-1L).toString(), tableName, categoryType, 4));    //HALFYEARLY

            // Quarterly data reaching past to finishes the span, from the half-year boundary
            // onward.
            if(quarterlyLastCrunch>=to) {
                paramsList.addAll(getParams(TimeUtil.getMonthFloor(6, from)
                    .toString(), to.toString(), tableName, categoryType, 3));    //QUARTERLY
            }
            else if((quarterlyLastCrunch > from) && (TimeUtil
                .getMonthOfYear(quarterlyLastCrunch) >= 9)) {
                // The quarterly crunch month is 9 or later, so QUARTERLY covers getMonthFloor(6,
                // from) up to one before getMonthFloor(9, from). The next call splits the rest,
                // from getMonthFloor(9, from), into monthly, daily and raw ranges.
                paramsList.addAll(getParams(TimeUtil.getMonthFloor(6, from)
                    .toString(), Long.valueOf(TimeUtil.getMonthFloor(9, from)-1L).toString(),
                    tableName, categoryType, 3));    //QUARTERLY

                paramsList.addAll(getLastNMonthParams(TimeUtil.getMonthFloor(9, from), to,
                    monthlyLastCrunch, dailyLastCrunch, tableName, categoryType));
            }
            else {
                // Quarterly data does not reach the month-9 boundary, so everything after the
                // half-year boundary is split by getLastNMonthParams.
                paramsList.addAll(getLastNMonthParams(TimeUtil.getMonthFloor(6, from), to,
                    monthlyLastCrunch, dailyLastCrunch, tableName, categoryType));
            }

        }
        else if(quarterlyLastCrunch>=to) {
            // No half-year part applies, but quarterly data covers the whole span.
            paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 3));    //QUARTERLY
        }
        else if ((quarterlyLastCrunch > from) && (TimeUtil
            .getMonthOfYear(quarterlyLastCrunch) >= 3)) {

            // The quarterly range ends one before the quarter boundary taken from the quarterly
            // crunch month. Integer division rounds that month down to a multiple of 3, so month 7
            // gives 6 and month 5 gives 3.
            paramsList.addAll(getParams(from.toString(), Long.valueOf(TimeUtil.getMonthFloor((TimeUtil
                .getMonthOfYear(quarterlyLastCrunch)/3)*3, from)-1L).toString(), tableName,
                categoryType, 3));    //QUARTERLY

            // The remainder, from that quarter boundary to to, is split into monthly, daily and
            // raw ranges.
            paramsList.addAll(getLastNMonthParams(TimeUtil.getMonthFloor((TimeUtil
                .getMonthOfYear(quarterlyLastCrunch)/3)*3, from), to, monthlyLastCrunch,
                dailyLastCrunch, tableName, categoryType));
        }
        else {
            // No coarser level applies, so the whole span goes to the monthly, daily and raw
            // split.
            paramsList.addAll(getLastNMonthParams(from, to, monthlyLastCrunch, dailyLastCrunch,
                tableName, categoryType));
        }

        return paramsList;
    }


    //eliminates _N
    public static String lastCrunchValue(String lastCrunch) {
        String newValue = lastCrunch;
        // When the stored value contains "CRUNCHING", only the text before the first underscore is
        // kept, e.g. "1700_CRUNCHING" becomes "1700". Values without the marker are returned as
        // they are. Callers pass the result to Long.parseLong, so what remains must be a whole
        // number, and a null argument throws.
        if(lastCrunch.contains("CRUNCHING")) {
            newValue = lastCrunch.substring(0, lastCrunch.indexOf("_"));
        }
        return newValue;
    }


    /**
     * Builds the range list for a period code. from and to come from TimeUtil.getFromFloor and
     * getToFloor, and one is subtracted from the latter so that to is the last included instant.
     * The table base name is the domain's entry from TemplateTableHandler followed by "_". A code
     * that matches none of the branches below leaves the list empty.
     */
    public static ArrayList getInputParamsMap(String domainName, int timePeriod, Long categoryType) {
        String tableName = TemplateTableHandler.getDomainListEntry(domainName)+"_";
        Long from = TimeUtil.getFromFloor(timePeriod);
        Long to = TimeUtil.getToFloor(timePeriod)-1L;
        ArrayList<HashMap> paramsList = new ArrayList<HashMap>();

        // Period code 0 always reads the raw table and consults no crunch time.
        if(timePeriod == 0) {
            paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 0));
        }
        else if((timePeriod == 1) || (timePeriod == 2) || (timePeriod == 7)) {
            // Codes 1, 2 and 7 read only the daily crunch time from the system parameters; a value
            // that does not parse as a long throws NumberFormatException to the caller.
            Long dailyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("DAILY_LAST_CRUNCH")));

            // Works like the daily-only branch of getLastNMonthParams: from 100, to 500, daily 350
            // gives DAILY 100..349 and RAW 350..500.
            if(dailyLastCrunch > from) {
                if(dailyLastCrunch >= to) {
                    paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 1));    //DAILY
                }
                else {
                    paramsList.addAll(getParams(from.toString(), Long.valueOf(dailyLastCrunch-1L)
                        .toString(), tableName, categoryType, 1));    //DAILY 

                    paramsList.addAll(getParams(dailyLastCrunch.toString(), to.toString(), tableName, categoryType, 0));    //RAW
                }
            }
            else {
                paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 0));	//RAW
            }
        }
        else if((timePeriod == 3) || (timePeriod == 4) || (timePeriod == 8) || (timePeriod == 9) ||
            ((timePeriod > 100) && (timePeriod < 300)) || (timePeriod > 100000000)) {

            // Codes 3, 4, 8, 9, 101 to 299, and anything above 100000000 use the monthly and daily
            // crunch times.
            Long monthlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("MONTHLY_LAST_CRUNCH")));
            Long dailyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("DAILY_LAST_CRUNCH")));

            paramsList.addAll(getLastNMonthParams(from, to, monthlyLastCrunch, dailyLastCrunch, tableName, categoryType));

        }
        else if((timePeriod == 5) || (timePeriod == 6) ||
            ((timePeriod > 300) && (timePeriod < 400))) {

            // Codes 5, 6 and 301 to 399 read all five crunch times and use the yearly split. Each
            // parameter must parse as a long.
            Long yearlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("YEARLY_LAST_CRUNCH")));
            Long halfyearlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("HALFYEARLY_LAST_CRUNCH")));
            Long quarterlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("QUARTERLY_LAST_CRUNCH")));
            Long monthlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("MONTHLY_LAST_CRUNCH")));
            Long dailyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("DAILY_LAST_CRUNCH")));

            paramsList.addAll(getLastNYearParams(from, to, yearlyLastCrunch, halfyearlyLastCrunch,
            quarterlyLastCrunch, monthlyLastCrunch, dailyLastCrunch, tableName, categoryType));

        }

        return paramsList;
    }

    /**
     * Builds the map handed to the report count and row APIs: "isComplianceReport" is "yes" and
     * "inputParams" holds the range list. When isLimit is true, offset and limit are stored as
     * strings, so both must be non-null, and rows are ordered by "ADAPCOUNT DESC".
     */
    public static HashMap<String, Object> getParamsMap(String domainName,
        int timePeriod,
        Long categoryType,
        boolean isLimit,
        Long limit,
        Long offset) {

        ArrayList<HashMap> paramsList = getInputParamsMap(domainName, timePeriod, categoryType);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("isComplianceReport", "yes");
        paramsMap.put("inputParams", paramsList);

        if(isLimit) {
            paramsMap.put("offset", offset.toString());
            paramsMap.put("limit", limit.toString());
            paramsMap.put("orderBy", "ADAPCOUNT DESC");
        }

        logger.log(Level.INFO, "list is = "+paramsList);

        return paramsMap;
    }

    /**
     * Same as the six-argument version, except that a non-null orderBy replaces the default order.
     * Like offset and limit, orderBy is stored only when isLimit is true.
     */
    public static HashMap<String, Object> getParamsMap(String domainName,
        int timePeriod,
        Long categoryType,
        boolean isLimit,
        Long limit,
        Long offset,
        String orderBy) {

        ArrayList<HashMap> paramsList = getInputParamsMap(domainName, timePeriod, categoryType);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("isComplianceReport", "yes");
        paramsMap.put("inputParams", paramsList);

        if(isLimit) {
            paramsMap.put("offset", offset.toString());
            paramsMap.put("limit", limit.toString());
            if(orderBy != null){
            	paramsMap.put("orderBy", orderBy);
            } else  {
            	paramsMap.put("orderBy", "ADAPCOUNT DESC");
            }
        }

        logger.log(Level.INFO, "list is = "+paramsList);

        return paramsMap;
    }

    /**
     * Searches the users, computers and groups of one domain in a single UNION ALL query and
     * returns one JSON object per match, sorted by name. Computer and group columns are aliased to
     * the user column names, and OBJECT_TYPE 1, 2 or 3 tells which table a row came from.
     * searchString is bound unchanged as the LIKE pattern, so any wildcards must already be in it.
     * On an error the stack trace is printed and the rows gathered so far are returned.
     */
    public static JSONArray getUsersListEmber(String domainName, String searchString, HttpServletRequest request) {
        ResourceBundleMgr.getInstance().getBundle(request);

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sqlString = "SELECT * FROM((SELECT NAME,LOGON_NAME,SAM_ACCOUNT_NAME,DISPLAY_NAME,FIRST_NAME,SID_STRING,1 AS OBJECT_TYPE "
        	+"FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME = ? "
        	+"AND (NAME LIKE ? OR SAM_ACCOUNT_NAME LIKE ? OR LOGON_NAME LIKE ? OR DISPLAY_NAME LIKE ? OR FIRST_NAME LIKE ?)) "
        + "UNION ALL (SELECT NAME,DNS_NAME AS LOGON_NAME,COMMON_NAME AS SAM_ACCOUNT_NAME,ROLE AS DISPLAY_NAME,OPERATING_SYSTEM AS FIRST_NAME,SID_STRING,2 AS OBJECT_TYPE "
        	+"FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = ? "
        	+"AND (NAME LIKE ? OR COMMON_NAME LIKE ? OR DNS_NAME LIKE ? OR ROLE LIKE ? OR OPERATING_SYSTEM LIKE ?)) "
        + "UNION ALL (SELECT NAME,COMMON_NAME AS LOGON_NAME,COMMON_NAME AS SAM_ACCOUNT_NAME,GROUP_TYPE AS DISPLAY_NAME,GROUP_SCOPE AS FIRST_NAME,SID_STRING,3 AS OBJECT_TYPE "
        	+"FROM ADSMGROUPGENERALDETAILS WHERE DOMAIN_NAME = ? "
        	+"AND (NAME LIKE ? OR COMMON_NAME LIKE ? OR GROUP_TYPE LIKE ? OR GROUP_SCOPE LIKE ?)))"
            +"AS INNERTABLE ORDER BY NAME";

        JSONArray jsonArray = new JSONArray();
        try {
            logger.log(Level.INFO, "searchString = "+searchString);

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.prepareStatement(sqlString);
            // each sub-query takes the domain name followed by its searched columns
            int paramIndex = 1;
            // Placeholders run domain then 5 patterns, domain then 5, domain then 4, which makes
            // 17 parameters. Changing the searched columns in the SQL requires the matching count
            // here.
            int[] searchColumnCounts = { 5, 5, 4 };
            for(int columnCount : searchColumnCounts) {
                statement.setString(paramIndex++, domainName);
                for(int k=0; k<columnCount; k++) {
                    statement.setString(paramIndex++, searchString);
                }
            }
            resultSet = statement.executeQuery();

            while(resultSet.next()) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("username", resultSet.getString("NAME"));
                jsonObject.put("logonname", resultSet.getString("LOGON_NAME"));
                jsonObject.put("samaccountname", resultSet.getString("SAM_ACCOUNT_NAME"));
                jsonObject.put("displayname", resultSet.getString("DISPLAY_NAME"));
                jsonObject.put("firstname", resultSet.getString("FIRST_NAME"));
                jsonObject.put("usersid", resultSet.getString("SID_STRING"));
                jsonObject.put("object_type", resultSet.getLong("OBJECT_TYPE"));

                jsonObject.put("value", resultSet.getString("NAME"));					//FOR AUTO COMPLETE

                jsonArray.put(jsonObject);
            }

        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            // The connection, statement and result set go to DataCruncher.closeConnection whether
            // or not the query succeeded.
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

        return jsonArray;
    }

    /**
     * Searches users, computers and groups across all domains. Returns "count" with the total
     * number of matches and "result" with at most 100 rows. The text is escaped for LIKE by
     * EscapeUtil and a trailing "%" is added, so it matches values that start with the text. Each
     * row also carries its domain name and an icon class chosen from its object type.
     */
    public static JSONObject getObjectsList(String searchString){
    	JSONObject ret = new JSONObject();
    	Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
    	try{
    		searchString = EscapeUtil.escSplCharsAsSQLForLike(searchString);
    		searchString += "%";
            logger.log(Level.INFO, "Global search : searchString = "+searchString);
            String user1 = "NAME,LOGON_NAME,SAM_ACCOUNT_NAME,DISPLAY_NAME,FIRST_NAME,SID_STRING,1 AS OBJECT_TYPE,DOMAIN_NAME FROM ADSMUserGeneralDetails "
                    + "WHERE (NAME LIKE ? OR SAM_ACCOUNT_NAME LIKE ? OR LOGON_NAME LIKE ? OR DISPLAY_NAME LIKE ? OR FIRST_NAME LIKE ?)";
            String computer1 = "NAME,DNS_NAME AS LOGON_NAME,COMMON_NAME AS SAM_ACCOUNT_NAME,ROLE AS DISPLAY_NAME,OPERATING_SYSTEM AS FIRST_NAME,SID_STRING,2 AS OBJECT_TYPE,DOMAIN_NAME "
                    + "FROM ADSMComputerGeneralDetails WHERE (NAME LIKE ? OR COMMON_NAME LIKE ? OR DNS_NAME LIKE ? OR ROLE LIKE ? OR OPERATING_SYSTEM LIKE ?)";
            String group1 = "NAME,COMMON_NAME AS LOGON_NAME,COMMON_NAME AS SAM_ACCOUNT_NAME,GROUP_TYPE AS DISPLAY_NAME,GROUP_SCOPE AS FIRST_NAME,SID_STRING,3 AS OBJECT_TYPE,DOMAIN_NAME "
                    + "FROM ADSMGROUPGENERALDETAILS WHERE (NAME LIKE ? OR COMMON_NAME LIKE ? OR GROUP_TYPE LIKE ? OR GROUP_SCOPE LIKE ?)";
            String limitStr1 = "";
            String limitStr2 = "";
            // Row caps differ by database. For "mssql", TOP 100 follows each SELECT; otherwise
            // LIMIT 100 ends each sub-query and the outer query. Only one of limitStr1 and
            // limitStr2 is ever non-empty.
            if(CommonUtil.getDBServerName().equals("mssql")){
            	limitStr1 = " TOP 100 ";
            }else{
            	limitStr2 = " LIMIT 100 ";
            }
            // The count query has no cap, so "count" can exceed the number of rows in "result":
            // 250 matches give count 250 and 100 rows.
            String countSQL = "SELECT COUNT(*) as COUNT FROM ( (SELECT "+user1+") UNION ALL (SELECT "+computer1+") UNION ALL (SELECT "+group1+") ) AS RES";
            String resSQL = "SELECT "+limitStr1+"* FROM ( (SELECT "+limitStr1+user1+" ORDER BY NAME "+limitStr2+") UNION ALL "
            			+ "(SELECT "+limitStr1+computer1+" ORDER BY NAME "+limitStr2+") UNION ALL (SELECT "+limitStr1+group1+" ORDER BY NAME "+limitStr2+") ) AS RES "
            			+ "ORDER BY NAME "+limitStr2;
            JSONArray jsonArray = new JSONArray();
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            preparedStatement = connection.prepareStatement(countSQL);
            // The three sub-queries search 5, 5 and 4 columns, which makes 14 placeholders, all
            // bound to the same pattern. No domain filter is applied.
            for( int i = 1; i <= 14; i++){
            	preparedStatement.setString(i, searchString);
            }
            resultSet = preparedStatement.executeQuery();
            while(resultSet.next()){
            	ret.put("count",resultSet.getString("COUNT"));
            }
            // This result set is closed here because resultSet is then reassigned for the second
            // query, and only the last one reaches closeConnection.
            resultSet.close();
            preparedStatement = connection.prepareStatement(resSQL);
            for( int i = 1; i <= 14; i++){
            	preparedStatement.setString(i, searchString);
            }
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()){
            	JSONObject jsonObject = new JSONObject();

                jsonObject.put("username", resultSet.getString("NAME"));
                jsonObject.put("logonname", resultSet.getString("LOGON_NAME"));
                jsonObject.put("samaccountname", resultSet.getString("SAM_ACCOUNT_NAME"));
                jsonObject.put("displayname", resultSet.getString("DISPLAY_NAME"));
                jsonObject.put("firstname", resultSet.getString("FIRST_NAME"));
                jsonObject.put("usersid", resultSet.getString("SID_STRING"));
                jsonObject.put("object_type", resultSet.getLong("OBJECT_TYPE"));

                jsonObject.put("value", resultSet.getString("NAME"));					//FOR AUTO COMPLETE
                jsonObject.put("domainname", resultSet.getString("DOMAIN_NAME"));
                Long objectType = resultSet.getLong("OBJECT_TYPE");
                // Types 1, 2 and 3 are the constants set in the sub-queries. Any other value would
                // leave "icon_class" unset.
                if(objectType == 1){
                	jsonObject.put("icon_class", "icn-user");
                }
                else if(objectType == 2){
                	jsonObject.put("icon_class", "icn-computer");
                }
                else if(objectType == 3){
                	jsonObject.put("icon_class", "icn-group");
                }

                
                jsonArray.put(jsonObject);
            }
            ret.put("result", jsonArray);
            
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		DataCruncher.closeConnection(connection, preparedStatement, resultSet);
    	}
    	return ret;
    }
    /**
     * Uses the same query, binding and row format as getUsersListEmber, but returns the array as a
     * JSON string, which is "[]" when nothing matched or the query failed.
     */
    public static String getUsersList(String domainName, String searchString, HttpServletRequest request) {
        ResourceBundleMgr.getInstance().getBundle(request);

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sqlString = "SELECT * FROM((SELECT NAME,LOGON_NAME,SAM_ACCOUNT_NAME,DISPLAY_NAME,FIRST_NAME,SID_STRING,1 AS OBJECT_TYPE "
            	+"FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME = ? "
            	+"AND (NAME LIKE ? OR SAM_ACCOUNT_NAME LIKE ? OR LOGON_NAME LIKE ? OR DISPLAY_NAME LIKE ? OR FIRST_NAME LIKE ?)) "
            + "UNION ALL (SELECT NAME,DNS_NAME AS LOGON_NAME,COMMON_NAME AS SAM_ACCOUNT_NAME,ROLE AS DISPLAY_NAME,OPERATING_SYSTEM AS FIRST_NAME,SID_STRING,2 AS OBJECT_TYPE "
            	+"FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = ? "
            	+"AND (NAME LIKE ? OR COMMON_NAME LIKE ? OR DNS_NAME LIKE ? OR ROLE LIKE ? OR OPERATING_SYSTEM LIKE ?)) "
            + "UNION ALL (SELECT NAME,COMMON_NAME AS LOGON_NAME,COMMON_NAME AS SAM_ACCOUNT_NAME,GROUP_TYPE AS DISPLAY_NAME,GROUP_SCOPE AS FIRST_NAME,SID_STRING,3 AS OBJECT_TYPE "
            	+"FROM ADSMGROUPGENERALDETAILS WHERE DOMAIN_NAME = ? "
            	+"AND (NAME LIKE ? OR COMMON_NAME LIKE ? OR GROUP_TYPE LIKE ? OR GROUP_SCOPE LIKE ?)))"
                +"AS INNERTABLE ORDER BY NAME";
        JSONArray jsonArray = new JSONArray();
        try {
            logger.log(Level.INFO, "searchString = "+searchString);

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.prepareStatement(sqlString);
            // each sub-query takes the domain name followed by its searched columns
            int paramIndex = 1;
            int[] searchColumnCounts = { 5, 5, 4 };
            for(int columnCount : searchColumnCounts) {
                statement.setString(paramIndex++, domainName);
                for(int k=0; k<columnCount; k++) {
                    statement.setString(paramIndex++, searchString);
                }
            }
            resultSet = statement.executeQuery();

            while(resultSet.next()) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("username", resultSet.getString("NAME"));
                jsonObject.put("logonname", resultSet.getString("LOGON_NAME"));
                jsonObject.put("samaccountname", resultSet.getString("SAM_ACCOUNT_NAME"));
                jsonObject.put("displayname", resultSet.getString("DISPLAY_NAME"));
                jsonObject.put("firstname", resultSet.getString("FIRST_NAME"));
                jsonObject.put("usersid", resultSet.getString("SID_STRING"));
                jsonObject.put("object_type", resultSet.getLong("OBJECT_TYPE"));

                jsonObject.put("value", resultSet.getString("NAME"));					//FOR AUTO COMPLETE

                jsonArray.put(jsonObject);
            }

        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

        return jsonArray.toString();
    }


    /**
     * Adds up the first element of each object's "sumList", the per-column counts that
     * getCategoryReports stores for a report. An empty array gives 0. If an element lacks
     * "sumList", the exception is printed and the total so far is returned.
     */
    public static Long getSum(JSONArray reportDataArray) {
        Long sum = 0L;

        try {
            for(int i=0; i<reportDataArray.length(); i++) {
                JSONObject obj = (JSONObject)reportDataArray.getJSONObject(i);
                JSONArray sumList = obj.getJSONArray("sumList");
                sum += sumList.getLong(0);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return sum;
    }


    /**
     * Turns category summaries into export rows. Each entry is a map with "reportName", "sum" and
     * "exportMaps", a list of REPORT_NAME and COUNT pairs. The data comes from the seven-argument
     * getCategorySum, whose JSON shape depends on isSearch, so the two branches read different
     * keys. On an error the stack trace is printed and the entries built so far are returned.
     */
    public static ArrayList<HashMap<String, Object>> getFullExportData(String domainName, Long categoryType, HashMap paramsMap, 
        Long from, Long to, boolean isSearch, HttpServletRequest request) {

        ArrayList<HashMap<String, Object>> exportList = new ArrayList<HashMap<String, Object>>();

        try {
            JSONArray jsonArray = new JSONArray(getCategorySum(domainName, categoryType, paramsMap, from, to, isSearch, request));

            if(!isSearch) {
                for(int i=0; i<jsonArray.length(); i++) {

                    HashMap<String, Object> reportMap = new HashMap<String, Object>();
                    ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
                    JSONObject obj = (JSONObject)jsonArray.getJSONObject(i);

                    Long sum = obj.getLong("sum");

                    // Categories whose total is zero are left out. Names from "title" and counts
                    // from "value" are paired by index; COUNT is cast to Integer because
                    // getreportsSum stores int counts.
                    if(sum > 0) {
                        JSONArray nameList = (JSONArray)obj.getJSONArray("title");
                        JSONArray valueList = (JSONArray)obj.getJSONArray("value");

                        for(int j=0; j<nameList.length(); j++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("REPORT_NAME", (String)nameList.get(j));
                            map.put("COUNT", (((Integer)valueList.get(j)).toString()));
                            maps.add(map);
                        }

                        reportMap.put("exportMaps", maps);
                        reportMap.put("sum", sum);
                        reportMap.put("reportName", (String)obj.get("categoryName"));
                        exportList.add(reportMap);
                    }
                }
            }
            else {

                for( int i = 0; i<jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject)jsonArray.getJSONObject(i);

                    // In search mode each top-level object is one pass of getCategorySum. Its
                    // "count" is the pass number, 0, 1 or 2, and it is copied into every report
                    // map as "type".
                    Long type = obj.getLong("count");

                    JSONArray categories = (JSONArray)obj.getJSONArray("groups");

                    for(int j=0; j<categories.length(); j++) {
                        ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
                        HashMap<String, Object> reportMap = new HashMap<String, Object>();

                        JSONObject categoryObj = (JSONObject)categories.getJSONObject(j);

                        reportMap.put("sum", categoryObj.getLong("categorySum"));
                        reportMap.put("reportName", (String)categoryObj.get("categoryName"));

                        JSONArray reports = (JSONArray)categoryObj.getJSONArray("reports");

                        for(int k=0; k<reports.length(); k++) {
                            JSONObject reportObj = (JSONObject)reports.getJSONObject(k);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("REPORT_NAME", (String)reportObj.get("reportName"));
                            // COUNT is the first element of the report's "sumList", turned into a
                            // string.
                            map.put("COUNT", ((Integer)((JSONArray)reportObj.get("sumList")).get(0)).toString());
                            maps.add(map);
                        }

                        reportMap.put("exportMaps", maps);
                        reportMap.put("type", type);
                        exportList.add(reportMap);
                    }
                }
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }

        return exportList;
    }


    /**
     * Builds the category summary as a JSON string in one of two modes. Without search, it holds
     * one getreportsSum object per category of the given type, in PRIORITY order. With search,
     * three passes collect the categories that have matching reports, and each non-empty pass is
     * added as an object with "count" set to the pass number and "groups" holding those
     * categories. Search-mode ranges come from the "timePeriod" request parameter, which must
     * parse as an int.
     */
    public static String getCategorySum(String domainName, Long categoryType, HashMap paramsMap, boolean isSearch, HttpServletRequest request) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        String sqlString = "";
        if(!isSearch) {
            // categoryType is a Long, so concatenating it writes only its digits into the SQL.
            sqlString = "SELECT REPORT_CATEGORY_ID,NAME FROM AUDREPORTCATEGORIES WHERE REPORT_CATEGORY_ID IN(SELECT DISTINCT(REPORT_CATEGORY_ID) FROM AUDREPORTS WHERE REPORT_CATEGORY_TYPE="
                +categoryType+") ORDER BY PRIORITY";
        }

        JSONArray jsonArray = new JSONArray();
        try {

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            
            statement = connection.createStatement();
  
            if(!isSearch) {
            		resultSet = statement.executeQuery(sqlString);
            		logger.log(Level.INFO, "sum for category type = "+categoryType);
            		while(resultSet.next()) {
            			// The category NAME column is a resource key, translated through the
            			// request's bundle before being passed on.
            			jsonArray.put(getreportsSum(domainName, resultSet.getLong("REPORT_CATEGORY_ID"), rb.getString(resultSet.getString("NAME")), paramsMap));
            		}
            }
            else {
				
            		// Pass 0 uses category type 5, pass 1 type 6, and pass 2 type 5 again.
            		// "searchOption" is set to 0 and 1 in the first two passes and left alone in
            		// the third, so pass 2 runs with the 1 left by pass 1. getCategoryReports
            		// reads this attribute to decide which leading column qualifies a view.
            		for( int count = 0; count < 3; count++ ){
            			int category = 5;
            			if(count == 1){
            				category = 6;
            			}
            			if(count != 2 ){
            			request.setAttribute("searchOption", count);
            			}
            			JSONObject jsonInnerObject = new JSONObject();
            			sqlString = "SELECT TABLE1.REPORT_CATEGORY_ID AS REPORT_CATEGORY_ID,TABLE1.NAME AS NAME,TABLE2.REPORT_CATEGORY_TYPE AS REPORT_CATEGORY_TYPE "
            					+"FROM AUDREPORTCATEGORIES TABLE1 INNER JOIN (SELECT DISTINCT(REPORT_CATEGORY_ID)AS REPORT_CATEGORY_ID,REPORT_CATEGORY_TYPE FROM AUDREPORTS WHERE REPORT_CATEGORY_TYPE="
            					+category+")TABLE2 ON(TABLE1.REPORT_CATEGORY_ID=TABLE2.REPORT_CATEGORY_ID)ORDER BY TABLE1.REPORT_CATEGORY_ID";
            			resultSet = statement.executeQuery(sqlString);
            			JSONArray jsonInnerArray = new JSONArray();		
            			while ( resultSet.next()) {
            				logger.log(Level.INFO, "search for category type = "+resultSet.getLong("REPORT_CATEGORY_TYPE"));
                    
            					// Each category gets its own parameter map, built from its report
            					// category type and without a row limit.
            					HashMap paramsMap1 = getParamsMap(domainName, Integer.parseInt(request.getParameter("timePeriod")), resultSet.getLong("REPORT_CATEGORY_TYPE"), false, 0L, 0L);
            				
            					String reportData = getCategoryReports(domainName, resultSet.getLong("REPORT_CATEGORY_ID"), resultSet.getLong("REPORT_CATEGORY_TYPE"), paramsMap1, true, isSearch, request);
            				
            					JSONArray reportDataArray = new JSONArray(reportData);
            				
            					// Only categories with at least one matching report are kept, with
            					// "categorySum" totalled by getSum.
            					if(reportDataArray.length() > 0) {
            						JSONObject jsonObject = new JSONObject();
                    
            						jsonObject.put("categoryName", rb.getString(resultSet.getString("NAME")));
            						jsonObject.put("reports", reportDataArray);
                    
            						Long sum = getSum(reportDataArray);
            						jsonObject.put("categorySum", sum);
                    
                        	 				jsonObject.put("categoryType", resultSet.getLong("REPORT_CATEGORY_TYPE"));
                    				jsonObject.put("categoryId", resultSet.getLong("REPORT_CATEGORY_ID"));
                    
            						jsonInnerArray.put(jsonObject);
            					}
            				}
            			if(jsonInnerArray.length() > 0){
            				jsonInnerObject.put("count", count);
            				jsonInnerObject.put("groups", jsonInnerArray);
            				jsonArray.put(jsonInnerObject);
            			}
        			}
        		}
        		
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

    return jsonArray.toString();
    }

    
    /**
     * Counts events per report for one category and domain and packs them for a chart. "title"
     * holds the localized report names, "displayName" the localized titles, "value" the counts and
     * "sum" their int total, plus the chart type, category name and category id. The query keeps
     * the category's enabled views for the domain and, within each REPORT_GROUP, the rows with the
     * lowest OPERATION. Reports come back in PRIORITY order.
     */
    public static JSONObject getreportsSum(String domainName, Long categoryId, String categoryName, HashMap paramsMap) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

        Connection connection = null;
        ResultSet resultSet = null;
        String dbServerName = CommonUtil.getDBServerName();
        PreparedStatement pstatement = null;
        
        String sqlString = null;
        // The two SQL texts differ only in the boolean literal: TRUE for MySQL and 'TRUE' for
        // every other database.
        if(dbServerName.equalsIgnoreCase("mysql")) {
        	sqlString = "SELECT QA.AUDIT_REPORT_ID AS AUDIT_REPORT_ID,QA.AUDIT_REPORT_NAME AS AUDIT_REPORT_NAME,QA.TITLE AS TITLE,SD.CV_ID AS CV_ID FROM AUDREPORTS QA INNER JOIN" 
		+"(SELECT QW.* FROM AUDREPORTCVMAPPING QW INNER JOIN (SELECT TT.REPORT_CV_ID AS REPORT_CV_ID FROM "
		+"(SELECT REPORT_CV_ID,REPORT_GROUP,OPERATION FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
		+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID IN ( SELECT AUDIT_REPORT_ID FROM AUDREPORTS WHERE REPORT_CATEGORY_ID= ?))"
		+" AND CV_ID IN(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED=TRUE))TT INNER JOIN (SELECT SSD.REPORT_GROUP,"
		+"MIN(SSD.OPERATION) AS OPERATION FROM (SELECT REPORT_GROUP,OPERATION FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
		+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID IN ( SELECT AUDIT_REPORT_ID FROM AUDREPORTS WHERE REPORT_CATEGORY_ID= ?)) AND CV_ID IN"
		+"(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED=TRUE)) SSD GROUP BY REPORT_GROUP) TTD ON TT.REPORT_GROUP=TTD.REPORT_GROUP AND TT.OPERATION=TTD.OPERATION)ZX ON QW.CV_ID=ZX.REPORT_CV_ID)SD ON QA.AUDIT_REPORT_ID=SD.AUDIT_REPORT_ID ORDER BY QA.PRIORITY";
        }
		
        else
        {
        	sqlString = "SELECT QA.AUDIT_REPORT_ID AS AUDIT_REPORT_ID,QA.AUDIT_REPORT_NAME AS AUDIT_REPORT_NAME,QA.TITLE AS TITLE,SD.CV_ID AS CV_ID FROM AUDREPORTS QA INNER JOIN" 
				+"(SELECT QW.* FROM AUDREPORTCVMAPPING QW INNER JOIN (SELECT TT.REPORT_CV_ID AS REPORT_CV_ID FROM "
				+"(SELECT REPORT_CV_ID,REPORT_GROUP,OPERATION FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
				+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID IN ( SELECT AUDIT_REPORT_ID FROM AUDREPORTS WHERE REPORT_CATEGORY_ID= ?))"
				+" AND CV_ID IN(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED='TRUE'))TT INNER JOIN (SELECT SSD.REPORT_GROUP,"
				+"MIN(SSD.OPERATION) AS OPERATION FROM (SELECT REPORT_GROUP,OPERATION FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
				+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID IN ( SELECT AUDIT_REPORT_ID FROM AUDREPORTS WHERE REPORT_CATEGORY_ID= ?)) AND CV_ID IN"
				+"(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED='TRUE')) SSD GROUP BY REPORT_GROUP) TTD ON TT.REPORT_GROUP=TTD.REPORT_GROUP AND TT.OPERATION=TTD.OPERATION)ZX ON QW.CV_ID=ZX.REPORT_CV_ID)SD ON QA.AUDIT_REPORT_ID=SD.AUDIT_REPORT_ID ORDER BY QA.PRIORITY";
        }

        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> titleList = new ArrayList<String>();
        ArrayList<Integer> valueList = new ArrayList<Integer>();

        JSONObject jsonObject = new JSONObject();

        try {
            logger.log(Level.INFO, "sum for category id = "+categoryId);

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            pstatement = connection.prepareStatement(sqlString);
            // Category id and domain are each bound twice because the same filter appears in the
            // outer subquery and in the MIN(OPERATION) grouping subquery.
            pstatement.setLong(1, categoryId);
            pstatement.setString(2, domainName);
            pstatement.setLong(3, categoryId);
            pstatement.setString(4, domainName);
            resultSet = pstatement.executeQuery();
            
            	int sum = 0;
            	int size = 0 ;
            	String charttype = "bar";
            while (resultSet.next()) {
               Long cvId = resultSet.getLong("CV_ID");
               int count;

                // Data-engine views are counted through AuditDEReportAPI and all other views
                // through AuditReportAPI, both with the same parameter map.
                if(DE.deLegacyViewHandler().isDEView(cvId)) {
                    count = AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap);
                }
                else {
                    count = AuditReportAPI.getInstance().getReportCount(cvId, null, paramsMap, null);
                }
                
                nameList.add(rb.getString(resultSet.getString("AUDIT_REPORT_NAME")));
                titleList.add(rb.getString(resultSet.getString("TITLE")));
                valueList.add(count);
                sum += count;
                size++;
            }

            // Fewer than five reports give a "bar" chart and five or more give "column": 4 rows
            // give "bar" and 5 give "column".
            if(size < 5){
            	charttype = "bar";
            }else{
            	charttype = "column";
            }
            try {
                jsonObject.put("title", new JSONArray(nameList));
                jsonObject.put("displayName", new JSONArray(titleList));
                jsonObject.put("value", new JSONArray(valueList));
                jsonObject.put("chart",charttype);
                jsonObject.put("categoryName", categoryName);
                jsonObject.put("sum", sum);
                jsonObject.put("category", categoryId);
                
            }
            catch(JSONException exp) {
                exp.printStackTrace();
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, pstatement, resultSet);
        }

        return jsonObject;
    }
    
    /**
     * Returns the additional search criterion for one report and domain: the REF_SEARCH_CRITERIA
     * of the first row, in REPORT_CV_ID order, whose REFERENCE_CV_ID equals cv_id. Returns null
     * when no row matches or the query fails.
     */
    public static String getaddnSearchCritArrStr(String domainName, Long reportId,Long cv_id) {

        String retCrit = null;
        
        Connection connection = null;
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        
        try {
        	String dbServerName = CommonUtil.getDBServerName();
        	String sqlString = null;
        	if(dbServerName.equalsIgnoreCase("mysql")) {
        		sqlString = "SELECT I1.CV_NAME AS CV_NAME,I2.REPORT_CV_ID AS CV_ID,I2.REFERENCE_CV_ID AS REFERENCE_CV_ID,I2.REF_SEARCH_CRITERIA AS REF_SEARCH_CRITERIA FROM AUDCVCONFIG I1 INNER JOIN "
            		+"(SELECT REPORT_CV_ID,REFERENCE_CV_ID,REF_SEARCH_CRITERIA FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
            		+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID= ?) AND CV_ID IN"
            		+"(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED=TRUE)) I2 ON I1.CV_ID=I2.REPORT_CV_ID ORDER BY REPORT_CV_ID";
        	}
        	else {
        		sqlString = "SELECT I1.CV_NAME AS CV_NAME,I2.REPORT_CV_ID AS CV_ID,I2.REFERENCE_CV_ID AS REFERENCE_CV_ID,I2.REF_SEARCH_CRITERIA AS REF_SEARCH_CRITERIA FROM AUDCVCONFIG I1 INNER JOIN "
            		+"(SELECT REPORT_CV_ID,REFERENCE_CV_ID,REF_SEARCH_CRITERIA FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
            		+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID= ?) AND CV_ID IN"
            		+"(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED='TRUE')) I2 ON I1.CV_ID=I2.REPORT_CV_ID ORDER BY REPORT_CV_ID";
        	}
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            pstatement = connection.prepareStatement(sqlString);
            pstatement.setLong(1, reportId);
            pstatement.setString(2, domainName);
            resultSet = pstatement.executeQuery();
            
            while(resultSet.next()){
            	Long referenceId = resultSet.getLong("REFERENCE_CV_ID");
                // Long.equals compares values, not references. getLong reads a NULL
                // REFERENCE_CV_ID as 0, so such a row matches only when cv_id is 0.
                if(referenceId.equals(cv_id)){
                	retCrit = resultSet.getString("REF_SEARCH_CRITERIA");
                	break;
                }
            }

        } catch(Exception exp) {
                exp.printStackTrace();
        } finally {
                DataCruncher.closeConnection(connection, pstatement, resultSet);
        }
		return retCrit;
    }

    /**
     * Lists the enabled views of one report for a domain as four parallel lists: index 0 holds
     * localized view names, 1 view ids, 2 reference view ids and 3 reference search criteria.
     * Position i in each list describes the same row, in REPORT_CV_ID order.
     */
    public static ArrayList<ArrayList<Object>> getReportCvIdDetails(String domainName,Long reportId, HttpServletRequest request) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        
    	ArrayList<ArrayList<Object>> cvidList = new ArrayList<ArrayList<Object>>(4);
        
        Connection connection = null;
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        
        try {
            
        	String dbServerName = CommonUtil.getDBServerName();
        	String sqlString = null;
        	if(dbServerName.equalsIgnoreCase("mysql")) {
        		sqlString = "SELECT I1.CV_NAME AS CV_NAME,I2.REPORT_CV_ID AS CV_ID,I2.REFERENCE_CV_ID AS REFERENCE_CV_ID,I2.REF_SEARCH_CRITERIA AS REF_SEARCH_CRITERIA FROM AUDCVCONFIG I1 INNER JOIN "
            		+"(SELECT REPORT_CV_ID,REFERENCE_CV_ID,REF_SEARCH_CRITERIA FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
            		+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID= ?) AND CV_ID IN"
            		+"(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED=TRUE)) I2 ON I1.CV_ID=I2.REPORT_CV_ID ORDER BY REPORT_CV_ID";
        	}
        	else {
        		sqlString = "SELECT I1.CV_NAME AS CV_NAME,I2.REPORT_CV_ID AS CV_ID,I2.REFERENCE_CV_ID AS REFERENCE_CV_ID,I2.REF_SEARCH_CRITERIA AS REF_SEARCH_CRITERIA FROM AUDCVCONFIG I1 INNER JOIN "
            		+"(SELECT REPORT_CV_ID,REFERENCE_CV_ID,REF_SEARCH_CRITERIA FROM COMPLIANCEREPORTMAP WHERE REPORT_CV_ID IN"
            		+"(SELECT CV_ID FROM AUDREPORTCVMAPPING WHERE AUDIT_REPORT_ID= ?) AND CV_ID IN"
            		+"(SELECT CV_ID FROM AUDCRUNCHTABLEREFERENCE WHERE DOMAIN_NAME= ? AND IS_ENABLED='TRUE')) I2 ON I1.CV_ID=I2.REPORT_CV_ID ORDER BY REPORT_CV_ID";
        	}
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            pstatement = connection.prepareStatement(sqlString);
            pstatement.setLong(1, reportId);
            pstatement.setString(2, domainName);
            resultSet = pstatement.executeQuery();
            
            // The four inner lists are created only after the query has run. If an earlier step
            // throws, the returned outer list is empty.
            for(int i=0;i<4;i++){
            	ArrayList<Object> list = new ArrayList<Object>();
            	cvidList.add(list);
            }
            while(resultSet.next()){
               cvidList.get(0).add(rb.getString(resultSet.getString("CV_NAME")));
               cvidList.get(1).add(resultSet.getLong("CV_ID"));
               cvidList.get(2).add(resultSet.getLong("REFERENCE_CV_ID"));
               cvidList.get(3).add(resultSet.getString("REF_SEARCH_CRITERIA"));
            }

        } catch(Exception exp) {
                exp.printStackTrace();
        } finally {
                DataCruncher.closeConnection(connection, pstatement, resultSet);
        }
		return cvidList;
    }


    
    /**
     * Walks the category's reports in PRIORITY order and returns the first non-null criterion that
     * getaddnSearchCritArrStr finds for cv_id, or null. Each lookup opens a second connection
     * while this one stays open.
     */
    public static String getaddnSearchCritData(Long categoryId, String domainName, Long cv_id) {
        
        String searchCrit = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        
            try{
                    String sqlString = "SELECT AUDIT_REPORT_ID,AUDIT_REPORT_NAME,PRIORITY FROM AUDREPORTS WHERE REPORT_CATEGORY_ID="
                            + categoryId+" ORDER BY PRIORITY";
                    
                    RelationalAPI relationalAPI = RelationalAPI.getInstance();
                    
                    connection = relationalAPI.getConnection();
                    statement = connection.createStatement();
                    resultSet = statement.executeQuery(sqlString);
                    while(resultSet.next()){
                            Long reportId = resultSet.getLong("AUDIT_REPORT_ID");
                            searchCrit = getaddnSearchCritArrStr(domainName,reportId,cv_id);
                            if(searchCrit != null){
                                break;
                            }
                    }

            } catch(Exception exp) {
                    exp.printStackTrace();
            } finally {
                    DataCruncher.closeConnection(connection, statement, resultSet);
            }
		return searchCrit;
    }

    /**
     * Builds a category's report list as a JSON string. Without search, each report is represented
     * by its first enabled view: with allReports every such report is included with its rows from
     * getComplianceReportRows, otherwise only reports with a positive count. With search, each
     * report adds at most one entry, for the first view whose leading column fits the search
     * option, holding per-column counts in "sumList" for the searched object.
     */
    public static String getCategoryReports(String domainName, Long categoryId, Long categoryType, HashMap paramsMap, boolean allReports, boolean isSearch, HttpServletRequest request) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        JSONArray jsonArray = new JSONArray();

        try {
            String sqlString = "SELECT AUDIT_REPORT_ID,AUDIT_REPORT_NAME,PRIORITY FROM AUDREPORTS WHERE REPORT_CATEGORY_ID="
                    + categoryId+" ORDER BY PRIORITY";

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sqlString);
            while(resultSet.next()) {
                Long reportId = resultSet.getLong("AUDIT_REPORT_ID");
                // graphType is PRIORITY modulo 3: PRIORITY 7 gives 1 and PRIORITY 9 gives 0.
                Long graphType = resultSet.getLong("PRIORITY")%3;

                String reportName = rb.getString(resultSet.getString("AUDIT_REPORT_NAME"));

                ArrayList<ArrayList<Object>> cvidList = getReportCvIdDetails(domainName, reportId, request);
                
                if(!isSearch) {
                	// Reports with no enabled view for the domain are skipped.
                	if(cvidList.get(1).size() > 0){
                		
                		Long cvId = (Long)cvidList.get(1).get(0);
                		Long sum;

                		if(DE.deLegacyViewHandler().isDEView(cvId)) {
                			sum = new Long(AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap));
                		}
                		else {
                			sum = new Long(AuditReportAPI.getInstance().getReportCount(cvId, null, paramsMap, null));
                		}

                		if(allReports){

                			// isReference is true when getVisibleColumnList(cvId, false) returns
                			// at least one column.
                			Boolean reference = true;
                			ArrayList referenceList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, false); 
                    		if(referenceList.size() == 0){
                    			reference = false;
                    		}
                    		// The counted sum is passed on so that the returned "others" value is
                    		// that total minus the counts of the listed rows.
                    		JSONObject dataObj = getComplianceReportRows(cvId, null, paramsMap, sum);
                    		dataObj.put("isReference", reference);
                    		dataObj.put("reportSum", sum);
                    		dataObj.put("cvName", new JSONArray((ArrayList)cvidList.get(0)));
                    		dataObj.put("cvId", new JSONArray((ArrayList)cvidList.get(1)));
                    		dataObj.put("cvReference", new JSONArray((ArrayList)cvidList.get(2)));
                    		dataObj.put("cvAddnReference", new JSONArray((ArrayList)cvidList.get(3)));
                    		dataObj.put("reportId", reportId);
                    		dataObj.put("reportName", reportName);
                    		dataObj.put("graphType", graphType);
                    		
                    		jsonArray.put(dataObj);

                		}
                		else {

                			// Without allReports, reports with a zero count are left out and
                			// "isReference" is not added.
                			if(sum > 0L) {
                				
                				JSONObject dataObj = getComplianceReportRows(cvId, null, paramsMap, sum);
                				dataObj.put("cvName", new JSONArray((ArrayList)cvidList.get(0)));
                				dataObj.put("cvId", new JSONArray((ArrayList)cvidList.get(1)));
                				dataObj.put("cvReference", new JSONArray((ArrayList)cvidList.get(2)));
                				dataObj.put("cvAddnReference", new JSONArray((ArrayList)cvidList.get(3)));
                    			dataObj.put("reportId", reportId);
                				dataObj.put("reportName", reportName);
                				dataObj.put("graphType", graphType);
                				
                				jsonArray.put(dataObj);
                			}
                		}
                	}
                }
                else {
                	if(cvidList.get(1).size() > 0){
                		
                		// The attribute must already have been set by getCategorySum. If it is
                		// unset, unboxing fails and the outer catch ends the whole report loop.
                		int searchOption = (Integer)request.getAttribute("searchOption");
                				
                		for( int j = 0 ; j < cvidList.get(1).size(); j++ ){
                			Long cvId = (Long)cvidList.get(1).get(j);
                			Boolean reference = true;
                			String referenceAlias = null;
                			ArrayList columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, true);
                			ArrayList referenceList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, false);
                			if(referenceList.size() == 0){
                    			reference = false;
                    		}else{
                    			referenceAlias = (String)((HashMap)referenceList.get(0)).get("COLUMNALIAS");
                    		}
                		
                			ArrayList<ArrayList> listArr = new ArrayList<ArrayList>(columnList.size());
                    	
                			ArrayList referenceValues = new ArrayList();

                			ArrayList aliasNames = new ArrayList<String>(columnList.size());
                			ArrayList titleNames = new ArrayList<String>(columnList.size());
                			// Titles skip column 0, so titleNames lines up with sumList, which
                			// also starts at column 1.
                			for(int k=0; k<columnList.size(); k++) {
                				aliasNames.add((String)((HashMap)columnList.get(k)).get("COLUMNALIAS"));
                				if(k>0){
                					titleNames.add(rb.getString((String)((HashMap)columnList.get(k)).get("DISPLAYNAME")));
                    			}
                    		}
                			String optionType = (String)aliasNames.get(0);
                			// A view qualifies, ignoring case, when its first column alias is
                			// CALLER_USER_NAME or CLIENT_USER_NAME under option 1 and type 5,
                			// USERNAME under option 1 and type 6, or ACCOUNT_NAME under option 0.
                			if((searchOption == 1)&&((categoryType == 5)&&(optionType.equalsIgnoreCase("CALLER_USER_NAME")||optionType.equalsIgnoreCase("CLIENT_USER_NAME")) || (categoryType == 6 && optionType.equalsIgnoreCase("USERNAME")) ) || (searchOption == 0 && optionType.equalsIgnoreCase("ACCOUNT_NAME"))) {
                    				ArrayList<Long> sumList = new ArrayList<Long>((columnList.size()-1));
                			
                			
                    				String searchCriteria = "1=1";
                    				String deSearchCriteria = "1=1";

                    				if(reference) {
                        				String usersid = request.getParameter("usersid");
                        				if(usersid == null) {
                    			    			usersid = (String)request.getAttribute("usersid");
                    					}
                    					// The id comes from the request parameter, or from the
                    					// attribute of the same name when the parameter is absent,
                    					// and is passed through CommonUtil.sanitizeInputUsingCrit
                    					// before it goes into the criterion text.
                    					usersid = CommonUtil.sanitizeInputUsingCrit(usersid,true,true,true);
                    					if(categoryType == 6 || searchOption == 0 ){
                            				// With reference alias REF and sanitized id abc, type
                            				// 6 or option 0 gives "REF LIKE '%abc}'" and the other
                            				// case gives "REF LIKE '%abc'". The data-engine form
                            				// is "REF:abc" either way.
                            				searchCriteria = referenceAlias+" LIKE '%"+usersid+"}'";
                            				deSearchCriteria = referenceAlias + ":" + usersid;
                            			}else {
                            				searchCriteria = referenceAlias+" LIKE '%"+usersid+"'";
                            				deSearchCriteria = referenceAlias + ":" + usersid;
                            			}
                    				}
                    				else {
                        				String samaccountname = request.getParameter("samaccountname");
                        				if(samaccountname == null) {
                    			    			samaccountname = (String)request.getAttribute("samaccountname");
                    					}
                    					if(samaccountname != null) {
                    						samaccountname = CommonUtil.sanitizeInputUsingCrit(samaccountname,true,true,true);
                    					}
                    					// Without a reference column, the first column itself is
                    					// compared with LIKE against the sanitized account name,
                    					// with no wildcards added. deSearchCriteria keeps its
                    					// initial "1=1".
                    					searchCriteria = optionType+" LIKE '"+samaccountname+"'";
                    				}

                    				// The count SQL is built for every qualifying view but used
                    				// only on the non-data-engine path.
                    				String countSqlString = ADAPSQLQueryAPI
                    						.getInstance()
                    						.getSQLCountString(cvId, searchCriteria,
                    								paramsMap, null);

                    				if(DE.deLegacyViewHandler().isDEView(cvId)) {
                    					JSONObject dataObj = getComplianceReportRows(cvId, deSearchCriteria, paramsMap, 0L);
                    					JSONArray jArr = dataObj.getJSONArray("data");

                    					// Entry k of "data" holds column k's values. The first
                    					// value of each column from 1 onward becomes that column's
                    					// count, or 0 when the column returned no rows.
                    					for(int k=1; k<jArr.length(); k++) {
                    						if(jArr.getJSONArray(k).length() > 0) {
                    							sumList.add(jArr.getJSONArray(k).getLong(0));
                    						}
                    						else {
                    							sumList.add(0L);
                    						}
                    					}
                    				}
                    				else {
                    					getSumList(sumList, aliasNames, countSqlString);
                    				}

            				// Only views whose first counted column is positive are reported.
            				if(sumList.get(0) > 0){
            					
                        			JSONObject reportObj = new JSONObject();
                        			
                        			reportObj.put("sumList", new JSONArray(sumList));
                        			reportObj.put("isReference", reference);
                        			reportObj.put("titles", new JSONArray(titleNames));
                        			reportObj.put("cvId",cvId);
                        			reportObj.put("reportId",reportId);
                        			reportObj.put("reportName",reportName);
                        			if(reference){
                        				reportObj.put("cvReference",cvidList.get(2).get(j));
                        				reportObj.put("cvAddnReference",cvidList.get(3).get(j));
                        				reportObj.put("referenceAlias",referenceAlias);
                        			}
                        			jsonArray.put(reportObj);
                                }
                		// Setting j to the list size ends the loop, so only the first qualifying
                		// view of a report is examined, whether or not it had matches.
                		j = cvidList.get(1).size();
                			}	
                		}	
                	}
                }
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

    return jsonArray.toString();
    }

    /**
     * Runs countSqlString and appends to sumList the first row's values for every alias except the
     * first, in alias order: aliases NAME, A, B add the values of A and B. When there is no row,
     * nothing is appended. An error is printed and can leave sumList partly filled.
     */
    public static void getSumList(ArrayList sumList, ArrayList aliasNames, String countSqlString) {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(countSqlString);
            if(resultSet.next()){
                for(int j=0; j<aliasNames.size(); j++) {
                    if(j>0){
                    	sumList.add(resultSet.getLong((String)aliasNames.get(j)));
                    }
                }
            }
        }
        catch(Exception exp) {
                exp.printStackTrace();
        }
        finally {
                DataCruncher.closeConnection(connection, statement, resultSet);
        }
    }
    
    /**
     * Fetches a view's visible rows as column-wise arrays. Entry i of "data" holds column i's
     * values, with column 0 as strings and the other columns as longs. "others" is sum minus the
     * column-1 counts of all returned rows: sum 100 with rows counting 40 and 25 gives 35. When
     * the view has a reference column, its values go to "referenceData" in row order. Data-engine
     * views are queried through DEParams, all others through SQL from ADAPSQLQueryAPI.
     */
    public static JSONObject getComplianceReportRows(Long cvId, String searchCriteria, HashMap inputParamsMap, Long sum) {

        JSONObject reportObj = new JSONObject();

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        Long others = sum;
        try {
        		
        	int i = 0;
            
            Boolean reference = true;
            String referenceAlias = null;
            ArrayList columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, true);
            
            ArrayList referenceList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, false); 
			if(referenceList.size() == 0){
    			reference = false;
    		}
			else{
				referenceAlias = (String)((HashMap)referenceList.get(0)).get("COLUMNALIAS");
			}
            
            ArrayList<ArrayList> dataValues = new ArrayList<ArrayList>(columnList.size());

            ArrayList referenceValues = new ArrayList();

            ArrayList aliasNames = new ArrayList<String>(columnList.size());
            ArrayList titleNames = new ArrayList<String>(columnList.size());
            for(i=0; i<columnList.size(); i++) {
                dataValues.add(new ArrayList());
                aliasNames.add((String)((HashMap)columnList.get(i)).get("COLUMNALIAS"));
                titleNames.add(rb.getString((String)((HashMap)columnList.get(i)).get("DISPLAYNAME")));
            }
            
            // The column count is taken before the reference column may be inserted into
            // columnList below, so the row loop reads exactly the visible columns.
            int lenColumnList = columnList.size();

            if(DE.deLegacyViewHandler().isDEView(cvId)) {
                DEParams deParams = ComplianceDEReportHandler.getDEParams(inputParamsMap, cvId);

                if(searchCriteria != null) {
                    // A non-null criterion is converted by
                    // ComplianceDEReportHandler.getDESearchCriteria into the query's search text.
                    deParams.viw.query.search_text = ComplianceDEReportHandler.getDESearchCriteria(searchCriteria);
                }
                
                if(reference){
                	// The reference column is requested first, so value 0 of each row is the
                	// reference. It is moved to referenceValues and removed, which leaves indices
                	// 0 to lenColumnList-1 for the visible columns.
                	columnList.add(0,referenceList.get(0));
                }

                // Each entry of "rowsList" carries "columnValues", one map per requested column
                // with its text under "columnValue".
                HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, columnList);

                ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> resultList = 
                    (ArrayList)resultMap.get("rowsList");
                
                for(int j=0; j<resultList.size(); j++) {
                    HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = resultList.get(j);
                    ArrayList<HashMap<String, Object>> rowValueList = rowMap.get("columnValues");
                    
                    if(reference){
                    	referenceValues.add((String)rowValueList.get(0).get("columnValue"));
                    	rowValueList.remove(0);
                    }
                    for(int ri=0; ri<lenColumnList; ri++) {
                    	
                        String columnValue = (String)rowValueList.get(ri).get("columnValue");

                        if(ri == 0) {
                            dataValues.get(ri).add(columnValue);
                        }
                        else if (ri == 1) {
                            // Column 1 holds the count, so its text must be a whole number for
                            // Long.valueOf.
                            Long count = Long.valueOf(columnValue);
                            dataValues.get(ri).add(count);
                            others -= count;
                        }
                        else {
                            // Later columns may hold decimals. They are parsed as double and cast
                            // to long, which truncates toward zero, so "12.7" becomes 12.
                            dataValues.get(ri).add(new Long((long)Double.parseDouble(columnValue)));
                        }
                    }
                }
                
                resultMap.size();

            }
            else {   // For Regular Report

                String sqlString = null;
                // The regular path runs the SQL built for the view with the same criterion and
                // input parameters, and reads each value by its column alias.
                sqlString = ADAPSQLQueryAPI
                        .getInstance()
                        .getSQLString(cvId, searchCriteria, inputParamsMap,
                                null, 0);

                RelationalAPI relationalAPI = RelationalAPI.getInstance();
                connection = relationalAPI.getConnection();
                statement = connection.createStatement();
                resultSet = statement.executeQuery(sqlString);

                while(resultSet.next()) {
                	if(reference){
                		referenceValues.add(resultSet.getString(referenceAlias));
                	}
                    for(int j=0; j<columnList.size(); j++) {
                        if(j == 0) {
                            dataValues.get(j).add(resultSet.getString((String)aliasNames.get(j)));
                        }
                        else if (j == 1) {
                            Long count = resultSet.getLong((String)aliasNames.get(j));
                            dataValues.get(j).add(count);
                            others -= count;
                        }
                        else {
                            dataValues.get(j).add(resultSet.getLong((String)aliasNames.get(j)));
                        }
                    }
                }
            }
            reportObj.put("reportSum", sum);
            reportObj.put("alias", new JSONArray(aliasNames));
            reportObj.put("titles", new JSONArray(titleNames));
            reportObj.put("isReference",reference);
            if(reference) {
            	reportObj.put("referenceAlias",referenceAlias);
            	reportObj.put("referenceData", new JSONArray((ArrayList)referenceValues));
            }
            reportObj.put("others", others);
            
            ArrayList<JSONArray> dataList = new ArrayList<JSONArray>();
            for(i=0; i<lenColumnList; i++) {
                dataList.add(new JSONArray((ArrayList)dataValues.get(i)));
            }
            reportObj.put("data", new JSONArray(dataList));
        }
        catch(Exception exp) {
            // On failure the SQL is rebuilt only for this log line, and the object built so far is
            // returned, possibly without "data".
            logger.log(Level.INFO, "could not execute this query :  "+ADAPSQLQueryAPI
                        .getInstance().getSQLString(cvId, searchCriteria, inputParamsMap,
                              null, 0));
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

        return reportObj;
    }


    /**
     * Runs the given SQL and returns chart series. Non-stacked: column 2 gives the x labels and
     * column 1 the y values, row by row. Stacked: column 3 names the stack, and the result holds
     * the distinct x labels, the distinct stack names in first-seen order, and for each stack a y
     * list aligned with the x labels, with 0 where no row has that pair.
     */
    public static JSONObject getReportGraphValues(String sqlString, boolean isStacked) {

        JSONObject reportObj = new JSONObject();

        ResourceBundleMgr.getInstance().getBundle();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sqlString);

            if(!isStacked) {
                ArrayList<String> xlist = new ArrayList<String>();
                ArrayList<Long> ylist = new ArrayList<Long>();

                while(resultSet.next()) {
                    xlist.add(resultSet.getString(2));
                    ylist.add(resultSet.getLong(1));
                }

                reportObj.put("xList", new JSONArray(xlist));
                reportObj.put("yList", new JSONArray(ylist));
            }
            else {
                ArrayList<String> xlist = new ArrayList<String>();
                ArrayList<String> stacklist = new ArrayList<String>();

                ArrayList<String> totalstacklist = new ArrayList<String>();
                ArrayList<HashMap> totalylist = new ArrayList<HashMap>();
                ArrayList<String> totalxlist = new ArrayList<String>();

                while(resultSet.next()) {
                    HashMap resultMap = new HashMap();
                    totalxlist.add(resultSet.getString(2));
                    totalstacklist.add(resultSet.getString(3));
                    resultMap.put("1", resultSet.getLong(1));
                    resultMap.put("2", resultSet.getString(2));
                    resultMap.put("3", resultSet.getString(3));
                    totalylist.add(resultMap);
                }

                xlist = getDistinctElements(totalxlist);
                stacklist = getDistinctElements(totalstacklist);

                ArrayList<ArrayList> dataValues = new ArrayList<ArrayList>(stacklist.size());

                for(int i=0; i<stacklist.size(); i++) {
                    dataValues.add(new ArrayList());
                }

                for(int i=0; i<stacklist.size(); i++) {
                    for(int j=0; j<xlist.size(); j++) {
                        // Rows (5, Mon, A) and (3, Tue, B) give xList [Mon, Tue], stackList [A, B]
                        // and yList [[5, 0], [0, 3]]. The Tue/A cell passes both presence checks,
                        // but getPresentYValue finds no row with that pair and returns 0.
                        if(isPresentInResultSet(totalylist, xlist.get(j), "2") && isPresentInResultSet(totalylist, stacklist.get(i), "3")) {
                            dataValues.get(i).add(getPresentYValue(totalylist, xlist.get(j), stacklist.get(i)));
                        }
                        else {
                            dataValues.get(i).add(0L);
                        }
                    }
                }

                ArrayList<JSONArray> dataList = new ArrayList<JSONArray>();
                for(int i=0; i<stacklist.size(); i++) {
                    dataList.add(new JSONArray((ArrayList)dataValues.get(i)));
                }

                reportObj.put("xList", new JSONArray(xlist));
                reportObj.put("yList", new JSONArray(dataList));
                reportObj.put("stackList", new JSONArray(stacklist));
            }

        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

        return reportObj;
    }

    /**
     * Returns the y value of the first row whose x label equals value and whose stack equals
     * stack, or 0 when no row matches. Each lookup scans the whole list.
     */
    public static Long getPresentYValue(ArrayList<HashMap> arr, String value, String stack) {
        for(int i=0; i<arr.size(); i++) {
            HashMap resultMap = (HashMap)arr.get(i);
            if(resultMap.get("2").equals(value) && resultMap.get("3").equals(stack)) {
                return (Long)resultMap.get("1");
            }
        }
        return 0L;
    }


    /**
     * Returns true when any row's entry under key, "2" for x labels or "3" for stacks, equals
     * value.
     */
    public static boolean isPresentInResultSet(ArrayList<HashMap> arr, String value, String key) {
        for(int i=0; i<arr.size(); i++) {
            HashMap resultMap = (HashMap)arr.get(i);
            if(resultMap.get(key).equals(value)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps the first occurrence of each element in its original order: [a, b, a, c] gives [a, b,
     * c]. The flag is set when an earlier equal element exists, and the nested scan makes the cost
     * grow with the square of the size.
     */
    public static ArrayList<String> getDistinctElements(ArrayList arr) {
        ArrayList<String> croppedArr = new ArrayList<String>();
        for(int i=0; i<arr.size(); i++) {
            boolean isDistinct = false;
            for(int j=0; j<i; j++) {
                if(arr.get(i).equals(arr.get(j))) {
                    isDistinct = true;
                    break;
                }
            }
            if(!isDistinct) {
                croppedArr.add((String)arr.get(i));
            }
        }

        return croppedArr;
    }


    /**
     * Produces the same output as the five-argument getCategorySum, but search passes build their
     * ranges from the given startTime and endTime. The period code comes from the "timePeriod"
     * request attribute, which must be a String holding an int, not from the request parameter.
     */
    public static String getCategorySum(String domainName, Long categoryType, HashMap paramsMap, Long startTime, Long endTime, boolean isSearch, HttpServletRequest request) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        String sqlString = "";
        if(!isSearch) {
            sqlString = "SELECT REPORT_CATEGORY_ID,NAME FROM AUDREPORTCATEGORIES WHERE REPORT_CATEGORY_ID IN(SELECT DISTINCT(REPORT_CATEGORY_ID) FROM AUDREPORTS WHERE REPORT_CATEGORY_TYPE="
                +categoryType+") ORDER BY PRIORITY";
        }

        JSONArray jsonArray = new JSONArray();
        try {

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();

            if(!isSearch) {
                resultSet = statement.executeQuery(sqlString);
                logger.log(Level.INFO, "sum for category type = "+categoryType);
                while(resultSet.next()) {
                    jsonArray.put(getreportsSum(domainName, resultSet.getLong("REPORT_CATEGORY_ID"), rb.getString(resultSet.getString("NAME")), paramsMap));
                }
            }
            else {

                for( int count = 0; count < 3; count++ ) {
                    int category = 5;
                    if(count == 1) {
                        category = 6;
                    }
                    if(count != 2) {
                        request.setAttribute("searchOption", count);
                    }
                    JSONObject jsonInnerObject = new JSONObject();
                    sqlString = "SELECT TABLE1.REPORT_CATEGORY_ID AS REPORT_CATEGORY_ID,TABLE1.NAME AS NAME,TABLE2.REPORT_CATEGORY_TYPE AS REPORT_CATEGORY_TYPE "
                            +"FROM AUDREPORTCATEGORIES TABLE1 INNER JOIN (SELECT DISTINCT(REPORT_CATEGORY_ID)AS REPORT_CATEGORY_ID,REPORT_CATEGORY_TYPE FROM AUDREPORTS WHERE REPORT_CATEGORY_TYPE="
                            +category+")TABLE2 ON(TABLE1.REPORT_CATEGORY_ID=TABLE2.REPORT_CATEGORY_ID)ORDER BY TABLE1.REPORT_CATEGORY_ID";
                    resultSet = statement.executeQuery(sqlString);
                    JSONArray jsonInnerArray = new JSONArray();
                    while(resultSet.next()) {
                        logger.log(Level.INFO, "search for category type = "+resultSet.getLong("REPORT_CATEGORY_TYPE"));

                        // startTime and endTime are used unchanged for every category. The period
                        // code only selects which crunch levels are consulted.
                        HashMap paramsMap1 = getParamsMap(domainName, startTime, endTime, Integer.parseInt((String)request.getAttribute("timePeriod")), resultSet.getLong("REPORT_CATEGORY_TYPE"), false, 0L, 0L);

                        String reportData = getCategoryReports(domainName, resultSet.getLong("REPORT_CATEGORY_ID"), resultSet.getLong("REPORT_CATEGORY_TYPE"), paramsMap1, true, isSearch, request);

                        JSONArray reportDataArray = new JSONArray(reportData);

                        if(reportDataArray.length() > 0) {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("categoryName", rb.getString(resultSet.getString("NAME")));
                            jsonObject.put("reports", reportDataArray);

                            Long sum = getSum(reportDataArray);
                            jsonObject.put("categorySum", sum);

                            jsonObject.put("categoryType", resultSet.getLong("REPORT_CATEGORY_TYPE"));
                            jsonObject.put("categoryId", resultSet.getLong("REPORT_CATEGORY_ID"));

                            jsonInnerArray.put(jsonObject);
                        }
                    }
                    if(jsonInnerArray.length() > 0) {
                        jsonInnerObject.put("count", count);
                        jsonInnerObject.put("groups", jsonInnerArray);
                        jsonArray.put(jsonInnerObject);
                    }
                }
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
        finally {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

    return jsonArray.toString();
    }

    /**
     * Works like the six-argument getParamsMap, but the time span is passed in rather than derived
     * from the period code.
     */
    public static HashMap<String, Object> getParamsMap(String domainName, Long from, Long to, int timePeriod, Long categoryType, boolean isLimit, Long limit, Long offset) {

        ArrayList<HashMap> paramsList = getInputParamsMap(domainName, from, to, timePeriod, categoryType);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("isComplianceReport", "yes");
        paramsMap.put("inputParams", paramsList);

        if(isLimit) {
            paramsMap.put("offset", offset.toString());
            paramsMap.put("limit", limit.toString());
            paramsMap.put("orderBy", "ADAPCOUNT DESC");
        }

        logger.log(Level.INFO, "list is = "+paramsList);

        return paramsMap;
    }
    
    /**
     * Explicit-span version that also takes orderBy, which is used only when isLimit is true and
     * orderBy is non-null.
     */
    public static HashMap<String, Object> getParamsMap(String domainName, Long from, Long to, int timePeriod, Long categoryType, boolean isLimit, Long limit, Long offset, String orderBy) {

        ArrayList<HashMap> paramsList = getInputParamsMap(domainName, from, to, timePeriod, categoryType);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("isComplianceReport", "yes");
        paramsMap.put("inputParams", paramsList);

        if(isLimit) {
            paramsMap.put("offset", offset.toString());
            paramsMap.put("limit", limit.toString());
            if(orderBy != null){
            	paramsMap.put("orderBy", orderBy);
            } else  {
            	paramsMap.put("orderBy", "ADAPCOUNT DESC");
            }
        }

        logger.log(Level.INFO, "list is = "+paramsList);

        return paramsMap;
    }

    /**
     * Branches on the period code exactly as the three-argument getInputParamsMap does, but uses
     * from and to exactly as passed, with no one subtracted from the end. The caller therefore
     * decides whether to is the last included instant.
     */
    public static ArrayList getInputParamsMap(String domainName, Long from, Long to, int timePeriod, Long categoryType) {
        String tableName = TemplateTableHandler.getDomainListEntry(domainName)+"_";
        ArrayList<HashMap> paramsList = new ArrayList<HashMap>();

        if(timePeriod == 0) {
            paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 0));
        }
        else if((timePeriod == 1) || (timePeriod == 2) || (timePeriod == 7)) {
            Long dailyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("DAILY_LAST_CRUNCH")));

            if(dailyLastCrunch > from) {
                if(dailyLastCrunch >= to) {
                    paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 1));    //DAILY
                }
                else {
                    paramsList.addAll(getParams(from.toString(), Long.valueOf(dailyLastCrunch-1L)
                        .toString(), tableName, categoryType, 1));    //DAILY 

                    paramsList.addAll(getParams(dailyLastCrunch.toString(), to.toString(), tableName, categoryType, 0));    //RAW
                }
            }
            else {
                paramsList.addAll(getParams(from.toString(), to.toString(), tableName, categoryType, 0));	//RAW
            }
        }
        else if((timePeriod == 3) || (timePeriod == 4) || (timePeriod == 8) || (timePeriod == 9) ||
            ((timePeriod > 100) && (timePeriod < 300)) || (timePeriod > 100000000)) {

            Long monthlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("MONTHLY_LAST_CRUNCH")));
            Long dailyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("DAILY_LAST_CRUNCH")));

            paramsList.addAll(getLastNMonthParams(from, to, monthlyLastCrunch, dailyLastCrunch, tableName, categoryType));

        }
        else if((timePeriod == 5) || (timePeriod == 6) ||
            ((timePeriod > 300) && (timePeriod < 400))) {

            Long yearlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("YEARLY_LAST_CRUNCH")));
            Long halfyearlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("HALFYEARLY_LAST_CRUNCH")));
            Long quarterlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("QUARTERLY_LAST_CRUNCH")));
            Long monthlyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("MONTHLY_LAST_CRUNCH")));
            Long dailyLastCrunch = Long.parseLong(lastCrunchValue(ADSMPersUtil
                .getSyMParameter("DAILY_LAST_CRUNCH")));

            paramsList.addAll(getLastNYearParams(from, to, yearlyLastCrunch, halfyearlyLastCrunch,
            quarterlyLastCrunch, monthlyLastCrunch, dailyLastCrunch, tableName, categoryType));

        }

        return paramsList;
    }

}
