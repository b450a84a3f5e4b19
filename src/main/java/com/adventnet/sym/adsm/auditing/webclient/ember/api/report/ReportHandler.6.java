package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportParams;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportHandler {
	public DEParams getDEParams(HashMap<String, Object> inputParamsMap, JSONObject tabInputParams, JSONObject reportInputParams) throws JSONException {
		DEParams deParams = new DEParams();
		deParams.viw.element_id = tabInputParams.getLong("cvId");

		// optString yields an empty string for a missing key, so parseInt throws
		// NumberFormatException. rangeValue and startValue must be present and numeric.
		deParams.viw.rtable.page_size = Integer.parseInt(tabInputParams.optString("rangeValue"));
		deParams.viw.rtable.row_from = Integer.parseInt(tabInputParams.optString("startValue"));

		if(tabInputParams.has("sortColumn")) {
		    String sortCol = tabInputParams.optString("sortColumn");
		    if (sortCol != null && !sortCol.isEmpty()) {
		        // The sort order defaults to "desc" and is added only together with a non-empty
		        // sortColumn, so both lists keep the same length.
		        deParams.viw.query.sort_col_list.add(sortCol);
	            deParams.viw.query.sort_col_order.add(tabInputParams.optString("sortOrder", "desc"));
		    }
        }

		if(tabInputParams.has("monitorId"))	{
			deParams.viw.extra_params.put("MONITOR_ID", tabInputParams.getInt("monitorId"));
		}

		// startDate and endDate must be strings parseable as long; a missing key fails the same
		// way.
		deParams.viw.from_time = Long.parseLong(reportInputParams.optString("startDate"));
		deParams.viw.to_time = Long.parseLong(reportInputParams.optString("endDate"));

		deParams.viw.domain_name = com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator(reportInputParams.optString("domainName"), "OR", true, true);
		deParams.viw.domain_dns_name = com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("domainDNSName"), "OR", true, true);
		deParams.viw.domain_flat_name = com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("domainFlatName"), "OR", true, true);
		deParams.viw.business_hour = reportInputParams.optInt("businessHour",0);
		// Only business_hour values 1 and 2 load the business-hour window and days; any other
		// value leaves them as DEParams set them. FromTime and ToTime must be integer strings.
		if( deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2)	{
			HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();

			deParams.viw.business_hour_from = Integer.parseInt((businessAlertValues.get("FromTime")));
			deParams.viw.business_hour_to = Integer.parseInt((businessAlertValues.get("ToTime")));
			deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();

		}

		// objectNameNE takes precedence over objectName when both are present.
		if(inputParamsMap.containsKey("objectNameNE"))	{
			deParams.viw.extra_params.put("OBJECT_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectNameNE"), "OR", true, true));
		}
		else if(inputParamsMap.containsKey("objectName"))	{
			deParams.viw.extra_params.put("OBJECT_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectName"), "OR", true, true));
		}
		if(inputParamsMap.containsKey("objectDNSName"))	{
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectDNSName"), "OR", true, true));
		}
		// showAllDomains also writes allObjectSelected into the caller's map, so the next block
		// runs and the flag stays set in inputParamsMap after return.
		if(inputParamsMap.containsKey("showAllDomains"))	{
			deParams.viw.domain_dns_name = "*";
			deParams.viw.domain_flat_name = "*";

			inputParamsMap.put("allObjectSelected", true);
		}
		// This block must stay after the per-object puts above because it overwrites them with
		// "*". OBJECT_SID set by the SID keys below replaces the "*" again.
		if(inputParamsMap.containsKey("allObjectSelected"))	{
			deParams.viw.extra_params.put("OBJECT_NAMES", "*");
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
			deParams.viw.extra_params.put("OBJECT_SID", "*");
		}

		if(inputParamsMap.containsKey("objectClass"))	{
			deParams.viw.extra_params.put("OBJECT_CLASS", (String)inputParamsMap.get("objectClass"));
		}

		if(inputParamsMap.containsKey("client_mc_name"))	{
			deParams.viw.extra_params.put("CLIENT_MC_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("client_mc_name"), "OR", true, true));
		}

		if(inputParamsMap.containsKey("ouGUID"))	{
			deParams.viw.extra_params.put("OU_GUID", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("ouGUID"), "OR", true, true));
		}

		// objectSIDStr takes precedence over objectSID, and a key present with a null value is
		// treated as absent.
		if(inputParamsMap.containsKey("objectSIDStr") && inputParamsMap.get("objectSIDStr") != null)	{
			deParams.viw.extra_params.put("OBJECT_SID", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectSIDStr"), "OR", true, true));
		}
		else if(inputParamsMap.containsKey("objectSID") && inputParamsMap.get("objectSID") != null)	{
			deParams.viw.extra_params.put("OBJECT_SID", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectSID"), "OR", true, true));
		}
		// accountId is read only when cmCloudType is present, and get throws JSONException if
		// accountId is missing then.
		if(tabInputParams.has("cmCloudType")){
			deParams.viw.extra_params.put("ACCOUNT_ID", tabInputParams.get("accountId"));
		}

		return deParams;
	}

	/**
	 * Turns the real-time selections into filter strings in inputParamsMap: objectSID as a quoted
	 * comma list and activityIds as a plain comma list. Any exception is printed and swallowed,
	 * leaving whatever keys were already written.
	 */
	public void reportInputhandlingForAnalytics(JSONObject reportInputParams, HashMap inputParamsMap, AdventNetResourceBundle rb){
	    try{
            if(reportInputParams.has("realTimeSelectedUserList")){
                String sidListForQuery = "";
                JSONArray realTimeSelectedUserList = reportInputParams.getJSONArray("realTimeSelectedUserList");
                for(int i = 0; i< realTimeSelectedUserList.length(); i++){
                    JSONObject userObj = realTimeSelectedUserList.getJSONObject(i);
                    String userGuid = userObj.optString("OBJECT_GUID");
                    String userSid = getSIDforUser(userGuid);
                    if(reportInputParams.getJSONObject("reportDetailsMap").get("TITLE").toString().equalsIgnoreCase(rb.getString("adap.AUDReports.audit_report_name.usual_host_accessed_by_user"))){
                        if(i == realTimeSelectedUserList.length()-1){
                            sidListForQuery = sidListForQuery + "'"+userSid+"'";
                        }
                        else{
                            sidListForQuery = sidListForQuery + "'"+userSid+"',";
                        }
                    }
                    else {
                        if (i == realTimeSelectedUserList.length() - 1) {
                            sidListForQuery = sidListForQuery + "'" + userSid + "'";
                        } else {
                            sidListForQuery = sidListForQuery + "'" + userSid + "',";
                        }
                    }
                    // The map entry is rewritten on every pass, so after the loop it holds the
                    // full list. For example, SIDs S1 and S2 give "'S1','S2'". A GUID with no user
                    // row contributes ''.
                    inputParamsMap.put("objectSID", sidListForQuery);
                }
            }
            // When both the user and computer lists are present, the computer list's objectSID
            // replaces the user one.
            if(reportInputParams.has("realTimeSelectedComputerList")){
                String sidListForQuery = "";
                String compDnsName = "";
                String compName = "";
                JSONArray realTimeSelectedComputerList = reportInputParams.getJSONArray("realTimeSelectedComputerList");
                for(int i = 0; i< realTimeSelectedComputerList.length(); i++){
                    JSONObject compObj = realTimeSelectedComputerList.getJSONObject(i);
                    String compGuid = compObj.optString("OBJECT_GUID");
                    String compSid = getSIDforComputer(compGuid);
                    compDnsName = getDnsNameforComputer(compGuid);
                    compName = compObj.optString("NAME");
                    String reportDetailsMapTitle = reportInputParams.getJSONObject("reportDetailsMap").get("TITLE").toString();
                    // For these two reports the filter matches on host names instead of SIDs. Each
                    // computer adds its DNS name, then its NAME, both with single quotes doubled.
                    if(reportDetailsMapTitle.equalsIgnoreCase(rb.getString("adap.AUDReports.audit_report_name.usual_remote_access_on_host")) || reportDetailsMapTitle.equalsIgnoreCase(rb.getString("adap.AUDReports.audit_report_name.usual_process_running_in_host"))){
                        // The DNS name is skipped when it is null or "-", so a computer adds one
                        // or two entries.
                        if(compDnsName!=null && !compDnsName.equals("-")){
                            sidListForQuery = sidListForQuery + "'"+escapeQuotes(compDnsName)+"',";
                        }
                        if(i < realTimeSelectedComputerList.length()-1){
                            sidListForQuery = sidListForQuery + "'"+escapeQuotes(compName)+"',";
                        }
                        else{
                            sidListForQuery = sidListForQuery + "'"+escapeQuotes(compName)+"'";
                        }
                    }
                    else{
                        if(i == realTimeSelectedComputerList.length()-1){
                            sidListForQuery = sidListForQuery + "'"+compSid+"'";
                        }
                        else{
                            sidListForQuery = sidListForQuery + "'"+compSid+"',";
                        }
                    }
                    inputParamsMap.put("objectSID", sidListForQuery);
                }
            }
            if(reportInputParams.has("realTimeSelectedActivityList")) {
                String activityIdString = "";
                // optJSONArray returns null when the value is not an array; the resulting
                // exception is caught by the outer handler.
                JSONArray realTimeSelectedActivityList = reportInputParams.optJSONArray("realTimeSelectedActivityList");
                for(int i = 0; i< realTimeSelectedActivityList.length(); i++){
                    JSONObject activityObj = realTimeSelectedActivityList.getJSONObject(i);
                    String activityId = activityObj.optString("OBJECT_GUID");
                    if(i == realTimeSelectedActivityList.length()-1){
                        // IDs are joined without quotes, e.g. "a,b,c".
                        activityIdString = activityIdString+activityId;
                    }
                    else{
                        activityIdString = activityIdString+activityId+",";
                    }
                    inputParamsMap.put("activityIds", activityIdString);
                }
            }
	    }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Doubles single quotes so a value stays inside one '...' literal; for example, O'Hara becomes
	 * O''Hara. A null value is returned unchanged.
	 */
	private static String escapeQuotes(String value) {
	    return value == null ? value : value.replace("'", "''");
	}

	/**
	 * Returns SID_STRING of the first ADSMUserGeneralDetails row with this OBJECT_GUID, or "" when
	 * no row matches or the lookup fails.
	 */
	public String getSIDforUser(String userGuid){
	    String sidString = "";
	    try {
            Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID"), userGuid, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("ADSMUserGeneralDetails", crit);
            if (!dObj.isEmpty()) {
                Iterator it = dObj.getRows("ADSMUserGeneralDetails", (Criteria) null);
                Row s = (Row) it.next();
                sidString = (String) s.get("SID_STRING");
            }
        }catch(Exception e){
	        e.printStackTrace();
        }
	    return sidString;
    }

    /**
     * This is the same lookup against ADSMComputerGeneralDetails; userGuid holds the computer's
     * OBJECT_GUID here.
     */
    public String getSIDforComputer(String userGuid){
	    String sidString = "";
            try {
                Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), userGuid, QueryConstants.EQUAL);
                DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("ADSMComputerGeneralDetails", crit);
                if (!dObj.isEmpty()) {
                    Iterator it = dObj.getRows("ADSMComputerGeneralDetails", (Criteria) null);
                    Row s = (Row) it.next();
                    sidString = (String) s.get("SID_STRING");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return sidString;
    }

    /**
     * Returns DNS_NAME of the first matching computer row, or "" when none matches or the lookup
     * fails. The stored value itself may be null, which the caller checks.
     */
    public String getDnsNameforComputer(String userGuid){
        String compDnsName = "";
        try {
            Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), userGuid, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("ADSMComputerGeneralDetails", crit);
            if (!dObj.isEmpty()) {
                Iterator it = dObj.getRows("ADSMComputerGeneralDetails", (Criteria) null);
                Row s = (Row) it.next();
                compDnsName = (String) s.get("DNS_NAME");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return compDnsName;
    }

    /**
     * Decides whether the matrix is filtered. A value in searchData under the current firstColumn
     * label becomes the search criteria, and isSearch is written to tabInputParams for
     * formPivotData to read. Exceptions, including a matrixParams missing from the session, are
     * printed and swallowed.
     */
    public void getMatrixDetails(HttpServletRequest request, HttpServletResponse response, JSONObject reportInputParams, JSONObject tabInputParams, Boolean isQueryExecutionNeeded, boolean isDEView) throws Exception {
        try {
            MatrixReportParams matrixParams = (MatrixReportParams)request.getSession().getAttribute("matrixParams");
            Boolean isSearch = false;
            String searchCriteria = null;
            JSONObject searchData = null;
            if(tabInputParams.has("searchData")) {
                searchData = tabInputParams.getJSONObject("searchData");
                String column_value = tabInputParams.optString("firstColumn");
                if(searchData.has(column_value)){
                    // The last argument is true only for non-DE views.
                    searchCriteria = CommonUtil.sanitizeInputUsingCrit(searchData.get(column_value).toString(), false, false, !isDEView);
                }
            }
            if(searchCriteria != null) {
                isSearch = true;
            }
            tabInputParams.put("isSearch", isSearch);
            // The first-column list is rebuilt only when a query runs, with the sanitized
            // criteria, or with null when no search value was given.
            if(isQueryExecutionNeeded) {
                if(isSearch){
                    matrixParams.setFirstColValList(matrixParams.getFirstColMap(), searchCriteria);
                } else {
                    matrixParams.setFirstColValList(matrixParams.getFirstColMap(), null);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the pivot table columns and rows from the matrix report params held in the session
     * and keeps them in a Map.
     */
    public HashMap<String, Object> formPivotData(HttpServletRequest request, HttpServletResponse response, JSONObject reportInputParams, JSONObject tabInputParams, Boolean isQueryExecutionNeeded) throws Exception {
        HashMap<String, Object> returnListMap = new HashMap<String,Object>();
        try {
            // When no query execution is needed, only tabInputParams is returned, without
            // reportData or reportColumnList.
            if(isQueryExecutionNeeded) {
                MatrixReportParams matrixParams = (MatrixReportParams)request.getSession().getAttribute("matrixParams");
                LinkedHashMap<Object, Object> pivotalMap = matrixParams.getPivotDetails();
                ArrayList<String> firstColValList = matrixParams.getFirstColValList();
                Integer range = 100;
                Integer fromIndex, toIndex;
                ArrayList<String> columnNameList = matrixParams.getColumnNamesList();
                HashMap<String, Object> columnDetails = matrixParams.getColumnDetails();
                int columnSize = columnNameList.size();
                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);


                fromIndex = tabInputParams.getInt("startValue");

                // totalCount is the size of the whole first-column list, not of the page, so the
                // client can page through it.
                tabInputParams.put("totalCount", firstColValList.size());
                ArrayList<HashMap<String, Object>> tableColumnList = null;
                tableColumnList = new ArrayList<HashMap<String, Object>>();

                //rowMap containing columnValues
                ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();

                // With no first-column values, no columns or rows are built, so rowList stays
                // empty and the no-data message below is set.
                if(firstColValList.size() >0) {
                    //            col1: left top coner cell text value
                    HashMap<String,Object> col1 = new HashMap<String,Object>();
                    String firstColumn = rb.getString((String) ((HashMap) columnDetails.get("LEFT_COL_DETAILS")).get("COLUMN_DISPLAY_NAME")) + "/" + rb.getString((String) ((HashMap) columnDetails.get("TOP_COL_DETAILS")).get("COLUMN_DISPLAY_NAME"));


                    // This combined label is written back as firstColumn. getMatrixDetails reads
                    // firstColumn as the key into searchData, and line 321 reads the search value
                    // back under the same label, so this label and the search key must stay
                    // identical.
                    tabInputParams.put("firstColumn", firstColumn);

                    col1.put("displayname", firstColumn);                                                   // To display as the text value
                    col1.put("columnalias", firstColumn);                                                   // To fetch value for columnvalue
                    col1.put("sortenabled", false);

                    Integer columnDataType = (Integer)((HashMap)columnDetails.get("LEFT_COL_DETAILS")).get("COLUMN_DATA_TYPE");

                    // Only columns of data type 1001 or 1005 are searchable
                    if(columnDataType.intValue() == 1001 || columnDataType.intValue() == 1005) {
                        col1.put("searchenabled", true);
                    } else {
                        col1.put("searchenabled", false);
                    }
                    if(tabInputParams.has("isSearch") && tabInputParams.getBoolean("isSearch")){
                        col1.put("searchValue", tabInputParams.getJSONObject("searchData").optString(firstColumn));
                    }

                    col1.put("visible", true);

                    col1.put("mandatory", true);

                    tableColumnList.add(col1);

                    //            col2: columnList
                    for(int column=0; column < columnSize; column++)   {
                        HashMap<String,Object> col2 = new HashMap<String,Object>();


                        col2.put("displayname", columnNameList.get(column));
                        col2.put("columnalias", columnNameList.get(column));
                        col2.put("sortenabled", false);
                        col2.put("searchenabled", false);
                        col2.put("visible", true);

                        col2.put("mandatory", true);
                        tableColumnList.add(col2);
                    }

                    //            col3: Grand Total column
                    HashMap<String,Object> col3 = new HashMap<String,Object>();


                    col3.put("displayname", "Grand Total");
                    col3.put("columnalias", "Grand Total");
                    col3.put("sortenabled", false);
                    col3.put("searchenabled", false);
                    col3.put("visible", true);

                    col3.put("mandatory", true);
                    tableColumnList.add(col3);

                    int i = 0;
                    String rowStyle = "rowtable1";
                    HashMap<String,Long> columnWiseTotal = new HashMap<String,Long>() ;
                    Long grandTotal = 0L;

                    // The page size is fixed at 100 here, whatever rangeValue was sent, and
                    // startValue is 1-based. For example, startValue 1 gives toIndex 100 and list
                    // indices 0 to 99, and startValue 101 gives indices 100 to 199. With only 150
                    // values, that second page stops at index 149.
                    toIndex = firstColValList.size() < (fromIndex + range - 1) ? firstColValList.size() : fromIndex + range - 1;
                    for(int size = fromIndex-1; size < toIndex; size++) {
                        HashMap<String, Object> rowMap = new HashMap<String, Object>();


                        if (i % 2 == 0) {
                            rowStyle = "rowtable1";
                        } else {
                            rowStyle = "rowtable2";
                        }



                        //row value
                        String keyVal = firstColValList.get(size);

                         //details holds hashmap value of columns in particular row
                        HashMap details = (HashMap) pivotalMap.get(keyVal);

                        Long count = 0L;


                        //columnList holds the columnMap for each row and column details
                        ArrayList<HashMap<String,Object>> columnList = new ArrayList<HashMap<String,Object>>();
                        HashMap<String,Object> columnMap1 = new HashMap<String,Object>();

                        //add firstColumn details
                        columnMap1.put(firstColumn, keyVal);
                        columnMap1.put("isData", true);
                        columnMap1.put("visible", true);
                        columnMap1.put("columnValue", keyVal);
                        columnMap1.put("COLUMNALIAS", firstColumn);
                        columnList.add(columnMap1);

                        for (int column = 0; column < columnNameList.size(); column++) {
                            HashMap<String,Object> columnMap = new HashMap<String,Object>();


                            //eg:key val may be: medium
                            String columnName = columnNameList.get(column);


                            // A column missing for this row counts as 0, and stored cell values
                            // must be Long.
                            Long value = details.get(columnName) == null ? 0 : (Long) details.get(columnName);
                            // The first value seen for a column starts that column's page total.
                            columnWiseTotal.put(columnNameList.get(column), (columnWiseTotal.get(columnNameList.get(column)) == null ? value : columnWiseTotal.get(columnNameList.get(column)) + value));
                            count += value;
                            grandTotal += value;
                            //each column
                            columnMap.put("isData", true);




                            columnMap.put("visible", true);

                            columnMap.put("columnValue", value);
                            columnMap.put("COLUMNALIAS", columnName);

                            columnList.add(columnMap);
                        }
                        //add columnTotal details
                        HashMap<String,Object> columnMap3 = new HashMap<String,Object>();

                        // The row total is the sum of this row's columns only.
                        columnMap3.put("Grand Total", count);                  //grand total
                        columnMap3.put("isData", true);
                        columnMap3.put("visible", true);
                        columnMap3.put("columnValue", count);
                        columnMap3.put("COLUMNALIAS", "Grand Total");
                        columnList.add(columnMap3);
                        rowMap.put("columnValues", columnList);
                        rowList.add(rowMap);
                        i++;
                    }
                    //add rowTotal
                    //holds each columnMap details and convert to array list
                    HashMap<String,Object> rowMap = new HashMap<String,Object>();


                    ArrayList<HashMap<String,Object>> columnList = new ArrayList<HashMap<String,Object>>();
                    HashMap<String,Object> columnMap1 = new HashMap<String,Object>();

                    columnMap1.put(firstColumn, "Grand Total");
                    columnMap1.put("isData", true);
                    columnMap1.put("visible", true);
                    columnMap1.put("columnValue", "Grand Total");
                    columnMap1.put("COLUMNALIAS", firstColumn);
                    columnList.add(columnMap1);

                    for(int column=0; column < columnSize; column++) {
                        HashMap<String,Object> columnMap = new HashMap<String,Object>();


                        columnMap.put("isData", true);
                        columnMap.put("visible", true);
                        columnMap.put("columnValue", columnWiseTotal.get(columnNameList.get(column)));
                        // The totals row uses the same column order as the header built above, so
                        // the cells line up by position.
                        columnMap.put("COLUMNALIAS", "unknown");
                        columnList.add(columnMap);
                    }
                    HashMap<String,Object> columnMap3 = new HashMap<String,Object>();


                    columnMap3.put("Grand Total", grandTotal);                      //grand total
                    columnMap3.put("isData", true);
                    columnMap3.put("visible", true);
                    columnMap3.put("columnValue", grandTotal);
                    columnMap3.put("COLUMNALIAS", "Grand Total");
                    columnList.add(columnMap3);
                    rowMap.put("columnValues", columnList);
                    rowList.add(rowMap);
                }


                if(rowList.size() == 0) {
                    tabInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
                    tabInputParams.put("emptyTableMessage2",rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
                    tabInputParams.put("emptyTableAction","emptyTableAction");
                }
                tabInputParams.put("isGetReportData", true);


                returnListMap.put("reportData", rowList);
                returnListMap.put("reportColumnList", tableColumnList);

                returnListMap.put("inputParams", reportInputParams);
            }
            returnListMap.put("tabInputParams", tabInputParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnListMap;
    }

    /**
     * Reads the JSONString parameter with col, value and cvId, saves the chart default and replies
     * "1". On any failure the exception is printed and no response body is written.
     */
    public void submitChartDefault(HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String value = reportReqData.optString("value");
            String col = reportReqData.optString("col");
            // cvId is required; getLong throws when it is missing or not numeric.
            Long cvId = reportReqData.getLong("cvId");
            AuditReportAPI.getInstance().changeChartDefault(col, value, cvId);
            JsonResponse.getInstance().sendResponse(response,"1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
