/*
 * Collects Batch jobs and their tasks for one project. addRegionToList first fills the regions
 * field from the locations listing. discoverResources then pages through the jobs of each region,
 * queues each job, and for every named task group calls addTaskToQueue, which pages through that
 * group's tasks and queues them. Each job is queued before its tasks, and every record is tagged
 * with project, region, account, kind and cloud type.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.compute;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchDiscover implements GCPResourceDiscover{
	/**
	 * Written by addRegionToList and read by index in discoverResources; as an instance field it
	 * keeps entries from earlier calls.
	 */
	ArrayList<String> regions = new ArrayList<>();

	private GCPApiResource apiResource;

	public BatchDiscover(GCPApiResource apiResource)
	{
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue)
	{
		LOGGER.info("Compute Batch Discover started :: ProjectId ::: " + projectId);
		// Must finish first, because the loop below runs only over the regions it added.
		addRegionToList(projectId, context);
		try {
			int regionIdx = 0;
			while (regionIdx < regions.size()) {
				String apiurl = apiResource.getAPI(projectId, "{location}", regions.get(regionIdx), GCPApi.BATCHJOB);
				GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");
				// Each region's first page is fetched on this thread.
				GCPPagedResponse response = task.call();
				do {
					if (response.isFailure()) {
						// Returns from the whole discovery, so regions after this one are not
						// queried.
						discoveryFailed(response);
						return;
					}
					JSONObject data = response.getValue();
					if (data.has("jobs")) {
						Long accountId = context.getClientContext().getAccountId();
						JSONArray items = data.getJSONArray("jobs");
						for (int itemidx = 0; itemidx < items.length(); itemidx++) {
							JSONObject object = items.getJSONObject(itemidx);
							object.put("projectId", projectId);
							object.put("region", regions.get(regionIdx));
							object.put("kind", "batch#job");
							object.put("accountUID", accountId);
							// Swaps the two fields: with name "projects/p/locations/r/jobs/j1" and
							// uid "j1-x", uid ends up holding the path and name holds "j1-x".
							String uid = object.getString("uid");
							object.put("uid", object.getString("name"));
							object.put("name", uid);
							object.put("CLOUD_TYPE", "gcp");
							queue.add(object);
							if (object.has("taskGroups")) {
								JSONArray taskGroups = object.getJSONArray("taskGroups");
								for (int i = 0; i < taskGroups.length(); i++) {
									JSONObject taskGroup = taskGroups.getJSONObject(i);
									if (taskGroup.has("name")) {
										// Costs one more paged request for each named task group;
										// groups without a name are skipped.
										addTaskToQueue(projectId, taskGroup.getString("name"), context, queue, regions.get(regionIdx), accountId);
									}
								}
							}
						}
					}
				} while ((response = response.nextPage()) != null);
				regionIdx++;
			}
			LOGGER.info("Compute Batch Discover completed :: ProjectId ::: " + projectId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addTaskToQueue(String projectId, String taskGroupName, GCPDiscoverContext context, DataQueue queue, String region, Long accountId){
		// The task group name fills the "{taskGroupName}" token.
		String taskapiurl = apiResource.getAPI(projectId, "{taskGroupName}", taskGroupName, GCPApi.BATCHJOBTASKGROUPSTASK);
		GCPDiscoverResourceTask task01 = new GCPDiscoverResourceTask(taskapiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");
		// This call sits outside the try, so an exception from it reaches the caller's catch and
		// ends the whole discovery.
		GCPPagedResponse taskResponse = task01.call();
		try {
			do {
				if (taskResponse.isFailure()) {
					// Returning here leaves only this method; the caller goes on to the next task
					// group or job.
					discoveryFailed(taskResponse);
					return;
				}
				JSONObject data = taskResponse.getValue();
				if (data.has("tasks")) {
					JSONArray items = data.getJSONArray("tasks");
					for (int itemidx = 0; itemidx < items.length(); itemidx++) {
						JSONObject object = items.getJSONObject(itemidx);
						object.put("projectId", projectId);
						object.put("region", region);
						object.put("accountUID", accountId);
						object.put("taskGroupName", taskGroupName);
						object.put("kind", "batch#jobtask");
						object.put("CLOUD_TYPE", "gcp");
						queue.add(object);
					}
				}
			} while ((taskResponse = taskResponse.nextPage()) != null);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public void addRegionToList(String projectId, GCPDiscoverContext context){
		// The locations listing is requested by giving the "{location}/jobs/" token an empty
		// value.
		String apiurl = apiResource.getAPI(projectId, "{location}/jobs/", "", GCPApi.BATCHJOB);
		Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
		try {
			GCPPagedResponse response = res.get();
			do {
				if (response.isFailure()) {
					// On failure the method stops, and discoverResources still runs over any
					// regions added so far.
					discoveryFailed(response);
					return;
				}
				JSONObject regionData = response.getValue();
				if (regionData.has("locations")) {
					JSONArray regionArray = regionData.getJSONArray("locations");
					for (int j = 0; j < regionArray.length(); j++) {
						// Uses each location's locationId, which then fills the "{location}" token
						// of the job URL.
						String regionName = regionArray.getJSONObject(j).getString("locationId");
						this.regions.add(regionName);
					}
				}
			} while ((response = response.nextPage()) != null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
