/*
 * Discovers the listeners of every stored version-2 load balancer by calling the DescribeListeners
 * API page by page and pushing each listener onto the data queue. discoverResources reads ARN and
 * region pairs from the database and then runs rounds. Each round submits one asynchronous request
 * per pending balancer, waits on the futures in the same order, and tags and queues the parsed
 * listeners. A balancer stays for the next round only when its response carried a NextMarker, so
 * balancers with many listeners are fetched over several rounds while the others drop out early.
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
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBListenerV2Discoverer extends AwsResourceDiscoverer {
    /**
     * Keys path to process JSON.
     */
    public final List<String> keyPathsToCheck = Arrays.asList("member",
            "member.AlpnPolicy.member",
            "member.Certificates.member",
            "member.DefaultActions.member");

    @Override
    public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
        logger.info("Discovery Started: Get Listener");

        // ${REGION} is replaced with each balancer's own region, so one discovery can reach
        // several regions.
        final String serviceEndpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
        //每个元素是一个异步任务
        final List<Future<JSONObject>> responseFutures = new ArrayList<>();

        try {
            final ArrayList<String> statusMessages = new ArrayList<>();
            // Keys are "arn;region" and values are the next-page marker, where null means the
            // first page has not been requested yet. An empty map skips discovery entirely; a
            // database failure is thrown and logged as a discovery failure.
            Map<String, String> loadBalancerArnList = getLoadBalancerDetails();
            // Balancers to drop are collected here and removed after the round, because removing
            // from a TreeMap while its entry set is iterated would throw
            // ConcurrentModificationException.
            final ArrayList<String> LBToRemove = new ArrayList<>();
            while (!loadBalancerArnList.isEmpty()) {
                for (Map.Entry<String, String> loadBalancerEntry : loadBalancerArnList.entrySet()) {
                    String nameKey = loadBalancerEntry.getKey();
                    String loadBalancerArn = nameKey.split(";")[0];
                    String region = nameKey.split(";")[1];
                    final String endpoint = serviceEndpoint.replace("${REGION}", region);
                    final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeListeners.name());
                    request.setQueryParameter("Version", "2015-12-01");
                    //准备参数
                    request.setQueryParameter("PageSize", String.valueOf(400));
                    request.setQueryParameter("LoadBalancerArn", loadBalancerArn);
                    if (loadBalancerEntry.getValue() != null && !loadBalancerEntry.getValue().isEmpty()) {
                        // Pagination: Set Marker to get the next page of results from the previous response
                        request.setQueryParameter("Marker", loadBalancerEntry.getValue());
                    }//初始时value为null
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("elasticloadbalancing", region, context.getAccount().getCredential()));
                    //提交异步任务
                    final Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    // Futures are appended in the map's sorted order, and the next loop walks the
                    // same order, so idx pairs each response with its balancer.
                    responseFutures.add(responseFuture);
                }
                int idx = 0;
                //处理HTTP请求的返回结果
                for (Map.Entry<String, String> loadBalancerEntry : loadBalancerArnList.entrySet()) {
                    String nameKey = loadBalancerEntry.getKey();
                    String loadBalancerArn = nameKey.split(";")[0];
                    String region = nameKey.split(";")[1];
                    final JSONObject result;
                    try {
                        // Blocks until this balancer's response arrives; a null result becomes a
                        // NullPointerException and is handled like a failed request.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (final InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", region, ElbV2Constants.Actions.DescribeListeners.name());
                        // A failed balancer is dropped rather than retried, so its remaining pages
                        // are not fetched in this run.
                        LBToRemove.add(loadBalancerEntry.getKey());
                        continue;
                    }

                    final JSONArray listenerList = parseResult(result, region, context.getAccount().getAccountId(), loadBalancerArn);

                    for (final Object obj : listenerList) {
                        final JSONObject resource = (JSONObject) obj;
                        addAwsParams(resource, AwsResources.LISTENER_V2, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // Pagination: Get Marker to filter the next page of results.
                    String nextToken = result.optJSONObject("DescribeListenersResponse").optJSONObject("DescribeListenersResult").optString("NextMarker");
                    // optString gives an empty string when NextMarker is absent, which ends paging
                    // for this balancer.
                    if (!nextToken.isEmpty()) {
                        // setValue changes only the value, not the map's structure, so it is
                        // allowed during iteration, and the next round sends this marker.
                        loadBalancerEntry.setValue(nextToken);
                    } else {
                        LBToRemove.add(loadBalancerEntry.getKey());
                    }
                }
                // Counts requests in this round, failures included, not listeners: three balancers
                // give "Count: 3" even if one of them failed.
                statusMessages.add("Count: " + idx);
                // Cleared so the next round's futures start again at index 0.
                responseFutures.clear();
                //移除那些已经不需要再请求子资源的项
                final Iterator<String> iterator = LBToRemove.iterator();
                while (iterator.hasNext()) {
                    loadBalancerArnList.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Listener: " + statusMessages);
            logger.info("Discovery Ended: Get Listener");
        } catch (final Exception e) {
            // The IllegalStateException from the database read, or anything thrown outside the
            // per-request catch, stops the whole discovery and is only logged.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Copies each listener of one response into a new array with resourceId and resourceName,
     * awsGenId (the full ARN), region, ownerId and the parent loadBalancerArn added; a response
     * without Listeners gives an empty array.
     */
    private JSONArray parseResult(final JSONObject result, final String region, final String accountId, final String loadBalancerArn) {
        final JSONArray listenerList = new JSONArray();
        final JSONObject listenerSet = result.optJSONObject("DescribeListenersResponse").optJSONObject("DescribeListenersResult").optJSONObject("Listeners");

        if (listenerSet != null) {
            processJSONByPath(listenerSet, keyPathsToCheck);
            final JSONArray listenerSetList = listenerSet.getJSONArray("member");
            for (final Object obj : listenerSetList) {
                final JSONObject listener = (JSONObject) obj;
                final String listenerArn = listener.optString("ListenerArn");
                // For example, ".../listener/app/lb1/50dc/f2f7" gives "f2f7". A missing
                // ListenerArn becomes "", lastIndexOf returns -1, and the id is also "".
                final String listenerId = listenerArn.substring(listenerArn.lastIndexOf("/") + 1);
                listener.put("resourceId", listenerId);
                listener.put("resourceName", listenerId);
                listener.put("awsGenId", listenerArn);
                listener.put("region", region);
                listener.put("ownerId", accountId);
                listener.put("loadBalancerArn", loadBalancerArn);
                listenerList.put(listener);
            }
        }
        return listenerList;
    }

    /**
     * Builds "GEN_ID;REGION_NAME" keys with null markers. A DataAccessException is rethrown
     * wrapped in an IllegalStateException.
     */
    private Map<String, String> getLoadBalancerDetails() {
        // A TreeMap gives both loops in discoverResources the same stable order, and a balancer
        // stored twice with the same ARN and region collapses into one key.
        TreeMap<String, String> loadBalancerDetails = new TreeMap<>();
        String tableName = "AwsELBLoadBalancerV2";
        SelectQuery loadBalancerQueryObj = new SelectQueryImpl(Table.getTable(tableName));
        loadBalancerQueryObj.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        loadBalancerQueryObj.addSelectColumn(new Column(tableName, "GEN_ID"));
        loadBalancerQueryObj.addSelectColumn(new Column(tableName, "REGION_NAME"));
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(loadBalancerQueryObj);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String key = row.getString("GEN_ID") + ";" + row.getString("REGION_NAME");
                loadBalancerDetails.put(key, null);
            }

        } catch (DataAccessException ex) {
            throw new IllegalStateException("Failed to read stored load balancers.", ex);
        }
        return loadBalancerDetails;
    }
}
