/*
 * Lists a folder's entries into a text file in its parent, external-sorts that file by a key cut
 * from each name, and hands the sorted names out in batches. Each folder is sorted at most once
 * per JVM under its own lock, and its count is cached in static maps. Every getInstance call
 * returns a new cursor with its own reader over the shared "SortedFileList_of_<name>" file. A
 * count of -1 marks a missing folder or a failed sort; such cursors start completed and
 * getNextBatch returns null.
 */
package com.adventnet.sym.adsm.common.server;

import com.google.code.externalsorting.ExternalSort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class ProcessedFolderSort {
    private BufferedReader reader;
    private Long readCount;
    private Long totalCount;
    private Long batchCount;
    private File folder;

    private boolean isCompleted;
    private static final Object SORT_EXECUTING_LOCK = new Object();
    private static HashMap<File, Object> sortLockForFolders = new HashMap<File, Object>();
    /**
     * Entries are never removed, so a folder that is already sorted, or that failed with -1, is
     * not re-read in this JVM even if its contents change.
     */
    private static HashMap<File, Boolean> isFolderSorted = new HashMap<File, Boolean>();
    private static HashMap<File, Long> filesCountInFolder = new HashMap<File, Long>();
    protected static Logger logger = Logger.getLogger("ReportLogger");

    /**
     * The global lock guards only the creation of each folder's lock object; the sort runs under
     * that per-folder lock. Different folders can therefore sort at the same time, while later
     * callers for the same folder wait and reuse the result.
     */
    public static ProcessedFolderSort getInstance(File folder, Long batchCount) {
        synchronized (SORT_EXECUTING_LOCK) {
            if (!sortLockForFolders.containsKey(folder)) {
                sortLockForFolders.put(folder, new Object());
                isFolderSorted.put(folder, false);
            }
        }
        synchronized (sortLockForFolders.get(folder)) {
            if (isFolderSorted.get(folder) == false) {
                try {
                    // sortFiles reports failure as -1 rather than throwing, so a failure is also
                    // cached and marked sorted.
                    filesCountInFolder.put(folder, sortFiles(folder));
                    isFolderSorted.put(folder, true);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        ProcessedFolderSort processedFolderSort = new ProcessedFolderSort();
        processedFolderSort.batchCount = batchCount;
        processedFolderSort.readCount = 0L;
        processedFolderSort.isCompleted = false;
        processedFolderSort.folder = folder;
        processedFolderSort.totalCount = filesCountInFolder.get(folder);
        if (processedFolderSort.totalCount.equals(-1L)) {
            processedFolderSort.isCompleted = true;
        }
        try {
            if (processedFolderSort.isCompleted == false) {
                // Each cursor opens its own reader, so several cursors over one folder advance
                // independently.
                processedFolderSort.reader = new BufferedReader(new FileReader(folder.getParent() + File.separator + "SortedFileList_of_" + folder.getName()));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return processedFolderSort;
    }

    public void printStats() {
        logger.info("ThreadName = " + Thread.currentThread().getName() + ", totalCount = " + this.totalCount + ", readCount = " + this.readCount + ", batchCount = " + this.batchCount + ", isCompleted = " + this.isCompleted);
    }

    /**
     * Reduces batchCount to whatever remains, changing the field for good. With a total of 25 and
     * a batch of 10, calls return 10, 10 and then 5 names; the reader closes after the last batch,
     * and later calls return null.
     */
    public ArrayList<String> getNextBatch() throws IOException {
        ArrayList<String> ans = new ArrayList<String>();
        if (isCompleted == false && !totalCount.equals(-1L)) {
            if (batchCount > totalCount - readCount) {
                batchCount = totalCount - readCount;
            }
            for (int i = 0; i < batchCount; i++) {
                String temp = reader.readLine();
                // Removes the sort key and its comma, leaving the original entry name.
                temp = temp.substring(temp.indexOf(",") + 1);
                ans.add(temp);
            }
            readCount += batchCount;
            if (readCount.equals(totalCount)) {
                isCompleted = true;
                reader.close();
            }
            return ans;
        }
        return null;
    }

    /**
     * Writes one "key,name" line per entry to "InputFile_of_<name>", sorts it into
     * "SortedFileList_of_<name>" and deletes the input. Returns the entry count, or -1 when the
     * folder is missing or any step throws.
     */
    public static Long sortFiles(File folder) {
        logger.info("Starting print of sortFiles");
        Long filesCount = 0L;
        String inputFileName = folder.getParent() + File.separator + "InputFile_of_" + folder.getName();
        String outputFileName = folder.getParent() + File.separator + "SortedFileList_of_" + folder.getName();
        if (!folder.exists()) {
            return -1L;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(folder.getAbsolutePath())); PrintWriter pw = new PrintWriter(inputFileName);) {
            for (Path iterFiles : stream) {
                String pathString = iterFiles.getFileName().toString();
                // Sort key is the part of the file name between the last '_' and the extension
                pw.println(pathString.substring(pathString.lastIndexOf('_') + 1, pathString.lastIndexOf('.')) + "," + pathString);
                // Example: "audit_0042.csv" gives the line "0042,audit_0042.csv". A name without
                // '.' makes the substring throw, which turns the whole folder into -1.
                filesCount++;
            }
            // Closed before sorting so every line is on disk when ExternalSort reads the file; the
            // second close at the end of the try block does nothing.
            pw.close();
            sort(inputFileName, outputFileName);
            Files.deleteIfExists(Paths.get(inputFileName));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1L;
        }
        logger.info("Ending print of sortFiles");
        return filesCount;
    }

    public static void sort(final String inputFileName, final String outputFileName) throws IOException {
        // sortInBatch writes sorted temporary chunks and mergeSortedFiles merges them into the
        // output, so the whole list never has to fit in memory.
        ExternalSort.mergeSortedFiles(ExternalSort.sortInBatch(new File(inputFileName)), new File(outputFileName));
    }

    public Long getTotalCount() {
        return totalCount;
    }
}
