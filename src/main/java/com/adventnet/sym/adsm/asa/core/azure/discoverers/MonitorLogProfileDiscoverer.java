/*
 * Lists Azure Monitor log profiles for the given source through the Azure API and follows pages
 * until nextPage returns null. Each profile is tagged with the account id via addAzureParams and
 * queued as it is read. The page request runs on the context's executor, but it is awaited right
 * away, so profiles are handled in order.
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

public class MonitorLogProfileDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public MonitorLogProfileDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, DataQueue dataQueue)
    {
        String api = apiSource.listMonitorLogProfileApi(source);
        try
        {
            // The future is awaited right after submission, so this call blocks until the first
            // page arrives.
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(api, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            do
            {
                // A failed page stops the listing, and profiles already queued from earlier pages
                // are kept.
                if (azurePagedResponse.isFailure())
                {
                    discoveryFailed(azurePagedResponse);
                    return;
                }
                JSONArray logProfileList = azurePagedResponse.getValue();
                for (int i = 0; i < logProfileList.length(); i++)
                {
                    // getJSONObject throws JSONException if an entry is not an object, which ends
                    // the listing in the generic catch.
                    JSONObject resource = logProfileList.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                }
            }
            while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // Both kinds of exception are reported with the exception alone.
            discoveryFailed(e);
        }
        catch (Exception e)
        {
            discoveryFailed(e);
        }
    }
}
