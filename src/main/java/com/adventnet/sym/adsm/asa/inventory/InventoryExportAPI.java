/*
 * Builds the SQL text for inventory exports, picking one of three query shapes by the view id in
 * the crumb arguments. Category views group resources by cloud provider, service or resource type,
 * with resource, pass and fail counts and one correlated alert count per severity, all wrapped in
 * an outer derived table. Resource views select resources with joined lookup tables, and one of
 * them nests a filtered copy of itself plus a policy-mapping subquery. The policy view joins
 * per-policy alert and violation aggregates. Each shape then takes page filters, table filters,
 * search terms and ordering from the request parameters, and the search terms must be built first.
 */
package com.adventnet.sym.adsm.asa.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.asa.filter.FilterUtil;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.utils.ExportUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryValidationException;
import com.adventnet.sym.adsm.common.server.sql.SqlQueryValidator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryExportAPI {

    /**
     * Alias of the derived table that wraps the grouped category query; the outer select, its
     * search criteria and its ordering all refer to columns through this alias.
     */
    public static final String INNER_TABLE = "INNER_TABLE";

    /**
     * The first crumb argument is the view id that picks the query shape, and additionalParams
     * must hold a pageFilters array, since getJSONArray throws when the key is absent. Search data
     * is built before dispatch because every branch reads it. An id outside the listed ones throws
     * a RuntimeException, so no SQL is produced for it.
     */
    public static String getInventoryQuery(JSONArray crumbArgs, JSONObject additionalParams) throws Exception {
        String cvId = crumbArgs.getString(0);
        JSONObject searchData = new JSONObject();
        formSearchData(additionalParams, searchData);
        JSONArray filters = additionalParams.getJSONArray("pageFilters");
        SelectQuery query;
        if (Arrays.asList("700000", "700001", "700002").contains(cvId)) {
            query = getCategoryQuery(filters, searchData, additionalParams, cvId);
        } else if (cvId.equals("700003") || cvId.equals("700012")) {
            query = getAllResourcesQuery(filters, searchData, additionalParams, cvId);
        } else if (cvId.equals("700121")) {
            query = getPolicyExportQuery(filters, searchData, additionalParams);
        } else {
            throw new RuntimeException("Unsupported CV_ID provided");
        }
        // The query object is only turned into SQL text here; callers get the string, not the
        // SelectQuery.
        return RelationalAPI.getInstance().getSelectSQL(query);
    }

    /**
     * Builds the policy export, with one row set per policy joined to its lookup tables, to two
     * per-policy aggregates and to the resources it maps to. Filters are added in this order: page
     * filters scoped to AsaPolicy, then the table filter, then search terms, then ordering. Search
     * runs with a null table alias, so every search key must carry its table name or
     * setSearchCriteria throws.
     */
    private static SelectQuery getPolicyExportQuery(JSONArray filters, JSONObject searchData, JSONObject additionalParams) throws Exception {

        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        // The selected columns come from ExportUtil's list for this view id, so adding an export
        // column means changing that list rather than this method.
        ExportUtil.addSelectColumns("700121", query);

        // Joins required for the query
        ExportUtil.createJoin(query, "AsaPolicy", "AsaCloudProvider", "CLOUD_PROVIDER_ID", "CLOUD_PROVIDER_ID", 2);
        ExportUtil.createJoin(query, "AsaPolicy", "AsaPolicySeverity", "POLICY_SEVERITY", "POLICY_SEVERITY_ID", 2);
        ExportUtil.createJoin(query, "AsaPolicy", "AsaPolicyType", "POLICY_TYPE", "POLICY_TYPE_ID", 2);
        ExportUtil.createJoin(query, "AsaPolicy", "AsaPolicyCategory", "POLICY_CATEGORY", "POLICY_CATEGORY_ID", 2);
        ExportUtil.createJoin(query, "AsaPolicy", "AsaResourceType", "RESOURCE_TYPE_ID", "RESOURCE_TYPE_ID", 2);
        ExportUtil.createJoin(query, "AsaResourceType", "AsaCloudService", "SERVICE_ID", "SERVICE_ID", 2);

        // Sub query for the derived table containing column alert count
        SelectQuery alertCountQuery = new SelectQueryImpl(Table.getTable("ASAAlerts"));
        // Counts alerts per POLICY_ID; grouping on the same column object that is selected keeps
        // one row per policy in PolicyAlerts.
        Column alertPolicyId = Column.getColumn("ASAAlerts", "POLICY_ID");
        alertCountQuery.addSelectColumn(alertPolicyId);
        Column alertCountColumn = Column.getColumn(null, "*").count();
        alertCountColumn.setType(Types.BIGINT);
        alertCountColumn.setColumnAlias("ALERT_COUNT");
        alertCountQuery.addSelectColumn(alertCountColumn);
        GroupByClause policyGroupByClause = new GroupByClause(Collections.singletonList(new GroupByColumn(alertPolicyId, false)));
        alertCountQuery.setGroupByClause(policyGroupByClause);

        DerivedTable alertCountTable = new DerivedTable("PolicyAlerts", alertCountQuery);

        // Add the subquery to the select query
        ExportUtil.createJoin(query, Table.getTable("AsaPolicy"), alertCountTable, "POLICY_ID", "POLICY_ID", 1);


        // Sub query for the column Is violated
        SelectQuery isViolatedQuery = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        // Per-policy violation aggregate: VIOLATION_COUNT counts the policy's mapping rows, and
        // IS_VIOLATED is 1 when the count criterion built just below holds and 0 otherwise.
        Column isViolatedPolicyId = Column.getColumn("AsaPolicy", "POLICY_ID");
        isViolatedQuery.addSelectColumn(isViolatedPolicyId);
        // The criterion wraps the same COUNT expression the select list uses, so the CASE is
        // evaluated on the grouped count for each policy.
        Criteria isViolatedCriteria = new Criteria(Column.getColumn("PolicyResourceMapping", "POLICY_ID").count(),0,5);
        CaseExpression isViolatedCase = new CaseExpression("IS_VIOLATED");
        isViolatedCase.addWhen(isViolatedCriteria, 1);
        isViolatedCase.elseVal(0);
        Column isViolatedCount = Column.getColumn("PolicyResourceMapping", "POLICY_ID").count();
        isViolatedCount.setType(Types.BIGINT);
        isViolatedCount.setColumnAlias("VIOLATION_COUNT");
        isViolatedQuery.addSelectColumn(isViolatedCount);
        isViolatedQuery.addSelectColumn(isViolatedCase);
        ExportUtil.createJoin(isViolatedQuery, "AsaPolicy", "PolicyResourceMapping", "POLICY_ID", "POLICY_ID", 1);
        GroupByClause vGroupByClause = new GroupByClause(Collections.singletonList(new GroupByColumn(isViolatedPolicyId, false)));
        isViolatedQuery.setGroupByClause(vGroupByClause);

        // Add the subquery to the select query
        DerivedTable isViolatedTable = new DerivedTable("PolicyViolations", isViolatedQuery);
        // Joined on POLICY_ID like PolicyAlerts, so both aggregate tables line up with the base
        // AsaPolicy row.
        ExportUtil.createJoin(query, Table.getTable("AsaPolicy"), isViolatedTable, "POLICY_ID", "POLICY_ID", 1);



        ExportUtil.createJoin(query,"AsaPolicy","PolicyResourceMapping","POLICY_ID","POLICY_ID",1);
        ExportUtil.createJoin(query,"PolicyResourceMapping","AsaResources","RESOURCE_ID","UNIQUE_ID",1);
        ExportUtil.createJoin(query,"AsaResources","AsaAccountConfiguration","ACCOUNT_ID","ACCOUNT_ID",1);
        // Regions are matched on the pair of region code and cloud provider id, because a region
        // code alone is not used as the key here.
        ExportUtil.createJoin(query,"AsaResources","AsaCloudRegion", new String[]{"REGION_CODE","CLOUD_PROVIDER_ID"}, new String[]{"REGION_CODE","CLOUD_PROVIDER_ID"},1);




        // The second argument scopes the page filters to AsaPolicy columns; a null result means no
        // page filter applies and nothing is added.
        Criteria filterCriteria = FilterUtil.getCriteriaObject(filters, "AsaPolicy");
        if(filterCriteria != null){
            ExportUtil.setCriteria(query, filterCriteria);
        }

        // The table filter is skipped when a page filter already covers the same column; see
        // formTableFilterCriteria.
        Criteria tableFilterCriteria = formTableFilterCriteria(filters, additionalParams.optJSONObject("tableFilter"));
        if(tableFilterCriteria != null){
            ExportUtil.setCriteria(query, tableFilterCriteria);
        }
        setSearchCriteria(searchData, query, null);
        ExportUtil.setOrderBy(additionalParams, query, null);
        return query;
    }

    /**
     * Builds resource exports for the given view id. The view 700012 also joins a policy-mapping
     * subquery and a nested copy of this query built with id 700005, then applies filters only
     * through that nested copy. Worked case: 700012 skips handleFilterAndQuestData on its own
     * query but keeps ordering, while the nested 700005 query gets filters and search but no
     * ordering.
     */
    private static SelectQuery getAllResourcesQuery(JSONArray filters, JSONObject searchData, JSONObject additionalParams, String cvId) throws MetaDataException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaResources"));
        ExportUtil.addSelectColumns(cvId, query);

        ExportUtil.createJoin(query, "AsaResources", "AsaCloudProvider", "CLOUD_PROVIDER_ID", "CLOUD_PROVIDER_ID", 2);
        ExportUtil.createJoin(query, "AsaResources", "AsaResourceType", "RESOURCE_TYPE_ID", "RESOURCE_TYPE_ID", 2);
        ExportUtil.createJoin(query, "AsaResourceType", "AsaCloudService", "SERVICE_ID", "SERVICE_ID", 2);

        // Account and region tables are joined with the same join type as the lookup tables above,
        // so resource columns from all of them can be selected by the ExportUtil column list.
        ExportUtil.createJoin(query,"AsaResources","AsaAccountConfiguration","ACCOUNT_ID","ACCOUNT_ID",2);
        ExportUtil.createJoin(query,"AsaResources","AsaCloudRegion", new String[]{"REGION_CODE","CLOUD_PROVIDER_ID"}, new String[]{"REGION_CODE","CLOUD_PROVIDER_ID"},2);



        if (cvId.equals("700012")) {
            SelectQuery policyPRMQuery = getPolicyPRMSubQuery();
            DerivedTable subQuery = new DerivedTable("PoliciesPRM", policyPRMQuery);
            // Joins each resource to its mapped policies by UNIQUE_ID to RESOURCE_ID, giving
            // policy name, description and remediation steps for each mapped resource.
            ExportUtil.createJoin(query, Table.getTable("AsaResources"), subQuery, "UNIQUE_ID", "RESOURCE_ID", 2);
            // The filters are re-parsed from their text form so the nested call gets its own
            // JSONArray object. The nested query is built with id 700005, which applies filters
            // and search but no ordering.
            SelectQuery resourceQuery = getAllResourcesQuery(new JSONArray(filters.toString()), searchData, additionalParams, "700005");
            DerivedTable resourceSubQuery = new DerivedTable("Resources", resourceQuery);
            // Joining the filtered nested copy on UNIQUE_ID is what restricts the outer rows,
            // since the outer query itself gets no filter criteria.
            ExportUtil.createJoin(query, Table.getTable("AsaResources"), resourceSubQuery, "UNIQUE_ID", "UNIQUE_ID", 2);
        }

        if (!cvId.equals("700012")) {
            handleFilterAndQuestData(filters, searchData, additionalParams, query);
        }
        if (!cvId.equals("700005")) {
            ExportUtil.setOrderBy(additionalParams, query, null);
        }
        return query;
    }

    /**
     * Applies page filters, asset-status criteria, quest data and search terms to a query. The
     * page-filter criteria are set first through the query's own setter; the others are added
     * after it through ExportUtil.setCriteria. Search runs with a null table alias, so search keys
     * need a table prefix here.
     */
    public static void handleFilterAndQuestData(JSONArray filters, JSONObject searchData, JSONObject additionalParams, SelectQuery query) throws MetaDataException {
        Criteria filterCriteria = FilterUtil.getCriteriaObject(filters, null);
        if(filterCriteria != null){
            query.setCriteria(filterCriteria);
        }

        Criteria statusCriteria = FilterUtil.getAssetStatusCriteria(filters);
        if(additionalParams.has("questData")){
            // The asset-status criterion's value is a derived column, and its subquery is what
            // receives the quest criteria; without a status criterion null is passed on.
            SelectQuery sq = statusCriteria == null ? null : (SelectQuery) (((DerivedColumn) statusCriteria.getValue()).getSubQuery());
            handleQuestData(sq, additionalParams);
        }
        if(statusCriteria != null){
            // The status criterion is attached after handleQuestData has changed its subquery, so
            // the quest conditions end up inside it.
            ExportUtil.setCriteria(query, statusCriteria);
        }
        setSearchCriteria(searchData, query, null);
    }

    /**
     * Lists each policy with its mapped RESOURCE_ID and text fields; the outer resource query
     * joins it on RESOURCE_ID.
     */
    private static SelectQuery getPolicyPRMSubQuery(){
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        ExportUtil.createJoin(selectQuery, "AsaPolicy", "PolicyResourceMapping", "POLICY_ID", "POLICY_ID", 2);
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_DESCRIPTION"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "REMEDIATION_STEPS"));
        selectQuery.addSelectColumn(Column.getColumn("PolicyResourceMapping", "RESOURCE_ID"));
        return selectQuery;
    }


    /**
     * Turns searchObj entries into value/op pairs in searchData, keyed by the original key, and
     * only when isSearch is present and true. Each key must contain a dash, as split("-")[1] is
     * read as the column name. Numeric count and severity columns get the raw value with op 0, and
     * all others get the value wrapped in asterisks with op 2; for example "AsaResources-NAME":
     * "web" becomes {"value":"*web*","op":2}.
     */
    public static void formSearchData(JSONObject additionalParams, JSONObject searchData) {
        List<String> numericColumns = Arrays.asList("TOTAL_COUNT","PASS_COUNT","FAIL_COUNT",PolicySeverity.CRITICAL.name(),PolicySeverity.HIGH.name(),PolicySeverity.MEDIUM.name(),PolicySeverity.LOW.name(),PolicySeverity.INFORMATIONAL.name());
        if (additionalParams.has("isSearch") && additionalParams.getBoolean("isSearch")) {
            JSONObject searchObj = additionalParams.getJSONObject("searchObj");
            for (String key : searchObj.keySet()) {
                String value = searchObj.get(key).toString();
                String columnName = key.split("-")[1];
                JSONObject valueOp = new JSONObject();
                if(numericColumns.contains(columnName)){
                    valueOp.put("value",value);
                    valueOp.put("op",0);
                }else{
                    valueOp.put("value", "*" + value + "*");
                    valueOp.put("op", 2);
                }
                searchData.put(key, valueOp);
            }
        }
    }

    /**
     * Builds the grouped category view for provider, service or resource type, picked by cvId,
     * with any other id falling to resource type. The inner query counts resources and failures
     * per group and adds one alert-count column per severity. It is then wrapped as INNER_TABLE so
     * search and ordering can use the aggregate aliases.
     */
    private static SelectQuery getCategoryQuery(JSONArray filters, JSONObject searchData, JSONObject additionalParams, String cvId) throws MetaDataException {
        SelectQuery resourcesQuery = new SelectQueryImpl(new Table("AsaResources","AsaResources"));
        Column idColumn, nameColumn;
        // Every id column is aliased UNIQUE_ID, so all three category views expose the same column
        // name for the group key.
        if (cvId.equals("700000")) {
            idColumn = Column.getColumn("AsaCloudProvider", "CLOUD_PROVIDER_ID", "UNIQUE_ID");
            nameColumn = Column.getColumn("AsaCloudProvider", "CLOUD_PROVIDER_NAME");
        } else if (cvId.equals("700001")) {
            idColumn = Column.getColumn("AsaCloudService", "SERVICE_ID", "UNIQUE_ID");
            nameColumn = Column.getColumn("AsaCloudService", "SERVICE_NAME");
        } else {
            idColumn = Column.getColumn("AsaResourceType", "RESOURCE_TYPE_ID", "UNIQUE_ID");
            nameColumn = Column.getColumn("AsaResourceType", "RESOURCE_TYPE_NAME");
        }

        // Only the tables the chosen grouping needs are joined; AsaResourceType is always joined
        // because the service join goes through it.
        if(cvId.equals("700000")){
            ExportUtil.createJoin(resourcesQuery, "AsaResources", "AsaCloudProvider", "CLOUD_PROVIDER_ID", "CLOUD_PROVIDER_ID", 2);
        }
        ExportUtil.createJoin(resourcesQuery, "AsaResources", "AsaResourceType", "RESOURCE_TYPE_ID", "RESOURCE_TYPE_ID", 2);
        if(cvId.equals("700001")){
            ExportUtil.createJoin(resourcesQuery, "AsaResourceType", "AsaCloudService", "SERVICE_ID", "SERVICE_ID", 2);
        }
        ExportUtil.createJoin(resourcesQuery, "AsaResources", "PolicyResourceMapping", "UNIQUE_ID", "RESOURCE_ID", 1);

        resourcesQuery.addSelectColumn(idColumn);
        resourcesQuery.addSelectColumn(nameColumn);



        // TOTAL_COUNT is the number of distinct resources in the group.
        Column resourcesCount = createCustomColCount("TOTAL_COUNT","AsaResources","UNIQUE_ID");
        resourcesQuery.addSelectColumn(resourcesCount);

        // PASS_COUNT is the distinct-resource count minus the distinct mapped-resource count; with
        // 10 resources of which 3 have mapping rows, TOTAL_COUNT is 10, FAIL_COUNT 3 and
        // PASS_COUNT 7. Fresh column objects are built here so the separately aliased FAIL_COUNT
        // column below is not changed.
        Column totalResCount = createCustomColCount("TOTAL_COUNT","AsaResources","UNIQUE_ID");
        Column failedResCount = createCustomColCount("FAIL_COUNT","PolicyResourceMapping","RESOURCE_ID");
        Column passCount = Column.createOperation(Operation.operationType.SUBTRACT,totalResCount,failedResCount);
        passCount.setType(Types.BIGINT);
        passCount.setColumnAlias("PASS_COUNT");
        resourcesQuery.addSelectColumn(passCount);





        Column failCount = createCustomColCount("FAIL_COUNT","PolicyResourceMapping","RESOURCE_ID");
        resourcesQuery.addSelectColumn(failCount);



        // Adds one correlated alert-count column per severity, aliased by the severity name; these
        // aliases match the numeric names formSearchData recognises.
        formAlertSubQuery("AsaPolicySeverity:severity_level_id:1", PolicySeverity.CRITICAL.name(),resourcesQuery,filters,cvId);
        formAlertSubQuery("AsaPolicySeverity:severity_level_id:2",PolicySeverity.HIGH.name(),resourcesQuery,filters,cvId);
        formAlertSubQuery("AsaPolicySeverity:severity_level_id:3", PolicySeverity.MEDIUM.name(),resourcesQuery,filters,cvId);
        formAlertSubQuery("AsaPolicySeverity:severity_level_id:4", PolicySeverity.LOW.name(),resourcesQuery,filters,cvId);
        formAlertSubQuery("AsaPolicySeverity:severity_level_id:5", PolicySeverity.INFORMATIONAL.name(),resourcesQuery,filters,cvId);

        // The COVERAGE column comes from the DUMMY_COL function called with 0, typed BIGINT so the
        // export always carries that column.
        Column coverage = Column.createFunction("DUMMY_COL", 0);
        coverage.setType(Types.BIGINT);
        coverage.setColumnAlias("COVERAGE");
        resourcesQuery.addSelectColumn(coverage);



        // Grouping on both id and name gives one row per category, and every other select column
        // is an aggregate or a correlated subquery.
        List<GroupByColumn> groupByColumns = new ArrayList<>();
        groupByColumns.add(new GroupByColumn(idColumn, false));
        groupByColumns.add(new GroupByColumn(nameColumn, false));
        GroupByClause groupByClause = new GroupByClause(groupByColumns);
        resourcesQuery.setGroupByClause(groupByClause);
        // Filters, quest data and search are applied to the inner grouped query before it is
        // wrapped.
        handleFilterAndQuestData(filters,searchData,additionalParams,resourcesQuery);
        DerivedTable innerTable = new DerivedTable(INNER_TABLE, resourcesQuery);

        SelectQuery finalQuery = new SelectQueryImpl(innerTable);
        // The outer query selects everything from INNER_TABLE, so aliases such as PASS_COUNT or
        // CRITICAL become plain columns that search and ordering can reference by the INNER_TABLE
        // alias.
        finalQuery.addSelectColumn(Column.getColumn(INNER_TABLE, "*"));
        // For search query
        setSearchCriteria(searchData, finalQuery, INNER_TABLE);

        // For sorting query
        ExportUtil.setOrderBy(additionalParams, finalQuery, INNER_TABLE);

        return finalQuery;
    }



    /**
     * Adds quest criteria to the given query only when InventoryAPI reports a dashboard backend
     * filter that should be handled and the page filters call for a modified condition; otherwise
     * the query is left unchanged.
     */
    public static void handleQuestData(SelectQuery selectQuery, JSONObject additionalParams) {
        JSONObject questData = additionalParams.getJSONObject("questData");
        if(InventoryAPI.isDashboardBackendFilter(questData) && InventoryAPI.shouldHandleBackendFilter(additionalParams)){
            JSONArray pageFilters = additionalParams.getJSONArray("pageFilters");
            if (InventoryAPI.shouldModifyFilterCondition(pageFilters)) {
                // Join the policy table and apply the quest criteria
                ExportUtil.createJoin(selectQuery, "PolicyResourceMapping", "AsaPolicy", "POLICY_ID", "POLICY_ID", 2);
                // A null result means questData had no params, so no criteria are added.
                Criteria questCriteria = constructFilterQuery(questData);
                if (questCriteria != null) {
                    ExportUtil.setCriteria(selectQuery, questCriteria);
                }
            }
        }
    }


    /**
     * Creates the criteria for quest data.
     */
    private static Criteria constructFilterQuery(JSONObject questData) {
        Criteria questCriteria = null;
        // ANDs one criterion per entry in questData.data.params and returns null when there are
        // none. Each NAME must be one of the three allowed AsaPolicy columns or a RuntimeException
        // is thrown. A single value goes through InventoryAPI.handleDynamicValues and is then
        // parsed as a long; several values are read as longs into one array criterion, so
        // ["2","3"] becomes one criterion over {2, 3}.
        JSONArray params = questData.getJSONObject("data").getJSONArray("params");
        List<String> columns = Arrays.asList("POLICY_TYPE", "POLICY_SEVERITY", "POLICY_CLASS");
        for (int pIdx = 0; pIdx < params.length(); pIdx++) {
            JSONObject param = params.getJSONObject(pIdx);
            String paramName = param.getString("NAME");
            try {
                SqlQueryValidator.isValidColumn(paramName, null, columns);
            } catch (QueryValidationException e) {
                throw new RuntimeException("Failed to form query", e);
            }
            Column column = Column.getColumn("AsaPolicy", paramName);
            JSONArray paramValues = param.getJSONArray("VALUES");

            Criteria criteria;
            // An empty VALUES array falls into the multi-value branch and yields a criterion over
            // an empty array.
            if(paramValues.length() == 1) {
                Object value = paramValues.get(0);
                value = InventoryAPI.handleDynamicValues(value);
                criteria = new Criteria(column, Long.parseLong(value.toString()), 0);
            } else {
                long[] values = new long[paramValues.length()];
                for(int i = 0; i < paramValues.length(); i++) {
                    values[i] = paramValues.getLong(i);
                }
                criteria = new Criteria(column, values, 8);
            }
            questCriteria = questCriteria == null ? criteria : questCriteria.and(criteria);
        }
        return questCriteria;
    }


    /**
     * ANDs one criterion per searchData key and adds it to the query only when at least one key
     * exists. A key "Table-COLUMN" splits into table and column; a key with one part, a leading
     * dash or more than two parts has no table. When tableName is given it overrides the key's
     * table as the alias, and if neither exists a RuntimeException is thrown. Only keys that name
     * a table are checked by SqlQueryValidator; for example "-PASS_COUNT" with INNER_TABLE becomes
     * INNER_TABLE.PASS_COUNT without validation.
     */
    public static void setSearchCriteria(JSONObject searchData, SelectQuery query, String tableName) {
        Criteria searchCriteria = null;
        for(String column: searchData.keySet()) {
            String[] values = column.split("-");
            String searchColumn = values.length == 1 ? values[0]: values[1];
            String searchTable = (values.length == 2  && !values[0].isEmpty()) ? values[0] : null;
            String tableAlias = tableName != null ? tableName: searchTable;
            if (tableAlias == null) {
                throw new RuntimeException("Table alias for search table not provided");
            }
            if (searchTable != null) {
                try {
                    SqlQueryValidator.isValidColumn(searchColumn, searchTable);
                } catch (QueryValidationException e) {
                    throw new RuntimeException("Failed to form query", e);
                }
            }

            JSONObject valueOp = searchData.getJSONObject(column);

            // Value and operator come straight from the pairs built by formSearchData.
            Criteria criteria = new Criteria(new Column(tableAlias, searchColumn), valueOp.get("value"), valueOp.getInt("op"));
            searchCriteria = searchCriteria == null ? criteria : searchCriteria.and(criteria);
        }

        if (searchCriteria != null) {
            ExportUtil.setCriteria(query, searchCriteria);
        }
    }

    /**
     * Produces COUNT(DISTINCT table.column) typed BIGINT with the given alias; the type is set
     * both before and after count() so each stage carries it.
     */
    private static Column createCustomColCount(String alias, String table, String column) {
        Column resourcesCount = Column.createFunction("DISTINCT",Column.getColumn(table,column));
        resourcesCount.setType(Types.BIGINT);
        resourcesCount = resourcesCount.count();
        resourcesCount.setType(Types.BIGINT);
        resourcesCount.setColumnAlias(alias);
        return resourcesCount;
    }

    /**
     * Adds to resourcesQuery a correlated subquery counting alerts for the outer row's category
     * and for one severity. The severity value is looked up as GENVALUES of the UVHValues row
     * whose PATTERN equals value. The column choice must match getCategoryQuery's cvId branches,
     * or the subquery would correlate on a column the outer query does not group by.
     */
    private static void formAlertSubQuery(String value, String colName, SelectQuery resourcesQuery, JSONArray filters, String cvId) throws MetaDataException  {
        SelectQuery alertsQuery = new SelectQueryImpl(new Table("ASAAlerts","ASAAlerts"));

        Column alertsCount = Column.getColumn(null, "*").count();
        alertsCount.setType(Types.BIGINT);
        alertsQuery.addSelectColumn(alertsCount);

        Column lhsAlertCPId;
        Column rhsAlertCPId;
        if (cvId.equals("700000")) {
            lhsAlertCPId = Column.getColumn("ASAAlerts", "CLOUD_PROVIDER_ID");
            rhsAlertCPId = Column.getColumn("AsaCloudProvider", "CLOUD_PROVIDER_ID");
        } else if (cvId.equals("700001")) {
            lhsAlertCPId = Column.getColumn("ASAAlerts", "SERVICE_ID");
            rhsAlertCPId = Column.getColumn("AsaCloudService", "SERVICE_ID");
        } else {
            lhsAlertCPId = Column.getColumn("ASAAlerts", "RESOURCE_TYPE_ID");
            rhsAlertCPId = Column.getColumn("AsaResourceType", "RESOURCE_TYPE_ID");
        }

        // This equality with the outer query's id column is what ties each count to its group row.
        Criteria parentCriteria = new Criteria(lhsAlertCPId, rhsAlertCPId, 0);

        SelectQuery uvhQuery = new SelectQueryImpl(new Table("UVHValues"));
        uvhQuery.addSelectColumn(Column.getColumn("UVHValues", "GENVALUES"));
        uvhQuery.setCriteria(new Criteria(Column.getColumn("UVHValues", "PATTERN"), value, 0));
        Column policySeverityUvhVal = new DerivedColumn("UVHCol", uvhQuery);

        Column policySeverity = Column.getColumn("ASAAlerts", "POLICY_SEVERITY");
        Criteria psCriteria = new Criteria(policySeverity, policySeverityUvhVal, 0);
        Criteria criteria = parentCriteria.and(psCriteria);
        // Page filters scoped to ASAAlerts narrow the counted alerts in the same way for every
        // severity.
        Criteria filterCriteria = FilterUtil.getCriteriaObject(filters, "ASAAlerts");
        if(filterCriteria != null){
            criteria = criteria.and(filterCriteria);
        }

        alertsQuery.setCriteria(criteria);
        addStatusCriteriaForAlertCount(alertsQuery, filters);

        Column severityCol = new DerivedColumn(colName, alertsQuery);
        // wrap the alert count sub query as "count + 0" so it carries the column alias
        Column sumTest = Column.createOperation(Operation.operationType.ADD, severityCol, 0);
        sumTest.setType(Types.BIGINT);
        sumTest.setDataType("BIGINT");
        sumTest.setColumnAlias(colName);
        resourcesQuery.addSelectColumn(sumTest);

    }

    /**
     * Scans the page filters for an ASSET_STATUS filter and reads only its first selected value.
     * For operator 1 with value 1, or operator 2 with value 2, it adds a DUMMY_COL criterion to
     * the alert count query and stops, so at most one criterion is added and later filters are not
     * read.
     */
    private static void addStatusCriteriaForAlertCount(SelectQuery query, JSONArray filters) {
        for(int fIdx = 0; fIdx < filters.length(); fIdx++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            if (columnName.equalsIgnoreCase("ASSET_STATUS")) {
                JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
                int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
                // it is required to perform the evaluation on two 'Long' values. Other can result in comparing
                // long with integer, which are different objects
                long value = Long.parseLong(selectedValues.get(0).toString());

                if(
                        ((operator == 1) && (Objects.equals(1L, value)))
                                ||
                                ((operator ==2) && (Objects.equals(2L, value)))
                ) {
                    // set a dummy criteria to only return count if there are active alerts
                    Column dummyCol = Column.createFunction("DUMMY_COL", 1);
                    dummyCol.setType(Types.BIGINT);
                    Criteria criteria = new Criteria(dummyCol, 2, 0);
                    ExportUtil.setCriteria(query, criteria);
                    return;
                }
            }
        }
    }

    /**
     * If there is no filter on the column which is provided in the table filter then create criteria
     * with table filter else return null
     *
     * @param filters: pageFilters
     * @param tableFilter: tableFilters
     * @return Criteria
     */
    private static Criteria formTableFilterCriteria(JSONArray filters, JSONObject tableFilter) throws QueryValidationException {
        // Only the first key of tableFilter is used. It returns null when tableFilter is null or
        // empty, or when any page filter targets the same column, ignoring case. Otherwise the
        // column is validated against AsaPolicy and matched on equality; for IS_ENABLED the value
        // is turned into a boolean that is true only for the string "1", so the number 1 gives
        // false.
        Criteria criteria = null;
        if (tableFilter != null && !tableFilter.isEmpty()) {
            String column = (String) tableFilter.keys().next();
            if(filters != null && !filters.isEmpty()){
                for (int i = 0; i < filters.length(); i++) {
                    JSONObject Obj = filters.getJSONObject(i);
                    String columnName = Obj.getString("COLUMN_NAME");
                    if (columnName.equalsIgnoreCase(column)) return null;
                }
            }
            SqlQueryValidator.isValidColumn(column, "AsaPolicy");
            Object value = tableFilter.get(column);
            if(column.equals("IS_ENABLED")){
                criteria = new Criteria(Column.getColumn("AsaPolicy", column), value.equals("1"), 0);
            }else{
                criteria = new Criteria(Column.getColumn("AsaPolicy", column), value, 0);
            }
        }
        return criteria;
    }
}
