/*
 * Lists KMS aliases for every region of the account, one page per region per round. Each round
 * sends one ListAliases request for each region still in the map through the shared executor. It
 * then reads the futures back in the same map order and pushes each tagged alias onto the data
 * queue. A region keeps its returned marker for the next round, and it is dropped when no marker
 * comes back or its request fails. parseResult adds the identity fields and derives a key ARN from
 * the alias ARN.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliasesDiscoverer extends AwsResourceDiscoverer {

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.ListAliases.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");

        JSONObject body = new JSONObject();
        body.put("Limit", 100);
        if (marker != null && !marker.isEmpty()) {
            body.put("Marker", marker);
        }
        request.setJsonStringAsPayload(body.toString());
        // The request is signed for service "kms" in the same region the endpoint was built for.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("kms", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: List Aliases");
        final String serviceEndpoint = "https://kms.${REGION}.amazonaws.com";
        AwsHttpRequest request;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            // Maps each region to its pending marker. A null value means no marker yet, so the
            // first round asks for the first page. A region listed twice collapses into one entry.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach((region) -> {
                String s = regionsMap.put(region, null);
            });
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();
            // Each round ends either by storing a new marker or by marking the region for removal,
            // so the loop stops once every region has run out of pages or failed.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Iterate all the regions. Regions without a next marker are dropped before the next round.
                // The map is not structurally changed between the two loops, so the iteration order matches the order of the submitted futures
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        // idx++ is evaluated before get() can throw, so the index advances for
                        // failed entries too and stays aligned with the futures list.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "kms", regionEntry.getKey(), KmsConstants.Actions.ListAliases.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    JSONArray aliasesList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (Object temp : aliasesList) {
                        JSONObject aliasesSet = (JSONObject) temp;
                        addAwsParams(aliasesSet, AwsResources.KMS_ALIASES, context.getAccount().getId());
                        dataQueue.add(aliasesSet);
                    }
                    // optString yields "" when NextMarker is absent, so an absent marker and an
                    // empty one both end paging for this region.
                    String nextToken = result.optString("NextMarker");
                    if (!nextToken.isEmpty()) {
                        // Setting an entry's value is not a structural change, so it is allowed
                        // mid-iteration and leaves the map order intact for the next round.
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + aliasesList.length());
                }
                // Clearing the list makes the next round's futures start again at index 0.
                responseFutures.clear();
                // Removal waits until after the entrySet loop, because removing inside it would
                // throw ConcurrentModificationException. iterator.remove() empties the list for
                // the next round.
                for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("List Aliases: " + statusMessages);
            logger.info("Discovery Ended: Get List Aliases");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns an empty array when Aliases is absent. When TargetKeyId is present, keyArn keeps the
     * ARN up to "alias" and appends "key/" plus the id, so
     * "arn:aws:kms:eu-west-1:123456789012:alias/app" with target "k1" gives
     * "arn:aws:kms:eu-west-1:123456789012:key/k1".
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray aliasesList = new JSONArray();
        JSONArray aliasesSetList = result.optJSONArray("Aliases");
        if (aliasesSetList == null) {
            return aliasesList;
        }
        for (Object temp : aliasesSetList) {
            JSONObject aliases = (JSONObject) temp;
            // getString throws when AliasArn is missing, and the same holds for AliasName further
            // down.
            String aliasArn = aliases.getString("AliasArn");
            String targetId = aliases.optString("TargetKeyId");
            if (!targetId.isEmpty()) {
                int idx = aliasArn.indexOf("alias");
                String aliasId = aliasArn.substring(0, idx) + "key/" + targetId;
                aliases.put("keyArn", aliasId);
            }
            // Each alias object is changed in place and then collected into the returned array.
            aliases.put("resourceId", aliases.getString("AliasName"));
            aliases.put("resourceName", aliases.getString("AliasName"));
            aliases.put("awsGenId", aliases.getString("AliasArn"));
            aliases.put("ownerId", accountId);
            aliases.put("region", region);
            aliasesList.put(aliases);
        }
        return aliasesList;
    }

}
