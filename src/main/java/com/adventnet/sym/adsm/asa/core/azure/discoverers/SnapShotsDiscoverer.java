/*
 * Lists Azure Compute snapshots for a subscription through one request on the context's executor.
 * Every snapshot on every page is passed to addAzureParams and queued unchanged, and failures are
 * reported under the snapshot resource type.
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

import org.json.JSONObject;

public class SnapShotsDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public SnapShotsDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        var apiUrl = apiSource.listComputeSnapshotsApi(subscriptionId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            // Waits for the first page. Later pages are fetched with nextPage() until it returns
            // null.
            response = responseFuture.get();
            do {
                // A failed page stops discovery. Snapshots from earlier pages remain queued and no
                // later pages are fetched.
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    this.addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            // Reports errors with the Microsoft.Compute/snapshots type label, so failures can be
            // traced to this resource type. Exceptions from the wait or from page handling end
            // with this call.
            this.discoveryFailed("Microsoft.Compute/snapshots", e);
        } catch (Exception e) {
            this.discoveryFailed("Microsoft.Compute/snapshots", e);
        }
    }

}
