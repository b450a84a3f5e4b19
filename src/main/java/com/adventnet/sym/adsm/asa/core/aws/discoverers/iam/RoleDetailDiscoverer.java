/*
 * For each role in a given array, calls GetRole synchronously and URL-decodes the role's
 * AssumeRolePolicyDocument. It produces one record per Statement of that trust document, combining
 * the statement's Effect, Action, Principal and Condition with the role's metadata. Each record is
 * tagged as ROLE_DETAIL through addAwsParams and handed to a RoleDetailProcessor.
 * discoverResources is empty, so the work runs only through discoverRoleDetails.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.RoleDetailProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleDetailDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths passed to processJSONByPath before "Statement" is read with getJSONArray.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("Statement", "Statement.Action", "Statement.Resource");

    /**
     * The role object must have "RoleName", or getString throws JSONException.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, JSONObject role) throws URISyntaxException {
        final AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.GetRole.name());
        request.setQueryParameter("Version", "2010-05-08");
        request.setQueryParameter("RoleName", role.getString("RoleName"));
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    /**
     * Intentionally empty; role details are only discovered when a caller hands roles to
     * discoverRoleDetails.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    /**
     * Each element of roleList must be a JSONObject. A failure in one role is logged by the
     * per-role catch, and the next role is processed.
     */
    public void discoverRoleDetails(AwsDiscovererContext context, JSONArray roleList) {
        this.logger.info("Discovery Started: Role Details");
        final String serviceEndpoint = "https://iam.amazonaws.com";
        for (Object role : roleList) {
            try {
                final AwsHttpRequest request = buildRequest(context, serviceEndpoint, ((JSONObject) role));
                final JSONObject result;
                try {
                    // A null response becomes a NullPointerException and takes the failure path
                    // below.
                    result = Objects.requireNonNull(context.getHttpClient().execute(request));
                } catch (InterruptedException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.GetRole.name());
                    // handleForUnknownHostException runs for every failure, including
                    // interruption, before the interrupt check.
                    handleForUnknownHostException(e);
                    // On interruption, the interrupt flag is restored and the method returns, so
                    // the remaining roles are not processed.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    continue;
                }
                JSONArray roleDetailList = parseResult(result, context.getAccount().getAccountId());
                for (int i = 0; i < roleDetailList.length(); i++) {
                    JSONObject resource = roleDetailList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.ROLE_DETAIL, context.getAccount().getId());
                    new RoleDetailProcessor().processResource(resource);
                }
                // Logged once per successfully processed role, not once per run.
                this.logger.info("Discovery Ended: role Details");
            } catch (Exception e) {
                this.logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Produces one record per trust-policy statement of a single GetRole response. Decoding or
     * parse failures throw to the per-role catch in discoverRoleDetails.
     */
    public JSONArray parseResult(JSONObject result, String ownerId) throws UnsupportedEncodingException {
        JSONArray rolePolicyList = new JSONArray();
        JSONObject roleDetailSet = result.getJSONObject("GetRoleResponse").getJSONObject("GetRoleResult").optJSONObject("Role");
        // AssumeRolePolicyDocument arrives URL-encoded and is decoded as UTF-8 before JSON
        // parsing.
        String policyDocument = URLDecoder.decode(roleDetailSet.getString("AssumeRolePolicyDocument"), StandardCharsets.UTF_8.name());
        final JSONObject policyDocumentJson = new JSONObject(policyDocument);
        processJSONByPath(policyDocumentJson, this.keyPathsToCheck);
        JSONArray statementList = policyDocumentJson.getJSONArray("Statement");
        // idx counts statements from 1 and is used as the id qualifier.
        int idx = 0;
        for (Object temp : statementList) {
            JSONObject statementObj = (JSONObject) temp;
            ++idx;
            JSONObject roleDetail = new JSONObject();
            // Every record holds the full decoded trust document along with its own statement's
            // fields.
            roleDetail.put("AssumeRolePolicyDocument", policyDocumentJson);
            roleDetail.put("RoleId", roleDetailSet.getString("RoleId"));
            roleDetail.put("RoleName", roleDetailSet.getString("RoleName"));
            roleDetail.put("Arn", roleDetailSet.getString("Arn"));
            // RoleLastUsed may be absent; optJSONObject then returns null, and org.json's put
            // leaves the key out.
            roleDetail.put("RoleLastUsed", roleDetailSet.optJSONObject("RoleLastUsed"));
            roleDetail.put("CreateDate", roleDetailSet.getString("CreateDate"));
            // Version comes from the policy document, not the role, and getString throws if the
            // document has none.
            roleDetail.put("Version", policyDocumentJson.getString("Version"));
            // optInt gives 0 when MaxSessionDuration is missing.
            roleDetail.put("MaxSessionDuration", roleDetailSet.optInt("MaxSessionDuration"));
            roleDetail.put("ownerId", ownerId);
            roleDetail.put("Effect", statementObj.getString("Effect"));
            // Only Action is copied from the statement's targets; Resource is not read for trust
            // statements.
            JSONArray jsonArray = statementObj.optJSONArray("Action");
            roleDetail.put("Action", jsonArray);
            JSONObject principalObj = statementObj.optJSONObject("Principal");
            if (principalObj != null) {
                roleDetail.put("Principal", principalObj);
            }
            JSONObject conditionObj = statementObj.optJSONObject("Condition");
            if (conditionObj != null) {
                roleDetail.put("Condition", conditionObj);
            }
            // The id is built from the role name and the statement position. For example, a role
            // with two trust statements gets qualifiers 1 and 2.
            final String awsGenId = new AwsUniqueIdBuilder().withService("iam").withRegion("us-east-1").withAccountId(ownerId).withResourceType("role-policy-detail").withResourceName(roleDetail.getString("RoleName")).withQualifier(idx).build();
            roleDetail.put("awsGenId", awsGenId);
            roleDetail.put("region", "aws-global");
            rolePolicyList.put(roleDetail);
        }
        return rolePolicyList;
    }
}
