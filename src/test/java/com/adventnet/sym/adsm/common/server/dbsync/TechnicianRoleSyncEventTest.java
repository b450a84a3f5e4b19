/*
 * Creates a technician with role id 2, changes it to role id 1 and reads the newest row of
 * ADSDBSyncEvents. That row's EVENT_DATA JSON holds a ROWS list whose first row carries
 * MODULE_NAME and a COLUMNS list of name and value pairs. The pairs are flattened into a map for
 * the checks, and the user and its role mapping are deleted afterwards.
 */
package com.adventnet.sym.adsm.common.server.dbsync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A technician's role change is kept for the suite console's sync under its module, with the login name and the changed role. */
class TechnicianRoleSyncEventTest {

    @Test
    void aRoleChangeWritesASyncEventWithItsModuleAndLoginName() throws Exception {
        DataLayerDb.start();
        // A relative path, so it resolves against the working directory of the test run.
        System.setProperty("server.home", "server");
        // The clock keeps the login name unique across runs.
        String name = "sync" + System.nanoTime() % 1000000000L;
        Long userId = TechnicianHandler.createUser("ADAP Authentication", name, "Tech@12345", 2L, "user", "WorkGroup", new ArrayList(), false);
        try {
            TechnicianHandler.updateUser(userId, 1L, "user", "WorkGroup", new ArrayList(), false);
            // The event with the highest id is taken as the update's, which holds only if nothing
            // else writes an event in between.
            JSONObject row = new JSONObject(HandlerCall.sql("SELECT EVENT_DATA FROM ADSDBSyncEvents ORDER BY EVENT_ID DESC LIMIT 1").get(0))
                    .getJSONArray("ROWS").getJSONObject(0);
            Map<String, Object> columns = new HashMap<>();
            for (Object column : row.getJSONArray("COLUMNS")) {
                columns.put(((JSONObject) column).getString("NAME"), ((JSONObject) column).get("VALUE"));
            }
            assertEquals("TechnicianSync", row.optString("MODULE_NAME"), row.toString());
            assertEquals(name, columns.get("NAME"), row.toString());
            // Role id 1 shows as Admin, stored as a JSON array string.
            assertEquals("[\"Admin\"]", columns.get("RoleDetails"), row.toString());
        } finally {
            // The role mapping rows go before the user they reference.
            HandlerCall.sql("DELETE FROM ADAPUserRoleMapping WHERE USER_ID = " + userId, "DELETE FROM AaaUser WHERE USER_ID = " + userId);
        }
    }
}
