package com.adventnet.appmanager.server.framework;

import com.adventnet.management.scheduler.Scheduler;

/**
 * The monitoring server's framework tasks: its scheduler and the hourly licence check run on it, and
 * the server agents' upload processing (every five minutes, on its own scheduler).
 */
public class AMServerFramework
{
    /** Null until init(); tasks that reschedule themselves stop when it is null. */
    public static Scheduler schedular;

    /** Starts the scheduler and the licence expiry and monitor limit check on it, and the agents' upload processing. */
    public static synchronized void init()
    {
        if (schedular == null)
        {
            schedular = Scheduler.getScheduler("AMServerFramework");//No I18N
            schedular.scheduleTask(new LicenseExpiryTracker(), System.currentTimeMillis());
            Scheduler.getScheduler("APM_ServerAgent").scheduleTask(new InitializingBulkDataProcessForServerAgent(), System.currentTimeMillis());//No I18N
        }
    }
}
