package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;

/** Lookups of host monitors: their collection settings and their child monitors by type. */
public class HostUtil
{
    /** The host's data collection settings (HOST collect data), null when it has none. */
    public static HostDetails getHostInfo(String hostName)
    {
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");//No I18N
        return api == null ? null : (HostDetails) api.getCollectData(hostName, "HOST");//No I18N
    }

    /** The child monitors of that type under the host: each [RESOURCEID, RESOURCENAME]. */
    public static ArrayList<ArrayList<String>> getMODetails(String hostName, String moType)
    {
        return DBUtil.getRows("SELECT m.RESOURCEID, m.RESOURCENAME FROM AM_ManagedObject m JOIN AM_PARENTCHILDMAPPER p ON p.CHILDID=m.RESOURCEID JOIN AM_ManagedObject h ON h.RESOURCEID=p.PARENTID "//No I18N
                + "WHERE h.RESOURCENAME=? AND m.TYPE=?", hostName, moType);//No I18N
    }

    public static int getMOId(String resourceId, String hostName, String moType, String name, ArrayList moDetails, boolean useNameAsDisplayName)
    {
        return getMOId(resourceId, hostName, moType, name, moDetails, name);
    }

    /**
     * The id of the host's child "host:name" of that type (from moDetails of getMODetails); added
     * under the host with the display name, and to moDetails, when it does not exist yet; -1 when
     * it cannot be added.
     */
    public static int getMOId(String resourceId, String hostName, String moType, String name, ArrayList moDetails, String displayName)
    {
        String moName = hostName + ":" + name;
        for (Object o : moDetails)
        {
            ArrayList<?> row = (ArrayList<?>) o;
            if (moName.equals(row.get(1)))
            {
                return Integer.parseInt(String.valueOf(row.get(0)));
            }
        }
        try
        {
            DBUtil.update("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, CREATIONTIME) SELECT COALESCE(MAX(RESOURCEID), 10000000) + 1, ?, ?, ?, ? FROM AM_ManagedObject", moName, displayName, moType, System.currentTimeMillis());//No I18N
            int id = Integer.parseInt(DBUtil.getSingleValue("SELECT MAX(RESOURCEID) FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?", moName, moType));//No I18N
            DBUtil.insertParentChildMapper(Integer.parseInt(resourceId), id);
            ArrayList<String> row = new ArrayList<>();
            row.add(String.valueOf(id));
            row.add(moName);
            moDetails.add(row);
            return id;
        }
        catch (Exception e)
        {
            AMLog.debug("HostUtil : getMOId : could not add " + moName + " : " + e.getMessage());//No I18N
            return -1;
        }
    }
}
