/* Stand-in for the framework interface com.adventnet.mfw.diskutil.DiskSpaceMonitorHandler: told of each disk space reading. */
package com.adventnet.mfw.diskutil;

public interface DiskSpaceMonitorHandler {

    void monitoredDiskUsage(DiskSpaceStatus diskSpaceStatus);

    DiskSpaceMonitorConstants.DISKSPACE_STATUS preInvokeServerShutDown();
}
