/*
 * Runs the scheduled locked-out report (report id 1) for a schedule and, outside dashboard mode,
 * unlocks users from each domain's generated report.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.sym.adsm.common.server.admin.SchedulerHandler;
import com.adventnet.sym.adsm.common.server.reports.ReportHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LockedOutTask implements Task {

	private static Logger reportLogger = Logger.getLogger("ReportLogger");

	@Override
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		reportLogger.log(Level.INFO, "Scheduling the Locked Out Reports Starting.............");
		Hashtable props = new Hashtable();
		Long scheduleId = taskContext.getScheduleID();
		props.put("SCHEDULE_ID", scheduleId);

		SchedulerHandler.getInstance();
		// Fills props from the stored schedule, alongside the SCHEDULE_ID already put.
		SchedulerHandler.getSchedulerProps(scheduleId, props, true);

		Hashtable inputs = (Hashtable) props.get("inputParams");
		// A missing inputParams table counts as dashboard mode; otherwise UpdateDashBoard must be
		// the string "true". Dashboard mode drops the schedule's domain mappings instead of
		// filling policy containers.
		boolean dashBoardScheduler = (inputs == null) || ("true".equals(inputs.get("UpdateDashBoard")));
		if (!dashBoardScheduler) {
			SchedulerConfiguration.fillPolicyContainers(scheduleId, props);
		} else {
			SchedulerHandler.getInstance();
			SchedulerHandler.deleteScheduleDomainMapping(scheduleId);
		}
		ArrayList repIds = new ArrayList();
		repIds.add(new Integer(1));
		props.put("SCHEDULED_REPORT_IDS", repIds);

		// The result maps each domain name to Properties holding that run's GENERATION_ID. Only
		// non-dashboard runs pass each id, with the schedule id, to unlockUser.
		Hashtable result = ReportHandler.executeReport(props);
		if (!dashBoardScheduler) {
			for (Enumeration<String> e = result.keys(); e.hasMoreElements();) {
				String domainName = e.nextElement();
				Properties schedulerProps = (Properties) result.get(domainName);

				Long generationId = (Long) schedulerProps.get("GENERATION_ID");

				ReportHandler.unlockUser(generationId, scheduleId);
			}
		}

		reportLogger.log(Level.INFO, "Scheduling the Locked Out Report Ending............");
	}

	@Override
	public void stopTask() throws TaskExecutionException {
	}

	public String toString() {
		return "LockedOutTask";
	}

}
