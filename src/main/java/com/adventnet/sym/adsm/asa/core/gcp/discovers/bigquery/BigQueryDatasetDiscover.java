/*
 * Lists the BigQuery datasets of a project page by page. For each dataset it lists the tables,
 * fetches and queues every listed table's full record, fetches the dataset's own record to collect
 * its access entries, and then queues the dataset. The dataset list and each table list go through
 * the context's executor and are waited on at once. Single-table and single-dataset requests run
 * as direct task calls on the calling thread. Tables are queued before the dataset that holds
 * them. A failed dataset page ends the whole discovery, and exceptions are caught and printed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.bigquery;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class discovers google bigquery dataset resource information.
 *
 * @see GCPResourceDiscover
 */
public class BigQueryDatasetDiscover implements GCPResourceDiscover {
    /**
     * Assigned in the constructor and used to build the dataset-list, table-list and single-table
     * URLs from the project id and placeholder substitutions.
     */
    private GCPApiResource apiResource;

    /**
     * Default constr to initialize the api
     * @param apiResource resource api
     */
    public BigQueryDatasetDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    /**
     * discovers and send to queue the dataset resources
     * @param projectId project id
     * @param context default context
     * @param queue data queue
     */
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Dataset Dataset Discover started :: ProjectId ::: " + projectId);
        try {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.BIGQUERYDATASET);
            // The task is submitted to the executor and then waited on at once with get(), so the
            // first page is ready before the loop starts.
            Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response = res.get();
            // Each pass handles one page, and a null from nextPage() ends the loop, so a
            // single-page result runs the body once.
            do {
                // A failed page reports the failure and returns, so datasets from earlier pages
                // stay queued but later pages are never read.
                if(response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject object = response.getValue();
                Long accountId = context.getClientContext().getAccountId();
                // A page with no datasets key queues nothing but still moves on to the next page.
                if(object.has("datasets")) {
                    JSONArray datasets = object.getJSONArray("datasets");
                    for(int i = 0;i < datasets.length();i++){
                        JSONObject datasetObj = datasets.getJSONObject(i);
                        String dataSetId = datasetObj.getJSONObject("datasetReference").getString("datasetId");
                        // Puts the dataset id in place of the {datasetId} placeholder of the
                        // table-list API for this project.
                        String tableApiUrl = apiResource.getAPI(projectId, "{datasetId}", dataSetId, GCPApi.BIGQUERYTABLE);
                        Future<GCPPagedResponse> result = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(tableApiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
                        ArrayList<String> table = new ArrayList<>();
                        GCPPagedResponse response1 = result.get();
                        JSONObject tableList = response1.getValue();
                        // A dataset with no tables key gets no table records but is still enriched
                        // and queued below.
                        if(tableList.has("tables")){
                            JSONArray tablesArray = tableList.getJSONArray("tables");
                            for(int j = 0; j < tablesArray.length(); j++){
                                JSONObject tableObject = tablesArray.getJSONObject(j);
                                table.add(tableObject.getJSONObject("tableReference").getString("tableId"));
                                // Fetches and queues this table's full record before the dataset
                                // itself is queued.
                                bigQueryTableDiscover(context, projectId, queue, accountId, dataSetId, tableObject.getJSONObject("tableReference").getString("tableId"));
                            }
                        }
                        // The listed id is split on the colon, so an id such as myproj:sales
                        // becomes projects/myproj/datasets/sales, and the next line copies it into
                        // name.
                        String[] datasetName = datasetObj.getString("id").split(":");
                        datasetObj.put("id", "projects/"+datasetName[0]+"/datasets/"+datasetName[1]);
                        datasetObj.put("name", datasetObj.getString("id"));
                        datasetObj.put("CLOUD_TYPE", "gcp");
                        // optString gives an empty string when location is absent, so region is
                        // always present on the queued dataset.
                        datasetObj.put("region", datasetObj.optString("location"));
                        datasetObj.put("projectId", projectId);
                        datasetObj.put("accountUID", accountId);
                        // The access array is attached before queueing, so the queued dataset
                        // carries its permissions.
                        addPermission(datasetObj, apiUrl, context, dataSetId, projectId);
                        queue.add(datasetObj);
                    }
                }
            } while((response = response.nextPage()) != null);
            LOGGER.info("Dataset Dataset Discover completed :: ProjectId ::: " + projectId);
        } catch (Exception e){
            // Any exception, including one thrown by get() on a failed or interrupted task, is
            // only printed, so the caller sees a normal return.
            e.printStackTrace();
        }
    }

    /**
     * Fetches one dataset's record and gathers the access entries from all its pages into a single
     * array. Each entry is tagged with the account id, and the array is stored on the dataset
     * object under access.
     */
    private void addPermission(JSONObject datasetObj, String apiUrl, GCPDiscoverContext context, String dataSetId, String projectId) {
        // Replaces any {project} placeholder left in the dataset-list URL and appends /dataSetId,
        // so the request addresses one dataset rather than the list.
        apiUrl = apiUrl.replace("{project}", projectId)+"/"+dataSetId;
        GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET");
        // Runs on the calling thread rather than through the executor.
        GCPPagedResponse response = task.call();
        JSONArray access= new JSONArray();
        do {
            // On this return the access field is never set, but the caller still queues the
            // dataset.
            if(response.isFailure()) {
                discoveryFailed("service#policy", response);
                return;
            }
            if(response.isFailure()) {
                discoveryFailed(response);
                return;
            }
            JSONObject object = response.getValue();
            Long accountId = context.getClientContext().getAccountId();
            if(object.has("access")) {
                JSONArray accessObject = object.getJSONArray("access");
                for(int index = 0 ;index < accessObject.length() ;index++){
                    JSONObject acc = accessObject.getJSONObject(index);
                    acc.put("accountUID", accountId);
                    access.put(acc);
                }
            }
        }while((response = response.nextPage()) != null);
        // When no page had access entries, an empty array is stored.
        datasetObj.put("access",access);
    }

    /**
     * discovers and send to queue the bigquery table resources
     * @param context default context
     * @param projectId project id
     * @param queue data queue
     * @param accountId account id
     */
    public void bigQueryTableDiscover(GCPDiscoverContext context, String projectId, DataQueue queue, Long accountId, String datasetId, String tableId) {
        // Replaces {datasetId} with the dataset id and /tables with /tables/tableId, which turns
        // the table-list URL into the URL for one table.
        String apiUrl = apiResource.getAPI(projectId, new String[]{"{datasetId}", "/tables"}, new String[]{datasetId, "/tables/"+tableId}, GCPApi.BIGQUERYTABLE);
        GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET");
        GCPPagedResponse response = task.call();
        do{
            if(response.isFailure()) {
                discoveryFailed(response);
                return;
            }
            JSONObject resource = response.getValue();
            // The ids come from tableReference, so project p, dataset d and table t give
            // projects/p/datasets/d/tables/t as both id and name.
            JSONObject table = resource.getJSONObject("tableReference");
            resource.put("id", "projects/"+table.getString("projectId")+"/datasets/"+table.getString("datasetId")+"/tables/"+table.getString("tableId"));
            resource.put("CLOUD_TYPE", "gcp");
            // projectId is the project being discovered, which is passed in, not the one read from
            // tableReference.
            resource.put("projectId", projectId);
            resource.put("datasetId", table.getString("datasetId"));
            resource.put("tableId", table.getString("tableId"));
            resource.put("accountUID", accountId);
            resource.put("name", resource.getString("id"));
            resource.put("region", resource.optString("location"));
            // Each page of the response adds one table record.
            queue.add(resource);
        } while((response = response.nextPage()) != null);
    }
}
