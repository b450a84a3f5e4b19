package com.adventnet.appmanager.server.agent.types;

import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.serveragent.util.HostResourceMonitorUtil;

/**
 * Stores one upload of a Linux server agent. Live data (type 0) that is more than five minutes old,
 * and bulk data (type 2), go the bulk way: stored without thresholds. An unmanaged monitor or one
 * under maintenance only has its state recorded.
 */
public class LinuxResourceMonitor extends HostResourceMonitorUtil
{
    public LinuxResourceMonitor(String jsonData, MonitorHostInfo serverInfo, int type) throws Exception
    {
        super(jsonData, serverInfo, type);
    }

    public boolean doAction()
    {
        determineProcessingTypeBasedOnTimeDiff(dcType);
        if (dcType == 2)
        {
            insertBulkDataForLinux();
            return true;
        }
        if (isMonitorInUnManagedAndMaintenance())
        {
            parseAndUpdateCpuDetails();
            parseAndUpdateKernalInfo();
            parseAndUpdateDiskInfoDetails();
            parseAndUpdateInodeUsageDetails();
            parseAndUpdateSystemLoadInfoDetails();
            parseAndUpdateCpuAndMemoryInfo();
            parseAndUpdateServerUptime();
            parseAndUpdateHostProcessDetailsInfo();
            parseAndUpdateProcessInfo();
            manageCronJobs();
            parseAndUpdateNetworkInfo();
            updateConfigDetails();
            affectAvailabilityAndHealthAttribute();
        }
        updateErrors();
        return true;
    }
}
