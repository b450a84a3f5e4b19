/*
 * Lists the Bigtable instances of a project through the context's executor and walks every page of
 * the result. Each instance is tagged with a fixed kind, the project id, the account id and the
 * cloud type, then added to the queue. A failed page reports the failure and stops the walk, and
 * exceptions are caught and printed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.bigtable;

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
 * this class discovers google bigtable instance resource information.
 *
 * @see GCPResourceDiscover
 */
public class BigTableInstanceDiscovers implements GCPResourceDiscover {
    /**
     * Assigned in the constructor; it supplies the instance-list URL for the project.
     */
    private GCPApiResource apiResource;

    /**
     * Default constr to initialize the api
     *
     * @param apiResource resource api
     */
    public BigTableInstanceDiscovers(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    /**
     * discovers and send to queue the bigtable Instance resources
     *
     * @param projectId project id
     * @param context   default context
     * @param queue     data queue
     */
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("BigTable Instance Discover started :: ProjectId ::: " + projectId);
        try {
            String apiurl = apiResource.getAPI(projectId, GCPApi.BIGTABLEINSTANCE);
            // The task is submitted and then waited on at once, so the first page is ready before
            // the loop begins.
            Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response = res.get();
            do {
                // On failure, instances from earlier pages stay queued and later pages are
                // skipped.
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject instanceData = response.getValue();
                // A page with no instances key queues nothing, and the loop moves on to the next
                // page.
                if (instanceData.has("instances")) {
                    Long accountId = context.getClientContext().getAccountId();
                    JSONArray instanceArray = instanceData.getJSONArray("instances");
                    for (int j = 0; j < instanceArray.length(); j++) {
                        JSONObject instance = instanceArray.getJSONObject(j);
                        // kind is overwritten with a fixed value, whatever the API returned for
                        // the instance.
                        instance.put("kind", "bigtable#instance");
                        instance.put("projectId", projectId);
                        instance.put("accountUID", accountId);
                        instance.put("CLOUD_TYPE", "gcp");
                        queue.add(instance);
                    }
                }
            } while ((response = response.nextPage()) != null);
            LOGGER.info("BigTable Instance Discover completed :: ProjectId ::: " + projectId);
        } catch (Exception e) {
            // Exceptions are only printed, so discovery ends without reporting anything to the
            // caller.
            e.printStackTrace();
        }
    }
}
