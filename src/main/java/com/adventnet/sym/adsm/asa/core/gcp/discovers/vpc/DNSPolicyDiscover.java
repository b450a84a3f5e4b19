/*
 * Lists the Cloud DNS policies of one project and adds each policy to the DataQueue with a
 * composite id, account id and cloud type. The single request is submitted to the context's
 * executor and awaited. Only that one response is read; nextPage is never called. Any exception,
 * including one thrown by get, is printed by the catch.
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

public class DNSPolicyDiscover implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public DNSPolicyDiscover(GCPApiResource apiResource) 
    {
        this.apiResource = apiResource; 
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) 
    {
        LOGGER.info("VPC DNSPolicy Discover started :: ProjectId ::: " + projectId);
        String  apiUrl = apiResource.getAPI(projectId, GCPApi.DNSPOLICY);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl,
            context.getHttpClient(), context.getAuthPolicy(),"GET"));

        GCPPagedResponse response;
        try 
        {
            // Blocks until the executor task finishes; a task failure surfaces here as
            // ExecutionException.
            response = res.get();
            Long               accountId               = context.getClientContext().getAccountId();
            JSONObject         responseJSONObject      = response.getValue();
             
             // A response without a policies array adds nothing, and the completion message is
             // still logged.
             if(responseJSONObject.has("policies"))
             {
                JSONArray responseData = responseJSONObject.getJSONArray("policies");
                for(int i=0;i<responseData.length();i++)
                {
                    JSONObject object=responseData.getJSONObject(i);
                    // The API's id is overwritten with a path such as "p1/Policies/default", made
                    // from project and policy name, so policies with the same name in different
                    // projects get different ids.
                    object.put("id",projectId + "/" + "Policies" + "/" + object.getString("name"));
                    object.put("accountUID", accountId);
                    object.put("CLOUD_TYPE","gcp");
                    queue.add(object);
                }
             }
             
            LOGGER.info("VPC DNSPolicy Discover completed :: ProjectId ::: " + projectId);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}
