/*
 * Lists a project's Compute Engine instance groups and queues each one as an enriched JSON record.
 * The request URL comes from the injected GCPApiResource, and the GET runs on the context's
 * executor. The thread blocks for the first page, then follows nextPage until it returns null.
 * Each page's items object is keyed by location, and every group under a key gets the account id,
 * a region derived from that key, and the cloud type. A failed page goes to discoveryFailed and
 * ends the run, and records from earlier pages stay queued.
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

public class InstanceGroupDiscover  implements GCPResourceDiscover {
	
	private GCPApiResource apiResource;
	public InstanceGroupDiscover(GCPApiResource apiResource) {
		this.apiResource=apiResource;
	}

	@Override
	public void discoverResources(String projectId,final GCPDiscoverContext context,final DataQueue queue) {
		LOGGER.info("Compute InstanceGroup Discover started :: ProjectId ::: "+projectId);
			
		try {
			String apiUrl=apiResource.getAPI(projectId,GCPApi.INSTANCEGROUP);
			final Future<GCPPagedResponse> res=context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(),context.getAuthPolicy(), "GET"));
			GCPPagedResponse response=res.get();
			do {
					if(response.isFailure()) {
						discoveryFailed(response);
						return;
					  }
					JSONObject groupData = response.getValue();
					if(groupData.has("items")) {
						Long accountId = context.getClientContext().getAccountId();
						JSONObject listOfGroups = groupData.getJSONObject("items");
						Iterator iterator = listOfGroups.keys();
						while (iterator.hasNext()) {
							String zone = iterator.next().toString();
							JSONObject instanceGroup = listOfGroups.getJSONObject(zone);
							if(instanceGroup.has("instanceGroups")) {
								JSONArray instanceGroupdetails = instanceGroup.getJSONArray("instanceGroups");
								for (int itr=0; itr<instanceGroupdetails.length(); itr++ ) {
									JSONObject data = instanceGroupdetails.getJSONObject(itr);
									// uniqueId is selfLink with the API prefix removed, so
									// ".../compute/v1/projects/p/zones/z/instanceGroups/g" becomes
									// "projects/p/zones/z/instanceGroups/g". A group without
									// selfLink throws here and aborts the rest of discovery.
									data.put("uniqueId", data.getString("selfLink").replace("https://www.googleapis.com/compute/v1/", ""));
									data.put("accountUID", accountId);
									data.put("region",getRegionFromZone(zone) );
									data.put("CLOUD_TYPE","gcp");
									queue.add(data);
								}
							}
						}
					}
				}
				while((response=response.nextPage())!=null);
			LOGGER.info("Compute InstanceGroup Discover completed :: ProjectId ::: "+projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
