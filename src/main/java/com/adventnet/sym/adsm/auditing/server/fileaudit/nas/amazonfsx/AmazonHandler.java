/*
 * Registers and manages Amazon FSx file systems for audit event collection. Lookups go through
 * three tables keyed by OBJECT_GUID: computer details (ADSMComputerGeneralDetails), event-read
 * state (AUDComputerEventRead) and the stored AWS key, region, log destination and file system
 * name (AUDAmazonServerDetails). addAmazon writes or updates the event-read row, the monitored
 * shares and the Amazon details row, then calls runEventScheduler, which inner joins on those rows
 * and hands an AmazonFetchData task to the fetch pool. EventDataHandler's dcStatusP map is shared
 * state that marks a file system as being fetched. The remaining methods apply bulk enable,
 * disable, delete and interval changes, check and save new credentials against the FSx
 * DescribeFileSystems call, and build the paged listing query.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.NASConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventFetchThreadPool;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ModifySaclThread;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.fsx.AmazonFSx;
import com.amazonaws.services.fsx.AmazonFSxClientBuilder;
import com.amazonaws.services.fsx.model.DescribeFileSystemsRequest;
import com.amazonaws.services.fsx.model.DescribeFileSystemsResult;
import com.amazonaws.services.fsx.model.FileSystem;
import com.amazonaws.services.fsx.model.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonHandler
{

	/**
	 * Table names used both in the parallel column arrays below and directly in the query
	 * builders.
	 */
	public static final String COMP_DETAILS_TABLE = "ADSMComputerGeneralDetails";
	public static final String EVENT_DETAILS_TABLE = "AUDComputerEventRead";
	public static final String AGENT_DETAILS_TABLE = "AUDAgentMSIDetails";
	
	/**
	 * Parallel to COLUMN_NAMES: entry i names the table that buildQuery reads column i from. Both
	 * arrays hold 23 entries (14 event-read, 6 computer, 2 agent, then 1 computer), so a new
	 * column must go in at the same index in both arrays or every later column is looked up in the
	 * wrong table.
	 */
	private static final String[] TABLE_NAMES = {
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE, 
	                                             EVENT_DETAILS_TABLE,
	                                             EVENT_DETAILS_TABLE,
	                                             EVENT_DETAILS_TABLE,
	                                             EVENT_DETAILS_TABLE,
	                                             EVENT_DETAILS_TABLE,
	                                             COMP_DETAILS_TABLE, 
	                                             COMP_DETAILS_TABLE, 
	                                             COMP_DETAILS_TABLE, 
	                                             COMP_DETAILS_TABLE, 
	                                             COMP_DETAILS_TABLE, 
	                                             COMP_DETAILS_TABLE,
	                                             AGENT_DETAILS_TABLE,
                                                 AGENT_DETAILS_TABLE,
	                                             COMP_DETAILS_TABLE
	                                            };
	
	/**
	 * The "MACHINE_TYPE_LONG AS MACHINE_TYPE" entry is not a real column name. buildQuery finds it
	 * with ==, which works because Java interns identical string literals, and turns it into
	 * MACHINE_TYPE_LONG with the alias MACHINE_TYPE. The plain MACHINE_TYPE_LONG entry further
	 * down is selected as well, without an alias.
	 */
	private static final String[] COLUMN_NAMES = {
	                                              "RECENT_EVENT_TIME", 
	                                              "SCHEDULE_ID", 
	                                              "STATUS", 
	                                              "TIME_PERIOD", 
	                                              "TIME_READ", 
	                                              "COMPUTER_ID", 
	                                              "MESSAGE", 
	                                              "MACHINE_TYPE_LONG AS MACHINE_TYPE", 
	                                              "ISINHERITED", 
	                                              "IS_AGENT",
	                                              "UNIT_OF_TIME",
	                                              "EVENT_FETCH_MODE",
	                                              "MACHINE_TYPE_LONG",
	                                              "SM_STATUS",
	                                              "DOMAIN_NAME", 
	                                              "NAME",
	                                              "OBJECT_GUID",
	                                              "SID_STRING",
	                                              "DISTINGUISHED_NAME", 
	                                              "IS_DELETED",
	                                              "JOB_STATUS",
	                                              "AGENT_STATUS",
	                                              "OPERATING_SYSTEM"
	                                             };

	/**
	 * Localized message bundle. The instance methods read their message texts from either this
	 * field or the rb field below; both come from ResourceBundleMgr.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	private static final Logger LOGGER = Logger.getLogger(AmazonHandler.class.getName());
	
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Looks up the first computer row whose DNS_NAME equals the given name and returns its
	 * OBJECT_GUID. It returns null when no row matches (this is logged at INFO) and when the
	 * lookup throws DataAccessException.
	 */
	public static String getHostguid(String dnsName) {
		
		try {
			DataObject msObj=DataObjectUtill.getDataObject("ADSMComputerGeneralDetails","DNS_NAME",dnsName,0);
	    	if(!msObj.isEmpty()) {
	    	    
	    	    Row row = msObj.getFirstRow("ADSMComputerGeneralDetails");
	    	    return (String)row.get("OBJECT_GUID");
	    	}
	    	else {
	    	    LOGGER.log(Level.INFO,"searching for objectGUID using dnsname {0} from adsmcomputergeneraldetails and it is not present",dnsName);
	    	}
		} catch(DataAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same lookup as getHostguid, but it returns the computer's NAME column. The result is null
	 * when nothing matches or the read fails.
	 */
	public static String getMachineName(String dnsName) {
		try {
			DataObject msObj=DataObjectUtill.getDataObject("ADSMComputerGeneralDetails","DNS_NAME",dnsName,0);
	    	if(!msObj.isEmpty()) {
	    	    
	    	    Row row = msObj.getFirstRow("ADSMComputerGeneralDetails");
	    	    return (String)row.get("NAME");
	    	}
	    	else {
	    	    LOGGER.log(Level.INFO,"searching for machine name using dnsname {0} from adsmcomputergeneraldetails and it is not present",dnsName);
	    	}
		} catch(DataAccessException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	
	/**
	 * Reverse lookup from a stored Amazon server row: it returns FILESYSTEM_NAME for the GUID, or
	 * null when there is no row. Any exception is printed and also ends in null.
	 */
	public static String getFileSystemNameFromObjectGUID(String objectGUID) {
	    
	    try {
	        DataObject dob = DataObjectUtill.getDataObject("AUDAmazonServerDetails", "OBJECT_GUID", objectGUID, 0);
	        if(!dob.isEmpty()) {
                Row row = dob.getFirstRow("AUDAmazonServerDetails");
                return (String)row.get("FILESYSTEM_NAME");
            }
            else {
                
                LOGGER.log(Level.INFO,"searching for Filesystem name using objectguid {0} from AUDAmazonServerdetails and it is not present",objectGUID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	    
        return null;
	}
	
	/**
	 * The result starts as the file system name itself, so the caller always gets a usable name.
	 * It is replaced by the stored DNS_NAME only when a row matches both the file system name and
	 * the domain; on a miss or an error the input comes back unchanged.
	 */
	public static String getHostNameFromFileSystemName(String filesystemName ,String domainName) {
	    String hostName = filesystemName;
        try {
            
            
            Criteria crit = new Criteria(Column.getColumn("AUDAmazonServerDetails",  "FILESYSTEM_NAME"), filesystemName, QueryConstants.EQUAL);
            Criteria crt2 = crit.and(new Criteria(Column.getColumn("AUDAmazonServerDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
            DataObject dob = CommonUtil.getPersistence().get("AUDAmazonServerDetails", crt2);
            if(!dob.isEmpty())
            {
                Row row = dob.getFirstRow("AUDAmazonServerDetails");
                hostName = (String) row.get("DNS_NAME");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return hostName;
        
        
	    
	}
	
	/**
	 * Configures one FSx file system from the wizard values in fsDetails. It has three paths: the
	 * file system is already configured (only new shares are added), an event-read row already
	 * exists (that row is updated), or nothing exists yet (a new row is inserted). It returns
	 * msgTxt and msgType ("success", "info" or "failure"). Exceptions are printed, and the message
	 * built up to that point is still returned.
	 */
	public static HashMap<String, Object> addAmazon(Hashtable<String, Object> fsDetails, Boolean isSACL, Boolean isAuditPolicy) {

		String message = "";
		HashMap<String, Object> retMap = new HashMap<String, Object>();
		String msgType = "success";
		String saclMsg = null;
		String linkMsg = null;
		
		try {
			String objectGuid = (String) fsDetails.get("OBJECT_GUID");
			DataObject msObj = null;
	
			

			// Decides the first path. When this is true, no event-read row is written and
			// fsMachineType stays null.
			boolean isAmazon = NASConfigAPI.isConfiguredAmazonFSx(objectGuid);

			Criteria criteria = new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "OBJECT_GUID"), objectGuid,
					QueryConstants.EQUAL);
			msObj = DataObjectUtill.getDataObjectFromCriteria(EVENT_DETAILS_TABLE, criteria);

			Long fsMachineType = null;
			if (isAmazon) {
				// file system already configured
				// only the shares not configured yet are added.
				ArrayList shareNameList = (ArrayList) fsDetails.get("LOCATIONS");
				// Removes shares that are already configured from LOCATIONS, so the share and
				// monitor steps below see only new ones. Example: LOCATIONS [a, b, c] with
				// configured shares [b] becomes [a, c]. The list is changed in place and put back
				// under the same key.
				ArrayList<String> conShareList = FileServerHandler.getConfiguredShares((String) fsDetails.get("serverName"), (String) fsDetails.get("domainName"), null);
				for(int i=0; i<conShareList.size(); i++){
					if(shareNameList.contains(conShareList.get(i))){
						shareNameList.remove(conShareList.get(i));
					}
				}
				fsDetails.put("LOCATIONS", shareNameList);
				message = RB.getString("adap.amazonhandler.File_Shares_are_added_successfully_for_auditing");
			} else if (msObj != null && !msObj.isEmpty()) {
				// server already present in the event read table
				// 274877906944L is the Amazon FSx machine type
				Row fsRow = FileServerHandler.getFileServerRow(msObj, fsDetails, 274877906944L);
				// The machine type is captured from the row built for the Amazon FSx type. It
				// later decides whether an event fetch starts right away.
				fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");

				// The OS name is forced on both write paths, whatever getFileServerRow put into
				// it.
				fsRow.set("OS_NAME", "Amazon FSX");

				msObj.updateRow(fsRow);
				CommonUtil.getPersistence().update(msObj);
				message = RB.getString("adap.amazon.fsx.configured_successfully");
			} else {

				// There is no event-read row for this GUID yet, so a fresh DataObject carries the
				// new row for an insert.
				DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
				Row fsRow = FileServerHandler.getFileServerRow(dataObj, fsDetails, 274877906944L);
				fsMachineType = (Long) fsRow.get("MACHINE_TYPE_LONG");

				fsRow.set("OS_NAME", "Amazon FSX");
				

				dataObj.addRow(fsRow);
				CommonUtil.getPersistence().add(dataObj);
				message = RB.getString("adap.amazon.fsx.configured_successfully");
			}
			// A MESSAGE value placed in fsDetails replaces the default success text. It is checked
			// again after the share and SACL steps, so a message set during those steps wins.
			if ((String) fsDetails.get("MESSAGE") != null) {
				message = (String) fsDetails.get("MESSAGE");
			}

			/**
			 * Add file server shares for file monitoring
			 */
			if (isAmazon) {
				// An already-configured file system passes only the filtered new share list. A new
				// one passes the whole fsDetails.
				AudFileMonitorCriteriaHandler.addFileServersShares((String) fsDetails.get("domainName"), (String) fsDetails.get("serverName"), (ArrayList) fsDetails.get("LOCATIONS"),false);
			} else {

				AudFileMonitorCriteriaHandler.addFileServersShares(fsDetails,false);

			}
			
			//add the AmazonServerDetails to configured AmazonServers.
			addAmazonDetails(fsDetails);

			/**
			 * Add file shares
			 */
			fsDetails.put("setSACL", isSACL);
			// The AUDAmazonServerDetails row has just been written by addAmazonDetails. It must
			// exist before runEventScheduler below, whose inner joins would otherwise find
			// nothing. setSACL is stored in fsDetails so addFileShares can read it.
			FileServerHandler.addFileShares(fsDetails, false);

			// With isSACL set, a ModifySaclThread is created with the same fsDetails. Without it,
			// a note about SACL permissions is kept and appended to the message later.
			if (isSACL) {

				new ModifySaclThread(fsDetails);
			} else {
				saclMsg = rb.getString("adap.ConfiguredFileServerAction.note_sacl_permissions");
			}

			if ((String) fsDetails.get("MESSAGE") != null) {
				message = (String) fsDetails.get("MESSAGE");
			}
			// An event fetch starts immediately only when the captured machine type matches the
			// Amazon FSx type. The schedule id is read from fsDetails.
			if (MachineTypeUtil.checkMachineTypeExists(fsMachineType, Arrays.asList(274877906944L))) {

				runEventScheduler((Long) fsDetails.get("SCHEDULE_ID"));
			}

			FileServerHandler.addFileUpdateDetails(fsDetails, false);

			String auditPolicyMsg = null;
			// The GPO thread takes an array of GUIDs; here it is a single-element array holding
			// this file system's GUID.
			String[] guidArray = {objectGuid};

			if (isAuditPolicy) {
				// The audit policy is pushed by a background GPO thread, so the message only says
				// the settings are being configured.
				GpoHandler.createGpoApplySecurityFilterThread((String) fsDetails.get("domainName"), null, guidArray, 274877906944L);
				auditPolicyMsg = ' ' + rb.getString("adap.common.text.and") + ' ' + rb.getString("adap.Server.gpo_settings_being_configured");
			} else {
				auditPolicyMsg = rb.getString("adap.FileServerHandler.object_access_policy");
			}

			// Builds the final message. Example: with isSACL false and isAuditPolicy true, the
			// text is the base message + the SACL note + the " and GPO settings being configured"
			// text, and msgType becomes "info". With both flags false, one combined note is
			// appended instead.
			if (!isSACL && !isAuditPolicy) {
				message = message + rb.getString("adap.FileServerHandler.Object_Access_policy_and_auditing_permissions");
				msgType = "info";
			} else {
				if (!isSACL) {
					message = message + saclMsg;
					msgType = "info";
				}
				message = message + auditPolicyMsg;
				// Only "error" and "Error" are checked here; the "successfully" test below catches
				// the remaining failure texts.
				if (message.contains("error") || message.contains("Error")) {
					msgType = "failure";
				}
			}

			// The test is case-insensitive on the whole text, so any message without
			// "successfully" ends as "failure", even after being set to "info". linkMsg is still
			// null at this point, so the key is stored with a null value.
			if (!(message.toLowerCase().contains("successfully"))) {
				msgType = "failure";
				retMap.put("linkMsg", linkMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These two keys are set even when an exception cut the method short.
		retMap.put("msgTxt", message);
		retMap.put("msgType", msgType);

		return retMap;
	}

	
	/**
	 * adds the AmazonServerDetails to the server.
	 * 
	 * @param fsDetails
	 */
	private static void addAmazonDetails(Hashtable<String, Object> fsDetails) {

		// Inserts or updates the Amazon details row for the GUID. A new row gets domain, DNS name,
		// file system name and the self-managed-AD flag. An existing row only has its access key,
		// secret key, region and audit log destination refreshed. A missing or non-numeric
		// AmazonFileSystemTypes value ends in an exception that is printed, and no row is added.
		try {

			String objectGuid = (String) fsDetails.get("OBJECT_GUID");
			DataObject nfObj = DataObjectUtill.getDataObject("AUDAmazonServerDetails", "OBJECT_GUID", objectGuid, 0);

			Row row = null;
			Long serverId = null;
			if (nfObj.isEmpty()) {
			    
				row = new Row("AUDAmazonServerDetails");
				row.set("DOMAIN_NAME", fsDetails.get("DOMAIN_NAME"));
				row.set("DNS_NAME", fsDetails.get("serverName"));
				row.set("OBJECT_GUID", fsDetails.get("OBJECT_GUID"));
				row.set("FILESYSTEM_NAME", fsDetails.get("fileSystemName"));
				row.set("ACCESS_KEYID", fsDetails.get("AmazonAcesskeyid"));
				row.set("SECRET_ACCESS_KEY", fsDetails.get("AmazonSecretaccesskey"));
				row.set("REGION", fsDetails.get("AmazonRegion"));
				row.set("AUDITLOG_DESTINATION",fsDetails.get("AuditLogDestination"));
				row.set("SELF_MANAGED_AD_SELECTED", Integer.parseInt(fsDetails.get("AmazonFileSystemTypes").toString()));
				
				nfObj.addRow(row);
				CommonUtil.getPersistence().add(nfObj);
			} else {

				// Updates the first stored row for this GUID.
				row = nfObj.getRow("AUDAmazonServerDetails");
				row.set("ACCESS_KEYID", fsDetails.get("AmazonAcesskeyid"));
				row.set("SECRET_ACCESS_KEY", fsDetails.get("AmazonSecretaccesskey"));
				row.set("REGION", fsDetails.get("AmazonRegion"));
				row.set("AUDITLOG_DESTINATION",fsDetails.get("AuditLogDestination"));
				nfObj.updateRow(row);
				CommonUtil.getPersistence().update(nfObj);
			}
		}

		
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * prepares the data required for fetching event data
	 * @param scheduleId
	 * @throws Exception
	 */
	public static void runEventScheduler(Long scheduleId) throws Exception {

		// Loads everything needed for one fetch by schedule id: computer details, event-read
		// state, Amazon credentials and the domain configuration. All joins are inner, so the
		// schedule must belong to a computer that has an Amazon details row and a domain
		// configuration row in the same domain.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		Table generalDetails = new Table("ADSMComputerGeneralDetails");
		SelectQuery sq = new SelectQueryImpl(generalDetails);

		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "SCHEDULE_ID"), scheduleId,
				QueryConstants.EQUAL);
		Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[] { "OBJECT_GUID" },
				new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);

		sq.addJoin(join);

		Join join2 = new Join("AUDComputerEventRead", "AUDAmazonServerDetails", new String[] { "OBJECT_GUID" },
				new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);
		sq.addJoin(join2);

		// Splitting "DOMAIN_NAME" on commas yields a one-element array, the same as the literal
		// array used on the other side of the join.
		Join join3 = new Join("AUDAmazonServerDetails", "ADSMDomainConfiguration",
"DOMAIN_NAME".split(","), new String[] { "DOMAIN_NAME" },
				Join.INNER_JOIN);

		sq.addJoin(join3);

		ArrayList<Column> colList = new ArrayList<Column>();
		colList.add(Column.getColumn("ADSMComputerGeneralDetails", "*"));
		colList.add(Column.getColumn("AUDAmazonServerDetails", "*"));
		colList.add(Column.getColumn("AUDComputerEventRead", "*"));
		colList.add(Column.getColumn("ADSMDomainConfiguration", "*"));

		sq.addSelectColumns(colList);
		sq.setCriteria(criteria);

		DataObject dataObject = CommonUtil.getPersistence().get(sq);
		// getRow takes the first row of each table from the joined result.
		Row row = dataObject.getRow("ADSMComputerGeneralDetails");
		String domainName = (String) row.get("DOMAIN_NAME");
		String computerName = (String) row.get("NAME");
		
		Row domainRow = dataObject.getRow("ADSMDomainConfiguration");
		String domainDnsName = (String) domainRow.get("DOMAIN_DNS_NAME");

		Row computerEventRow = dataObject.getRow("AUDComputerEventRead");
		Long recentEventTime = (Long) computerEventRow.get("RECENT_EVENT_TIME");

		// no events read yet: start from one week back
		if (recentEventTime == 0) {
			recentEventTime = (System.currentTimeMillis() / 1000) - 604800;
		}
		
		Long lastRecordNumber = (Long) computerEventRow.get("EVENT_READ");
		Row eventrow = dataObject.getRow("AUDAmazonServerDetails");
		String accessKeyID = (String) eventrow.get("ACCESS_KEYID");
		String secretAccessKey = (String) eventrow.get("SECRET_ACCESS_KEY");
		String region = (String) eventrow.get("REGION");
		String auditLogDestination = (String) eventrow.get("AUDITLOG_DESTINATION");
		String object_guid = (String) eventrow.get("OBJECT_GUID");
		String fileSystemName = (String) eventrow.get("FILESYSTEM_NAME");
		String dns_name = (String) eventrow.get("DNS_NAME");
        
		// dcStatusP holds a fetch state per file system name, where 1 means a fetch is running. If
		// the map is absent, it is created and marked 1. If the entry is 1, an exception is thrown
		// and no second task is queued. If the entry is absent or 0, it is marked 1. Any other
		// non-zero value falls through without being changed.
		if (EventDataHandler.getInstance().dcStatusP == null) {

			EventDataHandler.getInstance().dcStatusP = new Hashtable<String , Integer>();
			EventDataHandler.getInstance().dcStatusP.put(fileSystemName, 1);
		} else if (EventDataHandler.getInstance().dcStatusP.get(fileSystemName) != null 
		                && EventDataHandler.getInstance().dcStatusP.get(fileSystemName) != 0)
		{
			Integer state = (Integer) EventDataHandler.getInstance().dcStatusP.get(fileSystemName);
			if (state == 1)
			{
			    throw new Exception(rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { fileSystemName }));
			}
		} else {
			
		    EventDataHandler.getInstance().dcStatusP.put(fileSystemName, 1);
	    }
		
		
	    try {
	        
	        EventFetchThreadPool eventFetchThreadPool = EventFetchThreadPool.getInstance(1);
            // The fetch object carries the credentials, identity values and the resume point: the
            // last event time and record number.
            AmazonObj obj = new AmazonObj(accessKeyID, secretAccessKey, region).withDomainName(domainName).withAuditLogDestination(auditLogDestination)
                            .withObject_guid(object_guid).withFileSystemName(fileSystemName).withDnsName(dns_name)
                            .withRecentEventTime(recentEventTime).withDomainDnsName(domainDnsName).withComputerName(computerName).withLastRecordNumber(lastRecordNumber);
            
            AmazonFetchData fobj = new AmazonFetchData(obj);
            
            eventFetchThreadPool.runTask(fobj);

        } catch (Exception e) {
            
            // A failure to queue the task is recorded against the upper-cased computer name and
            // the domain instead of being thrown.
            EventDataUtil.updateEventLogMessage(e.getMessage(), computerName.toUpperCase()  , domainName);
            e.printStackTrace();
        }
	}

	/**
	 * bulk modification actions performed to amzon NAS
	 * @param domainName
	 * @param action
	 * @param msIDs
	 * @param timePeriodText
	 * @return
	 * @throws Exception
	 */
	public static String updateAmazonNAS(String domainName, String action, ArrayList msIDs, String timePeriodText) throws Exception 
	{

		// Applies one action to every event-read row whose COMPUTER_ID is in msIDs. The action is
		// matched case-insensitively: Enable, Disable, Delete or timePeriodChange. Any other
		// action, or a null msIDs, returns null. The computer details cache is refreshed at the
		// end in every case that does not throw.
		String message = null;
		Criteria criteria = null;
		Long[] id = null;


		LOGGER.log(Level.INFO, "msIDs" +msIDs);
		if (msIDs != null) {
		    
		    // Copies the ids into a Long array for the IN criteria. Every element must be a Long,
		    // or the cast fails.
		    id =  new Long[msIDs.size()];
		    
            for (int i = 0; i < id.length; i++) {
                id[i] = (Long) msIDs.get(i);
            }
            
        

			criteria = new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "COMPUTER_ID"), id, QueryConstants.IN);
			DataObject dataObj =DataObjectUtill.getDataObjectFromCriteria(EVENT_DETAILS_TABLE, criteria);
			if (!dataObj.isEmpty()) {
				if (action.equalsIgnoreCase("Enable")) {
					// The license check runs per id and counts each id it enables. Example:
					// licence 5, 4 NAS already configured, 3 ids: the first is enabled (5 > 4,
					// count becomes 5), and the other two get the licence-exceeded text. The
					// returned message reflects the last id handled.
					Integer licenseCount = MSHandler.getLicenseCount(274877906944L);
					LOGGER.log(Level.INFO, "licenseCount is " + licenseCount);
					int enableCount = ServerConfigAPI.getConfiguredNasCount();
					LOGGER.log(Level.INFO, "enableCount is " + enableCount);
					for (int i = 0; i < msIDs.size(); i++) {

						Criteria enableCrit = new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "COMPUTER_ID"),
								msIDs.get(i), QueryConstants.EQUAL);
						// Picks this id's row out of the batch loaded above.
						Row enableRow = dataObj.getRow(EVENT_DETAILS_TABLE, enableCrit);

						if (licenseCount > enableCount) {
							Long machineType = 274877906944L;

							enableRow.set("MACHINE_TYPE_LONG", machineType);
							message = RB.getString("adap.amazon.nas.event_collection_started");
							dataObj.updateRow(enableRow);
							enableCount++;

							// Each enabled row is saved and its scheduler turned on right away, so
							// earlier ids stay enabled even if a later one is refused.
							CommonUtil.getPersistence().update(dataObj);
							EventSchedulerUtil.enableDisableScheduler((Long) enableRow.get("SCHEDULE_ID"), "Enable");
						}else if(licenseCount>0){
							message = RB.handleGetObject("License level exceeded for Amazon NAS", new String[]{Integer.toString(licenseCount)});
				
						}else{
							
							message = RB.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");

						}

					}

				} else if (action.equalsIgnoreCase("Disable")) {
					// Every selected row gets the disabled FSx machine type and has its scheduler
					// disabled. All rows are saved in one update after the loop.
					Iterator iter = dataObj.getRows(EVENT_DETAILS_TABLE);
					while (iter.hasNext()) {
						Row row = (Row) iter.next();
						// disabled Amazon FSx machine type
						Long machineType = 549755813888L;
						row.set("MACHINE_TYPE_LONG", machineType);
						dataObj.updateRow(row);
						EventSchedulerUtil.enableDisableScheduler((Long) row.get("SCHEDULE_ID"), "Disable");

					}
					CommonUtil.getPersistence().update(dataObj);
					message = RB.getString("adap.amazon.nas.event_collection_stopped");

				} else if (action.equalsIgnoreCase("Delete")) {

				    // The order matters. Shares are removed first because that lookup joins to the
				    // computer details. The Schedule rows of the selected computers are deleted
				    // next, then their Amazon details rows by GUID.
				    ArrayList<String> objectGuids = new ArrayList<String>();
					
					deleteSharesForAmazonServers(id);
					ArrayList<Long> deletedSchedule=new ArrayList<>();
					Iterator iter = dataObj.getRows(EVENT_DETAILS_TABLE);
					while (iter.hasNext()) {
						Row row = (Row) iter.next();
						objectGuids.add((String)row.get("OBJECT_GUID"));
						deletedSchedule.add((Long)row.get("SCHEDULE_ID"));
					}
					Criteria scheduleCrit=new Criteria(Column.getColumn("Schedule","SCHEDULE_ID"),deletedSchedule.toArray(new Long[deletedSchedule.size()]),QueryConstants.IN);
					CommonUtil.getPersistenceLite().delete(scheduleCrit);
					deleteAmazonServer(objectGuids.toArray(new String[objectGuids.size()]));
					message = RB.getString("adap.AdminHandler.Successfully_Deleted");

				} else if (action.equalsIgnoreCase("timePeriodChange")) {

					// Non-numeric text throws NumberFormatException out of the method. The new
					// period is written to every row, and the schedulers are updated in minutes.
					Long timePeriod = Long.parseLong(timePeriodText);
					ArrayList<Long> schedule_id= new ArrayList<>();
					Iterator iter = dataObj.getRows(EVENT_DETAILS_TABLE);
					while (iter.hasNext()) {

						Row row = (Row) iter.next();
						row.set("TIME_PERIOD", timePeriod);
						dataObj.updateRow(row);
						schedule_id.add((Long) row.get("SCHEDULE_ID"));
					}
					CommonUtil.getPersistence().update(dataObj);
					message = RB.getString("adap.MSHandler.Successfully_Changed_the_Event_Fetch");
					
					HashMap map=new HashMap();
					map.put("TIME_PERIOD",timePeriod);
					map.put("UNIT_OF_TIME","Minutes");
					map.put("SCHEDULE_ID",schedule_id.toArray(new Long[schedule_id.size()]));
					SchedulerUtil.updatePeriodicScheduler(map);
		

				}

			} else {
			    // The ids matched no event-read rows.
			    message = "Data Object is empty";
			    
			}
		}
		EventDataUtil.getComputerDetails(null, null);
		
		return message ;
		
	}
	
	/**
	 * delete entry details from shares table
	 * @param ids
	 * @throws Exception
	 */
	public static void deleteSharesForAmazonServers(Long[] ids) throws Exception {

		// Resolves the selected computer ids to DNS names through the computer details, then
		// deletes their shares. The domain comes from the first row and is used for every name, so
		// the ids are assumed to share one domain.
		String tableName = EVENT_DETAILS_TABLE;
		Table table = Table.getTable(tableName);

		SelectQuery query = new SelectQueryImpl(table);
		Criteria criteria = new Criteria(Column.getColumn(tableName, "COMPUTER_ID"), ids, QueryConstants.IN);
		query.setCriteria(criteria);
		Join join = new Join(tableName, "ADSMComputerGeneralDetails", new String[] { "OBJECT_GUID" },
				new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);
		query.addJoin(join);
		query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		Row row = dataObject.getRow("ADSMComputerGeneralDetails");
		String domainName = (String) row.get("DOMAIN_NAME");
		ArrayList<String> serverNameList = new ArrayList<>();
		Iterator<?> iterator = dataObject.getRows("ADSMComputerGeneralDetails");
		while (iterator.hasNext()) {
			Row serverRow = (Row) iterator.next();
			serverNameList.add((String) serverRow.get("DNS_NAME"));
		}
		FileServerHandler.deleteSharesForServer(serverNameList.toArray(new String[serverNameList.size()]), domainName);
	}
	/**
	 * delete entry details from AUDAMazonServerDetails table
	 * @param hostGuid
	 * @throws DataAccessException
	 */
	private static void deleteAmazonServer(String[] hostGuid) throws DataAccessException
	{
		// Removes every Amazon details row whose OBJECT_GUID is in the array in one delete.
		Criteria criteria = new Criteria(Column.getColumn("AUDAmazonServerDetails", "OBJECT_GUID")
	    , hostGuid ,QueryConstants.IN);
	    CommonUtil.getPersistenceLite().delete(criteria);
	}
	
	/**
	 * get details of AmazonFSx credentials
	 * @param computerId
	 * @param pageInputParams
	 * @return
	 * @throws DataAccessException
	 */
	public static JSONArray getDetails(Long computerId , JSONObject pageInputParams)throws DataAccessException {
		// Builds a one-page credential wizard. The page heading shows a tick icon in HTML.
		// pageInputParams is filled in place with OK and Quit buttons: OK maps to
		// updateAmazonCredentials and Quit to quitFSModal. Only the page list is returned.
		JSONArray pageList = new JSONArray();
		String cvId = "15047";
		
		JSONObject page1 = new JSONObject();
		page1.put("displayName",  rb.getString("adap_ServerConfig.User_Credentials"));
		page1.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
		page1.put("headingClass", "active");
		pageList.put(page1);
		
		
			JSONArray buttonList = new JSONArray();
			JSONObject button1 = new JSONObject();
			JSONObject button2 = new JSONObject();
			button1.put("displayName", rb.getString("adap.common.button.ok"));
			button1.put("actionName", "okAction");
			button1.put("controllerAction", "updateAmazonCredentials");
			button2.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
			button2.put("actionName", "cancelAction");
			button2.put("controllerAction", "quitFSModal");
			buttonList.put(button1);
			buttonList.put(button2);
			pageInputParams.put("buttonList", buttonList);
			pageInputParams.put("pageList", pageList);
			pageInputParams.put("modalName", "fileServerWizard");
			pageInputParams.put("okAction", "updateAmazonCredentials");
			pageInputParams.put("cancelAction", "quitFSModal");
		
			
			return pageList;
		
		
	}
	
	/**
	 * update the new AmazonFSx credentials and check changes
	 * @param reportReqData
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static JSONObject setDetails(JSONObject reportReqData) {
		String message = null;
		JSONObject resultantObject = new JSONObject();
		
		try {
			// Reads the computer id and the new credentials from pageInputParams, and the domain
			// from the top-level request.
			JSONObject pageInputParams = reportReqData.getJSONObject("pageInputParams");
			Long computerId = pageInputParams.getLong("computerID");
			String domainName = reportReqData.optString("domainName");
			
			Table generalDetails = new Table("ADSMComputerGeneralDetails");
			SelectQuery sq = new SelectQueryImpl(generalDetails);
	        // Finds the stored Amazon row for this computer in the given domain through the
	        // event-read and computer tables.
	        Criteria crt = new Criteria(Column.getColumn("AUDComputerEventRead",  "COMPUTER_ID"), computerId, QueryConstants.EQUAL);
	        crt = crt.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails",  "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
	        Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead",
					new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);

			sq.addJoin(join);
			Join join2 = new Join("AUDComputerEventRead", "AUDAmazonServerDetails", new String[] { "OBJECT_GUID" },
					new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);
			sq.addJoin(join2);
			ArrayList<Column> colList = new ArrayList<Column>();
			colList.add(Column.getColumn("ADSMComputerGeneralDetails", "*"));
			colList.add(Column.getColumn("AUDAmazonServerDetails", "*"));
			colList.add(Column.getColumn("AUDComputerEventRead", "*"));
			sq.addSelectColumns(colList);
			sq.setCriteria(crt);
			DataObject dataObject = CommonUtil.getPersistence().get(sq);
			Row row = dataObject.getRow("AUDAmazonServerDetails");

         	// Builds an FSx client from the submitted key, secret and region, before anything is
         	// saved, so the new credentials are tested first.
         	BasicAWSCredentials awsCreds = new BasicAWSCredentials(pageInputParams.get("AmazonAcesskeyid").toString(),pageInputParams.get("AmazonSecretaccesskey").toString() );
			
			AmazonFSx fsx = AmazonFSxClientBuilder.standard().withRegion(pageInputParams.get("AmazonRegion").toString()).withCredentials(new AWSStaticCredentialsProvider(awsCreds)).build();
			
				
			
			List<String> l1 = new ArrayList<String>();
			
			DescribeFileSystemsRequest dfsr = new DescribeFileSystemsRequest();
			
			// The id list is empty, so the request names no particular file system.
			dfsr.setFileSystemIds(l1);
			
			DescribeFileSystemsResult res = fsx.describeFileSystems(dfsr);
			
			List<FileSystem> fs = res.getFileSystems();
			String OrginalFileSystemName = row.get("FILESYSTEM_NAME").toString();
			int noOfFileSystems = 0;
			// Counts file systems until one whose first tag value equals the stored file system
			// name. Example: 3 systems with the match at index 1 stop the count at 1, which is not
			// 3, so the credentials are saved. No match, or an empty list, leaves the count equal
			// to the size, and the update is refused without saving.
			for(int i=0;i<fs.size();i++) {
				FileSystem f = fs.get(i);
				String filesytemname = f.getTags().get(0).getValue();
				
				if(filesytemname.equals(OrginalFileSystemName)) {
				    break;
				}
				noOfFileSystems++; 
			}
			if(noOfFileSystems==fs.size()) {
				resultantObject.put("message", RB.getString("adap.amazonhandler.credentials_update_wrong"));
				resultantObject.put("success", false);
				return resultantObject;
				
			}
			else if (row != null) {
				
				row.set("ACCESS_KEYID", pageInputParams.get("AmazonAcesskeyid"));
				row.set("SECRET_ACCESS_KEY", pageInputParams.get("AmazonSecretaccesskey"));
				row.set("REGION", pageInputParams.get("AmazonRegion"));
				dataObject.updateRow(row);
			}

			// Saves the new key, secret and region. Any exception, including a failed AWS call,
			// instead returns success false with the error text.
			CommonUtil.getPersistence().update(dataObject);
			
			message = RB.getString("adap_ServerConfig.huawei_nas_save_log_details");
			resultantObject.put("message", message);
			resultantObject.put("success", true);
			return resultantObject;
			
		 
		}
		catch(Exception e) {
			resultantObject.put("message", RB.getString("adap.amazonhandler.credentials_update_error") + " : " + e.getMessage());
			resultantObject.put("success", false);
			e.printStackTrace();
		}
        return resultantObject;
	}


	/**
	 * To make select query to get all the amazon fSx servers configured.
	 * @param domainName
	 * @param addnParamsMap additional params map.
	 * @param searchCriteria
	 * @return
	 */
	public static SelectQuery buildQuery(String domainName ,HashMap addnParamsMap  ,String searchCriteria, String searchMsgCriteria, Long scheduleId,long[] machineTypes, Boolean gpoStatus, String action)
	{
		// Builds the listing query over event-read rows. It selects the 23 paired columns, joins
		// computer and agent details, and adds a join chosen by the first machine type. It then
		// ORs a bitwise machine-type test per type and ANDs the domain, search, schedule and GPO
		// filters, sorting and paging by file system name. machineTypes must hold at least one
		// entry, since index 0 is read. Exceptions are printed, and the partly built query is
		// returned.
		Table table = Table.getTable(EVENT_DETAILS_TABLE);
		SelectQuery sq = new SelectQueryImpl(table);
		try 
		{
			// The database name chooses how the bitwise machine-type test is written below.
			String dbServerName = CommonUtil.getDBServerName();
			
			//checking if the request is for ps or not
			String serverType = null;
			if((addnParamsMap != null) && (addnParamsMap.containsKey("serverType")))
			{
				serverType = (String) addnParamsMap.get("serverType");
			}
			Column col = null;
			for (int i=0; i<TABLE_NAMES.length; i++)
			{

				Table table1 = Table.getTable(TABLE_NAMES[i]);
				
				// For machine types 1024 or 2048, the listed read-time and message columns are
				// taken from AUDEvntCollectorDetails instead of the event-read table.
				if(MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(1024L, 2048L)))
				{
					if (COLUMN_NAMES[i].equalsIgnoreCase("TIME_READ") || COLUMN_NAMES[i].equalsIgnoreCase("EVENT_READ") || COLUMN_NAMES[i].equalsIgnoreCase("RECENT_EVENT_TIME") || COLUMN_NAMES[i].equalsIgnoreCase("MESSAGE"))
					{
						table1 = Table.getTable("AUDEvntCollectorDetails");
					}
				}
				else 
				{
					// For print servers ("ps"), the last event time comes from the non-security
					// log read table.
					if (serverType!= null && serverType.equalsIgnoreCase("ps") && COLUMN_NAMES[i].equalsIgnoreCase("RECENT_EVENT_TIME"))
					{
						table1 = Table.getTable("AUDNonSecurityLogEventRead");
					}
				}
				if (COLUMN_NAMES[i] == "MACHINE_TYPE_LONG AS MACHINE_TYPE")
				{
					col = (Column) Column.getColumn(table1.getTableName(), "MACHINE_TYPE_LONG").clone();
					col.setColumnAlias("MACHINE_TYPE");
				} else
				{
					col = Column.getColumn(table1.getTableName(), COLUMN_NAMES[i]);
				}
				sq.addSelectColumn(col);

			}
			
			// Computer details are inner joined, so rows without them drop out. The agent join is
			// a left join, so rows without an agent record stay with null agent columns.
			Join sqJoin = new Join("AUDComputerEventRead", "ADSMComputerGeneralDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			Join sqJoin1 = new Join("AUDComputerEventRead","AUDAgentMSIDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},Join.LEFT_JOIN);
            
            
			sq.addJoin(sqJoin);
			sq.addJoin(sqJoin1);

			
			// The FSx types (enabled and disabled) inner join the Amazon details, which the sort
			// by FILESYSTEM_NAME needs.
			if(MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(1024L, 2048L)))
			{
				Join sqJoin2 = new Join("AUDComputerEventRead", "AUDEvntCollectorDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.LEFT_JOIN);
				sq.addJoin(sqJoin2);
			}
			else if (MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(274877906944L, 549755813888L)))
			{
			    
			    Join sqJoin2 = new Join("AUDComputerEventRead", "AUDAmazonServerDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			    sq.addJoin(sqJoin2);
			}
			
			Criteria crit = null;
			Criteria crit2 = null;
			Boolean isPrintServer = false;
			// Print servers are joined through the non-security log tables and start with a
			// criterion on the printer log id. Their machine-type test then goes into crit2.
			if(serverType != null && serverType.equalsIgnoreCase("ps")){
				Join sqJoin2 = new Join("AUDComputerEventRead", "AUDNonSecurityLogComputers", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
				sq.addJoin(sqJoin2);
				Join sqJoin3 = new Join("AUDNonSecurityLogComputers", "AUDNonSecurityLogEventRead", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
				sq.addJoin(sqJoin3);
				crit = new Criteria(new Column("AUDNonSecurityLogEventRead","LOG_FILE_ID"), NonSecurityLogUtil.PRINTER_LOG_ID, QueryConstants.EQUAL);
				isPrintServer = true;
			}

			// Each type t is tested as "MACHINE_TYPE_LONG AND t = t", which holds when all bits of
			// t are set. Example: t = 4 matches a stored 6 (6 AND 4 = 4) but not 3 (3 AND 4 = 0).
			// The first type is ANDed onto any earlier criterion, and later types are ORed on.
			for(int i=0;i<machineTypes.length;i++)
			{
				if(dbServerName.equalsIgnoreCase("mysql"))
				{
					Column updCol6 = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), machineTypes[i]}); 
					updCol6.setType(-5);
					if(crit == null && i==0)
					{
						crit = new Criteria(updCol6, machineTypes[i], QueryConstants.EQUAL);
					}
					else if(crit != null && i==0)
					{
						crit = crit.and(updCol6, machineTypes[i], QueryConstants.EQUAL);
					}
					else
					{
						crit = crit.or(updCol6,machineTypes[i],QueryConstants.EQUAL);
					}
				}
				else
				{
					Column updCol = null;
					if(dbServerName.equalsIgnoreCase("mssql")) 
					{
					    // On MSSQL the literal is cast to BIGINT before the bitwise AND.
					    Column bigintType = Column.createFunction("CAST_AS_BIGINT", new Object[]{machineTypes[i]});
					    updCol = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), bigintType});
					}
					else
					{
					    updCol = Column.createFunction("AND", new Object[]{Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), machineTypes[i]});
					}
					updCol.setType(-5);

					if(crit!=null)
					{
						if(i==0)
						{
							if(isPrintServer)
							{
								crit2 =  crit.and(updCol, machineTypes[i], QueryConstants.EQUAL);
							}
							else
							{
								crit =  crit.and(updCol, machineTypes[i], QueryConstants.EQUAL);
							}
						}
						else
						{
							if(isPrintServer)
							{
								crit2.or(updCol, machineTypes[i], QueryConstants.EQUAL);
							}
							else
							{
								crit=crit.or(updCol, machineTypes[i], QueryConstants.EQUAL);
							}
						}
					}
					else if(crit==null && i==0)
					{
						if(isPrintServer)
						{
							crit2 =  new Criteria(updCol, machineTypes[i], QueryConstants.EQUAL);
						}
						else
						{
							crit =  new Criteria(updCol, machineTypes[i], QueryConstants.EQUAL);
						}
					}
				}

			}

			if(crit2!=null){
				sq.setCriteria(crit2);
			}
			
			// The extra filters are ANDed onto crit, which the machine-type loop has already set.
			if (null != domainName)
			{
				crit = crit.and(new Criteria(Column
						.getColumn(COMP_DETAILS_TABLE, "DOMAIN_NAME"),
						domainName, QueryConstants.EQUAL));
			}
			
			if(searchCriteria != null)
			{
			    
			    // A search on the computer NAME is redirected to the file system name, because the
			    // listing shows FSx file systems by that name.
			    String searchname = searchCriteria.replaceFirst("ADSMComputerGeneralDetails.NAME", "AUDAmazonServerDetails.FILESYSTEM_NAME");
				crit =  ServerConfigAPI.getCritFromSearchCriteria(searchname ,crit ,false);
			}
			
			if(searchMsgCriteria != null)
			{
				int i=0;
			}
			if(scheduleId!=null){

				// Limits the listing to one schedule when an id is given.
				crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "SCHEDULE_ID"), scheduleId,QueryConstants.EQUAL));
				
			}
			
			
			if(gpoStatus != null){

				crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "GPO_STATUS"), gpoStatus, QueryConstants.EQUAL));
				
			}

			// A non-empty map always adds the sort and needs "startIndex" as an Integer. The sort
			// is ascending only when sortOrder is "ASC", otherwise descending. A page range is set
			// only when "noOfObjects" is present.
			if(addnParamsMap != null && !addnParamsMap.isEmpty())
			{
				String tableName = "AUDAmazonServerDetails";
				Boolean order = false;
				if(addnParamsMap.get("sortOrder") != null)
				{
					if(((String)(String)addnParamsMap.get("sortOrder")).equalsIgnoreCase("ASC"))
					{
						order = true;
					}
				}
				sq.addSortColumn(new SortColumn(Column.getColumn(tableName, "FILESYSTEM_NAME"),order));              
                int startIndex = (int) addnParamsMap.get("startIndex");
                if (addnParamsMap.get("noOfObjects") != null) {
                    sq.setRange(new Range(startIndex, (int) addnParamsMap.get("noOfObjects")));
                }
			}
			// The combined criteria built in crit are applied last.
			sq.setCriteria(crit);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return sq;
	}

}
