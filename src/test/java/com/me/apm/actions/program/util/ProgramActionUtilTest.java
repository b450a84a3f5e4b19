/*
 * Checks that syncing program actions for a server name queues the action in AM_MAS_SYNC_TASKS as
 * a POST to the execute-program API. The test inserts a profile, a server command and a status row
 * under one clock-derived id, then runs the sync. It reads the queued task back by server id and
 * by the action's name inside the data, and rows are removed afterwards.
 */
package com.me.apm.actions.program.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A new managed server gets every program action queued for it, to be created there. */
class ProgramActionUtilTest {

    @Test
    void programActionsAreQueuedForTheServer() throws Exception {
        DataLayerDb.start();
        // The id and the server name share one derived number, for example 9100000 + 4321 =
        // 9104321, so the task found below belongs to this run.
        long id = 9_100_000L + System.nanoTime() % 100_000L;
        String server = "mas-job" + id;
        try {
            HandlerCall.sql("INSERT INTO AM_ACTIONPROFILE (ID, TYPE, ENABLE, NAME) VALUES (" + id + ", 3, 1, 'restart app " + id + "')",
                    "INSERT INTO AM_SERVERCMDACTION (ID, COMMAND, ABORTAFTER, TYPE) VALUES (" + id + ", '/opt/app/restart.sh', 60, 1)",
                    "INSERT INTO AM_EXECUTE_ACTION_STATUS (ID) VALUES (" + id + ")");

            ProgramActionUtil.syncProgramActions(server);

            // URI, method and data are joined with spaces; the JSON data starts at the first
            // brace, which is where parsing begins below.
            List<String> queued = HandlerCall.sql("SELECT URI || ' ' || METHOD || ' ' || DATA FROM AM_MAS_SYNC_TASKS WHERE SERVERID = '" + server
                    + "' AND DATA LIKE '%restart app " + id + "%'");
            // Exactly one queued task with this action's name shows the action was queued once for
            // this server.
            assertEquals(1, queued.size(), queued.toString());
            assertTrue(queued.get(0).startsWith("/api/v3/notifications/execute-program POST "), queued.get(0));
            JSONObject data = new JSONObject(queued.get(0).substring(queued.get(0).indexOf('{')));
            assertEquals("/opt/app/restart.sh", data.getString("command"));
        } finally {
            // The queued task is deleted together with the action rows, so nothing from this run
            // remains for later syncs.
            HandlerCall.sql("DELETE FROM AM_MAS_SYNC_TASKS WHERE SERVERID = '" + server + "'",
                    "DELETE FROM AM_EXECUTE_ACTION_STATUS WHERE ID = " + id,
                    "DELETE FROM AM_SERVERCMDACTION WHERE ID = " + id,
                    "DELETE FROM AM_ACTIONPROFILE WHERE ID = " + id);
        }
    }
}
