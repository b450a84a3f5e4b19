/*
 * Lists a subscription's compute images page by page, adds the account parameters to each one and
 * queues it. The first page is fetched through the context's executor and awaited, and later pages
 * come from nextPage() until it returns null. A failed page is reported and ends the listing, and
 * exceptions are reported under the images resource type.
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

public class VirtualMachineImageDiscoverer extends AzureResourceDiscoverer {
  private final AzureApiSource apiSource;

  public VirtualMachineImageDiscoverer(AzureApiSource apiSource) {
    this.apiSource = apiSource;
  }

  @Override
  public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
    String apiUrl = apiSource.listComputeImagesApi(subscriptionId);

    try {
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
      AzurePagedResponse response = responseFuture.get();
      // The body always runs once, so the first response is checked before nextPage() is ever
      // called.
      do {
        if (response.isFailure()) {
          discoveryFailed(response);
          // Images queued from earlier pages remain in the queue after this break.
          break;
        }

        JSONArray resources = response.getValue();

        for (int i = 0; i < resources.length(); i++) {
          JSONObject resource = resources.getJSONObject(i);
          addAzureParams(accountId, resource);
          dataQueue.add(resource);
        }
      }
      while ((response = response.nextPage()) != null);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Compute/images", e);
    }
    catch (Exception e) {
      // Catches anything else, such as a JSONException from a malformed page, so no exception
      // reaches the caller.
      discoveryFailed("Microsoft.Compute/images", e);
    }
  }
}
