// Stands in for the self-service product's free-edition password-expiry task (com.calvodex.adssp.server.taskengine.SoonToExpTask).
// Password-expiry notification is a feature of the licensed edition; the free edition's task records its run and
// notifies nobody.
package com.calvodex.adssp.server.taskengine;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import java.util.logging.Logger;

public class SoonToExpTask implements Task {
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        LOGGER.info("Soon-to-expire notification not sent: not part of the free edition (schedule " + taskContext.getScheduleID() + ")");
    }

    @Override
    public void stopTask() {
    }
}
