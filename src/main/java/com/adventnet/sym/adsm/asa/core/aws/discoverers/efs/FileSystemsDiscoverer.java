/*
 * Collects EFS file systems for each region of the account, 100 per page, and adds identifiers and
 * the backup policy status to each one. discoverResources works in rounds: it submits one request
 * per remaining region, waits on the futures in map order, then parses and queues each FileSystems
 * entry. A region stays in the loop while its page returns a NextMarker. parseResult makes a
 * further blocking backup-policy request through BackupDiscoverer for each file system, on the
 * collecting thread.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.efs;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class FileSystemsDiscoverer extends AwsResourceDiscoverer {


  /**
   * An empty string from optString means there is no NextMarker, so this was the last page of the
   * region.
   */
  private static String getPaginationToken(JSONObject result) {
    // Retrieve the token from the next marker, if available
    return result.optString("NextMarker");

  }

  /**
   * GET on the file-systems path of the regional endpoint, at most 100 items; a null or empty
   * marker asks for the first page.
   */
  private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String marker)
          throws URISyntaxException {
    String endpoint = EfsConstants.ENDPOINT.replace("${REGION}", region);
    AwsHttpRequest request = new AwsHttpRequest(endpoint + EfsConstants.FILESYSTEMS, "GET");
    request.setQueryParameter("MaxItems", "100");
    if (marker != null && !marker.isEmpty()) {
      request.setQueryParameter("Marker", marker);
    }

    request.setAuthorizationPolicy(
            new AwsAuthorizationPolicy(
                    EfsConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

    return request;
  }

  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    logger.info("Discovery Started : Efs FileSystems");
    List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
    try {
      // regionsMap maps each region to its next page marker,
      // defaulted to null for the initial loop
      HashMap<String, String> regionsMap = new HashMap<>();
      context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
      ArrayList<String> regionToRemove = new ArrayList<>();
      ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

      while (!regionsMap.isEmpty()) {
        for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          AwsHttpRequest request = buildRequest(context,regionEntry.getKey(),regionEntry.getValue());
          Future<JSONObject> resultFuture =
                  context
                          .getExecutorService()
                          .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
          totalregionsFuturesList.add(resultFuture);
        }
        // idx pairs each region with its future because both loops walk the same entry set,
        // unchanged in structure, in the same order.
        int idx = 0;
        for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          JSONObject fileSystemsHolder;
          try {
            fileSystemsHolder = totalregionsFuturesList.get(idx++).get();
            // A null result or a failed task drops the region without retry, and no count is
            // recorded for it.
            Objects.requireNonNull(fileSystemsHolder);
          }
          catch (InterruptedException | ExecutionException | RuntimeException e) {
            ErrorUtil.printExceptionMessage(
                    e, EfsConstants.SERVICE_SIGNING_NAME,regionEntry.getKey(), EfsConstants.Actions.DescribeFileSystems.name());
            regionToRemove.add(regionEntry.getKey());
            continue;
          }
          // A page without a FileSystems array throws here and ends the whole discovery through
          // the outer catch.
          for (Object fileSystem : fileSystemsHolder.getJSONArray("FileSystems")) {
            JSONObject describeFileSystem =
                    parseResult((JSONObject) fileSystem,regionEntry.getKey(),context);
            addAwsParams(describeFileSystem, AwsResources.DESCRIBE_FILESYSTEMS, context.getAccount().getId());
            dataQueue.add(describeFileSystem);
          }
          String token = getPaginationToken(fileSystemsHolder);
          if (!token.isEmpty()) {
            // update token for next page;
            regionEntry.setValue(token);
          } else {
            // no more resources in that region.
            regionToRemove.add(regionEntry.getKey());
          }
          // Records the size of this page, so a region with several pages appears once per page.
          statusMessages.add(
                  "Region : "
                          + regionEntry.getKey()
                          + " : FetchCount : "
                          + fileSystemsHolder.getJSONArray("FileSystems").length());
        }
        totalregionsFuturesList.clear();
        // Regions are removed only after the pass, since removing them during entry-set iteration
        // would throw ConcurrentModificationException; the iterator also clears regionToRemove.
        Iterator<String> iterator = regionToRemove.iterator();
        while (iterator.hasNext()) {
          regionsMap.remove(iterator.next());
          iterator.remove();
        }
      }
      logger.info("Efs FileSystems discovery :: " + statusMessages);
      logger.info("Discovery Ended : Efs FileSystems");
    } catch (Exception e) {
      logger.error("Failure while discovering Efs FileSystems resources.", e);
    }

  }

  /**
   * Adds fields to the file system object in place and returns the same object. resourceName is
   * Name when present and non-empty, otherwise FileSystemId; for example, an unnamed fs-1 gets
   * resourceName fs-1. awsGenId is the file system ARN.
   */
  public JSONObject parseResult(JSONObject result,String region, AwsDiscovererContext context) {

    result.put("region",region);
    // ownerId comes from getAccountId, while discoverResources passes getId to addAwsParams.
    result.put("ownerId", context.getAccount().getAccountId());
    result.put("resourceId",result.getString("FileSystemId"));
    if(result.optString("Name").isEmpty()) {
      result.put("resourceName",result.getString("FileSystemId"));
    }
    else
    {
      result.put("resourceName",result.getString("Name"));
    }
    result.put("awsGenId", result.getString("FileSystemArn"));

    JSONObject backup = new BackupDiscoverer().discoverResources(context,region,result.getString("FileSystemId"));
    if (!backup.isEmpty()) { // empty when the backup policy request failed
      // From a non-empty reply only BackupPolicy.Status is kept; a reply without those keys
      // throws, and the exception reaches the caller's outer catch.
      result.put("backupPolicy",backup.getJSONObject("BackupPolicy").getString("Status"));
    }
    return result;
  }
}
