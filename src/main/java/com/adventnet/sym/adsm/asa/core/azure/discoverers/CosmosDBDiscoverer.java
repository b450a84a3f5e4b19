/*
 * Lists Cosmos DB accounts page by page and, for each, fetches its Defender advanced threat
 * protection setting through the executor and stores it as an array under
 * CosmosDBAdvancedThreatProtection. Private endpoint connections and virtual network rules inside
 * properties are stamped via addAzureParams before the account is queued. The fetched protection
 * entries are stored without stamping. A failed account page or any exception escaping the loops
 * is passed to discoveryFailed and ends the run.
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

public class CosmosDBDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public CosmosDBDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }


    @SuppressWarnings({"Duplicates"})
    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        AzurePagedResponse response;

        // URL for the subscription-wide account listing that drives the outer paging loop.
        String apiUrl = apiSource.listCosmosDBApi(subscriptionId);

        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));

            response = responseFuture.get();
            while (true) {
                // A failed account page ends the run; accounts queued from earlier pages stay
                // queued.
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }

                JSONArray resources = response.getValue();

                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    addAzureParams(accountId, resource);

                    // Maps the output key to a URL built from the account id; each key becomes one
                    // sub-fetch whose result is stored on the account under that key.
                    JSONObject COSMOSDB_CONFIG = new JSONObject();
                    COSMOSDB_CONFIG.put("CosmosDBAdvancedThreatProtection", apiSource.listDefenderAdvancedThreatProtectionApi(resource.getString("id")));

                    Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
                    // Every task is submitted before any is awaited, so several keys would be
                    // fetched in parallel.
                    COSMOSDB_CONFIG.keys().forEachRemaining(key -> futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(COSMOSDB_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy()))));

                    for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {
                        try {
                            JSONArray tempArray = new JSONArray();
                            AzurePagedResponse response1 = entry.getValue().get();
                            // Pages through the sub-fetch: elements of a "value" array are
                            // collected one by one, otherwise the whole body is one entry.
                            while (true) {
                                if (response1.isFailure()) {
                                    // After reporting, control falls through to the store, so the
                                    // key is set with whatever pages were collected, possibly
                                    // none.
                                    discoveryFailed(response1);
                                } else {
                                    JSONObject responseObj = response1.getBody();
                                    if (responseObj.has("value")) {
                                        JSONArray resources1 = responseObj.optJSONArray("value");
                                        for (int j = 0; j < resources1.length(); j++) { //loops through value key
                                            tempArray.put(resources1.getJSONObject(j));
                                        }
                                    } else {
                                        tempArray.put(responseObj);
                                    }
                                    // A non-null next page loops again; null leads to the store
                                    // and break.
                                    response1 = response1.nextPage();
                                    if (response1 != null) {
                                        continue;
                                    }
                                }
                                resource.put(entry.getKey(), tempArray);
                                break;
                            }
                        } catch (ExecutionException | CancellationException | InterruptedException e) {
                            // If get or the paging throws, the key is left unset and the account
                            // is still stamped and queued.
                            discoveryFailed(e);
                        } catch (Exception e) {
                            discoveryFailed(e);
                        }

                    }


                    // getJSONObject throws if properties is missing; the outer catch then reports
                    // it and ends the run, so later accounts are not queued.
                    JSONArray pvtEndpoint = resource.getJSONObject("properties").optJSONArray("privateEndpointConnections");
                    if (pvtEndpoint != null) {
                        for (int j = 0; j < pvtEndpoint.length(); j++) {
                            addAzureParams(accountId, pvtEndpoint.getJSONObject(j));

                        }
                    }

                    // Virtual network rules are stamped the same way as the endpoint connections;
                    // a missing array is skipped.
                    JSONArray vnRules = resource.getJSONObject("properties").optJSONArray("virtualNetworkRules");
                    if (vnRules != null) {
                        for (int j = 0; j < vnRules.length(); j++) {
                            addAzureParams(accountId, vnRules.getJSONObject(j));
                        }
                    }

                    // Queued only after the sub-fetch and all stamping for this account are done.
                    dataQueue.add(resource);
                }

                // A null next page means the account listing is complete.
                response = response.nextPage();
                if (response == null) {
                    break;
                }
            }
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed(e);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }

}
