/*
 * Discovers CloudWatch Logs metric filters in every region of the account and pushes each one to
 * the data queue as a JSON resource. A single async Logs client is built per region. Each round of
 * the loop sends one page request to every region still active, then waits for the replies in the
 * same order and queues the parsed filters. A region is dropped and its client shut down once its
 * pages run out or its request fails. Per-page counts are logged at the end, and any other error
 * is logged and stops discovery.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.logs;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.logs.AWSLogsAsync;
import com.amazonaws.services.logs.AWSLogsAsyncClientBuilder;
import com.amazonaws.services.logs.model.DescribeMetricFiltersRequest;
import com.amazonaws.services.logs.model.DescribeMetricFiltersResult;
import com.amazonaws.services.logs.model.MetricFilter;
import com.amazonaws.services.logs.model.MetricTransformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricFiltersDiscoverer extends AwsResourceDiscoverer {

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Cloudwatch Metric Filters");
        List<Future<DescribeMetricFiltersResult>> resultFuturesList = new ArrayList<>();

        try {
            // region -> { client, next page token }
            LinkedHashMap<String, Object[]> clientMap = new LinkedHashMap<>();
            // Slot 0 of each array holds the region's client and slot 1 its next page token, which
            // starts as null. The map's insertion order is shared by both loops below.
            context.getAccount().getRegions().forEach(region -> {
                AWSLogsAsyncClientBuilder builder = AWSLogsAsyncClientBuilder
                        .standard()
                        .withRegion(region)
                        .withCredentials(new AWSStaticCredentialsProvider(context.getAccount().getCredential()))
                        .withClientConfiguration(context.getSDKConfiguration());
                AWSLogsAsync logsClient = builder.build();
                clientMap.put(region, new Object[]{logsClient, null});
            });
            // Removal waits until a round ends, because changing clientMap while iterating its
            // entries would throw ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>(context.getAccount().getRegions().size());
            // Gets one entry per page received. For example, a region with 70 filters gives two
            // entries, with counts 50 and 20.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Continues until every region has either reached its last page or failed. An empty
            // region list skips the loop entirely.
            while (!clientMap.isEmpty()) {
                // All page requests for this round are sent first, so the regions are queried in
                // parallel before any result is awaited.
                for (Map.Entry<String, Object[]> clientEntry : clientMap.entrySet()) {
                    DescribeMetricFiltersRequest request = buildRequest(clientEntry);
                    AWSLogsAsync awsLogs = (AWSLogsAsync) clientEntry.getValue()[0];
                    Future<DescribeMetricFiltersResult> resultFuture = awsLogs.describeMetricFiltersAsync(request);
                    resultFuturesList.add(resultFuture);
                }

                // The futures were added in map order and the map is not changed until the round
                // ends, so index idx matches the current entry.
                int idx = 0;
                {
                    for (Map.Entry<String, Object[]> clientEntry : clientMap.entrySet()) {
                        DescribeMetricFiltersResult metricFiltersResult;
                        try {
                            // Blocks until this region's page is available. A null result becomes
                            // a NullPointerException and is treated as a failed call.
                            metricFiltersResult = resultFuturesList.get(idx++).get();
                            Objects.requireNonNull(metricFiltersResult);
                        } catch (InterruptedException | ExecutionException | RuntimeException e) {
                            // Only the failing region is dropped; its client is shut down with the
                            // others at the end of the round.
                            ErrorUtil.printExceptionMessage(e, "logs", clientEntry.getKey(), "DescribeMetricFilters");
                            regionToRemove.add(clientEntry.getKey());
                            continue;
                        }

                        List<MetricFilter> result = metricFiltersResult.getMetricFilters();
                        JSONArray metricFilterList = parseResult(result, clientEntry.getKey(), context.getAccount().getAccountId());
                        for (int i = 0; i < metricFilterList.length(); i++) {
                            JSONObject resource = metricFilterList.getJSONObject(i);
                            addAwsParams(resource, AwsResources.METRIC_FILTERS, context.getAccount().getId());
                            dataQueue.add(resource);
                        }

                        // An empty or missing token marks the region as finished. Otherwise the
                        // token is saved in slot 1 for buildRequest.
                        String nextToken = metricFiltersResult.getNextToken();
                        if (nextToken == null || nextToken.isEmpty()) {
                            regionToRemove.add(clientEntry.getKey());
                        } else {
                            clientEntry.getValue()[1] = nextToken;
                        }
                        statusMessages.add("Region: " + clientEntry.getKey() + " Count: " + metricFilterList.length());

                    }
                }
                // Clearing keeps the next round's futures aligned with idx starting at 0.
                resultFuturesList.clear();
                // Each finished region's client is shut down and its entry removed. The list is
                // emptied as it goes, ready for the next round.
                for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
                    String region = iterator.next();
                    ((AWSLogsAsync) clientMap.get(region)[0]).shutdown();
                    clientMap.remove(region);
                    iterator.remove();
                }
            }
            logger.info("Cloudwatch Metric Filters: " + statusMessages);
            logger.info("Discovery Ended: Cloudwatch Metric Filters");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Each page holds at most 50 filters. The saved token is added only after the first page.
     */
    private DescribeMetricFiltersRequest buildRequest(Map.Entry<String, Object[]> clientEntry) {
        DescribeMetricFiltersRequest request = new DescribeMetricFiltersRequest().withLimit(50);
        Object nextToken = clientEntry.getValue()[1];
        if (nextToken != null) {
            request.setNextToken(nextToken.toString());
        }
        return request;
    }

    /**
     * Builds one JSON object per metric filter, with its name, pattern, owning log group,
     * transformations, region and owner account.
     */
    private JSONArray parseResult(List<MetricFilter> result, String region, String accountId){
        JSONArray metricFilterList=new JSONArray();

        for(MetricFilter metricFilter:result)
        {
            JSONObject metricFilterJsonObject = new JSONObject();
            metricFilterJsonObject.put("creationTime",metricFilter.getCreationTime());
            metricFilterJsonObject.put("filterName",metricFilter.getFilterName());
            metricFilterJsonObject.put("filterPattern",metricFilter.getFilterPattern());
            metricFilterJsonObject.put("logGroupName",metricFilter.getLogGroupName());
            metricFilterJsonObject.put("metricTransformation",metricFilter.getMetricTransformations());
            // Each transformation overwrites metricName, so the last transformation's name
            // remains. If the filter has no transformations, the key is never set.
            for (MetricTransformation metricTransformation : metricFilter.getMetricTransformations()) {
                metricFilterJsonObject.put("metricName", metricTransformation.getMetricName());
            }
            metricFilterJsonObject.put("region",region);
            metricFilterJsonObject.put("ownerId",accountId);
            // The filter's own id is built from account, region and filter name with resource type
            // "metric_filter".
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withService("logs")
                    .withResourceType("metric_filter")
                    .withResourceName(metricFilter.getFilterName())
                    .build();
            // A second id points at the filter's log group, using type "log-group" and qualifier
            // "*". It is stored under awsGenId_logs so the filter can be related to that group.
            String awsGenId_log = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withService("logs")
                    .withResourceType("log-group")
                    .withResourceName(metricFilter.getLogGroupName())
                    .withQualifier("*")
                    .build();
            metricFilterJsonObject.put("awsGenId", awsGenId);
            metricFilterJsonObject.put("awsGenId_logs", awsGenId_log);
            metricFilterList.put(metricFilterJsonObject);
        }
        return metricFilterList;
    }


}
