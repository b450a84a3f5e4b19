/*
 * Builds the JSON that report pages need: paged table data from configured SQL templates,
 * multi-chart panels that mix graphs and tables, enable/disable toggles that write a boolean
 * column, dynamic filter option lists, report-to-cv-id lookups and audit entries. getTableData
 * reads the table configuration from EmberTableConfig and turns search and filter input into
 * WhereConditions through the formConditions helpers. It then builds the query with
 * QueryBuilderUtil, runs it, and can run a second count query. getMultiChartData loads chart rows;
 * for each it uses getGraphModel plus a graph query for the graph part, and getTableData for the
 * table part. The only shared state is the static constants resolved when the class loads.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.filter.FilterUtil;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.asa.utils.CMClientUtil;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers.ChartTransformer;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.sql.SqlQueryValidator;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; nothing is cached between calls apart from the constants below.
 */
public class ASAReportUtil {
    /**
     * Operation strings that enableDisableAction matches exactly, case included, against the
     * request's "operation" value; any other value fails the whole request.
     */
    public static final String DISABLE = "Disable";
    public static final String ENABLE = "Enable";
    /**
     * Report indexes understood by getCVIdFromReportId.
     */
    public static final int FLOW_LOGS = 0;
    public static final int ACTIVITY_LOGS = 1;

    /**
     * Resolved once through DBObjectUtil when the class is first used, and returned by
     * getCVIdFromReportId.
     */
    public static final Long GCP_FLOWLOG_CVID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700210");
    public static final Long AWS_FLOWLOG_CVID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700212");
    public static final Long AZURE_FLOWLOG_CVID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700214");
    public static final Long ACTIVITYLOG_CVID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700215");

    private static final Logger LOGGER = LoggerFactory.getLogger(ASAReportUtil.class.getName());

    /**
     * Fallbacks used when the request and the table configuration give no start or page length.
     */
    private static final int DEF_START = 1;
    private static final int DEF_PER_PAGE = 25;

    /**
     * Returns the EmberTableConfig response for one page of rows of cvIdStr, filtered by the
     * request's search, table-filter and page-filter data, with extra params taken from defInfo.
     * When getCount is true, totalCount is replaced by a full count query; otherwise it is only
     * the number of rows on this page. Any failure is printed and rethrown as a plain Exception
     * that keeps only the message.
     */
    public static JSONObject getTableData(String cvIdStr, JSONObject requestData, JSONObject defInfo, AdventNetResourceBundle rb, boolean getCount, List<String> requestedColumns) throws Exception {
        try {
            HashMap<String, String> tableDetails = EmberTableConfig.getInstance().getTableDetails(cvIdStr);
            String sortColumn = requestData.optString("sortColumn", tableDetails.get("SORTCOLUMN"));
            String sortOrder = requestData.optString("sortOrder", tableDetails.get("SORTORDER"));
            // Page size comes from the request's rangeValue, otherwise from the configured
            // PAGELENGTH; pageLength always stays the configured value and only feeds rangeList
            // below.
            String perPage = requestData.optString("rangeValue", tableDetails.getOrDefault("PAGELENGTH",""));
            String pageLength = tableDetails.getOrDefault("PAGELENGTH","");
            String startValue = requestData.optString("startValue");
            JSONArray pageFilters =requestData.optJSONArray("filters") != null ? requestData.getJSONArray("filters"): new JSONArray();

            JSONObject additionalParams = new JSONObject();
            // Blank values fall back to the defaults; a non-numeric value throws
            // NumberFormatException here. For example, with no startValue and PAGELENGTH "50",
            // start is 1 and range is 50.
            additionalParams.put("startValue",!"".equalsIgnoreCase(startValue) ? Integer.parseInt(startValue) : DEF_START);
            additionalParams.put("rangeValue",!"".equalsIgnoreCase(perPage) ? Integer.parseInt(perPage) : DEF_PER_PAGE);
            additionalParams.put("pageLength",!"".equalsIgnoreCase(pageLength) ? Integer.parseInt(pageLength) : DEF_PER_PAGE);
            additionalParams.put("sortColumn", sortColumn);
            additionalParams.put("sortOrder", sortOrder);
            additionalParams.put("readOnly", requestData.optBoolean("readOnly"));
            additionalParams.put("defaultflag", requestData.optBoolean("defaultflag"));
            additionalParams.put("showAllColFlag", requestData.optBoolean("showAllColFlag"));

            JSONObject tableFilter = requestData.optJSONObject("tableFilter");
            JSONObject searchData = requestData.optJSONObject("searchData");
            JSONObject questSearchData = requestData.optJSONObject("questSearchData");
            JSONObject directSearchData = requestData.optJSONObject("directSearchData");
            // Only searchData and tableFilter count toward isSearch; questSearchData and
            // directSearchData add conditions without setting it.
            boolean isSearch = (searchData != null && !searchData.isEmpty()) || (tableFilter != null && !tableFilter.isEmpty());

            List<String> colAlias = new ArrayList<>();
            String query = CMClientUtil.getSqlQuery("AUDCVConfig:cv_id:" + cvIdStr, false);
            QueryBuilderUtil queryBuilder = new QueryBuilderUtil(query);
            ArrayList<HashMap<String, String>> columnsList = EmberTableConfig.getInstance().getColumnsList(cvIdStr, rb, true);
            List<QueryBuilderUtil.WhereCondition> whereConditions = new ArrayList<>();

            // Each configured column can add conditions from three sources, so one column may get
            // several ANDed conditions. The column is qualified with its table alias when one is
            // set, e.g. alias "p" and column "NAME" give "p.NAME".
            for(HashMap<String, String> column : columnsList) {
                String columnAlias = column.get("COLUMNALIAS".toLowerCase());
                String tableAlias = column.get("TABLEALIAS".toLowerCase());
                colAlias.add(columnAlias);
                String unAmbiguousColumnAlias = (tableAlias != null && !tableAlias.isEmpty()) ? tableAlias + "." + columnAlias : columnAlias;
                if(searchData != null && searchData.has(columnAlias)) {
                    formConditionsForSearch(searchData, columnAlias, unAmbiguousColumnAlias, whereConditions);
                }
                if(questSearchData != null && questSearchData.has(columnAlias)) {
                    formConditionsForSearch(questSearchData, columnAlias, unAmbiguousColumnAlias, whereConditions);
                }
                if(tableFilter != null && tableFilter.has(columnAlias)) {
                    formConditionsForTableFilter(tableFilter, columnAlias, unAmbiguousColumnAlias, whereConditions);
                }
                // The requested sort column may be given bare or qualified; the qualified form is
                // what the query uses. If several columns match, the last one wins; if none match,
                // the configured SORTCOLUMN is used below.
                if (additionalParams.getString("sortColumn").equalsIgnoreCase(columnAlias) || additionalParams.getString("sortColumn").equalsIgnoreCase(unAmbiguousColumnAlias)) {
                    additionalParams.put("querySortColumn", unAmbiguousColumnAlias);
                }
            }

            // Direct search bypasses the configured column list: each key must equal POLICY_ID
            // ignoring case, otherwise the request fails with "Invalid column". The raw key is
            // used as the condition column.
            if(directSearchData != null && !directSearchData.isEmpty()) {
                List<String> whiteListColumns = Arrays.asList("POLICY_ID", "POLICY_ID");
                for(String column : directSearchData.keySet()) {
                    SqlQueryValidator.isValidColumn(column, null, whiteListColumns);
                    if (whiteListColumns.stream().noneMatch(column::equalsIgnoreCase)) {
                        throw new Exception("Invalid column: " + column);
                    }
                    formConditionsForSearch(directSearchData, column, column, whereConditions);
                }
            }
            if(!additionalParams.has("querySortColumn")) {
                additionalParams.put("querySortColumn", tableDetails.get("SORTCOLUMN"));
            }
            FilterUtil.setFilters(pageFilters, queryBuilder, cvIdStr);
            additionalParams.put("isSearch", isSearch);
            additionalParams.put("searchData", searchData == null ? new JSONObject() : searchData);

            List<String> reqColumns = new ArrayList<>();
            // Requested columns are kept in configuration order, and names not in the
            // configuration are dropped; with no request list, every configured column is
            // returned.
            if (requestedColumns != null && requestedColumns.size() > 0) {
                for(String column : colAlias) {
                    if (requestedColumns.contains(column)) {
                        reqColumns.add(column);
                    }
                }
            } else {
                reqColumns.addAll(colAlias);
            }
            // Any sortOrder other than exactly "ASC" sorts descending.
            queryBuilder.setOrderBy(additionalParams.getString("querySortColumn"), additionalParams.get("sortOrder").equals("ASC"));
            queryBuilder.setRangeAndStart(additionalParams.getInt("rangeValue"), additionalParams.getInt("startValue"));
            // Explicit columns are set only when the SQL template has a ${COLUMNS} placeholder to
            // fill.
            if(query.contains("${COLUMNS}")) {
                queryBuilder.setColumns(colAlias);
            }
            queryBuilder.addWhereCondition(whereConditions);
            queryBuilder.setColumnsValidated();
            String queryString = queryBuilder.buildQuery();
            // Adds POLICY_NAME DESC as a tiebreaker for this one view. It works by string
            // replacement, so it applies only if the built query contains exactly "ORDER BY
            // VIOLATION_COUNT DESC".
            if(cvIdStr.equals("700101") && additionalParams.getString("querySortColumn").equals("VIOLATION_COUNT")) {
                queryString = queryString.replace("ORDER BY VIOLATION_COUNT DESC", "ORDER BY VIOLATION_COUNT DESC, POLICY_NAME DESC");
            }
            ArrayList<HashMap<String, Object>> rowData = QueryExecutorUtil.executeQuery(queryString, reqColumns, queryBuilder.getValuesList());
            JSONArray rangeOptions = new JSONArray();
            // querySortColumn is removed here, so it is not among the params passed to
            // getEmberTableData.
            additionalParams.remove("querySortColumn");
            // Offers four page sizes that are multiples of the configured length, e.g. 25 gives
            // 25, 50, 75 and 100.
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value", additionalParams.getInt("pageLength") * (i + 1));
                rangeOptions.put(job);
            }
            additionalParams.put("totalCount", rowData.size());
            additionalParams.put("rangeList", rangeOptions);
            // Keys from defInfo overwrite computed params that have the same name.
            defInfo.keySet().forEach(key -> additionalParams.put(key, defInfo.get(key)));
            JSONObject response = EmberTableConfig.getInstance().getEmberTableData(cvIdStr, rowData, additionalParams, rb);
            if(getCount) {
                // The count query reuses the same where conditions and page filters but has no
                // order or range. Its first row's COUNT value is parsed as a long from its string
                // form.
                String countQuery = CMClientUtil.getSqlQuery("AUDCVConfig:cv_id:" + cvIdStr, true);
                QueryBuilderUtil countQueryBuilder = new QueryBuilderUtil(countQuery);
                countQueryBuilder.addWhereCondition(whereConditions);
                FilterUtil.setFilters(pageFilters, countQueryBuilder, cvIdStr);
                countQueryBuilder.setColumnsValidated();
                Object count = ((HashMap) QueryExecutorUtil.executeQuery(countQueryBuilder.buildQuery(), Collections.singletonList("COUNT"), countQueryBuilder.getValuesList()).get(0)).get("COUNT");
                response.getJSONObject("tableInputParams").put("totalCount", Long.parseLong(count.toString()));
            }
            // Dynamic filters are passed through from defInfo, and the filter UI is switched on
            // only when they are present.
            if(defInfo.has("dynamicFilters")) {
                JSONObject tableInputParams = response.getJSONObject("tableInputParams");
                tableInputParams.put("dynamicFilters", defInfo.getJSONObject("dynamicFilters"));
                tableInputParams.put("showDynamicFilter", true);
            }
            return response;

        } catch(Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Adds an equality-style condition (operator code 0) with the value typed LONG. IS_ENABLED is
     * the one exception: it is typed BOOLEAN, the string "1" becomes "true", and every other
     * value, including a numeric 1, becomes "false".
     */
    private static void formConditionsForTableFilter(JSONObject tableFilter, String columnAlias, String columnForCondition, List<QueryBuilderUtil.WhereCondition> whereConditions) {
        Object value = tableFilter.get(columnAlias);
        QueryBuilderUtil.ObjectType objectType = QueryBuilderUtil.ObjectType.LONG;
        if(columnAlias.equals("IS_ENABLED")) {
            objectType = QueryBuilderUtil.ObjectType.BOOLEAN;
            if(value.equals("1")) {
                value = "true";
            } else {
                value = "false";
            }
        }
        whereConditions.add(new QueryBuilderUtil.WhereCondition(columnForCondition, value, QueryConstants.getString(0), objectType, 1));
    }


    /**
     * Picks the operator and type from the runtime class of the JSON value. Integer, Long and
     * Boolean use code 0 with their own type. Long[], Integer[] and JSONArray use code 8, and a
     * JSONArray is first turned into a List and typed STRING. Any other value, such as a String,
     * uses code 2 with type STRING.
     */
    private static void formConditionsForSearch(JSONObject searchData, String columnAlias, String columnForCondition, List<QueryBuilderUtil.WhereCondition> whereConditions) throws Exception {
        Object value = searchData.get(columnAlias);
        Class classType = (Class) value.getClass();
        QueryBuilderUtil.ObjectType objectType = QueryBuilderUtil.ObjectType.STRING;
        int operator = 2;
        if (classType.equals(Integer.class) || classType.equals(Long.class) || classType.equals(Boolean.class)) {
            operator = 0;
            objectType = getObjectTypeFromClass(classType);

        } else if (classType.equals(Long[].class) || classType.equals(Integer[].class) || classType.equals(JSONArray.class)) {
            operator = 8;
            objectType = getObjectTypeFromClass(classType);
            if (classType.equals(JSONArray.class)) {
                value = JSONUtil.JSONArrayToList((JSONArray) value);
            }
        }
        whereConditions.add(new QueryBuilderUtil.WhereCondition(columnForCondition, value, QueryConstants.getString(operator), objectType, 1));
    }

    /**
     * Maps a scalar or array wrapper class to the builder's type; any class not listed, JSONArray
     * included, maps to STRING.
     */
    private static QueryBuilderUtil.ObjectType getObjectTypeFromClass(Class classType) {
        if (classType.equals(Integer.class) || classType.equals(Integer[].class)) {
            return QueryBuilderUtil.ObjectType.INT;
        } else if (classType.equals(Long.class) || classType.equals(Long[].class)) {
            return QueryBuilderUtil.ObjectType.LONG;
        } else if (classType.equals(Boolean.class) || classType.equals(Boolean[].class)) {
            return QueryBuilderUtil.ObjectType.BOOLEAN;
        } else {
            return QueryBuilderUtil.ObjectType.STRING;
        }
    }

    /**
     * Reads the "data" parameter as JSON with "operation" and "uniqueIdList", then writes true or
     * false to updateColumn for each id in turn. Each id is persisted on its own, so a failure
     * partway stops the loop but leaves earlier updates in place. The reply then reports failure
     * with the generic message. idList always echoes the full request list, whether or not each id
     * succeeded.
     */
    public static JSONObject enableDisableAction(HttpServletRequest request, String tableName, String columnName, String updateColumn, AdventNetResourceBundle rb) {
        JSONObject returnObject = new JSONObject();
        Boolean configStatus = true;
        String message = "";
        // Parsing happens before the try block, so missing or malformed data throws to the caller
        // instead of producing a failure reply.
        JSONObject requestData = new JSONObject(request.getParameter("data"));
        String operation = requestData.getString("operation");
        JSONArray idArr = requestData.getJSONArray("uniqueIdList");
        try {
            for (Object id : idArr) {
                // Ids may arrive as numbers or strings; anything that does not parse as a long
                // sends the request to the failure branch.
                Long unique_id = Long.parseLong(id.toString());
                DataObject dataObject = AsaDOUtil.getDataObject(tableName, columnName, unique_id, 0);
                switch (operation) {
                    case ENABLE:
                        enableOrDisableRequest(dataObject, Table.getTable(tableName), true, updateColumn);
                        message = rb.getString("adap.NetlogonLogAction.Successfully_enabled");
                        break;
                    case DISABLE:
                        enableOrDisableRequest(dataObject, Table.getTable(tableName), false, updateColumn);
                        message = rb.getString("adap.NetlogonLogAction.Successfully_disabled");
                        break;
                    default:
                        throw new Exception("Action error!");
                }
            }
        } catch (Exception e) {
            configStatus = false;
            message = rb.getString("adap.domain_settings.policy_status.statusmsg.failed_configured");
            e.printStackTrace();
        }

        returnObject.put("idList", idArr);
        returnObject.put("success", configStatus);
        returnObject.put("message", message);

        return returnObject;
    }

    /**
     * Changes only the first row of the table in the loaded DataObject, then persists the whole
     * object. An empty lookup throws, which enableDisableAction reports as a failure.
     */
    private static void enableOrDisableRequest(DataObject dataObject, Table table, Boolean status, String updateColumn) throws DataAccessException {
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow(table.getTableAlias());
            row.set(updateColumn, status);
            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);
        } else {
            throw new RuntimeException("Row came empty!");
        }
    }

    /**
     * Returns one JSON entry per AUDMultiCharts row of the view, ordered by PRIORITY_ID, or only
     * the row with the requested uniqueId. Each entry holds a list with a single panel, whose
     * graph and/or table part is filled according to CHART_TYPE. Failures inside a panel mark it
     * empty; a failure while loading the rows returns whatever was built so far.
     */
    public static JSONArray getMultiChartData(JSONObject requestData, AdventNetResourceBundle rb, String cvIdStr) {
        JSONArray resultObj = new JSONArray();
        try {
            // Graph SQL templates have their ${SCRITERIA} placeholder replaced with this
            // always-true condition; the real filtering comes from the page filters applied later.
            String filterCondition = "1=1";
            List<String> mcColumnsList = Arrays.asList("UNIQUE_ID", "TITLE", "DESCRIPTION", "GT_ID", "CHART_TYPE", "SQL_CHART_STRING", "MSSQL_CHART_STRING", "SPAN_ID", "CHART_TRANSFORMER", "TABLE_CV_ID", "EMPTY_MESSAGE");
            Long multiChartCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:" + cvIdStr);
            Criteria mcCriteria = new Criteria(new Column("AUDMultiCharts", "CV_ID"), multiChartCvId, 0);
            if(requestData.has("uniqueId")) {
                mcCriteria = mcCriteria.and(new Criteria(new Column("AUDMultiCharts", "UNIQUE_ID"), requestData.get("uniqueId"), 0));
            }
            SelectQuery mcSelect = new SelectQueryImpl(Table.getTable("AUDMultiCharts"));
            mcSelect.setCriteria(mcCriteria);
            mcSelect.addSortColumn(new SortColumn("AUDMultiCharts","PRIORITY_ID",true));
            mcSelect.addSelectColumns(mcColumnsList.stream().map(s -> new Column("AUDMultiCharts", s)).collect(Collectors.toCollection(ArrayList::new)));
            DataObject mcDataObject = CommonUtil.getAsaPersistence().get(mcSelect);
            for (Iterator it = mcDataObject.getRows("AUDMultiCharts"); it.hasNext(); ) {

                Row r = (Row) it.next();
                JSONObject chartData = new JSONObject();
                JSONArray listOfData = new JSONArray();
                chartData.put("spanId", r.getInt("SPAN_ID"));
                chartData.put("uniqueId", r.get("UNIQUE_ID"));
                chartData.put("title", rb.getString(r.getString("TITLE")));
                // TITLE is a resource key and is always looked up. DESCRIPTION is looked up when
                // present, otherwise the translated title is reused.
                chartData.put("desc", r.get("DESCRIPTION") != null ? rb.getString(r.getString("DESCRIPTION")) : chartData.getString("title"));
                JSONObject listData = new JSONObject();
                listData.put("graphId", "graphId_multi_" + r.get("UNIQUE_ID"));
                listData.put("isEmpty", false);
                String chartType = r.getString("CHART_TYPE");
                boolean getGraph = false, getTable = false;
                // Sets which parts to build. "duo-right" falls through to the table cases, so it
                // gets both. "table" and "progress" get only a table, "chart" only a graph, and
                // "duo-top:chart" falls through to "chart", so it gets both. The two "duo-top"
                // types are cut down to "duo-top" and flagged with isTable or isChart. Any other
                // type builds neither part.
                switch (chartType) {
                    case "duo-right":
                        getGraph = true;
                    case "table":
                    case "progress":
                        getTable = true;
                        break;
                    case "duo-top:table":
                        getTable = true;
                        chartType = chartType.substring(0, chartType.indexOf(":"));
                        listData.put("isTable", true);
                        break;
                    case "duo-top:chart":
                        getGraph = true;
                        getTable = true;
                        chartType = chartType.substring(0, chartType.indexOf(":"));
                        listData.put("isChart", true);
                    case "chart":
                        getGraph = true;
                        break;
                }
                if (getGraph) {
                    try {
                        String gtId = r.getString("GT_ID");
                        JSONObject detailsMap = new JSONObject();
                        detailsMap.put("multiChartId", r.get("UNIQUE_ID"));
                        if (gtId.equals("AUDGraphOptions:graph_opt_id:7004003")) {
                            detailsMap.put("xLabelRotation", -45);
                        }
                        // getGraphModel fills the labels, graph ids and the
                        // xcolumn/ycolumn/limit_value settings. If it finds no row, the xcolumn
                        // read below throws, and the catch marks the panel empty.
                        getGraphModel(rb, gtId, detailsMap, chartData);
                        detailsMap.put("graphOptIdStr", gtId);
                        // duo-right always hides the legend; other types keep whatever the graph
                        // options set, defaulting to shown.
                        if(chartType.equals("duo-right")) {
                            detailsMap.put("isLegendEnabled", false);
                        } else if(!detailsMap.has("isLegendEnabled")) {
                            detailsMap.put("isLegendEnabled", true);
                        }
                        detailsMap.put("useTheme", "multi");
                        String sqlQuery = r.getString("SQL_CHART_STRING");
                        // On an MSSQL server the MSSQL-specific template replaces the generic one,
                        // but only when it is not empty.
                        if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
                            String mssqlQuery = r.getString("MSSQL_CHART_STRING");
                            if(!StringUtils.isEmpty(mssqlQuery)) {
                                sqlQuery = mssqlQuery;
                            }
                        }
                        String graphQuery = sqlQuery.replace("${SCRITERIA}", filterCondition);
                        List<String> columnNames = new ArrayList<>();
                        // The columns to read are the comma-separated x columns followed by the y
                        // columns, e.g. xcolumn "A" and ycolumn "B,C" give A, B, C.
                        String[] x1Array = detailsMap.get("xcolumn").toString().split(",");
                        Collections.addAll(columnNames, x1Array);
                        String[] y1Array = detailsMap.get("ycolumn").toString().split(",");
                        Collections.addAll(columnNames, y1Array);
                        QueryBuilderUtil queryBuilderUtil = new QueryBuilderUtil(graphQuery);

                        JSONArray pageFilters =requestData.optJSONArray("filters") != null ? requestData.getJSONArray("filters"): new JSONArray();
                        FilterUtil.setFilters(pageFilters, queryBuilderUtil, gtId, true);
                        // LIMIT_VALUE is stored as a string; getInt converts it, and a non-numeric
                        // value sends the panel to the outer catch.
                        if(detailsMap.has("limit_value") && detailsMap.get("limit_value") != null) {
                            queryBuilderUtil.setRangeAndStart(detailsMap.getInt("limit_value"), 0);
                        }

                        ArrayList<HashMap<String, Object>> graphRows;
                        boolean queryFailure = false;
                        // A failing graph query is logged and treated as no rows, so the panel
                        // shows "Query Exception" instead of the configured empty message.
                        try {
                            queryBuilderUtil.setColumnsValidated();
                            graphRows = QueryExecutorUtil.executeQuery(queryBuilderUtil.buildQuery(), columnNames, queryBuilderUtil.getValuesList());
                        } catch (Exception e) {
                            graphRows = new ArrayList<>();
                            queryFailure = true;
                            LOGGER.error("Multi-chart query failure", e);
                        }
                        if (graphRows.isEmpty()) {
                            detailsMap.put("isEmpty", true);
                            if(queryFailure) {
                                detailsMap.put("emptyMessage", "Query Exception");
                            } else {
                                detailsMap.put("emptyMessage", StringUtils.defaultIfEmpty(r.getString("EMPTY_MESSAGE"), rb.getString("adap.ChartUtil.No_Data_Available")));
                            }
                            listData.put("isEmpty", true);
                        } else {
                            JSONArray xList = new JSONArray();
                            JSONArray yList = new JSONArray();
                            // A configured CHART_TRANSFORMER class is loaded by name and must
                            // implement ChartTransformer with a no-arg constructor. It supplies
                            // xList, yList and optional data. The panel is empty if xList is empty
                            // or every y value is null. Transformer errors are only logged, which
                            // leaves xList and yList empty but not flagged.
                            if (r.get("CHART_TRANSFORMER") != null && !r.get("CHART_TRANSFORMER").equals("")) {
                                try {
                                    Class<?> c = Class.forName(r.getString("CHART_TRANSFORMER"));
                                    ChartTransformer chartTransformer = (ChartTransformer) c.newInstance();
                                    HashMap<String, Object> dataList = chartTransformer.transform(graphRows, columnNames, rb, detailsMap);
                                    xList = (JSONArray) dataList.get("xList");
                                    yList = (JSONArray) dataList.get("yList");
                                    if (xList.isEmpty() || yList.toList().stream().allMatch(Objects::isNull))
                                        listData.put("isEmpty", true);
                                    detailsMap.put("data", dataList.getOrDefault("data", null));
                                } catch (Exception ex) {
                                    LOGGER.error("Error in multi-chart:chart-transformer", ex);
                                    ex.printStackTrace();
                                }
                            } else {
                                // Without a transformer, xList holds one array per x column, while
                                // yList is a single flat array of every y column's values, one
                                // column after another. With rows r1 and r2, x "A" and y "B,C",
                                // the result is xList [[A1,A2]] and yList [B1,B2,C1,C2].
                                for (String x : x1Array) {
                                    JSONArray xArr = new JSONArray();
                                    for (HashMap<String, Object> graphRow : graphRows)
                                        xArr.put(graphRow.get(x));
                                    xList.put(xArr);
                                }
                                for (String y : y1Array) {
                                    for (HashMap<String, Object> graphRow : graphRows)
                                        yList.put(graphRow.get(y));
                                }
                            }
                            detailsMap.put("graphData", new JSONObject().put("xList", xList).put("yList", yList));
                        }
                        listData.put("chartData", detailsMap);
                        // The panel's graphId is replaced by the one getGraphModel built, which
                        // becomes null if no graph options row was found.
                        listData.put("graphId", detailsMap.get("graphId"));
                    } catch (Exception ex) {
                        listData.put("isEmpty", true);
                        LOGGER.error("Failure in multi-chart:graph ", ex);
                        ex.printStackTrace();
                    }
                }
                if (getTable) {
                    try {
                        // For table-only types, a non-empty value at index 5 of the chart row is
                        // treated as a second view id. Any "AUDCVConfig:cv_id:" prefix is
                        // stripped, and that view is loaded as topTableData.
                        if (!getGraph && !r.get(5).toString().equals("")) {
                            JSONObject tableData = getTableData(r.get(5).toString().replace("AUDCVConfig:cv_id:", ""), requestData, new JSONObject(), rb, false, null);
                            listData.put("topTableData", tableData);
                        }
                        Long tableCvId = r.getLong("TABLE_CV_ID");
                        // Table parts always use the default first page with no count query, and
                        // they share the chart request's filters and search data.
                        JSONObject tableData = getTableData(tableCvId.toString(), requestData, new JSONObject(), rb, false, null);
                        if (chartType.equals("progress")) {
                            JSONArray progressBar = new JSONArray();
                            long total = 0;
                            // For progress bars, the grouping column is the first of
                            // POLICY_SEVERITY, POLICY_CATEGORY or POLICY_TYPE found in a row's
                            // text. Each grouped value picks a CSS class by position: 1 gives
                            // "critical" and 5 gives "default". Its share is its TOTAL_COUNT over
                            // the sum, e.g. counts 30 and 10 give 75.0 and 25.0.
                            JSONArray tableDataList = (JSONArray) ((JSONObject) tableData.get("tableData")).get("tableDataList");
                            String[] classes = {"critical", "high", "medium", "low", "default"};
                            String[] uniqueColumns = {"POLICY_SEVERITY", "POLICY_CATEGORY", "POLICY_TYPE"};
                            Map<Long, Long> uniqueValues = new HashMap<>();
                            String uniqueCol = null;
                            for (Object data : tableDataList) {
                                if(uniqueCol == null) {
                                    for (String col : uniqueColumns) {
                                        if (data.toString().contains(col)) {
                                            uniqueCol = col;
                                            break;
                                        }
                                    }
                                }
                                JSONObject row = (JSONObject) data;
                                row.get(uniqueCol);
                                // Rows that repeat a grouping value replace the earlier count in
                                // the map, but both counts are still added to total.
                                uniqueValues.put(row.getLong(uniqueCol), row.getLong("TOTAL_COUNT"));
                                total += row.getLong("TOTAL_COUNT");
                            }
                            for (Map.Entry<Long, Long> uv : uniqueValues.entrySet()) {
                                float per = (float) (uv.getValue() * 100) / total;
                                JSONObject pBar = new JSONObject().put("class", classes[uv.getKey().intValue() - 1]).put("value", per);
                                progressBar.put(pBar);
                            }
                            listData.put("progressBar", progressBar);
                        } else {
                            JSONArray tableColumns = tableData.getJSONObject("tableData").getJSONArray("tableColumnList");
                            int colCount = 0;
                            for (Object tableColumn : tableColumns) {
                                if (((JSONObject) tableColumn).getBoolean("visible")) {
                                    colCount++;
                                }
                            }
                            // Visible columns split 100 evenly with integer division, e.g. 3
                            // visible columns each get 33.
                            int colWidth = (int) 100 / colCount;
                            List<Integer> colWidths = Collections.nCopies(colCount, colWidth);
                            tableData.getJSONObject("tableInputParams").put("colWidths", colWidths);
                            tableData.getJSONObject("tableInputParams").put("colWidth", colWidth);
                        }
                        listData.put("tableData", tableData.get("tableData"));
                        listData.put("tableInputParams", tableData.get("tableInputParams"));
                    } catch (Exception e) {
                        LOGGER.error("Failure in multi-chart:table ", e);
                    }
                    // A panel with no loaded table or no table rows is marked empty, even when its
                    // graph part has data.
                    if (!listData.has("tableData") || listData.getJSONObject("tableData").getJSONArray("tableDataList").length() == 0) {
                        listData.put("isEmpty", true);
                    }
                }
                listData.put("type", chartType);
                listOfData.put(listData);
                chartData.put("list", listOfData);
                resultObj.put(chartData);
            }
        } catch (Exception ex) {
            LOGGER.error("Multi-Chart Failure", ex);
        }
        return resultObj;
    }

    /**
     * Copies the AUDGraphOptions row for graphOptIdStr into detailsMap. Display labels are
     * resolved through rb, and a few option ids add fixed layout flags. The ids are built from
     * GRAPH_OPT_ID and detailsMap's multiChartId, e.g. "multi_chart_<optId>_<multiChartId>" with
     * "_class" and "_classLoader" suffixes. Errors are only printed, so detailsMap can be left
     * partly filled.
     */
    private static void getGraphModel(AdventNetResourceBundle rb, String graphOptIdStr, JSONObject detailsMap, JSONObject chartData) {
        try {
            Long graphOptId = DBObjectUtil.getUVHValues("AUDGraphOptions", graphOptIdStr);
            Criteria criteria = new Criteria(Column.getColumn("AUDGraphOptions", "GRAPH_OPT_ID"), graphOptId, 0);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDGraphOptions"));
            selectQuery.addSelectColumn(Column.getColumn("AUDGraphOptions", "*"));
            selectQuery.setCriteria(criteria);
            DataObject graphDataObject = Objects.requireNonNull(CommonUtil.getAsaPersistence()).get(selectQuery);
            for (Iterator it = graphDataObject.getRows("AUDGraphOptions"); it.hasNext(); ) {
                Row row = (Row) it.next();
                detailsMap.put("graphTitle", rb.getString((String) row.get("GRAPH_TITLE")));
                detailsMap.put("graphTitleTrimTxt", rb.getString((String) row.get("GRAPH_TITLE")));
                detailsMap.put("graphName", row.getString("GRAPH_NAME"));
                if(graphOptIdStr.equals("AUDGraphOptions:graph_opt_id:7001023")) {
                    detailsMap.put("alignRight", true);
                }
                if (graphOptIdStr.equals("AUDGraphOptions:graph_opt_id:7004003")) {
                    detailsMap.put("isLegendEnabled", false);
                    detailsMap.put("xLabelRotation", -45);
                }
                if(graphOptIdStr.equals("AUDGraphOptions:graph_opt_id:7004002")) {
                    detailsMap.put("isLegendEnabled", false);
                    detailsMap.put("isPointPaddingZero", true);
                }
                detailsMap.put("isHomeGraph", true);
                detailsMap.put("chartType", row.getString("GRAPH_TYPE"));
                detailsMap.put("xlabel", rb.getString((String) row.get("XLABEL")));
                detailsMap.put("ylabel", rb.getString((String) row.get("YLABEL")));
                String graphId = "multi_chart_" + row.get("GRAPH_OPT_ID").toString() + "_" + detailsMap.get("multiChartId");
                detailsMap.put("graphId", graphId);
                detailsMap.put("graphClassId", graphId + "_class");
                detailsMap.put("chartLoaderId", graphId + "_classLoader");
                // Full-width panels (spanId 12) get a height of 300; others get 264.
                detailsMap.put("height", (chartData.getInt("spanId") == 12) ? 300 : 264);
                detailsMap.put("width", 33);
                detailsMap.put("mcolumn", row.getString("MCOLUMN"));
                detailsMap.put("cvId", row.getLong("CV_ID"));
                detailsMap.put("xcolumn", row.getString("XCOLUMN"));
                detailsMap.put("ycolumn", row.getString("YCOLUMN"));
                detailsMap.put("limit_value", row.getString("LIMIT_VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGraphPriority(JSONObject requestData) {

    }
    /**
     * Pairs names[i] with values[i] for every index of names, so values must be at least as long
     * as names. It then appends one filter entry with those options.
     */
    public static void generateDynamicFilters(String[] names, Object[] values, String filterName, String filterValue, JSONArray filterObj) {
        JSONObject[] options = IntStream.range(0, names.length).mapToObj(i -> new JSONObject().put("name", names[i]).put("value", values[i])).toArray(JSONObject[]::new);
        addFilter(options, filterName, filterValue, filterObj);
    }

    /**
     * Builds options from the rows, upper-casing each display name, and consumes the iterator.
     */
    public static void generateDynamicFilters(Iterator<Row> rows, String name, String value, String filterName, String filterValue, JSONArray filterObj) {
        JSONArray options = new JSONArray();
        while (rows.hasNext()) {
            Row r = rows.next();
            options.put(new JSONObject().put("name", r.getString(name).toUpperCase()).put("value", r.get(value)));
        }
        addFilter(options, filterName, filterValue, filterObj);
    }

    /**
     * Appends a filter object with name, options and the selected value; options may be a
     * JSONArray or a JSONObject array.
     */
    private static void addFilter(Object options, String filterName, String filterValue, JSONArray filterObj) {
        JSONObject subFilter = new JSONObject().put("name", filterName).put("options", options).put("value", filterValue);
        filterObj.put(subFilter);
    }

    /**
     * Flow logs pick a view by cloud provider id, and activity logs use one shared view. An
     * unknown provider or index returns 0L.
     */
    public static Long getCVIdFromReportId(int index, Long cloudType) {

        switch (index) {
            case FLOW_LOGS: {
                if (AsaCloudProvider.GCP.id().equals(cloudType))
                    return GCP_FLOWLOG_CVID;
                if (AsaCloudProvider.AWS.id().equals(cloudType))
                    return AWS_FLOWLOG_CVID;
                if (AsaCloudProvider.AZURE.id().equals(cloudType))
                    return AZURE_FLOWLOG_CVID;
                break;
            }
            case ACTIVITY_LOGS: {
                return ACTIVITYLOG_CVID;
            }
        }
        return 0L;
    }
    /**
     * Records an audit entry with the session's CREDENTIAL attribute, or null when there is no
     * request, plus a fixed action id and module label. Failures are only printed and never reach
     * the caller.
     */
    public static void addAuditEntry(HttpServletRequest request, int accessType, int eventType, String message, String severityKey, String additionalInfo) {
        try {
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{(request != null ? request.getSession().getAttribute("CREDENTIAL") : null), TDConstants.AZURE_ACTION_ID, "Attack Surface Analyzer", message, accessType, eventType, severityKey,additionalInfo}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
