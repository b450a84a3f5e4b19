/*
 * Discovers Elastic Load Balancing v2 load balancers in every region of the account, fetches each
 * one's tags while parsing, and then runs the attribute and listener discoverers. Each round sends
 * one DescribeLoadBalancers request per region that still has pages left, all at once through the
 * context executor. It then reads the responses in order and passes each load balancer to
 * LoadBalancerV2Processor. A region leaves the loop when its last page is read or its request
 * fails. Tags are read in parseResult with a separate lookup for each load balancer.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2.LoadBalancerV2Processor;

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

public class LoadBalancerV2Discoverer extends AwsResourceDiscoverer {
    /**
     * processJSONByPath runs on these paths before parseResult reads "member" and
     * "SecurityGroups.member" with getJSONArray, so those paths must then hold arrays.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "member",
            "member.AvailabilityZones.member",
            "member.SecurityGroups.member"
    );
    /**
     * Used only inside parseResult through its three-argument overload, which returns a load
     * balancer's tags instead of queueing them.
     */
    LBTagV2Discoverer tagV2Discoverer = new LBTagV2Discoverer();
    LBAttributeV2Discoverer lbAttributeV2Discoverer = new LBAttributeV2Discoverer();
    LBListenerV2Discoverer lbListenerV2Discoverer = new LBListenerV2Discoverer();

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Load Balancer V2");
        String serviceEndpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        AwsResourceProcessor processor = new LoadBalancerV2Processor();

        try {
            // Maps each region to the marker of its next page; null means the first page is still
            // to be fetched.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
            ArrayList<String> statusMessages = new ArrayList<>();
            ArrayList<String> regionToRemove = new ArrayList<>();
            // Example: if eu-west-1 returns NextMarker "m1" and us-east-1 none, the next round
            // sends only eu-west-1 with Marker=m1.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeLoadBalancers.name());
                    request.setQueryParameter("Version", "2015-12-01");
                    request.setQueryParameter("PageSize", String.valueOf(400));
                    // Only pages after the first send a Marker.
                    if (regionEntry.getValue()!=null && !regionEntry.getValue().isEmpty()) {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                            "elasticloadbalancing", regionEntry.getKey(), context.getAccount().getCredential()));
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                            new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Index idx matches each future to its region because both loops walk the same
                // unchanged entry set.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", regionEntry.getKey(),
                                ElbV2Constants.Actions.DescribeLoadBalancers.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // Parsing blocks while each load balancer's tags are fetched, so a page with
                    // many load balancers takes one extra call per load balancer.
                    JSONArray loadBalancerList = parseResult(result, regionEntry.getKey(), context);
                    for (Object obj : loadBalancerList) {
                        JSONObject resource = (JSONObject) obj;
                        addAwsParams(resource, AwsResources.LOAD_BALANCER_V2, context.getAccount().getId());
                        processor.processResource(resource);
                    }

                    // org.json optString returns "" when NextMarker is absent, which ends paging
                    // for the region.
                    String nextToken = result.optJSONObject("DescribeLoadBalancersResponse")
                            .optJSONObject("DescribeLoadBalancersResult")
                            .optString("NextMarker");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One message per page, so a region read in two pages logs two counts.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + loadBalancerList.length());
                }
                responseFutures.clear();
                // Removing after the loop avoids a ConcurrentModificationException, and clearing
                // the list keeps the next round from removing the same regions again.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Load Balancer V2: " + statusMessages);
            logger.info("Discovery Ended: Get Load Balancer V2");

            // Runs only after every region's pages are done; a failure in the loop skips both,
            // because the outer catch is reached first.
            lbAttributeV2Discoverer.discoverResources(context, dataQueue);
            lbListenerV2Discoverer.discoverResources(context, dataQueue);

        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * @param result Response JsonObject
     * @param region Region of the Resources
     * @return JsonArray of LoadBalancers
     */
    private JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context) {
        // Returns an empty array when the response has no LoadBalancers element.
        JSONArray loadBalancerList = new JSONArray();
        JSONObject loadBalancerSet = result.optJSONObject("DescribeLoadBalancersResponse")
                .optJSONObject("DescribeLoadBalancersResult")
                .optJSONObject("LoadBalancers");
        if (loadBalancerSet == null) {
            return loadBalancerList;
        }

        processJSONByPath(loadBalancerSet, keyPathsToCheck);

        JSONArray loadBalancerSetList = loadBalancerSet.getJSONArray("member");

        for (Object obj : loadBalancerSetList) {
            JSONObject loadBalancer = (JSONObject) obj;

            String loadBalancerName = loadBalancer.optString("LoadBalancerName");
            String loadBalancerArn = loadBalancer.optString("LoadBalancerArn");

            // When tags are returned, TagSet holds the tag objects and TagKey holds just their
            // keys, for example [{"Key":"env",...}] gives TagKey ["env"]. With no tags, neither
            // field is added.
            JSONArray tagSet = tagV2Discoverer.discoverResources(context, region, loadBalancerArn);
            if (!tagSet.isEmpty()) {
                JSONArray tagKey = new JSONArray();
                for (Object temp : tagSet) {
                    JSONObject tag = (JSONObject) temp;
                    String key = tag.optString("Key");
                    tagKey.put(key);
                }
                loadBalancer.put("TagSet", tagSet);
                loadBalancer.put("TagKey", tagKey);
            }

            // LoadBalancerName becomes both resourceId and resourceName, and the ARN becomes
            // awsGenId.
            loadBalancer.put("resourceId", loadBalancerName);
            loadBalancer.put("resourceName", loadBalancerName);
            loadBalancer.put("awsGenId", loadBalancerArn);
            loadBalancer.put("ownerId", context.getAccount().getAccountId());
            loadBalancer.put("region", region);

            JSONObject secGroupObj = loadBalancer.optJSONObject("SecurityGroups");
            JSONArray secGroupGenIdList = new JSONArray();

            // Each group id g becomes {"awsGenId_SG": id, "GroupId": g}. With no SecurityGroups,
            // secGroupGenId is an empty array.
            if (secGroupObj != null) {
                JSONArray secGroupList = secGroupObj.getJSONArray("member");
                for (Object temp : secGroupList) {
                    String groupId = (String) temp;
                    JSONObject groupGenId = new JSONObject();
                    // The id is built from this load balancer's account and region with ec2
                    // security-group parts and type 0, so it names a group in the load balancer's
                    // own account and region.
                    String awsGenId_SG = new AwsUniqueIdBuilder()
                            .withAccountId(context.getAccount().getAccountId())
                            .withRegion(region)
                            .withService("ec2")
                            .withResourceType("security-group")
                            .withResourceName(groupId)
                            .withType(0)
                            .build();
                    groupGenId.put("awsGenId_SG", awsGenId_SG);
                    groupGenId.put("GroupId", groupId);
                    secGroupGenIdList.put(groupGenId);
                }
            }
            loadBalancer.put("secGroupGenId", secGroupGenIdList);
            loadBalancerList.put(loadBalancer);
        }

        return loadBalancerList;
    }

}
