/* Stand-in for the framework class com.adventnet.taskengine.internal.SchedulerBean: written from its callers in this tree. */
package com.adventnet.taskengine.internal;

public class SchedulerBean {
}
