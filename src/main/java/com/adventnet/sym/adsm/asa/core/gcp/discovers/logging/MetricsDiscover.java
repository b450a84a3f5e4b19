/*
 * Lists a project's log-based metrics page by page and enqueues each one with a project-scoped id,
 * the account, a global region and a kind. Pages are followed through nextPage() until it returns
 * null. A failed page reports failure and returns, and records from earlier pages stay queued. Any
 * exception is reported through discoveryFailed(e), and success is reported only after the last
 * page.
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

public class MetricsDiscover implements GCPResourceDiscover {

	private GCPApiResource apiResource;

	public MetricsDiscover(GCPApiResource apiResource) {
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
		LOGGER.info("Logging " + "Metrics" + " Discover started :: ProjectId ::: " + projectId);
		try {
			String apiUrl = apiResource.getAPI(projectId, GCPApi.METRIC);
			Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
			GCPPagedResponse response = responseFuture.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				JSONObject metrics = (JSONObject) response.getValue();
				// A page without a metrics key adds nothing, but paging continues.
				if (metrics.has("metrics")) {
					JSONArray responseData = metrics.optJSONArray("metrics");
					Long accountId = context.getClientContext().getAccountId();
					for (int index = 0; index < responseData.length(); index++) {
						JSONObject metricsData = responseData.getJSONObject(index);
						// Project p1 and metric errors give projects/p1/metrics/errors.
						// AlertPolicyDiscover stores the same string as foreignLink for a policy
						// on that metric.
						metricsData.put("id", String.format("projects/%s/metrics/%s", projectId, metricsData.getString("name")));
						metricsData.put("accountUID", accountId);
						metricsData.put("region", "global");
						metricsData.put("projectId", projectId);
						// Removes every space character but no other whitespace, so metric.type =
						// "x" becomes metric.type="x". getString throws if a metric has no filter,
						// and that fails the whole discovery.
						metricsData.put("filter", metricsData.getString("filter").replaceAll(" ", ""));
						metricsData.put("kind", "project#metrics");
						metricsData.put("CLOUD_TYPE", "gcp");
						queue.add(metricsData);
					}
				}
			} while ((response = response.nextPage()) != null);
			discoverySuccess();
			LOGGER.info("Logging " + "Metrics" + " Discover completed :: ProjectId ::: " + projectId);
		} catch (Exception e) {
			discoveryFailed(e);
		}
	}

}
