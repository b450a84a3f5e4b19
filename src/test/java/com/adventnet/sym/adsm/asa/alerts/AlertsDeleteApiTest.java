/*
 * Inserts four alerts, three for account a and one for account b. It then deletes one alert by id,
 * and deletes the rest with a deleteAll request whose filter selects account a, checking what
 * remains after each call.
 */
package com.adventnet.sym.adsm.asa.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** Alerts deleted from the alerts view: the selected ones, then all that the view's filter selects, other accounts' kept. */
class AlertsDeleteApiTest {

    @Test
    void deleteSelectedThenAllOfTheFilteredAccount() throws Exception {
        DataLayerDb.start();
        // The ids come from the clock modulo a billion, with b one higher, so reruns use fresh
        // ids; no account rows are needed.
        long a = System.nanoTime() % 1_000_000_000L;
        long b = a + 1;
        List<String> ids = sql("INSERT INTO ASAAlerts (ACCOUNT_ID, RESOURCE_NAME) VALUES (" + a + ", 'x'), (" + a + ", 'y'), (" + a + ", 'z'), (" + b
                + ", 'w') RETURNING UNIQUE_ID");
        try {
            api("/ASAAlerts/deleteAlert", "data", "{\"alertIdList\":[" + ids.get(0) + "]}");
            assertEquals(List.of("y", "z"), sql("SELECT RESOURCE_NAME FROM ASAAlerts WHERE ACCOUNT_ID = " + a + " ORDER BY 1"));

            api("/ASAAlerts/deleteAlert", "data", "{\"deleteAll\":true,\"filters\":[{\"COLUMN_NAME\":\"ACCOUNT_ID\",\"SELECTED_OPERATOR\":1,"
                    + "\"SELECTED_VALUE\":[\"" + a + "\"]}]}");
            // Only b's alert "w" is left after the filtered deleteAll.
            assertEquals(List.of("w"), sql("SELECT RESOURCE_NAME FROM ASAAlerts WHERE ACCOUNT_ID IN (" + a + ", " + b + ")"));
        } finally {
            sql("DELETE FROM ASAAlerts WHERE ACCOUNT_ID IN (" + a + ", " + b + ")");
        }
    }
}
