/*
 * Gathers the access control list of every bucket in the AwsS3Buckets table and queues one
 * BUCKETACL record per bucket. discoverResources sends one signed GET per bucket to the executor.
 * It then reads the futures back in the map's iteration order, skipping buckets whose call failed
 * or returned nothing. parseResult annotates each response in place with the bucket name and
 * region, an ACL-level id built from the owner id, a bucket-level id, and a numbered id on each
 * grant. keyPathsToCheck holds the JSON path handed to the inherited processJSONByPath before the
 * Grant array is read.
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class BucketAclDiscoverer extends AwsResourceDiscoverer
        {

    /**
     * This single path is checked under AccessControlList, and parseResult reads Grant as a
     * JSONArray right after processJSONByPath runs on it.
     */
    public final List<String> keyPathsToCheck = Collections.singletonList("Grant");
    @Override
    public void discoverResources (AwsDiscovererContext context, DataQueue dataQueue)
    {
        this.logger.info("Discovery Started: Get BucketAcl");

        // Both placeholders in this per-bucket URL template are replaced as plain text, bucket
        // first and region second.
        String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        String region;

        try
        {
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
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
                    // The acl action becomes an empty-valued query parameter, so the GET returns
                    // the bucket's ACL subresource. Each request is signed for S3 in that bucket's
                    // region.
                    request.setQueryParameter(S3Constants.Actions.acl.name(), "");
                    request.setQueryParameter("Version", "2006-03-01");
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

                    // All requests are submitted before any is awaited, so buckets are fetched
                    // concurrently.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                            new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }

                // Futures are matched to buckets by position: the unchanged HashMap yields the
                // same entry order in both passes, so future idx belongs to this entry.
                int idx = 0;
                for(Map.Entry<String,String> bucketEntry : bucketsDetail.entrySet())
                {
                    String bucketName = bucketEntry.getKey(); //bucket name
                    region = bucketEntry.getValue(); //region
                    JSONObject result;
                    try {
                        // idx advances even when get throws. A null response becomes a
                        // NullPointerException here, so interrupted, failed and empty calls are
                        // all logged with the acl action and skipped.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    }
                    catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.acl.name());
                        continue;
                    }

                    // Unlike the fetch, parsing is not guarded per bucket: an exception from
                    // parseResult goes to the outer catch and stops the remaining buckets.
                    JSONObject aclList = parseResult(result, bucketName, region);
                    addAwsParams(aclList, AwsResources.BUCKETACL, context.getAccount().getId());
                    dataQueue.add(aclList);
                }

                // This counts buckets attempted, not records queued.
                statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else
            {
                this.logger.error("No buckets available");
            }

            this.logger.info("BucketAcl: " + statusMessages);
            this.logger.info("Discovery Ended: Get BucketAcl");
        }
        catch (Exception e)
        {
            this.logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Changes and returns the response itself, or returns null when there is no response. The ACL
     * id combines the owner ID from AccessControlPolicy.Owner with the region, service, type
     * bucket_acl and bucket name. awsGenId_Bucket leaves the account and type blank, with the same
     * chain AccelerationDiscoverer uses for its bucket id.
     */
    public JSONObject parseResult(JSONObject result, String bucketName, String region){

        if (null == result){
            return null;
        }

        result.put("bucketName",bucketName);
        result.put("region",region);

        // AccessControlPolicy and Owner are read with opt calls, but the results are used
        // directly, so the response must carry both objects.
        String ownerId = (String) result.optJSONObject("AccessControlPolicy").optJSONObject("Owner").opt("ID");

        String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId)
                .withRegion(region)
                .withService("s3")
                .withResourceType("bucket_acl")
                .withResourceName(bucketName)
                .build();

        String awsGenId_Bucket = new AwsUniqueIdBuilder().withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

        result.put("awsGenId",awsGenId);
        result.put("awsGenId_Bucket",awsGenId_Bucket);

        JSONObject grantObj = result.optJSONObject("AccessControlPolicy").optJSONObject("AccessControlList");
        processJSONByPath(grantObj, this.keyPathsToCheck);

        // getJSONArray throws unless Grant is an array at this point, and that exception is not
        // caught inside parseResult.
        JSONArray grant = grantObj.getJSONArray("Grant");
        // Grant qualifiers start at 1 and follow response order: three grants get 1, 2 and 3, so
        // reordering the grants changes their ids.
        int counter = 0;

        for(Object obj: grant)
        {
            ++counter;
            // Each grant is cast to JSONObject and gets its id written into it, so the ids end up
            // inside the returned result.
            JSONObject grantee = (JSONObject) obj;

            String awsGenIdGrant = new AwsUniqueIdBuilder().withAccountId(ownerId)
                    .withRegion(region)
                    .withService("s3")
                    .withResourceType("bucketaclgrant")
                    .withResourceName(bucketName)
                    .withQualifier(counter)
                    .build();
            grantee.put("awsGenId",awsGenIdGrant);
        }

        return result;
    }

    /**
     * Builds the bucket-name to region map from AwsS3Buckets, and duplicate names keep the last
     * region. A DataAccessException becomes IllegalStateException, which discoverResources logs as
     * a failure rather than as no buckets.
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
            throw new IllegalStateException("Failed to read bucket details from " + tableName, ex);
        }
        return bucketsDetail;
    }
}
