/*
 * Lists a project's Kubernetes clusters page by page and queues each cluster. It also queues one
 * record per node pool and one per OAuth scope in the cluster's node config, each tagged with
 * account, project and a kind. Cluster records are rewritten before the child mappers run, so the
 * children link to their cluster through its shortened selfLink. A failed page is reported and
 * ends discovery, and discoverySuccess is called only after every page has been processed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.kubernetes;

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

/**
 * This class is used to discover Kubernetes cluster resource.
 */
public class ClusterDiscover implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public ClusterDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Kubernetes Cluster Discover started :: ProjectId ::: "+projectId);
        try {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.CLUSTER);
            Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject clustersList = response.getValue();
                if (clustersList.has("clusters")) {
                    JSONArray clusterArray = clustersList.getJSONArray("clusters");
                    Long accountId = context.getClientContext().getAccountId();
                    for (int index = 0; index < clusterArray.length(); index++) {
                        JSONObject clusters = clusterArray.getJSONObject(index);
                        // zone stays empty unless the location turns out not to end in a zone
                        // suffix.
                        String zone = "";
                        String region = clusters.getString("zone");
                        int hyphen = region.length() - 2;
                        // The location's second-to-last character decides the case.
                        // "us-central1-a" has '-' there, so region becomes "us-central1" and zone
                        // stays "". "us-central1" does not, so both region and zone take the whole
                        // value. A location shorter than two characters makes charAt throw.
                        region = (region.charAt(hyphen)=='-')?region.substring(0,hyphen):(zone = region);
                        clusters.put("accountUID", accountId);
                        // Strips the API prefix and keeps only the path after it. This must happen
                        // before the child mappers run, since they read the shortened value as
                        // their foreignLink.
                        clusters.put("selfLink", clusters.getString("selfLink").replace("https://container.googleapis.com/v1/",""));
                        clusters.put("projectId", projectId);
                        clusters.put("region", region);
                        clusters.put("zone", zone);
                        clusters.put("kind","kubernetes#clusters");
                        clusters.put("CLOUD_TYPE", "gcp");
                        queue.add(clusters);
                        if (clusters.has("nodePools")) {
                            // The derived region is passed on, so node pools carry their cluster's
                            // region.
                            mapNodePools(projectId, clusters, queue, accountId,region);
                        }
                        if (clusters.has("nodeConfig")) {
                            JSONObject nodeConfig = clusters.getJSONObject("nodeConfig");
                            if (nodeConfig.has("oauthScopes")) {
                                // Only the scopes in the cluster-level nodeConfig are mapped here.
                                mapOauthScopes(projectId, clusters.getString("selfLink"), nodeConfig.getJSONArray("oauthScopes"), queue, accountId);
                            }
                        }
                    }
                }
            } while ((response = response.nextPage()) != null);
            discoverySuccess();
            LOGGER.info("Kubernetes Cluster Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }

    public void mapNodePools(String projectId, JSONObject clusters, DataQueue queue, Long accountId, String region) {
        try {
            // An exception in any pool stops the remaining pools of this cluster and is reported
            // under "clusters#nodes", while pools already queued stay queued.
            JSONArray nodeArray = clusters.getJSONArray("nodePools");
            for (int index = 0; index < nodeArray.length(); index++) {
                JSONObject node = nodeArray.getJSONObject(index);
                node.put("accountUID", accountId);
                node.put("selfLink", node.getString("selfLink").replace("https://container.googleapis.com/v1/",""));
                node.put("foreignLink", clusters.getString("selfLink"));
                node.put("projectId", projectId);
                node.put("region", region);
                node.put("kind", "clusters#nodes");
                node.put("CLOUD_TYPE", "gcp");
                queue.add(node);
            }
        } catch (Exception e) {
            discoveryFailed("clusters#nodes", e);
        }
    }

    /**
     * Builds a new record per scope string, with selfLink joining cluster link and scope; for link
     * "c" and scope "s" it is "c/s". There is no catch here, so a non-string scope throws into
     * discoverResources and ends the whole discovery.
     */
    public void mapOauthScopes(String projectId, String foreignLink, JSONArray oauthScopes, DataQueue queue, Long accountId) {
        for(int index = 0; index < oauthScopes.length(); index++){
            JSONObject oauth = new JSONObject();
            String value = oauthScopes.getString(index);
            oauth.put("projectId", projectId);
            oauth.put("accountUID", accountId);
            oauth.put("selfLink", foreignLink + "/" + value);
            oauth.put("foreignLink", foreignLink);
            oauth.put("oauthScope", value);
            oauth.put("kind", "clusters#oauthscopes");
            oauth.put("CLOUD_TYPE", "gcp");
            queue.add(oauth);
        }
    }

}
