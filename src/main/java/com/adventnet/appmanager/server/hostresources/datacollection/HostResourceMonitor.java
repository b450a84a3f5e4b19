package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The host monitor's store of what a collection finds: its child monitors (disks), attribute ids
 * of its type, uptime and restarts, network adapters and cron jobs.
 */
public class HostResourceMonitor
{
    private final AMThresholdApplier apply = new AMThresholdApplier();

    public int insertAMMO(String resourceName, int parentId)
    {
        return insertAMMO(resourceName, parentId, 0);
    }

    /**
     * Adds a disk ("host:DiskUtilization-name") under the host and returns its id, -1 on error. The
     * drive type is kept as the description.
     */
    public int insertAMMO(String resourceName, int parentId, int driveType)
    {
        try
        {
            String displayName = resourceName.substring(resourceName.indexOf(':') + 1);
            DBUtil.update("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, DESCRIPTION, CREATIONTIME) SELECT COALESCE(MAX(RESOURCEID), 10000000) + 1, ?, ?, 'Disk', ?, ? FROM AM_ManagedObject", resourceName, displayName, String.valueOf(driveType), System.currentTimeMillis());//No I18N
            int id = Integer.parseInt(DBUtil.getSingleValue("SELECT MAX(RESOURCEID) FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE='Disk'", resourceName));//No I18N
            DBUtil.insertParentChildMapper(parentId, id);
            return id;
        }
        catch (Exception e)
        {
            AMLog.serverAgentErr("HostResourceMonitor : insertAMMO " + resourceName + " : " + e.getMessage(), e);//No I18N
            return -1;
        }
    }

    /** The id of the child monitor of that name and type (under the parent when underParent), -1 when none. */
    public int getresourceID(String resourceName, String type, int parentId, boolean underParent)
    {
        String id = underParent
                ? DBUtil.getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON CHILDID=RESOURCEID WHERE RESOURCENAME=? AND TYPE=? AND PARENTID=?", resourceName, type, parentId)//No I18N
                : DBUtil.getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?", resourceName, type);//No I18N
        return id == null ? -1 : Integer.parseInt(id);
    }

    /** The id of the attribute of the monitor type, -1 when the type has no such attribute. */
    public int getAttributeId(String attribute, String resourceType)
    {
        String id = DBUtil.getSingleValue("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE=? AND RESOURCETYPE=?", attribute, resourceType);//No I18N
        return id == null ? -1 : Integer.parseInt(id);
    }

    /**
     * The children of that type under the host that the collection no longer reports (their names
     * after "host:" not in reported) are recorded unavailable, and their names added to errors.
     */
    public void checkForDisk(int resourceId, List<?> reported, String hostName, long time, StringBuffer errors, String resourceType, String childType)
    {
        for (ArrayList<String> row : DBUtil.getRows("SELECT m.RESOURCEID, m.RESOURCENAME FROM AM_ManagedObject m JOIN AM_PARENTCHILDMAPPER p ON p.CHILDID=m.RESOURCEID WHERE p.PARENTID=? AND m.TYPE=?", (long) resourceId, childType))//No I18N
        {
            String name = row.get(1);
            if (name != null && !reported.contains(name.substring(hostName.length() + 1)))
            {
                AMDataCollectionHandler.getInstance().insertAvailandHealth(Integer.parseInt(row.get(0)), 0, 1, -1L, time);
                errors.append(errors.length() > 0 ? ", " : "").append(name);
            }
        }
    }

    /**
     * Stores the uptime ("days:hours:minutes:seconds") and, for a restart, records it and (with
     * applyThreshold) raises the restart alarm of the host's "Restart" attribute.
     */
    public void insertUptimeAndRestartAlert(String uptime, int resourceId, long time, boolean restarted, String message, String mode, String resourceType, StringBuffer errors, int pollInterval, boolean applyThreshold)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_HOST_UPTIME (RESOURCEID, UPTIME, RESTARTED, COLLECTIONTIME) VALUES (?,?,?,?)", resourceId, uptime, restarted ? 1 : 0, time);//No I18N
            if (restarted && applyThreshold)
            {
                apply.applyThreshold(resourceId, getAttributeId("Restart", resourceType), 1L, time, FormatUtil.getString("am.webclient.host.restarted.text") + " (" + mode + ") " + message);//No I18N
            }
        }
        catch (Exception e)
        {
            errors.append(e.getMessage());
            AMLog.serverAgentErr("HostResourceMonitor : insertUptimeAndRestartAlert " + resourceId + " : " + e.getMessage(), e);//No I18N
        }
    }

    /**
     * Stores the host's network adapters (each: adapter name, connection name, status, "not
     * enabled" flag); adapters that are down are added to errors when given.
     */
    public void getNetworkAdapter(List<List<String>> adapters, int resourceId, Properties hostProps, long time, StringBuffer errors, boolean applyThreshold)
    {
        for (List<String> adapter : adapters)
        {
            try
            {
                DBUtil.update("INSERT INTO AM_HOST_NETWORKADAPTER (RESOURCEID, ADAPTERNAME, NAME, STATUS, NOTENABLED, COLLECTIONTIME) VALUES (?,?,?,?,?,?)", resourceId, adapter.get(0), adapter.get(1), adapter.get(2), adapter.get(3), time);//No I18N
                if (errors != null && "0".equals(adapter.get(2)))
                {
                    errors.append(errors.length() > 0 ? ", " : "").append(adapter.get(0));
                }
            }
            catch (Exception e)
            {
                AMLog.serverAgentErr("HostResourceMonitor : getNetworkAdapter " + hostProps.get("resourceName") + " : " + e.getMessage(), e);//No I18N
            }
        }
    }

    /**
     * Each configured cron job (CronUtil.getConfiguredCron) is available when it ran within its
     * interval before the time; its availability attribute (type's "CronAvailability") is held to
     * that when applyThreshold.
     */
    public void checkCronAvailabilty(List<Map<String, String>> crons, int resourceId, long time, String resourceType, boolean applyThreshold)
    {
        int attributeId = getAttributeId("CronAvailability", resourceType);
        for (Map<String, String> cron : crons)
        {
            long lastRun = Long.parseLong(cron.getOrDefault("LASTRUNTIME", "0"));//No I18N
            long interval = Long.parseLong(cron.getOrDefault("INTERVAL", "0")) * 60 * 1000;//No I18N
            boolean available = time - lastRun <= interval;
            if (applyThreshold)
            {
                apply.applyThreshold(Long.parseLong(cron.get("CRONID")), attributeId, available ? 5L : 1L, time, cron.get("NAME"));//No I18N
            }
        }
    }
}
