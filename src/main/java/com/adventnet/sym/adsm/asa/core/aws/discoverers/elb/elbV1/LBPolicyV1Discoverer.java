/*
 * Collects the policies of every load balancer stored in the AwsELBLoadBalancerV1 table and queues
 * one record per policy. discoverResources reads "name:region" keys through getLoadBalancerDetails
 * and submits a signed DescribeLoadBalancerPolicies POST per key to the context executor. It then
 * reads the futures back by position while walking the same keys in the same order. parseResult
 * lifts each policy out of PolicyDescriptions and gives ids to the policy and to each of its
 * attribute descriptions. It also adds owner, region and balancer name. A failed or null response
 * is reported and only that balancer is skipped.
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBPolicyV1Discoverer extends AwsResourceDiscoverer {

    public LBPolicyV1Discoverer() {
    }

    /**
     * "member" is the policy list, and "member.PolicyAttributeDescriptions.member" is the
     * attribute list inside each policy. parseResult reads both with getJSONArray after
     * processJSONByPath has run over these paths.
     */
    public final List<String> keyPathsToCheck = Arrays.asList("member", "member.PolicyAttributeDescriptions.member");

    /**
     * Sending every request before waiting on any lets the calls overlap. The futures list and the
     * second loop line up only because both loops walk the same TreeMap in unchanged order.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get LB Policy");
        final String serviceEndpoint = ElbV1Constants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            ArrayList<String> statusMessages = new ArrayList<String>();

            Map<String, String> loadBalancerDetails = getLoadBalancerDetails();

            for (Map.Entry<String, String> loadBalancerEntry : loadBalancerDetails.entrySet()) {

                String nameKey = loadBalancerEntry.getKey();
                // A key such as "my-lb:eu-west-1" splits into the name "my-lb" and the region
                // "eu-west-1".
                String loadBalancerName = nameKey.split(":")[0];
                String region = nameKey.split(":")[1];

                // The region replaces the ${REGION} placeholder, so each request goes to that
                // region's endpoint and is signed for that region.
                String endpoint = serviceEndpoint.replace("${REGION}", region);
                AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                request.setQueryParameter("Action", ElbV1Constants.Actions.DescribeLoadBalancerPolicies.name());
                request.setQueryParameter("Version", ElbV1Constants.API_VERSION);
                request.setQueryParameter("LoadBalancerName", loadBalancerName);
                request.setAuthorizationPolicy(

                        new AwsAuthorizationPolicy(ElbV1Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

                Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                responseFutures.add(responseFuture);

            }
            // The index advances for every key, failed ones included, keeping each future matched
            // to its own balancer.
            int idx = 0;
            for (Map.Entry<String, String> loadBalancerEntry : loadBalancerDetails.entrySet()) {
                String nameKey = loadBalancerEntry.getKey();
                String loadBalancerName = nameKey.split(":")[0];
                String region = nameKey.split(":")[1];

                JSONObject result;
                try {
                    // A null response becomes a NullPointerException, caught here together with
                    // interruption and execution failures. The balancer is then reported through
                    // ErrorUtil and skipped.
                    result = Objects.requireNonNull(responseFutures.get(idx++).get());
                }
                catch( InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, ElbV1Constants.SERVICE_SIGNING_NAME, region, ElbV1Constants.Actions.DescribeLoadBalancerPolicies.name());
                    continue;
                }

                // An empty array means no PolicyDescriptions. The loop then queues nothing and the
                // status line records a count of 0.
                JSONArray policyList = parseResult(result, region, context.getAccount().getAccountId(), loadBalancerName);
                for (Object obj : policyList) {
                    JSONObject resource = (JSONObject) obj;
                    // Each policy is queued as its own record under the LB_POLICIES_V1 resource
                    // type with the account's id.
                    addAwsParams(resource, AwsResources.LB_POLICIES_V1, context.getAccount().getId());
                    dataQueue.add(resource);
                }

                // One status entry is added per balancer with its policy count, for example
                // "Region: eu-west-1 Count: 3" when three policies came back.
                statusMessages.add("Region: " + region + " Count: " + policyList.length());
            }
            responseFutures.clear();
            logger.info("LB Policy: " + statusMessages);
            logger.info("Discovery Ended: Get LB Policy");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    private JSONArray parseResult(JSONObject result, String region, String accountId, String loadBalancerName) {

        // The array starts empty so that a response without policies still yields a usable,
        // zero-length list.
        JSONArray policyList = new JSONArray();
        JSONObject policyDescription = result.optJSONObject("DescribeLoadBalancerPoliciesResponse").optJSONObject("DescribeLoadBalancerPoliciesResult").optJSONObject("PolicyDescriptions");

        if (policyDescription == null) {
            return policyList;
        }

        // processJSONByPath runs first, because getJSONArray below throws a JSONException unless
        // "member" holds an array.
        processJSONByPath(policyDescription, keyPathsToCheck );

        JSONArray policyDescriptionList = policyDescription.getJSONArray("member");

        for (Object obj : policyDescriptionList) {
            JSONObject policy = (JSONObject) obj;
            // optString yields an empty string for a policy without a name. That empty name then
            // flows into the ids below.
            String policyName = policy.optString("PolicyName");
            JSONObject attributeSet = policy.optJSONObject("PolicyAttributeDescriptions");
            // A policy without PolicyAttributeDescriptions keeps no attribute ids, but the policy
            // itself is still recorded.
            if (attributeSet != null) {
                JSONArray attributeList = attributeSet.getJSONArray("member");
                for (Object temp : attributeList) {
                    JSONObject attribute = (JSONObject) temp;
                    String attributeName = attribute.optString("AttributeName");
                    // The attribute id is keyed by policy name and attribute name, with type
                    // "LB_Policy_Attribute". It is written back into the attribute object, which
                    // stays nested inside the policy record.
                    String awsGenId_att = new AwsUniqueIdBuilder()
                            .withAccountId(accountId)
                            .withRegion(region)
                            .withService(ElbV1Constants.SERVICE_SIGNING_NAME)
                            .withResourceType("LB_Policy_Attribute")
                            .withResourceName(policyName)
                            .withQualifier(attributeName)
                            .build();
                    attribute.put("awsGenId", awsGenId_att);
                }
            }

            // The policy id combines the balancer name with the policy name as qualifier. The same
            // policy name on two balancers therefore gives two different ids.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withService(ElbV1Constants.SERVICE_SIGNING_NAME)
                    .withResourceType("LB_Policy")
                    .withResourceName(loadBalancerName)
                    .withQualifier(policyName)
                    .build();
            // This is the id of the parent load balancer itself (type "loadbalancer",
            // withType(0)), stored so each policy record can be tied to its balancer.
            String awsGenId_LB = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withService(ElbV1Constants.SERVICE_SIGNING_NAME)
                    .withResourceType("loadbalancer")
                    .withResourceName(loadBalancerName)
                    .withType(0)
                    .build();

            policy.put("awsGenId", awsGenId);
            policy.put("awsGenId_LB", awsGenId_LB);
            policy.put("ownerId", accountId);
            policy.put("loadBalancerName", loadBalancerName);
            policy.put("region",region);

            // The policy object from the response is stamped in place and added. The returned list
            // therefore holds the response's own objects.
            policyList.put(policy);
        }
        return policyList;
    }

    /**
     * Returns keys "RESOURCE_ID:REGION_NAME" with null values, and only the keys are used. The
     * TreeMap gives a fixed iteration order and keeps each pair once. A database error is rethrown
     * unchecked and ends the run.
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
