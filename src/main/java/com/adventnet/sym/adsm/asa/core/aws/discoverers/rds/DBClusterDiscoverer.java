/*
 * Discovers RDS database clusters in every region of the account and adds each one to the data
 * queue. discoverResources keeps a map from region to pagination marker. On each pass it submits
 * one DescribeDBClusters request per pending region, then waits on the futures in the same order
 * and hands each response to parseResult. parseResult pulls out the cluster objects, drops
 * DocumentDB engines and stamps identity fields; the caller then passes each cluster to
 * addAwsParams with the cluster resource type and account id before queuing it. A region leaves
 * the map when its last page arrives or its request fails, and the loop ends once no region is
 * left.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.rds;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBClusterDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths handed to processJSONByPath before the cluster array is read, each starting at the
     * DBCluster element under the DBClusters object.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "DBCluster",
            "DBCluster.AssociatedRoles.DBClusterRole",
            "DBCluster.AvailabilityZones.AvailabilityZone",
            "DBCluster.CustomEndpoints.member",
            "DBCluster.DBClusterMembers.DBClusterMember",
            "DBCluster.DBClusterOptionGroupMemberships.DBClusterOptionGroup",
            "DBCluster.DomainMemberships.DomainMembership",
            "DBCluster.EnabledCloudwatchLogsExports.member",
            "DBCluster.PendingModifiedValues.PendingCloudwatchLogsExports.LogTypesToDisable.member",
            "DBCluster.PendingModifiedValues.PendingCloudwatchLogsExports.LogTypesToEnable.member",
            "DBCluster.ReadReplicaIdentifiers.ReadReplicaIdentifier",
            "DBCluster.TagList.Tag",
            "DBCluster.VpcSecurityGroups.VpcSecurityGroupMembership"
    );

    /**
     * Any exception outside the per-response try, including one raised while parsing, ends
     * discovery for all regions and is only logged; clusters already queued stay in the queue.
     */
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get DBClusters");
        String serviceEndpoint = "https://rds.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            HashMap<String, String> regionsMap = new HashMap<>();
            // A null value means no marker yet, so the first request for each region fetches the
            // first page.
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            // Removals are collected here and applied after the map iteration, because removing
            // entries while iterating entrySet would throw ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBClusters.name());
                    request.setQueryParameter("Version", "2014-10-31");
                    if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("rds", regionEntry.getKey(), context.getAccount().getCredential()));
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Futures were added in entrySet order, and the map is not structurally changed
                // between the two loops, so idx lines up with this entry's region.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result=responseFutures.get(idx++).get();
                        // A null result is turned into a NullPointerException so it takes the same
                        // logged, drop-the-region path as a failed request.
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "rds", regionEntry.getKey(), RdsConstants.Actions.DescribeDBClusters.name());
                        // Only this region stops; the other regions keep paging.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    JSONArray clusterList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
                    for (Object temp : clusterList) {
                        JSONObject DBCluster = (JSONObject) temp;
                        addAwsParams(DBCluster, AwsResources.DBCLUSTERS, context.getAccount().getId());
                        dataQueue.add(DBCluster);
                    }

                    // optString yields an empty string when Marker is absent. For example, Marker
                    // "abc" keeps the region and the next pass sends Marker=abc, while no Marker
                    // removes the region.
                    String nextToken = result.optJSONObject("DescribeDBClustersResponse")
                            .optJSONObject("DescribeDBClustersResult").optString("Marker");
                    if (!nextToken.isEmpty()) {
                        // setValue changes only the value, so the iteration continues and the next
                        // pass reads the new marker.
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One message is added per page, so a region with pages of 100 and 20 clusters
                    // logs "Count: 100" and "Count: 20"; the counts exclude skipped DocumentDB
                    // clusters.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + clusterList.length());
                }
                // Cleared so that idx starts at zero against the next pass's futures.
                responseFutures.clear();
                for (String regionKey : regionToRemove) {
                    regionsMap.remove(regionKey);
                }
                regionToRemove.clear();
            }
            logger.info("DB Clusters: " + statusMessages);
            logger.info("Discovery Ended: Get DBClusters");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns an empty array when the response has no DBClusters object, for instance for a region
     * with no clusters.
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray clusterList = new JSONArray();
        JSONObject clusterSet = result.optJSONObject("DescribeDBClustersResponse")
                .optJSONObject("DescribeDBClustersResult")
                .optJSONObject("DBClusters");

        if (clusterSet == null) {
            return clusterList;
        }

        // The key paths are processed before getJSONArray, which throws if DBCluster is absent or
        // is not an array.
        processJSONByPath(clusterSet, keyPathsToCheck);

        JSONArray clusterSetList = clusterSet.getJSONArray("DBCluster");
        for (Object temp : clusterSetList) {
            JSONObject DBCluster = (JSONObject) temp;
            String engineName = DBCluster.optString("Engine");
            // Skip DocumentDB clusters
            if (engineName.equals("docdb")) {
                continue;
            }
            String clusterName = DBCluster.optString("DBClusterIdentifier");
            String awsGenId=DBCluster.optString("DBClusterArn");
            // resourceId and resourceName both take the cluster identifier, while awsGenId takes
            // the ARN; region and ownerId come from the caller, not from the response.
            DBCluster.put("resourceId", clusterName);
            DBCluster.put("resourceName", clusterName);
            DBCluster.put("awsGenId", awsGenId);
            DBCluster.put("region", region);
            DBCluster.put("ownerId", accountId);
            clusterList.put(DBCluster);
        }
        return clusterList;
    }

}
