/*
 * Lists a subscription's virtual network gateways one page at a time and queues each gateway. For
 * each gateway it then lists and queues that gateway's connections, which are also paged. Each
 * request goes through the context executor and is awaited immediately, so the calls run in
 * sequence. Connection records carry the gateway id under vnetGatewaysId. Errors in the gateway
 * listing are reported without a resource type, while connection errors use the connections type.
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

public class VirtualNetworkGatewaysDiscoverer extends AzureResourceDiscoverer {

	private final AzureApiSource apiSource;

	public VirtualNetworkGatewaysDiscoverer(AzureApiSource apiSource) {
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listVirtualNetworkGatewaysApi(subscriptionId);

		try {
			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl,context.getHttpClient(), context.getAuthorizationPolicy()));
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

					dataQueue.add(resource);

					// Runs once per gateway, so N gateways mean at least N extra requests, made in
					// sequence. Its failures are handled inside the helper and do not stop this
					// loop.
					discoverVnetGatewaysConnections(accountId, context, dataQueue, resource.getString("id"));
				}

			} while ((response = response.nextPage()) != null);
		}
		catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed(e);
		}
		catch (Exception e) {
			discoveryFailed(e);
		}
	}

	/**
	 * gatewayId is the gateway's full resource id. It builds the connections URL and is also
	 * copied into every connection record.
	 */
	public void discoverVnetGatewaysConnections(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, String gatewayId) {

		String apiUrl = apiSource.listVirtualNetworkGatewaysConnectionApi(gatewayId);

		try {

			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl,context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();

			// Connections are paged too: each page's items are queued until nextPage() returns
			// null or a page fails. A failure keeps the connections already queued for this
			// gateway.
			do {

				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				JSONArray resources = response.getValue();
				for (int i = 0; i < resources.length(); i++) {

					JSONObject apiResource = resources.getJSONObject(i);
					addAzureParams(accountId, apiResource);

					apiResource.put("vnetGatewaysId", gatewayId);
					dataQueue.add(apiResource);
				}

			} while ((response = response.nextPage()) != null);

		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Network/connections", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Network/connections", e);
		}
	}
}
