/*
 * Task-engine job that passes its own schedule ID from the TaskContext to
 * EventSchedulerUtil.fetchData. Exceptions are logged and printed. Other Throwables are caught
 * too, and an OutOfMemoryError additionally prints a restart notice and writes the
 * ADAP-OUTOFMEMORY marker through ConsoleOut. Nothing is rethrown, so the completion line is
 * logged after every run.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.adventnet.tools.prevalent.ConsoleOut;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EventUpdateTask implements Task
{
	
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException 
	{
		
		reportLogger.log(Level.INFO, "Scheduling the Event Updating Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		try
		{
			
			Long scheduleId = taskContext.getScheduleID();
			EventSchedulerUtil.fetchData(scheduleId);

		}
		catch(Exception ex)
		{
			reportLogger.log(Level.INFO, "DBG:: Exception while Event Update task..");
			ex.printStackTrace();
		}
		catch (Throwable t) 
		{
            if (t instanceof OutOfMemoryError) 
            {
                System.out.println("NativeThread Exception ....");
                System.out.println("JVM will be Restarted due to out of memory from event update task ....");
                ConsoleOut.println("ADAP-OUTOFMEMORY");
            }
        }
		reportLogger.log(Level.INFO, "Completed the Event Updating Scheduler Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		
	}
	
	public void stopTask() throws TaskExecutionException 
	{
		
	}
	
	public String toString()
	{
		return "EventUpdateTask";
	}
	
}
