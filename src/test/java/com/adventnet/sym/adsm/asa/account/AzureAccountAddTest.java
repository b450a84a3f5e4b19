package com.adventnet.sym.adsm.asa.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.core.AccountRunner;
import com.adventnet.sym.adsm.asa.core.azure.AzureApi;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * An Azure subscription added through the accounts API: the app's secret is traded for a token at the cloud's OAuth URL and the
 * subscription must be in the subscriptions list; both URLs come from AzureApiUrl, here a stand-in server on this machine.
 * A subscription that was never scanned is deleted again.
 */
class AzureAccountAddTest {

    private static final String SCAN = "(SELECT GENVALUES FROM UVHValues WHERE PATTERN = 'Schedule:schedule_id:UVH@7100')";

    @Test
    void badSecretRefusedVerifiedSubscriptionStoredThenDeleted() throws Exception {
        DataLayerDb.start();
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", x -> {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean token = x.getRequestURI().getPath().endsWith("/token");
            int code = token ? (body.contains("client_secret=right") ? 200 : 400) : ("Bearer tok".equals(x.getRequestHeaders().getFirst("Authorization")) ? 200 : 401);
            byte[] out = (token ? "{\"access_token\":\"tok\",\"expires_in\":3600}" : "{\"value\":[{\"subscriptionId\":\"SUB-1\"}]}").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            x.sendResponseHeaders(code, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        cloud.start();
        String base = "http://127.0.0.1:" + cloud.getAddress().getPort();
        // Every Azure API needs its listing row; the two that verification calls get this cloud's URLs (location 4).
        List<String> seed = new ArrayList<>();
        for (Field f : AzureApi.class.getDeclaredFields()) {
            if (f.isEnumConstant()) {
                String api = "azure-" + f.getName().toLowerCase().replace('_', '-');
                seed.add("INSERT INTO AsaApiListing (API_NAME, TABLE_NAME, CLOUD_PROVIDER_ID) SELECT '" + api + "', 'azure-test', 2"
                        + " WHERE NOT EXISTS (SELECT 1 FROM AsaApiListing WHERE API_NAME = '" + api + "')");
            }
        }
        seed.add("INSERT INTO AzureApiScope (SCOPE_NAME, SCOPE_URL) VALUES ('management_germany', '" + base + "/.default')");
        seed.add("INSERT INTO AzureApiUrl (API_ID, API_URL, CLOUD_LOCATION_ID) SELECT UNIQUE_ID, CASE API_NAME WHEN 'azure-oauth-endpoint'"
                + " THEN '" + base + "/${TENANT_NAME}/token' ELSE '" + base + "/subscriptions' END, 4 FROM AsaApiListing"
                + " WHERE API_NAME IN ('azure-oauth-endpoint', 'azure-subscriptions')");
        seed.add("UPDATE Scheduled_Task SET ADMIN_STATUS = 4 WHERE SCHEDULE_ID = " + SCAN);
        sql(seed.toArray(new String[0]));
        String tenant = "tenant" + System.nanoTime();
        // As in the running program, the account runner already knows the accounts of its start.
        AccountRunner.isAccountRunning(0L);
        try {
            JSONObject refused = add(tenant, "wrong");
            assertFalse(refused.getBoolean("status"), refused.toString());
            assertEquals(List.of(), sql("SELECT ACCOUNT_ID FROM AsaAccountConfiguration WHERE ACCOUNT_NAME = '" + tenant + "'"));

            JSONObject added = add(tenant, "right");
            assertTrue(added.getBoolean("status"), added.toString());
            // The licence stand-in grants no cloud accounts: the subscription is stored but not enabled.
            assertEquals(List.of("sub-1|4|false|7"), sql("SELECT SUBSCRIPTION_ID || '|' || CLOUD_LOCATION_ID || '|' || IS_LICENSED || '|' || ACTIVITY_LOG_STATUS"
                    + " FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + added.getLong("account_id")));
            // The first account switches on the periodic scan of the accounts.
            assertEquals(List.of("3"), sql("SELECT ADMIN_STATUS FROM Scheduled_Task WHERE SCHEDULE_ID = " + SCAN));
            // Never scanned, it can be deleted at once.
            JSONObject deleted = new JSONObject(api("/AccountsApi/setASAConfiguration", "data", new JSONObject().put("cloud_provider", "AZURE")
                    .put("required_action", 3).put("account_id", added.getLong("account_id")).toString()));
            assertTrue(deleted.getBoolean("status"), deleted.toString());
            assertEquals(List.of(), sql("SELECT ACCOUNT_ID FROM AsaAccountConfiguration WHERE ACCOUNT_NAME = '" + tenant + "'"));
            // Its default alert profiles go with it.
            assertEquals(List.of(), sql("SELECT ALERT_NAME FROM ASAAlertProfiles WHERE ACCOUNT_ID = " + added.getLong("account_id")));
        } finally {
            cloud.stop(0);
            sql("UPDATE Scheduled_Task SET ADMIN_STATUS = 4 WHERE SCHEDULE_ID = " + SCAN);
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_NAME = '" + tenant + "'", "DELETE FROM AzureApiUrl WHERE CLOUD_LOCATION_ID = 4",
                    "DELETE FROM AzureApiScope WHERE SCOPE_NAME = 'management_germany'", "DELETE FROM AsaApiListing WHERE TABLE_NAME = 'azure-test'");
        }
    }

    private static JSONObject add(String tenant, String secret) throws Exception {
        return new JSONObject(api("/AccountsApi/setASAConfiguration", "data", new JSONObject().put("cloud_provider", "AZURE").put("required_action", 1)
                .put("display_name", "Subscription one").put("cloud_type", "germany").put("tenant_name", tenant).put("client_id", "app")
                .put("client_secret", secret).put("subscription_id", "sub-1").put("is_auditlog_enabled", false).toString()));
    }
}
