/*
 * Lists, in every configured region, the VPC endpoint services whose owner filter matches the
 * account id, and sends each one, with a generated id, to the data queue. discoverResources
 * repeats the same round-based paging as the other VPC discoverers. It submits one request per
 * unfinished region, then collects the results in the same order, parses them with parseResult and
 * stores each region's nextToken. It drops a region once it has no token or its request fails.
 * Naming differs from the endpoint and gateway parsers: the owner comes from an "owner" field, and
 * resourceName is the service name rather than the id.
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

public class EndpointServiceDiscoverer extends AwsResourceDiscoverer {
    /**
     * Paths under the service detail set passed to processJSONByPath, including
     * "item.serviceType.item". parseResult reads "item" with getJSONArray right after, so it must
     * be an array by then.
     */
    private final List<String> keyPathsToCheck =  Arrays.asList(
            "item",
            "item.availabilityZoneSet.item",
            "item.baseEndpointDnsNameSet.item",
            "item.privateDnsNameSet.item",
            "item.serviceType.item",
            "item.supportedIpAddressTypeSet.item",
            "item.tagSet.item"
    );
    /**
     * Builds one signed page request of up to 1000 services for a region. A null or empty token
     * asks for the first page.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpcEndpointServices.name());
        request.setQueryParameter("Version", "2016-11-15");
        // Filter number 1 narrows the listing to services whose owner equals this account's id.
        request.setQueryParameter("Filter.1.Name", "owner");
        request.setQueryParameter("Filter.1.Value", context.getAccount().getAccountId());
        request.setQueryParameter("MaxResults", String.valueOf(1000));
        if (nextToken != null && !nextToken.isEmpty()) {
            request.setQueryParameter("NextToken", nextToken);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }
    /**
     * A failed or null result for one region only drops that region. Exceptions outside the
     * per-future try, such as a URISyntaxException from buildRequest or a JSON error in
     * parseResult, end discovery for every region and are logged.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: VPC Endpoint Service");
        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Initializing the Nexttoken for each region
            HashMap<String, String> regionsMap = new HashMap<>();
            // Starts each region at a null token; duplicate region names collapse into one entry.
            context.getAccount().getRegions().forEach(region -> {String s = regionsMap.put(region, null); });
            // Regions that are finished or failed
            ArrayList<String> regionToRemove = new ArrayList<>();
            // Sized to the region count only as an initial capacity; a region with several pages
            // adds one message per page.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            while(!regionsMap.isEmpty()) {
                for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                int idx = 0;
                JSONObject result;
                // Same order as the submit loop, because no entry is added or removed until both
                // loops finish, so idx matches each region to its future.
                for (Map.Entry<String, String> regionEntry: regionsMap.entrySet()) {
                    try {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeVpcEndpointServices.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    JSONArray esList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

                    for (int i = 0; i < esList.length(); i++) {
                        JSONObject resource = esList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.ENDPOINT_SERVICE, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // No nextToken means this was the last page and the region is queued for
                    // removal; otherwise the token drives the next round's request.
                    String nextToken = result.getJSONObject("DescribeVpcEndpointServicesResponse").optString("nextToken");
                    if(!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + esList.length());
                }
                // Clearing the futures and emptying regionToRemove resets both lists, so the next
                // round's indexes and removals start fresh.
                resultFuturesList.clear();
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("VPC Endpoint Service: " + statusMessages);
            logger.info("Discovery Ended: VPC Endpoint Service");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }
    /**
     * Returns one object per service with region, owner, awsGenId, resourceId (the service id),
     * resourceName and tags. Returns an empty array when the page lacks serviceDetailSet.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray serviceList = new JSONArray();
        JSONObject serviceDetailSet = result.getJSONObject("DescribeVpcEndpointServicesResponse").optJSONObject("serviceDetailSet");

        if (null == serviceDetailSet) {
            return serviceList;
        }

        processJSONByPath(serviceDetailSet, keyPathsToCheck);

        JSONArray serviceItems = serviceDetailSet.getJSONArray("item");
        for(Object temp : serviceItems) {
            JSONObject serviceObj = (JSONObject) temp;

            // Takes the item's "owner" field, falling back to the account id, and writes it back
            // so every item carries an owner. That value, not the queried account, goes into
            // awsGenId.
            String ownerId = serviceObj.optString("owner", accountId);
            serviceObj.put("region", region);
            serviceObj.put("owner", ownerId);

            // A missing serviceId makes getString throw, ending discovery through the caller's
            // outer catch. A missing serviceName gives "".
            String serviceId = serviceObj.getString("serviceId");
            String serviceName = serviceObj.optString("serviceName");
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(ownerId)
                    .withRegion(region)
                    .withService("ec2")
                    .withResourceType("vpc-endpoint-service")
                    .withResourceName(serviceId)
                    .withType(0)
                    .build();
            serviceObj.put("awsGenId", awsGenId);

            serviceObj.put("resourceId", serviceId);
            // resourceName is the service name, so it is "" when the item has no serviceName,
            // while resourceId stays the service id.
            serviceObj.put("resourceName", serviceName);

            // Process TagSet
            extractAndSetTags(serviceObj);

            // add to list
            serviceList.put(serviceObj);
        }

        return serviceList;
    }
}
