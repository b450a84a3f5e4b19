/*
 * Coordinates agent actions and status reporting for one server's agent. Install/uninstall and
 * start/stop requests set a busy flag for their machine type in one of two static maps. They then
 * send the GUID list to the DC, workgroup or plain variant of the install or service utility, and
 * clear the flag in a finally block. getServerSettings collects the local host's name, FQDN, IP,
 * protocol and port into JSON. getAllAgentStatusMessage turns the stored MSI and test-connection
 * rows into a map of status flags that starts from not-installed defaults.
 */
package com.adventnet.sym.adsm.auditing.server.agent.manageagent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopService;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ManageAgentConfig {

    /**
     * The JVM initializes this holder only on the first getInstance call, so the single instance
     * is created lazily and exactly once without explicit locking.
     */
    private static class SingletonHolder {

        public static final ManageAgentConfig INSTANCE = new ManageAgentConfig();
    }

    public static ManageAgentConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(ManageAgentConfig.class.getName());

    /**
     * Busy flag per machine type for install/uninstall. It is true while
     * installUninstallAgentAction runs for that type and reset to false in its finally block. A
     * type that was not seeded below is added on first use.
     */
    public static Map<Long, Boolean> agentInstallUninstallStatusTable = new HashMap<Long, Boolean>();
    /**
     * Same busy-flag scheme, maintained by startStopAgentServiceAction.
     */
    public static Map<Long, Boolean> agentStartStopStatusTable = new HashMap<Long, Boolean>();
    /**
     * Each configuration and connection ID is resolved once, at class load, through
     * DBObjectUtil.getUVHValues. Code here and in ManageAgentConfigUtil compares rows against
     * these values.
     */
    public static final Long SERVER_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:1");
    public static final Long EXCLUDE_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:2");
    public static final Long SCHEDULE_TIME_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:3");
    public static final Long PARSER_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:4");
    public static final Long PROTOCOL_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:5");
    public static final Long GENERAL_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:6");
    public static final Long MAC_GENERAL_CONF = DBObjectUtil.getUVHValues("AUDAgentConfigurations",
            "AUDAgentConfigurations:CONFIG_ID:7");

     public static final Long RPC_COMMUNICATION = DBObjectUtil.getUVHValues("AUDAgentTestConnection","AUDAgentTestConnection:CONNECTION_ID:1");
     public static final Long HTTP_COMMUNICATION = DBObjectUtil.getUVHValues("AUDAgentTestConnection","AUDAgentTestConnection:CONNECTION_ID:2");

    static {
        // Static initializers run in textual order, so both maps already exist when this block
        // seeds them; placing the block above the map declarations would hit null maps.
        agentInstallUninstallStatusTable();
        agentStartStopStatusTable();
    }

     private ManageAgentConfig() {
    }

    /**
     * Seeds four machine-type keys with false so a status read for those types finds an idle flag
     * instead of null.
     */
    private static void agentInstallUninstallStatusTable() {

        agentInstallUninstallStatusTable.put(1L, false);
        agentInstallUninstallStatusTable.put(4L, false);
        agentInstallUninstallStatusTable.put(16L, false);
        agentInstallUninstallStatusTable.put(4096L, false);

    }

    private static void agentStartStopStatusTable() {
        
        agentStartStopStatusTable.put(1L, false);
        agentStartStopStatusTable.put(4L, false);
        agentStartStopStatusTable.put(16L, false);
        agentStartStopStatusTable.put(4096L, false);

    }

    /**
     * this method will be called when the Agent installation is going on
     * @param guidList Base GUID List
     * @param machineType current Machine type (Win/Mac)
     * @param action Agent Install/Uninstall
     * @param isDC is the base GUID is of DC?
     * @param isWG is the base GUID is of WorkGroup?
     */
    public static void installUninstallAgentAction(ArrayList<Long> guidList, String machineType, String action, boolean isDC, boolean isWG) {

        // Long.valueOf is outside the try, so a non-numeric machineType throws
        // NumberFormatException to the caller before any flag is set.
        agentInstallUninstallStatusTable.put(Long.valueOf(machineType), true);
        try {
            // For a non-DC request with one of these four machine types, the GUIDs are split into
            // domain controllers and file servers, and each group goes to its own installer; isWG
            // is not consulted on this path. Every other request is routed by isDC first, then by
            // isWG.
            if (!isDC && (Long.valueOf(machineType).equals(4L)
                    || Long.valueOf(machineType).equals(8L)
                    || Long.valueOf(machineType).equals(68719476736L)
                    || Long.valueOf(machineType).equals(137438953472L))) {

                // Relies on the map carrying dcList and fsList; a missing key leaves a null list
                // whose size call throws, and the catch below swallows that exception.
                HashMap fsDCMap = AgentUtil.getServerAndDCFromCompIds(guidList);
                ArrayList<Long> dcList = (ArrayList) fsDCMap.get("dcList");
                ArrayList<Long> fsList = (ArrayList) fsDCMap.get("fsList");

                // An empty group is skipped, so no installer is called with nothing to do.
                if (dcList.size() > 0) {
                    AgentInstallUninstallUtil.installUninstallAgentForDc(dcList, machineType, action);
                }
                if (fsList.size() > 0) {
                    AgentInstallUninstallUtil.installUninstallAgent(fsList, machineType, action);
                }
            } else {
                if (isDC) {

                    AgentInstallUninstallUtil.installUninstallAgentForDc(guidList, machineType, action);

                } else {
                    if (isWG) {

                        AgentInstallUninstallUtil.installUninstallAgentForWg(guidList, machineType, action);

                    } else {
                        AgentInstallUninstallUtil.installUninstallAgent(guidList, machineType, action);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so a failed action never leaves the type marked
            // busy.
            agentInstallUninstallStatusTable.put(Long.valueOf(machineType), false);
        }

    }

    /**
     * Start/stop counterpart of installUninstallAgentAction, with the same flag handling but no
     * splitting into DCs and file servers. isDC is checked before isWG, and any exception is
     * printed and swallowed.
     */
    public static void startStopAgentServiceAction(ArrayList<Long> guidList, String machineType, String action, boolean isDC, boolean isWG) {

        agentStartStopStatusTable.put(Long.valueOf(machineType), true);
        try {
            if (isDC) {

                AgentStartStopService.startStopAgentServiceForDc(guidList, machineType, action);

            } else {
                if (isWG) {

                    AgentStartStopService.startStopAgentServiceForWg(guidList, machineType, action);

                } else {
                    AgentStartStopService.startStopAgentService(guidList, machineType, action);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            agentStartStopStatusTable.put(Long.valueOf(machineType), false);
        }

    }

    //function to send the ServerName, FQDN, IPaddress, Protocol and Port to the UI.
    public static JSONObject getServerSettings() {

        JSONObject serverObject = new JSONObject();
        try {
            // Each host value comes from a separate getLocalHost call. If one of them throws, the
            // catch returns the object with only the keys put before the failure.
            serverObject.put("ServerName", InetAddress.getLocalHost().getHostName());
            boolean enableSSL = ADSMPersUtil.checkSSL();
            if (enableSSL) {

                serverObject.put("Protocol", "HTTPS");
                Integer sslPort = SDInstallUtil.getSSLPort();
                // A port of -1 from getSSLPort is replaced by the SSL port derived from the web
                // server port. In both branches the port is stored as a string.
                if (sslPort == -1) {
                   sslPort = SDInstallUtil.getSSLPortForWebServerPort(SDInstallUtil.getWebServerPort());
                }
                serverObject.put("Port", sslPort.toString());

            } else {
                serverObject.put("Protocol", "HTTP");
                serverObject.put("Port", Integer.toString(SDInstallUtil.getWebServerPort()));

            }
            serverObject.put("ServerFQDN", InetAddress.getLocalHost().getCanonicalHostName());
            serverObject.put("ServerIP", InetAddress.getLocalHost().getHostAddress());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverObject;
    }

    public static HashMap<String, Object> getAllAgentStatusMessage(ComputerAgent serverAgent) {

        // Stays null only if an exception occurs before the map is created. Otherwise the caller
        // gets the defaults below, plus whatever was overwritten before any failure.
        HashMap<String, Object> agentStatus = null;
        try {
            String tableName = "AUDAgentTestConnectionStatus";
            agentStatus = new HashMap<String, Object>();
            Criteria criteria = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAgentMSIDetails", criteria);

            // These defaults describe an agent that is not installed, not running and not reached
            // over RPC or HTTP. They stand when no MSI row or test-connection row exists for the
            // server.
            agentStatus.put("installStatus", Boolean.FALSE);
            agentStatus.put("AgentRunning", Boolean.FALSE);
            agentStatus.put("AgentDetail", AgentStatus.AGENT_NOT_INSTALLED.toString());
            agentStatus.put("LastOneDayRPCstatus",Boolean.FALSE);
            agentStatus.put("LastOneDayHTTPstatus",Boolean.FALSE);
            agentStatus.put("enableDisableStatus",Boolean.FALSE);
             if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDAgentMSIDetails");

                if (row.get("AGENT_STATUS") != null) {
                    // An all-digit AGENT_STATUS is treated as an AgentStatus code and turned into
                    // its localized text; any other value is shown as stored.
                    if (((String) row.get("AGENT_STATUS")).matches("^[0-9]*$")) {
                        agentStatus.put("AgentDetail", AgentStatus.getI18nString(Integer.valueOf((String) row.get("AGENT_STATUS"))));
                    } else {
                        agentStatus.put("AgentDetail", (String) row.get("AGENT_STATUS"));
                    }

                }

                if ((Boolean) row.get("INSTALL_STATUS")) {
                    agentStatus.put("installStatus", Boolean.TRUE);

                } else {
                    agentStatus.put("installStatus", Boolean.FALSE);
                }
                // Both running and starting count as running. AGENT_STATUS holds a string, so it
                // is compared with the string form of each status value.
                if ((row.get("AGENT_STATUS") != null) && (row.get("AGENT_STATUS").equals(AgentStatus.AGENT_RUNNING.toValue().toString()) || row.get("AGENT_STATUS").equals(AgentStatus.AGENT_STARTING.toValue().toString()))) {
                    agentStatus.put("AgentRunning", Boolean.TRUE);

                } else {
                    agentStatus.put("AgentRunning", Boolean.FALSE);
                }
            }
             // Test-connection rows are keyed by server ID rather than object GUID, with one row
             // per connection kind, picked out below by RPC_COMMUNICATION and HTTP_COMMUNICATION.
             criteria = new Criteria(Column.getColumn(tableName, "SERVER_ID"), serverAgent.getServerId(), 0);
             DataObject dobj = CommonUtil.getPersistence().get(tableName, criteria);
             if(!dobj.isEmpty()){
                Long oneDay = new Long(86400000L);
                criteria = new Criteria(Column.getColumn(tableName, "CONNECTION_ID"), RPC_COMMUNICATION, 0);
                Row row = dobj.getRow(tableName, criteria);
                if(row != null){
                    if(row.get("LAST_SYNC_TIME") != null){
                        Long time = (Long) row.get("LAST_SYNC_TIME");
                        // fewer than 13 digits means the time is in seconds
                        if(time.toString().length() < 13){
                            time = time*1000L;
                        }
                        // Counts as fresh while the last sync plus one day is not yet past.
                        // Example: a stored 123456789 has nine digits and becomes 123456789000 ms,
                        // so it stays fresh while the current time is at most 123543189000.
                        if(time + oneDay >= System.currentTimeMillis()){
                            agentStatus.put("LastOneDayRPCstatus",Boolean.TRUE);
                        }
                        else{
                            agentStatus.put("LastOneDayRPCstatus",Boolean.FALSE);
                        }
                    }else{
                        agentStatus.put("LastOneDayHTTPstatus",Boolean.FALSE);
                    }
                }
                // Same seconds normalisation and one-day freshness test as the RPC block, applied
                // to the HTTP connection row.
                criteria = new Criteria(Column.getColumn(tableName, "CONNECTION_ID"), HTTP_COMMUNICATION, 0);
                row = dobj.getRow(tableName, criteria);
                if(row != null){
                    if(row.get("LAST_SYNC_TIME") != null){
                        Long time = (Long) row.get("LAST_SYNC_TIME");
                        if(time.toString().length() < 13){
                            time = time*1000L;
                        }
                        if(time + oneDay >= System.currentTimeMillis()){
                             agentStatus.put("LastOneDayHTTPstatus",Boolean.TRUE);
                        }
                        else{
                            agentStatus.put("LastOneDayHTTPstatus",Boolean.FALSE);
                        }
                    }else{
                        agentStatus.put("LastOneDayHTTPstatus",Boolean.FALSE);
                    }
                }
             }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return agentStatus;
    }
}
