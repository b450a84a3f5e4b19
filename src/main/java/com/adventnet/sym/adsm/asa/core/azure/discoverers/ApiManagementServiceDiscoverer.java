/*
 * Lists the API Management service instances in a subscription, then lists each instance's APIs,
 * and queues both kinds of record tagged with the cloud type and account id. discoverResources and
 * discoverAzureApi each submit one GET task to the context's executor and block on its future.
 * Each then follows nextPage until it returns null. A service is queued before its APIs are
 * fetched, so the queue always receives a service ahead of its APIs. A failed page is logged and
 * ends only that listing; records queued from earlier pages stay in the queue.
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

public class ApiManagementServiceDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public ApiManagementServiceDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(final Long accountId, final String subscriptionId, final AzureDiscovererContext context, final DataQueue dataQueue) {
        String apiUrl = apiSource.listApiManagementServiceApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(
                    new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy())
            );

            // get() blocks until the task finishes; a failure thrown inside the task arrives here
            // as ExecutionException and is logged under the service resource type.
            AzurePagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    // Returning rather than breaking means no later pages are requested, but
                    // services already queued, and their APIs, are not withdrawn.
                    return;
                }

                JSONArray resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                    // This call runs synchronously for each service and handles its own failures,
                    // so an API listing that fails is logged under the apis type and the loop
                    // moves on to the next service.
                    discoverAzureApi(accountId, context, dataQueue, resource);
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed("Microsoft.ApiManagement/service", e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed("Microsoft.ApiManagement/service", e);
        }
    }

    public void discoverAzureApi(final Long accountId, final AzureDiscovererContext context, final DataQueue dataQueue, JSONObject resource) {
        // This lookup sits outside the try, so a service without an "id" throws a JSONException
        // into discoverResources' generic catch and stops discovery of all remaining services.
        String serviceId = resource.getString("id");
        String apiUrl = apiSource.listApiServiceApi(serviceId);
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
                    JSONObject apiResource = resources.getJSONObject(i);
                    addAzureParams(accountId, apiResource);
                    // The parent's full resource id is copied onto each API record so consumers
                    // can link the API back to its service.
                    apiResource.put("serviceId", serviceId);
                    dataQueue.add(apiResource);
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed("Microsoft.ApiManagement/service/apis", e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed("Microsoft.ApiManagement/service/apis", e);
        }
    }
}
