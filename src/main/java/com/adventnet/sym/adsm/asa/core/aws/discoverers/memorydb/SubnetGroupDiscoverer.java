/*
 * Discovers MemoryDB subnet groups in each account region that is also on the supported list,
 * pages through DescribeSubnetGroups results and pushes each enriched group onto the data queue.
 * Each round signs and submits one request per pending region, then reads the results in
 * submission order and keeps any next page token. A region stops being queried once a page has no
 * token or its request fails. parseResult gives each group its identifying fields, owner account
 * and region.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.memorydb;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubnetGroupDiscoverer extends AwsResourceDiscoverer {

    /**
     * The single path handed to the inherited processJSONByPath for each response before its
     * groups are read.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("Subnets");

    /**
     * Builds one page request for a region with the DescribeSubnetGroups target and a limit of 100
     * items. The body carries NextToken only when the token is non-empty, so a null token fetches
     * the first page.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
        String endPoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endPoint, "POST");
        request.setHeader("X-Amz-Target", "AmazonMemoryDB."+  MemorydbConstants.Actions.DescribeSubnetGroups.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        body.put("MaxResults",100);
        if(nextToken!=null && !nextToken.isEmpty()) {
            body.put("NextToken",nextToken);
        }
        request.setJsonStringAsPayload(body.toString());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("memorydb", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: MemoryDB SubnetGroups");
        String serviceEndpoint = "https://memory-db.${REGION}.amazonaws.com/";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            //map for holding the regions and corresponding nextTokens
            HashMap<String, String> regionsMap = new HashMap<>();
            // Regions missing from the supported list are filtered out; each remaining one starts
            // with a null token.
            context.getAccount().getRegions().stream().filter(MemorydbConstants.SUPPORTED_REGIONS::contains).forEach(e -> regionsMap.put(e, null));
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size()); //extra logging
            while (!regionsMap.isEmpty()) { //regions which will get emptied over iterations
                // The whole round is submitted first and awaited afterwards, so the regions run in
                // parallel.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                int idx = 0;
                // The index idx pairs each future with its entry only because no region is added
                // or removed until both loops are done; setValue does not change the iteration
                // order.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) { //same iteration order as the submitting loop
                    JSONObject result;
                    try {
                        // A failure here drops this region from later rounds but lets the other
                        // regions continue.
                        result = resultFuturesList.get(idx++).get();
                        result.put("region", regionEntry.getKey());
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "memorydb", regionEntry.getKey(), MemorydbConstants.Actions.DescribeSubnetGroups.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    JSONArray subnetGroupList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (int i = 0; i < subnetGroupList.length(); i++) {
                        JSONObject resource = subnetGroupList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.MEMORYDB_SUBNET_GROUP, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // An empty string from optString means no further page, so the region is
                    // scheduled for removal.
                    String nextToken = result.optString("NextToken");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + subnetGroupList.length());
                }
                // Emptied so the next round's futures start again at index zero.
                resultFuturesList.clear();
                // Regions are removed after the loop because removing inside it would break the
                // iteration.
                for (String str : regionToRemove) {   //updating regionsMap and removing regions whose items are completely discovered
                    regionsMap.remove(str);
                }
                regionToRemove.clear();
            }
            logger.info("MemoryDB SubnetGroups: " + statusMessages);
            logger.info("Discovery Ended: MemoryDB SubnetGroups");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Turns one DescribeSubnetGroups response into a list of groups. ARN becomes awsGenId, Name
     * becomes both resourceId and resourceName, and the owner account and region are added. A null
     * response gives an empty list, and a missing ARN or Name makes getString throw.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray subnetGroupList = new JSONArray();
        if(null == result) {
            return subnetGroupList;
        }

        processJSONByPath(result, keyPathsToCheck);
        JSONArray subnetGroupSetItems = result.optJSONArray("SubnetGroups");
        for (int i = 0; i < subnetGroupSetItems.length(); i++) {
            JSONObject subnetGroupObj = subnetGroupSetItems.getJSONObject(i);
            subnetGroupObj.put("awsGenId", subnetGroupObj.getString("ARN"));
            subnetGroupObj.put("resourceId", subnetGroupObj.getString("Name"));
            subnetGroupObj.put("resourceName", subnetGroupObj.getString("Name"));
            subnetGroupObj.put("ownerId", accountId);
            subnetGroupObj.put("region", region);
            subnetGroupList.put(subnetGroupObj);
        }
        return subnetGroupList;
    }
}
