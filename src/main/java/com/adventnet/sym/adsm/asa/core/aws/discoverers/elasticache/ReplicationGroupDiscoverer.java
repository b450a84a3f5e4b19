/*
 * Lists the ElastiCache replication groups in each of the account's regions and puts one JSON
 * record per group onto the data queue. discoverResources pages through DescribeReplicationGroups
 * for all regions at once. Each round submits one request per pending region, waits for the
 * replies in the same order, queues the parsed groups and keeps each returned marker for the next
 * round. parseResult adds owner, region, name and tags to each group, fetching the tags one group
 * at a time through ElastiCacheTagDiscoverer. It also derives unique ids for the member clusters.
 * The loop ends once every region has returned no marker or has failed.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache;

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
 * Discover Elasticache replication group.
 *
 */
public class ReplicationGroupDiscoverer extends AwsResourceDiscoverer
{
    /**
     * Paths handed to processJSONByPath before parseResult reads them. They cover the group list
     * and the nested lists it walks, including node groups and their members.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("ReplicationGroup", "ReplicationGroup.LogDeliveryConfigurations.LogDeliveryConfiguration",
            "ReplicationGroup.MemberClusters.ClusterId", "ReplicationGroup.MemberClustersOutpostArns.ReplicationGroupOutpostArn", "ReplicationGroup.NodeGroups.NodeGroup",
            "ReplicationGroup.NodeGroups.NodeGroup.NodeGroupMembers.NodeGroupMember", "ReplicationGroup.PendingModifiedValues.PendingLogDeliveryConfiguration.member",
            "ReplicationGroup.PendingModifiedValues.UserGroups.UserGroupIdsToAdd.member", "ReplicationGroup.PendingModifiedValues.UserGroups.UserGroupIdsToRemove.member",
            "ReplicationGroup.UserGroupIds.member");
    /**
     * Used by every parseResult call on this instance; it holds no state besides its fixed key
     * path.
     */
    ElastiCacheTagDiscoverer tagDiscoverer = new ElastiCacheTagDiscoverer(); 
	
	private static String getMarker(JSONObject result)
    {
        // optString gives an empty string when the page has no Marker, which discoverResources
        // takes as the last page.
        return result.getJSONObject("DescribeReplicationGroupsResponse").getJSONObject("DescribeReplicationGroupsResult").optString("Marker");
    }
	
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException
    {
        String endpoint = serviceEndpoint.replace("${REGION}", region);

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", ElastiCacheConstants.Actions.DescribeReplicationGroups.name());
        request.setQueryParameter("Version", "2015-02-02");
        // Asks for at most 100 groups per page; a region with more returns a Marker for the next
        // request.
        request.setQueryParameter("MaxRecords", String.valueOf(100));
        // The first request for a region carries a null marker, so it sends no Marker parameter.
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
        logger.info("Discovery Started: ElastiCache Replication Group");

        String serviceEndpoint = "https://elasticache.${REGION}.amazonaws.com";

        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try
        {
            // Maps each region to the marker for its next page; null means the first page has not
            // been fetched yet.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            // Finished or failed regions are collected here and removed only after the round.
            // Removing them from regionsMap while its entry set is being iterated would throw
            // ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>();

            // Gets one entry per page read, so a region that needs three pages appears three
            // times.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            while (!regionsMap.isEmpty())
            {
                // Every request of a round is submitted before any reply is awaited, so the
                // regions are fetched in parallel.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
                {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // Futures are matched to regions by position. This relies on the second pass over
                // the structurally unchanged HashMap visiting entries in the same order as the
                // first; setValue does not change the structure.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
                {
                    JSONObject result = null;
                    try
                    {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e)
                    {
                        // A failed or null response drops the region from later rounds; groups
                        // from its earlier pages stay queued.
                        ErrorUtil.printExceptionMessage(e, "elasticache", regionEntry.getKey(), ElastiCacheConstants.Actions.DescribeReplicationGroups.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // A JSONException from parseResult, such as a group without an ARN, is not
                    // caught here. It reaches the outer catch, which logs it and ends discovery
                    // for all regions.
                    JSONArray replGrp = parseResult(result, regionEntry.getKey(), context);

                    for (int i = 0; i < replGrp.length(); i++)
                    {
                        JSONObject resource = replGrp.getJSONObject(i);
                        addAwsParams(resource, AwsResources.REPLICATION_GROUP, context.getAccount().getId());
                        dataQueue.add(resource);
                    }

                    String marker = getMarker(result);
                    // For example, with regions us-east-1 and eu-west-1: if us-east-1 returns
                    // Marker m1 and eu-west-1 returns none, the next round sends only us-east-1,
                    // with Marker=m1.
                    if (!marker.isEmpty())
                    {
                        regionEntry.setValue(marker);
                    } else
                    {
                        regionToRemove.add(regionEntry.getKey());
                    }

                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + replGrp.length());
                }
                // Cleared so the index of the next round starts at that round's own futures.
                resultFuturesList.clear();

                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext())
                {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("ElastiCache Replication Group: " + statusMessages);
            logger.info("Discovery Ended: ElastiCache Replication Group");
        } catch (Exception e)
        {
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context)
    {
        JSONArray replicationGroupList = new JSONArray();

        JSONObject replicationGroups = result.getJSONObject("DescribeReplicationGroupsResponse").getJSONObject("DescribeReplicationGroupsResult")
                .optJSONObject("ReplicationGroups");

        if (null == replicationGroups)
        {
            return replicationGroupList;
        }

        processJSONByPath(replicationGroups, keyPathsToCheck);

        // ReplicationGroup is read as a required array; getJSONArray throws if it is missing or
        // not an array.
        JSONArray replicationGroupItems = replicationGroups.getJSONArray("ReplicationGroup");
        for (Object temp : replicationGroupItems)
        {
            JSONObject replicationGroupObj = (JSONObject) temp;

            replicationGroupObj.put("ownerId", context.getAccount().getAccountId());
            replicationGroupObj.put("region", region);
            
            String arn = replicationGroupObj.getString("ARN");
            String replicationGroupId = replicationGroupObj.getString("ReplicationGroupId");
            replicationGroupObj.put("resourceName", replicationGroupId);

            // One blocking ListTagsForResource call per group; a failure there gives an empty
            // tagSet and does not stop the parse.
            JSONArray tagSet = tagDiscoverer.discoverResources(context, region, arn);
            replicationGroupObj.put("tagSet", tagSet);
            
            // Each member of each node group names a cache cluster. Its id is turned into a unique
            // id scoped by account, region and service, linking the group to its clusters. A group
            // without NodeGroups or members gets an empty clusters_awsGenIds array.
            JSONObject nodeGroups = replicationGroupObj.optJSONObject("NodeGroups");
            JSONArray clusterAwsGenIds = new JSONArray();
            if(nodeGroups != null) {
            	JSONArray nodeGroupArr = nodeGroups.optJSONArray("NodeGroup");
            	if(nodeGroupArr != null) {
            		for(Object nodeGrp : nodeGroupArr) {
            			JSONObject nodeMembers = ((JSONObject) nodeGrp).optJSONObject("NodeGroupMembers");
            			if(nodeMembers != null) {
            				JSONArray nodeMemberArr = nodeMembers.optJSONArray("NodeGroupMember");
            				if(nodeMemberArr != null) {
            					for(Object node : nodeMemberArr) {
            						// get throws if CacheClusterId is absent; toString accepts any
            						// JSON value type.
            						String clusterId = ((JSONObject) node).get("CacheClusterId").toString();
            						String awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId()).withRegion(region).withService("elasticache").withResourceType("cluster").withResourceName(clusterId).build(); 
            						clusterAwsGenIds.put(awsGenId);
            					}
            				}
            			}
            		}
            	}
            }
            replicationGroupObj.put("clusters_awsGenIds", clusterAwsGenIds);            
            replicationGroupList.put(replicationGroupObj);
        }
        return replicationGroupList;
    }

}
