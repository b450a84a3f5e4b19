/*
 * Collects the tags of one IAM user by paging through the ListUserTags query API, requesting each
 * page synchronously on the caller's thread through the context's HTTP client. Tags from all pages
 * are appended to one array. That array is returned even when a request or parse fails, so callers
 * get the tags gathered so far, possibly none, rather than an exception.
 * UserDiscoverer.parseResult calls it once for each listed user.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTagsDiscoverer {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserTagsDiscoverer.class);
    /**
     * Path handed to processJSONByPath before the member entry of Tags is read.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Signed the same way as the ListUsers request, with the user name added and pages capped at
     * 50 tags. A null or empty marker requests the first page.
     */
    public static AwsHttpRequest buildRequest (AwsDiscovererContext context , String serviceEndpoint , String marker , String userName ) throws URISyntaxException {
        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint , "POST");
        request.setQueryParameter("Action" , IamConstants.Actions.ListUserTags.name());
        request.setQueryParameter("Version" , "2010-05-08");
        request.setQueryParameter("UserName" , userName);
        request.setQueryParameter("MaxItems" , String.valueOf(50));
        if (marker != null && ! marker.isEmpty()) {
            request.setQueryParameter("Marker" , marker);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));
        return request;
        
    }

    public JSONArray discoverResources(AwsDiscovererContext context, String userName) {
        JSONArray tagSet = new JSONArray();
        String serviceEndpoint = "https://iam.amazonaws.com";
        try {
            boolean hasMarker = true;
            String marker = null;
            while (hasMarker) {
                AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker,userName );
                final JSONObject result;
                try {
                    // Runs on the calling thread rather than through the executor, so a page of
                    // users waits for each user's tags in turn.
                    result = Objects.requireNonNull(context.getHttpClient().execute(request));
                }catch (InterruptedException | RuntimeException e) {
                    // Restores the interrupt flag, which catching InterruptedException clears, so
                    // the caller can still see the interruption.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListUserTags.name());
                    // Stops paging for this user only, and the tags already gathered are still
                    // returned.
                    break;
                }
                JSONArray userTag = parseResult(result);
                for(int i=0; i < userTag.length(); i++) {
                    tagSet.put(userTag.getJSONObject(i));
                }
                final JSONObject response = result.getJSONObject("ListUserTagsResponse").getJSONObject("ListUserTagsResult");
                // A truncated response carries the Marker for the next page; otherwise this is the
                // last page.
                if(response.optBoolean("IsTruncated")){
                    marker = response.optString("Marker");
                } else {
                    marker = null;
                    hasMarker = false;
                }
            }
        } catch (Exception e) {
            // Also covers a URISyntaxException from buildRequest and JSON shape errors, after
            // which the partial tag set is returned.
            LOGGER.error( "Failure while discovering resources.", e);
        }
        return tagSet;
    }

    /**
     * Returns this page's tag objects, or a new empty array when the response has no Tags element.
     * getJSONObject throws if either outer response key is missing.
     */
    public JSONArray parseResult(JSONObject result){
        final JSONObject userTagSet = result.getJSONObject("ListUserTagsResponse").getJSONObject("ListUserTagsResult").optJSONObject("Tags");
        if (null != userTagSet) {
            AwsResourceDiscoverer.processJSONByPath(userTagSet, keyPathsToCheck);
            return  userTagSet.optJSONArray("member") ;
        }
        return new JSONArray();
    }

}
