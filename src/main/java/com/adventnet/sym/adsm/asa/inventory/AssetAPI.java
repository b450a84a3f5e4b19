/*
 * Builds the JSON and map payloads for one cloud asset's detail page from custom-view SQL and
 * direct table lookups. getAssetConfig and getAssetSubDetails turn a custom-view id into its SQL
 * and column list, narrow it to the asset with QueryBuilderUtil, and run it through
 * QueryExecutorUtil. getAssetAlertSummary counts the asset's alerts per severity.
 * getAuditTrailParams reads the asset row into the params object that
 * AuditTrailHelper.getAuditTrail takes. No state is shared between calls; the static fields are
 * only column-name constants.
 */
package com.adventnet.sym.adsm.asa.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.asa.utils.CMClientUtil;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.sql.QueryValidationException;
import com.adventnet.sym.adsm.common.server.sql.SqlQueryValidator;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(AssetAPI.class);

    private static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * Key used to read count values from result maps, so the count queries must alias their count
     * column to exactly this text.
     */
    private static final String COUNT = "COUNT";

    /**
     * Returns one name/value entry per configured view column for the asset, with names localized
     * through rb; returns an empty array when the asset matches no row.
     */
    public static JSONArray getAssetConfig(String assetId,  AdventNetResourceBundle rb) {
        String cvIdPattern = "AUDCVConfig:cv_id:700005";
        List<String> columnsToSkip = Arrays.asList(UNIQUE_ID, "TABLE_NAME", "ACCOUNT_DISPLAY_NAME");
        JSONArray tableData = new JSONArray();
        String query = CMClientUtil.getSqlQuery(cvIdPattern, false);
        QueryBuilderUtil builder = new QueryBuilderUtil(query);
        // Narrows the view query to the asset row; assetId is bound as a LONG value, not
        // concatenated into the SQL.
        builder.addWhereCondition("AsaResources.UNIQUE_ID", assetId, QueryConstants.getString(0),
                QueryBuilderUtil.ObjectType.LONG, 1);
        Long genCvId = DBObjectUtil.getUVHValues("AUDCVConfig", cvIdPattern);
        ArrayList columnsList = AUDCustomViewAPI.getInstance().getColumnList(genCvId);

        List<String> columns = new ArrayList<>();
        for (Object columnObject : columnsList) {
            HashMap columnMap = (HashMap) columnObject;
            String columnAlias = columnMap.get("COLUMNALIAS").toString();
            columns.add(columnAlias);
        }
        // The skip columns are fetched because the helper methods below read TABLE_NAME and
        // ACCOUNT_DISPLAY_NAME. UNIQUE_ID is then dropped (case-insensitively) from the fetched
        // columns because the asset id is already known.
        columns.addAll(columnsToSkip);
        columns.removeIf(s -> s.equalsIgnoreCase(UNIQUE_ID));
        builder.setColumnsValidated();
        ArrayList<HashMap<String, Object>> queryResult =
                QueryExecutorUtil.executeQuery(builder.buildQuery(), columns, builder.getValuesList());
        if (queryResult.isEmpty()) {
            return tableData;
        }
        // Only the first row is used, and both helpers rewrite it before the output loop, so their
        // replaced values are what the loop emits.
        HashMap<String, Object> result = queryResult.get(0);
        handleResourceIdByCloudType(result, assetId);
        handleForAccountName(result);
        for (Object columnObject : columnsList) {
            HashMap columnMap = (HashMap) columnObject;
            String columnAlias = columnMap.get("COLUMNALIAS").toString();
            // The helper columns are fetched but never shown as entries of their own.
            if (columnsToSkip.contains(columnAlias)) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            Object value = result.get(columnAlias);
            if (columnAlias.equalsIgnoreCase("CLOUD_PROVIDER_NAME")) {
                jsonObject.put("isHTML", true);
                // For example, a provider value of "AWS" yields an icon element with class
                // "icn-aws", and isHTML tells the client to render the value as markup.
                value = "<i class=\"adap-inline-icon icn-" + value.toString().toLowerCase() +
                        " adap-valign-middle adap-mt-m2 adap-mr-4\"></i>";
            }
            jsonObject.put("name", rb.getString(columnMap.get("DISPLAYNAME").toString()));
            jsonObject.put("value", value);
            tableData.put(jsonObject);
        }
        return tableData;
    }


    /**
     * Replaces ACCOUNT_NAME with the display name followed by the raw name in parentheses. For
     * example, "Prod" and "1234" become "Prod (1234)". Both columns must be non-null, since
     * toString is called on each.
     */
    private static void handleForAccountName(HashMap<String, Object> result) {
        String accountName = result.get("ACCOUNT_NAME").toString();
        String accountDisplayName = result.get("ACCOUNT_DISPLAY_NAME").toString();
        String modifiedAccountName = accountDisplayName + " (" + accountName + ")";
        result.put("ACCOUNT_NAME", modifiedAccountName);
    }

    /**
     * Only for AWS, case-insensitively, RESOURCE_ID is replaced with the value from the
     * provider-specific table named by TABLE_NAME. A DataAccessException is logged and the row
     * keeps its original value.
     */
    private static void handleResourceIdByCloudType(Map<String, Object> rowData, String assetId) {
        String cloudProvider = rowData.get("CLOUD_PROVIDER_NAME").toString();
        String tableName = rowData.get("TABLE_NAME").toString();
        if (cloudProvider.equalsIgnoreCase("aws")) {
            DataObject dataObject = AsaDOUtil.getDataObject(tableName, UNIQUE_ID, assetId, 0);
            try {
                Row row = dataObject.getFirstRow(tableName);
                String resourceId = row.getString("RESOURCE_ID");
                rowData.put("RESOURCE_ID", resourceId);
            } catch (DataAccessException e) {
                LOGGER.error("Failed to get asset details", e);
            }
        }
    }

    /**
     * Returns one entry per severity, ordered by severity id and excluding NULL. Each entry shows
     * an icon plus that severity's alert count for the asset and carries the action parameters
     * needed to open the matching alert list.
     */
    public static JSONArray getAssetAlertSummary(String assetId) {
        JSONArray tableData = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ASAAlerts"));
        selectQuery.addSelectColumn(Column.getColumn("ASAAlerts", "POLICY_SEVERITY"));
        Column countColumn = Column.getColumn(null, "*").count();
        countColumn.setColumnAlias("COUNT");
        // java.sql.Types.BIGINT
        countColumn.setType(-5);
        selectQuery.addSelectColumn(countColumn);
        // assetId must parse as a long, or a NumberFormatException is thrown before any query
        // runs.
        selectQuery.setCriteria(new Criteria(new Column("ASAAlerts", "RESOURCE_ID"), Long.parseLong(assetId), 0));
        selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(Column.getColumn("ASAAlerts", "POLICY_SEVERITY"))));
        ArrayList<HashMap<String, Object>> result ;
        try {
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            result = QueryExecutorUtil.executeQuery(sqlQuery, Arrays.asList("POLICY_SEVERITY", COUNT), new ArrayList<>());
        } catch (QueryConstructionException e) {
            throw new RuntimeException(e);
        }


        PolicySeverity[] policySeverities = PolicySeverity.values();
        // Sorting by id fixes the display order regardless of the enum's declaration order.
        Arrays.sort(policySeverities, Comparator.comparingLong(PolicySeverity::id));

        for (PolicySeverity policySeverity : policySeverities) {
            if (policySeverity.equals(PolicySeverity.NULL)) {
                continue;
            }
            JSONObject data = new JSONObject();
            data.put("name", policySeverity.getI18NString());
            long alertCount = 0;
            // A severity with no grouped row keeps a count of 0. For example, grouped rows {2: 5}
            // give the severity with id 2 a count of 5 and every other severity 0.
            for (HashMap<String, Object> rowMap : result) {
                if (rowMap.get("POLICY_SEVERITY").equals(policySeverity.id())) {
                    alertCount = Long.parseLong(rowMap.get(COUNT).toString());
                    break;
                }
            }
            String valueWithIcon = "<i class=\"adap-inline-icon icn-circle-"+
                    policySeverity.getIcon() + " adap-valign-middle adap-mt-m2 adap-mr-4 adap-ml-m4\"></i>"
                    + alertCount;

            data.put("value", valueWithIcon);
            data.put("isLink", true);
            data.put("actionName", "showAlertsForSeverity");
            data.put("actionParams", new JSONObject()
                    .put("assetId", assetId)
                    .put("severityId", policySeverity.id()));
            tableData.put(data);
        }
        return tableData;
    }

    /**
     * Runs a paged, sorted data query and an unpaged count query for the same view, both filtered
     * on searchColumnName equal to assetId. Returns the rows under "data" and the total under
     * "count".
     */
    public static Map<String, Object> getAssetSubDetails(Long assetId, JSONObject additionalParams, String cvId) {
        Map<String,Object> alertMap = new HashMap<>();
        String cvIdPattern ="AUDCVConfig:cv_id:"+cvId;
        Long genCvId = DBObjectUtil.getUVHValues("AUDCVConfig", cvIdPattern);
        String dataQuery = CMClientUtil.getSqlQuery(genCvId.toString(), false);

        ArrayList columnsList = AUDCustomViewAPI.getInstance().getColumnList(genCvId);
        List<String> columnsForQuery = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (Object columnObject : columnsList) {
            HashMap columnMap = (HashMap) columnObject;
            String tableAlias = columnMap.get("TABLEALIAS").toString();
            String columnAlias = columnMap.get("COLUMNALIAS").toString();
            columns.add(columnAlias);
            // The query selects qualified names such as "t.col", while the result maps are keyed
            // by the bare alias collected in columns.
            columnsForQuery.add(tableAlias+"."+columnAlias);
        }
        String searchColumnName = additionalParams.getString("searchColumnName");
        // The caller-supplied column is checked before it is placed into either query.
        validateSearchColumn(searchColumnName);
        QueryBuilderUtil queryBuilder = new QueryBuilderUtil(dataQuery);
        queryBuilder.addWhereCondition(searchColumnName, assetId,
                QueryConstants.getString(0), QueryBuilderUtil.ObjectType.LONG, 1);
        queryBuilder.setColumns(columnsForQuery);
        addSortAndLimit(queryBuilder, additionalParams);
        // The count query uses the same filter but no sort or range, so "count" is the total
        // matching rows, not the page size.
        String countQuery = CMClientUtil.getSqlQuery(genCvId.toString(), true);
        QueryBuilderUtil countQueryBuilder = new QueryBuilderUtil(countQuery);
        countQueryBuilder.addWhereCondition(searchColumnName, assetId,
                QueryConstants.getString(0), QueryBuilderUtil.ObjectType.LONG, 1);
        queryBuilder.setColumnsValidated();
        ArrayList<HashMap<String, Object>> dataResult =
                QueryExecutorUtil.executeQuery(queryBuilder.buildQuery(), columns, queryBuilder.getValuesList());
        countQueryBuilder.setColumnsValidated();
        ArrayList<HashMap<String, Object>> countResult =
                QueryExecutorUtil.executeQuery(countQueryBuilder.buildQuery(), Collections.singletonList(COUNT), countQueryBuilder.getValuesList());
        alertMap.put("data", dataResult);
        // Assumes the count query returns at least one row.
        alertMap.put("count", Integer.parseInt(countResult.get(0).get(COUNT).toString()));
        return alertMap;


    }

    /**
     * Passes the full name and its part before the first dot to SqlQueryValidator.isValidColumn,
     * turning a QueryValidationException into a RuntimeException. For "col", the second argument
     * is "col"; for "t.col", it is "t".
     */
    private static void validateSearchColumn(String searchColumnName) {
        // searchColumnName is either "column" or "tableAlias.column"
        String[] values = searchColumnName.split("\\.");
        try {
            SqlQueryValidator.isValidColumn(searchColumnName, values.length == 0 ? searchColumnName : values[0]);
        } catch (QueryValidationException e) {
            throw new RuntimeException("Invalid search column provided", e);
        }
    }

    /**
     * Derives the sort column from sortBy, validates it, then applies ORDER BY and the
     * rangeValue/startValue window. sortOrder, rangeValue and startValue are required, and
     * org.json throws if they are missing.
     */
    private static void addSortAndLimit(QueryBuilderUtil queryBuilder, JSONObject additionalParams) {
        // sortBy is either "column" or "tableAlias-column"
        String sortBy = additionalParams.optString("sortBy");
        // Traces: "col" gives "col", "t-col" gives "t.col", and "-col" gives "col". Parts after a
        // second dash are ignored, so "a-b-c" gives "a.b"; a missing sortBy gives "".
        String[] values = sortBy.split("-");
        String sortColumn = values.length == 1 ? values[0] :
                (values[0].isEmpty() ? values[1] : values[0] + "." + values[1]);
        boolean isAsc = additionalParams.getString("sortOrder").equalsIgnoreCase("asc");
        try {
            SqlQueryValidator.isValidColumn(sortColumn, values[0]);
        } catch (QueryValidationException e) {
            throw new RuntimeException("Invalid sort column provided", e);
        }
        queryBuilder.setOrderBy(sortColumn, isAsc);
        queryBuilder.setRangeAndStart(additionalParams.getInt("rangeValue"), additionalParams.getInt("startValue"));
    }

    /**
     * Looks up the AsaResources row whose UNIQUE_ID equals assetId and returns its provider id,
     * unique id, resource id and table name. A DataAccessException or NullPointerException during
     * the lookup is rethrown as a RuntimeException.
     */
    public static JSONObject getAuditTrailParams(String assetId) {
        Row row;
        try {
            Criteria criteria = new Criteria(new Column("AsaResources", UNIQUE_ID), Long.parseLong(assetId), 0);
            DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaResources", criteria);
            row = dataObject.getFirstRow("AsaResources");
        } catch (DataAccessException | NullPointerException e) {
            throw new RuntimeException("Unable to get asset info from DB", e);
        }
        long cloudProviderId = row.getLong("CLOUD_PROVIDER_ID");
        String tableName = row.getString("TABLE_NAME");
        String resourceId = row.getString("RESOURCE_ID");
        long uniqueId = row.getLong(UNIQUE_ID);
        JSONObject params = new JSONObject();
        params.put("cloudProviderId", cloudProviderId);
        params.put("uniqueId", uniqueId);
        params.put("resourceId", resourceId);
        params.put("tableName", tableName);
        return params;
    }


    /**
     * Returns true when no PolicyResourceMapping row has RESOURCE_ID equal to the asset id, and
     * false when at least one exists.
     */
    public static boolean getAssetStatus(String assetId){
        DataObject dataObject = AsaDOUtil.getDataObject("PolicyResourceMapping", "RESOURCE_ID", Long.parseLong(assetId),0);
        return dataObject.isEmpty();
    }

}
