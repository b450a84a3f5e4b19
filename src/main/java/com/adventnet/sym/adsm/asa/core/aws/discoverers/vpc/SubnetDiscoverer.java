/*
 * Finds VPC subnets in each region with paged EC2 DescribeSubnets calls. Each pass sends one
 * request per open region to the executor and reads the results back in the same order.
 * parseResult keeps the subnet ARN as its id and builds a VPC reference. Each subnet is then
 * stamped and queued. A region stops when no next token comes back or its request fails.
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

public class SubnetDiscoverer extends AwsResourceDiscoverer {
	/**
	 * The item lists, including the nested IPv6 CIDR association and tag lists, that
	 * processJSONByPath handles before parseResult reads them.
	 */
	private final List<String> keyPathsToCheck= Arrays.asList("item", "item.ipv6CidrBlockAssociationSet.item", "item.tagSet.item");

	/**
	 * Asks for up to 500 subnets per page, a larger page than the other VPC discoverers request.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeSubnets.name());
		request.setQueryParameter("Version", "2016-11-15");
		request.setQueryParameter("MaxResults", String.valueOf(500));

		if(nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC Subnet");
		String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> resultFuturesList= new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			// A null token for each region means the first pass sends no NextToken.
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

			ArrayList<String> regionToRemove= new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while(!regionsMap.isEmpty()) {
				for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()){
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}

				int idx = 0;
				// Visiting the entries again without any structural change keeps their order, so
				// idx picks each region's own future.
				for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()){
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeSubnets.name());
						regionToRemove.add(regionEntry.getKey());
						// A failed or null result removes the region without reading any more
						// pages from it.
						continue;
					}

					JSONArray subnetList = parseResult(result, regionEntry.getKey());

					for(int i = 0 ; i < subnetList.length() ; i++){
						JSONObject resource = subnetList.getJSONObject(i);
						addAwsParams(resource, AwsResources.SUBNET, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// An empty token from optString ends this region. Any other token is saved for
					// the next pass.
					String nextToken= result.getJSONObject("DescribeSubnetsResponse").optString("nextToken");
					if(!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					}
					else{
						regionToRemove.add(regionEntry.getKey());
					}

					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + subnetList.length());
				}
				resultFuturesList.clear(); // clear the result for the next call
				// Removals happen only here, outside the entry-set loops, so those loops never see
				// the map change shape.
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("VPC Subnet: "+ statusMessages);
			logger.info("Discovery Ended: VPC Subnet");
		} catch (Exception e) {
			// Errors from parsing, such as a missing subnetArn, stop discovery for every region
			// still open, while subnets already queued remain.
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Reshapes one response into subnet objects with region, a padded ownerId, ids and a VPC
	 * reference. An absent subnetSet yields an empty array.
	 */
	public JSONArray parseResult(JSONObject result, String region){
		JSONArray subnetList = new JSONArray();
		JSONObject subnetSet= result.getJSONObject("DescribeSubnetsResponse").optJSONObject("subnetSet");
		if (null==subnetSet) {
			return subnetList;
		}
		processJSONByPath(subnetSet, keyPathsToCheck);
		JSONArray subnetItems= subnetSet.getJSONArray("item");
		for(Object temp: subnetItems) {
			JSONObject subnetObj= (JSONObject)temp;
			// ownerId must be numeric and is stored back as a 12-digit string.
			String ownerId= String.format("%012d", subnetObj.getLong("ownerId"));
			subnetObj.put("ownerId", ownerId);
			subnetObj.put("region", region);
			String subnetId= subnetObj.getString("subnetId");
			// The ARN from the response is used as awsGenId directly, so each subnet must carry
			// subnetArn or parsing throws.
			String awsGenId= subnetObj.getString("subnetArn");
			subnetObj.put("awsGenId", awsGenId);
			subnetObj.put("resourceId", subnetId);
			subnetObj.put("resourceName", subnetId);
			String vpcId= subnetObj.getString("vpcId");
			// Built from the padded ownerId and vpcId, so it stays consistent with the VPC
			// reference that route tables get.
			String vpc_awsGenId= new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("vpc").withResourceName(vpcId).withType(0).build();
			subnetObj.put("vpc_awsGenId", vpc_awsGenId);
			extractAndSetTags(subnetObj);
			subnetList.put(subnetObj);
		}
		return subnetList;
	}
}
