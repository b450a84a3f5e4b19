/*
 * Lists network watchers for the given source and then fetches the flow logs of each watcher. Each
 * watcher is tagged with the account id via addAzureParams and queued, and a flow-log request for
 * it is submitted right away, so those requests overlap with the rest of the loop. The flow-log
 * futures are then awaited in submission order. Each flow log gets its parent watcher's id added,
 * and is then tagged and queued. Only the first response of the watcher listing is read.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkWatcherDiscoverer extends AzureResourceDiscoverer
{
    private final AzureApiSource apiSource;

    public NetworkWatcherDiscoverer(AzureApiSource apiSource)
    {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String source, AzureDiscovererContext context, final DataQueue dataQueue)
    {
        String api = apiSource.listNetworkWatcherApi(source);
        try
        {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(api, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse azurePagedResponse = responseFuture.get();
            // Only a failed watcher listing is reported this way. Flow-log responses are read
            // without this check.
            if (azurePagedResponse.isFailure())
            {
                discoveryFailed(azurePagedResponse);
                return;
            }
            JSONArray networkWatcherList = azurePagedResponse.getValue();
            // The two lists stay in step: index i of flowLogsFutureList belongs to the watcher id
            // at index i of networkWatchersIdList.
            List<Future<AzurePagedResponse>> flowLogsFutureList = new ArrayList<>(networkWatcherList.length());
            List<String> networkWatchersIdList = new ArrayList<>();
            for (int i = 0; i < networkWatcherList.length(); i++)
            {
                JSONObject resource = networkWatcherList.getJSONObject(i);
                String id = resource.getString("id");
                networkWatchersIdList.add(id);
                addAzureParams(accountId, resource);
                dataQueue.add(resource);
                // Because i always equals the current list size, add(i, …) appends, which keeps
                // the two lists aligned.
                flowLogsFutureList.add(i , context.getExecutorService().submitTask(new AzureGetResourceTask(apiSource.listFlowLogsApi(id), context.getHttpClient(), context.getAuthorizationPolicy())));
            }
            for (Future<AzurePagedResponse> flowLogsFuture : flowLogsFutureList)
            {
                // indexOf recovers this future's position so its watcher id can be found. For
                // example, the second future submitted maps to the second watcher's id.
                int idx = flowLogsFutureList.indexOf(flowLogsFuture);
                azurePagedResponse = flowLogsFuture.get();

                JSONArray flowLogsList = azurePagedResponse.getValue();
                for (int j = 0; j < flowLogsList.length(); j++)
                {
                    JSONObject flowLog = flowLogsList.getJSONObject(j);
                    // The parent watcher id is written onto each flow log before tagging, so the
                    // log can be related back to its watcher after queuing.
                    flowLog.put("networkWatcherId", networkWatchersIdList.get(idx));
                    addAzureParams(accountId, flowLog);
                    dataQueue.add(flowLog);
                }
            }
        }
        catch (ExecutionException | CancellationException | InterruptedException e)
        {
            // An exception from any flow-log future stops the remaining gathering, while watchers
            // and flow logs already queued stay in the queue.
            discoveryFailed("Microsoft.Network/networkWatchers",e);
        }
        catch (Exception e)
        {
            discoveryFailed("Microsoft.Network/networkWatchers",e);
        }
    }
}
