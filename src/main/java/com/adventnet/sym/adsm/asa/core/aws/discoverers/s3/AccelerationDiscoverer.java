/*
 * Collects the S3 transfer acceleration setting of every bucket stored in the AwsS3Buckets table
 * and puts one record per bucket on the data queue. discoverResources reads the bucket-to-region
 * map through getBucketsDetail and submits one signed GET per bucket to the executor. It then
 * walks the same map again and collects the futures in submission order. parseResult reshapes each
 * response into its AccelerateConfiguration object tagged with a bucket-level awsGenId, and
 * addAwsParams stamps it with the TRANSFER_ACC type and account id. A failed or null response is
 * logged and that bucket is skipped.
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

public class AccelerationDiscoverer extends AwsResourceDiscoverer
        {
    @Override
    public void discoverResources (AwsDiscovererContext context, DataQueue dataQueue)
    {
        this.logger.info("Discovery Started: Get BucketTransferAcceleration");

        String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        String region;

        try
        {
            // This list is sized by region count but gets at most one entry, the count line below,
            // so the final log shows either [] or [Global Count: n].
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // An empty map makes this discoverer log "No buckets available" and do nothing more.
            Map<String,String> bucketsDetail = getBucketsDetail();
            if(!bucketsDetail.isEmpty())
            {
                for(Map.Entry<String,String> bucketEntry : bucketsDetail.entrySet())
                {
                    String bucketName = bucketEntry.getKey(); //bucket name
                    region = bucketEntry.getValue(); //region

                    String endpoint = serviceEndpoint.replace("${BUCKET}", bucketName);
                    endpoint = endpoint.replace("${REGION}", region);

                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
                    // The action name becomes an empty-valued query parameter, which selects the
                    // bucket's accelerate subresource rather than its contents. The request is
                    // signed for S3 in the bucket's own region.
                    request.setQueryParameter(S3Constants.Actions.accelerate.name(), "");
                    request.setQueryParameter("Version", "2006-03-01");
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

                    // Requests are only submitted here, not awaited, so all buckets are fetched
                    // concurrently before any result is read.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                            new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);

                }

                // The second pass walks the same HashMap, unchanged, so its entries come in the
                // same order as in the first pass and the idx-th future belongs to the idx-th
                // bucket. Changing the map between the passes would pair responses with the wrong
                // buckets.
                int idx = 0;
                for(Map.Entry<String,String> bucketEntry : bucketsDetail.entrySet())
                {
                    String bucketName = bucketEntry.getKey(); //bucket name
                    region = bucketEntry.getValue(); //region
                    JSONObject result;
                    try {
                         // idx advances before get can throw, so a failed bucket still uses up its
                         // future. A null response is turned into a NullPointerException, so it is
                         // logged and skipped like any other failure.
                         result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    }
                    catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.accelerate.name());
                        continue;
                    }

                    // parseResult runs outside the per-bucket try, so an exception from it reaches
                    // the outer catch and ends the loop for the remaining buckets.
                    JSONObject accelerationList = parseResult(result, bucketName);
                    addAwsParams(accelerationList, AwsResources.TRANSFER_ACC, context.getAccount().getId());
                    dataQueue.add(accelerationList);
                }

                // idx counts every bucket attempted, including those skipped on error, so this is
                // the bucket count, not the success count.
                statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else
            {
                this.logger.error("No buckets available");
            }

            this.logger.info("Transfer Acceleration: " + statusMessages);
            this.logger.info("Discovery Ended: Get BucketTransferAcceleration");
        }
        catch (Exception e)
        {
            this.logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns the response's AccelerateConfiguration object with awsGenId added, or null when
     * there is no response. The id uses only the service and bucket name, with a blank account and
     * resource type, so it names the bucket itself. It is built with the same chain as
     * awsGenId_Bucket in BucketAclDiscoverer.
     */
    public JSONObject parseResult(JSONObject result, String bucketName){

        if (result == null){
            return null;
        }

        JSONObject acc_config = result.optJSONObject("AccelerateConfiguration");

        String awsGenId = new AwsUniqueIdBuilder().withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

        acc_config.put("awsGenId", awsGenId);
        return acc_config;
    }

    /**
     * Loads bucket-name to region pairs from AwsS3Buckets, keyed by RESOURCE_ID, and a repeated
     * name keeps only the last region read. A read failure is rethrown as IllegalStateException,
     * which discoverResources logs as a discovery failure rather than reporting no buckets.
     */
    private Map<String, String> getBucketsDetail()
    {
        Map<String,String> bucketsDetail = new HashMap<>();
        String tableName = "AwsS3Buckets";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName, "REGION_NAME"));
        try
        {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                bucketsDetail.put(row.getString("RESOURCE_ID"), row.getString("REGION_NAME"));
            }
        }
        catch (DataAccessException ex)
        {
            throw new IllegalStateException("Unable to read bucket details from " + tableName, ex);
        }
        return bucketsDetail;
    }
}
