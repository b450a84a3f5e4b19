/*
 * Collects the attribute set of every load balancer stored in the AwsELBLoadBalancerV1 table and
 * queues one record per balancer. discoverResources reads "name:region" keys through
 * getLoadBalancerDetails and submits one signed DescribeLoadBalancerAttributes POST per key to the
 * context executor. It then walks the same keys again in the same order and collects each future's
 * response by index. parseResult pulls LoadBalancerAttributes out of each response and stamps it
 * with generated ids, owner, region and name before it goes through addAwsParams onto the data
 * queue. A failed or null response is reported and only that balancer is skipped.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV1;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class LBAttributeV1Discoverer extends AwsResourceDiscoverer {

    /**
     * Path handed to the inherited processJSONByPath for the AdditionalAttributes list inside the
     * attributes object.
     */
    public final List<String> keyPathsToCheck = Collections.singletonList("AdditionalAttributes.member");

    public LBAttributeV1Discoverer() {
    }

    /**
     * All requests are submitted before any result is awaited, so the calls can run in parallel.
     * The second loop pairs futures with keys by position, which only works because both loops
     * iterate the same TreeMap in the same order with no change in between.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get LB Attributes");
        final String serviceEndpoint = ElbV1Constants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            ArrayList<String> statusMessages = new ArrayList<String>();

            Map<String, String> loadBalancerDetails = getLoadBalancerDetails();

            for (Map.Entry<String, String> loadBalancerEntry : loadBalancerDetails.entrySet()) {

                String nameKey = loadBalancerEntry.getKey();

                // A key such as "my-lb:us-east-1" gives the name "my-lb" and the region
                // "us-east-1". Only the first two colon-separated parts are read.
                String loadBalancerName = nameKey.split(":")[0];
                String region = nameKey.split(":")[1];

                // With region "us-east-1", the ${REGION} placeholder becomes "us-east-1" in the
                // host name.
                String endpoint = serviceEndpoint.replace("${REGION}", region);
                AwsHttpRequest request = new AwsHttpRequest( endpoint, "POST");
                request.setQueryParameter("Action", ElbV1Constants.Actions.DescribeLoadBalancerAttributes.name());
                request.setQueryParameter("Version", ElbV1Constants.API_VERSION);
                request.setQueryParameter("LoadBalancerName", loadBalancerName);
                // Requests are signed for the elasticloadbalancing service in the balancer's own
                // region, using the account's credential.
                request.setAuthorizationPolicy(

                        new AwsAuthorizationPolicy(ElbV1Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

                Future<JSONObject> responseFuture = context.getExecutorService().submitTask( new AwsGetResourceTask(request, context.getHttpClient()));
                responseFutures.add(responseFuture);
            }
            // This is the position in responseFutures and advances once per key, including keys
            // whose call failed, so later keys stay aligned.
            int idx = 0;
            for (Map.Entry<String, String> loadBalancerEntry : loadBalancerDetails.entrySet()) {
                String nameKey = loadBalancerEntry.getKey();
                String loadBalancerName = nameKey.split(":")[0];
                String region = nameKey.split(":")[1];

                JSONObject result;
                try {
                    // requireNonNull turns a null response into a NullPointerException, which is
                    // caught below like a failed call. Either way, only this balancer is skipped
                    // and the loop moves on.
                    result = Objects.requireNonNull(responseFutures.get(idx++).get());
                }
                catch( InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, ElbV1Constants.SERVICE_SIGNING_NAME, region, ElbV1Constants.Actions.DescribeLoadBalancerAttributes.name());
                    continue;
                }

                // The result is null when the response lacks the nested attributes object, and
                // then nothing is queued for this balancer.
                JSONObject resource = parseResult(result, region, context.getAccount().getAccountId(), loadBalancerName);
                if (resource != null) {
                    addAwsParams(resource, AwsResources.LB_ATTRIBUTES_V1, context.getAccount().getId());
                    dataQueue.add(resource);
                }
                statusMessages.add("Region: " + region + " Count: " + 1);
            }
            responseFutures.clear();
            logger.info("LB Attributes: " + statusMessages);
            logger.info("Discovery Ended: Get LB Attributes");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    private JSONObject parseResult (JSONObject result, String region , String accountId, String loadBalancerName) {

        // Each level is read with optJSONObject and null-guarded, so a missing level at any depth
        // ends in a null return instead of an exception.
        JSONObject response = result.optJSONObject("DescribeLoadBalancerAttributesResponse");
        JSONObject responseResult = response == null ? null : response.optJSONObject("DescribeLoadBalancerAttributesResult");
        JSONObject attributes = responseResult == null ? null : responseResult.optJSONObject("LoadBalancerAttributes");

        if (attributes == null) {
            return null;
        }

        // The shared path processing runs before the ids are added, so it only sees the fields
        // from the response.
        processJSONByPath(attributes, keyPathsToCheck );

        // The record's own id is built from account, region, service, the "LB_Attributes" type and
        // the balancer name. This gives one id per balancer.
        String awsGenId = new AwsUniqueIdBuilder()
                .withAccountId(accountId)
                .withRegion(region)
                .withService(ElbV1Constants.SERVICE_SIGNING_NAME)
                .withResourceType("LB_Attributes")
                .withResourceName(loadBalancerName)
                .build();
        // This is the id built for the load balancer itself (type "loadbalancer", withType(0)),
        // stored so the attributes record can point at its balancer.
        String awsGenId_LB = new AwsUniqueIdBuilder()
                .withAccountId(accountId)
                .withRegion(region)
                .withService(ElbV1Constants.SERVICE_SIGNING_NAME)
                .withResourceType("loadbalancer")
                .withResourceName(loadBalancerName)
                .withType(0)
                .build();

        // The fields are written into the response's own attributes object, and that same object
        // is returned and queued.
        attributes.put("awsGenId", awsGenId);
        attributes.put("awsGenId_LB", awsGenId_LB);
        attributes.put("loadBalancerName", loadBalancerName);
        attributes.put("ownerId", accountId);
        attributes.put("region",region);

        return attributes;
    }

    /**
     * Returns keys "RESOURCE_ID:REGION_NAME" with null values, and only the keys are used. The
     * TreeMap gives a fixed iteration order and keeps each pair once. A database error is rethrown
     * and ends the run.
     */
    private Map<String , String> getLoadBalancerDetails(){

        TreeMap<String , String> loadBalancerDetails = new TreeMap<>();

        String tableName = "AwsELBLoadBalancerV1";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName , "UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName , "RESOURCE_ID"));
        query.addSelectColumn(new Column(tableName , "REGION_NAME"));

        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows( tableName );
            while (iterator.hasNext()){
                Row row = (Row) iterator.next();
                String key = row.getString("RESOURCE_ID")+":"+row.getString("REGION_NAME");
                loadBalancerDetails.put( key , null);
            }
        }
        catch (DataAccessException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return loadBalancerDetails;
    }

}
