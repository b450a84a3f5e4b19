/* Stand-in for the framework class com.adventnet.taskengine.util.ScheduleUtil: written from its callers in this tree. */
package com.adventnet.taskengine.util;

public class ScheduleUtil {
}
