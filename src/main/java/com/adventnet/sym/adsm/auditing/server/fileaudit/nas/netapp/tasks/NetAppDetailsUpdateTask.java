/*
 * Scheduled task body that refreshes NetApp device details through NetAppHandler and logs the
 * start and outcome with the schedule, task and instance IDs. Failures are logged and swallowed,
 * so this method never throws TaskExecutionException, and stopTask does nothing.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.tasks;

import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Task which will update Netapp device details in DB. 
*/
public class NetAppDetailsUpdateTask implements Task {
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    @Override
    public void executeTask(TaskContext taskInfo) throws TaskExecutionException {
        reportLogger.log(Level.INFO, "Updating Netapp details. scheduleId:" + taskInfo.getScheduleID() + ", taskId:" + taskInfo.getTaskID() + ", instanceId:" + taskInfo.getID());
        // On any exception the method returns early, so the success message is logged only when
        // updateNetappDevices completes.
        try {
            NetAppHandler.updateNetappDevices();
        } catch (Exception ex) {
            reportLogger.log(Level.SEVERE, "Unable to update netapp details. Got error:" + ex.getMessage() + ". scheduleId:" + taskInfo.getScheduleID() + ", taskId:" + taskInfo.getTaskID() + ", instanceId:" + taskInfo.getID());
            ex.printStackTrace();
            return;
        }
        reportLogger.log(Level.INFO, "Successfully updated netapp details. scheduleId:" + taskInfo.getScheduleID() + ", taskId:" + taskInfo.getTaskID() + ", instanceId:" + taskInfo.getID());
    }

    @Override
    public void stopTask() throws TaskExecutionException {
    }
}
