package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The task of the report schedules (task name ReportScheduler, set by ScheduleReportsHandler): runs the
 * schedule's reports, whose outcome is kept under this run's Schedule_Audit id.
 */
public class ReportSchedulerTask implements Task {

	private static Logger reportLogger = Logger.getLogger("ReportLogger");

	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		Long scheduleId = taskContext.getScheduleID();
		Row auditRow = taskContext.getAuditRow();
		Long auditId = auditRow == null ? null : (Long) auditRow.get("AUDIT_ID");
		reportLogger.log(Level.INFO, "Starting scheduled reports with schedule ID {0}", scheduleId);
		try {
			ReportSchedulerHandler.runSchedulerReports(scheduleId, auditId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTask() throws TaskExecutionException {
		reportLogger.log(Level.INFO, "Scheduled reports task stopped");
	}
}
