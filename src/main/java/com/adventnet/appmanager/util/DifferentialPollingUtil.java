package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * How often each part (component) of a monitor's data is collected (AM_DC_COMPONENT_POLLING:
 * RESOURCEID, COMPONENT, POLLINGINTERVAL in minutes, RESOURCETYPE). An interval of 0 collects with
 * every poll, -1 not at all.
 */
public class DifferentialPollingUtil
{
    /** Sets the component's interval for the monitors given. */
    public static void bulkUpdatePollingStatus(String component, List<?> resourceIds, int interval, String resourceType)
    {
        for (Object resourceId : resourceIds)
        {
            setInterval(Long.parseLong(String.valueOf(resourceId).trim()), component, interval, resourceType);
        }
    }

    private static void setInterval(long resourceId, String component, int interval, String resourceType)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DC_COMPONENT_POLLING WHERE RESOURCEID=? AND COMPONENT=?");//No I18N
            ps.setLong(1, resourceId);
            ps.setString(2, component);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DC_COMPONENT_POLLING (RESOURCEID, COMPONENT, POLLINGINTERVAL, RESOURCETYPE) VALUES (?,?,?,?)");//No I18N
            ps.setLong(1, resourceId);
            ps.setString(2, component);
            ps.setInt(3, interval);
            ps.setString(4, resourceType);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("DifferentialPollingUtil : " + resourceId + "." + component + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** The component's interval for the monitor, 0 (every poll) when none is set. */
    public static long getPollingIntervalForId(String resourceId, String component)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT POLLINGINTERVAL FROM AM_DC_COMPONENT_POLLING WHERE RESOURCEID=? AND COMPONENT=?");//No I18N
            ps.setLong(1, Long.parseLong(resourceId));
            ps.setString(2, component);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getLong(1) : 0L;
        }
        catch (Exception e)
        {
            AMLog.debug("DifferentialPollingUtil : getPollingIntervalForId " + resourceId + " : " + e.getMessage());//No I18N
            return 0L;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Applies the components collected by PerformancePollingUtil: for each "component#resourceid"
     * key of the ids map, the component's status ("true" every poll, else off).
     */
    public static void updateDCComponentForType(String resourceType, Map<?, ?> componentVsStatus, Map<?, ?> componentPropsVsIds)
    {
        for (Map.Entry<?, ?> entry : componentPropsVsIds.entrySet())
        {
            String[] key = String.valueOf(entry.getKey()).split("#");
            boolean enabled = Boolean.parseBoolean(String.valueOf(componentVsStatus.get(key[0])));
            setInterval(Long.parseLong(String.valueOf(entry.getValue())), key[0], enabled ? 0 : -1, resourceType);
        }
    }
}
