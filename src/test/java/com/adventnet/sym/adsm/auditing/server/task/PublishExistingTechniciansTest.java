/*
 * Creates a technician through TechnicianHandler, notes the highest sync event id, and runs
 * PostPPMTask with only publishExistingTechnicianData pending. The first new TechnicianSync event
 * is then parsed. Its ROWS each hold COLUMNS of NAME and VALUE pairs, which are gathered into one
 * map per login, keyed by the NAME column. Both admin and the new user must be ACTIVE, with Admin
 * and Operator as their roles. Afterwards the user and its role mapping are deleted and the
 * schedule is switched back on.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The post-upgrade step publishExistingTechnicianData publishes each technician with its status and role; the self-service
    admin, who has no role here, costs no other login. */
class PublishExistingTechniciansTest {

    @Test
    void everyTechnicianIsPublishedWithItsStatusAndRole() throws Exception {
        DataLayerDb.start();
        System.setProperty("server.home", "server");
        // A short login name that differs on each run.
        String name = "pub" + System.nanoTime() % 1000000000L;
        Long userId = TechnicianHandler.createUser("ADAP Authentication", name, "Tech@12345", 2L, "user", "WorkGroup", new ArrayList(), false);
        try {
            // COALESCE gives 0 when the table has no events, so every event written later counts
            // as new.
            String last = HandlerCall.sql("SELECT COALESCE(MAX(EVENT_ID), 0) FROM ADSDBSyncEvents").get(0);
            // Only this step is pending, so the task runs it alone.
            HandlerCall.sql("UPDATE SystemParams SET PARAM_VALUE = 'publishExistingTechnicianData' WHERE PARAM_NAME = 'PostPPM'");
            new PostPPMTask().executeTask(null);
            // Only events above the noted id that mention TechnicianSync are read, so older sync
            // events are left out.
            List<String> events = HandlerCall.poll("SELECT EVENT_DATA FROM ADSDBSyncEvents WHERE EVENT_ID > " + last
                    + " AND EVENT_DATA LIKE '%\"TechnicianSync\"%'");
            Map<String, Map<String, Object>> logins = new HashMap<>();
            // Each row's columns are folded into one map keyed by that row's NAME value, so a
            // later row with the same login would replace an earlier one.
            for (Object row : new JSONObject(events.get(0)).getJSONArray("ROWS")) {
                Map<String, Object> columns = new HashMap<>();
                for (Object column : ((JSONObject) row).getJSONArray("COLUMNS")) {
                    columns.put(((JSONObject) column).getString("NAME"), ((JSONObject) column).get("VALUE"));
                }
                logins.put((String) columns.get("NAME"), columns);
            }
            // Each assertion prints the whole event on failure.
            assertEquals("ACTIVE", logins.get("admin").get("TECHNICIAN_STATUS"), events.get(0));
            // RoleDetails is compared as the text of a JSON array.
            assertEquals("[\"Admin\"]", logins.get("admin").get("RoleDetails"), events.get(0));
            assertEquals("ACTIVE", logins.get(name).get("TECHNICIAN_STATUS"), events.get(0));
            assertEquals("[\"Operator\"]", logins.get(name).get("RoleDetails"), events.get(0));
        } finally {
            // the task switched its schedule off once no step was pending: back on for the other tests
            String schedule = "(SELECT GENVALUES FROM UVHValues WHERE PATTERN = 'Schedule:schedule_id:UVH@3562')";
            HandlerCall.sql("DELETE FROM ADAPUserRoleMapping WHERE USER_ID = " + userId, "DELETE FROM AaaUser WHERE USER_ID = " + userId,
                    "UPDATE Task_Input SET ADMIN_STATUS = 3 WHERE SCHEDULE_ID = " + schedule, "UPDATE Scheduled_Task SET ADMIN_STATUS = 3 WHERE SCHEDULE_ID = " + schedule);
        }
    }
}
