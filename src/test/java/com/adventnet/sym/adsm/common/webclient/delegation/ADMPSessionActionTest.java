/*
 * Closes account 1's existing sessions and inserts two fresh Active ones. It then calls the
 * /ADMPSession endpoints through AllDirDataSourcesTest.call, with a session map that treats the
 * first new row as the caller's own session. The assertions cover the refusal to sign out others'
 * sessions, the count of sessions closed, the resulting statuses and the remaining count. Both
 * inserted rows are deleted in finally.
 */
package com.adventnet.sym.adsm.common.webclient.delegation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.sym.adsm.common.server.popup.datasource.AllDirDataSourcesTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Signing out a technician's other sessions through /ADMPSession/*: the caller's own session stays open. */
class ADMPSessionActionTest {

    @Test
    void signsOutTheOtherSessionsOfTheLoginOnly() throws Exception {
        DataLayerDb.start();
        // Closing the account's earlier sessions first makes the later counts depend only on the
        // two rows inserted here; RETURNING hands back their generated ids, the OPENTIME 1 row
        // first.
        List<String> ids = HandlerCall.sql("UPDATE AaaAccSession SET STATUS = 'CLOSED' WHERE ACCOUNT_ID = 1",
            "INSERT INTO AaaAccSession (ACCOUNT_ID, OPENTIME, STATUS) VALUES (1, 1, 'Active'), (1, 2, 'Active') RETURNING SESSION_ID");
        Map<String, Object> session = new HashMap<>();
        session.put("ADMP_SESSION_LOGIN_ID", 1L);
        // The first new session plays the caller's own, so it is the one expected to stay Active.
        session.put("AAA_SESSION_ID", Long.valueOf(ids.get(0)));
        try {
        // Signing out others for someone else's sessions needs the logon report's action, which no role of this session holds.
        assertFalse(AllDirDataSourcesTest.call("/ADMPSession/signOutActiveSessions", session, "params", "{\"selectedSessionKeys\":[]}")
            .getBoolean("isAuthorized"));
        // Only the second session is signed out, so count is 1.
        assertEquals(1, AllDirDataSourcesTest.call("/ADMPSession/signOutMyActiveSessions", session, "params", "{\"isSignOutOtherSessions\":true}")
            .getInt("count"));
        // Ordered by id, the caller's session, inserted first, comes before the other one.
        assertEquals(List.of("Active", "CLOSED"), HandlerCall.sql("SELECT STATUS FROM AaaAccSession WHERE SESSION_ID IN (" + ids.get(0) + ", "
            + ids.get(1) + ") ORDER BY SESSION_ID"));
        // One Active session remains for the login: the caller's.
        assertEquals(1, AllDirDataSourcesTest.call("/ADMPSession/getSessionCount", session).getInt("sessionCount"));
        } finally {
            // Both rows are removed even when an assertion fails; the sessions closed by the first
            // UPDATE stay closed.
            HandlerCall.sql("DELETE FROM AaaAccSession WHERE SESSION_ID IN (" + ids.get(0) + ", " + ids.get(1) + ")");
        }
    }
}
