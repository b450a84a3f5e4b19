/*
 * Discovers EC2 instances in every region of the account through the DescribeInstances action and
 * puts each instance on the data queue as a JSON resource. Each region is paged with its own
 * continuation token. Each pass first submits one request per region to the context's executor and
 * then collects the results in the same order. For every page it fetches the instances' AMIs
 * through ImageDiscoverer.discoverResourcesById and attaches status through
 * InstanceStatusDiscoverer before queueing the instances. parseResult flattens reservations into
 * one instance list and adds cross-reference ids for security groups, image, network interfaces
 * and volumes.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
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

public class InstanceDiscoverer extends AwsResourceDiscoverer
{
    /**
     * Paths in reservationSet handed to processJSONByPath. parseResult then reads the item entries
     * at reservation, instance, group, network interface and block device level with getJSONArray,
     * so these must be arrays after processing.
     */
    private final List<String> keyPathsToCheck = Arrays.asList(
            "item",
            "item.groupSet.item",
            "item.instancesSet.item",
            "item.instancesSet.item.blockDeviceMapping.item",
            "item.instancesSet.item.elasticGpuAssociationSet.item",
            "item.instancesSet.item.elasticInferenceAcceleratorAssociationSet.item",
            "item.instancesSet.item.groupSet.item",
            "item.instancesSet.item.licenseSet.item",
            "item.instancesSet.item.networkInterfaceSet.item",
            "item.instancesSet.item.networkInterfaceSet.item.groupSet.item",
            "item.instancesSet.item.networkInterfaceSet.item.ipv4PrefixSet.item",
            "item.instancesSet.item.networkInterfaceSet.item.ipv6AddressesSet.item",
            "item.instancesSet.item.networkInterfaceSet.item.ipv6PrefixSet.item",
            "item.instancesSet.item.networkInterfaceSet.item.privateIpAddressesSet.item",
            "item.instancesSet.item.productCodes.item",
            "item.instancesSet.item.tagSet.item"
    );

    /**
     * Builds one signed DescribeInstances page request for a region, asking for up to 500
     * instances. A null or empty nextToken asks for the first page. Unlike the image request, it
     * has no owner filter.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken)
            throws URISyntaxException
    {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeInstances.name());
        request.setQueryParameter("Version", "2016-11-15");

        request.setQueryParameter("MaxResults", String.valueOf(500));

        if(nextToken != null && !nextToken.isEmpty())
            request.setQueryParameter("NextToken", nextToken);

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
    {
        logger.info("Discovery Started: EC2 Instance");

        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";

        // Holds the futures of the current pass in entrySet order. It is cleared at the end of
        // every pass, so index 0 lines up with the first region again.
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();

        // Created once and reused for every region and page; both are called synchronously on this
        // thread while results are collected.
        ImageDiscoverer imageDiscoverer = new ImageDiscoverer();
        InstanceStatusDiscoverer statusDiscoverer = new InstanceStatusDiscoverer();
        try
        {
            // Region to next-page token, null for a region whose first page has not been fetched.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount()
                    .getRegions().forEach(region -> regionsMap.put(region, null));

            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            while (!regionsMap.isEmpty())
            {
                // All requests of a pass are submitted before any result is read, so the calls for
                // different regions can run in parallel on the executor.
                for (Map.Entry<String, String> region : regionsMap.entrySet())
                {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, region.getKey(), region.getValue());

                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }

                int idx = 0;
                // Futures are matched to regions by position. This holds because this loop walks
                // regionsMap in the same order as the submitting loop: nothing is added or removed
                // between the two loops, and setValue does not change a HashMap's iteration order.
                for (Map.Entry<String, String> region : regionsMap.entrySet())
                {
                    JSONObject result = null;

                    try
                    {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    }
                    catch (InterruptedException | ExecutionException | RuntimeException e)
                    {
                        // A failed or null result drops the region from later passes. idx was
                        // already advanced, so the next region still reads its own future.
                        ErrorUtil.printExceptionMessage(e, "ec2", region.getKey(), Ec2Constants.Actions.DescribeInstances.name());

                        regionToRemove.add(region.getKey());

                        continue;
                    }

                    JSONArray instanceList = parseResult(result, region.getKey());

                    // Collects one image id per instance of this page, in instance order;
                    // instances that share an AMI add the same id more than once.
                    ArrayList<String> imageIds = new ArrayList<>();
                    for(Object o : instanceList)
                    {
                        JSONObject instance = (JSONObject)o;
                        String imageId = instance.optString("imageId");
                        if(null != imageId)
                            imageIds.add(imageId);
                    }
                    // The image discoverer queues the images at once, so this page's images reach
                    // the data queue before its instances.
                    if(!imageIds.isEmpty())
                    {
                        //We call the discover by image id passing arraylist of ids to get data for all the instances
                        imageDiscoverer.discoverResourcesById(context, dataQueue, imageIds, region.getKey());
                    }

                    // This must run before the instances are queued, because it stores each
                    // instance's status in that same JSONObject under instanceStatus.
                    statusDiscoverer.discoverStatusOfInstances(context, instanceList, region.getKey());

                    for(int i = 0; i < instanceList.length(); i++)
                    {
                        JSONObject resource = instanceList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.INSTANCE, context.getAccount().getId());

                        dataQueue.add(resource);
                    }
                    // An empty nextToken ends the region; otherwise the entry keeps the token for
                    // the next pass.
                    String nextToken = result.getJSONObject("DescribeInstancesResponse").optString("nextToken");
                    if(!nextToken.isEmpty())
                    {
                        region.setValue(nextToken);
                    }
                    else regionToRemove.add(region.getKey());
                    // One message is added per page, not per region.
                    statusMessages.add("Region: " + region.getKey() + " Count: " + instanceList.length());
                }
                resultFuturesList.clear();

                // Removal waits until both loops over entrySet are done, since removing during
                // them would break the positional match with the futures and throw
                // ConcurrentModificationException.
                for(Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();)
                {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("EC2 Instance: " + statusMessages);
            logger.info("Discovery Ended: EC2 Instance");
        }
        catch (Exception e)
        {
            // Reached on a bad endpoint URI or a malformed response; the remaining regions and
            // pages are not discovered.
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Flattens a DescribeInstances response into one array holding the instances of all
     * reservations, each carrying its reservation's ownerId and the region. A missing
     * reservationSet gives an empty array, and a reservation without instancesSet is skipped.
     * Instance objects are modified in place. A missing instanceId, imageId, groupId,
     * networkInterfaceId or ebs volumeId throws JSONException to the caller.
     */
    public JSONArray parseResult(JSONObject result, String region)
    {
        JSONArray instancesList = new JSONArray();

        JSONObject reservationSet = result.getJSONObject("DescribeInstancesResponse").optJSONObject("reservationSet");

        if(null != reservationSet)
        {
            processJSONByPath(reservationSet, keyPathsToCheck);

            JSONArray reservationSetItems = reservationSet.getJSONArray("item");
            for(Object reservationSetItem : reservationSetItems)
            {
                JSONObject instancesSet = ((JSONObject)reservationSetItem).optJSONObject("instancesSet");
                if(null == instancesSet)
                    continue;
                JSONArray instancesSetItems = instancesSet.getJSONArray("item");
                // The owner id comes from the reservation and is written onto each of its
                // instances as a zero-padded 12-digit string, for example 123456789 becomes
                // 000123456789. The same string is the account part of every id built below except
                // the image one.
                String ownerId = String.format("%012d", ((JSONObject)reservationSetItem).getLong("ownerId"));
                for(Object temp : instancesSetItems)
                {
                    JSONObject instanceObj = (JSONObject) temp;
                    instanceObj.put("ownerId", ownerId);
                    instanceObj.put("region", region);

                    // To include security groups resource id in the grpSet object.
                    JSONObject grpSet = instanceObj.optJSONObject("groupSet");
                    if(null != grpSet)
                    {
                        JSONArray grpSetItems = grpSet.getJSONArray("item");
                        for(Object grpObj : grpSetItems)
                        {
                            String grpId = ((JSONObject)grpObj).getString("groupId");
                            // Each security group entry gets group_awsGenId, built from ownerId,
                            // region, the security-group type and its groupId.
                            String group_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId)
                                    .withRegion(region)
                                    .withService("ec2")
                                    .withResourceType("security-group")
                                    .withResourceName(grpId)
                                    .withType(0)
                                    .build();
                            ((JSONObject)grpObj).put("group_awsGenId", group_awsGenId);
                        }
                    }

                    // The instance id is used both as resourceId and as resourceName.
                    String instanceId = instanceObj.getString("instanceId");
                    instanceObj.put("resourceId", instanceId);
                    instanceObj.put("resourceName", instanceId);
                    String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId)
                            .withRegion(region)
                            .withService("ec2")
                            .withResourceType("instance")
                            .withResourceName(instanceId)
                            .withType(0)
                            .build();
                    instanceObj.put("awsGenId", awsGenId);

                    // To include AMI resource id in the instance object.
                    String imgId = instanceObj.getString("imageId");
                    // This uses the same builder call as ImageDiscoverer.parseResult uses for an
                    // image's awsGenId, so the two values are equal for the same region and image
                    // id.
                    String image_awsGenId = new AwsUniqueIdBuilder().withAccountId("")
                            .withRegion(region)
                            .withService("ec2")
                            .withResourceType("image")
                            .withResourceName(imgId)
                            .withType(0)
                            .build();
                    instanceObj.put("image_awsGenId", image_awsGenId);

                    // To include NIC resource id in the NIC object
                    JSONObject nicObj = instanceObj.optJSONObject("networkInterfaceSet");
                    if(null != nicObj)
                    {
                        JSONArray nicItems = nicObj.getJSONArray("item");
                        for(Object nic : nicItems)
                        {
                            String nicId = ((JSONObject)nic).getString("networkInterfaceId");
                            // Each interface gets nic_awsGenId, built from the instance's ownerId,
                            // the network-interface type and its networkInterfaceId.
                            String nic_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId)
                                    .withRegion(region)
                                    .withService("ec2")
                                    .withResourceType("network-interface")
                                    .withResourceName(nicId)
                                    .withType(0)
                                    .build();
                            ((JSONObject)nic).put("nic_awsGenId", nic_awsGenId);
                        }
                    }

                    // To include Volume resource id in the Volume object
                    JSONObject volumeObj = instanceObj.optJSONObject("blockDeviceMapping");
                    if(null != volumeObj)
                    {
                        JSONArray volumeItems = volumeObj.getJSONArray("item");
                        for(Object volume : volumeItems)
                        {
                            // Every block device mapping must carry an ebs object with a volumeId.
                            // volume_awsGenId is stored inside that ebs object, not on the mapping
                            // itself.
                            JSONObject ebsObj = ((JSONObject)volume).getJSONObject("ebs");
                            String volumeId = ebsObj.getString("volumeId");
                            String volume_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId)
                                    .withRegion(region)
                                    .withService("ec2")
                                    .withResourceType("volume")
                                    .withResourceName(volumeId)
                                    .withType(0)
                                    .build();
                            ebsObj.put("volume_awsGenId", volume_awsGenId);
                        }
                    }
                    /* AWS Tag - START */
                    extractAndSetTags(instanceObj);
                    /* AWS Tag - END */
                    instancesList.put(instanceObj);
                }
            }
        }

        return instancesList;
    }
}
