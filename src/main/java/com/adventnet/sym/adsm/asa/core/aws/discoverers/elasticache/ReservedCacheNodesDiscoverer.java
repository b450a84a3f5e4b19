/*
 * Lists the reserved ElastiCache cache nodes in each of the account's regions and puts one JSON
 * record per reservation onto the data queue. discoverResources pages through
 * DescribeReservedCacheNodes in rounds. Each round sends one request per pending region in
 * parallel, awaits the replies in the same order and carries each returned marker into the next
 * round. parseResult adds owner, region and name to each reservation and fetches its tags through
 * ElastiCacheTagDiscoverer.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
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

/**
 * 
 * Discover Elasticache reserved cache nodes.
 *
 */
public class ReservedCacheNodesDiscoverer extends AwsResourceDiscoverer
{
    /**
     * Paths handed to processJSONByPath before the node list is read; the second covers each
     * reservation's recurring charges.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("ReservedCacheNode", "ReservedCacheNode.RecurringCharges.RecurringCharge");
    ElastiCacheTagDiscoverer tagDiscoverer = new ElastiCacheTagDiscoverer(); 
	
	private static String getMarker(JSONObject result)
    {
        // An empty string from optString means there is no further page for this region.
        return result.getJSONObject("DescribeReservedCacheNodesResponse").getJSONObject("DescribeReservedCacheNodesResult").optString("Marker");
    }
	
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException
    {
        String endpoint = serviceEndpoint.replace("${REGION}", region);

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", ElastiCacheConstants.Actions.DescribeReservedCacheNodes.name());
        request.setQueryParameter("Version", "2015-02-02");
        // Caps each page at 100 reservations; a region with more returns a Marker.
        request.setQueryParameter("MaxRecords", String.valueOf(100));
        if (marker != null && !marker.isEmpty())
        {
            request.setQueryParameter("Marker", marker);
        }

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("elasticache", region, context.getAccount().getCredential()));
        return request;
    }
	
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
    {
        logger.info("Discovery Started: ElastiCache Reserved Cache Nodes");

        String serviceEndpoint = "https://elasticache.${REGION}.amazonaws.com";

        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try
        {
            // Maps each region to the marker for its next page; null sends the first request
            // without a Marker.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            // Removal waits until the round ends, since changing regionsMap while iterating its
            // entry set would throw ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>();

            // Gets one entry per page read, not one per region.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            while (!regionsMap.isEmpty())
            {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
                {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // Futures are matched to regions by position. This holds because the map is not
                // structurally changed between the two passes, so both passes visit entries in the
                // same order.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
                {
                    JSONObject result = null;
                    try
                    {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e)
                    {
                        // A failed or null reply ends paging for this region only; the other
                        // regions carry on.
                        ErrorUtil.printExceptionMessage(e, "elasticache", regionEntry.getKey(), ElastiCacheConstants.Actions.DescribeReservedCacheNodes.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    JSONArray nodes = parseResult(result, regionEntry.getKey(), context);

                    for (int i = 0; i < nodes.length(); i++)
                    {
                        JSONObject resource = nodes.getJSONObject(i);
                        addAwsParams(resource, AwsResources.RESERVED_NODE, context.getAccount().getId());
                        dataQueue.add(resource);
                    }

                    // A region that returns Marker m2 stays for another round, sent with
                    // Marker=m2. A region with no marker is removed after this round.
                    String marker = getMarker(result);
                    if (!marker.isEmpty())
                    {
                        regionEntry.setValue(marker);
                    } else
                    {
                        regionToRemove.add(regionEntry.getKey());
                    }

                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + nodes.length());
                }
                // Cleared so the next round's index points at its own futures.
                resultFuturesList.clear();

                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext())
                {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("ElastiCache Reserved Cache Nodes: " + statusMessages);
            logger.info("Discovery Ended: ElastiCache Reserved Cache Nodes");
        } catch (Exception e)
        {
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context)
    {
        JSONArray reservedNodesList = new JSONArray();

        JSONObject reservedCacheNodes = result.getJSONObject("DescribeReservedCacheNodesResponse").getJSONObject("DescribeReservedCacheNodesResult")
                .optJSONObject("ReservedCacheNodes");

        if (null == reservedCacheNodes)
        {
            return reservedNodesList;
        }

        processJSONByPath(reservedCacheNodes, keyPathsToCheck);

        // Read as a required array; getJSONArray throws if ReservedCacheNode is missing, and the
        // exception ends discovery in the outer catch.
        JSONArray nodeItems = reservedCacheNodes.getJSONArray("ReservedCacheNode");
        for (Object temp : nodeItems)
        {
            JSONObject reservedNodeObj = (JSONObject) temp;

            reservedNodeObj.put("ownerId", context.getAccount().getAccountId());
            reservedNodeObj.put("region", region);

            // Tags are looked up by ReservationARN, while ReservedCacheNodeId becomes the resource
            // name.
            String arn = reservedNodeObj.getString("ReservationARN");
            String reservedCacheNodeId = reservedNodeObj.getString("ReservedCacheNodeId");
            reservedNodeObj.put("resourceName", reservedCacheNodeId);

            // One blocking tag request per reservation; any failure yields an empty tagSet.
            JSONArray tagSet = tagDiscoverer.discoverResources(context, region, arn);
            reservedNodeObj.put("tagSet", tagSet);

            reservedNodesList.put(reservedNodeObj);
        }
        return reservedNodesList;
    }

}
