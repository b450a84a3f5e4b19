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
 * Queues the status of each AWS Config configuration recorder, one record per recorder, for every
 * region of the account.
 */
public class RecorderStatusDiscoverer extends AwsResourceDiscoverer {
    private final List<String> keyPathsToCheck = Collections.singletonList("ConfigurationRecordersStatus");

    private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region, final String marker) throws URISyntaxException {
        final String endpoint = serviceEndpoint.replace("${REGION}", region);

        final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

        // Picks the status operation. The empty body applies no name filter.
        request.setHeader("X-Amz-Target", "StarlingDoveService." + ConfigConstants.Actions.DescribeConfigurationRecorderStatus.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        final JSONObject body = new JSONObject();
        request.setJsonStringAsPayload(body.toString());

        // Signs for "config" in the same region that the endpoint targets.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("config", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
        logger.info("Discovery Started: Config Configuration Recorder Status");
        final String serviceEndpoint = "https://config." + "${REGION}" + ".amazonaws.com";

        final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Holds one entry per distinct region, with a null page token. An empty region set
            // logs an empty summary.
            final HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                final String s = regionsMap.put(region, null);
            });
            final ArrayList<String> regionToRemove = new ArrayList<>();
            final ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Both success and failure mark the region for removal, so the while loop completes
            // after one round.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // The futures list follows the insertion order of the first pass over this
                // unchanged map, so idx selects the matching future.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        // A null result is thrown as a NullPointerException and handled as a
                        // failed region.
                        Objects.requireNonNull(result);
                    } catch (final InterruptedException | ExecutionException | RuntimeException ex) {
                        ErrorUtil.printExceptionMessage(ex, "config", regionEntry.getKey(), ConfigConstants.Actions.DescribeConfigurationRecorderStatus.name());
                        // The region is dropped after logging. There is no retry.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // Parsing errors are not caught per region. A status without "name" ends
                    // discovery of all remaining regions through the outer catch.
                    final JSONArray statusList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

                    for (Object temp : statusList) {
                        final JSONObject aliasesSet = (JSONObject) temp;
                        addAwsParams(aliasesSet, AwsResources.CONFIG_RECORDER_STATUS, context.getAccount().getId());
                        dataQueue.add(aliasesSet);
                    }

                    regionToRemove.add(regionEntry.getKey());
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + statusList.length());
                }
                resultFuturesList.clear();

                // The map is pruned only after the entry loop, to avoid concurrent modification.
                // The list is cleared as it is drained.
                final Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Config Configuration Recorder Status: " + statusMessages);
            logger.info("Discovery Ended: Config Configuration Recorder Status");
        } catch (Exception e) {
            // Regions already handled keep their queued records.
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(final JSONObject result, final String region, final String ownerId) {
        final JSONArray resourceList = new JSONArray();

        processJSONByPath(result, keyPathsToCheck);
        // Absent or non-array data gives null, and then an empty list.
        final JSONArray resourceSetItems = result.optJSONArray("ConfigurationRecordersStatus"); //no i18n
        if (null == resourceSetItems) {
            return resourceList;
        }
        for (Object temp : resourceSetItems) {
            final JSONObject resourceObj = (JSONObject) temp;
            resourceObj.put("ownerId", ownerId);
            resourceObj.put("region", region);
            // Unlike the other config discoverers, this one sets no resourceName or resourceId.
            // The status name keys only awsGenId and recorderArn.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withService("config")
                    .withAccountId(ownerId)
                    .withRegion(region)
                    .withResourceType("recorder_status")
                    .withResourceName(resourceObj.getString("name"))
                    .build();
            resourceObj.put("awsGenId", awsGenId);
            // Built with the same parts that RecorderDiscoverer uses for its awsGenId, so this
            // value matches the recorder's id for the same account, region and name.
            String recorderArn = new AwsUniqueIdBuilder()
                    .withService("config")
                    .withAccountId(ownerId)
                    .withRegion(region)
                    .withResourceType("recorder")
                    .withResourceName(resourceObj.getString("name"))
                    .build();
            resourceObj.put("recorderArn", recorderArn);

            resourceList.put(resourceObj);
        }
        return resourceList;
    }
}
