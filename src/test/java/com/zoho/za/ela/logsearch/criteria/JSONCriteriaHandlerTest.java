/*
 * Checks that a criteria JSON with two conditions, a user name list and a message phrase, becomes
 * a handler whose isCriteriaMatched accepts a log only when both conditions hold.
 */
package com.zoho.za.ela.logsearch.criteria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** An alert profile's criteria become a generated validator class that tells which logs match. */
class JSONCriteriaHandlerTest {

    @Test
    void generatedProfileClassMatchesLogsByAllItsCriteria() throws Exception {
        DataLayerDb.start();
        JSONObject criteria = new JSONObject("{\"isArr\":true,\"logic\":111,\"crit\":["
                + "{\"key\":\"USERNAME\",\"condi\":1,\"type\":102,\"value\":\"alice,bob\"},"
                + "{\"key\":\"MESSAGE\",\"condi\":3,\"type\":102,\"value\":\"logon failure\"}]}");
        JSONCriteriaHandler handler = new JSONCriteriaHandler(criteria, "AlertProfile" + System.nanoTime(), false);

        // Bob passes against the list alice,bob, so the test expects names to match without regard
        // to case.
        assertTrue(handler.isCriteriaMatched(Map.of("USERNAME", "Bob", "MESSAGE", "An account logon failure occurred")));
        assertFalse(handler.isCriteriaMatched(Map.of("USERNAME", "carol", "MESSAGE", "An account logon failure occurred")));
        // alice is in the list but the message lacks the phrase, so one failing condition rejects
        // the log.
        assertFalse(handler.isCriteriaMatched(Map.of("USERNAME", "alice", "MESSAGE", "An account logged on")));
    }
}
