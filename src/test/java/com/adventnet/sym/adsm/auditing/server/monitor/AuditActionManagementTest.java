/*
 * Drives one audit action through its whole life against the test database. It is saved through
 * the saveAction API with one group that holds one rule, then read back with getActionDetails.
 * Deleting it is refused while an AUDMonitorActions row links a monitor to it, and succeeds once
 * that link is removed. The test seeds its own rule variable and finds the action by its fixed
 * name. The finally block deletes rules before their groups and groups before the action, so
 * cleanup still runs when an assertion fails partway.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** An audit action saved with its rule group reads back as saved, and can't be deleted while a monitor uses it. */
class AuditActionManagementTest {

    private static final String NAME = "Action 900904";

    @Test
    void actionIsSavedReadBackAndDeletedOnlyWhenUnused() throws Exception {
        DataLayerDb.start();
        // Clearing the fixed action name and variable id first means a leftover from an earlier
        // run can't make the ACTION_ID lookup below see two rows, or make the variable insert
        // repeat an existing one.
        HandlerCall.sql("DELETE FROM AUDAction WHERE ACTION_NAME = '" + NAME + "'", "DELETE FROM AUDRuleVariables WHERE VARIABLE_ID = 9009041",
                "INSERT INTO AUDRuleVariables (VARIABLE_ID, VARIABLE_NAME) VALUES (9009041, 'EventCode')");
        // Saved as the configuration page sends it: the groups and their rules keyed by the page's ids.
        HandlerCall.api("/AuditActions/saveAction", "data", "{\"isSave\": true, \"ACTION_NAME\": \"" + NAME + "\", \"ACTION_DESCRIPTION\": \"User created\","
                + " \"CATEGORY_ID\": 3, \"USE_ADV_CORRELATIONS\": false, \"ACTION_GROUPS\": {\"1\": {\"GROUP_NAME\": \"g1\", \"OPERATOR\": \"101\","
                + " \"GROUP_RULES\": {\"r1\": {\"REL_OPERATOR\": \"1\", \"VARIABLE_ID\": \"9009041\", \"VALUE\": \"4720\"}}}}}");
        // get(0) takes the first matching row, which is only the new action because the name was
        // cleared above.
        Long id = Long.valueOf(HandlerCall.sql("SELECT ACTION_ID FROM AUDAction WHERE ACTION_NAME = '" + NAME + "'").get(0));
        try {
            Hashtable<?, ?> details = AuditActionHandler.getActionDetails(id);
            assertEquals("User created", details.get("ACTION_DESCRIPTION"));
            Hashtable<?, ?> savedGroup = (Hashtable<?, ?>) ((List<?>) details.get("ACTION_GROUPS")).get(0);
            Hashtable<?, ?> savedRule = (Hashtable<?, ?>) ((List<?>) savedGroup.get("GROUP_RULES")).get(0);
            assertEquals("4720", savedRule.get("VALUE"));
            // The id comes back as a Long, so the expected value is written as a long literal; an
            // int 9009041 would box to Integer and would not equal it.
            assertEquals(9009041L, savedRule.get("VARIABLE_ID"));

            // ON CONFLICT DO NOTHING lets the monitor insert pass if a row with id 900904 is left
            // from a run whose cleanup did not finish.
            HandlerCall.sql("INSERT INTO AUDMonitor (MONITOR_ID, MONITOR_NAME, CATEGORY_ID, DOMAIN_NAME) VALUES (900904, 'Uses', 3, 'corp.test') ON CONFLICT DO NOTHING",
                    "INSERT INTO AUDMonitorActions (MONITOR_ID, ACTION_ID) VALUES (900904, " + id + ")");
            // While the mapping row exists, deleteAction must report failure by returning false.
            assertFalse(AuditActionHandler.deleteAction(id));
            HandlerCall.sql("DELETE FROM AUDMonitorActions WHERE MONITOR_ID = 900904");
            assertTrue(AuditActionHandler.deleteAction(id));
            // A successful delete also takes the action's AUDGroup rows with it, so the query
            // returns an empty list.
            assertEquals(List.of(), HandlerCall.sql("SELECT 1 FROM AUDGroup WHERE ACTION_ID = " + id));
        } finally {
            HandlerCall.sql("DELETE FROM AUDMonitor WHERE MONITOR_ID = 900904", "DELETE FROM AUDRule WHERE GROUP_ID IN (SELECT GROUP_ID FROM AUDGroup WHERE ACTION_ID = " + id + ")",
                    "DELETE FROM AUDGroup WHERE ACTION_ID = " + id, "DELETE FROM AUDAction WHERE ACTION_ID = " + id,
                    "DELETE FROM AUDRuleVariables WHERE VARIABLE_ID = 9009041");
        }
    }
}
