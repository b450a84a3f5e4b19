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
 * Lists the AWS Config configuration recorders in each region of the account and queues each one
 * as a resource record.
 */
public class RecorderDiscoverer extends AwsResourceDiscoverer {
    private final List<String> keyPathsToCheck = Collections.singletonList("ConfigurationRecorders");

    private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region, final String marker) throws URISyntaxException {
        final String endpoint = serviceEndpoint.replace("${REGION}", region);

        final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

        // The operation is named in this header. The body is an empty JSON object, so no recorder
        // names are filtered.
        request.setHeader("X-Amz-Target", "StarlingDoveService." + ConfigConstants.Actions.DescribeConfigurationRecorders.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");
        final JSONObject body = new JSONObject();
        request.setJsonStringAsPayload(body.toString());

        // The service name and region used for signing match the endpoint host.
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("config", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
        logger.info("Discovery Started: Config Configuration Recorders");
        final String serviceEndpoint = "https://config." + "${REGION}" + ".amazonaws.com";

        final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Region keys are unique, so a region listed twice is queried once. With no regions
            // the loop never runs.
            final HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                final String s = regionsMap.put(region, null);
            });
            final ArrayList<String> regionToRemove = new ArrayList<>();
            final ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Each region leaves the map after its first reply or failure, so there is exactly one
            // round and the null token is never replaced.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // This pass walks the unmodified map in the same order as the submit pass, which
                // keeps idx aligned with the futures list.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    final JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        // A null response is forced into the catch below and handled like a failed
                        // call.
                        Objects.requireNonNull(result);
                    } catch (final InterruptedException | ExecutionException | RuntimeException ex) {
                        ErrorUtil.printExceptionMessage(ex, "config", regionEntry.getKey(), ConfigConstants.Actions.DescribeConfigurationRecorders.name());
                        // A failed region is logged and skipped with no retry.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // An exception thrown while parsing, such as a recorder without "name", is not
                    // caught here. It reaches the outer catch and stops the remaining regions.
                    final JSONArray statusList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

                    for (Object temp : statusList) {
                        final JSONObject aliasesSet = (JSONObject) temp;
                        addAwsParams(aliasesSet, AwsResources.CONFIG_RECORDER, context.getAccount().getId());
                        dataQueue.add(aliasesSet);
                    }

                    regionToRemove.add(regionEntry.getKey());
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + statusList.length());
                }
                resultFuturesList.clear();

                // Removal is deferred until the entry iteration has finished, so the iteration
                // does not fail. Emptying the list keeps stale regions out of the next round.
                final Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Config Configuration Recorder: " + statusMessages);
            logger.info("Discovery Ended: Config Configuration Recorder");
        } catch (Exception e) {
            // Records queued before the exception stay in the queue.
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(final JSONObject result, final String region, final String ownerId) {
        final JSONArray resourceList = new JSONArray();

        processJSONByPath(result, keyPathsToCheck);
        // A missing key or a non-array value yields null, and then nothing is returned for the
        // region.
        final JSONArray resourceSetItems = result.optJSONArray("ConfigurationRecorders"); //no i18n
        if (null == resourceSetItems) {
            return resourceList;
        }
        for (Object temp : resourceSetItems) {
            final JSONObject resourceObj = (JSONObject) temp;
            resourceObj.put("ownerId", ownerId);
            resourceObj.put("region", region);
            resourceObj.put("resourceName", resourceObj.getString("name"));
            resourceObj.put("resourceId",resourceObj.getString("name"));
            // The "recorder" type with this name must stay in step with the recorderArn built in
            // RecorderStatusDiscoverer, which links a status to its recorder.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withService("config")
                    .withAccountId(ownerId)
                    .withRegion(region)
                    .withResourceType("recorder")
                    .withResourceName(resourceObj.getString("name"))
                    .build();
            resourceObj.put("awsGenId", awsGenId);

            resourceList.put(resourceObj);
        }
        return resourceList;
    }
}
