/*
 * Lists managed disks for a subscription page by page through the context's executor, stamps each
 * with addAzureParams and adds it to the data queue. Exceptions are reported through the
 * two-argument discoveryFailed with the "Microsoft.Compute/disks" label, while a failed page goes
 * to the response-only overload and ends the run.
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

public class DataDiskDiscoverer extends AzureResourceDiscoverer {

  private final AzureApiSource apiSource;

  public DataDiskDiscoverer(AzureApiSource apiSource) {
    this.apiSource = apiSource;
  }

  @SuppressWarnings({"Duplicates"})
  @Override
  public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
    AzurePagedResponse response;
    String apiUrl = apiSource.listComputeDisks(subscriptionId);
    // Used only as the label passed to discoveryFailed in the catch blocks.
    String resourceName = "Microsoft.Compute/disks";
    try {
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
      // Blocks until the first page arrives; an interrupted or failed task is caught below.
      response = responseFuture.get();
      while (true) {
        if (response.isFailure()) {
          // Disks queued from earlier pages stay queued; later pages are not fetched.
          discoveryFailed(response);
          return;
        }
        JSONArray resources = response.getValue();
        for (int i = 0; i < resources.length(); i++) {
          JSONObject resource = resources.getJSONObject(i);
          addAzureParams(accountId, resource);
          dataQueue.add(resource);
        }
        // nextPage returning null marks the last page.
        response = response.nextPage();
        if (response == null) {
          break;
        }
      }
    } catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed(resourceName,e);
    } catch (Exception e) {
      discoveryFailed(resourceName,e);
    }
  }
}
