/*
 * Builds SQL text for exporting alert data. getAlertExportQuery picks a builder by the view id
 * string: "700200" gets a profile list with a per-profile alert count, and any other id gets an
 * alert list joined to policies and cloud regions. Both builders take their columns from
 * ExportUtil for that id, then narrow the query with search filters from "searchData", exact-id
 * filters from "questSearchData" and an optional sort. They also change the caller's
 * tabInputParams by removing "sortBy", and getAlertExportQuery then writes "headerColumns" into
 * it. getAlertEmailQuery stands apart and selects rows for one alert profile, policy, resource set
 * and account set.
 */
package com.adventnet.sym.adsm.asa.alerts.export;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProcessManager;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfile;
import com.adventnet.sym.adsm.asa.filter.FilterUtil;
import com.adventnet.sym.adsm.asa.utils.ExportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertExportAPI {
    private static final String ALERT_COUNT = "ALERT_COUNT";
    private static final String ALERTS = "Alerts";

    /**
     * Requires "cvIdStr" and "cvId" in tabInputParams; getString and getLong throw JSONException
     * when either is absent.
     */
    public static String getAlertExportQuery(JSONObject tabInputParams, JSONArray pageFilters) throws Exception {
        String cvIdStr = tabInputParams.getString("cvIdStr");
        SelectQuery query;
        if (cvIdStr.equals("700200")) {
            query = getAlertProfilesQuery(cvIdStr, tabInputParams);
        } else {
            query = getAlertReportQuery(cvIdStr, tabInputParams, pageFilters);
        }
        //Header columns in the order of the select columns
        String[] headerColumns = new String[query.getSelectColumns().size()];
        int i = 0;
        for (com.adventnet.ds.query.Column c: query.getSelectColumns()) {
            headerColumns[i++] = c.getColumnAlias();
        }
        tabInputParams.put("headerColumns", headerColumns);
        return RelationalAPI.getInstance().getSelectSQL(query);
    }

    public static String getAlertEmailQuery(ASAAlertProfile alertProfile, ArrayList<Long> resources, List<Long> accountIds, Long policyId) throws Exception {
        // Links the policy to the alert profile through ASAAlertPolicyMap, and to resources and
        // accounts through PolicyResourceMapping, all as inner joins, so a row appears only when
        // every link exists.
        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        ExportUtil.addSelectColumns("700203", query);
        ExportUtil.createJoin(query, "AsaPolicy", "ASAAlertPolicyMap", "POLICY_ID", "POLICY_ID", Join.INNER_JOIN);
        ExportUtil.createJoin(query, "ASAAlertPolicyMap", "ASAAlertProfiles", "ALERT_PROFILE_ID", "ALERT_PROFILE_ID", Join.INNER_JOIN);
        ExportUtil.createJoin(query, "AsaPolicy", "PolicyResourceMapping", "POLICY_ID", "POLICY_ID", Join.INNER_JOIN);
        ExportUtil.createJoin(query, "PolicyResourceMapping", "AsaResources", "RESOURCE_ID", "UNIQUE_ID", Join.INNER_JOIN);
        ExportUtil.createJoin(query, "AsaResources", "AsaAccountConfiguration", "ACCOUNT_ID", "ACCOUNT_ID", Join.INNER_JOIN);
        // All five conditions are joined with and: resource id in resources, the given policy and
        // profile, a mapping timestamp later than ASAAlertProcessManager.timeRange, and an account
        // id in accountIds.
        Criteria criteria = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), resources.toArray(), QueryConstants.IN);
        criteria = criteria.and(new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("ASAAlertProfiles", "ALERT_PROFILE_ID"), alertProfile.getAlertProfileId(), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("PolicyResourceMapping", "TIMESTAMP"), Long.valueOf(ASAAlertProcessManager.timeRange), QueryConstants.GREATER_THAN));
        criteria = criteria.and(new Criteria(Column.getColumn("AsaResources", "ACCOUNT_ID"), accountIds.toArray(), QueryConstants.IN));
        query.setCriteria(criteria);
        return RelationalAPI.getInstance().getSelectSQL(query);
    }

    /**
     * Each non-null filter (page filters, column search, exact ids) is passed to
     * ExportUtil.setCriteria in that order.
     */
    private static SelectQuery getAlertReportQuery(String cvIdStr, JSONObject tabInputParams, JSONArray pageFilters) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ASAAlerts"));
        Long cvId = tabInputParams.getLong("cvId");
        ExportUtil.addSelectColumns(cvIdStr, query);
        ExportUtil.createJoin(query, "ASAAlerts", "AsaPolicy", "POLICY_ID", "POLICY_ID", Join.INNER_JOIN);
        // Two-column join: ASAAlerts.REGION_NAME must match AsaCloudRegion.REGION_CODE and the
        // cloud provider ids must match, so an alert whose region has no row for its provider
        // drops out.
        ExportUtil.createJoin(query, "ASAAlerts", "AsaCloudRegion", new String[]{"REGION_NAME", "CLOUD_PROVIDER_ID"}, new String[]{"REGION_CODE", "CLOUD_PROVIDER_ID"}, Join.INNER_JOIN);

        Criteria filterCriteria = FilterUtil.getCriteriaObject(pageFilters, "ASAAlerts");
        if (filterCriteria != null) {
            ExportUtil.setCriteria(query, filterCriteria);
        }
        Criteria searchCriteria = getSearchCriteria(tabInputParams, cvId, cvIdStr);
        if (searchCriteria != null) {
            ExportUtil.setCriteria(query, searchCriteria);
        }
        if (tabInputParams.has("questSearchData")) {
            Criteria reportCriteria = formReportCriteria(tabInputParams.getJSONObject("questSearchData"), cvIdStr);
            if (reportCriteria != null) {
                ExportUtil.setCriteria(query, reportCriteria);
            }
        }
        // Sorting is applied only when the requested sort column is among the select columns;
        // sortBy is then removed either way, so the caller's params no longer carry it.
        if (ExportUtil.isSortColumnInSelect(tabInputParams, query)) {
            ExportUtil.setOrderBy(tabInputParams, query, null);
        }
        tabInputParams.remove("sortBy");

        return query;
    }

    private static SelectQuery getAlertProfilesQuery(String cvIdStr, JSONObject tabInputParams) {
        //Alert count per profile is taken from a grouped derived table, left joined to the profiles
        SelectQuery query = new SelectQueryImpl(Table.getTable("ASAAlertProfiles"));
        Long cvId = tabInputParams.getLong("cvId");
        ExportUtil.addSelectColumns(cvIdStr, query);
        query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "CRITERIA_PATTERN"));
        query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "ALERT_MESSAGE"));
        Column alertCount = new Column(ALERTS, "profile_alert_count");
        // Profiles with no alerts get no row from the left-joined derived table, so COALESCE turns
        // the null count into 0; a profile with three alerts shows 3.
        alertCount = Column.createFunction("COALESCE", new Object[]{alertCount, 0});
        alertCount.setType(Types.BIGINT);
        alertCount.setColumnAlias(ALERT_COUNT);
        query.addSelectColumn(alertCount);

        SelectQuery alertCountQuery = new SelectQueryImpl(Table.getTable("ASAAlerts"));
        Column idColumn = Column.getColumn("ASAAlerts", "ALERT_PROFILE_ID");
        alertCountQuery.addSelectColumn(idColumn);
        // The derived table counts ASAAlerts rows per ALERT_PROFILE_ID under the alias
        // profile_alert_count, which the outer ALERT_COUNT column reads through the Alerts table
        // alias.
        Column countColumn = Column.getColumn("ASAAlerts", "ALERT_PROFILE_ID").count();
        countColumn.setType(Types.BIGINT);
        countColumn.setColumnAlias("profile_alert_count");
        alertCountQuery.addSelectColumn(countColumn);
        alertCountQuery.setGroupByClause(new GroupByClause(Collections.singletonList(new GroupByColumn(idColumn, false))));

        // A left join keeps every profile that passes the filters even when it has no alerts.
        ExportUtil.createJoin(query, Table.getTable("ASAAlertProfiles"), new DerivedTable(ALERTS, alertCountQuery), "ALERT_PROFILE_ID", "ALERT_PROFILE_ID", Join.LEFT_JOIN);

        Criteria searchCriteria = getSearchCriteria(tabInputParams, cvId, cvIdStr);
        if (searchCriteria != null) {
            ExportUtil.setCriteria(query, searchCriteria);
        }
        if (tabInputParams.has("questSearchData")) {
            Criteria reportCriteria = formReportCriteria(tabInputParams.getJSONObject("questSearchData"), cvIdStr);
            if (reportCriteria != null) {
                ExportUtil.setCriteria(query, reportCriteria);
            }
        }
        if (ExportUtil.isSortColumnInSelect(tabInputParams, query)) {
            ExportUtil.setOrderBy(tabInputParams, query, null);
        }
        tabInputParams.remove("sortBy");

        return query;
    }

    /**
     * Walks every column of the custom view and, for each alias present as a key in searchData,
     * builds a type-specific criterion and ands it onto the result; returns null when searchData
     * is missing or empty, or when it matches no alias.
     */
    private static Criteria getSearchCriteria(JSONObject tabInputParams, Long cvId, String cvIdStr) {
        JSONObject searchData = tabInputParams.optJSONObject("searchData");
        Criteria searchCriteria = null;
        if (searchData != null && !searchData.isEmpty()) {
            ArrayList<?> columnsList = AUDCustomViewAPI.getInstance().getAllColumns(cvId);
            for (Object columnObj : columnsList) {
                HashMap<?, ?> columnMap = (HashMap<?, ?>) columnObj;
                String columnAlias = columnMap.get("COLUMNALIAS").toString();
                String tableAlias;
                if (columnAlias.equalsIgnoreCase(ALERT_COUNT)) {
                    //Alert count field is derived in query, so its column's source table is
                    //the derived table
                    tableAlias = ALERTS;
                } else {
                    tableAlias = columnMap.get("TABLEALIAS").toString();
                    if (cvIdStr.equals("700201") && tableAlias.equals("AsaAlerts")) {
                        //The 700201 query uses the ASAAlerts table name
                        tableAlias = "ASAAlerts";
                    }
                }
                if (searchData.has(columnAlias)) {
                    // Columns of the derived table are addressed by their inner name; for example
                    // a search on ALERT_COUNT yields Alerts.profile_alert_count typed BIGINT,
                    // while a search on any other alias uses that alias as the column name under
                    // its table alias.
                    Column column = Column.getColumn(tableAlias, tableAlias.equals(ALERTS) ? "profile_alert_count" : columnAlias);
                    if (tableAlias.equals(ALERTS) && columnAlias.equals(ALERT_COUNT)) {
                        column.setDataType("BIGINT");
                    }
                    Criteria criteria = ExportUtil.getDataTypeSpecificCriteria(column, tableAlias, columnAlias, searchData);
                    searchCriteria = searchCriteria == null ? criteria : searchCriteria.and(criteria);
                }
            }
        }
        return searchCriteria;
    }

    /**
     * Ands one equality per id key present, in the order profile, unique id, resource, policy,
     * account; for example POLICY_ID 5 and ACCOUNT_ID 9 with view "700201" give
     * AsaPolicy.POLICY_ID = 5 and ASAAlerts.ACCOUNT_ID = 9. getLong throws when a value is not
     * numeric, and null is returned when no key is present.
     */
    private static Criteria formReportCriteria(JSONObject searchData, String cvId) {
        Criteria reportCriteria = null;
        if (searchData.has("ALERT_PROFILE_ID")) {
            reportCriteria = new Criteria(Column.getColumn("ASAAlerts", "ALERT_PROFILE_ID"), searchData.getLong("ALERT_PROFILE_ID"), QueryConstants.EQUAL);
        }
        if (searchData.has("UNIQUE_ID")) {
            Criteria criteria = new Criteria(Column.getColumn("ASAAlerts", "UNIQUE_ID"), searchData.getLong("UNIQUE_ID"), QueryConstants.EQUAL);
            reportCriteria = reportCriteria == null ? criteria : reportCriteria.and(criteria);
        }
        if (searchData.has("RESOURCE_ID")) {
            Criteria criteria = new Criteria(Column.getColumn("ASAAlerts", "RESOURCE_ID"), searchData.getLong("RESOURCE_ID"), QueryConstants.EQUAL);
            reportCriteria = reportCriteria == null ? criteria : reportCriteria.and(criteria);
        }
        if (searchData.has("POLICY_ID")) {
            Criteria criteria = new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), searchData.getLong("POLICY_ID"), QueryConstants.EQUAL);
            reportCriteria = reportCriteria == null ? criteria : reportCriteria.and(criteria);
        }
        if (searchData.has("ACCOUNT_ID")) {
            // For the "700200" view the account filter targets the profile table, since that query
            // is built on ASAAlertProfiles rather than on alert rows.
            if (cvId.equals("700200")) {
                Criteria criteria = new Criteria(Column.getColumn("ASAAlertProfiles", "ACCOUNT_ID"), searchData.getLong("ACCOUNT_ID"), QueryConstants.EQUAL);
                reportCriteria = reportCriteria == null ? criteria : reportCriteria.and(criteria);
            } else {
                Criteria criteria = new Criteria(Column.getColumn("ASAAlerts", "ACCOUNT_ID"), searchData.getLong("ACCOUNT_ID"), QueryConstants.EQUAL);
                reportCriteria = reportCriteria == null ? criteria : reportCriteria.and(criteria);
            }
        }
        return reportCriteria;
    }
}
