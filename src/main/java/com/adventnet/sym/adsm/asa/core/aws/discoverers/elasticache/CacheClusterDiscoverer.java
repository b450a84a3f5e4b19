/*
 * Lists the ElastiCache cache clusters in each region of the account and adds each one, enriched,
 * to the data queue. discoverResources works in rounds. Each round builds one request per active
 * region with buildRequest, submits them all to the context's executor and then waits for the
 * results in the same order. Each response goes through parseResult, and getMarker decides whether
 * that region needs another page. A region leaves the loop once it has no marker left or its
 * request failed.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache;

import static com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache.ElastiCacheConstants.ENDPOINT;
import static com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache.ElastiCacheConstants.SERVICE_SIGNING_NAME;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache.ElastiCacheConstants.Actions;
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

public class CacheClusterDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Paths handed to processJSONByPath before the cluster list is read; parseResult then calls
	 * getJSONArray on "CacheCluster", so that node must be an array by then.
	 */
	private final List<String> keyPathsToCheck =  Arrays.asList("CacheCluster",
					"CacheCluster.CacheNodes.CacheNode",
					"CacheCluster.CacheParameterGroup.CacheNode.CacheNodeIdsToReboot.CacheNodeId",
					"CacheCluster.CacheSecurityGroups.CacheSecurityGroup",
					"CacheCluster.LogDeliveryConfigurations.LogDeliveryConfiguration",
					"CacheCluster.PendingModifiedValues.CacheNodeIdsToRemove.CacheNodeId",
					"CacheCluster.PendingModifiedValues.PendingLogDeliveryConfiguration.member",
					"CacheCluster.SecurityGroups.member");

	/**
	 * Used by every parseResult call: one tag lookup per cluster ARN, made one after another while
	 * the page is parsed.
	 */
	ElastiCacheTagDiscoverer tagDiscoverer = new ElastiCacheTagDiscoverer();

	/**
	 * Yields an empty string when the page has no Marker, which discoverResources treats as the
	 * last page; a missing response or result object throws instead.
	 */
	private static String getMarker(JSONObject result) {
		return result.getJSONObject("DescribeCacheClustersResponse").getJSONObject("DescribeCacheClustersResult").optString("Marker");
	}

	/**
	 * The ${REGION} placeholder in ENDPOINT takes the region name, for example us-east-1. Pages
	 * hold at most 100 records. Marker is sent only after an earlier page returned one, so the
	 * first round, where the map holds null, asks for page one. ShowCacheNodeInfo asks for the
	 * node list that parseResult reads.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Actions.DescribeCacheClusters.name());
		request.setQueryParameter("Version", ElastiCacheConstants.API_VERSION);
		request.setQueryParameter("MaxRecords", String.valueOf(100));
		if (marker != null && !marker.isEmpty()) {
			request.setQueryParameter("Marker", marker);
		}
		request.setQueryParameter("ShowCacheNodeInfo", Boolean.TRUE.toString());

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: ElastiCache Cluster");
		String serviceEndpoint = ENDPOINT;
		// Futures of the current round only; the future at index i belongs to the i-th entry of
		// regionsMap, and the list is cleared after each round.
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			// Region to the marker of its next page, with null meaning the first page.
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
			// Drained only after the collect loop, because removing from regionsMap while
			// iterating its entries would throw ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while (!regionsMap.isEmpty()) {
				// send parallel requests
				for ( Map.Entry<String,String> regionEntry: regionsMap.entrySet() ) {
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}

				int idx = 0;
				// Walks the entries in the same order as the submit loop; setValue does not
				// reorder them, and that order is what pairs each future with its region through
				// idx.
				for (Map.Entry<String,String> regionEntry: regionsMap.entrySet()) {
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, SERVICE_SIGNING_NAME, regionEntry.getKey() , Actions.DescribeCacheClusters.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// Exceptions from parsing, getMarker or the queue fall outside the inner try,
					// so they reach the outer catch and end discovery for all regions.
					JSONArray clusterList = parseResult(result, regionEntry.getKey(), context);
					for (int i = 0; i < clusterList.length(); i++) {
						JSONObject resource = clusterList.getJSONObject(i);
						addAwsParams(resource, AwsResources.CACHE_CLUSTER, context.getAccount().getId());
						dataQueue.add(resource);
					}
					// Example: regions A and B both start with null. A returns "m1" and B returns
					// no marker, so B is removed and the next round asks only A, with Marker=m1.
					String marker = getMarker(result);
					if (!marker.isEmpty()) {
						regionEntry.setValue(marker);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					// One entry per page, so a region that takes three pages is listed three
					// times.
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + clusterList.length());
				}
				resultFuturesList.clear();

				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}

			logger.info("ElastiCache Cluster: " + statusMessages);
			logger.info("Discovery Ended: ElastiCache Cluster");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns an empty array when the page has no CacheClusters. Otherwise it edits each cluster
	 * in place, adds ownerId, region, tagSet, resourceName and generated ids, and keeps the
	 * response order. A missing ARN or CacheClusterId throws.
	 */
	public JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		JSONArray clusterList = new JSONArray();
		JSONObject cacheClusters = result.getJSONObject("DescribeCacheClustersResponse").getJSONObject("DescribeCacheClustersResult").optJSONObject("CacheClusters");
		if (null == cacheClusters) { return clusterList;}
		processJSONByPath(cacheClusters, keyPathsToCheck);

		JSONArray clusterItems = cacheClusters.getJSONArray("CacheCluster");

		for (Object temp : clusterItems) {
			JSONObject clusterObj = (JSONObject) temp;

			clusterObj.put("ownerId", context.getAccount().getAccountId());
			clusterObj.put("region", region);

			String arn = clusterObj.getString("ARN");
			JSONArray tagSet = tagDiscoverer.discoverResources(context, region, arn);
			clusterObj.put("tagSet", tagSet);

			String clusterId = clusterObj.getString("CacheClusterId");
			clusterObj.put("resourceName", clusterId);

			// A cluster without CacheSubnetGroupName gets no subnet group id.
			String cacheSubnetGroupName = clusterObj.optString("CacheSubnetGroupName");
			if (!cacheSubnetGroupName.isEmpty()) {
				String subnetGroup_awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
						.withRegion(region).withService(SERVICE_SIGNING_NAME).withResourceType("subnetgroup")
						.withResourceName(cacheSubnetGroupName).build();
				clusterObj.put("CacheSubnetGroup_awsGenId", subnetGroup_awsGenId);
			}

			// Each node's id is the cluster id qualified by its CacheNodeId, with a custom prefix;
			// a cluster without nodes is left as it is.
			JSONObject cacheNodes = clusterObj.optJSONObject("CacheNodes");
			if (cacheNodes != null) {
				JSONArray cacheNodesArr = cacheNodes.optJSONArray("CacheNode");
				if (cacheNodesArr != null) {
					for (Object node : cacheNodesArr) {
						String nodeId = ((JSONObject)node).get("CacheNodeId").toString();
						String awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
								.withRegion(region).withService(SERVICE_SIGNING_NAME).withResourceType("cluster")
								.withResourceName(clusterId).withQualifier(nodeId).withCustomPrefix(true).build();
						((JSONObject)node).put("awsGenId", awsGenId);
					}
				}
			}

			// Security group ids are built under service ec2 and type security-group from
			// SecurityGroupId.
			JSONObject secGroups = clusterObj.optJSONObject("SecurityGroups");
			if (secGroups != null) {
				JSONArray secGroupsArr = secGroups.optJSONArray("member");
				if (secGroupsArr != null) {
					for (Object securityGroup : secGroupsArr) {
						String securityGroupId = ((JSONObject) securityGroup).get("SecurityGroupId").toString();
						String awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
								.withRegion(region).withService("ec2").withResourceType("security-group")
								.withResourceName(securityGroupId).build();
						((JSONObject)securityGroup).put("awsGenId", awsGenId);
					}
				}
			}
			clusterList.put(clusterObj);
		}
		return clusterList;
	}

}
