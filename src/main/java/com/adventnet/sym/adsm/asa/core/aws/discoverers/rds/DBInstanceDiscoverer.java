/*
 * Discovers RDS database instances in every region of the account and queues each one, marking
 * whether its engine version can export logs to CloudWatch Logs. discoverResources pages through
 * DescribeDBInstances per region using a region-to-marker map: it submits one request per pending
 * region, then awaits each future in the same order. Before each response is read, the held
 * DBEngineVersionDiscoverer is asked for that region's log-capable engine keys, and parseResult
 * matches them against each instance's engine and version. A region leaves the map after its last
 * page or a failed request, and the loop ends when the map is empty.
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

public class DBInstanceDiscoverer extends AwsResourceDiscoverer {

    public final List<String> keyPathsToCheck = Arrays.asList(
            "DBInstance",
            "DBInstance.AssociatedRoles.DBInstanceRole",
            "DBInstance.DBInstanceAutomatedBackupsReplications.DBInstanceAutomatedBackupsReplication",
            "DBInstance.DBParameterGroups.DBParameterGroup",
            "DBInstance.DBSecurityGroups.DBSecurityGroup",
            "DBInstance.DBSubnetGroup.Subnets.Subnet",
            "DBInstance.DBSubnetGroup.SupportedNetworkTypes.member",
            "DBInstance.DomainMemberships.DomainMembership",
            "DBInstance.EnabledCloudwatchLogsExports.member",
            "DBInstance.OptionGroupMemberships.OptionGroupMembership",
            "DBInstance.PendingModifiedValues.PendingCloudwatchLogsExports.LogTypesToDisable.member",
            "DBInstance.PendingModifiedValues.PendingCloudwatchLogsExports.LogTypesToEnable.member",
            "DBInstance.PendingModifiedValues.ProcessorFeatures.ProcessorFeature",
            "DBInstance.ProcessorFeatures.ProcessorFeature",
            "DBInstance.ReadReplicaDBClusterIdentifiers.ReadReplicaDBClusterIdentifier",
            "DBInstance.ReadReplicaDBInstanceIdentifiers.ReadReplicaDBInstanceIdentifier",
            "DBInstance.StatusInfos.DBInstanceStatusInfo",
            "DBInstance.TagList.Tag",
            "DBInstance.VpcSecurityGroups.VpcSecurityGroupMembership"
    );

    /**
     * One instance serves every region, since discoverLogSupport builds a fresh result list on
     * each call.
     */
    DBEngineVersionDiscoverer engineVersionDiscoverer = new DBEngineVersionDiscoverer();

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Get DBInstance");
        String serviceEndpoint = "https://rds.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            HashMap<String, String> regionsMap = new HashMap<>();
            // Every region starts with a null marker, meaning its first request fetches page one.
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            // Regions to drop are buffered and removed after iterating, since removing them during
            // entrySet iteration would throw ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>();
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBInstances.name());
                    request.setQueryParameter("Version", "2014-10-31");
                    if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {
                        request.setQueryParameter("Marker", regionEntry.getValue());
                    }
                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("rds", regionEntry.getKey(), context.getAccount().getCredential()));
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // idx matches futures to entries because both loops walk the same unchanged map in
                // the same order.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    // Runs synchronously for each region on every pass, before the instance
                    // response is awaited. A region with three instance pages therefore queries
                    // engine versions three times, and the lookup still happens when the instance
                    // request later fails.
                    ArrayList<String> engineSupportLogExports = engineVersionDiscoverer.discoverLogSupport(context, regionEntry.getKey());
                    JSONObject result;
                    try {
                        result=responseFutures.get(idx++).get();
                        // A null result is forced into an exception so it is handled like a failed
                        // request.
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "rds", regionEntry.getKey(), RdsConstants.Actions.DescribeDBInstances.name());
                        // Only this region drops out; the other regions keep paging.
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // Parsing sits outside the per-response try, so an exception here reaches the
                    // outer catch and stops discovery for every region.
                    JSONArray instanceList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId(), engineSupportLogExports);
                    for (Object temp : instanceList) {
                        JSONObject instanceSet = (JSONObject) temp;
                        addAwsParams(instanceSet, AwsResources.DBINSTANCE, context.getAccount().getId());
                        dataQueue.add(instanceSet);
                    }

                    // An absent Marker reads as an empty string. For example, Marker "xyz" keeps
                    // the region and the next pass sends Marker=xyz, while no Marker removes it.
                    String nextToken = result.optJSONObject("DescribeDBInstancesResponse")
                                            .optJSONObject("DescribeDBInstancesResult")
                                            .optString("Marker");
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                    // One message is added per page; the counts exclude skipped DocumentDB
                    // instances.
                    statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + instanceList.length());
                }
                // Cleared so the next pass indexes its own futures from zero.
                responseFutures.clear();
                for (String regionKey : regionToRemove) {
                    regionsMap.remove(regionKey);
                }
                regionToRemove.clear();
            }
            logger.info("DBInstance: " + statusMessages);
            logger.info("Discovery Ended: Get DBInstance");
        } catch (Exception e) {
            // Exceptions are logged, not rethrown; instances queued before the failure remain in
            // the queue.
            logger.error("Failure while discovering resources.", e);
        }
    }

    
    /**
     * Returns the instances of one response page, each tagged with identity fields and a
     * log-export flag, or an empty array when the page has no DBInstances object.
     */
    private JSONArray parseResult(JSONObject result, String region, String accountId, ArrayList<String> engineSupportLogExports) {
        JSONArray instanceList = new JSONArray();
        JSONObject instanceSet = result.optJSONObject("DescribeDBInstancesResponse")
                .optJSONObject("DescribeDBInstancesResult")
                .optJSONObject("DBInstances");

        if (instanceSet == null) {
            return instanceList;
        }

        // The key paths are processed before getJSONArray, which throws if DBInstance is absent or
        // is not an array.
        processJSONByPath(instanceSet, keyPathsToCheck);

        JSONArray instanceSetList = instanceSet.getJSONArray("DBInstance");
        for (Object temp : instanceSetList) {
            JSONObject DBInstance = (JSONObject) temp;
            String engineName = DBInstance.optString("Engine");
            // Skip DocumentDB instances
            if (engineName.equals("docdb")) {
                continue;
            }
            String dbName = DBInstance.optString("DBInstanceIdentifier");
            String awsGenId=DBInstance.optString("DBInstanceArn");
            String engineVersion = DBInstance.optString("EngineVersion");
            // Built exactly as DBEngineVersionDiscoverer builds its keys, engine then version with
            // no separator, so "postgres" and "15.4" give "postgres15.4".
            String key = engineName + engineVersion;
            // True only for an exact key match, so an empty list from a failed engine lookup marks
            // every instance false.
            DBInstance.put("SupportsLogExportsToCloudwatchLogs", engineSupportLogExports.contains(key));
            // resourceId and resourceName both get the instance identifier and awsGenId gets the
            // ARN, while region and ownerId come from the caller.
            DBInstance.put("resourceId", dbName);
            DBInstance.put("resourceName", dbName);
            DBInstance.put("awsGenId", awsGenId);
            DBInstance.put("region", region);
            DBInstance.put("ownerId", accountId);
            instanceList.put(DBInstance);
        }
        return instanceList;
    }

}
