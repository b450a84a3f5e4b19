package com.adventnet.appmanager.server.framework;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Applies threshold templates to monitors. A template row of AM_PredefinedThreshold (ID: the
 * monitor group, 0 for all monitors of the type; RESOURCETYPE; ATTRIBUTEID;
 * THRESHOLDCONFIGURATIONID) ties the threshold profile to the attribute of the monitors it covers
 * (AM_ATTRIBUTETHRESHOLDMAPPER: ID the monitor, ATTRIBUTE, THRESHOLDCONFIGURATIONID).
 */
public class AMPredefinedThresholdConfiguration
{
    /**
     * Applies the group's template of the attribute to the monitor: replacing a profile it has
     * when overrideConfig, else only when it has none. The threshold type does not change what is
     * stored.
     */
    public static void updateThreshold(int resourceId, int groupId, String resourceType, int attributeId, boolean overrideConfig, int thresholdType) throws Exception
    {
        String profile = DBUtil.getSingleValue("SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ID=? AND RESOURCETYPE=? AND ATTRIBUTEID=?", groupId, resourceType, attributeId);//No I18N
        if (profile == null)
        {
            return;
        }
        map(resourceId, attributeId, Long.parseLong(profile.trim()), overrideConfig);
    }

    /**
     * Gives the monitor the templates of the group (0: of its type) for every attribute that has no
     * profile of its own yet.
     */
    public static void updateThreshold(int resourceId, int groupId) throws Exception
    {
        String resourceType = DBUtil.getMonitorTypeforResourceID(resourceId);
        List<long[]> templates = new ArrayList<>();
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID, THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ID=? AND RESOURCETYPE=?");//No I18N
        ResultSet rs = null;
        try
        {
            ps.setInt(1, groupId);
            ps.setString(2, resourceType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                templates.add(new long[] {rs.getLong(1), rs.getLong(2)});
            }
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (long[] template : templates)
        {
            map(resourceId, template[0], template[1], false);
        }
    }

    private static void map(long resourceId, long attributeId, long profileId, boolean replace) throws Exception
    {
        String current = DBUtil.getSingleValue("SELECT THRESHOLDCONFIGURATIONID FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=? AND ATTRIBUTE=?", resourceId, attributeId);//No I18N
        if (current != null && !replace)
        {
            return;
        }
        DBUtil.update(current != null ? "UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET THRESHOLDCONFIGURATIONID=? WHERE ID=? AND ATTRIBUTE=?" : "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (THRESHOLDCONFIGURATIONID, ID, ATTRIBUTE) VALUES (?,?,?)", profileId, resourceId, attributeId);//No I18N
        com.adventnet.appmanager.dbcache.AMCacheHandler.removeThresholdConfiguration(resourceId + "_" + attributeId);
    }
}
