/*
 * Lists a subscription's gateway WAF resources and queues each one after tagging it, and every
 * managed rule nested within it, with the cloud type and account id. Nested rules are reached
 * through properties.managedRules.managedRuleSets, then each set's ruleGroupOverrides, then each
 * group's rules. Pages come from one GET task on the context's executor and then from nextPage
 * until it returns null. A failed page is logged and ends discovery. Exceptions are logged without
 * a resource type.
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

public class ApplicationGatewayWAFDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public ApplicationGatewayWAFDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(final Long accountId, final String subscriptionId, final AzureDiscovererContext context, final DataQueue dataQueue) {
        String apiUrl = apiSource.listAppilcationGatewayWAFApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(
                    new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy())
            );

            AzurePagedResponse response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }

                JSONArray resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    // getJSONObject throws a JSONException when "properties" or "managedRules" is
                    // missing; that reaches the generic catch and abandons every remaining
                    // resource and page, whereas a missing "managedRuleSets" just yields null.
                    JSONArray managedRules = resource.getJSONObject("properties").getJSONObject("managedRules").optJSONArray("managedRuleSets");
                    // Putting the null check in each loop condition turns an absent array into
                    // zero iterations; for example, two rule sets where the first has one override
                    // with three rules and the second has none tag three rules.
                    for (int j = 0; managedRules != null && j < managedRules.length(); j++) {
                        JSONObject managedRule = managedRules.getJSONObject(j);
                        JSONArray ruleGroups =  managedRule.optJSONArray("ruleGroupOverrides");
                        for (int k = 0; ruleGroups != null && k < ruleGroups.length(); k++ ) {
                            JSONObject ruleGroup = ruleGroups.getJSONObject(k);
                            JSONArray rules =  ruleGroup.optJSONArray("rules");
                            for (int l = 0; rules != null && l < rules.length(); l++ ) {
                                // Rules are tagged in place and travel inside the parent document
                                // rather than as separate queue entries.
                                addAzureParams(accountId, rules.getJSONObject(l));
                            }
                        }
                    }
                    // The whole resource is queued once, after all its nested rules have been
                    // tagged.
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed(e);
        }
        catch (Exception e) { // Unknown exception
            discoveryFailed(e);
        }
    }
}
