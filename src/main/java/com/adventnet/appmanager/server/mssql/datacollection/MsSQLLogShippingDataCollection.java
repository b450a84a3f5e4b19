/*
 * Collects SQL Server log shipping state over a remote connection, stores it in the monitoring
 * database, and raises or clears threshold alerts from it. The primary-details and
 * secondary-details methods each run one query against msdb and batch-insert a row per database.
 * Each also fills an instance map of per-database display values plus running maximums, and
 * returns a database-to-monitor-server Properties.
 * insertOrUpdateLogShippingConfiguredDatabasesInSQLServer takes both Properties, upserts the
 * configuration table, and then applies thresholds from those instance maps, so the two detail
 * methods must run first on the same instance. checkAndRemoveLogShippingConfigurationfromAM takes
 * the map that method returns and deletes stored rows whose primary database no longer appears in
 * it.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * One instance carries state across the calls of a collection run for one resource: the maps the
 * detail methods fill are read later by applyThresholdforLogShippingDetails.
 */
public class MsSQLLogShippingDataCollection {

    /**
     * Connection to the monitored SQL Server; every msdb and sys.databases query runs through it,
     * while reads and writes of the AM_MSSQL_* tables go through AMConnectionPool instead.
     */
    Connection con = null;
    ResourceConfig obj = null;
    /**
     * Timestamp written into the COLLECTIONTIME column of every inserted or updated row and passed
     * to each threshold call, so all data from one run shares it.
     */
    long collectionTime = 0;
    /**
     * Threshold helper used by checkPatternMatch; applyThresholdforLogShippingDetails creates its
     * own local instance for the alert calls.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    /**
     * When true, each Statement created on con gets the timeout from
     * AMAutomaticPortChanger.getQueryTimeout() before it executes.
     */
    boolean enableQueryTimeOut = true;
    /**
     * Package-private; the caller supplies the open remote connection and the resource, and no
     * method here closes con.
     */
    MsSQLLogShippingDataCollection(Connection con, ResourceConfig obj, long collectionTime,AMThresholdApplier apply,boolean enableQueryTimeOut) {
        this.con=con;
        this.obj=obj;
        this.collectionTime=collectionTime;
        this.apply=apply;
        this.enableQueryTimeOut = enableQueryTimeOut;
    }

    /**
     * Maps the msdb session_status code to its label; a code without an entry yields null from
     * get, and that null flows into the display map or the stored status column. The labels, not
     * the codes, are what the status pattern matching compares.
     */
    public static Map<Integer, String> logShippingStatus = new HashMap<Integer, String>();
    /**
     * The secondary query's CASE expressions use the same codes, 1 for copy and 2 for restore.
     */
    public static Map<Integer, String> logShippingAgentType;

    static {
        logShippingStatus.put(0, "Starting");
        logShippingStatus.put(1, "Running");
        logShippingStatus.put(2, "Success");
        logShippingStatus.put(3, "Error");
        logShippingStatus.put(4, "Warning");
        logShippingAgentType = new HashMap<Integer, String>();
        logShippingAgentType.put(0, "Backup");
        logShippingAgentType.put(1, "Copy");
        logShippingAgentType.put(2, "Restore");
    }

    /**
     * Reads each log-shipping primary database known to msdb on the remote server and
     * batch-inserts one AM_MSSQL_LOGSHIPPING row per result row. It also records display values in
     * logShippingConfigPrimaryDbs, together with the largest minutes-since-backup under the key
     * maxTimeSinceBackup. Returns primary database name to monitor server for rows that name one.
     * Any SQL failure propagates after the finally block releases the statements.
     */
    public Properties insertLogShippingConfiguredPrimaryDatabaseDetails() throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement am_prepstmt = null;
        String logShippingQuery = "";
        String valArray = null;String val = null;
        // Largest non-null minutes-since-backup seen; stays 0 when no row has a value, and that 0
        // is what the backup threshold then receives.
        long maxTimeSinceBackup = 0;
        Properties monitorServerforPrimary = new Properties();
        // Start time for the elapsed-time log; after executeQuery the same variable holds the
        // duration.
        long executiontime = System.currentTimeMillis();
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            String append_query = " ";
            // Global setting listing sys.databases state codes to leave out; null, empty or none
            // means no filter, and the join below is not added.
            val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            if (val != null && !"".equals(val) && !"none".equals(val)) {
                // The comma-separated setting goes through AMSecurityUtil.splitAndParseAsLong, and
                // its returned string is spliced into the NOT IN list in place of the raw setting.
                valArray = AMSecurityUtil.splitAndParseAsLong(val,
                        ",", false);
                // The inner join drops primaries whose database state is in the excluded list, and
                // also primaries with no sys.databases row of the same name.
                append_query = " join sys.databases on databases.name = mp.primary_database and databases.state not IN("
                        + valArray + ") ";
            }
        // Joins each monitored primary to its newest history row, chosen by the IN subquery as the
        // top log_time plus session_status ordered by log_time, then session_status, descending.
        // errorlogtime is the latest error-detail time at or after that history time with
        // session_status 3 or more. errormessage concatenates those messages with FOR XML PATH,
        // and STUFF strips the leading space. DATEDIFF gives whole minutes since last_backup_date
        // as time.
        logShippingQuery = "select mp.primary_id,mp.primary_server,mp.last_backup_date, mp.primary_database,DATEDIFF (minute,mp.last_backup_date,getDate()) as time,mp.last_backup_file,history.log_time,session_status,monitor_server,history.agent_type,"
                + "errorlogtime=(Select max(log_time) from  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3), "
                + " errormessage= "
                + " STUFF(( SELECT ' '+ message as 'data()' FROM  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3 FOR XML PATH('') ), 1, 1, '')"
                + " from msdb..log_shipping_monitor_primary mp "+append_query+" left join msdb..log_shipping_primary_databases pdb on mp.primary_id =pdb.primary_id"
                + " left outer join msdb..log_shipping_monitor_history_detail as history on mp.primary_id=history.agent_id and (history.log_time+history.session_status) in"
                + " (select top 1 log_time+session_status from msdb..log_shipping_monitor_history_detail where mp.primary_id=agent_id order by log_time desc, session_status desc) order by mp.primary_database";
        rs = stmt.executeQuery(logShippingQuery);
        // Measures only query execution; reading rows and running the insert batch come after.
        executiontime = System.currentTimeMillis() - executiontime;
            AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertLogShippingConfiguredPrimaryDatabaseDetails()::"
                                           + "LogShippingConfigured PrimaryDatabase query executed in MSSQL after " + executiontime + "ms.");
        String prepQuery = "insert into AM_MSSQL_LOGSHIPPING" + " (RESOURCEID,DBNAME,AGENTTYPE,STATUS,TIMESINCEBACKUP,BACKUPFILE,LOGTIME,ERRORLOGTIME,ERRORMESSAGE,COLLECTIONTIME) " + " values(?,?,?,?,?,?,?,?,?,?)";
        // Statement on the monitoring database from the pool, reused for every row through
        // addBatch.
        am_prepstmt = AMConnectionPool.getPreparedStatement(prepQuery);
        while (rs.next()) {
            // Per-database display values keyed by UI resource keys; status and time fall back to
            // - when the source column is NULL.
            Map primaryDetails = new HashMap();
            // Rows without a monitor server are left out of the returned Properties, which matters
            // because Properties, being a Hashtable, rejects null values.
            if(rs.getString("monitor_server") != null) {
                monitorServerforPrimary.put(rs.getString("primary_database"), rs.getString("monitor_server"));
            }
            am_prepstmt.setInt(1, Integer.valueOf(obj.getresourceID()));
            am_prepstmt.setString(2, rs.getString("primary_database"));
           
            // getString is checked for null because getInt returns 0 for SQL NULL; here a NULL
            // agent_type is stored as 0 anyway.
            if(rs.getString("agent_type")!=null)
                am_prepstmt.setInt(3, rs.getInt("agent_type"));
            else
                am_prepstmt.setInt(3, 0);
            
            // A NULL status is stored as a TINYINT NULL and shown as -; otherwise the code is
            // stored and its label from logShippingStatus is shown.
            if(rs.getString("session_status")!=null){
                am_prepstmt.setInt(4, rs.getInt("session_status"));
                primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading",logShippingStatus.get(rs.getInt("session_status")));
            }
            else {
                primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading","-");
                am_prepstmt.setNull(4, Types.TINYINT);
            }
            
            
            // Minutes since the last backup, NULL when no backup date is recorded. For three rows
            // with times 15, 40 and NULL, the column gets 15, 40 and NULL, and maxTimeSinceBackup
            // ends at 40.
            if(rs.getString("time")!=null){
                am_prepstmt.setLong(5,rs.getLong("time"));
                if(rs.getLong("time") > maxTimeSinceBackup) {
                    maxTimeSinceBackup = rs.getLong("time");
                }
                primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit",rs.getLong("time"));
            }
            else {
                am_prepstmt.setNull(5, Types.BIGINT);
                primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit","-");
            }
            // Backup file, backup date, error time and error message are copied without null
            // checks.
            am_prepstmt.setString(6, rs.getString("last_backup_file"));
            am_prepstmt.setTimestamp(7, rs.getTimestamp("last_backup_date"));
            am_prepstmt.setTimestamp(8,rs.getTimestamp("errorlogtime"));
            am_prepstmt.setString(9, rs.getString("errormessage"));
            am_prepstmt.setLong(10, collectionTime);
            am_prepstmt.addBatch();
            // A repeated primary_database replaces the earlier entry here and in the returned
            // Properties, while each row was still batched for insert.
            logShippingConfigPrimaryDbs.put(rs.getString("primary_database"),primaryDetails);
        }
                // Stored alongside the database entries in the same map;
                // applyThresholdforLogShippingDetails unboxes it as a Long, so this put must
                // happen even when the result set is empty.
                logShippingConfigPrimaryDbs.put("maxTimeSinceBackup",maxTimeSinceBackup);
        // One round trip inserts all rows; with no rows the batch is empty.
        am_prepstmt.executeBatch();
        am_prepstmt.clearBatch();
            AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertLogShippingConfiguredPrimaryDatabaseDetails()::"
                                           + "LogShipping Configured Primary Database details inserted for the MS SQL resource " + obj.getResourceName());
        } finally {
            // Closes the pooled insert statement, then the remote result set and statement; close
            // failures of the latter two are only printed, so they do not replace an exception
            // from the try block.
            AMConnectionPool.closePreparedStatement(am_prepstmt);
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Key is primary_database and value is monitor_server;
        // insertOrUpdateLogShippingConfiguredDatabasesInSQLServer looks up primary_db in a
        // Properties of this shape when a row's Role is Primary.
        return monitorServerforPrimary;
    }

    /**
     * Database name to display-value map from the primary query, plus the maxTimeSinceBackup Long;
     * filled by insertLogShippingConfiguredPrimaryDatabaseDetails and read by
     * applyThresholdforLogShippingDetails.
     */
    private Map logShippingConfigPrimaryDbs = new HashMap();
    /**
     * Secondary database name to display-value map, plus the maxTimeSinceCopy, maxTimeSinceRestore
     * and maxRestoreLatency Longs read by the threshold step.
     */
    private Map logShippingConfigSecondaryDbs = new HashMap();

    /**
     * Reads every log-shipping secondary on the remote server with its latest copy and restore
     * outcome, and batch-inserts one AM_MSSQL_LOGSHIPPING_SECONDARYSERVER row per result row. It
     * also records display values in logShippingConfigSecondaryDbs, plus the largest time since
     * copy, time since restore and restore latency. Returns secondary database name to monitor
     * server.
     */
    public Properties insertLogShippingConfiguredSecondaryDatabaseDetails() throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement am_prepstmt = null;
        String logShippingQuery = "";
        // Running maximums over rows with non-null values; each stays 0 if no row has one.
        long maxTimeSinceCopy = 0;
        long maxTimeSinceRestore = 0;
        long maxRestoreLatency = 0;
        Properties monitorServerforSecondary = new Properties();
        long executiontime = System.currentTimeMillis();
        String valArray = null;String val = null;
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            String append_query = " ";
            val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            if (val != null && !"".equals(val) && !"none".equals(val)) {
                valArray = AMSecurityUtil.splitAndParseAsLong(val,
                        ",", false);
                // Same exclusion as in the primary query, matched on the secondary database name.
                append_query = " JOIN sys.databases on databases.name = ms.secondary_database and databases.state not IN("
                        + valArray + ") ";
            }
        // latest copy and restore entries are reported side by side per secondary
        logShippingQuery = "select ms.secondary_id,secondary_database,secondary_server,ms.primary_database,ms.primary_server,monitor_server"+
                                               ",ms.last_copied_file,last_restored_file,ms.last_copied_date,last_restored_date,last_restored_latency"+
                                               ",DATEDIFF (minute,ms.last_copied_date,getDate()) as time_since_copy,DATEDIFF (minute,last_restored_date,getDate()) as time_since_restore"+
                                               ",copied_status,copy_session_id,copy_logtime,restore_status,restore_session_id,restore_logtime "+
                                                ",restoreerrormessage = STUFF(( select ' ' + t.restore_error_msg as 'data()' from ( select case agent_type when 2 then message else null end as  restore_error_msg "+
                                                    		 "from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (restore_session_id) ) as t FOR XML PATH('') ), 1, 1, '')"+
                                                    ",copyerrormessage = STUFF(( select ' ' + t.copy_error_msg as 'data()' from ( select case agent_type when 1 then message else null end as  copy_error_msg "+
                                                         "from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (copy_session_id) ) as t FOR XML PATH('') ), 1, 1, '')"+
                                                    ", copy_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=1 and session_id=copy_session_id)"+
                                                    ",restore_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=2 and session_id=restore_session_id)"+
                                                  " from msdb..log_shipping_monitor_secondary ms "+append_query+"left join  msdb..log_shipping_secondary secdetails on ms.secondary_id =secdetails.secondary_id"+
                                                  " left join (select t.agent_id,max(t.copied_status) as copied_status,max(t.copy_session_id) as copy_session_id,max(t.copy_logtime) as copy_logtime,max(t.restore_status) as restore_status,max(t.restore_session_id) as restore_session_id,max(t.restore_logtime) as restore_logtime from (select case agent_type when 1 then max(session_status) else null end as copied_status,case agent_type when 1 then session_id else null end as copy_session_id,case agent_type when 1 then max(log_time) else null end as copy_logtime,case agent_type when 2 then max(session_status) else null end as restore_status,case agent_type when 2 then session_id else null end as restore_session_id,case agent_type when 2 then max(log_time) else null end as restore_logtime,agent_id from msdb..log_shipping_monitor_history_detail  where log_time in (select max(log_time) from msdb..log_shipping_monitor_history_detail where agent_type in (1,2) group by agent_type,agent_id)  group by agent_id,agent_type,session_id  ) as t group by agent_id) history on ms.secondary_id=history.agent_id";
        // For each agent, the derived history table takes the history rows at the newest log_time
        // of each copy or restore agent type. CASE splits the copy and restore values into
        // separate columns, and max collapses them to one row per agent_id. The error columns then
        // read msdb error details only for the copy and restore session_ids found there, so errors
        // from older sessions are not reported.
        rs = stmt.executeQuery(logShippingQuery);
        executiontime = System.currentTimeMillis() - executiontime;
            AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertLogShippingConfiguredSecondaryDatabaseDetails()::"
                                           + "LogShippingConfigured SecondaryDatabase query executed in MSSQL after " + executiontime + "ms.");
        // Eighteen parameters in column order; statuses go in as label text, unlike the numeric
        // STATUS of the primary table.
        String prepQuery = "insert into AM_MSSQL_LOGSHIPPING_SECONDARYSERVER" + " (RESOURCEID,DBNAME,COPIEDFILE,RESTOREDFILE,COPIEDTIME,RESTOREDTIME,TIMESINCECOPY,TIMESINCERESTORE,RESTORELATENCY,RESTORESTATUS,COPYSTATUS,AGENTTYPE,COPY_ERRORLOGTIME,"
                + "RESTORE_ERRORLOGTIME,COPY_ERRORMESSAGE,RESTORE_ERRORMESSAGE,COLLECTIONTIME,SECONDARYSERVER) " + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        am_prepstmt = AMConnectionPool.getPreparedStatement(prepQuery);
        while (rs.next()) {
            // Null monitor servers are skipped for the same reason as in the primary method.
            if(rs.getString("monitor_server") != null) {
                monitorServerforSecondary.put(rs.getString("secondary_database"), rs.getString("monitor_server"));
            }
            Map secondaryDetails = new HashMap();
            am_prepstmt.setInt(1, Integer.valueOf(obj.getresourceID()));
            am_prepstmt.setString(2, rs.getString("secondary_database"));
            am_prepstmt.setString(3, rs.getString("last_copied_file"));
            am_prepstmt.setString(4, rs.getString("last_restored_file"));
            am_prepstmt.setTimestamp(5, rs.getTimestamp("last_copied_date"));
            am_prepstmt.setTimestamp(6, rs.getTimestamp("last_restored_date"));
            // Each numeric column is null-checked through getString before getLong, which would
            // return 0 for NULL; a NULL is stored as a BIGINT NULL and shown as -.
            if(rs.getString("time_since_copy")==null){
                am_prepstmt.setNull(7, Types.BIGINT);
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit","-");
            }
            else{
                am_prepstmt.setLong(7,rs.getLong("time_since_copy"));
                // Only non-null values compete for the maximum; copy ages 5 and 30 give
                // maxTimeSinceCopy 30.
                if(rs.getLong("time_since_copy") > maxTimeSinceCopy) {
                    maxTimeSinceCopy = rs.getLong("time_since_copy");
                }
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit",rs.getLong("time_since_copy"));
            }
            
            if(rs.getString("time_since_restore")==null){
                am_prepstmt.setNull(8, Types.BIGINT);
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit","-");
            }
                
                else {
                am_prepstmt.setLong(8,rs.getLong("time_since_restore"));
                if(rs.getLong("time_since_restore") > maxTimeSinceRestore) {
                    maxTimeSinceRestore = rs.getLong("time_since_restore");
                }
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit",rs.getLong("time_since_restore"));
            }
            
            if(rs.getString("last_restored_latency")==null){
                am_prepstmt.setNull(9, Types.BIGINT);
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit","-");
            }
            else{
                am_prepstmt.setLong(9, rs.getLong("last_restored_latency"));
                if(rs.getLong("last_restored_latency") > maxRestoreLatency) {
                    maxRestoreLatency = rs.getLong("last_restored_latency");
                }
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit",rs.getLong("last_restored_latency"));
            }
            
            // When restore_status is NULL, the bound value is the null from getString; otherwise
            // the code is turned into its label, and a code with no label binds null too.
            if(rs.getString("restore_status")==null){
                am_prepstmt.setString(10,rs.getString("restore_status"));
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus","-");
            }
            else{
                am_prepstmt.setString(10,logShippingStatus.get(rs.getInt("restore_status")));
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus",logShippingStatus.get(rs.getInt("restore_status")));
            }
            
            // Copy status follows the same rule as restore status.
            if(rs.getString("copied_status")==null){
                am_prepstmt.setString(11,rs.getString("copied_status"));
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus","-");
            }
            else{
                am_prepstmt.setString(11, logShippingStatus.get(rs.getInt("copied_status")));
                secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus",logShippingStatus.get(rs.getInt("copied_status")));
            }
            
            // Every secondary row is stored with the fixed agent type Restore, whatever copy or
            // restore data it holds.
            am_prepstmt.setString(12,"Restore");
            am_prepstmt.setTimestamp(13,rs.getTimestamp("copy_errorlogtime"));
            am_prepstmt.setTimestamp(14,rs.getTimestamp("restore_errorlogtime"));
            am_prepstmt.setString(15,rs.getString("copyerrormessage"));
            am_prepstmt.setString(16,rs.getString("restoreerrormessage"));
            am_prepstmt.setLong(17, collectionTime);
            am_prepstmt.setString(18, rs.getString("secondary_server"));
            am_prepstmt.addBatch();
            // Keyed by secondary database; a repeat replaces the earlier display map.
            logShippingConfigSecondaryDbs.put(rs.getString("secondary_database"),secondaryDetails);
        }
        

        // Maximums are stored even for an empty result, so the Long casts in
        // applyThresholdforLogShippingDetails find a value.
        logShippingConfigSecondaryDbs.put("maxTimeSinceCopy",maxTimeSinceCopy);
        logShippingConfigSecondaryDbs.put("maxTimeSinceRestore",maxTimeSinceRestore);
        logShippingConfigSecondaryDbs.put("maxRestoreLatency",maxRestoreLatency);
        am_prepstmt.executeBatch();
        am_prepstmt.clearBatch();
            AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertLogShippingConfiguredSecondaryDatabaseDetails()::"
                                           + "LogShipping Configured Secondary Database details inserted for the MS SQL resource " + obj.getResourceName());
        } finally {
            AMConnectionPool.closePreparedStatement(am_prepstmt);
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return monitorServerforSecondary;

    }
    
    

    /**
     * Reads the stored configuration for this resource, then runs a full-outer-join query over the
     * msdb primary, secondary and primary-secondaries tables to list every pairing with a role.
     * New pairings are inserted into AM_MSSQL_LOGSHIPPING_CONFIGURATION and changed ones updated.
     * Afterward it applies thresholds when any pairing was found, or clears the five log shipping
     * alerts when none was. Returns primary database to secondary server.
     */
    public Map insertOrUpdateLogShippingConfiguredDatabasesInSQLServer(Properties monitorServerforPrimary,Properties monitorServerforSecondary) throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement am_prepstmt = null;
        ResultSet rs1 = null;
        String logShippingQuery = "";
        // One display map per result row, later enriched and passed to
        // applyThresholdforLogShippingDetails.
        List logShippingConfigDBList = new ArrayList();
        Map logShippingdatabases = new HashMap();
        // Stored configuration keyed by resource id, secondary server and secondary database
        // joined with #@@#; each remote result row is matched against it by the same key.
        Map logshippingconfiguration = new HashMap();
        long executiontime = System.currentTimeMillis();
        try {
            // get the configurations
             rs1=AMConnectionPool.executeQueryStmt("select RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE" +
                                      " from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID="+obj.getresourceID());
             while(rs1.next())
             {
                	   Map h = new HashMap();
                	   h.put("PrimaryServer", rs1.getString("PRIMARYSERVER"));
                	   h.put("PrimaryDatabase", rs1.getString("PRIMARYDATABASE"));
                	   h.put("MonitorServer",rs1.getString("MONITORSERVER"));
                	   h.put("Role", rs1.getString("ROLE"));
                	   // Resource 101, secondary server SRV2 and database Sales give the key
                	   // 101#@@#SRV2#@@#Sales.
                	   logshippingconfiguration.put(rs1.getString("RESOURCEID")+"#@@#"+rs1.getString("SECONDARYSERVER")+"#@@#"+rs1.getString("SECONDARYDATABASE"),h);
             }
              
             
        } catch (Exception ex) {
            // A failed read is only printed; the map is then empty or partial, and rows it lacks
            // are treated as new and inserted.
            ex.printStackTrace();
        }finally {

            AMConnectionPool.closeResultSet(rs1);
       }
        String valArray = null;String val = null;
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            // Timer restarted so the logged duration covers only the remote query, not the
            // configuration read above.
            executiontime = System.currentTimeMillis();
            val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            // Two query forms. With exclusions set, rows are inner-joined to sys.databases on this
            // server, Role comes from which local database name matches, and monitor_server is
            // always -. Without exclusions, Role is Monitor when both a primary and a secondary
            // monitor row exist, Primary when only the primary row does, else Secondary, and
            // Monitor rows report @@SERVERNAME.
            if (val != null && !"".equals(val) && !"none".equals(val)) {
                valArray = AMSecurityUtil.splitAndParseAsLong(val,
                        ",", false);
                // Each CASE picks the first non-null name across the joined tables for primary_db,
                // primary_server, secondary_db and secondary_server; the full outer joins keep
                // rows present in only one table.
                logShippingQuery = "select distinct case when prim.primary_database= secd.primary_database then prim.primary_database when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db,case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server,case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db,case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server,case when secd.secondary_database is not null and s.name=secd.secondary_database then 'Secondary' when prim.primary_database is not null and s.name=prim.primary_database then 'Primary' end as Role, '-'  as monitor_server from msdb..log_shipping_monitor_primary prim full outer join  msdb..log_shipping_monitor_secondary secd on prim.primary_server=secd.primary_server and prim.primary_database=secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on secddetail.primary_id=prim.primary_id JOIN sys.databases as s ON (s.name = prim.primary_database or s.name = secd.secondary_database) and s.state not IN("
                        + valArray + ") ";
            } else {
        logShippingQuery = "select distinct case when prim.primary_database= secd.primary_database then prim.primary_database when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db,case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server,case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db,case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server, case when prim.primary_database is not null and secd.primary_database is not null then 'Monitor' when prim.primary_database is not null and secd.primary_database is null then 'Primary' else 'Secondary' end as Role,case when prim.primary_database is not null and secd.primary_database is not null then @@SERVERNAME else '-' end as monitor_server from msdb..log_shipping_monitor_primary prim full outer join  msdb..log_shipping_monitor_secondary secd on prim.primary_server=secd.primary_server and prim.primary_database=secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on secddetail.primary_id=prim.primary_id";
            }
        rs = stmt.executeQuery(logShippingQuery);
        executiontime = System.currentTimeMillis() - executiontime;
            AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::"
                                           + "LogShipping Configured database query executed in MSSQL after " + executiontime + "ms.");
        String updateQuery = "update AM_MSSQL_LOGSHIPPING_CONFIGURATION set PRIMARYSERVER = ?, PRIMARYDATABASE = ?, MONITORSERVER = ?, ROLE = ? ,COLLECTIONTIME = ? where RESOURCEID = ? and SECONDARYSERVER = ? and SECONDARYDATABASE = ? ";
        String insertQuery = "insert into AM_MSSQL_LOGSHIPPING_CONFIGURATION" + " (RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE,COLLECTIONTIME) " + " values(?,?,?,?,?,?,?,?)";
            
        // Each row yields one pairing; the monitor server is resolved first because it takes part
        // in the change comparison.
        while (rs.next()) {
        	String monitorServerName = "";
        	// For -, the name comes from the Properties built by the detail methods, looked up by
        	// primary_db for a Primary row and by secondary_db for a Secondary row; any other role
        	// or a missing key leaves it empty.
        	if(rs.getString("monitor_server").equals("-")) {
        		String role = rs.getString("Role");
        		if (role.equals("Primary")) {
        			if (monitorServerforPrimary.containsKey(rs.getString("primary_db"))) {
        				monitorServerName = (String) monitorServerforPrimary.get(rs.getString("primary_db"));
        			}
        		} else if (role.equals("Secondary")) {
        			if (monitorServerforSecondary.containsKey(rs.getString("secondary_db"))) {
        				monitorServerName = (String) monitorServerforSecondary.get(rs.getString("secondary_db"));
        			}
        		}
        	}else {
        		monitorServerName = rs.getString("monitor_server");
        	}
            // A repeated primary_db keeps the last secondary_server;
            // checkAndRemoveLogShippingConfigurationfromAM uses only the keys.
            logShippingdatabases.put(rs.getString("primary_db"),rs.getString("secondary_server"));
            Map logShippingDetails = new HashMap();
            logShippingDetails.put("am.webclient.mssql.logshippingdetails.primarydb",rs.getString("primary_db"));
            logShippingDetails.put("am.webclient.mssql.logshippingdetails.secondarydb",rs.getString("secondary_db"));
            logShippingDetails.put("am.webclient.mssql.availabilityreplica.role.text",rs.getString("Role"));
            // Added before the unchanged check below, so skipped rows still take part in threshold
            // evaluation and keep their primary database in the returned map.
            logShippingConfigDBList.add(logShippingDetails);
            String secondaryConfigdetails = obj.getresourceID()+"#@@#"+rs.getString("secondary_server")+"#@@#"+rs.getString("secondary_db");
            if(logshippingconfiguration != null && logshippingconfiguration.containsKey(secondaryConfigdetails)) {
            	Map h = (Map)logshippingconfiguration.get(secondaryConfigdetails);
            	// When primary server, primary database, monitor server and role all equal the
            	// stored values, nothing is written, and COLLECTIONTIME keeps its earlier value.
            	if(h.get("PrimaryServer").equals(rs.getString("primary_server")) && h.get("PrimaryDatabase").equals(rs.getString("primary_db")) && h.get("MonitorServer").equals(monitorServerName) && h.get("Role").equals(rs.getString("Role"))) {
            		continue;
            	}
            	// A changed pairing is updated in place by resource, secondary server and
            	// secondary database, the same fields that built the lookup key.
            	am_prepstmt = AMConnectionPool.getPreparedStatement(updateQuery);
            	am_prepstmt.setString(1, rs.getString("primary_server"));
                am_prepstmt.setString(2, rs.getString("primary_db"));
                am_prepstmt.setString(3,monitorServerName);
                am_prepstmt.setString(4,rs.getString("Role"));
                am_prepstmt.setLong(5, collectionTime);
                am_prepstmt.setInt(6, Integer.valueOf(obj.getresourceID()));
                am_prepstmt.setString(7, rs.getString("secondary_server"));
                am_prepstmt.setString(8, rs.getString("secondary_db"));
                am_prepstmt.executeUpdate();
                am_prepstmt.clearParameters();
                AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::"
                    + "update query for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully " + obj.getResourceName());
                // Each row's statement is closed after use; the finally block closes whichever one
                // was assigned last.
                am_prepstmt.close();	
            }else {
            	// No stored row has this key, so the pairing is inserted.
            	am_prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
		        am_prepstmt.setInt(1, Integer.valueOf(obj.getresourceID()));
		        am_prepstmt.setString(2, rs.getString("primary_server"));
		        am_prepstmt.setString(3, rs.getString("primary_db"));
		        am_prepstmt.setString(4,rs.getString("secondary_server"));
		        am_prepstmt.setString(5,rs.getString("secondary_db"));
		        am_prepstmt.setString(6,monitorServerName);
		        am_prepstmt.setString(7,rs.getString("Role"));
		        am_prepstmt.setLong(8, collectionTime);
		        am_prepstmt.executeUpdate();
		        am_prepstmt.clearParameters();
                AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::"
                    + "insert query for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully " + obj.getResourceName());
                am_prepstmt.close();
            }
        }
            AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::"
                                           + "Inserted LogShipping Configured Databases in the MSSQL resource " + obj.getResourceName());
        
        // With pairings present, thresholds use the maps from the detail methods; with none, the
        // alerts for all five log shipping attributes are cleared, so none stay raised.
        if ( logShippingConfigDBList.size() > 0 ) {
        	applyThresholdforLogShippingDetails(logShippingConfigDBList);
        }else {
        	// The same five attribute ids that applyThresholdforLogShippingDetails evaluates:
        	// status, time since backup, time since copy, time since restore and restore latency.
        	int  []logshippingattributes = { 3860, 3861, 71082,
        			71083, 71084 };
        	for (Integer attid : logshippingattributes) {
				// Alert keys take the form resourceId_attributeId, for example 101_3860.
				FaultUtil.clearAlert(obj.getresourceID() + "_" + attid);
			}
        }
        } finally {
            AMConnectionPool.closePreparedStatement(am_prepstmt);
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return logShippingdatabases;
    }

    /**
     * Merges each pairing's display map with the primary or secondary details by role and collects
     * the distinct status labels. It then evaluates the status attribute by pattern matching and
     * the four time attributes against the maximums. Both detail methods must have filled
     * logShippingConfigPrimaryDbs and logShippingConfigSecondaryDbs on this instance, because the
     * maximums are read with Long casts and unboxed.
     */
    public void applyThresholdforLogShippingDetails(List logShippingConfigDBList) {
        // This local instance shadows the field; the alert calls below use it, while
        // checkPatternMatch still uses the field.
        AMThresholdApplier apply = new AMThresholdApplier();
        StringBuffer statuscriticalmessagen = new StringBuffer();
        String statuscriticalmessage = "";
        StringBuffer backupcriticalmessagen = new StringBuffer();
        String backuptimecriticalmessagen = "";
        StringBuffer copycriticalmessagen = new StringBuffer();
        String copyTimecriticalmessagen = "";
        StringBuffer restoretimecriticalmessagen = new StringBuffer();
        String restoreTimecriticalmessagen = "";
        StringBuffer restoreLatencycriticalmessagen = new StringBuffer();
        String restoreLatencycriticalmessage = "";
        // Distinct status labels across all pairings in first-seen order; it can hold - for
        // missing statuses.
        List status = new ArrayList();
        // Read again here so that Monitor rows get backup details only when no database states are
        // excluded.
        String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
        for(int i=0;i<logShippingConfigDBList.size();i++) {
        Map logshippingDbs = (Map)logShippingConfigDBList.get(i);
        String role = (String) logshippingDbs.get("am.webclient.mssql.availabilityreplica.role.text");
        String primarydb = (String) logshippingDbs.get("am.webclient.mssql.logshippingdetails.primarydb");
        String bkupSt=null,cpySt=null,restSt=null;
        // A Primary row takes the backup status and time, and its copy and restore columns are set
        // to NA; a primary with no detail entry is left as it was.
        if ("Primary".equalsIgnoreCase(role)) {
            if(logShippingConfigPrimaryDbs.containsKey(primarydb)) {
                logshippingDbs.putAll((Map)logShippingConfigPrimaryDbs.get(primarydb));
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit","NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit","NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit","NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.copystatus","NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.restorestatus","NA");
                bkupSt=(String)((Map)logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading");
                if(!status.contains(bkupSt))
                    status.add(bkupSt);
                    
            }
            
        }else if ("Secondary".equalsIgnoreCase(role) || "Monitor".equalsIgnoreCase(role)) {
            // Secondary and Monitor rows take copy and restore values by secondary database and
            // add both labels to status.
            String secondarydb=(String) logshippingDbs.get("am.webclient.mssql.logshippingdetails.secondarydb");
            if(logShippingConfigSecondaryDbs.containsKey(secondarydb)) {
                logshippingDbs.putAll((Map)logShippingConfigSecondaryDbs.get(secondarydb));
                cpySt=(String)((Map)logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.copystatus");
                restSt=(String)((Map)logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.restorestatus");
                if(!status.contains(cpySt))
                    status.add(cpySt);
                
                if(!status.contains(restSt))
                    status.add(restSt);
            }
            
            if ("Monitor".equalsIgnoreCase(role) && (val == null || "".equals(val) || "none".equals(val))) { // backup details only when no offline databases are excluded
                if(logShippingConfigPrimaryDbs.containsKey(primarydb)) {
                  logshippingDbs.putAll((Map)logShippingConfigPrimaryDbs.get(primarydb));
                  bkupSt=(String)((Map)logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading");
                  if(!status.contains(bkupSt))
                      status.add(bkupSt);
                }
            } else {
                // Reached by every Secondary row, and by Monitor rows when exclusions are set, so
                // their backup columns read NA.
                logshippingDbs.put("am.webclient.oracle.backUPJobs.column.status.heading","NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit","NA");
          }
          }
        }
          
          //check threshold for logshipping status.
        String entity = AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()),"3860");
        HashMap<String,String> p = null;
        String statusValue = "";
        boolean status_critical = false, status_warning = false, status_clear = false;
        // Without a threshold profile for attribute 3860, the flags stay false and statusValue
        // stays empty.
        if (entity != null) {
            p = AMCacheHandler.getThresholdProfile(entity);
	        List<String> severityValue = new ArrayList<String>();
	        //check critical threshold
	        status_critical = checkPatternMatch(severityValue, status, p.get("CRITICALTHRESHOLDCONDITION"), p.get("CRITICALTHRESHOLDVALUE"));
	        //check warning threshold
	        if(!status_critical) {
	        	status_warning = checkPatternMatch(severityValue, status, p.get("WARNINGTHRESHOLDCONDITION"), p.get("WARNINGTHRESHOLDVALUE"));
	        }
	        //check clear severity threshold
	        if(!status_critical && !status_warning) {
	        	status_clear = checkPatternMatch(severityValue, status, p.get("INFOTHRESHOLDCONDITION"), p.get("INFOTHRESHOLDVALUE"));
	        }
	        // Critical is tried first, warning only if critical did not match, and clear only if
	        // neither did; the first check that matched left its deciding label at the head of
	        // severityValue, and that label is used.
	        statusValue = severityValue.isEmpty() ? "" : severityValue.get(0);
        }

        //columns for pdf report
        List<String> columnsListForPDFReport = new ArrayList<String>();
        // Order matters: the indexes 5 to 8 passed to the time threshold calls point at the four
        // time columns in this list.
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.primarydb");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.secondarydb");
        columnsListForPDFReport.add("am.webclient.oracle.backUPJobs.column.status.heading");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.copystatus");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.restorestatus");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit");   
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit");   
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit");   
        
        //Apply threshold for status.
        if ((status_critical || status_warning) && statuscriticalmessagen.length() > 0) {
      	  statuscriticalmessage = GenURLForHTML.genURLForDBMonitors(statuscriticalmessagen, obj.getResourceName(), "MSSQL", "Log Shipping Status");
        }
        // The status pattern threshold gets the label chosen above, or an empty string when
        // nothing matched or no profile exists.
        apply.applyPatternMatcher(obj.getresourceID(), 3860, statusValue, collectionTime, statuscriticalmessage);
        
        //Apply threshold for backup time
        backupcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, String.valueOf(((Long)logShippingConfigPrimaryDbs.get("maxTimeSinceBackup")).longValue()),
            "3861", columnsListForPDFReport, 5);            
        
        //copy time threshold
        copycriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceCopy")).longValue()),
            "71082", columnsListForPDFReport, 6);   

         //restore time threshold
        restoretimecriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceRestore")).longValue()),
            "71083", columnsListForPDFReport, 7); 
                   
        //Restore latency threshold
        restoreLatencycriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxRestoreLatency")).longValue()),
            "71084", columnsListForPDFReport, 8); 
             
          // Each checkThresholdAttributeLevelAndGenReportData call above passes the pairings, the
          // relevant maximum, and its time column's index 5, 6, 7 or 8 in columnsListForPDFReport.
          // A non-empty result goes through GenURLForHTML.genURLForDBMonitors to form the alert
          // message; an empty one leaves the message empty.
          if(backupcriticalmessagen.length()>0)
              backuptimecriticalmessagen = GenURLForHTML.genURLForDBMonitors(backupcriticalmessagen, obj.getResourceName(), "MSSQL", "Time Since Backup");
          // The threshold compares the single largest minutes-since-backup across all primaries,
          // so one lagging database is enough to cross it; ages 10 and 95 are judged as 95.
          apply.applyThreshold(obj.getresourceID(),3861, (((Long)logShippingConfigPrimaryDbs.get("maxTimeSinceBackup")).longValue()), collectionTime, backuptimecriticalmessagen);
          
          if(copycriticalmessagen.length()>0)
              copyTimecriticalmessagen = GenURLForHTML.genURLForDBMonitors(copycriticalmessagen, obj.getResourceName(), "MSSQL", "Time Since Copy");
          // Copy, restore and latency thresholds follow the same pattern, using the secondary
          // maximums.
          apply.applyThreshold(obj.getresourceID(), 71082, (((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceCopy")).longValue()), collectionTime, copyTimecriticalmessagen);

          if(restoretimecriticalmessagen.length()>0)
              restoreTimecriticalmessagen = GenURLForHTML.genURLForDBMonitors(restoretimecriticalmessagen, obj.getResourceName(), "MSSQL", "Time Since Restore");
          apply.applyThreshold(obj.getresourceID(), 71083, (((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceRestore")).longValue()), collectionTime, restoreTimecriticalmessagen);

          if(restoreLatencycriticalmessagen.length()>0) 
              restoreLatencycriticalmessage = GenURLForHTML.genURLForDBMonitors(restoreLatencycriticalmessagen, obj.getResourceName(), "MSSQL", "Restore Latency");
          apply.applyThreshold(obj.getresourceID(), 71084, (((Long)logShippingConfigSecondaryDbs.get("maxRestoreLatency")).longValue()), collectionTime, restoreLatencycriticalmessage);
        
        AMLog.info("MSSQL[" + obj.getresourceID() + "]::applyThresholdforLogShippingDetails()::"
                                       + "Threshold is applied for LogShipping Attributes in MSSQL resource " + obj.getResourceName());
    }
    
    /**
     * Deletes stored configuration rows for this resource whose PRIMARYDATABASE is not a key of
     * logShippingdatabases, then the matching detail rows from the secondary and primary data
     * tables. The obj parameter shadows the field. Errors are printed and logged at debug level,
     * never thrown.
     */
    public void checkAndRemoveLogShippingConfigurationfromAM(ResourceConfig obj,Map logShippingdatabases) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Names queued for deletion from the data tables, filled while the removed configuration
        // rows are found.
        Vector primaryDBName = new Vector();
        Vector secondaryDBName = new Vector();
        try {
            rs=AMConnectionPool.executeQueryStmt("select * from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID="+obj.getresourceID());
            ps = AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where SECONDARYDATABASE =? and SECONDARYSERVER =? and RESOURCEID= ?");
            while(rs.next()){
                // A primary database missing from the current map marks the row as removed; with a
                // stored Sales row and a map holding only HR, the Sales row is deleted.
                if(!logShippingdatabases.containsKey(rs.getString("PRIMARYDATABASE"))){
                    // Rows whose role is not Secondary also queue their primary database for
                    // AM_MSSQL_LOGSHIPPING cleanup; every removed row queues its secondary
                    // database.
                    if(!rs.getString("ROLE").equals("Secondary"))
                        primaryDBName.add(rs.getString("PRIMARYDATABASE"));
                    secondaryDBName.add(rs.getString("SECONDARYDATABASE"));
                    //add the bulk delete addbatch 
                    ps.setString(1,rs.getString("SECONDARYDATABASE"));
                    ps.setString(2,rs.getString("SECONDARYSERVER"));
                    ps.setInt(3, obj.getresourceID());
                    ps.addBatch();
                }
            }
            //execute the bulk delete
            ps.executeBatch();
            // The configuration deletes run as one batch before the data-table deletes, so a later
            // failure does not undo them.
            ps.clearBatch();
            // Caught separately so these failures get their own log message; the configuration
            // rows are already gone at this point.
            try {
                if (!secondaryDBName.isEmpty()) {
                    AMConnectionPool.closePreparedStatement(ps);
                    // The IN clause has one placeholder per queued name, bound from index 1; a
                    // name queued twice is simply bound twice.
                    ps = AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where DBNAME "
                            + DBQueryUtil.getInPreparedStmt(secondaryDBName.size()) + " and RESOURCEID=" + obj.getresourceID());
                    for(int i=0;i<secondaryDBName.size();i++) {
                        ps.setString(i + 1, (String)secondaryDBName.get(i));
                    }
                    ps.executeUpdate();
                }
                if (!primaryDBName.isEmpty()) {
                    AMConnectionPool.closePreparedStatement(ps);
                    // Primary data rows are removed the same way, by name and resource.
                    ps = AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING where DBNAME "
                            + DBQueryUtil.getInPreparedStmt(primaryDBName.size()) + " and RESOURCEID=" + obj.getresourceID());
                    for(int i=0;i<primaryDBName.size();i++) {
                        ps.setString(i + 1, (String)primaryDBName.get(i));
                    }
                    ps.executeUpdate();
                }
            }catch(Exception ex) {
                AMLog.debug("MSSQL[" + obj.getresourceID() + "]::checkAndRemoveLogShippingConfigurationfromAM()::"
                                               + "Problem in deleting removed LOGSHIPPING Data tables for the MSSQL resource " + obj.getResourceName() + " due to error : " + ex.getMessage());
                ex.printStackTrace();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            AMLog.debug("MSSQL[" + obj.getresourceID() + "]::checkAndRemoveLogShippingConfigurationfromAM()::"
                                           + "Problem in deleting removed LOGSHIPPING CONFIGURATION for the MSSQL resource " + obj.getResourceName() + " due to error : " + ex.getMessage());
        }finally {
            // Releases the result set and the last prepared statement on every path.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);   
        }
    }
    
    /**
     * Reports whether the status labels satisfy one threshold condition and appends the label that
     * decided it to severityValue. For CT, QL, SW and EW, the first status that checkForMatch
     * reports as matched decides. For any other condition, every status must match, and the first
     * status is recorded. For example, with status [Success, Error] and a condition outside those
     * four, both must match for true.
     */
    public boolean checkPatternMatch(List severityValue, List status, String condition, String thresholdValue) {
    	boolean toreturn = false;
        // Counts matches for the conditions where every label must match.
        int ct=0;
    	HashMap thresholdMatch = null;
    	for (int j=0; j < status.size(); j++) {
        	// Uses the field apply, not the local instance in applyThresholdforLogShippingDetails.
        	thresholdMatch = apply.checkForMatch((String)status.get(j), condition, thresholdValue);
        	if (condition.equals("CT") || condition.equals("QL") || condition.equals("SW") || condition.equals("EW")) {
        		if (thresholdMatch != null && Boolean.parseBoolean(thresholdMatch.get("isMatched").toString())) {
        			severityValue.add((String)status.get(j));
        			toreturn = true;
        			break;
        		}
        	} else {
        		if (thresholdMatch != null && Boolean.parseBoolean(thresholdMatch.get("isMatched").toString())) {
                            ++ct;
                        }
        	}
        }
    	// For the other conditions, true only when the match count equals the number of labels, as
    	// with 2 of 2.
    	if (!toreturn && status.size()==ct) {
    		toreturn = true;
    		severityValue.add((String)status.get(0));
    	}
    	return toreturn;
    }
}
