/*
 * Discovers the AMI images owned by the account in each of its regions through the EC2
 * DescribeImages action, and puts each returned image on the data queue as a JSON resource.
 * discoverResources pages through all regions together and keeps one continuation token per
 * region. discoverResourcesById fetches a given list of image ids in one region with a single
 * request run on the context's executor; InstanceDiscoverer uses it for the images behind the
 * instances it finds. Both paths pass the response to parseResult, which flattens imagesSet into
 * an array and adds region, ids and tags; addAwsParams then stamps each resource with its type and
 * account.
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

public class ImageDiscoverer extends AwsResourceDiscoverer
{
    /**
     * Paths inside imagesSet that are handed to processJSONByPath before parsing: the top-level
     * image list and the nested block device, product code and tag lists. parseResult then reads
     * imagesSet.item with getJSONArray, so item must be an array by that point.
     */
    private final List<String> keyPathsToCheck = Arrays.asList(
            "item",
            "item.blockDeviceMapping.item",
            "item.productCodes.item",
            "item.tagSet.item"
    );

    /**
     * Builds one signed DescribeImages page request for a region. The ${REGION} placeholder in the
     * endpoint is replaced by the region name, and the signing policy uses the ec2 service, the
     * same region and the account credential. A null or empty nextToken asks for the first page,
     * and any other value continues an earlier page. A URISyntaxException is not caught here and
     * ends the whole run in discoverResources.
     */
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken)
            throws URISyntaxException
    {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeImages.name());
        request.setQueryParameter("Version", "2016-11-15");

        // Limits the listing to images owned by the calling account.
        request.setQueryParameter("Owner.1", "self");

        // At most 500 images per page, so larger accounts need further passes with the returned
        // token.
        request.setQueryParameter("MaxResults", String.valueOf(500));

        if(nextToken != null && !nextToken.isEmpty())
            request.setQueryParameter("NextToken", nextToken);

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)
    {
        logger.info("Discovery Started: AMI Image");

        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";

        try
        {
            // Maps each region to the token for its next page; null means its first page has not
            // been fetched yet.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount()
                    .getRegions().forEach(region -> regionsMap.put(region, null));


            // Finished or failed regions are collected here and removed only after the pass,
            // because removing from regionsMap while iterating its entrySet would throw
            // ConcurrentModificationException; setValue on an entry is allowed during iteration.
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            // Each pass sends one request per remaining region until every region has run out of
            // pages or failed. Example: region A has 700 images and region B has 30. Pass one gets
            // 500 from A with a token and 30 from B without one, so B is dropped. Pass two gets
            // the last 200 from A, A is dropped and the loop ends.
            while (!regionsMap.isEmpty())
            {
                for(Map.Entry<String, String> region : regionsMap.entrySet())
                {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, region.getKey(), region.getValue());

                    JSONObject result = null;
                    try
                    {
                        result = context.getHttpClient().execute(request);
                        Objects.requireNonNull(result);
                    }
                    catch(InterruptedException | RuntimeException e)
                    {
                        // A failed or null response drops only this region from later passes, and
                        // the other regions go on; images queued from its earlier pages stay
                        // queued.
                        ErrorUtil.printExceptionMessage(e, "ec2", region.getKey(), Ec2Constants.Actions.DescribeImages.name());

                        regionToRemove.add(region.getKey());

                        continue;
                    }

                    // Parsing is outside the per-region try, so a malformed page ends the whole
                    // run through the outer catch.
                    JSONArray imageList = parseResult(result, region.getKey());

                    for(int i = 0; i < imageList.length(); i++)
                    {
                        JSONObject resource = imageList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.IMAGE, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // optString gives an empty string when nextToken is absent, and that marks the
                    // region's last page.
                    String nextToken = result.getJSONObject("DescribeImagesResponse").optString("nextToken");
                    if(!nextToken.isEmpty())
                    {
                        region.setValue(nextToken);
                    }
                    else regionToRemove.add(region.getKey());

                    // One message is added per page, so a region with three pages appears three
                    // times.
                    statusMessages.add("Region: " + region.getKey() + " Count: " + imageList.length());
                }
                for(Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext();)
                {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
         logger.info("AMI Image: " + statusMessages);
         logger.info("Discovery Ended: AMI Image");
         }
         catch (Exception e)
         {
            // Reached on a bad endpoint URI or a malformed response; discovery stops for every
            // region still pending.
            logger.error("Failure while discovering resources.", e);
         }
    }

    /**
     * Fetches the given image ids in one region with a single DescribeImages request that has no
     * Owner filter, then queues each parsed image. The request runs on the context's executor, and
     * this thread blocks until it completes. Only the returned response is read; its nextToken is
     * not followed.
     */
    public void discoverResourcesById(AwsDiscovererContext context, DataQueue dataQueue, ArrayList<String> imageIds, String region)
    {
        logger.info("Discovery Started: AMI Image");

        String endpoint = "https://ec2.${REGION}.amazonaws.com";
        endpoint = endpoint.replace("${REGION}", region);

        try
        {

         ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

         AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
         request.setQueryParameter("Action", Ec2Constants.Actions.DescribeImages.name());
         request.setQueryParameter("Version", "2016-11-15");
         int counter = 1;

         // Null ids are skipped without advancing counter, so the parameters stay numbered without
         // gaps: ids [ami-a, null, ami-b] become ImageId.1 and ImageId.2.
         for(String imageId : imageIds)
         {
            if(imageId!=null)
                request.setQueryParameter("ImageId."+counter++, imageId);
         }
         request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

         Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

         JSONObject result = null;
         try
         {
            // get blocks until the task finishes; an exception thrown inside the task arrives
            // wrapped in ExecutionException.
            result = resultFuture.get();
            Objects.requireNonNull(result);
         }
         catch (InterruptedException | ExecutionException | RuntimeException e)
         {
            ErrorUtil.printExceptionMessage(e, "ec2", region, Ec2Constants.Actions.DescribeImages.name());

            // Returning here skips the end-of-discovery log, and the calling instance discovery
            // carries on with its page.
            return;
         }
         JSONArray imageList = parseResult(result, region);

         for(int i = 0; i < imageList.length(); i++)
         {
            JSONObject resource = imageList.getJSONObject(i);
            addAwsParams(resource, AwsResources.IMAGE, context.getAccount().getId());
            dataQueue.add(resource);
         }
         statusMessages.add("Region: " + region + " Count: " + imageList.length());


         logger.info("AMI Image: " + statusMessages);
         logger.info("Discovery Ended: AMI Image");
        }
        catch (Exception e)
        {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Turns a DescribeImages response into an array of image objects, each marked with the given
     * region; a response without imagesSet yields an empty array. The image objects are modified
     * in place and then added to the returned array. A missing imageId or name throws
     * JSONException out of this method.
     */
    public JSONArray parseResult(JSONObject result, String region)
    {
        JSONArray imageList = new JSONArray();

        JSONObject imageSet = result.getJSONObject("DescribeImagesResponse").optJSONObject("imagesSet");

        if(null != imageSet)
        {
            processJSONByPath(imageSet, keyPathsToCheck);

            JSONArray imageSetItems = imageSet.getJSONArray("item");
            for(Object temp : imageSetItems)
            {
                JSONObject imageObj = (JSONObject)temp;
                imageObj.put("region", region);

                // imageOwnerId is read as a number and stored back as its 12-digit string. getLong
                // throws if it is missing, and in discoverResources that aborts every remaining
                // region.
                String ownerId = String.format("%012d", imageObj.getLong("imageOwnerId"));
                imageObj.put("imageOwnerId", ownerId);

                // Images are keyed without an account id
                String imgId = imageObj.getString("imageId");
                imageObj.put("resourceId", imgId);
                imageObj.put("resourceName", imageObj.getString("name"));
                // The same builder call with an empty account id is made in
                // InstanceDiscoverer.parseResult for image_awsGenId, so an instance's image
                // reference equals this awsGenId for the same region and image id.
                String awsGenId = new AwsUniqueIdBuilder().withAccountId("")
                        .withRegion(region)
                        .withService("ec2")
                        .withResourceType("image")
                        .withResourceName(imgId)
                        .withType(0)
                        .build();
                imageObj.put("awsGenId", awsGenId);

            /* AWS Tag - START */
                extractAndSetTags(imageObj);
            /* AWS Tag - END */
                imageList.put(imageObj);
            }
        }

        return imageList;
    }
}
