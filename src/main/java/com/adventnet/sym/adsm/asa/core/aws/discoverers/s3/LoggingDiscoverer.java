/*
 * Reads the server access logging setting of each S3 bucket stored in the AwsS3Buckets table and
 * queues one record for each bucket that has logging enabled. Buckets and regions come from
 * getBucketsDetail. discoverResources submits a signed GET for each bucket, then reads the futures
 * back in the same order and passes each response to parseResult. Any failure for a bucket is
 * logged and that bucket skipped, and buckets without logging produce nothing.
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
import java.util.Objects;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class LoggingDiscoverer extends AwsResourceDiscoverer
{
	/**
	 * Single path given to the inherited processJSONByPath on the LoggingEnabled object before it
	 * is queued; singletonList is immutable.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList(
		"TargetGrants"
	);

	@Override
	public void discoverResources (AwsDiscovererContext context, DataQueue dataQueue)
	{
		logger.info("Discovery Started: Get BucketLogging");

        String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";

        List<Future<JSONObject>> responseFutures = new ArrayList<>();
		try
		{
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            
            Map<String, String> bucketsDetail = getBucketsDetail();

            if(!bucketsDetail.isEmpty())
            {
                for(Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()){
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();
                    String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);
                    
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
                    // The logging parameter with an empty value selects the bucket's logging
                    // subresource.
                    request.setQueryParameter(S3Constants.Actions.logging.name(), "");
                    request.setQueryParameter("Version", "2006-03-01");
                    request.setAuthorizationPolicy(
                        new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential())
                    );                        
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }

                // Both loops iterate the same unchanged map, so the idx-th future belongs to the
                // idx-th entry.
                int idx = 0;
                for(Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()){
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();

                    JSONObject result;
                    try{
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result); 
                    }
                    catch (Exception e){                       
                        ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.logging.name());
                        continue;
                    }

                    JSONObject loggingSet = parseResult(result, bucketName);
                    // null means the response had no LoggingEnabled element, so the bucket is left
                    // out of the queue.
                    if(loggingSet != null){
                        addAwsParams(loggingSet, AwsResources.LOGGING, context.getAccount().getId());
                        dataQueue.add(loggingSet);
                    }
                }
                // idx counts every bucket whose future was read, including failures and buckets
                // without logging.
                statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else{
                logger.error("No buckets available");
            }
            logger.info("Bucket Logging: " + statusMessages);
			logger.info("Discovery Ended: Get BucketLogging");
		}
		catch(Exception e)
		{
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONObject parseResult(JSONObject result, String bucketName)
	{
		if(result == null){
			return null;
        }
        
        // The queued record is the LoggingEnabled object itself, not the whole response, so only
        // its fields and the added id reach the queue.
        JSONObject loggingSet = result.optJSONObject("BucketLoggingStatus").optJSONObject("LoggingEnabled");
       
		if(loggingSet != null){
            processJSONByPath(loggingSet, keyPathsToCheck);

            // Built from the bucket name alone, with the same builder inputs as the location
            // record's awsGenId.
            String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName) 
                .build();	
            loggingSet.put("awsGenId", awsGenId);

            return loggingSet;
        }
        
		return null;
	}

    private Map<String, String> getBucketsDetail(){
        
        // Keyed by bucket name; a repeated RESOURCE_ID keeps the last row's region and the bucket
        // is queried once.
        Map<String, String> bucketsDetail = new HashMap<String, String>();
   
		String tableName = "AwsS3Buckets";

		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
		query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName, "REGION_NAME"));

        try{
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);

            Iterator<?> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                bucketsDetail.put(row.getString("RESOURCE_ID"), row.getString("REGION_NAME"));
            }
        }
		catch(DataAccessException ex){
            // On failure the map is returned as filled so far, which is empty if the query itself
            // failed and then leads to the "No buckets available" log.
            ex.printStackTrace();
		}
		return bucketsDetail;	
	}
}
