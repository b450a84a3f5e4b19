/*
 * Times only the JDBC execute call and logs the statement at FINE, so these lines show only when
 * this logger allows FINE; a statement that throws propagates with no log line.
 */
package com.adventnet.la.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs the data management SQL, logging each statement with its task name and time taken. */
public class QueryUtil
{
    private static final Logger LOGGER = Logger.getLogger(QueryUtil.class.getName());

    public static ResultSet executeQuery(String name, Statement stmt, String sql) throws SQLException
    {
        long start = System.currentTimeMillis();
        // The result set is returned open and unread; the caller must read and close it, and the
        // logged time leaves out fetching its rows.
        ResultSet rs = stmt.executeQuery(sql);
        LOGGER.log(Level.FINE, "{0}: {1} took {2} ms", new Object[] {name, sql, System.currentTimeMillis() - start});
        return rs;
    }

    public static int executeUpdate(String name, Statement stmt, String sql) throws SQLException
    {
        long start = System.currentTimeMillis();
        int count = stmt.executeUpdate(sql);
        LOGGER.log(Level.FINE, "{0}: {1} changed {2} rows in {3} ms", new Object[] {name, sql, count, System.currentTimeMillis() - start});
        return count;
    }
}
