/*
 * Lists Logic Apps workflows for a subscription through the Azure API, following nextPage until it
 * returns null. Each workflow is tagged with the account id via addAzureParams and queued.
 * Diagnostic-settings discovery then runs for it synchronously, with the workflow id as its
 * source. The page request runs on the context's executor, but the future is awaited immediately,
 * so the work is sequential.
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

public class LogicAppsWorkflowDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public LogicAppsWorkflowDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue)
    {
        String api = apiSource.listLogicAppsWorkflowApi(subscriptionId);

        try
        {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(api, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            do
            {
                // A failed page stops paging, and workflows from earlier pages remain queued.
                if (azurePagedResponse.isFailure())
                {
                    discoveryFailed(azurePagedResponse);
                    return;
                }
                JSONArray workflowsList = azurePagedResponse.getValue();
                for (int i = 0; i < workflowsList.length(); i++)
                {
                    JSONObject resource = workflowsList.getJSONObject(i);
                    addAzureParams(accountId, resource);
                    dataQueue.add(resource);
                    // The id is read after the workflow is queued. If a workflow has no id,
                    // getString throws, and the listing ends through the generic catch with this
                    // workflow already in the queue.
                    String workflowId = resource.getString("id");
                    new DiagnosticSettingsDiscoverer(apiSource, "logicAppResId").discoverResources(accountId, workflowId, context, dataQueue);
                }
            }
            while ((azurePagedResponse = azurePagedResponse.nextPage()) != null);
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // Both catch branches report the exception alone, without a resource type string.
            discoveryFailed(e);
        }
        catch (Exception e)
        {
            discoveryFailed(e);
        }
    }
}
