/*
 * Lists a project's regions and, for each region and the global location, discovers URL maps,
 * target HTTPS proxies and the SSL policies those proxies reference, queuing each one as a tagged
 * JSON record. addRegionToList is static and also fills the region list for the backend service
 * discovery. discoverResources requests a region's URL maps and proxies concurrently on the
 * context's executor. It then fetches each proxy's SSL policy on the calling thread before queuing
 * the proxy.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.loadbalancer;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SslPolicyDiscovers implements GCPResourceDiscover {
    /**
     * Entries look like "regions/<name>" or "global"; each discoverResources call appends to this
     * list rather than replacing it.
     */
    ArrayList<String> regions = new ArrayList<String>();

    private GCPApiResource apiResource;

    public SslPolicyDiscovers(GCPApiResource apiResource){
        this.apiResource = apiResource;

    }

    /**
     * Adds to the caller's list instead of returning one, so the caller owns the list and any
     * entries already in it remain.
     */
    public static void addRegionToList(String projectId,GCPDiscoverContext context,GCPApiResource apiResource,ArrayList regions){
        // The region names come from the CLOUDNAT listing, built with an empty value for
        // "{regionName}/routers"; each item's "name" gets the "regions/" prefix.
        String apiurl = apiResource.getAPI(projectId,"{regionName}/routers","",GCPApi.CLOUDNAT);
        try {
            GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");
            GCPPagedResponse response = task.call();
            do {
                if (response.isFailure()) {
                    // A failed page becomes an exception so the catch below stops paging; regions
                    // from earlier pages stay, and if the first page fails the list may stay
                    // empty, leaving callers nothing to loop over.
                    throw new IOException("Failure While collecting regionList");
                }
                JSONObject regionData = response.getValue();
                if (regionData.has("items")) {
                    JSONArray regionArray = regionData.getJSONArray("items");
                    for (int j = 0; j < regionArray.length(); j++) {
                        String regionName = regionArray.getJSONObject(j).getString("name");
                        regions.add("regions/" + regionName);
                    }
                }
            /*  add the global location to the list */
                regions.add("global");
            } while ((response = response.nextPage()) != null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("LoadBalancer SSL Policy Discover started :: ProjectId ::: "+projectId);
        addRegionToList(projectId,context,apiResource,regions);
        for (String region : regions) {
            String apiurlmap = this.apiResource.getAPI(projectId,"{location}",region,GCPApi.URLMAP);
            String targeturl = this.apiResource.getAPI(projectId,"{location}",region,GCPApi.TARGETHTTPSPROXIES);
            Future<GCPPagedResponse> urlMapResponse;
            urlMapResponse = context.getExecutorService()
                    .submitTask(new GCPDiscoverResourceTask(apiurlmap, context.getHttpClient(), context.getAuthPolicy(),"GET"));
            Future<GCPPagedResponse> targetResponse;
            // Both listings are submitted before either one is awaited, so the URL map and proxy
            // requests for a region can run at the same time.
            targetResponse = context.getExecutorService()
                    .submitTask(new GCPDiscoverResourceTask(targeturl, context.getHttpClient(), context.getAuthPolicy(),"GET"));
            try {
                Long accountId = context.getClientContext().getAccountId();
                GCPPagedResponse urlMapData = urlMapResponse.get();
                GCPPagedResponse targetData = targetResponse.get();

                // When both fail, the URL map response is the one reported; either failure ends
                // the whole discovery, later regions included.
                if(urlMapData.isFailure() || targetData.isFailure()){
                    discoveryFailed(urlMapData.isFailure() ? urlMapData : targetData);
                    return;
                }
                JSONObject urlMapJson  = urlMapData.getValue();
                JSONObject targetJson = targetData.getValue();
                if(urlMapJson.has("items")){
                    JSONArray urlMapItems = urlMapJson.getJSONArray("items");
                    for(int i = 0 ; i < urlMapItems.length(); i++){

                        JSONObject urlmap = urlMapItems.getJSONObject(i);
                        // Overwrites "name" with the selfLink path after "/v1/", e.g.
                        // "projects/p/global/urlMaps/web", the same form the backend service
                        // records use for loadBalancerName.
                        urlmap.put("name",urlmap.getString("selfLink").substring(urlmap.optString("selfLink").indexOf("/v1/")+4));
                        urlmap.put("projectId", projectId);
                        urlmap.put("region", region);
                        urlmap.put("accountUID",accountId);
                        urlmap.put("CLOUD_TYPE","gcp");
                        queue.add(urlmap);
                    }
                }
                if(targetJson.has("items")){
                    JSONArray targetItems = targetJson.getJSONArray("items");
                    for(int i = 0 ; i < targetItems.length(); i++){
                        JSONObject target = targetItems.getJSONObject(i);
                        target.put("region", region);
                        target.put("projectId", projectId);
                        target.put("accountUID",accountId);
                        target.put("CLOUD_TYPE","gcp");
                        if(target.has("sslPolicy")) {
                            // The task is built from the full sslPolicy link before the field is
                            // trimmed below, so the request still goes to the absolute URL.
                            GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(target.getString("sslPolicy"), context.getHttpClient(), context.getAuthPolicy(),"GET");
                            GCPPagedResponse response = task.call();
                            target.put("sslPolicy",target.optString("sslPolicy").substring(target.optString("sslPolicy").indexOf("/v1/")+4));
                            do {
                                if (response.isFailure()) {
                                    // A failed SSL policy fetch returns at once, so this proxy is
                                    // never queued and the remaining proxies and regions are
                                    // skipped.
                                    discoveryFailed(response);
                                    return;
                                }
                                JSONObject sslPolicyJson = response.getValue();
                                sslPolicyJson.put("projectId",projectId);
                                sslPolicyJson.put("region", region);
                                if(target.has("urlMap")){
                                    target.put("urlMap",target.getString("urlMap").substring(target.getString("urlMap").indexOf("/v1/")+4));
                                    // inUseBy is the last path segment of the trimmed URL map
                                    // link, so "projects/p/global/urlMaps/web" gives "web".
                                    sslPolicyJson.put("inUseBy",target.getString("urlMap").split("/")[target.getString("urlMap").split("/").length-1]);
                                    sslPolicyJson.put("urlMap",target.getString("urlMap"));
                                }
                                sslPolicyJson.put("accountUID",accountId);
                                sslPolicyJson.put("CLOUD_TYPE","gcp");
                                // The policy's own name is replaced by its selfLink path after
                                // "/v1/", matching the trimmed sslPolicy value stored on the
                                // proxy.
                                sslPolicyJson.put("name",sslPolicyJson.optString("selfLink").substring(sslPolicyJson.optString("selfLink").indexOf("/v1/")+4));
                                queue.add(sslPolicyJson);
                            } while ((response = response.nextPage()) != null);

                        }
                        // The proxy is queued after its SSL policy records and carries the trimmed
                        // sslPolicy and urlMap paths.
                        queue.add(target);
                    }
                }

            }catch(Exception e ) {
                    // Exceptions from waiting on the futures or from JSON access are printed, and
                    // the loop goes on to the next region.
                    e.printStackTrace();
            }
        }
                LOGGER.info("LoadBalancer SSL Policy Discover completed :: ProjectId ::: "+projectId);
            }
}
