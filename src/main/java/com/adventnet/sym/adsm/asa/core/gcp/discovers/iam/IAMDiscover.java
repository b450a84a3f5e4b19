/*
 * Fetches the project's IAM data with a POST request and queues each response page as one record
 * tagged "iam#roles" and keyed to the project. The first page is fetched on the context's executor
 * and later pages through nextPage. A failed page is reported and stops the walk, and any
 * exception is reported under the "iam#roles" kind.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * This class is used to discover Identity Access Management resource.
 */
public class IAMDiscover implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public IAMDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("IAM Discover started :: ProjectId ::: "+projectId);
        try {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.IAM);
            // Unlike the list calls of the other discoverers, this request uses POST.
            Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "POST"));
            GCPPagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                Long accountId = context.getClientContext().getAccountId();
                JSONObject iamInfo = response.getValue();
                iamInfo.put("kind","iam#roles");
                // Every page gets the same id: for project "p" it is "p/iam". The project id also
                // serves as both name and foreignLink.
                iamInfo.put("id", projectId + "/" + "iam");
                iamInfo.put("foreignLink", projectId);
                iamInfo.put("name", projectId);
                iamInfo.put("projectId", projectId);
                iamInfo.put("accountUID", accountId);
                iamInfo.put("region", "global");
                iamInfo.put("CLOUD_TYPE","gcp");
                // The whole page object is queued as it is, plus the added fields, without being
                // split into individual roles.
                queue.add(iamInfo);
            } while ((response = response.nextPage()) != null);
            LOGGER.info("IAM Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            discoveryFailed("iam#roles", e);
        }
    }

}
