/*
 * Builds a description of a report export from an HTTP request and either queues it or sends the
 * client back to its older export route. exportObject reads the request JSON: an empty exportType
 * goes to the legacy report export; otherwise, when new export is on, getExportObjectFromRequest
 * builds the export object and AdapExporter.addExportTask queues it. getExportObjectFromRequest
 * branches on inputParams.reportType and fills one JSONObject per request with either finished SQL
 * or DE query parameters, plus column list, labels, resource bundle and view id. The request's
 * inputParams and tabInputParams objects are changed in place (sort defaults, paging values, time
 * text) as the branches go, and later steps read those changes back.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.utils.AsaSearchUtil;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.alerts.AlertsHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.export.AdapExporter;
import com.adventnet.sym.adsm.common.server.export.AdapExporterUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *This class is for exporting the Reports,CVs
 *
 */

public class Exporter{

	/**
	 * Lazily created shared instance. volatile makes a fully built object visible to threads that
	 * skip the lock in getInstance.
	 */
	private static volatile Exporter instance = null;

	/**
	 * Double-checked locking: the outer check avoids the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one. The lock is the
	 * ReportHandler class object, so it is shared with any other code that synchronizes on that
	 * class.
	 */
	public static Exporter getInstance(){
		if(instance == null){
			synchronized (ReportHandler.class) {
				if(instance == null){
					instance = new Exporter();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an Exporter.
	 */
	private Exporter(){
		
	}

	/**
	 * Entry point for an export request. Every exception is caught, printed and swallowed, so on
	 * failure before a response is sent the client receives nothing from this method and the
	 * declared throws clause is never used by its body.
	 */
	public void exportObject(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = null;
			// The request parameter wins over the request attribute. If neither is present,
			// parsing a null string fails and the catch below takes over.
			if(request.getParameter("JSONString") != null){
				reportReqData       = new JSONObject(request.getParameter("JSONString"));
			}else{
				reportReqData       = new JSONObject((String)request.getAttribute("JSONString"));
			}
			// optString gives "" for a missing key, so a missing, empty or all-whitespace
			// exportType takes the legacy export path.
			String exportType = reportReqData.optString("exportType");
			
			if(exportType == null || exportType.trim().equals("")){
				ReportHandlerUtil.getInstance().exportReport(request, response);
			}
			else{
				// With new export on, the export description is built and queued, and the client
				// gets an empty JSON object. Otherwise the client is answered with callOldMethod
				// set to the string "true" so it can use its older export route.
				if(AdapExporterUtil.isNewExport(request)){
					JSONObject exportObject = Exporter.getExportObjectFromRequest(request);
					AdapExporter adapExporterObj = new AdapExporter();
					adapExporterObj.addExportTask(request, exportObject);
					JsonResponse.getInstance().sendResponse(response, new JSONObject().toString());
				}
				else{

					JsonResponse.getInstance().sendResponse(response, new JSONObject("{\"callOldMethod\":\"true\"}").toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the export description for one request. Each reportType branch sets its own keys;
	 * every branch that finishes then gets generatedTime and loginId. On any exception the stack
	 * trace is printed and the object is returned as filled so far, which may be empty or partial.
	 */
	public static JSONObject getExportObjectFromRequest(HttpServletRequest request){
		JSONObject exportObject = new JSONObject();
		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = null;
			if(request.getParameter("JSONString") != null){
				reportReqData       = new JSONObject(request.getParameter("JSONString"));
			}else{
				reportReqData       = new JSONObject((String)request.getAttribute("JSONString"));
			}  
			// The session's auth object is used only by the OU delegation step of the report
			// branch. getSession creates a session when the request has none.
			ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
			// getJSONObject throws when inputParams or tabInputParams is missing, for every
			// reportType, even those that never read tabInputParams; nothing has been put yet, so
			// the caller then gets an empty object.
			JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
			JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
			String exportType = reportReqData.optString("exportType");
			String reportType = reportInputParams.optString("reportType");
			String domainName = reportReqData.optString("domainName");
			// Only this branch compares case-sensitively. A reportType of "Report" matches none of
			// the branches and leaves only generatedTime and loginId in the result.
			if(reportType.equals("report")){
				Long reportId     = (reportInputParams.optLong("reportId"));
				JSONObject reportMap       = reportInputParams.getJSONObject("reportDetailsMap");
				JSONObject tableViewConfig = reportInputParams.getJSONObject("tableViewConfig");		
				Long       cvId              = tabInputParams.getLong("cvId");
				
				
				
				// Whether the view is served by DE decides, throughout this branch, whether
				// criteria are taken as sent in tabInputParams or recomputed through
				// ReportHandler.
				boolean isDEEnabled = DE.deLegacyViewHandler().isDEView(cvId);
				// addColumnList stores the view's columns under columnList in exportObject; the
				// server branch reads that key back.
				AdapExporterUtil.addColumnList(exportObject, cvId);
				// Missing sort settings fall back to the view's table config and are written back
				// into tabInputParams, so the SQL sort props and the DE params built later see the
				// same values.
				if(!tabInputParams.has("sortColumn")){
					tabInputParams.put("sortColumn",  tableViewConfig.optString("SORTCOLUMN"));
					tabInputParams.put("sortOrder", tableViewConfig.optString("SORTORDER"));
				}
				String inputData = tabInputParams.optString("inputData");
				String unionSqlString = null;
				// A non-empty inputData means a stacked bar chart selection: a union query is
				// built from the view's stored AUDSQLQuery QUERY_ID. Its presence later picks the
				// union overload of getSQLString and skips the drill-down handling below.
				if(inputData != null && !inputData.equals("")){
					DataObject cvDO =  AUDCustomViewAPI.getInstance().getGraphDO(cvId);
					Row row = cvDO.getRow("AUDSQLQuery");
					long queryId = (Long)row.get("QUERY_ID");		
					unionSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "sqlString", queryId);   	  

				}
				String searchCriteria = null;
				String filterValue = null;
				// For DE views the criteria string is used as sent; for other views getReportData
				// rebuilds the tab parameters and its processed searchCriteria is used.
				if(tabInputParams.has("searchCriteria")){
					if(isDEEnabled)
					{
						searchCriteria = tabInputParams.optString("searchCriteria");
					}
					else
					{
						JSONObject tempRetObj = ReportHandler.getInstance().getReportData(request, null, false, false);
						searchCriteria = tempRetObj.getJSONObject("tabInputParams").optString("searchCriteria");
					}
				}




				// Drill-down from a chart value, done only when no union query was built. The x
				// column condition goes first and is joined with AND: xColumnValue "A" and
				// searchCriteria "B" give "A AND B"; with no prior criteria the condition stands
				// alone.
				if(tabInputParams.optString("xColumnValue") != null && !"".equals(tabInputParams.optString("xColumnValue"))&&unionSqlString == null){
					JSONObject tempRetObj = null;
					// tempRetObj is filled only for non-DE views, and every later read of it below
					// sits in a non-DE branch.
					if(!isDEEnabled)
					{
						tempRetObj = ReportHandler.getInstance().reportGraphUnderlyingData(request, null, false, false);
					}


					if(searchCriteria != null){
						if(isDEEnabled)
						{
							searchCriteria = tabInputParams.optString("xColumnValue") + " AND "+searchCriteria;
						}
						else
						{
							searchCriteria = tempRetObj.getJSONObject("tabInputParams").optString("xColumnValue")+ " AND "+searchCriteria;
						}
					}
					else{
						if(isDEEnabled)
						{
							searchCriteria = tabInputParams.optString("xColumnValue");
						}
						else
						{
							searchCriteria = tempRetObj.getJSONObject("tabInputParams").optString("xColumnValue");
						}

					}


					if(isDEEnabled)
					{
						// The greedy ".*:" removes everything up to the last colon, then
						// backslashes are removed: "A:B:xy" gives "xy".
						filterValue	= tabInputParams.optString("xColumnValue").replaceAll(".*:", "" ).replace("\\","");

					}
					else
					{
						// Everything up to the last "= " is removed, then the text is cut from the
						// first single quote to the second, inclusive. "COL = 'abc' AND X" becomes
						// "'abc' AND X" and then "'abc'". With fewer than two quotes the second
						// indexOf returns -1 and the text is kept whole.
						filterValue = tempRetObj.getJSONObject("tabInputParams").optString("xColumnValue").replaceAll(".*= ", "" ); 
						int index = filterValue.indexOf('\'',filterValue.indexOf('\'')+1);
						filterValue	= index!=-1?filterValue.substring(filterValue.indexOf('\''),index+1):filterValue;					
					}

				}



				JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
				ArrayList<Object> objectGuidList = null;
				// A missing object_guid array becomes an empty list, so the input map always holds
				// a list under that key.
				if(objectGuids != null){
					objectGuidList = (ArrayList<Object>)JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
				}else{
					objectGuidList = new ArrayList<Object>();
				}

				HashMap<String,Object> inputParams = new HashMap<String,Object>();
				inputParams.put("objectClass",reportInputParams.optString("objectClass"));
				inputParams.put("object_guid",objectGuidList);
				inputParams.put("domainName",domainName);
				inputParams.put("deEnabled", isDEEnabled);
				// Real-time reports have no date range and use a fixed label. Otherwise startDate
				// and endDate are epoch seconds, multiplied by 1000 for formatDate; a missing or
				// non-numeric value makes Long.parseLong throw and ends the method with a partial
				// result.
				Boolean isRealTimeReport = false;
				if(reportInputParams.has("isRealTimeReport")){
					isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
				}
				String timeString = "";
				if(!isRealTimeReport){
					inputParams.put("FROM",CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
					inputParams.put("TO",CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
					timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("startDate")) * 1000), TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("endDate")) * 1000)});
				}else{
					timeString = rb.getString("adap.common.text.realTime");
				}
				// Written back into reportInputParams so later calls that receive that object,
				// such as the DE parameter builder, can read the time text.
				reportInputParams.put("timeString", timeString);

				// A true flag is stored in its string form, "true"; false removes the key.
				if(reportInputParams.has("isSelectAllSelected")){
					if(reportInputParams.getBoolean("isSelectAllSelected"))
						inputParams.put("allObjectSelected",reportInputParams.optString("isSelectAllSelected"));
					else
						inputParams.remove("allObjectSelected");
				}


				// The view found by this lookup gets escape false and isUWH true. The same view is
				// also kept out of the business-hour criteria merge further down.
				if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092")) ){
					inputParams.put("escape",false);

					inputParams.put("isUWH",true);   
				}

				// getInputParamsValues expands the collected inputs into the map that the SQL
				// builder reads; every later step adds to or replaces entries in this map.
				HashMap<String,Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);

				// An "All" domain turns on showAllDomains. objectInput is read with getBoolean, so
				// in this case a request without it throws and the method stops here.
				if(domainName.equalsIgnoreCase("All")){
					inputParamsMap.put("showAllDomains", "true");
					if(reportInputParams.getBoolean("objectInput")){
						inputParamsMap.put("allObjectSelected","true");
					}
				}

				// Both GUID lists arrive as JSON array text and are turned into strings through
				// JSONUtil; the two calls differ only in the last flag.
				if(reportInputParams.has("userGuidStr")){
					inputParamsMap.put("userGuidStr", JSONUtil.JSONArrayToString(new JSONArray(reportInputParams.optString("userGuidStr")),true,true));
				}
				if(reportInputParams.has("machineGuidStr")){
					inputParamsMap.put("machineGuidStr", JSONUtil.JSONArrayToString(new JSONArray(reportInputParams.optString("machineGuidStr")),true,false));
				}

				String objectName = (String)inputParamsMap.get("objectName");
				// The name is ignored when empty or the two-character quoted empty string.
				// "allobjects" becomes a localized label built from objectClass. Any other name
				// longer than 1000 characters is cut to 1000 plus "...".
				if(objectName != null && !objectName.equals("") && !objectName.equals("''")){
					if(objectName.equalsIgnoreCase("allobjects")){
						objectName = rb.handleGetObject("adap.ExportUtil.All_s",new String[] {(String) reportInputParams.get("objectClass")});

					}
					else{
						objectName = objectName.length() > 1000 ? objectName.substring( 0 ,1000)+"...":objectName;

						// On databases other than MSSQL a pair of backslashes is collapsed to one:
						// the regex matches two backslash characters and the replacement is one,
						// so DOMAIN plus two backslashes plus user becomes DOMAIN plus one
						// backslash plus user.
						if(!CommonUtil.getDBServerName().equalsIgnoreCase("mssql")){
							objectName = objectName.replaceAll("\\\\\\\\" , "\\\\");
						}

					}
					// The display name goes into inputParams, not the SQL map, and only for
					// non-CSV exports. exportObject.objectName is later read from inputParams, and
					// for CSV exports this method does not set it.
					if(exportType.toLowerCase().indexOf("csv") == -1){
						inputParams.put("objectName",objectName);
					}


				}
				else{
					// Both name keys are set to null in the SQL map when no usable object name was
					// given.
					inputParamsMap.put("objectName",null);
					inputParamsMap.put("objectDNSName",null);
				}

				// FROM and TO are replaced with the SQL-escaped raw strings from the request,
				// overriding what getInputParamsValues put there.
				if(!isRealTimeReport){
					inputParamsMap.put("FROM",EscapeUtil.escSplCharsAsSQL(reportInputParams.optString("startDate")));
					inputParamsMap.put("TO",EscapeUtil.escSplCharsAsSQL(reportInputParams.optString("endDate")));
				}else{
					// For real-time reports a genId becomes a quoted, escaped SQL literal under
					// guidStr; the analytics handler then adjusts the map further.
					if(reportInputParams.has("genId")){
						inputParamsMap.put("guidStr","'"+EscapeUtil.escSplCharsAsSQL(reportInputParams.optString("genId"))+"'");
					}

					ReportHandler.getInstance().reportInputhandlingForAnalytics(reportInputParams,inputParamsMap,rb);
				}
				// formInputParamsMap merges inputParams into the map and returns the map that is
				// used from here on.
				inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap,reportId);

				long cloudCvID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:41007");

				// cvId is read again from the request, so the checks below always compare against
				// the requested view id.
				cvId              = tabInputParams.getLong("cvId");

				// For this view the escaped objectSIDStr value is also supplied as objectSID.
				if(cvId.equals(cloudCvID)){	
					inputParamsMap.put("objectSID", EscapeUtil.escSplCharsAsSQL(inputParamsMap.get("objectSIDStr")));
				}
				Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");				
				// For this view every percent sign is removed from guidStr, when guidStr is
				// present.
				if(cvId.equals(gpoCvId)){
					String guidStr = (String) inputParamsMap.get("guidStr");if(guidStr != null){ guidStr = guidStr.replaceAll("\\%",""); inputParamsMap.put("guidStr",guidStr); }
				}
				// optInt returns 0 for a missing key, so businessHour is never null here. 0 maps
				// to "false", 1 to "business", 2 to "nonbusiness"; any other value leaves the
				// empty string.
				Integer businessHour = reportInputParams.optInt("businessHour");
				String businessHourString = "";
				if(businessHour != null){
					if(businessHour == 0){
						businessHourString = "false";
					}else if(businessHour == 1){
						businessHourString = "business";
					}else if(businessHour == 2){
						businessHourString = "nonbusiness";
					}
				}
				// getBusinessSearchCriteria may return null, and then no business condition is
				// added anywhere. Only the view from this lookup gets the condition under
				// searchCritBusiness.
				String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);
				if(businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050"))){
					inputParamsMap.put("searchCritBusiness", businessCriteria);
				}
				// For non-DE views other than the one set up with isUWH, the business condition is
				// joined onto the search criteria with AND, or used alone when there are none.
				if(!cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092")))
				{ 
					if(businessCriteria!= null && !isDEEnabled){
						if(searchCriteria != null){
							searchCriteria = searchCriteria + " AND " + businessCriteria;
						}else{
							searchCriteria = businessCriteria;
						}
					}
				}
				// Sort values are SQL-escaped before reaching the SQL builder. The paging values
				// are written into tabInputParams and read back, so the SQL is built with a window
				// of 25 rows starting at 1; sqlStringChangeForExport then receives the same props
				// map together with the SQL.
				HashMap<String,Object>    addionalSQLPropsMap   = new HashMap<String,Object>();
				addionalSQLPropsMap.put("sortColumn", EscapeUtil.escSplCharsAsSQL(tabInputParams.optString("sortColumn")));
				addionalSQLPropsMap.put("sortOrder", EscapeUtil.escSplCharsAsSQL(tabInputParams.optString("sortOrder")));
				tabInputParams.put("startValue", 1);
				tabInputParams.put("rangeValue", 25);
				addionalSQLPropsMap.put("startIndex",tabInputParams.getInt("startValue"));
				addionalSQLPropsMap.put("noOfObjects",tabInputParams.getInt("rangeValue"));  
				addionalSQLPropsMap.put("cvId",cvId);
				// addOUDelegation receives the session's auth object and returns the map used from
				// then on.
				inputParamsMap = ReportHandler.addOUDelegation(authObject, domainName, inputParamsMap);
				
				// removeUniqueId carries the result of isRevertEnabledReport for the view.
				inputParamsMap.put("removeUniqueId", AuditReportAPI.getInstance().isRevertEnabledReport(cvId));
				
				String sqlString = null;
				// The union overload is used only when a stacked bar chart selection produced a
				// union query above.
				if(unionSqlString!= null)
				{

					sqlString =  ADAPSQLQueryAPI.getInstance().getSQLString(cvId,searchCriteria,inputParamsMap,addionalSQLPropsMap,unionSqlString,0);
				}
				else
				{
					sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId,searchCriteria,inputParamsMap,addionalSQLPropsMap,0);	  		  
				}

				sqlString = AdapExporterUtil.sqlStringChangeForExport(addionalSQLPropsMap,sqlString);

				exportObject.put("sqlString", sqlString);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				// The "-" placeholder is replaced a few puts later by inputParams.objectName; when
				// that is null the put removes the key.
				exportObject.put("objectName", "-");
				exportObject.put("reportName", tabInputParams.get("displayName"));
				exportObject.put("timeString", timeString);
				exportObject.put("domainName", domainName);
				exportObject.put("annotation", reportMap.optString("DESCRIPTION"));
				exportObject.put("objectName", inputParams.get("objectName"));
				exportObject.put("businessHour", reportInputParams.optInt("businessHour"));
				if(reportInputParams.has("bhName")){
					exportObject.put("bhName", reportInputParams.get("bhName"));
				}
				exportObject.put("filterValue", filterValue);
				// The resource bundle, the input map and the DE params are stored as Java objects
				// rather than JSON values, for in-process consumers of exportObject such as
				// addExportTask.
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", reportMap.get("DISPLAY_TYPE"));
				exportObject.put("reportId", reportId);
				// putOpt skips the entry when the map is null.
				exportObject.putOpt("inputParamsMap", inputParamsMap);
				exportObject.put("searchCriteria", searchCriteria);
				// DEExporter.getDEParams builds the DE query, and view name, display type and time
				// text are then set from this request.
				DEParams deParams = DEExporter.getDEParams(inputParamsMap,tabInputParams,reportInputParams,exportObject,domainName);
				deParams.viw.viw_name = (String) tabInputParams.get("displayName");
				deParams.viw.display_type = (String) reportMap.get("DISPLAY_TYPE");
				deParams.viw.time_text = timeString;
				exportObject.put("deParams", deParams);
				exportObject.put("deEnabled", isDEEnabled);
			}

			else if(reportType.equalsIgnoreCase("server")){

				JSONObject serverInputParams = null;
				serverInputParams      = reportReqData.getJSONObject("inputParams");
				// machineType "4096" selects a different view key; every other value, including a
				// missing one, uses the first key.
				String machineType = serverInputParams.optString("machineType");
				String uvhString = "AUDCVConfig:cv_id:15038";
				if(machineType.equalsIgnoreCase("4096")){
					uvhString = "AUDCVConfig:cv_id:15000";
				}
				Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				AdapExporterUtil.addColumnList(exportObject, cvId);
				// The view's table config row is copied into a string map. String.valueOf turns a
				// null cell into the text "null"; with no row the map stays empty and the sort
				// defaults below are null.
				Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"),cvId,QueryConstants.EQUAL);
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
				HashMap<String,String> tableDetails = new HashMap<String,String>();
				if(!dob.isEmpty() ) {  

					Row r = dob.getFirstRow("AUDTableViewConfig");
					List<String> al = r.getColumns();   
					for(int i=0;i<al.size();i++){ 
						String key = String.valueOf(al.get(i));
						String value = String.valueOf(r.get(al.get(i)));
						tableDetails.put(key,value);
					}
				}
				
				String searchCriteria = null;
				// Sort defaults and the fixed sort table are applied only when no sortColumn is
				// sent. A request that does send sortColumn must also send sortTableName, since
				// get on that key throws further down when it is missing.
				if(!serverInputParams.has("sortColumn")) {
					serverInputParams.put("sortColumn",  tableDetails.get("SORTCOLUMN"));
					serverInputParams.put("sortOrder",  tableDetails.get("SORTORDER"));
					serverInputParams.put("sortTableName","ADSMComputerGeneralDetails");
				}

				// Reads back the column list stored by addColumnList, so the search criteria are
				// built against this view's columns.
				ArrayList<HashMap<String, Object>> tableAllColumnList = (ArrayList<HashMap<String, Object>>) exportObject.get("columnList");
				searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(serverInputParams, tableAllColumnList, true, true, false,true);

				HashMap<String, Object> addnParamsMap = new HashMap<String, Object>();
				addnParamsMap.put("sortColumn", serverInputParams.get("sortColumn"));
				addnParamsMap.put("sortOrder", serverInputParams.optString("sortOrder"));
				addnParamsMap.put("tableName", serverInputParams.get("sortTableName"));

				// noOfObjects is null and startIndex 1, so the query is built without a row count.
				addnParamsMap.put("noOfObjects", null);
				addnParamsMap.put("startIndex", 1);

				String action = serverInputParams.optString("filterAction");
				// The machine types and filter action narrow the computer query that
				// ServerConfigAPI builds; the finished query is rendered to SQL text for the
				// export.
				long[] machineTypes = ServerConfigAPI.getMachineTypes(serverInputParams.optString("machineType"), action);      
				SelectQuery sq = ServerConfigAPI.buildQuery(domainName, addnParamsMap, searchCriteria,null,null,machineTypes,null,action);
				String sqlString = RelationalAPI.getInstance().getSelectSQL(sq);
				exportObject.put("sqlString", sqlString);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("reportName", serverInputParams.get("tabHeaderText"));		  	
				exportObject.put("domainName", domainName);
				// Fields that do not apply to this report type are set to "-".
				exportObject.put("objectName", "-");
				exportObject.put("businessHour", "-");
				exportObject.put("filterValue", "-");
				exportObject.put("machineType", serverInputParams.optString("machineType"));
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", "TABLE");
				exportObject.put("deParams", (DEParams)null);
				exportObject.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));

			}
			else if(reportType.equalsIgnoreCase("dc"))
			{

				JSONObject serverInputParams = null;
				serverInputParams      = reportReqData.getJSONObject("inputParams");
				// The view id comes from the request. Its table config row supplies the sort
				// defaults, used when sortColumn is missing, null, empty or the text "null".
				Long cvId = serverInputParams.getLong("cvId");
				AdapExporterUtil.addColumnList(exportObject, cvId);

				Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"),cvId,QueryConstants.EQUAL);
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
				HashMap<String,String> tableDetails = new HashMap<String,String>();
				if(!dob.isEmpty() ) {  

					Row r = dob.getFirstRow("AUDTableViewConfig");
					List<String> al = r.getColumns();   
					for(int i=0;i<al.size();i++){ 
						String key = String.valueOf(al.get(i));
						String value = String.valueOf(r.get(al.get(i)));
						tableDetails.put(key,value);
					}
				}
				

				if(!serverInputParams.has("sortColumn") ||serverInputParams.get("sortColumn") == null ||((String) serverInputParams.get("sortColumn")).equalsIgnoreCase("") ||((String) serverInputParams.get("sortColumn")).equalsIgnoreCase("null")) 
				{					 
					serverInputParams.put("sortColumn",  tableDetails.get("SORTCOLUMN"));
					serverInputParams.put("sortOrder",  tableDetails.get("SORTORDER"));
				}

				JSONObject searchData = new JSONObject();

				if (serverInputParams.has("searchData")) {

					searchData = serverInputParams.getJSONObject("searchData");

				}
				String sortColumn = serverInputParams.optString("sortColumn");
				// Without a sort table, the two DC configuration columns sort on
				// ADSMDCConfiguration and every other column on AUDDCEventRead.
				if(!serverInputParams.has("sortTableName")|| serverInputParams.get("sortTableName") == null  || ((String) serverInputParams.get("sortTableName")).equalsIgnoreCase(""))
				{
					if(sortColumn.equalsIgnoreCase("DOMAIN_CONTROLLER_NAME") || sortColumn.equalsIgnoreCase("MESSAGE"))
					{
						serverInputParams.put("sortTableName","ADSMDCConfiguration");
					}
					else
					{
						serverInputParams.put("sortTableName","AUDDCEventRead");
					}
				}
				String sqlString="";
				// Any failure while building this query is printed and leaves sqlString as "", and
				// the export object is still filled below.
				try{

					// The DCs of the requested domain are found first; each searchData entry adds
					// an AND LIKE condition on the ADSMDCConfiguration column named by its key,
					// with '%' wildcards replaced by '*'.
					Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName,QueryConstants.EQUAL);
					for (@SuppressWarnings("rawtypes")
					Iterator iter = searchData.keys(); iter.hasNext();) {


						String key = (String) iter.next();
						criteria = criteria.and((new Criteria(Column.getColumn("ADSMDCConfiguration", key), CommonUtil.getSearchString(searchData.optString(key), Boolean.valueOf(true),Boolean.valueOf(true)).replace('%', '*'),  QueryConstants.LIKE)));

					}

					DataObject dcDataObj = CommonUtil.getPersistence().get("ADSMDCConfiguration", criteria);
					Iterator<?> ite = dcDataObj.getRows("ADSMDCConfiguration",criteria);
					ArrayList<Long> dcIds  = new ArrayList<Long>();
					while (ite.hasNext()) {
						Row rw = (Row) ite.next();
						Long dcId 	= (Long) rw.get("DOMAIN_CONTROLLER_ID");
						dcIds.add(dcId);

					}
					// The collected DC ids give the scheduler query that is exported.
					SelectQuery selectQuery = DCHandler.getDCEventSchedulerDO(dcIds, false);
					// A filter other than ALL adds an ADMIN_STATUS check: "Enabled" gives 3, any
					// other value 4. The check is joined to the domain and search criteria and
					// replaces the query's own criteria with setCriteria.
					if( serverInputParams.has("filterOption") && serverInputParams.get("filterOption") != null && !serverInputParams.optString("filterOption").equalsIgnoreCase("ALL") )
					{
						int status = 4;
						String filterOption = serverInputParams.optString("filterOption");
						if (filterOption.equalsIgnoreCase("Enabled")) 
						{
							status = 3;
						} 
						criteria = criteria.and((new Criteria(Column.getColumn("Scheduled_Task", "ADMIN_STATUS"), Integer.valueOf(status),  QueryConstants.EQUAL)));	
						selectQuery.setCriteria(criteria);	

					}
					// sortOrder is read as text and parsed with Boolean.parseBoolean, so only
					// "true" in any letter case gives true; every other value gives false.
					selectQuery.addSortColumn(new SortColumn(Column.getColumn(serverInputParams.optString("sortTableName"),sortColumn), Boolean.parseBoolean((String) serverInputParams.get("sortOrder"))));
					RelationalAPI relApi = RelationalAPI.getInstance();
					sqlString = relApi.getSelectSQL(selectQuery);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				exportObject.put("sqlString", sqlString);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("reportName", rb.getString("adap.ServerConfig.configured_domain_controllers"));		  
				exportObject.put("domainName", domainName);
				exportObject.put("objectName", "-");
				exportObject.put("businessHour", "-");
				exportObject.put("filterValue", "-");
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", "TABLE");
				exportObject.put("deParams", (DEParams)null);
				exportObject.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));

			}else if(reportType.equalsIgnoreCase("alert")){
				// The alert branch replaces the object entirely with the one from getAlertParams,
				// then adds the common keys. getJSONObject requires emberInputParams in that
				// object.
				exportObject = AlertsHandler.getAlertParams(request,true);
				String uvhString = "AUDCVConfig:cv_id:15011";
				Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				AdapExporterUtil.addColumnList(exportObject, cvId);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("objectName", "-");
				exportObject.put("businessHour", "-");
				exportObject.put("filterValue", "-");
				// annotation and domainName fall back to "-" when the alert parameters lack
				// description or alertDomain.
				exportObject.put("annotation", exportObject.optString("description", "-"));
				exportObject.put("domainName", exportObject.optString("alertDomain", "-"));
				JSONObject emberInputParams = exportObject.getJSONObject("emberInputParams");
				// The filter text names the export, with "#" replaced by "_"; without a filter the
				// name is "all alerts".
				String alertMessage = "all alerts";
				if(emberInputParams.has("filterText")){
					alertMessage = emberInputParams.optString("filterText");
				}
				exportObject.put("reportName", alertMessage.replaceAll("#", "_") );
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", "TABLE");
				exportObject.put("deParams", (DEParams)null);
				exportObject.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));
			}

			else if(reportType.equalsIgnoreCase("matrix")){
				// Matrix reports always use a date range; FROM and TO go into both maps, and a
				// missing or non-numeric date throws in the time label.
				Long       reportId    = (reportInputParams.optLong("reportId"));
				Long cvId = tabInputParams.getLong("cvId");
				JSONObject reportMap   = reportInputParams.getJSONObject("reportDetailsMap");

				HashMap<String,Object> inputParams = new HashMap<String,Object>();
				inputParams.put("domainName",domainName);
				inputParams.put("FROM",CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
				inputParams.put("TO",CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
				HashMap<String,Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);				
				inputParamsMap.put("FROM",CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
				inputParamsMap.put("TO",CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
				String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("startDate")) * 1000), TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("endDate")) * 1000)});

				AdapExporterUtil.addColumnList(exportObject, cvId);

				String searchCriteria = null;
				String filterValue = null;
				boolean isDEEnabled = DE.deLegacyViewHandler().isDEView(cvId);
				// The criteria and drill-down value come from the request for DE views, and are
				// rebuilt through ReportHandler for other views.
				if(tabInputParams.has("searchCriteria")){
					if(isDEEnabled)
					{
						searchCriteria = tabInputParams.optString("searchCriteria");
					}
					else
					{
						JSONObject tempRetObj = ReportHandler.getInstance().getReportData(request, null, false, false);
						searchCriteria = tempRetObj.getJSONObject("tabInputParams").optString("searchCriteria");
					}
				}
				String xColumnValue = null;
				if(tabInputParams.has("xColumnValue") && (tabInputParams.optString("xColumnValue") != null && !"".equals(tabInputParams.optString("xColumnValue")))){
					if(isDEEnabled)
					{
						xColumnValue = tabInputParams.optString("xColumnValue");
					}
					else
					{
						JSONObject graphRetObj = ReportHandler.getInstance().reportGraphUnderlyingData(request, null, false, false);
						xColumnValue = graphRetObj.getJSONObject("tabInputParams").optString("xColumnValue");
					}
				}
				// This check reads tabInputParams directly. When it passes, xColumnValue was set
				// above, because the earlier condition is then also true; it is joined in front of
				// the criteria with AND.
				if(tabInputParams.optString("xColumnValue") != null && !"".equals(tabInputParams.optString("xColumnValue"))){


					if(searchCriteria != null){
						searchCriteria = xColumnValue + " AND "+searchCriteria;
					}
					else{
						searchCriteria = xColumnValue;

					}
					if(isDEEnabled)
					{
						filterValue = xColumnValue.replaceAll(".*:", "" ).replace("\\","");
					}
					else
					{
						// Only the text up to the last "= " is removed here; unlike the report
						// branch, no single-quote trimming follows, so "COL = 'abc' AND X" gives
						// "'abc' AND X".
						filterValue = xColumnValue.replaceAll(".*= ", "" );             
					}
				}

				Integer businessHour = reportInputParams.optInt("businessHour");
				String businessHourString = "";
				if(businessHour != null){
					if(businessHour == 0){
						businessHourString = "false";
					}else if(businessHour == 1){
						businessHourString = "business";
					}else if(businessHour == 2){
						businessHourString = "nonbusiness";
					}
				}
				String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);
				if(businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050"))){
					inputParamsMap.put("searchCritBusiness", businessCriteria);
				}		  
				// For non-DE views the business condition is joined with AND; unlike the report
				// branch no view is excluded.
				if(businessCriteria != null && !isDEEnabled){
					if (searchCriteria != null) {
						searchCriteria = searchCriteria + " AND " + businessCriteria;
					} else {
						searchCriteria = businessCriteria;
					}
				}
				exportObject.put("searchCriteria",searchCriteria);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("reportName", tabInputParams.get("displayName"));
				exportObject.put("timeString", timeString);
				exportObject.put("domainName", domainName);
				exportObject.put("annotation", (String) reportMap.optString("DESCRIPTION"));
				// This branch never puts objectName into inputParams; the value is whatever
				// getInputParamsValues may have left there, and a null value removes the key.
				exportObject.put("objectName", inputParams.get("objectName"));
				exportObject.put("businessHour", reportInputParams.optInt("businessHour"));		  	
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("reportId", reportId);
				exportObject.put("displayType", reportMap.get("DISPLAY_TYPE"));
				exportObject.putOpt("inputParamsMap", inputParamsMap);
				// DEParams are built by DEExporter and then marked as a matrix table with this
				// export type. The page starts at row 1 with a very large page size.
				DEParams deParams = DEExporter.getDEParams(inputParamsMap,tabInputParams,reportInputParams,exportObject,domainName);	
				deParams.viw.rtable.type = "matrix";
				deParams.viw.export.exportType = exportType;
				deParams.viw.viw_name = (String) tabInputParams.get("displayName");
				deParams.viw.display_type = (String) reportMap.get("DISPLAY_TYPE");
				deParams.viw.time_text = timeString;
				deParams.viw.rtable.page_size = 10000000;		//consider all events
				deParams.viw.rtable.row_from = 1;

				exportObject.put("deParams", deParams);
				exportObject.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));

			}else if(reportType.equalsIgnoreCase("alertprofile")){
				// A fixed view id selects the columns. The SQL comes from AlertAPI with empty
				// additional parameters, and the report name is the literal "Alert Profile"; this
				// branch sets no DE params or deEnabled.
				String cvid = "15006";
				String uvhString = "AUDCVConfig:cv_id:"+cvid;
				Long cvIdVal = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				AdapExporterUtil.addColumnList(exportObject, cvIdVal);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("objectName", "-");
				exportObject.put("businessHour", "-");
				exportObject.put("filterValue", "-");
				exportObject.put("domainName", domainName);
				JSONObject addnParams = new JSONObject();
				SelectQuery selectQuery = AlertAPI.getSqlStringQuery(domainName, addnParams, null, null, true);
				String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				exportObject.put("sqlString", sqlString);
				exportObject.put("cvId",cvIdVal);
				exportObject.put("reportName", "Alert Profile");		  	
				exportObject.put("displayType", "TABLE");
				exportObject.put("rb",rb);

			}else if(reportType.equalsIgnoreCase("alertProfileConfig")){
				// The SQL is the view's stored SQL_STRING followed by the profile id in
				// parentheses: for alertProfileId 12 the suffix is "(12)". getLong throws when
				// alertProfileId is missing.
				String cvid = "22051";
				String uvhString = "AUDCVConfig:cv_id:"+cvid;
				Long cvIdVal = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				AdapExporterUtil.addColumnList(exportObject, cvIdVal);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("objectName", "-");
				exportObject.put("businessHour", "-");
				exportObject.put("filterValue", "-");
				exportObject.put("domainName", domainName);
				JSONObject addnParams = new JSONObject();
				DataObject cvDO =  AUDCustomViewAPI.getInstance().getGraphDO(cvIdVal);
				Row row = cvDO.getRow("AUDSQLQuery");
				String sqlString = (String) row.get("SQL_STRING");
				sqlString = sqlString+"("+tabInputParams.getLong("alertProfileId")+")";
				exportObject.put("sqlString", sqlString);
				exportObject.put("cvId",cvIdVal);
				exportObject.put("reportName", "Alert Profile");		  	
				exportObject.put("displayType", "TABLE");
				exportObject.put("rb",rb);
				// An empty input map is supplied so consumers that read inputParamsMap find a map.
				exportObject.putOpt("inputParamsMap", new HashMap<String,Object>());
			}else if(reportType.equalsIgnoreCase("AggregateReport")){
				// Same flow as the report branch without object names, drill-down or OU
				// delegation. The getString and getBoolean calls make sort fields, dates,
				// domainName, objectInput and DESCRIPTION required, and a missing one throws.
				Long       reportId    = (reportInputParams.optLong("reportId"));
				JSONObject reportMap       = reportInputParams.getJSONObject("reportDetailsMap");
				JSONObject tableViewConfig = reportInputParams.getJSONObject("tableViewConfig");		
				Long       cvId              = tabInputParams.getLong("cvId");
				boolean isDEEnabled = DE.deLegacyViewHandler().isDEView(cvId);
				AdapExporterUtil.addColumnList(exportObject, cvId);
				if(!tabInputParams.has("sortColumn")){
					tabInputParams.put("sortColumn",  tableViewConfig.getString("SORTCOLUMN"));
					tabInputParams.put("sortOrder", tableViewConfig.getString("SORTORDER"));
				}				

				// No criteria come from the request, so the search criteria are at most the
				// business-hour condition.
				String searchCriteria = null;

				HashMap<String,Object> inputParams = new HashMap<String,Object>();

				inputParams.put("domainName",domainName);
				inputParams.put("deEnabled",isDEEnabled);

				Boolean isRealTimeReport = false;
				if(reportInputParams.has("isRealTimeReport")){
					isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
				}
				String timeString = "";
				if(!isRealTimeReport){
					inputParams.put("FROM",CommonUtil.getLongStrFromStr(reportInputParams.getString("startDate")));
					inputParams.put("TO",CommonUtil.getLongStrFromStr(reportInputParams.getString("endDate")));
					timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(reportInputParams.getString("startDate")) * 1000), TimeUtil.formatDate(Long.parseLong(reportInputParams.getString("endDate")) * 1000)});
				}else{
					timeString = rb.getString("adap.common.text.realTime");
				}
				reportInputParams.put("timeString", timeString);
				HashMap<String,Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				// Here the "All" check reads domainName from inputParams, not from the top-level
				// request field used for domainName.
				if(reportInputParams.getString("domainName").equalsIgnoreCase("All")){
					inputParamsMap.put("showAllDomains", "true");
					if(reportInputParams.getBoolean("objectInput")){
						inputParamsMap.put("allObjectSelected","true");
					}
				}
				if(!isRealTimeReport){
					inputParamsMap.put("FROM",CommonUtil.getLongStrFromStr(reportInputParams.getString("startDate")));
					inputParamsMap.put("TO",CommonUtil.getLongStrFromStr(reportInputParams.getString("endDate")));
				}else{
					if(reportInputParams.has("genId")){
						inputParamsMap.put("guidStr","'"+EscapeUtil.escSplCharsAsSQL(reportInputParams.getString("genId"))+"'");
					}
					ReportHandler.getInstance().reportInputhandlingForAnalytics(reportInputParams,inputParamsMap,rb);
				}

				inputParamsMap            =  ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap,reportId);
				Integer businessHour = reportInputParams.optInt("businessHour");
				String businessHourString = "";
				if(businessHour != null){
					if(businessHour == 0){
						businessHourString = "false";
					}else if(businessHour == 1){
						businessHourString = "business";
					}else if(businessHour == 2){
						businessHourString = "nonbusiness";
					}
				}
				String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);
				if(businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050"))){
					inputParamsMap.put("searchCritBusiness", businessCriteria);
				}
				if(!cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092")))
				{ 
					if(businessCriteria!= null && !isDEEnabled)
					{
						if(searchCriteria != null)
						{
							searchCriteria = searchCriteria + " AND " + businessCriteria;
						}
						else
						{
							searchCriteria = businessCriteria;
						}
					}				   
				} 
				String inputData = tabInputParams.optString("inputData");
				String unionSqlString = null;
				if(inputData != null && !inputData.equals("")){
					DataObject cvDO =  AUDCustomViewAPI.getInstance().getGraphDO(cvId);
					Row row = cvDO.getRow("AUDSQLQuery");
					long queryId = (Long)row.get("QUERY_ID");		
					unionSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "sqlString", queryId);

				}    	 
				// Same paging as the report branch: a window of 25 rows starting at 1, passed with
				// the SQL to sqlStringChangeForExport.
				HashMap<String,Object>    addionalSQLPropsMap   = new HashMap<String,Object>();


				addionalSQLPropsMap.put("sortColumn",EscapeUtil.escSplCharsAsSQL(tabInputParams.getString("sortColumn")));
				addionalSQLPropsMap.put("sortOrder",EscapeUtil.escSplCharsAsSQL(tabInputParams.getString("sortOrder")));
				tabInputParams.put("startValue",1);
				tabInputParams.put("rangeValue",25);
				addionalSQLPropsMap.put("startIndex",tabInputParams.getInt("startValue"));
				addionalSQLPropsMap.put("noOfObjects",tabInputParams.getInt("rangeValue"));  
				addionalSQLPropsMap.put("cvId",cvId);  

				String sqlString = null;
				if(unionSqlString!= null)
				{

					sqlString =  ADAPSQLQueryAPI.getInstance().getSQLString(cvId,searchCriteria,inputParamsMap,addionalSQLPropsMap,unionSqlString,0);
				}
				else
				{
					sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId,searchCriteria,inputParamsMap,addionalSQLPropsMap,0);	  		  
				}



				sqlString = AdapExporterUtil.sqlStringChangeForExport(addionalSQLPropsMap,sqlString);
				exportObject.put("sqlString", sqlString);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("objectName", "-");
				exportObject.put("reportName", tabInputParams.get("displayName"));
				exportObject.put("timeString",timeString);
				exportObject.put("domainName", domainName);
				exportObject.put("annotation", (String) reportMap.getString("DESCRIPTION"));

				exportObject.put("businessHour", reportInputParams.optInt("businessHour"));
				if(reportInputParams.has("bhName")){
					exportObject.put("bhName", reportInputParams.get("bhName"));
				}
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", reportMap.get("DISPLAY_TYPE"));
				exportObject.put("reportId", reportId);
				exportObject.put("inputParamsMap", (Object) inputParamsMap);
				exportObject.put("searchCriteria", searchCriteria);    
				// Uses the private getDEParams below, which reads searchCriteria and exportType
				// from exportObject, so those keys must be put before this call.
				DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams, exportObject,domainName);
				deParams.viw.viw_name = (String) tabInputParams.get("displayName");
				deParams.viw.display_type = (String) reportMap.get("DISPLAY_TYPE");
				deParams.viw.time_text = timeString;
				exportObject.put("deParams", deParams);
				exportObject.put("deEnabled", isDEEnabled);
			}

			else if(reportType.equalsIgnoreCase("threatsearch"))
			{

				JSONObject serverInputParams = null;
				serverInputParams      = reportReqData.getJSONObject("inputParams");
				// The domain is taken from inputParams, replacing the top-level value for this
				// export.
				domainName = serverInputParams.optString("domainName");
				Long cvId = serverInputParams.getLong("cvId");
				AdapExporterUtil.addColumnList(exportObject, cvId);

				Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"),cvId,QueryConstants.EQUAL);
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
				HashMap<String,String> tableDetails = new HashMap<String,String>();
				if(!dob.isEmpty() ) {  

					Row r = dob.getFirstRow("AUDTableViewConfig");
					List<String> al = r.getColumns();   
					for(int i=0;i<al.size();i++){ 
						String key = String.valueOf(al.get(i));
						String value = String.valueOf(r.get(al.get(i)));
						tableDetails.put(key,value);
					}
				}
				
				// Sort defaults come from the view's table config when sortColumn is missing,
				// null, empty or the text "null"; the sort table defaults to AdapThreat.
				if(!serverInputParams.has("sortColumn") ||serverInputParams.get("sortColumn") == null ||((String) serverInputParams.get("sortColumn")).equalsIgnoreCase("") ||((String) serverInputParams.get("sortColumn")).equalsIgnoreCase("null")) 
				{					 
					serverInputParams.put("sortColumn",  tableDetails.get("SORTCOLUMN"));
					serverInputParams.put("sortOrder",  tableDetails.get("SORTORDER"));
				}					
				JSONObject searchData = new JSONObject();
				if (serverInputParams.has("searchData")) {
					searchData = serverInputParams.getJSONObject("searchData");
				}
				String sortColumn = (serverInputParams.optString("sortColumn"));
				if(!serverInputParams.has("sortTableName")|| serverInputParams.get("sortTableName") == null  || ((String) serverInputParams.get("sortTableName")).equalsIgnoreCase(""))
				{
					serverInputParams.put("sortTableName","AdapThreat");				
				}
				// fromTime and toTime are required epoch seconds; a missing or non-numeric value
				// makes parseLong throw.
				String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(serverInputParams.optString("fromTime")) * 1000), TimeUtil.formatDate(Long.parseLong(serverInputParams.optString("toTime")) * 1000)});
				ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();
				tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, false,false,serverInputParams.optString("sortColumn"),serverInputParams.optString("sortOrder"),rb);
				String advSearchCriteria = "";
				// Dashboard requests with colValues are first passed to
				// getThreatSearchForDashboard. The advanced DE criteria are built only when
				// advanced search data, a report list or the dashboard flag is present, and are ""
				// otherwise.
				if(serverInputParams.has("isFromDashBoard") && serverInputParams.has("colValues")){
					ThreatDataUtil.getThreatSearchForDashboard(serverInputParams,rb);
				}
				if(serverInputParams.has("advSearchData") || serverInputParams.has("selectedReportList") || serverInputParams.has("isFromDashBoard")){
				advSearchCriteria = ThreatDataUtil.getDEAdvSearchCriteria(serverInputParams,tableAllColumnList);
				}
				// No SQL is produced for this type; deEnabled is true and the DE params carry the
				// query.
				exportObject.put("sqlString", (String)null);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("annotation", rb.getString("adap.AUDReportCategories.name.Threat_Search_Report"));
				exportObject.put("reportName", rb.getString("adap.AUDReportCategories.name.Threat_Search_Report"));
				exportObject.put("domainName", domainName);
				exportObject.put("searchQueryText",ThreatDataUtil.getSearchObjects(serverInputParams));
				exportObject.put("businessHour", "-");
				exportObject.put("requireBusinessHour",false);
				exportObject.put("requireObjectName",false);
				exportObject.put("filterValue", "-"); 
				exportObject.put("timeString",timeString);
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", "TABLE");
				// reportInputParams and serverInputParams are the same stored inputParams object,
				// so this is the same cvId read above.
				exportObject.put("deParams", ThreatDataUtil.getSearchDEParams(serverInputParams,advSearchCriteria, reportInputParams.getLong("cvId"),false));
				exportObject.put("deEnabled", true);
				exportObject.put("inputParamsMap", (Object) new HashMap<String, Object>()); 
				exportObject.put("headerColumns",ThreatDataUtil.getColumnsList(tableAllColumnList));
			}
			else if(reportType.equalsIgnoreCase("AsaSearch"))
			{
				JSONObject serverInputParams = reportReqData.getJSONObject("inputParams");
				Long cvId = serverInputParams.getLong("cvId");
				AdapExporterUtil.addColumnList(exportObject, cvId);
				Criteria cvIdCriteria = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", cvIdCriteria);
				HashMap<String, String> tableDetails = new HashMap<>();
				if (!dob.isEmpty() ) {
					Row row = dob.getFirstRow("AUDTableViewConfig");
					List<?> columns = row.getColumns();   
					for (Object column : columns) {
						String key = String.valueOf(column);
						String value = String.valueOf(row.get((String) column));
						tableDetails.put(key, value);
					}
				}
				// The period defaults to "twfourhours". For any preset period, the range is
				// recomputed by TimeUtil.getTimePeriod when either bound is missing or getTime is
				// set; a custom period keeps the sent bounds, and getString then throws if one is
				// missing.
				String chosenServerValue=serverInputParams.optString("chosenServerValue", "twfourhours");
				
				String fromTime=serverInputParams.optString("fromTime", null);
				String toTime=serverInputParams.optString("toTime", null);
				boolean getTime=serverInputParams.optBoolean("getTime");
				
				
				if(!chosenServerValue.equalsIgnoreCase("customPeriod") && (fromTime==null || toTime==null || getTime)){
					HashMap<String,Long> periodMap = TimeUtil.getTimePeriod(chosenServerValue);
					serverInputParams.put("fromTime", periodMap.get("FROM").toString());
					serverInputParams.put("toTime", periodMap.get("TO").toString());
				}
				fromTime = EscapeUtil.escSplCharsAsSQL(serverInputParams.getString("fromTime"));
				toTime = EscapeUtil.escSplCharsAsSQL(serverInputParams.getString("toTime"));
				
				String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time",new String[] {TimeUtil.formatDate(Long.parseLong(fromTime) * 1000), TimeUtil.formatDate(Long.parseLong(toTime) * 1000)});
				String sortColumn = (serverInputParams.optString("sortColumn"));
				// An empty or "null" sortColumn falls back to the view's table config.
				if (sortColumn.isEmpty() || sortColumn.equalsIgnoreCase("null")) {
					serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
					serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				}
				// The check reads sortTable, but the default AsaActivityLog is written under
				// sortTableName.
				String sortTable = (serverInputParams.optString("sortTable"));
				if (sortTable.isEmpty()) {
					serverInputParams.put("sortTableName", "AsaActivityLog");
				}
				// Two column lists are built from the same view, differing only in the fourth
				// flag: the first drives the advanced search criteria, the second supplies the
				// export's header columns.
				ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true,true,serverInputParams.optString("sortColumn"),serverInputParams.optString("sortOrder"),rb);
				ArrayList<HashMap<String, Object>> visibleColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true,false,serverInputParams.getString("sortColumn"),serverInputParams.getString("sortOrder"),rb);
				String advSearchCriteria = ThreatDataUtil.getDEAdvSearchCriteria(serverInputParams,tableAllColumnList);
				if(advSearchCriteria == null) {
					advSearchCriteria = "";
				}
				// With no resolved account the domain label is the domainName parameter, which
				// getString requires; otherwise it is the account's display name.
				AsaAccount asaAccount = AsaSearchUtil.getAsaAccount(serverInputParams);
				if(asaAccount == null) {
					domainName = serverInputParams.getString("domainName");
				}else {
					domainName = asaAccount.getDisplayName();
				}
				// Account-specific criteria are added to the advanced criteria, which is ""
				// instead of null by this point.
				advSearchCriteria =AsaSearchUtil.setAccountCriteriaForDE(serverInputParams,advSearchCriteria);
				
							
				exportObject.put("sqlString", (String)null);
				exportObject.put("exportType", exportType);
				exportObject.put("reportType", reportType);
				exportObject.put("annotation", rb.getString("adap.asa.AUDReportCategories.name.asa_search_report"));
				exportObject.put("reportName", rb.getString("adap.asa.AUDReportCategories.name.asa_search_report"));
				exportObject.put("Text_Domain_Name", rb.getString("adap.common.text.asa_Name"));
				exportObject.put("domainName", domainName);
				exportObject.put("searchQueryText",ThreatDataUtil.getSearchObjects(serverInputParams));
				exportObject.put("timeString",timeString);
				exportObject.put("businessHour", "-");
				exportObject.put("requireBusinessHour",false);
				exportObject.put("requireObjectName",false);
				exportObject.put("filterValue", "-"); 
				exportObject.put("rb",rb);
				exportObject.put("cvId",cvId);
				exportObject.put("displayType", "TABLE");
				exportObject.put("inputParamsMap", (Object) new HashMap<String, Object>()); 
				exportObject.put("headerColumns",ThreatDataUtil.getColumnsList(visibleColumnList));
				exportObject.put("deEnabled", true);
				DEParams deParams = AsaSearchUtil.getSearchDEParams(serverInputParams,advSearchCriteria,reportInputParams.getLong("cvId"),false);
				deParams.viw.viw_name = rb.getString("adap.asa.AUDReportCategories.name.asa_search_report");
				deParams.viw.display_type = "TABLE";
				deParams.viw.time_text = timeString;
				exportObject.put("deParams", deParams);
			}
			// Reached only when the chosen branch finished. The login id defaults to 1 when there
			// is no user credential.
			exportObject.put("generatedTime", TimeUtil.formatDate(System.currentTimeMillis()));
			Credential cred = AuthUtil.getUserCredential();
			Long loginId = 1L;
			if(cred != null)
			{
				loginId = cred.getLoginId();
			}
			exportObject.put("loginId", loginId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exportObject;
	}
	/**
	 * Translates the report inputs into DE view parameters. Domain and object name lists are given
	 * to parseCommaToLogicalOperator with "OR". Wildcard flags override explicit names, and
	 * searchCriteria and exportType are read from exportObject. The caller's inputParamsMap is
	 * also changed when showAllDomains is set.
	 */
	private static DEParams getDEParams(HashMap<String, Object> inputParamsMap, JSONObject tabInputParams,
			JSONObject reportInputParams,JSONObject exportObject, String domainName) throws JSONException {
		DEParams deParams = new DEParams();
		deParams.viw.element_id = tabInputParams.getLong("cvId");
		// The dates are kept as raw epoch seconds, not multiplied by 1000. A missing value gives
		// "" and parseLong throws, which the caller's catch handles.
		deParams.viw.from_time = Long.parseLong(reportInputParams.optString("startDate"));
		deParams.viw.to_time = Long.parseLong(reportInputParams.optString("endDate"));

		deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainName, "OR", true, true);
		deParams.viw.business_hour = reportInputParams.optInt("businessHour", 0);
		// Only business hour modes 1 and 2 carry a window and days, taken from the business-hour
		// settings; FromTime and ToTime must parse as integers.
		if(deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2) {
			HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();
			deParams.viw.business_hour_from = Integer.parseInt(businessAlertValues.get("FromTime"));
			deParams.viw.business_hour_to = Integer.parseInt(businessAlertValues.get("ToTime"));
			deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();
		}
		// A sort is passed only for a non-empty column; the order defaults to "desc".
		if(tabInputParams.has("sortColumn")) {
			String sortCol = tabInputParams.optString("sortColumn");
			if(sortCol != null && !sortCol.isEmpty()) {
				deParams.viw.extra_params.put("SORT_COL", sortCol);
				deParams.viw.extra_params.put("SORT_ORDER", tabInputParams.optString("sortOrder","desc"));
			}
		}
		if(tabInputParams.has("monitorId")){
			deParams.viw.extra_params.put("MONITOR_ID", tabInputParams.getInt("monitorId"));
		}
		if(inputParamsMap.containsKey("domainDNSName")) {
			deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainDNSName"), "OR", true, true);
		}
		if(inputParamsMap.containsKey("domainFlatName")) {
			deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainFlatName"), "OR", true, true);
		}
		//Send Object Name NE itself as OBJECT_NAMES when present.
		if(inputParamsMap.containsKey("objectNameNE")) {
			deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectNameNE"), "OR", true, true));
		}
		else if(inputParamsMap.containsKey("objectName")) {
			deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectName"), "OR", true, true));
		}
		if(inputParamsMap.containsKey("objectDNSName")) {
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectDNSName"), "OR", true, true));
		}

		// All domains sets both domain names to "*" and puts allObjectSelected into the caller's
		// map, which is the map stored in exportObject, so the object wildcards below also apply.
		if(inputParamsMap.containsKey("showAllDomains")) {
			deParams.viw.domain_dns_name = "*";
			deParams.viw.domain_flat_name = "*";
			inputParamsMap.put("allObjectSelected",true);
		}
		// Selecting all objects replaces any names set above with "*".
		if(inputParamsMap.containsKey("allObjectSelected")) {
			deParams.viw.extra_params.put("OBJECT_NAMES", "*");
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
		}
		if(inputParamsMap.containsKey("objectClass")) {
			deParams.viw.extra_params.put("OBJECT_CLASS", (String) inputParamsMap.get("objectClass"));
		}

		deParams.viw.query.search_text = exportObject.optString("searchCriteria");
		deParams.viw.export.exportType = exportObject.optString("exportType");
		return deParams;
	}
}
