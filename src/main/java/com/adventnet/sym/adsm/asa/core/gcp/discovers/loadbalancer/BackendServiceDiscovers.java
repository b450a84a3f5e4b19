/*
 * Discovers the backend services that URL maps route to, one region at a time, and puts each
 * backend service on the data queue along with any CDN policy it carries. discoverResources first
 * fills the regions list through SslPolicyDiscovers.addRegionToList. It then lists each region's
 * URL maps on the context's executor and follows every service link found in path rules, path
 * matcher defaults and URL map defaults. Each link that names a backend service is fetched on the
 * calling thread and handed to addBackendService, which tags the result and queues it.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.loadbalancer;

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

public class BackendServiceDiscovers implements GCPResourceDiscover {
    /**
     * Holds entries such as "regions/<name>" and "global"; each discoverResources call appends to
     * it, and this class never clears it.
     */
    ArrayList<String> regions = new ArrayList<String>();

    private GCPApiResource apiResource;

    public BackendServiceDiscovers(GCPApiResource apiResource){
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("LoadBalancer BackendService Discover started :: ProjectId ::: " + projectId);
        SslPolicyDiscovers.addRegionToList(projectId,context,apiResource,regions);
        Long accountId = context.getClientContext().getAccountId();
        for(String region : regions) {
            // The region entry replaces the "{location}" placeholder, so one URL map listing is
            // requested per entry, the global location included.
            String apiurlmap = this.apiResource.getAPI(projectId,"{location}",region,GCPApi.URLMAP);
            Future<GCPPagedResponse> urlMapResponse;
            urlMapResponse = context.getExecutorService()
                       .submitTask(new GCPDiscoverResourceTask(apiurlmap,context.getHttpClient(),context.getAuthPolicy(),"GET"));
            try {
                // Blocks until the listing task finishes; each region is submitted only after the
                // previous one is done, so regions are not listed in parallel.
                GCPPagedResponse response = urlMapResponse.get();
            do {
                // A failed page ends the whole discovery, not just this region, and the completion
                // log at the end is skipped.
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject urlMapJson  = response.getValue();
                if(urlMapJson.has("items")) {
                   JSONArray urlMapItems = urlMapJson.getJSONArray("items");
                   for (int j = 0; j < urlMapItems.length(); j++) {
                       JSONObject urlmap = urlMapItems.getJSONObject(j);
                       if (urlmap.has("pathMatchers")) {
                           JSONArray pathMatchers = urlmap.getJSONArray("pathMatchers");
                           for (int i = 0; i < pathMatchers.length(); i++) {
                               JSONObject pathRule = pathMatchers.getJSONObject(i);
                               if (pathRule.has("pathRules")) {
                                   JSONArray pathRuleArray = pathRule.getJSONArray("pathRules");
                                   for (int k = 0; k < pathRuleArray.length(); k++) {
                                       JSONObject path = pathRuleArray.getJSONObject(k);
                                       // A backend service reached from several rules or URL maps
                                       // is fetched and queued once per reference, because nothing
                                       // here records which services were already seen.
                                       if (path.has("service")) {
                                           String backendServiceurl = path.getString("service");
                                           // Only links containing "/backendServices/" are
                                           // fetched; any other service link is ignored.
                                           if (backendServiceurl.contains("/backendServices/")) {
                                               GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(backendServiceurl, context.getHttpClient(), context.getAuthPolicy(),"GET");
                                               // call() runs the request on this thread, so the
                                               // walk waits for each backend service fetch before
                                               // it continues.
                                               GCPPagedResponse response1 = task.call();
                                               if (response1.isFailure()) {
                                                   discoveryFailed(response1);
                                                   return;
                                               }
                                               // The URL map's selfLink, not its name, is passed as
                                               // urlMapName; addBackendService trims it to a
                                               // relative path.
                                               this.addBackendService(projectId,region,urlmap.getString("selfLink"),response1,queue,accountId);
                                           }
                                       }
                                   }
                               }
                               // Checked after the path rules, so a matcher's default service is
                               // queued after the services its rules name.
                               if (pathRule.has("defaultService")) {
                                   String backendServiceurl = pathRule.getString("defaultService");
                                   if (backendServiceurl.contains("/backendServices/")) {
                                       GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(backendServiceurl, context.getHttpClient(), context.getAuthPolicy(),"GET");
                                       GCPPagedResponse response1 = task.call();
                                       if (response1.isFailure()) {
                                           discoveryFailed(response1);
                                           return;
                                       }
                                       this.addBackendService(projectId,region,urlmap.getString("selfLink"),response1,queue,accountId);
                                   }
                               }
                           }
                       }
                           // The URL map's own default service applies even when the map has no
                           // path matchers, which is why this check sits outside that branch.
                           if (urlmap.has("defaultService")) {
                               String backendServiceurl = urlmap.getString("defaultService");
                               if (backendServiceurl.contains("/backendServices/")) {
                                   GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(backendServiceurl, context.getHttpClient(), context.getAuthPolicy(),"GET");
                                   GCPPagedResponse response1 = task.call();
                                   if (response1.isFailure()) {
                                       discoveryFailed(response1);
                                       return;
                                   }
                                   this.addBackendService(projectId, region, urlmap.getString("selfLink"), response1,queue,accountId);
                               }
                       }
                   }
                }
            }while ((response = response.nextPage()) != null);
          }catch (Exception e){
                // Any exception, such as a JSON error from a missing field or a failed wait on the
                // future, is printed, and the loop moves on to the next region.
                e.printStackTrace();
            }
        }
        LOGGER.info("LoadBalancer BackendService Discover completed :: ProjectId ::: " + projectId);
    }
    /**
     * Tags a fetched backend service with its project, region, owning URL map, account and cloud
     * type, and queues it. When the service has a CDN policy, that policy is queued as a separate
     * record.
     */
    public void addBackendService(String projectId,String region,String urlMapName,GCPPagedResponse backendServiceResponse,DataQueue queue,long accountId){
        try {
            // Keeps everything after "/v1/", so ".../compute/v1/projects/p/global/urlMaps/web"
            // becomes "projects/p/global/urlMaps/web"; without "/v1/", indexOf gives -1 and only
            // the first three characters are dropped.
            urlMapName = urlMapName.substring(urlMapName.indexOf("/v1/") + 4);
        JSONObject backendServiceJson = backendServiceResponse.getValue();
        // Responses of any other kind are skipped; a missing "kind" makes getString throw, the
        // catch below absorbs it, and nothing is queued.
        if(backendServiceJson.getString("kind").equals("compute#backendService")){
            backendServiceJson.put("projectId",projectId);
            backendServiceJson.put("region",region);
            // keep only the part of the self link after "compute/v1/"
            backendServiceJson.put("selfLink",backendServiceJson.optString("selfLink").substring(backendServiceJson.optString("selfLink").indexOf("compute")+11));
            backendServiceJson.put("loadBalancerName",urlMapName);
            backendServiceJson.put("accountUID",accountId);
            backendServiceJson.put("CLOUD_TYPE","gcp");
            queue.add(backendServiceJson);
            if(backendServiceJson.has("cdnPolicy")) {

                // cdnPolicy is the object nested inside backendServiceJson, so the fields set
                // below also appear inside that backend service record.
                JSONObject cdnPolicy = backendServiceJson.getJSONObject("cdnPolicy");
                cdnPolicy.put("projectId", projectId);
                cdnPolicy.put("region", region);
                // The id joins the trimmed URL map path and the service name:
                // "projects/p/global/urlMaps/web" and "api" give
                // "projects/p/global/urlMaps/webapi-cdn", so the same service behind two URL maps
                // gets two ids.
                cdnPolicy.put("id", urlMapName + backendServiceJson.getString("name") + "-cdn");
                cdnPolicy.put("name", backendServiceJson.getString("name") + "-cdn");
                cdnPolicy.put("backendServiceId", backendServiceJson.getString("id"));
                cdnPolicy.put("kind", "compute#backendservicecdnpolicy");
                cdnPolicy.put("accountUID",accountId);
                cdnPolicy.put("CLOUD_TYPE","gcp");
                queue.add(cdnPolicy);
            }
        }
    }catch (Exception e){
            // A JSON error here, such as a missing "name" or "id", is printed and ends this
            // record's handling; a record already queued stays queued.
            e.printStackTrace();
        }
    }
}
