package com.adventnet.appmanager.server.partitionframework.initialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import testutil.DataLayerDb;

/** A table marked for partitioning is rebuilt as a range-partitioned table and its rows moved in. */
class PostgresPartitionInitializerTest
{
    @BeforeAll
    static void tableToPartition() throws Exception
    {
        DataLayerDb.start();
        DBUtil.insertOrUpdateGlobalConfigValue("am.db.partition.enabled", "true");
        AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS am_ptest_old");
        AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS am_ptest");
        AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS am_ptest_temp");
        AMConnectionPool.executeUpdateStmt("CREATE TABLE am_ptest (RESID BIGINT, COLLECTIONTIME BIGINT NOT NULL, VALUE BIGINT)");
        long now = System.currentTimeMillis();
        AMConnectionPool.executeUpdateStmt("INSERT INTO am_ptest VALUES (1, " + (now - 3600000) + ", 10), (2, " + (now - 7200000) + ", 20)");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME='am_ptest'");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARTITION_TABLE_SCHEMA WHERE TABLE_NAME='am_ptest'");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME='am_ptest'");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, PARTITION_INTERVAL, PARTITION_STATUS) VALUES ('am_ptest', 'COLLECTIONTIME', 86400000, 'NOT_INITIALIZED')");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARTITION_TABLE_SCHEMA VALUES ('am_ptest', 'CREATE TABLE am_ptest (RESID BIGINT, COLLECTIONTIME BIGINT NOT NULL, VALUE BIGINT)', 'NO')");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARTITION_MIGRATION_DATA VALUES ('am_ptest', 'am_ptest', 'NOT_STARTED')");
    }

    @Test
    void tableIsPartitionedAndKeepsItsRows() throws Exception
    {
        new PostgresPartitionInitializer().run();

        assertEquals("1", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM pg_partitioned_table p JOIN pg_class c ON c.oid=p.partrelid WHERE c.relname='am_ptest'"));
        assertEquals("2", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM am_ptest"));
        assertEquals("2", DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM am_ptest_old"));
        assertEquals("COMPLETED", DBUtil.getSingleDataFromDB("SELECT MIGRATION_STATUS FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME='am_ptest'"));
        assertEquals("INITIALIZED", DBUtil.getSingleDataFromDB("SELECT PARTITION_STATUS FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME='am_ptest'"));
    }
}
