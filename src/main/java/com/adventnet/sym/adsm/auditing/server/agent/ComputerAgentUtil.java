package com.adventnet.sym.adsm.auditing.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.dc.AgentInstallDCGuidUpdate;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentReinstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentProprtyUtil;
import com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog.AgentNonSecurityLog;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentConfigSyncByHTTP;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ComputerAgentUtil
{
    private static Logger logger = Logger.getLogger(ComputerAgentUtil.class.getName());
    private static Logger agentLogger = Logger.getLogger("AgentLogger");
    /**
     * Shared resource bundle used by runAgentInstallationJobs for the running-status text; it is
     * assigned in the static block below, not here. Methods that take their own rb parameter
     * shadow this field, so the parameter reaches AutoAddAgent while runAgentInstallationJobs
     * still reads this static one.
     */
    private static AdventNetResourceBundle rb = null;
    private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance();
    /**
     * Read once when the class loads, so changing the system parameter later has no effect until
     * restart. When false, getServerAgent never fills agentHashmap, and the cache-based updates in
     * updateDomainCredentialInAgentCache find nothing to change.
     */
    private static boolean useAgentObjectCache  = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("USE_AGENT_OBJECT_CACHE"));
    /**
     * Object GUID to agent authentication ID. Filled by cacheAgentUUID and addAgentUUID and read
     * by getAgentUUID; entries are only added or overwritten here, never removed.
     */
    public static HashMap<String,String> agentUUID = new  HashMap<String,String>();
    /**
     * Static initializers run in textual order, so this block runs after the fields above are set
     * but before agentHashmap below is created.
     */
    static
    {
    	rb = ResourceBundleMgr.getInstance().getBundle();
    }
    /**
     * Lazy holder idiom: the JVM creates INSTANCE the first time getInstance touches this class,
     * and class initialization makes that creation happen once. The instance is needed only for
     * the non-static getEnabledServers.
     */
    private static class SingletonHolder
    {
      public static final ComputerAgentUtil INSTANCE = new ComputerAgentUtil();
    }
    public static ComputerAgentUtil getInstance()
    {
      return SingletonHolder.INSTANCE;
    }
    /**
     * GUID-keyed cache of agent objects, used only when useAgentObjectCache is true. The same
     * ComputerAgent object is handed to every caller with that GUID, so setters called on it (such
     * as the credential update below) are seen by all of them.
     */
    public static HashMap<String,ComputerAgent> agentHashmap = new  HashMap<String,ComputerAgent>();
    /**
     * Returns null for a null GUID. With caching on, the first call for a GUID builds the agent
     * and later calls return that same object, ignoring any different isDC, isWG or objectClass
     * they pass; with caching off, each call builds a new agent.
     */
    public static ComputerAgent getServerAgent(String objectGuid, boolean isDC, boolean isWG, String objectClass)
    {
    	ComputerAgent serverAgentObject = null;
    	if(objectGuid != null)
   		{
    		if(useAgentObjectCache){
        		if(agentHashmap.get(objectGuid) == null)
        		{
					serverAgentObject = new ComputerAgent(objectGuid, isDC, isWG, objectClass);
					agentHashmap.put(objectGuid, serverAgentObject);
        		}
        		else
        		{
        			serverAgentObject = agentHashmap.get(objectGuid);
        		}
    		}
    		else{
    			serverAgentObject = new ComputerAgent(objectGuid, isDC, isWG, objectClass);
    		}
   		}
    	return serverAgentObject;
    }
    /**
     * Loads authentication IDs into agentUUID from AUDAgentMSIDetails rows whose INSTALL_STATUS
     * equals "t". With specific true the query is narrowed to the one GUID. Returns false only
     * when the query finds no rows; an exception is printed and the method still returns true.
     */
    public static Boolean cacheAgentUUID(Boolean specific,String objectGUID) throws Exception 
    {
    	Criteria CacheCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "INSTALL_STATUS", "t", 0);
        boolean isCompleted = true;
        try
        {
        	if(specific)
        	{
        		CacheCriteria = CacheCriteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails","OBJECT_GUID", objectGUID, 0));
        	}
        	DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", CacheCriteria);
        	 // When two rows share a GUID, the later row's ID overwrites the earlier one in the
        	 // map.
        	 if(!dataObject.isEmpty())
        	 {
                 Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
                 Row agentRow = null;
                 while(it.hasNext())
                 {
                 	agentRow = (Row)it.next();
                 	String agentGUID = (String)agentRow.get("OBJECT_GUID");
                 	String agentUUID = (String)agentRow.get("AGENT_AUTHENTICATION_ID");
                 	addAgentUUID(agentGUID, agentUUID);
                 }
        	 }else{
        		 isCompleted = false;
        	 }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return isCompleted;        
    }
    
    public static void addAgentUUID(String objectGUID, String agentAuthenticationID){
    	agentUUID.put(objectGUID, agentAuthenticationID);
    }
    
    /**
     * Looks in the in-memory map first and only hits the database on a miss, loading just that
     * GUID. If the GUID is still unknown it logs the miss with the current call stack. The
     * fallback value is not stored, so each call for the same unknown GUID returns a different
     * random ID.
     */
    public static String getAgentUUID(String objectGUID){
		if(agentUUID.get(objectGUID) != null){
			return agentUUID.get(objectGUID) ; 
		}
		try
		{
			// cacheAgentUUID returns true whenever a row matched, so the map lookup here returns
			// the stored ID, or null if that row held no ID.
			if(cacheAgentUUID(true, objectGUID))
				return agentUUID.get(objectGUID) ;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	agentLogger.info("Agent not available with this objectGuid "+objectGUID);
    	stackPrinter();
    	// Fallback authentication id for an unknown agent
    	return java.util.UUID.randomUUID().toString() ;
    }
    
    /**
     * Logs the current thread's stack, one frame per CRLF-separated line. The list also holds the
     * frames for getStackTrace and this method itself, which sit on top.
     */
    public static void stackPrinter(){
    	String str="";    	
    	StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    	for (int i = 0; i < stackTraceElements.length; i++) {
    	    StackTraceElement stackTraceElement = stackTraceElements[i];
    	    str += stackTraceElement.toString()+"\r\n";
    	}
    	agentLogger.info("Agent Auth Id StackTrace "+str);
    }
    
    /**
     * Builds a new agent each call without touching agentHashmap; the object class passed to the
     * constructor is the fixed string "guid".
     */
    static ComputerAgent createAgentObject(String objectGuid, boolean isDC, boolean isWG, String objectClass){
    	return new ComputerAgent(objectGuid,isDC,isWG,"guid");
    }

    /**
     * Empties the whole agent cache, so the next getServerAgent call for any GUID builds a fresh
     * object. Returns true once clear completes, false only if clear threw.
     */
    public static boolean resetAgentHashMap() throws Exception {
        boolean isClear = false;
        try {
            agentHashmap.clear();
            isClear = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isClear;
    }

    /**
     * Drops one GUID from the agent cache; a GUID that is not cached is left alone. Has the same
     * effect as deleteAgentObject.
     */
    public static void removeAgentHashMap(String objectGuid) throws Exception {
        try {
            if (ComputerAgentUtil.agentHashmap.containsKey(objectGuid)) {
                ComputerAgentUtil.agentHashmap.remove(objectGuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the GUID from the agent cache and returns 1 whether or not it was present.
     */
    public static int deleteAgentObject(String objectGuid) {
        ComputerAgentUtil.agentHashmap.remove(objectGuid);
        return 1;
    }
    
	/**
	 * Resolves a Windows agent that has contacted the server into a ComputerAgent. Lookup order:
	 * the agent install table, then non-deleted AD computer records, then the workgroup table when
	 * the domain is "workgroup", and otherwise a background new-computer arrival when
	 * auto-configuration is on. Returns null when the domain is not configured, when nothing
	 * matches, when the server is not configured and auto-configuration is off, or on any
	 * exception.
	 */
	public static ComputerAgent getServerAgentObject(String serverFLATName, String domainName, boolean useFlatName, String serverDNSName, String agentBuildNumber, final AdventNetResourceBundle rb)
	{
		ComputerAgent serverAgent = null;
		DataObject dataObject = null;
		DataObject compuObject = null;
		boolean isServerAdded = true;
		boolean changeFetchModeForAutoConfigServer = false;
		String tempDomainName = domainName;
		try
		{
			// The caller passes a DNS domain name; the tables below are keyed by the configured
			// domain name, so a null result means the domain is not set up and the whole lookup is
			// skipped.
			domainName = getConfiguredDomainName(domainName);
			if (domainName != null) {
				dataObject = getAgentMSIObject(serverFLATName, domainName, useFlatName, serverDNSName);
				if(!dataObject.isEmpty())
				 {
					Row row = dataObject.getRow("AUDAgentMSIDetails");
					String objectGuid = (String)row.get("OBJECT_GUID");
					Long machineType= (Long)row.get("MACHINE_TYPE_LONG");
					// MACHINE_TYPE_LONG is a bit set: bit value 1 marks a DC and 4194304 marks a
					// workgroup machine. For example, 4194305 sets both flags, and then
					// getComputerConfiguredStatus takes its DC branch because it tests isDC first.
					boolean isDC =(machineType & 1) ==1 ;
					boolean isWG = (machineType & 4194304) == 4194304;
					// An unconfigured DC may still have a row in AUDDCEventRead under a different
					// GUID, so the block below looks it up by its DC ID instead and, when found,
					// treats it as configured and schedules a GUID refresh.
					boolean isConfigured = getComputerConfiguredStatus(objectGuid,isDC,isWG,false);
					boolean needToUpdateGuid = false;
					if (!isConfigured && isDC) {
						Long domainControllerId = AgentStatusUpdate.getDomainControllerId(serverFLATName, serverDNSName, domainName);
						Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", domainControllerId, 0);
						DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
						if (dcObject != null) {
							isConfigured = true;
							needToUpdateGuid = true;
							agentLogger.info("Object Guid Value For :" + serverDNSName + " domainName : " + domainName + " is Not Updated ");
						}
					}
					// With auto-configuration on, an unconfigured server is added to the product
					// using a role and OS picked from its machine-type bits. The flag set here
					// also makes the fetch-mode change run after both lookup branches.
					if(AutoAddAgent.autoConfigureServer)
					{
						changeFetchModeForAutoConfigServer = true;
						if(!isConfigured)
						{
							String computerName = (String)row.get("AGENT_NAME");
							agentLogger.info("Server available in audagentmsidetails (might be deleted), But not configured in product, So we are going to configure : ServerName :"+computerName+" DomainName :"+domainName);
							HashMap<String, String> serverMap = getServerRoleAndOS(machineType);
							AutoAddAgent.configureServerIntoProduct(domainName, computerName, objectGuid, serverMap.get("role"), serverMap.get("operatingSystem"), rb);
						}
					}
					else
					{
						// With auto-configuration off, an unconfigured server is only logged;
						// clearing isServerAdded keeps the agent object from being built, so null
						// is returned.
						if(!isConfigured)
						{
							agentLogger.info("Server not configured in product,But agent installed on server. Need to enable auto configuration to configure in product : ServerName :"+serverFLATName+" DomainName :"+domainName);
							isServerAdded = false;
						}
					}
					// Refreshes the stored DC GUID before the agent object is built, so it is
					// built from the row the DC ID lookup found.
					if(needToUpdateGuid)
					{
						updateDCGuid(serverFLATName,serverDNSName,domainName);
					}
					if(isServerAdded)
					{
						serverAgent = getServerAgent(objectGuid,isDC,isWG,"guid");
						// The install jobs run only when the agent object has a server ID.
						if(serverAgent != null && serverAgent.getServerId() != null)
						{
							runAgentInstallationJobs(serverAgent, agentBuildNumber);
						}
					}
				 }
				else
				{
					// No install-table row: fall back to the AD computer record, matched by SAM
					// account name, DNS name or flat name within the domain.
					compuObject = getComGeneralDetailsObject(serverFLATName, domainName, useFlatName, serverDNSName);
					if(!compuObject.isEmpty()) 
					{	
						// Several records can match one name; getComputerObjectRow then asks the
						// directory for the current object GUID to pick one.
						Row computerRow = getComputerObjectRow(compuObject, serverFLATName, domainName);
						String objectGuid = (String)computerRow.get("OBJECT_GUID");
						String role = (String)computerRow.get("ROLE");
						// Both writable and read-only domain controllers count as DCs here,
						// compared without regard to case.
						boolean isDC = (role.equalsIgnoreCase("DomainController") || role.equalsIgnoreCase("Read-only DomainController"));
						boolean isConfigured = getComputerConfiguredStatus(objectGuid,isDC,false,false);
						boolean needToUpdateGuid = false;
						if (!isConfigured && isDC) {
							Long domainControllerId = AgentStatusUpdate.getDomainControllerId(serverFLATName, serverDNSName, domainName);
							Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", domainControllerId, 0);
							DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
							if (dcObject != null) {
								isConfigured = true;
								needToUpdateGuid = true;
								agentLogger.info("Object Guid Value For :" + serverDNSName + " domainName : " + domainName + " is Not Updated ");
							}
						}
						// Same configure-or-skip decision as the install-table branch, but role
						// and OS come from the AD computer record rather than from machine-type
						// bits.
						if(AutoAddAgent.autoConfigureServer)
						{
							changeFetchModeForAutoConfigServer = true;
							if(!isConfigured)
							{
								String computerName = (String)computerRow.get("NAME");
								String operatingSystem = (String)computerRow.get("OPERATING_SYSTEM");
								agentLogger.info("Server Already synched with adauditplus,But not configured, So we are going to configure server :"+computerName+" :DomainName :"+domainName);
								AutoAddAgent.configureServerIntoProduct(domainName, computerName, objectGuid, role, operatingSystem, rb);
							}
						}
						else
						{
							// Returns straight away, so neither the GUID refresh nor the install
							// jobs run for this server.
							if(!isConfigured)
							{
								agentLogger.info("Server not configured in product,But agent installed on server. Need to enable auto configuration to configure in product : ServerName :"+serverFLATName+" DomainName :"+domainName);
								return null;
							}
						}
						if(needToUpdateGuid)
						{
							// Uses the name, DNS name and domain stored on the AD record, not the
							// names the agent reported.
							updateDCGuid((String)computerRow.get("NAME"), (String)computerRow.get("DNS_NAME"), (String)computerRow.get("DOMAIN_NAME"));
						}
						serverAgent = getServerAgent(objectGuid, isDC, false,"guid");
						// Updates the non-security log computer GUID for the new agent before the
						// install jobs run.
						AgentInstallDCGuidUpdate.updateNonSecurityLogComputerGuid(serverAgent, true);
						runAgentInstallationJobs(serverAgent, agentBuildNumber);
					
					}
					else if(domainName.equalsIgnoreCase("workgroup")){   //No I18N

						Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead","NAME",serverFLATName,0);
						dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
						String machineGuid = null;
						 if(!dataObject.isEmpty()){
							Row r = dataObject.getFirstRow("AUDWorkGroupEventRead"); 
							machineGuid = r.get("MACHINE_GUID").toString();
							serverAgent = ComputerAgentUtil.getServerAgent( machineGuid,false,true,"guid");
							AgentInstallDCGuidUpdate.updateNonSecurityLogComputerGuid(serverAgent, true);
							runAgentInstallationJobs(serverAgent, agentBuildNumber);
						}else{
							agentLogger.info("Workgroup not configured in product : ServerName :"+serverFLATName+" DomainName :"+domainName);
						}
					}
					else
					{
						// Unknown computer: with auto-configuration on, new-computer arrival is
						// handed to a separate thread so this call returns without waiting;
						// serverAgent stays null for this call.
						if(AutoAddAgent.autoConfigureServer)
						{
							final String domainNameFinal = domainName;
							final String serverNameFinal = serverFLATName;
							Thread thread = new Thread(new Runnable ()
							{
								public void run()
								{
									AutoAddAgent.newComputerArrival(domainNameFinal, serverNameFinal, false, rb);
								}
							});
							thread.setName("installUninstallAgentThread");
							thread.start();
						}
						else
						{
							agentLogger.info("Computer object not synched with adauditplus (It's not configured). Need to enable auto configuration to configure in product : ServerName :"+serverFLATName+" DomainName :"+domainName);
						}
					}
				}
				// Runs only when auto-configuration was on and one of the first two lookups
				// matched.
				if(changeFetchModeForAutoConfigServer )
				{
					AutoAddAgent.changeFetchModeForConfiguredServer(serverAgent);
				}
			}
			else
			{
				logger.info("Domain not configured, serverFLATName : "+serverFLATName+" serverDNSName :"+serverDNSName+" DomainName :"+tempDomainName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serverAgent;
	}
	
	/**
	 * Finds the install-table row whose AGENT_NAME or SERVER_DNS_NAME equals either the flat or
	 * the DNS name, limited to the domain. The four name tests are ORed first and then ANDed with
	 * the domain test, so a name match in another domain is excluded.
	 */
	private static DataObject getAgentMSIObject(String serverFLATName, String domainName, boolean useFlatName, String serverDNSName) throws Exception
	{
		//Search based on FlatName and DNSName 
		Criteria flatDNSNameCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_NAME", serverFLATName, 0);
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_NAME", serverDNSName, 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "SERVER_DNS_NAME", serverFLATName, 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "SERVER_DNS_NAME", serverDNSName, 0));
		Criteria domainCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "DOMAIN_NAME", domainName, 0);
		Criteria finalCriteria = flatDNSNameCriteria.and(domainCriteria);
		return DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", finalCriteria);
	}
	
	/**
	 * Searches non-deleted AD computer records in the domain. SAM account names of computer
	 * accounts end in "$", so "SRV01" is searched as "SRV01$". The NAME column is tested only
	 * against the flat name.
	 */
	private static DataObject getComGeneralDetailsObject(String serverFLATName, String domainName, boolean useFlatName, String serverDNSName) throws Exception
	{
		//Search based on FlatName and DNSName 
		Criteria flatDNSNameCriteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "SAM_ACCOUNT_NAME", serverFLATName+"$", 0);
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "SAM_ACCOUNT_NAME", serverDNSName+"$", 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DNS_NAME", serverFLATName, 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DNS_NAME", serverDNSName, 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "NAME", serverFLATName, 0));  
		Criteria domainCrit = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DOMAIN_NAME", domainName, 0);
		domainCrit = domainCrit.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "IS_DELETED", 0, 0));
		Criteria finalCriteria = flatDNSNameCriteria.and(domainCrit);
		return DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", finalCriteria);
	}
	
	/**
	 * Returns the only row when one record matches. With several, it reads the object GUID from
	 * the directory and picks the matching cached row. Returns null when there are no rows, when
	 * the directory lookup returns nothing, or when no cached row has that GUID.
	 */
	private static Row getComputerObjectRow(DataObject dataObject, String serverDnsName, String domainName) throws Exception
	{
		int rowCount = dataObject.size("ADSMComputerGeneralDetails");
		Row computerRow = null;
		if(rowCount == 1)
		{
			computerRow = dataObject.getRow("ADSMComputerGeneralDetails");
		}
		else if(rowCount > 1)
		{
			 
			logger.info("Computer has multiple objectguids,So we are running LDAP query to get latest object guid " +serverDnsName+" : domainName " + domainName);
			Properties properties = AutoAddAgent.getServerInfo(serverDnsName,domainName);
			if(properties != null)
			{
				// Only the first value of the objectGUID attribute list is used.
				Criteria objectGuidCriteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "OBJECT_GUID", (String)((ArrayList)properties.get("objectGUID")).get(0), 0);
				computerRow = dataObject.getRow("ADSMComputerGeneralDetails", objectGuidCriteria);
			}
			else
			{
				agentLogger.info("Not able to get server properties for computerName :"+serverDnsName+" domainName : "+domainName);
			}
		}
		return computerRow;
	}
	
	/**
	 * Resolves the DC ID from the names and asks AgentInstallDCGuidUpdate to refresh that DC's
	 * GUID. It then returns the GUID now stored for the ID; both callers in this class do not use
	 * it.
	 */
	private static String updateDCGuid(String name, String serverDNSName, String domainName) throws Exception
	{
		Long domainControllerId = AgentStatusUpdate.getDomainControllerId(name, serverDNSName, domainName);
		AgentInstallDCGuidUpdate.updateDCGuid(new ArrayList<Long>(Arrays.asList(domainControllerId)));
		return AgentUtil.getObjectGuidFromDcId(domainControllerId);
	}
	
	private static HashMap<String, String> getServerRoleAndOS(Long machineType)
	{
		HashMap<String, String> serverMap= new HashMap<String, String>();
		if((machineType & 16) == 16)
		{
			serverMap.put("role","WorkStation or Server");
			serverMap.put("operatingSystem","Windows Server");
		}
		else if((machineType & 1) == 1)
		{
			serverMap.put("role","DomainController");
			serverMap.put("operatingSystem","Windows Server 2012 R2 Standard");
		}
		else
		{
			serverMap.put("role","WorkStation or Server");
			serverMap.put("operatingSystem","Windows 10 Pro");
		}
		return serverMap;
	}
	
	/**
	 * Maps a DNS domain name to the DOMAIN_NAME stored in ADSMDomainConfiguration. Returns null
	 * when the domain is not configured or the stored name is null or empty, and callers treat
	 * null as "domain not configured".
	 */
	private static String getConfiguredDomainName(String domainName) throws Exception
	{
		String configuredDomainName = null;
		DataObject domainObject = DataObjectUtill.getDataObject("ADSMDomainConfiguration", "DOMAIN_DNS_NAME", domainName, 0);
		 if(!domainObject.isEmpty())
		 {
			Row domainRow = domainObject.getRow("ADSMDomainConfiguration");
			String domainNameInDB = (String)domainRow.get("DOMAIN_NAME");
			if(domainNameInDB != null && !domainNameInDB.isEmpty())
			{
				configuredDomainName = domainNameInDB;
			}
		 }
		return configuredDomainName;
	}
	
	/**
	 * Records a successful install in a fixed order: install-table details with INSTALL status,
	 * job status success with the localized running text, the installation flag, and agent status
	 * running. For Windows agents it then pushes the build number to the agent's registry over the
	 * HTTP config sync. Any failure in a step throws to the caller, which catches it and stops the
	 * steps that follow.
	 */
	private static void runAgentInstallationJobs(ComputerAgent serverAgent, String agentBuildNumber) throws Exception
	{
		AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.INSTALL.toValue(), agentBuildNumber, true);
		AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(AgentStatus.AGENT_RUNNING.toString()));
		AgentStatusUpdate.updateAgentInsllation(serverAgent, true);
		AgentStatusUpdate.updateAgentStatusUtil(serverAgent, AgentStatus.AGENT_RUNNING.toValue().toString(), true, true, true);
		JSONObject buildJson = new JSONObject();
		ManageAgentProprtyUtil.getAgentPropertyName();
		if(serverAgent.getIsWindows())
		{
			buildJson.put("Build",agentBuildNumber);
			AgentConfigSyncByHTTP.updateRegistryDetails(serverAgent, buildJson);
		}
	}
	/**
	 * Checks whether the GUID has a row in the event-read table for its kind: DC, else workgroup
	 * (keyed by MACHINE_GUID), else computer. isDC wins when both flags are set. With
	 * needToCheckAgentstatus true, the row must also have IS_AGENT true. Returns false on
	 * exception.
	 */
	public static boolean getComputerConfiguredStatus(String objectGuid,boolean isDC,boolean isWG,boolean needToCheckAgentstatus) throws Exception
	{
		DataObject dataObject = null;
		boolean isConfigured = false;
		try 
		{
			if(isDC)
			{
				Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "OBJECT_GUID", objectGuid, 0);
				if(needToCheckAgentstatus)
				{
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", true, 0));
				}
				dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
				if(!dataObject.isEmpty())
				{
					isConfigured = true;
				}
			}
			else if(isWG)
			{
				Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "MACHINE_GUID", objectGuid, 0);
				if(needToCheckAgentstatus)
				{
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", true, 0));
				}
				dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
				if(!dataObject.isEmpty())
				{
					isConfigured = true;
				}
			}
			else
			{
				Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", objectGuid, 0);
				if(needToCheckAgentstatus)
				{
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", true, 0));
				}
				dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
				if(!dataObject.isEmpty())
				{
					isConfigured = true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return isConfigured;
	}	

    /**
     * Builds the numeric machine-type string that is stored on the agent and returned. The DC
     * branch starts from 2 when the schedule ADMIN_STATUS is 4 and from 1 otherwise. It adds 16384
     * when FIM is enabled for the machine, the domain and that type, then adds this GUID's
     * computer-table type. For example, a DC with status 4 and FIM on, plus a computer-table type
     * of 16, gives 2+16384+16 = 16402.
     */
    public static String getMachineType(final ComputerAgent serverAgent) {
        String machineType = null;
        Long machineTypeInt = 0L;
        boolean isDC = false;
        boolean isWG = false;
        try {
            isDC = serverAgent.getServerIsDC();
            isWG = serverAgent.getServerIsWG();
            if (isDC) {
                final Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), (Object)serverAgent.getServerObjectGuid(), 0);
                final DataObject listObj = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
                if (!listObj.isEmpty()) {
                    final Row rw = listObj.getRow("AUDDCEventRead");
                    final Long scheduleId = (Long) rw.get("SCHEDULE_ID");
                    final Criteria crit2 = new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), (Object)scheduleId, 0);
                    final DataObject listObj2 = CommonUtil.getPersistence().get("Scheduled_Task", crit2);
                    if (!listObj2.isEmpty()) {
                        final Row rw2 = listObj2.getRow("Scheduled_Task");
                        final Integer adminStatus = (Integer) rw2.get("ADMIN_STATUS");
                        if (adminStatus == 4) {
                            machineTypeInt = 2L;
                        }
                        else {
                            machineTypeInt = 1L;
                        }

                        Integer isFIMEnabled = EventDataUtil.isFIMEnabled(serverAgent.getServerName(), serverAgent.getServerDomainName());
                        // The machine-level flag must equal 1 and both domain-level checks must
                        // pass; the machine-type check receives the value built so far, before the
                        // cross-table type is added.
                        if (isFIMEnabled == 1 && FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(serverAgent.getServerDomainName()) && FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(serverAgent.getServerDomainName(), machineTypeInt)) {
                            machineTypeInt += 16384L;
                        }

                        // Passing false reads this GUID's agent row in the computer table, so a
                        // machine registered both as a DC and as a computer agent reports both
                        // types added together; 0 means no such row.
                        Long fsMcType = getDCandFSAgentMachineType(serverAgent.getServerObjectGuid(), false);

                        if (fsMcType != 0L) {
                            machineTypeInt += fsMcType;
                        }

                    }
                }
            }
            else if (isWG) {
                // Workgroup machines start from their stored MACHINE_TYPE_LONG and have one of two
                // schedule bits ORed in. OR leaves the value unchanged when the bit is already
                // set, unlike the additions used for the FIM bit.
                final Criteria crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "MACHINE_GUID"), (Object) serverAgent.getServerObjectGuid(), 0);
                final DataObject machineObj = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", crit);
                if (!machineObj.isEmpty()) {
                    final Row rw = machineObj.getRow("AUDWorkGroupEventRead");
                    final Long scheduleId = (Long) rw.get("SCHEDULE_ID");
                    machineTypeInt = (Long) rw.get("MACHINE_TYPE_LONG");
                    final Criteria crit2 = new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), (Object) scheduleId, 0);
                    final DataObject listObj2 = CommonUtil.getPersistence().get("Scheduled_Task", crit2);
                    if (!listObj2.isEmpty()) {
                        final Row rw2 = listObj2.getRow("Scheduled_Task");
                        final Integer adminStatus = (Integer) rw2.get("ADMIN_STATUS");
                        if (adminStatus == 4) {
                            machineTypeInt |= 8388608L;
                        }
                        else {
                            machineTypeInt |= 4194304L;
                        }

                        // Workgroup FIM settings are looked up under the fixed domain name
                        // "WorkGroup" and the machine name stored in the row, not the agent's own
                        // domain.
                        String domainName = "WorkGroup";  // No I18N
                        String machineName = (String)rw.get("NAME");  // No I18N

                        Integer isFIMEnabled = EventDataUtil.isFIMEnabled(machineName, domainName);   // No I18N
                        if(isFIMEnabled == 1 && FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(domainName) && FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(domainName, machineTypeInt)){
                            machineTypeInt += 16384L;
                        }
                    }
                }
            }
            else {
                // Member computers start from their stored MACHINE_TYPE_LONG; no schedule status
                // is read in this branch.
                final Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), (Object)serverAgent.getServerObjectGuid(), 0);
                final DataObject machineObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
                if (!machineObj.isEmpty()) {
                    final Row rw = machineObj.getRow("AUDComputerEventRead");

                    machineTypeInt = (Long) rw.get("MACHINE_TYPE_LONG");

                    String domainName = serverAgent.getServerDomainName();  // No I18N
                    String machineName = serverAgent.getServerName();  // No I18N

                    Integer isFIMEnabled = EventDataUtil.isFIMEnabled(machineName, domainName);   // No I18N
                    if(isFIMEnabled == 1 && FILE_INTEGRITY_MANAGER.isFIMEnabledInDomain(domainName) && FILE_INTEGRITY_MANAGER.isFIMEnabledForMachineType(domainName, machineTypeInt)){
                        machineTypeInt += 16384L;
                    }

                    // Passing true reads the DC-table agent row for the same GUID (1 or 2 by
                    // schedule state), so a computer that also runs as a DC agent has that value
                    // added.
                    Long dcMcType = getDCandFSAgentMachineType(serverAgent.getServerObjectGuid(), true);  // No I18N

                    if (dcMcType != 0L) {
                        machineTypeInt += dcMcType;
                    }
                    
                }
            }

            // Added for every kind of machine, including when no event-read row was found, in
            // which case the result is just this value.
            final JSONObject nonSecurityLogObject = AgentNonSecurityLog.getNonSecurityLogNames(serverAgent);
            machineTypeInt += nonSecurityLogObject.getLong("NonSecurityLogMachineType");  // No I18N
            machineType = machineTypeInt.toString();
    	}
    	catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after an exception, so the agent's stored machine type is set to null when the
        // calculation failed.
        serverAgent.setServerMachineType(machineType);
        return machineType;
    }

    /**
     * True only when AUDDCEventRead has a row for the GUID with IS_AGENT true; false when there is
     * none or the query throws.
     */
    public static boolean isFSandDCAgent(final String serverObjectGuid) {
        boolean isDC = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), (Object)serverObjectGuid, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDDCEventRead", "IS_AGENT"), (Object)true, 0));  // No I18N
            final DataObject machineObj = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
            if(!machineObj.isEmpty()){
                isDC = true;
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return isDC;
    }

    /**
     * Returns 0 when no agent row exists or on exception. With isDCMtype true the result comes
     * from the DC table as 1 or 2; otherwise it is the computer table's MACHINE_TYPE_LONG.
     * getMachineType queries the opposite table to the machine's own kind.
     */
    public static Long getDCandFSAgentMachineType(final String serverObjectGuid, final Boolean isDCMtype) {
        Long machineType = 0L;
        try {
            if (isDCMtype) {
                Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), (Object)serverObjectGuid, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("AUDDCEventRead", "IS_AGENT"), (Object)true, 0));  // No I18N
                final DataObject machineObj = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
                if (!machineObj.isEmpty()) {
                    final Row row = machineObj.getRow("AUDDCEventRead");
                    // 1 when the DC schedule is enabled, 2 otherwise
                    Long scheduleId = (Long)row.get("SCHEDULE_ID");
                    String status = SchedulerUtil.getStatus(scheduleId);
                    if(status != null && status.equals("Enabled"))
                        machineType = 1L;
                    else
                        machineType = 2L;
                }
            }
            else {
                Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), (Object)serverObjectGuid, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead", "IS_AGENT"), (Object)true, 0));  // No I18N
                final DataObject machineObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
                if (!machineObj.isEmpty()) {
                    final Row rw = machineObj.getRow("AUDComputerEventRead");
                    machineType = (Long) rw.get("MACHINE_TYPE_LONG");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return machineType;
    }

    /**
     * Returns the DOMAIN_CONTROLLER_ID of the DC-table row for this GUID with IS_AGENT true, or 0
     * when there is no such row or the query fails.
     */
    public static Long getDcIdFromGuid(final String serverObjectGuid) {
        Long dcId = 0L;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), (Object)serverObjectGuid, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDDCEventRead", "IS_AGENT"), (Object)true, 0));  // No I18N
            final DataObject machineObj = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
            if (!machineObj.isEmpty()) {
                final Row row = machineObj.getRow("AUDDCEventRead");
                dcId = (Long) row.get("DOMAIN_CONTROLLER_ID");  // No I18N
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return dcId;
    }

    /**
     * True only when the DC-table row for the GUID has both IS_AGENT and SM_STATUS true.
     */
    public static boolean getSMEnabledStatus(final String serverObjectGuid) {
        boolean isSMConfigured = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), (Object)serverObjectGuid, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDDCEventRead", "IS_AGENT"), (Object)true, 0));  // No I18N
            criteria = criteria.and(new Criteria(Column.getColumn("AUDDCEventRead", "SM_STATUS"), (Object)true, 0));  // No I18N
            final DataObject machineObj = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
            if (!machineObj.isEmpty()) {
                isSMConfigured = true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return isSMConfigured;
    }

    /**
     * Instance method, reached through getInstance. The servers to check are selected by
     * objectGuidList when useGuid is true and by computerIdList otherwise. The list not selected
     * is never read, so it may be null. Returns an empty list when no rows match.
     */
    public ArrayList<Object> getEnabledServers(final ArrayList<Long> computerIdList, final boolean isDC, final boolean isWG, long machineType, final ArrayList<String> objectGuidList, final boolean useGuid) throws Exception {
        ArrayList<Object> enabledDcList = new ArrayList<Object>();
        // DC branch: event-read rows are joined through Schedule to Scheduled_Task so that each
        // DC's ADMIN_STATUS can be read in one query; machineType is not used in this branch.
        if (isDC) {
            final Table baseTable = Table.getTable("AUDDCEventRead");
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(baseTable);
            Criteria criteria = null;
            if (useGuid) {
                criteria = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), (Object)objectGuidList.toArray(), 8);  // No I18N
            }
            else {
                criteria = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), (Object)computerIdList.toArray(new Long[computerIdList.size()]), 8);  // No I18N
            }
            final Join dcScheduleJoin = new Join("AUDDCEventRead", "Schedule", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 1);  // No I18N
            final Join scheduleTaskJoin = new Join("Schedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 1);  // No I18N
            query.setCriteria(criteria);
            query.addJoin(dcScheduleJoin);
            query.addJoin(scheduleTaskJoin);
            query.addSelectColumn(Column.getColumn(DomainHandler.tableEventDCRead, "*"));  // No I18N
            query.addSelectColumn(Column.getColumn("Schedule", "*"));  // No I18N
            query.addSelectColumn(Column.getColumn("Scheduled_Task", "*"));  // No I18N
            final DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                final Iterator<?> it = dataObject.getRows("Scheduled_Task");  // No I18N
                Row scheduleRow = null;
                final ArrayList<Long> enabledScheduleIdList = new ArrayList<Long>();
                while (it.hasNext()) {
                    scheduleRow = (Row)it.next();
                    final Integer adminStatus = (Integer) scheduleRow.get("ADMIN_STATUS");  // No I18N
                    // Only schedules with ADMIN_STATUS 3 are collected, and their schedule IDs go
                    // into enabledScheduleIdList.
                    if (adminStatus == 3) {
                        if (useGuid) {
                            final Criteria criteria2 = DataObjectUtill.generateCriteria("AUDDCEventRead", "SCHEDULE_ID", (Long) scheduleRow.get("SCHEDULE_ID"), 0);  // No I18N
                            final Row dcRow = dataObject.getRow("AUDDCEventRead", criteria2);  // No I18N
                            enabledDcList.add((Object)(String) dcRow.get("OBJECT_GUID"));  // No I18N
                        }
                        else {
                            enabledDcList.add((Object)(Long) scheduleRow.get("SCHEDULE_ID"));  // No I18N
                        }
                        enabledScheduleIdList.add((Long) scheduleRow.get("SCHEDULE_ID"));
                    }
                }
                // The returned list is the one AgentUtil builds from the collected schedule IDs,
                // mapped back to DC IDs, and with useGuid true further mapped to object GUIDs.
                enabledDcList = (ArrayList<Object>) (ArrayList) AgentUtil.getDCIdsFromScheduleId(enabledScheduleIdList);
                if (useGuid) {
                    enabledDcList = (ArrayList<Object>) (ArrayList) AgentUtil.getObjectGuidListFromServerList((ArrayList<Long>) (ArrayList) enabledDcList, true, false);
                }
            }
        }
        else if (isWG) {
            // The shift moves the wanted type to the next bit up before the test. For example,
            // machineType 1 becomes 2: a row with MACHINE_TYPE_LONG 3 has 3 & 2 = 2 and is
            // skipped, while a row with 1 has 1 & 2 = 0 and is included.
            machineType <<= 1;
            Criteria criteria = null;
            if (useGuid) {
                criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "MACHINE_GUID", (Object[])objectGuidList.toArray(), 8);  // No I18N
            }
            else {
                criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", (Object[])computerIdList.toArray(new Long[computerIdList.size()]), 8);  // No I18N
            }
            final DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);  // No I18N
            if (!dataObject.isEmpty()) {
                final Iterator<?> it2 = dataObject.getRows("AUDWorkGroupEventRead");  // No I18N
                Row scheduleRow2 = null;
                while (it2.hasNext()) {
                    scheduleRow2 = (Row)it2.next();
                    final Long computerMachineType = (Long) scheduleRow2.get("MACHINE_TYPE_LONG");  // No I18N
                    // A row is included when any bit of the shifted mask is missing from its
                    // machine type.
                    if ((computerMachineType & machineType) != machineType) {
                        if (useGuid) {
                            enabledDcList.add((Object)scheduleRow2.get("MACHINE_GUID"));  // No I18N
                        }
                        else {
                            enabledDcList.add((Object)(Long) scheduleRow2.get("COMPUTER_ID"));  // No I18N
                        }
                    }
                }
            }
        }
        else {
            // Same shifted-bit filter as the workgroup branch, applied to member computers keyed
            // by OBJECT_GUID or COMPUTER_ID.
            machineType <<= 1;
            Criteria criteria = null;
            if (useGuid) {
                criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", (Object[])objectGuidList.toArray(), 8);  // No I18N
            }
            else {
                criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", (Object[])computerIdList.toArray(new Long[computerIdList.size()]), 8);  // No I18N
            }
            final DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
            if (!dataObject.isEmpty()) {
                final Iterator<?> it2 = dataObject.getRows("AUDComputerEventRead");  // No I18N
                Row scheduleRow2 = null;
                while (it2.hasNext()) {
                    scheduleRow2 = (Row)it2.next();
                    final Long computerMachineType = (Long) scheduleRow2.get("MACHINE_TYPE_LONG");  // No I18N
                    if ((computerMachineType & machineType) != machineType) {
                        if (useGuid) {
                            enabledDcList.add((Object)scheduleRow2.get("OBJECT_GUID"));  // No I18N
                        }
                        else {
                            enabledDcList.add((Object)(Long) scheduleRow2.get("COMPUTER_ID"));  // No I18N
                        }
                    }
                }
            }
        }
        return enabledDcList;
    }
    /**
     * Pushes new domain credentials into every cached agent of that domain and then saves them to
     * the domain's agent configuration row. The cache step covers only GUIDs already in
     * agentHashmap, so agents built with caching off are not changed. The saved update and the
     * upgrade-privilege refresh run only when that configuration row exists.
     */
    public static void updateDomainCredentialInAgentCache(String domainName, String userName, String password, final AdventNetResourceBundle rb)
    {
    	try {
			DataObject domainObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "DOMAIN_NAME",domainName, 0);
			if(!domainObject.isEmpty()){
				 Iterator<?> it = domainObject.getRows("AUDAgentMSIDetails");
				 Row rw = null;
				 while (it.hasNext()) {
					 rw = (Row)it.next();
					 final String objectGuid = (String) rw.get("OBJECT_GUID");
					 if(agentHashmap.containsKey(objectGuid) ){
						 ComputerAgent serverAgent = agentHashmap.get(objectGuid);
						 serverAgent.setServerUserName(userName);
						 serverAgent.setServerPassword(password);
					 }
				 }				
			}
			DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_NAME", domainName, 0); 
			if(!dataObject.isEmpty()){
				// Only the first configuration row for the domain is changed; the change reaches
				// the database through the persistence update call on the whole data object.
				Row row = dataObject.getRow("AUDAgentDomainConfiguration");
				row.set("USER_NAME", userName); //No I18N
				row.set("PASSWORD", password); //No I18N
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);
                AgentReinstallTaskUtil.updateAgentUpgradePrivileges(true, domainName, rb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Fallback that reads the server name stored as agent property 8 for this GUID. It sets
     * isServerMatched to true when that name equals the local host name, ignoring case, and
     * records ServerName whether or not it matched. The map is left unchanged when no property row
     * exists.
     */
    public static void checkADAPServerNameMatched(String objectGuid, HashMap<String, Object> serverMatchMap) {
    	try {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentProperties", "PROPERTY_ID", 8, 0);
			criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentProperties",  "OBJECT_GUID", objectGuid, 0));
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentProperties", criteria);
			if(!dataObject.isEmpty()){
				Row rw = dataObject.getRow("AUDAgentProperties");
				String serverName = (String)rw.get("PROPERTY_VALUE");
				if(serverName.equalsIgnoreCase(InetAddress.getLocalHost().getHostName()))
					serverMatchMap.put("isServerMatched", true);
				serverMatchMap.put("ServerName", serverName);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Finds out which server an agent reports to by reading its registry remotely, and whether
     * that is this host. isServerMatched starts as false. A null or empty registry result, or an
     * entry carrying an "Error" key, falls back to the stored agent property.
     */
    public static HashMap<String, Object> checkADAPServerNameMatched(ComputerAgent serverAgent) {
    	HashMap<String,Object> serverMatchMap = new HashMap<String, Object>();
    	serverMatchMap.put("isServerMatched", false);
    	String regEditPath="SOFTWARE\\CalvoDex\\ADAP"; //No I18N
    	try {
    		// The leading double backslash builds a "\\name" UNC-style host path for the remote
    		// registry read, using the agent's stored credentials.
    		final ArrayList agentDetails = ADHandler.getAgentRegistry("\\\\"+serverAgent.getServerName(), serverAgent.getServerUserName(), serverAgent.getServerPassword(), regEditPath, serverAgent.getServerDomainName());
			if(agentDetails != null && !agentDetails.isEmpty()){
				HashMap<String,Object> agentDetailsMap = (HashMap<String, Object>) agentDetails.get(0);
				if(agentDetailsMap.get("Error") != null){
					checkADAPServerNameMatched(serverAgent.getServerObjectGuid(), serverMatchMap);
				}
				else{
					serverMatchMap.put("ServerName", agentDetailsMap.get("ServerName")); //No I18N
					// Unlike the property fallback, this comparison is case-sensitive.
					if(agentDetailsMap.get("ServerName").equals(InetAddress.getLocalHost().getHostName()))
						serverMatchMap.put("isServerMatched", true);
				}
			}
			else{
				checkADAPServerNameMatched(serverAgent.getServerObjectGuid(), serverMatchMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return serverMatchMap;
    }
    
    /**
     * Mac counterpart of getServerAgentObject. The agent is always treated as neither DC nor
     * workgroup, the build number comes from AgentStatusUpdate.macAgentBuildNumber, and there is
     * no DC GUID repair, workgroup lookup or background arrival for unknown computers. Returns
     * null in the same not-configured cases.
     */
    public static ComputerAgent getServerMacAgentObject(String serverFLATName, String domainName, boolean useFlatName, String serverDNSName, final AdventNetResourceBundle rb)
	{
		String tempDomainName = domainName;
		boolean isServerAdded = true;
		boolean changeFetchModeForAutoConfigServer = false;
		ComputerAgent serverAgent = null;
		try
		{
			domainName = getConfiguredDomainName(domainName);
			DataObject dataObject = null;
			DataObject compuObject = null;
			String agentBuildNumber = AgentStatusUpdate.macAgentBuildNumber;

			if (domainName != null) {
				dataObject = getMacAgentObject(serverFLATName, domainName, useFlatName, serverDNSName);
				if(!dataObject.isEmpty())
				 {
					Row row = dataObject.getRow("AUDAgentMSIDetails");
					String objectGuid = (String)row.get("OBJECT_GUID");
					Long machineType= (Long)row.get("MACHINE_TYPE_LONG");
					// Configuration is always checked against the computer event-read table,
					// whatever the machine-type bits say.
					boolean isConfigured = getComputerConfiguredStatus(objectGuid,false,false,false);
					if(AutoAddAgent.autoConfigureServer)
					{
						changeFetchModeForAutoConfigServer = true;
						if(!isConfigured)
						{
							String computerName = (String)row.get("AGENT_NAME");
							agentLogger.info("Server available in audagentmsidetails (might be deleted), But not configured in product, So we are going to configure : ServerName :"+computerName+" DomainName :"+domainName);
							HashMap<String, String> serverMap = getServerRoleAndOS(machineType);
							AutoAddAgent.configureServerIntoProduct(domainName, computerName, objectGuid, serverMap.get("role"), serverMap.get("operatingSystem"), rb);
						}
					}
					else
					{
						if(!isConfigured)
						{
							agentLogger.info("Server not configured in product,But agent installed on server. Need to enable auto configuration to configure in product : ServerName :"+serverFLATName+" DomainName :"+domainName);
							isServerAdded = false;
						}
					}
					if(isServerAdded)
					{
						serverAgent = getServerAgent(objectGuid,false,false,"guid");
						// As in the Windows path, install jobs run only when the agent object has
						// a server ID; in the AD-record branch below they run without that check.
						if(serverAgent != null && serverAgent.getServerId() != null)
						{
							runAgentInstallationJobs(serverAgent, agentBuildNumber);
						}
					}
				 }
				else
				{
					compuObject = getComGeneralDetailsObject(serverFLATName, domainName, useFlatName, serverDNSName);
					if(!compuObject.isEmpty()) 
					{	
						Row computerRow = getComputerObjectRow(compuObject, serverFLATName, domainName);
						String objectGuid = (String)computerRow.get("OBJECT_GUID");
						String role = (String)computerRow.get("ROLE");
						boolean isConfigured = getComputerConfiguredStatus(objectGuid,false,false,false);
						if(AutoAddAgent.autoConfigureServer)
						{
							changeFetchModeForAutoConfigServer = true;
							if(!isConfigured)
							{
								String computerName = (String)computerRow.get("NAME");
								String operatingSystem = (String)computerRow.get("OPERATING_SYSTEM");
								agentLogger.info("Server Already synched with adauditplus,But not configured, So we are going to configure server :"+computerName+" :DomainName :"+domainName);
								AutoAddAgent.configureServerIntoProduct(domainName, computerName, objectGuid, role, operatingSystem, rb);
							}
						}
						else
						{
							if(!isConfigured)
							{
								agentLogger.info("mac not configured in product,But agent installed on server. Need to enable auto configuration to configure in product : ServerName :"+serverFLATName+" DomainName :"+domainName);
								return null;
							}
						}
						
						serverAgent = getServerAgent(objectGuid, false, false,"guid");
						runAgentInstallationJobs(serverAgent, agentBuildNumber);
					
					}
				}
				if(changeFetchModeForAutoConfigServer )
				{
					AutoAddAgent.changeFetchModeForConfiguredServer(serverAgent);
				}
			}
			else
			{
				logger.info("Domain not configured, serverFLATName : "+serverFLATName+" serverDNSName :"+serverDNSName+" DomainName :"+tempDomainName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serverAgent;
	}
    

	
		
	/**
	 * Uses the same install-table search as getAgentMSIObject: any of the four name matches,
	 * limited to the domain.
	 */
	private static DataObject getMacAgentObject(String serverFLATName, String domainName, boolean useFlatName, String serverDNSName) throws Exception
	{
		//Search based on FlatName and DNSName 
		Criteria flatDNSNameCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_NAME", serverFLATName, 0);
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_NAME", serverDNSName, 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "SERVER_DNS_NAME", serverFLATName, 0));
		flatDNSNameCriteria = flatDNSNameCriteria.or(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "SERVER_DNS_NAME", serverDNSName, 0));
		Criteria domainCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "DOMAIN_NAME", domainName, 0);
		Criteria finalCriteria = flatDNSNameCriteria.and(domainCriteria);
		return DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", finalCriteria);
	}
	
}
