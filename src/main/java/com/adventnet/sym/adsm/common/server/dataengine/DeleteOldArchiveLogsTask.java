/*
 * Deletes entries in the logs/archive folder under the product home (server.home when product.home
 * is unset) whose last modification is older than the configured retention in days. Any exception,
 * including a bad retention value, is logged and stops the run without being thrown.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeleteOldArchiveLogsTask implements Task {
    private static Logger logger = Logger.getLogger("DataEngineLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        logger.log(Level.INFO, "SCHEDULER : Running the Delete Old Archive Files Task.....");
        try {
            String productHome = System.getProperty("product.home");
            if(productHome == null) {
                productHome = System.getProperty("server.home");
            }
            // The setting must parse as a long, or the run ends in the catch block with nothing
            // deleted.
            Long maxRetainDays = Long.parseLong(ADSMPersUtil.getSyMParameter("ARCHIVE_LOGS_RETENTION_DAYS"));
            Long currentTime = System.currentTimeMillis();
            String archiveLocation = productHome + File.separator + "logs" + File.separator + "archive";
            File archiveLocationFolder = new File(archiveLocation);
            if(archiveLocationFolder.isDirectory()) {
                // Only direct entries are checked; a non-empty subdirectory is not removed,
                // because File.delete returns false for it and that result is ignored.
                for(File f:archiveLocationFolder.listFiles()) {
                    // lastModified returns 0 for an unreadable entry, which makes its age huge and
                    // selects it for deletion.
                    long diff = currentTime - f.lastModified();
                    // The arithmetic runs in long because maxRetainDays is unboxed; 7 days gives
                    // 604800000 ms, and only ages strictly above that are deleted.
                    if(diff > (maxRetainDays * 24 * 60 * 60 * 1000)) {
                        logger.log(Level.INFO, "Going to Delete " + f.getName());
                        f.delete();
                    }
                }
            }
            logger.log(Level.INFO, "SCHEDULER : Completed the Delete Old Archive Files Task.....");
        }
        catch(Exception ex) {
            logger.log(Level.INFO, "SCHEDULER : Exception while running the Delete Old Archive Files Task..");
            ex.printStackTrace();
        }
    }

    @Override
    public void stopTask() throws TaskExecutionException {
    }

    @Override
    public String toString() {
        return "DeleteOldArchiveLogsTask";
    }
}
