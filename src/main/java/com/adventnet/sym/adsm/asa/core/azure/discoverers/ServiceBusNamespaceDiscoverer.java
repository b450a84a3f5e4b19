/*
 * Lists Azure Service Bus namespaces for a subscription, page by page. For each namespace, three
 * kinds of child records are gathered: authorization rules, network rule sets and diagnostic
 * settings. Each child record is tagged with the namespace id and queued on its own, and the
 * namespace is queued last. The authorization rules are also attached to the namespace object
 * under "auth" before it is queued. Each child lookup catches its own errors, so a failing one
 * does not stop the namespace from being queued.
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

public class ServiceBusNamespaceDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public ServiceBusNamespaceDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        var apiUrl = apiSource.listServiceBusNamespaceApi(subscriptionId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            response = responseFuture.get();
            do {
                // A failed namespace page ends discovery; namespaces already processed stay
                // queued.
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    this.addAzureParams(accountId, resource);
                    // Must run before the namespace is queued, because it adds the "auth" field to
                    // the same object.
                    this.discoverServiceBusAuth(accountId, context, dataQueue, resource);
                    this.discoverServiceBusNetworkRules(accountId, context, dataQueue, resource.getString("id"));
                    // The namespace id is passed where discoverResources normally takes a
                    // subscription id, so diagnostic settings are listed for this one namespace. A
                    // new discoverer is made for each namespace.
                    new DiagnosticSettingsDiscoverer(apiSource, "serviceBusResId").discoverResources(accountId, resource.getString("id"), context,
                            dataQueue);
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            this.discoveryFailed(e);
        } catch (Exception e) {
            this.discoveryFailed(e);
        }
    }

    /**
     * Queues the network rule sets of one namespace, each tagged with serviceBusId, following
     * pages until nextPage() returns null.
     */
    private void discoverServiceBusNetworkRules(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, String serviceBusId) {
        var apiUrl = apiSource.listServiceBusNetworkRulesApi(serviceBusId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            response = responseFuture.get();
            do {
                // Failure ends only this lookup; the caller goes on to diagnostic settings and
                // queuing.
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    resource.put("serviceBusId", serviceBusId);
                    this.addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            this.discoveryFailed(e);
        } catch (Exception e) {
            this.discoveryFailed(e);
        }
    }

    /**
     * Queues each authorization rule of one namespace and also attaches the rule array to the
     * namespace object passed in.
     */
    private void discoverServiceBusAuth(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject serviceBus) {
        var apiUrl = apiSource.listServiceBusAuthApi(serviceBus.getString("id"));
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    // Each rule carries its namespace's id, because it is also queued as a
                    // separate record.
                    resource.put("serviceBusId", serviceBus.getString("id"));
                    this.addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                }
                // Stores the current page's array on the namespace under "auth". The same objects
                // are also queued individually above.
                serviceBus.put("auth", resources);
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            this.discoveryFailed(e);
        } catch (Exception e) {
            this.discoveryFailed(e);
        }
    }
}
