/*
 * Lists a project's Monitoring alert policies page by page and enqueues only those with a
 * threshold condition on a user-defined log-based metric. The listing request runs on the
 * context's executor, and the do-while loop follows nextPage() until it returns null. A failed
 * page reports failure and stops, and records from earlier pages stay queued. Any thrown exception
 * is reported the same way, including one from a missing required JSON key. Success is reported
 * only after every page has been processed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.logging;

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

public class AlertPolicyDiscover implements GCPResourceDiscover {

	private GCPApiResource apiResource;

	public AlertPolicyDiscover(GCPApiResource apiResource) {
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
		LOGGER.info("Logging " + "AlertPolicy" + " Discover started :: ProjectId ::: " + projectId);
		try {
			String apiUrl = apiResource.getAPI(projectId, GCPApi.ALERT_POLICY);
			// The task goes to the shared executor, but get() blocks at once, so the caller waits
			// for the first page.
			Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
			GCPPagedResponse response = responseFuture.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				JSONObject responseData = (JSONObject) response.getValue();
				if (responseData.has("alertPolicies")) {
					JSONArray alertPolicies = responseData.getJSONArray("alertPolicies");
					Long accountId = context.getClientContext().getAccountId();
					for (int index = 0; index < alertPolicies.length(); index++) {
						JSONObject alert = alertPolicies.getJSONObject(index);
						// getJSONArray throws if a policy has no conditions key, and that ends the
						// whole discovery through the catch block.
						JSONArray conditions = alert.getJSONArray("conditions");
						for (int index1 = 0; index1 < conditions.length(); index1++) {
							JSONObject conditionThreshold = conditions.getJSONObject(index1).optJSONObject("conditionThreshold");
							// Conditions without a conditionThreshold are skipped, and the
							// user-metric test is a substring match on the extracted metric type.
							if (conditionThreshold != null && getMetricName(conditionThreshold.getString("filter")).contains("logging.googleapis.com/user")) {
								// The policy object itself is enriched and queued, once for each
								// matching condition.
								alert.put("conditionThreshold", conditionThreshold);
								String filter = conditionThreshold.getString("filter");
								String filterName = getMetricName(filter).replace("logging.googleapis.com/user/", "");
								alert.put("filterName", filterName);
								alert.put("foreignLink", String.format("projects/%s/metrics/%s", projectId, filterName));
								// id takes the API resource name before name is overwritten with
								// displayName, so these two puts must keep this order.
								alert.put("id", alert.getString("name"));
								alert.put("kind", "alert#policy");
								alert.put("name", alert.getString("displayName"));
								alert.put("projectId", projectId);
								alert.put("accountUID", accountId);
								alert.put("CLOUD_TYPE", "gcp");
								queue.add(alert);
							}
						}
					}
				}
			} while ((response = response.nextPage()) != null);
			discoverySuccess();
			LOGGER.info("Logging " + "AlertPolicy" + " Discover completed :: ProjectId ::: " + projectId);
		} catch (Exception e) {
			discoveryFailed(e);
		}
	}

	/**
	 * Returns the text after the last double quote. For
	 * metric.type="logging.googleapis.com/user/errors" the pieces are metric.type= and
	 * logging.googleapis.com/user/errors, because String.split drops the trailing empty piece, so
	 * the metric type comes back. The metric therefore has to be the last quoted value, and a
	 * filter with no quotes returns the whole string.
	 */
	private String getMetricName(String filter) {
		String[] filterArr = filter.split("\"");
		return filterArr[filterArr.length - 1];
	}

	private String getMetricUniqueName(String filter, String name) {
		String[] filterArr = filter.split("\"");
		String nameArr[] = name.split("/");
		return nameArr[0] + "/" + nameArr[1] + "/" + "metricDescriptors" + "/" + filterArr[filterArr.length - 1];
	}

}
