/*
 * Restarts the GPO file watcher on a schedule, then runs one fixed daily report for each
 * configured domain whose GPO update flag is set. executeTask calls startFileWatcher(false) first.
 * It then reads the per-domain flags once through isGPOUpdateEnabled and walks the configured
 * domains, looking up each domain's DOMAIN_NAME property in that flag table. Failures are caught
 * per domain, so one domain's error does not stop the others.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileWatcherScheduler implements Task {
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        reportLogger.log(Level.INFO,"Scheduling the File Watcher Task.......scheduleId:"+taskContext.getScheduleID()+", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
        try {
            GPOManagementListener.getInstance().startFileWatcher(false);
            reportLogger.info("Checking if GPO update is enabled");
            ArrayList reportIDS = new ArrayList();
            Hashtable reportMap = new Hashtable();
            // A single request, report 503 with unique id 1, is built once and reused for every
            // enabled domain.
            reportMap.put("report_id", 503);
            reportMap.put("unique_id", 1);
            reportIDS.add(reportMap);

            Hashtable domains = DomainHandler.getConfiguredDomains();
            String dn = null;
            Properties p = null;
            String domainName=null;
            // Flags are loaded once before the loop; if the read fails the table is empty, so no
            // domain runs its report.
            Hashtable gpoUpdateStatusTable = isGPOUpdateEnabled();
            Enumeration e = domains.keys();
            while (e.hasMoreElements()){
                try {
                    dn = (String) e.nextElement();
                    p = (Properties) domains.get(dn);
                    domainName = (String) p.getProperty("DOMAIN_NAME");
                    reportLogger.info("Domain name in filewatcher scheduler: "+domainName);
                    // A domain with no row in the flag table gives null here and the unboxing
                    // throws NullPointerException; the catch below logs it and the loop moves on
                    // to the next domain.
                    if((boolean) gpoUpdateStatusTable.get(domainName)){
                        reportLogger.info("Starting "+" GPO update for domain ."+ domainName);
                        ObjectUpdateHandler.runDailyReport(domainName, 1L, reportIDS);
                        reportLogger.info("Completed "+" GPO update for domain ."+ domainName);
                    }
                }
                catch (Exception ex){
                    reportLogger.info("Exception in file watcher scheduler::: "+" gpoUpdateStatusTable: "+gpoUpdateStatusTable);
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportLogger.log(Level.INFO,"Completed the File Watcher Scheduler Task.......scheduleId:"+taskContext.getScheduleID()+", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
    }

    /**
     * Does nothing, so a running executeTask is not cut short.
     */
    @Override
    public void stopTask() throws TaskExecutionException {

    }

    /**
     * Maps DOMAIN_NAME to IS_GPO_UPDATE_ENABLED over every row of AUDGPOFileWatcherDetails, with
     * no filter. If two rows share a domain name, the later row read wins; on DataAccessException
     * it returns whatever was filled so far, possibly nothing.
     */
    Hashtable<String,Boolean> isGPOUpdateEnabled(){
        Hashtable<String, Boolean > gpoUpdateStatusTable = new Hashtable<>();
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDGPOFileWatcherDetails", (Criteria) null);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("AUDGPOFileWatcherDetails");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    gpoUpdateStatusTable.put((String) row.get("DOMAIN_NAME"), (Boolean) row.get("IS_GPO_UPDATE_ENABLED"));
                }
            }
        }
        catch (DataAccessException e)
        {
            e.printStackTrace();
        }
        return gpoUpdateStatusTable;
    }
}
