/*
 * Lists the application gateways in a subscription and queues each gateway as one record. The
 * gateway and each of its HTTP listeners are first tagged with the cloud type and account id.
 * Pages are fetched through one GET task on the context's executor, which this thread waits on;
 * nextPage then supplies further pages until it returns null. A failed page is logged and ends
 * discovery. Any exception is logged under the application gateway resource type.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationGatewayDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public ApplicationGatewayDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(final Long accountId, final String subscriptionId, final AzureDiscovererContext context, final DataQueue dataQueue) {
        String apiUrl = apiSource.listApplicationGatewayApi(subscriptionId);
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
                    // A fresh traverser is built for each gateway, so nothing carries over between
                    // resources.
                    JSONTraverser traverser = new JSONTraverser();
                    // The cast relies on the ARRAY property type; any exception from the lookup,
                    // or from the loop below, falls to the generic catch and stops discovery of
                    // all remaining gateways and pages.
                    JSONArray httpListener = (JSONArray)traverser.getValue(resource,"$.properties.httpListeners",PropertyType.ARRAY);
                    for (int j = 0; j < httpListener.length(); j++) {
                        // Listeners are tagged in place inside the gateway document rather than
                        // queued separately, so they reach the queue only as part of their
                        // gateway.
                        addAzureParams(accountId, httpListener.getJSONObject(j));
                    }
                    // Queued only after its listeners are tagged, so consumers see the nested
                    // objects already carrying the cloud type and account id.
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed("Microsoft.Network/applicationGateways", e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed("Microsoft.Network/applicationGateways", e);
        }
    }
}
