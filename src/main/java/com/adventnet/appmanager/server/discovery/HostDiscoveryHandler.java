package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.util.DBUtil;

/** Finds the monitors of the hosts that discovery and the server agents add. */
public class HostDiscoveryHandler
{
    /** The resource id of the host monitor of that name and type, -1 when there is none. */
    public long getAMMID(String resourceName, String type)
    {
        String id = DBUtil.getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?", resourceName, type);//No I18N
        return id == null ? -1 : Long.parseLong(id);
    }
}
