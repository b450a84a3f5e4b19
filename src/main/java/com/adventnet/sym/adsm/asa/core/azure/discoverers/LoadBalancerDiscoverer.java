/*
 * Lists the load balancers for the given source through the Azure API, page by page. Each balancer
 * is tagged with the account id through addAzureParams, along with every inbound NAT rule and
 * load-balancing rule nested under its properties, and then queued. Each page request is submitted
 * to the context's executor, but the method blocks on the future at once, so pages and balancers
 * are handled strictly in order. After each balancer is queued, diagnostic-settings discovery runs
 * for it synchronously, with the balancer's id as its source.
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

public class LoadBalancerDiscoverer extends AzureResourceDiscoverer
{

    private final AzureApiSource apiSource;

    public LoadBalancerDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, final DataQueue dataQueue)
    {
        String loadBalancersApi = apiSource.listLoadBalancerApi(source);

        try
        {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(loadBalancersApi, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            do
            {
                // A failed page ends the whole listing at that point, and balancers queued from
                // earlier pages stay in the queue.
                if (azurePagedResponse.isFailure())
                {
                    discoveryFailed(azurePagedResponse);
                    return;
                }
                JSONArray loadBalancersList = azurePagedResponse.getValue();
                for (int i = 0; i < loadBalancersList.length(); i++)
                {
                    JSONObject resource = loadBalancersList.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    // The rule objects are tagged in place, so the balancer queued below carries
                    // the tagged rules. getJSONObject throws JSONException when properties is
                    // absent, and that ends in the generic catch.
                    JSONArray inboundNatRulesList = resource.getJSONObject("properties").optJSONArray("inboundNatRules");
                    for (int j = 0; j < inboundNatRulesList.length(); j++)
                    {
                        addAzureParams(accountId, inboundNatRulesList.getJSONObject(j));
                    }
                    JSONArray loadBalancingRulesList = resource.getJSONObject("properties").optJSONArray("loadBalancingRules");
                    for (int j = 0; j < loadBalancingRulesList.length(); j++)
                    {
                        addAzureParams(accountId, loadBalancingRulesList.getJSONObject(j));
                    }
                    dataQueue.add(resource);
                    // This call blocks the loop until diagnostic settings for this balancer are
                    // gathered, so a slow lookup delays the next balancer.
                    new DiagnosticSettingsDiscoverer(apiSource, "loadBalancerResId").discoverResources(accountId, resource.getString("id"), context, dataQueue);
                }
            }
            while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // Failures while waiting on the future and any other exception, including JSON access
            // errors, are both reported under the load balancer resource type.
            discoveryFailed("Microsoft.Network/loadBalancers", e);
        }
        catch (Exception e)
        {
            discoveryFailed("Microsoft.Network/loadBalancers", e);
        }
    }
}
