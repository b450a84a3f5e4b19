/*
 * Inserts one sign-in audit row, dated an hour ago, for a unique login name. It then asks the
 * technician report handler for the last 7 days and scans the returned rows for that login. The
 * test passes only if that login's row also carries the session id 4711. The finally block deletes
 * the inserted row by login name.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A technician's sign-in, audited with the id of its account session, shows in the technicians' audit trail of the last 7 days. */
class TechnicianAuditTest {

    @Test
    void aSignInOfTheLastWeekShowsInTheAuditTrailWithItsSession() throws Exception {
        DataLayerDb.start();
        // A login name from the nanosecond clock keeps one run from matching another run's rows.
        String login = "tech" + System.nanoTime() % 1000000000L;
        try {
            // TIME_GENERATED is epoch seconds one hour before now, well inside the 7-day window.
            HandlerCall.sql("INSERT INTO ADAPUserAuditInfo (LOGIN_ID, USER_ID, LOGIN_NAME, SESSION_ID, ACTION_ID, ACTION_CATEGORY, TIME_GENERATED, MESSAGE,"
                    + " EVENT_TYPE, SEVERITY) VALUES (1, 1, '" + login + "', 4711, 16, 'Logon', EXTRACT(EPOCH FROM now())::BIGINT - 3600,"
                    + " 'adap.HomeAction.audit_entry.user_logged_in', 8, 1)");
            JSONObject trail = new JSONObject(HandlerCall.api("/TechnicianConfiguration/report", "params", new JSONObject().put("allObjectSelected", true)
                    .put("TIME_PERIOD", "Last_7_Days").put("START_INDEX", 1).put("LIMIT", 100).put("SEARCH_STRING", "-").put("searchData", new JSONObject()).toString()));
            boolean found = false;
            for (Object row : trail.getJSONArray("ROWS_LIST")) {
                JSONArray columns = ((JSONObject) row).getJSONArray("columnValues");
                String text = columns.toString();
                // Matching the name with its quotes avoids hitting a longer name that contains it;
                // if several rows match, the last one decides found.
                if (text.contains("\"" + login + "\"")) {
                    found = text.contains("\"columnValue\":4711");
                }
            }
            // The whole response is the failure message, to show what the report returned.
            assertTrue(found, trail.toString());
        } finally {
            HandlerCall.sql("DELETE FROM ADAPUserAuditInfo WHERE LOGIN_NAME = '" + login + "'");
        }
    }
}
