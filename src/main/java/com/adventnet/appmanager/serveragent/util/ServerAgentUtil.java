package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.util.UpdateIPUtil;
import com.me.apm.server.audit.AuditUtil;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so callers construct a fresh instance whenever they need addAction or
 * triggerAgentActions, which are the only instance methods; all other members are static.
 */
public class ServerAgentUtil {

    // Server Agent Resources
    public static final String AGENT_UPGRADE_URL_LINUX = "/resources/server_agent/upgrade/linux/";
    public static final String AGENT_UPGRADE_URL_WINDOWS = "/resources/server_agent/upgrade/windows/";
    public static final Long AGENT_DUMMY_USERID = 1001L;

    /**
     * Plain string literals are used because a switch on a String needs compile-time constants,
     * and an enum's name() is not one; each must equal the matching ServerAgentWMSActions request
     * type for the switch in triggerAgentActions to route it.
     */
    private static final String START_MONITORING = "START_MONITORING";
    private static final String STOP_MONITORING = "STOP_MONITORING";
    private static final String UPDATE_CONFIG = "UPDATE_CONFIG";
    private static final String CL_DPS = "CL_DPS";
    private static final String START_SERVICE = "START_SERVICE";
    private static final String STOP_SERVICE = "STOP_SERVICE";
    private static final String CHANGE_AGENT_KEY = "CHANGE_AGENT_KEY";
    private static final String DELETE_MONITORING = "DELETE_MONITORING";
    private static final String AGENT_UPGRADE = "AGENT_UPGRADE";
    private static final String FETCH_SERVER_INVENTORY = "FETCH_SERVER_INVENTORY";
    private static final String UNINSTALL_AGENT = "UNINSTALL_AGENT";
    private static final String AGENT_RESTART = "AGENT_RESTART";
    private static final String SWITCH_PRIMARY_HOST = "SWITCH_PRIMARY_HOST";
    private static final String FETCH_FAILOVER_CONFIG = "FETCH_FAILOVER_CONFIG";

    /**
     * Each key is a case-insensitive pattern that allows any text between "Windows" and the
     * version token, and the value is the display name to use. Pattern does not override equals,
     * so the map can only be scanned entry by entry, not looked up with get, and a HashMap keeps
     * no insertion order for that scan.
     */
    public static final Map<Pattern, String> OS_TYPE_MAP = new HashMap<>();

    static {
        // WINDOWS
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE), "Windows 2000");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE), "Windows 2003");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE), "Windows XP");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE), "Windows Vista");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE), "Windows 7");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE), "Windows 2008");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE), "Windows 8");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)10", Pattern.CASE_INSENSITIVE), "Windows 10");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE), "Windows 2012");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2016", Pattern.CASE_INSENSITIVE), "Windows 2016");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2019", Pattern.CASE_INSENSITIVE), "Windows 2019");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)11", Pattern.CASE_INSENSITIVE), "Windows 11");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)12", Pattern.CASE_INSENSITIVE), "Windows 2012");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2022", Pattern.CASE_INSENSITIVE), "Windows 2022");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2025", Pattern.CASE_INSENSITIVE), "Windows 2025");
        OS_TYPE_MAP.put(Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE), "Windows NT");
    }
    /**
     * Keyed by resource type, with the attribute names whose alerts
     * clearAgentUnsupportedMetricsAlerts clears for agent monitors of that type; the "Error" key
     * lets an attribute named "Error" on an "Error" resource type match too. The inner lists come
     * from Arrays.asList, so they are fixed-size and cannot be added to.
     */
    public static final HashMap<String, List<String>> LINUX_NOT_SUPPORTED = new HashMap<>();
    public static final HashMap<String, List<String>> WINDOWS_NOT_SUPPORTED = new HashMap<>();

    static {
        LINUX_NOT_SUPPORTED.put("Linux",Arrays.asList("ResponseTime", "Thread Count","Zombie Process Count", "Major page faults","Time Difference","Free RAM","Available memory","Free swap memory","Total used memory percentage","Total used memory",
                "Active memory","Active anonymous memory","Active files memory","Anonymous huge pages memory","Anonymous pages memory","Cached memory","Commit limit memory","Committed memory","Unevictable memory","Unreclaimable memory","NTP Status","Stratum Level","NTP Time correct to within","State TIME_WAIT","State FIN_WAIT1","State FIN_WAIT2","State LISTEN","State ESTABLISHED","Mail Queue Length","TotalReadsPerSecond","TotalWritesPerSecond",
                "TotalPercentDiskTime","TotalAvgDiskQueueLength","TotalTransfersPerSecond","TotalAvgDiskLatency","TotalReadWaitTime","TotalWriteWaitTime"));
        LINUX_NOT_SUPPORTED.put("Error",Arrays.asList("Error"));

        WINDOWS_NOT_SUPPORTED.put("Windows",Arrays.asList("ResponseTime","Time Difference","RunQueue","UserTime","SystemTime","WaitTime","IntrsPerSec","Swap Memory Utilization","PageReads","PageWrites","Pages",
                "Active","Established","Failure","Passive","Reset","Total Pages","Document Size","Waiting Time",
                "Status","EventLogRuleMatched", "TotalTransfersPerSecond","TotalReadsPerSecond","TotalWritesPerSecond","TotalPercentDiskTime","TotalAvgDiskQueueLength"));
        WINDOWS_NOT_SUPPORTED.put("Error",Arrays.asList("Error"));
    }

    /**
     * Same as the three-argument form, with auditing turned on.
     */
    public void addAction(ActionDetailsPojo actionInfo, HashMap<String, String> additionalParams) {
        addAction(actionInfo, additionalParams, true);
    }

    /**
     * Replaces rather than stacks a queued action: the delete before the insert means this method
     * leaves one row for each agent key, action type and child id. STATUS 0 marks the row pending,
     * which is what checkSpecificActionStatus and processAgentPendingActions look for. A failure
     * anywhere jumps to the catch, so no audit entry is written for an action that was not stored.
     */
    public void addAction(ActionDetailsPojo actionInfo, HashMap<String, String> additionalParams, boolean isAuditRequired) {
        PreparedStatement ps = null;
        PreparedStatement delPs = null;
        String actionType = actionInfo.getActionType();
        try {
            //Olders should be deleted first if any
            String delQuery = "DELETE FROM AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and ACTION_TYPE=? and CHILD_ID=?";
            delPs = AMConnectionPool.getPreparedStatement(delQuery);
            delPs.setLong(1, actionInfo.getResourceId());
            delPs.setString(2, actionType);
            delPs.setLong(3, actionInfo.getChildId());
            AMConnectionPool.executeUpdateStmt(delPs);

            // The request JSON is built once, at queue time, and stored as text;
            // processAgentPendingActions later parses it back and sends it unchanged.
            JSONObject jsonData = actionInfo.getAction().getActionJSON(String.valueOf(actionInfo.getResourceId()), 0L, additionalParams);
            String insert = "INSERT INTO AM_SERVER_AGENT_ACTIONS (AGENTKEY,ACTION_TYPE,REQUEST_JSON,STATUS,LASTUPDATEDTIME,CHILD_ID,ACTION_PROCESSING_TYPE) values (? , ? , ? , 0,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(insert);
            ps.setLong(1, actionInfo.getResourceId());
            ps.setString(2, actionType);
            ps.setString(3, jsonData.toString());
            ps.setLong(4, System.currentTimeMillis());
            ps.setLong(5, actionInfo.getChildId());
            // The processing type picks which poll returns the row: processAgentPendingActions
            // only returns rows whose ACTION_PROCESSING_TYPE equals its processRequestType
            // argument.
            ps.setInt(6, actionInfo.getActionProcessingType());
            AMConnectionPool.executeUpdateStmt(ps);

            if(isAuditRequired) {
                // Audit the operation
                if (actionInfo.getChildId() > 0) {
                    new AuditUtil().addChangestoAudit(315, 0L, "am.auditlog.operation.agent.actions,am.auditlog.operation.agent.actions.childId", new String[]{AuditUtil.getDisplayNameAndTypeForResId(String.valueOf(actionInfo.getResourceId())), actionType, AuditUtil.getDisplayNameAndTypeForResId(String.valueOf(actionInfo.getChildId()))}, System.currentTimeMillis());
                } else {
                    new AuditUtil().addChangestoAudit(316, 0L, "am.auditlog.operation.agent.actions", new String[]{AuditUtil.getDisplayNameAndTypeForResId(String.valueOf(actionInfo.getResourceId())), actionType}, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while adding action for this resourceId " + actionInfo.getResourceId() + " actionType " + actionType, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(delPs);
        }
    }

    /**
     * Returns true only when a row of this type exists for the agent and its STATUS is 0. With
     * several rows of one type for different child ids, only the first row the database returns
     * decides, and no ORDER BY fixes which one that is. No row or a failed query yields false,
     * never null.
     */
    public static Boolean checkSpecificActionStatus(String actionType, long resourceId) {
        //If action pending return true;
        Boolean actionStatus = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String actionQuery = "select ID , REQUEST_JSON , STATUS from AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and ACTION_TYPE=? ";
            ps = AMConnectionPool.getPreparedStatement(actionQuery);
            ps.setLong(1, resourceId);
            ps.setString(2, actionType);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                actionStatus = rs.getInt("STATUS") == 0;//If pending returning true;
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking action status for this resourceId " + resourceId + " actionType " + actionType, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionStatus;
    }

    /**
     * Hands out every pending action of one processing type for an agent. Each REQUEST_JSON is
     * parsed into the returned array, and an update setting STATUS 1 and the current time is
     * batched for the same agent, type and child. Returns the array as a JSON string, or null when
     * nothing was pending. The update matches on agent, type and child rather than ID, so it also
     * covers any other row sharing that combination.
     */
    public static String processAgentPendingActions(long resourceId, int processRequestType) {
        JSONArray listOfActions = new JSONArray();
        PreparedStatement ps = null;
        ResultSet rs = null;
        PreparedStatement psStmt = null;
        boolean deleteMonitoring = false;
        try {
            String actionQuery = "select ID , REQUEST_JSON, ACTION_TYPE, STATUS,CHILD_ID from AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and STATUS='0' and ACTION_PROCESSING_TYPE=? ";
            ps = AMConnectionPool.getPreparedStatement(actionQuery);
            ps.setLong(1, resourceId);
            ps.setInt(2, processRequestType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Prepared on the first row only, so a poll with nothing pending prepares no
                // update statement.
                if (psStmt == null) {
                    psStmt = AMConnectionPool.getPreparedStatement("Update AM_SERVER_AGENT_ACTIONS set STATUS='1' ,LASTUPDATEDTIME=? where AGENTKEY=? and ACTION_TYPE=? and CHILD_ID=?");
                }
                JSONObject obj = new JSONObject(rs.getString("REQUEST_JSON"));
                listOfActions.put(obj);
                //Updating status as 1 after adding to listOfActions
                psStmt.setLong(1, System.currentTimeMillis());
                psStmt.setLong(2, resourceId);
                String actionType =rs.getString("ACTION_TYPE");
                psStmt.setString(3, actionType);
                psStmt.setLong(4, rs.getLong("CHILD_ID"));
                psStmt.addBatch();
                // DELETE_MONITORING is recognised by the enum's name(); the agent data is removed
                // only after the loop, once the action is in the outgoing list.
                if(actionType.equals(ServerAgentWMSActions.DELETE_MONITORING.name())){
                    deleteMonitoring = true;
                }
            }
            if (psStmt != null) {
                psStmt.executeBatch();
                psStmt.clearBatch();
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while processing agent pending actions for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(psStmt);
        }
        if (listOfActions.isEmpty()) {
            return null;
        } else {
            // removeAgentData also deletes the AM_SERVER_AGENT_ACTIONS rows that were just set to
            // STATUS 1, so nothing for this agent remains queued after this call.
            if (deleteMonitoring) {
                //As delete monitoring call successfully sent , it is safe to remove agent data.
                AMLog.serverAgent("DELETING AGENT INFO ::  resourceId " + resourceId);
                removeAgentData(String.valueOf(resourceId));
            }
            AMLog.serverAgent("getAllPendingActionsForSpecificAgent agent resourceId " + resourceId + " jsonArray " + listOfActions.toString());
            return listOfActions.toString();
        }
    }

    /**
     * Marks every row of the listed types for the agent as done, whatever its child id, with the
     * time the caller passes in. The IN list is built by DBUtil.getInConditonQueryfromList from
     * the given type names.
     */
    public static void updateAgentResponseForSpecificAction(long resourceId, List<String> actionType, long lastUpdatedTime) {
        PreparedStatement ps = null;
        try {
            String actionQuery = "Update AM_SERVER_AGENT_ACTIONS set STATUS='1' ,LASTUPDATEDTIME=? where AGENTKEY=? and ACTION_TYPE IN " + DBUtil.getInConditonQueryfromList(actionType);
            ps = AMConnectionPool.getPreparedStatement(actionQuery);
            ps.setLong(1, lastUpdatedTime);
            ps.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating agent response for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Removes the queued row of the given action's request type for the same agent and child id;
     * triggerAgentActions uses it to cancel the opposite action before queuing a new one.
     */
    public static void deleteActionBasedOnType(ActionDetailsPojo actionInfo, ServerAgentWMSActions action) {
        PreparedStatement delPs = null;
        try {
            //Olders should be deleted first if any
            String delQuery = "DELETE FROM AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and ACTION_TYPE=? and CHILD_ID=?";
            delPs = AMConnectionPool.getPreparedStatement(delQuery);
            delPs.setLong(1, actionInfo.getResourceId());
            delPs.setString(2, action.getRequestType());
            delPs.setLong(3, actionInfo.getChildId());
            AMConnectionPool.executeUpdateStmt(delPs);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while deleting action for this resourceId " + actionInfo.getResourceId() + " actionType " + action.getRequestType(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(delPs);
        }
    }


    /**
     * Queues an action only for resources whose AM_HOSTINFO row has ISAGENT 1; anything else
     * returns without writing. Opposing pairs cancel each other for the same child. For example,
     * if STOP_SERVICE is pending for child 55 and START_SERVICE is triggered for child 55, the
     * STOP_SERVICE row is deleted and a START_SERVICE row is inserted, so the agent receives only
     * the latest intent. Unknown action types are only logged.
     */
    public void triggerAgentActions(ActionDetailsPojo actionInfo) {
        try {
            if (!isAgent(String.valueOf(actionInfo.getResourceId()))) {
                return;
            }

            String actionType = actionInfo.getActionType();
            //Send additional params if required else null;
            HashMap<String, String> additionalParamsRequired = new HashMap<>();
                switch (actionType) {
                    case START_MONITORING -> {
                        deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.STOP_MONITORING);
                        addAction(actionInfo, null);
                        return;
                    }
                    case STOP_MONITORING -> {
                        deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.START_MONITORING);
                        addAction(actionInfo, null);
                        return;
                    }
                    case UPDATE_CONFIG -> {
                        // The extra parameter is keyed by the UPDATE_CONFIG request type with the
                        // value "true" and goes into the action's request JSON.
                        additionalParamsRequired.put(ServerAgentWMSActions.UPDATE_CONFIG.getRequestType(), "true");
                        addAction(actionInfo, additionalParamsRequired);
                        return;
                    }
                    case CL_DPS ->
                        //Cleanup DPS
                            addAction(actionInfo, null);
                    case CHANGE_AGENT_KEY ->
                            addAction(actionInfo, null);
                    case DELETE_MONITORING ->
                            addAction(actionInfo, null);
                    case START_SERVICE -> {
                        // The monitor name joins the agent resource id and the service name with
                        // an underscore, so resource 1234 and service "Spooler" give
                        // "1234_Spooler".
                        additionalParamsRequired.put("MONITOR_NAME", actionInfo.getResourceId() + "_" + actionInfo.getServiceName());
                        additionalParamsRequired.put("SERVICE_NAME", actionInfo.getServiceName());
                        deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.STOP_SERVICE);
                        addAction(actionInfo, additionalParamsRequired);
                        return;
                    }
                    case STOP_SERVICE -> {
                        additionalParamsRequired.put("MONITOR_NAME", actionInfo.getResourceId() + "_" + actionInfo.getServiceName());
                        additionalParamsRequired.put("SERVICE_NAME", actionInfo.getServiceName());
                        deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.START_SERVICE);
                        addAction(actionInfo, additionalParamsRequired);
                        return;
                    }
                    case AGENT_UPGRADE -> {
                        // The processing type is set before addAction stores it, so the upgrade
                        // row carries ACTION_PROCESSING_TYPE 1 and is only returned by
                        // processAgentPendingActions called with 1, not by the regular poll with
                        // 0.
                        actionInfo.setActionProcessingType(1);//For upgrade action additional processing needed
                        addAction(actionInfo, null);
                        return;
                    }
                    case FETCH_SERVER_INVENTORY ->
                            addAction(actionInfo, null);
                    case UNINSTALL_AGENT ->
                            addAction(actionInfo, null);
                    case AGENT_RESTART ->
                            addAction(actionInfo, null);
                    case SWITCH_PRIMARY_HOST -> {
                        String primaryHost = "https://" + Constants.getAppHostName() + ":" + AMAutomaticPortChanger.getServerAgentPort();
                        additionalParamsRequired.put("primary_host", primaryHost);
                        addAction(actionInfo, additionalParamsRequired, false);
                        return;
                    }
                    case FETCH_FAILOVER_CONFIG ->
                            addAction(actionInfo, null);
                    default ->
                            AMLog.serverAgent("Getting unknown actions for this resourceId " + actionInfo.getResourceId() + " actionType " + actionInfo.getActionType());
                }
        } catch (Exception e) {
            AMLog.serverAgentErr("Exception occurred while processing agent action for this resourceId " + actionInfo.getResourceId() + " actionType " + actionInfo.getActionType(), e);
        }
    }

    /**
     * Inserts the agent row with STATUS 1, then creates its key row, then sets the deployment
     * flag. A failure of the first insert, for example a duplicate AGENTKEY, skips both follow-up
     * steps. insertAgentKey catches its own errors, so a failed key insert still lets the
     * deployment flag be set.
     */
    public static void addAgentInfo(AgentInfo agentInfo) {
        PreparedStatement prepstmt = null;
        try {
            String insertQuery = "insert into AM_SERVER_AGENT_INFO(AGENTKEY,RESOURCE_TYPE, HOSTNAME, IPADDRESS ,VERSION , LASTUPDATEDTIME, STATUS) values (?,?,?,?,?,?,1)";
            prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
            prepstmt.setLong(1, agentInfo.getAgentKey());
            prepstmt.setString(2, agentInfo.getResourceType());
            prepstmt.setString(3, agentInfo.getHostName());
            prepstmt.setString(4, agentInfo.getIpaddress());
            prepstmt.setString(5, agentInfo.getVersion());
            prepstmt.setLong(6, agentInfo.getLastUpdatedTime());
            AMConnectionPool.executeUpdateStmt(prepstmt);
            insertAgentKey(agentInfo);
            updateAgentDeployStatus();
        } catch (Exception e) {
            AMLog.serverAgentErr("ServerAgentUtil : addAgentInfo : Error while adding agent details : "+e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Generates a fresh 32-character alphanumeric session key and secret key for the agent. Both
     * are written through DBQueryUtil.encode around the placeholders, and getAgentInfo reads them
     * back through DBQueryUtil.decodeToString, so the two must be changed together.
     */
    private static void insertAgentKey(AgentInfo agentInfo){
        PreparedStatement prepstmt = null;
        try {
            String insertQuery = "INSERT into AM_SERVER_AGENT_KEY_INFO(AGENTKEY, SESSIONKEY, SECRETKEY) values (?, "+DBQueryUtil.encode("?")+", "+DBQueryUtil.encode("?")+")";
            String sessionKey = AMSecurityUtil.getAlphaNumericValue(32);
            String secretKey = AMSecurityUtil.getAlphaNumericValue(32);
            prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
            prepstmt.setLong(1, agentInfo.getAgentKey());
            prepstmt.setString(2, sessionKey);
            prepstmt.setString(3, secretKey);
            AMConnectionPool.executeUpdateStmt(prepstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("ServerAgentUtil : insertAgentKey : Error while adding agent key : "+e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Deletes only the AM_SERVER_AGENT_INFO row; the keys, actions, raw data and request rows of
     * the agent stay, unlike with removeAgentData.
     */
    public static void deleteAgentDetails(long resourceId) {
        PreparedStatement prepstmt = null;
        try {
            String insertQuery = "delete from AM_SERVER_AGENT_INFO where AGENTKEY=?";
            prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
            prepstmt.setLong(1, resourceId);
            AMConnectionPool.executeUpdateStmt(prepstmt);
            AMLog.serverAgent("Agent details have been deleted for this resourceId : " + resourceId);
        } catch (Exception e) {
            AMLog.serverAgentErr("ServerAgentUtil : deleteAgentDetails : Error while deleting agent details : "+e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Sets AGENT_DEPLOYED_STATUS=true in the startup properties file if the property is missing or
     * does not parse as true (Boolean.parseBoolean ignores case). The file is rewritten only in
     * that case. Properties.store writes the keys back in its own format, so comments and ordering
     * from the original file are not kept. A missing or unreadable file ends in the outer catch.
     */
    private static void updateAgentDeployStatus(){
        try{
            Properties startupProps = new Properties();
            try (FileInputStream fis = new FileInputStream(AMAutomaticPortChanger.STARTUP_PROPERTIES)) {
                startupProps.load(fis);
            }
            boolean isAgentDeployed = startupProps.getProperty("AGENT_DEPLOYED_STATUS") != null ?  Boolean.parseBoolean(startupProps.getProperty("AGENT_DEPLOYED_STATUS")): false;
            if(!isAgentDeployed) {
                startupProps.setProperty("AGENT_DEPLOYED_STATUS","true");
                try (FileOutputStream fos = new FileOutputStream(AMAutomaticPortChanger.STARTUP_PROPERTIES)) {
                    startupProps.store(fos,"");
                } catch (IOException e) {
                    AMLog.serverAgentErr("ServerAgentUtil : updateAgentDeployDetails : Error while updating properties : "+e.getMessage(), e);
                    AMLog.serverAgentErr("Error occurred while updating agent deploy status in startup properties file",e);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves INSTALLATION_PATH unchanged.
     */
    public static void updateLastCommunicationTimeForAgent(long agenkey,String version ,int status) {
        updateLastCommunicationTimeForAgent( agenkey, version , status, null);
    }

    /**
     * LASTUPDATEDTIME is always this server's current time, not a time sent by the agent, and it
     * is the value checkAndUpdateAgentStatus compares against its threshold. When a path is given,
     * the extra INSTALLATION_PATH placeholder shifts the agent key from parameter 4 to parameter
     * 5.
     */
    public static void updateLastCommunicationTimeForAgent(long agenkey,String version ,int status, String path) {
        PreparedStatement prepstmt = null;
        try {
            String updateAgentDetails = "update AM_SERVER_AGENT_INFO Set VERSION=? , LASTUPDATEDTIME= ?, STATUS=? where AGENTKEY= ?";
            if (path != null) {
                updateAgentDetails = "update AM_SERVER_AGENT_INFO Set VERSION=? , LASTUPDATEDTIME= ?, STATUS=?, INSTALLATION_PATH=? where AGENTKEY= ?";
            }
            prepstmt = AMConnectionPool.getPreparedStatement(updateAgentDetails);
            prepstmt.setString(1, version);
            prepstmt.setLong(2, System.currentTimeMillis());
            prepstmt.setInt(3, status);
            if (path != null) {
                prepstmt.setString(4, path);
                prepstmt.setLong(5, agenkey);
            } else {
                prepstmt.setLong(4, agenkey);
            }
            AMConnectionPool.executeUpdateStmt(prepstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating last communication time for this resourceId " + agenkey, e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Returns the agent row without session or secret keys.
     */
    public static AgentInfo getAgentInfo(long agentKey) {
        return getAgentInfo(agentKey,false,null);
    }

    /**
     * Reads an agent in one of three ways: by agent key only, by agent key with its decoded keys,
     * or, when keyRequired is true and sessionKey is given, by the decoded session key. The LEFT
     * JOIN keeps the agent row even without a key row, and then both keys come back null. The
     * returned key is always the agentKey argument, because AGENTKEY is not read from the row, and
     * LASTUPDATEDTIME is selected but not copied. Returns null when no row matches or the query
     * fails.
     */
    public static AgentInfo getAgentInfo(long agentKey,boolean keyRequired, String sessionKey) {
        PreparedStatement prepstmt = null;
        ResultSet rs = null;
        AgentInfo agentInfo = null;
        try {
            String select="";
            if(keyRequired){
                if(sessionKey==null) {
                    select = "SELECT RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS,"+ DBQueryUtil.decodeToString("SESSIONKEY")+" as SESSIONKEY, "+DBQueryUtil.decodeToString("SECRETKEY")+" as SECRETKEY from AM_SERVER_AGENT_INFO INFO " +
                            "\tLEFT JOIN AM_SERVER_AGENT_KEY_INFO KEY_INFO ON INFO.AGENTKEY = KEY_INFO.AGENTKEY WHERE INFO.AGENTKEY = ? ";
                }else {
                    select = "SELECT RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS,"+ DBQueryUtil.decodeToString("SESSIONKEY")+" as SESSIONKEY, "+DBQueryUtil.decodeToString("SECRETKEY")+" as SECRETKEY from AM_SERVER_AGENT_INFO INFO " +
                            "\tLEFT JOIN AM_SERVER_AGENT_KEY_INFO KEY_INFO ON INFO.AGENTKEY = KEY_INFO.AGENTKEY WHERE "+ DBQueryUtil.decodeToString("SESSIONKEY")+"= ? ";
                }
            }else{
                select = "SELECT RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS from AM_SERVER_AGENT_INFO where AGENTKEY=?";
            }
            prepstmt = AMConnectionPool.getPreparedStatement(select);
            if(keyRequired){
                if(sessionKey==null) {
                    prepstmt.setLong(1, agentKey);
                }else{
                    prepstmt.setString(1, sessionKey);
                }
            }else{
                prepstmt.setLong(1, agentKey);
            }
            rs = AMConnectionPool.executeQuery(prepstmt);
            if (rs.next()) {
                agentInfo = new AgentInfo();
                agentInfo.setAgentKey(agentKey);
                agentInfo.setHostName(rs.getString("HOSTNAME"));
                agentInfo.setIpaddress(rs.getString("IPADDRESS"));
                agentInfo.setVersion(rs.getString("VERSION"));
                agentInfo.setResourceType(rs.getString("RESOURCE_TYPE"));
                agentInfo.setStatus(rs.getInt("STATUS"));
                if(keyRequired) {
                    agentInfo.setSessionKey(rs.getString("SESSIONKEY"));
                    agentInfo.setSecretKey(rs.getString("SECRETKEY"));
                }
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while getting agent info for this resourceId " + agentKey, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
        }
        return agentInfo;
    }

    /**
     * Returns the HOSTNAME of the agent row, or "" when there is no row or the query fails.
     */
    public static String getAgentName(long agentKey) {
        PreparedStatement prepstmt = null;
        ResultSet rs = null;
        String agentName = "";
        try {
            String select = "SELECT RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS from AM_SERVER_AGENT_INFO where AGENTKEY=?";
            prepstmt = AMConnectionPool.getPreparedStatement(select);
            prepstmt.setLong(1, agentKey);
            rs = AMConnectionPool.executeQuery(prepstmt);
            if (rs.next()) {
                agentName = rs.getString("HOSTNAME");
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while getting agent name for this resourceId " + agentKey, e);
        }  finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
        }
        return agentName;
    }

    /**
     * Loads every registered agent with key, host, address, version, last update time and status;
     * RESOURCE_TYPE is not read. A query failure returns whatever was collected before it, which
     * is an empty list if it failed at once.
     */
    public static List<AgentInfo> getAllAgentInfo() {
        PreparedStatement prepstmt = null;
        ResultSet rs = null;
        List<AgentInfo> agentInfoList = new ArrayList<>();
        try {
            String select = "SELECT AGENTKEY,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS from AM_SERVER_AGENT_INFO";
            prepstmt = AMConnectionPool.getPreparedStatement(select);
            rs = AMConnectionPool.executeQuery(prepstmt);
            while (rs.next()) {
                AgentInfo agentInfo = new AgentInfo();
                agentInfo.setAgentKey(rs.getLong("AGENTKEY"));
                agentInfo.setHostName(rs.getString("HOSTNAME"));
                agentInfo.setIpaddress(rs.getString("IPADDRESS"));
                agentInfo.setVersion(rs.getString("VERSION"));
                agentInfo.setLastUpdatedTime(rs.getLong("LASTUPDATEDTIME"));
                agentInfo.setStatus(rs.getInt("STATUS"));
                agentInfoList.add(agentInfo);
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while getting all agent info", e);
        }  finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
        }
        return agentInfoList;
    }

    /**
     * threshold is in minutes: 5 gives 5 × 60 × 1000 = 300000 ms, so an agent with STATUS 1 that
     * last reported more than five minutes ago is collected. All such agents are set to STATUS 0
     * with a single IN update, and each one's error is raised through agentNotCommunicated while
     * building that update. Agents already at STATUS 0 are not picked up again, so each silence is
     * reported once until the agent reports again.
     */
    public static AgentInfo checkAndUpdateAgentStatus(int threshold) {
        PreparedStatement prepstmt = null;
        PreparedStatement updateStmt = null;
        ResultSet rs = null;
        AgentInfo agentInfo = null;
        try {
            long prevTime = System.currentTimeMillis() - (threshold * 60 * 1000); // Converted into milli seconds
            String select = "SELECT AGENTKEY from AM_SERVER_AGENT_INFO where LASTUPDATEDTIME < ?  and STATUS = 1";
            prepstmt = AMConnectionPool.getPreparedStatement(select);
            prepstmt.setLong(1, prevTime);
            rs = AMConnectionPool.executeQuery(prepstmt);
            Set<Long> resourceIdList=new HashSet<>();
            while (rs.next()) {
                resourceIdList.add(rs.getLong("AGENTKEY"));
            }
            if(!resourceIdList.isEmpty()) {
                // DBQueryUtil.getInPreparedStmt is given the set size so the number of
                // placeholders equals the number of ids bound in the loop from index 1.
                String query="UPDATE AM_SERVER_AGENT_INFO SET STATUS=0 WHERE AGENTKEY "+DBQueryUtil.getInPreparedStmt(resourceIdList.size());
                updateStmt=AMConnectionPool.getPreparedStatement(query);
                int i=1;
                for (Long resourceId : resourceIdList) {
                    updateStmt.setLong(i++,resourceId);
                    // Runs before the update executes and reads the stored last update time that
                    // goes into the error message. An exception here propagates out of the loop,
                    // so the status update for the whole set is not executed.
                    ServerAgentUtil.agentNotCommunicated(resourceId,System.currentTimeMillis(),ServerAgentUtil.getAgentLastUpdatedTime(resourceId));
                }
                AMConnectionPool.executeUpdateStmt(updateStmt);
                AMLog.serverAgent("Changed agent status to Not Communicated for the resource IDs -" + resourceIdList);
            }
        }catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking and updating agent status", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
            AMConnectionPool.closePreparedStatement(updateStmt);
        }
        return agentInfo;
    }

    /**
     * Finds the monitor id for a host that is reporting as an agent. A registered agent matching
     * either the host name or the IP is returned, and if its stored name or address differs, it is
     * renamed through UpdateIPUtil using the new IP. Otherwise the topology is searched by host
     * name and then by IP for an existing agentless monitor, giving -1 when neither is found. null
     * is returned only if the agent lookup fails before an id is assigned.
     */
    public static Long isMonitorAdded(String hostName,String ipaddress){

        PreparedStatement prepstmt = null;
        ResultSet rs = null;
        Long resourceId = null; // This Id is used to update host Name.
        try {
            String selectQuery = "select AGENTKEY,HOSTNAME,IPADDRESS from AM_SERVER_AGENT_INFO where HOSTNAME=? OR IPADDRESS=?";
            prepstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            prepstmt.setString(1,hostName);
            prepstmt.setString(2,ipaddress);
            rs = AMConnectionPool.executeQuery(prepstmt);
            if (rs.next()) {
                String prevHostName =rs.getString("HOSTNAME");
                String prevIpaddress =rs.getString("IPADDRESS");
                resourceId=rs.getLong("AGENTKEY");
                // With the OR match, a row found by IP can still differ in host name and the other
                // way round; either difference triggers the rename.
                if(!prevHostName.equals(hostName) || !prevIpaddress.equals(ipaddress)){
                    // update host Name and IP address.
                    HashMap<String, Boolean> paramsMap = new HashMap<>();
                    paramsMap.put("replaceHostIP", true);
                    paramsMap.put("replaceHost", false);
                    paramsMap.put("replaceIP", false);
                    paramsMap.put("updateAllMonitors", true);
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("resourceId", resourceId);
                    // The rename key carries the resource id, so id 1234 gives
                    // "newResourceName_1234" with the IP address as the new name.
                    jsonobj.put("newResourceName_" + resourceId, ipaddress);
                    List<String> resIdList=new ArrayList<>();
                    resIdList.add(String.valueOf(resourceId));
                    UpdateIPUtil.updateIPInDBAndNmsCache(resIdList,paramsMap,jsonobj);
                }

            } else {
                // if it is not added as Agent.
                // Check whether monitor is added as agentless or not.
                resourceId = checkIfMonitorAlreadyAddedAsAgentless(hostName);
                // The Long is unboxed for the comparison with -1.
                if(resourceId == -1) {
                    resourceId = checkIfMonitorAlreadyAddedAsAgentless(ipaddress);
                }
            }

        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking if monitor is added", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
        }
        return  resourceId;
    }

    /**
     * Resolves an IP to its node name when the topology knows one; otherwise the identifier itself
     * is used as the node name. Returns the monitor id that HostDiscoveryHandler gives for the
     * node's name and type, or -1 when there is no such node or a lookup fails.
     */
    private static long checkIfMonitorAlreadyAddedAsAgentless(String identifier) {
        try {
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            String hostName = tapi.getNodeNameByIP(identifier);
            identifier = hostName != null ? hostName : identifier;
            Node nodeObj = tapi.getNode(identifier);
            if(nodeObj == null) {
               return -1;
            }

            long id = new HostDiscoveryHandler().getAMMID(nodeObj.getName(), nodeObj.getType());
            return id;
        }catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking if monitor is added as agentless", e);
        }
        return -1;
    }

    /**
     * Stores one upload as text keyed by resource and collection time. Returns "FAILED" for null
     * or blank input, or if the insert throws, and "SUCCESS" otherwise. STATUS is not given, so
     * the row takes whatever default the table defines.
     */
    public static String insertAgentRawData(String jsonObj, long resourceId, long collectionTime) {
        if (jsonObj == null || jsonObj.trim().isEmpty()) {
            AMLog.serverAgent("Invalid JSON data for resourceId: " + resourceId);
            return "FAILED";
        }
        PreparedStatement pstmt = null;
        String response ="SUCCESS";
        try {
            String insertQuery = "INSERT INTO AM_SERVER_AGENT_RAWDATA (RESOURCEID, RAW_DATA, CREATION_TIME, COLLECTION_TIME) VALUES (?, ?, ?, ?)";
            pstmt = AMConnectionPool.getPreparedStatement(insertQuery);
            pstmt.setLong(1, resourceId);
            pstmt.setString(2, jsonObj);
            pstmt.setLong(3, System.currentTimeMillis());
            pstmt.setLong(4, collectionTime);
            AMConnectionPool.executeUpdateStmt(pstmt);
            AMLog.serverAgentInfo("Successfully inserted raw data for resourceId: " + resourceId + ", collectionTime: " + collectionTime);
        } catch (Exception e) {
            AMLog.serverAgent("Error inserting agent raw data for resourceId: " + resourceId + ", collectionTime: "
                    + collectionTime + ". Error: " + e.getMessage());
            response = "FAILED";

        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
        return response;
    }

    /**
     * Returns the STATUS 0 upload for one resource and collection time, with its text parsed into
     * a JSONObject. If several rows match, only the first returned is used. A missing row,
     * unparsable JSON or a query failure all give null.
     */
    public static AgentBulkDataInfo fetchUnprocessedAgentData(long resourceId, long collectionTime) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        AgentBulkDataInfo agent = null;
        try {
            String selectQuery = "Select RAW_DATA from AM_SERVER_AGENT_RAWDATA where RESOURCEID=? and COLLECTION_TIME=? and STATUS=0";
            pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            pstmt.setLong(1, resourceId);
            pstmt.setLong(2, collectionTime);
            rs = AMConnectionPool.executeQuery(pstmt);
            if (rs.next()) {
                agent = new AgentBulkDataInfo();
                agent.setResourceId(resourceId);
                agent.setJsonData(new JSONObject(rs.getString("RAW_DATA")));
                agent.setCollectionTime(collectionTime);
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while fetching unprocessed agent data for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return agent;
    }

    /**
     * Deletes every row for the resource and collection time, whatever their status.
     */
    public static void deleteAgentData(long resourceId, long collectionTime) {
        PreparedStatement pstmt = null;
        try {
            String selectQuery = "DELETE FROM AM_SERVER_AGENT_RAWDATA where RESOURCEID=? and COLLECTION_TIME=?";
            pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            pstmt.setLong(1, resourceId);
            pstmt.setLong(2, collectionTime);
            AMConnectionPool.executeUpdateStmt(pstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while deleting agent data for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /**
     * Any value other than 0 takes the row out of fetchUnprocessedAgentData and getRawData, which
     * both select only STATUS 0.
     */
    public static void updateStatusForAgentRawData(long resourceId, long collectionTime, int status) {
        PreparedStatement pstmt = null;
        try {
            String updateQuery = "UPDATE AM_SERVER_AGENT_RAWDATA SET STATUS=? WHERE RESOURCEID=? and COLLECTION_TIME=?";
            pstmt = AMConnectionPool.getPreparedStatement(updateQuery);
            pstmt.setInt(1, status);
            pstmt.setLong(2, resourceId);
            pstmt.setLong(3, collectionTime);
            AMConnectionPool.executeUpdateStmt(pstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating status for agent raw data for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /**
     * Returns uploads newest collection time first, ignoring STATUS. A positive limit keeps only
     * that many rows, and zero or a negative limit returns all of them. A row whose RAW_DATA does
     * not parse ends the loop, and the rows read before it are returned.
     */
    public static List<AgentBulkDataInfo> getBulkAgentData(int limit) {
        List<AgentBulkDataInfo> dataList = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String baseQuery = "SELECT RESOURCEID, RAW_DATA, COLLECTION_TIME FROM AM_SERVER_AGENT_RAWDATA ORDER BY COLLECTION_TIME DESC";
            // The limit is already part of the query text
            String selectQuery = limit > 0? DBQueryUtil.getTopNValues(baseQuery,String.valueOf(limit)) : baseQuery;

            pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                AgentBulkDataInfo agent = new AgentBulkDataInfo();
                agent.setResourceId(rs.getLong("RESOURCEID"));
                agent.setJsonData(new JSONObject(rs.getString("RAW_DATA")));
                agent.setCollectionTime(rs.getLong("COLLECTION_TIME"));
                dataList.add(agent);
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while fetching bulk agent data", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return dataList;
    }

    /**
     * Lists only the resource id and collection time of pending uploads, without the JSON, so each
     * can be loaded later through fetchUnprocessedAgentData.
     */
    public static List<AgentBulkDataInfo> getRawData() {
        List<AgentBulkDataInfo> dataList = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String selectQuery = "Select RESOURCEID ,COLLECTION_TIME from AM_SERVER_AGENT_RAWDATA where STATUS=0";
            pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                AgentBulkDataInfo agent = new AgentBulkDataInfo();
                agent.setResourceId(rs.getLong("RESOURCEID"));
                agent.setCollectionTime(rs.getLong("COLLECTION_TIME"));
                dataList.add(agent);
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while fetching raw data", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return dataList;
    }

    /**
     * Computes the SHA-256 digest of path + separator + fileName by reading the file in 1024-byte
     * chunks, and returns it as 64 lowercase hex digits. A missing file or any read error gives
     * "".
     */
    public static String getFileChecksum(String fileName, String path) {
        FileInputStream fis = null;
        StringBuilder checkSum = new StringBuilder();
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("SHA-256");
            File inputFile = new File(path + File.separator + fileName);
            if (inputFile.exists()) {
                fis = new FileInputStream(inputFile);
                byte[] byteArray = new byte[1024];
                int bytesCount = 0;
                while ((bytesCount = fis.read(byteArray)) != -1) {
                    md5Digest.update(byteArray, 0, bytesCount);
                }
                byte[] bytes = md5Digest.digest();
                for (int i = 0; i < bytes.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                    // leading zeros are kept: byte 0x0a gives 266, which is "10a" and becomes
                    // "0a"; byte -1 gives 255 + 256 = 511, which is "1ff" and becomes "ff".
                    checkSum.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
                }
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Exception occurred while calculating checksum for this filename " + fileName + " message " + e.getMessage(), e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {
                //ignoring
            }
        }
        return checkSum.toString();
    }

    /**
     * Fills the monitor's target address and type from DBUtil, using "-" for either value when it
     * is absent. There is no catch here, so errors reach the caller.
     */
    public static MonitorHostInfo getMonitorInfo(long resourceId) {
        MonitorHostInfo hostInfo = new MonitorHostInfo();
        hostInfo.setResourceId(resourceId);
        Properties prop = DBUtil.getResourceNameandType(hostInfo.getResourceId());
        String resourceName = prop.getOrDefault("targetAddress","-").toString();
        String resType = prop.getOrDefault("type","-").toString();
        hostInfo.setResourceType(resType);
        hostInfo.setResourceName(resourceName);
        return hostInfo;
    }

    /**
     * Creates the AM_HOSTINFO row that marks the monitor as agent-based: timeout 60, ISAGENT 1,
     * ports 22 and 161, and mode "WMI" when osType contains "Windows" (case-sensitive) or "SSH"
     * otherwise. It then sets DCSTARTED=2 on AM_ManagedObject. Each statement is also passed to
     * EnterpriseUtil.addUpdateQueryToFile with its values and type names in placeholder order. A
     * null osType fails before any write and is only logged.
     */
    public static void updateAgentDetailsInHostInfoTable(long resourceId,String osType) {
        PreparedStatement prepStmt = null;
        PreparedStatement stmt = null;
        try {
            String insQ = "insert into AM_HOSTINFO (RESOURCEID,TIMEOUT,ISAGENT,MODE, TELNETPORT, SNMPPORT) values(?,?,?,?,?,?)";
            prepStmt = AMConnectionPool.getPreparedStatement(insQ);
            prepStmt.setLong(1, resourceId);
            prepStmt.setInt(2, 60);
            String mode = "SSH";
            if (osType.contains("Windows")) {
                mode = "WMI";
            }
            prepStmt.setString(4, mode);
            prepStmt.setInt(5, 22);//Default ssh port 22 not sure needed or not tried setting it
            prepStmt.setInt(6, 161);//Default 161  not sure needed or not tried setting it
            // JDBC parameters may be bound in any order, so binding index 3 after 4 to 6 still
            // fills every placeholder before the statement runs.
            prepStmt.setShort(3, (new Integer(1)).shortValue());
            AMConnectionPool.executeUpdateStmt(prepStmt);
            EnterpriseUtil.addUpdateQueryToFile(insQ, new String[]{Long.toString(resourceId), Integer.toString(60), Integer.toString(1), mode, Integer.toString(22), Integer.toString(161)},
                    new String[]{"long", "int", "short","string", "int", "int"});
            String updatequery1 = "update AM_ManagedObject set DCSTARTED=2 where RESOURCEID=?";
            stmt = AMConnectionPool.getPreparedStatement(updatequery1);
            stmt.setLong(1, resourceId);
            AMConnectionPool.executeUpdateStmt(stmt);
            EnterpriseUtil.addUpdateQueryToFile(updatequery1, new String[]{String.valueOf(resourceId)}, new String[]{"long"});
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating agent details in host info table for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepStmt);
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Turns an existing monitor into an agent monitor by setting ISAGENT=1, then calls the (Node,
     * long) overload to stop its agentless collection so both do not run. The two overloads differ
     * only in parameter order.
     */
    public static void updateHostInfoForExistingMonitor(long resourceId,Node node) {
        PreparedStatement prepStmt = null;
        try {
            String updateQuery = "update AM_HOSTINFO set ISAGENT=? where RESOURCEID=? ";
            prepStmt = AMConnectionPool.getPreparedStatement(updateQuery);
            prepStmt.setInt(1, 1);//Always 1 because isAgent is set to 1 by default.
            prepStmt.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(prepStmt);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{Integer.toString(1), Long.toString(resourceId)}, new String[]{"long", "int", "boolean","string"});
            AMLog.serverAgent("ServerAgentUtil :: Monitor AM_HOSTINFO info updated for this resourceId " + resourceId + " Type " + node.getType() );

            // Here we need to check whether agentless monitor exists or not
            // if exists updating active=false so scheduler will not trigger agentless
            updateHostInfoForExistingMonitor(node,resourceId);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating host info for this resourceId " + resourceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepStmt);
        }
    }

    /**
     * Looks up the HOST collection entry by node name and saves it back inactive, which stops
     * agentless polling; nothing happens when no entry exists.
     */
    public static void updateHostInfoForExistingMonitor(Node obj,long resourceId) {
        try {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            HostDetails host = (HostDetails)api.getCollectData(obj.getName(), "HOST");
            if (host != null) {
                host.setActive(false);
                api.updateCollectData(host);
                AMLog.serverAgent("ServerAgentUtil :: Monitor agentless scheduling is stopped for this resourceId " + resourceId + " Type " + obj.getType() );
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating host info for this resourceId " + resourceId, e);
        }
    }

    /**
     * True only when an AM_HOSTINFO row exists and its ISAGENT is 1. A missing row, a resourceId
     * that is not a number (NumberFormatException is caught) or a failed query give false.
     */
    public static boolean isAgent(String resourceId) {
        ResultSet resultSet = null;
        PreparedStatement ps=null;
        try {
            String queryString = "SELECT ISAGENT FROM AM_HOSTINFO where RESOURCEID=?";
            ps= AMConnectionPool.getPreparedStatement(queryString);
            ps.setLong(1,Long.parseLong(resourceId));
            resultSet = AMConnectionPool.executeQuery(ps);
            if (!resultSet.next()) {
                return false;
            }
            return resultSet.getInt("ISAGENT") == 1;
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking if monitor is agent based for this resourceId " + resourceId, e);
            return false;
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
    }

    /**
     * Only queues DELETE_MONITORING. The agent's rows are removed later, when
     * processAgentPendingActions hands that action to the agent, and nothing is queued when the
     * resource is not marked as an agent.
     */
    public static void changeMonitorsToAgentless(long resourceId) {
        try {
            ActionDetailsPojo action = ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.DELETE_MONITORING).setResourceId(resourceId).build();
            new ServerAgentUtil().triggerAgentActions(action);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while changing monitors to agentless for this resourceId " + resourceId, e);
        }
    }

    /**
     * resourceids is placed inside the parentheses as given, so it must be a comma-separated list
     * of numeric ids, for example "101,102", which gives "in (101,102)". The six deletes cover raw
     * data, registration, actions, discovery info, request data and keys, and run together through
     * AMBatchStmtExecutor.
     */
    public static void removeAgentData(String resourceids) {
        List<String> batchquerylist=new ArrayList<>();
        try {
            batchquerylist.add("delete from AM_SERVER_AGENT_RAWDATA where RESOURCEID in (" + resourceids +")");
            batchquerylist.add("delete from AM_SERVER_AGENT_INFO where AGENTKEY in (" + resourceids +")");
            batchquerylist.add("delete from AM_SERVER_AGENT_ACTIONS where AGENTKEY in (" + resourceids +")");
            batchquerylist.add("delete from AM_SERVER_AGENT_DISCOVERY_INFO where AGENTKEY in (" + resourceids +")");
            batchquerylist.add("delete from AM_SERVER_AGENT_REQUEST_DATA where AGENTKEY in (" + resourceids +")");
            batchquerylist.add("delete from AM_SERVER_AGENT_KEY_INFO where AGENTKEY in (" + resourceids +")");
            AMBatchStmtExecutor.executeBatch(batchquerylist);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while removing agent data for this resourceId " + resourceids, e);
        }
    }

    /**
     * Returns null when the agent has no row or the query fails, and the stored time otherwise.
     */
    public static Long getAgentLastUpdatedTime(Long agentKey) {
        PreparedStatement prepstmt = null;
        ResultSet rs = null;
        Long lastUpdatedTime = null;
        try {
            String select = "SELECT LASTUPDATEDTIME from AM_SERVER_AGENT_INFO where AGENTKEY=?";
            prepstmt =AMConnectionPool.getPreparedStatement(select);
            prepstmt.setLong(1, agentKey);
            rs = AMConnectionPool.executeQuery(prepstmt);
            if (rs.next()) {
                lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while getting agent last updated time for this resourceId " + agentKey, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
        }
        return lastUpdatedTime;
    }

    /**
     * Records one received upload. The agent key and dcTime identify the row that
     * updateDCProcessTime and updateDCProcessType later change, timeTaken goes to
     * REQUEST_PROCESSING_TIME and size to DATA_SIZE_KB.
     */
    public static void addFileCollectorRequestEntry(long agentKey,String status,long requestReceivedTime, long dcTime,int size, int timeTaken) {
        PreparedStatement prepstmt = null;
        try {
            String insert = "INSERT INTO AM_SERVER_AGENT_REQUEST_DATA ( AGENTKEY, CREATEDTIME,DCTIME,STATUS,REQUEST_PROCESSING_TIME,DATA_SIZE_KB) values (?,?,?,?,?,?)";
            prepstmt = AMConnectionPool.getPreparedStatement(insert);
            prepstmt.setLong(1, agentKey);
            prepstmt.setLong(2, requestReceivedTime);
            prepstmt.setLong(3, dcTime);
            prepstmt.setString(4,status);
            prepstmt.setLong(5, timeTaken); // Till creation of entry in System
            prepstmt.setInt(6, size);
            AMConnectionPool.executeUpdateStmt(prepstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while adding file collector request entry for this resourceId " + agentKey, e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Sets both the processing time and type on every request row with this agent key and dcTime;
     * no matching row means no change.
     */
    public static void updateDCProcessTime(long agentKey, long dcTime, long timeTaken, String processingType) {
        PreparedStatement prepstmt = null;
        try {
            String update = "UPDATE AM_SERVER_AGENT_REQUEST_DATA SET DC_PROCESSING_TIME=? , PROCESSING_TYPE=? WHERE AGENTKEY=? and DCTIME=?";
            prepstmt = AMConnectionPool.getPreparedStatement(update);
            prepstmt.setLong(1, timeTaken);
            prepstmt.setString(2, processingType);
            prepstmt.setLong(3, agentKey);
            prepstmt.setLong(4, dcTime);
            AMConnectionPool.executeUpdateStmt(prepstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating DC process time for this resourceId " + agentKey, e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Like updateDCProcessTime, but changes only PROCESSING_TYPE.
     */
    public static void updateDCProcessType(long agentKey, long dcTime, String processingType) {
        PreparedStatement prepstmt = null;
        try {
            String update = "UPDATE AM_SERVER_AGENT_REQUEST_DATA SET PROCESSING_TYPE=? WHERE AGENTKEY=? and DCTIME=?";
            prepstmt = AMConnectionPool.getPreparedStatement(update);
            prepstmt.setString(1, processingType);
            prepstmt.setLong(2, agentKey);
            prepstmt.setLong(3, dcTime);
            AMConnectionPool.executeUpdateStmt(prepstmt);
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while updating DC process type for this resourceId " + agentKey, e);
        } finally {
            AMConnectionPool.closePreparedStatement(prepstmt);
        }
    }

    /**
     * Raises the communication failure for one agent. It applies value 1 to the resource type's
     * "Agent Error" attribute at the downtime, computes health after root cause analysis, stores
     * availability 1 with that health, and records the error text that includes the formatted last
     * update time. The long id is cast to int for the fault and data collection calls. There is no
     * catch, so failures reach the caller.
     */
    public static void agentNotCommunicated(long resourceId, long downtime, Long lastUpdatedTime) {
        Properties resourceDetails = DBUtil.getResourceNameandType(resourceId);
        String osType = (String) resourceDetails.get("type");
        String errorMessage = FormatUtil.getString("am.webclient.agent.communication.failed.message", new String[]{FormatUtil.formatDT(String.valueOf(lastUpdatedTime))});
        AMThresholdApplier thresholdApplier = new AMThresholdApplier();
        thresholdApplier.applyThreshold((int) resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Agent Error", osType)), 1L, downtime, errorMessage);
        int health = FaultUtil.getHealthAfterRCA((int) resourceId, osType, downtime);
        AMDataCollectionHandler.getInstance().insertAvailandHealth((int) resourceId, 1, health, -1L, downtime);
        Constants.updateErrors((int) resourceId, "error", errorMessage, downtime, 0L, -1, downtime);
        AMLog.serverAgent("ServerAgentUtil :: agentNotCommunicated for :" + resourceId +" Time : "+downtime);
    }

    /**
     * Returns the poll interval of the host's collection entry found by target address, or 60 when
     * there is no entry or a lookup fails.
     */
    public static int getPollInterval(long resourceId) {
        try {
            Properties prop = DBUtil.getResourceNameandType(resourceId);
            String resourceName = prop.getOrDefault("targetAddress","-").toString();
            HostDetails Host1 = HostUtil.getHostInfo(resourceName);
            if(Host1 == null) {
                return 60;
            }
            return Host1.getPollInterval();
        }catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while getting poll interval for this resourceId " + resourceId, e);
        }
        return 60;
    }
    /**
     * Does nothing unless BEFailOver holds more than one host address. Otherwise it queues
     * FETCH_FAILOVER_CONFIG for every registered agent, and triggerAgentActions skips any agent
     * whose resource is not marked ISAGENT 1.
     */
    public static void triggerFailOverActionsForAllAgents() {
        try {
            long serverCount = DBQueryUtil.getCountValue("SELECT COUNT(HOSTADDRESS) FROM BEFailOver");
            AMLog.serverAgent("ServerAgentUtil :: triggerFailOverActionsForAllAgents serverCount : " + serverCount);
            if (serverCount > 1) {
                List<AgentInfo> agentInfo = getAllAgentInfo();
                for (AgentInfo agent : agentInfo) {
                    ActionDetailsPojo action = ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.FETCH_FAILOVER_CONFIG).setResourceId(agent.getAgentKey()).build();
                    new ServerAgentUtil().triggerAgentActions(action);
                }
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while triggering failover actions for all agents", e);
        }

    }

    /**
     * Returns every non-null HOSTADDRESS from BEFailOver, or the addresses read before a failure;
     * only the result set is closed here.
     */
    public static List<String> getFailoverHosts() {
        List<String> failoverList = new ArrayList<>();
        ResultSet rs = null;
        try {
            String select = "SELECT HOSTADDRESS FROM BEFailOver";
            rs = AMConnectionPool.executeQueryStmt(select);
            while (rs.next()) {
                String ipaddress = rs.getString("HOSTADDRESS");
                if (ipaddress != null) {
                    failoverList.add(ipaddress);
                }
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while getting failover hosts", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return failoverList;
    }

    /**
     * Converts a monitor of type "node" (case-insensitive) into the given agent monitor type, and
     * returns false for any other type. The type is updated in ManagedObject, CollectData and
     * AM_ManagedObject. Agentless collection is stopped with a poll interval of 60 and OS-specific
     * categories, the agent AM_HOSTINFO row is inserted, the resource's alerts are deleted, and
     * its inter-dependent attributes are rebuilt. updateAgentDetailsInHostInfoTable logs its own
     * errors, so a failure there still ends in true.
     */
    public static boolean updateExistingUnknownMonitorToAgent(Long resourceId, String monType) {
        PreparedStatement pstmtManagedObject = null;
        PreparedStatement pstmtCollectData = null;
        PreparedStatement pstmtAMManagedObject = null;
        try {
            Properties prop = DBUtil.getResourceNameandType(resourceId);
            String resourceName = prop.getOrDefault("targetAddress","-").toString();
            String resType = prop.getOrDefault("type","-").toString();
            if(!resType.equalsIgnoreCase("node")){
                return false;
            }
            String updateManagedObjectQuery = "update ManagedObject set TYPE= ? where name=? ";
            // Setting ACTIVE to 'false' in the same update keeps the scheduler from polling the
            // resource agentlessly once its type changes.
            String updateCollectdataQuery = "update CollectData set RESOURCETYPE= ? , ACTIVE='false' where RESOURCENAME=? ";
            String updateAm_ManagedObjectQuery = "update AM_ManagedObject set TYPE= ? where RESOURCEID=? ";

            pstmtManagedObject = AMConnectionPool.getPreparedStatement(updateManagedObjectQuery);
            pstmtManagedObject.setString(1, monType);
            pstmtManagedObject.setString(2, resourceName);
            AMConnectionPool.executeUpdateStmt(pstmtManagedObject);

            pstmtCollectData = AMConnectionPool.getPreparedStatement(updateCollectdataQuery);
            pstmtCollectData.setString(1, monType);
            pstmtCollectData.setString(2, resourceName);
            AMConnectionPool.executeUpdateStmt(pstmtCollectData);

            pstmtAMManagedObject = AMConnectionPool.getPreparedStatement(updateAm_ManagedObjectQuery);
            pstmtAMManagedObject.setString(1, monType);
            pstmtAMManagedObject.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(pstmtAMManagedObject);

            AMLog.serverAgent("ServerAgentUtil :: Monitor type updated for this resourceId " + resourceId + " Type " + monType);

            // Stopping scheduling after monitor type updation and setting default poll interval and categories
            // depending upon OS type.
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            HostDetails host = (HostDetails)api.getCollectData(resourceName, "HOST");
            if (host != null) {
                host.setActive(false);
                host.setPollInterval(60);
                // The Windows check here ignores case; Windows hosts get three categories, the
                // others also get System Load.
                if(monType.toLowerCase().contains("windows")) {
                    host.setCategory("Disk Utilization,CPU Utilization,Memory Utilization");
                }else{
                    host.setCategory("System Load,Disk Utilization,CPU Utilization,Memory Utilization");
                }
                api.updateCollectData(host);
            }

            // Must run after the type updates, since it adds the ISAGENT and timeout entry that
            // isAgent and triggerAgentActions read.
            updateAgentDetailsInHostInfoTable(resourceId ,monType); // Entry needs to be made into ISAGENT and timeout columns
            FaultUtil.deleteAlertsForResource(resourceId.toString());
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            // Deleting before adding rebuilds the attribute dependencies for the new monitor type
            // rather than adding to the old set.
            adder.deleteInterDependantAttributes(resourceId.intValue());
            adder.addInterDependentAttributes(resourceId.intValue());
            return true;
        } catch (Exception e) {
            AMLog.serverAgentErr("ServerAgentUtil :: updateExistingUnknownMonitorToAgent " + e.getMessage(), e);
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(pstmtManagedObject);
            AMConnectionPool.closePreparedStatement(pstmtCollectData);
            AMConnectionPool.closePreparedStatement(pstmtAMManagedObject);
        }
    }

    /**
     * Clears open alerts for metrics the agent does not report. Alerts on this resource with
     * severity 1 or 4, on attributes whose type is neither 1 nor 2, are kept when their attribute
     * name is listed for their resource type. A severity 5 event is then raised for each such
     * attribute. resourceType "Linux" selects the Linux list and any other value selects the
     * Windows list.
     */
    public static void clearAgentUnsupportedMetricsAlerts(Long resourceId, String resourceType) {
        PreparedStatement psAlert = null;
        ResultSet rs = null;

        try {
            ArrayList resIdList = DBUtil.getChildIdsFromParentChildMapper(resourceId.intValue());
            resIdList.add(resourceId.toString());
            String alertClearQuery = "select ATTRIBUTEID,TYPE,DISPLAYNAME,ATTRIBUTE,RESOURCETYPE from AM_ATTRIBUTES INNER JOIN Alert ON cast(Alert.category as bigint)=AM_ATTRIBUTES.ATTRIBUTEID Where Alert.source="
                    + resourceId + " and Alert.severity in (1,4) and AM_ATTRIBUTES.type NOT IN (1,2)";
            psAlert = AMConnectionPool.getPreparedStatement(alertClearQuery);
            rs = AMConnectionPool.executeQuery(psAlert);
            // Keyed by attribute id, so several alerts on the same attribute produce one clearing
            // event.
            HashMap<Integer,List<Object>> attrList = new HashMap<>();
            HashMap<String, List<String>> notSupportedAttributeList = "Linux".equals(resourceType) ? LINUX_NOT_SUPPORTED : WINDOWS_NOT_SUPPORTED;

            while (rs.next()) {
                int attrId = rs.getInt("ATTRIBUTEID");
                int attributeType = rs.getInt("TYPE");
                String attributeDisplayName = rs.getString("DISPLAYNAME");
                String attributeName = rs.getString("ATTRIBUTE");
                String attributeResourceType = rs.getString("RESOURCETYPE");
                // Every Windows resource type is folded to "Windows" to match the list key, so
                // "Windows 2019" looks up "Windows". A null RESOURCETYPE fails here and ends the
                // whole method in the catch.
                attributeResourceType = attributeResourceType.contains("Windows") ? "Windows":attributeResourceType;
                if(SecurityUtil.isValid(attributeResourceType) && SecurityUtil.isValid(attributeName)
                        && SecurityUtil.isValid(attributeDisplayName) && SecurityUtil.isValid(attributeType) &&
                        notSupportedAttributeList.containsKey(attributeResourceType) &&
                        notSupportedAttributeList.get(attributeResourceType).contains(attributeName)){
                    ArrayList<Object> attrDetails = new ArrayList<>();
                    attrDetails.add(attributeType);
                    attrDetails.add(attributeDisplayName);
                    attrList.put(attrId,attrDetails);
                }
            }

            if(!attrList.isEmpty()) {
                String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceId));
                for (Map.Entry<Integer, List<Object>> entry : attrList.entrySet()) {
                    int attrId = entry.getKey();
                    List<Object> attributeDetails = entry.getValue();
                    int type = (int) attributeDetails.get(0);
                    String name= (String) attributeDetails.get(1);
                    Properties eventProp = new Properties();
                    Event event = new Event();
                    eventProp.put("node", "");
                    eventProp.put("source", resourceId + "");
                    eventProp.put("category",attrId+"");
                    eventProp.put("groupName", FaultUtil.getEventGroup(resourceType,String.valueOf(type)));
                    // The entity joins resource and attribute ids, so resource 1234 and attribute
                    // 567 give "1234_567", which ties the clearing event to that alert.
                    eventProp.put("entity", resourceId+"_"+attrId);
                    eventProp.put("time", String.valueOf(System.currentTimeMillis()));
                    eventProp.put("severity", String.valueOf(5));
                    eventProp.put("text", FormatUtil.getString("am.webclient.server.agent.fault.alert.clear", new String[]{FormatUtil.getString(name),displayName}));
                    event.setProperties(eventProp);
                    FaultUtil.addEvent(event,String.valueOf(type),resourceType);
                }
            }

        } catch (Exception e) {
            AMLog.serverAgentErr("ServerAgentUtil :: clearAgentUnsupportedMetricsAlerts " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psAlert);
        }
    }
}
