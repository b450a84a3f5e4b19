/*
 * Turns report rows into .xlsx files through a streaming workbook. addRow checks for a file split
 * first, then a sheet split, then maps the row's columns through columnIndexMapping and
 * transformData and writes them. Sub-report blocks follow when both the export and the exporter
 * allow them. initWriter must run before addRow; closeWriter writes out and releases the workbook,
 * while unInitWriter only releases it.
 */
package com.adventnet.sym.adsm.common.server.export;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.json.JSONObject;

/**
 * Writes report rows to Excel workbooks (.xlsx), streaming rows to disk every
 * xls_flush_rows_at rows, starting a new sheet every xls_split_sheet_at rows and, when file
 * splitting is on, a new numbered file every xls_split_file_at rows. Each sheet starts with the
 * column header row.
 */
public class AdapXlsExporter extends AdapExporterInterface
{
    /**
     * State of the writer: the open workbook, the sheet being filled, the next 0-based row index
     * on it (header and sub-report rows included) and how many sheets this workbook has.
     */
    SXSSFWorkbook workbook = null;
    Sheet sheet = null;
    int sheetRow = 0;
    int sheetNo = 0;

    public AdapXlsExporter(JSONObject exportObject, AdapExporterBgTask exportTask)
    {
        this.exportObject = exportObject;
        this.exportTask = exportTask;
    }

    /**
     * A setting of zero or less means unset; for example, xls_flush_rows_at 0 gives a 100-row
     * window, and xls_split_sheet_at -1 gives 65000.
     */
    private int limit(int value, int fallback)
    {
        return value > 0 ? value : fallback;
    }

    @Override
    public void initWriter() throws Exception
    {
        super.initWriter();
        // The window is how many rows SXSSF keeps in memory before flushing older ones to
        // temporary files.
        workbook = new SXSSFWorkbook(limit(exportTask.exporter.xls_flush_rows_at, 100));
        sheet = null;
        sheetNo = 0;
        // Resetting here gives each split file its own row count. totalRowCounter is left alone,
        // so the returned count runs across files.
        fileRowCounter = 0;
    }

    private void newSheet() throws Exception
    {
        // Sheets are named Sheet1, Sheet2 and so on, restarting in each new file because
        // initWriter resets sheetNo.
        sheet = workbook.createSheet("Sheet" + (++sheetNo));
        sheetRow = 0;
        initHeaderRow();
    }

    private void writeRow(String[] values)
    {
        Row row = sheet.createRow(sheetRow++);
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] != null)
            {
                row.createCell(i).setCellValue(values[i]);
            }
        }
    }

    @Override
    public int addRow(String[] lineVariables) throws Exception
    {
        reportData = lineVariables;
        subReportData = null;
        // The file check comes first: closing and reopening leaves sheet null, so the next test
        // starts Sheet1 of the new file. For example, with 65000 and splitting on, row 65001 opens
        // file _2.
        if (exportTask.exporter.split_files_global_switch != 0 && fileRowCounter >= limit(exportTask.exporter.xls_split_file_at, 65000))
        {
            closeWriter();
            initWriter();
        }
        // The test is a strict greater-than, so with 65000 a sheet fills indexes 0 to 65000 before
        // a new one starts.
        if (sheet == null || sheetRow > limit(exportTask.exporter.xls_split_sheet_at, 65000))
        {
            newSheet();
        }
        totalRowCounter++;
        fileRowCounter++;
        getFetchMode(reportData);
        String[] values = new String[colCount];
        int c = 0;
        for (int j = 0; j < reportData.length && c < colCount; j++)
        {
            if (this.columnIndexMapping[j] != null)
            {
                String value = transformData(reportData[columnIndexMapping[j]], columnIndexMapping[j], exportObject.getLong("loginId"));
                if (value != null)
                {
                    values[c++] = value;
                }
            }
        }
        writeRow(values);
        if (isSubReportExport && exportTask.exporter.export_with_subreport != 0)
        {
            addSubReportData();
        }
        return totalRowCounter;
    }

    /** The rows of the sub-reports of the present row, each block under its title and header. */
    private void addSubReportData() throws Exception
    {
        for (int x = 0; x < subReport.size(); x++)
        {
            if (shouldSkipSubReport(x))
            {
                continue;
            }
            ArrayList<String[]> rows = subReport.get(x).getSubReportRows(subReportUniqueId, reportData, exportObject.getLong("loginId"));
            // A sub-report with no rows for this row writes nothing, not even its title.
            if (rows.isEmpty())
            {
                continue;
            }
            writeRow(new String[]{subReport.get(x).getSubreportColumnName()});
            writeRow(subReport.get(x).getColumnDisplayStrings().toArray(new String[0]));
            for (String[] row : rows)
            {
                writeRow(row);
            }
        }
    }

    @Override
    void initHeaderRow() throws Exception
    {
        super.initHeaderRow();
        // Because newSheet calls this method, every sheet opens with the column headers.
        writeRow(colHeaders);
    }

    @Override
    public void closeWriter() throws Exception
    {
        if (workbook == null)
        {
            return;
        }
        // An export with no rows still gives a file with one header-only sheet.
        if (sheet == null)
        {
            newSheet();
        }
        String saveFolder = exportObject.optString("saveFolder");
        String saveFile = exportObject.optString("saveFileFinal");
        // Without splitting the file is saveFile.xlsx; with splitting, each close takes the next
        // fileNo, as in report_1.xlsx and then report_2.xlsx.
        String fileName = exportTask.exporter.split_files_global_switch == 0 ? saveFile + ".xlsx" : saveFile + "_" + (++fileNo) + ".xlsx";
        try (FileOutputStream out = new FileOutputStream(saveFolder + fileName))
        {
            workbook.write(out);
        }
        // Dispose removes the temporary files that back the flushed rows.
        workbook.dispose();
        workbook.close();
        // Null marks the workbook closed, so a later closeWriter or unInitWriter does nothing.
        workbook = null;
        exportedFiles.put(fileName);
        exportObject.put("exportedFiles", exportedFiles);
    }

    @Override
    public void unInitWriter()
    {
        // Discards the workbook without writing it; a failure to close is only logged at FINE.
        if (workbook != null)
        {
            workbook.dispose();
            try
            {
                workbook.close();
            }
            catch (Exception e)
            {
                logger.log(java.util.logging.Level.FINE, "close", e);
            }
            workbook = null;
        }
    }
}
