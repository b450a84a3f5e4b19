/*
 * Lists the account's RDS event subscriptions in every configured region, following pagination
 * markers, and adds each one directly to the data queue. Each round sends one signed
 * DescribeEventSubscriptions POST per remaining region through the context's executor, then
 * collects the futures in the same order. It tags every subscription with ids, region and owner,
 * and keeps the region's next Marker. A region is dropped once its call fails or it returns no
 * Marker, and the loop ends when none remain.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.rds;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventSubscriptionDiscoverer extends AwsResourceDiscoverer {
    /**
     * These are the paths under EventSubscriptionsList that are handed to processJSONByPath;
     * parseResult then needs EventSubscription to be readable as a JSON array.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "EventSubscription",
            "EventSubscription.EventCategoriesList.EventCategory",
            "EventSubscription.SourceIdsList.SourceId"
    );

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Event Subscription");
        String serviceEndpoint = RdsConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList();
        try {
            /*
             * After parsing the response for region, the name of the region is stored into region field of JSONObject before it is added to the data queue.
             * */
            HashMap<String, String> regionsMap = new HashMap<>();
            // Each region starts with a null Marker, which means its first request carries no
            // Marker parameter.
            context.getAccount().getRegions().forEach(r -> regionsMap.put(r, null));

            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();
            // For example, if regions A and B both return a Marker on pass one and only A does on
            // pass two, pass three requests A alone.
            while(!regionsMap.isEmpty()) {
                //region discovery Requests
                for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint,"POST");
                    request.setQueryParameter("Action", RdsConstants.Actions.DescribeEventSubscriptions.name());
                    request.setQueryParameter("Version","2014-10-31");
                    if(regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy(RdsConstants.SERVICE_SIGNING_NAME,regionEntry.getKey(), context.getAccount().getCredential()));
                    // Requests for every region are queued before any future is awaited.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                //get responses region
                int idx = 0;
                // Futures are paired with regions by index. This relies on iterating the same
                // HashMap in the same order as the request loop; only setValue runs in between,
                // and it leaves that order unchanged.
                for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        // A null result throws here and is treated as a failure: the error is
                        // logged and the region is removed without a retry.
                        result = Objects.requireNonNull(responseFutures.get(idx++).get());
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, RdsConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), RdsConstants.Actions.DescribeEventSubscriptions.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    //post processing data
                    JSONArray instanceList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for(Object temp : instanceList) {
                        JSONObject instanceSet = ((JSONObject) temp);
                        addAwsParams(instanceSet, AwsResources.EVENT_SUBSCRIPTION, context.getAccount().getId());
                        // Subscriptions go straight to the data queue after addAwsParams, with no
                        // processor step.
                        dataQueue.add(instanceSet);
                    }
                    //remove or update region
                    String nextToken = result.optJSONObject("DescribeEventSubscriptionsResponse")
                            .optJSONObject("DescribeEventSubscriptionsResult").optString("Marker");
                    // An empty or missing Marker marks the region's last page.
                    if(!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + instanceList.length());
                }
                responseFutures.clear();
                // Regions are removed only after the response loop, because changing the map
                // during entrySet iteration would throw ConcurrentModificationException. Clearing
                // the list prevents stale keys in the next pass.
                for(Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Event Subscription: " + statusMessages);
            logger.info("Discovery Ended: Get Event Subscription");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray eventSubsList = new JSONArray();
        JSONObject eventSubSet = result.optJSONObject("DescribeEventSubscriptionsResponse")
                .optJSONObject("DescribeEventSubscriptionsResult")
                .optJSONObject("EventSubscriptionsList");
        // When the page has no EventSubscriptionsList, an empty list is returned, and the caller
        // still checks for a Marker.
        if(eventSubSet == null) {
            return eventSubsList;
        }
        processJSONByPath(eventSubSet, keyPathsToCheck);
        JSONArray eventSubscriptionList = eventSubSet.getJSONArray("EventSubscription");
        for(Object temp : eventSubscriptionList) {
            JSONObject eventSubs = ((JSONObject) temp);
            String dbName = eventSubs.optString("CustSubscriptionId");
            String awsGenId = eventSubs.optString("EventSubscriptionArn");
            // CustSubscriptionId fills both resourceId and resourceName, and the ARN becomes
            // awsGenId. Each JSONObject is modified in place before being returned.
            eventSubs.put("resourceId",dbName);
            eventSubs.put("resourceName",dbName);
            eventSubs.put("awsGenId",awsGenId);
            eventSubs.put("region",region);
            eventSubs.put("ownerId",accountId);
            eventSubsList.put(eventSubs);
        }
        return eventSubsList;
    }
}
