/*
 * Fetches the bucket policy of every bucket listed in AwsS3Buckets and queues one BUCKETPOLICY
 * record per bucket. discoverResources submits all signed GET requests first, then collects the
 * futures in map order. A NoSuchBucketPolicy error still yields a record, while any other failure
 * skips the bucket. parseResult adds the bucket name, region and ids to the response, runs the
 * inherited processJSONByPath over keyPathsToCheck, then numbers each Statement and each Condition
 * entry. Unlike the other two S3 discoverers here, a database error in getBucketsDetail is printed
 * and gives an empty or partial map instead of an exception.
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

public class BucketPolicyDiscoverer extends AwsResourceDiscoverer
        {

    /**
     * These JSON paths go to processJSONByPath before parseResult reads Statement, and each
     * statement's Condition, with optJSONArray.
     */
    public final List<String> keyPathsToCheck = Arrays.asList("Statement",
            "Statement.Action",
            "Statement.Resource",
            "Statement.Condition");

    @Override
    public void discoverResources (AwsDiscovererContext context, DataQueue dataQueue)
    {
        this.logger.info("Discovery Started: Get BucketPolicy");

        // This per-bucket URL template has the bucket name substituted first and the region
        // second.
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
                    // The policy action becomes an empty-valued query parameter that selects the
                    // bucket's policy subresource, and signing uses the bucket's region.
                    request.setQueryParameter(S3Constants.Actions.policy.name(), "");
                    request.setQueryParameter("Version", "2006-03-01");
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

                    // Every request is submitted before any result is awaited, so all bucket
                    // policies are fetched concurrently.
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(
                            new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }

                // Futures are paired with buckets by position, which relies on the unchanged
                // HashMap iterating in the same order as in the submit loop.
                int idx = 0;
                for(Map.Entry<String,String> bucketEntry : bucketsDetail.entrySet())
                {
                    String bucketName = bucketEntry.getKey(); //bucket name
                    region = bucketEntry.getValue(); //region
                    // This starts as an empty object so that, when get throws, the
                    // NoSuchBucketPolicy path below still has an object to fill. A successful get
                    // replaces it.
                    JSONObject result = new JSONObject();
                    try {
                        // idx advances even when get throws, so each bucket uses exactly one
                        // future whether or not its call succeeded.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    }
                    catch (InterruptedException | ExecutionException | RuntimeException e) {

                        // Only an AwsServiceException carried as the cause is examined.
                        // Interruptions and null responses do not carry one, so they are logged
                        // and skipped; the NullPointerException from requireNonNull has no cause
                        // at all.
                        Throwable throwable = e.getCause();
                        if(!(throwable instanceof AwsServiceException))
                        {
                            ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.policy.name());
                            continue;
                        }
                        String errorCode = ((AwsServiceException) throwable).getErrorCode();
                        // A bucket without a policy is not treated as an error. Processing goes on
                        // with the empty object, which gets a placeholder key, the names and ids,
                        // and no Statement, so parseResult returns before numbering anything.
                        if(!errorCode.equalsIgnoreCase("NoSuchBucketPolicy"))
                        {
                            ErrorUtil.printExceptionMessage(e, "s3", region, S3Constants.Actions.policy.name());
                            continue;
                        }
                        result.put("LifecycleConfiguration", "");
                    }

                    // The accountId from getAccountId goes into the generated ids, while
                    // addAwsParams receives getId. Parsing errors here are not caught per bucket
                    // and end the loop through the outer catch.
                    JSONObject resource = parseResult(result, bucketName, region, context.getAccount().getAccountId());
                    addAwsParams(resource, AwsResources.BUCKETPOLICY, context.getAccount().getId());
                    dataQueue.add(resource);
                }

                // idx counts buckets attempted, including the skipped ones.
                statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else
            {
                this.logger.error("No buckets available");
            }

            this.logger.info("BucketPolicy: " + statusMessages);
            this.logger.info("Discovery Ended: Get BucketPolicy");
        }
        catch (Exception e)
        {
            this.logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Changes and returns the given response. result must not be null, and discoverResources only
     * passes a non-null object.
     */
    public JSONObject parseResult(JSONObject result, String bucketName, String region, String accountId){

        result.put("bucketName",bucketName);
        result.put("region",region);

        String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId)
                .withRegion(region)
                .withService("s3")
                .withResourceType("bucket_policy")
                .withResourceName(bucketName)
                .build();

        // A blank account and type give the bucket-level id, built with the same chain as in the
        // acceleration and ACL discoverers.
        String awsGenId_Bucket = new AwsUniqueIdBuilder().withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

        result.put("awsGenId",awsGenId);
        result.put("awsGenId_Bucket",awsGenId_Bucket);

        processJSONByPath(result, this.keyPathsToCheck);

        // Without a Statement array, the result is returned with only the bucket-level fields and
        // ids.
        JSONArray statement = result.optJSONArray("Statement");
        if (statement == null){
            return result;
        }
        // counter numbers statements from 1 and is the statement qualifier. idx numbers conditions
        // from 1 across the whole policy and is never reset per statement: two statements with two
        // and one conditions get condition qualifiers 1, 2 and 3.
        int counter = 0;
        int idx = 1;

        for(Object obj: statement)
        {
            ++counter;
            JSONObject statementObj = (JSONObject) obj;

            JSONArray conditionList = statementObj.optJSONArray("Condition");
            if(conditionList == null)
            {
                // A statement with no Condition array gets an empty string in its place.
                statementObj.put("Condition", "");
            }
            else
            {
                for (Object temp : conditionList) {
                    // Each condition entry is cast to JSONObject, so every element of the
                    // Condition array must be an object.
                    JSONObject conditionObj = (JSONObject) temp;
                    // Where a Null condition names the s3:x-amz-server-side-encryption key, its
                    // value is overwritten with the string true, whatever the policy held.
                    JSONObject nullCondition = conditionObj.optJSONObject("Null");
                    if(nullCondition != null && nullCondition.has("s3:x-amz-server-side-encryption"))
                    {
                        nullCondition.put("s3:x-amz-server-side-encryption","true");
                    }

                    String GenId = new AwsUniqueIdBuilder().withAccountId(accountId)
                            .withRegion(region)
                            .withService("s3")
                            .withResourceType("bucket_condition")
                            .withResourceName(bucketName)
                            .withQualifier(idx)
                            .build();
                    conditionObj.put("awsGenId",GenId);
                    idx++;
                }
                // This puts back the same array, now carrying each condition's awsGenId.
                statementObj.put("Condition", conditionList);
            }
            String awsGenIdStatement = new AwsUniqueIdBuilder().withAccountId(accountId)
                    .withRegion(region)
                    .withService("s3")
                    .withResourceType("bucket_statement")
                    .withResourceName(bucketName)
                    .withQualifier(counter)
                    .build();

            statementObj.put("awsGenId",awsGenIdStatement);
        }
        return result;
    }

    /**
     * Builds the bucket-name to region map from AwsS3Buckets, and duplicate names keep the last
     * region. On a DataAccessException the trace is printed and whatever was read so far is
     * returned, so a failed read looks like no buckets to discoverResources.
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
            ex.printStackTrace();
        }
        return bucketsDetail;
    }
}
