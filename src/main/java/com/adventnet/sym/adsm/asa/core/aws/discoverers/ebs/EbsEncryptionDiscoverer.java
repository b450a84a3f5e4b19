/*
 * Reads each configured region's default EBS encryption setting and queues one account-attribute
 * record per region. discoverResources first submits one signed GetEbsEncryptionByDefault GET per
 * region to the context's executor, so all regions are queried concurrently. It then waits on the
 * futures in the same region order. Each answer passes through parseResult, gets the account
 * parameters from addAwsParams and is added to the data queue. A region whose call fails is logged
 * and skipped while the others continue.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ebs;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.Ec2Constants;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EbsEncryptionDiscoverer extends AwsResourceDiscoverer {

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region)
            throws URISyntaxException {
        // serviceEndpoint is a template whose ${REGION} placeholder is replaced with the target
        // region.
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
        request.setQueryParameter("Action", Ec2Constants.Actions.GetEbsEncryptionByDefault.name());
        // The action name and the fixed API version travel as query parameters on a GET, not as a
        // body.
        request.setQueryParameter("Version", "2016-11-15");
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: EBS Encryption");
        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Only regions that produced a record are listed here, for the summary log line.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            for (String region : context.getAccount().getRegions()) {
                AwsHttpRequest request = buildRequest(context, serviceEndpoint, region);
                Future<JSONObject> resultFuture = context.getExecutorService()
                        .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                resultFuturesList.add(resultFuture);
            }
            // idx pairs each region with the future submitted for it, which holds as long as
            // getRegions() yields the same order in both loops.
            int idx = 0;
            for (String region : context.getAccount().getRegions()) {
                JSONObject result;
                try {
                    // get() blocks until that region's task finishes; a failure inside the task
                    // surfaces as ExecutionException.
                    result = resultFuturesList.get(idx++).get();
                    Objects.requireNonNull(result);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "ec2", region,
                            Ec2Constants.Actions.GetEbsEncryptionByDefault.name());
                    continue;
                }
                // parseResult is outside the inner try, so a malformed response reaches the outer
                // catch and stops discovery for all remaining regions.
                JSONObject attributeObj = parseResult(result, region, context.getAccount().getAccountId());
                addAwsParams(attributeObj, AwsResources.ACCOUNT_ATTRIBUTE, context.getAccount().getId());
                dataQueue.add(attributeObj);
                statusMessages.add("Region: " + region);
            }

            logger.info("EBS Encryption: " + statusMessages);
            logger.info("Discovery Ended: EBS Encryption");
        } catch (Exception e) {
            // Regions already queued stay queued; the rest of the run is abandoned.
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONObject parseResult(JSONObject result, String region, String accountId)
    {
        // The flag may arrive either as text or as a Boolean, so both forms are handled below.
        Object attributeValue = result.getJSONObject("GetEbsEncryptionByDefaultResponse").get("ebsEncryptionByDefault");
        boolean value;
        if(attributeValue instanceof String) {
            // Matching ignores case, so "TRUE" and "true" give true and any other text gives
            // false.
            value = "true".equalsIgnoreCase(attributeValue.toString());
        }
        else {
            // Any value that is neither a String nor a Boolean makes this cast throw
            // ClassCastException.
            value = (Boolean) attributeValue;
        }
        JSONObject attributeObj = new JSONObject();
        JSONArray items = new JSONArray();
        // The flag is nested as attributeValueSet.item[0].attributeValue, e.g.
        // {"item":[{"attributeValue":true}]}.
        items.put(new JSONObject().put("attributeValue", value));
        JSONObject itemObj = new JSONObject();
        itemObj.put("item", items);
        // The id combines the account, region, service, resource type and attribute name, giving
        // one id per account and region.
        final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region)
                .withService("ec2")
                .withResourceType("account-attribute")
                .withResourceName("ebsEncryptionByDefault").build();
        attributeObj.put("attributeName", "ebsEncryptionByDefault");
        attributeObj.put("resourceName", "ebsEncryptionByDefault");
        attributeObj.put("attributeValueSet", itemObj);
        attributeObj.put("awsGenId", awsGenId);
        attributeObj.put("region", region);
        attributeObj.put("ownerId", accountId);
        return attributeObj;
    }
}
