/*
 * Scheduled task that runs expiry notification reports for a schedule. When LicenseManager reports
 * a free tool and the PSS module is not purchased, it instead hands the whole run to another class
 * of the same simple name, loaded by reflection. The main path resolves the schedule id, gathers
 * the schedule's properties, picks report ids from the notify type and settings, and calls
 * ReportHandler.executeReport once. The finally block removes the schedule's async scheduler entry
 * whenever an id was resolved.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.SchedulerHandler;
import com.adventnet.sym.adsm.common.server.admin.SoonToExpireHandler;
import com.adventnet.sym.adsm.common.server.reports.ReportHandler;
import com.calvodex.adssp.server.license.LicenseManager;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.adssp.server.license.LicenseUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoonToExpTask implements Task {
  private static Logger reportLogger = Logger.getLogger("ReportLogger");

  /**
   * This method will be invoked by the Scheduler.
   *
   * @param taskContext the context in which this task should execute
   *
   */
  public void executeTask(TaskContext taskContext) throws TaskExecutionException {

    Long scheduleId = null;
    
    try {
      
      Boolean isFreeTool = LicenseManager.getInstance().isFreeTool();
      Boolean isPSSPurchased = LicenseUtil.isPSSModulePurchased();
      
      // The reflected class is created with its no-argument constructor and given the same
      // TaskContext. Any failure is caught by the outer handler, and scheduleId stays null on this
      // path, so finally removes nothing.
      if(isFreeTool && !isPSSPurchased) {
        
        String className = "com.calvodex.adssp.server.taskengine.SoonToExpTask";
        Class caller = Class.forName(className);
        Object getInstanceMethod = caller.newInstance();
        Class[] argTypes = new Class[] { TaskContext.class};
        Method executionMethod = caller.getMethod("executeTask", argTypes);
        executionMethod.invoke(getInstanceMethod, taskContext);
      }
      else {
        
        reportLogger.log(Level.INFO, "Scheduling the Soon-To-Expire Report Starting............");
          Integer reportId = 2;
          Hashtable props = new Hashtable();
          Long mailSentTime = 0l;
          scheduleId = taskContext.getScheduleID();
          // Fallback when the context has no schedule id. It scans the default task inputs for a
          // VARIABLE_NAME of SCHEDULE_ID in any case and parses its value, with the last match
          // winning. If none is found, the run aborts before any report work.
          if (scheduleId == null) {
              Iterator it = taskContext.getDefaultTaskInputs();
              while (it.hasNext()) {
                  Row r = (Row) it.next();
                  reportLogger.log(Level.INFO, "Row : " + r);
                  if (r != null) {
                      if (r.get("VARIABLE_NAME").toString().equalsIgnoreCase("SCHEDULE_ID")) {
                          if (r.get("VARIABLE_VALUE") != null) {
                              scheduleId = Long.parseLong(r.get("VARIABLE_VALUE").toString());
                          }
                      }
                  }
              }
              if (scheduleId == null) {
                  throw new Exception("Schedule Id is null");
              }
          }
          props.put("SCHEDULE_ID", scheduleId);
          String poolName = taskContext.getPoolName();
          // A null or empty pool name becomes "default".
          if (poolName == null || poolName.isEmpty()) {
              poolName = "default";
          }
          props.put("POOL_NAME", poolName);
          props.put("GROUP_SELECTION", true);
          SchedulerHandler.getInstance().getSchedulerProps(scheduleId,props,true);
          Long notifyTypeId= 1L;
          Hashtable inputs = (Hashtable) props.get("inputParams");
          boolean dashBoardScheduler = false;
          // Same rule as the other report tasks: a missing inputParams table or UpdateDashBoard
          // "true" means a dashboard run.
          if (inputs == null || "true".equals(inputs.get("UpdateDashBoard"))) {
              dashBoardScheduler = true;
          }

          if (!dashBoardScheduler) {
              SoonToExpireHandler.getInstance().setNotifyMailProps(scheduleId, props);
              notifyTypeId = (Long) props.get("NOTIFY_TYPE_ID");
              // A NOTIFY_TYPE_ID of 2 switches the main report from id 2 to id 4; below, it also
              // switches the extra report from 3 to 5.
              if(notifyTypeId==2){
                  reportId =4;
              }
              mailSentTime = System.currentTimeMillis();
              props.put("MAIL_SENT_TIME", mailSentTime);
              props.put("NOTIFY_USERS", "true");
              // noOfDays is written into the inputParams table itself as an Integer parsed from
              // MAX_CONFIG_DAYS. A non-numeric value throws, and the report is skipped.
              inputs.put("noOfDays", Integer.parseInt(props.get("MAX_CONFIG_DAYS").toString()));
              props.put("CHECK_LICENSE",true);

          }else{
              SchedulerHandler.getInstance().deleteScheduleDomainMapping(scheduleId);
          }
          ArrayList repIds = new ArrayList();
          repIds.add(reportId);
          // Example: notify type 1 with NOTIFY_PWD_EXPIRED_USERS "true" runs reports [2, 3], while
          // notify type 2 runs [4, 5]. In dashboard mode notifyTypeId stays 1, giving [2] or [2,
          // 3].
          if(props.containsKey("NOTIFY_PWD_EXPIRED_USERS") && props.get("NOTIFY_PWD_EXPIRED_USERS").toString().equalsIgnoreCase("true")){
              if(notifyTypeId==2){
                  reportLogger.log(Level.INFO,"NOTIFY_ACC_EXPIRED_USERS enabled");
                  repIds.add(new Integer(5));
              }else {
                  reportLogger.log(Level.INFO,"NOTIFY_PWD_EXPIRED_USERS enabled");
                  repIds.add(new Integer(3));
              }
          }
          props.put("SCHEDULED_REPORT_IDS",repIds);
          props.put("DIRECTORY_NAME", "Expiry Notification");
          String generationUID = UUID.randomUUID().toString();
          ReportHandler.executeReport(props);
          reportLogger.log(Level.INFO, "Scheduling the Soon-To-Expire Report Ending............");
      }    
    } catch (Exception ex) {
        ex.printStackTrace();
    } finally {
      // Runs on success and failure alike, but only once a schedule id is known.
      if(scheduleId != null)
          SchedulerHandler.getInstance().removeAsyncSchedulerEntry(scheduleId.toString());
    }
    
  }

  public void stopTask() throws TaskExecutionException {
  }

  public String toString()
  {
    return "SoonToExpTask";
  }
}
