/*
 * Discovers AKS managed clusters in a subscription page by page, adds each cluster's profile data,
 * gives every agent pool profile an id, and queues the cluster. The cluster list and the profile
 * request both run as tasks on the context's executor with the context's authorization policy.
 * Pages follow nextPage until it returns null, and a failed cluster page ends the discovery. A
 * failed profile request leaves only that field partial or unset.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class KubernetesDiscoverer extends AzureResourceDiscoverer{
	private final AzureApiSource apiSource;

	public KubernetesDiscoverer(AzureApiSource apiSource){
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId,String subscriptionId,AzureDiscovererContext context,DataQueue dataQueue){
		String apiUrl = apiSource.listKubernetesManagedClustersApi(subscriptionId);
		try{
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse response = responseFuture.get();
            do{
            if(response.isFailure()){
                discoveryFailed(response);
                return;
            }
            JSONArray resources = response.getValue();
            for(int i = 0;i < resources.length();i++){
                JSONObject resource = resources.getJSONObject(i);
                addAzureParams(accountId, resource);

            // Maps the field name "UpdatedProfiles" to a URL built from the cluster's full id;
            // each entry in this object is fetched concurrently and stored under its key.
            JSONObject AKS_CONFIG=new JSONObject();
            AKS_CONFIG.put("UpdatedProfiles",apiSource.listAksClustersProfileApi(resource.getString("id")));

            Map<String,Future<AzurePagedResponse>> futures = new HashMap<>();

            // Every request is submitted before any is awaited.
            AKS_CONFIG.keys().forEachRemaining(key -> {
                Future future = futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(AKS_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy())));
            });

            for(Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {

                try{
                    JSONArray tempArray=new JSONArray();
                    AzurePagedResponse response1 = entry.getValue().get();
                    // A failed page breaks only this field's paging loop, and the field is still
                    // stored with the pages read so far.
                    do{
                    if(response1.isFailure()){
                        discoveryFailed(response1);
                        break;
                    }
                    JSONObject responseObj1 = response1.getBody();
                    // Bodies holding a "value" array are flattened into one array across pages;
                    // any other body is appended whole.
                    if(responseObj1.has("value")){
                        JSONArray resources1 = responseObj1.optJSONArray("value");
                        for(int j=0;j< resources1.length();j++){

                            addAzureParams(accountId, resources1.getJSONObject(j));
                           tempArray.put(resources1.getJSONObject(j));
                        }
                    }
                    else{
                        addAzureParams(accountId,responseObj1);
                        tempArray.put(responseObj1);
                    }
                }while ((response1 = response1.nextPage()) != null);
                    resource.put(entry.getKey(),tempArray);
                }
                catch(ExecutionException| CancellationException| InterruptedException e){
                    discoveryFailed(e);
                }
                catch (Exception e){
                    discoveryFailed(e);
                }
            }
             // Each cluster must carry properties.agentPoolProfiles, or getJSONArray throws and
             // the outer catch ends the discovery. Each profile gets the id cluster id +
             // "/agentPoolProfiles" + its index, with no separator before the index, so for
             // cluster C the third profile gets "C/agentPoolProfiles2".
             for(int j=0;j<resource.getJSONObject("properties").getJSONArray("agentPoolProfiles").length();j++){
                resource.getJSONObject("properties").getJSONArray("agentPoolProfiles").getJSONObject(j).put("id",new StringBuilder().append(resource.getString("id")).append("/").append("agentPoolProfiles").append(j).toString());
            }
                // Queued after the profile data and the agent pool ids have been added.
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
