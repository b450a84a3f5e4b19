/*
 * Turns stored SQL templates into runnable report queries by filling their ${...} placeholders in
 * a fixed series of string passes; the templates come from a custom view's AUDSQLQuery row and,
 * for graphs, its AUDGraphOptions row. List, count, compliance and graph entry points each load
 * the template and expand any union sub-queries. Each sub-query runs through getSQLString or the
 * string form of getSQLCountString, which hand off to getSQLCustomString for search criteria,
 * input parameters and per-table expansion; grouping, ordering and paging are then applied. Most
 * entry points finish with replaceFunctionPattern, then getConstructedSQL for resource-bundle
 * text, then objectReplaceString for object lookups. The static patternMap, loaded by
 * updatePatternMap from columnValue, is shared by every instance and read by
 * replaceFunctionPattern. Exceptions are caught and printed, and the method returns whatever text
 * it had built, or null.
 */
package com.adventnet.sym.adsm.common.server.sql.query;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.MetaTableHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Declared abstract; the final methods fix the order in which placeholders are filled, while
 * non-final ones such as getSQLSumString, getSQLCustomString and the three range-value methods can
 * be rewritten by a subclass, and the final pipelines pick up those versions because they call
 * them through this object.
 */
public abstract class DefaultQueryBuilder implements QueryBuilder {

    /**
     * Shared, protected logger; within this class it records only the case where
     * setAdditionalSQLOptions receives an empty properties map.
     */
    protected static Logger logger = Logger.getLogger("ReportLogger");
    /**
     * Resource bundle fetched once when the class loads; getConstructedSQL looks up the key of
     * each matched placeholder in it and puts the bundle text into the query.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Maps each PATTERNREPLACE key to the SQL text that replaceFunctionPattern inserts. It stays
     * null until updatePatternMap runs, and because it is static a reload changes the output of
     * every builder instance at once.
     */
    protected static Properties patternMap = null;
    /**
     * Argument handed to ADAPSQLQueryUtil.getFunctionPattern by updatePatternMap; it starts as
     * null, so its value at the moment updatePatternMap runs decides which pattern set is loaded.
     */
    protected static String columnValue = null;

    /**
     * Builds the row-count query of a custom view. The COUNT_SQL_STRING template is filled either
     * with a union of count sub-queries or with the template itself run through
     * getSQLCustomString. It then goes through the search, function-pattern, bundle, object and
     * time-floor passes, and the result is null when the view has no AUDSQLQuery row or a pass
     * throws.
     */
    @Override
    public final String getSQLCountString(Long cvId, String searchCriteria, HashMap inputParamsMap) {
        String constructedSQL = null;
        String group_by = null;
        // Compliance reports skip the count template altogether: getSQLSumString's text is
        // returned as it is, without any of the later placeholder passes of this method.
        if (inputParamsMap.containsKey("isComplianceReport")) {
            constructedSQL = getSQLSumString(cvId, searchCriteria, inputParamsMap);
        } else {
            // String.replace throws on a null replacement, so missing criteria become the
            // always-true predicate 1=1 before any ${SCRITERIA} is filled.
            if ((searchCriteria == null)) {
                searchCriteria = "1=1";
            }

            try {
                DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
                // Without an AUDSQLQuery row constructedSQL stays null, the first replacement pass
                // below throws, the exception is printed and null is returned.
                if (cvDO.size("AUDSQLQuery") > 0) {
                    Row row = cvDO.getRow("AUDSQLQuery");
                    String sqlString = (String) row.get("COUNT_SQL_STRING");
                    Boolean group_by_used = (Boolean) row.get("GROUPBYUSED");

                    Boolean unionUsed = (Boolean) row.get("UNION_USED");
                    if (unionUsed) {
                        // Each stored count sub-query is expanded on its own by the string
                        // overload of getSQLCountString, and the parts are joined. With
                        // sub-queries A and B the loop first builds " A' " and then appends "UNION
                        // ALL B' ", giving " A' UNION ALL B' ", where A' and B' are the expanded
                        // forms; the separator depends on the entry's list position being above
                        // zero.
                        ArrayList unionQueryList = ADAPSQLQueryUtil.getUnionQueries((Long) row.get("QUERY_ID"), "UNION_COUNT_QUERY", inputParamsMap);
                        String queryString = "";
                        for (Object object : unionQueryList) {
                            if (unionQueryList.indexOf(object) > 0) {
                                queryString += "UNION ALL";
                            }
                            queryString += " ";
                            queryString += getSQLCountString((String) object, searchCriteria, inputParamsMap);
                            queryString += " ";
                        }
                        sqlString = sqlString.replace("${UNION_COUNT_QUERY}", queryString);
                        constructedSQL = sqlString;
                        // The union count template has no use for paging, grouping or column
                        // slots, so ADAPSQLQueryUtil.removeCharSequence deletes them instead of
                        // leaving literal ${...} text in the SQL.
                        constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${GRAPHTOPVAL}", "${GROUP_BY}", "${ORDER_BY}", "${COLUMNS}", "${LIMIT}"});
                    } else {
                        // Without a union the template itself is the count query;
                        // getSQLCustomString, reached through the string overload, fills its
                        // criteria and parameters, expands ${TABLE:...} markers and wraps it in
                        // parentheses.
                        constructedSQL = getSQLCountString(sqlString, searchCriteria, inputParamsMap);
                        // For grouped views the plain COUNT(*) is swapped for the expression
                        // ADAPSQLQueryUtil.getGroupByString builds from the GROUP_BY column; this
                        // takes effect only if the template spells the count exactly as COUNT(*).
                        if (group_by_used) {
                            group_by = ADAPSQLQueryUtil.getGroupByString((String) row.get("GROUP_BY"));
                            constructedSQL = constructedSQL.replace("COUNT(*)", group_by);
                        }
                    }
                }

                // Each pass sees only the text present when it runs, so order matters:
                // ${SCRITERIA} left in the outer template is filled first, and placeholders
                // brought in by a function-pattern value can still be filled by the bundle, object
                // and time-floor passes that follow.
                constructedSQL = replaceSearchString(constructedSQL, searchCriteria);
                constructedSQL = replaceFunctionPattern(constructedSQL);
                constructedSQL = getConstructedSQL(constructedSQL);
                constructedSQL = objectReplaceString(constructedSQL, (String) inputParamsMap.get("domainName"));
                constructedSQL = replaceTimeFloorString(constructedSQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return constructedSQL;
    }

    /**
     * Count query for compliance reports: the ${UNIONQUERY} slot of COUNT_SQL_STRING receives the
     * text ADAPSQLQueryUtil.getSQLUnionQuery builds from the UNION_COUNT_QUERY sub-queries and the
     * criteria. Null comes back when the view has no AUDSQLQuery row or uses no union, and no
     * function-pattern, bundle or object pass runs here.
     */
    @Override
    public String getSQLSumString(Long cvId, String searchCriteria, HashMap inputParamsMap) {
        String constructedSQL = null;
        if (searchCriteria == null) {
            searchCriteria = "1=1";
        }

        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
            if (cvDO.size("AUDSQLQuery") > 0) {
                Row row = cvDO.getRow("AUDSQLQuery");
                String sqlString = (String) row.get("COUNT_SQL_STRING");
                Boolean unionUsed = (Boolean) row.get("UNION_USED");
                if (unionUsed) {
                    String unionQuery = ADAPSQLQueryUtil.getSQLUnionQuery((Long) row.get("QUERY_ID"), "UNION_COUNT_QUERY", inputParamsMap, searchCriteria);
                    sqlString = sqlString.replace("${UNIONQUERY}", unionQuery);
                    constructedSQL = sqlString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * List query for compliance reports, built like getSQLSumString but from SQL_STRING and the
     * UNION_QUERY sub-queries, then paged by replaceComplianceRangeValues. A view without a union
     * yields null.
     */
    @Override
    public String getSQLComplianceString(Long cvId, String searchCriteria, HashMap inputParamsMap) {
        String constructedSQL = null;
        if (searchCriteria == null) {
            searchCriteria = "1=1";
        }

        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
            if (cvDO.size("AUDSQLQuery") > 0) {
                Row row = cvDO.getRow("AUDSQLQuery");
                String sqlString = (String) row.get("SQL_STRING");
                Boolean unionUsed = (Boolean) row.get("UNION_USED");
                if (unionUsed) {
                    String unionQuery = ADAPSQLQueryUtil.getSQLUnionQuery((Long) row.get("QUERY_ID"), "UNION_QUERY", inputParamsMap, searchCriteria);
                    sqlString = sqlString.replace("${UNIONQUERY}", unionQuery);
                    constructedSQL = sqlString;
                    // offset, limit and orderBy are cast to String, so they must be stored in
                    // inputParamsMap as text; limit must be present because
                    // replaceComplianceRangeValues calls a method on it.
                    constructedSQL = replaceComplianceRangeValues(constructedSQL, (String) inputParamsMap.get("offset"), (String) inputParamsMap.get("limit"), (String) inputParamsMap.get("orderBy"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * Count query around a caller-supplied inner query: countSqlString, not the stored union list,
     * is expanded through the string overload and placed in ${UNION_COUNT_QUERY}, and the outer
     * ${SCRITERIA} is filled directly. Unlike the three-argument form it does not rewrite COUNT(*)
     * for grouping and runs no time-floor pass; a view without an AUDSQLQuery row gives null with
     * no exception.
     */
    @Override
    public final String getSQLCountString(Long cvId, String searchCriteria, HashMap inputParamsMap, String countSqlString) {
        String constructedSQL = null;
        if (inputParamsMap.containsKey("isComplianceReport")) {
            constructedSQL = getSQLSumString(cvId, searchCriteria, inputParamsMap);
        } else {
            if ((searchCriteria == null)) {
                searchCriteria = "1=1";
            }

            try {
                DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
                String sqlCountString = null;
                if (cvDO.size("AUDSQLQuery") > 0) {
                    Row row = cvDO.getRow("AUDSQLQuery");
                    String sqlString = (String) row.get("COUNT_SQL_STRING");
                    // searchCriteria has already been defaulted to 1=1, so the inner query and the
                    // outer template receive the same predicate.
                    sqlCountString = getSQLCountString(countSqlString, searchCriteria, inputParamsMap);
                    constructedSQL = sqlString.replace("${UNION_COUNT_QUERY}", sqlCountString);
                    constructedSQL = constructedSQL.replace("${SCRITERIA}", searchCriteria);
                    constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${GRAPHTOPVAL}", "${GROUP_BY}", "${ORDER_BY}", "${COLUMNS}", "${LIMIT}"});
                    constructedSQL = replaceFunctionPattern(constructedSQL);
                    constructedSQL = getConstructedSQL(constructedSQL);
                    constructedSQL = objectReplaceString(constructedSQL, (String) inputParamsMap.get("domainName"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return constructedSQL;
    }

    /**
     * Builds the paged list query of a custom view from SQL_STRING. A union view expands every
     * stored sub-query with the view's columns, pages the whole union, then fills the outer
     * columns, criteria and grouping; a plain view goes through the string overload of
     * getSQLString and is paged with count 0. Both paths end with the function-pattern, bundle,
     * object and time-floor passes.
     */
    @Override
    public final String getSQLString(Long cvId, String searchCriteria, HashMap inputParamsMap, HashMap addionalSQLPropsMap, int count) {
        String constructedSQL = null;
        if (inputParamsMap.containsKey("isComplianceReport")) {
            constructedSQL = getSQLComplianceString(cvId, searchCriteria, inputParamsMap);
        } else {
            try {
                String groupBy = null;
                DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
                if ((searchCriteria == null)) {
                    searchCriteria = "1=1";
                }
                if (cvDO.size("AUDSQLQuery") > 0) {
                    Row row = cvDO.getRow("AUDSQLQuery");
                    // removeUniqueId is optional and read as a Boolean, false when absent; it is
                    // passed on to the ADAPSQLQueryUtil column-list helpers.
                    boolean removeUniqueID = inputParamsMap.get("removeUniqueId") == null ? false : (Boolean) inputParamsMap.get("removeUniqueId");
                    // Function patterns are expanded on the raw template first, so placeholders
                    // that a pattern value brings in are present for the union and column steps
                    // below.
                    constructedSQL = replaceFunctionPattern((String) row.get("SQL_STRING"));
                    Boolean group_by_used = (Boolean) row.get("GROUPBYUSED");
                    if (group_by_used) {
                        groupBy = (String) row.get("GROUP_BY");
                    }
                    Boolean unionUsed = (Boolean) row.get("UNION_USED");
                    if (unionUsed) {
                        Long queryId = (Long) row.get("QUERY_ID");
                        String columnString = "";
                        // getUnionSQLQuery works out its own column list from inputParamsMap, so
                        // the empty columnString passed here does not reach the sub-queries; the
                        // same union text goes into both ${UNION_QUERY} and ${UNION_COUNT_QUERY}.
                        constructedSQL = setUnionSQLQuery(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupBy, queryId, columnString, constructedSQL, "UNION_QUERY");
                        // Paging runs on the whole union statement before the outer columns are
                        // set; count is the known total used to shorten the last page.
                        constructedSQL = setAdditionalSQLOptions(addionalSQLPropsMap, constructedSQL, count);
                        //After building the union query, get the columns for the outer query
                        columnString = inputParamsMap.containsKey("getAllColumns") && "true".equals(inputParamsMap.get("getAllColumns")) ? ADAPSQLQueryUtil.getAllColumnQueryString(cvId, removeUniqueID) : addionalSQLPropsMap.containsKey("requestedColumnQuery") ? (String) addionalSQLPropsMap.get("requestedColumnQuery") : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId, removeUniqueID);
                        // The outer template's ${SCRITERIA} is filled here as well as inside each
                        // sub-query. The column list just chosen follows a fixed priority:
                        // getAllColumns set to the String "true" selects all columns, otherwise a
                        // requestedColumnQuery in the properties map wins, otherwise the visible
                        // columns are used.
                        constructedSQL = constructedSQL.replace("${SCRITERIA}", searchCriteria);
                        // Only the form "${ALIAS}." with its dot is removed, leaving bare column
                        // names in the outer query; an ${ALIAS} without a following dot stays in
                        // the text.
                        constructedSQL = constructedSQL.contains("${ALIAS}") ? constructedSQL.replace("${ALIAS}.", "") : constructedSQL;
                        constructedSQL = constructedSQL.replace("${COLUMNS}", columnString);
                        // formGroupByString fills ${GROUP_BY}, appending the sort column from the
                        // properties map when the group-by text does not already contain it.
                        constructedSQL = formGroupByString(constructedSQL, groupBy, addionalSQLPropsMap);
                    } else {
                        // getAllColumns must be the String "true" to select every column; a
                        // Boolean true fails the equals test. requestedColumnQuery is not checked
                        // here because the string overload of getSQLString applies it itself.
                        String columnString = inputParamsMap.containsKey("getAllColumns") && "true".equals(inputParamsMap.get("getAllColumns")) ? ADAPSQLQueryUtil.getAllColumnQueryString(cvId, removeUniqueID) : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId, removeUniqueID);
                        constructedSQL = getSQLString(constructedSQL, columnString, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupBy);
                        // A count of 0 turns off the last-page shortening in
                        // setAdditionalSQLOptions, whose check requires a count above zero.
                        constructedSQL = setAdditionalSQLOptions(addionalSQLPropsMap, constructedSQL, 0);
                    }
                    // Run again because column lists, sub-queries and group-by text inserted since
                    // the first call can carry PATTERNREPLACE markers of their own.
                    constructedSQL = replaceFunctionPattern(constructedSQL);
                    constructedSQL = getConstructedSQL(constructedSQL);
                    constructedSQL = objectReplaceString(constructedSQL, (String) inputParamsMap.get("domainName"));
                    constructedSQL = replaceTimeFloorString(constructedSQL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return constructedSQL;
    }

    /**
     * Variant of the list query in which the caller supplies the single union sub-query
     * sqlUnionSting. Grouping is filled on the outer template first; the sub-query is expanded
     * with the same groupBy and placed in ${UNION_QUERY}, and paging and outer columns follow.
     * searchCriteria is not defaulted here, and a null value reaches getSQLCustomString, which
     * turns it into 1=1.
     */
    @Override
    public final String getSQLString(Long cvId, String searchCriteria, HashMap inputParamsMap, HashMap addionalSQLPropsMap, String sqlUnionSting, int count) {
        String constructedSQL = null;
        if (inputParamsMap.containsKey("isComplianceReport")) {
            constructedSQL = getSQLComplianceString(cvId, searchCriteria, inputParamsMap);
        } else {
            try {
                String groupBy = null;
                DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
                if (cvDO.size("AUDSQLQuery") > 0) {
                    Row row = cvDO.getRow("AUDSQLQuery");
                    constructedSQL = replaceFunctionPattern((String) row.get("SQL_STRING"));
                    Boolean groupByUsed = (Boolean) row.get("GROUPBYUSED");

                    boolean removeUniqueID = inputParamsMap.get("removeUniqueId") == null ? false : (Boolean) inputParamsMap.get("removeUniqueId");
                    String columnString = inputParamsMap.containsKey("getAllColumns") && "true".equals(inputParamsMap.get("getAllColumns")) ? ADAPSQLQueryUtil.getAllColumnQueryString(cvId, removeUniqueID) : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId, removeUniqueID);

                    if (groupByUsed) {
                        groupBy = (String) row.get("GROUP_BY");
                        constructedSQL = formGroupByString(constructedSQL, groupBy, addionalSQLPropsMap);
                    } else {
                        // A single space replaces ${GROUP_BY} when the view is not grouped, so no
                        // marker text reaches the database.
                        constructedSQL = constructedSQL.replace("${GROUP_BY}", " ");
                    }

                    // The sub-query gets the column list chosen above, which the string overload
                    // may still replace with a requestedColumnQuery.
                    String queryString = getSQLString(sqlUnionSting, columnString, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupBy);
                    constructedSQL = constructedSQL.replace("${UNION_QUERY}", queryString);
                    constructedSQL = setAdditionalSQLOptions(addionalSQLPropsMap, constructedSQL, count);
                    //After building the union query, get the columns for the outer query
                    columnString = inputParamsMap.containsKey("getAllColumns") && "true".equals(inputParamsMap.get("getAllColumns")) ? ADAPSQLQueryUtil.getAllColumnQueryString(cvId, removeUniqueID) : addionalSQLPropsMap.containsKey("requestedColumnQuery") ? (String) addionalSQLPropsMap.get("requestedColumnQuery") : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId, removeUniqueID);
                    // Outer columns are filled only after paging, using the same priority as the
                    // union branch of the five-argument getSQLString.
                    constructedSQL = constructedSQL.replace("${COLUMNS}", columnString);
                    constructedSQL = replaceFunctionPattern(constructedSQL);
                    constructedSQL = getConstructedSQL(constructedSQL);
                    constructedSQL = objectReplaceString(constructedSQL, (String) inputParamsMap.get("domainName"));
                    constructedSQL = replaceTimeFloorString(constructedSQL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return constructedSQL;
    }

    /**
     * Expands one query template in this order: the column list (a requestedColumnQuery in the
     * properties map overrides columnString), function patterns, getSQLCustomString for criteria,
     * parameters and table markers, grouping, and a final function-pattern pass. On an exception
     * the text built up to that point is returned.
     */
    @Override
    public final String getSQLString(String sqlQuery, String columnString, String searchCriteria, HashMap inputParamsMap, HashMap addionalSQLPropsMap, String groupBy) {
        String constructedSQL = null;
        try {
            constructedSQL = sqlQuery;
            columnString = addionalSQLPropsMap.containsKey("requestedColumnQuery") ? (String) addionalSQLPropsMap.get("requestedColumnQuery") : columnString;
            if (constructedSQL.indexOf("${COLUMNS}") != 1) {
                constructedSQL = constructedSQL.replace("${COLUMNS}", columnString);
            }
            constructedSQL = replaceFunctionPattern(constructedSQL);
            constructedSQL = getSQLCustomString(constructedSQL, searchCriteria, inputParamsMap);
            // A null groupBy means ungrouped, and ${GROUP_BY} becomes a single space instead of a
            // GROUP BY clause.
            if (groupBy != null) {
                constructedSQL = formGroupByString(constructedSQL, groupBy, addionalSQLPropsMap);
            } else {
                constructedSQL = constructedSQL.replace("${GROUP_BY}", " ");
            }
            constructedSQL = replaceFunctionPattern(constructedSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * Applies ordering and paging from the properties map, whose keys sortColumn and sortOrder are
     * read as String and startIndex (1-based) and noOfObjects as Integer. An empty map leaves the
     * query unchanged apart from a log entry.
     */
    @Override
    public final String setAdditionalSQLOptions(HashMap addionalSQLPropsMap, String constructedSQL, int count) throws Exception {
        if (!addionalSQLPropsMap.isEmpty()) {
            // Templates without paging slots get " ${ORDER_BY} ${LIMIT}" appended, so the same
            // replacement steps work on every template.
            if (constructedSQL.indexOf("${ORDER_BY}") == -1) {
                constructedSQL = constructedSQL.concat(" ${ORDER_BY} ${LIMIT}");
            }
            String sortColumn = (String) addionalSQLPropsMap.get("sortColumn");
            String sortOrder = (String) addionalSQLPropsMap.get("sortOrder");
            Integer startIndex = (Integer) addionalSQLPropsMap.get("startIndex");
            Integer noOfObjects = (Integer) addionalSQLPropsMap.get("noOfObjects");
            // Full paging needs both sortColumn and noOfObjects; in that branch sortOrder and
            // startIndex must also be set, because sortOrder is compared and startIndex is
            // unboxed.
            if (sortColumn != null && noOfObjects != null) {
                constructedSQL = constructedSQL.replace("${ORDER_BY}", "ORDER BY " + sortColumn + " " + sortOrder);
                // ${CHANGE_ORDER_BY} receives the opposite direction of the requested order; a
                // sortOrder that is neither ASC nor DESC leaves that slot unfilled.
                if (sortOrder.equalsIgnoreCase("DESC")) {
                    constructedSQL = constructedSQL.replace("${CHANGE_ORDER_BY}", "ORDER BY " + sortColumn + " ASC");
                }
                if (sortOrder.equalsIgnoreCase("ASC")) {
                    constructedSQL = constructedSQL.replace("${CHANGE_ORDER_BY}", "ORDER BY " + sortColumn + " DESC");
                }
                // innerTopVal is the last row number of the requested page: startIndex 21 and
                // noOfObjects 10 give 20 + 10 = 30.
                Integer innerTopVal = (startIndex - 1) + noOfObjects;
                // When the known total count falls inside the page, the outer limit is cut to the
                // rows left: count 25 with startIndex 21 and noOfObjects 10 passes 25 < 30, so
                // noOfObjects becomes 25 % 10 = 5.
                if (count > 0 && count < innerTopVal) {
                    noOfObjects = count % noOfObjects;
                }
                // noOfObjects fills the outer limit and innerTopVal the inner one;
                // replaceRangeValues is not final, so a subclass decides the syntax.
                constructedSQL = replaceRangeValues(constructedSQL, noOfObjects.toString(), innerTopVal.toString());
            } else {
                // Without sortColumn or noOfObjects every paging placeholder is removed, and a
                // plain ORDER BY built from sortColumn and sortOrder as they stand is appended to
                // the end.
                constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${ORDER_BY}", "${CHANGE_ORDER_BY}", "${TOPVAL}", "${INNERTOPVAL}", "${LIMIT}", "${INNERLIMIT}"});
                constructedSQL += (" ORDER BY " + sortColumn + " " + sortOrder);
            }
        } else {
            logger.log(Level.INFO, "Empty Addtional SQL Props for mysql & psql, Constucted sql is " + constructedSQL);
        }
        return constructedSQL;
    }

    //Builds the union query and puts it into the union placeholders

    protected String setUnionSQLQuery(Long cvId, String searchCriteria, HashMap inputParamsMap, HashMap addionalSQLPropsMap, String groupBy, Long queryId, String columnString, String constructedSQL, String queryColumn) throws Exception {
        String queryString = "";
        queryString = getUnionSQLQuery(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupBy, queryId, columnString, queryString, queryColumn);
        // Both slot names are replaced, so one call serves a list template using ${UNION_QUERY} as
        // well as a count template using ${UNION_COUNT_QUERY}; the columnString argument is
        // overwritten inside getUnionSQLQuery.
        constructedSQL = constructedSQL.replace("${UNION_QUERY}", queryString);
        constructedSQL = constructedSQL.replace("${UNION_COUNT_QUERY}", queryString);
        return constructedSQL;
    }

    /**
     * Joins the stored sub-queries of queryColumn for queryId, each expanded through getSQLString
     * after its own function patterns. The column list is recomputed here whatever the argument
     * held: a home graph (isHomeGraph true, stored as a Boolean) uses "," followed by groupBy, and
     * otherwise getAllColumns and removeUniqueId choose between all and visible columns.
     */
    private String getUnionSQLQuery(Long cvId, String searchCriteria, HashMap inputParamsMap, HashMap addionalSQLPropsMap, String groupBy, Long queryId, String columnString, String queryString, String queryColumn) {
        ArrayList unionQueryList = ADAPSQLQueryUtil.getUnionQueries(queryId, queryColumn, inputParamsMap);
        boolean removeUniqueID = inputParamsMap.get("removeUniqueId") == null ? false : (Boolean) inputParamsMap.get("removeUniqueId");
        boolean isHomeGrph = inputParamsMap.containsKey("isHomeGraph") ? (Boolean) inputParamsMap.get("isHomeGraph") : false;
        columnString = isHomeGrph ? "," + groupBy : inputParamsMap.containsKey("getAllColumns") && "true".equals(inputParamsMap.get("getAllColumns")) ? ADAPSQLQueryUtil.getAllColumnQueryString(cvId, removeUniqueID) : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId, removeUniqueID);
        for (Object object : unionQueryList) {
            // List position decides the separator, so the first sub-query gets none and later ones
            // are preceded by "UNION ALL ".
            if (unionQueryList.indexOf(object) > 0) {
                queryString += "UNION ALL ";
            }
            queryString += getSQLString(replaceFunctionPattern((String) object), columnString, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupBy);

        }
        return queryString;
    }

    /**
     * Fills one query's search criteria and input parameters and expands its ${TABLE:...} markers
     * into the concrete table names that MetaTableHandler.getTableNames reports, joining several
     * tables with union all. Filter clauses whose parameter is not set are cut out first by
     * literal text match, and the result is wrapped in parentheses.
     */
    @Override
    public String getSQLCustomString(String orginalConstructedSQL, String searchCriteria, HashMap inputParamsMap) {
        String finalconstructedSQL = null;
        ArrayList tableList = MetaTableHandler.getTableNames(orginalConstructedSQL, inputParamsMap);

        String[] tableNameList = null;
        String sqlString = orginalConstructedSQL;
        // Defaulted to 1=1 because String.replace further down throws on a null replacement.
        if ((searchCriteria == null)) {
            searchCriteria = "1=1";
        }

        // With showAllDomains set to any non-null value, these domain filters are removed by exact
        // text, including spacing and the leading or trailing AND, so a template that writes a
        // filter any other way keeps it. Removal runs in array order on the running result, so a
        // fragment that contains a shorter later one has to stay ahead of it.
        if (inputParamsMap.get("showAllDomains") != null) {
            String[] domainString = {"(ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}' OR (EVENT_NUMBER = 4740 AND (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}'))) AND",
                "AND ((ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}') or ((CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}') AND EVENT_NUMBER IN (644,4740)))",
                "((ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}' OR ACCOUNT_DOMAIN='krbtgt/${domainFlatName}' OR ACCOUNT_DOMAIN='krbtgt/${domainDNSName}') OR (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}' OR CALLER_USER_DOMAIN='krbtgt/${domainFlatName}' OR CALLER_USER_DOMAIN='krbtgt/${domainDNSName}')) AND",
                "((ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}') or (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}')) AND",
                "AND ((ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}') or (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}'))",
                "(CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}' OR CALLER_USER_DOMAIN='krbtgt/${domainFlatName}' OR CALLER_USER_DOMAIN='krbtgt/${domainDNSName}') AND",
                "(ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}' OR ACCOUNT_DOMAIN='krbtgt/${domainFlatName}' OR ACCOUNT_DOMAIN='krbtgt/${domainDNSName}') AND",
                "(DOMAIN='${domainDNSName}' OR DOMAIN='${domainFlatName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}') AND",
                "(DOMAIN LIKE '${domainFlatName}' OR DOMAIN LIKE '${domainDNSName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}') AND",
                "(DOMAIN='${domainFlatName}' OR DOMAIN='${domainDNSName}') AND",
                "(ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}') AND",
                "(CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}') AND",
                "CALLER_USER_DOMAIN like '${domainFlatName}' AND",
                "(DOMAIN like '${domainFlatName}' OR DOMAIN like '${domainDNSName}' OR DOMAIN like '%/${domainFlatName}' OR DOMAIN like '%/${domainDNSName}') AND",
                "ACCOUNT_DOMAIN like '${domainFlatName}' AND",
                "(PRIMARY_DOMAIN like '${domainFlatName}' OR PRIMARY_DOMAIN like '${domainDNSName}') AND",
                "(PRIMARY_DOMAIN = '${domainFlatName}' OR PRIMARY_DOMAIN = '${domainDNSName}') AND",
                "PRIMARY_DOMAIN like '${domainFlatName}' AND",
                "(DOMAIN_NAME='${domainDNSName}' OR DOMAIN_NAME='${domainFlatName}') AND",
                "(AudGPOAuditInfo.DOMAIN_NAME = '${domainFlatName}' OR AudGPOAuditInfo.DOMAIN_NAME='${domainDNSName}') AND",
                "(AUDLogonLogoffInfo.DOMAIN='${domainFlatName}' OR AUDLogonLogoffInfo.DOMAIN='${domainDNSName}') AND",
                "(DOMAIN_NAME='${domainDNSName}' OR DOMAIN_NAME='${domainFlatName}' OR DOMAIN_NAME='krbtgt/${domainFlatName}' OR DOMAIN_NAME='krbtgt/${domainDNSName}') AND",
                "(ACCOUNT_DOMAIN like '${domainFlatName}' OR ACCOUNT_DOMAIN like '${domainDNSName}') AND",
                "AND (ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}')",
                "AND (PRIMARY_DOMAIN='${domainDNSName}' OR PRIMARY_DOMAIN='${domainFlatName}')",
                "AND ((PRIMARY_DOMAIN='${domainDNSName}' OR PRIMARY_DOMAIN='${domainFlatName}') or (ROOT_DOMAIN_NAMING_CONTEXT = '${RDNC}'))",
                "(PRIMARY_DOMAIN='${domainDNSName}' OR PRIMARY_DOMAIN='${domainFlatName}') AND",
                "(DOMAIN IN ('${domainDNSName}','${domainFlatName}' ${WGNAME})) AND",
                "( (ACCOUNT_DOMAIN IN ('${domainDNSName}', '${domainFlatName}' ${WGNAME})) OR (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}')) AND",
                "(CALLER_USER_DOMAIN IN ('${domainDNSName}','${domainFlatName}' ${WGNAME})) AND",
                "(CLIENT_DOMAIN='${domainDNSName}' OR CLIENT_DOMAIN='${domainFlatName}') AND",
                "ACCOUNT_DOMAIN='${domainDNSName}' AND",
                "(DOMAIN='${domainDNSName}' OR DOMAIN='${domainFlatName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}')",
                "(ROOT_DOMAIN_NAMING_CONTEXT = '${RDNC}') AND",
                "(CALLER_USER_DOMAIN IN ('${domainDNSName}','${domainFlatName}')) AND",
                "(DOMAIN IN ('${domainFlatName}' ,'${domainDNSName}')) AND ",
                "(DOMAIN in ('krbtgt/${domainFlatName}','krbtgt/${domainDNSName}')) AND",
                "USER_PRINCIPAL_NAME like '%${domainDNSName}' AND",
                "(DOMAIN IN ('${domainDNSName}' , '${domainFlatName}' , 'krbtgt/${domainFlatName}' , 'krbtgt/${domainDNSName}')) AND",
                "(ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}' OR (EVENT_NUMBER = 4740 AND (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}'))) AND ",
                "(ACCOUNT_DOMAIN IN ('${domainDNSName}' , '${domainFlatName}') OR CALLER_USER_DOMAIN IN ('${domainDNSName}' , '${domainFlatName}')) AND",
                "(EVENT_MACHINE_DOMAIN like '${domainFlatName}' OR EVENT_MACHINE_DOMAIN like '${domainDNSName}') AND"
            };
            for (int i = 0; i < domainString.length; i++) {
                sqlString = sqlString.replace(domainString[i], "");
            }

        }
        // containsKey is tested, not the value: a key present with a null value keeps the clause,
        // and the parameter loop below then fills ${userGuidStr} with ''.
        if (!inputParamsMap.containsKey("userGuidStr")) {
            sqlString = sqlString.replace("USERNAME IN (${userGuidStr}) AND", "");
        }
        // Same rule for ${machineGuidStr}: only an absent key removes the OBJECT_GUID clause.
        if (!inputParamsMap.containsKey("machineGuidStr")) {
            sqlString = sqlString.replace("OBJECT_GUID IN (${machineGuidStr}) AND", "");
        }

        // With allObjectSelected set, every per-object clause listed here is cut out by exact
        // text. Otherwise a template that filters on SOURCE, CLIENT_HOST_NAME or CLIENT_MC_NAME
        // loses the two leading-AND domain clauses instead.
        if (inputParamsMap.get("allObjectSelected") != null) {
            String[] sidString = {"AUDAccountCreation.CALLER_USER_SID IN ( ${objectSIDStr} ) AND",
                "AUDGroupMgmt.CALLER_USER_SID IN ( ${objectSIDStr} ) AND ",
                "AUDUserMgmt.CALLER_USER_SID IN ( ${objectSIDStr} ) AND ",
                "AUDComputerMgmt.CALLER_USER_SID IN ( ${objectSIDStr} ) AND ",
                "AUDUserMgmt.ACCOUNT_SID IN ( ${objectSID} ) AND",
                "AUDAccountCreation.ACCOUNT_SID IN ( ${objectSID} ) AND",
                "AUDGroupMgmt.ACCOUNT_SID IN ( ${objectSID} ) AND",
                "AUDComputerMgmt.ACCOUNT_SID IN ( ${objectSID} ) AND ",
                "ACCOUNT_SID IN ( ${objectSID} ) AND",
                "(LOWER(SOURCE) IN ( ${objectName} ) OR  LOWER(SOURCE) IN ( ${objectDNSName} )) AND",
                "(LOWER(USERNAME) in (${objectName}) ) AND",
                "AND ((a.ACCESS_MASK='0x1' AND a.ADDITIONAL_INFO2 IN (${guidStr})) OR (a.OBJECT_NAME IN (${guidStr})) OR (a.EVENT_NUMBER=5137 AND a.ADDITIONAL_INFO2 IN (${guidStr})) OR (a.EVENT_NUMBER=5136 AND a.ADDITIONAL_INFO2 IN (${guidStr})))",
                "a.CALLER_USER_SID IN ( ${objectSIDStr} ) AND",
                "a.USER_SID IN ( ${objectSID} ) AND",
                "(a.USERNAME in (${objectName}) ) AND",
                "( USER_SID IN ( ${objectSID} ) OR USERNAME IN ( ${objectName} ) ) AND",
                "(a.SOURCE IN ( ${objectName} ) OR  a.SOURCE IN ( ${objectDNSName} )) AND",
                "a.ACCOUNT_SID IN ( ${objectSID} ) AND",
                "AUDLogonInfo.USER_SID IN ( ${objectSID} ) AND",
                "USER_SID IN ( ${objectSID} ) AND",
                "CALLER_USER_SID IN ( ${objectSIDStr} ) AND",
                "AND CALLER_USER_SID IN ( ${objectSIDStr} )",
                "((ACCOUNT_SID IN ( ${objectSID})) OR (ACCOUNT_SID IN ( ${objectSIDStr} ))) AND",
                "AND ((ACCESS_MASK='0x1' AND ADDITIONAL_INFO2 IN (${guidStr})) OR (OBJECT_NAME IN (${guidStr})) OR (EVENT_NUMBER=5137 AND ADDITIONAL_INFO2 IN (${guidStr})) OR (EVENT_NUMBER=5136 AND ADDITIONAL_INFO2 IN (${guidStr})))",
                "((ACCESS_MASK='0x1' AND ${PATTERNREPLACE:ADDITIONAL_INFO2_COLUMN} IN (${guidStr})) OR (OBJECT_NAME IN (${guidStr})) OR (EVENT_NUMBER=5137 AND ${PATTERNREPLACE:ADDITIONAL_INFO2_COLUMN} IN (${guidStr})) OR (EVENT_NUMBER=5136 AND ${PATTERNREPLACE:ADDITIONAL_INFO2_COLUMN} IN (${guidStr}))) AND",
                "((ACCESS_MASK='0x1' AND CONVERT(NVARCHAR(MAX),ADDITIONAL_INFO2) IN (${guidStr})) OR (OBJECT_NAME IN (${guidStr})) OR (EVENT_NUMBER=5137 AND CONVERT(NVARCHAR(MAX),ADDITIONAL_INFO2) IN (${guidStr})) OR (EVENT_NUMBER=5136 AND CONVERT(NVARCHAR(MAX),ADDITIONAL_INFO2) IN (${guidStr}))) AND",
                "(SOURCE IN ( ${objectName} ) OR  SOURCE IN ( ${objectDNSName} )) AND",
                "(USERNAME in (${objectName}) ) AND",
                "AND (OBJECT_GUID IN (${guidStr}))",
                "(OBJECT_GUID IN (${guidStr})) AND",
                "AND ((AUDGPOMgmt.ACCESS_MASK='0x1' AND AUDGPOMgmt.ADDITIONAL_INFO2 IN (${guidStr})) OR (AUDGPOMgmt.OBJECT_NAME IN (${guidStr})) OR (AUDGPOMgmt.EVENT_NUMBER=5137 AND AUDGPOMgmt.ADDITIONAL_INFO2 IN (${guidStr})) OR (AUDGPOMgmt.EVENT_NUMBER=5136 AND AUDGPOMgmt.ADDITIONAL_INFO2 IN (${guidStr})))",
                "AND ((AUDOUMgmt.ACCESS_MASK='0x1' AND AUDOUMgmt.ADDITIONAL_INFO2 IN (${guidStr})) OR (AUDOUMgmt.OBJECT_NAME IN (${guidStr})) OR (AUDOUMgmt.EVENT_NUMBER=5137 AND AUDOUMgmt.ADDITIONAL_INFO2 IN (${guidStr})) OR (AUDOUMgmt.EVENT_NUMBER=5136 AND AUDOUMgmt.ADDITIONAL_INFO2 IN (${guidStr})))",
                "AUDGroupMgmt.MEMBER_SID IN ( ${objectSIDStr} ) AND",
                "MEMBER_SID IN ( ${objectSIDStr} ) AND",
                "(PRINTER_NAME in (${objectName}) ) AND",
                "AND (AUDComputerAuditInfo.CALLER_USER_SID IN ( ${objectSIDStr} ) )",
                "(CLIENT_MC_NAME IN ( ${client_mc_name} ) OR (CLIENT_MC_NAME='127.0.0.1' AND (SOURCE IN ( ${objectName} ) OR SOURCE IN ( ${objectDNSName} ) ))) AND",
                "(AUDNPSAuditInfo.SOURCE IN ( ${objectName} ) OR AUDNPSAuditInfo.SOURCE IN ( ${objectDNSName} )) AND",
                "(AUDLogonLogoffInfo.SOURCE IN ( ${objectName} ) OR AUDLogonLogoffInfo.SOURCE IN ( ${objectDNSName} )) AND",
                "(AUDLogonInfo.SOURCE IN ( ${objectName} ) OR AUDLogonInfo.SOURCE IN ( ${objectDNSName} )) AND",
                "(AUDComputerAuditInfo.SOURCE IN ( ${objectName} ) OR AUDComputerAuditInfo.SOURCE IN ( ${objectDNSName} )) AND",
                "(AUDFileIntegrityMonitor.SOURCE IN ( ${objectName} ) OR AUDFileIntegrityMonitor.SOURCE IN ( ${objectDNSName} )) AND",
                "(CLIENT_HOST_NAME IN ( ${objectName} ) OR CLIENT_HOST_NAME IN ( ${objectDNSName} )) AND",
                "(SOURCE IN ( ${objectName} ) OR SOURCE IN ( ${objectDNSName} )) AND",
                "AND (SOURCE IN ( ${objectName} ) OR SOURCE IN ( ${objectDNSName} ))",
                "(SOURCE IN ( ${objectName} )) AND",
                "(UNC_NAME like '${objectName}%' OR UNC_NAME like '${objectName}') AND",
                "USER_ON_SID IN ( ${objectSID} ) AND",
                "AND USER_ID in ( ${userId})",
                "USER_SID IN ( ${objectSID} ) AND",
                "SID_STRING IN (${objectSIDStr}) AND",
                "USER_NAME IN (${objectName}) AND"
            };
            for (int i = 0; i < sidString.length; i++) {
                sqlString = sqlString.replace(sidString[i], "");
            }

        } else if (sqlString.contains("SOURCE IN") || sqlString.contains("CLIENT_HOST_NAME IN") || sqlString.contains("CLIENT_MC_NAME IN")) {
            sqlString = sqlString.replace("AND ((ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}' OR ACCOUNT_DOMAIN='krbtgt/${domainFlatName}' OR ACCOUNT_DOMAIN='krbtgt/${domainDNSName}') OR (CALLER_USER_DOMAIN='${domainDNSName}' OR CALLER_USER_DOMAIN='${domainFlatName}' OR CALLER_USER_DOMAIN='krbtgt/${domainFlatName}' OR CALLER_USER_DOMAIN='krbtgt/${domainDNSName}'))", "");
            sqlString = sqlString.replace("AND (DOMAIN LIKE '${domainFlatName}' OR DOMAIN LIKE '${domainDNSName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}')", "");
        }

        // Criteria go in before the parameter loop, so ${key} placeholders written inside the
        // criteria are filled by it as well.
        sqlString = sqlString.replace("${SCRITERIA}", searchCriteria);
        if (inputParamsMap != null && !inputParamsMap.isEmpty()) {
            Iterator iterator = inputParamsMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                // allObjectSelected and showAllDomains served as switches above; these two keys
                // and de_business_map are never substituted into the text.
                if (!key.toString().equalsIgnoreCase("allObjectSelected") && !key.toString().equalsIgnoreCase("showAllDomains") && !(key.toString().equalsIgnoreCase("de_business_map"))) {
                    // A null value becomes '' (an empty SQL string), and other values are inserted
                    // via toString as they are. HashMap order is unspecified, so a value that
                    // itself contains ${otherKey} is filled only if that key happens to come
                    // later.
                    String value = inputParamsMap.get(key) != null ? inputParamsMap.get(key).toString() : "''";
                    // The bare key text is a quick pre-check; the actual replacement targets "${"
                    // + key + "}".
                    if (sqlString.indexOf((String) key) != -1) {
                        String val = "${" + key + "}";
                        sqlString = sqlString.replace(val, value);
                    }
                }
            }
        }
        // Each entry of tableList is a String[] of concrete table names. For every name, each
        // ${TABLE:base} marker whose base is contained in that name is resolved: every occurrence
        // of the base text becomes the concrete name, then the marker, then any ${ALIAS}. With
        // base T and table T_2, ${TABLE:T} turns into ${TABLE:T_2} and then into T_2.
        String tempSQLString = sqlString;
        for (int i = 0; i < tableList.size(); i++) {
            if (finalconstructedSQL == null) {
                finalconstructedSQL = "(";
            }
            tableNameList = (String[]) tableList.get(i);
            if (tableNameList != null) {
                int count = 0;
                for (String tableName : tableNameList) {
                    // Each table starts again from the unexpanded text only when there is a single
                    // entry holding several tables; otherwise every step continues on the text the
                    // previous one produced.
                    if (tableList.size() == 1 && tableNameList.length > 1) {
                        tempSQLString = sqlString;
                    }
                    // The matcher reads the text as it was when created, so replacements made
                    // inside the loop do not hide later markers from it.
                    Matcher match = ADAPSQLQueryUtil.TABLE_NAME_PATTERN.matcher(tempSQLString);
                    String matchStr = "";
                    String tempTableName = null;
                    while (match.find()) {
                        String queryTableName = "";
                        matchStr = match.group();
                        queryTableName = matchStr.replace("${TABLE:", "");
                        queryTableName = queryTableName.replace("}", "");
                        // Consecutive matches of the same base name are skipped, so a repeated
                        // marker is handled once per run of repeats.
                        if (tempTableName == null || !queryTableName.equalsIgnoreCase(tempTableName)) {
                            tempTableName = queryTableName;
                            if ((tableName.indexOf(queryTableName) != -1)) {
                                tempSQLString = tempSQLString.replace(queryTableName, tableName);
                                tempSQLString = tempSQLString.replace("${TABLE:" + tableName + "}", tableName);
                                tempSQLString = tempSQLString.contains("${ALIAS}") ? tempSQLString.replace("${ALIAS}", tableName) : tempSQLString;

                            }
                        }
                    }
                    count++;
                    // A one-table entry replaces finalconstructedSQL with "( " plus the text,
                    // while a multi-table entry appends each table's text with " ) union all ( "
                    // between them. Tables A and B give "(A ) union all ( B", and the closing step
                    // below makes it "(A ) union all ( B )".
                    if ((tableNameList.length == 1) || (count == (tableNameList.length))) {
                        if (tableNameList.length == 1) {
                            finalconstructedSQL = "( " + tempSQLString;
                        } else {
                            finalconstructedSQL += tempSQLString;
                        }
                    } else {
                        finalconstructedSQL += tempSQLString + " ) union all ( ";
                    }
                }
            }
            tableNameList = null;
        }
        // With no table names the query is wrapped unchanged as "(" + text + " )".
        if (finalconstructedSQL == null) {
            finalconstructedSQL = "(";
            finalconstructedSQL += sqlString;
        }
        finalconstructedSQL += " )";

        return finalconstructedSQL;
    }

    /**
     * Count query for a graph drill-down. The graph's COUNT_SQL_STRING gets the search criteria
     * first. Its inner query comes from the stacked-bar union for inputData when one exists,
     * otherwise from the stored union list, otherwise from the template itself, with COUNT(
     * DISTINCT group-by ) in place of COUNT(*) for grouped views.
     */
    @Override
    public final String getSQLCountString(Long cvID, Long graphOptID, String inputData, HashMap inputParamsMap, String searchCriteria) {
        String constructedSQL = null;
        String group_by = null;
        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvID);
            if (cvDO.size("AUDSQLQuery") > 0) {
                Row row = cvDO.getRow("AUDSQLQuery");
                constructedSQL = (String) row.get("COUNT_SQL_STRING");
                // searchCriteria is not defaulted in this method and must be non-null for this
                // replace.
                constructedSQL = replaceSearchString(constructedSQL, searchCriteria);
                Boolean group_by_used = (Boolean) row.get("GROUPBYUSED");
                Boolean unionUsed = (Boolean) row.get("UNION_USED");
                // inputData has its function patterns expanded before
                // ADAPSQLQueryUtil.getUnionQueryStackedBarChart looks up a stacked-bar sub-query
                // for it; a null result means there is none.
                inputData = replaceFunctionPattern(inputData);
                String countUnionQuery = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "countString", (Long) row.get("QUERY_ID"), inputParamsMap);
                String queryString = "";
                // The stacked-bar sub-query is expanded with null criteria, which
                // getSQLCustomString turns into 1=1; the caller's criteria reach the query only
                // through the outer ${SCRITERIA}.
                if (countUnionQuery != null) {
                    queryString += getSQLCountString(countUnionQuery, null, inputParamsMap);
                    constructedSQL = constructedSQL.replace("${UNION_COUNT_QUERY}", queryString);
                    constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${GRAPHTOPVAL}", "${GROUP_BY}", "${ORDER_BY}", "${COLUMNS}", "${LIMIT}"});
                } else if (unionUsed) {
                    ArrayList unionQueryList = ADAPSQLQueryUtil.getUnionQueries((Long) row.get("QUERY_ID"), "UNION_COUNT_QUERY", inputParamsMap);
                    for (Object object : unionQueryList) {
                        if (unionQueryList.indexOf(object) > 0) {
                            queryString += "UNION ALL";
                        }
                        queryString += " ";
                        queryString += getSQLCountString((String) object, searchCriteria, inputParamsMap);
                        queryString += " ";
                    }
                    constructedSQL = constructedSQL.replace("${UNION_COUNT_QUERY}", queryString);
                    constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${GRAPHTOPVAL}", "${GROUP_BY}", "${ORDER_BY}", "${COLUMNS}", "${LIMIT}"});
                    // The time floor is filled only on this branch of the method.
                    constructedSQL = replaceTimeFloorString(constructedSQL);
                } else {
                    constructedSQL = getSQLCountString(constructedSQL, searchCriteria, inputParamsMap);
                    if (group_by_used) {
                        // COUNT( DISTINCT col ) counts groups instead of rows; as in the
                        // custom-view count it depends on the literal COUNT(*) in the template.
                        group_by = "COUNT( DISTINCT " + (String) row.get("GROUP_BY") + " )";
                        constructedSQL = constructedSQL.replace("COUNT(*)", group_by);
                    }
                }
                constructedSQL = replaceFunctionPattern(constructedSQL);
                constructedSQL = getConstructedSQL(constructedSQL);
                constructedSQL = objectReplaceString(constructedSQL, (String) inputParamsMap.get("domainName"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return constructedSQL;
    }

    @Override
    public String getSQLCountString(String sqlString, String searchCriteria, HashMap inputParamsMap) {
        String constructedSQL = null;
        try {
            constructedSQL = sqlString;
            constructedSQL = getSQLCustomString(constructedSQL, searchCriteria, inputParamsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * Replaces each placeholder matched by ADAPSQLQueryUtil.QUERY_PATTERN with its resource-bundle
     * text: "${" and "}" are stripped to get the key, and every copy of that placeholder is
     * replaced at once. Because the matcher scans the original text, a repeated key is looked up
     * again but finds nothing left to replace.
     */
    @Override
    public String getConstructedSQL(String constructedSQL) throws Exception {
        Matcher match = ADAPSQLQueryUtil.QUERY_PATTERN.matcher(constructedSQL);
        while (match.find()) {
            String queryStringForI18N = match.group().replace("${", "");
            queryStringForI18N = queryStringForI18N.replace("}", "");
            constructedSQL = constructedSQL.replace("${" + queryStringForI18N + "}", rb.getString(queryStringForI18N));
        }
        return constructedSQL;
    }

    /**
     * Count query for one element (inputElement) of a graph report. Criteria are composed with AND
     * from the graph row's CRITERIA, the x-axis filter that ADAPSQLQueryUtil.getXColumnValue
     * builds for inputElement and chartType, and the caller's searchCrit. Report graphs delegate
     * to the graph overload of getSQLCountString, and other graphs build the union count here.
     */
    @Override
    public String getGraphReportCountSQLString(Long cvId, Long graphOptID, String domainName, String inputElement, Long noOfDays, String chartType, String searchCrit) {
        String constructedSQL = null;
        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
            // Selects the AUDGraphOptions row of graphOptID within the graph's data object.
            Criteria crit = new Criteria(Column.getColumn("AUDGraphOptions", "GRAPH_OPT_ID"), graphOptID, 0);
            if (cvDO.size("AUDSQLQuery") > 0) {
                Row row = cvDO.getRow("AUDSQLQuery");
                Row graphRow = cvDO.getRow("AUDGraphOptions", crit);
                constructedSQL = (String) row.get("COUNT_SQL_STRING");
                HashMap inputParamsMap = ADAPSQLQueryUtil.getInputParamsMap(noOfDays, domainName);
                String searchCriteria = (String) graphRow.get("CRITERIA");
                String xColumnValue = (String) graphRow.get("XCOLUMN");
                xColumnValue = replaceFunctionPattern(xColumnValue);
                // MCOLUMN, when set, is appended after ";;;" so that getXColumnValue receives both
                // columns in one string.
                xColumnValue += graphRow.get("MCOLUMN") != null ? ";;;" + (String) graphRow.get("MCOLUMN") : "";
                // An empty, "-" or "1=1" stored criterion counts as none, and then the x-axis
                // filter is not added at this point; otherwise the filter is ANDed to the stored
                // criterion.
                if (searchCriteria.isEmpty() || searchCriteria.equals("-") || searchCriteria.equals("1=1")) {
                    searchCriteria = null;
                } else {
                    searchCriteria = searchCriteria + " AND " + ADAPSQLQueryUtil.getXColumnValue(xColumnValue, inputElement, chartType);
                }

                // Caller criteria are ANDed last: stored "A" and searchCrit "B" give "A AND <x
                // filter> AND B".
                if (searchCrit != null) {
                    if (searchCriteria == null) {
                        searchCriteria = searchCrit;
                    } else {
                        searchCriteria = searchCriteria = searchCriteria + " AND " + searchCrit;
                    }
                }
                String queryString = "";
                // Report graphs first merge any input the graph needs into inputParamsMap via
                // AuditReportAPI.getInputMap, then AND the x-axis filter onto the criteria before
                // delegating.
                if (AuditReportAPI.getInstance().isReportGraph(graphOptID)) {
                    if (AuditReportAPI.getInstance().isInputNeeded(graphOptID)) {
                        inputParamsMap = AuditReportAPI.getInstance().getInputMap(graphOptID, inputParamsMap, null);
                    }
                    String criter = ADAPSQLQueryUtil.getXColumnValue(xColumnValue, inputElement, chartType);
                    if (searchCriteria == null) {
                        searchCriteria = criter;
                    } else {
                        searchCriteria = searchCriteria = searchCriteria + " AND " + criter;
                    }
                    constructedSQL = getSQLCountString(cvId, graphOptID, inputElement, inputParamsMap, searchCriteria);
                } else {
                    // Stacked chart types receive inputElement split on ";;" and rejoined with
                    // single spaces, so "a;;b;;c" becomes "a b c". A stacked-bar union query for
                    // that element is used when one exists; otherwise the stored union list is
                    // expanded as in the non-stacked branch.
                    if (chartType.equalsIgnoreCase("stackedhorizontalbar") || chartType.equalsIgnoreCase("stackedverticalbar") || chartType.equalsIgnoreCase("stackedhorizontalbar3d") || chartType.equalsIgnoreCase("stackedverticalbar3d")) {

                        String[] inputParts = inputElement.split(";;");
                        String inputElement1 = "";
                        for (int i = 0; i < inputParts.length; i++) {
                            if (i == (inputParts.length - 1)) {
                                inputElement1 += inputParts[i];
                            } else {
                                inputElement1 += (inputParts[i] + " ");
                            }
                        }
                        String unionQuery = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputElement1, "countString", (Long) row.get("QUERY_ID"), inputParamsMap);
                        if (unionQuery != null) {
                            queryString = getSQLCountString(unionQuery, searchCriteria, inputParamsMap);
                        } else {
                            Boolean unionUsed = (Boolean) row.get("UNION_USED");
                            if (unionUsed) {
                                ArrayList unionQueryList = ADAPSQLQueryUtil.getUnionQueries((Long) row.get("QUERY_ID"), "UNION_COUNT_QUERY", inputParamsMap);
                                for (Object object : unionQueryList) {
                                    if (unionQueryList.indexOf(object) > 0) {
                                        queryString += "UNION ALL";
                                    }
                                    queryString += " ";
                                    queryString += getSQLCountString((String) object, searchCriteria, inputParamsMap);
                                    queryString += " ";
                                }
                            }
                        }
                    } else {
                        Boolean unionUsed = (Boolean) row.get("UNION_USED");
                        if (unionUsed) {
                            ArrayList unionQueryList = ADAPSQLQueryUtil.getUnionQueries((Long) row.get("QUERY_ID"), "UNION_COUNT_QUERY", inputParamsMap);
                            for (Object object : unionQueryList) {
                                if (unionQueryList.indexOf(object) > 0) {
                                    queryString += "UNION ALL";
                                }
                                queryString += " ";
                                queryString += getSQLCountString((String) object, searchCriteria, inputParamsMap);
                                queryString += " ";
                            }
                        }
                    }
                    // The assembled inner count, empty when neither path produced one, fills
                    // ${UNION_COUNT_QUERY}, and the paging, grouping and column slots are removed.
                    constructedSQL = constructedSQL.replace("${UNION_COUNT_QUERY}", queryString);
                    constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${GRAPHTOPVAL}", "${GROUP_BY}", "${ORDER_BY}", "${COLUMNS}", "${LIMIT}"});
                    constructedSQL = replaceFunctionPattern(constructedSQL);
                    constructedSQL = getConstructedSQL(constructedSQL);
                }
                // Object markers are resolved with the domainName argument on both branches.
                constructedSQL = objectReplaceString(constructedSQL, domainName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * List query for a graph drill-down. It uses the stacked-bar union for inputData when one
     * exists, otherwise the stored union list, otherwise the template itself. Each inner query is
     * expanded through the ADAPSQLQueryAPI singleton's getSQLString rather than a direct call, so
     * the builder that singleton returns decides that step; paging applies only when
     * addionalSQLPropsMap is non-empty.
     */
    @Override
    public final String getSQLString(Long cvID, Long graphOptID, String inputData, HashMap inputParamsMap, String searchCriteria, HashMap addionalSQLPropsMap, int count) {

        String constructedSQL = null;
        String group_by = null;
        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvID);
            if (cvDO.size("AUDSQLQuery") > 0) {
                Row row = cvDO.getRow("AUDSQLQuery");
                constructedSQL = (String) row.get("SQL_STRING");
                Boolean group_by_used = (Boolean) row.get("GROUPBYUSED");
                if (group_by_used) {
                    group_by = (String) row.get("GROUP_BY");
                }
                Boolean unionUsed = (Boolean) row.get("UNION_USED");
                boolean removeUniqueID = inputParamsMap.get("removeUniqueId") == null ? false : (Boolean) inputParamsMap.get("removeUniqueId");
                inputData = replaceFunctionPattern(inputData);
                // Function patterns in inputData are expanded first so the stacked-bar lookup
                // receives the resolved element text.
                String sqlUnionQuery = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "sqlString", (Long) row.get("QUERY_ID"), inputParamsMap);
                String queryString = "";
                // A requestedColumnQuery in the properties map takes the place of the visible
                // columns, for the inner query and, recomputed the same way, for the outer one.
                String columnString = addionalSQLPropsMap.containsKey("requestedColumnQuery") ? (String) addionalSQLPropsMap.get("requestedColumnQuery") : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvID, removeUniqueID);
                if (sqlUnionQuery != null) {
                    // The stacked-bar inner query is expanded with null criteria, so
                    // searchCriteria is not passed to it on this path.
                    queryString = ADAPSQLQueryAPI.getInstance().getSQLString(sqlUnionQuery, columnString, null, inputParamsMap, addionalSQLPropsMap, group_by);
                    columnString = addionalSQLPropsMap.containsKey("requestedColumnQuery") ? (String) addionalSQLPropsMap.get("requestedColumnQuery") : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvID, removeUniqueID);
                    constructedSQL = constructedSQL.replace("${UNION_QUERY}", queryString);
                    constructedSQL = constructedSQL.replace("${COLUMNS}", columnString);
                    constructedSQL = formGroupByString(constructedSQL, group_by, addionalSQLPropsMap);
                    if (!addionalSQLPropsMap.isEmpty()) {
                        constructedSQL = setAdditionalSQLOptions(addionalSQLPropsMap, constructedSQL, count);
                    }
                } else if (unionUsed) {
                    ArrayList unionQueryList = ADAPSQLQueryUtil.getUnionQueries((Long) row.get("QUERY_ID"), "UNION_QUERY", inputParamsMap);
                    for (Object object : unionQueryList) {
                        if (unionQueryList.indexOf(object) > 0) {
                            queryString += "UNION ALL ";
                        }
                        queryString += " ";
                        queryString += ADAPSQLQueryAPI.getInstance().getSQLString((String) object, columnString, searchCriteria, inputParamsMap, addionalSQLPropsMap, group_by);
                        queryString += " ";
                    }
                    constructedSQL = constructedSQL.replace("${UNION_QUERY}", queryString);
                    columnString = addionalSQLPropsMap.containsKey("requestedColumnQuery") ? (String) addionalSQLPropsMap.get("requestedColumnQuery") : ADAPSQLQueryUtil.getVisibleColumnQueryString(cvID, removeUniqueID);
                    // In the union branch the outer ${COLUMNS} slot is filled only together with
                    // paging, that is only when the properties map is non-empty.
                    if (!addionalSQLPropsMap.isEmpty()) {
                        constructedSQL = setAdditionalSQLOptions(addionalSQLPropsMap, constructedSQL, count);
                        constructedSQL = constructedSQL.replace("${COLUMNS}", columnString);
                    }
                } else {
                    constructedSQL = ADAPSQLQueryAPI.getInstance().getSQLString(constructedSQL, columnString, searchCriteria, inputParamsMap, addionalSQLPropsMap, group_by);
                    if (!addionalSQLPropsMap.isEmpty()) {
                        constructedSQL = setAdditionalSQLOptions(addionalSQLPropsMap, constructedSQL, count);
                    }
                }

                constructedSQL = replaceFunctionPattern(constructedSQL);
                constructedSQL = getConstructedSQL(constructedSQL);
                constructedSQL = objectReplaceString(constructedSQL, (String) inputParamsMap.get("domainName"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * Aggregation query for a graph. From the AUDGraphOptions row, COUNT_SQL_STRING gets the
     * x-axis and group-by columns as output columns, a GROUP BY, an optional ORDER BY adapcount
     * and LIMIT_VALUE limit, and a time ordering for hour or day labels. isHomeGraph is put into
     * the input map so that getUnionSQLQuery can pick its sub-query columns from it.
     */
    @Override
    public final String getGraphSQLString(Long cvId, String domainName, Long graphOptID, Long noOfDays, boolean isHomeGraph) {
        String constructedSQL = null;
        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
            Criteria crit = new Criteria(Column.getColumn("AUDGraphOptions", "GRAPH_OPT_ID"), graphOptID, 0);
            if (cvDO.size("AUDSQLQuery") > 0) {
                String columnName = "COUNT_SQL_STRING";
                Row row = cvDO.getRow("AUDSQLQuery");
                Row graphRow = cvDO.getRow("AUDGraphOptions", crit);
                String xColumnString = (String) graphRow.get("XCOLUMN");
                xColumnString = replaceFunctionPattern(xColumnString);
                String groupByString = (String) graphRow.get("GROUP_BY");
                groupByString = replaceFunctionPattern(groupByString);
                constructedSQL = (String) row.get(columnName);
                String searchCriteria = (String) graphRow.get("CRITERIA");
                // A stored criterion of "-" means none and becomes 1=1.
                if ("-".equals(searchCriteria)) {
                    searchCriteria = "1=1";
                }
                HashMap inputParamsMap = ADAPSQLQueryUtil.getInputParamsMap(noOfDays, domainName);
                inputParamsMap.put("isHomeGraph", isHomeGraph);
                HashMap addionalSQLPropsMap = new HashMap();
                Boolean unionUsed = (Boolean) row.get("UNION_USED");
                if (unionUsed) {
                    Long queryId = (Long) row.get("QUERY_ID");
                    // getUnionSQLQuery rebuilds the sub-query columns itself, "," plus
                    // groupByString when isHomeGraph is true, so this string is not what the
                    // sub-queries receive.
                    String columnString = "," + (String) row.get("GROUP_BY");
                    constructedSQL = setUnionSQLQuery(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupByString, queryId, columnString, constructedSQL, "UNION_COUNT_QUERY");
                }
                String totalColumnString = "";
                String xColumnAsName = "";
                // By default the output columns are just the group-by list with a leading comma,
                // e.g. ",X".
                totalColumnString = "," + groupByString;

                // Output columns get an alias equal to their own text with single quotes doubled:
                // x text f('a') becomes f('a') as 'f(''a'')'. Only x is aliased when it equals the
                // group-by and uses DATEPART and DATEADD; when x and the group-by differ, both are
                // aliased.
                if (xColumnString.equalsIgnoreCase(groupByString) && xColumnString.contains("DATEPART") && xColumnString.contains("DATEADD")) {
                    xColumnAsName = xColumnString + " as '" + xColumnString.replace("'", "''") + "'";
                    totalColumnString = "," + xColumnAsName;
                }
                if (!xColumnString.equalsIgnoreCase(groupByString)) {
                    xColumnAsName = xColumnString + " as '" + xColumnString.replace("'", "''") + "'";
                    String groupbyAsName = groupByString + " as '" + groupByString.replace("'", "''") + "'";
                    totalColumnString = "," + xColumnAsName + "," + groupbyAsName;
                }

                // MCOLUMN is added to both the output columns and the GROUP BY list, so results
                // are grouped by it as well.
                if (graphRow.get("MCOLUMN") != null) {
                    totalColumnString += "," + (String) graphRow.get("MCOLUMN");
                    groupByString += "," + (String) graphRow.get("MCOLUMN");
                }

                String sortOrder = (String) graphRow.get("SORT_ORDER");
                String limitValue = (String) graphRow.get("LIMIT_VALUE");

                // SORT_ORDER, when set, orders by adapcount; LIMIT_VALUE, when set, goes through
                // replaceGraphRangeValues, and otherwise both limit slots are emptied.
                if (sortOrder != null) {
                    constructedSQL = constructedSQL.replace("${ORDER_BY}", " ORDER BY adapcount " + sortOrder);
                } else {
                    constructedSQL = constructedSQL.replace("${ORDER_BY}", "");
                }
                if (limitValue != null) {
                    constructedSQL = replaceGraphRangeValues(constructedSQL, limitValue);
                } else {
                    constructedSQL = constructedSQL.replace("${GRAPHTOPVAL}", "");
                    constructedSQL = constructedSQL.replace("${LIMIT}", "");
                }
                constructedSQL = constructedSQL.replace("${COLUMNS}", totalColumnString);
                if (groupByString != null || !groupByString.equals("-")) {
                    String groupBy = " GROUP BY " + groupByString;
                    constructedSQL = constructedSQL.replace("${GROUP_BY}", groupBy);
                }
                constructedSQL = replaceFunctionPattern(constructedSQL);
                constructedSQL = getConstructedSQL(constructedSQL);
                constructedSQL = objectReplaceString(constructedSQL, domainName);
                // SQL Server expression for the local hour of TIME_GENERATED: the seconds value is
                // shifted by the server's local-minus-UTC difference and added to the epoch base
                // before DATEPART takes the hour.
                String ms_hour = "DATEPART(HH,DATEADD(ss,TIME_GENERATED+(DATEDIFF(ss,GETUTCDATE(),GETDATE())),'19700101'))";
                String xLabelValue = graphRow.get("XLABEL").toString();
                String dbServerName = CommonUtil.getDBServerName();
                // When the query has no ORDER BY yet, hour and day graphs get one: by the hour
                // form for pgsql or mssql as named by CommonUtil.getDBServerName, by MIN_TIME when
                // the text mentions it, or by MIN(TIME_GENERATED). XLABEL must be set, since
                // toString is called on it.
                if (xLabelValue.trim().endsWith("HOUR")) {
                    if (!(constructedSQL.contains("ORDER BY"))) {
                        //Without an explicit order, sort the result by time (hour or day)
                        if (dbServerName.equals("pgsql")) {
                            constructedSQL += " ORDER BY TO_CHAR";
                        } else if (dbServerName.equals("mssql")) {
                            constructedSQL += " ORDER BY " + ms_hour;
                        }
                    }
                } else if (xLabelValue.trim().endsWith("DAY")) {
                    if (!(constructedSQL.contains("ORDER BY"))) {
                        // ",MIN_TIME" is appended to the end of the statement before ordering by
                        // it.
                        if (constructedSQL.contains("MIN_TIME")) {
                            constructedSQL += ",MIN_TIME   ORDER BY MIN_TIME";
                        } else {
                            constructedSQL += " ORDER BY MIN(TIME_GENERATED)";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * Same as the full form with removeUniqueId false.
     */
    @Override
    public String getGraphReportSQLString(Long cvId, Long graphOptID, String domainName, String inputElement, Integer startIndex, Integer range, Long noOfDays, String chartType, int count, String searchCrit, String sortColumn, String sortOrder) {
        return getGraphReportSQLString(cvId, graphOptID, domainName, inputElement, startIndex, range, noOfDays, chartType, count, searchCrit, sortColumn, sortOrder, false);
    }

    /**
     * Paged list query for one element of a graph report, with criteria built as in
     * getGraphReportCountSQLString. Report graphs go through the graph overload of getSQLString
     * with sort, start and range in the properties map. Other graphs are assembled here from the
     * stacked-bar union or the stored union list and paged with replaceRangeValues and the two
     * sort placeholders.
     */
    @Override
    public String getGraphReportSQLString(Long cvId, Long graphOptID, String domainName, String inputElement, Integer startIndex, Integer range, Long noOfDays, String chartType, int count, String searchCrit, String sortColumn, String sortOrder, boolean removeUniqueId) {
        String constructedSQL = null;
        try {
            DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
            Criteria crit = new Criteria(Column.getColumn("AUDGraphOptions", "GRAPH_OPT_ID"), graphOptID, 0);
            if (cvDO.size("AUDSQLQuery") > 0) {
                Row row = cvDO.getRow("AUDSQLQuery");
                Row graphRow = cvDO.getRow("AUDGraphOptions", crit);

                constructedSQL = (String) row.get("SQL_STRING");
                Boolean groupByUsed = (Boolean) row.get("GROUPBYUSED");
                String groupByStr = null;
                if (groupByUsed) {
                    groupByStr = (String) row.get("GROUP_BY");
                }
                String columnString = "";

                if (constructedSQL.indexOf("${COLUMNS}") != 1) {
                    columnString = ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId, removeUniqueId);
                    constructedSQL = constructedSQL.replace("${COLUMNS}", columnString);
                }
                String searchCriteria = (String) graphRow.get("CRITERIA");
                String xColumnValue = replaceFunctionPattern((String) graphRow.get("XCOLUMN"));
                xColumnValue += graphRow.get("MCOLUMN") != null ? ";;;" + (String) graphRow.get("MCOLUMN") : "";

                if (searchCriteria.isEmpty() || searchCriteria.equals("-") || searchCriteria.equals("1=1")) {
                    searchCriteria = null;
                } else {
                    searchCriteria = searchCriteria + " AND " + ADAPSQLQueryUtil.getXColumnValue(xColumnValue, inputElement, chartType);
                }
                if (searchCrit != null) {
                    if (searchCriteria == null) {
                        searchCriteria = searchCrit;
                    } else {
                        searchCriteria = searchCriteria = searchCriteria + " AND " + searchCrit;
                    }
                }
                HashMap inputParamsMap = ADAPSQLQueryUtil.getInputParamsMap(noOfDays, domainName);
                Boolean unionUsed = (Boolean) row.get("UNION_USED");
                HashMap addionalSQLPropsMap = new HashMap();
                String queryString = "";
                // Non-report graphs get only sortColumn, which formGroupByString can still append
                // to the group-by list; sortOrder, startIndex and noOfObjects are added only on
                // the report-graph path.
                addionalSQLPropsMap.put("sortColumn", sortColumn);
                if (AuditReportAPI.getInstance().isReportGraph(graphOptID)) {
                    if (AuditReportAPI.getInstance().isInputNeeded(graphOptID)) {
                        inputParamsMap = AuditReportAPI.getInstance().getInputMap(graphOptID, inputParamsMap, null);
                    }
                    addionalSQLPropsMap.put("sortOrder", sortOrder);
                    addionalSQLPropsMap.put("startIndex", startIndex);
                    addionalSQLPropsMap.put("noOfObjects", range);
                    String criter = ADAPSQLQueryUtil.getXColumnValue(xColumnValue, inputElement, chartType);
                    if (searchCriteria == null) {
                        searchCriteria = criter;
                    } else {
                        searchCriteria = searchCriteria = searchCriteria + " AND " + criter;
                    }
                    inputParamsMap.put("removeUniqueId", removeUniqueId);
                    constructedSQL = getSQLString(cvId, graphOptID, inputElement, inputParamsMap, searchCriteria, addionalSQLPropsMap, count);
                } else {
                    // A stacked chart whose element has its own union query uses it, and unionUsed
                    // is then cleared so the stored union list is not expanded as well.
                    if (chartType.equalsIgnoreCase("stackedhorizontalbar") || chartType.equalsIgnoreCase("stackedverticalbar") || chartType.equalsIgnoreCase("stackedhorizontalbar3d") || chartType.equalsIgnoreCase("stackedverticalbar3d")) {
                        columnString = ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId);
                        String[] inputParts = inputElement.split(";;");
                        String inputElement1 = "";
                        for (int i = 0; i < inputParts.length; i++) {
                            if (i == (inputParts.length - 1)) {
                                inputElement1 += inputParts[i];
                            } else {
                                inputElement1 += (inputParts[i] + " ");
                            }
                        }
                        String unionQuery = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputElement1, "sqlString", (Long) row.get("QUERY_ID"), inputParamsMap);
                        if (unionQuery != null) {
                            queryString = getSQLString(unionQuery, columnString, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupByStr);
                            constructedSQL = constructedSQL.replace("${UNION_QUERY}", queryString);
                            unionUsed = false;
                        }
                    }
                    if (unionUsed) {
                        Long queryId = (Long) row.get("QUERY_ID");
                        queryString = setUnionSQLQuery(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, groupByStr, queryId, columnString, constructedSQL, "UNION_QUERY");
                        constructedSQL = queryString;
                    }

                    // Same page arithmetic as setAdditionalSQLOptions: startIndex 1, range 10 and
                    // count 7 give innerTopVal 10, and because 7 < 10 range becomes 7 % 10 = 7.
                    Integer innerTopVal = (startIndex - 1) + range;
                    if (count > 0 && count < innerTopVal) {
                        //  For pagination
                        range = count % range;
                    }
                    // range fills the outer limit and innerTopVal the inner limit.
                    constructedSQL = replaceRangeValues(constructedSQL, range.toString(), innerTopVal.toString());

                    constructedSQL = constructedSQL.replace("${ORDER_BY}", "ORDER BY " + sortColumn + " " + sortOrder);

                    // For ASC and DESC the direction is flipped, so ${CHANGE_ORDER_BY} holds the
                    // opposite of ${ORDER_BY}; any other text becomes ASC, and sortOrder must be
                    // non-null.
                    if (sortOrder.equalsIgnoreCase("ASC")) {
                        sortOrder = "DESC";
                    } else {
                        sortOrder = "ASC";
                    }
                    constructedSQL = constructedSQL.replace("${CHANGE_ORDER_BY}", "ORDER BY " + sortColumn + " " + sortOrder);
                    constructedSQL = replaceFunctionPattern(constructedSQL);
                    constructedSQL = getConstructedSQL(constructedSQL);
                    constructedSQL = objectReplaceString(constructedSQL, domainName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructedSQL;
    }

    /**
     * Writes "LIMIT n" into ${LIMIT} and drops ${GRAPHTOPVAL}; the method is not final, so a
     * subclass can use another limit syntax.
     */
    @Override
    public String replaceGraphRangeValues(String constructedSQL, String rangeString) {
        constructedSQL = constructedSQL.replace("${LIMIT}", "LIMIT " + rangeString);
        constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${GRAPHTOPVAL}"});
        return constructedSQL;
    }

    /**
     * rangeString "5" and innerRangeString "30" turn ${LIMIT} into LIMIT 5 and ${INNERLIMIT} into
     * LIMIT 30; the method is overridable like the other range methods.
     */
    @Override
    public String replaceRangeValues(String constructedSQL, String rangeString, String innerRangeString) {
        constructedSQL = constructedSQL.replace("${LIMIT}", "LIMIT " + rangeString);
        constructedSQL = constructedSQL.replace("${INNERLIMIT}", "LIMIT " + innerRangeString);
        constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${TOPVAL}", "${INNERTOPVAL}"});
        return constructedSQL;
    }

    /**
     * A limit of "-1" means no paging, and only ORDER BY is written. Offset "20", limit "10" and
     * orderBy "X" give ORDER BY X LIMIT 10 OFFSET 20; limit must be non-null.
     */
    @Override
    public String replaceComplianceRangeValues(String constructedSQL, String offset, String limit, String orderBy) {
        if (!limit.equalsIgnoreCase("-1")) {
            constructedSQL = constructedSQL.replace("${LIMIT}", "ORDER BY " + orderBy + " LIMIT " + limit + " OFFSET " + offset);
        } else {
            constructedSQL = constructedSQL.replace("${LIMIT}", "ORDER BY " + orderBy);
        }
        constructedSQL = ADAPSQLQueryUtil.removeCharSequence(constructedSQL, new String[]{"${TOP}", "${ROWNUM}"});
        return constructedSQL;
    }

    /**
     * Replaces each ${PATTERNREPLACE:key} marker with patternMap's value for key, one marker per
     * match. replaceFirst treats the value as a regex replacement string, so a dollar sign or
     * backslash in it is read as a group reference or escape, and a key missing from patternMap,
     * or a null patternMap, makes the call throw. The key comes from the matcher while
     * replaceFirst hits the first remaining marker, so they stay in step only while inserted
     * values hold no further PATTERNREPLACE markers.
     */
    @Override
    public final String replaceFunctionPattern(String constructedSQL) {
        Matcher matcher = ADAPSQLQueryUtil.FUNCTION_PATTERN.matcher(constructedSQL);
        while (matcher.find()) {
            String key = matcher.group(1);
            constructedSQL = constructedSQL.replaceFirst("\\$\\{PATTERNREPLACE:([^\\}]*)\\}", patternMap.getProperty(key));
        }
        return constructedSQL;
    }

    /**
     * Fills ${GROUP_BY} with "GROUP BY " plus groupBy, first appending the sort column through
     * ADAPSQLQueryUtil.formString when it is set and not yet in the text: groupBy "A,B" and
     * sortColumn "C" give A,B,C. The containment test is on substrings, so sortColumn "A" counts
     * as present in "AB".
     */
    private String formGroupByString(String constructedSQL, String groupBy, HashMap addionalSQLPropsMap) throws Exception {
        String sortColumn = (String) addionalSQLPropsMap.get("sortColumn");
        if (groupBy != null && (sortColumn != null) && !groupBy.contains(sortColumn)) {
            groupBy = ADAPSQLQueryUtil.formString(new String[]{groupBy, ",", sortColumn});
        }
        constructedSQL = constructedSQL.replace("${GROUP_BY}", ADAPSQLQueryUtil.formString(new String[]{"GROUP BY ", groupBy}));
        return constructedSQL;
    }

    /**
     * searchCriteria must be non-null, since String.replace throws on a null replacement.
     */
    private String replaceSearchString(String constructedSQL, String searchCriteria) throws Exception {
        constructedSQL = constructedSQL.replace("${SCRITERIA}", searchCriteria);
        return constructedSQL;
    }

    /**
     * Fills ${TIMEFLOOR} with the expression ADAPSQLQueryAPI.getMinCrunchTimeValue returns for
     * TIME_GENERATED at TimeUtil's current time-zone offset.
     */
    private String replaceTimeFloorString(String constructedSQL) {
        if (constructedSQL.contains("${TIMEFLOOR}")) {
            constructedSQL = constructedSQL.replace("${TIMEFLOOR}", ADAPSQLQueryAPI.getInstance().getMinCrunchTimeValue("TIME_GENERATED", TimeUtil.getTimeZoneOffset(), 1));
        }
        return constructedSQL;
    }

    /**
     * Resolves object markers in four passes. Conditional markers come first, and their embedded
     * OBJECTREPLACE and SHAREREPLACE markers are expanded in non-direct form inside
     * objectCondReplaceString. The OBJECTREPLACE, WGOBJECTREPLACE and SHAREREPLACE markers left in
     * the text are then expanded in direct form. Each pass matches on the text the previous one
     * produced, and if a pass throws, the result of the earlier passes is returned.
     */
    @Override
    public final String objectReplaceString(String constructedSQL, String domainName) {
        try {
            Matcher matcher = ADAPSQLQueryUtil.OBJECT_COND_PATTERN.matcher(constructedSQL);
            // The conditional prefix has no brace: objectCondReplaceString rebuilds each marker as
            // "$OBJECTCONDREPLACE:" + body + ":OBJECTCONDREPLACE".
            constructedSQL = objectCondReplaceString(constructedSQL, matcher, "$OBJECTCONDREPLACE:", domainName);

            matcher = ADAPSQLQueryUtil.OBJECT_PATTERN.matcher(constructedSQL);
            constructedSQL = objectReplaceString(constructedSQL, matcher, "${OBJECTREPLACE:", true, domainName);

            matcher = ADAPSQLQueryUtil.WG_OBJECT_PATTERN.matcher(constructedSQL);
            constructedSQL = objectReplaceString(constructedSQL, matcher, "${WGOBJECTREPLACE:", true, domainName);

            matcher = ADAPSQLQueryUtil.FILE_OBJECT_PATTERN.matcher(constructedSQL);
            constructedSQL = objectReplaceString(constructedSQL, matcher, "${SHAREREPLACE:", true, domainName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return constructedSQL;
    }

    /**
     * Turns each conditional marker into a bracketed condition. After nested markers are resolved,
     * the body is split on ";;;;" into column name, column type, an integer operator code and a
     * ";"-separated value list, and all four parts are required. Each value becomes a clause
     * through CustomReportUtil: formStringValues for String-typed columns, formNumericValues for
     * the rest.
     */
    public final String objectCondReplaceString(String constructedSQL, Matcher matcher, String replaceStr, String domainName) throws Exception {
        while (matcher.find()) {
            String queryStringForObj = matcher.group().replace(replaceStr, "");
            queryStringForObj = queryStringForObj.replace(":OBJECTCONDREPLACE", "");

            Matcher matcher1 = ADAPSQLQueryUtil.OBJECT_PATTERN.matcher(queryStringForObj);
            String queryString = objectReplaceString(queryStringForObj, matcher1, "${OBJECTREPLACE:", false, domainName);

            matcher1 = ADAPSQLQueryUtil.FILE_OBJECT_PATTERN.matcher(queryString);
            queryString = objectReplaceString(queryString, matcher1, "${SHAREREPLACE:", false, domainName);

            String[] inputs = queryString.split(";;;;");
            String colName = inputs[0];
            String columnType = inputs[1];
            // parseInt throws on a non-numeric operator part, which stops the whole
            // objectReplaceString run at its catch.
            Integer relOper = Integer.parseInt(inputs[2]);
            String value = inputs[3];
            String val = "(";
            // A blank value list replaces the marker with nothing, dropping the condition from the
            // query.
            if (value.trim().isEmpty()) {
                val = "";
            } else {
                String[] values = value.split(";");
                for (int i = 0; i < values.length; i++) {
                    if (columnType.equalsIgnoreCase("String")) {
                        val += CustomReportUtil.formStringValues(relOper, values[i], colName, false);
                    } else {
                        val += CustomReportUtil.formNumericValues(relOper, values[i], colName);
                    }
                    if (i != values.length - 1) {
                        // The operator codes listed here join the per-value clauses with OR and
                        // any other code with AND; two values under one of these codes give "(c1
                        // OR c2)".
                        if (relOper != 13 && relOper != 11 && relOper != 7 && relOper != 8
                                && relOper != 3 && relOper != 4 && relOper != 5 && relOper != 6) {
                            val += " AND ";
                        } else {
                            val += " OR ";
                        }
                    }
                }
                val += ")";
            }
            // Doubled backslashes are collapsed per database as named by
            // CommonUtil.getDBServerName: four to one for mysql, two to one for postgres.
            if ("mysql".equalsIgnoreCase(CommonUtil.getDBServerName())) {
                val = val.replace("\\\\\\\\", "\\");
            } else if ("postgres".equalsIgnoreCase(CommonUtil.getDBServerName())) {
                val = val.replace("\\\\", "\\");
            }
            // Matches come from the text the matcher was built on, so replacing in constructedSQL
            // during the loop does not disturb the search.
            constructedSQL = constructedSQL.replace(replaceStr + queryStringForObj + ":OBJECTCONDREPLACE", val);
        }
        return constructedSQL;
    }

    /**
     * Resolves each simple object marker. The body, with the prefix and its last character (the
     * closing brace) removed, is split on ";;;": part 0 is the object class and part 1 goes to
     * ReportSchedulerUtil.formInputParamsMap. Part 2 is a comma list of keys read from the
     * resulting map, part 3 holds ";"-separated GUIDs or {none}, and an optional part 4 holds
     * extra values. isDirectQuery picks comma-joined output with quotes kept, or ";"-joined output
     * with quotes removed.
     */
    public final String objectReplaceString(String constructedSQL, Matcher matcher, String replaceStr, Boolean isDirectQuery, String domainName) throws Exception {
        while (matcher.find()) {
            String queryStringForObj = matcher.group().replace(replaceStr, "");
            queryStringForObj = queryStringForObj.substring(0, queryStringForObj.length() - 1);
            String[] inputs = queryStringForObj.split(";;;");
            HashMap inputParams = new HashMap();

            // customRptFlag is set for OBJECTREPLACE and also for WGOBJECTREPLACE, whose prefix
            // contains that text, but not for SHAREREPLACE.
            if (replaceStr.contains("OBJECTREPLACE") || replaceStr.contains("OBJECTCONDREPLACE")) {
                inputParams.put("customRptFlag", true);
            }
            inputParams.put("objectClass", inputs[0]);

            String objectGuidStr = inputs[3];
            String value = "";
            HashMap inputParamsMap = new HashMap();
            String[] inputStr = inputs[2].split(",");
            // {none} skips the GUID lookup and leaves value empty. Otherwise the map values for
            // the part-2 keys are joined with commas, so keys "k1,k2" give value(k1),value(k2).
            if (!objectGuidStr.equalsIgnoreCase("{none}")) {
                inputParams.put("object_guid", new ArrayList(Arrays.asList(objectGuidStr.split(";"))));
                AuditReportParamsAPI.getObjectValues(0L, inputParams, inputParamsMap);
                inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputs[1], inputParams, inputParamsMap);
                value = (String) inputParamsMap.get(inputStr[0]);
                for (int i = 1; i < inputStr.length; i++) {
                    value += "," + inputParamsMap.get(inputStr[i]);
                }
                if (!isDirectQuery) {
                    value = ReportUtil.removeQuotes(value, ";", "'");
                }
            }

            // With a fifth part, extra values are added. When parts 0 and 1 match ignoring case,
            // the values are appended as given, quoted via ReportUtil.addQuotes and comma-joined
            // for direct queries or ";"-joined otherwise. Else they are looked up as names with
            // domainName and appended unless the lookup result equals the value built so far.
            if (inputs.length == 5) {
                String customVal = (String) inputs[4];
                if (inputs[0].equalsIgnoreCase(inputs[1])) {
                    String token = ";";
                    if (isDirectQuery) {
                        customVal = ReportUtil.addQuotes(customVal, ";");
                        token = ",";
                    }
                    if (!value.isEmpty()) {
                        value += token;
                    }
                    value += customVal;
                } else {
                    inputParamsMap.put("checkForName", true);
                    inputParams.put("object_guid", new ArrayList(Arrays.asList(customVal.split(";"))));
                    inputParamsMap.put("domainDNSName", domainName);
                    inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputs[1], inputParams, inputParamsMap);
                    if (!value.isEmpty()) {
                        value += ",";
                    }
                    String val = (String) inputParamsMap.get(inputStr[0]);
                    for (int i = 1; i < inputStr.length; i++) {
                        val += "," + inputParamsMap.get(inputStr[i]);
                    }
                    String token = ",";
                    if (isDirectQuery == false) {
                        token = ";";
                        val = ReportUtil.removeQuotes(val, ";", "'");
                    }
                    if (!value.equalsIgnoreCase(val)) {
                        if (!value.equalsIgnoreCase("")) {
                            value += token;
                        }
                        value += val;
                    }
                }
            }

            if ("mysql".equalsIgnoreCase(CommonUtil.getDBServerName())) {
                value = value.replace("\\\\\\\\", "\\");
            } else if ("postgres".equalsIgnoreCase(CommonUtil.getDBServerName())) {
                value = value.replace("\\\\", "\\");
            }
            // The marker is rebuilt as prefix + body + "}", and every copy of it in the query is
            // replaced.
            constructedSQL = constructedSQL.replace(replaceStr + queryStringForObj + "}", value);
        }
        return constructedSQL;
    }

    /**
     * Reloads the static patternMap from ADAPSQLQueryUtil.getFunctionPattern using the current
     * columnValue. It must have run before replaceFunctionPattern meets any PATTERNREPLACE marker,
     * and a reload affects every builder instance.
     */
    @Override
    public void updatePatternMap() {
        patternMap = ADAPSQLQueryUtil.getFunctionPattern(columnValue);
    }
}
