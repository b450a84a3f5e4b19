/*
 * Fetches the documents of inline group policies and turns each policy statement into its own
 * record. discoverInlinePolicyDetail takes objects carrying PolicyName, GroupName and GroupArn and
 * sends one signed GetGroupPolicy request per entry directly through the context's HTTP client.
 * parseResult's records are tagged by addAwsParams and passed to a new InlinePolicyDetailProcessor
 * rather than to a DataQueue. parseResult URL-decodes and parses the policy document, runs
 * processJSONByPath on it, and reuses one working object across statements, copying it for each. A
 * failure on one policy is logged and the loop moves on to the next.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.InlinePolicyDetailProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InlineGroupPolicyDetailDiscoverer extends AwsResourceDiscoverer {

    /**
     * These paths go through processJSONByPath before Statement, Action and Resource are read as
     * arrays.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("Statement","Statement.Action","Statement.Resource");

    /**
     * PolicyName and GroupName are required. getString throws for a missing one, and the per-entry
     * catch logs that before the next entry.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, JSONObject inlineObj) throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
        request.setQueryParameter("Action", IamConstants.Actions.GetGroupPolicy.name());
        request.setQueryParameter("Version", IamConstants.API_VERSION);
        request.setQueryParameter("PolicyName", inlineObj.getString("PolicyName"));
        request.setQueryParameter("GroupName", inlineObj.getString("GroupName"));
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(IamConstants.SERVICE_SIGNING_NAME, "us-east-1", context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

    }

    /**
     * Entries are handled one at a time in list order, and each waits for its own response.
     */
    public void discoverInlinePolicyDetail(AwsDiscovererContext context, JSONArray inlineList) {
        logger.info("Discovery Started: Inline Group Policy Details");

        final String serviceEndpoint = IamConstants.ENDPOINT;
        AwsHttpRequest request;
        JSONObject result;

        for (Object temp : inlineList) {
            JSONObject inlineObj = (JSONObject) temp;
            try {
                request = buildRequest(context, serviceEndpoint, inlineObj);

                try {
                    // The request runs on the calling thread rather than the executor. A null
                    // response becomes a RuntimeException and is handled below.
                    result = Objects.requireNonNull(context.getHttpClient().execute(request));
                } catch (InterruptedException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, IamConstants.SERVICE_SIGNING_NAME, "us-east-1", IamConstants.Actions.GetGroupPolicy.name());
                    if (e instanceof InterruptedException) {
                        // An interrupt stops the discovery and keeps the thread's interrupt status.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    // Any other failed call skips only this policy; the loop moves on to the next one.
                    continue;
                }

                // GroupArn must also be present. Parse errors, including a malformed document,
                // reach the outer catch and affect this entry only.
                JSONArray policyList = parseResult(result, inlineObj.getString("GroupArn"), context.getAccount().getAccountId());
                for (int i = 0; i < policyList.length(); i++) {
                    JSONObject resource = policyList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.INLINE_POLICY_DETAILS, context.getAccount().getId());
                    new InlinePolicyDetailProcessor().processResource(resource);
                }

                // Logged once per policy, because it sits inside the loop.
                logger.info("Discovery Ended: Inline Group Policies Details");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Returns one record per statement. UnsupportedEncodingException is declared only because
     * URLDecoder.decode takes the charset by name.
     */
    public JSONArray parseResult(JSONObject result, String groupArn, String accountId) throws UnsupportedEncodingException {
        JSONArray policyList = new JSONArray();
        JSONObject policyDetailSet = result.getJSONObject("GetGroupPolicyResponse").getJSONObject("GetGroupPolicyResult");
        // IAM returns the policy document URL-encoded, so it is decoded before it is parsed as
        // JSON.
        String policyDocument = URLDecoder.decode(policyDetailSet.getString("PolicyDocument"), StandardCharsets.UTF_8.name());
        JSONObject policyDocumentJson = new JSONObject(policyDocument);
        processJSONByPath(policyDocumentJson, keyPathsToCheck);
        // The parsed document replaces the encoded string, so every record carries the whole
        // document as JSON.
        policyDetailSet.put("PolicyDocument", policyDocumentJson);
        // Statement is an Array
        JSONArray statementList = policyDocumentJson.getJSONArray("Statement");
        // idx counts statements from 1 and keeps each awsGenId distinct within the policy.
        int idx = 0;
        for (Object temp : statementList) {
            idx++;
            JSONObject statementObj = (JSONObject) temp;
            // Drop optional fields left over from the previous statement
            policyDetailSet.remove("Sid");
            policyDetailSet.remove("Principal");
            policyDetailSet.remove("Condition");
            policyDetailSet.put("GroupArn", groupArn);
            policyDetailSet.put("ownerId", accountId);
            if (statementObj.has("Sid")) {
                policyDetailSet.put("Sid", statementObj.getString("Sid"));
            }
            // Effect is required. A statement missing it throws and drops the whole policy,
            // including statements already collected. Action and Resource are left out when absent.
            policyDetailSet.put("Effect", statementObj.getString("Effect"));
            JSONArray jsonArray = statementObj.optJSONArray("Action"); // Action is an array list
            policyDetailSet.put("Action", jsonArray);
            JSONArray resourceArray = statementObj.optJSONArray("Resource"); // Resource is an array list
            policyDetailSet.put("Resource", resourceArray);
            JSONObject principalObj = statementObj.optJSONObject("Principal");
            if (principalObj != null) {
                policyDetailSet.put("Principal", principalObj);
            }
            JSONObject conditionObj = statementObj.optJSONObject("Condition");
            if (conditionObj != null) {
                policyDetailSet.put("Condition", conditionObj);
            }
            // For example, policy ReadOnly in group Dev with two statements gives the qualifiers
            // ReadOnly1 and ReadOnly2, both with the resource name Dev.
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion("us-east-1")
                    .withService(IamConstants.SERVICE_SIGNING_NAME)
                    .withResourceType("group-inline-policy-detail")
                    .withResourceName(policyDetailSet.getString("GroupName"))
                    .withQualifier(policyDetailSet.getString("PolicyName") + idx).build();
            policyDetailSet.put("awsGenId", awsGenId);
            policyDetailSet.put("region", "aws-global");
            // One entry per statement, so each gets its own copy
            policyList.put(new JSONObject(policyDetailSet, JSONObject.getNames(policyDetailSet)));
        }
        return policyList;
    }
}
