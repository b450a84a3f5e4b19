/*
 * Fetches the full configuration of each CloudFront distribution, one at a time, with a
 * synchronous GET. The list of distributions comes from the caller. Each response's Distribution
 * object is tagged with id, an ARN-based awsGenId, owner and a fixed global region. It then goes
 * to a new DistributionProcessor instead of a data queue. discoverResources has an empty body, so
 * work starts only through discoverDistributionDetail. A failure on one distribution is logged and
 * the loop moves on to the next.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudfront;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.cloudfront.DistributionProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionDetailDiscoverer extends AwsResourceDiscoverer
{
	/**
	 * Paths handed to processJSONByPath in parseResult, all relative to the Distribution object of
	 * a response.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList(
			"DistributionConfig.Aliases.Items",
			"DistributionConfig.AliasICPRecordals",
			"DistributionConfig.CacheBehaviors.Items",
			"DistributionConfig.CacheBehaviors.Items.AllowedMethods.CachedMethods.Items",
			"DistributionConfig.CacheBehaviors.Items.AllowedMethods.Items",
			"DistributionConfig.CacheBehaviors.Items.ForwardedValues.Cookies.WhitelistedNames.Items",
			"DistributionConfig.CacheBehaviors.Items.ForwardedValues.Headers.Items",
			"DistributionConfig.CacheBehaviors.Items.ForwardedValues.QueryStringCacheKeys.Items",
			"DistributionConfig.CacheBehaviors.Items.FunctionAssociations.Items",
			"DistributionConfig.CacheBehaviors.Items.LambdaFunctionAssociations.Items",
			"DistributionConfig.CacheBehaviors.Items.TrustedKeyGroups.Items",
			"DistributionConfig.CacheBehaviors.Items.TrustedSigners.Items",
			"DistributionConfig.CustomErrorResponses.Items",
			"DistributionConfig.DefaultCacheBehavior.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.AllowedMethods.CachedMethods.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.AllowedMethods.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.ForwardedValues.Cookies.WhitelistedNames.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.ForwardedValues.Headers.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.ForwardedValues.QueryStringCacheKeys.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.FunctionAssociations.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.LambdaFunctionAssociations.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.TrustedKeyGroups.Items",
			"DistributionConfig.DefaultCacheBehavior.Items.TrustedSigners.Items",
			"DistributionConfig.OriginGroups.Items",
			"DistributionConfig.OriginGroups.Items.FailoverCriteria.StatusCodes.Items",
			"DistributionConfig.OriginGroups.Items.Members.Items",
			"DistributionConfig.Origins.Items",
			"DistributionConfig.Origins.Items.CustomHeaders.Items",
			"DistributionConfig.Origins.Items.CustomOriginConfig.OriginSslProtocols.Items"
			);
	
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String distId) throws URISyntaxException
	{
		String endPoint = serviceEndpoint.replace("${VERSION}", CloudFrontConstants.API_VERSION);
		endPoint = endPoint.replace("${METHOD}", CloudFrontConstants.Actions.distribution.name()+"/"+distId);

		AwsHttpRequest request = new AwsHttpRequest(endPoint, "GET");
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("cloudfront", "us-east-1", context.getAccount().getCredential()));
		return request;
	}

	/**
	 * Empty body: calling this discovers nothing and writes nothing to dataQueue.
	 */
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		
	}
	/**
	 * Each element must be a JSONObject with a string Id; otherwise getString or the cast throws,
	 * the outer catch logs it, and only that element is skipped.
	 */
	public void discoverDistributionDetail(AwsDiscovererContext context, JSONArray distributionList)
	{
		logger.info("Discovery Started: CloudFront Distribution Detail");

		String serviceEndpoint = CloudFrontConstants.ENDPOINT;
		for (Object dist : distributionList) {
			try {
				// Created anew for each distribution, so each log line shows a single entry.
				ArrayList<String> statusMessages = new ArrayList<String>();
				AwsHttpRequest request = buildRequest(context,serviceEndpoint,((JSONObject)dist).getString("Id"));
				JSONObject result;
				try {
					// Runs on the calling thread rather than through the executor, so
					// distributions are fetched strictly one after another.
					result = context.getHttpClient().execute(request);
					Objects.requireNonNull(result);
				}catch(InterruptedException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, "cloudfront", "us-east-1", CloudFrontConstants.Actions.GetDistribution.name());
					handleForUnknownHostException(e);
					continue;
				}
				JSONObject distDetail = parseResult(result, context.getAccount().getAccountId());
				addAwsParams(distDetail, AwsResources.DISTRIBUTIONS, context.getAccount().getId());
				DistributionProcessor processor = new DistributionProcessor();
				processor.processResource(distDetail);
				// Count here is the number of top-level keys in distDetail, not a number of
				// distributions.
				statusMessages.add("Region: us-east-1"+"Count: "+distDetail.length());
				// Both log lines are written once per distribution, inside the loop.
				logger.info("CloudFront Distribution Details: " + statusMessages);
				logger.info("Discovery Ended: CloudFront Distribution Details");
			} catch (Exception e) {
				logger.error("Failure while discovering resources.", e);
			}}
	}
	
	/**
	 * Returns the Distribution object itself, changed in place, or a new empty object when that
	 * object has no keys.
	 */
	public JSONObject parseResult(JSONObject result, String accountId) {
			JSONObject keySet = new JSONObject();
			JSONObject distDetailSet = result.optJSONObject("Distribution");
			if (distDetailSet.isEmpty()) {
				return keySet;
			}
			processJSONByPath(distDetailSet, keyPathsToCheck);
			// resourceName and resourceId both take the distribution Id, while awsGenId takes the
			// ARN as given.
			distDetailSet.put("resourceName", distDetailSet.getString("Id"));
			distDetailSet.put("resourceId", distDetailSet.getString("Id"));
			distDetailSet.put("awsGenId", distDetailSet.getString("ARN"));
			distDetailSet.put("ownerId", accountId);
			// The region is fixed to "aws-global" instead of taken from the request.
			distDetailSet.put("region","aws-global");
			return distDetailSet;
	}


}
