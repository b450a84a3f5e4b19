/*
 * Collects Cloud Build triggers for one project and adds each one, tagged with account, project
 * and region, to the shared DataQueue. addRegionToList runs first. It reads a region list and
 * keeps each region whose trigger endpoint answers without failure, plus "global".
 * discoverResources then pages through the trigger list of every kept location. The locations
 * field is the only state the two methods share, so the region probe must finish before the main
 * loop reads it.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.cloudbuild;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriggerDiscover implements GCPResourceDiscover{
	/**
	 * addRegionToList fills this list and discoverResources reads it; it belongs to the instance,
	 * so entries added by an earlier call are still there on a later one.
	 */
	ArrayList<String> locations = new ArrayList<>();
	private GCPApiResource apiResource;

	public TriggerDiscover(GCPApiResource apiResource) {
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue)
	{
		LOGGER.info("Cloud Build Trigger Discover started :: ProjectId ::: " + projectId);
		// Must come before the loop, which iterates whatever this call left in locations.
		addRegionToList(projectId,context);
		try {
			for (String location : locations) {
				String apiurl = apiResource.getAPI(projectId, "{location}", location,
						GCPApi.BUILDTRIGGER);
				// Only the first page of each location goes through the executor, and this thread
				// waits on it; later pages come from nextPage.
				Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
				GCPPagedResponse response = res.get();
				do {
					if (response.isFailure()) {
						// A failed page ends the whole discovery, and the remaining locations are
						// not queried.
						discoveryFailed(response);
						return;
					}
					JSONObject jsonObject = response.getValue();
					if (jsonObject.has("triggers")) {
						Long accountId = context.getClientContext().getAccountId();
						JSONArray urlMapItems = jsonObject.getJSONArray("triggers");
						for (int j = 0; j < urlMapItems.length(); j++) {
							JSONObject trigger = urlMapItems.getJSONObject(j);
							trigger.put("accountUID", accountId);
							trigger.put("region", location);
							trigger.put("projectId", projectId);
							trigger.put("kind", "build#trigger");
							// Overwrites the trigger's own name with its resourceName value.
							trigger.put("name", trigger.getString("resourceName"));
							trigger.put("CLOUD_TYPE", "gcp");
							queue.add(trigger);
						}
					}
				} while ((response = response.nextPage()) != null);
			}
			LOGGER.info("Cloud Build Trigger Discover completed :: ProjectId ::: " + projectId);
		}
		catch (Exception e) {
			// Any exception, including one from Future.get, is printed here and the method returns
			// without calling discoveryFailed.
			e.printStackTrace();
		}

	}

	public void addRegionToList(String projectId, GCPDiscoverContext context){
		// The region list is requested from the CLOUDNAT API, with the "{regionName}/routers"
		// token given an empty value.
		String apiurl = apiResource.getAPI(projectId, "{regionName}/routers",
				"", GCPApi.CLOUDNAT);
		try {
			GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");
			// Runs on the calling thread rather than through the executor.
			GCPPagedResponse response = task.call();
			do {
				if (response.isFailure()) {
					// Jumps to the catch below, which only prints it, so locations keeps any
					// regions added from earlier pages.
					throw new IOException("Failure While collecting regionList");
				}
				JSONObject regionData = response.getValue();
				if (regionData.has("items")) {
					JSONArray regionArray = regionData.getJSONArray("items");
					for (int j = 0; j < regionArray.length(); j++){
						String regionName = regionArray.getJSONObject(j).getString("name");
						// keep only regions where the trigger API answers successfully
						String testurl = apiResource.getAPI(projectId, "{location}", regionName, GCPApi.BUILDTRIGGER);
						Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(testurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
						GCPPagedResponse testResponse = res.get();
						if (!testResponse.isFailure()) {
							locations.add(regionName);
						}
					}
				}
				// "global" is not probed; it is appended after the regions of each page of the
				// listing.
				locations.add("global");
			} while ((response = response.nextPage()) != null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
