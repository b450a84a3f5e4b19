/*
 * Discovers DocumentDB cluster parameter groups in every account region by paging
 * DescribeDBClusterParameterGroups. Groups whose family starts with docdb are enriched and handed
 * straight to a ParameterGroupProcessor. Each round submits one request per pending region, then
 * reads the futures in map order. The Marker is stored as the region's map value until its last
 * page is read or its call fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.documentdb;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.documentdb.ParameterGroupProcessor;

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

public class ParameterGroupDiscoverer extends AwsResourceDiscoverer{
	
	/**
	 * An empty result, when Marker is missing, marks the last page.
	 */
	private static String getPaginationToken(JSONObject result) {
		String token = result.optString("Marker");
		return token;
	}
	
	/**
	 * Same request shape as the clusters request: up to 100 records a page, with Marker only when
	 * set.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action,
			String marker) throws URISyntaxException {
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
		logger.info("Discovery Started : DocumentDB ParameterGroup");
		final List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		// One processor instance receives the groups from every region and page of this run.
		AwsResourceProcessor processor= new ParameterGroupProcessor();
		try {
			// The value is the next-page marker per region; null requests the first page.
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> {
				String s = regionsMap.put(region, null);
			});
		
			ArrayList<String> regionToRemove = new ArrayList<String>();
			ArrayList<String> statusMessages = new ArrayList<String>(context.getAccount().getRegions().size());
			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					AwsHttpRequest request = buildRequest(context, regionEntry.getKey(),DocumentDBConstants.Actions.DescribeDBClusterParameterGroups.name(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					totalregionsFuturesList.add(resultFuture);
				}
				
				// idx relies on both loops visiting the unchanged map in the same order.
				int idx = 0;
				JSONObject parameterGroupsList;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					try {
						parameterGroupsList = totalregionsFuturesList.get(idx++).get();						
						Objects.requireNonNull(parameterGroupsList);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						// A failed or null result drops the region; the token step is skipped.
						ErrorUtil.printExceptionMessage(e, "rds", regionEntry.getKey(), DocumentDBConstants.Actions.DescribeDBClusterParameterGroups.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					
					// A response missing these keys throws outside the inner try and ends
					// discovery for all regions.
					parameterGroupsList = parameterGroupsList.getJSONObject("DescribeDBClusterParameterGroupsResponse").getJSONObject("DescribeDBClusterParameterGroupsResult");
					if (parameterGroupsList.optJSONObject("DBClusterParameterGroups")!=null) {
						// Here the paths are resolved from the Result object, so they include the
						// DBClusterParameterGroups level.
						this.processJSONByPath(parameterGroupsList, keyPathsToCheck);
						for (Object paraGroup : parameterGroupsList.getJSONObject("DBClusterParameterGroups").getJSONArray("DBClusterParameterGroup")) {
							// Groups of other families are skipped, but the FetchCount below still
							// counts them.
							if(((JSONObject) paraGroup).getString("DBParameterGroupFamily").startsWith("docdb")) {
								JSONObject parameterGroup = parseResult((JSONObject) paraGroup,regionEntry.getKey(),context);						
								this.addAwsParams(parameterGroup, AwsResources.DOCDB_PARAMETER_GROUP, context.getAccount().getId());
								
								processor.processResource(parameterGroup);
							}
						}
						
						statusMessages.add("Region : " + regionEntry.getKey() + " : FetchCount : "
								+ parameterGroupsList.getJSONObject("DBClusterParameterGroups").getJSONArray("DBClusterParameterGroup").length());
					}else {
						statusMessages.add("Region : " + regionEntry.getKey() + " : FetchCount : 0 ");
					}
					// The Marker is read from the Result object even when no groups were returned.
					String token = getPaginationToken(parameterGroupsList);
					if (!token.isEmpty()) {
						regionEntry.setValue(token);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
				}
				// Stale futures are cleared, and finished regions are removed only after the
				// round's iteration.
				totalregionsFuturesList.clear();
				Iterator<String> iterator = regionToRemove.iterator();
				while (iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("DocumentDB ParameterGroup discovery :: " + statusMessages);
			logger.info("Discovery Ended : DocumentDB ParameterGroup");
		} catch (Exception e) {
			logger.error("Failure while discovering DocumentDB ParameterGroup resources.", e);
		}
		
	}
	
	/**
	 * Uses the group name as both resourceId and resourceName and the group ARN as awsGenId. It
	 * modifies and returns the given object.
	 */
	public JSONObject parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		
		result.put("region", region);
		result.put("ownerId", (context.getAccount().getAccountId()));
		
		result.put("resourceId", result.getString("DBClusterParameterGroupName"));
		result.put("resourceName", result.getString("DBClusterParameterGroupName"));
		result.put("awsGenId", result.getString("DBClusterParameterGroupArn"));
		return result;
	}

	/**
	 * These paths are relative to the DescribeDBClusterParameterGroupsResult object.
	 */
	public final List<String> keyPathsToCheck = Arrays
			.asList("DBClusterParameterGroups.DBClusterParameterGroup");
}
