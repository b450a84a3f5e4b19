/*
 * Keeps the server's stored record of each audit agent in step with what the agent machine
 * reports, and carries out what follows from a change. updateAgentStatus queries the agent's
 * service, writes the result into the AUDAgentMSIDetails row and, when needed, passes it to
 * updateAgentStatusUtil. That method copies the message and agent flag into the domain controller,
 * workgroup or computer event-reader tables, and for an agent found missing outside an install it
 * deletes its row, stops session monitoring and mails an alert. Other entry points record schedule
 * reports and HTTP communication loss, and sendMailAlert spaces out repeat mails per object GUID
 * through the shared httpAgentAlertMap.
 */
package com.adventnet.sym.adsm.auditing.server.agent.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentInstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.notify.AgentNotifySettings;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopService;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Nearly every member is static; updateAgentStatus is the only instance method, so the singleton
 * from getInstance is needed only to call it.
 */
public class AgentStatusUpdate {
	/**
	 * Set before the static block runs, since Java runs static initializers in textual order; the
	 * block checks it and asks AgentNotifySettings to generate a key when it is null or empty, but
	 * this field is not reassigned there.
	 */
	public static String orgAccessKey = AgentUtil.getAgentSystemParams("ORG_ACCESS_KEY");

	/**
	 * Command template whose $(servername) placeholder updateAgentStatus replaces with the \\name
	 * form of the target server.
	 */
	private static String deleteCommand = null;
	/**
	 * Maps a server's object GUID to the epoch milliseconds of its last no-communication alert
	 * attempt; sendMailAlert reads and writes it to space out repeat mails. Entries are added or
	 * replaced, never removed here, and the map exists only in memory, so it starts empty on each
	 * start-up.
	 */
	private static HashMap<String,Long> httpAgentAlertMap = new HashMap<>();
	/**
	 * Minimum gaps in whole minutes between repeat HTTP alerts, for servers and for workstations;
	 * sendMailAlert sends again only when the elapsed minutes are strictly greater.
	 */
	public static Integer httpAlertMinIntervalForSever = null;
	public static Integer httpAlertMinIntervalForWS = null;
	/**
	 * When on, the HTTP alert mail is held back for servers flagged deleted, or flagged disabled
	 * or not enabled, respectively.
	 */
	public static boolean suspendHTTPMailAlertDeletedServer;
	public static boolean suspendHTTPMailAlertDisabledServer;
	/**
	 * Read once at class initialization and not re-read here; Boolean.parseBoolean gives true only
	 * for the text true in any letter case, so a missing parameter reads as false.
	 */
	public static Boolean allowNonAuthAgentCommunication;
	public static Boolean allowNonAuthAgentInstall;
	public static Boolean receiveDataAuthentication;
	/**
	 * Windows and macOS agent build numbers, taken from the agent system parameters once at class
	 * load.
	 */
	public static String agentBuildNumber;
	public static String macAgentBuildNumber;
	/**
	 * Source of the localized status texts, mail bodies and error-code label used across the
	 * static methods.
	 */
	private static AdventNetResourceBundle rb;
	/**
	 * When on, a service found stopped, and not stopped by hand, gets one start attempt through
	 * startAgentService.
	 */
	public static boolean retryToStartService;
	static {

		if (orgAccessKey == null || orgAccessKey.isEmpty()) {
			AgentNotifySettings.generateOrgAccessKey();
		}

		deleteCommand = "net use $(servername) /delete";
		// Both interval parameters must hold decimal integers; a missing or non-numeric value
		// makes Integer.parseInt throw here, and class initialization fails.
		httpAlertMinIntervalForSever = Integer.parseInt(AgentUtil.getAgentSystemParams("HTTP_ALERT_TIME_SERVER_MIN_INTERVAL"));
		httpAlertMinIntervalForWS = Integer.parseInt(AgentUtil.getAgentSystemParams("HTTP_ALERT_TIME_WS_MIN_INTERVAL"));
		suspendHTTPMailAlertDeletedServer = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("SUSPEND_HTTP_MAIL_ALERT_FOR_DELETED_SERVER"));
		suspendHTTPMailAlertDisabledServer = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("SUSPEND_HTTP_MAIL_ALERT_FOR_DISABLED_SERVER"));

		allowNonAuthAgentCommunication = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("ALLOW_NON_AUTH_AGENT_COMMUNICATION"));
		allowNonAuthAgentInstall = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("ALLOW_NON_AUTH_AGENT_INSTALL"));
		//Auth parameters
		receiveDataAuthentication = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("IS_AUTH_NEED_FOR_RECEIVE_DATA"));
		agentBuildNumber=AgentUtil.getAgentSystemParams("AGENT_BUILD_NUMBER");	
		macAgentBuildNumber=AgentUtil.getAgentSystemParams("MAC_AGENT_BUILD_NUMBER");	
		// Fetched once and shared by every method in this class.
		rb = ResourceBundleMgr.getInstance().getBundle();
		retryToStartService = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("RETRY_TO_START_SERVICE"));
	}

	/**
	 * logger is used for event-collection and general messages, agentLogger for agent service and
	 * alert activity.
	 */
	private static Logger logger = Logger.getLogger(AgentStatusUpdate.class.getName());
	private static Logger agentLogger = Logger.getLogger("AgentLogger");

	/**
	 * Returns the instance held by SingletonHolder; that holder is initialized on the first call,
	 * so the instance is created lazily and only once under the JVM's class initialization rules.
	 */
	public static AgentStatusUpdate getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final AgentStatusUpdate INSTANCE = new AgentStatusUpdate();
	}

	// Schedule status values reported by the agent
	private enum AGENT_SCHEDULE_STATUS {
		/**
		 * Values the agent sends in the STATUS field of its schedule report;
		 * updateAgentEventCollectionStatus compares STATUS with getScheduleValue, so these numbers
		 * must match what agents send.
		 */
		STARTED(1),
		RUNNING(2),
		LISTENING(3),
		STOPPED(4),
		FINISHED(5),
		FAILURE(6);

		private int scheduleValue;

		AGENT_SCHEDULE_STATUS(int schedule) {
			scheduleValue = schedule;
		}

		public int getScheduleValue() {
			return scheduleValue;
		}
	}

	/*Queries the agent service, updates AUDAgentMSIDetails and returns the install status*/
	public boolean updateAgentStatus(ComputerAgent serverAgent, boolean needUpdation, boolean startServiceSchedule)
	{ 
		// Returns INSTALL_STATUS as left in the row; it stays false when no AUDAgentMSIDetails row
		// exists or any step throws, because the catch only logs. needUpdation is also passed to
		// updateAgentStatusUtil as fromInstall, so a call with it false that finds the service
		// missing sets off the manual-uninstall cleanup there. With startServiceSchedule true the
		// row is saved only when the service was found stopped.
		boolean isAgentInstalled = false;
		Runtime r = Runtime.getRuntime();
		boolean serviceStartUpdate = false;
		try{
			String userName = serverAgent.getServerUserName();
			String password = serverAgent.getServerPassword();
			String domainName = serverAgent.getServerDomainName();
			// Two leading backslashes give the \\name form that net use expects.
			String serverName = "\\\\" + serverAgent.getServerName();
			Hashtable<String, Object> agentStatus = null;
			//Check agent service status
			if(serverAgent.getIsWindows()) {
				String deleteServerCommand = deleteCommand.replace("$(servername)", serverName);
				// Runs the net use delete command and blocks until it exits, so the connection
				// removal ends before queryService starts; its exit code is not checked, so a
				// failure here doesn't stop the query.
				Process netUseDelete = r.exec(deleteServerCommand);
				netUseDelete.waitFor();
				// Queries the agent's service by its fixed service name with the stored
				// credentials; the result is read below through its Error and Status keys.
				agentStatus = ADHandler.queryService(serverAgent.getServerName(), userName, password, "CalvoDexADAuditPlus -AgentService", domainName);

			}else {
				// Non-Windows agents are queried through the macOS install task, whose result is
				// read with the same keys.
				agentStatus = MacOsAgentInstallTask.queryService(serverAgent);
			}

			// The raw result is logged before it is mapped, which helps when a status code falls
			// outside the handled cases.
			agentLogger.log(Level.INFO,"Agent status for {0} is {1}",new Object[]{serverAgent.getServerName(),agentStatus});
			//Update AUDAgentMSIDetails with agent status
			DataObject dObj = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID",serverAgent.getServerObjectGuid(),0);

			// With no row for this GUID nothing is written or passed on, and the method returns
			// false.
			if(!dObj.isEmpty())
			{
				Row agentdetailRow = dObj.getFirstRow("AUDAgentMSIDetails");
				// Both keys must be present; otherwise the row keeps its stored values but is
				// still saved and passed on below.
				if(agentStatus.containsKey("Error") && agentStatus.containsKey("Status")){
					Integer errorId = (Integer)agentStatus.get("Error");
					// With error 0, Status picks the new AGENT_STATUS; a status outside 1 to 7
					// leaves the row unchanged.
					if(errorId == 0){
						Integer status = (Integer)agentStatus.get("Status");
						// Status 1 is the stopped case. A stored AGENT_STATUS of 12 is rewritten
						// as AGENT_STOPPED_MANUALLY and no restart is tried. Any other stored
						// value marks the service stopped and sets serviceStartUpdate, so the row
						// is saved even on a schedule run. When retryToStartService is on, one
						// start is tried and running is recorded if it succeeds.
						if(status == 1)
						{
							// AGENT_STATUS is stored as text and parsed here; a non-numeric stored
							// value, such as the error-code text the last branch below writes,
							// makes parseInt throw, and the catch ends the whole update.
							int agentSatusFlag =Integer.parseInt((String) agentdetailRow.get("AGENT_STATUS"));
							if(agentSatusFlag==12){
								agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_STOPPED_MANUALLY.toValue().toString());
							}else{
								serviceStartUpdate=true;
								agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_STOPPED.toValue().toString());
								if(retryToStartService) {
									boolean isStarted = startAgentService(serverAgent);
									if(isStarted){
										agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_RUNNING.toValue().toString());
									}
								}

							}
							// Each handled status from 1 to 7 sets INSTALL_STATUS true, because
							// the query found the service.
							agentdetailRow.set("INSTALL_STATUS", true);
						}
						else if(status == 2)
						{
							agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_STARTING.toValue().toString());
							agentdetailRow.set("INSTALL_STATUS", true);
						}
						else if(status == 3)
						{
							agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_STOPPING.toValue().toString());
							agentdetailRow.set("INSTALL_STATUS", true);
						}
						else if(status == 4){
							agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_RUNNING.toValue().toString());
							agentdetailRow.set("INSTALL_STATUS", true);
						}else if(status == 5){
							agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_CONTINUE_PENDING.toValue().toString());
							agentdetailRow.set("INSTALL_STATUS", true);
							logger.info("Agent continue pending");
						}else if(status == 6){
							agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_PAUSED_PENDING.toValue().toString());
							agentdetailRow.set("INSTALL_STATUS", true);
							logger.info("Agent pause pending");
						}else if(status == 7){
							agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_PAUSED.toValue().toString());
							agentdetailRow.set("INSTALL_STATUS", true);
							logger.info("Agent paused");
						}
					}else if(errorId == 1060 || errorId == 113){ //agent treated as not installed for these errors
						// These also set INSTALL_STATUS false, which below forces the call to
						// updateAgentStatusUtil even when needUpdation is false.
						agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_NOT_INSTALLED.toValue().toString());
						agentdetailRow.set("INSTALL_STATUS", false);
					}else if(errorId == 2){//adap_admin_gina_access_denied_invalid_cred
						// Error 2 leaves the row alone and instead posts the localized
						// invalid-credential text as the progress status of this one server id.
						AgentInstallUninstallUtil.updateAgentProgressStatus(
								new ArrayList<Long>(
										Arrays.asList(serverAgent.getServerId())),
								rb.getString("adap_admin_gina_access_denied_invalid_cred"),false,false);
					}else if(errorId == 7 || errorId == -2){
						//status left unchanged for these errors
					}else {
						//update specific error code for other errors
						String errorCode = rb.getString("adap.agent.error_code")+" "+errorId;
						// Example: errorId 5 gives the localized error-code label, a space and 5.
						// INSTALL_STATUS keeps its stored value.
						agentdetailRow.set("AGENT_STATUS", errorCode);
					}
				}

				// A normal call always saves the row; a call from the start-service schedule saves
				// it only when status 1 found the service stopped and not stopped by hand, so
				// other states found by that schedule are passed on below but not stored here.
				if(!startServiceSchedule || serviceStartUpdate) {
					//commit AUDAgentMSIDetails for Agent running status
					dObj.updateRow(agentdetailRow); 
					CommonUtil.getPersistence().update(dObj);
				}

				// The event-reader tables are refreshed when the caller asks for it or the agent
				// is now not installed. fromStatus is passed as true, so AGENT_STATUS is turned
				// into localized text there. INSTALL_STATUS is unboxed, so a null in that column
				// throws and the method returns false.
				if(needUpdation || !((Boolean) agentdetailRow.get("INSTALL_STATUS"))) {
					updateAgentStatusUtil(serverAgent, (String) agentdetailRow.get("AGENT_STATUS"), (boolean) agentdetailRow.get("INSTALL_STATUS"), true, needUpdation);
				}
				isAgentInstalled = (boolean) agentdetailRow.get("INSTALL_STATUS");
			}
		}
		catch(Exception e){
			// Any failure, including a failed command or query, is logged and reported to the
			// caller as not installed.
			agentLogger.log(Level.SEVERE,"agent status update exception",e);
		}

		return isAgentInstalled;
	}

	/**
	 * Replaces an ACCESS_DENIED status with the given one. When the row is missing or holds any
	 * other status, the combined criteria find nothing and nothing is written. Exceptions are
	 * printed and swallowed.
	 */
	public static void updateAgentServiceStatusFromRPC(ComputerAgent serverAgent, String agentStatus) {
		try {

			// Only rows currently marked as access denied are updated
			Criteria serviceCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
			serviceCriteria = serviceCriteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_STATUS", AgentStatus.ACCESS_DENIED.toValue().toString(), 0));
			DataObject msiObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", serviceCriteria);
			if(!msiObject.isEmpty()) {
				Row msiRow = msiObject.getRow("AUDAgentMSIDetails");
				msiRow.set("AGENT_STATUS", agentStatus);
				msiObject.updateRow(msiRow);
				CommonUtil.getPersistence().update(msiObject);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks AgentStartStopService to start the agent service and returns true only when its result
	 * reports SUCCESS as true. retryToStartService is checked again here, so the method does
	 * nothing and returns false when restarts are off; a missing SUCCESS entry or any error also
	 * gives false.
	 */
	private static boolean startAgentService(ComputerAgent serverAgent) {
		boolean isStarted= false;
		try {
			if(retryToStartService) {
				HashMap<String,Object> updateStatusRow = AgentStartStopService.agentServiceAction("START", serverAgent);		
				if((boolean)updateStatusRow.get("SUCCESS")) {
					agentLogger.info("Agent service is down. So service started for the server : "+serverAgent.getServerName());
					isStarted = true;
				}else {
					//log agent service down and service start failed
					agentLogger.info("Agent service is down and service start failed for the server : "+serverAgent.getServerName());
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return isStarted;
	}

	/**
	 * Copies an agent's status into the event-reader tables for its role: a domain controller
	 * updates AUDDCEventRead, ADSMDCConfiguration and AUDComputerEventRead, a workgroup machine
	 * AUDWorkGroupEventRead, and any other machine AUDComputerEventRead. With fromStatus true,
	 * agentStatus must be a numeric AgentStatus value, turned into localized text through
	 * getI18nString; a non-numeric string makes Integer.valueOf throw, which the catch logs. With
	 * fromStatus false the string is stored as given.
	 */
	public static void updateAgentStatusUtil(ComputerAgent serverAgent,String agentStatus,boolean instalStatus,boolean fromStatus,boolean fromInstall) throws Exception{
		boolean isDC = serverAgent.getServerIsDC();
		boolean isWG = serverAgent.getServerIsWG();
		try{
			// The DC check wins when both flags are set; the workgroup branch runs only for agents
			// that are not domain controllers.
			if(isDC) {
				// Defaults used when no AUDDCEventRead row exists; fetch mode 2 keeps the
				// real-time check below from running.
				Long domainControllerId = 0l;
				Integer fetchMode = 2;
				DataObject computerObject = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				if(!computerObject.isEmpty())
				{
					Row dcRow = computerObject.getRow("AUDDCEventRead");
					dcRow.set("IS_AGENT", instalStatus);
					// The controller id and fetch mode are taken from this row before the later
					// steps, which use them to find the configuration row and to decide the
					// real-time check.
					domainControllerId = (Long) dcRow.get("DOMAIN_CONTROLLER_ID");
					fetchMode = (Integer) dcRow.get("EVENT_FETCH_MODE");
					computerObject.updateRow(dcRow);
					CommonUtil.getPersistence().update(computerObject); 
				}

				//update message in ADSMDCConfiguration
				computerObject = DataObjectUtill.getDataObject("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID",domainControllerId,0);
				// The configuration row gets the same message as the computer row below, so both
				// views of a domain controller show the same status.
				if(!computerObject.isEmpty())
				{
					Row dcRow = computerObject.getRow("ADSMDCConfiguration");
					if(fromStatus) {
						dcRow.set("MESSAGE",rb.getString(AgentStatus.getI18nString(Integer.valueOf(agentStatus))));
					}else {
						dcRow.set("MESSAGE",agentStatus);	
					}
					computerObject.updateRow(dcRow);
					CommonUtil.getPersistence().update(computerObject); 
				}

				// RealTimeEventUtil re-checks the server's collection mode only when the agent is
				// gone, the controller row was in fetch mode 3, the call is not part of an install
				// and MachineTypeUtil reports machine type 1.
				if( !instalStatus && fetchMode == 3 && !fromInstall && MachineTypeUtil.checkMachineTypeExists(Long.valueOf(serverAgent.getServerMachineType()), Arrays.asList(1L))) {
					RealTimeEventUtil.getInstance().checkAndUpdate(serverAgent.getServerId(), fetchMode);	
				}
				// update computer row
				computerObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				if(!computerObject.isEmpty())
				{
					Row dcRow = computerObject.getRow("AUDComputerEventRead");
					if(fromStatus) {
						dcRow.set("MESSAGE",rb.getString(AgentStatus.getI18nString(Integer.valueOf(agentStatus))));
					}else {
						dcRow.set("MESSAGE",agentStatus);	
					}
					dcRow.set("IS_AGENT", instalStatus);
					// fetchMode is reassigned from this row, so the switch below tests the
					// computer row's own mode, not the controller's.
					fetchMode =  (Integer) dcRow.get("EVENT_FETCH_MODE");
					// An agent that is no longer installed can't stay in fetch mode 3, so the row
					// drops to mode 2. For rows whose MACHINE_TYPE has bit 16, 4, 4096 or 64 set,
					// the server task input moves to mode 2 as well. Example: MACHINE_TYPE 20 has
					// bits 16 and 4 set, so the task is updated.
					if(fetchMode == 3 && !instalStatus) {
						dcRow.set("EVENT_FETCH_MODE", 2);
						Integer machineType = (Integer)dcRow.get("MACHINE_TYPE");
						if((machineType & 16) == 16  
								|| (machineType & 4) == 4
								|| (machineType & 4096) == 4096
								|| (machineType & 64) == 64) {
							RealTimeEventUtil.getInstance().updateTaskInputForServer((Long) dcRow.get("INSTANCE_ID"), 2);
						}
					}
					computerObject.updateRow(dcRow);
					CommonUtil.getPersistence().update(computerObject); 
				}
			}
			else if(isWG) {
				// Workgroup rows are keyed by MACHINE_GUID, which is matched against the agent's
				// object GUID.
				DataObject computerObject = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "MACHINE_GUID",serverAgent.getServerObjectGuid(), 0);
				if(!computerObject.isEmpty())
				{
					Row dcRow = computerObject.getRow("AUDWorkGroupEventRead");
					if(fromStatus) {
						dcRow.set("MESSAGE",rb.getString(AgentStatus.getI18nString(Integer.valueOf(agentStatus))));
					}else {
						dcRow.set("MESSAGE",agentStatus);	
					}
					dcRow.set("IS_AGENT", instalStatus);
					Integer fetchMode = (Integer) dcRow.get("EVENT_FETCH_MODE");
					// Same fall back to mode 2 as above; here MachineTypeUtil checks
					// MACHINE_TYPE_LONG for types 16 and 4 only, and the workgroup schedule id is
					// passed on.
					if( fetchMode == 3 && !instalStatus ) {
						dcRow.set("EVENT_FETCH_MODE", 2);
						Long machineType = (Long)dcRow.get("MACHINE_TYPE_LONG");
						if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L, 4L))) {
							RealTimeEventUtil.getInstance().updateTaskInputForWG((Long) dcRow.get("SCHEDULE_ID"), 2); 	
						}
					}
					computerObject.updateRow(dcRow);
					CommonUtil.getPersistence().update(computerObject); 
				}
			} else{
				DataObject computerObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				if(!computerObject.isEmpty())
				{
					Row dcRow = computerObject.getRow("AUDComputerEventRead");
					// Only this branch also stores the message on serverAgent, which
					// updateAgentMessage later compares before deciding to reset it.
					if(fromStatus) {
						serverAgent.setCurrentMessage(rb.getString(AgentStatus.getI18nString(Integer.valueOf(agentStatus))));
						dcRow.set("MESSAGE",rb.getString(AgentStatus.getI18nString(Integer.valueOf(agentStatus))));
					}else {
						serverAgent.setCurrentMessage(agentStatus);
						dcRow.set("MESSAGE",agentStatus);	
					}
					dcRow.set("IS_AGENT", instalStatus);
					Integer fetchMode = (Integer) dcRow.get("EVENT_FETCH_MODE");
					if(fetchMode == 3 && !instalStatus) {
						dcRow.set("EVENT_FETCH_MODE", 2);
						Long machineType = (Long)dcRow.get("MACHINE_TYPE_LONG");
						// Types 16, 4, 4096 and 64 are checked, the same set the DC branch tests
						// with bit masks on MACHINE_TYPE.
						if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L, 4L, 4096L, 64L))) {
							RealTimeEventUtil.getInstance().updateTaskInputForServer((Long) dcRow.get("INSTANCE_ID"), 2);	
						}
					}
					computerObject.updateRow(dcRow);
					CommonUtil.getPersistence().update(computerObject);
				}
			}
			//Update agent uninstall details if agent service deleted manually
			if(!fromInstall && !instalStatus){
				agentLogger.log(Level.INFO,"Agent service not available so row deleted for server : "+serverAgent.getServerName());
				deleteAgentRow(serverAgent);
				//Refresh server cache details
				AgentUtil.updateServerCacheDetails(serverAgent.getServerObjectGuid());
				updateInstallationStatus(serverAgent,"uninstallAgent",true);
				// For an agent with no AUDDCEventRead row this re-check is skipped.
				DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);
				if(!dataObject.isEmpty())
				{
					Row row = dataObject.getRow("AUDDCEventRead");
					Integer fetchMode = (Integer) row.get("EVENT_FETCH_MODE");
					RealTimeEventUtil.getInstance().checkAndUpdate(serverAgent.getServerId(), fetchMode);
				}
				//Remove session monitoring for the server
				ArrayList<String> objectGuidList = new ArrayList<String>();
				objectGuidList.add(serverAgent.getServerObjectGuid());
				// The updater lists only this GUID and asks for DELETE_SM, along with the agent's
				// domain and machine type.
				SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, serverAgent.getServerDomainName(), SMServerUpdateAction.DELETE_SM, Long.valueOf(serverAgent.getServerMachineType()), 0l);
				SMServerUpdateHandler.updateSMServers(smServerUpdater);
				//Sending manual uninstall mail alert
				String message = rb.handleGetObject(
						serverAgent.getIsWindows() ?  "adap.agent.agentInstallerStatus.windows_uninstalled_manually" : "adap.agent.agentInstallerStatus.mac_uninstalled_manually", new String[] {serverAgent.getServerName()});
				// The message key is chosen by getIsWindows and filled with the server name before
				// the mail goes out for the agent's domain and machine type.
				EventErrorAlert.sendMail(serverAgent.getServerDomainName(), serverAgent.getServerName(), message, Long.parseLong(serverAgent.getServerMachineType()));
			}

		}catch(Exception e){
			// Failures are printed and swallowed here; a failure part-way keeps the table updates
			// already saved and skips the rest.
			e.printStackTrace();
		}finally {
			// Runs even after a failure: whenever the agent is not installed, computer details are
			// reloaded for its domain and name.
			if(!instalStatus) {
				//Refresh computer details
				EventDataUtil.getComputerDetails(serverAgent.getServerDomainName(), serverAgent.getServerName());	
			}
		}
	}

	/**
	 * Maps an install action name and its outcome to an AgentInstallationStatus code, written
	 * through AgentUtil.updateComputerEventReadForAgent. reInstallAgent and upgradeAgent share the
	 * RE_INSTALL_UPGRADE codes; any other action name writes nothing, and exceptions are printed
	 * and swallowed.
	 */
	public static void updateInstallationStatus(ComputerAgent serverAgent, String installUninstallAction,boolean status) {
		try{
			if(installUninstallAction.equals("installAgent")){
				if (status){
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.INSTALLATION_SUCCESS.toValue());
				}else{
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.INSTALLATION_FAILED.toValue());
				}	
			}else if(installUninstallAction.equals("uninstallAgent")){
				if (status){
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.UNINSTALLATION_SUCCESS.toValue());
				}else{
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.UNINSTALLATION_FAILED.toValue());
				}
			}else if(installUninstallAction.equals("reInstallAgent")){
				if (status){
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE_SUCCESS.toValue());
				}else{
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue());
				}
			}else if(installUninstallAction.equals("upgradeAgent")){
				if (status){
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE_SUCCESS.toValue());
				}else{
					AgentUtil.updateComputerEventReadForAgent(serverAgent, AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores the given text in INSTALL_UNINSTALL_STATUS of the agent's MSI row; returns true only
	 * when the row exists and the save did not throw.
	 */
	public static Boolean updateInstallUninstallStatus(ComputerAgent serverAgent,String installUninstallStatus){
		boolean isUpdated= false;
		try{
			DataObject dObj = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID",serverAgent.getServerObjectGuid(),0);
			if(!dObj.isEmpty()) {
				Row agentdetailRow = dObj.getFirstRow("AUDAgentMSIDetails");
				agentdetailRow.set("INSTALL_UNINSTALL_STATUS", installUninstallStatus);
				dObj.updateRow(agentdetailRow);
				CommonUtil.getPersistence().update(dObj);
				isUpdated= true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Writes the same MESSAGE text into every AUDComputerEventRead row selected by the given
	 * computer ids; each row is marked changed in the loop, then all are saved in one persistence
	 * update.
	 */
	public static Boolean updateAgentActionStatus(ArrayList<Long> computerIdList,String installUninstallStatus){

		Boolean isUpdated= false;
		try{
			DataObject listObj = DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID",computerIdList.toArray(new Long[computerIdList.size()]),8);
			if(!listObj.isEmpty()) {
				Iterator<?> it = listObj.getRows("AUDComputerEventRead");
				int i = 0;
				while(it.hasNext()){
					Row rw = (Row)it.next();
					rw.set("MESSAGE", installUninstallStatus);
					listObj.updateRow(rw);
				}
				CommonUtil.getPersistence().update(listObj);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return isUpdated;
	}

	/*Change agent install status for uninstall manually, after error detection in rpc call*/
	public static void updateAgentInsllation(ComputerAgent serverAgent,boolean installStatus) throws Exception{
		// Sets INSTALL_STATUS on the agent's MSI row. Unlike most updaters here, errors are not
		// caught and reach the caller, and a missing row is skipped without notice.
		DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID",serverAgent.getServerObjectGuid(), 0);//No I18N
		if(!dataObject.isEmpty()){
			Row row = dataObject.getRow("AUDAgentMSIDetails");
			row.set("INSTALL_STATUS", installStatus);
			dataObject.updateRow(row);
			CommonUtil.getPersistence().update(dataObject);
		}
	}

	/**
	 * Finds the controller id by matching either its short or its DNS name, ignoring case, within
	 * the given domain; the criteria combine as (name or DNS name) and domain. Returns 0 when
	 * nothing matches and lets database errors reach the caller.
	 */
	public static Long getDomainControllerId(String dcName,String dcDnsName,String domainName) throws Exception 
	{
		Long domainControllerId = 0l; 
		Boolean caseSensitivity = false;
		Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),dcName,0,caseSensitivity);
		criteria = criteria.or(new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),dcDnsName,0,caseSensitivity));
		Criteria domainCriteria = DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_NAME", domainName, 0);//No I18N
		criteria = criteria.and(domainCriteria);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMDCConfiguration", criteria);//No I18N
		if(!dataObject.isEmpty()) {
			Row dcRow = dataObject.getRow("ADSMDCConfiguration");//No I18N
			domainControllerId = (Long)dcRow.get("DOMAIN_CONTROLLER_ID");
		}
		return domainControllerId;		
	}

	/**
	 * Records a schedule report from an agent. STATUS must be present and an integer; it picks a
	 * message key (on FAILURE, the agent's own MESSAGE text), sets TIME_READ to the current epoch
	 * seconds for LISTENING and RUNNING, and for FINISHED and FAILURE updates the AlertMe
	 * threshold from the DomainName, AgentName and MachineType request headers. A MachineType
	 * header that does not parse as a long ends the update in the outer catch before the row is
	 * saved.
	 */
	public static void updateAgentEventCollectionStatus(HttpServletRequest request,JSONObject agentStatus,String objectGuid,boolean isDC,boolean isWG) {
		try{
			// Set for LISTENING and RUNNING so the controller's AUDDCEventRead read time is
			// refreshed below.
			boolean updateScheduleTime = false; 
			String message = null;
			// Resolves the one object GUID to computer ids for the role's table; rows are then
			// selected by this list.
			ArrayList<Long> serverList = AgentUtil.getComputerIdFromObjectGuid(new ArrayList<String>(Arrays.asList(objectGuid)),isDC, isWG);

			if(isDC) {
				DataObject dataObject = DataObjectUtill.getDataObject("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID", serverList.toArray(),8);//No I18N
				if(!dataObject.isEmpty()) 
				{
					Row row = dataObject.getRow("ADSMDCConfiguration");//No I18N
					// Example: STATUS 3 matches LISTENING, so the listening key is stored and
					// updateScheduleTime is set.
					if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STARTED.getScheduleValue()) {
						row.set("MESSAGE","adap.agent.status.schedule_started");
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.LISTENING.getScheduleValue()) {
						row.set("MESSAGE","adap.common.text.status_msg.listening");
						updateScheduleTime = true;
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.RUNNING.getScheduleValue()) {
						row.set("MESSAGE","adap.common.text.status_msg.running");
						updateScheduleTime = true;
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STOPPED.getScheduleValue()) {
						row.set("MESSAGE","adap.agent.status.eventcollection_stopped");
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FINISHED.getScheduleValue()) {
						row.set("MESSAGE","adap.common.text.status_msg.success");
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), null, Long.valueOf(request.getHeader("MachineType")) , true);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FAILURE.getScheduleValue()) {
						// On FAILURE the agent's own text is stored instead of a key, and the
						// threshold update gets the same text with success false.
						row.set("MESSAGE", agentStatus.get("MESSAGE"));
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), agentStatus.optString("MESSAGE"), Long.valueOf(request.getHeader("MachineType")), false);
						logger.log(Level.INFO, "Agent eventcollection failure for the server : "+request.getHeader("AgentName")+" : Message ::"+agentStatus.get("MESSAGE"));
					}

					// Print reports leave the controller's configuration row and read time
					// untouched; only the computer row logic below handles them.
					if(!agentStatus.optBoolean("ISPRINTSTATUS", false)) {
						if(updateScheduleTime) {
							DataObject dcObject = DataObjectUtill.getDataObject("AUDDCEventRead", "DOMAIN_CONTROLLER_ID",row.get("DOMAIN_CONTROLLER_ID"),0);
							Row dcRow = dcObject.getRow("AUDDCEventRead");
							// Stored in epoch seconds: 123456789 ms becomes 123456 after integer
							// division by 1000.
							dcRow.set("TIME_READ",System.currentTimeMillis()/1000);
							dcObject.updateRow(dcRow);
							CommonUtil.getPersistence().update(dcObject); 
						}	
						dataObject.updateRow(row);
						CommonUtil.getPersistence().update(dataObject); 
					} 
				}
				
				// The controller's own computer row is then updated with the same STATUS mapping,
				// found by object GUID.
				dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", objectGuid,0);
				if(!dataObject.isEmpty()) 
				{
					Row row = dataObject.getRow("AUDComputerEventRead");
					if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STARTED.getScheduleValue()) {
						message = "adap.agent.status.schedule_started";
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.LISTENING.getScheduleValue()) {
						message = "adap.common.text.status_msg.listening";
						row.set("TIME_READ",System.currentTimeMillis()/1000);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.RUNNING.getScheduleValue()) {
						message = "adap.common.text.status_msg.running";
						row.set("TIME_READ",System.currentTimeMillis()/1000);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STOPPED.getScheduleValue()) {
						message = "adap.agent.status.eventcollection_stopped";
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FINISHED.getScheduleValue()) {
						message = "adap.common.text.status_msg.success";
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), null, Long.valueOf(request.getHeader("MachineType")) , true);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FAILURE.getScheduleValue()) {
						message = (String)agentStatus.get("MESSAGE");
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), agentStatus.optString("MESSAGE"), Long.valueOf(request.getHeader("MachineType")), false);
						logger.log(Level.INFO, "Agent eventcollection failure for the server : "+request.getHeader("AgentName")+" : Message ::"+agentStatus.get("MESSAGE"));
					}
					// Update print message
					if(agentStatus.optBoolean("ISPRINTSTATUS", false)) {
						PrinterEventUtil.updateStatusMessage(rb.getString(message), objectGuid);
					}
					else if(agentStatus.optBoolean("ISSECURITYSTATUS", true)) {
						row.set("MESSAGE",message);
						dataObject.updateRow(row);
						CommonUtil.getPersistence().update(dataObject); 
					}
					else {
						row.set("MESSAGE", message);
						// Update print status message in Windows collection status table
						PrinterEventUtil.updateStatusMessage(message, objectGuid);
						dataObject.updateRow(row);
						CommonUtil.getPersistence().update(dataObject);
					}
				}	
			}else if(isWG){
				// Workgroup reports use the same mapping on AUDWorkGroupEventRead, set TIME_READ
				// on the row itself and always save it, with no print or security split.
				DataObject dataObject = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "COMPUTER_ID", serverList.toArray(),8);//No I18N
				if(!dataObject.isEmpty())
				{
					Row row = dataObject.getRow("AUDWorkGroupEventRead");
					if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STARTED.getScheduleValue()) {
						row.set("MESSAGE","adap.agent.status.schedule_started");
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.LISTENING.getScheduleValue()) {
						row.set("MESSAGE","adap.common.text.status_msg.listening");
						row.set("TIME_READ",System.currentTimeMillis()/1000);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.RUNNING.getScheduleValue()) {
						row.set("MESSAGE","adap.common.text.status_msg.running");
						row.set("TIME_READ",System.currentTimeMillis()/1000);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STOPPED.getScheduleValue()) {
						row.set("MESSAGE","adap.agent.status.eventcollection_stopped");
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FINISHED.getScheduleValue()) {
						row.set("MESSAGE", "adap.common.text.status_msg.success");
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), null, Long.valueOf(request.getHeader("MachineType")) , true);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FAILURE.getScheduleValue()) {
						row.set("MESSAGE", agentStatus.get("MESSAGE"));
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), agentStatus.optString("MESSAGE"), Long.valueOf(request.getHeader("MachineType")), false);
						logger.log(Level.INFO, "Agent eventcollection failure for the server : "+request.getHeader("AgentName")+" : Message ::"+agentStatus.get("MESSAGE"));
					}
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject); 
				}
			} else{
				// Other machines follow the DC computer-row logic, but the row is found by
				// computer id, not object GUID.
				DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID", serverList.toArray(),8);//No I18N
				if(!dataObject.isEmpty()) 
				{
					Row row = dataObject.getRow("AUDComputerEventRead");//No I18N
					if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STARTED.getScheduleValue()) {
						message = "adap.agent.status.schedule_started";
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.LISTENING.getScheduleValue()) {
						message = "adap.common.text.status_msg.listening";
						row.set("TIME_READ",System.currentTimeMillis()/1000);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.RUNNING.getScheduleValue()) {
						message = "adap.common.text.status_msg.running";
						row.set("TIME_READ",System.currentTimeMillis()/1000);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.STOPPED.getScheduleValue()) {
						message = "adap.agent.status.eventcollection_stopped";
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FINISHED.getScheduleValue()) {
						message = "adap.common.text.status_msg.success";
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), null, Long.valueOf(request.getHeader("MachineType")), true);
					}else if((int)agentStatus.get("STATUS") == AGENT_SCHEDULE_STATUS.FAILURE.getScheduleValue()) {
						message = (String)agentStatus.get("MESSAGE");
						AlertMe.updateThreshold(request.getHeader("DomainName"), request.getHeader("AgentName"), agentStatus.optString("MESSAGE"), Long.valueOf(request.getHeader("MachineType")), false);
						logger.log(Level.INFO, "Agent eventcollection failure for the server : "+request.getHeader("AgentName")+" : Message ::"+agentStatus.get("MESSAGE"));
					}
					// For Print Event Status Message
					if(agentStatus.optBoolean("ISPRINTSTATUS", false)) {
						PrinterEventUtil.updateStatusMessage(rb.getString(message), objectGuid);
					} 
					else if(agentStatus.optBoolean("ISSECURITYSTATUS", true)) {
						row.set("MESSAGE",message);
						dataObject.updateRow(row);
						CommonUtil.getPersistence().update(dataObject);
					}
					else {
						row.set("MESSAGE", message);
						// Update print status message in Windows collection status table
						PrinterEventUtil.updateStatusMessage(message, objectGuid);
						dataObject.updateRow(row);
						CommonUtil.getPersistence().update(dataObject);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Records lost HTTP communication on the agent's status row: for a DC the ADSMDCConfiguration
	 * row joined from its AUDDCEventRead row, otherwise its AUDComputerEventRead row. With
	 * mailNotifyStatus true the given message is replaced by the localized warning carrying the
	 * alert minutes, and sendMailAlert decides whether to mail. The final message also goes to
	 * PrinterEventUtil. Errors are printed and swallowed.
	 */
	public static void updateAgentHttpStatus(ComputerAgent serverAgent,String message,boolean mailNotifyStatus) {
		try {

			ArrayList<Long> serverList = null;
			if(serverAgent.getServerIsDC()) {
				Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead","OBJECT_GUID",serverAgent.getServerObjectGuid(),0); //No I18N
				// Joins on DOMAIN_CONTROLLER_ID so one query returns both the read row, whose
				// RECENT_EVENT_TIME feeds the mail, and the configuration row that gets the
				// message.
				Join statusjoin = new Join("AUDDCEventRead","ADSMDCConfiguration",new String[]{"DOMAIN_CONTROLLER_ID"}, new String[]{"DOMAIN_CONTROLLER_ID"},2); //No I18N
				Table baseTable = Table.getTable("AUDDCEventRead");	 //No I18N
				SelectQuery query = new SelectQueryImpl(baseTable);
				query.addJoin(statusjoin);
				query.setCriteria(criteria);
				query.addSelectColumn(Column.getColumn("AUDDCEventRead","*")); //No I18N
				query.addSelectColumn(Column.getColumn("ADSMDCConfiguration","*")); //No I18N

				DataObject dataObject = CommonUtil.getPersistence().get(query);
				if(!dataObject.isEmpty())
				{
					Row row = dataObject.getRow("ADSMDCConfiguration"); //No I18N
					Row eventReadRow = dataObject.getRow("AUDDCEventRead"); //No I18N
					
					if(mailNotifyStatus) {
						//send mail alert
						message =  rb.handleGetObject("adap.config.manage_agent.warning.agent_HTTP_communication", new String[]{AgentSyncTaskUtil.httpAlertStatusServerMin.toString()});
						// RECENT_EVENT_TIME is read as epoch seconds; sendMailAlert scales it to
						// milliseconds for formatting.
						sendMailAlert(serverAgent,(Long)eventReadRow.get("RECENT_EVENT_TIME"));
					}
					row.set("MESSAGE",message);
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject);
					
					// Update Printer Message for Agent Communication Down 
					PrinterEventUtil.updateStatusMessage(message, serverAgent.getServerObjectGuid());
				}

			}else {
				DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(),0); 
				if(!dataObject.isEmpty()) 
				{
					Row row = dataObject.getRow("AUDComputerEventRead");

					if(mailNotifyStatus) {
						//send mail alert
						message =  rb.handleGetObject("adap.config.manage_agent.warning.agent_HTTP_communication", new String[]{AgentSyncTaskUtil.httpAlerStatusWSMin.toString()});
						// The non-DC branch fills the warning with the workstation minute value
						// from AgentSyncTaskUtil for every machine it handles.
						sendMailAlert(serverAgent,(Long)row.get("RECENT_EVENT_TIME"));

					}
					row.set("MESSAGE",message);
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject); 
					
					// Update Printer Message for Agent Communication Down 
					PrinterEventUtil.updateStatusMessage(message, serverAgent.getServerObjectGuid());
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether a no-communication mail goes out. The need-mail flag comes from
	 * AgentSyncTaskUtil: the workstation one when MachineTypeUtil reports type 4096 or 8192,
	 * otherwise the server one. The first alert for a GUID is tried at once and its time stored;
	 * later alerts go out only after more whole minutes than the matching interval. A null
	 * recentEventTime makes unboxing throw, and the catch prints it, so no mail is sent.
	 */
	private static void sendMailAlert(ComputerAgent serverAgent,Long recentEventTime) {
        try{
			long machineType = Long.parseLong(serverAgent.getServerMachineType());
			boolean needMailAlertStatus = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L, 8192L))?AgentSyncTaskUtil.needMailAlertStatusForWS:AgentSyncTaskUtil.needMailAlertStatusForServer;
			boolean mailSentStatus = false;
			if(needMailAlertStatus){
				// The stored time is in seconds, so multiplying by 1000L gives milliseconds; for
				// example 1234 becomes 1234000.
				String recentEventTimeString =
						TimeUtil.formatDate(recentEventTime * 1000L);
				if(!httpAgentAlertMap.containsKey(serverAgent.getServerObjectGuid())){
					// The first mail picks its minute text by type 4096; without it the server
					// minute text is used.
					if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L))) {
						String message = rb.handleGetObject(
								"adap.config.manage_agent.warning.agent_HTTP_communication_alert", new String[] {
										AgentSyncTaskUtil.httpAlerStatusWSMin.toString(), recentEventTimeString });
						mailSentStatus = sendMailAlert(serverAgent, message,machineType);
					}else {
						String message = rb.handleGetObject(
								"adap.config.manage_agent.warning.agent_HTTP_communication_alert", new String[] {
										AgentSyncTaskUtil.httpAlertStatusServerMin.toString(), recentEventTimeString });
						mailSentStatus = sendMailAlert(serverAgent, message,machineType);
					}
					Long currentTimeMillis = System.currentTimeMillis(); 
					if(mailSentStatus) {
						agentLogger.info("No communication alert triggered for server/WS (Initial alert):" + serverAgent.getServerName() + ". MachineType :" + serverAgent.getServerMachineType()
						 + ": Current time :"+TimeUtil.formatDate(currentTimeMillis));
					}
					// Recorded even when suspension blocked the mail, so the next attempt for this
					// GUID waits out the interval.
					httpAgentAlertMap.put(serverAgent.getServerObjectGuid(), currentTimeMillis);
				}else{
					Long lastMailTime = httpAgentAlertMap.get(serverAgent.getServerObjectGuid());
					Long minutes = System.currentTimeMillis() - lastMailTime;
					// Elapsed milliseconds are cut down to whole minutes: 30 min 59 s gives 30,
					// which with an interval of 30 is not greater, so the mail waits until minute
					// 31.
					minutes = TimeUnit.MILLISECONDS.toMinutes(minutes);
					// Here the workstation case is a direct bit test on 4096, so a type with only
					// 8192 set uses the server interval.
					if((machineType & 4096L) == 4096L) {
						if(minutes > httpAlertMinIntervalForWS) {
							String message = rb.handleGetObject(
									"adap.config.manage_agent.warning.agent_HTTP_communication_alert", new String[] {
											AgentSyncTaskUtil.httpAlerStatusWSMin.toString(), recentEventTimeString });
							mailSentStatus = sendMailAlert(serverAgent, message,machineType);
							// The stored time resets only when a mail was due, whether or not
							// suspension then blocked it.
							httpAgentAlertMap.put(serverAgent.getServerObjectGuid(),System.currentTimeMillis());
						}else {
							agentLogger.info("No communication alert stopped for workstation : "+serverAgent.getServerDnsName()+". Configured threshold time : "+httpAlertMinIntervalForWS+
									        " : Current Minutes :"+minutes);
						}
					}else {
						if(minutes > httpAlertMinIntervalForSever) {
							String message = rb.handleGetObject(
									"adap.config.manage_agent.warning.agent_HTTP_communication_alert", new String[] {
											AgentSyncTaskUtil.httpAlertStatusServerMin.toString(), recentEventTimeString });
							mailSentStatus = sendMailAlert(serverAgent, message,machineType);
							httpAgentAlertMap.put(serverAgent.getServerObjectGuid(),System.currentTimeMillis());
						}else {
							agentLogger.info("No communication alert stopped for server : "+serverAgent.getServerDnsName()+". Configured threshold time : "+httpAlertMinIntervalForSever+
									        " : Current Minutes :"+minutes);
						}
					}
					if(mailSentStatus) {
						agentLogger.info("No communication alert triggered for Server/WS : "+serverAgent.getServerDnsName()+
								". MachineType :"+serverAgent.getServerMachineType()+". Configured threshold time : "+httpAlertMinIntervalForWS+" : Current Minutes :"+minutes);
					}
				}
			}
        }catch(Exception ex) {
        	ex.printStackTrace();
        }
	}

	/**
	 * Returns true for a DC when its AUDDCEventRead row, joined to its Schedule and Scheduled_Task
	 * rows, has ADMIN_STATUS 3. For other machines it returns true when MachineTypeUtil finds type
	 * 16, 4096 or 4 in MACHINE_TYPE_LONG. Errors or a missing computer row give false.
	 */
	private static boolean getServerEnabledStatus(ComputerAgent serverAgent) {
		boolean isEnabled = false;
		agentLogger.info("Going to check serverstatus for servername :" + serverAgent.getServerName()
				+ " :domainName :" + serverAgent.getServerDomainName());
		try {
			if (serverAgent.getServerIsDC()) {
				Table dcEventReadTable = Table.getTable("AUDDCEventRead"); // No I18N
				SelectQuery selectQuery = new SelectQueryImpl(dcEventReadTable);
				Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "OBJECT_GUID",
						serverAgent.getServerObjectGuid(), 0);
				selectQuery.setCriteria(criteria);
				Join dcScheduleJoin = new Join("AUDDCEventRead", "Schedule", new String[] { "SCHEDULE_ID" },
						new String[] { "SCHEDULE_ID" }, 1); // No I18N
				Join scheduleTaskJoin = new Join("Schedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" },
						new String[] { "SCHEDULE_ID" }, 1); // No I18N
				selectQuery.addJoin(dcScheduleJoin);
				selectQuery.addJoin(scheduleTaskJoin);
				selectQuery.addSelectColumn(Column.getColumn("AUDDCEventRead", "*")); // No I18N
				selectQuery.addSelectColumn(Column.getColumn("Schedule", "*")); // No I18N
				selectQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "*")); // No I18N
				DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);
				Row row = dataObj.getRow("Scheduled_Task"); // No I18N
				if ((int) row.get("ADMIN_STATUS") == 3) { // No I18N
					isEnabled = true;
				}
			} else {
				Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead",criteria);
				if(!dataObject.isEmpty()) {
					Row row = dataObject.getRow("AUDComputerEventRead");
					Long machineTypeLong = (Long) row.get("MACHINE_TYPE_LONG");
					if (MachineTypeUtil.checkMachineTypeExists(machineTypeLong,Arrays.asList(16L, 4096L, 4L))) {
						isEnabled = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		agentLogger.info("ServerStatus is :" + isEnabled);
		return isEnabled;
	}
	/**
	 * Sends the mail through EventErrorAlert unless suspension applies, and returns whether it was
	 * sent. Since && binds tighter than ||, the mail is held back when deleted-suspension is on
	 * and the server is flagged deleted, or when disabled-suspension is on and the server is
	 * flagged disabled or getServerEnabledStatus returns false. Short-circuiting means that query
	 * runs only in the last case.
	 */
	private static boolean sendMailAlert(ComputerAgent serverAgent,String message,Long machineType) {
		boolean sendMail = false;
		JSONObject jsonObject = isServerDisabledOrDeleted(serverAgent);
		if (suspendHTTPMailAlertDeletedServer && jsonObject.optBoolean("isDeleted", false)
				|| suspendHTTPMailAlertDisabledServer && (jsonObject.optBoolean("isDisabled", false)
						|| !getServerEnabledStatus(serverAgent))) {
			agentLogger.info(
					"HTTP mail alert triggering stopped for server : " + serverAgent.getServerName()
							+ ". Suspend alert for deleted/diabled server configured" + jsonObject.toString());
		} else {
			sendMail = true;
			EventErrorAlert.sendMail(serverAgent.getServerDomainName(), serverAgent.getServerName(), message, machineType);
		}
		return sendMail;
	}

	/**
	 * Builds flags from the ADSMComputerGeneralDetails row: isDeleted when IS_DELETED is 1 and
	 * isDisabled when ACCOUNT_STATUS equals Disabled. Keys are added only when true, so callers
	 * read them with optBoolean defaulting to false. A missing row gives an empty object, and an
	 * error keeps only the flags set before it.
	 */
	private static JSONObject isServerDisabledOrDeleted(ComputerAgent serverAgent) {
		JSONObject jsonObject = new JSONObject();
		try {
			DataObject dataObject = DataObjectUtill.getDataObject("ADSMComputerGeneralDetails", "OBJECT_GUID",
					serverAgent.getServerObjectGuid(), 0);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getRow("ADSMComputerGeneralDetails");
				int isDeleted = (int) row.get("IS_DELETED");
				if (isDeleted == 1) {
					jsonObject.put("isDeleted", true);
				}
				String accountStatus = (String) row.get("ACCOUNT_STATUS");
				if (accountStatus.equals("Disabled")) {
					jsonObject.put("isDisabled", true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Deletes the AUDAgentMSIDetails rows for the agent's object GUID, then drops the GUID from
	 * ComputerAgentUtil.agentUUID so the in-memory entry follows the table; if the delete throws,
	 * the entry is kept.
	 */
	public static void deleteAgentRow(ComputerAgent serverAgent) {
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"),serverAgent.getServerObjectGuid(), 0);
			CommonUtil.getPersistence().delete(crit);
			ComputerAgentUtil.agentUUID.remove(serverAgent.getServerObjectGuid());
			agentLogger.log(Level.INFO,"Agent row deleted for server :" + serverAgent.getServerName());
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the given status into the agent's MSI row whatever its current value, unlike
	 * updateAgentServiceStatusFromRPC; a missing row means nothing is written.
	 */
	public static void updateAgentServiceStatus(ComputerAgent serverAgent,String agentStatus) {

		try {
			Criteria serviceCriteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
			DataObject msiObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", serviceCriteria);
			if(!msiObject.isEmpty()) {
				Row msiRow = msiObject.getRow("AUDAgentMSIDetails");
				msiRow.set("AGENT_STATUS", agentStatus);
				msiObject.updateRow(msiRow);
				CommonUtil.getPersistence().update(msiObject);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Compares the message last stored on serverAgent with three localized warnings and, on a
	 * match, rewrites the tables with AGENT_RUNNING as installed. In this class only the final
	 * branch of updateAgentStatusUtil stores that message. Passing fromInstall as true keeps the
	 * manual-uninstall cleanup from running, and failures are logged at FINE without the
	 * exception.
	 */
	public static void updateAgentMessage(ComputerAgent serverAgent) {
		try {
			//Update event reader table message field, if message status becomes success after one of these messages:
			//Agent Communication issue
			//Agent Service Credentials issue
			//Manage Agent Credential Issue
			if(serverAgent.getCurrentMessage() != null
					&& (serverAgent.getCurrentMessage().equals(rb.getString("adap.config.manage_agent.warning.agent_HTTP_communication")) ||
						serverAgent.getCurrentMessage().equals(rb.getString("adap.agent.service.credentials_not_available")) ||
						serverAgent.getCurrentMessage().equals(rb.getString("adap_admin_gina_access_denied_invalid_cred")))
					){

				// AGENT_RUNNING is numeric, so with fromStatus true it becomes the localized
				// running text in the tables.
				updateAgentStatusUtil(serverAgent, AgentStatus.AGENT_RUNNING.toValue().toString(), true, true, true);
			}
		}catch(Exception e) {
			logger.log(Level.FINE, "unable to update agent message");
		}
	}
}
