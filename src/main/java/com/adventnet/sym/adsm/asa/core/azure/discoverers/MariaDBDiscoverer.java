/*
 * Lists MariaDB servers for the given source through the Azure API, following pages until nextPage
 * returns null. Each server is tagged with the account id via addAzureParams, and so is each of
 * its private endpoint connections when present. The server is then queued. The page future is
 * awaited at once, so servers are processed in page order.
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

public class MariaDBDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public MariaDBDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, DataQueue dataQueue)
    {
        String api = apiSource.listMariaDBServerApi(source);
        try
        {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(api, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            do
            {
                // A failed page returns immediately, and servers from earlier pages stay queued.
                if (azurePagedResponse.isFailure())
                {
                    discoveryFailed(azurePagedResponse);
                    return;
                }
                JSONArray serversList = azurePagedResponse.getValue();
                for (int i = 0; i < serversList.length(); i++)
                {
                    JSONObject resource = serversList.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    // getJSONObject throws if a server has no properties, which aborts the listing
                    // through the generic catch.
                    JSONArray privateEndpointConnectionsList = resource.getJSONObject("properties").optJSONArray("privateEndpointConnections");
                    // optJSONArray gives null when the server has no privateEndpointConnections
                    // array, and such a server is queued without any nested tagging.
                    if (privateEndpointConnectionsList != null)
                    {
                        for (int j = 0; j < privateEndpointConnectionsList.length(); j++)
                        {
                            addAzureParams(accountId, privateEndpointConnectionsList.getJSONObject(j));
                        }
                    }
                    dataQueue.add(resource);
                }
            }
            while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // Executor and wait failures are reported the same way as any other exception.
            discoveryFailed(e);
        }
        catch (Exception e)
        {
            discoveryFailed(e);
        }
    }
}
