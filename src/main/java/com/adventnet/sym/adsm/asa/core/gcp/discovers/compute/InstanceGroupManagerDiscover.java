/*
 * Lists a project's instance group managers page by page and queues each one with the account id,
 * a region derived from its location key, and the cloud type. The GET is submitted to the
 * context's executor before the try block, so an error from building the URL or submitting reaches
 * the caller. Errors while waiting or parsing are printed and swallowed. Paging follows nextPage
 * until it returns null, and a failed page goes to discoveryFailed and returns without the
 * completion log.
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

public class InstanceGroupManagerDiscover implements GCPResourceDiscover {
	
	private GCPApiResource apiResource;
	public InstanceGroupManagerDiscover(GCPApiResource apiResource) {
		this.apiResource=apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
		LOGGER.info("Compute InstanceGroupManager Discover started :: ProjectId ::: "+projectId);
		String apiUrl=apiResource.getAPI(projectId,GCPApi.INSTANCEGROUPMANAGER);
		final Future<GCPPagedResponse> res=context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(),context.getAuthPolicy(), "GET"));
		try {
			GCPPagedResponse response=res.get();
			do {
					if(response.isFailure()) {
						discoveryFailed(response);
						return;
					}
					JSONObject responseData = response.getValue();
					
					if(responseData.has("items")) {
						Long accountId = context.getClientContext().getAccountId();
						JSONObject data = responseData.getJSONObject("items");
						Iterator iterator = data.keys();
						while (iterator.hasNext()) {
							String key = iterator.next().toString();
							JSONObject groups = data.getJSONObject(key);
							
							if(groups.has("instanceGroupManagers")) {
								JSONArray instaceGroupManagers = groups.getJSONArray("instanceGroupManagers");
								for(int index = 0; index < instaceGroupManagers.length(); index++) {
									JSONObject object = instaceGroupManagers.getJSONObject(index);
									object.put("accountUID", accountId);
									// No uniqueId is derived for managers; the API record gets
									// only these three added fields.
									object.put("region", getRegionFromZone(key) );
									object.put("CLOUD_TYPE","gcp");
									queue.add(object);
								}
							}
						}
					}
				}
				while((response=response.nextPage())!=null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This sits after the catch, so it is logged even when an exception cut discovery short.
		LOGGER.info("Compute InstanceGroupManager Discover completed :: ProjectId ::: "+projectId);
	}
}
