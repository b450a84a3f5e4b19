/*
 * Checks what the hourly licence check does when no licence allows any monitor. It resets the
 * Monitor_Limit_Notification tasks to SCHEDULED, clears the limit messages, turns on the limit
 * notification mail and runs the tracker once. Both tasks (VALUE 90 and 100) must end COMPLETED,
 * MONITOR_LIMIT_REACHED must have STATUS 1, and the 90 percent message STATUS 0. The mail setting
 * is removed in finally even if run throws.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import testutil.DataLayerDb;

/** Without a licence no monitor is allowed: the hourly check marks the limit notices done and shows the limit notice. */
class LicenseExpiryTrackerTest
{
    @Test
    void unlicensedServerHasReachedTheMonitorLimit() throws Exception
    {
        DataLayerDb.start();
        // Without this reset, COMPLETED left by an earlier run would satisfy the assertions on its
        // own.
        AMConnectionPool.executeUpdateStmt("UPDATE AM_TASK_SCHEDULER SET STATUS='SCHEDULED' WHERE MODULE='Monitor_Limit_Notification'");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MESSAGES WHERE MESSAGEID LIKE 'MONITOR_LIMIT%'");
        DBUtil.insertOrUpdateGlobalConfigValue("am.monitor.limit.exceed.notification.mail.enabled", "true");
        try
        {
            new LicenseExpiryTracker().run();
        }
        finally
        {
            DBUtil.deleteGlobalConfigValue("am.monitor.limit.exceed.notification.mail.enabled");
        }
        // The assertions run after the finally block, so the mail setting is already gone when
        // they are checked.
        assertEquals("COMPLETED", DBUtil.getSingleDataFromDB("SELECT STATUS FROM AM_TASK_SCHEDULER WHERE MODULE='Monitor_Limit_Notification' AND VALUE=90"));
        assertEquals("COMPLETED", DBUtil.getSingleDataFromDB("SELECT STATUS FROM AM_TASK_SCHEDULER WHERE MODULE='Monitor_Limit_Notification' AND VALUE=100"));
        assertEquals("1", DBUtil.getSingleDataFromDB("SELECT STATUS FROM AM_MESSAGES WHERE MESSAGEID='MONITOR_LIMIT_REACHED'"));
        assertEquals("0", DBUtil.getSingleDataFromDB("SELECT STATUS FROM AM_MESSAGES WHERE MESSAGEID='MONITOR_LIMIT_90_PERCENT_REACHED'"));
    }
}
