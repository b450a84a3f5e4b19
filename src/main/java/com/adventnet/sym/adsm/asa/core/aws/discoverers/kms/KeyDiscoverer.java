/*
 * Top-level KMS key discovery. It pages ListKeys across all account regions in rounds: one
 * concurrent request per remaining region, results read in map order, then the marker is stored or
 * the region is dropped. Each page's keys pass in turn through the policy, details and grant
 * discoverers. Those run synchronously on this thread and process results themselves, so nothing
 * is added to dataQueue here. An interrupted wait restores the flag and abandons the whole
 * discovery.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyDiscoverer extends AwsResourceDiscoverer {

    /**
     * Names the top-level response field handed to processJSONByPath before the Keys array is
     * read.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("Keys");

    /**
     * Each page asks for at most 1000 keys.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.ListKeys.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");

        JSONObject body = new JSONObject();
        // The limit and the marker go in the JSON body. A null or empty
        // marker requests the first page.
        body.put("Limit", 1000);
        if (marker != null && !marker.isEmpty()) {
            body.put("Marker", marker);
        }
        request.setJsonStringAsPayload(body.toString());
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("kms", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Kms Keys");
        // These helpers are created per call, but the GrantDiscoverer's paging marker is static
        // and so shared across instances.
        KeyDetailsDiscoverer keyDetailsDiscoverer = new KeyDetailsDiscoverer();
        KeyPolicyDiscoverer keyPolicyDiscoverer = new KeyPolicyDiscoverer();
        GrantDiscoverer grantDiscoverer =  new GrantDiscoverer();
        final String serviceEndpoint = "https://kms.${REGION}.amazonaws.com";
        AwsHttpRequest request;
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Maps each region to its pending marker, with null meaning the first page. A region
            // listed twice becomes one entry.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach((region) -> {
                String s = regionsMap.put(region, null);
            });
            ArrayList<String> regionToRemove = new ArrayList<>();
            // The capacity is only the region count, because the list gets one message per region
            // per page and can grow past it.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                // Iterate all the regions. Regions without a next marker are dropped before the next round.
                // The map is not structurally changed between the two loops, so the iteration order matches the order of the submitted futures
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        // idx++ is evaluated before get() can throw, so the index stays aligned
                        // with the futures even when an entry fails.
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "kms", regionEntry.getKey(), KmsConstants.Actions.ListKeys.name());
                        // Returning here skips every remaining region and the final log lines.
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // Any other failure drops only this region, and the remaining regions
                        // continue.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    JSONArray keyList = parseResult(result);
                    // All three helpers walk the full key list of this page synchronously, so
                    // later regions' completed results wait until this page's keys are done.
                    keyPolicyDiscoverer.discoverPolicy(context, regionEntry.getKey(), keyList);
                    keyDetailsDiscoverer.discoverKeyDetails(context, regionEntry.getKey(), keyList);
                    grantDiscoverer.discoverGrants(context, regionEntry.getKey(), keyList);
                    // An absent NextMarker reads as "" and removes the region after this round.
                    String nextToken = result.optString("NextMarker");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + keyList.length());
                }
                // Clearing the list makes the next round's futures start again at index 0.
                resultFuturesList.clear();
                // Removal waits until after the entrySet loop, because removing inside it would
                // throw ConcurrentModificationException. The list is emptied for the next round.
                for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Kms Keys: " + statusMessages);
            logger.info("Discovery Ended: KMS Keys");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Runs processJSONByPath on the whole response, then copies each Keys element into a new
     * array. An absent Keys field gives an empty array, so the helpers loop zero times for that
     * page.
     */
    public JSONArray parseResult(JSONObject result) {
        JSONArray keyList = new JSONArray();
        processJSONByPath(result, keyPathsToCheck);
        JSONArray keySetItems = result.optJSONArray("Keys");
        if (null == keySetItems) {
            return keyList;
        }
        for (Object temp : keySetItems) {
            JSONObject keyObj = (JSONObject) temp;
            keyList.put(keyObj);
        }
        return keyList;
    }

}
