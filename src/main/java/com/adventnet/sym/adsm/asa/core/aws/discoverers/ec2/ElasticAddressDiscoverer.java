/*
 * Lists the Elastic IP addresses of each region with one DescribeAddresses call per region and
 * queues each address as a resource. discoverResources submits every region's request to the
 * context's executor, then reads the results in the same region order, logging and skipping failed
 * regions. parseResult normalises the network interface owner id, adds region, owner and resource
 * fields, builds a generated id from the allocation id and extracts the tags.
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

public class ElasticAddressDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths given to processJSONByPath so that addressesSet.item and each address's tag list can
	 * be read as arrays.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.tagSet.item");

	/**
	 * One signed request per region; there is no paging, so the region's addresses come back in a
	 * single response.
	 */
	private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region) throws URISyntaxException {
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeAddresses.name());
		request.setQueryParameter("Version", Ec2Constants.API_VERSION);

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(Ec2Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: Elastic Address");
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
			// Futures are matched to regions by position, so getRegions() must give the same order
			// in both loops.
			for (final String region : context.getAccount().getRegions()) {
				final JSONObject result;
				try {
					result = resultFuturesList.get(idx++).get();
					Objects.requireNonNull(result);
				} catch (InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, Ec2Constants.SERVICE_SIGNING_NAME, region, Ec2Constants.Actions.DescribeAddresses.name());
					// A failed region adds no status message and no resources.
					continue; //Skip adding to data queue
				}

				// Parsing runs outside the inner try, so a JSON error such as an address with no
				// allocationId ends discovery for all remaining regions in the outer catch.
				final JSONArray eipList = parseResult(result, region, context.getAccount().getAccountId());
				for (int i = 0; i < eipList.length(); i++) {
					final JSONObject resource = eipList.getJSONObject(i);
					addAwsParams(resource, AwsResources.EIP, context.getAccount().getId());
					dataQueue.add(resource);
				}
				statusMessages.add("Region: " + region + " Count: " + eipList.length());
			}
			logger.info("Elastic Address: " + statusMessages);
			logger.info("Discovery Ended: Elastic Address");
		} catch (final Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Changes the address objects inside result in place and returns them. A response without
	 * addressesSet gives an empty array.
	 */
	public JSONArray parseResult(final JSONObject result, final String region, final String accountId) {
		final JSONArray eipList = new JSONArray();
		final JSONObject eipSet = result.getJSONObject("DescribeAddressesResponse").optJSONObject("addressesSet");
		if (null == eipSet) {
			return eipList;
		}
		processJSONByPath(eipSet, this.keyPathsToCheck);
		final JSONArray eipItems = eipSet.getJSONArray("item");
		for (final Object temp : eipItems) {
			final JSONObject eipObj = (JSONObject) temp;
			// optLong gives 0 when the field is absent or not numeric, and 0 leaves the field
			// untouched. Any other value is rewritten as a 12-digit string, for example the number
			// 23456789012 becomes "023456789012".
			final long nicOwnerId = eipObj.optLong("networkInterfaceOwnerId");
			if (nicOwnerId != 0) {
				eipObj.put("networkInterfaceOwnerId", String.format("%012d", nicOwnerId));
			}
			eipObj.put("ownerId", accountId);
			eipObj.put("region", region);
			// getString throws when allocationId is absent, so every address must have one to be
			// parsed.
			final String allocationId = eipObj.getString("allocationId");
			eipObj.put("resourceId", allocationId);
			eipObj.put("resourceName", allocationId);

			final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService(Ec2Constants.SERVICE_SIGNING_NAME)
					.withResourceType("elastic-ip").withResourceName(allocationId).withType(0).build();
			eipObj.put("awsGenId", awsGenId);
			// Tags are extracted after the id fields are set, on the same object that is returned.
			extractAndSetTags(eipObj);
			eipList.put(eipObj);
		}
		return eipList;
	}
}
