/*
 * Reads an Azure activity log twice from a local HTTP server, then checks that the event is stored
 * once and that the cloud activity search lists it. The test copies the server folder into a
 * temporary home, starts the data engine, points the token and activity log URLs of location 1 at
 * the server, and inserts the account. The server serves the event only when the requested start
 * time is not after the event, and counts each such answer. A count of 1 shows that the second
 * read asked from a later start. The finally block removes the log, checkpoint, account, URL and
 * scope rows.
 */
package com.adventnet.sym.adsm.asa.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.azure.AzureAsaInitializer;
import com.adventnet.sym.adsm.service.DataEngineService;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * An Azure subscription's activity log, read twice from the cloud (a stand-in server on this machine that answers the
 * events of the asked period), is stored once under the account's name, and the cloud activity search of that account
 * lists it from the data engine.
 */
class ActivitySearchApiTest {

    @Test
    void anEventReadTwiceIsStoredOnceAndFoundByTheAccountsSearch() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        System.setProperty("server.dir", home.toString());
        // The data engine is created and then started before any log is read, so the stored events
        // can be searched later.
        DataEngineService dataEngine = new DataEngineService();
        dataEngine.create(null);
        dataEngine.start();
        // The event is dated ten minutes ago.
        Instant time = Instant.now().minusSeconds(600);
        // The counter goes up only for answers that carry the event.
        AtomicInteger served = new AtomicInteger();
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            // When the request has no query, String.valueOf turns null into "null", so the match
            // below finds nothing and the answer is an empty list.
            String query = URLDecoder.decode(String.valueOf(x.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
            // The pattern takes the start time from the "eventTimestamp ge '...'" filter of the
            // request.
            Matcher from = Pattern.compile("eventTimestamp ge '([^']+)'").matcher(query);
            JSONArray events = new JSONArray();
            // Worked case: the first read asks from a start at or before the event, so the event
            // is served and the count becomes 1; if the second read asks from a start after the
            // event, the answer is empty and the count stays 1.
            if (from.find() && !Instant.parse(from.group(1)).isAfter(time)) {
                served.incrementAndGet();
                events.put(new JSONObject().put("eventTimestamp", time.toString()).put("caller", "alice").put("eventDataId", "ev-1")
                        .put("operationName", new JSONObject().put("value", "Microsoft.Storage/storageAccounts/write")).put("resourceId", "/sa"));
            }
            // The token path gets only an access token; every other path gets the "value" list.
            byte[] out = (x.getRequestURI().getPath().endsWith("/azure-oauth-endpoint") ? new JSONObject().put("access_token", "tok")
                    : new JSONObject().put("value", events)).toString().getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        cloud.start();
        String base = "http://127.0.0.1:" + cloud.getAddress().getPort();
        String tenant = "search" + System.nanoTime();
        // get(0) is the account id from RETURNING in the last statement.
        String account = sql("INSERT INTO AzureApiScope (SCOPE_NAME, SCOPE_URL) VALUES ('management_us', '" + base + "/.default')",
                "INSERT INTO AzureApiUrl (API_ID, API_URL, CLOUD_LOCATION_ID) SELECT UNIQUE_ID, '" + base + "/' || API_NAME, 1 FROM AsaApiListing"
                        + " WHERE API_NAME IN ('azure-oauth-endpoint', 'azure-activity-logs')",
                "INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, SUBSCRIPTION_ID, CLIENT_ID, CLIENT_SECRET, CLOUD_PROVIDER_ID,"
                        + " CLOUD_LOCATION_ID) VALUES ('" + tenant + "', 'Display', 'sub-7', 'app', 'secret', 2, 1) RETURNING ACCOUNT_ID").get(0);
        try {
            // Two reads of the same account.
            for (int run = 0; run < 2; run++) {
                new AzureAsaInitializer().fetchAuditLogs(ASAAccounts.getAccount(Long.parseLong(account)));
            }
            // One answer with the event proves the second read started past it.
            assertEquals(1, served.get());
            // The stored row carries the account name, not the display name "Display".
            assertEquals(List.of(tenant + " Microsoft.Storage/storageAccounts/write"), poll("SELECT ACCOUNT_NAME || ' ' || OPERATION FROM AsaActivityLog"
                    + " WHERE ACCOUNT_UID = " + account));
            // The account id goes in domainName to select the account whose activity is searched.
            JSONObject table = new JSONObject(api("/ASASearch/getAsaSearchTableData", "JSONString", "{\"tableInputParams\":{\"domainName\":\"" + account
                    + "\",\"chosenServerValue\":\"twfourhours\"}}")).getJSONObject("rThreatSearchTable");
            assertEquals(1, table.getJSONObject("tableInputParams").getInt("totalCount"));
            // The sixth column, at index 5, holds the caller.
            assertEquals("alice", table.getJSONObject("tableData").getJSONArray("tableDataList").getJSONObject(0).getJSONArray("columnValues")
                    .getJSONObject(5).getString("columnValue"));
        } finally {
            cloud.stop(0);
            // The checkpoint row is deleted too, so a later run starts with no stored read
            // position.
            sql("DELETE FROM AsaActivityLog WHERE ACCOUNT_UID = " + account, "DELETE FROM AzureActivityLogCheckpoint WHERE ACCOUNT_ID = " + account,
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account, "DELETE FROM AzureApiUrl WHERE CLOUD_LOCATION_ID = 1",
                    "DELETE FROM AzureApiScope WHERE SCOPE_NAME = 'management_us'");
        }
    }
}
