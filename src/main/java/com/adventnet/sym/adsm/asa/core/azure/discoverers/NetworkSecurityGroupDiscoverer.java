/*
 * Lists network security groups for the given source through the Azure API, page by page. For each
 * group, the security rules and default security rules under properties are read by path
 * expression through JSONTraverser. Each of those rules is tagged in place with the account id,
 * and the group itself is tagged and queued, so the queued group holds the tagged rules. The page
 * future is awaited at once, so groups are processed in order.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSecurityGroupDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public NetworkSecurityGroupDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, final DataQueue dataQueue)
    {
        String api = apiSource.listNsgApi(source);
        try
        {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(api, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            do
            {
                // A failed page stops paging, and groups queued from earlier pages stay.
                if (azurePagedResponse.isFailure())
                {
                    discoveryFailed(azurePagedResponse);
                    return;
                }
                JSONArray nsgList = azurePagedResponse.getValue();
                for (int i = 0; i < nsgList.length(); i++)
                {
                    JSONObject resource = nsgList.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    JSONTraverser traverser = new JSONTraverser();
                    // Both rule arrays come from the same group object, so tagging their elements
                    // changes the group that is queued afterwards.
                    JSONArray securityRulesList = (JSONArray) traverser.getValue(resource, "$.properties.securityRules", PropertyType.ARRAY);
                    JSONArray defaultSecurityRulesList = (JSONArray) traverser.getValue(resource, "$.properties.defaultSecurityRules", PropertyType.ARRAY);
                    // Custom rules are tagged first and default rules second. A JSON error on any
                    // rule ends the whole listing through the generic catch.
                    for (int j = 0; j < securityRulesList.length(); j++)
                    {
                        addAzureParams(accountId, securityRulesList.getJSONObject(j));
                    }
                    for (int j = 0; j < defaultSecurityRulesList.length(); j++)
                    {
                        addAzureParams(accountId, defaultSecurityRulesList.getJSONObject(j));
                    }
                    dataQueue.add(resource);
                }
            }
            while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // Wait failures and any other exception are reported under the network security group
            // resource type.
            discoveryFailed("Microsoft.Network/networkSecurityGroups", e);
        }
        catch (Exception e)
        {
            discoveryFailed("Microsoft.Network/networkSecurityGroups", e);
        }
    }
}
