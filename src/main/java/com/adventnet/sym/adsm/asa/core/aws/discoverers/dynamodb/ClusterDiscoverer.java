/*
 * Discovers DAX clusters in each account region that appears in
 * DynamoDaxConstants.SUPPORTED_REGIONS, paging DescribeClusters per region. Regions map to a
 * NextToken that starts as null. Each round submits one request per region and reads the futures
 * back in the same entry order. Every cluster is queued after parseResult and addAwsParams, and
 * the region then either stores the next token or is retired. The loop ends when no region has
 * pages left.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.dynamodb;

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

public class ClusterDiscoverer extends AwsResourceDiscoverer {
	private static String getPaginationToken(JSONObject result) {
		return result.optString("NextToken");
	}
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String payLoad) throws URISyntaxException {
		String endpoint = "https://dax.${REGION}.amazonaws.com".replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", "AmazonDAXV3.DescribeClusters");
		request.setJsonStringAsPayload(payLoad);
		request.setAuthorizationPolicy( new AwsAuthorizationPolicy("dax", region,
				context.getAccount().getCredential()));
		return request;
	}
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started : DynamoDB Clusters");
		List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			// Account regions outside the supported set are never queried, and if none match, the
			// map is empty and the while loop is skipped.
			context.getAccount().getRegions().stream().filter(DynamoDaxConstants.SUPPORTED_REGIONS::contains).forEach(region -> {
				String s = regionsMap.put(region, null);
			});
			
			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject payLoad = new JSONObject();
					payLoad.put("MaxResults", 100);
					// The first request for each region sends only MaxResults, and later ones
					// carry the token saved from the previous page.
					if(regionEntry.getValue() != null){
						payLoad.put("NextToken", regionEntry.getValue());
					}
					AwsHttpRequest request = buildRequest(context, regionEntry.getKey() ,payLoad.toString());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					totalregionsFuturesList.add(resultFuture);
				}
				
				// idx follows the same iteration order as the submit loop above. This holds
				// because only values change between the two loops.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject result = null;
					try {
						result = totalregionsFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e,"dax",regionEntry.getKey(),"AmazonDAXV3.DescribeClusters");
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					for(Object o:result.getJSONArray("Clusters") )
					{
						JSONObject cluster = parseResult((JSONObject) o, regionEntry.getKey() , context);
						addAwsParams(cluster, AwsResources.DESCRIBE_CLUSTER, context.getAccount().getId());
						dataQueue.add(cluster);
					}
					// An empty string from optString means there is no NextToken, so the region is
					// done.
					String token = getPaginationToken(result);
					if (!token.isEmpty()) {
						regionEntry.setValue(token);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					// Recorded after the token check, so each successful page adds one message; a
					// region with three pages logs three entries.
					statusMessages.add("Region : "+ regionEntry.getKey() + " : FetchCount : " + result.getJSONArray("Clusters").length());
				}

				totalregionsFuturesList.clear();
				
				// Deferred removal avoids ConcurrentModificationException during iteration, and
				// draining the list keeps it empty for the next round.
				Iterator<String> iterator = regionToRemove.iterator();
				while (iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}

			logger.info("DynamoDB Clusters discovery :: " + statusMessages);
			logger.info("Discovery Ended : DynamoDB Clusters");
		} catch (Exception e) {
			logger.error("Failure while discovering DynamoDB Clusters resources.", e);
		}
	}

	/**
	 * Fills the tracking fields in place. ClusterName is both id and name, and ClusterArn is the
	 * awsGenId.
	 */
	public JSONObject parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		result.put("region", region);
		result.put("ownerId", context.getAccount().getAccountId());
		result.put("resourceId", result.getString("ClusterName"));
		result.put("resourceName", result.getString("ClusterName"));
		result.put("awsGenId", result.getString("ClusterArn"));
		return result;
	}
}
