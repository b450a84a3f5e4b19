/* Stand-in for the framework interface com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface:
   a task that the scheduler runs with its properties. */
package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

public interface SchedulerExecutionInterface {

    void executeTask(Properties taskProps);
}
