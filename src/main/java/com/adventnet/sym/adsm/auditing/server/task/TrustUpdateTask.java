/*
 * Runs the trust-details check in SDDLHandler on each run and prints any exception, so a failure
 * never reaches the task engine.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

public class TrustUpdateTask implements Task {

	@Override
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		try {
			SDDLHandler.getInstance().checkTrustDetails();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopTask() throws TaskExecutionException {
		
	}
}
