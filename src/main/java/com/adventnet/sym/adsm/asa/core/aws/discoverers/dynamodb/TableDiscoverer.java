/*
 * Discovers DynamoDB tables in every account region by paging ListTables and calling DescribeTable
 * for each name. Each enriched description goes to a TableProcessor rather than to the data queue.
 * The region map holds the last table name returned as the resume point. ListTables calls run
 * through the executor, one per region each round, while DescribeTable calls and the tag lookup in
 * parseResult run one by one on the calling thread. Regions leave the map on failure or after
 * their last page.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.dynamodb.TableProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Empty when the page was the last one, and otherwise the table name to resume after.
	 */
	private static String getPaginationToken(JSONObject result) {
		return result.optString("LastEvaluatedTableName");
	}
	
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action, String payLoad) throws URISyntaxException {
		String endpoint = DynamoDBConstants.ENDPOINT.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", action);
		request.setJsonStringAsPayload(payLoad);
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(DynamoDBConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue)	{
		logger.info("Discovery Started : DynamoDB Table");
		List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		// One processor instance handles all tables of the run.
		AwsResourceProcessor processor = new TableProcessor();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> {
				String s = regionsMap.put(region, null);
			});
			
			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			// One payload object is reused for every request. Both keys are overwritten each time,
			// and a null start name removes ExclusiveStartTableName, so no value carries over from
			// another region.
			JSONObject listTablePayLoad = new JSONObject();
			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					listTablePayLoad.put("ExclusiveStartTableName", regionEntry.getValue());
					listTablePayLoad.put("Limit", 100);
					AwsHttpRequest request = buildRequest(context, regionEntry.getKey() , DynamoDBConstants.API_VERSION + "." + DynamoDBConstants.Actions.ListTables.name(), listTablePayLoad.toString());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					totalregionsFuturesList.add(resultFuture);
				}
				
				// Futures are read back in the same entry order as they were submitted, and only
				// values change in between, so the positions line up.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject tableHolder = null;
					try {
						tableHolder = totalregionsFuturesList.get(idx++).get();
						Objects.requireNonNull(tableHolder);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e,DynamoDBConstants.SERVICE_SIGNING_NAME,regionEntry.getKey(),DynamoDBConstants.Actions.ListTables.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// Each name triggers a synchronous DescribeTable, so a page of 100 tables
					// means 100 sequential calls plus a tag lookup for each.
					for(Object table : tableHolder.getJSONArray("TableNames")) {
						AwsHttpRequest request = buildRequest(context, regionEntry.getKey(),
								DynamoDBConstants.API_VERSION + "." + DynamoDBConstants.Actions.DescribeTable.name(),
								new JSONObject().put("TableName", table).toString());
						JSONObject describeTable = null;
						try {
							describeTable = context.getHttpClient().execute(request);
							Objects.requireNonNull(describeTable);
						} catch (RuntimeException e) {
							ErrorUtil.printExceptionMessage(e,DynamoDBConstants.SERVICE_SIGNING_NAME,regionEntry.getKey(),DynamoDBConstants.Actions.DescribeTable.name());
							regionToRemove.add(regionEntry.getKey());
							continue;
						}
						
						describeTable = parseResult(describeTable, regionEntry.getKey() , context);
						addAwsParams(describeTable, AwsResources.DESCRIBE_TABLE, context.getAccount().getId());
						processor.processResource(describeTable);
					}
					String token = getPaginationToken(tableHolder);
					if (!token.isEmpty()) {
						regionEntry.setValue(token);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					// The count reflects the names listed on this page, not the tables described
					// successfully.
					statusMessages.add("Region : "+ regionEntry.getKey() + " : FetchCount : " + tableHolder.getJSONArray("TableNames").length());
				}

				totalregionsFuturesList.clear();
				
				// Removal is deferred until after iteration. A key queued twice is removed once,
				// and the second remove does nothing.
				Iterator<String> iterator = regionToRemove.iterator();
				while (iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("DynamoDB table discovery :: " + statusMessages);
			logger.info("Discovery Ended : DynamoDB Table");
		} catch (Exception e) {
			logger.error("Failure while discovering DynamoDB Table resources.", e);
		}
	}

	/**
	 * Mutates and returns the DescribeTable response. Table.TableArn serves as awsGenId and as the
	 * key for the TagDiscoverer lookup, whose result is stored under tagSet. Missing Table fields
	 * throw JSONException, which escapes to the outer catch in discoverResources and ends the run.
	 */
	public JSONObject parseResult(JSONObject result, String region, AwsDiscovererContext context) {
		result.put("region", region);
		result.put("ownerId", context.getAccount().getAccountId());
		String arn = result.getJSONObject("Table").getString("TableArn");
		JSONArray tagSet = new TagDiscoverer().discoverResources(context,region,arn);
		result.put("tagSet", tagSet);
		result.put("resourceId", result.getJSONObject("Table").getString("TableId"));
		result.put("resourceName", result.getJSONObject("Table").getString("TableName"));
		result.put("awsGenId", arn);
		return result;
	}
}
