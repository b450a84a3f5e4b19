/*
 * Lists every backup of every DynamoDB table already stored in the AwsDynamodbTable rows, paging
 * through ListBackups for each region-and-table pair and pushing each backup summary onto the data
 * queue. getRegionsAndTables seeds a map from "region,table" keys to a pagination token that
 * starts as null. discoverResources then works in rounds: it submits one request per map entry to
 * the executor and collects the futures in the same order. Each summary is enriched through
 * parseResult and addAwsParams, and the pair either keeps its next token or is scheduled for
 * removal. Rounds repeat until the map is empty.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.dynamodb;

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
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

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

public class BackupDiscoverer extends AwsResourceDiscoverer {

	/**
	 * optString yields an empty string when the response has no LastEvaluatedBackupArn, and the
	 * caller treats that as the last page.
	 */
	private static String getPaginationToken(JSONObject result) {
		return result.optString("LastEvaluatedBackupArn");
	}
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action, String payLoad) throws URISyntaxException {
		String endpoint = DynamoDBConstants.ENDPOINT.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", action);
		request.setJsonStringAsPayload(payLoad);
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(DynamoDBConstants.SERVICE_SIGNING_NAME, region,
				context.getAccount().getCredential()));
		return request;
	}

	/**
	 * Values start null so that the first ListBackups call for each pair carries no start ARN. A
	 * key such as "us-east-1,Orders" is later split back apart on the comma, and duplicate rows
	 * collapse onto one key.
	 */
	private static HashMap<String, String> getRegionsAndTables() throws DataAccessException {
		HashMap<String, String> regionsMap = new HashMap<String, String>();
		DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AwsDynamodbTable", null);
		Iterator<?> rows = dataObject.getRows("AwsDynamodbTable");
		while (rows.hasNext()) {
			Row r = (Row) rows.next();
			String tableName = (String) r.get("TABLE_NAME");
			String region = (String) r.get("REGION_NAME");
			regionsMap.put(region + "," + tableName, null);
		}
		return regionsMap;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started : DynamoDB Backup");
		List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = getRegionsAndTables();
			
			ArrayList<String> regionToRemove = new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(regionsMap.size());
			// Each pass of this loop is one round, with at most one outstanding request per
			// remaining pair.
			while (!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject payLoad = new JSONObject();
					String region = regionEntry.getKey().split(",")[0];
					String table = regionEntry.getKey().split(",")[1];
					payLoad.put("TableName",table);
					payLoad.put("BackupType", "ALL");
					// A null value makes org.json drop the key, so first-page requests omit
					// ExclusiveStartBackupArn and later rounds send the stored
					// LastEvaluatedBackupArn.
					payLoad.put("ExclusiveStartBackupArn", regionEntry.getValue());
					payLoad.put("Limit",100);
					AwsHttpRequest request = buildRequest(context, region, DynamoDBConstants.API_VERSION + "." + DynamoDBConstants.Actions.ListBackups.name(),payLoad.toString());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					totalregionsFuturesList.add(resultFuture);
				}
				
				// Futures are matched to entries by position. This holds because the map is not
				// structurally changed between the two loops, and setValue below does not alter
				// iteration order.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					String region = regionEntry.getKey().split(",")[0];
					JSONObject listBackups = null;
					try {
						listBackups = totalregionsFuturesList.get(idx++).get();
						Objects.requireNonNull(listBackups);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e,DynamoDBConstants.SERVICE_SIGNING_NAME,region,DynamoDBConstants.Actions.ListBackups.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					// getJSONArray throws if BackupSummaries is absent, and that escapes the inner
					// try and ends the whole discovery in the outer catch.
					for (Object backupItr : listBackups.getJSONArray("BackupSummaries")) {
						JSONObject backup = parseResult((JSONObject) backupItr,region,context.getAccount().getAccountId());
						addAwsParams(backup, AwsResources.TABLE_BACKUP, context.getAccount().getId());
						dataQueue.add(backup);
					}
					statusMessages.add("Region & Table Name: "+ regionEntry.getKey() + " : FetchCount : " + listBackups.getJSONArray("BackupSummaries").length());
					String token = getPaginationToken(listBackups);
					
					if (!token.isEmpty()) {
						regionEntry.setValue(token);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
				}

				// Cleared so that the next round's futures start again at index 0.
				totalregionsFuturesList.clear();
				
				// Removals happen only after iteration, because removing inside the entry loops
				// would throw ConcurrentModificationException. The list is emptied as it is
				// drained, so keys are not removed again in later rounds.
				Iterator<String> iterator = regionToRemove.iterator();
				while (iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("DynamoDB Backup discovery :: " + statusMessages);
			logger.info("Discovery Ended : DynamoDB Backup");
		} catch (Exception e) {
			logger.error("Failure while discovering DynamoDB Backup resources.", e);
		}
	}

	/**
	 * Adds region, owner and identifier fields in place to the summary and returns the same
	 * object. BackupName serves as both id and name, and BackupArn serves as awsGenId.
	 */
	public JSONObject parseResult(JSONObject result, String region, String accountId) {
		result.put("region", region);
		result.put("ownerId", accountId);
		result.put("resourceId", result.getString("BackupName"));
		result.put("resourceName", result.getString("BackupName"));
		result.put("awsGenId", result.getString("BackupArn"));
		String TableName = result.getString("TableName");
		// Builds the same table identifier chain as ContinuousBackupDiscoverer, which ties each
		// backup to its table record.
		String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region)
				.withService("dynamodb").withResourceType("table").withResourceName(TableName).withType(0).build();
		result.put("awsTableGenId", awsGenId);
		return result;
	}

}
