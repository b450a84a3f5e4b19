/*
 * Discovers EC2 network interfaces in every region of the account through
 * DescribeNetworkInterfaces, in the same rounds as the NAT gateway discovery: one concurrent paged
 * request per active region, results awaited in map order, and a region dropped on failure or on
 * the last page. parseResult takes each interface's owner from the response rather than from the
 * context. It adds generated ids to the interface, to each private IPv4 and IPv6 address, to each
 * security group and to an associated elastic IP allocation. parseNetInterfaceIpSet handles the
 * two address sets and numbers their entries by position.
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

public class NetworkInterfaceDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths under networkInterfaceSet that parseResult passes to processJSONByPath before reading
     * the item entries of the interfaces and of their group, address, prefix and tag sets.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("item", "item.groupSet.item",
            "item.privateIpAddressesSet.item","item.ipv4PrefixSet.item", "item.ipv6AddressesSet.item",
            "item.ipv6PrefixSet.item", "item.tagSet.item");

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Network Interface");
        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Region to next page token; null asks for the first page.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                String s = regionsMap.put(region, null);
            });
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    // Submitting every region before awaiting any lets the pages of one round be
                    // fetched in parallel.
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                // The index pairs each future with its entry only because both loops walk the
                // unmodified map in the same order.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeNetworkInterfaces.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    // A parse failure here escapes to the outer catch and stops discovery for all
                    // regions.
                    JSONArray nicList = parseResult(result, regionEntry.getKey());
                    for (int i = 0; i < nicList.length(); i++) {
                        JSONObject resource = nicList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.NIC, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // An absent nextToken reads as empty and ends this region's paging.
                    String nextToken = result.getJSONObject("DescribeNetworkInterfacesResponse").optString("nextToken");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + nicList.length());
                }
                // Futures and pending removals are reset so the next round starts with fresh
                // indexes.
                resultFuturesList.clear();
                for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Network Interface: "+statusMessages);
            logger.info("Discovery Ended: Network Interface");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Builds the signed query for one region and page, with MaxResults 500 and NextToken only when
     * a non-empty token is given.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeNetworkInterfaces.name());
        request.setQueryParameter("Version", "2016-11-15");
        request.setQueryParameter("MaxResults", String.valueOf(500));
        if (nextToken != null && !nextToken.isEmpty()) {
            request.setQueryParameter("NextToken", nextToken);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * Returns an empty array when networkInterfaceSet is absent; each interface must have ownerId
     * and networkInterfaceId.
     */
    public JSONArray parseResult(JSONObject result, String region) {
        JSONArray nicList = new JSONArray();
        JSONObject nicSet = result.getJSONObject("DescribeNetworkInterfacesResponse").optJSONObject("networkInterfaceSet");

        if (null == nicSet) {
            return nicList;
        }
        processJSONByPath(nicSet, keyPathsToCheck);
        JSONArray nicSetItems = nicSet.getJSONArray("item");
        for (Object temp : nicSetItems) {
            JSONObject nicObj = (JSONObject)temp;
            nicObj.put("region", region);
            // getLong accepts a number or a numeric string, and padding to 12 digits keeps leading
            // zeros, e.g. 123456789 becomes 000123456789.
            String ownerId = String.format("%012d", nicObj.getLong("ownerId"));
            nicObj.put("owner", ownerId);
            String nicId = nicObj.getString("networkInterfaceId");
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("network-interface").withResourceName(nicId).withType(0).build();
            nicObj.put("awsGenId", awsGenId);
            nicObj.put("resourceId", nicId);
            nicObj.put("resourceName", nicId);

            // IPv4 addresses are handled before IPv6, and a missing address set is replaced by an
            // empty item array.
            parseNetInterfaceIpSet(nicObj, false, ownerId, region);
            parseNetInterfaceIpSet(nicObj, true, ownerId, region);
            // groupSet must be handled here, since the loop below reads its item with
            // getJSONArray.
            String[] setsToCheck = {"ipv4PrefixSet", "ipv6PrefixSet", "groupSet"};
            checkAndSetItemArrObj(nicObj, setsToCheck);

            JSONObject grpSet = nicObj.optJSONObject("groupSet");
            // Each security group needs groupId, from which its group_awsGenId is built.
            if (null != grpSet) {
                JSONArray grpSetItems = grpSet.getJSONArray("item");
                for (Object grpObj : grpSetItems) {
                    String grpId = ((JSONObject)grpObj).getString("groupId");
                    String group_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("security-group").withResourceName(grpId).withType(0).build();
                    ((JSONObject)grpObj).put("group_awsGenId", group_awsGenId);
                }
            }
            JSONObject association = nicObj.optJSONObject("association");
            // Only an association that has allocationId gets an elastic-ip id; other associations
            // stay unchanged.
            if (association != null && association.has("allocationId")) {
                String allocationId = association.getString("allocationId");
                String alloc_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("elastic-ip").withResourceName(allocationId).withType(0).build();
                association.put("alloc_awsGenId", alloc_awsGenId);
            }
            extractAndSetTags(nicObj);
            nicList.put(nicObj);
        }
        return nicList;
    }

    /**
     * Sets ipVersion 4 or 6 on each address and gives it an id built from the interface id plus
     * the entry's position, not from the address itself.
     */
    private void parseNetInterfaceIpSet(JSONObject nicObj, boolean isV6, String ownerId, String region) {
        String ipSetName = isV6 ? "ipv6AddressesSet" : "privateIpAddressesSet";
        JSONObject ipSet = nicObj.optJSONObject(ipSetName);
        if (null == ipSet) {
            nicObj.put(ipSetName, emptyItemArray());
            return;
        }
        JSONArray ipSetItems = ipSet.getJSONArray("item");
        // Incremented before use, so qualifiers start at 1; the second IPv4 entry gets qualifier
        // 2, and reordered entries get different ids.
        int counter = 0;
        for (Object temp : ipSetItems) {
            ++counter;
            JSONObject ipObject = (JSONObject) temp;
            ipObject.put("ipVersion", isV6 ? 6 : 4);
            String nicId = nicObj.getString("networkInterfaceId");
            // The resource type keeps IPv4 and IPv6 ids apart even when an interface's two sets
            // share a position.
            String resType = isV6 ? "network-interface-ip6" : "network-interface-ip4";
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2")
                    .withResourceType(resType).withResourceName(nicId).withQualifier(counter).withCustomPrefix(true).build();
            ipObject.put("awsGenId", awsGenId);
        }
    }


}
