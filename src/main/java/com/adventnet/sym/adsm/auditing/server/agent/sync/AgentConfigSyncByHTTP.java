/*
 * Builds and tracks the configuration an agent receives over HTTP. updateAgentConfiguration
 * gathers each configuration section from AgentConfigurationUtil and AgentFileShareConfiguration
 * into one JSON object of serialised sections, with the file share part chosen by machine type.
 * Registry details reported by the agent are stored through ManageAgentProprty, and the agent is
 * then marked as running in AUDAgentMSIDetails. syncAllConfigByRPCForHTTPFailedServer decides from
 * the agent's HTTP row in AUDAgentTestConnectionStatus whether HTTP has been silent long enough to
 * use RPC instead, and updateRPCSyncTimeForAllConfig stamps one sync time on the agent's
 * configuration rows.
 */
package com.adventnet.sym.adsm.auditing.server.agent.sync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentFileShareConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentProprty;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentConfigSyncByHTTP {
    
    private static class SingletonHolder {
        
        /**
         * Created only when getInstance first reads INSTANCE, through initialisation of the holder
         * class.
         */
        public static final AgentConfigSyncByHTTP INSTANCE = new AgentConfigSyncByHTTP();
    }
    
    public static AgentConfigSyncByHTTP getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger agentlogger = Logger.getLogger("AgentLogger");
    /**
     * Thresholds in minutes, parsed once at class initialisation; a non-numeric system parameter
     * makes Integer.parseInt throw and initialisation of the class fail. Agents for which
     * getServerIsDC is true use the first value, all others the second.
     */
    public static Integer syncByRPCForServerMin = Integer.parseInt(AgentUtil.getAgentSystemParams("SYNCBY_RPC_HTTP_COMM_FAIL_SERVER"));
    public static Integer syncByRPCForWSMin = Integer.parseInt(AgentUtil.getAgentSystemParams("SYNCBY_RPC_HTTP_COMM_FAIL_WS"));
    
    /**
     * The configuration ids whose sync time is recorded when the agent has no
     * AUDAgentSyncConfigDetails rows yet.
     */
    private static Long[] rpcSyncConfic = {
        ManageAgentConfig.SERVER_CONF,
        ManageAgentConfig.EXCLUDE_CONF,
        ManageAgentConfig.SCHEDULE_TIME_CONF,
        ManageAgentConfig.PARSER_CONF,
        ManageAgentConfig.PROTOCOL_CONF,
        ManageAgentConfig.GENERAL_CONF
    };
    /**
     * Get Agent All Configuration from various module
     *
     * @param serverAgent
     * @return JSONObject
     * @throws Exception
     */
    public static JSONObject updateAgentConfiguration(ComputerAgent serverAgent) throws Exception {
        // Each section is stored as its JSON string rather than as a nested object, so the
        // receiver must parse every value again; only GENERAL_CONF is fetched with the boolean
        // flag set to true.
        JSONObject resultantJson = new JSONObject();
        JSONObject excludeConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.EXCLUDE_CONF, serverAgent, false);
        resultantJson.put("ExcludeConf", excludeConf.toString());
        JSONObject generalConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.GENERAL_CONF, serverAgent, true);
        resultantJson.put("GeneralConf", generalConf.toString());
        JSONObject scheduleTimeConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.SCHEDULE_TIME_CONF, serverAgent, false);
        resultantJson.put("ScheduleTimeConf", scheduleTimeConf.toString());
        JSONObject protocolConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.PROTOCOL_CONF, serverAgent, false);
        resultantJson.put("ProtocolConf", protocolConf.toString());
        Long machineType = Long.valueOf(serverAgent.getServerMachineType());
        // Stays null for a machine type matched by neither branch, and FileShareConf is then left
        // out unless the FIM branch below supplies it.
        JSONObject fileShareConf = null;
        // cluster machine types
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L, 128L}))) {
            ArrayList<String> clusterCapDetails = AgentSyncTaskUtil.getClusterCapList(serverAgent);
            fileShareConf = AgentFileShareConfiguration.getClusterConfiguration(clusterCapDetails);
        } else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L}))){
            fileShareConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.GET_FILE_SHARES_FINAL_PATH, serverAgent, false);
        }
        // File integrity Monitering Configuration
        if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16384L}))){
            JSONArray fimConf =AgentFileShareConfiguration.getFIMConfiguration(serverAgent);
            // The existing SHARES array is replaced by a new one holding its items followed by the
            // FIM items; with no file share configuration, the object holds only the FIM items.
            if(fileShareConf!=null){
                JSONArray shares = (JSONArray)fileShareConf.remove("SHARES");
                List<Object> list = shares.toList();
                list.addAll(fimConf.toList());
                fileShareConf.put("SHARES",new JSONArray(list));
            }else{
                fileShareConf = new JSONObject().put("SHARES", fimConf);
            }
        }
        if(fileShareConf!=null){
        resultantJson.put("FileShareConf",fileShareConf.toString());
        }
        // ParserConf is added last; key order in a JSONObject carries no meaning.
        JSONObject parserConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.PARSER_CONF, serverAgent, false);
        resultantJson.put("ParserConf", parserConf.toString());
        return resultantJson;
    }
    
    /**
     * Update Registry details
     *
     * @param serverAgent
     * @param registryDetails
     * @return boolean
     */
    public static boolean updateRegistryDetails(ComputerAgent serverAgent, JSONObject registryDetails) {
        // Stays false if converting the JSON or saving the properties throws; such an exception is
        // logged only with the server and domain name.
        boolean status = Boolean.FALSE;
        try {
            HashMap<String, Object> registryMap = JSONUtil.JSONObjectToMap(registryDetails);
            status = ManageAgentProprty.addOrUpdateAgentRegEditProperties(registryMap, "AUDAgentProperties", serverAgent);
            // Runs whenever the property save returns, whatever its boolean result, so the agent
            // is marked running even when the save reported false.
            updateAgentServiceStatus(serverAgent);
        } catch (Exception ex) {
            agentlogger.info("AGENTPROPRTY : Check Server Configuration Status : ServerName " + serverAgent.getServerName() + " : DomainName :" + serverAgent.getServerDomainName());
        }
        return status;
    }
    
    /**
     * Update Agent Service Status based on registry Details Status
     *
     * @param serverAgent
     */
    public static void updateAgentServiceStatus(ComputerAgent serverAgent) {
        try {
            // An agent with no AUDAgentMSIDetails row is left untouched; otherwise only the first
            // matching row changes, and the status is stored as the string form of the enum's
            // value.
            DataObject msiObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
            if (!msiObject.isEmpty()) {
                Row agentdetailRow = msiObject.getFirstRow("AUDAgentMSIDetails");
                agentdetailRow.set("AGENT_STATUS", AgentStatus.AGENT_RUNNING.toValue().toString());
                msiObject.updateRow(agentdetailRow);
                CommonUtil.getPersistence().update(msiObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public static boolean syncAllConfigByRPCForHTTPFailedServer(ComputerAgent serverAgent){
        boolean syncByRPC = false;
        try{
            // servers whose last HTTP sync is older than the configured minutes get synced by RPC
            long currentTimeMillis = System.currentTimeMillis();
            long alertTime=0;
            String message=null;
            if(serverAgent.getServerIsDC()){
                // For a threshold of 30 minutes alertTime is the current time minus 1,800,000 ms;
                // a LAST_SYNC_TIME before that, or a null one, selects the row.
                alertTime  = currentTimeMillis - (syncByRPCForServerMin*60*1000); 
            }else{
                alertTime  = currentTimeMillis - (syncByRPCForWSMin*60*1000);
            }
            Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
            // Only this agent's HTTP_COMMUNICATION row is considered; when no such row exists the
            // result is empty and the method returns false.
            Criteria connectionIdCriteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "CONNECTION_ID", ManageAgentConfig.HTTP_COMMUNICATION, Integer.valueOf(QueryConstants.EQUAL)));
            Criteria lastSyncCriteria = DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "LAST_SYNC_TIME", alertTime, QueryConstants.LESS_THAN);
            Criteria timeupdateCriteria = lastSyncCriteria.or(DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "LAST_SYNC_TIME", null, Integer.valueOf(QueryConstants.EQUAL)));
            Criteria finalCriteria = connectionIdCriteria.and(timeupdateCriteria);
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentTestConnectionStatus", finalCriteria);
            if(!dataObject.isEmpty()){
                // Only the first matching row is read, and only for the log message.
                Row row = dataObject.getRow("AUDAgentTestConnectionStatus"); // this is not an iterator
                if(row.get("LAST_SYNC_TIME")!=null){
                    agentlogger.info("Going to sync all configuration by RPC for server : "+serverAgent.getServerName()+" : Last HTTP time : "+ReportUtil.formatDate("LAST_SYNC_TIME", String.valueOf(row.get("LAST_SYNC_TIME")), null, null));
                }else{
                    agentlogger.info("Going to sync all configuration by RPC for server : "+serverAgent.getServerName()+" Initial profile fetch not happend");
                }
                syncByRPC =  true;
            }
        }catch(Exception ex){
            // Any exception is printed and the method then returns false.
            ex.printStackTrace();
        }
        return syncByRPC;
    }
    
    /**
     * check server running status
     * @param serverAccessURL
     * @return String
     * @throws Exception 
     */
    public static String getServerRunningStatus(String serverAccessURL) throws Exception{
        // Sends a GET and joins the body lines with their line breaks removed; getInputStream
        // throws an IOException for error responses, which propagates to the caller.
        URL url = new URL(serverAccessURL);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("GET");  
        BufferedReader inReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = inReader.readLine()) != null) {
            response.append(inputLine);
        }
        inReader.close();
        return response.toString();
    }
    
    public static Boolean updateRPCSyncTimeForAllConfig(ComputerAgent serverAgent ) throws DataAccessException {
        // One timestamp is shared by every row written in this call.
        Long time = System.currentTimeMillis();
        String tableName = "AUDAgentSyncConfigDetails";
        Criteria serverCriteria = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        DataObject dataObject = CommonUtil.getPersistence().get(tableName, serverCriteria);
        Row row = null;
        // With existing rows, each of the agent's rows gets the new LAST_SYNC_TIME; with none,
        // updateSyncTime is called once per id in rpcSyncConfic with 0L and true, and the update
        // below then runs on the empty DataObject.
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDAgentSyncConfigDetails");
            while (iterator.hasNext()) {
                row = iterator.next();
                row.set("LAST_SYNC_TIME", time);
                dataObject.updateRow(row);
            }
        }
        else{
             for(int i=0 ; i<rpcSyncConfic.length;i++){
                 AgentSyncTaskUtil.getInstance().updateSyncTime(rpcSyncConfic[i], time, 0L, true, serverAgent);           
             }
            
        }
        CommonUtil.getPersistence().update(dataObject);
        // Always true; database failures reach the caller as DataAccessException instead.
        return true;
    }
    
}
