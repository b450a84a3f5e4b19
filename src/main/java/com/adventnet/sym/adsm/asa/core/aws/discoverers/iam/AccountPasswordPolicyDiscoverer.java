/*
 * Fetches the account's IAM password policy with one GetAccountPasswordPolicy call and queues a
 * single record for it. buildRequest forms the POST request. discoverResources runs it as an
 * AwsGetResourceTask on the context's executor and waits for the result. parseResult then takes
 * the PasswordPolicy object out of the response and adds owner, name, id, region and a generated
 * id to it. A failed, interrupted or null response ends discovery with nothing queued.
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

import java.net.URISyntaxException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class AccountPasswordPolicyDiscoverer extends AwsResourceDiscoverer {
    /**
     * Action and API Version go in as query parameters on a POST to the given endpoint. The
     * authorization policy names service "iam", region "us-east-1" and the account's credential.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context,
                              String serviceEndpoint)
            throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");

        request.setQueryParameter("Action", IamConstants.Actions.GetAccountPasswordPolicy.name());
        request.setQueryParameter("Version", "2010-05-08");

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                "iam",
                "us-east-1",
                context.getAccount().getCredential())
        );

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

        logger.info("Discovery Started: IAM Account Password Policy");

        String serviceEndpoint = "https://iam.amazonaws.com";

        try {
            AwsHttpRequest request = AccountPasswordPolicyDiscoverer.buildRequest(context, serviceEndpoint);
            // The task runs on the context's executor, and get() blocks this thread until it
            // finishes. requireNonNull turns a null result into a NullPointerException. An
            // interrupt, a task failure and a null result therefore share one path: the error is
            // logged against iam/us-east-1 and the method returns.
            Future<JSONObject> resultFuture = context.getExecutorService()
                    .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
            JSONObject result = new JSONObject();
            try {
                result = resultFuture.get();
                Objects.requireNonNull(result);
            } catch (InterruptedException | ExecutionException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, "iam", "us-east-1",
                        IamConstants.Actions.GetAccountPasswordPolicy.name());
                return;
            }

            // iam:GetAccountPasswordPolicy
            JSONObject resource = parseResult(result, context.getAccount().getAccountId());
            // The record is queued even when parseResult found no PasswordPolicy. In that case it
            // is an empty object holding only what addAwsParams puts in.
            addAwsParams(resource, AwsResources.ACCOUNT_PASSWORD_POLICY, context.getAccount().getId());
            dataQueue.add(resource);

            logger.info("Discovery Ended: IAM Account Password Policy");

        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Reads GetAccountPasswordPolicyResponse, then GetAccountPasswordPolicyResult, then
     * PasswordPolicy. If PasswordPolicy is absent it returns a new empty object. Otherwise it adds
     * fields to the response's own PasswordPolicy object and returns that object.
     */
    public JSONObject parseResult(JSONObject result, String accountId) {

        JSONObject passPolicyObj = new JSONObject();

        // iam:GetAccountPasswordPolicy -> result
        JSONObject passObj = result.optJSONObject("GetAccountPasswordPolicyResponse")
                           .getJSONObject("GetAccountPasswordPolicyResult")
                           .optJSONObject("PasswordPolicy");

        if (passObj == null) {
            return passPolicyObj;
        }

        passObj.put("ownerId", accountId);

        // An account has a single password policy here, so apart from the account id every input
        // to the id is a fixed value.
        String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId(accountId)
                .withService("iam")
                .withRegion("us-east-1")
                .withResourceType("account-password-policy")
                .withResourceName("pass")
                .build();

        passObj.put("resourceName", "account password policy");
        passObj.put("resourceId", "account password policy");

        passObj.put("region", "aws-global");
        passObj.put("region", "aws-global");
        passObj.put("awsGenId", awsGenId);

        return passObj;
    }
}
