/*
 * Fetches evaluation results for a given list of Config rules in one region and hands each result
 * to ConfigRuleComplianceProcessor, not to a data queue. discoverResources is empty, so the work
 * runs only through discoverConfigRuleCompilance, which ConfigRuleDiscoverer calls with each page
 * of parsed rules. For each rule it sends GetComplianceDetailsByConfigRule and follows NextToken
 * pages on the calling thread. parseResult then tags every result with a generated id, the rule
 * ARN, the region and the owner. A failure on one rule is logged, and the loop moves on to the
 * next rule.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.config;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.config.ConfigRuleComplianceProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRuleComplianceDiscoverer extends AwsResourceDiscoverer {

    /**
     * The single key path that processJSONByPath is run with on every response.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("EvaluationResults");

    /**
     * nextToken is null for a rule's first page.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region,
            String ruleName, String nextToken) throws URISyntaxException {

        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        // The target names the operation, and the body is sent as JSON 1.1.
        request.setHeader("X-Amz-Target", "StarlingDoveService." + ConfigConstants.Actions.GetComplianceDetailsByConfigRule.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        body.put("ConfigRuleName", ruleName);
        // Limit asks for at most 100 evaluation results per page; NextToken asks for the following page.
        body.put("Limit", 100);
        // Later calls pass only non-empty tokens, because the loop stops on an empty one.
        if (nextToken != null) {
            body.put("NextToken", nextToken);
        }
        request.setJsonStringAsPayload(body.toString());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("config", region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * Does nothing; compliance records come only from discoverConfigRuleCompilance.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    /**
     * Each ruleList element must be a JSONObject with ConfigRuleName and ConfigRuleArn. A bad
     * element fails inside the per-rule try, so it is logged and skipped.
     */
    public void discoverConfigRuleCompilance(AwsDiscovererContext context, String region, JSONArray ruleList){
        logger.info("Discovery Started: config Rules Compilation");
         String serviceEndpoint = ConfigConstants.ENDPOINT;

        for (Object rule : ruleList) {
            try {

                // Created per rule, so each logged status holds one entry.
                ArrayList<String> statusMessages = new ArrayList<>();
                AwsHttpRequest request = buildRequest(context, serviceEndpoint, region,
                        ((JSONObject) rule).getString("ConfigRuleName"), null);
                JSONObject result;
                try {
                    result = context.getHttpClient().execute(request);
                    Objects.requireNonNull(result);
                } catch (InterruptedException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, ConfigConstants.SERVICE_SIGNING_NAME, region,
                            ConfigConstants.Actions.GetComplianceDetailsByConfigRule.name());
                    handleForUnknownHostException(e);
                    continue;
                }
                // Later pages are added to the first; a failed page keeps the results read so far.
                processJSONByPath(result, keyPathsToCheck);
                // optString returns an empty string when NextToken is absent, which ends the loop.
                String nextToken = result.optString("NextToken");
                while (!nextToken.isEmpty()) {
                    JSONObject page;
                    try {
                        page = Objects.requireNonNull(context.getHttpClient().execute(buildRequest(context, serviceEndpoint,
                                region, ((JSONObject) rule).getString("ConfigRuleName"), nextToken)));
                    } catch (InterruptedException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, ConfigConstants.SERVICE_SIGNING_NAME, region,
                                ConfigConstants.Actions.GetComplianceDetailsByConfigRule.name());
                        break;
                    }
                    processJSONByPath(page, keyPathsToCheck);
                    // The default empty array means a page without EvaluationResults adds nothing.
                    // For example, pages of 100 and 30 results give 130 merged results.
                    for (Object item : page.optJSONArray("EvaluationResults", new JSONArray())) {
                        result.append("EvaluationResults", item);
                    }
                    nextToken = page.optString("NextToken");
                }

                // parseResult runs processJSONByPath again, this time on the merged result.
                JSONArray ruleCompliance = parseResult(result, (JSONObject) rule, region, context.getAccount().getAccountId());

                for (Object temp : ruleCompliance) {
                    JSONObject ruleComplianceObj = (JSONObject) temp;
                    addAwsParams(ruleComplianceObj, AwsResources.CONFIG_RULE_COMPLIANCE, context.getAccount().getId());
                    // Results go straight to a new processor instance per record, not to a data
                    // queue.
                    new ConfigRuleComplianceProcessor().processResource(ruleComplianceObj);
                }

                statusMessages.add("Region: " + region + "Count: " + ruleCompliance.length());
                logger.info("config Rules Compilation Details: " + statusMessages);
                logger.info("Discovery Ended: config Rules Compilation Details");

            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Returns one record per evaluation result, each tagged in place, or an empty array when there
     * are none.
     */
    public JSONArray parseResult(JSONObject result, JSONObject rule, String region, String accountId) {

        JSONObject complianceObj;
        JSONArray complianceList = new JSONArray();
        JSONArray complianceItems;

        processJSONByPath(result, keyPathsToCheck);
        complianceItems = result.optJSONArray("EvaluationResults");

        if (complianceItems.isEmpty()) {
            return new JSONArray();
        }

        int idx = 0;

        for (Object temp : complianceItems) {
            // idx is incremented before use, so qualifiers run 1, 2, 3 in response order. Ids
            // therefore depend on the order the results come back.
            idx++;
            complianceObj = (JSONObject) temp;
            String awsGenId = new AwsUniqueIdBuilder().withService(ConfigConstants.SERVICE_SIGNING_NAME)
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withResourceType("ruleCompliance")
                    .withResourceName(rule.getString("ConfigRuleName"))
                    .withQualifier(idx)
                    .build();

            complianceObj.put("awsGenId", awsGenId);
            // Every result of a rule gets the same rule ARN, so only awsGenId tells them apart.
            complianceObj.put("arn",rule.getString("ConfigRuleArn"));
            complianceObj.put("region", region);
            complianceObj.put("ownerId", accountId);
            complianceList.put(complianceObj);
        }

        return complianceList;
    }
}
