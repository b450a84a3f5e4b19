/*
 * Lists RDS DB parameter groups in each of the account's regions through paged
 * DescribeDBParameterGroups calls, and passes each non-DocumentDB group straight to a
 * DBParamGroupProcessor instead of the data queue. Each region maps to its next Marker. Each round
 * submits one request per remaining region, reads the futures in the same order, then stores the
 * new Marker or drops the region, and the loop ends when no region is left. Only after that, and
 * only if no exception escaped, it runs DBParamDiscoverer, which reads its group list from the
 * stored table rather than from this pass's results.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.rds.DBParamGroupProcessor;

import java.util.ArrayList;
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

public class DBParamGroupDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Path handed to processJSONByPath before "DBParameterGroup" is read as a JSON array.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList("DBParameterGroup");

	/**
	 * Created along with this discoverer and run for the parameter pass at the end of
	 * discoverResources.
	 */
	DBParamDiscoverer dbParamDiscoverer = new DBParamDiscoverer();

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: Get DBParameter Group");
		String serviceEndpoint = "https://rds.${REGION}.amazonaws.com";
		List<Future<JSONObject>> responseFutures = new ArrayList<>();
		AwsResourceProcessor processor = new DBParamGroupProcessor();
		try {
			HashMap<String,String> regionsMap = new HashMap<>();
			// Each region starts with a null Marker, meaning the first page; a region listed twice
			// still yields one key.
			context.getAccount().getRegions().forEach(region-> {
				String s = regionsMap.put(region,null);
			});

			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>();

			while(!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
					request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBParameterGroups.name());
					request.setQueryParameter("Version", "2014-10-31");
					// A Marker is sent only from the second page on.
					if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {
						request.setQueryParameter("Marker", regionEntry.getValue());
					}
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("rds", regionEntry.getKey(), context.getAccount().getCredential()));
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}

				int idx = 0;
				// Same entry-set order as the submit loop, and only values change between the two
				// loops, so idx pairs each region with its future.
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()){
					JSONObject result;
					try {
						result = responseFutures.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "rds", regionEntry.getKey(), RdsConstants.Actions.DescribeDBParameterGroups.name());
						// A failed or null response ends paging for that region; groups already
						// processed from earlier pages stay processed.
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					JSONArray paramGroupList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

					for (Object temp : paramGroupList) {
						JSONObject paramGroup = (JSONObject) temp;
						addAwsParams(paramGroup, AwsResources.DBPARAM_GROUP, context.getAccount().getId());
						// Groups are processed as they are parsed rather than queued, unlike the
						// parameters that DBParamDiscoverer sends to the data queue.
						processor.processResource(paramGroup);
					}

					String nextToken = result.optJSONObject("DescribeDBParameterGroupsResponse")
							.optJSONObject("DescribeDBParameterGroupsResult")
							.optString("Marker");
					// An empty Marker means the last page for this region.
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + paramGroupList.length());
				}
				responseFutures.clear();

				// Removal runs after the entry loop so the map is not changed during iteration;
				// emptying the list stops a region from being removed again in later rounds.
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("DBParameter Group : " + statusMessages);
			logger.info("Discovery Ended: Get DBParameter Groups");
			// This call is inside the try, so an exception during group discovery skips parameter
			// discovery as well.
			dbParamDiscoverer.discoverResources(context, dataQueue);

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	private JSONArray parseResult(final JSONObject result, final String region, final String accountId) {
		JSONArray paramGroupList = new JSONArray();
		JSONObject paramGroupSet = result.optJSONObject("DescribeDBParameterGroupsResponse")
				.optJSONObject("DescribeDBParameterGroupsResult")
				.optJSONObject("DBParameterGroups");

		if (paramGroupSet == null){return paramGroupList;}

		processJSONByPath(paramGroupSet, keyPathsToCheck);

		JSONArray paramGroupSetList = paramGroupSet.getJSONArray("DBParameterGroup");

		for (Object temp : paramGroupSetList) {
			JSONObject paramGroup = (JSONObject) temp;
			String groupFamily = paramGroup.optString("DBParameterGroupFamily");
			// Groups whose family starts with "docdb" are skipped, so they are neither processed
			// nor counted in the status message.
			if (groupFamily.startsWith("docdb")) {continue;}
			String groupName = paramGroup.optString("DBParameterGroupName");
			// The group ARN from the response is used directly as awsGenId, whereas parameter ids
			// are built with AwsUniqueIdBuilder.
			String awsGenId = paramGroup.optString("DBParameterGroupArn");
			paramGroup.put("resourceId",groupName);
			paramGroup.put("resourceName",groupName);
			paramGroup.put("awsGenId",awsGenId);
			paramGroup.put("region",region);
			paramGroup.put("ownerId",accountId);
			paramGroupList.put(paramGroup);
		}

		return paramGroupList;
	}
}
