package com.calvodex.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * What a delegated administrator owns: the configurations (actions, thresholds ...) each one made,
 * in AM_DELEGATEDADMIN_CONFIG (CONFIGID, USERID, RESOURCEID, CONFIGTYPE; type 2 is an action).
 */
public class DelegatedUserRoleUtil
{
    public static void addEntryToConfigUserTable(int configID, int userID, int resourceID, int configType)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DELEGATEDADMIN_CONFIG (CONFIGID, USERID, RESOURCEID, CONFIGTYPE) VALUES (?,?,?,?)");//No I18N
            ps.setInt(1, configID);
            ps.setInt(2, userID);
            ps.setInt(3, resourceID);
            ps.setInt(4, configType);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("DelegatedUserRoleUtil : addEntryToConfigUserTable " + configID + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** The ids of the configurations the user made. */
    public static Vector<String> getConfigIDsforDelegatedAdmin(int userID)
    {
        Vector<String> ids = new Vector<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT CONFIGID FROM AM_DELEGATEDADMIN_CONFIG WHERE USERID=?");//No I18N
            ps.setInt(1, userID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                ids.add(rs.getString(1));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DelegatedUserRoleUtil : getConfigIDsforDelegatedAdmin " + userID + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ids;
    }
}
