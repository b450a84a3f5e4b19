/*
 * Lists Cloud Run services across the shared region list, minus a fixed set of excluded names. For
 * each region it follows pagination and queues each service with a shortened name and a derived
 * selfLink. It then queues the service's IAM policy through serviceIamDiscoverer and its
 * conditions through mapConditions. A failed page response ends discovery without calling
 * discoverySuccess. An exception fails only that region, and an IAM failure affects only its
 * service.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.run;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudRunDiscover implements GCPResourceDiscover {
    private GCPApiResource apiResource;

    public CloudRunDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        // Copies the shared list so the removals below do not change what GCPDiscoverContext
        // returns.
        List<String> regions = new ArrayList<>(GCPDiscoverContext.getRegionList());
        regions.removeAll(Arrays.asList("us,nam3,nam4,nam5,nam6,nam7,nam8,nam9,nam10,nam11,nam12,nam13,nam14,nam15,nam-eur-asia1,nam-eur-asia3,europe,eu,eur3,eur4,eur5,eur6,EMEA,APAC,asia,asia1,in".split(",")));
        regions.removeAll(Arrays.asList("us-east7,africa-south1,global".split(",")));
        for(int index=0; index<regions.size(); index++) {
            try {
                String region = regions.get(index);
                String apiUrl = this.apiResource.getAPI(projectId, "{location}", region, GCPApi.RUN);
                GCPPagedResponse response;
                // Only the first region's request goes through the executor and is awaited with
                // get; the rest run synchronously on the calling thread.
                if(index==0) {
                    Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
                    response = responseFuture.get();
                } else {
                    GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET");
                    response = task.call();
                }
                do {
                    if (response.isFailure()) {
                        discoveryFailed(response);
                        // Returns from the whole method, so remaining regions are skipped and
                        // discoverySuccess is not called.
                        return;
                    }
                    JSONObject jsonObject = response.getValue();
                    if (jsonObject.has("services")) {
                        JSONArray services = jsonObject.getJSONArray("services");
                        final Long accountId = context.getClientContext().getAccountId();
                        for (int itr = 0; itr < services.length(); itr++) {
                            JSONObject serviceInfo = services.getJSONObject(itr);
                            // Keeps the full resource name for the IAM lookup before "name" is
                            // overwritten with its last segment.
                            String id = serviceInfo.getString("name");
                            String[] nameArr = serviceInfo.getString("name").split("/");
                            String name = nameArr[nameArr.length - 1];
                            // For project "p1" and name
                            // "projects/p1/locations/us-central1/services/svc", name becomes "svc"
                            // and selfLink becomes "namespaces/p1/services/svc".
                            String selfLink = String.format("namespaces/%s/services/%s", projectId, name);
                            serviceInfo.put("accountUID", accountId);
                            serviceInfo.put("selfLink", selfLink);
                            serviceInfo.put("name", name);
                            serviceInfo.put("projectId", projectId);
                            serviceInfo.put("region", region);
                            serviceInfo.put("kind", "run#Service");
                            serviceInfo.put("CLOUD_TYPE", "gcp");
                            queue.add(serviceInfo);
                            // Called after the service is queued; an IAM failure is reported
                            // inside the helper and does not stop this loop.
                            serviceIamDiscoverer(projectId, id, selfLink, context, queue, accountId);
                            if (serviceInfo.has("conditions")) {
                                JSONArray conditions = serviceInfo.getJSONArray("conditions");
                                // Appends the terminal condition so it is mapped together with the
                                // listed conditions; this changes the conditions array held by
                                // serviceInfo.
                                conditions.put(serviceInfo.optJSONObject("terminalCondition"));
                                mapConditions(conditions, projectId, selfLink, queue, accountId);
                            }
                        }
                    }
                } while ((response = response.nextPage()) != null);
            } catch (Exception e) {
                // Because the catch sits inside the region loop, an exception is reported and the
                // next region is still tried.
                discoveryFailed(e);
            }
        }
        // Also reached when every region failed with an exception, since those exceptions are
        // caught per region.
        discoverySuccess(projectId);
    }

    /**
     * Tags each condition in place. selfLink is foreignLink plus the condition type, for example
     * "namespaces/p1/services/svc/Ready", and foreignLink ties the condition to its service.
     * getString throws if "type" is missing, and the caller's catch then ends that region.
     */
    private void mapConditions(JSONArray conditions, String projectId, String foreignLink, DataQueue queue, Long accountId) {
        for (int itr = 0; itr < conditions.length(); itr++) {
            JSONObject condition = conditions.getJSONObject(itr);
            condition.put("projectId", projectId);
            condition.put("accountUID", accountId);
            condition.put("selfLink", foreignLink + "/" + condition.getString("type"));
            condition.put("foreignLink", foreignLink);
            condition.put("kind", "service#condition");
            condition.put("CLOUD_TYPE", "gcp");
            queue.add(condition);
        }
    }

    private void serviceIamDiscoverer(String projectId, String name, String foreignLink, GCPDiscoverContext context, DataQueue queue, Long accountId) {
        try {
            // The full service name fills the "{resource}" token, and no project id is passed.
            String apiUrl = this.apiResource.getAPI(null, "{resource}", name, GCPApi.RUN_IAM);
            GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET");
            GCPPagedResponse response = task.call();
            if (response.isFailure()) {
                // Reported under kind "service#policy"; it returns only from this helper, so the
                // calling service loop continues.
                discoveryFailed("service#policy", response);
                return;
            }
            JSONObject runIam = response.getValue();
            runIam.put("kind", "service#policy");
            runIam.put("projectId", projectId);
            runIam.put("accountUID", accountId);
            // runId holds the service's selfLink, which links the policy to the queued service.
            runIam.put("runId", foreignLink);
            runIam.put("CLOUD_TYPE", "gcp");
            queue.add(runIam);
        } catch (Exception e) {
            discoveryFailed("service#policy", e);
        }
    }
}
