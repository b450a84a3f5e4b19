package com.adventnet.appmanager.db;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Runs a list of SQL statements as one batch.
 */
public class AMBatchStmtExecutor
{
    /**
     * The update counts of the statements, in order. Callers call it with or without a try of their
     * own, so a database failure comes out unchecked, as an IllegalStateException around the
     * SQLException.
     */
    public static int[] executeBatch(List<String> queries)
    {
        if (queries == null || queries.isEmpty())
        {
            return new int[0];
        }
        try (Statement stmt = AMConnectionPool.getConnection().createStatement())
        {
            for (String query : queries)
            {
                stmt.addBatch(query);
            }
            return stmt.executeBatch();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("batch of " + queries.size() + " statements failed: " + e.getMessage(), e);//No I18N
        }
    }
}
