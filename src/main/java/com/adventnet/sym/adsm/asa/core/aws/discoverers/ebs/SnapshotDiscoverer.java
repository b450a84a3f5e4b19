/*
 * Collects the account's own EBS snapshots in every configured region, adds each snapshot's
 * create-volume permissions and queues each snapshot as a record. discoverResources keeps a map
 * from region to its next page token and works in rounds. Each round submits one DescribeSnapshots
 * request per region still in the map, then reads the futures in the same map order. A region is
 * dropped once it returns no token or its call fails. For each page, parseResult normalizes the
 * snapshots, and discoverPermissions fetches DescribeSnapshotAttribute for every snapshot
 * concurrently, writing the answer into the snapshot object before it is queued.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ebs;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapshotDiscoverer extends AwsResourceDiscoverer {
    /**
     * Key paths passed to processJSONByPath before "item" and its nested tag items are read from
     * the snapshot set.
     */
    private final List<String> keyPathsToCheck_SNAPSHOT = Arrays.asList("item", "item.tagSet.item");
    /**
     * Key paths passed to processJSONByPath before the permission set's "item" is read.
     */
    private final List<String> keyPathsToCheck_SNAPSHOT_ATTRIB = Collections.singletonList("item");

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region,
                                               String nextToken) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeSnapshots.name());
        request.setQueryParameter("Version", "2016-11-15");
        // Owner.1=self limits results to snapshots the account owns, and each page holds at most
        // 1000 snapshots.
        request.setQueryParameter("Owner.1", "self");
        request.setQueryParameter("MaxResults", String.valueOf(1000));
        // A null or empty token means the region's first page, so no NextToken parameter is sent.
        if (nextToken != null && !nextToken.isEmpty()) {
            request.setQueryParameter("NextToken", nextToken);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }

    /**
     * The endpoint arrives already resolved for the region; the snapshot must contain snapshotId,
     * or getString throws.
     */
    private static AwsHttpRequest buildPermissionRequest(AwsDiscovererContext context, String region,
                                                         String endpoint, JSONObject snapshot)
            throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", Ec2Constants.Actions.DescribeSnapshotAttribute.name());
        request.setQueryParameter("Version", "2016-11-15");
        request.setQueryParameter("Attribute", "createVolumePermission");
        request.setQueryParameter("SnapshotId", snapshot.getString("snapshotId"));
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: EBS Snapshot");
        String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        try {
            // A null value means the region has not fetched a page yet; otherwise it holds the
            // token for its next page.
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // Each pass of this loop is one round of pages, and the loop runs until every region
            // has finished or failed.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(),
                            regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService()
                            .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                // setValue only replaces values, so the map is not structurally changed between
                // the two loops, and both iterations visit regions in the same order as the
                // futures.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result = resultFuturesList.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(),
                                Ec2Constants.Actions.DescribeSnapshots.name());
                        // Removal is deferred to regionToRemove because removing from regionsMap
                        // while iterating its entrySet would throw
                        // ConcurrentModificationException.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }
                    // parseResult and the queueing below are outside the inner try, so a malformed
                    // page ends discovery for every region through the outer catch.
                    JSONArray snapshotList = parseResult(result, regionEntry.getKey());
                    // Permissions are fetched before the snapshots are queued, so each queued
                    // snapshot already carries createVolumePermission unless its own lookup
                    // failed.
                    discoverPermissions(context, snapshotList, regionEntry.getKey());

                    for (int i = 0; i < snapshotList.length(); i++) {
                        JSONObject resource = snapshotList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.SNAPSHOT, context.getAccount().getId());
                        dataQueue.add(resource);
                    }
                    // A missing nextToken gives an empty string, which retires the region after
                    // this page.
                    String nextToken = result.getJSONObject("DescribeSnapshotsResponse").optString("nextToken");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One message is added per page, so a region with three pages appears three
                    // times.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + snapshotList.length());
                }
                // Clearing the futures makes the next round's idx start at zero against only that
                // round's requests.
                resultFuturesList.clear();
                // Entries are removed from regionToRemove as they are applied, so regions are not
                // removed again in later rounds.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }
            logger.info("EBS Snapshot: " + statusMessages);
            logger.info("Discovery Ended: EBS Snapshot");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * One attribute request is made per snapshot in the page. A failed lookup skips only that
     * snapshot, which is then queued without a createVolumePermission key.
     */
    private void discoverPermissions(AwsDiscovererContext context, JSONArray snapshotList, String region) {
        logger.info("Discovery Started: EBS Snapshot Permission");
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
        String endpoint = "https://ec2.${REGION}.amazonaws.com";
        endpoint = endpoint.replace("${REGION}", region);
        try {
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            for (Object snapshot : snapshotList) {
                // Each element of snapshotList is a JSONObject produced by parseResult, hence the
                // cast.
                AwsHttpRequest request = buildPermissionRequest(context, region, endpoint, (JSONObject) snapshot);
                Future<JSONObject> resultFuture = context.getExecutorService()
                        .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                resultFuturesList.add(resultFuture);
            }
            int idx = 0;
            for (Object snapshot : snapshotList) {
                JSONObject result;
                try {
                    // idx follows the same snapshotList order used for submission, so each result
                    // is matched with its own snapshot.
                    result = resultFuturesList.get(idx++).get();
                    Objects.requireNonNull(result);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "ec2", region,
                            Ec2Constants.Actions.DescribeSnapshotAttribute.name());
                    handleForUnknownHostException(e);
                    continue;
                }
                // The attribute is written onto the same object held in snapshotList, which the
                // caller queues after this method returns.
                JSONObject snapshotAttribute = parseDescribeSnapshotAttributeResult(result);
                ((JSONObject) snapshot).put("createVolumePermission", snapshotAttribute);
                statusMessages.add("Region: " + region + " Count: " + snapshotAttribute.length());
            }

            logger.info("EBS Snapshot Permission: " + statusMessages);
            logger.info("Discovery Ended: EBS Snapshot Permission");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    public JSONArray parseResult(JSONObject result, String region) {
        // An empty array is returned when the page has no snapshotSet, e.g. a region with no owned
        // snapshots.
        JSONArray snapshotList = new JSONArray();
        JSONObject snapshotSet = result.getJSONObject("DescribeSnapshotsResponse").optJSONObject("snapshotSet");
        if (snapshotSet == null) {
            return snapshotList;
        }
        processJSONByPath(snapshotSet, keyPathsToCheck_SNAPSHOT);

        JSONArray snapSetItems = snapshotSet.getJSONArray("item");
        for (Object temp : snapSetItems) {
            JSONObject snapObj = (JSONObject) temp;
            // ownerId is read as a number and stored back as its 12-digit string.
            String ownerId = String.format("%012d", snapObj.getLong("ownerId"));
            // A zero-padded owner, e.g. 000123456789 from 123456789, replaces the numeric value on
            // the record.
            snapObj.put("ownerId", ownerId);
            snapObj.put("region", region);
            // The snapshot id doubles as both resourceId and resourceName.
            String snapId = snapObj.getString("snapshotId");
            snapObj.put("resourceId", snapId);
            snapObj.put("resourceName", snapId);

            final String awsGenId = new AwsUniqueIdBuilder().withAccountId("").withRegion(region)
                    .withService("ec2").withResourceType("snapshot")
                    .withResourceName(snapId).withType(0).build();
            snapObj.put("awsGenId", awsGenId);

            String volumeId = snapObj.getString("volumeId");
            // The volume id is built from the owner, region and volumeId, linking the snapshot to
            // its source volume's record; a snapshot without volumeId makes getString throw.
            final String volume_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region)
                    .withService("ec2").withResourceType("volume")
                    .withResourceName(volumeId).withType(0).build();
            snapObj.put("volume_awsGenId", volume_awsGenId);

            extractAndSetTags(snapObj);

            snapshotList.put(snapObj);
        }

        return snapshotList;
    }

    public JSONObject parseDescribeSnapshotAttributeResult(JSONObject result) {
        // Both keys start as empty arrays, so callers always receive groups and userIds even when
        // the snapshot is not shared.
        JSONObject snapshotAttribute = new JSONObject();
        snapshotAttribute.put("groups", new JSONArray());
        snapshotAttribute.put("userIds", new JSONArray());

        JSONObject permissionSet = result.getJSONObject("DescribeSnapshotAttributeResponse")
                .optJSONObject("createVolumePermission");
        // No createVolumePermission object in the response means there are no entries, so the
        // empty result is returned.
        if (null == permissionSet) {
            return snapshotAttribute;
        }

        processJSONByPath(permissionSet, keyPathsToCheck_SNAPSHOT_ATTRIB);

        // After the key paths are processed, "item" is read as an array of permission entries.
        JSONArray permissionSetItems = permissionSet.getJSONArray("item");
        for (Object temp : permissionSetItems) {
            JSONObject attributeObj = (JSONObject) temp;
            // Each entry is taken as a userId or a group. Entries with neither key are ignored,
            // and userIds are stored as 12-digit strings.
            if (attributeObj.has("userId")) {
                JSONArray userIds = snapshotAttribute.getJSONArray("userIds");
                userIds.put(String.format("%012d", attributeObj.getLong("userId")));
            } else if (attributeObj.has("group")) {
                JSONArray groups = snapshotAttribute.getJSONArray("groups");
                // Handle groups as public, all etc. (string) but can have Ids as well (integer)
                Object grp = attributeObj.get("group");
                // A numeric group is kept as its decimal text, e.g. 42 becomes "42", while a text
                // group such as "all" is kept unchanged.
                String val = grp instanceof Number ? grp.toString() : (String) grp;
                groups.put(val);
            }
        }

        return snapshotAttribute;
    }
}
