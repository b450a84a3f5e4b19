/*
 * Lists Azure PostgreSQL single servers for a subscription, page by page, and queues each one
 * enriched with four lookups: administrators, configurations, firewall rules and keys. The four
 * request URLs are built from the server id and submitted to the context's executor together, then
 * awaited one by one. Each result array is stored on the server under its lookup key.
 * Administrator entries then get extra property names copied from existing ones, and any private
 * endpoint connections are passed to addAzureParams before the server is queued.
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

public class PostgreSqlSingleDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public PostgreSqlSingleDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        var apiUrl = apiSource.listPostgreSqlSingleServer(subscriptionId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            // Waits for the first page; each later page is fetched by nextPage() until it returns
            // null.
            response = responseFuture.get();
            do {
                // A failed listing page ends discovery at once, leaving earlier servers queued.
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    this.addAzureParams(accountId, resource);
                    JSONObject POSTGRESQL_CONFIG = new JSONObject();
                    POSTGRESQL_CONFIG.put("Server_Admin", apiSource.listPostgreSqlSingleAdmin(resource.getString("id")));
                    POSTGRESQL_CONFIG.put("Configurations", apiSource.listPostgreSqlSingleConfiguration(resource.getString("id")));
                    POSTGRESQL_CONFIG.put("FirewallRules", apiSource.listPostgreSqlSingleFirewall(resource.getString("id")));
                    // A fourth lookup that the flexible-server variant does not make; its result
                    // is stored under "keys".
                    POSTGRESQL_CONFIG.put("keys", apiSource.listPostgreSqlSingleKeys(resource.getString("id")));
                    Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
                    // Submits all four lookups before waiting on any of them.
                    POSTGRESQL_CONFIG.keys().forEachRemaining(key -> {
                        var future = futures.put(key,
                                context.getExecutorService().submitTask(new AzureGetResourceTask(POSTGRESQL_CONFIG.getString(key), context.getHttpClient(),
                                        context.getAuthorizationPolicy())));
                    });
                    for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {
                        try {
                            var tempArray = new JSONArray();
                            var response1 = entry.getValue().get();
                            do {
                                // Failure ends only this lookup; the partial array is still stored
                                // under its key below.
                                if (response1.isFailure()) {
                                    discoveryFailed(response1);
                                    break;
                                }
                                var responseObj1 = response1.getBody();
                                // Items of a value array are appended page by page. Any other
                                // response body is stored whole as one item, with no check for a
                                // Message field.
                                if (responseObj1.has("value")) {
                                    var resources1 = responseObj1.optJSONArray("value");
                                    for (int j = 0; j < resources1.length(); j++) {
                                        addAzureParams(accountId, resources1.getJSONObject(j));
                                        tempArray.put(resources1.getJSONObject(j));
                                    }
                                } else {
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
                    // Copies administratorType, login and sid into principalType, principalName
                    // and objectId on each administrator's properties. A missing source value
                    // yields null, so put leaves that target key absent. This step needs
                    // Server_Admin to be present; if that lookup threw, getJSONArray throws, and
                    // the outer catch ends the whole discovery.
                    for (int j = 0; j < resource.getJSONArray("Server_Admin").length(); j++) {
                        JSONObject properties = resource.getJSONArray("Server_Admin").getJSONObject(j).getJSONObject("properties");
                        properties.put("principalType", properties.opt("administratorType"));
                        properties.put("principalName", properties.opt("login"));
                        properties.put("objectId", properties.opt("sid"));
                        resource.getJSONArray("Server_Admin").getJSONObject(j).put("properties", properties);
                    }
                    resource.put("ServerType", "SingleServer");
                    // privateEndpointConnections is optional, so optJSONArray returns null when it
                    // is absent. Each entry present is passed to addAzureParams in place, inside
                    // the server object.
                    var pvtEndpoint = resource.getJSONObject("properties").optJSONArray("privateEndpointConnections");
                    if (pvtEndpoint != null) {
                        for (int j = 0; j < pvtEndpoint.length(); j++) {
                            this.addAzureParams(accountId, pvtEndpoint.getJSONObject(j));
                        }
                    }
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            this.discoveryFailed(e);
        } catch (Exception e) {
            this.discoveryFailed(e);
        }
    }
}
