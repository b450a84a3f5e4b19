package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The classic report export: the report's rows (AuditReportAPI.getReportRows, all pages) written as
 * CSV, or as an HTML table for the html and pdf formats, with the report's visible columns as the
 * header; and the column filters that exported files share.
 */
public final class ExportUtil {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");

    private ExportUtil() {
    }

    /** Writes the report to storagePath/reportName.fileFormat; 1 when the report had no rows, else 0. */
    public static int exportReport(Long cvId, HashMap inputParamsMap, HashMap<String, Object> addionalSQLPropsMap, String searchCriteria,
                                       String domainName, String reportName, HashMap reportMap, String fileFormat, String storagePath,
                                       Boolean isReportsEmpty, String password) throws Exception {
        ArrayList rows = allRows(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap);
        File dir = new File(storagePath);
        dir.mkdirs();
        File file = new File(dir, reportName.replaceAll(" ", "_") + "." + fileFormat);
        try (OutputStream out = new FileOutputStream(file)) {
            write(cvId, rows, fileFormat, reportName, new OutputStreamWriter(out, StandardCharsets.UTF_8));
        }
        return rows.isEmpty() ? 1 : 0;
    }

    /** Sends the report as a download in the requested format (csv, html or pdf). */
    public static void exportReport(Long cvId, HashMap reportMap, String domainName, String searchCriteria, String reportType,
                                    HashMap<String, Object> inputParamsMap, HashMap<String, Object> addionalSQLPropsMap,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        String format = request.getParameter("exportType") != null ? request.getParameter("exportType") : "csv";
        ArrayList rows = allRows(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap);
        String name = reportMap != null && reportMap.get("AUDIT_REPORT_NAME") != null ? reportMap.get("AUDIT_REPORT_NAME").toString() : "report";
        boolean csv = format.equalsIgnoreCase("csv");
        response.setContentType(csv ? "text/csv" : "text/html");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name.replaceAll("[^A-Za-z0-9_.-]", "_") + (csv ? ".csv" : ".html") + "\"");
        write(cvId, rows, csv ? "csv" : "html", name, response.getWriter());
    }

    /** Every row of the report: the count first, then one page of that size (startIndex is 1-based). */
    private static ArrayList allRows(Long cvId, String searchCriteria, HashMap inputParamsMap, HashMap<String, Object> addionalSQLPropsMap) throws Exception {
        int count = AuditReportAPI.getInstance().getReportCount(cvId, searchCriteria, inputParamsMap);
        return AuditReportAPI.getInstance().getReportRows(cvId, searchCriteria, inputParamsMap, sortColumn(addionalSQLPropsMap),
                sortOrder(addionalSQLPropsMap), 1, Math.max(count, 1), null, count, Boolean.FALSE);
    }

    private static void write(Long cvId, List rows, String fileFormat, String title, Writer writer) throws IOException {
        ArrayList<HashMap> columns = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, true);
        removecolumnadfs(columns);
        removeColumnComputers(columns);
        removeColumnAlerts(columns);
        removeColumnEmailAndId(columns);
        removecolumnThreatId(columns);
        boolean csv = fileFormat.equalsIgnoreCase("csv");
        PrintWriter out = new PrintWriter(writer);
        if (!csv) {
            out.print("<html><head><meta charset=\"UTF-8\"><title>" + html(title) + "</title></head><body><h3>" + html(title)
                    + "</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr>");
        }
        ArrayList<String> header = new ArrayList<>();
        for (HashMap column : columns) {
            header.add(String.valueOf(column.get("DISPLAYNAME") != null ? column.get("DISPLAYNAME") : column.get("COLUMNALIAS")));
        }
        line(out, header, csv, true);
        for (Object rowObj : rows) {
            ArrayList<String> values = new ArrayList<>();
            for (HashMap column : columns) {
                values.add(valueOf(rowObj, (String) column.get("COLUMNALIAS")));
            }
            line(out, values, csv, false);
        }
        if (!csv) {
            out.print("</table></body></html>");
        }
        out.flush();
    }

    /** A row is the list of its column maps (COLUMNALIAS, COLUMN_VALUE) or a map of alias to value. */
    private static String valueOf(Object row, String alias) {
        if (row instanceof Map) {
            Object value = ((Map<?, ?>) row).get(alias);
            return value == null ? "" : value.toString();
        }
        if (row instanceof List) {
            for (Object cell : (List<?>) row) {
                if (cell instanceof Map && alias != null && alias.equals(((Map<?, ?>) cell).get("COLUMNALIAS"))) {
                    Object value = ((Map<?, ?>) cell).get("COLUMN_VALUE");
                    return value == null ? "" : value.toString();
                }
            }
        }
        return "";
    }

    private static void line(PrintWriter out, List<String> values, boolean csv, boolean header) {
        if (csv) {
            StringBuilder sb = new StringBuilder();
            for (String value : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append('"').append(value.replace("\"", "\"\"")).append('"');
            }
            out.print(sb.append("\r\n"));
        } else {
            out.print("<tr>");
            for (String value : values) {
                out.print(header ? "<th>" : "<td>");
                out.print(html(value));
                out.print(header ? "</th>" : "</td>");
            }
            out.print("</tr>");
        }
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String sortColumn(HashMap<String, Object> props) {
        return props == null || props.get("sortColumn") == null ? "TIME_GENERATED" : props.get("sortColumn").toString();
    }

    private static String sortOrder(HashMap<String, Object> props) {
        return props == null || props.get("sortOrder") == null ? "desc" : props.get("sortOrder").toString();
    }

    /**
     * Draws the report's chart into webapps/adap/cewolf_charts and returns the image file's name;
     * null when the report has no chart.
     */
    public static String setChart(String searchCriteria, String title, HashMap<String, Object> inputParamsMap, Long cvId, String domainName) {
        try {
            HashMap graphMap = ReportChartUtil.getInstance().getReportGraphSQLString(cvId, inputParamsMap, null);
            if (graphMap == null || graphMap.isEmpty()) {
                return null;
            }
            return ReportChartUtil.getInstance().writeChartImage(graphMap, searchCriteria, cvId, domainName);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to draw the chart of report view " + cvId, e);
            return null;
        }
    }

    /** Drops the ADFS-only columns. */
    public static void removecolumnadfs(ArrayList columnList) {
        removeAliases(columnList, "ADFS");
    }

    /** Drops the columns that list the computers of an object. */
    public static void removeColumnComputers(ArrayList columnList) {
        removeAliases(columnList, "COMPUTERS");
    }

    /** Drops the alert link columns. */
    public static void removeColumnAlerts(ArrayList columnList) {
        removeAliases(columnList, "ALERT");
    }

    /** Drops the e-mail and internal id columns. */
    public static void removeColumnEmailAndId(ArrayList columnList) {
        removeAliases(columnList, "EMAIL_ID", "UNIQUE_ID");
    }

    public static void removecolumnThreatId(ArrayList columnList) {
        removeAliases(columnList, "THREAT_ID");
    }

    private static void removeAliases(ArrayList columnList, String... parts) {
        if (columnList == null) {
            return;
        }
        for (Iterator<?> it = columnList.iterator(); it.hasNext();) {
            Object column = it.next();
            if (!(column instanceof Map)) {
                continue;
            }
            Object alias = ((Map<?, ?>) column).get("COLUMNALIAS");
            if (alias == null) {
                alias = ((Map<?, ?>) column).get("columnalias");
            }
            if (alias == null) {
                continue;
            }
            String upper = alias.toString().toUpperCase();
            for (String part : parts) {
                if (upper.contains(part)) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
