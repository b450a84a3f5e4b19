/*
 * Handles the JSON web requests for Isilon NAS clusters: showing configured clusters and their
 * access zones, adding clusters, zones and shares, enabling, disabling and removing zones,
 * refreshing syslog source IPs, and checking new credentials over SSH. Each handler reads the
 * "JSONString" request parameter, passes storage and discovery work to the Isilon and syslog
 * helpers, and writes one JSON map through JsonResponse. The zone update, zone delete and cluster
 * delete handlers change stored rows first. They then reload the Isilon server map or the
 * configured-cluster state, and set the syslog listener flag to "0" when every zone is disabled
 * and to "1" otherwise. Last, they call getconfiguredIsilon, so the client gets the rebuilt
 * cluster page in the same response. Instance handlers are reached through getInstance, while
 * getconfiguredIsilon and refreshIps are static.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.isilon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterMonitorCriteria;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.FileClusterConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.nas.isilon.IsilonConfigAPI;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.sshtools.client.SshClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state; every handler builds its data from the request and the helpers and
 * writes its own response.
 */
public class IsilonConfigHandler {	

	/**
	 * Lazily created shared instance; volatile so that a thread reading it in getInstance sees a
	 * fully constructed object.
	 */
	private volatile static IsilonConfigHandler instance = null;
	public IsilonConfigHandler() {
	}
	
	/**
	 * Double-checked locking: the outer null check skips the lock once the instance exists, and
	 * the inner check under the class lock stops two threads that both saw null from each creating
	 * one.
	 */
	public static IsilonConfigHandler getInstance() {
		if (instance == null) {
			synchronized (IsilonConfigHandler.class) {
				if (instance == null) {
					instance = new IsilonConfigHandler();
				}
			}
		}
		return instance;
	}


	
	/**
	 * Builds the cluster page: picks one stored cluster for the domain, gathers its properties and
	 * its zone (CAP) table, and adds time pickers and the list of all cluster names. A non-null
	 * message is shown with msgType as a status line. Any exception is printed and no response is
	 * written.
	 */
	public static void getconfiguredIsilon(HttpServletRequest request,
			HttpServletResponse response,String message,String msgType) throws Exception {
		AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject clusterDataInputParams = reportReqData.getJSONObject("clusterDataInputParams");
			// optString with a null default means a missing key leaves selectedClusterName null,
			// which selects the first cluster below.
			String selectedClusterName = reportReqData.optString("selectedClusterName",null);
			String domainName= reportReqData.optString("domainName");
			DataObject dataObject = IsilonDataHandler.getIsilonDO(domainName);
			Iterator it = dataObject.getRows("AUDSyslogServerDetails");
			JSONArray clusterNamesList = new JSONArray();
			Row selectedClusterRow = null;
			Properties p = new Properties();
			// With no requested name, the first row is chosen. Otherwise every row whose name
			// equals the request ignoring case, or contains it case-insensitively, replaces the
			// choice, so the last matching row wins. Example: a request of "isi" with rows "isi-a"
			// and "isi-b" selects "isi-b". Every row still goes into clusterNamesList as a
			// name/value pair.
			while (it.hasNext()) {
				Row r = (Row) it.next();
				String clusterName = (String) r.get("SERVER_NAME");
				if (selectedClusterName == null) {
					if (selectedClusterRow == null) {
						selectedClusterRow = r;
					}
				} else if (clusterName
						.equalsIgnoreCase(selectedClusterName) || clusterName.toLowerCase().contains(selectedClusterName.toLowerCase())) {
					selectedClusterRow = r;
				}
				JSONObject clusterNameObject = new JSONObject();
				clusterNameObject.put("name", clusterName);
				clusterNameObject.put("value", clusterName);
				clusterNamesList.put(clusterNameObject);
			}
			// When nothing matched, p stays empty but is still returned as selectedCluster next to
			// the name list.
			if (selectedClusterRow != null) {
				clusterDataInputParams.put("isIsilon",true);
				String clusterName = (String) selectedClusterRow
						.get("SERVER_NAME");
				String domainNameCluster = (String) selectedClusterRow
						.get("DOMAIN_NAME");
				Long clusterId = (Long) selectedClusterRow.get("SERVER_ID");
				String userName = selectedClusterRow.get("USERNAME").toString();
				HashMap<String, Object> clusterData = new HashMap<String, Object>();
				HashMap<String, Object> clusterInputParams = new HashMap<String, Object>();
				p.put("CLUSTER_NAME",clusterName);
				p.put("DOMAIN_NAME",domainNameCluster);
				p.put("CLUSTER_ID",clusterId);
				p.put("MESSAGE","Success");
				clusterInputParams.put("clusterId",clusterId);
				clusterInputParams.put("clusterName",clusterName);
				clusterInputParams.put("domainName",domainNameCluster);
				// Tab ids are built from the cluster id, e.g. id 7 gives "tabName_7" and
				// "tabId_7"; refreshIps reads the id back out of this tabId.
				clusterInputParams.put("tabName","tabName_"+clusterId);
				clusterInputParams.put("tabId","tabId_"+clusterId);
				clusterInputParams.put("tabDisplayName",clusterName);
				clusterInputParams.put("serverType","fc");
				clusterInputParams.put("isIsilon",true);
				clusterInputParams.put("userName",userName);

				clusterData.put("clusterName",clusterName);
				clusterData.put("clusterId",clusterId);
				p.put("clusterData",clusterData);
				p.put("clusterInputParams",clusterInputParams);

				JSONObject clusterCAPInputParams = new JSONObject();
				// totalCount is the size of the full zone list, because the whole list is handed
				// to the table builder below.
				ArrayList<HashMap> clusterCaps = IsilonHandler.getIsilonClusterCaps(domainName, clusterId, true);
				clusterCAPInputParams.put("totalCount",clusterCaps.size());
				clusterCAPInputParams.put("tableName","clusterCAPTable");
				clusterCAPInputParams.put("tabId","tabId_"+clusterId);
				// Starts the zone table with empty id and name selection lists.
				if(!clusterCAPInputParams.has("selectedObjectIdList")){
					JSONArray a = new JSONArray();
					JSONArray b = new JSONArray();
					clusterCAPInputParams.put("selectedObjectIdList",a);
					clusterCAPInputParams.put("selectedObjectNameList",b);
				}
				clusterCAPInputParams.put("isHideOverFlowX",true);
				clusterCAPInputParams.put("selObjNameIndex","2");
				clusterCAPInputParams.put("showRefresh",true);
				clusterCAPInputParams.put("isIsilon",true);
				clusterCAPInputParams.put("changeIsilonCredential","changeIsilonCredential");
				// The view config id is resolved from this UVH key through DBObjectUtil; its
				// AUDTableViewConfig row supplies the table view id used for columns and
				// formatting.
				String uvhString = "AUDCVConfig:cv_id:15045";
				Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
				HashMap<String, String> tableDetails = new HashMap<String, String>();
				// Each column of the first view-config row is copied into tableDetails as a
				// string. With no row, TABLE_VIEW_ID is absent, Long.parseLong(null) throws
				// NumberFormatException, and the outer catch prints it.
				if (!dob.isEmpty()) {
					Row r1 = dob.getFirstRow("AUDTableViewConfig");
					List al = r1.getColumns();
					for (int i = 0; i < al.size(); i++) {
						String key = String.valueOf(al.get(i));
						String value = String.valueOf(r1.get((String) al.get(i)));
						tableDetails.put(key, value);
					}
				}
				Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
				ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
				HashMap<String,Object> clusterCAPMap = new HashMap<String,Object>();
				// Only tableDataList is taken from the builder's result; the column list is sent
				// separately as tableColumnList.
				JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, clusterCaps, tableAllColumnList,clusterCAPInputParams,rb);
				JSONObject tableData = resultObj.getJSONObject("tableData");
				clusterCAPMap.put("tableDataList",tableData.get("tableDataList"));
				clusterCAPMap.put("tableColumnList",tableAllColumnList);
				p.put("CLUSTER_CAPS",clusterCaps);
				p.put("clusterCAPData",clusterCAPMap);
				p.put("clusterCAPInputParams",clusterCAPInputParams);
			}
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("selectedCluster", p);
			// The two getTime calls use the same module code: false yields the server hour and
			// minute choices, true yields the agent ones. Each value is a JSON array string that
			// is parsed here.
			Properties timePeriod = ServerEventFetch.getTime(
								16777216L, false);
			Boolean agentAvail = ServerEventFetch
					.getAgentAvail(16777216L);
			clusterDataInputParams.put("agentAvail", agentAvail);
			clusterDataInputParams.put("hours", new JSONArray((String) timePeriod.get("hours")));
			clusterDataInputParams.put("minutes", new JSONArray((String) timePeriod
					.get("minutes")));
			timePeriod = ServerEventFetch.getTime(
					16777216L, true);
			clusterDataInputParams.put("agenthours", new JSONArray((String) timePeriod
					.get("hours")));
			clusterDataInputParams.put("agentminutes", new JSONArray((String) timePeriod
					.get("minutes")));

			// With no stored clusters, the page gets an empty-table message and the "addCluster"
			// action.
			if(clusterNamesList.length() == 0){
				clusterDataInputParams.put("emptyTableMessage",rb.getString("adap_ServerConfig.no_clusters_are_configured"));
				clusterDataInputParams.put("emptyTableMessage2",rb.getString("adap_ServerConfig.click_here_to_configure"));
				clusterDataInputParams.put("emptyTableAction","addCluster");
			}
			if(message != null){
				clusterDataInputParams.put("message",message);
				clusterDataInputParams.put("type",msgType);
			}
			returnListMap.put("clusterDataInputParams",clusterDataInputParams);
			returnListMap.put("clusterNamesList",clusterNamesList);
			JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} 
	    catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the zone table for one cluster. Zones come from stored info through
	 * getClusterZoneInfo, and SSH discovery is added when nothing is stored or a refresh is asked
	 * for. The request JSON is parsed before the try, and the try catches only IOException, so
	 * other errors reach the caller.
	 */
	public void getClusterZones(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String message = null;
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject clusterCAPInputParams = null;
		clusterCAPInputParams= reportReqData.getJSONObject("clusterCAPConfigInputParams");
		JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String domainName= reportReqData.optString("domainName");
			String clusterName = clusterConfigInputParams.optString("clusterName");
			Long clusterId = clusterConfigInputParams.getLong("clusterId");
			String refresh = clusterCAPInputParams.optString("refresh");
			// Uses a different view-config key from getconfiguredIsilon, so this table has its own
			// columns and its own EMPTY_TABLE_MESSAGE key.
			String uvhString = "AUDCVConfig:cv_id:15044";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob= CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if (!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for (int i = 0; i < al.size(); i++) {
					String key = String.valueOf(al.get(i));
					String value = String.valueOf(r.get(al.get(i)));
					tableDetails.put(key, value);
				}
			}
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
			Boolean isSearch = false;
			// A non-null search text from the shared cluster handler marks the request as a
			// search; this changes the empty-table texts below and is passed to the zone lookup.
			String searchTxt = FileClusterConfigHandler.getInstance().getSearchCriteria(clusterCAPInputParams,tableAllColumnList,false);
			if (searchTxt != null) {
				isSearch = true;
			}		
			// Page input params are filled only while the client has not sent pageList, so the
			// first call fills them and later calls reuse what the client sends back.
			if(clusterConfigInputParams.opt("pageList") == null) {
				FileClusterConfigHandler.getInstance().getClusterConfigPageInputParams(clusterConfigInputParams,domainName,rb);
			}

			clusterCAPInputParams.put("changeAction","getClusterCAPS");
			clusterCAPInputParams.put("refreshAction","refreshClusterCAPS");
			clusterCAPInputParams.put("emptyTableAction","clusterCAPSEmpty");
			clusterCAPInputParams.put("hideTopDivider",true);
			clusterCAPInputParams.put("hideBorder",true);
			ServerConfigHandler.getInstance().getRangeList(clusterCAPInputParams);

			// The returned table carries the zone rows under "Nodes" and an optional "message";
			// the search text and the raw refresh string are passed through.
			Hashtable<String,Object> nodeTable = IsilonConfigAPI.getInstance().getClusterZoneInfo(domainName, clusterName, clusterId, searchTxt, refresh);
			ArrayList<Row> nodeList = new ArrayList<Row>();
			nodeList = (ArrayList)nodeTable.get("Nodes");
			int nodeCount = nodeList.size();
			message = (String)nodeTable.get("message");
			// Resetting refresh in the returned params means the client's next request does not
			// discover again unless it asks.
			clusterCAPInputParams.put("refresh",false);
			ArrayList<Row> newZones = new ArrayList<Row>();
			newZones.addAll(nodeList);
			// SSH discovery runs when the stored lookup found nothing or refresh parses as true.
			// Its rows are appended after the stored rows, and totalCount counts both. Example: 3
			// stored zones with refresh "true" and 2 found over SSH gives totalCount 5.
			if(nodeCount == 0 || Boolean.parseBoolean(refresh)) {
				nodeList = IsilonConfigAPI.getInstance().getClusterZoneInfoSsh(clusterId);
				newZones.addAll(nodeList);
				// When both lookups are empty, the stored lookup's message is used, else the
				// localized EMPTY_TABLE_MESSAGE of the view. Both branches set the same action
				// name; a search adds a click-here link text, otherwise a refresh prompt goes into
				// emptyTableMessage2.
				if(newZones.size() == 0){
					if(message != null){
						clusterCAPInputParams.put("emptyTableMessage",message);
					}
					else{
						clusterCAPInputParams.put("emptyTableMessage",rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
					}
					if(isSearch){
						clusterCAPInputParams.put("emptyTableAction","emptyTableAction");
						clusterCAPInputParams.put("emptyTableActionText",rb.getString("adap.common.text.policy_update_link.click_here"));
					}
					else{	
						clusterCAPInputParams.put("emptyTableAction","emptyTableAction");
						clusterCAPInputParams.put("emptyTableMessage2",rb.getString("adap_ServerConfig.click_here_to_refresh"));
					}
				}
			}	
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			clusterCAPInputParams.put("totalCount",newZones.size());
			clusterCAPInputParams.put("isSearch",isSearch);
			clusterCAPInputParams.put("tableName","clusterNodeTable");
			clusterCAPInputParams.put("selObjNameIndex","1");
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, newZones, tableAllColumnList,clusterCAPInputParams,rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			returnListMap.put("clusterCAPData",tableData.get("tableDataList"));
			returnListMap.put("clusterCAPColumnList",tableAllColumnList);
			returnListMap.put("clusterCAPConfigInputParams",clusterCAPInputParams);
			returnListMap.put("clusterConfigInputParams",clusterConfigInputParams);
			JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Adds a cluster, a zone (cap) or shares, depending on "operation". The helper's result, or
	 * the exception message, is returned as msgTxt. The response is written after the try, so it
	 * is sent on both success and failure.
	 */
	public void addIsilon(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String message = "";
		ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString") );
			JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
			JSONObject clusterShareConfigInputParams= reportReqData.optJSONObject("clusterShareConfigInputParams");
			String operation = clusterConfigInputParams.optString("operation");
			String clusterName = clusterConfigInputParams.optString("clusterName");
			String domainName= reportReqData.optString("domainName");
			Long clusterId = clusterConfigInputParams.getLong("clusterId");
			String clusterResourceName = null;
			ArrayList<Object> clusterShareList = null;
			// The selected zone and share ids are read only for the four add operations and only
			// when clusterShareConfigInputParams is present; otherwise clusterResourceName stays
			// null and the share list stays empty.
			if ((operation.equals("addshare")|| operation.equals("addcap")|| operation.equals("addnew")|| operation 
												.equals("new"))&& reportReqData.has("clusterShareConfigInputParams")) {
				clusterResourceName= clusterShareConfigInputParams.optString("selectedCAP");
				clusterShareList = (ArrayList<Object>) JSONUtil.JSONArrayToList(clusterShareConfigInputParams.optJSONArray("selectedObjectIdList"));	
			}
			ArrayList<String> shareUNCNameList = new ArrayList<String>();
			// Removes repeated share UNC names and keeps the first-seen order, e.g. [a, b, a]
			// becomes [a, b].
			if (clusterShareList != null) {
				for(int k = 0; k < clusterShareList.size(); k++) {
					String shareUNCName = (String) clusterShareList.get(k);
					if(!shareUNCNameList.contains(shareUNCName)) {
						shareUNCNameList.add(shareUNCName);
					}
				}	
			}
			// "addnew", "new" and "addshare" pass the cluster input params, while "addcap" passes
			// null for them. Any other operation calls no helper and returns an empty msgTxt.
			if(operation.equals("addnew") || operation.equals("new")) {
				message = IsilonHandler.addIsilonClusterConfig(domainName, clusterName, clusterId, clusterConfigInputParams, clusterResourceName, shareUNCNameList, operation);					
			}
			else if(operation.equals("addcap")){
				message = IsilonHandler.addIsilonClusterConfig(domainName, clusterName, clusterId, null, clusterResourceName, shareUNCNameList, operation);
			}
			else if(operation.equals("addshare")){
				message = IsilonHandler.addIsilonClusterConfig(domainName, clusterName, clusterId, clusterConfigInputParams, clusterResourceName, shareUNCNameList, operation);
			}
		}	catch (Exception ex) {
			ex.printStackTrace();
			message = ex.getMessage();
		}
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		returnListMap.put("msgTxt", message);
		JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
	}

	/**
	 * Enables or disables each selected zone as "nodeAction" asks, limited by the license count.
	 * It then reloads the server map, sets the syslog listener flag, and sends the rebuilt cluster
	 * page. Exceptions are printed and no response is sent.
	 */
	public void updateClusterZones(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String message= "";
		String msgType = "success";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject clusterInputParams = null;
			clusterInputParams= reportReqData.getJSONObject("clusterInputParams");
			JSONObject clusterNodeInputParams = reportReqData.getJSONObject("clusterNodeInputParams");
			JSONArray clusterList = reportReqData.getJSONArray("selectedCluster");
			JSONArray selectedIdList = clusterNodeInputParams.getJSONArray("selectedObjectIdList" );
			// For each selected id, the zone name is looked up in selectedCluster by
			// CLUSTER_CAP_CONFIG_ID, and the last match wins. With no match, zone stays the empty
			// string and the update targets ZONE_FQDN equal to "".
			for(int i = 0; i < selectedIdList.length(); i++){
				String zone = new String();
				for(int a=0; a < clusterList.length(); a++){
					JSONObject temp = (JSONObject)clusterList.get(a);
					if(temp.get("CLUSTER_CAP_CONFIG_ID") != null&&temp.getInt("CLUSTER_CAP_CONFIG_ID") == selectedIdList.getInt(i)) {
						zone = temp.optString("CLUSTER_CAP_NAME");
					}
				}
				Long clusterId = clusterInputParams.getLong("clusterId");
				UpdateQuery u = new UpdateQueryImpl("AUDIsilonZoneDetails");
				Criteria uC = new Criteria(new Column("AUDIsilonZoneDetails","SERVER_ID"), clusterId, 0);
				Criteria c2 = uC.and(new Criteria(new Column("AUDIsilonZoneDetails","ZONE_FQDN"),zone, 0));
				u.setCriteria(c2);
				// Both counts are read again on every pass, after the previous zone's update has
				// been written, so zones later in the selection see the earlier changes.
				int enableCount =ServerConfigAPI.getConfiguredNasCount();
				Integer licenseCount = MSHandler.getLicenseCount(16777216L);
				// IS_CONFIGURED is set true for every selected zone, whatever the action or the
				// license result.
				u.setUpdateColumn("IS_CONFIGURED", Boolean.parseBoolean("true"));
				message = clusterNodeInputParams.get("nodeAction").toString().equals("Disable")?
						rb.getString("adap.ClusterHandler.Successfully_disabled_isilon_cluster"):
						rb.getString("adap.ClusterHandler.Successfully_enabled_isilon_cluster");
				// When the license count is above the configured NAS count, the zone is enabled or
				// disabled as asked. At or below it, Disable still works, but Enable leaves
				// IS_ENABLED unchanged and returns the limit message if licenseCount is positive,
				// or the license-type message otherwise. Example: license 5, count 5, Enable gives
				// the limit message naming 5. message is overwritten for each zone, so only the
				// last zone's text reaches the client, and msgType stays "success".
				if(licenseCount > enableCount) {
					u.setUpdateColumn("IS_ENABLED",clusterNodeInputParams.get("nodeAction").toString().equals("Disable")
										?Boolean.parseBoolean("false"):Boolean.parseBoolean("true")); 
				}
				else if (clusterNodeInputParams.get("nodeAction").toString().equals("Disable")) {
					u.setUpdateColumn("IS_ENABLED",Boolean.parseBoolean("false"));
				}
				else  if (licenseCount>0) {
					message = rb.handleGetObject("adap.ClusterHandler.License_Level_Exceed_You_can_enable_only_limited_Cluster_Zones", new String[]{licenseCount.toString()});
				}
				else {
					message=rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
				}
				// Runs in every branch, so at least IS_CONFIGURED is written even when enabling is
				// refused.
				CommonUtil.getPersistence().update(u);
				
			}
			// The server map is reloaded after all rows are updated so the syslog check below
			// reads the new enabled states.
			IsilonDataHandler.getInstance().initialiseServerMap();
			if (SyslogDataHandler.isAllZoneDisabled()) {
				SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "0");
			}
			else {
				SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "1");
			}
			getconfiguredIsilon(request, response, message, msgType);
		}catch (Exception e){
			e.printStackTrace();
		}
	
	} 


	/**
	 * Marks the selected zones as neither configured nor enabled, deletes their shares, sets the
	 * syslog listener flag, and sends the rebuilt cluster page with an empty "success" message.
	 */
	public void deleteZones(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String message= "";
		String msgType = "success";
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject clusterInputParams = null;
			clusterInputParams= reportReqData.getJSONObject("clusterInputParams");
			JSONObject clusterCAPInputParams = reportReqData.getJSONObject("clusterCAPInputParams");
			JSONArray clusterList = reportReqData.getJSONArray("selectedCluster");
			JSONArray selectedIdList = clusterCAPInputParams.getJSONArray("selectedObjectIdList" );
			String domainName = reportReqData.get("domainName").toString();
			ArrayList<String> zoneNames = new ArrayList<String>();
			for(int i = 0; i < selectedIdList.length(); i++){
				String zone = new String();
				for(int j=0; j < clusterList.length(); j++){
					JSONObject temp = new JSONObject();
					temp = clusterList.getJSONObject(j);
					// This lookup matches on COMPUTER_ID and stops at the first match; an id with
					// no match adds "" to zoneNames and updates rows whose ZONE_FQDN is "".
					if(temp.getInt("COMPUTER_ID") == selectedIdList.getInt(i)){
						zone = temp.optString("CLUSTER_CAP_NAME");
						break;
					}	
				}
				Long clusterId = clusterInputParams.getLong("clusterId");
				zoneNames.add(zone);
				UpdateQuery u = new UpdateQueryImpl("AUDIsilonZoneDetails");
				Criteria uC = new Criteria(new Column("AUDIsilonZoneDetails","SERVER_ID"), clusterId, 0);
				Criteria c2 = uC.and(new Criteria(new Column("AUDIsilonZoneDetails","ZONE_FQDN"),zone, 0));
				u.setCriteria(c2);
				u.setUpdateColumn("IS_CONFIGURED", Boolean.parseBoolean("false"));
				u.setUpdateColumn("IS_ENABLED",Boolean.parseBoolean("false"));
				CommonUtil.getPersistence().update(u);
			}
			IsilonDataHandler.getInstance().initialiseServerMap();
			// Shares for all the zone names are removed in one call, after every row update and
			// the map reload.
			FileServerHandler.deleteSharesForServer(zoneNames.toArray(new String[zoneNames.size()]), domainName);	
			if (SyslogDataHandler.isAllZoneDisabled()) {
				SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "0");
			}
			else {
				SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "1");
			}
			getconfiguredIsilon(request, response, message, msgType);
		}catch (Exception e){
			e.printStackTrace(); 
		}
	}


	/**
	 * Removes a whole cluster through IsilonHandler. The inner try keeps a failed deletion from
	 * skipping the steps below, and the exception text becomes the status shown on the rebuilt
	 * page.
	 */
	public void deleteIsilon(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String message= "";	
		String msgType = "success";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject clusterInputParams = null;
			clusterInputParams=  reportReqData.getJSONObject("clusterInputParams");
			String domainName = reportReqData.optString("domainName");
			String clusterName= clusterInputParams.optString("clusterName");
			// clusterId is read as a string and parsed in the inner try; a missing or non-numeric
			// value ends there with the NumberFormatException message.
			String clusterId = clusterInputParams.optString("clusterId");
			try{
				message = IsilonHandler.deleteIsilonResources(domainName,clusterName,Long.parseLong(clusterId));
			}
			catch (Exception ex) {
				ex.printStackTrace();
				message = ex.getMessage();
			}
			// Reloads the configured-cluster state before the syslog check reads the zone states.
			ClusterMonitorCriteria.getInstance().setConfiguredClusters();
			if (SyslogDataHandler.isAllZoneDisabled()) {
				SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "0");
			}
			else {
				SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "1");
			}
			getconfiguredIsilon(request, response, message,msgType);
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			message=rb.getString("adap_ServerConfig.error_while_deleting_cluster");
		}

	}

	/**
	 * Reloads the syslog source IPs of one cluster. Stored IPs are deleted, and only when deletion
	 * reports "Success" (ignoring case) are they added again and the listener refreshed with null
	 * arguments. The finally block always sends msgTxt, taken from the deletion result or from the
	 * exception.
	 */
	public static void refreshIps(HttpServletRequest request,
			HttpServletResponse response) {
		String message = new String();
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			String domainName = reportReqData.optString("domainName");
			JSONObject selectedCluster = reportReqData.getJSONObject("selectedCluster");
			JSONObject clusterInputParams = selectedCluster.getJSONObject("clusterInputParams");
			String tabId = clusterInputParams.optString("tabId");	
			// the cluster id follows the "tabId_" prefix
			String clusterId = tabId.substring(tabId.indexOf("_")+1, tabId.length());
			// Runs before any IP is deleted for the cluster.
			IsilonUtil.checkDomain(clusterId,domainName);
			message = SyslogDataHandler.deleteIps(clusterId);
			if(message.equalsIgnoreCase("Success")) {
				IsilonHandler.addSyslogIps(clusterId);
				SyslogDataHandler.getInstance().syslogPortUpdate(null, null);											
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		finally {
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		returnListMap.put("msgTxt", message);
		try {
			JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

	}

	/**
	 * Sets the listener flag to "1" on the current syslog port. A result containing "success" is
	 * replaced by the localized listening text; any other result is returned as it is. The bundle
	 * comes from the no-argument getBundle, not from the request.
	 */
	public void ListenSyslog(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String message = SyslogDataHandler.getInstance().syslogPortUpdate(SyslogDataHandler.getInstance().getPort(), "1");
		if(message.contains("success")){
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
			message = rb.getString("adap.common.text.status_msg.listening_syslog");
		}
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		returnListMap.put("msgTxt", message);
		JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
	}
	
	/**
	 * Checks new cluster credentials by authenticating over SSH, and stores them only if that
	 * succeeds. message starts as the connection-status text and type as true; both are changed on
	 * failure.
	 */
	public void updateIsilonCredentials(HttpServletRequest request,HttpServletResponse response) { 
		SshClient ssh = null;
		Boolean type=true;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject clusterInputParams = null;
		String message=rb.getString("adap.admin.general.connection_settgs.status_message");
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			clusterInputParams = reportReqData.getJSONObject("inputParams");
			String clusterName = clusterInputParams.optString("clusterName");	
			String userName = clusterInputParams.optString("userName");	
			String password = clusterInputParams.optString("password");
			String domainName = reportReqData.optString("domainName");
			Long clusterId = clusterInputParams.getLong("clusterId");
			// optString returns "" for absent keys, so the empty-string checks are what reject a
			// missing username or password before any connection is tried.
			if (userName == null || userName.equals("") || password == null
					|| password.equals("")) {
				throw new Exception(rb.getString(
								"adap.ClusterAction.Error_occured_missing_data"));
			}
			// verifies the credentials by opening an SSH session to the cluster
			ssh = new SshClient(clusterName, 22, userName, password.toCharArray());
			// The stored credential, the error map entry and the listener refresh are only updated
			// after SSH authentication succeeds.
			if(ssh.isAuthenticated()) {
				IsilonUtil.updateIsilonCredential(clusterName, userName, password, domainName);
				IsilonDataHandler.getInstance();
				// Replaces any earlier error entry for this cluster id with "success" in the
				// shared error map, then writes the map back.
				Map<Long,String> errMap = IsilonDataHandler.getErrMessage();
				errMap.put(clusterId,"success");
				IsilonDataHandler.setErrMessage(errMap);
				SyslogDataHandler.getInstance().syslogPortUpdate(null, null);
			}
			else{
				type=false;
				message = rb.getString("adap.native_error.CommonUtil.UserName_Password_is_Wrong");
			}
		
		} catch (Exception e) {
			type=false;
			message=e.getMessage();
			e.printStackTrace();
		} 
		finally {
			// Closes any SSH session that was opened, in every outcome. The response echoes the
			// input params with message and type added and the password key removed.
			if (ssh != null) {
				ssh.disconnect();
			}
			try{
				clusterInputParams.put("message",message);
				clusterInputParams.put("type",type);
				clusterInputParams.remove("password");
				returnListMap.put("inputParams", clusterInputParams);
				JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
			}catch(Exception e) {
				e.printStackTrace();
			}		
		}

	}
}
