/*
 * Lists network interfaces for the given source through the Azure API, following nextPage until it
 * returns null. Each interface is tagged with the account id via addAzureParams and queued as it
 * is read, with no nested objects handled. The page future is awaited immediately, so the work
 * runs sequentially.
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

public class NetworkInterfaceDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public NetworkInterfaceDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, final DataQueue dataQueue)
    {
        String api = apiSource.listNicApi(source);
        try
        {
            // Submitting the task and then calling get blocks this thread until the first page
            // returns.
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(api, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            do
            {
                // A failed page ends discovery, and interfaces queued from earlier pages remain.
                if (azurePagedResponse.isFailure())
                {
                    discoveryFailed(azurePagedResponse);
                    return;
                }
                JSONArray interfaces = azurePagedResponse.getValue();
                for (int i = 0; i < interfaces.length(); i++)
                {
                    // getJSONObject throws if an entry is not an object, which falls into the
                    // generic catch.
                    JSONObject resource = interfaces.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    dataQueue.add(resource);

                }
            }
            while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // Failures are reported under the network interface resource type, whether they come
            // from the future or from JSON access.
            discoveryFailed("Microsoft.Network/networkInterfaces", e);
        }
        catch (Exception e)
        {
            discoveryFailed("Microsoft.Network/networkInterfaces", e);
        }
    }
}
