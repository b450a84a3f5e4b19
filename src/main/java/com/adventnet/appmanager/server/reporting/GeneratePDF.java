/*
 * Writes PDFs with iText in two ways. A report map is shaped by ReportTable and written to a file
 * as a title, property lines and a table. The self-help tool's JSON result is written to memory,
 * with plain values as lines and non-empty arrays of objects as tables. The three fonts are shared
 * by every method.
 */
package com.adventnet.appmanager.server.reporting;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes reports as PDF: a report map (heading, properties, table), or the result of the database
 * self-help tool.
 */
public class GeneratePDF
{
    private static final Font TITLE = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14);
    private static final Font BOLD = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
    private static final Font NORMAL = FontFactory.getFont(FontFactory.HELVETICA, 9);

    /** Writes the report to the path given; the path. */
    public String getAlarmReport(Map<String, Object> report, String filePath) throws Exception
    {
        ReportTable table = new ReportTable(report);
        try (OutputStream out = new FileOutputStream(filePath))
        {
            // More than five columns switches to landscape A4; five or fewer stay portrait.
            Document document = new Document(table.columns.size() > 5 ? PageSize.A4.rotate() : PageSize.A4);
            // The writer must be attached before open(), or nothing reaches the stream.
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(table.heading, TITLE));
            for (Map.Entry<String, String> property : table.properties.entrySet())
            {
                document.add(new Paragraph(property.getKey() + " : " + property.getValue(), NORMAL));
            }
            document.add(new Paragraph(" "));
            // No table is added when there are no columns, so such a report has only its heading
            // and properties.
            if (!table.columns.isEmpty())
            {
                // PdfPTable fills cells row by row. The titles fill the first row, and each data
                // row adds exactly columns.size() cells, keeping the rows aligned.
                PdfPTable pdfTable = new PdfPTable(table.columns.size());
                pdfTable.setWidthPercentage(100);
                for (String title : table.columns.values())
                {
                    pdfTable.addCell(new PdfPCell(new Phrase(title, BOLD)));
                }
                for (Map<?, ?> row : table.rows)
                {
                    for (String column : table.columns.keySet())
                    {
                        pdfTable.addCell(new PdfPCell(new Phrase(table.cell(row, column), NORMAL)));
                    }
                }
                document.add(pdfTable);
            }
            // Closing the document finishes the PDF before the try block closes the stream.
            document.close();
        }
        return filePath;
    }

    /**
     * The self-help database tool's result ("data", a JSON object) as PDF bytes, titled
     * "ReportName": plain values as lines, arrays of objects as tables.
     */
    public byte[] generatePDFReportSelfHelpDBTool(Map report, Object request, boolean landscape) throws Exception
    {
        // Built in memory and returned as bytes; nothing is written to disk.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(landscape ? PageSize.A4.rotate() : PageSize.A4);
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(String.valueOf(report.get("ReportName")), TITLE));//No I18N
        Object data = report.get("data");//No I18N
        // Any other type of data yields a PDF with only the title.
        if (data instanceof JSONObject)
        {
            JSONObject json = (JSONObject) data;
            for (Iterator<String> keys = json.keys(); keys.hasNext();)
            {
                String key = keys.next();
                Object value = json.get(key);
                // A key becomes a table only when its value is a non-empty array whose first
                // element is an object; anything else prints as "key : value".
                if (value instanceof JSONArray && ((JSONArray) value).length() > 0 && ((JSONArray) value).get(0) instanceof JSONObject)
                {
                    document.add(new Paragraph(key, BOLD));
                    addJSONTable(document, (JSONArray) value);
                }
                else
                {
                    document.add(new Paragraph(key + " : " + value, NORMAL));
                }
            }
        }
        document.close();
        return out.toByteArray();
    }

    private static void addJSONTable(Document document, JSONArray rows) throws Exception
    {
        JSONObject first = rows.getJSONObject(0);
        // The columns come from the first row's names only, so keys that appear only in later rows
        // are not shown.
        String[] columns = JSONObject.getNames(first);
        PdfPTable table = new PdfPTable(columns.length);
        table.setWidthPercentage(100);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        for (String column : columns)
        {
            table.addCell(new PdfPCell(new Phrase(column, BOLD)));
        }
        for (int i = 0; i < rows.length(); i++)
        {
            JSONObject row = rows.optJSONObject(i);
            for (String column : columns)
            {
                // An element that is not an object gives a row of empty cells; a column missing
                // from an object prints as "null" through String.valueOf.
                table.addCell(new PdfPCell(new Phrase(row == null ? "" : String.valueOf(row.opt(column)), NORMAL)));
            }
        }
        document.add(table);
    }
}
