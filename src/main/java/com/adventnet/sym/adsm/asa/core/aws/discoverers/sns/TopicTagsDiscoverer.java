/*
 * Fetches the tags of one SNS topic with a signed ListTagsForResource POST and returns them as a
 * JSON array. discoverResources builds the request through buildRequest, runs it synchronously on
 * the context's HTTP client, and passes the response to parseResult, which reads
 * ListTagsForResourceResponse.ListTagsForResourceResult.Tags.member. A failed or null HTTP call
 * gives an empty array, while any other exception is logged and gives null.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sns;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicTagsDiscoverer
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TopicTagsDiscoverer.class);

	/**
	 * Path handed to processJSONByPath on the Tags object before its "member" entry is read as an
	 * array.
	 */
	private final List<String> keyPathsToCheck = Collections.singletonList("member");

	private static AwsHttpRequest buildRequest(
		AwsDiscovererContext context,
		String serviceEndpoint,
		String region,
		String topicArn
	) throws URISyntaxException {
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint,"POST");
		request.setQueryParameter("Action", SNSConstants.Actions.ListTagsForResource.name());
		request.setQueryParameter("Version", "2010-03-31");
		request.setQueryParameter("ResourceArn", topicArn);

		request.setAuthorizationPolicy(
			new AwsAuthorizationPolicy(
				"sns",
				region,
				context.getAccount().getCredential()
			)
		);

		return request;
	}

	public JSONArray discoverResources(AwsDiscovererContext context, String region, String arn)
	{
		JSONArray tagSet = null;
		String serviceEndpoint = "https://sns.${REGION}.amazonaws.com";

		try
		{
			final AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, arn);
			JSONObject result;

			try
			{
				result = context.getHttpClient().execute(request);
				// A null response becomes a NullPointerException, so it takes the same empty-array
				// path as a failed call.
				Objects.requireNonNull(result);
			}
			catch (InterruptedException | RuntimeException e)
			{
				ErrorUtil.printExceptionMessage(e, "sns", region, SNSConstants.Actions.ListTagsForResource.name());
				return new JSONArray();
			}

			tagSet = parseResult(result);
		}
		catch (Exception e)
		{
			// Reached on URI or parsing errors; tagSet is still null here, so the caller gets null
			// rather than an empty array.
			LOGGER.error("Failure while discovering resources.", e);
		}

		return tagSet;
	}

	public JSONArray parseResult(JSONObject result)
	{
		final JSONObject tagListObj = result.getJSONObject("ListTagsForResourceResponse")
			.optJSONObject("ListTagsForResourceResult")
			.optJSONObject("Tags");

		if (tagListObj != null)
		{
			AwsResourceDiscoverer.processJSONByPath(tagListObj, keyPathsToCheck);
			JSONArray tags = tagListObj.optJSONArray("member");
			return tags == null ? new JSONArray() : tags;
		}

		return new JSONArray();
	}
}
