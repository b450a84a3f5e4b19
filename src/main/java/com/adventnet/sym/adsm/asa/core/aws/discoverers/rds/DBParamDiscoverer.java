/*
 * Fetches every parameter of each DB parameter group already stored in the AwsRDSDbParameterGroup
 * table, paging DescribeDBParameters per group and region, and puts each parameter on the data
 * queue as a JSON object. getParamGroupDetails seeds a map from "name:region" keys to the next
 * Marker. Each round of the loop in discoverResources submits one request per remaining key, then
 * reads the futures in the same order. It hands each page to parseResult and then either stores
 * the returned Marker or drops the key. The loop ends once every group has been fully paged or has
 * failed.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.rds;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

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

public class DBParamDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Paths handed to processJSONByPath on the Parameters object before its "Parameter" entry is
	 * read as a JSON array; the second path reaches the engine-mode members nested in each
	 * parameter.
	 */
	public final List<String> keyPathsToCheck = Arrays.asList("Parameter", "Parameter.SupportedEngineModes.member");

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: Get DB Parameter");
		String serviceEndpoint = "https://rds.${REGION}.amazonaws.com";
		List<Future<JSONObject>> responseFutures = new ArrayList<>();
		try {

			ArrayList<String> statusMessages = new ArrayList<>();
			// Keys to drop after a round. Removal waits until both passes over the map are done,
			// because removing inside the entry-set loops would break iteration and shift the
			// future indices.
			ArrayList<String> paramGroupToRemove = new ArrayList<>();

			Map<String,String> paramGroupDetails = getParamGroupDetails();

			// Each round sends one request per group still in the map, so a group with many pages
			// costs extra rounds while finished groups stop being queried.
			while(!paramGroupDetails.isEmpty()) {

				for (Map.Entry<String, String> paramGroupEntry : paramGroupDetails.entrySet()) {
					final String nameRegionKey = paramGroupEntry.getKey();
					// The key must hold exactly one colon: index 0 is the group name and index 1
					// the region, e.g. "default.mysql8:eu-west-1".
					final String paramGroupName = nameRegionKey.split(":")[0];
					final String region = nameRegionKey.split(":")[1];
					String endpoint = serviceEndpoint.replace("${REGION}", region);
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
					request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBParameters.name());
					request.setQueryParameter("Version", "2014-10-31");
					request.setQueryParameter("DBParameterGroupName", paramGroupName);
					// A null value marks the first page, so no Marker is sent; later rounds pass
					// the Marker stored from the previous response.
					if (paramGroupEntry.getValue() != null && !paramGroupEntry.getValue().isEmpty()) {
						request.setQueryParameter("Marker", paramGroupEntry.getValue());
					}
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("rds", region, context.getAccount().getCredential()));
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}

				// Futures were added in entry-set order and the map is not structurally changed
				// between the two loops, so the idx-th future belongs to the idx-th entry.
				int idx = 0;
				for (Map.Entry<String, String> paramGroupEntry : paramGroupDetails.entrySet()){
					final String nameRegionKey = paramGroupEntry.getKey();
					final String paramGroupName = nameRegionKey.split(":")[0];
					final String region = nameRegionKey.split(":")[1];
					JSONObject result;
					try {
						result = responseFutures.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "rds", region, RdsConstants.Actions.DescribeDBParameters.name());
						// A failed or null response drops the group for good; pages already queued
						// for it stay on the queue.
						paramGroupToRemove.add(paramGroupEntry.getKey());
						continue;
					}

					// A JSONException from parseResult is outside the per-group try, so it ends
					// the whole discovery through the outer catch.
					JSONArray paramList = parseResult(result, region, context.getAccount().getAccountId(), paramGroupName);

					for (Object temp : paramList) {
						JSONObject paramSet = (JSONObject) temp;
						addAwsParams(paramSet, AwsResources.DBPARAM, context.getAccount().getId());
						dataQueue.add(paramSet);
					}

					String nextToken = result.optJSONObject("DescribeDBParametersResponse")
							.optJSONObject("DescribeDBParametersResult").optString("Marker");

					// optString gives "" when the response carries no Marker, which means the last
					// page. setValue on the entry is allowed during iteration because it does not
					// change the map's structure.
					if (!nextToken.isEmpty()) {
						paramGroupEntry.setValue(nextToken);
					} else {
						paramGroupToRemove.add(paramGroupEntry.getKey());
					}

					// One message per page, so a group read in three pages appears three times.
					statusMessages.add("Group Name: " + paramGroupName + " Count: " + paramList.length() + " Region: " + region);
				}
				// Cleared so the next round's futures start again at index 0.
				responseFutures.clear();

				for (Iterator<String> iterator = paramGroupToRemove.iterator(); iterator.hasNext(); ) {
					paramGroupDetails.remove(iterator.next());
					// Emptying the removal list keeps keys from a past round out of the next one.
					iterator.remove();
				}
			}
			logger.info("DB Parameter: " + statusMessages);
			logger.info("Discovery Ended: Get DB Parameter");

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	private JSONArray parseResult(final JSONObject result, final String region, final String accountId,
								  final String groupName) {
		JSONArray paramList = new JSONArray();
		JSONObject paramSet = result.optJSONObject("DescribeDBParametersResponse")
				.optJSONObject("DescribeDBParametersResult")
				.optJSONObject("Parameters");

		// A page with no Parameters object yields an empty list; discoverResources still reads its
		// Marker afterwards.
		if (paramSet == null){return paramList;}

		processJSONByPath(paramSet, keyPathsToCheck);

		JSONArray paramSetList = paramSet.getJSONArray("Parameter");

		for (Object temp : paramSetList) {
			JSONObject parameter = (JSONObject) temp;
			String parameterName = parameter.optString("ParameterName");
			// The first id names the parameter within its group; the second names the group
			// itself, so each parameter can be linked to its group record.
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("rds")
					.withResourceType("parameter").withResourceName(groupName).withQualifier(parameterName).build();
			String awsGenId_PG = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("rds")
					.withResourceType("pg").withResourceName(groupName).build();
			parameter.put("awsGenId",awsGenId);
			parameter.put("awsGenId_PG",awsGenId_PG);
			parameter.put("GroupName",groupName);
			parameter.put("region",region);
			paramList.put(parameter);
		}
		return paramList;
	}

	/**
	 * Reads stored parameter groups into a key-to-Marker map with every value null (first page).
	 * On DataAccessException it throws a RuntimeException, and discovery fails without sending
	 * requests.
	 */
	private Map<String,String> getParamGroupDetails() {

		Map<String,String> paramGroupDetails = new HashMap<>();
		String tableName = "AwsRDSDbParameterGroup";
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
		query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
		query.addSelectColumn(new Column(tableName, "REGION_NAME"));
		try {
			DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
			Iterator iterator = dataObject.getRows(tableName);
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				// The key is RESOURCE_ID:REGION_NAME, which discoverResources splits back on ":".
				// UNIQUE_ID is selected but is not part of the key, so rows with the same name and
				// region collapse into one entry.
				String key = row.getString("RESOURCE_ID") + ":" + row.getString("REGION_NAME");
				paramGroupDetails.put(key,null);
			}
		} catch (DataAccessException ex) {
			throw new RuntimeException("Failed to read stored DB parameter groups.", ex);
		}
		return paramGroupDetails;
	}
}
