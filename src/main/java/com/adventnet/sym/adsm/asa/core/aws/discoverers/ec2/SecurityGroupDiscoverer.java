/*
 * Lists EC2 security groups in every configured region, following page tokens, and queues each
 * group after adding ids and tags. discoverResources works in rounds: each round submits one
 * DescribeSecurityGroups request per region still in regionsMap, whose value is that region's next
 * page token, then reads the futures in the same map order. A region leaves the map once a page
 * comes back without a token or its request fails, and the loop stops when no region is left.
 * parseResult pads the owner id, sets region, resource id and name and a generated id, and
 * extracts tags for each group.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2;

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

public class SecurityGroupDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths passed to processJSONByPath relative to securityGroupInfo; the nested rule lists under
	 * both ipPermissions and ipPermissionsEgress appear in capitalised and lower-case spellings,
	 * so either spelling is covered.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.ipPermissions.item",
			"item.ipPermissions.item.UserIdGroupPairs.item", "item.ipPermissions.item.groups.item",
			"item.ipPermissions.item.IpRanges.item", "item.ipPermissions.item.ipRanges.item",
			"item.ipPermissions.item.Ipv6Ranges.item", "item.ipPermissions.item.ipv6Ranges.item",
			"item.ipPermissions.item.PrefixListIds.item", "item.ipPermissions.item.prefixListIds.item",
			"item.ipPermissionsEgress.item", "item.ipPermissionsEgress.item.UserIdGroupPairs.item",
			"item.ipPermissionsEgress.item.groups.item", "item.ipPermissionsEgress.item.IpRanges.item",
			"item.ipPermissionsEgress.item.ipRanges.item", "item.ipPermissionsEgress.item.Ipv6Ranges.item",
			"item.ipPermissionsEgress.item.ipv6Ranges.item", "item.ipPermissionsEgress.item.PrefixListIds.item",
			"item.ipPermissionsEgress.item.prefixListIds.item", "item.tagSet.item");

	public SecurityGroupDiscoverer() {
		super();
	}

	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region,
			String nextToken) throws URISyntaxException {
		serviceEndpoint = serviceEndpoint.replace("${REGION}", region);

		AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeSecurityGroups.name());
		request.setQueryParameter("Version", "2016-11-15");
		// Up to 300 groups per page; further groups are fetched in later rounds through NextToken.
		request.setQueryParameter("MaxResults", String.valueOf(300));

		// A null or empty token, as in every region's first round, sends no NextToken parameter.
		if (nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}

		request.setAuthorizationPolicy(
				new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Security Group");
		final String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";

		JSONObject result;
		JSONArray sgList;
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();

		try {
			// Starts every region with a null token, which stands for the first page.
			HashMap<String, String> regionsMap = new HashMap<String, String>();
			context.getAccount().getRegions().forEach(region -> {
				regionsMap.put(region, null);
			});

			// Regions to drop are collected here and removed after both loops of a round, since
			// removing from regionsMap while its entry set is iterated would throw
			// ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<String>();
			ArrayList<String> statusMessages = new ArrayList<String>(context.getAccount().getRegions().size());

			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(),
							regionEntry.getValue());

					final Future<JSONObject> resultFuture = context.getExecutorService()
							.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

					resultFuturesList.add(resultFuture);
				}

				int idx = 0;
				// Same iteration order as the submit loop, because the map is only changed through
				// setValue until after this loop, so idx pairs each future with its region.
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(),
								Ec2Constants.Actions.DescribeSecurityGroups.name());
						// A failed page drops the region from later rounds; groups already queued
						// from its earlier pages stay queued.
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					sgList = parseResult(result, regionEntry.getKey());

					for (int i = 0; i < sgList.length(); i++) {
						JSONObject resource = sgList.getJSONObject(i);
						addAwsParams(resource, AwsResources.SG, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// optString returns an empty string for an absent token. For regions a and b,
					// if a returns token t1 and b none, b is removed and the next round sends only
					// a's request with NextToken t1.
					String nextToken = result.getJSONObject("DescribeSecurityGroupsResponse").optString("nextToken");
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}

					// One line per page, so a region read over several pages appears several
					// times, each with that page's count.
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + sgList.length());
				}
				// Reset so the next round's futures are indexed from 0 again.
				resultFuturesList.clear();
				// Also empties regionToRemove, so a region is not removed again in a later round.
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}

			logger.info("Security Group: " + statusMessages);
			logger.info("Discovery Ended: Security Group");

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONArray parseResult(JSONObject result, String region) {
		JSONArray securityGroupList = new JSONArray();

		// An absent securityGroupInfo yields an empty list, and the caller still follows any
		// nextToken in the response.
		JSONObject secGrpSet = result.getJSONObject("DescribeSecurityGroupsResponse").optJSONObject("securityGroupInfo");

		if (null == secGrpSet) {
			return securityGroupList;
		}

		processJSONByPath(secGrpSet, keyPathsToCheck);
		JSONArray groupSetItems = secGrpSet.getJSONArray("item");
		for (Object temp : groupSetItems) {
			JSONObject grpObj = (JSONObject) temp;

			// getLong accepts a number or a numeric string, so ownerId becomes a 12-digit string.
			// Anything else throws and ends discovery for all regions through the outer catch.
			String ownerId = String.format("%012d", grpObj.getLong("ownerId"));
			grpObj.put("ownerId", ownerId);

			grpObj.put("region", region);

			String sgId = grpObj.getString("groupId");
			// The resource id and the generated id both use groupId, while resourceName takes
			// groupName.
			grpObj.put("resourceId", sgId);
			grpObj.put("resourceName", grpObj.getString("groupName"));

			// Uses the padded ownerId, so a numeric owner 123456789 gives account id 000123456789
			// in the generated id.
			String awsGenId = new AwsUniqueIdBuilder()

					.withAccountId(ownerId)

					.withRegion(region)

					.withService("ec2")

					.withResourceType("security-group")
					.withResourceName(sgId)
					
					.withType(0)

					.build();

			grpObj.put("awsGenId", awsGenId);
			extractAndSetTags(grpObj);
			securityGroupList.put(grpObj);
		}

		return securityGroupList;
	}
}
