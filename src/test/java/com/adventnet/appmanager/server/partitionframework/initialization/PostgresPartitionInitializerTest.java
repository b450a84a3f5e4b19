/*
 * Prepares a plain AM_URLDATA from its stored schema query, seeds two rows and marks its partition
 * and migration records as not started, then runs PostgresPartitionInitializer once. The test
 * checks that PostgreSQL now lists the table as partitioned, that both rows were copied while
 * AM_URLDATA_old keeps the originals, that both status records moved on, and that rows on either
 * side of a partition boundary are accepted.
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import testutil.DataLayerDb;

/** The table shipped for partitioning (AM_URLDATA) is rebuilt as a range-partitioned table and its rows moved in; a day's partition ends where the next begins. */
class PostgresPartitionInitializerTest
{
    @BeforeAll
    static void tableToPartition() throws Exception
    {
        DataLayerDb.start();
        DBUtil.insertOrUpdateGlobalConfigValue("am.db.partition.enabled", "true");
        // a plain AM_URLDATA with old rows, as before a first migration (an earlier run's tables dropped, its rows set back)
        AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_URLDATA_old, AM_URLDATA_temp, AM_URLDATA");
        AMConnectionPool.executeUpdateStmt(DBUtil.getSingleDataFromDB("SELECT SCHEMA_CREATION_QUERY FROM AM_PARTITION_TABLE_SCHEMA WHERE TABLE_NAME='AM_URLDATA'"));
        long now = System.currentTimeMillis();
        // One row is an hour old and one thirty days old; 30L keeps the product in long, since 30
        // × 86400000 = 2592000000 is past the int limit.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_URLDATA VALUES (1, " + (now - 3600000) + ", 10, 200, 1), (2, " + (now - 30L * 86400000) + ", 20, 500, 0)");
        AMConnectionPool.executeUpdateStmt("UPDATE AM_TABLE_PARTITION_METADATA SET PARTITION_STATUS='NOT_INITIALIZED' WHERE TABLE_NAME='AM_URLDATA'");
        AMConnectionPool.executeUpdateStmt("UPDATE AM_PARTITION_MIGRATION_DATA SET MIGRATION_STATUS='NOT_STARTED' WHERE PARTITION_TABLE_NAME='AM_URLDATA'");
    }

    @Test
    void tableIsPartitionedAndKeepsItsRows() throws Exception
    {
        new PostgresPartitionInitializer().run();

        // PostgreSQL folds unquoted names to lower case, so the catalog lookup uses am_urldata.
        assertEquals("1", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM pg_partitioned_table p JOIN pg_class c ON c.oid=p.partrelid WHERE c.relname='am_urldata'"));
        assertEquals("2", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_URLDATA"));
        assertEquals("2", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_URLDATA_old"));
        assertEquals("COMPLETED", DBUtil.getSingleDataFromDB("SELECT MIGRATION_STATUS FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME='AM_URLDATA'"));
        assertEquals("INITIALIZED", DBUtil.getSingleDataFromDB("SELECT PARTITION_STATUS FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME='AM_URLDATA'"));
        long boundary = Long.parseLong(DBUtil.getSingleDataFromDB("SELECT END_RANGE - PARTITION_INTERVAL FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME='AM_URLDATA'"));
        // PostgreSQL range partitions include their lower bound and exclude their upper one, so
        // boundary - 1 and boundary fall in neighbouring partitions and both inserts succeed only
        // if no gap lies between them.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_URLDATA VALUES (3, " + (boundary - 1) + ", 10, 200, 1), (3, " + boundary + ", 10, 200, 1)");
        assertEquals("4", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_URLDATA"));
    }
}
