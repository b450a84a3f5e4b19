package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper class for task to perform initial ADAP scan on file servers
 * Does not perform initial scan if the limit is already reached
 */
public class FileAnalysisInitialScanTask implements Task {

    private static Logger logger = Logger.getLogger(FileAnalysisInitialScanTask.class.getSimpleName());

    public void executeTask(TaskContext taskContext)
        throws TaskExecutionException {

        logger.log(Level.INFO, "Executing file analysis initial scan task");

        try
        {
            String domainName = null, serverName = null;
            Long serverId = null;
            JSONArray shares = null;

            Iterator defaultTaskInputs = taskContext.getDefaultTaskInputs();

            while (defaultTaskInputs.hasNext()) {
                Row defaultTaskInput = (Row) defaultTaskInputs.next();

                String variableName = (String) defaultTaskInput.get("VARIABLE_NAME");
                String variableValue = (String) defaultTaskInput.get("VARIABLE_VALUE");

                // Names are matched ignoring case. Unknown names are ignored, and a repeated name
                // keeps its last value.
                if (variableName.equalsIgnoreCase("domainName")) {
                    domainName = variableValue;
                }
                if (variableName.equalsIgnoreCase("serverName")) {
                    serverName = variableValue;
                }
                if (variableName.equalsIgnoreCase("serverId")) {
                    // A non-numeric serverId throws and ends the task in the catch below.
                    serverId = Long.parseLong(variableValue);
                }
                if (variableName.equalsIgnoreCase("shareLocationsIds")) {
                    shares = new JSONArray(variableValue);
                }
            }

            // If any input is missing, the task does nothing and logs nothing.
            if (domainName != null && serverName != null && serverId != null && shares != null) {

                ArrayList<HashMap<String, Object>> shareLocationsIds = new ArrayList<HashMap<String, Object>>();
                int i, shareCount = shares.length();

                //Building the arraylist which has locations of the shares and their ids
                for (i = 0; i < shareCount; i++) {
                    JSONObject share = shares.getJSONObject(i);

                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    // Both values go through toString, so SHARE_ID may arrive as a JSON number or
                    // a string.
                    hashMap.put("LOCATION", share.get("LOCATION").toString());
                    hashMap.put("SHARE_ID", Long.parseLong(share.get("SHARE_ID").toString()));
                    shareLocationsIds.add(hashMap);
                }

                //Building the arraylist of share ids used for getting the limit of number of files
                ArrayList<Long> shareIds = new ArrayList<Long>();
                for(HashMap<String, Object> hashMap : shareLocationsIds) {
                    // Ids keep the same order as the locations list.
                    shareIds.add(Long.parseLong(hashMap.get("SHARE_ID").toString()));
                }

                //Adding the drive details of the server to the DB
                FileAnalysisDriveHandler.addDrives(domainName, serverName, serverId);

                //Get the file count limit for this scan by subtracting the current file count
                long fileCountLimit = 200000L -
                                        FileAnalysisServerHandler.getCount("SHARE_ID", shareIds, null);

                //If the limit is reached, do not perform the scan
                if(fileCountLimit > 0) {

                    //Getting the maximum file id currently present in the DB
                    Long maxFileId = (Long) QueryUtil.getMaxValueOfColumn("FILE_ID", "AUDFileAnalysisFile");
                    // The max file id is taken before the scan. The delete afterwards uses it to
                    // drop these shares' rows that existed before, keeping those added by this
                    // scan.
                    if (maxFileId == null) {
                        maxFileId = 0L;
                    }

                    //creating an object of FileAnalysisImpersonatable
                    FileAnalysisImpersonatable impObj = new FileAnalysisImpersonatable(domainName, serverId,
                                                        shareLocationsIds, fileCountLimit);

                    // Reached only with a positive limit. For example, 150000 existing files on
                    // other shares leave 50000 for this scan, and 200000 or more skips it.
                    logger.log(Level.INFO, "Starting file analysis scan for " + serverName);
                    // If this throws, the delete below is skipped and old rows stay alongside any
                    // new ones.
                    ADHandler.impersonateAndCalldoAction(impObj);

                    //Deleting the old file details with older file ids
                    FileAnalysisServerHandler.deleteFileData(maxFileId, shareIds, null);
                }
            }

        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception while executing FileAnalysisInitialScanTask task ");
        }
    }

    /**
     * Does nothing; a running scan continues to its end.
     */
    public void stopTask()
        throws TaskExecutionException {
    }
}
