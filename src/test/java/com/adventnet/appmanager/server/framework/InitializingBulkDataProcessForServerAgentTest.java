/*
 * Seeds everything a Linux agent needs, runs the task once, and waits for the uploads to be
 * handled. The seed is a host monitor, agent info last updated 31 minutes ago, one monitor data
 * row 90 seconds old, and two identical pending uploads collected 60 and 120 seconds ago. The test
 * then expects both uploads marked 1, CPU stored for both collection times, disk use stored for
 * the newer one, and agent STATUS 0. cleanUp runs before and after.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import testutil.DataLayerDb;

/**
 * A Linux agent's stored uploads are handled on the task's next run, one newer than the monitor's
 * last data (live) and one older (bulk): their figures are stored and the uploads marked done; an
 * agent silent for over 30 minutes is marked as not communicating.
 */
class InitializingBulkDataProcessForServerAgentTest
{
    @Test
    void storesPendingUploadAndMarksSilentAgent() throws Exception
    {
        DataLayerDb.start();
        // This fixed id is both the monitor's RESOURCEID and the agent's AGENTKEY.
        long res = 10990001L;
        long now = System.currentTimeMillis();
        // time = now - 60000 is newer than the last data at now - 90000, and old = now - 120000 is
        // older, so the two uploads take different paths.
        long time = now - 60000L;
        long old = now - 120000L;
        cleanUp(res);
        // ON CONFLICT DO NOTHING keeps the insert from failing when the row already exists.
        // cleanUp never deletes this attribute, so it stays across runs.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) VALUES (97101, 'Linux', 'Agent Error', 0, 'Agent Error') ON CONFLICT DO NOTHING");
        try
        {
            DBUtil.update("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (?, 'h8agenthost', 'h8agenthost', 'Linux')", res);
            // 31 × 60000 = 1860000 ms ago, just past 30 minutes, so the agent counts as silent.
            DBUtil.update("INSERT INTO AM_SERVER_AGENT_INFO (AGENTKEY, RESOURCE_TYPE, HOSTNAME, IPADDRESS, VERSION, LASTUPDATEDTIME, STATUS) VALUES (?, 'Linux', 'h8agenthost', '127.0.0.1', '1.0', ?, 1)", res, now - 31 * 60000L);
            // cper 37 and dused 300 are the figures the assertions below read back.
            String upload = "{\"cpu\":[{\"core\":\"0\",\"load\":\"37.5\"}],\"systemstats\":{\"cper\":37,\"1min\":0.5,\"5min\":0.4,\"15min\":0.3,\"uttsec\":3600,\"totp\":120},"
                    + "\"memory\":{\"mper\":40,\"uvism\":800,\"tvirm\":\"2048\"},\"disk\":[{\"name\":\"/\",\"duper\":30,\"dused\":300,\"dfper\":70,\"dfree\":700,\"filesystem\":\"ext4\"}],"
                    + "\"network\":[{\"name\":\"eth0\",\"status\":\"1\",\"ipv4\":\"127.0.0.1\",\"macadd\":\"-\",\"bandwidth\":1000}]}";
            DBUtil.update("INSERT INTO AM_ManagedObjectData (RESID, COLLECTIONTIME, AVAILABILITY, HEALTH) VALUES (?, ?, 1, 5)", res, now - 90000L);
            for (long t : new long[] {time, old})
            {
                // Both rows are pending (STATUS 0) with the same CREATION_TIME and differ only in
                // COLLECTION_TIME.
                DBUtil.update("INSERT INTO AM_SERVER_AGENT_RAWDATA (RESOURCEID, RAW_DATA, CREATION_TIME, COLLECTION_TIME, STATUS) VALUES (?, ?, ?, ?, 0)", res, upload, now, t);
            }

            new InitializingBulkDataProcessForServerAgent().run();

            // the uploads are handled on DataCollectionProcessor's worker threads
            for (int i = 0; i < 100 && !"1".equals(DBUtil.getSingleValue("SELECT MIN(STATUS) FROM AM_SERVER_AGENT_RAWDATA WHERE RESOURCEID=?", res)); i++)
            {
                Thread.sleep(200);
            }
            // MIN(STATUS) is "1" only once neither row is still 0. The loop above waits up to 100
            // × 200 ms, about 20 seconds.
            assertEquals("1", DBUtil.getSingleValue("SELECT MIN(STATUS) FROM AM_SERVER_AGENT_RAWDATA WHERE RESOURCEID=?", res));
            assertEquals("37", DBUtil.getSingleValue("SELECT CPUUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID=? AND COLLECTIONTIME=?", res, time));
            assertEquals("37", DBUtil.getSingleValue("SELECT CPUUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID=? AND COLLECTIONTIME=?", res, old));
            // The disk figure lives under a child monitor named after the host and the disk name
            // "/" from the upload.
            assertEquals("300", DBUtil.getSingleValue("SELECT USEDMB FROM HostDiskUtilDataCollected d JOIN AM_ManagedObject m ON m.RESOURCEID=d.RESOURCEID WHERE m.RESOURCENAME='h8agenthost:DiskUtilization-/' AND COLLECTIONTIME=?", time));
            assertEquals("0", DBUtil.getSingleValue("SELECT STATUS FROM AM_SERVER_AGENT_INFO WHERE AGENTKEY=?", res));
        }
        finally
        {
            cleanUp(res);
        }
    }

    /** Removes the agent's host monitor, the child monitors the uploads added and all that was stored for them. */
    private static void cleanUp(long res) throws Exception
    {
        // The subquery covers the host monitor and every child whose name starts with
        // 'h8agenthost:'.
        String ids = "(SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID=" + res + " OR RESOURCENAME LIKE 'h8agenthost:%')";
        for (String table : new String[] {"HostDiskUtilDataCollected", "HostCpuMemDataCollected", "HostSysLoadDataCollected", "AM_HostInodeUsageDataCollected",
                "AM_HostProcessDetails", "AM_HOST_UPTIME", "AM_HOST_NETINTERFACE_DATA", "AM_HOST_CPUCORE_DATA", "AM_HOST_KERNEL_DATA", "AM_RESOURCEERRORS",
                "AM_MONITOR_LAST_DCTIME", "AM_SERVER_AGENT_RAWDATA"})
        {
            AMConnectionPool.executeUpdateStmt("DELETE FROM " + table + " WHERE RESOURCEID IN " + ids);
        }
        // This table keys on RESID, not RESOURCEID, so it needs its own statement.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObjectData WHERE RESID IN " + ids);
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN " + ids + " OR CHILDID IN " + ids);
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SERVER_AGENT_INFO WHERE AGENTKEY=" + res);
        // The monitor rows go last because the ids subquery reads them; removing them earlier
        // would make the other deletes match nothing.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN " + ids);
    }
}
