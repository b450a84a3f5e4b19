package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributeReportUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.service.AMActionsServiceInterfaceImpl;
import com.me.apm.actions.service.SMSGatewayService;
import com.me.apm.actions.service.SMSModemService;
import com.me.apm.actions.util.SMSGatewayUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * One-time upgrade steps. Each step is guarded by a global config key that is written only after
 * the work succeeds, so a step that was done is skipped on later runs and one that failed is tried
 * again.
 */
public class AMServicePackFixes17 {

/**
 * Runs only on the admin server and never as a plugin. When SMS sync is enabled it turns on the
 * modem and gateway overrides and syncs the SMS actions once. When it is disabled it turns both
 * overrides off and pushes only the keys it changed.
 */
public void SyncSMSServerConfigurations() {
        try {
            if (EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin()) {
                // The sync flag is seeded only when absent, taking its default from the customer
                // setup flag, so a value set later is kept on every run.
                if(!DBUtil.hasGlobalConfigValue("am.actions.sms.sync.enabled")){
                    DBUtil.insertIntoGlobalConfig("am.actions.sms.sync.enabled",DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")?"true":"false");
                }
                if (DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing SMS Server Configurations");
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "true");
                       SMSModemService.overrideSMSModemConfig("all");
                    }
                    // The gateway override counts as off only when the key is absent or exactly
                    // "false". It is then set to an empty string, not "true", which still differs
                    // from "false", so this block does not run again.
                    if (!DBUtil.hasGlobalConfigValue("am.sms.gateway.override.enabled") || "false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "");
                      SMSGatewayService.overrideSMSGatewayConfig("all");
                    }
                    // The synced flag is written after the sync call. If the call throws, the flag
                    // stays unset and the sync is repeated on the next run.
                    if(!DBUtil.getGlobalConfigValueasBoolean("am.sms.config.synced")){
                        AMActionsServiceInterfaceImpl.syncAllSMSActions("all");
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.config.synced", "true");
                    } 
                } else if(DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled") == false) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Disabling override for SMS Gateway and Modem configurations in MAS");
                    HashMap<String, String> params = new HashMap<>();
                    if (DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "false");
                        params.put("am.sms.modem.override.enabled", "false");
                    }
                    // Any value other than "false" counts as on, including the empty value that
                    // the enabled branch writes.
                    if (!"false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "false");
                        params.put("am.sms.gateway.override.enabled", "false");
                    }
                    // The params map is empty when both overrides were already off, and it is
                    // still passed on.
                    SMSGatewayUtil.syncGlobalConfigValue(params, "all");
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: SMS Sync is disabled");
                }
                // The webhook sync flag is seeded the same way as the SMS flag, from the same
                // customer setup flag.
                if(!DBUtil.hasGlobalConfigValue("am.actions.webhook.sync.enabled")){
                    DBUtil.insertIntoGlobalConfig("am.actions.webhook.sync.enabled",DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")?"true":"false");
                }
                // Webhook actions are synced at most once. The synced flag is set only after the
                // sync call returns.
                if (DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled") && !DBUtil.getGlobalConfigValueasBoolean("am.webhook.config.synced")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing Webhook Server Configurations");
                    AMActionsServiceInterfaceImpl.syncAllWebhookActions("all");
                    DBUtil.insertOrUpdateGlobalConfigValue("am.webhook.config.synced", "true");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Exception while syncing SMS Server Configurations :: " + e.getMessage(), e);
        }
    }
    
    /**
     * Enables hardware errpt errors for the AIX template and makes sure the errpt data table has a
     * cleanup entry with a 24-hour interval. The key is written last, so a failure retries the
     * whole step.
     */
    public void enableAixHardwareErrptErrors(){
        try{
            String key = "am.aix.hardware.errpt.allerrors.changes";
            if(!DBUtil.hasGlobalConfigValue(key)){
                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId("AIX");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,"AIX","Errpt_HardwareErrors","true");

                // Add a cleanup entry if none exists yet for the errpt data table
                int rowsUpdated = AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=24 WHERE TABLENAME = 'AM_HOSTERRORLOGDATACOLLECTED';");
                // No row updated means there is no cleanup entry for this table. The new row takes
                // the next ID, so a highest ID of 57 gives 58.
                if(rowsUpdated == 0){
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo select (max(ID)+1) ,'AM_HOSTERRORLOGDATACOLLECTED','COLLECTIONTIME','0','NotExecuted',1,1,24,NULL from AM_DataCleanupInfo;");
                }
                DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
                AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Hardwares enabled, Cleanup configured");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Error while enabling AIX hardware errpt errors :: ExMsg:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * For each of the three server types, enables MailQueue collection globally and then applies
     * it per monitor. Per-type DC components are updated only when something was collected.
     */
    public void addMailQEntriesForAixLinuxSun(){
        try{
            if(!DBUtil.hasGlobalConfigValue("am.server.mailq.new.metrics.added")){
                AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: started");
                String[] resourceTypes = { "AIX", "Linux", "Sun Solaris" };
                for(String resourceType:resourceTypes){
                    Properties dcComponentVsStatus = new Properties();
                    Properties dcComponentPropsVsIds = new Properties();
                    PerformancePollingUtil.insertGlobalDisableDC(resourceType, "MailQueue", "false","");
                    PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "MailQueue", Boolean.valueOf(false), dcComponentVsStatus, dcComponentPropsVsIds);
                    if (!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()) {
                        DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
                    }
                }
                AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: completed");
                // The flag is written after the whole loop. An exception on any type skips it, and
                // all three types are processed again on the next run.
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.mailq.new.metrics.added", "true");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: Added new entries in GloalDcTable and MonitorDC table");
            e.printStackTrace();
        }
    }
    /**
     * Turns off allowEdit for Oracle DB instances that are children of an ORACLE-RAC monitor. The
     * key is written even when no instance matches, so the lookup runs only once.
     */
    public void updateOracleRACInstanceAllowEdit(){
        if (!DBUtil.hasGlobalConfigValue("updateallowEditOptionForRACInstances")) {
            ArrayList<String> monitorList = new ArrayList<>();
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
                String queryStr = "SELECT ARG.RESOURCEID FROM AM_ARGS_" + baseid + " ARG " +
                        "JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID " +
                        "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PC.PARENTID " +
                        "AND TYPE='ORACLE-RAC'";
                ps = AMConnectionPool.getPreparedStatement(queryStr);
                rs = ps.executeQuery();

                while (rs.next()) {
                    monitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
                }

                if (monitorList.size() > 0) {
                    // Resource IDs are read as longs, so the condition is built without quotes.
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + baseid + " SET " + DBQueryUtil.escapeDBColumn("allowEdit") + "='false' WHERE " + DBQueryUtil.getConditionWithoutQuotes("RESOURCEID", monitorList));
                    AMConnectionPool.executeUpdateStmt(ps);

                    AMLog.debug("AMServicePackFixes17 :: updateOracleRACInstanceAllowEdit ::: allowEdit option disabled for the monitors : " + monitorList);
                }
                DBUtil.insertIntoGlobalConfig("updateallowEditOptionForRACInstances", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateOracleRACInstanceAllowEdit :: Exception : "+e.getMessage());
            } finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }
    }

    /**
     * Drops the unused per-five-minute columns from every reports table on a background thread, so
     * the caller does not wait. The done flag is set only if every table succeeded. Otherwise all
     * tables are tried again on the next run.
     */
    public void dropUnWantedColumnsInReportsTable() {
        if(!DBUtil.getGlobalConfigValueasBoolean("am.report.table.unused.columns.dropped")) {
            try {
                AMLog.debug("AMServicePackFixes17 : dropUnWantedColumnsInReportsTable : Dropping unused columns in Reports table");
                new Thread(() -> {
                    String[] columnsToBeDropped = {"FIFTHMINUTE", "TENTHMINUTE", "FIFTEENTHMINUTE", "TWENTYTHMINUTE", "TWENTYFIFTHMINUTE", "THIRTYTHMINUTE", "THIRTYFIFTHMINUTE", "FORTYTHMINUTE", "FORTYFIFTHMINUTE", "FIFTYTHMINUTE", "FIFTYFIFTHMINUTE", "SIXTYTHMINUTE"};
                    boolean columnDropStatus = true;
                    try {
                        List<String> archivedDataTablesList = AttributeReportUtil.getReportsTableWithUnusedColumnNames();
                        AMLog.debug("AMServicePackFixes17 : dropUnWantedColumnsInReportsTable : number of tables to drop columns : "+archivedDataTablesList.size());
                        for (String archivedDataTable : archivedDataTablesList) {
                            AMLog.debug("Dropping unused columns in Reports table : "+archivedDataTable);
                            // A failed table does not stop the loop. The remaining tables are
                            // still processed, but the overall status stays false.
                            if(!DBUtil.dropColumns(archivedDataTable, columnsToBeDropped)){
                                columnDropStatus = false;
                                continue;
                            }
                            AMLog.debug("Unused columns dropped in Reports table : "+archivedDataTable+" : "+columnDropStatus);
                        }
                        if(columnDropStatus){
                            DBUtil.insertOrUpdateGlobalConfigValue("am.report.table.unused.columns.dropped", "true");
                        }
                    }catch (Exception e) {
                        AMLog.debug("AMServicePackFixes17 : dropUnWantedColumnsInReportsTable : Exception occurred while dropping unused columns in Reports table : "+e.getMessage());
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

/**
 * Only an admin server with the customer setup flag inserts the two sync table rows, once. The
 * dashboard synced attributes are added on every run while the key is true.
 */
private void addServicesAndScheduleTasksRawTableToSynch() {
    try {
        String key = "am.servers.services.scheduldtasks.raw.table.synch";
        if (EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
            // Each insert takes MAX(ID) + 1. Because the two statements run separately, the second
            // insert sees the first row and gets the next ID.
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_HOST_SERVICE_DC_INFO', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS;");
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_SCHEDULEDTASKSMONITORDATA', 'STATICTABLE', 'COLLECTIONTIME', 'TASKID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS;");
            AMLog.debug("AMServicePackFixes17 :: addServicesAndScheduleTasksRawTableToSynch() :: Entries are inserted for sync for tables AM_HOST_SERVICE_DC_INFO and AM_SCHEDULEDTASKSMONITORDATA");
            DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
        }
        if (DBUtil.getGlobalConfigValueasBoolean(key)) {
            DashboardUtil.addPolledDataSyncedAttributes(739,744);
            DashboardUtil.addPolledDataSyncedAttributes(754,755);
        }
    } catch (Exception e) {
        AMLog.debug("AMServicePackFixes17 :: addServicesAndScheduleTasksRawTableToSynch() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:" + e.getMessage());
        e.printStackTrace();
    }
}

/**
 * Moves the old update query file into the update query folder under a new name,
 * "<name>_<millis>.conf". Returns quietly if the old file is absent or is not a regular file.
 */
private static void handleOldUpdateQueryFileToSync() {
    try {
        File inputFile = new File(EnterpriseUtil.oldUpdateQueriesFilename);
        if (!inputFile.exists() || !inputFile.isFile()) {
            return;
        }
        try {
            File outputFolder = new File(EnterpriseUtil.updateQueriesFileHomeDir);
            if (outputFolder.exists() || outputFolder.mkdirs()) {
                String timestamp = String.valueOf(System.currentTimeMillis());
                String newFileName = EnterpriseUtil.updateQueriesFilename + "_" + timestamp + ".conf";
                File destinationFile = new File(newFileName);
                // The canonical path must stay under the update query folder. If it does not, the
                // file is left where it is and only a log line is written.
                if (destinationFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.UPDATE_QUERY_FOLDER.getCanonicalPath())) {
                    FileUtils.moveFile(inputFile, destinationFile);
                    AMLog.debug("handleOldUpdateQueryFileToSync: File renamed and moved to: " + newFileName);
                } else {
                    AMLog.debug("handleOldUpdateQueryFileToSync : File is not in the same folder. Cannot move the file.");
                }
            } else {
                AMLog.logSyncDebugExt("handleOldUpdateQueryFileToSync : Failed to create folder for update queries.");
            }
        } catch (Exception e) {
            AMLog.debug("handleOldUpdateQueryFileToSync : Error occurred: " + e.getMessage());
        }
    } catch (Exception e) {
        AMLog.debug("handleOldUpdateQueryFileToSync :Error occurred: " + e.getMessage());
    }
}

/**
 * On a background thread, removes APACHE:80 monitors whose description marks them as added by one
 * of the listed discovery paths.
 */
private void removeUnusedApacheServers() {
    try {
        if (!DBUtil.hasGlobalConfigValue("am.apache.monitor.remove.invalid")) {
            AMLog.logDiscoveryInfo("AMServicePackFixes17 : Initiated fetching resource ids of the corrupted Apache Servers ");
            try {
                new Thread() {
                    ResultSet rs = null;
                    boolean isdeleted = true;

                    public void run() {
                        try {
                            String query = "SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE = 'APACHE:80' AND DESCRIPTION IN ('Added via Dependency Mapping discovery', "
                                    + "'Added via Server Discovery', "
                                    + "'Added via Network Discovery',"
                                    + "'Added via Automatic server discovery')";
                            AMLog.logDiscoveryInfo("AMServicePackFixes17 : Initiated fetching resource ids of the corrupted Apache Servers using query " + query);
                            rs = AMConnectionPool.executeQueryStmt(query);
                            Statement stmt = null;
                            PreparedStatement ps = null;
                            try {
                                stmt = AMConnectionPool.getConnection().createStatement();
                                ps = AMConnectionPool.getPreparedStatement("DELETE FROM InetService WHERE NAME=?");
                                while (rs.next()) {
                                    long resID = rs.getLong("RESOURCEID");
                                    String resName = rs.getString("RESOURCENAME");
                                    AMLog.logDiscoveryInfo("AMServicePackFixes17 : Removing the corrupted Apache Servers : ResourceId :" + resID + " Resourcename " + resName);
                                    // Per resource, the statement batch deletes discovered service
                                    // info, the managed object and the credential mapping.
                                    // InetService rows are matched by name through a separate
                                    // prepared batch, which runs after the statement batch.
                                    stmt.addBatch("DELETE FROM DISCOVEREDSERVICESINFO WHERE SERVICE_RESID=" + resID);
                                    stmt.addBatch("DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + resID);
                                    ps.setString(1, resName);
                                    ps.addBatch();
                                    stmt.addBatch("DELETE FROM CREDENTIALTORESOURCEMAPPING WHERE RESOURCEID=" + resID);

                                }
                                stmt.executeBatch();
                                AMConnectionPool.executeBatch(ps);

                            } catch (Exception e) {
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while removing the corrupted Apache Servers : " + e.getMessage());
                                e.printStackTrace();
                                isdeleted = false;
                            } finally {
                                AMConnectionPool.closeStatement(stmt);
                                AMConnectionPool.closePreparedStatement(ps);
                            }
                        } catch (Exception e) {
                            AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while fetching the corrupted Apache servers. Error Message: " + e.getMessage());
                            e.printStackTrace();
                            isdeleted = false;
                        } finally {
                            AMConnectionPool.closeResultSet(rs);
                        }
                        // Any exception during the fetch or the deletes clears this, so the key is
                        // not written and the removal runs again on the next start.
                        if (isdeleted) {
                            AMLog.logDiscoveryInfo("AMServicePackFixes17 : Removing the corrupted Apache Servers : Completed");
                            try {
                                DBUtil.insertIntoGlobalConfig("am.apache.monitor.remove.invalid", "true");
                            } catch (Exception e) {
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while adding global config key for apache server removal " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } catch (Exception e) {
        AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while fetching global config key. Error Message: " + e.getMessage());
        e.printStackTrace();
    }
}
    /**
     * Turns off allowEdit for Oracle PDB instances whose parent is an ORACLE-DB-server monitor.
     * The key is written once the update has run.
     */
    public void updateOraclePDBInstanceAllowEdit(){
        if(!DBUtil.hasGlobalConfigValue("updateallowEditOptionForOraclePDBInstances")){
            ArrayList<String> monitorList = new ArrayList<>();
            PreparedStatement ps=null;
            ResultSet rs = null;

            try{
                int baseid=NewMonitorUtil.getBaseId("OraclePDB");

                String queryStr = "SELECT ARG.RESOURCEID FROM AM_ARGS_"+baseid+" ARG "+
                        "JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID "+
                        "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PC.PARENTID "+
                        "AND TYPE='ORACLE-DB-server'";
                ps = AMConnectionPool.getPreparedStatement(queryStr);
                rs = ps.executeQuery();
                while(rs.next()){
                    monitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
                }
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + baseid + " SET " + DBQueryUtil.escapeDBColumn("allowEdit") + "='false' WHERE " + DBQueryUtil.getConditionWithoutQuotes("RESOURCEID", monitorList));
                AMConnectionPool.executeUpdateStmt(ps);

                DBUtil.insertIntoGlobalConfig("updateallowEditOptionForOraclePDBInstances","true");
                AMLog.debug("AMServicePackFixes17 :: updateOraclePDBInstanceAllowEdit ::: allowEdit option disabled for the monitors : "+monitorList);
            }catch(Exception e){
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateOraclePDBInstanceAllowEdit :: Exception : "+e.getMessage());
            }
            finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }

        }
    }
}
