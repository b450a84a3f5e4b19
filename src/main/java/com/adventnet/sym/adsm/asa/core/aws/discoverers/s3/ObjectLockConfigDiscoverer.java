/*
 * Reads every S3 bucket name and region from the AwsS3Buckets table, sends one signed GET per
 * bucket for its object lock configuration, and queues one record per bucket that answered. All
 * requests go to the context's executor first, and a second pass over the same map reads the
 * futures back. The future index must therefore stay in step with the map's iteration order. A
 * bucket with no lock configuration still yields a record holding only its generated id, while
 * other failures are logged and that bucket is skipped.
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
 * Get S3 bucket Object Lock Configuration
 */
public class ObjectLockConfigDiscoverer extends AwsResourceDiscoverer {

    /**
     * Errors for one bucket never stop the run. Any other exception, such as one thrown while
     * building a record, is caught at the bottom and logged, and it ends the run with the records
     * already queued left in place.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Object Lock Configuration");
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
                    // The empty-valued object-lock key selects the bucket's lock configuration
                    // sub-resource instead of its object listing.
                    request.setQueryParameter("object-lock", "");
                    request.setQueryParameter("Version", "2006-03-01");
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("s3", region, context.getAccount().getCredential()));

                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }

                idx = 0;
                // This pass walks the unchanged HashMap again, which yields entries in the same
                // order as the submit loop, so future idx belongs to this bucket.
                for (Map.Entry<String, String> bucketEntry : bucketsDetail.entrySet()) {
                    String bucketName = bucketEntry.getKey();
                    String region = bucketEntry.getValue();
                    JSONObject result = new JSONObject();
                    try {
                        // idx is incremented before get() can throw, so a failed bucket still uses
                        // up its own future and the next bucket reads the right one. A null
                        // response becomes an exception here and is handled as a failure.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException re) {
                        // The task's error arrives wrapped, so its cause is inspected. A null
                        // response gives a NullPointerException with no cause and so falls to the
                        // log-and-skip branch.
                        Throwable throwable = re.getCause();
                        if (throwable instanceof AwsServiceException) {
                            String errorCode = ((AwsServiceException) throwable).getErrorCode();
                            if (errorCode.equalsIgnoreCase("ObjectLockConfigurationNotFoundError")) {
                                // result is still the fresh empty object here. An empty string is
                                // not a JSON object, so parseResult swaps it for an empty one and
                                // the bucket is queued with only its awsGenId.
                                result.put("ObjectLockConfiguration", "");
                            } else {
                                ErrorUtil.printExceptionMessage(re, "s3", region, S3Constants.Actions.object_lock.name());
                                continue;
                            }
                        } else {
                            ErrorUtil.printExceptionMessage(re, "s3", region, S3Constants.Actions.object_lock.name());
                            continue;
                        }
                    }
                    JSONObject objectLockList = parseResult(result, bucketName);
                    addAwsParams(objectLockList, AwsResources.OBJECT_LOCK, context.getAccount().getId());
                    dataQueue.add(objectLockList);
                }
            	// idx counts buckets attempted, failures included. With three buckets of which one
            	// fails, two records are queued and "Global Count: 3" is logged.
            	statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else {
                logger.error("No buckets available");
            }
            logger.info("Object Lock Configuration: " + statusMessages);
        	logger.info("Discovery Ended: Get Object Lock Configuration");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Parse the result JSONObject into objectLockList
     */
    private JSONObject parseResult(JSONObject result, String bucketName) {
        JSONObject objectLockConfigurationSet;
        // The method returns the nested ObjectLockConfiguration object itself with awsGenId added.
        // A missing, non-object or empty value becomes a new empty object, so every queued record
        // carries at least the id.
        objectLockConfigurationSet = result.optJSONObject("ObjectLockConfiguration");

        if (objectLockConfigurationSet == null || objectLockConfigurationSet.isEmpty()) {
            objectLockConfigurationSet = new JSONObject();
        }

        // Account id and resource type are left empty, so the id depends only on the service and
        // the bucket name.
        String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

        objectLockConfigurationSet.put("awsGenId", awsGenId);
        return objectLockConfigurationSet;
    }

    /**
     * Get S3 bucket list from DB
     */
    private Map<String, String> getBucketsDetail() {
        // Maps bucket name to region. When two rows share a RESOURCE_ID the later row's region
        // wins, and UNIQUE_ID is selected but never read. On a database failure the error is
        // printed and whatever was read so far is returned, possibly nothing, which
        // discoverResources logs as no buckets.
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
