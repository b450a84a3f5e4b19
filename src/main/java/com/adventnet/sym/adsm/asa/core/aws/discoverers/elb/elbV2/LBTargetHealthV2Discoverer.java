/*
 * Fetches target health for every stored v2 target group that belongs to the current account and
 * puts each health entry straight onto the data queue. getTargetGroupDetails reads target group
 * ARNs and regions from the AwsELBTargetGroupV2 table. ARNs for other accounts are filtered out.
 * One DescribeTargetHealth request per remaining ARN is submitted to the context executor, and the
 * responses are read back in the same order. parseResult tags each entry with the group's ARN and
 * name and builds an id from the entry's position in the response.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBTargetHealthV2Discoverer extends AwsResourceDiscoverer {
    /**
     * processJSONByPath runs on this path before parseResult reads "member" with getJSONArray, so
     * "member" must then hold a JSONArray.
     */
    public final List<String> keyPathsToCheck = Collections.singletonList(
            "member"
    );

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Target Health");
        String serviceEndpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();

        try {
            ArrayList<String> statusMessages = new ArrayList<>();
            // A sorted TreeMap, so both loops below visit the ARNs in the same order.
            Map<String, String> targetGroupDetails = getTargetGroupDetails();
            // Only target groups whose ARN carries this account's id are requested.
            String accountId = context.getAccount().getAccountId();
            // Example: with account id 111122223333 an ARN is kept only if it contains
            // ":111122223333:targetgroup/".
            targetGroupDetails.keySet().removeIf(arn -> !arn.contains(":" + accountId + ":targetgroup/"));
            for (Map.Entry<String, String> targetGroupEntry : targetGroupDetails.entrySet()) {
                String targetGroupArn = targetGroupEntry.getKey();
                String region = targetGroupEntry.getValue();
                String endpoint = serviceEndpoint.replace("${REGION}", region);
                AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeTargetHealth.name());
                request.setQueryParameter("Version", "2015-12-01");
                request.setQueryParameter("TargetGroupArn", targetGroupArn);

                request.setAuthorizationPolicy(new AwsAuthorizationPolicy(
                        "elasticloadbalancing", region, context.getAccount().getCredential()));
                // Every request is submitted before any response is awaited, so the calls for all
                // target groups can run at once.
                Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                        new AwsGetResourceTask(request, context.getHttpClient()));
                responseFutures.add(responseFuture);
            }

            // Index idx pairs each future with its entry because both loops walk the same
            // unchanged entry set.
            int idx = 0;
            for (Map.Entry<String, String> targetGroupEntry : targetGroupDetails.entrySet()) {
                String targetGroupArn = targetGroupEntry.getKey();
                String region = targetGroupEntry.getValue();
                JSONObject result;
                try {
                    result = responseFutures.get(idx++).get();
                    Objects.requireNonNull(result);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", region,
                            ElbV2Constants.Actions.DescribeTargetHealth.name());
                    // A failed or null response skips only this target group; no retry is made.
                    continue;
                }

                JSONArray targetHealthList = parseResult(result, region, context.getAccount().getAccountId(),
                                                         targetGroupArn
                );
                for (Object obj : targetHealthList) {
                    JSONObject resource = (JSONObject) obj;
                    addAwsParams(resource, AwsResources.TARGET_HEALTH_V2, context.getAccount().getId());
                    // Entries go directly to dataQueue, with no processor step.
                    dataQueue.add(resource);
                }
                // One message per target group, so one region can appear many times.
                statusMessages.add("Region: " + region + " Count: " + targetHealthList.length());
            }
            responseFutures.clear();

            logger.info("Target Health: " + statusMessages);
            logger.info("Discovery Ended: Get Target Health");

        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * @param result Response Jsonobject
     * @param region Region of the Resources
     * @return Jsonarray of target health
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId, String targetGroupArn) {
        // Returns an empty array when TargetHealthDescriptions is missing.
        JSONArray targetHealthList = new JSONArray();

        JSONObject targetHealthSet = result.optJSONObject("DescribeTargetHealthResponse")
                .optJSONObject("DescribeTargetHealthResult")
                .optJSONObject("TargetHealthDescriptions");
        if (targetHealthSet == null) {
            return targetHealthList;
        }

        processJSONByPath(targetHealthSet, keyPathsToCheck);

        JSONArray targetHealthSetList = targetHealthSet.getJSONArray("member");
        // Position of each entry in this response, used as the id qualifier, so ids run 0, 1, 2
        // within each target group.
        int idx = 0;

        for (Object obj : targetHealthSetList) {
            JSONObject targetHealth = (JSONObject) obj;
            // 13 is the length of ":targetgroup/"
            String targetGroupName = targetGroupArn.substring(
                    targetGroupArn.lastIndexOf(":targetgroup/") + 13,
                    targetGroupArn.lastIndexOf("/"));
            // targetGroupName is the text between the last ":targetgroup/" and the last "/": for
            // "...:targetgroup/web-tg/0a1b" it is "web-tg". The id combines account, region, that
            // name and the position.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withService("elasticloadbalancing")
                    .withResourceType("Target_Health")
                    .withResourceName(targetGroupName)
                    .withQualifier(idx)
                    .build();
            idx++;
            targetHealth.put("awsGenId", awsGenId);
            // The full target group ARN is kept so each health entry can be linked to its target
            // group.
            targetHealth.put("awsGenId_TG", targetGroupArn);
            targetHealth.put("targetGroupName", targetGroupName);
            targetHealth.put("region", region);
            targetHealthList.put(targetHealth);
        }

        return targetHealthList;
    }

    /**
     * @return Map containing TargetGroupArn as key and region as value
     */
    private Map<String, String> getTargetGroupDetails() {
        // Keyed by GEN_ID, so rows with the same ARN become one entry and the region read last
        // wins.
        TreeMap<String, String> targetGroupDetails = new TreeMap<>();

        String tableName = "AwsELBTargetGroupV2";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName, "GEN_ID"));
        query.addSelectColumn(new Column(tableName, "REGION_NAME"));
        try {
            // On DataAccessException the entries read so far are returned; if nothing was read,
            // the map is empty and no requests are sent.
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                targetGroupDetails.put(row.getString("GEN_ID"),row.getString("REGION_NAME") );
            }
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
        return targetGroupDetails;
    }
}
