/*
 * Fetches the continuous-backup settings of every table stored in AwsDynamodbTable rows, with one
 * DescribeContinuousBackups call per row and no pagination. All requests are submitted to the
 * executor first and the futures are awaited afterwards in order, so the calls run concurrently.
 * Three parallel lists keep each future aligned with its table and region by index. Each response
 * gets an awsGenId from parseResult and the common parameters before it is queued.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.dynamodb;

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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ContinuousBackupDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Signed POST builder in which the action becomes the X-Amz-Target header, for example
	 * "DynamoDB_20120810.DescribeContinuousBackups".
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action, String payLoad) throws URISyntaxException {
		String endpoint = DynamoDBConstants.ENDPOINT.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setHeader("X-Amz-Target", action);
		request.setJsonStringAsPayload(payLoad);
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(DynamoDBConstants.SERVICE_SIGNING_NAME, region, 
				context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started : DynamoDB ContinuousBackup");
		List<String> tableList = new ArrayList<String>();
		List<String> regionList = new ArrayList<String>();
		List<Future<JSONObject>> resultFutureList = new ArrayList<Future<JSONObject>>();

		try {
			DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AwsDynamodbTable", null);
			Iterator<?> rows = dataObject.getRows("AwsDynamodbTable");
			while (rows.hasNext()) {
				Row r = (Row) rows.next();
				String table = (String) r.get("TABLE_NAME");
				String region = (String) r.get("REGION_NAME");
				JSONObject payLoad = new JSONObject();
				payLoad.put("TableName",table);
				AwsHttpRequest request = buildRequest(context, region,
						DynamoDBConstants.API_VERSION + "." + DynamoDBConstants.Actions.DescribeContinuousBackups.name(),
						payLoad.toString());
				Future<JSONObject> resultFuture = context.getExecutorService()
						.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
				// The three adds must stay together, because a row skipped between them would
				// shift every later index and attach responses to the wrong table.
				tableList.add(table);
				regionList.add(region);
				resultFutureList.add(resultFuture);
			}
			
			// Any of the list sizes works as the bound, since all three lists grow in step.
			for (int index = 0; index < regionList.size(); index++) {
				JSONObject describeBackups = null;
				try {
					describeBackups = resultFutureList.get(index).get();
					Objects.requireNonNull(describeBackups);
				} catch (InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e,DynamoDBConstants.SERVICE_SIGNING_NAME,regionList.get(index),DynamoDBConstants.Actions.DescribeContinuousBackups.name());
					continue;
				}
				JSONObject backup = parseResult(describeBackups, regionList.get(index), tableList.get(index),
						context.getAccount().getAccountId());
				addAwsParams(backup, AwsResources.CONTINUOUS_BACKUP, context.getAccount().getId());
				dataQueue.add(backup);
			}
			logger.info("Discovery Ended : DynamoDB ContinuousBackup");

		} catch (Exception e) {
			// Any exception from the row query, request building or parsing ends the run here, and
			// futures already submitted are not awaited.
			logger.error("Failure while discovering DynamoDB ContinuousBackup resources.", e);
		}
	}

	/**
	 * The response itself carries no table name, so the identifier is built from the table name
	 * and region passed in. The same builder chain in BackupDiscoverer yields matching ids.
	 */
	public JSONObject parseResult(JSONObject describeBackups, String region, String tableName,
			String accountId) {

		String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region)
				.withService("dynamodb").withResourceType("table").withResourceName(tableName).withType(0).build();
		describeBackups.put("awsGenId", awsGenId);
		return describeBackups;

	}

}
