/* Stand-in for the framework class com.me.devicemanagement.framework.server.scheduler.SchedulerInfo: the schedules
   set up for tasks of the scheduler (ApiFactoryProvider.getSchedulerAPI()). */
package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

public class SchedulerInfo {

    private static final SchedulerInfo INSTANCE = new SchedulerInfo();

    public static SchedulerInfo getInstance() {
        return INSTANCE;
    }

    public void removeScheduleForTask(Long taskId) {
        ApiFactoryProvider.getSchedulerAPI().removeTask(taskId);
    }
}
