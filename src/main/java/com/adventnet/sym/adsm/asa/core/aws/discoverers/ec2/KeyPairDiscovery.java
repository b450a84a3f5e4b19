/*
 * Lists EC2 key pairs in every region configured on the account and puts each one, with ids and
 * tags added, on the data queue. discoverResources first submits one DescribeKeyPairs request per
 * region to the context's executor, then waits on the futures in the same region order, so the nth
 * future belongs to the nth region. Each response goes through parseResult, which adds owner,
 * region, resource id and name and a generated id, and then through addAwsParams before it is
 * queued. The request carries no page token, so one response per region is read.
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

public class KeyPairDiscovery extends AwsResourceDiscoverer {
	/**
	 * Paths handed to processJSONByPath, relative to the keySet object: the item list and the tag
	 * list under each item.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.tagSet.item");

	public KeyPairDiscovery() {
		super();
	}

	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region)
			throws URISyntaxException {
		serviceEndpoint = serviceEndpoint.replace("${REGION}", region);

		AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeKeyPairs.name());
		request.setQueryParameter("Version", "2016-11-15");

		request.setAuthorizationPolicy(
				new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Key Pair");
		final String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";

		JSONObject result;
		JSONArray keyPairList;
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();

		try {
			// Holds one "Region: x Count: n" line per region that answered, logged together at the
			// end; a region whose request failed adds no line.
			ArrayList<String> statusMessages = new ArrayList<String>(context.getAccount().getRegions().size());

			for (String region : context.getAccount().getRegions()) {
				final AwsHttpRequest request = buildRequest(context, serviceEndpoint, region);

				final Future<JSONObject> resultFuture = context.getExecutorService()
						.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

				resultFuturesList.add(resultFuture);
			}

			// Relies on getRegions giving the same regions in the same order as in the submit
			// loop, since idx pairs each future with its region by position.
			int idx = 0;
			for (String region : context.getAccount().getRegions()) {
				try {
					result = resultFuturesList.get(idx++).get();
					Objects.requireNonNull(result);
				} catch (InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, "ec2", region, Ec2Constants.Actions.DescribeKeyPairs.name());
					continue;
				}

				// A response without DescribeKeyPairsResponse throws here, outside the per-region
				// catch, so the outer catch ends discovery for the remaining regions too.
				keyPairList = parseResult(result, region, context.getAccount().getAccountId());

				for (int i = 0; i < keyPairList.length(); i++) {
					JSONObject resource = keyPairList.getJSONObject(i);
					addAwsParams(resource, AwsResources.KEY_PAIR, context.getAccount().getId());

					dataQueue.add(resource);
				}

				statusMessages.add("Region: " + region + " Count: " + keyPairList.length());
			}

			logger.info("Key Pair: " + statusMessages);
			logger.info("Discovery Ended: Key Pair");

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONArray parseResult(JSONObject result, String region, String accountId) {

		JSONArray keyPairList = new JSONArray();

		// A missing keySet means the region has no key pairs, and an empty array is returned.
		JSONObject keySet = result.getJSONObject("DescribeKeyPairsResponse").optJSONObject("keySet");

		if (null == keySet) {
			return keyPairList;
		}

		processJSONByPath(keySet, keyPathsToCheck);
		JSONArray keyItems = keySet.getJSONArray("item");
		for (Object temp : keyItems) {
			JSONObject keyObj = (JSONObject) temp;

			keyObj.put("ownerId", accountId);
			keyObj.put("region", region);

			// keyName feeds both resourceName and the generated id, while resourceId takes
			// keyPairId; a key pair lacking either field throws.
			String keyPairName = keyObj.getString("keyName");
			keyObj.put("resourceId", keyObj.getString("keyPairId"));
			keyObj.put("resourceName", keyPairName);

			String awsGenId = new AwsUniqueIdBuilder()

					.withAccountId(accountId)

					.withRegion(region)

					.withService("ec2")

					.withResourceType("key-pair")
					.withResourceName(keyPairName)
					
					.withType(0)
					
					.build();
			
			keyObj.put("awsGenId", awsGenId);
			extractAndSetTags(keyObj);
			keyPairList.put(keyObj);
		}

		return keyPairList;
	}
}
