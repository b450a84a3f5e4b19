/*
 * Runs as a task-engine task that records its schedule id and recomputes disk usage when a
 * disk-space configuration row exists. It then asks AlertMe to send the disk free space, event
 * collection failure and directory size alerts, in that order. The start and end of each run are
 * logged to ReportLogger.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiskSpaceScheduler implements Task {

    /**
     * Static and overwritten on every run, so it holds the schedule id of the latest execution.
     */
    public static Long scheduleId;
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    public DiskSpaceScheduler() {
    }

    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        reportLogger.log(Level.INFO, "Scheduling the Disk Space Task.......scheduleId:" + taskContext.getScheduleID() + ", taskId:  " + taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
        scheduleId = taskContext.getScheduleID();
        try {
            DataObject dataObj = ConfigureDiskSpace.getDataObject();
            Row row = dataObj.getRow("AUDDISKSPACE");
            // Disk usage is recomputed only when the AUDDISKSPACE row exists, but the three alert
            // mails are requested either way.
            if (row != null) {
                System.out.println("disk Space Configure");
                ConfigureDiskSpace.calculateDiskSpace();
            }
            AlertMe.getInstance().sendMail("diskfreespace");
            AlertMe.getInstance().sendMail("eventCollectionFailure");
            AlertMe.getInstance().sendMail("directorySize");
            reportLogger.log(Level.INFO, "Disk space");
        } catch (Exception ex) {
            reportLogger.log(Level.INFO, "DBG:: Exception while Alert Deleting task..");
            ex.printStackTrace();
        }
        reportLogger.log(Level.INFO, "Completed the Disk Space Scheduler Task.......scheduleId:" + taskContext.getScheduleID() + ", taskId:  " + taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
    }

    /**
     * No work runs between calls, so there is nothing to stop.
     */
    public void stopTask() throws TaskExecutionException {
    }

    @Override
    public String toString() {
        return "DiskSpaceUpdateTask";
    }
}
