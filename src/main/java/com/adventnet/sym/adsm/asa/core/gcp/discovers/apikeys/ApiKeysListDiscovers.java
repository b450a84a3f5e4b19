/*
 * Pages through the project's API keys listing and queues each key after tagging it with kind
 * api#keyslist, projectId, accountUID and CLOUD_TYPE. The region is taken from the key's resource
 * name, and the name is then shortened to drop the global location segment.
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

public class ApiKeysListDiscovers implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public ApiKeysListDiscovers(GCPApiResource apiResource){
        this.apiResource=apiResource;
    }
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue){
        LOGGER.info("Api Keys Discover started :: ProjectId ::: "+projectId);

        String apiurl=apiResource.getAPI(projectId,GCPApi.APIKEYS);
        Future<GCPPagedResponse> res=context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl,context.getHttpClient(),context.getAuthPolicy(),"GET"));
        try {
            GCPPagedResponse response= res.get();
            do {
                // A failed page returns before discoverySuccess is called.
                if(response.isFailure()){
                    discoveryFailed(response);
                    return;
                }
                JSONObject mainData=response.getValue();
                if(mainData.has("keys")){
                    Long accountId = context.getClientContext().getAccountId();
                    JSONArray apiKeysArray=mainData.getJSONArray("keys");
                    for(int i=0;i<apiKeysArray.length();i++){
                        JSONObject jsonObject=apiKeysArray.getJSONObject(i);
                        jsonObject.put("kind", "api#keyslist");
                        jsonObject.put("projectId", projectId);
                        jsonObject.put("accountUID", accountId);
                        // Splitting on "/" puts the location at index 3. For
                        // projects/p1/locations/global/keys/k1 the parts are projects, p1,
                        // locations, global, so region becomes global. A name with fewer than four
                        // segments throws, and discovery ends through the catch below.
                        jsonObject.put("region", jsonObject.getString("name").split("/")[3]);
                        // Only names in the global location are shortened.
                        // projects/p1/locations/global/keys/k1 becomes projects/p1/keys/k1, while
                        // keys in other locations keep their full name.
                        jsonObject.put("name",jsonObject.getString("name").replace("locations/global/",""));
                        jsonObject.put("CLOUD_TYPE", "gcp");
                        queue.add(jsonObject);

                    }
                }
                response= response.nextPage();
            }while(response!=null);
            LOGGER.info("Api Keys Discover completed :: ProjectId ::: " + projectId);
            // Reached only after every page has been handled without a failure or an exception.
            discoverySuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
