/*
 * Serves filter definitions and their selectable values for pages backed by the PageFilter tables.
 * getFilters resolves a filter group, loads the group's filters, operator mappings and operators
 * in one joined query, and nests each filter's operators under it. getValuesForFilter reads a
 * filter's stored SQL_QUERY and produces the selectable values either by running it as SQL or by
 * parsing it as a static list.
 */
package com.adventnet.sym.adsm.asa.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMFilterAPI {

    /**
     * Result-map keys for filter values; the stored SELECT queries must return columns with these
     * names.
     */
    public static final String PROPERTY_NAME = "PROPERTY_NAME";
    public static final String UNIQUE_ID = "UNIQUE_ID";


    /**
     * filterGroupId is resolved to its generated id before querying. Rows are sorted by group
     * UNIQUE_ID and then OPERATOR_ID. A DataAccessException during conversion is rethrown as a
     * RuntimeException.
     */
    public static JSONArray getFilters(String filterGroupId, AdventNetResourceBundle rb) {
        Long genValue= DBObjectUtil.getUVHValues("PageFilterGroup", filterGroupId);

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PageFilterGroup"));
        selectQuery.addSelectColumn(new Column("PageFilterGroup", "*"));
        selectQuery.addSelectColumn(new Column("PageFilter", "*"));
        selectQuery.addSelectColumn(new Column("PageFilterOperator", "*"));
        selectQuery.addSelectColumn(new Column("PageFilterOperatorMapping", "*"));
        Criteria groupCriteria = new Criteria(new Column("PageFilterGroup", "FILTER_GROUP_ID"), genValue, 0);
        Join filterJoin = new Join("PageFilterGroup", "PageFilter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2);
        Join filterOperatorMapJoin = new Join("PageFilter", "PageFilterOperatorMapping", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2);
        Join operatorJoin = new Join("PageFilterOperatorMapping", "PageFilterOperator", new String[]{"OPERATOR_ID"}, new String[]{"OPERATOR_ID"}, 2);
        selectQuery.addJoin(filterJoin);
        selectQuery.addJoin(filterOperatorMapJoin);
        selectQuery.addJoin(operatorJoin);
        selectQuery.setCriteria(groupCriteria);
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("PageFilterGroup", "UNIQUE_ID"), true));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("PageFilterOperatorMapping", "OPERATOR_ID"), true));
        DataObject dataObject = AsaDOUtil.getDataObjectByQuery(selectQuery);
        try {
            return formFiltersList(dataObject, rb);
        } catch (DataAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * For each PageFilter row, it scans every mapping row and, for each mapping that belongs to
     * the filter, scans every operator row. The cost grows with filters × mappings × operators,
     * and operators appear in the order of the mapping rows.
     */
    private static JSONArray formFiltersList(DataObject dataObject, AdventNetResourceBundle rb)
            throws DataAccessException {
        JSONArray filterArray = new JSONArray();
        Iterator<?> pageFilterIterator = dataObject.getRows("PageFilter");
        while (pageFilterIterator.hasNext()) {
            Row filterRow = (Row) pageFilterIterator.next();
            JSONObject filterObject = new JSONObject();
            filterObject.put("value", filterRow.getLong("FILTER_ID"));
            filterObject.put("COLUMN_NAME", filterRow.getString("COLUMN_NAME"));
            filterObject.put("name", rb.getString(filterRow.getString("DISPLAY_NAME")));
            filterObject.put("multiple", filterRow.getBoolean("MULTI_SELECT"));
            // The tooltip falls back to the localized display name when DESCRIPTION is null or
            // empty.
            String description = filterRow.getString("DESCRIPTION");
            if (description != null && !description.isEmpty()) {
                description = rb.getString(description);
            } else {
                description = rb.getString(filterRow.getString("DISPLAY_NAME"));
            }
            filterObject.put("tooltip", description);
            JSONArray operatorArray = new JSONArray();
            Iterator<?> pageFilterOperatorMappingIterator = dataObject.getRows("PageFilterOperatorMapping");
            while (pageFilterOperatorMappingIterator.hasNext()) {
                Row mappingRow = (Row) pageFilterOperatorMappingIterator.next();
                // Objects.equals compares the boxed values, so two null ids also count as a match.
                if (Objects.equals(mappingRow.getLong("FILTER_ID"), filterRow.getLong("FILTER_ID"))) {
                    Iterator<?> pageFilterOperatorIterator = dataObject.getRows("PageFilterOperator");
                    while (pageFilterOperatorIterator.hasNext()) {
                        Row operatorRow = (Row) pageFilterOperatorIterator.next();
                        if (Objects.equals(operatorRow.getInt("OPERATOR_ID"), mappingRow.getInt("OPERATOR_ID"))) {
                            JSONObject operatorObject = new JSONObject();
                            operatorObject.put("name", operatorRow.getString("OPERATOR_NAME"));
                            operatorObject.put("value", operatorRow.getInt("OPERATOR_ID"));
                            operatorArray.put(operatorObject);
                        }
                    }
                }
            }
            filterObject.put("operators", operatorArray);
            filterArray.put(filterObject);
        }
        return filterArray;
    }


    /**
     * Returns maps with UNIQUE_ID and PROPERTY_NAME. Values from a SELECT come from the database;
     * values from a static list are strings.
     */
    public static ArrayList<HashMap<String,Object>> getValuesForFilter (Long filterId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PageFilter"));
        selectQuery.addSelectColumn(new Column("PageFilter", "FILTER_ID"));
        selectQuery.addSelectColumn(new Column("PageFilter", "SQL_QUERY"));
        selectQuery.setCriteria(new Criteria(new Column("PageFilter", "FILTER_ID"), filterId, 0));
        DataObject dataObject = AsaDOUtil.getDataObjectByQuery(selectQuery);
        if(dataObject == null){
            throw new RuntimeException("Failed during query execution for filter values");
        }
        Row row = dataObject.getFirstRow("PageFilter");
        String query = row.getString("SQL_QUERY");
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        // The prefix check is case-sensitive, so a query starting with "select" is parsed as a
        // static list.
        if(query.startsWith("SELECT")){
            result = QueryExecutorUtil.executeQuery(query, Arrays.asList(UNIQUE_ID, PROPERTY_NAME), new ArrayList<>());
        }else{
            // Static values stored as comma separated "id:name" pairs
            String[] valPairs = query.split(",");
            for(String valPair : valPairs){
                // The limit of 2 keeps any later colons in the name, so "3:a:b" gives id "3" and
                // name "a:b". An entry with no colon is skipped, and whitespace around the commas
                // is kept, so "1:Low, 2:High" gives ids "1" and " 2".
                String[] v = valPair.split(":", 2);
                HashMap<String,Object> map = new HashMap<>();
                if(v.length == 1){
                    continue;
                }
                map.put(UNIQUE_ID,v[0]);
                map.put(PROPERTY_NAME, v[1]);
                result.add(map);
            }

        }
        return result;
    }

}
