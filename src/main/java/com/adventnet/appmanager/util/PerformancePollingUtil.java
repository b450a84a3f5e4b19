package com.adventnet.appmanager.util;

import java.util.Map;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Which parts of a monitor type's data are collected at all (AM_GLOBAL_DC_SETTINGS: RESOURCETYPE,
 * COMPONENT, DISABLED, VALUE) and how often a monitor is polled (AM_MONITOR_POLLING:
 * RESOURCEID, POLLINGINTERVAL in minutes).
 */
public class PerformancePollingUtil
{
    /** Adds the type's setting for the component unless it has one. */
    public static void insertGlobalDisableDC(String resourceType, String component, String disabled, String value)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_GLOBAL_DC_SETTINGS (RESOURCETYPE, COMPONENT, DISABLED, VALUE) SELECT ?,?,?,? WHERE NOT EXISTS (SELECT 1 FROM AM_GLOBAL_DC_SETTINGS WHERE RESOURCETYPE=? AND COMPONENT=?)", resourceType, component, disabled, value, resourceType, component);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("PerformancePollingUtil : insertGlobalDisableDC " + resourceType + "." + component + " : " + e.getMessage());//No I18N
        }
    }

    /**
     * Records, for every monitor of the type, the component as to be collected (disabled false) or
     * not: the status by component, and "component#resourceid" to the resource id.
     */
    public static void constructDataCollectionPropsForAllMonitor(String resourceType, String component, Boolean disabled, Map<Object, Object> componentVsStatus, Map<Object, Object> componentPropsVsIds)
    {
        componentVsStatus.put(component, String.valueOf(!disabled));
        for (String resourceId : DBUtil.getResIdsOfGivenResTypes(resourceType))
        {
            componentPropsVsIds.put(component + "#" + resourceId, resourceId);
        }
    }

    /** Sets the monitor's poll interval to the default of its kind (AM_SERVERCONFIG "am.pollinginterval.&lt;kind&gt;", 5 minutes). */
    public static void updateDCPollingIntervalForMonitor(Long resourceId, String kind)
    {
        String value = DBUtil.getServerConfigValue("am.pollinginterval." + kind);//No I18N
        int interval = 5;
        try
        {
            if (value != null)
            {
                interval = Integer.parseInt(value.trim());
            }
        }
        catch (NumberFormatException e)
        {
            AMLog.debug("PerformancePollingUtil : invalid interval " + value);//No I18N
        }
        try
        {
            if (DBUtil.update("UPDATE AM_MONITOR_POLLING SET POLLINGINTERVAL=? WHERE RESOURCEID=?", interval, resourceId) == 0)//No I18N
            {
                DBUtil.update("INSERT INTO AM_MONITOR_POLLING (RESOURCEID, POLLINGINTERVAL) VALUES (?,?)", resourceId, interval);//No I18N
            }
        }
        catch (Exception e)
        {
            AMLog.debug("PerformancePollingUtil : updateDCPollingIntervalForMonitor " + resourceId + " : " + e.getMessage());//No I18N
        }
    }
}
