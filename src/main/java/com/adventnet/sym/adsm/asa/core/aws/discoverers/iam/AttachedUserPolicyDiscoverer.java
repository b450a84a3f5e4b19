/*
 * Lists the managed policies attached to each IAM user in a caller-supplied list and passes each
 * one to AttachedUserPolicyProcessor. For each user, discoverAttachedUserPolicies pages through
 * ListAttachedUserPolicies with buildRequest, feeding each truncated page's Marker into the next
 * request. parseResult turns each page's member entries into records that carry owner, user ARN,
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
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.AttachedUserPolicyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachedUserPolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * The key path given to processJSONByPath before parseResult reads "member" as an array.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Asks for up to 1000 attached policies of one user per call. A null or empty marker leaves
     * out the Marker parameter, so each user's first page starts at the beginning of the list.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context,
                              String serviceEndpoint, String marker, String userName)
            throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.ListAttachedUserPolicies.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("UserName", userName);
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
     * The body is empty. Records for this type come from discoverAttachedUserPolicies, which needs
     * a user list from its caller.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    public void discoverAttachedUserPolicies(AwsDiscovererContext context, JSONArray userList) {

        logger.info("Discovery Started: Attached User Policies");

        String serviceEndpoint = "https://iam.amazonaws.com";

        // Each element must be a JSONObject with UserName and Arn strings. A failure for one user
        // is logged by the outer catch, and the loop goes on to the next user.
        for (Object temp : userList) {
            JSONObject user = (JSONObject) temp;
            try {
                ArrayList<String> statusMessages = new ArrayList<>();
                boolean hasMarker = true;
                String marker = null;
                while (hasMarker) {
                    AwsHttpRequest request = AttachedUserPolicyDiscoverer
                            .buildRequest(context, serviceEndpoint, marker, user.getString("UserName"));
                    JSONObject result;
                    try {
                        result = context.getHttpClient().execute(request);
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "iam", "us-east-1",
                                IamConstants.Actions.ListAttachedUserPolicies.name());
                        hasMarker = false;
                        continue;
                    }

                    // The argument order here is result, user ARN, account id, user name. This
                    // order differs from the role discoverer's parseResult.
                    JSONArray attachedList = parseResult(result, user.getString("Arn"),
                            context.getAccount().getAccountId(), user.getString("UserName"));

                    for (int i = 0; i < attachedList.length(); i++) {
                        JSONObject resource = attachedList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.ATTACHED_USER_POLICY, context.getAccount().getId());
                        AttachedUserPolicyProcessor attachedUser = new AttachedUserPolicyProcessor();
                        attachedUser.processResource(resource);
                    }

                    // A response without these objects throws here, after this page's records were
                    // processed, and the outer catch ends this user. For example, a single page of
                    // 3 policies with IsTruncated false logs [Count: 3].
                    JSONObject response = result.getJSONObject("ListAttachedUserPoliciesResponse")
                            .getJSONObject("ListAttachedUserPoliciesResult");
                    if (response.optBoolean("IsTruncated")) {
                        marker = response.optString("Marker");
                    } else {
                        marker = null;
                        hasMarker = false;
                    }
                    statusMessages.add("Count: " + attachedList.length());

                }
                // Both lines are logged once for each user that finishes without an exception.
                logger.info("Iam Attached User Policy: " + statusMessages);
                logger.info("Discovery Ended: Attached user Policies");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Returns an empty array when the result has no AttachedPolicies object. Each member entry
     * needs PolicyName and PolicyArn strings, or getString throws to the caller.
     */
    public JSONArray parseResult(JSONObject result, String userArn, String accountId, String userName) {

        JSONArray attachedPolicyList = new JSONArray();

        JSONObject attachedPolicySet = result.getJSONObject("ListAttachedUserPoliciesResponse")
                .getJSONObject("ListAttachedUserPoliciesResult")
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
            // The user name and policy name together tell apart the same policy attached to
            // different users of one account.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion("us-east-1")
                    .withService("iam")
                    .withResourceType("attached-user-policy")
                    .withResourceName(userName)
                    .withQualifier(policyName)
                    .build();
            policyObj.put("awsGenId", awsGenId);
            policyObj.put("ownerId", accountId);
            policyObj.put("UserArn", userArn);
            // UserPolicyArn copies the entry's PolicyArn. region is stored as "aws-global" while
            // requests name us-east-1.
            policyObj.put("UserPolicyArn", policyObj.getString("PolicyArn"));
            policyObj.put("region", "aws-global");
            attachedPolicyList.put(policyObj);
        }

        return attachedPolicyList;
    }
}
