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
 * Queues AWS Config discovered-resource counts, one record per resource type, for each region,
 * following pages through nextToken.
 */
public class ResourceCountsDiscoverer extends AwsResourceDiscoverer {

    private final List<String> keyPathsToCheck = Collections.singletonList("resourceCounts");

    private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region, final String marker) throws URISyntaxException {
        final String endpoint = serviceEndpoint.replace("${REGION}", region);

        final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

        // The request names the count operation in the target header. Paging values travel in the
        // JSON body.
        request.setHeader("X-Amz-Target", "StarlingDoveService." + ConfigConstants.Actions.GetDiscoveredResourceCounts.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        JSONObject body = new JSONObject();
        // At most 100 counts are returned per page, and any remainder comes back with a nextToken.
        body.put("Limit", 100);                                                                                             //No I18N
        // A null or empty marker requests the first page.
        if (marker != null && !marker.isEmpty()) {
            // the JSON protocol reads the page token from the request body
            body.put("nextToken", marker);                                                                                  //No I18N
        }
        request.setJsonStringAsPayload(body.toString());

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("config", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {

        logger.info("Discovery Started: Config Discovered Resource Counts");
        final String serviceEndpoint = "https://config." + "${REGION}" + ".amazonaws.com";

        final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Region to next page token. It starts as null, meaning the first page. Duplicate
            // regions merge into one key.
            final HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                final String s = regionsMap.put(region, null);
            });
            final ArrayList<String> regionToRemove = new ArrayList<>();
            final ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Runs one round per page. A region stays in the map while its responses carry a
            // nextToken, so a region with three pages takes three rounds.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // The map is not structurally changed between the submit pass and this pass, so
                // both walk the same order and idx matches each future to its region.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        // A null result is turned into an exception so that it goes to the failure
                        // branch.
                        Objects.requireNonNull(result);
                    } catch (final InterruptedException | ExecutionException | RuntimeException ex) {
                        ErrorUtil.printExceptionMessage(ex, "config", regionEntry.getKey(), ConfigConstants.Actions.GetDiscoveredResourceCounts.name());
                        // A failure on a later page drops only the pages that remain. Counts from
                        // earlier pages are already queued.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // Parse errors escape to the outer catch. A type string without "::" ends
                    // discovery for every region still pending.
                    final JSONArray countList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

                    for (Object temp : countList) {
                        final JSONObject aliasesSet = (JSONObject) temp;
                        addAwsParams(aliasesSet, AwsResources.CONFIG_RESOURCE_COUNTS, context.getAccount().getId());
                        dataQueue.add(aliasesSet);
                    }

                    // optString gives an empty string when nextToken is absent, and that marks the
                    // last page.
                    final String nextToken = result.optString("nextToken");                                         //No I18N
                    if(!nextToken.isEmpty()) {
                        // Setting an entry's value is not a structural change, so it is allowed
                        // during iteration. The next round sends this token.
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One message is added per page, so a paged region appears several times, each
                    // with that page's count.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + countList.length());
                }
                resultFuturesList.clear();

                // The map is pruned after the pass so the entry iteration stays valid, and the
                // list is emptied for the next round.
                final Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Config Discovered Resource Counts: " + statusMessages);
            logger.info("Discovery Ended: Config Discovered Resource Counts");
        } catch (Exception e) {
            // Any exception, including a URISyntaxException from buildRequest, stops all further
            // paging and regions.
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(final JSONObject result, final String region, final String ownerId) {
        final JSONArray resourceList = new JSONArray();

        processJSONByPath(result, keyPathsToCheck);
        // A missing key or a non-array value gives null, and then an empty result.
        final JSONArray resourceSetItems = result.optJSONArray("resourceCounts"); //no i18n
        if (null == resourceSetItems) {
            return resourceList;
        }
        for (Object temp : resourceSetItems) {
            final JSONObject resourceObj = (JSONObject) temp;
            String tem = resourceObj.getString("resourceType");
            // Types look like "AWS::EC2::Instance", which gives "EC2". A type without "::" throws
            // ArrayIndexOutOfBoundsException.
            String serviceName = tem.split("::")[1];
            resourceObj.put("serviceName", serviceName);
            // The resource type string takes the place of a name, so each record is keyed by
            // account, region and type.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withService("config")
                    .withAccountId(ownerId)
                    .withRegion(region)
                    .withResourceType("resources")
                    .withResourceName(tem)
                    .build();
            resourceObj.put("resourceName", tem);
            resourceObj.put("awsGenId", awsGenId);
            resourceObj.put("ownerId", ownerId);
            resourceObj.put("region", region);

            resourceList.put(resourceObj);
        }
        return resourceList;
    }
}
