/*
 * Lists container instances for a subscription page by page through the context's executor, stamps
 * each with account parameters via addAzureParams and adds it to the data queue with no further
 * calls. A failed page or any exception is passed to discoveryFailed and ends the run, while items
 * from earlier pages stay queued.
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

public class ContainerInstanceDiscoverer extends AzureResourceDiscoverer {

  private final AzureApiSource apiSource;

  public ContainerInstanceDiscoverer(AzureApiSource apiSource) {
    this.apiSource = apiSource;
  }

  @SuppressWarnings({"Duplicates"})
  @Override
  public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
    AzurePagedResponse response;

    String apiUrl = apiSource.listContainerInstanceApi(subscriptionId);

    try {
      // Submitted to the shared executor and awaited at once, so the caller blocks until the first
      // page arrives.
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));

      response = responseFuture.get();
      while (true) {
        // Returning here skips all later pages; nothing already added to the queue is removed.
        if (response.isFailure()) {
            discoveryFailed(response);
            return;
        }

        JSONArray resources = response.getValue();

        for (int i=0; i<resources.length(); i++) {
          JSONObject resource = resources.getJSONObject(i);
          addAzureParams(accountId, resource);
          dataQueue.add(resource);
        }

        // nextPage returning null marks the last page and ends the loop.
        response = response.nextPage();
        if (response == null) {
          break;
        }
      }
    } catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed(e);
    } catch (Exception e) {
      discoveryFailed(e);
    }
  }

  

}
