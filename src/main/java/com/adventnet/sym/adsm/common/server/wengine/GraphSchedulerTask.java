package com.adventnet.sym.adsm.common.server.wengine;

import com.adventnet.sym.adsm.common.server.util.GraphUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

/**
 * Scheduled refresh of the home page graphs of every domain, also run at once from the home page
 * (HomeConfig/runHomeGraphUpdateScheduler); GraphUtil.runHomeGraphUpdate sets
 * isHomeGraphRefreshRunning while the refresh runs and clears it at the end.
 */
public class GraphSchedulerTask implements Task
{
    public static volatile boolean isHomeGraphRefreshRunning = false;

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException
    {
        GraphUtil.runHomeGraphUpdate();
    }

    @Override
    public void stopTask() throws TaskExecutionException
    {
    }
}
