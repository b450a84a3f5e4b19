/*
 * Manages the configured Active Directory domains and their domain controllers, which live in the
 * persistence tables named by the static fields. Adding a domain first checks the licensed domain
 * count under syncObj. getDomainDetails then resolves the domain's details and controller
 * priorities, and addUpdateDomains writes the domain and controller rows and starts schedulers,
 * GPO watching and audit policies. Controllers added later go through addDomainControllers, which
 * numbers them after the current highest PRIORITY_ID. The read methods turn rows into Properties,
 * lists, maps or JSON, with license type and login id narrowing which domains are seen.
 * domainNameDetails is a lazily built name cache that addDomain clears, and password-policy reads
 * go to the directory through ADHandler.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.compliance.TemplateTableHandler;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventController;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.startshutdown.ShutdownAlertProfile;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataIndexWriter;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataUtil;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeHandler;
import com.adventnet.sym.adsm.common.server.rmp.RMPIntegrationHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DomainHandler
{
	/**
	 * Shared fallback bundle. Methods taking an rb argument switch to it when given null, and the
	 * messages this class throws or stores are looked up in it.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Table names used throughout. They are public and non-final, so other classes read them, and
     * every query here uses whatever value they hold at call time. tableName holds the domain
     * rows; tableDCName holds the controller rows, linked by DOMAIN_NAME and ranked by
     * PRIORITY_ID.
     */
    public static String tableName = "ADSMDomainConfiguration";
    public static String tableDomainList = "AUDDomainList";
    public static String tableDCName = "ADSMDCConfiguration";
    public static String tableEventDCRead = "AUDDCEventRead";
    public static String tableEventDCProps = "AUDDCEventLogProps";
    public static String tableGeneralDetails = "ADSMComputerGeneralDetails";
    public static String tableComputerEventRead = "AUDComputerEventRead";
    public static String tableComputerEventProps = "AUDCompEventLogProps";

	/**
	 * Lock taken by checkNoOfDomains and by deleteDomain, so the license count of domains is never
	 * read while a deletion holds it.
	 */
	private static Object syncObj = new Object();
	  
    /**
     * Cache for getDomainDetailsMap, keyed by DOMAIN_NAME, with the DNS, flat and plain names in
     * the inner map. Null means it is rebuilt on the next use; addDomain sets it back to null
     * after a successful add.
     */
    private static HashMap<String, HashMap<String, String>> domainNameDetails = null;

    private static Logger logger = Logger.getLogger(DomainHandler.class.getName());

    /**
     * Entry point for domains reported by native code. It builds a Properties with the controller
     * list and no authentication required. The domain is made default only when
     * getSelectedDomain(1L) finds no default domain yet. It then calls the full addDomain with
     * contextValues false and fromNative true. Null arguments return at once, and any failure,
     * such as the license limit or an existing domain, is only printed.
     */
    public static void addDomain(String domainName,ArrayList domainControllerName)
    {
    	logger.log(Level.INFO," Add Domains called from Native..... "+domainName+" and the DC : "+domainControllerName);
    	if(domainName == null || domainControllerName == null)
    	{
    		return;
    	}
		Properties p = new Properties();
		p.put("DOMAIN_NAME",domainName);
		p.put("DOMAIN_CONTROLLER_LIST",domainControllerName);
		p.put("IS_AUTHENTICATION_REQUIRED","false");
		
		Properties domains = getSelectedDomain(1L); 
		if(domains.size() > 0)
			p.put("IS_DEFAULT_DOMAIN","false");
		else
			p.put("IS_DEFAULT_DOMAIN","true");
	    try {
			addDomain(p,false,true, rb);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * Adds a domain from user-supplied details. With contextValues true, a SEVERE directory error
	 * throws instead of being stored as MESSAGE. With fromNative false, addUpdateDomains also sets
	 * up the audit policy. The returned status is always true; failures reach the caller only as
	 * exceptions from addDomain.
	 */
	public static boolean addDomainDetails(Properties domainDetails, AdventNetResourceBundle rb, boolean... flags) throws Exception
	{
		if( rb == null)
		{
			rb = DomainHandler.rb;
		}
		boolean status = true;
		addDomain(domainDetails,true,false, rb,flags);
		return status;
	}

	/**
	 * Throws a localized message when the number of rows in the domain table already reaches the
	 * license's NumberOfDomains value. For example, a limit of 3 with 3 rows throws, while 2 rows
	 * pass. Otherwise it returns true, so callers only ever see a failure as an exception.
	 */
	private static boolean checkNoOfDomains() throws Exception {
	    synchronized (syncObj) {
			DataObject dataObject = CommonUtil.getPersistence().get(tableName, (Row) null);
			ArrayList domainList = CommonUtil.getList(dataObject, new String[]{"DOMAIN_NAME"}, tableName);
			String noOfDomains = LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains");
			String licenseType = LicenseUtil.getLicenseType();
			// 2 is the limit used when the license property is missing or not a number, since
			// parseInt then throws and the catch resets the value.
			int no = 2;
			try
			{
				no = Integer.parseInt(noOfDomains);
			}
			catch(Exception ex)
			{
				no = 2;
				ex.printStackTrace();
			}
			
			if (domainList.size() >= no ) 
			{
				throw new Exception(rb.handleGetObject("adap.DomainHandler.License_is_applied_to_only_these_domains", new String[]{Integer.toString(no)}));
			}
		}
	    return true;
	}
	
	/**
	 * Synchronized on the class, so two adds cannot both pass the duplicate check. The given name
	 * is compared without case against DOMAIN_NAME, DOMAIN_DNS_NAME and DOMAIN_FLAT_NAME, so
	 * adding "CORP" when corp.local has the flat name corp is refused as existing. Only a new name
	 * is resolved through getDomainDetails, with isAddOperation true so that DC_GUID is kept for
	 * addUpdateDomains.
	 */
	public static synchronized void addDomain(Properties domainDetails, boolean contextValues,
			boolean fromNative, AdventNetResourceBundle rb, boolean... flags) throws Exception 
	{
		if(!checkNoOfDomains())
			throw new Exception("Exception occured");

		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		boolean caseSensitivity = false;//For case-sensitive it should be TRUE
		Column col = Column.getColumn(tableName,"DOMAIN_NAME");
		Criteria crit = new Criteria(col,domainName,0,caseSensitivity);
		Criteria criter = crit.or(new Criteria(Column.getColumn(tableName,"DOMAIN_DNS_NAME"),domainName,0,caseSensitivity));
		Criteria criteria = criter.or(new Criteria(Column.getColumn(tableName,"DOMAIN_FLAT_NAME"),domainName,0,caseSensitivity));
		// flags pass through to CommonUtil.getPersistence and choose which persistence the
		// duplicate read and the later writes go through.
		DataObject dataObj = CommonUtil.getPersistence(flags).get(tableName,criteria);
		
		if(dataObj.isEmpty()) 
		{
			domainDetails = getDomainDetails(domainDetails, contextValues, true, rb );
			
			dataObj = CommonUtil.getPersistence(flags).constructDataObject();
		
			// Captured before addUpdateDomains runs, because that method removes
			// DOMAIN_CONTROLLER_LIST from domainDetails and the RMP call below still needs the
			// list.
			ArrayList dcList =  (ArrayList)domainDetails.get("DOMAIN_CONTROLLER_LIST");
			if(addUpdateDomains(domainDetails,dataObj,"add",fromNative,flags))
			{
			    // The follow-up work runs only after the rows are stored. It queues a
			    // timestamp-keyed add job in DomainProcess, registers the domain with RMP, creates
			    // compliance templates (a failure there is only printed) and triggers a sync.
			    // Finally it clears the name cache so getDomainDetailsMap sees the new domain.
			    DomainProcess.getInstance().process(Long.valueOf(System.currentTimeMillis()).toString(), domainName,1L,"add",null);
				RMPIntegrationHandler.addDomaininRMP(domainDetails,dcList);
				try{
					TemplateTableHandler.createAll(domainName);
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
				MSHandler.synchronizeNow("to Sync added Domain Details", false);
				domainNameDetails = null;
			}
			else
				throw new Exception(rb.getString("adap.DomainHandler.Problem_while_Adding_DomainDetails"));
		}
		else
			throw new Exception(rb.getString("adap.DomainHandler.Domain_Already_Exists"));
	}

	/**
	 * Re-resolves the domain from the directory, deletes its stored controller rows, then lets
	 * addUpdateDomains write the domain row and a fresh set of controller rows. The old controller
	 * rows are deleted and persisted before the rewrite, so the new list replaces the old one
	 * instead of adding to it. The domain is matched on exact DOMAIN_NAME only here.
	 */
	public static boolean updateDomainDetails(Properties domainDetails, AdventNetResourceBundle rb, boolean... flags) throws Exception
	{
		boolean status = true;
		ArrayList tblList = new ArrayList();

		tblList.add(tableDCName);
		tblList.add(tableEventDCRead);
		domainDetails = getDomainDetails(domainDetails,true,true, rb);
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		Column col = Column.getColumn(tableName,"DOMAIN_NAME");
		Criteria criteria = new Criteria(col,domainName,0);
		DataObject dataObj = CommonUtil.getPersistence(flags).get(tableName,criteria);
		
		Criteria dcCriteria = new Criteria(Column.getColumn(tableDCName,"DOMAIN_NAME"),domainName,0);
		DataObject dcDataObj = CommonUtil.getPersistence(flags).get(tblList,dcCriteria);
		logger.log(Level.INFO,"dcDataObj -> "+dcDataObj);
		dcDataObj.deleteRows(tableDCName,dcCriteria);
		dataObj.deleteRows("AUDAuditPolicy",criteria);
		CommonUtil.getPersistence(flags).update(dcDataObj);
		
		status = addUpdateDomains(domainDetails,dataObj,"update",false,flags);
		return status;
	}

	/**
	 * Writes the domain row plus one controller row for each controller that has an object GUID,
	 * then starts everything that depends on those rows. It consumes DOMAIN_CONTROLLER_LIST,
	 * ldapSSL and DC_GUID from domainDetails, so the remaining properties can be copied into the
	 * domain row. Any exception is printed and turned into a false return, which addDomain reports
	 * as a failed add; steps already done are not undone.
	 */
	private static boolean addUpdateDomains(Properties domainDetails,
			DataObject dataObj, String operation, boolean fromNative, boolean... flags) throws Exception
	{
		boolean status = true;
		// Each DOMAIN_CONTROLLER_LIST entry is a Properties whose PRIORITY_ID was set by
		// getDomainDetails. DC_GUID maps each controller name to the directory entries that
		// getObjectGuidForDC chooses from.
		ArrayList dcDetails = (ArrayList) domainDetails.remove("DOMAIN_CONTROLLER_LIST");
		
		domainDetails.remove("ldapSSL");
		
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		
		HashMap dcProps = (HashMap) domainDetails.remove("DC_GUID");
		HashMap<String, String> dcGuidMap = new HashMap<String, String>();
		ArrayList dcDoList = new ArrayList();
		ArrayList<String> dcGUIDList = new ArrayList<String>();
		logger.log(Level.FINE,"dcDetails -> "+dcDetails);
		logger.log(Level.INFO,"dcProps DC_GUID -> "+dcProps);
		try
		{
			//Updating Configuration table
			Row row = new Row(tableName);
			
			Properties dcScheduleTimeMap = new Properties();
			for(int j=0;j<dcDetails.size();j++)
			{
				Properties dconList = (Properties) dcDetails.get(j);
				String dcName = dconList.getProperty("DOMAIN_CONTROLLER_NAME");
				
				// A controller without a GUID is removed from dcDetails itself, and the index
				// steps back so the next entry is not skipped. The shortened list is also what
				// createLogEntries receives later on.
				String objectGuid = getObjectGuidForDC((ArrayList) dcProps.get(dcName));
				if(objectGuid == null || objectGuid.equals(""))
				{
					dcDetails.remove(j);
					j--;
					logger.log(Level.INFO,"Adding Domain:: Object Guid not found. So not adding this Domain Controller -> "+dcName);
					continue;
				}
				dcGuidMap.put(dcName, objectGuid);
				dconList.put("OBJECT_GUID", objectGuid);
				dcGUIDList.add(dcName+";;;"+objectGuid);
				
				HashMap dcDOMap = DCHandler.getDCDOs(domainName,dconList);
				Row dcRow = (Row) dcDOMap.get("dcRow");
				
				// Only the controller with PRIORITY_ID 1 fills the domain row. Its
				// DOMAIN_CONTROLLER_ID is stored on the domain, and CommonUtil.updateRow copies
				// the remaining domainDetails values into the row.
				Long priorityId = (Long) dconList.get("PRIORITY_ID");
				if(priorityId.longValue() == 1)
				{
					domainDetails.put("DOMAIN_CONTROLLER_ID",dcRow.get("DOMAIN_CONTROLLER_ID"));		
					CommonUtil.updateRow(row,domainDetails);
				}
				
				dataObj.addRow(dcRow);
				// The polling period defaults to ServerEventFetch.getMinTime and is replaced by
				// the controller's own TIME_PERIOD when present. The map is keyed by controller
				// name for addDCSchedulers.
				String timePeriod = ServerEventFetch.getMinTime(Long.valueOf(1), false).toString();
				if(dconList.getProperty("TIME_PERIOD") != null)
				{
					timePeriod = dconList.getProperty("TIME_PERIOD");
				}
				dcScheduleTimeMap.setProperty(dcName, timePeriod);
			}
			dataObj.addRow(row);
			// A single update writes the domain row and all new controller rows together, and the
			// calls after it read those rows.
			CommonUtil.getPersistence(flags).update(dataObj);
			// Non-security log entries for the listed log types are created only on an add; an
			// update keeps whatever entries already exist.
			if(operation.equals("add"))
			{
				// Create the non-security log entries for the added domain controllers
				NonSecurityLogUtil.createLogEntries(domainName, dcDetails, 1L, new Integer[]{NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID, NonSecurityLogUtil.SYSTEM_LOG_ID, NonSecurityLogUtil.POWERSHELL_LOG_ID, NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID, NonSecurityLogUtil.DNS_SERVER_LOG_ID, NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID, NonSecurityLogUtil.SYSMON_LOG_ID}, true);
			}

			HashMap rowDataMap = new HashMap();
			rowDataMap.put("DOMAIN_NAME", domainName);
			rowDataMap.put("MESSAGE", "adap.common.text.status_msg.success");
			rowDataMap.put("STATUS", true);
	            // GPO file watching and the native PDC thread are started for the domain once its
	            // rows are stored, with a success status map for the watcher.
	            GPOManagementListener.getInstance().updateGPOFileWatcherDetails(rowDataMap);
            PDCHandler.getInstance().startNativeThread(domainName);

			//Starting Timers once DataObject added
			DCHandler.addDCSchedulers(dataObj, dcScheduleTimeMap, domainName, dcGuidMap);	
			
			// Audit policy setup is skipped for domains reported by native code.
			if(!fromNative )
			{
				PolicyHandler policyHandler = new PolicyHandler();
				policyHandler.addAuditPolicy(domainName);
			}
			
			//Clearing the Cache for Object Attributes
			ObjectAttributeHandler.getInstance().resetValues();
			// Controllers are registered with service auditing only when ServiceHandler reports a
			// non-zero schedule status. Each entry has the form "name;;;guid".
			if(ServiceHandler.checkScheduleStatus() != 0)
			{
				ServiceHandler.addDC(dcGUIDList, domainName);
			}
			//For Golden and Silver Ticket
			GoldenSilverTicketUtil.updateDomainNameMap(row);
		}
		catch(Exception e)
		{
			status = false;
			e.printStackTrace();
		}
		return status;
	}


	/**
	 * Adds controllers to a domain that is already configured. It reloads the stored domain
	 * settings and puts the new names in as DOMAIN_CONTROLLER_LIST. It resolves them through
	 * getDomainDetails for priorities and GUIDs, then stores them through addDomainControllers.
	 * The computer-detail cache, the non-configured controller map and the RMP controller list are
	 * refreshed only if that add does not throw.
	 */
	public static void addDCs(String domainName, ArrayList dcList, Boolean isPersistenceLite, AdventNetResourceBundle rb) throws Exception
	{
		if( rb == null)
		{
			rb = DomainHandler.rb;
		}
		Properties domainProperties = getConfiguredValuesForModify(domainName);
		domainProperties.put("DOMAIN_CONTROLLER_LIST", dcList);
		domainProperties = getDomainDetails(domainProperties,true, true, rb);
		
		addDomainControllers(domainProperties, isPersistenceLite);
		
		EventDataUtil.getComputerDetails(domainName, null);
		NonConfiguredDCDetails.resetDCNameMap(domainName);
		
		RMPIntegrationHandler.updateDCListinRMP(domainName);
		
	}
	/**
	 * Uses the full persistence rather than the lite one.
	 */
	public static boolean addDomainControllers(Properties domainDetails) throws Exception
	{
		return addDomainControllers(domainDetails, Boolean.valueOf(false));
	}

	/**
	 * Adds controllers to a configured domain. Each name that has a GUID is checked, in both its
	 * short and DNS-suffixed form, against every stored controller row of any domain. A match is
	 * skipped and listed. The rest get PRIORITY_ID values after the domain's current highest and
	 * are stored in one add. After the follow-up steps run for the new controllers, the method
	 * still throws if any were skipped, naming them.
	 */
	public static boolean addDomainControllers(Properties domainDetails, Boolean isPersistenceLite) throws Exception
	{
		boolean flag = true;
    	boolean existingDcCheck = false;
    	String existingDcMessage = "";
		try
		{	
			ArrayList dcDetails = (ArrayList) domainDetails.remove("DOMAIN_CONTROLLER_LIST");
			
			HashMap dcProps = (HashMap) domainDetails.remove("DC_GUID");
			HashMap<String, String> dcGuidMap = new HashMap<String, String>();
			String domainName = domainDetails.getProperty("DOMAIN_NAME");
			Long maxPriorityId = DomainHandler.getMaxPriorityId(domainName);
			DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
			Properties dcScheduleTimeMap = new Properties();
			// Suffix used to build the other spelling of a controller name. For example, with the
			// DNS name corp.local the suffix is ".corp.local".
			String domainDns = "."+domainDetails.getProperty("DOMAIN_DNS_NAME").toString();
			String dcNameWithDns = "";
			//For checking wether the datacontroller is already added for the configured domain.
		    DataObject dcDataObject = CommonUtil.getPersistence().get(tableDCName, (Criteria) null);
			String existingDc = "";
			ArrayList<Object> dcGUIDList = new ArrayList<Object>();
			ArrayList<String> dcNameList = new ArrayList<String>();
			for(int j=0;j<dcDetails.size();j++)
			{
				Properties dconList = (Properties) dcDetails.get(j);
				String dcDetailsString=dconList.get("DOMAIN_CONTROLLER_NAME").toString();
				String objectGuid = getObjectGuidForDC((ArrayList) dcProps.get(dcDetailsString));
				dcGUIDList.add(objectGuid);
				if(objectGuid == null || objectGuid.equals(""))
				{
					dcDetails.remove(j);
					j--;
					logger.log(Level.INFO,"Add DC:: Object Guid not found. So not adding this Domain Controller -> "+dcDetailsString);
					continue;
				}
				dcGuidMap.put(dcDetailsString, objectGuid);
				dconList.put("OBJECT_GUID", objectGuid);
				
				// Builds the other spelling of the name for the duplicate check: "dc1.corp.local"
				// gives "dc1", and "dc1" gives "dc1.corp.local". The short form is made by cutting
				// the suffix's length off the end of the name.
				if(dcDetailsString.contains(domainDns)){
					//If already contains domainDNS Name then don't add domainDns again
					int domainDnsLength = domainDns.length();
					dcNameWithDns = dcDetailsString.substring(0, dcDetailsString.length() - domainDnsLength);
				}
				else {
					dcNameWithDns = dcDetailsString+domainDns;
				}
				
				// Both spellings are compared without case, so "DC1" matches a stored
				// "dc1.corp.local".
				Criteria c1 = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"),dcDetailsString, 0, false);
				Criteria c2 = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"),dcNameWithDns, 0, false);
				Criteria c=c1.or(c2);
				Iterator it=dcDataObject.getRows(tableDCName,c);
				if(it.hasNext())
		        {
					Row s=(Row)it.next();
					// Collects, comma-separated, the value Row.get(1) returns for each matching
					// row, for the final message. existingDcCheck makes the method throw after the
					// new controllers are stored.
					if(existingDc.equals(""))
						existingDc = s.get(1).toString();
					else
						existingDc = existingDc+","+s.get(1).toString();
					existingDcCheck = true;
		        }
		        else
		        {
		        	// Numbering continues from getMaxPriorityId. With stored priorities 1 and 2,
		        	// two new controllers get 3 and 4, so they never displace the current
		        	// priority-1 controller.
		        	maxPriorityId = maxPriorityId + 1;
					dconList.put("PRIORITY_ID", maxPriorityId);
					HashMap dcDOMap = DCHandler.getDCDOs(domainName,dconList);
					dataObject.addRow((Row) dcDOMap.get("dcRow"));
					
					// Here the default polling period is the string "120" when the controller
					// carries no TIME_PERIOD.
					String timePeriod = "120";
					if(dconList.getProperty("TIME_PERIOD")!= null)
					{
						timePeriod = dconList.getProperty("TIME_PERIOD");
					}
					dcScheduleTimeMap.setProperty(dconList.getProperty("DOMAIN_CONTROLLER_NAME"), timePeriod);
					dcNameList.add((String) dconList.get("DOMAIN_CONTROLLER_NAME"));
		        }
			}
			// isPersistenceLite chooses the persistence for the add. The scheduler, log, agent and
			// real-time steps below all work from the rows stored here.
			CommonUtil.getPersistence(isPersistenceLite).add(dataObject);
			if(ServiceHandler.checkScheduleStatus() != 0)
			{
				ServiceHandler.addComputers(DirectoryObjectAPI.getInstance().getObjectRows(null, dcGUIDList, "computer"));
			}
			//SHUTDOWN ALERT PROFILE
			ShutdownAlertProfile.getInstance().updateShutdownAlertProfile(domainName, dcNameList, 0L);
			MSHandler.synchronizeNow("to Sync added DomainControllers Details", false);
			//Starting Timers once DataObject added
			DCHandler.addDCSchedulers(dataObject, dcScheduleTimeMap, domainName, dcGuidMap);
			// Create the non-security log entries for the added domain controllers
			NonSecurityLogUtil.createLogEntries(domainName, dcDetails, 1L, new Integer[]{NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID, NonSecurityLogUtil.SYSTEM_LOG_ID, NonSecurityLogUtil.POWERSHELL_LOG_ID, NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID, NonSecurityLogUtil.DNS_SERVER_LOG_ID, NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID, NonSecurityLogUtil.SYSMON_LOG_ID}, true);
			// CHECK AND ADD ENTRIES FOR FILE SERVER LOGS
			AgentUtil.checkFSAgentinAddedDC(dataObject,domainName);
			// Starting Real Time Event Fetch when adding DC in added Domain
			RealTimeEventUtil.getInstance();
			RealTimeEventUtil.startEventFetchAddedDC(dataObject);
			// The message is prepared on the success path too, but it is only thrown when
			// existingDcCheck was set.
			existingDcMessage=rb.handleGetObject("adap.DomainHandler.For_domain_the_domain_controllers_are_already_added", new String[]{domainDetails.getProperty("DOMAIN_NAME").toString(),existingDc});
		}
		catch (DataAccessException e) 
		{
			String message = e.getMessage();
			if (message.contains("Duplicate entry")) {
				List errList = e.getErrRows();
				String errDomainControllers = "",errDomainName="";
				for (int i = 0; i < errList.size(); i++) {
					Row erRow = (Row) errList.get(i);
					if( ! errDomainControllers.equals("") )
					{
						errDomainControllers += ", ";
					}
					errDomainControllers += erRow.get("DOMAIN_CONTROLLER_NAME");
					errDomainName=erRow.get("DOMAIN_NAME").toString();
				}
				message = rb.handleGetObject("adap.DomainHandler.For_domain_the_domain_controllers_are_already_added", new String[]{errDomainName,errDomainControllers});
			}
			throw new Exception( message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
            throw new Exception( e.getMessage());
		}
		
		if(existingDcCheck){
        	throw new Exception(existingDcMessage);
        }
		
		return flag;
	}
	
	/**
	 * Reads the domain's controllers sorted by PRIORITY_ID descending and returns the first row's
	 * value. It returns 0 when the domain has no controllers or the query fails.
	 * addDomainControllers adds 1 to this for each new controller.
	 */
	public static Long getMaxPriorityId(String domainName){
		Long maxPriorityId = 0L;
		try
		{
			Table dcTable = Table.getTable(tableDCName);
			SelectQuery query = new SelectQueryImpl(dcTable);
			Criteria criteria = new Criteria(Column.getColumn(tableDCName,"DOMAIN_NAME"),domainName,0);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(tableDCName,"*"));
			query.addSortColumn(new SortColumn(Column.getColumn(tableDCName,"PRIORITY_ID"),false));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty())
			{
				Row row = dataObject.getRow(tableDCName);
				maxPriorityId = (Long) row.get("PRIORITY_ID");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return maxPriorityId;
	}

	/**
	 * Writes changed credential fields into the stored domain row. DOMAIN_CONTROLLER_LIST and
	 * DOMAIN_NAME are removed from the caller's Properties first, so updateRow copies only the
	 * remaining keys and the name serves only as the lookup key. Returns true only when the row
	 * existed and the update did not throw. The sync runs whether or not a row was found.
	 */
	public static boolean updateCredentials(Properties domainDetails)
	{
		boolean flag = false;
		try
		{	
			ArrayList dcDetails = (ArrayList) domainDetails.remove("DOMAIN_CONTROLLER_LIST");
			String domainName = (String) domainDetails.remove("DOMAIN_NAME");
			
			Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
			DataObject domainDO = CommonUtil.getPersistence().get(tableName,criteria);
			Row row = domainDO.getRow(tableName);
			if(row != null)
			{
				CommonUtil.updateRow(row,domainDetails);
				domainDO.updateRow(row);
				CommonUtil.getPersistence().update(domainDO);
				flag = true;
			}
			MSHandler.synchronizeNow("to Sync updated Domain Credentials", false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Variant with isAddOperation false, which drops DC_GUID from the directory result.
	 */
	public static Properties getDomainDetails(Properties domainDetails,boolean contextValues,
			AdventNetResourceBundle rb) throws Exception 
	{
		return getDomainDetails(domainDetails,contextValues,false, rb);
	}
	
	/**
	 * Resolves a domain through ADHandler.GetDomainDetails and shapes the result for storage. It
	 * splits the login name, merges the directory answer into domainDetails and records either a
	 * success or an error MESSAGE. It then replaces the list of controller names with Properties
	 * carrying MESSAGE and PRIORITY_ID. The same Properties object is changed and returned, so
	 * callers see their input altered.
	 */
	public static Properties getDomainDetails(Properties domainDetails,
			boolean contextValues,boolean isAddOperation, AdventNetResourceBundle rb) throws Exception 
	{
		if(rb == null)
		{
			rb = DomainHandler.rb;
		}
		NativeError nativeError = new NativeError();
		String userName = "";
		String userDNName = (String)domainDetails.get("USER_DISTINGUISHED_NAME");
		String userDomain = (String)domainDetails.get("DOMAIN_NAME");
		if(userDNName != null) {
			if(userDNName.contains("@")) 
			{
				int pos = userDNName.indexOf('@');
				userName = userDNName.substring(0, pos);
				userDomain = userDNName.substring(pos+1, userDNName.length());
				domainDetails.put("USER_NAME", userName);
			}
			else if(userDNName.contains("\\")) 
			{
				int pos = userDNName.indexOf('\\');
				userDomain = userDNName.substring(0, pos);
				userName = userDNName.substring(pos+1, userDNName.length());	
				userDNName = userDomain + "\\" + userName;
				domainDetails.put("USER_NAME", userName);
			}else {
				domainDetails.put("USER_NAME", userDNName);
			}//user name is expected as user@DomainName or DomainName\User
		}
		domainDetails.put("USER_DOMAIN_NAME", userDomain);
		
		// USER_DOMAIN_NAME is only input for this call, and it is removed before returning.
		Properties details = ADHandler.GetDomainDetails(domainDetails,nativeError);
		if(!isAddOperation){
			details.remove("DC_GUID");
		}
		domainDetails.putAll(details);
		String domainName = (String) domainDetails.get("DOMAIN_NAME");
		Hashtable domainError = nativeError.getError(domainName);
		ArrayList dcs = new ArrayList();
		ArrayList dcIdList = new ArrayList();
		// Here mess holds ERROR_SEVERITY and level holds ERROR_MESSAGE. A SEVERE domain error
		// throws only when contextValues is true; otherwise its message is stored as MESSAGE and
		// processing continues. One specific error code gets an extra localized hint appended to
		// the message.
		if(domainError != null)
		{
			String mess = (String) domainError.get("ERROR_SEVERITY");
			String level = (String) domainError.get("ERROR_MESSAGE");
			if(mess.equals("SEVERE") && contextValues)
			{
				String errorCode = (String) domainError.get( "ERROR_CODE" );
				if(errorCode.equalsIgnoreCase("8007203a"))
				{
					level = level + rb.handleGetObject("adap.DomainHandler.8007203a_error_code_text", new String[]{domainName});
				}
				throw new Exception(level);
			}
			domainDetails.put("MESSAGE",level);
		}
		else
		{
			domainDetails.put("MESSAGE","adap.common.text.status_msg.success");
		}
		ArrayList dcDetails = (ArrayList) domainDetails.remove("DOMAIN_CONTROLLER_LIST");
		HashMap dcPropMap = (HashMap) domainDetails.remove("DC_PROP_MAP");
		if(dcPropMap == null)
		{
			dcPropMap = new HashMap();
		}
		// Controllers that resolved get priorities 1, 2, ... in list order. Those with an error
		// are numbered down from the list size, so they end up last. For [dcA ok, dcB error, dcC
		// ok]: dcA gets 1, dcB gets 3-1+2-1 = 3, dcC gets 2. For [dcA error, dcB error, dcC ok]:
		// dcA 3, dcB 2, dcC 1.
		int priorityId = 1;
		for(int i=0;i<dcDetails.size();i++)
		{
			String domainControllerName = (String) dcDetails.get(i);
			Hashtable error = nativeError.getError(domainControllerName);
			// DC_PROP_MAP may supply ready Properties for a controller name; otherwise a new one
			// is made holding just the name.
			Properties p = (Properties)dcPropMap.get(domainControllerName);
			if(p == null)
		    {
				p = new Properties();
				p.setProperty("DOMAIN_CONTROLLER_NAME",domainControllerName);
			}
			if(error != null)
			{
				p.put("MESSAGE", error.get("ERROR_MESSAGE"));
				p.put("PRIORITY_ID", (long)(dcDetails.size() - i + priorityId - 1));
			}
			else
			{
				p.put("PRIORITY_ID", (long)priorityId);
				priorityId++;
			}
			dcs.add(p);
		}
		domainDetails.put("DOMAIN_CONTROLLER_LIST", dcs);
		String passWord = (String) domainDetails.get("PASSWORD");
		if(passWord != null)
		{
			domainDetails.put("PASSWORD", passWord);
		}
		domainDetails.remove("USER_DOMAIN_NAME");
		return domainDetails;
	}

	/**
	 * Queues an update job for the domain in DomainProcess, keyed by the current time in
	 * milliseconds. The job carries the selected update names as actionList and updateTechnicians
	 * set to true.
	 */
	public static void updateDomain(String domainName,Long loginId,String[] selectedUpdates) throws Exception
	{

			Hashtable props = new Hashtable();
			ArrayList updates = new ArrayList();
			for(int j=0;j<selectedUpdates.length;j++)
		    {
				updates.add(selectedUpdates[j]);
			}
			props.put("actionList", updates);
			props.put("updateTechnicians", true);
			DomainProcess.getInstance().process(Long.valueOf(System.currentTimeMillis()).toString(), domainName,loginId,"update",props);
	}
	/**
	 * Checks that the AD server answers for the domain. It writes the outcome, success or a
	 * localized cannot-contact message, into MESSAGE of the domain's priority-1 controller row.
	 * Errors are printed, never thrown.
	 */
	public static void updateDomainDatas(String domainName,Long loginId,String[] selectedUpdates)
	{
		try
		{
		logger.log(Level.INFO,"Checking ADServer Status...");
		String message = "adap.common.text.status_msg.success";
		if(ADHandler.checkServerStatus(domainName,loginId))
		{
			ArrayList updates = new ArrayList();
			for(int j=0;j<selectedUpdates.length;j++)
		    {
				updates.add(selectedUpdates[j]);
			}
			
			Column column = null;
			
			Criteria criteria = null;

			for(int i=0;i<updates.size();i++)
			{
				String s = (String)updates.get(i);
				
			}
		}
		else
		{
			logger.log(Level.INFO,"ADServer Not Running...Updates quits");
			message = rb.getString("adap.DomainHandler.Unable_to_contact_AD_Server");
		}
		
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(tableDCName,"DOMAIN_NAME"), domainName,0);
			criteria = criteria.and(new Criteria(Column.getColumn(tableDCName,"PRIORITY_ID"),1,0));
			DataObject dataObject = CommonUtil.getPersistence().get(tableDCName,criteria);
			if(!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(tableDCName,criteria);
				while(it.hasNext())
				{
					Row r = (Row) it.next();
					r.set("MESSAGE",message);
					dataObject.updateRow(r);
				}
				CommonUtil.getPersistence().update(dataObject);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues a scheduleUpdate job for the domain under login id 1, keyed by the current time;
	 * failures are only printed.
	 */
	public static void scheduleUpdate(String domainName)
    {
    	try
		{
	    	logger.log(Level.INFO,"Populating table .............");
		    DomainProcess.getInstance().process(Long.valueOf(System.currentTimeMillis()).toString(), domainName,1L,"scheduleUpdate",null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

	
	/**
	 * Queues an add job for the domain under login id 1 and returns true unless queuing throws.
	 */
	public static boolean populateTable(String sidTableName,String domainName)
    {
    	try
		{
	    	logger.log(Level.INFO,"Populating table .............");
		    DomainProcess.getInstance().process(Long.valueOf(System.currentTimeMillis()).toString(), domainName,1L,"add",null);
		    return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
    }
	
	/**
	 * Removes a domain and everything attached to it while holding syncObj. The job is registered
	 * in DomainProcess first and marked finished after the data, RMP and index cleanup; only then
	 * are the GPO alert profile and the log entries removed. The domain settings are read before
	 * DomainAction.deleteDomainDatas runs, and their lowercased DNS name is passed to RMP.
	 * Afterwards the first remaining DOMAIN-type row becomes the default, followed by cache resets
	 * and a sync.
	 */
	public static boolean deleteDomain(String domainName) throws Exception
	{
		boolean status = true;		
	    if(true)
		{
	    	synchronized(syncObj)
			{
	    		String key = Long.valueOf(System.currentTimeMillis()).toString();
	    		DomainProcess.getInstance().set(key, domainName, "delete");
				TemplateTableHandler.deleteAll(domainName);
				AnalyticsServerHandler.getInstance().deleteAllAnalyticConfigurations(domainName);
				
				RealTimeEventUtil.getInstance().stopRealTimeDeletedDomain(DCHandler.getDCEventSchedulers(domainName));
				//Retrieve the domain details by domain name, DNS name or flat name
				Properties domainDetails = getConfiguredValues(domainName, 1L);
		        DomainAction.deleteDomainDatas(domainName);
		        RMPIntegrationHandler.deleteDomaininRMP(domainDetails.getProperty("DOMAIN_DNS_NAME").toLowerCase());
					
				// For each Lucene-backed table whose writer is enabled, entries with this
				// DOMAIN_NAME are removed from its index. The global isLuceneStoreNeeded flag is
				// set to "false" during each deletion and back to "true" afterwards.
				if(LuceneDataUtil.isLuceneStoreNeeded.equalsIgnoreCase("true"))
				{
					for(int i=0;i<LuceneDataUtil.tables.size();i++)
					{
						if(LuceneDataIndexWriter.isWriterEnabledList.get(LuceneDataUtil.getInstance().isContainTableName(LuceneDataUtil.tables.get(i))))
						{
							LuceneDataUtil.isLuceneStoreNeeded = "false";
							LuceneDataIndexWriter.deleteLuceneIndex1("DOMAIN_NAME", domainName, LuceneDataUtil.tables.get(i), LuceneDataIndexWriter.getWriter(LuceneDataUtil.tables.get(i)));
							LuceneDataUtil.isLuceneStoreNeeded = "true";
						}
					}
				}
				DomainProcess.getInstance().finished(key, domainName);
				AlertAPI.getInstance().deleteGPOAlertProfile(domainName);
				NonSecurityLogUtil.deleteLogComputerEntries(domainName, null, null, null, null);
				// Picks a new default among the remaining DOMAIN-type domains; when none is left,
				// no default is set.
				Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_TYPE"), "DOMAIN", 0);
				DataObject dataObj = CommonUtil.getPersistence().get(tableName,criteria);
				if(!dataObj.isEmpty())
				{
					Row r = dataObj.getFirstRow(tableName);
					domainName = (String) r.get("DOMAIN_NAME");
					setDefaultDomain(domainName);
				}
				EventDataUtil.removeDomainDetailsMap(domainName);
				DomainDetailsAPI.resetDomainsList();
				MSHandler.synchronizeNow("to Sync deleted deleteDomain", false);
	    	}
		}
		return status;
	}

	/**
	 * Same as startDomainDiscovery(false).
	 */
	public static synchronized boolean startDomainDiscovery()
	{
		return startDomainDiscovery(false);
	}
	
	/**
	 * Uses the DomainDiscovery row of ADSMSchedulerStatus as a run marker. With no row, it inserts
	 * STATUS "false", starts a GetDomains thread and returns true; GetDomains sets STATUS "true"
	 * when it finishes. With STATUS "false", a new thread starts only when forceFully is set, and
	 * true is returned either way. With any other STATUS nothing starts and false is returned.
	 * Class-level synchronization stops two callers in this JVM from both inserting the row.
	 */
	public static synchronized boolean startDomainDiscovery(boolean forceFully)
	{
		boolean status = false;
	    try
	    {
	    	Column col = Column.getColumn("ADSMSchedulerStatus","SCHEDULER_NAME");
			Criteria criteria = new Criteria(col,"DomainDiscovery",0);
	    	DataObject dataObj = CommonUtil.getPersistence().get("ADSMSchedulerStatus",criteria);
	    	if(dataObj.isEmpty())
	    	{
	    		Row row = new Row("ADSMSchedulerStatus");
	    		row.set("SCHEDULER_NAME","DomainDiscovery");
	    		row.set("STATUS","false");
	    		dataObj.addRow(row);
	    		CommonUtil.getPersistence().add(dataObj);
	    		new Thread(new GetDomains()).start();
	    		status = true;
	    	}
	    	else
	    	{
	    		Row row = dataObj.getRow("ADSMSchedulerStatus");
	    		String stat = (String) row.get("STATUS");
	    		if(stat.equals("false"))
	    		{
	    			if(forceFully)
		    			new Thread(new GetDomains()).start();
	    			status = true;
	    		}	
	    	}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return status;
	}
		
	/**
	 * Lists domains as Properties, each with its controllers and the name of its priority-1
	 * controller. For login id 1 the license decides the filter: any type but "F" whose
	 * NumberOfDomains is not "1" gets a DOMAIN_NAME condition, otherwise only the default domain
	 * is listed. For other logins no criteria is set at all. Errors are printed, and whatever was
	 * collected is returned.
	 */
	public static ArrayList getRestrictedConfiguredList(Long loginID)
	{
		Table baseTable = Table.getTable(tableName);
		Table joinTable = Table.getTable(tableDCName);
		ArrayList ret = new ArrayList();
		try
		{	
		    Properties logonUserProps = null;
			SelectQuery sq = new SelectQueryImpl(baseTable);
			Join join = new Join(baseTable,joinTable,new String[] {"DOMAIN_NAME"},new String[] {"DOMAIN_NAME"},2);
			sq.addJoin(join);
			Criteria crit = new Criteria(Column.getColumn(tableDCName,"PRIORITY_ID"),1L,0);
			Criteria criter = null;
			if(loginID.equals(1L))
			{
				if(!LicenseUtil.getLicenseType().equals("F") && !(LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains").equals("1")))
					criter = crit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), "", 1));
				else
					criter = crit.and(new Criteria(Column.getColumn(tableName,"IS_DEFAULT_DOMAIN"),"true",0));
			}	
			sq.setCriteria(criter);
			sq.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj = CommonUtil.getPersistence().get(sq);
			Iterator it = dataObj.getRows(tableName);
			while(it.hasNext())
			{
				Row r = (Row) it.next();
				String domainName = (String) r.get("DOMAIN_NAME");
				Properties p = new Properties();
				p.put("DOMAIN_NAME",domainName);
				String uName = (String)r.get("USER_DISTINGUISHED_NAME");
				// A missing user name is shown as "-".
				if(uName == null || uName.equals("")) {
					uName = "-";
				}
				p.put("DEFAULT_NAMING_CONTEXT",r.get("DEFAULT_NAMING_CONTEXT"));
				p.put("USER_DISTINGUISHED_NAME",uName);
				p.put("IS_DEFAULT_DOMAIN",(String)r.get("IS_DEFAULT_DOMAIN"));
				p.put("MESSAGE",(String)r.get("MESSAGE"));
				p.put("DOMAIN_DNS_NAME", (String)r.get("DOMAIN_DNS_NAME"));
				p.put("DOMAIN_FLAT_NAME", (String)r.get("DOMAIN_FLAT_NAME"));
				Criteria criteria = new Criteria(Column.getColumn(tableDCName,"DOMAIN_NAME"), domainName,0);
				DataObject dcDataObj = CommonUtil.getPersistence().get(tableDCName,criteria);
				Iterator ite = dcDataObj.getRows(tableDCName,criteria);
				ArrayList dcs = new ArrayList();
				while(ite.hasNext())
				{
					Row rw = (Row) ite.next();
					Properties pr = new Properties();
					String dcName = (String)rw.get("DOMAIN_CONTROLLER_NAME");
					String msg = (String)rw.get("MESSAGE");
					// A null controller MESSAGE is stored as the string "null", because Properties
					// rejects null values.
					if(msg == null)
					{
						pr.put("MESSAGE","null");
					}
					else
						pr.put("MESSAGE",msg);
					pr.put("DOMAIN_CONTROLLER_NAME",dcName);
 					dcs.add(pr);
				}
				p.put("DOMAINCONTROLLERS",dcs);
				// A second pass over the same rows with the priority-1 criteria sets
				// DOMAIN_CONTROLLER_NAME; if several rows match, the last one wins.
				ite = dcDataObj.getRows(tableDCName,crit);
				while(ite.hasNext())
				{
					Row dcr = (Row) ite.next();
					p.put("DOMAIN_CONTROLLER_NAME",(String)dcr.get("DOMAIN_CONTROLLER_NAME"));
				}
				ret.add(p);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads a boolean column of the named domain from a DataObject the caller already loaded. A
	 * missing row, or a value that is not a Boolean, ends in the catch and yields false.
	 */
	public static boolean getDomainInfo(String domainName, DataObject obj, String columnName)
	{
		try
		{
			Criteria crit = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
			Row r = obj.getRow("ADSMDomainConfiguration",crit);
			boolean ret = (Boolean) r.get(columnName);
			return ret;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}	
	
	/**
	 * Returns the stored LOG_ON_TO_OPTION of the domain, or false when the query or the cast
	 * fails, including when no row matches.
	 */
	public static boolean getDomainOption(String domainName)
	{
		Table baseTable = Table.getTable(tableName);
		try
		{	
			SelectQuery sq = new SelectQueryImpl(baseTable);
			Criteria crit = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dbobj = CommonUtil.getPersistence().get(sq);
			Iterator it = dbobj.getRows(tableName);
			Row r = null;
			if(it.hasNext())
			{
				r = (Row) it.next();
			}
			boolean ret = (Boolean) r.get("LOG_ON_TO_OPTION");
			return ret;	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Sets one boolean column on the domain row and stores it; errors are printed.
	 */
	public static void setDomainOption(String domainName,String columnName, boolean value)
	{
		try
		{		
			Criteria crit = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
			DataObject d = CommonUtil.getPersistence().get(tableName,crit);
			Row r = d.getRow(tableName);
			r.set(columnName, value);
			d.updateRow(r);
			CommonUtil.getPersistence().update(d);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Loads the domain row, sets ISSSL on it and records the change in the caller's DataObject
	 * obj. This method does not persist anything; storing obj is up to the caller.
	 */
	public static void setDomainOptionSSL(DataObject obj,String domainName,boolean value)
	{
		try
		{		
			Criteria crit = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
			DataObject d = CommonUtil.getPersistence().get(tableName,crit);
			Row r = d.getRow(tableName);
			r.set("ISSSL", value);
			obj.updateRow(r);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Attaches controller details through getDCconfig; the getConfiguredList forms leave them out.
	 */
	public static ArrayList getFullConfiguredList(Long loginId,boolean defaultSortEnabled,String delegatedDomain)
	{
		return getDomainConfig(defaultSortEnabled,true, delegatedDomain);
	}
	
	public static ArrayList getConfiguredList(Long loginId,boolean defaultSortEnabled)
	{
	    return getDomainConfig(defaultSortEnabled,false, null);
	}

	public static ArrayList getConfiguredList(Long loginId,boolean defaultSortEnabled,String delegatedDomain)
	{
	    return getDomainConfig(defaultSortEnabled,false, delegatedDomain);
	    
	}

	/**
	 * Lists domains only, without the WorkGroup and Cloud Directory entries.
	 */
	public static ArrayList getDomainConfig(boolean defaultSortEnabled,boolean getDCList, String delegatedDomain) {
		return getDomainConfig(defaultSortEnabled, getDCList, delegatedDomain, true);
	}
	/**
	 * Lists the DOMAIN-type domains as Properties, joined to each domain's priority-1 controller
	 * row. A delegatedDomain that is not null and not an "All Domains" spelling limits the list to
	 * its comma-separated names, for example "corp.local,sales.corp.local". Each entry carries
	 * display fields, optional controller details, and a count of non-configured controllers when
	 * that count is above zero. With isDomainOnly false, WorkGroup and Cloud Directory entries are
	 * appended at the end.
	 */
	public static ArrayList getDomainConfig(boolean defaultSortEnabled,boolean getDCList, String delegatedDomain, boolean isDomainOnly)
	{
		Table baseTable = Table.getTable(tableName);
		Table joinTable = Table.getTable(tableDCName);
		ArrayList ret = new ArrayList();
		try
		{	
		    Properties logonUserProps = null;
			SelectQuery sq = new SelectQueryImpl(baseTable);
			Join join = new Join(baseTable,joinTable,new String[] {"DOMAIN_NAME"},new String[] {"DOMAIN_NAME"},2);
			sq.addJoin(join);
			Criteria crit = new Criteria(Column.getColumn(tableDCName,"PRIORITY_ID"),1L,0);
			Criteria domainCrit = crit;
			// Four spellings count as all domains: the localized text, its key, the literal "All
			// Domains", or any value that contains the key.
			if(delegatedDomain!=null && (!delegatedDomain.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains"))) && (!delegatedDomain.equalsIgnoreCase("adap.common.text.All_Domains")) && (!delegatedDomain.equalsIgnoreCase("All Domains")) && (!delegatedDomain.contains("adap.common.text.All_Domains")))
			{
				domainCrit = domainCrit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"),delegatedDomain.split(","),8));
			}
			domainCrit = domainCrit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_TYPE"),"DOMAIN",0));
			
			if(defaultSortEnabled)
			{
				SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, "IS_DEFAULT_DOMAIN"), false);
				sq.addSortColumn(sortColumn);
			}
			
			sq.setCriteria(domainCrit);
			sq.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj = CommonUtil.getPersistence().get(sq);
			Iterator it = dataObj.getRows(tableName);
			while(it.hasNext())
			{
				Row r = (Row) it.next();
				String domainName = (String) r.get("DOMAIN_NAME");
				Properties p = new Properties();
				p.put("DOMAIN_NAME",domainName);
				String uName = (String)r.get("USER_DISTINGUISHED_NAME");
				if(uName == null || uName.equals("")) {
					uName = "-";
				}
				p.put("DEFAULT_NAMING_CONTEXT",r.get("DEFAULT_NAMING_CONTEXT"));
				p.put("USER_DISTINGUISHED_NAME",uName);
				p.put("IS_DEFAULT_DOMAIN",(String)r.get("IS_DEFAULT_DOMAIN"));
				p.put("IS_AUTHENTICATION_REQUIRED",(String)r.get("IS_AUTHENTICATION_REQUIRED"));
				p.put("MESSAGE",(String)r.get("MESSAGE"));
				p.put("DOMAIN_DNS_NAME", (String)r.get("DOMAIN_DNS_NAME"));
				p.put("DOMAIN_FLAT_NAME", (String)r.get("DOMAIN_FLAT_NAME"));
				p.put("IS_AZUREAD_DS", (Boolean)r.get("IS_AZUREAD_DS"));
				String message = (String)r.get("MESSAGE");
				if(!message.equalsIgnoreCase(rb.getString("adap.AUDComplianceReports.title.Local_Logon_success"))){
					// The privileged-user alert flag comes from the PRIVILEGED_DOMAIN_USER_ALERT
					// parameter. It is added only for domains whose MESSAGE differs from the
					// localized local-logon success text.
					Boolean privelegedDomainUserAlert = ((ADSMPersUtil.getAlertParameter("PRIVILEGED_DOMAIN_USER_ALERT")).equalsIgnoreCase("true")) ? true : false;
					p.put("showPrivelegedUserAlert", privelegedDomainUserAlert);
				}
				
				if(getDCList) {
					getDCconfig(domainName,p,crit);
				}
				
				// A positive count of non-configured controllers for the domain adds
				// SHOW_DC_CONFIGURE_MESSAGE and nonConfCount.
				Integer count=NonConfiguredDCDetails.getDCCount(domainName, null);
				if(count > 0){
					p.put("SHOW_DC_CONFIGURE_MESSAGE", true);
					p.put("nonConfCount", count);
				}
				ret.add(p);
			}
			// WorkGroup and Cloud Directory are appended after the real domains, as entries that
			// carry only DOMAIN_NAME.
			if(!isDomainOnly) {
				Properties prop = new Properties();
				prop.setProperty("DOMAIN_NAME", "WorkGroup");
				ret.add(prop);
			}
			
			if(!isDomainOnly) {
				Properties prop = new Properties();
				prop.setProperty("DOMAIN_NAME", "Cloud Directory");
				ret.add(prop);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		logger.log(Level.FINE,"RET -> "+ret);
		return ret;
	}

    /**
     * Turns a number of seconds into localized days, hours, minutes and seconds, leaving out the
     * parts that are zero. 90061 gives 1 day, 1 hour, 1 minute and 1 second; 3600 gives only the
     * hour part; 0 gives an empty string.
     */
    private static String differenceDate(Long diff) {
        long day = diff / 86400;
        diff = diff - (day * 86400);
        long hr = diff / 3600;
        diff = diff - (hr * 3600);
        long min = diff / 60;
        diff = diff - ( min * 60);
        long sec = diff;
        String diffString=new String();
        if(day>0){
            diffString = diffString + day + " "+rb.getString("adap.AUDElementAttr.Days")+" ";
        }
        if(hr>0){
            diffString = diffString + hr + " "+rb.getString("adap.AUDGraphOptions.ylabel.Hour")+" ";
        }
        if(min>0){
            diffString = diffString + min + " "+rb.getString("adap.common.text.min_value")+" ";
        }
        if(sec>0){
            diffString = diffString + sec + " "+rb.getString("adap.common.text.seconds");
        }
        return diffString;
    }
    
    /**
     * Finds the OBJECT_GUID of a computer by exact NAME within the domain, counting only computers
     * that also have an event-read row. With several matches the last row read wins; with none it
     * returns null.
     */
    public static String getGUID(String mcName, String domainName) throws Exception {
        String guid = null;

        Table domainTable = Table.getTable(tableGeneralDetails);
        SelectQuery selectQuery = new SelectQueryImpl(domainTable);
        Join compEventReadJoin = new Join(tableGeneralDetails, tableComputerEventRead, new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
        selectQuery.addJoin(compEventReadJoin);
        Criteria crit = new Criteria(Column.getColumn(tableGeneralDetails, "NAME"), mcName, 0);
        crit=crit.and(Column.getColumn(tableGeneralDetails, "DOMAIN_NAME"), domainName, 0);

        selectQuery.setCriteria(crit);
        selectQuery.addSelectColumn(Column.getColumn(tableGeneralDetails, "*"));
        DataObject servtbl = CommonUtil.getPersistence().get(selectQuery);

        Iterator it = servtbl.getRows(tableGeneralDetails);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            guid = (String) r.get("OBJECT_GUID");

        }

        return guid;

    }
    
    /**
     * Fills eventProps with event-log facts for one machine. A machine type matching 1 is read
     * from the controller event tables through DCHandler, using the cached computer id or
     * PolicyHandler.getDCID. Any other type is read from the computer log-props table by GUID. A
     * success row yields formatted size, count and time-range fields; an error row yields only
     * MC_NAME and ERROR_CODE; no row yields ERROR_CODE "noData". Exceptions are printed, so
     * eventProps may be left partly filled.
     */
    public static void getEventLogProps(String domainName,String mcName,Properties eventProps,long mcType) throws Exception {
		try{
    		Row eventPropsRow=new Row();
			HashMap compdetails = EventDataUtil.getComputerProperties(domainName, mcName);
    		if(MachineTypeUtil.machineTypeEquals(mcType,Arrays.asList(new Long[]{1L}))) {
    		    long dcId;
    		    if(compdetails!=null){
    		    	dcId = (long) compdetails.get("COMPUTER_ID");   
    		    }else{
    		    	dcId = PolicyHandler.getDCID(mcName, domainName);
    		    }
    		    ArrayList<Long> dcIds = new ArrayList();
			    dcIds.add(dcId);
			    SelectQuery selectQuery = DCHandler.getDCEventSchedulerDO(dcIds, false);
			    DataObject dcEvent = CommonUtil.getPersistence().get(selectQuery);
			    
				eventPropsRow=dcEvent.getRow(tableEventDCProps);
    		} else {
    		    String guid;
    		    if(compdetails!=null){
    		    	guid = (String)compdetails.get("OBJECT_GUID");
    		    }else{
    		    	guid=getGUID(mcName, domainName);	
    		    }
    		    Table domainConfigTable= Table.getTable(tableComputerEventProps);
        		SelectQuery selectQuery = new SelectQueryImpl(domainConfigTable);
        		Criteria criteria = new Criteria(Column.getColumn(tableComputerEventProps, "OBJECT_GUID"),guid,0);
        		selectQuery.setCriteria(criteria);
        		selectQuery.addSelectColumn(Column.getColumn(tableComputerEventProps, "*"));
        		
        		DataObject dcEvent = CommonUtil.getPersistence().get(selectQuery);
        		eventPropsRow=dcEvent.getRow(tableComputerEventProps);
    		}
    		
    		if(eventPropsRow!=null){
    		    if(eventPropsRow.get("ERROR_CODE").equals("adap.common.text.status_msg.success")){
    		        String FileSize=" - ";
    		        String MaxSize=" - ";
    		        String NoOfRecords=" - ";
    		        String RecordsFor=" - ";
    		        String RecordsFrom=" - ";
    		        String RecordsTo=" - ";
    		        // Missing numeric columns count as 0, and every 0 is shown as " - ".
    		        Long fileSize=(Long)((eventPropsRow.get("FILE_SIZE") == null)?0L:eventPropsRow.get("FILE_SIZE"));
    		        Long maxSize=(Long)((eventPropsRow.get("MAX_FILE_SIZE") == null)?0L:eventPropsRow.get("MAX_FILE_SIZE"));
    		        Long noOfRecords=(Long)((eventPropsRow.get("NO_OF_RECORDS") == null)?0L:eventPropsRow.get("NO_OF_RECORDS"));
    		        Long recordsFrom=(Long)((eventPropsRow.get("RECORD_FROM") == null)?0L:eventPropsRow.get("RECORD_FROM"));
    		        Long recordsTo=(Long)((eventPropsRow.get("RECORD_TO") == null)?0L:eventPropsRow.get("RECORD_TO"));

    		        if(fileSize!=0){
                        FileSize = CommonUtil.getSizeStr(fileSize);
    		        }
    		        
                    if(maxSize!=0){
                        MaxSize = CommonUtil.getSizeStr(maxSize);
    		        }
                    
                    if(noOfRecords!=0){
    		             NoOfRecords = Long.toString(noOfRecords);
    		        }
                    
                    // RECORD_FROM and RECORD_TO are seconds, hence the multiplication by 1000 for
                    // Date. The span is shown only when both are set: 1000 and 4600 give 3600
                    // seconds, shown as 1 hour.
                    if(recordsFrom!=0 && recordsTo!=0){
                        Long recordsFor = recordsTo-recordsFrom;
                        RecordsFor=differenceDate(recordsFor);
                        RecordsFrom=TimeUtil.getSimpleDateFormat(new Date(recordsFrom*1000));
                        RecordsTo=TimeUtil.getSimpleDateFormat(new Date(recordsTo*1000));
                    }else{
                        if(recordsFrom!=0){
                            RecordsFrom=TimeUtil.getSimpleDateFormat(new Date(recordsFrom*1000));
                        }
                        if(recordsTo!=0){
                            RecordsTo=TimeUtil.getSimpleDateFormat(new Date(recordsTo*1000));
                        }
                    }
                    
    		        eventProps.put("MC_NAME", mcName);
    		        eventProps.put("ERROR_CODE" , eventPropsRow.get("ERROR_CODE"));
    		        eventProps.put("FILE_SIZE" , FileSize);
    		        eventProps.put("MAX_FILE_SIZE" , MaxSize);
    		        eventProps.put("NO_OF_RECORDS" , NoOfRecords);
    		        eventProps.put("NAME", eventPropsRow.get("NAME"));
    		        eventProps.put("OVERWRITE_POLICY", eventPropsRow.get("OVERWRITE_POLICY"));
    		        eventProps.put("LOG_FILE_NAME", eventPropsRow.get("LOG_FILE_NAME"));
    		        eventProps.put("Is_Event_Log_Full", eventPropsRow.get("IS_EVENT_LOG_FULL"));
                    eventProps.put("Record_For", RecordsFor);
                    eventProps.put("Record_From", RecordsFrom);
                    eventProps.put("Record_To", RecordsTo);
    		    }else{
    		        eventProps.put("MC_NAME",mcName);
        		    eventProps.put("ERROR_CODE", eventPropsRow.get("ERROR_CODE"));
    		    }
    		}else{
    		    eventProps.put("MC_NAME",mcName);
    		    eventProps.put("ERROR_CODE", "noData");
    		}
	    }catch(Exception e){
	        e.printStackTrace();
	    }
   }

	/**
	 * Builds DOMAINCONTROLLERS on p, one Properties per controller of the domain in ascending
	 * PRIORITY_ID order. Each entry combines the controller row with the event-scheduler
	 * DataObject that DCHandler.getDCEventSchedulerDO returns for it: read times, fetch mode,
	 * GUID, agent and job state, last agent contact over RPC or HTTP, OS version, schedule and
	 * polling text. crit, the caller's priority-1 condition, then sets DOMAIN_CONTROLLER_NAME. An
	 * error before the loop ends is printed and leaves DOMAINCONTROLLERS unset.
	 */
	public static void getDCconfig(String domainName, Properties p, Criteria crit) {
		ArrayList dcs = new ArrayList();
		String commViaRPC = "RPC";
		String commViaHTTP = "HTTP";
		try
		{
			Table baseTable = Table.getTable(tableDCName);
			SelectQuery sq = new SelectQueryImpl(baseTable);
			SortColumn sortColumn = new SortColumn(Column
					.getColumn(tableDCName, "PRIORITY_ID"), true);
			sq.addSortColumn(sortColumn);
			Criteria criteria = new Criteria(Column.getColumn(tableDCName,
					"DOMAIN_NAME"), (Object) domainName, 0);
			sq.setCriteria(criteria);
			sq.addSelectColumn(Column.getColumn(null, "*"));
			DataObject dcDataObj = CommonUtil.getPersistence().get(sq);
			Iterator ite = dcDataObj.getRows(tableDCName);
			while (ite.hasNext()) {
				Row rw = (Row) ite.next();
				Long dcId = (Long) rw.get("DOMAIN_CONTROLLER_ID");
				// DUPLICATE_GUID is the value reported, and used for the test-connection lookup,
				// when the event row has no GUID.
				String objectGuid="DUPLICATE_GUID";
				ArrayList<Long> dcIds = new ArrayList<Long>();
				dcIds.add(dcId);
				SelectQuery selectQuery = DCHandler.getDCEventSchedulerDO(dcIds, false);
				DataObject dcEventSchedulerDO = CommonUtil.getPersistence().get(
						selectQuery);
				Properties pr = new Properties();
				String dcName = (String) rw.get("DOMAIN_CONTROLLER_NAME");
				String msg = (String) rw.get("MESSAGE");
				if (msg == null) {
					pr.put("MESSAGE", "null");
				} else {
					pr.put("MESSAGE", msg);
				}
				pr.put("DOMAIN_CONTROLLER_NAME", dcName);
				pr.put("DC_ID", dcId);
				Row row = dcEventSchedulerDO
						.getRow(tableEventDCRead);

				boolean isAgentInstalled = false;
				if (row != null) {
					pr.put("TIME_READ", row.get("TIME_READ"));
					pr.put("RECENT_EVENT_TIME", row.get("RECENT_EVENT_TIME"));
					pr.put("EVENT_FETCH_MODE", row.get("EVENT_FETCH_MODE"));
					isAgentInstalled = (Boolean) row.get("IS_AGENT");
					pr.put("AGENT_STATUS", row.get("AGENT_STATUS"));
					if(row.get("OBJECT_GUID") == null) 
					{
						pr.put("OBJECT_GUID","DUPLICATE_GUID");
					}
					else
					{
						objectGuid = (String) row.get("OBJECT_GUID");
						pr.put("OBJECT_GUID", objectGuid);
					}
				} else {
					// Without an event-read row, defaults are reported: zero times, fetch mode 1
					// (so IS_REALTIME ends up false), DUPLICATE_GUID and agent status 1.
					// isAgentInstalled stays false.
					pr.put("TIME_READ", new Long(0L));
					pr.put("RECENT_EVENT_TIME", new Long(0L));
					pr.put("EVENT_FETCH_MODE", new Integer(1));
					pr.put("OBJECT_GUID","DUPLICATE_GUID");
					pr.put("AGENT_STATUS", 1);
					logger.log(Level.INFO," Recent Time Fetch Failure  For DC  "+(dcEventSchedulerDO.getRow(tableEventDCRead)));
				}
					
				// AGENT_INSTALL_UNINSTALL_PROGRESS is true whenever the MSI row's JOB_STATUS
				// equals the in-progress value, whether or not the agent is installed.
				if(!isAgentInstalled) {
					pr.put("IS_AGENT_INSTALLED", false);
					pr.put("IS_AGENT_SERVICE_ENABLED", false);
					Row msiRow = dcEventSchedulerDO
					.getRow("AUDAgentMSIDetails");
					if ( msiRow!=null && msiRow.get("JOB_STATUS").equals(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue())) {
						pr.put("AGENT_INSTALL_UNINSTALL_PROGRESS", true);
					} else {
						pr.put("AGENT_INSTALL_UNINSTALL_PROGRESS", false);
					}
			    } else {
					pr.put("IS_AGENT_INSTALLED", true);
					Row msiRow = dcEventSchedulerDO
							.getRow("AUDAgentMSIDetails");
					// The agent service counts as enabled when the MSI row's AGENT_STATUS equals
					// the string form of either the running or the starting state.
					if (msiRow!=null && (msiRow.get("AGENT_STATUS")
							.equals(AgentStatus.AGENT_RUNNING.toValue().toString())|| (msiRow
									.get("AGENT_STATUS")
									.equals(AgentStatus.AGENT_STARTING.toValue().toString())))) 
					{
						pr.put("IS_AGENT_SERVICE_ENABLED",true);
						pr.put("IS_AGENT_SERVICE_STATUS", rb.getString("adap.common.text.status_msg.running"));
					}
					else 
					{
						pr.put("IS_AGENT_SERVICE_ENABLED",false);
						pr.put("IS_AGENT_SERVICE_STATUS", rb.getString("adap.common.text.Down"));						
					}
					if (msiRow!=null && msiRow
							.get("JOB_STATUS")
							.equals(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS
									.toValue())) {
						pr.put("AGENT_INSTALL_UNINSTALL_PROGRESS", true);
					}
					else
					{
						pr.put("AGENT_INSTALL_UNINSTALL_PROGRESS", false);
					}
					// Each test-connection row with a LAST_SYNC_TIME sets RPC when CONNECTION_ID
					// is 1 and HTTP otherwise; with several rows of one kind, the last one read
					// wins.
					DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentTestConnectionStatus", "OBJECT_GUID", objectGuid, 0);
			    	if (!dataObject.isEmpty()) 
			    	{
						Iterator<?> it = dataObject.getRows("AUDAgentTestConnectionStatus");
						Row testConnRow=null;
						while (it.hasNext())
						{
							testConnRow = (Row) it.next();
							Long lastSyncTime = (Long) testConnRow.get("LAST_SYNC_TIME");
							Long connectionId = (Long)testConnRow.get("CONNECTION_ID");
							if (lastSyncTime != null) 
							{
								// connection id 1 is RPC, anything else is HTTP
								if (connectionId.equals(1L)) 
								{
									pr.put(commViaRPC, TimeUtil.formatDate(lastSyncTime));
								} 
								else
								{
									pr.put(commViaHTTP, TimeUtil.formatDate(lastSyncTime));
								}
							}
						}
					}
				}
				// The OS version comes from the computer details, falls back to
				// EventDataUtil.getOSversion when that is empty, and is left out when both are
				// empty. SYSTEM_OS_VERSION is the version of the machine running this code.
				String osVersion = EventDataUtil.getComputerOsVersion(dcName, domainName);
				if(osVersion==null || osVersion.equals("")){
				    osVersion= EventDataUtil.getOSversion(dcName, domainName);
				}

				if(osVersion!=null && !osVersion.equals("")){
				    pr.put("OS_VERSION",osVersion);
				}
				
				pr.put("SYSTEM_OS_VERSION", System.getProperty("os.version"));
								
                Row scheduleRow = dcEventSchedulerDO.getRow("Schedule");
                if(scheduleRow!=null){
                    pr.put("SCHEDULE_NAME", scheduleRow.get("SCHEDULE_NAME"));
                    pr.put("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                }
                Row scheduledTaskRow = dcEventSchedulerDO.getRow("Scheduled_Task");
                if(scheduledTaskRow!=null){
                    pr.put("ADMIN_STATUS", scheduledTaskRow.get("ADMIN_STATUS"));
                }else{
                    pr.put("ADMIN_STATUS", new Integer(0));
                }
				Row periodicRow = dcEventSchedulerDO.getRow("Periodic");
				if(periodicRow!=null)
				{
					// TIME_PERIOD is reported in minutes, with TIME_PERIOD_TEXT localized. 2 Hours
					// gives 120 and "every 2 hours"; 45 Minutes gives "every 45 minutes"; 90
					// Minutes gives the 1-hour text plus 30 minutes; 120 Minutes gives the hours
					// text alone, since 120 % 60 is 0. Any other unit leaves the text empty and
					// the value unchanged.
					String unitOfTime = (String) periodicRow.get("UNIT_OF_TIME");
					Long timePeriod = (Long) periodicRow.get("TIME_PERIOD");
					String timePeriodText = "";
					if(unitOfTime.equalsIgnoreCase("Hours"))
					{
						timePeriodText = rb.handleGetObject("adap.DomainHandler.Every_timePeriod_hours", new String[]{timePeriod.toString()});
						timePeriod = timePeriod * 60;
					}
					else if(unitOfTime.equalsIgnoreCase("Minutes"))
					{
						Long hourPeriod = timePeriod / 60;
						if(hourPeriod == 0)
						{
							timePeriodText = rb.handleGetObject("adap.DomainHandler.Every_timePeriod_minutes", new String[]{timePeriod.toString()});
						}
						else
						{
							Long minutePeriod = timePeriod % 60;
							timePeriodText = rb.handleGetObject("adap.DomainHandler.Every_hourPeriod_hours", new String[]{hourPeriod.toString()});
							if(minutePeriod != 0)
							{
								timePeriodText += rb.handleGetObject("adap.DomainHandler._and_minutePeriod_minutes", new String[]{minutePeriod.toString()});
							}
						}
					}
					pr.put("TIME_PERIOD_TEXT", timePeriodText );
					pr.put("TIME_PERIOD", timePeriod);
				}
				else
				{
					pr.put("TIME_PERIOD_TEXT", "-");
					pr.put("TIME_PERIOD", new Long(0L));
				}

				// An ADMIN_STATUS of 3 maps to IS_ENABLED true, and an EVENT_FETCH_MODE of 3 maps
				// to IS_REALTIME true. ADMIN_STATUS defaults to 0 when there is no scheduled-task
				// row.
				if(((Integer)pr.get("ADMIN_STATUS")).intValue() == 3)
				{
					pr.put("IS_ENABLED",true);
				}
				else
				{
					pr.put("IS_ENABLED",false);
				}
				
				if(((Integer)pr.get("EVENT_FETCH_MODE")).intValue() == 3)
				{
					pr.put("IS_REALTIME",true);
				}
				else
				{
					pr.put("IS_REALTIME",false);
				}
				dcs.add(pr);
			}

			p.put("DOMAINCONTROLLERS", dcs);
			if (dcDataObj != null && !dcDataObj.isEmpty()) {
				ite = dcDataObj.getRows(tableDCName, crit);
				while (ite.hasNext()) {
					Row dcr = (Row) ite.next();
					p.put("DOMAIN_CONTROLLER_NAME", (String) dcr
							.get("DOMAIN_CONTROLLER_NAME"));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lists domains with the default first, without controller details or delegation limits.
	 */
	public static ArrayList getConfiguredList(Long loginID)
	{
		return getConfiguredList(loginID,true, null);
	}
	
	/**
	 * Removes one controller: first its event scheduler, then its real-time fetch (keyed "dc" plus
	 * the id), then its row. The row is read before deletion to get its domain name. Deletion uses
	 * the full persistence plus a sync when the product is integrated, and the lite persistence
	 * otherwise. If the lowest remaining priority is above 1, that controller is promoted to 1.
	 * With priorities 1, 2 and 3, deleting 1 makes the former 2 the new 1 while 3 stays 3.
	 */
	public static boolean deleteDomainController(Long dcId)
	{
	    boolean status = false;
		try 
		{
		    EventSchedulerUtil.deleteDCEventScheduler(dcId);
			Criteria deleteCriteria = new Criteria(Column.getColumn(tableDCName, "DOMAIN_CONTROLLER_ID") , dcId, 0);
	    	DataObject domainControllerDO = CommonUtil.getPersistence().get(tableDCName, deleteCriteria);
	    	Row domConRow = domainControllerDO.getRow(tableDCName);
	    	String domainName = (String)domConRow.get("DOMAIN_NAME");
	    	
	    	RealTimeEventController.getInstance().stop("dc"+dcId.toString(), true);
	    	
	    	if(com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated())
	    	{
	    		CommonUtil.getPersistence().delete(deleteCriteria);
	    		MSHandler.synchronizeNow("to Sync deleted DomainController Details", false);
	    	}
	    	else
	    	{
	    		CommonUtil.getPersistenceLite().delete(deleteCriteria);
	    	}
	    	
	    	Table dcTable = Table.getTable(tableDCName);
	    	SelectQuery selectQuery = new SelectQueryImpl(dcTable);
	    	Criteria criteria = new Criteria(Column.getColumn(tableDCName, "DOMAIN_NAME"), domainName , 0);
	    	selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableDCName, "PRIORITY_ID"), true));
	    	// With the ascending sort, Range 1,1 fetches only the row with the smallest
	    	// PRIORITY_ID.
	    	selectQuery.setRange(new Range( 1, 1));
	    	selectQuery.addSelectColumn(Column.getColumn(tableDCName, "*"));
	    	selectQuery.setCriteria(criteria);
	    	DataObject dcDO = CommonUtil.getPersistence().get(selectQuery);
	    	if ( ! dcDO.isEmpty() ) 
	    	{
				Row dcRow = dcDO.getRow(tableDCName);
				Long priorityId = (Long) dcRow.get("PRIORITY_ID");
				Long domainContId =(Long) dcRow.get("DOMAIN_CONTROLLER_ID");
				if ( priorityId > 1) 
				{
					// The promoted controller also becomes the domain row's DOMAIN_CONTROLLER_ID,
					// matching how addUpdateDomains links a domain to its priority-1 controller.
					dcRow.set("PRIORITY_ID", 1l);
					dcDO.updateRow(dcRow);
					CommonUtil.getPersistence().update(dcDO);
					Criteria domainCriteria=new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"), domainName, 0);
					DataObject domainDO = CommonUtil.getPersistence().get(tableName, domainCriteria);
					Row domainRow = domainDO.getRow(tableName);
					domainRow.set("DOMAIN_CONTROLLER_ID", domainContId);
					domainDO.updateRow(domainRow);
					CommonUtil.getPersistence().update(domainDO);
			    }
	    	}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Lists the name, DNS name, flat name and naming contexts of the domains under the given
	 * forest root naming context. Under a type "F" license or a one-domain license, only the
	 * default domain is included. Returns an empty list when nothing matches or on error.
	 */
	public static ArrayList getForestDomains( String rootDomainNamingContext,Long loginID)
	{
		ArrayList forestDomains = new ArrayList();
		
		try 
		{
		    Properties logonUserProps = null;
			Table table = Table.getTable(tableName);
			SelectQuery query = new SelectQueryImpl(table);
			Criteria criteria = new Criteria(Column.getColumn(tableName,"ROOT_DOMAIN_NAMING_CONTEXT"),rootDomainNamingContext,0);
			if(LicenseUtil.getLicenseType().equals("F") || LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains").equals("1"))
			{
				criteria = criteria.and(new Criteria(Column.getColumn(tableName, "IS_DEFAULT_DOMAIN"), "true", 0));
			}
			query.setCriteria(criteria);
			String[] props = {"DOMAIN_NAME","DOMAIN_DNS_NAME","DOMAIN_FLAT_NAME","DEFAULT_NAMING_CONTEXT","ROOT_DOMAIN_NAMING_CONTEXT"}; 
			for (String string : props) 
			{
				query.addSelectColumn(Column.getColumn(tableName,string));
				
			}
					
			DataObject dataObj = CommonUtil.getPersistence().get(query);
			
			if(dataObj.isEmpty() == false)
			{
				forestDomains = CommonUtil.getList(dataObj,props,tableName);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();			
		}
			
		return forestDomains;
	}
	
	/**
	 * Returns "domainList", the domains with their OUs sorted by name, and "dnDomainNameMap". That
	 * map links each domain's naming context and each OU distinguished name to the domain name, so
	 * a DN can be traced to its domain. Only login id 1 gets the license and DOMAIN_TYPE criteria;
	 * other ids query with no criteria. Errors are printed and rethrown.
	 */
	public static Hashtable getDomainsAndOUs(Long loginId) throws Exception
	{
		Hashtable domains = new Hashtable();
		Hashtable dnDomainNameMap = new Hashtable();
		try
		{
			Criteria criteria = null;
		    Properties logonUserProps = null;
			if(loginId.equals(1L))
			{
				if(!LicenseUtil.getLicenseType().equals("F") && !(LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains").equals("1")))
					criteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), "", 1);
				else
					criteria = new Criteria(Column.getColumn(tableName,"IS_DEFAULT_DOMAIN"),"true",0);
				criteria = criteria.and(new Criteria(Column.getColumn(tableName,"DOMAIN_TYPE"),"DOMAIN",0));
			}
			DataObject dataObj = CommonUtil.getPersistence().get(tableName,criteria);
			Iterator it = dataObj.getRows(tableName);
			ArrayList domainList = new ArrayList();
			while(it.hasNext())
			{
				Properties domainProp = new Properties();
				Row r = (Row) it.next();
				String domainName = (String)r.get("DOMAIN_NAME");
				domainProp.put("DOMAIN_NAME",domainName);
				domainProp.put("DEFAULT_NAMING_CONTEXT",r.get("DEFAULT_NAMING_CONTEXT"));
				domainProp.put("IS_DEFAULT_DOMAIN",r.get("IS_DEFAULT_DOMAIN"));
				domainProp.put("DOMAIN_FLAT_NAME",r.get("DOMAIN_FLAT_NAME"));
				dnDomainNameMap.put(r.get("DEFAULT_NAMING_CONTEXT"), domainName);
				ArrayList ouList = new ArrayList();
				Criteria c = new Criteria(Column.getColumn("ADSMOUDetails","DOMAIN_NAME"),domainName,0);
				SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMOUDetails"));
				query.addSelectColumn(Column.getColumn("ADSMOUDetails","*"));
				query.setCriteria(c);
				query.addSortColumn(new SortColumn(Column.getColumn("ADSMOUDetails","NAME"),true));
				DataObject ouObj = CommonUtil.getPersistence().get(query);
				Iterator ouIterations = ouObj.getRows("ADSMOUDetails"); 
				while(ouIterations.hasNext())
				{
					Properties ouProp = new Properties();
					Row ou = (Row)ouIterations.next();
					ouProp.put("DISTINGUISHED_NAME",ou.get("DISTINGUISHED_NAME"));
					ouProp.put("OU_NAME", ou.get("NAME"));
					ouList.add(ouProp);
					dnDomainNameMap.put(ou.get("DISTINGUISHED_NAME"), domainName);
				}
				domainProp.put("ouList",ouList);
				domainList.add(domainProp);
			}
			domains.put("domainList",domainList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		domains.put("dnDomainNameMap",dnDomainNameMap);
		return domains;
	}
	
	/**
	 * Returns three index-aligned lists, default domain first, under "DomainNameList",
	 * "DomainFlatNameList" and "domainDnsNameList" (this last key starts lower-case). Position i
	 * in each list describes the same domain. With no rows, or on error, the map is empty.
	 */
	public static HashMap<String, ArrayList<String>> getConfiguredDomainsList()
	{
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		ArrayList<String> domainNameList = new ArrayList<String>();
		ArrayList<String> domainFlatNameList = new ArrayList<String>();
		ArrayList<String> domainDnsNameList = new ArrayList<String>();
		Table table = Table.getTable(tableName);
		SelectQuery selectQuery= new SelectQueryImpl(table);
		// Starts from a DOMAIN_NAME condition against null and adds the license-dependent
		// condition, as the other listing methods do.
		Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"), null,1);
		if(!LicenseUtil.getLicenseType().equals("F") && !(LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains").equals("1")))
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), "", 1));
		else
			criteria = criteria.and(new Criteria(Column.getColumn(tableName,"IS_DEFAULT_DOMAIN"),"true",0));
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(Column.getColumn(tableName,"DOMAIN_NAME"));
		selectQuery.addSelectColumn(Column.getColumn(tableName,"DOMAIN_FLAT_NAME"));
		selectQuery.addSelectColumn(Column.getColumn(tableName,"DOMAIN_DNS_NAME"));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, "IS_DEFAULT_DOMAIN"), false));		
	    try 
	    {
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			if(!dataObject.isEmpty()) 
			{
				Iterator iterator = dataObject.getRows(tableName);
				while(iterator.hasNext()) 
				{
					Row row = (Row)iterator.next();
					domainFlatNameList.add((String)row.get("DOMAIN_FLAT_NAME"));
					domainDnsNameList.add((String)row.get("DOMAIN_DNS_NAME"));
					domainNameList.add((String)row.get("DOMAIN_NAME"));
				}
				map.put("DomainNameList", domainNameList);
				map.put("DomainFlatNameList", domainFlatNameList);
				map.put("domainDnsNameList", domainDnsNameList);
			}
		} 
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    return map;
	}

	/**
	 * Works in two lookups: AUDDomainList gives the name for the numeric id, then the domain table
	 * gives its flat and DNS names. The values use the same keys as getConfiguredDomainsList, but
	 * as single strings. If several rows match, the last one read wins; with no domain row the map
	 * is empty.
	 */
	public static HashMap<String, String> getConfiguredDomainFromDomainID(Long domainId)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		String domainName = new String();
		String domainFlatName = new String();
		String domainDnsName = new String();
		Table domainListTable = Table.getTable(tableDomainList);
		SelectQuery sq = new SelectQueryImpl(domainListTable);
		Criteria c = new Criteria(Column.getColumn(tableDomainList,"DOMAIN_ID"), domainId, 0);
		sq.setCriteria(c);
		sq.addSelectColumn(Column.getColumn(tableDomainList,"DOMAIN_ID"));
		sq.addSelectColumn(Column.getColumn(tableDomainList,"DOMAIN_NAME"));
		try 
		{
			DataObject dataObject = CommonUtil.getPersistence().get(sq);
			if(!dataObject.isEmpty()) 
			{
				Iterator iterator = dataObject.getRows(tableDomainList);
				while(iterator.hasNext()) 
				{
					Row row = (Row)iterator.next();	
					domainName = (String)row.get("DOMAIN_NAME");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Table table = Table.getTable(tableName);
		SelectQuery selectQuery= new SelectQueryImpl(table);
		Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"), domainName,0);
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(Column.getColumn(tableName,"DOMAIN_NAME"));
		selectQuery.addSelectColumn(Column.getColumn(tableName,"DOMAIN_FLAT_NAME"));
		selectQuery.addSelectColumn(Column.getColumn(tableName,"DOMAIN_DNS_NAME"));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, "IS_DEFAULT_DOMAIN"), false));		
	    try 
	    {
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			if(!dataObject.isEmpty()) 
			{
				Iterator iterator = dataObject.getRows(tableName);
				while(iterator.hasNext()) 
				{
					Row row = (Row)iterator.next();
					domainFlatName = (String)row.get("DOMAIN_FLAT_NAME");
					domainDnsName = (String)row.get("DOMAIN_DNS_NAME");
					domainName = (String)row.get("DOMAIN_NAME");

				}
				map.put("DomainNameList", domainName);
				map.put("DomainFlatNameList", domainFlatName);
				map.put("domainDnsNameList", domainDnsName);
			}
		} 
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
		return map;
	}
	
	/**
	 * Maps each DOMAIN-type domain's DEFAULT_NAMING_CONTEXT to a Properties of all its non-null
	 * columns; null columns are skipped because Properties cannot hold null. The license decides
	 * between the DOMAIN_NAME condition and the default domain only. Two domains with the same
	 * naming context would leave only the later one.
	 */
	public static Hashtable getConfiguredDomains() throws Exception
	{
		Hashtable domains = new Hashtable();
		try
		{
			Criteria criteria = null;
			if(!LicenseUtil.getLicenseType().equals("F") && !(LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains").equals("1")))
			{	
				criteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), "", 1);
			}
			else
			{
				criteria = new Criteria(Column.getColumn(tableName,"IS_DEFAULT_DOMAIN"),"true",0);
			}	
			
			criteria = criteria.and(new Criteria(Column.getColumn(tableName,"DOMAIN_TYPE"),"DOMAIN",0));
			DataObject dataObj = CommonUtil.getPersistence().get(tableName,criteria);
			Iterator it = dataObj.getRows(tableName);
			while(it.hasNext())
			{
				Row r = (Row) it.next();
				Properties p = new Properties();
				List columnNames = r.getColumns();
				for(int i=0;i<columnNames.size();i++)
				{
					String columnName = (String) columnNames.get(i);
					if(r.get(columnName) != null)
					{
						p.put(columnName,r.get(columnName));
					}
				}
				String encryptedPassword = (String) p.get("PASSWORD");
				if(encryptedPassword !=  null)
				{
					p.put("PASSWORD",encryptedPassword);
				}
				String distinguishedName = (String) p.get( "DEFAULT_NAMING_CONTEXT" );
				domains.put(distinguishedName, p );
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return domains;
	}
	
    /**
     * Builds the same map as getConfiguredDomains, but without the license-dependent condition.
     */
    public static Hashtable getConfiguredDomainsforObjectUpdate() throws Exception
    {
        Hashtable domains = new Hashtable();
        try
        {
            Criteria criteria = null;
            criteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), "", 1);
            criteria = criteria.and(new Criteria(Column.getColumn(tableName,"DOMAIN_TYPE"),"DOMAIN",0));
            DataObject dataObj = CommonUtil.getPersistence().get(tableName,criteria);
            Iterator it = dataObj.getRows(tableName);
            while(it.hasNext())
            {
                Row r = (Row) it.next();
                Properties p = new Properties();
                List columnNames = r.getColumns();
                for(int i=0;i<columnNames.size();i++)
                {
                    String columnName = (String) columnNames.get(i);
                    if(r.get(columnName) != null)
                    {
                        p.put(columnName,r.get(columnName));
                    }
                }
                String encryptedPassword = (String) p.get("PASSWORD");
                if(encryptedPassword !=  null)
                {
                    p.put("PASSWORD",encryptedPassword);
                }
                String distinguishedName = (String) p.get( "DEFAULT_NAMING_CONTEXT" );
                domains.put(distinguishedName, p );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return domains;
    }
	
	/**
	 * Like getConfiguredValues, but puts domainControllerName at the head of
	 * DOMAIN_CONTROLLER_LIST when the domain has controllers, so it is tried first. A name already
	 * in the list then appears twice. With no stored controllers, or a null name, the list is left
	 * as stored.
	 */
	public static Properties getConfiguredValues(String domainName,Long loginId,String domainControllerName) throws Exception
	{
		Properties p = new Properties();
		try
		{	
			p = getConfiguredValues(domainName,loginId);
			ArrayList domainControllerList = (ArrayList) p.get("DOMAIN_CONTROLLER_LIST");
			ArrayList newdomainControllerList = new ArrayList();
			if (!(domainControllerList.isEmpty()) && (domainControllerName != null)){
				newdomainControllerList.add(domainControllerName);
				for(Object object : domainControllerList) {
					newdomainControllerList.add(object);
				}
				p.put("DOMAIN_CONTROLLER_LIST", newdomainControllerList);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}	
		return p;	
	}
	
	public static Properties getConfiguredValues(String domainName,Long loginId) throws Exception
	{
		Properties p = new Properties();
		try
		{	
			Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
			criteria = criteria.or(new Criteria(Column.getColumn(tableName,"DOMAIN_DNS_NAME"),domainName,0));
			criteria = criteria.or(new Criteria(Column.getColumn(tableName,"DOMAIN_FLAT_NAME"),domainName,0));
			SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(tableName,"*"));
			query.addSelectColumn(Column.getColumn(tableDCName,"*"));
			Join join = new Join(tableName,tableDCName,new String[] {"DOMAIN_NAME"},new String[] {"DOMAIN_NAME"},2);  
			query.addJoin(join);
			query.addSortColumn(new SortColumn(Column.getColumn(tableDCName,"PRIORITY_ID"),true));
			DataObject dataObj = CommonUtil.getPersistence().get(query);
			p = CommonUtil.getProperties(dataObj,tableName);
			String encryptedPassword = (String)p.get("PASSWORD");
			boolean sslflag = (boolean)p.get("ISSSL");
			if(sslflag){
				p.put("ldapSSL", "true");
			}
			else{
				p.put("ldapSSL", "false");
			}
			if(encryptedPassword != null)
			{
				p.put("PASSWORD",encryptedPassword);
			}
			Iterator iter = dataObj.getRows(tableDCName);
			ArrayList al = new ArrayList();
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");
				al.add(dcName);
			}
			p.put("DOMAIN_CONTROLLER_LIST", al);
			String userDNName = (String)p.get("USER_DISTINGUISHED_NAME");
			//If DN Name is not set then it will get from DOMAIN_NAME field.
			String userDomain = (String)p.get("DOMAIN_NAME");
			if(userDNName != null)
			{
				if(userDNName.contains("@"))
				{
					int pos = userDNName.indexOf('@');
				}
				else if(userDNName.contains("\\"))
				{
					int pos = userDNName.indexOf('\\');
					userDomain = userDNName.substring(0, pos);
				}
			}
			p.put("USER_DOMAIN_NAME",userDomain);
			int i=1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}	
		return p;	
	}
	/**
	 * Matches only the given column, with no flat-name alternative.
	 */
	public static Properties getUnAuthenticatedDomainDetails(String domainName,String columnName) throws Exception
	{
		Properties p = null;
		try
		{	
			p = getUnAuthenticatedDomainDetails(domainName, columnName, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return p;
	}
	
	public static Properties getUnAuthenticatedDomainDetails(String domainName,String columnDNSName, String columnFlatName) throws Exception
	{
		Properties p = new Properties();
		try
		{	
			Column col = Column.getColumn(tableName,columnDNSName);
			Criteria criteria = new Criteria(col,domainName,0);
			if(columnFlatName != null) {
				criteria = criteria.or(new Criteria(Column.getColumn(tableName, columnFlatName), domainName, 0));
			}
			DataObject dataObj = CommonUtil.getPersistence().get(tableName,criteria);
			p = CommonUtil.getProperties(dataObj,tableName);
			String encryptedPassword = (String)p.get("PASSWORD");
			boolean sslflag = (boolean)p.get("ISSSL");
			if(sslflag){
				p.put("ldapSSL", "true");
			}
			else{
				p.put("ldapSSL", "false");
			}
			if(encryptedPassword != null)
			{
				p.put("PASSWORD",encryptedPassword);
			}
			
			Column colu = Column.getColumn(tableDCName,"DOMAIN_NAME");
			Criteria crit = new Criteria(colu,p.get("DOMAIN_NAME"),0);
			DataObject dcDataObj = CommonUtil.getPersistence().get(tableDCName,crit);
			SortColumn sortcol = new SortColumn(tableDCName, "PRIORITY_ID", true);
			dcDataObj.sortRows(tableDCName, new SortColumn[] {sortcol});
			Iterator iter = dcDataObj.getRows(tableDCName,crit);
			ArrayList al = new ArrayList();
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");
				al.add(dcName);
			}
			p.put("DOMAIN_CONTROLLER_LIST", al);
			String userDNName = (String)p.get("USER_DISTINGUISHED_NAME");
			//If DN Name is not set then it will get from DOMAIN_NAME field.
			String userDomain = (String)p.get("DOMAIN_NAME");
			if(userDNName != null)
			{
				if(userDNName.contains("@"))
				{
					int pos = userDNName.indexOf('@');
					userDomain = userDNName.substring(pos+1, userDNName.length());	
				}
				else if(userDNName.contains("\\"))
				{
					int pos = userDNName.indexOf('\\');
					userDomain = userDNName.substring(0, pos);
				}
			}
			p.put("USER_DOMAIN_NAME",userDomain);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		return p;	
	}
	
	/**
	 * Same shape as getConfiguredValues, but matched on exact DOMAIN_NAME only. Controller names
	 * come in the order the rows are returned, and USER_DOMAIN_NAME is derived from both login
	 * forms. addDCs uses this as the base before adding controllers. Errors are rethrown.
	 */
	public static Properties getConfiguredValuesForModify(String domainName) throws Exception
	{
		Properties p = new Properties();
		try
		{	
			Column col = Column.getColumn(tableName,"DOMAIN_NAME");
			Criteria criteria = new Criteria(col,domainName,0);
			DataObject dataObj = CommonUtil.getPersistence().get(tableName,criteria);
			p = CommonUtil.getProperties(dataObj,tableName);
			boolean sslflag = (boolean)p.get("ISSSL");
			if(sslflag){
				p.put("ldapSSL", "true");
			}
			else{
				p.put("ldapSSL", "false");
			}
			String encryptedPassword = (String)p.get("PASSWORD");
			if(encryptedPassword != null)
			{
				p.put("PASSWORD",encryptedPassword);
			}
			Column colu = Column.getColumn(tableDCName,"DOMAIN_NAME");
			Criteria crit = new Criteria(colu,domainName,0);
			DataObject dcDataObj = CommonUtil.getPersistence().get(tableDCName,crit);
			Iterator iter = dcDataObj.getRows(tableDCName,crit);
			ArrayList al = new ArrayList();
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");
				al.add(dcName);
			}
			p.put("DOMAIN_CONTROLLER_LIST", al);
			String userDNName = (String)p.get("USER_DISTINGUISHED_NAME");
			//If DN Name is not set then it will get from DOMAIN_NAME field.
			String userDomain = (String)p.get("DOMAIN_NAME");
			if(userDNName != null)
			{
				if(userDNName.contains("@"))
				{
					int pos = userDNName.indexOf('@');
					userDomain = userDNName.substring(pos+1, userDNName.length());	
				}
				else if(userDNName.contains("\\"))
				{
					int pos = userDNName.indexOf('\\');
					userDomain = userDNName.substring(0, pos);
				}
			}
			p.put("USER_DOMAIN_NAME",userDomain);
			return p;	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}	
	}
	
	/**
	 * Marks the domain as default, then writes IS_DEFAULT_DOMAIN "false" to the rows
	 * getDefaultDomainDO returns for it; flags choose the persistence. Returns false, after
	 * printing, when the row is missing or the first update fails. A failure in the second step is
	 * only printed, and the method still returns true.
	 */
	public static boolean setDefaultDomain(String domainName, boolean... flags) throws Exception
	{
		try
		{	
			Column col = Column.getColumn(tableName,"DOMAIN_NAME");
			Criteria criteria = new Criteria(col,domainName,0);
			DataObject dataObj = CommonUtil.getPersistence(flags).get(tableName,criteria);
			Row r = dataObj.getRow(tableName);
			r.set("IS_DEFAULT_DOMAIN","true");
			dataObj.updateRow(r);
			CommonUtil.getPersistence(flags).update(dataObj);
			
			updateOtherDomainDefaultStatus(domainName,"false", flags);
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Returns true when defaultStatus is "true" and getDefaultDomainDO finds rows for the name.
	 * Asking for "false" when it finds none throws, so the last default cannot be cleared. Every
	 * other combination returns false.
	 */
	public static boolean checkDefaultDomain(String domainName, String defaultStatus) throws Exception
	{
		boolean status = false;
		DataObject dataObj = getDefaultDomainDO(domainName);
		if(defaultStatus.equals("true") && !dataObj.isEmpty())
		{
			status = true;
		}
		else if(defaultStatus.equals("false") && dataObj.isEmpty())
		{
			throw new Exception("Atleast one Domain should be selected as default.");
		}
		return status;
	}
	
	/**
	 * Writes status into IS_DEFAULT_DOMAIN of each row that getDefaultDomainDO returns for
	 * domainName; errors are printed.
	 */
	public static void updateOtherDomainDefaultStatus(String domainName, String status, boolean... flags)
	{
		try
		{
			DataObject dataObj = getDefaultDomainDO(domainName);
			Iterator it = dataObj.getRows(tableName);
			while(it.hasNext()) 
			{
				Row r = (Row)it.next();
				r.set("IS_DEFAULT_DOMAIN",status);
				dataObj.updateRow(r);
			}
			CommonUtil.getPersistence(flags).update(dataObj);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Queries the rows with IS_DEFAULT_DOMAIN "true" plus a DOMAIN_NAME condition on the given
	 * name. Returns null when the query throws.
	 */
	public static DataObject getDefaultDomainDO(String domainName)
	{
		DataObject dataObj = null;
		try
		{	
			Table table = Table.getTable(tableName);
			Column col1 = Column.getColumn(tableName,"IS_DEFAULT_DOMAIN");
			Criteria criteria = new Criteria(col1,"true",0);
			Column domainCol = Column.getColumn(tableName,"DOMAIN_NAME");
			Criteria domainCriteria = new Criteria(domainCol,domainName,1);
			Criteria res = criteria.and(domainCriteria);
			SelectQueryImpl query = new SelectQueryImpl(table);
			query.addSelectColumn(Column.getColumn(null,"*"));
			query.setCriteria(res);
			dataObj = CommonUtil.getPersistence().get(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dataObj;
	}
	
	/** The default domain's name (IS_DEFAULT_DOMAIN "true"); null when none is default. */
	public static String getDefaultDomain()
	{
		// A null DataObject from a failed query is treated the same as finding no default.
		try
		{
			DataObject dataObj = getDefaultDomainDO("");
			return dataObj == null || dataObj.isEmpty() ? null : (String) dataObj.getFirstRow(tableName).get("DOMAIN_NAME");
		}
		catch(DataAccessException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** The domain's password policy: maxPwdAge and minPwdAge in days, minPwdlength, pwdHistoryLength, pwdProperties ("1" complexity on). */
	public static Properties getPolicies(String domainName, long loginId)
	{
		// Reads the five password attributes of the domain's domainDNS object, in the order
		// pwdPolicy maps to its keys.
		return pwdPolicy(domainName, "(objectClass=domainDNS)", new String[] {"maxPwdAge", "minPwdAge", "minPwdLength", "pwdHistoryLength", "pwdProperties"});
	}

	/** The same of the fine-grained password settings object pso (its distinguished name). */
	public static Properties getPSOProp(String domainName, String pso)
	{
		// The PSO is found by its distinguished name through an escaped filter, and its five msDS
		// attributes map to the same keys as the domain policy.
		return pwdPolicy(domainName, psoFilter(pso), PSO_ATTRIBUTES);
	}

	/** The asked values of the password settings object (MIN_PWD_AGE, MAX_PWD_AGE as stored, PWD_COMPLEXITY "1"/"0", MIN_PWD_LENGTH, PWD_HISTORY_LENGTH); none for no pso. */
	public static Hashtable getPSOProp(String domainName, String pso, String[] keys)
	{
		// Each key is looked up by its index in names, which lines up with PSO_ATTRIBUTES. Indices
		// 0 and 1 come back as Long, index 4 as "1" or "0", and the rest as strings. Unknown keys
		// and blank values are left out. For example, keys {PWD_COMPLEXITY, X} with complexity
		// "TRUE" give {PWD_COMPLEXITY=1}.
		Hashtable values = new Hashtable();
		// No directory query is made for a null, empty or "-" pso.
		if (pso == null || pso.isEmpty() || pso.equals("-")) {
			return values;
		}
		Properties raw = pso(domainName, pso);
		String[] names = {"MAX_PWD_AGE", "MIN_PWD_AGE", "MIN_PWD_LENGTH", "PWD_HISTORY_LENGTH", "PWD_COMPLEXITY"};
		for (String key : keys) {
			int i = Arrays.asList(names).indexOf(key);
			String value = i < 0 ? null : first(raw.get(PSO_ATTRIBUTES[i]));
			if (value != null) {
				values.put(key, i == 4 ? ("TRUE".equalsIgnoreCase(value) ? "1" : "0") : i < 2 ? (Object) Long.valueOf(value) : value);
			}
		}
		return values;
	}

	/**
	 * Order matters: index i here pairs with index i of the key arrays in getPSOProp and
	 * pwdPolicy.
	 */
	private static final String[] PSO_ATTRIBUTES = {"msDS-MaximumPasswordAge", "msDS-MinimumPasswordAge", "msDS-MinimumPasswordLength",
			"msDS-PasswordHistoryLength", "msDS-PasswordComplexityEnabled"};

	/**
	 * Escapes the LDAP filter special characters in the DN. The backslash is replaced first, so
	 * the backslashes added by the later replacements are not escaped again. For example,
	 * "CN=a(b)*" gives "(distinguishedName=CN=a\28b\29\2a)".
	 */
	private static String psoFilter(String pso)
	{
		return "(distinguishedName=" + pso.replace("\\", "\\5c").replace("(", "\\28").replace(")", "\\29").replace("*", "\\2a") + ")";
	}

	/**
	 * Only the first entry the directory returns is used. No result gives an empty Properties, so
	 * callers see every value as missing.
	 */
	private static Properties pso(String domainName, String pso)
	{
		ArrayList list = ADHandler.getDomainObjectProps(domainName, new ArrayList(Arrays.asList(PSO_ATTRIBUTES)), psoFilter(pso));
		return list == null || list.isEmpty() ? new Properties() : (Properties) list.get(0);
	}

	/** Reads the five attributes (max age, min age, length, history, complexity) into the policy's keys. */
	private static Properties pwdPolicy(String domainName, String filter, String[] attributes)
	{
		// attributes is read by position: entries 0 and 1 are converted to whole days, entry 4 to
		// "1" or "0", and entries 2 and 3 are copied. Missing values are skipped rather than set.
		ArrayList list = ADHandler.getDomainObjectProps(domainName, new ArrayList(Arrays.asList(attributes)), filter);
		Properties raw = list == null || list.isEmpty() ? new Properties() : (Properties) list.get(0);
		Properties p = new Properties();
		String[] keys = {"maxPwdAge", "minPwdAge", "minPwdlength", "pwdHistoryLength", "pwdProperties"};
		for (int i = 0; i < keys.length; i++) {
			String value = first(raw.get(attributes[i]));
			if (value == null) {
				continue;
			}
			// Ages go through CustomPolicyUtil.toMillis and integer division by 86400000 ms per
			// day. A value that converts to 3628800000 ms becomes "42", and partial days are
			// dropped.
			if (i < 2) {
				value = String.valueOf(com.adventnet.sym.adsm.common.server.util.CustomPolicyUtil.toMillis(value) / 86400000L);
			} else if (i == 4) {
				value = "TRUE".equalsIgnoreCase(value) || (value.matches("\\d+") && (Long.parseLong(value) & 1L) == 1L) ? "1" : "0";
			}
			p.setProperty(keys[i], value);
		}
		return p;
	}

	/**
	 * Takes the first element of a multi-valued attribute and trims it. Null, an empty list or
	 * whitespace-only text give null.
	 */
	private static String first(Object value)
	{
		if (value instanceof List) {
			value = ((List) value).isEmpty() ? null : ((List) value).get(0);
		}
		return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
	}

	private static String getString(Properties p, String key)
	{
		return StrUtil.getString(p, key);
	}
	
	/**
	 * Maps the naming context to its domain name and asks ADHandler for the groups with the given
	 * attributes. Returns null when no domain matches or the call fails.
	 */
	public static ArrayList getGroupList(Long loginId, String defaultNamingContext, ArrayList attributeList)
	{
		ArrayList list = null;
		try
		{
			Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration","DEFAULT_NAMING_CONTEXT"),defaultNamingContext,0);
		    DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration",crit);
			Row r = dataObject.getFirstRow("ADSMDomainConfiguration");
			String domainName = (String) r.get("DOMAIN_NAME");
			list = ADHandler.getGroups(domainName,loginId,attributeList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * For login id 1, returns the default domain's names and its priority-1 controller. For any
	 * other id no criteria is set, and the first joined row read is used. Returns an empty
	 * Properties when nothing matches, which addDomain(String, ArrayList) reads as no default yet.
	 */
	public static Properties getSelectedDomain(Long loginId)
	{
		Properties p = new Properties();
		Table baseTable = Table.getTable(tableName);
		Table joinTable = Table.getTable(tableDCName);
		try
		{	
			SelectQueryImpl sq = new SelectQueryImpl(baseTable);
			Join join = new Join(baseTable,joinTable,new String[] {"DOMAIN_NAME"},new String[] {"DOMAIN_NAME"},2);
			sq.addJoin(join);
			Criteria crit = new Criteria(Column.getColumn(tableDCName,"PRIORITY_ID"),1L,0);
			Criteria criter = null;
			boolean isAdminUser = true;
			if(isAdminUser)
			{
				if(loginId.equals(1L))
					criter = new Criteria(Column.getColumn(tableName,"IS_DEFAULT_DOMAIN"),"true",0);
			}	
			sq.setCriteria(criter);
			sq.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObj = CommonUtil.getPersistence().get(sq);
			if(dataObj.isEmpty() == false) 
			{
				Row r = dataObj.getRow(tableName);
				String domainName = ((String)r.get("DOMAIN_NAME"));
				p.put("DOMAIN_NAME",domainName);
				p.put("DOMAIN_DNS_NAME", ((String)r.get("DOMAIN_DNS_NAME")));
				p.put("DOMAIN_FLAT_NAME", ((String)r.get("DOMAIN_FLAT_NAME")));
				p.put("DEFAULT_NAMING_CONTEXT",((String)r.get("DEFAULT_NAMING_CONTEXT")));
				p.put("ROOT_DOMAIN_NAMING_CONTEXT",(String)r.get("ROOT_DOMAIN_NAMING_CONTEXT"));
				p.put("IS_DEFAULT_DOMAIN",(String)r.get("IS_DEFAULT_DOMAIN"));
				
				Criteria criteria = crit.and(new Criteria(Column.getColumn(tableDCName,"DOMAIN_NAME"),domainName,0));
				DataObject dcDataObj = CommonUtil.getPersistence().get(tableDCName,criteria);
				Row dcR = dcDataObj.getRow(tableDCName);
				p.put("DOMAIN_CONTROLLER_NAME", dcR.get("DOMAIN_CONTROLLER_NAME"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return p;
	}
	
	/**
	 * Lists DOMAIN_NAME and DOMAIN_FLAT_NAME of the domains the license allows, default first;
	 * empty on error.
	 */
	public static ArrayList getDomainList()
	{
		ArrayList domainList = new ArrayList();
		try
		{	
			Table baseTable = Table.getTable(tableName);
			SelectQuery sq = new SelectQueryImpl(baseTable);
			SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, "IS_DEFAULT_DOMAIN"), false);
			//select * from AdsmDomainConfiguration order by IS_DEFAULT_DOMAIN desc to get Default domain as first domain in the resulting set.
			sq.addSortColumn(sortColumn);
			Criteria criter = null;
			if(!LicenseUtil.getLicenseType().equals("F") && !(LicenseUtil.getLicenseProperty("Domains", "NumberOfDomains").equals("1")))
				criter = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), "", 1);
			else
				criter = new Criteria(Column.getColumn(tableName,"IS_DEFAULT_DOMAIN"),"true",0);
			sq.setCriteria(criter);
			sq.addSelectColumn(Column.getColumn(null,"*"));
			DataObject dataObject = CommonUtil.getPersistence().get(sq);
			domainList =  CommonUtil.getList(dataObject,new String[]{"DOMAIN_NAME","DOMAIN_FLAT_NAME"}, tableName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return domainList;
	}
	
	/**
	 * Returns the OBJECT_GUID of the domain object named domainName, matched without case in
	 * ADSMDomainGeneralDetails. When there is no row, or on error, the exception is printed and
	 * the initial value is returned.
	 */
	public static String getObjectGuid(String domainName)
	{
		String objectGuid = "";
		try
		{	
			String generalDetailsTable = "ADSMDomainGeneralDetails";
			Criteria criteria = new Criteria(Column.getColumn(generalDetailsTable,"NAME"), domainName, 0, false);
			DataObject dataObject = CommonUtil.getPersistence().get(generalDetailsTable, criteria);
			Row row = dataObject.getRow(generalDetailsTable);
			objectGuid = (String)row.get("OBJECT_GUID");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return objectGuid;
	}	
	

	/**
	 * Background discovery started by startDomainDiscovery. After ADHandler.getValidDomains
	 * returns, it sets the DomainDiscovery STATUS to "true", updating the row when present and
	 * inserting it otherwise. An exception leaves STATUS as it was.
	 */
	static class GetDomains implements Runnable
   {
		public void run()
        {
		   	try
		  	{
		   		ADHandler.getValidDomains();
		   		Column col = Column.getColumn("ADSMSchedulerStatus","SCHEDULER_NAME");
   		    	Criteria criteria = new Criteria(col,"DomainDiscovery",0);
   		    	DataObject dataObj = CommonUtil.getPersistence().get("ADSMSchedulerStatus",criteria);
   		    	
   		    	Row row = new Row("ADSMSchedulerStatus");
   		    	row.set("SCHEDULER_NAME","DomainDiscovery");
   		    	row.set("STATUS","true");
   		    	if(dataObj.isEmpty() )
   		    	{
   		    		dataObj.addRow(row);
   		    		CommonUtil.getPersistence().add(dataObj);
   		    	}
   		    	else
   		    	{
   		    		dataObj.updateRow(row);
   		    		CommonUtil.getPersistence().update(dataObj);
   		    	}
   		    }
   		    catch(Exception e)
   		    {
   		    	e.printStackTrace();
   		    }  
         }
    }
	
	/**
	 * Runnable that runs updateDomainDatas with the values captured at construction.
	 */
	static class UpdateDomainDatas implements Runnable
	   {
	    String domainName = null;
	    String [] selectedUpdates = null;
	    Long loginId = null;

	    
			public UpdateDomainDatas(String s,Long loginId,String [] selectedUpdates)
			{
				this.domainName = s;
				this.selectedUpdates = selectedUpdates;
				this.loginId = loginId;
			}

			public void run()
	        { 
			   			try
			   			{
							updateDomainDatas(domainName,loginId,selectedUpdates);
			   			}catch(Exception e)
			   			{
			   				e.printStackTrace();
			   			}  
		}
    }

	public static JSONObject getDomainDetails(String domainName) {
		return getDomainDetails(domainName, true);
	}
	
	/**
	 * Copies every column of the first matching domain row into a JSON object, matching names as
	 * getDomainDetailsDO does. org.json drops keys whose value is null, so null columns are
	 * absent. No match, or an error, gives an empty object.
	 */
	public static JSONObject getDomainDetails(String domainName, boolean isCloudNeeded) {
		JSONObject domainDetails = new JSONObject();
		
		try {
			DataObject dataObj = getDomainDetailsDO(domainName,isCloudNeeded);
			if(dataObj!=null && ! dataObj.isEmpty()) {
				Row row = dataObj.getFirstRow(tableName);
				List<String> columns = row.getColumns();
				for (String col : columns) {
					domainDetails.put(col, row.get(col));
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return domainDetails;
	}
	
	/**
	 * Returns the names of the domain controllers whose given column matches the given value, ordered by priority.
	 * @param columnName - the column of the domain controller table to match on.
	 * @param columnValue - the value the column has to match.
	 * @return the matching domain controller names.
	 */
	public static List<String> getDCList(String columnName, String columnValue) {
		List<String> dcList = new ArrayList<String>();
		try
		{
			// Reads all controller rows from the cached persistence and filters them in memory.
			// The TreeMap keyed by PRIORITY_ID gives ascending order: dcB with priority 2 and dcA
			// with priority 1 give [dcA, dcB]. When two matches share a priority, such as the
			// priority-1 controllers of different domains, only the later one is kept.
			DataObject dataObject = com.calvodex.ads.fw.util.CommonUtil.getCachedPersistence().get(tableDCName, (Criteria) null);
			Criteria criteria = new Criteria(Column.getColumn(tableDCName, columnName), columnValue, 0);
			Iterator iterator = dataObject.getRows(tableDCName, criteria);
			TreeMap map = new TreeMap();
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				map.put(row.get("PRIORITY_ID"), row.get("DOMAIN_CONTROLLER_NAME"));
			}
			Set keys = map.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				dcList.add((String) map.get(it.next()));
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dcList;
	}
	
	public static DataObject getDomainDetailsDO(String domainName)
	{
		return getDomainDetailsDO(domainName, true);
	}
	
	/**
	 * Matches the name without case against the DNS, flat and plain domain names. With
	 * isCloudNeeded false, a case-insensitive DOMAIN_TYPE condition against "CLOUD" is added.
	 * Returns null on error.
	 */
	public static DataObject getDomainDetailsDO(String domainName, boolean isCloudNeeded)
	{
		DataObject dataObj = null;
		
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_DNS_NAME"),domainName,0,false);
			criteria = criteria.or(Column.getColumn(tableName,"DOMAIN_FLAT_NAME"),domainName,0,false);
			criteria = criteria.or(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0,false);
			if(!isCloudNeeded) {
				criteria = criteria.and(Column.getColumn(tableName,"DOMAIN_TYPE"),"CLOUD",1,false);
			}
			dataObj = CommonUtil.getPersistence().get(tableName,criteria);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return dataObj;
	}
	

	/**
	 * 
	 * @param domainName
	 * @return It will return the domain details like DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME 
	 * The given name is matched against the domain name, domain DNS name and domain flat name.
	 * If the given name matches any one of them, the details of that domain are returned
	 * to the caller.
	 */
	public static HashMap<String, String> getDomainDetailsMap(String domainName) {
		HashMap<String, String> result = null;
		DataObject dataObj = null;
		// The cache is read into a local once. When it is missing, it is built in a local map and
		// assigned to the field only when complete. addDomain resets the field to null.
		HashMap<String,HashMap<String,String>> domainNameDetailsLoc = domainNameDetails;
		try {
			if(domainNameDetailsLoc == null) {
				domainNameDetailsLoc = new HashMap<String,HashMap<String,String>>();
				Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),null,1,false);
				dataObj = CommonUtil.getPersistence().get(tableName,criteria);
				Iterator<Row> rows = dataObj.getRows("ADSMDomainConfiguration");
				while(rows.hasNext()) {
					Row row = rows.next();
					HashMap<String, String> innerMap = new HashMap<String, String>();
					String alertDomainName = (String) row.get("DOMAIN_NAME");
					String alertDomainDNSName = (String) row.get("DOMAIN_DNS_NAME");
					String alertDomainFlatName = (String) row.get("DOMAIN_FLAT_NAME");
					innerMap.put("DOMAIN_DNS_NAME", alertDomainDNSName);
					innerMap.put("DOMAIN_FLAT_NAME", alertDomainFlatName);
					innerMap.put("DOMAIN_NAME", alertDomainName);
					domainNameDetailsLoc.put(alertDomainName, innerMap);
				}
				domainNameDetails = domainNameDetailsLoc;
			}
			result = domainNameDetailsLoc.get(domainName);
			// When the name is not a DOMAIN_NAME key, the entries are scanned for a
			// case-insensitive match on the DNS, flat or plain name. For example, "CORP" finds the
			// entry whose flat name is corp. Returns null when nothing matches.
			if(result == null) {
				//If not found then it can be flat name or dns name need to be checked. 
				Set<Map.Entry<String, HashMap<String, String>>> entrySet = domainNameDetailsLoc.entrySet();
				for (Map.Entry<String, HashMap<String, String>> entry : entrySet) {
					HashMap<String, String> tempInnerMap = entry.getValue();
					if(domainName.equalsIgnoreCase(tempInnerMap.get("DOMAIN_DNS_NAME")) || 
							domainName.equalsIgnoreCase(tempInnerMap.get("DOMAIN_FLAT_NAME")) || 
							domainName.equalsIgnoreCase(tempInnerMap.get("DOMAIN_NAME"))) {
						result = tempInnerMap;
						break;
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns NAME, DOMAIN_NAME and, when set, DNS_NAME of the computer with this GUID. Empty when
	 * there is no such computer or on error.
	 */
	public static Properties getDNSName(String objectGuid) {
		Properties p = new Properties();
			
		try {
			Criteria c = new Criteria(
					Column.getColumn(tableGeneralDetails,"OBJECT_GUID"), 
					objectGuid , 
					0);
			List<String> tableList = new ArrayList<String>();
			tableList.add(tableGeneralDetails);
			
			DataObject dataObj = CommonUtil.getPersistence().get(tableList, c);
			if(!dataObj.isEmpty()) {
				Row row = dataObj.getRow(tableGeneralDetails);
				p.put("NAME", (String) row.get("NAME"));
				if(row.get("DNS_NAME") != null)
				{
					p.put("DNS_NAME", (String) row.get("DNS_NAME"));
				}
				p.put("DOMAIN_NAME", (String) row.get("DOMAIN_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return p;
	}
	
	public static ArrayList getComputerId(String hostName)
	{
	    return getComputerId(hostName, null);
	}
	  
	/**
	 * Returns the COMPUTER_ID values of event-read rows for machines whose NAME or DNS_NAME equals
	 * hostName, limited to one domain when domainName is given.
	 */
	public static ArrayList getComputerId(String hostName,String domainName)
	{
	  	DataObject dataObj = getComputerDetails(hostName,domainName);
	    return getComputerIdFromDO(dataObj);
	}
	  
	/**
	 * Same lookup for several NAME values at once.
	 */
	public static ArrayList getComputerId(ArrayList<String> list,String domainName)
	{
	  	DataObject dataObj = getComputerDetails(list,domainName);
	    return getComputerIdFromDO(dataObj);
	}
	
	/**
	 * Collects COMPUTER_ID from the event-read rows of a DataObject built by the
	 * getComputerDetails methods; passing true reads the workgroup table instead. A null
	 * DataObject ends in the catch and gives an empty list.
	 */
	public static ArrayList getComputerIdFromDO(DataObject dataObj, boolean... isWorkgroup)
	{
	  	ArrayList id = new ArrayList();
	    String tableName = isWorkgroup.length>0 && isWorkgroup[0] ? "AUDWorkGroupEventRead" : tableComputerEventRead;
	  	try
	  	{
	  	   		Iterator<?> itr = dataObj.getRows(tableName);
	  	   		while(itr.hasNext())
	  	   		{
	  	   			Row row = (Row) itr.next();
	  	   			id.add((Long) row.get("COMPUTER_ID"));
	  	   		}
	  	}
		catch(Exception exp)
		{
		   	exp.printStackTrace(); 	
		}
	   	return id;
	}
	
	 /**
	  * Loads the general-details and event-read rows for the listed COMPUTER_ID values; null on
	  * error.
	  */
	 public static DataObject getLocalComputerDetails(ArrayList<?> computerID,int isInherited)
	  	{
	  		DataObject dataObj = null;
	  		try
	  		{
	  			List<String> tableList = new ArrayList<String>();
	  			tableList.add(tableGeneralDetails);
	  			tableList.add(tableComputerEventRead);
	  			Criteria criteria = new Criteria(Column.getColumn(tableComputerEventRead,"COMPUTER_ID"), computerID.toArray(), 8);
	  			criteria.and(new Criteria(Column.getColumn(tableComputerEventRead,"ISINHERITED"), isInherited, 0));
	  			dataObj = CommonUtil.getPersistence().get(tableList,criteria);
	  		}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	  		
	  		return dataObj;
	  	}
	
	/**
	 * Loads the general-details and event-read rows for computers whose NAME is in the list,
	 * limited to the domain when one is given; null on error.
	 */
	public static DataObject getComputerDetails(ArrayList<String> list,String domainName)
	{
		DataObject dataObj = null;
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(tableGeneralDetails, "NAME"), list.toArray(), 8);
    		if(domainName != null)
    		{
    			criteria = criteria.and(new Criteria(Column.getColumn(tableGeneralDetails, "DOMAIN_NAME"), domainName, 0));
    		}
			List<String> tableList = new ArrayList<String>();
			tableList.add(tableGeneralDetails);
			tableList.add(tableComputerEventRead);
			dataObj = CommonUtil.getPersistence().get(tableList,criteria);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return dataObj;
	}
	

	/**
	 * Matches hostName against NAME or DNS_NAME and adds a domain condition when domainName is not
	 * null; null on error.
	 */
	public static DataObject getComputerDetails(String hostName,String domainName)
	{
		DataObject dataObj = null;
		Table baseTable = Table.getTable(tableGeneralDetails);
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(tableGeneralDetails, "NAME"),hostName,0);
			criteria = criteria.or(new Criteria(Column.getColumn(tableGeneralDetails, "DNS_NAME"),hostName,0));
    		if(domainName != null)
    			criteria = criteria.and(new Criteria(Column.getColumn(tableGeneralDetails, "DOMAIN_NAME"), domainName, 0));
			List<String> tableList = new ArrayList<String>();
			tableList.add(tableGeneralDetails);
			tableList.add(tableComputerEventRead);
			dataObj = CommonUtil.getPersistence().get(tableList,criteria);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return dataObj;
	}
	
	/**
	 * Finds the controller whose event-read row has this SCHEDULE_ID and returns its name and
	 * domain. Empty when there is none or on error.
	 */
	public static Properties getDNSNameForDC(Long scheduleId)
	{
		Properties p = new Properties();
		
		try {
			Criteria crit = new Criteria(
					Column.getColumn(DomainHandler.tableEventDCRead,"SCHEDULE_ID"), 
					scheduleId , 
					0);
			ArrayList<String> tableList = new ArrayList<String>();
			tableList.add(DomainHandler.tableDCName);
			tableList.add(DomainHandler.tableEventDCRead);
			DataObject dataObject = CommonUtil.getPersistence().get(tableList, crit);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getRow(DomainHandler.tableDCName);
				p.put("DOMAIN_CONTROLLER_NAME", (String) row.get("DOMAIN_CONTROLLER_NAME" ));
				p.put("DOMAIN_NAME", (String) row.get("DOMAIN_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return p;
	}

	/**
	 * Returns the domain's controller names in ascending PRIORITY_ID, so the priority-1 controller
	 * comes first. Empty when there are no rows or on error.
	 */
	public static ArrayList<String> getDCNames(String domainName)
	{
		ArrayList<String> dcNameList = new ArrayList<String>();
		try
		{
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable(tableDCName));
			selQuery.addSelectColumn(Column.getColumn(tableDCName,"*"));
			Criteria criteria = new Criteria(Column.getColumn(tableDCName,"DOMAIN_NAME"),domainName,0);
			selQuery.setCriteria(criteria);
			SortColumn srtCol = new SortColumn(Column.getColumn(tableDCName,"PRIORITY_ID"),true);
			selQuery.addSortColumn(srtCol);	    	    
			
			DataObject dcDataObj = CommonUtil.getPersistence().get(selQuery);
			if(dcDataObj.isEmpty())	return dcNameList; 
			Iterator ite = dcDataObj.getRows(tableDCName);
			while(ite.hasNext())
			{    	    			
				Row rw = (Row) ite.next();
				dcNameList.add((String) rw.get("DOMAIN_CONTROLLER_NAME")); 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dcNameList;
	}
	
	/**
	 * Several directory entries can share a controller name. The one with the largest pwdLastSet
	 * is taken, and its first objectGUID is returned. The comparison is strict, so on a tie the
	 * earlier entry stays: pwdLastSet values 100, 300, 300 pick the second entry. A null or empty
	 * list returns null, which the add methods treat as having no GUID.
	 */
	public static String getObjectGuidForDC(ArrayList dcProp)
	{
		String objectGuid = null;
		if(dcProp != null && !dcProp.isEmpty())
		{
			Properties properties = null;
			Long pwdLastSet = 0L;
			// pick the entry with the latest pwdLastSet
			for(int i=0;i<dcProp.size();i++) {
				Properties prop = (Properties)dcProp.get(i);
				ArrayList list = (ArrayList) prop.get("pwdLastSet");
				String temp = (String) list.get(0);
				Long pwdLastSet1 = Long.parseLong(temp);
				if(pwdLastSet1 > pwdLastSet) {
					pwdLastSet = pwdLastSet1;
					properties = prop;
				}	
			}
			ArrayList guidList = (ArrayList)properties.get("objectGUID");
			objectGuid = (String)guidList.get(0);
		}
		return objectGuid;
	}

	 /**
	  * Counts rows for a domain by running a stored SQL text. The CV id for audCvConfig comes from
	  * DBObjectUtil.getUVHValues, and the joined AUDUnionQuery row supplies UNION_COUNT_QUERY. The
	  * method returns the first column of the first result row. Errors are printed and give 0. The
	  * result set, the statement and the connection are closed in that order in finally.
	  */
	 public static long queryExecuter(String audCvConfig,String domainName) throws SQLException{
		   Table baseTable = new Table("AUDSQLQuery");
	   	   Table joinTable = new Table("AUDUnionQuery");
	   	   Connection connection = null;
	   	   PreparedStatement statement=null;
	   	   Long count=0L;
	   	   ResultSet rs=null;
		   try {
			   connection = RelationalAPI.getInstance().getConnection();
			   long cv_id=DBObjectUtil.getUVHValues("AUDCVConfig",audCvConfig);   
			   String unionQuery=null;
		   	   SelectQuery sq = new SelectQueryImpl(baseTable);
		   	   Join join = new Join(baseTable,joinTable,new String[] {"QUERY_ID"},new String[] {"QUERY_ID"},2);
		   	   Criteria cri=new Criteria(Column.getColumn("AUDSQLQuery","CV_ID"), cv_id , 0);
		   	   sq.addJoin(join);
		   	   sq.setCriteria(cri);
		   	   sq.addSelectColumn(Column.getColumn("AUDUnionQuery","*"));
		   	   DataObject dobj=CommonUtil.getPersistence().get(sq);
		   	   Row row=(Row) dobj.getRow("AUDUnionQuery");
		   	   String cv_ids=(String) row.get("UNION_COUNT_QUERY");
		   	   unionQuery=cv_ids;
		   	   // the domain name is bound as a statement parameter
		   	   unionQuery = unionQuery.replace("${domainName}", "?");
		   	   // The ${SCRITERIA} slot is removed together with its AND, so the count runs without
		   	   // that extra condition.
		   	   unionQuery=unionQuery.replace("AND ${SCRITERIA}", "");
		   	   statement=connection.prepareStatement(unionQuery);
		   	   statement.setString(1, domainName);
		   	   rs=statement.executeQuery();
		   	   if(rs.next()){
		   		 count=rs.getLong(1);
		   	   }
		   	   
		   	  }
		   	  catch(Exception ex){
		   		  ex.printStackTrace();
		   	  }
		   	  finally{
		   		  if(rs!=null){
		   		  rs.close();
		   		  }
		   		  if(statement!=null){
		   		  statement.close();
		   		  }
		   		  if(connection!=null){
		   		       connection.close();
		   		  }
		   	  }

		return count;
	 }
	/**
	 * The value of column outputColumn of the configured domain whose column inputColumn equals
	 * inputValue (case ignored); null when no domain matches.
	 */
	public static String getDomainData(String inputColumn, String inputValue, String outputColumn)
	{
		try
		{
			// Only the first matching row is used when several domains match.
			Criteria criteria = new Criteria(Column.getColumn(tableName, inputColumn), inputValue, 0, false);
			DataObject dataObj = CommonUtil.getPersistence().get(tableName, criteria);
			if(!dataObj.isEmpty())
			{
				Object value = dataObj.getFirstRow(tableName).get(outputColumn);
				return value == null ? null : value.toString();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** The configured domain whose naming context is the DN (such as DC=corp,DC=local); null when none is. */
	public static String getDomainName(String defaultNamingContext) throws Exception
	{
		// The match ignores case. Unlike getDomainName(Long), query errors are thrown to the
		// caller.
		DataObject dataObj = CommonUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, "DEFAULT_NAMING_CONTEXT"), defaultNamingContext, 0, false));
		return dataObj.isEmpty() ? null : (String) dataObj.getFirstRow(tableName).get("DOMAIN_NAME");
	}

	/** The domain of a signed-in user's login (AaaLogin.DOMAINNAME); null when the login is unknown. */
	public static String getDomainName(Long loginId)
	{
		try
		{
			// A null DOMAINNAME on the login row is also returned as null; query errors are
			// printed and give null.
			DataObject dataObj = CommonUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0));
			if(!dataObj.isEmpty())
			{
				return (String) dataObj.getFirstRow("AaaLogin").get("DOMAINNAME");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
