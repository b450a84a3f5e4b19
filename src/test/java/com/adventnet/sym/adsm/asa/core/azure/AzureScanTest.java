/*
 * Runs one full Azure account scan against a local HTTP server and checks what the scan stores.
 * The test copies the server folder into a temporary home, starts a server on a free port that
 * answers token, storage account and blob container requests, and points every Azure API URL and
 * scope of cloud location 2 at it. AccountRunner.runAccount then drives the discoverers and
 * mappers. The assertions read back the storage account row and the mapping that joins the
 * container to that account. The finally block removes the inserted rows, deleting the mapping
 * before the tables it joins.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.core.AccountRunner;
import com.adventnet.sym.adsm.asa.tasks.CloudDiscoveryTask;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A scan of an Azure subscription with the shipped seed: the discoverers listed for Azure run against the cloud's URLs (here a
 * stand-in server on this machine that lists one storage account with one blob container, and nothing else); the mappers
 * store both in their tables and link the container to its account.
 */
class AzureScanTest {

    @Test
    void aListedStorageAccountAndItsContainerAreStoredAndLinked() throws Exception {
        DataLayerDb.start();
        // Copying the server folder into a fresh temporary directory gives the run the shipped
        // seed, and both server.home and server.dir point at that copy.
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        System.setProperty("server.dir", home.toString());
        // The nanoTime suffix makes the account name unique per run, so rows left by an earlier
        // run cannot satisfy the assertions; the same text is also the storage account's name and
        // the last part of its id.
        String tenant = "azscan" + System.nanoTime();
        // The id is built from the tenant so that the join on RESOURCE_ID in the second assertion
        // compares against this exact string.
        String storageId = "/subscriptions/sub-9/resourceGroups/rg/providers/Microsoft.Storage/storageAccounts/" + tenant;
        // The location is given as "East US", while the first assertion expects REGION_CODE
        // "eastus", so the stored code is the lowercased name without the space.
        JSONObject storage = new JSONObject().put("id", storageId).put("name", tenant).put("type", "Microsoft.Storage/storageAccounts")
                .put("location", "East US");
        // The container's id extends the account's id with the blob service path, and its name
        // "logs" is the second half of the expected mapping row.
        JSONObject container = new JSONObject().put("id", storageId + "/blobServices/default/containers/logs").put("name", "logs")
                .put("type", "Microsoft.Storage/storageAccounts/blobServices/containers");
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            // Routing by path: the token path gets a token valid for 3600 seconds, the storage
            // account path gets a list holding the account, the container path gets a list holding
            // the container, and any other path gets an empty "value" list, so the other
            // discoverers find nothing.
            JSONObject answer = path.equals("/azure-oauth-endpoint") ? new JSONObject().put("access_token", "tok").put("expires_in", 3600)
                    : new JSONObject().put("value", path.equals("/azure-storage-accounts") ? new JSONArray().put(storage)
                    : path.equals("/azure-blob-service-containers") ? new JSONArray().put(container) : new JSONArray());
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length passed is the byte count of the UTF-8 body, not its character count, so
            // the client reads exactly the body written next.
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        cloud.start();
        // The base URL is read after start from the port actually bound.
        String base = "http://127.0.0.1:" + cloud.getAddress().getPort();
        // Every Azure API of the china cloud points at the stand-in, under its API name.
        long accountId = Long.parseLong(sql(
                "INSERT INTO AzureApiScope (SCOPE_NAME, SCOPE_URL) VALUES ('management_china', '" + base + "/.default'),"
                        + " ('vault_china', '" + base + "/.default'), ('storage_china', '" + base + "/.default')",
                "INSERT INTO AzureApiUrl (API_ID, API_URL, CLOUD_LOCATION_ID) SELECT UNIQUE_ID, '" + base + "/' || API_NAME, 2"
                        + " FROM AsaApiListing WHERE CLOUD_PROVIDER_ID = 2",
                "INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, SUBSCRIPTION_ID, CLIENT_ID, CLIENT_SECRET,"
                        + " CLOUD_PROVIDER_ID, CLOUD_LOCATION_ID, IS_LICENSED) VALUES ('" + tenant + "', '" + tenant + "', 'sub-9', 'app', 'secret',"
                        + " 2, 2, true) RETURNING ACCOUNT_ID").get(0));
        // The static flag is set before the run and never reset here, so it stays true for later
        // tests in the same JVM.
        CloudDiscoveryTask.isAsaStartupProcedureOver = true;
        try {
            // The account id comes from RETURNING; its provider 2 and location 2 match the API URL
            // rows inserted with it.
            new AccountRunner().runAccount(accountId);
            // Exactly one row is expected under TABLE_NAME AzureStorageAccount: the account's name
            // joined to its region, for example "azscan123|eastus".
            assertEquals(List.of(tenant + "|eastus"), sql("SELECT RESOURCE_NAME || '|' || REGION_CODE FROM AsaResources WHERE ACCOUNT_ID = "
                    + accountId + " AND TABLE_NAME = 'AzureStorageAccount'"));
            // The mapping row is joined to the storage account and the blob row, and through
            // AsaResources to this account, so one row "storageId|logs" is expected.
            assertEquals(List.of(storageId + "|logs"), sql("SELECT s.RESOURCE_ID || '|' || b.RESOURCE_NAME FROM AzureStorageBlobContainersMapping m"
                    + " JOIN AzureStorageAccount s ON s.UNIQUE_ID = m.STORAGE_ACCOUNT_ID JOIN AzureBlobStorage b ON b.UNIQUE_ID = m.BLOB_ID"
                    + " JOIN AsaResources r ON r.UNIQUE_ID = s.UNIQUE_ID WHERE r.ACCOUNT_ID = " + accountId));
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            cloud.stop(0);
            String ids = "(SELECT UNIQUE_ID FROM AsaResources WHERE ACCOUNT_ID = " + accountId + ")";
            // Order matters: mapping rows first, then the blob and storage tables, then
            // AsaResources, then the account, then every URL row of location 2 and the scopes; the
            // doubled backslash reaches SQL as an escaped underscore, so LIKE matches a literal
            // "_china".
            sql("DELETE FROM AzureStorageBlobContainersMapping WHERE STORAGE_ACCOUNT_ID IN " + ids, "DELETE FROM AzureBlobStorage WHERE UNIQUE_ID IN " + ids,
                    "DELETE FROM AzureStorageAccount WHERE UNIQUE_ID IN " + ids,
                    "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + accountId, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + accountId,
                    "DELETE FROM AzureApiUrl WHERE CLOUD_LOCATION_ID = 2", "DELETE FROM AzureApiScope WHERE SCOPE_NAME LIKE '%\\_china'");
        }
    }
}
