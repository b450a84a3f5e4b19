/*
 * Lists the virtual machine scale sets of a subscription one page at a time and queues each scale
 * set. Right after queuing a scale set, it fetches and queues that scale set's extensions, then
 * moves on to the next one. Every HTTP call is submitted to the context's executor as an
 * AzureGetResourceTask and awaited at once with get(), so requests run one after another. Child
 * records are tagged with the parent scale set id so they can be linked back to it. Child failures
 * are reported through discoveryFailed inside the child method and do not stop the outer listing.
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

public class VirtualMachineScaleSetDiscoverer extends AzureResourceDiscoverer {

	/**
	 * Turns a subscription id or scale set id into the request URL for each listing; shared by
	 * every method here.
	 */
	private final AzureApiSource apiSource;

	public VirtualMachineScaleSetDiscoverer(AzureApiSource apiSource) {
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listVmssApi(subscriptionId);

		try {

			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			// get() blocks until the request finishes, so a page is fully handled before the next
			// request is made.
			AzurePagedResponse response = responseFuture.get();

			// The do-while handles the first response before calling nextPage(), which returns
			// null after the last page. A failed page stops paging, and items queued from earlier
			// pages stay queued.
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

					// Runs after the scale set is queued and catches its own errors, so a failed
					// extension lookup does not stop the remaining scale sets.
					discoverVMSSInstanceExtension(accountId, context, dataQueue, resource);
				}

			} while ((response = response.nextPage()) != null);

		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets", e);
		}
	}

	/**
	 * Lists the VM instances of the scale set whose id is read from resource. Each instance is
	 * queued with that id under scaleSetId. Failures are reported under the scale set
	 * virtualMachines type.
	 */
	public void discoverVMSSInstance(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject resource) {
		String scaleSetId = resource.getString("id");
		String apiUrl = apiSource.listVmssVmApi(scaleSetId);
		try {
			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();
			if (response.isFailure()) {
				discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/virtualMachines", response);
				return;
			}

			JSONArray resources = response.getValue();
			for (int i = 0; i < resources.length(); i++) {
				JSONObject virtualInstanceResource = resources.getJSONObject(i);
				addAzureParams(accountId, virtualInstanceResource);
				virtualInstanceResource.put("scaleSetId", scaleSetId);
				dataQueue.add(virtualInstanceResource);
			}
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/virtualMachines", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/virtualMachines", e);
		}
	}

	/**
	 * Lists the network interfaces of one scale set. Each item's type is overwritten with the
	 * fixed scale set networkInterfaces type, whatever type the API returned.
	 */
	public void discoverVMSSNic(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject resource) {
		String scaleSetId = resource.getString("id");
		String apiUrl = apiSource.listVmssNicApi(scaleSetId);
		try {
			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();
			if (response.isFailure()) {
				discoveryFailed(response);
				return;
			}

			JSONArray resources = response.getValue();
			for (int i = 0; i < resources.length(); i++) {
				JSONObject virtualNicResource = resources.getJSONObject(i);
				addAzureParams(accountId, virtualNicResource);
				virtualNicResource.put("type", "Microsoft.Compute/virtualMachineScaleSets/networkInterfaces");
				dataQueue.add(virtualNicResource);
			}
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/networkInterfaces", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/networkInterfaces", e);
		}
	}

	/**
	 * Fetches the extensions of one scale set. resource must carry an id; if it does not,
	 * getString throws and the catch below reports the failure under the extensions type.
	 */
	public void discoverVMSSInstanceExtension(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject resource) {
		String vmssId = resource.getString("id");
		String apiUrl = apiSource.listVmssExtensionApi(vmssId);
		try {
			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();
			if (response.isFailure()) {
				discoveryFailed(response);
				return;
			}

			JSONArray resources = response.getValue();

			for (int i = 0; i < resources.length(); i++) {
				JSONObject vmssExtensionResource = resources.getJSONObject(i);
				// vmssId links each extension back to its scale set in the queued data.
				vmssExtensionResource.put("vmssId", vmssId);
				addAzureParams(accountId, vmssExtensionResource);
				dataQueue.add(vmssExtensionResource);
			}
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/extensions", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Compute/virtualMachineScaleSets/extensions", e);
		}
	}
}
