/*
 * Scheduled task that loads a schedule's stored properties, runs report id 3 through ReportHandler
 * and, unless the run is a dashboard update, passes each resulting domain's generation id to
 * ReportHandler.resetPassword. The inputParams table decides the mode. When it is absent, or when
 * UpdateDashBoard is the string "true", the schedule's domain mapping is deleted and the
 * per-domain step is skipped. Otherwise policy containers are filled into the properties before
 * the report runs.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.sym.adsm.common.server.admin.SchedulerHandler;
import com.adventnet.sym.adsm.common.server.reports.ReportHandler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PwdExpiredTask implements Task {
  private static Logger reportLogger = Logger.getLogger("ReportLogger");

  /**
   * This method will be invoked by the Scheduler.
   *
   * @param taskContext the context in which this task should execute
   *
   */
  public void executeTask(TaskContext taskContext) throws TaskExecutionException {
    reportLogger.log(Level.INFO, "Scheduling the Password Expired Report Task Starting............");
    Hashtable props = new Hashtable();
    Long scheduleId = taskContext.getScheduleID();
    props.put("SCHEDULE_ID",scheduleId);
    // Adds the schedule's settings, including the inputParams table read below, to the same table
    // that already holds SCHEDULE_ID; that table is later handed whole to executeReport.
    SchedulerHandler.getInstance().getSchedulerProps(scheduleId,props,true);
    Hashtable inputs = (Hashtable) props.get("inputParams");
    boolean dashBoardScheduler = false;
    // A missing inputParams table counts as a dashboard run, so such a schedule never reaches the
    // per-domain loop below.
    if (inputs == null || "true".equals(inputs.get("UpdateDashBoard"))) {
      dashBoardScheduler = true;
    }
    if (!dashBoardScheduler) {
      SchedulerConfiguration.fillPolicyContainers(scheduleId, props);
    } else {
      SchedulerHandler.getInstance().deleteScheduleDomainMapping(scheduleId);
    }
    ArrayList repIds = new ArrayList();
    repIds.add(new Integer(3));
    props.put("SCHEDULED_REPORT_IDS",repIds);
    Hashtable result = ReportHandler.executeReport(props);
      //GENERATION_ID
      if (!dashBoardScheduler) {
          // The result is keyed by domain name, and each value is a Properties holding that
          // domain's GENERATION_ID.
          Enumeration e = result.keys();
          while (e.hasMoreElements()) {
              String domainName = (String) e.nextElement();
              Properties schedulerProps1 = (Properties) result.get(domainName);
              Long generationId = (Long) schedulerProps1.get("GENERATION_ID");
              ReportHandler.resetPassword(generationId, scheduleId);
          }
      }
    reportLogger.log(Level.INFO, "Scheduling the Password Expired Report Task Ending............");
  }

  public void stopTask() throws TaskExecutionException {
  }

  public String toString()
  {
    return "PwdExpiredTask";
  }
}
