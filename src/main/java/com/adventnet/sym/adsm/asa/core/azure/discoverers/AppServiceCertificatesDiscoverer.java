/*
 * Lists the App Service certificates in a subscription and queues each one after tagging it with
 * the cloud type and account id. A single GET task runs on the context's executor, and this thread
 * waits on its future. It then follows nextPage until that returns null. A failed page is logged
 * through the response-based handler and ends discovery. Thrown exceptions are logged without
 * naming a resource type.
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

public class AppServiceCertificatesDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public AppServiceCertificatesDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(final Long accountId, final String subscriptionId, final AzureDiscovererContext context, final DataQueue dataQueue) {
        String apiUrl = apiSource.listAppServiceCertificatesApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(
                    new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy())
            );

            // Blocks until the first page arrives; exceptions raised in the task come back wrapped
            // in ExecutionException.
            AzurePagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    // Pages after a failed one are never fetched, while certificates queued from
                    // earlier pages remain.
                    return;
                }

                JSONArray resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            // Both catch blocks log identically and without a resource type, so the log line
            // identifies the failure only by this class.
            discoveryFailed(e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed(e);
        }
    }
}
