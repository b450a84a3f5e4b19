/*
 * Lists the Dataproc clusters of one project region by region, adds account, name, resource path,
 * region and type fields to each cluster object, and puts it on the queue. The region list comes
 * from the context, is copied and filtered, and each remaining region gets its own paged request
 * built by apiResource. Pages are read through nextPage until it returns null. A failed page
 * response is reported through discoveryFailed and ends the whole method, while an exception only
 * ends its own region and the loop moves on.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.dataproc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataprocDiscover implements GCPResourceDiscover {
    /**
     * Builds each region's request URL from the project, the region and GCPApi.DATAPROC.
     */
    private GCPApiResource apiResource;
    public DataprocDiscover(GCPApiResource apiResource){
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId,GCPDiscoverContext context,DataQueue queue){
        LOGGER.info("Dataproc Discover started :: ProjectId ::: "+projectId);
        // The names below are removed from the copy only, so the list returned by the context
        // keeps every name it had.
        List<String> regions = new ArrayList<>(GCPDiscoverContext.getRegionList()); //create copy of the regions list
        // Multi-region and continental location names are dropped, so no Dataproc request is built
        // for them; removeAll drops every copy of a matching name and ignores names that are not
        // in the list.
        regions.removeAll(Arrays.asList("us,nam3,nam4,nam5,nam6,nam7,nam8,nam9,nam10,nam11,nam12,nam13,nam14,nam15,nam-eur-asia1,nam-eur-asia3,europe,eu,eur3,eur4,eur5,eur6,EMEA,APAC,asia,asia1,in".split(",")));
        // Three more single region names are excluded in the same way.
        regions.removeAll(Arrays.asList("us-east7,africa-south1,me-central2".split(",")));
        for(int index = 0; index< regions.size(); index++) {
            try {
                String region = regions.get(index);
                String apiUrl = apiResource.getAPI(projectId, "{location}",region, GCPApi.DATAPROC);
                GCPPagedResponse response;
                if(index == 0) { //first region goes through the executor, the rest are called directly
                    Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl,context.getHttpClient(),context.getAuthPolicy(),"GET"));
                    // get() blocks until the task finishes; an ExecutionException or
                    // InterruptedException goes to the catch below and only this region is
                    // skipped.
                    response = responseFuture.get();
                }
                else {
                    response = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET").call();
                }
                do {
                    // Returning here skips every later region and also discoverySuccess and the
                    // completion log.
                    if (response.isFailure()) {
                        discoveryFailed(response);
                        return;
                    }
                    JSONObject jsonObject = response.getValue();
                    if (jsonObject.has("clusters")) {
                        JSONArray clusters = jsonObject.getJSONArray("clusters");
                        Long accountId = context.getClientContext().getAccountId();
                        for (int itr = 0; itr < clusters.length(); itr++) {
                            JSONObject clusterInfo = clusters.getJSONObject(itr);
                            // getString throws if clusterName is missing, which ends this region
                            // through the catch and leaves its later clusters unqueued.
                            String name = clusterInfo.getString("clusterName");
                            clusterInfo.put("accountUID", accountId);
                            clusterInfo.put("name", name);
                            // For project "p1", region "us-central1" and cluster "c1" this gives
                            // "projects/p1/regions/us-central1/clusters/c1".
                            clusterInfo.put("selfLink", String.format("projects/%s/regions/%s/clusters/%s", projectId, region, name));
                            clusterInfo.put("region", region);
                            clusterInfo.put("kind", "cloud#dataproc");
                            clusterInfo.put("CLOUD_TYPE", "gcp");
                            queue.add(clusterInfo);
                        }
                    }
                }  while ((response =  response.nextPage()) != null);
            }catch (Exception e){
                // The exception is reported and the for loop goes on with the next region.
                discoveryFailed(e);
            }
        }
        // Reached after the last region, even when some regions ended with an exception.
        discoverySuccess();
        LOGGER.info("Dataproc Discover completed :: ProjectId ::: "+projectId);
    }
}
