/*
 * Lists Pub/Sub subscriptions for a project, following pagination from a first page fetched
 * through the shared executor. Each subscription is tagged with kind, project, account, a fixed
 * "global" region and cloud type, then added to the queue. A failed page is reported through
 * discoveryFailed and stops discovery without the completion log. An exception is printed and
 * swallowed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.pubsub;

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

public class SubscriptionDiscover implements GCPResourceDiscover {
    private GCPApiResource apiResource;

    public SubscriptionDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("PubSub Subscription Discover started :: ProjectId ::: " + projectId);
        try {
            String apiurl = apiResource.getAPI(projectId, GCPApi.PUBSUBSUBSCRIPTIONS);
            Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            // Blocks until the first page is ready; an interruption or a task exception jumps to
            // the catch below.
            GCPPagedResponse response = res.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    // Stops paging here, so subscriptions queued from earlier pages stay in the
                    // queue.
                    return;
                }
                JSONObject subscriptionsData = response.getValue();
                if (subscriptionsData.has("subscriptions")) {

                    // Read once per page; the same value is set on every subscription of that
                    // page.
                    final Long accountId = context.getClientContext().getAccountId();
                    JSONArray subscriptionsArray = subscriptionsData.getJSONArray("subscriptions");
                    for (int j = 0; j < subscriptionsArray.length(); j++) {
                        JSONObject subscription = subscriptionsArray.getJSONObject(j);
                        subscription.put("kind", "pubsub#subscriptions");
                        subscription.put("projectId", projectId);
                        subscription.put("accountUID", accountId);
                        // Subscriptions get the fixed region "global" rather than one taken from
                        // the response.
                        subscription.put("region","global");
                        subscription.put("CLOUD_TYPE", "gcp");
                        queue.add(subscription);
                    }
                }
            } while ((response = response.nextPage()) != null);
            // Reached only when every page succeeded and no exception occurred.
            LOGGER.info("PubSub Subscription Discover completed :: ProjectId ::: " + projectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
