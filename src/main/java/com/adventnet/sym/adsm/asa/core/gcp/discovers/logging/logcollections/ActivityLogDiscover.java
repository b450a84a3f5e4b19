/*
 * Builds and runs one entries:list query against Cloud Logging for a project's Admin Activity
 * audit entries newer than the last recorded event time. formRequestBody gets the start time from
 * getLastUpdatedTime and falls back to two days before now. discoverResource hands the body to a
 * GCPLogCollector together with an ActivityLogProcessor and runs it. The request asks for entries
 * oldest first, up to 1000 per page.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.logging.logcollections;

import com.adventnet.sym.adsm.asa.core.AsaConstants;
import com.adventnet.sym.adsm.asa.core.gcp.processors.logging.logcollections.ActivityLogProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.logging.logcollections.LogProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPClientContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPLogCollector;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.impl.JsonBody;

import org.joda.time.DateTime;
import org.json.JSONArray;

public class ActivityLogDiscover extends GCPLoggingAPI {

	public ActivityLogDiscover(GCPClientContext clientContext) {
		super(clientContext);
	}

	public void discoverResource(GCPClientContext clientContext, AuthorizationPolicy authorizationPolicy, HttpClient httpClient) {
		String projectId = clientContext.getProjectId();
		logger.info("ActivityLog Discover started :: ProjectId ::: " + projectId);
		LogProcessor processor = new ActivityLogProcessor();
		// The collector gets a new default HttpClient, not the httpClient parameter. POST is used
		// because entries:list takes its query in the request body.
		GCPLogCollector discoverTask = new GCPLogCollector("https://logging.googleapis.com/v2/entries:list", HttpClient.createDefaultClient(), authorizationPolicy, "POST", processor, clientContext);
		discoverTask.setBody(formRequestBody(projectId));
		discoverTask.executeLoggingAPI();
		logger.info("ActivityLog Discover completed :: ProjectId ::: " + projectId);
	}

	public JsonBody formRequestBody(String projectId) {
		JsonBody requestBody = new JsonBody();
		JSONArray array = new JSONArray();
		// Reads through the _AllLogs view of the project's _Required bucket, which holds the Admin
		// Activity audit logs.
		array.put("projects/{project}/locations/global/buckets/_Required/views/_AllLogs".replace("{project}", projectId));
		requestBody.add("resourceNames", array);
		// Excludes entries whose method name contains list, Read or Get, and entries on
		// k8s_cluster resources. %2F is the URL-encoded slash in the log id
		// cloudaudit.googleapis.com/activity, and {time} is filled in below.
		String filter = "(NOT protoPayload.methodName:(\"list\" OR \"Read\" OR \"Get\")) AND resource.type!=k8s_cluster AND log_name=projects/{project}/logs/cloudaudit.googleapis.com%2Factivity AND timestamp>{time}".replace("{project}", projectId);
		String lastFetchTime = getLastUpdatedTime(projectId, AsaConstants.ACTIVITYLOG);
		// An empty stored time is handled like a missing row, so the two-day fallback applies.
		if (lastFetchTime != null && lastFetchTime.length() != 0) {
			// The stored value goes in unchanged, only wrapped in double quotes, so the filter
			// compares against it as a quoted timestamp string.
			lastFetchTime = "\"" + lastFetchTime + "\"";
			filter = filter.replace("{time}", lastFetchTime);
		} else {
			DateTime dateTime = DateTime.now().minusDays(2);
			// The pattern carries no zone offset, and DateTime.now() uses the JVM's default zone.
			String formattedDateTime = dateTime.toString("yyyy-MM-dd'T'HH:mm:ss");
			String time = "\"" + formattedDateTime + "\"";
			filter = filter.replace("{time}", time);
		}
		requestBody.add("filter", filter);
		// With ascending order the newest entry of a run comes last.
		requestBody.add("orderBy", "timestamp asc");
		requestBody.add("pageSize", 1000);

		logger.info("ActivityLog Discover Filters ::: " + filter);
		return requestBody;
	}

}
