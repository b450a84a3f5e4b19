/*
 * Sends configuration and control notifications from the server to one computer agent. Each sync
 * method builds a JSON payload, usually from AgentConfigurationUtil.getAgentSyncConfiguration for
 * its agentNotificationID. Most methods add an AgentAuthID from ComputerAgentUtil.getAgentUUID
 * when the agent build is 7060 or later. Each one passes the payload, with the agent's server
 * name, credentials and domain, to RpcHandler.notifyAgent and returns that call's long result.
 * Most methods catch exceptions and return 0, but syncExcludeProfile and syncEventParserConf let
 * them reach the caller. A single shared instance comes from getInstance, and
 * getSyncTimeEmberFormat turns a stored last-sync time into a display map.
 */
package com.adventnet.sym.adsm.auditing.server.agent.rpc;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentFileShareConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentSyncConfig;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentCommunicationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncAgent {
    private static Logger agentlogger = Logger.getLogger("AgentLogger");
    private static String deleteCommand = "net use $(servername) /delete";
    private static String connectCommand = "net use $(servername) $(pwd) /user:$(user)";
    private static String agentStatusCommand  = "sc $(servername)  query \"CalvoDexADAuditPlus -AgentService\"";
    private static String serviceStartTypeStatusCommand = "sc $(servername) qc \"CalvoDexADAuditPlus -AgentService\"";

    /**
     * Holds the single instance. The JVM creates it when getInstance first touches this class, and
     * class initialisation makes that creation happen once, even with concurrent callers.
     */
    private static class SingletonHolder {
        public static final SyncAgent INSTANCE;

        static {
            INSTANCE = new SyncAgent();
        }
    }
    
    public static SyncAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    
    /**
     * Supplies the localised label that getSyncTimeEmberFormat uses.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * RpcHandler.notifyAgent sends the ordinal of these constants, so their order is part of the
     * exchange with the agent. SERVER_CONF is 0, TEST_COMMUNICATION is 7 and MAC_GENERAL_CONF is
     * 12. Inserting or reordering a constant shifts every number after it.
     */
    public static enum agentNotificationID {
        SERVER_CONF,
        EXCLUDE_CONF,
        SCHEDULE_TIME_CONF,
        PARSER_CONF,
        PROTOCOL_CONF,
        ADAPA_REQ_SERVER_CONF,
        ADAPA_REQ_EXCLUDE_CONF, 
        TEST_COMMUNICATION, 
        ENABLE_DISABLE_DEBUGLOG, 
        GENERAL_CONF, 
        RUN_EVENT_SCHEDULE, 
        GET_FILE_SHARES_FINAL_PATH, 
        MAC_GENERAL_CONF
    }

    /**
     * Sends the GENERAL_CONF payload as built, without the AgentAuthID step that the other sync
     * methods apply. Any exception is printed and 0 is returned.
     */
    public long syncGeneralConf(ComputerAgent serverAgent) {
        long response = 0;
        try {
            Long serverId = serverAgent.getServerId();
            JSONObject syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.GENERAL_CONF, serverAgent, true);
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.GENERAL_CONF, syncObject.toString());
            return response;
        }
        catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }


    /**
     * The caller supplies the agent build number. With 7060 or above the payload gains
     * AgentAuthID, and with 7059 it is sent without one. On an exception only a SEVERE line is
     * logged, without the exception itself, and 0 is returned.
     */
    public long syncServerInfo(ComputerAgent serverAgent, int agentBuildNumber) {
        Long serverId = serverAgent.getServerId();
        long response = 0;
        try {
            JSONObject syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.SERVER_CONF, serverAgent, true);
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            if (agentBuildNumber >= 7060) syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.SERVER_CONF, syncObject.toString());
            return response;
        }
        catch (Exception e) {
            agentlogger.log(Level.SEVERE, "Sync server Info failed");
            return response;
        }
    }
    
    /**
     * Follows the same steps as syncServerInfo for EXCLUDE_CONF, but has no try block. Failures in
     * building the payload or looking up the agent UUID reach the caller as exceptions.
     */
    public long syncExcludeProfile(ComputerAgent serverAgent, int agentBuildNumber) throws Exception {
        long response = 0;
        Long serverId = serverAgent.getServerId();
        JSONObject syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.EXCLUDE_CONF, serverAgent, true);
        String userName = null;
        String password = null;
        userName = serverAgent.getServerUserName();
        password = serverAgent.getServerPassword();
        if (agentBuildNumber >= 7060) syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
        response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.EXCLUDE_CONF, syncObject.toString());
        return response;
    }

    /**
     * Sends PARSER_CONF the same way as syncExcludeProfile, so exceptions from building the
     * payload also go to the caller.
     */
    public long syncEventParserConf(ComputerAgent serverAgent, int agentBuildNumber) throws Exception {
        long response = 0;
        Long serverId = serverAgent.getServerId();
        JSONObject syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.PARSER_CONF, serverAgent, true);
        String userName = null;
        String password = null;
        userName = serverAgent.getServerUserName();
        password = serverAgent.getServerPassword();
        if (agentBuildNumber >= 7060) syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
        response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.PARSER_CONF, syncObject.toString());
        return response;
    }

    /**
     * Sends PROTOCOL_CONF with the same AgentAuthID rule as syncServerInfo. An exception is logged
     * at SEVERE with its stack trace and 0 is returned.
     */
    public long syncProtocolInfo(ComputerAgent serverAgent, int agentBuildNumber) {
        long response = 0;
        try {
            Long serverId = serverAgent.getServerId();
            JSONObject syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.PROTOCOL_CONF, serverAgent, true);
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            if (agentBuildNumber >= 7060) syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.PROTOCOL_CONF, syncObject.toString());
            return response;
        }
        catch (Exception e) {
            agentlogger.log(Level.SEVERE, "Sync Report Profile From Manage Agent", e);
            return response;
        }
    }


    /**
     * Starts from an empty object that only updateAgentDetails fills, not from a stored
     * configuration. The build number is read from AgentSyncConfig for the agent's object GUID
     * rather than passed in. Any exception is logged at SEVERE and 0 is returned.
     */
    public long syncRunEventSchedule(ComputerAgent serverAgent, boolean isService) {
        long response = 0;
        try {
            Long serverId = serverAgent.getServerId();
            JSONObject syncObject = new JSONObject();
            AgentConfigurationUtil.updateAgentDetails(serverAgent, syncObject);
            // The flag is the string "true", not a JSON boolean. It is left out entirely when
            // isService is false.
            if (isService) syncObject.put("isServicesSchedule", "true");
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            int agentBuildNumber = AgentSyncConfig.getAgentBuildNumber(serverAgent.getServerObjectGuid());
            if (agentBuildNumber >= 7060) syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.RUN_EVENT_SCHEDULE, syncObject.toString());
            return response;
        }
        catch (Exception e) {
            agentlogger.log(Level.SEVERE, "Run agent schedule from ADAP server", e);
            return response;
        }
    }


    /**
     * Sends SCHEDULE_TIME_CONF, with the agent details from updateAgentDetails added to the stored
     * schedule configuration. A failure is printed and response is returned, which is 0 unless the
     * send completed.
     */
    public long syncScheduleTimeConf(ComputerAgent serverAgent, int agentBuildNumber) {
        long response = 0;
        try {
            Long serverId = serverAgent.getServerId();
            JSONObject syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.SCHEDULE_TIME_CONF, serverAgent, true);
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();

            if (agentBuildNumber >= 7060) syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
            AgentConfigurationUtil.updateAgentDetails(serverAgent, syncObject);
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.SCHEDULE_TIME_CONF, syncObject.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
    
    /**
     * Marks the HTTP communication status false with the current time before trying RPC. It then
     * records the RPC status as true only when notifyAgent returns 0, and as false for any other
     * value such as -1. If an exception occurs before the send, neither RPC status update runs and
     * 0 is returned.
     */
    public long testAgentHttpCommunication(ComputerAgent serverAgent){
    	Long serverId = serverAgent.getServerId();
    	JSONObject syncCommObject = new JSONObject();
    	long response=0;
    	try {
    		AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(serverAgent, ManageAgentConfig.HTTP_COMMUNICATION,System.currentTimeMillis(),Boolean.FALSE);
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            AgentConfigurationUtil.updateAgentDetails(serverAgent, syncCommObject);
            int agentBuildNumber = AgentSyncConfig.getAgentBuildNumber(serverAgent.getServerObjectGuid());
            if (agentBuildNumber >= 7060) syncCommObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.TEST_COMMUNICATION, syncCommObject.toString());
            if(response==0){
            	agentlogger.log(Level.INFO, "RPC communication to the agent is Success : {0}",serverId);
            	AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(serverAgent, ManageAgentConfig.RPC_COMMUNICATION,System.currentTimeMillis(),Boolean.TRUE);
            }else{
            	agentlogger.log(Level.INFO, "Error, While RPC communication to the agent for serverID : {0}",serverId);
            	AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(serverAgent, ManageAgentConfig.RPC_COMMUNICATION,System.currentTimeMillis(),Boolean.FALSE);
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    /**
     * Returns a map with a localised name and a time. The time stays "-" when the row or its
     * LAST_SYNC_TIME value is null. A non-null column value is cast to Long.
     */
    public HashMap<String,Object> getSyncTimeEmberFormat (Row configRow) throws DataAccessException{
    	HashMap<String, Object> syncTime = new HashMap<String, Object>();
    	syncTime.put("name", rb.getObject("adap.config.manage_agent.last_sync_time"));
    	syncTime.put("time", "-");
    	if(configRow!=null && configRow.get("LAST_SYNC_TIME") != null){
    		Long timeInMillis = (Long) configRow.get("LAST_SYNC_TIME");
    		// Fewer than 13 digits means the value is in seconds
    		if(timeInMillis.toString().length()<13){
    			// For example, 1700000000 has 10 digits and becomes 1700000000000 before
    			// formatting, while a 13-digit value is used as it is.
    			timeInMillis = timeInMillis*1000;
    		}
    		syncTime.put("time", TimeUtil.formatDate(timeInMillis));
    	}
    	return syncTime;
    }

    /**
     * Picks the payload source from the agent's machine type. A type matching 64 or 128 under
     * MachineTypeUtil.checkMachineTypeExists gets cluster configuration built from the
     * getClusterCapList result. Any other type gets the stored GET_FILE_SHARES_FINAL_PATH
     * configuration. Any exception is printed and 0 is returned.
     */
    public long syncFileShareFinalPathName(ComputerAgent serverAgent) {
        long response = 0;
        try {
            Long serverId = serverAgent.getServerId();
            JSONObject syncObject = null;
            Long machineType = Long.valueOf(serverAgent.getServerMachineType());
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(64L,128L))) {
                ArrayList<String> clusterCapDetails = AgentSyncTaskUtil.getClusterCapList(serverAgent);
                syncObject = AgentFileShareConfiguration.getClusterConfiguration(clusterCapDetails);
            }else {
                syncObject = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.GET_FILE_SHARES_FINAL_PATH, serverAgent, true);
            }
            // A type matching 0x4000 also carries FIM entries, which are added to SHARES whichever
            // source built the payload.
            if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(0x4000L))) {
                JSONArray fimConf = AgentFileShareConfiguration.getFIMConfiguration(serverAgent);
                if(syncObject!=null) {
                    // Existing shares stay first and the FIM entries are appended, so 2 shares
                    // plus 1 FIM entry send a SHARES array of 3. The payload must hold SHARES as a
                    // JSONArray here, or the cast or toList fails and the method returns 0.
                    JSONArray shares = (JSONArray) syncObject.remove("SHARES");
                    List<Object> list = shares.toList();
                    list.addAll(fimConf.toList());
                    syncObject.put("SHARES", new JSONArray(list));
                }else {
                    // When there is no earlier payload, the FIM entries alone become SHARES.
                    syncObject = new JSONObject().put("SHARES", fimConf);
                }
            }
            String userName = null;
            String password = null;
            userName = serverAgent.getServerUserName();
            password = serverAgent.getServerPassword();
            // Agent details and AgentAuthID are added after the merge, so they go into whichever
            // object was chosen, including one built from FIM entries alone.
            AgentConfigurationUtil.updateAgentDetails(serverAgent, syncObject);
            int agentBuildNumber = AgentSyncConfig.getAgentBuildNumber(serverAgent.getServerObjectGuid());
            if (agentBuildNumber >= 7060) {
                syncObject.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
            }
            response = RpcHandler.notifyAgent(serverId, serverAgent.getServerName(), userName, password, serverAgent.getUserDomainName(), SyncAgent.agentNotificationID.GET_FILE_SHARES_FINAL_PATH, syncObject.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
}
