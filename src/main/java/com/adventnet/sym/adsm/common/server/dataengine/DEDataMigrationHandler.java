/*
 * Moves legacy audit tables from the relational database into data-engine repositories in batches,
 * then drops or empties the source tables once a batch is accepted. Each run lists the pending
 * tables from AUDMetaTable, groups them by base category and sends them five at a time. For each
 * batch it dumps every table to a tab-separated file, hands the file list to the node, and reads
 * back error and document counts. The current batch is mirrored into ongoing.meta before each
 * step, so an interrupted run can be resolved at the next start. Finished batches are appended to
 * completed.meta, failed tables go to skip.meta, and running totals are saved to the node as an
 * underscore-joined status string.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.cp.WrappedConnection;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.backupdata.Backup;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskState;
import com.adventnet.sym.adsm.common.server.backgroundtasks.DEDataMigrationBgTask;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.engine.node.DENode;
import com.calvodex.dataengine.controller.engine.node.XNode;
import com.zoho.cp.LogicalConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * Holds the state of one migration run. The counters loaded from the status string carry over
 * between runs. The batch counters start at zero in each run. One instance owns the background
 * task that calls migrateLegacyData.
 */
public class DEDataMigrationHandler {

    // INFO : migration/ongoing.meta should contain only one batch at any point of time
    // INFO : migration/completed.meta should contain the list of success and failed tables
    // INFO : skip.meta should contain list of failed tables
    // INFO : migration_err should contain failed table dump files

    private static final String    MIGRATION_DIR      = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "migration" + File.separator;
    /**
     * Read only by moveDumpFilesToErrDir, which creates the directory on first use. Like
     * MIGRATION_DIR, it is fixed from the server.home property when the class loads.
     */
    private static final String    MIGRATION_ERR_DIR  = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "migration_err" + File.separator;
    /**
     * Holds at most one JSON object at a time: the batch in progress. The file is truncated to
     * empty once the batch has been recorded in the completed list.
     */
    private static final String    ONGOING_STATUS_FILE   = MIGRATION_DIR + "ongoing.meta";
    /**
     * Append-only plain-text log of finished batches plus a closing summary block;
     * downloadExportFile streams it to clients.
     */
    private static final String    COMPLETED_STATUS_FILE = MIGRATION_DIR + "completed.meta";
    /**
     * One table name per line, appended by addToSkipList and read back by getSkipList so that
     * later runs exclude those tables.
     */
    private static final String    SKIP_FILE          = MIGRATION_DIR + "skip.meta";

    /**
     * Catalogue table whose TABLE_NAME column gives a table's category and whose LOOKUP_TABLENAME
     * column names the physical table that holds the rows.
     */
    private static final String    AUDMETATABLE       = "AUDMetaTable";
    private static final String    CREATION_TIME      = "CREATION_TIME";
    /**
     * Key names shared by the JSON in ongoing.meta and the labels written to completed.meta.
     */
    private static final String    NODE_RESPONSE      = "NODE_RESPONSE";
    private static final String    TABLE_LIST         = "TABLE_LIST";
    private static final String    STATUS             = "STATUS";

    /**
     * Batch steps in order: DUMPING, DE_REQUEST_SENT, then DROPPING_TABLE or ADDING_TO_SKIP_LIST,
     * ending in SUCCESS or ERROR. The two RETRY values mark batches whose tables stay in place for
     * the next run.
     */
    private static final String    STATUS_DUMPING     = "DUMPING";
    private static final String    STATUS_DE_REQUEST_SENT      = "DE_REQUEST_SENT";
    private static final String    STATUS_DROPPING_TABLE       = "DROPPING_TABLE";
    private static final String    STATUS_ADDING_TO_SKIP_LIST  = "ADDING_TO_SKIP_LIST";
    private static final String    STATUS_SUCCESS              = "SUCCESS";
    private static final String    STATUS_ERROR                = "ERROR";
    private static final String    STATUS_RETRY_DUMP           = "RETRY_DUMP";
    private static final String    STATUS_RETRY_PROCESS        = "RETRY_PROCESS";
    
    private static final Logger                  LOGGER   = Logger.getLogger("DataEngineLogger");
    private DENode                               deNode;
    private DEDataMigrationBgTask                migrationTask;
    private String[]                             migrationCatList;
    private OngoingTask                          ongoingTask = null;
    /**
     * Only "migrate" or "success" are assigned; it becomes the first token of the status string.
     */
    private String                               migrationState = "migrate";
    private long                                 migrationStartTime;
    /**
     * Total pending tables at the first run. It is kept across runs so progress is measured
     * against the original count.
     */
    private int                                  initialTotalTableCount = 0;
    private int                                  totalMigratedTableCount = 0;
    private int                                  totalSkippedTableCount = 0;
    /**
     * Counts consecutive runs in which no batch succeeded. It is stored as the last token of the
     * in-progress status string.
     */
    private int                                  retryCount = 0;

    // transient
    private int                                  currentProcessedBatchCount = 0;
    /**
     * Counts batches that were fully indexed, or partly indexed with their failed tables moved to
     * the skip list.
     */
    private int                                  currentSuccessBatchCount = 0;
    
    /**
     * Builds the handler from the saved status string, whose six underscore-separated tokens are
     * state, start time, initial count, migrated count, skipped count and retry count. For
     * example, "migrate_1000_40_10_2_1" resumes with 40 initial tables, 10 migrated, 2 skipped and
     * retry 1. Any other token count starts fresh with the current time. The state token is never
     * read, so the state always starts as "migrate".
     */
    public DEDataMigrationHandler(DENode deNode, String migrationStr) throws Exception {
    	AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();  
        this.deNode = deNode;
        // Four source tables. getTableList turns only the two names without an underscore into
        // categories; the "_0" tables fall into those same categories through getBaseTable.
        this.migrationCatList = new String[]{"AUDFileAuditInfo", "AUDFileAuditInfo_0", "AUDLogonInfo", "AUDLogonInfo_0"};
        // Creates the migration directory and empty status files so that OngoingTask.load and the
        // append writers find them.
        initStatusFiles();
        String[] tokens = migrationStr.split("_");
        if (tokens.length == 6) {
            this.migrationState = "migrate";
            this.migrationStartTime   = Long.parseLong(tokens[1]);
            this.initialTotalTableCount = Integer.parseInt(tokens[2]);
            this.totalMigratedTableCount = Integer.parseInt(tokens[3]);
            this.totalSkippedTableCount  = Integer.parseInt(tokens[4]);
            this.retryCount = Integer.parseInt(tokens[5]);
        } else {
            this.migrationState = "migrate";
            this.migrationStartTime = System.currentTimeMillis();
            this.initialTotalTableCount = 0;
            this.totalMigratedTableCount = 0;
            this.totalSkippedTableCount = 0;
            this.retryCount = 0;
        };
        this.currentProcessedBatchCount = 0;
        this.currentSuccessBatchCount = 0;
        migrationTask = new DEDataMigrationBgTask(1L, rb.getString("adap.DataEngine.data_migration_text"), this);
    }

    /**
     * Creates only what is missing. skip.meta is not created here; getSkipList treats a missing
     * file as an empty list.
     */
    public void initStatusFiles() throws IOException {
        File migrationDir = new File(MIGRATION_DIR);
        if (!migrationDir.exists()) {
            migrationDir.mkdirs();
        }
        File statusFile = new File(ONGOING_STATUS_FILE);
        if (!statusFile.exists()) {
            statusFile.createNewFile();
        }
        File completedFile = new File(COMPLETED_STATUS_FILE);
        if (!completedFile.exists()) {
            completedFile.createNewFile();
        }
    }

    /**
     * Queues the task prepared in the constructor. The task is expected to call back into
     * migrateLegacyData on the background thread.
     */
    public void migrateLegacyDataAsBgTask() throws Exception {
        BgTaskManager.getInstance().addTaskAndStart(migrationTask);
    }

    /**
     * Returns the text before the first underscore, so "AUDLogonInfo_0" and "AUDLogonInfo_xyz"
     * both map to "AUDLogonInfo". A name without an underscore is returned unchanged.
     */
    private String getBaseTable(String i) {
        if(i.contains("_")){
            return i.substring(0,i.indexOf("_"));
        }
        return i;
    }

    /**
     * Runs one full migration pass. It returns normally when every batch succeeds or when the user
     * cancels. It throws on low disk space, on a failed request to the node, or when any batch
     * fails, so that the caller can schedule another pass.
     */
    public void migrateLegacyData() throws Exception {
        LOGGER.info("DE Data-Migration :: STARTED data migration");
        // Resolves the batch left by an interrupted run first, so that tables the node already
        // accepted are deleted before the pending list is built and are not sent again.
        validateOldOngoingTask();
        deleteDumpFiles(); // deletes only legacy dump files
        // Gives one list per category, each in the order produced by getTableList. Skipped and
        // already-emptied tables are left out.
        ArrayList<ArrayList<String>> metaTableList = getTableList(migrationCatList);
        int listLen = 0;
        int maxlen = 0;
        int typeslen = metaTableList.size();
        // listLen is the number of pending tables across all categories. maxlen is the longest
        // category list, which bounds the batch loop.
        for(int i =0; i<typeslen; i++){
            int temp = metaTableList.get(i).size();
            if(temp>maxlen){
                maxlen = temp;
            }
            listLen = listLen + temp;
        }
        
        // Zero means no earlier run has stored a total, so this pass fixes the baseline and saves
        // it at once.
        if (this.initialTotalTableCount == 0) {
            this.initialTotalTableCount = listLen;
            updateMigrateLegacyDataStatus(false);
        }

        int batchSize = 5;
        int j;
        int completedCount = 0;
        String dbServer = CommonUtil.getDBServerName();
        String encoding = null;
        char splitBy = '\t';
        boolean isCancelled = false;
        boolean isCancelledDueToSpace = false;
        boolean isCancelledDueToConnectErr = false;
        // Free space is measured on the volume holding product.home, or server.home when
        // product.home is not set.
        String serverDirPath = System.getProperty("product.home") == null ? System.getProperty("server.home") : System.getProperty("product.home");
        File serverDir = new File(serverDirPath);
        long thresholdSpace = 10l*1024*1024*1024; // 10GB
        LOGGER.info("DE Data-Migration :: Initial Migration Start Time : " + migrationStartTime);
        LOGGER.info("DE Data-Migration :: Table Count at initial Time : " + initialTotalTableCount);
        LOGGER.info("DE Data-Migration :: Successfully Migrated Tables Count : " + totalMigratedTableCount);
        LOGGER.info("DE Data-Migration :: Skipped Tables Count : " + totalSkippedTableCount);
        LOGGER.info("DE Data-Migration :: Retry Count : " + retryCount);
        LOGGER.info("DE Data-Migration :: Pending Tables to Migrate Count : " + listLen);
        
        // The encoding must match what dumpTable writes for each server. MySQL leaves it null, so
        // the node receives null.
        if (dbServer.equals("mssql")) {
            encoding = "UTF-16";
        }else if(dbServer.equals("postgres")){
            encoding = "UTF-8";
        }
        
        // Goes through the categories in rounds of five tables each. With category lists of 12 and
        // 3 tables, round i=0 sends 5 and 3 tables, i=5 sends 5 from the first list, and i=10
        // sends the last 2, which makes four batches.
        for(int i =0; i<maxlen; i+=batchSize){
            for(j=0; j<typeslen; j++){
                if(metaTableList.get(j).size()>i){
                    // Cancellation is checked before each batch, so a batch already sent is always
                    // allowed to finish.
                    if (migrationTask.getExecutionState() == BgTaskState.CANCELLING) {
                        isCancelled = true;
                        break;
                    }
                    this.currentProcessedBatchCount++;
                    try {
                        // Checked before each batch. A break here only leaves the category loop;
                        // the flag stops the outer loop below.
                        Long freeSpace = serverDir.getUsableSpace();
                        LOGGER.info("DE Data-Migration :: Free Space : " + freeSpace + " Bytes, " + freeSpace / (1024L * 1024L) + " MB");
                        if (freeSpace < thresholdSpace) {
                            // stop dumping and migrating due to space issue
                            isCancelledDueToSpace = true;
                            break;
                        }
                        long creationTime = System.currentTimeMillis();
                        // Trims the last batch of a category. A list of 12 tables at i=10 gives
                        // bSize 2.
                        int bSize = batchSize;
                        if(metaTableList.get(j).size()-i<batchSize){
                            bSize = metaTableList.get(j).size()-i;
                        }
                        JSONArray processFileList = new JSONArray();    
                        JSONArray processTableNameList = new JSONArray();    
                        try {
                            for(int k=i;k<i+bSize;k++){
                                String tableName = metaTableList.get(j).get(k);
                                // Dump paths follow the table name, and dumpTable writes to these
                                // same paths, so the list sent to the node matches the files on
                                // disk.
                                processFileList.put(MIGRATION_DIR + tableName + ".csv");
                                processTableNameList.put(tableName);
                            }

                            // Update dump status in ongoing task
                            ongoingTask = new OngoingTask(creationTime, processTableNameList, STATUS_DUMPING);
                        
                            for(int k=0; k<processTableNameList.length(); k++){
                                dumpTable(processTableNameList.get(k).toString());
                            }
                            LOGGER.info("DE Data-Migration :: Dumped tables : " + processFileList);
                        } catch (Throwable th) { // catch all the exceptions from here
                            // A dump failure records the batch as RETRY_DUMP, removes partial
                            // files and moves to the next category. The batch is counted as
                            // processed but not as successful, so the run will end by throwing.
                            LOGGER.severe("DE Data-Migration :: Dumping Exception : " + th.getMessage());
                            th.printStackTrace();
                            ongoingTask.status(STATUS_RETRY_DUMP);
                            ongoingTask.nodeResponse("{\"status\":\"DUMP Exception : " + th.getMessage() + "\"}");
                            ongoingTask.updateToCompletedList();
                            ongoingTask.clear();
                            deleteDumpFiles(); // deletes only legacy dump files
                            continue;
                        }
                        
                        JSONObject jResp = new JSONObject();
                        try {
                            // The status is written before the request, so an interrupted run
                            // knows it must ask the node whether this creation time was stored.
                            ongoingTask.status(STATUS_DE_REQUEST_SENT);
                            // The target repository is looked up from the base name of the batch's
                            // first table; every table in a batch comes from the same category
                            // list. The creation time gives the batch an identity the node can
                            // later be asked about.
                            jResp = deNode.DR().addMigrationData(DE.DR().getDataRepositoryByLegacyName(getBaseTable( metaTableList.get(j).get(i) )), processFileList, creationTime, encoding, splitBy);
                        } catch (Throwable th) { // catch all the exceptions from here
                            // The ongoing record is left with DE_REQUEST_SENT and is not cleared,
                            // so validateOldOngoingTask checks this batch against the node on the
                            // next start. The whole pass then stops.
                            LOGGER.severe("DE Data-Migration :: Connect Exception : " + th.getMessage());
                            th.printStackTrace();
                            isCancelledDueToConnectErr = true;
                            break;
                        }
                        try {
                            if (jResp != null && jResp.has("error_count")) {
                                int errorCount = jResp.getInt("error_count");
                                int indexedCount = jResp.getInt("indexed_doc_count");
                                int actualDocCount = jResp.getInt("actual_doc_count");
                                int lineCount = jResp.getInt("line_count");
                                
                                // Full success: no errors and every expected document indexed. The
                                // source tables are deleted and the migrated total is saved before
                                // the status becomes SUCCESS.
                                if (errorCount == 0 && indexedCount == actualDocCount) {
                                    this.currentSuccessBatchCount++;
                                    ongoingTask.status(STATUS_DROPPING_TABLE);
                                    deleteTable(processTableNameList);
                                    this.totalMigratedTableCount = this.totalMigratedTableCount + processTableNameList.length();
                                    updateMigrateLegacyDataStatus(false);
                                    ongoingTask.status(STATUS_SUCCESS);
                                } else if (errorCount > 0 && errorCount < lineCount) {
                                    this.currentSuccessBatchCount++;
                                    ongoingTask.status(STATUS_ADDING_TO_SKIP_LIST);
                                    addToSkipList(processTableNameList);
                                    updateMigrateLegacyDataStatus(false);
                                    ongoingTask.status(STATUS_ERROR);
                                } else {
                                    // Covers errors on every line and zero errors with missing
                                    // documents. The tables are left untouched so that the next
                                    // run sends them again.
                                    LOGGER.severe("DE Data-Migration :: Unknown Error! [indexed doc_count : " + indexedCount + "] [errorCount : " + errorCount + "]");
                                    ongoingTask.status(STATUS_RETRY_PROCESS);
                                }
                            } else {
                                LOGGER.severe("DE Data-Migration :: Error! Resp : " + jResp);
                                ongoingTask.status(STATUS_RETRY_PROCESS);
                            }
                        } catch (Throwable th) { // catch all the exceptions from here
                            LOGGER.severe("DE Data-Migration :: Result Process Exception : " + th.getMessage());
                            th.printStackTrace();
                            ongoingTask.status(STATUS_RETRY_PROCESS);
                        } finally {
                            // Dump files are removed after every request, whatever the outcome, so
                            // the next batch starts with an empty directory.
                            deleteDumpFiles(); // deletes only legacy dump files
                        }
                        // The next batch's request needs ongoing.meta empty again, so the record
                        // is appended to the completed list and cleared here. Progress is a share
                        // of listLen: with 15 pending tables and 10 completed, it is about 66.7
                        // percent.
                        completedCount = completedCount + bSize;
                        ongoingTask.nodeResponse(jResp.toString());
                        ongoingTask.updateToCompletedList();
                        ongoingTask.clear();
                        migrationTask.getTaskEstimator().setTaskCompletePercent((100f/listLen)*completedCount);
                    } catch (Throwable th) { // catch all the exceptions from here
                        // Any failure in the bookkeeping above marks the batch ERROR. It is not
                        // counted as a success, so the run ends by throwing.
                        LOGGER.severe("DE Data-Migration :: Batch Process Exception : " + th.getMessage());
                        th.printStackTrace();
                        ongoingTask.status(STATUS_ERROR);
                        ongoingTask.nodeResponse("{\"status\":\"BATCH Exception : " + th.getMessage() + "\"}");
                        ongoingTask.updateToCompletedList();
                        ongoingTask.clear();
                    } finally {
                        // Once any batch in this run has succeeded, the saved retry count goes
                        // back to zero.
                        if (this.currentSuccessBatchCount > 0 && this.retryCount > 0) {
                            // reset retry count
                            this.retryCount = 0;
                            updateMigrateLegacyDataStatus(false);
                        }
                    }

                }
            } 
            if(isCancelled || isCancelledDueToSpace || isCancelledDueToConnectErr) {
                break;
            }
        }
        // A plain user cancellation falls through without an exception. Low space and a failed
        // node request throw with a message for the caller.
        if(isCancelled || isCancelledDueToSpace || isCancelledDueToConnectErr) { // stopped by cancellation, low disk space or a connect error
            LOGGER.info("DE Data-Migration :: STOPPED data migration!");
            if(isCancelledDueToSpace){
                throw new Exception("Exception occurred while migrating data to DataEngine! Need atleast 10 GB free space for migrating data!");
            } else if (isCancelledDueToConnectErr) {
                throw new Exception("Exception occurred while migrating data to DataEngine! Some error occurred while processing data in the XNode!");
            }
        } else {
            LOGGER.info("DE Data-Migration :: COMPLETED data migration!");
            // Raises the saved retry count only when this run attempted batches and none of them
            // succeeded.
            if (this.currentProcessedBatchCount > 0 && this.currentSuccessBatchCount == 0) {
                // increment retry count if nothing is successfully migrated
                this.retryCount += 1;
            }
            // Throws after saving the counters, so the state stays "migrate" and the next run
            // picks up the tables that are left.
            if (this.currentProcessedBatchCount != this.currentSuccessBatchCount) {
                // retry the migration if any batch in this run has failed
                updateMigrateLegacyDataStatus(false); // keep the status as migrate only
                throw new Exception("Exception occurred while migrating data to DataEngine! [total_batch_count : " + this.currentProcessedBatchCount + "] [err_batch_count : " + (this.currentProcessedBatchCount - this.currentSuccessBatchCount) + "]");
            } else {
                // we reach here if all tables are migrated
                this.migrationState = "success"; // Move migration to success status
                updateMigrateLegacyDataStatus(true);
            }
        }
    }

    /**
     * Settles the batch left in ongoing.meta by an earlier run. A finished status is only logged
     * to the completed list. Any other status asks the node whether the batch's creation time was
     * stored. A creation time of -1 marks a cleared record, which is skipped. In every case the
     * file is emptied afterwards.
     */
    private void validateOldOngoingTask() throws Exception {
        ongoingTask = OngoingTask.load();
        LOGGER.info("DE Data-Migration :: Validating old ongoing task");
        if (ongoingTask != null) {
            ongoingTask.log();
            // Statuses starting with ERROR, as well as SUCCESS, mean that the earlier run already
            // acted on the node's reply. Only the completed-list entry may still be missing.
            if (ongoingTask.creationTime != -1 && (ongoingTask.status.equalsIgnoreCase(STATUS_SUCCESS) || ongoingTask.status.startsWith(STATUS_ERROR))) {
                LOGGER.info("DE Data-Migration :: Old ongoing task has status as success/failure, so adding to completed list");
                ongoingTask.updateToCompletedList();
            } else if (ongoingTask.creationTime != -1) {
                LOGGER.info("DE Data-Migration :: Checking DataEngine for status task  with creation time - " + ongoingTask.creationTime);
                String firstTableName = ongoingTask.tableList.optString(0);
                // The node looks up the batch by repository and creation time. The repository
                // comes from the first table's base name, as it did when the batch was sent.
                JSONObject jResp = deNode.DR().validateMigrationData(DE.DR().getDataRepositoryByLegacyName(getBaseTable( firstTableName )), ongoingTask.creationTime);
                // A migration_status of 0 is taken as stored. The tables are then counted and
                // deleted, the same way a fresh full success is handled.
                if (jResp.has("migration_status") && jResp.getInt("migration_status") == 0) {
                    LOGGER.info("DE Data-Migration :: Old task status - success");
                    this.totalMigratedTableCount = this.totalMigratedTableCount + ongoingTask.tableList.length();
                    updateMigrateLegacyDataStatus(false); // update success count
                    deleteTable(ongoingTask.tableList);
                    
                    ongoingTask.status(STATUS_SUCCESS);
                    ongoingTask.nodeResponse("{\"status\":\"success\"}");
                    ongoingTask.updateToCompletedList();
                } else {
                    // The tables are left alone; they are still listed in AUDMetaTable, so
                    // getTableList returns them again and they are re-sent.
                    LOGGER.info("DE Data-Migration :: Old task status - failure");
                }
            }
            ongoingTask.clear();
        } else {
            LOGGER.info("DE Data-Migration :: Old ongoing task does not exist!");
        }
        LOGGER.info("DE Data-Migration :: Completed validating old ongoing task!");
    }

    /**
     * Writes tab-separated data for one table to MIGRATION_DIR/<table>.csv, using a method chosen
     * by the database server. Other server names write nothing.
     */
    public void dumpTable(String tableName) throws Exception {
        String dbServer = CommonUtil.getDBServerName();
        String csvFilePath = MIGRATION_DIR + tableName + ".csv";
        File csvFile = new File(csvFilePath);
        if (dbServer.equals("mssql")) {
            mssqlCopyToCsv(tableName, csvFile.getAbsolutePath());
        } else if (dbServer.equals("mysql")) {
            // Backslashes in the path are doubled because the path is placed inside a quoted SQL
            // string literal.
            csvFilePath = csvFile.getAbsolutePath().replace("\\", "\\\\");
            String copyQuery = "SELECT * INTO OUTFILE \"" + csvFilePath + "\" FIELDS TERMINATED BY '\t' OPTIONALLY ENCLOSED BY '\"' LINES TERMINATED BY '\n' FROM " + tableName;
            copyToCsv(copyQuery);
        } else if (dbServer.equals("postgres")) {
            pgsqlCopyToCsv(tableName, null, csvFile.getAbsolutePath(), false, '\t', "UTF-8");
        }
    }

    /**
     * Streams a PostgreSQL COPY of the table into the file through a 4 MB buffer. With no column
     * order, a tab delimiter, UTF-8 and no escape, the command reads COPY <table> TO STDOUT WITH
     * NULL '' DELIMITER '<tab>' ENCODING 'UTF-8' CSV QUOTE '"'. Empty fields stand for SQL NULL.
     */
    public static void pgsqlCopyToCsv(String tableName, String columnOrder, String fileName, boolean isCsvEscape, Character delimeter, String encoding) throws Exception {
        CopyManager copyManager = null;
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            try (FileOutputStream fos = new FileOutputStream(fileName);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 1024 * 1024 * 4)) {
                BaseConnection baseConnection = null;
                // CopyManager needs the driver's own connection, so the pooled wrapper is
                // unwrapped to its physical connection first.
                if (connection instanceof WrappedConnection) {
                    LogicalConnection logicalConnection = (LogicalConnection) ((WrappedConnection) connection).getConnection(0);
                    baseConnection = (BaseConnection) logicalConnection.getPhysicalConnection();
                } else {
                    LogicalConnection logicalConnection = (LogicalConnection) connection;
                    baseConnection = (BaseConnection) logicalConnection.getPhysicalConnection();
                }
                StringBuilder sb = new StringBuilder();
                sb.append("COPY ").append(tableName);
                if (columnOrder != null) {
                    sb.append(" ( " + columnOrder + ")");
                }
                sb.append(" TO STDOUT WITH NULL '' ");

                if (delimeter != null) {
                    sb.append(" DELIMITER '" + delimeter + "' ");
                }
                if (encoding != null) {
                    sb.append(" ENCODING '" + encoding + "' ");
                }
                sb.append(" CSV QUOTE '\"'");
                if (isCsvEscape) {
                    sb.append("csv escape '\\\\' force quote *");
                }
                copyManager = new CopyManager(baseConnection);
                LOGGER.fine("Query to write data into file " + sb.toString());
                copyManager.copyOut(sb.toString(), bos);
            }
        }
    }

    /**
     * Runs a statement whose side effect writes the dump file. The statement and the connection
     * are closed in the finally block even when execution fails, and the failure is rethrown.
     */
    private void copyToCsv(String sqlQuery) throws Exception {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            statement.execute(sqlQuery);
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Dumps a SQL Server table either with the bcp tool or through a row-archiving helper. Any
     * exception is logged with the built command and rethrown, which makes the caller treat the
     * batch as a dump failure.
     */
    private void mssqlCopyToCsv(String tableName, String csvFilePath) throws Exception {
        String backupQuery = null;
        try {
            if (MssqlUtil.getInstance().getIsBCPNeeded()) {
                String bcpDir = System.getProperty("server.dir").replace("\\", "\\\\") + "\\\\bin";
                Boolean isWinAuth = ChangeDBServer.isWinAuthType();
                HashMap dbparams = ChangeDBServer.getDBDetails("mssql");
                
                String dbServer = (String) dbparams.get("HOST");
                String dbName = (String) dbparams.get("DATABASE");
                String dbUser = (String) dbparams.get("USERNAME");
                String dbPass = (String) dbparams.get("PASSWORD");
                String instanceName = (String) dbparams.get("INSTANCENAME");
                String dbPort = (String) dbparams.get("PORT");

                // Builds a cmd /c line that runs bcp with a SELECT on the table in the configured
                // database, writing with queryout to the given path.
                backupQuery = "cmd /c \"\"" + bcpDir + "\\\\bcp.exe\"  \"SELECT * FROM [" + dbName + "].dbo." + tableName + "\" queryout \"" + csvFilePath + "\" -S " + dbServer;

                // A named instance is appended as host\instance; otherwise a port is appended as
                // host,port.
                if (instanceName != null && !instanceName.equals("")) {
                    backupQuery = backupQuery + "\\" + instanceName;
                } else if (dbPort != null && !dbPort.equals("")) {
                    backupQuery = backupQuery + "," + dbPort;
                }
                if (isWinAuth) {
                    backupQuery = backupQuery + " -T ";
                } else {
                    backupQuery = backupQuery + " -U " + dbUser;
                }
                // Sets custom field and row terminators and closes the quote opened before the bcp
                // path.
                backupQuery = backupQuery + " -t \"|**|\" -r \"|**|**|\\n\" -w -E -q -d " + dbName + "\"";
                MssqlUtil.getInstance();
                Backup.executeCommand(backupQuery);
            } else {
                int rowCount = MssqlUtil.getInstance().archiveTablesForSQLServer(tableName, csvFilePath, 25000);
                // A result of -1 is only logged and nothing is thrown, so the caller goes on to
                // send whatever file exists.
                if (rowCount == -1) {
                    LOGGER.info("CopyToCSV Failed for table : " + tableName);
                }
            }
        } catch (Exception ex) {
                LOGGER.info("CopyToCSV Failed for Query : " + backupQuery);
                ex.printStackTrace();
                throw ex;
        }
    }

    /**
     * Builds one list per category from the names without an underscore. Catalogue rows whose
     * TABLE_NAME is in the given names are added to these lists, except rows whose lookup table is
     * skipped or is one of the given names. Each non-empty main table that is not skipped is then
     * put at the front of its category's list.
     */
    public ArrayList<ArrayList<String>> getTableList(String[] tableList) throws Exception {
        ArrayList<ArrayList<String>>    resultList              = new ArrayList<ArrayList<String>>();        
        
        JSONObject                      getIndex                = new JSONObject();
        ArrayList<String>               skipList                = getSkipList();
        // Sized for every skipped name plus every given name. The given names are excluded from
        // the catalogue rows because main tables are handled separately below.
        String[]                        skipStrList             = new String[skipList.size() + tableList.length];

        int                             index                   = 0;
        for(int i = 0; i<tableList.length; i++){
            if(!tableList[i].contains("_")){
                resultList.add(new ArrayList<String>());
                // Maps each category name to its list position, so "AUDFileAuditInfo" maps to 0
                // and "AUDLogonInfo" maps to 1.
                getIndex.put(tableList[i],index++);
            }
        }
        int skipListSize = skipList.size();
        LOGGER.info("DE Data-Migration :: Skipping " + skipListSize + " tables!");
        for(index=0; index<skipListSize; index++) {
            skipStrList[index] = skipList.get(index);
            LOGGER.info("DE Data-Migration :: Skipping table - " + skipStrList[index]);
        }
        for (int i=0; i<tableList.length; i++){
            skipStrList[index++] = tableList[i];
        }

        SelectQuery                        stquery                 = null;
        Criteria                           criteria                = null;
        DataObject                         dataObject              = null;
        Iterator                           rowIterator             = null;
        Row                                row                     = null;
        String                             tableName               = null;

        stquery = new SelectQueryImpl(Table.getTable(AUDMETATABLE));
        criteria = new Criteria(Column.getColumn(AUDMETATABLE, "TABLE_NAME"), tableList, QueryConstants.IN);
        criteria = criteria.and(new Criteria(Column.getColumn(AUDMETATABLE, "LOOKUP_TABLENAME"), skipStrList, QueryConstants.NOT_IN));
        // The catalogue rows are read sorted on START_TIME, and that order becomes the order in
        // which the batches are sent.
        stquery.addSortColumn(new SortColumn(Column.getColumn(AUDMETATABLE, "START_TIME"), false));
        stquery.setCriteria(criteria);
        stquery.addSelectColumn(Column.getColumn(AUDMETATABLE, "TABLE_NAME"));
        stquery.addSelectColumn(Column.getColumn(AUDMETATABLE, "LOOKUP_TABLENAME"));
        
        dataObject = CommonUtil.getPersistence().get(stquery);
        rowIterator = dataObject.getRows(AUDMETATABLE);

        while (rowIterator.hasNext()) {
            row = (Row) rowIterator.next();
            tableName = getBaseTable((String) row.get("TABLE_NAME") );
            // TABLE_NAME can be a "_0" name, so its base name is used for the lookup. The IN
            // criterion keeps every base name present in the map.
            index = (int)getIndex.get(tableName);
            resultList.get(index).add((String) row.get("LOOKUP_TABLENAME"));
        }

        for (int i=0; i<tableList.length; i++) {
            // Main tables are emptied rather than dropped after migration, so an empty main table
            // is how an earlier migration is recognised.
            if (!isTableEmpty(tableList[i])) {
                boolean skip = false;
                for(String skipFileName : skipList) {
                    if(skipFileName.equalsIgnoreCase(tableList[i])) {
                        skip = true;
                        break;
                    }
                }
                if (skip) {
                    LOGGER.info("DE Data-Migration :: Main table - " + tableList[i] + " is in skip list!");
                } else {
                    index = (int)getIndex.get(getBaseTable(tableList[i]));
                    // Put at the head of the list so that the main table goes in the first batch
                    // of its category.
                    resultList.get(index).add(0, tableList[i]);
                    LOGGER.info("DE Data-Migration :: Main table - " + tableList[i] + " not migrated yet");
                }
            }else {
                LOGGER.info("DE Data-Migration :: Main table - " + tableList[i] + " already migrated!");
            }      
        }
        return resultList;
    }

    /**
     * Treats a table as empty when its count of UNIQUE_ID values is zero.
     */
    public boolean isTableEmpty(String tableName) {
        String query = "SELECT COUNT(UNIQUE_ID) FROM " + tableName;
        return QueryUtil.getRowsCount(query) == 0;
    }

    /**
     * Removes a migrated batch. It deletes the catalogue rows, except those of the main tables,
     * and then empties each main table or drops each other table. A failure moves the affected
     * names to the skip list. The method always returns true, so callers cannot tell success from
     * this result.
     */
    public boolean deleteTable(JSONArray tableList) throws Exception {
        String[] tableStrList = new String[tableList.length()];
        boolean addedToSkipList = false;
        for(int i=0; i<tableList.length(); i++) { tableStrList[i] = tableList.get(i).toString(); }
        try {
            Criteria crit = new Criteria(Column.getColumn(AUDMETATABLE, "LOOKUP_TABLENAME"), tableStrList, QueryConstants.IN);
            crit = crit.and(new Criteria(Column.getColumn(AUDMETATABLE, "LOOKUP_TABLENAME"), this.migrationCatList, QueryConstants.NOT_IN));
            CommonUtil.getPersistenceLite().delete(crit);
        } catch (Exception e) {
            e.printStackTrace();
            addToSkipList(tableStrList);
            addedToSkipList = true;
        }
        for (String tableName : tableStrList) {
            try {
                boolean isSuccess = false;
                // Main tables are kept and only emptied, because they are not listed by name in
                // AUDMetaTable's lookup column.
                if (isMainTable(tableName)) {
                    isSuccess = QueryUtil.executeSingleQuery("delete data from main table", "DELETE FROM " + tableName);
                    LOGGER.info("DE Data-Migration :: Deleted data from table - " + tableName + ", Status : " + isSuccess);
                } else {
                    isSuccess = QueryUtil.executeSingleQuery("Drop migrated table", "DROP TABLE " + tableName);
                    LOGGER.info("DE Data-Migration :: Dropped table - " + tableName + ", Status : " + isSuccess);
                }
                if (!addedToSkipList && !isSuccess) {
                    addToSkipList(tableName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                if (!addedToSkipList) {
                    addToSkipList(tableName);
                }
            }
        }
        return true;
    }

    /**
     * A missing directory makes listFiles return null, which is logged as zero files. Failures on
     * single files are printed and the loop goes on.
     */
    public void deleteDumpFiles() {
        // delete only dump files
        try {
            File[] matchingFiles = new File(MIGRATION_DIR).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".csv");
                }
            });
            LOGGER.info("DE Data-Migration :: Deleting " + (matchingFiles == null ? 0 : matchingFiles.length) + " dump files!");
            if (matchingFiles != null) {
                for (File file : matchingFiles) {
                    try {
                        file.delete();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the given paths one by one, ignoring failures; it always returns true.
     */
    public boolean deleteDumpFiles(JSONArray dumpFileList) throws Exception {
        for(int i=0; i<dumpFileList.length(); i++) {
            try {
                (new File(dumpFileList.get(i).toString())).delete();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean moveDumpFilesToErrDir(JSONArray dumpFileList) throws Exception {
        for(int i=0; i<dumpFileList.length(); i++) {
            try {
                // The last argument makes Commons IO create the error directory if it does not
                // exist. A failed move is printed and the remaining files are still tried.
                FileUtils.moveFileToDirectory(new File(dumpFileList.get(i).toString()), new File(MIGRATION_ERR_DIR), true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Compares without regard to case against the four fixed source table names.
     */
    private boolean isMainTable(String tableName) {
        for(String mainTableName : migrationCatList) {
            if(tableName.equalsIgnoreCase(mainTableName)) {
                return true;
            }
        }
        return false;
    }

    private void addToSkipList(String tableName) throws Exception {
        addToSkipList(new String[]{tableName});
    }

    public void addToSkipList(JSONArray tableNameList) throws Exception {
        String[] tableStrList = new String[tableNameList.length()];
        for(int i=0; i<tableNameList.length(); i++) {
            tableStrList[i] = tableNameList.get(i).toString();
        }
        addToSkipList(tableStrList);
    }

    /**
     * Appends each name followed by CRLF, so existing entries are kept. Every name written raises
     * the skipped total by one, even when the name is already in the file.
     */
    private void addToSkipList(String[] tableNameList) throws Exception {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(SKIP_FILE, true)));
            for(String tableName : tableNameList) {
                LOGGER.info("DE Data-Migration :: Adding table '" + tableName + "' to skip list!");
                bw.write(tableName + "\r\n");
            }
            totalSkippedTableCount += tableNameList.length;
        } finally {
            if (bw != null) {
                bw.close();
            }
        }
    }

    /**
     * readLine strips the CRLF written by addToSkipList. The file is read from disk on each call,
     * so entries added during this run are seen by later calls.
     */
    private ArrayList<String> getSkipList() throws Exception {
        BufferedReader br = null;
        ArrayList<String> tableNameList = new ArrayList<String>();
        try {
            File skipFile = new File(SKIP_FILE);
            if (skipFile.exists()) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(SKIP_FILE)));
                String tableName = null;        
                while ((tableName = br.readLine()) != null) {
                    tableNameList.add(tableName);
                }
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return tableNameList;
    }



    /**
     * Persistent record of the single batch in progress. Every setter rewrites ongoing.meta, so
     * the file always shows the last step reached. clear empties the file and sets creationTime to
     * -1, and updateToCompletedList copies the record into the append-only log.
     */
    private static class OngoingTask {
        private long creationTime;
        private JSONArray tableList;
        private String nodeResponse;
        private String status;
        
        /**
         * Writes the file as soon as it is built, so a new record replaces whatever ongoing.meta
         * held.
         */
        private OngoingTask(long creationTime, JSONArray tableList, String status) throws Exception {
            this.creationTime = creationTime;
            this.tableList = tableList;
            this.nodeResponse = "";
            this.status = status;
            update();
        }

        private void status(String status) throws Exception {
            this.status = status;
            update();
        }

        private void nodeResponse(String nodeResponse) throws Exception {
            this.nodeResponse = nodeResponse;
            update();
        }

        /**
         * Reads the whole file as one JSON object. An empty or blank file, or an empty object,
         * gives null. A missing CREATION_TIME or TABLE_LIST throws, while STATUS and NODE_RESPONSE
         * default to an empty string. Building the object rewrites the file with the same content.
         */
        private static OngoingTask load() throws Exception {
            BufferedReader br = null;
            OngoingTask ongoingTask = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(ONGOING_STATUS_FILE))));
                String line;
                StringBuilder fileStr = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    fileStr.append(line);
                }
                if(!fileStr.toString().trim().isEmpty()){
                    JSONObject fileContentObj = new JSONObject(fileStr.toString());
                    if (fileContentObj.length() > 0) {
                        ongoingTask = new OngoingTask(fileContentObj.getLong(CREATION_TIME), fileContentObj.getJSONArray(TABLE_LIST), fileContentObj.optString(STATUS));
                        ongoingTask.nodeResponse(fileContentObj.optString(NODE_RESPONSE)) ;
                    }
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }
            return ongoingTask;
        }

        /**
         * Overwrites the file with the JSON indented by four spaces; the old content is replaced,
         * not appended to.
         */
        private void update() throws Exception {
            // update ongoing task's status
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ONGOING_STATUS_FILE)));
                bw.write(toJSON().toString(4));
            } finally {
                if (bw != null) {
                    bw.close();
                }
            }
        }

        /**
         * Truncates the file to empty so that load returns null. The in-memory fields are reset,
         * and -1 marks the record as cleared.
         */
        private void clear() throws Exception {
            // clear ongoing task's status
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ONGOING_STATUS_FILE)));
                bw.write("");
                this.creationTime = -1;
                this.tableList = new JSONArray();
                this.nodeResponse = "";
                this.status = "";
            } finally {
                if (bw != null) {
                    bw.close();
                }
            }
        }

        /**
         * Appends the creation time, table list, status and node response as labelled CRLF lines,
         * followed by a divider. Earlier entries are kept.
         */
        private void updateToCompletedList() throws Exception {
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(COMPLETED_STATUS_FILE, true)));
                bw.write(CREATION_TIME + " : " + this.creationTime + "\r\n");
                bw.write(TABLE_LIST +" : " + this.tableList + "\r\n");
                bw.write(STATUS + " : " + this.status + "\r\n");
                bw.write(NODE_RESPONSE + " : " + this.nodeResponse + "\r\n");
                bw.write("\r\n------------------------------------------\r\n\r\n");
            } finally {
                if (bw != null) {
                    bw.close();
                }
            }
        }

        private JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(CREATION_TIME, this.creationTime);
            json.put(TABLE_LIST, this.tableList);
            json.put(NODE_RESPONSE, this.nodeResponse);
            json.put(STATUS, this.status);
            return json;
        }

        private void log() throws JSONException {
            LOGGER.info("DE Data-Migration :: ongoing task details : " + toJSON());
        }
    }

    /**
     * Streams completed.meta to the HTTP response in 8 KB chunks, flushing after each chunk. The
     * disposition value is put before the filename, so "attachment" gives "attachment;
     * filename=dataengine_migration_status.txt". Both streams are closed in the finally block.
     */
    public static void downloadExportFile(HttpServletResponse response, String downloadType) throws Exception {
        OutputStream out = null;
        InputStream in = null;
        try {
        	out = response.getOutputStream();
        	in = new FileInputStream(new File(COMPLETED_STATUS_FILE));
            response.setContentType("application/txt");
            response.setCharacterEncoding("UTF-8");
            response.setHeader("content-disposition", downloadType+"; filename=dataengine_migration_status.txt");
            byte[] buf = new byte[8192];
            int c=0;
            while ((c = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, c);
                out.flush();
            }
        }finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }   
    }

    /**
     * Saves the counters to the node as the underscore-joined string that the constructor parses.
     * For example, state "migrate", start 1000, initial 40, migrated 10, skipped 2 and retry 1
     * give "migrate_1000_40_10_2_1". The completed form ends with the current time instead of the
     * retry count and also appends the summary.
     */
    private void updateMigrateLegacyDataStatus(boolean isCompleted) throws Exception {
        if (isCompleted) {
            ((XNode) this.deNode).updateMigrateLegacyDataStatus(
                this.migrationState + "_" + this.migrationStartTime + "_" + this.initialTotalTableCount + "_" + this.totalMigratedTableCount + "_" + this.totalSkippedTableCount + "_" + System.currentTimeMillis()
            );
            updateSuccessMsgToCompletedList();
        } else {
            ((XNode) this.deNode).updateMigrateLegacyDataStatus(
                this.migrationState + "_" + this.migrationStartTime + "_" + this.initialTotalTableCount + "_" + this.totalMigratedTableCount + "_" + this.totalSkippedTableCount + "_" + this.retryCount 
            );
        }
    }

    /**
     * Appends a closing block with the start time, the counts and the end time in epoch
     * milliseconds to the completed list that downloadExportFile serves.
     */
    private void updateSuccessMsgToCompletedList() throws Exception {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(COMPLETED_STATUS_FILE, true)));
            bw.write("\r\n\r\n------------------------------------------\r\n\r\n");
            bw.write("*** MIGRATION COMPLETED ***\r\n\r\n");
            bw.write("Actual Migration Start Time       : " + this.migrationStartTime + "\r\n");
            bw.write("Table Count at Start Time         : " + this.initialTotalTableCount + "\r\n");
            bw.write("Successfully Migrated Table Count : " + this.totalMigratedTableCount + "\r\n");
            bw.write("Skipped Table Count               : " + this.totalSkippedTableCount + "\r\n");
            bw.write("Migration End Time                : " + System.currentTimeMillis() + "\r\n");
            bw.write("\r\n------------------------------------------\r\n\r\n");
        } finally {
            if (bw != null) {
                bw.close();
            }
        }
    }

}
