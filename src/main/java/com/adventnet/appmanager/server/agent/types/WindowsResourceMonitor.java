package com.adventnet.appmanager.server.agent.types;

import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.serveragent.util.HostResourceMonitorUtil;

/**
 * Stores one upload of a Windows server agent, as LinuxResourceMonitor does, with the Windows parts
 * (page memory, services, network adapters and interfaces) in place of kernel, inode and load.
 */
public class WindowsResourceMonitor extends HostResourceMonitorUtil
{
    public WindowsResourceMonitor(String jsonData, MonitorHostInfo serverInfo, int type) throws Exception
    {
        super(jsonData, serverInfo, type);
    }

    public boolean doAction()
    {
        determineProcessingTypeBasedOnTimeDiff(dcType);
        if (dcType == 2)
        {
            insertBulkDataForWindows();
            return true;
        }
        if (isMonitorInUnManagedAndMaintenance())
        {
            parseAndUpdateCpuDetails();
            parseAndUpdateDiskInfoDetails();
            parseAndUpdateCpuAndMemoryInfo();
            parseAndUpdateServerUptime();
            parseAndUpdateHostProcessDetailsInfo();
            parseAndUpdateProcessInfo();
            updatePageMemoryUsageStats();
            updateServicesInfo();
            parseAndUpdateNetworkInterfaceWindows();
            updateNetworkAdapterDetailsInfo();
            updateConfigDetails();
            affectAvailabilityAndHealthAttribute();
        }
        updateErrors();
        return true;
    }
}
