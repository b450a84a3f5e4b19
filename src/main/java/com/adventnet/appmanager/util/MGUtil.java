package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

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
}
