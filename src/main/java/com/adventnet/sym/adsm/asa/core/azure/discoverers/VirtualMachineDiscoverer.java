/*
 * Lists virtual machines for a subscription page by page, adds the account parameters to each one
 * and queues it. Machines that belong to a scale set get a scale-set VM type and no extension
 * lookup. Standalone machines trigger a separate request that queues each of their extensions,
 * tagged with the VM id. Each request is submitted to the context's executor and awaited before
 * processing continues.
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

public class VirtualMachineDiscoverer extends AzureResourceDiscoverer {

  private final AzureApiSource apiSource;

  public VirtualMachineDiscoverer(AzureApiSource apiSource) {
    this.apiSource = apiSource;
  }

  @Override
  public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
    String apiUrl = apiSource.listVmApi(subscriptionId);

    try {
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
      // Only the first page goes through the executor. Later pages come from nextPage(), and the
      // loop stops when that returns null.
      AzurePagedResponse response = responseFuture.get();

      do {
        if (response.isFailure()) {
          // A failed page is reported and ends the listing, while machines from earlier pages stay
          // queued.
          discoveryFailed(response);
          break;
        }

        JSONArray resources = response.getValue();

        for (int i = 0; i < resources.length(); i++) {
          JSONObject resource = resources.getJSONObject(i);

          // A machine with no "properties" object throws here, and the generic catch reports it,
          // ending the listing.
          if (resource.getJSONObject("properties").has("virtualMachineScaleSet")) {
              // The type is overwritten so that scale-set members are recorded apart from
              // standalone machines.
              resource.put("type", "Microsoft.Compute/virtualMachineScaleSets/virtualMachines");
              addAzureParams(accountId, resource);
              dataQueue.add(resource);
          }
          else {
              addAzureParams(accountId, resource);
              dataQueue.add(resource);
              // Runs synchronously, so the next machine waits for this machine's extension
              // request.
              discoverVirtualMachineExtension(accountId, context, dataQueue, resource);
          }
        }

      } while ((response = response.nextPage()) != null);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      // Reported without a resource type string, unlike the extension failures below.
      discoveryFailed(e);
    }
    catch (Exception e) {
      discoveryFailed(e);
    }
  }

  /**
   * Reads only the first page of extensions, because nextPage() is never followed here.
   */
  public void discoverVirtualMachineExtension(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject vm) {
    String vmId = vm.getString("id");
    String apiUrl = apiSource.listVmExtensionsApi(vmId);
    try {
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
      AzurePagedResponse response = responseFuture.get();
      if (response.isFailure()) {
        discoveryFailed(response);
      }
      else {
        JSONArray resources = response.getValue();
        for (int i = 0; i < resources.length(); i++) {
          JSONObject vmExtension = resources.getJSONObject(i);
          // vmId links each extension record to its machine.
          vmExtension.put("vmId", vmId);
          addAzureParams(accountId, vmExtension);
          dataQueue.add(vmExtension);
        }
      }
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Compute/virtualMachines/extensions", e);
    }
    catch (Exception e) {
      discoveryFailed("Microsoft.Compute/virtualMachines/extensions", e);
    }
  }

}
