/*
 * Discovers Elastic Load Balancing v2 target groups in every region of the account and then runs
 * the target group attribute and target health discoverers. Each round sends one
 * DescribeTargetGroups request per region that still has pages left, all at once through the
 * context executor. It then reads the responses in the same order and passes each parsed target
 * group to LBTargetGroupV2Processor. A region drops out when it has no NextMarker or when its
 * request fails. Only after every region is finished are the two sub-discoverers called with the
 * same context and queue.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2.LBTargetGroupV2Processor;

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

public class LBTargetGroupV2Discoverer extends AwsResourceDiscoverer {
    /**
     * Paths handed to processJSONByPath before parseResult reads "member" and
     * "LoadBalancerArns.member" with getJSONArray, so after that call each listed path must hold a
     * JSONArray.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "member",
            "member.LoadBalancerArns.member"
    );
    LBTGAttributeV2Discoverer lbtgAttributeV2Discoverer = new LBTGAttributeV2Discoverer();
    LBTargetHealthV2Discoverer lbTargetHealthV2Discoverer = new LBTargetHealthV2Discoverer();

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get LB Target Group");
        String serviceEndpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        AwsResourceProcessor processor = new LBTargetGroupV2Processor();

        try {
            // Maps each region to the marker of its next page; null means the first page has not
            // been fetched yet.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
            ArrayList<String> statusMessages = new ArrayList<>();
            ArrayList<String> regionToRemove = new ArrayList<>();
            // Example: with us-east-1 and eu-west-1, round one fetches both; if only us-east-1
            // returns NextMarker "m1", eu-west-1 is removed and round two sends just us-east-1
            // with Marker=m1.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeTargetGroups.name());
                    request.setQueryParameter("Version", "2015-12-01");
                    request.setQueryParameter("PageSize", String.valueOf(400));
                    // The first request of a region carries no Marker; later ones pass the
                    // NextMarker saved from the previous page.
                    if (regionEntry.getValue()!=null && !regionEntry.getValue().isEmpty()) {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                            "elasticloadbalancing", regionEntry.getKey(), context.getAccount().getCredential()));
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                            new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Futures were added in entry-set order and the map is not structurally changed
                // between the two loops, so the idx-th future belongs to the idx-th entry.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result = responseFutures.get(idx++).get();
                        // A null result is handled like a failed call: the region is dropped with
                        // no retry, and pages it already returned stay processed.
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", regionEntry.getKey(),
                                ElbV2Constants.Actions.DescribeTargetGroups.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    JSONArray targetGroupList = parseResult(result, regionEntry.getKey(),
                            context.getAccount().getAccountId());
                    for (Object obj : targetGroupList) {
                        JSONObject resource = (JSONObject) obj;
                        // Target groups go to the processor, not to dataQueue; the queue is only
                        // passed on to the sub-discoverers.
                        addAwsParams(resource, AwsResources.TARGET_GROUP_V2, context.getAccount().getId());
                        processor.processResource(resource);
                    }

                    // org.json optString returns "" when NextMarker is absent, which marks the
                    // region's last page.
                    String nextToken = result.optJSONObject("DescribeTargetGroupsResponse")
                            .optJSONObject("DescribeTargetGroupsResult")
                            .optString("NextMarker");
                    if (!nextToken.isEmpty()) {
                        // setValue on an entry is allowed while iterating; only removals are
                        // deferred to regionToRemove.
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One message per page, so a region read in three pages logs three counts.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + targetGroupList.length());
                }
                responseFutures.clear();
                // Removing after the loop avoids a ConcurrentModificationException, and
                // iterator.remove empties regionToRemove so the next round starts with an empty
                // list.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("LB Target Group: " + statusMessages);
            logger.info("Discovery Ended: Get LB Target Group");


            // Runs only after all target group pages are processed; LBTargetHealthV2Discoverer
            // reads its target group list from the AwsELBTargetGroupV2 table.
            lbtgAttributeV2Discoverer.discoverResources(context, dataQueue);
            lbTargetHealthV2Discoverer.discoverResources(context, dataQueue);

        } catch (Exception e) {
            // Any exception that reaches here ends the whole discovery, sub-discoverers included.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns an empty array when the response has no TargetGroups element, so that page adds no
     * resources.
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray targetGroupList = new JSONArray();
        JSONObject targetGroupSet = result.optJSONObject("DescribeTargetGroupsResponse")
                .optJSONObject("DescribeTargetGroupsResult")
                .optJSONObject("TargetGroups");
        if (targetGroupSet == null) {
            return targetGroupList;
        }

        processJSONByPath(targetGroupSet, keyPathsToCheck);

        JSONArray targetGroupSetList = targetGroupSet.getJSONArray("member");

        for (Object obj : targetGroupSetList) {
            JSONObject targetGroup = (JSONObject) obj;

            String targetGroupName = targetGroup.optString("TargetGroupName");
            String awsGenId = targetGroup.optString("TargetGroupArn");

            // TargetGroupName becomes both resourceId and resourceName, and the ARN becomes
            // awsGenId; a missing field gives "".
            targetGroup.put("resourceId", targetGroupName);
            targetGroup.put("resourceName", targetGroupName);
            targetGroup.put("awsGenId", awsGenId);
            targetGroup.put("region", region);
            targetGroup.put("ownerId", accountId);

            // A group with ARNs a and b gets loadBalancerArnList
            // [{"awsGenId_LB":a},{"awsGenId_LB":b}]; with no LoadBalancerArns it gets an empty
            // array.
            JSONObject loadBalancerObj = targetGroup.optJSONObject("LoadBalancerArns");
            JSONArray loadBalancerGenIdList = new JSONArray();
            if (loadBalancerObj != null) {
                JSONArray loadBalancerList = loadBalancerObj.getJSONArray("member");
                for (Object temp : loadBalancerList) {
                    String loadBalancerArn = (String) temp;
                    JSONObject loadBalancerArnObj = new JSONObject();
                    loadBalancerArnObj.put("awsGenId_LB", loadBalancerArn);
                    loadBalancerGenIdList.put(loadBalancerArnObj);
                }
            }
            targetGroup.put("loadBalancerArnList", loadBalancerGenIdList);

            targetGroupList.put(targetGroup);
        }

        return targetGroupList;
    }
}
