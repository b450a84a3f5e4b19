/*
 * Reconciles devices reported by another integrated product with local domain and workgroup device
 * records, marking each one as inherited (owned by the reporting product) or local.
 * handleHostModule and handleDCModule are the entry points: they route to add-or-convert, update
 * or delete paths. The add-or-convert path first looks up any existing row and may ask the parent
 * product, over a REST API, to switch ownership. It then calls helpers that choose workgroup or
 * domain handlers and rewrite machine-type codes to match the enabled or disabled state. The only
 * shared state is a static sync flag, loaded from system parameters when the class loads, which
 * gates addOrConvertInheritedHost. Every remote call finds the parent product through the
 * PARENT_APP_SEQNO parameter and then that product's PRODUCT_ID.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InheritedHostHandler {
	private static Logger out = Logger.getLogger("ADSDBSyncLogger");
	/**
	 * API keys that RestAPIUtil.getAPIId combines with the parent PRODUCT_ID to pick the remote
	 * endpoint.
	 */
	private static final String HOSTDETAILS_API = "GET_HOST_LICENSE_DETAILS";
	private static final String CONVERT_HOST_API = "CONVERT_HOST_AND_INHERITEDHOST";
	public static final String SYSTEM_CONFIGURATIONS="SystemConfigurations";
	/**
	 * Read once at class load; Boolean.parseBoolean returns false for a missing parameter, so sync
	 * starts disabled unless the stored value is "true". Only updateInheritedDeviceSyncSettings
	 * changes it afterwards.
	 */
	private static final AtomicBoolean IS_INHERITED_DEVICE_SYNC_ENABLED = new AtomicBoolean(Boolean.parseBoolean(CommonUtil.getSysParams("IS_INHERITED_DEVICE_SYNC_ENABLED")));

	/**
	 * A null source_product skips ownership validation and deletes by host and domain; otherwise
	 * the delete runs only when validateInheritedHost accepts the host.
	 */
	public static void checkAndDeleteInheritedHost(String hostName,String domainName,Long machineType,String source_product) throws Exception {
		if (source_product==null) {
			out.info("WARNING : Request processed based on Old Eventlog request  checkAndDeleteInheritedHost");
			ArrayList ids = DomainHandler.getComputerId(hostName, domainName);
			MSHandler.updateMemberServers(domainName, "Delete", ids, null, machineType, 1, true);
		}
		else if (validateInheritedHost(hostName, domainName, source_product)) {
			ArrayList ids = DomainHandler.getComputerId(hostName, domainName);
			MSHandler.updateMemberServers(domainName, "Delete", ids, null, machineType, 1, true);
		}
		else {
			out.info("Target Host not found or Source Product Not matching for host : "+hostName + "  source_product : "+source_product);
		}
	}

	/**
	 * Accepts only when the computer row has ISINHERITED equal to 1 and its stored SOURCE_PRODUCT
	 * is either unset or equal to the caller's. For example, stored "A" with incoming "B" is
	 * rejected, while a stored null accepts any caller. A missing row or missing
	 * AUDComputerEventRead table gives false.
	 */
	public static boolean validateInheritedHost(String hostName, String domainName, String source_product) throws DataAccessException {


		DataObject dobj = DomainHandler.getComputerDetails(hostName, domainName);
		if(dobj!=null && !dobj.isEmpty() && dobj.containsTable("AUDComputerEventRead")){
			Row audEvntRow = dobj.getFirstRow("AUDComputerEventRead");
			String old_seqNumber = (String)audEvntRow.get("SOURCE_PRODUCT");
			Integer isInherited = (Integer)audEvntRow.get("ISINHERITED");
			// isInherited is unboxed by the == 1 comparison, so a null ISINHERITED throws
			// NullPointerException.
			if(isInherited==1 && (old_seqNumber==null || (source_product!=null && source_product.equals(old_seqNumber)))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same gate as the delete path: a null source_product bypasses validation, and a mismatch is
	 * only logged.
	 */
	public static void checkAndUpdateInheritedHost(String hostName,String domainName,String source_product,Long machineType,int logCollectionStatus) throws Exception {
		if (source_product==null) {
			out.info("WARNING : Request processed based on Old Eventlog request  checkAndUpdateInheritedHost");
			updateInheritedHost(hostName, domainName, machineType, logCollectionStatus);
		}
		else if (validateInheritedHost(hostName, domainName, source_product)) {
			updateInheritedHost(hostName, domainName, machineType, logCollectionStatus);
		}
		else {
			out.info("Target Host not found or Source Product Not matching for host : "+hostName + "  source_product : "+source_product);
		}
	}


	/**
	 * A logCollectionStatus of 0 disables the host; any other value, not only 1, enables it.
	 */
	public static void updateInheritedHost(String hostName,String domainName,Long machineType,int logCollectionStatus) throws Exception {
		ArrayList ids = DomainHandler.getComputerId(hostName, domainName);
		if (logCollectionStatus == 0) {
			MSHandler.updateMemberServers(domainName, "Disable", ids, null, machineType, 1);
		} else {
			//by default enable the node for now..
			MSHandler.updateMemberServers(domainName, "Enable", ids, null, machineType, 1);
		}
	}


	public static void handleHostModule(Properties hostProperties, int operation, String domainName, Long machineType) throws Exception {
		String hostName = hostProperties.getProperty("HOST_NAME");
		String source_product = hostProperties.getProperty("PRODUCT_SEQ_NUMBER");
		// HOST_STATUS takes precedence over LOG_COLLECTION_STATUS. If neither key is present,
		// parseInt(null) throws NumberFormatException before any routing happens.
		int logCollectionStatus =hostProperties.containsKey("HOST_STATUS") ?Integer.parseInt(hostProperties.getProperty("HOST_STATUS")):Integer.parseInt(hostProperties.getProperty("LOG_COLLECTION_STATUS")); // 1 - enable/ 0 - disable

		String isDeviceTypeUpdate = hostProperties.containsKey("IS_DEVICE_TYPE_UPDATE") ? hostProperties.getProperty("IS_DEVICE_TYPE_UPDATE") : null; // true/false
		String type = hostProperties.getProperty("DEVICE_TYPE"); // Windows / Linux / Mac

		// Adds need both an add signal (operation 1 or IS_DEVICE_TYPE_UPDATE "true") and
		// DEVICE_TYPE "Windows" in any case. A non-Windows add falls through to the update branch
		// unless operation is 3.
		if ((operation == 1 || (isDeviceTypeUpdate != null && "true".equalsIgnoreCase(hostProperties.getProperty("IS_DEVICE_TYPE_UPDATE")))) && "Windows".equalsIgnoreCase(type)) {
			out.log(Level.FINE,"handleHostModule has called for Adding supported device : {0};  DomainName : {1}",new Object[]{hostProperties,domainName});
			// The add status comes from the parsed log collection status, where only 1 means
			// enabled.
			addOrConvertInheritedHost(domainName, hostName, null, null, machineType, source_product, logCollectionStatus == 1);
		}
		else if (operation == 3) {
			out.log(Level.INFO,"handleHostModule has called for deleting supported device : {0};  DomainName : {1}", new Object[]{hostProperties,domainName});
			checkAndDeleteInheritedHost(hostName, domainName, machineType, source_product);
		}
		else {
			out.log(Level.INFO,"handleHostModule has called for updating supported device : {0};  DomainName : {1}", new Object[]{hostProperties,domainName});
			checkAndUpdateInheritedHost(hostName, domainName, source_product, machineType, logCollectionStatus);
		}
	}

	/**
	 * Returns false only when inherited device sync is disabled; every other completed path
	 * returns true. machineType must be non-null because the == 16 and == 4096 comparisons unbox
	 * it. The current sequence number is read before the sync check and is used as this product's
	 * own identity when a device becomes local.
	 */
	public static boolean addOrConvertInheritedHost(String domainName, String hostName, String userName, String password, Long machineType, String source_product, boolean status) throws Exception {
		ArrayList<Long> computerID = new ArrayList<>();
		String current_seq_number = ProductUniqueSeqGenerator.getCurrentSeqNumber();
		if (!IS_INHERITED_DEVICE_SYNC_ENABLED.get()) {
			out.log(Level.INFO, "Skipping adding new inherited device, since inherited device sync is disabled");
			return false;
		}
		// A null source_product bypasses the row lookup and the remote switch and adds the host
		// directly.
		if (source_product == null) {
			out.info("WARNING : Request processed based on Old Eventlog request  addOrConvertInheritedHost");
			MSHandler.addMemberServers(domainName, machineType, true, hostName, source_product, new boolean[]{true});
			return true;
		}
		Row deviceRow = getMachineRow(domainName, hostName);
		// With no row, or a row whose type does not match for machineType 16 (see
		// isDeviceAlreadyPresentAsMemberServer), the device is added; otherwise the existing row
		// is converted.
		if (deviceRow == null || !isDeviceAlreadyPresentAsMemberServer(deviceRow, machineType)) {
			// For 4096, an incoming enabled status wins straight away. Only a disabled device
			// triggers a remote switch request, which on success makes the device local and
			// enabled here.
			if (machineType == 4096) {
				if (status) {
					out.info("Workstation already licensed from ELA, Adding as inherited enabled device - " + hostName);
					// isSynced true with the caller's source_product records the device as
					// inherited; the local branches pass current_seq_number and isSynced false
					// instead.
					handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, source_product, true, true);
				} else if (switchHostAndInheritedHost(domainName, hostName, source_product, machineType, "TRUE", status)) {
					out.info("Workstation license used from ADAP, switching to inherited device in ELA successful. Adding as enabled local device - " + hostName);
					handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, current_seq_number, false, true);
				} else {
					out.info("Workstation license not available ADAP / ELA. Adding as inherited disabled device");
					handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, source_product, true, false);
				}
			} else if (machineType == 16) {
				if (switchHostAndInheritedHost(domainName, hostName, source_product, machineType, "TRUE", status)) {
					out.info("Member server license used from ADAP, Switching to inherited device in ELA successful. Adding as enabled local device - " + hostName);
					handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, current_seq_number, false, true);
				} else if (status) {
					out.info("Member server already licensed from ELA, Adding as inherited enabled device - " + hostName);
					handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, source_product, true, true);
				} else {
					out.info("Member server license not available for ADAP / ELA, Adding as disabled local device");
					handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, current_seq_number, false, false);
				}
			} else {
				out.info("Unknown device from ELA. Adding as inherited device - " + hostName + " with status - " + status);
				handleAddOrUpdateServers(domainName, userName, password, machineType, hostName, source_product, true, status);
			}
		} else {
			// Conversion reuses the existing COMPUTER_ID. Except for unknown types, the enabled
			// flag passed on comes from the row's current MACHINE_TYPE_LONG, not from the incoming
			// status, so an enabled device stays enabled.
			computerID.add((Long) deviceRow.get("COMPUTER_ID"));
			if (machineType == 4096) {
				if (status) {
					out.log(Level.INFO, "Workstation already licensed from ELA, converting to inherited device {0} with status {1}", new Object[]{hostName, true});
					convertToInheritedHost(computerID, domainName, source_product, machineType, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1"));
				} else if (switchHostAndInheritedHost(domainName, hostName, source_product, machineType, "TRUE", false)) {
					out.log(Level.INFO, "Workstation license used from ADAP, switching to inherited device in ELA successful. Converting to local device {0} with status {1}", new Object[]{hostName, false});
					convertToLocalHost(computerID, domainName, current_seq_number, machineType, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1"));
				} else {
					out.info("Workstation license not available ADAP / ELA. Converting to inherited disabled device");
					convertToInheritedHost(computerID, domainName, source_product, machineType, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1"));
				}
			} else if (machineType == 16) {
				if (switchHostAndInheritedHost(domainName, hostName, source_product, machineType, "TRUE", false)) {
					out.log(Level.INFO, "Member server license used from ADAP, Switching to inherited device in ELA successful. Converting to local device {0} with status {1}", new Object[]{hostName, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1")});
					convertToLocalHost(computerID, domainName, current_seq_number, machineType, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1"));
				} else if (status) {
					out.log(Level.INFO, "Member server already licensed from ELA, converting to inherited device {0} with status {1}", new Object[]{hostName, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1")});
					convertToInheritedHost(computerID, domainName, source_product, machineType, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1"));
				} else {
					out.info("Member server license not available for ADAP / ELA, converting to disabled local device");
					convertToLocalHost(computerID, domainName, current_seq_number, machineType, getStatusFromMachinetype((Long) deviceRow.get("MACHINE_TYPE_LONG")).equalsIgnoreCase("1"));
				}
			} else {
				out.log(Level.INFO, "Unknown device from ELA. Converting to inherited device {0} with status {1}", new Object[]{hostName, status});
				convertToInheritedHost(computerID, domainName, source_product, machineType, status);
			}
		}
		return true;
	}

	/**
	 * For machineType 16, the existing row counts as present only if its stored type matches 16 or
	 * 32 through MachineTypeUtil; a null stored type gives false. Every other machineType is
	 * treated as present, so any found row goes to conversion.
	 */
	private static boolean isDeviceAlreadyPresentAsMemberServer(Row deviceRow, Long machineType) {
		Long machineTypeLong = (Long) deviceRow.get("MACHINE_TYPE_LONG");
		if (machineType == 16) {
			return machineTypeLong != null && MachineTypeUtil.checkMachineTypeExists(machineTypeLong, Arrays.asList(16L, 32L));
		}
		return true;
	}

	/**
	 * Wraps the single HOST_NAME in a list so one reported domain controller uses the batch logic.
	 */
	public static void handleDCModule(Properties properties) throws Exception {
		String hostName = properties.getProperty("HOST_NAME");
		String domainName = properties.getProperty("DOMAIN_NAME");
		String sourceProduct = properties.getProperty("PRODUCT_SEQ_NUMBER");

		ArrayList<String> dcList = new ArrayList<>();
		dcList.add(hostName);

		handleDomainController(dcList, domainName, sourceProduct);
	}

	/**
	 * licenseCountAvailable is total licenses minus enabled ones. Total is the domain controller
	 * license property (0 when absent) plus the 16 and 4 license counts; enabled is the type-3
	 * schedulers plus configured 16 and 4 servers. For example, total 5 and enabled 4 leave 1,
	 * which the first non-enabled controller can consume.
	 */
	public static void handleDomainController(ArrayList<String> dcs,String domainName, String sourceProduct) throws Exception {
		String licensedDCCount = LicenseUtil.getLicenseProperty("DomainController","NumberOfDomainControllers");
		int totalCount = (licensedDCCount != null ? Integer.parseInt(licensedDCCount) : 0) + MSHandler.getLicenseCount(16L) + MSHandler.getLicenseCount(4L);
		int enabledServers = EventSchedulerUtil.getEventSchedulers(3).size() + ServerConfigAPI.getConfiguredServerCount(new long[]{16L, 4L});
	    int licenseCountAvailable = totalCount - enabledServers;

		ArrayList<String> list = DCHandler.getDomainControllerList(domainName);
		for (String hostName : dcs) {
			String message;
			// A controller whose scheduler is already "Enabled" uses no license slot and goes
			// straight to the switch.
			boolean status = EventSchedulerUtil.getDCSchedulerStatus(hostName, domainName).equalsIgnoreCase("Enabled");
			if (!status) {
				// The lowercased host name must appear in the known controller list. The counter
				// drops once for each host not already enabled, whether or not that host
				// qualifies.
				status = list.contains(hostName.toLowerCase()) && licenseCountAvailable > 0;
				licenseCountAvailable--;
			} if (!status) {
				try {
					// As a fallback, the host is matched case-insensitively against the domain's
					// DNS servers. On a match it is added as a controller, and an audit entry is
					// written with the localized message.
					ArrayList<String> dcList = DomainDetailsAPI.getDNSServers(domainName);
					for (Object dcName : dcList) {
						if (dcName.toString().equalsIgnoreCase(hostName) && licenseCountAvailable >0) {
							ArrayList<String> domainController = new ArrayList<>();
							domainController.add(hostName);
							DomainHandler.addDCs(domainName, domainController, true, null);
							AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
							message = rb.handleGetObject("adap.DomainAction.audit_entry.added_dc_for_domain", new String[]{hostName, domainName});
							TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{AuthUtil.getUserCredential(), 4, "Domain Settings", message, 8, 8, "adap.ADAPUserAuditSeverities.audit_name.dc_added", "-"}));
							status = true;
							break;
						}
					}
				} catch (Exception e) {
					out.log(Level.INFO, "Exception while adding Domain controller - {0}; Exception - {1}", new Object[]{hostName, e});
				}
			} if (status) {
				out.log(Level.INFO, "Domain Controller added, converting DC to inherited in ELA - {0}", hostName);
				// A controller that is known or was just added is reported to the parent product
				// as inherited, with machine type 1 and status true.
				switchHostAndInheritedHost(domainName, hostName, sourceProduct, 1L, "TRUE", true);
			} else if (licenseCountAvailable > 0) {
				out.log(Level.INFO, "Unable to discover domain controller for addition - {0}", hostName);
			} else {
				out.log(Level.INFO, "License not available for DomainController hence skipping : {0}", hostName);
			}
		}
	}

	/**
	 * Only types 16 and 4096 are handled. Workgroup devices are passed on with the raw
	 * machineType. Domain devices first get their type rewritten for the status, so 4096 with
	 * status false becomes 8192. They are then sent as a single-entry GUID list with the flag
	 * array {isSynced, status}.
	 */
	private static void handleAddOrUpdateServers(String domainName, String userName, String password, Long machineType, String deviceName, String source_product, boolean isSynced, boolean status) throws Exception {
		if (machineType == 16 || machineType == 4096) {
			if (domainName.equalsIgnoreCase("WorkGroup")) {
				WorkGroupHandler.addCustomWorkgroupDevice(deviceName, userName, password, machineType, source_product, isSynced, status);
			} else {
				ArrayList<HashMap<String, String>> guidList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> computerMap = new HashMap<String, String>();
				computerMap.put("OBJECT_GUID", MSHandler.getComputerGuid(deviceName, domainName));
				guidList.add(computerMap);
				machineType = getMachineTypeWithStatus(machineType, status);
				MSHandler.addORUpdateServers(domainName, guidList, "no", machineType, source_product, false, new boolean[]{isSynced, status});
			}
		} else {
			out.info("Unknown device Type : " + machineType);
		}
	}

	/**
	 * Workgroup devices (domain name "WorkGroup" in any case) ignore machineType and flag. For
	 * domain devices, a null flag keeps machineType as given; otherwise it is rewritten through
	 * getMachineTypeWithStatus.
	 */
	public static String convertToInheritedHost(ArrayList<?> msIDs, String domainName, String sourceProduct, Long machineType, Boolean flag) throws Exception {
		out.info("Converting to inherited host - " + msIDs);
		String result;
		if (domainName.equalsIgnoreCase("WorkGroup")) {
			result = WorkGroupHandler.updateWorkGroup(msIDs, "CONVERTTOINHERITEDHOST", null, null, sourceProduct);
		} else {
			if (flag != null) {
				machineType = getMachineTypeWithStatus(machineType, flag);
			}
			result = MSHandler.updateMemberServers(domainName, "CONVERTTOINHERITEDHOST", msIDs, null, sourceProduct, machineType, 1, false);
		}
		return result;
	}

	/**
	 * Unlike the domain branch, the workgroup branch ignores sourceProduct and always stamps the
	 * current sequence number.
	 */
	public static String convertToLocalHost(ArrayList<?> msIDs, String domainName, String sourceProduct, Long machineType, Boolean flag) throws Exception {
		out.info("Converting to local host - " + msIDs);
		String result;
		if (domainName.equalsIgnoreCase("WorkGroup")) {
			result = WorkGroupHandler.updateWorkGroup(msIDs, "CONVERTTOLOCALHOST", null, null, ProductUniqueSeqGenerator.getCurrentSeqNumber());
		} else {
			if (flag != null) {
				machineType = getMachineTypeWithStatus(machineType, flag);
			}
			result = MSHandler.updateMemberServers(domainName, "CONVERTTOLOCALHOST", msIDs, null, sourceProduct, machineType, 1, false);
		}
		return result;
	}

	/**
	 * Toggles between paired codes: enabling halves 32, 8, 40 or 8192, and disabling doubles 16,
	 * 4, 20 or 4096. For example, 16 with flag false gives 32, and 32 with flag true gives 16
	 * again. Any other code, or one already in the requested state, is returned unchanged.
	 */
	public static Long getMachineTypeWithStatus(Long machineType, boolean flag) {
		if (flag && (machineType == 32 || machineType == 8 || machineType == 40 || machineType == 8192)) {
			return machineType / 2L;
		}
		if (!flag && (machineType == 16 || machineType == 4 || machineType == 20 || machineType == 4096)) {
			return machineType * 2L;
		}
		return machineType;
	}

	/**
	 * Only the enabled-form codes 16, 4 and 20 name "SERVER"; callers normalize disabled codes
	 * first, since 32 would otherwise fall to "WKS".
	 */
	public static String getMachineTypeName(Long machineType){
		String type = "WKS";
		if(machineType == 16 || machineType == 4 || machineType == 20){
			type = "SERVER";
		}
		return type;
	}

	/**
	 * Expects an AUDComputerEventRead row in dobj. SOURCE_PRODUCT is rewritten when it is unset,
	 * even if newSeqNumber is also null, or when a non-null newSeqNumber differs from it.
	 * Persistence happens only when something changed.
	 */
	public static void updateNewSequenceNumber (String newSeqNumber,DataObject dobj) throws DataAccessException{

		boolean status= false;
		Row row = dobj.getFirstRow("AUDComputerEventRead");
		String oldSeqNumber = (String)row.get("SOURCE_PRODUCT");
		if(oldSeqNumber == null){
			status = true;
			row.set("SOURCE_PRODUCT", newSeqNumber);
		}
		else if(newSeqNumber!=null && !newSeqNumber.equals(oldSeqNumber)){
			status = true;
			row.set("SOURCE_PRODUCT", newSeqNumber);
		}
		if(status){
			dobj.updateRow(row);
			CommonUtil.getPersistence(true).update(dobj);
		}

	}

	/**
	 * Returns true only when the remote response has sSTATUS equal to "SUCCESS" in any case. Null
	 * names, remote errors and any exception give false. A null source_product also gives false,
	 * because Properties.setProperty rejects null values.
	 */
	public static boolean switchHostAndInheritedHost(String domainName,String hostName,String source_product, Long machineType,String isInherited, boolean status) throws Exception {

		try {
			Properties params = new Properties();
			if(domainName==null || hostName==null ){
				out.info("Unable to process request hostname or domain name becomes null  : " +hostName +" , "+domainName);
				return false;
			}
			Object parentProduct = getParentProductSeqNumber();
			params.setProperty("DOMAIN_NAME", domainName);
			params.setProperty("HOST_NAME",hostName);
			params.setProperty("SEQUENCE_ID",ProductUniqueSeqGenerator.getCurrentSeqNumber());
			params.setProperty("DESTINATION_SEQUENCE_NUMBER",source_product);
			params.setProperty("CHANGETO_INHERITED",isInherited);
			params.setProperty("MACHINE_TYPE", machineType.toString());
			int licensedCount ;
			int enabledCount;
			// The license and enabled counts for 16 use the same formula as
			// handleDomainController. Every other type, including the 1 passed for domain
			// controllers, uses the 4096 license count and the configured 4096 devices.
			if(machineType==16){
				String licensedDCCount = LicenseUtil.getLicenseProperty("DomainController","NumberOfDomainControllers");
				licensedCount = (licensedDCCount != null ? Integer.parseInt(licensedDCCount) : 0) + MSHandler.getLicenseCount(16L) + MSHandler.getLicenseCount(4L);
				enabledCount = EventSchedulerUtil.getEventSchedulers(3).size() + ServerConfigAPI.getConfiguredServerCount(new long[]{16L, 4L});
			}
			else{
				licensedCount = MSHandler.getLicenseCount(4096L);
				enabledCount = ServerConfigAPI.getConfiguredServerCount(new long[]{4096L});
			}
			// Enabled workgroup devices of the same type are added to the count sent to the parent
			// product.
			enabledCount += WorkGroupHandler.getEnableWGCount(machineType, true, null);
			params.setProperty("CURRENT_ENABLED_COUNT",""+enabledCount);
			params.setProperty("CURRENT_LICENSED_COUNT",""+licensedCount);
			params.setProperty("ADD_REQUEST_INITIATED_BY", source_product);
			params.setProperty("DEVICE_STATUS", status ? "true" : "false");
			params.setProperty("MACHINE_TYPE_PRIORITIZED", "true");
			Criteria crit = new Criteria(Column.getColumn("ADSProductDetails", "SEQUENCE_ID"), parentProduct, 0);
			DataObject dobj = CommonUtil.getPersistence().get("ADSProductDetails", crit);
			RestAPI api = new RestAPI();
			api.execute(RestAPIUtil.getAPIId((Long) dobj.getFirstValue("ADSProductDetails", "PRODUCT_ID"), CONVERT_HOST_API), params);
			JSONObject responseResult = api.getResponseJSON();
			out.fine("responseResult in ADAP: "+responseResult);

			if(responseResult.has("sSTATUS") && responseResult.optString("sSTATUS").equalsIgnoreCase("SUCCESS")){
				return true;
			}
			else{
				out.info("Failed to Update Details in remote server for host  : " +hostName+" responseResult : "+ responseResult+" details : "+responseResult);
				return false;
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns the stored parent product sequence value, or null when no PARENT_APP_SEQNO row
	 * exists.
	 */
	private static Object getParentProductSeqNumber() throws DataAccessException {
		Criteria crit = new Criteria(Column.getColumn("ADSProductParams", "PARAM_NAME"), "PARENT_APP_SEQNO", 0);
		DataObject dobj = CommonUtil.getPersistence().get("ADSProductParams", crit);

		if (!dobj.isEmpty()) {
			return dobj.getFirstValue("ADSProductParams", "PARAM_VALUE");
		}
		return null;
	}

	/**
	 * Collects SEQUENCE_ID from each ADSProductDetails row in iteration order; an empty result
	 * gives an empty array.
	 */
	public static JSONArray collectAllSequenceNumber(DataObject dobj) throws DataAccessException{
		JSONArray seqIDList = new JSONArray();
		Iterator itr = dobj.getRows("ADSProductDetails");
		while(itr.hasNext()){
			Row pRow = (Row)itr.next();
			seqIDList.put(pRow.get("SEQUENCE_ID"));
		}
		return seqIDList;
	}

	/**
	 * Always returns an object with STATUS set. With no parent product row, no request is made, so
	 * loadResultObject reports the component as down. Any exception replaces the outcome with a
	 * connection failure message and STATUS false.
	 */
	public static JSONObject checkISValidAction(String sourceProduct,int enableCount,Long myType) throws JSONException{
		boolean status = false;
		JSONObject responseResult = null;
		JSONObject resultObj = new JSONObject();
		try {
			Properties params = new Properties();
			params.setProperty("SEQUENCE_ID",ProductUniqueSeqGenerator.getCurrentSeqNumber());
			params.setProperty("DESTINATION_SEQUENCE_NUMBER",sourceProduct);
			Object parentProduct = getParentProductSeqNumber();
			Criteria crit = new Criteria(Column.getColumn("ADSProductDetails", "SEQUENCE_ID"), parentProduct, 0);
			DataObject dobj = CommonUtil.getPersistence().get("ADSProductDetails", crit);

			if(!dobj.isEmpty()){
				RestAPI api = new RestAPI();
				api.execute(RestAPIUtil.getAPIId((Long) dobj.getFirstValue("ADSProductDetails", "PRODUCT_ID"), HOSTDETAILS_API), params);
				responseResult = api.getResponseJSON();
			}
			status = loadResultObject(sourceProduct, responseResult, resultObj, enableCount, myType);
		}
		catch (Exception exp) {
			resultObj.put("eMESSAGE", "Unable to Connect to remote Machine");

		}
		if(!status){
			resultObj.put("STATUS",false);
		}
		else{
			resultObj.put("STATUS", true);
		}
		return resultObj;
	}

	/**
	 * Response keys are checked in priority order: IS_VALID, then IS_LICENSE_EXPIRED, then the
	 * host or workstation counts, then a component-down message. Success needs IS_VALID true or
	 * inheritedHostCount strictly below the chosen limit.
	 */
	private static boolean loadResultObject(String sourceProduct, JSONObject responseResult, JSONObject resultObj, int inheritedHostCount, Long mType) throws JSONException {
		boolean status = false;
		if(responseResult !=null){
			if(responseResult.has("IS_VALID")){ //Request Rejected
				if(!responseResult.getBoolean("IS_VALID")){
					resultObj.put("eMESSAGE", "adap.MSHandler.inheritedhost.status.message.request.rejected");
				}
				else{
					status = true;
					resultObj.put("sMESSAGE", "SUCCESS");
				}
			}
			else if(responseResult.has("IS_LICENSE_EXPIRED")){
				resultObj.put("eMESSAGE", "adap.MSHandler.inheritedhost.status.message.license.expired");
			}
			else if(responseResult.has("HOST_COUNT") || responseResult.has("WORKSTATION_COUNT")){
				// mType is normalized to its enabled form before naming, so 32 is treated as
				// "SERVER" and 8192 as "WKS".
				String machineType = getMachineTypeName(getMachineTypeWithStatus(mType, true));
				int count = 0;
				if("SERVER".equalsIgnoreCase(machineType)){
					// A server type with only WORKSTATION_COUNT keeps count at 0, so any
					// non-negative inheritedHostCount fails the limit.
					if(responseResult.has("HOST_COUNT")){
						count = responseResult.getInt("HOST_COUNT");
					}
				}
				else{
					if(responseResult.has("WORKSTATION_COUNT")){
						count = responseResult.getInt("WORKSTATION_COUNT");
						resultObj.put("WORKSTATION_COUNT",count);
					}
					else if(responseResult.has("HOST_COUNT")) {
						// Falling back to Member server
						inheritedHostCount += ServerConfigAPI.getConfiguredInheritedHostCount(new long[]{16L}, sourceProduct);
						count = responseResult.getInt("HOST_COUNT");
					}
				}
				if(inheritedHostCount < count){
					status = true;
					resultObj.put("sMESSAGE", "SUCCESS");
				}
				else{
					resultObj.put("eMESSAGE", "adap.MSHandler.inheritedhost.status.message.license.limit");
				}
			}
			else{
				resultObj.put("eMESSAGE", "adap.MSHandler.inheritedhost.status.message.component.down");
			}
		}
		else{
			resultObj.put("eMESSAGE", "adap.MSHandler.inheritedhost.status.message.component.down");
		}
		return status;
	}

	/**
	 * Returns false when the named product is not integrated, or when the failure message matches
	 * one of the two listed codes. Other exceptions and a missing parent product row still return
	 * true, and in the missing-row case no request is sent.
	 */
	public static boolean publishLicenseStatus() {
		boolean result = true;
		if(!com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated("CalvoDex Log360")) {
			return false;
		}
		try {
			Object parentProduct = getParentProductSeqNumber();
			Criteria crit = new Criteria(Column.getColumn("ADSProductDetails", "SEQUENCE_ID"), parentProduct, 0);
			DataObject dobj = CommonUtil.getPersistence().get("ADSProductDetails", crit);
			if (!dobj.isEmpty()) {
				Properties params = new Properties();
				params.setProperty("SEQUENCE_ID",ProductUniqueSeqGenerator.getCurrentSeqNumber());
				params.setProperty("LICENSE_CODE", LicenseManager.getLicenseCode());
				RestAPI api = new RestAPI();
				api.execute(RestAPIUtil.getAPIId((Long) dobj.getFirstValue("ADSProductDetails", "PRODUCT_ID"), "UPDATE_HOST_LICENSE_STATUS"), params);
			}
		}catch(Exception exp){
			String message=exp.getMessage();
			if("00000002".equals(message) || "00000011".equals(message)) {
				result = false;
			}
		}
		return result;
	}
	public static boolean updateInheritedDeviceSyncSettings(Boolean enableSync) {
		boolean status = false;
		try {
			// The value is persisted before the in-memory flag changes, so a failed write leaves
			// the flag as it was. A null argument fails at toString and returns false.
			CommonUtil.setSysParams("IS_INHERITED_DEVICE_SYNC_ENABLED", enableSync.toString());
			IS_INHERITED_DEVICE_SYNC_ENABLED.set(enableSync);
			status = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;
	}

    /**
     * Reads the in-memory flag only, without consulting stored parameters again.
     */
    public static boolean getInheritedDeviceSyncStatus() {
        return IS_INHERITED_DEVICE_SYNC_ENABLED.get();
    }
	/**
	 * Returns CONF_VALUE for the named entry, or null when the entry is absent or the lookup
	 * throws.
	 */
	private static String getSysParams(String confName) {
		try {
			Criteria criteria = new Criteria(Column.getColumn(SYSTEM_CONFIGURATIONS,"CONF_NAME"),confName,0);
			DataObject keyStoreDO = DataAccess.get(SYSTEM_CONFIGURATIONS, criteria);
			if(keyStoreDO.isEmpty()){
				return null;
			}
			return (String)keyStoreDO.getFirstRow(SYSTEM_CONFIGURATIONS).get("CONF_VALUE");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * With flag true the entry is updated or created; with flag false an existing entry is
	 * deleted. Returns false only when an exception is thrown.
	 */
	public static boolean setSysParams(String parameter, String value, boolean flag) {
		boolean status = true;
		try {
			Criteria criteria = new Criteria(Column.getColumn(SYSTEM_CONFIGURATIONS,"CONF_NAME"),parameter,0);
			DataObject keyStoreDO = DataAccess.get(SYSTEM_CONFIGURATIONS, criteria);
			if (!keyStoreDO.isEmpty()) {
				Row row = keyStoreDO.getFirstRow(SYSTEM_CONFIGURATIONS);
				out.log(Level.INFO, "Configuration updated for conf table - {0}", SYSTEM_CONFIGURATIONS);
				if (flag) {
					row.set("CONF_VALUE", value);
					keyStoreDO.updateRow(row);
				} else {
					keyStoreDO.deleteRow(row);
				}
			} else if (flag) {
				out.log(Level.INFO, "Configuration created for conf table - {0}", SYSTEM_CONFIGURATIONS);
				Row row = new Row(SYSTEM_CONFIGURATIONS);
				row.set("CONF_NAME", parameter);
				row.set("CONF_VALUE", value);
				keyStoreDO.addRow(row);
			} else {
				out.info("Unknown Action");
			}
			DataAccess.update(keyStoreDO);
		} catch (Exception e) {
			status = false;
			out.info("Exception while updating configuration : " + e.getMessage());
		}
		return status;
	}

	/**
	 * The optional disabling must run first: the workgroup step selects rows by ISINHERITED equal
	 * to 1, which the bulk updates below reset.
	 */
	public static void convertDevicesToLocal(boolean disableDevices){
		try{
			if(disableDevices){
				String result = MSHandler.disableInheritedDevices();
				out.info("Disable domain inherited devices status - " + result);
				Criteria criteria = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "ISINHERITED"), 1, 0);
				DataObject dataObject = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", criteria);
				WorkGroupHandler.disableWorkgroupDevices(dataObject);
				com.calvodex.ads.fw.util.CommonUtil.getPersistenceLite().update(dataObject);
			}
			// These update queries have no criteria, so every computer and workgroup row becomes
			// local and is stamped with this product's current sequence number.
			UpdateQueryImpl disableQuery = new UpdateQueryImpl("audcomputereventread");
			disableQuery.setUpdateColumn("ISINHERITED", 0);
			disableQuery.setUpdateColumn("SOURCE_PRODUCT", ProductUniqueSeqGenerator.getCurrentSeqNumber());
			com.calvodex.ads.fw.util.CommonUtil.getPersistenceLite().update(disableQuery);

			disableQuery = new UpdateQueryImpl("audworkgroupeventread");
			disableQuery.setUpdateColumn("ISINHERITED", 0);
			disableQuery.setUpdateColumn("SOURCE_PRODUCT", ProductUniqueSeqGenerator.getCurrentSeqNumber());
			com.calvodex.ads.fw.util.CommonUtil.getPersistenceLite().update(disableQuery);
		}
		catch (Exception e){
			out.log(Level.INFO,"Exception caught while converting devices to local "+e);
		}
	}

	/**
	 * Gives "1" when the type matches 16, 4, 4096 or 20 through MachineTypeUtil. A null or any
	 * other type gives "0".
	 */
	public static String getStatusFromMachinetype(Long machine_Type) {
		String status = "0";
		if (machine_Type != null && MachineTypeUtil.checkMachineTypeExists(machine_Type, Arrays.asList(16L, 4L, 4096L, 20L))) {
			status = "1";
		}
		return status;
	}

	/**
	 * domainName must be non-null. The computer table is preferred over the workgroup table. Null
	 * is returned when neither table is present, when the data object is empty, or when reading
	 * the row throws.
	 */
	public static Row getMachineRow(String domainName,String hostName){
		DataObject deviceDataObject = null;
		Row deviceRow = null;
		if (domainName.equalsIgnoreCase("WorkGroup")) {
			deviceDataObject = WorkGroupHandler.getComputerDetails(hostName);
		} else {
			deviceDataObject = DomainHandler.getComputerDetails(hostName, domainName);
		}
		try {
			if (deviceDataObject != null && !deviceDataObject.isEmpty()) {
				if(deviceDataObject.containsTable("AUDComputerEventRead")){
					deviceRow = deviceDataObject.getFirstRow("AUDComputerEventRead");
				}
				else if(deviceDataObject.containsTable("AUDWorkGroupEventRead")){
					deviceRow  = deviceDataObject.getFirstRow("AUDWorkGroupEventRead");
				}
			}
		}
		catch (Exception e){
			out.log(Level.INFO, "Device not found - {0}; {1}", new Object[]{hostName, domainName});
		}
		return deviceRow;
	}
}
