/*
 * For each function in a supplied list, lists its URL configurations with ListFunctionUrlConfig.
 * Each configuration gets a shortened function ARN, the region and the owner account, then account
 * parameters, and is passed to FunctionUrlConfigProcessor. discoverUrlConfig loops over the
 * functions, buildRequest forms the signed GET, and parseResult annotates the returned items. A
 * failed request is logged, given to handleForUnknownHostException and skipped, and the loop
 * continues.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.lambda;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.lambda.FunctionUrlConfigProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionUrlConfigDiscoverer extends AwsResourceDiscoverer {

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, JSONObject functionObj) throws URISyntaxException {
        // The path uses the 2021-10-31 API date, not the API_VERSION constant, and ends in /urls
        // after the raw function ARN.
        String endpoint = serviceEndpoint.replace("${REGION}", region)
                .replace("${METHOD}", "2021-10-31/functions/" + functionObj.getString("FunctionArn") + "/urls");

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
        request.setQueryParameter("Action", LambdaConstants.Actions.ListFunctionUrlConfig.name());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                LambdaConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * Left empty; URL configs are discovered only through discoverUrlConfig with a function list.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

    }

    /**
     * functionList entries must be JSONObjects with a FunctionArn. An exception outside the
     * request call, for example a ClassCastException or JSONException, ends the loop and is logged
     * by the outer catch.
     */
    public void discoverUrlConfig(AwsDiscovererContext context, JSONArray functionList, String region){

        logger.info("Discovery Started: Lambda Function Url Config");
        String serviceEndpoint = LambdaConstants.ENDPOINT;
        try {

            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            for(Object functionObj : functionList) {

                JSONObject result;
                AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, (JSONObject) functionObj);
                try {
                    result = context.getHttpClient().execute(request);
                    Objects.requireNonNull(result);
                } catch (InterruptedException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e,"lambda",region,LambdaConstants.Actions.ListFunctionUrlConfig.name());
                    // Every request failure is passed here, not only host lookup errors, before
                    // the next function is tried.
                    handleForUnknownHostException(e);
                    continue;
                }

                // Items are annotated in place and returned; no unique id is generated here,
                // unlike the policy records.
                JSONArray urlList = parseResult(result, region, context.getAccount().getAccountId());

                for (int i = 0; i < urlList.length(); i++) {
                    JSONObject resource = urlList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.LAMBDA_FUNCTION_URL, context.getAccount().getId());
                    new FunctionUrlConfigProcessor().processResource(resource);
                }
                // Added for every function that answered, even when its count is 0.
                statusMessages.add("Region: " + region + " Count: " + urlList.length());
            }
            logger.info("Lambda Function Url: " + statusMessages);
            logger.info("Discovery Ended: Lambda Function Url Config");


        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }

    }

    /**
     * A missing or empty FunctionUrlConfigs array returns an empty list at once.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray urlList = new JSONArray();
        JSONArray urlItems = result.optJSONArray("FunctionUrlConfigs");

        if(urlItems == null || urlItems.isEmpty()){
            return urlList;
        }

        for (Object temp : urlItems) {
            JSONObject urlObj = (JSONObject) temp;
            String funArn = urlObj.getString("FunctionArn");
            // Keeps the first seven colon-separated fields, which drops a trailing qualifier. For
            // example, arn:aws:lambda:us-east-1:123456789012:function:f:live becomes
            // arn:aws:lambda:us-east-1:123456789012:function:f.
            final String[] parts = funArn.split(":");
            String processedArn= String.join(":", Arrays.copyOfRange(parts,0,7));

            urlObj.put("ProcessedArn",processedArn);
            urlObj.put("region",region);
            urlObj.put("ownerId",accountId);

            urlList.put(urlObj);
        }
        return urlList;

    }
}
