/*
 * Turns an aggregate-report export request into a JSON export task. The request's JSON payload
 * supplies report and tab parameters, which are resolved into an input-parameter map: date range
 * or real-time text, domain and object selection, and business-hour filter. That map then drives
 * the SQL string for the custom view. The export object carries that SQL, display metadata, the
 * login id and a DEParams built by DEExporter, and exportObject queues it with AdapExporter. The
 * request's tab and report JSON objects are changed along the way, and later steps read keys that
 * earlier steps wrote into them.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.common.server.export.AdapExporter;
import com.adventnet.sym.adsm.common.server.export.AdapExporterUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AggregateReportExporter {

	/**
	 * Does nothing unless the caller flags an aggregate report; the object queued may be empty or
	 * partly filled if building it failed.
	 */
	public static void exportObject(HttpServletRequest request, HttpServletResponse response, boolean isAggregateReport)
	{
		if(isAggregateReport)
		{
			JSONObject exportObject = getExportObjectFromRequest(request);
			new AdapExporter().addExportTask(request,exportObject);
		}
		
		
	}

	/**
	 * Any exception, including a missing attribute or key, is only printed, and the object is
	 * returned with whatever was put before the failure. Report types other than AggregateReport
	 * yield an empty object.
	 */
	public static JSONObject getExportObjectFromRequest(HttpServletRequest request)
	{
		JSONObject exportObject = new JSONObject();
		try
		{
			AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = null;
			// Without this attribute reportReqData stays null, so the next line throws and control
			// goes to the catch.
			if(request.getAttribute("JSONString") != null) {//No I18N
				reportReqData = new JSONObject(	(String)request.getAttribute("JSONString"));//No I18N
			}
			JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");//No I18N
			JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");//No I18N
			String exportType = reportReqData.getString("exportType");//No I18N
			String domainName = reportReqData.getString("domainName");//No I18N
			
			reportInputParams.put("domainName",domainName);//No I18N

			String reportType = reportInputParams.getString("reportType");//No I18N
			if(reportType.equalsIgnoreCase("AggregateReport"))//No I18N
			{
				// optLong gives 0 when reportId is absent, and that 0 is passed on to the lookups
				// and stored in the export.
				Long reportId = reportInputParams.optLong("reportId");//No I18N

				JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");//No I18N
			    JSONObject tableViewConfig = reportInputParams.getJSONObject("tableViewConfig");//No I18N
				Long cvId = tabInputParams.getLong("cvId");
				// Decides whether the plain-SQL business criteria is added below, and is passed
				// both in inputParams and in the export.
				boolean isDEEnabled = DE.deLegacyViewHandler().isDEView(cvId);
				AdapExporterUtil.addColumnList(exportObject, cvId);
					
			    //If user is sorting and exporting, then we need to take that sorted order

		        if(!tabInputParams.has("sortColumn")) //No I18N
				{
		        	// Without a client-chosen sort, the view's stored sort column and order become
		        	// the defaults; both keys are read again for the SQL props and for DEParams.
		        	tabInputParams.put("sortColumn",tableViewConfig.getString("SORTCOLUMN"));//No I18N
		        	tabInputParams.put("sortOrder",tableViewConfig.getString("SORTORDER"));//No I18N
				}
				String searchCriteria = null;

				HashMap<String, Object> inputParams = new HashMap<>();
				inputParams.put("domainName", domainName);//No I18N
				inputParams.put("deEnabled",isDEEnabled);

				Boolean isRealTimeReport = false;
				if(reportInputParams.has("isRealTimeReport")){
					isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
				}

				//get start Date and endDate (if not realtime
				String timeString="";
				if(!isRealTimeReport){
					inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.getString("startDate")));
					inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.getString("endDate")));
					
					// The dates are scaled from seconds to milliseconds for display, e.g. 5
					// becomes 5000, and are inserted into the localized range text. A non-numeric
					// date throws here.
					timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time",new String[] {TimeUtil.formatDate(Long.parseLong(reportInputParams.getString("startDate"))*1000L), 
							TimeUtil.formatDate(Long.parseLong(reportInputParams.getString("endDate"))*1000L)});
				}
				else{
					timeString=rb.getString("adap.common.text.realTime");
				}
				reportInputParams.put("timeString",timeString);
				HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams,domainName,reportId);

				// Domain All marks every domain, and every object when objectInput is true;
				// objectInput is read with getBoolean, so it must be present in that case.
				if(domainName.equalsIgnoreCase("All")){
					inputParamsMap.put("showAllDomains", "true");
					if(reportInputParams.getBoolean("objectInput")){//No I18N
						inputParamsMap.put("allObjectSelected", "true");
					}
				}

				if(!isRealTimeReport){
					inputParamsMap.put("FROM",CommonUtil.getLongStrFromStr(reportInputParams.getString("startDate")));
					inputParamsMap.put("TO",CommonUtil.getLongStrFromStr(reportInputParams.getString("endDate")));
				}
				else{
					if(reportInputParams.has("genId")){
						// The generated id becomes a quoted SQL literal with embedded single
						// quotes doubled, e.g. ab'c becomes 'ab''c'.
						inputParamsMap.put("guidStr","'"+reportInputParams.getString("genId").replace("'", "''")+"'");
					}
					ReportHandler.getInstance().reportInputhandlingForAnalytics(reportInputParams,inputParamsMap,rb);

				}

			
				// The returned map replaces the one built so far, so every later step reads this
				// result.
				inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams,inputParamsMap,reportId);

				// optInt returns 0 when businessHour is absent, so a missing value maps to
				// "false". Values other than 0, 1 or 2 leave the string empty.
				Integer businessHour = reportInputParams.optInt("businessHour");//No I18N
				String businessHourString = "";//No I18N
				if(businessHour != null)
				{
					if(businessHour == 0)
					{
						businessHourString = "false";//No I18N
					}
					else if(businessHour == 1)
					{
						businessHourString = "business";//No I18N
					}
					else if(businessHour == 2)
					{
						businessHourString = "nonbusiness";//No I18N
					}
				}

				String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);
				if (businessCriteria!=null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050"))) {//No I18N
					inputParamsMap.put("searchCritBusiness", businessCriteria);//No I18N
				}

				// searchCriteria is still null on reaching here, so the else branch applies. The
				// business criteria then becomes the whole search criteria, except for the view
				// matched by the 15092 key or when the data engine is on.
				if ( (! cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) && (businessCriteria!=null) && (!isDEEnabled)) {
					if (searchCriteria != null) {
						searchCriteria = searchCriteria + " AND " + businessCriteria;//No I18N
					} else {
						searchCriteria = businessCriteria;
					}
				}


				String inputData = tabInputParams.optString("inputData");//No I18N

				//used only for stacked bar chart view. will be null in basic report
				String unionSqlString=null;

				// optString yields an empty string when inputData is absent, so the union query is
				// built only when the tab supplies inputData. Its query id comes from the
				// AUDSQLQuery row of the view's graph data object.
				if(inputData != null && !inputData.equals("")){//No I18N

					DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
					Row row = cvDO.getRow("AUDSQLQuery");    //No I18N
					long queryId = (Long)row.get("QUERY_ID");//No I18N

					unionSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "sqlString", queryId);//No I18N
				}

				HashMap<String, Object> addionalSQLPropsMap = new HashMap<>();
				addionalSQLPropsMap.put("sortColumn", tabInputParams.getString("sortColumn"));//No I18N
				addionalSQLPropsMap.put("sortOrder", tabInputParams.getString("sortOrder"));//No I18N

				// Paging is fixed at start 1 and 25 rows, overwriting values sent by the tab,
				// before the SQL is generated.
				tabInputParams.put("startValue",1);//No I18N
				tabInputParams.put("rangeValue",25);//No I18N
				addionalSQLPropsMap.put("startIndex",tabInputParams.getInt("startValue"));//No I18N
				addionalSQLPropsMap.put("noOfObjects",tabInputParams.getInt("rangeValue"));//No I18N
				addionalSQLPropsMap.put("cvId",cvId);												


				String sqlString = null;
				if(unionSqlString != null){//No I18N
					sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId,searchCriteria,inputParamsMap,addionalSQLPropsMap,unionSqlString, 0);
				}
				else{
					sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId,searchCriteria,inputParamsMap,addionalSQLPropsMap,0);
				}	

				sqlString = AdapExporterUtil.sqlStringChangeForExport(addionalSQLPropsMap, sqlString);

				//put all the export param attributes

				exportObject.put("sqlString",sqlString);//No I18N
				exportObject.put("exportType",exportType);//No I18N
				exportObject.put("reportType",reportType);//No I18N
				exportObject.put("objectName","-");//No I18N
				exportObject.put("reportName",tabInputParams.get("displayName"));//No I18N
				exportObject.put("timeString",timeString);//No I18N
				exportObject.put("domainName",domainName);//No I18N
				exportObject.put("annotation",reportMap.getString("DESCRIPTION"));//No I18N
				exportObject.put("businessHour", reportInputParams.optInt("businessHour"));//No I18N
				Credential cred = AuthUtil.getUserCredential();
				// Falls back to login id 1 when no credential is bound; the same id formats the
				// generated time.
				Long loginId = 1L;
				if(cred != null)
				{
					loginId = cred.getLoginId();
				}
				exportObject.put("loginId", loginId);//No I18N

				if (reportInputParams.has("bhName")) {//No I18N
					exportObject.put("bhName",reportInputParams.get("bhName"));//No I18N
				}

				// The resource bundle, the input map and DEParams are stored as plain Java values
				// in the JSON object rather than as JSON.
				exportObject.put("rb",rb);//No I18N
				exportObject.put("cvId", cvId);//No I18N
				exportObject.put("displayType",reportMap.get("DISPLAY_TYPE"));//No I18N
				exportObject.put("reportId", reportId);//No I18N
				exportObject.put("generatedTime", TimeUtil.formatDate(System.currentTimeMillis(), "", loginId));//No I18N
				exportObject.put("inputParamsMap", (Object) inputParamsMap);//No I18N
				exportObject.put("searchCriteria", searchCriteria);//No I18N

				// Must follow the puts above, because getDEParams reads searchCriteria and
				// exportType from exportObject. It may also add allObjectSelected to
				// inputParamsMap, the same map already stored in the export.
				DEParams deParams = DEExporter.getDEParams(inputParamsMap,tabInputParams,reportInputParams,exportObject,domainName);
				// These view fields are filled here because getDEParams leaves them unset.
				deParams.viw.viw_name = (String)tabInputParams.get("displayName");//No I18N
				deParams.viw.display_type = (String)reportMap.get("DISPLAY_TYPE");//No I18N
				deParams.viw.time_text = timeString;
				exportObject.put("deParams",deParams);//No I18N

				exportObject.put("deEnabled",isDEEnabled);//No I18N
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return exportObject;
	}
}
