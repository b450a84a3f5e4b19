/*
 * Lists a project's log sinks page by page and enqueues each one with a project-scoped selfLink,
 * the account, a global region and a kind. For Cloud Storage destinations it also adds a bucket
 * reference as foreignLink. Paging follows nextPage() until it returns null. A failed page stops
 * at once, any exception goes to discoveryFailed(e), and success is reported only after the last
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

public class SinksDiscover implements GCPResourceDiscover {

	private GCPApiResource apiResource;

	public SinksDiscover(GCPApiResource apiResource) {
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
		LOGGER.info("Logging " + "Sinks" + " Discover started :: ProjectId ::: " + projectId);
		try {
			String apiUrl = apiResource.getAPI(projectId, GCPApi.SINKS);
			Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
			GCPPagedResponse response = responseFuture.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				JSONObject sink = (JSONObject) response.getValue();
				if (sink.has("sinks")) {
					JSONArray responseData = sink.optJSONArray("sinks");
					Long accountId = context.getClientContext().getAccountId();
					for (int index = 0; index < responseData.length(); index++) {
						JSONObject sinksData = responseData.getJSONObject(index);
						sinksData.put("accountUID", accountId);
						sinksData.put("region", "global");
						// Project p1 and sink audit give projects/p1/sinks/audit. A sink missing
						// name or destination throws, and that fails the discovery.
						sinksData.put("selfLink", String.format("projects/%s/sinks/%s", projectId, sinksData.getString("name")));
						sinksData.put("kind", "log#sinks");
						sinksData.put("projectId", projectId);
						// For destinations outside Cloud Storage the value is null, and org.json's
						// put with a null value removes the key, so foreignLink is absent rather
						// than null.
						sinksData.put("foreignLink", getBucketName(sinksData.getString("destination")));
						sinksData.put("CLOUD_TYPE", "gcp");
						queue.add(sinksData);
					}
				}
			} while ((response = response.nextPage()) != null);
			discoverySuccess();
			LOGGER.info("Logging " + "Sinks" + " Discover completed :: ProjectId ::: " + projectId);
		} catch (Exception e) {
			discoveryFailed(e);
		}
	}

	/**
	 * storage.googleapis.com/my-bucket gives projects/_/buckets/my-bucket, and the host comparison
	 * ignores case. Only the last path segment is kept, and any destination with another first
	 * segment returns null.
	 */
	private String getBucketName(String des) {
		String[] splitter = des.split("/");
		if (splitter[0].equalsIgnoreCase("storage.googleapis.com")) {
			return "projects/_/buckets/" + splitter[splitter.length - 1];
		} else {
			return null;
		}
	}

}
