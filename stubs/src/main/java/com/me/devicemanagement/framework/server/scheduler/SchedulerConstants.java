/* Stand-in for the framework class com.me.devicemanagement.framework.server.scheduler.SchedulerConstants. */
package com.me.devicemanagement.framework.server.scheduler;

public class SchedulerConstants {

    public static final int ENABLE = 3;
    public static final int DISABLE = 4;
}
