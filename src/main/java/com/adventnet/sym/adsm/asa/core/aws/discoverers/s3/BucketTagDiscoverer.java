/*
 * Produces one tag record per S3 bucket listed in the AwsS3Buckets table. One signed tagging GET
 * per bucket is submitted to the context's executor, and the responses are then collected in the
 * same order. Each response becomes a JSON object holding the bucket's tag array and awsGenId; it
 * is stamped with account parameters and queued. A NoSuchTagSet reply still yields a record with
 * an empty tag array, while any other failure skips that bucket.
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
import com.adventnet.sym.adsm.asa.core.aws.http.AwsServiceException;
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

public class BucketTagDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Path handed to the inherited processJSONByPath before the Tag array is read from a response.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList("Tagging.TagSet.Tag");

	/**
	 * Gets Bucket Tag
	 */
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Get Bucket Tag");
		String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
		List<Future<JSONObject>> responseFutures = new ArrayList<>();
		// Index into responseFutures for the collecting loop; afterwards it equals the number of
		// buckets, logged as the global count.
		int globalCount = 0;

		try {
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			// Bucket name to region. An empty map, including when the query failed, ends the run
			// with only an error log.
			Map<String, String> bucketsDetail = getBucketsDetail();
			if (!bucketsDetail.isEmpty()) {
				for (Entry<String, String> entry : bucketsDetail.entrySet()) {
					String bucketName = entry.getKey();
					String region = entry.getValue();
					// Both placeholders come from the map entry, so each request targets the
					// bucket's own regional endpoint and is signed for that same region below.
					String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
					request.setQueryParameter(S3Constants.Actions.tagging.name(), "");
					request.setQueryParameter("Version", "2006-03-01");
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));
					// All requests are submitted before any response is awaited, so the calls run
					// concurrently on the executor.
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}
				// The same unmodified map is walked again, and its iteration order is stable, so
				// the n-th entry here matches the n-th future.
				for (Entry<String, String> entry : bucketsDetail.entrySet()) {
					String bucketName = entry.getKey();
					String region = entry.getValue();
					// Stays an empty object when the future fails, which is what parseResult
					// receives in the NoSuchTagSet case.
					JSONObject result = new JSONObject();
					boolean isTagEmpty = false;
					try {
						// globalCount is incremented before get() can throw, so a failed bucket
						// still advances the index and later buckets stay matched to their
						// futures; three buckets use indices 0, 1 and 2.
						result = responseFutures.get(globalCount++).get();
						Objects.requireNonNull(result);
					}catch(InterruptedException | ExecutionException | RuntimeException e) {
					    // For an ExecutionException the cause is what the task threw, which is
					    // where an AwsServiceException from the HTTP call is found.
					    Throwable throwable = e.getCause();
					    if (throwable instanceof AwsServiceException){
                            String errorCode = ((AwsServiceException) throwable).getErrorCode();
                            // This error code is treated as a valid empty tag set rather than a
                            // failure.
                            if (errorCode.equalsIgnoreCase("NoSuchTagSet")) {
                                isTagEmpty = true;
                            } else {
                                // Any other service error is logged, and the bucket produces no
                                // record.
                                ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.tagging.name());
                                continue;
                            }

                        }else {
                            // Interruption, a null result or a failure not caused by
                            // AwsServiceException also skips the bucket.
                            ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.tagging.name());
                            continue;
                        }
					}
						JSONObject tagList = parseResult(result, bucketName, isTagEmpty);
						addAwsParams(tagList, AwsResources.TAGGING, context.getAccount().getId());
						dataQueue.add(tagList);
				}
				statusMessages.add("Global Count: " + globalCount);
				responseFutures.clear();
			}else{
				logger.error("No buckets available");
			}
			logger.info("Bucket Tags: " + statusMessages);
			logger.info("Discovery Ended: Get Bucket Tag");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}


	/**
	 * Builds the record from the Tag array under Tagging.TagSet, or an empty array when isTagEmpty
	 * is set, plus an awsGenId from the bucket name alone. That builder call matches the one
	 * BucketsDiscoverer uses for a bucket's awsGenId, so the tag record carries its bucket's
	 * identifier.
	 */
	private JSONObject parseResult(JSONObject result, String bucketName, Boolean isTagEmpty) {
		JSONObject tagSet=new JSONObject();
		processJSONByPath(result, keyPathsToCheck);
		JSONArray tags = new JSONArray();
		if (!isTagEmpty) {
			// getJSONObject and getJSONArray throw if a key on this path is absent; that exception
			// reaches the outer catch of discoverResources and ends the run.
			tags = result.getJSONObject("Tagging").getJSONObject("TagSet").getJSONArray("Tag");
		}
		tagSet.put("tagSet",tags);
		String awsGenId = new AwsUniqueIdBuilder()
				.withAccountId("")
				.withService("s3")
				.withResourceType("")
				.withResourceName(bucketName)
				.build();
		tagSet.put("awsGenId", awsGenId);
		return tagSet;

	}

	/**
	 * Reads every AwsS3Buckets row into a map from RESOURCE_ID to REGION_NAME; a repeated
	 * RESOURCE_ID keeps the region of the last row read.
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
			// The map built so far is returned, which is empty when get() itself failed.
			ex.printStackTrace();
		}

		return bucketsDetail;

	}
}
