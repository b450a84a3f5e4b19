/*
 * Builds a matrix (pivot) report by counting the report's stored query rows per pair of left and
 * top column values. getMatrixReportDetails reads the report's AUDMatrixReportDetails row and
 * resolves both column ids through column. buildMatrix fills the stored SQL with fill, wraps it in
 * a GROUP BY count query and turns the result rows into the pivot, the per-left totals and the
 * list of top values. generateMatrixReport also stores the result in the HTTP session, while the
 * request-less generateDEMatrixReport only returns it.
 */
package com.adventnet.sym.adsm.auditing.server.reports.customreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Matrix (pivot) reports: the report's rows counted by a left column (table rows) and a top column
 * (table columns). The two columns are the report's AUDMatrixReportDetails row (AUDIT_REPORT_ID,
 * LEFT_COLUMN_ID, TOP_COLUMN_ID, ids of AUDReportColumns); the rows are the report's query
 * (AUDReports SQL_STRING).
 */
public final class MatrixReportHandler {

    /**
     * Matches ${TABLE:name}; group 1 is everything up to the closing brace, so
     * "${TABLE:AuditLogs}" yields "AuditLogs".
     */
    private static final Pattern TABLE = Pattern.compile("\\$\\{TABLE:([^}]*)\\}");
    /**
     * Matches ${name} where the name is letters, digits and underscores, so a ${TABLE:...} form
     * would not match even if it were left in place.
     */
    private static final Pattern PARAM = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    private MatrixReportHandler() {
    }

    /** LEFT_COL_DETAILS and TOP_COL_DETAILS: COLUMN_NAME, COLUMN_DISPLAY_NAME, COLUMN_DATA_TYPE of each. */
    public static HashMap getMatrixReportDetails(Long reportId) throws Exception {
        HashMap<String, Object> details = new HashMap<>();
        DataObject matrix = CommonUtil.getPersistence().get("AUDMatrixReportDetails",
                new Criteria(Column.getColumn("AUDMatrixReportDetails", "AUDIT_REPORT_ID"), reportId, 0));
        // With no matrix row the map stays empty, and buildMatrix then sees both details as null
        // and returns an empty matrix.
        if (matrix.isEmpty()) {
            return details;
        }
        Row row = matrix.getFirstRow("AUDMatrixReportDetails");
        details.put("LEFT_COL_DETAILS", column(row.get("LEFT_COLUMN_ID")));
        details.put("TOP_COL_DETAILS", column(row.get("TOP_COLUMN_ID")));
        return details;
    }

    /**
     * The map stays empty when no AUDReportColumns row has the id, so callers get an empty map,
     * never null.
     */
    private static HashMap<String, Object> column(Object columnId) throws Exception {
        HashMap<String, Object> column = new HashMap<>();
        DataObject dataObject = CommonUtil.getPersistence().get("AUDReportColumns", new Criteria(Column.getColumn("AUDReportColumns", "COLUMN_ID"), columnId, 0));
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("AUDReportColumns");
            for (String name : new String[] {"COLUMN_NAME", "COLUMN_DISPLAY_NAME", "COLUMN_DATA_TYPE"}) {
                column.put(name, row.get(name));
            }
        }
        return column;
    }

    /** Counts the report's rows and keeps the matrix in the session as matrixParams. */
    public static MatrixReportParams generateMatrixReport(HttpServletRequest request, Long reportId, HashMap<String, Object> inputParamsMap,
                                                          String searchCriteria, HashMap<String, Object> addnSQLPropsMap, Long cvId) throws Exception {
        MatrixReportParams params = buildMatrix(reportId, inputParamsMap, searchCriteria);
        // Each call replaces the session's previous matrixParams.
        request.getSession().setAttribute("matrixParams", params);
        return params;
    }

    /** The data-engine view of the report is counted from the same report query. */
    public static MatrixReportParams generateDEMatrixReport(HttpServletRequest request, Long reportId, Long cvId, DEParams deParams) throws Exception {
        // No inputs and no search are passed, so ${name} placeholders in the report SQL are left
        // as written.
        return generateMatrixReport(request, reportId, new HashMap<>(), null, new HashMap<>(), cvId);
    }

    public static MatrixReportParams generateDEMatrixReport(Long reportId, Long cvId, DEParams deParams) throws Exception {
        return buildMatrix(reportId, new HashMap<>(), null);
    }

    static MatrixReportParams buildMatrix(Long reportId, Map<String, Object> inputParamsMap, String searchCriteria) throws Exception {
        HashMap details = getMatrixReportDetails(reportId);
        HashMap left = (HashMap) details.get("LEFT_COL_DETAILS");
        HashMap top = (HashMap) details.get("TOP_COL_DETAILS");
        LinkedHashMap<Object, HashMap<String, Object>> pivot = new LinkedHashMap<>();
        HashMap<String, Long> leftCounts = new HashMap<>();
        ArrayList<String> topValues = new ArrayList<>();
        DataObject report = CommonUtil.getPersistence().get("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId, 0));
        // Any of the three lookups missing skips the query, so the empty collections created above
        // are returned.
        if (left != null && top != null && !report.isEmpty()) {
            String leftColumn = (String) left.get("COLUMN_NAME");
            String topColumn = (String) top.get("COLUMN_NAME");
            String sql = fill((String) report.getFirstValue("AUDReports", "SQL_STRING"), inputParamsMap);
            // The report SQL becomes a derived table named MATRIX_ROWS, and the left and top
            // column names must therefore be columns of its result; a blank or null search adds no
            // WHERE.
            String query = "SELECT " + leftColumn + ", " + topColumn + ", COUNT(*) FROM (" + sql + ") MATRIX_ROWS"
                    + (searchCriteria == null || searchCriteria.trim().isEmpty() ? "" : " WHERE " + searchCriteria)
                    + " GROUP BY " + leftColumn + ", " + topColumn + " ORDER BY " + leftColumn;
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                 Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery(query)) {
                while (rs.next()) {
                    // String.valueOf turns a SQL NULL into the key "null", so NULL values form
                    // their own row or column.
                    String leftValue = String.valueOf(rs.getObject(1));
                    String topValue = String.valueOf(rs.getObject(2));
                    long count = rs.getLong(3);
                    // Rows (A,x,2), (A,y,3), (B,x,1) give pivot {A:{x:2,y:3}, B:{x:1}}, leftCounts
                    // {A:5, B:1} and topValues [x, y]. The LinkedHashMap keeps the ORDER BY order
                    // of left values, and top values keep first-seen order.
                    pivot.computeIfAbsent(leftValue, k -> new HashMap<>()).put(topValue, count);
                    leftCounts.merge(leftValue, count, Long::sum);
                    if (!topValues.contains(topValue)) {
                        topValues.add(topValue);
                    }
                }
            }
        }
        MatrixReportParams params = new MatrixReportParams(new ArrayList<>(), topValues, leftCounts, pivot, details);
        // A null search keeps every left value; the list comes from the HashMap's key set, so its
        // order is hash order, not the query order.
        params.setFirstColValList(leftCounts, null);
        return params;
    }

    /** Table placeholders become the tables, ${name} the inputs' values. */
    static String fill(String sql, Map<String, Object> inputs) {
        if (sql == null) {
            // A query that returns no rows, so the outer count query returns none either.
            return "SELECT 1 WHERE 1=0";
        }
        Matcher tables = TABLE.matcher(sql);
        // Table placeholders are replaced before parameters, so the remaining text holds only
        // ${name} forms.
        String filled = tables.replaceAll("$1");
        Matcher params = PARAM.matcher(filled);
        StringBuffer sb = new StringBuffer();
        while (params.find()) {
            Object value = inputs == null ? null : inputs.get(params.group(1));
            // quoteReplacement makes $ and \ in a value literal; a name missing from the inputs,
            // or mapped to null, keeps its original ${name} text.
            params.appendReplacement(sb, Matcher.quoteReplacement(value == null ? params.group(0) : value.toString()));
        }
        params.appendTail(sb);
        return sb.toString();
    }
}
