/*
 * Lists every bucket of the account with one synchronous GET to the global S3 endpoint, signed for
 * us-east-1. Each bucket goes straight to a BucketsProcessor rather than the data queue. Before
 * processing, each bucket gets the response's owner id and display name, the account id, a fixed
 * aws-global region and generated ids. LocationDiscoverer runs with the same context and queue
 * only after the listing succeeds.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.s3;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.s3.BucketsProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BucketsDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Path given to processJSONByPath before the Bucket array is read.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList("Buckets.Bucket");

	/**
	 * Gets Owner Details, List All Buckets of the account
	 */
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: List Buckets");

		String serviceEndpoint = "https://s3.amazonaws.com";
		AwsResourceProcessor processor = new BucketsProcessor();
		// Signing region for the global endpoint; each bucket record still gets aws-global as its
		// region.
		String region = "us-east-1";
		try {
			AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "GET");
			request.setQueryParameter("Version", "2006-03-01");
			request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

			JSONObject result;
			try {
				result = context.getHttpClient().execute(request);
				Objects.requireNonNull(result);
			}catch(InterruptedException | RuntimeException e) {
				ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.ListBuckets.name());
				return;
			}

			JSONArray bucketList = parseResult(result,context.getAccount().getAccountId());
			for (Object obj : bucketList) {
				JSONObject bucket = (JSONObject) obj;
				addAwsParams(bucket, AwsResources.BUCKETS, context.getAccount().getId());
				// Each enriched bucket is processed immediately, one at a time.
				processor.processResource(bucket);
			}
			logger.info("Buckets: " + bucketList.length());
			logger.info("Discovery Ended: List Buckets");

			new LocationDiscoverer().discoverResources(context, dataQueue);

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns null for a null response, and an empty array when Buckets is missing or empty.
	 */
	public JSONArray parseResult(JSONObject result,String accountId) {
		if (null == result) {
			return null;
		}
		JSONObject bucketObj = result.optJSONObject("ListAllMyBucketsResult");
        // opt returns null for a missing key, and String.valueOf turns that into the text "null",
        // which is then stored on every bucket.
        String ownerID=String.valueOf(bucketObj.getJSONObject("Owner").opt("ID"));
        String ownerName=String.valueOf(bucketObj.getJSONObject("Owner").opt("DisplayName"));
        processJSONByPath(bucketObj, keyPathsToCheck);
		JSONObject bucketSet = bucketObj.optJSONObject("Buckets");

		if(bucketSet==null||bucketSet.isEmpty()){
			return new JSONArray();
		}
		JSONArray bucketList = bucketSet.optJSONArray("Bucket");
		for (Object temp : bucketList) {
			JSONObject bucket = (JSONObject) temp;
			String name=bucket.optString("Name");
			String awsGenId  = new AwsUniqueIdBuilder()
					.withAccountId("")
					.withService("s3")
					.withResourceType("")
					.withResourceName(name)
					.build();
            bucket.put("resourceId",name);
            bucket.put("resourceName",name);
            bucket.put("awsGenId",awsGenId);
            bucket.put("ID",ownerID);
            // ownerId holds the caller's account id, while ID holds the owner id from the
            // response.
            bucket.put("ownerId",accountId);
            bucket.put("region","aws-global");
            bucket.put("DisplayName",ownerName);
            // Built from the account id only, so every bucket in one listing carries the same
            // awsGenId_AccPAB value.
            String awsGenId_AccPAB  = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withService("s3")
                    .withResourceType(S3Constants.Actions.publicAccessBlock.name())
                    .withResourceName("")
                    .withCustomPrefix(true)
                    .build();
            bucket.put("awsGenId_AccPAB",awsGenId_AccPAB);
        }
		return bucketList;
	}

}
