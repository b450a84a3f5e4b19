/*
 * Fetches the Block Public Access configuration of each S3 bucket stored in the AwsS3Buckets table
 * and queues one record per bucket. discoverResources gets the bucket-to-region map from
 * getBucketsDetail and submits one signed GET per bucket to the context executor. It then reads
 * the futures in the same map order and turns each answer into a record through parseResult and
 * addAwsParams. Buckets whose request fails are logged and skipped, except that a
 * missing-configuration error is skipped without logging.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PublicAccessDiscoverer extends AwsResourceDiscoverer {

    /**
     * All requests are submitted before any result is awaited, so buckets are fetched
     * concurrently; every exception is caught at the end and logged, so none reaches the caller.
     */
    @Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

		logger.info("Discovery Started: Get Block Public Access");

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
					// The empty-valued publicAccessBlock parameter selects that sub-resource of
					// the bucket.
					request.setQueryParameter(S3Constants.Actions.publicAccessBlock.name(), "");
					request.setQueryParameter("Version", S3Constants.API_VERSION);
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

					// Submit the request to the executor service
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}
	            // idx pairs each entry with its future by position, which holds because the map is
	            // not changed between the two loops, so both visit entries in the same order.
	            int idx=0;
	            for (Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()) {
	                
	            	String bucketName = bucketEntry.getKey();
	                String region = bucketEntry.getValue();
	                JSONObject result;
	                try {
					        result = responseFutures.get(idx++).get();
					        Objects.requireNonNull(result);
					} 
	                catch (InterruptedException | ExecutionException | RuntimeException e) {
						
						// An AwsServiceException raised inside the task arrives as the cause of
						// the ExecutionException, so its error code is read from the cause, not
						// from e.
						Throwable throwable = e.getCause();
						if(throwable instanceof AwsServiceException) 
						{
							String errorCode = ((AwsServiceException) throwable).getErrorCode();
							// This error code means the bucket has no Block Public Access
							// configuration; it is not logged, and the bucket gets no record.
							if(!errorCode.equalsIgnoreCase("NoSuchPublicAccessBlockConfiguration")) 
							{
								ErrorUtil.printExceptionMessage(e, S3Constants.SERVICE_SIGNING_NAME, region,
										S3Constants.Actions.publicAccessBlock.name());
							}
						}
						else 
						{
							ErrorUtil.printExceptionMessage(e, S3Constants.SERVICE_SIGNING_NAME, region,
									S3Constants.Actions.publicAccessBlock.name());
						}
						
						// idx was already advanced, so the next bucket still lines up with its own
						// future.
						continue;
					}

	                JSONObject configList = parseResult(result,bucketName);
					addAwsParams(configList, AwsResources.PUBLIC_ACCESS, context.getAccount().getId());
					dataQueue.add(configList);
	            }
	            
	            // idx counts every future read, failures included; 5 buckets with 2 failures still
	            // report Global Count: 5.
	            statusMessages.add("Global Count: " + idx);
	            responseFutures.clear();
	            
	        }	else { logger.error("No buckets available"); }
			logger.info("Block Public Access: " +statusMessages);
			logger.info("Discovery Ended: Get Block Public Access");
		}
        catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
        }

    }


    /**
     * Returns the inner PublicAccessBlockConfiguration object, tagged with an id built from the s3
     * service name and the bucket name.
     */
    public JSONObject parseResult(JSONObject result,String bucketName) {
    	if(null == result) 
			return null;
		

		result = result.optJSONObject("PublicAccessBlockConfiguration");
		String awsGenId = new AwsUniqueIdBuilder().withAccountId("").withService(S3Constants.SERVICE_SIGNING_NAME).withResourceType("").withResourceName(bucketName).build();
		result.put("awsGenId", awsGenId);
    	// True only when all four flags are true; optBoolean gives false for a missing key, so a
    	// response lacking RestrictPublicBuckets yields false even if the other three are true.
    	result.put("publicAccessEnabled", result.optBoolean("BlockPublicAcls") && result.optBoolean("IgnorePublicAcls") &&
    			result.optBoolean("BlockPublicPolicy") && result.optBoolean("RestrictPublicBuckets"));
		return result;
		
    }
    /**
     * Maps RESOURCE_ID to REGION_NAME for every row of AwsS3Buckets; a repeated RESOURCE_ID keeps
     * the last row read, and on a DataAccessException the rows read so far are returned, possibly
     * an empty map.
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
