package com.adventnet.appmanager.server.framework.datacollection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Whether monitors are polled: unmanaged monitors (AM_UnManagedNodes: RESID) are not, nor those
 * in a maintenance window (AM_MAINTENANCE_WINDOWS: RESOURCEID, STARTTIME, ENDTIME).
 */
public class DataCollectionControllerUtil
{
    private static final Set<String> unmanaged = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** The table that holds the type's settings and credentials: AM_ARGS_&lt;type id&gt;, null for an unknown type. */
    public static String getAuthenticationTableName(String resourceType)
    {
        String typeId = Constants.getTypeId(resourceType);
        return typeId == null ? null : "AM_ARGS_" + typeId;//No I18N
    }

    /** Reads the unmanaged monitors into memory, before the data collection starts. */
    public static void setMan_UnMan()
    {
        unmanaged.clear();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_UnManagedNodes");//No I18N
            while (rs.next())
            {
                unmanaged.add(rs.getString(1));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionControllerUtil : setMan_UnMan : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static boolean isUnManaged(String resourceId)
    {
        return unmanaged.contains(resourceId);
    }

    /** Stops polling the monitors given (as a list, or one id). */
    public static void updateUnManageMonitors(String[] resourceIds, String resourceId)
    {
        for (String id : ids(resourceIds, resourceId))
        {
            change("INSERT INTO AM_UnManagedNodes (RESID) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM AM_UnManagedNodes WHERE RESID=?)", id, true);//No I18N
            unmanaged.add(id);
        }
    }

    /** Polls the monitors given (as a list, or one id) again. */
    public static void updateManageMonitors(String[] resourceIds, String resourceId)
    {
        for (String id : ids(resourceIds, resourceId))
        {
            change("DELETE FROM AM_UnManagedNodes WHERE RESID=?", id, false);//No I18N
            unmanaged.remove(id);
        }
    }

    private static String[] ids(String[] resourceIds, String resourceId)
    {
        if (resourceIds != null)
        {
            return resourceIds;
        }
        return resourceId == null ? new String[0] : new String[] {resourceId};
    }

    private static void change(String sql, String id, boolean twice)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, Long.parseLong(id.trim()));
            if (twice)
            {
                ps.setLong(2, Long.parseLong(id.trim()));
            }
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionControllerUtil : " + sql + " " + id + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Whether the monitor is in a maintenance window now. */
    public static boolean underMaintenance(String resourceId)
    {
        return underMaintenance(resourceId, -1, System.currentTimeMillis());
    }

    /** Whether the monitor is in a maintenance window at the time given (the attribute id does not narrow it). */
    public static boolean underMaintenance(String resourceId, int attributeId, long time)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_MAINTENANCE_WINDOWS WHERE RESOURCEID=? AND STARTTIME<=? AND ENDTIME>=?");//No I18N
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.setLong(2, time);
            ps.setLong(3, time);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionControllerUtil : underMaintenance " + resourceId + " : " + e.getMessage());//No I18N
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Whether the monitors (AM_ManagedObject rows of a type in AM_ManagedResourceType other than HAI)
     * have reached the fraction given of the licence's limit: "hasReachedLimit" ("true"/"false"),
     * "monitorCount" and "monitorLimit".
     */
    public static HashMap<String, String> hasReachedLimit(double fraction)
    {
        int limit = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsAllowed();
        int count = DBUtil.getCount("SELECT COUNT(*) FROM AM_ManagedObject MO, AM_ManagedResourceType MRT WHERE MO.TYPE=MRT.RESOURCETYPE AND MRT.RESOURCETYPE<>'HAI'");//No I18N
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("hasReachedLimit", String.valueOf(count >= limit * fraction));//No I18N
        result.put("monitorCount", String.valueOf(count));//No I18N
        result.put("monitorLimit", String.valueOf(limit));//No I18N
        return result;
    }
}
