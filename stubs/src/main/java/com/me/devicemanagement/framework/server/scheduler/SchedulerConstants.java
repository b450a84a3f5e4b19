/* Stand-in for the framework class com.me.devicemanagement.framework.server.scheduler.SchedulerConstants: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.scheduler;

public class SchedulerConstants {
}
