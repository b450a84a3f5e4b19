/*
 * Fetches attributes for each version-2 load balancer stored in the AwsELBLoadBalancerV2 table,
 * with one DescribeLoadBalancerAttributes call per balancer. getLoadBalancerDetails supplies
 * ARN-to-region pairs, and every request is submitted to the executor before any result is
 * awaited. Results are then read back in the same sorted order. parseResult stamps each attribute
 * with a generated id, the owning ARN, the balancer name and the region, and the records are added
 * to the data queue. There is no paging, and a failed call skips only that balancer.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class LBAttributeV2Discoverer extends AwsResourceDiscoverer 
{
    /**
     * Only the top-level 'member' node is passed to processJSONByPath before parseResult reads it
     * with getJSONArray.
     */
    public final List<String> keyPathsToCheck = Collections.singletonList("member");

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
    {
        logger.info("Discovery Started: Get LB Attributes V2");
        String serviceEndpoint = ElbV2Constants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try
        {
            ArrayList<String> statusMessages = new ArrayList<>();
            // If the table is empty or could not be read, the map is empty: no requests are sent
            // and the log shows an empty list.
            Map<String, String> loadBalancerDetails = getLoadBalancerDetails();
            for(Map.Entry<String, String> loadBalancerEntry : loadBalancerDetails.entrySet())
            {
                String loadBalancerArn = loadBalancerEntry.getKey();
                String region = loadBalancerEntry.getValue();

                String endpoint = serviceEndpoint.replace("${REGION}", region);
                AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                request.setQueryParameter("Action", ElbV2Constants.Actions.DescribeLoadBalancerAttributes.name());
                request.setQueryParameter("Version", ElbV2Constants.API_VERSION);
                request.setQueryParameter("LoadBalancerArn", loadBalancerArn);
                request.setAuthorizationPolicy(new AwsAuthorizationPolicy(ElbV2Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
                Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                responseFutures.add(responseFuture);
            }
            // The map is not modified between the two loops, so the index pairs each future with
            // its balancer. A failed call skips that balancer without affecting the others.
            int idx = 0;
            for(Map.Entry<String, String> loadBalancerEntry : loadBalancerDetails.entrySet())
            {
                String loadBalancerArn = loadBalancerEntry.getKey();
                String region = loadBalancerEntry.getValue();
                JSONObject result;
                try
                {
                    result = Objects.requireNonNull(responseFutures.get(idx++).get());
                }
                catch(InterruptedException | ExecutionException | RuntimeException e)
                {
                    ErrorUtil.printExceptionMessage(e, ElbV2Constants.SERVICE_SIGNING_NAME, region, ElbV2Constants.Actions.DescribeLoadBalancerAttributes.name());
                    continue;
                }
                JSONArray attributeList = parseResult(result, region, context.getAccount().getAccountId(), loadBalancerArn);
                for(Object obj : attributeList)
                {
                    JSONObject resource = (JSONObject) obj;
                    addAwsParams(resource, AwsResources.LB_ATTRIBUTES_V2, context.getAccount().getId());
                    dataQueue.add(resource);
                }

                // One entry per balancer, labelled by region, so a region with four balancers
                // contributes four entries.
                statusMessages.add("Region: "+region+" Count: "+attributeList.length());
            }
            responseFutures.clear();
            logger.info("LB Attributes V2: "+statusMessages);
            logger.info("Discovery Ended: Get LB Attributes V2");
        }
        catch (Exception e)
        {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns the attributes from one balancer's response, or an empty array when Attributes is
     * missing.
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId, String loadBalancerArn)
    {
        JSONArray attributeList = new JSONArray();
        JSONObject attributeSet = result.optJSONObject("DescribeLoadBalancerAttributesResponse")
                .optJSONObject("DescribeLoadBalancerAttributesResult")
                .optJSONObject("Attributes");

        if(attributeSet == null) return attributeList;
        processJSONByPath(attributeSet, keyPathsToCheck);
        JSONArray attributeSetList = attributeSet.getJSONArray("member");

        // The qualifier restarts at 0 for each balancer, so five attributes get qualifiers 0
        // through 4, and their ids depend on the order of the response.
        int idx = 0;

        for(Object obj : attributeSetList)
        {
            // The name ends at the last slash, so for ...:loadbalancer/app/my-lb/50dc6c495c0c9188
            // it is my-lb. It is recomputed identically for every attribute of the same balancer.
            JSONObject attribute = (JSONObject) obj;
            // Skips ":loadbalancer/" plus the 4-character type prefix (e.g. "app/") to get the name
            String loadBalancerName = loadBalancerArn.substring(loadBalancerArn.lastIndexOf(":loadbalancer/") + 18, loadBalancerArn.lastIndexOf("/"));

            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(accountId)
                    .withRegion(region)
                    .withService(ElbV2Constants.SERVICE_SIGNING_NAME)
                    .withResourceType("LB_Attribute")
                    .withResourceName(loadBalancerName)
                    .withQualifier(idx)
                    .build();

            idx++;
            attribute.put("awsGenId", awsGenId);
            // awsGenId_LB holds the ARN itself, which is the value read from the GEN_ID column.
            attribute.put("awsGenId_LB",loadBalancerArn);
            attribute.put("loadBalancerName", loadBalancerName);
            attribute.put("region", region);
            attributeList.put(attribute);
        }

        return attributeList;
    }

    /**
     * Reads UNIQUE_ID, GEN_ID and REGION_NAME of every stored row but keeps only GEN_ID, used as
     * the ARN, mapped to its region. The TreeMap orders balancers by ARN and collapses rows
     * sharing a GEN_ID to the last one read. A DataAccessException is logged and the map built so
     * far is returned, empty if the query itself failed.
     */
    private Map<String, String> getLoadBalancerDetails()
    {
        TreeMap<String, String> loadBalancerDetails = new TreeMap<>();
        String tableName = "AwsELBLoadBalancerV2";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName, "GEN_ID"));
        query.addSelectColumn(new Column(tableName, "REGION_NAME"));
        try
        {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while (iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                loadBalancerDetails.put(row.getString("GEN_ID"), row.getString("REGION_NAME"));
            }
        }
        catch (DataAccessException ex)
        {
            logger.error("Failure while reading stored load balancers from " + tableName + ".", ex);
        }
        return loadBalancerDetails;
    }
}
