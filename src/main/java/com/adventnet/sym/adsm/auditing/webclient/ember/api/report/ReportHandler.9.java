package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditDEReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {

    /**
     * Builds the report rows behind a selected graph point, together with the column list and
     * search options, and records an audit entry.
     *
     * Input is read from the "data" or "JSONString" request parameter:
     *   { domainName, cvId, reportId, tabChartData,
     *     reportInputParams / inputParams { reportId, reportDetailsMap, startDate, endDate, tableViewConfig, businessHour },
     *     tabInputParams { cvId, graphOptId, inputData, startValue, rangeValue, restoreRequestEnabled, sortColumn, sortOrder, tabChartData } }
     *
     * Output: { reportData, reportColumnList, tableSearchOptions, inputParams, tabInputParams }
     *
     * @param request
     * @param response
     * @param sendResponse when true the result is written to the response and null is returned
     * @param isQueryExecutionNeeded when false no report rows are fetched
     * @return the result, or null when it was sent or an error occurred
     */
    public JSONObject reportGraphUnderlyingData(HttpServletRequest request, HttpServletResponse response, boolean sendResponse, boolean isQueryExecutionNeeded) {
        try {
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = null;
            if (request.getParameter("data")!=null){
                reportReqData = new JSONObject(request.getParameter("data"));
            }else if(request.getParameter("JSONString") != null) {
                reportReqData = new JSONObject(request.getParameter("JSONString"));
            }
            JSONObject reportInputParams = null;
            if(reportReqData.has("reportInputParams")) {
                reportInputParams = reportReqData.getJSONObject("reportInputParams");
            }else if(reportReqData.has("inputParams")) {
                reportInputParams = reportReqData.getJSONObject("inputParams");
            }
            String domainName  = reportReqData.optString("domainName", "");
            reportInputParams.put("domainName",domainName);
            JSONObject tabInputParams = null ;
            tabInputParams = reportReqData.getJSONObject("tabInputParams");
            JSONObject tabChartData = null;
            if(reportReqData.has("tabChartData")){
                 tabChartData = reportReqData.getJSONObject("tabChartData");
            }else if(tabInputParams.has("tabChartData")){
                 tabChartData = new JSONObject(tabInputParams.getJSONObject("tabChartData"));
            }
            Long reportId = 0l;
            if(reportReqData.has("reportId")) {
                reportId = reportReqData.getLong("reportId");
            }else {
                reportId = reportInputParams.getLong("reportId");
            }
            reportInputParams.put("reportId", reportId);
            JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
            Long cvId = 0l;
            if(reportReqData.has("cvId")) {
                cvId = reportReqData.getLong("cvId");
            }else {
                cvId = tabInputParams.getLong("cvId");
            }
            tabInputParams.put("cvId", cvId);
            reportInputParams.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));
            HashMap<String, Object> inputParamsMap = getInputParamsMap(reportInputParams);

            HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams.get("tableViewConfig"));

            tabInputParams.remove("searchCriteria");
            
            // Fall back to the view's configured sort when none was requested
            if (!tabInputParams.has("sortColumn") || tabInputParams.get("sortColumn") == null) {
            	String sortColumn= (String) tableViewConfig.get("SORTCOLUMN");
            	String sortOrder= (String) tableViewConfig.get("SORTORDER");
            	
            	tabInputParams.put("sortColumn", sortColumn);
            	tabInputParams.put("sortOrder", sortOrder);

            }
            

            ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, tabInputParams.optString("sortColumn").toString(), tabInputParams.optString("sortOrder"), tabInputParams.optBoolean("restoreRequestEnabled"), rb);            				
            Boolean isSearch = false;
            reportInputParams.put("isSearch", isSearch);
            Long graphOptId = Long.parseLong(tabInputParams.optString("graphOptId"));
            String inputData = tabInputParams.optString("inputData");
            if(!DE.deLegacyViewHandler().isDEView(cvId)) {
                inputData = CommonUtil.sanitizeInputUsingCrit(inputData,false,false,true);
            }
            JSONObject timeSeriesMap = new JSONObject();
            timeSeriesMap.put("startDate", CommonUtil.getLongStrFromStr(reportInputParams.getString("startDate")));
            timeSeriesMap.put("endDate", CommonUtil.getLongStrFromStr(reportInputParams.getString("endDate")));
            String xColumnValue = AuditDEReportAPI.getInstance().getXColumnValue(cvId, graphOptId, inputData, timeSeriesMap);

            Integer businessHour = reportInputParams.optInt("businessHour");
            String businessHourString="";
            
            
            if(businessHour!=null) {
            	if(businessHour.intValue()==0) {
            		businessHourString="false";
            	}
            	else if(businessHour.intValue()==1) {
            		businessHourString="business";
            	}
            	else if(businessHour.intValue()==2) {
            		businessHourString="nonbusiness";
            	}
            }

            String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString,true);
            
            // For this view the business/non-business criteria is checked on both the in time and the out time
            if(businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))){
            	String oper=" and ";
            	if(!businessHourString.equalsIgnoreCase("business")) {
            		oper=" or ";
            	}
            	businessCriteria= "(" + businessCriteria + oper + businessCriteria.replaceAll("time_generated", "outtime") + ")";

            }
            
            if (businessCriteria != null && xColumnValue != null && !DE.deLegacyViewHandler().isDEView(cvId)) {
                xColumnValue = xColumnValue + " AND " + businessCriteria;
            }
            
            inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);
            int count =0;
            ArrayList reportsList = new ArrayList();
            if (isQueryExecutionNeeded) {
                if(DE.deLegacyViewHandler().isDEView(cvId)) {
                    DEParams deParams = getDEParams(inputParamsMap,tabInputParams,reportInputParams);
                    if(xColumnValue!=null&&!xColumnValue.startsWith("null")) {                                         //No I18N
                        String[] andTokens = xColumnValue.split(" AND ");
                        xColumnValue = "";                                                      //No I18N
                        int tokenIndex = 0;
                        for(String andToken : andTokens) {
                            andToken = andToken.trim();
                            String[] searchTokens = andToken.split(":");
                            String searchVal = searchTokens[1];
                            if(searchVal.equals("\"\\-\"")){                                         //No I18N
                                searchVal="*";                                                  //No I18N
                                andToken = DRQuery.buildSingleQueryClauseStr(searchTokens[0],searchVal,2,false,false);        //No I18N
                            }
                            if(tokenIndex == 0) {
                                xColumnValue = andToken;
                            }else {
                                xColumnValue = xColumnValue + " AND "+andToken;                 //NO I18N
                            }
                            tokenIndex++;
                        }
                        deParams.viw.query.search_text = xColumnValue;
                        if(deParams.viw.extra_params.containsKey("OU_GUID")) {          //No I18N
                            if(deParams.viw.query.search_text == null) {
                                deParams.viw.query.search_text = "USER_OU_GUID:{{:OU_GUID:}}";      //No I18N
                            }else {
                                deParams.viw.query.search_text = deParams.viw.query.search_text+" AND USER_OU_GUID:{{:OU_GUID:}}";        //No I18N
                            }
                        }
                        HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, AuditReportAPI.getInstance().getVisibleColumnList(cvId));
                        reportsList = (ArrayList) resultMap.get("rowsList");
                        count = (Integer) resultMap.get("totalHits");

                        
                    }else {
                        reportsList = new ArrayList();
                        count = 0;
                    }
                }else {
                    JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");
                inputParamsMap.put("isRevertEnabled",reportMap.get("IS_REVERT_ENABLED"));
                count = AuditReportAPI.getInstance().getRowsCount(cvId, graphOptId, inputData, inputParamsMap, xColumnValue);
                reportsList = AuditReportAPI.getInstance().getReportRows(cvId, graphOptId, inputData, inputParamsMap, xColumnValue, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), Integer.parseInt(tabInputParams.optString("startValue")), Integer.parseInt(tabInputParams.optString("rangeValue")), count, Boolean.valueOf(true), tabInputParams.optBoolean("restoreRequestEnabled"));
                }
            }
            
            
            // Filter text shown above the underlying data
            if (tabChartData.optString("xlabel").equals("HOUR")) {
                String [] hrs = inputData.split(";;;");
                if (StringUtils.isNumeric(hrs[0])) {
                    inputData = "( HOURS "+hrs[0]+" To "+(Integer.parseInt(hrs[0])+1)+" )";
                }
                else {
                    inputData="";
                }
            }
            
            if(inputData.contains(";;")) {
                inputData = inputData.replace(";;", ":");
            }
            inputData = reportDetailsMap.optString("AUDIT_REPORT_NAME") + ":" + inputData;
            tabInputParams.put("totalCount", count);
            tabInputParams.put("showFilterText", true);
            tabInputParams.put("filterText", inputData);
            tabInputParams.put("xColumnValue", xColumnValue);
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "Reports", rb.handleGetObject("adap.AuditReportAction.audit_entry.Report_Graph_underlying_data_generated", new String[] { rb.getString(reportDetailsMap.optString("AUDIT_REPORT_NAME").toString()) }), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.Generate_Report_graph_underlying_data", "-" }));
            HashMap<String, Object> returnListMap = new HashMap();
            if(isQueryExecutionNeeded){
                returnListMap.put("reportData",reportsList);
            }
            returnListMap.put("reportColumnList",tableAllColumnList);
            JSONObject tableSearchOptions = getAdvSearchOptions(tabInputParams,tableAllColumnList,rb);
            tableSearchOptions.put("searchGroups",new JSONArray());
            tableSearchOptions.put("searchQuery","");
            tabInputParams.put("isSearch",false);
            tabInputParams.put("tabChartData",tabChartData);
            tabInputParams.put("searchData",new JSONObject());
            returnListMap.put("tableSearchOptions" , tableSearchOptions);
            returnListMap.put("inputParams",reportInputParams);
            returnListMap.put("tabInputParams", tabInputParams);
            if(sendResponse){
                JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
                return null;
            }else{
                return APIUtil.getInstance().mapToJSONObject(new HashMap(returnListMap));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

/**
	 * This method will save the selected columns in reports/graphs, or reset them to the default or all columns
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void saveAddOrRemoveColumns(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String message ="Successfully updated report columns";
		Boolean type=true;
		JSONObject reportReqData = null;
		Boolean defaultflag = false;
		Boolean showAllColFlag = false;
		try {
			AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle(request);
			reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = null;
			reportInputParams = reportReqData.getJSONObject("inputParams");
			JSONObject tabInputParams = null;
			tabInputParams = reportReqData.getJSONObject("tabInputParams");
			Boolean flag=reportInputParams.optBoolean("isAlertView");
			Long cvId = (Long) reportReqData.optLong("cvId");
			tabInputParams.put("cvId", cvId);
			if(flag!=null&&flag) {
				String uvhString = "AUDCVConfig:cv_id:15006";
				cvId= (Long) DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			}

			String defaultCol = reportInputParams.optString("defaultCol",null);
			String allCol = reportInputParams.optString("allCol",null);

			if((defaultCol != null) && (!defaultCol.equalsIgnoreCase("null"))) {
				AUDCustomViewAPI.getInstance().setToDefaultColumn(cvId);
				showAllColFlag = checkShowAllColFlag(cvId);
			}else if((allCol != null) && (!allCol.equalsIgnoreCase("null"))){
				AUDCustomViewAPI.getInstance().updateColumnList(cvId,null);
				defaultflag = checkDefaultFlag(cvId);
			}
			else{
				ArrayList<Object> colIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportInputParams.getJSONArray("columnIds"));
				Long [] visibleColumns = new Long[colIdList.size()];
				for(int i=0;i<colIdList.size();i++) {
					visibleColumns[i] = Long.valueOf(colIdList.get(i).toString());
				}
				AUDCustomViewAPI.getInstance().updateColumnList(cvId,visibleColumns);
				defaultflag = checkDefaultFlag(cvId);
				showAllColFlag = checkShowAllColFlag(cvId);
			}

			if(flag==null||!flag) {
			//Audit report column changes
			String category = "Reports";
			String msg = "adap.AuditReportAction.audit_entry.report_column_changed";
			JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
			boolean isASA = reportInputParams.optBoolean("isASA", false);
			if (isASA) {
				category = "Attack Surface Analyzer";
				msg = "adap.AuditAsaAction.audit_entry.asa_column_changed";
			}
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, category, rb.handleGetObject(msg, new String[] { rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME")) }), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Column_changed", "-" }));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", message);
		returnListMap.put("msgType", type);
		returnListMap.put("defaultflag", defaultflag);
		returnListMap.put("showAllColFlag", showAllColFlag);
		JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
	}
	
	// True when a column with a default index has a visibility other than its default one
	public static Boolean checkDefaultFlag(final Long cvId) throws Exception
	{
		Boolean defaultflag = false;
		final Criteria c = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
		DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("AUDColumnConfiguration", c);
		if (!dObj.isEmpty()) {
			final Iterator<?> it = dObj.getRows("AUDColumnConfiguration", (Criteria) null);
			while (it.hasNext()) {
				final Row s = (Row) it.next();
				final int defaultColumnIndexInDB = Integer.parseInt(s.get("DEFAULTCOLUMNINDEX").toString());
				if (s.get("VISIBLE") != s.get("DEFAULTVISIBLE") && defaultColumnIndexInDB != -1) {

					defaultflag =  true;
					break;
				}
			}
		}
		return defaultflag;
	}

	// True when a column with a default index is hidden
	public static Boolean checkShowAllColFlag(final Long cvId) throws Exception
	{
		Boolean showAllColFlag = false;
		final Criteria c = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
		DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("AUDColumnConfiguration", c);
		if (!dObj.isEmpty()) {
			final Iterator<?> it = dObj.getRows("AUDColumnConfiguration", (Criteria) null);
			while (it.hasNext()) {
				final Row s = (Row) it.next();
				final int defaultColumnIndexInDB = Integer.parseInt(s.get("DEFAULTCOLUMNINDEX").toString());
				if (!((Boolean) s.get("VISIBLE")) && defaultColumnIndexInDB != -1) {

					showAllColFlag =  true;
					break;
				}
			}
		}
		return showAllColFlag;
	}

}
