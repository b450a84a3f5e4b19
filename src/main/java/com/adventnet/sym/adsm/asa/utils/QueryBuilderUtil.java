/*
 * Fills named placeholders in an SQL template string (${ORDER_BY}, ${LIMIT}, ${TOPVAL}, ${ROWNUM},
 * ${ALERT_FILTER}, ${FILTER}, ${SCRITERIA} and ${COLUMNS}) and records the value for every "?" it
 * writes in valuesList, which QueryExecutorUtil then binds by position. Callers set ordering,
 * paging, columns and the three condition lists, call setColumnsValidated, and then call
 * buildQuery, which rewrites the query field in place in a fixed order. Values are appended as
 * each step runs: alert filters first, then filters, then where conditions. The template must
 * place those placeholders in that same order for the parameter indexes to match. WhereCondition
 * holds one condition, and QueryObject carries an already built subquery with its own values so it
 * can be nested as a condition.
 */
package com.adventnet.sym.adsm.asa.utils;

import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class QueryBuilderUtil
{
    private final List< WhereCondition > whereConditionList;
    /**
     * Bind values in the order their "?" markers are emitted; each apply step appends to this list
     * and nothing removes entries.
     */
    private final List< Pair< Object, ObjectType > > valuesList;
    /**
     * Formed again for every ${ALERT_FILTER} occurrence, so each occurrence gets its own copy of
     * these values.
     */
    private final List< WhereCondition> alertFilterConditionList;
    private final List< WhereCondition> filterConditionList;
    /**
     * Template text that each apply step overwrites; once buildQuery returns it holds the final
     * SQL.
     */
    private String query;
    private String sortColumn;
    private String sortOrder;
    /**
     * Page size; 0 or less means no paging at all.
     */
    private int limit;
    /**
     * 1-based start row: 1 or less starts at the first row, while 21 skips 20 rows.
     */
    private int offset;
    private List<String> columnsList;

    /**
     * Each wildcard is paired by index with its escaped form; PostgreSQL escapes with a backslash,
     * so '%' becomes \% and a backslash is doubled.
     */
    private final char[] pgLikeWildCards        = { '_', '%', '\\' };
    private final String[] pgLikeWildcardsReplace     = { "\\_", "\\%", "\\\\" };
    /**
     * SQL Server escapes by bracketing, so '%' becomes [%] and a literal '[' becomes [[].
     */
    private final char[] mssqlLikeWildcards     = { '_', '%', '[' };
    private final String[] mssqlLikeWildcardsReplace   = { "[_]", "[%]", "[[]" };

    /**
     * Must be set through setColumnsValidated, or buildQuery throws.
     */
    private boolean isColumnsValidated = false;

    public QueryBuilderUtil(String query)
    {
        this.whereConditionList = new ArrayList<>();
        this.valuesList = new ArrayList<>();
        this.alertFilterConditionList = new ArrayList<>();
        this.filterConditionList = new ArrayList<>();
        this.columnsList = new ArrayList<>();
        this.query = query;
    }

    /**
     * The name picks the paging syntax and LIKE escaping; it is compared case-insensitively with
     * "postgres" and "mssql".
     */
    private String getDB()
    {
        return CommonUtil.getDBServerName();
    }

    /**
     * The column text goes into the SQL as given; the SQL Server paging path also needs it set,
     * because it strips any table prefix from it.
     */
    public void setOrderBy(String orderColumn, boolean isAscending){
        this.sortColumn = orderColumn;
        this.sortOrder = isAscending ? "ASC" :"DESC" ;
    }

    /**
     * range becomes the page size and startFrom the 1-based start row; see applyLimit.
     */
    public void setRangeAndStart(int range,int startFrom){
        this.limit = range;
        this.offset = startFrom;
    }

    /**
     * The list is stored as given, so later changes by the caller affect the query; an empty list
     * leaves ${COLUMNS} in place.
     */
    public void setColumns(List<String> columns)
    {
        this.columnsList = columns;
    }

    /**
     * logicalOperator is WhereCondition.AND or OR and joins this condition to the one before it;
     * it is ignored for the first condition.
     */
    public void addWhereCondition(String columnName, Object value,
                                  String comparator, ObjectType type,
                                  int logicalOperator)
    {
        WhereCondition condition = new WhereCondition(columnName, value,
                comparator, type, logicalOperator);
        whereConditionList.add(condition);
    }

    public void addFilterCondition(String columnName, Object value,
                                  String comparator, ObjectType type,
                                  int logicalOperator)
    {
        WhereCondition condition = new WhereCondition(columnName, value,
                comparator, type, logicalOperator);
        filterConditionList.add(condition);
    }

    public void addAlertFilterCondition(String columnName, Object value,
                                  String comparator, ObjectType type,
                                  int logicalOperator)
    {
        WhereCondition condition = new WhereCondition(columnName, value,
                comparator, type, logicalOperator);
        alertFilterConditionList.add(condition);
    }

    public List< WhereCondition > getFilterConditionList()
    {
        return filterConditionList;
    }

    /**
     * Appends the given conditions to the where list; the passed list itself is not kept.
     */
    public void addWhereCondition(List< WhereCondition > whereConditions)
    {
        whereConditionList.addAll(whereConditions);
    }

    /**
     * Returns the live list, which is complete only after buildQuery has run.
     */
    public List< Pair< Object, ObjectType > > getValuesList()
    {
        return valuesList;
    }

    /**
     * Fills every ${ORDER_BY} with the stored sort, or removes the placeholder when setOrderBy was
     * never called.
     */
    private void applyOrderBy(){
        if(sortColumn != null && sortOrder != null){
            String orderByClause = getOrderByClause();
            query = query.replace("${ORDER_BY}",orderByClause);
        }
        else{
            query = query.replace("${ORDER_BY}","");
        }
    }

    /**
     * Same as above but with an explicit column; used for the outer ordering of the SQL Server
     * paging wrapper.
     */
    private void applyOrderBy(String sortColumn, String sortOrder){
        if(sortColumn != null && sortOrder != null){
            String orderByClause = getOrderByClause(sortColumn, sortOrder);
            query = query.replace("${ORDER_BY}",orderByClause);
        }
        else{
            query = query.replace("${ORDER_BY}","");
        }
    }

    private String getOrderByClause(){
        return "ORDER BY " + sortColumn + " " + sortOrder;
    }

    private String getOrderByClause(String sortColumn, String sortOrder){
        return "ORDER BY " + sortColumn + " " + sortOrder;
    }

    //Apply Limit with Offset
    //Applying for MSSQL and postgres with two different modes
    private void applyLimit()
    {
        // PostgreSQL uses LIMIT/OFFSET with the offset converted from 1-based, so range 10 and
        // start 21 give LIMIT 10 OFFSET 20; ${TOPVAL} and ${ROWNUM} are dropped.
        String currentDB = getDB();
        if("postgres".equalsIgnoreCase(currentDB))
        {
            if(limit > 0)
            {
                String limitClause = "LIMIT "+limit;
                if(offset > 1)
                {
                    limitClause+=" OFFSET "+(offset-1);
                }
                this.query = query.replace("${LIMIT}", limitClause);
            }
            else
            {
                this.query = query.replace("${LIMIT}", "");
            }
            this.query = query.replace("${TOPVAL}", "");
            this.query = query.replace("${ROWNUM}", "");
        }
        else if("mssql".equalsIgnoreCase(currentDB))
        {
            if (limit > 0)
            {
                // Paging past row 1 on SQL Server uses a ROW_NUMBER wrapper, built only when the
                // template has both ${TOPVAL} and ${ROWNUM}.
                if (offset > 1)
                {
                    if (query.contains("${TOPVAL}") && query.contains("${ROWNUM}")) {
                        this.query = wrapQueryWithTopAndRowNum(query, limit, offset);
                        // The outer query sees the inner columns through the alias OrigQuery, so
                        // "t.name" becomes "OrigQuery.name"; this path needs sortColumn to be set.
                        int dotIdx = sortColumn.indexOf('.');
                        String sortSubString = dotIdx == -1 ? sortColumn : sortColumn.substring(dotIdx + 1);
                        String subQuerySortColumn = "OrigQuery." + sortSubString;
                        // Fills the ${ORDER_BY} that the wrapper leaves at its end; the inner one
                        // was already filled by applyOrderBy.
                        applyOrderBy(subQuerySortColumn, sortOrder);
                    }
                }
                else
                {
                    // First page: TOP n alone is enough, so range 25 gives TOP 25.
                    this.query = query.replace("${TOPVAL}", "TOP " + limit);
                    this.query = query.replace("${ROWNUM}", "");
                }
            } else {
                this.query = query.replace("${TOPVAL}", "");
                this.query = query.replace("${ROWNUM}", "");
            }
            // SQL Server has no LIMIT clause, so this placeholder is always removed.
            this.query = query.replace("${LIMIT}", "");
        }
    }

    //For limit with offset queries
    private String wrapQueryWithTopAndRowNum(String query, int limit, int offset)
    {
        String queryCopy = query;
        String existingOrderBy = getOrderByClause();
        // buildQuery has already run applyOrderBy, so the inner ORDER BY text is known exactly and
        // can be removed here; the same ordering moves into ROW_NUMBER() OVER, so the row numbers
        // follow the sort.
        queryCopy = queryCopy.replace(existingOrderBy, "");
        String rowNumClause = ", ROW_NUMBER() OVER ("+getOrderByClause()+") AS RowNum";
        String subQuery = "(" + queryCopy.replace("${ROWNUM}", rowNumClause) + ") AS OrigQuery";
        subQuery = subQuery.replace("${TOPVAL}", "");
        // With limit 10 and offset 21 this gives SELECT TOP 10 * FROM (inner query with RowNum) AS
        // OrigQuery WHERE RowNum >= 21 ${ORDER_BY}, which returns rows 21 to 30.
        String outerQuery = "SELECT TOP " + limit + " * FROM " +subQuery;
        outerQuery += " WHERE RowNum >= " + offset + " ${ORDER_BY}";
        return outerQuery;
    }


    /**
     * Turns conditions into SQL text with "?" markers and appends their bind values to valuesList
     * in the same order; an empty list gives an empty string.
     */
    private String formWhereClause(List< WhereCondition > conditionList)
    {
        StringBuilder conditionBuilder = new StringBuilder();
        for (int i = 0; i < conditionList.size(); i++ )
        {
            WhereCondition condition = conditionList.get(i);
            String columnName = condition.getColumnName();
            Object value = condition.getValue();
            String comparator = condition.getComparator();
            ObjectType type = condition.getType();
            int logicOp = condition.getLogicOp();
            // A condition's operator joins it to the previous one; a value other than AND or OR
            // appends no joiner.
            if ( i > 0 )
            {
                if ( logicOp == WhereCondition.AND )
                {
                    conditionBuilder.append(" AND ");
                }
                else if ( logicOp == WhereCondition.OR )
                {
                    conditionBuilder.append(" OR ");
                }
            }
            // A nested QueryObject is inserted as is, and its own bind values are carried over at
            // this point.
            if ( ObjectType.QUERY.equals(type) )
            {
                QueryObject queryObject = (QueryObject) value;
                conditionBuilder.append(queryObject.query);
                if ( queryObject.valuePairs != null )
                {
                    valuesList.addAll(queryObject.valuePairs);
                }
            }
            else
            {
                conditionBuilder.append("(").append(columnName).append(" ").append(comparator).append(" ");
                // For the comparators QueryConstants.getString(8) and getString(9) the value must
                // be a List, and it is expanded to one "?" per element.
                if ( QueryConstants.getString(8).equals(comparator)
                        || QueryConstants.getString(9).equals(comparator) )
                {
                    buildForIn(conditionBuilder, (List< ? >) value);
                }
                else
                {
                    // STRING values have LIKE wildcards escaped for every comparator, before
                    // handleValueForComparator may add its % wrap.
                    if ( type.equals(ObjectType.STRING) )
                    {
                        value = escapeLikeWildCards(value);
                    }
                    value = handleValueForComparator(value, comparator);
                    conditionBuilder.append('?');
                }
                conditionBuilder.append(")");
            }
            // Values are recorded after the text, so their order matches the markers; each element
            // of a list value becomes its own pair with the condition's type.
            if (!ObjectType.QUERY.equals(type)) {
                if ( QueryConstants.getString(8).equals(comparator)
                        || QueryConstants.getString(9).equals(comparator) )
                {
                    List< ? > inValues = (List< ? >) value;
                    for (Object v : inValues) {
                        Pair<Object, ObjectType> pair = new ImmutablePair<>(v, type);
                        valuesList.add(pair);
                    }
                }else {
                    Pair<Object, ObjectType> pair = new ImmutablePair<>(value, type);
                    valuesList.add(pair);
                }
            }
        }
        return conditionBuilder.toString();
    }

    /**
     * A database other than postgres or mssql gets the value back unchanged.
     */
    private Object escapeLikeWildCards(Object value)
    {
        if("postgres".equalsIgnoreCase(getDB()))
        {
            return EscapeUtil.replaceChar(value, pgLikeWildCards, pgLikeWildcardsReplace);
        }
        if ("mssql".equalsIgnoreCase(getDB()))
        {
            return EscapeUtil.replaceChar(value, mssqlLikeWildcards, mssqlLikeWildcardsReplace);
        }
        return value;
    }

    /**
     * Three values give (?,?,?); an empty list gives ().
     */
    private void buildForIn(StringBuilder conditionBuilder, List< ? > inValues)
    {
        conditionBuilder.append("(");
        for (int idx = 0; idx < inValues.size(); idx++) {
            conditionBuilder.append('?');
            if (idx != inValues.size() - 1) {
                conditionBuilder.append(",");
            }
        }
        conditionBuilder.append(")");
    }

    /**
     * Only the comparator QueryConstants.getString(2) changes the value, so "abc" becomes "%abc%";
     * all others pass it through.
     */
    private Object handleValueForComparator(Object value, String comparator)
    {
        if (QueryConstants.getString(2).equals(comparator))
        {
            value = "%" + value + "%";
        }
        return value;
    }

    /**
     * Fills every ${SCRITERIA} with the where conditions, or with 1=1 when there are none.
     */
    private void applyWhere()
    {
        String whereCondition = formWhereClause(whereConditionList);
        replaceCondition(whereCondition,"${SCRITERIA}", true);

    }

    private void applyFilter()
    {
        String filterCondition = formWhereClause(filterConditionList);
        replaceCondition(filterCondition,"${FILTER}", true);

    }

    /**
     * Each pass fills only the first ${ALERT_FILTER} and forms the clause again, so two
     * occurrences add the alert values twice, once for each set of markers.
     */
    private void applyAlertFilter()
    {
        while (query.contains("${ALERT_FILTER}"))
        {
            String filterCondition = formWhereClause(alertFilterConditionList);
            replaceCondition(filterCondition, "${ALERT_FILTER}", false);
        }
    }

    /**
     * An empty condition becomes 1=1, which keeps the surrounding WHERE or AND text valid.
     * replaceFirst takes a regex, so Pattern.quote shields the $ and braces in the placeholder.
     */
    private void replaceCondition(String conditionQuery, String placeHolder, boolean replaceAll)
    {
        if(conditionQuery.isEmpty()){
            if(!replaceAll){
                this.query = query.replaceFirst(Pattern.quote(placeHolder), "1=1");
            }else{
                this.query = query.replace(placeHolder, "1=1");
            }
        } else {
            if(!replaceAll){
                this.query = query.replaceFirst(Pattern.quote(placeHolder), conditionQuery);
            }else{
                this.query = query.replace(placeHolder, conditionQuery);
            }
        }
    }

    /**
     * Joins the columns with ", " and deletes the trailing separator, so [a, b] becomes "a, b"; an
     * empty list leaves ${COLUMNS} untouched.
     */
    private void applyColumns()
    {
        if (columnsList.isEmpty())
        {
            return;
        }

        StringBuilder columnValues = new StringBuilder();
        for (String column : columnsList)
        {
            columnValues.append(column).append(", ");
        }
        columnValues.delete(columnValues.length() - 2, columnValues.length());
        this.query = query.replace("${COLUMNS}", columnValues.toString());

    }
    public void setColumnsValidated() {
        this.isColumnsValidated = true;
    }
    /**
     * The steps run in this order: paging must follow ordering because the wrapper reuses the
     * ORDER BY text. Call this once, since a second call would append the condition values again.
     */
    public String buildQuery(){

        if(!isColumnsValidated) {
            throw new RuntimeException("Check whether all the columns are validated for SQL injection and set validated flag using setColumnsValidated()");
        }
        applyOrderBy();
        applyLimit();
        applyAlertFilter();
        applyFilter();
        applyWhere();
        applyColumns();
        return query;
    }


    /**
     * Tells QueryExecutorUtil how to bind a value; QUERY marks a condition whose value is a
     * QueryObject.
     */
    public enum ObjectType
    {
        INT,
        LONG,
        STRING,
        BOOLEAN,
        QUERY
    }

    /**
     * An immutable condition whose value is a List for the list comparators and a QueryObject for
     * type QUERY.
     */
    public static class WhereCondition
    {
        public static final int AND = 0x01;
        public static final int OR = 0x02;

        private final String columnName;
        private final Object value;
        private final String comparator;
        private final ObjectType type;
        private final int logicOp;

        public WhereCondition(String columnName, Object value, String comparator, ObjectType type, int logicOp)
        {

            this.columnName = columnName;
            this.value = value;
            this.comparator = comparator;
            this.type = type;
            this.logicOp = logicOp;
        }

        public String getColumnName()
        {
            return columnName;
        }

        public Object getValue()
        {
            return value;
        }

        public String getComparator()
        {
            return comparator;
        }

        public int getLogicOp()
        {
            return logicOp;
        }

        public ObjectType getType()
        {
            return type;
        }
    }

    /**
     * formWhereClause reads valuePairs directly, and it may be null.
     */
    public static class QueryObject
    {
        private final String query;
        private final List< Pair< Object, ObjectType > > valuePairs;

        public QueryObject(String query, List< Pair< Object, ObjectType > > valuePairs)
        {
            this.query = query;
            this.valuePairs = valuePairs;
        }

        public String getQuery()
        {
            return query;
        }
    }

    /**
     * Builds a subquery from a template's ${SCRITERIA} and returns it with its bind values, ready
     * to use as a QUERY condition. No sort or range is set, so on postgres and mssql the ordering
     * and paging placeholders are blanked.
     */
    public static QueryObject getAsQueryObject(String query, List<WhereCondition> conditionList) {
        QueryBuilderUtil queryBuilderUtil = new QueryBuilderUtil(query);
        queryBuilderUtil.addWhereCondition(conditionList);
        queryBuilderUtil.setColumnsValidated();
        return new QueryObject(queryBuilderUtil.buildQuery(), queryBuilderUtil.getValuesList());
    }

}
