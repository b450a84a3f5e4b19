/*
 * Collects service data for the schedule that fired this task, but only when
 * ServiceHandler.checkScheduleStatus returns a nonzero value. The schedule id from the task
 * context is passed to ServiceCollector.getData along with null. Exceptions are printed and not
 * rethrown, so the task engine always sees a normal return.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceCollector;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceCollectionTask implements Task {

	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	public static boolean isRunning = false;

	public void executeTask(TaskContext arg0) throws TaskExecutionException {
		Long scheduleId = arg0.getScheduleID();
		try {
			if(ServiceHandler.checkScheduleStatus()!=0){
					reportLogger.log(Level.INFO, "Starting get the Services with schedule ID {0}",scheduleId);
					ServiceCollector serviceCollectorInstance = new ServiceCollector();
					serviceCollectorInstance.getData(null, scheduleId);
					reportLogger.log(Level.INFO, "UserServices Schedule Was SuccessFully Completed");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only logs; it does not interrupt a collection that is already running.
	 */
	public void stopTask() throws TaskExecutionException {
		reportLogger.log(Level.INFO, "Getting Service task stopped");
	}

}
