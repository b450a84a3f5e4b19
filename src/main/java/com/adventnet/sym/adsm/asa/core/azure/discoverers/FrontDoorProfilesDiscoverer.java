/*
 * Lists Azure Front Door profiles in a subscription page by page and queues each profile. The
 * first page comes from a task on the context's executor, and later pages come from nextPage until
 * it returns null. Each profile and each entry of its frontendEndpoints array are tagged with the
 * account parameters before the profile is queued, so the endpoints are stored inside their
 * profile.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrontDoorProfilesDiscoverer extends AzureResourceDiscoverer{
    private final AzureApiSource apiSource;

	public FrontDoorProfilesDiscoverer(AzureApiSource apiSource){
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId,String subscriptionId,AzureDiscovererContext context,DataQueue dataQueue){
		String apiUrl = apiSource.listAzureFrontDoorProfilesApi(subscriptionId);
		try{
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse response = responseFuture.get();
            do{
            // A failed page is reported and ends the whole discovery, so no pages after it are
            // read.
            if(response.isFailure()){
                discoveryFailed(response);
                return;
            }
            JSONArray resources = response.getValue();
            for(int i = 0;i < resources.length();i++){
                JSONObject resource = resources.getJSONObject(i);
                addAzureParams(accountId, resource);

                // resource lvl
                JSONArray array1 = resource.getJSONObject("properties").getJSONArray("frontendEndpoints");
                
                // Each profile must carry properties.frontendEndpoints; getJSONArray throws when
                // it is absent, and the generic catch below then ends discovery for the
                // subscription.
                for(int j=0;j<array1.length();j++){

                    JSONObject frontendEndpoint = array1.getJSONObject(j);

                    addAzureParams(accountId, frontendEndpoint);
                }


                // Queued only after its endpoints are tagged, so consumers see the nested entries
                // already stamped.
                dataQueue.add(resource);
            }
        }while ((response = response.nextPage()) != null);
    }
    catch(ExecutionException| CancellationException| InterruptedException e){
        discoveryFailed(e);
        }
    catch (Exception e){
       discoveryFailed(e);
        }
    }

}
