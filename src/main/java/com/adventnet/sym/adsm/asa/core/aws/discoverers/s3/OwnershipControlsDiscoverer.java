/*
 * Reads every S3 bucket name and region from the AwsS3Buckets table and fetches each bucket's
 * ownership controls with one signed GET per bucket. The requests all run on the context's
 * executor, and a second pass over the same map collects the futures by a shared index. Each
 * answer is turned into a flat record holding the bucket's generated id and its rules as CSV text,
 * and the record is then queued. A bucket reported as having no ownership controls gets a marker
 * rule instead, while any other failure is logged and the bucket is skipped.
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
import com.adventnet.sym.adsm.asa.orm.transformers.JsonArrayToCsv;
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

/**
 * Get S3 bucket Ownership Controls
 */
public class OwnershipControlsDiscoverer extends AwsResourceDiscoverer{

    /**
     * This is the only key path passed to processJSONByPath before the Rule value is read as an
     * array.
     */
    public final List<String> keyPathsToCheck = Collections.singletonList("OwnershipControls.Rule");
    
    /**
     * A failure for one bucket only skips that bucket. Exceptions outside the per-bucket catch end
     * the run in the outer handler with earlier records already queued. Such exceptions include a
     * missing OwnershipControls object or Rule array in parseResult.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get Bucket Ownership Controls");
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
                    // The enum constant's name, ownershipControls, is sent as an empty-valued
                    // query key to select that bucket sub-resource.
                    request.setQueryParameter(S3Constants.Actions.ownershipControls.name(), "");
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
                        // idx advances even when get() throws, which keeps every later bucket
                        // paired with its own future. A null response fails requireNonNull and is
                        // treated as an error.
                        result = responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException re) {
                        // A null response's NullPointerException has no cause, so it is logged and
                        // skipped like any non-service error.
                        Throwable throwable = re.getCause();
                        if (throwable instanceof AwsServiceException) {
                            String errorCode = ((AwsServiceException) throwable).getErrorCode();
                            if (errorCode.equalsIgnoreCase("OwnershipControlsNotFoundError")){
                                // result is the empty object created above, so the flag is the
                                // only key parseResult will see.
                                result.put("NoControl", true);
                            }
                            else {
                                ErrorUtil.printExceptionMessage(re, "s3", region, S3Constants.Actions.ownershipControls.name());
                                continue;
                            }
                        } else {
                            ErrorUtil.printExceptionMessage(re, "s3", region, S3Constants.Actions.ownershipControls.name());
                            continue;
                        }
                    }
                    // For a flagged bucket the record's rule is No_Ownership_Control, and for an
                    // empty Rule array it is the empty string.
                    JSONObject resource = parseResult(result,bucketName);
                    addAwsParams(resource, AwsResources.OWNERSHIP_CONTROLS, context.getAccount().getId());
                    dataQueue.add(resource);
                }
            	// The count is buckets attempted, not records queued. With four buckets and one
            	// unexpected error it still reads "Global Count: 4".
            	statusMessages.add("Global Count: " + idx);
                responseFutures.clear();
            }
            else {
                logger.error("No buckets available");
            }
            logger.info("Bucket Ownership Control: " + statusMessages);
        	logger.info("Discovery Ended: Get Bucket Ownership Control");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Builds a new record instead of reusing the response, so only awsGenId and rule reach the
     * queue.
     */
    private JSONObject parseResult(JSONObject result, String bucketName) {
        JSONObject ruleSet;
        String rule="";
        ruleSet = new JSONObject();
        if (result.optBoolean("NoControl")) {
            rule = "No_Ownership_Control";
        } else {
            // processJSONByPath runs before the getters below, which throw if OwnershipControls is
            // absent or Rule is not an array.
            processJSONByPath(result, keyPathsToCheck);
            JSONArray ruleList = result.getJSONObject("OwnershipControls").getJSONArray("Rule");
            if (ruleList != null && !ruleList.isEmpty()) {
                JsonArrayToCsv jsonArrayToCsv = new JsonArrayToCsv();
                // The transformer's result is cast to String, so rule is always text in the
                // record.
                rule = (String) jsonArrayToCsv.transform(ruleList);
            }
        }
        // Account id and resource type are empty, so the id varies only by bucket name within s3.
        String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId("")
                .withService("s3")
                .withResourceType("")
                .withResourceName(bucketName)
                .build();

        ruleSet.put("awsGenId", awsGenId);
        ruleSet.put("rule",rule);
        return ruleSet;
    }

    /**
     * Returns bucket name to region. A repeated RESOURCE_ID keeps the last row's region, and
     * UNIQUE_ID is fetched but unused. On DataAccessException the trace is printed and the rows
     * gathered so far are returned, which can leave the map empty.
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
