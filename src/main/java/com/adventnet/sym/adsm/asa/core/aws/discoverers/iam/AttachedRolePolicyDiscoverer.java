/*
 * Lists the managed policies attached to each IAM role in a caller-supplied list and passes each
 * one to AttachedRolePolicyProcessor. For each role, discoverAttachedRolePolicies pages through
 * ListAttachedRolePolicies with buildRequest, carrying the Marker forward while IsTruncated is
 * true. parseResult turns each page's member entries into records that carry owner, role ARN,
 * region and a generated id. Each record then gets addAwsParams before it is processed.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.AttachedRolePolicyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachedRolePolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * The key path given to processJSONByPath before parseResult reads "member" as an array.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Asks for up to 1000 attached policies of one role per call. Marker is only sent when it is
     * non-null and non-empty, so the first page for each role is requested without one.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context,
                              String serviceEndpoint, String marker, String roleName)
            throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.ListAttachedRolePolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("RoleName", roleName);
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
     * The body is empty. Records for this type come from discoverAttachedRolePolicies, which needs
     * a role list from its caller.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    public void discoverAttachedRolePolicies(AwsDiscovererContext context, JSONArray roleList) {

        logger.info("Discovery Started: Attached role Policies");

        String serviceEndpoint = "https://iam.amazonaws.com";

        // Each element must be a JSONObject with RoleName and Arn strings. A failure for one role
        // is logged by the outer catch, and the loop moves on to the next role.
        for (Object temp : roleList) {
            JSONObject role = (JSONObject) temp;
            try {
                ArrayList<String> statusMessages = new ArrayList<>();
                boolean hasMarker = true;
                String marker = null;
                while (hasMarker) {
                    AwsHttpRequest request = AttachedRolePolicyDiscoverer
                            .buildRequest(context, serviceEndpoint, marker, role.getString("RoleName"));
                    JSONObject result;
                    try {
                        result = context.getHttpClient().execute(request);
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "iam", "us-east-1",
                                IamConstants.Actions.ListAttachedRolePolicies.name());
                        hasMarker = false;
                        continue;
                    }

                    // The argument order here is result, role ARN, role name, account id. The user
                    // discoverer's parseResult takes its arguments in a different order.
                    JSONArray attachedList = parseResult(result, role.getString("Arn"), role.getString("RoleName"),
                            context.getAccount().getAccountId());

                    for (int i = 0; i < attachedList.length(); i++) {
                        JSONObject resource = attachedList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.ATTACHED_ROLE_POLICY, context.getAccount().getId());
                        AttachedRolePolicyProcessor attachedRole = new AttachedRolePolicyProcessor();
                        attachedRole.processResource(resource);
                    }

                    // A response without these objects throws here, after this page's records were
                    // processed, and the outer catch ends this role. For example, pages of 1000
                    // and 200 give one Marker round and log [Count: 1000, Count: 200].
                    JSONObject response = result.getJSONObject("ListAttachedRolePoliciesResponse")
                            .getJSONObject("ListAttachedRolePoliciesResult");
                    if (response.optBoolean("IsTruncated")) {
                        marker = response.optString("Marker");
                    } else {
                        marker = null;
                        hasMarker = false;
                    }
                    statusMessages.add("Count: " + attachedList.length());
                }
                // Both lines are logged once for each role that finishes without an exception.
                logger.info("Iam Attached Role Policy: " + statusMessages);
                logger.info("Discovery Ended: Attached role Policies");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Returns an empty array when the result has no AttachedPolicies object. Each member entry
     * needs PolicyName and PolicyArn strings, or getString throws to the caller.
     */
    public JSONArray parseResult(JSONObject result, String roleArn, String roleName, String accountId) {

        JSONArray attachedPolicyList = new JSONArray();

        JSONObject attachedPolicySet = result.getJSONObject("ListAttachedRolePoliciesResponse")
                .getJSONObject("ListAttachedRolePoliciesResult")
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

            // The role name and policy name together tell apart the same policy attached to
            // different roles of one account.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion("us-east-1")
                    .withService("iam")
                    .withResourceType("attached-role-policy")
                    .withResourceName(roleName)
                    .withQualifier(policyName)
                    .build();
            policyObj.put("awsGenId", awsGenId);
            policyObj.put("ownerId", accountId);
            policyObj.put("RoleArn", roleArn);
            // RolePolicyArn copies the entry's PolicyArn. region is stored as "aws-global" while
            // requests name us-east-1.
            policyObj.put("RolePolicyArn", policyObj.getString("PolicyArn"));
            policyObj.put("region", "aws-global");
            attachedPolicyList.put(policyObj);
        }

        return attachedPolicyList;
    }
}
