/*
 * Serves the file analysis web API. Each public request method reads a JSON body from the
 * "JSONString" request parameter, hands the read or change to the server-side file analysis
 * handlers, and writes a JSON reply through JsonResponse. The server and share actions (update,
 * delete, add) apply their change first and then rebuild the configured file server table through
 * the private getFileServers helper, so the reply shows the new state. getFileServers and
 * getSharesForConfiguration follow one pattern. They resolve a view id, load that view's
 * AUDTableViewConfig row into a string map, and fill sort and paging defaults into the caller's
 * JSON params. They then fetch a count, fetch rows only when the count is positive, format the
 * table with EmberTableConfig, and return the mutated params in the result map. Errors inside both
 * helpers are printed rather than thrown, so a caller may get an empty map.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileanalysis;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileanalysis.FileAnalysisDashboardUtil;
import com.adventnet.sym.adsm.auditing.server.fileanalysis.FileAnalysisServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileanalysis.FileAnalysisShareHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileAnalysisHandler {

	/**
	 * Declared volatile so that a thread seeing a non-null reference in the unlocked check also
	 * sees a fully constructed object.
	 */
	private static volatile FileAnalysisHandler instance = null;

	/**
	 * Creates the shared instance lazily with double-checked locking; the second null check inside
	 * the lock stops two threads that both passed the first check from each building one.
	 */
	public static FileAnalysisHandler getInstance() {
		if (instance == null) {
			synchronized (FileAnalysisHandler.class) {
                if (instance == null) {
                    instance = new FileAnalysisHandler();
                }
            }
		}
		return instance;
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will send response for displaying dashboard of file analysis
	 * @throws Exception
	 */
	public void getFileAnalysisDashboardData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The bundle is looked up from the request and passed on, so the dashboard builder can
		// produce localized strings.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject dashboardData = FileAnalysisDashboardUtil.getDashboardData(rb);
		JsonResponse.getInstance().sendResponse(response, dashboardData.toString());
	}

	/**
	 * 
	 * @param request
	 * @param response
	 * This function will send response for getting File analysis configurations
	 * @throws Exception
	 */
	public void getConfigurations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject configuration = FileAnalysisServerHandler.getConfigurations();
		JsonResponse.getInstance().sendResponse(response, configuration.toString());
	}
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will send response for saving File analysis configurations
	 * @throws Exception
	 */
	public void changeConfigurations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing or malformed JSONString parameter makes this constructor throw, and the
		// exception leaves the method without a reply being sent here.
		JSONObject configuration = new JSONObject(request.getParameter("JSONString"));
		JSONObject retJson = FileAnalysisServerHandler.changeConfigurations(configuration);
		JsonResponse.getInstance().sendResponse(response, retJson.toString());
	}
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will send response for getting File Servers which are configured
	 * @throws Exception
	 */
	public void getFileServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject reqData = new JSONObject(request.getParameter("JSONString"));
		// inputParams is required because getJSONObject throws when it is absent. domainName uses
		// optString, so a missing name becomes an empty string rather than an error.
		JSONObject serverInputParams = reqData.getJSONObject("inputParams");
		String domainName = reqData.optString("domainName");
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		// The helper fills serverInputParams with sort, paging and count fields, and the result
		// map is copied into a new HashMap before it is serialized.
		HashMap<String, Object> returnListMap = getFileServers(serverInputParams, domainName, rb);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will apply the requested action to the selected file servers
	 * @throws Exception
	 */
	public void updateFileServers(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject reqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject serverInputParams = reqData.getJSONObject("inputParams");
		// Unlike getFileServers, this action requires domainName; getString throws if it is
		// absent.
		String domainName = reqData.getString("domainName");
		// The selected server ids must be read here, before the helper runs, because
		// getFileServers overwrites selectedObjectIdList with an empty array.
		ArrayList<Object> serversList =(ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
		String action = serverInputParams.getString("action");
		// The change is applied before the listing is rebuilt, so the returned table reflects the
		// updated servers.
		FileAnalysisServerHandler.updateServers(domainName, serversList, action);
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HashMap<String, Object> returnListMap = getFileServers(serverInputParams, domainName, rb);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will delete the shares selected from the file servers 
	 * @throws Exception
	 */
	public void deleteFileShares(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject reqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject serverInputParams = reqData.getJSONObject("inputParams");
		ArrayList<Object> selectedShares =(ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedShares"));
		
		String domainName = reqData.getString("domainName");
		// hostName is required; getString throws if the client omits it.
		String hostName = serverInputParams.getString("hostName");
		
		// The shares are deleted first, and the configured server table is then rebuilt from the
		// same inputParams.
		FileAnalysisShareHandler.deleteFileShares(selectedShares, hostName, domainName);
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HashMap<String, Object> returnListMap = getFileServers(serverInputParams, domainName, rb);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will send response for getting shares which are not yet configured
	 * @throws Exception
	 */
	public void getFileShares(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject reqData = new JSONObject(request.getParameter("JSONString"));
		// Share listing reads its paging data from pageInputParams rather than inputParams.
		JSONObject pageInputParams = reqData.getJSONObject("pageInputParams");
		String domainName = reqData.optString("domainName");
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HashMap<String, Object> returnListMap = getSharesForConfiguration(pageInputParams, domainName, rb);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will send response on Add a fileshare to be configured
	 * @throws Exception
	 */
	public void addFileShares(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject reqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject pageInputParams = reqData.getJSONObject("pageInputParams");
		String hostName = pageInputParams.getString("hostName");
		String domainName = reqData.getString("domainName");
		String hostGuid = pageInputParams.getString("hostGuid");
		// getJSONArray makes the selection mandatory here, whereas the update and delete actions
		// read theirs with optJSONArray.
		ArrayList<Object> shareLocations =(ArrayList<Object>) JSONUtil.JSONArrayToList(pageInputParams.getJSONArray("selectedObjectIdList"));
		FileAnalysisServerHandler.addServer(domainName, hostName, hostGuid, shareLocations, true);
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		// After adding, the reply is the configured file server table built from the share page
		// params, not the share list that the request came from.
		HashMap<String, Object> returnListMap = getFileServers(pageInputParams, domainName, rb);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}
	
	
	
	/**
	 * Builds the configured file server table for one domain. It fills serverInputParams in place
	 * and returns it under "inputParams", next to "serverData" and "serverColumnList", so the
	 * client can page and sort on its next call.
	 */
	private static HashMap<String, Object> getFileServers(JSONObject serverInputParams,String domainName ,AdventNetResourceBundle rb){
		
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		try {
			String uvhString = "AUDCVConfig:cv_id:200100";
			// The server type is stored in the params before the count and row queries below read
			// them.
			serverInputParams.put("serverType", "fs");
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			
			serverInputParams.put("cvId", cvId);
			Criteria criteria = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDTableViewConfig", criteria);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			
			// Every column of the first config row is copied as text through String.valueOf, so a
			// null column value becomes the string "null"; with no row the map stays empty.
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("AUDTableViewConfig");
				List<String> columns = row.getColumns();
				for(int i = 0;i< columns.size();i++) {
					String key = String.valueOf(columns.get(i));
					String value = String.valueOf(row.get(key));
					tableDetails.put(key, value);
				}
			}
			// With no config row, the lookup returns null and Long.parseLong throws. The catch
			// below swallows this, and the method returns an empty map.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			String searchCriteria = null;
			// Sort defaults from the view config are applied only when the client sent no
			// sortColumn; a client choice is kept as is.
			if(!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			// Selections are cleared on every rebuild, so the refreshed table comes back with
			// nothing selected.
			serverInputParams.put("selectedObjectIdList", new JSONArray());
			serverInputParams.put("selectedObjectNameList", new JSONArray());
			serverInputParams.put("selObjNameIndex", "2");
			serverInputParams.put("isHideOverFlowX", true);
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true,
					serverInputParams.getString("sortColumn"), serverInputParams.getString("sortOrder"), rb);
			Boolean isSearch = false;
			// A null result means no search filter; any non-null string marks the reply as a
			// search result.
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(serverInputParams, tableAllColumnList,true,true,true,false);
			if(searchCriteria != null) {
				isSearch = true;
			}
			// The return value is ignored, so this call is made only for its effect on the params.
			ServerConfigHandler.getInstance().getRangeList(serverInputParams);
			// The count is taken first, so the row query is skipped when there is nothing to list.
			int count = FileAnalysisServerHandler.getConfiguredServersCount(serverInputParams, domainName);
			serverInputParams.put("totalCount", count);
			serverInputParams.put("rowClass", "noAction");
			serverInputParams.put("isSearch", isSearch);
			serverInputParams.put("showDomainFilter", true);
			
			ArrayList<HashMap<String, Object>> reportsList = new ArrayList<HashMap<String, Object>>();
			if(count > 0) {
				reportsList = FileAnalysisServerHandler.getConfiguredServers(serverInputParams,domainName,rb);
			}
			// A zero count shows a localized empty message whose key comes from the view config
			// row. A negative count would get neither rows nor this message.
			if(count == 0) {
				serverInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
				serverInputParams.put("emptyTableAction", "emptyTableAction");
			}
			
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, reportsList, tableAllColumnList, serverInputParams, rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			// Only the tableDataList part of the formatted result is returned to the client.
			returnListMap.put("serverData", tableData.get("tableDataList"));
			returnListMap.put("serverColumnList", tableAllColumnList);
			returnListMap.put("inputParams", serverInputParams);
			
		}catch(Exception ex) {
			// Any failure, including a missing view config row or a missing sortColumn, is printed
			// and dropped.
			ex.printStackTrace();
		}
		return returnListMap;
	}
	
	/**
	 * Lists shares on one host (hostGuid) that are not yet configured, as a paged table plus the
	 * page list. It is declared to throw, but its own catch swallows errors, so callers get a map
	 * that may be empty.
	 */
	public static HashMap<String, Object> getSharesForConfiguration(JSONObject pageInputParams,String domainName,AdventNetResourceBundle rb) throws Exception {
		HashMap<String, Object> returnListMap =new HashMap<String, Object>();
		try {
			
			// hostGuid is required; a missing value throws, is caught below, and leaves the result
			// map empty.
			String hostGuid = pageInputParams.getString("hostGuid");
			JSONArray pageList = FileAnalysisShareHandler.getSharePageInputParams(pageInputParams,rb);
		
			String searchCriteria = null;
			// Without a client sort, shares are ordered by NAME ascending.
			if(!pageInputParams.has("sortColumn")) {
				pageInputParams.put("sortColumn", "NAME");
				pageInputParams.put("sortOrder", "ASC");
				pageInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			
			// The name index is fixed at "2", matching the value getFileServers uses.
			pageInputParams.put("selObjNameIndex", "2");
	
			
			String uvhString = "AUDCVConfig:cv_id:15027";
			
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			Criteria criteria = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDTableViewConfig", criteria);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("AUDTableViewConfig");
				List<String> columns = row.getColumns();
				for(int i = 0;i< columns.size();i++) {
					String key = String.valueOf(columns.get(i));
					String value = String.valueOf(row.get(key));
					tableDetails.put(key, value);
				}
			}
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true,
			pageInputParams.getString("sortColumn"), pageInputParams.getString("sortOrder"), rb);
			
			ServerConfigHandler.getInstance().getRangeList(pageInputParams);
			
			String action = pageInputParams.optString("action");
			
			if(action == null) {
				action = "new";
			}
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("FROM_INDEX", pageInputParams.get("startValue"));
			params.put("RANGE", pageInputParams.get("rangeValue"));
			
			HashMap<String, Object> shareMap = new HashMap<String, Object>();
			shareMap.put("REFRESH", false);
			shareMap.put("DOMAIN_NAME", domainName);
			shareMap.put("SHARE_ACTION", action);
			shareMap.put("HOST_GUID", hostGuid);
			// The not-configured count drives both the empty-table message and whether rows are
			// fetched at all.
			int count = FileAnalysisShareHandler.getNotConfiguredSharesCount(pageInputParams, domainName);
			pageInputParams.put("totalCount", count);
			if(count == 0) {
				pageInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
			}
			ArrayList<HashMap<String, String>> shareList = new ArrayList<HashMap<String, String>>();
			if(count > 0) {
				// Rows come from the "fileShares" entry of the returned table and are cast without
				// a check to a list of string maps.
				Hashtable<String,Object> shareTable = FileAnalysisShareHandler.getNotConfiguredShares(pageInputParams, domainName);
				shareList = (ArrayList<HashMap<String, String>>) shareTable.get("fileShares");
			}
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, shareList, tableAllColumnList,pageInputParams, rb);
			// showRefresh is set after formatting. It reaches the client only through the returned
			// pageInputParams, not through the table builder.
			pageInputParams.put("showRefresh", false);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			returnListMap.put("tableDataList", tableData.get("tableDataList"));
			returnListMap.put("tableColumnList",tableAllColumnList);
			returnListMap.put("pageInputParams", pageInputParams);
			// The page list built at the start is returned as is, alongside the table data.
			returnListMap.put("pageList", pageList);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return returnListMap;
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * This function will get fixed set of reports from audit to show in file analysis
	 * @throws Exception
	 */
	public void getFileAnalysisReportIds(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// A fixed set of report patterns is resolved in one call, so the client always receives
		// the same set of report ids.
		String[] patterns = {"AUDReports:audit_report_id:72000","AUDReports:audit_report_id:72001","AUDReports:audit_report_id:72002","AUDReports:audit_report_id:72003","AUDReports:audit_report_id:72004"};
		Long[] uvhValues = DBObjectUtil.getUVHValues("AUDReports", patterns);
		// Arrays.asList wraps the resolved array as a fixed-size list, which is then serialized
		// under "reportIds".
		List<Long> reportIds = Arrays.asList(uvhValues);
		HashMap<String, Object> returnListMap =new HashMap<String, Object>();
		returnListMap.put("reportIds", reportIds);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}
}
