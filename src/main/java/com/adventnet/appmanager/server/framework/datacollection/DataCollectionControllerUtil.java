package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.DBQueryUtil;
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
        unmanaged.addAll(DBQueryUtil.getVectorResponseForQuery("SELECT RESID FROM AM_UnManagedNodes"));//No I18N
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
        }
    }

    /** Polls the monitors given (as a list, or one id) again. */
    public static void updateManageMonitors(String[] resourceIds, String resourceId)
    {
        for (String id : ids(resourceIds, resourceId))
        {
            change("DELETE FROM AM_UnManagedNodes WHERE RESID=?", id, false);//No I18N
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
        try
        {
            long value = Long.parseLong(id.trim());
            DBUtil.update(sql, twice ? new Object[] {value, value} : new Object[] {value});
            if (twice)
            {
                unmanaged.add(String.valueOf(value));
            }
            else
            {
                unmanaged.remove(String.valueOf(value));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionControllerUtil : " + sql + " " + id + " : " + e.getMessage());//No I18N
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
        try
        {
            return DBUtil.getSingleValue("SELECT 1 FROM AM_MAINTENANCE_WINDOWS WHERE RESOURCEID=? AND STARTTIME<=? AND ENDTIME>=?", Long.parseLong(resourceId.trim()), time, time) != null;//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionControllerUtil : underMaintenance " + resourceId + " : " + e.getMessage());//No I18N
            return false;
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
