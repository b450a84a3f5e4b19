/*
 * Serves the printer and print-server configuration screens as JSON for an Ember table client.
 * Each handler parses the request's JSONString parameter, reads an input-parameter object from it,
 * applies any requested change (enable, disable, delete, fetch-mode change, saving printers,
 * starting event collection) through the print utility classes, then builds table data and writes
 * it with JsonResponse. savePrinters ends by calling listPrintServers with its outcome message, so
 * the refreshed server list carries that message. In listPrintServers, getPrinters and
 * savePrinters, an exception whose message is "ACCESS DENIED" becomes a 401; other exceptions are
 * only printed.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintEventData;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintSystemAPI;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton; apart from the two public option strings it keeps no fields, so
 * everything a request needs is passed through method arguments and locals.
 */
public class PrintServerConfigHandler
{

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile PrintServerConfigHandler instance = null;

	/**
	 * JSON array text of 24 options for 0 through 23, each with equal name and value. Inside
	 * listPrintServers, local variables named hours and minutes shadow this field and the next
	 * one.
	 */
	public String hours = "[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"1\",\"value\":\"1\"},{\"name\":\"2\",\"value\":\"2\"} ,{\"name\":\"3\",\"value\":\"3\"} ,{\"name\":\"4\",\"value\":\"4\"} ,{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"6\",\"value\":\"6\"} ,{\"name\":\"7\",\"value\":\"7\"} ,{\"name\":\"8\",\"value\":\"8\"} ,{\"name\":\"9\",\"value\":\"9\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"11\",\"value\":\"11\"} ,{\"name\":\"12\",\"value\":\"12\"} ,{\"name\":\"13\",\"value\":\"13\"} ,{\"name\":\"14\",\"value\":\"14\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"16\",\"value\":\"16\"} ,{\"name\":\"17\",\"value\":\"17\"} ,{\"name\":\"18\",\"value\":\"18\"} ,{\"name\":\"19\",\"value\":\"19\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"21\",\"value\":\"21\"},{\"name\":\"22\",\"value\":\"22\"} ,{\"name\":\"23\",\"value\":\"23\"}]";
	/**
	 * JSON array text with the two minute options 0 and 30.
	 */
	public String minutes = "[{\"value\":\"0\",\"name\":\"0\"},{\"value\":\"30\",\"name\":\"30\"}]";
	

	

	/**
	 * The first null check avoids locking once the instance exists; the locked second check covers
	 * two threads that both saw null.
	 */
	public static PrintServerConfigHandler getInstance()
	{
		if (instance == null)
		{
			synchronized (PrintServerConfigHandler.class)
			{
				// Another thread may have created the instance while this one waited for the lock,
				// so the check is repeated.
				if (instance == null)
				{
					instance = new PrintServerConfigHandler();
				}
			}
		}
		return instance;
	}

	private PrintServerConfigHandler(){}

	/**
	 * Returns {"inputModalList": [...]} with one tab only when type is "servers"; any other value
	 * gives an empty array, and a null type throws NullPointerException from equals.
	 */
	public JSONObject getServerInputModalList(String type,AdventNetResourceBundle rb) throws Exception{
		JSONArray tabList = new JSONArray();
		JSONObject serverTabMap = new JSONObject();

		if(type.equals("servers")){
		String uvhString = "AUDCVConfig:cv_id:15029";
		// The view id is resolved from the UVH key at run time rather than hard-coded, as the
		// printer variant below does.
		Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
		JSONObject tabObj = new JSONObject();
		JSONObject tabInputParams = new JSONObject();
		tabInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.member_servers"));
		tabInputParams.put("cvId", cvId);
		tabInputParams.put("objectClass", "computer");
		tabObj.put("tabInputParams", tabInputParams);
		// The tab starts with an empty tabData object for the client to fill.
		tabObj.put("tabData", new JSONObject());
		tabList.put(tabObj);
		}
		serverTabMap.put("inputModalList", tabList);
		return serverTabMap;
	}

    
	/**
	 * Same shape as getServerInputModalList, but for the printer object class and with a fixed
	 * cvId of 4 instead of a UVH lookup.
	 */
	public JSONObject getPrinterInputModalList(String type,AdventNetResourceBundle rb) throws Exception{
		JSONArray tabList = new JSONArray();
		JSONObject serverTabMap = new JSONObject();
		if(type.equals("servers")){				
		JSONObject tabObj = new JSONObject();
		JSONObject tabInputParams = new JSONObject();
		tabInputParams.put("tabDisplayName", rb.getString("adap.AUDGPPolicyPathMapping.policy_path.Preferences.Printers"));
		tabInputParams.put("cvId", 4L);
		tabInputParams.put("objectClass", "printer");
		tabObj.put("tabInputParams", tabInputParams);
		tabObj.put("tabData", new JSONObject());
		tabList.put(tabObj);
		}
		serverTabMap.put("inputModalList", tabList);
		return serverTabMap;
	}
	
    
	/**
	 * Entry point with no status message; it runs the full list flow, including whatever action
	 * the request's inputParams name.
	 */
	public void listPrintServers(HttpServletRequest request,HttpServletResponse response)
	throws Exception {
             
			getInstance().listPrintServers(request, response, null, null);
	}

	/**
	 * View and update have no logic of their own: the action in inputParams decides the work
	 * inside listPrintServers.
	 */
	public void viewPrinterAction(HttpServletRequest request,HttpServletResponse response)
	throws Exception {
             listPrintServers(request, response, null, null);
	}

	public void updatePrintServers(HttpServletRequest request,HttpServletResponse response)
	throws Exception {
             listPrintServers(request, response, null, null);
	}
	
	/**
	 * Main list flow: build option lists and the current fetch times, load the table view config
	 * and visible columns, derive search and paging, apply an enable, disable, delete or
	 * timePeriodChange action, count and fetch the configured servers, then build the Ember table,
	 * log a view audit entry, add any license alert and send the JSON. A non-null msgTxt from the
	 * caller is shown with msgType unless an action replaces it.
	 */
	public void listPrintServers(HttpServletRequest request,HttpServletResponse response,String msgTxt,String msgType)
	throws Exception {

		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
           // A missing or malformed JSONString throws here and ends in the catch below, which
           // writes no body unless the message is "ACCESS DENIED".
           JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			// getJSONObject throws when inputParams is absent; this object is changed in place and
			// sent back as serverInputParams.
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");
			
			// The fetch-mode values 5, 3 and 2 are the ones tested later: 2 also stores a time
			// period in the timePeriodChange branch, and 5 starts the listener thread in
			// startPrintServerListener.
			serverInputParams.put("eventfetchmodes",new JSONArray("[{\"name\":\"Print Listener\",\"value\":5}, {\"name\":\"Realtime\",\"value\":3}, {\"name\":\"Schedule\",\"value\":2}]"));
			serverInputParams
			.put("hoursoption",new JSONArray("[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"1\",\"value\":\"1\"},{\"name\":\"2\",\"value\":\"2\"} ,{\"name\":\"3\",\"value\":\"3\"} ,{\"name\":\"4\",\"value\":\"4\"} ,{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"6\",\"value\":\"6\"} ,{\"name\":\"7\",\"value\":\"7\"} ,{\"name\":\"8\",\"value\":\"8\"} ,{\"name\":\"9\",\"value\":\"9\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"11\",\"value\":\"11\"} ,{\"name\":\"12\",\"value\":\"12\"} ,{\"name\":\"13\",\"value\":\"13\"} ,{\"name\":\"14\",\"value\":\"14\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"16\",\"value\":\"16\"} ,{\"name\":\"17\",\"value\":\"17\"} ,{\"name\":\"18\",\"value\":\"18\"} ,{\"name\":\"19\",\"value\":\"19\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"21\",\"value\":\"21\"},{\"name\":\"22\",\"value\":\"22\"} ,{\"name\":\"23\",\"value\":\"23\"}]"));
			// Twelve minute options, 0 to 55 in steps of 5.
			serverInputParams
			.put("minutesoption",new JSONArray("[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"25\",\"value\":\"25\"} ,{\"name\":\"30\",\"value\":\"30\"} ,{\"name\":\"35\",\"value\":\"35\"} ,{\"name\":\"40\",\"value\":\"40\"} ,{\"name\":\"45\",\"value\":\"45\"} ,{\"name\":\"50\",\"value\":\"50\"} ,{\"name\":\"55\",\"value\":\"55\"}]"));
			serverInputParams.put("serverType", "ps");
			// getTime is called once with FALSE and once with TRUE; each result's hours and
			// minutes values are parsed as JSON arrays, so they must be JSON array text or
			// JSONArray throws.
			Properties time = ServerEventFetch.getTime(68719476736L, FALSE);
			String hours = (String) time.get("hours");
			String minutes = (String) time.get("minutes");

			time = ServerEventFetch.getTime(68719476736L, TRUE);
			String agentHours = (String) time.get("hours");
			String agentMinutes = (String) time.get("minutes");
			serverInputParams.put("hours", new JSONArray(hours));
			serverInputParams.put("minutes", new JSONArray(minutes));
			serverInputParams.put("agenthours", new JSONArray(agentHours));
			serverInputParams.put("agentminutes", new JSONArray(agentMinutes));
			serverInputParams.put("agentAvail", TRUE);

			String uvhString = "AUDCVConfig:cv_id:15012";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);

			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);

			HashMap<String, String> tableDetails = new HashMap<>();
			// When no view config row exists, tableDetails stays empty and the parseLong below
			// receives null and throws NumberFormatException.
			if (!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List al = r.getColumns();
				// Copies every column of the first row into a string map; null column values
				// become the text "null" through String.valueOf.
				for (int i = 0; i < al.size(); i++) {
					String key = String.valueOf(al.get(i));
					String value = String.valueOf(r.get((String) al.get(i)));
					tableDetails.put(key, value);
				}
			}
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			// Defaults apply only when the client sent no sortColumn, so a sort chosen on an
			// earlier page request is kept.
			if (!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			serverInputParams.put("selObjNameIndex", "1");
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, TRUE, TRUE, TRUE,serverInputParams.optString("sortColumn"), serverInputParams.optString("sortOrder"), rb);

			Boolean isSearch = FALSE;
			String searchCriteria = null;
			// A null result means no search filter; anything else marks the response as a search
			// and is passed on as the count and fetch filter.
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(serverInputParams, tableAllColumnList, TRUE,TRUE, TRUE, FALSE);
			if (searchCriteria != null) {
				isSearch = TRUE;
			}
			// Expected to leave rangeValue as numeric text, because it is parsed with
			// Integer.parseInt just below and an empty string would throw.
			ServerConfigHandler.getInstance().getRangeList(serverInputParams);

            JSONObject serverTabMap = getServerInputModalList("servers",rb);
            serverInputParams.put("tabList", serverTabMap.get("inputModalList"));
           

            // The printer tab list goes into its own object, returned separately as
            // printServerInputParams instead of inside serverInputParams.
            JSONObject printerTabTempMap = getPrinterInputModalList("servers",rb);

            JSONObject printerTabMap = new JSONObject();
            printerTabMap.put("tabList", printerTabTempMap.get("inputModalList"));


			String range = serverInputParams.optString("rangeValue");
			serverInputParams.put("rangeValue", Integer.parseInt(range));
			// Paging, sort and search settings handed to getConfiguredServersEmber; count is added
			// once it is known.
			HashMap<String, Object> addnParamsMap = new HashMap<>();
			addnParamsMap.put("sortColumn", serverInputParams.optString("sortColumn"));
			addnParamsMap.put("sortOrder", serverInputParams.optString("sortOrder"));
			addnParamsMap.put("tableName", serverInputParams.optString("sortTableName"));
			addnParamsMap.put("noOfObjects", serverInputParams.get("rangeValue"));
			addnParamsMap.put("startIndex", serverInputParams.get("startValue"));
			addnParamsMap.put("searchString", searchCriteria);
            addnParamsMap.put("serverType", "ps");


			// "action" takes precedence over "manageAction"; with neither present the request is a
			// plain view.
			String action = "view";
			if (serverInputParams.has("action")) {
				action = serverInputParams.optString("action");
			} else if (serverInputParams.has("manageAction")) {
				action = serverInputParams.optString("manageAction");
			}

			ArrayList<Long> guidList = new ArrayList<>();
			// Selected ids arrive as JSON values and are converted to Long through toString, so
			// both numbers and numeric strings work. An empty selection makes get(0) throw
			// IndexOutOfBoundsException.
			if (action.equalsIgnoreCase("enable") || action.equalsIgnoreCase("disable")) {
				ArrayList<Object> compIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
				for (int i = 0; i < compIdList.size(); i++) {
					guidList.add(Long.parseLong(compIdList.get(i).toString()));
				}
                ArrayList<String> objectGuidList = PrinterEventUtil.getObjectGuidFromComputerId(guidList);
                // Only the first selected server's name goes into the audit text, while the whole
                // GUID list is enabled or disabled.
                String machineName = PrintHandler.getComputerName(objectGuidList.get(0).toString(), "OBJECT_GUID","NAME", domainName);
				Boolean isEnabled = PrintHandler.enableDiablePrintServers(action.equalsIgnoreCase("enable"),objectGuidList, domainName,null);
                
             // A failed enable is reported with the license-limit text at "info" level; disable
             // always reports success, whatever enableDiablePrintServers returns.
             if(action.equalsIgnoreCase("enable")){
				if(isEnabled){
					msgTxt = rb.getString("adap_print_server_success_enabled_auditing");
				}else{
					msgTxt = rb.getString("adap.DomainAction.License_Level_Exceed_Printer");
					msgType = "info";
				}
			}else{
			   msgTxt = rb.getString("adap_print_server_success_disabled_auditing");
			}
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"), 
						4,"Printers" , "Successfully changed the Printer "+ machineName+" Action : "+action,8,
		                8,"adap.ADAPUserAuditSeverities.audit_name.Updated_printer_details", "-" }));
			 
			} else if (action.equalsIgnoreCase("delete")) {
				// Delete converts every selected id but acts only on the first server's GUID and
				// name.
				ArrayList<Object> compIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
				for (int i = 0; i < compIdList.size(); i++) {
					guidList.add(Long.parseLong(compIdList.get(i).toString()));
				}
				ArrayList<String> objectGuidList = PrinterEventUtil.getObjectGuidFromComputerId(guidList);
                String machineName = PrintHandler.getComputerName(objectGuidList.get(0).toString(), "OBJECT_GUID","NAME", domainName);
				 Boolean isDeleted = PrintHandler.deletePrintServer(objectGuidList.get(0).toString(), machineName, domainName);
				// When deletion returns false, msgTxt keeps the caller's value, which is null on
				// the plain entry points, so no message is shown.
				if(isDeleted){
				  msgTxt = rb.getString("adap_print_server_success_deleted");
				}
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"), 
						8, "Printers","Successfully deleted the Printers in the Server " + machineName, 16,
		                8, "adap.ADAPUserAuditSeverities.audit_name.deleted_printers", "-" }));
				  
			} else if (action.equalsIgnoreCase("timePeriodChange")) {
				// Changes how events are collected for the first selected server; selectedmode is
				// required and getInt throws without it.
				ArrayList<Object> compIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
				for (int i = 0; i < compIdList.size(); i++) {
					guidList.add(Long.parseLong(compIdList.get(i).toString()));
				}
				ArrayList<String> objectGuidList = PrinterEventUtil.getObjectGuidFromComputerId(guidList);
				int fetchMode = serverInputParams.getInt("selectedmode");
				String computerName = PrintHandler.getComputerName(objectGuidList.get(0).toString(), "OBJECT_GUID","NAME", domainName);
				// The old mode is read before any update so startStopEventListener can compare the
				// old mode with the new one.
				int oldFetchMode = PrinterEventUtil.getPrintFetchMode(computerName, domainName);
				// Mode 2 also stores timePeriod, keyed by the computer id rather than the GUID;
				// the mode itself and the listener are changed only when isEventFetchChanged
				// reports a difference.
				if (fetchMode == 2) {
					int timePeriod = serverInputParams.getInt("timePeriod");
					PrinterEventUtil.changeTimePeriod(guidList.get(0), timePeriod);
					boolean changeMode = PrinterEventUtil.isEventFetchChanged(objectGuidList.get(0), fetchMode);
					if (changeMode) {
						PrinterEventUtil.updatePrintFetchMode(domainName, computerName, 2);
						PrinterEventUtil.startStopEventListener(fetchMode, oldFetchMode, computerName, domainName, objectGuidList.get(0).toString());
					}
				} else {
					boolean changeMode = PrinterEventUtil.isEventFetchChanged(objectGuidList.get(0), fetchMode);
					if (changeMode) {
						PrinterEventUtil.updatePrintFetchMode(domainName, computerName, fetchMode);
						PrinterEventUtil.startStopEventListener(fetchMode, oldFetchMode, computerName, domainName, objectGuidList.get(0).toString());
					}

				}
				// Called for its effect; the returned details are not used here.
				EventDataUtil.getComputerDetails(domainName, computerName);

			}
			// Agent configuration is synced with the full id list for enable, disable and
			// timePeriodChange, matched case-insensitively; delete and view skip it.
			if (action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("Disable") || action.equalsIgnoreCase("timePeriodChange")) {
				PrinterEventUtil.syncAgentConf(action, guidList, FALSE);
			}

			// Selections are cleared and "action" is removed so that, when the client sends these
			// params back, the action is not applied again.
			JSONArray selectedIdArray = new JSONArray();
			JSONArray selectedNameArray = new JSONArray();
			serverInputParams.put("selectedObjectIdList", selectedIdArray);
			serverInputParams.put("selectedObjectNameList", selectedNameArray);
			serverInputParams.remove("action");

			// Total of configured servers for the domain and search filter, used to decide whether
			// to fetch rows and which empty-table text to show.
			int count = ServerConfigAPI.getConfiguredServerCount(domainName, searchCriteria, null, new long[] { 137438953472L,
			68719476736L }, null, "All");
			serverInputParams.put("totalCount", count);
			serverInputParams.put("isSearch", isSearch);
			serverInputParams.put("tableName", "serverTable_" + cvId);
			serverInputParams.put("showDomainFilter", true);
			serverInputParams.put("showAuditPolicyFilter", false);
			serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.printer_configuration"));
			serverInputParams.put("tabHeaderText", rb.getString("adap.common.Printer_Configured_Servers"));
			serverInputParams.put("addServerTxt", rb.getString("adap.common.Add_Printers"));

			ArrayList<HashMap<String, Object>> printersList = new ArrayList<>();
			addnParamsMap.put("count", count);

			// Rows are fetched only when something matches; otherwise printersList stays an empty
			// list.
			if (count > 0) {
				printersList = PrintHandler.getConfiguredServersEmber(domainName, addnParamsMap, searchCriteria,serverInputParams, count,  action);
			}
			if (count == 0) {
				// EMPTY_TABLE_MESSAGE from the view config is used as a resource-bundle key, not
				// as display text.
				serverInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
				serverInputParams.put("emptyTableAction", "emptyTableAction");
				serverInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_configure"));
			}
			// Plain views carry no message; only callers passing msgTxt, or the enable, disable
			// and delete branches, add one.
			if (msgTxt != null) {
				serverInputParams.put("message", msgTxt);
				serverInputParams.put("type", msgType);
			}
			serverInputParams.put("machineType", 68719476736L);
            serverInputParams.put("readOnly", request.getAttribute("readOnly"));
			// Replaces the count written earlier with the number of rows actually returned for
			// this page.
			serverInputParams.put("totalCount", printersList.size());
			serverInputParams.put("selectedmode", 2);

			
			HashMap<String, Object> returnListMap = new HashMap<>();
			

			// The table is built from the view id read from the config row, the fetched rows, the
			// visible columns and the updated params.
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId,printersList, tableAllColumnList, serverInputParams,
			rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			
			// A view audit entry is written on every call, including calls that first performed an
			// action.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"), 
						1,"Configuration" ,rb.handleGetObject("adap.ConfiguredPrintServerAction.audit_entry_Print_servers_viewed", new String[] { domainName }),4,
		                8, "adap.ADAPUserAuditSeverities.audit_name.view_print_servers", "-" }));
			

						returnListMap.put("serverData", tableData.get("tableDataList"));
			returnListMap.put("serverColumnList", tableAllColumnList);
			String licenseType = LicenseUtil.getLicenseType();
			Integer licenseCount = MSHandler.getLicenseCount(16L);

			JSONObject alertInputParams = new JSONObject();
			// Reads as (license type is F or T) or (license count is 0), so a zero count shows the
			// alert whatever the type; the Integer count is unboxed, so a null count would throw.
			if (licenseType != null && (licenseType.equals("F") || licenseType.equals("T")) || licenseCount==0) {

				String learnMore = rb
						.getString("adap.configuratoin.view_servers.view_member_servers.learn_more.button_text");

				// A zero count uses its own purchase text; both variants end with the learn-more
				// text.
				if(licenseCount==0){
					alertInputParams.put("message",
				    rb.getString("adap.configuration.view_servers.view_member_servers.need_to_purchase.text.zero_count")+learnMore);
				}else{
                  alertInputParams.put("message",
				  rb.getString("adap.configuration.view_servers.view_member_servers.need_to_purchase.text") + learnMore);
				}
				alertInputParams.put("type", "info");
			}
			// Always present in the response, as an empty object when no alert applies.
			serverInputParams.put("alertInputParams", alertInputParams);
			returnListMap.put("serverInputParams", serverInputParams);
			returnListMap.put("printServerInputParams",printerTabMap);
			
			// The response carries serverData, serverColumnList, serverInputParams and
			// printServerInputParams.
			JsonResponse.getInstance().sendResponse(response,
			APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

		} catch (Exception ex) {
			ex.printStackTrace();
			// Only this message maps to 401; for any other exception no response body is written.
			if ("ACCESS DENIED".equalsIgnoreCase(ex.getMessage())) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
		}
	
	}
	

	/**
	 * Lists the printers shared on one print server, paged and optionally searched. The server is
	 * chosen by computerId when it is non-zero, otherwise by serverGuid, and its name is looked up
	 * from the GUID in both cases.
	 */
	public void getPrinters(HttpServletRequest request,HttpServletResponse response)
        throws Exception {
        try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");
			// optLong returns 0 for a missing key, so the zero test, not the null test, picks
			// between the two lookups.
			Long compId = serverInputParams.optLong("computerId");
			String serverName = serverInputParams.optString("serverName");
			String serverGuid = serverInputParams.optString("serverGuid");
			ArrayList<String> objectGuidList = new ArrayList<>();
			if(compId != null && !compId.equals(0L)){
				objectGuidList = PrinterEventUtil.getObjectGuidFromComputerId(new ArrayList<Long>(Arrays.asList(compId)));
				serverGuid = objectGuidList.get(0).toString();
				serverName = PrintHandler.getComputerName(serverGuid, "OBJECT_GUID","NAME", domainName);
			}else{
				serverName = PrintHandler.getComputerName(serverGuid, "OBJECT_GUID","NAME", domainName);
			}
            String searchCriteria = null;
           
			// Default sort when none was sent: NAME ascending.
			if (!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", "NAME");
				serverInputParams.put("sortOrder", "ASC");
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			serverInputParams.put("selObjNameIndex", "2");
			
			String uvhString = "AUDCVConfig:cv_id:15013";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			ArrayList<HashMap<String, Object>> tableAllColumnList  = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, TRUE, TRUE, TRUE,serverInputParams.optString("sortColumn"), serverInputParams.optString("sortOrder"), rb);

			Boolean isSearch = FALSE;
			// Matches go into the share query with '%' replaced by '*' and '#' by a space; for
			// example "%lab#1%" becomes "*lab 1*".
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(serverInputParams, tableAllColumnList, FALSE, TRUE, TRUE, FALSE);
			if (searchCriteria != null) {
				isSearch = TRUE;
				searchCriteria = searchCriteria.replace('%', '*');
				searchCriteria = searchCriteria.replace('#', ' ');
			}

			ServerConfigHandler.getInstance().getRangeList(serverInputParams);
			// Parsed the same way as in listPrintServers; a non-numeric rangeValue throws
			// NumberFormatException.
			String range = serverInputParams.optString("rangeValue");
			serverInputParams.put("rangeValue", Integer.parseInt(range));
			HashMap<String, Object> addnParamsMap = new HashMap<>();
			addnParamsMap.put("sortColumn", serverInputParams.optString("sortColumn"));
			addnParamsMap.put("sortOrder", serverInputParams.optString("sortOrder"));
			addnParamsMap.put("sortTableName", serverInputParams.optString("sortTableName"));
			addnParamsMap.put("noOfObjects", serverInputParams.get("rangeValue"));
			addnParamsMap.put("startIndex", serverInputParams.get("startValue"));

			// For a missing key optString returns an empty string, and that value is what reaches
			// SHARE_ACTION.
			String action = serverInputParams.optString("action");
			if (action == null) {
				action = "All";
			}

            // Paging for the second share lookup: FROM_INDEX is the start offset and RANGE the
            // page size.
            HashMap<String, Object> params = new HashMap<>();
			params.put("FROM_INDEX", serverInputParams.get("startValue"));
			params.put("RANGE", serverInputParams.get("rangeValue"));
			HashMap<String, Object> shareMap = new HashMap<>();
			String isRefresh = "false";
			if(serverInputParams.has("isRefresh"))
			isRefresh = serverInputParams.optString("isRefresh");
			shareMap.put("HOST_NAME", serverName);
			shareMap.put("REFRESH", isRefresh);
			shareMap.put("DOMAIN_NAME", domainName);
			shareMap.put("SHARE_ACTION", action);
			shareMap.put("HOST_GUID", serverGuid);
			// First lookup, with no paging and a count of 0, is used only to get the total number
			// of matching printers.
			Hashtable<String, Object> shareTable = PrintSystemAPI.getInstance().getSharesForServer(new HashMap<>(),shareMap,searchCriteria,0);
			ArrayList<Object> shareList = (ArrayList<Object>)shareTable.get("printers");
            int count = shareList.size();
            serverInputParams.put("totalCount", count);
			serverInputParams.put("isSearch", isSearch);
			serverInputParams.put("tableName", "serverTable_" + cvId);
			serverInputParams.put("tabId", "tabId_" + cvId);
			serverInputParams.put("tabIdh", "#tabId_" + cvId);
			serverInputParams.put("tabName", "tabName_" + cvId);
			ArrayList<Object> printersList = new ArrayList<>();
			if (count > 0) {
               // Second lookup fetches just the requested page using the paging params and the
               // known total; a returned message is shown as filter text.
               shareTable = PrintSystemAPI.getInstance().getSharesForServer(params,shareMap,searchCriteria,count);
			   printersList = (ArrayList<Object>)shareTable.get("printers");
               if(shareTable.get("message") != null){
                serverInputParams.put("showFilterText", true);
				serverInputParams.put("filterText", shareTable.get("message"));
			   }
			}
			// With nothing found, the lookup's message becomes the empty-table text, and the
			// follow-up link text depends on whether a search was active.
			if (count == 0) {
               serverInputParams.put("emptyTableMessage", shareTable.get("message"));
				if (isSearch) {
					serverInputParams.put("emptyTableAction", "emptyTableAction");
					serverInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.policy_update_link.click_here"));
				} else {
					serverInputParams.put("emptyTableAction", "emptyTableAction");
					serverInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
				}
			}
			// Reset so the next page request from the client does not ask for another refresh.
			serverInputParams.put("isRefresh", FALSE);

			HashMap<String, Object> returnListMap = new HashMap<>();
		

			// Table data is built from the same view id used in the UVH key above.
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData("15013",printersList, serverInputParams,rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
		
			// Returned under object* keys, separate from the server* keys used by
			// listPrintServers.
			returnListMap.put("objectData", tableData.get("tableDataList"));
			returnListMap.put("objectColumnList", tableData.get("tableColumnList"));
			returnListMap.put("objectInputParams", resultObj.get("tableInputParams"));
		
			JsonResponse.getInstance().sendResponse(response,
			APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }catch (Exception e) {
			e.printStackTrace();
			if ("ACCESS DENIED".equalsIgnoreCase(e.getMessage())) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
		}
    }

    /**
     * Saves the printer selection for one print server, then responds with the refreshed server
     * list. The request must carry printerInputParams for this step and inputParams for the
     * listPrintServers call that follows. Failures still end in that call, now with failure text.
     */
    public void savePrinters(HttpServletRequest request,HttpServletResponse response) throws Exception
        {
			
			// Resolved outside the try, so a failure here propagates instead of producing failure
			// text.
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String msgTxt = rb.getString("adap_print_server_successfuly_added_updated_print_server");
			String msgType = "success";
			try{
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject printerInputParams = reportReqData.getJSONObject("printerInputParams");
			String domainName = reportReqData.optString("domainName");
			Long compId = printerInputParams.optLong("computerId");
			String serverName = printerInputParams.optString("serverName");
			String serverGuid = printerInputParams.optString("serverGuid");
			ArrayList<String> objectGuidList = new ArrayList<>();
			if(compId != null && !compId.equals(0L)){
				objectGuidList = PrinterEventUtil.getObjectGuidFromComputerId(new ArrayList<Long>(Arrays.asList(compId)));
				serverGuid = objectGuidList.get(0).toString();
				serverName = PrintHandler.getComputerName(serverGuid, "OBJECT_GUID","NAME", domainName);
			}else{
				serverName = PrintHandler.getComputerName(serverGuid, "OBJECT_GUID","NAME", domainName);
			}
			HashMap<String,Object> seletedObjectsMap = new HashMap<>();
			String action =  printerInputParams.optString("action");
			// Both selection arrays are required; getJSONArray throws when either is missing.
			JSONArray selectedObjectIdListJSON =  printerInputParams.getJSONArray("selectedObjectIdList");
			ArrayList<Object> selectedObjectsList = (ArrayList<Object>)JSONUtil.JSONArrayToList(selectedObjectIdListJSON);
			JSONArray seletedPortListJSON =  printerInputParams.getJSONArray("selectedObjectNameList");
			ArrayList<Object> seletedPortList = (ArrayList<Object>)JSONUtil.JSONArrayToList(seletedPortListJSON);
			seletedObjectsMap.put("selectedObjectsList", selectedObjectsList);
			seletedObjectsMap.put("seletedPortList", seletedPortList);
			seletedObjectsMap.put("serverName", serverName);
			seletedObjectsMap.put("serverGuid", serverGuid);
			// Licensing is checked before saving and passed to both save paths.
			boolean isLicensed = PrintHandler.isLicensed(serverGuid);
			Boolean isAddedUpdated = FALSE;

            // "modify" is handled by deletePrinters; every other action, including an empty one,
            // goes to addUpdatePrintServer.
            if(action.equalsIgnoreCase("modify")){
				isAddedUpdated = PrintHandler.deletePrinters(seletedObjectsMap,isLicensed, domainName);
			}else{
             isAddedUpdated = PrintHandler.addUpdatePrintServer(seletedObjectsMap, isLicensed, domainName,action);
			}
			
			// The license text is set first, so a failed save below still replaces it with the
			// failure text.
			if(!isLicensed){
				msgTxt = rb.getString("adap.DomainAction.License_Level_Exceed_Printer");
				msgType = "info";
			}
			if(isAddedUpdated){
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"), 
						4, "Printers",rb.handleGetObject("adap.ConfiguredPrintServerAction.audit_entry.Successfully_saved_printer", new String[] { serverName }), 8,
		                8, "adap.ADAPUserAuditSeverities.audit_name.Printers_Saved", "-" }));
			  
			}else{
				msgTxt = "Error whils adding/updaing print server";
				msgType = "failure";
			}

			}catch(Exception e){
             e.printStackTrace();
		    msgTxt = "Error whils adding/updaing print server";
			msgType = "failure";
			if("ACCESS DENIED".equalsIgnoreCase(e.getMessage())){
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
			}
			// Runs even after an ACCESS DENIED sendError, and only after the save has finished, so
			// the list shows the saved state.
			listPrintServers(request, response,msgTxt, msgType);
        }


		/**
		 * Starts event collection for one print server and always replies with msgTxt and msgType.
		 * The computer's event-read row supplies its GUID, agent flag and machine type; fetch mode
		 * 5 starts the listener thread, otherwise an agent pulls event data and a non-agent
		 * machine schedules a printer event read.
		 */
		public void startPrintServerListener(HttpServletRequest request,HttpServletResponse response) 
		throws Exception
        {

			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String msgTxt = rb.getString("adap_serverconfig_printer_listener");
			String msgType = "success";
			try{
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = reportReqData.getJSONObject("inputParams");
			Long compId = serverInputParams.optLong("computerId");
			String domainName = reportReqData.optString("domainName");
			String objectGuid = null;
			boolean isAgent  = FALSE;
			Long machineType = 0L; 
			DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID",compId, 0);
			// With no row for the computer id, objectGuid stays null and is passed on to the
			// detail lookup as null.
			if(!dataObject.isEmpty()){
				Row rw = dataObject.getFirstRow("AUDComputerEventRead");
				if(rw != null){
					objectGuid = (String)rw.get("OBJECT_GUID");
					isAgent = (Boolean)rw.get("IS_AGENT");
					machineType = (Long)rw.get("MACHINE_TYPE_LONG");
				}
			}
            HashMap<String,String> psDetails = PrinterEventUtil.getPrintServerDetails(objectGuid);
			// The fetch mode is looked up by the server's name from the detail map, not by its
			// GUID.
			int fetchMode = PrinterEventUtil.getPrintFetchMode(psDetails.get("NAME"),domainName);
			if(fetchMode == 5){
				PrintSystemAPI.startThread(objectGuid);
			}else{
			    if(isAgent)
                EventDataHandler.getInstance().getEventDataFromDC(domainName, psDetails.get("NAME"),machineType, objectGuid);
			    else
				PrintEventData.scheduleReadPrinterEvents(psDetails.get("NAME"), domainName, psDetails.get("VERSION"));
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
			// Only msgType changes on failure; msgTxt keeps the listener text.
			msgType = "failure";
		}
        
		
		HashMap<String, Object> returnListMap = new HashMap<>();
		returnListMap.put("msgTxt", msgTxt);
		returnListMap.put("msgType", msgType);
		
        JsonResponse.getInstance().sendResponse(response,
		APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

     }
		
}
