/*
 * Drives configuration and status synchronisation between the server and installed agents, reading
 * agent rows from AUDDCEventRead, AUDComputerEventRead and AUDWorkGroupEventRead, turning each
 * GUID into a ComputerAgent and passing it to AgentSyncTask, SyncAgent, AgentJobFactory or
 * AgentStatusUpdate. A config id of 0 selects the full-sync path: it refreshes install status,
 * tries the RPC fallback in AgentConfigSyncByHTTP, then checks AUDAgentTestConnectionStatus to
 * raise HTTP communication alerts using thresholds read once at class load. Other paths record
 * per-config sync results in AUDAgentSyncConfigDetails, write agent-reported volume paths into
 * AUDFileMonitorShares, and report whether any monitored share, including shares under cluster CAP
 * names, still lacks a VOLUME_GUID_PATH. Most methods catch every exception, print its stack trace
 * and return a default value, and two of them do their work on a newly started thread.
 */
package com.adventnet.sym.adsm.auditing.server.agent.sync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobFactory;
import com.adventnet.sym.adsm.auditing.server.agent.job.AgentJobType;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Nearly all members are static; updateSyncTime is the one instance method, reached through
 * getInstance, and the class declares no instance fields.
 */
public class AgentSyncTaskUtil {
    
    /**
     * The JVM initialises this holder only on the first getInstance call, so the single instance
     * is created lazily and exactly once without explicit locking.
     */
    private static class SingletonHolder {
		public static final AgentSyncTaskUtil INSTANCE = new AgentSyncTaskUtil();
	}
    
	public static AgentSyncTaskUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}
    
	/**
	 * Shared bundle that supplies the alert message texts used by the two HTTP notification
	 * methods.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Parsed when the class initialises; Integer.parseInt throws on a null or non-numeric
     * parameter, which makes class initialisation fail and leaves the class unusable.
     */
    public static Integer httpAlertStatusServerMin = Integer.parseInt(AgentUtil.getAgentSystemParams("HTTP_ALERT_TIME_FOR_SERVER_MINS"));
    /**
     * Minutes used instead of the server value when the agent's machine type matches 4096 or 8192
     * in notifyEventCollectionStatus.
     */
    public static Integer httpAlerStatusWSMin = Integer.parseInt(AgentUtil.getAgentSystemParams("HTTP_ALERT_TIME_FOR_WS_MINS"));
    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; a missing or misspelt
     * value becomes false without an error.
     */
    public static boolean needMailAlertStatusForServer = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("NEED_MAIL_ALERT_STATUS_SERVER"));
    public static boolean needMailAlertStatusForWS = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("NEED_MAIL_ALERT_STATUS_WS"));
    /**
     * Gates only the mail in notifyInitialHTTPStatusFailedServers; the agent's HTTP status there
     * is updated whatever this flag holds.
     */
    public static boolean needInitialProfileFetchAlert = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("NEED_INITIAL_PROFILE_FETCH_ALERT"));

    private static Logger agentlogger= Logger.getLogger("AgentLogger");
    
    static{
        // Static initialisers run in textual order, so agentlogger must stay declared above this
        // block; moved below it, the logger would still be null here.
        agentlogger.log(Level.INFO, "HTTP_ALERT_TIME_FOR_SERVER_MINS :: "+ httpAlertStatusServerMin);
        agentlogger.log(Level.INFO, "HTTP_ALERT_TIME_FOR_WS_MINS :: "+ httpAlerStatusWSMin);
        agentlogger.log(Level.INFO, "NEED_MAIL_ALERT_STATUS_SERVER :: "+ needMailAlertStatusForServer);
        agentlogger.log(Level.INFO, "NEED_MAIL_ALERT_STATUS_WS :: "+ needMailAlertStatusForWS);
        agentlogger.log(Level.INFO, "NEED_INITIAL_PROFILE_FETCH_ALERT :: "+ needInitialProfileFetchAlert);
    }
    
     /**
      * Syncs every agent-flagged machine in three passes, first the AUDDCEventRead rows, then the
      * remaining computer rows, then workgroup rows. The result is whatever the last pass that had
      * rows returned, or false when no table had agent rows or an exception ended the method.
      */
     public static Boolean synAgentConfiguration(Long confId){
         
        Boolean isSynched = false;
        ArrayList<String> agentDcList = new ArrayList<String>();
        ArrayList<String> agentServerList = new ArrayList<String>();
        ArrayList<String> agentWGList = new ArrayList<String>();
        
        try{
            // Only rows whose IS_AGENT column is true are collected; machines without an agent are
            // never handed on.
            Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", true, QueryConstants.EQUAL);
            DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead",criteria );
            if(!dcObject.isEmpty()) {
                Iterator it = dcObject.getRows("AUDDCEventRead");
                Row rw = null;
                while(it.hasNext()){
                    rw =(Row)it.next();
                     agentDcList.add((String)rw.get("OBJECT_GUID"));
                }
                // The flag pair true, false marks these GUIDs as DC entries for getServerAgent.
                isSynched = synAgentConfiguration(true , false , confId , agentDcList);
            }
             // Domain controllers already handled above are left out of the server list
             criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", true, QueryConstants.EQUAL);
             // The GUID list from the first pass is converted to an array so the NOT_IN criteria
             // can exclude each collected GUID.
             criteria =criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID",agentDcList.toArray(new String[agentDcList.size()]) , QueryConstants.NOT_IN));
             
             dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead",criteria );
             if(!dcObject.isEmpty()) {
                 Iterator it = dcObject.getRows("AUDComputerEventRead");
                 Row rw = null;
                 while(it.hasNext()){
                    rw =(Row)it.next();
                    agentServerList.add((String)rw.get("OBJECT_GUID"));
                 }
                 // Both flags false marks these as ordinary computer entries.
                 isSynched = synAgentConfiguration(false ,false, confId , agentServerList);
             }
             
             criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", true, QueryConstants.EQUAL);
             dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead",criteria );
             if(!dcObject.isEmpty()) {
                 Iterator it = dcObject.getRows("AUDWorkGroupEventRead");
                Row rw = null;
                while(it.hasNext()){
                    rw =(Row)it.next();
                     // Workgroup rows are identified by MACHINE_GUID instead of OBJECT_GUID, but
                     // they are still resolved with the same "guid" lookup mode.
                     agentWGList.add(((String)rw.get("MACHINE_GUID")).toString());
                }
                 isSynched = synAgentConfiguration(false ,true, confId , agentWGList);
             }
        }catch(Exception e){
            // An exception in any pass skips the remaining passes; agents handled by earlier
            // passes keep whatever was already synced.
            e.printStackTrace();
        }
        return isSynched;
    }
     
     /**
      * For each agent-flagged computer row whose machine type matches one of the listed values,
      * asks the agent through SyncAgent to report file share final path names. The ComputerAgent
      * is built with its constructor here rather than through ComputerAgentUtil.getServerAgent.
      */
     public static Boolean synAgentFileShareConfiguration(){
         Boolean isSynched = false; 
         try{
             Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", true, QueryConstants.EQUAL);
             DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead",criteria );
             if(!dcObject.isEmpty()){
                 Iterator it = dcObject.getRows("AUDComputerEventRead");
                 Row rw = null;
                while(it.hasNext()){
                    rw =(Row)it.next();
                    Long machineType = (Long)rw.get("MACHINE_TYPE_LONG");
                    // checkMachineTypeExists decides whether MACHINE_TYPE_LONG matches any entry
                    // of this list; the workgroup variant below uses the same list without 16384.
                    if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{4L, 8L, 64L, 128L, 16384L}))){
                        ComputerAgent serverAgent = new ComputerAgent((String)rw.get("OBJECT_GUID") , false , false,"guid");
                        SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent);
                    }
                }
             }
         }catch(Exception e){
             e.printStackTrace();
         }
         return isSynched;
     }
     
     /**
      * Workgroup counterpart of synAgentFileShareConfiguration, keyed by MACHINE_GUID and built
      * with the workgroup flag set.
      */
     public static Boolean synAgentFileShareConfigurationForWG(){
         Boolean isSynched = false; 
         try{
             Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", true, QueryConstants.EQUAL);
             DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead",criteria );
             if(!dcObject.isEmpty()){
                 Iterator it = dcObject.getRows("AUDWorkGroupEventRead");
                 Row rw = null;
                while(it.hasNext()){
                    rw =(Row)it.next();
                    Long machineType = (Long)rw.get("MACHINE_TYPE_LONG");
                    if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L, 64L, 128L}))){
                        // A null MACHINE_GUID makes toString throw; the outer catch then stops the
                        // loop, so later workgroup rows are not synced.
                        ComputerAgent serverAgent = new ComputerAgent(rw.get("MACHINE_GUID").toString() , false , true,"guid");
                        SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent);
                    }
                }
             }
         }catch(Exception e){
             e.printStackTrace();
         }
         return isSynched;
     }
     
     /**
      * Runs a full sync (config id 0) for the given DOMAIN_CONTROLLER_ID values. Unlike the public
      * synAgentConfiguration, this query does not filter on IS_AGENT, so every matching row's GUID
      * is passed on.
      */
     public static void sychAllConfigForDC(ArrayList<Long> dcID){
        try{
            ArrayList<String> agentDcList = new ArrayList<String>();
            Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", dcID.toArray(), QueryConstants.IN);
            DataObject dcObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead",criteria );
            if(!dcObject.isEmpty()) {
                Iterator it = dcObject.getRows("AUDDCEventRead");
                Row rw = null;
                while(it.hasNext()){
                    rw =(Row)it.next();
                     agentDcList.add((String)rw.get("OBJECT_GUID"));
                }
                synAgentConfiguration(true , false , 0L , agentDcList); // config id 0 syncs all configuration
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
     
     
    
    /**
     * Resolves each GUID to a ComputerAgent and acts only when confId is 0. For any other id, the
     * loop just resolves agents. Windows agents go through status refresh, an optional table
     * check, the RPC fallback, a full config job and the HTTP alert check; non-Windows agents only
     * get the status refresh and, if installed, the alert check.
     */
    private static Boolean synAgentConfiguration(boolean isDC , boolean isWG , Long confId , ArrayList< String> objectGuidList){
        Boolean isSynched = false;
        Boolean isInstalled = false;
        try{
        
            for(int i =0; i< objectGuidList.size(); i++){
                
                // The isDC and isWG flags and the "guid" mode tell getServerAgent which table the
                // GUID belongs to, so callers must pass the pair that matches the list's source.
                ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuidList.get(i) , isDC , isWG ,"guid");
                if(serverAgent.getIsWindows()) {
                    boolean syncAllConfigByRPC = false;
                    if(confId.equals(0L)){
                        // The returned install flag is read only in the non-Windows branch below;
                        // for Windows agents the work continues regardless of its value.
                        isInstalled = AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false , true);
                        // Only machine types matching 4, 64 or 16384 get the IP resolver table
                        // check, keyed by the agent's domain and server name.
                        if(MachineTypeUtil.checkMachineTypeExists(Long.valueOf(serverAgent.getServerMachineType()),Arrays.asList(new Long[]{4L, 64L, 16384L}))){
                            FileAuditIpResolverUtil.getInstance().tableCountCheck(serverAgent.getServerDomainName(),serverAgent.getServerName());
                        }
                        // Only when this fallback reports true is the status refreshed again with
                        // the last flag false and the full config job queued through
                        // syncConfigByServiceStatus.
                        syncAllConfigByRPC =  AgentConfigSyncByHTTP.syncAllConfigByRPCForHTTPFailedServer(serverAgent);
                        if(syncAllConfigByRPC){
                            AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false , false);
                            syncConfigByServiceStatus(serverAgent, confId);
                        }
                        // Runs for every Windows agent, even when the RPC fallback returned false,
                        // so alerts reflect the connection table whatever the sync outcome.
                        notifyEventCollectionStatus(serverAgent);
                    }
                }else{
                    if(confId.equals(0L)){
                        // Non-Windows agents get no RPC fallback or config job; the alert check
                        // runs only if the status update reports the agent as installed.
                        isInstalled = AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false , true);
                        if(isInstalled){
                            notifyEventCollectionStatus(serverAgent);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return isSynched;
    }

    /**
     * With confId 0, queues a SYNC_ALL_CONFIG job and returns false because the job's outcome is
     * not read. Any other id syncs that one configuration directly and returns the "status" entry
     * of the result map.
     */
    private static boolean syncConfigByServiceStatus(ComputerAgent serverAgent, Long confId) {
        boolean isSynched = false;
        HashMap<String, Object> syncStatusMap = null;
        if(confId.equals(0L)){
            AgentJobFactory.getInstance().runJob(AgentJobType.SYNC_ALL_CONFIG, serverAgent);
        }else{
            syncStatusMap = AgentSyncTask.syncConfiguration(serverAgent , confId);
            // Unboxing throws if the map has no "status" entry; the exception reaches the caller,
            // which catches it.
            if((Boolean)syncStatusMap.get("status")){
                agentlogger.log(Level.INFO, "Successfully synched configurations for server : {0} ", serverAgent.getServerDnsName() );
                isSynched = true;
            }else{
                agentlogger.log(Level.INFO, "Synchronization Failed for server : {0}", serverAgent.getServerDnsName());
                isSynched = false;
            }
        }
        return isSynched;
    }
    
    
    /**
     * Raises an HTTP communication alert in one of two ways. A missing HTTP connection row is
     * handled by notifyInitialHTTPStatusFailedServers; otherwise the alert fires when the existing
     * row's LAST_SYNC_TIME is older than the configured minutes or was never set.
     */
    public static void  notifyEventCollectionStatus(ComputerAgent serverAgent){
        try{
            boolean initialHTTPFailedStatus = notifyInitialHTTPStatusFailedServers(serverAgent);
            // A true result means the initial-fetch alert already covered this agent, so the
            // time-based check is skipped to avoid a second alert.
            if(!initialHTTPFailedStatus){
                long machineType = Long.parseLong(serverAgent.getServerMachineType());
                long currentTimeMillis = System.currentTimeMillis();
                long alertTime = 0L;
                String message = null;
                // Machine types matching 4096 or 8192 use the WS minutes; every other type uses
                // the server minutes, and the chosen minutes also fill the message parameter.
                if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{4096L, 8192L}))){
                    // Example: with 30 minutes, the cutoff is now minus 30 × 60 × 1000 = 1,800,000
                    // ms. The product is computed in int, so values above 35791 minutes overflow
                    // before the subtraction.
                    alertTime = currentTimeMillis - httpAlerStatusWSMin * 60 * 1000;
                    message = rb.handleGetObject("adap.config.manage_agent.warning.agent_HTTP_communication", new String[]{httpAlerStatusWSMin.toString()});
                }else{
                    alertTime = currentTimeMillis - httpAlertStatusServerMin* 60 * 1000;
                    message = rb.handleGetObject("adap.config.manage_agent.warning.agent_HTTP_communication", new String[]{httpAlertStatusServerMin.toString()});
                }
                Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
                Criteria connectionIdCriteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "CONNECTION_ID", ManageAgentConfig.HTTP_COMMUNICATION, QueryConstants.EQUAL));
                Criteria lastSyncCriteria = DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "LAST_SYNC_TIME", alertTime, QueryConstants.LESS_THAN);
                Criteria timeupdateCriteria =  lastSyncCriteria.or(DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "LAST_SYNC_TIME", null, QueryConstants.EQUAL));
                // The final filter is GUID AND CONNECTION_ID AND (LAST_SYNC_TIME below the cutoff
                // OR LAST_SYNC_TIME null); a row synced after the cutoff matches nothing and
                // raises no alert.
                Criteria finalCriteria = connectionIdCriteria.and(timeupdateCriteria);

                DataObject dataObject =DataObjectUtill.getDataObjectFromCriteria("AUDAgentTestConnectionStatus", finalCriteria);
                if(!dataObject.isEmpty()){
                    // The alert path passes true as the last argument, while the initial-fetch
                    // path passes false; any matching row triggers exactly one update.
                    AgentStatusUpdate.updateAgentHttpStatus(serverAgent, message, true);
                }
            }
        } catch (Exception ex) {
            // Failures here, including a non-numeric machine type in parseLong, are only printed,
            // so a sync pass is never stopped by the alert check.
            ex.printStackTrace();
        }
    }

    /**
     * Treats the absence of any HTTP communication row for the agent's GUID as a failed initial
     * profile fetch. It updates the agent's HTTP status and mails only if
     * needInitialProfileFetchAlert is set. It returns true whenever the row is missing, mail or
     * not, so the caller skips its time-based check.
     */
    private static boolean notifyInitialHTTPStatusFailedServers(ComputerAgent serverAgent)throws Exception {
        boolean mailSent = false;
        String message= rb.getString("adap.config.manage_agent.warning.agent_HTTP_communication_Initial_Profile_Fetch");
        Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        Criteria connectionIdCriteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentTestConnectionStatus", "CONNECTION_ID", ManageAgentConfig.HTTP_COMMUNICATION, QueryConstants.EQUAL));
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentTestConnectionStatus", connectionIdCriteria);
        if(dataObject.isEmpty()){
            // The machine type is parsed before the status update, so a non-numeric value throws
            // before anything is written; the exception propagates to notifyEventCollectionStatus.
            long machineType = Long.parseLong(serverAgent.getServerMachineType());
            AgentStatusUpdate.updateAgentHttpStatus(serverAgent, message, false);
            if(needInitialProfileFetchAlert){
                EventErrorAlert.sendMail(serverAgent.getServerDomainName(), serverAgent.getServerName(), message, machineType);
            }
            mailSent = true;
        }
        return mailSent;
    }
    
    /**
     * Records one sync attempt in AUDAgentSyncConfigDetails for the GUID and config pair, writing
     * only when AUDAgentMSIDetails has a row for that GUID. DataAccessException from the lookups
     * or writes propagates to the caller; otherwise the method returns true, including when
     * nothing was written.
     */
    public Boolean updateSyncTime(Long configId, Long time,long response,boolean isSuccess, ComputerAgent serverAgent) throws DataAccessException {
        String tableName = "AUDAgentSyncConfigDetails";
        Criteria serverCriteria = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        Criteria criteria = serverCriteria.and(new Criteria(Column.getColumn(tableName,	"CONFIG_ID"), configId, QueryConstants.EQUAL));
        DataObject dobj = CommonUtil.getPersistence().get(tableName, criteria);
        DataObject msiObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        Row row = null;
        Boolean status  = Boolean.FALSE;

        if (!dobj.isEmpty()) {
            row = dobj.getRow(tableName);
        } else {
            row = new Row(tableName);
            // Here status means the record is new, not that the sync succeeded; it selects the
            // insert branch below.
            status =Boolean.TRUE;
        }
        
        if (!msiObject.isEmpty()) {
            if(status){
                // A first record gets both timestamps set to time, even when isSuccess is false.
                row.set("LAST_MODIFIED_TIME", time);
                row.set("LAST_SYNC_TIME", time);
                row.set("CONFIG_ID", configId);
                row.set("SERVER_ID", serverAgent.getServerId());
                row.set("OBJECT_GUID", serverAgent.getServerObjectGuid());
                // The response is stored as its decimal string, for example 1 becomes "1".
                row.set("STATUS", String.valueOf(response));
                dobj.addRow(row);
                CommonUtil.getPersistence().add(dobj);
            }else{
                // On an existing record, LAST_SYNC_TIME advances only on success, STATUS is always
                // overwritten, and LAST_MODIFIED_TIME is left as first inserted.
                if(isSuccess){
                    row.set("LAST_SYNC_TIME", time);
                }
                row.set("STATUS", String.valueOf(response));
                dobj.updateRow(row);
                CommonUtil.getPersistence().update(dobj);
            }
        }else{
            agentlogger.log(Level.INFO, "Agent sync status updation failed for server(Agent details not found in table AUDAgentMsiDetails) : {0}", serverAgent.getServerName() );
        }
        return true;

    }
    
    /**
     * Pushes GENERAL_CONF and then a file share final path refresh to each agent-flagged machine
     * in computerIdList. The list holds DOMAIN_CONTROLLER_ID values when isDC is true and
     * COMPUTER_ID values otherwise; workgroup machines are not handled.
     */
    public static void syncFIMConfigInAgent(boolean isDC,List computerIdList){
        try {
            if(isDC){
                Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", computerIdList.toArray(), QueryConstants.IN);
                criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead","IS_AGENT", true, QueryConstants.EQUAL)); 
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
                if(!dataObject.isEmpty()){
                    Iterator it = dataObject.getRows("AUDDCEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                       rw =(Row)it.next();
                       String objectGuid = (String)rw.get("OBJECT_GUID");
                       ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, false, "guid");
                       // The result map from syncConfiguration is ignored, so the path refresh
                       // runs even when the config push failed.
                       AgentSyncTask.syncConfiguration(serverAgent,ManageAgentConfig.GENERAL_CONF); 
                       SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent);
                    }
                }
            }else{
               Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
                criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead","IS_AGENT", true, QueryConstants.EQUAL));
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
                if(!dataObject.isEmpty()){
                    Iterator it = dataObject.getRows("AUDComputerEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                       rw =(Row)it.next();
                       String objectGuid = (String)rw.get("OBJECT_GUID");
                       // This branch builds the agent with its constructor instead of
                       // getServerAgent, passing isDC, which is false here.
                       ComputerAgent serverAgent = new ComputerAgent(objectGuid, isDC, false , "guid");
                       AgentSyncTask.syncConfiguration(serverAgent,ManageAgentConfig.GENERAL_CONF); 
                       SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent);
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Runs syncFIMConfigInAgent on a new thread and returns at once, so the caller cannot see its
     * completion or errors. The thread holds a reference to the caller's list, not a copy, so the
     * list must not be changed while the thread is still running.
     */
    public static void syncFIMConfigToAgent(boolean isDC , List computerIdList){
        Thread thread;
        final List computerIdListFinal = computerIdList;
        final boolean isDCFinal = isDC;
            thread =new Thread(new Runnable(){
                @Override
                public void run() {
                    syncFIMConfigInAgent(isDCFinal,computerIdListFinal);
                }
            });
            thread.start(); 
    }
    
    /**
     * Background counterpart of syncMachineTypeInAgent with the same hand-off rules as
     * syncFIMConfigToAgent.
     */
    public static void syncMachineTypeToAgent(boolean isDC , List computerIdList){
        Thread thread;
        final List computerIdListFinal = computerIdList;
        final boolean isDCFinal = isDC;
            thread =new Thread(new Runnable(){
                @Override
                public void run() {
                    syncMachineTypeInAgent(isDCFinal, computerIdListFinal);
                }
            });
            thread.start(); 
    }
    
    /**
     * Same lookup as syncFIMConfigInAgent but sends only GENERAL_CONF, with no file share path
     * refresh.
     */
    public static void syncMachineTypeInAgent(boolean isDC , List computerIdList){
        try {
            if(isDC){
                Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", computerIdList.toArray(), QueryConstants.IN);
                criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead","IS_AGENT", true, QueryConstants.EQUAL)); 
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
                if(!dataObject.isEmpty()){
                    Iterator it = dataObject.getRows("AUDDCEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                       rw =(Row)it.next();
                       String objectGuid = (String)rw.get("OBJECT_GUID");
                       ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, false, "guid");
                       AgentSyncTask.syncConfiguration(serverAgent,ManageAgentConfig.GENERAL_CONF); 
                    }
                }
            }else{
               Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(), QueryConstants.IN);
                criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead","IS_AGENT", true, QueryConstants.EQUAL));
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
                if(!dataObject.isEmpty()){
                    Iterator it = dataObject.getRows("AUDComputerEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                       rw =(Row)it.next();
                       String objectGuid = (String)rw.get("OBJECT_GUID");
                       ComputerAgent serverAgent = new ComputerAgent(objectGuid, isDC, false , "guid");
                       AgentSyncTask.syncConfiguration(serverAgent,ManageAgentConfig.GENERAL_CONF); 
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Starts two background pushes for the domain, one for the non-DC list and one for the DC
     * list, with the second argument of each lookup matching the isDC flag passed on. The two
     * threads are not joined, so they may run at the same time.
     */
    public static void syncMachineTypeWhileFIMDomainUpdates(String domainName){
        try {
            ArrayList<Long> serverList = AgentUtil.getAgentInstalledServerListFromDomainName(domainName, false,false);
            syncMachineTypeToAgent(false,serverList);
            serverList = AgentUtil.getAgentInstalledServerListFromDomainName(domainName, true,false);
            syncMachineTypeToAgent(true,serverList);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Pushes one configuration to the machines whose ids are given and refreshes each agent's
     * status afterwards. isDC is checked before isWG, so when both are true only the DC table is
     * read. None of the three queries filters on IS_AGENT.
     */
    public static void syncAgentConfiguration(ArrayList<Long> computerId, boolean isDC, boolean isWG, Long configId) {
        try {
            if(isDC){
     
                ArrayList<String> tableList = new ArrayList<String>();
                tableList.add("AUDDCEventRead");
                // The id list is turned into a Long array for the IN criteria; an exception from
                // any step lands in the catch below and skips every remaining machine.
                Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"),computerId.toArray(new Long[computerId.size()]),QueryConstants.IN);
                DataObject dataObj = CommonUtil.getPersistence().get(tableList, criteria);
                if(!dataObj.isEmpty()){
                    Iterator it = dataObj.getRows("AUDDCEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                        rw =(Row)it.next();
                        String objectGuid = (String)rw.get("OBJECT_GUID");
                        ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG ,"guid");
                        AgentSyncTask.syncConfiguration(serverAgent , configId);
                        AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false, false);
                    }
                }
            }else if(isWG){
                ArrayList<String> tableList = new ArrayList<String>();
                tableList.add("AUDWorkGroupEventRead");
                Criteria criteria = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "COMPUTER_ID"),computerId.toArray(new Long[computerId.size()]),QueryConstants.IN);
                DataObject dataObj = CommonUtil.getPersistence().get(tableList, criteria);
                if(!dataObj.isEmpty()){
                    Iterator it = dataObj.getRows("AUDWorkGroupEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                        rw =(Row)it.next();
                        // Workgroup rows are keyed by MACHINE_GUID, matching the other workgroup
                        // paths in this class.
                        String objectGuid = (String)rw.get("MACHINE_GUID");
                        ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG ,"guid");
                        AgentSyncTask.syncConfiguration(serverAgent , configId);
                        AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false, false);
                    }
                }
            }else {
                ArrayList<String> tableList = new ArrayList<String>();
                tableList.add("AUDComputerEventRead");
                Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"),computerId.toArray(new Long[computerId.size()]),QueryConstants.IN);
                DataObject dataObj = CommonUtil.getPersistence().get(tableList, criteria);
                if(!dataObj.isEmpty()){
                    Iterator it = dataObj.getRows("AUDComputerEventRead");
                    Row rw = null;
                    while(it.hasNext()){
                        rw =(Row)it.next();
                        String objectGuid = (String)rw.get("OBJECT_GUID");
                        ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG ,"guid");
                        // Only the computer branch skips non-Windows agents; the DC and workgroup
                        // branches sync every row they find.
                        if(serverAgent.getIsWindows()){
                            AgentSyncTask.syncConfiguration(serverAgent , configId);
                            AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false, false);
                        }
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Applies volume paths reported by an agent to its monitored shares. finalPathDetails is keyed
     * by share LOCAL_PATH with each backslash doubled, and each value holds keys "0", "1" and "2"
     * for the DOS, GUID and device paths. It returns true once matching share rows were found and
     * saved, false when none were found or on any error.
     */
    public static boolean updateFileShareFinalName(String objectGuid,  boolean isDC, boolean isWG,JSONObject finalPathDetails){
        boolean isUpdated = false;
        try{
            ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG , "guid");
            Criteria criteria =null;
            Long machineType = Long.valueOf(serverAgent.getServerMachineType());
            String serverName = serverAgent.getServerName();
            String serverFlatName=null;
            ArrayList<String> clusterCapDetails = null;
            // A dotted name also matches its first label, for example "host.example.com" matches
            // share servers named "host"; an undotted name matches only itself.
            if (serverName.indexOf(".")!=-1){
                serverFlatName = serverName.substring(0, serverName.indexOf("."));
            }
            // Machine types matching 64 or 128 are matched against every CAP name of the agent's
            // cluster instead of the server name.
            if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L, 128L}))){
                clusterCapDetails = getClusterCapList(serverAgent);
                criteria =  DataObjectUtill.generateCriteria("AUDFileMonitorServers", "SERVERNAME",clusterCapDetails.toArray(), QueryConstants.IN);
            }
            else{
                criteria = DataObjectUtill.generateCriteria("AUDFileMonitorServers", "SERVERNAME",serverAgent.getServerName(), QueryConstants.EQUAL);
                if(serverFlatName != null){
                    criteria = criteria.or(new Criteria(Column.getColumn("AUDFileMonitorServers", "SERVERNAME"), serverFlatName, QueryConstants.EQUAL));
                }
            }
            
            Join join = new Join("AUDFileMonitorServers", "AUDFileMonitorShares", new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, Join.INNER_JOIN);
            Table baseTable = Table.getTable("AUDFileMonitorServers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(join);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDFileMonitorServers", "*"));
            query.addSelectColumn(Column.getColumn("AUDFileMonitorShares", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()){
                Iterator it = dataObject.getRows("AUDFileMonitorShares");
                Row shareRow = null;
                while(it.hasNext()){
                    shareRow = (Row) it.next();
                    // Each single backslash becomes two, so LOCAL_PATH C:\Data is looked up under
                    // the key C:\\Data; this must match how the agent writes its keys.
                    String localPath = ((String)shareRow.get("LOCAL_PATH")).replace("\\", "\\\\");
                    if(finalPathDetails.has(localPath)) {
                        JSONObject pathdetails = finalPathDetails.getJSONObject(localPath);
                        // optString returns "" for a missing key, so an absent or empty entry
                        // leaves that column unchanged instead of clearing it.
                        if(!pathdetails.optString("1").equals("")){
                            shareRow.set("VOLUME_GUID_PATH", pathdetails.get("1"));
                        } 
                        if(!pathdetails.optString("0").equals("")){
                            shareRow.set("VOLUME_DOS_PATH", pathdetails.get("0"));
                        } 
                        if(!pathdetails.optString("2").equals("")){
                            shareRow.set("VOLUME_DEVICE_PATH", pathdetails.get("2"));
                        } 
                        dataObject.updateRow(shareRow);
                    }
                }
                // Set when any joined share row exists, even if no key in finalPathDetails matched
                // and no row changed.
                isUpdated = true;
                CommonUtil.getPersistence().update(dataObject); 
                
                // Monitor ids come from the cluster CAP list when one was built, otherwise from
                // the server name, and are then reloaded so the updated paths take effect.
                ArrayList monitorIdList=(clusterCapDetails==null) ? MonitorManager.getInstance().getMonitorIdsForServer(serverName) : ClusterUtil.getMonitorIdsForCluster(clusterCapDetails);
                
                MonitorManager.getInstance().getMonitors(monitorIdList);
            } 
        }catch(Exception e){
            e.printStackTrace();
            // An exception after the database update, for example while reloading monitors, still
            // makes the method return false although the new paths were saved.
            isUpdated = false;
        }
        return isUpdated;
    }
    
    /**
     * Asks each agent in the named domain whose AGENT_NAME appears in serverNameList to resend its
     * file share final path names. A domain equal to "Workgroup" in any letter case switches the
     * lookup to workgroup mode; DC mode is never used here.
     */
    public static void updateFileShareFinalName(List<String> serverNameList,String domainName){
        try{
            Boolean isWG=false;
            if(domainName.equalsIgnoreCase("Workgroup")){
                isWG=true;
            }
            Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_NAME", serverNameList.toArray(), QueryConstants.IN);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "DOMAIN_NAME", domainName, QueryConstants.EQUAL));
            
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("AUDAgentMSIDetails");
                Row msiRow = null;
                while(it.hasNext()){
                    msiRow = (Row) it.next();
                    String objectGuid = (String)msiRow.get("OBJECT_GUID");
                    ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, false, isWG , "guid");
                    SyncAgent.getInstance().syncFileShareFinalPathName(serverAgent); // For Update FINAL PATH NAME
                }
                ArrayList monitorList=null;
                MonitorManager.getInstance().getMonitors(monitorList);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the cluster that the agent's server name belongs to as a node and returns every CAP
     * name of that cluster. Only one node row is read, and the result is an empty list, never
     * null, when the server is not a cluster node or a lookup fails.
     */
    public static ArrayList<String> getClusterCapList(ComputerAgent serverAgent) {
        ArrayList<String> clusterCapList = new ArrayList<String>();
        try{
            DataObject clusterNodeObject = DataObjectUtill.getDataObject("AUDClusterNodeDetails", "CLUSTER_NODE_NAME", serverAgent.getServerName(), QueryConstants.EQUAL);
            if(!clusterNodeObject.isEmpty()){
                Row row = clusterNodeObject.getRow("AUDClusterNodeDetails");
                Long clusterId = (Long)row.get("CLUSTER_ID");
                DataObject capDataObject = DataObjectUtill.getDataObject("AUDClusterCAPDetails", "CLUSTER_ID", clusterId, QueryConstants.EQUAL);
                if(!capDataObject.isEmpty()){
                    Iterator it = capDataObject.getRows("AUDClusterCAPDetails");
                    Row capRow = null;
                    while(it.hasNext()){
                        capRow = (Row)it.next();
                        clusterCapList.add((String)capRow.get("CLUSTER_CAP_NAME"));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return clusterCapList;
    }
    
    /**
     * Returns every node name recorded for the cluster id, or an empty list when there are none or
     * a lookup fails.
     */
    public static ArrayList<String> getClusterNodeList(Long clusterId) {
        ArrayList<String> clusterNodeList = new ArrayList<String>();
        try{
            DataObject clusterNodeObject = DataObjectUtill.getDataObject("AUDClusterNodeDetails", "CLUSTER_ID", clusterId, QueryConstants.EQUAL);
            if(!clusterNodeObject.isEmpty()){
                Iterator it = clusterNodeObject.getRows("AUDClusterNodeDetails");
                Row capRow = null;
                while(it.hasNext()){
                    capRow = (Row)it.next();
                    clusterNodeList.add((String)capRow.get("CLUSTER_NODE_NAME"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return clusterNodeList;
    }
    
    /**
     * Returns false without querying when the agent has no CAP names, unlike
     * checkFileShareFinalPathStatus, which defaults to true.
     */
    public static boolean checkClusterFileShareFinalPathStatus(ComputerAgent serverAgent) throws Exception{
        boolean finalPathUpdated = false;
        ArrayList<String> clusterCapList = getClusterCapList(serverAgent);
        if(!clusterCapList.isEmpty()){
            finalPathUpdated = checkFileShareFinalPathStatus(clusterCapList);
        }
        return finalPathUpdated;
    }
    
    /**
     * Returns false as soon as any share under the given server names still has a null
     * VOLUME_GUID_PATH, otherwise true. A failed query is only printed and leaves the result true.
     */
    public static boolean checkFileShareFinalPathStatus(ArrayList<String> capList){
        boolean finalPathUpdated = true;
        try{
 
            Criteria criteria = DataObjectUtill.generateCriteria("AUDFileMonitorServers", "SERVERNAME", capList.toArray(), QueryConstants.IN);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDFileMonitorShares", "VOLUME_GUID_PATH", null, QueryConstants.EQUAL));

            Join join = new Join("AUDFileMonitorServers", "AUDFileMonitorShares", new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, Join.INNER_JOIN);

            Table baseTable = Table.getTable("AUDFileMonitorServers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(join);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDFileMonitorServers", "*"));
            query.addSelectColumn(Column.getColumn("AUDFileMonitorShares", "*"));

            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()){
                finalPathUpdated = false;
            } 
        }catch(Exception e){
            e.printStackTrace();
        }
        return finalPathUpdated;
    }
    
    /**
     * Single-server form of the check; it matches the exact server name only, without the
     * first-label fallback used in updateFileShareFinalName.
     */
    public static boolean checkFileShareFinalPathStatus(ComputerAgent serverAgent){
        boolean finalPathUpdated = true;
        try{
 
            Criteria criteria = DataObjectUtill.generateCriteria("AUDFileMonitorServers", "SERVERNAME", serverAgent.getServerName(), QueryConstants.EQUAL);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDFileMonitorShares", "VOLUME_GUID_PATH", null, QueryConstants.EQUAL));

            Join join = new Join("AUDFileMonitorServers", "AUDFileMonitorShares", new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, Join.INNER_JOIN);

            Table baseTable = Table.getTable("AUDFileMonitorServers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(join);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDFileMonitorServers", "*"));
            query.addSelectColumn(Column.getColumn("AUDFileMonitorShares", "*"));

            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()){
                finalPathUpdated = false;
            } 
        }catch(Exception e){
            e.printStackTrace();
        }
        return finalPathUpdated;
    }
    
    /**
     * Pushes one configuration to each GUID and refreshes its status, always in non-workgroup
     * mode. An exception stops the loop, so GUIDs after the failing one are not synced.
     */
    public static void  syncAgentConfigurationByGUID(ArrayList<String> objectGuidList ,boolean isDC, Long configId ) {
         try{
        
            for(int i =0; i< objectGuidList.size(); i++){
                ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuidList.get(i), isDC , false ,"guid");
                AgentSyncTask.syncConfiguration(serverAgent , configId); 
                AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent , false, false);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
