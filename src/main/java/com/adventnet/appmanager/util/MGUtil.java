package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;

/**
 * Monitor groups (monitors of type HAI).
 */
public class MGUtil
{
    /**
     * The groups the user may see, id to display name: all for an administrator, else those
     * assigned to the user (AM_USERRESOURCESTABLE).
     */
    public static Map<Long, String> getAllMonitorGroups(String userName)
    {
        Map<Long, String> groups = new LinkedHashMap<>();
        boolean admin = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT USERNAME FROM AM_UserGroupTable WHERE USERNAME=? AND GROUPNAME='ADMIN'");//No I18N
            ps.setString(1, userName);
            rs = AMConnectionPool.executeQuery(ps);
            admin = rs.next();
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            String query = "SELECT mo.RESOURCEID, mo.DISPLAYNAME FROM AM_ManagedObject mo WHERE mo.TYPE='HAI'";//No I18N
            if (!admin)
            {
                query += " AND mo.RESOURCEID IN (SELECT urt.RESOURCEID FROM AM_USERRESOURCESTABLE urt JOIN AM_UserPasswordTable upt ON upt.USERID=urt.USERID WHERE upt.USERNAME=?)";//No I18N
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            if (!admin)
            {
                ps.setString(1, userName);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                groups.put(rs.getLong(1), rs.getString(2));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("MGUtil : getAllMonitorGroups " + userName + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return groups;
    }

    /**
     * Adds a monitor group (type HAI) under the next free resource id, with its group type and
     * owner (AM_HOLISTICAPPLICATION). The callers here pass no parent group and no users.
     */
    public static AMManagedObject createManagedApplication(String displayName, String resourceName, String description, String owner, String parentHaid, Vector<String> users, boolean subGroup, int groupType) throws Exception
    {
        String id;
        synchronized (MGUtil.class)
        {
            DBUtil.update("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, DESCRIPTION, CREATIONTIME) SELECT COALESCE(MAX(RESOURCEID), 10000000) + 1, ?, ?, 'HAI', ?, ? FROM AM_ManagedObject", resourceName, displayName, description, System.currentTimeMillis());//No I18N
            id = DBUtil.getSingleValue("SELECT MAX(RESOURCEID) FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE='HAI'", resourceName);//No I18N
        }
        DBUtil.update("INSERT INTO AM_HOLISTICAPPLICATION (HAID, OWNER, GROUPTYPE) VALUES (?,?,?)", Long.parseLong(id), owner, groupType);//No I18N
        return new AMManagedObject(Integer.parseInt(id));
    }

    /** Puts the monitors into the group (AM_PARENTCHILDMAPPER), leaving those already in it. */
    public static void associateMonitor(int haid, Vector<String> resourceIds, boolean existingGroup, boolean logAssociation)
    {
        for (String resourceId : resourceIds)
        {
            int childId = Integer.parseInt(resourceId.trim());
            if (!DBUtil.isParentChildMapped(haid, childId))
            {
                DBUtil.insertParentChildMapper(haid, childId);
                if (logAssociation)
                {
                    AMLog.info("MGUtil : monitor " + childId + " associated to " + (existingGroup ? "existing" : "new") + " group " + haid);//No I18N
                }
            }
        }
    }
}
