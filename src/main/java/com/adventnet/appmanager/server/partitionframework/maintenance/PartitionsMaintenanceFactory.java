/*
 * Reads every INITIALIZED row of AM_TABLE_PARTITION_METADATA, then for each table adds partitions
 * one interval wide above END_RANGE until they pass a target three weeks ahead. END_RANGE is saved
 * after each partition is added. The DDL differs by database: MS SQL splits the table's partition
 * function, and PostgreSQL creates a child table.
 */
package com.adventnet.appmanager.server.partitionframework.maintenance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;

/**
 * Keeps partitions ready ahead of time: for every partitioned table, partitions of one interval
 * each are added above END_RANGE until they reach three weeks past now.
 */
public class PartitionsMaintenanceFactory
{
    /**
     * 21 days in milliseconds, which is 1,814,400,000.
     */
    static final long AHEAD = 21L * 24 * 60 * 60 * 1000;

    public static PartitionsMaintenanceFactory getPartitionMaintenanceManager()
    {
        return new PartitionsMaintenanceFactory();
    }

    /** TABLE_NAME, PARTITION_INTERVAL, START_RANGE, END_RANGE of the tables set up for partitions. */
    static List<Object[]> getInitializedTables()
    {
        List<Object[]> tables = new ArrayList<Object[]>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TABLE_NAME, PARTITION_INTERVAL, START_RANGE, END_RANGE FROM AM_TABLE_PARTITION_METADATA WHERE PARTITION_STATUS=?");//No I18N
            ps.setString(1, AMPartitionConstants.PARTITION_STATUS.INITIALIZED.name());
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                // Each entry is {name, interval, start, end}, with the numbers boxed as Long;
                // initiateMaintenance reads indexes 0, 1 and 3.
                tables.add(new Object[] {rs.getString(1), rs.getLong(2), rs.getLong(3), rs.getLong(4)});
            }
        }
        catch (Exception e)
        {
            // On a read failure the rows gathered so far are still returned, possibly none, so
            // maintenance simply does less work.
            AMLog.debug("Partition Framework: unable to read the partitioned tables : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return tables;
    }

    /**
     * The column name is placed into the SQL text, and the only caller passes END_RANGE. It throws
     * on failure, which ends that table's loop.
     */
    static void updateRange(String column, long value, String tableName) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("UPDATE AM_TABLE_PARTITION_METADATA SET " + column + "=? WHERE TABLE_NAME=?");//No I18N
        try
        {
            ps.setLong(1, value);
            ps.setString(2, tableName);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void initiateMaintenance()
    {
        // Computed once, so every table in this pass is filled up to the same moment.
        long target = System.currentTimeMillis() + AHEAD;
        for (Object[] table : getInitializedTables())
        {
            String tableName = (String) table[0];
            long interval = (Long) table[1];
            long endRange = (Long) table[3];
            if (interval <= 0)
            {
                continue;
            }
            try
            {
                // Example: end 1000, interval 500, target 2200 adds 1000–1500, 1500–2000 and
                // 2000–2500, then stops at 2500, which may pass the target.
                while (endRange < target)
                {
                    long next = endRange + interval;
                    if (DBQueryUtil.isMssql())
                    {
                        // The filegroup for the new partition must be named before the split, or
                        // SQL Server has nowhere to place it.
                        AMConnectionPool.executeUpdateStmt("ALTER PARTITION SCHEME " + tableName + "_PS NEXT USED [PRIMARY]");//No I18N
                        AMConnectionPool.executeUpdateStmt("ALTER PARTITION FUNCTION " + tableName + "_PF() SPLIT RANGE (" + next + ")");//No I18N
                    }
                    else
                    {
                        // The child table is named table_end_next; for example, T with 1000 and
                        // 1500 gives T_1000_1500.
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE " + tableName + "_" + endRange + "_" + next + " PARTITION OF " + tableName + " FOR VALUES FROM (" + endRange + ") TO (" + next + ")");//No I18N
                    }
                    endRange = next;
                    // Saved after every partition, so a failure part way through leaves END_RANGE
                    // at the last partition made, and the next pass resumes from there.
                    updateRange("END_RANGE", endRange, tableName);//No I18N
                }
            }
            catch (Exception e)
            {
                // A failure stops this table only; the outer loop goes on to the next table.
                AMLog.debug("Partition Framework: maintenance of " + tableName + " failed : " + e.getMessage());//No I18N
            }
        }
    }
}
