/*
 * Lists the tags on one KMS key through the ListResourceTags call and returns them as a JSON
 * array. discoverResources builds and signs the request, executes it and hands the response to
 * parseResult, which runs the shared processJSONByPath step on the Tags path before reading it.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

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

public class KeyTagDiscoverer {

	private static final Logger LOGGER = LoggerFactory.getLogger(KeyTagDiscoverer.class);

	private final List<String> keyPathsToCheck = Collections.singletonList("Tags");

	/**
	 * Same request shape as the other KMS key calls: region-specific endpoint, TrentService target
	 * header, JSON 1.1 content type and only KeyId in the body.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String keyArn) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.ListResourceTags.name());
		request.setHeader("Content-Type", "application/x-amz-json-1.1");

		JSONObject body = new JSONObject();
		body.put("KeyId", keyArn);
		request.setJsonStringAsPayload(body.toString());

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(KmsConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	public JSONArray discoverResources(AwsDiscovererContext context,String region, String arn) {
		JSONObject result;
		// Starts as an empty array, so a failed call, a null response or any later exception still
		// returns an empty array.
		JSONArray tagSet = new JSONArray();
		String serviceEndpoint = KmsConstants.ENDPOINT;
		try {
			AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, arn);
			try {
				result = context.getHttpClient().execute(request);
				Objects.requireNonNull(result);
			} catch (InterruptedException | RuntimeException e) {
				ErrorUtil.printExceptionMessage(e, KmsConstants.SERVICE_SIGNING_NAME, region, KmsConstants.Actions.ListResourceTags.name());
				return tagSet;
			}
			tagSet = parseResult(result);
		} catch (Exception e) {
			LOGGER.error("Failure while discovering resources.", e);
		}
		return tagSet;
	}

	public JSONArray parseResult(JSONObject result) {
		if (result != null) {
			AwsResourceDiscoverer.processJSONByPath(result, keyPathsToCheck);
			// optJSONArray gives null when the response has no Tags array, so callers can receive
			// null here as well as an empty array.
			return result.optJSONArray("Tags");
		}
		return new JSONArray();
	}
}
