/*
 * Discovers the attributes of each stored version-2 target group owned by the current account
 * through the DescribeTargetGroupAttributes API and queues each attribute as its own resource.
 * discoverResources reads ARN-to-region pairs from the database, keeps those of this account,
 * submits one asynchronous request per target group, and reads the futures back in the same map
 * order. There is no paging: one response per target group is processed, and a failed request is
 * logged and skipped. parseResult gives every attribute an id built from the account, region,
 * target group name and the attribute's position in the list.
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

public class LBTGAttributeV2Discoverer extends AwsResourceDiscoverer {
    /**
     * Keys path to process JSON.
     */
    public final List<String> keyPathsToCheck = Collections.singletonList("member");

    @Override
    public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
        logger.info("Discovery Started: Get TG Attribute V2");

        final String serviceEndpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
        //每个元素是一个异步任务
        final List<Future<JSONObject>> responseFutures = new ArrayList<>();

        try {
            final ArrayList<String> statusMessages = new ArrayList<>();
            Map<String, String> targetGroupDetails = getTargetGroupDetails();
            // Only target groups whose ARN carries this account's id are requested.
            String accountId = context.getAccount().getAccountId();
            // Removing from keySet removes the map entries as well. The filter also ensures that
            // ":targetgroup/" occurs in every kept ARN, which the name extraction in parseResult
            // relies on.
            targetGroupDetails.keySet().removeIf(arn -> !arn.contains(":" + accountId + ":targetgroup/"));
            for (Map.Entry<String, String> targetGroupEntry : targetGroupDetails.entrySet()) {
                String targetGroupArn = targetGroupEntry.getKey();
                String region = targetGroupEntry.getValue();
                final String endpoint = serviceEndpoint.replace("${REGION}", region);
                final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeTargetGroupAttributes.name());
                request.setQueryParameter("Version", "2015-12-01");
                //准备参数
                request.setQueryParameter("TargetGroupArn", targetGroupArn);
                request.setAuthorizationPolicy(new AwsAuthorizationPolicy("elasticloadbalancing", region, context.getAccount().getCredential()));
                //提交异步任务
                final Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                // Futures follow the map's sorted order; the next loop walks the map again in that
                // order, so idx matches each response to its target group.
                responseFutures.add(responseFuture);
            }
            int idx = 0;
            //处理HTTP请求的返回结果
            for (Map.Entry<String, String> targetGroupEntry : targetGroupDetails.entrySet()) {
                String targetGroupArn = targetGroupEntry.getKey();
                String region = targetGroupEntry.getValue();
                final JSONObject result;
                try {
                    result = responseFutures.get(idx++).get();
                    // A null response becomes a NullPointerException and is handled as a failed
                    // request.
                    Objects.requireNonNull(result);
                } catch (final InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", region, ElbV2Constants.Actions.DescribeTargetGroupAttributes.name());
                    // A failure only skips this target group and adds no status entry for it.
                    continue;
                }

                final JSONArray attributeList = parseResult(result, region, context.getAccount().getAccountId(), targetGroupArn);

                for (final Object obj : attributeList) {
                    final JSONObject resource = (JSONObject) obj;
                    addAwsParams(resource, AwsResources.TG_ATTRIBUTE_V2, context.getAccount().getId());
                    dataQueue.add(resource);
                }

                // One entry per successful target group, e.g. "Region: us-east-1 Count: 12".
                statusMessages.add("Region: " + region + " Count: " + attributeList.length());
            }
            responseFutures.clear();

            logger.info("TG Attribute: " + statusMessages);
            logger.info("Discovery Ended: Get TG Attribute V2");
        } catch (final Exception e) {
            // The IllegalStateException from the database read, or anything thrown outside the
            // per-request catch, stops the discovery; resources already queued stay queued and the
            // error is only logged.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Turns the Attributes of one response into entries that each carry a generated awsGenId, the
     * target group ARN as awsGenId_TG, the target group name and the region; a response without
     * Attributes gives an empty array.
     */
    private JSONArray parseResult(final JSONObject result, final String region, final String accountId, final String targetGroupArn) {
        final JSONArray attributeList = new JSONArray();
        final JSONObject attributeSet = result.optJSONObject("DescribeTargetGroupAttributesResponse").optJSONObject("DescribeTargetGroupAttributesResult").optJSONObject("Attributes");

        if (attributeSet != null) {
            processJSONByPath(attributeSet, keyPathsToCheck);
            final JSONArray attributeSetList = attributeSet.getJSONArray("member");
            // The attribute's position becomes the id qualifier, so the attributes of one target
            // group get distinct ids with qualifiers 0, 1, 2 and so on.
            int idx = 0;
            for (final Object obj : attributeSetList) {
                final JSONObject attribute = (JSONObject) obj;
                // Takes the text between ":targetgroup/" (13 characters, hence +13) and the last
                // '/'. For example,
                // "arn:aws:elasticloadbalancing:us-east-1:111122223333:targetgroup/web-tg/6d0e"
                // gives "web-tg".
                String targetGroupName = targetGroupArn.substring(targetGroupArn.lastIndexOf(":targetgroup/") + 13, targetGroupArn.lastIndexOf("/"));
                String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region)
                        .withService("elasticloadbalancing").withResourceType("TG_Attribute")
                        .withResourceName(targetGroupName).withQualifier(idx).build();
                idx++;
                attribute.put("awsGenId", awsGenId);
                attribute.put("awsGenId_TG", targetGroupArn);
                attribute.put("targetGroupName", targetGroupName);
                attribute.put("region", region);
                attributeList.put(attribute);
            }
        }
        return attributeList;
    }

    /**
     * Maps each GEN_ID to its REGION_NAME, and a repeated GEN_ID keeps the last region read. A
     * DataAccessException is rethrown as an IllegalStateException, so the discovery fails.
     */
    private Map<String, String> getTargetGroupDetails() {
        // Sorted keys give the request loop and the response loop the same iteration order.
        TreeMap<String, String> targetGroupDetails = new TreeMap<>();
        String tableName = "AwsELBTargetGroupV2";
        SelectQuery targetGroupQueryObject = new SelectQueryImpl(Table.getTable(tableName));
        targetGroupQueryObject.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        targetGroupQueryObject.addSelectColumn(new Column(tableName, "GEN_ID"));
        targetGroupQueryObject.addSelectColumn(new Column(tableName, "REGION_NAME"));
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(targetGroupQueryObject);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                targetGroupDetails.put(row.getString("GEN_ID"), row.getString("REGION_NAME"));
            }
        } catch (DataAccessException ex) {
            throw new IllegalStateException("Failed to read target groups from " + tableName, ex);
        }
        return targetGroupDetails;
    }
}
