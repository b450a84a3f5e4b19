/*
 * Collects Compute Engine autoscalers for one project from a single aggregated listing. Each
 * page's items object is keyed by zone, and every autoscaler under a zone is tagged with a
 * uniqueId, account, cloud type and the region derived from that zone, then added to the
 * DataQueue.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.compute;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.Iterator;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoScallerDiscover implements GCPResourceDiscover {

	private GCPApiResource apiResource;

	public AutoScallerDiscover(GCPApiResource apiResource) {
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue)
	{
		LOGGER.info("Conpute AutoScaller Discover started :: ProjectId ::: " + projectId);
		// One project-wide URL; there is no per-region loop as in the regional discovers.
		String apiUrl = apiResource.getAPI(projectId, GCPApi.AUTOSCALER);
		try{
			Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
			GCPPagedResponse response = res.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				JSONObject scallerData  = response.getValue();
				if(scallerData.has("items")){
					Long accountId = context.getClientContext().getAccountId();
					// Here items is an object keyed by zone, not an array.
					JSONObject scalerList = scallerData.getJSONObject("items");
					Iterator iterator = scalerList.keys();
					while (iterator.hasNext())
					{
						String zone = iterator.next().toString();
						JSONObject autoScaler = scalerList.getJSONObject(zone);
						// Zones that hold no autoscalers have no "autoscalers" key and are
						// skipped.
						if(autoScaler.has("autoscalers")){
							JSONArray autoScalerData = autoScaler.getJSONArray("autoscalers");
							for (int index = 0; index < autoScalerData.length(); index++) {
								JSONObject data = autoScalerData.getJSONObject(index);
								data.put("uniqueId", data.getString("selfLink").replace("https://www.googleapis.com/compute/v1/",""));
								data.put("accountUID", accountId);
								data.put("CLOUD_TYPE", "gcp");
								// The region comes from the zone key through the inherited
								// getRegionFromZone.
								data.put("region", getRegionFromZone(zone));
								queue.add(data);
							}
						}
					}
				}
			} while ((response = response.nextPage()) != null);
			LOGGER.info("Conpute AutoScaller Discover completed :: ProjectId ::: " + projectId);
		}catch(Exception e){
			// Exceptions are printed and the method returns without calling discoveryFailed.
			e.printStackTrace();
		}
	}
}
