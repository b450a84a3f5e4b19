/*
 * Reads the account-level S3 public access block setting for one account and puts it on the data
 * queue as a single record. The S3 Control request is built for us-east-1 and signed with the
 * account credential. It runs on the shared executor, and the code waits for its result.
 * parseResult then turns the response into that record: it adds id, name, owner and global-region
 * fields, plus a flag that is true only when all four block settings are on. If the account has no
 * setting, discovery ends quietly; any other failure is logged and nothing is queued.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.s3.s3control;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.s3.S3Constants;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsServiceException;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PublicAccessBlockDiscoverer extends AwsResourceDiscoverer {
    
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Account Block Public Access");

        // The placeholders are filled below: the account id goes into the host name, and the
        // region is always us-east-1.
        String serviceEndpoint = "https://${ACCOUNT_ID}.s3-control.${REGION}.amazonaws.com/";

        try {
                String endpoint = serviceEndpoint
                                .replace("${ACCOUNT_ID}", context.getAccount().getAccountId())
                                .replace("${REGION}", "us-east-1");
                endpoint += "v20180820";
                endpoint += "/configuration/";
                endpoint += S3Constants.Actions.publicAccessBlock.name();

                AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");

                request.setHeader("x-amz-account-id", context.getAccount().getAccountId());
                // Authorize Request
                request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", "us-east-1",
                        context.getAccount().getCredential()));

                JSONObject result = null;

                // The task is submitted to the executor but awaited at once, so this discoverer
                // makes one call at a time. A null body is turned into an exception so that it
                // takes the same error path.
                Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                        new AwsGetResourceTask(request, context.getHttpClient()));
                try {
                                result = responseFuture.get();
                                Objects.requireNonNull(result);
                }
                catch (InterruptedException | ExecutionException | RuntimeException e) {
                        // For an ExecutionException the cause is the exception thrown inside the
                        // task. The NoSuchPublicAccessBlockConfiguration code means the account
                        // has no setting, so discovery ends without an error message. Every other
                        // case, including a null result whose cause is null, is logged before
                        // returning.
                        Throwable throwable = e.getCause();
                        if (throwable instanceof AwsServiceException) {
                                String errorCode = ((AwsServiceException) throwable).getErrorCode();
                                if (!errorCode.equalsIgnoreCase("NoSuchPublicAccessBlockConfiguration")) {
                                        ErrorUtil.printExceptionMessage(e, "s3", "us-east-1", S3Constants.Actions.publicAccessBlock.name());
                                }
                                
                                return;
                        }
                        
                        ErrorUtil.printExceptionMessage(e, "s3", "us-east-1", S3Constants.Actions.publicAccessBlock.name());
                        return;
                }
                
                JSONObject configList = parseResult(result, context.getAccount().getAccountId());
                addAwsParams(configList, AwsResources.PUBLIC_ACCESS_ACC, context.getAccount().getId());

                dataQueue.add(configList);
                // Exactly one record is produced per account, hence the fixed count.
                logger.info("Block Public Access: " + 1);

                logger.info("Discovery Ended: Get Block Public Access");
        }
        catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
        }
    }
	
    /**
     * Returns null for a null input; otherwise it mutates and returns the nested
     * PublicAccessBlockConfiguration object, not the outer response.
     */
    public JSONObject parseResult(JSONObject result, String accountId) {

        if (null == result) {
                return null;
        }

        result = result.optJSONObject("PublicAccessBlockConfiguration");

        String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId(accountId)
                .withService("s3")                       
                .withResourceType(S3Constants.Actions.publicAccessBlock.name())
                .withResourceName("")
                .withCustomPrefix(true)
                .build();
    
        result.put("awsGenId", awsGenId);
        result.put("resourceId", S3Constants.Actions.publicAccessBlock.name());
        result.put("resourceName", S3Constants.Actions.publicAccessBlock.name());
        // The setting covers the whole account, so the record is tagged aws-global instead of the
        // us-east-1 used for the call.
        result.put("region", "aws-global");
        result.put("ownerId", accountId);

        // optBoolean gives false for an absent key, so this is true only when all four keys are
        // present and true; for example, three true and RestrictPublicBuckets absent gives false.
        result.put("accPublicAccessEnabled",
                result.optBoolean("BlockPublicAcls") &&
                        result.optBoolean("IgnorePublicAcls") &&
                        result.optBoolean("BlockPublicPolicy") &&
                        result.optBoolean("RestrictPublicBuckets")
        );

        return result;
    }

}
