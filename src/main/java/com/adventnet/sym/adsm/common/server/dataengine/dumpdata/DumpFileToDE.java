/*
 * Runs a pool of worker threads that load CSV dump files from the processed folder into their
 * matching data repositories through DE. Each category, one per name in dataTables, has two FIFO
 * file queues: an existing queue filled in batches from ProcessedFolderSort, and an incoming queue
 * filled through setIncomingTempFileList. A worker claims a category by taking its lock, indexes
 * the head file, then deletes the file or moves its failed lines to processed_err.
 * removeTempFileFromList then pops that file and releases the category. The queues, locks and
 * category map are created by readTmpFileList, which the first thread to start calls once before
 * any worker looks for files.
 */
package com.adventnet.sym.adsm.common.server.dataengine.dumpdata;

import com.adventnet.sym.adsm.common.server.ProcessedFolderSort;
import com.adventnet.sym.adsm.common.server.paramtablecache.EventConfigParamsCache;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DumpFileToDE extends Thread {

    protected static Logger logger = Logger.getLogger("ReportLogger");

    private static final String PROCESSED_DIR = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed";
    private static final String PROCESSED_ERR_DIR = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed_err";
    /**
     * Each name's array index is its category id, used by every per-category array below and by
     * categoryIdMap.
     */
    private static String[] dataTables = {"AdapADLogonAuditLog","AdapADReplicationAuditLog","AdapDNSAuditLog","AdapFileAuditLog","AdapPowershellAuditLog","AdapSysMonAuditLog","AdapThreat","AdapThreatDetails","AsaActivityLog"};
    private static int categoriesLen = dataTables.length;
    private static ArrayList<String>[] tempExistingFileList = new ArrayList[categoriesLen];
    private static ArrayList<String>[] tempIncomingFileList = new ArrayList[categoriesLen];
    private static HashMap<String, Integer> categoryIdMap = new HashMap<>();
    private static Lock[] categoryLockExisting = new Lock[categoriesLen];
    private static Lock[] categoryLockIncoming = new Lock[categoriesLen];
    /**
     * Categories a worker may try to claim, kept in insertion order; a category is taken out while
     * a worker holds it and put back when the worker releases it.
     */
    private static LinkedHashSet availableCategoriesExisting = new LinkedHashSet();
    private static LinkedHashSet availableCategoriesIncoming = new LinkedHashSet();
    /**
     * Files queued per table in the most recent batch, reset for each batch and only logged.
     */
    private static int[] dataTablesCount = new int[dataTables.length];
    private static DumpFileToDE[] dumpFileToDEThreads = null;
    private static final Object READ_TEMP_FILES_LOCK = new Object();
    private static boolean isTempFilesRead = false;
    private static boolean isAllExistingFilesProcessed = false;
    /**
     * Non-null while batches of startup files remain; set to null once getNextBatch returns null,
     * which switches workers to the incoming queues.
     */
    private static ProcessedFolderSort processedFolder;

    private DumpFileToDE(String threadName) {
        super(threadName);
        logger.log(Level.INFO, "Starting " + threadName + " Thread");
    }

    /**
     * threadCount only matters on the first call; later calls return the same array whatever count
     * they pass.
     */
    public static DumpFileToDE[] getInstance(int threadCount) {
        if (dumpFileToDEThreads == null) {
            synchronized (DumpFileToDE.class) {
                if (dumpFileToDEThreads == null) {
                    dumpFileToDEThreads = new DumpFileToDE[threadCount];
                    for (int i = 0; i < threadCount; i++) {
                        dumpFileToDEThreads[i] = new DumpFileToDE("DumpFileToDE"+(i+1));
                    }
                }
            }
        }
        return dumpFileToDEThreads;
    }

    public void run() {
        // Only the first thread to start builds the shared queues and loads the first batch; the
        // others wait here until that work is done.
        synchronized (READ_TEMP_FILES_LOCK) {
            if (!isTempFilesRead) {
                readTmpFileList();
                isTempFilesRead = true;
            }
        }
        try{
            // process handles its own exceptions, so this loop ends only if something escapes it.
            while (Boolean.TRUE) {
                process();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void process(){
      Integer categoryId = null;
        try {
            FileCategoryMap fileCategoryMap = getTempFileList();
            if (fileCategoryMap != null) {
                String tempFileName = fileCategoryMap.getFileName();
                categoryId = fileCategoryMap.getCategory();
                String tableName;
                // Table name comes from the file name, for example AdapThreat_T_9.csv gives
                // AdapThreat, Foo_0_5.csv gives Foo_0 (index 3 plus 2), and AdapDNSAuditLog_12.csv
                // gives AdapDNSAuditLog.
                if (tempFileName.contains("_T_")) {
                    tableName = tempFileName.substring(0, tempFileName.indexOf("_T_"));
                } else if (tempFileName.contains("_0_")) {
                    tableName = tempFileName.substring(0, tempFileName.indexOf("_0_") + 2);
                } else {
                    tableName = tempFileName.substring(0, tempFileName.lastIndexOf("_"));
                }
                String dumpFileName = tempFileName;
                tempFileName = PROCESSED_DIR + File.separator + tempFileName;
                CtlrDataRepository dataRepo = null;
                try {
                    dataRepo = DE.DR().getDataRepositoryIfExists(tableName);
                }catch(Exception ex){
                    logger.info("Error while Getting Data Repository :: " + ex.getMessage());
                }
                // If the repository is missing or not enabled, the file is left on disk, but it is
                // still removed from the queue below.
                if (dataRepo != null && dataRepo.getRepositoryState().equalsIgnoreCase("ENABLED")) {
                    JSONObject jResp = DE.DR().nodeActions().addData(dataRepo, tempFileName);
                    if (jResp.has("error_count")) {
                        // Zero errors means every line was indexed, so the source file can be
                        // deleted; otherwise only the failed lines are kept.
                        if (jResp.getInt("error_count") == 0){
                            deleteFile(tempFileName);
                        }else {
                            logger.warning("WARNING : Parsing exception while indexing file : " + tempFileName + ", error line count : " + jResp.getInt("error_count"));
                            moveDumpFileToProcessedErr(dumpFileName, jResp.getJSONArray("error_line_list"), jResp.getInt("error_count") == 1);
                        }
                    } else {
                        logger.severe("No ERROR_COUNT parameter found while indexing file : " + tempFileName);
                        // Without an error count the whole file is moved unchanged, creating the
                        // error directory if needed.
                        FileUtils.moveFileToDirectory(new File(tempFileName), new File(PROCESSED_ERR_DIR), true);
                    }
                } else {
                    logger.log(Level.SEVERE, "Unable to process DB files in DumpFileToDE, tableName = " + tableName);
                }
                // Must run on this thread: it unlocks the ReentrantLock taken in getTempFileList,
                // and only the thread holding the lock can unlock it.
                removeTempFileFromList(categoryId);
            } else {
                try {
                  // Nothing was claimable, so wait a second and then load the next startup batch
                  // if one is still pending.
                  Thread.sleep(1000);
                  if (processedFolder != null) {
                    readTmpFileInBatch();
                  }
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
            }
        }catch(Exception ex){
        	 try {	
                 // Releases the claimed category so it is not locked for good; the failed file is
                 // taken off the queue but stays on disk.
                 removeTempFileFromList(categoryId);	
             } catch (Exception e) {	
                 e.printStackTrace();	
             }
            if(ex.getMessage() != null && ex.getMessage().contains("Connection refused")){
                logger.info("ADD-DATA failed due to connection issues, DE is down");
            } else {
                ex.printStackTrace();
            }
        }
    }

    public static void removeTempFileFromList(Integer category){
        // Picks the queue set the same way getTempFileList did: existing while startup batches
        // remain, otherwise incoming.
        boolean isExisting = processedFolder != null;
        if (isExisting) {
            synchronized (tempExistingFileList) {
                categoryLockExisting[category].unlock();
                // The category is put back even if its queue is now empty; getTempFileList drops
                // empty categories when it next scans.
                availableCategoriesExisting.add(category);
                // The head is removed only here, after processing, so the file stays queued while
                // it is being indexed.
                tempExistingFileList[category].remove(0);
            }
        } else {
            synchronized (tempIncomingFileList) {
                categoryLockIncoming[category].unlock();
                availableCategoriesIncoming.add(category);
                tempIncomingFileList[category].remove(0);
            }
        }
    }

    /**
     * Queues a startup file; the category becomes available again only when its queue goes from
     * empty to non-empty, since a non-empty category is either already available or held by a
     * worker.
     */
    public static void setTempFileList(String dataRepoName, String fileName) {
        Integer category = categoryIdMap.get(dataRepoName);
        synchronized (tempExistingFileList) {
            if (tempExistingFileList[category].size() == 0) {
                availableCategoriesExisting.add(category);
            }
            tempExistingFileList[category].add(fileName);
        }
    }

    public static void setIncomingTempFileList(String dataRepoName, String fileName) {
        Integer category = categoryIdMap.get(dataRepoName);
        synchronized (tempIncomingFileList) {
            if (tempIncomingFileList[category].size() == 0) {
                availableCategoriesIncoming.add(category);
            }
            tempIncomingFileList[category].add(fileName);
        }
    }

    /**
     * Returns true while any startup file is still queued, despite the name.
     */
    private static boolean isExistingFilesProcessed() {
        for (int i = 0; i < dataTables.length; i++) {
            if (tempExistingFileList[i].size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Startup files come first: existing is chosen while batches remain or any existing queue is
     * non-empty. Once both are exhausted the flag stays set, and after that only the incoming
     * queues are served.
     */
    private boolean isExisting() {
        if (processedFolder != null) {
            return true;
        } else if (isAllExistingFilesProcessed) {
            return false;
        } else if (isExistingFilesProcessed()) {
            return true;
        }
        isAllExistingFilesProcessed = true;
        return false;
    }

    public FileCategoryMap getTempFileList(){
        boolean isExisting = isExisting();
        try {
            if (isExisting) {
                synchronized (tempExistingFileList) {
                    // Scans categories in order and claims the first non-empty one whose lock is
                    // free; categories held by other workers stay in the set for later.
                    Iterator iter = availableCategoriesExisting.iterator();
                    while (iter.hasNext()) {
                        int category = (int) iter.next();
                        if (tempExistingFileList[category].size() > 0) {
                            if (categoryLockExisting[category].tryLock()) {
                                // Removing the claimed category keeps other workers from scanning
                                // it until removeTempFileFromList adds it back.
                                iter.remove();
                                // Returns the head file without removing it; removal happens after
                                // processing.
                                return new FileCategoryMap(category, tempExistingFileList[category].get(0));
                            }
                        } else {
                            // Empty categories are dropped here and return only when a new file is
                            // queued for them.
                            iter.remove();
                        }
                    }
                }
            } else {
                synchronized (tempIncomingFileList) {
                    Iterator iter = availableCategoriesIncoming.iterator();
                    while (iter.hasNext()) {
                        int category = (int) iter.next();
                        if (tempIncomingFileList[category].size() > 0) {
                            if (categoryLockIncoming[category].tryLock()) {
                                iter.remove();
                                return new FileCategoryMap(category, tempIncomingFileList[category].get(0));
                            }
                        } else {
                            iter.remove();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static void printDatatablesCount() {
        for (int i = 0; i < dataTablesCount.length; i++) {
            logger.log(Level.INFO, dataTables[i] + " Temp files count @ product start ::: " + dataTablesCount[i]);
        }
    }

    /**
     * Loads the next batch only after every existing queue is empty, so at most one batch is
     * queued at a time.
     */
    public static void readTmpFileInBatch() throws IOException {
        // If processedfolder has no more files, set processedFolder to null
        if (isExistingFilesProcessed()) {
            return;
        }
        ArrayList<String> listOfTmpFiles = processedFolder.getNextBatch();

        // A null batch means the processed folder has no more files; clearing processedFolder ends
        // the startup phase.
        if (listOfTmpFiles == null) {
            processedFolder = null;
        } else {
            Arrays.fill(dataTablesCount, 0);
            logger.log(Level.INFO, "Going to Read next batch of files by DumpFileToDE");
            for (String tmpFile : listOfTmpFiles) {
                for (int i = 0; i < dataTables.length; i++) {
                    // A file goes to the first table, in array order, whose name is a prefix of
                    // the file name; files matching no table are not queued.
                    if (tmpFile.startsWith(dataTables[i])) {
                        setTempFileList(dataTables[i], tmpFile);
                        dataTablesCount[i]++;
                        break;
                    }
                }
            }
        }
        printDatatablesCount();
    }

    public static void readTmpFileList(){
        try {
            // Creates the per-category queues and locks, maps each table name to its index, then
            // loads the first batch from the processed folder using the configured batch size.
            File tmpFolder = new File(System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed" + File.separator);
            Arrays.fill(dataTablesCount, 0);
            for (int i = 0; i < categoriesLen; i++) {
                tempExistingFileList[i] = new ArrayList<String>();
                categoryLockExisting[i] = new ReentrantLock();
                categoryIdMap.put(dataTables[i], i);

                //incoming temp file list
                tempIncomingFileList[i] = new ArrayList<String>();
                categoryLockIncoming[i] = new ReentrantLock();
            }
            // A missing or non-numeric BATCH_SIZE_IN_PROCESSED_FOLDER_READ throws here and is only
            // printed, leaving processedFolder null so workers go straight to the incoming queues.
            Long batchSize = Long.valueOf(EventConfigParamsCache.getInstance().get("BATCH_SIZE_IN_PROCESSED_FOLDER_READ"));
            processedFolder = ProcessedFolderSort.getInstance(tmpFolder, batchSize);
            readTmpFileInBatch();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void deleteFile(String tmpFileName){
        try{
            if (tmpFileName == null) {
                return;
            }
            // Failures, including a file that is already gone, are only printed.
            java.nio.file.Files.delete(java.nio.file.Paths.get(tmpFileName));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    protected void moveDumpFileToProcessedErr(String dumpFileName, JSONArray errLineList, boolean isSingleLineErr) throws IOException, JSONException {
        File dumpFile = new File(PROCESSED_DIR + File.separator + dumpFileName);
        // A file with exactly one failed line gets _1err before .csv in its name; otherwise the
        // name is kept.
        File errDumpFile = new File(PROCESSED_ERR_DIR + File.separator + (isSingleLineErr ? dumpFileName.replace(".csv", "_1err.csv"):dumpFileName));
        if(!errDumpFile.getParentFile().exists()){
            // mkdir creates only the last directory, so the parent of processed_err must already
            // exist.
            errDumpFile.getParentFile().mkdir();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(dumpFile))) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(errDumpFile)))) {
                String line = null;
                // errLineList holds zero-based line numbers and is walked in step with the file,
                // so it must be in ascending order.
                int lineNo = 0, errLineIndex = 0, errLineListCount = errLineList.length();
                // Reading stops as soon as every listed line has been written, for example [2, 5]
                // writes the third and sixth lines and then stops.
                while ((line = reader.readLine()) != null && errLineIndex < errLineListCount) {
                    if (errLineList.getInt(errLineIndex) == lineNo) {
                        writer.write(line+"\r\n");
                        errLineIndex++;
                    }
                    lineNo++;
                }
            }
        }
        // The source is deleted only after both streams have closed without an exception.
        deleteFile(dumpFile.getAbsolutePath());
    }
    
    /**
     * Pairs a claimed category id with the head file name it had when it was claimed.
     */
    private class FileCategoryMap {
        private int category;
        private String fileName;

        private FileCategoryMap(int category, String fileName) {
            this.category = category;
            this.fileName = fileName;
        }

        private int getCategory() {
            return this.category;
        }

        private String getFileName() {
            return this.fileName;
        }
    }

}
