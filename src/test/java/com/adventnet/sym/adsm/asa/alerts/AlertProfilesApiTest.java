/*
 * Drives a custom alert profile through save, update, disable and delete using the
 * ASAAlertProfiles handler calls, checking the tables after each step. Two policies are inserted
 * under the run's unique name. The profile first maps the first policy, and is then saved again
 * with isSave false and its id so that it maps only the second. Disabling sets IS_ENABLED to
 * false, and deleting removes both the profile row and its policy map. Cleanup removes any
 * remaining profile, the policies by name prefix and the account.
 */
package com.adventnet.sym.adsm.asa.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** A custom alert profile of an account saved, re-saved with another policy, disabled and deleted through the alert profile APIs. */
class AlertProfilesApiTest {

    @Test
    void saveUpdateDisableDelete() throws Exception {
        DataLayerDb.start();
        AuthUtil.setUserCredential(new Credential() {
            {
                // Only loginId is set here; the other tests set userId as well.
                loginId = 1L;
            }
        });
        String name = "prof" + System.nanoTime();
        String account = sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, CLOUD_PROVIDER_ID) VALUES ('" + name + "', 1) RETURNING ACCOUNT_ID").get(0);
        // toString of the returned list gives text such as "[12, 13]".
        String policies = sql("INSERT INTO AsaPolicy (POLICY_NAME, CLOUD_PROVIDER_ID, POLICY_SEVERITY, POLICY_TYPE, JSON_QUERY, RESOURCE_TYPE_ID)"
                + " VALUES ('" + name + "a', 1, 1, 1, '{}', 1), ('" + name + "b', 1, 2, 1, '{}', 1) RETURNING POLICY_ID").toString();
        // Drops the first and last characters and splits on ", ", turning "[12, 13]" into "12" and
        // "13".
        String[] ids = policies.substring(1, policies.length() - 1).split(", ");
        // A parenthesised subquery, used inline in later SQL; the text without its parentheses is
        // also run on its own to read the id.
        String profile = "(SELECT ALERT_PROFILE_ID FROM ASAAlertProfiles WHERE ALERT_NAME = '" + name + "')";
        try {
            JSONObject data = new JSONObject().put("alertName", name).put("alertDescription", "open buckets").put("accountId", Long.parseLong(account))
                    .put("policyList", List.of(Long.parseLong(ids[0]))).put("alertSeverity", 1).put("criteriaValue", "")
                    .put("alertIsMailNotify", true).put("contentType", "html").put("alertMailAddress", "sec@corp.test").put("alertMailSubject", "Open")
                    .put("alertIsSMSNotify", false);
            assertTrue(new JSONObject(api("/ASAAlertProfiles/save", "data", data.toString())).getBoolean("success"));
            // The join checks both the mapped policy and the notification's TO_ADDRESS, as
            // "policyId|address".
            assertEquals(List.of(ids[0] + "|sec@corp.test"), sql("SELECT m.POLICY_ID || '|' || n.TO_ADDRESS FROM ASAAlertPolicyMap m JOIN"
                    + " ASAAlertNotification n ON n.ALERT_PROFILE_ID = m.ALERT_PROFILE_ID WHERE m.ALERT_PROFILE_ID = " + profile));

            String id = sql(profile.substring(1, profile.length() - 1)).get(0);
            // isSave false with alertProfileId makes the same save call update the profile; the
            // policy list now holds only the second policy.
            data.put("isSave", false).put("alertProfileId", Long.parseLong(id)).put("policyList", List.of(Long.parseLong(ids[1])));
            assertTrue(new JSONObject(api("/ASAAlertProfiles/save", "data", data.toString())).getBoolean("success"));
            // Only the second policy is left, so an update replaces the policy map rather than
            // adding to it.
            assertEquals(List.of(ids[1]), sql("SELECT POLICY_ID FROM ASAAlertPolicyMap WHERE ALERT_PROFILE_ID = " + id));

            api("/ASAAlertProfiles/enableDisableAlerts", "data", "{\"operation\":\"Disable\",\"uniqueIdList\":[" + id + "]}");
            // The database returns booleans as the text "t" or "f".
            assertEquals(List.of("f"), sql("SELECT IS_ENABLED FROM ASAAlertProfiles WHERE ALERT_PROFILE_ID = " + id));
            api("/ASAAlertProfiles/deleteAlertProfile", "data", "{\"uniqueIdList\":[" + id + "]}");
            assertEquals(List.of(), sql("SELECT ALERT_NAME FROM ASAAlertProfiles WHERE ALERT_PROFILE_ID = " + id));
            // Deleting a profile also removes its policy map rows.
            assertEquals(List.of(), sql("SELECT POLICY_ID FROM ASAAlertPolicyMap WHERE ALERT_PROFILE_ID = " + id));
        } finally {
            AuthUtil.setUserCredential(null);
            // The LIKE prefix removes both policies, whose names carry the suffixes a and b.
            sql("DELETE FROM ASAAlertProfiles WHERE ALERT_NAME = '" + name + "'", "DELETE FROM AsaPolicy WHERE POLICY_NAME LIKE '" + name + "%'",
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account);
        }
    }
}
