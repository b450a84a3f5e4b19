/*
 * Fetches one page of rows for a sub-report from the data engine. getDEReportRows builds tab
 * parameters with a fixed descending sort on TIME_GENERATED and copies the FROM/TO range into
 * reportInputParams. It then builds DEParams through getDEParams, converts the search text with
 * AggregateDEReportHandler.getSearchCriteria and runs the query. getDEParams follows the aggregate
 * handler's version, but reads paging and sorting from tabInputParams and reads the time range,
 * domain and business hours from reportInputParams.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDEReportHandler {
	
	/**
	 * Adds startDate and endDate to the caller's reportInputParams, and getDEParams then parses
	 * them with Long.parseLong. A missing FROM or TO is put as null, which leaves the key absent,
	 * so parsing fails.
	 */
	public static HashMap<String, Object> getDEReportRows(Long reportcvId, JSONObject reportInputParams, HashMap<String, Object> inputParamsMap, String searchCriteria, ArrayList<HashMap<String, Object>> columnList) throws Exception{

		JSONObject tabInputParams = new JSONObject();
		tabInputParams.put("cvId", reportcvId);
		tabInputParams.put("startValue",reportInputParams.get("startValue"));
		tabInputParams.put("rangeValue",reportInputParams.get("rangeValue"));
		tabInputParams.put("sortColumn","TIME_GENERATED");
		tabInputParams.put("sortOrder","DESC");
		reportInputParams.put("startDate",inputParamsMap.get("FROM"));
		reportInputParams.put("endDate",inputParamsMap.get("TO"));

		DEParams deParams = SubDEReportHandler.getDEParams(inputParamsMap, tabInputParams,reportInputParams);
		deParams.viw.query.search_text = ReportHandlerUtil.getInstance().getSearchCriteria(tabInputParams, searchCriteria, true, null);
		// The search text is rewritten into engine syntax only when the utility returned one; a
		// null leaves search_text null.
		if(deParams.viw.query.search_text != null) {
			deParams.viw.query.search_text = AggregateDEReportHandler.getSearchCriteria(deParams.viw.query.search_text);
		}
		HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams,columnList);

		return resultMap;
	}
	
	public static DEParams getDEParams(HashMap<String, Object> inputParamsMap, JSONObject tabInputParams, JSONObject reportInputParams) throws JSONException {
		DEParams deParams = new DEParams();
		deParams.viw.element_id = tabInputParams.getLong("cvId");
		// Paging values may arrive as numbers or strings. optString renders either, and
		// Integer.parseInt then requires a plain integer.
		deParams.viw.rtable.page_size = Integer.parseInt(tabInputParams.optString("rangeValue"));
		deParams.viw.rtable.row_from = Integer.parseInt(tabInputParams.optString("startValue"));
		if(tabInputParams.has("sortColumn")) {
			String sortCol = tabInputParams.optString("sortColumn");
			if(sortCol != null && !sortCol.isEmpty()) {
				deParams.viw.query.sort_col_list.add(sortCol);
				deParams.viw.query.sort_col_order.add(tabInputParams.optString("sortOrder","desc"));
			}
		}
		// MONITOR_ID is set only when monitorId is present, and getDEReportRows does not supply
		// it.
		if(tabInputParams.has("monitorId")){
			deParams.viw.extra_params.put("MONITOR_ID", tabInputParams.getInt("monitorId"));
		}
		deParams.viw.from_time = Long.parseLong(reportInputParams.optString("startDate"));
		deParams.viw.to_time = Long.parseLong(reportInputParams.optString("endDate"));
		deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(reportInputParams.optString("domainName"), "OR",true, true);
		deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainDNSName"),"OR",true, true);
		deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainFlatName"),"OR",true, true);
		deParams.viw.business_hour = reportInputParams.optInt("businessHour", 0);
		if(deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2){
			HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();
			deParams.viw.business_hour_from = Integer.parseInt(businessAlertValues.get("FromTime"));
			deParams.viw.business_hour_to = Integer.parseInt(businessAlertValues.get("ToTime"));
			deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();
		}
		if(inputParamsMap.containsKey("objectNameNE")){
			deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectNameNE"),"OR",true, true));
		}else if(inputParamsMap.containsKey("objectName")){
			deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectName"),"OR",true, true));
		}
		if(inputParamsMap.containsKey("objectDNSName")){
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectDNSName"),"OR",true, true));
		}
		// Besides showAllDomains, a domainName of All in any letter case also wildcards the
		// domains. Through allObjectSelected written into the caller's map, it also wildcards the
		// object filters in the next block.
		if(inputParamsMap.containsKey("showAllDomains") || reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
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
		// userName is stripped of single quotes before being passed as CALLER_USER_NAMES.
		if(inputParamsMap.containsKey("userName")) {
			deParams.viw.extra_params.put("CALLER_USER_NAMES", inputParamsMap.get("userName").toString().replaceAll("'", ""));
		}
		return deParams;
	}

}
