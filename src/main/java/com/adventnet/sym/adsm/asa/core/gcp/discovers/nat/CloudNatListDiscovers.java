/*
 * Lists Cloud NAT configurations for a project in two passes: addRegionToList first fills the
 * shared regions field from one paged request, then discoverResources makes one paged request per
 * collected region. Each entry under an item's "nats" array is tagged with region, project,
 * account and a composed path name, then added to the queue. A failed page response is reported
 * through discoveryFailed and ends the whole discovery. An exception is printed and skips only the
 * current region.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.nat;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudNatListDiscovers implements GCPResourceDiscover {

    /**
     * Filled by addRegionToList and read by index in discoverResources; names are only appended,
     * and a name listed twice is queried twice.
     */
    ArrayList<String> regions = new ArrayList<>();
    private GCPApiResource apiResource;

    public CloudNatListDiscovers(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context,
            DataQueue queue) {
        LOGGER.info("NAT Discover started :: ProjectId ::: " + projectId);
        // Must run first, because the loop bound is the size of the list this call fills.
        addRegionToList(projectId, context);
        for (int regionIdx = 0; regionIdx < regions.size(); regionIdx++) {
            String apiurl = this.apiResource.getAPI(projectId, "{regionName}",regions.get(regionIdx),GCPApi.CLOUDNAT);
            GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");

            // Runs synchronously on the calling thread, unlike the region lookup, which goes
            // through the executor.
            GCPPagedResponse response = task.call();
            try {
                do {
                    if (response.isFailure()) {
                        discoveryFailed(response);
                        // Leaves the whole method, so remaining regions are not requested and the
                        // completion message is not logged.
                        return;
                    }
                    JSONObject data = response.getValue();
                    if (data.has("items")) {
                        final Long accountId = context.getClientContext().getAccountId();
                        JSONArray items = data.getJSONArray("items");
                        for (int itemidx = 0; itemidx < items.length(); itemidx++) {
                            JSONObject object= items.getJSONObject(itemidx);
                            if(object.has("nats")) {
                                JSONArray natArray= object.getJSONArray("nats");
                                for(int j=0; j<natArray.length();j++){
                                    JSONObject natJSONObject=natArray.getJSONObject(j);
                                    natJSONObject.put("region", regions.get(regionIdx));
                                    natJSONObject.put("kind", "compute#nat");
                                    // Replaces the short NAT name with a path: for project "p1",
                                    // region "us-central1" and NAT "n1" it becomes
                                    // "projects/p1/region/us-central1/nat/n1". getString throws if
                                    // "name" is missing, and the catch below then skips the rest
                                    // of this region.
                                    natJSONObject.put("name", "projects/" + projectId + "/" + "region" + "/" +regions.get(regionIdx)+"/nat/" + natJSONObject.getString("name"));
                                    natJSONObject.put("projectId",projectId);
                                    natJSONObject.put("accountUID", accountId);
                                    natJSONObject.put("CLOUD_TYPE", "gcp");
                                    queue.add(natJSONObject);

                                }
                            }

                        }
                    }
                }while((response=response.nextPage())!=null);
            } catch (Exception e) {
                // The catch sits inside the region loop, so an exception abandons only the current
                // region's remaining pages, and the loop moves on to the next region.
                e.printStackTrace();
            }
        }
        LOGGER.info("NAT Discover completed :: ProjectId ::: " + projectId);
    }
    public void addRegionToList(String projectId, GCPDiscoverContext context){
        String apiurl = this.apiResource.getAPI(projectId, "{regionName}/routers", "", GCPApi.CLOUDNAT);
        // Submitted to the shared executor and awaited with get, so this method blocks until the
        // first page arrives.
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
        try{
            GCPPagedResponse response = res.get();
            do{
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject regionData = response.getValue();
                if (regionData.has("items")){
                    JSONArray regionArray = regionData.getJSONArray("items");
                    for (int j = 0; j < regionArray.length(); j++) {
                        // getString throws if an item lacks "name", which ends collection with the
                        // names gathered so far.
                        String regionName = regionArray.getJSONObject(j).getString("name");
                        regions.add(regionName);
                    }
                }
              }while((response=response.nextPage())!=null); 
        }catch (Exception e) {
            // Any exception, including an interruption or an execution failure from get, is
            // printed and swallowed, leaving the regions list with whatever was added before it.
            e.printStackTrace();
        }
    }
}
