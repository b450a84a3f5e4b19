/*
 * Exports a report view: allRows fetches every row as one page, and write takes the view's visible
 * columns, drops some kinds by alias, turns each row into strings in column order, and hands the
 * same header and table to the PDF, spreadsheet or CSV/HTML writer. One exportReport writes a file
 * under a storage path; the other streams to the HTTP response with a content type and attachment
 * name. setChart draws the chart image on its own, and the public remove methods filter any column
 * list by alias substring.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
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

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The classic report export: the report's rows (AuditReportAPI.getReportRows, all pages) written as
 * CSV, a PDF table, an Excel sheet (xls, xlsx) or an HTML table for other formats, with the report's
 * visible columns as the header; and the column filters that exported files share.
 */
public final class ExportUtil {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    /**
     * Keyed by the normalized format, and the response path only looks it up with one of these
     * five keys.
     */
    private static final Map<String, String> CONTENT_TYPES = Map.of("csv", "text/csv; charset=UTF-8", "pdf", "application/pdf",
            "xls", "application/vnd.ms-excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "html", "text/html; charset=UTF-8");

    private ExportUtil() {
    }

    /** Writes the report to storagePath/reportName.fileFormat; 1 when the report had no rows, else 0. */
    public static int exportReport(Long cvId, HashMap inputParamsMap, HashMap<String, Object> addionalSQLPropsMap, String searchCriteria,
                                       String domainName, String reportName, HashMap reportMap, String fileFormat, String storagePath,
                                       Boolean isReportsEmpty, String password) throws Exception {
        ArrayList rows = allRows(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap);
        File dir = new File(storagePath);
        // The mkdirs result is not checked; an existing directory is fine, and a directory that
        // cannot be made fails when the FileOutputStream opens.
        dir.mkdirs();
        // Spaces become underscores and other characters are kept; e.g. "Logon Report" with xlsx
        // gives Logon_Report.xlsx.
        File file = new File(dir, reportName.replaceAll(" ", "_") + "." + fileFormat);
        // try-with-resources closes the file even when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            write(cvId, rows, fileFormat, reportName, out);
        }
        // The file is written in both cases, with only a header when there are no rows; the result
        // tells the two apart.
        return rows.isEmpty() ? 1 : 0;
    }

    /** Sends the report as a download in the requested format (csv, pdf, xls, xlsx; html otherwise). */
    public static void exportReport(Long cvId, HashMap reportMap, String domainName, String searchCriteria, String reportType,
                                    HashMap<String, Object> inputParamsMap, HashMap<String, Object> addionalSQLPropsMap,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        // exportType from the request wins over reportType; missing or empty gives csv, and
        // anything outside the four file formats becomes html, e.g. "XLSX" gives xlsx and "doc"
        // gives html.
        String format = request.getParameter("exportType") != null ? request.getParameter("exportType") : reportType;
        format = format == null || format.isEmpty() ? "csv" : format.toLowerCase();
        if (!format.equals("csv") && !format.equals("pdf") && !format.equals("xls") && !format.equals("xlsx")) {
            format = "html";
        }
        ArrayList rows = allRows(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap);
        String name = reportMap != null && reportMap.get("AUDIT_REPORT_NAME") != null ? reportMap.get("AUDIT_REPORT_NAME").toString() : "report";
        response.setContentType(CONTENT_TYPES.get(format));
        // Characters other than letters, digits, _ . - become _, so the quoted filename stays well
        // formed; e.g. "Logon Report" gives Logon_Report.csv.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name.replaceAll("[^A-Za-z0-9_.-]", "_") + "." + format + "\"");
        OutputStream out = response.getOutputStream();
        write(cvId, rows, format, name, out);
        // Only flushed, since the servlet container closes the response stream.
        out.flush();
    }

    /** Every row of the report: the count first, then one page of that size (startIndex is 1-based). */
    private static ArrayList allRows(Long cvId, String searchCriteria, HashMap inputParamsMap, HashMap<String, Object> addionalSQLPropsMap) throws Exception {
        // The count comes first so the one page starting at index 1 can hold every row; Math.max
        // keeps the page size at least 1 for an empty report.
        int count = AuditReportAPI.getInstance().getReportCount(cvId, searchCriteria, inputParamsMap);
        return AuditReportAPI.getInstance().getReportRows(cvId, searchCriteria, inputParamsMap, sortColumn(addionalSQLPropsMap),
                sortOrder(addionalSQLPropsMap), 1, Math.max(count, 1), null, count, Boolean.FALSE);
    }

    private static void write(Long cvId, List rows, String fileFormat, String title, OutputStream stream) throws IOException {
        // The visible columns fix both the header and the order of values in every row.
        ArrayList<HashMap> columns = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, true);
        // Filtering before the header is built keeps every format's columns the same.
        removecolumnadfs(columns);
        removeColumnComputers(columns);
        removeColumnAlerts(columns);
        removeColumnEmailAndId(columns);
        removecolumnThreatId(columns);
        ArrayList<String> header = new ArrayList<>();
        for (HashMap column : columns) {
            // COLUMNALIAS stands in for a missing DISPLAYNAME; with both missing, String.valueOf
            // gives "null".
            header.add(String.valueOf(column.get("DISPLAYNAME") != null ? column.get("DISPLAYNAME") : column.get("COLUMNALIAS")));
        }
        ArrayList<List<String>> table = new ArrayList<>();
        for (Object rowObj : rows) {
            ArrayList<String> values = new ArrayList<>();
            for (HashMap column : columns) {
                // Each value is found by alias, so a row lacking a column still gets an empty cell
                // and the table stays rectangular.
                values.add(valueOf(rowObj, (String) column.get("COLUMNALIAS")));
            }
            table.add(values);
        }
        if (fileFormat.equalsIgnoreCase("pdf")) {
            writePdf(title, header, table, stream);
        } else if (fileFormat.equalsIgnoreCase("xls") || fileFormat.equalsIgnoreCase("xlsx")) {
            writeSheet(fileFormat.equalsIgnoreCase("xlsx") ? new XSSFWorkbook() : new HSSFWorkbook(), title, header, table, stream);
        } else {
            // Formats other than pdf, xls and xlsx are written as text: CSV when asked, else an
            // HTML page around the table.
            boolean csv = fileFormat.equalsIgnoreCase("csv");
            // UTF-8 matches the charset in the content types; the writer is only flushed, leaving
            // the stream to the caller.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
            if (!csv) {
                out.print("<html><head><meta charset=\"UTF-8\"><title>" + html(title) + "</title></head><body><h3>" + html(title)
                        + "</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr>");
            }
            line(out, header, csv, true);
            for (List<String> values : table) {
                line(out, values, csv, false);
            }
            if (!csv) {
                out.print("</table></body></html>");
            }
            out.flush();
        }
    }

    /** The title, then a table of the header and the rows. */
    private static void writePdf(String title, List<String> header, List<List<String>> table, OutputStream stream) throws IOException {
        // More than five columns switches to landscape A4 for width.
        Document document = new Document(header.size() > 5 ? PageSize.A4.rotate() : PageSize.A4);
        try {
            PdfWriter.getInstance(document, stream);
            document.open();
            document.add(new Paragraph(title, new Font(Font.HELVETICA, 14, Font.BOLD)));
            // PdfPTable needs a positive column count, so at least one is used; with no columns no
            // cells are added.
            PdfPTable pdfTable = new PdfPTable(Math.max(header.size(), 1));
            pdfTable.setWidthPercentage(100);
            pdfTable.setSpacingBefore(10);
            // The first row repeats as the header on each page the table spans.
            pdfTable.setHeaderRows(1);
            Font headerFont = new Font(Font.HELVETICA, 9, Font.BOLD);
            Font cellFont = new Font(Font.HELVETICA, 8);
            for (String value : header) {
                pdfTable.addCell(new Phrase(value, headerFont));
            }
            for (List<String> values : table) {
                for (String value : values) {
                    // Cells fill row by row, and each row has one value per header entry, so the
                    // rows line up.
                    pdfTable.addCell(new Phrase(value, cellFont));
                }
            }
            document.add(pdfTable);
        } catch (DocumentException e) {
            // Wrapped so callers only handle IOException.
            throw new IOException(e);
        } finally {
            // Closing the document finishes the PDF written to the stream, also after a failure.
            document.close();
        }
    }

    /** One sheet: the header row in bold, then the rows. */
    private static void writeSheet(Workbook workbook, String title, List<String> header, List<List<String>> table, OutputStream stream) throws IOException {
        // try-with-resources closes the workbook after writing; the output stream stays open for
        // the caller.
        try (Workbook book = workbook) {
            // createSafeSheetName replaces characters a sheet name cannot hold and shortens the
            // name to the format's limit.
            Sheet sheet = book.createSheet(WorkbookUtil.createSafeSheetName(title));
            CellStyle bold = book.createCellStyle();
            org.apache.poi.ss.usermodel.Font font = book.createFont();
            font.setBold(true);
            bold.setFont(font);
            org.apache.poi.ss.usermodel.Row headerRow = sheet.createRow(0);
            for (int i = 0; i < header.size(); i++) {
                Cell cell = headerRow.createCell(i);
                cell.setCellValue(header.get(i));
                cell.setCellStyle(bold);
            }
            for (int r = 0; r < table.size(); r++) {
                // Data rows start at index 1, below the header row.
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r + 1);
                for (int i = 0; i < table.get(r).size(); i++) {
                    row.createCell(i).setCellValue(table.get(r).get(i));
                }
            }
            book.write(stream);
        }
    }

    /** A row is the list of its column maps (COLUMNALIAS, COLUMN_VALUE) or a map of alias to value. */
    private static String valueOf(Object row, String alias) {
        // Map rows are read by alias directly; list rows are scanned for the first column map
        // whose COLUMNALIAS matches. Anything else, or no match, gives an empty string.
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
                // Every field is quoted with inner quotes doubled, so commas and line breaks stay
                // in one field; e.g. say "hi" becomes "say ""hi""". Lines end with CRLF.
                sb.append('"').append(value.replace("\"", "\"\"")).append('"');
            }
            out.print(sb.append("\r\n"));
        } else {
            out.print("<tr>");
            for (String value : values) {
                // The header flag picks th cells for the first line and td for the rest.
                out.print(header ? "<th>" : "<td>");
                out.print(html(value));
                out.print(header ? "</th>" : "</td>");
            }
            out.print("</tr>");
        }
    }

    private static String html(String text) {
        // & is replaced first so the entities added for < and > are not escaped again.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String sortColumn(HashMap<String, Object> props) {
        // Without a sort given, rows come by TIME_GENERATED descending.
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
            // A view without a graph definition gives null, as does a drawing failure after it is
            // logged.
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
        // Matching is by substring of the upper-cased alias, so any alias containing ADFS is
        // dropped, not only one named ADFS.
        removeAliases(columnList, "ADFS");
    }

    /** Drops the columns that list the computers of an object. */
    public static void removeColumnComputers(ArrayList columnList) {
        removeAliases(columnList, "COMPUTERS");
    }

    /** Drops the alert link column (the alert profile list's VIEW_ALERTS, AlertAPI), not the alerts' own columns. */
    public static void removeColumnAlerts(ArrayList columnList) {
        removeAliases(columnList, "VIEW_ALERTS");
    }

    /** Drops the e-mail and internal id columns. */
    public static void removeColumnEmailAndId(ArrayList columnList) {
        removeAliases(columnList, "EMAIL_ID", "UNIQUE_ID");
    }

    public static void removecolumnThreatId(ArrayList columnList) {
        // Drops every column whose alias contains THREAT_ID.
        removeAliases(columnList, "THREAT_ID");
    }

    private static void removeAliases(ArrayList columnList, String... parts) {
        // A null list is left as it is.
        if (columnList == null) {
            return;
        }
        // Removing through the iterator drops entries during the scan without a
        // ConcurrentModificationException.
        for (Iterator<?> it = columnList.iterator(); it.hasNext();) {
            Object column = it.next();
            if (!(column instanceof Map)) {
                continue;
            }
            Object alias = ((Map<?, ?>) column).get("COLUMNALIAS");
            if (alias == null) {
                // The lower-case key is the fallback, so column maps built with either key are
                // filtered.
                alias = ((Map<?, ?>) column).get("columnalias");
            }
            if (alias == null) {
                continue;
            }
            // Upper-casing makes the match case-insensitive; e.g. alias userEmail_Id becomes
            // USEREMAIL_ID, which contains EMAIL_ID.
            String upper = alias.toString().toUpperCase();
            for (String part : parts) {
                if (upper.contains(part)) {
                    it.remove();
                    // The entry is already gone, and a second remove on the iterator would throw,
                    // so the scan moves to the next column.
                    break;
                }
            }
        }
    }
}
