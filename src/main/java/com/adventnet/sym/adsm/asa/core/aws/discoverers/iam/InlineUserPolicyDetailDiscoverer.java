/*
 * Fetches each inline user policy with GetUserPolicy and emits one record per statement to
 * InlinePolicyDetailProcessor. discoverInlinePolicyDetail expects objects holding PolicyName,
 * UserName and UserArn. It builds a signed request for each object with buildRequest and sends the
 * response to parseResult. parseResult decodes and parses the policy document, then copies the
 * response fields into one record per statement. Each record adds its own Effect, Action,
 * Resource, Sid and a generated awsGenId. Any failure, an interrupt included, skips only the
 * current policy before the loop moves on to the next one.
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

public class InlineUserPolicyDetailDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths handed to processJSONByPath before Statement, Action and Resource are read as arrays.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("Statement", "Statement.Action", "Statement.Resource");

    /**
     * Builds a GetUserPolicy request from the PolicyName and UserName of inlineObj, signed for iam
     * in us-east-1. A missing key throws JSONException, which the caller's outer catch logs.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, JSONObject inlineObj) throws URISyntaxException {

        final String POST = "POST";

        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, POST);

        request.setQueryParameter("Action", IamConstants.Actions.GetUserPolicy.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("PolicyName", inlineObj.getString("PolicyName"));
        request.setQueryParameter("UserName", inlineObj.getString("UserName"));

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    public void discoverInlinePolicyDetail(AwsDiscovererContext context, JSONArray inlineList) {

        logger.info("Discovery Started: Inline Policy Details");

        final String serviceEndpoint = "https://iam.amazonaws.com";

        for (Object temp : inlineList) {

            final JSONObject inlineObj = (JSONObject) temp;

            try {

                AwsHttpRequest request = buildRequest(context, serviceEndpoint, inlineObj);

                final JSONObject result;

                try {
                    result = Objects.requireNonNull(context.getHttpClient().execute(request));

                } catch (InterruptedException | RuntimeException e) {
                    // An InterruptedException is handled like any other failure here: it is
                    // logged, and the next policy is still tried.
                    ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.GetUserPolicy.name());
                    continue;
                }

                // UserArn is taken from the listing object. The account id is used as ownerId and
                // inside each awsGenId.
                JSONArray policyList = parseResult(result, inlineObj.getString("UserArn"), context.getAccount().getAccountId());

                // Records are processed in statement order. An exception from one record skips the
                // rest of this policy through the outer catch.
                for(int i = 0; i < policyList.length(); i++){
                    final JSONObject resource = policyList.getJSONObject(i);

                    addAwsParams(resource,AwsResources.INLINE_POLICY_DETAILS,context.getAccount().getId());

                    new InlinePolicyDetailProcessor().processResource(resource);
                }

                logger.info("Discovery Ended: Attached user Policies Details");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Each returned record keeps every field of GetUserPolicyResult, with PolicyDocument as parsed
     * JSON. A missing response path, PolicyDocument, UserName, PolicyName or statement Effect
     * throws JSONException, and the caller then skips the policy.
     */
    public JSONArray parseResult(JSONObject result, String userArn, String accountId) throws UnsupportedEncodingException {

        final JSONArray policyList = new JSONArray();

        final JSONObject policyDetailObj = result.getJSONObject("GetUserPolicyResponse")
                .getJSONObject("GetUserPolicyResult");

        // PolicyDocument arrives URL-encoded: for example %7B decodes to { before the JSON parse,
        // and a plus sign decodes to a space.
        final String policyDocument = URLDecoder.decode(policyDetailObj.getString("PolicyDocument"), StandardCharsets.UTF_8.name());

        final JSONObject policyDocumentJson = new JSONObject(policyDocument);

        // Runs before the reads below. getJSONArray throws unless Statement is an array by then,
        // and each statement must be an object.
        processJSONByPath(policyDocumentJson,keyPathsToCheck);

        // Replaces the encoded string in the result object itself before the per-statement copies,
        // so each record gets the parsed document.
        policyDetailObj.put("PolicyDocument",policyDocumentJson);

        final JSONArray statementList = policyDocumentJson.getJSONArray("Statement");

        // idx counts statements from 1 and keeps each awsGenId distinct within one policy.
        int idx = 0;
        for (Object temp : statementList) {

            idx++;

            // A statement that is not a JSONObject throws ClassCastException, so the whole policy
            // yields no records.
            final JSONObject statementObj = (JSONObject)temp;

            // one entry per statement, starting from the shared policy fields
            final JSONObject policyDetailSet = new JSONObject(policyDetailObj, JSONObject.getNames(policyDetailObj));

            // The copy is shallow, so all records share the one parsed PolicyDocument. Fields put
            // from here on belong to this record only.
            policyDetailSet.put("UserArn", userArn);

            policyDetailSet.put("ownerId", accountId);

            // Sid is always present in the record, as an empty string when the statement has none.
            if(!statementObj.has("Sid")){
                policyDetailSet.put("Sid", "");
            }
            else {
                policyDetailSet.put("Sid", statementObj.getString("Sid"));
            }

            // Effect is required. A missing one throws out of this method, and no statement of
            // the policy is returned. Action and Resource are left out when absent.
            policyDetailSet.put("Effect", statementObj.getString("Effect"));

            final JSONArray jsonArray = statementObj.optJSONArray("Action");
            policyDetailSet.put("Action", jsonArray);

            final JSONArray resourceArray = statementObj.optJSONArray("Resource");
            policyDetailSet.put("Resource", resourceArray);

            // Principal and Condition are copied only when they are JSON objects. Any other form
            // is left out.
            final JSONObject principalObj = statementObj.optJSONObject("Principal");
            if(principalObj!=null) {
                policyDetailSet.put("Principal", principalObj);
            }

            final JSONObject conditionObj = statementObj.optJSONObject("Condition");
            if(conditionObj!=null) {
                policyDetailSet.put("Condition", conditionObj);
            }

            // Example: policy p of user u with three statements gives the qualifiers p1, p2 and
            // p3. UserName is read from the copied response fields, so a response without it
            // throws here.
            final String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion("us-east-1")
                    .withService("iam")
                    .withResourceType("user-inline-policy-detail")
                    .withResourceName(policyDetailSet.getString("UserName"))
                    .withQualifier(policyDetailSet.getString("PolicyName") + idx)
                    .build();

            policyDetailSet.put("awsGenId", awsGenId);

            // The record's region is aws-global, while the id is built with us-east-1.
            policyDetailSet.put("region","aws-global");

            policyList.put(policyDetailSet);
        }

        return policyList;
    }
}
