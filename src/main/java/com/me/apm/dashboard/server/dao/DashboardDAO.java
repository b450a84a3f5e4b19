/*
 * Writes and reads the AM_MYPAGES row of a dashboard and the user and user-role rows that say whom
 * it is shown to. persistDashboard picks the next id, inserts the page row and sets the id on the
 * model. It then replaces the user and role rows, which are keyed by that PAGEID.
 * updateDashboardProperties changes only the name, description and selection type. Each statement
 * is closed in finally.
 */
package com.me.apm.dashboard.server.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.dashboard.server.model.DashboardModel;

/**
 * The dashboards themselves (AM_MYPAGES) and whom they are shown to (AM_MYPAGE_USERS,
 * AM_MYPAGE_USERGROUPS).
 */
public class DashboardDAO
{
    /** The next dashboard id: MAX(PAGEID) + 1, or one past this server's range start when there is none. */
    private static int getNextDashboardID() throws Exception
    {
        // MAX is taken over all pages, whatever their type, so a new id is above every stored one.
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT MAX(PAGEID) FROM AM_MYPAGES");//No I18N
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQuery(ps);
            // MAX over an empty table returns one row holding NULL, which the getString check
            // catches. If pages run up to 41, the next id is 42.
            if (rs.next() && rs.getString(1) != null)
            {
                return rs.getInt(1) + 1;
            }
            // With no pages, the admin server starts at 1 and any other server at its distributed
            // start id plus one, so a start of 5000 gives 5001. A start id that is not numeric
            // makes parseInt throw.
            return EnterpriseUtil.isAdminServer() ? 1 : Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Stores the dashboard, its users, roles and widgets; its new id. */
    public static int persistDashboard(DashboardModel dashboard) throws Exception
    {
        int id = getNextDashboardID();
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGES (PAGEID, USERID, PAGENAME, DESCRIPTION, PAGETYPE, USER_SELECTION_TYPE) VALUES (?,?,?,?,?,?)");//No I18N
        try
        {
            ps.setInt(1, id);
            ps.setLong(2, dashboard.getUserID());
            ps.setString(3, dashboard.getName());
            ps.setString(4, dashboard.getDescription());
            ps.setString(5, dashboard.getType());
            ps.setInt(6, dashboard.getUserSelectionType());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The id is set on the model only after the insert succeeds; a failed insert leaves the
        // model's id unchanged.
        dashboard.setId(id);
        // Both calls delete any existing rows for the id first; a null or empty list stores no
        // rows.
        saveSelectedUsersForDashboard(id, dashboard.getSelectedUsers());
        saveSelectedUserRolesForDashboard(id, dashboard.getSelectedUserGroups());
        return id;
    }

    /**
     * Users, roles and widgets are not touched here, and USERID and PAGETYPE stay as inserted.
     */
    public static void updateDashboardProperties(DashboardModel dashboard) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGES SET PAGENAME=?, DESCRIPTION=?, USER_SELECTION_TYPE=? WHERE PAGEID=?");//No I18N
        try
        {
            ps.setString(1, dashboard.getName());
            ps.setString(2, dashboard.getDescription());
            ps.setInt(3, dashboard.getUserSelectionType());
            ps.setInt(4, dashboard.getId());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Replaces the users the dashboard is shown to. */
    public static void saveSelectedUsersForDashboard(int dashboardID, List<Long> users) throws Exception
    {
        replace("AM_MYPAGE_USERS", "USERID", dashboardID, users);//No I18N
    }

    /** Replaces the user roles the dashboard is shown to. */
    public static void saveSelectedUserRolesForDashboard(int dashboardID, List<String> roles) throws Exception
    {
        replace("AM_MYPAGE_USERGROUPS", "GROUPNAME", dashboardID, roles);//No I18N
    }

    /**
     * Delete, then insert, so the dashboard's rows become exactly the given values; a null or
     * empty list just clears them. The table and column names come only from the two callers
     * above.
     */
    private static void replace(String table, String column, int dashboardID, List<?> values) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("DELETE FROM " + table + " WHERE PAGEID=?");//No I18N
        try
        {
            ps.setInt(1, dashboardID);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        if (values == null || values.isEmpty())
        {
            return;
        }
        // All values go in one batch. setObject lets the same code bind Long user ids and String
        // role names.
        ps = AMConnectionPool.getPreparedStatement("INSERT INTO " + table + " (PAGEID, " + column + ") VALUES (?,?)");//No I18N
        try
        {
            for (Object value : values)
            {
                ps.setInt(1, dashboardID);
                ps.setObject(2, value);
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
