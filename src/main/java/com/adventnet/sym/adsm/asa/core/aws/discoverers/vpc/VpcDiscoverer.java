/*
 * Finds the VPCs of an account across its regions through the EC2 DescribeVpcs query API and adds
 * each one to the data queue as a JSON record. discoverResources works in rounds. Each round
 * builds one signed request per pending region with buildRequest, submits them all to the
 * context's executor, and then waits for the results in the same order. Each result goes to
 * parseResult, and the region either keeps its next page token or is marked done. A region that
 * fails is logged and dropped, while an exception from parsing ends the whole run.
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

public class VpcDiscoverer extends AwsResourceDiscoverer {
  /**
   * Dotted paths inside vpcSet that parseResult passes to processJSONByPath before it reads item
   * with getJSONArray: the VPC list and each VPC's IPv4, IPv6 and tag sets.
   */
  private final List<String> keyPathsToCheck = Arrays.asList(
                "item",
                "item.cidrBlockAssociationSet.item",
                "item.ipv6CidrBlockAssociationSet.item",
                "item.tagSet.item");
  
	/**
	 * Builds the signed request for one page in one region, asking for at most 500 VPCs; a null or
	 * empty nextToken leaves NextToken out, which requests the first page.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint,
			String region, String nextToken) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);

		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpcs.name());
		request.setQueryParameter("Version", "2016-11-15");
		request.setQueryParameter("MaxResults", String.valueOf(500));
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
		logger.info("Discovery Started: VPC");
		String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
		// Contains the list of results provided by the AwsGetResourceTask object.
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {

			// Maps each pending region to its next page token, with null meaning the first page is
			// still to be fetched; a region listed twice becomes one key.
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> {
				String s = regionsMap.put(region, null);
			});
			// Holds regions that finished or failed in this round; they are removed only after the
			// round, because removing from regionsMap while iterating its entries would throw
			// ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(),
							regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService()
							.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}
				// Futures were added in this same entry order and regionsMap is not structurally
				// changed in between, since setValue keeps the order, so idx pairs each entry with
				// its own request.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(),
								Ec2Constants.Actions.DescribeVpcs.name());
						// The region is not retried; VPCs from its earlier pages stay in the
						// queue.
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					// parseResult is outside the inner try, so an exception it throws reaches the
					// outer catch and stops every region.
					JSONArray vpcList = parseResult(result, regionEntry.getKey());

					for (int i = 0; i < vpcList.length(); i++) {
						JSONObject resource = vpcList.getJSONObject(i);
						addAwsParams(resource, AwsResources.VPC, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// optString yields an empty string when nextToken is absent, which ends the
					// region. For example, if round one returns a token for region A only, round
					// two sends a single request for A with that token.
					String nextToken = result.getJSONObject("DescribeVpcsResponse").optString("nextToken");
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					// One entry per page, so a region read in two pages logs two counts.
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + vpcList.length());
				}
				resultFuturesList.clear();
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("VPC: " + statusMessages);
			logger.info("Discovery Ended: VPC");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns an empty array when the response has no vpcSet. Otherwise the returned objects are
	 * the response's own items, changed in place, each keyed by an awsGenId built from the padded
	 * ownerId, the region and the VPC id.
	 */
	public JSONArray parseResult(JSONObject result, String region) {
		JSONArray vpcList = new JSONArray();
		JSONObject vpcSet = result.getJSONObject("DescribeVpcsResponse").optJSONObject("vpcSet");
		if (null == vpcSet) {
			return vpcList;
		}
		processJSONByPath(vpcSet, keyPathsToCheck);
		JSONArray vpcSetItems = vpcSet.getJSONArray("item");
		for (Object temp : vpcSetItems) {
			JSONObject vpcObj = (JSONObject) temp;
			// ownerId is read as a number and stored back as a 12-digit string, e.g. 23456789012
			// becomes "023456789012". getLong throws if it is absent or not numeric.
			String ownerId = String.format("%012d", vpcObj.getLong("ownerId"));
			vpcObj.put("ownerId", ownerId);
			vpcObj.put("region", region);
			String vpcId = vpcObj.getString("vpcId");
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2")
					.withResourceType("vpc").withResourceName(vpcId).withType(0).build();
			vpcObj.put("awsGenId", awsGenId);
			vpcObj.put("resourceId", vpcId);
			vpcObj.put("resourceName", vpcId);
			extractAndSetTags(vpcObj);
			vpcList.put(vpcObj);
		}
		return vpcList;
	}
}
