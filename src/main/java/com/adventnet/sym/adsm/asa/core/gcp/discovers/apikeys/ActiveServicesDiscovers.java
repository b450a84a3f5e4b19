/*
 * Lists the services from the project's active services endpoint, following every page. Each
 * service object is queued after being tagged with accountUID, a kind of service#enabledlist and
 * CLOUD_TYPE.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.apikeys;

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

public class ActiveServicesDiscovers implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public ActiveServicesDiscovers(GCPApiResource apiResource){
        this.apiResource=apiResource;
    }
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue){
        LOGGER.info("Active Service Discover started :: ProjectId ::: "+projectId);

        String apiurl=apiResource.getAPI(projectId, GCPApi.ACTIVESERVICES);
        // The request is submitted to the context's executor, but get() below blocks, so the
        // method stays synchronous.
        Future<GCPPagedResponse> res=context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl,context.getHttpClient(),context.getAuthPolicy(),"GET"));
        try {
            GCPPagedResponse response= res.get();
            do {
                // A failed page stops discovery at once; services already queued from earlier
                // pages stay in the queue.
                if(response.isFailure()){
                    discoveryFailed(response);
                    return;
                }
                JSONObject mainData=response.getValue();
                if(mainData.has("services")){
                    // The account id is read once per page and shared by every service on that
                    // page.
                    Long accountId = context.getClientContext().getAccountId();
                    JSONArray serivceArray=mainData.getJSONArray("services");
                    for(int i=0;i<serivceArray.length();i++){
                        JSONObject jsonObject=serivceArray.getJSONObject(i);
                        jsonObject.put("accountUID", accountId);
                        jsonObject.put("kind", "service#enabledlist");
                        jsonObject.put("CLOUD_TYPE", "gcp");
                        queue.add(jsonObject);

                    }
                }
                // Paging stops when nextPage() returns null.
                response= response.nextPage();
            }while(response!=null);
            LOGGER.info("Active Service Discover completed :: ProjectId ::: " + projectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
