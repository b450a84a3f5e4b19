/*
 * Fetches the policy status of each S3 bucket listed in the AwsS3Buckets table and queues one
 * record per bucket. Requests are built from the bucket's name and region, signed for that region,
 * and all submitted to the context's executor before any response is read. The collecting pass
 * walks the same map in the same order and pairs each entry with its future through a running
 * index. A bucket without a bucket policy yields a record with only its generated id, and any
 * other failure is logged and skips that bucket.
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

/**
 * Get S3 bucket Policy Status
 */
public class PolicyStatusDiscoverer extends AwsResourceDiscoverer {

    /**
     * Only the per-bucket catch lets the loop continue. Anything thrown elsewhere is logged by the
     * outer handler, which ends the run and leaves earlier records queued.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Bucket Policy Status");
        final String serviceEndpoint = "https://s3.${REGION}.amazonaws.com/${BUCKET}";
        String endpoint;
        Map<String, String> bucketsDetail;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        
        try {
        	ArrayList<String> statusMessages = new ArrayList(context.getAccount().getRegions().size());
            int idx;
       	
            bucketsDetail = getBucketsDetail();
            if (!bucketsDetail.isEmpty()) {
                for (Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()) {
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();
                    endpoint = serviceEndpoint.replace("${BUCKET}", bucketName).replace("${REGION}", region);

                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
                    // The policyStatus constant's name is the empty-valued query key that selects
                    // this bucket sub-resource.
                    request.setQueryParameter(S3Constants.Actions.policyStatus.name(), "");
                    request.setQueryParameter("Version", "2006-03-01");
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }

                idx = 0;
                for (Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()) {
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();
                    JSONObject result = new JSONObject();
                    try {
                        // The post-increment runs before get() can throw, so each failure still
                        // advances the index to the next bucket's future. A null response is
                        // rejected here and takes the error path.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException re) {
                        // An AwsServiceException comes wrapped inside the thrown exception, so the
                        // cause is checked. A null response's exception has no cause and goes to
                        // log-and-skip.
                        Throwable throwable = re.getCause();
                        if (throwable instanceof AwsServiceException) {
                            String errorCode = ((AwsServiceException) throwable).getErrorCode();
                            if (errorCode.equalsIgnoreCase("NoSuchBucketPolicy")) {
                                // result is the fresh empty object at this point. Since an empty
                                // string is not a JSON object, parseResult replaces it with an
                                // empty one, giving a record with only awsGenId.
                                result.put("PolicyStatus","");
                            } else {
                                ErrorUtil.printExceptionMessage(re, "s3", region, S3Constants.Actions.policyStatus.name());
                                continue;
                            }
                        } else {
                            ErrorUtil.printExceptionMessage(re, "s3", region, S3Constants.Actions.policyStatus.name());
                            continue;
                        }
                    }
                    JSONObject resource = parseResult(result,bucketName);
                    addAwsParams(resource, AwsResources.POLICY_STATUS, context.getAccount().getId());
                    dataQueue.add(resource);
                }
            	// idx equals the number of buckets attempted. With five buckets and two skipped,
            	// three records are queued and "Global Count: 5" is logged.
            	statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else {
                logger.error("No buckets available");
            }
            logger.info("Policy Status: " + statusMessages);
        	logger.info("Discovery Ended: Get Bucket Policy Status");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns the response's own PolicyStatus object with awsGenId added, or an empty object with
     * just the id when the value is missing, not an object, or empty.
     */
    public JSONObject parseResult(JSONObject result, String bucketName){
        // discoverResources never reaches this branch, because requireNonNull rejects a null
        // response and the error path supplies a non-null object.
        if (result == null) {
            return null;
        }

        JSONObject policyStatus = result.optJSONObject("PolicyStatus");

        if (policyStatus == null || policyStatus.isEmpty()) {
            policyStatus = new JSONObject();
        }

        // The id is built with an empty account id and resource type, so within s3 it depends on
        // the bucket name alone.
        String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

        policyStatus.put("awsGenId",awsGenId);

        return policyStatus;
    }

    /**
     * Builds a bucket-name-to-region map in which a duplicate RESOURCE_ID keeps the last row's
     * region, and UNIQUE_ID is selected but unused. A DataAccessException is printed and the
     * partial map is returned, so an empty result is logged as no buckets.
     */
    private Map<String, String> getBucketsDetail() {
        Map<String, String> bucketsDetail = new HashMap<>();

        String tableName = "AwsS3Buckets";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName, "REGION_NAME"));

        DataObject dataObject;
        try {
            dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                bucketsDetail.put(row.getString("RESOURCE_ID"),  row.getString("REGION_NAME"));
            }
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }
        return bucketsDetail;
    }
}
