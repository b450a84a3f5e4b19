/* Stand-in for the framework class com.adventnet.mfw.diskutil.DiskSpaceMonitorTask: reads the free space of the disk
   under a folder and tells the handler: below the upper limit the critical limit is reached, below the lower limit
   it is exceeded. */
package com.adventnet.mfw.diskutil;

import java.io.File;

public class DiskSpaceMonitorTask implements Runnable {

    private final File folder;
    private final long upperLimit;
    private final long lowerLimit;
    private final DiskSpaceMonitorHandler handler;

    public DiskSpaceMonitorTask(File folder, long upperLimit, long lowerLimit, DiskSpaceMonitorHandler handler) {
        this.folder = folder;
        this.upperLimit = upperLimit;
        this.lowerLimit = lowerLimit;
        this.handler = handler;
    }

    @Override
    public void run() {
        long free = folder.getUsableSpace();
        DiskSpaceMonitorConstants.DISKSPACE_STATUS status = free < lowerLimit ? DiskSpaceMonitorConstants.DISKSPACE_STATUS.CRITICAL_LIMIT_EXCEEDED
                : free < upperLimit ? DiskSpaceMonitorConstants.DISKSPACE_STATUS.CRITICAL_LIMIT_REACHED : DiskSpaceMonitorConstants.DISKSPACE_STATUS.NORMAL;
        handler.monitoredDiskUsage(new DiskSpaceStatus(status, upperLimit, lowerLimit, System.currentTimeMillis(),
                free + " bytes free on " + folder.getAbsolutePath()));
    }
}
