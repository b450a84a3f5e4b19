/*
 * Discovers AWS Config rules in every region of the account, paging through DescribeConfigRules in
 * rounds. Each round submits one request per remaining region to the executor, then reads the
 * futures back in map order. Each successful page is parsed into rule records. These are first
 * passed to ConfigRuleComplianceDiscoverer for that region's compliance results, then queued.
 * regionsMap holds each region's next token, and a region leaves the map when its call fails or no
 * NextToken is returned. Any exception not caught per region stops the whole run and is logged.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.config;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRuleDiscoverer extends AwsResourceDiscoverer {

    /**
     * The single key path that processJSONByPath is run with on each response.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("ConfigRules");

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region,
            String marker) throws URISyntaxException {

        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setHeader("X-Amz-Target", "StarlingDoveService." + ConfigConstants.Actions.DescribeConfigRules.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        // A null or empty marker means the first page, so the body is an empty JSON object.
        if (marker != null && !marker.isEmpty()) {
            body.put("NextToken", marker);
        }
        request.setJsonStringAsPayload(body.toString());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("config", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

        logger.info("Discovery Started: Config Rules");
        String serviceEndpoint = ConfigConstants.ENDPOINT;
        // Filled in regionsMap iteration order and read back by index, so the map must not change
        // between submitting and reading.
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        // One instance serves all regions and pages.
        ConfigRuleComplianceDiscoverer configRuleComplianceDiscoverer = new ConfigRuleComplianceDiscoverer();
        try {

            HashMap<String, String> regionsMap = new HashMap<>();
            // A null value makes buildRequest omit NextToken.
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            // Removal is deferred until after iteration to avoid ConcurrentModificationException
            // on regionsMap.
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;

                Iterator<String> iterator;
                JSONObject result;

                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {

                    try {
                        // idx matches the submit order, so future n belongs to region n.
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, ConfigConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), ConfigConstants.Actions.DescribeConfigRules.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // A rule missing ConfigRuleName, ConfigRuleId or ConfigRuleArn makes getString
                    // throw JSONException, which ends discovery through the outer handler.
                    JSONArray statusList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    // execute compilance request
                    configRuleComplianceDiscoverer.discoverConfigRuleCompilance(context, regionEntry.getKey(), statusList);
                    for (Object temp : statusList) {
                        JSONObject aliasesSet = (JSONObject) temp;
                        addAwsParams(aliasesSet, AwsResources.CONFIG_RULE, context.getAccount().getId());
                        dataQueue.add(aliasesSet);
                    }
                    String nextToken = result.optString("NextToken");
                    // Unlike the CodeBuild discoverer, an empty page does not end the region; only
                    // a missing NextToken does.
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // Added once per page, so a region gets one entry per fetched page.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + statusList.length());
                }
                // Cleared so that the next round's indexes start at 0.
                resultFuturesList.clear();
                iterator = regionToRemove.iterator();
                // iterator.remove empties regionToRemove so later rounds start with an empty list.
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Config Rules: " + statusMessages);
            logger.info("Discovery Ended: Config Rules");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Tags each rule object in place and returns them in response order. It returns an empty array
     * when ConfigRules is absent.
     */
    public JSONArray parseResult(JSONObject result, String region, String ownerId) {
        JSONObject resourceObj;
        JSONArray resourceList = new JSONArray();
        JSONArray resourceSetItems;

        processJSONByPath(result, keyPathsToCheck);
        resourceSetItems = result.optJSONArray("ConfigRules");

        if (null == resourceSetItems) {
            return resourceList;
        }

        for (Object temp : resourceSetItems) {
            resourceObj = (JSONObject) temp;
            resourceObj.put("resourceName",resourceObj.getString("ConfigRuleName"));
            resourceObj.put("resourceId",resourceObj.getString("ConfigRuleId"));
            // The rule ARN is used as the unique awsGenId, and ConfigRuleId serves as resourceId.
            resourceObj.put("awsGenId",resourceObj.getString("ConfigRuleArn"));
            resourceObj.put("ownerId", ownerId);
            resourceObj.put("region", region);
            resourceList.put(resourceObj);
        }

        return resourceList;

    }
}
