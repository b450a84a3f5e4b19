// Stands in for com.calvodex.adssp.server.scheduler.SchedulerHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.scheduler;

public class SchedulerHandler {
}
