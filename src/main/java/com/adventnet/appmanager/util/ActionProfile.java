package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Checks over the configured actions (AM_ACTIONPROFILE; TYPE 1 is an e-mail action).
 */
public class ActionProfile
{
    static final int EMAIL_ACTION_TYPE = 1;

    /** Whether another action (any id but the one given) has the name. */
    public static boolean isDisplayNameAlreadyExist(String displayName, Long actionID) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE NAME=? AND ID<>?");//No I18N
        ResultSet rs = null;
        try
        {
            ps.setString(1, displayName);
            ps.setLong(2, actionID == null ? 0L : actionID);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Whether the id is that of an e-mail action. */
    public static boolean isValidEmailAction(Long actionID)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE ID=? AND TYPE=?");//No I18N
            ps.setLong(1, actionID);
            ps.setInt(2, EMAIL_ACTION_TYPE);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        }
        catch (Exception e)
        {
            AMLog.debug("ActionProfile : isValidEmailAction " + actionID + " : " + e.getMessage());//No I18N
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
