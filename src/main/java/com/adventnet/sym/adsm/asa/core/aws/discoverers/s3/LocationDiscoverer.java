/*
 * Finds the region of each S3 bucket stored in the AwsS3Buckets table and passes one location
 * record per bucket straight to a LocationProcessor, not to the data queue. Each bucket is probed
 * with a signed HEAD request sent to the us-east-1 endpoint. All requests are submitted first,
 * then their futures are read back in list order. A successful probe means the bucket is in
 * us-east-1, while an InvalidLocationConstraint error carries the real region in its message.
 * Other failures are logged and the bucket is skipped.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.s3.LocationProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class LocationDiscoverer extends AwsResourceDiscoverer
{
    /**
     * Builds a HEAD request with only the API Version parameter, signed for the given region;
     * discoverResources passes us-east-1 both here and in the endpoint host.
     */
    public static AwsHttpRequest buildRequest(
        AwsDiscovererContext context, String endpoint, String region
        )throws URISyntaxException
    {
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "HEAD");  
        request.setQueryParameter("Version", "2006-03-01");
        request.setAuthorizationPolicy(
            new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential())
        );
        return request;
    }

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
    {
		logger.info("Discovery Started: Get Location");
        String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();

        // Every probe goes to this region, whatever region the bucket is actually in.
        String globalRegion = "us-east-1";
        try{
            // Only ever receives the closing count line.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            ArrayList<String> bucketsName = getBucketsName();
            // One processor instance handles each bucket's record in turn.
            AwsResourceProcessor processor = new LocationProcessor();

            if(!bucketsName.isEmpty())
            {
                for(String bucketName : bucketsName)
                {
                    String endpoint = serviceEndpoint
                    .replace("${BUCKET}", bucketName)
                    .replace("${REGION}", globalRegion);
                    // A URISyntaxException is not caught inside this loop, so it ends discovery
                    // through the outer catch before any result is read.
                    AwsHttpRequest request = buildRequest(context, endpoint, globalRegion);
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                        new AwsGetResourceTask(request, context.getHttpClient())
                    );
                    responseFutures.add(responseFuture);
                }

                // idx pairs each bucket with its future because both loops walk the same unchanged
                // list in the same order; count grows only for buckets that reach processing.
                int idx = 0;
                int count = 0;
                for(String bucketName : bucketsName)
                {
                    // Stays us-east-1 when the HEAD succeeds: the bucket is in the region asked.
                    String bucketRegion = globalRegion;

                    // Stays empty when get() throws; on the InvalidLocationConstraint path this
                    // empty object becomes the record, holding only region and awsGenId.
                    JSONObject result = new JSONObject();
                    try {   
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result); 
                    } 
                    catch (InterruptedException | ExecutionException | RuntimeException e){
                        // A RuntimeException such as the NullPointerException from requireNonNull
                        // has no cause here, so it is logged and skipped.
                        Throwable throwable = e.getCause();
                        if(throwable instanceof AwsServiceException){
                            String errorCode = ((AwsServiceException)throwable).getErrorCode();
                            if(errorCode.equalsIgnoreCase("InvalidLocationConstraint")){
                                // The bucket's actual region is the text after the last ':' of the error message
                                String message = ((AwsServiceException)throwable).getErrorMessage();
                                // A message ending in ":eu-west-1" yields "eu-west-1", and any
                                // space after the colon is kept; with no colon, lastIndexOf gives
                                // -1 and the whole message becomes the region.
                                bucketRegion = message.substring(message.lastIndexOf(":") + 1);                              
                            }
                            else{
                                // Errors are logged against us-east-1, where the request was sent,
                                // not against the bucket's region.
                                ErrorUtil.printExceptionMessage(e, "s3", globalRegion, S3Constants.Actions.location.name());
                                continue;
                            }                           
                        }
                        else{
                            ErrorUtil.printExceptionMessage(e, "s3", globalRegion, S3Constants.Actions.location.name());
                            continue;
                        }
                    }

                    JSONObject locationList = parseResult(result, bucketName, bucketRegion);
                    addAwsParams(locationList, AwsResources.BUCKETLOCATION, context.getAccount().getId());		
                    processor.processResource(locationList);
                    count++;
                }
                // Unlike idx, count leaves out buckets skipped by continue: three buckets with one
                // failure log " Count: 2".
                statusMessages.add(" Count: " + count);
                responseFutures.clear();
            }
            else{
                logger.error("No buckets available");
            }
            logger.info("Location: " + statusMessages);
            logger.info("Discovery Ended: Get Location");
        }
		catch(Exception e){
			logger.error("Failure while discovering resources.", e);
        }
    }  
    
    /**
     * Adds the region and bucket id to the response object in place and returns that same object;
     * null comes back only for null input, which discoverResources never passes.
     */
    public JSONObject parseResult(JSONObject result, String bucketName, String region)
	{
		if(null == result){
			return null;
		}     
        result.put("region", region);		
		
		// Id built from the bucket name alone, with the same builder inputs that the lifecycle and
		// logging discoverers use for a bucket.
		String awsGenId = new AwsUniqueIdBuilder()
			.withAccountId("")
			.withService("s3")
			.withResourceType("")
			.withResourceName(bucketName)
			.build();
		result.put("awsGenId", awsGenId);

		return result;
    }

    private ArrayList<String> getBucketsName(){
       
        // Rows are appended in query order and duplicate names are kept, each producing its own
        // probe and record.
        ArrayList<String> bucketsName = new ArrayList<String>();
        String tableName = "AwsS3Buckets";

		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
		query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
        
        try{
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()){
                Row row = (Row) iterator.next();
                bucketsName.add(row.getString("RESOURCE_ID"));
            }
        }
		catch(DataAccessException ex){
            // On failure the list is returned as filled so far, empty if the query itself failed.
            ex.printStackTrace();
		}
		return bucketsName;
	}
}
