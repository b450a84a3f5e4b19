/*
 * Builds a snapshot of asset counts per account and resource type and stores it as trend rows. One
 * grouped query over AsaResources, left-joined to PolicyResourceMapping, yields total and failed
 * counts for each account, resource type and cloud provider. The results are gathered per account
 * into one AsaAssetTrends row followed by one AsaResourceTypeAssetTrends row per resource type.
 * All rows are then written in a single add, and nothing is written if the query fails.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetTrendsCreator {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssetTrendsCreator.class);

	private static final String TOTAL_ASSETS = "TOTAL_ASSETS";
	private static final String FAILED_ASSETS = "FAILED_ASSETS";

	public void generateTrendData() {
		// Seconds, not milliseconds, are stored in TIME_GENERATED, and every row of this run
		// shares the same value.
		long timeGeneratedSec = System.currentTimeMillis() / 1000;
		LOGGER.info("Generating asset trends for {} seconds.", timeGeneratedSec);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AsaResources"));
		selectQuery.addSelectColumn(Column.getColumn("AsaResources", "ACCOUNT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AsaResources", "RESOURCE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AsaResources", "CLOUD_PROVIDER_ID"));
		// Because of the left join, a resource with no mapping row contributes a null RESOURCE_ID,
		// which COUNT(DISTINCT) ignores, so it counts toward the total but not toward the failed
		// count.
		selectQuery.addSelectColumn(this.countDistinctColumn(
				"PolicyResourceMapping", "RESOURCE_ID", FAILED_ASSETS));
		selectQuery.addSelectColumn(this.countDistinctColumn(
				"AsaResources", "UNIQUE_ID", TOTAL_ASSETS));
		// 1: left join
		selectQuery.addJoin(
				new Join("AsaResources", "PolicyResourceMapping",
						new String[] {"UNIQUE_ID"}, new String[] {"RESOURCE_ID"}, 1));
		// One result row comes back per account, resource type and cloud provider combination, so
		// an account can yield several rows.
		GroupByClause groupByClause = new GroupByClause(Arrays.asList(Column.getColumn("AsaResources", "ACCOUNT_ID"),
						Column.getColumn("AsaResources", "RESOURCE_TYPE_ID"),
						Column.getColumn("AsaResources", "CLOUD_PROVIDER_ID")));
		selectQuery.setGroupByClause(groupByClause);
		Map<Long, List<Row>> rowMap = new HashMap<>();
		try (
		Connection connection = RelationalAPI.getInstance().getConnection("asasource");
		DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
		) {
			while(dataSet.next()) {
				Long accountId = (Long) dataSet.getAsLong("ACCOUNT_ID");
				Long resourceTypeId = dataSet.getAsLong("RESOURCE_TYPE_ID");
				// Groups with no resource type, either null or 0, are dropped and get no type row.
				if(resourceTypeId == null || resourceTypeId.equals(0L)) {
					continue;
				}
				Long cloudProviderId = (Long) dataSet.getAsLong("CLOUD_PROVIDER_ID");
				Long totalAssets = (Long) dataSet.getAsLong(TOTAL_ASSETS);
				Long failedAssets = (Long) dataSet.getAsLong(FAILED_ASSETS);
				// The fresh list is only stored in the map by the put below, so the first group
				// seen for an account is the one that creates its trend row.
				List<Row> rows = rowMap.getOrDefault(accountId, new ArrayList<>());
				Object trendId;
				if(rows.isEmpty()) {
					Row trendRow = new Row("AsaAssetTrends");
					// The TREND_ID held by the new, unsaved trend row is copied into every type
					// row of the same account, which links them within the one DataObject added
					// below.
					trendId = trendRow.get("TREND_ID");
					trendRow.set("ACCOUNT_ID", accountId);
					trendRow.set("TIME_GENERATED", timeGeneratedSec);
					// The cloud provider comes only from the first group seen for the account, and
					// later groups reuse that trend row.
					trendRow.set("CLOUD_PROVIDER_ID", cloudProviderId);
					rows.add(trendRow);
				} else {
					// Index 0 is always the trend row, because it is the first element added to
					// each account's list.
					trendId = rows.get(0).get("TREND_ID");
				}
					Row typeRow = new Row("AsaResourceTypeAssetTrends");
					typeRow.set("TREND_ID", trendId);
					typeRow.set(TOTAL_ASSETS,  totalAssets);
					typeRow.set(FAILED_ASSETS, failedAssets);
					// Passed assets are derived from the two counts, for example a total of 10
					// with 3 failed gives 7.
					typeRow.set("PASSED_ASSETS", totalAssets - failedAssets);
					typeRow.set("RESOURCE_TYPE_ID", resourceTypeId);
					rows.add(typeRow);
					rowMap.put(accountId, rows);
			}
		} catch (SQLException | QueryConstructionException ex) {
			LOGGER.error("Fetching asset trend details failed.", ex);
			return;
		}
		DataObject dataObject = new WritableDataObject();
		try {
			for(List<Row> rows: rowMap.values()) {
				for(Row row : rows) {
					dataObject.addRow(row);
				}
			}
			CommonUtil.getAsaPersistence().add(dataObject);
		} catch (DataAccessException e) {
			LOGGER.error("Persisting asset trend details failed.", e);
		}
		LOGGER.info("Finished generating asset trends for {} accounts.", rowMap.size());
	}

	/**
	 * Builds COUNT(DISTINCT table.column) under the given alias, typed as BIGINT so that
	 * DataSet.getAsLong can read it by the alias.
	 */
	private Column countDistinctColumn(String tableName, String columnName, String alias) {
		Column column = Column.getColumn(tableName, columnName);
		column = column.distinct();
		column.setType(Types.BIGINT);
		column = column.count();
		column.setColumnAlias(alias);
		column.setType(Types.BIGINT);
		return column;
	}
}
