/*
 * Builds a matrix report with MatrixReportHandler.buildMatrix and writes it as CSV, either into an
 * HTTP response as a download or into a file under a storage directory. Both entry points hand the
 * result to one private writer that prints a header of top values, one line per left value with
 * its counts and row total, then a totals line, each ending in CRLF.
 */
package com.adventnet.sym.adsm.auditing.server.reports.customreport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Export of a matrix report as CSV: a row per left value with its count per top value and its
 * total, then the column totals.
 */
public final class MatrixExportUtil {

    private MatrixExportUtil() {
    }

    public static void exportReport(HttpServletRequest request, HttpServletResponse response, Long reportId, HashMap<String, Object> inputParamsMap,
                                    String searchCriteria, HashMap addnSQLProps, Long cvId, String reportType, Long loginId, String exportMode,
                                    String domainName) throws Exception {
        MatrixReportParams params = MatrixReportHandler.buildMatrix(reportId, inputParamsMap, searchCriteria);
        // Content type and encoding are set before getWriter is called, since the servlet writer
        // takes its charset at that moment.
        response.setContentType("text/csv");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=\"matrix_report_" + reportId + ".csv\"");
        write(params, response.getWriter());
    }

    /** Writes the matrix to storagePath/reportName.csv; 1 when the report had no rows, else 0. */
    public static int exportReport(String storagePath, String reportName, Long scheduleId, Long reportId, HashMap inputParamsMap,
                                       String searchCriteria, HashMap<String, Object> addnSQLProps, Long cvId, String fileFormat, Long loginId,
                                       String exportMode, String password) throws Exception {
        MatrixReportParams params = MatrixReportHandler.buildMatrix(reportId, inputParamsMap, searchCriteria);
        File dir = new File(storagePath);
        // Missing parent directories are created; the result is not checked, so a failure shows up
        // as an exception when the file is opened.
        dir.mkdirs();
        // Spaces become underscores and fileFormat is the extension, so "Weekly Logons" with "csv"
        // gives Weekly_Logons.csv. Try-with-resources closes the file even if writing throws.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, reportName.replaceAll(" ", "_") + "." + fileFormat)),
                StandardCharsets.UTF_8)) {
            write(params, writer);
        }
        // An empty report still produces a file holding the header and a totals line of zeros.
        return params.getFirstColValList().isEmpty() ? 1 : 0;
    }

    private static void write(MatrixReportParams params, Writer writer) {
        PrintWriter out = new PrintWriter(writer);
        StringBuilder header = new StringBuilder("\"\"");
        for (String top : params.getColumnNamesList()) {
            header.append(',').append(quote(top));
        }
        out.print(header.append(",\"Grand Total\"\r\n"));
        HashMap<String, Long> columnTotals = new HashMap<>();
        long grandTotal = 0;
        for (String left : params.getFirstColValList()) {
            // A left value absent from the pivot details, or a top value absent from its counts,
            // is written as 0.
            Map<?, ?> counts = (Map<?, ?>) params.getPivotDetails().get(left);
            StringBuilder line = new StringBuilder(quote(left));
            for (String top : params.getColumnNamesList()) {
                Object count = counts == null ? null : counts.get(top);
                long value = count == null ? 0 : ((Number) count).longValue();
                columnTotals.merge(top, value, Long::sum);
                line.append(',').append(value);
            }
            // The row total comes from the first-column map, not from summing the cells, and the
            // grand total adds these row totals.
            Long total = params.getFirstColMap().get(left);
            grandTotal += total == null ? 0 : total;
            out.print(line.append(',').append(total == null ? 0 : total).append("\r\n"));
        }
        StringBuilder totals = new StringBuilder("\"Grand Total\"");
        for (String top : params.getColumnNamesList()) {
            totals.append(',').append(columnTotals.getOrDefault(top, 0L));
        }
        out.print(totals.append(',').append(grandTotal).append("\r\n"));
        // The writer is flushed but not closed; closing stays with the caller.
        out.flush();
    }

    private static String quote(String value) {
        // Embedded quotes are doubled, so ab"c becomes "ab""c", and null becomes an empty quoted
        // field.
        return '"' + (value == null ? "" : value.replace("\"", "\"\"")) + '"';
    }
}
