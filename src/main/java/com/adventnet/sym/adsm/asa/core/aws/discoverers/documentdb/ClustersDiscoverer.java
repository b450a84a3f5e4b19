/*
 * Discovers DocumentDB clusters in every region of the account by paging the RDS
 * DescribeDBClusters query API. Each clusters object whose Engine is docdb is enriched and added
 * to the data queue. Each round submits one request per pending region to the executor, then reads
 * the results back in the same map order. The region's Marker is saved as its map value for the
 * next round. A region is dropped when its last page is read or its call fails, and the loop ends
 * when none remain.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.documentdb;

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

import org.json.JSONObject;

public class ClustersDiscoverer extends AwsResourceDiscoverer {

	/**
	 * optString yields an empty string when Marker is absent, so an empty token means the last
	 * page was read.
	 */
	private static String getPaginationToken(JSONObject result) {
		String token = result.optString("Marker");
		return token;
	}

	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action, String marker) throws URISyntaxException {
		String endpoint = DocumentDBConstants.ENDPOINT.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
		request.setQueryParameter("Action", action);
		request.setQueryParameter("Version", DocumentDBConstants.VERSION);
		request.setQueryParameter("MaxRecords", "100");
		if (marker != null && !marker.isEmpty()) {
			request.setQueryParameter("Marker", marker);
		}
		AwsAuthorizationPolicy policy = new AwsAuthorizationPolicy(DocumentDBConstants.SERVICE_SIGNING_NAME, region,
				context.getAccount().getCredential());
		request.setAuthorizationPolicy(policy);
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started : DocumentDB Clusters");
		final List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			// Each map value is the marker for that region's next page, and null means the first
			// page; duplicate regions collapse into one key.
			context.getAccount().getRegions().forEach(region -> {
				String s = regionsMap.put(region, null);
			});
		
			// Regions that are finished or that failed in a round are gathered here and removed
			// only after the round, because removing from the map while iterating its entrySet
			// would throw ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<String>();
			ArrayList<String> statusMessages = new ArrayList<String>(context.getAccount().getRegions().size());
			while (!regionsMap.isEmpty()) {
				// All requests for the round are submitted before any result is awaited, so the
				// regions are fetched concurrently.
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					AwsHttpRequest request = buildRequest(context, regionEntry.getKey(), DocumentDBConstants.Actions.DescribeDBClusters.name(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					totalregionsFuturesList.add(resultFuture);
				}
				
				// idx pairs each future with its region. This works because both loops walk the
				// same unchanged map in the same order; setValue is not a structural change.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject clusters;
					try {
						clusters = totalregionsFuturesList.get(idx++).get();						
						Objects.requireNonNull(clusters);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						// A failed or null result drops the region; continue skips the token step,
						// and idx has already advanced, so later entries stay aligned.
						ErrorUtil.printExceptionMessage(e, "rds", regionEntry.getKey(), DocumentDBConstants.Actions.DescribeDBClusters.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					
					// If any parsing step throws, the region is logged with FetchCount 0, even
					// when some clusters were queued before the failure.
					try {
						clusters = clusters.getJSONObject("DescribeDBClustersResponse").getJSONObject("DescribeDBClustersResult");
						clusters.getJSONObject("DBClusters");
						processJSONByPath(clusters.getJSONObject("DBClusters"), keyPathsToCheck);
						for (Object clstr : clusters.getJSONObject("DBClusters")
								.getJSONArray("DBCluster")) {
							// Clusters with other engines are skipped, but the FetchCount below
							// still counts them.
							if (((JSONObject) clstr).getString("Engine").equalsIgnoreCase("docdb")) {
								
								JSONObject cluster = parseResult((JSONObject) clstr,regionEntry.getKey(),context);
								addAwsParams(cluster, AwsResources.DESCRIBE_DOCDB_CLUSTER, context.getAccount().getId());
								dataQueue.add(cluster);
							}
						}
						statusMessages.add("Region : " + regionEntry.getKey() + " : FetchCount : "
								+ clusters.getJSONObject("DBClusters").getJSONArray("DBCluster").length());
					} catch (Exception ex) {
						statusMessages.add("Region : " + regionEntry.getKey() + " : FetchCount : " + 0);
					}
					// The token is read from whatever clusters points to; if parsing failed before
					// the Result object was reached, Marker is looked up on the whole response
					// instead.
					String token = getPaginationToken(clusters);
					if (!token.isEmpty()) {
						regionEntry.setValue(token);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
				}
				// Clearing the futures lets the next round's indices start again at 0.
				totalregionsFuturesList.clear();
				Iterator<String> iterator = regionToRemove.iterator();
				while (iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("DocumentDB Clusters discovery :: " + statusMessages);
			logger.info("Discovery Ended : DocumentDB Clusters");
		} catch (Exception e) {
			logger.error("Failure while discovering DocumentDB Clusters resources.", e);
		}

	}
	
	/**
	 * Adds fields to the given cluster object and returns that same object. getString throws if
	 * DBClusterParameterGroup, DbClusterResourceId, DBClusterIdentifier or DBClusterArn is
	 * missing.
	 */
	public JSONObject parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		
		result.put("region", region);
		result.put("ownerId", (context.getAccount().getAccountId()));
		String parameter_group=result.getString("DBClusterParameterGroup");
		// key id is the last segment of the KMS key ARN
		if(!result.isNull("KmsKeyId")) {
			// If there is no slash, lastIndexOf gives -1, so the whole value is kept;
			// ".../key/abcd" gives "abcd".
			String keyId=result.getString("KmsKeyId").substring(result.getString("KmsKeyId").lastIndexOf("/")+1);
			result.put("keyId", keyId);
		}
		
		// The id is built from the same builder inputs that ParameterDiscoverer uses for
		// awsGenId_PG, so a cluster can be matched to its parameter group record.
		String awsGenId_PG = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
				.withRegion(region).withService("rds").withResourceType("cluster-pg")
				.withResourceName(parameter_group).build();
		result.put("parameterGroupArn", awsGenId_PG);
		
		result.put("resourceId", result.getString("DbClusterResourceId"));
		result.put("resourceName", result.getString("DBClusterIdentifier"));
		result.put("awsGenId", result.getString("DBClusterArn"));
		
		
		return result;
	}
	
	/**
	 * These paths are relative to the DBClusters object passed to processJSONByPath.
	 */
	public final List<String> keyPathsToCheck = Arrays.asList(
				"DBCluster",
				"DBCluster.AssociatedRoles.DBClusterRole",
				"DBCluster.DBClusterMembers.DBClusterMember",
				"DBCluster.VpcSecurityGroups.VpcSecurityGroupMembership"
	            );
	
	
}
