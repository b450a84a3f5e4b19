/* Stand-in for the framework class com.adventnet.mfw.diskutil.DiskSpaceMonitorConstants: the states of the disk space monitor. */
package com.adventnet.mfw.diskutil;

public class DiskSpaceMonitorConstants {

    public enum DISKSPACE_STATUS {
        NORMAL, CRITICAL_LIMIT_REACHED, CRITICAL_LIMIT_EXCEEDED
    }
}
