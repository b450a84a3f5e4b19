/*
 * Runs one cleanup pass. It computes the retention cut-off, reads every table with INITIALIZED
 * partitioning from AM_TABLE_PARTITION_METADATA, and passes each to a SQL Server or PostgreSQL
 * routine chosen by DBQueryUtil.isMssql(). The PostgreSQL routine drops inherited child tables by
 * the range in their names. The SQL Server routine truncates and merges the lowest partition step
 * by step. Both write the new START_RANGE back.
 */
package com.adventnet.appmanager.server.partitionframework.cleanup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Drops the partitions whose data is older than the retention (am.db.partition.retention.days in
 * AM_GLOBALCONFIG, 365 days when unset) and moves START_RANGE up to what is left.
 */
public class PartitionsCleanerFactory
{
    /**
     * Milliseconds per day. The cut-off is epoch milliseconds, so START_RANGE, PARTITION_INTERVAL
     * and the ranges in child table names are compared with it in that unit.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Returns a new instance on each call; the class keeps no state between passes.
     */
    public static PartitionsCleanerFactory getPartitionsCleaner()
    {
        return new PartitionsCleanerFactory();
    }

    /**
     * For example, a setting of "30" gives now minus 30 * 86,400,000 = 2,592,000,000 ms. A
     * non-numeric setting is logged and 365 stays. A setting of 0 puts the cut-off at the current
     * time.
     */
    private static long getCutOff()
    {
        String days = DBUtil.getGlobalConfigValue("am.db.partition.retention.days");//No I18N
        long retention = 365;
        try
        {
            if (days != null)
            {
                retention = Long.parseLong(days.trim());
            }
        }
        catch (NumberFormatException e)
        {
            AMLog.debug("Partition Framework: invalid retention " + days);//No I18N
        }
        return System.currentTimeMillis() - retention * DAY;
    }

    public void initiatePartitionsCleanup()
    {
        long cutOff = getCutOff();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The rows are collected first, so the result set and statement are closed before any
        // DROP, TRUNCATE or UPDATE runs.
        List<Object[]> tables = new ArrayList<Object[]>();
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TABLE_NAME, PARTITION_INTERVAL, START_RANGE FROM AM_TABLE_PARTITION_METADATA WHERE PARTITION_STATUS=?");//No I18N
            ps.setString(1, AMPartitionConstants.PARTITION_STATUS.INITIALIZED.name());
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                tables.add(new Object[] {rs.getString(1), rs.getLong(2), rs.getLong(3)});
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Partition Framework: unable to read the partitioned tables : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (Object[] table : tables)
        {
            // Each table has its own try, so a failure is logged and the remaining tables are
            // still cleaned.
            try
            {
                if (DBQueryUtil.isMssql())
                {
                    cleanupMssql((String) table[0], (Long) table[1], (Long) table[2], cutOff);
                }
                else
                {
                    cleanupPgsql((String) table[0], cutOff);
                }
            }
            catch (Exception e)
            {
                AMLog.debug("Partition Framework: cleanup of " + table[0] + " failed : " + e.getMessage());//No I18N
            }
        }
    }

    /** Drops the child tables (named table_start_end) whose end lies before the cut-off. */
    private void cleanupPgsql(String tableName, long cutOff) throws Exception
    {
        List<String> children = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT c.relname FROM pg_inherits i JOIN pg_class c ON c.oid=i.inhrelid JOIN pg_class p ON p.oid=i.inhparent WHERE LOWER(p.relname)=LOWER(?)");//No I18N
            ps.setString(1, tableName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                children.add(rs.getString(1));
            }
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Long.MAX_VALUE means no partition was kept; in that case START_RANGE is left unchanged.
        long newStart = Long.MAX_VALUE;
        for (String child : children)
        {
            // The last two underscore parts are taken as start and end, e.g. "am_data_1000_2000"
            // gives 1000 and 2000. A name with a non-numeric tail, or fewer than two parts, throws
            // a RuntimeException and is skipped.
            String[] parts = child.split("_");
            long start;
            long end;
            try
            {
                start = Long.parseLong(parts[parts.length - 2]);
                end = Long.parseLong(parts[parts.length - 1]);
            }
            catch (RuntimeException e)
            {
                continue;
            }
            // An end equal to the cut-off also counts as expired.
            if (end <= cutOff)
            {
                AMConnectionPool.executeUpdateStmt("DROP TABLE " + child);//No I18N
                AMLog.debug("Partition Framework: dropped partition " + child);//No I18N
            }
            else
            {
                // The smallest start among the surviving children becomes the new START_RANGE.
                newStart = Math.min(newStart, start);
            }
        }
        if (newStart != Long.MAX_VALUE)
        {
            PreparedStatement update = AMConnectionPool.getPreparedStatement("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE=? WHERE TABLE_NAME=?");//No I18N
            try
            {
                update.setLong(1, newStart);
                update.setString(2, tableName);
                AMConnectionPool.executeUpdateStmt(update);
            }
            finally
            {
                AMConnectionPool.closePreparedStatement(update);
            }
        }
    }

    /** Empties the lowest partition and merges its boundary away while it lies wholly before the cut-off. */
    private void cleanupMssql(String tableName, long interval, long startRange, long cutOff) throws Exception
    {
        // With an interval of zero or less, startRange would never pass the cut-off and the loop
        // would not end.
        if (interval <= 0)
        {
            return;
        }
        // For example, with startRange 1000, interval 500 and cut-off 2100: 1500 ≤ 2100 clears one
        // step, 2000 ≤ 2100 clears another, and 2500 stops the loop with START_RANGE at 2000.
        while (startRange + interval <= cutOff)
        {
            // Partition 1 is the lowest range. It is emptied before its boundary is merged, so its
            // rows are not folded into the next partition.
            AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE " + tableName + " WITH (PARTITIONS (1))");//No I18N
            AMConnectionPool.executeUpdateStmt("ALTER PARTITION FUNCTION " + tableName + "_PF() MERGE RANGE (" + startRange + ")");//No I18N
            startRange += interval;
            // START_RANGE is written after each step, so if a later step throws, the metadata
            // still matches the partitions already merged.
            PreparedStatement update = AMConnectionPool.getPreparedStatement("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE=? WHERE TABLE_NAME=?");//No I18N
            try
            {
                update.setLong(1, startRange);
                update.setString(2, tableName);
                AMConnectionPool.executeUpdateStmt(update);
            }
            finally
            {
                AMConnectionPool.closePreparedStatement(update);
            }
        }
    }
}
