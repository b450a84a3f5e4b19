/*
 * Builds one synthetic Defender for Cloud resource per subscription and fills it with five
 * configuration sections: settings, pricing, auto-provisioning, security contacts and policy
 * assignments. All five section URLs are requested concurrently on the context's executor and then
 * awaited one by one. Each section's items are gathered across pages into an array stored on the
 * resource under the section key. Policy assignment parameters are then reshaped from an object
 * into an array. The finished resource is tagged and queued once.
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

public class MicrosoftDefenderDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public MicrosoftDefenderDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, DataQueue dataQueue)
    {
        JSONObject resource = new JSONObject();
        resource.put("name", source);
        // For example, source sub1 gives
        // /subscriptions/sub1/providers/Microsoft.Security/MicrosoftDefenderForCloud.
        resource.put("id", "/subscriptions/" + source + "/providers/" + "Microsoft.Security/MicrosoftDefenderForCloud");
        resource.put("type", "Microsoft.Security/MicrosoftDefenderForCloud");

        // Each key is both the section name and the field the gathered array is stored under on
        // the resource.
        JSONObject DEFENDER_CONFIG = new JSONObject();
        DEFENDER_CONFIG.put("Settings", apiSource.listDefenderSettingsApi(source));
        DEFENDER_CONFIG.put("Pricing", apiSource.listDefenderPricingApi(source));
        DEFENDER_CONFIG.put("AutoProvisioning", apiSource.listDefenderAutoProvisioningApi(source));
        DEFENDER_CONFIG.put("SecurityContacts", apiSource.listDefenderSecurityContactApi(source));
        DEFENDER_CONFIG.put("PolicyAssignment", apiSource.listPolicyAssignmentApi(source));
        Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
        // All requests are submitted before any is awaited, so the five calls overlap instead of
        // running back to back.
        DEFENDER_CONFIG.keys().forEachRemaining(key -> futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(DEFENDER_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy()))));

        // HashMap iteration order, not insertion order, decides the order in which sections are
        // awaited.
        for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet())
        {
            try
            {
                JSONArray tempArray = new JSONArray();
                AzurePagedResponse azurePagedResponse = entry.getValue().get();
                do
                {
                    // Using break rather than return stops paging only for this section. Items
                    // gathered so far are still stored under its key, and the remaining sections
                    // are still processed.
                    if (azurePagedResponse.isFailure())
                    {
                        discoveryFailed(azurePagedResponse);
                        break;
                    }
                    JSONObject azurePagedResponseObj = azurePagedResponse.getBody();
                    // List responses carry a value array, and each of its items is tagged and
                    // collected. A body without value is treated as a single object and collected
                    // whole.
                    if (azurePagedResponseObj.has("value"))
                    {
                        JSONArray loadBalancersList = azurePagedResponseObj.optJSONArray("value");
                        for (int j = 0; j < loadBalancersList.length(); j++)
                        {
                            addAzureParams(accountId, loadBalancersList.getJSONObject(j));
                            tempArray.put(loadBalancersList.getJSONObject(j));
                        }
                    }
                    else
                    {
                        addAzureParams(accountId, azurePagedResponseObj);
                        tempArray.put(azurePagedResponseObj);
                    }
                }
                while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
                resource.put(entry.getKey(), tempArray);
            }
            catch (ExecutionException | CancellationException | InterruptedException e)
            {
                // If a section's future throws, that section gets no key on the resource.
                discoveryFailed(e);
            }
            catch (Exception e)
            {
                discoveryFailed(e);
            }
        }
        // Each assignment's parameters object is turned into an array. For example, {p1:{value:5}}
        // becomes [{value:5, param:p1, id:<assignment id>/parameters/p1}], with each entry tagged.
        // An assignment with no parameters gets an empty array.
        for(int i =0;i<resource.optJSONArray("PolicyAssignment").length();i++){
            String PolicyID = resource.optJSONArray("PolicyAssignment").getJSONObject(i).getString("id");
            JSONObject PARAMETER=resource.optJSONArray("PolicyAssignment").getJSONObject(i).optJSONObject("properties").optJSONObject("parameters");
            JSONArray PARAMS = new JSONArray();
            if(PARAMETER != null){
                PARAMETER.keys().forEachRemaining(key ->{
                    JSONObject TEMP = new JSONObject();
                    TEMP.put("value",PARAMETER.optJSONObject(key).opt("value"));
                    TEMP.put("param",key);
                    TEMP.put("id",PolicyID+"/parameters/"+key);
                    addAzureParams(accountId,TEMP);
                    PARAMS.put(TEMP);
                });
            }
            resource.optJSONArray("PolicyAssignment").getJSONObject(i).optJSONObject("properties").put("parameters",PARAMS);
        }
        // The resource is tagged and queued only after every section has been gathered and
        // reshaped.
        addAzureParams(accountId, resource);        
        dataQueue.add(resource);
    }
}
