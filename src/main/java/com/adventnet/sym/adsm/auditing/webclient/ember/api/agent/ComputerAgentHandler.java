/*
 * Serves the agent-management web API: each public method reads a JSON payload from the request
 * parameter "data" (or a named settings parameter), acts on one or more monitored computers'
 * agents, and writes a JSON reply through JsonResponse. Most per-computer handlers follow the same
 * order: derive isDC and isWG from the machineType, check that the given GUID or ID list belongs
 * to the requested domain, resolve a ComputerAgent with getServerAgent, perform the action, then
 * refill the reply map through updateAgentData and getTableValues. Bulk install and start/stop
 * work runs on a background thread, so those replies only report that the work was scheduled. All
 * instances share the static table-ID map, the workstation agent limit and the default resource
 * bundle.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.agent;

import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentReinstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobFactory;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfigUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentProprty;
import com.adventnet.sym.adsm.auditing.server.agent.notify.AgentNotifySettings;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopService;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentCommunicationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTask;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Request handler for agent screens; callers obtain the shared instance with getInstance, though
 * several handlers are static and can be called without it.
 */
public class ComputerAgentHandler
{
    /**
     * Shared by all handlers; most failures are logged at INFO level rather than rethrown.
     */
    private static Logger logger = Logger.getLogger(ComputerAgentHandler.class.getName());
    /**
     * Default bundle resolved once at class load; setAgentNotifySettings uses it for its reply
     * text, while the other handlers fetch a bundle for each request.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Set by the static block below from the agent system parameters; false when the parameter is
     * absent.
     */
    private static boolean wsAgentSupport = false;
    /**
     * Upper bound on workstation agents enforced by installuninstallAgent; it stays 10 unless
     * WS_MAX_AGENT_COUNT is set.
     */
    private static int wsAgentCount = 10;

    static {
        // Static blocks and field initializers run in textual order, so these parameters are read
        // before tableID is filled and before the configuration IDs below are looked up.
        final String wsAgentSupTemp = AgentUtil.getAgentSystemParams("WS_AGENT_SUPPORT");
        wsAgentSupport = wsAgentSupTemp != null ? Boolean.getBoolean(wsAgentSupTemp) : false;

        final String wsAgentCountTemp = AgentUtil.getAgentSystemParams("WS_MAX_AGENT_COUNT");
        // Integer.valueOf throws on a non-numeric parameter, which would surface as an
        // ExceptionInInitializerError when the class first loads.
        wsAgentCount = (wsAgentCountTemp != null) ? Integer.valueOf(wsAgentCountTemp) : 10;
    }

    /**
     * Maps each table title below to the table ID string handed to EmberTableConfig;
     * getTableValues casts the looked-up value to String, so entries must be strings.
     */
    public static Map<String, Object> tableID = new HashMap<>();
    /**
     * These titles serve only as keys into tableID; the strings must match the puts in the second
     * static block exactly, misspellings included.
     */
    public static final String AGENT_COMMUNICATION_TABLE_NAME = "RPC and HTTP/HTTPS communication Details";
    public static final String AGENT_PROP_TABLE_NAME = "Agent Properities";
    public static final String AGENT_SERVICE_TABLE_NAME = "Installation and Agent status Detail";
    public static final String CONFIGURATION_TABLE_NAME = "Confiuration sync Details";
    /**
     * Each of these IDs is resolved from the database once, when the class loads.
     */
    public static final Long SERVER_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations", "AADAPAGENTCONFIGURATIONS:CONFIG_ID:1");
    public static final Long EXCLUDE_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations", "AADAPAGENTCONFIGURATIONS:CONFIG_ID:2");
    public static final Long SCHEDULE_TIME_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations", "AADAPAGENTCONFIGURATIONS:CONFIG_ID:3");
    public static final Long PARSER_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations", "AADAPAGENTCONFIGURATIONS:CONFIG_ID:4");
    public static final Long PROTOCOL_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations", "AADAPAGENTCONFIGURATIONS:CONFIG_ID:5");
    public static final Long GENERAL_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations", "AADAPAGENTCONFIGURATIONS:CONFIG_ID:6");
    /**
     * Connection IDs looked up by their test-connection entry; the polling in testCommunication
     * uses ManageAgentConfig.HTTP_COMMUNICATION rather than this field.
     */
    public static final Long RPC_COMMUNICATION = DBObjectUtil.getUVHValues("AUDAgentTestConnection", "AdapAgentTestConnection:CONNECTION_ID:1");
    public static final Long HTTP_COMMUNICATION = DBObjectUtil.getUVHValues("AUDAgentTestConnection", "AdapAgentTestConnection:CONNECTION_ID:2");

    static {
        // Four tables are registered; updateAgentData builds all four, while refreshAgentDetail
        // and testCommunication rebuild only the tables they need.
        tableID.put(AGENT_PROP_TABLE_NAME, "55037");
        tableID.put(CONFIGURATION_TABLE_NAME, "55038");
        tableID.put(AGENT_SERVICE_TABLE_NAME, "55039");
        tableID.put(AGENT_COMMUNICATION_TABLE_NAME, "55040");
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
				public static final ComputerAgentHandler INSTANCE = new ComputerAgentHandler();
		} 

    public static ComputerAgentHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the full detail view for one agent: the GUID is checked against the domain, the
     * agent is resolved, and updateAgentData fills the reply map with identity fields and all four
     * tables.
     */
    public void getSyncData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final HashMap<Object, Object> syncDataMap = new HashMap<>();
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        boolean isDC = false;
        boolean isWG = false;

        try {
            final JSONObject jsonData = new JSONObject(request.getParameter("data"));
        
            final String domainName = jsonData.getString("domainName");
            // Read with get and a cast, so a non-string OBJECT_GUID fails with a
            // ClassCastException, which the catch block turns into an ERROR reply.
            final String objectGuid = (String) jsonData.get("OBJECT_GUID");
            final Long machineType = jsonData.getLong("machineType");

            // The target counts as a DC either by machine type or when ComputerAgentUtil reports
            // the GUID as a combined FS and DC agent; this flag changes how getServerAgent looks
            // the agent up.
            isDC = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L, 2L)) || ComputerAgentUtil.isFSandDCAgent(objectGuid);
            isWG = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4194304L, 8388608L));

            // A GUID outside the requested domain gets a null reply body and no agent lookup, so a
            // caller cannot read agents from another domain.
            if (! AgentInstallUninstallUtil.isObjectGuidsInValidDomain(domainName, Collections.singletonList(objectGuid), isWG)) {
                logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName+"Machine Guid : "+objectGuid);
                JsonResponse.getInstance().sendResponse(response, null);
                return;
            }

            final ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
            updateAgentData(serverAgent, syncDataMap, rb);
            // The static map is keyed by the agent's domain name; if that domain has no entry,
            // unboxing the null throws and the catch block replies with ERROR and the message
            // instead.
            final boolean domainAdminPrivilegeStatus = (boolean) AgentReinstallTaskUtil.domainAdminPrivilegeMap.get(serverAgent.getServerDomainName());
            // The normal reply still goes out; a false privilege status only adds an info-type
            // alert that the client can show next to the data.
            if(domainAdminPrivilegeStatus == false) {
                JSONObject alertInputParams = new JSONObject();
                alertInputParams.put("message", rb.getString("adap.agent.need_domain_admin_privilege"));
                alertInputParams.put("type", "info");
                syncDataMap.put("alertInputParams", alertInputParams);
            }
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
        } catch(Exception e) {
            // Whatever updateAgentData had already put in the map is sent along with the ERROR
            // flag.
            syncDataMap.put("ERROR", true); 
            syncDataMap.put("MESSAGE", e.getMessage());   
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
            logger.log(Level.INFO, "Exception in getting Agent data: {0} ", e);
        }
    }

    /**
     * Validates a bulk install or uninstall request and then runs it on a background thread,
     * replying at once with a scheduled or failure message; the reply also carries agent detail
     * when the request came from one computer's configuration page.
     */
    public void installuninstallAgent(HttpServletRequest request, HttpServletResponse response) {
        final HashMap<Object, Object> returnListMap = new HashMap<>();;
        ComputerAgent serverAgent = null;

        boolean installAgent = true;
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        boolean isDC = false;
        boolean isWG = false;
        String message = null;

        ArrayList<Long> computerIdList = new ArrayList<>();

        try {
            final JSONObject jsonData = new JSONObject(request.getParameter("data"));
            final String domainName = jsonData.getString("domainName");
            final Long machineType = jsonData.getLong("machineType");
            // Kept as the raw string because ManageAgentConfig takes the machine type as text,
            // while the Long form drives the type checks.
            final String machineTypeStr = jsonData.optString("machineType");
            ArrayList<Object> selectedComputerIdList = null;
            selectedComputerIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(jsonData.optJSONArray("selectedObjectIdList"));
            // Workstation limit check. For example, with 8 agents already installed and 3
            // selected, 8 + 3 = 11 exceeds the default limit of 10, so the request is refused with
            // the contact-support message.
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L, 8192L))) {
                final int agentInstalledCount = AgentUtil.getAgentInstalledServerCount(4096L);
                // The check adds the whole selection size whether the action is install or
                // uninstall.
                if ((agentInstalledCount + selectedComputerIdList.size()) <= wsAgentCount) {
                    installAgent = true;
                }
                else {
                    installAgent = false;
                    message = "adap.agent.ws_max_count_contact_support";
                }
            }

            if(installAgent) {
                isDC = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L, 2L));
                isWG = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4194304L, 8388608L));
            
                // The JSON IDs may arrive as numbers or strings; converting each through toString
                // and parseLong accepts both, and a non-numeric entry throws into the catch block.
                for(int i=0; i<selectedComputerIdList.size(); i++) {
                    computerIdList.add(Long.parseLong(selectedComputerIdList.get(i).toString()));
                }
                // Workgroup computers are not filtered by domain; the request is accepted only
                // when the domain name is exactly "WorkGroup".
                if(isWG) {
                    if(! "WorkGroup".equals(domainName)) {
                        installAgent = false;
                        message = "adap.agent.access_violation";
                    }
                }
                else {
                    // Domain computers are reduced to the IDs that really belong to domainName; if
                    // nothing is left, the request is treated as an access violation rather than
                    // as an empty action.
                    computerIdList = AgentInstallUninstallUtil.filterDomainComputers(domainName, computerIdList, isDC);
                    if(computerIdList.isEmpty()) {
                        installAgent = false;
                        message = "adap.agent.access_violation";
                    }
                }
            }

            if(installAgent) {
                // The lambda-free anonymous Runnable can only capture effectively final locals,
                // hence these final copies.
                final ArrayList<Long> computerIdListFinal = computerIdList;
                final String action = jsonData.optString("action");
                final boolean isDCFinal = isDC;
                final boolean isWGFinal = isWG;
                final Thread thread = new Thread(new Runnable() {
                    public void run() 
                    {
                        // Runs after the reply may already have been sent; its outcome is not
                        // reported back in this response.
                        ManageAgentConfig.installUninstallAgentAction(computerIdListFinal, machineTypeStr, action, isDCFinal, isWGFinal);
                    }
                });
                thread.setName("installUninstallAgentThread");
                thread.start();

                // getBoolean requires the key, so a missing isFromConfiguration throws and the
                // request ends in the catch block after the thread has started.
                if(jsonData.getBoolean("isFromConfiguration")) {
                    final String objectGuid = jsonData.optString("OBJECT_GUID");
                    if (! AgentInstallUninstallUtil.isObjectGuidsInValidDomain(domainName, Collections.singletonList(objectGuid), isWG)) {
                        logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName+"Machine Guid : "+objectGuid);
                        JsonResponse.getInstance().sendResponse(response, null);
                        return;
                    }

                    serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
                    updateAgentData(serverAgent, returnListMap, rb);
                }

                returnListMap.put("success", true);
                returnListMap.put("type", "success");
                // The key is built from the action, so action "Install" looks up
                // "adap.agent.status.install_scheduled"; every action value must have a matching
                // bundle entry.
                returnListMap.put("message", rb.getString("adap.agent.status."+action.toLowerCase()+"_scheduled"));
            }
            else {
                returnListMap.put("success", false);
                returnListMap.put("type", "failure");
                // wsAgentCount fills the first placeholder, which the workstation-limit message
                // uses; the access-violation message gets the same argument.
                returnListMap.put("message", rb.handleGetObject(message, new String[] {"" + wsAgentCount}));
            }

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(returnListMap));
        } 
        catch(Exception ex) {
            // Only logged: no reply body is written when an exception escapes, so the client sees
            // an empty response.
            logger.log(Level.INFO, "Install/Unistall Agent Failed", ex);
        }
    }

    /**
     * Starts or stops the agent service. From a computer's configuration page the action runs
     * synchronously on the one resolved agent and its result is reported; otherwise the filtered
     * ID list is handed to a background thread and only the scheduled message is returned.
     */
    public void startStopAgentService(HttpServletRequest request, HttpServletResponse response) {
        boolean isDC = false;
        boolean isWG = false;
        boolean isFS = false;
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        // Default message for the background path; the synchronous path replaces it with the
        // MESSAGE value from the service action, which must also be a bundle key because it is
        // passed to rb.getString.
        String message = "adap.agent.status.start_stop_scheduled";
        // Stays true on the background path because that path never learns the result.
        Boolean messageInfo = true;
        try {
            final JSONObject jsonData = new JSONObject(request.getParameter("data"));

            final String domainName = jsonData.getString("domainName");
            final String objectGuid = jsonData.getString("OBJECT_GUID");
            final Long machineType = jsonData.getLong("machineType");

            isDC = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L, 2L));
            isWG = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4194304L, 8388608L));
            isFS = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L, 68719476736L, 137438953472L));
            
            final HashMap<Object, Object> returnListMap = new HashMap<>();
            ArrayList<Object> selectedComputerIdList = null;
            final String machineTypeStr = jsonData.optString("machineType");
            selectedComputerIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(jsonData.optJSONArray("selectedObjectIdList"));
            ArrayList<Long> computerIdList = new ArrayList<>();
            for(int i=0; i<selectedComputerIdList.size(); i++) {
                computerIdList.add(Long.parseLong(selectedComputerIdList.get(i).toString()));
            }
            if(isWG) {
                if(! "WorkGroup".equals(domainName)) {
                    logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName);
                    JsonResponse.getInstance().sendResponse(response, null);
                    return;
                }
            }
            else {
                // For a machine flagged both DC and FS, the first selected ID is swapped for the
                // ID that isAgentFSisDC finds from the computer's name and DNS name, so the domain
                // filter and the action work on the DC record.
                if(isDC && isFS) {
                    final HashMap compNameMap = AgentUtil.getComputerNameFromGuid(Collections.singletonList(objectGuid));
                    // Only element 0 of each list is used because exactly one GUID was passed in.
                    final String compName = ((ArrayList<String>) compNameMap.get("name")).get(0);
                    final String dnsName = ((ArrayList<String>) compNameMap.get("dnsName")).get(0);
                    final Long dcId = AgentUtil.isAgentFSisDC(compName, dnsName, domainName);
                    computerIdList.set(0, dcId);
                }

                // Same rule as for install: IDs outside domainName are dropped, and an empty
                // result ends the request with a null reply.
                computerIdList = AgentInstallUninstallUtil.filterDomainComputers(domainName, computerIdList, isDC);
                if(computerIdList.isEmpty()) {
                    logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName);
                    JsonResponse.getInstance().sendResponse(response, null);
                    return;
                }
            }

            if(jsonData.getBoolean("isFromConfiguration")) {
                HashMap<String, Object> serviceStatusTable = null;
                if (! AgentInstallUninstallUtil.isObjectGuidsInValidDomain(domainName, Collections.singletonList(objectGuid), isWG)) {
                    logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName+"Machine Guid : "+objectGuid);
                    JsonResponse.getInstance().sendResponse(response, null);
                    return;
                }

                final ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");

                if(jsonData.getBoolean("startAgent")) {
                    serviceStatusTable =  AgentStartStopService.agentServiceAction("START", serverAgent);
                }
                else {
                    serviceStatusTable =  AgentStartStopService.agentServiceAction("STOP", serverAgent);
                    // Only a successful stop is recorded as a manual stop, so a failed STOP leaves
                    // the agent's stored status unchanged.
                    if((boolean)serviceStatusTable.get("SUCCESS")){
                        AgentStartStopService.updateAgentStatusStopedManullay(serverAgent);
                    }
                }

                // The SUCCESS entry is unboxed directly, so agentServiceAction must always supply
                // it.
                if(! (boolean) serviceStatusTable.get("SUCCESS")){
                    messageInfo = false;
                }
                message = (String) serviceStatusTable.get("MESSAGE");

                // Refreshes the stored status before updateAgentData reads it, so the returned
                // tables show the state after the start or stop.
                AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
                updateAgentData(serverAgent, returnListMap, rb);  
            }
            else {
                final ArrayList<Long> computerIdListFinal = computerIdList;
                // The background worker receives the action as the string "startAgent" or
                // "stopAgent".
                final String action = jsonData.getBoolean("startAgent") ? "startAgent" : "stopAgent";
                final boolean isDCFinal = isDC;
                final boolean isWGFinal = isWG;
                final Thread thread = new Thread(new Runnable() {
                    public void run() 
                    {
                        ManageAgentConfig.startStopAgentServiceAction(computerIdListFinal, machineTypeStr, action, isDCFinal, isWGFinal);
                    }
                });
                thread.setName("serviceStartStopThread");
                thread.start();
            }

            // On the synchronous path success mirrors the service result; on the background path
            // it is always true.
            returnListMap.put("success", messageInfo);
            returnListMap.put("message", rb.getString(message));
            returnListMap.put("type", "failure");

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(returnListMap));
        }
        catch(Exception ex) {
            logger.log(Level.INFO, "Start or stop agent service remotely failed", ex);
        }
    }

    /**
     * Pushes configuration to one Windows agent: SelectedConfig 0 syncs every configuration, any
     * other value syncs only that configuration ID, and the reply holds the sync table, a success
     * flag and a message naming the server.
     */
    public void syncConfigurationDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final HashMap<Object, Object> syncDataMap = new HashMap<>();
        HashMap<String, Object> syncConfigTable = null;
        boolean isDC = false;
        boolean isWG = false;
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            final JSONObject jsonData = new JSONObject(request.getParameter("data"));
            final String domainName = jsonData.getString("domainName");
            final Long configId =  jsonData.getLong("SelectedConfig");
            final String objectGuid = jsonData.optString("OBJECT_GUID");

            final Long machineType = jsonData.getLong("machineType");

            isDC = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L, 2L));
            isWG = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4194304L, 8388608L));

            if (! AgentInstallUninstallUtil.isObjectGuidsInValidDomain(domainName, Collections.singletonList(objectGuid), isWG)) {
                logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName+"Machine Guid : "+objectGuid);
                JsonResponse.getInstance().sendResponse(response, null);
                return;
            }

            final ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
            // Non-Windows agents are not synced; they get a not-supported message and no success
            // entry, though updateAgentData still adds the detail tables.
            if(serverAgent.getIsWindows()) {
                // new Long("0") is compared with equals, so the test is by value, not by
                // reference.
                if (configId.equals(new Long("0"))) {
                    syncConfigTable = AgentSyncTask.syncAllConfiguration(serverAgent);
                    syncDataMap.put("syncStatus", syncConfigTable);
                }
                else {
                    syncConfigTable = AgentSyncTask.syncConfiguration(serverAgent, configId);
                    syncDataMap.put("syncStatus",syncConfigTable);
                }

                // The status entry is unboxed in the if below, so a sync result without it throws
                // into the catch block.
                Boolean success = (Boolean) syncConfigTable.get("status");
                syncDataMap.put("success", success);
                if (success){
                    // The configuration name from the sync result is prefixed to the localized
                    // success text and the server name is appended in parentheses.
                    syncDataMap.put("message", syncConfigTable.get("configuration") + rb.getString("adap.agent.status.sync_success") + "(" + serverAgent.getServerName() + ")");
                }
                else {
                    syncDataMap.put("message", syncConfigTable.get("configuration") + rb.getString("adap.agent.status.sync_failure") + "(" + serverAgent.getServerName() + ")");
                }
            }
            else {
                syncDataMap.put("message", rb.getString("adap.agent.status.not_supported_for_mac"));
            }

            updateAgentData(serverAgent, syncDataMap, rb);  
        } catch(Exception e) {
            syncDataMap.put("ERROR", true); 
            syncDataMap.put("MESSAGE", e.getMessage());  
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
            logger.log(Level.INFO, "Exception while Syncing Agent data: {0} ", e);
        }       

        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
    }

    /**
     * Tests one agent's RPC or HTTP channel, then refreshes its status and returns the
     * communication-time table, the service table, the overall status and a pass or fail message.
     */
    public static void testCommunication(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final HashMap<Object, Object> syncDataMap = new HashMap<>();
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        boolean isDC = false;
        boolean isWG = false;
        try {
            final JSONObject jsonData = new JSONObject(request.getParameter("data"));
            final String domainName = jsonData.getString("domainName");
            final String objectGuid = jsonData.optString("OBJECT_GUID");
            final Long machineType = jsonData.getLong("machineType");

            // Restricting User to manage agents of other domain.
            isDC = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L, 2L));
            isWG = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4194304L, 8388608L));

            if (! AgentInstallUninstallUtil.isObjectGuidsInValidDomain(domainName, Collections.singletonList(objectGuid), isWG)) {
                logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName+"Machine Guid : "+objectGuid);
                JsonResponse.getInstance().sendResponse(response, null);
                return;
            }

            final ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");

            Boolean communicationStatus = false;

            // isRPC is required; false selects the HTTP test, which is confirmed by polling the
            // recorded communication status rather than trusting the first call's result.
            if(! jsonData.getBoolean("isRPC")) {
                communicationStatus =AgentCommunicationUtil.testHTTPCommunication(serverAgent);
                // The loop body runs before the test, so the status is polled at most 4 times
                // (count 3, 2, 1, then 0 stops it), 5 seconds apart; a failing agent holds the
                // request for about 20 seconds.
                int count = 3;
                do {
                    Thread.sleep(1000 * 5);   //5 Sec
                    communicationStatus = AgentCommunicationUtil.getCommunicationStatus(serverAgent, ManageAgentConfig.HTTP_COMMUNICATION);
                } while (count-- > 0 && !communicationStatus);

            }
            else {
                // The RPC test result is used as returned, with no polling.
                communicationStatus = AgentCommunicationUtil.testRPCCommunication(serverAgent);
            }

            // Updating the stored status first makes getAgentStatus below reflect the test just
            // run.
            AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
            final HashMap<String, Object> allAgentStatus = ManageAgentConfigUtil.getAgentStatus(serverAgent);

            syncDataMap.put("communicationStatus", communicationStatus);
            syncDataMap.put("AGENT_STATUS", allAgentStatus.get("overallStatus"));
            syncDataMap.put("LAST_COMM_TIME", getTableValues(AgentCommunicationUtil.getCommunicationTimeAndStatus(serverAgent), tableID.get(AGENT_COMMUNICATION_TABLE_NAME) , rb));
            syncDataMap.put("AGENT_SERVICE_TABLE", getTableValues((ArrayList<HashMap<String, Object>>) allAgentStatus.get("agentData"), tableID.get(AGENT_SERVICE_TABLE_NAME) , rb));
            syncDataMap.put("success", communicationStatus);

            if(communicationStatus) {
                syncDataMap.put("message", rb.getString("adap.agent.test_commu_success") + " (" + serverAgent.getServerName() + ")");
            }
            else {
                syncDataMap.put("message", rb.getString("adap.agent.test_commu_failure") + " (" + serverAgent.getServerName() + ")");
            }

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
        } catch(Exception e) {
            // The error reply uses the key MESSAGE, while successful replies use message.
            syncDataMap.put("success", false); 
            syncDataMap.put("MESSAGE", e.getMessage());   
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
            logger.log(Level.INFO, "Exception while checking RPC connectoin: {0} ", e);
        }
    }

    /**
     * Refreshes one table of the agent detail view, chosen by wantToRefresh (configuration_table,
     * agent_table, agent_service_table or agent_communication_table), and returns that table with
     * the overall status and a message naming the server.
     */
    public void refreshAgentDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final HashMap<Object, Object> syncDataMap = new HashMap<>();
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        boolean isDC = false; // Checks the selected computer is DC or not.
        boolean isWG = false;
        try {
            String message = "success";
            Boolean messageInfo = true;
            final JSONObject jsonData = new JSONObject(request.getParameter("data"));

            final String domainName = jsonData.getString("domainName");
            // optString yields an empty string when absent, which matches none of the branches
            // below.
            final String wantToRefresh = jsonData.optString("wantToRefresh");
            final String objectGuid = jsonData.optString("OBJECT_GUID");

            final Long machineType = jsonData.getLong("machineType");

            // Restricting User to manage agents of other domain.
            isDC = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1L, 2L));
            isWG = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4194304L, 8388608L));

            if (! AgentInstallUninstallUtil.isObjectGuidsInValidDomain(domainName, Collections.singletonList(objectGuid), isWG)) {
                logger.log(Level.INFO, "Error Access Violation while manage Agent : Domain : "+domainName+"Machine Guid : "+objectGuid);
                JsonResponse.getInstance().sendResponse(response, null);
                return;
            }
            
            final ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
            HashMap<String, Object> allAgentStatus = null;
            // For Windows agents a SYNC_ALL_CONFIG job is queued through AgentJobFactory; the
            // configuration table returned is read right away, so it shows the state before that
            // job finishes.
            if(wantToRefresh.equalsIgnoreCase("configuration_table")) {
                if(serverAgent.getIsWindows()) {
                    AgentJobFactory.getInstance().runJob(AgentJobType.SYNC_ALL_CONFIG, serverAgent);
                    message = rb.getString("adap.agent.config_sync_scheduled");
                }
                else {
                    message = rb.getString("adap.agent.job.success");
                }
                allAgentStatus = ManageAgentConfigUtil.getAgentStatus(serverAgent);
                syncDataMap.put("CONFIGURATION_TABLE", getTableValues(ManageAgentConfigUtil.getConfigModificationAndSyncDetails(serverAgent), tableID.get(CONFIGURATION_TABLE_NAME) , rb));
                message = rb.getString("adap.agent.config_sync_scheduled");
            }
            else if(wantToRefresh.equalsIgnoreCase("agent_table")) {
                if(serverAgent.getIsWindows()) {
                    // Returns a bundle key; only "adap.agent.registry_action_success" counts as a
                    // successful registry read and sets isRegEditDataUpdated.
                    message = ManageAgentProprty.getAgentRegEditProperities(serverAgent);
                }
                else {
                    message = rb.getString("adap.agent.status.not_supported_for_mac");
                }

                allAgentStatus = ManageAgentConfigUtil.getAgentStatus(serverAgent);
                syncDataMap.put("PROPERTY_TABLE", getTableValues(ManageAgentConfigUtil.getServerAndAgentPropertyList(serverAgent), tableID.get(AGENT_PROP_TABLE_NAME) , rb));

                if(message.equals("adap.agent.registry_action_success")) {
                    syncDataMap.put("isRegEditDataUpdated", true);
                    messageInfo = true;
                } 
                else {
                    syncDataMap.put("isRegEditDataUpdated", false);
                    messageInfo = false;
                }
                // The key chosen above is resolved to localized text only after the comparison,
                // because the comparison needs the raw key.
                message = rb.getString(message);
            }
            else if(wantToRefresh.equalsIgnoreCase("agent_service_table")) {
                // The status is updated before it is read so that the service table reflects the
                // current service state.
                AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
                allAgentStatus = ManageAgentConfigUtil.getAgentStatus(serverAgent);
                syncDataMap.put("AGENT_SERVICE_TABLE", getTableValues((ArrayList<HashMap<String, Object>>) allAgentStatus.get("agentData"), tableID.get(AGENT_SERVICE_TABLE_NAME) , rb));
                message = rb.getString("adap.common.text.status_msg.success");
            }
            else if(wantToRefresh.equalsIgnoreCase("agent_communication_table")) {
                Boolean commStatus = false;
                if(serverAgent.getIsWindows()) {
                    // Both tests run, but commStatus keeps only the HTTP result.
                    commStatus = AgentCommunicationUtil.testRPCCommunication(serverAgent);
                    commStatus =AgentCommunicationUtil.testHTTPCommunication(serverAgent);
                } 
                else {
                    // Non-Windows agents skip both tests and are always reported as successful
                    // here.
                    commStatus = true;
                }
                
                allAgentStatus = ManageAgentConfigUtil.getAgentStatus(serverAgent);
                syncDataMap.put("LAST_COMM_TIME", getTableValues(AgentCommunicationUtil.getCommunicationTimeAndStatus(serverAgent), tableID.get(AGENT_COMMUNICATION_TABLE_NAME) , rb));
                if(commStatus) {
                    message = rb.getString("adap.agent.test_commu_success");
                } 
                else {
                    message = rb.getString("adap.agent.test_commu_failure");
                    messageInfo=  false;
                }
            }
            syncDataMap.put("success", messageInfo);
            syncDataMap.put("message", message + " (" + serverAgent.getServerName() + ")");
            // Every recognised branch assigns allAgentStatus; an unrecognised wantToRefresh leaves
            // it null, so this line throws and the catch block reports failure.
            syncDataMap.put("AGENT_STATUS", allAgentStatus.get("overallStatus"));
        } catch(Exception e) {
            syncDataMap.put("success", false); 
            syncDataMap.put("message", e.getMessage());  
            logger.log(Level.INFO, "Exception while checking HTTP connectoin: {0} ", e);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
        }
        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(syncDataMap));
    }

    /**
     * Turns event-collection scheduling for one computer on or off through MSHandler and returns
     * its message text; manageAction is expected to be "Enable" or "Disable".
     */
    public static String updateServerSchedule(final String domainName, final Long computerId, final String manageAction, final String machineType) {
        String msgText = null;
        try {
            final ArrayList<Long> objectGuids = new ArrayList<>();
            // Despite the list's name, it carries the computer ID, since updateMemberServers takes
            // a list of IDs.
            objectGuids.add(computerId);

            // Only the first machine type from getMachineTypes is used, and it is always looked up
            // in "Enable" mode whatever manageAction is.
            msgText = MSHandler.updateMemberServers(domainName, manageAction, objectGuids, null, ServerConfigAPI.getMachineTypes(machineType, "Enable")[0], 1, new boolean[] {false, false});
            // Success is recognised by exact comparison with MSHandler's English message text; any
            // other text falls through to the failure log. All three branches return the same
            // msgText, so the result tells callers what happened only through its wording.
            if(manageAction.equals("Enable") && msgText.equals("Successfully scheduled the event collection from selected computer(s)")) {
                logger.log(Level.INFO, "Schedule started for the computer."+"Because agent uninstalled");
                return msgText;
            }
            else if(manageAction.equals("Disable") && msgText.equals("The event collection from the selected computer(s) has been stopped"))  {
                logger.log(Level.INFO, "Schedule Stopped for the computer."+"Because agent installed");
                return msgText;
            }
            else {
                logger.log(Level.INFO, "Schedule start/stop failed : {0}", msgText);
                return msgText;
            }
        }
        catch(Exception e) {
            // On an exception the trace is printed and whatever msgText held is returned, which is
            // null if the update call itself threw.
            e.printStackTrace();
        }
        return msgText;
    }
    
    /**
     * Returns the server settings JSON from ManageAgentConfig; unlike the other handlers, an
     * exception is rethrown to the caller after logging.
     */
    public void getServerSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject serverDataMap = new JSONObject();
        try {
            serverDataMap = ManageAgentConfig.getServerSettings();
            JsonResponse.getInstance().sendResponse(response, serverDataMap.toString());
        } catch (Exception e) {
            serverDataMap.put("ERROR", true); 
            serverDataMap.put("MESSAGE", e.getMessage()); 
            logger.log(Level.INFO, "Exception while checking HTTP connectoin: {0} ", e);
            throw e;
        }
    }

    /**
     * Renders rows into the JSON form the client table expects, using the table ID from tableID
     * and the caller's bundle for localization; any failure is printed and null is returned, so
     * that table is null in the reply instead of the request failing.
     */
    public static JSONObject getTableValues(final ArrayList<HashMap<String, Object>> tableData,final Object tableID, final AdventNetResourceBundle rb) throws Exception
    {
        JSONObject resultantJson = null;
        try
        {
          // tableID is cast to String, so a non-string map value would throw ClassCastException,
          // which is caught here and also yields null.
          resultantJson  = EmberTableConfig.getInstance().getEmberTableData((String) tableID,tableData ,new JSONObject() , rb );
        }
        catch (Exception ex){
        	ex.printStackTrace();
        }
        return resultantJson;
    }

    /**
     * Fills the caller's reply map in place with the agent's identity, all four detail tables, its
     * overall status, the server's own name, DNS name and IP, the agent protocol and whether it is
     * a Windows agent; callers send the map afterwards.
     */
    public static void updateAgentData(ComputerAgent serverAgent, HashMap<Object, Object> returnListMap, AdventNetResourceBundle rb) {
        try {
            returnListMap.put("serverName", serverAgent.getServerName());
            returnListMap.put("machineType", serverAgent.getServerMachineType());
            returnListMap.put("computerId", serverAgent.getServerId());
            returnListMap.put("object_guid", serverAgent.getServerObjectGuid());
            // Read once and used for both the service table and the overall status, so the two
            // always come from the same snapshot.
            final HashMap<String, Object> allAgentStatus = ManageAgentConfigUtil.getAgentStatus(serverAgent);            
            returnListMap.put("LAST_COMM_TIME", getTableValues(AgentCommunicationUtil.getCommunicationTimeAndStatus(serverAgent), tableID.get(AGENT_COMMUNICATION_TABLE_NAME) , rb));
            returnListMap.put("PROPERTY_TABLE", getTableValues(ManageAgentConfigUtil.getServerAndAgentPropertyList(serverAgent), tableID.get(AGENT_PROP_TABLE_NAME) , rb));
            returnListMap.put("CONFIGURATION_TABLE", getTableValues(ManageAgentConfigUtil.getConfigModificationAndSyncDetails(serverAgent), tableID.get(CONFIGURATION_TABLE_NAME) , rb));
            returnListMap.put("AGENT_SERVICE_TABLE",getTableValues((ArrayList<HashMap<String, Object>>) allAgentStatus.get("agentData"), tableID.get(AGENT_SERVICE_TABLE_NAME) , rb));
            returnListMap.put("AGENT_STATUS", allAgentStatus.get("overallStatus"));

            // Agent properties are looked up by ID, GUID and the DC and workgroup flags stored on
            // the agent, not by the flags of the current request.
            final HashMap<Object, Object> agentPropertyInServer = ManageAgentProprty.getAgentPropertyDetails(serverAgent.getServerId(), serverAgent.getServerObjectGuid(), serverAgent.getServerIsDC(), serverAgent.getServerIsWG());
            final Properties properties = AgentInstallUninstallUtil.getServerPropertiesForAgent();

            // These come from the server's own properties for agents, so they describe this
            // server, not the monitored computer.
            returnListMap.put("SERVER_NAME", properties.getProperty("SERVERNAME"));
            returnListMap.put("SERVER_DNS_NAME", properties.getProperty("SERVERFQDN"));
            returnListMap.put("SERVER_IP", properties.getProperty("SERVERIP"));
            returnListMap.put("PROTOCOL", agentPropertyInServer.get(7L));
            returnListMap.put("IS_WINDOWS", serverAgent.getIsWindows());
        }
        catch(Exception e) {
            // Only printed: keys put before the failure stay in the map, so callers may send a
            // partly filled reply.
            e.printStackTrace();
        }
    }
    
    /**
     * Saves the NAT settings posted in the NATSetting parameter and replies with what
     * setAgentNATSettings returns; with no try block, parse or save errors go straight to the
     * caller.
     */
    public static void updateNATSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject resultantJson = null;
        String strData = request.getParameter("NATSetting");
        JSONObject natSettings = new JSONObject(strData);
        resultantJson = AgentNATSetting.setAgentNATSettings(natSettings);
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }
    
    /**
     * Converts the posted agentSettings JSON into the parameter map AgentNotifySettings stores,
     * saves it, and replies with the stored settings plus a success flag and message.
     */
    public void setAgentNotifySettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject resultJSON = new JSONObject();
        HashMap<String, Object> agentParamMap = new HashMap<>();
        try {
            JSONObject agentNotifyData = new JSONObject(request.getParameter("agentSettings"));
            // optBoolean defaults to false, so a missing flag disables the alert; the interval
            // fields are read only when the alert is enabled, and getInt throws if they are then
            // missing.
            boolean isServerNotifyConfigured = agentNotifyData.optBoolean("NEED_MAIL_ALERT_STATUS_SERVER", false);
            if(isServerNotifyConfigured) {
                int serverAlertMinutes = agentNotifyData.getInt("HTTP_ALERT_TIME_FOR_SERVER_MINS");
                int serverAlertThreshold = agentNotifyData.getInt("HTTP_ALERT_TIME_SERVER_MIN_INTERVAL");
                // The client sends minutes and the stored values are multiplied by 60, so 5
                // becomes 300; values left unset when the alert is off are simply absent from the
                // map.
                agentParamMap.put("HTTP_ALERT_TIME_FOR_SERVER_MINS", serverAlertMinutes * 60);
                agentParamMap.put("HTTP_ALERT_TIME_SERVER_MIN_INTERVAL", serverAlertThreshold * 60);
            }
            agentParamMap.put("NEED_MAIL_ALERT_STATUS_SERVER", isServerNotifyConfigured);
            
            boolean isWSNotifyConfigured = agentNotifyData.optBoolean("NEED_MAIL_ALERT_STATUS_WS", false);
            if(isWSNotifyConfigured) {
                int wsAlertMinutes = agentNotifyData.getInt("HTTP_ALERT_TIME_FOR_WS_MINS");
                int wsAlertThreshold = agentNotifyData.getInt("HTTP_ALERT_TIME_WS_MIN_INTERVAL");
                agentParamMap.put("HTTP_ALERT_TIME_FOR_WS_MINS", wsAlertMinutes * 60);
                agentParamMap.put("HTTP_ALERT_TIME_WS_MIN_INTERVAL", wsAlertThreshold * 60);
            }
            agentParamMap.put("NEED_MAIL_ALERT_STATUS_WS", isWSNotifyConfigured);
            
            boolean isSerStartConfigured = agentNotifyData.optBoolean("RETRY_TO_START_SERVICE", false);
            agentParamMap.put("RETRY_TO_START_SERVICE", isSerStartConfigured);
            
            // These two counts use getInt, so both are required on every save.
            int noOfEventsRequest = agentNotifyData.getInt("NO_OF_EVENTS_PER_REQUEST");
            agentParamMap.put("NO_OF_EVENTS_PER_REQUEST", noOfEventsRequest);
            
            int agentEventDataSize = agentNotifyData.getInt("MAX_EVENT_DATA_IN_GB");
            agentParamMap.put("MAX_EVENT_DATA_IN_GB", agentEventDataSize);
            
            boolean suspendAlertDeletedServer = agentNotifyData.optBoolean("SUSPEND_HTTP_MAIL_ALERT_FOR_DELETED_SERVER", false);
            agentParamMap.put("SUSPEND_HTTP_MAIL_ALERT_FOR_DELETED_SERVER", suspendAlertDeletedServer);
            
            boolean suspendAlertDisabledServer = agentNotifyData.optBoolean("SUSPEND_HTTP_MAIL_ALERT_FOR_DISABLED_SERVER", false);
            agentParamMap.put("SUSPEND_HTTP_MAIL_ALERT_FOR_DISABLED_SERVER", suspendAlertDisabledServer);
            
            // Required as well; getLong throws when it is missing, and the error message is
            // returned with success false.
            Long retryInstallAttempts =  agentNotifyData.getLong("AGENT_RETRY_JOB_COUNT");
            agentParamMap.put("AGENT_RETRY_JOB_COUNT", retryInstallAttempts);
            
            boolean needInitialProfileFetchAlert =  agentNotifyData.optBoolean("NEED_INITIAL_PROFILE_FETCH_ALERT", false);
            agentParamMap.put("NEED_INITIAL_PROFILE_FETCH_ALERT", needInitialProfileFetchAlert);
            // The client flag is inverted before storing, so ENABLE_AUTO_RELOAD true is saved as
            // DISABLE_AUTO_RELOAD false.
            boolean disableAutoRefresh =  ! agentNotifyData.optBoolean("ENABLE_AUTO_RELOAD", false);
            agentParamMap.put("DISABLE_AUTO_RELOAD", disableAutoRefresh);

            // Also written to the static AgentUtil field, so the new value takes effect in this
            // process at once, before setAgentNotifySetting runs and even if that save later
            // fails.
            AgentUtil.validateSSLCertificate =  agentNotifyData.optBoolean("VALIDATE_SSL_CERTIFICATE", false);
            agentParamMap.put("VALIDATE_SSL_CERTIFICATE", AgentUtil.validateSSLCertificate);
            
            // Read with getString, so the mode is required even when auto-configure is off and it
            // is ignored.
            String autoConfigFetchMode =  agentNotifyData.getString("AUTO_ADD_SERVER_REALTIME_MODE");
            boolean autoConfigureServer = agentNotifyData.optBoolean("AUTO_CONFIGURE_ON_AGENT_INSTALL");
            agentParamMap.put("AUTO_CONFIGURE_ON_AGENT_INSTALL", autoConfigureServer);
            // Realtime mode is stored as true only when auto-configure is on and the mode is not
            // "EVENT_FETCH_MODE"; every other combination stores false.
            if(autoConfigureServer) {
                if (autoConfigFetchMode.equals("EVENT_FETCH_MODE")){
                    agentParamMap.put("AUTO_ADD_SERVER_REALTIME_MODE", false);		
                }else{
                    agentParamMap.put("AUTO_ADD_SERVER_REALTIME_MODE", true);
                }
            } else {
                agentParamMap.put("AUTO_ADD_SERVER_REALTIME_MODE", false);
            }
            
            // Required field; the key is stored as given, with no checks here.
            String orgAccessKey =  agentNotifyData.getString("ORG_ACCESS_KEY");
            agentParamMap.put("ORG_ACCESS_KEY", orgAccessKey);
            
            boolean allowNonAuthAgentCommunication =  agentNotifyData.optBoolean("ALLOW_NON_AUTH_AGENT_COMMUNICATION");
            agentParamMap.put("ALLOW_NON_AUTH_AGENT_COMMUNICATION", allowNonAuthAgentCommunication);
            
            boolean allowNonAuthAgentInstall =  agentNotifyData.optBoolean("ALLOW_NON_AUTH_AGENT_INSTALL");
            agentParamMap.put("ALLOW_NON_AUTH_AGENT_INSTALL", allowNonAuthAgentInstall);
            
            boolean receiveDataAuthentication =  agentNotifyData.optBoolean("IS_AUTH_NEED_FOR_RECEIVE_DATA");
            agentParamMap.put("IS_AUTH_NEED_FOR_RECEIVE_DATA", receiveDataAuthentication);
            
            AgentNotifySettings.setAgentNotifySetting(agentParamMap);
            // The reply is read back from storage, so it reflects what was saved rather than
            // echoing the request.
            resultJSON = AgentNotifySettings.getAgentNotifySetting();
            resultJSON.put("success", true); 
            resultJSON.put("message", rb.getString("adap.agent.notify.setting_updated_success")); 
        } catch (Exception e) {
            e.printStackTrace();
            // resultJSON is still the empty object created above when setting or reading fails, so
            // the error reply holds only success and message.
            resultJSON.put("success", false); 
            resultJSON.put("message", e.getMessage()); 
        }
        
        JsonResponse.getInstance().sendResponse(response, resultJSON.toString());
    }
    
    /**
     * Replies with the stored notification settings as returned, without success or message
     * fields.
     */
    public void getAgentNotifySettings(HttpServletRequest request, HttpServletResponse response) {
       JSONObject resultJSON = AgentNotifySettings.getAgentNotifySetting();
       JsonResponse.getInstance().sendResponse(response, resultJSON.toString());
    }
}
