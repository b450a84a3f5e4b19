/*
 * Builds and adjusts SelectQuery objects for exporting custom-view data. addSelectColumns chooses
 * which view columns to select, with per-view rules for views 700200, 700201 and 700012. The other
 * helpers add joins, AND in criteria, validate and apply sorting, and build criteria typed by the
 * column's data type. isSortColumnInSelect writes a sortBy value in the exact "alias-column" or
 * "column" form that setOrderBy later parses, so it should run first when sortBy is not otherwise
 * set.
 */
package com.adventnet.sym.adsm.asa.utils;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryValidationException;
import com.adventnet.sym.adsm.common.server.sql.SqlQueryValidator;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportUtil.class);

    public static void addSelectColumns(String cvId, SelectQuery query) {
        // Resolves the view's generated id from the key "AUDCVConfig:CV_ID:" followed by cvId.
        // Each column map must have non-null VIEWNAME, BGCOLUMN and COLUMNALIAS values, since they
        // are read with toString.
        Long cvIdGenValue = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:CV_ID:" + cvId);

        ArrayList<?> columns = AUDCustomViewAPI.getInstance().getAllColumns(cvIdGenValue);
        for (Object column : columns) {
            HashMap<?, ?> columnMap = (HashMap<?, ?>) column;
            // For view 700200, only columns whose VIEWNAME is isData or isCheckBox, in any case,
            // get past this check. All others are skipped.
            if (cvId.equals("700200") && !columnMap.get("VIEWNAME").toString().equalsIgnoreCase("isData")) {
                String viewName = columnMap.get("VIEWNAME").toString();
                if(viewName.equalsIgnoreCase("isData") || viewName.equalsIgnoreCase("isCheckBox")) {
                	//Do Nothing
                } else {
                    continue;
                }
            }
            // Background columns are dropped, except IS_ENABLED in view 700200 and every
            // background column in view 700201.
            if (Boolean.parseBoolean(columnMap.get("BGCOLUMN").toString()) && isNotException(cvId, columnMap)) {
                continue;
            }
            String columnAlias = columnMap.get("COLUMNALIAS").toString();

            Object table = columnMap.get("TABLEALIAS");
            String tableAlias = null;
            // A blank TABLEALIAS leaves the alias null, except in view 700201: there
            // REMEDIATION_STEPS maps to AsaPolicy and every other column maps to ASAAlerts.
            if (table != null && !table.toString().isEmpty()) {
                tableAlias = table.toString();
            } else if (cvId.equals("700201")) {
                tableAlias = columnAlias.equalsIgnoreCase("REMEDIATION_STEPS")
                        ? "AsaPolicy"
                        : "ASAAlerts";
            }
            // In view 700012, a missing alias or AsaPolicy is replaced by PoliciesPRM. For
            // example, an unaliased column X is selected as PoliciesPRM.X.
            if (cvId.equals("700012")) {
                if (tableAlias == null || tableAlias.isEmpty() || tableAlias.equals("AsaPolicy")) {
                    tableAlias = "PoliciesPRM";
                }
            }
            query.addSelectColumn(Column.getColumn(tableAlias, columnAlias));
        }
    }

    /**
     * Returns true when a background column should be skipped. It returns false only for
     * IS_ENABLED in view 700200 and for any column in view 700201.
     */
    private static boolean isNotException(String cvId, HashMap<?, ?> columnMap) {
        if (cvId.equals("700200")) {
            String columnAlias = columnMap.get("COLUMNALIAS").toString();
            return !columnAlias.equals("IS_ENABLED");
        }
        if(cvId.equals("700201")) {
        	return false;
        }
        return true;
    }

    public static void setCriteria(SelectQuery query, Criteria newCriteria) {
        Criteria criteria = query.getCriteria();
        // A query without criteria takes the new one as is; otherwise the new criteria are ANDed
        // onto the existing ones.
        criteria = criteria == null ? newCriteria : criteria.and(newCriteria);
        query.setCriteria(criteria);
    }

    /**
     * sortBy is "TABLE-COLUMN" or "COLUMN". "ASAAlerts-SEVERITY" sorts on SEVERITY under alias
     * ASAAlerts, unless tableName is given, which always wins. "-SEVERITY" or a value with three
     * parts leaves the alias null. Any sortOrder other than asc, in any case, sorts descending.
     */
    public static void setOrderBy(JSONObject additionalParams, SelectQuery query, String tableName) {
        String sortBy = additionalParams.getString("sortBy");
        String[] values = sortBy.split("-");
        String sortColumn = values.length == 1 ? values[0] : values[1];

        boolean isAsc = additionalParams.getString("sortOrder").equalsIgnoreCase("asc");
        String tableAlias =  tableName != null ? tableName : (values.length == 2 && !values[0].isEmpty() ? values[0] : null);
        // Validation runs before the sort column is added, so an invalid column throws before the
        // query changes.
        validateColumn(additionalParams, sortColumn);
        if (tableAlias == null) {
            query.addSortColumn(new SortColumn(new Column(null, sortColumn), isAsc));
        } else {
            query.addSortColumn(new SortColumn(tableAlias, sortColumn, isAsc));
        }
    }

    /**
     * Validation happens only when columnAliasList is present. The sort column is then checked
     * against that list, and a QueryValidationException is rethrown unchecked.
     */
    private static void validateColumn(JSONObject additionalParams, String sortColumn) {
        JSONArray array = additionalParams.optJSONArray("columnAliasList");
        if (array != null) {
            List<String> whiteListColumn = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                whiteListColumn.add(array.getString(i));
            }
            try {
                SqlQueryValidator.isValidColumn(sortColumn, null, whiteListColumn, false);
            } catch (QueryValidationException e) {
                throw new RuntimeException("Invalid sort column provided", e);
            }
        }
    }

    public static void createJoin(SelectQuery query, String lTable, String rTable, String lColumn, String rColumn,
            int joinType) {
        Join join = new Join(lTable, rTable, new String[] { lColumn }, new String[] { rColumn }, joinType);
        query.addJoin(join);
    }

    public static void createJoin(SelectQuery query, Table lTable, Table rTable, String lColumn, String rColumn,
            int joinType) {
        Join join = new Join(lTable, rTable, new String[] { lColumn }, new String[] { rColumn }, joinType);
        query.addJoin(join);
    }

    public static void createJoin(SelectQuery query, String lTable, String rTable, String[] lColumns, String[] rColumns,
            int joinType) {
        Join join = new Join(lTable, rTable, lColumns, rColumns, joinType);
        query.addJoin(join);
    }

    /**
     * Finds the first select column whose column name, or alias when the name is null, matches
     * sortColumn in any case. It stores its sortBy, prefixed by the table alias unless that alias
     * is null or the literal string "null". Returns false, and leaves sortBy unchanged, when
     * nothing matches.
     */
    public static boolean isSortColumnInSelect(JSONObject tabInputParams, SelectQuery query) {
        String sortColumn = tabInputParams.getString("sortColumn");
        for (Column column : query.getSelectColumns()) {
            String name =
                column.getColumnName() != null ? column.getColumnName() : column.getColumnAlias();
            if (name.equalsIgnoreCase(sortColumn)) {
                String sortBy;
                if(column.getTableAlias() != null && !column.getTableAlias().equals("null")) {
                    sortBy = column.getTableAlias() + "-" + name;
                } else {
                    sortBy = name;
                }
                
                tabInputParams.put("sortBy", sortBy);
                return true;
            }
        }
        return false;
    }

    /**
     * The column's own data type is used first, then the table metadata. If the metadata lookup
     * fails, the type stays null and the string branch applies.
     */
    public static Criteria getDataTypeSpecificCriteria(Column column, String tableAlias,
            String columnAlias, JSONObject searchData) {

        Criteria criteria;

        String dataType = column.getDataType();

        if (dataType == null) {
            try {
                dataType = MetaDataUtil.getTableDefinitionByName(tableAlias)
                    .getColumnDefinitionByName(columnAlias).getDataType();
            } catch (Exception e) {
                LOGGER.error("Cannot get datatype for column : " + columnAlias, e);
            }
        }

        Object searchValue = searchData.get(columnAlias);

        // BIGINT, INTEGER and BOOLEAN values give an exact-match criteria. For example, "3" on an
        // INTEGER column gives value 3 with condition 0. A non-numeric value for a numeric type
        // throws NumberFormatException. For BOOLEAN, anything but "true", in any case, becomes
        // false.
        if ("BIGINT".equals(dataType)) {
            Long value = Long.parseLong(searchValue.toString());
            criteria = new Criteria(column, value, 0);
        } else if ("INTEGER".equals(dataType)) {
            Integer value = Integer.parseInt(searchValue.toString());
            criteria = new Criteria(column, value, 0);
        } else if ("BOOLEAN".equals(dataType)) {
            Boolean value = Boolean.parseBoolean(searchValue.toString());
            criteria = new Criteria(column, value, 0);
        }else {
            // Every other type wraps the value in asterisks, so "adm" becomes "*adm*" with
            // condition 2.
            String value = "*" + searchData.get(columnAlias).toString() + "*";
            criteria = new Criteria(column, value, 2);
        }

        return criteria;
    }
}
