/*
 * Discovers MemoryDB clusters in each account region that is also on the supported list, pages
 * through DescribeClusters results and pushes each enriched cluster onto the data queue. Each
 * round builds one signed POST request per pending region and submits them all to the context's
 * executor. It then collects the results in the same order, parses them and stores each region's
 * next page token. A region leaves the rounds when its page has no token or its request fails, so
 * the loop ends once no region is pending.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.memorydb;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClusterDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths passed to the inherited processJSONByPath for each response before its clusters are
     * read.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("PendingUpdates.ServiceUpdates", "SecurityGroups", "Shards", "Shards.Nodes");

    /**
     * Builds one page request for a region: the region replaces the placeholder in the endpoint,
     * the target header selects DescribeClusters, and the body asks for up to 100 items. A null or
     * empty token means the first page, so NextToken is then left out of the body.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
        String endPoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endPoint, "POST");
        request.setHeader("X-Amz-Target", "AmazonMemoryDB."+  MemorydbConstants.Actions.DescribeClusters.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        body.put("MaxResults",100);
        if(nextToken!=null && !nextToken.isEmpty()) {
            body.put("NextToken",nextToken);
        }
        request.setJsonStringAsPayload(body.toString());
        // The signing policy takes the request's own region, so each region's request is signed on
        // its own.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("memorydb", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: MemoryDB Clusters");
        String serviceEndpoint = "https://memory-db.${REGION}.amazonaws.com/";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            //map for holding the regions and corresponding nextTokens
            HashMap<String, String> regionsMap = new HashMap<>();
            // Each supported region starts with a null token, which buildRequest treats as the
            // first page; other regions are never queried.
            context.getAccount().getRegions().stream().filter(MemorydbConstants.SUPPORTED_REGIONS::contains).forEach(e -> regionsMap.put(e, null));
            ArrayList<String> regionToRemove = new ArrayList<>();
            // Gains one entry per region per page, so a region with three pages adds three
            // entries.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size()); //extra logging
            while (!regionsMap.isEmpty()) { //regions which will get emptied over iterations
                // Every request of a round is submitted before any result is awaited, so the
                // regions are fetched in parallel.
                for (Map.Entry<String, String> regionEntry:regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                int idx=0;
                // Pairing futures with entries by index works because the map is not structurally
                // changed between the two loops. setValue only replaces a token, and removals wait
                // until after this loop, which also avoids a ConcurrentModificationException.
                for (Map.Entry<String, String> regionEntry:regionsMap.entrySet()) { //same iteration order as the submitting loop
                    JSONObject result;
                    try {
                        // get blocks until the task ends; an interrupt, a failed task or a runtime
                        // error drops only this region from later rounds.
                        result = resultFuturesList.get(idx++).get();
                        result.put("region", regionEntry.getKey());
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "memorydb", regionEntry.getKey(), MemorydbConstants.Actions.DescribeClusters.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    JSONArray clusterList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (int i = 0; i < clusterList.length(); i++) {
                        JSONObject resource = clusterList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.MEMORYDB_CLUSTER, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // optString gives an empty string when the response has no NextToken, which
                    // marks the region's last page; otherwise the token is kept for the next
                    // round.
                    String nextToken = result.optString("NextToken");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: "+regionEntry.getKey()+" Count: "+clusterList.length());
                }
                // Clearing the futures makes the next round's indices start again at zero.
                resultFuturesList.clear();
                for(String str: regionToRemove) {   //updating regionsMap and removing regions whose items are completely discovered
                    regionsMap.remove(str);
                }
                regionToRemove.clear();
            }
            logger.info("MemoryDB Clusters: "+statusMessages);
            logger.info("Discovery Ended: MemoryDB Clusters");
        } catch(Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Turns one DescribeClusters response into a list of clusters. Each cluster gets awsGenId from
     * its ARN, resourceId and resourceName from its Name, and the owner account and region. A null
     * response gives an empty list. getString throws if ARN, Name or SubnetGroupName is absent.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray clusterList = new JSONArray();
        if(null == result) {
            return clusterList;
        }

        processJSONByPath(result, keyPathsToCheck);
        JSONArray clusterSetItems = result.optJSONArray("Clusters");
        for (int i = 0; i < clusterSetItems.length(); i++) {
            JSONObject clusterObj = clusterSetItems.getJSONObject(i);
            clusterObj.put("awsGenId", clusterObj.getString("ARN"));
            clusterObj.put("resourceId", clusterObj.getString("Name"));
            clusterObj.put("resourceName", clusterObj.getString("Name"));
            clusterObj.put("ownerId", accountId);
            clusterObj.put("region", region);
            // Composes an identifier for the cluster's subnet group from the account, region,
            // service, resource type and the group name the cluster reports, so the cluster record
            // can refer to that group.
            String subnetArn = new AwsUniqueIdBuilder().withType(2).withAccountId(accountId).withRegion(region).withService("memorydb").withResourceType("subnetgroup").withResourceName(clusterObj.getString("SubnetGroupName")).build();
            clusterObj.put("SubnetGroupArn", subnetArn);
            clusterList.put(clusterObj);
        }
        return clusterList;
    }
}
