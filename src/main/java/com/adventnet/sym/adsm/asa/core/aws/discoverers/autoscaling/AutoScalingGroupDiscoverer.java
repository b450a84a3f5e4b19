/*
 * Discovers Auto Scaling groups in every region of the account by paging through
 * DescribeAutoScalingGroups, up to 100 records per call. Each round submits one signed request per
 * pending region to the context's executor and then waits for the futures in the same map order.
 * Each page is normalized and enriched, and every group on it is passed to an
 * AutoScalingGroupProcessor. A region stays for the next round while its response carries a
 * NextToken, and it is dropped once the token is empty or its request fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.autoscaling;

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
import com.adventnet.sym.adsm.asa.core.aws.processors.autoscaling.AutoScalingGroupProcessor;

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

/**
 * Implementation of AutoScalingGroupDiscoverer which extends the superclass AwsResourceDiscoverer. Fetches the AutoScalingGroup in our AWS account asynchronously.
 */
public class AutoScalingGroupDiscoverer extends AwsResourceDiscoverer {
    /**
     * processJSONByPath forces the final node of each path into a JSONArray. This lets parseResult
     * read it with getJSONArray even when a page held only one such element.
     */
    public final List<String> keyPathsToCheck = Arrays.asList("member",
            "member.AvailabilityZones.member",
            "member.EnabledMetrics.member",
            "member.Instances.member",
            "member.LoadBalancerNames.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.AcceleratorManufacturers.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.AcceleratorNames.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.AcceleratorTypes.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.AllowedInstanceTypes.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.CpuManufacturers.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.ExcludedInstanceTypes.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.InstanceGenerations.member",
            "member.MixedInstancesPolicy.LaunchTemplate.Overrides.member.InstanceRequirements.LocalStorageTypes.member",
            "member.SuspendedProcesses.member",
            "member.Tags.member",
            "member.TargetGroupARNs.member",
            "member.TerminationPolicies.member",
            "member.TrafficSources.member");

    /**
     * Get the AutoScalingGroup details asynchronously.
     *
     * @param context   AwsDiscovererContext passed for discoverers
     * @param dataQueue DataQueue for adding discovered data to the queue
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue){
        logger.info("Discovery Started: Describe AutoScaling Group");
        String serviceEndpoint = AutoScalingConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        AwsResourceProcessor processor = new AutoScalingGroupProcessor();
        try {
            // Maps each region to its next page token. null means the region's first page has not
            // been fetched yet.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region,null));

            // Regions that finished or failed during a round are collected here and removed only
            // after that round, because removing them from regionsMap while iterating its entrySet
            // would break the iteration.
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();

            // Each pass of this loop is one round that fetches one page per remaining region. It
            // ends when every region has run out of pages or has failed.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action",AutoScalingConstants.Actions.DescribeAutoScalingGroups.name());
                    request.setQueryParameter("Version",AutoScalingConstants.API_VERSION);
                    request.setQueryParameter("MaxRecords", String.valueOf(100));
                    // The token is sent only when it is non-null and non-empty, so a region's
                    // first request asks for the first page.
                    if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {

                        request.setQueryParameter("NextToken", regionEntry.getValue());
                    }

                    // Each request is signed for the "autoscaling" service and that region with
                    // the account credential.
                    AwsAuthorizationPolicy authPolicy = new AwsAuthorizationPolicy("autoscaling", regionEntry.getKey(), context.getAccount().getCredential());
                    request.setAuthorizationPolicy(authPolicy);

                    // All requests in a round are submitted before any result is awaited, so the
                    // regions are fetched concurrently.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);

                }
                // idx pairs each future with its region. This relies on this second pass over
                // entrySet following the same order as the submitting pass, which holds because
                // the HashMap is not modified between the two passes.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result = null;
                    try {
                        // get() blocks until the task ends. A failure, interruption or null result
                        // is logged, and the region is dropped for good even if earlier pages
                        // succeeded. The continue also skips the token update.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        //Handle interruptedExcetion and ExecutionException
                        ErrorUtil.printExceptionMessage(e, AutoScalingConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), AutoScalingConstants.Actions.DescribeAutoScalingGroups.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    // Exceptions thrown while parsing are not caught per region. They reach the
                    // outer catch, which ends discovery for all remaining regions.
                    JSONArray asgList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (Object obj : asgList) {
                        JSONObject resource = (JSONObject) obj;
                        // The account's getId() is stamped here, while parseResult receives the
                        // separate getAccountId() string.
                        addAwsParams(resource, AwsResources.ASG, context.getAccount().getId());
                        processor.processResource(resource);
                    }

                    // optString returns "" when NextToken is absent, and that empty token ends
                    // paging for this region.
                    String nextToken = result.optJSONObject("DescribeAutoScalingGroupsResponse").optJSONObject("DescribeAutoScalingGroupsResult").optString("NextToken");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else regionToRemove.add(regionEntry.getKey());

                    // One message is added per page, so a region that needs three pages adds three
                    // entries.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + asgList.length());
                }
                // Clearing the futures keeps idx aligned for the next round, which starts again at
                // index 0.
                responseFutures.clear();
                // Removes finished regions from the map and also empties regionToRemove, so that
                // no region is removed twice in later rounds.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()){
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("AutoScaling Group: " + statusMessages);
            logger.info("Discovery Ended: Get AutoScaling Group");

        } catch (Exception e) {
            // Any exception outside the per-region try lands here. It is logged and the method
            // returns without finishing the remaining rounds.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Parses the AutoScalingGroup JSON Array by adding the region.
     *
     * @param result JSONObject of AutoScalingGroup.
     * @param region Region to which the result has to be added.
     * @return Returns a JSON array of AutoScalingGroup.
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        // Builds the list of groups from one response page. It returns an empty array when the
        // page has no AutoScalingGroups object.
        JSONArray asgList = new JSONArray();
        JSONObject asgSet = result.optJSONObject("DescribeAutoScalingGroupsResponse")
                .optJSONObject("DescribeAutoScalingGroupsResult")
                .optJSONObject("AutoScalingGroups");
        if (asgSet == null) {
            return asgList;
        }
        // Normalization happens in place on the response, so every getJSONArray call on the listed
        // paths below sees an array.
        processJSONByPath(asgSet,keyPathsToCheck);
        JSONArray asgMember = asgSet.getJSONArray("member");
        for (Object obj : asgMember) {
            JSONObject asgObj = (JSONObject) obj;
            // MultiAz is true only when more than one zone is listed. For example, two zones give
            // true and one zone gives false.
            JSONArray az = asgObj.optJSONObject("AvailabilityZones").getJSONArray("member");
            Boolean multiAz = false;
            if (az.length() > 1) {
                multiAz = true;
            }

            // TagKey keeps only each tag's Key. For example, [{Key:"env",Value:"prod"}] becomes
            // ["env"].
            JSONObject tags = asgObj.optJSONObject("Tags");
            JSONArray keyList = new JSONArray();
            if (tags != null) {
                JSONArray tagsMember = tags.getJSONArray("member");
                for (Object temp : tagsMember) {
                    JSONObject tagList = (JSONObject) temp;
                    String key = tagList.getString("Key");
                    keyList.put(key);
                }
            }


            // For each load balancer name, pairs the name with a generated id built for service
            // "elasticloadbalancing", resource type "loadbalancer" and withType(0), in this
            // group's account and region.
            JSONObject loadBalancerSet = asgObj.optJSONObject("LoadBalancerNames");
            JSONArray loadBalancerGenIdList = new JSONArray();
            if (loadBalancerSet != null) {

                JSONArray loadBalancerList = loadBalancerSet.getJSONArray("member");

                for (Object temp : loadBalancerList) {
                    String loadBalancerName = (String) temp;
                    JSONObject loadBalancerGenId = new JSONObject();

                    String awsGenId_LB = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("elasticloadbalancing").withResourceType("loadbalancer").withResourceName(loadBalancerName).withType(0).build();
                    loadBalancerGenId.put("awsGenId_LB", awsGenId_LB);
                    loadBalancerGenId.put("loadBalancerName", loadBalancerName);
                    loadBalancerGenIdList.put(loadBalancerGenId);

                }
            }

            String asgName = asgObj.optString("AutoScalingGroupName");
            // awsGenId is the ARN taken directly from the response. awsGenId_Notify is a separate
            // id built from the account, region and group name.
            String awsGenId = asgObj.optString("AutoScalingGroupARN");
            String awsGenId_ASG = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("autoscaling").withResourceType("autoScalingGroup").withResourceName(asgName).build();

            // The group name serves as both resourceId and resourceName.
            asgObj.put("resourceId", asgName);
            asgObj.put("resourceName", asgName);
            asgObj.put("awsGenId", awsGenId);
            asgObj.put("awsGenId_Notify", awsGenId_ASG);
            asgObj.put("ownerId", accountId);
            asgObj.put("MultiAz", multiAz);
            asgObj.put("TagKey", keyList);
            asgObj.put("loadBalancerGenId", loadBalancerGenIdList);
            asgObj.put("region",region);

            asgList.put(asgObj);
        }
        return asgList;
    }

}
