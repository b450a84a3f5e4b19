/*
 * Lists the ElastiCache snapshots in each region of the account and adds each one to the data
 * queue with owner, region, name and tags. discoverResources sends one DescribeSnapshots request
 * per active region in each round through the context's executor, then reads the futures in the
 * same order as the map's entries. parseResult turns each page into snapshot objects, and
 * getMarker decides whether that region goes on to the next page or leaves the map.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache;

import static com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache.ElastiCacheConstants.ENDPOINT;
import static com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache.ElastiCacheConstants.SERVICE_SIGNING_NAME;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache.ElastiCacheConstants.Actions;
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

public class CacheSnapshotsDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Paths passed to processJSONByPath; parseResult then reads "Snapshot" with getJSONArray, so
	 * that node must be an array afterwards.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("Snapshot",
			"Snapshot.NodeSnapshots.NodeSnapshot",
			"Snapshot.NodeSnapshots.NodeSnapshot.NodeGroupConfiguration.ReplicaAvailabilityZones.AvailabilityZone",
			"Snapshot.NodeSnapshots.NodeSnapshot.NodeGroupConfiguration.ReplicaOutpostArns.OutpostArn");

	/**
	 * Called once per snapshot ARN while a page is parsed.
	 */
	ElastiCacheTagDiscoverer tagDiscoverer = new ElastiCacheTagDiscoverer();

	/**
	 * An absent Marker gives an empty string, which ends paging for the region.
	 */
	private static String getMarker(JSONObject result) {
		return result.getJSONObject("DescribeSnapshotsResponse").getJSONObject("DescribeSnapshotsResult").optString("Marker");
	}

	/**
	 * Fills the region into the endpoint template and asks for up to 50 snapshots per page. Marker
	 * is added only when it is non-empty, so the first call, made with null, gets page one.
	 * ShowNodeGroupConfig asks for the node group configuration, which holds the nested paths
	 * listed in keyPathsToCheck.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String marker) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Actions.DescribeSnapshots.name());
		request.setQueryParameter("Version", ElastiCacheConstants.API_VERSION);
		request.setQueryParameter("MaxRecords", String.valueOf(50));

		if (marker != null && !marker.isEmpty()) {
			request.setQueryParameter("Marker", marker);
		}
		request.setQueryParameter("ShowNodeGroupConfig", Boolean.TRUE.toString());
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: ElastiCache Cache Snapshot");
		String serviceEndpoint = ENDPOINT;
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

			// Regions are removed only after the collect loop, because removing them from
			// regionsMap while iterating would throw ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while (!regionsMap.isEmpty()) {
				// send parallel requests
				for ( Map.Entry<String,String> regionEntry: regionsMap.entrySet() ) {
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}

				int idx = 0;
				// Same iteration order as the submit loop, since setValue does not reorder a
				// HashMap; idx depends on that.
				for (Map.Entry<String,String> regionEntry: regionsMap.entrySet()) {
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, SERVICE_SIGNING_NAME, regionEntry.getKey() , Actions.DescribeSnapshots.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// Errors from here onward are outside the inner try and reach the outer catch,
					// which stops discovery for all regions.
					JSONArray snapshots = parseResult(result, regionEntry.getKey(), context);

					for (int i = 0; i < snapshots.length(); i++) {
						JSONObject resource = snapshots.getJSONObject(i);
						addAwsParams(resource, AwsResources.CACHE_SNAPSHOT, context.getAccount().getId());
						dataQueue.add(resource);
					}

					String marker = getMarker(result);
					// A region with a marker stays in the map with that marker and is asked for
					// its next page in the next round.
					if (!marker.isEmpty()) {
						regionEntry.setValue(marker);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + snapshots.length());
				}
				resultFuturesList.clear();

				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("ElastiCache Cache Snapshot: " + statusMessages);
			logger.info("Discovery Ended: ElastiCache Cache Snapshot");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns an empty array if the page has no Snapshots. Otherwise each snapshot gains ownerId,
	 * region, resourceName and tagSet in place; a missing ARN or SnapshotName throws.
	 */
	public JSONArray parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		JSONArray snapshotList = new JSONArray();
		JSONObject snapshots = result.getJSONObject("DescribeSnapshotsResponse").getJSONObject("DescribeSnapshotsResult").optJSONObject("Snapshots");
		if (null == snapshots) { return snapshotList;}
		processJSONByPath(snapshots, keyPathsToCheck);
		JSONArray snapshotItems = snapshots.getJSONArray("Snapshot");

		for (Object temp : snapshotItems) {
			JSONObject snapshotObj = (JSONObject) temp;

			snapshotObj.put("ownerId", context.getAccount().getAccountId());
			snapshotObj.put("region", region);

			String arn = snapshotObj.getString("ARN");
			String snapshotName = snapshotObj.getString("SnapshotName");
			snapshotObj.put("resourceName", snapshotName);

			JSONArray tagSet = tagDiscoverer.discoverResources(context, region, arn);
			snapshotObj.put("tagSet", tagSet);

			snapshotList.put(snapshotObj);
		}
		return snapshotList;
	}
}
