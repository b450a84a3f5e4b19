/*
 * Lists Azure PostgreSQL flexible servers for a subscription, page by page, and adds each server
 * to the data queue after enriching it. For every server, three follow-up requests fetch its
 * administrators, configurations and firewall rules, and the results are stored on the server
 * object under those key names. All requests go through the context's executor as
 * AzureGetResourceTask instances. The three per-server requests are submitted together and then
 * awaited one by one, so they can overlap while results are merged on the calling thread. A few
 * properties are reshaped before the server is queued.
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

public class PostgreSqlFlexibleDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public PostgreSqlFlexibleDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context,
            DataQueue dataQueue) {
        var apiUrl = apiSource.listPostgreSqlFlexibleServer(subscriptionId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            // Blocks until the first page arrives. Later pages come from nextPage(), and the loop
            // ends when it returns null.
            response = responseFuture.get();
            do {
                // A failed page stops the listing outright. Servers from earlier pages stay
                // queued, and no later page is requested.
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    this.addAzureParams(accountId, resource);
                    // Maps each result key to a request URL built from the server id. The key is
                    // reused as the field name on the server, so the firewall rule list ends up
                    // under "FirewallRules".
                    JSONObject POSTGRESQL_CONFIG = new JSONObject();
                    POSTGRESQL_CONFIG.put("Server_Admin", apiSource.listPostgreSqlFlexibleAdmin(resource.getString("id")));
                    POSTGRESQL_CONFIG.put("Configurations", apiSource.listPostgreSqlFlexibleConfiguration(resource.getString("id")));
                    POSTGRESQL_CONFIG.put("FirewallRules", apiSource.listPostgreSqlFlexibleFirewall(resource.getString("id")));
                    Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
                    // Every request is submitted before any is awaited, so the three lookups for
                    // one server can run at the same time.
                    POSTGRESQL_CONFIG.keys().forEachRemaining(key -> {
                        var future = futures.put(key,
                                context.getExecutorService().submitTask(new AzureGetResourceTask(POSTGRESQL_CONFIG.getString(key), context.getHttpClient(),
                                        context.getAuthorizationPolicy())));
                    });
                    for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {
                        try {
                            // Collects items from all pages of one lookup into a single array.
                            var tempArray = new JSONArray();
                            var response1 = entry.getValue().get();
                            do {
                                // A failed page ends only this lookup. Whatever was gathered so
                                // far is still stored under the key, and the other lookups
                                // continue.
                                if (response1.isFailure()) {
                                    discoveryFailed(response1);
                                    break;
                                }
                                var responseObj1 = response1.getBody();
                                // For list responses, the items of each page's value array are
                                // flattened into tempArray. A response without value is stored as
                                // a one-element array, unless it carries a Message field, in which
                                // case nothing is added for that page.
                                if (responseObj1.has("value")) {
                                    var resources1 = responseObj1.optJSONArray("value");
                                    for (int j = 0; j < resources1.length(); j++) {
                                        addAzureParams(accountId, resources1.getJSONObject(j));
                                        tempArray.put(resources1.getJSONObject(j));
                                    }
                                } else if (!responseObj1.has("Message")) {
                                    addAzureParams(accountId, responseObj1);
                                    tempArray.put(responseObj1);
                                }
                            } while ((response1 = response1.nextPage()) != null);
                            resource.put(entry.getKey(), tempArray);
                        } catch (ExecutionException | CancellationException | InterruptedException e) {
                            this.discoveryFailed(e);
                        } catch (Exception e) {
                            this.discoveryFailed(e);
                        }
                    }
                    // When properties has a backup block, the same object is also exposed as
                    // properties.storageProfile.
                    if (resource.getJSONObject("properties").has("backup")) {
                        resource.getJSONObject("properties").put("storageProfile", resource.getJSONObject("properties").getJSONObject("backup"));
                    }
                    resource.put("ServerType", "FlexibleServer");
                    // Lifts publicNetworkAccess from properties.network up to properties. If the
                    // network object lacks the key, opt returns null, and org.json's put with null
                    // removes the key instead of storing it.
                    resource.optJSONObject("properties")
                            .put("publicNetworkAccess", resource.getJSONObject("properties").optJSONObject("network").opt("publicNetworkAccess"));
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            // An exception from the list request or from reshaping a server ends the whole
            // discovery, while servers already queued remain.
            this.discoveryFailed(e);
        } catch (Exception e) {
            this.discoveryFailed(e);
        }
    }
}
