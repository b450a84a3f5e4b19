/*
 * Discovers NAT gateways in every region of the account through the EC2 DescribeNatGateways call
 * and pushes one normalised record per gateway onto the data queue. discoverResources works in
 * rounds: each round submits one request per still-active region to the executor, then waits on
 * the futures in the same map order and parses each page. buildRequest turns a region and an
 * optional page token into a signed query. parseResult adds region, owner and generated ids to
 * each gateway. A region leaves the rounds once a page comes back without nextToken or its call
 * fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.vpc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.Ec2Constants;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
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

public class NATGatewayDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths under natGatewaySet that parseResult passes to processJSONByPath before reading the
     * item entries of the set, of each gateway's address set and of its tag set.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("item", "item.natGatewayAddressSet.item", "item.tagSet.item");

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: VPC Nat Gateway");
        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Maps each region to the token for its next page, where null means the first page;
            // duplicate region names collapse to one entry.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                String s = regionsMap.put(region, null);
            });
            ArrayList<String> regionToRemove = new ArrayList<>();
            // Gets one entry per successfully parsed page, so a region with three pages adds three
            // entries.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    // All requests of a round are submitted before any result is awaited, so the
                    // regions are fetched concurrently.
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                // Pairing futures with entries by index relies on both loops seeing the same
                // entrySet order; setValue does not change that order, and removals wait until
                // after the loop so the map is not structurally modified while iterated.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeNatGateways.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    // A JSONException thrown while parsing is outside the inner try, so it reaches
                    // the outer catch and ends discovery for every region.
                    JSONArray natList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (int i = 0; i < natList.length(); i++) {
                        JSONObject resource = natList.getJSONObject(i);
                        // Uses the account's getId value, while parseResult was given
                        // getAccountId.
                        addAwsParams(resource, AwsResources.NAT, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // optString yields an empty string when the token is absent, which marks the
                    // last page.
                    String nextToken = result.getJSONObject("DescribeNatGatewaysResponse").optString("nextToken");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + natList.length());
                }
                // Clearing the list lets the next round's futures start again at index 0.
                resultFuturesList.clear();
                // Empties regionToRemove as it goes, so each region is removed only once.
                for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("VPC Nat Gateway: "+statusMessages);
            logger.info("Discovery Ended: VPC Nat Gateway");
        } catch (Exception e) {
            // Reached by failures outside the per-region catch; records already queued stay
            // queued.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Fills the region into the ${REGION} placeholder, sets Action, Version and MaxResults, adds
     * NextToken only when non-empty, and signs the request for the ec2 service in that region.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeNatGateways.name());
        request.setQueryParameter("Version", "2016-11-15");
        request.setQueryParameter("MaxResults", String.valueOf(500));
        if (nextToken != null && !nextToken.isEmpty()) {
            request.setQueryParameter("NextToken", nextToken);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * Returns an empty array when the response has no natGatewaySet; otherwise each gateway must
     * carry natGatewayId, vpcId and subnetId, since getString throws when one is missing.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray natList = new JSONArray();
        JSONObject natSet = result.getJSONObject("DescribeNatGatewaysResponse").optJSONObject("natGatewaySet");
        if (null == natSet) {
            return natList;
        }
        processJSONByPath(natSet, keyPathsToCheck);
        JSONArray natItems = natSet.getJSONArray("item");
        for (Object temp : natItems) {
            JSONObject natObj = (JSONObject)temp;
            natObj.put("region", region);
            natObj.put("owner", accountId);
            String natGatewayId = natObj.getString("natGatewayId");
            // The gateway id serves as both resourceId and resourceName, and the same builder
            // chain with type vpc or subnet yields the ids of the parent VPC and subnet.
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2").withResourceType("natgateway").withResourceName(natGatewayId).withType(0).build();
            natObj.put("awsGenId", awsGenId);
            natObj.put("resourceId", natGatewayId);
            natObj.put("resourceName", natGatewayId);
            
            String vpcId = natObj.getString("vpcId");
            String vpc_awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2").withResourceType("vpc").withResourceName(vpcId).withType(0).build();
            natObj.put("vpc_awsGenId", vpc_awsGenId);

            String subnetId = natObj.getString("subnetId");
            String subnet_awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2").withResourceType("subnet").withResourceName(subnetId).withType(0).build();
            natObj.put("subnet_awsGenId", subnet_awsGenId);
                        
            // The address set is optional; when present, each address needs privateIp, and its id
            // is built from that IP with a custom prefix and no type.
            JSONObject addressSet = natObj.optJSONObject("natGatewayAddressSet");
            if (null != addressSet) {
                JSONArray addrSetItems = addressSet.getJSONArray("item");
                for (Object addressAssociation : addrSetItems) {
                    String privateIp = ((JSONObject)addressAssociation).getString("privateIp");
                    String ip_awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2").withResourceType("natgateway-privateIp").withResourceName(privateIp).withCustomPrefix(true).build();
                    ((JSONObject)addressAssociation).put("awsGenId", ip_awsGenId);
                }
            }
            extractAndSetTags(natObj);
            natList.put(natObj);
        }
        return natList;
    }

}
