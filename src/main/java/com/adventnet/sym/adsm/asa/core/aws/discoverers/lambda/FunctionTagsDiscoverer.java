/*
 * Fetches the tags of a single Lambda function with the ListTags call and returns them to the
 * caller as a JSON array. Each tag becomes its own single-key object. Unlike the other discoverers
 * in this package it does not process or queue anything itself. Every failure path ends in an
 * empty array.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.lambda;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionTagsDiscoverer {

    private static final Logger LOGGER = LoggerFactory.getLogger(FunctionTagsDiscoverer.class);

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String functionArn) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region)
                .replace("${METHOD}", "2017-03-31/tags/") + functionArn;

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
        request.setQueryParameter("Action", LambdaConstants.Actions.ListTags.name());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                LambdaConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * A failed or null response is logged and an empty array is returned. Any other exception,
     * such as a bad URI or a JSONException from parsing, is logged, and the still-empty tagSet is
     * returned.
     */
    public JSONArray discoverResources(AwsDiscovererContext context, String region, String functionArn) {
        JSONArray tagSet=new JSONArray();

        String serviceEndpoint = LambdaConstants.ENDPOINT;
        try {
            JSONObject result;
            AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, functionArn);
            try {
                result = context.getHttpClient().execute(request);
                Objects.requireNonNull(result);
            } catch (InterruptedException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e,"lambda",region,LambdaConstants.Actions.ListTags.name());
                return new JSONArray();
            }
                tagSet=parseResult(result);
            } catch (Exception e) {
            LOGGER.error("Failure while discovering resources.", e);
        }
        return tagSet;
    }

    /**
     * {"Tags":{"env":"prod","team":"a"}} becomes [{"env":"prod"},{"team":"a"}], in JSONObject key
     * order. A null result gives an empty array. A missing Tags object or a non-string value
     * throws JSONException.
     */
    public JSONArray parseResult(JSONObject result){
        if(result!=null) {
            JSONObject tagObj = result.getJSONObject("Tags");
            Iterator<String> keys = tagObj.keys();
            JSONArray tagSet=new JSONArray();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject tag=new JSONObject();
                tag.put(key,tagObj.getString(key));
                tagSet.put(tag);
            }
            return tagSet;
        }
        else{
            return new JSONArray();
        }
    }
}
