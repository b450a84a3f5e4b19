/*
 * Discovers launch configurations in every region of the account by paging through
 * DescribeLaunchConfigurations, up to 100 records per call. It follows the same round-based loop
 * as the group discoverer: one signed request per pending region in each round, results awaited in
 * map order, and regions dropped when paging ends or a request fails. Each parsed configuration is
 * stamped with the common AWS fields and added straight to the data queue.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.autoscaling;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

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
 * Implementation of LaunchConfigurationDiscoverer which extends the superclass AwsResourceDiscoverer. Fetches the LaunchConfiguration in our AWS account asynchronously.
 */
public class LaunchConfigurationDiscoverer extends AwsResourceDiscoverer {
    /**
     * Each listed path's last node is turned into a JSONArray, so "member" can be read with
     * getJSONArray even when a page has a single configuration.
     */
    public final List<String> keyPathsToCheck = Arrays.asList("member",
            "member.BlockDeviceMappings.member",
            "member.ClassicLinkVPCSecurityGroups.member",
            "member.SecurityGroups.member");

    /**
     * Get the LaunchConfiguration details asynchronously.
     *
     * @param context   AwsDiscovererContext passed for discoverers
     * @param dataQueue DataQueue for adding discovered data to the queue
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Launch Configuration");

        String serviceEndpoint = AutoScalingConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();

        try {

            // Region to next page token, where null means the first page is still to be fetched.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region,null));

            ArrayList<String> statusMessages = new ArrayList<>();
            // Regions are removed only after a round ends, so entrySet is never modified while it
            // is being iterated.
            ArrayList<String> regionToRemove = new ArrayList<>();

            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action",AutoScalingConstants.Actions.DescribeLaunchConfigurations.name());
                    request.setQueryParameter("Version",AutoScalingConstants.API_VERSION);
                    request.setQueryParameter("MaxRecords", String.valueOf(100));

                    // NextToken is added only when a non-empty token was saved from the previous
                    // page of this region.
                    if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {

                        request.setQueryParameter("NextToken", regionEntry.getValue());
                    }

                    AwsAuthorizationPolicy authPolicy = new AwsAuthorizationPolicy("autoscaling", regionEntry.getKey(), context.getAccount().getCredential());
                    request.setAuthorizationPolicy(authPolicy);

                    // Every region's request is submitted before any result is awaited.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);

                }
                // idx matches futures to regions by position. This works because the map is not
                // changed between the submitting pass and this pass.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result = null;
                    try {
                        // On failure or a null result, the region is logged and dropped without a
                        // token update, and the pages already queued stay queued.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        //Handle interruptedExcetion and ExecutionException
                        ErrorUtil.printExceptionMessage(e, AutoScalingConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), AutoScalingConstants.Actions.DescribeLaunchConfigurations.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    // Parse errors are not caught here. They propagate to the outer catch and end
                    // discovery for all regions.
                    JSONArray configList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (Object obj : configList) {
                        JSONObject resource = (JSONObject) obj;
                        addAwsParams(resource, AwsResources.LAUNCH_CONFIG, context.getAccount().getId());
                        // Resources are queued page by page, so consumers can receive
                        // configurations before discovery finishes.
                        dataQueue.add(resource);
                    }
                    // A missing NextToken reads as "", which ends paging for this region.
                    String nextToken = result.optJSONObject("DescribeLaunchConfigurationsResponse").optJSONObject("DescribeLaunchConfigurationsResult").optString("NextToken");

                    if (!nextToken.isEmpty())
                        regionEntry.setValue(nextToken);
                    else regionToRemove.add(regionEntry.getKey());

                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + configList.length());
                }
                // Cleared so that the next round's futures are again indexed from zero.
                responseFutures.clear();
                // Drains regionToRemove into removals from the map, leaving the list empty for the
                // next round.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()){
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Launch Configuration: " + statusMessages);
            logger.info("Discovery Ended: Get Launch Configuration");
        } catch (Exception e) {
            // Logs any failure outside the per-region try. Remaining regions and pages are then
            // skipped.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Parses the LaunchConfiguration JSON Array by adding the region.
     *
     * @param result JSONObject of LaunchConfiguration.
     * @param region Region to which the result has to be added.
     * @return Returns a JSON array of LaunchConfiguration.
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        // Returns an empty array when the page has no LaunchConfigurations object. Otherwise it
        // returns every member after normalization.
        JSONArray configList = new JSONArray();
        JSONObject configSet = result.optJSONObject("DescribeLaunchConfigurationsResponse")
                .optJSONObject("DescribeLaunchConfigurationsResult")
                .optJSONObject("LaunchConfigurations");
        if (configSet == null) {
            return configList;
        }
        processJSONByPath(configSet,keyPathsToCheck);
        JSONArray configSetList = configSet.getJSONArray("member");

        for (Object obj : configSetList) {
            JSONObject configObj = (JSONObject) obj;
            String configName = configObj.optString("LaunchConfigurationName");
            // awsGenId is the configuration's ARN as returned, and the name serves as both
            // resourceId and resourceName.
            String awsGenId = configObj.optString("LaunchConfigurationARN");
            configObj.put("resourceId", configName);
            configObj.put("resourceName", configName);
            configObj.put("awsGenId", awsGenId);
            configObj.put("ownerId", accountId);
            configObj.put("region", region);

            configList.put(configObj);
        }
        return configList;
    }

}
