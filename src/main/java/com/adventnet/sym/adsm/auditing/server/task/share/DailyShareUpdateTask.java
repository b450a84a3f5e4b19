/*
 * Refreshes shares on the servers of every configured domain, then applies SACL and reads the SACL
 * for file objects, in that order. Nothing here catches exceptions, so a failure in any step skips
 * the steps after it and reaches the task engine.
 */
package com.adventnet.sym.adsm.auditing.server.task.share;

import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoUpdateShare;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DailyShareUpdateTask implements Task {

    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    public static boolean isShareUpdateTaskRunning = false;

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        reportLogger.log(Level.INFO, "Daily Share Update Task Started");
        List<String> configuredDomains = DomainDetailsAPI.getConfiguredDomainList();
        // An empty domain list skips the share updates, but both SACL steps still run.
        for(String domainName : configuredDomains) {
            AutoUpdateShare.getInstance().updateSharesForServers(domainName);
        }
        // These run once after every domain has been processed, not once for each domain.
        reportLogger.log(Level.INFO, "Going to Apply SACL");
		SaclUtil.applySACL();
		reportLogger.log(Level.INFO, "Getting SACL for File Object");
		SaclUtil.getSAClForFileObject();
        reportLogger.log(Level.INFO, "Daily Share Update Task Completed");

    }

    @Override
    public void stopTask() throws TaskExecutionException {
        
    }
    
    public String toString() {
    	return "DailyShareUpdateTask";
    }
}
