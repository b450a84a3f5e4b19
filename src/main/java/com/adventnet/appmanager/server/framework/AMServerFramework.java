package com.adventnet.appmanager.server.framework;

import com.adventnet.management.scheduler.Scheduler;

/**
 * The monitoring server's framework tasks: its scheduler and the hourly licence check run on it.
 */
public class AMServerFramework
{
    /** Null until init(); tasks that reschedule themselves stop when it is null. */
    public static Scheduler schedular;

    /** Starts the scheduler and the licence expiry and monitor limit check on it. */
    public static synchronized void init()
    {
        if (schedular == null)
        {
            schedular = Scheduler.getScheduler("AMServerFramework");//No I18N
            schedular.scheduleTask(new LicenseExpiryTracker(), System.currentTimeMillis());
        }
    }
}
