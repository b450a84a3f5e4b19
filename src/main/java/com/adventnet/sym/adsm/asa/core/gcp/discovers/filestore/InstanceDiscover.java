/*
 * Discovers Filestore instances in two steps. First, addLocationToList asks for the project's
 * locations and appends their IDs to the locations field. Then discoverResources calls each
 * location's instances URL on the calling thread, reading every page. Each instance gets project,
 * region, optional zone, type, account and cloud fields and is put on the queue. The region and
 * zone are chosen by how many dash-separated parts the location ID has.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.filestore;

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

public class InstanceDiscover implements GCPResourceDiscover {
    private GCPApiResource apiResource;
    /**
     * Filled by addLocationToList and read by the loop in discoverResources, so that call must
     * come first.
     */
    ArrayList<String> locations = new ArrayList<String>();
    public InstanceDiscover(GCPApiResource apiResource){
        this.apiResource=apiResource;
    }
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("FileStore Instance Discover started :: ProjectId ::: "+projectId);
        // If this lookup fails or throws, the loop works with whatever IDs the list already holds.
        addLocationToList(projectId,context);
        for(String location : locations) {
            String apiurl = apiResource.getAPI(projectId, "{location}",location,GCPApi.FILESTOREINSTANCE);
            GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");
            // call() runs the request on this thread. It is outside the try, so an exception from
            // it leaves discoverResources.
            GCPPagedResponse response = task.call();
            try {
                do{
                    if (response.isFailure()) {
                        discoveryFailed(response);
                        // Returning here skips the remaining locations and the completion log.
                        return;
                    }
                    JSONObject data = response.getValue();
                    if (data.has("instances")) {
                        Long accountId = context.getClientContext().getAccountId();
                        JSONArray items = data.getJSONArray("instances");
                        for (int itemidx = 0; itemidx < items.length(); itemidx++) {
                            JSONObject object = items.getJSONObject(itemidx);
                            object.put("projectId",projectId);
                            // "us-central1" has two parts and is stored as the region only.
                            // "us-central1-a" has three, so its region becomes "us-central1" and
                            // its zone the full ID.
                            String[] locationSplit = location.split("-");
                            if(locationSplit.length<3){
                                object.put("region", location);
                            }
                            else {
                                object.put("region", locationSplit[0] + "-" + locationSplit[1]);
                                object.put("zone", location);
                            }
                            object.put("kind","filestore#instance");
                            object.put("accountUID",accountId);
                            object.put("CLOUD_TYPE","gcp");
                            queue.add(object);
                        }
                    }
                }while ((response = response.nextPage()) != null);
            }catch (Exception e){
                // Only this location is abandoned; the for loop goes on with the next one.
                e.printStackTrace();
            }
        }
        LOGGER.info("FileStore Instance Discover completed :: ProjectId ::: "+projectId);
    }

    /**
     * Gets the location list through the executor, passing an empty string where the
     * "{location}/instances/" segment goes, and appends every locationId it finds to locations. A
     * failed page is reported through discoveryFailed, and exceptions are only printed.
     */
    public void addLocationToList(String projectId,GCPDiscoverContext context){
        String apiurl = apiResource.getAPI(projectId,"{location}/instances/","",GCPApi.FILESTOREINSTANCE);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
        try {
            GCPPagedResponse response = res.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject locationData = response.getValue();
                if (locationData.has("locations")) {
                    JSONArray locationArray = locationData.getJSONArray("locations");
                    for (int j = 0; j < locationArray.length(); j++) {
                        // getString throws if locationId is absent, which stops reading further
                        // entries and pages; IDs added before that point stay in the list.
                        String locationId = locationArray.getJSONObject(j).getString("locationId");
                        locations.add(locationId);
                    }
                }
            }while ((response = response.nextPage()) != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
