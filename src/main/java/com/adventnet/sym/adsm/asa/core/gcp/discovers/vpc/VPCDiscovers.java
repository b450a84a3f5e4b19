/*
 * Lists the VPC networks of one project and adds each network to the DataQueue. Right after each
 * network, it queues one "vpc#peering" record for each entry in that network's peerings array. The
 * request runs on the context's executor and is awaited. Only the first response is read.
 * Exceptions are printed, and the completion message is logged whether or not one was thrown.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.vpc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPCDiscovers implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public VPCDiscovers(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) 
    {
        LOGGER.info("VPC Discover started :: ProjectId ::: " + projectId);
        String apiUrl = apiResource.getAPI(projectId,GCPApi.VPC);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl,
            context.getHttpClient(), context.getAuthPolicy(),"GET"));
        GCPPagedResponse response;
        try {
            response = res.get();
            // getJSONArray throws JSONException when items is missing; the general catch below
            // prints it, and no networks are queued.
            JSONArray responseData = response.getValue().getJSONArray("items");
            Long accountId = context.getClientContext().getAccountId();
            for(int index = 0; index < responseData.length(); index++)
            {
                JSONObject network = responseData.getJSONObject(index);
                network.put("accountUID", accountId);
                network.put("CLOUD_TYPE","gcp");
                queue.add(network);
                // Peerings are mapped only when present. Each one is linked back through the
                // network's selfLink, which must exist or getString throws.
                if(network.has("peerings"))
                {
                    mapVPCPeering(projectId, network.getJSONArray("peerings"), network.getString("selfLink"), queue, accountId);
                }
            }
        }
        catch(ExecutionException | InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (Exception e) 
        {
            e.printStackTrace();    
        }
        LOGGER.info("VPC Discover completed :: ProjectId ::: " + projectId);
    }

    /**
     * Queues each peering entry as its own global record. networkLink holds the owning network's
     * selfLink, so a reader can join peerings to networks. The peering objects inside the network
     * JSON are changed in place, and the network has already been queued by then.
     */
    private void mapVPCPeering(String projectId, JSONArray peerings, String networkLink, DataQueue queue, Long accountId) 
    {
        for(int index = 0; index < peerings.length(); index++)
        {
            JSONObject peer = peerings.getJSONObject(index);
            peer.put("accountUID", accountId);
            peer.put("networkLink", networkLink);
            peer.put("region", "global");
            peer.put("kind", "vpc#peering");
            peer.put("projectId", projectId);
            peer.put("CLOUD_TYPE", "gcp");
            queue.add(peer);
        }
    } 
}
