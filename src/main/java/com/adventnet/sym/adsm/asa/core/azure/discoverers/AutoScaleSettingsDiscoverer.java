/*
 * Lists the autoscale settings in a subscription and queues only those whose properties mark them
 * enabled, each tagged with the cloud type and account id. One GET task on the context's executor
 * supplies the first page, which this thread waits for. nextPage supplies the rest until it
 * returns null. A failed page is logged and ends discovery. Exceptions are logged under the
 * autoscale settings resource type.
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

public class AutoScaleSettingsDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public AutoScaleSettingsDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(final Long accountId, final String subscriptionId, final AzureDiscovererContext context, final DataQueue dataQueue) {
        String apiUrl = apiSource.listAutoScaleApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(
                    new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy())
            );

            // Blocks until the first page arrives; failures inside the task surface as
            // ExecutionException.
            AzurePagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }

                JSONArray resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    // optBoolean yields false when "enabled" is absent, so such settings are
                    // skipped like disabled ones and are neither tagged nor queued; a missing
                    // "properties" object instead throws and ends discovery for all later
                    // settings.
                    if (resource.getJSONObject("properties").optBoolean("enabled")){
                        addAzureParams(accountId, resource);
                        dataQueue.add(resource);
                    }
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            // Both catch blocks log the same resource type, so the log line does not distinguish a
            // task failure from a parsing error here.
            discoveryFailed("Microsoft.Insights/autoscaleSettings", e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed("Microsoft.Insights/autoscaleSettings", e);
        }
    }
}
