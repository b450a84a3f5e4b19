/*
 * Resolves NetApp volume names in audit events to junction paths, and keeps the stored volume
 * details for NetApp devices up to date. Volume details come from the device API through
 * NetAppVserver, or, when that fails, from the tab-separated netapp.conf file, and are written to
 * AUDNetappVolumeDetails. A lazily built static cache, volumeDetails, mirrors that table for
 * lookups during event processing and is refreshed after each device update. Failed API calls and
 * missing volumes are counted per key in vserverErrorDetails, which blocks further queries after
 * four errors within an hour; a separate timestamp allows at most one unforced parse of
 * netapp.conf per hour. The public methods also add, enable, disable and delete NetApp filers.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ModifySaclThread;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetAppHandler {
	private static Logger logger = Logger.getLogger(NetAppHandler.class.getName());
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Built once on the first call to getNaVserverDefaultAuditConfig and then shared; callers get
	 * the same mutable map.
	 */
	private static HashMap<String,String> naVserverDefaultAuditConfig = null;
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	private static boolean fetchVolumeDetailsFromServer = true;
	/**
	 * Cache keyed by the lowercased concatenation of domain name and CIFS server name, mapping
	 * each volume name to its junction path. It stays null until the full updateMaps() first runs,
	 * and updateMaps(String) does nothing while it is null.
	 */
	private static volatile HashMap<String, HashMap<String,Object>> volumeDetails = null;
	/**
	 * Maps an error key to a pair: index 0 is the error count in the current window and index 1 is
	 * the time of the last error in milliseconds. Device keys are domain plus CIFS name, and
	 * volume keys add the volume name, all lowercased.
	 */
	private static volatile ConcurrentHashMap<String, AtomicLong[]> vserverErrorDetails = new ConcurrentHashMap<String, AtomicLong[]>();
	/**
	 * Time of the last unforced or forced netapp.conf parse; parseConfFileAndPushToDB compares it
	 * against a one-hour window.
	 */
	private static AtomicLong lastTimeFileProcessed = new AtomicLong(0L);
	
	/**
	 * Together with ERROR_WINDOW: once a key reaches four errors, queries stay blocked until an
	 * hour has passed since its last error.
	 */
	private static final long MAX_ERRORS = 4;
	private static final long ERROR_WINDOW = 60 * 60 * 1000L;
	/**
	 * updateNetappDevice matches this exact text to avoid printing a stack trace when the hourly
	 * limit is hit.
	 */
	private static final String NETAPP_CONF_LIMIT_EXCEEDED_EXCEPTION = "Already parsed netapp.conf within the last hour";
	private static final String NETAPP_API_LIMIT_EXCEEDED_EXCEPTION = "Too many errors connecting to Netapp device recently. Blocked from querying the device for...(domainName: %s, cifsServerName: %s";
	
	static{
		// Read from the stored parameter at class load; Boolean.valueOf yields false for any value
		// other than a case-insensitive "true", including null.
		fetchVolumeDetailsFromServer = Boolean.valueOf(ADSMPersUtil.getFileSyMParameter("NETAPP_FETCH_JUNC_PATH_FROM_SERVER"));
		logger.log(Level.INFO, "NetAppHandler : NETAPP_FETCH_JUNC_PATH_FROM_SERVER : "+fetchVolumeDetailsFromServer);
	}

	/**
	 * Counts an API failure against the device key. If the device is already blocked it returns at
	 * once, so errors raised while blocked neither extend the window nor repeat the log; the
	 * second check logs only on the error that causes the block.
	 */
	private static void handleError(String domainName, String cifsName, Exception e){
		if (!isQueryAllowed(domainName, cifsName)){
			return;
		}
		e.printStackTrace();
		logger.log(Level.WARNING, "Could not contact netapp vserver via API for:"+cifsName+". Reason:" + e.getMessage());
		addErrorCount((domainName+cifsName).toLowerCase());
		if (!isQueryAllowed(domainName, cifsName)){
			logger.log(Level.SEVERE, "Blocked from executing queries during event processing for the netapp device via API for "+cifsName+" - Reason: too many errors");
		}
	}
	
	/**
	 * Counts a lookup in which the API call succeeded but the volume was still absent. The count
	 * goes against the volume key, so a single unknown volume is blocked without blocking the
	 * whole device.
	 */
	private static void handleError(String domainName, String cifsName, String volumeName){
		logger.log(Level.WARNING, "Volume:"+volumeName + " could not be found after querying the Netapp device:" + cifsName);
		addErrorCount((domainName+cifsName+volumeName).toLowerCase());
		if (!isQueryAllowed(domainName, cifsName, volumeName)){
			logger.log(Level.SEVERE, "Blocked from querying the device:" + cifsName + " for volume:" + volumeName);
		}
	}
	
	/**
	 * The count is reset only when the previous last-error time is more than an hour old. Example:
	 * four errors ending at T block the key; an error at T+61 minutes resets the count to 0 and
	 * then raises it to 1. putIfAbsent keeps the first array if two threads create the entry at
	 * once.
	 */
	private static void addErrorCount(String key){
		long time = System.currentTimeMillis();
		if (!vserverErrorDetails.containsKey(key)){
			vserverErrorDetails.putIfAbsent(key, new AtomicLong[]{new AtomicLong(0L), new AtomicLong(0L)});
		}
		if (vserverErrorDetails.get(key)[1].get()+ERROR_WINDOW < time){
			vserverErrorDetails.get(key)[0].set(0L);
		}
		vserverErrorDetails.get(key)[0].incrementAndGet();
		// Keeps the later of the stored and current times, so a thread with an older timestamp
		// cannot move the window back.
		vserverErrorDetails.get(key)[1].updateAndGet(x -> {return x < time? time : x;});
	}
	
	private static boolean isQueryAllowed(String domainName, String cifsName){
		String key = (domainName+cifsName).toLowerCase();
		return isQueryAllowed(key);
	}
	
	private static boolean isQueryAllowed(String domainName, String cifsName, String volumeName){
		String key = (domainName+cifsName+volumeName).toLowerCase();
		return isQueryAllowed(key);
	}
	
	/**
	 * Creates an empty entry on first use, so every key ever checked stays in the map. Example:
	 * count 4 with the last error 59 minutes ago returns false; the same count 61 minutes later
	 * returns true.
	 */
	private static boolean isQueryAllowed(String key){
		long currentTime = System.currentTimeMillis();
		if (!vserverErrorDetails.containsKey(key)){
			vserverErrorDetails.putIfAbsent(key, new AtomicLong[]{new AtomicLong(0L), new AtomicLong(0L)});
		}
		AtomicLong[] arr = vserverErrorDetails.get(key);
		AtomicLong numErrors = arr[0];
		AtomicLong lastErrTime = arr[1];
		if (numErrors.get() >= MAX_ERRORS && lastErrTime.get()+ERROR_WINDOW >= currentTime){
			return false;
		}
		return true;
	}
	
	/*
	 * This method should update the maps with all vserver and volume details.
	 */
	private static void updateMaps() throws Exception{
		// update volumeDetails map
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
		// Selects devices whose MACHINE_TYPE_LONG equals either 524288 or 1048576, the two values
		// that updateNetAppFilers swaps between on enable and disable.
		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 524288L, 0).or(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 1048576L,0);
		query.addJoin(new Join("AUDComputerEventRead","ADSMComputerGeneralDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2));
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		Iterator rows = dataObject.getRows("ADSMComputerGeneralDetails");
		// guidToKey turns each volume row's OBJECT_GUID into the cache key; keyToGuid is filled
		// but not read here.
		HashMap<String,String> guidToKey = new HashMap<String,String>();
		HashMap<String,String> keyToGuid = new HashMap<String,String>();
		while (rows.hasNext()){
			Row row = (Row) rows.next();
			String objectGUID = (String) row.get("OBJECT_GUID");
			String cifsServerName = (String)row.get("NAME");
			String domainName = (String) row.get("DOMAIN_NAME");
			String key = (domainName+cifsServerName).toLowerCase();
			guidToKey.put(objectGUID.toLowerCase(), key);
			keyToGuid.put((domainName+cifsServerName).toLowerCase(), objectGUID.toLowerCase());
		}

		query = new SelectQueryImpl(Table.getTable("AUDNetappVolumeDetails"));
		query.addSelectColumn(Column.getColumn("AUDNetappVolumeDetails", "*"));
		dataObject = CommonUtil.getPersistence().get(query);
		rows = dataObject.getRows("AUDNetappVolumeDetails");
		// Entries are only added or overwritten, never removed, so volumes deleted from the table
		// remain cached until the JVM restarts.
		if (volumeDetails == null){
			volumeDetails = new HashMap<>();
		}
		while (rows.hasNext()){
			Row row = (Row) rows.next();
			String objectGUID = (String) row.get("OBJECT_GUID");
			// A volume row whose GUID is not among the selected devices gets a null key, and its
			// volumes are cached under null.
			String key = guidToKey.get(objectGUID.toLowerCase());
			if (!volumeDetails.containsKey(key)){
				volumeDetails.put(key, new HashMap<>());
			}
			// Volume names are cached with the case stored in the table, while getNaVserverVolPath
			// looks them up lowercased; netapp.conf rows are stored lowercased.
			String volName = (String) row.get("VOLUME_NAME");
			String junctionPath = (String) row.get("JUNCTION_PATH");
			if (!volumeDetails.get(key).containsKey(volName)){
				volumeDetails.get(key).put(volName, junctionPath);
			}
			else{
				// Replaces the path only when it differs ignoring case, so a change in case alone
				// keeps the older value.
				if (!((String)volumeDetails.get(key).get(volName)).equalsIgnoreCase(junctionPath)){
					volumeDetails.get(key).put(volName, junctionPath);
				}
			}
		}
	}
	
	/*
	 * This method should be called only whenever we fetch netapp volumes via API or netapp.conf. 
	 */
	private static void updateMaps(String objectGUID) throws Exception{
		// Incremental refresh for one device. It is skipped until the full cache exists, which
		// getNaVserverVolPath and doNetappVolumeEligibilityCheck build first.
		if (volumeDetails == null){
			return;
		}
		// update volumeDetails map
		Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGUID, 2);
		DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",criteria);
		// Assumes the GUID has a general-details row; getFirstRow is used without a check.
		Row row = dataObject.getFirstRow("ADSMComputerGeneralDetails");
		String cifsServerName = (String)row.get("NAME");
		String domainName = (String) row.get("DOMAIN_NAME");
		String key = (domainName+cifsServerName).toLowerCase();
		
		criteria = new Criteria(Column.getColumn("AUDNetappVolumeDetails", "OBJECT_GUID"), objectGUID, 2);
		dataObject = CommonUtil.getPersistence().get("AUDNetappVolumeDetails", criteria);
		Iterator rows = dataObject.getRows("AUDNetappVolumeDetails");
		while (rows.hasNext()){
			row = (Row) rows.next();
			// If the device has no volume rows, no empty entry is created, so getNaVserverVolPath
			// still sees the key as missing.
			if (!volumeDetails.containsKey(key)){
				volumeDetails.put(key, new HashMap<>());
			}
			String volName = (String) row.get("VOLUME_NAME");
			String junctionPath = (String) row.get("JUNCTION_PATH");
			if (!volumeDetails.get(key).containsKey(volName)){
				volumeDetails.get(key).put(volName, junctionPath);
			}
			else{
				if (!((String)volumeDetails.get(key).get(volName)).equalsIgnoreCase(junctionPath)){
					volumeDetails.get(key).put(volName, junctionPath);
				}
			}
		}
	}

	/**
	 * Configures a NetApp vserver from the form data in naVserver and returns a map with msgTxt,
	 * msgType ("success" or "failure") and, on a policy failure, linkMsg. Any exception turns into
	 * a failure whose text is the exception message.
	 */
	public static HashMap<String, Object> addNetAppVserverEmber(NetAppVserver naVserver) throws Exception {
		String message="";
		String objectGuid = naVserver.guid;
		HashMap<String, Object> retMap = new HashMap<String, Object>();
		String msgType = "success";
		String linkMsg = null;
		try {
			DataObject msObj = null;
			long fsMachineType = 0;
			// Three cases follow: an already configured filer only has new shares added; an
			// existing AUDComputerEventRead row is updated; otherwise a new row is added.
			// fsMachineType stays 0 in the first case, so the scheduler at the end runs only in
			// the other two.
			boolean isNetAppServer = ServerConfigAPI.isConfiguredNetAppFiler(objectGuid);			
			Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0);
			msObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
			if(isNetAppServer) {
				ArrayList<String> shareNameList = naVserver.shareLocations;
				ArrayList<String> conShareList = FileServerHandler.getConfiguredShares(naVserver.cifsHostName, naVserver.domainName, null);
				// Drops shares that are already configured, so only newly requested shares are
				// added. Example: requested [a, b] with [b] configured leaves [a].
				for (int i = 0; i < conShareList.size(); i++) {
					if(shareNameList.contains(conShareList.get(i)))
						shareNameList.remove(conShareList.get(i));	
				}
				naVserver.setShareLocations(shareNameList);
				message = rb.getString("adap.NetAppHandler.File_Shares_are_added_successfully_for_auditing");
			} else if (msObj != null && !msObj.isEmpty()) {
				Row fsRow = NetAppVserverDBHandler.getNaVserverRow(msObj, naVserver);
				msObj.updateRow(fsRow);
				CommonUtil.getPersistence().update(msObj);
				fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
				message = rb.getString("adap.NetAppHandler.Successfully_configured_NetApp_Filer");
			} else {
				DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
				Row fsRow = NetAppVserverDBHandler.getNaVserverRow(dataObj, naVserver);
				dataObj.addRow(fsRow);
				CommonUtil.getPersistence().add(dataObj);
				fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");
				message = rb.getString("adap.NetAppHandler.Successfully_configured_NetApp_Filer");
			}
			// A MESSAGE value set in the vserver's hashtable replaces the success text.
			if (naVserver.getHashtable().get("MESSAGE") != null) {
				message = (String) naVserver.getHashtable().get("MESSAGE");
			}
			if(isNetAppServer) {
				AudFileMonitorCriteriaHandler.addFileServersShares(naVserver.domainName, naVserver.cifsHostName, naVserver.shareLocations, false);
			} else {
				AudFileMonitorCriteriaHandler.addFileServersShares(naVserver.getHashtable(), false);
			}
			Hashtable hash = naVserver.getHashtable();
			hash.put("setSACL", naVserver.isApplyDefaultSaclPolicy);
			FileServerHandler.addFileShares(naVserver.getHashtable(), false);
			if (naVserver.isApplyDefaultSaclPolicy)
				new ModifySaclThread(naVserver.getHashtable());
			// The audit policy is applied only when the database entry succeeded and the user
			// asked for the default policy; it is synced only when both steps succeeded.
			boolean isSuccess = NetAppVserverDBHandler.updateEntry(naVserver);
			if(isSuccess){
				if(naVserver.isApplyDefaultAuditPolicy){
					isSuccess = naVserver.applyAuditPolicyInDevice(true,true);
				}
				if (isSuccess){
					naVserver.syncAuditPolicyWithDevice(true);
				}
			}
			// An error message recorded on the vserver during the steps above replaces any earlier
			// message.
			if(naVserver.errMessage != null)
				message = naVserver.errMessage ;
			
			// Flags are isNew=true, update the cache, skip the throttle, so a new device always
			// queries the API and a failed call forces a netapp.conf parse.
			updateNetappDevice(naVserver.domainName, naVserver.cifsHostName, naVserver, true, true, false);
			// Runs the scheduler only when the saved machine type contains the 524288 bit.
			if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(new Long[] {524288L})))
				FileServerHandler.runEventScheduler((Long) naVserver.getHashtable().get("SCHEDULE_ID"));
			FileServerHandler.addFileUpdateDetails(naVserver.getHashtable(), false);
			// Success is decided by the message text: any message lacking "successfully", such as
			// an error message from the steps above, is reported as a failure with a link.
			if (!message.toLowerCase().contains("successfully")) {
				msgType = "failure";
				linkMsg = rb.getString("adap.common.text.policy_update_link.click_here");
				retMap.put("linkMsg", linkMsg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			message = ex.getMessage();
			msgType =  "failure";
		}
		retMap.put("msgTxt", message);
		retMap.put("msgType", msgType);
		return retMap;
	}

	public static HashMap<String, String> getNaVserverDefaultAuditConfig() {
		if(naVserverDefaultAuditConfig == null) {
			naVserverDefaultAuditConfig = new HashMap<String, String>(); 
			naVserverDefaultAuditConfig.put("EVT_VOLUME_NAME", "cifs_audit_log");
			naVserverDefaultAuditConfig.put("EVT_VOLUME_SIZE", "3GB");
			naVserverDefaultAuditConfig.put("EVT_FILE_JUNCTION_PATH", "/cifs_audit_log");
			naVserverDefaultAuditConfig.put("EVT_FILE_FORMAT", "evtx");
			naVserverDefaultAuditConfig.put("EVT_FILE_NAME", "audit_.evtx");
			naVserverDefaultAuditConfig.put("MSG_DLL_FILE", "netappCMAuditMsg.dll");
			naVserverDefaultAuditConfig.put("ROTATE_TYPE", "size");
			naVserverDefaultAuditConfig.put("ROTATE_LIMIT", "10");
			naVserverDefaultAuditConfig.put("ROTATE_SIZE", "209715200");
			naVserverDefaultAuditConfig.put("ROTATE_SIZE_STR", "200MB");
		}
		return naVserverDefaultAuditConfig;
	}
	
	/** Stores the volume junction paths (volume name to path) read from a vserver, for the host of the domain. */
	public static void setNaVserverVolPaths(String domainName, String hostName, HashMap<String, String> volPaths) throws Exception {
		HashMap<String, HashMap<String, Object>> volumeDetails = new HashMap<String, HashMap<String, Object>>();
		for (String volumeName : volPaths.keySet()) {
			HashMap<String, Object> volume = new HashMap<String, Object>();
			volume.put("JUNCTION_PATH", volPaths.get(volumeName));
			volumeDetails.put(volumeName, volume);
		}
		NetAppVserverDBHandler.updateVolumes((String) EventDataUtil.getComputerProperties(domainName, hostName).get("OBJECT_GUID"), volumeDetails);
	}

	/**
	 * Applies Enable, Disable, Delete or timePeriodChange to the AUDComputerEventRead rows whose
	 * COMPUTER_ID is in msIDs. If msIDs is null, nothing changes and the default success text is
	 * returned; any other action name also keeps that text.
	 */
	public static String updateNetAppFilers(String domainName, String action, ArrayList msIDs, String timePeriodText, int fetchMode) throws Exception {
		String message = rb.getString("adap.ConfiguredNetAppFilers.Successfully_updated_NetApp_Filer_Auditing_Details");
		Criteria criteria = null;
		Long[] id = null;
		logger.log(Level.INFO, "msIDs" + msIDs);
		if (msIDs!= null) {
			// msIDs must hold Long values; the casts throw otherwise.
			id = new Long[msIDs.size()];
			for (int i = 0; i < id.length; i++) {
				id[i] = (Long) msIDs.get(i);
			}
			criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), id, 8);
			DataObject dataObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
			if (!dataObj.isEmpty()) {
				if (action.equalsIgnoreCase("Enable")) {
					Integer licenseCount = MSHandler.getLicenseCount(256L);
					logger.log(Level.INFO, "licenseCount is "+licenseCount);
					int enableCount = ServerConfigAPI.getConfiguredNasCount();
					logger.log(Level.INFO, "enableCount is "+enableCount);
					// Enables one ID at a time while the license count exceeds the configured
					// count, raising enableCount after each one. Example: licenseCount 5 and
					// enableCount 4 enables the first ID, and later IDs get the limit message,
					// which overwrites the started message.
					for (int i=0; i< msIDs.size(); i++) {
						Criteria enableCrit = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), msIDs.get(i),
								0);
						// Assumes each ID matched a row; an ID with no row gives a null enableRow.
						Row enableRow = dataObj.getRow("AUDComputerEventRead", enableCrit);
						if (licenseCount > enableCount) {
							long machineType = (Long)enableRow.get("MACHINE_TYPE_LONG");
							// Moves bit 1048576 to bit 524288, or otherwise bit 512 to bit 256,
							// keeping all other bits. Example: 1048576|8 becomes 524288|8.
							if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[] {1048576L}))) {
								machineType = (machineType | 524288L);
								machineType = (machineType & ~1048576L);
							} else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[] {512L}))) {
								machineType = (machineType | 256L);
								machineType = (machineType & ~512L);
							}
							enableRow.set("MACHINE_TYPE_LONG", machineType);
							message = rb.getString("adap.NetAppHandler.event_collection_from_the_selected_NetApp_Filer_has_been_started");
							dataObj.updateRow(enableRow);
							enableCount++;
							// The update is written once per enabled row, so rows enabled before a
							// failure stay enabled.
							CommonUtil.getPersistence().update(dataObj);
							EventSchedulerUtil.enableDisableScheduler((Long)enableRow.get("SCHEDULE_ID"), "Enable");
						} else if (licenseCount > 0) {
							message = rb.handleGetObject("adap.MSHandler.License_Level_Exceed_You_can_enable_only_limited_NetApp_Filer",new String[] {Integer.toString(licenseCount)});						
						} else {
							message = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
						}
					}

				} else if (action.equalsIgnoreCase("Disable")) {
					// Reverses the Enable swap for every selected row and disables its scheduler;
					// the rows are written in a single update after the loop.
					Iterator iter = dataObj.getRows("AUDComputerEventRead");
					while (iter.hasNext()) {
						Row row = (Row) iter.next();
						long machineType = (Long) row.get("MACHINE_TYPE_LONG");
						if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[] {524288L}))) {
							machineType = (machineType | 1048576L);
							machineType = (machineType & ~524288L);
						} else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[] { 256L}))) {
							machineType = (machineType | 512L);
							machineType = (machineType & ~256L);
						}
						row.set("MACHINE_TYPE_LONG", machineType);
						dataObj.updateRow(row);
						EventSchedulerUtil.enableDisableScheduler((Long)row.get("SCHEDULE_ID"), "Disable");
					}
					CommonUtil.getPersistence().update(dataObj);
					message = rb.getString("adap.NetAppHandler.event_collection_from_the_selected_NetApp_Filer_has_been_stopped");
				} else if (action.equalsIgnoreCase("Delete")) {
					// Deletes the shares, schedules, NetApp audit details and vserver entries of
					// the selected servers, and removes their GUIDs from the domain's policy
					// security filter.
					ArrayList<String>  objectGuids = new  ArrayList<String>();
					FileServerHandler.deleteSharesForServers(id);
					ArrayList<Long>  deletedSchedule = new ArrayList<Long>();
					Iterator iter = dataObj.getRows("AUDComputerEventRead");
					while (iter.hasNext()) {
						Row row = (Row) iter.next();
						objectGuids.add((String) row.get("OBJECT_GUID"));
						long  machineType = (Long) row.get("MACHINE_TYPE_LONG");
						machineType = (machineType & ~256L);
						machineType = (machineType & ~512L);
						logger.log(Level.INFO, "machineType:"+machineType );
						deletedSchedule.add((Long) row.get("SCHEDULE_ID"));
					}
					Criteria scheduleCrit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), deletedSchedule.toArray(new Long[deletedSchedule.size()]), 8);
					CommonUtil.getPersistenceLite().delete(scheduleCrit);
					NetappFilerHandler.deleteNetAppAuditDetails(objectGuids.toArray(new String[objectGuids.size()]));
					NetAppVserverDBHandler.deleteEntry(objectGuids.toArray(new String[objectGuids.size()]));		
					GpoHandler.removeSecurityFilter(domainName, "ADAuditPlusPolicy", objectGuids.toArray(new String[objectGuids.size()]));
					message = rb.getString("adap.AdminHandler.Successfully_Deleted");
				} else if(action.equalsIgnoreCase("timePeriodChange")) {
					// The message returned by the fetch-mode update is passed back unchanged.
					message = ServerEventFetch.updateEventFetchMode(dataObj, timePeriodText, 256L, fetchMode, null);
				}
			}
			else {
				message = "Data Object is empty";
			}
		}
		// Called after every action, including the null msIDs case.
		EventDataUtil.getComputerDetails(null, null);
		return message;
	}
	
	/**
	 * Refreshes every device with either machine-type value through its API. After the first API
	 * failure, netapp.conf is force-parsed once for the whole run, and later failures do not parse
	 * it again.
	 */
	public static void updateNetappDevices() throws Exception {
		
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 524288L, 0).or(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 1048576L,0);
		query.addJoin(new Join("AUDComputerEventRead","ADSMComputerGeneralDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2));
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		Iterator rows = dataObject.getRows("ADSMComputerGeneralDetails");
		boolean wasConfFileParsed = false;
		while(rows.hasNext()){
			Row row = (Row) rows.next();
			
			String objectGUID = (String) row.get("OBJECT_GUID");
			String cifsServerName = (String)row.get("NAME");
			String domainName = (String) row.get("DOMAIN_NAME");
			
			try{
				NetAppVserver vserver = new NetAppVserver(objectGUID, domainName, cifsServerName);
				// Each device gets its own try, so one failure does not stop the others.
				updateNetappViaAPI(vserver);
			}catch (Exception e){
				//If there is error on API and we haven't yet gone to conf file to parse
				handleError(domainName, cifsServerName, e);
				if (!wasConfFileParsed){
					try{
						// Here the cache is not updated by the parse; the full updateMaps below
						// covers it if the cache exists.
						parseConfFileAndPushToDB(false, true);
					}catch (Exception ex){
						ex.printStackTrace();
					}
					wasConfFileParsed = true;
				}
				e.printStackTrace();
			}
		}
		
		if (volumeDetails != null){
			updateMaps();
		}
	}
	
	/**
	 * Optional flags, in order: isNew (default false), isUpdateMaps (default true), isCheckAllowed
	 * (default true). Returns null when the API call succeeds, otherwise the API failure message,
	 * even if the netapp.conf fallback then succeeds.
	 */
	private static String updateNetappDevice(String domainName, String cifsServerName, NetAppVserver naVserver, boolean... flags){
		boolean isNew = flags.length > 0 ? flags[0] : false;
		boolean isUpdateMaps = flags.length > 1 ? flags[1]: true;
		boolean isCheckAllowed = flags.length > 2 ? flags[2]: true;
		if (domainName == null || cifsServerName == null){
			return null;
		}
		boolean isQueryAllowed = true;
		try{
			// A blocked device throws into the catch below, so it skips the API and goes straight
			// to the netapp.conf fallback; handleError then returns early and does not count it.
			if (isCheckAllowed && !isQueryAllowed(domainName, cifsServerName)){
				isQueryAllowed = false;
				throw new Exception(String.format(NETAPP_API_LIMIT_EXCEEDED_EXCEPTION, domainName, cifsServerName));
			}
			if (naVserver == null){
				naVserver = new NetAppVserver(null, domainName, cifsServerName);
			}
			updateNetappViaAPI(naVserver);
			if (isUpdateMaps){
				updateMaps(naVserver.guid);
			}
			return null;
		}catch (Exception e){
			handleError(domainName, cifsServerName, e);
			if (isQueryAllowed){
				logger.log(Level.WARNING, "Could not access Netapp API. Reason:"+e.getMessage());
				logger.log(Level.WARNING, "Going to try to parse netapp.conf");
			}
			try{
				// New devices and calls that skip the throttle force the parse; other calls are
				// subject to the one-hour limit.
				parseConfFileAndPushToDB(false, isNew || !isCheckAllowed);
				if (isUpdateMaps){
					updateMaps(naVserver.guid);
				}
				return e.getMessage();
			}catch (Exception ex){
				// The hourly limit is expected and not printed; other parse failures are printed,
				// and the API message is still returned.
				if (!ex.getMessage().equalsIgnoreCase(NETAPP_CONF_LIMIT_EXCEEDED_EXCEPTION)){
					ex.printStackTrace();
				}
			}
			return e.getMessage();
		}
	}
	
	private static void updateNetappViaAPI(NetAppVserver netAppVserver) throws Exception{
		netAppVserver.updateVserverDetails();
	}
	
	/**
	 * Builds the cache if needed, then returns the cached junction path for the volume, or null. A
	 * device with no cached volumes triggers a refresh, and so does a missing volume unless that
	 * volume is blocked.
	 */
	private static String getNaVserverVolPath(String domainName, String cifsServerName, String volName) throws Exception {
		if (volumeDetails == null){
			updateMaps();
		}
		if(domainName == null || cifsServerName == null || volName == null){
			return null;
		}
		volName = volName.toLowerCase();
		String key = (domainName+cifsServerName).toLowerCase();
		if (volumeDetails.get(key) == null || volumeDetails.get(key).isEmpty()){
			// This refresh skips the throttle, so a device with no cached volumes always queries
			// the API again.
			updateNetappDevice(domainName, cifsServerName, null, false, true, true);
			if (volumeDetails.get(key) == null || volumeDetails.get(key).isEmpty()){
				return null;
			}
		} else {
			if (volumeDetails.get(key).get(volName) == null){
				if (!isQueryAllowed(domainName, cifsServerName, volName)){
					return null;
				}
				String exMessage = updateNetappDevice(domainName, cifsServerName, null, false, true, true);
				// An error is counted only when the API call succeeded and the volume is still
				// missing; failed calls are counted against the device instead.
				if (exMessage == null && volumeDetails.get(key).get(volName) == null){
					handleError(domainName, cifsServerName, volName);
				}
			}
		}
		return (String)volumeDetails.get(key).get(volName);
	}

	/**
	 * Sets OBJECT_JUNC_PATH, or rewrites NEW_UNC_NAME when isNewUnc is true, to the object's
	 * junction path, and returns whether a path was found. A name starting with "/" is used
	 * unchanged.
	 */
	public static boolean setNaVserverEventObjJuncPath(HashMap<String, Object> eventTable, boolean isNewUnc) {
		boolean isSuccess = false;
		String objJuncPath = null;
		String objectName = null;
		if(isNewUnc)
			objectName = (String) eventTable.get("NEW_UNC_NAME");
		else 
			objectName = (String) eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name"));
		if(objectName == null)
			return false;
		if(objectName.startsWith("/")){
			objJuncPath = objectName;
		}
		else{
			// A VolumeJunctionPath already in the event is reused, and a newly looked-up one is
			// stored there so that later calls on the same event skip the lookup.
			String volJuncPath = (String) eventTable.get("VolumeJunctionPath");
			if(volJuncPath == null){
				// The volume name lies between the first character and the first ");". Example:
				// "(vol1);/dir/a.txt" gives "vol1".
				String volName = objectName.substring(1, objectName.indexOf(");"));
				try {
					volJuncPath = getNaVserverVolPath((String) eventTable.get("DomainName"),
							(String) eventTable.get("DomainController"), volName);
					// A failed lookup stores null, so the next call on the same event tries again.
					eventTable.put("VolumeJunctionPath", volJuncPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(volJuncPath != null){
				// A root junction "/" becomes empty so the result does not start with "//".
				// Example: junction "/vol1" makes "(vol1);/dir/a.txt" into "/vol1/dir/a.txt", and
				// junction "/" makes it "/dir/a.txt". The greedy pattern removes everything up to
				// the last ");".
				volJuncPath = volJuncPath.equals("/")?"":volJuncPath;
				objJuncPath = objectName.replaceFirst(".*\\);", volJuncPath);
			}
		}
		if(objJuncPath != null){
			eventTable.put(isNewUnc?"NEW_UNC_NAME":"OBJECT_JUNC_PATH", objJuncPath);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Optional flags, in order: isUpdateMaps (default false) and forceParse (default false).
	 * Without forceParse, a call within an hour of the last parse throws the limit exception
	 * before the file is opened.
	 */
	public static void parseConfFileAndPushToDB(boolean... flags) throws Exception {
		boolean isUpdateMaps = flags.length > 0 ? flags[0] : false;
		boolean forceParse = flags.length > 1 ? flags[1] : false;
		BufferedReader br = null;
		Long currentTime = System.currentTimeMillis();
		if (!forceParse && currentTime < lastTimeFileProcessed.get() + 3600000L){
			throw new Exception(NETAPP_CONF_LIMIT_EXCEEDED_EXCEPTION);
		}
		try {
			logger.log(Level.INFO,"Going to parse netapp.conf");
			// The time is recorded before the file is read, so a failed parse also starts the
			// one-hour limit.
			lastTimeFileProcessed.updateAndGet(x -> {return x < currentTime? currentTime: x;});
			String fileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netapp.conf";
			HashMap<String, HashMap<String,HashMap<String,String>>> volumeMap = new HashMap<>();
			HashMap<String,String> cifsNameToGUID = new HashMap<>();
			HashMap<String,String> guidToCIFSName = new HashMap<>();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Only lines starting with "volume_junction_path" are used; their tab-separated
				// fields 1 to 3 are the CIFS name, volume name and junction path, all lowercased.
				// A later line for the same CIFS and volume replaces an earlier one.
				if (line.startsWith("volume_junction_path")) {
					String[] values = line.trim().split("\t");
					String cifsName = values[1].toLowerCase().trim();
					String volumeName = values[2].toLowerCase().trim();
					String volPath = values[3].toLowerCase().trim();
					if (!volumeMap.containsKey(cifsName)){
						volumeMap.put(cifsName, new HashMap<String,HashMap<String,String>>());
					}
					HashMap<String, String> tmp = new HashMap<>();
					tmp.put("CIFS_NAME", cifsName);
					tmp.put("VOLUME_NAME", volumeName);
					tmp.put("VOLUME_PATH", volPath);
					volumeMap.get(cifsName).put(volumeName, tmp);
				}
			}
			if (!volumeMap.isEmpty()){
				logger.log(Level.INFO,"Finished parsing netapp.conf. Going to update DB");
				SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
				query.addJoin(new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2));
				query.setCriteria(new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 524288L, 0)
				.or(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), 1048576L,0));
				query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
				DataObject dataObject = CommonUtil.getPersistence().get(query);
				Iterator rows = dataObject.getRows("ADSMComputerGeneralDetails");
				while(rows.hasNext()){
					Row row = (Row) rows.next();
					String cifsName = ((String)row.get("NAME")).toLowerCase();
					String objectGUID = ((String)row.get("OBJECT_GUID")).toLowerCase();
					cifsNameToGUID.put(cifsName, objectGUID);
					guidToCIFSName.put(objectGUID, cifsName);
				}
				Criteria criteria = null;
				boolean update = false;
				// Matches existing volume rows for every CIFS name in the file. A name with no
				// configured device adds a null GUID to the criteria.
				for (String cifsName: volumeMap.keySet()){
					if (criteria == null){
						criteria = new Criteria(Column.getColumn("AUDNetappVolumeDetails", "OBJECT_GUID"), cifsNameToGUID.get(cifsName), 2, false);
					}
					else{
						criteria = criteria.or(Column.getColumn("AUDNetappVolumeDetails", "OBJECT_GUID"), cifsNameToGUID.get(cifsName), 2, false);
					}
				}
				dataObject = CommonUtil.getPersistence().get("AUDNetappVolumeDetails",criteria);
				rows = dataObject.getRows("AUDNetappVolumeDetails");
				while(rows.hasNext()){
					Row row = (Row) rows.next();
					String volName = ((String) row.get("VOLUME_NAME")).toLowerCase();
					String volPath = ((String) row.get("JUNCTION_PATH")).toLowerCase();
					String guid = (String) row.get("OBJECT_GUID");
					String cifsName = guidToCIFSName.get(guid.toLowerCase());
					// Rows that match a file entry are updated if the path differs and are then
					// removed from volumeMap, so what remains are only new volumes.
					if (volumeMap.containsKey(cifsName) && volumeMap.get(cifsName).containsKey(volName)){
						if (!volumeMap.get(cifsName).get(volName).get("VOLUME_PATH").equalsIgnoreCase(volPath)){
							row.set("JUNCTION_PATH", volumeMap.get(cifsName).get(volName).get("VOLUME_PATH"));
							update = true;
							dataObject.updateRow(row);
						}
						volumeMap.get(cifsName).remove(volName);
					}
				}
				if (update){
					CommonUtil.getPersistence().update(dataObject);
				}
				dataObject = CommonUtil.getPersistence().constructDataObject();
				for (String key: volumeMap.keySet()){
					HashMap<String,HashMap<String,String>> volumes = volumeMap.get(key);
					for (String volumeName: volumes.keySet()){
						HashMap<String,String> tmp = volumes.get(volumeName);
						Row row = new Row("AUDNetappVolumeDetails");
						// Volumes for CIFS names with no configured device are skipped.
						if (cifsNameToGUID.containsKey(tmp.get("CIFS_NAME"))){
							row.set("OBJECT_GUID", cifsNameToGUID.get(tmp.get("CIFS_NAME")));
							row.set("VOLUME_NAME", tmp.get("VOLUME_NAME"));
							row.set("JUNCTION_PATH", tmp.get("VOLUME_PATH"));
							dataObject.addRow(row);
						}
					}
				}
				if (!dataObject.isEmpty()){
					CommonUtil.getPersistence().add(dataObject);
				}
				logger.log(Level.INFO,"Finished updating DB. Going to update cache...");
				if (isUpdateMaps && volumeDetails != null){
					try{
						updateMaps();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				logger.log(Level.INFO, "Finished updating cache with updated netapp details");
			}
			else{
				logger.log(Level.INFO, "No information found in netapp.conf");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(rb.getString("adap.netapp.conf_parse_error_file"));
		} catch (DataAccessException e){
			e.printStackTrace();
			throw new Exception(rb.getString("adap.netapp.conf_parse_error_db"));
		}catch (Exception e){
			e.printStackTrace();
			throw new Exception(rb.getString("adap.netapp.conf_parse_error_format"));
		} finally{
			if (br != null){
				br.close();
			}
		}
	}
	
	/**
	 * Refreshes the device without the throttle, then throws if AUDNetappVolumeDetails still has
	 * no rows for its GUID. The API failure message, if any, is appended to the reason.
	 */
	public static void doNetappVolumeEligibilityCheck(String domainName, String cifsServerName, NetAppVserver naVserver) throws Exception{
		logger.log(Level.INFO, "Checking if Netapp device is eligible for event fetch: "+cifsServerName);
		// The cache must exist before updateNetappDevice, or its per-device updateMaps would do
		// nothing.
		if (volumeDetails == null){
			updateMaps();
		}
		String exMessage = updateNetappDevice(domainName, cifsServerName, naVserver, false, true, false);
		if (!volExistsInDB(naVserver.guid)){
			logger.log(Level.SEVERE, "Netapp server:"+cifsServerName+" is not eligible for event fetch. Volume details missing");
			if (exMessage != null){
				throw new Exception(rb.getString("adap.netapp.event_fetch.volume_na_reason")+exMessage);
			}
			throw new Exception(rb.getString("adap.netapp.event_fetch.volume_na"));
		}
	}
	
	/**
	 * A database error counts as no volumes.
	 */
	private static boolean volExistsInDB(String objectGUID){
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDNetappVolumeDetails"));
		query.setCriteria(new Criteria(Column.getColumn("AUDNetappVolumeDetails", "OBJECT_GUID"), objectGUID, 2));
		query.addSelectColumn(Column.getColumn("AUDNetappVolumeDetails","*"));
		try {
			return !CommonUtil.getPersistence().get(query).isEmpty();
		} catch (DataAccessException e) {
			return false;
		}
	}
	
	/**
	 * Returns true if a vserver details row is joined to a general-details row with this domain
	 * and name; any exception gives false.
	 */
	public static boolean isExistingServer(String hostName,String domainName){
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDNetAppVserverDetails"));
			query.addJoin(new Join("AUDNetAppVserverDetails", "ADSMComputerGeneralDetails", new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2));
			query.addSelectColumn(Column.getColumn("AUDNetAppVserverDetails","NETAPP_VSERVER_ID"));
			query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"));
			query.setCriteria(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 2, false)
					.and(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, 2, false));
			if(!CommonUtil.getPersistence().get(query).isEmpty()){
				return true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Runs only when machineType equals exactly 256, not when that bit is merely set, and only for
	 * a known vserver. The refresh skips the throttle, its message is only logged, and exceptions
	 * are swallowed.
	 */
	public static void updateVolumesforVserver(Long machineType, String hostName,String domainName){
		try{
			if(machineType.equals(256L)){
				if(isExistingServer(hostName, domainName)){
					NetAppVserver naVserver = new NetAppVserver(null,domainName,hostName);
					String exMessage = updateNetappDevice(domainName, hostName, naVserver, false, true, false);
					logger.info("Add Shares::Netapp volumes updation message: "+exMessage);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
