package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The alert part of the daily clean-up (ClearAlertsTask): alerts older than the number of days in
 * the alert parameter ALERT_RETENTION_DAYS are deleted, of every alert profile.
 */
public class AlertSchedulerUtil
{
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    public static void deleteAlerts()
    {
        String days = ADSMPersUtil.getAlertParameter("ALERT_RETENTION_DAYS");
        if (days == null || days.trim().isEmpty()) {
            reportLogger.log(Level.INFO, "No alert retention set; alerts are kept");
            return;
        }
        // AUDAlert.CREATION_TIME holds seconds.
        long cutoff = System.currentTimeMillis() / 1000 - Long.parseLong(days.trim()) * 24 * 3600;
        boolean deleted = AlertAPI.getInstance().deleteAllAlerts(new ArrayList<Long>(), 0L, cutoff);
        reportLogger.log(Level.INFO, "Alerts older than " + days.trim() + " days deleted: " + deleted);
    }
}
