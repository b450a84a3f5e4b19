/*
 * Turns aggregate-report request parameters into data-engine query parameters, and rewrites
 * SQL-style search criteria into the engine's colon-based search syntax. getDEParams reads paging,
 * sorting, time range, domain, business-hour and object filters from a JSON object and a parameter
 * map. getSearchCriteria is also applied by SubDEReportHandler to its search text.
 * exportDESummaryReport packs the report details into a JSON string, sets it as the JSONString
 * request attribute and hands the request to AggregateReportExporter.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.AggregateReportExporter;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AggregateDEReportHandler {
	
	/**
	 * rangeValue and startValue are required ints, and getInt throws JSONException when either is
	 * absent. startTime and endTime must be numeric strings, because optString returns an empty
	 * string for a missing key and Long.parseLong then throws NumberFormatException.
	 */
	public static DEParams getDEParams(HashMap<String, Object> inputParamsMap, JSONObject reportInputParams, Long cvId) throws JSONException {
		DEParams deParams = new DEParams();
		deParams.viw.element_id = cvId;
		deParams.viw.rtable.page_size = reportInputParams.getInt("rangeValue");
		deParams.viw.rtable.row_from = reportInputParams.getInt("startValue");
		// A sort column is added only when it is non-empty, and sortOrder defaults to desc.
		if(reportInputParams.has("sortColumn")) {
			String sortCol = reportInputParams.optString("sortColumn");
			if(sortCol != null && !sortCol.isEmpty()) {
				deParams.viw.query.sort_col_list.add(sortCol);
				deParams.viw.query.sort_col_order.add(reportInputParams.optString("sortOrder","desc"));
			}
		}
		deParams.viw.from_time = Long.parseLong(reportInputParams.optString("startTime"));
		deParams.viw.to_time = Long.parseLong(reportInputParams.optString("endTime"));
		// The engine's query parser turns each comma-separated list into an OR expression.
		deParams.viw.domain_name=DE.drGeneralQueryParser().parseCommaToLogicalOperator(reportInputParams.optString("domainName"), "OR",true, true);
		deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainDNSName"),"OR",true, true);
		deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainFlatName"),"OR",true, true);
		deParams.viw.business_hour = reportInputParams.optInt("businessHour", 0);
		// Business-hour modes 1 and 2 pull the configured FromTime, ToTime and days from
		// BusinessServerSettings. Any other value, including the default 0, leaves those fields
		// unset.
		if(deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2){
			HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();
			deParams.viw.business_hour_from = Integer.parseInt(businessAlertValues.get("FromTime"));
			deParams.viw.business_hour_to = Integer.parseInt(businessAlertValues.get("ToTime"));
			deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();
		}
		// objectNameNE takes precedence over objectName when both are present.
		if(inputParamsMap.containsKey("objectNameNE")){
			deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectNameNE"),"OR",true, true));
		}else if(inputParamsMap.containsKey("objectName")){
			deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectName"),"OR",true, true));
		}
		if(inputParamsMap.containsKey("objectDNSName")){
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectDNSName"),"OR",true, true));
		}
		// showAllDomains wildcards both domain fields and writes allObjectSelected into the
		// caller's map. The next block then sets wildcard object filters, overwriting any
		// OBJECT_NAMES or OBJECT_DNS_NAMES set above, so these two blocks must stay after the
		// object-name blocks.
		if(inputParamsMap.containsKey("showAllDomains")) {
			deParams.viw.domain_dns_name="*";
			deParams.viw.domain_flat_name = "*";
			inputParamsMap.put("allObjectSelected", true);
		}
		if (inputParamsMap.containsKey("allObjectSelected")) {
			deParams.viw.extra_params.put("OBJECT_NAMES", "*");
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
		}
		if(inputParamsMap.containsKey("objectClass")){
			deParams.viw.extra_params.put("OBJECT_CLASS", (String) inputParamsMap.get("objectClass"));
		}
		if(inputParamsMap.containsKey("client_mc_name")){
			deParams.viw.extra_params.put("CLIENT_MC_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("client_mc_name"),"OR",true, true));
		}
		if(inputParamsMap.containsKey("isAggregateReport")){
			deParams.viw.extra_params.put("isAggregateReport", true);
		}
		return deParams;
	}

	/**
	 * Rewrites the text by fixed replacements, in this order: every closing brace is stripped when
	 * there is no opening brace; " LIKE " and "=" become ":"; "%" becomes "*"; single quotes are
	 * removed; braces are escaped with a backslash; and AND 1=1, already turned into AND 1:1, is
	 * dropped. For example, NAME LIKE '%abc%' becomes NAME:*abc*. A null argument throws
	 * NullPointerException.
	 */
	public static String getSearchCriteria(String searchCriteria) {
		
		if(searchCriteria.contains("}")&&!searchCriteria.contains("{")) {
			searchCriteria = searchCriteria.replaceAll("}","");
		}
		searchCriteria = searchCriteria.replaceAll(" LIKE ",":");
		searchCriteria = searchCriteria.replaceAll("%","*");
		searchCriteria = searchCriteria.replaceAll("=",":");
		searchCriteria = searchCriteria.replaceAll("'","");
		searchCriteria = searchCriteria.replaceAll("\\{","\\\\{");
		searchCriteria = searchCriteria.replaceAll("\\}","\\\\}");
		searchCriteria = searchCriteria.replaceAll("AND 1:1","");
		
		// The first NOT IN clause is expanded into negated terms joined by AND. Example: STATUS
		// NOT IN (a,b), with its quotes already gone, gives the list [a, b] and the field STATUS,
		// and is replaced by ( NOT STATUS:a AND NOT STATUS:b).
		if(searchCriteria.contains(" NOT IN")) {
		
			ArrayList<String> arr = new ArrayList<String>();
			String temp = searchCriteria.substring(searchCriteria.indexOf('(',searchCriteria.indexOf("NOT IN"))+1,searchCriteria.indexOf(')',searchCriteria.indexOf("NOT IN")));
		        
			// Splits the parenthesised list on commas. The item after the final comma is added
			// after the loop, so a list with no comma yields one item.
			while(temp.indexOf(',') != -1) {
				arr.add(temp.substring(0,temp.indexOf(',')));
				if(temp.indexOf(',') != -1) {
					temp = temp.substring(temp.indexOf(',')+1);
				}
			}
			arr.add(temp);
		
			// The field name is the last space-separated word before " NOT IN".
			temp = searchCriteria.substring(0,searchCriteria.indexOf(" NOT IN"));
			temp = temp.substring(temp.lastIndexOf(" ")+1);
			String newString = "(";
			for(int i=0;i<arr.size();i++) {
				newString += (" NOT "+ temp +":"+arr.get(i));
				if(i<arr.size()-1) {
					newString +=" AND";
				}
			}
			newString += ")";
			// String.replace substitutes every occurrence of this exact clause text, not just the
			// first.
			int startInd = searchCriteria.indexOf(temp+" NOT IN");
			String old = searchCriteria.substring(startInd,searchCriteria.indexOf(')',startInd)+1);
			searchCriteria = searchCriteria.replace(old,newString);
		}
		return searchCriteria;
	}

	/**
	 * orderBy must hold a column and an order separated by a space. For example, "TIME_GENERATED
	 * DESC" gives SORTCOLUMN TIME_GENERATED and SORTORDER DESC. Without a space, substring(0, -1)
	 * throws.
	 */
	public static void exportDESummaryReport(Long cvID, HashMap reportMap, String domainName, String searchCriteria, String exportType, HashMap inputParamsMap,
			HashMap addionalSQLPropsMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject reportReqData = new JSONObject();
		JSONObject reportInputParams = new JSONObject();
		JSONObject tabInputParams = new JSONObject();
		JSONObject tableViewConfig = new JSONObject();
		JSONObject reportDetailsMap = new JSONObject();

		reportReqData.put("exportType", exportType);
		reportReqData.put("domainName", domainName);
		reportInputParams.put("reportType", "AggregateReport");
		// FROM and TO from inputParamsMap travel to the exporter as startDate and endDate inside
		// inputParams.
		reportInputParams.put("startDate",inputParamsMap.get("FROM"));
		reportInputParams.put("endDate",inputParamsMap.get("TO"));

		reportDetailsMap.put("DISPLAY_TYPE", reportMap.get("TITLE"));
		reportDetailsMap.put("DESCRIPTION", reportMap.get("DESCRIPTION"));
		reportInputParams.put("reportDetailsMap", reportDetailsMap);

		String orderBy = inputParamsMap.get("orderBy").toString();
		tableViewConfig.put("SORTCOLUMN", orderBy.substring(0, orderBy.indexOf(" ")));
		tableViewConfig.put("SORTORDER", orderBy.substring(orderBy.indexOf(" ") + 1, orderBy.length()));
		reportInputParams.put("tableViewConfig", tableViewConfig);

		tabInputParams.put("cvId", cvID);
		tabInputParams.put("displayName", reportMap.get("TITLE"));

		reportReqData.put("tabInputParams", tabInputParams);
		reportReqData.put("inputParams", reportInputParams);
		request.setAttribute("JSONString",reportReqData.toString());
		AggregateReportExporter.exportObject(request, response, true);
	}

}
