/* Stand-in for the framework class com.adventnet.mfw.diskutil.DiskSpaceMonitorTask: written from its callers in this tree. */
package com.adventnet.mfw.diskutil;

public class DiskSpaceMonitorTask {
}
