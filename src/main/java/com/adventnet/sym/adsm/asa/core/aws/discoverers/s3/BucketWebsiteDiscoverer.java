/*
 * Produces one website-configuration record per S3 bucket in the AwsS3Buckets table, using two
 * passes: one signed website GET per bucket is submitted to the executor, then the responses are
 * collected in submission order. Each response's WebsiteConfiguration object becomes the record
 * itself. Bucket name, region and two generated ids are added, and it is queued under
 * BUCKETWEBSITE. A NoSuchWebsiteConfiguration reply still yields a record holding an empty
 * IndexDocument; any other failure skips the bucket.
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

import org.json.JSONObject;

public class BucketWebsiteDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Path passed to processJSONByPath on the WebsiteConfiguration object before extra fields are
	 * put on it.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList("Bucket");

	/**
	 * Gets Bucket WebSite
	 */
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Get BucketWebsite");
		String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
		List<Future<JSONObject>> responseFutures = new ArrayList<>();
		// Index into responseFutures; after collection it equals the bucket count, logged as the
		// global count.
		int globalCount = 0;

				try {
					ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
					Map<String, String> bucketsDetail = getBucketsDetail();
					if (!bucketsDetail.isEmpty()) {
						for (Entry<String, String> entry : bucketsDetail.entrySet()) {
							String bucketName = entry.getKey();
							String region = entry.getValue();
							// The bucket name and its stored region fill the URL, and the same
							// region is used for signing below.
							String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);
							AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
							request.setQueryParameter(S3Constants.Actions.website.name(), "");
							request.setQueryParameter("Version", "2006-03-01");
							request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));
							// Every request is submitted before any is awaited, so they run
							// concurrently on the executor.
							Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
							responseFutures.add(responseFuture);
						}
						// The map is unchanged since the first loop, so iteration order matches
						// and entry n pairs with future n.
						for (Entry<String, String> entry : bucketsDetail.entrySet()) {
							String bucketName = entry.getKey();
							String region = entry.getValue();
							// Starts empty so the NoSuchWebsiteConfiguration branch has an object
							// to add the placeholder configuration to.
							JSONObject result = new JSONObject();
							try {
								// The index advances before get() can throw, keeping later buckets
								// aligned with their own futures even after a failure.
								result = responseFutures.get(globalCount++).get();
								Objects.requireNonNull(result);
							}catch(InterruptedException | ExecutionException | RuntimeException e) {
								Throwable throwable = e.getCause();
								if (throwable instanceof AwsServiceException){
									String errorCode = ((AwsServiceException) throwable).getErrorCode();
									// The placeholder gives parseResult a WebsiteConfiguration to
									// read, so a bucket without a website setting is still
									// recorded, with IndexDocument as an empty string.
									if (errorCode.equalsIgnoreCase("NoSuchWebsiteConfiguration")) {
										JSONObject temp=new JSONObject();
										temp.put("IndexDocument","");
										result.put("WebsiteConfiguration",temp);
									} else {
										// Other service errors are logged, and the bucket yields
										// no record.
										ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.website.name());
										continue;
									}

								}else {
									// Interruption, a null result or a non-service failure also
									// skips the bucket.
									ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.website.name());
									continue;
								}
							}
								// The AWS account id feeds awsGenId, while getId is what
								// addAwsParams receives.
								JSONObject resource = parseResult(result, bucketName,region,context.getAccount().getAccountId());
                            addAwsParams(resource, AwsResources.BUCKETWEBSITE, context.getAccount().getId());
                            dataQueue.add(resource);


						}
						statusMessages.add("Global Count: " + globalCount);
						responseFutures.clear();
					}else{
						logger.error("No buckets available");
					}
					logger.info("BucketWebsite: " + statusMessages);
					logger.info("Discovery Ended: Get BucketWebsite");
				} catch (Exception e) {
					logger.error("Failure while discovering resources.", e);
				}
			}


	/**
	 * Returns null for a null response; otherwise the returned record is the WebsiteConfiguration
	 * object, not the wrapping response.
	 */
	public JSONObject parseResult(JSONObject result, String bucketName, String region, String accountId) {
		if (null == result) {
			return null;
		}

		// optJSONObject gives null when the key is absent; the put calls below need the object to
		// be present.
		result = result.optJSONObject("WebsiteConfiguration");
		processJSONByPath(result, keyPathsToCheck);
		result.put("bucketName", bucketName);
		result.put("region", region);
		// Identifies this website record by account, region, bucket_website type and bucket name.
		String awsGenId  = new AwsUniqueIdBuilder()
						.withAccountId(accountId)
						.withRegion(region)
						.withService("s3")
						.withResourceType("bucket_website")
						.withResourceName(bucketName)
						.build();
		// Built with the same arguments BucketsDiscoverer uses for a bucket's awsGenId, so this
		// field links the website record to its bucket.
		String awsGenId_Bucket  = new AwsUniqueIdBuilder()
				.withAccountId("")
				.withService("s3")
				.withResourceType("")
				.withResourceName(bucketName)
				.build();
		result.put("awsGenId", awsGenId);
		result.put("awsGenId_Bucket", awsGenId_Bucket);
		return result;
	}

	/**
	 * Maps RESOURCE_ID to REGION_NAME for every stored bucket; a duplicate RESOURCE_ID keeps the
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
			// After a query failure the partial map is returned, which is empty when get() failed.
			ex.printStackTrace();
		}

		return bucketsDetail;

	}
}
