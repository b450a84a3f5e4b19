/*
 * Fetches the project's single App Engine application, reshapes its fields and queues it as one
 * app#engine record. An empty response queues nothing but is still reported as success.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.appengine;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONObject;

public class AppDiscover implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public AppDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        try {
            LOGGER.info("App Engine Discover started :: ProjectId ::: "+projectId);
            String apiUrl = apiResource.getAPI(projectId, GCPApi.APP);

            Future<GCPPagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response = responseFuture.get();
            // A failed response goes to discoveryFailed and returns, so discoverySuccess is not
            // called.
            if (response.isFailure()) {
                discoveryFailed(response);
                return;
            }

            JSONObject appData = response.getValue();
            if (!appData.isEmpty()) {
                Long accountId = context.getClientContext().getAccountId();
                String name = appData.getString("name");
                String region = appData.getString("locationId");
                // Only these two location ids get "1" appended. us-central becomes us-central1 and
                // europe-west becomes europe-west1, while an id such as asia-northeast1 is left as
                // it is.
                region = (region.equals("europe-west") || region.equals("us-central")) ? region + "1" : region; //Only these regions required "1"
                // name and id are swapped. name takes the former id value, and id takes the former
                // name, which was saved in a local before this overwrite.
                appData.put("name", appData.getString("id"));
                appData.put("region", region);
                appData.put("id", name);
                appData.put("accountUID", accountId);
                appData.put("kind", "app#engine");
                appData.put("CLOUD_TYPE", "gcp");
                queue.add(appData);
            }
            discoverySuccess();
            LOGGER.info("App Engine Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }
}
