package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class AMServicePackFixes17 {

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Resolve OS name using {@link System#getProperty(String)} (lower-case) and decide script file name as {@code DBScanner.bat} on Windows else {@code DBScanner.sh}; validate the file exists under {@code webnms.rootdir/Db_Scanner/bin}</li>
     *   <li>If param-update global flag is not set and data pre-population is not running, read file via FileUtils.readLines as UTF-8 and append extra param lines/tokens based on OS, then write the content back as UTF-8</li>
     *   <li>If pgsql-jar update flag is not set and data pre-population is not running, read full content and replace {@code postgresql-42.7.1.jar} with {@code postgresql-42.7.3.jar}, then write content back</li>
     *   <li>Set corresponding global flags to {@code true} after applying each update block</li>
     *   <li>Catch exceptions from file I/O or content operations</li>
     *   <li>Print stack trace</li>
     * </ul>
     * <p><b>Preserve:</b></p>
     * <ul>
     *   <li>Do not execute either update block when global flags are already true or data pre-population is active</li>
     * </ul>
     */
    private void updateDBScannerParam() {
        try {
	        // os.name is lower-cased so the "windows" check matches any capitalization. Any OS
	        // that is not Windows uses the .sh script.
	        String osName = System.getProperty("os.name").toLowerCase();
            boolean isWindows = osName.contains("windows");
            String fileName = isWindows ? "DBScanner.bat" : "DBScanner.sh";
            String filePath = System.getProperty("webnms.rootdir") + File.separator + "Db_Scanner" + File.separator + "bin" + File.separator + fileName;
            File file = new File(filePath);
            // If the script is absent, both updates are skipped and neither flag is set, so they
            // are tried again on a later run.
            if (!file.exists()) {
                return;
            }
            // The edit appends text, so running it twice would duplicate the added lines. The
            // global flag is what keeps the edit to a single run. It is also skipped when the
            // system property isDataPrePopulationStart is "true".
            if (!DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.param.updated") && !Boolean.getBoolean("isDataPrePopulationStart")) {
                List<String> lines = FileUtils.readLines(file, "UTF-8");
                StringBuilder updatedContent = new StringBuilder();
                for (String line : lines) {
                    // A new line defining DBCONFFILE is inserted directly after the line that
                    // references AMServer.properties. Windows uses set "VAR=..." syntax with
                    // backslashes; other systems use VAR=... with forward slashes.
                    if (line.contains("AMServer.properties")) {
                        line += (isWindows ? "\nset \"DBCONFFILE=..\\..\\conf\\db_scanner.conf\"" : "\nDBCONFFILE=../../conf/db_scanner.conf");
                    }
                    // If one line matched both checks, the " -f" option would be appended after
                    // the inserted DBCONFFILE line, not after the original text.
                    if (line.contains("ScanDB")) {
                        line += (isWindows ? " -f %DBCONFFILE%" : " -f $DBCONFFILE");
                    }
                    // readLines drops line terminators, so every line, including the last, is
                    // rewritten ending in "\n" whatever the OS.
                    updatedContent.append(line).append("\n");
                }

                FileUtils.writeStringToFile(file, updatedContent.toString(), "UTF-8");
                DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.param.updated", "true");
            }
            // This is a separate flag from the parameter edit, so each edit is applied once,
            // independently. The file is re-read to pick up the first edit's result.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.pgsqljar.updated") && !Boolean.getBoolean("isDataPrePopulationStart")) {
                String fileContent = FileUtils.readFileToString(file, "UTF-8");
                // Only the exact 42.7.1 jar name is replaced. Content without it is written back
                // unchanged and the flag is still set.
                if (fileContent.contains("postgresql-42.7.1.jar")) {
                    fileContent = fileContent.replace("postgresql-42.7.1.jar", "postgresql-42.7.3.jar");
                }
                FileUtils.writeStringToFile(file, fileContent, "UTF-8");
                DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.pgsqljar.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Skip thread creation on the admin server or if global flag already true</li>
     *   <li>Record start time and start a new thread</li>
     *   <li>In thread: invoke deleteQMUnusableOldAttributes() and log total execution time</li>
     *   <li>In thread: catch Exception; print stack trace</li>
     *   <li>Outer try: wrap thread creation and start</li>
     *   <li>Outer catch: catch Throwable (covers Errors); print stack trace</li>
     * </ul>
     */
    private void deleteQMUnusableOldAttributesThread(){
        // The flag is read before the thread starts, but it is written by the worker only after a
        // successful cleanup. The check and the write are therefore not atomic with the thread.
        if(!EnterpriseUtil.isAdminServer() && !(DBUtil.getGlobalConfigValueasBoolean("am.qm.oldattributes.delete"))){
            try{
                // The start time is captured outside the anonymous Thread. The logged duration
                // therefore includes any delay before the thread was scheduled.
                long startTime = System.currentTimeMillis();
                Thread deleteThread= new Thread(){
                    public void run(){
                        try{
                            deleteQMUnusableOldAttributes();
                            long endTime = System.currentTimeMillis();
    	                    long executionTime = endTime - startTime;
    		                AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributesThread :: Thread execution time: " + executionTime + " milliseconds");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                deleteThread.start();
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Get the QueryMonitor authentication table name and validate it via AMSecurityUtil.matchTableNamePattern</li>
     *   <li>If the table name is valid, collect the script table IDs that have no entry in AM_QUERY_EXETIME_MAPPER</li>
     *   <li>Collect the attribute IDs above EnterpriseUtil.RANGE belonging to those tables</li>
     *   <li>In groups of 50 attribute IDs, build delete queries for the tables related to the attributes</li>
     *   <li>Add delete queries for table attributes and script tables once</li>
     *   <li>If the number of delete queries exceeds 500, execute them immediately and record the admin queries</li>
     *   <li>Execute the remaining delete queries and record the admin queries</li>
     *   <li>Set global configuration parameter am.qm.oldattributes.delete to true</li>
     *   <li>Catch exceptions during delete, log error message</li>
     *   <li>Print stack trace</li>
     *   <li>Always close the ResultSet if it is not null</li>
     * </ul>
     */
    private void deleteQMUnusableOldAttributes() {
        ResultSet rs = null;
        String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
        Vector<Integer> tableIDsList = new Vector<Integer>();
        Vector<Long> attIdsList = new Vector<Long>();
        boolean flag = true;
        try {
            queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
            if (queryTable != null) {
                String query = "SELECT st.TABLEID from " + queryTable + " args JOIN AM_SCRIPT_TABLES st ON st.SCRIPTID = args.RESOURCEID  LEFT JOIN AM_QUERY_EXETIME_MAPPER ex on st.SCRIPTID=ex.RESOURCEID and st.TABLEID=ex.TABLEID where ex.RESOURCEID is null";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    tableIDsList.add(rs.getInt("TABLEID"));
                }
                // The first ResultSet is closed here because rs is reused for the second query.
                // The finally block closes only the last one assigned.
                AMConnectionPool.closeResultSet(rs);

                String query2 = "SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE " + DBUtil.getCondition("GROUPID", tableIDsList) + " AND ATTRIBUTEID > " + EnterpriseUtil.RANGE;
                rs = AMConnectionPool.executeQueryStmt(query2);
                while (rs.next()) {
                    attIdsList.add(rs.getLong("ATTRIBUTEID"));
                }
                List<String> deleteQueries = new ArrayList<String>();
                List<String> deleteQueriesForAdmin = new ArrayList<String>();
                int groupSize = 50;
                // Attribute IDs are split into groups of 50 so each IN-style condition stays
                // bounded. With 120 IDs, numGroups is ceil(120/50) = 3, covering indexes 0–50,
                // 50–100 and 100–120. With no IDs, the loop never runs.
                int numGroups = (int) Math.ceil((double) attIdsList.size() / groupSize);
                Vector<Long> attids = new Vector<Long>();
                 for (int i = 0; i < numGroups; i++) {
                        int startIndex = i * groupSize;
                        int endIndex = Math.min(startIndex + groupSize, attIdsList.size());
                        attids = new Vector<Long>(attIdsList.subList(startIndex, endIndex));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE " + DBUtil.getCondition("CHILDID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ArchiverCAMConfig where " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES_EXT WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ArchiverConfig WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_RCAMAPPER WHERE " + DBUtil.getCondition("CHILD_RESOURCEATTRIBUTEMAPPERID", attids));
                        deleteQueriesForAdmin.add("delete from AM_RETRIES_CONFIG WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTETHRESHOLDMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTE", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTEACTIONMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTE", attids));
                        deleteQueriesForAdmin.add("delete from AM_PredefinedThreshold WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_PredefinedAction WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_CAM_DC_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_ANOMALYTHRESHOLDMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_WIDGET_ALLTYPES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_CONSECUTIVE_POLLSDATA WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        // The table-level deletes use the full tableIDsList, not the group, so
                        // they are added once, on the first pass. If no attribute IDs were found,
                        // the loop does not run and these deletes are never queued.
                        if(flag){
                                deleteQueries.add("delete from AM_TABLE_ATTRIBUTES WHERE " + DBUtil.getCondition("TABLEID", tableIDsList));
                                deleteQueries.add("delete from AM_SCRIPT_TABLES WHERE " + DBUtil.getCondition("TABLEID", tableIDsList));
                                flag = false;
                        }
                        // Each group adds 13 admin deletes and 5 plain deletes. The first group
                        // also adds the 2 table-level deletes, so the total is 20 after group 1
                        // and rises by 18 per group. It first passes 500 after group 28 (1400
                        // IDs), flushing a batch of 506.
                        if ((deleteQueries.size() + deleteQueriesForAdmin.size()) > 500) {
                            // The admin deletes are appended after the plain deletes, so one batch
                            // runs them all. Only the admin deletes are then recorded through
                            // addUpdateQueryToFile.
                            deleteQueries.addAll(deleteQueriesForAdmin);
                            AMBatchStmtExecutor.executeBatch(deleteQueries);
                            for (String qry : deleteQueriesForAdmin) {
                                EnterpriseUtil.addUpdateQueryToFile(qry);
                            }
                            deleteQueries.clear();
                            deleteQueriesForAdmin.clear();
                        }
                        attids.clear();
                }
                // This flushes whatever is left below the 500 threshold. It is skipped only when
                // every query was already flushed or none were built.
                if (!deleteQueries.isEmpty() || !deleteQueriesForAdmin.isEmpty()) {
                    deleteQueries.addAll(deleteQueriesForAdmin);
                    AMBatchStmtExecutor.executeBatch(deleteQueries);
                    for (String qry : deleteQueriesForAdmin) {
                        EnterpriseUtil.addUpdateQueryToFile(qry);
                    }
                }
               // The flag is set only when no exception escaped. It is also not set when the table
               // name fails validation, so the cleanup is tried again on a later run.
               DBUtil.insertIntoGlobalConfig("am.qm.oldattributes.delete", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributes() :: Error occured While deleting unusable old attributes present in QueryMonitor :: Error message - " + e.getMessage());
            e.printStackTrace();
        }finally{
            if(rs != null){
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Check plugin detection and global config via {@link PluginUtil#isPlugin()} and {@link DBUtil#hasGlobalConfigValue(String)}</li>
     *   <li>Proceed only when running as plugin and global config {@code am.user.scope.plugin.alarms.read} is absent</li>
     *   <li>For each plugin role (PluginAdmin, PluginDelAdmin, PluginOperator, PluginUser), insert an AppManager.Alarms.READ scope mapping</li>
     *   <li>Insert global config flag {@code am.user.scope.plugin.alarms.read = true}</li>
     *   <li>Catch exceptions during inserts, log error, and print stack trace</li>
     * </ul>
     */
    private void insertUserScopeForPluginAlarmsAPIReadOperation(){
        try{
            // hasGlobalConfigValue checks for presence, not value, so any stored entry stops the
            // inserts. The flag is written only after all four inserts. A failure partway leaves
            // earlier rows inserted and the flag unset.
            if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.alarms.read")) {
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Alarms.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Alarms.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Alarms.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Alarms.READ')");
                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.alarms.read", "true");
            }
        } catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginAlarmsAPIReadOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Skip update when global flag <code>am.redis.authcred.update</code> is already true</li>
     *   <li>Build target table name from <code>DataCollectionControllerUtil.getAuthenticationTableName("Redis")</code> and validate via <code>AMSecurityUtil.matchTableNamePattern</code>; continue only if not null</li>
     *   <li>Prepare query to select <code>resourceid</code> and decoded <code>password</code> from that table</li>
     *   <li>Prepare update statement to set <code>AuthenticationType</code> (with special char escaping) based on password emptiness (<code>DefaultAuth</code> vs <code>NoAuth</code>) for given resourceid</li>
     *   <li>Execute select on the table within the try block</li>
     *   <li>Get prepared statement for update</li>
     *   <li>For each row from query: read resourceid and password, set statement params accordingly and add to batch</li>
     *   <li>Execute batch update statements</li>
     *   <li>Add <code>am.redis.authcred.update</code> to global config as "true"</li>
     *   <li>Log the exception on error</li>
     *   <li>Close prepared statement and result set</li>
     * </ul>
     */
    public void updateAuthTypeForRedisMonitor(){
        ResultSet rs = null;
        PreparedStatement ps = null;
        String password = "";
        int resid = -1;
        if (!DBUtil.getGlobalConfigValueasBoolean("am.redis.authcred.update")) {
            String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("Redis");
            String sc = DBQueryUtil.getSpecialCharToAppend();
            queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
            if (queryTable != null) {
                String query = "SELECT resourceid," + DBQueryUtil.decode("password") + "as password from " + queryTable;
                // sc is the database-specific quote character, wrapped around the mixed-case
                // column name AuthenticationType.
                String updateAuthType = "UPDATE " + queryTable + " set " + sc+"AuthenticationType"+sc+" = ? where RESOURCEID = ?";
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    ps = AMConnectionPool.getPreparedStatement(updateAuthType);
                    while (rs.next()) {
                        resid = rs.getInt("resourceid");
                        password = rs.getString("password");
                        // A decoded password that is null or empty maps to NoAuth; any other value
                        // maps to DefaultAuth. Each row adds one batch entry keyed by its resource
                        // ID.
                        if (null != password && !"".equals(password)) {
                            ps.setString(1, "DefaultAuth");
                        } else {
                            ps.setString(1, "NoAuth");
                        }
                        ps.setInt(2, resid);
                        ps.addBatch();
                    }
                    AMConnectionPool.executeBatch(ps);
                    // The flag is written only after the batch succeeds. Any exception skips it,
                    // so the update is retried on a later run.
                    DBUtil.insertIntoGlobalConfig("am.redis.authcred.update", "true");

                }catch(Exception e){
                    AMLog.debug("AMServicePackFixes17 :: updateAuthTypeForRedisMonitor() :: Error occured While updating AuthType for Redis  :: Error message - ",e);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Set the global config key to <code>am.china.installation.setup</code></li>
     *   <li>Skip the update if data pre-population is in progress or the global config already has a value for this key</li>
     *   <li>Fetch installation country via <code>AppManagerUtil.getAPMInstallationCountry()</code></li>
     *   <li>Compute status as <code>true</code> when <code>SecurityUtil.isValid(country)</code> and country equals <code>China</code> ignoring case</li>
     *   <li>Insert global config entry with key and status value as string</li>
     *   <li>On exception, log error message</li>
     *   <li>Print stack trace</li>
     * </ul>
     */
    private void updateChinaInstallationStatusInGlobalConfig() {
        try {
            String globalConfigKey = "am.china.installation.setup";
            // Because presence is checked, a stored "false" is never recomputed.
            // Boolean.getBoolean is true only when that system property equals "true", ignoring
            // case.
            if (!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
                // An invalid or missing country yields false, which is stored as the string
                // "false". Only a value equal to China, ignoring case, yields "true".
                Boolean status = SecurityUtil.isValid(apmInstallationCountry) && "China".equalsIgnoreCase(apmInstallationCountry);
                DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(status));
            }
        } catch(Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: updateChinaInstallationStatusInGlobalConfig() :: Error occured While inserting China County Installation Status in AM_GlobalConfig Table. :: Error message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

	/**
	 * Sets the AgentType of existing Azure VM monitors to DiagnosticAgent when the AgentType column exists.
	 */
    public void updateExistingAzureVMMonitorsWithAgentType() {
        if (!DBUtil.hasGlobalConfigValue("am.azure.vm.update.agent.type")) {
            Long azureVMTypeId = -1L;
            PreparedStatement azureVMMonitorsStmt = null;
            ResultSet azureVMMonitorsRs = null;
            PreparedStatement updateAgentTypeStmt = null;
            try {
                // A null or non-numeric type ID makes parseLong throw. That is handled by the
                // outer catch, which leaves the flag unset.
                azureVMTypeId = Long.parseLong(Constants.getTypeId("AzureVirtualMachine"));
                if (azureVMTypeId != -1 && DBUtil.isColumnExists("AM_ARGS_" + azureVMTypeId, "AgentType")) {
                    String azureVMMonitorsQuery = "SELECT RESOURCEID FROM AM_ARGS_" + azureVMTypeId;
                    azureVMMonitorsStmt = AMConnectionPool.getPreparedStatement(azureVMMonitorsQuery);
                    azureVMMonitorsRs = azureVMMonitorsStmt.executeQuery();
                    // The UPDATE has no WHERE clause and sets every row at once. This check only
                    // ensures at least one Azure VM monitor exists before issuing it.
                    if (azureVMMonitorsRs.next()) {
                        try {
                            updateAgentTypeStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureVMTypeId + " SET " + DBQueryUtil.escapeDBColumn("AgentType") + "='DiagnosticAgent'");
                            updateAgentTypeStmt.executeUpdate();
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17::updateExistingAzureVMMonitorsWithAgentType()::Error in fetching and updating args table for azure virtual machine monitors");
                            e.printStackTrace();
                        }
                    }
                    // The flag is set even when the table has no rows or the inner update failed,
                    // because the inner catch does not rethrow. It is not set when the type ID is
                    // -1 or the AgentType column is absent.
                    DBUtil.insertIntoGlobalConfig("am.azure.vm.update.agent.type", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateExistingAzureVMMonitorsWithAgentType()::Error in getting type ID for 'AzureVirtualMachine' monitor type");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureVMMonitorsRs, azureVMMonitorsStmt);
                AMConnectionPool.closePreparedStatement(updateAgentTypeStmt);
            }
        }
    }

	/**
	 * Updates AzureAppService/AzureFunctions service and stop discovery for existing azure monitors. When only one of AzureAppService or AzureFunctions is selected, the other one is added to the selected services and to the stop discovery services. The update is done only if child monitors of the missing service are present.
	 */
    public void updateServicesAndStopDiscoveryForExistingAzureMonitors() {
        if (!DBUtil.hasGlobalConfigValue("am.azure.update.app.service.and.functions")) {
            String azureTypeId = null;
            PreparedStatement azureMonitorsStmt = null;
            ResultSet azureMonitorsRs = null;
            PreparedStatement updateServicesStmt = null;
            try {
                azureTypeId = Constants.getTypeId("MicrosoftAzure");
                if (azureTypeId != null && !"-1".equals(azureTypeId)) {
                    String azureMonitorsQuery = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("AzureServices") + ", " + DBQueryUtil.escapeDBColumn("AzureServicesToStopDiscovery") + " FROM AM_ARGS_" + azureTypeId;
                    azureMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
                    azureMonitorsRs = azureMonitorsStmt.executeQuery();
                    while (azureMonitorsRs.next()) {
                        String azureMonitorResID = null;
                        try {
                            String selectedServices = azureMonitorsRs.getString("AzureServices");
                            String stopDiscoveryServices = azureMonitorsRs.getString("AzureServicesToStopDiscovery");
                            azureMonitorResID = azureMonitorsRs.getString("RESOURCEID");
                            if (StringUtils.isNotBlank(selectedServices)) {
                                boolean hasAppService = selectedServices.contains("AzureAppService");
                                boolean hasFunctions = selectedServices.contains("AzureFunctions");
                                // The missing service is filled in only when exactly one of the
                                // two is selected. Both or neither gives "", which skips the row.
                                // The checks are substring matches on the comma-separated list.
                                String serviceToUpdate = hasAppService && !hasFunctions ? "AzureFunctions" : (hasFunctions && !hasAppService ? "AzureAppService" : "");
                                // A row is updated only if checkIfChildMonitorIsPresent returns
                                // true for the missing service.
                                if (StringUtils.isNotBlank(serviceToUpdate) && checkIfChildMonitorIsPresent(azureMonitorResID, serviceToUpdate)) {
                                    // The update statement is prepared lazily, on the first
                                    // qualifying row. It stays null when no row needs an update,
                                    // and the batch is then skipped.
                                    if (updateServicesStmt == null) {
                                        updateServicesStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureTypeId + " SET " + DBQueryUtil.escapeDBColumn("AzureServices") + "=?, " + DBQueryUtil.escapeDBColumn("AzureServicesToStopDiscovery") + "=?, " + DBQueryUtil.escapeDBColumn("AdvancedSettings") + "='True' WHERE RESOURCEID=?");
                                    }
                                    updateServicesStmt.setString(1, selectedServices + "," + serviceToUpdate);
                                    // Example: selected "AzureAppService,AzureSQL" with empty
                                    // stop-discovery becomes selected
                                    // "AzureAppService,AzureSQL,AzureFunctions" and stop-discovery
                                    // "AzureFunctions". AdvancedSettings is also forced to 'True'.
                                    updateServicesStmt.setString(2, stopDiscoveryServices != null && !stopDiscoveryServices.isEmpty() ? stopDiscoveryServices + "," + serviceToUpdate : serviceToUpdate);
                                    updateServicesStmt.setInt(3, Integer.parseInt(azureMonitorResID));
                                    updateServicesStmt.addBatch();
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17::updateServicesAndStopDiscoveryForExistingAzureMonitors()::Error in fetching and updating args table for azure monitor::Resource ID::" + azureMonitorResID);
                            e.printStackTrace();
                        }
                    }
                    if (updateServicesStmt != null) {
                        updateServicesStmt.executeBatch();
                    }
                    // The flag is set after the batch whether or not any row qualified, so this
                    // migration runs once per install.
                    DBUtil.insertIntoGlobalConfig("am.azure.update.app.service.and.functions", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateServicesAndStopDiscoveryForExistingAzureMonitors()::Error in getting type ID for 'MicrosoftAzure' monitor type");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureMonitorsRs, azureMonitorsStmt);
                AMConnectionPool.closePreparedStatement(updateServicesStmt);
            }
        }
    }


}
