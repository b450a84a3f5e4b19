/*
 * Builds and runs the SQL behind an inventory view. Each public query method takes a base query
 * template from CMClientUtil under an "AUDCVConfig:cv_id:" key and wraps it in a QueryBuilderUtil.
 * It then applies the JSON page filters through FilterUtil, calls setColumnsValidated, builds the
 * SQL and executes it with the builder's bound values through QueryExecutorUtil. getInventory
 * builds two builders through getInventoryQuery, one for a page of rows and one for the total, and
 * can add alert conditions or rewrite a subquery condition from dashboard quest data. Filters are
 * JSON objects read by their COLUMN_NAME, SELECTED_OPERATOR and SELECTED_VALUE keys.
 */
package com.adventnet.sym.adsm.asa.inventory;

import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.adsm.asa.filter.FilterUtil;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.utils.CMClientUtil;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil.ObjectType;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil.QueryObject;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil.WhereCondition;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryValidationException;
import com.adventnet.sym.adsm.common.server.sql.SqlQueryValidator;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryAPI {

  /**
   * Result keys. The three status counts are the columns requested by getResourceStatusCount, and
   * COUNT matches the key getInventory reads from the count query.
   */
  public static final String COUNT = "COUNT";
  public static final String TOTAL_COUNT = "TOTAL_COUNT";
  public static final String PASS_COUNT = "PASS_COUNT";
  public static final String FAIL_COUNT = "FAIL_COUNT";
  public static final String COLUMN_NAME = "COLUMN_NAME";


  /**
   * Returns only the first result row, keyed by TOTAL_COUNT, PASS_COUNT and FAIL_COUNT, or an
   * empty map when the query yields no rows.
   */
  public static HashMap<String, Object> getResourceStatusCount(JSONArray filters) {

    String cvIdPattern = "AUDCVConfig:cv_id:700004";

    String query = CMClientUtil.getSqlQuery(cvIdPattern, false);

    QueryBuilderUtil queryBuilder = new QueryBuilderUtil(query);
    FilterUtil.handleForInventory(filters, queryBuilder);
    queryBuilder.setColumnsValidated();
    query = queryBuilder.buildQuery();

    ArrayList<HashMap<String, Object>> queryResult =
        QueryExecutorUtil.executeQuery(query, Arrays.asList(TOTAL_COUNT, PASS_COUNT, FAIL_COUNT),
            queryBuilder.getValuesList());

    if (queryResult.isEmpty()) {
      return new HashMap<String, Object>();
    }
    return queryResult.get(0);
  }

  /**
   * Maps each POLICY_SEVERITY to its TOTAL_COUNT. Severity is cast to Long, while the count goes
   * through toString, so an Integer 12 still becomes 12L. If two rows share a severity, the later
   * row wins.
   */
  public static HashMap<Long, Long> getAlertCount(JSONArray filters) {

    String cvIdPattern = "AUDCVConfig:cv_id:700010";

    String query = CMClientUtil.getSqlQuery(cvIdPattern, false);

    QueryBuilderUtil queryBuilder = new QueryBuilderUtil(query);

    // Rewrites qualified names to bare ones inside the caller's JSON objects, so the caller's
    // array is changed after this call. For example "AsaResources.CLOUD_PROVIDER_ID" becomes
    // "CLOUD_PROVIDER_ID". This must run before setFilters, which receives the rewritten names. A
    // filter without COLUMN_NAME makes getString throw.
    for (int i = 0; i < filters.length(); i++) {
      JSONObject filter = filters.getJSONObject(i);
      if (filter.getString("COLUMN_NAME").equals("AsaResources.CLOUD_PROVIDER_ID")) {
        filter.put("COLUMN_NAME", "CLOUD_PROVIDER_ID");
      }
      if (filter.getString("COLUMN_NAME").equals("AsaResourceType.SERVICE_ID")) {
        filter.put("COLUMN_NAME", "SERVICE_ID");
      }

      if (filter.getString("COLUMN_NAME").equals("AsaResources.RESOURCE_TYPE_ID")) {
        filter.put("COLUMN_NAME", "RESOURCE_TYPE_ID");
      }
    }
    FilterUtil.setFilters(filters, queryBuilder, "700010", true);
    queryBuilder.setColumnsValidated();
    query = queryBuilder.buildQuery();

    ArrayList<HashMap<String, Object>> queryResult = QueryExecutorUtil.executeQuery(query,
        Arrays.asList("POLICY_SEVERITY", "TOTAL_COUNT"), queryBuilder.getValuesList());

    if (queryResult.isEmpty()) {
      return new HashMap<Long, Long>();
    }

    HashMap<Long, Long> result = new HashMap<Long, Long>();

    for (HashMap<String, Object> rowMap : queryResult) {
      result.put(((Long) rowMap.get("POLICY_SEVERITY")).longValue(),
          Long.parseLong(rowMap.get("TOTAL_COUNT").toString()));
    }

    return result;
  }

  /**
   * Returns "data", the page rows limited to columnNames, and "count", the COUNT of the count
   * query's last row. The template is chosen by args[0] inside getInventoryQuery, while cvId here
   * only decides whether alert conditions are added. Quest data is applied to both builders before
   * they run.
   */
  public static Map<String, Object> getInventory(JSONArray args, JSONObject additionalParams,
      List<String> columnNames, String cvId) {

    Map<String, Object> inventoryMap = new HashMap<String, Object>();

    // Data Query
    QueryBuilderUtil dataQueryBuilder = getInventoryQuery(args, additionalParams, false);

    // Handling backend dashboard filters.
    if (additionalParams.has("questData")) {
      handleQuestData(dataQueryBuilder, additionalParams);
    }
    // For these views each filter condition that has a column name is copied as an alert condition
    // on ASAAlerts, with the table prefix swapped. "AsaResources.SERVICE_ID" becomes
    // "ASAAlerts.SERVICE_ID", and "SERVICE_ID" becomes the same. Only the second dot segment is
    // kept, so "a.b.c" gives "ASAAlerts.b".
    if (Arrays.asList("700000", "700001", "700002").contains(cvId)) {
      List<WhereCondition> filterCondition = dataQueryBuilder.getFilterConditionList();
      for (WhereCondition condition : filterCondition) {
        String columnName = condition.getColumnName();
        if (columnName != null) {
          String column = "ASAAlerts."
              + (columnName.contains(".") ? columnName.split("\\.")[1] : columnName);
          dataQueryBuilder.addAlertFilterCondition(column, condition.getValue(),
              condition.getComparator(), condition.getType(), condition.getLogicOp());
        }
      }
      addStatusCriteriaForAlertCount(additionalParams, dataQueryBuilder);
    }
    dataQueryBuilder.setColumnsValidated();
    ArrayList<HashMap<String, Object>> dataResult = QueryExecutorUtil
        .executeQuery(dataQueryBuilder.buildQuery(), columnNames, dataQueryBuilder.getValuesList());

    // Count query
    QueryBuilderUtil countQueryBuilder = getInventoryQuery(args, additionalParams, true);

    // Removed only after both builders have read it. The caller's object loses the key, so passing
    // it to getInventoryQuery again would make getJSONArray throw.
    additionalParams.remove("columnAliasList");
    // Handling backend dashboard filters.
    if (additionalParams.has("questData")) {
      handleQuestData(countQueryBuilder, additionalParams);
    }

    countQueryBuilder.setColumnsValidated();
    ArrayList<HashMap<String, Object>> countResult = QueryExecutorUtil
        .executeQuery(countQueryBuilder.buildQuery(), null, countQueryBuilder.getValuesList());

    inventoryMap.put("data", dataResult);
    // The count query is expected to return at least one row, and the last row's COUNT is taken as
    // the total.
    inventoryMap.put("count", countResult.get(countResult.size() - 1).get("COUNT"));

    return inventoryMap;
  }

  /**
   * Looks at ASSET_STATUS filters, using only the first selected value. On the first one with
   * operator 1 and value 1, or operator 2 and value 2, it adds one alert condition and stops.
   * These pairs are the opposite of the crossed pairs tested by shouldModifyFilterCondition, so
   * operator 1 with value 2 adds nothing here.
   */
  private static void addStatusCriteriaForAlertCount(JSONObject additionalParams,
      QueryBuilderUtil dataQueryBuilder) {
    JSONArray filters = additionalParams.getJSONArray("pageFilters");
    for (int fIdx = 0; fIdx < filters.length(); fIdx++) {
      JSONObject filter = filters.getJSONObject(fIdx);
      String columnName = filter.getString("COLUMN_NAME");
      if (columnName.equalsIgnoreCase("ASSET_STATUS")) {
        JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
        // The operator is parsed from toString, so both a number and the string "1" are accepted.
        int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
        long value = Long.parseLong(selectedValues.get(0).toString());

        // For these status filters, add an always-false alert condition
        if (operator == 1 && Objects.equals(1l, value) || operator == 2 && Objects.equals(2l, value)) {
          dataQueryBuilder.addAlertFilterCondition("1", 2, "=", ObjectType.LONG, 1);
          return;
        }
      }
    }
  }

  /**
   * args[0] is checked against a fixed list before it becomes part of the template key, and any
   * other value throws IllegalArgumentException. isCountQuery selects the count template and skips
   * paging. Ordering is applied in both cases.
   */
  public static QueryBuilderUtil getInventoryQuery(JSONArray args, JSONObject additionalParams,
      boolean isCountQuery) {

    String cvId = args.getString(0);

    if (!Arrays.asList("700000", "700001", "700002", "700003", "700012", "700121").contains(cvId)) {
      throw new IllegalArgumentException("Invalid cv_id provided");
    }

    String cvIdPattern = "AUDCVConfig:cv_id:" + cvId;

    JSONArray filters = additionalParams.getJSONArray("pageFilters");


    String query = CMClientUtil.getSqlQuery(cvIdPattern, isCountQuery);

    QueryBuilderUtil queryBuilder = new QueryBuilderUtil(query);

    // Only view 700121 goes through setFilters with its cv id, and every other allowed view goes
    // through handleForInventory.
    if (cvId.equals("700121")) {
      FilterUtil.setFilters(filters, queryBuilder, cvId);
    } else {
      FilterUtil.handleForInventory(filters, queryBuilder);

    }

    if (additionalParams.has("isSearch") && additionalParams.getBoolean("isSearch")) {
      JSONObject searchObj = additionalParams.getJSONObject("searchObj");

      List<String> numericColumns =
          Arrays.asList("TOTAL_COUNT", "PASS_COUNT", "FAIL_COUNT", PolicySeverity.CRITICAL.name(),
              PolicySeverity.HIGH.name(), PolicySeverity.MEDIUM.name(), PolicySeverity.LOW.name(),
              PolicySeverity.INFORMATIONAL.name());

      // Search keys are expected as "prefix-COLUMN", and only the second dash segment is used. For
      // example "col-TOTAL_COUNT" gets an INT condition with comparator 0, while "col-NAME" gets a
      // STRING condition with comparator 2. A key without a dash throws
      // ArrayIndexOutOfBoundsException.
      for (String key : searchObj.keySet()) {
        String value = searchObj.get(key).toString();

        String columnName = key.split("-")[1];
        if (numericColumns.contains(columnName)) {
          queryBuilder.addWhereCondition(columnName, value, QueryConstants.getString(0),
              ObjectType.INT, 1);
        } else {
          queryBuilder.addWhereCondition(columnName, value, QueryConstants.getString(2),
              ObjectType.STRING, 1);
        }
      }
    }

    String sortBy = additionalParams.getString("sortBy");

    // sortBy may be "COLUMN" or "prefix-COLUMN", and "a-b-c" sorts by "b". Any sortOrder other
    // than "asc", in any case, sorts descending.
    String[] values = sortBy.split("-");
    String sortColumn = values.length == 1 ? values[0] : values[1];
    boolean isAsc = additionalParams.getString("sortOrder").equalsIgnoreCase("asc") ? true : false;

    JSONArray array = additionalParams.getJSONArray("columnAliasList");
    List<String> whiteListColumn = new ArrayList<String>();

    for (int i = 0; i < array.length(); i++) {
      whiteListColumn.add(array.getString(i));
    }
    // The sort column must appear in columnAliasList. A validation failure is wrapped unchecked,
    // so callers need no checked-exception handling.
    try {
      SqlQueryValidator.isValidColumn(sortColumn, null, whiteListColumn, false);
    } catch (QueryValidationException e) {
      throw new RuntimeException("Invalid sort column provided", e);
    }


    queryBuilder.setOrderBy(sortColumn, isAsc);

    // Paging is applied only to the data query, so the count covers all matching rows.
    if (!isCountQuery) {
      queryBuilder.setRangeAndStart(additionalParams.getInt("rangeValue"),
          additionalParams.getInt("startValue"));
    }

    return queryBuilder;
  }

  /**
   * Acts only when owner is DASHBOARD, quest data has params, and an ASSET_STATUS filter holds a
   * crossed operator and value pair. statusQuery must match the existing condition's SQL text
   * character for character, because finding and replacing it are both literal string operations.
   * The replacement text carries a ${SCRITERIA} token and is passed to getAsQueryObject with the
   * conditions from constructFilterQuery.
   */
  private static void handleQuestData(QueryBuilderUtil queryBuilder, JSONObject additionalParams) {
    JSONObject questData = additionalParams.getJSONObject("questData");
    if (isDashboardBackendFilter(questData) && shouldHandleBackendFilter(additionalParams)) {
      JSONArray pageFilters = additionalParams.getJSONArray("pageFilters");
      if (shouldModifyFilterCondition(pageFilters)) {
        String statusQuery = "( SELECT 1 FROM PolicyResourceMapping " + "WHERE "
            + "PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID " + ")";

        String modifiedStatusQuery =
            "( SELECT 1 FROM PolicyResourceMapping INNER JOIN AsaPolicy ON "
                + "PolicyResourceMapping.POLICY_ID = AsaPolicy.POLICY_ID " + "WHERE "
                + "PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID AND ${SCRITERIA} )";
        List<WhereCondition> filterQuery = constructFilterQuery(questData);
        modifyFilterCondition(queryBuilder, filterQuery, statusQuery, modifiedStatusQuery);

      }
    }
  }

  public static boolean isDashboardBackendFilter(JSONObject questData) {
    // optString gives an empty string when owner is absent, so a missing owner returns false
    // instead of throwing.
    String owner = questData.optString("owner");
    return owner.equalsIgnoreCase("DASHBOARD");
  }

  public static boolean shouldHandleBackendFilter(JSONObject additionalParams) {
    JSONObject questData = additionalParams.getJSONObject("questData");
    // Throws if questData or its "data" object is missing.
    return questData.getJSONObject("data").has("params");
  }

  /**
   * Returns true on the first ASSET_STATUS filter with operator 1 and value 2, or operator 2 and
   * value 1, looking only at the first selected value.
   */
  public static boolean shouldModifyFilterCondition(JSONArray pageFilters) {
    for (int fIdx = 0; fIdx < pageFilters.length(); fIdx++) {

      JSONObject filter = pageFilters.getJSONObject(fIdx);
      if ("ASSET_STATUS".equals(filter.getString("COLUMN_NAME"))) {
        int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
        long selectedValue = filter.getJSONArray("SELECTED_VALUE").getLong(0);
        if ((operator == 1 && selectedValue == 2) || (operator == 2 && selectedValue == 1)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Does nothing when there are no conditions or no matching subquery condition. Otherwise only
   * the first match is replaced at its own index. Its column, comparator, type and logic op are
   * kept, so its place and joining in the WHERE clause stay the same.
   */
  private static void modifyFilterCondition(QueryBuilderUtil queryBuilder,
      List<WhereCondition> conditionList, String statusQuery, String statusQuerySubstitute) {
    if (conditionList.isEmpty()) {
      return;
    }

    int requiredConditionIdx = findConditionIndex(queryBuilder, statusQuery);
    if (requiredConditionIdx != -1) {
      List<WhereCondition> filterList = queryBuilder.getFilterConditionList();
      WhereCondition oldCondition = filterList.get(requiredConditionIdx);
      // The cast holds because findConditionIndex only returns indexes of QUERY-type conditions.
      QueryObject existingQuery = (QueryObject) oldCondition.getValue();
      String oldQuery = existingQuery.getQuery();
      String newQuery = oldQuery.replace(statusQuery, statusQuerySubstitute);
      QueryObject newQueryObject = QueryBuilderUtil.getAsQueryObject(newQuery, conditionList);
      WhereCondition newCondition =
          new WhereCondition(oldCondition.getColumnName(), newQueryObject, oldCondition.getComparator(),
              oldCondition.getType(), oldCondition.getLogicOp());
      queryBuilder.getFilterConditionList().set(requiredConditionIdx, newCondition);
    }
  }

  /**
   * Each param NAME must be one of the three policy columns, or RuntimeException is thrown. A
   * single value, after handleDynamicValues, becomes one LONG condition with comparator 0, so
   * VALUES [3] gives 3L. Several values become one list condition with comparator 8, so [1,2]
   * gives [1L,2L]. Empty VALUES falls into the list branch with an empty list.
   */
  private static List<WhereCondition> constructFilterQuery(JSONObject questData) {
    List<WhereCondition> conditionList = new ArrayList<>();

    JSONArray params = questData.getJSONObject("data").getJSONArray("params");
    List<String> columns =
        Arrays.asList("POLICY_TYPE", "POLICY_SEVERITY", "POLICY_CLASS");

    for (int pIdx = 0; pIdx < params.length(); pIdx++) {
      JSONObject param = params.getJSONObject(pIdx);
      String paramName = param.getString("NAME");
      try {
        SqlQueryValidator.isValidColumn(paramName, null, columns);
      } catch (QueryValidationException e) {
        throw new RuntimeException("Failed to form query", e);
      }
      JSONArray paramValues = param.getJSONArray("VALUES");

      if (paramValues.length() == 1) {
        Object value = paramValues.get(0);
        value = handleDynamicValues(value);
        WhereCondition condition = new WhereCondition(paramName, Long.parseLong(value.toString()),
            QueryConstants.getString(0), ObjectType.LONG, 1);
        conditionList.add(condition);
      } else {
        List<Long> valueList = new ArrayList<>();
        for (Object paramValue : paramValues) {
          valueList.add(Long.parseLong(paramValue.toString()));
        }

        WhereCondition condition = new WhereCondition(paramName, valueList,
            QueryConstants.getString(8), ObjectType.LONG, 1);
        conditionList.add(condition);
      }
    }
    return conditionList;
  }

  /**
   * Only these two exact strings are replaced, each by a lookup through DBObjectUtil.getUVHValues
   * on the matching table. Every other value is returned unchanged.
   */
  public static Object handleDynamicValues(Object value) {
    if (value.toString().equals("AsaPolicyType:policy_type_id:4")) {
      return DBObjectUtil.getUVHValues("AsaPolicyType", value.toString());
    } else if (value.toString().equals("AsaPolicyClass:policy_class_id:2")) {
      return DBObjectUtil.getUVHValues("AsaPolicyClass", value.toString());
    }
    return value;
  }

  /**
   * Returns the index of the first QUERY-type condition whose SQL contains statusQuery, or -1 when
   * none does.
   */
  private static int findConditionIndex(QueryBuilderUtil queryBuilder, String statusQuery) {
    List<WhereCondition> filterConditionList = queryBuilder.getFilterConditionList();
    for (int i = 0; i < filterConditionList.size(); i++) {
      WhereCondition condition = filterConditionList.get(i);
      if (condition.getType().equals(ObjectType.QUERY)) {
        QueryObject queryObject = (QueryObject) condition.getValue();
        if (queryObject.getQuery().contains(statusQuery)) {
          return i;
        }
      }
    }
    return -1;
  }

}
