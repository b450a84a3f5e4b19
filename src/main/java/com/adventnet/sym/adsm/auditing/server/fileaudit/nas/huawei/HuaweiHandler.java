/*
 * Registers NAS vStores for file auditing, stores their connection and log-path details, starts
 * event-fetch tasks for them, and applies enable, disable, delete and fetch-interval changes to
 * them. addHuawei writes or updates the computer event-read row (or trims already-configured
 * shares), adds the monitored shares, then calls addHuaweiDetails to store the server and vStore
 * rows. It then calls runEventScheduler, which joins ADSMComputerGeneralDetails,
 * AUDComputerEventRead, AUDHuaweiServerDetails and AUDHuaweiVstoreDetails and submits a
 * FetchHuaweiData task. EventDataHandler's dcStatusP map, keyed by "<vStore>_Huawei", is the
 * shared state that stops a second fetch for the same vStore while one is marked running.
 * getDetails and setDetails read and edit the same joined rows, and checkCriteria decides whether
 * a fetched event belongs to a configured share and fills in its UNC path fields.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.NASConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventFetchThreadPool;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state; the three static fields are shared lookups used
 * by every method.
 */
public class HuaweiHandler {
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final Logger LOGGER = Logger.getLogger(HuaweiHandler.class.getName()); 
    private static final ExcludeFilesHandler EXCLUDE_FILES_HANDLER = ExcludeFilesHandler.getInstance();

	
	/**
	 * Returns a map whose "msgTxt" holds the text shown to the user and whose "msgType" is
	 * "success" or "failure". fsDetails must carry OBJECT_GUID, serverName, domainName and
	 * LOCATIONS, plus the credential, version and vStore keys read by addHuaweiDetails. The map is
	 * changed in place when shares are trimmed.
	 */
	public static HashMap<String, Object> addHuawei(Hashtable<String, Object> fsDetails, Boolean isSACL, Boolean isAuditPolicy, boolean b) {
		String message = "";
        HashMap<String, Object> retMap = new HashMap<>();
        String msgType = "success";
        String linkMsg = null;
        try { 
			 String objectGuid = (String)fsDetails.get("OBJECT_GUID");
			 DataObject msObj = null;
			 // When the GUID is already configured, no machine row is written; only shares not yet
			 // configured are added.
			 boolean isHuaweiServer = NASConfigAPI.isConfiguredHuaweiNAS(objectGuid);
			 Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, QueryConstants.EQUAL);
			 msObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead",criteria );
			 Long fsMachineType = null;
			 if(isHuaweiServer){
					ArrayList shareNameList = (ArrayList)fsDetails.get("LOCATIONS");
					ArrayList<String> conShareList = FileServerHandler.getConfiguredShares((String)fsDetails.get("serverName"), (String)fsDetails.get("domainName"), null);
					for(int i = 0; i < conShareList.size() ; i++){
						if(shareNameList.contains(conShareList.get(i))){
							shareNameList.remove(conShareList.get(i));
						}
					}
					fsDetails.put("LOCATIONS", shareNameList);
					message = RB.getString("adap.NetAppHandler.File_Shares_are_added_successfully_for_auditing");
			 }else if (msObj != null && !msObj.isEmpty()) {
				// 17179869184L is the Huawei NAS machine type
				Row fsRow = FileServerHandler.getFileServerRow(msObj, fsDetails, 17179869184L);
				fsMachineType = (Long)fsRow.get("MACHINE_TYPE_LONG");
				fsRow.set("OS_NAME", "Huawei Oceanstor");
				msObj.updateRow(fsRow);
				CommonUtil.getPersistence().update(msObj);
				message = RB.getString("adap.huawei.nas.configured_successfully");
			} else {
				// No event-read row exists yet, so a fresh DataObject is built and the row is
				// added rather than updated.
				DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
				Row fsRow = FileServerHandler.getFileServerRow(dataObj, fsDetails, 17179869184L);
				fsMachineType = (Long)fsRow.get("MACHINE_TYPE_LONG");
				fsRow.set("OS_NAME", "Huawei Oceanstor");
				dataObj.addRow(fsRow);
				CommonUtil.getPersistence().add(dataObj);
				message = RB.getString("adap.huawei.nas.configured_successfully");
			}
			if(((String)fsDetails.get("MESSAGE")) != null) {
				message = ((String)fsDetails.get("MESSAGE"));
			}
			// The already-configured branch passes only the trimmed LOCATIONS list; the other
			// branch hands over the whole fsDetails map.
			if(isHuaweiServer){
				AudFileMonitorCriteriaHandler.addFileServersShares((String)fsDetails.get("domainName"), (String)fsDetails.get("serverName"), (ArrayList)fsDetails.get("LOCATIONS"), false);
				
			}else{
				AudFileMonitorCriteriaHandler.addFileServersShares(fsDetails, false);
			}
			addHuaweiDetails(fsDetails);
			// SCHEDULE_ID is read from fsDetails and must be a Long; the fetch starts right away
			// only when the machine type matches the single type in the list.
			if (MachineTypeUtil.checkMachineTypeExists(fsMachineType,Arrays.asList(new Long[] {17179869184L}))) {
				runEventScheduler((Long)fsDetails.get("SCHEDULE_ID"));
			}
			FileServerHandler.addFileUpdateDetails(fsDetails, false);
			// The check is case-insensitive. Any message without "successfully", including one
			// supplied through MESSAGE, marks the result as a failure.
			if(!(message.toLowerCase().contains("successfully"))) {
				msgType = "failure";
				retMap.put("linkMsg", linkMsg);
			}
		} catch (Exception ex ) {
			ex.printStackTrace();
			message = ex.getMessage();
			msgType = "failure";
		} catch (Throwable e) {
			e.printStackTrace();
		}
        retMap.put("msgTxt", message);
        retMap.put("msgType", msgType);
        return retMap;
	}

    /**
     * Inserts or updates the AUDHuaweiServerDetails row for the GUID, then always inserts a new
     * AUDHuaweiVstoreDetails row. DEVICE_NAME is written only on insert; the update branch
     * refreshes only the version, credentials and scope.
     */
    private static void addHuaweiDetails(final Hashtable<String, Object> fsDetails) throws Throwable {
    	try {
	    	final String objectGuid = (String) fsDetails.get("OBJECT_GUID");
	    	DataObject nfObj = DataObjectUtill.getDataObject("AUDHuaweiServerDetails", "OBJECT_GUID", objectGuid, QueryConstants.EQUAL);
	    	Row row = null;
	    	Long serverId = null;
	    	if (nfObj.isEmpty()) { //adding server details
	    		row = new Row("AUDHuaweiServerDetails");
	    		row.set("OBJECT_GUID", fsDetails.get("OBJECT_GUID"));
	    		row.set("DEVICE_NAME", fsDetails.get("DEVICE_NAME"));
	    		row.set("VERSION", fsDetails.get("VERSION"));
	    		row.set("USER_NAME", fsDetails.get("USERNAME"));
	    		row.set("PASSWORD", fsDetails.get("PASSWORD"));
	    		row.set("IS_LOCAL_USER", fsDetails.get("SCOPE").equals("LOCAL"));
	    		nfObj.addRow(row);
	    		 // File shares are added only on the insert branch, and before the server row is
	    		 // persisted.
	    		 FileServerHandler.addFileShares(fsDetails, true);
	    		CommonUtil.getPersistence().add(nfObj);
	    		// HUAWEI_SERVER_ID is read after the add call, once the persisted row carries its
	    		// ID; it links the vStore row below to this server.
	    		serverId = (Long) row.get("HUAWEI_SERVER_ID");
	    	} else { //updating server details
	    		row = nfObj.getRow("AUDHuaweiServerDetails");
	    		row.set("VERSION", fsDetails.get("VERSION"));
	    		row.set("USER_NAME", fsDetails.get("USERNAME"));
	    		row.set("PASSWORD", fsDetails.get("PASSWORD"));
	    		row.set("IS_LOCAL_USER", fsDetails.get("SCOPE").equals("LOCAL"));
	    		nfObj.updateRow(row);
	    		CommonUtil.getPersistence().update(nfObj);
	    	}
	    	Row vstoreRow = new Row("AUDHuaweiVstoreDetails");
	    	DataObject vsObj = CommonUtil.getPersistence().constructDataObject();
	    	vstoreRow.set("HUAWEI_SERVER_ID", serverId);
	    	vstoreRow.set("VSTORE_NAME", fsDetails.get("serverName"));
	    	vstoreRow.set("VSTORE_ID", fsDetails.get("VSTORE_ID"));
	    	vstoreRow.set("VSTORE_PATH", fsDetails.get("EVT_FILE_SHARE_PATH"));
	    	vsObj.addRow(vstoreRow);
	    	CommonUtil.getPersistence().add(vsObj);
    	} catch (Throwable e) {
    		e.printStackTrace();
    		throw new Exception(RB.getString("adap.common.text.huawei_cannot_add_same_vStore"));
    	}
    }
    
    /**
     * Loads the four joined rows for the schedule, resolves credentials and the start time, marks
     * the vStore as fetching in dcStatusP, and submits a FetchHuaweiData task to the event fetch
     * pool. getRow takes the first row of each table, so every joined table must have a row for
     * this schedule.
     */
    public static void runEventScheduler(Long scheduleId) throws Exception {
    	String vStoreName = null;
    	String domainName = null;
    	AdventNetResourceBundle rb  = ResourceBundleMgr.getInstance().getBundle();
    	Table generalDetails = new Table("ADSMComputerGeneralDetails");
    	SelectQuery sq = new SelectQueryImpl(generalDetails);
    	Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
		Join join = new Join("ADSMComputerGeneralDetails" , "AUDComputerEventRead", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
		sq.addJoin(join);
		Join join2 = new Join("AUDComputerEventRead" , "AUDHuaweiServerDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Join join3 = new Join("AUDHuaweiServerDetails" , "AUDHuaweiVstoreDetails", new String[]{"HUAWEI_SERVER_ID"}, new String[]{"HUAWEI_SERVER_ID"}, Join.INNER_JOIN);
		sq.addJoin(join3);
		ArrayList<Column> colList = new ArrayList<Column>();
    	colList.add(Column.getColumn("ADSMComputerGeneralDetails","*"));
    	colList.add(Column.getColumn("AUDHuaweiServerDetails","*"));
    	colList.add(Column.getColumn("AUDComputerEventRead","*"));
    	colList.add(Column.getColumn("AUDHuaweiVstoreDetails","*"));
    	sq.addSelectColumns(colList);
    	sq.setCriteria(criteria);
    	DataObject dataObject = CommonUtil.getPersistence().get(sq);
    	Row row = dataObject.getRow("ADSMComputerGeneralDetails");
    	domainName = (String)row.get("DOMAIN_NAME");
		Row computerEventRow = dataObject.getRow("AUDComputerEventRead");
		Long recentEventTime = (Long)computerEventRow.get("RECENT_EVENT_TIME");
		// A RECENT_EVENT_TIME of 0 starts the fetch seven days back, in epoch seconds. Example: a
		// current time of 1,700,000,000 s gives 1,700,000,000 − 604,800 = 1,699,395,200.
		if(recentEventTime == 0L) {
			recentEventTime = (System.currentTimeMillis())/1000 - (7 * 24 * 60 * 60L);
		}
		Row eventRow = dataObject.getRow("AUDHuaweiServerDetails");
		String version     = eventRow.get("VERSION").toString();
		String name = (String) eventRow.get("DEVICE_NAME");
		String userName = (String) eventRow.get("USER_NAME");
		String password = (String) eventRow.get("PASSWORD");
		// Encodes the scope as "0" for a local user and "1" for a domain user; later branches test
		// these codes.
		String scope	= (Boolean) eventRow.get("IS_LOCAL_USER") ? "0": "1";
		Row vstoreRow = dataObject.getRow("AUDHuaweiVstoreDetails");
		String logSharePath = vstoreRow.get("VSTORE_PATH").toString();
		vStoreName = vstoreRow.get("VSTORE_NAME").toString();
		String vStoreId = vstoreRow.get("VSTORE_ID").toString();
		// Falls back to the domain's credentials when no user name is stored and the version is
		// not HUAWEI_V6 or the scope is domain. Example: V5 with local scope and a blank user
		// takes the domain credentials and switches scope to "1". V6 with local scope and a blank
		// user skips the fallback and keeps the blank credentials.
		if ((userName == null || userName.equals("")) && (!version.equalsIgnoreCase("HUAWEI_V6") || scope.equals("1"))) {
			try {
				JSONObject domainObj = DomainHandler.getDomainDetails(domainName);
				userName = domainObj.getString("USER_NAME");
				password = domainObj.getString("PASSWORD");
				 if (!version.equalsIgnoreCase("HUAWEI_V6") && scope.equals("0")) {
					scope = "1";
				 }
			} catch (Exception e) {
				userName = "";
				password = "";
				scope = "0";
			}
		}
		// In dcStatusP, state 1 means a fetch is marked running for this vStore. A missing map is
		// created with this key set to 1, and an absent or 0 entry is set to 1. An entry of 1
		// throws a "fetching data" exception instead of starting a second fetch, and any other
		// non-zero value falls through unchanged.
		String threadKey = vStoreName + "_Huawei";
		if (EventDataHandler.getInstance().dcStatusP == null) {
			EventDataHandler.getInstance().dcStatusP = new Hashtable<>();
			EventDataHandler.getInstance().dcStatusP.put(threadKey, 1);
		} else if (EventDataHandler.getInstance().dcStatusP.get(threadKey) != null && EventDataHandler.getInstance().dcStatusP.get(threadKey) != 0){
			Integer state = EventDataHandler.getInstance().dcStatusP.get(threadKey);
			if (state == 1) {
				throw new Exception(rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{vStoreName}));
			}
		} else {
			EventDataHandler.getInstance().dcStatusP.put(threadKey, 1);
		}
		try {
			EventFetchThreadPool eventFetchThreadPool = EventFetchThreadPool.getInstance(1);
			HuaweiObj obj = new HuaweiObj(name, vStoreName, userName, password, domainName, logSharePath, null, null, version, null, vStoreId);
			obj.setScope(scope);
			obj.setRecentEventTime(recentEventTime);
			// HyperMetro rows for the same server ID are passed to the task as a list of string
			// maps. When there are none, no list is set. toString() requires each selected column
			// to be non-null.
			SelectQuery selQ = new SelectQueryImpl(new Table("AUDHuaweiHyperMetroDetails"));
			Criteria crt = new Criteria(new Column("AUDHuaweiHyperMetroDetails","HUAWEI_SERVER_ID"), vstoreRow.get("HUAWEI_SERVER_ID"), QueryConstants.EQUAL);
			selQ.setCriteria(crt);
			selQ.addSelectColumn(Column.getColumn("AUDHuaweiHyperMetroDetails", "UNIQUE_ID"));
			selQ.addSelectColumn(Column.getColumn("AUDHuaweiHyperMetroDetails", "LOG_PATH"));
			selQ.addSelectColumn(Column.getColumn("AUDHuaweiHyperMetroDetails", "RECENT_EVENT_TIME"));
			DataObject dHM = CommonUtil.getPersistenceLite().get(selQ);
			if(!dHM.isEmpty()) {
				Iterator<Row> it = dHM.getRows("AUDHuaweiHyperMetroDetails");
				ArrayList<HashMap<String, String>> hmList = new ArrayList<HashMap<String, String>>();
				while(it.hasNext()) {
					Row r = it.next();
					HashMap<String, String> hmData = new HashMap<String, String>();
					hmData.put("UNIQUE_ID", r.get("UNIQUE_ID").toString());
					hmData.put("LOG_PATH", r.get("LOG_PATH").toString());
					hmData.put("RECENT_EVENT_TIME", r.get("RECENT_EVENT_TIME").toString());
					hmList.add(hmData);
				}
				obj.setHyperMetroMap(hmList);
			}
			FetchHuaweiData fObj = new FetchHuaweiData(obj);
			eventFetchThreadPool.runTask(fObj);
		} catch (Exception e) {
			EventDataUtil.updateEventLogMessage(e.getMessage(), vStoreName.toUpperCase(), domainName);
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the OBJECT_GUID of the first ADSMComputerGeneralDetails row whose NAME matches.
     * Returns null when there is no such row or the read fails.
     */
    public static String getHostguid(String hostName) {
		try {
			DataObject msObj = DataObjectUtill.getDataObject("ADSMComputerGeneralDetails", "NAME", hostName, QueryConstants.EQUAL);
			if (!msObj.isEmpty()) {
				Row vstoreRow = (Row) msObj.getFirstRow("ADSMComputerGeneralDetails");
				return (String) vstoreRow.get("OBJECT_GUID");
			} else {
				LOGGER.log(Level.INFO, "{0} is present in adsmcomputergeneraldetails", hostName);
				return null;	
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Applies the action (Enable, Disable, Delete or timePeriodChange, matched case-insensitively)
     * to the event-read rows whose COMPUTER_ID is in msIDs, which must hold Longs. With null msIDs
     * or an unknown action, the returned message is null. EventDataUtil.getComputerDetails is
     * called before every normal return.
     */
    public static String  updateHuaweiNAS(String domainName, String action, ArrayList msIDs, String timePeriodText) throws Exception {
    	String message= null;
    	Criteria criteria = null;
    	Long[] id = null;
    	LOGGER.log(Level.INFO, "msIDs" + msIDs);
		if(msIDs != null) {
			id = new Long[msIDs.size()];
			for(int i=0;i<id.length;i++) {
				id[i] = (Long)msIDs.get(i);
			}
			criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), id, QueryConstants.IN);  
			DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead",criteria );
			if (!dataObj.isEmpty()) {
				if(action.equalsIgnoreCase("Enable")) {
					Integer licenseCount = MSHandler.getLicenseCount(17179869184L);
					LOGGER.log(Level.INFO, "licenseCount is "+licenseCount);
					int enableCount = ServerConfigAPI.getConfiguredNasCount();
					LOGGER.log(Level.INFO, "enableCount is "+enableCount);
		            // enableCount goes up with each server enabled, so one batch cannot pass the
		            // license limit. Example: license 5, 4 configured, enabling 3 enables the
		            // first (the count reaches 5), and the other two get the limit message. The
		            // returned message is the one set for the last ID processed.
		            for (int i=0; i<msIDs.size(); i++) {
		            	Criteria enableCrit = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"),msIDs.get(i) , QueryConstants.EQUAL);  
		            	Row enableRow = dataObj.getRow("AUDComputerEventRead",enableCrit);
		            	if (licenseCount>enableCount) {
		            		Long machineType = 17179869184L;
		            		enableRow.set("MACHINE_TYPE_LONG", machineType);
		            		message = RB.getString("adap.huawei.nas.event_collection_started");
		            		dataObj.updateRow(enableRow);
		            		enableCount++;
							// Each enabled row is persisted and its scheduler enabled inside the
							// loop, so servers before a failure stay enabled.
							CommonUtil.getPersistence().update(dataObj);
							EventSchedulerUtil.enableDisableScheduler((Long) enableRow.get("SCHEDULE_ID"),"Enable");
		            	} else if (licenseCount>0) {
		            		message = RB.handleGetObject("License level exceeded for Huawei NAS",new String[]{(Integer.toString(licenseCount))});
		            	} else {
		            		message = RB.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
		            	}
		            }
				}
				else if(action.equalsIgnoreCase("Disable")) {
					// Sets every selected row to the no-collection machine type and disables its
					// schedule; the rows are persisted once after the loop.
					Iterator iter = dataObj.getRows("AUDComputerEventRead");
	            	while(iter.hasNext()) {
		        		Row row = (Row)iter.next();
		        		// machine type for Huawei NAS without event collection
		        		Long machineType = 34359738368L;
		        		row.set("MACHINE_TYPE_LONG", machineType);
		        		dataObj.updateRow(row);
		        		EventSchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"),"Disable");
		        	}
					CommonUtil.getPersistence().update(dataObj);
					message = RB.getString("adap.hitachi.nas.event_collection_stopped");
				}
		    	else if(action.equalsIgnoreCase("Delete")) {
		    		ArrayList<String> objectGuids = new ArrayList<String>();
		     	   	FileServerHandler.deleteSharesForServers(id);
					ArrayList<Long> deletedSchedule=new ArrayList<Long>();
		        	Iterator iter = dataObj.getRows("AUDComputerEventRead");
		        	while(iter.hasNext()) {
		        		Row row = (Row)iter.next();
		        		objectGuids.add((String) row.get("OBJECT_GUID"));
		        		deletedSchedule.add((Long) row.get("SCHEDULE_ID"));
		        	}
		        	Criteria scheduleCrit = new Criteria(Column.getColumn("Schedule","SCHEDULE_ID"),deletedSchedule.toArray(new Long[deletedSchedule.size()]),QueryConstants.IN);
		 			CommonUtil.getPersistenceLite().delete(scheduleCrit);
		 			deleteHuaweiServer(objectGuids.toArray(new String[objectGuids.size()]), domainName);
		     	    message = RB.getString("adap.AdminHandler.Successfully_Deleted");
		    	}
		    	else if(action.equalsIgnoreCase("timePeriodChange")) {
		    		// A minimum of -1 means no minimum applies; otherwise a smaller requested
		    		// interval is raised to it. Example: minimum 30 with request 10 stores 30 and
		    		// returns the minimum-interval message. A non-numeric timePeriodText throws
		    		// NumberFormatException.
		    		Long minTime = ServerEventFetch.getMinTime(17179869184L,false);
		        	Long timePeriod = Long.parseLong(timePeriodText);
		    		message = RB.getString("adap.MSHandler.Successfully_Changed_the_Event_Fetch");  
			    	if(minTime.compareTo(-1L) != 0) { 
			    		if(minTime > timePeriod) {
			    			timePeriod = minTime;
			    			message = RB.handleGetObject("adap.MSHandler.minimum_event_fetch_interval", new String[]{minTime.toString()});
						}
					}
			    	ArrayList<Long> schedule_id=new ArrayList<Long>();
		        	Iterator iter = dataObj.getRows("AUDComputerEventRead");
		        	while(iter.hasNext()) {
		        		Row row = (Row)iter.next();
		        		row.set("TIME_PERIOD",timePeriod);
		        		dataObj.updateRow(row);
		        		schedule_id.add((Long) row.get("SCHEDULE_ID"));
		        	}
		        	CommonUtil.getPersistence().update(dataObj);
		        	// The schedulers get the new period in minutes, with all affected schedule IDs
		        	// in one call.
		        	HashMap map = new HashMap();
		        	map.put("TIME_PERIOD",timePeriod);
		        	map.put("UNIT_OF_TIME", "Minutes");
		        	map.put("SCHEDULE_ID",schedule_id.toArray(new Long[schedule_id.size()] ));
		        	SchedulerUtil.updatePeriodicScheduler(map);
				}	
				
			} else {
				message="Data Object is empty";
			}
    	}
		EventDataUtil.getComputerDetails(null, null);
		return message;
    }
    
    /**
     * For each host name, removes FA_HYPERMETRO from the cached map at
     * EventDataUtil.domainDetailsMap[domain][server]; missing cache entries are ignored by the
     * empty catch. It then deletes the AUDHuaweiServerDetails rows for the given GUIDs.
     */
    private static void deleteHuaweiServer(String[] hostGuids, String domainName) throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
		Criteria crt = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), hostGuids, QueryConstants.IN);
		sq.addSelectColumns(Arrays.asList(new Column[] {
			Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"),
			Column.getColumn("ADSMComputerGeneralDetails", "NAME")
		}));
		sq.setCriteria(crt);
		
		DataObject dataObject = CommonUtil.getPersistenceLite().get(sq);
		if(dataObject != null && dataObject.containsTable("ADSMComputerGeneralDetails")){
			Iterator<Row> rowIterator =  dataObject.getRows("ADSMComputerGeneralDetails");
		    while(rowIterator.hasNext()){
		    	Row row = rowIterator.next();
		    	String serverName = row.get("NAME").toString();
		    	try{
		    		((HashMap)((HashMap)EventDataUtil.domainDetailsMap.get(domainName)).get(serverName)).remove("FA_HYPERMETRO");
		    	}catch(Exception ex){}
		    }
		}
		Criteria crit = new Criteria(Column.getColumn("AUDHuaweiServerDetails", "OBJECT_GUID"), hostGuids, QueryConstants.IN);
		CommonUtil.getPersistenceLite().delete(crit);
    }
    
    /**
     * Returns true when a general-details row matches both the domain and the GUID, and, if
     * hostName is given, when its NAME or COMMON_NAME also equals hostName. Any exception yields
     * false.
     */
    public static boolean validateHost(final String domainName, final String hostGuid, final String hostName) {
    	boolean isValid = false;
    	try {
    	Criteria c1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
    	c1 = c1.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), hostGuid, QueryConstants.EQUAL));
    	if (hostName != null) {
    		Criteria c2 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, QueryConstants.EQUAL);
    		c2 = c2.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "COMMON_NAME"), hostName, QueryConstants.EQUAL));
    		c1 = c1.and(c2);
    	}
    	Table generalDetails = new Table("ADSMComputerGeneralDetails");
    	SelectQuery sq = new SelectQueryImpl(generalDetails);
    	ArrayList<Column> colList = new ArrayList<Column>();
    	colList.add(Column.getColumn("ADSMComputerGeneralDetails","*"));
    	sq.addSelectColumns(colList);
    	sq.setCriteria(c1);
    	DataObject dataObject = Objects.requireNonNull(CommonUtil.getPersistence()).get(sq);
    	isValid = !dataObject.isEmpty();
    	}catch(Exception e) {}
    	return isValid;
    }
    
    /**
     * Returns the vStore log path, IDs, stored version and the fixed version and scope choices for
     * the computer in the domain. It throws when the join finds nothing, and VSTORE_ID must be
     * stored as an Integer.
     */
    public static JSONObject getDetails(Long computerId, String domainName) throws DataAccessException {
    	Table generalDetails = new Table("ADSMComputerGeneralDetails");
    	SelectQuery sq = new SelectQueryImpl(generalDetails);
    	Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), computerId, QueryConstants.EQUAL);
    	criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
		Join join = new Join("ADSMComputerGeneralDetails" , "AUDComputerEventRead", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
		sq.addJoin(join);
		Join join2 = new Join("AUDComputerEventRead" , "AUDHuaweiServerDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Join join3 = new Join("AUDHuaweiServerDetails" , "AUDHuaweiVstoreDetails", new String[]{"HUAWEI_SERVER_ID"}, new String[]{"HUAWEI_SERVER_ID"}, Join.INNER_JOIN);
		sq.addJoin(join3);
		ArrayList<Column> colList = new ArrayList<Column>();
    	colList.add(Column.getColumn("ADSMComputerGeneralDetails","*"));
    	colList.add(Column.getColumn("AUDHuaweiServerDetails","*"));
    	colList.add(Column.getColumn("AUDComputerEventRead","*"));
    	colList.add(Column.getColumn("AUDHuaweiVstoreDetails","*"));
    	sq.addSelectColumns(colList);
    	sq.setCriteria(criteria);
    	DataObject dataObject = CommonUtil.getPersistence().get(sq);
    	if (dataObject.isEmpty()) {
    		throw new RuntimeException("Unable to find vStore details.");
    	}
    	Row vstoreRow = dataObject.getRow("AUDHuaweiVstoreDetails");
    	String logSharePath = vstoreRow.get("VSTORE_PATH").toString();
    	int vstoreId = (Integer)vstoreRow.get("VSTORE_ID");
    	Long huaweiID = (Long) vstoreRow.get("HUAWEI_SERVER_ID");
    	Row serverRow = dataObject.getRow("AUDHuaweiServerDetails");
    	String selectedVersion = (String)serverRow.get("VERSION");
    	JSONArray versionList = new JSONArray();
    	// Each option pairs a display label with the version code taken from HuaweiNASType; the
    	// stored VERSION is sent separately as selectedVersion.
    	String v5str = "{\"name\":\"V5 Series\",\"value\":\"" + HuaweiNASType.V5.versionCode +"\"}";
		JSONObject jo = new JSONObject(v5str);
		versionList.put(jo);
		String v9000str = "{\"name\":\"9000\",\"value\":\"" + HuaweiNASType.V9000.versionCode +"\"}";
		JSONObject jo1 = new JSONObject(v9000str);
		versionList.put(jo1);
		String v6str = "{\"name\":\"V6 Series\",\"value\":\"" + HuaweiNASType.V6.versionCode +"\"}";
		JSONObject jo3 = new JSONObject(v6str);
		versionList.put(jo3);
    	JSONArray scopeList = new JSONArray();
	    String localStr = "{\"name\":\"Local User\",\"value\":\"LOCAL\"}";
		JSONObject localJO = new JSONObject(localStr);
		scopeList.put(localJO);
		String domainStr = "{\"name\":\"Domain User\",\"value\":\"DOMAIN\"}";
		JSONObject doJO = new JSONObject(domainStr);
		scopeList.put(doJO);
		JSONObject resultantObject = new JSONObject();
    	resultantObject.put("evtFileSharePath", logSharePath);
    	resultantObject.put("isHuawei", true);
    	resultantObject.put("vstoreId", vstoreId);
    	resultantObject.put("serverId", huaweiID);
    	resultantObject.put("versionList", versionList);
    	resultantObject.put("selectedVersion", selectedVersion);
    	// The selected scope is always the constant DOMAIN; the stored IS_LOCAL_USER is not read
    	// here.
    	resultantObject.put("selectedScope", "DOMAIN");
    	resultantObject.put("scopeList", scopeList);
    	return resultantObject;
    }
    
    /**
     * Finds the vStore and server rows by vstoreId and serverId. When isUserUpdate is false, only
     * the log share path changes; when it is true, the version, scope and credentials are
     * replaced. An absent userName or password key clears that field to null. Every exception,
     * including no matching row, is returned as success false with the exception message.
     */
    public static JSONObject setDetails(JSONObject reportReqData, Boolean isUserUpdate) {
    	JSONObject resultantObject = new JSONObject();
    	String message = null;
    	try {
    		int vstoreId = reportReqData.getInt("vstoreId");
    		Long serverId = reportReqData.getLong("serverId");
	    	Table generalDetails = new Table("ADSMComputerGeneralDetails");
	    	SelectQuery sq = new SelectQueryImpl(generalDetails);
	    	Criteria criteria = new Criteria(Column.getColumn("AUDHuaweiVstoreDetails", "VSTORE_ID"), vstoreId, QueryConstants.EQUAL);
	    	criteria =criteria.and(new Criteria(Column.getColumn("AUDHuaweiVstoreDetails", "HUAWEI_SERVER_ID"), serverId, QueryConstants.EQUAL));
	    	Join join = new Join("ADSMComputerGeneralDetails" , "AUDComputerEventRead", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			sq.addJoin(join);
			Join join2 = new Join("AUDComputerEventRead" , "AUDHuaweiServerDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			sq.addJoin(join2);
			Join join3 = new Join("AUDHuaweiServerDetails" , "AUDHuaweiVstoreDetails", new String[]{"HUAWEI_SERVER_ID"}, new String[]{"HUAWEI_SERVER_ID"}, Join.INNER_JOIN);
			sq.addJoin(join3);
	    	sq.setCriteria(criteria);
	    	sq.addSelectColumn(Column.getColumn("AUDHuaweiVstoreDetails", "*"));
	    	sq.addSelectColumn(Column.getColumn("AUDHuaweiServerDetails", "*"));
	    	DataObject dataObject = CommonUtil.getPersistence().get(sq);
	    	Row vstoreRow = dataObject.getRow("AUDHuaweiVstoreDetails");
	    	Row serverRow = dataObject.getRow("AUDHuaweiServerDetails");
	    	if (!isUserUpdate) {
	    		vstoreRow.set("VSTORE_PATH", reportReqData.get("evtFileSharePath"));
	    		dataObject.updateRow(vstoreRow);
	    	} else {
	    		serverRow.set("VERSION", reportReqData.get("selectedVersion"));
	    		serverRow.set("IS_LOCAL_USER", reportReqData.get("selectedScope").equals("LOCAL"));
	    		serverRow.set("USER_NAME", reportReqData.has("userName") ? reportReqData.get("userName") : null);
	    		serverRow.set("PASSWORD", reportReqData.has("password") ? reportReqData.get("password") : null);
	    		dataObject.updateRow(serverRow);
	    	}
	    	
	        CommonUtil.getPersistence().update(dataObject);
	        message = RB.getString("adap_ServerConfig.huawei_nas_save_log_details");
	        resultantObject.put("message", message);
	        resultantObject.put("success", true);
    	} catch (Exception e) {
    		resultantObject.put("message", e.getMessage());
    		resultantObject.put("success", false);
    		e.printStackTrace();
    	}
    	return resultantObject;
    }
    
    /**
     * Returns true when the event's object lies under the configured share and no exclusion rule
     * matches; along the way it fills UserSid, the UNC Path variable and NEW_UNC_NAME in
     * eventTable. shareFinalPath key 8 holds the share's UNC path and key 0 its local path.
     */
    public static boolean checkCriteria (HashMap<String, Object> eventTable, HashMap<Integer, String> shareFinalPath) {
    	Boolean isSatisfied = false;
    	String objectName = (String) eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name"));
    	// object names have the form "(share);/path"
    	String shareName = (objectName.startsWith("(") && objectName.contains(");")) ? objectName.substring(objectName.indexOf("(") + 1, objectName.indexOf(");")) : "";
    	String uncPath = shareFinalPath.get(8);
    	String tempobjname = objectName.replace("/", "\\");
        String configuredShare 	= FilenameUtils.getBaseName(uncPath);
        // Uses WindowsSID when present; otherwise it looks up the user's SID from the account
        // domain and name, removing %, { and } from the result.
        String sid = (eventTable.containsKey("WindowsSID")) ? eventTable.get("WindowsSID").toString() : ADAPObjectCacheAPI.getInstance().getObjectAttrFromLogonName(eventTable.get("Account Domain").toString(),"SAM_ACCOUNT_NAME", eventTable.get("Account Name").toString(),"SID_STRING", "user",null).replace("%","").replace("{", "").replace("}", "");
    	if(!(eventTable.containsKey("UserSid"))) {
    		if(sid != null) {
    			eventTable.put("UserSid", sid);
    		}
    	} 
        // Without DirPath, the local path is the share name wrapped in backslashes, for example
        // "\docs\".
        String localPath = eventTable.containsKey("DirPath") ? eventTable.get("DirPath").toString().replace("/", "\\").toLowerCase() : "\\" + shareName.toLowerCase() + "\\";
        String configuredLP = shareFinalPath.get(0);
        // Drops "c:" from the configured local path so it can be prefix-matched against the
        // device-side paths above.
        String huaweiPath = configuredLP.replace("c:", "");
        
        // Matches on equal share names, or when either path is a prefix of the other, so events on
        // a parent folder or a subfolder of the configured path both qualify.
        if (configuredShare.equals(shareName.toLowerCase()) || localPath.toLowerCase().startsWith(huaweiPath) || huaweiPath.toLowerCase().startsWith(localPath)) {
    		if (!EXCLUDE_FILES_HANDLER.isFileTypePatternMatches(tempobjname) && !EXCLUDE_FILES_HANDLER.isUserExcludeMatches(sid)) {
				isSatisfied = true;
				// Takes the part after ");" with backslashes. Example: UNC \\nas\docs and
				// "(docs);/a/b.txt" gives \\nas\docs\a\b.txt.
				String path = (objectName.startsWith("(") && objectName.contains(");")) ? objectName.substring(objectName.indexOf(");")+2).replace("/", "\\"): objectName.replace("/", "\\");
				eventTable.put(RB.getString("adap.AUDRuleVariables.variable_name.UNC_Path"), uncPath + path);
				// When EndTime is present, the UNC path is rebuilt from whatever follows the
				// configured local path inside the object name.
				if (eventTable.containsKey("EndTime")) {
		            String newFolders = tempobjname.substring(tempobjname.indexOf(configuredLP.replace("c:", "")) + configuredLP.replace("c:", "").length());
		            eventTable.put(RB.getString("adap.AUDRuleVariables.variable_name.UNC_Path"), uncPath + newFolders);
	            }
				if (eventTable.containsKey("NewPath")) {
					String newPath = eventTable.get("NewPath").toString();
					newPath = newPath.substring(newPath.indexOf(");")+2).replace("/", "\\");
					 eventTable.put("NEW_UNC_NAME", uncPath + newPath);
				}
				// A NewFileName of "-" means no new name; otherwise NEW_UNC_NAME is rebuilt from
				// the part of NewPath after the configured local path.
				if (eventTable.containsKey("NewFileName") && !(eventTable.get("NewFileName").equals("-"))) {
					String newLocalPath = eventTable.containsKey("NewPath") ? eventTable.get("NewPath").toString().replace("/", "\\").toLowerCase() : "";
					String newFolders = newLocalPath.substring(newLocalPath.indexOf(configuredLP.replace("c:", "")) + configuredLP.replace("c:", "").length());
			        eventTable.put("NEW_UNC_NAME", uncPath + newFolders);
				}
				// A final exclusion check on the relative path or the stored UNC Path can still
				// reject the event after the fields have been filled.
				if (EXCLUDE_FILES_HANDLER.isPatternMatches(path.toLowerCase()) || EXCLUDE_FILES_HANDLER.isPatternMatches(eventTable.get("UNC Path").toString())) {
					isSatisfied = false;
				}
			}
    	}
    	return isSatisfied;
    }
}
