/*
 * Lists the account's egress-only internet gateways in every configured region through the EC2
 * query API, and pushes each gateway, enriched with generated ids, to the data queue.
 * discoverResources works in rounds. Each round submits one DescribeEgressOnlyInternetGateways
 * request per unfinished region, then reads the answers back in the same region order and parses
 * each with parseResult. A region stays in play only while its answer carries a next-page token.
 * Regions leave the map when they finish or fail, and the loop ends once none are left; the
 * futures list and the removal list are reused across rounds.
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

public class EgressOnlyInternetGatewayDiscoverer extends AwsResourceDiscoverer {
    /**
     * Paths within the gateway set that are handed to processJSONByPath before parsing.
     * parseResult then reads "item" and "attachmentSet.item" with getJSONArray, so those nodes
     * must be arrays by that point.
     */
    private final List<String> keyPathsToCheck =  Arrays.asList(
            "item",
            "item.attachmentSet.item",
            "item.tagSet.item"
    );
    /**
     * Builds one signed page request for a region. A null or empty token asks for the first page;
     * any other token continues after the previous page. Each page holds at most 250 gateways.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeEgressOnlyInternetGateways.name());
        request.setQueryParameter("Version", "2016-11-15");
        request.setQueryParameter("MaxResults", String.valueOf(250));
        if (nextToken != null && !nextToken.isEmpty()) {
            request.setQueryParameter("NextToken", nextToken);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }
    /**
     * Never throws. A region whose request fails or returns null is logged and dropped on its own.
     * Any other exception, such as a bad URI or a JSON error while parsing a page, leaves the
     * loop, ends discovery for all regions and is logged at error level.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: VPC Egress Internet Gateway");
        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // Initializing the Nexttoken for each region
            HashMap<String, String> regionsMap = new HashMap<>();
            // Maps each region to its next-page token, starting at null to fetch page one; a
            // region listed twice becomes a single key.
            context.getAccount().getRegions().forEach(region -> {String s = regionsMap.put(region, null); });
            // Regions that are finished or failed
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Each pass is one round with one page per unfinished region, so a region that needs
            // three pages stays for three rounds.
            while(!regionsMap.isEmpty()) {
                // All requests are submitted before waiting on any, so the regions' pages can be
                // fetched concurrently on the context's executor.
                for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                int idx = 0;
                JSONObject result;
                // Walks the map in the same order as the submit loop, so idx pairs each region
                // with its own future. Only setValue touches the map here, which keeps that order,
                // and removals wait until after this loop.
                for (Map.Entry<String, String> regionEntry: regionsMap.entrySet()) {
                    try {
                        result = resultFuturesList.get(idx++).get();
                        // A null result throws NullPointerException, which is caught below so the
                        // region is handled as failed.
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeEgressOnlyInternetGateways.name());
                        // A failed region is dropped with no retry and keeps whatever pages it
                        // already delivered.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    JSONArray eigwList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

                    for (int i = 0; i < eigwList.length(); i++) {
                        JSONObject resource = eigwList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.EIGW, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // optString returns "" when the response has no nextToken, which marks the
                    // region's last page.
                    String nextToken = result.getJSONObject("DescribeEgressOnlyInternetGatewaysResponse").optString("nextToken");
                    if(!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One entry is added per page, so a region fetched over three rounds appears
                    // three times, once with each page's count.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + eigwList.length());
                }
                // Cleared so the next round's futures start again at index 0, matching idx.
                resultFuturesList.clear();
                // Removing through the iterator empties the list, so it starts empty in the next
                // round.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("VPC Egress Internet Gateway: " + statusMessages);
            logger.info("Discovery Ended: VPC Egress Internet Gateway");
        }
        catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }
    /**
     * Turns one response page into an array of gateway objects and mutates them in place inside
     * result. Each gets ownerId set to the passed account id, region, a generated awsGenId, and
     * resourceId and resourceName both set to the gateway id. Returns an empty array when the page
     * has no egressOnlyInternetGatewaySet.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray eigwList = new JSONArray();
        JSONObject eigwSet = result.getJSONObject("DescribeEgressOnlyInternetGatewaysResponse").optJSONObject("egressOnlyInternetGatewaySet");
        if (null == eigwSet) {
            return eigwList;
        }

        processJSONByPath(eigwSet, keyPathsToCheck);

        JSONArray eigwItems = eigwSet.getJSONArray("item");
        for (Object temp : eigwItems) {
            JSONObject eigwObj = (JSONObject) temp;

            eigwObj.put("ownerId", accountId);
            eigwObj.put("region", region);

            // getString throws when egressOnlyInternetGatewayId is missing, which ends discovery
            // through the caller's outer catch.
            String egressOnlyInternetGatewayId = eigwObj.getString("egressOnlyInternetGatewayId");
            String awsGenId = new AwsUniqueIdBuilder()
                                    .withAccountId(accountId)
                                    .withRegion(region)
                                    .withService("ec2")
                                    .withResourceType("egress-only-internet-gateway")
                                    .withResourceName(egressOnlyInternetGatewayId)
                                    .withType(0)
                                    .build();
            eigwObj.put("awsGenId", awsGenId);

            eigwObj.put("resourceId", egressOnlyInternetGatewayId);
            eigwObj.put("resourceName", egressOnlyInternetGatewayId);

            // Process AttachmentSet
            JSONObject attachmentSet = eigwObj.optJSONObject("attachmentSet");
            // Each attachment gets a vpc_awsGenId built from the same account, region and service
            // as the gateway's id, but with resource type "vpc" and the attached vpcId. An
            // attachment without vpcId throws JSONException.
            if (attachmentSet != null) {
                JSONArray attachmentItems = attachmentSet.getJSONArray("item");
                for (Object attachment : attachmentItems) {
                    String vpcId = ((JSONObject) attachment).getString("vpcId");
                    String vpc_awsGenId =   new AwsUniqueIdBuilder()
                                                            .withAccountId(accountId)
                                                            .withRegion(region)
                                                            .withService("ec2")
                                                            .withResourceType("vpc")
                                                            .withResourceName(vpcId)
                                                            .withType(0)
                                                            .build();
                    ((JSONObject) attachment).put("vpc_awsGenId", vpc_awsGenId);
                }
            }

            // Process TagSet
            extractAndSetTags(eigwObj);

            // add to list
            eigwList.put(eigwObj);
        }

        return eigwList;
    }
}
