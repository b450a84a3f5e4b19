/*
 * Lists a project's compute resource policies and queues each one, tagged with the account id, a
 * region derived from its location key, and the cloud type. The first page is fetched through a
 * task on the context's executor, and later pages come through nextPage until it returns null. A
 * failed page is passed to discoveryFailed and ends discovery. Any exception, including a parse
 * error, is printed and ends the run without the completion log.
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

public class ResourcePolicyDiscover implements GCPResourceDiscover {
	
	private GCPApiResource apiResource;
	public ResourcePolicyDiscover(GCPApiResource apiResource) {
		this.apiResource=apiResource;
	}

	@Override
	public void discoverResources(String projectId,final GCPDiscoverContext context,final DataQueue queue) {
		LOGGER.info("Compute ResourcePolicy Discover started :: ProjectId ::: "+projectId);
		try {
			final String apiUrl=apiResource.getAPI(projectId,GCPApi.RESOURCEPOLICY);
			final Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(),context.getAuthPolicy(),"GET"));
			GCPPagedResponse response=res.get();
			// The do-while handles the first page before any nextPage call.
			do {
				if(response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				final JSONObject responseData=response.getValue();
				
				// items is read without a has check, so a page lacking it throws JSONException.
				// The catch prints that exception, and discovery ends after earlier pages were
				// already queued.
				final JSONObject listOfPolicies=responseData.getJSONObject("items");
				final	Long accountId = context.getClientContext().getAccountId();
				final Iterator iterator = listOfPolicies.keys();
				while (iterator.hasNext()) {
					final String location = iterator.next().toString();
					final JSONObject policyData = listOfPolicies.getJSONObject(location);
					// Location entries without a resourcePolicies array contribute nothing.
					if(policyData.has("resourcePolicies")) {
						final JSONArray resourcePolicies = policyData.getJSONArray("resourcePolicies");
						for (int index = 0; index < resourcePolicies.length(); index++) {
							JSONObject resourcePolicy = resourcePolicies.getJSONObject(index);
							resourcePolicy.put("accountUID", accountId);
							resourcePolicy.put("region", getRegionFromZone(location) );
							resourcePolicy.put("CLOUD_TYPE","gcp");
							queue.add(resourcePolicy);
						}
					}
				 }
			}
			while ((response = response.nextPage()) != null);
			LOGGER.info("Compute ResourcePolicy Discover completed :: ProjectId ::: "+projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
