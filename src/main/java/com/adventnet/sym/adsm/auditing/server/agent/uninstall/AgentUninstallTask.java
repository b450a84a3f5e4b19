/*
 * Runs agent uninstall jobs for monitored computers and cleans up their agent records afterwards.
 * callJob picks one of three flows from the agent's flags: domain controller, workgroup or other
 * server. Each flow marks progress, optionally checks the recorded server name, runs the shared
 * uninstall step, records success or failure and, on success, restores server-side collection and
 * schedules. uninstall runs the package and turns its status key into either deleting the agent
 * row or a failed job status. The two uninstallAgentForDeletedServer variants walk
 * AUDAgentMSIDetails rows and uninstall agents whose servers were removed, picking the Windows or
 * macOS uninstaller for each row.
 */
package com.adventnet.sym.adsm.auditing.server.agent.uninstall;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstall;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentUninstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopServiceMgr;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.SMClientAgentHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Job of type UNINSTALL run through AgentJobMgr; the instance only carries the target agent, while
 * the work lives in static methods so deleted-server cleanup can call uninstall without building a
 * job.
 */
public class AgentUninstallTask extends AgentJobMgr {

    /**
     * Turns status keys into display text; every status written to the job and progress tables
     * passes through rb.getString.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger agentlogger = Logger.getLogger("AgentLogger");
    /**
     * Read once when the class is initialised, so later changes to the parameter are not seen
     * here; when true, each flow asks checkADAPServerNameMatched first and skips agents recorded
     * against a different server.
     */
    private static boolean uninsServerNameMatch = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("UNINSTALL_SERVER_NAME_CHECK"));

    public AgentUninstallTask(ComputerAgent serverAgent) {
        super(AgentJobType.UNINSTALL);
        // Assigned after super so the inherited field holds the agent that callJob dispatches on.
        this.serverAgent=serverAgent;
    }

    @Override
    public HashMap<String, Object> callJob() {
        // The map always comes back with an empty STATUS; outcomes go to the status tables inside
        // the flows, and any exception is printed so callJob still returns the map.
        HashMap<String, Object> installMap = new HashMap<>();
        installMap.put("STATUS", "");
        try {
            // DC is tested before WG, so an agent flagged as both takes the DC flow.
            if (serverAgent.getServerIsDC()) {
                uninstallAgentThreadForDC(serverAgent);
            } else if (serverAgent.getServerIsWG()) {
                uninstallAgentThreadForWG(serverAgent);
            } else {
                uninstallAgentThread(serverAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installMap;
    }

    public static String uninstall(ComputerAgent serverAgent) {
        String uninstallStatus = null;
        boolean agentUninstallStatus = false;
        try {
            // The agent is tagged with the uninstall action before being passed to installPackage,
            // which returns a status key.
            serverAgent.setActionName("uninstall");
            uninstallStatus = AgentInstallUninstall.installPackage(serverAgent);
            // Only that exact key, ignoring case, counts as success; any other string, or null,
            // takes the failure branch.
            agentUninstallStatus = "adap_admin_gina_uninstall_success".equalsIgnoreCase(uninstallStatus);
            if (agentUninstallStatus) {
                // Success order: record the translated status, delete the agent service, then
                // delete the agent row, so the row is gone before the calling flow clears its
                // in-memory flag.
                AgentStatusUpdate.updateInstallUninstallStatus(serverAgent,rb.getString(uninstallStatus));
                AgentStartStopServiceMgr.agentServiceActionMgr("delete", serverAgent);
                AgentStatusUpdate.deleteAgentRow(serverAgent);
            } else {
                // On failure only the job status is written; the agent row and service are left in
                // place.
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue()),rb.getString(uninstallStatus));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the raw key, not translated text, because every caller compares it with the
        // success key; if installPackage threw, this is null.
        return uninstallStatus;
    }

    public static void uninstallAgentThread(ComputerAgent serverAgent) throws Exception {
        boolean success=false;
        String installUninstallStatus = null;
        // Converted up front because both the printer collection check and the schedule update
        // need the machine type as a Long or its string form.
        Long machineTypeLong=Long.valueOf(serverAgent.getServerMachineType());
        // When the agent flag is false the whole flow is skipped and no status is written at all.
        if (serverAgent.getServerIsAgent()) {
            agentlogger.log(Level.INFO, "Going to uninstall agent for server :: {0}", serverAgent.getServerName());
            // The two trailing booleans are false,false here, true,false in the DC flow and
            // false,true in the WG flow, so they tell the progress table which kind of server this
            // is.
            AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.uninstalling_agent"),false,false);
            if (uninsServerNameMatch) {
                HashMap<String, Object> serverMatchMap = ComputerAgentUtil.checkADAPServerNameMatched(serverAgent);
                if ((Boolean) serverMatchMap.get("isServerMatched")) {
                    AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue()),rb.getString("adap.agent.status.uninstalling_agent"));
                    installUninstallStatus = uninstall(serverAgent);
                    success = "adap_admin_gina_uninstall_success".equalsIgnoreCase(installUninstallStatus);
                } else {
                    // On a name mismatch uninstall never runs and success stays false; the message
                    // names the server the agent belongs to and ends up as the failure text below.
                    installUninstallStatus = "This agent installed from server :" + serverMatchMap.get("ServerName");
                }
            } else {
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue()),rb.getString("adap.agent.status.uninstalling_agent"));
                installUninstallStatus = uninstall(serverAgent);
                success = "adap_admin_gina_uninstall_success".equalsIgnoreCase(installUninstallStatus);
            }
            // Recorded before any cleanup so the installation status reflects the outcome even if
            // a later step throws.
            AgentStatusUpdate.updateInstallationStatus(serverAgent,"uninstallAgent",success);
            AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus),false,false);
            if(success) {
                try{
                    // Refreshes the computer's details; an error is only printed so it cannot stop
                    // the schedule restore that follows.
                    EventDataUtil.getComputerDetails(serverAgent.getServerDomainName(),serverAgent.getServerName());
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                // Clears the flag on this object only; the database row was already removed inside
                // uninstall.
                serverAgent.setServerIsAgent(false);
                Long computerId=serverAgent.getServerId();
                // Only this flow rechecks printer real-time collection; the WG and DC flows leave
                // it out.
                PrinterEventUtil.checkAndStartRealTimeColletion(machineTypeLong,serverAgent.getServerObjectGuid());
                // Passes null for the object GUID, unlike the DC flow, which passes the GUID and
                // the raw machine type.
                AgentUtil.updateServerSchedule(computerId, null, machineTypeLong.toString(), serverAgent.getServerIsDC(),serverAgent.getServerIsWG());
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue()),rb.getString(installUninstallStatus));
                SMClientAgentHandler.disableSMAgentUninstall(serverAgent);
            }else{
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue()),rb.getString(installUninstallStatus));
            }
            // Runs on both outcomes, dropping the cached entry keyed by the agent's object GUID.
            ComputerAgentUtil.removeAgentHashMap(serverAgent.getServerObjectGuid());
        }

    }

    /**
     * Same steps as uninstallAgentThread for workgroup computers, except the progress flags are
     * false,true and printer real-time collection is not rechecked.
     */
    public static void uninstallAgentThreadForWG(ComputerAgent serverAgent) throws Exception {
        boolean success=false;
        String installUninstallStatus = null;
        Long machineTypeLong=Long.valueOf(serverAgent.getServerMachineType());
        if (serverAgent.getServerIsAgent()) {
            agentlogger.log(Level.INFO, "Going to uninstall agent for server :: {0}", serverAgent.getServerName());
            // The true in the last flag position marks this progress entry as a workgroup one.
            AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.uninstalling_agent"),false,true);
            if (uninsServerNameMatch) {
                HashMap<String, Object> serverMatchMap = ComputerAgentUtil.checkADAPServerNameMatched(serverAgent);
                if ((Boolean) serverMatchMap.get("isServerMatched")) {
                    AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue()),rb.getString("adap.agent.status.uninstalling_agent"));
                    installUninstallStatus = uninstall(serverAgent);
                    success = "adap_admin_gina_uninstall_success".equalsIgnoreCase(installUninstallStatus);
                } else {
                    installUninstallStatus = "This agent installed from server :" + serverMatchMap.get("ServerName");
                }
            } else {
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue()),rb.getString("adap.agent.status.uninstalling_agent"));
                installUninstallStatus = uninstall(serverAgent);
                success = "adap_admin_gina_uninstall_success".equalsIgnoreCase(installUninstallStatus);
            }
            AgentStatusUpdate.updateInstallationStatus(serverAgent,"uninstallAgent",success);
            AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus),false,true);
            if(success) {
                try{
                    EventDataUtil.getComputerDetails(serverAgent.getServerDomainName(),serverAgent.getServerName());
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                // Cleared before updateServerSchedule, which receives the DC and WG flags read
                // from this same object.
                serverAgent.setServerIsAgent(false);
                Long computerId=serverAgent.getServerId();
                AgentUtil.updateServerSchedule(computerId, null, machineTypeLong.toString(), serverAgent.getServerIsDC(),serverAgent.getServerIsWG());
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue()),rb.getString(installUninstallStatus));
                SMClientAgentHandler.disableSMAgentUninstall(serverAgent);
            }else{
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue()),rb.getString(installUninstallStatus));
            }
            ComputerAgentUtil.removeAgentHashMap(serverAgent.getServerObjectGuid());
        }

    }

    /**
     * Domain controller flow: reads the event fetch mode first, writes the uninstalling progress
     * only once the name check passes, and writes the final progress after the job status in both
     * branches.
     */
    public static void uninstallAgentThreadForDC(ComputerAgent serverAgent) throws Exception {
        String installUninstallStatus = null;
        boolean success = false;
        DataObject dataObject=null;
        Row row=null;
        // Reads the DC's event-read row before the agent flag is checked, so this lookup runs even
        // when nothing is uninstalled.
        dataObject=DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(),0);
        row=dataObject.getRow("AUDDCEventRead");
        // Kept so real-time event collection can be restored with the same fetch mode after a
        // successful uninstall.
        Integer fetchMode=(Integer)row.get("EVENT_FETCH_MODE");
        if(serverAgent.getServerIsAgent()){
            agentlogger.log(Level.INFO, "Going to uninstall agent for server :: {0}", serverAgent.getServerName());
            if (uninsServerNameMatch) {
                HashMap<String, Object> serverMatchMap = ComputerAgentUtil.checkADAPServerNameMatched(serverAgent);
                if ((Boolean) serverMatchMap.get("isServerMatched")) {
                    // Inside the match branch, so a mismatched agent never shows an uninstalling
                    // progress entry before its failure.
                    AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.uninstalling_agent"),true,false);
                    AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue()),rb.getString("adap.agent.status.uninstalling_agent"));
                    installUninstallStatus = uninstall(serverAgent);
                    success = "adap_admin_gina_uninstall_success".equalsIgnoreCase(installUninstallStatus);
                } else {
                    installUninstallStatus = "This agent installed from server :" + serverMatchMap.get("ServerName");
                }
            } else {
                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString("adap.agent.status.uninstalling_agent"),true,false);
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue()),rb.getString("adap.agent.status.uninstalling_agent"));
                installUninstallStatus = uninstall(serverAgent);
                success = "adap_admin_gina_uninstall_success".equalsIgnoreCase(installUninstallStatus);
            }
            AgentStatusUpdate.updateInstallationStatus(serverAgent,"uninstallAgent",success);
            if (success) {
                try {
                    EventDataUtil.getComputerDetails(serverAgent.getServerDomainName(), serverAgent.getServerName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                serverAgent.setServerIsAgent(false);
                // Re-enables the computer's event schedulers by GUID, then schedules and real-time
                // collection are rebuilt for the DC below.
                AgentUtil.enableCompEventSchedulers(null,serverAgent.getServerObjectGuid());
                AgentUtil.updateServerSchedule(serverAgent.getServerId(),serverAgent.getServerObjectGuid() ,serverAgent.getServerMachineType(),serverAgent.getServerIsDC(),serverAgent.getServerIsWG());
                // Uses the fetch mode read at the start of the method.
                RealTimeEventUtil.getInstance().checkAndUpdate(serverAgent.getServerId(),fetchMode);
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_SUCCESS.toValue()),rb.getString(installUninstallStatus));
                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus),true,false);
                SMClientAgentHandler.disableSMAgentUninstall(serverAgent);
            }else{
                // On failure, including a name mismatch, the mismatch text or the returned key is
                // written as the failure reason.
                AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue()),rb.getString(installUninstallStatus));
                AgentInstallUninstallUtil.updateAgentProgressStatus(new ArrayList<> (Arrays.asList(serverAgent.getServerId())), rb.getString(installUninstallStatus),true,false);
            }
            ComputerAgentUtil.removeAgentHashMap(serverAgent.getServerObjectGuid());
        }
    }

    /**
     * Uninstalls agents for servers that were deleted, given their object GUIDs and one shared
     * machine type.
     */
    public static void uninstallAgentForDeletedServer(ArrayList<String> objectGuidList, long machineType) {
        boolean isDC = false;
        boolean isWG = false;
        // Starts true and is changed only by the name check, which sets it for each row, so when
        // the check is disabled every row is uninstalled.
        boolean needToUninstall=true;
        try {
            // isDC is set when the type matches either of the first pair of values and isWG for
            // the second pair; both can be true, and they apply to every GUID in the list.
            if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{1L, 2L}))) {
                isDC = true;
            }
            if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4194304L, 8388608L}))) {
                isWG = true;
            }
            // Marks the agent action for all GUIDs before their rows are read.
            AgentUninstallTaskUtil.updateAgentAction(objectGuidList);
            // One query for all GUIDs drives the loop; each row is then read again by its own GUID
            // to get IS_MAC and DOMAIN_NAME.
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","OBJECT_GUID",objectGuidList.toArray(), 8);
            if (!dataObject.isEmpty()) {
                Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
                while (it.hasNext()) {
                    Row rw = null;
                    rw = ((Row) it.next());
                    ComputerAgent serverAgent = new ComputerAgent();
                    String objectGuid = (String) rw.get("OBJECT_GUID");
                    String agentName = (String) rw.get("AGENT_NAME");
                    serverAgent.setServerName(agentName);
                    serverAgent.setServerObjectGuid(objectGuid);
                    serverAgent.setServerDomainName((String) rw.get("DOMAIN_NAME"));
                    // Hands the same isDC and isWG values to each agent, since they come from the
                    // single machineType argument.
                    serverAgent.getServerIsDC(isDC);
                    serverAgent.getServerIsWG(isWG);
                    DataObject agentMSIObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","OBJECT_GUID",objectGuid,0);
                    Row msiRow = agentMSIObject.getRow("AUDAgentMSIDetails");
                    // IS_MAC decides below whether the Windows uninstall or the macOS uninstaller
                    // runs.
                    serverAgent.setIsWindows(!msiRow.getBoolean("IS_MAC"));
                    // Sets credentials for the deleted server from the row's domain name before
                    // anything contacts the machine.
                    AgentInstallRetryUtil.setDeletedServerCredential(serverAgent,(String)msiRow.get("DOMAIN_NAME"));
                    if (uninsServerNameMatch) {
                        HashMap<String, Object> serverMatchMap = ComputerAgentUtil.checkADAPServerNameMatched(serverAgent);
                        if ((Boolean) serverMatchMap.get("isServerMatched")) {
                            needToUninstall=true;
                        } else {
                            needToUninstall=false;
                            agentlogger.log(Level.INFO, "Agent servername mismatched so agent details should be deleted for server : {0}",agentName);
                            // On a mismatch only the local agent row is deleted; nothing is run on
                            // the remote machine.
                            AgentStatusUpdate.deleteAgentRow(serverAgent);
                        }
                    }
                    if(needToUninstall){
                    agentlogger.log(Level.INFO, "Going to uninstall agent for deleted server : {0}",agentName);
                    String uninstallStatus="";
                    if(serverAgent.getIsWindows()){
                        uninstallStatus=uninstall(serverAgent);
                    }else{
                        uninstallStatus=MacOsAgentUninstallTask.uninstall(serverAgent);
                    }
                    // The outcome is only logged; unlike the job flows, no job status or progress
                    // is written here.
                    if("adap_admin_gina_uninstall_success".equalsIgnoreCase(uninstallStatus)){
                       agentlogger.log(Level.INFO, "Agent successfully uninstalled for deleted server : {0}",agentName);
                    }else{
                       agentlogger.log(Level.INFO, "Agent uninstallation failed for deleted server : {0}",agentName);
                    }
                    // Called after every attempt, success or failure, with true for this agent's
                    // GUID.
                    AgentInstallRetryUtil.updateAgentInstallaUninstallTable(serverAgent.getServerObjectGuid(), true);
                    }
                }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one exception stops processing of the remaining
            // rows.
            e.printStackTrace();
        }
    }


    /**
     * Picks up every AUDAgentMSIDetails row whose AGENT_ACTION marks an uninstall for a deleted
     * server; isDC and isWG stay false, and no server-name check is made.
     */
    public static void uninstallAgentForDeletedServer() {
        boolean isDC = false;
        boolean isWG = false;
        try {

            // The criteria match AGENT_ACTION against UNINSTALL_DELETED_SERVER.
            Criteria criteria=DataObjectUtill.generateCriteria("AUDAgentMSIDetails","AGENT_ACTION",AgentInstallationStatus.UNINSTALL_DELETED_SERVER.toValue(),0);
            DataObject dataObject=DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
            if (!dataObject.isEmpty()) {
                Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
                while (it.hasNext()) {
                    Row rw = null;
                    rw = ((Row) it.next());
                    ComputerAgent serverAgent = new ComputerAgent();
                    String objectGuid = (String) rw.get("OBJECT_GUID");
                    String agentName = (String) rw.get("AGENT_NAME");
                    serverAgent.setServerName(agentName);
                    serverAgent.setServerObjectGuid(objectGuid);
                    serverAgent.setServerDomainName((String) rw.get("DOMAIN_NAME"));
                    serverAgent.getServerIsDC(isDC);
                    serverAgent.getServerIsWG(isWG);
                    DataObject agentMSIObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","OBJECT_GUID",objectGuid,0);
                    Row msiRow = agentMSIObject.getRow("AUDAgentMSIDetails");
                    // Sets credentials from the row's domain name, as in the list variant.
                    AgentInstallRetryUtil.setDeletedServerCredential(serverAgent,(String)msiRow.get("DOMAIN_NAME"));

                    // Stays null if the chosen uninstaller throws before returning, which the
                    // comparison below treats as a failure.
                    String uninstallStatus=null;
                    if(serverAgent.getIsWindows()){
                        uninstallStatus=uninstall(serverAgent);
                    }else{
                        uninstallStatus=MacOsAgentUninstallTask.uninstall(serverAgent);
                    }
                    if("adap_admin_gina_uninstall_success".equalsIgnoreCase(uninstallStatus)){
                       agentlogger.log(Level.INFO, "Agent successfully uninstalled for deleted server : {0}",agentName);
                    }else{
                       agentlogger.log(Level.INFO, "Agent uninstallation failed for deleted server : {0}",agentName);
                    }
                    // Runs for each row whatever the result, as in the list variant.
                    AgentInstallRetryUtil.updateAgentInstallaUninstallTable(serverAgent.getServerObjectGuid(), true);
                }
            }
        } catch (Exception e) {
            // One failing row ends the pass; rows not yet reached are tried again on the next
            // call, since they are selected by AGENT_ACTION.
            e.printStackTrace();
        }
    }

}
