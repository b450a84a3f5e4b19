/*
 * For each function in a supplied list, reads the function's resource policy with the Lambda
 * GetPolicy call and turns every Statement of that policy into a flat record. Each record gets
 * account parameters and goes to FunctionPolicyProcessor. discoverFunctionPolicy drives the loop,
 * buildRequest forms the signed GET, and parseResult does the flattening. The inherited
 * discoverResources does nothing, so callers must pass in a function list they already hold. A
 * "resource does not exist" 404 counts as a function without a policy and is skipped, while an
 * interrupt stops the whole run.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.lambda;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsServiceException;
import com.adventnet.sym.adsm.asa.core.aws.processors.lambda.FunctionPolicyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionPolicyDiscoverer extends AwsResourceDiscoverer {

    /**
     * Dotted paths handed to processJSONByPath before parsing; parseResult later reads each of
     * these paths with getJSONArray, which throws JSONException when the value there is not an
     * array.
     */
    private final List<String> keyPathsToCheck = Arrays.asList(
            "Statement",
            "Statement.Action",
            "Statement.Resource"
    );

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, JSONObject functionObj) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region)
                .replace("${METHOD}", "2015-03-31/functions/" + functionObj.getString("FunctionArn") + "/policy");

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
        request.setQueryParameter("Action", LambdaConstants.Actions.GetPolicy.name());
        // Requests are signed for the "lambda" service in the same region the endpoint targets,
        // using the account credential from the context.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                LambdaConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * Left empty; policy discovery runs only through discoverFunctionPolicy, which needs a
     * function list.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

    }

    /**
     * functionList entries must be JSONObjects holding FunctionArn and FunctionName. Only failures
     * of the request itself are handled per function; an exception from building the request or
     * from parseResult ends the loop and is logged by the outer catch.
     */
    public void discoverFunctionPolicy(AwsDiscovererContext context, JSONArray functionList, String region){
        logger.info("Discovery Started: Lambda Function Policy");
        String serviceEndpoint = LambdaConstants.ENDPOINT;
        try{
            // Gets one entry per function whose policy was read.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            for(Object functionObj : functionList) {

                JSONObject result;
                AwsHttpRequest request = buildRequest(context,serviceEndpoint,region, (JSONObject) functionObj );
                try {
                    result = context.getHttpClient().execute(request);
                    // A null response becomes a NullPointerException, which the catch below logs
                    // before the function is skipped.
                    Objects.requireNonNull(result);
                } catch (InterruptedException | RuntimeException e) {
                    // The interrupt flag is set again so callers can still see it, and no further
                    // functions are queried.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        ErrorUtil.printExceptionMessage(e,"lambda",region,LambdaConstants.Actions.GetPolicy.name());
                        return;
                    }
                    // A function without a policy is an expected case, so it is logged at warn
                    // level and not as an error.
                    if (checkForNoPolicyException(e)) {
                        logger.warn("No policy found for function: {}, region: {}", ((JSONObject) functionObj).getString("FunctionArn"), region);
                        continue;
                    }
                    ErrorUtil.printExceptionMessage(e,"lambda",region,LambdaConstants.Actions.GetPolicy.name());
                    continue;
                }

                // May yield zero records when the policy has an empty Statement array.
                JSONArray policyList = parseResult(result, region, context.getAccount().getAccountId(), (JSONObject) functionObj);

                for (int i = 0; i < policyList.length(); i++) {
                    JSONObject resource = policyList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.LAMBDA_FUNCTION_POLICY, context.getAccount().getId());
                    new FunctionPolicyProcessor().processResource(resource);
                }

                // For example, a policy with three statements in us-east-1 adds "Region: us-east-1
                // Count: 3".
                statusMessages.add("Region: " + region + " Count: " + policyList.length());
            }
            logger.info("Lambda Function Policy: " + statusMessages);
            logger.info("Discovery Ended: Lambda Function Policy");

        }catch (Exception e){
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns true only for an AwsServiceException with status 404, error type ClientError and
     * exactly that message, all compared case-insensitively; any other 404 is still reported as an
     * error.
     */
    private boolean checkForNoPolicyException(Exception e) {
       if (e instanceof AwsServiceException) {
          AwsServiceException ase = (AwsServiceException) e;

          int statusCode = ase.getStatusCode();
          String errorType = ase.getErrorType();
          String errorMessage = ase.getErrorMessage();

          return statusCode == 404 &&
                  "ClientError".equalsIgnoreCase(errorType) &&
                  "The resource you requested does not exist.".equalsIgnoreCase(errorMessage);
       }

       return false;
    }


    /**
     * The Policy field is itself a JSON string and is parsed a second time. Each statement yields
     * one record with the whole document, Effect, Action, Resource, Sid, Principal data,
     * Condition, region, owner, FunctionArn and a generated id. A missing Policy or Effect throws
     * JSONException.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId, JSONObject functionObj) {

        // Every record without a Principal or Condition shares this single instance.
        JSONObject emptyJsonObj=new JSONObject();
        JSONArray policyList = new JSONArray();
        String policy=result.getString("Policy");
        JSONObject policyDocumentJson = new JSONObject(policy);
        processJSONByPath(policyDocumentJson, keyPathsToCheck);

        JSONArray statementList=policyDocumentJson.getJSONArray("Statement");

        // idx is the 1-based statement position, so the second statement gets qualifier 2; the
        // generated ids stay the same only while statement order does.
        int idx=0;
        for (Object temp : statementList) {
            idx ++;
            JSONObject statementObj = (JSONObject) temp;
            JSONObject policySet = new JSONObject();
            // Every record from this policy refers to the same parsed document object.
            policySet.put("Document", policyDocumentJson);

            policySet.put("Effect", statementObj.getString("Effect"));
            JSONArray jsonArray = statementObj.getJSONArray("Action");
            policySet.put("Action", jsonArray);
            JSONArray resourceArray=statementObj.getJSONArray("Resource");
            policySet.put("Resource",resourceArray);
            if(!statementObj.has("Sid")){
                policySet.put("Sid","");
            }else{
                policySet.put("Sid",statementObj.getString("Sid"));
            }
            if(!statementObj.has("Principal")){
                policySet.put("Principal",emptyJsonObj);
            }else{
                Object principal=statementObj.get("Principal");
                // A string principal such as "*" goes only into PrincipalSplit, and the record
                // then has no Principal key.
                if((principal instanceof String)){
                    policySet.put("PrincipalSplit",principal);
                }else{
                    JSONObject principalObj=(JSONObject) principal;
                    policySet.put("Principal",principalObj);
                    if(principalObj.has("AWS")) {
                        // A non-string AWS value, such as a list of accounts, is stored as its
                        // JSON text.
                        policySet.put("PrincipalSplit", String.valueOf(principalObj.get("AWS")));
                    }
                    else{
                        // An object principal without an AWS key, for example one naming only a
                        // Service, gets an empty PrincipalSplit.
                        policySet.put("PrincipalSplit", "");
                    }
                }
            }
            if(!statementObj.has("Condition")){
                policySet.put("Condition",emptyJsonObj);
            }else{
                // getJSONObject throws if Condition is present but not an object.
                JSONObject conditionObj=statementObj.getJSONObject("Condition");
                policySet.put("Condition",conditionObj);
            }
            policySet.put("region",region);
            policySet.put("ownerId",accountId);
            policySet.put("FunctionArn",functionObj.getString("FunctionArn"));
            // Id parts are the service name, account, region, type "function-policy", FunctionName
            // and the statement position.
            String awsGenId = new AwsUniqueIdBuilder().withService(LambdaConstants.SERVICE_SIGNING_NAME)
                    .withAccountId(accountId).withRegion(region).withResourceType("function-policy")
                    .withResourceName(functionObj.getString("FunctionName")).withQualifier(idx).build();
            policySet.put("awsGenId", awsGenId);

            policyList.put(policySet);

        }
        return  policyList;
    }

}
