package com.adventnet.sym.adsm.common.server.wengine;

import com.adventnet.sym.adsm.common.server.util.GraphUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled refresh of the home page graphs of every domain; isHomeGraphRefreshRunning is set
 * while a refresh runs.
 */
public class GraphSchedulerTask implements Task
{
    private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
    public static volatile boolean isHomeGraphRefreshRunning = false;

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException
    {
        if (isHomeGraphRefreshRunning)
        {
            REPORT_LOGGER.log(Level.INFO, "Home graph refresh already running");
            return;
        }
        GraphUtil.runHomeGraphUpdate();
    }

    @Override
    public void stopTask() throws TaskExecutionException
    {
    }
}
