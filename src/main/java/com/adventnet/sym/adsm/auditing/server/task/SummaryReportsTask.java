package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.auditing.server.reports.AUDSummaryReports;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

/**
 * The summary reports' schedule (Schedule UVH@10004, whose next run the home page shows): the previous counts are
 * cleared and each configured domain's counts are filled for the configured period, then mailed
 * (AUDSummaryReports.fillSummaryReports). A run already going (RUNNING_STATUS 1, a manual refresh) is left alone.
 */
public class SummaryReportsTask implements Task {

	@Override
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		try {
			if ((Integer) AUDSummaryReports.getParameter("RUNNING_STATUS") == 0) {
				AUDSummaryReports.truncateOldData();
				AUDSummaryReports.fillSummaryReports();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopTask() throws TaskExecutionException {

	}
}
