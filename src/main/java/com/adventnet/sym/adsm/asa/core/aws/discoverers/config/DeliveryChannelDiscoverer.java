package com.adventnet.sym.adsm.asa.core.aws.discoverers.config;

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

/**
 * Lists the AWS Config delivery channels in each region of the account and queues each one as a
 * resource record.
 */
public class DeliveryChannelDiscoverer extends AwsResourceDiscoverer {
    private final List<String> keyPathsToCheck = Collections.singletonList("DeliveryChannels");

    private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region, final String marker) throws URISyntaxException {
        final String endpoint = serviceEndpoint.replace("${REGION}", region);

        final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

        // The target header selects the operation, not the URL path. An empty JSON body sends no
        // filters.
        request.setHeader("X-Amz-Target", "StarlingDoveService." + ConfigConstants.Actions.DescribeDeliveryChannels.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        final JSONObject body = new JSONObject();
        request.setJsonStringAsPayload(body.toString());

        // Signed for the "config" service in the same region as the endpoint host.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("config", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
        logger.info("Discovery Started: Config Delivery Channel");
        final String serviceEndpoint = "https://config." + "${REGION}" + ".amazonaws.com";

        final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Maps each region to its page token. Duplicate regions collapse to one key. An empty
            // region list skips the loop and logs an empty summary.
            final HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                final String s = regionsMap.put(region, null);
            });
            final ArrayList<String> regionToRemove = new ArrayList<>();
            final ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Every region is marked for removal after its first response or failure, so this loop
            // makes one round and the token stays null.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // The futures were added in this same entry order, and the map is not structurally
                // changed between the two passes, so idx pairs each future with its region.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        // A null result becomes an exception, so it takes the failure path below.
                        Objects.requireNonNull(result);
                    } catch (final InterruptedException | ExecutionException | RuntimeException ex) {
                        ErrorUtil.printExceptionMessage(ex, "config", regionEntry.getKey(), ConfigConstants.Actions.DescribeDeliveryChannels.name());
                        // A failed region is logged and dropped without a retry, and the other
                        // regions carry on.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // This call is outside the inner try. A channel without "name" throws here,
                    // and the outer catch then ends discovery for the remaining regions; records
                    // already queued stay queued.
                    final JSONArray statusList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

                    for (Object temp : statusList) {
                        final JSONObject aliasesSet = (JSONObject) temp;
                        addAwsParams(aliasesSet, AwsResources.CONFIG_DELIVERY_CHANNEL, context.getAccount().getId());
                        dataQueue.add(aliasesSet);
                    }

                    regionToRemove.add(regionEntry.getKey());
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + statusList.length());
                }
                resultFuturesList.clear();

                // Removal waits until after the pass, because changing the map while iterating its
                // entries would throw ConcurrentModificationException. The iterator also empties
                // the list for the next round.
                final Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Config Delivery Channel: " + statusMessages);
            logger.info("Discovery Ended: Config Delivery Channel");
        } catch (Exception e) {
            // Any other exception, such as a URISyntaxException from buildRequest, abandons every
            // region not yet processed.
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(final JSONObject result, final String region, final String ownerId) {
        final JSONArray resourceList = new JSONArray();

        processJSONByPath(result, keyPathsToCheck);
        // optJSONArray gives null when the key is absent or is not an array. That case returns an
        // empty list.
        final JSONArray resourceSetItems = result.optJSONArray("DeliveryChannels"); //no i18n
        if (null == resourceSetItems) {
            return resourceList;
        }
        for (Object temp : resourceSetItems) {
            final JSONObject resourceObj = (JSONObject) temp;
            // The channel name serves as both the display name and the id.
            resourceObj.put("resourceName", resourceObj.getString("name"));
            resourceObj.put("resourceId",resourceObj.getString("name"));
            resourceObj.put("ownerId", ownerId);
            resourceObj.put("region", region);
            String awsGenId = new AwsUniqueIdBuilder()
                    .withService("config")
                    .withAccountId(ownerId)
                    .withRegion(region)
                    .withResourceType("deliveryChannel")
                    .withResourceName(resourceObj.getString("name"))
                    .build();
            resourceObj.put("awsGenId", awsGenId);

            resourceList.put(resourceObj);
        }
        return resourceList;
    }
}
