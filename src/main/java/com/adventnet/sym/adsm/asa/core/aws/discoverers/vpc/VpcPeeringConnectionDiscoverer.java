/*
 * Finds the VPC peering connections of an account across its regions through the EC2
 * DescribeVpcPeeringConnections query API and adds each one to the data queue as a JSON record.
 * discoverResources runs in rounds. Each round sends one signed request per pending region built
 * by buildRequest and waits for the results in the same order. It hands each result to
 * parseResult, then keeps the region with its next page token or drops it. parseResult sets the
 * identity fields and pads the owner ids of both sides, and addAwsParams marks each record with
 * the peering type and account before it is queued.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.vpc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.Ec2Constants;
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

public class VpcPeeringConnectionDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths inside vpcPeeringConnectionSet given to processJSONByPath before item is read with
	 * getJSONArray: the list itself, the IPv4 and IPv6 CIDR sets of both sides, and the tags.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList(
			"item",
            "item.accepterVpcInfo.cidrBlockSet.item",
			"item.accepterVpcInfo.ipv6CidrBlockSet.item",
			"item.requesterVpcInfo.cidrBlockSet.item",
			"item.requesterVpcInfo.ipv6CidrBlockSet.item",
			"item.tagSet.item");
  
  
	/**
	 * Builds the signed request for one page in one region, at most 200 connections per page;
	 * NextToken is sent only for a non-empty token, so null asks for the first page.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint,
			String region, String nextToken) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);

		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpcPeeringConnections.name());
		request.setQueryParameter("Version", "2016-11-15");
		request.setQueryParameter("MaxResults", String.valueOf(200));
		if (nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}
		AwsAuthorizationPolicy authorizationPolicy = new AwsAuthorizationPolicy("ec2", region,
				context.getAccount().getCredential());
		request.setAuthorizationPolicy(authorizationPolicy);
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC Peering Connection");
		String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
		// Contains the list of results provided by the AwsGetResourceTask object.
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {

			// Maps each region to its next page token, null before the first page; duplicate
			// regions collapse to one key, so each region is queried at most once per round.
			HashMap<String, String> regionsMap = new HashMap<String, String>();
			context.getAccount().getRegions().forEach(region -> {
				String s = regionsMap.put(region, null);
			});
			// Collects regions to drop after the round, since removing entries while iterating
			// regionsMap would throw ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<String>();
			ArrayList<String> statusMessages = new ArrayList<String>(context.getAccount().getRegions().size());
			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(),
							regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService()
							.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}
				// idx matches futures to entries because both loops walk regionsMap in the same
				// order; setValue does not change that order, and removals wait until the round
				// ends.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(),
								Ec2Constants.Actions.DescribeVpcPeeringConnections.name());
						// The region is dropped for the rest of the run; connections from pages it
						// already returned remain queued.
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					// Exceptions from parseResult, such as a side record without a numeric
					// ownerId, are outside the inner try and end the whole discovery through the
					// outer catch.
					JSONArray peerConnList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

					for (int i = 0; i < peerConnList.length(); i++) {
						JSONObject resource = peerConnList.getJSONObject(i);
						addAwsParams(resource, AwsResources.PCX, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// An absent nextToken reads as an empty string and marks the region done;
					// otherwise the token is sent in the next round.
					String nextToken = result.getJSONObject("DescribeVpcPeeringConnectionsResponse").optString("nextToken");
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + peerConnList.length());
				}
				resultFuturesList.clear();
				// Removes each name from the list as it goes, so regionToRemove is empty when the
				// next round starts.
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("VPC Peering Connection: " + statusMessages);
			logger.info("Discovery Ended: VPC Peering Connection");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * accountId fills in ownerId when an item has none; the top-level ownerId is kept as text
	 * without padding, unlike the two side records. The returned objects are the response's own
	 * items, changed in place.
	 */
	public JSONArray parseResult(JSONObject result, String region, String accountId) {
		JSONArray pcxList = new JSONArray();
		JSONObject pcxSet = result.getJSONObject("DescribeVpcPeeringConnectionsResponse").optJSONObject("vpcPeeringConnectionSet");
		if (null == pcxSet) {
			return pcxList;
		}
		processJSONByPath(pcxSet, keyPathsToCheck);
		JSONArray pcxItems = pcxSet.getJSONArray("item");
		for (Object temp : pcxItems) {
			JSONObject pcxObj = (JSONObject) temp;
			String ownerId = pcxObj.optString("ownerId", accountId);
			pcxObj.put("ownerId", ownerId);
			pcxObj.put("region", region);
			String vpcPeeringConnectionId = pcxObj.getString("vpcPeeringConnectionId");
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2")
					.withResourceType("vpc-peering-connection").withResourceName(vpcPeeringConnectionId).withType(0).build();
			pcxObj.put("awsGenId", awsGenId);
			pcxObj.put("resourceId", vpcPeeringConnectionId);
			pcxObj.put("resourceName", vpcPeeringConnectionId);
			// getJSONObject throws when a connection lacks requesterVpcInfo or accepterVpcInfo,
			// and getLong throws when that side's ownerId is absent or not numeric.
			JSONObject requesterInfo = pcxObj.getJSONObject("requesterVpcInfo");
			// Stores the side's ownerId as a 12-digit string, e.g. 23456789012 becomes
			// "023456789012".
			requesterInfo.put("ownerId", String.format("%012d", requesterInfo.getLong("ownerId")));
			JSONObject accepterInfo = pcxObj.getJSONObject("accepterVpcInfo");
			accepterInfo.put("ownerId", String.format("%012d", accepterInfo.getLong("ownerId")));
			extractAndSetTags(pcxObj);
			pcxList.put(pcxObj);
		}
		return pcxList;
	}
}
