/*
 * Task-engine job that archives event data unless BgTaskManager reports a background task in
 * progress. It first asks for the current task details. Only when the isAnyTaskRunning flag is
 * false does it add the extra column to the data tables, call ArchiveEvents.archiveStart(true) and
 * then update column data types, in that order. Failures are logged and printed but never
 * rethrown, so the completion line is always written.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.auditing.server.util.MetaTableHandler;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.preserve.archive.ArchiveEvents;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ArchiveEventsTask implements Task {

  private static Logger reportLogger = Logger.getLogger("ReportLogger");

  public void executeTask(TaskContext taskContext) throws TaskExecutionException {
    reportLogger.log(Level.INFO, "Build Number : " + CommonUtil.getBuildNumber());

    reportLogger.log(Level.INFO, "Scheduling the Archive Events Task........scheduleId:" + taskContext.getScheduleID() + ", taskId: " + taskContext.getTaskID() + ", InstanceId: "
                    + taskContext.getID());

    // Starts as true, so if the status query throws, the archive is skipped; a reply without the
    // key counts as false and lets the archive run.
    boolean isAnyTaskRunning = true;
    try {
      try {
        JSONObject bgTaskListObj = BgTaskManager.getInstance().getCurrentTaskDetails(1L, 2000);
        isAnyTaskRunning = bgTaskListObj.optBoolean("isAnyTaskRunning", false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (isAnyTaskRunning) {
        reportLogger.log(Level.INFO, "DataEngine migration is in process! Skipping the archive job for today.");
      } else {
        reportLogger.log(Level.INFO, "DataEngine migration is not running! Starting archive tasks for today!");

        // Runs before archiveStart, so the column exists when the tables are backed up; an
        // exception here skips both later steps.
        MetaTableHandler.addAddnColumnToDataTables();

        reportLogger.log(Level.INFO, "Backing up Tables");
        ArchiveEvents.getInstance().archiveStart(true);
        MetaTableHandler.updateColumnDataType();        
      }
     
    } catch (Exception ex ) {
      reportLogger.log(Level.INFO, "DBG:: Exception while Archive Events Task");
      ex.printStackTrace();
    }

    reportLogger.log(Level.INFO, "Completed the Archive Events Task........scheduleId:" + taskContext.getScheduleID() + ", taskId: " + taskContext.getTaskID() + ", InstanceId: "
                    + taskContext.getID());

  }

  public void stopTask() throws TaskExecutionException {

  }

  public String toString() {
    return "ArchiveEventsTask";
  }

}
