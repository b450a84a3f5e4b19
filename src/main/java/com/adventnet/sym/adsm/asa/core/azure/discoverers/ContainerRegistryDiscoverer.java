/*
 * Lists container registries page by page and, for each, cuts its id down to the resource group
 * path, lists that group's resources, and records in isDedicatedContainerRegistryGroup whether
 * every listed resource has the registry type. Private endpoint connections are then stamped with
 * account parameters and the registry is queued. Errors in the group lookup are reported but the
 * registry is still queued; errors on the registry listing itself end the run.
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

public class ContainerRegistryDiscoverer extends AzureResourceDiscoverer {

  private final AzureApiSource apiSource;

  public ContainerRegistryDiscoverer(AzureApiSource apiSource) {
    this.apiSource = apiSource;
  }

  @SuppressWarnings({"Duplicates"})
  @Override
  public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
    AzurePagedResponse response;
    String apiUrl = apiSource.listContainerRegistryApi(subscriptionId);
    // Set back to true for each registry below; only the group scan can turn it false.
    Boolean flag = true;
    try {
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));

      response = responseFuture.get();
      while (true) {
        if (response.isFailure()) {
          discoveryFailed(response);
          return;
        }

        JSONArray resources = response.getValue();

        for (int i=0; i<resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            addAzureParams(accountId, resource);
            //reading resource id and extracting additional abstracted resource group id.we will use the additional abstracted resource id to check if the resource is dedicated to containerregistry.
            String resourceId = resource.getString("id");
            StringBuilder stringBuilder = new StringBuilder(resourceId);
            // Example:
            // "/subscriptions/s/resourceGroups/rg/providers/Microsoft.ContainerRegistry/registries/r"
            // becomes "/subscriptions/s/resourceGroups/rg/", the +1 keeping the trailing slash. If
            // "/providers" is absent, lastIndexOf gives -1, so everything from index 0 is deleted
            // and the string is empty.
            StringBuilder builder = stringBuilder.delete(resourceId.lastIndexOf("/providers")+1,resourceId.length());
            String resourceName = builder.toString();
            //calling the list resourcegroup api from the resourceid
            String apiUrl1 = apiSource.listResourceGroupApi(resourceName);
            flag = true;

            try {
                // The group listing is awaited before the next registry is handled, so registries
                // are checked one at a time.
                Future<AzurePagedResponse> responseFuture1 = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl1, context.getHttpClient(), context.getAuthorizationPolicy()));

                AzurePagedResponse response1 = responseFuture1.get();
                while (true) {
                if (response1.isFailure()) {
                    discoveryFailed(response1);
                    // On a failed group page the scan stops with the flag as it stands, so it
                    // remains true unless an earlier page already set it false.
                    break;
                }

                JSONArray resources1 = response1.getValue();

                for (int j=0; j<resources1.length(); j++) {
                    JSONObject resource1 = resources1.getJSONObject(j);
                    //resource group is considered to be a dedicated resource group for a container registry only if all the resources inside it are of type container registry.
                    if(!resource1.getString("type").equals("Microsoft.ContainerRegistry/registries")){
                        flag = false;
                        // This break leaves only the for loop; later pages of the group are still
                        // fetched, but the flag never goes back to true.
                        break;
                    }
                }   
                 response1 = response1.nextPage();
                 if (response1 == null) {
                 break;
                 }
                }
            } catch (ExecutionException | CancellationException | InterruptedException e) {
                // Caught here so a failing group lookup is reported while the registry is still
                // flagged and queued.
                discoveryFailed(e);
            } catch (Exception e) {
                discoveryFailed(e);
            }
            
            resource.put("isDedicatedContainerRegistryGroup", flag);
           
            //getting private endpoints exclusion details
            JSONArray pvtEndpoint = resource.optJSONObject("properties").optJSONArray("privateEndpointConnections");
            if(pvtEndpoint!=null) {
                for (int j = 0; j < pvtEndpoint.length(); j++) {
                        addAzureParams(accountId, pvtEndpoint.getJSONObject(j));
                } 
            }
            
            // Queued after the flag and endpoint stamping are set.
            dataQueue.add(resource);
            
          
         
          
        }

        response = response.nextPage();
        if (response == null) {
          break;
        }
      }
    } catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed(e);
    } catch (Exception e) {
      discoveryFailed(e);
    }
  }

  
}
