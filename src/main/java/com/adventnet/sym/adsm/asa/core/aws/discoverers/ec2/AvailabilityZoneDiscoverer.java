/*
 * Lists the availability zones of each region with one DescribeAvailabilityZones call per region
 * and queues each zone as a resource. All requests are submitted to the context's executor first,
 * then their results are collected in region order. Failures are logged per region and skipped.
 * Each zone carries its own regionName, and parseResult builds the zone's generated id from that
 * field.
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
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityZoneDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths given to processJSONByPath so that availabilityZoneInfo.item can then be read as an
	 * array.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.messageSet.item");

	/**
	 * One signed request per region, with no paging parameters.
	 */
	private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region) throws URISyntaxException {
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeAvailabilityZones.name());
		request.setQueryParameter("Version", Ec2Constants.API_VERSION);

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(Ec2Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: Availability Zone");
		final String serviceEndpoint = Ec2Constants.ENDPOINT;
		final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			final ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			for (final String region : context.getAccount().getRegions()) {
				final AwsHttpRequest request = buildRequest(context, serviceEndpoint, region);
				final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
				resultFuturesList.add(resultFuture);

			}
			int idx = 0;
			// Pairs futures with regions by position, so getRegions() must keep the same order
			// across both loops.
			for (final String region : context.getAccount().getRegions()) {
				final JSONObject result;
				try {
					result = resultFuturesList.get(idx++).get();
					Objects.requireNonNull(result);
				} catch (InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, Ec2Constants.SERVICE_SIGNING_NAME, region, Ec2Constants.Actions.DescribeAvailabilityZones.name());
					continue; //Skip adding to data queue
				}

				// The region is not passed here; parseResult takes each zone's region from its own
				// regionName field.
				final JSONArray zoneList = parseResult(result, context.getAccount().getAccountId());
				for (int i = 0; i < zoneList.length(); i++) {
					final JSONObject resource = zoneList.getJSONObject(i);
					addAwsParams(resource, AwsResources.AZ, context.getAccount().getId());
					dataQueue.add(resource);
				}
				statusMessages.add("Region: " + region + " Count: " + zoneList.length());
			}
			logger.info("Availability Zone: " + statusMessages);
			logger.info("Discovery Ended: Availability Zone");
		} catch (final Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Sets ownerId and awsGenId on each zone but adds no region, resourceId or resourceName keys.
	 * A missing zoneId or regionName throws, which ends discovery for all later regions. A
	 * response without availabilityZoneInfo gives an empty array.
	 */
	public JSONArray parseResult(final JSONObject result, final String accountId) {
		final JSONArray azList = new JSONArray();
		final JSONObject azSet = result.getJSONObject("DescribeAvailabilityZonesResponse").optJSONObject("availabilityZoneInfo");
		if (null == azSet) {
			return azList;
		}
		processJSONByPath(azSet, this.keyPathsToCheck);
		final JSONArray azItems = azSet.getJSONArray("item");
		for (final Object temp : azItems) {
			final JSONObject azObj = (JSONObject) temp;
			azObj.put("ownerId", accountId);
			final String zoneId = azObj.getString("zoneId");
			// The service part is an empty string here, unlike the other EC2 ids, and the custom
			// prefix flag is set.
			final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(azObj.getString("regionName")).withService("")
					.withResourceType("availability-zone").withResourceName(zoneId).withCustomPrefix(true).build();
			azObj.put("awsGenId", awsGenId);
			azList.put(azObj);
		}
		return azList;
	}
}
