package com.adventnet.sym.server.tools.taskscheduler;

import com.adventnet.sym.server.tools.RDSUtil;

/** Server side of the remote Task Scheduler tool. */
public class TaskSchedulerHandler {

	/** Counts the use of the Task Scheduler operation (by its request code). */
	public void incrementMETrackValues(Integer requestCode) {
		RDSUtil.incrementMETrackParamValues("TaskScheduler_" + requestCode);
	}
}
