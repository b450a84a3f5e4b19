/*
 * Hourly license job. It rereads whether the license has expired and sends at most one expiry mail
 * and one monitor-limit mail per run, driven by scheduled TaskSchedulerUtil thresholds: day counts
 * for expiry and percentages for monitor limits. Thresholds that fired are marked completed. Once
 * the license has expired, it switches to the free license. The finally block reschedules the job
 * one hour ahead whenever AMServerFramework.schedular is set, so an exception in one run does not
 * stop later runs.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

class LicenseExpiryTracker implements Runnable {

    public void run() {
        try {
            FreeEditionDetails.getFreeEditionDetails().isLicenseExpired = null;
            Boolean isLicenseExpired = FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
            String dateOfLicenseExpiry = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();

            if (DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notification.mail.enabled") && !OEMUtil.isCustomRebranded()) {
                long licenseExpiryDays = -1;
                // A "never" expiry date takes its day count from getAMSExpiryDate instead of
                // getExpiryDate.
                if (!"never".equals(dateOfLicenseExpiry)) {
                    licenseExpiryDays = FreeEditionDetails.getFreeEditionDetails().getExpiryDate();
                } else {
                    licenseExpiryDays = FreeEditionDetails.getFreeEditionDetails().getAMSExpiryDate();
                }
                Boolean isMailSend = false;
                HashMap<String, String> taskSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);

                // Keys are task IDs compared as strings in reverse order. That order decides which
                // matching task's includeSupportEMail goes into the single mail.
                TreeMap<String, String> sortedMap = new TreeMap(Collections.reverseOrder());
                sortedMap.putAll(taskSchedulerDetails);

                for (String taskId : sortedMap.keySet()) {
                    Long schedulerDays = Long.valueOf(sortedMap.get(taskId));
                    Boolean includeSupportEMail = schedulerDays == 10l || schedulerDays == -1l;
                    // An expired license matches only negative thresholds; otherwise a threshold
                    // matches when the remaining days are at or below it. Example: with 8 days
                    // left, thresholds 30 and 10 match but -1 does not. Both are marked completed,
                    // yet only one mail goes out.
                    if ((isLicenseExpired && schedulerDays < 0) || (!isLicenseExpired && licenseExpiryDays <= schedulerDays)) {
                        if (!isMailSend) {
                            AppManagerUtil.sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, includeSupportEMail);
                            isMailSend = true;
                        }
                        TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerDays, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
                    }
                }
            }

            if (DBUtil.getGlobalConfigValueasBoolean("am.monitor.limit.exceed.notification.mail.enabled") && !OEMUtil.isCustomRebranded()) {
                AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: monitor limit notification is enabled");
                HashMap<String, String> taskCompletedDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
                // Completed percentage thresholds whose limit is no longer reached go back to
                // SCHEDULED, so usage rising past them again sends another mail.
                for (String taskId : taskCompletedDetails.keySet()) {
                    Long schedulerPercent = Long.valueOf(taskCompletedDetails.get(taskId));
                    // The percent becomes a fraction (80 gives 0.8), and the answer comes back as
                    // the string value under the hasReachedLimit key.
                    boolean hasReachedLimit = Boolean.parseBoolean((String) DataCollectionControllerUtil.hasReachedLimit(schedulerPercent * 0.01).get("hasReachedLimit"));
                    if (!hasReachedLimit) {
                        TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerPercent, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);
                    }
                }
                Boolean isMailSend = false;
                HashMap<String, String> taskSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);

                TreeMap<String, String> sortedMap = new TreeMap(Collections.reverseOrder());
                sortedMap.putAll(taskSchedulerDetails);

                for (String taskId : sortedMap.keySet()) {
                    Long schedulerPercent = Long.valueOf(sortedMap.get(taskId));
                    boolean hasReachedLimit = Boolean.parseBoolean((String) DataCollectionControllerUtil.hasReachedLimit(schedulerPercent * 0.01).get("hasReachedLimit"));
                    if (hasReachedLimit) {
                        // Support email is added only for the 90 and 100 percent thresholds.
                        Boolean includeSupportEMail = schedulerPercent == 90l || schedulerPercent == 100l;
                        if (!isMailSend) {
                            AppManagerUtil.sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, includeSupportEMail, schedulerPercent);
                            isMailSend = true;
                        }
                        TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerPercent, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
                    }
                }
            }
            // Runs on every pass regardless of the two mail settings, with usage checked at 90%
            // and at 100%.
            AppManagerUtil.sendMonitorLimitRelatedNotifications(DataCollectionControllerUtil.hasReachedLimit(0.9), DataCollectionControllerUtil.hasReachedLimit(1));
            if (isLicenseExpired) {
                AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: License Expired Hence Moving to Free Edition License");
                moveToFreeLicense();
            }
        } catch (Exception e) {
            AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: Exception occured while moving to free license. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // With a null scheduler the job is not rescheduled and ends after this run.
            if (AMServerFramework.schedular != null) {
                AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + 1000 * 60 * 60);
            }
        }
    }

    /**
     * Without ./classes/FreeLicense.xml it logs the problem and exits the JVM with status 0. With
     * the file, it validates it against the canonical home directory. Only on success does it copy
     * the file in, re-validate, refresh FreeEditionDetails and set the extra-monitors page flag; a
     * failed validation skips all of these.
     */
    public static void moveToFreeLicense() {
        try {
            File freeLicenseXMLFile = new File("." + File.separator + "classes" + File.separator + "FreeLicense.xml");
            if (freeLicenseXMLFile.exists()) {
                String homedir = new File(".").getCanonicalPath();
                Validation valid=Validation.getInstance();
                Wield wield = Wield.getInstance();
                boolean success = valid.doValidation(homedir,"Evaluation User", "./classes/FreeLicense.xml",false,false);
                if(success)
                {
                    valid.copyLicenseFile(homedir,"./classes/FreeLicense.xml");
                    wield.validateInvoke("AdventNet CalvoDex Applications Manager", ".", true, "classes", false);
                    FreeEditionDetails.getFreeEditionDetails().update();
                    FreeEditionDetails.setExtraMonitorsPage(true);
                }
            } else {
                AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: moveToFreeLicense() :: The FreeLicense.xml file does not exists and hence Exiting");
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logLicenseRegisterErr(new StringBuffer("LicenseExpiryTracker :: moveToFreeLicense() :: Exception occured while moving to free license").append(e).toString());
        }
    }
}
