/*
 * Lists a project's compute snapshots and queues each one with the account id and cloud type. Here
 * items is a flat array, not a map keyed by location, so no region is derived. The request is
 * submitted before the try, so errors from building the URL or submitting reach the caller, while
 * errors during waiting or parsing are printed. Paging stops when nextPage returns null or a page
 * fails.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.compute;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapShotDiscover implements GCPResourceDiscover {

  private GCPApiResource apiResource;

  public SnapShotDiscover(GCPApiResource apiResource) {
    this.apiResource = apiResource;
  }

  @Override
  public void discoverResources(final String projectId, final GCPDiscoverContext context,
      final DataQueue queue) {
    LOGGER.info("Compute SnapShot Discover started :: ProjectId ::: " + projectId);
    final String apiUrl = apiResource.getAPI(projectId, GCPApi.SNAPSHOT);
    final Future<GCPPagedResponse> res = context.getExecutorService().submitTask(
        new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(),
            "GET"));
    try {
			GCPPagedResponse response = res.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					// Returning here skips the completion log, and snapshots from earlier pages
					// stay queued.
					return;
				}
				JSONObject responseData = response.getValue();
				if(responseData.has("items")) {
					Long accountId = context.getClientContext().getAccountId();
					JSONArray itemData = responseData.getJSONArray("items");
					for (int index = 0; index < itemData.length(); index++) {
						JSONObject object = itemData.getJSONObject(index);
						object.put("accountUID", accountId);
						object.put("CLOUD_TYPE", "gcp");
						queue.add(object);
					}
				} else {
					// A page without items is logged in full and skipped, and paging continues
					// with the next page.
					LOGGER.info("SnapShot response data not contains items : "+responseData);
				}
			} while ((response = response.nextPage()) != null);
			LOGGER.info("Compute SnapShot Discover completed :: ProjectId ::: " + projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
