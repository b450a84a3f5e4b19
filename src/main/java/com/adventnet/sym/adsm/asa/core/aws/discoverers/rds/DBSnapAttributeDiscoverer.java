/*
 * Reads the DB snapshots stored in the AwsRDSDbSnapshot table and sends one
 * DescribeDBSnapshotAttributes request per snapshot to its region, queuing each returned attribute
 * as a JSON object. getSnapshotDetails supplies "snapshot;region" keys. discoverResources first
 * submits every request, then reads the futures in the same order and hands each response to
 * parseResult, which tags attributes with ids for the attribute and its snapshot. There is no
 * Marker paging: each snapshot is queried once, and a failed request skips only that snapshot.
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

public class DBSnapAttributeDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Paths handed to processJSONByPath before "DBSnapshotAttribute" is read as a JSON array; the
	 * second path reaches the values listed under each attribute.
	 */
	public final List<String> keyPathsToCheck = Arrays.asList("DBSnapshotAttribute", "DBSnapshotAttribute.AttributeValues.AttributeValue");

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: Get DB Snapshot Attributes");
		String serviceEndpoint = "https://rds.${REGION}.amazonaws.com";
		List<Future<JSONObject>> responseFutures = new ArrayList<>();
		try {

			ArrayList<String> statusMessages = new ArrayList<>();

			Map<String,String> snapshotIdList = getSnapshotDetails();

			// With no stored snapshots no request is sent, and the log shows an empty status list.
			if (!snapshotIdList.isEmpty()) {
				for (Map.Entry<String, String> snapshotEntry : snapshotIdList.entrySet()) {
					final String nameRegionKey = snapshotEntry.getKey();
					// The key must hold exactly one semicolon: index 0 is the snapshot identifier
					// and index 1 the region, e.g. "mysnap;us-west-2".
					final String snapshotName = nameRegionKey.split(";")[0];
					final String region = nameRegionKey.split(";")[1];
					String endpoint = serviceEndpoint.replace("${REGION}", region);
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
					request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBSnapshotAttributes.name());
					request.setQueryParameter("Version", "2014-10-31");
					request.setQueryParameter("DBSnapshotIdentifier", snapshotName);
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("rds", region, context.getAccount().getCredential()));
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}

				int idx = 0;
				// The map is not changed after the submit loop, so entry order matches the order
				// of responseFutures and idx pairs each snapshot with its future.
				for (Map.Entry<String, String> snapshotEntry : snapshotIdList.entrySet()) {
					final String nameRegionKey = snapshotEntry.getKey();
					final String snapshotName = nameRegionKey.split(";")[0];
					final String region = nameRegionKey.split(";")[1];
					JSONObject result;
					try {
						result = responseFutures.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "rds", region, RdsConstants.Actions.DescribeDBSnapshotAttributes.name());
						// Only this snapshot is skipped; the remaining futures are still read.
						continue;
					}

					// A JSONException from parseResult falls outside the per-snapshot try and ends
					// the whole discovery through the outer catch, so no later snapshots are read.
					JSONArray attributeList = parseResult(result, region, context.getAccount().getAccountId(), snapshotName);

					for (Object temp : attributeList) {
						JSONObject attribute = (JSONObject) temp;
						addAwsParams(attribute, AwsResources.DBSNAPSHOP_ATTRIBUTE, context.getAccount().getId());
						dataQueue.add(attribute);
					}

					// One message per snapshot, labelled by region only, so several snapshots in
					// one region give separate entries with the same label.
					statusMessages.add("Region: " + region + " Count: " + attributeList.length());
				}
				responseFutures.clear();
			}
			logger.info("DB Snapshot Attribute: " + statusMessages);
			logger.info("Discovery Ended: Get DB Snapshot Attribute");

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	private JSONArray parseResult(final JSONObject result, final String region, final String accountId,
								  final String snapshotId) {
		JSONArray attributeList = new JSONArray();
		// The attributes sit one level deeper than in the other RDS responses, under a
		// DBSnapshotAttributesResult object inside the Result.
		JSONObject snapshotAttribute = result.optJSONObject("DescribeDBSnapshotAttributesResponse")
				.optJSONObject("DescribeDBSnapshotAttributesResult")
				.optJSONObject("DBSnapshotAttributesResult")
				.optJSONObject("DBSnapshotAttributes");

		// A response without DBSnapshotAttributes yields an empty list, so the snapshot adds
		// nothing to the queue but still gets a status entry with count 0.
		if (snapshotAttribute == null) return attributeList;

		processJSONByPath(snapshotAttribute, keyPathsToCheck);

		JSONArray attributeSetList = snapshotAttribute.getJSONArray("DBSnapshotAttribute");

		for (Object temp : attributeSetList) {
			JSONObject attribute = (JSONObject) temp;
			String attributeName = attribute.optString("AttributeName");
			// The first id names the attribute within its snapshot, keyed by AttributeName; the
			// second names the snapshot itself, so each attribute can be linked to it.
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("rds")
					.withResourceType("snapshot_attribute").withResourceName(snapshotId).withQualifier(attributeName).build();
			String awsGenId_snap = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("rds")
					.withResourceType("snapshot").withResourceName(snapshotId).build();
			attribute.put("awsGenId", awsGenId);
			attribute.put("awsGenId_snap",awsGenId_snap);
			// The snapshot identifier from the stored key is written into each attribute, because
			// each attribute object is queued on its own.
			attribute.put("DBSnapshotIdentifier",snapshotId);
			attribute.put("region",region);
			attributeList.put(attribute);
		}

		return attributeList;
	}

	/**
	 * Values are always null and never read; the map serves as a set of snapshot;region keys. On
	 * DataAccessException it throws a RuntimeException, so discovery fails and no requests are sent.
	 */
	private Map<String,String> getSnapshotDetails() {

		Map<String,String> snapshotDetails = new HashMap<>();
		String tableName = "AwsRDSDbSnapshot";
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(new Column(tableName, "UNIQUE_ID"));
		query.addSelectColumn(new Column(tableName, "RESOURCE_ID"));
		query.addSelectColumn(new Column(tableName, "REGION_NAME"));
		try {
			DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
			Iterator iterator = dataObject.getRows(tableName);
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				// The key is RESOURCE_ID;REGION_NAME, which discoverResources splits back on ";".
				// UNIQUE_ID is selected but is not part of the key, so rows with the same
				// identifier and region collapse into one entry.
				String key = row.getString("RESOURCE_ID") + ";" + row.getString("REGION_NAME");
				snapshotDetails.put(key,null);
			}
		} catch (DataAccessException ex) {
			throw new RuntimeException("Failed to read DB snapshots from " + tableName, ex);
		}
		return snapshotDetails;
	}
}
