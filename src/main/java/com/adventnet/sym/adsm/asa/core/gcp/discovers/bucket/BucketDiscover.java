/*
 * Lists the storage buckets of a project page by page and queues each bucket. It also queues one
 * record per lifecycle rule and, after each page, one IAM policy record per bucket on that page.
 * The bucket list goes through the context's executor, while IAM policies are fetched with direct
 * task calls on the calling thread. Lifecycle records are queued before their bucket, and IAM
 * records after the page's buckets. Success is reported only after every page has been walked
 * without a failed page or exception.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.bucket;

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
 * this class discovers google bucket resource information.
 *
 * @see GCPResourceDiscover
 */
public class BucketDiscover implements GCPResourceDiscover {
    /**
     * Assigned in the constructor; it builds the bucket-list URL and each bucket's IAM URL.
     */
    private GCPApiResource apiResource;

    /**
     * Default constr to initialize the api
     * @param apiResource resource api
     */
    public BucketDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    /**
     * discovers and send to queue the bucket resources
     * @param projectId project id
     * @param context default context
     * @param queue data queue
     */
    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("Bucket Discover started :: ProjectId ::: " + projectId );
        try {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.BUCKET);
            Future<GCPPagedResponse> responseFuture  = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response  = responseFuture.get();
            // Each pass handles one page until nextPage() returns null.
            do{
                // This return skips discoverySuccess below, so no overall success is recorded.
                if(response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject bucketObject = response.getValue();
                if(bucketObject.has("items")){
                    JSONArray bucketList = bucketObject.getJSONArray("items");
                    Long accountId = context.getClientContext().getAccountId();
                    for(int index = 0; index < bucketList.length(); index++) {
                        JSONObject bucketData = bucketList.getJSONObject(index);
                        // mapLifecycle reads lifecycle.rule directly, so it runs only when
                        // lifecycle is present.
                        if(bucketData.has("lifecycle")) {
                            mapLifecycle(projectId, bucketData, queue, accountId);
                        }
                        // selfLink is rewritten to projects/_/buckets/ plus the bucket id, while
                        // the lifecycle and IAM records build the same path from the bucket name.
                        bucketData.put("selfLink", "projects/_/buckets/" + bucketData.getString("id"));
                        bucketData.put("projectId", projectId);
                        bucketData.put("accountUID", accountId);
                        // getString requires location, so a bucket without it throws, and the
                        // catch below reports that as a discovery failure.
                        bucketData.put("region", bucketData.getString("location"));
                        bucketData.put("CLOUD_TYPE", "gcp");
                        queue.add(bucketData);
                    }
                    // Called once per page, after that page's buckets are queued, with the same
                    // array.
                    bucketIamDiscoverer(projectId, context, bucketList, queue, accountId);
                }
            } while((response = response.nextPage()) != null);
            LOGGER.info("Bucket Discover completed :: ProjectId ::: " + projectId );
            discoverySuccess();
        } catch (Exception e) {
            // Any exception ends the discovery and is reported as a failure instead of a success.
            discoveryFailed(e);
        }
    }

    /**
     * discovers and send to queue the bucket iam resources
     * @param projectId project id
     * @param context default context
     * @param bucketList list of bucket data
     * @param queue data queue
     * @param accountId account id
     */
    public void bucketIamDiscoverer(String projectId, GCPDiscoverContext context, JSONArray bucketList, DataQueue queue, Long accountId)
    {
        // Each bucket gets one direct IAM request, with {bucket} replaced by the bucket name and
        // no project passed.
        for(int index = 0; index < bucketList.length(); index++) {
            JSONObject bucketInfo = bucketList.getJSONObject(index);
            String bucketName = bucketInfo.getString("name");
            String apiUrl = apiResource.getAPI(null, "{bucket}", bucketName, GCPApi.ALL_IAM);
            try {
                GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET");
                GCPPagedResponse response = task.call();
                // The first failed request returns, so later buckets on this page get no policy,
                // but the outer page loop still continues.
                if(response.isFailure()) {
                    discoveryFailed("service#policy", response);
                    return;
                }
                JSONObject bucketIam = response.getValue();
                // Tagged as a policy record and linked back to its bucket through bucketId.
                bucketIam.put("kind", "service#policy");
                bucketIam.put("bucketId", "projects/_/buckets/" + bucketName);
                bucketIam.put("projectId", projectId);
                bucketIam.put("accountUID", accountId);
                bucketIam.put("CLOUD_TYPE", "gcp");
                queue.add(bucketIam);
                // Success for service#policy is reported once per bucket, so one page can report
                // it several times.
                discoverySuccess("service#policy");
            }catch (Exception e){
                // An exception affects only this bucket, and the loop goes on to the next one.
                discoveryFailed("service#policy", e);
            }
        }
    }

    /**
     * this method provide the lifecycle members of bucket data
     * @param projectId project id
     * @param bucketData bucket data
     * @param queue data queue
     * @param accountId account id
     */
    public void mapLifecycle(String projectId, JSONObject bucketData,DataQueue queue, Long accountId) {
        // Each element of lifecycle.rule becomes its own record, and a lifecycle with no rule
        // array throws.
        JSONArray rules = bucketData.getJSONObject("lifecycle").getJSONArray("rule");
        String bucketName =bucketData.getString("name");
        for(int i =0;i<rules.length();i++){
            JSONObject mapperData = rules.getJSONObject(i);
            // selfLink is the bucket name plus the rule index, such as logs/0 and logs/1 for two
            // rules, which keeps one bucket's rule records distinct; foreignLink points back at
            // the bucket.
            mapperData.put("selfLink",bucketName+"/"+i);
            mapperData.put("foreignLink","projects/_/buckets/"+bucketName);
            mapperData.put("name",bucketName);
            mapperData.put("projectId",projectId);
            mapperData.put("accountUID",accountId);
            mapperData.put("kind","bucket#lifecycle");
            mapperData.put("CLOUD_TYPE","gcp");
            // The rule objects are the ones held inside bucketData, so the added fields also
            // appear in the bucket's own lifecycle when it is queued afterwards.
            queue.add(mapperData);
        }
    }
}
