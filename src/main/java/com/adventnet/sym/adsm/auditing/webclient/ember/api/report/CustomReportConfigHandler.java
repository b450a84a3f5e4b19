/*
 * Serves the JSON endpoints of a custom report editor: listing reports, loading the two
 * configuration pages, saving, deleting and copying. Each request handler parses the request
 * parameter "data" as JSON, calls the report utilities and the persistence layer, and answers
 * through JsonResponse with a map serialized by APIUtil. The list, save, delete and copy handlers
 * also write audit entries through TDHandler. Delete and copy end by calling the list handler on
 * the same request, so their response is the refreshed report list. The singleton keeps no
 * per-request state; data flows through the request, the session attributes ADAP_SESSION_LOGIN_ID
 * and CREDENTIAL, and the maps each handler builds and sends.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.hacksaw.PathTraversal;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomReportConfigHandler
{
	 /**
	  * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
	  * handler to other threads.
	  */
	 private static volatile CustomReportConfigHandler instance = null;
	    /**
	     * Checks once without locking and once inside the class lock, so concurrent first calls
	     * still create only one handler.
	     */
	    public static CustomReportConfigHandler getInstance(){
	     	if (instance == null) {
	            synchronized (CustomReportConfigHandler .class) {
	                if (instance == null) {
	                    instance = new CustomReportConfigHandler();
	                }
	            }
	        }
	    	return instance; 
	    }
	    /**
	     * Private so getInstance is the only way to obtain the handler.
	     */
	    private CustomReportConfigHandler() {
	    }
	 
	     /**
	      * Passes a null message, so the list response carries no showErrorMsg, msgTxt or msgType
	      * flags.
	      */
	     public void getCustomReportList(HttpServletRequest req,HttpServletResponse res) throws Exception { 
	          getCustomReportList(req, res, null, null);
	    } 
	     /**
	      * Reads inputParams from the request data and adds the domain, empty selection lists and
	      * default sorting. It loads the table view row for a fixed view config, builds the
	      * visible columns and the report rows, and renders them through EmberTableConfig. It then
	      * writes a view audit entry and sends reportData, reportColumnList and the updated
	      * inputParams.
	      */
	     private void getCustomReportList(HttpServletRequest req,HttpServletResponse res,String message,Boolean msgType) throws Exception { 
	 		try
	 		{
	 		    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
	            HttpSession session = req.getSession();
	            // A missing or malformed "data" parameter throws here; the catch below only prints
	            // it, so no response body is written.
	            JSONObject reportReqData  = new JSONObject(req.getParameter("data")); 
	            JSONObject reportInputParams = null;
	    	    // inputParams is required; getJSONObject throws when it is absent, and the same
	    	    // request data is reused when delete and copy call this handler.
	    	    reportInputParams = reportReqData.getJSONObject("inputParams");
	             String domainName = reportReqData.optString("domainName","");
	            reportInputParams.put("domainName", domainName);
	            // Both selection lists start empty on every call, replacing any lists the client
	            // sent in inputParams.
	            JSONArray selectedObjectIdList = new JSONArray();
	            JSONArray selectedObjectNameList = new JSONArray();
	            reportInputParams.put("selectedObjectIdList", selectedObjectIdList);
	            reportInputParams.put("selectedObjectNameList", selectedObjectNameList);
	            reportInputParams.put("selObjNameIndex", "2");
	            // The view config id is looked up from this key string through
	            // DBObjectUtil.getUVHValues and then used both for the table view row and for the
	            // visible column list.
	            String uvhString = "AUDCVConfig:cv_id:15030";
	            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig",uvhString);
	    		Criteria crit=new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId,QueryConstants.EQUAL);
	    		DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig",crit);
	    		HashMap<String, String> tableDetails = new HashMap<String, String>();
	    		// Copies every column of the first AUDTableViewConfig row into a string map;
	    		// String.valueOf turns a null cell into the text "null".
	    		if(!dob.isEmpty())
	    		{
	    			Row r = dob.getFirstRow("AUDTableViewConfig");
	    			List<String> al = r.getColumns();
	    		    for(int i=0;i<al.size();i++)
	    		    {
	    		    	String key = String.valueOf(al.get(i));
	    		        String value = String.valueOf(r.get(al.get(i)));
	    		    	tableDetails.put(key,value);
	    		    }
	    		}
	            String sortColumn ="REPORT_NAME";
	            String sortOrder="ASC";
	            // Defaults are applied only when the client sent no sortColumn. A client that does
	            // send sortColumn must also send sortOrder, because the column list call below
	            // reads both with get, which throws on a missing key.
	            if(!reportInputParams.has("sortColumn")){
	            	reportInputParams.put("sortColumn", sortColumn);
	                reportInputParams.put("sortOrder", sortOrder);
	               	reportInputParams.put("COLUMN_NAME","TITLE");
	                reportInputParams.put("TABLE_NAME","AUDReports");
	                }
	            // Requires the view config row to exist: with an empty result tableDetails has no
	            // TABLE_VIEW_ID, parseLong receives null and throws, and the catch below swallows
	            // it.
	            Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
	            ArrayList tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId,true,true,true,(String) reportInputParams.get("sortColumn"),(String) reportInputParams.get("sortOrder"),rb);
	            // The login id comes from the session and is cast to Long, so the session
	            // attribute must hold a Long or be absent.
	            ArrayList reportsList = CustomReportUtil.getReportsList(rb,domainName, (Long) session.getAttribute("ADAP_SESSION_LOGIN_ID"),true,reportInputParams);
	            int count = reportsList.size();
	            // With no reports, the empty-table texts and action name are added to inputParams
	            // so the client can show a configure prompt instead of an empty grid.
	            if(count==0){
	                 reportInputParams.put("emptyTableMessage", rb.getString("adap_customreports_no_custom_reports_are_configured"));
	                 reportInputParams.put("emptyTableAction", "emptyTableAction");
	                 reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_configure"));
	            }
	            // Only a non-null message adds the error flags; msgType is passed through as
	            // given, including null.
	            if(message != null)
	            {
	            	reportInputParams.put("showErrorMsg", true);
	                reportInputParams.put("msgTxt", message);
	                reportInputParams.put("msgType", msgType);
	            }
	            // readOnly is taken from a request attribute, not from the request parameters, so
	            // it is whatever was set on the request before this handler ran.
	            reportInputParams.put("readOnly", req.getAttribute("readOnly"));
	            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
	            // Only the tableDataList part of the rendered table is returned; the other parts
	            // of resultObj are not sent.
	            JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, reportsList, tableAllColumnList,reportInputParams,rb); 
	         	JSONObject tableData = resultObj.getJSONObject("tableData");
	            // The view audit entry is written only after the table data was built, so a
	            // failure earlier in this method records no audit entry.
	            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),1,"Reports",rb.handleGetObject("adap.ViewCustomReports.audit_entry.Custom_Report_Viewed",new String[]{domainName}),4,8,"adap.ADAPUserAuditSeverities.audit_name.custom_report_viewed","-"}));
	            returnListMap.put("reportData", tableData.get("tableDataList"));
	            returnListMap.put("reportColumnList",tableAllColumnList);
	            returnListMap.put("inputParams",reportInputParams);
	            JsonResponse.getInstance().sendResponse(res, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
	 		}
	 		catch(Exception ex)
	 		{
	 			// Any failure above is printed and the method returns without sending a response.
	 			ex.printStackTrace();
	 		}
	}
	     /**
	      * Sets one boolean flag per report type from reportType.class and then adjusts two cases.
	      * For class "tabular", tabular and graphical end up true and the other two false, with
	      * isColumnSelection true. For "graphical", only graphical is true and isColumnSelection
	      * is false. For an unknown class, all four flags are false and isColumnSelection stays
	      * true.
	      */
	     private void settingReportTypeView(JSONObject reportData) throws Exception
	     {
	    	 String[] reportTypes = new String[]{"tabular","summary","pivotal","graphical"}; 
	    	 // reportType must be present; getJSONObject throws otherwise, which ends the page-two
	    	 // handler in its catch block.
	    	 JSONObject reportType = reportData.getJSONObject("reportType");
	    	 reportData.put("isColumnSelection", true);
	    	 for(int i=0;i<reportTypes.length;i++)
	    	 {
	    		 if(reportType.optString("class").equals(reportTypes[i]))
	    		 {
	    			 reportData.put(reportTypes[i], true);
	    		 }
	    		 else
	    		 {
	    			 reportData.put(reportTypes[i], false);
	    		 }
	    	 }
	    	 // tabular reports also allow the graphical view
	    	 if(reportType.optString("class").equals(reportTypes[0]))
	    	 {
    			 reportData.put(reportTypes[3], true);
	    	 }
	    	 // Graphical reports turn off column selection; a tabular report keeps it even though
	    	 // its graphical flag was set above.
	    	 if(reportType.optString("class").equals(reportTypes[3]))
	    	 {
	    		 reportData.put("isColumnSelection", false);
	    	 }
	     }
	     /**
	      * Validates the storage path and then either creates a report or updates an existing one,
	      * depending on inputParams.action. Each outcome writes a success or failure audit entry,
	      * and the handler always answers with msgTxt and msgType, except when the directory check
	      * fails early.
	      */
	     public void saveCustomReport(HttpServletRequest req, HttpServletResponse res) throws Exception 
	     {
	    	 AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
	         String msgTxt = rb.getString("adap.CustomReportBean.Successfully_saved_the_custom_report");
	         Boolean msgType = true;
	    	 HashMap<String, Object> returnListMap = new HashMap<String, Object>();
	    	 
	         // These reads happen before the try block, so a missing data, CRReportData or
	         // inputParams throws out of the method with no failure audit and no response.
	         JSONObject reportReqData = new JSONObject(req.getParameter("data"));
	         JSONObject reportData = reportReqData.getJSONObject("CRReportData");
	         JSONObject customReportConfigInputParams = null;
	 		 customReportConfigInputParams = reportReqData.getJSONObject("inputParams");
	         // Only the exact value "new" creates a report; any other value, including an empty
	         // string, goes to the update branch.
	         String action = customReportConfigInputParams.optString("action");
	         // Starts true so that failures raised before the traversal check, such as a missing
	         // fileStoragePath, get the generic error message instead of the path error.
	         boolean isValidPath=true;
	         try 
	         {
		    	 // The client sends a masked path; the unmasked form is stored back into
		    	 // reportData so that both the checks below and the persisted report use the real
		    	 // location.
		    	 String indexPath = CommonUtil.unMaskProductLocation(reportData.getString("fileStoragePath"));
		 		 reportData.put("fileStoragePath", indexPath);
		 		 isValidPath = PathTraversal.pathTraversalChecker(indexPath);
		    	 boolean isFileWritable = false;
		 		 boolean fileCheck=true;
		 		 // Throwing here, rather than answering directly, lets the catch block pick the
		 		 // path error text because isValidPath is now false, and lets it write the failure
		 		 // audit entry.
		 		 if(!isValidPath)
		 		 {
		 			throw new Exception(rb.getString("adap.general.settings_update_path_error"));
		 		 }
		 		 boolean isDirectoryExists = CommonUtil.checkIfpathexists(indexPath);
		 		 if(!isDirectoryExists){
		 			fileCheck = false;
		 		 }
		 		 else{
		 		 	isFileWritable = CommonUtil.checkWriteAccess(indexPath);
		 		 	if(!isFileWritable){
		 				fileCheck = false;
		 			}
		 		 }
		    	 // A directory that is missing or not writable ends the request here with a fixed
		    	 // English message and msgType false, and no audit entry is written.
		    	 if(!fileCheck)
		    	 { 
		         	 returnListMap.put("msgTxt", "Error while saving custom report. Please check the File location");
		             returnListMap.put("msgType", false);
		             JsonResponse.getInstance().sendResponse(res, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
		             return;
		    	 }
		 		 // The domain from the request is copied into reportData only when it is
		 		 // non-empty; otherwise any domainName already inside CRReportData is kept.
		 		 String domainName = reportReqData.optString("domainName", "");
		 		 if(!domainName.isEmpty()){
		 			reportData.put("domainName", domainName);
		 		 }
			     HttpSession session = req.getSession();
			 	 JSONObject customReportConfigData = reportReqData.getJSONObject("CRConfigData");
			 	 CustomReportConfigUtil obj = new CustomReportConfigUtil(); 
			     if(action.equals("new"))
			     {
		                // A new report has no id yet, so -1L is passed as the owning
		                // CUSTOM_REPORT_ID when the filter criteria are built.
		                LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap = CustomReportHandler.formCriteriaMap("AUDCustomReportFilterMapping","CUSTOM_REPORT_ID", -1L, reportData);
			             obj.getProperties(action, req,reportData, customReportConfigData, criteriaMap,rb);
			    	 TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),2,"Reports",rb.handleGetObject("adap.CreateCustomReport.audit_entry.Successfully_created_Custom_Reports",new String[]{(String) reportData.optString("reportName"),(String) reportData.optString("domainName")}),8,8,"adap.ADAPUserAuditSeverities.audit_name.custom_report_created","-"}));
			     }
			     else
			     {
			    	 // The update branch requires customReportId, selectedModuleId,
			    	 // selectedChartType, reportId and reportType.reportTypeId in reportData; a
			    	 // missing one throws and is reported as a failed modification.
			    	 LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap = CustomReportHandler.formCriteriaMap("AUDCustomReportFilterMapping","CUSTOM_REPORT_ID", reportData.getLong("customReportId"), reportData);
			    	 ArrayList<Object> selectedSM = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportReqData.getJSONObject("CRReportData").getJSONArray("selectedSubModules"));
			    	 // The stored report is loaded before the new data object is built, and this
			    	 // old object is handed both to setSchedulerDetails and to updateThisReport,
			    	 // so both see the state as it was before this save.
			    	 DataObject oldDO = CustomReportHandler.getDataObject(reportData.getLong("customReportId"));
			    	 DataObject dObj = obj.getProperties(action, reportData, customReportConfigData, criteriaMap, (Long) session.getAttribute("ADAP_SESSION_LOGIN_ID"),req);
			    	 dObj = obj.setSchedulerDetails(dObj, oldDO, reportData, req, action);    	 
			    	 CustomReportHandler.updateThisReport(reportData.getLong("customReportId"), oldDO,reportData.getLong("selectedModuleId"), selectedSM, reportData.getInt("selectedChartType"),reportData.getLong("reportId") , dObj, criteriaMap,reportData.optString("domainName"),reportData.getJSONObject("reportType").getLong("reportTypeId"),reportData.optString("reportName"), reportData.optString("description"));
			    	 TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),4,"Reports",rb.handleGetObject("adap.ModifyCustomReport.audit_entry.successfully_modified_custom_report",new String[]{(String) reportData.optString("reportName"),(String) reportData.optString("domainName")}),8,8,"adap.ADAPUserAuditSeverities.audit_name.custom_report_modified","-"}));
			    	 // The report details are refreshed by reportId only after updateThisReport
			    	 // has run.
			    	 AuditReportAPI.getInstance().addORUpdateReportDetails(reportData.getLong("reportId")); 
			     }
		     }
		     catch(Exception ex)
		     {
		    	 ex.printStackTrace();
		    	 msgType = false;
		    	 // The path error text is chosen only when the traversal check actually failed;
		    	 // every other exception gets the generic custom report error text.
		    	 if(!isValidPath)
		    		msgTxt = rb.getString("adap.general.settings_update_path_error");
		    	else
		    	 msgTxt = rb.getString("adap.custom.report.error_message");
		    	 // The failure audit mirrors the branch taken above: creation failures include the
		    	 // exception message, while modification failures record only the name and domain.
		    	 if(action.equals("new"))
		    	 {
		    	 TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),2,"Reports",rb.handleGetObject("adap.CreateCustomReport.audit_entry.Problem_while_creating_custom_report",new String[]{reportData.optString("reportName"),reportData.optString("domainName"),ex.getMessage()}),8,16,"adap.ADAPUserAuditSeverities.audit_name.custom_report_created","-"}));
		    	 }
		    	 else
		    	 {
		    	 TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),4,"Reports",rb.handleGetObject("adap.ModifyCustomReport.audit_entry.Failed_to_modify_custom_Report",new String[]{reportData.optString("reportName"),reportData.optString("domainName")}),8,16,"adap.ADAPUserAuditSeverities.audit_name.custom_report_modified","-"}));
		    	 }
		     }
		     
		     // Reached after a successful save and after any caught failure, so the client always
		     // receives msgTxt and msgType on these paths.
		     returnListMap.put("msgTxt", msgTxt);
		     returnListMap.put("msgType", msgType);
		     JsonResponse.getInstance().sendResponse(res, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
		     
	     }
	     /**
	      * Builds the first configuration page: the module, sub-module and report type lists, plus
	      * reportData. For action "update" reportData is filled from the stored report; for any
	      * other action it gets the first report type as the default. An "Access Denied" exception
	      * becomes HTTP 401, and other failures are only printed.
	      */
	     public void getCustomReportPageOneInfo(HttpServletRequest req, HttpServletResponse res) throws Exception
	     {
	    	 try
	         {
	    	 AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
	         JSONObject customReportConfigInputParams = new JSONObject(req.getParameter("data")); 
	         // cloudStatus must be present and hold a JSON boolean; a missing key or another type
	         // throws before anything is sent.
	         boolean isCloud = (boolean) customReportConfigInputParams.get("cloudStatus");
	         ArrayList<HashMap<String, Object>> moduleList = CustomReportUtil.getModulesEmber(rb,isCloud);
	         ArrayList<HashMap<String, Object>> subModuleList = CustomReportUtil.getSubModuleMapEmber(rb,isCloud);
	         ArrayList<HashMap<Object, Object>> reportTypeList = CustomReportUtil.getViewTypeMapEmber(rb);
	         String action = customReportConfigInputParams.optString("action");
	         HashMap<String, Object> customReportConfigData = new HashMap<String, Object>();
	         JSONObject reportData = new JSONObject();
	         // For "update", reportData is filled by getPageOneData and must then hold
	         // reportTypeId, because getLong below throws without it.
	         if(action.equals("update"))
	         {
	        	 Long customReportId = customReportConfigInputParams.getLong("customReportId");
	        	 String domainName = customReportConfigInputParams.optString("domainName");
	        	 CustomReportConfigUtil.getPageOneData(customReportId,reportData, req, res,domainName);
	        	 for(int i=0;i<reportTypeList.size();i++)
	        	 {
	        		 HashMap<Object, Object> map1 = reportTypeList.get(i);
	        		 // The first report type whose id equals the stored reportTypeId is attached;
	        		 // when none matches, reportData gets no reportType entry.
	        		 if((Long)map1.get("reportTypeId") == reportData.getLong("reportTypeId"))
	        		 {
	        			 reportData.put("reportType", (JSONObject) JSONUtil.mapToJSONObject(map1));
	        			 break;
	        		 }
	        	 }
	         }
	         else
	         {
	        	 // Report creation defaults to the first report type, so the type list must not be
	        	 // empty, or get(0) throws.
	        	 JSONObject jsonObj = JSONUtil.mapToJSONObject(reportTypeList.get(0));
	        	 reportData.put("reportType", jsonObj);
	        	 reportData.put("reportTypeId", jsonObj.getLong("reportTypeId"));
	         }
	         HashMap<String, Object> returnListMap = new HashMap<String, Object>();
	         customReportConfigData.put("reportTypeList", reportTypeList);
	         customReportConfigData.put("moduleList", moduleList);
	         customReportConfigData.put("subModuleList", subModuleList);
	         returnListMap.put("customReportData", reportData );
	         returnListMap.put("customReportConfigData",customReportConfigData);
	         returnListMap.put("customReportConfigInputParams", customReportConfigInputParams);
	         // The client layout height depends only on cloudStatus: 220px for cloud, 750px
	         // otherwise.
	         returnListMap.put("height", isCloud ? "220px" : "750px");
	         JsonResponse.getInstance().sendResponse(res, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
	         }
	         catch(Exception ex)
	         {
	        	 ex.printStackTrace();
	        	 // Only an exception whose message is "Access Denied", in any letter case,
	        	 // produces a response, HTTP 401; other failures leave the response unwritten.
	        	 if("Access Denied".equalsIgnoreCase(ex.getMessage()))
	        		 res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	         }
	     }
	     /**
	      * Loads the AUDCustomReportSubModule rows whose SUB_MODULE_ID is in the selection and
	      * returns their display names, translated through the bundle.
	      */
	     private JSONArray getSubModulesName(ArrayList<Object> selectedSM,AdventNetResourceBundle rb) throws Exception
	     {
	    	 JSONArray subModule = new JSONArray();
	 		 SelectQuery query =  new SelectQueryImpl(Table.getTable("AUDCustomReportSubModule"));
	 		 Criteria crit = null;
	 		 // The whole selection goes into one IN criterion, so all display names come from a
	 		 // single query.
	 		 crit = new Criteria(Column.getColumn("AUDCustomReportSubModule","SUB_MODULE_ID"),selectedSM.toArray(), QueryConstants.IN);
	 		 query.setCriteria(crit);
	 		 query.addSelectColumn(Column.getColumn("AUDCustomReportSubModule", "*"));
	 		 DataObject dObj = CommonUtil.getPersistence().get(query);
	 		 Iterator iter = dObj.getRows("AUDCustomReportSubModule");
	 		 while(iter.hasNext())
	 		 {
	 			 Row row = (Row) iter.next();
	 			 // SUB_MODULE_DISPLAY_NAME holds a bundle key, not the visible text; rb.getString
	 			 // resolves it for the request locale.
	 			 subModule.put(rb.getString((String) row.get("SUB_MODULE_DISPLAY_NAME")));
	 		 }
	 		 return subModule;
	     }
	     /**
	      * Builds the second configuration page. It resolves sub-module names, sets the report
	      * type flags, loads the module's columns and the defaults, and gathers scheduler, chart,
	      * operator, time period, criteria element and category data. It then decides which column
	      * map to send and masks the storage path before responding. Errors follow the same 401
	      * rule as page one.
	      */
	     public void getCustomReportPageTwoInfo(HttpServletRequest req, HttpServletResponse res) throws Exception
	     {
	    	 try
	         {
	    	 AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
	         HttpSession session = req.getSession();    	
	         JSONObject reportReqData  = new JSONObject(req.getParameter("data"));
	         JSONObject customReportConfigInputParams = null;
	 		 customReportConfigInputParams = reportReqData.getJSONObject("inputParams");
	         String action = customReportConfigInputParams.optString("action");
	         HashMap<String, Object> customReportConfigData = JSONUtil.JSONObjectToMap(reportReqData.getJSONObject("CRConfigData"));
	         JSONObject reportData = reportReqData.getJSONObject("CRReportData");
	         // The same selectedSubModules list drives the display names, the column list and, on
	         // update, the column selection id comparison.
	         ArrayList<Object> selectedSM = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportReqData.getJSONObject("CRReportData").getJSONArray("selectedSubModules"));
	         JSONArray selectedSubModules = getSubModulesName(selectedSM,rb);
	         reportData.put("selectedSubModuleNames", selectedSubModules);
	         settingReportTypeView(reportData);
	         ArrayList<Object> columnList = new ArrayList<Object>();
	         String domainName = reportReqData.optString("domainName");
	         // An existing customReportId selects the column lookup variant that also receives
	         // that id; new reports use the module and sub-modules only.
	         if(reportData.has("customReportId"))
	         {
	        	 Long customReportId = reportData.getLong("customReportId");
	        	 columnList = CustomReportConfigUtil.getColumnList(customReportId, reportData.getLong("selectedModuleId"), selectedSM, rb);
	         }
	         else 
	         {
	        	 columnList = CustomReportConfigUtil.getColumnList(reportData.getLong("selectedModuleId"),selectedSM,rb);
	         }
	         // The defaults are put after the client data was read, so any of those keys the
	         // client sent, including fileStoragePath, are replaced here.
	         getDefaultValue(reportData, rb);
	         HashMap<String, Object> columnMap = null;
	         JSONObject schedulerData = CustomReportConfigUtil.getScheduleConfigData(rb);
	         JSONObject chartData = CustomReportConfigUtil.getChartDetails(rb);
	         HashMap<Integer, ArrayList<Hashtable<String, Object>>> relationalOperatorsList = ActionConstants.getRelationalOperaionsEmber(false);
	         ArrayList<Hashtable<String, Object>> logicalOperationsList = ActionConstants.getLogicalOperaions();
	         JSONObject relationaloperators = JSONUtil.mapToJSONObject(relationalOperatorsList);
	         JSONArray logicalOperators = JSONUtil.listToJSONArray(logicalOperationsList);
	         HashMap<String, Object> timeMap = CustomReportUtil.getTimePeriodsEmber(rb,false);
	         ArrayList<HashMap<String, String>> timeList = (ArrayList<HashMap<String, String>>) timeMap.get("timeList");
	         HashMap<Long,Object> elementsMap = CustomReportConfigUtil.getCriteriaDetails(rb);
	         ArrayList<HashMap<String, Object[]>> reportCategoryList = CustomReportUtil.getReportCategoriesEmber(rb,(Long) session.getAttribute("ADAP_SESSION_LOGIN_ID"),reportData);
	         JSONArray columnsArray = new JSONArray();
	         JSONObject colOpeMap = new JSONObject();
	         JSONObject colElementMap = new JSONObject();
	         HashMap<String, HashMap<String, Object>> colIdMap = new HashMap<String, HashMap<String, Object>>();
	         // Builds four views of each column keyed by its id. A column with COLUMN_ID 12,
	         // display name "Name", data type 3 and ELEMENT_ID 7 adds {value:12,name:"Name"} to
	         // columnsArray, "12"->3 to colOpeMap, "12"->7 to colElementMap and "12"->the whole
	         // map to colIdMap. A repeated id is listed twice in columnsArray, but only the later
	         // entry is kept in the three maps.
	         for(int i = 0; i < columnList.size(); i++){
	             HashMap<String,Object> map = (HashMap<String, Object>)columnList.get(i);
	             JSONObject columnObject = new JSONObject();
	             columnObject.put("value", map.get("COLUMN_ID"));
	             columnObject.put("name", map.get("COLUMN_DISPLAY_NAME"));
	             columnsArray.put(columnObject);
	             colOpeMap.put(String.valueOf(map.get("COLUMN_ID")),map.get("COLUMN_DATA_TYPE"));
	             colElementMap.put(String.valueOf(map.get("COLUMN_ID")),map.get("ELEMENT_ID"));
	             colIdMap.put(String.valueOf(map.get("COLUMN_ID")), map);
	         }
	         // On update, the stored page-two data supplies columnMap first. A fresh map from the
	         // current columns replaces it when the module changed, when the report type changed
	         // and the new type id is 1, or when the column selection id derived from the current
	         // module and sub-modules differs from the stored one. In every other case the stored
	         // map is kept.
	         if(action.equals("update"))
	         {
	        	 Long customReportId = customReportConfigInputParams.getLong("customReportId");
	        	 columnMap = CustomReportConfigUtil.getPageTwoData(customReportId, reportData, columnMap, colOpeMap, colElementMap, elementsMap, relationaloperators,req,res,rb,domainName);
	        	 // These comparisons use primitive longs from getLong, so they compare values; the
	        	 // persistent ids must exist in reportData or getLong throws.
	        	 if(reportData.getLong("selectedModuleId") != reportData.getLong("persistentModuleId"))
	        	 {
	        		 columnMap  = CustomReportConfigUtil.getColumnList(columnList, reportData.getLong("reportTypeId"), rb);
	        	 }
	        	 else if(reportData.getLong("reportTypeId") != reportData.getLong("persistentReportTypeId") && reportData.getLong("reportTypeId") == 1)
	        	 {
	        		 columnMap = CustomReportConfigUtil.getColumnList(columnList, reportData.getLong("reportTypeId"), rb);
	        	 }
	        	 else
	        	 {
	        		 Long newColumnSelectionId = CustomReportUtil.getColumnSelectionId(reportData.getLong("selectedModuleId"), selectedSM);
	        		 Long oldColumnSelectionId = CustomReportUtil.getColumnSelectionId(customReportId, rb);
	        		 if(newColumnSelectionId.compareTo(oldColumnSelectionId) != 0){
	        			 columnMap = CustomReportConfigUtil.getColumnList(columnList, reportData.getLong("reportTypeId"), rb);
	        		 }
	        	 }
	         }
	         else
	         {
	        	 // Any action other than "update" always uses a fresh column map for the chosen
	        	 // report type.
	        	 columnMap = CustomReportConfigUtil.getColumnList(columnList, reportData.getLong("reportTypeId"), rb);
	         }
	         HashMap<String, Object> returnListMap = new HashMap<String, Object>();
	         customReportConfigData.put("schedulerData", schedulerData);
	         customReportConfigData.put("chartData", chartData);
	         customReportConfigData.put("relationalOperators", relationaloperators);
	         customReportConfigData.put("logicalOperators", logicalOperators);
	         customReportConfigData.put("columnsArray", columnsArray);
	         customReportConfigData.put("columnList", columnList);
	         customReportConfigData.put("timeList", timeList);
	         customReportConfigData.put("columnOperatorMap",colOpeMap);
	         customReportConfigData.put("columnElementMap",colElementMap);
	         customReportConfigData.put("columnIdMap",colIdMap);
	         customReportConfigData.put("columnMap", columnMap);
	         customReportConfigData.put("elementsMap", elementsMap);
	         customReportConfigData.put("reportCategoryList",reportCategoryList);
	         HashMap<String,String> settingsMap = BusinessServerSettings.getBusinessHourSettings();
		     // Business hours count as configured only when the settings map is non-empty and its
		     // FromTime is not an empty string.
		     String fromTime = settingsMap.isEmpty() ? "" : settingsMap.get("FromTime");
		     if(fromTime.equals(""))
		     {
		    	 customReportConfigData.put("bussinessHourConfigured", false); 
		     }
		     else
		     {
		    	 customReportConfigData.put("bussinessHourConfigured", true); 
		     }
		     // The real path is masked before it is sent; saveCustomReport unmasks it again with
		     // unMaskProductLocation when the page is saved.
		     String storagePath = CommonUtil.getCanonicalPathMask(reportData.getString("fileStoragePath"));
		     reportData.put("fileStoragePath",storagePath);
	         returnListMap.put("customReportData",reportData );
	         returnListMap.put("customReportConfigData",customReportConfigData);
	         returnListMap.put("customReportConfigInputParams", customReportConfigInputParams);
	         JsonResponse.getInstance().sendResponse(res, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
	         }
	         catch(Exception ex)
	         {
	        	 ex.printStackTrace();
	        	 // As on page one, only an "Access Denied" message, in any letter case, results in
	        	 // HTTP 401.
	        	 if("Access Denied".equalsIgnoreCase(ex.getMessage()))
	        		 res.sendError(HttpServletResponse.SC_UNAUTHORIZED);  
	         }
	     }
	     /**
	      * Writes the fixed scheduler, mail, chart and filter defaults into reportData,
	      * overwriting any existing values for these keys; only the storage path and mail content
	      * come from outside this method.
	      */
	     private void getDefaultValue(JSONObject reportData,AdventNetResourceBundle rb) throws Exception
	     {
	         // The storage path is the scheduler's current file storage path; the page-two handler
	         // masks it before sending it.
	         String fileStoragePath = ReportSchedulerUtil.getFileStoragePath();
	         reportData.put("isScheduleSelected", false);
	         reportData.put("fileStoragePath", fileStoragePath);
	         reportData.put("hoursValue", 5);
	         reportData.put("minsValue", 00);
	         reportData.put("forValue", "Yesterday");
	         reportData.put("onValue", "");
	         reportData.put("selectedFreq", "daily");
	         reportData.put("formatValue", "pdf");
	         reportData.put("isMailNotify", false);
	         reportData.put("mailAddress", "");
	         reportData.put("mailContent", (String) rb.getString("adap.reports.schedule_reports_create_scheduler_mail_content_msg"));
	         reportData.put("mailSubject", (String)"ADAudit Plus - Schedule Reports" );
	         reportData.put("sendingOptions", "ATTACHMENT");
	         reportData.put("isZipFile", true); 
	         reportData.put("BUSINESS_HOUR", "false");
	         reportData.put("isReportsEmpty", true);
	         reportData.put("selectedChartType","-1");
	         reportData.put("chartAxisColumnValue","-1");
	         reportData.put("chartStackColumnValue","-1");
	         reportData.put("chartDateFormatValue", "${PATTERNREPLACE:XCOLUMN_DAY_BASED}");
	         reportData.put("chartDisplayFormatValue", "1");
	         reportData.put("chartOrientationValue", "Vertical");
	         reportData.put("chartLimitValue", "5");
	         reportData.put("filterList",new JSONArray());
	         reportData.put("selectedDateLabel","twfourhours");
	         reportData.put("reportPrivacy","public");
	     }
	     /**
	      * Deletes the report named by inputParams.customReportId in the given domain, writes an
	      * audit entry, and then answers with the refreshed list by calling getCustomReportList on
	      * the same request.
	      */
	     public void deleteCustomReport(HttpServletRequest req,HttpServletResponse res) throws Exception{
	    	 String  message = null;
	         try
	         {  AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
	    	    JSONObject reportReqData  = new JSONObject(req.getParameter("data"));
	 		   	JSONObject customReportParams = null;
	 		    customReportParams = reportReqData.getJSONObject("inputParams");
		    	// customReportId is required and must be numeric; getLong throws otherwise, and
		    	// the failure is audited with the exception message.
		    	Long customReportId = customReportParams.getLong("customReportId");
		    	String domainName = reportReqData.optString("domainName");
		    	CustomReportHandler.deleteReports(customReportId,domainName);
		    	TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),8,"Reports",rb.handleGetObject("adap.DeleteCustomReport.audit_entry.Successfully_deleted_custom_report",new String[]{(String) customReportParams.optString("reportName")}),8,8,"adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted","-"}));
	    	    // The list handler parses the same "data" parameter again, so this request must
	    	    // also carry what that handler needs, such as inputParams.
	    	    getCustomReportList(req, res);   
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        	message = ex.getMessage();
	        	// The failure audit stores the raw exception message as its description, which is
	        	// null when the exception has none.
	        	TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),8,"Reports",message,8,16,"adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted","-"}));
	        	if("Access Denied".equalsIgnoreCase(message))
	        		 res.sendError(HttpServletResponse.SC_UNAUTHORIZED);  
	        }
	    }
	    /**
	     * Turns a filter element's attributeProps into one tab per view id found in its onclick
	     * text, each tab with its cvId, object class and display name. The clientValues and
	     * serverValues lists are collected into periodMap, but only the tabs are sent, under
	     * CRFilterInputList. Without attributeProps, or with an empty onclick, the list is empty.
	     */
	    public void getCutomReportFilterInputList(HttpServletRequest req,HttpServletResponse res) throws Exception{
	    	 try
	         {
	         JSONObject reportReqData = new JSONObject(req.getParameter("data"));
	         HashMap<String, Object> elementMap = (HashMap<String, Object>) JSONUtil.JSONObjectToMap(reportReqData.getJSONObject("elementMap"));
		     JSONArray tabArray = new JSONArray();
	         HashMap<String,Object> periodMap = new HashMap<String,Object>();
		     if(elementMap.get("attributeProps")!=null)
				{
					HashMap<String,Object> propList = (HashMap<String,Object>) elementMap.get("attributeProps");
					if(propList.get("clientValues")!=null){
						ArrayList clientList = (ArrayList) propList.get("clientValues");
						periodMap.put("clientValues", clientList);
					}
					if(propList.get("serverValues")!=null){
						ArrayList clientList =(ArrayList) propList.get("serverValues");
						periodMap.put("serverValues", clientList);
					}
					 // the onclick handler carries ';'-separated view ids and object classes as its 2nd and 3rd arguments
					 if(propList.get("onclick")!=null && ! propList.get("onclick").toString().equals("")){
						 // The onclick text is cut from "(this" onward; if that marker is missing,
						 // indexOf returns -1 and substring throws, and the catch then sends
						 // nothing.
						 String onClickStr = (String) propList.get("onclick");
	                     onClickStr  = onClickStr.substring(onClickStr.indexOf("(this"));
	                     // The second and third comma-separated parts hold the view ids and object
	                     // classes; fewer than three parts throw ArrayIndexOutOfBoundsException.
	                     String cvidStr = onClickStr.split(",")[1];
						 String objClassStr = onClickStr.split(",")[2];
						 // Whitespace and the &#34 entity are removed from both parts; single
						 // quotes are stripped only from the object classes, further down.
						 cvidStr = cvidStr.replaceAll("\\s","").replaceAll("&#34","");
						 objClassStr = objClassStr.replaceAll("\\s","").replaceAll("&#34","");
						 // String.split drops trailing empty pieces, so "v1;v2;" gives two ids,
						 // while an inner empty piece such as in "v1;;v2" is kept and skipped
						 // below.
						 String[] cvid = cvidStr.split(";");
						 String[] objClass= objClassStr.split(";");
						 for(int c =0; c<cvid.length;c++){
	                           // Empty ids produce no tab, but the index still advances, so object
	                           // classes stay matched to their original positions.
	                           if(!cvid[c].equals("")){
	                               JSONObject tab = new JSONObject();
	                               JSONObject tabInputParams = new JSONObject();
	                               tabInputParams.put("cvId", cvid[c]);
	                               tab.put("tabInputParams", tabInputParams);
	                         // When there are fewer object classes than view ids, the extra tabs
	                         // fall back to the first object class; for ids "v1;v2" and class
	                         // "user", both tabs use "user".
	                         if(objClass.length > c){
	                                   String objectClassStr = objClass[c].replaceAll("\'", "");
	                                   tabInputParams.put("objectClass",objectClassStr);
	                                   ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassStr);
	                                     tabInputParams.put("tabDisplayName",objectClass.getDisplayText());
	                               }else{
	                                  String objectClassStr = objClass[0].replaceAll("\'", "");
	                                  tabInputParams.put("objectClass",objectClassStr);
	                                  ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassStr);
	                                     tabInputParams.put("tabDisplayName",objectClass.getDisplayText());
	                               }
	                               tabArray.put(tab);
	                           }
						 }
						
					 }
				}
		    // The response is built only when no exception occurred; any failure above is printed
		    // and nothing is sent.
		    HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		    returnListMap.put("CRFilterInputList", tabArray);
		    JsonResponse.getInstance().sendResponse(res, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
	         } 
	    	 catch(Exception ex){
	    		 ex.printStackTrace();
	    	 }
	    }
	     /**
	      * Copies a report under a new name, possibly into another domain, writes an audit entry,
	      * and then answers with the refreshed list from getCustomReportList.
	      */
	     public void copyCustomReport(HttpServletRequest req,HttpServletResponse res) throws Exception{
		    	 String  message = null;
		         try
		         {  AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
		    	    JSONObject reportReqData  = new JSONObject(req.getParameter("data"));
			    	// Unlike delete, the copy parameters sit at the top level of data, and
			    	// getBoolean requires domainChanged to be present.
			    	Long customReportId = reportReqData.getLong("customReportId");
			    	String reportName = reportReqData.optString("newName");
			    	String newDomainName= reportReqData.optString("newDomainName");
			    	String domainName = reportReqData.optString("oldDomainName");
			    	Boolean domainChanged = reportReqData.getBoolean("domainChanged");
			    	CustomReportHandler.copyCustomReport(customReportId,reportName,newDomainName,domainChanged,domainName,rb);
			    	TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),8,"Reports",rb.handleGetObject("adap.CopyCustomReport.audit_entry.Successfully_copied_custom_report",new String[]{(String) reportReqData.optString("newName")}),8,8,"adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted","-"}));
		    	    // The list handler then reads data.inputParams, so a copy request must carry
		    	    // inputParams as well as the top-level copy fields.
		    	    getCustomReportList(req, res);   
		        }
		        catch(Exception ex)
		        {
		        	ex.printStackTrace();
		        	message = ex.getMessage();
		        	// On failure, the raw exception message is audited, and only an "Access
		        	// Denied" message, in any letter case, produces HTTP 401.
		        	TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{req.getSession().getAttribute("CREDENTIAL"),8,"Reports",message,8,16,"adap.ADAPUserAuditSeverities.audit_name.custom_Report_copied","-"}));
		        	if("Access Denied".equalsIgnoreCase(message))
		        		 res.sendError(HttpServletResponse.SC_UNAUTHORIZED);  
		        }
		    }
}
