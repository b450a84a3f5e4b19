/* Stand-in for the framework class com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil: written from its callers in this tree. */
package com.adventnet.nms.applnfw.utils.common;

public class ApplnMonitorUtil {
}
