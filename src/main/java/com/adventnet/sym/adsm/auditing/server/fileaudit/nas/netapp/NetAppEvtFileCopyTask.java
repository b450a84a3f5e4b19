/*
 * A scheduler task: each run logs its schedule, task and instance ids, asks the handler singleton
 * to start copy threads, and logs completion. It returns once the threads are started, not when
 * their copies finish.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NetAppEvtFileCopyTask implements Task
{
	private static Logger reportLogger = Logger.getLogger("ReportLogger");

	public void executeTask(TaskContext taskContext)
		throws TaskExecutionException
	{
		reportLogger.log(Level.INFO, "Scheduling the NetAppEvtFile Copy Task.......scheduleId:" + taskContext.getScheduleID() + ", taskId:  " + taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
		try
		{
			taskContext.getScheduleID();
			NetAppEvtFileCopyHandler.getInstance().startEvtFleCopyThread();
		}
		catch (Exception ex)
		{
			// The exception is logged and printed but not rethrown, so the scheduler sees the run
			// end normally.
			reportLogger.log(Level.INFO, "DBG:: Exception while NetApp Evt File Copy task..");
			ex.printStackTrace();
		}
		reportLogger.log(Level.INFO, "Completed the NetAppEvtFile Copy Scheduler Task.......scheduleId:" + taskContext.getScheduleID() + ", taskId:  " + taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
	}

	/**
	 * Does nothing, so copy threads already started keep running when the task is stopped.
	 */
	public void stopTask()
		throws TaskExecutionException
	{
	}
}
