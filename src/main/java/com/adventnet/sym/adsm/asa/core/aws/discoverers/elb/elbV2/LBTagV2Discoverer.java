/*
 * Fetches the tags of one version-2 load balancing resource ARN with a single synchronous
 * DescribeTags call and returns them as a JSON array instead of queuing them. It does not extend
 * AwsResourceDiscoverer and uses only its static processJSONByPath. Any failure, whether in the
 * HTTP call or in parsing, yields an empty array, so callers always get a non-null result.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LBTagV2Discoverer {
    private static final Logger LOGGER = LoggerFactory.getLogger(LBTagV2Discoverer.class);

    /**
     * Keys path to process JSON.
     */
    public final List<String> keyPathsToCheck = Arrays.asList("member",
            "member.Tags.member"
    );

    public JSONArray discoverResources(final AwsDiscovererContext context, final String region, final String arn) {
        JSONArray tagSet;

        try {
            String endpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
            endpoint = endpoint.replace("${REGION}", region);

            final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
            request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeTags.name());
            request.setQueryParameter("Version", "2015-12-01");

            // Query-style list parameter holding the first and only ARN of this request.
            request.setQueryParameter("ResourceArns.member.1", arn);
            request.setAuthorizationPolicy(new AwsAuthorizationPolicy("elasticloadbalancing", region, context.getAccount().getCredential()));

            final JSONObject result;
            try {
                // Runs on the calling thread rather than through the executor, so the caller waits
                // for the response.
                result = context.getHttpClient().execute(request);
                Objects.requireNonNull(result);
            } catch (final InterruptedException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", region, ElbV2Constants.Actions.DescribeTags.name());
                // Request failures return an empty array here. The outer catch covers parsing
                // errors, such as a missing DescribeTagsResponse, on which getJSONObject throws.
                return new JSONArray();
            }

            tagSet = parseResult(result);
        } catch (Exception e) {
            LOGGER.error("Failure while discovering resources.", e);
            tagSet = new JSONArray();
        }
        return tagSet;
    }

    private JSONArray parseResult(final JSONObject result) {
        final JSONObject tagListObj = result.getJSONObject("DescribeTagsResponse").getJSONObject("DescribeTagsResult").optJSONObject("TagDescriptions");
        if (tagListObj != null) {
            AwsResourceDiscoverer.processJSONByPath(tagListObj, keyPathsToCheck);
            final JSONArray tagsList = tagListObj.getJSONArray("member");
            // Returns the Tags member array of the first description that has Tags; earlier
            // descriptions without Tags are skipped, and if none has Tags the result is an empty
            // array.
            for (final Object temp : tagsList) {
                final JSONObject tagsSet = (JSONObject) temp;
                final JSONObject tags = tagsSet.optJSONObject("Tags");
                if (tags != null) {
                    final JSONArray tagsMember = tags.getJSONArray("member");
                    return tagsMember == null ? new JSONArray() : tagsMember;
                }
            }
        }
        return new JSONArray();
    }
}
