/*
 * Lists CloudFront distributions page by page using Marker pagination, one request at a time. Each
 * page's summaries are tagged and handed straight to distributionDetailDiscoverer. It fetches
 * every distribution's detail before the next page is requested. discoverResources never writes to
 * dataQueue; results leave only through the detail discoverer. The loop stops when a page is not
 * truncated or a request fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudfront;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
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

public class DistributionDiscoverer extends AwsResourceDiscoverer
{
	/**
	 * Paths handed to processJSONByPath in parseResult, relative to the Items object, starting at
	 * DistributionSummary itself.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList(
			"DistributionSummary",
			"DistributionSummary.Aliases.Items",
			"DistributionSummary.AliasICPRecordals",
			"DistributionSummary.CacheBehaviors.Items",
			"DistributionSummary.CacheBehaviors.Items.AllowedMethods.CachedMethods.Items",
			"DistributionSummary.CacheBehaviors.Items.AllowedMethods.Items",
			"DistributionSummary.CacheBehaviors.Items.ForwardedValues.Cookies.WhitelistedNames.Items",
			"DistributionSummary.CacheBehaviors.Items.ForwardedValues.Headers.Items",
			"DistributionSummary.CacheBehaviors.Items.ForwardedValues.QueryStringCacheKeys.Items",
			"DistributionSummary.CacheBehaviors.Items.FunctionAssociations.Items",
			"DistributionSummary.CacheBehaviors.Items.LambdaFunctionAssociations.Items",
			"DistributionSummary.CacheBehaviors.Items.TrustedKeyGroups.Items",
			"DistributionSummary.CacheBehaviors.Items.TrustedSigners.Items",
			"DistributionSummary.CustomErrorResponses.Items",
			"DistributionSummary.DefaultCacheBehavior.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.AllowedMethods.CachedMethods.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.AllowedMethods.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.ForwardedValues.Cookies.WhitelistedNames.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.ForwardedValues.Headers.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.ForwardedValues.QueryStringCacheKeys.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.FunctionAssociations.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.LambdaFunctionAssociations.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.TrustedKeyGroups.Items",
			"DistributionSummary.DefaultCacheBehavior.Items.TrustedSigners.Items",
			"DistributionSummary.OriginGroups.Items",
			"DistributionSummary.OriginGroups.Items.FailoverCriteria.StatusCodes.Items",
			"DistributionSummary.OriginGroups.Items.Members.Items",
			"DistributionSummary.Origins.Items",
			"DistributionSummary.Origins.Items.CustomHeaders.Items",
			"DistributionSummary.Origins.Items.CustomOriginConfig.OriginSslProtocols.Items"
			);
	/**
	 * One instance is shared by every page of every call to discoverResources.
	 */
	DistributionDetailDiscoverer distributionDetailDiscoverer = new DistributionDetailDiscoverer();
	
	public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker) throws URISyntaxException
	{
		String endPoint = serviceEndpoint.replace("${VERSION}", CloudFrontConstants.API_VERSION);
		endPoint = endPoint.replace("${METHOD}", CloudFrontConstants.Actions.distribution.name());

		AwsHttpRequest request = new AwsHttpRequest(endPoint, "GET");

		request.setQueryParameter("MaxItems", String.valueOf(100));
		if(marker != null && !marker.isEmpty()) {
			request.setQueryParameter("Marker",marker);
		}
		
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("cloudfront", "us-east-1", context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: CloudFront Distributions");

		String serviceEndpoint = CloudFrontConstants.ENDPOINT;
		try {
			ArrayList<String> statusMessages = new ArrayList<>();
			// Starts true so the first page is fetched with a null marker; it turns false on the
			// last page or on a failure.
			boolean hasMarker = true;
			String marker = null;
			
			while (hasMarker) {
				AwsHttpRequest request = buildRequest(context,serviceEndpoint, marker);
				// The task goes to the executor, but get() blocks at once, so pages are still
				// fetched in sequence.
				Future<JSONObject> resultFuture = context.getExecutorService()
						.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
				
				JSONObject result;
				try {
					result = resultFuture.get();
					Objects.requireNonNull(result);
				}catch(InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, "cloudfront", "us-east-1", CloudFrontConstants.Actions.ListDistributions.name());
					hasMarker = false;
					continue;
				}
				
				JSONArray distList = parseResult(result, context.getAccount().getAccountId());
				// Details for every distribution on this page are fetched synchronously before the
				// next page request.
				distributionDetailDiscoverer.discoverDistributionDetail(context,distList);
				// A missing IsTruncated reads as false through optBoolean and ends the loop.
				if (result.getJSONObject("DistributionList").optBoolean("IsTruncated")) {
					marker = result.getJSONObject("DistributionList").optString("NextMarker");
				} else {
					marker = null;
					hasMarker = false;
				}
				// One count per page, e.g. "Count: 100" for a full page.
				statusMessages.add("Count: " + distList.length());
			}
			logger.info("Cloud Front Distributions: " + statusMessages);
			logger.info("Discovery Ended: Cloud Front Distributions");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}
	
	/**
	 * Turns one page into an array of summaries, each given resourceName, resourceId, awsGenId
	 * from its ARN, ownerId and the fixed "aws-global" region.
	 */
	public JSONArray parseResult(JSONObject result, String ownerId) {
		JSONArray distributionList = new JSONArray();
		JSONObject distributionSet = result.getJSONObject("DistributionList").optJSONObject("Items");
		// A page without Items, as for an account with no distributions, yields an empty array,
		// which still goes to the detail discoverer and counts 0.
		if (null == distributionSet) {
			return distributionList;
		}
		processJSONByPath(distributionSet, keyPathsToCheck);
		JSONArray distributionItems = distributionSet.getJSONArray("DistributionSummary");
		for (Object temp : distributionItems) {
			JSONObject distObj = (JSONObject) temp;
			distObj.put("resourceName", distObj.getString("Id"));
			distObj.put("resourceId", distObj.getString("Id"));
			distObj.put("awsGenId", distObj.getString("ARN"));
			distObj.put("ownerId", ownerId);
			distObj.put("region", "aws-global");
			distributionList.put(distObj);
		}
		return distributionList;
	}

}
