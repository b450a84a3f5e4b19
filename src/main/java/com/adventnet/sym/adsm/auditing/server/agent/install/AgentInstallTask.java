/*
 * Runs the agent installation job for one computer and records its progress and outcome. callJob
 * may first check whether an agent already exists on another server, then routes the computer to
 * the domain controller, workgroup or member-server path. Each path either resyncs the
 * configuration of an agent that is already flagged, or marks the job in progress, calls install
 * and records the result. install pushes the package, restarts the service on success and writes
 * the job status. On success the path then applies the follow-up settings for that kind of
 * computer. The only instance state is the inherited serverAgent set by the constructor.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.dc.AgentInstallDCGuidUpdate;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobFactory;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopService;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventController;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.SMClientAgentHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentInstallTask extends AgentJobMgr{
	/**
	 * Turns the status keys returned by install into display messages through rb.getString.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	private static Logger agentlogger = Logger.getLogger("AgentLogger");
	/**
	 * Read once at class load. Boolean.parseBoolean gives false for null or any text but "true" in
	 * any case, so the existence check runs only when the parameter is set to true.
	 */
	private static boolean isAgentExist = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("CHECK_IS_AGENT_ALREADY_EXIST"));

	/**
	 * Stores the computer in the inherited serverAgent field, which callJob reads when the job
	 * runs.
	 */
	public AgentInstallTask(ComputerAgent serverAgent){
		super(AgentJobType.INSTALL);
		this.serverAgent = serverAgent;

	}
	@Override
	public HashMap<String, Object> callJob() {
		HashMap<String, Object> installMap = new HashMap<>();
		installMap.put("STATUS", "");
		try {
			// When an agent already exists on another server, no install path runs;
			// isAgentAlreadyExist has already posted the progress message.
			boolean agentExist = isAgentAlreadyExist(serverAgent);
			if(!agentExist){
				if(serverAgent.getServerIsDC()) {
					installAgentThreadForDC(serverAgent);
				}
				else if(serverAgent.getServerIsWG()) {
					installAgentThreadForWG(serverAgent);
				}else {
					installAgentThread(serverAgent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installMap;
	}
	/**
	 * Sets the action name to "install" only when none is set; the path methods set "Install"
	 * before calling here. Either the install-success or the reinstall-success key, compared
	 * case-insensitively, counts as success when the job status is written.
	 */
	public static String install(ComputerAgent serverAgent) { 
		if(serverAgent.getActionName() == null) {
			serverAgent.setActionName("install");
		}
		// Done before the package call so that serverAgent carries any AGENT_UID already stored
		// for this GUID.
		setServerUID(serverAgent);
		String installStatus = AgentInstallUninstall.installPackage(serverAgent);
		   boolean agentInstallStatus = "adap_admin_gina_install_success".equalsIgnoreCase(installStatus) || "adap_admin_gina_reinstall_success".equalsIgnoreCase(installStatus);
		   if(agentInstallStatus) {
			    agentlogger.log(Level.INFO,"install looks success starting service again to confirm");
				// The map must hold a Boolean under SUCCESS, or unboxing fails. The service result
				// is only logged and does not change the returned status.
				HashMap<String, Object> updateStatusRow = AgentStartStopService.agentServiceAction("START", serverAgent);
				if ((Boolean) updateStatusRow.get("SUCCESS")) {
					agentlogger.log(Level.INFO,"Service started successfully");
				} else {
					agentlogger.log(Level.INFO,"Service start failed");
				}
		    
		            try {
						// Records the raw status key here; the calling path later records the same
						// job again with the message from rb.
						AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), installStatus);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

		   }else {
			    try {
					AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), installStatus);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		   }
		return installStatus;
	}

	/**
	 * Looks up AUDAgentMSIDetails by the computer's OBJECT_GUID. With no matching row the UID is
	 * left as it was, and errors are only printed.
	 */
	private static void setServerUID(ComputerAgent serverAgent){
		try {
			DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","OBJECT_GUID",serverAgent.getServerObjectGuid(),0);
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("AUDAgentMSIDetails");
				serverAgent.setServerUID((Long) row.get("AGENT_UID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Member-server path. It reports progress with the DC and workgroup flags both false, and
	 * success here requires exactly the install-success key.
	 */
	public static void installAgentThread(ComputerAgent serverAgent) throws Exception{
		boolean success = false;
		String installUninstallStatus = null;

		if(serverAgent.getServerIsAgent())  {
			installUninstallStatus = "adap.agent.status.already_installed";
			agentlogger.log(Level.INFO,"Agent already installed in the server :"+serverAgent.getServerName() );

			// An agent that is already flagged is not reinstalled. Its configuration is resynced
			// and only the progress message is updated; no job status is written.
			AgentJobFactory.getInstance().runJob(AgentJobType.SYNC_ALL_CONFIG, serverAgent);
			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false,false);
		}else{
			serverAgent.setActionName("Install");
			agentlogger.log(Level.INFO,"Going to install agent for server :: {0}" , serverAgent.getServerName());
			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.installing_agent"), false,false);

			// The job is marked in progress before the long install call, so the stored status
			// reflects the work while it runs.
			AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString("adap.agent.status.installing_agent"));

			installUninstallStatus = install(serverAgent);
			success = "adap_admin_gina_install_success".equalsIgnoreCase(installUninstallStatus);
			
			AgentStatusUpdate.updateInstallationStatus(serverAgent,"installAgent",success);

			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false,false);
			if(success){
				// IS_AGENT is set both on the map returned for this domain and name and on
				// serverAgent before the agent details are refreshed.
				HashMap propMap = EventDataUtil.getComputerProperties(serverAgent.getServerDomainName(), serverAgent.getServerName());
				propMap.put("IS_AGENT", true);
				serverAgent.setServerIsAgent(true);
				AgentInstallTaskUtil.updateAgentDetailsFromServer(serverAgent); //Just to update agent details for the first time 
				AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(installUninstallStatus));
				// The machine type must parse as a long; otherwise NumberFormatException leaves
				// this method after the success status has already been written, and callJob
				// prints it.
				PrinterEventUtil.syncServerFetchModes(Long.parseLong(serverAgent.getServerMachineType()), serverAgent.getServerObjectGuid());
				SMClientAgentHandler.enableSMOnAgentInstall(serverAgent.getServerObjectGuid(), false);
			}
			else {
				AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,  AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
			}
		}
	}

	/**
	 * Workgroup path, reporting progress with the workgroup flag true. Unlike the member path, it
	 * looks up properties under the literal domain "WorkGroup" and updates the non-security log
	 * GUID. It does not sync printer fetch modes or enable session monitoring.
	 */
	public static void installAgentThreadForWG(ComputerAgent serverAgent) throws Exception{
		boolean success = false;
		String installUninstallStatus = null;
		
		if(serverAgent.getServerIsAgent())  {
			installUninstallStatus = "adap.agent.status.already_installed";
			agentlogger.log(Level.INFO,"Agent already installed in the server :"+serverAgent.getServerName() );

			AgentJobFactory.getInstance().runJob(AgentJobType.SYNC_ALL_CONFIG, serverAgent);
			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false,true);
		}else{
			serverAgent.setActionName("Install");
			agentlogger.log(Level.INFO,"Going to install agent for server :: {0}" , serverAgent.getServerName());
			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.installing_agent"), false,true);

			AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString("adap.agent.status.installing_agent"));

			installUninstallStatus = install(serverAgent);
			success = "adap_admin_gina_install_success".equalsIgnoreCase(installUninstallStatus);
			
			AgentStatusUpdate.updateInstallationStatus(serverAgent,"installAgent",success);

			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), false,true);
			if(success){
				AgentInstallDCGuidUpdate.updateNonSecurityLogComputerGuid(serverAgent, true);
				HashMap propMap = EventDataUtil.getComputerProperties("WorkGroup",serverAgent.getServerName());
				propMap.put("IS_AGENT", true);
				serverAgent.setServerIsAgent(true);
				AgentInstallTaskUtil.updateAgentDetailsFromServer(serverAgent); //Just to update agent details for the first time 
				AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(), rb.getString(installUninstallStatus));
			}
			else {
				AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,  AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
			}
		}
	}


	/**
	 * Domain controller path, reporting progress with the DC flag true. The fetch mode is read
	 * before branching because both the success and the failure branches use it.
	 */
	public static void installAgentThreadForDC(ComputerAgent serverAgent) throws Exception{
		String installUninstallStatus = null;
		boolean success = false;

		boolean isAgent = serverAgent.getServerIsAgent();
		DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead","OBJECT_GUID",serverAgent.getServerObjectGuid(),0);
		Row row = dataObject.getRow("AUDDCEventRead");
		// Unboxed in the comparisons below, so a null EVENT_FETCH_MODE would throw there.
		Integer fetchMode =(Integer) row.get("EVENT_FETCH_MODE");

		if(isAgent)  {
			installUninstallStatus = "adap.agent.status.already_installed";
			agentlogger.log(Level.INFO,rb.getString(installUninstallStatus) + serverAgent.getServerName());

			AgentJobFactory.getInstance().runJob(AgentJobType.SYNC_ALL_CONFIG, serverAgent);
			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), true,false);

		} else {
			serverAgent.setActionName("Install");
			agentlogger.log(Level.INFO,"Going to install agent for server :: {0}" , serverAgent.getServerName());
			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.installing_agent"), true,false);
			AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), rb.getString("adap.agent.status.installing_agent"));

			installUninstallStatus = install(serverAgent);
			success = "adap_admin_gina_install_success".equalsIgnoreCase(installUninstallStatus);
			AgentStatusUpdate.updateInstallationStatus(serverAgent,"installAgent",success);

			AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), true,false);
			if(success){
				AgentInstallDCGuidUpdate.updateNonSecurityLogComputerGuid(serverAgent, true);
				HashMap propMap = EventDataUtil.getComputerProperties(serverAgent.getServerDomainName(),serverAgent.getServerName());
				propMap.put("IS_AGENT", true);
				serverAgent.setServerIsAgent(true);
				// switch the DC from fetch mode 4 to 3 and stop its real-time collector
				if(fetchMode == 4){
					RealTimeEventUtil.getInstance().changeDcFetchMode(serverAgent.getServerId(), 3);
					fetchMode = 3;
				}
				// Setting the local variable to 3 lets a DC that was at mode 4 also reach this
				// stop. A DC at mode 4 or 3 therefore ends with the collector named "dc" plus its
				// server id stopped, while any other mode is left alone.
				if(fetchMode == 3){
					RealTimeEventController.getInstance().stop("dc"+serverAgent.getServerId().toString(), true);
				}
				// Posts the status message again after the fetch mode change and collector stop.
				AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus), true,false);
				AgentInstallTaskUtil.updateAgentDetailsFromServer(serverAgent); //Just to update agent details for the first time
				AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue(),rb.getString(installUninstallStatus));
				AgentUtil.syncFSDCEventFetch(serverAgent.getServerId(),serverAgent.getServerObjectGuid());
				// Passes true for a domain controller, where the member path passes false.
				SMClientAgentHandler.enableSMOnAgentInstall(serverAgent.getServerObjectGuid(), true);
			}else {
				// After a failed install on a mode-3 DC whose collector is not running, progress
				// shows the listening key as raw text, not looked up in rb.
				if(fetchMode == 3){
					boolean isRunning = EventDataAdapter.getDCStatus("dc"+serverAgent.getServerId().toString());
					if(!isRunning){
						AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<Long>(Arrays.asList(serverAgent.getServerId())), "adap.common.text.status_msg.listening", true,false);
					}
				}
				AgentInstallTaskUtil.updateAgentJobStatus(serverAgent, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), rb.getString(installUninstallStatus));
			}
		}
	}

	/**
	 * Returns true only when the parameter check is enabled and the helper reports AgentExist. The
	 * progress message then names the other server. Any exception leaves the result false, so the
	 * install goes ahead.
	 */
	public boolean isAgentAlreadyExist(ComputerAgent serverAgent){
		boolean isExist = false;
		try {
			if(isAgentExist){
				HashMap<String, Object> agentExistMap = AgentInstallTaskUtil.isAgentAlreadyExist(serverAgent);
				// The helper's map must hold a Boolean under AgentExist for this cast and
				// unboxing.
				if((Boolean)agentExistMap.get("AgentExist")){
					AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<>(Arrays.asList(serverAgent.getServerId())),rb.getString("adap.agent.status.agent_already_installed_over_server")+ agentExistMap.get("ServerName"), serverAgent.getServerIsDC(),serverAgent.getServerIsWG());
					isExist = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * For a DC it checks AUDComputerEventRead, and for any other computer AUDDCEventRead, for a
	 * row with the same GUID and IS_AGENT true. With no such row the agent row is deleted;
	 * otherwise the MSI details row is marked as a successful install.
	 */
	private static void checkFSOrDCAgentStatus(ComputerAgent serverAgent){
		boolean updateMsiRow = false ;
		Criteria criteria = null;
		try {
			if(serverAgent.getServerIsDC()){
				criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead","OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", true, 0));
				DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
				if(dcObject.isEmpty()){
					AgentStatusUpdate.deleteAgentRow(serverAgent);
				}
				else {
					updateMsiRow = true;
				}
			}else {
				criteria = DataObjectUtill.generateCriteria("AUDDCEventRead","OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", true, 0));
				DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
				if(dcObject.isEmpty()){
					AgentStatusUpdate.deleteAgentRow(serverAgent);
				}
				else {
					updateMsiRow = true;
				}
			}

			if(updateMsiRow){
				DataObject msiObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				if(!msiObject.isEmpty()){
					Row row = msiObject.getRow("AUDAgentMSIDetails");
					// Both columns are written on the same row, and the change is then persisted
					// through CommonUtil.getPersistence().update.
					row.set("JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue());
					row.set("AGENT_ACTION", AgentInstallationStatus.INSTALL.toValue());
					msiObject.updateRow(row);
					CommonUtil.getPersistence().update(msiObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
