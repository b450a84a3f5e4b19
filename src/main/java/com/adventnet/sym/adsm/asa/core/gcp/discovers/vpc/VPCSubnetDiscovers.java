/*
 * Discovers the VPC subnetworks of one project by requesting the subnet API through the context's
 * executor and walking every page of the response. Each subnetwork object is tagged with the
 * project, the account and the cloud type, then added to the queue for later processing. A failed
 * page ends discovery through discoveryFailed and skips any pages after it.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.vpc;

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

/**
 * API URL :: {@link GCPApi#SUBNET}
 */
public class VPCSubnetDiscovers implements GCPResourceDiscover {

	private GCPApiResource apiResource;
	public VPCSubnetDiscovers(GCPApiResource apiResource) {
		this.apiResource = apiResource;
	}

	@Override
	public void discoverResources(final String projectId, GCPDiscoverContext context, final DataQueue queue) {
		LOGGER.info("VPCSubnet Discover started :: ProjectId ::: "+projectId);
		final String apiUrl = apiResource.getAPI(projectId, GCPApi.SUBNET);

		// The request runs on the shared executor, and res.get() below blocks until the first page
		// arrives.
		Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(
				apiUrl,context.getHttpClient(), context.getAuthPolicy(), "GET"
		));

		try {
			GCPPagedResponse response = res.get();
			do {
				// A failure on any page returns at once, so objects already queued from earlier
				// pages stay queued.
				if(response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				Long accountId = context.getClientContext().getAccountId();
				JSONObject responseData = response.getValue();

				// "items" is an object whose values each carry a "subnetworks" array; values
				// without that array are skipped.
				if(responseData.has("items")) {
					responseData = responseData.getJSONObject("items");
					Iterator it = responseData.keys();
					while(it.hasNext()) {
						String key = (String) it.next();
						JSONObject subnetInfo = (JSONObject) responseData.get(key);
						if(subnetInfo.has("subnetworks")) {
							JSONArray subnetworkList = subnetInfo.getJSONArray("subnetworks");
							for(int itr = 0; itr<subnetworkList.length(); itr++) {
								JSONObject jsonObject = subnetworkList.getJSONObject(itr);
								// These fields are written into the response objects themselves
								// before they are queued.
								jsonObject.put("project", projectId);
								jsonObject.put("accountUID", accountId);
								jsonObject.put("CLOUD_TYPE", "gcp");
								queue.add(jsonObject);
							}
						}
					}
				}
			} while ( (response = response.nextPage()) != null );
			LOGGER.info("VPCSubnet Discover completed :: ProjectId ::: "+projectId);
		} catch (Exception e) {
			// Any exception, including one from res.get(), stops discovery with only a printed
			// stack trace.
			e.printStackTrace();
		}
	}
}
