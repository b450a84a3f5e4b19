/*
 * Discovers the lifecycle rules of each S3 bucket stored in the AwsS3Buckets table and queues one
 * record per rule. getBucketsDetail reads bucket names and regions from persistence.
 * discoverResources then submits one signed GET per bucket to the executor, and in a second pass
 * waits on each future in the same order and hands the response to parseResult. parseResult tags
 * each rule with a per-rule id, a bucket id, the region and the bucket name, and the caller adds
 * the shared AWS params before queuing. A failed bucket is logged and skipped, except for a
 * missing lifecycle configuration, which becomes one placeholder rule.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifecycleSettingsDiscoverer extends AwsResourceDiscoverer
{
	/**
	 * Paths handed to the inherited processJSONByPath before parseResult reads "Rule" with
	 * getJSONArray; Arrays.asList makes the list fixed-size, so add or remove throws.
	 */
	public final List<String> keyPathsToCheck = Arrays.asList(
		"Rule",
		"Rule.Filter.And.Tags", 
		"Rule.NoncurrentVersionTransitions",
		"Rule.Transitions");

	@Override
	public void discoverResources (AwsDiscovererContext context, DataQueue dataQueue)
	{
		logger.info("Discovery Started: Get BucketLifecycleSettings");

        String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";

        List<Future<JSONObject>> responseFutures = new ArrayList<>();
		try
		{
			// Only ever receives the closing count line; the capacity taken from the region count
			// does not affect what is logged.
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            
            Map<String, String> bucketsDetail = getBucketsDetail();

            if(!bucketsDetail.isEmpty())
            {
                // Every request is submitted before any result is awaited, so the HTTP calls can
                // run concurrently on the context's executor.
                for(Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()){
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();
                    String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);
                    
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
                    // The lifecycle query parameter with an empty value selects the bucket's
                    // lifecycle subresource rather than its contents.
                    request.setQueryParameter(S3Constants.Actions.lifecycle.name(), "");
                    request.setQueryParameter("Version", "2006-03-01");
                    // Signed for the bucket's own region, the same region used in the host name.
                    request.setAuthorizationPolicy(
                        new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential())
                    );                        
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }

                // idx pairs each bucket with its future: the map is not changed between the two
                // loops, so both iterations see the entries in the same order.
                int idx = 0;
                for(Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()){
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();

                    // Starts as an empty object so the missing-configuration branch below has an
                    // object to fill when get() throws.
                    JSONObject result = new JSONObject();
                    try {   
                        result = responseFutures.get(idx++).get();                        
                        Objects.requireNonNull(result);
                    } 
                    catch (InterruptedException | ExecutionException | RuntimeException e){
                        // For an ExecutionException the cause is what the task threw; a null
                        // result makes requireNonNull throw a NullPointerException with no cause,
                        // which falls to the generic log-and-skip branch.
                        Throwable throwable = e.getCause();
                        if(throwable instanceof AwsServiceException){
                            String errorCode = ((AwsServiceException)throwable).getErrorCode();
                            if(errorCode.equalsIgnoreCase("NoSuchLifecycleConfiguration")){
                                // Bucket has no lifecycle configuration: record a single rule with empty status
                                JSONArray status = new JSONArray();
                                JSONObject temp = new JSONObject();
                                temp.put("Status", "");
                                status.put(temp);

                                temp = new JSONObject();
                                temp.put("Rule", status);
                                result.put("LifecycleConfiguration", temp);
                            }
                            else{
                                // Any other service error is logged against the bucket's region,
                                // and the bucket yields no records.
                                ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.lifecycle.name());
                                continue;
                            } 
                        }
                        else{
                            ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.lifecycle.name());
                            continue;
                        } 
                    }

                    // idx was already incremented when the future was read, so the first bucket
                    // passes 1, the second 2, and so on. An exception thrown while parsing is not
                    // caught per bucket, so it reaches the outer catch and ends the run.
                    JSONArray ruleList = parseResult(result, bucketName, region, context.getAccount().getAccountId(), idx);
                    
                    for(Object temp : ruleList)
                    {
                        JSONObject ruleSet = (JSONObject) temp;
                        addAwsParams(ruleSet, AwsResources.LIFECYCLESETTINGS, context.getAccount().getId());
                        dataQueue.add(ruleSet);
                    }
                }
                // Counts every bucket whose future was read, including those skipped by continue,
                // not the number of rules queued.
                statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else{
                logger.error("No buckets available");
            }
            logger.info("Lifecycle Settings: " + statusMessages);
			logger.info("Discovery Ended: Get BucketLifecycleSettings");
		}
		catch(Exception e)
		{
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONArray parseResult(JSONObject result, String bucketName, String region, String accountId, int idx)
	{
		// The caller in this class never passes null, since the object either passed
		// requireNonNull or is the filled placeholder.
		if(result == null){
			return null;
		}
		result = result.optJSONObject("LifecycleConfiguration");
		processJSONByPath(result, keyPathsToCheck);
		JSONArray ruleList = result.getJSONArray("Rule");
		for(Object temp : ruleList)
		{
			JSONObject ruleSet = (JSONObject) temp;
            String ruleId = (String) ruleSet.opt("ID"); 
            // Per-rule id from account, region, the rule's ID and the bucket position idx; the
            // placeholder rule has no ID, so its name is null.
            String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId(accountId)
                .withRegion(region)
                .withService("s3")
                .withResourceType("lifecycle_settings")
                .withResourceName(ruleId)
                .withQualifier(idx)
                .build();

            // Built from the bucket name alone, with the same builder inputs that
            // LocationDiscoverer and LoggingDiscoverer use for a bucket's awsGenId.
            String awsGenId_Bucket = new AwsUniqueIdBuilder()
                .withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

            // Rules are changed in place, so the returned array holds the same objects as the
            // parsed response.
            ruleSet.put("awsGenId", awsGenId);	
            ruleSet.put("awsGenId_Bucket", awsGenId_Bucket);
            ruleSet.put("region", region);
			ruleSet.put("bucketName", bucketName);
		}
		return ruleList;
	}

    private Map<String, String> getBucketsDetail(){
        
        // Keyed by bucket name: if two rows share a RESOURCE_ID, the later row's region replaces
        // the earlier one and the bucket is queried once.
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
            // On a query failure the stack trace is printed and the map is returned as filled so
            // far, which is empty when the query itself failed and then leads to the "No buckets
            // available" log.
            ex.printStackTrace();
		}
		return bucketsDetail;	
	}
}
