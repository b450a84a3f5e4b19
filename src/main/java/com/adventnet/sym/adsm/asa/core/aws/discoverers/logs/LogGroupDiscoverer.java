/*
 * Discovers CloudWatch Logs log groups in every region of the account and pushes each one to the
 * data queue as a JSON resource. One async Logs client is built per region, and each round of the
 * loop sends one page request to every region still active, then collects the replies in the same
 * order. A region leaves the loop when its last page arrives or its request fails, and its client
 * is shut down at that point. Per-page counts are logged once all regions are done, and any error
 * outside a single region's request is logged and ends discovery.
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
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsResult;
import com.amazonaws.services.logs.model.LogGroup;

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

public class LogGroupDiscoverer extends AwsResourceDiscoverer {
    
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Cloudwatch Log Group");
        List<Future<DescribeLogGroupsResult>> resultFuturesList = new ArrayList<>();
        try {
            // region -> { client, next page token }
            LinkedHashMap<String, Object[]> clientMap = new LinkedHashMap<>();
            // Each region gets its own client and a two-slot array: slot 0 holds the client, slot
            // 1 the next page token. The token starts as null, so the first request has no token.
            // The map keeps insertion order, and both loops below rely on that.
            context.getAccount().getRegions().forEach(region -> {
                AWSLogsAsyncClientBuilder builder = AWSLogsAsyncClientBuilder
                        .standard()
                        .withRegion(region)
                        .withCredentials(new AWSStaticCredentialsProvider(context.getAccount().getCredential()))
                        .withClientConfiguration(context.getSDKConfiguration());
                AWSLogsAsync logsClient = builder.build();
                clientMap.put(region, new Object[]{logsClient, null});
            });
            // Regions that finished or failed in this round are gathered here and removed after
            // the round. Removing them from clientMap while iterating its entry set would throw
            // ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>(context.getAccount().getRegions().size());
            // Gets one entry per page received, not per region. For example, a region with 120 log
            // groups gives three entries, with counts 50, 50 and 20.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Each pass requests one more page from every region still in the map. The loop ends
            // only when all regions have run out of pages or failed. With no regions, it never
            // runs.
            while (!clientMap.isEmpty()) {
                // All requests are sent before any result is awaited, so the regions are queried
                // concurrently within a round.
                for (Map.Entry<String, Object[]> clientEntry : clientMap.entrySet()) {
                    DescribeLogGroupsRequest request = buildRequest(clientEntry);
                    AWSLogsAsync awsLogs = (AWSLogsAsync) clientEntry.getValue()[0];
                    Future<DescribeLogGroupsResult> resultFuture = awsLogs.describeLogGroupsAsync(request);
                    resultFuturesList.add(resultFuture);
                }

                // idx pairs each future with its region. The second loop walks the same unchanged
                // map in the same order, so future number idx belongs to entry number idx.
                int idx = 0;
                {
                    for (Map.Entry<String, Object[]> clientEntry : clientMap.entrySet()) {
                        DescribeLogGroupsResult logGroupsResult;
                        try {
                            // get() blocks until this region's page arrives. requireNonNull turns
                            // a null result into a NullPointerException, which the catch below
                            // handles like a failed call.
                            logGroupsResult = resultFuturesList.get(idx++).get();
                            Objects.requireNonNull(logGroupsResult);
                        } catch (InterruptedException | ExecutionException | RuntimeException e) {
                            // A failure drops only this region from further rounds; the other
                            // regions keep paging.
                            ErrorUtil.printExceptionMessage(e, "logs", clientEntry.getKey(), "DescribeLogGroups");
                            regionToRemove.add(clientEntry.getKey());
                            continue;
                        }

                        List<LogGroup> result = logGroupsResult.getLogGroups();
                        JSONArray logGrpList = parseResult(result, clientEntry.getKey(), context.getAccount().getAccountId());
                        for (int i = 0; i < logGrpList.length(); i++) {
                            JSONObject resource = logGrpList.getJSONObject(i);
                            addAwsParams(resource, AwsResources.LOG_GROUP, context.getAccount().getId());
                            dataQueue.add(resource);
                        }

                        // A non-empty token is stored in slot 1, where buildRequest picks it up in
                        // the next round.
                        String nextToken = logGroupsResult.getNextToken();
                        if (nextToken == null || nextToken.isEmpty()) {
                            regionToRemove.add(clientEntry.getKey());
                        } else {
                            clientEntry.getValue()[1] = nextToken;
                        }
                        statusMessages.add("Region: " + clientEntry.getKey() + " Count: " + logGrpList.length());
                    }
                }
                // Cleared so that the next round's futures start again at index 0 and match idx.
                resultFuturesList.clear();
                // Shuts down each finished region's client and drops it from the map.
                // iterator.remove also empties the list before the next round.
                for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
                    String region = iterator.next();
                    ((AWSLogsAsync) clientMap.get(region)[0]).shutdown();
                    clientMap.remove(region);
                    iterator.remove();
                }
            }
            logger.info("Cloudwatch Log Group: " + statusMessages);
            logger.info("Discovery Ended: Cloudwatch Log Group");

        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Asks for pages of 50 log groups. The token stored by the previous round is sent only when
     * present.
     */
    private static DescribeLogGroupsRequest buildRequest(Map.Entry<String, Object[]> clientEntry) {
        DescribeLogGroupsRequest request = new DescribeLogGroupsRequest().withLimit(50);
        Object nextToken = clientEntry.getValue()[1];
        if (nextToken != null) {
            request.setNextToken(nextToken.toString());
        }
        return request;
    }

    /**
     * Maps each log group to a JSON object keyed by its ARN (awsGenId) and its name (resourceId
     * and resourceName), tagged with region and owner account.
     */
    public JSONArray parseResult(List<LogGroup> result, String region, String accountid)
    {
            JSONArray logGroupList = new JSONArray();
            for(LogGroup logGroup : result)
            {
                JSONObject logGroupJsonObject = new JSONObject();
                logGroupJsonObject.put("awsGenId",logGroup.getArn());
                logGroupJsonObject.put("creationTime", logGroup.getCreationTime());
                logGroupJsonObject.put("kmsKeyId", logGroup.getKmsKeyId());
                logGroupJsonObject.put("resourceId", logGroup.getLogGroupName());
                logGroupJsonObject.put("resourceName", logGroup.getLogGroupName());
                
                // Stays empty unless the group name contains "lambda". Then the last "/" segment
                // is taken as the function name. For example, "/aws/lambda/myFn" splits into "",
                // "aws", "lambda", "myFn", giving a function id built from "myFn".
                String functionArn = "";
                if (logGroup.getLogGroupName().contains("lambda")) {
                    String[] parts = logGroup.getLogGroupName().split("/");
                    functionArn = new AwsUniqueIdBuilder()
                            .withAccountId(accountid)
                            .withRegion(region)
                            .withService("lambda")
                            .withResourceType("function")
                            .withResourceName(parts[parts.length - 1])
                            .build();
                }
                logGroupJsonObject.put("functionArn", functionArn);
                
                logGroupJsonObject.put("metricFilterCount", logGroup.getMetricFilterCount());
                logGroupJsonObject.put("retentionInDays", logGroup.getRetentionInDays());
                logGroupJsonObject.put("storedBytes", logGroup.getStoredBytes());
                logGroupJsonObject.put("region",region);
                logGroupJsonObject.put("ownerId",accountid);
                logGroupList.put(logGroupJsonObject);
            }
            return logGroupList;
    }    
}
