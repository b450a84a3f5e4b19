/*
 * Lists the inline policy names of each IAM role through paged ListRolePolicies calls and passes
 * every page to one shared InlineRolePolicyDetailDiscoverer. discoverInlineRolePolicies loops over
 * the roles and builds each page request with buildRequest. parseResult turns the response into
 * per-policy objects, and IsTruncated and Marker lead to the next page. These objects carry the
 * PolicyName, RoleName and RoleArn that the detail discoverer reads. Errors end only the current
 * role, and an interrupt ends the run.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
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

public class InlineRolePolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * Key paths handed to processJSONByPath in parseResult before member is read with
     * getJSONArray.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Builds one ListRolePolicies page request for roleName, with up to 1000 names per page.
     * Marker is added only when it is non-null and non-empty, so a null marker asks for the first
     * page. The request is signed for iam in us-east-1 with the account's credential.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker, String roleName) throws URISyntaxException {

        final String POST = "POST";

        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, POST);

        request.setQueryParameter("Action", IamConstants.Actions.ListRolePolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("RoleName", roleName);
        request.setQueryParameter("MaxItems", String.valueOf(1000));

        if ((marker != null) && (!marker.isEmpty())) {
            request.setQueryParameter("Marker", marker);
        }

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    /**
     * Each roleList element must be a JSONObject holding RoleName and Arn. A missing key throws
     * inside the try, and after logging only that role is skipped. An element that is not an
     * object throws ClassCastException before the try, which ends the method.
     */
    public void discoverInlineRolePolicies(AwsDiscovererContext context, JSONArray roleList) {

        logger.info("Discovery Started: Inline Role Policies");

        final String serviceEndpoint = "https://iam.amazonaws.com";

        final InlineRolePolicyDetailDiscoverer inlineRolePolicyDetailDiscoverer = new InlineRolePolicyDetailDiscoverer();

        for (Object temp : roleList) {

            JSONObject role = (JSONObject) temp;

            try {
                // Collects one Count line per page for this role, logged once paging ends.
                ArrayList<String> statusMessages = new ArrayList<>();

                boolean hasMarker = true;
                String marker = null;

                while (hasMarker) {

                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker, role.getString("RoleName"));

                    final JSONObject result;

                    try {
                        result = Objects.requireNonNull(context.getHttpClient().execute(request));

                    } catch (InterruptedException | RuntimeException e) {
                        // A failed or null response ends paging for this role only, and an interrupt
                        // stops all remaining roles. Pages already handled stay processed, and
                        // otherwise the status lines below are still logged.
                        ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListRolePolicies.name());
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        hasMarker = false;
                        continue;
                    }

                    // Parsed before the truncation check, so every fetched page is counted and
                    // passed on.
                    JSONArray inlineList = parseResult(result, role.getString("RoleName"), role.getString("Arn"));

                    final JSONObject response = result.getJSONObject("ListRolePoliciesResponse")
                            .getJSONObject("ListRolePoliciesResult");
                    // optBoolean treats a missing IsTruncated as false, so such a response counts
                    // as the last page. Example: pages of 1000 and 20 names give Count: 1000 and
                    // Count: 20.
                    if (response.optBoolean("IsTruncated")) {
                        marker = response.optString("Marker");
                    } else {
                        marker = null;
                        hasMarker = false;
                    }

                    statusMessages.add("Count: " + inlineList.length());

                    // The detail lookups for this page finish before the next page is requested.
                    inlineRolePolicyDetailDiscoverer.discoverInlinePolicyDetail(context, inlineList);
                }
                logger.info("Iam Inline Role Policy: "+statusMessages);
                logger.info("Discovery Ended: Inline Role Policies");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Turns one ListRolePolicies response into objects holding PolicyName, RoleName, RoleArn and
     * region aws-global. An absent PolicyNames object gives an empty array, and a missing response
     * or result object throws JSONException.
     */
    public JSONArray parseResult(JSONObject result, String roleName, String roleArn) {

        final JSONArray inlinePolicyList = new JSONArray();

        final JSONObject inlinePolicySet = result.getJSONObject("ListRolePoliciesResponse")
                .getJSONObject("ListRolePoliciesResult")
                .optJSONObject("PolicyNames");

        if (null == inlinePolicySet) {
            return inlinePolicyList;
        }

        processJSONByPath(inlinePolicySet, keyPathsToCheck);

        final JSONArray policySetItems = inlinePolicySet.getJSONArray("member");

        // One output object per policy name, in response order.
        for(int index = 0; index < policySetItems.length(); index++){

            JSONObject inlineObj = new JSONObject();
            inlineObj.put("PolicyName", policySetItems.getString(index));
            inlineObj.put("RoleName", roleName);
            inlineObj.put("RoleArn", roleArn);
            inlineObj.put("region","aws-global");
            inlinePolicyList.put(inlineObj);
        }

        return inlinePolicyList;
    }

}
