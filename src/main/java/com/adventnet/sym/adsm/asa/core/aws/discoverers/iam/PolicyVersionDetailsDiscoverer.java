/*
 * For each policy record from a ListPolicies page, fetches its default version with
 * GetPolicyVersion and URL-decodes the policy document. The document is split into one record per
 * Statement, and each record combines that statement with the policy's listing metadata and the
 * version's metadata. Each record is tagged as GET_POLICY_VERSION through addAwsParams and handed
 * to a PolicyVersionDetailProcessor, not to a DataQueue. Requests go through the context's
 * executor, but each result is awaited before the next policy is handled, so policies are
 * processed one at a time.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.PolicyVersionDetailProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyVersionDetailsDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths passed to processJSONByPath before "Statement" is read with getJSONArray. "Action" and
     * "Resource" are later read with optJSONArray, which returns null when the value is not an
     * array.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("Statement", "Statement.Action", "Statement.Resource");

    /**
     * The policy must have "Arn" and "DefaultVersionId", so only the default version is requested
     * for each policy.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, JSONObject policy) throws URISyntaxException {
        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.GetPolicyVersion.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("PolicyArn", policy.getString("Arn"));
        request.setQueryParameter("VersionId", policy.getString("DefaultVersionId"));
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    /**
     * Intentionally empty; this discoverer runs only through discoverPolicyVersionDetails, which
     * PolicyDiscoverer calls for each page.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    /**
     * Each element of policyList must be a JSONObject carrying the ListPolicies fields that
     * parseResult reads. A failure in one policy is logged and the loop moves on to the next
     * policy.
     */
    public void discoverPolicyVersionDetails(AwsDiscovererContext context, JSONArray policyList) {
        this.logger.info("Discovery Started: Policy Version Details");
        final String serviceEndpoint = "https://iam.amazonaws.com";
        for (Object policy : policyList) {
            try {
                final AwsHttpRequest request = buildRequest(context, serviceEndpoint, ((JSONObject) policy));
                // The task is submitted and immediately awaited with get, so the executor only
                // moves the HTTP call onto another thread and runs no requests in parallel.
                final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                final JSONObject result;
                try {
                    // ExecutionException wraps a failure thrown inside the task; a null result
                    // becomes a NullPointerException. Both take the catch below.
                    result = Objects.requireNonNull(resultFuture.get());
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.GetPolicyVersion.name());
                    // Interruption restores the thread's interrupt flag and breaks out of the
                    // loop, skipping the remaining policies; the end-of-discovery line is still
                    // logged.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // Any other failure is passed to handleForUnknownHostException, then continue
                    // skips to the next policy.
                    handleForUnknownHostException(e);
                    continue;
                }
                JSONArray policyDetailList = parseResult(result, context.getAccount().getAccountId(), (JSONObject) policy);
                for (int i = 0; i < policyDetailList.length(); i++) {
                    JSONObject resource = policyDetailList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.GET_POLICY_VERSION, context.getAccount().getId());
                    new PolicyVersionDetailProcessor().processResource(resource);
                }
            } catch (Exception e) {
                this.logger.error("Failure while discovering resources.", e);
            }
        }
        this.logger.info("Discovery Ended: Policy version details");
    }

    /**
     * Returns an empty array when PolicyVersion is absent. It throws UnsupportedEncodingException
     * or JSONException to the caller's per-policy catch.
     */
    public JSONArray parseResult(JSONObject result, String accountId, JSONObject policyObject) throws UnsupportedEncodingException {
        JSONArray policyList = new JSONArray();
        JSONObject policyDetails = result.getJSONObject("GetPolicyVersionResponse").getJSONObject("GetPolicyVersionResult").optJSONObject("PolicyVersion");

        if (null == policyDetails) {
            return policyList;
        }
        // The Document in the response is URL-encoded and is decoded as UTF-8 before it is parsed
        // as JSON.
        String policyDocument = URLDecoder.decode(policyDetails.getString("Document"), StandardCharsets.UTF_8.name());
        final JSONObject policyDocumentJson = new JSONObject(policyDocument);
        processJSONByPath(policyDocumentJson, this.keyPathsToCheck);
        JSONArray statementList = policyDocumentJson.getJSONArray("Statement");
        // idx counts statements from 1 and is used as the id qualifier below.
        int idx = 0;
        for (Object temp : statementList) {
            JSONObject statementObj = (JSONObject) temp;
            ++idx;
            JSONObject policyDetailSet = new JSONObject();
            // Every statement record carries the whole decoded document, not only its own
            // statement.
            policyDetailSet.put("Document", policyDocumentJson);
            if (statementObj.has("Sid")) {
                policyDetailSet.put("Sid", statementObj.getString("Sid"));
            }
            policyDetailSet.put("Effect", statementObj.getString("Effect"));
            // If Action is not an array, optJSONArray returns null, and org.json's put with a null
            // value leaves the key out; the same applies to Resource.
            JSONArray jsonArray = statementObj.optJSONArray("Action");
            policyDetailSet.put("Action", jsonArray);
            JSONArray resourceArray = statementObj.optJSONArray("Resource");
            policyDetailSet.put("Resource", resourceArray);
            JSONObject principalObj = statementObj.optJSONObject("Principal");
            if (principalObj != null) {
                policyDetailSet.put("Principal", principalObj);
            }
            JSONObject conditionObj = statementObj.optJSONObject("Condition");
            if (conditionObj != null) {
                policyDetailSet.put("Condition", conditionObj);
            }
            // From here, the fields come from the listing record. A missing key or a wrong type
            // makes getString, getBoolean or getInt throw, and the whole policy fails in
            // discoverPolicyVersionDetails.
            policyDetailSet.put("PolicyArn", policyObject.getString("Arn"));
            policyDetailSet.put("PolicyName", policyObject.getString("PolicyName"));
            policyDetailSet.put("IsAttachable", policyObject.getBoolean("IsAttachable"));
            policyDetailSet.put("AttachmentCount", policyObject.getInt("AttachmentCount"));
            policyDetailSet.put("DefaultVersionId", policyObject.getString("DefaultVersionId"));
            policyDetailSet.put("PolicyId", policyObject.getString("PolicyId"));
            policyDetailSet.put("UpdateDate", policyObject.getString("UpdateDate"));
            // CreateDate and IsDefaultVersion come from the fetched version; UpdateDate and the
            // counts come from the ListPolicies record.
            policyDetailSet.put("CreateDate", policyDetails.getString("CreateDate"));
            policyDetailSet.put("IsDefaultVersion", policyDetails.getBoolean("IsDefaultVersion"));
            policyDetailSet.put("PermissionsBoundaryUsageCount", policyObject.getInt("PermissionsBoundaryUsageCount"));
            policyDetailSet.put("ownerId", accountId);
            // The qualifier is the statement's position. A policy with three statements yields ids
            // with qualifiers 1, 2 and 3, so reordering the statements changes their ids.
            final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion("us-east-1").withService("iam").withResourceType("policy-version-details").withResourceName(policyObject.getString("PolicyName")).withQualifier(idx).build();
            policyDetailSet.put("awsGenId", awsGenId);
            policyDetailSet.put("region", "aws-global");
            policyList.put(policyDetailSet);
        }
        return policyList;
    }
}
