/*
 * Serves the JSON endpoints of a three-page drill-down over aggregate audit data: category sums,
 * the reports of one category, and the rows of one report. It also serves a raw-row popup,
 * exports, a user search view and an on-demand crunch. Most handlers read a JSON object from the
 * JSONString request parameter, pass its start and end times through getAggregateTime and build a
 * query parameter map with ComplianceReportHandler.getParamsMap. They then fetch data from the
 * compliance and report APIs, reshape it into chart, table and filter objects and send it through
 * JsonResponse. The aggrInputParams object goes back in each response with fields added, and later
 * pages read some of them, such as breadCrumps, which getCategoriesReports expects from
 * getCategoriesSum. The handler is a lazily created singleton and keeps no per-request state in
 * fields.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.compliance.DataCruncher;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditDEReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ExportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.compliance.ComplianceReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AggregateReportHandler {

	/**
	 * Holds the single handler created by getInstance; volatile so a thread that sees a non-null
	 * reference through the unsynchronized first check also sees the finished constructor's
	 * writes.
	 */
	private static volatile AggregateReportHandler instance;//NO OUTPUT
	private static Logger logger = Logger.getLogger("com.adventnet.sym.adsm.auditing.webclient.ember.api.report.AggregateReportHandler");
	/**
	 * Read once when the class loads; Boolean.parseBoolean gives false for a missing or non-"true"
	 * parameter, and refreshCrunch does nothing at all, not even respond, while this is false.
	 */
	public static Boolean isCrunchingEnabled = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("IS_AGGREGATE_CRUNCHING_ENABLED"));
	private static Long catId = null;
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner one stops two threads that both saw null from each building a handler.
	 */
	public static AggregateReportHandler getInstance(){
		if(instance == null){
			synchronized (AggregateReportHandler.class) {
				if(instance == null){
					instance = new AggregateReportHandler();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Private so instances come only from getInstance.
	 */
	private AggregateReportHandler(){ }
	
	/**
	 * Resource keys for the two category type labels; getCategoriesSum labels type "5" from index
	 * 0 and type "6" from index 1 in the breadcrumb list.
	 */
	String[] categoryTypes = new String[]{"adap.AUDReportCategories.sr_name.Logon_Events", "adap.AUDReportCategories.sr_name.Account_Management"};
	
	/**
	 * Turns a period code into a start and end in epoch seconds, computed in the server's default
	 * time zone. cal is the start and cal2 an exclusive end boundary; both begin at today's
	 * midnight and each branch moves them. One second is taken off cal2 so the returned end is the
	 * last second inside the range. Codes other than 0 to 9 leave both at midnight, so the end is
	 * one second before the start. For code 0 the start is yesterday 00:00:00 and the end
	 * yesterday 23:59:59.
	 */
	public HashMap<String, Long> getTimePeriod(int timePeriod) {
		HashMap<String, Long> periodMap = new HashMap<String, Long>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// cal2 starts at today's midnight; branches that do not touch it end the range at the last
		// second of yesterday.
		Calendar cal2 = Calendar.getInstance();//No I18N
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND, 0);
		Long startTime = 0L, endTime = 0L;
		if(timePeriod == 0){	//Yesterday 
			cal.add(Calendar.DATE, -1);
		} else if(timePeriod == 1){	//Last 7 Days 
			// Seven whole days before today; today itself is excluded because the end stays at
			// today's midnight minus one second.
			cal.add(Calendar.DATE, -7);
		} else if(timePeriod == 2){ //Last Week 
			// TimeUtil returns FROM and TO in seconds, scaled here to milliseconds for Calendar.
			// cal2 is set one second past TO, so subtracting one second at the end gives TO back:
			// TO 1000 puts cal2 at 1001 seconds and endTime at 1000.
			HashMap<String, Long> periodMap1 = TimeUtil.getTimePeriod("lastWeek");
			startTime = periodMap1.get("FROM")*1000;//No I18N
			endTime = periodMap1.get("TO")*1000;
			cal.setTimeInMillis(startTime);
			cal2.setTimeInMillis((endTime/1000 + 1) * 1000);
		} else if(timePeriod == 3){ //This Month 
			// From the first of this month to the end of yesterday.
			cal.set(Calendar.DATE, 1);
		} else if(timePeriod == 4){ //Last Month 
			// cal moves to the first of the previous month, and Calendar.add rolls January back to
			// December of the previous year. cal2 moves to the first of this month, so the end is
			// the last second of the previous month.
			cal.set(Calendar.DATE, 1);
			cal.add(Calendar.MONTH, -1);
			cal2.set(Calendar.DATE, 1);
		} else if(timePeriod == 5){ //This Year
			// From January 1 of this year to the end of yesterday.
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, 0);
		} else if(timePeriod == 6){ //Last Year 
			// January 1 of last year up to, but not including, January 1 of this year.
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, 0);
			cal.add(Calendar.YEAR, -1);
			cal2.set(Calendar.DATE, 1);
			cal2.set(Calendar.MONTH, 0);
		} else if(timePeriod == 7){	//This Week 
			// Same conversion as the last-week branch, using TimeUtil's current-week bounds.
			HashMap<String, Long> periodMap1 = TimeUtil.getTimePeriod("thisWeek");
			startTime = periodMap1.get("FROM")*1000;
			endTime = periodMap1.get("TO")*1000;
			cal.setTimeInMillis(startTime);
			cal2.setTimeInMillis((endTime/1000 + 1) * 1000);
		} else if(timePeriod == 8){//This Quarter 
			// Calendar months are zero-based, so subtracting month % 3 gives the quarter's first
			// month: August (7) gives 7 - 1 = 6, July. The range ends at the end of yesterday.
			int month = cal.get(Calendar.MONTH);
			int quarter = month - ( month % 3 );
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, quarter);
		} else if(timePeriod == 9) {	//Last Quarter 
			// The start is the current quarter's first day moved back three months, and the end
			// boundary is the current quarter's first day. In February (month 1) the quarter
			// starts at month 0, so the start becomes October 1 of the previous year and the end
			// December 31 23:59:59.
			int month = cal.get(Calendar.MONTH);
			int quarter = month - ( month % 3 );
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, quarter);
			cal.add(Calendar.MONTH, -3);
			
			month = cal2.get(Calendar.MONTH);
			quarter = month - ( month % 3 );
			cal2.set(Calendar.DATE, 1);
			cal2.set(Calendar.MONTH, quarter);
		}	
		// Both calendars are reduced from milliseconds to whole seconds before the one-second
		// adjustment below.
		startTime = cal.getTimeInMillis()/1000;
		endTime = cal2.getTimeInMillis()/1000; 
		periodMap.put("startTime", startTime);	//No I18N
		// Subtracting one second makes the end inclusive: an exclusive boundary at midnight
		// becomes 23:59:59 of the previous day.
		periodMap.put("endTime", endTime-1);	//No I18N
		
		return periodMap;
	}
	
	/**
	 * Builds the choices for the period selector: one object per label with its localized name,
	 * start and end from getTimePeriod, and the period code as serverValue. Bounds are computed at
	 * call time, so they reflect the day on which the list is built.
	 */
	public JSONArray getTimeList(AdventNetResourceBundle rb) throws Exception {

		//I18N for range values
		String rangeValues[] = {
				rb.getString("adap.AudSelectElementAttr.Yesterday"),
				rb.getString("adap.AudSelectElementAttr.Last_7_Days"),
				rb.getString("adap.AudSelectElementAttr.Last_Week"),
				rb.getString("adap.AudSelectElementAttr.This_Week"),
				rb.getString("adap.AudSelectElementAttr.This_Month"),
				rb.getString("adap.AudSelectElementAttr.Last_Month"),
				rb.getString("adap.AudSelectElementAttr.This_Year"),
				rb.getString("adap.AudSelectElementAttr.Last_Year"),
				rb.getString("adap.AudSelectElementAttr.This_Quarter"),
				rb.getString("adap.AudSelectElementAttr.Last_Quarter"),
				rb.getString("adap.AudSelectElementAttr.Last_N_Period"),
				rb.getString("adap.AudSelectElementAttr.Custom_Period")
				};

		// Parallel to rangeValues: the label at index i pairs with the code at index i. This is
		// why This_Week at index 3 carries code "7" and the labels after it carry codes shifted by
		// one.
		String rangePriority[] = { "0","1","2","7","3","4","5","6","8","9","10","11" };
		
		JSONArray timeList = new JSONArray();
		for(int i=0; i<rangeValues.length; i++){
			// Codes "10" and "11" (the Last_N_Period and Custom_Period labels) are left out,
			// leaving ten entries; getTimePeriod has no branch for either.
			if(!rangePriority[i].equals("10") && !rangePriority[i].equals("11")){ //NO I18N I18N
				JSONObject obj = new JSONObject();
				HashMap<String, Long> periodMap = getTimePeriod(Integer.parseInt(rangePriority[i]));
				obj.put("name", rangeValues[i]);
				obj.put("start", periodMap.get("startTime"));
				obj.put("end", periodMap.get("endTime"));
				obj.put("serverValue", rangePriority[i]);
				timeList.put(obj);
			}
		}		
		return timeList;
	}
	
	/**
	 * Takes a time in epoch seconds and returns epoch seconds. The time changes only when
	 * chosenServerValue is "customPeriod": a start moves to 00:00:00 on the first day of its
	 * month, and an end to 23:59:59 on the last day of its month, in the default zone. Any other
	 * value returns the input unchanged. Applying it twice gives the same result, which matters
	 * because the page handlers write the adjusted values back into parameters that are returned
	 * in the response.
	 */
	public Long getAggregateTime(String chosenServerValue, Long time, Boolean isStartTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time*1000);
		// Setting the zone to the default zone's own ID keeps the same instant; the field changes
		// below are interpreted in that zone.
		cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		if(chosenServerValue.equals("customPeriod")){	//No I18N I18N
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);	
			if(!isStartTime) {
				// getActualMaximum follows the month length, so a February time in a leap year
				// ends on the 29th; milliseconds were already cleared above.
				cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE,59);
				cal.set(Calendar.SECOND,59);
				return cal.getTimeInMillis()/1000;
			}
			// Start time: day 1 of the same month, with midnight already set above.
			cal.set(Calendar.DATE,1);
		}
		return cal.getTimeInMillis()/1000;
	}
	
	/**
	 * Serves the first drill-down page, the per-category sums for one category type. It reads
	 * JSONString, fills missing period fields with last-week defaults, normalizes the times and
	 * asks ComplianceReportHandler for the sums. Each category becomes a chart card; cards with
	 * data go before empty ones and all are split into rows of three. Breadcrumb data, the type
	 * label and a crunch status message are added before sending. categoryType is required:
	 * getLong throws before the try block when it is missing.
	 */
	public void getCategoriesSum(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		// A missing or malformed JSONString makes the JSONObject constructor throw before the try
		// block, so the exception leaves the method.
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));	//No I18N
		JSONObject aggrInputParams = null;
		aggrInputParams = reportReqData.getJSONObject("aggrInputParams");	//No I18N
		String domainName = reportReqData.optString("domainName");
		Long categoryType = aggrInputParams.getLong("categoryType");	//No I18N
		
		// These defaults let the page open with no period chosen: code 2, last week.
		if(!aggrInputParams.has("timePeriod")) {	//No I18N
			aggrInputParams.put("timePeriod", 2);	//No I18N
		}
		// chosenServerValue is set only together with the default times. When the request brings
		// its own startTime without it, optString gives "" and getAggregateTime returns the times
		// unchanged.
		if(!aggrInputParams.has("startTime")) {	//No I18N
			HashMap<String, Long> periodMap = getTimePeriod(2);
			aggrInputParams.put("startTime", periodMap.get("startTime"));	//No I18N
			aggrInputParams.put("endTime", periodMap.get("endTime"));	//No I18N
			aggrInputParams.put("chosenServerValue","2");	//No I18N
		}
		// The list is built only when absent, so a request that echoes timeList back keeps the
		// bounds computed when it was first built.
		if(!aggrInputParams.has("timeList")) {	//No I18N
			aggrInputParams.put("timeList", getTimeList(rb));	//No I18N
		}
		
		// Both times go through getAggregateTime before anything else uses them; the adjusted
		// values replace the originals in aggrInputParams below, so the response carries the
		// month-aligned custom range.
		Long startTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//No I18N
				aggrInputParams.getLong("startTime"), true);	//No I18N
		Long endTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//No I18N
				aggrInputParams.getLong("endTime"), false);	//No I18N
		// The formatter takes milliseconds, so the second values are multiplied by 1000; the two
		// formatted dates fill the From/To message arguments.
		String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[] {TimeUtil.formatDefaultTimeZoneDate(startTime*1000), TimeUtil.formatDefaultTimeZoneDate(endTime*1000)});
		int timePeriod = aggrInputParams.getInt("timePeriod");	//No I18N
		aggrInputParams.put("timeString", timeString);	//No I18N
		aggrInputParams.put("startTime", startTime);	//No I18N		 NO I18N
		aggrInputParams.put("endTime", endTime);	//No I18N
		try {
			// showExport reflects the export permission of the technician stored in the session
			// under ADAP_AUTH_OBJ.
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
			aggrInputParams.put("showExport", showExport);	//No I18N
	    	HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, false, Long.valueOf(0), Long.valueOf(0));
			// jsonText must parse as a JSON array. Each element must carry displayName, title,
			// value (an array), chart, category, categoryName and sum; get and getInt throw if one
			// is missing, ending the request in the catch below.
			String jsonText = ComplianceReportHandler.getCategorySum(domainName, categoryType, paramsMap, false, request);
			JSONArray obj = new JSONArray(jsonText);
			ArrayList<Object> catList = new ArrayList<Object>();
			ArrayList<Object> emptyList = new ArrayList<Object>();
			ArrayList<Object> sectionList = new ArrayList<Object>();
			JSONArray categoryList = new JSONArray();
			// One chart card per element, in the order getCategorySum returned them.
			for(int i=0; i<obj.length(); i++) {
				JSONObject obj2 = obj.getJSONObject(i);
				JSONObject catData = new JSONObject();//A JSONObject to create one json response
				JSONObject map = new JSONObject();
				map.put("displayName", obj2.get("displayName"));//No I18N
				map.put("title", obj2.get("title"));//No I18N
				map.put("value", obj2.get("value"));//No I18N
				map.put("page", "page1");//No I18N
				map.put("chartType", obj2.get("chart"));//No I18N
				// The loop index is part of chartId, so ids stay distinct within the page even if
				// two elements share a category id; chartData and categoryInputParams get the same
				// id.
				map.put("chartId", "catSum"+"_"+domainName+"_"+obj2.get("category")+"_"+i);//No I18N
				map.put("categoryId", obj2.get("category"));//No I18N
				map.put("categoryName", obj2.get("categoryName"));//No I18N
				map.put("sum", obj2.get("sum"));
				JSONObject map2 = new JSONObject();
				map2.put("chartType", obj2.get("chart"));
				map2.put("chartId", "catSum"+"_"+domainName+"_"+obj2.get("category")+"_"+i);//No I18N
				map2.put("categoryId", obj2.get("category"));//No I18N
				map2.put("categoryName", obj2.get("categoryName"));//No I18N
				map2.put("sum", obj2.get("sum"));//No I18N			

				// A category counts as empty if its value array has no entries or its sum is zero;
				// either test alone is enough.
				if(obj2.getJSONArray("value").length() == 0) {//No I18N
					map2.put("isChartEmpty", true);//No I18N
				}
				if(obj2.getInt("sum") == 0) {//No I18N
					map2.put("isChartEmpty", true);//No I18N
				}				
				catData.put("chartData", map);//No I18N
				catData.put("categoryInputParams", map2);//No I18N
				
				// getBoolean throws when the key is absent, hence the has check first; only map2
				// ever receives isChartEmpty.
				if(map2.has("isChartEmpty") && map2.get("isChartEmpty") != null && map2.getBoolean("isChartEmpty")) {//No I18N
					emptyList.add(catData);
				} else {
					catList.add(catData);
				}
				JSONObject categories = new JSONObject();
				categories.put("categoryName", obj2.get("categoryName"));//No I18N
				categories.put("categoryId", obj2.get("category"));//No I18N
				categories.put("categoryType", categoryType);//No I18N
				categoryList.put(categories);
			}			
			// Empty categories are appended after all non-empty ones, and each group keeps the
			// order from getCategorySum.
			catList.addAll(emptyList);
			// Cuts the cards into rows of L = 3 and tags each card with its row number q. Seven
			// cards give rows of 3, 3 and 1 with classes aggr_page1_0, aggr_page1_1 and
			// aggr_page1_2; no cards give no rows.
			int N = catList.size();
			int L = 3, q = 0;
			for (int k = 0; k < N; k += L)        // step through the list in sections of L items
			{
				List<Object> subList = catList.subList (k, Math.min (N, k + L));
				for(int m=0; m<subList.size(); m++) {
					JSONObject map3 =  (JSONObject) subList.get(m);
					map3.put("divHeightClass", "aggr_page1_"+q);//No I18N
				}
				// Each row is copied out of the subList view into its own list; the card objects
				// inside are the same ones tagged above.
				sectionList.add(new ArrayList<Object>(subList));      // now add that section
				q++;
			}
			// The two category types for the breadcrumb, in the order type 6 then type 5, each
			// labelled from categoryTypes.
			JSONObject catType = new JSONObject();
			catType.put("name", rb.getString(categoryTypes[1]));//No I18N
			catType.put("type", "6");//No I18N
			JSONObject catType2 = new JSONObject();
			catType2.put("name", rb.getString(categoryTypes[0]));//No I18N
			catType2.put("type", "5");//No I18N
			JSONArray catTypeList = new JSONArray();
			catTypeList.put(catType);
			catTypeList.put(catType2);
			// breadCrumps travels in aggrInputParams; getCategoriesReports reads it back and adds
			// the report list, so that request must carry it.
			JSONObject breadCrumps = new JSONObject();		
			breadCrumps.put("categoryTypes", catTypeList);//No I18N	
			breadCrumps.put("categories", categoryList);	//No I18N
			aggrInputParams.put("breadCrumps", breadCrumps);//No I18N
			
			// Type 5 takes its name from categoryTypes[1] and type 6 from categoryTypes[0]; any
			// other type leaves categoryTypeName unset.
			if(categoryType == 5L) {
				aggrInputParams.put("categoryTypeName", rb.getString(categoryTypes[1]));//No I18N
			} else if(categoryType == 6L) {
				aggrInputParams.put("categoryTypeName", rb.getString(categoryTypes[0]));//No I18N
			}
			aggrInputParams.put("activePage", "page1");	//No I18N
			JSONObject refreshParams = new JSONObject();
			// Nothing is reported unless firstRefreshCrunch is true. Then the first-crunch message
			// is chosen if refreshCrunch is false. Otherwise the still-running message is chosen
			// if isCrunchReset is anything but "false". Type is "info" in both cases.
			boolean firstRefreshCrunch = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("firstRefreshCrunch"));
			boolean refreshCrunch = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("refreshCrunch"));
			String resetCrunch = ADSMPersUtil.getSyMParameter("isCrunchReset");
			String crunchMsg = null;
			if(firstRefreshCrunch){
				if(!refreshCrunch){
					crunchMsg = rb.getString("adap.common.text.firstCrunch");
				}
				else if(!resetCrunch.equalsIgnoreCase("false")){
					crunchMsg = rb.getString("adap.common.text.firstCrunchRunning");
				}
				refreshParams.put("type", "info");
			}		
			// With org.json a null value removes the key, so when no message was chosen
			// refreshParams has no message field.
			refreshParams.put("message",crunchMsg);
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("pageOneList", sectionList);
			returnListMap.put("aggrInputParams", aggrInputParams);
			returnListMap.put("refreshParams", refreshParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch(Exception ex) {
			// Errors inside the try are only printed; no response body is written in that case.
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Serves the second drill-down page, the reports of one category. aggrInputParams must hold
	 * timePeriod, categoryType, categoryId, startTime, endTime and the breadCrumps object from the
	 * first page. Each report with a positive reportSum becomes a card with chart data, a table
	 * and a filter list. Every report, even with a zero sum, goes into the breadcrumb report list.
	 * Cards are grouped in rows of two before sending.
	 */
	public void getCategoriesReports(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject aggrInputParams = null;
		aggrInputParams = reportReqData.getJSONObject("aggrInputParams");	//No I18N
		
		String domainName = reportReqData.optString("domainName");
		int timePeriod = aggrInputParams.getInt("timePeriod");	//No I18N
		Long categoryType = aggrInputParams.getLong("categoryType");	//No I18N
		Long categoryId = aggrInputParams.getLong("categoryId");	//No I18N
		
		// allReports is fixed at true for the getCategoryReports call below.
		boolean allReports = true;
		Long startTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//No I18N
				aggrInputParams.getLong("startTime"), true);	//No I18N
		Long endTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//No I18N
				aggrInputParams.getLong("endTime"), false);	//No I18N
		// Same From/To text as on the first page, rebuilt from the normalized times.
		String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[] {TimeUtil.formatDefaultTimeZoneDate(startTime*1000), TimeUtil.formatDefaultTimeZoneDate(endTime*1000)});
		
		aggrInputParams.put("timeString", timeString);	//No I18N
		aggrInputParams.put("startTime", startTime);	//No I18N		
		aggrInputParams.put("endTime", endTime);	//No I18N
		
		try {			
	    	HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, 5L, Long.valueOf(0));
			String jsonText = ComplianceReportHandler.getCategoryReports(domainName, categoryId, categoryType, paramsMap, allReports, false, request);
			JSONArray obj = new JSONArray(jsonText);
			ArrayList<Object> categories = new ArrayList<Object>();
			ArrayList<Object> sectionList = new ArrayList<Object>();
			JSONArray catReportsList = new JSONArray();
			for(int i=0; i<obj.length(); i++) {
				JSONObject obj2 = obj.getJSONObject(i);
				Long reportSum = obj2.getLong("reportSum");	//No I18N
				
				// Reports with no rows get no card but still appear in catReportsList below.
				if(reportSum > 0) {
					JSONObject category = new JSONObject();
					Boolean isReference = obj2.getBoolean("isReference");	//No I18N
					JSONArray referenceData = null;
					String referenceAlias = null;
					if(isReference) {
						referenceData = obj2.getJSONArray("referenceData");	//No I18N
						referenceAlias = obj2.optString("referenceAlias");	//No I18N
					}
					// These arrays are read with getJSONArray, so each must exist on every report
					// with a positive sum; cvReference and cvAddnReference also need an element 0.
					JSONArray cvReferenceList = obj2.getJSONArray("cvReference");	//No I18N
					JSONArray cvAddnReferenceList = obj2.getJSONArray("cvAddnReference");	//No I18N 
					JSONArray cvName = obj2.getJSONArray("cvName");	//No I18N
					JSONArray alias = obj2.getJSONArray("alias");	//No I18N
					JSONArray cvId = obj2.getJSONArray("cvId");	//No I18N
					
					// The same data array, kept for the table built below.
					JSONArray rowArray = obj2.getJSONArray("data");	//No I18N
					
					JSONObject chartData = new JSONObject();
					chartData.put("data", obj2.get("data"));	//No I18N
					chartData.put("isReference", obj2.get("isReference"));//No I18N
					if(isReference) {
						chartData.put("referenceAlias", obj2.get("referenceAlias"));	//No I18N
						chartData.put("referenceData", obj2.get("referenceData"));	//No I18N
					}
					chartData.put("reportName", obj2.get("reportName"));	//No I18N
					chartData.put("titles", obj2.get("titles"));	//No I18N
					// The card's chart uses the references at index 0, the same index the filter
					// list below marks active.
					chartData.put("cvReference", cvReferenceList.get(0));	//No I18N
					chartData.put("data", obj2.get("data"));	//No I18N
					chartData.put("chartId","catReports"+"_"+domainName+"_"+obj2.get("reportId"));	//No I18N
					chartData.put("page", "page2");	//No I18N	
					chartData.put("graphType", obj2.get("graphType"));	//No I18N
					chartData.put("reportSum", obj2.get("reportSum"));	//No I18N
					chartData.put("cvAddnReference", cvAddnReferenceList.get(0));	//No I18N
					
					JSONObject reportData = new JSONObject();
					reportData.put("colHeaderList", obj2.get("titles"));	//No I18N
					// data is column-major: element k holds every value of column k. colLength,
					// the length of column 0, is the row count, and the nested loops transpose
					// into row-major cells. With aliases [user, count] and data [[a, b], [3, 4]],
					// rowList becomes [[a/user, 3/count], [b/user, 4/count]].
					int colLength = rowArray.getJSONArray(0).length();	
					int referenceDataCounter = 0;
					JSONArray rowList = new JSONArray();
					for(int j=0; j<colLength; j++) {
						JSONArray row = new JSONArray();
						for(int k=0; k<rowArray.length(); k++) {
							JSONArray colArray = rowArray.getJSONArray(k);
							Object refColValue = null;
							// Only cells of the first column carry refColumnValue; the others get
							// null, which org.json drops, so the key is absent on them.
							if(k==0) {
								refColValue = colArray.get(j);
							}
							JSONObject column = new JSONObject();
							column.put("columnValue", colArray.get(j));	//No I18N
							column.put("columnAlias", alias.get(k));	//No I18N
							column.put("visible", true);	//No I18N
							column.put("isData", true);	//No I18N
							column.put("refColumnValue", refColValue);	//No I18N
							column.put("cvReference", cvReferenceList.get(0));	//No I18N
							column.put("cvAddnReference", cvAddnReferenceList.get(0));	//No I18N
							if(isReference) {
								column.put("referenceAlias", referenceAlias);	//No I18N
								// referenceDataCounter advances once per output row, so it equals
								// j and every cell of a row shares referenceData[j]; referenceData
								// needs at least colLength entries.
								column.put("referenceData", referenceData.get(referenceDataCounter));	//No I18N
							}
							column.put("columnIndex", k);	//No I18N
							// Cells after the first column become links when the report has
							// reference data and the value is not "0".
							if(isReference && !colArray.get(j).toString().equals("0") && k!=0) {
								column.put("isLink", true);
							}
							row.put(column);
						}	
						referenceDataCounter++;	
						rowList.put(row);
					}	
					reportData.put("rowList", rowList);	//No I18N
					
					JSONArray filterData = new JSONArray();
					// One filter per cv name; the first is marked active and selected, matching
					// the index-0 references above. Each filter also carries the full name, id and
					// reference lists, the fields getCvIdColumnData reads from filterMapInput.
					for(int l=0; l<cvName.length(); l++) {
						JSONObject filter = new JSONObject();
						if(l==0) {
							filter.put("isActive", true);	//No I18N
							filter.put("selectedFilter", cvName.get(l));	//No I18N
						}
						filter.put("cvName", cvName.get(l));	//No I18N
						filter.put("graphType", obj2.get("graphType"));	//No I18N
						filter.put("reportName", obj2.get("reportName"));	//No I18N
						filter.put("reportId", obj2.get("reportId"));	//No I18N
						filter.put("cvAddnReference", cvAddnReferenceList.get(l));	//No I18N
						filter.put("cvReference", cvReferenceList.get(l));	//No I18N
						filter.put("cvReferenceList", cvReferenceList);	//No I18N
						filter.put("cvAddnReferenceList", cvAddnReferenceList);	//No I18N
						filter.put("cvId", cvId.get(l));	//No I18N
						filter.put("cvIdList", cvId);	//No I18N
						filter.put("cvNameList", cvName);	//No I18N
						filterData.put(filter);
					}
					// A card with a single cv name is marked isSingleFilter.
					if(filterData.length() == 1) {
						category.put("isSingleFilter", true);	//No I18N
					}
					category.put("reportData", reportData);	//No I18N
					category.put("chartData", chartData);	//No I18N
					category.put("filterData", filterData);	//No I18N
									
					categories.add(category);
				}
				JSONObject catReports = new JSONObject();
				catReports.put("categoryId", categoryId);	//No I18N
				catReports.put("categoryType", categoryType);	//No I18N
				catReports.put("reportName", obj2.get("reportName"));	//No I18N
				catReports.put("reportId", obj2.get("reportId"));	//No I18N
				catReportsList.put(catReports);				
			}
			// Rows of L = 2 cards tagged aggr_page2_q: five cards make rows of 2, 2 and 1. Here
			// the subList view itself is added, still backed by categories.
			int N = categories.size();
			int L = 2, q = 0;
			for (int k = 0; k < N; k += L)        // step through the list in sections of L items
			{
				List<Object> subList = categories.subList (k, Math.min (N, k + L));
				for(int m=0; m<subList.size(); m++) {
					JSONObject map3 =  (JSONObject) subList.get(m);
					map3.put("divHeightClass", "aggr_page2_"+q);
				}
				q++;
				sectionList.add(subList);      // now add that section
			}			
			
			// get throws JSONException when breadCrumps is absent, so without the first page's
			// data this request ends in the catch below with nothing sent.
			JSONObject breadCrumps = (JSONObject) aggrInputParams.get("breadCrumps");
			breadCrumps.put("categoryReports",catReportsList);
			aggrInputParams.put("breadCrumps", breadCrumps);	//No I18N

			// No rows means no report of the category had a positive sum, and the empty-table
			// fields carry the no-data message instead.
			if(sectionList.size() == 0) {
				aggrInputParams.put("boldMessage", rb.getString("adap.ChartUtil.No_Data_Available"));//No I18N
				aggrInputParams.put("type", "emptyTable");//No I18N
				aggrInputParams.put("dataEmptyOnSearch", false);//No I18N
			}
			aggrInputParams.put("activePage", "page2");	//No I18N
						
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("pageTwoList", sectionList);
			returnListMap.put("aggrInputParams", aggrInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Rebuilds one report card of the second page for the filter (cv) chosen in filterMapInput.
	 * That object must hold cvId and cvName plus the lists and references a filter from
	 * getCategoriesReports carries. The row count comes from the DE report API or the audit report
	 * API, chosen by isDEView, and rows are fetched for a positive count. The card is built as on
	 * that page, except the active filter is the one named by cvName. When reportSum is zero,
	 * catData stays an empty object.
	 */
	public void getCvIdColumnData(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));	//No I18N
		JSONObject aggrInputParams = null;
		aggrInputParams = reportReqData.getJSONObject("aggrInputParams");	//No I18N
		
		String domainName = reportReqData.optString("domainName");
		int timePeriod = aggrInputParams.getInt("timePeriod");	//No I18N
		Long categoryType = aggrInputParams.getLong("categoryType");	//No I18N
		JSONObject filterMapRequest = reportReqData.getJSONObject("filterMapInput");	//No I18N
		Long cvId = filterMapRequest.getLong("cvId");	//No I18N
		
		// The normalized times feed only paramsMap; aggrInputParams goes back with the times it
		// arrived with.
		Long startTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//No I18N
				aggrInputParams.getLong("startTime"), true);	//No I18N
		Long endTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//No I18N
				aggrInputParams.getLong("endTime"), false);	//No I18N
		
		String jsonText = null;
		try {			
	    	HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, 5L, Long.valueOf(0));
			Long sum = 0L;
			// The count path is chosen by isDEView for the selected cv.
			if(DE.deLegacyViewHandler().isDEView(cvId)){
				sum = (long)AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap);
			}else{
				sum = (long)AuditReportAPI.getInstance().getReportCount(cvId,null,paramsMap,null);
			}
			if(sum >0){
				jsonText = ComplianceReportHandler.getComplianceReportRows(cvId, null, paramsMap, sum).toString();
			}
			JSONObject obj2 = new JSONObject(jsonText);
			JSONObject catData = new JSONObject();
			Long reportSum = obj2.getLong("reportSum");	//No I18N
				
			if(reportSum > 0) {
				Boolean isReference = obj2.getBoolean("isReference");	//No I18N
				JSONArray alias = obj2.getJSONArray("alias");	//No I18N
				JSONArray referenceData = null;
				String referenceAlias = null;
				if(isReference) {
					referenceData = obj2.getJSONArray("referenceData");	//No I18N
					referenceAlias = obj2.optString("referenceAlias");	//No I18N
				}
				JSONArray cvNameList = filterMapRequest.getJSONArray("cvNameList");	//No I18N
				JSONArray cvIdList = filterMapRequest.getJSONArray("cvIdList");	//No I18N
				JSONArray cvReferenceList = filterMapRequest.getJSONArray("cvReferenceList");	//No I18N
				JSONArray cvAddnReferenceList = filterMapRequest.getJSONArray("cvAddnReferenceList");	//No I18N
				Object reportName = filterMapRequest.get("reportName");	//No I18N
				Object reportId = filterMapRequest.get("reportId");	//No I18N
				Object graphType = filterMapRequest.get("graphType");	//No I18N
				String cvName = filterMapRequest.optString("cvName");	//No I18N
				
				JSONObject chartData = new JSONObject();
				chartData.put("data", obj2.get("data"));	//No I18N
				chartData.put("isReference", obj2.get("isReference"));	//No I18N
				chartData.put("reportName", reportName);	//No I18N
				chartData.put("titles", obj2.get("titles"));	//No I18N
				chartData.put("data", obj2.get("data"));	//No I18N
				chartData.put("reportId", reportId);	//No I18N
				// chartId is built from domain and reportId just as getCategoriesReports built it
				// for this report's card.
				chartData.put("chartId", "catReports"+"_"+domainName+"_"+filterMapRequest.get("reportId"));	//No I18N
				chartData.put("page", "page2");	//No I18N	
				chartData.put("graphType", graphType);	//No I18N
				chartData.put("reportSum", obj2.get("reportSum"));	//No I18N
				if(isReference) {
					chartData.put("referenceAlias", obj2.get("referenceAlias"));	//No I18N
					chartData.put("referenceData", obj2.get("referenceData"));	//No I18N
				}
				// The chart and cells use the selected filter's references from filterMapInput,
				// not index 0 of the lists.
				chartData.put("cvAddnReference", filterMapRequest.get("cvAddnReference"));	//No I18N
				chartData.put("cvReference", filterMapRequest.get("cvReference"));	//No I18N 
				
				JSONObject reportData = new JSONObject();
				reportData.put("colHeaderList", obj2.get("titles"));	//No I18N
				JSONArray rowArray = obj2.getJSONArray("data");	//No I18N
				// Same column-major to row-major transpose as in getCategoriesReports.
				int colLength = rowArray.getJSONArray(0).length();	
				int referenceDataCounter = 0;
				JSONArray rowList = new JSONArray();
				for(int j=0; j<colLength; j++) {
					JSONArray row = new JSONArray();
					for(int k=0; k<rowArray.length(); k++) {
						JSONArray colArray = rowArray.getJSONArray(k);
						Object refColValue = null;
						if(k==0) {
							refColValue = colArray.get(j);
						}
						JSONObject column = new JSONObject();
						column.put("columnValue", colArray.get(j));	//No I18N
						column.put("columnAlias", alias.get(k));	//No I18N
						column.put("visible", true);	//No I18N
						column.put("isData", true);	//No I18N
						column.put("refColumnValue", refColValue);	//No I18N
						column.put("cvReference", filterMapRequest.get("cvReference"));	//No I18N
						column.put("cvAddnReference", filterMapRequest.get("cvAddnReference"));	//No I18N
						if(isReference) {
							column.put("referenceAlias", referenceAlias);	//No I18N
							column.put("referenceData", referenceData.get(referenceDataCounter));	//No I18N
						}
						column.put("columnIndex", k);	//No I18N
						if(isReference && !colArray.get(j).toString().equals("0") && k!=0) {
							column.put("isLink", true);
						}
						row.put(column);
					}	
					referenceDataCounter++;	
					rowList.put(row);
				}	
				reportData.put("rowList", rowList);	//No I18N
				
				JSONArray filterData = new JSONArray();
				for(int l=0; l<cvNameList.length(); l++) {
					JSONObject filter = new JSONObject();
					// Active is decided by equality with cvName rather than by position.
					if(cvNameList.get(l).equals(cvName)) {
						filter.put("isActive", true);	//No I18N
						filter.put("selectedFilter", cvNameList.get(l));	//No I18N
					}
					filter.put("cvName", cvNameList.get(l));	//No I18N
					filter.put("graphType", graphType);	//No I18N
					filter.put("reportName", reportName);	//No I18N
					filter.put("reportId", reportId);	//No I18N
					filter.put("graphType", graphType);	//No I18N
					filter.put("cvAddnReference", cvAddnReferenceList.get(l));	//No I18N
					filter.put("cvReference", cvReferenceList.get(l));	//No I18N
					filter.put("cvReferenceList", cvReferenceList);	//No I18N
					filter.put("cvAddnReferenceList", cvAddnReferenceList);	//No I18N
					filter.put("cvIdList", cvIdList);	//No I18N
					filter.put("cvNameList", cvNameList);	//No I18N
					filter.put("cvId", cvIdList.get(l));	//No I18N
					filterData.put(filter);
				}
				
				catData.put("reportData", reportData);	//No I18N
				catData.put("chartData", chartData);	//No I18N
				catData.put("filterData", filterData);	//No I18N
			}
						
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("catData", catData);
			returnListMap.put("aggrInputParams", aggrInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Returns the raw audit rows behind a chart element, one page at a time, for the cv in cvId.
	 * It builds the input parameter map, default sort, visible columns and search criteria, and
	 * builds union SQL when inputData is given. It may replace the search with a condition on the
	 * clicked reference value, then counts the rows. A page of rows then comes from the DE query
	 * path or the audit report API. Failures outside the DE block are printed and leave the
	 * response unwritten.
	 */
	public void getAggrReportData(final HttpServletRequest request, final HttpServletResponse response) {
		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));	
			JSONObject reportInputParams = null;
			reportInputParams = reportReqData.getJSONObject("reportInputParams");	
			// reportId is fixed at 1 for the input-parameter helpers below.
			Long reportId = 1L;
			Long cvId = reportReqData.getLong("cvId");
			boolean isCompliancePopup = true;
			// A missing object_guid array becomes an empty list, so inputParams always holds a
			// list under that key.
			JSONArray objectGuids=reportInputParams.optJSONArray("object_guid");
			ArrayList objectGuidList =null;
			if(objectGuids != null){
				objectGuidList = (ArrayList) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
			}else{
				 objectGuidList = new ArrayList();
			}
			HashMap<String, Object> inputParams = new HashMap<String, Object>();
			inputParams.put("objectClass", reportInputParams.optString("objectClass"));
			inputParams.put("object_guid",objectGuidList);
			// domainName is copied from the outer request object into reportInputParams first, so
			// every later read of it sees the outer value.
			reportInputParams.put("domainName", reportReqData.optString("domainName"));
			inputParams.put("domainName", reportInputParams.optString("domainName"));	
			inputParams.put("objectName",reportInputParams.optString("objectName"));
			
			ServerConfigHandler.getInstance().getRangeList(reportInputParams);
			HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams,reportInputParams.optString("domainName"), reportId);
			inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);
			
			String searchCriteria = null;
			
			// Without a sort column the rows are ordered by TIME_GENERATED, newest first; the
			// choice also feeds the column list below.
			if(!reportInputParams.has("sortColumn")) {
				reportInputParams.put("sortColumn","TIME_GENERATED");
				reportInputParams.put("sortOrder", "DESC");
			}
			ArrayList<HashMap<String,Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, false,reportInputParams.optString("sortColumn"), reportInputParams.optString("sortOrder"), rb);
			Boolean isSearch = false;
			 
			// isSearch records only whether this general search produced criteria; the reference
			// conditions built later do not change it.
			searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams,tableAllColumnList,true);
			if(searchCriteria!=null){
				isSearch = true;
			}
			
			String inputData = reportInputParams.optString("inputData");
			String countSqlString = null;
			String unionSqlString = null;
			int count = 0;
			// inputData selects the stacked-bar path: the cv's AUDSQLQuery row gives QUERY_ID,
			// from which a count query and a row query are built. Otherwise both stay null, which
			// later selects the plain count path.
			if((inputData != null) && !(inputData.equals(""))){
				DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
				Row row = cvDO.getRow("AUDSQLQuery");
				// The cv must have an AUDSQLQuery row; its QUERY_ID is cast to long.
				long queryId = (long)row.get("QUERY_ID");
				countSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData,"countString",queryId);
				unionSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData,"sqlString",queryId);
			}
			// isCompliancePopup is always true, so this block runs on every call.
			if(isCompliancePopup){
				Long startTime = getAggregateTime(reportInputParams.optString("chosenServerValue"), 	//No I18N
						reportInputParams.getLong("startTime"), true);	//No I18N
				Long endTime = getAggregateTime(reportInputParams.optString("chosenServerValue"), 	//No I18N
						reportInputParams.getLong("endTime"), false);	//No I18N
				// FROM and TO hold strings of the normalized epoch seconds.
				inputParamsMap.put("FROM", startTime.toString());
				inputParamsMap.put("TO", endTime.toString());
				// With refAlias present, a condition on the clicked reference value replaces any
				// criteria from getSearchCriteria above. Both branches offer the same three
				// operators: "=" gives alias='value', "like" gives a LIKE pattern that starts with
				// %, and "Others" gives alias NOT IN the first five referenceData entries. Alias
				// and values pass through CommonUtil.sanitizeInputUsingCrit. If op is missing or
				// matches none of these, the earlier criteria stay.
				if(reportInputParams.has("refAlias")){
					if(DE.deLegacyViewHandler().isDEView(cvId)){
						if(reportInputParams.has("op") && reportInputParams.optString("op").equalsIgnoreCase("=")){
							searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true)+"='"+CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refData"), true, false, true)+"'";
						}
						else if(reportInputParams.has("op") && reportInputParams.optString("op").equalsIgnoreCase("like")){
							if(reportInputParams.has("groupId") && (reportInputParams.optInt("groupId")==0 || reportInputParams.optInt("groupId")==1)){
								searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true)+" LIKE '%"+CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refData"), true, true, true)+"}'";
							}else{
								searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true)+" LIKE '%"+CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refData"), true, true, true)+"'";
							}
						}
						else if(reportInputParams.has("op") && reportInputParams.optString("op").equalsIgnoreCase("Others")){
							// referenceData needs at least five entries; with values a to e the
							// result is alias NOT IN ('a','b','c','d','e'), with commas after all
							// but the fifth.
							JSONArray referenceData = reportInputParams.getJSONArray("referenceData");
							searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true) +" NOT IN (";
							for(int k=0;k<5;k++){
								searchCriteria = searchCriteria + "'" +CommonUtil.sanitizeInputUsingCrit(String.valueOf(referenceData.get(k)), true, true, true)+"'";
								if(k<4){
									searchCriteria = searchCriteria + "," ;
								}
							}
							searchCriteria = searchCriteria + ")";
						}
					}
					else{
						if(reportInputParams.has("op") && reportInputParams.optString("op").equalsIgnoreCase("=")){
							searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true)+"='"+CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refData"), true, false, true)+"'";
						}
						else if(reportInputParams.has("op") && reportInputParams.optString("op").equalsIgnoreCase("like")){
							if(reportInputParams.has("groupId") && (reportInputParams.optInt("groupId")==0 || reportInputParams.optInt("groupId")==1)){
								searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true)+" LIKE '%"+CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refData"), true, true, true)+"}'";
							}else{
								searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true)+" LIKE '%"+CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refData"),  true, true, true)+"'";
							}
						}
						else if(reportInputParams.has("op") && reportInputParams.optString("op").equalsIgnoreCase("Others")){
							JSONArray referenceData = reportInputParams.getJSONArray("referenceData");
							searchCriteria = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("refAlias"), true, false, true) +" NOT IN (";
							for(int k=0;k<5;k++){
								searchCriteria = searchCriteria + "'" +CommonUtil.sanitizeInputUsingCrit((String) referenceData.get(k), true, true, true)+"'";
								if(k<4){
									searchCriteria = searchCriteria + "," ;
								}
							}
							searchCriteria = searchCriteria + ")";
						}
					}
				}
				// Any criteria get an extra clause joined by AND. It comes from
				// getaddnSearchCritData when colIndex is given, else from a non-empty
				// addnsearchCriteria, else "1=1", which keeps the AND well formed while matching
				// every row. The chosen clause is also written into reportInputParams and
				// returned.
				if(searchCriteria != null){
					if(reportInputParams.has("colIndex")){
						String colIndex = reportInputParams.optString("colIndex");
						reportInputParams.put("addnsearchCriteria", getaddnSearchCritData(colIndex, cvId));
					}
					else if(!reportInputParams.has("addnsearchCriteria") || reportInputParams.optString("addnsearchCriteria").equalsIgnoreCase("")){
						reportInputParams.put("addnsearchCriteria", "1=1");
					}
					searchCriteria = searchCriteria + " AND " + reportInputParams.optString("addnsearchCriteria");
				}
			}
			// The union count query is used only on the stacked-bar path. The other path first
			// passes the criteria through ReportHandlerUtil.getSearchCriteria with the request and
			// the DE flag, then counts.
			if(countSqlString != null){
				count = AuditReportAPI.getInstance().getReportCount(cvId,searchCriteria,inputParamsMap,countSqlString);
			}
			else{
				searchCriteria = ReportHandlerUtil.getInstance().getSearchCriteria(reportInputParams,searchCriteria,DE.deLegacyViewHandler().isDEView(cvId), request);
				count = AuditReportAPI.getInstance().getReportCount(cvId,searchCriteria,inputParamsMap);
			}
			reportInputParams.put("isSearch", isSearch);
			ArrayList reportsList  = new ArrayList();
			// For DE views, totalHits from the DE query replaces the count from above. The FROM/TO
			// strings are first copied into startTime and endTime of reportInputParams for
			// getDEParams. Errors here are caught locally, so the response is still sent with
			// whatever count and rows were set before the failure.
			if(DE.deLegacyViewHandler().isDEView(cvId)){
				try {
					inputParamsMap.put("isAggregateReport", "true");
					reportInputParams.put("startTime", inputParamsMap.get("FROM"));
					reportInputParams.put("endTime", inputParamsMap.get("TO"));
					DEParams deParams = AggregateDEReportHandler.getDEParams(inputParamsMap,reportInputParams, cvId);
					deParams.viw.query.search_text = AggregateDEReportHandler.getSearchCriteria(searchCriteria);
					HashMap<String,Object> resultMap = DE.reportViewActions().getQueryResult(deParams,tableAllColumnList);
					reportsList = (ArrayList)resultMap.get("rowsList");
					count = (int)resultMap.get("totalHits");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// Other views fetch rows only for a positive count; startValue and rangeValue must
				// parse as integers or parseInt throws into the outer catch.
				if(count > 0) {
					inputParamsMap.put("isAggregateReport", "true");
					inputParamsMap.put("isRevertEnabled", AuditReportAPI.getInstance().isRevertEnabledReport(cvId));
					reportsList = AuditReportAPI.getInstance().getReportRows(cvId, searchCriteria,inputParamsMap,reportInputParams.optString("sortColumn"),reportInputParams.optString("sortOrder"),Integer.parseInt(reportInputParams.optString("startValue")),Integer.parseInt(reportInputParams.optString("rangeValue")),unionSqlString,count, true);	
				}
			}
			reportInputParams.put("totalCount", count);
			// Tab ids derive from cvId: cvId 42 gives tabId_42, #tabId_42 and tabName_42.
			reportInputParams.put("tabId", "tabId_"+cvId);
			reportInputParams.put("tabIdh", "#tabId_"+cvId);
			reportInputParams.put("tabName", "tabName_"+cvId);
			
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("reportData", reportsList);
			returnListMap.put("reportColumnList", tableAllColumnList);
			returnListMap.put("inputParams", reportInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the extra criteria for one column of a reference report. It reads
	 * REF_SEARCH_CRITERIA from the first ComplianceReportMap row whose REFERENCE_CV_ID matches
	 * cvId; the value holds index:criteria entries separated by semicolons. The text after
	 * "colIndex:" up to the next semicolon, or the end, is returned. With "1:A=1;2:B=2" and
	 * colIndex "2" the result is "B=2". No row, a null value, no match or an error all give "1=1".
	 */
	public String getaddnSearchCritData(String colIndex, Long cvId){
		DataSet ds = null;
		Connection connection = null;
		String refSearchCriteria = "1=1";
		try{	
				SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceReportMap"));
				Criteria criteria = new Criteria(com.adventnet.ds.query.Column.getColumn("ComplianceReportMap", "REFERENCE_CV_ID"),cvId,0);
				sq.setCriteria(criteria);
				sq.addSelectColumn(Column.getColumn("ComplianceReportMap", "REF_SEARCH_CRITERIA"));
				RelationalAPI relationalAPI = RelationalAPI.getInstance();
				connection = relationalAPI.getConnection();
				ds = relationalAPI.executeQuery(sq,connection);
				if(ds.next()){
					String searchCriteria = (String) ds.getValue("REF_SEARCH_CRITERIA");
					if(searchCriteria != null){
						int startIndex = searchCriteria.indexOf(colIndex+":");
						if(startIndex!=-1){
							searchCriteria = searchCriteria.substring(startIndex+colIndex.length()+1);
							if(searchCriteria.indexOf(";")!=-1){
								refSearchCriteria = searchCriteria.substring(0,searchCriteria.indexOf(";"));
							}
							else{
								refSearchCriteria = searchCriteria;
							}
						}
					}
				}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return refSearchCriteria;
		}finally{
			// The data set and connection are closed in finally on both the normal and the error
			// path.
			QueryUtil.closeDS(ds, connection);
		}
		return refSearchCriteria;
	}
	
	/**
	 * Serves the third drill-down page, the rows of one report, 25 per page. The report's cv lists
	 * come from getReportCvIdDetails, and the first cv is shown unless the request names cvId.
	 * Without sort and search the initial parameters are used; otherwise an ORDER BY and a LIKE
	 * search from parseSearchString are passed. The result has column headers with sort flags, a
	 * row table, a filter list over all cvs of the report, and empty-table messages when nothing
	 * is found.
	 */
	public void getIndividualReports(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject aggrInputParams = null;
		Long reportCvId = null;
		aggrInputParams = reportReqData.getJSONObject("aggrInputParams");	//No I18N
		if(reportReqData.has("cvId")) {
			reportCvId = reportReqData.getLong("cvId");
		}
		JSONObject pageThreeInputParams = reportReqData.getJSONObject("pageThreeInputParams");
		
		String domainName = reportReqData.optString("domainName");
		int timePeriod = aggrInputParams.getInt("timePeriod");	//No I18N
		Long categoryType = aggrInputParams.getLong("categoryType");	//No I18N
		Long reportId = aggrInputParams.getLong("reportId");	//No I18N
		String reportName = aggrInputParams.optString("reportName");	//No I18N
		
		String sortColumn = pageThreeInputParams.optString("sortColumn");
		String sortOrder = pageThreeInputParams.optString("sortOrder");
		String searchString = pageThreeInputParams.optString("searchString");
		String searchValue = pageThreeInputParams.optString("searchValue");
		// An empty searchString counts as no search; a non-empty one must have the column:value
		// form parseSearchString requires.
		if((searchString != null) && searchString.equals("")) {
			searchString = null;
		}
		if(searchString != null) {
			searchString = parseSearchString(searchString);
		}
		// optLong gives 0 when offset is absent.
		Long offset = pageThreeInputParams.optLong("offset");	//No I18N
		if(offset==null) {
			offset = 0L;
		}
		Long limit = 25L;
		boolean initialView = false;
		// The initial view is the first load: no sort column and no search.
		if(((sortColumn == null) || sortColumn.equals("")) && ((searchString == null) || searchString.equals("")) ) {	//No I18N
			initialView = true;
		}
		Long startTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//NO I18N
				aggrInputParams.getLong("startTime"), true);	//No I18N
		Long endTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//NO I18N
				aggrInputParams.getLong("endTime"), false);	//No I18N
		String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[] {TimeUtil.formatDefaultTimeZoneDate(startTime*1000), TimeUtil.formatDefaultTimeZoneDate(endTime*1000)});
		
		aggrInputParams.put("timeString", timeString);	//No I18N
		aggrInputParams.put("startTime", startTime);	//No I18N
		aggrInputParams.put("endTime", endTime);	//No I18N

		try {			
			// cvList holds four parallel lists: names, ids, references and additional references.
			// They go into cvData1 only when the id list is non-empty; otherwise cvData has no
			// cvId, the getJSONArray call below throws into the catch, and nothing is sent.
			ArrayList<ArrayList<Object>> cvList = ComplianceReportHandler.getReportCvIdDetails(domainName, reportId, request);
			JSONObject cvData1 = new JSONObject();
			if(cvList.get(1).size() > 0) {
				cvData1.put("cvName", new JSONArray(cvList.get(0)));	//No I18N
				cvData1.put("cvId", new JSONArray(cvList.get(1)));	//No I18N
				cvData1.put("cvReference", new JSONArray(cvList.get(2)));	//No I18N
				cvData1.put("cvAddnReference", new JSONArray(cvList.get(3)));	//No I18N
				cvData1.put("reportId", reportId);	//No I18N
			}
			String cvString = cvData1.toString();
			JSONObject cvData = new JSONObject(cvString);
			Long cvId = cvData.getJSONArray("cvId").getLong(0);	//No I18N
			// A cvId in the request selects a specific cv of the report instead of the first one.
			if(reportCvId != null) {
				cvId = reportCvId;
			}
			JSONArray jsonArray = new JSONArray();
			JSONObject reportData1 = null;
			String searchCriteria = null;	
	    	HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			if(initialView) {	
				paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, limit, offset);
			} else {
				searchCriteria = searchString;
				String orderBy = null;
				// orderBy is built only when both sort column and order are non-empty, and is
				// passed through CommonUtil.sanitizeInputUsingCrit for views that are not DE
				// views.
				if((sortColumn != null) && !sortColumn.equals("") && (sortOrder != null) && !sortOrder.equals("")) {	//No I18N
					orderBy = sortColumn + " " + sortOrder;	//No I18N
				}
				if(orderBy != null && !DE.deLegacyViewHandler().isDEView(cvId)){
					orderBy = CommonUtil.sanitizeInputUsingCrit(orderBy, true, true, true);
				}
	    		paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, limit, offset, orderBy);
			}

			// The row count uses the DE report API or the audit report API, depending on the view
			// type.
			Long sum = 0L;
			if(initialView) {
				if(DE.deLegacyViewHandler().isDEView(cvId)){
					sum = (long)AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap);
				}else{
					sum = (long)AuditReportAPI.getInstance().getReportCount(cvId,null,paramsMap,null);
				}
			} else {
				if(sum == 0L) {	
					if(DE.deLegacyViewHandler().isDEView(cvId)){
						sum = (long)AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap);
					}else{
						sum = (long)AuditReportAPI.getInstance().getReportCount(cvId, null, paramsMap, null);
					}				
				} else {
					sum = Long.parseLong(request.getParameter("others"));
				}
			}
			
			// Rows are fetched only for a positive count; otherwise reportData1 stays null and the
			// no-data branch at the end runs.
			if(sum >0){
				reportData1 = ComplianceReportHandler.getComplianceReportRows(cvId, searchCriteria, paramsMap, sum);					
			} else {
				JSONObject reportObj = new JSONObject();
				reportObj.put("reportSum", sum);
				jsonArray.put(reportObj);
			}	
			// totalSum gives the full row count for paging, independent of the 25-row page.
			pageThreeInputParams.put("totalSum", sum);	//No I18N
			JSONObject obj2 = reportData1;
			JSONObject reportData = new JSONObject();
			if(obj2!=null){
				Long reportSum = obj2.getLong("reportSum");	//No I18N
				if(reportSum > 0) {
					JSONObject map1 = new JSONObject();
					Boolean isReference = obj2.getBoolean("isReference");	//No I18N
					if(isReference) {
						map1.put("referenceAlias", obj2.get("referenceAlias"));	//No I18N
						map1.put("referenceData", obj2.get("referenceData"));	//No I18N
					}
					JSONArray alias = obj2.getJSONArray("alias");	//No I18N
					JSONArray titles = obj2.getJSONArray("titles");
					JSONArray referenceData = null;
					String referenceAlias = null;
					if(isReference) {
						referenceData = obj2.getJSONArray("referenceData");	//No I18N
						referenceAlias = obj2.optString("referenceAlias");	//No I18N
					}
					JSONArray cvNameList = cvData.getJSONArray("cvName");	//No I18N
					JSONArray cvIdList = cvData.getJSONArray("cvId");	//No I18N
					JSONArray cvReferenceList = cvData.getJSONArray("cvReference");	//No I18N
					JSONArray cvAddnReferenceList = cvData.getJSONArray("cvAddnReference");	//No I18N
					
					// The page three chart is always built with graph type 2.
					Object graphType = 2;
					map1.put("data", obj2.get("data"));	//No I18N
					map1.put("isReference", obj2.get("isReference"));	//No I18N
					map1.put("reportName", reportName);	//No I18N
					map1.put("titles", obj2.get("titles"));	//No I18N
					map1.put("data", obj2.get("data"));	//No I18N
					map1.put("others", obj2.get("others"));
					map1.put("reportId", reportId);	//No I18N
					map1.put("chartId", "catReports"+"_"+domainName+"_"+reportId);	//No I18N
					map1.put("page", "page3");	//No I18N	
					map1.put("graphType", graphType);	//No I18N
					map1.put("reportSum", obj2.get("reportSum"));	//No I18N
					map1.put("cvAddnReference", cvAddnReferenceList.get(0));	//No I18N
					map1.put("cvReference", cvReferenceList.get(0));	//No I18N 
					
					// Without a requested sort, the headers mark the second column (alias 1) as
					// sorted descending; an alias array shorter than two throws here.
					if(sortColumn.equals("")) {
						sortColumn = alias.get(1).toString();
						sortOrder = "DESC";		//No I18N
					}				
					JSONObject map3 = new JSONObject();
					JSONArray columnHeaderList = new JSONArray();
					// Column 0 is never sortable; it is the searchable column and carries the
					// current searchValue. Every other column is sortable, and the one equal to
					// sortColumn is flagged with its direction.
					for(int b1 = 0;b1 < alias.length();b1++) {
						String displayName = titles.get(b1).toString();
						JSONObject colHeaderMap = new JSONObject();
						if((b1 != 0) && sortColumn.equals(alias.get(b1).toString())) {
							colHeaderMap.put("isSortedColumn", true);	//No I18N
							if(sortOrder.equals("ASC")) {	//No I18N
								colHeaderMap.put("isSortASC", true);	//No I18N
							}else {
								colHeaderMap.put("isSortASC", false);	//No I18N
							}
						}
						colHeaderMap.put("sortOrder", sortOrder);	//No I18N
						if(b1 != 0) {
							colHeaderMap.put("sortenabled", true);	//No I18N
						}
						if(b1 == 0) {
							colHeaderMap.put("searchenabled", true);	//No I18N
							colHeaderMap.put("searchValue", searchValue);	//No I18N
						}
						colHeaderMap.put("displayName", displayName);	//No I18N
						colHeaderMap.put("columnAlias", alias.get(b1));	//No I18N
						if(b1 != 0) {
							colHeaderMap.put("isSortEnabled", true);	//No I18N
						} else {
							colHeaderMap.put("isSortEnabled", false);	//No I18N
						}
						columnHeaderList.put(colHeaderMap);
					}
					map3.put("colHeaderList", columnHeaderList);	//No I18N
					
					JSONArray rowArray = obj2.getJSONArray("data");	//No I18N
					int colLength = rowArray.getJSONArray(0).length();	
					int referenceDataCounter = 0;
					JSONArray rowList = new JSONArray();
					for(int j=0; j<colLength; j++) {
						JSONArray row = new JSONArray();
						for(int k=0; k<rowArray.length(); k++) {
							JSONArray colArray = rowArray.getJSONArray(k);
							Object refColValue = null;
							if(k==0) {
								refColValue = colArray.get(j);
							}
							JSONObject colMap = new JSONObject();
							colMap.put("columnValue", colArray.get(j));	//No I18N
							colMap.put("columnAlias", alias.get(k));	//No I18N
							colMap.put("visible", true);	//No I18N
							colMap.put("isData", true);	//No I18N
							colMap.put("refColumnValue", refColValue);	//No I18N
							colMap.put("cvReference", cvReferenceList.get(0));	//No I18N
							colMap.put("cvAddnReference", cvAddnReferenceList.get(0));	//No I18N
							if(isReference) {
								colMap.put("referenceAlias", referenceAlias);	//No I18N
								colMap.put("referenceData", referenceData.get(referenceDataCounter));	//No I18N
							}
							colMap.put("columnIndex", k);	//No I18N
							// Same link rule as on the second page: reference data present, a
							// non-zero value and not the first column.
							if(isReference && !colArray.get(j).toString().equals("0") && k!=0) {
								colMap.put("isLink", true);
							}
							row.put(colMap);
						}	
						referenceDataCounter++;	
						rowList.put(row);
					}	
					
					JSONArray filterList = new JSONArray();
					// The first cv of the report's list is marked active and selected.
					for(int filterIdx=0; filterIdx<cvNameList.length(); filterIdx++) {
						JSONObject filterMap = new JSONObject();
						if(filterIdx==0) {
							filterMap.put("isActive", true);	//No I18N
							filterMap.put("selectedFilter", cvNameList.get(filterIdx));	//No I18N
						}
						filterMap.put("cvName", cvNameList.get(filterIdx));	//No I18N
						filterMap.put("graphType", graphType);	//No I18N
						filterMap.put("reportName", reportName);	//No I18N
						filterMap.put("reportId", reportId);	//No I18N
						filterMap.put("graphType", graphType);	//No I18N
						filterMap.put("cvAddnReference", cvAddnReferenceList.get(filterIdx));	//No I18N
						filterMap.put("cvReference", cvReferenceList.get(filterIdx));	//No I18N
						filterMap.put("cvReferenceList", cvReferenceList);	//No I18N
						filterMap.put("cvAddnReferenceList", cvAddnReferenceList);	//No I18N
						filterMap.put("cvIdList", cvIdList);	//No I18N
						filterMap.put("cvNameList", cvNameList);	//No I18N
						filterMap.put("cvId", cvIdList.get(filterIdx));	//No I18N
						filterList.put(filterMap);
					}
					
					// A table that is empty after a search also gets the clear-search message,
					// dataEmptyOnSearch true and the emptyTableAction name.
					if(rowList.length() == 0) {
						aggrInputParams.put("boldMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
						aggrInputParams.put("type", "emptyTable");
						aggrInputParams.put("dataEmptyOnSearch", false);
						aggrInputParams.put("message", "");
						if((searchString != null) && !searchString.equals("")) {
							aggrInputParams.put("message", rb.getString("adap.common.text.clear_search"));
							aggrInputParams.put("dataEmptyOnSearch", true);
							aggrInputParams.put("actionName", "emptyTableAction");
						}						
					}
					map3.put("rowList", rowList);	//No I18N
					reportData.put("reportData", map3);	//No I18N
					reportData.put("chartData", map1);	//No I18N
					reportData.put("filterData", filterList);	//No I18N
				}
			} else {
				// Same empty-table fields when no rows were fetched at all.
				aggrInputParams.put("boldMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
				aggrInputParams.put("type", "emptyTable");
				aggrInputParams.put("dataEmptyOnSearch", false);
				aggrInputParams.put("message", "");
				if((searchString != null) && !searchString.equals("")) {
					aggrInputParams.put("message", rb.getString("adap.common.text.clear_search"));
					aggrInputParams.put("dataEmptyOnSearch", true);
					aggrInputParams.put("actionName", "emptyTableAction");
				}
			}
			aggrInputParams.put("activePage", "page3");	//No I18N
						
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("reportData", reportData);
			returnListMap.put("aggrInputParams", aggrInputParams);
			returnListMap.put("pageThreeInputParams", pageThreeInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Turns "column:value" into a LIKE condition. The split keeps everything after the first colon
	 * as the value, which is escaped for LIKE. A value without "*" is wrapped in % on both sides;
	 * otherwise each "*" becomes %. "NAME:john" gives NAME LIKE '%john%', and "NAME:jo*n" gives
	 * NAME LIKE 'jo%n'. Input with no colon has no second part and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String parseSearchString(String searchString) {
		String[] searchVal = searchString.split(":", 2);
		searchVal[1] = EscapeUtil.escSplCharsAsSQLForLike(searchVal[1].trim());
		if (searchVal[1].indexOf("*") == -1) {
			searchVal[1] = "%" + searchVal[1] + "%";
		} else {
			while (searchVal[1].indexOf("*") != -1) {
				searchVal[1] = searchVal[1].replace("*", "%");
			}

		}
		return searchVal[0].trim() + " LIKE '" + searchVal[1].trim()+"'";
	}

	
	/**
	 * Rebuilds the third page for another cv of the same report, chosen in filterMapInput.
	 * initialView is fixed at true, so the first 25 rows with the initial parameters are used. The
	 * headers are sorted on the second alias descending, and the active filter is the one whose
	 * name equals cvName. Chart and cell references come from filterMapInput rather than from the
	 * report's lists.
	 */
	public void getCvIdIndividualReports(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject aggrInputParams = null;
		aggrInputParams = reportReqData.getJSONObject("aggrInputParams");	//No I18N
		JSONObject pageThreeInputParams = reportReqData.getJSONObject("pageThreeInputParams");
		
		String domainName = reportReqData.optString("domainName");
		int timePeriod = aggrInputParams.getInt("timePeriod");	//No I18N
		Long categoryType = aggrInputParams.getLong("categoryType");	//No I18N
		Long reportId = aggrInputParams.getLong("reportId");	//No I18N
		JSONObject filterMapRequest = reportReqData.getJSONObject("filterMapInput");	//No I18N
		// The chosen filter's cvId decides both the count path and the rows read.
		Long cvId = filterMapRequest.getLong("cvId");	//No I18N
				
		Long offset = 0L;
		Long limit = 25L;	
		Boolean isInitial = true;
		boolean initialView = isInitial;	
		Long startTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//NO I18N
				aggrInputParams.getLong("startTime"), true);	//No I18N
		Long endTime = getAggregateTime(aggrInputParams.optString("chosenServerValue"), 	//NO I18N
				aggrInputParams.getLong("endTime"), false);	//No I18N
		
		try {			
			JSONArray jsonArray = new JSONArray();
			JSONObject reportData1 = null;
			String searchCriteria = null;	
	    	HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			if(initialView) {	
				paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, limit, offset);
			} else {
				searchCriteria = request.getParameter("searchCriteria");
				if(searchCriteria!=null) {
					searchCriteria = parseSearchString(searchCriteria);
				}
				String orderBy = request.getParameter("orderBy");
				if(!DE.deLegacyViewHandler().isDEView(cvId)){
					orderBy = CommonUtil.sanitizeInputUsingCrit(orderBy, true, true, true);
				}
	    		paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, limit, offset, orderBy);
			}

			Long sum = 0L;
			if(initialView) {
				if(DE.deLegacyViewHandler().isDEView(cvId)) {
					sum = (long)AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap);
				} else {
					sum = (long)AuditReportAPI.getInstance().getReportCount(cvId,null,paramsMap,null);
				}
			} else {
				if(sum == 0L) {	
					if(DE.deLegacyViewHandler().isDEView(cvId)) {
						sum = (long)AuditDEReportAPI.getInstance().getDEReportCount(cvId, paramsMap);
					} else {
						sum = (long)AuditReportAPI.getInstance().getReportCount(cvId, searchCriteria, paramsMap, null);
					}
				} else {
					sum = Long.parseLong(request.getParameter("others"));
				}
			}
			
			if(sum > 0) {
				reportData1 = ComplianceReportHandler.getComplianceReportRows(cvId, searchCriteria, paramsMap, sum);					
			} else {
				JSONObject reportObj = new JSONObject();
				reportObj.put("reportSum", sum);
				jsonArray.put(reportObj);
			}	
			
			JSONObject obj2 = reportData1;
			JSONObject reportData = new JSONObject();
			Long reportSum = obj2.getLong("reportSum");	//No I18N	
			
			if(reportSum > 0) {
				JSONObject map1 = new JSONObject();
				Boolean isReference = obj2.getBoolean("isReference");	//No I18N
				if(isReference) {
					map1.put("referenceAlias", obj2.get("referenceAlias"));	//No I18N
					map1.put("referenceData", obj2.get("referenceData"));	//No I18N
				}
				JSONArray alias = obj2.getJSONArray("alias");	//No I18N
				JSONArray titles = obj2.getJSONArray("titles");
				JSONArray referenceData = null;
				String referenceAlias = null;
				if(isReference) {
					referenceData = obj2.getJSONArray("referenceData");	//No I18N
					referenceAlias = obj2.optString("referenceAlias");	//No I18N
				}
				JSONArray cvNameList = filterMapRequest.getJSONArray("cvNameList");	//No I18N
				JSONArray cvIdList = filterMapRequest.getJSONArray("cvIdList");	//No I18N
				JSONArray cvReferenceList = filterMapRequest.getJSONArray("cvReferenceList");	//No I18N
				JSONArray cvAddnReferenceList = filterMapRequest.getJSONArray("cvAddnReferenceList");	//No I18N
				Object reportName = "testing";
				Object graphType = 2;
				String cvName = filterMapRequest.optString("cvName");	//No I18N
				
				map1.put("data", obj2.get("data"));	//No I18N
				map1.put("isReference", obj2.get("isReference"));	//No I18N
				map1.put("reportName", reportName);	//No I18N
				map1.put("titles", obj2.get("titles"));	//No I18N
				map1.put("data", obj2.get("data"));	//No I18N
				map1.put("others", obj2.get("others"));
				map1.put("reportId", reportId);	//No I18N
				map1.put("chartId", "catReports"+"_"+domainName+"_"+reportId);	//No I18N
				map1.put("page", "page3");	//No I18N	
				map1.put("graphType", graphType);	//No I18N
				map1.put("reportSum", obj2.get("reportSum"));	//No I18N
				map1.put("cvAddnReference", filterMapRequest.get("cvAddnReference"));	//No I18N
				map1.put("cvReference", filterMapRequest.get("cvReference"));	//No I18N 
				
				// The sort markers always fall on the second column, descending.
				String sortColumn = alias.get(1).toString();	
				String sortOrder = "DESC";	//No I18N
				JSONObject map3 = new JSONObject();
				JSONArray columnHeaderList = new JSONArray();
				for(int b1 = 0;b1 < alias.length();b1++) {
					String displayName = titles.get(b1).toString();
					JSONObject colHeaderMap = new JSONObject();
					if((b1 != 0) && sortColumn.equals(alias.get(b1).toString())) {
						colHeaderMap.put("isSortedColumn", true);	//No I18N
						if(sortOrder.equals("ASC")) {	//No I18N
							colHeaderMap.put("isSortASC", true);	//No I18N
						}else {
							colHeaderMap.put("isSortASC", false);	//No I18N
						}
					}
					colHeaderMap.put("sortOrder", sortOrder);	//No I18N
					if(b1 != 0) {
						colHeaderMap.put("sortenabled", true);	//No I18N
					}
					if(b1 == 0) {
						colHeaderMap.put("searchenabled", true);	//No I18N
					}
					colHeaderMap.put("displayName", displayName);	//No I18N
					colHeaderMap.put("columnAlias", alias.get(b1));	//No I18N
					if(b1 != 0) {
						colHeaderMap.put("isSortEnabled", true);	//No I18N
					} else {
						colHeaderMap.put("isSortEnabled", false);	//No I18N
					}
					columnHeaderList.put(colHeaderMap);
				}
				map3.put("colHeaderList", columnHeaderList);	//No I18N
				
				JSONArray rowArray = obj2.getJSONArray("data");	//No I18N
				int colLength = rowArray.getJSONArray(0).length();	
				int referenceDataCounter = 0;
				JSONArray rowList = new JSONArray();
				for(int j=0; j<colLength; j++) {
					JSONArray row = new JSONArray();
					for(int k=0; k<rowArray.length(); k++) {
						JSONArray colArray = rowArray.getJSONArray(k);
						Object refColValue = null;
						if(k==0) {
							refColValue = colArray.get(j);
						}
						JSONObject colMap = new JSONObject();
						colMap.put("columnValue", colArray.get(j));	//No I18N
						colMap.put("columnAlias", alias.get(k));	//No I18N
						colMap.put("visible", true);	//No I18N
						colMap.put("isData", true);	//No I18N
						colMap.put("refColumnValue", refColValue);	//No I18N
						colMap.put("cvReference", filterMapRequest.get("cvReference"));	//No I18N
						colMap.put("cvAddnReference", filterMapRequest.get("cvAddnReference"));	//No I18N
						if(isReference) {
							colMap.put("referenceAlias", referenceAlias);	//No I18N
							colMap.put("referenceData", referenceData.get(referenceDataCounter));	//No I18N
						}
						colMap.put("columnIndex", k);	//No I18N
						if(isReference && !colArray.get(j).toString().equals("0") && k!=0) {
							colMap.put("isLink", true);
						}
						row.put(colMap);
					}	
					referenceDataCounter++;	
					rowList.put(row);
				}	
				
				JSONArray filterList = new JSONArray();
				for(int filterIdx=0; filterIdx<cvNameList.length(); filterIdx++) {
					JSONObject filterMap = new JSONObject();
					if(cvNameList.get(filterIdx).equals(cvName)) {
						filterMap.put("isActive", true);	//No I18N
						filterMap.put("selectedFilter", cvNameList.get(filterIdx));	//No I18N
					}
					filterMap.put("cvName", cvNameList.get(filterIdx));	//No I18N
					filterMap.put("graphType", graphType);	//No I18N
					filterMap.put("reportName", reportName);	//No I18N
					filterMap.put("reportId", reportId);	//No I18N
					filterMap.put("graphType", graphType);	//No I18N
					filterMap.put("cvAddnReference", cvAddnReferenceList.get(filterIdx));	//No I18N
					filterMap.put("cvReference", cvReferenceList.get(filterIdx));	//No I18N
					filterMap.put("cvReferenceList", cvReferenceList);	//No I18N
					filterMap.put("cvAddnReferenceList", cvAddnReferenceList);	//No I18N
					filterMap.put("cvIdList", cvIdList);	//No I18N
					filterMap.put("cvNameList", cvNameList);	//No I18N
					filterMap.put("cvId", cvIdList.get(filterIdx));	//No I18N
					filterList.put(filterMap);
				}
				map3.put("rowList", rowList);	//No I18N
				reportData.put("reportData", map3);	//No I18N
				reportData.put("chartData", map1);	//No I18N
				reportData.put("filterData", filterList);	//No I18N
			} 
						
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("reportData", reportData);
			returnListMap.put("aggrInputParams", aggrInputParams);
			returnListMap.put("pageThreeInputParams", pageThreeInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Exports one cv's rows for the chosen range, passing limit -1 and offset 0 to getParamsMap
	 * with the sort from sortColumnExport and sortOrderExport. DE views go to
	 * AggregateDEReportHandler.exportDESummaryReport, followed by an empty JSON object in the
	 * response. Other views go to ExportUtil.exportReport, and this method writes nothing after
	 * it. timePeriod, startTime, endTime, categoryType and cvId must be numeric, or parsing throws
	 * into the catch.
	 */
	public void exportSummaryReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		try {
			String domainName = request.getParameter("domainName");
			int timePeriod = Integer.parseInt(request.getParameter("timePeriod"));	//No I18N
			
			Long startTime = getAggregateTime(request.getParameter("chosenServerValue"), Long.parseLong(request.getParameter("startTime")), true);	//No I18N
			Long endTime = getAggregateTime(request.getParameter("chosenServerValue"), Long.parseLong(request.getParameter("endTime")), false);	//No I18N
			Long categoryType = Long.parseLong(request.getParameter("categoryType"));	//No I18N
			Long offset = 0L;
			Long limit = -1L;
			
			Long cvID = Long.parseLong(request.getParameter("cvId"));	//No I18N
			// The two export sort parameters are joined with a space; for non-DE views the result
			// is sanitized with different flags than on page three.
			String orderBy = request.getParameter("sortColumnExport")+" "+ request.getParameter("sortOrderExport");	//No I18N
			if(!DE.deLegacyViewHandler().isDEView(cvID)){
				orderBy = CommonUtil.sanitizeInputUsingCrit(orderBy, false, false, true);
			}
    		HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, true, limit, offset, orderBy);
			// FROM and TO are set again as strings of the normalized seconds after getParamsMap.
			paramsMap.put("FROM", startTime.toString());//No I18N
			paramsMap.put("TO", endTime.toString());//No I18N
			paramsMap.put("objectName",null);
			
			String searchCriteria=null;
			
			HashMap<String, Object> reportMap = new HashMap<String, Object>();
			
			reportMap.put("TITLE", request.getParameter("reportName"));//No I18N
			reportMap.put("DESCRIPTION", request.getParameter("description"));//No I18N
			reportMap.put("JASPER_NAME", "UserDetails.xml");
			if(DE.deLegacyViewHandler().isDEView(cvID)) {
				AggregateDEReportHandler.exportDESummaryReport(cvID, reportMap, domainName, searchCriteria, request.getParameter("reportType"), paramsMap, null, request, response);//No I18N
				JsonResponse.getInstance().sendResponse(response, new JSONObject().toString());
			} else {
				ExportUtil.exportReport(cvID, reportMap, domainName, searchCriteria, request.getParameter("reportType"), paramsMap, null, request, response);//No I18N
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Exports the full summary for a category type. getFullExportData gathers the list, and an
	 * empty list only produces a log line. Otherwise the list goes into the parameter map under
	 * isComplianceSummaryReport, with the searched user name when isSearch is true, and
	 * ExportUtil.exportReport runs for a cv id read through DBObjectUtil.getUVHValues.
	 */
	public void exportFullSummaryReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String domainName = request.getParameter("domainName");
			int timePeriod = Integer.parseInt(request.getParameter("timePeriod"));	//No I18N
			boolean isSearch = Boolean.parseBoolean(request.getParameter("isSearch"));
			
			Long startTime = getAggregateTime(request.getParameter("chosenServerValue"), Long.parseLong(request.getParameter("startTime")), true);	//No I18N
			Long endTime = getAggregateTime(request.getParameter("chosenServerValue"), Long.parseLong(request.getParameter("endTime")), false);	//No I18N
			Long categoryType = Long.parseLong(request.getParameter("categoryType"));	//No I18N
			// The raw timePeriod string is put on the request as an attribute before
			// getFullExportData receives the request.
			request.setAttribute("timePeriod", request.getParameter("timePeriod"));
			
	    	HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, categoryType, false, Long.valueOf(0), Long.valueOf(0));
			ArrayList<HashMap<String,Object>> exportList = ComplianceReportHandler.getFullExportData(domainName, categoryType, paramsMap, startTime, endTime, isSearch, request);
			if(exportList.size() > 0) {
				paramsMap.put("FROM", startTime.toString());//No I18N
				paramsMap.put("TO", endTime.toString());//No I18N
				paramsMap.put("objectName",null);
				paramsMap.put("isComplianceSummaryReport", exportList);
				if(isSearch) {
					paramsMap.put("searchObj", request.getParameter("username"));
				}
				// The export cv id is resolved through DBObjectUtil.getUVHValues from the
				// AUDCVConfig lookup key.
				Long cvID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:54000");	//No I18N
				String searchCriteria=null;
				
				HashMap<String, Object> reportMap = new HashMap<String, Object>();
				
				reportMap.put("JASPER_NAME", "UserDetails.xml");
				ExportUtil.exportReport(cvID, reportMap, domainName, searchCriteria, request.getParameter("reportType"), paramsMap, null, request, response);//No I18N
			} else {
				logger.log(Level.INFO, "Empty Export List");//No I18N
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Answers an object search for the query parameter with the result list and count from
	 * ComplianceReportHandler.getObjectsList, echoing the query string back.
	 */
	public void getUserSearch(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
	
		String searchString = request.getParameter("query");
		try {	
			JSONObject retObj = new JSONObject();
			JSONObject resultList = ComplianceReportHandler.getObjectsList(searchString);
			retObj.put("searchResults", resultList.get("result"));	//No I18N
			retObj.put("searchCount", resultList.get("count"));	//No I18N
			retObj.put("searchString", searchString);	//No I18N
			JsonResponse.getInstance().sendResponse(response, retObj.toString());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Serves the per-user search view, with the period defaulting to yesterday (code 0).
	 * getCategorySum returns groups, each labelled by its count field. Each group's categories are
	 * split into rows of three, and each category lists its reports with sums, reference data and
	 * non-zero sub-reports. Crunch status and export permission are added as on the first page.
	 */
	public void getSearchResults(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));	
		JSONObject searchInputParams = null;
		searchInputParams = reportReqData.getJSONObject("inputParams");
				
		String domainName = reportReqData.optString("domainName");
		if(!searchInputParams.has("timePeriod")) {
			searchInputParams.put("timePeriod", 0);
		}
		if(!searchInputParams.has("startTime")) {
			HashMap<String, Long> periodMap = getTimePeriod(0);
			searchInputParams.put("startTime", periodMap.get("startTime"));
			searchInputParams.put("endTime", periodMap.get("endTime"));
			searchInputParams.put("chosenServerValue","0");
		}
		if(!searchInputParams.has("timeList")) {
			searchInputParams.put("timeList", getTimeList(rb));
		}
		int timePeriod = searchInputParams.getInt("timePeriod");	
		
		Long startTime = getAggregateTime(searchInputParams.optString("chosenServerValue"), searchInputParams.getLong("startTime"), true);
		Long endTime = getAggregateTime(searchInputParams.optString("chosenServerValue"), searchInputParams.getLong("endTime"), false);
		String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[] {TimeUtil.formatDefaultTimeZoneDate(startTime*1000), TimeUtil.formatDefaultTimeZoneDate(endTime*1000)});
		
		searchInputParams.put("timeString", timeString);
		JSONObject userDetails = reportReqData.getJSONObject("userDetails");
		// The user details and the period code are set as request attributes before
		// getCategorySum, which receives the request.
		request.setAttribute("usersid", userDetails.optString("usersid"));
		request.setAttribute("samaccountname", userDetails.optString("samaccountname"));
		request.setAttribute("timePeriod", searchInputParams.optString("timePeriod"));
		try {						
			HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, startTime, endTime, timePeriod, 5L, false, Long.valueOf(0), Long.valueOf(0));
			// This overload gets the times, category type 0 and the flag true; its elements carry
			// count and groups.
			String jsonText = ComplianceReportHandler.getCategorySum(domainName, 0L, paramsMap, startTime, endTime, true, request);
			JSONArray obj = new JSONArray(jsonText);			
			JSONArray groupArray = new JSONArray();			
			for(int i=0; i<obj.length(); i++) {
				JSONObject obj2 = obj.getJSONObject(i);
				JSONObject group = new JSONObject();
				// The count field picks the group: 0 object history, 1 logon activity, 2 user
				// actions, each with matching collapse and heading ids. Any other value leaves the
				// group without name or ids.
				if(obj2.getInt("count") == 0) {
					group.put("name", rb.getString("adap.UserSearch.Object_History")+" "+userDetails.optString("username"));
					group.put("collapseId", "collapse_0");
					group.put("collapseIdh", "#collapse_0");
					group.put("headingId", "heading_0");
					group.put("groupId", 0);
				} else if(obj2.getInt("count") == 1) {
					group.put("name", rb.getString("adap.UserSearch.Logon_Activity")+" "+userDetails.optString("username"));
					group.put("collapseId", "collapse_1");
					group.put("collapseIdh", "#collapse_1");
					group.put("headingId", "heading_1");
					group.put("groupId", 1);
				} else if(obj2.getInt("count") == 2) {
					group.put("name", rb.getString("adap.UserSearch.User_Actions")+" "+userDetails.optString("username"));
					group.put("collapseId", "collapse_2");
					group.put("collapseIdh", "#collapse_2");
					group.put("headingId", "heading_2");
					group.put("groupId", 2);
				}
				JSONArray catList = obj2.getJSONArray("groups");
				JSONArray sectionArray = new JSONArray();
				JSONArray categoryArray = new JSONArray();
				// s counts categories in the current row, and the row closes after every third
				// one. The final row is always added, since its length is then 0, 1 or 2. Three
				// categories give [[c0,c1,c2],[]], four give [[c0,c1,c2],[c3]], and none give
				// [[]].
				for(int j=0, s=0; j<catList.length(); j++) {
					JSONObject obj3 = catList.getJSONObject(j);
					JSONObject category = new JSONObject();
					category.put("name", obj3.optString("categoryName"));
					category.put("categorySum", obj3.optString("categorySum"));
					category.put("categoryId", obj3.optString("categoryId"));
					category.put("categoryType", obj3.optString("categoryType"));
					JSONArray reportList = obj3.getJSONArray("reports");
					JSONArray reportArray = new JSONArray();					
					for(int k=0; k<reportList.length(); k++) {
						JSONObject obj4 = reportList.getJSONObject(k);
						JSONObject report = new JSONObject();
						report.put("name", obj4.optString("reportName"));
						report.put("cvId", obj4.optString("cvId"));
						JSONObject cvAddnReferenceArray = null;
						// Reference fields are copied only for reference reports. The additional
						// references are parsed by getReferenceArray, and key "1" belongs to the
						// report itself.
						if(obj4.getBoolean("isReference")) {
							report.put("referenceAlias", obj4.optString("referenceAlias"));
							report.put("cvReference", obj4.optString("cvReference"));
							report.put("isReference", obj4.optString("isReference"));
							if(obj4.has("cvAddnReference")) {
								cvAddnReferenceArray = getReferenceArray(obj4.optString("cvAddnReference"));
								report.put("cvAddnReference", cvAddnReferenceArray.optString(String.valueOf(1)));
							}
						}
						// sumList is parallel to titles: element 0 is the report total, and
						// element l is the sum of the sub-report titled at l.
						report.put("reportSum", obj4.getJSONArray("sumList").get(0));
						JSONArray subReportList = obj4.getJSONArray("titles");
						JSONArray sumList = obj4.getJSONArray("sumList");
						JSONArray subReportArray = new JSONArray();
						if(subReportList.length()>1){
							// Sub-reports start at title 1; sub-report l takes the additional
							// reference under key l+1, and those with a zero sum are dropped. With
							// "1:x;2:y;3:z", the report gets x and the sub-reports at titles 1 and
							// 2 get y and z.
							for(int l=1;l<subReportList.length();l++){
								String obj5 = subReportList.get(l).toString();
								JSONObject subReport = new JSONObject();
								subReport.put("name", obj5);
								subReport.put("subReportSum", sumList.getLong(l));
								if(obj4.getBoolean("isReference") && cvAddnReferenceArray!=null) {
									subReport.put("cvAddnReference", cvAddnReferenceArray.optString(String.valueOf(l+1)));
								}
								if(subReport.getLong("subReportSum") >0) {
									subReportArray.put(subReport);
								}
							}
						}
						report.put("subReportList", subReportArray);
						reportArray.put(report);
					}
					category.put("reportList", reportArray);
					categoryArray.put(category);
					if(s == 2) {
						sectionArray.put(categoryArray);
						categoryArray = new JSONArray();
						s = 0;
					} else {
						s++;
					}
				}
				if(categoryArray.length()<3) {
					sectionArray.put(categoryArray);
				}
				group.put("categoryList", sectionArray);
				groupArray.put(group);									
			}
			
			if(groupArray.length() == 0) {
				searchInputParams.put("boldMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
				searchInputParams.put("type", "emptyTable");
			}
			
			// Same crunch status rules as in getCategoriesSum.
			JSONObject refrehsParams = new JSONObject();
			boolean firstRefreshCrunch = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("firstRefreshCrunch"));
			boolean refreshCrunch = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("refreshCrunch"));
			String resetCrunch = ADSMPersUtil.getSyMParameter("isCrunchReset");
			String crunchMsg = null;
			if(firstRefreshCrunch){
				if(!refreshCrunch){
					crunchMsg = rb.getString("adap.common.text.firstCrunch");
				}	
				else if(!resetCrunch.equalsIgnoreCase("false")){
					crunchMsg = rb.getString("adap.common.text.firstCrunchRunning");
				}
				refrehsParams.put("type", "info");
			}		
			refrehsParams.put("message",crunchMsg);
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
				// Export permission comes from the session's ADAP_AUTH_OBJ, as on the first page.
				Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
			returnListMap.put("showExport", showExport);
			returnListMap.put("searchData", groupArray);
			returnListMap.put("userDetails", userDetails);
			returnListMap.put("searchInputParams", searchInputParams);
			returnListMap.put("refreshParams", refrehsParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Parses "k:value;k:value" into a JSON object. The key is the first character of each part,
	 * and the value starts two characters in, after the separator: "1:abc;2:def" gives
	 * {"1":"abc","2":"def"}. A repeated key keeps its last value, and a part shorter than two
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public JSONObject getReferenceArray(String cvAddnReference) throws Exception {
		String[] refParts = cvAddnReference.split(";");
		JSONObject refMap = new JSONObject();
		for(int i=0;i<refParts.length;i++){
			refMap.put(refParts[i].substring(0, 1),refParts[i].substring(2, refParts[i].length()));
		}
		return refMap;
	}
	
	/**
	 * Runs a data crunch on demand when isCrunchingEnabled is true; otherwise it returns without
	 * writing a response. The refreshCrunch parameter acts as a busy flag: it must read "false" to
	 * start, is set to "true" for the run and back to "false" afterwards. Any other value yields
	 * the already-in-progress message. An exception sets msgType to failure, with the exception's
	 * message as the text.
	 */
	public void refreshCrunch(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if(isCrunchingEnabled){
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String msgTxt = rb.getString("adap_aggregatereports.finished_the_crunching_process");
			String msgType = "info";
			try{
				boolean firstRefreshCrunch = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("firstRefreshCrunch"));
				String refreshCrunch = ADSMPersUtil.getSyMParameter("refreshCrunch");
					if(refreshCrunch.equals("false")){
						ADSMPersUtil.updateSyMParameter("refreshCrunch","true");
						// refreshCruncher runs when firstRefreshCrunch is false; otherwise
						// oneTimeCrunch(true) runs.
						if(!firstRefreshCrunch){
							DataCruncher.refreshCruncher();
						}
						else{
							DataCruncher.oneTimeCrunch(true);
						}
						ADSMPersUtil.updateSyMParameter("refreshCrunch","false");
				}
				else{
					msgTxt = rb.getString("adap_AggregateReports.refreshing_data_is_already_in_progress_please_wait_for_a_while");
				}
				
			}
			catch (Exception ex) {
				ex.printStackTrace();
				msgTxt = ex.getMessage();
				msgType = "failure";
			}
			JSONObject returnListMap = new JSONObject();
			returnListMap.put("msgTxt", msgTxt);
			returnListMap.put("msgType", msgType);
			JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
		}
	}
}
