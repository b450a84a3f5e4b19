/*
 * Lists CDN profiles in a subscription page by page and, for each entry whose kind is "cdn",
 * attaches its endpoints and, inside each endpoint, a custom domain list, then adds the enriched
 * profile to the data queue. Every HTTP call is an AzureGetResourceTask submitted to the context's
 * executor, and the code blocks on each Future before moving on. Sub-fetch results are written
 * into the profile JSON under their config key, so the endpoint list must be stored before the
 * endpoint loop reads it back. Failures go to the inherited discoveryFailed; a failed profile page
 * ends the run.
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

public class CDNDiscoverer extends AzureResourceDiscoverer {

    /**
     * Builds the profile, endpoint and custom domain URLs, and is also handed to
     * DiagnosticSettingsDiscoverer for each endpoint.
     */
    private final AzureApiSource apiSource;

    public CDNDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @SuppressWarnings({"Duplicates"})
    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        // Holds the current page of profiles; it is replaced by nextPage until nextPage returns
        // null.
        AzurePagedResponse response;

        String apiUrl = apiSource.listCDNProfileApi(subscriptionId);

        try {
            // The first page is fetched through the shared executor and awaited at once; an
            // InterruptedException or ExecutionException from get lands in the outer catch.
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));

            response = responseFuture.get();
            while (true) {
                // A failed page stops discovery entirely: profiles queued from earlier pages stay
                // queued, but later pages are never fetched.
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }

                JSONArray resources = response.getValue();

                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    // Only profiles whose kind is exactly "cdn" are enriched and queued; all
                    // others are skipped. getString throws if kind is missing, and the outer catch
                    // then reports it and ends the run.
                    if (resource.getString("kind").equals("cdn")) {
                        String CDNId = resource.getString("id");
                        addAzureParams(accountId, resource);
                        // Maps an output key to the URL whose results are stored under that key on
                        // the profile; each key added here becomes one more sub-fetch.
                        JSONObject CDN_CONFIG = new JSONObject();
                        CDN_CONFIG.put("CDNEndpoints", apiSource.listCDNEndpointApi(CDNId));

                        Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
                        // All tasks are submitted before any is awaited, so with several keys the
                        // requests run in parallel.
                        CDN_CONFIG.keys().forEachRemaining(key -> futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(CDN_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy()))));


                        for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {
                            try {
                                JSONArray tempArray = new JSONArray();
                                AzurePagedResponse response1 = entry.getValue().get();
                                // Pages through one sub-fetch into tempArray: a body with a
                                // "value" array contributes each element, otherwise the whole body
                                // is one entry, and every collected object is stamped with
                                // addAzureParams.
                                while (true) {
                                    if (response1.isFailure()) {
                                        // After reporting, control falls through to the store
                                        // below, so the key is still set with whatever was
                                        // collected so far, possibly an empty array.
                                        discoveryFailed(response1);
                                    } else {
                                        JSONObject responseObj = response1.getBody();
                                        if (responseObj.has("value")) {
                                            JSONArray resources1 = responseObj.optJSONArray("value");
                                            for (int j = 0; j < resources1.length(); j++) { //loops through value key
                                                addAzureParams(accountId, resources1.getJSONObject(j));
                                                tempArray.put(resources1.getJSONObject(j));
                                            }
                                        } else {
                                            addAzureParams(accountId, responseObj);
                                            tempArray.put(responseObj);
                                        }
                                        // A non-null next page loops again; null means the last
                                        // page was read, which leads to the store and break.
                                        response1 = response1.nextPage();
                                        if (response1 != null) {
                                            continue;
                                        }
                                    }
                                    resource.put(entry.getKey(), tempArray);
                                    break;
                                }
                            } catch (ExecutionException | CancellationException | InterruptedException e) {
                                discoveryFailed(e);
                            } catch (Exception e) {
                                discoveryFailed(e);
                            }

                        }



                        // Reads back the endpoint array stored under CDNEndpoints above; if that
                        // key was never set, getJSONArray throws and the outer catch ends the
                        // whole run.
                        for (int j = 0; j < resource.getJSONArray("CDNEndpoints").length(); j++) {
                            JSONObject resource1 = resource.getJSONArray("CDNEndpoints").getJSONObject(j);
                            //diagnostic setting api
                            new DiagnosticSettingsDiscoverer(apiSource, "cdnResId").discoverResources(accountId, resource1.getString("id"), context, dataQueue);

                            JSONObject ENDPOINT_CONFIG = new JSONObject();
                            // The custom domain URL is built from the profile id CDNId.
                            ENDPOINT_CONFIG.put("CDNCustomDomains", apiSource.listCDNEndpointCustomDomainApi(CDNId));

                            Map<String, Future<AzurePagedResponse>> futures1 = new HashMap<>();
                            // As with the profile sub-fetches, every task is submitted before the
                            // loop below waits on them.
                            ENDPOINT_CONFIG.keys().forEachRemaining(key -> futures1.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(ENDPOINT_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy()))));

                            for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures1.entrySet()) {
                                try {
                                    JSONArray tempArray = new JSONArray();
                                    AzurePagedResponse response1 = entry.getValue().get();
                                    while (true) {
                                        if (response1.isFailure()) {
                                            discoveryFailed(response1);
                                        } else {
                                            JSONObject responseObj = response1.getBody();
                                            if (responseObj.has("value")) {
                                                JSONArray resources1 = responseObj.optJSONArray("value");
                                                for (int k = 0; k < resources1.length(); k++) { //loops through value key
                                                    addAzureParams(accountId, resources1.getJSONObject(k));
                                                    tempArray.put(resources1.getJSONObject(k));
                                                }
                                            } else {
                                                addAzureParams(accountId, responseObj);
                                                tempArray.put(responseObj);
                                            }
                                            response1 = response1.nextPage();
                                            if (response1 != null) {
                                                continue;
                                            }
                                        }
                                        // Stores the collected array on the endpoint object nested
                                        // in the profile's CDNEndpoints array, so the queued
                                        // profile carries it inside each endpoint.
                                        resource.getJSONArray("CDNEndpoints").getJSONObject(j).put(entry.getKey(), tempArray);
                                        break;
                                    }
                                } catch (ExecutionException | CancellationException | InterruptedException e) {
                                    discoveryFailed(e);
                                } catch (Exception e) {
                                    discoveryFailed(e);
                                }

                            }
                        }

                        // Queued only after every sub-fetch and the diagnostic discovery for this
                        // profile have finished.
                        dataQueue.add(resource);

                    }

                }

                // A null next page means the profile listing is complete.
                response = response.nextPage();
                if (response == null) {
                    break;
                }
            }
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            // Covers the first get and any exception escaping the loops, such as JSON errors;
            // either way discovery stops here.
            discoveryFailed(e);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }

}
