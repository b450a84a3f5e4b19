/*
 * Lists Front Door WAF policies in a subscription page by page and queues each policy. Pages come
 * from a task on the context's executor and then from nextPage until it returns null, and a failed
 * page ends the discovery. Before a policy is queued, its managed rule sets, their rule group
 * overrides and the rules inside those overrides are each tagged with the account parameters in
 * place, so the whole three-level tree is stored inside the policy record.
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

public class FrontDoorWAFDiscoverer extends AzureResourceDiscoverer {
    
    private final AzureApiSource apiSource;

    public FrontDoorWAFDiscoverer(AzureApiSource apiSource){

        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId,String subscriptionId,AzureDiscovererContext context,DataQueue dataQueue){
        String apiUrl = apiSource.listAzureFrontDoorWAFPoliciesApi(subscriptionId);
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

                // resource level 1
                JSONArray array1 =resource.getJSONObject("properties").optJSONObject("managedRules").optJSONArray("managedRuleSets");
                // managedRuleSets may be missing; optJSONArray returns null in that case, and the
                // check then skips straight to queuing the policy.
                if(array1!=null){

                for(int j=0;j<array1.length();j++){

                    JSONObject managedRuleSet = array1.getJSONObject(j);

                    // resource level 2
                    JSONArray array2 = managedRuleSet.optJSONArray("ruleGroupOverrides");
                    // Rule group overrides are optional for each rule set, so a set without them
                    // is tagged and the loop moves on.
                    if(array2!=null){

                    for(int k=0;k<array2.length();k++){

                        JSONObject ruleGroupOverride = array2.getJSONObject(k);

                        // resource level 3
                        JSONArray array3 = ruleGroupOverride.optJSONArray("rules");
                        // Overrides may list no rules; when the array is absent only the override
                        // itself is tagged.
                        if(array3!=null){

                        for(int m=0;m<array3.length();m++){

                            JSONObject rule = array3.getJSONObject(m);

                            addAzureParams(accountId, rule);
                        }
                    }
                        // Tagging runs innermost first: the rules, then their override, and
                        // finally the rule set.
                        addAzureParams(accountId, ruleGroupOverride);
                    }
                }

                    addAzureParams(accountId, managedRuleSet);

                }
                }

                // Queued once per policy, carrying every nested level that was tagged above.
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
