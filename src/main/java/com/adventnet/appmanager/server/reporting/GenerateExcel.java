/*
 * Builds one sheet from a ReportTable: a bold heading, one key/value row per property, a blank
 * row, bold column titles, then one row per data row in title order. Columns are then auto-sized
 * and the workbook is written to the file.
 */
package com.adventnet.appmanager.server.reporting;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes a report (heading, properties, table) as an Excel (.xls) file.
 */
public class GenerateExcel
{
    /** Writes the report to the path given; the path. */
    public String getAlarmReport(Map<String, Object> report, String filePath) throws Exception
    {
        ReportTable table = new ReportTable(report);
        // Both resources close even when writing fails; FileOutputStream creates or overwrites the
        // file at filePath.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(filePath))
        {
            Sheet sheet = workbook.createSheet("Report");//No I18N
            CellStyle bold = workbook.createCellStyle();
            Font font = workbook.createFont();
            font.setBold(true);
            bold.setFont(font);
            // Example: with two properties, the heading is row 0, the properties are rows 1–2, row
            // 3 stays blank, the titles are row 4 and the data starts at row 5.
            int rowIndex = 0;
            Row headingRow = sheet.createRow(rowIndex++);
            Cell headingCell = headingRow.createCell(0);
            headingCell.setCellValue(table.heading);
            headingCell.setCellStyle(bold);
            for (Map.Entry<String, String> property : table.properties.entrySet())
            {
                Row row = sheet.createRow(rowIndex++);
                row.createCell(0).setCellValue(property.getKey());
                row.createCell(1).setCellValue(property.getValue());
            }
            rowIndex++;
            Row titleRow = sheet.createRow(rowIndex++);
            int col = 0;
            for (String title : table.columns.values())
            {
                Cell cell = titleRow.createCell(col++);
                cell.setCellValue(title);
                cell.setCellStyle(bold);
            }
            for (Map<?, ?> data : table.rows)
            {
                Row row = sheet.createRow(rowIndex++);
                col = 0;
                for (String column : table.columns.keySet())
                {
                    // Cells follow the key order of the columns map, so they line up under the
                    // titles; a missing or null value prints "-".
                    row.createCell(col++).setCellValue(table.cell(data, column));
                }
            }
            // Sizes at least two columns because the property rows use columns 0 and 1 even when
            // the table has fewer columns.
            for (int i = 0; i < Math.max(2, table.columns.size()); i++)
            {
                sheet.autoSizeColumn(i);
            }
            workbook.write(out);
        }
        return filePath;
    }
}
