/*
 * Turns JSON filter arrays, whose entries hold COLUMN_NAME, SELECTED_OPERATOR and SELECTED_VALUE,
 * into query conditions. The setFilters entry points check column names, copy the array and pick a
 * handler by view id. Each handler rewrites column names to the table that view joins (and for
 * IS_ENABLED turns the string "1" into a boolean), then hands over to handleDefault, which adds
 * each filter to the QueryBuilderUtil as a filter or where condition. The get...Criteria methods
 * build Criteria objects instead, joining each new condition to the one passed in or built so far
 * with and. ASSET_STATUS is not a table column: handleForInventory and getAssetStatusCriteria turn
 * it into a test for rows in PolicyResourceMapping, and getCriteriaObject skips it.
 */
package com.adventnet.sym.adsm.asa.filter;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryValidationException;
import com.adventnet.sym.adsm.common.server.sql.SqlQueryValidator;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterUtil {
    public static void setFilters(JSONArray filters,  QueryBuilderUtil queryBuilder,  String cvId, boolean useFilterParam) {
        // Validation runs on the raw names before any handler adds a table prefix, and one bad
        // column throws before any condition reaches the builder.
        validateFilterColumns(filters);
        // toList turns the nested objects into plain maps and lists, and the constructor wraps
        // them in new JSONObjects, so the handlers' column renames and value rewrites do not reach
        // the caller's array.
        JSONArray filterClone = new JSONArray(filters.toList());
        switch (cvId) {
            case "700101":
            case "700109":
            case "700106":
            case "700103":
            case "700104":
            case "AUDGraphOptions:graph_opt_id:7001022":
            case "AUDGraphOptions:graph_opt_id:7001023":
            case "AUDGraphOptions:graph_opt_id:7001020":
            case "AUDGraphOptions:graph_opt_id:7001024":
            case "AUDGraphOptions:graph_opt_id:7001021":
                handleForPolicy(filterClone, queryBuilder, useFilterParam);
                break;
            case "AUDGraphOptions:graph_opt_id:7004001":
                handleForAssetTrend(filterClone, queryBuilder, useFilterParam);
                break;
            case "7001022":
            case "7001023":
            case "7001020":
                handleForPolicyChart(filterClone, queryBuilder, useFilterParam);
                break;
            case "700010":
                handleForInventoryWidget(filterClone, queryBuilder, useFilterParam);
                break;
            case "700201":
                handleForAlertReport(filterClone, queryBuilder,  useFilterParam);
                break;
            case "700121":
                handleForPolicyExport(filterClone, queryBuilder,  useFilterParam);
                break;
            // Unlisted ids, including the ones the three-argument overload sends with
            // useFilterParam true, keep their column names as given.
            default:
                handleDefault(filterClone, queryBuilder, useFilterParam);
                break;
        }
    }
    /**
     * Each COLUMN_NAME must pass SqlQueryValidator against these five tables or the two extra
     * names; the first failure is rethrown unchecked, so callers need not declare
     * QueryValidationException.
     */
    private static void validateFilterColumns(JSONArray filters){
        List<String> tableList=Arrays.asList("AsaResources", "AsaResourceType", "AsaPolicy", "ASAAlerts", "AsaAssetTrends");
        List<String> extraColumnList= Arrays.asList("IS_VIOLATED", "ASSET_STATUS");
        for(int fIdx=0; fIdx<filters.length(); fIdx++){
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            try {
                SqlQueryValidator.isValidColumn(columnName,tableList,extraColumnList);
            } catch (QueryValidationException e) {
                throw new RuntimeException("Failed to apply filter",e);
            }
        }
    }
    /**
     * Picks the condition kind by view id: the listed ids get filter conditions (useFilterParam
     * true), every other id gets where conditions.
     */
    public static void setFilters(JSONArray filters, QueryBuilderUtil queryBuilder, String cvId){
        switch(cvId){
            case "700101":
            case "700109":
            case "700106":
            case "700103":
            case "700301":
            case "708010":
            case "708011":
            case "708012":
            case "708013":
            case "708014":
            case "708015":
            case "700104":
                setFilters(filters, queryBuilder, cvId, true);
                break;
            default:
                setFilters(filters, queryBuilder, cvId, false);
                break;
        }
    }
    /**
     * One selected value is returned as the element itself, anything else as a List, e.g. ["4"]
     * gives "4" and ["4","7"] gives a two-element list; an empty array gives an empty list.
     */
    private static Object getValue(JSONArray selectedValues) {
        Object value;
        if (selectedValues.length() == 1) {
            value = selectedValues.get(0);
        } else {
            List<Object> valueList = new ArrayList<>();
            for (Object v: selectedValues) {
                valueList.add(v);
            }
            value = valueList;
        }
        return value;
    }
    /**
     * Uses the same codes as getMickeyComparator below, fetched as strings from QueryConstants:
     * operator 2 gives code 1 for one value and 9 for several, any other operator gives 0 or 8. An
     * empty value array counts as several.
     */
    private static String getComparator(int operator, JSONArray selectedValues) {
        String comparator;
        switch (operator) {
            case 2:
                comparator = selectedValues.length() == 1 ? QueryConstants.getString(1):QueryConstants.getString(9);
                break;
            case 1:
            default:
                comparator = selectedValues.length() == 1 ? QueryConstants.getString(0):QueryConstants.getString(8);
                break;
        }
        return comparator;
    }
    private static void handleDefault(JSONArray filters, QueryBuilderUtil queryBuilder, boolean useFilterParam) {
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            // TODO: Remove Hard Coding of operators
            int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
            JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
            String comparator = getComparator(operator,selectedValues);
            Object value = getValue(selectedValues);
            // Only a Boolean value is typed BOOLEAN; single strings and value lists are all passed
            // as LONG.
            if(useFilterParam) {
                if (value instanceof Boolean) {
                    queryBuilder.addFilterCondition(columnName, value, comparator, QueryBuilderUtil.ObjectType.BOOLEAN, 1);
                } else {
                    queryBuilder.addFilterCondition(columnName, value, comparator, QueryBuilderUtil.ObjectType.LONG, 1);
                }
            }else{
                if (value instanceof Boolean) {
                    queryBuilder.addWhereCondition(columnName, value, comparator, QueryBuilderUtil.ObjectType.BOOLEAN, 1);
                } else {
                    queryBuilder.addWhereCondition(columnName, value, comparator, QueryBuilderUtil.ObjectType.LONG, 1);
                }
            }
        }
    }
    private static void handleForPolicy(JSONArray filters, QueryBuilderUtil queryBuilder, boolean useFilterParam) {
        String tablePrefix = "AsaPolicy.";
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            // IS_VIOLATED is left unqualified, so handleDefault passes it on bare.
            if (!columnName.equals("IS_VIOLATED")) {
                if (!columnName.startsWith(tablePrefix)) {
                    // SERVICE_ID is matched ignoring case and qualified with AsaResourceType; any
                    // other name without the AsaPolicy. prefix gets it, e.g. "IS_ENABLED" becomes
                    // "AsaPolicy.IS_ENABLED".
                    if (columnName.equalsIgnoreCase("SERVICE_ID")) {
                        columnName = "AsaResourceType." +  columnName;
                    } else {
                        columnName = tablePrefix + columnName;
                    }
                }
                filter.put("COLUMN_NAME", columnName);
                // Boolean values arrive as strings ("1" means true)
                if(columnName.equalsIgnoreCase("AsaPolicy.IS_ENABLED")){
                    handleBooleanValues(filter);
                }
            }
        }
        // Runs after every name is rewritten, so the Boolean values set above reach handleDefault
        // and are typed BOOLEAN.
        handleDefault(filters, queryBuilder, useFilterParam);
    }
    /**
     * Only index 0 is replaced: the string "1" becomes true and any other value, including a
     * non-string 1, becomes false. An empty SELECTED_VALUE makes get(0) throw JSONException.
     */
    private static void handleBooleanValues(JSONObject filter) {
        JSONArray selectedValues=filter.getJSONArray("SELECTED_VALUE");
        Object value=selectedValues.get(0);
        selectedValues.put(0,value.equals("1"));
    }
    private static void handleForAssetTrend(JSONArray filters, QueryBuilderUtil queryBuilderUtil,  boolean useFilterParam) {
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            // Only these three AsaResources columns are moved to the tables the asset trend query
            // uses; any other name is passed on unchanged.
            switch (columnName) {
                case "AsaResources.RESOURCE_TYPE_ID":
                    columnName = "AsaResourceType.RESOURCE_TYPE_ID";
                    filter.put("COLUMN_NAME", columnName);
                    break;
                case "AsaResources.CLOUD_PROVIDER_ID":
                    columnName = "AsaAssetTrends.CLOUD_PROVIDER_ID";
                    filter.put("COLUMN_NAME", columnName);
                    break;
                case "AsaResources.ACCOUNT_ID":
                    columnName = "AsaAssetTrends.ACCOUNT_ID";
                    filter.put("COLUMN_NAME", columnName);
                    break;
            }
        }
        handleDefault(filters, queryBuilderUtil, useFilterParam);
    }
    /**
     * Unlike handleForPolicy, every name without the prefix, IS_VIOLATED and SERVICE_ID included,
     * is qualified with AsaPolicy.
     */
    public static void handleForPolicyChart(JSONArray filters,QueryBuilderUtil queryBuilderUtil,  boolean useFilterParam) {
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            String tablePrefix = "AsaPolicy.";
            if (!columnName.startsWith(tablePrefix)) {
                columnName = "AsaPolicy." + columnName;
            }
            filter.put("COLUMN_NAME", columnName);
            // Same rewrite as handleBooleanValues: the first value becomes true only if it is the
            // string "1".
            if(columnName.equalsIgnoreCase("AsaPolicy.IS_ENABLED")) {
                JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
                Object value = selectedValues.get(0);
                selectedValues.put(0, value.equals("1"));
            }
        }
        handleDefault(filters, queryBuilderUtil, useFilterParam);
    }
    /**
     * Validates against its own table list and always adds filter conditions, because it has no
     * useFilterParam and does not go through handleDefault.
     */
    public static void handleForInventory(JSONArray filters, QueryBuilderUtil queryBuilder) {
        List<String> tablesWhitelist = Arrays.asList("AsaResources", "AsaCloudProvider", "AsaResourceType");
        for (int fIdx = 0; fIdx < filters.length(); fIdx++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            List<String> extraColumnList = Collections.singletonList("ASSET_STATUS");
            try {
                SqlQueryValidator.isValidColumn(columnName,tablesWhitelist,extraColumnList);
            } catch (QueryValidationException e) {
                throw new RuntimeException("Invalid sort column provided",e);
            }
            int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
            JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
            String comparator = getComparator(operator,selectedValues);
            Object value = getValue(selectedValues);
            // ASSET_STATUS becomes an existence test on PolicyResourceMapping and not a column
            // comparison, so the comparator computed above is not used for it.
            if (columnName.equals("ASSET_STATUS")) {
                // Several values collapse to 0, which matches neither branch below, so no
                // condition is added; a non-numeric single value throws NumberFormatException.
                value = value instanceof List ? 0 : Long.parseLong(value.toString());
                String innerQuery = "( SELECT 1 FROM PolicyResourceMapping WHERE PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID )";
                // Operator 1 with value 1, or operator 2 with value 2, keeps resources that have
                // no PolicyResourceMapping row. The opposite pairs keep mapped ones, and any other
                // operator or value adds nothing.
                if ((operator == 1 && Objects.equals(1L, value)) || (operator == 2 && Objects.equals(2L, value))) {
                    String additionalCriteria = "( NOT EXISTS " + innerQuery + " )";
                    QueryBuilderUtil.QueryObject queryObject = new QueryBuilderUtil.QueryObject(additionalCriteria,null);
                    queryBuilder.addFilterCondition(null, queryObject, null,QueryBuilderUtil.ObjectType.QUERY,1);
                } else if ((operator == 1 && Objects.equals(2L, value)) || (operator == 2 && Objects.equals(1L, value))) {
                    String additionalCriteria = "( EXISTS " + innerQuery + " )";
                    QueryBuilderUtil.QueryObject queryObject = new QueryBuilderUtil.QueryObject(additionalCriteria,null);
                    queryBuilder.addFilterCondition(null, queryObject, null,QueryBuilderUtil.ObjectType.QUERY,1);
                }
            } else {
                queryBuilder.addFilterCondition(columnName, value, comparator, QueryBuilderUtil.ObjectType.LONG, 1);
            }
        }
    }
    /**
     * Every name without the ASAAlerts. prefix gets it before handleDefault runs.
     */
    public static void handleForAlertReport(JSONArray filters, QueryBuilderUtil queryBuilderUtil,  boolean useFilterParam) {
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            String tablePrefix = "ASAAlerts.";
            if (!columnName.startsWith(tablePrefix)) {
                columnName = "ASAAlerts." + columnName;
            }
            filter.put("COLUMN_NAME", columnName);
        }
        handleDefault(filters, queryBuilderUtil, useFilterParam);
    }
    public static void handleForInventoryWidget(JSONArray filters, QueryBuilderUtil queryBuilder, boolean useFilterParam) {
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);

            String columnName = filter.getString("COLUMN_NAME");

            // Splitting the columnName into table and columnName....
            String[] tableColumnPair = columnName.split("\\.");
            if(tableColumnPair.length == 2){
                columnName = tableColumnPair[1];
            }else{
                columnName = tableColumnPair[0];
            }

            filter.put("COLUMN_NAME", columnName);
        }

        handleDefault(filters, queryBuilder, useFilterParam);
    }
    /**
     * Same renaming as handleForPolicy, except SERVICE_ID is matched case-sensitively and
     * IS_ENABLED values are not turned into booleans.
     */
    public static void handleForPolicyExport(JSONArray filters, QueryBuilderUtil queryBuilderUtil,  boolean useFilterParam) {
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            String tablePrefix = "AsaPolicy.";
            if (!columnName.equals("IS_VIOLATED")) {
                if (columnName.equals("SERVICE_ID")) {
                    columnName = "AsaResourceType." +  columnName;
                    filter.put("COLUMN_NAME", columnName);
                }else{
                    if (!columnName.startsWith(tablePrefix)) {
                        columnName = "AsaPolicy." + columnName;
                    }
                    filter.put("COLUMN_NAME", columnName);
                }
            }
        }
        handleDefault(filters, queryBuilderUtil, useFilterParam);
    }
    /**
     * Each param gives one set-match criterion (code 8) on tableAlias.NAME against its VALUES,
     * joined with and to what came before. An empty params array returns the criteria passed in
     * unchanged.
     */
    public static Criteria getQuestCriteria(JSONArray params, Criteria criteria, String tableAlias) {
        for (int pIdx = 0; pIdx < params.length(); pIdx ++) {
            JSONObject paramObj = params.getJSONObject(pIdx);
            String columnName=paramObj.getString("NAME");
            JSONArray values=paramObj.getJSONArray("VALUES");
            Criteria questCrit=new Criteria(Column.getColumn(tableAlias, columnName), values.toList().toArray(), 8);
            criteria=criteria==null?questCrit:criteria.and(questCrit);
        }
        return criteria;
    }

    /**
     * The operator is shifted down by one, so 1 becomes code 0 and 2 becomes code 1. Each value
     * becomes its own criterion, joined with and under code 1 and with or otherwise, and the whole
     * group is then joined to the running criteria with and.
     */
    public static Criteria getFilterCriteria(JSONArray filters, Criteria criteria,String tableAlias) {
        for(int fIdx=0; fIdx<filters.length(); fIdx++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString()) - 1;
            JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
            Criteria selectedCrit=null;
            for(int sIdx=0; sIdx<selectedValues.length(); sIdx++){
                Criteria interCrit=new Criteria(Column.getColumn(tableAlias, columnName), selectedValues.getString(sIdx), operator);
                if(selectedCrit==null){
                    selectedCrit=interCrit;
                }else{
                    selectedCrit=operator==1?selectedCrit.and(interCrit):selectedCrit.or(interCrit);
                }
            }
            criteria=criteria==null?selectedCrit:criteria.and(selectedCrit);
        }
        return criteria;
    }

    public static Criteria getSearchDataCriteria(JSONObject searchData, Criteria criteria ,String tableAlias) {
        Iterator<String> keys=searchData.keys();
        while(keys.hasNext()) {
            String columnName = keys.next();
            // Special characters are escaped before the asterisks are added, so the added
            // wildcards are not escaped. Spaces also turn into wildcards, e.g. "disk full" becomes
            // "*disk*full*".
            String searchCriteria=searchData.optString(columnName);
            if (searchCriteria != null) {
                searchCriteria= EscapeUtil.escINSplChars(searchCriteria);
                searchCriteria = "*" + searchCriteria + "*";
                searchCriteria = searchCriteria.replace(" ", "*");
                if (criteria == null) {
                    criteria = new Criteria(Column.getColumn(tableAlias, columnName), searchCriteria, 2);
                } else {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableAlias, columnName), searchCriteria, 2));
                }
            }
        }
        return criteria;
    }
    /**
     * Validates first, so a bad column throws RuntimeException before any criteria is built;
     * MetaDataException comes only from the data type lookup below.
     */
    public static Criteria getCriteriaObject(JSONArray filters, String tableAlias) throws MetaDataException {
        validateFilterColumns(filters);
        Criteria filterCriteria = null;
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
            JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
            int comparator = getMickeyComparator(operator,selectedValues);
            Object value = getValue(selectedValues);

            String tableName = tableAlias;
            String[] colSplit = columnName.split("\\.");
            // Without an alias a qualified name supplies its own table; with an alias any
            // qualifier is dropped and the alias is used. For example, with a null alias
            // "AsaPolicy.SERVICE_ID" ends up as AsaResourceType.SERVICE_ID through the override
            // below.
            if (tableAlias == null) {  // Meaning the column is qualified with the table Name
                if (colSplit.length == 2) {
                    tableName = colSplit[0];
                    columnName = colSplit[1];
                }
            } else {
                if (colSplit.length == 2) {
                    columnName = colSplit[1];
                }
            }
            // IS_VIOLATED is read from PolicyViolations whatever table or alias was given.
            if(columnName.equals("IS_VIOLATED")){
                tableName="PolicyViolations";
            }
            if(columnName.equals("SERVICE_ID") && "AsaPolicy".equalsIgnoreCase(tableName)){
                tableName="AsaResourceType";
            }

            // ASSET_STATUS is skipped here; getAssetStatusCriteria builds its condition
            // separately.
            if (!columnName.equals("ASSET_STATUS")) {
                Column column = Column.getColumn(tableName, columnName);

                Criteria criteria;
                // Set comparators need a long array, so a missing column data type is filled from
                // table metadata and each value is parsed, e.g. ["5","7"] gives {5, 7}; a
                // non-numeric value throws NumberFormatException.
                if (comparator == 8 || comparator == 9) {
                    if (column.getDataType() == null) {
                        column.setDataType(MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(columnName).getDataType());
                    }
                    List<?> valueList = (List<?>) value;
                    long[] ids = new long[valueList.size()];
                    int idx = 0;
                    for (Object id : valueList) {
                        ids[idx++] = Long.parseLong(id.toString());
                    }
                    criteria = new Criteria(column, ids, comparator);
                } else {
                    criteria = new Criteria(column, value, comparator);
                }
                filterCriteria = filterCriteria == null ? criteria : filterCriteria.and(criteria);
            }
        }
        return filterCriteria;
    }
    /**
     * Returns on the first ASSET_STATUS filter whose operator and value match a branch, or null if
     * none does. It keys on the same pairs as handleForInventory, but as a set test of
     * AsaResources.UNIQUE_ID against every RESOURCE_ID in PolicyResourceMapping.
     */
    public static Criteria getAssetStatusCriteria(JSONArray filters) {
        Criteria criteria = null;
        for (int fIdx = 0; fIdx < filters.length(); fIdx ++) {
            JSONObject filter = filters.getJSONObject(fIdx);
            String columnName = filter.getString("COLUMN_NAME");
            if (columnName.equals("ASSET_STATUS")) {
                int operator = Integer.parseInt(filter.get("SELECTED_OPERATOR").toString());
                JSONArray selectedValues = filter.getJSONArray("SELECTED_VALUE");
                Object value = getValue(selectedValues);
                // Several values become 0 and match neither branch, so such a filter is passed
                // over and the loop goes on.
                value = value instanceof List ? 0 : Long.parseLong(value.toString());
                SelectQuery innerQuery=new SelectQueryImpl(Table.getTable("PolicyResourceMapping"));
                innerQuery.addSelectColumn(Column.getColumn("PolicyResourceMapping","RESOURCE_ID"));
                DerivedColumn mappingColumn =new DerivedColumn("MapCol",innerQuery);
                if ((operator == 1 && Objects.equals(1L, value)) || (operator == 2 && Objects.equals(2L, value))) {
                    // Code 9, the negated set form, keeps unmapped resources; code 8 below keeps
                    // mapped ones.
                    criteria=new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"),mappingColumn,9);
                    return criteria;
                } else if ((operator == 1 && Objects.equals(2L, value)) || (operator == 2 && Objects.equals(1L, value))) {
                    criteria=new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"),mappingColumn,8);
                    return criteria;
                }

            }
        }
        return criteria;
    }
    // Maps the filter operator to a criteria comparator: 2 is "not equal", anything else "equal"; lists use the set form
    private static int getMickeyComparator(int operator, JSONArray selectedValues) {
        switch (operator) {
            case 2:
                return selectedValues.length() == 1 ? 1 : 9;
            case 1:
            default:
                return selectedValues.length() == 1 ? 0 : 8;
        }
    }
}
