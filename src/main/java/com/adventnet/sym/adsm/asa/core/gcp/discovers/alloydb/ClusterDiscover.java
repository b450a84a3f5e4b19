/*
 * Lists AlloyDB clusters and their instances for one project and queues each one as a tagged JSON
 * object. discoverResources first calls addLocations to fill the locations list. It then pages
 * through the clusters of each location and, for each cluster, makes one more request for that
 * cluster's instances. Clusters and instances both get region, projectId, accountUID and
 * CLOUD_TYPE plus their own kind, and each instance also gets clusterName to link it to its
 * parent.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.alloydb;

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

public class ClusterDiscover implements GCPResourceDiscover {
    private GCPApiResource apiResource;
    /**
     * Filled by addLocations and read by discoverResources; entries are only ever appended here.
     */
    private ArrayList<String> locations=new ArrayList<>();

    public ClusterDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Alloy Db Discover started :: ProjectId ::: "+projectId);

        addLocations(projectId,context);
        for (String location : locations) {
            // The location id with "/clusters" appended goes to getAPI alongside the "{locations}"
            // token to build the cluster URL for that location.
            String apiurl = apiResource.getAPI(projectId, "{locations}",location + "/clusters", GCPApi.ALLOYDB_CLUSTER);
            GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");
            // call() runs on this thread, so locations and their instance lookups are fetched one
            // after another.
            GCPPagedResponse response = task.call();
            try {
                do {
                    // A failed page ends the whole method, not just this location: later locations
                    // are skipped and the completion line is not logged.
                    if (response.isFailure()) {
                        discoveryFailed(response);
                        return;
                    }
                    JSONObject data = response.getValue();
                    if (data.has("clusters")) {
                        JSONArray clusterArray = data.getJSONArray("clusters");
                        for (int i = 0; i < clusterArray.length(); i++) {
                            // The account id is read again for each cluster and is shared with
                            // that cluster's instances.
                            Long accountId = context.getClientContext().getAccountId();
                            JSONObject cluster = clusterArray.getJSONObject(i);
                            cluster.put("region", location);
                            cluster.put("projectId", projectId);
                            cluster.put("accountUID", accountId);
                            cluster.put("kind", "alloyDb#cluster");
                            cluster.put("CLOUD_TYPE", "gcp");
                            queue.add(cluster);
                            // null is passed for the project id, and the cluster's own name with
                            // "/instances" appended supplies the path.
                            String instanceUrl = apiResource.getAPI(null, "projects/{project}/locations/{locations}", cluster.getString("name") + "/instances", GCPApi.ALLOYDB_CLUSTER);
                            GCPDiscoverResourceTask instanceTask = new GCPDiscoverResourceTask(instanceUrl, context.getHttpClient(), context.getAuthPolicy(), "GET");
                            GCPPagedResponse instanceResponse = instanceTask.call();
                            JSONObject instanceData = instanceResponse.getValue();
                            if (instanceData.has("instances")) {
                                JSONArray instanceArray = instanceData.getJSONArray("instances");
                                for (int j = 0; j < instanceArray.length(); j++) {
                                    JSONObject instance = instanceArray.getJSONObject(j);
                                    instance.put("region", location);
                                    instance.put("projectId", projectId);
                                    instance.put("accountUID", accountId);
                                    instance.put("CLOUD_TYPE", "gcp");
                                    instance.put("clusterName",cluster.getString("name"));
                                    instance.put("kind", "alloyDb#instance");
                                    queue.add(instance);
                                }
                            }
                        }

                    }
                    // A null from nextPage() ends paging for this location.
                    response = response.nextPage();
                } while (response != null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        LOGGER.info("Alloy Db Discover completed :: ProjectId ::: "+projectId);
    }

    /**
     * Appends each locationId from every page of the locations listing. The task goes through the
     * executor, but get() blocks, so the list is filled when this returns. A failed page or an
     * exception stops it early and keeps the ids added so far.
     */
    public void addLocations(String projectId,GCPDiscoverContext context){
        String urlString = apiResource.getAPI(projectId, "/{locations}", "", GCPApi.ALLOYDB_CLUSTER);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(urlString, context.getHttpClient(), context.getAuthPolicy(), "GET"));
        try {
            GCPPagedResponse response = res.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject regionData = response.getValue();
                if (regionData.has("locations")) {
                    JSONArray locationArray = regionData.getJSONArray("locations");
                    for (int j = 0; j < locationArray.length(); j++) {
                        String locationId = locationArray.getJSONObject(j).getString("locationId");
                        locations.add(locationId);
                    }
                }
                response = response.nextPage();
            } while (response != null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
