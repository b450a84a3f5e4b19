/*
 * Discovers EC2 DHCP options sets in every region the account lists and pushes one record per set
 * onto the data queue. Each round submits one DescribeDhcpOptions request per pending region to
 * the executor, collects the futures in the same map order, and hands each response to
 * parseResult, which adds the region, owner, ids and tags. Pages hold up to 500 sets. A region's
 * nextToken is kept as its map value until a page has none or the call fails.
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

public class DhcpOptionsDiscoverer extends AwsResourceDiscoverer
{
	/**
	 * Paths handed to processJSONByPath before parseResult reads item, dhcpConfigurationSet.item
	 * and the tag entries as arrays.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList(
		"item",
		"item.dhcpConfigurationSet.item",
		"item.dhcpConfigurationSet.item.valueSet.item",
		"item.tagSet.item"
	);

	private static AwsHttpRequest buildRequest(
		AwsDiscovererContext context,
		String serviceEndpoint,
		String region,
		String nextToken
	) throws URISyntaxException {
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint,"POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeDhcpOptions.name());
		request.setQueryParameter("Version", "2016-11-15");
		// Each page holds at most 500 sets; larger lists are fetched over several rounds through
		// NextToken.
		request.setQueryParameter("MaxResults", String.valueOf(500));

		if (nextToken != null && !nextToken.isEmpty())
		{
			request.setQueryParameter("NextToken", nextToken);
		}

		request.setAuthorizationPolicy(
			new AwsAuthorizationPolicy(
				"ec2",
				region,
				context.getAccount().getCredential()
			)
		);

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
	{
		logger.info("Discovery Started: VPC DHCP Options");
		final String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";

		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try
		{
			HashMap<String, String> regionsMap = new HashMap<>();
			// A null token means the region's first page is requested.
			context.getAccount().getRegions().forEach(e -> regionsMap.put(e, null));
			ArrayList<String> regionToRemove = new ArrayList<>();

			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while (!regionsMap.isEmpty())
			{
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
				{
					final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());

					Future<JSONObject> resultFuture = context.getExecutorService()
						.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}

				// idx pairs each region with its own future because the map is iterated in the
				// same order as when the futures were added and is not restructured in between.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
				{
					JSONObject result;
					try
					{
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					}
					catch (InterruptedException | ExecutionException | RuntimeException e)
					{
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeDhcpOptions.name());
						// A failed or null response drops the region after this round; the other
						// regions continue.
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					// Parsing exceptions are not caught here; they reach the outer catch and end
					// discovery for all regions.
					JSONArray dhcpList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
					for (int i = 0; i < dhcpList.length(); i++)
					{
						JSONObject resource = dhcpList.getJSONObject(i);
						addAwsParams(resource, AwsResources.DHCP, context.getAccount().getId());

						dataQueue.add(resource);
					}

					// The response's lowercase nextToken field drives paging; an empty value marks
					// the region's last page.
					String nextToken = result.getJSONObject("DescribeDhcpOptionsResponse").optString("nextToken");

					if (!nextToken.isEmpty())
					{
						regionEntry.setValue(nextToken);
					}
					else
					{
						regionToRemove.add(regionEntry.getKey());
					}

					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + dhcpList.length());
				}

				resultFuturesList.clear();
				// Removal waits until after both entry loops, so the HashMap is not changed while
				// it is iterated.
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();)
				{
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("VPC DHCP Options: " + statusMessages);
			logger.info("Discovery Ended: VPC DHCP Options");
		}
		catch (Exception e)
		{
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONArray parseResult(JSONObject result, String region, String accountId)
	{
		final JSONArray dchpList = new JSONArray();
		final JSONObject dhcpSet = result.getJSONObject("DescribeDhcpOptionsResponse")
			.optJSONObject("dhcpOptionsSet");

		// Without a dhcpOptionsSet, the method returns an empty list.
		if (null == dhcpSet) return dchpList;

		processJSONByPath(dhcpSet, keyPathsToCheck);
		final JSONArray dhcpItems = dhcpSet.getJSONArray("item");

		for (Object temp : dhcpItems)
		{
			JSONObject dhcpObj = (JSONObject) temp;

			// The owner falls back to the account id when the item has no ownerId, and that owner
			// goes into every id built below.
			String ownerId = dhcpObj.optString("ownerId", accountId);
			dhcpObj.put("region", region);
			dhcpObj.put("owner", ownerId);

			String dhcpOptionsId = dhcpObj.getString("dhcpOptionsId");
			// The set's id combines owner, region, service ec2, resource type dhcp-options and the
			// dhcpOptionsId, which also becomes resourceId and resourceName.
			String awsGenId = new AwsUniqueIdBuilder()
				.withAccountId(ownerId)
				.withRegion(region)
				.withService("ec2")
				.withResourceType("dhcp-options")
				.withResourceName(dhcpOptionsId)
				.withType(0)
				.build();

			dhcpObj.put("awsGenId", awsGenId);
			dhcpObj.put("resourceId", dhcpOptionsId);
			dhcpObj.put("resourceName", dhcpOptionsId);

			JSONObject dhcpConfigurationSet = dhcpObj.optJSONObject("dhcpConfigurationSet");
			if (null != dhcpConfigurationSet)
			{
				JSONArray configItems = dhcpConfigurationSet.getJSONArray("item");

				for (Object config : configItems)
				{
					// Each configuration entry gets its own id from the set's owner, region and
					// dhcpOptionsId under resource type dhcp-options-config, qualified by the
					// entry's key and with the custom-prefix flag on.
					final String keyName = ((JSONObject)config).getString("key");
					String config_awsGenId = new AwsUniqueIdBuilder()
						.withAccountId(ownerId)
						.withRegion(region)
						.withService("ec2")
						.withResourceType("dhcp-options-config")
						.withResourceName(dhcpOptionsId)
						.withQualifier(keyName)
						.withCustomPrefix(true)
						.build();
					((JSONObject)config).put("awsGenId", config_awsGenId);
				}
			}

			// Tags are extracted after the ids are set, and then the enriched item joins the
			// result.
			extractAndSetTags(dhcpObj);
			dchpList.put(dhcpObj);
		}

		return dchpList;
	}
}
