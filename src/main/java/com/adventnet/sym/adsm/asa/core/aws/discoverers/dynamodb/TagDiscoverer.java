/*
 * Lists the tags of one DynamoDB resource. It posts ListTagsOfResource JSON requests to the
 * region's endpoint and follows NextToken until a response carries none. discoverResources builds
 * the payload once, and buildRequest wraps it in a signed POST with the X-Amz-Target header. The
 * context's HTTP client runs each request inline, and parseResult's Tags array from every page is
 * appended to one accumulated array. A failed call on any page is reported through ErrorUtil, and
 * the method returns an empty array rather than the pages already gathered.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.dynamodb;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagDiscoverer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TagDiscoverer.class);

    private static String getPaginationToken(JSONObject result)
    {
        // optString yields an empty string when NextToken is absent, and that empty string is what
        // ends the paging loop in discoverResources.
        return result.optString("NextToken");
    }

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action, String payLoad) throws URISyntaxException
    {
        String endpoint = "https://dynamodb.${REGION}.amazonaws.com".replace("${REGION}", region);

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        // The caller passes the versioned operation name built from the DynamoDB_20120810 prefix
        // and the action constant.
        request.setHeader("X-Amz-Target", action);
        request.setJsonStringAsPayload(payLoad);

        // Each request is signed for the "dynamodb" service in the same region, using the
        // account's credential.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("dynamodb", region, context.getAccount().getCredential()));

        return request;
    }

    public JSONArray discoverResources(AwsDiscovererContext context, String region, String arn)
    {
        LOGGER.info("Discovery Started : DynamoDB Tags Of "+ arn);

        try
        {
            JSONArray tagSet = new JSONArray();
            // An empty token marks the first page, so no NextToken is sent on the first request.
            String token = "";

            // The same payload object is reused for every page, and each later page overwrites
            // NextToken with the latest token.
            JSONObject payLoad = new JSONObject();
            payLoad.put("ResourceArn", arn);

            do
            {
                if (!token.isEmpty())
                {
                    payLoad.put("NextToken", token);
                }

                AwsHttpRequest request = buildRequest(
                        context,
                        region,
                        "DynamoDB_20120810."+DynamoDBConstants.Actions.ListTagsOfResource,
                        payLoad.toString());

                JSONObject result;
                try
                {
                    // requireNonNull turns a null response into a NullPointerException, which the
                    // catch below handles like any other call failure.
                    result = context.getHttpClient().execute(request);
                    Objects.requireNonNull(result);
                }
                catch (InterruptedException | RuntimeException e)
                {
                    ErrorUtil.printExceptionMessage(e, "dynamodb", region,
                                                    DynamoDBConstants.Actions.ListTagsOfResource.name());
                    // A failure on any page discards the tags collected from earlier pages.
                    return new JSONArray();
                }
                // A response without Tags makes getJSONArray throw outside the inner try, so the
                // outer catch logs it and an empty array is returned.
                for (Object tag : parseResult(result))
                {
                    tagSet.put(tag);
                }

                token = getPaginationToken(result);
            }
            while (!token.isEmpty());

            LOGGER.info("Discovery Ended : DynamoDB Tags Of "+ arn);
            return tagSet;
        }
        catch (Exception e)
        {
            LOGGER.error("Failure while discovering DynamoDB Tag resources.", e);
        }

        return new JSONArray();
    }

    private JSONArray parseResult(JSONObject result)
    {
        return result.getJSONArray("Tags");
    }
}
