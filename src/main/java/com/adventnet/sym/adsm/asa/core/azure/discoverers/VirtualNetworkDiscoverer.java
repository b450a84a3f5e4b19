/*
 * Lists a subscription's virtual networks one page at a time and queues each network. For each
 * network it then queues the subnets and peerings found inside that network's own JSON. Only the
 * network listing makes HTTP calls, submitted to the context executor and awaited at once. Child
 * records come from the properties.subnets and properties.virtualNetworkPeerings arrays and are
 * each tagged with vnetId.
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

public class VirtualNetworkDiscoverer extends AzureResourceDiscoverer {

	private final AzureApiSource apiSource;
	
	public VirtualNetworkDiscoverer(AzureApiSource apiSource) {
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listVirtualNetworksApi(subscriptionId);

		try {
			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();

			// Same paging rule as the other discoverers: each page is handled before nextPage() is
			// called. A failed page ends discovery, and the earlier pages stay queued.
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

					// Both helpers throw if the network has no properties object or lacks either
					// array. That exception reaches the catch below and ends the whole listing,
					// not just this network.
					discoverSubnets(accountId, dataQueue, resource);
					discoverVirtualNetworkPeering(accountId, dataQueue, resource);
				}

			} while ((response = response.nextPage()) != null);

		}
		catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Network/virtualNetworks", e);
		}
		catch (Exception e) {
			discoveryFailed("Microsoft.Network/virtualNetworks", e);
		}
	}

	/**
	 * Subnet objects are edited in place within the network's JSON, so the added fields also
	 * appear in that nested array.
	 */
	public void discoverSubnets(Long accountId, DataQueue dataQueue, JSONObject resources) {
		String vnetId = resources.getString("id");
		JSONArray subnetsResources = resources.getJSONObject("properties").getJSONArray("subnets");
		for (int i = 0; i < subnetsResources.length(); i++) {
			JSONObject resource = subnetsResources.getJSONObject(i);
			addAzureParams(accountId, resource);
			resource.put("vnetId", vnetId);
			dataQueue.add(resource);
		}
	}

	/**
	 * Works like discoverSubnets but reads virtualNetworkPeerings. Each peering is tagged with the
	 * same vnetId so it can be joined to its network.
	 */
	public void discoverVirtualNetworkPeering(Long accountId, DataQueue dataQueue, JSONObject resources) {

		String vnetId = resources.getString("id");
		JSONArray peeringResources = resources.getJSONObject("properties").getJSONArray("virtualNetworkPeerings");
		for (int i = 0; i < peeringResources.length(); i++) {
			JSONObject resource = peeringResources.getJSONObject(i);
			addAzureParams(accountId, resource);
			resource.put("vnetId", vnetId);
			dataQueue.add(resource);
		}
	}
}
