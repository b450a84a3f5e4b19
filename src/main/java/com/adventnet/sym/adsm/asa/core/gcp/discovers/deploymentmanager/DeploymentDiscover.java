/*
 * Lists the Deployment Manager deployments of one project with a single paged request run through
 * the context's executor. Each deployment gets a name taken from its selfLink, plus fixed type,
 * project, account, cloud and "global" region fields, and is then put on the queue. A failed page
 * response is reported through discoveryFailed and ends discovery. Any exception is only printed,
 * and the completion log is then skipped.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.deploymentmanager;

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

public class DeploymentDiscover implements GCPResourceDiscover {
    private GCPApiResource apiResource;
    public DeploymentDiscover(GCPApiResource apiResource){
        this.apiResource = apiResource;
    }
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("DeploymentManager Discover started :: ProjectId ::: "+projectId);
        try {
            String apiurl = apiResource.getAPI(projectId, GCPApi.DEPLOYMENTMANAGER);
            Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            // get() blocks until the task finishes; its failures land in the catch at the end.
            GCPPagedResponse response = res.get();
            do{
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject object = response.getValue();
                if (object.has("deployments")) {
                    Long accountId = context.getClientContext().getAccountId();
                    JSONArray deploymentArray = object.getJSONArray("deployments");
                    for (int j = 0; j < deploymentArray.length(); j++) {
                        JSONObject deployment = deploymentArray.getJSONObject(j);
                        // The name is the part of selfLink after the first "/v2/", so
                        // ".../deploymentmanager/v2/projects/p1/global/deployments/d1" becomes
                        // "projects/p1/global/deployments/d1". A missing selfLink gives "", and
                        // substring(3) then throws, which ends discovery through the catch.
                        deployment.put("name", deployment.optString("selfLink").substring(deployment.optString("selfLink").indexOf("/v2/")+4));
                        deployment.put("kind","deploymentmanager#deployment");
                        deployment.put("projectId",projectId);
                        deployment.put("accountUID",accountId);
                        deployment.put("CLOUD_TYPE","gcp");
                        // Deployments have no region in this data, so every one is tagged
                        // "global".
                        deployment.put("region","global");
                        queue.add(deployment);
                    }
                }
            } while((response=response.nextPage())!=null);
            LOGGER.info("DeploymentManager Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            // Only the stack trace is printed; discoveryFailed is not called on this path.
            e.printStackTrace();
        }
    }
}
