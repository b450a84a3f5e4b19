/*
 * Fetches the versioning configuration of each S3 bucket recorded in the AwsS3Buckets table and
 * queues one record per bucket. discoverResources takes the bucket-to-region map from
 * getBucketsDetail and submits one signed GET per bucket to the context executor. It then reads
 * the futures in the same map order, converting each answer with parseResult and addAwsParams
 * before adding it to the data queue. Every failed bucket is logged and skipped, with no error
 * code excused.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class VersioningDiscoverer extends AwsResourceDiscoverer {

    /**
     * All requests start before any result is awaited; exceptions from reading the bucket table or
     * queueing records are caught at the end and only logged.
     */
    @Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

		logger.info("Discovery Started: Get BucketVersioning");

		String serviceEndpoint = S3Constants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        
        try {
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			Map<String, String> bucketsDetail=getBucketsDetail();
	        if(!bucketsDetail.isEmpty()) {
	            for (Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()) {
	            	
	            	String bucketName = bucketEntry.getKey();
	                String region = bucketEntry.getValue();
					String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);
	            	
					// Initialize the request
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
					// The empty-valued versioning parameter asks S3 for the bucket's versioning
					// sub-resource instead of its contents.
					request.setQueryParameter(S3Constants.Actions.versioning.name(), "");
					request.setQueryParameter("Version", S3Constants.API_VERSION);
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

					// Submit the request to the executor service
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}
	            // Futures were added in map iteration order and the map is not changed in between,
	            // so list position idx belongs to the current entry.
	            int idx=0;
	            for (Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()) {
	                
	            	String bucketName = bucketEntry.getKey();
	                String region = bucketEntry.getValue();
	                JSONObject result;
	                try {
	                		Future<JSONObject> temp = responseFutures.get(idx++);
					        result = temp.get();
					        // A null result throws NullPointerException, which the
					        // RuntimeException branch catches, so the bucket is logged and skipped
					        // like a failed call.
					        Objects.requireNonNull(result);
					} 
	                catch (InterruptedException | ExecutionException | RuntimeException e) {
					
					ErrorUtil.printExceptionMessage(e, S3Constants.SERVICE_SIGNING_NAME, region,
							S3Constants.Actions.versioning.name());
					// idx was advanced before get(), so skipping keeps later buckets paired with
					// their own futures.
					continue;
	                }

	                JSONObject versionList = parseResult(result,bucketName);
					addAwsParams(versionList, AwsResources.VERSIONING, context.getAccount().getId());
					dataQueue.add(versionList);
	            }
	            
	            // The count covers every bucket attempted, failures included.
	            statusMessages.add("Global Count: " + idx);
	            responseFutures.clear();
	            
	        }	else { logger.error("No buckets available"); }
			logger.info("Bucket Versioning: " +statusMessages);
			logger.info("Discovery Ended: Get BucketVersioning");
		}
        catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
        }

    }


    /**
     * Returns the VersioningConfiguration object from the response with an awsGenId built from the
     * s3 service name and the bucket name, so each record carries its bucket's id; a null response
     * gives null.
     */
    public JSONObject parseResult(JSONObject result,String bucketName) {
    	if(null == result) 
			return null;

		JSONObject versionList = result.optJSONObject("VersioningConfiguration");
		String awsGenId = new AwsUniqueIdBuilder().withAccountId("").withService(S3Constants.SERVICE_SIGNING_NAME).withResourceType("").withResourceName(bucketName).build();
		versionList.put("awsGenId", awsGenId);
		return versionList;
		
    }
    /**
     * Builds the bucket-to-region map from AwsS3Buckets keyed by RESOURCE_ID, so duplicate ids
     * keep the last row; a DataAccessException is printed and the partial or empty map returned,
     * which the caller reports as no buckets.
     */
    @SuppressWarnings("unchecked")
	private Map<String, String> getBucketsDetail() {

        Map<String, String> bucketsDetail = new HashMap<>();
        String tableName = "AwsS3Buckets";

        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName, "REGION_NAME"));
        
		try {
			DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
			Iterator<?> iterator = dataObject.getRows(tableName);
			while(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				bucketsDetail.put(row.getString("RESOURCE_ID"), row.getString("REGION_NAME"));
			}
		} catch (DataAccessException ex) { ex.printStackTrace(); }
        
        return bucketsDetail;
    }
    

}
