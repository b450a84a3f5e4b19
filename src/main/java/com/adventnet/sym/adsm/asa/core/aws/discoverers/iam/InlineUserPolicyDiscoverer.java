/*
 * For each user in a given array, pages through IAM ListUserPolicies and turns every returned
 * inline policy name into a JSON record. Each record carries the user name, the user ARN, a built
 * unique id and the region "aws-global". Each page's records go to
 * InlineUserPolicyDetailDiscoverer.discoverInlinePolicyDetail before the next page is requested.
 * discoverResources does nothing, so the work runs only when a caller passes a user array to
 * discoverInlineUserPolicies. The Marker from a truncated response is fed back into buildRequest
 * to fetch the following page.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InlineUserPolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * Key paths passed to processJSONByPath before parseResult reads "member" with getJSONArray;
     * parseResult relies on that call leaving "member" readable as an array.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Builds one signed POST ListUserPolicies request for a single user. The user object must have
     * "UserName", or getString throws JSONException. A null or empty marker leaves out the Marker
     * parameter, so the first page is requested.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker, JSONObject user) throws URISyntaxException {
        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.ListUserPolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("UserName", user.getString("UserName"));
        // Asks for up to 1000 policy names per page; any further names come back through the
        // Marker loop in discoverInlineUserPolicies.
        request.setQueryParameter("MaxItems", String.valueOf(1000));

        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }
        // Signing scope is fixed to service "iam" and region "us-east-1", matching the single
        // global endpoint used by the caller.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    /**
     * Intentionally empty; inline user policies are only discovered when a caller hands users to
     * discoverInlineUserPolicies.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }
    
    /**
     * Each element of userList must be a JSONObject with "UserName" and "Arn". One detail
     * discoverer is created here and reused for every user and page.
     */
    public void discoverInlineUserPolicies(AwsDiscovererContext context, JSONArray userList) {
        InlineUserPolicyDetailDiscoverer inlineUserPolicyDetailDiscoverer = new InlineUserPolicyDetailDiscoverer();
        this.logger.info("Discovery Started: Inline User Policies");
        final String serviceEndpoint = "https://iam.amazonaws.com";
        // The try sits inside the loop, so a failure for one user is logged by the outer catch and
        // the next user is still processed.
        for (Object user : userList) {
            try {
                final ArrayList<String> statusMessages = new ArrayList<>();
                // Paging state for the current user; marker starts null so the first request has
                // no Marker.
                boolean hasMarker = true;
                String marker = null;
                while (hasMarker) {
                    final AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker, (JSONObject) user);
                    final JSONObject result;
                    try {
                        // requireNonNull turns a null response into a NullPointerException, so a
                        // null result takes the same RuntimeException path as a failed call.
                        result = Objects.requireNonNull(context.getHttpClient().execute(request));
                    } catch (InterruptedException | RuntimeException e) {
                        // On a failed call, the error is logged and hasMarker is cleared, so
                        // continue leaves the paging loop for this user. Pages handled before the
                        // failure have already been passed on to the detail discoverer.
                        ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListUserPolicies.name());
                        hasMarker = false;

                        continue;
                    }

                    // The page is parsed before IsTruncated is read, so the names on the last page
                    // are handled as well.
                    JSONArray inlineList = parseResult(result, ((JSONObject) user).getString("UserName"), ((JSONObject) user).getString("Arn"), context.getAccount().getAccountId());

                    JSONObject response = result.getJSONObject("ListUserPoliciesResponse").getJSONObject("ListUserPoliciesResult");
                    // Example: IsTruncated true with Marker "m1" makes the next request send
                    // Marker=m1. IsTruncated false or absent (optBoolean gives false) ends the
                    // loop.
                    if (response.optBoolean("IsTruncated")) {
                        marker = response.optString("Marker");
                    } else {
                        marker = null;
                        hasMarker = false;
                    }
                    // Adds one entry per page; pages of 1000 and 12 names log "[Count: 1000,
                    // Count: 12]".
                    statusMessages.add("Count: " + inlineList.length());
                    inlineUserPolicyDetailDiscoverer.discoverInlinePolicyDetail(context, inlineList);
                }
                this.logger.info("Iam Inline User Policies: " + statusMessages);
                this.logger.info("Discovery Ended: Inline user Policies");
            } catch (Exception e) {
                this.logger.error("Failure while discovering resources.", e);
            }
        }   
    }

    /**
     * Returns an empty array when PolicyNames is absent, for example for a user with no inline
     * policies. A missing response or result wrapper throws JSONException to the caller.
     */
    public JSONArray parseResult(JSONObject result, String userName, String userArn, String ownerId) {
        JSONArray inlinePolicyList = new JSONArray();
        JSONObject inlinePolicySet =  result.getJSONObject("ListUserPoliciesResponse").getJSONObject("ListUserPoliciesResult").optJSONObject("PolicyNames");

        if (null == inlinePolicySet) {
            return inlinePolicyList;
        }
        processJSONByPath(inlinePolicySet, this.keyPathsToCheck);
                
        JSONArray policySetItems = inlinePolicySet.getJSONArray("member");
        for (int index = 0; index < policySetItems.length(); index++) {
            final JSONObject inlineObj = new JSONObject();
            inlineObj.put("PolicyName", policySetItems.getString(index));
            inlineObj.put("UserArn", userArn); 
            inlineObj.put("UserName", userName);
            // The id combines the account, resource type, policy name and the user name as
            // qualifier, so the same policy name under two users yields two distinct ids.
            final String awsGenId = new AwsUniqueIdBuilder().withService("iam").withRegion("us-east-1").withAccountId(ownerId).withResourceType("user-inline-policy").withResourceName(policySetItems.getString(index)).withQualifier(userName).build();
            inlineObj.put("awsGenId", awsGenId);
            inlineObj.put("region", "aws-global");
            inlinePolicyList.put(inlineObj);
        }

        return inlinePolicyList;
    }
}
