/*
 * Lists the inline policy names of each IAM group through paged ListGroupPolicies calls and hands
 * every page to one shared InlineGroupPolicyDetailDiscoverer. discoverInlineGroupPolicies walks
 * the given groups and uses buildRequest to make one signed request per page. parseResult turns
 * each page into one JSON object per policy name, carrying the group's name and ARN. The
 * response's IsTruncated and Marker choose whether another page is fetched. Errors end only the
 * current group, while an interrupt stops the whole run.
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

public class InlineGroupPolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * Key paths handed to processJSONByPath in parseResult before member is read with
     * getJSONArray.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Builds one ListGroupPolicies page request for a group, signed for the iam service in
     * us-east-1 with the account's credential. Marker is sent only when it is neither null nor
     * empty, so the first call, with a null marker, asks for the first page. MaxItems caps a page
     * at 1000 policy names.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker, String groupName) throws URISyntaxException {

        final String GET = "GET";

        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, GET);

        request.setQueryParameter("Action", IamConstants.Actions.ListGroupPolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("GroupName", groupName);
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
     * Expects each groupList element to be a JSONObject whose Group object holds GroupName and
     * Arn. A missing Group gives a null group, and its getString call throws inside the try. The
     * outer catch logs that failure and moves on to the next group.
     */
    public void discoverInlineGroupPolicies(AwsDiscovererContext context, JSONArray groupList) {

        logger.info("Discovery Started: Inline Group Policies");

        final String serviceEndpoint = "https://iam.amazonaws.com";

        final InlineGroupPolicyDetailDiscoverer inlineGroupPolicyDetailDiscoverer = new InlineGroupPolicyDetailDiscoverer();

        for (Object temp : groupList) {

            JSONObject groupdetail = (JSONObject) temp;

            JSONObject group = groupdetail.optJSONObject("Group");

            try {
                ArrayList<String> statusMessages = new ArrayList<>();

                // hasMarker keeps paging going. marker is null for the first page and holds the
                // previous response's Marker after that.
                boolean hasMarker = true;
                String marker = null;

                while (hasMarker) {

                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker, group.getString("GroupName"));

                    final JSONObject result;

                    try {
                        result = Objects.requireNonNull(context.getHttpClient().execute(request));

                    } catch (InterruptedException | RuntimeException e) {
                        // A failed or null response ends paging for this group only, and an interrupt
                        // ends discovery. Otherwise pages already handled stay processed, and the
                        // status lines below are still logged.
                        ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListGroupPolicies.name());
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        hasMarker = false;
                        continue;
                    }

                    // Parsed before the truncation check, so the names of every fetched page are
                    // counted and passed on.
                    JSONArray inlineList = parseResult(result, group.getString("GroupName"),group.getString("Arn"));

                    final JSONObject response = result.getJSONObject("ListGroupPoliciesResponse")
                            .getJSONObject("ListGroupPoliciesResult");
                    // Example: a first page of 1000 names with IsTruncated true and a Marker, then
                    // a page of 500 with IsTruncated false, gives two requests and the status
                    // lines Count: 1000 and Count: 500. A missing IsTruncated reads as false,
                    // which ends paging.
                    if (response.optBoolean("IsTruncated")) {
                        marker = response.optString("Marker");
                    } else {
                        marker = null;
                        hasMarker = false;
                    }
                    statusMessages.add("Count: " + inlineList.length());

                    // The detail lookups for this page finish before the next page is requested.
                    inlineGroupPolicyDetailDiscoverer.discoverInlinePolicyDetail(context, inlineList);
                }
                // statusMessages holds one count per page of this group only, since it is created
                // anew for each group.
                logger.info("Iam Inline Group Policy: "+statusMessages);
                logger.info("Discovery Ended: Inline Group Policies");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Turns one ListGroupPolicies response into objects holding PolicyName, GroupName, GroupArn
     * and the fixed region aws-global. An absent PolicyNames object gives an empty array. A
     * response without ListGroupPoliciesResponse or ListGroupPoliciesResult throws JSONException.
     */
    public JSONArray parseResult(JSONObject result, String groupName, String groupArn) {

        final JSONArray inlinePolicyList = new JSONArray();

        final JSONObject inlinePolicySet = result.getJSONObject("ListGroupPoliciesResponse")
                .getJSONObject("ListGroupPoliciesResult")
                .optJSONObject("PolicyNames");

        if (null == inlinePolicySet) {
            return inlinePolicyList;
        }

        processJSONByPath(inlinePolicySet, keyPathsToCheck);

        final JSONArray policySetItems = inlinePolicySet.getJSONArray("member");

        // One output object per policy name, kept in response order.
        for(int index = 0; index < policySetItems.length(); index++){

            JSONObject inlineObj = new JSONObject();
            inlineObj.put("PolicyName", policySetItems.getString(index));
            inlineObj.put("GroupName", groupName);
            inlineObj.put("GroupArn", groupArn);
            inlineObj.put("region","aws-global");
            inlinePolicyList.put(inlineObj);
        }

        return inlinePolicyList;
    }

}
