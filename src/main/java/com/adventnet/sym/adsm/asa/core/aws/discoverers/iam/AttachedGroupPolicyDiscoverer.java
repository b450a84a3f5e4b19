/*
 * Lists the managed policies attached to each IAM group in a caller-supplied list and passes each
 * one to AttachedGroupPolicyProcessor. For each group, discoverAttachedGroupPolicies pages through
 * ListAttachedGroupPolicies. While IsTruncated is true, the Marker from one response goes into the
 * next buildRequest. parseResult turns each page's member entries into records that carry owner,
 * group ARN, region and a generated id. Each record then gets addAwsParams before it is processed.
 * Nothing is written to a data queue.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.AttachedGroupPolicyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachedGroupPolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * The key path given to processJSONByPath before parseResult reads "member" as an array.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Asks for up to 1000 attached policies of one group per call. A null or empty marker leaves
     * out the Marker parameter, so the first call for a group starts at the beginning of the list.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context,
                              String serviceEndpoint, String marker, String groupName)
            throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.ListAttachedGroupPolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("GroupName", groupName);
        request.setQueryParameter("MaxItems", String.valueOf(1000));

        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                "iam",
                "us-east-1",
                context.getAccount().getCredential())
        );

        return request;
    }

    /**
     * The body is empty. This class gathers records through discoverAttachedGroupPolicies, which
     * needs a group list from its caller.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    public void discoverAttachedGroupPolicies(AwsDiscovererContext context, JSONArray groupList) {

        logger.info("Discovery Started: Attached Group Policies");

        String serviceEndpoint = "https://iam.amazonaws.com";

        // Each element must be an object with a "Group" object holding GroupName and Arn. An
        // exception for one group is logged, and the loop goes on to the next group unless the
        // thread was interrupted.
        for (Object temp : groupList) {
            JSONObject groupDetail = (JSONObject) temp;
            JSONObject group = groupDetail.optJSONObject("Group");
            try {
                // statusMessages holds one count per page for the summary log. marker starts as
                // null, so the first request has no Marker.
                ArrayList<String> statusMessages = new ArrayList<>();
                boolean hasMarker = true;
                String marker = null;
                while (hasMarker) {
                    AwsHttpRequest request = AttachedGroupPolicyDiscoverer
                            .buildRequest(context, serviceEndpoint, marker, group.getString("GroupName"));
                    JSONObject result;
                    try {
                        // The call goes straight to the HTTP client on this thread, not through
                        // the executor.
                        result = context.getHttpClient().execute(request);
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "iam", "us-east-1",
                                IamConstants.Actions.ListAttachedGroupPolicies.name());
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // An interrupt ends the whole discovery. Any other failed or null page
                        // ends paging for this group only. Policies from
                        // earlier pages have already been processed. The continue goes straight to
                        // the loop test, which is now false.
                        hasMarker = false;
                        continue;
                    }

                    JSONArray attachedList = parseResult(result, context.getAccount().getAccountId(),
                            group.getString("GroupName"), group.getString("Arn"));

                    for (int i = 0; i < attachedList.length(); i++) {
                        JSONObject resource = attachedList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.ATTACHED_GROUP_POLICY, context.getAccount().getId());
                        AttachedGroupPolicyProcessor attachedGroupPolicy = new AttachedGroupPolicyProcessor();
                        attachedGroupPolicy.processResource(resource);
                    }

                    // These reads use getJSONObject, so a response without these objects throws
                    // here, after this page's records were already processed. The outer catch logs
                    // it and moves on to the next group. For example, pages of 1000, 1000 and 500
                    // give IsTruncated true twice, and the log shows [Count: 1000, Count: 1000,
                    // Count: 500].
                    JSONObject response = result.getJSONObject("ListAttachedGroupPoliciesResponse")
                            .getJSONObject("ListAttachedGroupPoliciesResult");
                    if (response.optBoolean("IsTruncated")) {
                        marker = response.optString("Marker");
                    } else {
                        marker = null;
                        hasMarker = false;
                    }
                    statusMessages.add("Count: " + attachedList.length());
                }
                // Both lines sit inside the group loop, so the Ended message is logged once for
                // each group that finishes without an exception.
                logger.info("Iam Attached Group Policy: " + statusMessages);
                logger.info("Discovery Ended: Attached Group Policies");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Returns an empty array when there is no AttachedPolicies object. Each member entry needs
     * PolicyName and PolicyArn strings. If one is missing, getString throws, and the caller's
     * outer catch ends paging for that group.
     */
    public JSONArray parseResult(JSONObject result, String accountId, String groupName,
                                 String groupArn) {

        JSONArray attachedPolicyList = new JSONArray();

        JSONObject attachedPolicySet = result.getJSONObject("ListAttachedGroupPoliciesResponse")
                .optJSONObject("ListAttachedGroupPoliciesResult")
                .optJSONObject("AttachedPolicies");

        if (null == attachedPolicySet) {
            return attachedPolicyList;
        }
        // getJSONArray throws unless "member" is an array once processJSONByPath has run on the
        // set.
        processJSONByPath(attachedPolicySet, keyPathsToCheck);
        JSONArray policySetItems = attachedPolicySet.getJSONArray("member");

        for (Object temp : policySetItems) {
            JSONObject policyObj = (JSONObject) temp;
            String policyName = policyObj.getString("PolicyName");

            // The group name is the resource name and the policy name is the qualifier. The same
            // policy attached to two groups therefore gets two different id inputs.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withService("iam")
                    .withRegion("us-east-1")
                    .withResourceType("attached-group-policy")
                    .withResourceName(groupName)
                    .withQualifier(policyName)
                    .build();

            policyObj.put("awsGenId", awsGenId);
            policyObj.put("ownerId", accountId);
            policyObj.put("GroupArn", groupArn);
            // GroupPolicyArn copies the entry's PolicyArn. region is stored as "aws-global" while
            // requests name us-east-1.
            policyObj.put("GroupPolicyArn", policyObj.getString("PolicyArn"));
            policyObj.put("region", "aws-global");
            attachedPolicyList.put(policyObj);
        }

        return attachedPolicyList;
    }
}
