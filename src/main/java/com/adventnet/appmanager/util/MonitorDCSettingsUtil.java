package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;

import com.adventnet.appmanager.db.AMConnectionPool;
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
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DC_SETTINGS (BASEID, RESOURCETYPE, NAME, VALUE) SELECT ?,?,?,? WHERE NOT EXISTS (SELECT 1 FROM AM_MONITOR_DC_SETTINGS WHERE RESOURCETYPE=? AND NAME=?)");//No I18N
            ps.setLong(1, baseId);
            ps.setString(2, resourceType);
            ps.setString(3, name);
            ps.setString(4, value);
            ps.setString(5, resourceType);
            ps.setString(6, name);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("MonitorDCSettingsUtil : " + resourceType + "." + name + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
