/*
 * Pushes each configuration category from the server to one computer agent over RPC and reports
 * which categories failed. As a job, callJob hands the stored agent to syncAllConfiguration, which
 * runs six categories in a fixed order through the public syncConfiguration, then syncs file share
 * final path names for certain machine types and reads the agent's registry properties. The
 * private syncConfiguration chooses the RPC call for one category, treats a zero response as
 * success, and records the sync time, the agent's service status and its last RPC communication
 * status. Results are returned as a map holding a Boolean under "status" and label text under
 * "configuration".
 */
package com.adventnet.sym.adsm.auditing.server.agent.sync;

import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentSyncConfig;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobMgr;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentProprty;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentSyncTask extends AgentJobMgr{
/**
 * Shared resource bundle that supplies the localized category labels used as failure text.
 */
private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
private static Logger agentlogger = Logger.getLogger("AgentLogger");

/**
 * Registers the job as SYNC_ALL_CONFIG and keeps the agent in the serverAgent field inherited from
 * AgentJobMgr, which callJob later reads.
 */
public AgentSyncTask(ComputerAgent serverAgent){
    super(AgentJobType.SYNC_ALL_CONFIG);
    this.serverAgent = serverAgent;
}


@Override
public HashMap<String, Object> callJob(){
    return syncAllConfiguration(this.serverAgent);
}

/**
 * Builds its overall status by AND-ing the per-category results and builds its error text by
 * appending the label of each failed category; every label after the server one is preceded by ",
 * ", so if only exclude and parser fail the text is ", <exclude label>, <parser label>". Any
 * exception, including a failed step returning a map without "status", is caught and yields an
 * empty map.
 */
public static HashMap<String,Object>  syncAllConfiguration(ComputerAgent serverAgent) {
   HashMap<String,Object> syncAllStatus = new HashMap<>();
   try {
       Boolean status = Boolean.TRUE;
       String error = "";
       agentlogger.log(Level.INFO, "RPC :: Sync configuration started : AgentName :"+serverAgent.getServerName());
       // Each call's map is unboxed directly, so a category map lacking "status" throws here and
       // skips every later category.
       if (!(Boolean) syncConfiguration(serverAgent, ManageAgentConfig.SERVER_CONF).get("status")) {
           error = error + rb.getString("adap.config.manage_agent.config.server_info_config");
           status = Boolean.FALSE;
       }
       if (!(Boolean) syncConfiguration(serverAgent, ManageAgentConfig.EXCLUDE_CONF).get("status")) {
           error = error + ", " + rb.getString("adap.config.manage_agent.config.exclude_config");
           status = Boolean.FALSE;
       }
       if (!(Boolean) syncConfiguration(serverAgent, ManageAgentConfig.SCHEDULE_TIME_CONF).get("status")) {
           error = error + ", " + rb.getString("adap.config.manage_agent.config.schedule_config");
           status = Boolean.FALSE;
       }
       if (!(Boolean) syncConfiguration(serverAgent, ManageAgentConfig.PARSER_CONF).get("status")) {
           error = error + ", " + rb.getString("adap.config.manage_agent.config.parser_config");
           status = Boolean.FALSE;
       }
       if (!(Boolean) syncConfiguration(serverAgent, ManageAgentConfig.PROTOCOL_CONF).get("status")) {
           error = error + ", " + rb.getString("adap.config.manage_agent.config.port_config");
           status = Boolean.FALSE;
       }
       if (!(Boolean) syncConfiguration(serverAgent, ManageAgentConfig.GENERAL_CONF).get("status")) {
           error = error + ", " + rb.getString("adap.config.manage_agent.config.general_config");
           status = Boolean.FALSE;
       }
       boolean isFinalPathUpdated = false;
       // The machine type string must parse as a long; otherwise NumberFormatException skips the
       // remaining steps and the map is returned empty.
       long machineType = Long.parseLong(serverAgent.getServerMachineType());
       // File share final path names are synced only for these machine types
       if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L, 64L, 128L, 16384L}))) {
           if (!isFinalPathUpdated) {
               SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent);
           }
       }
       agentlogger.log(Level.INFO, "RPC :: Sync configuration finished : AgentName :" + serverAgent.getServerName());
       // The results are put before the registry read, so an exception in that read still returns
       // a filled map.
       syncAllStatus.put("status", status);
       syncAllStatus.put("configuration", error);
       ManageAgentProprty.getAgentRegEditProperities(serverAgent);
   }
   catch (Exception e) {
       e.printStackTrace();
   }
   return syncAllStatus;
}

/**
 * Public entry for a single category; runs the synchronous variant and returns its map unchanged.
 */
public static HashMap<String,Object>  syncConfiguration(ComputerAgent serverAgent,Long configurationID) {
    HashMap<String, Object> syncStatus = syncConfiguration(serverAgent, configurationID, Boolean.FALSE);
    serverAgent.setServerMachineType(serverAgent.getServerMachineType());
    return syncStatus;
}

/**
 * Returns an empty map if anything throws before the results are put, so callers must allow a
 * missing "status" key.
 */
private static HashMap<String,Object>  syncConfiguration(ComputerAgent serverAgent, Long configurationId, Boolean isAsyn) {
    long response = 0L;
    String error = "";
    boolean status = Boolean.FALSE;
    HashMap<String,Object> syncAllStatus = new HashMap<>();
    try {
        // The build number is looked up by the agent's object GUID and passed to every category
        // call except the general one.
        int agentBuildNumber = AgentSyncConfig.getAgentBuildNumber(serverAgent.getServerObjectGuid());
        agentlogger.log(Level.INFO, "Sync configuration started : AgentName : {0}", serverAgent.getServerName() + " : Configuration Id : " + configurationId);
        if (ManageAgentConfig.SERVER_CONF.equals(configurationId)) {
            // The label is set before the RPC call so it is available as the failure text whatever
            // the response.
            error = rb.getString("adap.config.manage_agent.config.server_info_config");
            response = SyncAgent.getInstance().syncServerInfo(serverAgent, agentBuildNumber);
        } else if (ManageAgentConfig.EXCLUDE_CONF.equals(configurationId)) {
            error = rb.getString("adap.config.manage_agent.config.exclude_config");
            response = SyncAgent.getInstance().syncExcludeProfile(serverAgent, agentBuildNumber);
        } else if (ManageAgentConfig.PROTOCOL_CONF.equals(configurationId)) {
            error = rb.getString("adap.config.manage_agent.config.port_config");
            response = SyncAgent.getInstance().syncProtocolInfo(serverAgent, agentBuildNumber);
        } else if (ManageAgentConfig.SCHEDULE_TIME_CONF.equals(configurationId)) {
            error = rb.getString("adap.config.manage_agent.config.server_report_config");
            response = SyncAgent.getInstance().syncScheduleTimeConf(serverAgent, agentBuildNumber);
        } else if (ManageAgentConfig.GENERAL_CONF.equals(configurationId)) {
            error = rb.getString("adap.config.manage_agent.config.general_config");
            response = SyncAgent.getInstance().syncGeneralConf(serverAgent);
        } else if (ManageAgentConfig.PARSER_CONF.equals(configurationId)) {
            error = rb.getString("adap.config.manage_agent.config.parser_config");
            response = SyncAgent.getInstance().syncEventParserConf(serverAgent, agentBuildNumber);
        } else {
            agentlogger.log(Level.INFO, "select Valid configuration");
        }
        // One timestamp is reused for the sync-time record and the communication record so both
        // carry the same moment.
        Long time = System.currentTimeMillis();
        // A zero response from the agent means the sync succeeded
        if (response == 0L) {
            status = Boolean.TRUE;
            // On success the category's sync time is stored with the success flag and the agent
            // service is marked running.
            AgentSyncTaskUtil.getInstance().updateSyncTime(configurationId, time, response, true, serverAgent);
            AgentStatusUpdate.updateAgentServiceStatusFromRPC(serverAgent, AgentStatus.AGENT_RUNNING.toValue().toString());
        } else {
            // Any nonzero response stores the failure flag with that response code and marks the
            // agent service as stopped.
            AgentSyncTaskUtil.getInstance().updateSyncTime(configurationId, time, response, false, serverAgent);
            AgentStatusUpdate.updateAgentServiceStatusFromRPC(serverAgent, AgentStatus.AGENT_STOPPED.toValue().toString());
        }
        syncAllStatus.put("status", status);
        syncAllStatus.put("configuration", error);
        agentlogger.log(Level.INFO, "Sync configuration finished : AgentName : {0} ", serverAgent.getServerName() + " : Configuration Id : " + configurationId);
        // Records that RPC communication with the agent happened at this time, with the category's
        // outcome.
        AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(serverAgent, ManageAgentConfig.RPC_COMMUNICATION, time, status);
    }
    catch (Exception e) {
        // Logged at SEVERE with the stack trace; the caller sees only the empty or partly filled
        // map.
        agentlogger.log(Level.SEVERE, "Error while syncing data", e);
        e.printStackTrace();
    }
    return syncAllStatus;
}

}
