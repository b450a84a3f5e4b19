/*
 * Drives agent install, uninstall, reinstall and upgrade requests for three kinds of machines:
 * domain member computers, workgroup computers and domain controllers. It also builds the server
 * address properties that agents are given. For reinstall and upgrade, each entry point first
 * narrows the IDs to machines that already have an agent and then hands their GUIDs to
 * AgentReinstallTask. For install and uninstall, it queries the matching event-read table, records
 * a progress message through updateAgentProgressStatus, and queues one INSTALL or UNINSTALL job
 * per returned row through AgentJobFactory. The property methods all fill and return the shared
 * AgentConfigurationUtil.serverProperties object. The filter methods check requested IDs or GUIDs
 * against a domain.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.dc.AgentInstallDCGuidUpdate;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobFactory;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.HAUtil;
import com.calvodex.ads.fw.ha.HAHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All fields and methods are static, so the singleton returned by getInstance carries no state of
 * its own; callers may use either the instance or the class.
 */
public class AgentInstallUninstallUtil {

	/**
	 * Holder idiom: the JVM initializes SingletonHolder only when getInstance first reads
	 * INSTANCE, so the instance is created lazily and class initialization guarantees it is built
	 * once even with concurrent callers.
	 */
	private static class SingletonHolder {
        public static final AgentInstallUninstallUtil INSTANCE = new AgentInstallUninstallUtil();
	}

    public static AgentInstallUninstallUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }
	
	/**
	 * Supplies the localized progress texts that are written into MESSAGE and
	 * INSTALL_UNINSTALL_STATUS columns during install and uninstall.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	private static Logger logger = Logger.getLogger(AgentInstallUninstallUtil.class.getName());
    /**
     * Set once by the static block below; when true, getLocalServerProperties copies the stored
     * NIC parameters instead of looking up the local host, and getServerPropertiesForAgent stops
     * refreshing SERVERIP.
     */
    public static boolean isServerInfoFromDB = false;
	/**
	 * Parallel arrays: entry i of nicParams fills entry i of serverParams, so SERVER_IP_NIC goes
	 * to SERVERIP, SERVER_NAME_NIC to SERVERNAME and SERVER_FQDN_NIC to SERVERFQDN; both arrays
	 * must keep the same length and order.
	 */
	private static String[] nicParams = {"SERVER_IP_NIC", "SERVER_NAME_NIC", "SERVER_FQDN_NIC"};
	private static String[] serverParams = {"SERVERIP", "SERVERNAME", "SERVERFQDN"};

    static{
        // Boolean.valueOf(String) gives true only for "true" in any letter case; a missing
        // parameter or any other text yields false, so local host lookup is the default.
        isServerInfoFromDB = Boolean.valueOf(AgentUtil.getAgentSystemParams("IS_SERVER_INFO_FROM_DB"));
        logger.log(Level.INFO,"isServerInfoFromDB: "+isServerInfoFromDB);
    }
/**
 * This method will install / uninstall / reinstall / upgrade the agent on the given computers.
 * @param computerIdList can be any agents, Event log or Domain Controller ID List.
 * @param machineType machine type of the computers, parsed as a Long
 * @param isInstallUninstall value can be any one of installAgent/uninstallAgent/reInstallAgent/upgradeAgent
 * @throws Exception if the operation fails
 **/
	public static void installUninstallAgent(ArrayList<Long> computerIdList, String machineType, String isInstallUninstall) throws Exception{
		
		// Stays true only when the action is installAgent and rows were found; the uninstall
		// branch below clears it, which switches the per-row loop to uninstall jobs.
		boolean installAgent = true;
		// Parsed outside the try, so a non-numeric machineType throws NumberFormatException
		// straight to the caller without the stack trace print below.
		Long machineTypeLong =Long.valueOf(machineType);
		
		try{
			Criteria criteria = null;
			// Reinstall issues no query and dispatches no job here: the IDs are narrowed to
			// non-DC, non-workgroup servers that have an agent installed, turned into object
			// GUIDs, and passed to AgentReinstallTask.
			if(isInstallUninstall.equals("reInstallAgent")){
				computerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(computerIdList, false, false, new ArrayList<>(), false);
				
				ArrayList<String> agentList = AgentUtil.getObjectGuidListFromServerList(computerIdList, false, false);
				AgentReinstallTask.reinstallUpgradeAgent(agentList, "ReInstall");
			}else if(isInstallUninstall.equals("upgradeAgent")){
				computerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(computerIdList, false, false, new ArrayList<>(), false);
				
				ArrayList<String> agentList = AgentUtil.getObjectGuidListFromServerList(computerIdList, false, false);
				// For upgrade, the GUID list is replaced by what checkAgentInstalledVersionStatus
				// returns before the upgrade task runs.
				agentList = AgentReinstallTask.checkAgentInstalledVersionStatus(agentList);
				AgentReinstallTask.reinstallUpgradeAgent(agentList, "Upgrade");
			}else{
				if (isInstallUninstall.equals("uninstallAgent")) {
					// Uninstall uses the requested IDs as given and selects only rows whose
					// IS_AGENT flag is already true.
					criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", Boolean.valueOf(true), QueryConstants.EQUAL));
				} else {
					// Install first narrows the IDs to enabled servers of the given machine type,
					// then selects rows whose IS_AGENT flag is false.
					computerIdList = (ArrayList<Long>)(ArrayList) ComputerAgentUtil.getInstance().getEnabledServers(computerIdList, false, false, machineTypeLong,
							new ArrayList<>(), false);

					criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", Boolean.valueOf(false), QueryConstants.EQUAL));
				}
			// Applies to both install and uninstall: machines whose VERSION value starts with "5"
			// are left out by the NOT LIKE "5*" pattern.
			criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "VERSION", "5*", QueryConstants.NOT_LIKE));

			// The inner join on OBJECT_GUID returns only computers present in both tables; the
			// VERSION condition can only apply because the general-details table is joined in.
			Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(join);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
			query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(query);

			// With no matching rows, no progress message is written and no job is queued.
			if (!dataObject.isEmpty()) {
				Iterator it = dataObject.getRows("AUDComputerEventRead");
				Row row = null;
				if (isInstallUninstall.equals("installAgent")) {
	//				Agent progress status update
					computerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, false, false, false);
					updateAgentProgressStatus(computerIdList, rb.getString("adap.agent.status.installation_progres"), false, false);
				} else {
					installAgent = false;
	//				Agent progress status update
					computerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, false, false, true);
					updateAgentProgressStatus(computerIdList, rb.getString("adap.agent.status.uninstallation_progres"), false, false);
				}
				
				// One pass per matching event-read row. Each pass looks up the agent by
				// OBJECT_GUID, records MSI details with the action and build number, marks the job
				// pending, and then queues the job.
				while (it.hasNext()) {
					row = (Row) it.next();
					String objectGuid = (String) row.get("OBJECT_GUID");
					ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, false, false, "guid");
					if (installAgent) {
						// The build number depends on the platform: Windows agents get
						// agentBuildNumber and others get macAgentBuildNumber. The uninstall path
						// always passes agentBuildNumber.
						AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.INSTALL.toValue(), serverAgent.getIsWindows() ? AgentStatusUpdate.agentBuildNumber : AgentStatusUpdate.macAgentBuildNumber, false);
						AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), rb.getString("adap.agent.status.installation_progres"));
						// dcStatusP maps a server name to a schedule status, and a missing map or
						// name counts as 0. The install job is queued only at 0. For example, with
						// {"SRV1"→1}, SRV1 is marked pending but no INSTALL job is queued now.
						Integer scheduleRunningStatus = 0;
						if(EventDataHandler.getInstance().dcStatusP != null){
							scheduleRunningStatus = EventDataHandler.getInstance().dcStatusP.containsKey(serverAgent.getServerName())? EventDataHandler.getInstance().dcStatusP.get(serverAgent.getServerName()): Integer.valueOf(0);
						}
						if (scheduleRunningStatus.equals(0)) {
							AgentJobFactory.getInstance().runJob(AgentJobType.INSTALL, serverAgent);
						}
					} else {
						// Uninstall queues its job unconditionally, with no schedule status check.
						AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.UNINSTALL.toValue(), AgentStatusUpdate.agentBuildNumber, false);
						AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), rb.getString("adap.agent.status.uninstallation_progres"));
						AgentJobFactory.getInstance().runJob(AgentJobType.UNINSTALL, serverAgent);
					}
				}
			}
		}
		}catch(Exception ex){
			// Prints and rethrows, so the caller still receives the failure.
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
	/**
	 * This method will install / uninstall / reinstall / upgrade the agent on the given workgroup computers.
	 * @param computerIdList can be any agents, Event log or Domain Controller ID List.
	 * @param machineType machine type of the computers, parsed as a Long
	 * @param isInstallUninstall value can be any one of installAgent/uninstallAgent/reInstallAgent/upgradeAgent
	 **/
		public static void installUninstallAgentForWg(ArrayList<Long> computerIdList, String machineType, String isInstallUninstall) throws Exception{
			
			// Follows the same steps as installUninstallAgent but passes the workgroup flag (third
			// argument true) and reads AUDWorkGroupEventRead. It has no join and no VERSION
			// condition.
			boolean installAgent = true;
			Long machineTypeLong = Long.valueOf(machineType);
			
			try{
				Criteria criteria = null;
				if(isInstallUninstall.equals("reInstallAgent")){
					computerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(computerIdList, false, true, new ArrayList<>(), false);
					
					ArrayList<String> agentList = AgentUtil.getObjectGuidListFromServerList(computerIdList, false, true);
					AgentReinstallTask.reinstallUpgradeAgentForWG(agentList, "ReInstall");
				}else if(isInstallUninstall.equals("upgradeAgent")){
					computerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(computerIdList, false, true, (ArrayList)null, false);
					ArrayList<String> agentList = AgentUtil.getObjectGuidListFromServerList(computerIdList, false, true);
					agentList = AgentReinstallTask.checkAgentInstalledVersionStatus(agentList);
					AgentReinstallTask.reinstallUpgradeAgentForWG(agentList, "Upgrade");
				}else{
					if (isInstallUninstall.equals("uninstallAgent")) {
						criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
						criteria = criteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", Boolean.valueOf(true), QueryConstants.EQUAL));
					} else {
						computerIdList = (ArrayList<Long>)(ArrayList) ComputerAgentUtil.getInstance().getEnabledServers(computerIdList, false, true, machineTypeLong, (ArrayList)null, false);
						criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
						criteria = criteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", Boolean.valueOf(false), QueryConstants.EQUAL));
					}
				// A single-table fetch. The same criteria object selects the rows here and, for
				// uninstall, was built from the unfiltered ID list.
				DataObject dataObject = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", criteria);
				if (!dataObject.isEmpty()) {
					Iterator it = dataObject.getRows("AUDWorkGroupEventRead");
					Row row = null;
					if (isInstallUninstall.equals("installAgent")) {
		//				Agent progress status update
						computerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, false, true, false);
						updateAgentProgressStatus(computerIdList, rb.getString("adap.agent.status.installation_progres"), false, true);
					} else {
						installAgent = false;
		//				Agent progress status update
						computerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, false, true, true);
						updateAgentProgressStatus(computerIdList, rb.getString("adap.agent.status.uninstallation_progres"), false, true);
					}
					while (it.hasNext()) {
						row = (Row) it.next();
						// Workgroup rows carry MACHINE_GUID rather than OBJECT_GUID. It is read
						// through toString instead of a cast and then used as the GUID for the
						// workgroup agent lookup.
						String objectGuid = row.get("MACHINE_GUID").toString();
						ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, false, true, "guid");
						if (installAgent) {
							// Unlike the domain variant, the agent returned by addAgetMsiDetails
							// replaces serverAgent, so the job status and the job itself use that
							// returned object.
							serverAgent = AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.INSTALL.toValue(), serverAgent.getIsWindows() ? AgentStatusUpdate.agentBuildNumber : AgentStatusUpdate.macAgentBuildNumber, false);
							AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), rb.getString("adap.agent.status.installation_progres"));
							Integer scheduleRunningStatus = 0;
							if(EventDataHandler.getInstance().dcStatusP != null){
								scheduleRunningStatus = EventDataHandler.getInstance().dcStatusP.containsKey(serverAgent.getServerName())? EventDataHandler.getInstance().dcStatusP.get(serverAgent.getServerName()): Integer.valueOf(0);
							}
							if (scheduleRunningStatus.equals(0)) {
								AgentJobFactory.getInstance().runJob(AgentJobType.INSTALL, serverAgent);
							}
						} else {
							AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.UNINSTALL.toValue(), AgentStatusUpdate.agentBuildNumber, false);
							AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), rb.getString("adap.agent.status.uninstallation_progres"));
							AgentJobFactory.getInstance().runJob(AgentJobType.UNINSTALL, serverAgent);
						}
					}
				}
			}
			}catch(Exception ex){
				ex.printStackTrace();
				throw ex;
			}
		}

/**
 * This method will install / uninstall / reinstall / upgrade the agent on the given Domain Controllers.
 * @param computerIdList can be any agents, Event log or Domain Controller ID List.
 * @param machineType machine type of the computers, parsed as a Long
 * @param isInstallUninstall value can be any one of installAgent/uninstallAgent/reInstallAgent/upgradeAgent
 * @throws Exception if the operation fails
 **/
	public static void installUninstallAgentForDc(ArrayList<Long> computerIdList, String machineType, String isInstallUninstall) throws Exception{
		
		// Here the IDs are DOMAIN_CONTROLLER_ID values, and every helper call passes the DC flag
		// true and the workgroup flag false.
		boolean installAgent = true;
		Long machineTypeLong = Long.valueOf(machineType);
		
		try{
			Criteria criteria = null;
			if(isInstallUninstall.equals("reInstallAgent")){
				computerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(computerIdList, true, false, new ArrayList<>(), false);
				ArrayList<String> agentList = AgentUtil.getObjectGuidListFromServerList(computerIdList, true, false);
				AgentReinstallTask.reinstallUpgradeAgentForDC(agentList, "ReInstall");
			}else if(isInstallUninstall.equals("upgradeAgent")){
				computerIdList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(computerIdList, true, false, new ArrayList<>(), false);
				ArrayList<String> agentList = AgentUtil.getObjectGuidListFromServerList(computerIdList, true, false);
				agentList = AgentReinstallTask.checkAgentInstalledVersionStatus(agentList);
				AgentReinstallTask.reinstallUpgradeAgentForDC(agentList, "Upgrade");
			}else{
				if (isInstallUninstall.equals("uninstallAgent")) {
					criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", computerIdList.toArray(), QueryConstants.IN);
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", Boolean.valueOf(true), QueryConstants.EQUAL));
				} else {
					computerIdList = (ArrayList<Long>)(ArrayList) ComputerAgentUtil.getInstance().getEnabledServers(computerIdList, true, false, machineTypeLong, new ArrayList<>(), false);
					
					// Runs on the enabled list after filtering and before the query below reads
					// OBJECT_GUID from AUDDCEventRead; keep that order when changing this branch.
					AgentInstallDCGuidUpdate.updateDCGuid(computerIdList);
					
					criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", computerIdList.toArray(), QueryConstants.IN);
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", Boolean.valueOf(false), QueryConstants.EQUAL));
					// Only the install path excludes OS_VERSION values starting with "5"; DC
					// uninstall keeps them.
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "OS_VERSION", "5*", QueryConstants.NOT_LIKE));
				}
				// The inner join keeps only domain controllers that also have an
				// ADSMDCConfiguration row.
				Join statusjoin = new Join("AUDDCEventRead", "ADSMDCConfiguration", new String[] { "DOMAIN_CONTROLLER_ID" }, new String[] { "DOMAIN_CONTROLLER_ID" }, Join.INNER_JOIN);
				Table baseTable = Table.getTable("AUDDCEventRead");
				SelectQuery query = new SelectQueryImpl(baseTable);
				query.addJoin(statusjoin);
				query.setCriteria(criteria);
				query.addSelectColumn(Column.getColumn("AUDDCEventRead", "*"));
				query.addSelectColumn(Column.getColumn("ADSMDCConfiguration", "*"));
				DataObject dataObject = CommonUtil.getPersistence().get(query);
				if (!dataObject.isEmpty()) {
					Iterator it = dataObject.getRows("AUDDCEventRead");
					if (isInstallUninstall.equals("installAgent")) {
	//					Agent progress status update
						computerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, true, false, false);
						updateAgentProgressStatus(computerIdList, rb.getString("adap.agent.status.installation_progres"), true, false);
					} else {
						installAgent = false;
	//					Agent progress status update
						computerIdList = AgentInstallTaskUtil.checkAgentInstalled(computerIdList, true, false, true);
						updateAgentProgressStatus(computerIdList, rb.getString("adap.agent.status.uninstallation_progres"), true, false);
					}
					Row row = null;
					while (it.hasNext()) {
						row = (Row) it.next();
						String objectGuid = (String) row.get("OBJECT_GUID");
						ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, true, false, "guid");
						if (installAgent) {
							// On DCs the pending job status is written before the MSI details,
							// which is the reverse of the computer and workgroup order.
							AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), rb.getString("adap.agent.status.installation_progres"));
							AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.INSTALL.toValue(), AgentStatusUpdate.agentBuildNumber, false);
							// The job is also queued when fetch mode is 3, whatever the schedule
							// status. With status 1 and mode 3 the job runs; with status 1 and
							// mode 2 it does not. Because || short-circuits, a null fetch mode is
							// only dereferenced when the status is nonzero.
							Integer fetchMode = (Integer) row.get("EVENT_FETCH_MODE");
							Integer scheduleRunningStatus = 0;
							if(EventDataHandler.getInstance().dcStatusP != null){
								scheduleRunningStatus =EventDataHandler.getInstance().dcStatusP.containsKey(serverAgent.getServerName())? EventDataHandler.getInstance().dcStatusP.get(serverAgent.getServerName()): Integer.valueOf(0);
							}
							if (scheduleRunningStatus.equals(0) || fetchMode.intValue() == 3) {
								AgentJobFactory.getInstance().runJob(AgentJobType.INSTALL, serverAgent);
							}
						} else {
							AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue(), rb.getString("adap.agent.status.uninstallation_progres"));
							AgentInstallTaskUtil.addAgetMsiDetails(serverAgent, AgentInstallationStatus.UNINSTALL.toValue(), AgentStatusUpdate.agentBuildNumber, false);
							AgentJobFactory.getInstance().runJob(AgentJobType.UNINSTALL, serverAgent);
						}
					}
				}
		  }
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/*
	 * Updates the progress status message of the given computers and of their AUDAgentMSIDetails rows.
	 **/
	public static boolean updateAgentProgressStatus(ArrayList<Long> computerIdList, String status, boolean isDC, boolean isWG){
		
		boolean isUpdated = false;
		try{
			
			Criteria criteria = null;
			DataObject dataObject = null;
			Iterator it = null;
			
			// isDC takes precedence over isWG. The table is the DC configuration for DCs, the
			// workgroup event-read table for workgroups, and otherwise the computer event-read
			// table; each matched row's MESSAGE is set to the status text.
			if(isDC){
				criteria = DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID", computerIdList.toArray(), QueryConstants.IN);
				dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMDCConfiguration", criteria);
				it = dataObject.getRows("ADSMDCConfiguration");
			}else if(isWG){
				criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
				dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
				it = dataObject.getRows("AUDWorkGroupEventRead");
			}else{
				criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
				dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
				it = dataObject.getRows("AUDComputerEventRead");
			}
			
			if(!dataObject.isEmpty()){
				Row computerRow = null;
				while(it.hasNext()){
					computerRow = (Row)it.next();
					computerRow.set("MESSAGE", status);
					dataObject.updateRow(computerRow);
				}
				// One update call persists every row changed in the loop.
				CommonUtil.getPersistence().update(dataObject);
			}
			
			// The same IDs are converted to GUIDs. For DCs, the MESSAGE on AUDComputerEventRead
			// rows with those GUIDs is set as well, and then INSTALL_UNINSTALL_STATUS is set on
			// the matching AUDAgentMSIDetails rows.
			ArrayList<String> serverObjectGuidList = AgentUtil.getObjectGuidListFromServerList(computerIdList, isDC, isWG);
			if(isDC){
				updateStatusForDCServer(serverObjectGuidList, status);
			}
			
			criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "OBJECT_GUID", serverObjectGuidList.toArray(), QueryConstants.IN);
			dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
			if(!dataObject.isEmpty()){
				it = dataObject.getRows("AUDAgentMSIDetails");
				Row computerRow = null;
				while(it.hasNext()){
					computerRow = (Row)it.next();
					computerRow.set("INSTALL_UNINSTALL_STATUS", status);
					dataObject.updateRow(computerRow);
				}
				CommonUtil.getPersistence().update(dataObject);
			}
		}catch(Exception ex){
			// Failures are printed and swallowed, so the install and uninstall callers go on to
			// queue jobs even when these status writes fail.
			ex.printStackTrace();
		}
		return isUpdated;
	}
	
	/**
	 * Sets MESSAGE on AUDComputerEventRead rows whose OBJECT_GUID is in the list and saves them in
	 * one update. Errors are printed and not rethrown.
	 */
	public static void updateStatusForDCServer(ArrayList<String> serverObjectGuidList, String status){
		try{
			Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", serverObjectGuidList.toArray(), QueryConstants.IN);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
			Iterator it = dataObject.getRows("AUDComputerEventRead");
			if(!dataObject.isEmpty()){
				Row computerRow = null;
				while(it.hasNext()){
					computerRow = (Row)it.next();
					computerRow.set("MESSAGE", status);
					dataObject.updateRow(computerRow);
				}
				CommonUtil.getPersistence().update(dataObject);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Stores the NAT_DEVICE_SERVER_NAME parameter as NATSERVERNAME in the shared properties, so
	 * serverProperties must already exist. A missing parameter makes Hashtable.put throw
	 * NullPointerException, and that exception reaches the caller.
	 */
	public static Properties getNATDeviceProperties() throws Exception{
		String[] paramList = {"NAT_DEVICE_SERVER_NAME"};
		HashMap<String, String> agentParamMap = AgentUtil.getAgentSystemParams(paramList);
		AgentConfigurationUtil.serverProperties.put("NATSERVERNAME", agentParamMap.get("NAT_DEVICE_SERVER_NAME"));
		return AgentConfigurationUtil.serverProperties;
	}
	
	/**
	 * Copies each NIC parameter into its paired server key. Properties.setProperty rejects a null
	 * value, so any absent NIC parameter throws NullPointerException here.
	 */
	private static void updateNICDetails(HashMap<String,String> agentParamMap){
		for(int i=0;i<serverParams.length;i++){
			AgentConfigurationUtil.serverProperties.setProperty(serverParams[i], agentParamMap.get(nicParams[i]));
		}
	}
	
	/**
	 * Each InetAddress.getLocalHost() call resolves the host anew. An UnknownHostException
	 * propagates to the caller.
	 */
	public static Properties getLocalServerProperties() throws Exception{
		if(isServerInfoFromDB){
			HashMap<String, String> agentParamMap = AgentUtil.getAgentSystemParams(nicParams);
			updateNICDetails(agentParamMap);
		}else{
			AgentConfigurationUtil.serverProperties.setProperty("SERVERNAME", InetAddress.getLocalHost().getHostName());
			AgentConfigurationUtil.serverProperties.setProperty("SERVERFQDN", InetAddress.getLocalHost().getCanonicalHostName());
			AgentConfigurationUtil.serverProperties.setProperty("SERVERIP", InetAddress.getLocalHost().getHostAddress());
		}
		return AgentConfigurationUtil.serverProperties;
	}
	
	/**
	 * Writes the one public IP to SERVERIP, SERVERNAME and SERVERFQDN alike. Any failure,
	 * including a null IP rejected by setProperty, is printed, and the properties are returned as
	 * far as they were filled.
	 */
	public static Properties getHAServerPropeties(){
		try{
			String serverIP = HAHandler.getPublicIp("CalvoDex ADAudit Plus");
			for(int i=0;i<serverParams.length;i++){
				AgentConfigurationUtil.serverProperties.setProperty(serverParams[i], serverIP);
			}	
		}catch(Exception e){e.printStackTrace();}
		return AgentConfigurationUtil.serverProperties;
	}
	

	/**
	 * The shared object is built only on the first call: NATSERVERNAME first, then either the HA
	 * addresses or the local/NIC addresses. Later calls return the same object.
	 */
	public static Properties getServerPropertiesForAgent() throws Exception{
		
		if(AgentConfigurationUtil.serverProperties == null){
			AgentConfigurationUtil.serverProperties = new Properties();
			if(AgentNATSetting.isNATEnabled){
				getNATDeviceProperties();
			}else{
				// With NAT disabled, NATSERVERNAME is always present and holds "-".
				AgentConfigurationUtil.serverProperties.put("NATSERVERNAME", "-");
			}
			if(HAUtil.isHAEnabled()){
				getHAServerPropeties();
			}else{
				getLocalServerProperties();
			}
		}
		// Refreshed on every call when HA is off and the values are not from the database, so a
		// changed local IP is picked up while SERVERNAME and SERVERFQDN keep their first values.
		if (!HAUtil.isHAEnabled() && !isServerInfoFromDB) {
			AgentConfigurationUtil.serverProperties.setProperty("SERVERIP", InetAddress.getLocalHost().getHostAddress());
		}
		return AgentConfigurationUtil.serverProperties;
	}
	
	/**
	 * Returns the IDs from the list that belong to domainName. Both helpers catch their own errors
	 * and return empty lists. For example, with the request [10, 11, 12] and only 10 and 12 in the
	 * domain, it returns [10, 12] and logs the request together with the names that passed.
	 * Duplicate input IDs also make the sizes differ.
	 */
	public static ArrayList<Long> filterDomainComputers(String domainName, ArrayList<Long> computerIdList, boolean isDC){
		ArrayList<Long> filteredIdList = new ArrayList<Long>();
		HashMap<String, ArrayList> filteredComputermap = new HashMap<String, ArrayList>();
		try{
			if(isDC){
				filteredComputermap =filterDcComputers(domainName, computerIdList);
			}else{
				filteredComputermap = filterNonDcComputers(domainName, computerIdList);
			}
			filteredIdList = filteredComputermap.get("IdList");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(filteredIdList.size() != computerIdList.size()){
			ArrayList<String> filteredNameList = filteredComputermap.get("NameList");
			logger.log(Level.INFO, " Error Access Violation ");
			logger.log(Level.INFO, "computerIdList : "+ computerIdList);
			logger.log(Level.INFO, "Filtered Computer Name List : "+ filteredNameList);
		}
		return filteredIdList;
	}	
	
	/**
	 * For workgroups, the result is true only when domainName equals "WorkGroup" exactly, and the
	 * GUID list is not checked. Otherwise, the rows matching both GUID and domain are counted and
	 * must equal the list size: three GUIDs with two in the domain give false. Errors give false.
	 */
	public static boolean isObjectGuidsInValidDomain(String domainName, List objectGuidList, boolean isWG){
		boolean isObjectInValidDomain = false;
		try{
			if(isWG){
				if("WorkGroup".equals(domainName)){
					isObjectInValidDomain = true;
				}
				
			}else{
				Criteria criteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "OBJECT_GUID", objectGuidList.toArray(new String[objectGuidList.size()]), QueryConstants.IN);
				criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DOMAIN_NAME", domainName, QueryConstants.EQUAL));
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", criteria);
				if(dataObject.size("ADSMComputerGeneralDetails") == objectGuidList.size()){
					isObjectInValidDomain = true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isObjectInValidDomain;
	}
	
	/**
	 * Matches ADSMDCConfiguration rows by ID and DOMAIN_NAME, collecting IDs and names in row
	 * order. The map keys "IdList" and "NameList" must match what filterDomainComputers reads. On
	 * error, whatever was collected before the failure is returned.
	 */
	private static HashMap<String, ArrayList> filterDcComputers(String domainName, ArrayList<Long> computerIdList){
		
		ArrayList<Long> filteredIdList = new ArrayList<Long>();
		ArrayList<String> filteredNameList = new ArrayList<String>();
		HashMap<String, ArrayList> filteredComputermap = new HashMap<String, ArrayList>();
		try{
			Criteria criteria = DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID", computerIdList.toArray(), QueryConstants.IN);
			criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_NAME", domainName, QueryConstants.EQUAL));
			
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMDCConfiguration", criteria);
			if(!dataObject.isEmpty()){
				Iterator it = dataObject.getRows("ADSMDCConfiguration");
				Row rw = null;
				while(it.hasNext()){
					rw = (Row)it.next();
					filteredIdList.add((Long)rw.get("DOMAIN_CONTROLLER_ID"));
					filteredNameList.add((String)rw.get("DOMAIN_CONTROLLER_NAME"));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		filteredComputermap.put("IdList", filteredIdList);
		filteredComputermap.put("NameList", filteredNameList);
		return filteredComputermap;
	}
	
	/**
	 * The join on OBJECT_GUID lets the domain condition on ADSMComputerGeneralDetails filter the
	 * COMPUTER_ID values from AUDComputerEventRead. The result uses the same "IdList" and
	 * "NameList" keys.
	 */
	private static HashMap<String, ArrayList> filterNonDcComputers(String domainName, ArrayList<Long> computerIdList){
		
		ArrayList<Long> filteredIdList = new ArrayList<Long>();
		ArrayList<String> filteredNameList = new ArrayList<String>();
		HashMap<String, ArrayList> filteredComputermap = new HashMap<String, ArrayList>();
		try{
			Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
			criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DOMAIN_NAME", domainName, QueryConstants.EQUAL));
			
			Join statusjoin = new Join("AUDComputerEventRead", "ADSMComputerGeneralDetails", new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);
			Table baseTable = Table.getTable("AUDComputerEventRead");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(statusjoin);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
			query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()){
				// Walks the two tables' row iterators side by side, pairing the nth event-read
				// row's COMPUTER_ID with the nth general-details row's NAME, and stops when either
				// runs out.
				Iterator<Row> it1 = dataObject.getRows("AUDComputerEventRead");
				Iterator<Row> it2 = dataObject.getRows("ADSMComputerGeneralDetails");
				Row rw1 = null; Row rw2 = null;
				while(it1.hasNext() && it2.hasNext()){
					rw1 = it1.next();
					rw2 = it2.next();
					filteredIdList.add((Long)rw1.get("COMPUTER_ID"));
					filteredNameList.add((String)rw2.get("NAME"));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		filteredComputermap.put("IdList", filteredIdList);
		filteredComputermap.put("NameList", filteredNameList);
		return filteredComputermap;
	}
}
