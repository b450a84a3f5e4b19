/*
 * Fetches the default key policy of each KMS key in a region and turns every policy statement into
 * its own resource record. discoverPolicy walks the caller's key list, builds a signed
 * GetKeyPolicy request per key with buildRequest, executes it through the context's HTTP client
 * and hands the response to parseResult. Each statement record gets the common AWS fields from
 * addAwsParams and goes straight to a new KeyPolicyProcessor. A failure on one key is logged and
 * the loop moves on to the next key.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.kms;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.kms.KeyPolicyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyPolicyDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Paths handed to processJSONByPath before the statements are read; Statement must end up as a
	 * JSON array or getJSONArray below throws.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("Statement", "Statement.Action", "Statement.Resource");

	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String keyArn) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", "TrentService." + KmsConstants.Actions.GetKeyPolicy.name());
		request.setHeader("Content-Type", "application/x-amz-json-1.1");

		JSONObject body = new JSONObject();
		body.put("KeyId", keyArn);
		body.put("PolicyName", "default");
		request.setJsonStringAsPayload(body.toString());

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(KmsConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
	}

	/**
	 * Each element of keyList must be a JSONObject with KeyId and KeyArn strings: KeyId goes into
	 * the request, and parseResult uses KeyArn for the Arn field and KeyId for the unique id.
	 */
	public void discoverPolicy(AwsDiscovererContext context,String region, JSONArray keyList) {
		logger.info("Discovery Started: KMS Policies");

		String serviceEndpoint = KmsConstants.ENDPOINT;
		for (Object key : keyList) {
			try {
				JSONObject result;
				ArrayList<String> statusMessages = new ArrayList<>();
				AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, ((JSONObject) key).getString("KeyId"));
				try {
					result = context.getHttpClient().execute(request);
					// A null response becomes an exception here, so it takes the same log-and-skip
					// path as a failed call.
					Objects.requireNonNull(result);
				} catch (InterruptedException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, KmsConstants.SERVICE_SIGNING_NAME, region, KmsConstants.Actions.GetKeyPolicy.name());
					handleForUnknownHostException(e);
					continue;
				}
				// Parsing errors, such as a missing Statement or Id, reach the outer catch, which
				// logs them and moves to the next key.
				JSONArray policy = parseResult(result, region, (JSONObject)key, context.getAccount().getAccountId());
				for (int i = 0; i < policy.length(); i++) {
					JSONObject resource = policy.getJSONObject(i);
					addAwsParams(resource, AwsResources.KEY_POLICY, context.getAccount().getId());
					new KeyPolicyProcessor().processResource(resource);
				}
				statusMessages.add("Region: " + region + "Count: " + policy.length());

				logger.info("KMS Policy: " + statusMessages);
				logger.info("Discovery Ended: KMS Policy");
			} catch (Exception e) {
				logger.error("Failure while discovering resources.", e);

			}
		}
	}

	/**
	 * An empty response gives an empty array. Otherwise the Policy field, a JSON document held as
	 * a string, is parsed, and the JSONObject constructor throws if it is not valid JSON.
	 */
	public JSONArray parseResult(JSONObject result, String region, JSONObject key, String accountId) {
		JSONArray policyList = new JSONArray();
		if (result.isEmpty()) {
			return policyList;
		}

		String pol = result.optString("Policy");
		JSONObject policyDocumentJson = new JSONObject(pol);
		AwsResourceDiscoverer.processJSONByPath(policyDocumentJson, keyPathsToCheck);
		JSONArray statementList = policyDocumentJson.getJSONArray("Statement");

		// One entry per policy statement, numbered from 1 for the unique id
		int idx = 0;
		for (Object temp : statementList) {
			idx++;
			JSONObject statementObj = (JSONObject)temp;
			JSONObject policyDetailSet = new JSONObject();

			String id = policyDocumentJson.getString("Id");
			policyDetailSet.put("PolicyId", id);
			policyDetailSet.put("PolicyDocument", policyDocumentJson);
			policyDetailSet.put("Arn", key.getString("KeyArn"));
			policyDetailSet.put("Effect", statementObj.getString("Effect"));

			// optJSONArray yields null when Action is absent or not an array, and putting null
			// leaves the key out, so that record has no Action; Resource below works the same way.
			JSONArray jsonArray = statementObj.optJSONArray("Action");
			policyDetailSet.put("Action", jsonArray);

			JSONArray resourceArray = statementObj.optJSONArray("Resource");
			policyDetailSet.put("Resource", resourceArray);

			if(statementObj.has("Sid")){
				policyDetailSet.put("Sid", statementObj.getString("Sid"));
			}

			// Only object-form principals are kept; a plain string principal such as "*" is not a
			// JSONObject, so the record gets no Principal key.
			JSONObject principalObj = statementObj.optJSONObject("Principal");
			if (principalObj != null) {
				policyDetailSet.put("Principal", principalObj);
			}
			JSONObject conditionObj = statementObj.optJSONObject("Condition");
			if (conditionObj != null) {
				policyDetailSet.put("Condition", conditionObj);
			}

			policyDetailSet.put("region", region);
			policyDetailSet.put("ownerId", accountId);

			// The id combines account, region, service, type, KeyId and the statement's position.
			// For example, the third statement of a key gets qualifier 3, so each statement of the
			// same key gets its own id.
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("kms").withResourceType("KeyPolicy").withResourceName(key.getString("KeyId")).withQualifier(idx).build();
			policyDetailSet.put("awsGenId", awsGenId);
			policyList.put(policyDetailSet);
		}

		return policyList;
	}

}
