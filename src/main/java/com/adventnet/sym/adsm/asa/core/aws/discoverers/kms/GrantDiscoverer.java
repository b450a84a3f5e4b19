/*
 * Lists KMS grants for each key in a list within one region, synchronously on the calling thread
 * and one page at a time. Each tagged grant goes straight to a new GrantProcessor, not to a queue.
 * The paging position lives in the static field marker: buildRequest reads it and discoverGrants
 * writes it. discoverGrants resets it to null whenever a key finishes or fails, so the next key
 * starts from its first page. discoverResources does nothing, so callers use discoverGrants.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.kms.GrantProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrantDiscoverer extends AwsResourceDiscoverer {
    /**
     * Holds the continuation marker for the key currently being paged, with null meaning the first
     * page. It is static, so every instance and thread shares one value.
     */
    public static String marker = null;

    /**
     * The marker comes from the static field, not from a parameter, so the request reflects
     * whatever discoverGrants last stored.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, JSONObject key) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.ListGrants.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        body.put("KeyId", key.getString("KeyId"));
        // Limit goes in the query string, while KeyId and the marker go in the JSON body.
        request.setQueryParameter("Limit", "1");
        if (marker != null && !marker.isEmpty()) {
            body.put("Marker", marker);
        }
        request.setJsonStringAsPayload(body.toString());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("kms", region, context.getAccount().getCredential()));
        return request;
    }
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

    }

    /**
     * Each key loops until a response carries no NextMarker. A failure on one key is logged and
     * the loop moves on to the next key.
     */
    public void discoverGrants(AwsDiscovererContext context, String region, JSONArray keyList) {
        logger.info("Discovery Started: KMS Grants");
        final String serviceEndpoint = "https://kms.${REGION}.amazonaws.com";
        AwsHttpRequest request;
        for (Object key : keyList) {
            try {
                ArrayList<String> statusMessages = new ArrayList<>();
                boolean hasMarker = true;
                while (hasMarker) {
                    request = buildRequest(context, serviceEndpoint, region, (JSONObject) key);
                    JSONObject result;
                    try {
                        result = context.getHttpClient().execute(request);
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "kms", region, KmsConstants.Actions.ListGrants.name());
                        marker = null;
                        break;
                    }
                    JSONArray keyGrant = parseResult(result, region, context.getAccount().getAccountId());
                    for (int i=0; i<keyGrant.length(); i++) {
                        JSONObject resource = keyGrant.getJSONObject(i);
                        addAwsParams(resource, AwsResources.KEY_GRANT, context.getAccount().getId());
                        new GrantProcessor().processResource(resource);
                    }
                    // An absent or empty NextMarker ends this key's paging and clears the shared
                    // marker.
                    String nextToken = result.optString("NextMarker");
                    if (nextToken.isEmpty()) {
                        marker = null;
                        hasMarker = false;
                    } else {
                        marker = nextToken;
                    }
                    // Adds one message per page, with the region and the number of grants on that
                    // page.
                    statusMessages.add("Region: " + region + "Count: " + keyGrant.length());
                }
                logger.info("KMS Grants: " + statusMessages);
                logger.info("Discovery Ended: KMS Grants");
            } catch (Exception e) {
                marker = null;
                logger.error("Failure while discovering resources.", e);
            }
        }
    }
    /**
     * Returns an empty array when Grants is absent or empty. awsGenId is built from the account,
     * the region, service "kms", type "Grants" and the GrantId, which getString requires to exist.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray keyList = new JSONArray();
        JSONArray keySetItems = result.optJSONArray("Grants");
        if (keySetItems == null || keySetItems.isEmpty()) {
            return keyList;
        }
        for (Object temp : keySetItems) {
            JSONObject keyObj = (JSONObject) temp;
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("kms").withResourceType("Grants").withResourceName(keyObj.getString("GrantId")).build();
            keyObj.put("awsGenId", awsGenId);
            keyObj.put("resourceName", keyObj.getString("GrantId"));
            keyObj.put("resourceId", keyObj.getString("GrantId"));
            keyObj.put("ownerId", accountId);
            keyObj.put("region", region);
            keyList.put(keyObj);
        }
        return keyList;
    }
}
