package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.server.hostresources.datacollection.ServerErrorRegexMatcher;
import com.adventnet.appmanager.util.DBUtil;

/** Checks shared by the host monitors' collections. */
public class HostConfInfoGeneric
{
    /** Whether the output line is a command's error message (one of ServerErrorRegexMatcher). */
    public static boolean checkErrorMsg(String line)
    {
        if (line == null)
        {
            return false;
        }
        for (ServerErrorRegexMatcher error : ServerErrorRegexMatcher.values())
        {
            if (line.matches(error.getErrorMessage()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the host restarted since its last poll: its uptime ("days:hours:minutes:seconds") is
     * shorter than the one last stored in AM_HOST_UPTIME before this collection time.
     */
    public static boolean isSystemRestarted(int resourceId, String uptime, long collectionTime)
    {
        String last = DBUtil.getSingleValue("SELECT UPTIME FROM AM_HOST_UPTIME WHERE RESOURCEID=? AND COLLECTIONTIME<? ORDER BY COLLECTIONTIME DESC LIMIT 1", resourceId, collectionTime);//No I18N
        long now = seconds(uptime);
        long before = seconds(last);
        return now >= 0 && before >= 0 && now < before;
    }

    private static long seconds(String uptime)
    {
        if (uptime == null)
        {
            return -1;
        }
        long total = 0;
        long[] unit = {86400, 3600, 60, 1};
        String[] parts = uptime.trim().split(":");
        if (parts.length != unit.length)
        {
            return -1;
        }
        try
        {
            for (int i = 0; i < parts.length; i++)
            {
                total += Long.parseLong(parts[i].trim()) * unit[i];
            }
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
        return total;
    }
}
