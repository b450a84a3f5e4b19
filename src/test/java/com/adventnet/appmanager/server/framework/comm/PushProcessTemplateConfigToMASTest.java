/*
 * Empties the process template tables and this server's sync tasks, seeds template 1 with one
 * discovery process and one without, then asks PushProcessTemplateConfigToMAS.addScheduledTask to
 * queue template 1 for server mas-7. The queued task's DATA column is parsed as JSON and its URI
 * column read back.
 */
package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import testutil.DataLayerDb;

/** A new managed server gets the discovery processes of the process templates queued for it. */
class PushProcessTemplateConfigToMASTest
{
    @Test
    void discoveryProcessesAreQueuedForTheServer() throws Exception
    {
        DataLayerDb.start();
        // Deleting every template row leaves template 1 as the only one the task can draw from.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TEMPLATE_PROCESS_DEFINITION");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PROCESS_TEMPLATE");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MAS_SYNC_TASKS WHERE SERVERID='mas-7'");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PROCESS_TEMPLATE (TEMPLATEID, TEMPLATENAME, TEMPLATETYPE) VALUES (1, 'web', 0)");
        // Process 11 has DISCOVERY 1 and process 12 has 0; only the first should be queued.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TEMPLATE_PROCESS_DEFINITION (TEMPLATEPROCESSID, TEMPLATEID, PROCESSNAME, PROCESSCMD, DISPLAYNAME, DISCOVERY) VALUES (11, 1, 'nginx', '-g daemon', 'Nginx', 1), (12, 1, 'cron', '', 'Cron', 0)");

        assertTrue(new PushProcessTemplateConfigToMAS().addScheduledTask("mas-7", 1));

        JSONObject data = new JSONObject(DBUtil.getSingleDataFromDB("SELECT DATA FROM AM_MAS_SYNC_TASKS WHERE SERVERID='mas-7'"));
        JSONArray processes = data.getJSONArray("configuredProcesses");
        // Exactly one process means the row with DISCOVERY 0 was left out.
        assertEquals(1, processes.length());
        assertEquals("nginx", processes.getJSONObject(0).getString("processName"));
        assertEquals("/AppManager/xml/process/discovery", DBUtil.getSingleDataFromDB("SELECT URI FROM AM_MAS_SYNC_TASKS WHERE SERVERID='mas-7'"));
    }
}
