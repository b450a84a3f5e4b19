package com.adventnet.appmanager.server.confmonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Look-ups over the configuration monitors: their settings tables (AM_ARGS_&lt;type id&gt;),
 * their data tables, their discovery times and how often their heavy parts are collected.
 */
public class ConfMonitorUtil
{
    private static final ConfMonitorUtil INSTANCE = new ConfMonitorUtil();
    private static final String[] HOST_COLUMNS = {"HostName", "Host Name", "host", "Target Address", "hostname", "HOST"};//No I18N

    public static ConfMonitorUtil getInstance()
    {
        return INSTANCE;
    }

    /** The host column of the type's settings table, quoted, or null when it has none. */
    public static String getHostColumnIsAvailable(String resourceType)
    {
        String typeId = Constants.getTypeId(resourceType);
        if (typeId == null)
        {
            return null;
        }
        for (String column : HOST_COLUMNS)
        {
            if (DBUtil.isColumnExists("AM_ARGS_" + typeId, column))//No I18N
            {
                return DBQueryUtil.escapeDBColumn(column);
            }
        }
        return null;
    }

    /** The host that the monitor watches, from its settings; its resource name when the type has no host column. */
    public static String getHostName(String resourceType, String resourceId, boolean withPort)
    {
        String column = getHostColumnIsAvailable(resourceType);
        String host = null;
        if (column != null)
        {
            host = query("SELECT " + column + " FROM AM_ARGS_" + Constants.getTypeId(resourceType) + " WHERE RESOURCEID=?", Long.parseLong(resourceId));//No I18N
            if (host != null && withPort && DBUtil.isColumnExists("AM_ARGS_" + Constants.getTypeId(resourceType), "Port"))//No I18N
            {
                String port = query("SELECT " + DBQueryUtil.escapeDBColumn("Port") + " FROM AM_ARGS_" + Constants.getTypeId(resourceType) + " WHERE RESOURCEID=?", Long.parseLong(resourceId));//No I18N
                if (port != null)
                {
                    host = host + ":" + port;
                }
            }
        }
        if (host == null)
        {
            host = query("SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?", Long.parseLong(resourceId));//No I18N
        }
        return host;
    }

    /** When the monitor's children were last discovered (AM_MONITOR_DISCOVER_INFO, LATEST=1), 0 when never. */
    public static long getLastDiscoveredTime(long resourceId)
    {
        String value = query("SELECT DISCOVEREDTIME FROM AM_MONITOR_DISCOVER_INFO WHERE RESOURCEID=? AND LATEST=1", resourceId);//No I18N
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    /** The table that the type's plain (scalar) figures are kept in: AM_SCALARDATA_&lt;type id&gt;. */
    public String getCurrentScalarTableName(String resourceType)
    {
        return "AM_SCALARDATA_" + Constants.getTypeId(resourceType);//No I18N
    }

    /**
     * Every how many polls the group of figures is collected for the monitor: its own setting
     * (AM_GLOBALCONFIG "am.dcc.&lt;group&gt;.&lt;resource id&gt;"), else the group's
     * ("am.dcc.&lt;group&gt;"), else every poll.
     */
    public int getDCCPollFrequency(String groupName, long resourceId)
    {
        String value = DBUtil.getGlobalConfigValue("am.dcc." + groupName + "." + resourceId);//No I18N
        if (value == null)
        {
            value = DBUtil.getGlobalConfigValue("am.dcc." + groupName);//No I18N
        }
        try
        {
            return value == null ? 1 : Math.max(1, Integer.parseInt(value.trim()));
        }
        catch (NumberFormatException e)
        {
            return 1;
        }
    }

    private static String query(String sql, long param)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, param);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString(1) : null;
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorUtil : " + sql + " : " + e.getMessage());//No I18N
            return null;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
