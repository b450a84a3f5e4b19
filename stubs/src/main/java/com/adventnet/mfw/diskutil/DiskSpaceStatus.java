/* Stand-in for the framework class com.adventnet.mfw.diskutil.DiskSpaceStatus: one reading of the disk space monitor. */
package com.adventnet.mfw.diskutil;

public class DiskSpaceStatus {

    private final DiskSpaceMonitorConstants.DISKSPACE_STATUS status;
    private final long upperLimit;
    private final long lowerLimit;
    private final Long monitoredTime;
    private final String message;

    public DiskSpaceStatus(DiskSpaceMonitorConstants.DISKSPACE_STATUS status, long upperLimit, long lowerLimit, Long monitoredTime, String message) {
        this.status = status;
        this.upperLimit = upperLimit;
        this.lowerLimit = lowerLimit;
        this.monitoredTime = monitoredTime;
        this.message = message;
    }

    public DiskSpaceMonitorConstants.DISKSPACE_STATUS getDiskSpaceStatusConstant() {
        return status;
    }

    public long getUpperLimit() {
        return upperLimit;
    }

    public long getLowerLimit() {
        return lowerLimit;
    }

    public Long getMonitoredTime() {
        return monitoredTime;
    }

    public String getMessage() {
        return message;
    }
}
