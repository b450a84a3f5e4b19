/*
 * Pages through CloudWatch DescribeAlarms for every region of the account over signed HTTP query
 * requests, and queues each page as one resource. A map from region to next-page token drives
 * rounds. Each round submits one request per remaining region to the shared executor, then waits
 * for the responses in the same map order. A region leaves the map when its request fails or its
 * page has no NextToken.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudwatch;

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

public class AlarmsDiscoverer extends AwsResourceDiscoverer {
    /**
     * Key paths inside CompositeAlarms handed to processJSONByPath before its member list is read
     * as an array.
     */
    public final List<String> keyPathsToCheckCompositeAlarm = Arrays.asList(
            "member",
            "member.AlarmActions.member",
            "member.InsufficientDataActions.member",
            "member.OKActions.member"
    );
    /**
     * Key paths inside MetricAlarms, including nested metric dimensions, handed to
     * processJSONByPath before its member list is read.
     */
    public final List<String> keyPathsToCheckMetricAlarm = Arrays.asList(
            "member",
            "member.AlarmActions.member",
            "member.Dimensions.member",
            "member.InsufficientDataActions.member",
            "member.Metrics.member",
            "member.Metrics.member.MetricStat.Metric.Dimensions.member",
            "member.OKActions.member"
    );

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: CloudWatch Alarms");
        String serviceEndpoint = CloudWatchConstants.ENDPOINT;

        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            // Maps each region to the token for its next page; null means first page, and
            // duplicate regions collapse into one entry.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                String previousValue = regionsMap.put(region, null);
            });
            // Regions are dropped after each round, because removing from regionsMap while
            // iterating its entry set would throw ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();

            while(!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry: regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", CloudWatchConstants.Actions.DescribeAlarms.name());
                    request.setQueryParameter("Version", CloudWatchConstants.API_VERSION);
                    // Requests at most 100 alarms per page; a non-empty stored token continues
                    // where the previous round stopped.
                    request.setQueryParameter("MaxRecords", String.valueOf(100));
                    if (!(regionEntry.getValue() == null || regionEntry.getValue().isEmpty())) {
                        request.setQueryParameter("NextToken", regionEntry.getValue());
                    }

                    request.setAuthorizationPolicy(
                        new AwsAuthorizationPolicy(CloudWatchConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), context.getAccount().getCredential())
                    );

                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Futures are matched to regions by position. This loop walks the same unchanged
                // map as the submit loop, and setValue does not alter HashMap iteration order, so
                // the idx-th future belongs to the idx-th entry.
                int idx = 0;
                for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        // A null response becomes a NullPointerException and is treated as a
                        // failed call: the region is logged and dropped without retry.
                        result = Objects.requireNonNull(responseFutures.get(idx++).get());
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, CloudWatchConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), CloudWatchConstants.Actions.DescribeAlarms.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    // The whole DescribeAlarmsResult of this page, with its annotated members,
                    // becomes a single queued resource.
                    JSONObject resource = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId(), context.getAccount().getId());
                    addAwsParams(resource, AwsResources.ALARMS, context.getAccount().getId());
                    dataQueue.add(resource);

                    // optString returns an empty string when NextToken is absent, which marks the
                    // region's last page.
                    String nextToken = result.optJSONObject("DescribeAlarmsResponse").optJSONObject("DescribeAlarmsResult").optString("NextToken");
                    if(!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }

                    // Counts pages, not alarms: each successful page adds one entry with Count 1.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: 1");
                }

                responseFutures.clear();

                // Removing through the iterator also empties regionToRemove, so later rounds start
                // with an empty list.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("CloudWatch Alarm Group: " + statusMessages);
            logger.info("Discovery Ended: CloudWatch Alarms");
        } catch (Exception e) {
            // Any other exception ends discovery for all remaining regions and is only logged.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Annotates the alarms of one page in place and returns the DescribeAlarmsResult object
     * holding them, so the result also carries NextToken when present.
     */
    private JSONObject parseResult(JSONObject result, String region, String accountId, Long id) {
        JSONObject alarmSet = result.optJSONObject("DescribeAlarmsResponse").optJSONObject("DescribeAlarmsResult");
        JSONObject compositeAlarm = alarmSet.optJSONObject("CompositeAlarms");
        if (compositeAlarm != null) {
            processJSONByPath(compositeAlarm, keyPathsToCheckCompositeAlarm);
            // getJSONArray throws if member is not an array at this point, and the outer catch in
            // discoverResources then ends the run.
            JSONArray compositeAlarmSet = compositeAlarm.getJSONArray("member");
            for(Object temp : compositeAlarmSet) {
                JSONObject compositeAlarmList = (JSONObject) temp;
                String alarmName = compositeAlarmList.optString("AlarmName");
                String alarmArn = compositeAlarmList.optString("AlarmArn");
                // AlarmName serves as both resourceId and resourceName, and AlarmArn as awsGenId.
                // ownerId is the AWS account id, while accountUID is the account id value passed
                // by the caller.
                compositeAlarmList.put("resourceId", alarmName);
                compositeAlarmList.put("resourceName", alarmName);
                compositeAlarmList.put("awsGenId", alarmArn);
                compositeAlarmList.put("region", region);
                compositeAlarmList.put("ownerId", accountId);
                compositeAlarmList.put("accountUID", id);
            }
        }
        JSONObject metricAlarm = alarmSet.optJSONObject("MetricAlarms");
        if (metricAlarm != null) {
            processJSONByPath(metricAlarm, keyPathsToCheckMetricAlarm);
            JSONArray metricAlarmSet = metricAlarm.getJSONArray("member");
            for(Object temp : metricAlarmSet) {
                JSONObject metricAlarmList = (JSONObject) temp;
                String alarmName = metricAlarmList.optString("AlarmName");
                String alarmArn = metricAlarmList.optString("AlarmArn");
                metricAlarmList.put("resourceId", alarmName);
                metricAlarmList.put("resourceName", alarmName);
                metricAlarmList.put("awsGenId", alarmArn);
                metricAlarmList.put("region", region);
                metricAlarmList.put("ownerId", accountId);
                metricAlarmList.put("accountUID", id);
            }
        }
        return alarmSet;
    }
}
