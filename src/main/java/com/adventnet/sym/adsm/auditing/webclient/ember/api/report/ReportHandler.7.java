package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.calvodex.dataengine.controller.DE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {

	public int getReportCount(JSONObject reportInputParams,
			JSONObject tabInputParams, AdventNetResourceBundle rb,
			ADAPAuthObject authObject, HttpServletRequest request)

	{
		int count = 0;
		try {
			Long cvId = tabInputParams.getLong("cvId");
			reportInputParams.getLong("reportId");
			String countSqlString = null;

			reportInputParams.put("deEnabled",
					DE.deLegacyViewHandler().isDEView(cvId));

			HashMap<String, Object> inputParamsMap = getInputParamsMap(reportInputParams);

			Boolean isRealTimeReport = false;
			if (reportInputParams.has("isRealTimeReport")) {
				isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
			}
			String timeString = "";
			if (reportInputParams.has("domainChanged")
					&& reportInputParams.getBoolean("domainChanged")) {
				// The domain changed, so the chart selection (x value and
				// input data) is dropped.
				tabInputParams.remove("xColumnValue");
				tabInputParams.remove("inputData");
			}
			String inputData = tabInputParams.optString("inputData");
			if (!isRealTimeReport) {
				inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams
						.optString("startDate")));
				inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams
						.optString("endDate")));
			} else {
				if (reportInputParams.has("genId")) {
					inputParamsMap.put("guidStr",
							"'" + reportInputParams.optString("genId") + "'");
				}
				if (reportInputParams.has("userGuidStr")) {
					inputParamsMap.put("userGuidStr", JSONUtil.JSONArrayToString(
							new JSONArray(reportInputParams.optString("userGuidStr")),
							true,true));
				}
				if (reportInputParams.has("machineGuidStr")) {
					inputParamsMap.put("machineGuidStr", JSONUtil
							.JSONArrayToString(new JSONArray(reportInputParams
									.optString("machineGuidStr")) ,true,false));
				}
				reportInputhandlingForAnalytics(reportInputParams, inputParamsMap, rb);
			}
			if(reportInputParams.has("threatMachineName")) {
				inputParamsMap.put("threatMachineName",reportInputParams.optString("threatMachineName"));
			}

			HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams
					.get("tableViewConfig"));
			if (!tabInputParams.has("sortColumn")
					|| tabInputParams.get("sortColumn") == null) {
				String sortColumn = (String) tableViewConfig.get("SORTCOLUMN");
				String sortOrder = (String) tableViewConfig.get("SORTORDER");
				Integer rangeValue = (Integer) tableViewConfig.get("PAGELENGTH");
				tabInputParams.put("sortColumn", sortColumn);
				tabInputParams.put("sortOrder", sortOrder);
				tabInputParams.put("rangeValue", rangeValue);
			}

			if (inputData != null && !inputData.equals("")) {
				DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
				Row row = cvDO.getRow("AUDSQLQuery");
				long queryId = (Long) row.get("QUERY_ID");
				countSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "countString", queryId);
			}
			String searchCriteria = null;

			Integer businessHour = reportInputParams.optInt("businessHour");

			String businessHourString = "";
			if (businessHour != null) {
				if (businessHour == 0) {
					businessHourString = "false";
				} else if (businessHour == 1) {
					businessHourString = "business";
				} else if (businessHour == 2) {
					businessHourString = "nonbusiness";
				}
			}
			String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString,true);
			if ( businessCriteria != null
					&& cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
				String oper = " and ";
				if( ! businessHourString.equalsIgnoreCase("business") ) {
					oper = " or ";
				}
				businessCriteria = "("+businessCriteria+ oper +businessCriteria.replaceAll("time_generated", "outtime")+")";
			}

			ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil
					.getInstance().getVisibleColumnList(cvId, true, true,
							true,
							tabInputParams.optString("sortColumn")
									.toString(),
							tabInputParams.optString("sortOrder"), rb);

			String fileSummaryCriteria = ReportHandlerUtil.getInstance()
					.getFileSummaryCriteria(tabInputParams);

			if (!fileSummaryCriteria.isEmpty()) {

				if (DE.deLegacyViewHandler().isDEView(cvId)) {
					searchCriteria = fileSummaryCriteria
							+ " AND "
							+tabInputParams
									.optString("fileSummarySearchKey")
							+ "='"
							+ tabInputParams
									.optString("fileSummarySearchValue") + "'";
				} else {
					searchCriteria = fileSummaryCriteria
							+ " AND "
							+ CommonUtil.sanitizeInputUsingCrit(tabInputParams
									.optString("fileSummarySearchKey"), false, false,true)
							+ "='"
							+ CommonUtil.sanitizeInputUsingCrit(tabInputParams
									.optString("fileSummarySearchValue"), true, false,true) + "'";

				}

				String addnsearchCriteria = getSearchCriteria(
						tabInputParams, tableAllColumnList, true);

				if (addnsearchCriteria != null) {
					searchCriteria = searchCriteria + " AND "
							+ addnsearchCriteria;
				}
			} else {

				searchCriteria = getSearchCriteria(tabInputParams,
						tableAllColumnList, true);

			}
			if(businessCriteria != null) {
				if( searchCriteria != null ) {
					searchCriteria = searchCriteria + " AND "+businessCriteria;
				}else {
					searchCriteria = businessCriteria;
				}
			}
			inputParamsMap.put("catchException", "false");
			inputParamsMap = ReportHandler.addOUDelegation(authObject,reportInputParams.optString("domainName"),inputParamsMap);
			Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");
			if(cvId.equals(gpoCvId)){
				String guidStr = (String)inputParamsMap.get("guidStr");
				if(guidStr != null){
					guidStr = guidStr.replaceAll("\\%", "");
					inputParamsMap.put("guidStr", guidStr);
				}
			}
			if(searchCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30101"))){
				searchCriteria = searchCriteria.replace("time_generated", "LAST_ACCESS_TIME");
			}

			// Build the criteria from the user names listed in users.csv in the working directory.
			if(tabInputParams.optString("searchCriteria").contains("getfromcsv") || 
					(tabInputParams.has("advSearchData") && tabInputParams.getJSONObject("advSearchData").optString("searchQuery").contains("getfromcsv"))){
				Scanner sc= new Scanner(new File(System.getProperty("user.dir")+File.separator+"users.csv"));
				String query = "( USER_PRINCIPAL_NAME LIKE '%"+ CommonUtil.sanitizeInputUsingCrit(sc.next(),true,true,true) +"%'";
				while(sc.hasNext()){
					query=query.concat(" OR USER_PRINCIPAL_NAME LIKE '%"+CommonUtil.sanitizeInputUsingCrit(sc.next(),true,true,true) +"%'");
				}
				sc.close();
				query=query.concat(" )");
				tabInputParams.put("searchCriteria", query);
				searchCriteria = query;
			}
			if (!DE.deLegacyViewHandler().isDEView(cvId)) {
				if (countSqlString != null) {
					count = AuditReportAPI.getInstance().getReportCount(cvId,
							searchCriteria, inputParamsMap, countSqlString);
				} else {
					searchCriteria = ReportHandlerUtil.getInstance().getSearchCriteria(tabInputParams,
							searchCriteria, DE.deLegacyViewHandler().isDEView(cvId),request);
					count = AuditReportAPI.getInstance().getReportCount(cvId,
							searchCriteria, inputParamsMap);
				}

			}
			if (count == -1) {
				tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
				count = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public void getReportDataCount(HttpServletRequest request,
			HttpServletResponse response) {
		try {

			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute(
					"ADAP_AUTH_OBJ");
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
					.getBundle(request);
			JSONObject reportReqData = null;
			if(request.getParameter("data") != null) {
				reportReqData = new  JSONObject(request.getParameter("data"));
			}else if(request.getParameter("JSONString") != null) {
				reportReqData = new  JSONObject(request.getParameter("JSONString"));
			}
			JSONObject tabInputParams = reportReqData
					.getJSONObject("tabInputParams");
			JSONObject reportInputParams = null;
			reportInputParams = reportReqData
					.getJSONObject("reportInputParams");
			String domainName = reportReqData.optString("domainName","");
			reportInputParams.put("domainName", domainName);
			Long reportId = reportReqData.getLong("reportId");
			reportInputParams.put("reportId", reportId);
			Long cvId = reportReqData.getLong("cvId");
			tabInputParams.put("cvId", cvId);

			int count = getReportCount(reportInputParams,
					tabInputParams, rb, authObject, request);
			tabInputParams.put("totalCount", count);
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("tabInputParams", tabInputParams);
			String responseString = APIUtil.getInstance().mapToJSONString(
					new HashMap<String, Object>(returnListMap));
			JsonResponse.getInstance().sendResponse(response, responseString);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public JSONObject getReportChartData(HttpServletRequest request,HttpServletResponse response){
	    return getReportChartData(request,response,true);

	}

}
