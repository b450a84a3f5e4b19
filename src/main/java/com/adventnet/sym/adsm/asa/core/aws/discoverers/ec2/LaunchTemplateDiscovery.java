/*
 * Lists EC2 launch templates in every configured region, following page tokens, and queues each
 * template after adding ids and tags. Each round of discoverResources submits one
 * DescribeLaunchTemplates request per region still in regionsMap, which maps a region to its next
 * page token, then reads the futures back in the same map order. A region whose page has no
 * further token, or whose request fails, is dropped after the round, and the loop ends when the
 * map is empty. parseResult sets region, resource id and name, owner and a generated id on each
 * template.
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

public class LaunchTemplateDiscovery extends AwsResourceDiscoverer {
	/**
	 * Paths passed to processJSONByPath, relative to the launchTemplates object.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.tagSet.item");

	public LaunchTemplateDiscovery() {
		super();
	}

	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region,
			String nextToken) throws URISyntaxException {
		serviceEndpoint = serviceEndpoint.replace("${REGION}", region);

		AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeLaunchTemplates.name());
		request.setQueryParameter("Version", "2016-11-15");
		// At most 200 templates are asked for per page; more come back through NextToken in later
		// rounds.
		request.setQueryParameter("MaxResults", String.valueOf(200));

		// The first round passes the null value stored for every region, so no NextToken parameter
		// is sent.
		if (nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}

		request.setAuthorizationPolicy(
				new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Launch Template");
		final String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";

		JSONObject result;
		JSONArray templateList;
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();

		try {
			// A null value means the first page; a token means the next page to fetch for that
			// region.
			HashMap<String, String> regionsMap = new HashMap<String, String>();
			context.getAccount().getRegions().forEach(region -> {
				regionsMap.put(region, null);
			});

			// Removal is deferred to this list because deleting from regionsMap while iterating
			// its entry set would throw ConcurrentModificationException; setValue on an entry is
			// allowed because it is not a structural change.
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
				// The map is not structurally changed between the submit loop and this loop, so
				// both iterate in the same order and idx matches each future to its region.
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(),
								Ec2Constants.Actions.DescribeLaunchTemplates.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					templateList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

					for (int i = 0; i < templateList.length(); i++) {
						JSONObject resource = templateList.getJSONObject(i);
						addAwsParams(resource, AwsResources.LAUNCH_TEMPLATE, context.getAccount().getId());

						dataQueue.add(resource);
					}

					// optString yields an empty string when nextToken is absent. Example: with
					// regions a and b, if a returns token t1 and b none, b is removed and the next
					// round sends only a's request with NextToken t1.
					String nextToken = result.getJSONObject("DescribeLaunchTemplatesResponse").optString("nextToken");
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}

					// Added once per page, so a region read over three pages shows three lines,
					// each with that page's count.
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + templateList.length());
				}

				// Cleared so that the next round's futures are indexed from 0 again.
				resultFuturesList.clear();
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}

			logger.info("Launch Template: " + statusMessages);
			logger.info("Discovery Ended: Launch Template");

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONArray parseResult(JSONObject result, String region, String accountId) {
		JSONArray templateList = new JSONArray();

		JSONObject templateSet = result.getJSONObject("DescribeLaunchTemplatesResponse").optJSONObject("launchTemplates");

		if (null == templateSet) {
			return templateList;
		}

		processJSONByPath(templateSet, keyPathsToCheck);
		JSONArray templateItems = templateSet.getJSONArray("item");
		for (Object temp : templateItems) {
			JSONObject templateObj = (JSONObject) temp;

			templateObj.put("region", region);
			// createdBy is an ARN whose fifth colon-separated part is the account:
			// "arn:aws:iam::123456789012:user/x" splits into arn, aws, iam, an empty part,
			// 123456789012 and user/x, so index 4 is the account. A value with fewer parts throws
			// and ends discovery through the outer catch.
			String ownerId = templateObj.getString("createdBy").split(":")[4];
			String ltId = templateObj.getString("launchTemplateId");

			templateObj.put("resourceId", ltId);
			templateObj.put("resourceName", templateObj.getString("launchTemplateName"));

			// The generated id uses the creator's account taken from the ARN, while the ownerId
			// field set below is the discovering account.
			String awsGenId = new AwsUniqueIdBuilder()

					.withAccountId(ownerId)

					.withRegion(region)

					.withService("ec2")

					.withResourceType("launch-template")
					.withResourceName(ltId)
					
					.withType(0)
					
					.build();

			templateObj.put("awsGenId", awsGenId);
			templateObj.put("ownerId", accountId);
			extractAndSetTags(templateObj);
			templateList.put(templateObj);
		}

		return templateList;
	}
}
