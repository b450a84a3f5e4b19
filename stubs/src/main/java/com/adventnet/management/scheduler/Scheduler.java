/* Stand-in for the framework class com.adventnet.management.scheduler.Scheduler: written from its callers in this tree. */
package com.adventnet.management.scheduler;

public class Scheduler {
}
