/*
 * Runs pending data-engine maintenance tasks that are stored as rows of the DEUpdateTasks table.
 * doStart reads every row and, for each one whose retry count is above zero, passes its task name
 * to applyTask, which maps it to a repository-manager call. A task that succeeds has its row
 * deleted. A task that fails has its row rewritten with the current time, a notify flag and one
 * fewer retry. Because a deleted row means the task is done, checkTaskSuccess uses the absence of
 * a row to let update_cold_size wait on add_cold_size; errors are printed, not thrown.
 */
package com.adventnet.sym.adsm.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.XNodeCtlrDataRepositoryManager;

import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataEngineUpdate {

    /**
     * Eagerly created singleton handed out by getInstance.
     */
    private static final DataEngineUpdate INSTANCE = new DataEngineUpdate();
    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");
    private static AdventNetResourceBundle rb;

    static {
        rb = ResourceBundleMgr.getInstance().getBundle();
    }


    public static DataEngineUpdate getInstance() {
        return INSTANCE;
    }

    public void doStart()
    {
       try {
           DataObject dObj = CommonUtil.getPersistence().get("DEUpdateTasks", (Criteria) null);
           if (dObj != null && !dObj.isEmpty()) {
               Iterator it = dObj.getRows("DEUpdateTasks");
               while (it.hasNext()) {
                 Row row = (Row) it.next();
                 String task = row.getString("TASK_NAME");
                 int retryCount = row.getInt("RETRY_COUNT");
                 // Rows at zero or below are skipped but stay in the table; for example, a row
                 // starting at 3 fails three runs, reaches 0 and is never tried again.
                 if(retryCount > 0)
                 {
                   boolean taskSuccess =  applyTask(task);
                   if(taskSuccess){
                     removeTask(task);
                   }
                   else {
                     // Each key here is a DEUpdateTasks column name that updateTask copies into
                     // the task's row.
                     JSONObject details = new JSONObject();
                     details.put("LAST_RUN_TIME" ,System.currentTimeMillis());
                     details.put("NOTIFY" , true);
                     // The new count is the value read at the start of this loop pass minus one,
                     // so 2 is stored as 1.
                     retryCount --;
                     details.put("RETRY_COUNT" , retryCount);
                     updateTask(details, task);
                   }
                 }
               }
           }
       } catch (Exception e) {
           // One exception ends the whole pass, so rows after the failing one are not processed
           // until the next call.
           e.printStackTrace();
       }
    }

    private boolean applyTask(String taskName){
        // An unknown task name returns false, so it uses up a retry on every run like a real
        // failure.
        switch(taskName){
            case "update_deconf":
                return updateDEDataRepositoriesConf();

            case "add_cold_size":
                return addHSQLColumn("cold_size", "BIGINT", "0", false);

            case "update_cold_size":
                // If add_cold_size's row still exists, this fails and costs a retry. That includes
                // the case where its row comes later in this same pass.
                return checkTaskSuccess("add_cold_size") ? updateHSQLColumn("cold_size","0", false) : false;

            default:
                return false;
        }
    }

    // A task's row is removed once it has been applied, so no row means it succeeded
    private boolean checkTaskSuccess(String taskName) {
        try {
            DataObject dObj = getDETaskInfo(taskName);
            return dObj.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup is treated as not done, which blocks the dependent task.
            return false;
        }
    }

    private void removeTask(String taskName) {
        try {
            DataObject dObj = getDETaskInfo(taskName);
            if (!dObj.isEmpty()) {
                // Only the first matching row is removed, so duplicate rows for the same name
                // would still remain.
                Row row = dObj.getFirstRow("DEUpdateTasks");
                dObj.deleteRow(row);
                DataAccess.update(dObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTask(JSONObject taskDetails,String taskName) {
        try {
            DataObject dObj = getDETaskInfo(taskName);
            if (!dObj.isEmpty()) {
                Row row = dObj.getFirstRow("DEUpdateTasks");
                // Every key in the JSON object is written as a column value, so callers choose
                // which columns change.
                for (String col : taskDetails.keySet()) {
                    row.set(col, taskDetails.get(col));
                }
                dObj.updateRow(row);
                DataAccess.update(dObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean updateDEDataRepositoriesConf(){
        boolean success=false;
        try{
            JSONArray deDataRepoConf = DE.DR().getDataRepositoriesAsJSON();
            // Each repository object loses its frozen retention key and gets fixed grace, s1 and
            // s2 retention values before the whole array is sent back.
            for(int i=0; i< deDataRepoConf.length(); i++){
                deDataRepoConf.getJSONObject(i).remove("block_frozen_retention_days");
                deDataRepoConf.getJSONObject(i).put("block_grace_retention_days", 20);
                deDataRepoConf.getJSONObject(i).put("block_frozen_s1_retention_days", -1);
                deDataRepoConf.getJSONObject(i).put("block_frozen_s2_retention_days", 99999);
            }
            LOGGER.info("Fetched DE DRs :: "+deDataRepoConf.toString());
            XNodeCtlrDataRepositoryManager manager = new XNodeCtlrDataRepositoryManager();
            // The task succeeds only if the manager reports that the updated repositories were
            // accepted.
            success = manager.updateDataRepository(deDataRepoConf);
        }catch(Exception e){
            e.printStackTrace();
            success=false;
        }
        return success;
    }

    private boolean addHSQLColumn(String columnName, String columnType, String defaultValue, boolean isMain){
        boolean success=false;
        try{
            XNodeCtlrDataRepositoryManager manager = new XNodeCtlrDataRepositoryManager();
            // The manager's return value becomes the task result, and an exception counts as
            // failure.
            success = manager.addDRMetaColumn(columnName,columnType,defaultValue,isMain);
        }catch(Exception e){
            e.printStackTrace();
            success=false;
        }
        return success;
    }

    private boolean updateHSQLColumn(String columnName, String value, boolean isMain){
        boolean success=false;
        try{
            XNodeCtlrDataRepositoryManager manager = new XNodeCtlrDataRepositoryManager();
            success = manager.updateDRMetaColumn(columnName, value, isMain);
        }catch(Exception e){
            e.printStackTrace();
            success=false;
        }
        return success;
    }

    private DataObject getDETaskInfo(String taskName) throws Exception{
        // Matches rows by TASK_NAME, so every read, update and delete in this class targets the
        // rows of a single named task.
        Criteria crit = new Criteria(Column.getColumn("DEUpdateTasks", "TASK_NAME"), taskName, 0);
        return DataAccess.get("DEUpdateTasks", crit);
    }
}
