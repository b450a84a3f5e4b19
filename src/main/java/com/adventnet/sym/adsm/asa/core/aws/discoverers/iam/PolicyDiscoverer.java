/*
 * Pages through IAM ListPolicies for the account and adds an owner id, name, id, ARN-based
 * awsGenId and a global region to each policy record. Each record is tagged through addAwsParams
 * as IAM_POLICY and put on the DataQueue. The same page array, holding those same objects, is then
 * passed to PolicyVersionDetailsDiscoverer.discoverPolicyVersionDetails. Paging follows the Marker
 * returned while IsTruncated is true, and requests are signed for iam in us-east-1.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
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

public class PolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * Key path passed to processJSONByPath so that "member" under Policies can then be read with
     * getJSONArray.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Builds one signed POST ListPolicies request. A null or empty marker requests the first page.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker) throws URISyntaxException {
        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.ListPolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        // Up to 1000 policies per page; larger sets are fetched through the Marker loop in
        // discoverResources.
        request.setQueryParameter("MaxItems", String.valueOf(1000));

        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        // One version-detail discoverer is reused for every page.
        PolicyVersionDetailsDiscoverer policyVersionDetailsDiscoverer = new PolicyVersionDetailsDiscoverer();
        this.logger.info("Discovery started: Policies");

        final String serviceEndpoint = "https://iam.amazonaws.com";

        try {
            final ArrayList<String> statusMessages = new ArrayList<>();
            boolean hasMarker = true;
            String marker = null;
            // Loops until a page reports IsTruncated false, or a request fails.
            while (hasMarker) {
                final AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker);
                final JSONObject result;
                try {
                    // A null response becomes a NullPointerException and goes through the failure
                    // path below.
                    result = Objects.requireNonNull(context.getHttpClient().execute(request));
                } catch (InterruptedException | RuntimeException e) {
                    // Logs the failure and clears hasMarker, so continue ends paging. Pages
                    // already queued stay on the DataQueue.
                    ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListPolicies.name());
                    hasMarker = false;

                    continue;
                }

                JSONArray policiesList = parseResult(result, context.getAccount().getAccountId());

                // Each record is tagged and queued before the version details for this page are
                // fetched.
                for (int i = 0; i < policiesList.length(); ++i) {
                    JSONObject resource = policiesList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.IAM_POLICY, context.getAccount().getId());
                    dataQueue.add(resource);

                }

                JSONObject response = result.getJSONObject("ListPoliciesResponse").getJSONObject("ListPoliciesResult");
                // Example: IsTruncated true with Marker "m1" means the next buildRequest call
                // sends Marker=m1; otherwise the loop stops.
                if (response.optBoolean("IsTruncated")) {
                    marker = response.optString("Marker");
                } else {
                    marker = null;
                    hasMarker = false;
                }
                // One count per page, e.g. "[Count: 1000, Count: 40]" for two pages.
                statusMessages.add("Count: " + policiesList.length());
                // Receives the same JSONObjects that were just queued, already carrying the fields
                // added in parseResult and addAwsParams.
                policyVersionDetailsDiscoverer.discoverPolicyVersionDetails(context, policiesList);
            }
            this.logger.info("Iam Policies: " + statusMessages);
            this.logger.info("Discovery ended: Iam Policies");
        } catch (Exception e) {
            this.logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * The records are changed in place inside the parsed response, and that same "member" array is
     * returned.
     */
    private JSONArray parseResult(JSONObject result, String accountId) {
        // A missing Policies element, response wrapper or result wrapper throws JSONException up
        // to the outer catch in discoverResources, which logs it and stops paging.
        JSONObject policySet = result.getJSONObject("ListPoliciesResponse").getJSONObject("ListPoliciesResult").getJSONObject("Policies");

        if (null == policySet) {
            return new JSONArray();
        }
        processJSONByPath(policySet, this.keyPathsToCheck);
        JSONArray policyItems = policySet.getJSONArray("member");

        for (Object temp : policyItems) {
            JSONObject policyObj = (JSONObject) temp;
            // accountId is the account id from the context, set as ownerId on every policy in the
            // page.
            policyObj.put("ownerId", accountId);
            policyObj.put("resourceName", policyObj.getString("PolicyName"));
            policyObj.put("resourceId", policyObj.getString("PolicyId"));
            // The policy ARN itself serves as awsGenId; no AwsUniqueIdBuilder is used here.
            policyObj.put("awsGenId", policyObj.getString("Arn"));
            policyObj.put("region", "aws-global");
        }

        return policyItems;
    }
}
