/* Stand-in for the framework class com.adventnet.taskengine.internal.SchedulerBean: the handle the code uses to
   bring a scheduled task instance forward. */
package com.adventnet.taskengine.internal;

import com.adventnet.taskengine.Scheduler;

public class SchedulerBean {

    public SchedulerBean() {
    }

    /** Runs the Task_Input instance now; its next scheduled time stays as it is. */
    public void preponeTask(Long instanceID) throws Exception {
        Scheduler.getInstance().preponeTask(instanceID);
    }
}
