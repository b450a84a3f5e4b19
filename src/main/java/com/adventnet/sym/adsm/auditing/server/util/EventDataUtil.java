/*
 * Keeps an in-memory cache of every computer whose event logs are collected, keyed first by domain
 * and then by computer name, and reads and advances each computer's event-read checkpoint through
 * it. The getComputerDetails loaders query the domain controller, member-server and workgroup
 * tables, build one property map per computer and merge it into domainDetailsMap.
 * getComputerProperties answers lookups from that map and calls the loaders on a miss. The getters
 * return cached checkpoint values, while the update methods write new record numbers, times and
 * messages to the table named in the property map and then refresh the cached entry. Other helpers
 * maintain non-security log entries for some machine types and start agent schedules.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EventDataUtil is the main class which maintains all the details of each and every computer that are added from ADAP for event log fetching. It also contains methods to
 * 1) Read and store all computer details from the AD Audit related database tables.
 * 2) Read and store all computer details from Terminal server related database tables.
 * 3) Update the event table belonging to every computer with its event read checkpoint details.
 */
public class EventDataUtil {

	/**
	 * Logger for EventDataUtil class.
	 */
	private static Logger logger = Logger.getLogger("EventLogger");

	/**
	 * AdventNetResourceBundle to get the internationalized strings for our application.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Mapping of Domain-Name and details of each and every computer (Mapping of computer name and its details) that are added for event fetching process.
	 */
	public static HashMap domainDetailsMap = null;

	/**
	 * Object of EventDataUtil class.
	 */
	private static EventDataUtil eventDataUtil = null;

	/**
	 * Static block in EventDataUtil class which creates the domainDetailsMap.
	 */
	static{
		try{
			// Runs at class load, so the first use of any member fills domainDetailsMap from the
			// database. The loaders create the map only when they meet a row, so with no matching
			// rows it stays null and getComputerProperties repeats the full load on each later
			// call.
			EventDataUtil.getComputerDetails(null, null);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE,"Error while getting details of all computers");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches the ADSMComputerGeneralDetails rows that match both the computer name and the domain
	 * in one DataObject, with AUDComputerEventRead also listed as a table to retrieve; the cache
	 * is neither read nor changed.
	 */
	public static DataObject getMSDO(String msName,String domainName) throws Exception{
		Criteria domainCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0);
		Criteria msCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","NAME"),msName,0);
		msCrit=domainCrit.and(msCrit);
            ArrayList list = new ArrayList();
            list.add("ADSMComputerGeneralDetails");
            list.add("AUDComputerEventRead");
		DataObject msDO = CommonUtil.getPersistence().get(list, msCrit);
		return msDO;
	}

	/**
	 * Returns the VERSION of a non-deleted computer in the domain whose NAME or DNS_NAME equals
	 * computerName, reading the database rather than the cache. The name test is ORed first and
	 * then ANDed with the domain, VERSION and IS_DELETED conditions, so a DNS-name match in
	 * another domain is excluded. No match, or any exception, yields the empty string.
	 */
	public static String getOSversion(String computerName,String domainName) throws Exception{
		String osVersion = "";
		try{
			Criteria criteria1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), computerName, 0);
			criteria1 = criteria1.or(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), computerName, 0);
			Criteria criteria2 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0);
			criteria2 = criteria2.and(Column.getColumn("ADSMComputerGeneralDetails", "VERSION"), null, 1);
			criteria2 = criteria2.and(Column.getColumn("ADSMComputerGeneralDetails", "IS_DELETED"), 0, 0);
			Criteria criteria = criteria1.and(criteria2);
			DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
			
			Row dcRow = null;
			// With several matches only the first row's VERSION is used.
			if(!dataObject.isEmpty()){
				dcRow = dataObject.getFirstRow("ADSMComputerGeneralDetails");
			}
			osVersion = (dcRow!=null)? (String)dcRow.get("VERSION"):osVersion;					
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return osVersion;
	}

	/**
	 * Get all the details of computers (DC, MemberServers and Workgroup computers) which are added for events fetching from AD Audit related database tables.
	 * If computer details already exists in domainDetailsMap, the details are over written.
	 * @param domainName DomainName.
	 * @param computerName ComputerName.
	 * @throws Exception
	 */
	public static void getComputerDetails(String domainName,String computerName) throws Exception{
		getComputerDetails(domainName, computerName, Boolean.FALSE);
	}

	/**
	 * Loads or refreshes cache entries: null domainName and computerName load everything, and each
	 * non-null argument narrows both the domain controller and the member-server query. Entries
	 * are added to or overwritten in existing per-domain maps, and computers that no longer match
	 * are never removed. Any exception is printed and ends the load, leaving the rows already
	 * processed in the cache. debugPrint only adds INFO logging.
	 */
	public static void getComputerDetails(String domainName,String computerName,Boolean debugPrint) throws Exception{
		try{
			HashMap compMap = null;
			if(debugPrint){
				logger.info("getComputerDetails domainName : "+domainName+" computerName: "+computerName);
			}
			/**
			 * Query to read event details of all domain controllers.
			 */
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMDCConfiguration"));
			// Only domain controllers whose Scheduled_Task row, reached through
			// AUDDCEventRead.SCHEDULE_ID, has ADMIN_STATUS 3 are loaded; the domain and name
			// filters are ANDed onto this condition.
			Criteria crit1 = new Criteria(Column.getColumn("Scheduled_Task","ADMIN_STATUS"),3,0);
			if(domainName != null){
				crit1 = crit1.and(new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_NAME"),domainName,0));
			}
			if(computerName != null){
				Criteria crit = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),computerName,0);
				crit1 = crit1.and(crit);
			}
			Join dcEventReadJoin = new Join("ADSMDCConfiguration","AUDDCEventRead",new String[]{"DOMAIN_CONTROLLER_ID"},new String[]{"DOMAIN_CONTROLLER_ID"},2);
			selectQuery.addJoin(dcEventReadJoin);
			Join scheduledTaskJoin = new Join("AUDDCEventRead","Scheduled_Task",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2);
			selectQuery.addJoin(scheduledTaskJoin);
			selectQuery.setCriteria(crit1);
			selectQuery.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj1 = CommonUtil.getPersistence().get(selectQuery);
			if(debugPrint){
				logger.info("getComputerDetails dataObj1 : "+dataObj1);
			}
			Iterator ite = dataObj1.getRows("ADSMDCConfiguration");
			while(ite.hasNext()){
				Row dcRow = (Row)ite.next();
				// The top-level map is created lazily on the first row, so it stays null when no
				// query returns a row.
				if(domainDetailsMap == null){
					domainDetailsMap = new HashMap();
				}
				// Reusing an existing domain map merges the new rows into it; replacing it would
				// drop that domain's other cached computers.
				if(domainDetailsMap.get(dcRow.get("DOMAIN_NAME")) == null){
					compMap = new HashMap();
				}
				else{
					compMap = (HashMap)domainDetailsMap.get(dcRow.get("DOMAIN_NAME"));
				}
				// Each computer gets a fresh property map, so a reload replaces that computer's
				// earlier values outright, including keys such as FA_HYPERMETRO or
				// SYS_LOG_EVENT_TIME that the update methods add later.
				HashMap propMap = new HashMap();
				propMap.put("COMPUTER_ID",(Long)dcRow.get("DOMAIN_CONTROLLER_ID"));
				propMap.put("NAME",(String)dcRow.get("DOMAIN_CONTROLLER_NAME"));
				propMap.put("DOMAIN_NAME",(String)dcRow.get("DOMAIN_NAME"));
				Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead","DOMAIN_CONTROLLER_ID"),dcRow.get("DOMAIN_CONTROLLER_ID"),0);
				// The checkpoint columns come from the AUDDCEventRead row with the same
				// DOMAIN_CONTROLLER_ID, found inside the already fetched DataObject without
				// another query.
				Row eventReadRow = dataObj1.getRow("AUDDCEventRead",crit);
				propMap.put("EVENT_READ",(Long)eventReadRow.get("EVENT_READ"));
				propMap.put("RECENT_EVENT_TIME",(Long)eventReadRow.get("RECENT_EVENT_TIME"));
				propMap.put("EVENT_FETCH_MODE",(Integer)eventReadRow.get("EVENT_FETCH_MODE"));
				propMap.put("VERSION",(String)eventReadRow.get("OS_VERSION"));
				// These table and column names let the update methods find this computer's rows
				// without knowing its kind. For a domain controller the MESSAGE row is in
				// ADSMDCConfiguration and the checkpoint row is in AUDDCEventRead, both keyed by
				// DOMAIN_CONTROLLER_ID, which is why CRITERIA_TABLE_NAME and EVENT_TABLE_NAME
				// differ here.
				propMap.put("CRITERIA_TABLE_NAME","ADSMDCConfiguration");
				propMap.put("EVENT_TABLE_NAME","AUDDCEventRead");
				propMap.put("EVENT_COLUMN_NAME","DOMAIN_CONTROLLER_ID");
				propMap.put("CRITERIA_COLUMN_NAME","DOMAIN_CONTROLLER_NAME");
				propMap.put("JOIN_COLUMN_NAME","DOMAIN_CONTROLLER_ID");
				propMap.put("BASE_TABLE_NAME","ADSMDCConfiguration");
				propMap.put("IS_FIM_ENABLED",(Integer)eventReadRow.get("IS_FIM_ENABLED"));
				// IS_AGENT must be non-null here, because unboxing a null throws and the outer
				// catch then ends the whole load.
				propMap.put("IS_AGENT",((Boolean)eventReadRow.get("IS_AGENT")).booleanValue());
				propMap.put("OBJECT_GUID",(String)eventReadRow.get("OBJECT_GUID"));
				// Every failure-threshold key starts at 0 on each load; no method in this class
				// raises them.
				propMap.put("FAILURE_THRESHOLD",0L);
				propMap.put("FAILURE_THRESHOLD_DC",0L);
				propMap.put("FAILURE_THRESHOLD_MemberServer",0L);
				propMap.put("FAILURE_THRESHOLD_FileServer",0L);
				propMap.put("FAILURE_THRESHOLD_WorkgroupServer",0L);
				propMap.put("FAILURE_THRESHOLD_Workstation",0L);
				// Domain controllers are keyed by DOMAIN_CONTROLLER_NAME, which is the name
				// callers must pass to getComputerProperties.
				compMap.put(dcRow.get("DOMAIN_CONTROLLER_NAME"),propMap);
				domainDetailsMap.put(dcRow.get("DOMAIN_NAME"),compMap);
			}
			/**
			 * Query to read event details of all Member servers and workstations.
			 */
			SelectQuery selectQuery1 = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
			// Member servers and workstations are selected by their own AUDComputerEventRead
			// STATUS of 3 and filtered by domain and name through the joined
			// ADSMComputerGeneralDetails row.
			Criteria crit2 = new Criteria(Column.getColumn("AUDComputerEventRead","STATUS"),3,0);					
			if(domainName != null){
				crit2 = crit2.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0));
			}
			if(computerName != null){
				Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","NAME"),computerName,0);
				crit2 = crit2.and(crit);
			}
			// The two tables are joined on OBJECT_GUID, which is also how each general-details row
			// finds its event-read row in the loop below.
			Join compEventReadJoin = new Join("AUDComputerEventRead","ADSMComputerGeneralDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2);
			selectQuery1.addJoin(compEventReadJoin);
			selectQuery1.setCriteria(crit2);
			selectQuery1.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj2 = CommonUtil.getPersistence().get(selectQuery1);
			if(debugPrint){
				logger.info("getComputerDetails dataObj2 : "+dataObj2);
			}
			Iterator iter = dataObj2.getRows("ADSMComputerGeneralDetails");
			while(iter.hasNext()){
				Row compRow = (Row)iter.next();
				if(domainDetailsMap == null){
					domainDetailsMap = new HashMap();
				}
				if(domainDetailsMap.get(compRow.get("DOMAIN_NAME")) == null){
					compMap = new HashMap();
				}
				else{
					compMap = (HashMap)domainDetailsMap.get(compRow.get("DOMAIN_NAME"));
				}
				HashMap propMap = new HashMap();
				propMap.put("NAME",(String)compRow.get("NAME"));
				propMap.put("DOMAIN_NAME",(String)compRow.get("DOMAIN_NAME"));
				propMap.put("VERSION",(String)compRow.get("VERSION"));
				Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),compRow.get("OBJECT_GUID"),0);
				Row compEventRow = dataObj2.getRow("AUDComputerEventRead",crit);
				if(debugPrint){
					logger.info("getComputerDetails dataObj2 compEventRow : "+compEventRow);
				}
				propMap.put("COMPUTER_ID",(Long)compEventRow.get("COMPUTER_ID"));
				propMap.put("OBJECT_GUID",(String)compEventRow.get("OBJECT_GUID"));
				propMap.put("RECENT_EVENT_TIME",(Long)compEventRow.get("RECENT_EVENT_TIME"));
				propMap.put("EVENT_READ",(Long)compEventRow.get("EVENT_READ"));
				propMap.put("EVENT_FETCH_MODE",(Integer)compEventRow.get("EVENT_FETCH_MODE"));
				// MACHINE_TYPE_LONG drives the optional checks below; it must be non-null because
				// it is unboxed into a primitive.
				long machineType = (Long)compEventRow.get("MACHINE_TYPE_LONG");
				// For types that checkMachineTypeExists accepts against 16 or 32, the
				// terminal-server checkpoint is read from AUDNonSecurityLogEventRead.
				// TERMINAL_SERVER becomes 1 when such a row exists and 0 otherwise, and
				// getTerminalServerConfigured also reads an absent key as 0.
				if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L,32L))){
					DataObject dataObj = NonSecurityLogUtil.getDataObject(null,null,(String)compRow.get("OBJECT_GUID"),NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID);
					if(!dataObj.isEmpty()){
						Row row = dataObj.getFirstRow("AUDNonSecurityLogEventRead");
						propMap.put("TERMINAL_SERVER_EVENT_READ",row.get("EVENT_READ"));
						propMap.put("TERMINAL_SERVER_RECENT_EVENT_TIME",row.get("RECENT_EVENT_TIME"));
						propMap.put("TERMINAL_SERVER",1);
					}
					else{
						propMap.put("TERMINAL_SERVER",0);
					}	
				}
				// For these types the printer checkpoint and read time are cached, and
				// PRINTER_EVENT_FETCH_MODE is added only when an AudPrinterDetails row exists for
				// the same OBJECT_GUID.
				if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(68719476736L, 137438953472L))){
					DataObject dataObj = NonSecurityLogUtil.getDataObject(null,null,(String)compRow.get("OBJECT_GUID"),NonSecurityLogUtil.PRINTER_LOG_ID);
					if(!dataObj.isEmpty()){
						Row row = dataObj.getFirstRow("AUDNonSecurityLogEventRead");
						propMap.put("PRINTER_EVENT_READ",row.get("EVENT_READ"));
						propMap.put("PRINTER_RECENT_EVENT_TIME",row.get("RECENT_EVENT_TIME"));
						propMap.put("PRINTER_TIME_READ",row.get("TIME_READ"));
						Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"), (String)compRow.get("OBJECT_GUID"), 0);
						DataObject dObj = CommonUtil.getPersistence().get("AudPrinterDetails",criteria);
						if(dObj != null && !dObj.isEmpty()) {
							Row r = dObj.getFirstRow("AudPrinterDetails");
							propMap.put("PRINTER_EVENT_FETCH_MODE",r.get("EVENT_FETCH_MODE"));
						}
					}	
				}
				// Here CRITERIA_TABLE_NAME equals EVENT_TABLE_NAME, so updateEventLogMessage
				// writes MESSAGE and TIME_READ to the same AUDComputerEventRead row.
				propMap.put("EVENT_TABLE_NAME","AUDComputerEventRead");
				propMap.put("CRITERIA_TABLE_NAME","AUDComputerEventRead");
				propMap.put("EVENT_COLUMN_NAME","COMPUTER_ID");
				propMap.put("CRITERIA_COLUMN_NAME","NAME");
				propMap.put("JOIN_COLUMN_NAME","OBJECT_GUID");
				propMap.put("BASE_TABLE_NAME","ADSMComputerGeneralDetails");
				propMap.put("MACHINE_TYPE",(Long)compEventRow.get("MACHINE_TYPE_LONG"));
				propMap.put("IS_FIM_ENABLED",(Integer)compEventRow.get("IS_FIM_ENABLED"));
				// The map is stored before the remaining keys are added; because compMap holds the
				// same object, the later puts still reach the cache.
				compMap.put(compRow.get("NAME"),propMap);
				propMap.put("IS_AGENT",((Boolean)compEventRow.get("IS_AGENT")).booleanValue());
				propMap.put("FAILURE_THRESHOLD",0L);
				propMap.put("FAILURE_THRESHOLD_DC",0L);
				propMap.put("FAILURE_THRESHOLD_MemberServer",0L);
				propMap.put("FAILURE_THRESHOLD_FileServer",0L);
				propMap.put("FAILURE_THRESHOLD_WorkgroupServer",0L);
				propMap.put("FAILURE_THRESHOLD_Workstation",0L);
				if(debugPrint){
					logger.info("getComputerDetails propMap : "+propMap);
				}
				domainDetailsMap.put(compRow.get("DOMAIN_NAME"),compMap);
			}

			/**
			 * Query to read event details of all Workgroup computers.
			 */
			getWorkgroupComputerDetails(computerName);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Get all the details of computers (DC, MemberServers and Workgroup computers) which are added for events fetching from AD Audit related database tables.
	 * If computer details already exists in domainDetailsMap, the details are over written.
	 * @param domainName DomainName.
	 * @param computerName ComputerName.
	 * @param fileSystemName not used.
	 * @throws Exception
	 */
	public static void getComputerDetails(String domainName,String computerName,String fileSystemName) throws Exception{
		// Performs the same load as the variant above with two differences: the member-server name
		// filter compares DNS_NAME instead of NAME, and only the FAILURE_THRESHOLD key is seeded.
		try{
			HashMap compMap = null;
			/**
			 * Query to read event details of all domain controllers.
			 */
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMDCConfiguration"));
			Criteria crit1 = new Criteria(Column.getColumn("Scheduled_Task","ADMIN_STATUS"),3,0);
			if(domainName != null){
				crit1 = crit1.and(new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_NAME"),domainName,0));
			}
			if(computerName != null){
				Criteria crit = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),computerName,0);
				crit1 = crit1.and(crit);
			}
			Join dcEventReadJoin = new Join("ADSMDCConfiguration","AUDDCEventRead",new String[]{"DOMAIN_CONTROLLER_ID"},new String[]{"DOMAIN_CONTROLLER_ID"},2);
			selectQuery.addJoin(dcEventReadJoin);
			Join scheduledTaskJoin = new Join("AUDDCEventRead","Scheduled_Task",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2);
			selectQuery.addJoin(scheduledTaskJoin);
			selectQuery.setCriteria(crit1);
			selectQuery.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj1 = CommonUtil.getPersistence().get(selectQuery);
			Iterator ite = dataObj1.getRows("ADSMDCConfiguration");
			while(ite.hasNext()){
				Row dcRow = (Row)ite.next();
				if(domainDetailsMap == null){
					domainDetailsMap = new HashMap();
				}
				if(domainDetailsMap.get(dcRow.get("DOMAIN_NAME")) == null){
					compMap = new HashMap();
				}
				else{
					compMap = (HashMap)domainDetailsMap.get(dcRow.get("DOMAIN_NAME"));
				}
				HashMap propMap = new HashMap();
				propMap.put("COMPUTER_ID",(Long)dcRow.get("DOMAIN_CONTROLLER_ID"));
				propMap.put("NAME",(String)dcRow.get("DOMAIN_CONTROLLER_NAME"));
				propMap.put("DOMAIN_NAME",(String)dcRow.get("DOMAIN_NAME"));
				Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead","DOMAIN_CONTROLLER_ID"),dcRow.get("DOMAIN_CONTROLLER_ID"),0);
				Row eventReadRow = dataObj1.getRow("AUDDCEventRead",crit);
				propMap.put("EVENT_READ",(Long)eventReadRow.get("EVENT_READ"));
				propMap.put("RECENT_EVENT_TIME",(Long)eventReadRow.get("RECENT_EVENT_TIME"));
				propMap.put("EVENT_FETCH_MODE",(Integer)eventReadRow.get("EVENT_FETCH_MODE"));
				propMap.put("VERSION",(String)eventReadRow.get("OS_VERSION"));
				propMap.put("CRITERIA_TABLE_NAME","ADSMDCConfiguration");
				propMap.put("EVENT_TABLE_NAME","AUDDCEventRead");
				propMap.put("EVENT_COLUMN_NAME","DOMAIN_CONTROLLER_ID");
				propMap.put("CRITERIA_COLUMN_NAME","DOMAIN_CONTROLLER_NAME");
				propMap.put("JOIN_COLUMN_NAME","DOMAIN_CONTROLLER_ID");
				propMap.put("BASE_TABLE_NAME","ADSMDCConfiguration");
				propMap.put("IS_FIM_ENABLED",(Integer)eventReadRow.get("IS_FIM_ENABLED"));
				propMap.put("IS_AGENT",((Boolean)eventReadRow.get("IS_AGENT")).booleanValue());
				propMap.put("OBJECT_GUID",(String)eventReadRow.get("OBJECT_GUID"));
				propMap.put("FAILURE_THRESHOLD",0L);
				compMap.put(dcRow.get("DOMAIN_CONTROLLER_NAME"),propMap);
				domainDetailsMap.put(dcRow.get("DOMAIN_NAME"),compMap);
			}
			/**
			 * Query to read event details of all Member servers and workstations.
			 */
			SelectQuery selectQuery1 = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
			Criteria crit2 = new Criteria(Column.getColumn("AUDComputerEventRead","STATUS"),3,0);
			if(domainName != null){
				crit2 = crit2.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0));
			}
			if(computerName != null){
				// In this variant computerName is matched against DNS_NAME, so a member server is
				// found by its DNS name.
				Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DNS_NAME"),computerName,0);
				crit2 = crit2.and(crit);
			}
			Join compEventReadJoin = new Join("AUDComputerEventRead","ADSMComputerGeneralDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2);
			selectQuery1.addJoin(compEventReadJoin);
			selectQuery1.setCriteria(crit2);
			selectQuery1.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj2 = CommonUtil.getPersistence().get(selectQuery1);
			Iterator iter = dataObj2.getRows("ADSMComputerGeneralDetails");
			while(iter.hasNext()){
				Row compRow = (Row)iter.next();
				if(domainDetailsMap == null){
					domainDetailsMap = new HashMap();
				}
				if(domainDetailsMap.get(compRow.get("DOMAIN_NAME")) == null){
					compMap = new HashMap();
				}
				else{
					compMap = (HashMap)domainDetailsMap.get(compRow.get("DOMAIN_NAME"));
				}
				HashMap propMap = new HashMap();
				// NAME in the property map holds the DNS name, but the map key set further down is
				// still the plain NAME column, so getComputerProperties must be given the short
				// name to reach this entry.
				propMap.put("NAME",(String)compRow.get("DNS_NAME"));
				propMap.put("DOMAIN_NAME",(String)compRow.get("DOMAIN_NAME"));
				propMap.put("VERSION",(String)compRow.get("VERSION"));
				Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),compRow.get("OBJECT_GUID"),0);
				Row compEventRow = dataObj2.getRow("AUDComputerEventRead",crit);
				propMap.put("COMPUTER_ID",(Long)compEventRow.get("COMPUTER_ID"));
				propMap.put("OBJECT_GUID",(String)compEventRow.get("OBJECT_GUID"));
				propMap.put("RECENT_EVENT_TIME",(Long)compEventRow.get("RECENT_EVENT_TIME"));
				propMap.put("EVENT_READ",(Long)compEventRow.get("EVENT_READ"));
				propMap.put("EVENT_FETCH_MODE",(Integer)compEventRow.get("EVENT_FETCH_MODE"));
				long machineType = (Long)compEventRow.get("MACHINE_TYPE_LONG");
				if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L,32L))){
					DataObject dataObj = NonSecurityLogUtil.getDataObject(null,null,(String)compRow.get("OBJECT_GUID"),NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID);
					if(!dataObj.isEmpty()){
						Row row = dataObj.getFirstRow("AUDNonSecurityLogEventRead");
						propMap.put("TERMINAL_SERVER_EVENT_READ",row.get("EVENT_READ"));
						propMap.put("TERMINAL_SERVER_RECENT_EVENT_TIME",row.get("RECENT_EVENT_TIME"));
						propMap.put("TERMINAL_SERVER",1);
					}
					else{
						propMap.put("TERMINAL_SERVER",0);
					}	
				}
				if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(68719476736L, 137438953472L))){
					DataObject dataObj = NonSecurityLogUtil.getDataObject(null,null,(String)compRow.get("OBJECT_GUID"),NonSecurityLogUtil.PRINTER_LOG_ID);
					if(!dataObj.isEmpty()){
						Row row = dataObj.getFirstRow("AUDNonSecurityLogEventRead");
						propMap.put("PRINTER_EVENT_READ",row.get("EVENT_READ"));
						propMap.put("PRINTER_RECENT_EVENT_TIME",row.get("RECENT_EVENT_TIME"));
						propMap.put("PRINTER_TIME_READ",row.get("TIME_READ"));
						Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"), (String)compRow.get("OBJECT_GUID"), 0);
						DataObject dObj = CommonUtil.getPersistence().get("AudPrinterDetails",criteria);
						if(dObj != null && !dObj.isEmpty()) {
							Row r = dObj.getFirstRow("AudPrinterDetails");
							propMap.put("PRINTER_EVENT_FETCH_MODE",r.get("EVENT_FETCH_MODE"));
						}
					}	
				}
				propMap.put("EVENT_TABLE_NAME","AUDComputerEventRead");
				propMap.put("CRITERIA_TABLE_NAME","AUDComputerEventRead");
				propMap.put("EVENT_COLUMN_NAME","COMPUTER_ID");
				propMap.put("CRITERIA_COLUMN_NAME","NAME");
				propMap.put("JOIN_COLUMN_NAME","OBJECT_GUID");
				propMap.put("BASE_TABLE_NAME","ADSMComputerGeneralDetails");
				propMap.put("MACHINE_TYPE",(Long)compEventRow.get("MACHINE_TYPE_LONG"));
				propMap.put("IS_FIM_ENABLED",(Integer)compEventRow.get("IS_FIM_ENABLED"));
				compMap.put(compRow.get("NAME"),propMap);
				propMap.put("IS_AGENT",((Boolean)compEventRow.get("IS_AGENT")).booleanValue());
				// The per-type threshold keys that the other loader seeds are absent from entries
				// written here.
				propMap.put("FAILURE_THRESHOLD",0L);
				domainDetailsMap.put(compRow.get("DOMAIN_NAME"),compMap);
			}

			/**
			 * Query to read event details of all Workgroup computers.
			 */
			getWorkgroupComputerDetails(computerName);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Get workgroup computer details from database and store it in domainDetailsMap.
	 * @param computerName the computer name.
	 * @throws Exception
	 */
	public static void getWorkgroupComputerDetails(String computerName) throws Exception{
		// Selects AUDWorkGroupEventRead rows with STATUS 3, optionally narrowed to one NAME, and
		// caches each one under the WorkGroup key with its NAME as the computer key.
		HashMap compMap = null;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDWorkGroupEventRead"));
		Criteria crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead","STATUS"),3,0);
		if(computerName != null){
			crit = crit.and(new Criteria(Column.getColumn("AUDWorkGroupEventRead","NAME"),computerName,0));
		}
		selectQuery.setCriteria(crit);
		selectQuery.addSelectColumn(Column.getColumn("AUDWorkGroupEventRead", "*"));
		DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);
		Iterator iter = dataObj.getRows("AUDWorkGroupEventRead");
		while(iter.hasNext()){
			Row compRow = (Row)iter.next();
			String wgName = (String)compRow.get("NAME");
			if(domainDetailsMap == null){
				domainDetailsMap = new HashMap();
			}
			// Reset on each row so every iteration starts from the WorkGroup map currently held in
			// the cache.
			compMap = null;
			if(domainDetailsMap.get("WorkGroup") == null){
				compMap = new HashMap();
			}
			else{
				compMap = (HashMap)domainDetailsMap.get("WorkGroup");
			}
			HashMap propMap = new HashMap();
			// The 17 keys pair by index with the 17 values, so a value must stay at the position
			// of its key. A workgroup computer has no domain, so DOMAIN_NAME is its own NAME,
			// OBJECT_GUID comes from MACHINE_GUID, and one table serves as event, criteria and
			// base table, keyed by COMPUTER_ID. MACHINE_TYPE is read as an Integer here, while
			// member servers store a Long.
			ReportUtil.setMap(propMap, new String[]{"NAME", "DOMAIN_NAME", "VERSION", "COMPUTER_ID", 
					"OBJECT_GUID", "RECENT_EVENT_TIME", "EVENT_READ", "EVENT_FETCH_MODE", "EVENT_TABLE_NAME", 
					"CRITERIA_TABLE_NAME", "EVENT_COLUMN_NAME", "CRITERIA_COLUMN_NAME", "MACHINE_TYPE", 
					"IS_FIM_ENABLED", "FAILURE_THRESHOLD", "BASE_TABLE_NAME", "IS_AGENT"}, 
					new Object[]{(String)compRow.get("NAME"), (String)compRow.get("NAME"), (String)compRow.get("OS_VERSION"), 
					(Long)compRow.get("COMPUTER_ID"), (String)compRow.get("MACHINE_GUID"), (Long)compRow.get("RECENT_EVENT_TIME"), 
					(Long)compRow.get("EVENT_READ"), (Integer)compRow.get("EVENT_FETCH_MODE"), "AUDWorkGroupEventRead", 
					"AUDWorkGroupEventRead", "COMPUTER_ID", "NAME", (Integer)compRow.get("MACHINE_TYPE"), 
					(Integer)compRow.get("IS_FIM_ENABLED"), 0L, "AUDWorkGroupEventRead", ((Boolean)compRow.get("IS_AGENT")).booleanValue()});
			propMap.put("FAILURE_THRESHOLD_MemberServer",0L);
			propMap.put("FAILURE_THRESHOLD_FileServer",0L);
			propMap.put("FAILURE_THRESHOLD_Workstation",0L);
			
			compMap.put(wgName,propMap);
			domainDetailsMap.put("WorkGroup",compMap);
		}

	}

	/**
	 * Brings a computer's terminal-server log registration in line with the terminal flag, and
	 * reloads its cache entry whenever something changed. If the computer already has
	 * AUDNonSecurityLogComputers rows, false deletes its terminal-server log entries, and true
	 * creates them only when no AUDNonSecurityLogEventRead row with the terminal-server
	 * LOG_FILE_ID exists. If it has none, only true creates entries. For example, an unregistered
	 * computer passed false is left untouched and no reload happens.
	 */
	public static void updateTerminalServerTable(String domainName, String computerName, String objectGUID, boolean terminal) throws Exception{
		DataObject dObj = NonSecurityLogUtil.getDataObject(domainName,computerName,objectGUID,null);
		if(dObj.size("AUDNonSecurityLogComputers") > 0){
			if(!terminal){
				Row row = dObj.getFirstRow("AUDNonSecurityLogComputers");
				// The first computers row supplies COMPUTER_ID, which must be an Integer here.
				NonSecurityLogUtil.deleteLogComputerEntries(domainName,new String[]{computerName},new Integer[]{(Integer)row.get("COMPUTER_ID")},new String[]{objectGUID},new Integer[]{NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID});
				setTerminalServerConfigured(domainName,computerName);
			}
			else{
				Row row = dObj.getRow("AUDNonSecurityLogEventRead",new Criteria(Column.getColumn("AUDNonSecurityLogEventRead","LOG_FILE_ID"),NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID,0));
				if(row == null){
					NonSecurityLogUtil.createLogEntries(domainName,computerName,objectGUID,NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID,16L,true,true);
					setTerminalServerConfigured(domainName,computerName);
				}	
			}
		}
		else{
			if(terminal){
				NonSecurityLogUtil.createLogEntries(domainName,computerName,objectGUID,NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID,16L,false,true);
				setTerminalServerConfigured(domainName,computerName);
			}
		}
	}

	/**
	 * Queries the domain's member servers whose MACHINE_TYPE_LONG has the 16 bit set and whose
	 * OPERATING_SYSTEM contains server, optionally limited to the given object GUIDs. Each one is
	 * asked over WMI through ADHandler whether a gateway feature is installed, and the answer goes
	 * to updateTerminalServerTable. An error for one computer is printed and the loop moves on,
	 * while errors outside that step end the scan. A null objectGUID array means there is no GUID
	 * filter.
	 */
	public static void updateTerminalServerDetails(String domainName, String[] objectGUID) throws Exception{
		String query = "SELECT ADSMComputerGeneralDetails.NAME,ADSMComputerGeneralDetails.CANONICAL_NAME,AUDComputerEventRead.OBJECT_GUID,ADSMComputerGeneralDetails.VERSION "
			           	+"FROM AUDComputerEventRead JOIN ADSMComputerGeneralDetails on ADSMComputerGeneralDetails.OBJECT_GUID = AUDComputerEventRead.OBJECT_GUID "
			   			+"WHERE (AUDComputerEventRead.MACHINE_TYPE_LONG&16=16) "
			   			+"AND ADSMComputerGeneralDetails.DOMAIN_NAME=? "
			   			+"AND ADSMComputerGeneralDetails.OPERATING_SYSTEM LIKE '%server%'";
		// Adds one placeholder per GUID; an empty array produces IN ('') instead of an empty list,
		// which would be invalid SQL.
		if(objectGUID != null){
			query += "AND ADSMComputerGeneralDetails.OBJECT_GUID in (";
			if(objectGUID.length == 0){
				query += "''";
			}
			for(int i=0 ;i<objectGUID.length ;i++){
				query += "?";
				if(i != objectGUID.length-1){
					query +=",";
				}	
			}
			query += ")";
		}
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			statement = connection.prepareStatement(query);
			// Parameter 1 is the domain name, so the GUID placeholders are numbered from 2; for
			// three GUIDs they are bound at indexes 2, 3 and 4.
			statement.setString(1, domainName);
			if(objectGUID != null){
				for(int i=0 ;i<objectGUID.length ;i++){
					statement.setString(i+2, objectGUID[i]);
				}
			}
			resultSet = statement.executeQuery();
			while(resultSet.next()) {
				String version = resultSet.getString("VERSION");
				if(version == null) {
				    continue;
				}
				// The version is cut at the first parenthesis before parsing. For example, 6.1
				// (7601) becomes 6.1 with a trailing space, which Double parsing trims, giving
				// 6.1.
				int versionIndex = version.indexOf('(');
				if(versionIndex != -1){
					version = version.substring(0,versionIndex);
				}
				if(version.equalsIgnoreCase("") || version.equalsIgnoreCase("-")){
					continue;
				}
				// A version that is still not a number throws here, outside the per-computer try,
				// so the outer catch ends the whole scan.
				double ver = new Double(version); 
			    // Versions below 6.0 are skipped. Versions from 6.0 up to but not including 6.1
			    // use the Win32_ServerFeature query, and 6.1 or later use Win32_OptionalFeature.
			    if (ver < 6.0) {
			        continue;
			    }
				String computerName = resultSet.getString("NAME");
				String objectGuid = resultSet.getString("OBJECT_GUID");
				// The domain's configured credentials are read again for each qualifying computer
				// and passed to the WMI query.
				Properties domainDetails = DomainHandler.getConfiguredValues(domainName,1L);
				String userName = (String)domainDetails.get("USER_NAME");
				String passwd = (String)domainDetails.get("PASSWORD");
				try{
					if(ver < 6.1) {
						String prop[] = {"id","name"};
						ArrayList list = ADHandler.getWindowsDirectory(computerName,domainName,userName,passwd,prop,"select * from Win32_ServerFeature",null,0L,0);
						// The whole result list is turned into one string and searched
						// case-insensitively for gateway, so a match anywhere in any feature's
						// properties counts.
						String li = list.toString();
						if(li.toLowerCase().contains("gateway")) {
							updateTerminalServerTable(domainName,computerName,objectGuid,true);
							continue;
						}
						else {
							updateTerminalServerTable(domainName,computerName,objectGuid,false); 
							continue;
						}
					}
					else {
						String prop[] = {"Caption","InstallState","Name"};
						ArrayList list = ADHandler.getWindowsDirectory(computerName,domainName,userName,passwd,prop,"select * from Win32_OptionalFeature",null,0L,0);
						// A null result means the WMI query failed; the computer is logged and its
						// registration is left unchanged.
						if(list == null) {
							logger.log(Level.SEVERE,"WMI query failed for computer "+computerName+" when finding if its terminal gateway server");
							continue;
						}
						// Only the first feature whose Name equals Gateway, ignoring case, decides
						// the outcome. InstallState 1 registers the computer, any other value
						// unregisters it, and if no such feature is listed nothing changes.
						for(int i=0;i< list.size();i++) {
							HashMap fea = (HashMap)list.get(i);
							String name = (String)fea.get("Name");
							if(name.equalsIgnoreCase("Gateway") || name.equalsIgnoreCase("Gateway")) {
								int in = (Integer)fea.get("InstallState");
								if(in == 1) {
									updateTerminalServerTable(domainName,computerName,objectGuid,true);
									break;
								}
								else {
									updateTerminalServerTable(domainName,computerName,objectGuid,false);
									break;
								}
							}
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
					
			}
		} 
		catch (Exception ex) {   
		    	ex.printStackTrace();
		} 
		finally {
		    // Each resource is closed in its own try, so a failure while closing one still lets
		    // the others close.
		    try {
		    	if (resultSet != null) resultSet.close();
		    } 
		    catch (SQLException se) {
		        se.printStackTrace();
		    }
		    try {
		    	if (statement != null) statement.close();
		    } 
		    catch (SQLException se) {
		        se.printStackTrace();
		    }
		    try {
		    	if (connection != null) connection.close();
		    } 
		    catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
	}

	/**
	 *  This method contains the domainName and computerName information.
	 * @param domainName
	 * @param computerName
	 * @return (HashMap)
	 * @throws Exception
	 */
	public static HashMap getComputerProperties(String domainName,String computerName) throws Exception{
		return getComputerProperties(domainName, computerName, Boolean.FALSE);
	}
	/**
	 * Returns the cached property map for a computer and goes to the database only on a miss. A
	 * null cache triggers a full load, a missing domain triggers a reload of that domain, and a
	 * missing computer triggers a reload narrowed to that domain and name. The returned map is the
	 * live cached object, so a caller that puts into it changes the cache. When the computer is
	 * still not found the result is null, and every such call repeats the queries.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap getComputerProperties(String domainName,String computerName,Boolean debugPrint) throws Exception{
		/**
		 * Check whether domainDetailsMap creates or not.
		 */
		if(domainDetailsMap == null){
			EventDataUtil.getComputerDetails(null,null,debugPrint);
		}

		/**
		 * Check whether DomainDetailsMap contains the details of specified domain or not ?
		 */
		HashMap compMap = null;
		if(domainDetailsMap != null){
			compMap = (HashMap)domainDetailsMap.get(domainName);
		}
		if(compMap == null){
			/**
			 * Get details of specified domain from database.
			 */
			EventDataUtil.getComputerDetails(domainName,null,debugPrint);
		}
		
		/**
		 * Check whether DomainDetailsMap contains the details of specified domain name or not ?
		 */
		if(domainDetailsMap != null){
			// Read again after the domain reload, because getComputerDetails may just have created
			// this domain's map.
			compMap = (HashMap)domainDetailsMap.get(domainName);
		}
		
		/**
		 * Check whether DomainDetailsMap contains the details of specified computer name or not ?
		 */
		HashMap propMap = null;
		if(compMap != null){
			propMap = (HashMap)compMap.get(computerName);
		}
		
		/**
		 * If not get details from database
		 */
		if(propMap == null){
			/**
			 * Get details of specified computer from database.
			 */
			EventDataUtil.getComputerDetails(domainName,computerName,debugPrint);
		}
		
		// Looked up once more, because the narrowed reload can add the domain map as well as the
		// computer.
		if(domainDetailsMap != null){
			compMap = (HashMap)domainDetailsMap.get(domainName);
		}
		if(debugPrint){
			logger.info("getComputerProperties compMap: "+compMap);
		}
		if(compMap != null){
			propMap = (HashMap)compMap.get(computerName);
		}
		return propMap;
	}

	/**
	 * This method updates the last event fetching message for all DCs, MemberServer and Workstation.
	 * @param message message
	 * @param computerName ComputerName
	 * @param domainName DomainName
	 */
	public static void updateEventLogMessage(String message,String computerName,String domainName){

		// A null message is stored as the success message key.
		if(message == null){
			message = "adap.common.text.status_msg.success";
		}
		
		try{
			ResourceBundleMgr.getInstance().getBundle();
			// For an unknown computer propMap is null, so the next line throws; the final catch
			// prints the error and nothing is written.
			HashMap propMap = getComputerProperties(domainName,computerName);
			boolean isAgent = false;
			// The message row is found by EVENT_COLUMN_NAME in CRITERIA_TABLE_NAME. For a domain
			// controller that is ADSMDCConfiguration.DOMAIN_CONTROLLER_ID, and for member servers
			// and workgroup computers it is the COMPUTER_ID of their own event-read table.
			Criteria criteria = new Criteria(Column.getColumn((String)propMap.get("CRITERIA_TABLE_NAME"), (String)propMap.get("EVENT_COLUMN_NAME")), (Long)propMap.get("COMPUTER_ID"), 0);
			DataObject dcDO = CommonUtil.getPersistence().get((String)propMap.get("CRITERIA_TABLE_NAME"), criteria);
			Iterator ie = dcDO.getRows((String)propMap.get("CRITERIA_TABLE_NAME"));
			if(ie.hasNext()){
				Row dcRow = (Row)ie.next();
				dcRow.set("MESSAGE",message);
				// When the message row is also the checkpoint row, TIME_READ is set on it
				// directly. Otherwise the separate event-table row is fetched, stamped with the
				// current time and saved first.
				if(((String)propMap.get("CRITERIA_TABLE_NAME")).equalsIgnoreCase((String)propMap.get("EVENT_TABLE_NAME"))){
					dcRow.set("TIME_READ",System.currentTimeMillis());
					isAgent = (Boolean) dcRow.get("IS_AGENT");
				}
				else{
					Criteria criteria1 = new Criteria(Column.getColumn((String)propMap.get("EVENT_TABLE_NAME"),(String)propMap.get("EVENT_COLUMN_NAME")), (Long)propMap.get("COMPUTER_ID"), 0);
					DataObject dcDO1 = CommonUtil.getPersistence().get((String)propMap.get("EVENT_TABLE_NAME"), criteria1);
					Iterator ie1 = dcDO1.getRows((String)propMap.get("EVENT_TABLE_NAME"));
					if(ie1.hasNext()){
						Row dcRow1 = (Row)ie1.next();
						dcRow1.set("TIME_READ",System.currentTimeMillis());
						dcDO1.updateRow(dcRow1);
						isAgent = (Boolean) dcRow1.get("IS_AGENT");
						CommonUtil.getPersistence().update(dcDO1);
					}
				}
				if(isAgent){
					dcRow.set("MESSAGE", dcRow.get("MESSAGE"));
				}
				dcDO.updateRow(dcRow);
			}
			// The update call runs even when no row matched, in which case no row has been marked
			// for update.
			CommonUtil.getPersistence().update(dcDO);
		}
		catch(DataAccessException dae){
			logger.log(Level.SEVERE,"Exception while update event fetch message for domain controllers.");
			dae.printStackTrace();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * This method provides the EVENT_READ which is used to get the last fetched record number of Domain Controller, MemberServer and Workstation.
	 * @param computerName ComputerName
	 * @param domainName DomainName
	 * @return (Long) EVENT_READ
	 */
	public static Long getRecordNumber(String computerName,String domainName) throws Exception{
		// Returns the cached EVENT_READ checkpoint, not the table value. For an unknown computer
		// propMap is null, and a NullPointerException reaches the caller.
		Long recordNumber = 0L;
		HashMap propMap = getComputerProperties(domainName,computerName);
		logger.log(Level.FINE,"propMap in getRecordNumber is " + propMap);
		recordNumber = (Long)propMap.get("EVENT_READ");
		logger.log(Level.FINE,"EVENT_READ -> "+ recordNumber + " COMPUTER Name -> " + computerName);
		return recordNumber;
	}

	/**
	 * This method provides the RECENT_EVENT_TIME which is used to get the last fetched record time generated of Domain Controller, MemberServer and Workstation.
	 * @param computerName ComputerName
	 * @param domainName Domain Name
	 * @return (Long) RECENT_EVENT_TIME
	 * @throws Exception
	 */
	public static Long getEventTime(String computerName,String domainName) throws Exception{
		// Returns the cached RECENT_EVENT_TIME, which updateRecordNumber keeps in step with the
		// table; an unknown computer throws NullPointerException.
		Long eventTime = 0L;
		HashMap propMap = getComputerProperties(domainName,computerName);
		eventTime = (Long)propMap.get("RECENT_EVENT_TIME");
		logger.log(Level.FINE,"EVENT_READ -> "+eventTime + " COMPUTER Name -> " + computerName);
		return eventTime;
	}

	/**
	 * This method gets the terminal server configured for Windows Member server
	 *
	 * @param domainName
	 *            the name of the domain
	 * @param computerName
	 * 					the name of the computer
	 * @return (Integer) 1 if configured, otherwise 0
	 */
	public static Integer getTerminalServerConfigured(String domainName,String computerName) throws Exception{
		// TERMINAL_SERVER is present only for the machine types that the loader checks for
		// terminal-server logs; when it is absent the result is 0.
		Integer terminal = 0;
		HashMap propMap = getComputerProperties(domainName,computerName);
		terminal = (propMap.get("TERMINAL_SERVER") != null)?(Integer)propMap.get("TERMINAL_SERVER"):0;
		return terminal;
	}

	/**
	 * This method returns the EVENT_FETCH_MODE which is used to get the fetched mode of Domain Controller, MemberServer and Workstation.
	 * @param computerName ComputerName
	 * @param domainName DomainName
	 * @return (Integer) EVENT_FETCH_MODE
	 */
	public static Integer getEventFetchMode(String computerName,String domainName) throws Exception{
		// Returns 2 for an unknown computer and 0 when the lookup throws; a computer whose cached
		// EVENT_FETCH_MODE is null returns null.
		Integer eventFetchMode = 0;
		try{
			HashMap propMap = getComputerProperties(domainName,computerName);
			/**
			 * If the computer is in some other domain and not created in that domain previously, then the propMap will be null.
			 * In that case the event fetch mode 2 is returned.
			 */
			if(propMap == null) {
				return 2;
			}
			eventFetchMode = (Integer)propMap.get("EVENT_FETCH_MODE");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return eventFetchMode;
	}

	/**
	 * This method returns the isFimEnabled which is used to get the useraudit and fileSystemAudit is enabled or disabled of Domain Controller, MemberServer and Workstation.
	 * @param computerName ComputerName
	 * @param domainName DomainName
	 * @return (Integer) isFimEnabled
	 */
	public static Integer isFIMEnabled(String computerName,String domainName) throws Exception{
		// Stays 0 when the computer is unknown or the lookup fails.
		Integer isFIMEnabled = 0;
		try{
			HashMap propMap = getComputerProperties(domainName,computerName);
			if(propMap != null){
				isFIMEnabled = (Integer)propMap.get("IS_FIM_ENABLED");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return isFIMEnabled;
	}

	/**
	 * This method reloads the cached computer details after the Terminal Server configuration of a computer changed.
	 * @param domainName DomainName
	 * @param computerName ComputerName
	 */
	public static void setTerminalServerConfigured(String domainName,String computerName) throws Exception{
		// With no cache yet a full load runs; otherwise only the named computer is reloaded, which
		// refreshes TERMINAL_SERVER and its terminal-server checkpoints.
		if(domainDetailsMap == null){
			getComputerDetails(null,null);
		}
		else{
			getComputerDetails(domainName,computerName);
		}
	}
	/**
	 * Reloads every computer of the domain, plus all workgroup entries, so that cached
	 * IS_FIM_ENABLED values match the tables. The lock on domainDetailsMap only serializes this
	 * with other code that locks the same map object, because the loaders take no lock themselves.
	 * With no cache yet, everything is loaded instead.
	 */
	public static void updateFIMFlag(String domainName) throws Exception{
		logger.log(Level.INFO,"updatingFIM Flag in ComputerProperties");
		if(domainDetailsMap == null){
			getComputerDetails(null,null);
		}
		else{
			synchronized(domainDetailsMap){
				getComputerDetails(domainName,null);
			}
		}
	}
	/**
	 * Reads VERSION from the cache. For domain controllers it was filled from
	 * AUDDCEventRead.OS_VERSION, and for member servers from ADSMComputerGeneralDetails.VERSION.
	 * Returns null on a miss or an error.
	 */
	public static String getComputerOsVersion(String computerName,String domainName) throws Exception{
		String osVersion = null;
		try{
			HashMap propMap = getComputerProperties(domainName,computerName);
			if(propMap != null){
				osVersion = (String)propMap.get("VERSION");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return osVersion;
	}

	/**
	 * Changes only the cached VERSION and writes nothing to the database, so the next reload of
	 * this computer restores the stored value.
	 */
	public static void setComputerOsVersion(String computerName,String domainName, String value) throws Exception{
		try{
			HashMap propMap = getComputerProperties(domainName,computerName);
			if(propMap != null){
				propMap.put("VERSION",value);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Applies a batch of checkpoints nested as domain name, then computer name, then a Hashtable
	 * holding TIME_GENERATED, RECORD_NUMBER and optionally MACHINE_TYPE and hyperMetroId. Each
	 * computer is routed by machine type to updateRecordNumberHuawei, updateRecordNumberIsilon,
	 * the printer update or the generic updateRecordNumber. Any exception stops all remaining
	 * entries.
	 */
	public static void updateRecordNumber(Hashtable dcEventCountTable){
		try{
			Enumeration enumeration = dcEventCountTable.keys();
			while(enumeration.hasMoreElements()){
				String domainName = (String)enumeration.nextElement();
				Hashtable domainHashtable = (Hashtable)dcEventCountTable.get(domainName);
				Enumeration dcEnumeration = domainHashtable.keys();
				while(dcEnumeration.hasMoreElements()){
					String dcName = (String)dcEnumeration.nextElement();
					Hashtable timeRecordNumberMap = (Hashtable)domainHashtable.get(dcName);
					// A missing MACHINE_TYPE counts as 0, which matches none of the listed types,
					// so the entry takes the generic path.
					Long machineType = timeRecordNumberMap.containsKey("MACHINE_TYPE")? (Long)timeRecordNumberMap.get("MACHINE_TYPE"):0L;
					// Within this group of four values, 17179869184 goes to
					// updateRecordNumberHuawei and the other three go to updateRecordNumberIsilon,
					// which uses only the time.
					if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L,536870912L,4398046511104L,17179869184L))){
						if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(17179869184L))){
							EventDataUtil.updateRecordNumberHuawei(timeRecordNumberMap,dcName,domainName);
						}
						else{
							EventDataUtil.updateRecordNumberIsilon((Long)timeRecordNumberMap.get("TIME_GENERATED"),dcName,domainName);
						}
					}
					else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(68719476736L))){
						PrinterEventUtil.updatePrintRecentEventTime((Long)timeRecordNumberMap.get("TIME_GENERATED"),(Long)timeRecordNumberMap.get("RECORD_NUMBER"),dcName,domainName);
					}
					else{
						updateRecordNumber(((Long)timeRecordNumberMap.get("TIME_GENERATED")).longValue(),((Long)timeRecordNumberMap.get("RECORD_NUMBER")).longValue(),dcName,domainName);
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Stores timeGen as RECENT_EVENT_TIME on the AUDIsilonZoneDetails row whose ZONE_FQDN equals
	 * the computer name. No record number is kept and the cache is not touched. Database errors
	 * are printed, not thrown.
	 */
	private static void updateRecordNumberIsilon(Long timeGen,String dcName, String domainName){
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDIsilonZoneDetails"));
		Criteria paramCri = new Criteria(Column.getColumn("AUDIsilonZoneDetails","ZONE_FQDN"),dcName,0);
		query.setCriteria(paramCri);
		query.addSelectColumn(Column.getColumn("AUDIsilonZoneDetails","*"));
		DataObject dataObj;
		try {
			dataObj = CommonUtil.getPersistence().get(query);
			if(!dataObj.isEmpty()){
				Row row = dataObj.getRow("AUDIsilonZoneDetails");
				row.set("RECENT_EVENT_TIME",timeGen);
				dataObj.updateRow(row);
			}
			CommonUtil.getPersistence().update(dataObj);
		}  catch (DataAccessException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * A batch without hyperMetroId goes through the generic updateRecordNumber. Otherwise the time
	 * is tracked per hyperMetroId in an FA_HYPERMETRO map inside the computer's cached property
	 * map, filled from AUDHuaweiHyperMetroDetails on first use, and the table row is updated
	 * unless the incoming time is older. The domain and computer must already be cached, or the
	 * nested lookup throws.
	 */
	private static void updateRecordNumberHuawei(Hashtable timeGen,String dcName,String domainName) throws Exception{
		if(!timeGen.containsKey("hyperMetroId")){
			updateRecordNumber(((Long)timeGen.get("TIME_GENERATED")).longValue(),((Long)timeGen.get("RECORD_NUMBER")).longValue(),dcName,domainName);
		}
		else{
			Long recentEventTime = 0L;
			String hyperMetroId = timeGen.get("hyperMetroId").toString();
			HashMap fileAuditMap = (HashMap) ((HashMap)((HashMap)domainDetailsMap.get(domainName)).get(dcName)).get("FA_HYPERMETRO");
			if(fileAuditMap != null && fileAuditMap.containsKey(hyperMetroId)){
				// A cached value may be a Long put by fillHyperMetroAuditMap or a String written
				// below, so both kinds are read through toString.
				recentEventTime = Long.valueOf(fileAuditMap.get(hyperMetroId).toString());
			}
			else{
				fileAuditMap = fillHyperMetroAuditMap(domainName,dcName,hyperMetroId);
				recentEventTime = Long.valueOf(fileAuditMap.get(hyperMetroId).toString());
			}
			// An older batch is ignored, but an equal time still updates; with a cached 500, an
			// incoming 450 returns here, while 500 or 550 goes on.
			if(recentEventTime>(Long)timeGen.get("TIME_GENERATED")){
				return;
			}
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDHuaweiHyperMetroDetails"));
			Criteria paramCri = new Criteria(Column.getColumn("AUDHuaweiHyperMetroDetails","UNIQUE_ID"),hyperMetroId,0);
			query.setCriteria(paramCri);
			query.addSelectColumn(Column.getColumn("AUDHuaweiHyperMetroDetails","*"));
			DataObject dataObj;
			try {
				dataObj = CommonUtil.getPersistence().get(query);
				if(!dataObj.isEmpty()){
					Row row = dataObj.getRow("AUDHuaweiHyperMetroDetails");
					row.set("RECENT_EVENT_TIME",timeGen.get("TIME_GENERATED"));
					dataObj.updateRow(row);
				}
				CommonUtil.getPersistence().update(dataObj);
			}  catch (DataAccessException e) {
				e.printStackTrace();
			} 
			finally{
				// the cached time is updated even when the database update fails
				fileAuditMap.put(hyperMetroId,timeGen.get("TIME_GENERATED").toString());
			}
		}
	}
	/**
	 * Returns the computer's FA_HYPERMETRO map, creating it empty if absent, and makes sure it has
	 * an entry for hyperMetroId. That value is loaded from
	 * AUDHuaweiHyperMetroDetails.RECENT_EVENT_TIME, or set to 0 when no row has that UNIQUE_ID.
	 * The check is repeated inside the lock on the map, so two threads asking for the same id load
	 * it once. hyperMetroId must parse as a long.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap fillHyperMetroAuditMap(String domainName,String dcName,String hyperMetroId) throws DataAccessException{
		String HMKey = "FA_HYPERMETRO";
		HashMap fileAuditMap = (HashMap) ((HashMap)((HashMap)domainDetailsMap.get(domainName)).get(dcName)).get(HMKey);
		if(fileAuditMap == null){
			((HashMap)((HashMap)domainDetailsMap.get(domainName)).get(dcName)).put(HMKey, new HashMap());
			fileAuditMap = (HashMap) ((HashMap)((HashMap)domainDetailsMap.get(domainName)).get(dcName)).get(HMKey);
		}
		if(fileAuditMap.containsKey(hyperMetroId))
			return fileAuditMap;
		synchronized(fileAuditMap){
			if(fileAuditMap.containsKey(hyperMetroId))
				return fileAuditMap;
			SelectQuery selQ = new SelectQueryImpl(new Table("AUDHuaweiHyperMetroDetails"));
			Criteria crt = new Criteria(new Column("AUDHuaweiHyperMetroDetails", "UNIQUE_ID"), Long.valueOf(hyperMetroId), 0);
			selQ.setCriteria(crt);
			selQ.addSelectColumn(Column.getColumn("AUDHuaweiHyperMetroDetails", "*"));
			DataObject dHM = CommonUtil.getPersistenceLite().get(selQ);
			if(!dHM.isEmpty()){
				for(Iterator<Row> it =  dHM.getRows("AUDHuaweiHyperMetroDetails") ; it.hasNext();){
					Row r = it.next();
					// With several rows, the last one read supplies the time.
					fileAuditMap.put(hyperMetroId, r.get("RECENT_EVENT_TIME"));
				}
			}
			else{
				fileAuditMap.put(hyperMetroId,0L);
			}
			return fileAuditMap;
		}
	}
	/**
	 * This method updates the last record number read for given domain controller
	 * @param dcName Domain Controller Name
	 * @param domainName DomainName
	 */
  	private void updateRecordNumber(long recordNumber,String dcName, String domainName) throws DataAccessException{
  		// Writes only EVENT_READ and the current TIME_READ on the domain controller's
  		// AUDDCEventRead row, found through getDCID. RECENT_EVENT_TIME and the cache are left
  		// unchanged, unlike in the static overload that also takes a time.
  		Long dcID = getDCID(dcName,domainName);
  		Criteria dcIDCrit = new Criteria(Column.getColumn("AUDDCEventRead","DOMAIN_CONTROLLER_ID"),dcID,0);
    		DataObject dcObj = CommonUtil.getPersistence().get("AUDDCEventRead",dcIDCrit);
    		Row r = dcObj.getFirstRow("AUDDCEventRead");
    		Long recL = recordNumber;
    		r.set("EVENT_READ",recL);
    		r.set("TIME_READ",System.currentTimeMillis());
    		dcObj.updateRow(r);
    		logger.log(Level.FINE,"Update Row Record Number " + r);
    		CommonUtil.getPersistence().update(dcObj);
  	}

  	/**
  	 * This method provides the TERMINAL_SERVER_EVENT_READ which is used to get the last fetched record number of TERMINAL SERVER for Windows Member server
  	 * @param domainName
  	 * @param computerName
  	 * @return
  	 */
  	public static long getTerminalRecord(String domainName,String computerName) throws Exception{
  		// Returns the record after the cached terminal-server checkpoint; for example, a stored 41
  		// gives 42. The key exists only when a terminal-server log row was found at load time, and
  		// otherwise unboxing null throws.
  		Long recordNumber = 0L;
  		HashMap propMap = getComputerProperties(domainName,computerName);
  		logger.log(Level.FINE,"propMap in getRecordNumber is " + propMap);
  		recordNumber = (Long)propMap.get("TERMINAL_SERVER_EVENT_READ");
  		logger.log(Level.FINE,"EVENT_READ -> "+ recordNumber + " COMPUTER Name -> " + computerName);
  		return recordNumber + 1L;
  	}

  	/**
  	 * This method provides the RECENT_EVENT_TIME which is used to get the last fetched time of TERMINAL SERVER for Windows Member server
  	 * @param domainName
  	 * @param computerName
  	 * @return
  	 * @throws Exception
  	 */
  	public static Long getTerminalTimeGenerated(String domainName,String computerName) throws Exception{
  		// Returns the cached terminal-server RECENT_EVENT_TIME, or null when no terminal-server
  		// log row was loaded.
  		Long eventTime = 0L;
  		HashMap propMap = getComputerProperties(domainName,computerName);
		logger.log(Level.FINE,"propMap in getRecordNumber is " + propMap);
  		eventTime = (Long)propMap.get("TERMINAL_SERVER_RECENT_EVENT_TIME");
  		return eventTime;
  	}

  	/**
  	 * This method sets the status MESSAGE in the given map, and calls updateLogEntries function of NonSecurityLogUtil class
  	 * @param retHash
  	 * @param domainName
  	 * @param computerName
  	 * @param row
  	 */
  	public static void updateNonSecurityLogRecord(Hashtable retHash, String domainName, String computerName, String objectGUID, Row row){
  		// Chooses the status message before handing retHash to updateLogEntries, comparing the
  		// batch's TimeWritten and RecordNumber with the RECENT_EVENT_TIME and EVENT_READ of the
  		// given log row.
  		try{
	  		logger.fine("Event Row :: " + row);
	  		logger.fine("Return Hash :: " + retHash);
	  		if(retHash.get("TimeWritten") != null){
	  			// TimeWritten arrives as an Integer and is widened to long before the comparison.
	  			long timeGenerated = Long.valueOf(((Integer)retHash.get("TimeWritten")).intValue());
	  			Long recordNumber = (Long) retHash.get("RecordNumber");
	  			Long recentevent = (Long)row.get("RECENT_EVENT_TIME");
	  			Long recordRead = (Long)row.get("EVENT_READ");
	  			// A batch that moves the checkpoint forward, with a newer time or the same time
	  			// and a higher record, gets the success message. Any other batch keeps a message
	  			// already present in retHash, and gets success only when none is set. For example,
	  			// with stored time 100 and record 20, (100, 25) or (101, 1) gets success, while
	  			// (100, 20) or (99, 50) keeps its own message.
	  			if(timeGenerated <= recentevent && (recordNumber <= recordRead || timeGenerated != recentevent.longValue())){
	  				retHash.put("MESSAGE",retHash.get("MESSAGE")!=null?retHash.get("MESSAGE"):"adap.common.text.status_msg.success");
				}
				else{
					retHash.put("MESSAGE","adap.common.text.status_msg.success");
				}
				NonSecurityLogUtil.updateLogEntries(domainName,computerName,objectGUID,(Integer)row.get("LOG_FILE_ID"),retHash);
	  		}
			else{
				// Without TimeWritten the hash is passed on unchanged, with whatever MESSAGE it
				// carries.
				NonSecurityLogUtil.updateLogEntries(domainName,computerName,objectGUID,(Integer)row.get("LOG_FILE_ID"),retHash);
			}
  		}
  		catch(Exception ex){
  			ex.printStackTrace();
  		}
  	}

	/**
	 * This method updates the last event read value and the last event fetched time
	 *
	 * @param timeGenerated
	 *            the time generated
	 * @param recordNumber
	 *            the record number
	 * @param computerName
	 *            the name of the computer
	 * @param domainName
	 *            the name of the domain
	 * @throws Exception
	 *             if an error occurs
	 */
  	public static synchronized void updateRecordNumber(long timeGenerated,long recordNumber,String computerName, String domainName) throws Exception{
		// Advances a computer's checkpoint only when the new one is later: there is no cached
		// time, the time is newer, or the time is the same with a higher record. With cached time
		// 1000 and record 50, (1000, 51) and (1001, 3) update, while (1000, 50) and (999, 80) do
		// not. The comparison uses cached values, and the class-level lock is shared with
		// updateSysLogInfo.
		boolean update = false;
		String objectGuid = null;
		// Called before the try, so exceptions from the lookup itself propagate, while a null
		// propMap fails inside the try and is only logged.
		HashMap propMap = getComputerProperties(domainName,computerName);
		try{
			Long recentEventTime = (Long)propMap.get("RECENT_EVENT_TIME");
			if(recentEventTime == null){
				update = true;
			}
			else if(timeGenerated == recentEventTime.longValue()){
				Long recordRead = (Long)propMap.get("EVENT_READ");
				if(recordNumber > recordRead){
					update = true;
				}
			}
			else if(timeGenerated > recentEventTime.longValue()){
				update = true;
			}
			if(update){
				logger.log(Level.FINE,"Updated the RecordNumber and EventFetchTime for .." + computerName);
				Criteria crit = new Criteria(Column.getColumn((String)propMap.get("EVENT_TABLE_NAME"),(String)propMap.get("EVENT_COLUMN_NAME")),(Long)propMap.get("COMPUTER_ID"),0);
				DataObject dataObject = CommonUtil.getPersistence().get((String)propMap.get("EVENT_TABLE_NAME"),crit);
				Row row = dataObject.getFirstRow((String)propMap.get("EVENT_TABLE_NAME"));

				row.set("EVENT_READ",recordNumber);
				row.set("TIME_READ",System.currentTimeMillis());
				row.set("RECENT_EVENT_TIME",timeGenerated);
				dataObject.updateRow(row);
				// For a domain controller with IS_AGENT set, the AUDComputerEventRead row with the
				// same OBJECT_GUID receives the same checkpoint after the domain controller row is
				// saved.
				if(((String)propMap.get("EVENT_TABLE_NAME")).equalsIgnoreCase("AUDDCEventRead")){
					if((Boolean)row.get("IS_AGENT")){
						objectGuid = (String)row.get("OBJECT_GUID");
					}
				}
				CommonUtil.getPersistence().update(dataObject);
				if(objectGuid != null){
					crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0);
					dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
					if(!dataObject.isEmpty()){
						row = dataObject.getFirstRow("AUDComputerEventRead");
						row.set("EVENT_READ",recordNumber);
						row.set("TIME_READ",System.currentTimeMillis());
						row.set("RECENT_EVENT_TIME",timeGenerated);
						dataObject.updateRow(row);
						CommonUtil.getPersistence().update(dataObject);
					}
				}
				// The cache changes only after the database writes succeed; a failure skips these
				// lines, so the next call compares against the old values again.
				propMap.put("RECENT_EVENT_TIME",timeGenerated);
				propMap.put("EVENT_READ",recordNumber);
			}
		}catch (Exception e) {
            	logger.log(Level.INFO,"Error while updating recordnumber from native for domain controller [{0}] of domain [{1}]",new Object[]{computerName,domainName});
        }
	}

	/**
	 * This method returns the Domain Controller ID for DC in domain
	 * @param dcName Domain Controller name
	 * @param domainName DomainName
	 * @return Domain Controller ID
	 */
	private Long getDCID(String dcName,String domainName) throws DataAccessException{
		// Returns 0 when no ADSMDCConfiguration row matches the domain and name; with several
		// matches the first one is used.
		Long dcID = 0L;
		logger.log(Level.FINE,"Domain Name -> " + domainName);
		logger.log(Level.FINE,"Domain Controller Name -> " + dcName);
		Criteria domainCrit = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_NAME"),domainName,0);
		Criteria dcCrit = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),dcName,0);
		dcCrit = domainCrit.and(dcCrit);
		DataObject dcDO = CommonUtil.getPersistence().get("ADSMDCConfiguration",dcCrit);
		logger.log(Level.FINE,"ADSMDCConfiguration DO -> " + dcDO);
		if(!dcDO.isEmpty()){
			dcID = (Long)dcDO.getFirstValue("ADSMDCConfiguration","DOMAIN_CONTROLLER_ID");
		}
		return dcID;
	}

	/**
	 * This method returns the machine type of the computer.
	 * @param domainName
	 * @param computerName
	 * @return
	 */
	public static Long getMachineType(String domainName, String computerName){
		// Stays 0 when the computer is unknown or the cache lookup fails, because the exception is
		// caught and logged.
		Long machineType = 0L;
		try{
			HashMap propMap = getComputerProperties(domainName,computerName);
			machineType = (Long)propMap.get("MACHINE_TYPE");
		}
		catch (Exception ex) {
			logger.log(Level.INFO,"getMachineType Fails for computerName:"+computerName+" ,in domain:"+domainName);
			ex.printStackTrace();
		}
		return machineType;

	}

	/**
	 * This method removes the specified domain from the domainDetailsMap.
	 * @param domainName
	 */
	public static void removeDomainDetailsMap(String domainName){
		try{
			// Once a domain is removed, the next getComputerProperties call for it reloads that
			// domain from the database.
			if(null != domainDetailsMap && domainDetailsMap.containsKey(domainName)){
				domainDetailsMap.remove(domainName);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method provides the EVENT_READ which is used to get the last fetched record number of SYS LOG for workgroup , domain controller
	 * and member servers.
	 *
	 * @param computerName
	 *            name of the computer
	 * @param domainName
	 *            name of the domain
	 * @return Long recordNumber
	 * @throws Exception
	 */
	public static Long getSysRecordNumber(String computerName, String domainName) throws Exception {
		// Reads the cached EVENT_READ entry, the same key that getRecordNumber reads, and logs it
		// at INFO; an unknown computer throws NullPointerException.
		Long recordNumber = 0L;
		HashMap propMap = getComputerProperties(domainName, computerName);
		logger.log(Level.FINE, "propMap in getRecordNumber is " + propMap);
		recordNumber = (Long) propMap.get("EVENT_READ");
		logger.log(Level.INFO, "EVENT_READ -> " + recordNumber + " COMPUTER Name -> " + computerName);
		return recordNumber;
	}

	/**
	 * This method provides the RECENT_EVENT_TIME which is used to get the last fetched time of SYS LOG for workgroup, domain controller and
	 * member servers.
	 *
	 * @param computerName
	 *            name of the computer
	 * @param domainName
	 *            name of the domain
	 * @return Long eventTime
	 * @throws Exception
	 *             if an error occurs
	 */
	public static Long getSysEventTime(String computerName, String domainName) throws Exception {
		// Reads the cached RECENT_EVENT_TIME entry and logs it at INFO; an unknown computer throws
		// NullPointerException.
		Long eventTime = 0L;
		HashMap propMap = getComputerProperties(domainName, computerName);
		logger.log(Level.FINE, "propMap in getRecordNumber is " + propMap);
		eventTime = (Long) propMap.get("RECENT_EVENT_TIME");
		logger.log(Level.INFO, "EVENT_READ -> " + eventTime + " COMPUTER Name -> " + computerName);
		return eventTime;
	}

	/**
	 * This method updates the last event read value and the last event fetched time
	 * @param infoTable Last event record read and the time generated for Workgroup, DC and MemberServers
	 * @param computerName ComputerName
	 * @param domainName DomainName
	 * @throws Exception
	 */
	public static synchronized void updateSysLogInfo(Hashtable infoTable, String computerName, String domainName) throws Exception{
		// Applies the same forward-only rule as updateRecordNumber to the SYS_LOG_EVENT_TIME and
		// SYS_LOG_EVENT_READ entries. No loader fills these keys and a reload replaces the
		// property map, so the first call after this computer is reloaded always writes. A null
		// infoTable counts as time 0 and record 0.
		boolean update = false;
		Long timeGenerated = 0L;
		Long recordNumber = 0L;
		if(infoTable != null){
			// TimeWritten must be an Integer and RecordNumber a Long; a missing TimeWritten throws
			// on unboxing.
			timeGenerated = (long)((Integer)infoTable.get("TimeWritten")).intValue();
			recordNumber = (Long)infoTable.get("RecordNumber");
		}
		HashMap propMap = getComputerProperties(domainName, computerName);
		logger.log(Level.FINE,"SYSLOG For "+computerName+" propMap in updateRecordNumber is " + propMap);
		Long recentEventTime = (Long)propMap.get("SYS_LOG_EVENT_TIME");
		if(recentEventTime == null){
			update = true;
		}
		else if(timeGenerated == recentEventTime.longValue()){
			Long recordRead = (Long)propMap.get("SYS_LOG_EVENT_READ");
			if(recordNumber > recordRead){
				update = true;
			}
		}
		else if(timeGenerated > recentEventTime){
			update = true;
		}
		if(update){
			logger.log(Level.FINE,"SYSLOG Updated the RecordNumber and EventFetchTime for .." + computerName);
			// Writes to EVENT_TABLE_NAME, so a domain controller's values go to AUDDCEventRead and
			// other computers' values to their own event-read table. Unlike updateRecordNumber, no
			// agent copy is made and failures propagate to the caller.
			Criteria crit = new Criteria(Column.getColumn((String)propMap.get("EVENT_TABLE_NAME"),(String)propMap.get("EVENT_COLUMN_NAME")), (Long)propMap.get("COMPUTER_ID"), 0);
			DataObject dataObject = CommonUtil.getPersistence().get((String)propMap.get("EVENT_TABLE_NAME"), crit);
			Row row = dataObject.getFirstRow((String)propMap.get("EVENT_TABLE_NAME"));
			row.set("SYS_LOG_EVENT_READ",recordNumber.longValue());
			row.set("SYS_LOG_EVENT_TIME",timeGenerated);
			dataObject.updateRow(row);
			logger.log(Level.FINE,"SYSLOG Update Row Record Number is " + row);
			CommonUtil.getPersistence().update(dataObject);
			propMap.put("SYS_LOG_EVENT_TIME",timeGenerated);
			propMap.put("SYS_LOG_EVENT_READ",recordNumber.longValue());
		}
	}

	/**
	 * This method updates the last sys log fetching message for all DCs, MemberServer and Workstation.
	 * @param message message
	 * @param computerName ComputerName
	 * @param domainName DomainName
	 */
	public static void updateSysLogMessage(String message,String computerName,String domainName){
		try{
			// Sets SYS_LOG_MESSAGE on the same row that updateEventLogMessage uses for MESSAGE,
			// turning a null message into the success key. An unknown computer is skipped, and
			// errors are printed.
			HashMap propMap = getComputerProperties(domainName,computerName);
			if(propMap != null){
				Criteria criteria = new Criteria(Column.getColumn((String)propMap.get("CRITERIA_TABLE_NAME"), (String)propMap.get("EVENT_COLUMN_NAME")), (Long)propMap.get("COMPUTER_ID"), 0);
				DataObject dcDO = CommonUtil.getPersistence().get((String)propMap.get("CRITERIA_TABLE_NAME"), criteria);
				Iterator ie = dcDO.getRows((String)propMap.get("CRITERIA_TABLE_NAME"));
				logger.log(Level.FINE, "Message : "+message);
				message = (message != null)? message : "adap.common.text.status_msg.success";
				if(ie.hasNext()){
					Row dcRow = (Row)ie.next();
					dcRow.set("SYS_LOG_MESSAGE",message);
					dcDO.updateRow(dcRow);
				}
				CommonUtil.getPersistence().update(dcDO);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * For each computer in computerDO, looks up its AUDNonSecurityLogComputers row by OBJECT_GUID
	 * and domain within log data fetched once for domainName and computerName. Types accepted
	 * against 16 get SYSTEM_LOG_ID, DIRECTORY_SERVICE_LOG_ID, POWERSHELL_LOG_ID, SYSMON_LOG_ID and
	 * WIFI_LOG_ID entries, and types accepted against 4096 get all of these except
	 * DIRECTORY_SERVICE_LOG_ID. A computer without a row has its entries created, and one with a
	 * row only has missing logs added through updateDetails.
	 */
	private static void updateNonSecurityLogDetails(String domainName, String computerName, DataObject computerDO){
		try{
			DataObject dObj = NonSecurityLogUtil.getDataObject(domainName,computerName,null,null);
			Iterator<Row> iter = computerDO.getRows("ADSMComputerGeneralDetails");
      		while(iter.hasNext()){
      			Row compRow = iter.next();
      			Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), compRow.get("OBJECT_GUID"), 0);
  	    		Row compEventRow = computerDO.getRow("AUDComputerEventRead", crit);
  	    		Long machineType = (Long)compEventRow.get("MACHINE_TYPE_LONG");
  	    		String objectGuid = (String)compRow.get("OBJECT_GUID");
  	    		String name = (String)compRow.get("NAME");
  	    		String dName = (String)compRow.get("DOMAIN_NAME");
  	    		Criteria crit1 = null;
				crit1 = NonSecurityLogUtil.getCriteria(crit1,"AUDNonSecurityLogComputers","OBJECT_GUID",(String)compRow.get("OBJECT_GUID"),0);
				crit1 = NonSecurityLogUtil.getCriteria(crit1,"AUDNonSecurityLogComputers","DOMAIN_NAME",dName,0);
				Row row = dObj.getRow("AUDNonSecurityLogComputers",crit1);
				if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L))){
					if(row == null){
						NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.SYSTEM_LOG_ID, machineType, false, true);
						NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID, machineType, true, true);
						NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.POWERSHELL_LOG_ID, machineType, true, true);
						NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.SYSMON_LOG_ID, machineType, true, false);
						NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.WIFI_LOG_ID, machineType, true, false);
					}
					else{
	   						updateDetails(dObj,NonSecurityLogUtil.SYSTEM_LOG_ID,machineType, dName, name, objectGuid, true);
	   						updateDetails(dObj,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,machineType, dName, name, objectGuid, true);
	   						updateDetails(dObj,NonSecurityLogUtil.POWERSHELL_LOG_ID,machineType, dName, name, objectGuid, true);
	   						updateDetails(dObj,NonSecurityLogUtil.SYSMON_LOG_ID,machineType, dName, name, objectGuid, false);
	   						updateDetails(dObj,NonSecurityLogUtil.WIFI_LOG_ID,machineType, dName, name, objectGuid, false);
					}
				}
				else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L))){
					if(row == null){
						NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.SYSTEM_LOG_ID, machineType, false, true);
			            	NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.POWERSHELL_LOG_ID, machineType, true, true);
			            	NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.WIFI_LOG_ID, machineType, true, true);
			            	NonSecurityLogUtil.createLogEntries(dName, name, objectGuid, NonSecurityLogUtil.SYSMON_LOG_ID, machineType, true, false);
					}
					else{
		   					updateDetails(dObj,NonSecurityLogUtil.SYSTEM_LOG_ID,machineType, dName, name, objectGuid, true);
		   					updateDetails(dObj,NonSecurityLogUtil.POWERSHELL_LOG_ID,machineType, dName, name, objectGuid, true);
		   					updateDetails(dObj,NonSecurityLogUtil.WIFI_LOG_ID,machineType, dName, name, objectGuid, true);
		   					updateDetails(dObj,NonSecurityLogUtil.SYSMON_LOG_ID,machineType, dName, name, objectGuid, false);
					}
				}
  	    	}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * This method creates the missing non-security log entries of a computer with a matching machine type.
	 *
	 * @param domainName
	 *            name of the domain
	 * @param computerName
	 *            name of the computer
	 * @param objectGuid
	 *            the guid of the computer
	 * @param machineType
	 *            the type of the machine
	 */
	public static void updateNonSecurityLogDetails(String domainName, String computerName, String objectGuid, long machineType){
		// For types accepted against 1 or 4194304, creates SYSTEM, DIRECTORY_SERVICE, POWERSHELL
		// and WIFI log entries when the computer has no AUDNonSecurityLogComputers row. Otherwise
		// it adds any of those, or SYSMON, that is missing through updateDetails. Other machine
		// types are ignored, and errors are printed rather than thrown.
		try{
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L,4194304L))){
				DataObject dObj = NonSecurityLogUtil.getDataObject(domainName,computerName,objectGuid,null);
				if(dObj.size("AUDNonSecurityLogComputers") <= 0){
					NonSecurityLogUtil.createLogEntries(domainName, computerName, objectGuid, NonSecurityLogUtil.SYSTEM_LOG_ID, machineType, false, true);
					NonSecurityLogUtil.createLogEntries(domainName, computerName, objectGuid, NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID, machineType, true, true);
					NonSecurityLogUtil.createLogEntries(domainName, computerName, objectGuid, NonSecurityLogUtil.POWERSHELL_LOG_ID, machineType, true, true);
					NonSecurityLogUtil.createLogEntries(domainName, computerName, objectGuid, NonSecurityLogUtil.WIFI_LOG_ID, machineType, true, false);
				}
				else{
					updateDetails(dObj,NonSecurityLogUtil.SYSTEM_LOG_ID,machineType, domainName, computerName, objectGuid, true);
					updateDetails(dObj,NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,machineType, domainName, computerName, objectGuid, true);
					updateDetails(dObj,NonSecurityLogUtil.POWERSHELL_LOG_ID,machineType, domainName, computerName, objectGuid, true);
					updateDetails(dObj,NonSecurityLogUtil.SYSMON_LOG_ID,machineType, domainName, computerName, objectGuid, true);
					updateDetails(dObj,NonSecurityLogUtil.WIFI_LOG_ID,machineType, domainName, computerName, objectGuid, false);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * This method creates the log entry for the given log file if it does not exist yet.
	 *
	 * @param dObj
	 *            an instance of DataObject
	 * @param logFileId
	 *            under which the log belongs to
	 * @param machineType
	 *            the type of the machine
	 * @param domainName
	 *            name of the domain
	 * @param computerName
	 *            name of the computer
	 * @param objectGuid
	 *            the guid of the object
	 * @param isEventFetchEnabled
	 *            boolean value of event fetching
	 */
	public static void updateDetails(DataObject dObj, Integer logFileId, long machineType, String domainName, String computerName, String objectGuid, boolean isEventFetchEnabled) throws Exception{
		// Matches on LOG_FILE_ID alone, so dObj must hold only this computer's
		// AUDNonSecurityLogEventRead rows. The entry is created only when none exists, so repeated
		// calls add nothing.
		Row row = dObj.getRow("AUDNonSecurityLogEventRead",new Criteria(Column.getColumn("AUDNonSecurityLogEventRead","LOG_FILE_ID"),logFileId,0));
		if(row == null){
			NonSecurityLogUtil.createLogEntries(domainName,computerName,objectGuid,logFileId,machineType,true,isEventFetchEnabled);
		}
	}

	/**
	 * This method gets the objectGuid of the computerName
	 *
	 * @param domainName
	 *            name of the domain
	 * @param name
	 *            name of the computer
	 * @return String objectGuid
	 */
	public static String getObjectGuid(String domainName,String name){
		// Starts from the name, so a computer with no non-deleted match, or a failed query,
		// returns the name itself; with several matches, the last row's OBJECT_GUID wins.
		String objectGuid = name;
		try{
			Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"),name,0);
			crit = crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),domainName,0));
			crit = crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "IS_DELETED"),0,0));
			DataObject dObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",crit);
			if(dObj.size("ADSMComputerGeneralDetails") >0 ){
				Iterator iter = dObj.getRows("ADSMComputerGeneralDetails");
				while(iter.hasNext()){
					Row row = (Row)iter.next();
					objectGuid = (String)row.get("OBJECT_GUID");
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return objectGuid;
	}

	/**
	 * This method gets if the computer is a agent configured or not
	 * @param computerName
	 * @param domainName
	 * @param objectGuid
	 * @return
	 * @throws Exception
	 */
	public static boolean isServerAgent(String computerName,String domainName,String objectGuid) throws Exception{
		// True when AUDAgentMSIDetails has a row in the domain with INSTALL_STATUS true, matched
		// by object GUID when one is given and otherwise by AGENT_NAME or SERVER_DNS_NAME; any
		// error gives false.
		boolean isAgent = false;
		try{
			Criteria criteria = null;
			if(objectGuid == null){
				criteria = new Criteria(Column.getColumn("AUDAgentMSIDetails", "AGENT_NAME"),computerName,0);
				criteria = criteria.or(new Criteria(Column.getColumn("AUDAgentMSIDetails", "SERVER_DNS_NAME"),computerName,0));
			}
			else{
				criteria = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"),objectGuid,0,true);
			}

			criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "DOMAIN_NAME", domainName, Integer.valueOf(0)));
			criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "INSTALL_STATUS", Boolean.valueOf(true), Integer.valueOf(0)));
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
			if(!dataObject.isEmpty()){
			  isAgent = true;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return isAgent;
	}

	/**
	 * This method will immediately run the agent schedule for a machine
	 * @param domainName
	 * @param computerName
	 * @param machineType
	 */
	public static void runAgentSchedule(String domainName,String computerName,long machineType){
		// Takes the computer's object GUID from the cache, classifies the machine from its type as
		// domain-controller-like and as workgroup, fetches the matching ComputerAgent and asks
		// SyncAgent to run its event schedule now. A response of 0 records the schedule as
		// succeeded and any other value records it as failed. Errors, including an unknown
		// computer, are printed.
		try{
			boolean isDC = false;
			boolean isWG = false;
			HashMap propMap = getComputerProperties(domainName, computerName);
			String objectGuid = (String)propMap.get("OBJECT_GUID");
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(2L,1L))){
				isDC = true;
			}
			else if(((machineType&4L) == 4L) && ComputerAgentUtil.isFSandDCAgent(objectGuid)){
				isDC = true;
			}
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(8388608L,4194304L))){
				isWG = true;
			}
			ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid,isDC,isWG,"guid");
			long response = SyncAgent.getInstance().syncRunEventSchedule(serverAgent,false);
			if(response == 0L){
				AgentUtil.updateAgentScheduleStatus(serverAgent,true);
			}
			else{
				AgentUtil.updateAgentScheduleStatus(serverAgent, false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
