/*
 * Inserts one licensed account row, then uses the api helper to list it, edit it, disable it and
 * try to enable it, reading the table after each step. The row is deleted in finally. set builds
 * the request JSON from the cloud provider, a numeric action and the account id.
 */
package com.adventnet.sym.adsm.asa.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The accounts page's APIs on a stored AWS account: listed, edited without new keys, disabled, and not enabled past the licence. */
class AccountsApiTest {

    @Test
    void listEditDisableAndLicenceRefusesEnable() throws Exception {
        DataLayerDb.start();
        String name = "acct" + System.nanoTime();
        // RETURNING gives the new id; it comes back as text and is pasted unquoted into both the
        // JSON and the SQL.
        String id = sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID, IS_LICENSED, CLIENT_ID, CLIENT_SECRET)"
                + " VALUES ('" + name + "', 'Old " + name + "', 1, true, 'AKIA', 'secret') RETURNING ACCOUNT_ID").get(0);
        try {
            String list = api("/AccountsApi/getASAConfiguration", "data", "{\"required_action\":\"get_account_all_by_id\",\"account_id\":" + id
                    + ",\"tableInputParams\":{}}");
            assertTrue(list.contains("Old " + name), list);

            // Action 2 sends no client id or secret; the row read back still holds AKIA and stays
            // licensed.
            JSONObject edit = set(id, 2, ",\"display_name\":\"New " + name + "\",\"is_auditlog_enabled\":false");
            assertTrue(edit.getBoolean("status"), edit.toString());
            // A boolean concatenated with || reads "true", while the plain column selected below
            // comes back as "f".
            assertEquals(List.of("New " + name + "|AKIA|true"), row(id, "ACCOUNT_DISPLAY_NAME || '|' || CLIENT_ID || '|' || IS_LICENSED"));

            // Action 5 clears IS_LICENSED.
            assertTrue(set(id, 5, "").getBoolean("status"));
            assertEquals(List.of("f"), row(id, "IS_LICENSED"));
            // The licence stand-in grants no cloud accounts, so enabling is refused and the account stays off.
            JSONObject enable = set(id, 4, "");
            // Action 4 answers with status false, and the following read shows the flag still off.
            assertFalse(enable.getBoolean("status"), enable.toString());
            assertEquals(List.of("f"), row(id, "IS_LICENSED"));
        } finally {
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }

    private static JSONObject set(String id, int action, String more) throws Exception {
        // The extra text is pasted right after the account id, so it must be empty or start with a
        // comma to keep the JSON valid.
        return new JSONObject(api("/AccountsApi/setASAConfiguration", "data", "{\"cloud_provider\":\"AWS\",\"required_action\":" + action
                + ",\"account_id\":" + id + more + "}"));
    }

    private static List<String> row(String id, String columns) throws Exception {
        return sql("SELECT " + columns + " FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
    }
}
