/*
 * Scheduled task that runs a status report: each run stores the engine's schedule ID in a shared
 * static field and passes it to the report scheduler handler to send the report. A failure in
 * sending is only printed, so the task engine never sees it.
 */
package com.adventnet.sym.adsm.common.server.wengine;

import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AlertMeTask implements Task {

    private static Logger reportLogger = Logger.getLogger("ReportLogger");
	public static boolean isRunning=false;
	/**
	 * Static, so every instance shares it; each run overwrites it, and it holds the schedule ID of
	 * the latest run.
	 */
	public static Long scheduleId;	
		
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        scheduleId = taskContext.getScheduleID();
        reportLogger.log(Level.INFO, "Starting to send status Reports with schedule ID {0}", scheduleId );
        try {
            ReportSchedulerHandler.sendStatusReport(scheduleId);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    public void stopTask() throws TaskExecutionException { 
        reportLogger.log(Level.INFO,"Sending status report task stopped" );
    }
}
