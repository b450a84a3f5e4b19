/*
 * Asks KMS for the rotation status of one key and returns the response object unchanged.
 * discoverResources builds a signed GetKeyRotationStatus request with buildRequest, executes it
 * and passes the result through parseResult, which only swaps null for an empty object.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Objects;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyRotationStatusDiscoverer {

	private static final Logger LOGGER = LoggerFactory.getLogger(KeyRotationStatusDiscoverer.class);

	/**
	 * The key identifier is the only body field; the region fills both the endpoint template and
	 * the signing scope.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String keyArn) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.GetKeyRotationStatus.name());
		request.setHeader("Content-Type", "application/x-amz-json-1.1");

		JSONObject body = new JSONObject();
		body.put("KeyId", keyArn);
		request.setJsonStringAsPayload(body.toString());

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(KmsConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	/**
	 * Callers get an empty object when the call fails or returns null. They get null when building
	 * the request or parsing throws, because statusSet is assigned only after a successful parse.
	 */
	public JSONObject discoverResources(AwsDiscovererContext context,String region, String arn) {
		JSONObject result;
		JSONObject statusSet = null;
		String serviceEndpoint = KmsConstants.ENDPOINT;
		try {
			AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, arn);
			try {
				result = context.getHttpClient().execute(request);
				Objects.requireNonNull(result);
			} catch (InterruptedException | RuntimeException e) {
				ErrorUtil.printExceptionMessage(e, KmsConstants.SERVICE_SIGNING_NAME, region, KmsConstants.Actions.GetKeyRotationStatus.name());
				return new JSONObject();
			}
			statusSet= parseResult(result);
		} catch (Exception e) {
			LOGGER.error("Failure while discovering resources.", e);
		}
		return statusSet;
	}

	public JSONObject parseResult(JSONObject result) {
		if (result != null) {
			return result;
		}
		return new JSONObject();
	}
}
