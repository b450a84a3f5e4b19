/*
 * Reads every stored CloudTrail trail name and region from the AwsCloudTrailTrails table, asks
 * CloudTrail for the current logging and delivery status of each, and queues one JSON record per
 * trail. Requests go out asynchronously first, one client per trail, and results are awaited
 * afterwards in the same sorted trail order. A trail whose call fails or returns nothing is logged
 * and skipped. Every client built is shut down in the finally block, and any failure outside the
 * per-trail handling ends the run with an error log.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudtrail;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudtrail.AWSCloudTrailAsync;
import com.amazonaws.services.cloudtrail.AWSCloudTrailAsyncClientBuilder;
import com.amazonaws.services.cloudtrail.model.GetTrailStatusRequest;
import com.amazonaws.services.cloudtrail.model.GetTrailStatusResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Produces AwsResources.TRAIL_STATUS records, one per trail, next to the per-selector records of
 * EventSelectorsDiscoverer.
 */
public class TrailStatusDiscoverer extends AwsResourceDiscoverer {
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: CloudTrail Trail Status");
        // Filled in the same order as trailDetails is iterated, so index i holds the i-th trail's
        // future.
        List<Future<GetTrailStatusResult>> resultFuturesList = new ArrayList<Future<GetTrailStatusResult>>();
        ArrayList<String> statusMessages = new ArrayList<String>();
        // Kept so that every client built, even one built before a later failure, is shut down in
        // finally.
        List<AWSCloudTrailAsync> trailClients = new ArrayList<AWSCloudTrailAsync>();
        try {
            Map<String, String> trailDetails = getTrailDetails();
            Future<GetTrailStatusResult> resultFuture;
            // A client is bound to one region, so one is built per trail, and the trail name goes
            // into the request through withName.
            for (Map.Entry<String, String> trailEntry: trailDetails.entrySet()) {
                AWSCloudTrailAsync trailClient = AWSCloudTrailAsyncClientBuilder.standard()
                                                                                    .withRegion(trailEntry.getValue())
                                                                                    .withCredentials(new AWSStaticCredentialsProvider(context.getAccount().getCredential()))
                                                                                    .withClientConfiguration(context.getSDKConfiguration())
                                                                                    .build();
                trailClients.add(trailClient);
                GetTrailStatusRequest request = new GetTrailStatusRequest().withName(trailEntry.getKey());
                resultFuture = trailClient.getTrailStatusAsync(request);
                resultFuturesList.add(resultFuture);
            }
            GetTrailStatusResult trailStatusResult;
            JSONObject trailStatus;
            // idx pairs each trail with its future by position, which holds because both loops
            // walk the same unchanged TreeMap in sorted key order.
            int idx = 0;
            for (Map.Entry<String, String> trailEntry: trailDetails.entrySet()) {
                try {
                    // Blocks until this trail's call completes; a service error surfaces as
                    // ExecutionException, and requireNonNull turns a null result into a
                    // NullPointerException caught below.
                    trailStatusResult = resultFuturesList.get(idx++).get();
                    Objects.requireNonNull(trailStatusResult);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    // Restoring the interrupt flag lets callers further up still see the
                    // interruption after it is caught here.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    // Logged with the trail's region and the GetTrailStatus action, then the next
                    // trail is processed.
                    ErrorUtil.printExceptionMessage(e, CloudtrailConstants.SERVICE_SIGNING_NAME, trailEntry.getValue(), CloudtrailConstants.Actions.GetTrailStatus.name());
                    continue;
                }
                trailStatus = parseResult(trailStatusResult, trailEntry,context.getAccount().getAccountId());
                addAwsParams(trailStatus, AwsResources.TRAIL_STATUS, context.getAccount().getId());
                dataQueue.add(trailStatus);
                // Each trail that reported a status adds one line with Count: 1, so the logged
                // list has one entry per such trail.
                statusMessages.add("Region: " + trailEntry.getValue() + " Count: 1");
            }
            resultFuturesList.clear();
            logger.info("CloudTrail Trail Status: " + statusMessages);
            logger.info("Discovery Ended: CloudTrail Trail Status");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        } finally {
            for (AWSCloudTrailAsync trailClient : trailClients) {
                trailClient.shutdown();
            }
        }
    }

    /**
     * Copies the response's status fields into a JSON object keyed by the API field names, then
     * adds the trail name, region, owner id and two generated ids. org.json's put removes a key
     * when given null, so status fields the response leaves unset are absent from the record
     * rather than stored as null.
     */
    private JSONObject parseResult(GetTrailStatusResult trailStatusResult, Map.Entry<String, String> trailEntry, String accountId) {
        JSONObject trailStatus = new JSONObject();
        trailStatus.put("IsLogging", trailStatusResult.getIsLogging());
        trailStatus.put("LatestCloudWatchLogsDeliveryError", trailStatusResult.getLatestCloudWatchLogsDeliveryError());
        trailStatus.put("LatestCloudWatchLogsDeliveryTime", trailStatusResult.getLatestCloudWatchLogsDeliveryTime());
        trailStatus.put("LatestDeliveryAttemptSucceeded", trailStatusResult.getLatestDeliveryAttemptSucceeded());
        trailStatus.put("LatestDeliveryAttemptTime", trailStatusResult.getLatestDeliveryAttemptTime());
        trailStatus.put("LatestDeliveryError", trailStatusResult.getLatestDeliveryError());
        trailStatus.put("LatestDeliveryTime", trailStatusResult.getLatestDeliveryTime());
        trailStatus.put("LatestDigestDeliveryError", trailStatusResult.getLatestDigestDeliveryError());
        trailStatus.put("LatestDigestDeliveryTime", trailStatusResult.getLatestDigestDeliveryTime());
        trailStatus.put("LatestNotificationAttemptSucceeded", trailStatusResult.getLatestNotificationAttemptSucceeded());
        trailStatus.put("LatestNotificationAttemptTime", trailStatusResult.getLatestNotificationAttemptTime());
        trailStatus.put("LatestNotificationError", trailStatusResult.getLatestNotificationError());
        trailStatus.put("LatestNotificationTime", trailStatusResult.getLatestNotificationTime());
        trailStatus.put("StartLoggingTime", trailStatusResult.getStartLoggingTime());
        trailStatus.put("StopLoggingTime", trailStatusResult.getStopLoggingTime());
        trailStatus.put("TimeLoggingStarted", trailStatusResult.getTimeLoggingStarted());
        trailStatus.put("TimeLoggingStopped", trailStatusResult.getTimeLoggingStopped());
        trailStatus.put("TrailName", trailEntry.getKey());
        trailStatus.put("region", trailEntry.getValue());
        // The owner key is owner_Id here, while EventSelectorsDiscoverer uses ownerId, so
        // consumers must read each record type by its own key.
        trailStatus.put("owner_Id",accountId);

        // No qualifier is set since there is one status per trail; the Trail_Status resource type
        // keeps this id apart from the event selector ids of the same trail.
        String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(trailEntry.getValue())
                                                        .withService(CloudtrailConstants.SERVICE_SIGNING_NAME).withResourceType("Trail_Status")
                                                        .withResourceName(trailEntry.getKey()).build();
        trailStatus.put("awsGenId", awsGenId);
        // Built exactly as in EventSelectorsDiscoverer, so a trail's status and its selectors
        // carry the same trail_arn.
        String trail_Arn = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(trailEntry.getValue())
                                                        .withService(CloudtrailConstants.SERVICE_SIGNING_NAME).withResourceType("trail")
                                                        .withResourceName(trailEntry.getKey()).withType(0).build();
        trailStatus.put("trail_arn", trail_Arn);

        return trailStatus;
    }

    /**
     * Same query as EventSelectorsDiscoverer.getTrailDetails. A repeated RESOURCE_ID keeps the
     * last region, and a query failure is passed to the caller, which ends discovery and logs it.
     */
    private Map<String, String> getTrailDetails() {
        // The TreeMap keeps trail names sorted, giving discoverResources a repeatable iteration
        // order for its two loops.
        TreeMap<String, String> trailDetails = new TreeMap<String, String>();
        String tableName="AwsCloudTrailTrails";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));

        query.addSelectColumn(new Column(tableName,"UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName,"RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName,"REGION_NAME"));

        DataObject dataObject;
        try {
            // Rows come back in a DataObject and are read by table name; each row yields one name
            // to region entry.
            dataObject = CommonUtil.getAsaPersistence().get(query);
            Row row;
            Iterator iterator = dataObject.getRows(tableName);
            while(iterator.hasNext())
            {
                row = (Row) iterator.next();
                trailDetails.put(row.getString("RESOURCE_ID"), row.getString("REGION_NAME"));
            }
        } catch (DataAccessException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return trailDetails;
    }
}
