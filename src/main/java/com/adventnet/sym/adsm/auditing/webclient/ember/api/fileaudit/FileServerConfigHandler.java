/*
 * Serves the web client's JSON requests for configuring audited file servers, their shares, and
 * the per-type NAS and Azure file share settings. Most public methods parse the JSONString request
 * parameter, branch on the numeric machineType, pass the work to per-type handler classes, record
 * an audit entry through TDHandler, and write a JSON reply through JsonResponse. getFileServers
 * builds the configured-server table. It is also the reply path for updateFileServers,
 * addFileServer and addFileShares, which pass it a message and message type to show. The private
 * page builders set step lists, buttons and controller action names (getFileShares, showFSSummary,
 * addFileServer and others) that chain the add-server wizard's server, share and summary steps.
 * The only shared state is the lazily created singleton and the static logger.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorParams;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConnectionStringValidator;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSource;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSourceManager;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFileShareHandlerAPI;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFsConfigHandler;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSSource;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.fileanalysis.FileAnalysisServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.emc.EMCHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi.HitachiNASHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonFetchData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserver;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserverDBHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetappFilerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.qnap.QnapHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ModifySaclThread;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.synology.SynologyHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.amazonfsx.AmazonFSxConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.huawei.HuaweiConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.qnap.QnapConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileSystemAPI;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import netapp.manage.NaAuthenticationException;
import netapp.manage.NaProtocolException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state: every method reads its inputs from the request and writes its own
 * response, so one instance can serve concurrent requests.
 */
public class FileServerConfigHandler {
	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed object to other threads.
	 */
	private static volatile FileServerConfigHandler instance = null;
	private static Logger logger = Logger.getLogger(FileServerConfigHandler.class.getName());
	/**
	 * Double-checked lazy singleton. The first null check avoids taking the class lock once the
	 * instance exists. The second check, inside the lock, stops two threads that both saw null
	 * from each building an instance.
	 */
	public static FileServerConfigHandler getInstance() {
		if (instance == null) {
			synchronized (FileServerConfigHandler.class) {
				if (instance == null) {
					instance = new FileServerConfigHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the handler.
	 */
	private FileServerConfigHandler() {

	}

	/**
	 * Lists configured servers with no banner message by calling getFileServers with every
	 * optional argument null. Any exception is only printed, so the client then gets no response
	 * body.
	 */
	public void listFileServers(HttpServletRequest request, HttpServletResponse response) {
		try {
			getFileServers(request, response, null, null, null, null, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns one page of configured shares for a host, plus the total share count and a SACL
	 * filter box. If removeFileShares has stored a returnListMap request attribute, the reply also
	 * carries that status message.
	 */
	public void getShares(HttpServletRequest request, HttpServletResponse response) {
		ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			String domainName = reportReqData.optString("domainName");
			String hostName = reportReqData.optString("hostName");
			String machineType = reportReqData.optString("machineType");
			// Two machine types identify the host by a file system name rather than a host name,
			// so the real host name is looked up first and written back into the request data. An
			// empty machineType skips this step. A non-numeric one throws in Long.valueOf, and the
			// outer catch handles it.
			if(!machineType.isEmpty() && MachineTypeUtil.checkMachineTypeExists(Long.valueOf(machineType), Arrays.asList(274877906944L, 549755813888L))) {
				hostName = AmazonHandler.getHostNameFromFileSystemName(hostName, domainName);
				reportReqData.put("hostName", hostName);
			}
			// Paging falls back to start 1 with 10 rows when the client omits the values.
			// filterOption stays null when absent, because of the explicit null default.
			Integer startValue = reportReqData.optInt("startValue", 1);
			Integer range = reportReqData.optInt("rangeValue", 10);
			JSONObject searchData = reportReqData.optJSONObject("searchData");
			String filterOption = reportReqData.optString("filterOption",null);

			JSONObject params = new JSONObject();
			params.put("startValue", startValue);
			params.put("rangeValue", range);
			params.put("searchData", searchData);
			params.put("filterOption", filterOption);
			// The page of share names and the total count are fetched separately with the same
			// params. The count drives paging in the client, and the list fills only the current
			// page.
			ArrayList<String> shareList = FileServerHandler.getConfiguredShares(hostName,domainName,params);

			int sharesCount = FileServerHandler.getConfiguredSharesCount(hostName, domainName,params);

			HashMap prop = new HashMap();

			// This attribute is set only when removeFileShares forwards here. Its message text and
			// type are copied into the reply so that the removal result shows above the refreshed
			// list.
			JSONObject returnListMap = (JSONObject) request.getAttribute("returnListMap");
			if (returnListMap != null && returnListMap.length() > 0) {
				prop.put("msgTxt", returnListMap.get("msgTxt"));
				prop.put("msgType", returnListMap.get("msgType"));
			}
			
			prop.put("rowClass", "noAction");
			prop.put("totalCount", sharesCount);
			// SaclUtil gets the partly built map and returns the one that is serialized, so any
			// keys it adds or replaces for these shares end up in the response.
			prop = SaclUtil.getShareSACLFilterBox(prop, hostName, domainName, shareList);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(prop)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the configured-server table for one machine type and sends it, together with
	 * serverInputParams, as the page's input state. Callers that change servers pass message,
	 * linkMessage, actionName and msgType to show a banner, and may pass selectedServerName and
	 * selectedServerGuid to mark a row. Exceptions inside are printed and no response is sent.
	 */
	public void getFileServers(HttpServletRequest request, HttpServletResponse response, String message,
			String linkMessage, String actionName, String msgType, String selectedServerName,
			String selectedServerGuid) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			// inputParams is required; getJSONObject throws when it is missing.
			// fileSummaryInputParams is optional and is read only to carry the isNetAppCifsVserver
			// flag forward.
			serverInputParams = reportReqData.getJSONObject("inputParams");
			JSONObject fileSummaryInputParams = null;
			if (reportReqData.has("fileSummaryInputParams")) {
				fileSummaryInputParams = reportReqData.getJSONObject("fileSummaryInputParams");
			}
			String domainName = reportReqData.optString("domainName");
			long machineTypes[] = null;
			String uvhString = "AUDCVConfig:cv_id:10003";
			Long machineType = serverInputParams.getLong("machineType");
			String licenseMsg = null;
			String licenseMsg1 = null;
			// The schedule option's value defaults to 2. Only the branches below that set it to 1
			// change it. It becomes both the second option of eventfetchmodes and the preselected
			// mode.
			int eventFetchMode = 2;
			// An empty filterAction becomes "All", because optString gives "" for a missing key.
			// Any value other than all, compared without regard to case, marks the request as
			// filtered, and that value is passed on to the machine-type lookups and the count.
			String action = serverInputParams.optString("filterAction");
			boolean isFilterAction = false;
			if (action != null && !action.equalsIgnoreCase("")) {
				if (!action.equalsIgnoreCase("all")) {
					isFilterAction = true;
				}
			} else {
				action = "All";
			}
			serverInputParams.put("isFilterAction", isFilterAction);
			// Each branch sets the same group of values for one machine type: the serverType tag,
			// the machine types to query (expanded by ServerConfigAPI for the action), the table
			// view key and the two license message keys. A type that matches no branch keeps the
			// defaults: view key cv_id 10003, null machineTypes and null license messages.
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L))) {
				serverInputParams.put("serverType", "fs");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:15021";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_File_Server_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_File_Server_pack.zero_count";
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))) {
				// This branch also copies isNetAppCifsVserver from fileSummaryInputParams, with
				// false when the key is absent, so the list opened after an add keeps the client
				// on the same filer or vserver view.
				eventFetchMode = 1;
				serverInputParams.put("serverType", "netapp");
				if (fileSummaryInputParams != null) {
					if (fileSummaryInputParams.has("isNetAppCifsVserver")) {
						serverInputParams.put("isNetAppCifsVserver",
								fileSummaryInputParams.getBoolean("isNetAppCifsVserver"));
					} else {
						serverInputParams.put("isNetAppCifsVserver", false);
					}
				}
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:15022";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_NetApp_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_NetApp_Filer_pack.zero_count";
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))) {
				eventFetchMode = 1;
				serverInputParams.put("serverType", "emc");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:15023";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_NetApp_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_NetApp_Filer_pack.zero_count";
			} else if (machineType.longValue() == 536870912L) {
				serverInputParams.put("serverType", "synology");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:15046";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_Synology_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_Synology_Filer_pack.zero_count";
			} else if (machineType.longValue() == 4294967296L) {
				eventFetchMode = 1;
				serverInputParams.put("serverType", "hitachi");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:18000";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_Hitachi_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_Hitachi_Filer_pack.zero_count";
			} else if (machineType.longValue() == 17179869184L) {
				eventFetchMode = 1;
				serverInputParams.put("serverType", "huawei");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:36001";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_Huawei_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_Huawei_Filer_pack.zero_count";
			} else if (machineType.longValue() == 274877906944L) {
				serverInputParams.put("serverType", "amazonfsx");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:15048";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_Amazon_FSx_Filter_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_Amazon_FSx_Filter_pack.zero_count";
			} else if (machineType.longValue() == 4398046511104L) {
				serverInputParams.put("serverType", "qnap");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:55200";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_qnap_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_Qnap_Filer_pack.zero_count";
			} else if (machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				eventFetchMode = 1;
				serverInputParams.put("serverType", "azurefileshare");
				machineTypes = ServerConfigAPI.getMachineTypes(machineType.toString(), action);
				uvhString = "AUDCVConfig:cv_id:56001";
				licenseMsg = "adap.ConfiguredFileServer.You_need_to_purchase_the_AzureFileShare_Filer_pack";
				licenseMsg1 = "adap.ConfiguredFileServer.You_need_to_purchase_the_AzureFileShare_Filer_pack.zero_count";
			}
			
			// Builds the fetch-mode dropdown. With eventFetchMode 1 this gives
			// [{Realtime,3},{Schedule,1}]; with the default it gives [{Realtime,3},{Schedule,2}].
			serverInputParams.put("eventfetchmodes",
					new JSONArray("[{\"name\":\"Realtime\",\"value\":3}, {\"name\":\"Schedule\",\"value\":"
							+ eventFetchMode + "}]"));

			serverInputParams.put("selectedmode", eventFetchMode);
			// Fixed dropdown choices for the schedule time: hours 0 to 23 and minutes 0 to 55 in
			// steps of 5. The stored current values come from ServerEventFetch below.
			serverInputParams.put("hoursoption", new JSONArray(
					"[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"1\",\"value\":\"1\"},{\"name\":\"2\",\"value\":\"2\"} ,{\"name\":\"3\",\"value\":\"3\"} ,{\"name\":\"4\",\"value\":\"4\"} ,{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"6\",\"value\":\"6\"} ,{\"name\":\"7\",\"value\":\"7\"} ,{\"name\":\"8\",\"value\":\"8\"} ,{\"name\":\"9\",\"value\":\"9\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"11\",\"value\":\"11\"} ,{\"name\":\"12\",\"value\":\"12\"} ,{\"name\":\"13\",\"value\":\"13\"} ,{\"name\":\"14\",\"value\":\"14\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"16\",\"value\":\"16\"} ,{\"name\":\"17\",\"value\":\"17\"} ,{\"name\":\"18\",\"value\":\"18\"} ,{\"name\":\"19\",\"value\":\"19\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"21\",\"value\":\"21\"},{\"name\":\"22\",\"value\":\"22\"} ,{\"name\":\"23\",\"value\":\"23\"}]"));
			serverInputParams.put("minutesoption", new JSONArray(
					"[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"25\",\"value\":\"25\"} ,{\"name\":\"30\",\"value\":\"30\"} ,{\"name\":\"35\",\"value\":\"35\"} ,{\"name\":\"40\",\"value\":\"40\"} ,{\"name\":\"45\",\"value\":\"45\"} ,{\"name\":\"50\",\"value\":\"50\"} ,{\"name\":\"55\",\"value\":\"55\"}]"));
			// Looks up the licensed count for this machine type and the product license type.
			// These decide whether an info banner is shown.
			Integer licenseCount = MSHandler.getLicenseCount(new Long(machineType.toString()));
			String licenseType = LicenseUtil.getLicenseType();
			JSONObject alertInputParams = new JSONObject();
			// The banner shows when the license type is F or T, or when the licensed count is
			// zero, unless the machine type is 1024. A zero count selects the zero_count message
			// key, and any other count selects the general key. Both have the learn-more text
			// appended. If neither applies, alertInputParams stays an empty object.
			if (((licenseType != null
					&& (licenseType.equals("F") || licenseType.equals("T")))
					|| licenseCount == 0) && !MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(1024L))) {
				String learnMore = rb
						.getString("adap.configuratoin.view_servers.view_member_servers.learn_more.button_text");
				if (licenseCount == 0) {
					alertInputParams.put("message", rb.getString(licenseMsg1) + learnMore);
				} else {
					alertInputParams.put("message", rb.getString(licenseMsg) + learnMore);
				}
				alertInputParams.put("type", "info");
			}
			serverInputParams.put("alertInputParams", alertInputParams);
			serverInputParams.put("readOnly", request.getAttribute("readOnly"));
			// ServerEventFetch.getTime is called twice: with false for the agentless schedule
			// (hours, minutes) and with true for the agent schedule (agenthours, agentminutes).
			// Each returns JSON array strings that are parsed into arrays.
			Properties timePeriod = ServerEventFetch.getTime(machineType, false);
			serverInputParams.put("hours", new JSONArray((String) timePeriod.get("hours")));
			serverInputParams.put("minutes", new JSONArray((String) timePeriod.get("minutes")));
			timePeriod = ServerEventFetch.getTime(machineType, true);
			serverInputParams.put("agenthours", new JSONArray((String) timePeriod.get("hours")));
			serverInputParams.put("agentminutes", new JSONArray((String) timePeriod.get("minutes")));
			Boolean agentAvail = ServerEventFetch.getAgentAvail(machineType);
			serverInputParams.put("agentAvail", agentAvail);
			// Resolves the table view id from the view key chosen above. The same cvId selects the
			// AUDTableViewConfig row and the visible columns.
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			serverInputParams.put("cvId", cvId);

			// Copies the first matching AUDTableViewConfig row into a string map keyed by column
			// name. String.valueOf turns null columns into the text "null". When no row matches,
			// the map stays empty.
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if(!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for(int i=0;i<al.size();i++) {
					String key = String.valueOf(al.get(i));
			        String value = String.valueOf(r.get(al.get(i)));
			        tableDetails.put(key, value);
				}
			}
			// With no table config row, TABLE_VIEW_ID is null, so parseLong throws and the outer
			// catch ends the request without a reply.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			String searchCriteria = null;
			// A client-chosen sort is kept. Only the first load takes the default sort column and
			// order from the view config and sorts on the ADSMComputerGeneralDetails table.
			if (!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			// Starts every listing with nothing selected, replacing any selection the client sent.
			// selObjNameIndex 2 tells the table which column holds the object name.
			JSONArray selectedObjectIdArray = new JSONArray();
			JSONArray selectedObjectNameArray = new JSONArray();
			serverInputParams.put("selectedObjectIdList", selectedObjectIdArray);
			serverInputParams.put("selectedObjectNameList", selectedObjectNameArray);
			serverInputParams.put("selObjNameIndex", "2");
			serverInputParams.put("isHideOverFlowX", true);
			// The Azure file share type labels its add button as adding a storage account. Every
			// other type uses the generic add-server text.
			if (machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				serverInputParams.put("addServerTxt", rb.getString("adap.SelectFileServer.Add_StorageAccount"));
			} else {
				serverInputParams.put("addServerTxt", rb.getString("adap.SelectFileServer.Add_Server"));
			}
			
			if (selectedServerGuid != null) {
				serverInputParams.put("selectedServerGuid", selectedServerGuid);
			}
			if (selectedServerName != null) {
				serverInputParams.put("selectedServerName", selectedServerName);
			}
			// Gets the columns for this view marked with the current sort. The list is used to
			// build search criteria, to build the table, and to return as serverColumnList.
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true,
					serverInputParams.optString("sortColumn"), serverInputParams.optString("sortOrder"), rb);
			Boolean isSearch = false;
			// getSearchCriteria returns null when no search applies. Any non-null result both
			// filters the count and list and sets isSearch, which later chooses the empty-table
			// text.
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(serverInputParams, tableAllColumnList, true, true,
					false, false);
			if (searchCriteria != null) {
				isSearch = true;
			}
			// getRangeList normalizes the paging fields in serverInputParams. rangeValue is then
			// parsed, because it is read back with optString and must reach addnParamsMap as an
			// int.
			ServerConfigHandler.getInstance().getRangeList(serverInputParams);
			String range = serverInputParams.optString("rangeValue");
			serverInputParams.put("rangeValue", Integer.parseInt(range));
			// Packs sort and paging for ServerConfigAPI.getConfiguredServersEmber. noOfObjects and
			// startIndex come from the normalized rangeValue and startValue.
			HashMap<String, Object> addnParamsMap = new HashMap<String, Object>();
			addnParamsMap.put("sortColumn", serverInputParams.get("sortColumn"));
			addnParamsMap.put("sortOrder", (String) serverInputParams.get("sortOrder"));
			addnParamsMap.put("tableName", serverInputParams.get("sortTableName"));
			addnParamsMap.put("noOfObjects", serverInputParams.get("rangeValue"));
			addnParamsMap.put("startIndex", serverInputParams.get("startValue"));
			Boolean readOnly = serverInputParams.optBoolean("readOnly");
			Boolean gpoStatus = true;
			// auditPolicyConf is true only when the AUDIT_POLICY_ALERT parameter equals false,
			// ignoring case.
			Boolean auditPolicyConf = ADSMPersUtil.getAlertParameter("AUDIT_POLICY_ALERT").equalsIgnoreCase("false");
			// checking for GPO status.
			if (MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(4L, 131072L, 274877906944L)) && (readOnly == null || !readOnly)) {
				gpoStatus = GpoHandler.getGpoStatus(domainName, machineTypes[0]);
			}
			// The unknown-policy text is added only when the GPO check ran and returned false and
			// auditPolicyConf is true.
			if (!gpoStatus && auditPolicyConf) {
				String policyStatus = rb.getString("adap.audit_policy_status_unknown");
				serverInputParams.put("policyStatus", policyStatus);
			}
			serverInputParams.put("gpoStatus", gpoStatus);
			// The total count of configured servers uses the same domain, search criteria, machine
			// types and filter action as the list query, so paging matches the rows.
			int count = ServerConfigAPI.getConfiguredServerCount(domainName, searchCriteria, null, machineTypes, null,
					action);
			serverInputParams.put("totalCount", count);
			serverInputParams.put("rowClass", "noAction");
			serverInputParams.put("isSearch", isSearch);
			// Header texts and filters are chosen by comparing the machineType string. Only types
			// 4 and 131072 add showAuditPolicyFilter, and only when the view is not read-only and
			// at least one server is configured.
			if (serverInputParams.optString("machineType").equalsIgnoreCase("4")) {
				serverInputParams.put("showDomainFilter", true);
				if ((readOnly == null || !readOnly) && count > 0) {
					serverInputParams.put("showAuditPolicyFilter", true);
				}
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.fileserver_configuration"));
				serverInputParams.put("tabHeaderText",
						rb.getString("adap.Configuration.ConfiguredFileServer.Heading.Configured_File_Server"));
			} else if (serverInputParams.optString("machineType").equalsIgnoreCase("256")) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.netapp_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_netApp_filers"));
			} else if (serverInputParams.optString("machineType").equalsIgnoreCase("131072")) {
				serverInputParams.put("showDomainFilter", true);
				if ((readOnly == null || !readOnly) && count > 0) {
					serverInputParams.put("showAuditPolicyFilter", true);
				}
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.emc_server_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_emc_servers"));
			} else if (serverInputParams.optString("machineType").equalsIgnoreCase(String.valueOf((long) 0x20000000L))) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.synology_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_synology_servers"));
			} else if (serverInputParams.optString("machineType").equalsIgnoreCase(String.valueOf((long) 0x100000000L))) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.hitachi_nas_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_hitachi_servers"));
			} else if (serverInputParams.optString("machineType").equalsIgnoreCase(String.valueOf((long) 0x400000000L))) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.huawei_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_huawei_servers"));
			} else if (serverInputParams.optString("machineType").equalsIgnoreCase(String.valueOf(274877906944L))) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.amazon_fsx_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_amazon_fsx_servers"));
			}
			else if (serverInputParams.optString("machineType").equalsIgnoreCase(String.valueOf(4398046511104L))) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.qnap_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_qnap_servers"));
			}
			else if (serverInputParams.optString("machineType").equalsIgnoreCase(String.valueOf(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("pageHeaderText",rb.getString("adap_ServerConfig.azure_file_share_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_azure_file_shares"));
			}
			ArrayList<HashMap<String, Object>> reportsList = new ArrayList<HashMap<String, Object>>();
			// Rows are fetched only when the count is positive. With zero, reportsList stays empty
			// and the empty-table message keys below are filled instead.
			if (count > 0) {
				reportsList = ServerConfigAPI.getConfiguredServersEmber(domainName, addnParamsMap, searchCriteria, null, null, machineTypes,
						count, serverInputParams, action);

			}
			// The empty-table text key comes from the view config row, EMPTY_TABLE_MESSAGE,
			// followed by a click-here-to-configure action.
			if (count == 0) {
				serverInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
				serverInputParams.put("emptyTableAction", "emptyTableAction");
				serverInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_configure"));
			}
			// Only callers that pass a message get the banner fields. msgType, linkMessage and
			// actionName are copied even when they are null.
			if (message != null) {
				serverInputParams.put("message", message);
				serverInputParams.put("type", msgType);
				serverInputParams.put("linkMessage", linkMessage);
				serverInputParams.put("actionName", actionName);
			}
			// While the agent install or uninstall flag for this machine type is set, an
			// in-progress notice is appended to any existing message, joined with a paragraph
			// close tag. The type becomes info only if no type was set before.
			if (ManageAgentConfig.agentInstallUninstallStatusTable.containsKey(machineType) && (Boolean) ManageAgentConfig.agentInstallUninstallStatusTable.get(machineType)) {
				String agentAlertMessage = rb.getString("adap.agent.status.install_uninstall_agent_in_progres");
				if (serverInputParams.has("message")) {
					agentAlertMessage = serverInputParams.optString("message") + "</p>" + agentAlertMessage;
				}
				serverInputParams.put("message", agentAlertMessage);
				if (!serverInputParams.has("type")) {
					serverInputParams.put("type", "info");
				}
			}
			// The start or stop notice follows the same rules as the install notice, wrapped in
			// its own paragraph. When both flags are set, both notices are appended in order.
			if (ManageAgentConfig.agentInstallUninstallStatusTable.containsKey(machineType) && (Boolean) ManageAgentConfig.agentStartStopStatusTable.get(machineType)) {
				String agentAlertMessage = "<p>" + rb.getString("adap.agent.status.start_stop_agent_in_progres")
						+ "</p>";
				if (serverInputParams.has("message")) {
					agentAlertMessage = serverInputParams.optString("message") + "</p>" + agentAlertMessage;
				}
				serverInputParams.put("message", agentAlertMessage);
				if (!serverInputParams.has("type")) {
					serverInputParams.put("type", "info");
				}
			}
			// Reports whether an agent job is running for this type and domain, so the client can
			// show that state.
			boolean isAgentJobRunning = AgentUtil.getAgentJobStatus(machineType, domainName);
			serverInputParams.put("AgentJobRunnningStatus", isAgentJobRunning);
			serverInputParams.put("readOnly", request.getAttribute("readOnly"));
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			// EmberTableConfig turns the raw rows, columns and input params into the client table
			// structure. Only tableData.tableDataList from its result is returned.
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, reportsList,
					tableAllColumnList, serverInputParams, rb);
			// Every view writes this generic file-server-viewed audit entry. The branches below
			// then add a second, type-specific entry.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 1,
							"File Audit",
							rb.handleGetObject("adap.ViewFileServers.audit_entry.file_server_viewed",
									new String[] { domainName }),
							4, 8,
							"adap.ADAPUserAuditSeverities.audit_name.file_server_Viewed", "-" }));
			JSONObject tableData = resultObj.getJSONObject("tableData");
			// Picks the second audit entry's message and audit name by machine type. Types 4 and
			// 536870912 repeat the file server text. Azure, 17179869184 and 4398046511104 have
			// their own keys. All other types fall to the final branch's entry.
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L, 536870912L))) {
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								1, "File Audit",
								rb.handleGetObject("adap.ViewFileServers.audit_entry.file_server_viewed",
										new String[] { domainName }),
								4, 8, "adap.ADAPUserAuditSeverities.audit_name.file_server_Viewed",
										"-" }));
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()))) {
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								1, "File Audit",
								rb.handleGetObject("adap.ViewAzureFileShare.audit_entry.FileShare_viewed_for_domain",
										new String[] { domainName }),
								4, 8, "adap.ViewAzureFileShare.audit_entry.FileShare_viewed_for_domain",
										"-" }));

			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(17179869184L))) {
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								1, "File Audit",
								rb.handleGetObject("adap.ViewHuaweiFileShare.audit_entry.FileShare_viewed_for_domain",
										new String[] { domainName }),
								4, 8, "adap.ADAPUserAuditSeverities.audit_name.huawei_Viewed",
										"-" }));
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4398046511104L))) {
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								1, "File Audit",
								rb.handleGetObject("adap.ViewFileServers.audit_entry.qnap_server_viewed",
										new String[] { domainName }),
								4, 8, "adap.ADAPUserAuditSeverities.audit_name.qnap_Viewed", "-" }));
			} else {
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								1, "File Audit",
								rb.handleGetObject("adap.ViewNetAppFilers.audit_entry.Netapp_filer_viewd_for_doamin",
										new String[] { domainName }),
								4, 8, "adap.ADAPUserAuditSeverities.audit_name.netapp_filer_Viewed",
										"-" }));
			}
			// A technician without export permission gets no exportListNew key in the returned
			// parameters.
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
			if (!showExport) {
				serverInputParams.remove("exportListNew");
			}

			// The reply carries three parts: the formatted rows as serverData, the column
			// definitions, and the full serverInputParams, which hold paging, messages and flags
			// for the next request.
			returnListMap.put("serverData", tableData.get("tableDataList"));
			returnListMap.put("serverColumnList", tableAllColumnList);
			returnListMap.put("inputParams", serverInputParams);
			JsonResponse.getInstance().sendResponse(response,
					APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Applies a manage action (for example Enable or Disable), the schedule time and the fetch
	 * mode to the selected servers of one machine type, then re-renders the server list with the
	 * outcome. Parsing the request happens outside the try block, so a missing inputParams makes
	 * this method throw to its caller.
	 */
	public void updateFileServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String message = null;
		String msgType = "success";
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject serverInputParams = null;
		serverInputParams = reportReqData.getJSONObject("inputParams");
		String domainName = reportReqData.optString("domainName");
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String manageAction = serverInputParams.optString("manageAction");
			String timePeriod = serverInputParams.optString("timePeriod");
			// The fetch mode defaults to 2 unless the client sent selectedmode. Only the type 4
			// and 256 updates receive it.
			int fetchMode = 2;
			if(serverInputParams.has("selectedmode")) {
				fetchMode = serverInputParams.getInt("selectedmode");
			}
			
			ArrayList<Object> objectGuidList = null;
			// The selected ids arrive as JSON values and are converted to Long one by one. A
			// non-numeric id makes parseLong throw into the catch below, which reports the update
			// as failed.
			objectGuidList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			ArrayList<Long> guidList = new ArrayList<Long>();
			for (int i = 0; i < objectGuidList.size(); i++) {
				guidList.add(Long.parseLong(objectGuidList.get(i).toString()));
			}
			// Only type 4 updates also push configuration to installed agents. The handler's
			// message is kept for the banner and the audit entry.
			if (serverInputParams.optString("machineType").equals("4")) {
				message = FileServerHandler.updateFileServers(domainName, manageAction, guidList, timePeriod,fetchMode);
				// Narrows the selected ids to computers with an agent installed. When none have an
				// agent, no agent configuration work happens.
				ArrayList<Long> agentComputerIdList = AgentInstallTaskUtil.checkAgentInstalled(guidList, false, false,
						true);
				if (!agentComputerIdList.isEmpty()) {
					Long configId = 0L;
					// Enable and Disable mark the agents' general configuration as changed.
					// Disable also sets their progress text to event collection stopped. Any other
					// action marks the schedule-time configuration instead. The same configId is
					// later passed to the sync.
					if (manageAction.equalsIgnoreCase("Enable") || manageAction.equalsIgnoreCase("Disable")) {
						AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false,
								ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
						configId = ManageAgentConfig.GENERAL_CONF;
						
						if(manageAction.equalsIgnoreCase("Disable")){
							AgentInstallUninstallUtil.updateAgentProgressStatus(agentComputerIdList, rb.getString("adap.agent.status.eventcollection_stopped"), false, false);
						}
						
					} else {
						AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false,
								ManageAgentConfig.SCHEDULE_TIME_CONF, System.currentTimeMillis());
						configId = ManageAgentConfig.SCHEDULE_TIME_CONF;
					}
					// configId is reassigned in the branches above, so it is not effectively
					// final. Final copies are needed for the anonymous Runnable to capture it.
					Long configIdFinal = configId;
					ArrayList<Long> agentComputerIdListFinal = agentComputerIdList;
					// Agent sync runs on its own thread, so the request returns without waiting
					// for the agents to receive the new configuration.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, false,
									configIdFinal);
						}
					});
					thread.start();
				}
				// The audit text is the handler's message with the domain suffix appended.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "File Audit",
								message + rb.handleGetObject("adap.audit_entry_addn.Domain",
										new String[] { domainName }),
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_File_Server", "-" }));
			} else if (serverInputParams.optString("machineType")
					.equals("256")) {
				// The other types call their own update handlers. Most record a Configuration
				// audit entry whose text is the handler's message unchanged.
				message = NetAppHandler.updateNetAppFilers(domainName, manageAction, guidList, timePeriod,fetchMode);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_Netapp", "-" }));
			} else if (serverInputParams.optString("machineType").equals("131072")) {
				message = EMCHandler.updateEMCServers(domainName, manageAction, guidList, timePeriod);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_EMC", "-" }));
			} else if (serverInputParams.optString("machineType")
					.equals(String.valueOf(536870912L))) {
				// Type 536870912 is updated through SyslogDataHandler, and no audit entry is added
				// for it.
				message = SyslogDataHandler.getInstance().updateSyslogServers(domainName, manageAction, guidList,
						timePeriod);
			} else if (serverInputParams.optString("machineType")
					.equals(String.valueOf(4294967296L))) {
				message = HitachiNASHandler.updateHitachiNAS(domainName, manageAction, guidList, timePeriod);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_Hitachi", "-" }));
			} else if (serverInputParams.optString("machineType")
					.equals(String.valueOf(17179869184L))) {
				message = HuaweiHandler.updateHuaweiNAS(domainName, manageAction, guidList, timePeriod);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_Hitachi", "-" }));
			} else if (serverInputParams.opt("machineType").equals(String.valueOf(274877906944L))) {
				message = AmazonHandler.updateAmazonNAS(domainName, manageAction, guidList, timePeriod);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_Hitachi", "-" }));
			} else if (serverInputParams.optString("machineType").equals(String.valueOf(4398046511104L))) {
				// Type 4398046511104 also goes through SyslogDataHandler, but unlike 536870912 it
				// does write an audit entry.
				message = SyslogDataHandler.getInstance().updateSyslogServers(domainName, manageAction, guidList,
						timePeriod);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_Hitachi", "-" }));
			}
			else if (serverInputParams.optString("machineType")
					.equals(String.valueOf(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				// Azure file share updates take only the domain, action and ids. The timePeriod
				// and fetch mode are not passed on.
				message = AzureFsConfigHandler.updateAFS(domainName,manageAction,guidList);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Azure File Share", message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.Update_AFS", "-" }));
			}
		} catch (Exception ex) {
			// On failure the exception's own message is shown when it has one. Otherwise the
			// generic update error text is used. The failure audit entry uses a different last
			// numeric field (16) from the success entries (8).
			ex.printStackTrace();
			msgType = "failure";
			message = rb.getString("adap_ServerConfig.error_while_updating_servers");
			if (ex.getMessage() != null) {
				message = ex.getMessage();
			}
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,
							"File Audit",
							ex.getMessage()
									+ rb.handleGetObject("adap.audit_entry_addn.Domain", new String[] { domainName }),
							8, 16,
							"adap.ADAPUserAuditSeverities.audit_name.Update_File_Server", "-" }));
		}
		// A message that starts with the localized license-type text shows as info rather than
		// success or failure.
		if (message.startsWith(rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType"))) {
			msgType = "info";
		}
		// The handler signals this case by putting the bundle key in the message. The key is
		// replaced with the localized text, filled in with the minimum agentless fetch interval
		// for this machine type, and shown as info.
		if (message.contains("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent")) {
			Long minTime = ServerEventFetch.getMinTime(Long.parseLong(serverInputParams.optString("machineType")),false);
			message = rb.handleGetObject("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent",
					new String[] { minTime.toString() });
			msgType = "info";
		}
		// Re-renders the configured-server list in the same response with the banner message and
		// type.
		getFileServers(request, response, message, null, null, msgType, null, null);
	}

	/**
	 * Serves the share-selection step of the add-server wizard. It validates the chosen host for
	 * some types, builds the step list, then fetches the host's shares with paging and search and
	 * returns them as a table.
	 */
	public void getFileShares(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject pageInputParams = null;
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			pageInputParams = reportReqData.getJSONObject("pageInputParams");
			String domainName = reportReqData.optString("domainName");
			Properties domainDetails = null;
			// Only the domain named WorkGroup, compared without regard to case, gets workgroup
			// connection properties from the page params. Every other domain passes null
			// domainDetails to the share lookup.
			if (domainName.equalsIgnoreCase("WorkGroup")) {
				domainDetails = WorkGroupHandler.getWorkGroupProps(pageInputParams);
			}
			String hostName = pageInputParams.optString("hostName");
			String hostGuid = pageInputParams.optString("hostGuid");
			Long machineType = pageInputParams.getLong("machineType");
			// Type 536870912 validates the host name. An invalid name, or an already configured
			// one when adding new, sends an error JSON. When adding new, the server GUID is looked
			// up so later steps have hostGuid.
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(536870912L))) {
				String actionType = pageInputParams.optString("action");
				HashMap<Object, Object> errorMessage = new HashMap<Object, Object>();
				pageInputParams.put("action", actionType);
				if (SynologyHandler.isInvalidServer(hostName, domainName)) {
					errorMessage.put("error", rb.getString("adap.synology.Invalid.ServerName"));
					JsonResponse.getInstance().sendResponse(response,
							APIUtil.getInstance().mapToJSONString(new HashMap<>(errorMessage)));
				}
				// Existing servers are rejected only for addnew, so a share-adding flow on a
				// configured server still passes.
				if (SynologyHandler.isExistingServer(hostName, domainName)
						&& actionType.equalsIgnoreCase("addnew")) {
					errorMessage.put("error", rb.getString("adap.synology.Existing.ServerName"));
					JsonResponse.getInstance().sendResponse(response,
							APIUtil.getInstance().mapToJSONString(new HashMap<>(errorMessage)));
				}
				// The looked-up GUID replaces both the local hostGuid and the page param, so the
				// share query and the next wizard step use it.
				if (actionType.equalsIgnoreCase("addnew")) {
					hostGuid = SynologyHandler.getServerGUID(hostName, domainName);
					pageInputParams.put("hostGuid", hostGuid);
				}
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(17179869184L))) {
				pageInputParams.put("isSACL", false);
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4398046511104L))) {
				String actionType = pageInputParams.optString("action");
				HashMap<Object, Object> errorMessage = new HashMap<Object, Object>();
				pageInputParams.put("action", actionType);
				if (QnapHandler.isInvalidServer(hostName, domainName)) {
					errorMessage.put("error", rb.getString("adap.synology.Invalid.ServerName"));
					JsonResponse.getInstance().sendResponse(response,
							APIUtil.getInstance().mapToJSONString(new HashMap<>(errorMessage)));
				}
				if (QnapHandler.isExistingServer(hostName, domainName)
						&& actionType.equalsIgnoreCase("addnew")) {
					errorMessage.put("error", rb.getString("adap.synology.Existing.ServerName"));
					JsonResponse.getInstance().sendResponse(response,
							APIUtil.getInstance().mapToJSONString(new HashMap<>(errorMessage)));
				}
				if (actionType.equalsIgnoreCase("addnew") || actionType.equalsIgnoreCase("addshare")) {
					hostGuid = QnapHandler.getServerGUID(hostName, domainName);
					pageInputParams.put("hostGuid", hostGuid);
				}
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(524288L, 256L))) {
				String action = pageInputParams.optString("action");
				if (action.equalsIgnoreCase("new")) {
					if (NetAppHandler.isExistingServer(hostName, domainName)) {
						HashMap<Object, Object> errorMessage = new HashMap<Object, Object>();
						errorMessage.put("error", rb.getString("adap.netapp.existing_server"));
						JsonResponse.getInstance().sendResponse(response,
								APIUtil.getInstance().mapToJSONString(new HashMap<>(errorMessage)));
					}
				}
			}
			// The step list and button layout come from the per-type config handler for the four
			// delegated types. All others use the private getSharePageInputParams, which only
			// fills it for types 4, 256, 131072, 536870912 and 4294967296.
			JSONArray pageList = null;
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(17179869184L))) {
				pageList = HuaweiConfigHandler.getInstance().getSharePageInputParams(machineType, pageInputParams, rb);
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				pageList = AzureFsConfigHandler.getSharePageInputParams(pageInputParams, rb);
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(274877906944L))) {
				pageList = AmazonFSxConfigHandler.getInstance().getSharePageInputParams(machineType, pageInputParams,
						rb);
				// For type 274877906944 the audit log destination is fetched into pageInputParams,
				// and hostName is read back from the params afterwards, because that step may
				// change it.
				AmazonFetchData.fetchAuditLogDestination(pageInputParams);
				hostName = pageInputParams.optString("hostName");
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4398046511104L))) {
				pageList = QnapConfigHandler.getInstance().getSharePageInputParams(machineType, pageInputParams, rb);
			} else {
				pageList = getSharePageInputParams(machineType, pageInputParams, rb);
			}
			
			String searchCriteria = null;
			// The first load sorts shares by NAME ascending. Later requests keep the client's
			// sort.
			if (!pageInputParams.has("sortColumn")) {
				pageInputParams.put("sortColumn", "NAME");
				pageInputParams.put("sortOrder", "ASC");
				pageInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			pageInputParams.put("selObjNameIndex", "2");
			// The share table always uses view key cv_id 15027, whatever the machine type.
			String uvhString = "AUDCVConfig:cv_id:15027";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);

			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if(!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for(int i=0;i<al.size();i++) {
					String key = String.valueOf(al.get(i));
			        String value = String.valueOf(r.get(al.get(i)));
			        tableDetails.put(key, value);
				}
			}
			
			// If the config row is missing, the lookup gives null, parseLong throws, and the outer
			// catch ends the request without a reply.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true,
					pageInputParams.optString("sortColumn"), pageInputParams.optString("sortOrder"), rb);
			Boolean isSearch = false;
			// Criteria for shares are built with different flags from the server list.
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(pageInputParams,
					tableAllColumnList, false, true, false, false);
			if (searchCriteria != null) {
				// Every '#' in the criteria is turned into a space before the criteria reach the
				// share query.
				searchCriteria = searchCriteria.replace('#', ' ');
				isSearch = true;
			}
			// After normalization rangeValue is parsed to an int, because it becomes RANGE for the
			// paged share query.
			ServerConfigHandler.getInstance().getRangeList(pageInputParams);
			String range = pageInputParams.optString("rangeValue");
			pageInputParams.put("rangeValue", Integer.parseInt(range));
			HashMap<String, Object> addnParamsMap = new HashMap<String, Object>();
			addnParamsMap.put("sortColumn", pageInputParams.get("sortColumn"));
			addnParamsMap.put("sortOrder", (String) pageInputParams.get("sortOrder"));
			addnParamsMap.put("sortTableName", pageInputParams.get("sortTableName"));
			addnParamsMap.put("noOfObjects", pageInputParams.get("rangeValue"));
			addnParamsMap.put("startIndex", pageInputParams.get("startValue"));

			// optString returns "" rather than null for a missing key, so these defaults apply
			// only if the library returns null.
			String action = pageInputParams.optString("action");
			if (action == null) {
				action = "new";
			}
			String isRefresh = pageInputParams.optString("isRefresh");
			if (isRefresh == null) {
				isRefresh = "false";
			}
			// FROM_INDEX and RANGE are used only by the second, paged share fetch.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("FROM_INDEX", pageInputParams.get("startValue"));
			params.put("RANGE", pageInputParams.get("rangeValue"));

			// Identifies the host and mode for FileSystemAPI: host name and GUID, domain, action,
			// machine type, and whether to refresh.
			HashMap<String, Object> shareMap = new HashMap<String, Object>();
			shareMap.put("HOST_NAME", hostName);
			shareMap.put("REFRESH", isRefresh);
			shareMap.put("DOMAIN_NAME", domainName);
			shareMap.put("SHARE_ACTION", action);
			shareMap.put("HOST_GUID", hostGuid);
			shareMap.put("MACHINE_TYPE", machineType);
			Hashtable shareTable = null;
			
			// The first call passes empty paging params and a count of 0, and its list size
			// becomes totalCount. For example, a host with 37 matching shares gives totalCount 37.
			// The second call then fetches only the requested page.
			shareTable = FileSystemAPI.getInstance().getSharesForServerEmber(new HashMap<>(), shareMap,
					searchCriteria, 0, domainDetails);
			ArrayList<HashMap<String, String>> shareList = (ArrayList<HashMap<String, String>>) shareTable
					.get("fileShares");
			int count = shareList.size();
			pageInputParams.put("totalCount", count);
			pageInputParams.put("isSearch", isSearch);
			// The paged fetch receives the total count. A message in its result becomes filter
			// text shown above a non-empty table.
			if (count > 0) {
				shareTable = FileSystemAPI.getInstance().getSharesForServerEmber(params, shareMap, searchCriteria,
						count, domainDetails);
				shareList = (ArrayList<HashMap<String, String>>) shareTable.get("fileShares");
				if(shareTable.get("message") != null) {
					pageInputParams.put("showFilterText", true);
					pageInputParams.put("filterText", shareTable.get("message"));
				}
			}
			// On an empty result, a message from the share lookup takes precedence over the
			// configured empty-table text. The follow-up link is click-here for a search and
			// click-here-to-refresh otherwise.
			if (count == 0) {
				if(shareTable.get("message") != null) {
					pageInputParams.put("emptyTableMessage", shareTable.get("message"));
				}else {
					pageInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
				}
				if (isSearch) {
					pageInputParams.put("emptyTableAction", "emptyTableAction");
					pageInputParams.put("emptyTableMessage2",
							rb.getString("adap.common.text.policy_update_link.click_here"));
				} else {
					pageInputParams.put("emptyTableAction", "emptyTableAction");
					pageInputParams.put("emptyTableMessage2",
							rb.getString("adap_ServerConfig.click_here_to_refresh"));
				}
			}
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			// Builds the client table from the share rows. The response also carries pageList, so
			// the wizard header matches the step.
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, shareList, tableAllColumnList,
					pageInputParams, rb);
			// isRefresh is reset after the table is built, so the params the client sends back on
			// the next request do not ask for another refresh.
			pageInputParams.put("isRefresh", false);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			returnListMap.put("tableDataList", tableData.get("tableDataList"));
			returnListMap.put("tableColumnList", tableAllColumnList);
			returnListMap.put("pageInputParams", pageInputParams);
			returnListMap.put("pageList", pageList);
			JsonResponse.getInstance().sendResponse(response,
					APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the share-selection step for types 4, 256, 131072, 536870912 and 4294967296: the step
	 * list, the buttons and the controller action names written into pageInputParams. Other types
	 * get an empty list and unchanged params.
	 */
	private JSONArray getSharePageInputParams(Long machineType, JSONObject pageInputParams,
			AdventNetResourceBundle rb) throws Exception {
		JSONArray pageList = new JSONArray();
		if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L,
				256L, 131072L, 536870912L, 4294967296L))) {
			String action = pageInputParams.optString("action");
			// A new server shows three steps, with server selection completed and share selection
			// active (its number replaced by a tick icon).
			if (action.equals("new")) {
				JSONObject page1 = new JSONObject();
				page1.put("displayName", rb.getString("adap_ServerConfig.select_server"));
				page1.put("pageNo", "1");
				page1.put("headingClass", "completed");
				JSONObject page2 = new JSONObject();
				page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
				page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
				page2.put("headingClass", "active");
				JSONObject page3 = new JSONObject();
				page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
				page3.put("pageNo", "3");
				pageList.put(page1);
				pageList.put(page2);
				pageList.put(page3);
			} else if (action.equals("addshare")) {
				JSONObject page2 = new JSONObject();
				page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
				page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
				page2.put("headingClass", "active");
				JSONObject page3 = new JSONObject();
				page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
				page3.put("pageNo", "2");
				pageList.put(page2);
				pageList.put(page3);
			}
			// Quit and Next are always present. A Back button to getADFileServers is added only
			// for the new action, since addshare has no server step to return to.
			JSONArray buttonList = new JSONArray();
			JSONObject button1 = new JSONObject();
			JSONObject button2 = new JSONObject();
			JSONObject button3 = new JSONObject();
			button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
			button1.put("actionName", "cancelAction");
			button1.put("controllerAction", "quitFSModal");
			button2.put("displayName", rb.getString("adap.common.button.Next"));
			button2.put("actionName", "nextAction");
			// Picks the summary controller action for Next. Types 256, 131072 and 4294967296 use
			// their own summary actions for new. Types 4 and 536870912 always use showFSSummary.
			// Types 256 and 131072 use showFSSummary for addshare.
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L))) {
				if (action.equals("new")) {
					button2.put("controllerAction", "showFSSummary");
					pageInputParams.put("nextAction", "showFSSummary");
					button3.put("displayName", rb.getString("adap.common.button.Back"));
					button3.put("actionName", "backAction");
					button3.put("controllerAction", "getADFileServers");
					buttonList.put(button3);
				} else {
					button2.put("controllerAction", "showFSSummary");
					pageInputParams.put("nextAction", "showFSSummary");
				}
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))) {
				if (action.equals("new")) {
					button2.put("controllerAction", "showNetAppSummary");
					pageInputParams.put("nextAction", "showNetAppSummary");
					button3.put("displayName", rb.getString("adap.common.button.Back"));
					button3.put("actionName", "backAction");
					button3.put("controllerAction", "getADFileServers");
					buttonList.put(button3);
				} else if (action.equals("addshare")) {
					button2.put("controllerAction", "showFSSummary");
					pageInputParams.put("nextAction", "showFSSummary");
				}
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))) {
				if (action.equals("new")) {
					button2.put("controllerAction", "showEMCSummary");
					pageInputParams.put("nextAction", "showEMCSummary");
					button3.put("displayName", rb.getString("adap.common.button.Back"));
					button3.put("actionName", "backAction");
					button3.put("controllerAction", "getADFileServers");
					buttonList.put(button3);
				} else if (action.equals("addshare")) {
					button2.put("controllerAction", "showFSSummary");
					pageInputParams.put("nextAction", "showFSSummary");
				}
			} else if (machineType.equals(536870912L)) {
				if (action.equals("new")) {
					button2.put("controllerAction", "showFSSummary");
					pageInputParams.put("nextAction", "showFSSummary");
					button3.put("displayName", rb.getString("adap.common.button.Back"));
					button3.put("actionName", "backAction");
					button3.put("controllerAction", "getADFileServers");
					buttonList.put(button3);
				} else {
					button2.put("controllerAction", "showFSSummary");
					pageInputParams.put("nextAction", "showFSSummary");
				}
			} else if (machineType.equals(4294967296L)) {
				if (action.equals("new")) {
					button2.put("controllerAction", "showHitachiSummary");
					pageInputParams.put("nextAction", "showHitachiSummary");
					button3.put("displayName", rb.getString("adap.common.button.Back"));
					button3.put("actionName", "backAction");
					button3.put("controllerAction", "getADFileServers");
					buttonList.put(button3);
				} else if (action.equals("addshare")) {
					button2.put("controllerAction", "showHitachiSummary");
					pageInputParams.put("nextAction", "showHitachiSummary");
				}
			}
			// Buttons end up in the order Back (only when added), Quit, Next, because Back is
			// appended inside the branches before these two.
			buttonList.put(button1);
			buttonList.put(button2);
			// These fixed action names tell the client which controller action to call for paging
			// or search changes, refresh, the empty-table link, cancel and back in this step.
			pageInputParams.put("buttonList", buttonList);
			pageInputParams.put("pageList", pageList);
			pageInputParams.put("modalName", "fileServerWizard");
			pageInputParams.put("changeAction", "getFileSharesData");
			pageInputParams.put("refreshAction", "refreshFileShares");
			pageInputParams.put("emptyTableAction", "getFileSharesData");
			pageInputParams.put("cancelAction", "quitFSModal");
			pageInputParams.put("backAction", "getADFileServers");
		}
		return pageList;
	}

	/**
	 * Fills the first wizard step (server selection) for types 4, 256, 131072, 536870912 and
	 * 4294967296. It has three steps with the first active, Quit and Next buttons, and Next
	 * leading to getFileShares.
	 */
	private JSONArray getServerPageInputParams(Long machineType, JSONObject pageInputParams,
			AdventNetResourceBundle rb) throws Exception {
		JSONArray pageList = new JSONArray();
		if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L,
				256L, 131072L, 536870912L, 4294967296L))) {
			// optLong returns 0 for a missing or non-numeric cvId, so the client value is kept
			// only when non-zero. Otherwise types 4 and 536870912 resolve their view through
			// DBObjectUtil, while 256, 131072 and 4294967296 use fixed ids 100003, 100004 and
			// 180000.
			Long cvId = pageInputParams.optLong("cvId");
			if (cvId == null || cvId == 0) {
				if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L))) {
					cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15026");
				} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))) {
					cvId = 100003l;
				} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))) {
					cvId = 100004l;
				} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(536870912L))) {
					cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15046");
				} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4294967296L))) {
					cvId = 180000l;
				}
			}
			// The first step is active and shows the tick icon. The other two keep their plain
			// numbers.
			JSONObject page1 = new JSONObject();
			page1.put("displayName", rb.getString("adap_ServerConfig.select_server"));
			page1.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
			page1.put("headingClass", "active");
			JSONObject page2 = new JSONObject();
			page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
			page2.put("pageNo", "2");
			JSONObject page3 = new JSONObject();
			page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
			page3.put("pageNo", "3");
			pageList.put(page1);
			pageList.put(page2);
			pageList.put(page3);
			// Quit comes before Next, and there is no Back on the first step.
			JSONArray buttonList = new JSONArray();
			JSONObject button1 = new JSONObject();
			JSONObject button2 = new JSONObject();
			button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
			button1.put("actionName", "cancelAction");
			button1.put("controllerAction", "quitFSModal");
			button2.put("displayName", rb.getString("adap.common.button.Next"));
			button2.put("actionName", "nextAction");
			button2.put("controllerAction", "getFileShares");
			buttonList.put(button1);
			buttonList.put(button2);
			pageInputParams.put("buttonList", buttonList);
			pageInputParams.put("pageList", pageList);
			// cvId is stored as a string. getADFileServers then tries it as a view key suffix and
			// otherwise parses it as a number.
			pageInputParams.put("cvId", cvId.toString());
			pageInputParams.put("modalName", "fileServerWizard");
			pageInputParams.put("changeAction", "getADFileServersData");
			pageInputParams.put("refreshAction", "refreshADFileServers");
			pageInputParams.put("emptyTableAction", "getADFileServersData");
			pageInputParams.put("nextAction", "getFileShares");
			pageInputParams.put("cancelAction", "quitFSModal");

		}
		return pageList;
	}

	/**
	 * Fills the review-summary step for types 4, 256, 131072, 536870912 and 4294967296, and
	 * delegates type 274877906944 to AmazonFSxConfigHandler. Other types return an empty list with
	 * unchanged params.
	 */
	private JSONArray getSummaryPageInputParams(Long machineType, JSONObject pageInputParams,
			AdventNetResourceBundle rb) throws Exception {
		JSONArray pageList = new JSONArray();
		if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L,
				256L, 131072L, 536870912L, 4294967296L))) {
			String action = pageInputParams.optString("action");
			// For new, both earlier steps are marked completed and the summary is active. For
			// addshare, only the share step precedes the summary.
			if (action.equals("new")) {
				JSONObject page1 = new JSONObject();
				page1.put("displayName", rb.getString("adap_ServerConfig.select_server"));
				page1.put("pageNo", "1");
				page1.put("headingClass", "completed");
				JSONObject page2 = new JSONObject();
				page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
				page2.put("pageNo", "2");
				page2.put("headingClass", "completed");
				JSONObject page3 = new JSONObject();
				page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
				page3.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
				page3.put("headingClass", "active");
				pageList.put(page1);
				pageList.put(page2);
				pageList.put(page3);
			} else if (action.equals("addshare")) {
				JSONObject page2 = new JSONObject();
				page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
				page2.put("pageNo", "1");
				page2.put("headingClass", "completed");
				JSONObject page3 = new JSONObject();
				page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
				page3.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
				page3.put("headingClass", "active");
				pageList.put(page2);
				pageList.put(page3);
			}
			// Buttons are Back (to getFileShares), Quit and OK, in that order. OK calls
			// addFileServer for every type, while okAction below may name a different handler.
			JSONArray buttonList = new JSONArray();
			JSONObject button1 = new JSONObject();
			JSONObject button3 = new JSONObject();
			JSONObject button2 = new JSONObject();
			button1.put("displayName", rb.getString("adap.common.button.Quit"));
			button1.put("actionName", "cancelAction");
			button1.put("controllerAction", "quitFSModal");
			button3.put("displayName", rb.getString("adap.common.button.Back"));
			button3.put("actionName", "backAction");
			button3.put("controllerAction", "getFileShares");
			button2.put("displayName", rb.getString("adap.common.button.ok"));
			button2.put("actionName", "okAction");
			button2.put("controllerAction", "addFileServer");
			buttonList.put(button3);	
			buttonList.put(button1);
			buttonList.put(button2);
			pageInputParams.put("buttonList", buttonList);
			pageInputParams.put("pageList", pageList);
			pageInputParams.put("modalName", "fileServerWizard");
			// Every change, refresh and empty-table action re-requests the same summary. Types
			// 256, 131072 and 4294967296 also set an is-type flag the client uses for the summary
			// view.
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L))) {
				pageInputParams.put("changeAction", "showFSSummary");
				pageInputParams.put("refreshAction", "showFSSummary");
				pageInputParams.put("emptyTableAction", "showFSSummary");
				pageInputParams.put("okAction", "addFileServer");
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))) {
				if (action.equals("new")) {
					pageInputParams.put("changeAction", "showNetAppSummary");
					pageInputParams.put("refreshAction", "showNetAppSummary");
					pageInputParams.put("emptyTableAction", "showNetAppSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isNetApp", true);
				} else if (action.equals("addshare")) {
					pageInputParams.put("changeAction", "showFSSummary");
					pageInputParams.put("refreshAction", "showFSSummary");
					pageInputParams.put("emptyTableAction", "showFSSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isNetApp", true);
				}
				// Type 256 also sends the default vserver audit-log settings (rotation type, file
				// count, size text, junction path) so the summary can prefill them.
				// getNaVserverDefaultAuditConfig is called once for each key.
				pageInputParams.put("naVserverDefRotType", NetAppHandler.getNaVserverDefaultAuditConfig().get("ROTATE_TYPE"));
				pageInputParams.put("naVserverDefFileCnt", NetAppHandler.getNaVserverDefaultAuditConfig().get("ROTATE_LIMIT"));
				pageInputParams.put("naVserverDefFileSize", NetAppHandler.getNaVserverDefaultAuditConfig().get("ROTATE_SIZE_STR"));
				pageInputParams.put("naVserverDefFilePath", NetAppHandler.getNaVserverDefaultAuditConfig().get("EVT_FILE_JUNCTION_PATH"));
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))) {
				if (action.equals("new")) {
					pageInputParams.put("changeAction", "showEMCSummary");
					pageInputParams.put("refreshAction", "showEMCSummary");
					pageInputParams.put("emptyTableAction", "showEMCSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isEMC", true);
				} else if (action.equals("addshare")) {
					pageInputParams.put("changeAction", "showFSSummary");
					pageInputParams.put("refreshAction", "showFSSummary");
					pageInputParams.put("emptyTableAction", "showFSSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isEMC", true);
				}
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(536870912L))) {
				pageInputParams.put("changeAction", "showFSSummary");
				pageInputParams.put("refreshAction", "showFSSummary");
				pageInputParams.put("emptyTableAction", "showFSSummary");
				pageInputParams.put("okAction", "addSynologyServer");
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4294967296L))) {
				if (action.equals("new")) {
					pageInputParams.put("changeAction", "showHitachiSummary");
					pageInputParams.put("refreshAction", "showHitachiSummary");
					pageInputParams.put("emptyTableAction", "showHitachiSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isHitachi", true);
				} else if (action.equals("addshare")) {
					// When adding shares with exactly one server selected, that server's event
					// file share path and file name are loaded to prefill the summary. With more
					// than one selected, or none, they are not set.
					JSONArray selectedObjectIDList = pageInputParams.getJSONArray("selectedObjectIdList");
					if (selectedObjectIDList.length() == 1) {
						JSONObject hitachiDetails = HitachiNASHandler
								.getHitachiNASDetails((long) selectedObjectIDList.getInt(0));
						pageInputParams.put("evtFileSharePath", hitachiDetails.get("evtFileSharePath"));
						pageInputParams.put("evtFileName", hitachiDetails.get("evtFileName"));
					}
					pageInputParams.put("changeAction", "showHitachiSummary");
					pageInputParams.put("refreshAction", "showHitachiSummary");
					pageInputParams.put("emptyTableAction", "showHitachiSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isHitachi", true);
				}
			}
			else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
					pageInputParams.put("changeAction", "showFSSummary");
					pageInputParams.put("refreshAction", "showFSSummary");
					pageInputParams.put("emptyTableAction", "showFSSummary");
					pageInputParams.put("okAction", "addFileServer");
					pageInputParams.put("isAFSSummary", true);
			}
			pageInputParams.put("cancelAction", "quitFSModal");
			pageInputParams.put("backAction", "getFileShares");
		}
		else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(274877906944L))) {
			pageList = AmazonFSxConfigHandler.getInstance().getAmazonFSxSummary(pageInputParams, rb);
		}
		
		return pageList;
	}

	/**
	 * Returns the review-summary step. The step list comes from the QNAP or Azure config handler
	 * for those two types and from getSummaryPageInputParams otherwise, with the updated params.
	 */
	public void getFSSummary(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject pageInputParams = null;
			pageInputParams = reportReqData.getJSONObject("pageInputParams");
			Long machineType = pageInputParams.getLong("machineType");
			JSONArray pageList = null;
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4398046511104L))) {
				pageList = QnapConfigHandler.getInstance().getSummaryPageInputParams(machineType, pageInputParams, rb);
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				pageList = AzureFsConfigHandler.getAzureFsSummary(pageInputParams, rb);
			} else{
				pageList = getSummaryPageInputParams(machineType, pageInputParams, rb);
			}
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("pageInputParams", pageInputParams);
			returnListMap.put("pageList", pageList);
			JsonResponse.getInstance().sendResponse(response,
					APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same as getFSSummary, but type 17179869184 delegates to HuaweiConfigHandler and every other
	 * type uses getSummaryPageInputParams.
	 */
	public void getNetappSummary(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject pageInputParams = null;
			pageInputParams = reportReqData.getJSONObject("pageInputParams");
			Long machineType = pageInputParams.getLong("machineType");
			JSONArray pageList = null;
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(17179869184L))) {
				pageList = HuaweiConfigHandler.getInstance().getSummaryPageInputParams(machineType, pageInputParams,
						rb);
			} else {
				pageList = getSummaryPageInputParams(machineType, pageInputParams, rb);
			}
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("pageInputParams", pageInputParams);
			returnListMap.put("pageList", pageList);
			JsonResponse.getInstance().sendResponse(response,
					APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finishes the add-server wizard. It builds an fsDetails table from the summary params, calls
	 * the add handler for the machine type (only when action is new), records an audit entry,
	 * loads computer details for the host, and re-renders the server list with the outcome and the
	 * new server marked as selected.
	 */
	public void addFileServer(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String message = null;
		String msgType = "success";
		String linkMsg = null;
		String hostName = null;
		String hostGuid = null;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("fileSummaryInputParams");
			String domainName = reportReqData.optString("domainName");
			// Only the first selected name and id are used. An empty list throws, which the catch
			// reports as a failed add.
			ArrayList<Object> hostNameList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectNameList"));
			ArrayList<Object> hostGuidList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectIdList"));
			hostName = hostNameList.get(0).toString();
			hostGuid = hostGuidList.get(0).toString();
			String shareAction = serverInputParams.optString("action");
			ArrayList<Object> shareLocations = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.getJSONArray("selectedShares"));
			Long machineType = serverInputParams.getLong("machineType");
			// isNetAppCifsVserver stays false unless the summary sent it. It decides between the
			// vserver and filer flows in the 256 and 4294967296 branches.
			Boolean isNetAppCifsVserver = false;
			if (serverInputParams.has("isNetAppCifsVserver")) {
				isNetAppCifsVserver = serverInputParams.getBoolean("isNetAppCifsVserver");
			}
			// These five entries are shared by every branch. Type-specific keys are added below,
			// and some branches overwrite OBJECT_GUID and serverName.
			Hashtable fsDetails = new Hashtable();
			fsDetails.put("OBJECT_GUID", hostGuid);
			fsDetails.put("serverName", hostName);
			fsDetails.put("domainName", domainName);
			fsDetails.put("SHARE_ACTION", shareAction);
			fsDetails.put("MACHINE_TYPE", machineType);

			// Checks the host GUID against the domain before anything is added. When an
			// exception's message is Access Denied, the catch sends 401.
			AuthorizationHandler.getInstance().checkDomainName(new String[] { hostGuid }, domainName);
			// For the SACL action the share list is left out of fsDetails.
			if (!shareAction.equalsIgnoreCase("SACL")) {
				fsDetails.put("LOCATIONS", shareLocations);
			}
			// Only the new action adds anything. For any other action, only the computer-details
			// refresh below runs before the list is shown.
			if (shareAction.equalsIgnoreCase("new")) {
				// Type 4 adds through FileServerHandler with the SACL and audit-policy choices,
				// both required booleans. It then registers the host and its shares for file
				// analysis.
				if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L))) {
					Boolean isSACL = serverInputParams.getBoolean("isSACL");
					Boolean isAuditPolicy = serverInputParams.getBoolean("isAuditPolicy");
					HashMap hMap = FileServerHandler.addFileServerEmber(fsDetails, isSACL, isAuditPolicy, false);
					message = (String) hMap.get("msgTxt");
					msgType = (String) hMap.get("msgType");
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									2, "File Audit", message, 8,
									8,
									"adap.ADAPUserAuditSeverities.audit_name.added_file_shares",
									rb.handleGetObject("adap.audit_entry_addn.Details",
											new String[] { fsDetails.toString() }) }));
					// Register the server for file analysis
					FileAnalysisServerHandler.addServer(domainName, hostName, hostGuid, shareLocations, true);
				} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))) {
					String isVFiler = serverInputParams.optString("isVfiler");
					String isHttp = serverInputParams.optString("protocol");
					fsDetails.put("USER_NAME", serverInputParams.optString("userName"));
					fsDetails.put("PASSWORD", serverInputParams.optString("password"));
					fsDetails.put("PORT_NO", serverInputParams.getInt("portNo"));
					if (isHttp.equals("http")) {
						fsDetails.put("IS_HTTP", true);
					} else {
						fsDetails.put("IS_HTTP", false);
					}
					fsDetails.put("IS_POLICY", serverInputParams.optString("isAuditPolicy"));
					fsDetails.put("IS_SACL", serverInputParams.optString("isSACL"));
					// Netapp CIFS Vserver
					if (isNetAppCifsVserver) {
						// The vserver flow builds a NetAppVserver from the whole summary object,
						// and its handler returns the message, type and an optional link.
						NetAppVserver naVserver = new NetAppVserver(serverInputParams, hostGuid, hostName, domainName,
								shareAction);
						HashMap hMap = NetAppHandler.addNetAppVserverEmber(naVserver);
						message = (String) hMap.get("msgTxt");
						msgType = (String) hMap.get("msgType");
						if (hMap.get("linkMsg") != null) {
							linkMsg = (String) hMap.get("linkMsg");
						}
					} else {
						// vFilerName is stored only when isVfiler is the string true.
						if (isVFiler.equals("true")) {
							fsDetails.put("IS_VFILER", true);
							fsDetails.put("VFILER_NAME", serverInputParams.optString("vFilerName"));
						} else { // if VFILER not selected
							fsDetails.put("IS_VFILER", false);
						}
						fsDetails.put("PFILER_NAME", serverInputParams.optString("pFilerName"));
						// The event log and message DLL paths are derived from the host name. For
						// a host fs01 this gives \\fs01\etc$\log\ with file adtlog.evt, and
						// \\fs01\etc$\OnTapAuditE.dll.
						String evtFileSharePath = "\\\\" + hostName + "\\" + "etc$" + "\\" + "log" + "\\";
						String msgDllPath = "\\\\" + hostName + "\\" + "etc$" + "\\" + "OnTapAuditE.dll";
						fsDetails.put("EVT_FILE_SHARE_PATH", evtFileSharePath);
						fsDetails.put("EVT_FILE_NAME", "adtlog.evt");
						fsDetails.put("MSG_DLL_SHARE_PATH", msgDllPath);
						fsDetails.put("MSG_DLL_NAME", "OnTapAuditE.dll");
						HashMap hMap = NetappFilerHandler.addNetAppFilerEmber(fsDetails);
						message = (String) hMap.get("msgTxt");
						msgType = (String) hMap.get("msgType");
						if (hMap.get("linkMsg") != null) {
							linkMsg = (String) hMap.get("linkMsg");
						}
					}
					// The password is removed before fsDetails.toString() is put into the audit
					// entry details.
					fsDetails.remove("PASSWORD");
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									2, "Configuration", message, 8,
									8, "adap.ADAPUserAuditSeverities.audit_name.add_netapp_filer",
									rb.handleGetObject("adap.audit_entry_addn.Details",
											new String[] { fsDetails.toString() }) }));
				} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))) {
					fsDetails.put("USER_NAME", serverInputParams.optString("userName"));
					fsDetails.put("PASSWORD", serverInputParams.optString("password"));
					fsDetails.put("EMC_CONTROL_STATION_IP", serverInputParams.optString("pFilerName"));
					fsDetails.put("PORT_NO", serverInputParams.getInt("portNo"));
					fsDetails.put("IS_POLICY", serverInputParams.optString("isAuditPolicy"));
					fsDetails.put("IS_SACL", serverInputParams.optString("isSACL"));
					message = EMCHandler.addEMCServer(fsDetails);
					fsDetails.remove("PASSWORD");
					// A failed add makes the audit entry use 16 in the event-type position in
					// place of 8, and shows the banner as failure.
					int eventType = 8;
					if (!message.contains("Successfully")) {
						msgType = "failure";
						eventType = 16;
					}
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									2, "Configuration", message, 8,
									eventType, "adap.ADAPUserAuditSeverities.audit_name.add_netapp_filer",
									rb.handleGetObject("adap.audit_entry_addn.Details",
											new String[] { fsDetails.toString() }) }));
				} else if (machineType.equals(536870912L)) {
					Boolean isSACL = serverInputParams.getBoolean("isSACL");
					Boolean isAuditPolicy = serverInputParams.getBoolean("isAuditPolicy");
					HashMap hMap = FileServerHandler.addFileServerEmber(fsDetails, isSACL, isAuditPolicy, false);
					message = (String) hMap.get("msgTxt");
					msgType = (String) hMap.get("msgType");
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									2, "File Audit", message, 8,
									8,
									"adap.ADAPUserAuditSeverities.audit_name.added_file_shares",
									rb.handleGetObject("adap.audit_entry_addn.Details",
											new String[] { fsDetails.toString() }) }));
				} else if (machineType.equals(4294967296L)) {
					String isVFiler = "true";
					String isHttp = "http";
					fsDetails.put("USER_NAME", serverInputParams.optString("userName"));
					fsDetails.put("PASSWORD", serverInputParams.optString("password"));
					fsDetails.put("PORT_NO", "443");
					if (isHttp.equals("http")) {
						fsDetails.put("IS_HTTP", true);
					} else {
						fsDetails.put("IS_HTTP", false);
					}
					fsDetails.put("IS_POLICY", serverInputParams.optString("isAuditPolicy"));
					fsDetails.put("IS_SACL", serverInputParams.optString("isSACL"));
					if (isNetAppCifsVserver) {
						// Netapp CIFS Vserver
						NetAppVserver naVserver = new NetAppVserver(serverInputParams, hostGuid, hostName, domainName,
								shareAction);
						HashMap hMap = NetAppHandler.addNetAppVserverEmber(naVserver);
						message = (String) hMap.get("msgTxt");
						msgType = (String) hMap.get("msgType");
						if (hMap.get("linkMsg") != null) {
							linkMsg = (String) hMap.get("linkMsg");
						}
					} else {
						if (isVFiler.equals("true")) {
							fsDetails.put("IS_VFILER", true);
							fsDetails.put("VFILER_NAME", serverInputParams.optString("vFilerName"));
						} else { // if VFILER not selected
							fsDetails.put("IS_VFILER", false);
						}
						fsDetails.put("PFILER_NAME", serverInputParams.optString("pFilerName"));
						// The event share path and file name come from the summary params, not
						// from the host name. The message DLL path is derived, for example
						// \\fs01\etc$\hitachi.dll.
						String msgDllPath = "\\\\" + hostName + "\\" + "etc$" + "\\" + "hitachi.dll";
						fsDetails.put("EVT_FILE_SHARE_PATH", serverInputParams.optString("evtFileSharePath"));
						fsDetails.put("EVT_FILE_NAME", serverInputParams.optString("evtFileName"));
						fsDetails.put("MSG_DLL_SHARE_PATH", msgDllPath);
						fsDetails.put("MSG_DLL_NAME", "hitachi.dll");
						HashMap hMap = HitachiNASHandler.addHitachiNAS(fsDetails);
						message = (String) hMap.get("msgTxt");
						msgType = (String) hMap.get("msgType");
						if (hMap.get("linkMsg") != null) {
							linkMsg = (String) hMap.get("linkMsg");
						}
					}
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									2, "Configuration", message, 8,
									8, "adap.ADAPUserAuditSeverities.audit_name.add_netapp_filer",
									rb.handleGetObject("adap.audit_entry_addn.Details",
											new String[] { fsDetails.toString() }) }));
				} else if (machineType.equals(17179869184L)) {
					// VSTORE_ID is 0 when the selected id is a braced GUID, and otherwise the
					// selected id itself. This is read before hostGuid is replaced.
					fsDetails.put("VSTORE_ID", hostGuid.startsWith("{") ? Integer.valueOf(0) : hostGuid);
					hostGuid = HuaweiHandler.getHostguid(hostName);
					if (hostGuid == null) {
						msgType = "failure";
						message = hostName + rb.getString("adap_ServerConfig.vstore_not_joined_to_selected_domain");
					} else {
						fsDetails.put("DEVICE_NAME", serverInputParams.get("deviceName"));
						fsDetails.put("OBJECT_GUID", hostGuid);
						fsDetails.put("EVT_FILE_SHARE_PATH", serverInputParams.optString("evtFileSharePath"));
						fsDetails.put("VERSION", serverInputParams.optString("selectedVersion"));
						fsDetails.put("USERNAME", serverInputParams.optString("userName", ""));
						fsDetails.put("PASSWORD", serverInputParams.optString("password", ""));
						fsDetails.put("SCOPE", serverInputParams.optString("selectedScope"));

						Boolean isSACL = serverInputParams.getBoolean("isSACL");
						Boolean isAuditPolicy = serverInputParams.getBoolean("isAuditPolicy");
						HashMap hMap = HuaweiHandler.addHuawei(fsDetails, isSACL, isAuditPolicy, false);
						message = (String) hMap.get("msgTxt");
						msgType = (String) hMap.get("msgType");
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
								new Object[] { request.getSession().getAttribute("CREDENTIAL"),
										2, "File Audit", message, 8,
										8,
										"adap.ADAPUserAuditSeverities.audit_name.added_file_shares",
										rb.handleGetObject("adap.audit_entry_addn.Details",
												new String[] { fsDetails.toString() }) }));
					}
				}
				else if (machineType.equals(274877906944L)) {
					String fileSystemName = hostNameList.get(0).toString();
					String dnsName = hostGuidList.get(0).toString();
					hostName = dnsName;
					hostGuid = AmazonHandler.getHostguid(hostName);
					String machineName = AmazonHandler.getMachineName(hostName);
					if (hostGuid == null || machineName == null) {
						msgType = "failure";
						message = hostName + rb.getString("adap_ServerConfig.dns_name_not_found");
					} else {
						fsDetails.put("DOMAIN_NAME", domainName);
						fsDetails.put("OBJECT_GUID", hostGuid);
						fsDetails.put("serverName", hostName);
						fsDetails.put("fileSystemName", fileSystemName);
						fsDetails.put("AmazonAcesskeyid", serverInputParams.optString("AmazonAcesskeyid"));
						fsDetails.put("AmazonSecretaccesskey", serverInputParams.optString("AmazonSecretaccesskey"));
						fsDetails.put("AmazonFileSystemTypes", serverInputParams.optString("AmazonFileSystemTypes"));
						fsDetails.put("AmazonRegion", serverInputParams.optString("AmazonRegion"));
						fsDetails.put("AuditLogDestination", serverInputParams.optString("AuditLogDestination"));
						Boolean isSACL = serverInputParams.getBoolean("isSACL");
						Boolean isAuditPolicy = serverInputParams.getBoolean("isAuditPolicy");
						HashMap hMap = AmazonHandler.addAmazon(fsDetails, isSACL, isAuditPolicy);
						message = (String) hMap.get("msgTxt");
						msgType = (String) hMap.get("msgType");
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
								new Object[] { request.getSession().getAttribute("CREDENTIAL"),
										2, "File Audit", message, 8,
										8,
										"adap.ADAPUserAuditSeverities.audit_name.added_file_shares",
										rb.handleGetObject("adap.audit_entry_addn.Details",
												new String[] { fsDetails.toString() }) }));
					}
				} else if (machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
					String eventhubName = serverInputParams.getString("EVENTHUB_NAME");
					String consumerGroup = serverInputParams.getString("EVENTHUB_CONSUMER_GROUP");
					String connectionString = serverInputParams.getString("EVENTHUB_CONNECTION_STRING");

					// The connection string is passed in two argument positions of
					// AzureCollectorParams, with the event hub collector type.
					AzureCollectorParams params = new AzureCollectorParams(eventhubName, connectionString,
							consumerGroup, connectionString, AzureConstants.EVENTHUB_COLLECTOR);
					String configuredAD = "";
					// configuredAD stays empty unless IS_AD_CONFIGURED is present and true.
					// setSACL is fixed to false for Azure.
					if (serverInputParams.has("IS_AD_CONFIGURED") && serverInputParams.getBoolean("IS_AD_CONFIGURED")) {
						configuredAD = serverInputParams.getString("CONFIGURED_AD");
					}
					fsDetails.put("setSACL", false);
					HashMap hMap = AzureFsConfigHandler.addAzureFileShare(fsDetails, configuredAD, params);
					message = (String) hMap.get("msgTxt");
					msgType = (String) hMap.get("msgType");
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							request.getSession().getAttribute("CREDENTIAL"), 2,
							"File Audit", message, 8, 8,
							"adap.ADAPUserAuditSeverities.audit_name.added_file_shares",
							rb.handleGetObject("adap.audit_entry_addn.Details",
									new String[] { fsDetails.toString() }) }));
				}
			}
			// Computer details are loaded for every machine type and action after the add attempt.
			// Type 274877906944 also passes the file system name saved in fsDetails.
			if (machineType.equals(274877906944L)) {
				EventDataUtil.getComputerDetails(domainName, hostName, (String) fsDetails.get("fileSystemName"));
			} else {
				EventDataUtil.getComputerDetails(domainName, hostName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			msgType = "failure";
			message = rb.getString("adap_ServerConfig.error_while_adding_file_server");
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,
							"File Audit", message, 16,
							16,
							"adap.ADAPUserAuditSeverities.audit_name.Error_Adding_FS", "-" }));
			// An Access Denied message sends 401 to the client.
			if ("Access Denied".equalsIgnoreCase(ex.getMessage())) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
		}
		// A license-limit message is shown as info rather than as the handler's message type.
		if (message.startsWith(rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType"))) {
			msgType = "info";
		}
		// Re-renders the server list. The action name tells the client what the link opens, and
		// hostName and hostGuid mark the server that was just added.
		getFileServers(request, response, message, linkMsg, "netappConfigErrorAction", msgType, hostName, hostGuid);
	}

	/**
	 * Adds shares to an already configured server. It updates the file monitor criteria and the
	 * configured shares, optionally starts SACL configuration, records the update and an audit
	 * entry, and re-renders the server list. The default message type is info and the link action
	 * is openHelp.
	 */
	public void addFileShares(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String message = null;
		String msgType = "info";
		String linkMessage = null;
		String actionName = "openHelp";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("fileSummaryInputParams");
			String domainName = reportReqData.optString("domainName");
			Long machineType = serverInputParams.getLong("machineType");
			String hostName = null;
			String hostGuid = null;
			ArrayList<Object> hostNameList = null;
			ArrayList<Object> hostGuidList = null;
			// Types 17179869184 and Azure, and type 274877906944, send a single hostName and
			// hostGuid. Other types send selection lists, of which only the first entry is used.
			if (MachineTypeUtil.machineTypeEquals(machineType,
					Arrays.asList(17179869184L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				hostName = serverInputParams.getString("hostName");
				hostGuid = serverInputParams.get("hostGuid").toString();
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(274877906944L))) {
				hostName = serverInputParams.getString("hostName");
				hostGuid = serverInputParams.get("hostGuid").toString();
			} else {
				hostNameList = (ArrayList) JSONUtil
						.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectNameList"));
				hostGuidList = (ArrayList) JSONUtil
						.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectIdList"));
				hostName = hostNameList.get(0).toString();
				hostGuid = hostGuidList.get(0).toString();
			}
			String shareAction = serverInputParams.optString("action");
			ArrayList<Object> shareLocations = null;
			// For 17179869184 and Azure the shares are the selected object ids. Other types send
			// an explicit selectedShares array.
			if (MachineTypeUtil.machineTypeEquals(machineType,
					Arrays.asList(17179869184L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				shareLocations = (ArrayList) JSONUtil.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectIdList"));
			} else {
				shareLocations = (ArrayList) JSONUtil.JSONArrayToList(serverInputParams.getJSONArray("selectedShares"));
			}
			// Azure shares never get SACL configuration, so isSACL is forced to false before it is
			// read as a required boolean.
			if (machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				serverInputParams.put("isSACL", false);
			}
			Boolean isSACL = serverInputParams.getBoolean("isSACL");
			// fsDetails carries the host, domain, action, machine type and share list for the
			// handler calls below.
			Hashtable fsDetails = new Hashtable();
			fsDetails.put("OBJECT_GUID", hostGuid);
			fsDetails.put("serverName", hostName);
			fsDetails.put("domainName", domainName);
			fsDetails.put("SHARE_ACTION", shareAction);
			fsDetails.put("MACHINE_TYPE", machineType);
			fsDetails.put("LOCATIONS", shareLocations);

			// Add the shares to the file monitor criteria
			AudFileMonitorCriteriaHandler.addFileServersShares((String) fsDetails.get("domainName"),
					(String) fsDetails.get("serverName"),
					(ArrayList) fsDetails.get("LOCATIONS"), false);
			// The success text is set before the adds run. An exception in the following steps
			// replaces it with the add-shares error.
			message = rb.getString("adap.ConfigureFileServerAction.Successfully_added_File_Shares_for_auditng");
			fsDetails.put("setSACL", isSACL);
			// The second argument is true only for 17179869184 and Azure, the same types that take
			// shares from selectedObjectIdList.
			FileServerHandler.addFileShares(fsDetails, MachineTypeUtil.machineTypeEquals(machineType,
					Arrays.asList(17179869184L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)));
			// For non-Azure types, choosing SACL starts ModifySaclThread on fsDetails and says so
			// in the message. Declining it appends a note about SACL permissions.
			if (!machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED) && isSACL != null) {
				if (isSACL) {
					new ModifySaclThread(fsDetails);
					message = message + " "
							+ rb.getString("adap.ConfiguredFileServerAction.configuring_audit_permission_on_file_shares_is_started_successfully");
				} else {
					msgType = "info";
					message = message + rb.getString("adap.ConfiguredFileServerAction.note_sacl_permissions");
				}
			}
			FileServerHandler.addFileUpdateDetails(fsDetails, false);
			// LOCATIONS is set again to the submitted list right before fsDetails.toString() goes
			// into the audit details.
			fsDetails.put("LOCATIONS", shareLocations);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,
							"File Audit", message, 8, 8,
							"adap.ADAPUserAuditSeverities.audit_name.added_file_shares",
							rb.handleGetObject("adap.audit_entry_addn.Details",
									new String[] { fsDetails.toString() }) }));
			// Called for every machine type, with the machine type as an argument.
			NetAppHandler.updateVolumesforVserver(machineType, hostName, domainName);
			// Register the server for file analysis
			if (!machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				// Non-Azure hosts and their shares are registered for file analysis.
				FileAnalysisServerHandler.addServer(domainName, hostName, hostGuid, shareLocations, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			message = rb.getString("adap_ServerConfig.error_while_adding_file_shares");
			msgType = "failure";
		}
		// Re-renders the server list with the outcome message in the same response.
		getFileServers(request, response, message, linkMessage, actionName, msgType, null, null);
	}

	/**
	 * Removes the selected shares from auditing for one host, then returns the refreshed share
	 * page through getShares with the outcome message attached.
	 */
	public void removeFileShares(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String msgTxt = null;
		String msgType = "success";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			String domainName = reportReqData.optString("domainName");
			String hostName = reportReqData.optString("hostName");
			String machineType = reportReqData.optString("machineType");
			// Same host name resolution as in getShares, for the two machine types identified by
			// file system name.
			if(!machineType.isEmpty() && MachineTypeUtil.checkMachineTypeExists(Long.valueOf(machineType), Arrays.asList(274877906944L, 549755813888L))) {
				hostName = AmazonHandler.getHostNameFromFileSystemName(hostName, domainName);
				reportReqData.put("hostName", hostName);
			}
			ArrayList shareLocations = null;
			shareLocations = (ArrayList) JSONUtil.JSONArrayToList(reportReqData.getJSONArray("selectedShares"));
			// Deletes exactly the shares listed in selectedShares. A missing array throws into the
			// catch, which reports a removal failure.
			FileServerHandler.deleteConfiguredShares(shareLocations, hostName, domainName);
			msgTxt = rb.getString("adap.ConfigureFileServerAction.Successfully_removed_File_Shares_for_auditng");
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 8,
							"File Audit", msgTxt, 16, 8,
							"adap.ADAPUserAuditSeverities.audit_name.remove_fs_Shares",
							rb.handleGetObject("adap.audit_entry_addn.Details",
									new String[] { shareLocations.toString() }) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			msgTxt = rb.getString("adap_ServerConfig.error_while_removing_file_shares_from_auditing");
			msgType = "failure";
		}
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", msgTxt);
		returnListMap.put("msgType", msgType);
		// getShares reads this attribute and puts msgTxt and msgType into the share-list reply.
		request.setAttribute("returnListMap", returnListMap);
		getShares(request, response);
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
	}

	/**
	 * Starts SACL configuration for the selected shares of one host and replies with a started or
	 * failed message. The reply only reports that the thread was launched, not its result.
	 */
	public void applySACL(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String msgTxt = null;
		String msgType = "success";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");
			String hostName = serverInputParams.optString("hostName");
			Long machineType = serverInputParams.getLong("machineType");
			
			// The two file-system-name machine types map the name to the real host name before the
			// SACL work.
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(274877906944L, 549755813888L))){
				hostName = AmazonHandler.getHostNameFromFileSystemName(hostName, domainName);
			}
			
			// setSACL is the string true, while applySACL is a Boolean. Both are read by
			// ModifySaclThread.
			Hashtable fsDetails = new Hashtable();
			ArrayList selectedShares = null;
			selectedShares = (ArrayList) JSONUtil.JSONArrayToList(serverInputParams.getJSONArray("selectedShares"));
			fsDetails.put("LOCATIONS", selectedShares);
			fsDetails.put("serverName", hostName);
			fsDetails.put("domainName", domainName);
			fsDetails.put("MACHINE_TYPE", machineType);
			fsDetails.put("setSACL", "true");
			fsDetails.put("applySACL", true);
			// Constructing ModifySaclThread starts the SACL work for fsDetails. The message below
			// reports it as started.
			new ModifySaclThread(fsDetails);
			msgTxt = rb
					.handleGetObject(
							"adap.ConfigureFileServerAction.Configuring_audit_settings_(SACL)_for_File_Shares",
							new String[] { (String) fsDetails.get("serverName") });
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,
							"File Audit", msgTxt, 16, 8,
							"adap.ADAPUserAuditSeverities.audit_name.configured_FS_SACL",
							rb.handleGetObject("adap.audit_entry_addn.Details",
									new String[] { selectedShares.toString() }) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			msgType = "failure";
			msgTxt = rb.getString("adap_ServerConfig.error_while_applying_sacl_for_shares");
		}
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", msgTxt);
		returnListMap.put("msgType", msgType);
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
	}

	/**
	 * Returns the stored connection details of one selected filer or vserver for editing, with the
	 * password blanked.
	 */
	public void getNetAppDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");

			ArrayList<Object> objectGuidList = null;
			objectGuidList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			ArrayList<Object> hostNameList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectNameList"));
			String hostName = hostNameList.get(0).toString();
			String guid = null;
			// A selected id that is already a GUID is used as is. Otherwise it is treated as a
			// numeric computer id and mapped to its GUID through getServerGuid.
			if (CommonUtil.isGUID(objectGuidList.get(0).toString())) {
				guid = objectGuidList.get(0).toString();
			} else {
				guid = getServerGuid(Integer.valueOf(objectGuidList.get(0).toString()));
			}
			// The resolved GUID must belong to the request's domain. An Access Denied failure is
			// answered with 401 in the catch.
			AuthorizationHandler.getInstance().checkDomainName(new String[] { guid }, domainName);
			serverInputParams.put("selectedServerGuid", guid);
			serverInputParams.put("selectedServerName", hostName);
			JSONObject netApp = null;
			// Vserver details come from NetAppVserverDBHandler only when the flag is present and
			// true. Otherwise the flag is written as false, so the reply's getBoolean below always
			// finds it.
			if (serverInputParams.has("isNetAppCifsVserver") && serverInputParams.getBoolean("isNetAppCifsVserver")) {
				netApp = NetAppVserverDBHandler.getPropertiesEmber(guid);

			} else {
				serverInputParams.put("isNetAppCifsVserver", false);
				netApp = NetappFilerHandler.getNetAppDetailsEmber(guid);

			}
			// The stored password is replaced with an empty string, so it never goes back to the
			// client.
			netApp.put("PASSWORD", "");
			JSONObject returnListMap = new JSONObject();
			returnListMap.put("netappData", netApp);
			returnListMap.put("isNetAppCifsVserver", serverInputParams.getBoolean("isNetAppCifsVserver"));
			JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
		} catch (Exception ex) {
			if ("Access Denied".equalsIgnoreCase(ex.getMessage())) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the event hub and related details of one Azure storage account, with the request's
	 * domain name added.
	 */
	public void getAzureDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			String objectName = reportReqData.getString("hostName");
			String domainName = reportReqData.getString("domainName");
			JSONObject azure = AzureFsConfigHandler.getAzureDetailsEmber(objectName);
			azure.put("domainName", domainName);
			JSONObject returnListMap = new JSONObject();
			returnListMap.put("azureData", azure);
			JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps a numeric computer id to its OBJECT_GUID through AUDComputerEventRead. Returns null
	 * when no row matches. When several rows match, the first one's GUID is used.
	 */
	private String getServerGuid(Integer computerId) throws Exception {
		String guid = null;
		Criteria criteria2 = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), computerId,
				0);
		DataObject nfObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria2);
		if (!nfObj.isEmpty()) {
			Row row = nfObj.getFirstRow("AUDComputerEventRead");
			guid = (String) row.get("OBJECT_GUID");
		}
		return guid;
	}

	/**
	 * Returns the audit settings of one filer or vserver (type 256) or EMC CIFS server (type
	 * 131072) as a single-tab table, with a sync-success message. updateNetAppDetails also calls
	 * it to finish a sync.
	 */
	public void getNetAppAuditSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");

			ArrayList<Object> objectGuidList = null;
			objectGuidList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			// Unlike getNetAppDetails, the first selected id must be a numeric computer id, since
			// it always goes through getServerGuid.
			String objectGuid = getServerGuid(Integer.valueOf(objectGuidList.get(0).toString()));
			ArrayList<Object> objectNameList = null;

			objectNameList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectNameList"));
			String objectName = objectNameList.get(0).toString();

			// The settings table uses view key cv_id 15028. Its config row supplies the table id
			// and the default sort, as in getFileServers.
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15028");
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if(!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for(int i=0;i<al.size();i++) {
					String key = String.valueOf(al.get(i));
			        String value = String.valueOf(r.get(al.get(i)));
			        tableDetails.put(key, value);
				}
			}
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));

			if (!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}

			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true,
					serverInputParams.optString("sortColumn"), serverInputParams.optString("sortOrder"), rb);
			ArrayList<HashMap<String, Object>> rowList = null;
			// Type 256 reads vserver settings when isNetAppCifsVserver is true, and filer settings
			// otherwise. The tab title is set to match.
			if (MachineTypeUtil.machineTypeEquals(serverInputParams.getLong("machineType"), Arrays.asList(256L))) {
				if (serverInputParams.has("isNetAppCifsVserver") && serverInputParams.getBoolean("isNetAppCifsVserver")) {
					rowList = NetAppVserverDBHandler.getNetAppAuditSettings(objectGuid);
				} else {
					rowList = NetappFilerHandler.getNetAppAuditSettings(objectGuid);
				}
				serverInputParams.put("tabDisplayName", rb.getString("adap_ServerConfig.netapp_audit_settings"));
			} else if (MachineTypeUtil.machineTypeEquals(serverInputParams.getLong("machineType"), Arrays.asList(131072L))) {
				Hashtable cifsTable = EMCHandler.getCifsDetails(objectGuid, objectName, domainName);
				rowList = EMCHandler.getCifsDMDetailsEmber(cifsTable);
				serverInputParams.put("tabDisplayName", rb.getString("adap_ServerConfig.emc_audit_settings"));
			}
			// These flags make the client show a refresh control and the audit-settings layout for
			// this table.
			serverInputParams.put("showRefresh", true);
			serverInputParams.put("showNetAppAuditSettings", true);
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, rowList,
					tableAllColumnList, serverInputParams, rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			HashMap<String, Object> returnListMap = new HashMap();
			returnListMap.put("tableDataList", tableData.get("tableDataList"));
			returnListMap.put("tableColumnList", tableAllColumnList);

			// After the table is built, cvId, tabId and tabName are replaced with fixed values, so
			// the returned tab params describe a single tab, tabId_1.
			serverInputParams.put("cvId", 1);
			serverInputParams.put("tabId", "tabId_1");
			serverInputParams.put("tabName", "tabName_1");
			ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> tabMap = new HashMap<String, Object>();
			tabMap.put("tabData", returnListMap);
			tabMap.put("tabInputParams", serverInputParams);
			tabList.add(tabMap);

			HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
			subReportListMap.put("netappAuditSettingsList", tabList);

			// The success message is chosen by machine type: the vserver sync text for 256 and the
			// EMC text for everything else.
			if (MachineTypeUtil.machineTypeEquals(serverInputParams.getLong("machineType"), Arrays.asList(256L))) {
				subReportListMap.put("message", rb.getString("adap.NetAppVserver.Success_Sync_Device"));
			} else {
				subReportListMap.put("message", rb.getString("adap.emc.Success_Sync_Device"));
			}
			JsonResponse.getInstance().sendResponse(response,
					APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Updates and/or syncs audit configuration for a filer, vserver (type 256) or EMC server
	 * (other types) based on the netappConfigData flags isUpdateNetApp, isSyncNetApp and
	 * isConfigAudit. Sync-only requests reply with the audit settings table. Others reply with
	 * inputParams carrying the message, type and link.
	 */
	public void updateNetAppDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String msgType = "success";
		String linkMsg = null;
		// The message starts as the success text. netappAuditMsg is the error prefix that the
		// catch appends when anything fails.
		String message = rb
				.getString("adap.ConfiguredNetAppFilers.Successfully_updated_NetApp_Filer_Auditing_Details");
		String netappAuditMsg = rb.getString("adap.NetAppHandler.Error_while_enabling_netapp_audit_options");
		Hashtable netApp = new Hashtable();
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject serverInputParams = null;
		String fileServerType = null;
		try {
			String domainName = reportReqData.optString("domainName");
			serverInputParams = reportReqData.getJSONObject("inputParams");
			JSONObject netappConfig = reportReqData.getJSONObject("netappConfigData");
			Boolean isUpdate = netappConfig.optBoolean("isUpdateNetApp", false);
			fileServerType = serverInputParams.optString("machineType");

			ArrayList<Object> objectGuidList = null;
			objectGuidList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			// Selection ids and names fall back to the lists inside netappConfigData when
			// inputParams has none.
			if (objectGuidList.size() == 0) {
				objectGuidList = (ArrayList) JSONUtil
						.JSONArrayToList(netappConfig.optJSONArray("selectedObjectIdList"));
			}

			ArrayList<Object> hostNameList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectNameList"));
			if (hostNameList.size() == 0) {
				hostNameList = (ArrayList) JSONUtil
						.JSONArrayToList(netappConfig.optJSONArray("selectedObjectNameList"));
			}
			String guid = null;
			// Accepts either a GUID or a numeric computer id, resolved the same way as in
			// getNetAppDetails.
			if (CommonUtil.isGUID(objectGuidList.get(0).toString())) {
				guid = objectGuidList.get(0).toString();
			} else {
				guid = getServerGuid(Integer.valueOf(objectGuidList.get(0).toString()));
			}
			Boolean isNetAppCifsVserver = false;
			if (netappConfig.has("isNetAppCifsVserver")) {
				isNetAppCifsVserver = netappConfig.getBoolean("isNetAppCifsVserver");
			}
			// The vserver flag from netappConfigData is copied into inputParams only if not
			// already there, so a value the client already sent wins.
			if (!serverInputParams.has("isNetAppCifsVserver")) {
				serverInputParams.put("isNetAppCifsVserver", isNetAppCifsVserver);
			}
			String hostName = hostNameList.get(0).toString();
			serverInputParams.put("selectedServerGuid", guid);
			serverInputParams.put("selectedServerName", hostName);
			// Type 256 goes to the filer and vserver logic. Every other type string goes to the
			// EMC logic in the else branch.
			if (fileServerType.equals("256")) {
				String hostGuid = guid;
				if (isNetAppCifsVserver) {
					// A successful vserver sync replies with the audit settings table and returns
					// immediately, so any update in the same request is skipped. A failed sync
					// stores the error and continues.
					if (netappConfig.getBoolean("isSyncNetApp")) {
						NetAppVserver naVserver = new NetAppVserver(hostGuid, null, hostName);
						if (naVserver.syncAuditPolicyWithDevice(true)) {
							message = naVserver.getJSONString();
							getNetAppAuditSettings(request, response);
							return;
						} else {
							message = naVserver.errMessage;
							msgType = "Error";
						}
					}
					// The update path saves the vserver record first. Applying the default policy
					// (when chosen) and then syncing the policy happen only while each earlier
					// step succeeded.
					if (isUpdate) {
						boolean isApplyDefaultPolicy = netappConfig.getBoolean("isAuditPolicy");
						netApp.put("USER_NAME", netappConfig.optString("userName"));
						netApp.put("PASSWORD", netappConfig.optString("password"));
						netApp.put("PORT_NO", Integer.parseInt(netappConfig.optString("portNo")));
						netApp.put("IS_HTTP", netappConfig.optString("protocol"));
						NetAppVserver naVserver = new NetAppVserver(netappConfig, hostGuid, hostName, domainName,
								serverInputParams.optString("action"));
						boolean isSuccess = NetAppVserverDBHandler.updateEntry(naVserver);

						// Steps run in order: the database update, then the optional policy apply,
						// then the sync. The first false result skips the rest.
						if (isSuccess) {
							if (isApplyDefaultPolicy) {
								isSuccess = naVserver.applyAuditPolicyInDevice(true, true);
							}
							if (isSuccess) {
								isSuccess = naVserver.syncAuditPolicyWithDevice(true);
							}
						}
						// A failure prefixes the device error with the netapp-audit error text. On
						// success the vserver's errMessage, whatever it holds, becomes the
						// message.
						if (!isSuccess) {
							msgType = "Error";
							message = netappAuditMsg + naVserver.errMessage;
						} else {
							message = naVserver.errMessage;
						}
					}
				} else {
					// The filer update splits the client's full paths into a folder and a file
					// name before saving the details.
					if (isUpdate) {
						String evtFileSharePath = netappConfig.optString("evtFileSharePath");
						String msgDllSharePath = netappConfig.optString("msgDllPath");
						// For an event path \\fs01\etc$\log\adtlog.evt, the last backslash gives
						// the location \\fs01\etc$\log\ and the name adtlog.evt. The DLL path
						// keeps its full text and contributes only its file name.
						int lastIndex = evtFileSharePath.lastIndexOf("\\");
						String evtLocation = evtFileSharePath.substring(0, lastIndex + 1);
						String evtFileName = evtFileSharePath.substring(lastIndex + 1, evtFileSharePath.length());
						int lastIndex1 = msgDllSharePath.lastIndexOf("\\");
						String msgDllName = msgDllSharePath.substring(lastIndex1 + 1, msgDllSharePath.length());
						netApp.put("USER_NAME", netappConfig.optString("userName"));
						netApp.put("PASSWORD", netappConfig.optString("password"));
						netApp.put("PORT_NO", Integer.parseInt(netappConfig.optString("portNo")));
						String isHttp = netappConfig.optString("protocol");
						if (isHttp.equals("http")) {
							netApp.put("IS_HTTP", true);
						} else {
							netApp.put("IS_HTTP", false);
						}
						netApp.put("OBJECT_GUID", hostGuid);
						netApp.put("EVT_FILE_SHARE_PATH", evtLocation);
						netApp.put("EVT_FILE_NAME", evtFileName);
						netApp.put("MSG_DLL_SHARE_PATH", msgDllSharePath);
						netApp.put("MSG_DLL_NAME", msgDllName);
						netApp.put("PFILER_NAME", netappConfig.optString("pFilerName"));
						netApp.put("IS_VFILER", netappConfig.getBoolean("isVfiler"));
						if (netappConfig.getBoolean("isVfiler")) {
							netApp.put("VFILER_NAME", netappConfig.optString("vFilerName"));
						}
						// The details are saved before audit settings are applied, so the saved
						// values are the ones SetAuditSettings reads from netApp.
						NetappFilerHandler.addNetAppDetails(netApp);
						// Applying audit settings converts authentication, socket and protocol
						// failures into localized exceptions after logging an audit entry for
						// each. The outer catch then turns them into the failure reply.
						if (netappConfig.getBoolean("isConfigAudit")) {
							try {
								NetappFilerHandler.SetAuditSettings((String) netApp.get("PFILER_NAME"),
										(String) netApp.get("VFILER_NAME"), (String) netApp.get("USER_NAME"),
										(String) netApp.get("PASSWORD"), (Boolean) netApp.get("IS_VFILER"),
										(Boolean) netApp.get("IS_HTTP"), (Integer) netApp.get("PORT_NO"));
								TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
										new Object[] { request.getSession().getAttribute("CREDENTIAL"),
												4, "Configuration",
												rb.handleGetObject(
														"adap.ConfiguredNetAppFilers.audit_entry.Audit_settings_successfully_configured",
														new String[] { hostName }),
												8, 8,
												"adap.ADAPUserAuditSeverities.audit_name.config_audit_SACL_for_Netapp",
												"-" }));
							} catch (NaAuthenticationException na) {
								TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
										new Object[] { request.getSession().getAttribute("CREDENTIAL"),
												4, "Configuration",
												rb.getString("adap.NetAppHandler.Bad_username_or_password") + " , "
														+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
																new String[] { hostName }),
												8,
												16,
												"adap.ADAPUserAuditSeverities.audit_name.Updating_netapp_failed",
												"-" }));
								// The new exception carries only the localized text, which the
								// outer catch appends to netappAuditMsg.
								throw new Exception(rb.getString("adap.NetAppHandler.Bad_username_or_password"));
							} catch (SocketException se) {
								TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
										new Object[] { request.getSession().getAttribute("CREDENTIAL"),
												4, "Configuration",
												rb.getString(
														"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol")
														+ " , "
														+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
																new String[] { hostName }),
												8,
												16,
												"adap.ADAPUserAuditSeverities.audit_name.Updating_netapp_failed",
												"-" }));
								throw new Exception(rb.getString(
										"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol"));
							} catch (NaProtocolException nap) {
								TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
										new Object[] { request.getSession().getAttribute("CREDENTIAL"),
												4, "Configuration",
												rb.getString(
														"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol")
														+ " , "
														+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
																new String[] { hostName }),
												8,
												16,
												"adap.ADAPUserAuditSeverities.audit_name.Updating_netapp_failed",
												"-" }));
								throw new Exception(rb.getString(
										"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol"));
							} catch (Throwable ex) {
								throw ex;
							}
						}
					}
					// Sync or configure-audit reads back the filer's stored details and fetches
					// its current audit options from the device.
					if (netappConfig.getBoolean("isSyncNetApp") || netappConfig.getBoolean("isConfigAudit")) {
						HashMap auditOptions = null;
						try {
							Properties netAppDetails = NetappFilerHandler.getNetAppDetails(hostGuid);
							// For a pure sync (no update) the success text is cleared, and the
							// reply is the audit settings table from getNetAppAuditSettings.
							if (!isUpdate) {
								message = "";
							}
							auditOptions = NetappFilerHandler.getAuditSettings(
									(String) netAppDetails.get("OBJECT_GUID"),
									(String) netAppDetails.get("PFILER_NAME"),
									(String) netAppDetails.get("VFILER_NAME"),
									(String) netAppDetails.get("USER_NAME"),
									(String) netAppDetails.get("PASSWORD"),
									(Boolean) netAppDetails.get("IS_VFILER"), (Boolean) netAppDetails.get("IS_HTTP"),
									(Integer) netAppDetails.get("PORT_NO"));

							// Returning here skips the audit-option store and the inputParams
							// reply below.
							if (!isUpdate) {
								getNetAppAuditSettings(request, response);
								return;
							}
						} catch (NaAuthenticationException na) {
							TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
									new Object[] { request.getSession().getAttribute("CREDENTIAL"),
											4, "Configuration",
											rb.getString("adap.NetAppHandler.Bad_username_or_password") + " , "
													+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
															new String[] { hostName }),
											8,
											16,
											"adap.ADAPUserAuditSeverities.audit_name.Updating_netapp_failed", "-" }));
							throw new Exception(rb.getString("adap.NetAppHandler.Bad_username_or_password"));
						} catch (SocketException se) {
							TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
									new Object[] { request.getSession().getAttribute("CREDENTIAL"),
											4, "Configuration",
											rb.getString("adap.NetAppHandler.Bad_username_or_password") + " , "
													+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
															new String[] { hostName }),
											8,
											16,
											"adap.ADAPUserAuditSeverities.audit_name.Updating_netapp_failed", "-" }));
							throw new Exception(rb.getString(
									"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol"));
						} catch (NaProtocolException nap) {
							TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
									new Object[] { request.getSession().getAttribute("CREDENTIAL"),
											4, "Configuration",
											rb.getString(
													"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol")
													+ " , "
													+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
															new String[] { hostName }),
											8,
											16,
											"adap.ADAPUserAuditSeverities.audit_name.Updating_netapp_failed", "-" }));
							throw new Exception(rb.getString(
									"adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol"));
						} catch (Throwable ex) {
							throw ex;
						}
						// Fetched options are stored under OBJECT_GUID from the netApp table,
						// which is filled only when this request also ran the update.
						if (auditOptions != null) {
							NetappFilerHandler.updateAuditOptions((String) netApp.get("OBJECT_GUID"),
									auditOptions);
						}
					}
				}
			} else {
				// The EMC path has its own success text and an empty error prefix, so a failure
				// shows only the exception text after the success message.
				message = rb.getString("adap.ConfiguredNetAppFilers.Successfully_updated_EMC_Details");
				netappAuditMsg = "";
				String hostGuid = guid;
				String isSync = netappConfig.optString("isSyncNetApp");
				// An update saves the CIFS connection details from netappConfigData and records a
				// success audit entry before any sync.
				if (isUpdate) {
					netApp.put("OBJECT_GUID", hostGuid);
					EMCHandler.addEMCCIFSDetails(hostGuid, netappConfig.optString("hostName"), domainName,
							netappConfig.optString("pFilerName"), netappConfig.optString("userName"),
							netappConfig.optString("password"), netappConfig.optString("portNo"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									4, "Configuration",
									rb.handleGetObject(
											"adap.ConfiguredNetAppFilers.audit_entry.DMDetails_Config_successfully_for_netapp",
											new String[] { hostName }),
									8, 8,
									"adap.ADAPUserAuditSeverities.audit_name.DM_Details_Configured", "-" }));
				}
				// isSync is compared as the string true. A sync refreshes the data mover audit
				// settings. Without an update, it replies with the settings table and returns.
				if (isSync.equals("true")) {
					try {
						if (isUpdate) {
							EMCHandler.addDMDetails(hostGuid, netappConfig.optString("hostName"), domainName,
									netappConfig.optString("pFilerName"), netappConfig.optString("userName"),
									netappConfig.optString("password"),
									netappConfig.optString("portNo"));
						} else {
							message = "";
						}
						EMCHandler.getDMAuditSettings(hostGuid, hostName, domainName, true);
						if (!isUpdate) {
							getNetAppAuditSettings(request, response);
							return;
						}
					} catch (ConnectException ex) {
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
								new Object[] { request.getSession().getAttribute("CREDENTIAL"),
										4, "Configuration",
										rb.getString(
												"adap.EMCHandler.Unable_to_contact_EMC_Control_Station_Connection_Refused")
												+ " , "
												+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
														new String[] { hostName }),
										8, 16,
										"adap.ADAPUserAuditSeverities.audit_name.EMC_Ctrl_station_refused", "-" }));
						throw new Exception(rb.getString(
								"adap.EMCHandler.Unable_to_contact_EMC_Control_Station_Connection_Refused"));
					} catch (UnknownHostException ex) {
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
								new Object[] { request.getSession().getAttribute("CREDENTIAL"),
										4, "Configuration",
										rb.getString(
												"adap.EMCHandler.Unable_to_contact_EMC_Control_Station_Incorrect_EMC_IP")
												+ " , "
												+ rb.handleGetObject("adap.audit_entry_addn.Host_name",
														new String[] { hostName }),
										8, 16,
										"adap.ADAPUserAuditSeverities.audit_name.EMC_Ctrl_station_refused", "-" }));
						throw new Exception(rb.getString(
								"adap.ConfiguredNetAppFilers.Unable_to_contact_EMC_Control_Station_Incorrect_EMC_IP"));
					} catch (Throwable ex) {
						throw ex;
					}
				}
			}
		} catch (Throwable e) {
			// Every failure path ends here. The message becomes the success or start text, a
			// space, and the error prefix with the exception text, and a failure audit entry is
			// written.
			e.printStackTrace();
			msgType = "failure";
			if (e.getMessage() != null) {
				netappAuditMsg = netappAuditMsg + e.getMessage();
			}
			// For example, a filer update that fails authentication yields the success text, a
			// space, the enabling error text, and the bad-credentials text.
			message = message + " " + netappAuditMsg;
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,
							"Configuration", netappAuditMsg, 8,
							16,
							"adap.ADAPUserAuditSeverities.audit_name.Failed_To_configure_EMC", "-" }));
		}
		// Any message containing Error, including the vserver's Error results, becomes a failure
		// with a click-here link. The link's action depends on whether the type was 256.
		if (message.contains("Error")) {
			msgType = "failure";
			linkMsg = rb.getString("adap.common.text.policy_update_link.click_here");
			if (fileServerType != null && fileServerType.equals("256")) {
				serverInputParams.put("actionName", "netappConfigErrorAction");
			} else {
				serverInputParams.put("actionName", "emcConfigErrorAction");
			}
		}

		serverInputParams.put("message", message);
		serverInputParams.put("type", msgType);
		serverInputParams.put("linkMessage", linkMsg);
		HashMap<String, Object> returnListMap = new HashMap<>();
		returnListMap.put("inputParams", serverInputParams);
		JsonResponse.getInstance().sendResponse(response,
				APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

	}

	/**
	 * Returns the stored CIFS details of one EMC server for editing. The first selected id must be
	 * a numeric computer id.
	 */
	public void getEMCDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");
			ArrayList<Object> objectGuidList = null;
			objectGuidList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			String objectGuid = getServerGuid(Integer.valueOf(objectGuidList.get(0).toString()));
			ArrayList<Object> objectNameList = null;
			objectNameList = (ArrayList) JSONUtil
					.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectNameList"));
			String objectName = objectNameList.get(0).toString();
			JSONObject netApp = EMCHandler.getCifsDetailsEmber(objectGuid, objectName, domainName);
			JSONObject returnListMap = new JSONObject();
			returnListMap.put("netappData", netApp);
			JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Serves the first wizard step: the list of directory objects of the requested class in the
	 * domain, which a new server can be picked from. The step list and view id come from the
	 * per-type config handler or from getServerPageInputParams.
	 */
	public void getADFileServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject pageInputParams = null;
			pageInputParams = reportReqData.getJSONObject("pageInputParams");
			Long machineType = pageInputParams.getLong("machineType");
			String objectClass = pageInputParams.optString("objectClass");
			String domainName = reportReqData.optString("domainName");
			// The domain's default naming context is the search base for both the count and the
			// object query.
			String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);
			JSONArray pageList = null;
			// The page builder runs first because it may set cvId in pageInputParams, which the
			// view lookup below reads.
			if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(17179869184L))) {
				pageList = HuaweiConfigHandler.getInstance().getServerPageInputParams(machineType, pageInputParams, rb);
			} else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(274877906944L))) {
				pageList = AmazonFSxConfigHandler.getInstance().getServerPageInputParams(machineType, pageInputParams,
						rb);
			}else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4398046511104L))) {
				pageList = QnapConfigHandler.getInstance().getServerPageInputParams(machineType, pageInputParams, rb);
			}
			else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
				pageList = AzureFsConfigHandler.getServerPageInputParams(pageInputParams,rb);
			} else {
				pageList = getServerPageInputParams(machineType, pageInputParams, rb);
			}
			
			// cvId is first used as a view key suffix, for example AUDCVConfig:cv_id:15026. If
			// that lookup gives null, the raw value itself, such as 100003, is parsed as the view
			// id.
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:" + pageInputParams.optString("cvId"));
			cvId = cvId != null ? cvId : Long.parseLong(pageInputParams.optString("cvId"));
			String searchCriteria = null;
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if(!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for(int i=0;i<al.size();i++) {
					String key = String.valueOf(al.get(i));
			        String value = String.valueOf(r.get(al.get(i)));
			        tableDetails.put(key, value);
				}
			}
			// With no config row for the view, parseLong gets null and throws, and the request
			// ends in the catch without a reply.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true,
					null, null, rb);
			Boolean isSearch = false;
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(pageInputParams,
					tableAllColumnList, true, true, true, true);
			if (searchCriteria != null) {
				isSearch = true;
			}
			Long count;
			// Types 536870912 and 4398046511104 skip the directory query and always report zero
			// objects.
			if (machineType.longValue() == 536870912L || machineType.longValue() == 4398046511104L) {
				count = 0l;
			} else {
				count = (long) DirectoryObjectAPI.getInstance().getObjectsCount(domainName, defaultNamingContext,
						objectClass, searchCriteria, cvId);
			}
			// For Azure an empty result triggers a storage account refresh for the domain and a
			// second count, so a first visit can list accounts without a manual update.
			if(count == 0l && machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				AzureFsConfigHandler.updateStorageAccounts(domainName);
				count = (long) DirectoryObjectAPI.getInstance().getObjectsCount(domainName, defaultNamingContext,
						objectClass, searchCriteria, cvId);
			}
			// Default sort comes from the view config on the first load, as in getFileServers.
			if (!pageInputParams.has("sortColumn")) {
				pageInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN") );
				pageInputParams.put("sortOrder",  tableDetails.get("SORTORDER"));
				pageInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			// Unlike the configured-server and share tables, the object name is in column 1 here.
			pageInputParams.put("selObjNameIndex", "1");
			ServerConfigHandler.getInstance().getRangeList(pageInputParams);
			pageInputParams.put("totalCount", count);
			pageInputParams.put("isSearch", isSearch);
			ArrayList reportsList = new ArrayList();
			// Objects are fetched only for a positive count, paged by the normalized startValue
			// and rangeValue, which are parsed from strings.
			if (count > 0) {
				reportsList = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, objectClass,
						searchCriteria, Integer.parseInt(pageInputParams.optString("startValue")),
						Integer.parseInt(pageInputParams.optString("rangeValue")), cvId, count);
			}
			// The empty text names storage accounts for Azure and directory objects otherwise. The
			// follow-up link depends on whether a search was active.
			if (count == 0) {
				if(machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
					pageInputParams.put("emptyTableMessage", rb.getString("adap.azure.no_storage_accounts_available"));
				}
				else {
					pageInputParams.put("emptyTableMessage", rb.getString("adap_common.no_ad_objects_available"));
				}
				if (isSearch) {
					pageInputParams.put("emptyTableAction", "emptyTableAction");
					pageInputParams.put("emptyTableMessage2",
							rb.getString("adap.common.text.policy_update_link.click_here"));
				} else {
					pageInputParams.put("emptyTableAction", "emptyTableAction");
					pageInputParams.put("emptyTableMessage2",
							rb.getString("adap_ServerConfig.click_here_to_refresh"));
				}
			}
			HashMap<String, Object> returnListMap = new HashMap();
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, reportsList,
					tableAllColumnList, pageInputParams, rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			returnListMap.put("tableData", tableData.get("tableDataList"));
			returnListMap.put("tableColumnList", tableAllColumnList);
			returnListMap.put("pageInputParams", pageInputParams);
			returnListMap.put("pageList", pageList);
			JsonResponse.getInstance().sendResponse(response,
					APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the tenant selection step for Azure with the available plan types added to the
	 * params.
	 */
	public void getTenants(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject pageInputParams = null;
			pageInputParams = reportReqData.getJSONObject("pageInputParams");
			JSONArray pageList = AzureFsConfigHandler.getTenantPageInputParams(pageInputParams,rb);
			pageInputParams.put("planTypes", CDSManager.getInstance().getCdsPlanTypes());
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("pageInputParams", pageInputParams);
			returnListMap.put("pageList", pageList); 
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();		}
	}

	/**
	 * Starts a manual update of directory objects of one class in the domain, or a storage account
	 * refresh for Azure, and returns a reload-later message in filterText.
	 */
	public void updateADObjects(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject pageInputParams = null;
		pageInputParams = reportReqData.getJSONObject("pageInputParams");
		String objectClass = pageInputParams.optString("objectClass");
		String domainName = reportReqData.optString("domainName");
		Long machineType = pageInputParams.getLong("machineType");
		String message = "";
		String argObjectVal = "";
		String statusVal = "";
		HttpSession session = request.getSession();
		Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		// Maps the object class (case ignored) to the update kind and its display text. Any other
		// class, including the empty string that optString gives for a missing key, is treated as
		// GPO.
		if (objectClass != null) {
			if (objectClass.equalsIgnoreCase("user")) {
				argObjectVal = "Users";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.users");
			} else if (objectClass.equalsIgnoreCase("group")) {
				argObjectVal = "Group";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.groups");
			} else if (objectClass.equalsIgnoreCase("computer")) {
				argObjectVal = "Computers";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.computers");
			} else if (objectClass.equalsIgnoreCase("organizationalUnit")) {
				argObjectVal = "OU";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.organizational_units");
			} else if (objectClass.equalsIgnoreCase("share")) {
				argObjectVal = "Share";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.shares");
			} else {
				argObjectVal = "GPO";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.group_policy_objects");
			}
		}
		// The reload-later message is built before the update runs, and it is replaced only when
		// the update throws.
		String[] selectedUpdates = { argObjectVal };
		message = rb.handleGetObject("adap.ViewObjects.Reload_page_after_sometime_to",
				new String[] { statusVal });
		try {
			// Azure refreshes storage accounts and ignores the object class. Other types run
			// DomainHandler.updateDomain for the selected kind with the session's login id.
			if (machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				AzureFsConfigHandler.updateStorageAccounts(domainName);
			}
			else {
				DomainHandler.updateDomain(domainName, loginId, selectedUpdates);
			}		
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin",
					message + " , "
							+ rb.handleGetObject("adap.audit_entry_addn.Domain", new String[] { domainName }),
					8, 8,
					"adap.ADAPUserAuditSeverities.audit_name.Objects_updated_manually", "-" }));
		} catch (Exception ex) {
			// On failure the raw exception message becomes the filter text, and the audit entry
			// records the domain with that message.
			message = ex.getMessage();
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin",
					rb.handleGetObject("adap.ViewObjects.audit_entry.problem_updating_domain_objects",
							new String[] { domainName, message }),
					8, 16,
					"adap.ADAPUserAuditSeverities.audit_name.Objects_updated_manually", "-" }));
			ex.printStackTrace();
		}
		// filterText carries the result back in the unchanged pageInputParams.
		pageInputParams.put("filterText", message);
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("pageInputParams", pageInputParams);
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
	}
	
	/**
	 * Returns a Hitachi server's stored details by computer id. This reads the data request
	 * parameter, not JSONString.
	 */
	public void getHitachiNASServerDetails(HttpServletRequest request, HttpServletResponse response){
		JSONObject resultObject = null;
		try {
			JSONObject reportReqData = new JSONObject(
					request.getParameter("data"));
			Long computerId = reportReqData.getLong("computerID");
			resultObject = HitachiNASHandler.getHitachiNASDetails(computerId);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,
				resultObject.toString());
	}
	
	/**
	 * Saves Hitachi server details from the data parameter and returns the handler's result
	 * object.
	 */
	public void setHitachiNASServerDetails(HttpServletRequest request, HttpServletResponse response){
		JSONObject resultObject = null;
		try {
			JSONObject reportReqData = new JSONObject(
					request.getParameter("data"));
			resultObject = HitachiNASHandler.setHitachiNASDetails(reportReqData);
		} catch (Exception ex) {
		     ex.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,
				resultObject.toString());
	}

	/**
	 * Validates and saves the event hub settings of one Azure storage account. On success it
	 * attaches the account as a source to the storage processor and stores the hub details. It
	 * replies with a message and, on failure, a failure flag.
	 */
	public void setAzureDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultObject = new JSONObject();
		String eventhubName = null;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String message;
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			String storageAccountName = reportReqData.getString("hostName");
			String domainName= reportReqData.getString("domainName");
			eventhubName = reportReqData.getString("EVENTHUB_NAME");
			String consumerGroup = reportReqData.getString("EVENTHUB_CONSUMER_GROUP");
			String connectionString = reportReqData.getString("EVENTHUB_CONNECTION_STRING");
			String configuredAD = reportReqData.getString("CONFIGURED_AD");
			Boolean isADConfigured = reportReqData.getBoolean("IS_AD_CONFIGURED");
			//validating azure event hub connection string and name
			AzureConnectionStringValidator.validateConnectionString(eventhubName, connectionString);
			// The connection string check above throws on a bad string. The consumer group check
			// returns false instead, which leads to the invalid consumer group reply below.
			boolean isValidConsumerGroup = AzureFileShareHandlerAPI.validateConsumerGroup(storageAccountName, eventhubName,
					connectionString, consumerGroup, domainName);
			// Steps run in order: save the account's AD settings, attach a source built from the
			// account's collector id, then store the hub details. The message comes from the last
			// step's result.
			if (isValidConsumerGroup) {
				AzureFsConfigHandler.updateStorageAccountDetails(storageAccountName, configuredAD, isADConfigured);
				AzureProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
				Long collectorId = AzureSourceManager.getCollectorIdForSource(storageAccountName);
				AzureSource source = new AFSSource(collectorId, storageAccountName);
				processor.attachSource(source);
				resultObject = AzureFsConfigHandler.setAzureEventHubDetails(storageAccountName, eventhubName, consumerGroup,
						connectionString, AzureConstants.EVENTHUB_COLLECTOR);
				message = resultObject.getString("message");
			}
			else {
				message = rb.getString("adap.azure.error_eventhub_consumer_group_name_is_invalid");
				logger.severe("Error while updating eventhub details: " + message);
				resultObject.put("message", message);
				resultObject.put("failure", true);
			}	
		} catch (Exception e) {
			// Chooses the error text from the exception message. The default is invalid hub name
			// or connection string.
			logger.severe("Error while updating eventhub details: " + e.getMessage());
			e.printStackTrace();
			String errorMsg = rb.getString("adap.azure.error_invalid_eventhub_name_or_connection_string");
			// Any of these fragments switches to the check-connection-string text. A later match
			// on the hub-name fragment overrides it with the check-hub-name text.
			String[] errorMsgList = {"Connection string has invalid key value pair","Please check the connection string","Could not parse 'connectionString'",
					"Illegal connection string parameter name"};
			if (e.getMessage() != null) {
				for (String str : errorMsgList) {
					if (e.getMessage().contains(str)) {
						errorMsg = rb.getString("adap.azure.error_please_check_the_connection_string");
					}
				}
				// This check runs after the loop, so the hub-name text wins when a message matches
				// both it and a connection-string fragment.
				if (e.getMessage().contains("Please check the eventhub name and connection string.")) {
					errorMsg = rb.getString("adap.azure.error_please_check_the_eventhub_name");
				}
			}
			message = rb.handleGetObject("adap_ServerConfig.error_while_updating_eventhub_details",
					new String[] {eventhubName}) + errorMsg;
			resultObject.put("message", message);
			resultObject.put("failure", true);
		}
		// One audit entry is written whether the update succeeded or failed. Its text is the final
		// message.
		TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
				new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,
						"Azure File Share", message, 8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.Update_AFS",
						"-" }));
		// The reply is the handler's result on success, or an object with message and failure true
		// otherwise.
		JsonResponse.getInstance().sendResponse(response, resultObject.toString());
	}

}
