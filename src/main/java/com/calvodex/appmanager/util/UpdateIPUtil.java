package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Resolves and updates the addresses of monitored hosts. */
public class UpdateIPUtil
{
    /**
     * The host's name: for an address its fully qualified name by reverse look-up, for a name
     * ("resolveall") its fully qualified form. Null when it cannot be resolved to a name.
     */
    public static String getResolvedname(String host, String mode)
    {
        try
        {
            InetAddress address = InetAddress.getByName(host);
            String name = "resolveall".equalsIgnoreCase(mode) ? address.getCanonicalHostName() : address.getHostName();//No I18N
            // A look-up that finds no name gives back the address text itself.
            return name.equals(address.getHostAddress()) ? null : name;
        }
        catch (Exception e)
        {
            AMLog.debug("UpdateIPUtil : getResolvedname : " + host + " : " + e.getMessage());//No I18N
            return null;
        }
    }

    /**
     * Renames the monitors (ids) to the names given in details ("newResourceName_<id>") when the
     * params ask for replaceHostIP, replaceHost or replaceIP; with updateAllMonitors their child
     * monitors ("old:...") are renamed along ("new:...").
     */
    public static void updateIPInDBAndNmsCache(List<String> resourceIds, Map<String, Boolean> params, JSONObject details)
    {
        if (!Boolean.TRUE.equals(params.get("replaceHostIP")) && !Boolean.TRUE.equals(params.get("replaceHost")) && !Boolean.TRUE.equals(params.get("replaceIP")))//No I18N
        {
            return;
        }
        for (String id : resourceIds)
        {
            String newName = details.optString("newResourceName_" + id, null);//No I18N
            if (newName == null)
            {
                continue;
            }
            try
            {
                long resourceId = Long.parseLong(id.trim());
                String oldName = DBUtil.getSingleValue("SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?", resourceId);//No I18N
                DBUtil.update("UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?", newName, resourceId);//No I18N
                if (oldName != null && Boolean.TRUE.equals(params.get("updateAllMonitors")))//No I18N
                {
                    DBUtil.update("UPDATE AM_ManagedObject SET RESOURCENAME=? || SUBSTRING(RESOURCENAME FROM ?) WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?) AND SUBSTRING(RESOURCENAME FROM 1 FOR ?)=?",//No I18N
                            newName + ":", oldName.length() + 2, resourceId, oldName.length() + 1, oldName + ":");//No I18N
                }
            }
            catch (Exception e)
            {
                AMLog.debug("UpdateIPUtil : updateIPInDBAndNmsCache " + id + " : " + e.getMessage());//No I18N
            }
        }
    }
}
