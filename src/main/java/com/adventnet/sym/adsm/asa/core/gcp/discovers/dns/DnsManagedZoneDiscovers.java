/*
 * Lists the Cloud DNS managed zones of one project with a single paged request run through the
 * context's executor. Each zone's name is prefixed with "managedZones/", fixed project, account,
 * cloud and "global" region fields are added, and the zone is put on the queue. Pages are read
 * through nextPage until it returns null. Exceptions raised while reading the pages are printed,
 * and the completion log is then skipped.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.dns;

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

public class DnsManagedZoneDiscovers implements GCPResourceDiscover {
    private GCPApiResource apiResource;
    public DnsManagedZoneDiscovers(GCPApiResource apiResource){
        this.apiResource=apiResource;
    }
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("DNS ManagedZone Discover started :: ProjectId ::: "+projectId);
        String apiurl = apiResource.getAPI(projectId, GCPApi.DNSMANAGEDZONES);
        // The URL is built and the task submitted before the try, so an exception from either of
        // these leaves discoverResources to its caller.
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
        try {
            GCPPagedResponse response = res.get();
            do{
                JSONObject managedZoneData = response.getValue();
                if (managedZoneData.has("managedZones")) {
                    Long accountId = context.getClientContext().getAccountId();
                    JSONArray managedZoneArray = managedZoneData.getJSONArray("managedZones");
                    for (int j = 0; j < managedZoneArray.length(); j++) {
                        JSONObject managedZone = managedZoneArray.getJSONObject(j);
                        // "zone1" becomes "managedZones/zone1"; getString throws if name is
                        // missing, and that ends discovery through the catch.
                        managedZone.put("name","managedZones/" + managedZone.getString("name"));
                        managedZone.put("projectId",projectId);
                        managedZone.put("accountUID",accountId);
                        managedZone.put("CLOUD_TYPE","gcp");
                        managedZone.put("region","global");
                        queue.add(managedZone);
                    }
                }
            }while ((response = response.nextPage()) != null);
            LOGGER.info("DNS ManagedZone Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            // Only the stack trace is printed; no discoveryFailed call is made here.
            e.printStackTrace();
        }
    }
}
