/*
 * Lists the Redis caches in a subscription and queues each cache as a single record. The cache,
 * every entry in its instances array, and every linked server it lists are first tagged with the
 * cloud type and account id. One GET task on the context's executor supplies the first page, and
 * nextPage supplies the rest until it returns null. A failed page is logged and ends discovery.
 * Exceptions are logged without a resource type.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureCacheForRedisDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public AzureCacheForRedisDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(final Long accountId, final String subscriptionId, final AzureDiscovererContext context, final DataQueue dataQueue) {
        String apiUrl = apiSource.listRedisCacheApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(
                    new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy())
            );

            AzurePagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }

                JSONArray resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    // getJSONArray makes "instances" mandatory: a cache without it throws a
                    // JSONException, which the generic catch logs before abandoning all remaining
                    // caches and pages.
                    JSONArray instances = resource.getJSONObject("properties").getJSONArray("instances");
                    for (Object obj : instances) {
                        // Each element is cast to JSONObject; a non-object entry throws
                        // ClassCastException, which ends discovery in the same way.
                        addAzureParams(accountId, (JSONObject) obj);
                    }

                    // Unlike instances, linkedServers is optional: optJSONArray yields null when
                    // it is absent, and the check below then skips the loop.
                    JSONArray linked_servers = resource.getJSONObject("properties").optJSONArray("linkedServers");
                    if (linked_servers != null) {
                        for (Object obj : linked_servers) {
                            addAzureParams(accountId, (JSONObject) obj);
                        }
                    }

                    // Nested entries are tagged in place, so they reach the queue inside the cache
                    // document rather than as separate records.
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed(e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed(e);
        }
    }
}
