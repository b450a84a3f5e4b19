/*
 * Produces one record per server-side encryption rule of each S3 bucket in the AwsS3Buckets table.
 * One signed encryption GET per bucket is submitted to the executor, and responses are then
 * collected in the same order. Each rule object from a response gets generated ids, bucket name
 * and region. It is stamped with account parameters and queued under ENCRYPTION, so a bucket with
 * several rules yields several records. Every failed request skips its bucket entirely.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncryptionDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Path passed to processJSONByPath before the Rule array is read.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList("ServerSideEncryptionConfiguration.Rule");

	/**
	 * Gets Bucket Encryption
	 */
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Get Bucket Encryption");
		String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
		List<Future<JSONObject>> responseFutures = new ArrayList<>();
		// Future index for the collecting loop; it ends equal to the bucket count, which is
		// logged.
		int globalCount = 0;

		try {
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			// An empty result, including after a failed query, ends the run with an error log.
			Map<String, String> bucketsDetail = getBucketsDetail();
			if (!bucketsDetail.isEmpty()) {
				for (Entry<String, String> entry : bucketsDetail.entrySet()) {
					String bucketName = entry.getKey();
					String region = entry.getValue();
					// The bucket name and its stored region fill the URL, and the same region is
					// used to sign the request.
					String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
					request.setQueryParameter(S3Constants.Actions.encryption.name(), "");
					request.setQueryParameter("Version", "2006-03-01");
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));
					// All requests are queued first so they run concurrently; results are awaited
					// only in the next loop.
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}
				// Same map, same iteration order, so entry n is paired with future n.
				for (Entry<String, String> entry : bucketsDetail.entrySet()) {
					String bucketName = entry.getKey();
					String region = entry.getValue();
					JSONObject result;
					try {
						// globalCount++ is evaluated before get() can throw, so a failure never
						// shifts later buckets onto the wrong future.
						result = responseFutures.get(globalCount++).get();
						Objects.requireNonNull(result);
					}catch(InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.encryption.name());
						continue;
					}

					JSONArray rules = parseResult(result, region,context.getAccount().getAccountId(),bucketName);
					// Each rule becomes its own queued record.
					for (Object obj : rules) {
						JSONObject encryptionRules = (JSONObject) obj;
						addAwsParams(encryptionRules, AwsResources.ENCRYPTION, context.getAccount().getId());
						dataQueue.add(encryptionRules);
					}
				}
				statusMessages.add("Global Count: " + globalCount);
				responseFutures.clear();
			}else{
				logger.error("No buckets available");
			}
			logger.info("Bucket Encryption: " + statusMessages);
			logger.info("Discovery Ended: Get Bucket Encryption");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}


	/**
	 * Mutates the rule objects inside result and returns the Rule array itself.
	 */
	public JSONArray parseResult(JSONObject result,String region, String accountId, String bucketName) {
		processJSONByPath(result, keyPathsToCheck);
		// getJSONObject and getJSONArray throw if the path is absent; that exception reaches the
		// outer catch of discoverResources and ends the run.
		JSONArray rules = result.getJSONObject("ServerSideEncryptionConfiguration").getJSONArray("Rule");
		// Per-bucket rule qualifier starting at 1; two rules get qualifiers 1 and 2, keeping their
		// awsGenIds distinct.
		int i=1;
		for(Object temp:rules){
			JSONObject encryptionObj=(JSONObject)temp;
			String awsGenId = new AwsUniqueIdBuilder()
					.withAccountId(accountId)
					.withRegion(region)
					.withService("s3")
					.withResourceType("bucket_encryption")
					.withResourceName(bucketName)
					.withQualifier(i)
					.build();
			// Same arguments BucketsDiscoverer uses for a bucket's awsGenId, linking each rule to
			// its bucket.
			String awsGenId_Bucket  = new AwsUniqueIdBuilder()
					.withAccountId("")
					.withService("s3")
					.withResourceType("")
					.withResourceName(bucketName)
					.build();
			encryptionObj.put("awsGenId",awsGenId);
			encryptionObj.put("awsGenId_Bucket",awsGenId_Bucket);
			encryptionObj.put("bucketName", bucketName);
			encryptionObj.put("region", region);
			i++;
		}
		return rules;

	}

	/**
	 * Maps RESOURCE_ID to REGION_NAME for every stored bucket; a repeated RESOURCE_ID keeps the
	 * last region read.
	 */
	private Map<String, String> getBucketsDetail() {
		Map<String, String> bucketsDetail = new HashMap<>();
		String tableName = "AwsS3Buckets";
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
		query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
		query.addSelectColumn(new Column(tableName, "REGION_NAME"));


		try {
			DataObject dataObject = (DataObject) CommonUtil.getAsaPersistence().get(query);
			Iterator iterator = dataObject.getRows(tableName);
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				bucketsDetail.put((String) row.getString("RESOURCE_ID"), (String) row.getString("REGION_NAME"));
			}

		} catch (DataAccessException ex) {
			// The error is logged and the partial map returned, which is empty when get() itself
			// failed.
			logger.error("Failure while reading stored buckets from " + tableName, ex);
		}

		return bucketsDetail;

	}
}
