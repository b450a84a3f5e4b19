/*
 * Scheduled task that starts or restarts print-server listener threads by calling
 * PrintSystemAPI.startThread with a null resource id, logging the schedule, task and instance ids
 * before and after.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PrintServerScheduleTask implements Task {
	
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		reportLogger.log(Level.INFO,"Scheduling the Print Server Task.......scheduleId:"+taskContext.getScheduleID()+", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
	    try {
			PrintSystemAPI.getInstance();
			// Exceptions are printed and swallowed, so the completion line is still logged and
			// this call never surfaces as a TaskExecutionException.
			PrintSystemAPI.startThread(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reportLogger.log(Level.INFO,"Completed the Print Server Scheduler Task.......scheduleId:"+taskContext.getScheduleID()+", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());	    
	}
	
	public void stopTask() throws TaskExecutionException {
	}

}
