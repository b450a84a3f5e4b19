/*
 * Reads the EC2 account attributes of each region with one unpaged DescribeAccountAttributes call
 * per region and queues each attribute as a resource. discoverResources first submits every
 * region's request to the context's executor and then collects the results in the same order. A
 * failed region is logged and skipped. parseResult adds the region, owner and a generated id to
 * each attribute before it is queued.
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

public class AccountAttributeDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths given to processJSONByPath so that accountAttributeSet.item can then be read as an
	 * array.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.attributeValueSet.item");

	/**
	 * Builds one signed GET request for the region. It has no page parameters, so each region is
	 * fetched with a single call.
	 */
	private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region) throws URISyntaxException {
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		final AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeAccountAttributes.name());
		request.setQueryParameter("Version", Ec2Constants.API_VERSION);

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(Ec2Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: Account Attribute");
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
			// Futures are paired with regions by position, so getRegions() must return the regions
			// in the same order in both loops.
			for (final String region : context.getAccount().getRegions()) {
				final JSONObject result;
				try {
					result = resultFuturesList.get(idx++).get();
					Objects.requireNonNull(result);
				} catch (InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, Ec2Constants.SERVICE_SIGNING_NAME, region, Ec2Constants.Actions.DescribeAccountAttributes.name());
					// A skipped region adds no status message, so the logged list can be shorter
					// than the region list.
					continue; //Skip adding to data queue
				}

				// Called outside the inner try, so a JSON error in parsing, such as a missing
				// attributeName, ends discovery for all later regions.
				final JSONArray attributeList = parseResult(result, region, context.getAccount().getAccountId());
				for (int i = 0; i < attributeList.length(); i++) {
					final JSONObject resource = attributeList.getJSONObject(i);
					addAwsParams(resource, AwsResources.ACCOUNT_ATTRIBUTE, context.getAccount().getId());
					dataQueue.add(resource);
				}
				statusMessages.add("Region: " + region + " Count: " + attributeList.length());
			}
			logger.info("Account Attribute: " + statusMessages);
			logger.info("Discovery Ended: Account Attribute");
		} catch (final Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * The attribute name is used as resourceName and as the name in the generated id; no
	 * resourceId is set. A response without accountAttributeSet gives an empty array.
	 */
	public JSONArray parseResult(final JSONObject result, final String region, final String accountId) {
		final JSONArray accountAttributeList = new JSONArray();
		final JSONObject attributeSet = result.getJSONObject("DescribeAccountAttributesResponse").optJSONObject("accountAttributeSet");
		if (null == attributeSet) {
			return accountAttributeList;
		}
		processJSONByPath(attributeSet, this.keyPathsToCheck);
		final JSONArray attributeSetItems = attributeSet.getJSONArray("item");
		for (final Object temp : attributeSetItems) {
			final JSONObject attributeObj = (JSONObject) temp;
			attributeObj.put("region", region);
			attributeObj.put("ownerId", accountId);
			final String attrName = attributeObj.getString("attributeName");
			attributeObj.put("resourceName", attrName);
			final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService(Ec2Constants.SERVICE_SIGNING_NAME)
					.withResourceType("account-attribute").withResourceName(attrName).build();
			attributeObj.put("awsGenId", awsGenId);
			// An attribute with no value set gets emptyItemArray() in its place.
			if (null == attributeObj.optJSONObject("attributeValueSet")) { //NO I18N
				attributeObj.put("attributeValueSet", emptyItemArray());
			}
			accountAttributeList.put(attributeObj);
		}
		return accountAttributeList;
	}
}
