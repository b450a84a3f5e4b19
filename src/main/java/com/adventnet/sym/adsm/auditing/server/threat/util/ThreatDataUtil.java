/*
 * Turns the threat report's request JSON into query text for the data engine, runs queries through
 * DE.reportViewActions(), and shapes the results into column maps and chart series.
 * getDEAdvSearchCriteria combines advanced-search groups, selected threat names and a dashboard
 * criterion. That criterion is picked up only if getThreatSearchForDashboard has already stored it
 * as "dashBoardSearchCrit" in the same object. Every clause goes through buildQueryClauseStr,
 * which escapes values with escapeSearchValue and joins them with buildValueString.
 * getSearchDEParams turns the same request object into DEParams, and getThreatSearchDataDE runs it
 * and writes totalCount and any error message back into that object; getSearchObjects renders a
 * readable summary of the same filters rather than a query.
 */
package com.adventnet.sym.adsm.auditing.server.threat.util;

import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThreatDataUtil {
	private static Logger logger = Logger.getLogger(ThreatDataUtil.class.getSimpleName());

	/**
	 * Builds one search string from three sources, each ANDed onto what came before: the
	 * advanced-search groups, the selectedReportList threat names and a ready dashBoardSearchCrit.
	 * It returns null when none of them adds anything, so callers can leave the search text unset;
	 * otherwise the result is wrapped as " ( ... ) ".
	 */
	public static String getDEAdvSearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception {
		String searchCriteria = null;
		JSONObject searchData = null;
		String mySearchCriteria = null;
		if (reportReqData.has("advSearchData")) {
			searchData = reportReqData.getJSONObject("advSearchData");
			JSONArray searchGroups = searchData.getJSONArray("searchGroups");
			// A group with a blank searchValue adds nothing. mySearchCriteria stays null until the
			// first non-blank group, so the later null checks can tell whether any criteria exist.
			for (int i = 0; i < searchGroups.length(); i++) {
				JSONObject searchGroup = searchGroups.getJSONObject(i);
				String searchValue = searchGroup.optString("searchValue");
				if (searchValue != null && !searchValue.trim().equals("")) {
					if (mySearchCriteria == null) {
						mySearchCriteria = "";
					}
					// Only the length of openBraces counts; each entry adds one opening
					// parenthesis, and closeBraces adds closing ones after the clause in the same
					// way.
					for (int o = 0; o < searchGroup.getJSONArray("openBraces").length(); o++) {
						mySearchCriteria += " ( ";
					}
					String searchColumn = searchGroup.optString("searchColumn");
					// Drops the table prefix, e.g. "AdapThreat.ACCOUNT_NAME" becomes
					// "ACCOUNT_NAME". A column with no dot is kept whole, because indexOf returns
					// -1 and substring(0) is the full string.
					searchColumn = searchColumn.substring(searchColumn.indexOf(".") + 1);

					String searchType = searchGroup.optString("searchType");
					if (searchType != null) {

						String[] searchValueArr = null;
						String objectClass = searchGroup.optString("objectClass", null);
						// With no objectClass, or a user or computer class, values come from
						// selectedObjectNameList when it has entries, else from the
						// comma-separated searchValue text. Any other class resolves the selected
						// GUIDs to names through getChildObjectNames.
						if (objectClass == null || objectClass.equalsIgnoreCase("user") || objectClass.equalsIgnoreCase("computer")) {
							JSONArray selectedObjectNameList = searchGroup.optJSONArray("selectedObjectNameList");
							if (selectedObjectNameList != null && !selectedObjectNameList.isEmpty()) {
								String namesList = JSONUtil.JSONArrayToString(selectedObjectNameList, false, false);
								searchValueArr = namesList.split(",");
							} else {
								searchValueArr = searchValue.split(",");
							}
						} else {
							JSONArray objectGuids = searchGroup.optJSONArray("selectedSearchGUIDList");
							ArrayList<Object> objectGuidList = new ArrayList<Object>();
							if (objectGuids != null) {
								objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(objectGuids);
							}
							searchValueArr = getChildObjectNames(objectClass, objectGuidList);
							
							JSONArray selectedSearchCustomList = searchGroup.optJSONArray("selectedSearchCustomList");
							String[] customSearchValueArr = null;
							if (selectedSearchCustomList != null && selectedSearchCustomList.length() > 0) {
								String namesList = JSONUtil.JSONArrayToString(selectedSearchCustomList, false, false);
								customSearchValueArr = namesList.split(",");
							}

							// Merges GUID-derived names with custom entries, and uses either side
							// alone when only one exists. When both are null, searchValueArr stays
							// null and this group adds no clause.
							searchValueArr = searchValueArr != null && customSearchValueArr != null ? 
									(String[]) ArrayUtils.addAll(searchValueArr, customSearchValueArr) : 
										(searchValueArr != null ? searchValueArr : customSearchValueArr);
						}

						// Each searchType maps to an operator code of buildQueryClauseStr, and the
						// negated types get an extra pair of parentheses around their NOT clause.
						// Only equals and notequals quote the values, and an unrecognised type
						// falls back to code 1, a plain match.
						if (searchValueArr != null) {
							if (searchType.equals("startswith")) {
								mySearchCriteria += buildQueryClauseStr(searchColumn, searchValueArr, 7, false, true);
							} else if (searchType.equals("endswith")) {
								mySearchCriteria += buildQueryClauseStr(searchColumn, searchValueArr, 8, false, true);
							} else if (searchType.equals("notstartswith")) {
								mySearchCriteria += " ( " + buildQueryClauseStr(searchColumn, searchValueArr, 9, false, true) + " ) ";
							} else if (searchType.equals("notendswith")) {
								mySearchCriteria += " ( " + buildQueryClauseStr(searchColumn, searchValueArr, 10, false, true) + " ) ";
							} else if (searchType.equals("is")) {
								mySearchCriteria += buildQueryClauseStr(searchColumn, searchValueArr, 1, false, true);
							} else if (searchType.equals("notis")) {
								mySearchCriteria += " ( " + buildQueryClauseStr(searchColumn, searchValueArr, 2, false, true) + " ) ";
							} else if (searchType.equals("contains")) {
								mySearchCriteria += buildQueryClauseStr(searchColumn, searchValueArr, 13, false, true);
							} else if (searchType.equals("notcontains")) {
								mySearchCriteria += " ( " + buildQueryClauseStr(searchColumn, searchValueArr, 14, false, true) + " ) ";
							} else if (searchType.equals("equals")) {
								// Only for string cols
								mySearchCriteria += buildQueryClauseStr(searchColumn, searchValueArr, 1, true, true);
							} else if (searchType.equals("notequals")) {
								// Only for string cols
								mySearchCriteria += " ( " + buildQueryClauseStr(searchColumn, searchValueArr, 2, true, true) + " ) ";
							} else {
								mySearchCriteria += buildQueryClauseStr(searchColumn, searchValueArr, 1, false, true);
							}
						}
					}
					for (int o = 0; o < searchGroup.getJSONArray("closeBraces").length(); o++) {
						mySearchCriteria += " ) ";
					}
					// The operator joining this group to the next is read from the next group's
					// searchOperator and filtered by toQueryOperator. An unsupported value
					// therefore becomes an empty string, and the two clauses end up side by side.
					if (i < searchGroups.length() - 1) {
						JSONObject nextSearchGroup = searchGroups.getJSONObject(i + 1);
						mySearchCriteria += " " + toQueryOperator(nextSearchGroup.optString("searchOperator")) + " ";
					}

				}
			}
		}

		if (reportReqData.has("selectedReportList")) {
			String selectedReports = reportReqData.getJSONArray("selectedReportList").toString();
			// Turns the JSON array text into plain names by stripping brackets and double quotes,
			// e.g. ["A","B"] gives "A,B" and then {"A","B"}.
			String[] selectedReportsList = selectedReports.replaceAll("[\\[\\]\\\"]", "").split(",");
			// Earlier criteria are parenthesised and ANDed with the threat-name clause, e.g. "( X
			// ) AND THREAT_NAME:( "A" OR "B" )"; with no earlier criteria the clause stands alone.
			mySearchCriteria = mySearchCriteria == null ? "" : "( " + mySearchCriteria + " ) AND ";
			mySearchCriteria += buildQueryClauseStr("THREAT_NAME", selectedReportsList, 1, true, true);
		}

		if (reportReqData.has("dashBoardSearchCrit")) {
			mySearchCriteria = mySearchCriteria == null ? "" : "( " + mySearchCriteria + " ) AND ";
			// remove both returns the dashboard criterion and deletes it from reportReqData. A
			// second call on the same object therefore won't add it again.
			mySearchCriteria += (String) reportReqData.remove("dashBoardSearchCrit");
		}

		if (mySearchCriteria != null) {
			searchCriteria = " ( " + mySearchCriteria + " ) ";
			logger.info("Advanced Search Criteria : " + searchCriteria);
		}
		return searchCriteria;
	}

	/**
	 * Accepts only the listed boolean operators, case-insensitively after trimming. Null or any
	 * other text gives an empty string, so only these tokens are ever inserted as joiners.
	 */
	private static String toQueryOperator(String operator) {
		String op = operator == null ? "" : operator.trim().toUpperCase();
		switch (op) {
		case "AND":
		case "OR":
		case "NOT":
		case "&&":
		case "||":
			return op;
		default:
			return "";
		}
	}

	/**
	 * Produces "KEY:( v1 OR v2 ... )", with an optional NOT and wildcards chosen by the operator
	 * code: 1 is exact, 2 is NOT exact, 7 adds a trailing *, 8 a leading *, 9 and 10 are their NOT
	 * forms, 11 and 13 wrap both sides, and 12 and 14 are NOT both sides; other codes act like 1.
	 * The key is upper-cased and escaped, and any whitespace in it becomes an escaped space. For
	 * example, code 13 on "ACCOUNT_NAME" with {"adm"} gives "ACCOUNT_NAME:( *adm* )".
	 */
	public static String buildQueryClauseStr(String key, String[] value, int operator, boolean quoted, boolean escape) {
		key = QueryParser.escape(key.toUpperCase()).replaceAll("\\s", "\\\\ ");
		value = escapeSearchValue(value, quoted, escape);
		String retString = "";
		switch (operator) {
		case 11:
		case 13:
			retString = key + ":" + buildValueString(value, "*", "*");
			break;
		case 12:
		case 14:
			retString = "NOT " + key + ":" + buildValueString(value, "*", "*");
			break;
		case 7:
			retString = key + ":" + buildValueString(value, "", "*");
			break;
		case 8:
			retString = key + ":" + buildValueString(value, "*", "");
			break;
		case 9:
			retString = "NOT " + key + ":" + buildValueString(value, "", "*");
			break;
		case 10:
			retString = "NOT " + key + ":" + buildValueString(value, "*", "");
			break;
		case 1:
			retString = key + ":" + buildValueString(value, "", "");
			break;
		case 2:
			retString = "NOT " + key + ":" + buildValueString(value, "", "");
			break;
		default:
			retString = key + ":" + buildValueString(value, "", "");
		}
		return retString;
	}

	/**
	 * When escape is set, escapes each value for the query parser, then optionally wraps it in
	 * double quotes, then turns every space into a backslash-escaped space. The quotes are added
	 * after escaping, so they delimit a phrase instead of being escaped themselves. For example, a
	 * b with both flags becomes a quoted a\ b. The result is a new array the same length as the
	 * input.
	 */
	public static String[] escapeSearchValue(String[] searchStrArr, boolean quoted, boolean escape) {
		String[] escapedValues = new String[searchStrArr.length];
		String value;
		for (int i = 0; i < searchStrArr.length; i++) {
			value = escape ? QueryParser.escape(searchStrArr[i]) : searchStrArr[i];
			value = quoted ? "\"" + value + "\"" : value;
			value = value.contains(" ") ? value.replaceAll(" ", "\\\\ ") : value;
			escapedValues[i] = value;
		}
		return escapedValues;
	}

	/**
	 * Joins values with OR inside parentheses, adding prefix and suffix to each one. For example,
	 * {"x","y"} with "*" and "*" gives "( *x* OR *y* )", and an empty array gives "( )".
	 */
	public static String buildValueString(String[] searchStrArr, String prefix, String suffix) {
		String retString = "( ";
		for (int i = 0; i < searchStrArr.length; i++) {
			retString += prefix + searchStrArr[i] + suffix + " ";
			if (i != searchStrArr.length - 1) {
				retString += "OR ";
			}
		}
		retString += ")";
		return retString;
	}

	/**
	 * Pairs levels with colours by position, so colorList must be at least as long as levelList. A
	 * null levelList gives an empty map, and a repeated level keeps the colour of its last
	 * occurrence.
	 */
	public static HashMap<String, String> getChartColor(String[] colorList, String[] levelList) {
		HashMap<String, String> colorLevelMap = new HashMap<String, String>();
		if (levelList != null) {
			for (int i = 0; i < levelList.length; i++) {
				colorLevelMap.put(levelList[i], colorList[i]);
			}
		}

		return colorLevelMap;
	}

	/**
	 * Runs the query for tableInputParams' cvId with the given search text and returns its rows.
	 * On success totalCount is written back into tableInputParams; on failure it is set to 0 and
	 * emptyTableMessage is chosen from the resource bundle. A ConnectException also sets
	 * isDEError, and another error whose message ends with "too many boolean clauses" gets its own
	 * message. On any failure the returned list is empty rather than null.
	 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> getThreatSearchDataDE(JSONObject tableInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList, JSONObject ret, HashMap validatedQueryMap, String advSearchCriteria, AdventNetResourceBundle rb)
			throws Exception {
		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>();
		try {
			HashMap<String, Object> res = DE.reportViewActions().getQueryResult(getSearchDEParams(tableInputParams, advSearchCriteria, tableInputParams.getLong("cvId"), false), tableAllColumnList);
			tableInputParams.put("totalCount", (Integer) res.get("totalHits"));
			rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>) res.get("rowsList");
		} catch (ConnectException ce) {
			ExceptionUtility.traceCaller(ce, logger);
			tableInputParams.put("totalCount", 0);
			tableInputParams.put("isDEError", true);
			tableInputParams.put("emptyTableMessage", rb.getString("adap.dataengine.dataengine_not_running"));
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
			tableInputParams.put("totalCount", 0);
			if (e.getMessage() != null && (e.getMessage()).endsWith("too many boolean clauses")) {
				tableInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_too_many_objects_selected"));
			} else {
				tableInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
			}
		}
		return rowsList;
	}

	/**
	 * Fills DEParams for view cvId from the request: the domain filter, the time window, paging,
	 * an optional single sort column and the search text. Domain names are used only when
	 * domainName is present and showAllDomains is absent, and then domainDNSName and
	 * domainFlatName must exist too; otherwise all three are "*".
	 */
	public static DEParams getSearchDEParams(JSONObject tableInputParams, String advSearchCriteria, Long cvId, Boolean isAllRows) {
		DEParams deParams = new DEParams();
		deParams.viw.element_id = cvId;
		String domainName = tableInputParams.optString("domainName", null);
		if (domainName != null && !tableInputParams.has("showAllDomains")) {
			deParams.viw.domain_name = tableInputParams.get("domainName").toString();
			deParams.viw.domain_dns_name = tableInputParams.get("domainDNSName").toString();
			deParams.viw.domain_flat_name = tableInputParams.get("domainFlatName").toString();
		} else {
			deParams.viw.domain_name = "*";
			deParams.viw.domain_dns_name = "*";
			deParams.viw.domain_flat_name = "*";
		}

		// Because of the casts, toTime and fromTime must be string values. When they are absent,
		// the window runs from 0 to one second before the current epoch second.
		deParams.viw.to_time = tableInputParams.has("toTime")?  Long.valueOf((String)tableInputParams.get("toTime")): System.currentTimeMillis() / 1000L - 1L;//time -1 sec
		deParams.viw.from_time = tableInputParams.has("fromTime")? Long.valueOf((String)tableInputParams.get("fromTime")) : Long.valueOf(0L);
		
		// Paged requests need numeric rangeValue and startValue strings, since parseInt fails on
		// missing or empty text. isAllRows asks for the largest page starting at row 1, and it
		// must not be null because it is unboxed here.
		if(!isAllRows){
			deParams.viw.rtable.page_size = Integer.parseInt(tableInputParams.optString("rangeValue"));
			deParams.viw.rtable.row_from = Integer.parseInt(tableInputParams.optString("startValue"));
		}else{
			deParams.viw.rtable.page_size = Integer.MAX_VALUE;
			deParams.viw.rtable.row_from = 1;
		}
		// Adds at most one sort column, in sortOrder or "desc" by default; an empty sortColumn
		// adds no sort.
		if (tableInputParams.has("sortColumn")) {
			String sortCol = tableInputParams.optString("sortColumn");
			if (sortCol != null && !sortCol.isEmpty()) {
				deParams.viw.query.sort_col_list.add(sortCol);
				deParams.viw.query.sort_col_order.add(tableInputParams.optString("sortOrder", "desc"));
			}
		}
		if (advSearchCriteria != null && !advSearchCriteria.isEmpty()) {
			deParams.viw.query.search_text = advSearchCriteria;
		}
		return deParams;
	}

	/**
	 * Flattens one result row into a map from columnalias to the columnValue string. The row needs
	 * a columnValues list with no null alias or value, or toString throws.
	 */
	public static HashMap<String, Object> getDEColMap(HashMap<String, ArrayList<HashMap<String, Object>>> colMap) {
		ArrayList<HashMap<String, Object>> colList = colMap.get("columnValues");
		HashMap<String, Object> msProps = new HashMap<String, Object>();
		for (HashMap<String, Object> col : colList) {
			msProps.put((col.get("columnalias")).toString(), (col.get("columnValue")).toString());
		}
		return msProps;
	}

	public static String[] getColumnsList(ArrayList<HashMap<String, Object>> tableAllColumnList) {
		List<String> columnsList = new ArrayList<String>();
		for (HashMap<String, Object> columnsDetails : tableAllColumnList) {
			columnsList.add((String) columnsDetails.get("columnalias"));
		}
		return columnsList.toArray(new String[columnsList.size()]);
	}

	/**
	 * Reads dashboard drill-down cells from colValues, five slots per row. In each row, offset 1
	 * holds the qualified column and offset 3 the value, while the slot just before the row holds
	 * the joining operator. Only the five listed columns become clauses, and the result is stored
	 * as dashBoardSearchCrit for getDEAdvSearchCriteria. If an exception is logged, whatever was
	 * built before it is still stored.
	 */
	public static void getThreatSearchForDashboard(JSONObject tableInputParams, AdventNetResourceBundle rb) {
		String searchCrit = "";
		try {
			JSONArray searchDataArray = tableInputParams.getJSONArray("colValues");
			ArrayList<String> columnList =  new ArrayList<String> (Arrays.asList("AdapThreat.ACCOUNT_NAME","AdapThreat.DOMAIN_NAME","AdapThreatDetails.CREATOR_PROCESS_NAME","AdapThreat.EVENT_SOURCE","AdapThreat.THREAT_SEVERITY"));
			int startIndex = 0;
			// Looping the rows in dashboard(jsonArray)  
			int critLen = searchDataArray.length()/5;
			for(int i=0; i<=critLen; i++){
				// filtering the columns, including only the columns required for adding this as criteria in server side
				if(columnList.contains((String)searchDataArray.getString(startIndex+1))){
					// setting the condition if user is not the 1st search,  For the 1st search condition is not necessary
					if(!searchCrit.isEmpty()){
						searchCrit +=" "+toQueryOperator((String)searchDataArray.getString(startIndex-1))+" ";
					}
					// We are appending ThreatId variable only at the request of dashboard threat query
					if(tableInputParams.has("getThreatIds")){
						// With getThreatIds set, the criterion is replaced by the THREAT_ID clause
						// from getThreatIdForCriteria, which reads only the first row.
						searchCrit = getThreatIdForCriteria(searchDataArray,tableInputParams, rb);
					}else{
						// Splitting on the dot drops the table prefix, and the value is matched
						// exactly with code 1, escaped but unquoted.
						searchCrit +=buildQueryClauseStr((String)(searchDataArray.getString(startIndex+1)).split("\\.")[1], new String[]{searchDataArray.getString(startIndex+3)}, 1, false, true);
					}
				}
				startIndex = startIndex+5;
			}
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		if (!searchCrit.isEmpty()) {
			searchCrit = "( " + searchCrit + " )";
			tableInputParams.put("dashBoardSearchCrit", searchCrit);
		}

	}

	/**
	 * Builds an exact-match clause from slots 1 and 3, which belong to the first dashboard row. It
	 * queries all rows of the view whose id DBObjectUtil returns for the given key, and turns the
	 * distinct THREAT_ID values into a THREAT_ID clause. It returns an empty string when nothing
	 * matches or when any step fails.
	 */
	public static String getThreatIdForCriteria(JSONArray searchDataArray, JSONObject tableInputParams, AdventNetResourceBundle rb) {
		String threatSearchCrit = "";
		try {
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15095");
			String searchCrit = buildQueryClauseStr((String)(searchDataArray.getString(1)).split("\\.")[1], new String[]{searchDataArray.getString(3)}, 1, false, true);
			if (!searchCrit.isEmpty()) {
				searchCrit = "( " + searchCrit + " )";
			}
			HashMap<String, Object> res = DE.reportViewActions().getQueryResult(getSearchDEParams( tableInputParams, searchCrit, cvId, true), ThreatDashboardUtil.getColumnsList(new  String[]{"THREAT_ID"},new String[]{"adap_Threat_Common_Text_Threat_Id"},rb));
			if ((Integer) res.get("totalHits")>0){
				String[] threatIds = getColumnValueArray(res);
				// The IDs are passed on with neither parser escaping nor quotes.
				threatSearchCrit = buildQueryClauseStr("THREAT_ID", threatIds, 1, false, false);
			}
			
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		
		return threatSearchCrit;
	}

	/**
	 * Takes the first column of every result row and keeps each distinct value once, in the order
	 * first seen. On an error, the values gathered so far are returned.
	 */
	public static String[] getColumnValueArray(HashMap<String, Object> res) {
		ArrayList<String> threatIdList =  new ArrayList<String>();
		try {
			ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>)res.get("rowsList");
			for (HashMap<String, Object> colMap: dataList){
				ArrayList<HashMap<String, Object>> colList = (ArrayList<HashMap<String, Object>>) colMap.get("columnValues");
				HashMap<String, Object> col = (HashMap<String, Object>) colList.get(0);
				if(!threatIdList.contains((col.get("columnValue")).toString())){
					threatIdList.add((col.get("columnValue")).toString());
				}
			} 
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return threatIdList.toArray(new String[0]);
	}
	
	 /**
	  * Sorts labels such as "03 PM" by the time they parse to under the "hh a" pattern, using a
	  * new formatter for each parse. Any comparison that involves a label which fails to parse
	  * returns 0.
	  */
	 public static void sortHourList(List<String> xListHours){
	     	Collections.sort(xListHours, new Comparator<String>() {
	     		public int compare(String o1, String o2) {
	     			try {
						return new SimpleDateFormat("hh a").parse(o1).compareTo(new SimpleDateFormat("hh a").parse(o2));
					} catch (Exception e) {
						return 0;
					}
	     		}
	    	 });
	     }
	 
	 /**
	  * Adds one series to yList for each groupMap entry, named by the group key, with one count
	  * per xList label in xList order and 0 for labels the group lacks. A colour is set only when
	  * extra_params has a chartColor map that contains the group name. Series follow groupMap's
	  * iteration order.
	  */
	 public static void formThreatSearchGraph(JSONArray xList, JSONArray yList, final DEParams deParams,HashMap<String, HashMap>  groupMap){
		 HashMap<String,String> colorMap = null;
			if(deParams.viw.extra_params.containsKey("chartColor")){
				colorMap = (HashMap<String, String>) deParams.viw.extra_params.get("chartColor");
			}
			for (Iterator<Map.Entry<String, HashMap>> mapIter = groupMap.entrySet().iterator(); mapIter.hasNext();) {
				Map.Entry<String, HashMap>  groupEnrty  =mapIter.next();
				JSONObject yObj = new JSONObject();
				JSONArray dataArray = new JSONArray();
				HashMap<String,Long> hourCountMap =(HashMap<String, Long>) groupEnrty.getValue();
				for(int i=0;i<xList.length();i++){
					Long count = hourCountMap.containsKey(xList.getString(i))?hourCountMap.get(xList.getString(i)):Long.valueOf(0L);
					dataArray.put(count);
				}
				yObj.put("name",groupEnrty.getKey());

				yObj.put("data", dataArray);

				if(colorMap!=null && colorMap.containsKey(groupEnrty.getKey())){
					yObj.put("color", colorMap.get(groupEnrty.getKey()));
				}
				yList.put(yObj);
			}
	 }

	/**
	 * Builds a readable description of the active filters rather than a query. Dashboard cells
	 * appear as "COLUMN equals value" joined by their raw operator slots, advanced groups as
	 * "label type [value ]", and selected threat names as raw JSON array text. On an error,
	 * whatever searchQuery holds at that point is returned.
	 */
	public static String getSearchObjects(JSONObject serverInputParams) {

		String searchQuery = "";
		String mySearchCriteria = null;
		try {
			if (serverInputParams.has("isFromDashBoard") && serverInputParams.has("colValues")) {

				JSONArray searchDataArray = serverInputParams.getJSONArray("colValues");
				int startIndex = 0;
				// Looping the rows in dashboard(jsonArray)
				int critLen = searchDataArray.length() / 5;

				for (int i = 0; i <= critLen; i++) {
					if (!searchQuery.isEmpty()) {
						searchQuery += " " + (String) searchDataArray.getString(startIndex - 1) + " ";
					}
					searchQuery += (String) (searchDataArray.getString(startIndex + 1)).split("\\.")[1] + " equals " + searchDataArray.getString(startIndex + 3);
					startIndex = startIndex + 5;
				}
			}

			if (serverInputParams.has("advSearchData")) {
				String searchColumn;
				JSONObject searchData = serverInputParams.getJSONObject("advSearchData");
				JSONArray searchGroups = searchData.getJSONArray("searchGroups");
				// Hashmap contains only column, labelname mapping 
				Map<String, String> columnNameMap = formColumnNameMap(searchData.getJSONArray("columnsList"));
				for (int i = 0; i < searchGroups.length(); i++) {
					JSONObject searchGroup = searchGroups.getJSONObject(i);
					String searchValue = searchGroup.optString("searchValue");
					if (searchValue != null && !searchValue.trim().equals("")) {
						if (mySearchCriteria == null) {
							mySearchCriteria = "";
						}
						for (int o = 0; o < searchGroup.getJSONArray("openBraces").length(); o++) {
							mySearchCriteria += " ( ";
						}
						// Getting the actual labelname if mapped only column is given in the searchColumns
						searchColumn = searchGroup.optString("searchColumn");
						// Uses the display name from columnsList when the full column key is
						// mapped there, else the column without its table prefix.
						searchColumn = columnNameMap.getOrDefault(searchColumn, searchColumn.substring(searchColumn.indexOf(".") + 1));
						String searchType = searchGroup.optString("searchType");
						if (searchType != null) {
							mySearchCriteria += " " + searchColumn + " " + searchType + " [" + searchValue + " ] ";
						}
						for (int o = 0; o < searchGroup.getJSONArray("closeBraces").length(); o++) {
							mySearchCriteria += " ) ";
						}
						if (i < searchGroups.length() - 1) {
							JSONObject nextSearchGroup = searchGroups.getJSONObject(i + 1);
							// Unlike in getDEAdvSearchCriteria, the next group's operator is only
							// upper-cased, not limited to known operators.
							mySearchCriteria += " " + nextSearchGroup.optString("searchOperator").toUpperCase() + " ";
						}

					}
				}
			}

			if (serverInputParams.has("selectedReportList")) {
				String selectedReports = serverInputParams.getJSONArray("selectedReportList").toString();
				mySearchCriteria = mySearchCriteria == null ? "" : mySearchCriteria + "\nAND\n";
				mySearchCriteria +=" " + "THREAT_NAME" + " equals " + selectedReports;
			}

			// No filter gives "All", both parts are joined by an AND on its own line, and
			// otherwise whichever part is present is returned.
			if (searchQuery.equals("") && mySearchCriteria == null) {
				searchQuery = "All";
			} else if (!searchQuery.equals("") && mySearchCriteria != null) {
				searchQuery += "\nAND\n" + mySearchCriteria;
			} else {
				searchQuery = searchQuery.equals("") ? mySearchCriteria : searchQuery;
			}
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return searchQuery;
	}

	/**
	 * Maps each column entry's value to its name. A value listed twice keeps the later name, and
	 * an entry missing either key throws.
	 */
	private static Map<String, String> formColumnNameMap(JSONArray columnsList) {
		Map<String,String> columnNameMap = new HashMap<String, String>();
		for (int columnIdx = 0 ; columnIdx < columnsList.length() ; columnIdx++) {
			JSONObject columnObj = columnsList.getJSONObject(columnIdx);
			columnNameMap.put(columnObj.getString("value"), columnObj.getString("name"));
		}
		return columnNameMap;
	}

	/**
	 * Resolves selected GUIDs of the given class into names. AuditReportParamsAPI fills
	 * inputParamsMap, ReportSchedulerUtil reshapes it, and the objectNameNE text is read back. The
	 * first and last characters are cut and the rest is split on "', '", e.g. 'x', 'y' gives
	 * {"x","y"}. Returns null when the key is absent or empty, or when any step fails.
	 */
	@SuppressWarnings("unchecked")
	public static String[] getChildObjectNames(String objectClass, ArrayList<Object> guidList) {
		String[] searchValueArr = null;
		try {
			HashMap<String, Object> inputParams = ReportUtil.formMap(new String[] {"objectClass", "object_guid"}, new Object[] {objectClass, guidList});
			HashMap inputParamsMap = new HashMap();
			AuditReportParamsAPI.getObjectValues(0L, inputParams, inputParamsMap);
			inputParamsMap = ReportSchedulerUtil.formInputParamsMap("user", inputParams, inputParamsMap);
			String users = inputParamsMap.containsKey("objectNameNE") ? (String)inputParamsMap.get("objectNameNE") : "";
			searchValueArr = !users.equals("") ? users.substring(1, users.length()-1).split("', '") : null;
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return searchValueArr;
	}
	
	/**
	 * Sets FROM and TO as strings: the TIME_GENERATED value converted by TimeUtil.toEpochMilliSec,
	 * minus and plus 86400. If TIME_GENERATED is missing or can't be converted, the error is
	 * logged and neither key is set.
	 */
	@SuppressWarnings("unchecked")
	public static void setQueryTimeParams(HashMap<String, String> threatDetails, HashMap<String, Object> historyInputParamsMap ){
		try{
			historyInputParamsMap.put("FROM",String.valueOf(TimeUtil.toEpochMilliSec((String)threatDetails.get("TIME_GENERATED").toString())-86400L));
			historyInputParamsMap.put("TO",String.valueOf(TimeUtil.toEpochMilliSec((String)threatDetails.get("TIME_GENERATED").toString())+86400L));
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
	}
}
