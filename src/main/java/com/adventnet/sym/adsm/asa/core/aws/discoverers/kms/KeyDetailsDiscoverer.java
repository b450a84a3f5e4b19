/*
 * Sends one synchronous DescribeKey call per key in a list for one region. It enriches the
 * returned metadata with tags and rotation status fetched through two helper discoverers, adds
 * identity fields, and passes the object to a new KeyProcessor. A failed key is logged and
 * skipped. An interruption instead restores the thread's interrupt flag and abandons the remaining
 * keys. discoverResources is empty, so callers use discoverKeyDetails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.kms.KeyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyDetailsDiscoverer extends AwsResourceDiscoverer {
    /**
     * Names the field of KeyMetadata that is handed to processJSONByPath before the object is
     * enriched.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("EncryptionAlgorithms");
    /**
     * Both helpers are created once per instance and reused for every key this instance describes.
     */
    KeyTagDiscoverer keyTagDiscoverer = new KeyTagDiscoverer();
    KeyRotationStatusDiscoverer keyRotationStatusDiscoverer = new KeyRotationStatusDiscoverer();

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String keyId) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.DescribeKey.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        body.put("KeyId", keyId);
        request.setJsonStringAsPayload(body.toString());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("kms", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    public void discoverKeyDetails(AwsDiscovererContext context, String region, JSONArray keyList) {
        logger.info("Discovery Started: KMS Key Details");
        final String serviceEndpoint = "https://kms.${REGION}.amazonaws.com";
        AwsHttpRequest request;
        for (Object key : keyList) {
            try {
                JSONObject keyDetail;
                ArrayList<String> statusMessages = new ArrayList<>();
                request = buildRequest(context, serviceEndpoint, region, ((JSONObject) key).getString("KeyId"));
                JSONObject result;
                try {
                    result = context.getHttpClient().execute(request);
                    Objects.requireNonNull(result);
                } catch (InterruptedException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "kms", region, KmsConstants.Actions.DescribeKey.name());
                    // Restoring the interrupt flag and returning skips all remaining keys, so
                    // later blocking calls can still see the interruption.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    // Other runtime failures go to the inherited handleForUnknownHostException,
                    // and the loop continues with the next key.
                    handleForUnknownHostException(e);
                    continue;
                }
                keyDetail = parseResult(context,result, region, context.getAccount().getAccountId());
                addAwsParams(keyDetail, AwsResources.KMS_KEY, context.getAccount().getId());
                new KeyProcessor().processResource(keyDetail);
                // keyDetail.length() counts the top-level fields of the enriched object, not a
                // number of keys.
                statusMessages.add("Region: " + region + "Count: " + keyDetail.length());
                logger.info("KMS Key Details: " + statusMessages);
                logger.info("Discovery Ended: KMS Key Details");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * An empty KeyMetadata yields an empty object, which the caller still tags and processes.
     * Otherwise each key costs two more requests, for tags and for rotation status, both looked up
     * by the key's Arn.
     */
    public JSONObject parseResult(AwsDiscovererContext context, JSONObject result, String region, String accountId) {
        JSONObject keySet = new JSONObject();
        JSONObject keyDetailSet = result.optJSONObject("KeyMetadata");
        if (keyDetailSet.isEmpty()) {
            return keySet;
        }
        processJSONByPath(keyDetailSet, keyPathsToCheck);
        JSONArray tagSet;
        JSONObject status;
        tagSet = keyTagDiscoverer.discoverResources(context, region,keyDetailSet.getString("Arn"));
        status = keyRotationStatusDiscoverer.discoverResources(context, region,keyDetailSet.getString("Arn"));
        // getString throws when Arn or KeyId is missing, and the outer catch in discoverKeyDetails
        // logs that and moves on.
        keyDetailSet.put("awsGenId", keyDetailSet.getString("Arn"));
        keyDetailSet.put("resourceId", keyDetailSet.getString("KeyId"));
        keyDetailSet.put("resourceName", keyDetailSet.getString("KeyId"));
        keyDetailSet.put("status", status);
        keyDetailSet.put("tagSet", tagSet);
        keyDetailSet.put("region", region);
        keyDetailSet.put("ownerId", accountId);

        return keyDetailSet;
    }

}
