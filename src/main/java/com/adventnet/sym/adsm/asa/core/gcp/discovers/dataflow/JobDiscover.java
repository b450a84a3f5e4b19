/*
 * Finds Dataflow jobs in two passes. addJobIdToArray pages through the project's job list and
 * collects ids into the jobIds field. discoverResources then fetches each job separately and puts
 * the enriched job on the queue. jobIds is the only state the two methods share, so the listing
 * runs first inside discoverResources. An exception for one job is printed and the next job is
 * tried, but a failed response ends the whole discovery at once.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.dataflow;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobDiscover implements GCPResourceDiscover{
    /**
     * Filled by addJobIdToArray and read by discoverResources.
     */
    ArrayList<String> jobIds = new ArrayList<>();
    private GCPApiResource apiResource;

    public JobDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Dataflow Job Discover started :: ProjectId ::: "+projectId);
        addJobIdToArray(projectId, context);
		Long accountId = context.getClientContext().getAccountId();
        for (String jobId : jobIds) {
            String apiurl = apiResource.getAPI(projectId, GCPApi.DATAFLOWJOB);
            // The single-job URL is the list URL with the id appended directly; no separator is
            // added here.
            Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl + jobId, context.getHttpClient(), context.getAuthPolicy(),"GET"));
			try {
				GCPPagedResponse response = res.get();
				do {
					if (response.isFailure()) {
						discoveryFailed(response);
						// Returning here skips every job after this one, and the completion log
						// line is not written.
						return;
					}
					JSONObject jobData = response.getValue();
					jobData.put("kind", "dataflow#job");
					// Replaces the short id with a full path: location us-central1 and id abc in
					// project p give projects/p/locations/us-central1/jobs/abc.
					jobData.put("id", "projects/" + projectId + "/locations/" + jobData.getString("location") + "/jobs/" + jobData.getString("id"));
					// A missing currentStateTime throws JSONException. The catch below prints it,
					// and this job is not queued.
					getTimeDifference(jobData.getString("currentStateTime"), jobData);
					jobData.put("accountUID", accountId);
					// Every job gets the fixed region "global", whatever its location field says.
					jobData.put("region", "global");
					jobData.put("CLOUD_TYPE", "gcp");
					queue.add(jobData);
				} while ((response = response.nextPage()) != null);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		LOGGER.info("Dataflow Job Discover completed :: ProjectId ::: "+projectId);
	}

	public void addJobIdToArray(String projectId, GCPDiscoverContext context) {
		String apiurl = apiResource.getAPI(projectId, GCPApi.DATAFLOWJOB);
		Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(),"GET"));
		try {
			GCPPagedResponse response = res.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				JSONObject jobData = response.getValue();
				if (jobData.has("jobs")) {
					JSONArray jobArray = jobData.getJSONArray("jobs");
					for (int j = 0; j < jobArray.length(); j++) {
						// A job entry with no "id" throws JSONException. The catch prints it, and
						// no further ids are collected.
						jobIds.add(jobArray.getJSONObject(j).getString("id"));
					}
				}
			} while ((response = response.nextPage()) != null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stores the number of days since the given timestamp as "inStateTime"
	public void getTimeDifference(String timestamp, JSONObject resourceData) {
		// Instant.parse accepts only ISO-8601 instant text ending in Z; any other text throws
		// DateTimeParseException to the caller.
		Instant instant = Instant.parse(timestamp);
		LocalDate date1 = instant.atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate today = LocalDate.now();
		// Counts whole calendar days between the instant's date in the JVM's default zone and
		// today. A state time late yesterday gives 1 even if it was under an hour ago, and a time
		// from earlier today gives 0.
		long daysBetween = ChronoUnit.DAYS.between(date1, today);
		resourceData.put("inStateTime", daysBetween);
	}
}
