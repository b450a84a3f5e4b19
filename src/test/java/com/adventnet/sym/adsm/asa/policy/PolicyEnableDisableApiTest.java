/*
 * Inserts an enabled policy, disables it and enables it again through /Policy/doEnableDisable,
 * reading IS_ENABLED after each call. The database returns the boolean as "f" or "t", and the
 * finally block deletes the policy.
 */
package com.adventnet.sym.adsm.asa.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** Policies switched off and on again from the policies view. */
class PolicyEnableDisableApiTest {

    @Test
    void disableThenEnable() throws Exception {
        DataLayerDb.start();
        // The nanoTime suffix keeps the policy name unique per run.
        String name = "pol" + System.nanoTime();
        String id = sql("INSERT INTO AsaPolicy (POLICY_NAME, CLOUD_PROVIDER_ID, POLICY_SEVERITY, POLICY_TYPE, JSON_QUERY, RESOURCE_TYPE_ID, IS_ENABLED)"
                + " VALUES ('" + name + "', 1, 1, 1, '{}', 1, true) RETURNING POLICY_ID").get(0);
        try {
            // Only the first call's success flag is checked; the second call is judged by the
            // value read back.
            assertTrue(new JSONObject(api("/Policy/doEnableDisable", "data", "{\"operation\":\"Disable\",\"uniqueIdList\":[" + id + "]}")).getBoolean("success"));
            assertEquals(List.of("f"), sql("SELECT IS_ENABLED FROM AsaPolicy WHERE POLICY_ID = " + id));
            api("/Policy/doEnableDisable", "data", "{\"operation\":\"Enable\",\"uniqueIdList\":[" + id + "]}");
            assertEquals(List.of("t"), sql("SELECT IS_ENABLED FROM AsaPolicy WHERE POLICY_ID = " + id));
        } finally {
            sql("DELETE FROM AsaPolicy WHERE POLICY_ID = " + id);
        }
    }
}
