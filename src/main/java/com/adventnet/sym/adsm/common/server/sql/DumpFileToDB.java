/*
 * Runs one background thread that loads delimited temp files from the eventdata processed folder
 * into database tables, one file per pass. Files come from two FIFO queues. The first is a backlog
 * read in batches from the processed folder at start-up, drained first while processedFolder is
 * non-null. The second is an incoming queue that other code fills through setIncomingTempFileList.
 * For each head file the table name is cut from the file name, an oversized tracked table may be
 * moved and recreated, and the file is bulk loaded with the loader for the configured database
 * server; loaded files are deleted, failed bcp loads are recorded so later backlog reads skip
 * them, and per-table row counts are kept in memory.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;
import com.adventnet.sym.adsm.common.server.ProcessedFolderSort;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.EventConfigParamsCache;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This Thread class read the Temp file and insert the result to database.
 */
public class DumpFileToDB extends Thread {

    /**
     * Localised strings used for the bcp error marker and for the failure message thrown from
     * dumpToDatabase.
     */
    static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Row count above which a table in metaTableList is handed to MoveRecreateTableHandler before
     * the next file is loaded into it.
     */
    private static Long maxTableRowCount = 500000L; // Default Value is 5 lakh Records

    private static Logger logger = Logger.getLogger("ReportLogger");
    /**
     * Table holding one row per file whose bcp load failed; its FILE_NAME values seed
     * errTmpFileList at start-up.
     */
    private static final String TEMP_ERROR_INFO = "SQLErrTempFileDetails";

    /**
     * Backlog queue filled from processed-folder batches; the head (index 0) is the file being
     * processed and is removed only after its pass ends.
     */
    public ArrayList<String> tempExistingFileList = new ArrayList<>();
    /**
     * Queue for files handed over while the thread runs; it is served only once processedFolder
     * has become null.
     */
    public ArrayList<String> tempIncomingFileList = new ArrayList<>();
    /**
     * Base names of files recorded as failed, loaded from the error table and extended by
     * addErrToTable; readTmpFileInBatch never queues a name found here.
     */
    private ArrayList<String> errTmpFileList = new ArrayList<>();

    /**
     * Tables whose row counts are tracked and checked against maxTableRowCount; built from
     * metaTables in run, and replaced through updateMetaTableList.
     */
    private ArrayList<String> metaTableList = null;

    /**
     * Read once when the class loads; compared case-insensitively with mssql, mysql and postgres
     * to choose the loader and the missing-table patterns.
     */
    private static String dbName = CommonUtil.getDBServerName();
    /**
     * Public and static so other code can read it; executeCommand is the only place here that
     * changes it.
     */
    public static Boolean isDiskSpaceLow = false;

    /**
     * Last known row count per metaTables name, seeded from the database in run and then adjusted
     * after each load or table move.
     */
    private HashMap<String, Integer> tableRowCountMap = null;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DumpFileToDB dumpFileToDB = null;
    /**
     * Cache of comma-joined column names per table, filled lazily by getTableColumnList and
     * created in run.
     */
    private Properties tableColumnsList = null;

    /**
     * Static cursor over the processed-folder backlog; non-null means backlog mode, and
     * readTmpFileInBatch sets it to null when no batch remains.
     */
    private static ProcessedFolderSort processedFolder;
    /**
     * Copied from the ADD_ENTRY_IN_SQL_ERR_TABLE parameter in the constructor; only the value yes
     * enables addErrToTable.
     */
    private static boolean entryInErrTable = true;
    
    /**
     * Both folders hang off the server.home system property, so a missing property yields a path
     * beginning with null.
     */
    public static final String PROCESSED_DIR = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed";
    public static final String PROCESSED_ERR_DIR = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed_err";


    /**
     * Tables whose row counts are seeded at start-up and which may be moved and recreated once
     * they exceed maxTableRowCount.
     */
    public static String[] metaTables = {"AUDLogonInfo", "AUDAccountCreation", "AUDADFSLogonLogoffInfo", "AUDADFSLogonLogoffInfo_0", "AUDUserMgmt", "AUDGroupMgmt", "AUDComputerMgmt", "AUDPolicyChange", "AUDOUMgmt",
        "AUDGPOMgmt", "AUDLogonLogoffInfo", "AUDFileAuditInfo", "AUDComputerAuditInfo", "AUDNPSAuditInfo", "AUDFileIntegrityMonitor", "AUDDNSAuditInfo", "AUDADOAuditInfo", "AUDOwaActivesync", "AUDCDSAccountMgmt", "AUDCDSLogonInfo", "AUDLogonInfo_0", "AUDAccountCreation_0",
        "AUDLDAPAuditInfo",
        "AUDUserMgmt_0",
        "AUDGroupMgmt_0",
        "AUDComputerMgmt_0",
        "AUDPolicyChange_0",
        "AUDOUMgmt_0",
        "AUDGPOMgmt_0",
        "AUDLogonLogoffInfo_0",
        "AdapADReplicationAuditLog",
        "AUDFileAuditInfo_0",
        "AUDComputerAuditInfo_0",
        "AUDNPSAuditInfo_0",
        "AUDFileIntegrityMonitor_0",
        "AUDDNSAuditInfo_0",
        "AUDADOAuditInfo_0",
        "ADAPUserAuditInfo",
        "AUDSystemStartShutdownInfo",
        "AUDSystemStartShutdownInfo_0",
        "AUDUserActiveTimeInfo",
        "AUDUnusualCountReport",
        "AUDUnusualTimeReport",
        "AUDUnusualResourceReport",
        "AdapDNSAuditLog",
        "AdapSysMonAuditLog",
        "AdapDNSAuditLog_0",
        "AdapSysMonAuditLog_0",
        "AdapADReplicationAuditLog_0",
        "AudPrintJobsInQueue",
        "AudPrintJobsInQueue_0"

    };
    /**
     * Name prefixes that decide which backlog files are queued, and the tables whose column
     * metadata fillColumnMetaData caches; the first entry in array order that prefixes a file name
     * is the one counted.
     */
    public static String[] dataTables = {"AUDLogonInfo_0", "AUDAccountCreation_0", "AUDUserMgmt_0", "AUDGroupMgmt_0", "AUDComputerMgmt_0", "AUDADFSLogonLogoffInfo", "AUDADFSLogonLogoffInfo_0", "AUDPolicyChange_0", "AUDOUMgmt_0", "AUDGPOMgmt_0", "AUDLogonLogoffInfo_0", "AUDFileAuditInfo_0", "AUDUserUncorrelatedTimeInfo", "AUDComputerAuditInfo_0", "AUDNPSAuditInfo_0", "AUDFolderACLChanges", "AUDFIMFolderACLChanges", "AUDFileIntegrityMonitor_0", "AUDDNSAuditInfo_0", "AUDADOAuditInfo_0", "ADAPUserAuditInfo", "SQLErrTempFileDetails",
        "AUDLogonInfo",
        "AUDAccountCreation",
        "AUDUserMgmt",
        "AUDGroupMgmt",
        "AUDComputerMgmt",
        "AUDPolicyChange",
        "AUDOUMgmt",
        "AUDGPOMgmt",
        "AUDLogonLogoffInfo",
        "AUDFileAuditInfo",
        "AUDComputerAuditInfo",
        "AUDOwaActivesync",
        "AUDNPSAuditInfo",
        "AUDFolderACLChanges",
        "AUDFIMFolderACLChanges",
        "AUDFileIntegrityMonitor",
        "AUDDNSAuditInfo",
        "AUDADOAuditInfo",
        "AUDACLChanges",
        "AUDLDAPAuditInfo",
        "AUDUserMgmtCrunch",
        "AUDComputerMgmtCrunch",
        "AUDGroupMgmtCrunch",
        "AUDOUMgmtCrunch",
        "AUDGPOMgmtCrunch",
        "AUDDNSAuditInfoCrunch",
        "AUDADOAuditInfoCrunch",
        "UserLogonFailuresCrunch",
        "MachineLogonFailuresCrunch",
        "ReasonLogonFailuresCrunch",
        "UserLogonSuccessCrunch",
        "MachineLogonSuccessCrunch",
        "LocalLogonSourceCrunch",
        "LocalLogonUserCrunch",
        "AUDSystemStartShutdownInfo",
        "AUDSystemStartShutdownInfo_0",
        "AUDCDSAccountMgmt",
        "AUDCDSLogonInfo",
        "AUDUserActiveTimeInfo",
        "AUDUnusualCountInput",
        "AUDUsualProcesses",
        "AUDUsualClientServerMapping",
        "AUDUsualUserComputerMapping",
        "AdapDNSAuditLog_0",
        "AdapSysMonAuditLog_0",
        "AdapADReplicationAuditLog_0",
        "AUDAlert",
        "AUDAlertThresholdMap",
        "AudPrintJobsInQueue",
        "AudPrintJobsInQueue_0",
        "ADSMUserReportResult",
        "ADSMGroupReportResult",
        "ADSMComputerReportResult",
        "ADSMObjectReportResult",
        "ADSMOUReportResult",
        "ADSMContainerReportResult",
        "ADSMSiteReportResult",
        "ADSMNTFSReportResult",
        "ADSMContactReportResult",
        "ADSMGPOReportResult",
        "AUDTicketDetails"

    };

    /**
     * Per-batch file counts, parallel to dataTables by index, reset for each batch and logged by
     * printDatatablesCount.
     */
    public int[] dataTablesCount = new int[dataTables.length];
    /**
     * Column descriptions per dataTables name, each a list of maps in column order, shared
     * statically by every caller of getColumnMetaData.
     */
    public static HashMap<String, ArrayList<HashMap>> columnMetaData = new HashMap<>();

    /**
     * Private so getInstance is the only way in; the constructor caches column metadata, reads the
     * error-table switch and then starts the thread, so building the instance also starts
     * processing.
     */
    private DumpFileToDB() {
        super("DumpTmpFileToDB");
        logger.log(Level.INFO, "Starting DumpFileToDB Thread");
        fillColumnMetaData();

        entryInErrTable = ADSMPersUtil.getSyMParameter("ADD_ENTRY_IN_SQL_ERR_TABLE").equals("yes");
        start();
    }

    /**
     * A cache miss on the name as passed refills the whole map, then names containing Crunch_ or
     * AUDUnusualCountInput_ are cut at their first underscore, so AUDUserMgmtCrunch_5 is looked up
     * as AUDUserMgmtCrunch. Suffixed names are not keys that fillColumnMetaData writes, so each
     * call with one refills the map. Tables without a definition give null.
     */
    public static ArrayList getColumnMetaData(String tableName) {
        if (columnMetaData.get(tableName) == null) {
            fillColumnMetaData();
        }

        if (tableName.indexOf("Crunch_") != -1) {
            tableName = tableName.substring(0, tableName.indexOf("_"));
        } else if (tableName.indexOf("AUDUnusualCountInput_") != -1) {            
            tableName = tableName.substring(0, tableName.indexOf("_"));            
        }
        return columnMetaData.get(tableName);
    }

    /**
     * Only the first caller constructs, and hence starts, the thread; later calls return the same
     * instance.
     */
    public static DumpFileToDB getInstance() {
        if (dumpFileToDB == null) {
            synchronized (DumpFileToDB.class) {
                if (dumpFileToDB == null) {
                    dumpFileToDB = new DumpFileToDB();
                }
            }
        }
        return dumpFileToDB;
    }

    /**
     * Error file names are loaded before the first batch is read so failed files are filtered out,
     * and the row-count map, column cache and meta table list must exist before process uses them.
     * process catches its own exceptions, so the loop normally runs for the life of the JVM.
     */
    @Override
    public void run() {
        readTmpFileList();
        tableRowCountMap = getTableRowCountMap();
        tableColumnsList = new Properties();
        metaTableList = new ArrayList<>();
        for (String tableName : metaTables) {
            metaTableList.add(tableName);
        }
        try {
            while (Boolean.TRUE) {
                process();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles at most one file per call: the head of the active queue is loaded and then removed,
     * or, when that queue is empty, the thread sleeps one second and, in backlog mode, pulls the
     * next batch.
     */
    private void process() {
        try {
            if (this.isExisting() ? !tempExistingFileList.isEmpty() : !tempIncomingFileList.isEmpty()) {
                String tempFileName = getTempFileList();
                String tableName = "";
                // Table name from the file name: AUDLogonInfo_T_42.csv gives AUDLogonInfo,
                // AUDLogonInfo_0_42.csv keeps the _0 suffix and gives AUDLogonInfo_0, and
                // AUDUserMgmtCrunch_7.csv is cut at its last underscore to AUDUserMgmtCrunch. A
                // name with no underscore throws here, and the outer catch drops it from the
                // queue.
                if(tempFileName.contains("_T_")) {
                	tableName = tempFileName.substring(0, tempFileName.indexOf("_T_")); 
                } else if(tempFileName.contains("_0_")) {
                	tableName = tempFileName.substring(0, tempFileName.indexOf("_0_")+2);
                } else {
                	tableName = tempFileName.substring(0, tempFileName.lastIndexOf("_"));
                }
                String dumpFileName = tempFileName;
                // The queues hold bare file names; the full path inside the processed folder is
                // built here.
                tempFileName = PROCESSED_DIR + File.separator + tempFileName;
                CtlrDataRepository dataRepo = null;
                // A lookup failure is only logged, leaving dataRepo null so the file takes the
                // normal database path.
                try {
                	dataRepo = DE.DR().getDataRepositoryIfExists(tableName);
                } catch (Exception ex) {
                	logger.info("While Getting Data Repository :: " + ex.getMessage());
                }
                // Files whose table has a repository in the ENABLED state are not loaded here;
                // they are moved to processed_err, creating that folder if needed.
                if (dataRepo != null && dataRepo.getRepositoryState().equalsIgnoreCase("ENABLED")) {
                	logger.log(Level.SEVERE, "Unable to process DE files in DumpFileToDB");
                        FileUtils.moveFileToDirectory(new File(tempFileName), new File(PROCESSED_ERR_DIR), true);
                } else {
                    // A tracked table over the limit is moved and recreated before loading; its
                    // count is reset to 0 only if the handler reports success, otherwise the load
                    // goes into the existing table.
                    if (metaTableList.contains(tableName)
                            && tableRowCountMap.get(tableName) != null
                            && tableRowCountMap.get(tableName) > maxTableRowCount) {
                        logger.log(Level.INFO, "Moving table" + tableName + " Size:" + tableRowCountMap.get(tableName));
                        if (MoveRecreateTableHandler.getInstance().moveRecreateTable(tableName)) {
                            setTableRowCount(tableName, 0);
                        }
                    }
                    dumpToDatabase(tableName, tempFileName);
                }
                // Removal happens after the pass whatever dumpToDatabase did with the file, since
                // dumpToDatabase catches its own load errors.
                removeTempFileFromList();
            } else {
                try {
                    Thread.sleep(1000L);
                    // Once getNextBatch returns null, processedFolder becomes null and later
                    // passes serve the incoming queue.
                    if (isExisting()) {
                        readTmpFileInBatch();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {

            // The head is dropped on any failure so one bad file cannot stall the queue; if
            // removal also fails, for example on an empty queue, the error is printed and the loop
            // goes on.
            try {
                removeTempFileFromList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    /**
     * processedFolder is static, so the mode is shared by the single instance.
     */
    private boolean isExisting() {
        return this.processedFolder != null;
    }

    /**
     * Appends under the instance lock; removeTempFileFromList locks on the list object instead.
     */
    public synchronized void setTempFileList(String fileName) {
        this.tempExistingFileList.add(fileName);
    }

    /**
     * Called by producers while the thread runs; entries are served only after the backlog is
     * exhausted.
     */
    public synchronized void setIncomingTempFileList(String fileName) {
        this.tempIncomingFileList.add(fileName);
    }

    /**
     * Drops index 0 of whichever queue is active; on an empty queue remove throws
     * IndexOutOfBoundsException.
     */
    public void removeTempFileFromList() {
        if (isExisting()) {
            synchronized (tempExistingFileList) {
                this.tempExistingFileList.remove(0);
            }
        } else {
            synchronized (tempIncomingFileList) {
                this.tempIncomingFileList.remove(0);
            }
        }
    }

    /**
     * Returns the head without removing it; process checks emptiness first, as get(0) on an empty
     * list throws.
     */
    public String getTempFileList() {
        if (isExisting()) {
            return this.tempExistingFileList.get(0);
        }
        return this.tempIncomingFileList.get(0);
    }

    /**
     * Unboxes the stored count, so a table that is not a key throws NullPointerException; only
     * metaTables names are seeded.
     */
    public int getTableRowCount(String tableName) {
        return tableRowCountMap.get(tableName);
    }

    public void setTableRowCount(String tableName, int newCount) {
        tableRowCountMap.put(tableName, newCount);
    }

    private void printDatatablesCount() {
        for (int i = 0; i < dataTablesCount.length; i++) {
            logger.log(Level.INFO, dataTables[i] + " Temp files count @ product start ::: " + dataTablesCount[i]);
        }
    }

    /**
     * Each file in the batch is queued at most once, under the first dataTables entry it starts
     * with, unless its name is in errTmpFileList; files matching no entry are not queued. A null
     * batch ends backlog mode, and the counts are logged either way, so after a null batch they
     * are the previous batch's.
     */
    private void readTmpFileInBatch() throws IOException {
        ArrayList<String> listOfTmpFiles = this.processedFolder.getNextBatch();
        if (listOfTmpFiles == null) {
            this.processedFolder = null;
        } else {
            Arrays.fill(dataTablesCount, 0);
            logger.log(Level.INFO, "Going to Read next batch of files by DumpFileToDB");
            for (String tmpFile : listOfTmpFiles) {
                for (int i = 0; i < dataTables.length; i++) {
                    if (tmpFile.startsWith(dataTables[i]) && !errTmpFileList.contains(tmpFile)) {
                        setTempFileList(tmpFile);
                        dataTablesCount[i]++;
                        break;
                    }
                }
            }
        }
        printDatatablesCount();
    }

    /**
     * Runs once from run. Failed file names are loaded first so the first batch already skips
     * them; BATCH_SIZE_IN_PROCESSED_FOLDER_READ must parse as a long, and an exception before the
     * cursor is created leaves processedFolder null, so the thread starts on the incoming queue.
     */
    private void readTmpFileList() {
        try {
            getErrorTempFileLists();
            File tmpFolder = new File(System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed" + File.separator);
            Long batchSize = Long.valueOf(EventConfigParamsCache.getInstance().get("BATCH_SIZE_IN_PROCESSED_FOLDER_READ"));
            processedFolder = ProcessedFolderSort.getInstance(tmpFolder, batchSize);
            readTmpFileInBatch();
            if (processedFolder != null) {
                logger.log(Level.INFO, "Total Temp files count @ product start ::: " + processedFolder.getTotalCount());
            } else {
                logger.log(Level.INFO, "DumpFileToDB: Read temp file list completed total temp files count: 0.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins the definition's column names with commas in definition order, so columns A, B, C give
     * A,B,C, and caches the result per table. On any failure, such as a table with no definition,
     * the exception is printed and null is returned without caching.
     */
    public String getTableColumnList(String tableName) {
        String columnOrder = null;
        try {
            columnOrder = tableColumnsList.getProperty(tableName);
            //If columnOrder is not exist in cache 
            if (columnOrder == null) {
                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);

                ArrayList<String> columns = (ArrayList<String>) tableDefinition.getColumnNames();

                for (int i = 0; i < columns.size(); i++) {
                    String columnName = columns.get(i);
                    if (columnOrder == null) {
                        columnOrder = "";
                    } else {
                        columnOrder = columnOrder + ",";
                    }
                    columnOrder = columnOrder + columnName;
                }
                //Store it in Cache table
                tableColumnsList.setProperty(tableName, columnOrder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //returning Column Order
        return columnOrder;

    }

    /**
     * Queries MoveRecreateTableHandler once for every metaTables entry and stores the returned
     * Integer as is.
     */
    public HashMap<String, Integer> getTableRowCountMap() {
        HashMap<String, Integer> tempTableRowCountMap = new HashMap<>();
        for (String tableName : metaTables) {
            Integer tableRowCount = MoveRecreateTableHandler.getInstance().getRowCount(tableName);
            logger.log(Level.INFO, "Initing Count for Table [{0}]. Count is [{1}] ", new Object[]{tableName, tableRowCount});
            tempTableRowCountMap.put(tableName, tableRowCount);
        }
        logger.log(Level.INFO, "tableRowCountMap:" + tempTableRowCountMap);
        return tempTableRowCountMap;
    }

    /**
     * Uses QueryUtil method to insert the file to database.
     *
     * @param tableName
     * @param tmpFileName
     */
    private void dumpToDatabase(String tableName, String tmpFileName) {
        // A null path does nothing. The canonical path, with backslashes turned into forward
        // slashes, is what goes into the bcp command, the SQL text or the bulk helpers.
        if (tmpFileName != null) {
            try {

                File tmpFile = new File(tmpFileName);
                Integer size = 0;

                String columnOrder = getTableColumnList(tableName);
                String filePath = tmpFile.getCanonicalPath();
                filePath = filePath.replace('\\', '/');

                String sql = null;
                Hashtable<String, Object> errorTable = null;

                // With bcp, a missing-table result for a non-Crunch table creates the table and
                // runs the same command once more. Any remaining error records the file and
                // throws, which skips the delete and the count update, so the file stays in the
                // processed folder.
                if (dbName != null && dbName.equalsIgnoreCase("mssql")) {
                    MssqlUtil.getInstance();
                    if (MssqlUtil.getIsBCPNeeded()) {
                        sql = MssqlUtil.getInstance().getInsertQuery(tableName, filePath);
                        // Executing bcp command
                        errorTable = executeCommand(sql, tmpFileName, tableName);

                        if ((Boolean) errorTable.get("isS0002")) {
                            if (tableName.indexOf("Crunch") == -1) {
                                logger.log(Level.WARNING, "isS0002 confirm,Table {0} is missing", new Object[]{tableName});
                                MoveRecreateTableHandler.getInstance().createTable(tableName);
                                errorTable = executeCommand(sql, tmpFileName, tableName);
                            }
                        }
                        // Error exists
                        if ((Boolean) errorTable.get("Error")) {
                            // Adding error temp file
                            addErrToTable((String) errorTable.get("ErrorString"), tmpFileName);
                            logger.log(Level.INFO, "Temp filename  : " + tmpFileName);
                            // Intimate DumpToDB as the whole file is not inserted
                            throw new Exception(rb.getString("adap.common.bcp_dumpfiletodb"));
                        }
                    } else {
                        // Without bcp, SQL Server loads use the cached column metadata; size stays
                        // 0 here and the count is re-read from the table below.
                        QueryUtil.bulkInsertIntoSQLServer(filePath, getColumnMetaData(tableName), tableName);
                    }
                } else if (dbName != null && dbName.equalsIgnoreCase("mysql")) {
                    // Loads with REPLACE, fields split on ^, values optionally wrapped in double
                    // quotes, CRLF line ends, into the cached column order; size is the returned
                    // update count.
                    sql = "LOAD DATA INFILE '" + filePath + "' REPLACE INTO TABLE " + tableName + " FIELDS TERMINATED BY '^' OPTIONALLY ENCLOSED BY '\"' lines terminated by '\r\n'  (" + columnOrder + ")";
                    size = QueryUtil.executeUpdate("Loading File :" + tmpFileName, sql);
                } else {
                    // Any other server, postgres included, goes through copyDataToDB with the same
                    // column order; its return value is added to the tracked count below.
                    size = QueryUtil.copyDataToDB(tableName, columnOrder, filePath);
                }

                // Reached only after a load that did not throw; a failed delete is only logged,
                // leaving the file in place.
                deleteFile(tableName, tmpFileName);

                // SQL Server re-reads the real count and stores it, other servers add the load
                // size, so 1000 tracked plus 250 loaded gives 1250; a size of 0 leaves the count
                // unchanged.
                if (metaTableList.contains(tableName)) {
                    // if table is there in metaTableList
                    if (dbName != null && dbName.equalsIgnoreCase("mssql")) {
                        size = MoveRecreateTableHandler.getInstance().getRowCount(tableName);
                        logger.info(tableName + " --> " + size);
                    }
                    if (size > 0) {
                        // if size is greater than zero
                        if (dbName != null && dbName.equalsIgnoreCase("mssql")) {
                            setTableRowCount(tableName, size);
                        } else {
                            int rowsCount = getTableRowCount(tableName);
                            setTableRowCount(tableName, rowsCount + size);
                        }
                    }
                }

            } catch (Exception e) {
                // On failure the file is left on disk and the message is checked for a
                // missing-table error, so the table can exist again for later files.
                e.printStackTrace();
                logger.log(Level.WARNING, "Exception while loading data to table" + tableName + " : filepath" + tmpFileName);
                String message = e.getMessage();
                chkExAndRecreateTable(message, tableName);

            }

        }
    }

    /**
     * File.delete reports failure by returning false instead of throwing; the table name plays no
     * part.
     */
    private void deleteFile(String tableName, String tmpFileName) {
        //Deleting processed file
        try {
            if (tmpFileName == null) {
                return;
            }
            File tmpFile = new File(tmpFileName);
            if (!tmpFile.delete()) {
                logger.log(Level.INFO, "Unable to delete the file: " + tmpFileName);
            }
            tmpFile = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Files.delete throws when the file is missing or cannot be removed; that is logged and
     * printed.
     */
    private void deleteFile(String tmpFileName) {
        try {
            if (tmpFileName == null) {
                return;
            }
            Files.delete(Paths.get(tmpFileName));
        } catch (Exception ex) {
            logger.log(Level.INFO, "Unable to delete the file: " + tmpFileName);
            ex.printStackTrace();
        }
    }

    /**
     * The default pattern matches messages like Table 'adap.x' doesn't exist, postgres matches
     * relation "x" does not exist, and mssql matches object "x" does not exist. The capture must
     * start with a lowercase letter and is not what gets recreated; the table passed in is. dbName
     * must not be null.
     */
    public void chkExAndRecreateTable(String message, String tableName) {
        String patternStr = ".*Table.*'adap.([a-z]*)'.*doesn't.*exist";
        if (dbName.equalsIgnoreCase("postgres")) {
            patternStr = ".*relation.*\"([a-z].*)\".*does not.*exist";
        } else if (dbName.equalsIgnoreCase("mssql")) {
            patternStr = ".*object.*\"([a-z].*)\".*does not.*exist";
        }
        Pattern tableNotFoundPattern = Pattern.compile(patternStr);
        Matcher match = tableNotFoundPattern.matcher(message);
        if (match.find()) {
            logger.log(Level.WARNING, "Table {0} is missing", new Object[]{tableName});
            MoveRecreateTableHandler.getInstance().createTable(tableName);
        }
        // A second find() on the same matcher resumes after any earlier match; when it finds
        // nothing on mssql, the Invalid object name pattern is tried too and can also recreate the
        // table.
        if ((!match.find()) && (dbName.equalsIgnoreCase("mssql"))) {
            patternStr = ".*Invalid object name .*([a-z]*).*";
            tableNotFoundPattern = Pattern.compile(patternStr);
            match = tableNotFoundPattern.matcher(message);
            if (match.find()) {
                logger.log(Level.WARNING, "Table {0} is missing", new Object[]{tableName});
                MoveRecreateTableHandler.getInstance().createTable(tableName);
            }
        }

    }

    /**
     * Runtime.exec splits the command string on whitespace; only standard output is scanned. The
     * returned table always holds Error, isS0002 and ErrorString, and holds Count only if a rows
     * copied line was seen.
     */
    public Hashtable<String, Object> executeCommand(String command, String tempFileName, String tableName) throws Exception {

        Process commandProcess = Runtime.getRuntime().exec(command);

        BufferedReader bufReader = new BufferedReader(new InputStreamReader(commandProcess.getInputStream()));
        String line = null;
        boolean error = false;
        boolean isS0002 = false;
        String errorStr = "";

        // With SQL Server authentication, MssqlUtil.dbPass and a newline are written to the
        // process's standard input, and that stream is closed before output is read.
        if (!MssqlUtil.isWinAuth) {
            BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(commandProcess.getOutputStream()));
            bufWriter.write(MssqlUtil.dbPass + "\n");
            bufWriter.flush();

            if (bufWriter != null) {
                bufWriter.close();
            }
        }
        // Hash Table to return error & no.of rows copied
        Hashtable<String, Object> errorTable = new Hashtable<>();

        // The return line of BulkCopy exe will be processed based on the CONDITIONS
        while ((line = bufReader.readLine()) != null) {
            // The upper-cased line is compared with the bundle string; every such line is kept in
            // ErrorString, and one holding S0002 or 42S02 marks the missing-table case that
            // dumpToDatabase retries.
            if (line.toUpperCase().contains(rb.getString("adap.common.bcp_ERROR"))) {
                error = true;
                logger.log(Level.INFO, "BCP Return line in DumpFileToDB " + line);
                if (line.contains("S0002") || line.contains("42S02")) {
                    isS0002 = true;
                }
                errorStr += line + "\n";
            } else if (line.contains("rows copied")) {
                // Parses the number before rows, so 1500 rows copied. gives Count 1500; a
                // non-numeric prefix throws NumberFormatException out of this method.
                errorTable.put("Count", Integer.parseInt(line.substring(0, line.indexOf("rows")).trim()));
            }

            // Nothing in this class clears the flag once set.
            if (line.contains("37000") && (line.contains("1101") || line.contains("1121") || line.contains("1105") || line.contains("9002"))) {
                isDiskSpaceLow = true;
            }
        }

        //Closing the inputStream and waiting for exit Value
        bufReader.close();

        // Wait for the bcp process to finish
        commandProcess.waitFor();

        // A non-zero exit with no error lines still counts as a failure, using the generic bundle
        // message.
        if (commandProcess.exitValue() != 0 && errorStr.isEmpty()) {
            error = true;
            errorStr = rb.getString("adap.common.bcp_dumpfiletodb");
        }
        errorTable.put("Error", error);
        errorTable.put("isS0002", isS0002);
        errorTable.put("ErrorString", errorStr);

        return errorTable;
    }

    /*
     *Function to add the file name and details to the table TEMP_ERROR_INFO
     */
    public void addErrToTable(String errorStr, String tempFileName) {
        // Writes the file's base name, the current time in epoch seconds and the collected error
        // text. The name joins errTmpFileList before the insert, so later batch reads skip it even
        // if the insert fails; with entryInErrTable off nothing is recorded and the file is not
        // excluded.
        try {
            if (entryInErrTable) {
                Row row = new Row(TEMP_ERROR_INFO);
                String fileName = new File(tempFileName).getName();
                row.set("FILE_NAME", fileName);
                //Setting PROCESSING_TIME in seconds
                row.set("PROCESSING_TIME", String.valueOf(System.currentTimeMillis() / 1000));
                row.set("ERROR_DETAILS", errorStr);
                errTmpFileList.add(fileName);
                DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
                dataObject.addRow(row);
                CommonUtil.getPersistence().add(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Problem adding error details for the file : " + tempFileName);
        }
    }

    /*
     *Function to get the file name from the table TEMP_ERROR_INFO at the start
     */
    private void getErrorTempFileLists() {
        // Reads every row of the error table with null criteria; a failure is printed and leaves
        // the list as it was.
        try {

            DataObject dObj = CommonUtil.getPersistence().get(TEMP_ERROR_INFO, (Criteria) null);

            if (!dObj.isEmpty()) {
                logger.log(Level.INFO, "Total Error Temp files count @ product start ::: " + dObj.size(TEMP_ERROR_INFO));
                Iterator iter = dObj.getRows(TEMP_ERROR_INFO);
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    errTmpFileList.add((String) row.get("FILE_NAME"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty meta table list.
     *
     * @return ArrayList Table List
     */
    public ArrayList<String> getMetaTableList() {
        Connection con = null;
        DataSet dataSet = null;
        ArrayList metaTableList = new ArrayList();

        return metaTableList;
    }

    /**
     * With the empty list no table counts as tracked, so process stops moving tables and
     * dumpToDatabase stops updating counts.
     */
    public void updateMetaTableList() {
        try {
            metaTableList = getMetaTableList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each dataTables entry with a definition, stores COLUMN_NAME, 1-based COLUMN_POSITION,
     * PRECISION and the SQL type in definition order. Tables without a definition get no entry,
     * and an exception stops the loop while keeping entries already written. Runs from the
     * constructor and from getColumnMetaData.
     */
    private static void fillColumnMetaData() {

        try {
            for (int i = 0; i < dataTables.length; i++) {
                String tableName = dataTables[i];

            	TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
            	if (tableDefinition != null) {
            		ArrayList<ColumnDefinition> columnDetailsList = (ArrayList<ColumnDefinition>) tableDefinition.getColumnList();
            	 	ArrayList<HashMap> columnList = new ArrayList<>(); 
            	 	for (int col = 0; col < columnDetailsList.size(); col++) {
            	 		HashMap<String, Object> columnDetails = new HashMap<>();
            	 		ColumnDefinition colDef = columnDetailsList.get(col);
            	 		columnDetails.put("COLUMN_NAME", colDef.getColumnName());
            	 		columnDetails.put("COLUMN_POSITION", col + 1);
            	 		columnDetails.put("PRECISION", colDef.getPrecision());
            	 		columnDetails.put("COLUMN_DATA_TYPE", colDef.getSQLType());
            	 		columnList.add(col, columnDetails);
            	 	}
            	 	columnMetaData.put(tableName, columnList);
            	}

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // To process and move single line err data to processed err folder
    private void moveDumpFileToProcessedErr(String dumpFileName, JSONArray errLineList, boolean isSingleLineErr) throws IOException, JSONException {
        // Copies to processed_err only the lines whose zero-based numbers appear in errLineList,
        // which must be ascending because the index advances only on a match; [2, 5] copies the
        // third and sixth lines. With isSingleLineErr the copy's .csv becomes _1err.csv. Reading
        // stops once every listed line is written, and the source file is then deleted.
        File dumpFile = new File(PROCESSED_DIR + File.separator + dumpFileName);
        File errDumpFile = new File(PROCESSED_ERR_DIR + File.separator + (isSingleLineErr ? dumpFileName.replace(".csv", "_1err.csv") : dumpFileName));
        // mkdir creates only the last folder level, so the parent of processed_err must already
        // exist.
        if (!errDumpFile.getParentFile().exists()) {
            errDumpFile.getParentFile().mkdir();
        }
        try ( BufferedReader reader = new BufferedReader(new FileReader(dumpFile));  BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(errDumpFile)));) {
            String line = null;
            int lineNo = 0;
            int errLineIndex = 0;
            int errLineListCount = errLineList.length();
            while ((line = reader.readLine()) != null && errLineIndex < errLineListCount) {
                if (errLineList.getInt(errLineIndex) == lineNo) {
                    writer.write(line + "\r\n");
                    errLineIndex++;
                } 
                lineNo++;
            }
        }
        deleteFile(dumpFile.getAbsolutePath());
    }

    /**
     * Nothing in this class changes the threshold from its initial value.
     */
    public static Long getMaxTableRowCount() {
        return maxTableRowCount;
    }

}
