/*
 * Lists Cloud Spanner instances for one project and adds each one to the DataQueue, after
 * attaching project, region, kind, account and cloud-type fields. The first request runs on the
 * context's executor and is awaited at once. The do-while then follows nextPage until it returns
 * null. A failed page is passed to discoveryFailed and ends the run, and any exception thrown on
 * the way is printed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.spanner;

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

public class SpannerInstanceDiscover implements GCPResourceDiscover {

    /**
     * Turns a project id and an API constant into the request URL; set once by the constructor.
     */
    private GCPApiResource apiResource;

    public SpannerInstanceDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Spanner Instance Discover started :: ProjectId ::: " + projectId);
        String apiurl = apiResource.getAPI(projectId, GCPApi.SPANNERINSTANCE);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl,
            context.getHttpClient(), context.getAuthPolicy(),"GET"));
        GCPPagedResponse response;
        try {
            // Blocks until the executor has fetched the first page, so the method returns only
            // after every page has been handled.
            response = res.get();
            JSONObject data;
            do {
                if (response.isFailure())
                {
                    discoveryFailed(response);
                    return;
                }
                data = response.getValue();
                // A page without an instances array adds nothing, but paging still goes on to the
                // next page.
                if (data.has("instances")) {
                    Long accountId = context.getClientContext().getAccountId();
                    JSONArray instanceArray = data.getJSONArray("instances");
                    for (int i = 0; i < instanceArray.length(); i++) {
                    JSONObject instance = instanceArray.getJSONObject(i);
                    instance.put("projectId", projectId);
                    if (instance.has("config")) {
                        // The region is the last path segment of config; for example
                        // ".../instanceConfigs/regional-us-central1" splits to
                        // ["regional","us","central1"] and becomes "us-central1".
                        String[] config = instance.getString("config").split("/");
                        String[] region = config[config.length - 1].split("-");
                        if (region[0].equals("regional")) {
                            instance.put("region", region[region.length - 2] + "-" + region[region.length - 1]);
                        } else {
                            // Any config segment that does not start with "regional" is stored
                            // whole as the region, for example "nam3".
                            instance.put("region", config[config.length - 1]);
                        }
                    }
                    // Each record gets a fixed kind, so downstream code can tell Spanner instances
                    // apart from other queued JSON objects.
                    instance.put("kind", "spanner#instance");
                    instance.put("accountUID", accountId);
                    instance.put("CLOUD_TYPE", "gcp");
                    queue.add(instance);
                    }
                }
            } 
            while ((response = response.nextPage()) != null);
            LOGGER.info("Spanner Instance Discover completed :: ProjectId ::: " + projectId);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
