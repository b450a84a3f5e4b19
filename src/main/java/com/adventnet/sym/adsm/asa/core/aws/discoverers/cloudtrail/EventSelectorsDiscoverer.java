/*
 * Reads every stored CloudTrail trail name and region from the AwsCloudTrailTrails table, asks
 * CloudTrail for each trail's event selectors, and queues one JSON record per selector. All
 * requests are sent asynchronously first, one client per trail, and only then are the results
 * awaited in the same trail order, so the network calls overlap. A trail whose call fails or
 * returns nothing is logged and skipped without stopping the others. Every client built is shut
 * down at the end, whether discovery finished or failed.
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
import com.amazonaws.services.cloudtrail.model.EventSelector;
import com.amazonaws.services.cloudtrail.model.GetEventSelectorsRequest;
import com.amazonaws.services.cloudtrail.model.GetEventSelectorsResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventSelectorsDiscoverer extends AwsResourceDiscoverer {

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: CloudTrail Event Selectors");
        // Futures are stored in the order the requests are sent, so position i belongs to the i-th
        // trail of trailDetails.
        List<Future<GetEventSelectorsResult>> resultFuturesList = new ArrayList<Future<GetEventSelectorsResult>>();
        ArrayList<String> statusMessages = new ArrayList<String>();
        // Clients are collected as they are built so the finally block can shut each one down,
        // even if a later build or request throws.
        List<AWSCloudTrailAsync> trailClients = new ArrayList<AWSCloudTrailAsync>();
        try {
            // Keys are trail names (RESOURCE_ID) and values their region names; an empty table
            // means no requests and only the start and end log lines.
            Map<String, String> trailDetails = getTrailDetails();
            Future<GetEventSelectorsResult> resultFuture;
            for (Map.Entry<String, String> trailEntry: trailDetails.entrySet()) {
                // A client is bound to one region, so one is built per trail; trails sharing a
                // region still get one client each.
                AWSCloudTrailAsync trailClient = AWSCloudTrailAsyncClientBuilder.standard()
                                                                                    .withRegion(trailEntry.getValue())
                                                                                    .withCredentials(new AWSStaticCredentialsProvider(context.getAccount().getCredential()))
                                                                                    .withClientConfiguration(context.getSDKConfiguration())
                                                                                    .build();
                trailClients.add(trailClient);
                GetEventSelectorsRequest request = new GetEventSelectorsRequest().withTrailName(trailEntry.getKey());
                resultFuture = trailClient.getEventSelectorsAsync(request);
                resultFuturesList.add(resultFuture);
            }
            GetEventSelectorsResult eventSelectorsResult;
            JSONArray eventSelectorList;
            // idx walks resultFuturesList in step with this second pass, which holds only because
            // both loops read the same unchanged TreeMap in sorted key order.
            int idx = 0;
            for (Map.Entry<String, String> trailEntry: trailDetails.entrySet()) {
                try {
                    // get() blocks until this trail's call ends; a service error arrives wrapped
                    // in ExecutionException.
                    eventSelectorsResult = resultFuturesList.get(idx++).get();
                    // A null result throws NullPointerException, caught below as a
                    // RuntimeException, so it is handled like a failed call.
                    Objects.requireNonNull(eventSelectorsResult);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    // The failure is reported with the trail's region and the GetEventSelectors
                    // action, and the loop moves on to the next trail.
                    ErrorUtil.printExceptionMessage(e, CloudtrailConstants.SERVICE_SIGNING_NAME, trailEntry.getValue(), CloudtrailConstants.Actions.GetEventSelectors.name());
                    continue;
                }
                // Two account ids are used: getAccountId() goes into the generated identifiers,
                // getId() into addAwsParams.
                eventSelectorList = parseResult(eventSelectorsResult, trailEntry, context.getAccount().getAccountId());
                for (Object temp: eventSelectorList) {
                    JSONObject resource = (JSONObject) temp;
                    addAwsParams(resource, AwsResources.EVENT_SELECTORS, context.getAccount().getId());
                    dataQueue.add(resource);
                }
                // A status line is added only for trails that returned at least one selector; it
                // names the region, not the number of selectors.
                if(!eventSelectorList.isEmpty()){
                    statusMessages.add("Region: " + trailEntry.getValue() + " Count: 1");
                }
            }
            resultFuturesList.clear();
            logger.info("CloudTrail Event Selectors: " + statusMessages);
            logger.info("Discovery Ended: CloudTrail Event Selectors");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        } finally {
            for (AWSCloudTrailAsync trailClient : trailClients) {
                trailClient.shutdown();
            }
        }
    }

    /**
     * Turns one GetEventSelectors response into a JSON array with one object per selector, each
     * carrying the trail's ARN, name and region plus the selector's data resources,
     * management-event flag and read/write type.
     */
    private JSONArray parseResult(GetEventSelectorsResult eventSelectorsResult, Map.Entry<String, String> trailEntry, String accountId) {
        JSONArray eventSelectorList = new JSONArray();
        String trailArn = eventSelectorsResult.getTrailARN();
        JSONObject eventSelectorObj;
        List<EventSelector> result = eventSelectorsResult.getEventSelectors();
        // idx numbers this trail's selectors from 1 so each gets its own awsGenId: a trail with
        // two selectors gets qualifiers 1 and 2, and the second record does not collide with the
        // first.
        int idx = 1;
        for (EventSelector eventSelector : result) {
            eventSelectorObj = new JSONObject();
            eventSelectorObj.put("trailArn", trailArn);
            eventSelectorObj.put("trailName", trailEntry.getKey());
            eventSelectorObj.put("DataResources", eventSelector.getDataResources());
            eventSelectorObj.put("IncludeManagementEvents", eventSelector.getIncludeManagementEvents());
            eventSelectorObj.put("ReadWriteType", eventSelector.getReadWriteType());
            eventSelectorObj.put("region", trailEntry.getValue());

            String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(trailEntry.getValue())
                                                            .withService(CloudtrailConstants.SERVICE_SIGNING_NAME).withResourceType("Event_Selector")
                                                            .withResourceName(trailEntry.getKey()).withQualifier(idx).build();
            idx++;
            // trail_arn names the parent trail and is the same for every selector of it;
            // TrailStatusDiscoverer builds the identical value, so records from both can be
            // matched on it.
            String trail_Arn = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(trailEntry.getValue())
                                                            .withService(CloudtrailConstants.SERVICE_SIGNING_NAME).withResourceType("trail")
                                                            .withResourceName(trailEntry.getKey()).withType(0).build();
            eventSelectorObj.put("awsGenId", awsGenId);
            eventSelectorObj.put("trail_arn", trail_Arn);
            eventSelectorObj.put("ownerId", accountId);
            eventSelectorList.put(eventSelectorObj);
        }
        return eventSelectorList;
    }

    /**
     * Loads trail name to region pairs from the AwsCloudTrailTrails table into a TreeMap, so they
     * come back sorted by name.
     */
    private Map<String, String> getTrailDetails() {
        TreeMap<String, String> trailDetails = new TreeMap<String, String>();
        String tableName="AwsCloudTrailTrails";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName,"UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName,"RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName,"REGION_NAME"));

        DataObject dataObject;
        try {
            dataObject = CommonUtil.getAsaPersistence().get(query);
            Row row;
            Iterator iterator = dataObject.getRows(tableName);
            while(iterator.hasNext())
            {
                row = (Row) iterator.next();
                // A repeated RESOURCE_ID overwrites the earlier entry, so only its last region is
                // queried.
                trailDetails.put(row.getString("RESOURCE_ID"), row.getString("REGION_NAME"));
            }
        } catch (DataAccessException ex) {
            // The failure is passed to the caller, which ends discovery and logs it.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return trailDetails;
    }

}
