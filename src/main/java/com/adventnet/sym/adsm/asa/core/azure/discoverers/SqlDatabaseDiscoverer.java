/*
 * Lists the SQL databases under the id passed as subscriptionId, fetches four per-database
 * configuration endpoints for each one, and attaches their results to the database JSON before
 * queuing it. The listing request and each configuration request run as AzureGetResourceTask jobs
 * on the context's executor. For each database, all four requests are submitted before any result
 * is awaited, so they run concurrently. Both the listing and every configuration response are
 * followed page by page through nextPage until it returns null, and errors are reported through
 * discoveryFailed rather than thrown.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlDatabaseDiscoverer extends AzureResourceDiscoverer {

    /**
     * Builds the listing URL and the per-database configuration URLs, and is shared by every call
     * to discoverResources.
     */
    private final AzureApiSource apiSource;

    public SqlDatabaseDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        // The argument is used only to build this listing URL.
        String apiUrl = apiSource.listSqlDatabaseApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            // Blocks until the first page arrives; a failure here, or any uncaught exception
            // below, lands in the outer catch blocks, which end the whole listing.
            AzurePagedResponse response = responseFuture.get();
            do {
                // A failed page is reported and stops paging, but databases already queued from
                // earlier pages stay queued.
                if (! response.isFailure()) {
                    JSONArray resources = response.getValue();
                    for (int i = 0; i < resources.length(); i++) {
                        JSONObject resource = resources.getJSONObject(i);
                        addAzureParams(accountId, resource);
                        // Maps each output key to its request URL; the keys later become property
                        // names on the database object, so adding an endpoint here adds a
                        // property. getString on a missing id throws and ends the listing via the
                        // outer catch.
                        JSONObject DB_CONFIG = new JSONObject();
                        DB_CONFIG.put("DBBackupShortTermRetentionPolicies",apiSource.listSqlDatabaseBackupShortTermRetentionPolicyApi(resource.getString("id")));
                        DB_CONFIG.put("DBAuditSettings",apiSource.listSqlDatabaseBlobAuditingPoliciesApi(resource.getString("id")));
                        DB_CONFIG.put("DBSecurityAlertPolicies",apiSource.listSqlDatabaseSecurityAlertPoliciesApi(resource.getString("id")));
                        DB_CONFIG.put("DBTransparentDataEncryptionPolicies",apiSource.listSqlDatabaseTransparentDataEncryptionPoliciesApi(resource.getString("id")));
                        Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
                        // Submitting every request before waiting on any lets the four fetches
                        // overlap; results are then collected in HashMap order, which does not
                        // change the output because each result goes under its own key.
                        DB_CONFIG.keys()
                                .forEachRemaining(key -> futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(DB_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy()))));
                        for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {
                            try{
                                JSONArray tempArray = new JSONArray();
                            	AzurePagedResponse response1 = entry.getValue().get();
                                // Loops over the pages of one configuration response, using
                                // continue to move to the next page and break once there are no
                                // more pages or a page fails.
                                while (true){
                                    if (!response1.isFailure()) {
                                        JSONObject responseObj1 = response1.getBody();
                                        // List-style endpoints return a value array whose items
                                        // are each tagged and collected, while single-object
                                        // endpoints are tagged and collected whole, so the stored
                                        // property is an array either way.
                                        if (responseObj1.has("value")) {
                                            JSONArray resources1 = responseObj1.optJSONArray("value");
                                            for (int j = 0; j < resources1.length(); j++) {
                                                addAzureParams(accountId, resources1.getJSONObject(j));
                                                tempArray.put(resources1.getJSONObject(j));
                                            }
                                        } else {
                                            addAzureParams(accountId, responseObj1);
                                            tempArray.put(responseObj1);
                                        }
                                        response1 = response1.nextPage();
                                        if (response1 != null) continue;
                                    }else{
                                        // On a failed page, the items gathered from earlier pages
                                        // are still stored below.
                                        discoveryFailed(response1);
                                    }
                                    resource.put(entry.getKey(),tempArray);
                                    break;
                                }
                            } catch (ExecutionException | CancellationException | InterruptedException e) {
                                discoveryFailed(e);
                            } catch (Exception e) {
                                discoveryFailed(e);
                            }
                        }
                        // Queued only after all configuration keys are handled, so consumers see
                        // the database with its attached settings.
                        dataQueue.add(resource);
                    }
                } else {
                    discoveryFailed(response);
                    break;
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed(e);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }
}
