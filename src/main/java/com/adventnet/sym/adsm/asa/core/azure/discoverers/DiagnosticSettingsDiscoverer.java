/*
 * Lists the diagnostic settings attached to one Azure resource and queues each setting as a JSON
 * record. The list request runs as a task on the context's executor, and the method blocks until
 * it completes. A failed response is reported and nothing is queued. Each setting is stamped with
 * the parent resource id under a key the caller chooses, and the entries of its properties.logs
 * array are tagged in place, so a caller such as the key vault discoverer can link the settings
 * back to its own resource.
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

/**
 * Discovers Azure Diagnostic Settings and Logs.
 */
public class DiagnosticSettingsDiscoverer extends AzureResourceDiscoverer {
	private final AzureApiSource apiSource;
	/**
	 * JSON key under which each setting stores the id of the resource it belongs to, chosen by the
	 * caller (for example "keyVaultResId").
	 */
	private final String resourceIdKey;

	public DiagnosticSettingsDiscoverer(AzureApiSource apiSource, String resourceIdKey) {
		this.apiSource = apiSource;
		this.resourceIdKey = resourceIdKey;
	}

	@Override
	public void discoverResources(Long accountId, String resourceId, AzureDiscovererContext context, DataQueue dataQueue) {
		String apiUrl = apiSource.listDiagnosticSettingsApi(resourceId);
		try {
			Future<AzurePagedResponse> responseFuture = context.getExecutorService()
					.submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				JSONArray resources = response.getValue();
				for (int i = 0; i < resources.length(); i++) {
					JSONObject resource = resources.getJSONObject(i);
					// Stamp the owner before queuing so the stored record can be joined to it;
					// resourceId here is a full resource id, not a subscription id.
					resource.put(resourceIdKey, resourceId);
					addAzureParams(accountId, resource);
					JSONTraverser traverser = new JSONTraverser();
					// Reads the nested logs array by JSON path; its entries are tagged where they
					// sit, so they are stored inside the queued setting rather than as records of
					// their own.
					JSONArray logs = (JSONArray) traverser.getValue(resource, "$.properties.logs", PropertyType.ARRAY);
					for (int j = 0; j < logs.length(); j++) {
						addAzureParams(accountId, logs.getJSONObject(j));
					}
					dataQueue.add(resource);
				}
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Insights/diagnosticSettings", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Insights/diagnosticSettings", e);
		}
	}
}
