/*
 * Lists the Cloud Functions of one project page by page and queues each function record with
 * account, region, project and a kind tag added, then fetches each listed function's IAM policy as
 * a separate record. discoverResources runs the first fetch on the context's executor and walks
 * later pages through nextPage. It hands each page's functions to functionIamDiscoverer only after
 * rewriting them, because that method reads the full resource path stored under "id". A failed
 * page ends discovery without reporting success, and a failed policy fetch is reported under the
 * "service#policy" kind.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.function;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to discover Cloud Function resource.
 */
public class CloudFunctionDiscover implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public CloudFunctionDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Function Discover started :: ProjectId ::: "+projectId);
        try {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.FUNCTION);
            // The first page is fetched asynchronously, but get() blocks right away, so the walk
            // starts only once that page or an exception arrives.
            Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response =  responseFuture.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject jsonObject = response.getValue();
                if (jsonObject.has("functions")) {
                    JSONArray functions = jsonObject.getJSONArray("functions");
                    Long accountId = context.getClientContext().getAccountId();
                    for (int itr = 0; itr < functions.length(); itr++) {
                        JSONObject functionInfo = functions.getJSONObject(itr);
                        // A name such as "projects/p/locations/us-central1/functions/f" splits
                        // into six parts, so index 3 is the region "us-central1" and index 5 is
                        // the short name "f"; a shorter name throws and lands in the catch below.
                        String[] name = functionInfo.getString("name").split("/");
                        functionInfo.put("accountUID", accountId);
                        functionInfo.put("region", name[3]);
                        functionInfo.put("kind","cloud#function");
                        functionInfo.put("projectId", projectId);
                        // The full path is copied into "id" before "name" is overwritten with the
                        // short name, so the path survives for the policy lookup.
                        functionInfo.put("id", functionInfo.getString("name"));
                        functionInfo.put("name", name[5]);
                        functionInfo.put("CLOUD_TYPE", "gcp");
                        queue.add(functionInfo);
                    }
                    // The JSONObject instances in this array were changed in place above, so the
                    // policy lookup sees their new "id" values.
                    functionIamDiscoverer(projectId, context, functions, queue, accountId);
                }
            } while ((response = response.nextPage()) != null);
            discoverySuccess();
            LOGGER.info("Function Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }

    public void functionIamDiscoverer(String projectId, GCPDiscoverContext context, JSONArray functionList, DataQueue queue, Long accountId) {
        for (int index = 0; index < functionList.length(); index++) {
            JSONObject functionInfo = functionList.getJSONObject(index);
            String function = functionInfo.getString("id");
            try {
                String apiUrl = apiResource.getAPI(null, "{resource}", function, GCPApi.FUNCTION_IAM);
                // Each policy request runs synchronously on the current thread, one per function.
                GCPPagedResponse response = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET").call();
                if (response.isFailure()) {
                    discoveryFailed("service#policy", response);
                    // Returning here leaves the remaining functions of this page without policies,
                    // while discoverResources still moves on to the next page.
                    return;
                }
                JSONObject functionIam = response.getValue();
                functionIam.put("kind", "service#policy");
                functionIam.put("projectId", projectId);
                functionIam.put("accountUID", accountId);
                functionIam.put("functionId", function);
                functionIam.put("CLOUD_TYPE", "gcp");
                queue.add(functionIam);
                discoverySuccess("service#policy");
            } catch (Exception e) {
                // An exception skips only this function, and the loop continues with the next one.
                discoveryFailed("service#policy", e);
            }
        }
    }


}
