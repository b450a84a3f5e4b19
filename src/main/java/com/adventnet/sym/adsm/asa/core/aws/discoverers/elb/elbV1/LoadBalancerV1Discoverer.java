/*
 * Discovers load balancers in every region of the context's account through the 2012-06-01
 * DescribeLoadBalancers API, paging with a per-region marker until each region runs out of pages
 * or fails. Each round submits one request per still-active region to the executor, then waits on
 * the futures in the same map order, so the i-th future belongs to the i-th entry. parseResult
 * flattens each page, looks up tags per load balancer and adds generated ids. The enriched records
 * go to LoadBalancerV1Processor, not the data queue. Attribute discovery and then policy discovery
 * run only after paging has finished for all regions.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV1;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV1.LoadBalancerV1Processor;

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

public class LoadBalancerV1Discoverer extends AwsResourceDiscoverer
{
    /**
     * Dotted paths inside LoadBalancerDescriptions that parseResult passes to processJSONByPath.
     * It then reads the 'member' nodes at the top level, under ListenerDescriptions and under
     * SecurityGroups with getJSONArray, which throws if a node is not an array.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "member",
            "member.AvailabilityZones.member",
            "member.BackendServerDescriptions.member", "member.BackendServerDescriptions.member.PolicyNames.member",
            "member.Instances.member",
            "member.ListenerDescriptions.member", "member.ListenerDescriptions.member.PolicyNames.member",
            "member.Policies.AppCookieStickinessPolicies.member", "member.Policies.LBCookieStickinessPolicies.member", "member.Policies.OtherPolicies.member",
            "member.SecurityGroups.member",
            "member.Subnets.member"
    );

    /**
     * Called synchronously inside parseResult, once per load balancer, so a page of N balancers
     * means N tag lookups before the page is returned.
     */
    LBTagDiscoverer tagDiscoverer;
    /**
     * Both sub-discoverers run only at the end of discoverResources, attributes first. They run
     * only when the paging loop completed without an exception escaping to the outer catch.
     */
    LBAttributeV1Discoverer lbAttributeV1Discoverer;
    LBPolicyV1Discoverer lbPolicyV1Discoverer;

    public LoadBalancerV1Discoverer()
    {
        tagDiscoverer = new LBTagDiscoverer();
        lbAttributeV1Discoverer = new LBAttributeV1Discoverer();
        lbPolicyV1Discoverer = new LBPolicyV1Discoverer();
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
    {
        logger.info("Discovery Started: Get Load Balancer");
        String serviceEndpoint = "https://elasticloadbalancing.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        AwsResourceProcessor processor = new LoadBalancerV1Processor();
        try
        {
            // Maps each region to its pagination marker, where null means the first page. A region
            // leaves the map when its page has no NextMarker or its request failed, and the loop
            // ends once the map is empty.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
            ArrayList<String> statusMessages = new ArrayList<>();
            ArrayList<String> regionToRemove = new ArrayList<>();
            while (!regionsMap.isEmpty())
            {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
                {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", ElbV1Constants.Actions.DescribeLoadBalancers.name());
                    request.setQueryParameter("Version", "2012-06-01");
                    request.setQueryParameter("PageSize", String.valueOf(400));
                    // The marker is sent only after a previous page supplied one, so the first
                    // request for a region carries none.
                    if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty())
                    {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("elasticloadbalancing",
                            regionEntry.getKey(), context.getAccount().getCredential()));
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Futures were appended in entry-set order, and the map is not structurally
                // changed until after this loop (setValue only swaps the marker). A running index
                // therefore pairs each future with its region.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet())
                {
                    JSONObject result;
                    try
                    {
                        // requireNonNull turns a null response into a NullPointerException. The
                        // RuntimeException branch treats it like a failed request: the region is
                        // logged and dropped, which ends its paging.
                        result = Objects.requireNonNull(responseFutures.get(idx++).get());
                    }
                    catch (InterruptedException | ExecutionException | RuntimeException e)
                    {
                        ErrorUtil.printExceptionMessage(e, "elasticloadbalancing", regionEntry.getKey(), ElbV1Constants.Actions.DescribeLoadBalancers.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    JSONArray loadBalancerList = parseResult(result, regionEntry.getKey(), context);
                    for (Object obj : loadBalancerList)
                    {
                        JSONObject resource = (JSONObject) obj;
                        addAwsParams(resource, AwsResources.LOAD_BALANCER_V1, context.getAccount().getId());
                        processor.processResource(resource);

                    }
                    // optString yields an empty string when NextMarker is absent, which marks the
                    // last page. Example: with 900 balancers and full pages of 400, a region takes
                    // three rounds. Its marker is set after rounds one and two, and it is removed
                    // after round three.
                    String nextToken = result.optJSONObject("DescribeLoadBalancersResponse")
                            .optJSONObject("DescribeLoadBalancersResult")
                            .optString("NextMarker");
                    if (!nextToken.isEmpty())
                    {
                        regionEntry.setValue(nextToken);
                    }
                    else
                    {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One entry per page, so a region paged three times appears three times in the
                    // final log.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + loadBalancerList.length());
                }
                // Cleared so the next round's futures start again at index 0.
                responseFutures.clear();
                // Removal is deferred until after the entry-set loop because removing map entries
                // during that iteration would throw ConcurrentModificationException.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext())
                {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("Load Balancer: " + statusMessages);
            logger.info("Discovery Ended: Get Load Balancer");
            lbAttributeV1Discoverer.discoverResources(context, dataQueue);
            lbPolicyV1Discoverer.discoverResources(context, dataQueue);
        }
        catch (Exception e)
        {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns the load balancers of one response page, each enriched in place with tags, generated
     * ids, owner and region. Returns an empty array when the page has no LoadBalancerDescriptions.
     */
    private JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context)
    {
        JSONArray loadBalancerList = new JSONArray();
        JSONObject loadBalancerSet = result.optJSONObject("DescribeLoadBalancersResponse")
                .optJSONObject("DescribeLoadBalancersResult")
                .optJSONObject("LoadBalancerDescriptions");
        if (loadBalancerSet == null) return loadBalancerList;
        processJSONByPath(loadBalancerSet, keyPathsToCheck);
        JSONArray loadBalancerSetList = loadBalancerSet.getJSONArray("member");

        for (Object obj : loadBalancerSetList)
        {
            JSONObject loadBalancer = (JSONObject) obj;
            String loadBalancerName = loadBalancer.optString("LoadBalancerName");

            // TagSet and TagKey are added only when tags were found. TagKey holds just the Key
            // values in the same order, with an empty string for a tag lacking Key.
            JSONArray tagSet = tagDiscoverer.discoverResources(context,region,loadBalancerName);
            if(!tagSet.isEmpty()){
                JSONArray tagKey=new JSONArray();
                for(Object temp: tagSet){
                    JSONObject tag = (JSONObject) temp;
                    String key=tag.optString("Key");
                    tagKey.put(key);
                }
                loadBalancer.put("TagSet", tagSet);
                loadBalancer.put("TagKey",tagKey);
            }
            JSONObject listenerDescriptionObj = loadBalancer.optJSONObject("ListenerDescriptions");
            if(listenerDescriptionObj != null && !listenerDescriptionObj.isEmpty())
            {
                JSONArray listenerDescriptionList = listenerDescriptionObj.getJSONArray("member");
                //It starts at 1
                int idx = 1;
                // Each listener gets an lb_listener id qualified by its position, so three
                // listeners yield qualifiers 1, 2 and 3, and reordering listeners changes their
                // ids.
                for(Object temp: listenerDescriptionList)
                {
                    JSONObject listenerDescription = (JSONObject) temp;
                    String ld_awsGenId = new AwsUniqueIdBuilder()
                            .withAccountId(context.getAccount().getAccountId())
                            .withRegion(region)
                            .withService("elasticloadbalancing")
                            .withResourceType("lb_listener")
                            .withResourceName(loadBalancerName)
                            .withQualifier(idx)
                            .build();
                    idx+=1;
                    listenerDescription.put("ld_awsGenId", ld_awsGenId);
                }

            }

            // The load balancer name doubles as resource id and resource name, and this id uses
            // withType(0) rather than a qualifier.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withAccountId(context.getAccount().getAccountId())
                    .withRegion(region)
                    .withService("elasticloadbalancing")
                    .withResourceType("loadbalancer")
                    .withResourceName(loadBalancerName)
                    .withType(0)
                    .build();
            loadBalancer.put("resourceId", loadBalancerName);
            loadBalancer.put("resourceName", loadBalancerName);
            loadBalancer.put("awsGenId", awsGenId);
            loadBalancer.put("ownerId", context.getAccount().getAccountId());
            loadBalancer.put("region", region);
            // Adding the Sec Group Gen Id for each security group of the load balancer

            JSONObject secGroupObj = loadBalancer.optJSONObject("SecurityGroups");
            // secGroupGenId is put on every load balancer, as an empty array when SecurityGroups
            // is absent.
            JSONArray secGroupGenIdList = new JSONArray();
            if (secGroupObj != null)
            {
                // Each member is cast to String as the group id and given an id under service ec2
                // and resource type security-group in the same account and region.
                JSONArray secGroupList = secGroupObj.getJSONArray("member");
                for (Object temp : secGroupList)
                {
                    String groupId = (String)temp;
                    JSONObject groupGenId = new JSONObject();
                    String awsGenId_SG = new AwsUniqueIdBuilder()
                            .withAccountId(context.getAccount().getAccountId())
                            .withRegion(region)
                            .withService("ec2")
                            .withResourceType("security-group")
                            .withResourceName(groupId)
                            .withType(0)
                            .build();
                    groupGenId.put("awsGenId_SG", awsGenId_SG);
                    groupGenId.put("GroupId", groupId);
                    secGroupGenIdList.put(groupGenId);
                }
            }
            loadBalancer.put("secGroupGenId", secGroupGenIdList);
            loadBalancerList.put(loadBalancer);
        }
        return loadBalancerList;
    }
}
