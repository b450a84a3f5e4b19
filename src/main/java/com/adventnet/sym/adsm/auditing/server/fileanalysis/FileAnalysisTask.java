package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper class for task to schedule weekly file analysis scan
 */
public class FileAnalysisTask implements Task {

    private static Logger logger = Logger.getLogger(FileAnalysisTask.class.getSimpleName());

    public void executeTask(TaskContext taskContext)
        throws TaskExecutionException {

        // The weekly run hands all work to FileAnalysisServerHandler.updateServers.
        logger.log(Level.INFO, "Executing weekly file analysis scan");

        //Updating the details of the servers used for file analysis
        FileAnalysisServerHandler.updateServers();
    }

    /**
     * Does nothing; a scan in progress runs to completion.
     */
    public void stopTask()
        throws TaskExecutionException {
    }
}
