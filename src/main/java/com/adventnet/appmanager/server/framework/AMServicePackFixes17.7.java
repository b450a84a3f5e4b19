package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

// One-time upgrade routines: regrouping polling frequencies, adding database columns,
// migrating stored settings into new tables, and registering data-collection entries
// for Sun Solaris monitors.
public class AMServicePackFixes17 {

    /**
     * Method to group the resources by polling frequency and perform one bulk update per frequency.
     *
     * @param pollingMap        A map containing ResourceID vs Polling frequency.
     * @param sourceTableName   Passed on unchanged to the bulk update.
     */
    private void processPollingFrequencies(Map<Integer, Integer> pollingMap, String sourceTableName) {
        // Create a map to group ResourceIDs by their frequencies
        Map<Integer, List<String>> frequencyMap = new HashMap<>();
        // Populate frequencyMap
        for (Map.Entry<Integer, Integer> entry : pollingMap.entrySet()) {
            Integer resourceID = entry.getKey();
            Integer frequency = entry.getValue();
            // Groups resource IDs by their frequency, so there is one bulk update per distinct
            // frequency rather than one per resource. Example: {101→5, 102→5, 103→10} becomes
            // {5→["101","102"], 10→["103"]}, which gives two updates. An empty pollingMap produces
            // no updates.
            frequencyMap.computeIfAbsent(frequency, k -> new ArrayList<>()).add(String.valueOf(resourceID));
        }
        // Iterate over frequencies to perform bulk updates
        for (Map.Entry<Integer, List<String>> entry : frequencyMap.entrySet()) {
            Integer frequency = entry.getKey();
            List<String> resourceIDs = entry.getValue();
            // Every group is sent under the fixed name "BLOCKEDSESSIONS", so this helper only
            // applies to that metric. Each call gets its own new ArrayList of the group's IDs.
            DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(resourceIDs), frequency.intValue(), sourceTableName);
        }
    }

    /* This method is for adding the new column DELETE_STATUS in AM_TABLE_CONSECUTIVE_POLLSDATA table */
    private void addColumnInConsecutiveTable() {
        try {
            // The flag is written only after addColumn returns. If the column add throws, the flag
            // stays unset and the add is tried again on the next run.
            if(!DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added")) {
                // NOT NULL DEFAULT 1 gives every existing row DELETE_STATUS = 1. Only WebsphereMQ
                // rows are later changed, by migrateIBMWebsphereMQRetainRow.
                DBUtil.addColumn("AM_TABLE_CONSECUTIVE_POLLSDATA", "DELETE_STATUS", "SMALLINT", "", "NOT NULL DEFAULT 1");
                AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Columns added successfully to AM_TABLE_CONSECUTIVE_POLLSDATA");
                DBUtil.insertIntoGlobalConfig("am.conf.table.consecutive.delete.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Exception while adding columns :: "+e.getMessage());
            e.printStackTrace();
        }
    }


    /* Moves the am.mqdelrow.enabled server config value into the DELETE_STATUS column of AM_TABLE_CONSECUTIVE_POLLSDATA for WebsphereMQ */
    public void migrateIBMWebsphereMQRetainRow() {
        try {
            // Runs only after addColumnInConsecutiveTable has recorded its flag, because the
            // UPDATE below needs the DELETE_STATUS column.
            if(!DBUtil.hasGlobalConfigValue("am.conf.WebsphereMQ.consecutive.migrate") && DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added")) {
                String baseid = Constants.getTypeId("WebsphereMQ");
                String mqRows = DBUtil.getServerConfigValue("am.mqdelrow.enabled");
                // If the old key is missing or not valid, nothing is updated, but the migrate flag
                // is still set below. This branch then never runs again.
                if(SecurityUtil.isValid(mqRows)) {
                    // A trimmed value of exactly "true" maps to 1, and any other valid value maps
                    // to 0. The type ID goes through parseLong before it is put into the SQL text.
                    String query  = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+("true".equals(mqRows.trim()) ? 1 : 0)+" WHERE RESOURCEID = "+AMSecurityUtil.parseLong(baseid);
                    AMConnectionPool.executeUpdateStmt(query);
                    // The old key is removed only after the UPDATE has run. A failing UPDATE
                    // leaves both the key and the unset flag, so the migration repeats.
                    DBUtil.deleteServerConfigValue("am.mqdelrow.enabled");
                    AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Update Query for migration:: "+query+"Key value (am.mqdelrow.enabled) migrated successfully to AM_TABLE_CONSECUTIVE_POLLSDATA and has been removed from AM_ServerConfig. The key value is:: "+mqRows);
                }
                DBUtil.insertIntoGlobalConfig("am.conf.WebsphereMQ.consecutive.migrate","true");
            }
        } catch (Exception e) {   
            AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Exception while migrating the key to AM_TABLE_CONSECUTIVE_POLLSDATA :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /* Enables repeated availability actions and copies the actions associated with availability attributes into AM_ATTRIBUTEACTIONSTATUS. */
    public void migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus() {
        // The admin server never runs this migration and never sets its flags.
        if(EnterpriseUtil.isAdminServer())
            return;

        // A fresh start has no existing mappings to copy. It only turns the feature on and marks
        // the migration done, so later starts skip the copy.
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
                DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting meam.repeat.availability.actions key in am_globalconfig :: "+e.getMessage());
                e.printStackTrace();
            }
            return;
        }

        if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("repeat.availability.action.migrated")){
            PreparedStatement ps = null;
            ResultSet rs = null;
            // Only mapper rows whose attribute TYPE is 1 and whose SEVERITY is 1 are copied.
            // DISTINCT removes duplicate result rows before they are inserted.
            String selectAvailabilityAttributeActionQuery = "SELECT DISTINCT AM_ATTRIBUTEACTIONMAPPER.ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, AM_ATTRIBUTEACTIONMAPPER.SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER "+
                    "JOIN AM_ATTRIBUTES ON AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID "+
                    "WHERE AM_ATTRIBUTES.TYPE = 1 AND AM_ATTRIBUTEACTIONMAPPER.SEVERITY = 1;";
            try{
                rs = AMConnectionPool.executeQueryStmt(selectAvailabilityAttributeActionQuery);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)");
                int count = 0;
                while(rs.next()){
                    // The mapper ID is written into the RESOURCEID column, and each copied row
                    // starts with ACTIONTRIGGEREDCOUNT = 0.
                    ps.setLong(1, rs.getLong("ID"));
                    ps.setLong(2, rs.getLong("ATTRIBUTE"));
                    ps.setLong(3, rs.getLong("SEVERITY"));
                    ps.setLong(4, 0);
                    ps.addBatch();
                    count++;
                    // Sends the batch every 2000 rows to limit its size. Example: 4500 rows are
                    // sent as 2000, 2000, then a final 500 by the check after the loop.
                    if (count % 2000 == 0) {
                        AMConnectionPool.executeBatch(ps);
                    }
                }
                // Sends whatever is left after the last full batch. With zero rows, count is 0, so
                // no batch is executed.
                if (count % 2000 != 0) {
                    AMConnectionPool.executeBatch(ps);
                }

                //Storing the configuration of meam.repeat.availability.actions as key meam.repeat.availability.action.count in am_globalconfig
                DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.action.count", DBUtil.getGlobalConfigValueAsBooleanFromDB("meam.repeat.availability.actions") ? "-1" : "1");
                //Updating the configuration key for checking if this method should execute
                DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
                DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
            }
            catch(Exception e){
                AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting rows in am_attributeactionstatus :: "+e.getMessage());
                e.printStackTrace();
            } finally {
                // Closes the result set and statement even when the copy fails.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }

    /* Adds the CPUUTILIZATION column to AM_MSSQLMEMORYDETAILS once, except on the admin server. */
    private void addColumnInMsSQLMemoryDetailsTable(String columnName) {
        final String key = "am.mssql.cpuutilization.metric";
        // The column created is always CPUUTILIZATION. columnName only appears in the log message.
        if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
            DBUtil.addColumn("AM_MSSQLMEMORYDETAILS", "CPUUTILIZATION", "INTEGER", null, "DEFAULT NULL");
            AMLog.debug("AMServicePackFixes17: Column name " + columnName + " is created in AM_MSSQLMEMORYDETAILS table.");
            DBUtil.checkAndInsertGlobalConfigValue(key,"true");
        }
    }

    //New metrics have been added for Sun Solaris monitor for which entries have to be added in GlobalDcTable and MonitorDC Table. Desc: DiskErrors, NetworkInterface, IPAddress, IPMPGroup, Multipath, HBAPort, Zpool, ServiceFault, SystemFault, Hardware
    public void addEntriesForNewMetricsAddedInSun() {
        try{
            // The completion flag is written last. A failure at any step leaves it unset, so the
            // whole registration runs again on the next start.
            if(!DBUtil.hasGlobalConfigValue("am.server.sun.new.metrics.added")){
                AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: started");
                String resourceType = "Sun Solaris";
                // These two Properties collect the results of all ten
                // constructDataCollectionPropsForAllMonitor calls. They are then applied with a
                // single updateDCComponentForType call.
                Properties dcComponentVsStatus = new Properties();
                Properties dcComponentPropsVsIds = new Properties();
                // Each new metric gets a global entry, and then its per-monitor properties are
                // added to the shared collections. Both calls pass false for the metric.
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "DiskErrors", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "DiskErrors", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "NetworkInterface", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "NetworkInterface", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "IPAddress", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "IPAddress", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "IPMPGroup", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "IPMPGroup", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "Multipath", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "Multipath", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "HBAPort", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "HBAPort", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "Zpool", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "Zpool", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "ServiceFault", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "ServiceFault", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "SystemFault", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "SystemFault", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "Hardware", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "Hardware", false, dcComponentVsStatus, dcComponentPropsVsIds);
                //global updation of the key
                if(!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()){
                    DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
                }
                // update made to monitor DCSettings if not present
                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkInterface_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_DiskErrors_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_IPAddress_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_IPMPGroup_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Multipath_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_HBAPort_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Zpool_Removed","true");
                // Each metric that can be removed gets _Delete = true, _Delete_Count = 3 and an
                // _Ignore entry.
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskErrors_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskErrors_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskErrors_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPAddress_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPAddress_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPAddress_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPMPGroup_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPMPGroup_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPMPGroup_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Multipath_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Multipath_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Multipath_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "HBAPort_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "HBAPort_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "HBAPort_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Zpool_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Zpool_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Zpool_Ignore","");
                // ServiceFault and SystemFault get only an _Ignore entry, with no delete or
                // removal-alert settings.
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ServiceFault_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "SystemFault_Ignore","");
                // Hardware has no delete settings. Instead it gets six sub-component toggles, all
                // set to true.
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Temperature","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Fan","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Voltage","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Leds","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Current","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Chassis","true");
                AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: completed");
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.sun.new.metrics.added", "true");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: Added new entries in GloalDcTable and MonitorDC table");
            e.printStackTrace();
        }
    }

    //Adding the DISKTYPE column to HostDiskUtilDataCollected to support disk types for sun
    public void alterDiskTableToSupportDiskType() {
        // The flag is checked outside the try block. It is set only after addColumn returns, so a
        // failure leaves the column add to run again.
        if(!DBUtil.hasGlobalConfigValue("am.server.sun.disk.type.column.updated")){
            try {
                DBUtil.addColumn("HostDiskUtilDataCollected", "DISKTYPE", "VARCHAR(100)", "", "", true);
                DBUtil.insertIntoGlobalConfig("am.server.sun.disk.type.column.updated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16 :: alterDiskTableToSupportDiskType. Exception occured :: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
