/*
 * Lists the account's RDS database snapshots region by region, following pagination markers, and
 * passes each snapshot to a DBSnapshotProcessor. Each round sends one signed DescribeDBSnapshots
 * POST per remaining region through the context's executor, then reads the futures in the same
 * order. It tags each snapshot with ids, region and owner, and stores the region's next Marker. A
 * region leaves the loop when its call fails or it returns no Marker. Once no regions remain,
 * snapshot attribute discovery runs with the same context and queue.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.rds;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.rds.DBSnapshotProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBSnapshotDiscoverer extends AwsResourceDiscoverer {
    /**
     * These are the paths under the DBSnapshots object that are handed to processJSONByPath;
     * parseResult then needs DBSnapshot to be readable as a JSON array.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "DBSnapshot",
            "DBSnapshot.ProcessorFeatures.ProcessorFeature",
            "DBSnapshot.TagList.Tag"
    );
    DBSnapAttributeDiscoverer dbSnapAttributeDiscoverer = new DBSnapAttributeDiscoverer();

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get DBSnapshot");
        String serviceEndpoint = RdsConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList();
        AwsResourceProcessor processor = new DBSnapshotProcessor();
        try {
            /*
             * After parsing the response for region, the name of the region is stored into region field of JSONObject to process by AwsResourceProcessor.
             * */
            HashMap<String, String> regionsMap = new HashMap<>();
            // The key is the region name and the value is the Marker for its next page; null means
            // the first page, so the first round sends no Marker.
            context.getAccount().getRegions().forEach(r -> regionsMap.put(r, null));

            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();
            // Each pass fetches one page for every region still in the map. For example, if
            // us-east-1 returns a Marker and eu-west-1 returns none, pass two requests only
            // us-east-1 with that Marker.
            while(!regionsMap.isEmpty()) {
                //region discovery Requests
                for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint,"POST");
                    request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBSnapshots.name());
                    request.setQueryParameter("Version","2014-10-31");
                    if(regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy(RdsConstants.SERVICE_SIGNING_NAME,regionEntry.getKey(), context.getAccount().getCredential()));
                    // All regions are submitted before any response is awaited, so the pages are
                    // fetched concurrently.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                //get responses region
                int idx = 0;
                // Futures are matched to regions by position. This works because the loop walks
                // the same HashMap in the same order as the request loop, and setValue does not
                // change that order.
                for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        // A null response becomes a NullPointerException here, so it is handled
                        // like a failed call: the error is logged and the region is dropped
                        // without a retry.
                        result = Objects.requireNonNull(responseFutures.get(idx++).get());
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, RdsConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), RdsConstants.Actions.DescribeDBSnapshots.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    //post processing data
                    JSONArray snapshotList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for(Object temp : snapshotList) {
                        JSONObject snapshot = ((JSONObject) temp);
                        addAwsParams(snapshot, AwsResources.DBSNAPSHOT, context.getAccount().getId());
                        processor.processResource(snapshot);
                    }
                    //remove or update region
                    String nextToken = result.optJSONObject("DescribeDBSnapshotsResponse")
                            .optJSONObject("DescribeDBSnapshotsResult").optString("Marker");
                    if(!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One entry is added per page, so a region with three pages appears three
                    // times, each with that page's count.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + snapshotList.length());
                }
                responseFutures.clear();
                // Removal waits until after the response loop, because removing entries while
                // iterating the entrySet would throw ConcurrentModificationException. Emptying
                // regionToRemove keeps its keys out of the next pass.
                for(Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("DBSnapshot : " + statusMessages);
            logger.info("Discovery Ended: Get DBSnapshot");
            dbSnapAttributeDiscoverer.discoverResources(context, dataQueue);
        } catch(Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray snapshotList = new JSONArray();
        JSONObject snapshotSet = result.optJSONObject("DescribeDBSnapshotsResponse")
                .optJSONObject("DescribeDBSnapshotsResult")
                .optJSONObject("DBSnapshots");
        // A page with no DBSnapshots object yields an empty list, while the caller still reads the
        // Marker.
        if (snapshotSet == null) {
            return snapshotList;
        }
        processJSONByPath(snapshotSet, keyPathsToCheck);
        JSONArray snapshotSetList = snapshotSet.getJSONArray("DBSnapshot");
        for(Object temp : snapshotSetList) {
            JSONObject snapshot = ((JSONObject) temp);
            String snapshotId = snapshot.optString("DBSnapshotIdentifier");
            String awsGenId = snapshot.optString("DBSnapshotArn");
            // The snapshot identifier serves as both resourceId and resourceName, and the ARN
            // becomes awsGenId. Each response JSONObject is modified in place and returned.
            snapshot.put("resourceId",snapshotId);
            snapshot.put("resourceName",snapshotId);
            snapshot.put("awsGenId",awsGenId);
            snapshot.put("region",region);
            snapshot.put("ownerId", accountId);
            snapshotList.put(snapshot);
        }
        return snapshotList;
    }
}
