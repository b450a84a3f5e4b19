/*
 * Discovers the account's CloudTrail trails with one DescribeTrails call through the SDK async
 * client. It turns each trail into a JSON resource and hands it to a TrailsProcessor instead of
 * the data queue. Trail status discovery and event selector discovery then run in that order with
 * the same context and queue, even when DescribeTrails failed. The client is shut down in the
 * finally block whatever the outcome.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudtrail;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.cloudtrail.TrailsProcessor;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudtrail.AWSCloudTrailAsync;
import com.amazonaws.services.cloudtrail.AWSCloudTrailAsyncClientBuilder;
import com.amazonaws.services.cloudtrail.model.DescribeTrailsRequest;
import com.amazonaws.services.cloudtrail.model.DescribeTrailsResult;
import com.amazonaws.services.cloudtrail.model.Trail;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailsDiscoverer extends AwsResourceDiscoverer {
    /**
     * Created once per instance and reused on every call: the tags helper runs per trail from
     * parseResult, the other two after the trail list is handled.
     */
    TagsDiscoverer tagsDiscoverer = new TagsDiscoverer();
    TrailStatusDiscoverer trailStatusDiscoverer = new TrailStatusDiscoverer();
    EventSelectorsDiscoverer eventSelectorsDiscoverer = new EventSelectorsDiscoverer();

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: CloudTrail Trails");
        // A single DescribeTrails call against us-east-1 is used for the whole account
        String region = "us-east-1";
        AwsResourceProcessor processor = new TrailsProcessor();
        // Starts as null so the finally block shuts down only a client that was actually built.
        AWSCloudTrailAsync trailClient = null;
        try {
            // Every request below uses the account credentials from the context and the context's
            // SDK client configuration.
            trailClient = AWSCloudTrailAsyncClientBuilder.standard()
                    .withRegion(region)
                    .withCredentials(new AWSStaticCredentialsProvider(context.getAccount().getCredential()))
                    .withClientConfiguration(context.getSDKConfiguration())
                    .build();
            ArrayList<String> statusMessages = new ArrayList<>();

            DescribeTrailsRequest request = new DescribeTrailsRequest();
            Future<DescribeTrailsResult> resultFuture = trailClient.describeTrailsAsync(request);
            DescribeTrailsResult trailsResult = null;
            // Set when DescribeTrails fails, so parsing is skipped while the sub-discoverers below
            // still run.
            boolean flag = false;
            try {
                // Objects.requireNonNull turns a null result into a NullPointerException, which
                // the RuntimeException branch logs like any failed call.
                trailsResult = Objects.requireNonNull(resultFuture.get());
            } catch (InterruptedException | ExecutionException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, "cloudtrail", region, CloudtrailConstants.Actions.DescribeTrails.name());
                flag = true;
            }
            if (!flag) {
                List<Trail> result = trailsResult.getTrailList();
                JSONArray trailList = parseResult(result, context);

                // Each trail gets the common AWS parameters for the TRAILS type and account id
                // before the processor sees it.
                for (int i = 0; i < trailList.length(); i++) {
                    JSONObject resource = trailList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.TRAILS, context.getAccount().getId());
                    processor.processResource(resource);
                }
                // Holds at most one entry, and stays empty when the call failed.
                statusMessages.add("Region: " + region + " Count: " + trailList.length());
            }

            logger.info("CloudTrail Trails: " + statusMessages);
            logger.info("Discovery Ended: CloudTrail Trails");

            // An exception thrown earlier in this try block skips both sub-discoverers, because
            // the outer catch only logs it.
            trailStatusDiscoverer.discoverResources(context, dataQueue);

            eventSelectorsDiscoverer.discoverResources(context, dataQueue);
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        } finally {
            if (trailClient != null) {
                trailClient.shutdown();
            }
        }
    }

    /**
     * Builds one JSON object per trail in list order; an empty trail list yields an empty array.
     */
    private JSONArray parseResult(List<Trail> result, AwsDiscovererContext context) {
        JSONArray trailList = new JSONArray();
        for (Trail trail : result) {
            JSONObject trailObject = new JSONObject();
            // With org.json, putting a null value removes the key, so fields the trail does not
            // set are left out rather than stored as null.
            trailObject.put("CloudWatchLogsLogGroupArn", trail.getCloudWatchLogsLogGroupArn());
            trailObject.put("CloudWatchLogsRoleArn", trail.getCloudWatchLogsRoleArn());
            trailObject.put("HasCustomEventSelectors", trail.getHasCustomEventSelectors());
            trailObject.put("region", trail.getHomeRegion());
            trailObject.put("IncludeGlobalServiceEvents", trail.getIncludeGlobalServiceEvents());
            trailObject.put("IsMultiRegionTrail", trail.getIsMultiRegionTrail());
            trailObject.put("KmsKeyId", trail.getKmsKeyId());
            trailObject.put("LogFileValidationEnabled", trail.getLogFileValidationEnabled());
            trailObject.put("resourceId", trail.getName());
            trailObject.put("resourceName", trail.getName());
            trailObject.put("S3BucketName", trail.getS3BucketName());
            trailObject.put("S3KeyPrefix", trail.getS3KeyPrefix());
            trailObject.put("SnsTopicARN", trail.getSnsTopicARN());
            trailObject.put("awsGenId" ,trail.getTrailARN());
            // One tag lookup per trail, addressed by its home region and ARN; a null or empty
            // result leaves tagSet out of the object.
            JSONArray tagSet = tagsDiscoverer.discoverResources(context, trail.getHomeRegion(), trail.getTrailARN());
            if (tagSet != null && !tagSet.isEmpty()) {
                trailObject.put("tagSet", tagSet);
            }
            trailObject.put("ownerId",context.getAccount().getAccountId());
            // Account id and resource type are passed as empty strings, so the built id varies
            // only with the trail's S3 bucket name.
            String bucketArn = new AwsUniqueIdBuilder()
                    .withAccountId("")
                    .withService("s3")
                    .withResourceType("")
                    .withResourceName(trail.getS3BucketName()).build();
            trailObject.put("bucketArn",bucketArn);
            trailList.put(trailObject);
        }
        return trailList;
    }
}
