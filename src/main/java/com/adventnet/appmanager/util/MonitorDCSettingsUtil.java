package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Data-collection settings of a monitor type (AM_MONITOR_DC_SETTINGS: BASEID, RESOURCETYPE, NAME,
 * VALUE).
 */
public class MonitorDCSettingsUtil
{
    /** Adds the setting unless the type has it already. */
    public static void insertMonitorDCSettings(long baseId, String resourceType, String name, String value)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_MONITOR_DC_SETTINGS (BASEID, RESOURCETYPE, NAME, VALUE) SELECT ?,?,?,? WHERE NOT EXISTS (SELECT 1 FROM AM_MONITOR_DC_SETTINGS WHERE RESOURCETYPE=? AND NAME=?)", baseId, resourceType, name, value, resourceType, name);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("MonitorDCSettingsUtil : " + resourceType + "." + name + " : " + e.getMessage());//No I18N
        }
    }
}
