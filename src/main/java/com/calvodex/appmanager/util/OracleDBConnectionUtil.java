package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

/**
 * Oracle monitors that share one database (the instances of a RAC): the one that holds the data
 * common to them all (the common data container) is the oldest of them.
 */
public class OracleDBConnectionUtil
{
    /** The oldest (first added) of the monitors, 0 when there are none. */
    public long getOldestRACTypeOracleResID(Connection con, List<Long> resourceIds)
    {
        if (resourceIds == null || resourceIds.isEmpty())
        {
            return 0L;
        }
        String id = DBUtil.getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN (" + String.join(",", Collections.nCopies(resourceIds.size(), "?"))//No I18N
                + ") ORDER BY CREATIONTIME, RESOURCEID", resourceIds.toArray());//No I18N
        return id == null ? 0L : Long.parseLong(id);
    }

    /**
     * Makes the monitor the common data container of each monitor it is a child of (not groups),
     * where that one has none yet; with force, also where it has another.
     */
    public void checkAndUpdateCommonDataContainerResID(int resourceId, boolean force, boolean logChange)
    {
        for (String parentId : DBUtil.getColumnValues("SELECT pc.PARENTID FROM AM_PARENTCHILDMAPPER pc JOIN AM_ManagedObject mo ON mo.RESOURCEID=pc.PARENTID WHERE pc.CHILDID=? AND mo.TYPE<>'HAI'", (long) resourceId))//No I18N
        {
            String key = "am.oracle.commondatacontainer." + parentId;//No I18N
            String current = DBUtil.getGlobalConfigValue(key);
            if (current == null || current.isEmpty() || (force && !current.equals(String.valueOf(resourceId))))
            {
                DBUtil.insertOrUpdateGlobalConfigValue(key, String.valueOf(resourceId));
                if (logChange)
                {
                    AMLog.logOracleMonitorInfo("OracleDBConnectionUtil : common data container of " + parentId + " is " + resourceId);//No I18N
                }
            }
        }
    }
}
