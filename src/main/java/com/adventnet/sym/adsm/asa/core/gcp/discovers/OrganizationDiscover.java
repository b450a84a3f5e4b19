/*
 * Lists the organizations visible to the account through the Cloud Resource Manager v1beta1 API,
 * page by page, tags each with kind, account id, a global region and cloud type, and queues it.
 * After each page it requests the IAM policy of every organization on that page with a POST to the
 * v3 getIamPolicy endpoint and queues that policy, linked to its organization by foreignLink. Each
 * request is submitted to the context's executor and awaited at once, so the calls run one after
 * another.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationDiscover implements GCPResourceDiscover {

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue dataQueue) {
		LOGGER.info("Organization Discover Started ::" + " ProjectId ::: " + projectId);
		try {

			Future<GCPPagedResponse> res = context.getExecutorService()
					.submitTask(new GCPDiscoverResourceTask("https://cloudresourcemanager.googleapis.com/v1beta1/organizations",
							context.getHttpClient(), context.getAuthPolicy(), "GET"));
			GCPPagedResponse response = res.get();
			do {
				// A failed page ends the whole discovery without discoverySuccess; items from
				// earlier pages stay in the queue.
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				JSONObject organizationInfo = response.getValue();
				Long accountUid = context.getClientContext().getAccountId();
				// A page without an organizations array adds nothing, but paging still continues.
				if (organizationInfo.has("organizations")) {
					JSONArray organizationResourceArray = organizationInfo.getJSONArray("organizations");
					for (int index = 0; index < organizationResourceArray.length(); index++) {
						JSONObject jsonObj = organizationResourceArray.getJSONObject(index);
						jsonObj.put("kind", "organization#info");
						jsonObj.put("accountUID", accountUid);
						jsonObj.put("region", "global");
						jsonObj.put("CLOUD_TYPE", "gcp");
						dataQueue.add(jsonObj);
					}
					// IAM policies are fetched for this page's organizations before the next page
					// is requested.
					organizationIamDiscoverer(context, organizationResourceArray, dataQueue, accountUid);
				}
			} while ((response = response.nextPage()) != null);
			discoverySuccess();
			LOGGER.info("Organization Discover completed ::" + " ProjectId ::: " + projectId);
		} catch (Exception e) {
			// Interruption, execution and JSON errors are only printed here, and discoverySuccess
			// is skipped.
			e.printStackTrace();
		}
	}

	public void organizationIamDiscoverer(GCPDiscoverContext context, JSONArray organizationResourceArray,
			DataQueue dataQueue, Long accountUid) {	
		for (int index = 0; index < organizationResourceArray.length(); index++) {
			JSONObject jsonObj = organizationResourceArray.getJSONObject(index);
			// This read sits outside the try, so an organization without organizationId throws
			// back into discoverResources and stops the remaining lookups.
			String organizationId = jsonObj.getString("organizationId");
			String organizationIamUrl = "https://cloudresourcemanager.googleapis.com/v3/organizations/{organization}:getIamPolicy"
					.replace("{organization}", organizationId);
			try {
				Future<GCPPagedResponse> res = context.getExecutorService()
						.submitTask(new GCPDiscoverResourceTask(organizationIamUrl,
								context.getHttpClient(), context.getAuthPolicy(), "POST"));
				GCPPagedResponse response = res.get();
				if (response.isFailure()) {
					discoveryFailed("service#policy", response);
					// A failed policy response returns at once, so later organizations on this
					// page get no policy request.
					return;
				}
				JSONObject pageObject = response.getValue();
				pageObject.put("kind", "service#policy");
				// foreignLink ties the policy item to its organization id for later matching.
				pageObject.put("foreignLink", organizationId);
				pageObject.put("accountUID", accountUid);
				pageObject.put("CLOUD_TYPE", "gcp");
				dataQueue.add(pageObject);
				discoverySuccess("service#policy");
			} catch (Exception e) {
				// An exception, unlike a failed response, is logged and the loop moves on to the
				// next organization.
				discoveryFailed("service#policy", e);
			}

		}

	}

}
