package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Moves a Windows host monitor to the monitor type of the Windows version that its collection
 * found (one of Constants.server_windows), so that the version's own attributes apply.
 */
public class WindowsOsSpecificAttributeMigrator
{
    /** Checks the host against the collected type name and changes its type when they differ; null or unknown names change nothing. */
    public static void addResourceIDToCheckForMigration(int resourceId, String osName)
    {
        if (osName == null || !Constants.server_windows.contains(osName))
        {
            return;
        }
        try
        {
            int changed = DBUtil.update("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=? AND TYPE<>?", osName, (long) resourceId, osName);//No I18N
            if (changed > 0)
            {
                AMLog.serverOut("WindowsOsSpecificAttributeMigrator : resource " + resourceId + " moved to type " + osName);//No I18N
            }
        }
        catch (Exception e)
        {
            AMLog.serverErr("WindowsOsSpecificAttributeMigrator : " + resourceId + " : " + e.getMessage(), e);//No I18N
        }
    }
}
