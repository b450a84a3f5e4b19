/*
 * Keeps one shared JDBC connection, checked and reopened on each getConnection call, and offers
 * helpers that create statements on it, run them and close them, logging and swallowing any
 * failure to close. The query helpers return open result sets whose statements the caller must
 * release later through closeResultSet or closeStatement(ResultSet), while
 * executeUpdateStmt(String) closes its own statement. Every caller, on any thread, works over this
 * same connection object.
 */
package com.adventnet.appmanager.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.db.api.RelationalAPI;

/**
 * The connection that the monitoring code runs its plain SQL over. It is taken from the data layer
 * (RelationalAPI), so it reaches the same database as the rest of the server, and is opened again
 * when it has been closed or lost.
 */
public class AMConnectionPool
{
    /**
     * Read and replaced only inside the synchronized getConnection, so callers never see a
     * half-assigned value.
     */
    private static Connection connection = null;

    public static synchronized Connection getConnection() throws SQLException
    {
        // Reopens when never opened, already closed, or failing a validity check that waits up to
        // 5 seconds, so one call can block that long while holding the class lock.
        if (connection == null || connection.isClosed() || !connection.isValid(5))
        {
            try
            {
                connection = RelationalAPI.getInstance().getConnection();
            }
            catch (SQLException e)
            {
                // Rethrown unchanged so that only non-SQL failures are wrapped below; the field
                // keeps its stale value, so the next call checks and tries again.
                throw e;
            }
            catch (Exception e)
            {
                throw new SQLException("Unable to get a connection from the data layer", e);//No I18N
            }
        }
        return connection;
    }

    public static PreparedStatement getPreparedStatement(String query) throws SQLException
    {
        return getConnection().prepareStatement(query);
    }

    public static ResultSet executeQueryStmt(String query) throws SQLException
    {
        Statement stmt = getConnection().createStatement();
        try
        {
            // On success the statement stays open with the returned result set; closeResultSet
            // closes both, because it closes any plain statement behind a result set.
            return stmt.executeQuery(query);
        }
        catch (SQLException e)
        {
            AMLog.debug("AMConnectionPool : executeQueryStmt : " + query + " : " + e.getMessage());//No I18N
            // No result set exists to carry the statement back to the caller, so it is closed here
            // before rethrowing.
            stmt.close();
            throw e;
        }
    }

    public static ResultSet executeQuery(PreparedStatement ps) throws SQLException
    {
        return ps.executeQuery();
    }

    public static int executeUpdateStmt(String query) throws SQLException
    {
        Statement stmt = getConnection().createStatement();
        try
        {
            return stmt.executeUpdate(query);
        }
        catch (SQLException e)
        {
            AMLog.debug("AMConnectionPool : executeUpdateStmt : " + query + " : " + e.getMessage());//No I18N
            throw e;
        }
        finally
        {
            // Only a count comes back, so nothing outside needs the statement and it is closed
            // even when the update fails.
            stmt.close();
        }
    }

    public static int executeUpdateStmt(PreparedStatement ps) throws SQLException
    {
        return ps.executeUpdate();
    }

    /** Runs the batch added to the statement; the update counts. */
    public static int[] executeBatch(PreparedStatement ps) throws SQLException
    {
        return ps.executeBatch();
    }

    public static int[] executeBatchandClose(PreparedStatement ps) throws SQLException
    {
        try
        {
            return executeBatch(ps);
        }
        finally
        {
            // Runs whether the batch succeeds or throws; closeStatement swallows close errors, so
            // a batch failure is never hidden by one.
            closePreparedStatement(ps);
        }
    }

    public static void closeResultSet(ResultSet rs)
    {
        if (rs == null)
        {
            return;
        }
        try
        {
            // Taken before the result set is closed, because JDBC lets getStatement throw on a
            // closed result set.
            Statement stmt = rs.getStatement();
            rs.close();
            // Prepared statements are left open here because the caller owns them;
            // closeResultSetandPrepStmt closes one separately.
            if (stmt != null && !(stmt instanceof PreparedStatement))
            {
                stmt.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMConnectionPool : closeResultSet : " + e.getMessage());//No I18N
        }
    }

    public static void closePreparedStatement(PreparedStatement ps)
    {
        closeStatement(ps);
    }

    public static void closeStatement(Statement stmt)
    {
        try
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMConnectionPool : closeStatement : " + e.getMessage());//No I18N
        }
    }

    /** Closes the result set and the statement that gave it. */
    public static void closeStatement(ResultSet rs)
    {
        if (rs == null)
        {
            return;
        }
        try
        {
            Statement stmt = rs.getStatement();
            rs.close();
            // Unlike closeResultSet, this also closes a prepared statement behind the result set.
            closeStatement(stmt);
        }
        catch (Exception e)
        {
            AMLog.debug("AMConnectionPool : closeStatement : " + e.getMessage());//No I18N
        }
    }

    public static void closeResultSetandPrepStmt(ResultSet rs, PreparedStatement ps)
    {
        closeResultSet(rs);
        closePreparedStatement(ps);
    }
}
