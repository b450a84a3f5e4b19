/*
 * Scheduled task that hands each run to AccountRunner.runEnabledAccounts, but only once
 * isAsaStartupProcedureOver is set; until then every run returns at once. AccountSchedulerTask
 * reads the same static flag, so both tasks are held back by one startup signal.
 */
package com.adventnet.sym.adsm.asa.tasks;

import com.adventnet.sym.adsm.asa.core.AccountRunner;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudDiscoveryTask implements Task {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloudDiscoveryTask.class);

    /*
     * Ensures that the tasks here are executed only after ASA's startup
     * procedure has finished.
     */
    public static volatile boolean isAsaStartupProcedureOver = false;

    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        if (!isAsaStartupProcedureOver) {
            LOGGER.info("ADAPService's ASA initialization routine has not yet finished. Exiting from task.");
            return;
        }

        LOGGER.info("Scheduling the CloudDiscoveryTask. ScheduleId: {}, TaskId: {}, InstanceId: {}",
            taskContext.getScheduleID(), taskContext.getTaskID(), taskContext.getID());

        // A new AccountRunner is created for every run, so no runner state carries over between
        // runs.
        AccountRunner accountRunner = new AccountRunner();
        accountRunner.runEnabledAccounts();
    }

    public void stopTask() throws TaskExecutionException {}
}
