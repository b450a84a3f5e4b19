/*
 * Lists the VPC firewall rules of one project and adds each rule to the DataQueue, unchanged apart
 * from the account id and cloud type. The request runs on the context's executor and is awaited.
 * Only the first response is read.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.vpc;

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

public class FirewallDiscovers implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public FirewallDiscovers(GCPApiResource apiResource) {
        this.apiResource = apiResource; 
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) 
    {
        LOGGER.info(" VPC Firewall Discover started :: ProjectId ::: " + projectId);
        String apiUrl = apiResource.getAPI(projectId, GCPApi.FIREWALL_RULE);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl,
            context.getHttpClient(), context.getAuthPolicy(), "GET"));
        GCPPagedResponse response;
        try 
        {
            // The account id is read before waiting on the request, so it is the same for every
            // rule queued.
            Long accountId = context.getClientContext().getAccountId();
            response = res.get();
            // getJSONArray throws JSONException when items is absent, for example when the project
            // has no rules; the catch then prints it and the completion message is skipped.
            JSONArray listOfFirewall = response.getValue().getJSONArray("items");
            for(int index=0; index<listOfFirewall.length(); index++)
            {
                JSONObject object = listOfFirewall.getJSONObject(index);
                object.put("accountUID", accountId);
                object.put("CLOUD_TYPE", "gcp");
                queue.add(object);
            }
            LOGGER.info(" VPC Firewall Discover completed :: ProjectId ::: " + projectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
