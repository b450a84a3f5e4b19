/*
 * Lists the ElastiCache cache subnet groups in each region of the account and queues each one with
 * owner, region, tags and generated ids for its VPC and subnets. Each round, discoverResources
 * sends one DescribeCacheSubnetGroups request per active region through the context's executor and
 * reads the futures back in the order of the map's entries. parseResult shapes each page, and
 * getMarker keeps a region for another round or marks it for removal. Regions whose requests fail
 * are dropped without retry.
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

public class CacheSubnetGroupsDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Given to processJSONByPath before parseResult calls getJSONArray on "CacheSubnetGroup", so
	 * that node must be an array afterwards.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("CacheSubnetGroup",
					"CacheSubnetGroup.Subnets.Subnet",
					"CacheSubnetGroup.Subnets.Subnet.SupportedNetworkTypes.member",
					"CacheSubnetGroup.SupportedNetworkTypes.member");

	/**
	 * Queried for the tags of each subnet group ARN while a page is parsed.
	 */
	ElastiCacheTagDiscoverer tagDiscoverer = new ElastiCacheTagDiscoverer();

	/**
	 * An empty string means no further page.
	 */
	private static String getMarker(JSONObject result) {
		return result.getJSONObject("DescribeCacheSubnetGroupsResponse").getJSONObject("DescribeCacheSubnetGroupsResult").optString("Marker");
	}

	/**
	 * Asks for up to 100 subnet groups per page, in the region filled into the endpoint template.
	 * Marker is included only when it is non-empty, so the first request, made with null, asks for
	 * page one.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Actions.DescribeCacheSubnetGroups.name());
		request.setQueryParameter("Version", ElastiCacheConstants.API_VERSION);
		request.setQueryParameter("MaxRecords", String.valueOf(100));

		if (marker != null && !marker.isEmpty()) {
			request.setQueryParameter("Marker", marker);
		}
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: ElastiCache Subnet Group");
		String serviceEndpoint = ENDPOINT;
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

			// Removals wait until the collect loop ends, because changing regionsMap while
			// iterating it would throw ConcurrentModificationException.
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
				// Visits the entries in the same order as the submit loop, since setValue does not
				// restructure the map; this pairs each future with its region.
				for (Map.Entry<String,String> regionEntry: regionsMap.entrySet()) {
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, SERVICE_SIGNING_NAME, regionEntry.getKey() , Actions.DescribeCacheSubnetGroups.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// Exceptions from parsing or queuing are not caught per region; the outer
					// catch logs them and discovery ends for every region.
					JSONArray subnetGrp = parseResult(result, regionEntry.getKey(), context);

					for (int i = 0; i < subnetGrp.length(); i++) {
						JSONObject resource = subnetGrp.getJSONObject(i);
						addAwsParams(resource, AwsResources.SUBNET_GROUP, context.getAccount().getId());
						dataQueue.add(resource);
					}

					String marker = getMarker(result);
					// Example: if a region returns marker "m2", its entry becomes "m2" and the
					// next round's request for it carries Marker=m2; with no marker, the region is
					// removed after this round.
					if (!marker.isEmpty()) {
						regionEntry.setValue(marker);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + subnetGrp.length());
				}
				resultFuturesList.clear();

				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("ElastiCache Subnet Group: " + statusMessages);
			logger.info("Discovery Ended: ElastiCache Subnet Group");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns an empty array if the page has no CacheSubnetGroups. Otherwise each group is edited
	 * in place and kept in response order. A missing ARN, CacheSubnetGroupName or VpcId throws,
	 * and that exception reaches the outer catch in discoverResources.
	 */
	public JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		JSONArray subnetGroupList = new JSONArray();
		JSONObject subnetGroups = result.getJSONObject("DescribeCacheSubnetGroupsResponse").getJSONObject("DescribeCacheSubnetGroupsResult").optJSONObject("CacheSubnetGroups");
		if (null == subnetGroups) { return subnetGroupList;}
		processJSONByPath(subnetGroups, keyPathsToCheck);

		JSONArray subnetGroupItems = subnetGroups.getJSONArray("CacheSubnetGroup");
		for (Object temp : subnetGroupItems) {
			JSONObject subnetGroupObj = (JSONObject) temp;
			subnetGroupObj.put("ownerId", context.getAccount().getAccountId());
			subnetGroupObj.put("region", region);

			String arn = subnetGroupObj.getString("ARN");
			String cacheSubnetGroupName = subnetGroupObj.getString("CacheSubnetGroupName");
			subnetGroupObj.put("resourceName", cacheSubnetGroupName);
			JSONArray tagSet = tagDiscoverer.discoverResources(context, region, arn);
			subnetGroupObj.put("tagSet", tagSet);

			String vpcId = subnetGroupObj.getString("VpcId");
			// The VPC id is built under service ec2 and type vpc from VpcId, with withType(0).
			String vpc_awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
					.withRegion(region).withService("ec2").withResourceType("vpc").withResourceName(vpcId).withType(0).build();
			subnetGroupObj.put("vpc_awsGenId", vpc_awsGenId);

			// Each subnet gets an ec2 subnet id from its SubnetIdentifier; groups without Subnets
			// are left unchanged.
			JSONObject subnetsListObj = subnetGroupObj.optJSONObject("Subnets");
			if(subnetsListObj != null) {
				JSONArray subnetsList = subnetsListObj.optJSONArray("Subnet");
				if (subnetsList != null) {
					for (Object subnet : subnetsList) {
						String subnetId = ((JSONObject)subnet).getString("SubnetIdentifier");
						String awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
								.withRegion(region).withService("ec2").withResourceType("subnet")
								.withResourceName(subnetId).withType(0).build();
						((JSONObject)subnet).put("awsGenId", awsGenId);
					}
				}
			}
			subnetGroupList.put(subnetGroupObj);
		}
		return subnetGroupList;
	}

}
