/*
 * Scheduled task that runs the analytics crunch only when the common analyticsCruncherEnabled
 * parameter reads as true.
 */
package com.adventnet.sym.adsm.auditing.server.analytics;

import com.adventnet.sym.adsm.auditing.server.analytics.crunching.AnalyticsInputEngine;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

/**
 * Task scheduler class for Analytics
 */
public class AnalyticsScheduleEngine implements Task{
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        // parseBoolean gives false for null or any text other than true, ignoring case, so a
        // missing parameter disables the crunch.
        Boolean analyticsCruncherEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "analyticsCruncherEnabled"));

        if(analyticsCruncherEnabled){
            AnalyticsInputEngine.getInstance().analyticsTaskCrunch();
        }
    }

    public void stopTask() throws TaskExecutionException {

    }
}
