/*
 * Keeps the non-security event log configuration for each computer in three tables: a computer
 * table, a per-computer channel table (EVENT_READ_TABLE) and a log definition table that the
 * channel rows join to through LOG_FILE_ID. Domain controllers, domain member computers and
 * workgroup computers get computer rows and one channel row per log they should collect, created
 * through createLogEntries or addNewRows and later read, updated or removed through the query
 * helpers. Every query is assembled with getCriteria, which drops filters whose value is null, so
 * passing null widens a lookup rather than matching null columns. The log ids and the Azure
 * scheduling flag are loaded from the database when the class initializes, so the UVHValues and
 * AzurePolicyParams tables must be readable before any method here runs. Most methods catch their
 * own exceptions and print them, and report failure only through a returned message or a false
 * result.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class NonSecurityLogUtil
{
	/**
	 * Shared resource bundle for the success and failure messages returned by the create and
	 * delete methods, and for translating the status message in updateLogEntries.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger               = Logger.getLogger(NonSecurityLogUtil.class.getName());
	/**
	 * Log definition table; getDataObject and the getDataObjects variants join it in and filter on
	 * its LOG_FILE_ID.
	 */
	public static final String LOG_TABLE_NAME                            = "AUDNonSecurityLogDetails";
	/**
	 * One row per monitored computer, keyed by COMPUTER_ID and matched on DOMAIN_NAME,
	 * COMPUTER_NAME and OBJECT_GUID.
	 */
	public static final String COMPUTER_TABLE_NAME                       = "AUDNonSecurityLogComputers";
	/**
	 * One row per computer and log channel, holding COMPUTER_ID, LOG_FILE_ID, the enabled flag,
	 * LOG_CHANNEL_STATUS and the read position fields set in updateLogEntries.
	 */
	public static final String EVENT_READ_TABLE                          = "AUDNonSecurityLogEventRead";
	/**
	 * Each log id is the GENVALUES stored in UVHValues under the pattern
	 * "<table>:LOG_FILE_ID:<n>". If a pattern has no row, getUVHValues returns null and toString
	 * throws while the class initializes, so the class fails to load.
	 */
	public static final Integer TERMINAL_SERVER_LOG_ID                   = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:1").toString());
	public static final Integer SYSTEM_LOG_ID                            = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:2").toString());
	public static final Integer DIRECTORY_SERVICE_LOG_ID                 = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:3").toString());
	public static final Integer POWERSHELL_LOG_ID                        = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:4").toString());
	public static final Integer AZURE_PASSWORD_PROTECTION_LOG_ID         = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:5").toString());
	public static final Integer DNS_SERVER_LOG_ID                        = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:6").toString());
	public static final Integer DETAILED_DNS_SERVER_LOG_ID               = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:7").toString());
	public static final Integer SYSMON_LOG_ID                            = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:8").toString());
	public static final Integer PRINTER_LOG_ID                           = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:9").toString());
	public static final Integer WIFI_LOG_ID                              = Integer.valueOf(getUVHValues(LOG_TABLE_NAME,LOG_TABLE_NAME+":LOG_FILE_ID:10").toString());
    /**
     * Left false when no IS_SCHEDULE_CHANNEL_UPDATE row exists, when PARAM_VALUE is anything but
     * exactly "true", or when the lookup throws; addOrUpdateNonSecurityLogEntries reads it to
     * decide whether to call updateChannelStatus.
     */
    public static boolean isAzureChannelUpdateinSchedule;
    static
    	{
    		try
    		{
    			Criteria crit = new Criteria(Column.getColumn("AzurePolicyParams", "PARAM_NAME"), "IS_SCHEDULE_CHANNEL_UPDATE", QueryConstants.EQUAL);
    			DataObject dObj = CommonUtil.getPersistence().get("AzurePolicyParams", crit);
    			// With no matching row the flag keeps its default of false; only the first
    			// matching row is examined.
    			if(!dObj.isEmpty())
    			{
    				Row r = dObj.getRow("AzurePolicyParams");
    				// A null PARAM_VALUE throws here and lands in the catch below, leaving the
    				// flag false.
    				if(((String)r.get("PARAM_VALUE")).equals("true"))
    				{
    					isAzureChannelUpdateinSchedule = true;
    				}
    				else
    				{
    					isAzureChannelUpdateinSchedule = false;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
	/**
	 * Returns true when the joined lookup yields at least one channel row for the given filters;
	 * any null argument drops that filter. A failing query is logged and reported as false instead
	 * of propagating.
	 */
	public static Boolean isConfigured(String domainName, String computerName,String objectGUID,Integer logFileId) throws Exception
	{
		Boolean isConfig = false;
		try
		{
			DataObject dObj = getDataObject(domainName,computerName,objectGUID,logFileId);
			// The computer table is left joined, so a computer with no channel rows still comes
			// back but leaves EVENT_READ_TABLE empty, which counts as not configured.
			if(dObj.size(EVENT_READ_TABLE) > 0)
			{
				isConfig = true;
			}
		}
		catch(Exception ex)
		{
			logger.info("Exception while getting the details of Non-Security Computer Details");
			ex.printStackTrace();
		}
		return isConfig;
	}
	/**
	 * Looks up the generated value registered for a table and pattern in UVHValues and returns it,
	 * or null when no row matches or the query throws.
	 */
	public static Long getUVHValues(String tableName, String uvhString)
	 {
		Long uvh = null;
		try {

				Criteria criteria = new Criteria(Column.getColumn("UVHValues","TABLE_NAME"),tableName,QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("UVHValues","PATTERN"),uvhString,QueryConstants.EQUAL));
				DataObject dataObject = DataAccess.get("UVHValues",criteria);
				if(!dataObject.isEmpty())
				{
					Row row = dataObject.getRow("UVHValues");
					// The cast assumes GENVALUES is stored as a Long; a different type would throw
					// and be caught, giving null.
					uvh = (Long)row.get("GENVALUES");
				}
			}catch (Exception e) {
				e.printStackTrace();

			}
		return uvh;
	}
	/**
	 * Batch form: for every Properties entry (read for OBJECT_GUID and DOMAIN_CONTROLLER_NAME),
	 * reuses the stored computer row when the GUID is already known in the domain, otherwise
	 * queues a new computer row with the given machine type, then queues one channel row per id in
	 * logFileId, all with the same enabled flag. Everything is written by one add at the end, so
	 * an exception for any entry prints a trace and nothing from the batch reaches that add.
	 */
	public static void createLogEntries(String domainName,ArrayList computersList, long machineType,Integer[] logFileId, boolean isEventFetchEnabled)
	 {
		try {
				DataObject dObj = (CommonUtil.getPersistence()).constructDataObject();
				for(int size=0;size<computersList.size();size++)
				 {
					Row compRow = new Row(COMPUTER_TABLE_NAME);
					Properties dcName = (Properties)computersList.get(size);
					boolean isAvail = isNonSecurityComputerAvailable(dcName.getProperty("OBJECT_GUID"), null, domainName);
					// An existing computer row is not added to dObj; only its COMPUTER_ID is
					// copied into the new channel rows so they point at the stored computer.
					if(isAvail){
						DataObject nonSecObj = getDataObject(domainName, null, dcName.getProperty("OBJECT_GUID"), null);
						compRow = nonSecObj.getFirstRow(COMPUTER_TABLE_NAME);
					}else{
						compRow = ReportUtil.formRow(COMPUTER_TABLE_NAME, new String[]{"COMPUTER_NAME","OBJECT_GUID","DOMAIN_NAME","MACHINE_TYPE"}, 
								new Object[]{dcName.getProperty("DOMAIN_CONTROLLER_NAME"),dcName.getProperty("OBJECT_GUID"),domainName,Long.valueOf(machineType)});
						dObj.addRow(compRow);
					}
					// Example: two computers and logFileId {SYSTEM_LOG_ID, POWERSHELL_LOG_ID} give
					// four channel rows, two per COMPUTER_ID.
					for(int loglen=0; loglen<logFileId.length;loglen++){
						Row eventRow = new Row(EVENT_READ_TABLE);
						eventRow.set("COMPUTER_ID",compRow.get("COMPUTER_ID"));
						eventRow.set("LOG_FILE_ID",logFileId[loglen]);
						eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(isEventFetchEnabled));
						dObj.addRow(eventRow);
					}
				}
				CommonUtil.getPersistence().add(dObj);
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	/**
	 * Adds one channel row for one computer and returns the localized success message, or the
	 * failure message if anything throws. When isComputerAvailable is false a new computer row is
	 * always created; when true the stored row is searched first by domain and GUID, then by
	 * domain and computer name, and a new row is created only if both miss.
	 */
	public static String createLogEntries(String domainName,String computerName,String objectGUID,Integer logFileId, long machineType, boolean isComputerAvailable, boolean isEventFetchEnabled) throws Exception
	{
		String message = rb.getString("adap.NonSecurityLogUtil.message.Successfully_added");
		try
		{
			DataObject dObj = (CommonUtil.getPersistence()).constructDataObject();
			Criteria crit = null;
			
			// A null objectGUID drops out here, leaving the first lookup filtered on domain alone.
			crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
			crit = getCriteria(crit, COMPUTER_TABLE_NAME, "OBJECT_GUID", objectGUID, QueryConstants.EQUAL);

			Row compRow = null;
			
			if(! isComputerAvailable){
				compRow = new Row(COMPUTER_TABLE_NAME);
				compRow = ReportUtil.formRow(COMPUTER_TABLE_NAME, new String[]{"COMPUTER_NAME","OBJECT_GUID","DOMAIN_NAME","MACHINE_TYPE"},
						new Object[]{computerName,objectGUID,domainName,Long.valueOf(machineType)});

				dObj.addRow(compRow);
			}else{
				DataObject dataObject = (CommonUtil.getPersistence()).get(COMPUTER_TABLE_NAME, crit);			
				// Fallback for a computer stored under its name but with a different or missing
				// GUID.
				if (dataObject.size(COMPUTER_TABLE_NAME) <= 0) {
					crit = getCriteria(null, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
				    crit = getCriteria(crit, COMPUTER_TABLE_NAME, "COMPUTER_NAME", computerName, QueryConstants.EQUAL);
                    dataObject = (CommonUtil.getPersistence()).get(COMPUTER_TABLE_NAME, crit);
				}	
				if (dataObject.size(COMPUTER_TABLE_NAME) > 0){
					// When several computer rows match, the first one returned supplies the
					// COMPUTER_ID.
					compRow = dataObject.getFirstRow(COMPUTER_TABLE_NAME);
										
				}else{
					compRow = new Row(COMPUTER_TABLE_NAME);
					compRow = ReportUtil.formRow(COMPUTER_TABLE_NAME, new String[]{"COMPUTER_NAME","OBJECT_GUID","DOMAIN_NAME","MACHINE_TYPE"}, 
							new Object[]{computerName,objectGUID,domainName,Long.valueOf(machineType)});
					
					dObj.addRow(compRow);
				}
			}
			Row eventRow = new Row(EVENT_READ_TABLE);
			// For a newly formed row this reads the COMPUTER_ID that formRow gave it, so the
			// channel row and computer row go in together and stay linked in the single
			// DataAccess.add below.
			eventRow.set("COMPUTER_ID",compRow.get("COMPUTER_ID"));
			eventRow.set("LOG_FILE_ID",logFileId);
			eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(isEventFetchEnabled));
			
			dObj.addRow(eventRow);
			
			DataAccess.add(dObj);
		}
		catch(Exception ex)
		{
			logger.info("Exception while adding the details of Non-Security Computer Details");
			ex.printStackTrace();
			message = rb.getString("adap.NonSecurityLogUtil.message.failed_to_add");
		}
		return message;
	}

	/**
	 * Builds computer and channel rows for domain computers in one new DataObject and adds it at
	 * the end. Every AUDComputerEventRead row in dataObj is treated as new and goes through
	 * addNewRows. Each row in existingServersDO either goes through addNewRows when no computer
	 * row with its GUID exists yet, or, when it exists and its machine type passes the {16, 32}
	 * check, has five channels passed to EventDataUtil.updateDetails.
	 */
	public static void addOrUpdateNonSecurityLogDetails(String domainName,DataObject compDetailsDO,DataObject existingServersDO,DataObject dataObj){
		try {
				DataObject newDO = (CommonUtil.getPersistence()).constructDataObject();
				Iterator iter = dataObj.getRows("AUDComputerEventRead");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					String objectGuid = (String) row.get("OBJECT_GUID");

					// The matching general details row supplies the computer NAME and
					// OPERATING_SYSTEM that addNewRows needs.
					Row compRow = compDetailsDO.getRow("ADSMComputerGeneralDetails",new Criteria(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"),objectGuid,QueryConstants.EQUAL));
					addNewRows(newDO,domainName,row,compRow);
				}
				if(existingServersDO.size("AUDComputerEventRead") > 0){
					iter =  existingServersDO.getRows("AUDComputerEventRead");
					ArrayList list = new ArrayList();
					while(iter.hasNext()){
						Row r = (Row)iter.next();
						list.add((String)r.get("OBJECT_GUID"));
					}
					// One IN query fetches the stored computer rows for all listed GUIDs, so each
					// GUID below is looked up in memory instead of by a separate query.
					DataObject nslDO = (CommonUtil.getPersistence()).get(COMPUTER_TABLE_NAME,new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"), list.toArray(new String[list.size()]), QueryConstants.IN));

					for(int i=0;i<list.size();i++){
						Row r = nslDO.getRow(COMPUTER_TABLE_NAME,new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"), (String)list.get(i), QueryConstants.EQUAL));
						Row exRow = existingServersDO.getRow("AUDComputerEventRead",new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"), list.get(i), QueryConstants.EQUAL));
						Long machineType = (Long)exRow.get("MACHINE_TYPE_LONG");
						if(r == null){
							String objectGuid = (String) exRow.get("OBJECT_GUID");

							Row compRow = compDetailsDO.getRow("ADSMComputerGeneralDetails",new Criteria(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"),objectGuid,QueryConstants.EQUAL));
							addNewRows(newDO,domainName,exRow,compRow);
						}else{
							// The last argument to updateDetails is true for the System, Directory
							// Service and PowerShell channels and false for Sysmon and WiFi,
							// matching the enabled flags addNewRows gives those channels for the
							// same machine types.
							if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L, 32L}))){
								String objectGuid = (String) exRow.get("OBJECT_GUID");

								Row compRow = compDetailsDO.getRow("ADSMComputerGeneralDetails",new Criteria(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"),objectGuid,QueryConstants.EQUAL));
								DataObject dObj = NonSecurityLogUtil.getDataObject(domainName, null, objectGuid, null);
								String computerName = (String)compRow.get("NAME");

								/* System Log  Channel*/
								EventDataUtil.updateDetails(dObj,NonSecurityLogUtil.SYSTEM_LOG_ID,machineType,domainName,computerName,objectGuid,true);
								/* Directory Service Channel*/
								EventDataUtil.updateDetails(dObj,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,machineType,domainName,computerName,objectGuid,true);
								/* PowerShell Channel */
								EventDataUtil.updateDetails(dObj,NonSecurityLogUtil.POWERSHELL_LOG_ID,machineType,domainName,computerName,objectGuid,true);
								/* Sysmon Channel */
								EventDataUtil.updateDetails(dObj,NonSecurityLogUtil.SYSMON_LOG_ID,machineType,domainName,computerName,objectGuid,false);
								/* WiFi Channel */
								EventDataUtil.updateDetails(dObj,NonSecurityLogUtil.WIFI_LOG_ID,machineType,domainName,computerName,objectGuid,false);
							}
						}
					}
				}
				// Rows from both loops are written in one add; updateDetails gets its own
				// DataObject from getDataObject rather than newDO.
				CommonUtil.getPersistence().add(newDO);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	/**
	 * Queues a computer row and its default channel rows into newDO, but only for computers whose
	 * machine type passes the check against {16, 32, 8192, 4096} and whose operating system
	 * MacOsAccessUtil does not report as macOS; other computers add nothing. Both
	 * MACHINE_TYPE_LONG and OPERATING_SYSTEM must be non-null, since the first is unboxed and the
	 * second has toString called on it.
	 */
	public static void addNewRows(DataObject newDO, String domainName, Row row, Row compRow) throws Exception{
		long machineType = (Long) row.get("MACHINE_TYPE_LONG");
		Boolean isMac = MacOsAccessUtil.isMacOS(compRow.get("OPERATING_SYSTEM").toString());
		 if (MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{16L, 32L, 8192L, 4096L}))){
			if(!isMac){

				String objectGuid = (String) row.get("OBJECT_GUID");
				Row ctRow = ReportUtil.formRow(COMPUTER_TABLE_NAME,new String[]{"COMPUTER_NAME","OBJECT_GUID","DOMAIN_NAME","MACHINE_TYPE"},
						new Object[]{compRow.get("NAME"),objectGuid,domainName,Long.valueOf(machineType)});
				newDO.addRow(ctRow);
				// Every accepted computer gets an enabled System channel.
				Row eventRow = new Row(EVENT_READ_TABLE);
				eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
				eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.SYSTEM_LOG_ID);
				eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(true));
				newDO.addRow(eventRow);

				// Types passing the {16, 32} check add Directory Service and PowerShell enabled
				// and Sysmon and WiFi disabled, giving five channel rows including System.
				if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{16L, 32L}))){
					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(true));
					newDO.addRow(eventRow);

					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.POWERSHELL_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(true));
					newDO.addRow(eventRow);

					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.SYSMON_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(false));
					newDO.addRow(eventRow);

					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.WIFI_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(false));
					newDO.addRow(eventRow);

				}

				// Types passing the {4096, 8192} check add PowerShell and WiFi enabled and Sysmon
				// disabled, giving four channel rows including System.
				if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{4096L, 8192L}))){
					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.POWERSHELL_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(true));
					newDO.addRow(eventRow);

					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.WIFI_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(true));
					newDO.addRow(eventRow);

					eventRow = new Row(EVENT_READ_TABLE);
					eventRow.set("COMPUTER_ID",ctRow.get("COMPUTER_ID"));
					eventRow.set("LOG_FILE_ID",NonSecurityLogUtil.SYSMON_LOG_ID);
					eventRow.set("EVENT_COLLECTION_ENABLED", Boolean.valueOf(false));
					newDO.addRow(eventRow);
				}
			}

		}
	}

	/**
	 * Single-value form: computerId and objectGUID become null arrays when null so their filters
	 * drop out, while computerName is always wrapped into a one-element array.
	 */
	public static String updateMachineType(String domainName,String computerName,String computerId,String objectGUID,long machineType) throws Exception
	{
		return updateMachineType(domainName,new String[]{computerName},computerId!=null?new String[]{computerId}:null,objectGUID!=null?new String[]{
			objectGUID,
		}:null,machineType);
	}

	/**
	 * Sets MACHINE_TYPE on every computer row matching the domain, names and GUIDs and writes them
	 * back in one update. The computerId array takes no part in the criteria. Always returns an
	 * empty string; failures are only printed.
	 */
	public static String updateMachineType(String domainName, String[] computerName,String[]  computerId, String[] objectGUID, long machineType) throws Exception
	{

		String message = "";
		try
		{
			Criteria crit = null;

			crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
			crit = getCriteria(crit, COMPUTER_TABLE_NAME, "COMPUTER_NAME", computerName, QueryConstants.IN);
			crit = getCriteria(crit, COMPUTER_TABLE_NAME, "OBJECT_GUID", objectGUID, QueryConstants.IN);

			DataObject dObj = (CommonUtil.getPersistence()).get(COMPUTER_TABLE_NAME, crit);

			 for(Iterator iter =dObj.getRows(COMPUTER_TABLE_NAME); iter.hasNext();) 
			 {
				Row row = (Row) iter.next();
				row.set("MACHINE_TYPE", Long.valueOf(machineType));
				dObj.updateRow(row);	
			 }
			CommonUtil.getPersistence().update(dObj);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return message;
	}

	/**
	 * When logFileIds is null, deletes computer rows matching the given ids, GUIDs, names and
	 * domain; otherwise deletes only the channel rows for the given computer ids and log ids.
	 * Returns the localized success or failure message.
	 */
	public static String deleteLogComputerEntries(String domainName,String[] computerName,Integer[] computerId,String[] objectGuid,Integer[] logFileIds) throws Exception
	{
		String message = rb.getString("adap.NonSecurityLogUtil.message.Successfully_deleted");
		try
		{
			Criteria crit = null;
			if(logFileIds == null){
				crit = getCriteria(crit, COMPUTER_TABLE_NAME, "COMPUTER_ID", computerId, QueryConstants.IN);
				crit = getCriteria(crit, COMPUTER_TABLE_NAME, "OBJECT_GUID", objectGuid, QueryConstants.IN);
				crit = getCriteria(crit, COMPUTER_TABLE_NAME, "COMPUTER_NAME", computerName, QueryConstants.IN);
				crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
				
			}else{
				// In this branch computer ids and log ids are the only filters; names, GUIDs and
				// domain are ignored.
				crit = getCriteria(crit, EVENT_READ_TABLE, "COMPUTER_ID", computerId, QueryConstants.IN);
				crit = getCriteria(crit, EVENT_READ_TABLE, "LOG_FILE_ID", logFileIds, QueryConstants.IN);
			}
			DataAccess.delete(crit);
		}
		catch(Exception ex)
		{
			logger.info("Exception while getting the details of Non-Security Computer Details :: DomainName :: "+domainName+" :: ComputerName :: "+computerName+" :: ComputerId "+ computerId);
			ex.printStackTrace();
			message = rb.getString("adap.NonSecurityLogUtil.message.failed_to_delete");
		}
		return message;
	}

	/**
	 * Removes a computer's channels except the printer channel, then removes each fetched computer
	 * row that has no printer channel left. Because getDataObjects fetches only rows with
	 * LOG_CHANNEL_STATUS true, inactive channels and computers reached only through them are not
	 * touched.
	 */
	public static String deleteComputerLogEntries(String domainName,String[] computerName,Integer[] computerId,String[] objectGuid)throws Exception
	{

		String message = rb.getString("adap.NonSecurityLogUtil.message.Successfully_deleted");
		try
		{
			Criteria crit = null;
			DataObject dObj = getDataObjects(domainName,computerName,objectGuid,null);
			if(dObj != null){
				// Marks every fetched channel row whose LOG_FILE_ID is not the printer log for
				// deletion; the remaining rows are printer channels.
				Criteria delCrit = new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.PRINTER_LOG_ID,QueryConstants.NOT_EQUAL);
				dObj.deleteRows(EVENT_READ_TABLE,delCrit);
				ArrayList<Integer> compId = new ArrayList<Integer>();
				Iterator<Row> iter = dObj.getRows(EVENT_READ_TABLE);
				while(iter.hasNext()){
					Row row = iter.next();
					compId.add((Integer)row.get("COMPUTER_ID"));
				}
				// Example: computers 4 and 9 are fetched and only 9 has a printer channel, so
				// compId is [9] and computer 4 is marked for deletion while 9 is kept.
				delCrit =new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_ID"), compId.toArray(new Integer[compId.size()]), QueryConstants.NOT_IN);
				dObj.deleteRows(COMPUTER_TABLE_NAME,delCrit);
				// The deletions marked on dObj take effect only in this update.
				CommonUtil.getPersistence().update(dObj);
			}
		}
		catch(Exception ex)
		{
			logger.info("Exception while getting the details of Non-Security Computer Details :: DomainName :: "+domainName+" :: ComputerName :: "+computerName +" :: ComputerId ::  "+ computerId);
			ex.printStackTrace();
			message = rb.getString("adap.NonSecurityLogUtil.message.failed_to_delete");
		}
		return message;
	}

	/**
	 * Records the read progress for one channel from retHash: RecordNumber (a Long) becomes
	 * EVENT_READ, TimeWritten (an Integer) becomes RECENT_EVENT_TIME, each kept unchanged when
	 * absent, and TIME_READ becomes the current time in milliseconds. MESSAGE must be present,
	 * since a null message throws on the comparison and the update is skipped with only a log
	 * entry.
	 */
	public static void updateLogEntries(String domainName,String computerName,String objectGUID,Integer logFileId,Hashtable retHash)
	{
		try
		{
			DataObject dObj = getNonSecuritylogDataObject(domainName,computerName,objectGUID,logFileId);
			logger.info("retHash :: "+retHash +"  LogFileId :: "+logFileId+"  ComputerName "+computerName);
			if(dObj.size(EVENT_READ_TABLE) > 0)
			{
				// Only the first matching channel row is updated, even when name and GUID match
				// several.
				Row row = dObj.getRow(EVENT_READ_TABLE);
				row.set("EVENT_READ",retHash.get("RecordNumber")!=null?(Long)retHash.get("RecordNumber"):row.get("EVENT_READ"));
				row.set("TIME_READ",Long.valueOf(System.currentTimeMillis()));
				row.set("RECENT_EVENT_TIME", retHash.get("TimeWritten")!=null? Long.valueOf(((Integer)retHash.get("TimeWritten")).intValue()):row.get("RECENT_EVENT_TIME"));
				String message = (String)retHash.get("MESSAGE");
				// The success key is stored as its translated text; any other message is stored as
				// given.
				row.set("MESSAGE", message.equalsIgnoreCase("adap.common.text.status_msg.success")?rb.getString("adap.common.text.status_msg.success"):message);
			    dObj.updateRow(row);	
				CommonUtil.getPersistence().update(dObj);
			}
		}
		catch(Exception ex) {
			logger.info("Exception while getting the details of Non-Security Computer Details");
			ex.printStackTrace();
		}
	}

	/**
	 * Gives the same result as isConfigured: true when at least one channel row matches, false
	 * when none do or the query throws.
	 */
	public static Boolean getLogDetails(String domainName, String computerName,String objectGUID,Integer logFileId) throws Exception
	{
		Boolean isConfig = false;
		try
		{
			DataObject dObj = getDataObject(domainName,computerName,objectGUID,logFileId);
			if(dObj.size(EVENT_READ_TABLE) > 0)
			{
				isConfig = true;
			}
		}
		catch(Exception ex)
		{
			logger.info("Exception while getting the details of Non-Security Computer Details");
			ex.printStackTrace();
		}
		return isConfig;
	}

	/**
	 * Left joins computers to their channel rows and those to the log definitions, applying only
	 * the non-null filters, all ANDed. With every argument null it returns all computers with all
	 * their channels, which addOrUpdateNonSecurityLogEntries uses as its snapshot.
	 */
	public static DataObject getDataObject(String domainName, String computerName,String objectGUID,Integer logFileId) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(COMPUTER_TABLE_NAME));
		Join compEvtJoin = new Join(COMPUTER_TABLE_NAME, EVENT_READ_TABLE, new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},Join.LEFT_JOIN);
		Join logEvtJoin = new Join(EVENT_READ_TABLE, LOG_TABLE_NAME, new String[]{"LOG_FILE_ID"}, new String[]{"LOG_FILE_ID"},Join.LEFT_JOIN);
		query.addJoin(compEvtJoin);
		query.addJoin(logEvtJoin);
		Criteria crit = null;

		// Filtering on the log table's LOG_FILE_ID keeps only computers that have a channel row
		// for that log.
		crit = getCriteria(crit, LOG_TABLE_NAME, "LOG_FILE_ID", logFileId, QueryConstants.EQUAL);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "OBJECT_GUID", objectGUID, QueryConstants.EQUAL);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "COMPUTER_NAME", computerName, QueryConstants.EQUAL);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);

		query.setCriteria(crit);

		query.addSelectColumn(Column.getColumn(LOG_TABLE_NAME,"*"));
		query.addSelectColumn(Column.getColumn(EVENT_READ_TABLE,"*"));
		query.addSelectColumn(Column.getColumn(COMPUTER_TABLE_NAME,"*"));

		DataObject dObj = DataAccess.get(query);
		return dObj;
	}
	/**
	 * Inner joins channel rows to logs and computers, so computers without channel rows never
	 * appear, and keeps only rows whose LOG_CHANNEL_STATUS is true. Computer name and GUID are
	 * combined with OR, so either one identifying the computer is enough, and the result is then
	 * ANDed with the log id, domain and status filters.
	 */
	public static DataObject getDataObjects(String domainName, String computerName,String objectGUID,int[] logFileId) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(EVENT_READ_TABLE));
		Join logEvtJoin = new Join(EVENT_READ_TABLE, LOG_TABLE_NAME, new String[]{"LOG_FILE_ID"}, new String[]{"LOG_FILE_ID"},Join.INNER_JOIN);
		Join compEvtJoin = new Join(EVENT_READ_TABLE, COMPUTER_TABLE_NAME, new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},Join.INNER_JOIN);
		query.addJoin(logEvtJoin);
		query.addJoin(compEvtJoin);
		Criteria crit = null;
		if(computerName != null){
			crit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_NAME"),computerName,QueryConstants.EQUAL,false);
		}
		if(objectGUID != null){
			if(crit == null){
				crit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"),objectGUID,QueryConstants.EQUAL,false);
			}else{
				crit = crit.or(new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"),objectGUID,QueryConstants.EQUAL,false));
			}
		}
		crit = getCriteria(crit, LOG_TABLE_NAME, "LOG_FILE_ID", logFileId, QueryConstants.IN);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
		crit = getCriteria(crit, EVENT_READ_TABLE, "LOG_CHANNEL_STATUS", true, QueryConstants.EQUAL);

		query.setCriteria(crit);

		query.addSelectColumn(Column.getColumn(LOG_TABLE_NAME,"*"));
		query.addSelectColumn(Column.getColumn(EVENT_READ_TABLE,"*"));
		query.addSelectColumn(Column.getColumn(COMPUTER_TABLE_NAME,"*"));

		DataObject dObj = DataAccess.get(query);
		return dObj;
	}

	/**
	 * Array form: GUIDs and names are each matched with IN and ANDed with the other filters
	 * instead of ORed together; like the single-value form, only rows with LOG_CHANNEL_STATUS true
	 * are returned.
	 */
	public static DataObject getDataObjects(String domainName, String[] computerName,String[] objectGUID,int[] logFileId) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(EVENT_READ_TABLE));
		Join logEvtJoin = new Join(EVENT_READ_TABLE, LOG_TABLE_NAME, new String[]{"LOG_FILE_ID"}, new String[]{"LOG_FILE_ID"},Join.INNER_JOIN);
		Join compEvtJoin = new Join(EVENT_READ_TABLE, COMPUTER_TABLE_NAME, new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},Join.INNER_JOIN);
		query.addJoin(logEvtJoin);
		query.addJoin(compEvtJoin);
		Criteria crit = null;
		
		crit = getCriteria(crit, LOG_TABLE_NAME, "LOG_FILE_ID", logFileId, QueryConstants.IN);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "OBJECT_GUID", objectGUID, QueryConstants.IN);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "COMPUTER_NAME", computerName, QueryConstants.IN);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
		crit = getCriteria(crit, EVENT_READ_TABLE, "LOG_CHANNEL_STATUS", true, QueryConstants.EQUAL);

		query.setCriteria(crit);

		query.addSelectColumn(Column.getColumn(LOG_TABLE_NAME,"*"));
		query.addSelectColumn(Column.getColumn(EVENT_READ_TABLE,"*"));
		query.addSelectColumn(Column.getColumn(COMPUTER_TABLE_NAME,"*"));

		DataObject dObj = DataAccess.get(query);
		return dObj;
	}



	/**
	 * Same joins and name-or-GUID matching as the single-value getDataObjects, but with one log id
	 * matched exactly and no LOG_CHANNEL_STATUS filter, so inactive channels are returned too;
	 * updateLogEntries reads through it.
	 */
	public static DataObject getNonSecuritylogDataObject(String domainName, String computerName,String objectGUID,Integer logFileId) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(EVENT_READ_TABLE));
		Join logEvtJoin = new Join(EVENT_READ_TABLE, LOG_TABLE_NAME, new String[]{"LOG_FILE_ID"}, new String[]{"LOG_FILE_ID"},Join.INNER_JOIN);
		Join compEvtJoin = new Join(EVENT_READ_TABLE, COMPUTER_TABLE_NAME, new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},Join.INNER_JOIN);
		query.addJoin(logEvtJoin);
		query.addJoin(compEvtJoin);
		Criteria crit = null;
		if(computerName != null){
			crit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_NAME"),computerName,QueryConstants.EQUAL,false);
		}
		if(objectGUID != null){
			if(crit == null){
				crit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"),objectGUID,QueryConstants.EQUAL,false);
			}else{
				crit = crit.or(new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"),objectGUID,QueryConstants.EQUAL,false));
			}
		}
		crit = getCriteria(crit, LOG_TABLE_NAME, "LOG_FILE_ID", logFileId, QueryConstants.EQUAL);
		crit = getCriteria(crit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
	

		query.setCriteria(crit);

		query.addSelectColumn(Column.getColumn(LOG_TABLE_NAME,"*"));
		query.addSelectColumn(Column.getColumn(EVENT_READ_TABLE,"*"));
		query.addSelectColumn(Column.getColumn(COMPUTER_TABLE_NAME,"*"));

		DataObject dObj = DataAccess.get(query);
		return dObj;
	}
	
	/**
	 * ANDs a new condition onto crit, or starts crit with it when crit is null, and returns crit
	 * unchanged when patternVal is null. Example: domain "corp" with null GUID and name yields
	 * just DOMAIN_NAME = corp, and all-null arguments yield a null Criteria, so callers must
	 * accept null as "no filter".
	 */
	public static Criteria getCriteria(Criteria crit, String tableName, String columnName, Object patternVal,int queryConstants) throws Exception
	{
		if(patternVal != null){
			if(crit == null){
				crit = new Criteria(Column.getColumn(tableName,columnName),patternVal,queryConstants,false);
			}else{
				crit = crit.and(new Criteria(Column.getColumn(tableName,columnName),patternVal,queryConstants,false));
			}
		}
		return crit;
	}
	
	/**
	 * Fills in missing computer and channel rows in three passes, over configured domain
	 * controllers, over domain computers whose machine type is in the listed set, and over
	 * workgroup computers, comparing each against one snapshot of the stored configuration taken
	 * at the start. Existing rows are never recreated; only channels missing from the snapshot are
	 * added, and for domain controllers the Azure channel status is refreshed when the scheduling
	 * flag is set.
	 */
	public static void addOrUpdateNonSecurityLogEntries()
	{
		try
		{
			// Rows created later in this method are not added to nslDO, so each branch below
			// relies on the first createLogEntries call to create the computer and passes true to
			// the following ones so they find it in the database.
			DataObject nslDO = getDataObject(null, null, null, null);
			DataAccess.constructDataObject();
			DataObject dcDO = DataAccess.get("ADSMDCConfiguration",(Criteria)null);
			Iterator iter = dcDO.getRows("ADSMDCConfiguration");
			while(iter.hasNext())
			{
				Row row = (Row) iter.next();
				String dcName = (String)row.get("DOMAIN_CONTROLLER_NAME");
				String objectGuid = EventDataUtil.getObjectGuid((String) row.get("DOMAIN_NAME"), dcName);
				Criteria dcCrit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_NAME"),dcName,QueryConstants.EQUAL);
				// A dotted controller name also matches a stored short name, and its GUID is
				// looked up by the short name. Example: "dc1.corp.local" also matches "dc1", and
				// the GUID comes from "dc1".
				if(dcName.indexOf(".") != -1){
					objectGuid = EventDataUtil.getObjectGuid((String) row.get("DOMAIN_NAME"), dcName.substring(0, dcName.indexOf(".")));
					dcCrit = dcCrit.or(new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_NAME"),dcName.substring(0, dcName.indexOf(".")),QueryConstants.EQUAL));
				}
				dcCrit = dcCrit.and(new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"DOMAIN_NAME"),(String) row.get("DOMAIN_NAME"),QueryConstants.EQUAL));
				Row nslRow = nslDO.getRow(NonSecurityLogUtil.COMPUTER_TABLE_NAME,dcCrit);
				if(nslRow == null)
				{
					// Only this first call passes false for isComputerAvailable, creating the
					// computer row with machine type 1; the following calls look it up and attach
					// their channels to it.
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,1,false,true);  //Directory Service logs
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.SYSTEM_LOG_ID,1,true,true);  //System logs
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.POWERSHELL_LOG_ID,1,true,true);						
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID,1,true,true);
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.DNS_SERVER_LOG_ID,1,true,true);						
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID,1,true,true);						
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.SYSMON_LOG_ID,1,true,true);
					continue;
				}
				// Each crit1 below combines this computer's id with one log id to test whether
				// that channel already exists in the snapshot.
				Criteria criteria = new Criteria(Column.getColumn(EVENT_READ_TABLE,"COMPUTER_ID"),nslRow.get("COMPUTER_ID"),QueryConstants.EQUAL);
				Criteria crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSTEM_LOG_ID,QueryConstants.EQUAL));
				Row nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.SYSTEM_LOG_ID,1,true,true);
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,1,true,true);
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID ,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID,1,true,true);
				}else{
					// Status is refreshed only for an Azure channel that already existed in the
					// snapshot; a newly created one is left as created.
					if(isAzureChannelUpdateinSchedule)
					{
						updateChannelStatus(nslDO, dcName, (String) row.get("DOMAIN_NAME"));
					}
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.DNS_SERVER_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.DNS_SERVER_LOG_ID,1,true,true);
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID,1,true,true);
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSMON_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries((String) row.get("DOMAIN_NAME"),dcName,objectGuid,NonSecurityLogUtil.SYSMON_LOG_ID,1,true,true);
				}
			}
			// Second pass covers domain computers whose MACHINE_TYPE_LONG is one of the listed
			// values, joined to their general details by GUID to get the computer name and domain.
			Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead","MACHINE_TYPE_LONG"),new Long[]{4096L, 8192L, 16L, 32L, 20L, 24L, 36L, 40L}, QueryConstants.IN);
			SelectQuery sq = new SelectQueryImpl(new Table("AUDComputerEventRead"));
			sq.setCriteria(crit);
			Join join = new Join("AUDComputerEventRead", "ADSMComputerGeneralDetails",new String[]{"OBJECT_GUID"}, new String[] { "OBJECT_GUID"}, Join.INNER_JOIN);
			sq.addJoin(join);
			sq.addSelectColumn(Column.getColumn("AUDComputerEventRead","*"));
			sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails","*"));
			dcDO = DataAccess.get(sq);
			iter = dcDO.getRows("ADSMComputerGeneralDetails");
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				String objGuid = (String) row.get("OBJECT_GUID");
				Row eventRow = dcDO.getRow("AUDComputerEventRead",new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),objGuid ,QueryConstants.EQUAL));

				Long mcType = Long.valueOf(eventRow.get("MACHINE_TYPE_LONG").toString());
				String name = (String) row.get("NAME");
				String domainName = (String) row.get("DOMAIN_NAME");

				Row nslRow = nslDO.getRow(NonSecurityLogUtil.COMPUTER_TABLE_NAME,new Criteria(Column.getColumn(NonSecurityLogUtil.COMPUTER_TABLE_NAME,"OBJECT_GUID"),objGuid,QueryConstants.EQUAL));
				// A new domain computer gets System first, with false to create its computer row;
				// only types passing the {16, 32} check then get Directory Service, Sysmon, WiFi
				// and PowerShell, with Sysmon and WiFi disabled.
				if(nslRow == null)
				{
					createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.SYSTEM_LOG_ID,mcType.intValue(),false,true);
                    if(MachineTypeUtil.checkMachineTypeExists(mcType,Arrays.asList(new Long[]{16L, 32L}))){
						createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,mcType.longValue(),true,true);
						createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.SYSMON_LOG_ID,mcType.longValue(),true,false);
						createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.WIFI_LOG_ID,mcType.longValue(),true,false);
						createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.POWERSHELL_LOG_ID,mcType.longValue(),true,true);
					}
					continue;
				}
				// The stored id is converted through toString to Integer so it compares equal to
				// the COMPUTER_ID values held in the snapshot.
				Criteria criteria = new Criteria(Column.getColumn(EVENT_READ_TABLE,"COMPUTER_ID"),Integer.valueOf(nslRow.get("COMPUTER_ID").toString()),QueryConstants.EQUAL);
				Criteria crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSTEM_LOG_ID,QueryConstants.EQUAL));
				Row nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.SYSTEM_LOG_ID,mcType.longValue(),true,true);
				}
				if(MachineTypeUtil.checkMachineTypeExists(mcType,Arrays.asList(new Long[]{16L, 32L}))){
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,mcType.longValue(),true,true);
					}
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSMON_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.SYSMON_LOG_ID,mcType.longValue(),true,false);
					}
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.WIFI_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.WIFI_LOG_ID,mcType.longValue(),true,false);
					}
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.POWERSHELL_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.POWERSHELL_LOG_ID,mcType.longValue(),true,true);
					}
				}
				// Existing computers whose type passes the {4096} check also get WiFi, Sysmon and
				// PowerShell when missing, with only WiFi enabled.
				if(MachineTypeUtil.checkMachineTypeExists(mcType,Arrays.asList(new Long[]{4096L}))){
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.WIFI_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.WIFI_LOG_ID,mcType.longValue(),true,true);
					}
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSMON_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.SYSMON_LOG_ID,mcType.longValue(),true,false);
					}
					crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.POWERSHELL_LOG_ID,QueryConstants.EQUAL));
					nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
					if(nslEventRow == null){
						NonSecurityLogUtil.createLogEntries(domainName,name,objGuid,NonSecurityLogUtil.POWERSHELL_LOG_ID,mcType.longValue(),true,false);
					}
				}
			}
			// Third pass covers workgroup computers, which are stored with the domain "WorkGroup",
			// machine type 16 and their name used as both COMPUTER_NAME and OBJECT_GUID.
			crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead","MACHINE_TYPE_LONG"),new Long[]{16L, 32L, 20L, 24L, 36L, 40L}, QueryConstants.IN);
			sq = new SelectQueryImpl(new Table("AUDWorkGroupEventRead"));
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn("AUDWorkGroupEventRead","*"));
			dcDO = DataAccess.get(sq);
			iter = dcDO.getRows("AUDWorkGroupEventRead");
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				String name = (String) row.get("NAME");
				// The snapshot is searched by OBJECT_GUID using the name, matching how workgroup
				// computers are stored.
				Row nslRow = nslDO.getRow(NonSecurityLogUtil.COMPUTER_TABLE_NAME,new Criteria(Column.getColumn(NonSecurityLogUtil.COMPUTER_TABLE_NAME,"OBJECT_GUID"),name,QueryConstants.EQUAL));
				if(nslRow == null)
				{
					NonSecurityLogUtil.createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.SYSTEM_LOG_ID,16,false,true);
					NonSecurityLogUtil.createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,16,true,true);
					createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.SYSMON_LOG_ID,16,true,false);
					createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.WIFI_LOG_ID,16,true,false);
					continue;
				}
				Criteria criteria = new Criteria(Column.getColumn(EVENT_READ_TABLE,"COMPUTER_ID"),Integer.valueOf(nslRow.get("COMPUTER_ID").toString()),QueryConstants.EQUAL);
				Criteria crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSTEM_LOG_ID,QueryConstants.EQUAL));
				Row nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.SYSTEM_LOG_ID,16,true,true);
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,16,true,true);
				}
				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.SYSMON_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.SYSMON_LOG_ID,16,true,false);
				}

				crit1 = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),NonSecurityLogUtil.WIFI_LOG_ID,QueryConstants.EQUAL));
				nslEventRow = nslDO.getRow(EVENT_READ_TABLE, crit1);
				if(nslEventRow == null){
					NonSecurityLogUtil.createLogEntries("WorkGroup",name,name,NonSecurityLogUtil.WIFI_LOG_ID,16,true,false);
				}
			}



		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Refreshes LOG_CHANNEL_STATUS of the Azure password protection channel for every computer row
	 * in nslDO matching the controller name and domain, using ADHandler.checkAzurePwdProtection
	 * against the "Microsoft-AzureADPasswordProtection-DCAgent/Admin" channel with the previous
	 * status. The whole of nslDO is then written back, so any other pending changes in it are
	 * saved too.
	 */
	public static void updateChannelStatus(DataObject nslDO, String dcName, String domainName)
	{
		try
		{
			Criteria dcCrit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_NAME"), dcName,QueryConstants.EQUAL);
			dcCrit = dcCrit.and(new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
			Row nslRow = null;
			Iterator iter1 = nslDO.getRows(NonSecurityLogUtil.COMPUTER_TABLE_NAME, dcCrit);
			while (iter1.hasNext())
			{
				nslRow = (Row) iter1.next();
				Criteria criteria = new Criteria(Column.getColumn(EVENT_READ_TABLE,"COMPUTER_ID"), nslRow.get("COMPUTER_ID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"), NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID, QueryConstants.EQUAL));
				Row nslEventRow = nslDO.getRow(EVENT_READ_TABLE, criteria);
				logger.info("updating LOG_CHANNEL_STATUS for DC: " + dcName);
				if (nslEventRow != null)
				{
					Properties domainDetails = DomainHandler.getConfiguredValues(domainName, Long.valueOf(1));
					// The stored status is unboxed, so a channel row with a null
					// LOG_CHANNEL_STATUS throws here and stops the refresh for the rest of the
					// rows.
					boolean prevStatus = (Boolean) nslEventRow.get("LOG_CHANNEL_STATUS");
					boolean res = ADHandler.checkAzurePwdProtection(domainDetails, dcName, 0, new int[] {0}, 1, "-", 0, null, "Microsoft-AzureADPasswordProtection-DCAgent/Admin",prevStatus);
					nslEventRow.set("LOG_CHANNEL_STATUS", res);
					nslDO.updateRow(nslEventRow);
				}
			}
			CommonUtil.getPersistence().update(nslDO);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes one channel of a computer found by GUID and domain, and also removes the computer
	 * row when no fetched channel row remains. Since getDataObjects returns only rows with
	 * LOG_CHANNEL_STATUS true, a computer that still has only inactive channels counts as empty
	 * and its computer row is deleted as well.
	 */
	public static void deleteLogEntries(String guidName, String machineName,String domainName, Integer logFileId)
	{
		try
		{
			DataObject dObj = getDataObjects(domainName, null, guidName, null);
			if(dObj != null){
				Criteria delCrit = new Criteria(Column.getColumn(EVENT_READ_TABLE,"LOG_FILE_ID"),logFileId,QueryConstants.EQUAL);
				dObj.deleteRows(EVENT_READ_TABLE,delCrit);
				if(dObj.size(EVENT_READ_TABLE) <= 0){
					delCrit =new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"OBJECT_GUID"),guidName,QueryConstants.EQUAL);
					delCrit = getCriteria(delCrit, COMPUTER_TABLE_NAME, "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
					dObj.deleteRows(COMPUTER_TABLE_NAME,delCrit);
				}
				// The deletions are saved through getPersistenceLite instead of getPersistence
				// used elsewhere in this class.
				CommonUtil.getPersistenceLite().update(dObj);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when at least one computer row matches the non-null filters, and false when
	 * none match or the lookup throws.
	 */
	public static boolean isNonSecurityComputerAvailable(String guidName, String machineName,String domainName)
	{
		try
		{
			DataObject nonSecObj = getDataObject(domainName, machineName, guidName, null);
			if(nonSecObj.size(COMPUTER_TABLE_NAME) <= 0){
				return false;
			}else{
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * For each configured domain controller, finds stored computer rows matching its full or short
	 * name in its domain and, when more than one exists, deletes all but the row with the highest
	 * COMPUTER_ID. Example: rows with ids 3 and 7 for "dc1.corp.local" and "dc1" leave only id 7.
	 * Each controller is checked and saved separately, so a failure stops the loop but keeps
	 * earlier deletions.
	 */
	public static void deleteDuplicateDCEntries()
	{
		try
		{
			DataObject dcDO = DataAccess.get("ADSMDCConfiguration",(Criteria)null);
			Iterator iter = dcDO.getRows("ADSMDCConfiguration");
			while(iter.hasNext())
			{
				Row row = (Row) iter.next();
				String dcName = (String)row.get("DOMAIN_CONTROLLER_NAME");
				Criteria dcCrit = new Criteria(Column.getColumn(NonSecurityLogUtil.COMPUTER_TABLE_NAME,"COMPUTER_NAME"),dcName,QueryConstants.EQUAL);
				if(dcName.indexOf(".") != -1){
					dcCrit = dcCrit.or(new Criteria(Column.getColumn(NonSecurityLogUtil.COMPUTER_TABLE_NAME,"COMPUTER_NAME"),dcName.substring(0,dcName.indexOf(".")),QueryConstants.EQUAL));
				}
				dcCrit = dcCrit.and(new Criteria(Column.getColumn(NonSecurityLogUtil.COMPUTER_TABLE_NAME,"DOMAIN_NAME"),(String) row.get("DOMAIN_NAME"),QueryConstants.EQUAL));

				DataObject dObj = DataAccess.get(NonSecurityLogUtil.COMPUTER_TABLE_NAME,dcCrit);
				Integer maxCompId = Integer.MIN_VALUE;
				Row nslRow = null;
				// A single match, or none, is left alone, so nothing is written for that
				// controller.
				if(dObj.size(COMPUTER_TABLE_NAME) > 1){
					Iterator compIter = dObj.getRows(COMPUTER_TABLE_NAME);
					while(compIter.hasNext()){
						nslRow = (Row) compIter.next();
						Integer compId = (Integer)nslRow.get("COMPUTER_ID");
						if(maxCompId < compId){
							maxCompId = compId;
						}
					}
					// keep only the entry with the highest computer id
					Criteria delCrit = new Criteria(Column.getColumn(COMPUTER_TABLE_NAME,"COMPUTER_ID"),maxCompId,QueryConstants.NOT_EQUAL);
					dObj.deleteRows(COMPUTER_TABLE_NAME,delCrit);
					DataAccess.update(dObj);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
