/*
 * Task-engine job whose run only writes a start line and a completion line to the ReportLogger.
 * Each line is tagged with the schedule, task and instance IDs from the TaskContext, and no work
 * happens between them.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AUDWeeklySchedulerTask implements Task{
	
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	public void executeTask(TaskContext taskContext) throws TaskExecutionException 
	{
		reportLogger.log(Level.INFO, "Scheduling the AUD Weekly Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());	
		
		
		reportLogger.log(Level.INFO, "Completed the AUD Weekly Scheduler Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		
	}
	
	/**
	 * Has no effect, since the run keeps no state to release.
	 */
	public void stopTask() throws TaskExecutionException 
	{
		
	}
	
	public String toString()
	{
		return "AUDWeeklySchedulerTask";
	}
	
}
