/*
 * Runs the Azure File Share setup wizard and the lifecycle of audited storage accounts. The
 * page-builder methods fill a caller's JSON object with the step trail, the buttons and the action
 * names for the tenant, storage-account, file-share and summary steps, and all of them build the
 * trail with getPageInputParams. updateStorageAccounts copies a tenant's storage accounts into
 * ADSMComputerGeneralDetails with hash-derived GUIDs, guarded per tenant by statusMap.
 * addAzureFileShare then writes the monitored computer row, the AUDAFSStorageAccConfig row and the
 * shares, and wires an event-hub collector and source into the storage processor. updateAFS
 * enables, disables or deletes accounts by computer ID, and deleteFileShare and
 * deleteAzureFileShare tear down the sources, collectors, shares, schedules and config rows; the
 * remaining methods read or update event-hub and configured-AD settings.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.client;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorParams;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConnectionStringValidator;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureEventCollectorTypes;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSourceManager;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSConstants;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSSource;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AzureStorageProcessor;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFsConfigHandler {

	/**
	 * Uses the logger name of AzureFileShareHandlerAPI, so messages from this class appear under
	 * that logger's name and level settings.
	 */
	private static final Logger LOGGER = Logger.getLogger(AzureFileShareHandlerAPI.class.getName());
	/**
	 * Resource bundle for the messages and page headings here; the page builders take their own
	 * bundle argument for button labels, but page headings always come from this one.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * State of one tenant's storage-account refresh in updateStorageAccounts.
	 */
	public static enum status{
		PROCESSING, FINISHED
	}

	/**
	 * Maps a tenant name to its refresh state. A missing or FINISHED entry lets
	 * updateStorageAccounts run, while PROCESSING makes a second call for the same tenant return
	 * without doing anything. Entries are never removed, only set back to FINISHED.
	 */
	static HashMap<String, status> statusMap = new HashMap<>();
	/**
	 * Maps wizard step numbers 1 to 4 to their localized headings; any other number gives an empty
	 * string.
	 */
	public static String getPageDisplayName(int pageNo) {
		switch (pageNo) {
		case 1:
			return RB.getString("adap_ServerConfig.select_Tenant");
		case 2:
			return RB.getString("adap_ServerConfig.select_storage_account");
		case 3:
			return RB.getString("adap_ServerConfig.select_file_share");
		case 4:
			return RB.getString("adap_ServerConfig.set_eventhub_configuration");
		}
		return "";
	}

	/**
	 * Builds the four-step trail shown at the top of the wizard. Steps before the current one get
	 * headingClass "completed", the current one gets "active" and a tick icon in place of its
	 * number, and later steps get no headingClass. For currentPageNo 3, pages 1 and 2 are
	 * completed with labels "1" and "2", page 3 is active with the icon, and page 4 shows "4". A
	 * value above 4 marks all four completed, and 0 or less leaves all four plain.
	 */
	public static JSONArray getPageInputParams(int currentPageNo) {
		JSONArray pageList = new JSONArray();
		for (int pageNo = 1; pageNo <= 4; pageNo++) {
			String pageNoValue = (pageNo == currentPageNo) ? "<i class=\"inline-icon icn-tick\"></i>" : String.valueOf(pageNo);
			String headingClassValue = "";
			if (pageNo == currentPageNo) {
				headingClassValue = "active";
			} else if (pageNo < currentPageNo) {
				headingClassValue = "completed";
			}
			JSONObject page = new JSONObject();
			page.put("displayName", getPageDisplayName(pageNo));
			page.put("pageNo", pageNoValue);
			if (!headingClassValue.isEmpty()) {
				page.put("headingClass", headingClassValue);
			}
			pageList.put(page);
		}
		return pageList;
	}
	
	/**
	 * Fills pageInputParams for step 2 (storage account choice) and returns the same trail it
	 * stores under "pageList". The buttons are Back to the tenant step, Quit, and Next to the
	 * file-share step, and the top-level action keys repeat those targets. Only this step sets
	 * cvId.
	 */
	public static JSONArray getServerPageInputParams(JSONObject pageInputParams, AdventNetResourceBundle rb) {
		String cvId = "56002";
		int inputPageNo = 2;
		JSONArray pageList = getPageInputParams(inputPageNo);
		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button2 = new JSONObject();
		JSONObject button3 = new JSONObject();

		button1.put("displayName", rb.getString("adap.common.button.Back"));
		button1.put("actionName", "backAction");
		button1.put("controllerAction", "getTenants");

		button2.put("displayName", rb.getString("adap.common.button.Quit"));
		button2.put("actionName", "cancelAction");
		button2.put("controllerAction","quitFSModal");

		button3.put("displayName", rb.getString("adap.common.button.Next"));
		button3.put("actionName", "nextAction");
		button3.put("controllerAction", "getFileShares" );


		buttonList.put(button1);
		buttonList.put(button2);
		buttonList.put(button3);

		pageInputParams.put("buttonList", buttonList);
		pageInputParams.put("pageList", pageList);
		pageInputParams.put("cvId", cvId);
		pageInputParams.put("modalName", "fileServerWizard");
		pageInputParams.put("changeAction", "getADFileServersData");
		pageInputParams.put("refreshAction", "refreshADFileServers");
		pageInputParams.put("emptyTableAction", "getADFileServersData");
		pageInputParams.put("nextAction", "getFileShares");
		pageInputParams.put("cancelAction", "quitFSModal");
		pageInputParams.put("backAction", "getTenants");
		return pageList;
	}
	
	/**
	 * Step 1 (tenant choice) has no Back button, only Quit and Next. Like the other builders, it
	 * mutates the caller's object and also returns the trail.
	 */
	public static JSONArray getTenantPageInputParams(JSONObject pageInputParams, AdventNetResourceBundle rb) {
		int inputPageNo = 1;
		JSONArray pageList = getPageInputParams(inputPageNo);
		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button2 = new JSONObject();
		
		button1.put("displayName", rb.getString("adap.common.button.Quit"));
		button1.put("actionName", "cancelAction");
		button1.put("controllerAction","quitFSModal");
		   
		button2.put("displayName", rb.getString("adap.common.button.Next"));
		button2.put("actionName", "nextAction");
		button2.put("controllerAction", "getADFileShares" );
		
		   
		buttonList.put(button1);
		buttonList.put(button2);
		
		pageInputParams.put("buttonList", buttonList);
		pageInputParams.put("pageList", pageList);
		pageInputParams.put("modalName", "fileServerWizard");
		pageInputParams.put("changeAction", "getADFileServersData");
		pageInputParams.put("refreshAction", "refreshADFileServers");
		pageInputParams.put("emptyTableAction", "getADFileServersData");
		pageInputParams.put("nextAction", "getADFileServers");
		pageInputParams.put("cancelAction", "quitFSModal");
		return pageList;
	}
	
	/**
	 * Step 3 (share choice) has two modes, chosen by the "action" key of pageInputParams. "new"
	 * shows step 3 of the four-step trail, adds a Back button and sends Next to the summary.
	 * "addshare" shows a single active "select shares" page. Any other action, including a missing
	 * one (optString gives ""), leaves the trail empty and, like "addshare", sends Next straight
	 * to addFileServer with no summary step.
	 */
	public static JSONArray getSharePageInputParams(JSONObject pageInputParams, AdventNetResourceBundle rb) {
		JSONArray pageList = new JSONArray();
		String action = pageInputParams.optString("action");
		if(action.equals("new")){
			int inputPageNo = 3;
			pageList = getPageInputParams(inputPageNo);
		} else if(action.equals("addshare")) {
			JSONObject page2 = new JSONObject();
			page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
			page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
			page2.put("headingClass", "active");
			pageList.put(page2);
		}

		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button2 = new JSONObject();
		JSONObject button3 = new JSONObject();
		
		button1.put("displayName", rb.getString("adap.common.button.Quit"));
		button1.put("actionName", "cancelAction");
		button1.put("controllerAction","quitFSModal");
		   
		button2.put("displayName", rb.getString("adap.common.button.Next"));
		button2.put("actionName", "nextAction");
		// Back is put into the list before Quit and Next, so in "new" mode the button order is
		// Back, Quit, Next.
		if (action.equals("new")) {
			button2.put("controllerAction", "showFSSummary");
			pageInputParams.put("nextAction", "showFSSummary");
			button3.put("displayName", rb.getString("adap.common.button.Back"));
			button3.put("actionName", "backAction");
			button3.put("controllerAction", "getADFileServers");
			buttonList.put(button3);
		} else {
			button2.put("controllerAction", "addFileServer");
			pageInputParams.put("nextAction", "addFileServer");
		}
		   
		buttonList.put(button1);
		buttonList.put(button2);
		
		pageInputParams.put("buttonList", buttonList);
		pageInputParams.put("pageList", pageList);
		pageInputParams.put("modalName", "fileServerWizard");
		pageInputParams.put("changeAction", "getFileSharesData");
		pageInputParams.put("refreshAction", "refreshFileShares");
		pageInputParams.put("emptyTableAction", "getFileSharesData");
		pageInputParams.put("cancelAction", "quitFSModal");
		// backAction is set in every mode, though only "new" mode adds a Back button.
		pageInputParams.put("backAction", "getADFileServers");
		return pageList;	
	}

	/**
	 * Step 4 is the summary, with buttons in the order Back (to file shares), Quit, OK. OK calls
	 * addFileServer, and isAFSSummary marks the page for the client. The change, refresh and
	 * empty-table actions all reload the summary.
	 */
	public static JSONArray getAzureFsSummary(JSONObject pageInputParams, AdventNetResourceBundle rb) {
		int inputPageNo = 4;
		JSONArray pageList = getPageInputParams(inputPageNo);
		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button3 = new JSONObject();
		JSONObject button2 = new JSONObject();

		button1.put("displayName", rb.getString("adap.common.button.Quit"));
		button1.put("actionName", "cancelAction");
		button1.put("controllerAction","quitFSModal");

		button3.put("displayName", rb.getString("adap.common.button.Back"));
		button3.put("actionName", "backAction");
		button3.put("controllerAction","getFileShares");

		button2.put("displayName", rb.getString("adap.common.button.ok"));
		button2.put("actionName", "okAction");
		button2.put("controllerAction", "addFileServer");

		buttonList.put(button3);
		buttonList.put(button1);
		buttonList.put(button2);

		pageInputParams.put("buttonList", buttonList);
		pageInputParams.put("pageList", pageList);
		pageInputParams.put("modalName", "fileServerWizard");
		pageInputParams.put("changeAction", "showFSSummary");
		pageInputParams.put("refreshAction", "showFSSummary");
		pageInputParams.put("emptyTableAction", "showFSSummary");
		pageInputParams.put("okAction", "addFileServer");
		pageInputParams.put("isAFSSummary", true);
		pageInputParams.put("cancelAction", "quitFSModal");
		pageInputParams.put("backAction", "getFileShares");
		return pageList;
	}

	/**
	 * Returns the configured AD domain stored for the tenant's CDS id in AUDAFSStorageAccConfig.
	 * It falls back to the tenant name itself when no row exists or when any step throws, because
	 * the assignment from the row is the last step in the try. A stored empty string is returned
	 * as is, and getAzureDetailsEmber treats that value as no AD configured.
	 */
	public static String getConfiguredAD(String tenantName) {
		String configuredAD = tenantName;
		try {
			Long cdsId = CDSUtil.getCdsIdFromCdsName(tenantName);
			Row row = DataObjectUtill.getRowFromCrit("AUDAFSStorageAccConfig", "CDS_ID", cdsId, 0);
			if(row == null){
				return configuredAD;
			}
			configuredAD = (String) row.get("DOMAIN_NAME");
		} catch (Exception e) {
			LOGGER.severe("getConfiguredAD: Failed to get configured AD for tenant: " + tenantName + " - "+ e.getMessage());
			e.printStackTrace();
		}
		return configuredAD;
	}

	/**
	 * Resolves a monitored computer ID to its tenant and storage account. It joins
	 * AUDComputerEventRead to ADSMComputerGeneralDetails on OBJECT_GUID, then to
	 * AUDAFSStorageAccConfig where the computer NAME equals STORAGE_ACCOUNT_NAME. It throws when
	 * the join yields nothing, so an ID with no storage-account config row fails here.
	 */
	public static HashMap<String,String> getStorageAccountDetailsFromComputerId(Long computerId) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
		Join join1 = new Join("AUDComputerEventRead","ADSMComputerGeneralDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2);
		Join join2 = new Join("ADSMComputerGeneralDetails","AUDAFSStorageAccConfig",new String[]{"NAME"},new String[]{"STORAGE_ACCOUNT_NAME"},2);
		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"),computerId, 0);
		query.addJoin(join1);
		query.addJoin(join2);
		query.addSelectColumn(new Column("AUDAFSStorageAccConfig", "*"));
		query.addSelectColumn(new Column("ADSMComputerGeneralDetails", "*"));
		query.addSelectColumn(new Column("AUDComputerEventRead", "*"));
		query.setCriteria(criteria);
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		if (dataObject.isEmpty()) {
			throw new Exception("Data not found");
		}
		Row row1 = dataObject.getRow("ADSMComputerGeneralDetails");
		Row row2 = dataObject.getRow("AUDAFSStorageAccConfig");
		HashMap<String, String> details = new HashMap<>();
		// TENANT_NAME comes from the computer's DOMAIN_NAME, not from the config table, whose
		// DOMAIN_NAME column holds the configured AD.
		details.put("TENANT_NAME", (String) row1.get("DOMAIN_NAME"));
		details.put("STORAGE_ACCOUNT_NAME", (String) row2.get("STORAGE_ACCOUNT_NAME"));
		return details;
	}

	/**
	 * Registers one storage account for auditing and wires its event collection. The steps run in
	 * this order: validate the event-hub connection string and consumer group, write or update the
	 * AUDComputerEventRead row, store the subscription and resource group in
	 * AUDAFSStorageAccConfig, register the shares, then create the collector and source and attach
	 * the source to the storage processor. It returns msgTxt and msgType; a failed consumer-group
	 * check returns "failure" before anything is written.
	 */
	public static HashMap<String, Object> addAzureFileShare(Hashtable<String,Object> fsDetails,String configuredAD,AzureCollectorParams params) throws Exception {
		String domainName = (String)fsDetails.get("domainName");
		String storageAccountName = (String)fsDetails.get("serverName");
		String message = null; 
		String statusMessage = null;
		HashMap<String, Object> retMap = new HashMap<>();
		String msgType = "success";
		Long fsMachineType = null;
		DataObject dataObject = null;
		Row fsRow = null;
		String objectGuid = (String)fsDetails.get("OBJECT_GUID");
		// The existing-row lookup sits outside the try, so a failure here propagates to the caller
		// instead of producing a failure map.
		Criteria criteria = new Criteria(new Column("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0);
		DataObject msObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
		try {
			AzureConnectionStringValidator.validateConnectionString(params.getEventHubName(),params.getEventHubConnectionString());
			boolean isValidConsumerGroup = AzureFileShareHandlerAPI.validateConsumerGroup(storageAccountName,params.getEventHubName(),params.getEventHubConnectionString(),params.getEventHubConsumerGroup(),domainName);
			if (!isValidConsumerGroup) {
				message = RB.getString("adap.azure.error_eventhub_consumer_group_name_is_invalid");
				retMap.put("msgTxt", message);
				retMap.put("msgType", "failure");
				return retMap;
			}
			boolean configured = true;
			// No existing row means a first-time add. A new row is built with the enabled machine
			// type requested, and the MACHINE_TYPE_LONG on the returned row decides the outcome:
			// the enabled type gives the success text, and any other type stores the
			// license-exceeded status on the row.
			if (msObj.isEmpty()) {
				configured = false;
				dataObject = CommonUtil.getPersistence().constructDataObject();
				if (dataObject == null) {
					throw new Exception("Constructions of data object resulted in null");
				}
				fsRow = FileServerHandler.getFileServerRow(dataObject, fsDetails,SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED);
				Long scheduleId = (Long) fsRow.get("SCHEDULE_ID");
				fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
				if (fsMachineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
					message = RB.getString("adap.FileServerConfigHandler.Azure_File_Shares_are_added_successfully_for_auditing");
				} else {
					statusMessage = RB.getString("adap.DomainAction.License_Level_Exceed");
					fsRow.set("MESSAGE", statusMessage);
					message = RB.getString("adap.Azure.Fileshare.License_level_exceeded_for_azureFile_share");
				} 
				RealTimeEventUtil.getInstance().updateTaskInput(scheduleId, 3);
				fsRow.set("OS_NAME", "Azure File Share");
				dataObject.addRow(fsRow);
				CommonUtil.getPersistence().add(dataObject);
			} else {
				// Re-adding an account that already has a row keeps its stored machine type and
				// reports success; the row is written back unchanged.
				fsRow = msObj.getRow("AUDComputerEventRead");
				fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
				message = RB.getString("adap.FileServerConfigHandler.Azure_File_Shares_are_added_successfully_for_auditing");
				msObj.updateRow(fsRow);
				CommonUtil.getPersistence().update(msObj);
			}
			EventDataUtil.getComputerDetails(domainName, storageAccountName);
			String subscriptionId = AzureFileShareHandlerAPI.getSubscriptionIdForStorageAccount(storageAccountName);
			String resourceGroupName = AzureFileShareHandlerAPI.getResourceGroupForStorageAccount(storageAccountName);
			// The config row is inserted only if none exists for this tenant and account, so on a
			// re-add the stored subscription, resource group and configured AD stay as they were.
			addStorageAccountDetails(domainName, subscriptionId, resourceGroupName, storageAccountName,configuredAD);
			// Accounts that were already monitored add shares by tenant, account and LOCATIONS
			// list, while new ones pass the whole fsDetails table.
			if (configured) {
				AudFileMonitorCriteriaHandler.addFileServersShares(domainName, storageAccountName,(ArrayList) fsDetails.get("LOCATIONS"), false);
			} else {
				AudFileMonitorCriteriaHandler.addFileServersShares(fsDetails,false);
			}
			FileServerHandler.addFileShares(fsDetails, true);
			AzureProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
			AzureEventCollectorTypes collector = AzureCollectorManager.createCollector(params);
			Long collectorId = collector.getId();
			// The source is created for the storage account under the new collector's id and then
			// attached. Enabling or disabling follows the machine type read above, and the
			// collector is started only when the account is enabled.
			AFSSource source = (AFSSource) AzureSourceManager.createSource(collectorId, storageAccountName,AzureConstants.STORAGEACCOUNT_TYPE);
			processor.attachSource(source);
			if (fsMachineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)) {
				processor.enableSource(storageAccountName);
				AzureCollectorManager.startCollector(collector.getId());
			} else {
				processor.disableSource(storageAccountName);
			}
			source.runningStatusUpdate(false);
			retMap.put("msgTxt", message);
			retMap.put("msgType", msgType);
			return retMap;
		} catch (Exception e) {
			LOGGER.severe("Error while adding fileshare: " + e.getMessage());
			e.printStackTrace();
			String errorMsg = RB.getString("adap.azure.error_please_check_the_eventhub_credentials");
			String[] errorMsgList = new String[]{"Connection string has invalid key value pair","Please check the connection string","Could not parse 'connectionString'","Illegal connection string parameter name"};
			if (e.getMessage()!=null){
				for(String str: errorMsgList){
					if(e.getMessage().contains(str)){
						errorMsg = RB.getString("adap.azure.error_please_check_the_connection_string");
					}
				}
				if (e.getMessage().contains("Please check the eventhub name and connection string.")) {
					errorMsg = RB.getString("adap.azure.error_please_check_the_eventhub_name");
				}
			}
			// Rolls back by calling deleteFileShare for this OBJECT_GUID, whether or not the
			// account had a row before this call.
			deleteFileShare(new String[]{objectGuid});
			message = RB.getString("adap.azure.error_while_adding_fileshare");
			retMap.put("msgTxt", message + errorMsg);
			retMap.put("msgType", "failure");
			return retMap;
		}
	}

	/**
	 * Maps computer IDs to storage account names in two steps: IDs to OBJECT_GUIDs through
	 * AUDComputerEventRead, then GUIDs to NAME through ADSMComputerGeneralDetails. The list
	 * follows the order in which rows come back, not the order of ids.
	 */
	public static ArrayList getStorageAccList(Long[] ids) throws DataAccessException{
		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"), ids, 8);
		DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
		ArrayList<String> objectGuids = new ArrayList<>();
		Iterator iter = dataObj.getRows("AUDComputerEventRead");
		while (iter.hasNext()){
			Row guidRow = (Row)iter.next();
			objectGuids.add((String)guidRow.get("OBJECT_GUID"));
		}
		Criteria criteria1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"), objectGuids.toArray(), 8);
		DataObject dataObj1 = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", criteria1);
		ArrayList<String> storageAccList = new ArrayList<>();
		Iterator iter1 = dataObj1.getRows("ADSMComputerGeneralDetails");
		while(iter1.hasNext()){
			Row nameRow = (Row)iter1.next();
			storageAccList.add((String) nameRow.get("NAME"));
		}
		return storageAccList;
	}

	/**
	 * Applies "Enable", "Disable" or "Delete" (case-insensitive) to the monitored storage accounts
	 * with the given computer IDs and returns a localized message. A null list returns null, IDs
	 * with no rows give "Data Object is empty", and any other action string returns null. The
	 * domainName argument is replaced by each account's looked-up tenant name before it is used.
	 */
	public static String updateAFS(String domainName,String action,ArrayList<Long> msIDs) throws Exception{
		String message = null;
		if (msIDs == null) {
			return null;
		}
		Long id[] = new Long[msIDs.size()];
		for (int i = 0; i < id.length; i++) {
			id[i] = msIDs.get(i);
		}
		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"), id, 8);
		DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
		// Names are read once, before the branch, and every success message embeds this full list,
		// not just the account being handled.
		ArrayList<String> storageAccList = getStorageAccList(id);
		if (!dataObj.isEmpty()) {
			if(action.equalsIgnoreCase("Enable")){
				// Compares the Azure File Share license count with the number of servers already
				// configured across several machine types, plus Isilon servers, and enableCount
				// grows by one for each account enabled in this call. For example, with
				// licenseCount 5, enableCount 4 and two IDs, the first is enabled and enableCount
				// becomes 5. The second then gets the license-exceeded status while its row stays
				// unchanged.
				Integer licenseCount = MSHandler.getLicenseCount(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED);
				int enableCount = ServerConfigAPI.getConfiguredServerCount(new long[]{256L, 131072L, 524288L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED},false)+ ServerConfigAPI.getConfiguredIsilonCount();
				// message is overwritten for each ID, so the returned text reflects the last ID in
				// msIDs.
				for(Long msID: msIDs){
					Criteria enableCrit = new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"), msID, 0);
					Row enableRow = dataObj.getRow("AUDComputerEventRead", enableCrit);
					HashMap<String, String> details = getStorageAccountDetailsFromComputerId(msID);
					String storageAccountName = details.get("STORAGE_ACCOUNT_NAME");
					AzureProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
					AFSSource source = (AFSSource) processor.getSource(storageAccountName);
					if(licenseCount > enableCount){
						Long machineType = SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED;
						enableRow.set("MACHINE_TYPE_LONG", machineType);
						dataObj.updateRow(enableRow);
						enableCount++;
						// The whole data object is written after each enabled account, so accounts
						// enabled before a later failure stay enabled.
						CommonUtil.getPersistence().update(dataObj);
						domainName = details.get("TENANT_NAME");
						processor.enableSource(storageAccountName);
						message = source.getCollectorStatus();
						EventDataUtil.updateEventLogMessage(message, storageAccountName, domainName);
						source.runningStatusUpdate(false);
						message = RB.handleGetObject("adap.audit_entry.enabled_event_collection_for_storage_accounts", new String[]{storageAccList.toString()});
					} else if(licenseCount > 0){
						domainName = details.get("TENANT_NAME");
						message = RB.getString("adap.DomainAction.License_Level_Exceed");
						EventDataUtil.updateEventLogMessage(message,storageAccountName, domainName);
						source.runningStatusUpdate(false);
						message = RB.getString("adap.Azure.Fileshare.License_level_exceeded_for_azureFile_share");
					} else{
						message = RB.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
					}
				}
			} else if (action.equalsIgnoreCase("Disable")) {
				// Every row is set to the disabled type and its source is disabled before the
				// status is logged. The rows are persisted together once, after the loop, so a
				// failure partway through leaves the database untouched while the sources handled
				// before it are already disabled.
				Iterator iter = dataObj.getRows("AUDComputerEventRead");
				while(iter.hasNext()){
					Row row = (Row)iter.next();
					Long machineType = SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED;
					row.set("MACHINE_TYPE_LONG", machineType);
					dataObj.updateRow(row);
					HashMap<String,String> details = getStorageAccountDetailsFromComputerId((Long)row.get("COMPUTER_ID"));
					String storageAccountName = details.get("STORAGE_ACCOUNT_NAME");
					domainName = details.get("TENANT_NAME");
					AzureProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
					processor.disableSource(storageAccountName);
					AFSSource source = (AFSSource) processor.getSource(storageAccountName);
					message = source.getCollectorStatus();
					EventDataUtil.updateEventLogMessage(message, storageAccountName, domainName);
					source.runningStatusUpdate(false);
					message = RB.handleGetObject("adap.audit_entry.disabled_event_collection_for_storage_accounts", new String[]{storageAccList.toString()});
				}
				CommonUtil.getPersistence().update(dataObj);

			} else if (action.equalsIgnoreCase("Delete")) {
				// GUIDs and schedule IDs are collected first; then deleteAzureFileShare, the share
				// delete and the schedule delete run in that order.
				ArrayList<String> objectGuids = new ArrayList<>();
				ArrayList<Long> deletedSchedule = new ArrayList<>();
				Iterator iter = dataObj.getRows("AUDComputerEventRead");
				while(iter.hasNext()){
					Row row = (Row)iter.next();
					objectGuids.add((String)row.get("OBJECT_GUID"));
					deletedSchedule.add((Long)row.get("SCHEDULE_ID"));
				}
				deleteAzureFileShare(objectGuids.toArray(new String[objectGuids.size()]));
				FileServerHandler.deleteSharesForServers(id);
				Criteria scheduleCrit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"),deletedSchedule.toArray(new Long[deletedSchedule.size()]), 8);
				CommonUtil.getPersistenceLite().delete(scheduleCrit);
				message = RB.handleGetObject("adap.audit_entry.successfully_deleted_storage_accounts", new String[]{storageAccList.toString()});
			}
		} else {
			message = "Data Object is empty";
		}
		// Runs after every branch, including the empty case, with a null tenant and account.
		EventDataUtil.getComputerDetails(null, null);
		return message;
	}

	/**
	 * Tears down event collection for the given host GUIDs, whose names come from AgentUtil. Each
	 * name that has a collector is detached from the storage processor and removed from
	 * AzureSourceManager, and only after that does destroyCollectorIfNoSource run for its
	 * collector. The AUDAFSStorageAccConfig rows for all resolved names are then deleted,
	 * including those that had no collector.
	 */
	public static void deleteAzureFileShare(String[] hostGuids) throws Exception {
		ArrayList<String> hostGuidsList = new ArrayList<>(Arrays.asList(hostGuids));
		HashMap computerNames = AgentUtil.getComputerNameFromGuid(hostGuidsList);
		ArrayList<String> storageAccounts = (ArrayList<String>) computerNames.get("name");
		// A missing "name" entry becomes an empty list, so the loop does nothing.
		if (storageAccounts == null) {
			storageAccounts = new ArrayList<>();
		}
		for (String storageAccount : storageAccounts) {
			Long collectorId = AzureSourceManager.getCollectorIdForSource(storageAccount);
			if (collectorId == null) {
				continue;
			}
			AzureStorageProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
			processor.detachSource(storageAccount);
			AzureSourceManager.removeSource(storageAccount);
			AzureCollectorManager.destroyCollectorIfNoSource(collectorId);
		}

		Criteria criteria = new Criteria(Column.getColumn("AUDAFSStorageAccConfig","STORAGE_ACCOUNT_NAME"), storageAccounts.toArray(), 8);
		CommonUtil.getPersistence().delete(criteria);
	}

	/**
	 * Rollback for host GUIDs, called on failure by addAzureFileShare. It first reads the schedule
	 * IDs of their AUDComputerEventRead rows, then removes collectors, sources and config rows
	 * through deleteAzureFileShare. It deletes shares only when computer IDs were found, and
	 * finally deletes the collected schedules.
	 */
	protected static void deleteFileShare(String[] hostGuids) throws Exception {

		ArrayList<Long> computerIds = AgentUtil.getComputerIdFromObjectGuid(new ArrayList<>(Arrays.asList(hostGuids)), false,false);

		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), computerIds.toArray(), 8);
		DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
		ArrayList<Long> deletedSchedule = new ArrayList<>();
		Iterator iter = dataObj.getRows("AUDComputerEventRead");
		while (iter.hasNext()) {
			Row row = (Row) iter.next();
			deletedSchedule.add((Long) row.get("SCHEDULE_ID"));
		}
		deleteAzureFileShare(hostGuids);
		if (!computerIds.isEmpty()) {
				FileServerHandler.deleteSharesForServers(computerIds.toArray(new Long[0]));
		}
		Criteria scheduleCrit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), deletedSchedule.toArray(), 8);
		CommonUtil.getPersistenceLite().delete(scheduleCrit);
	}

	/**
	 * Lists a storage account's file shares, fetched through AzureFileShareHandlerAPI, as
	 * Properties shaped like a server share listing, where each key maps to a one-element list.
	 * Location is a UNC path with the plan-specific file endpoint: account "acct", share "logs"
	 * and endpoint suffix S give "\\acct.file.core.S\logs". Local Path drops the endpoint and
	 * gives "\\acct\logs". The user counts and description are fixed values, and the result holds
	 * the list under "shares".
	 */
	public static Properties getSharesForStorageAccount(String tenantName, String storageAccountName) throws Exception {
		Properties result = new Properties();
		ArrayList<Properties> shareProperties = new ArrayList<>();
		ArrayList<HashMap<String,String>> fileShares = AzureFileShareHandlerAPI.fetchFileShares(tenantName,storageAccountName);
		for (HashMap<String,String> fileShare : fileShares) {
			Properties properties = new Properties();
			String fileShareName = fileShare.get("FILE_SHARE_NAME");
			ArrayList<String> Name = new ArrayList<>();
			Name.add(fileShareName);
			properties.put("Name", Name);
			// The plan type is looked up from the tenant's CDS entry once for each share.
			Long planType = CDSUtil.getPlanTypeFromCdsName(tenantName);
			String endPoint = ".file.core."+AFSConstants.ENDPOINT_MAPPING.get(planType);
			ArrayList<String> Location = new ArrayList<>();
			Location.add("\\\\"+storageAccountName+endPoint+"\\"+ fileShareName);
			properties.put("Location", Location);
			ArrayList<String> HostComputer = new ArrayList<>();
			HostComputer.add(storageAccountName);
			properties.put("Host Computer", HostComputer);
			ArrayList<String> LocalPath = new ArrayList<>();
			LocalPath.add("\\\\"+storageAccountName+"\\" +fileShareName);
			properties.put("Local Path", LocalPath);
			ArrayList<String> CurrentUserCount = new ArrayList<>();
			CurrentUserCount.add("0");
			properties.put("Current User Count", CurrentUserCount);
			ArrayList<String> Description = new ArrayList<>();
			Description.add("");
			properties.put("Description", Description);
			ArrayList<String> MaxUserCount = new ArrayList<>();
			MaxUserCount.add("4294967295");
			properties.put("Max User Count", MaxUserCount);
			shareProperties.add(properties);
		}
		result.put("shares", shareProperties);
		return result;
	}

	// Builds a GUID-formatted id from the SHA-256 hash of the storage account id
	private static String getObjectGuidForStorageAccount(String storageAccountId) throws NoSuchAlgorithmException {
		// Deterministic: the same storage account id always yields the same GUID across refreshes
		// and restarts.
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		sha256.update(StandardCharsets.UTF_8.encode(storageAccountId));
		// The digest is read as a non-negative number and printed in hex padded to at least 32
		// digits. Only the first 32 digits are used below, split 8-4-4-4-12 and wrapped in braces
		// like "{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}".
		String rawValue =  String.format("%032x", new BigInteger(1, sha256.digest()));
		return "{" +rawValue.substring(0, 8)+'-'+ rawValue.substring(8, 12)+'-'+rawValue.substring(12,16)+'-' + rawValue.substring(16, 20)+'-' + rawValue.substring(20, 32) + '}';
	}

	/**
	 * True when the tenant already has a general-details row with the storage-account role and
	 * this name; updateStorageAccounts skips the insert in that case.
	 */
	private static boolean checkStorageAccountExists(String tenantName, String storageAccountName) throws DataAccessException {
		Criteria criteria1 = new Criteria(new Column("ADSMComputerGeneralDetails", "DOMAIN_NAME"), tenantName,0);
		criteria1 = criteria1.and(new Criteria(new Column("ADSMComputerGeneralDetails", "ROLE"), "Azure Storage Account",0));
		Criteria criteria2 = new Criteria(new Column("ADSMComputerGeneralDetails", "NAME"), storageAccountName,0);
		DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1.and(criteria2));
		return dataObject != null && !dataObject.isEmpty();
	}

	/**
	 * Looks up the account by name and storage-account role in any tenant, takes its OBJECT_GUID,
	 * and reports whether a monitored AUDComputerEventRead row exists for that GUID. Only one
	 * general-details row is read, even if several tenants share the name.
	 */
	public static boolean checkStorageAccountConfigured(String storageAccountName) throws Exception {
		Criteria criteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails","NAME",storageAccountName,0);
		criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails","ROLE","Azure Storage Account",0));
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", criteria);
		Row row = dataObject.getRow("ADSMComputerGeneralDetails");
		String objectGuid = (String)row.get("OBJECT_GUID");
		Criteria stoAccCriteria = DataObjectUtill.generateCriteria("AUDComputerEventRead","OBJECT_GUID",objectGuid,0);
		DataObject stoAccDataObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead" , stoAccCriteria);
		return stoAccDataObj != null && ! stoAccDataObj.isEmpty() ;
	}

	/**
	 * Inserts a general-details row that describes the storage account as a computer. The
	 * canonical name is resourceGroup/name and the distinguished name is
	 * subscription/resourceGroup/name, so "s1", "rg1" and "acct" give "rg1/acct" and
	 * "s1/rg1/acct". The row is added to the data object fetched with the same filter, and the
	 * caller reaches this only when that filter matches nothing.
	 */
	private static void saveStorageAccounts(String tenantName, String storageAccountName, String resourceGroupName, String subscriptionId, String objectGuid) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("ADSMComputerGeneralDetails", "DOMAIN_NAME"), tenantName,0);
		criteria = criteria.and(new Criteria(new Column("ADSMComputerGeneralDetails", "ROLE"), "Azure Storage Account",0));
		criteria = criteria.and(new Criteria(new Column("ADSMComputerGeneralDetails", "NAME"), storageAccountName,0));
		DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
		Row row = new Row("ADSMComputerGeneralDetails");
		row.set("OBJECT_GUID", objectGuid);
		row.set("CANONICAL_NAME", resourceGroupName + "/" + storageAccountName);
		row.set("NAME", storageAccountName);
		row.set("COMMON_NAME", storageAccountName);
		row.set("DNS_NAME", storageAccountName);
		row.set("DISTINGUISHED_NAME", subscriptionId + "/" + resourceGroupName + "/" + storageAccountName);
		row.set("SID_STRING", "");
		row.set("DOMAIN_NAME", tenantName);
		row.set("OPERATING_SYSTEM", "Azure File Share");
		row.set("ROLE", "Azure Storage Account");
		row.set("VERSION", "0");
		row.set("SAM_ACCOUNT_NAME", storageAccountName);
		row.set("ACCOUNT_STATUS", "Enabled");
		dataObject.addRow(row);
		CommonUtil.getPersistence().add(dataObject);
	}

	/**
	 * Syncs a tenant's storage accounts from Azure into ADSMComputerGeneralDetails. New accounts
	 * are inserted with a GUID derived from their Azure id, accounts already stored are left as
	 * they are, and stored accounts missing from the fetch are flagged IS_DELETED "1". statusMap
	 * turns overlapping calls for the same tenant into no-ops and is reset to FINISHED on both
	 * success and failure, so an error does not block later refreshes.
	 */
	public static void updateStorageAccounts(String tenantName) {
		try {
			if(statusMap.get(tenantName) == null || statusMap.get(tenantName)==status.FINISHED) {
				statusMap.put(tenantName,status.PROCESSING);
				ArrayList<HashMap<String,String>> storageAccounts = AzureFileShareHandlerAPI.fetchStorageAccounts(tenantName);
				ArrayList<String> storageAccountsName = new ArrayList<>();
				for (HashMap<String,String> storageAccount : storageAccounts) {
					String id = storageAccount.get("STORAGE_ACCOUNT_ID");
					String accountName = storageAccount.get("STORAGE_ACCOUNT_NAME");
					String resourceGroup = storageAccount.get("RESOURCE_GROUP");
					String subscriptionId = storageAccount.get("SUBSCRIPTION_ID");
					storageAccountsName.add(accountName);
					String objectGuid = getObjectGuidForStorageAccount(id);
					if (!checkStorageAccountExists(tenantName, accountName)) {
						saveStorageAccounts(tenantName, accountName, resourceGroup, subscriptionId, objectGuid);
					}
				}
				// Mark stored accounts that are no longer returned for the tenant as deleted
				Criteria criteria = new Criteria(new Column("ADSMComputerGeneralDetails", "DOMAIN_NAME"), tenantName,0);
				criteria = criteria.and(new Criteria(new Column("ADSMComputerGeneralDetails", "ROLE"), "Azure Storage Account",0));
				criteria = criteria.and(new Criteria(new Column("ADSMComputerGeneralDetails", "NAME"), storageAccountsName.toArray(), 9));
				DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
				Iterator iterator = dataObject.getRows("ADSMComputerGeneralDetails");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					row.set("IS_DELETED", "1");
					dataObject.updateRow(row);
					// The whole data object is written once for each flagged row.
					CommonUtil.getPersistence().update(dataObject);
				}
				statusMap.put(tenantName,status.FINISHED);
			}
		} catch (Exception e) {
			statusMap.put(tenantName,status.FINISHED);
			LOGGER.info("Error while fetching storage accounts for "+tenantName);
		}
	}
	
	/**
	 * Sets the stored configured AD for one account: the given domain when isADConfigured is true,
	 * otherwise an empty string. getAzureDetailsEmber reports that empty string as
	 * IS_AD_CONFIGURED false, and getConfiguredAD returns it as is.
	 */
	public static void updateStorageAccountDetails(String storageAccountName,String configuredAD, boolean isADConfigured) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("AUDAFSStorageAccConfig","STORAGE_ACCOUNT_NAME"), storageAccountName, 0);
		DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDAFSStorageAccConfig", criteria);
		Row row = dataObj.getRow("AUDAFSStorageAccConfig");
		if(isADConfigured) {
			row.set("DOMAIN_NAME", configuredAD);
		}else {
			row.set("DOMAIN_NAME", "");
		}
		dataObj.updateRow(row);
		CommonUtil.getPersistence().update(dataObj);
	}

	/**
	 * Insert-only: when a row for this tenant's CDS id and account already exists, nothing
	 * changes, including its configured AD; updateStorageAccountDetails is the method that changes
	 * DOMAIN_NAME later.
	 */
	protected static void addStorageAccountDetails(String domainName, String subscriptionId, String resourceGroup, String storageAccountName, String configuredAD) throws Exception {   
		Long cdsId = CDSUtil.getCdsIdFromCdsName(domainName);
		Criteria criteria = new Criteria(new Column("AUDAFSStorageAccConfig","CDS_ID"), cdsId, 0);
		criteria = criteria.and(new Criteria(new Column("AUDAFSStorageAccConfig","STORAGE_ACCOUNT_NAME"), storageAccountName, 0));
		DataObject dataObject = CommonUtil.getPersistence().get("AUDAFSStorageAccConfig",criteria);
		if(dataObject.isEmpty()){
			Row row = new Row("AUDAFSStorageAccConfig");
			row.set("CDS_ID",cdsId);
			row.set("SUBSCRIPTION_ID",subscriptionId);
			row.set("RESOURCE_GROUP",resourceGroup);
			row.set("STORAGE_ACCOUNT_NAME",storageAccountName);
			row.set("DOMAIN_NAME",configuredAD);
			dataObject.addRow(row);
			CommonUtil.getPersistence().add(dataObject);
		}
	}

	/**
	 * Moves a storage account to an event-hub collector built from the new settings.
	 * updateCollectorToDB returns the collector id to use, and the account's
	 * AzureCollectorSourceMapping row is pointed at that id. destroyCollectorIfNoSource runs on
	 * the previous id only after that remap, and then the new collector is initialized and
	 * started. The result holds "message" plus "success" true, or "failure" true with the error
	 * message when any step throws.
	 */
	public static JSONObject setAzureEventHubDetails(String storageAccountName,String eventhubName,String consumerGroup,String connectionString,Long collectionType)
	{
		JSONObject resultantObject = new JSONObject();
		String message=null;
		try
		{
			Long collectorId = AzureSourceManager.getCollectorIdForSource(storageAccountName);    
			AzureCollectorParams params = new AzureCollectorParams(collectorId,eventhubName,connectionString,consumerGroup, connectionString,collectionType);       
			long collectorIdNew = AzureCollectorManager.updateCollectorToDB(params);
			Criteria crit = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "SOURCE_NAME", storageAccountName, 0);
			DataObject sourceDataObject=DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping",crit);
			Row sourceRow= sourceDataObject.getRow("AzureCollectorSourceMapping");
			sourceRow.set("COLLECTOR_ID", collectorIdNew);
			sourceDataObject.updateRow(sourceRow);
			CommonUtil.getPersistence().update(sourceDataObject);        
			AzureCollectorManager.destroyCollectorIfNoSource(collectorId);
			AzureCollectorManager.initializeCollector(collectorIdNew);
			AzureCollectorManager.startCollector(collectorIdNew);
			message = RB.handleGetObject("adap_ServerConfig.successfully_saved_azure_eventhub_details", new String[]{eventhubName});
			resultantObject.put("message", message);
			resultantObject.put("success", true);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			message = RB.handleGetObject("adap_ServerConfig.error_while_updating_eventhub_details", new String[]{eventhubName});
			resultantObject.put("message", message);
			resultantObject.put("failure", true);

		}
		return resultantObject;
	}

	/**
	 * True when any AUDAFSStorageAccConfig row exists for the tenant's CDS id.
	 */
	public static boolean isAzureFileShareConfigured(String tenantName) throws Exception {
		Long cdsId=CDSUtil.getCdsIdFromCdsName(tenantName);
		Criteria criteria = DataObjectUtill.generateCriteria("AUDAFSStorageAccConfig","CDS_ID",cdsId,0);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAFSStorageAccConfig",criteria);
		return !dataObject.isEmpty();
	}

	/**
	 * Returns the event-hub name and consumer group of the account's collector, plus its
	 * configured AD, for the client. The connection string is always sent as an empty string.
	 * IS_AD_CONFIGURED is true exactly when the stored DOMAIN_NAME is non-empty, and the result
	 * stays null unless the source-mapping lookup found rows.
	 */
	public static JSONObject getAzureDetailsEmber(String objectName) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("AZURECOLLECTORSOURCEMAPPING", "SOURCE_NAME"), objectName, 0);
		DataObject dataObject = CommonUtil.getPersistence().get("AZURECOLLECTORSOURCEMAPPING", crit);
		Row fsRow = dataObject.getRow("AZURECOLLECTORSOURCEMAPPING");
		int collectorID = (Integer) fsRow.get("COLLECTOR_ID");
		Criteria crit1 = new Criteria(Column.getColumn("AZURECOLLECTORCONFIGURATION", "COLLECTOR_ID"), collectorID, 0);
		DataObject dataObject1 = CommonUtil.getPersistence().get("AZURECOLLECTORCONFIGURATION", crit1);
		Criteria crit2 = new Criteria(Column.getColumn("AUDAFSSTORAGEACCCONFIG", "STORAGE_ACCOUNT_NAME"), objectName, 0);
		DataObject dataObject2 = CommonUtil.getPersistence().get("AUDAFSSTORAGEACCCONFIG", crit2);
		JSONObject azureTable= null;
		if(!dataObject.isEmpty()){
			Row row = dataObject1.getRow("AZURECOLLECTORCONFIGURATION");
			azureTable = new JSONObject();
			azureTable.put("EVENTHUB_NAME", row.get("EVENT_HUB_NAME"));
			azureTable.put("EVENTHUB_CONSUMER_GROUP", row.get("EVENT_HUB_CONSUMER_GROUP"));
			azureTable.put("EVENTHUB_CONNECTION_STRING", "");
			Row row1 = dataObject2.getRow("AUDAFSSTORAGEACCCONFIG");
			azureTable.put("CONFIGURED_AD", row1.getString("DOMAIN_NAME"));
			if (!azureTable.getString("CONFIGURED_AD").equalsIgnoreCase("")) {
				azureTable.put("IS_AD_CONFIGURED", true);
			}else {
				azureTable.put("IS_AD_CONFIGURED", false);
			}
		}
		return azureTable;
	}

}
