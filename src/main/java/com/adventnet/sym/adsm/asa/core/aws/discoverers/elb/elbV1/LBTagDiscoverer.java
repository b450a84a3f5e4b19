/*
 * Fetches the tags of one classic load balancer with a synchronous DescribeTags call and returns
 * them as a JSON array. Unlike the other discoverers, it does not extend AwsResourceDiscoverer and
 * queues nothing. The caller passes the context, region and name, and the class reuses the base
 * class's static processJSONByPath. Every failure path shown ends in an empty array rather than an
 * exception.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV1;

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

public class LBTagDiscoverer  {

    private static final Logger LOGGER = LoggerFactory.getLogger(LBTagDiscoverer.class);

    /**
     * These paths cover the tag descriptions list and the Tags list inside each description. Both
     * are read with getJSONArray in parseResult.
     */
    public final List<String> keyPathsToCheck = Arrays.asList( "member" , "member.Tags.member");

    public JSONArray discoverResources(AwsDiscovererContext context, String region, String name) {
        JSONArray tagSet;
        try {

            String endpoint = ElbV1Constants.ENDPOINT;
            endpoint = endpoint.replace("${REGION}", region);
            AwsHttpRequest request = new AwsHttpRequest( endpoint, "POST");
            request.setQueryParameter("Action", ElbV1Constants.Actions.DescribeTags.name());
            request. setQueryParameter("Version", ElbV1Constants.API_VERSION);
            // DescribeTags takes a numbered list of names. Only the first slot is filled, so the
            // call asks about this one balancer.
            request.setQueryParameter("LoadBalancerNames.member.1", name);
            request.setAuthorizationPolicy(
                    new AwsAuthorizationPolicy(ElbV1Constants.SERVICE_SIGNING_NAME,  region,  context.getAccount().getCredential()));

            JSONObject  result;
            try {
                // The call runs on the caller's thread rather than through the executor. A null
                // response becomes a NullPointerException and yields an empty array.
                result = Objects.requireNonNull( context.getHttpClient().execute( request));
            }
            catch (InterruptedException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, ElbV1Constants.SERVICE_SIGNING_NAME, region, ElbV1Constants.Actions.DescribeTags.name());
                return new JSONArray();
            }

            tagSet = parseResult(result);

        }
        catch (Exception e) {
            LOGGER.error("Failure while discovering resources.", e);
            tagSet = new JSONArray();
        }
        return tagSet;
    }

    private JSONArray parseResult (JSONObject result){

        // getJSONObject throws if either response wrapper is missing, and that exception reaches
        // the outer catch. A missing TagDescriptions only means no tags.
        JSONObject tagListObj = result.getJSONObject("DescribeTagsResponse").getJSONObject("DescribeTagsResult").optJSONObject("TagDescriptions");

        if (tagListObj != null) {

            AwsResourceDiscoverer.processJSONByPath(tagListObj, keyPathsToCheck);

            JSONArray tagsList = tagListObj.getJSONArray("member");

            // Only the first description that carries a Tags object is used. Its member array is
            // returned at once, and later descriptions are not looked at.
            for (Object temp : tagsList){

                JSONObject tagsSet = (JSONObject) temp;
                JSONObject tags = tagsSet.optJSONObject("Tags");

                if(tags != null) {
                    JSONArray tagsMember = tags.getJSONArray("member");
                    return (tagsMember == null) ? new JSONArray() : tagsMember;
                }
            }
        }
        // An empty array is returned when there are no tag descriptions or none of them has Tags.
        return new JSONArray();
    }

}
