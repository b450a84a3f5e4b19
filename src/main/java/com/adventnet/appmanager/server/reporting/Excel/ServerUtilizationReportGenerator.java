/*
 * Builds an Excel workbook of server utilization figures from one report map. It has three sheets:
 * a cover sheet with metadata and links, a summary sheet with one row per monitor plus a disk
 * table, and a list sheet with one block per monitor. generateServerUtilizationReport writes the
 * cover sheet, then calls renderSummaryView before renderListView. That order matters because the
 * list view removes the "diskData" entry from the shared data map, which the summary reads. Style
 * getters create each cell style once and cache it, and getHeaderStyle also defines the palette
 * colours the striped data styles use; fetchRow lets separate passes add cells to rows already
 * written.
 */
package com.adventnet.appmanager.server.reporting.Excel;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationDiskDetailsDTO;
import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationGroupDetailsDTO;
import com.adventnet.appmanager.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Server Utilization summary view report - details at all groups / diff servers
 * list view of utilization report
 * 
 */
public class ServerUtilizationReportGenerator {

    /**
     * Workbook in which every sheet, style, font and hyperlink is created; all cached styles
     * belong to it, so one generator serves one workbook.
     */
    HSSFWorkbook wb = null;
    
    /**
     * Only stores the workbook; no sheet or style exists until a render method or style getter
     * runs.
     */
    public ServerUtilizationReportGenerator(HSSFWorkbook wb) {
        this.wb = wb;
    }

    /**
     * Cached header style, built on the first request and reused for every header cell, so the
     * workbook gains one style rather than one per cell.
     */
    HSSFCellStyle headerStyle = null;
    
    /**
     * Bluish header style HSSFCellStyle
     * @return header style
     */
    public HSSFCellStyle getHeaderStyle() {
        // The palette entries below are set only inside this branch. The data styles fill with
        // indexes 10 and 11 and colour their text with 12, so those colours take effect only once
        // this getter has run at least once before the workbook is saved.
        // generateServerUtilizationReport calls it for its very first cell.
        if (headerStyle == null) {
            //Header - #27559B - 8
            HSSFPalette paletteIndex = wb.getCustomPalette();
            // setColorAtIndex replaces the workbook-wide colour at each index, so any other style
            // in the same workbook that uses indexes 8 to 12 will show these colours as well.
            paletteIndex.setColorAtIndex((short) 8, (byte) 0x27, (byte) 0x55, (byte) 0x9B);
            //Header Text - #E7F0FF - 9
            paletteIndex.setColorAtIndex((short) 9, (byte) 0xE7, (byte) 0xF0, (byte) 0xFF);
            //Table Row-1 Background - #F0F8FF - 10
            paletteIndex.setColorAtIndex((short) 10, (byte) 0xF0, (byte) 0xF8, (byte) 0xFF);
            //Table Row-2 Background - #CFE2FF - 11
            paletteIndex.setColorAtIndex((short) 11, (byte) 0xCF, (byte) 0xE2, (byte) 0xFF);
            //Normal Text - #404040 - 12
            paletteIndex.setColorAtIndex((short) 12, (byte) 0x40, (byte) 0x40, (byte) 0x40);

            headerStyle = wb.createCellStyle();
            // Each style gets its own font. The font carries the bold weight, the 10-point size
            // and the index-9 text colour; the cell style carries the fill, borders and alignment.
            Font font = wb.createFont();
            font.setBold(true);
            font.setFontHeightInPoints((short) 10);
            //font text color
            font.setColor((short) 9);
            //style
            headerStyle.setFont(font);
            //fill with bgcolor
            headerStyle.setFillForegroundColor((short) 8);
            // The fill colour is drawn only with a fill pattern; without SOLID_FOREGROUND the
            // index-8 background would not appear.
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            //border
            headerStyle.setBorderTop(BorderStyle.THIN);
            headerStyle.setBorderBottom(BorderStyle.THIN);
            headerStyle.setBorderLeft(BorderStyle.THIN);
            headerStyle.setBorderRight(BorderStyle.THIN);
            //alignment
            headerStyle.setAlignment(HorizontalAlignment.CENTER);
            headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            //border color
            headerStyle.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setTopBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setLeftBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setRightBorderColor(IndexedColors.WHITE.getIndex());
        }
        return headerStyle;
    }
    
    /**
     * Cached style for even-numbered stripes in the data tables, filled with palette index 10.
     */
    HSSFCellStyle tableDataStyle_BlueBG_1 = null;

    /**
     * Built once on the first call: 10-point text in palette index 12 with thin black borders.
     * Horizontal alignment is left unset, unlike the white style, so text and numbers keep their
     * default alignment.
     */
    public HSSFCellStyle getTableDataStyle_BlueBG_1() {
        if (tableDataStyle_BlueBG_1 == null) {
            tableDataStyle_BlueBG_1 = wb.createCellStyle();
            Font font = wb.createFont();
            font.setFontHeightInPoints((short) 10);
            //font text color
            font.setColor((short) 12);
            //style
            tableDataStyle_BlueBG_1.setFont(font);
            //border
            tableDataStyle_BlueBG_1.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderRight(BorderStyle.THIN);
            //alignment
            tableDataStyle_BlueBG_1.setVerticalAlignment(VerticalAlignment.CENTER);
            //fill bg color
            tableDataStyle_BlueBG_1.setFillForegroundColor((short) 10);
            // The solid pattern is what makes the index-10 fill visible.
            tableDataStyle_BlueBG_1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            //border color
            tableDataStyle_BlueBG_1.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setRightBorderColor(IndexedColors.BLACK1.getIndex());
        }
        return tableDataStyle_BlueBG_1;
    }
    
    /**
     * Cached style for odd-numbered stripes, identical to the even style except for the palette
     * index 11 fill.
     */
    HSSFCellStyle tableDataStyle_BlueBG_2 = null;

    /**
     * Kept as a separate object because a style's fill is shared by every cell using it, so two
     * stripe colours need two style objects.
     */
    public HSSFCellStyle getTableDataStyle_BlueBG_2() {
        if (tableDataStyle_BlueBG_2 == null) {
            tableDataStyle_BlueBG_2 = wb.createCellStyle();
            Font font = wb.createFont();
            font.setFontHeightInPoints((short) 10);
            //font text color
            font.setColor((short) 12);
            //style
            tableDataStyle_BlueBG_2.setFont(font);
            //border
            tableDataStyle_BlueBG_2.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderRight(BorderStyle.THIN);
            //alignment
            tableDataStyle_BlueBG_2.setVerticalAlignment(VerticalAlignment.CENTER);
            //fill bg color
            tableDataStyle_BlueBG_2.setFillForegroundColor((short) 11);
            tableDataStyle_BlueBG_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            //border color
            tableDataStyle_BlueBG_2.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setRightBorderColor(IndexedColors.BLACK1.getIndex());
        }
        return tableDataStyle_BlueBG_2;
    }
    
    /**
     * Cached style for value cells beside headers on the cover sheet and in the list view's
     * label/value rows.
     */
    HSSFCellStyle tableDataStyle_WhiteBG = null;

    /**
     * Built once on the first call, with no fill, centred text and wrapping. Wrapping is what
     * makes the line break added to the report period show as a second line inside the merged
     * period cell. The font colour stays at the default rather than palette index 12.
     */
    public HSSFCellStyle getTableDataStyle_WhiteBG() {
        if (tableDataStyle_WhiteBG == null) {
            tableDataStyle_WhiteBG = wb.createCellStyle();
            Font font = wb.createFont();
            font.setFontHeightInPoints((short) 10);
            //style
            tableDataStyle_WhiteBG.setFont(font);
            //border
            tableDataStyle_WhiteBG.setBorderTop(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderRight(BorderStyle.THIN);
            //alignment
            tableDataStyle_WhiteBG.setAlignment(HorizontalAlignment.CENTER);
            tableDataStyle_WhiteBG.setVerticalAlignment(VerticalAlignment.CENTER);
            //border color
            tableDataStyle_WhiteBG.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setRightBorderColor(IndexedColors.BLACK1.getIndex());
            //text wrapping
            tableDataStyle_WhiteBG.setWrapText(true);
        }
        return tableDataStyle_WhiteBG;
    }
    
    /**
     * Chooses the stripe by parity: 2 gives the index-10 style and 3 gives the index-11 style.
     * Callers pass either a monitor counter or a row number, so the stripe follows whichever they
     * pass.
     */
    private HSSFCellStyle getDataRowStyle(short index) {
        if (index % 2 == 0) {
            return getTableDataStyle_BlueBG_1();
        }
        return getTableDataStyle_BlueBG_2();
    }

    /**
     * Entry point. Reads "data", an ordered map of monitor ids to their details plus an optional
     * "diskData" entry, and writes the cover sheet. When data has entries, it also adds the
     * summary and list sheets and links to them. The "haidNames" and "businessRuleName" rows are
     * skipped when absent or empty, while a missing "reportFor" still writes its row with an empty
     * value.
     */
    public void generateServerUtilizationReport(Map map) {
        Map data = (LinkedHashMap) map.get("data");
        // Created before the summary and list sheets, so it precedes them in tab order. Its name,
        // like theirs, comes from a FormatUtil lookup.
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
        // Widths are in 1/256ths of a character. Columns 4 and 5 hold the link labels and link
        // cells written at the end.
        sheet.setColumnWidth(0, 7000);
        sheet.setColumnWidth(1, 8000);
        sheet.setColumnWidth(4, 9000);
        sheet.setColumnWidth(5, 9000);
        HSSFRow row;
        // Zero-based, so the metadata starts on the sixth row. The link table is later written
        // into rows 5 to 7 of this sheet, in columns 4 and 5 beside the metadata.
        short rowNumber = 5;
        HSSFCell headerCell = null;

        
        // Report Type
        row = fetchRow(sheet, rowNumber++);
        // Each metadata row pairs a header-styled label in column 0 with a white-styled value in
        // column 1.
        headerCell = row.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("Report Type"));
        headerCell.setCellStyle(getHeaderStyle());
        headerCell = row.createCell(1);
        headerCell.setCellValue(FormatUtil.getString("Server Utilization Report"));
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());

        // Report For
        row = fetchRow(sheet, rowNumber++);
        // A missing "reportFor" leaves an empty value cell, but the label row is still written.
        String reportFor = map.containsKey("reportFor") ? (String) map.get("reportFor") : "";
        headerCell = row.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("Report For"));
        headerCell.setCellStyle(getHeaderStyle());
        headerCell = row.createCell(1);
        headerCell.setCellValue(reportFor);
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());
        
        // Optional row. When present, every later metadata row moves down by one, so the period
        // block and the rows after it have no fixed position.
        String haidNames = "";
        if(map.containsKey("haidNames")){
            haidNames = (String)map.get("haidNames");
        }
        if(!"".equals(haidNames)){
            row = fetchRow(sheet, rowNumber++);
            HSSFCell haidRowcell = row.createCell(0);
            haidRowcell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTRs"));
            haidRowcell.setCellStyle(getHeaderStyle());
            HSSFCell haidValueCell = row.createCell(1);
            haidValueCell.setCellValue(haidNames);
            haidValueCell.setCellStyle(getTableDataStyle_WhiteBG());
        }

        // Report Period
        String period = (String) map.get("period");
        // Parses the start and end times from the pattern that Date.toString produces and
        // reformats them in the default time zone. Both formatters use the default locale, so day
        // and month names must be in that locale to parse.
        SimpleDateFormat defaultFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        SimpleDateFormat reportTimeFormatter = new SimpleDateFormat("MMM d, yyyy h:mm a z");
        TimeZone systemTimeZone = TimeZone.getDefault();
        reportTimeFormatter.setTimeZone(systemTimeZone);
        try {
            // A missing value becomes the text "null", which fails to parse. Any parse failure is
            // logged by the catch below, and the period keeps its plain text with no time range.
            String startTime = reportTimeFormatter.format(defaultFormat.parse(String.valueOf(map.get("strTime"))));
            String endTime = reportTimeFormatter.format(defaultFormat.parse(String.valueOf(map.get("endTime"))));
            if (startTime != null && !"null".equalsIgnoreCase(startTime)
                    && endTime != null && !"null".equalsIgnoreCase(endTime)) {
                // For a period P with times S and E, the cell text becomes P, a line break, then
                // "(S - E)"; the wrapping white style shows it on two lines.
                period = period + "\n(" + startTime + " - " + endTime + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.info("Exception in parsing date" + e);
        }
        // The period takes three rows: this label row and the two below it are merged in each
        // column, which gives the possibly two-line text room.
        row = fetchRow(sheet, rowNumber++);
        headerCell = row.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("webclient.performance.reports.period"));
        headerCell.setCellStyle(getHeaderStyle());

        // The two extra rows get empty cells in the header and white styles, so the merged block
        // has the same fill and borders throughout.
        HSSFRow row1 = fetchRow(sheet, rowNumber++);
        HSSFCell cell11 = row1.createCell(0);
        cell11.setCellStyle(getHeaderStyle());
        HSSFCell cell12 = row1.createCell(1);
        cell12.setCellStyle(getTableDataStyle_WhiteBG());
        
        HSSFRow row2 = fetchRow(sheet, rowNumber++);
        HSSFCell cell21 = row2.createCell(0);
        cell21.setCellStyle(getHeaderStyle());
        HSSFCell cell22 = row2.createCell(1);
        cell22.setCellStyle(getTableDataStyle_WhiteBG());
        // After three increments rowNumber points just past the block, so rowNumber - 3 to
        // rowNumber - 1 spans it. With no optional rows that is rows 7 to 9, and the next metadata
        // row is 10.
        sheet.addMergedRegion(new CellRangeAddress(rowNumber - 3, rowNumber - 1, 0, 0));        
        
        // row still refers to the label row, the first of the three. A merged region displays its
        // top-left cell, so the period text must go here.
        headerCell = row.createCell(1);
        headerCell.setCellValue(period);
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());
        sheet.addMergedRegion(new CellRangeAddress(rowNumber - 3, rowNumber - 1, 1, 1));

        row = fetchRow(sheet, rowNumber++);
        headerCell = row.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("am.webclient.reports.excel.generated.on"));
        headerCell.setCellStyle(getHeaderStyle());
        HSSFCell runDateCell = row.createCell(1);
        // Generation time in the default time zone, including seconds, unlike the period range.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM d, yyyy h:mm:ss a z");
        sdf1.setTimeZone(systemTimeZone);
        // Stamped with the current clock when the sheet is built, not taken from the map.
        runDateCell.setCellValue(sdf1.format(new Date()));
        runDateCell.setCellStyle(getTableDataStyle_WhiteBG());
        
        String bRuleName = "";
        if(map.containsKey("businessRuleName")){
            bRuleName = (String)map.get("businessRuleName");
        }
        // Optional row, written only for a non-empty rule name.
        if(!"".equals(bRuleName)){
            row = fetchRow(sheet, rowNumber++);
            HSSFCell bRuleRowcell = row.createCell(0);
            bRuleRowcell.setCellValue(FormatUtil.getString("am.admin.config.reporting.bh"));
            bRuleRowcell.setCellStyle(getHeaderStyle());
            HSSFCell bRuleValueCell = row.createCell(1);
            bRuleValueCell.setCellValue(bRuleName);
            bRuleValueCell.setCellStyle(getTableDataStyle_WhiteBG());
        }
        
        // rowNumber already points at the next free row, so adding three leaves three blank rows
        // before the no-data message.
        rowNumber += 3;
        // With no monitors, only the cover sheet is made. No summary or list sheet is created, and
        // the link rows are never written.
        if (data.isEmpty()) {
            HSSFRow row3 = fetchRow(sheet, rowNumber);
            HSSFCell noDataCell = row3.createCell(2);
            noDataCell.setCellValue(FormatUtil.getString("report.nodata.monitors"));
            return;
        }
        
        // The summary must run first, because renderListView removes "diskData" from this same
        // data map and the summary reads it for its disk table. The summary returns the zero-based
        // header row of its disk table for the link below.
        short diskRow = renderSummaryView(map);
        renderListView(map);
        
        // fetchRow returns rows 5 to 7, which already hold metadata cells in columns 0 and 1, so
        // the link cells are added beside them in columns 4 and 5.
        HSSFRow row3 = fetchRow(sheet, 5);
        HSSFCell linkHeaderCell = row3.createCell(4);
        linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.scalar.summary.text"));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link1 = row3.createCell(5);
        link1.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link1.setCellStyle(getTableDataStyle_WhiteBG());
        
        row3 = fetchRow(sheet, 6);
        linkHeaderCell = row3.createCell(4);
        linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.disk.summary.text"));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link2 = row3.createCell(5);
        link2.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link2.setCellStyle(getTableDataStyle_WhiteBG());
        
        row3 = fetchRow(sheet, 7);
        linkHeaderCell = row3.createCell(4);
        linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.server.view.text"));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link3 = row3.createCell(5);
        link3.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link3.setCellStyle(getTableDataStyle_WhiteBG());
        // Document links point at a cell inside this workbook. Sheet names are built from the same
        // FormatUtil keys used when the sheets were created, so they match; the single quotes
        // allow spaces in a sheet name.
        CreationHelper creationHelper = wb.getCreationHelper();
        Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        hyperlink.setAddress("'"+FormatUtil.getString("Summary View")+"'!A1");
        link1.setHyperlink(hyperlink);
        
        Hyperlink hyperlink2 = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        // Example: with seven monitors on summary rows 2 to 8, the next free row is 9, the disk
        // header sits at index 12 and this link reads A13.
        hyperlink2.setAddress("'"+FormatUtil.getString("Summary View")+"'!A"+(diskRow+1));
        link2.setHyperlink(hyperlink2);
        
        Hyperlink hyperlink3 = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        // The list sheet is linked at its top-left cell.
        hyperlink3.setAddress("'"+FormatUtil.getString("List View")+"'!A1");
        link3.setHyperlink(hyperlink3);
    }

    /**
     * Writes one vertical block per monitor: four label/value rows, a five-column attribute table
     * and, when disk data exists, a partition table. stRow is an int cursor moved past each
     * section and its spacer rows. Removes "diskData" from the data map it reads, which changes
     * the caller's map.
     */
    private void renderListView(Map map) {
        Map data = (LinkedHashMap) map.get("data");
        Map attributeDetails = (HashMap) map.get("attributeDetails");
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("List View"));
        // Printing scales the sheet to fit one page wide and one page tall.
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight((short) 1);
        ps.setFitWidth((short) 1);
        sheet.setColumnWidth(0, 8000);
        sheet.setColumnWidth(1, 7000);
        sheet.setColumnWidth(2, 5000);
        sheet.setColumnWidth(3, 6000);
        sheet.setColumnWidth(4, 6000);
        
        int stRow = 0;
        // Empty data gets a message in column 2 of the first row and no blocks.
        if (data.isEmpty()) {
            HSSFRow row = sheet.createRow((short) stRow);
            HSSFCell noDataCell = row.createCell(2);
            noDataCell.setCellValue(FormatUtil.getString("report.nodata.monitors"));
            stRow += 3;
            return;
        }
        
        Map<String, Object> diskDataMap = null;
        Map<String, String> headerMap = null;
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
        List<Integer> columnsToBeExcluded = new ArrayList<Integer>();
        
        if(data.containsKey("diskData")){
            // Removed rather than read, so the loop below sees only monitor keys and can cast each
            // one to Long. The removal stays visible in the caller's map afterwards.
            diskDataMap = (Map) data.remove("diskData");
            individualDiskDataMap = (Map<Long, List<ServerUtilizationDiskDetailsDTO>>) diskDataMap.get("individualDiskDetails");
            headerMap = (Map) diskDataMap.get("headerMap");
            if(diskDataMap.containsKey("individualDiskDetails")){
               // Entries are one-based positions in headerMap's iteration order, not column
               // numbers. They are taken only when the individual disk details key is present.
               columnsToBeExcluded = (ArrayList<Integer>)diskDataMap.get("ExcludedColumns");
            }
        }
        
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            
            // Every remaining key must be a Long monitor id; the same id looks up the monitor's
            // disk list further down.
            long resid = (Long) it.next();
            Map innerDataMap = (HashMap) data.get(resid);
            Map configDataMap = (HashMap) innerDataMap.get("configData");
            Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData");
            String displayName = (String) configDataMap.get("DISPLAYNAME");
            String ipaddress = (String) configDataMap.get("IPADDRESS");
            String monitorType = (String) configDataMap.get("MONITORTYPE");
            String uptime = (String) configDataMap.get("UPTIME");
            
            // Block layout from stRow: name, IP address, type and uptime on four consecutive rows,
            // with labels in column 0 and values in column 1.
            HSSFRow monitorLabelRow = fetchRow(sheet, stRow);
            HSSFCell monitorNameLabelCell = monitorLabelRow.createCell(0);
            monitorNameLabelCell.setCellValue(FormatUtil.getString("am.reporttab.vmreports.monitorname"));
            monitorNameLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell monitorNameValueCell = monitorLabelRow.createCell(1);
            monitorNameValueCell.setCellValue(displayName);
            monitorNameValueCell.setCellStyle(getTableDataStyle_WhiteBG());
            stRow += 1;
            
            HSSFRow ipLabelRow = fetchRow(sheet, stRow);
            HSSFCell ipLabelCell = ipLabelRow.createCell(0);
            ipLabelCell.setCellValue(FormatUtil.getString("am.webclient.search.ipaddress.text"));
            ipLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell ipValueCell = ipLabelRow.createCell(1);
            ipValueCell.setCellValue(ipaddress);
            ipValueCell.setCellStyle(getTableDataStyle_WhiteBG());
            stRow += 1;
            
            HSSFRow monitorTypeRow = fetchRow(sheet, stRow);
            HSSFCell monitorTypeCell = monitorTypeRow.createCell(0);
            monitorTypeCell.setCellValue(FormatUtil.getString("am.webclient.monitorgroupsecond.category.type"));
            monitorTypeCell.setCellStyle(getHeaderStyle());
            HSSFCell monitorTypeValueCell = monitorTypeRow.createCell(1);
            monitorTypeValueCell.setCellValue(monitorType);
            monitorTypeValueCell.setCellStyle(getTableDataStyle_WhiteBG());
            stRow += 1;
            
            HSSFRow uptimeRow = fetchRow(sheet, stRow);
            HSSFCell uptimeCell = uptimeRow.createCell(0);
            uptimeCell.setCellValue(FormatUtil.getString("am.webclient.reports.serverutil.uptime.days.text"));
            uptimeCell.setCellStyle(getHeaderStyle());
            HSSFCell uptimevalueCell = uptimeRow.createCell(1);
            uptimevalueCell.setCellValue(uptime);
            uptimevalueCell.setCellStyle(getTableDataStyle_WhiteBG());
            // Moves two rows, so one blank row separates the details from the attribute table.
            stRow+=2;
            
            // A monitor with no figures gets a message in column 1 and three rows of spacing. The
            // continue also skips its disk section, so its partitions are not listed.
            if (minMaxAvgData.isEmpty()) {
                HSSFRow row = sheet.createRow((short) stRow);
                HSSFCell noDataCell = row.createCell(1);
                noDataCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                stRow += 3;
                continue;
            }
            
            // Heading row for the attribute table: name, minimum, maximum, average and percentile
            // in columns 0 to 4.
            HSSFRow attributeLabelRow = fetchRow(sheet, stRow);
            HSSFCell attributeNameLabelCell = attributeLabelRow.createCell(0);
            attributeNameLabelCell.setCellValue(FormatUtil.getString("am.reporttab.attributereport.name.text"));
            attributeNameLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell minLabelCell = attributeLabelRow.createCell(1);
            minLabelCell.setCellValue(FormatUtil.getString("am.webclient.mssql.configurationdetails.minimum.text"));
            minLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell maxLabelCell = attributeLabelRow.createCell(2);
            maxLabelCell.setCellValue(FormatUtil.getString("am.webclient.mssql.configurationdetails.maximum.text"));
            maxLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell avgLabelCell = attributeLabelRow.createCell(3);
            avgLabelCell.setCellValue(FormatUtil.getString("am.webclient.common.average.text"));
            avgLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell nfLabelCell = attributeLabelRow.createCell(4);
            nfLabelCell.setCellValue(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"));
            nfLabelCell.setCellStyle(getHeaderStyle());
            
            // One row per attribute, in attributeDetails key order. The summary sheet iterates the
            // same map instance, so both sheets show attributes in the same order.
            Iterator attributesIt = attributeDetails.keySet().iterator();
            stRow += 1;
            while(attributesIt.hasNext()){
                String attKey = (String) attributesIt.next();
                String attDisplayName = (String) attributeDetails.get(attKey);
                Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
                // -1 marks a missing figure; every -1 is later written as a dash.
                long min = -1, max = -1;
                double avg = -1, nfp = -1;
                // Each lookup has its own try, so a missing min does not blank max. The casts need
                // exactly Long and Double, so a value boxed as another type throws and shows as a
                // dash. With no entry for this attribute, minMaxMap is null, every lookup throws,
                // and all four cells show dashes.
                try {
                    min = (Long) minMaxMap.get("min");
                } catch (Exception e) {
                    AMLog.info("Exception in getting min value", e);
                }
                try {
                    max = (Long) minMaxMap.get("max");
                } catch (Exception e) {
                    AMLog.info("Exception in getting max value", e);
                }
                // Average and percentile share one try. If the average fails, the percentile is
                // never read and stays -1; a percentile that fails to parse keeps the average
                // already read. The percentile arrives as a String and is parsed, unlike the other
                // three figures.
                try {
                    avg = (Double) minMaxMap.get("avg");
                    nfp = Double.parseDouble((String) minMaxMap.get("nfpercentile"));
                } catch (Exception e) {
                    AMLog.info("Exception in getting avg value", e);
                }
                
                HSSFRow attributeDataRow = fetchRow(sheet, stRow);
                HSSFCell attNameCell = attributeDataRow.createCell(0);
                attNameCell.setCellValue(attDisplayName);
                attNameCell.setCellStyle(getHeaderStyle());
                HSSFCell attminCell = attributeDataRow.createCell(1);
                // A dash marks the absent figure, while real numbers go in as numeric cells that
                // spreadsheet formulas can use.
                if (min == -1) {
                    attminCell.setCellValue("-");
                } else {
                    attminCell.setCellValue(min);
                }
                // The stripe follows the sheet row: stRow 14 gives the index-10 fill and 15 the
                // index-11 fill. The attribute name in column 0 uses the header style instead.
                attminCell.setCellStyle(getDataRowStyle((short) stRow));
                HSSFCell attmaxCell = attributeDataRow.createCell(2);
                if (max == -1) {
                    attmaxCell.setCellValue("-");
                } else {
                    attmaxCell.setCellValue(max);
                }
                attmaxCell.setCellStyle(getDataRowStyle((short) stRow));
                HSSFCell attavgCell = attributeDataRow.createCell(3);
                if (avg == -1) {
                    attavgCell.setCellValue("-");
                } else {
                    attavgCell.setCellValue(avg);
                }
                attavgCell.setCellStyle(getDataRowStyle((short) stRow));
                HSSFCell nfpCell = attributeDataRow.createCell(4);
                if (nfp == -1) {
                    nfpCell.setCellValue("-");
                } else {
                    nfpCell.setCellValue(nfp);
                }
                nfpCell.setCellStyle(getDataRowStyle((short) stRow));
                stRow++;
                
            }
            // Blank row after the attribute table.
            stRow++;
            // Partition tables appear only when the disk data supplied headers and this monitor
            // has at least one partition.
            if(headerMap != null && !headerMap.isEmpty()){
                List<ServerUtilizationDiskDetailsDTO> diskDetails= individualDiskDataMap.get(resid);
                if(diskDetails!=null && !diskDetails.isEmpty()){
                    HSSFRow partitionheaderRow = fetchRow(sheet, stRow);
                    HSSFCell partitionHeaderLabelCell = partitionheaderRow.createCell(0);
                    partitionHeaderLabelCell.setCellValue(FormatUtil.getString("am.webclient.reports.disk.partition.text"));
                    partitionHeaderLabelCell.setCellStyle(getHeaderStyle());
                    // The partition caption spans columns 0 and 1 of its row.
                    sheet.addMergedRegion(new CellRangeAddress(stRow, stRow, 0, 1));
                    stRow++;
                    
                    // Sorts the list held in the disk data map in place, using the DTO's natural
                    // ordering.
                    Collections.sort(diskDetails);
                    int headercount = 0;
                    HSSFRow headerLabel = fetchRow(sheet, stRow);
                    HSSFCell HeaderLabelCell = headerLabel.createCell(0);
                    HeaderLabelCell.setCellValue(FormatUtil.getString("webclient.topo.objectdetails.displayname"));
                    HeaderLabelCell.setCellStyle(getHeaderStyle());
                    // index counts every header key, while headercount counts only the headers
                    // written, so kept headers pack into consecutive columns. Example: headers a,
                    // b, c with excluded [2] put a in column 1 and c in column 2.
                    int index = 0;
                    for (String headerKey : headerMap.keySet()) {
                        index++;
                        if(!columnsToBeExcluded.contains(index)){
                            String header = headerMap.get(headerKey);
                            HeaderLabelCell = headerLabel.createCell(1+headercount);
                            HeaderLabelCell.setCellValue(FormatUtil.getString(header));
                            HeaderLabelCell.setCellStyle(getHeaderStyle());
                            headercount++;
                        }
                    }
                    stRow++;                   
                    // Each disk gets one row: its name in column 0, then values for the same kept
                    // headers in the same order, so values line up under their headings.
                    for(ServerUtilizationDiskDetailsDTO diskDetail: diskDetails){
                        headercount = 0;
                        HSSFRow diskDataRow = fetchRow(sheet, stRow);
                        HSSFCell attNameCell = diskDataRow.createCell(0);
                        attNameCell.setCellValue(diskDetail.getDisplayName());
                        attNameCell.setCellStyle(getDataRowStyle((short) stRow));
                        index = 0;
                        for (String headerKey : headerMap.keySet()) {
                            index++;
                            if (!columnsToBeExcluded.contains(index)) {
                                attNameCell = diskDataRow.createCell(1 + headercount);
                                // Values are written as text through string concatenation, not as
                                // numeric cells, unlike the summary's disk table.
                                attNameCell.setCellValue(diskDetail.getValue(headerKey)+"");
                                attNameCell.setCellStyle(getDataRowStyle((short) stRow));
                                headercount++;
                            }
                        }
                        stRow++; 
                    }
                    // Two spacer rows after each partition table, before the next monitor's block.
                    stRow+=2;
                }
                
            }
           
        }
        
           
    }

    /**
     * Method to render min max table data
     * data-row
     * 
     * @param sheet
     * @param currentRowNumber
     * @param currentColumnNumber
     * @param it
     * @param dataMap returns rowNumber
     */
    private short renderMinMaxTableData(HSSFSheet sheet, short currentRowNumber, short currentColumnNumber, Iterator it, Map dataMap) {

        // Writes one summary row per monitor key from the iterator, starting at currentRowNumber
        // and currentColumnNumber. Each row holds display name, type, IP address and uptime, then
        // min, max, average and percentile for each attribute. Returns the first row after those
        // written: three monitors starting at row 2 return 5. Keys may be the data map's own keys
        // or a group's monitor ids.
        Map data = (LinkedHashMap) dataMap.get("data");
        Map attributeDetails = (HashMap) dataMap.get("attributeDetails");

        // Stripe counter. It restarts at 0 on every call and is raised before first use, so each
        // group's first row gets the index-11 fill.
        short index = 0;
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // The disk entry shares the data map's key set and is skipped without advancing the
            // stripe.
            if("diskData".equals(key)){
                continue;
            }
            // Counted before the lookup below, so an id with no data uses up a stripe position
            // without writing a row.
            index++;
            short columnNumber = currentColumnNumber;

            // String.valueOf followed by parsing accepts both Long keys and numeric strings. A
            // non-numeric key throws NumberFormatException out of this method.
            long resid = Long.parseLong(key);
            Map innerDataMap = (HashMap) data.get(resid);
            // An id with no entry in data is skipped and produces no row.
            if(innerDataMap==null){
                continue;
            }
            Map configDataMap = (HashMap) innerDataMap.get("configData");
            Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData");
            String displayName = (String) configDataMap.get("DISPLAYNAME");
            String ipaddress = (String) configDataMap.get("IPADDRESS");
            String monitorType = (String) configDataMap.get("MONITORTYPE");
            String uptime = (String) configDataMap.get("UPTIME");
            
            // One row per monitor; currentRowNumber advances here, which is how the return value
            // counts rows.
            HSSFRow dataRow = fetchRow(sheet, currentRowNumber++);
            HSSFCell dataCell = dataRow.createCell(columnNumber++);
            dataCell.setCellValue(displayName);
            dataCell.setCellStyle(getDataRowStyle(index));
            dataCell = dataRow.createCell(columnNumber++);
            dataCell.setCellValue(monitorType);
            dataCell.setCellStyle(getDataRowStyle(index));
            dataCell = dataRow.createCell(columnNumber++);
            dataCell.setCellValue(ipaddress);
            dataCell.setCellStyle(getDataRowStyle(index));
            dataCell = dataRow.createCell(columnNumber++);
            dataCell.setCellValue(uptime);
            dataCell.setCellStyle(getDataRowStyle(index));
            
            // Four cells per attribute, in attributeDetails order, matching the header pairs built
            // by renderSummaryView.
            Iterator attributesIt = attributeDetails.keySet().iterator();
            while (attributesIt.hasNext()) {
                String attKey = (String) attributesIt.next();
                Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
                long min = -1, max = -1;
                double avg = -1, nfp = -1;
                // Same missing-value handling as the list view: -1 defaults become dashes, and a
                // null attribute map blanks all four cells. Failures are logged at debug level
                // here.
                try {
                    min = (Long) minMaxMap.get("min");
                } catch (Exception e) {
                    AMLog.debug("Exception in getting min value" + e.getMessage());
                }
                try {
                    max = (Long) minMaxMap.get("max");
                } catch (Exception e) {
                    AMLog.debug("Exception in getting max value" + e.getMessage());
                }
                try {
                    avg = (Double) minMaxMap.get("avg");
                    nfp = Double.parseDouble((String) minMaxMap.get("nfpercentile"));
                } catch (Exception e) {
                    AMLog.debug("Exception in getting avg/nfpercentile value" + e.getMessage());
                }

                dataCell = dataRow.createCell(columnNumber++);
                if (min == -1) {
                    dataCell.setCellValue("-");
                } else {
                    dataCell.setCellValue(min);
                }
                dataCell.setCellStyle(getDataRowStyle(index));
                dataCell = dataRow.createCell(columnNumber++);
                if (max == -1) {
                    dataCell.setCellValue("-");
                } else {
                    dataCell.setCellValue(max);
                }
                dataCell.setCellStyle(getDataRowStyle(index));
                dataCell = dataRow.createCell(columnNumber++);
                if (avg == -1) {
                    dataCell.setCellValue("-");
                } else {
                    dataCell.setCellValue(avg);
                }
                dataCell.setCellStyle(getDataRowStyle(index));
                dataCell = dataRow.createCell(columnNumber++);
                if (nfp == -1) {
                    dataCell.setCellValue("-");
                } else {
                    dataCell.setCellValue(nfp);
                }
                dataCell.setCellStyle(getDataRowStyle(index));

            }
        }
        
        // Unchanged when no id produced a row, which callers use to detect an empty group.
        return currentRowNumber;
    }
    
    /**
     * Method to render disk partition data
     * data-row
     * 
     * @param sheet
     * @param currentRowNumber
     * @param currentColumnNumber
     * @param it
     * @param dataMap returns rowNumber
     */
    private short renderDiskPartitionData(HSSFSheet sheet, short currentRowNumber, short currentColumnNumber, Iterator it, Map dataMap) {

        // Writes summary disk rows for the monitor keys in the iterator. Each monitor with
        // partitions gets its name, type and IP address once, merged down over its partition rows.
        // Each partition gets a row with its name and the kept header values. Returns the row
        // after the last one written, or currentRowNumber unchanged when nothing is written.
        Map data = (LinkedHashMap) dataMap.get("data");
        Map<String, Object> diskDataMap = null;
        Map<String, String> headerMap = null;
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
        List<Integer> columnsToBeExcluded = new ArrayList<Integer>();
        
        // Without a disk entry there is nothing to draw, and the row cursor is returned as given.
        if(!data.containsKey("diskData")){
            return currentRowNumber;
        }
        diskDataMap = (Map) data.get("diskData");
        individualDiskDataMap = (Map<Long, List<ServerUtilizationDiskDetailsDTO>>) diskDataMap.get("individualDiskDetails");
        headerMap = (Map) diskDataMap.get("headerMap");
        // As elsewhere, the excluded positions are one-based over headerMap order.
        if(diskDataMap.containsKey("individualDiskDetails")){
           columnsToBeExcluded = (ArrayList<Integer>)diskDataMap.get("ExcludedColumns");
        }
        
        // Unlike renderMinMaxTableData, the counter advances before the "diskData" check, so that
        // key also uses up a stripe position.
        short index = 0;
        while (it.hasNext()) {
            index++; 
            Object key = it.next();            
            if("diskData".equals(key)){
                continue;
            }            
            // Ids arrive as Long, from group monitor lists or the data map's keys; other Number
            // types and numeric strings are converted too.
            long resid = key instanceof Number ? ((Number)key).longValue() :  Long.parseLong(key.toString());
            Map innerDataMap = (HashMap) data.get(resid);
            List<ServerUtilizationDiskDetailsDTO> diskDetails= individualDiskDataMap.get(resid);
            
            
            // A monitor with no partitions gets no row and does not move the cursor.
            if(diskDetails!=null && !diskDetails.isEmpty()){
                
               // The partition count sets how many rows the monitor columns span.
               short numberOfDisks = (short)diskDetails.size();
                        
                Map configDataMap = (HashMap) innerDataMap.get("configData");
                String displayName = (String) configDataMap.get("DISPLAYNAME");
                String ipaddress = (String) configDataMap.get("IPADDRESS");
                String monitorType = (String) configDataMap.get("MONITORTYPE");

                // Name, type and IP address go on the monitor's first partition row.
                HSSFRow diskDataRow = fetchRow(sheet, currentRowNumber);
                
                short diskColumnNumber = currentColumnNumber;
                HSSFCell diskDataCell = diskDataRow.createCell(diskColumnNumber++);
                diskDataCell.setCellValue(displayName);
                diskDataCell.setCellStyle(getDataRowStyle(index));                
                
                // Example: three partitions starting at row 10 merge this column over rows 10 to
                // 12. diskColumnNumber - 1 is the column just written.
                if(numberOfDisks>1){
                    sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, (currentRowNumber + numberOfDisks-1), diskColumnNumber -1, diskColumnNumber -1));
                }
                
                diskDataCell = diskDataRow.createCell(diskColumnNumber++);
                diskDataCell.setCellValue(monitorType);
                diskDataCell.setCellStyle(getDataRowStyle(index));
                
                if(numberOfDisks>1){
                    sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, (currentRowNumber + numberOfDisks-1), diskColumnNumber -1, diskColumnNumber -1));
                }
                
                diskDataCell = diskDataRow.createCell(diskColumnNumber++);
                diskDataCell.setCellValue(ipaddress);
                diskDataCell.setCellStyle(getDataRowStyle(index));
                
                if(numberOfDisks>1){
                    sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, (currentRowNumber + numberOfDisks-1), diskColumnNumber -1, diskColumnNumber -1));
                }
                
                // Every partition row starts in the column right after IP address; tempDiskColumn
                // restarts there for each partition.
                for(ServerUtilizationDiskDetailsDTO diskDetail: diskDetails){    
                    short tempDiskColumn = diskColumnNumber;
                    
                    // The first partition reuses the row that already holds the monitor columns.
                    diskDataRow = fetchRow(sheet, currentRowNumber++);
                    HSSFCell dataRowCell = diskDataRow.createCell(tempDiskColumn++);                    
                    dataRowCell.setCellValue(diskDetail.getDisplayName());
                    // The cursor has already moved past this row, so the stripe uses the next
                    // row's parity: a partition on row 10 gets the index-11 fill. The monitor
                    // cells use the monitor counter instead, so the two can differ.
                    dataRowCell.setCellStyle(getDataRowStyle(currentRowNumber));
                    int diskIndex = 0;
                    
                    // Same one-based exclusion over headerMap order as the header row, so values
                    // sit under their headings.
                    for (String headerKey : headerMap.keySet()) {
                        diskIndex++;
                        if(!columnsToBeExcluded.contains(diskIndex)){
                           String diskData = diskDetail.getValue(headerKey)+"";                          
                           dataRowCell = diskDataRow.createCell(tempDiskColumn++);
                           // Values are converted to numbers. Text that does not parse and a
                           // parsed -1 both show as a dash.
                           double diskDataValue = -1;
                           try {
                                diskDataValue = Double.parseDouble(diskData);
                            } catch (Exception e) {
                                AMLog.debug("Exception in parsing disk data value" + e.getMessage());
                            }
                            if (diskDataValue == -1) {
                                dataRowCell.setCellValue("-");
                            } else {
                                dataRowCell.setCellValue(diskDataValue);
                            }
                            dataRowCell.setCellStyle(getDataRowStyle(currentRowNumber));
                        }
                    
                    }
                }
            }
        }
        
        return currentRowNumber;
    }
    
    /**
     * Method to render summary view
     *
     * @param map data map
     */
    private short renderSummaryView(Map map) {
        // Builds the summary sheet: a two-row header, one row per monitor, then a disk partition
        // table three rows below. Rows are grouped by monitor group when the map holds
        // "monitorGroupCollection". Returns the zero-based row of the disk table header, or -1
        // when data is empty.
        Map data = (LinkedHashMap) map.get("data");
        Map attributeDetails = (HashMap) map.get("attributeDetails");
        short toReturn = -1;
        short columnNumber, rowNumber = 0;
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("Summary View"));
        // The first four columns get 5000 and the next fourteen get 3000, in 1/256ths of a
        // character; columns from 18 on keep the default width. With a group column, uptime moves
        // to index 4 and gets the narrower width.
        for(int i=0;i<18;i++){
            sheet.setColumnWidth(i, i<4 ? 5000 : 3000);
        }
        
        Map<String, Object> diskDataMap = null;
        Map<String, String> headerMap = null;
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
        List<Integer> columnsToBeExcluded = new ArrayList<Integer>();
        
        // Read without removing, because renderDiskPartitionData looks the entry up again;
        // renderListView removes it later.
        if(data.containsKey("diskData")){
            diskDataMap = (Map) data.get("diskData");
            individualDiskDataMap = (Map<Long, List<ServerUtilizationDiskDetailsDTO>>) diskDataMap.get("individualDiskDetails");
            headerMap = (Map) diskDataMap.get("headerMap");
            if(diskDataMap.containsKey("individualDiskDetails")){
               columnsToBeExcluded = (ArrayList<Integer>)diskDataMap.get("ExcludedColumns");
            }
        }
        
        boolean isMonitorGroupReport = false;
        List<ServerUtilizationGroupDetailsDTO> groupDetails = null;
        // The key's presence alone switches to the group layout, which adds a first column for the
        // group name.
        if (map.containsKey("monitorGroupCollection")) {
            groupDetails = (List) map.get("monitorGroupCollection");
            isMonitorGroupReport = true;
        }

        // Returns -1 after the sheet has already been created, so an empty sheet remains in the
        // workbook.
        if (data.isEmpty()) {
            return -1;
        }
        
        //MonitorGroup View
        columnNumber = 0;
        // Row 0 holds the fixed headings and the attribute names. Each fixed heading is merged
        // over rows 0 and 1, so row 1 can carry Min, Max, Avg and percentile under each attribute.
        HSSFRow row = fetchRow(sheet, rowNumber);
        if (isMonitorGroupReport) {
            HSSFCell headerCell = row.createCell(columnNumber++);
            headerCell.setCellValue(FormatUtil.getString("Monitor Group Name"));
            headerCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber - 1, columnNumber - 1));
        }
        HSSFCell headerCell = row.createCell(columnNumber++);
        headerCell.setCellValue(FormatUtil.getString("Monitor Name"));
        headerCell.setCellStyle(getHeaderStyle());
        sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber - 1, columnNumber - 1));
        headerCell = row.createCell(columnNumber++);
        headerCell.setCellValue(FormatUtil.getString("Type"));
        headerCell.setCellStyle(getHeaderStyle());
        sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber - 1, columnNumber - 1));
        headerCell = row.createCell(columnNumber++);
        headerCell.setCellValue(FormatUtil.getString("IP Address"));
        headerCell.setCellStyle(getHeaderStyle());
        sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber - 1, columnNumber - 1));
        headerCell = row.createCell(columnNumber++);
        headerCell.setCellValue(FormatUtil.getString("Server Uptime"));
        headerCell.setCellStyle(getHeaderStyle());
        sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber - 1, columnNumber - 1));
        
        // Each attribute takes four columns after the fixed ones.
        Iterator attributesIt = attributeDetails.keySet().iterator();
        HSSFRow minRow = null;
        while(attributesIt.hasNext()){
            // Reset because every attribute writes its name on row 0 and its sub-headings on row
            // 1; after the loop rowNumber is 1.
            rowNumber = 0;
            String attKey = (String) attributesIt.next();
            String attDisplayName = (String) attributeDetails.get(attKey);
            
            headerCell = row.createCell(columnNumber);
            headerCell.setCellValue(attDisplayName);
            headerCell.setCellStyle(getHeaderStyle());
            // Example: without a group column, the first attribute is merged over columns 4 to 7
            // and the next over 8 to 11.
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, columnNumber, columnNumber + 3));

            rowNumber++;
            // Row 1 is fetched once and shared by all attributes.
            if (minRow == null) {
                minRow = fetchRow(sheet, rowNumber);
            }
            HSSFCell minCell = minRow.createCell(columnNumber);
            minCell.setCellValue("Min");
            minCell.setCellStyle(getHeaderStyle());
            HSSFCell maxCell = minRow.createCell(columnNumber + 1);
            maxCell.setCellValue("Max");
            maxCell.setCellStyle(getHeaderStyle());
            HSSFCell avgCell = minRow.createCell(columnNumber + 2);
            avgCell.setCellValue("Avg");
            avgCell.setCellStyle(getHeaderStyle());
            HSSFCell nfpCell = minRow.createCell(columnNumber + 3);
            nfpCell.setCellValue(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"));
            nfpCell.setCellStyle(getHeaderStyle());
            columnNumber += 4;
        }
        
        // Monitor rows start at row 2, below the two header rows.
        rowNumber++;
        if (isMonitorGroupReport) {
            List<Long> monitorsList = null;
            // Each group with monitors gets its name in column 0 and its monitor rows from column
            // 1. Groups with a null or empty list are skipped, and a monitor listed in two groups
            // appears under both.
            for (ServerUtilizationGroupDetailsDTO groupDetail : groupDetails) {
                monitorsList = groupDetail.getMonitors();
                if (monitorsList != null && !monitorsList.isEmpty()) {
                    HSSFRow groupRow = fetchRow(sheet, rowNumber);
                    HSSFCell groupCell = groupRow.createCell(0);
                    groupCell.setCellValue(groupDetail.getDisplayName());
                    Iterator it = monitorsList.iterator();
                    short tempRowNumber = renderMinMaxTableData(sheet, rowNumber, (short) 1, it, map);
                    // The group name is merged down over its monitors only when more than one row
                    // was written.
                    if (tempRowNumber - rowNumber > 1) {
                        sheet.addMergedRegion(new CellRangeAddress(rowNumber, tempRowNumber - 1, 0, 0));
                    }
                    // No row was written when none of the group's ids were found in data.
                    // rowNumber then stays put, so the next group writes on this same row.
                    if (tempRowNumber == rowNumber) {
                        groupRow = sheet.createRow(rowNumber);
                    }
                    rowNumber = tempRowNumber;
                }
            }
        } else {
            // Without groups, every data key is rendered from column 0; the "diskData" key is
            // skipped inside renderMinMaxTableData.
            Iterator it = data.keySet().iterator();            
            rowNumber = renderMinMaxTableData(sheet, rowNumber, (short) 0, it, map);
        }
        
        /* Disk Table Row Start*/
        rowNumber+=3;
        // This is the zero-based index of the disk table header row, and it is returned for the
        // cover sheet's hyperlink. A1 references are one-based, so the link adds one to this index
        // to land on the header row. The value is returned
        // even when no disk table is drawn.
        toReturn = rowNumber;
        // The disk table is drawn only when headers are present and the per-monitor partition map
        // has at least one entry.
        if(headerMap != null && !headerMap.isEmpty() && !individualDiskDataMap.isEmpty()){
            
            columnNumber = 0;
            HSSFRow diskHeaderRow = fetchRow(sheet, rowNumber);
            if (isMonitorGroupReport) {
                HSSFCell groupHeaderCell = diskHeaderRow.createCell(columnNumber++);
                // The disk table headings are literal English text, not FormatUtil lookups.
                groupHeaderCell.setCellValue("Monitor Group Name");
                groupHeaderCell.setCellStyle(getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, 0, 0));
            }        
                 
            HSSFCell diskHeaderCell = diskHeaderRow.createCell(columnNumber++);
            diskHeaderCell.setCellValue("Monitor Name");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber - 1, columnNumber - 1));
            diskHeaderCell = diskHeaderRow.createCell(columnNumber++);
            diskHeaderCell.setCellValue("Type");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber - 1, columnNumber - 1));
            diskHeaderCell = diskHeaderRow.createCell(columnNumber++);
            diskHeaderCell.setCellValue("IP Address");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber - 1, columnNumber - 1));
            
            // Disk Name plus the kept headers. Example: five headers with two excluded give 5 - 2
            // + 1 = 4 columns, and without a group column the caption spans columns 3 to 6. This
            // count relies on excluded positions being distinct and within headerMap's size.
            int numberOfDiskAttributes = (headerMap.size()-columnsToBeExcluded.size())+1;
            diskHeaderCell = diskHeaderRow.createCell(columnNumber);
            diskHeaderCell.setCellValue("Disk Partition Details");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, columnNumber, (columnNumber+numberOfDiskAttributes)-1));
            
            rowNumber++;
            // Sub-heading row under the caption; afterwards rowNumber points at the first data
            // row.
            diskHeaderRow = fetchRow(sheet, rowNumber++);
            diskHeaderCell = diskHeaderRow.createCell(columnNumber++);
            diskHeaderCell.setCellValue("Disk Name");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            
            int diskIndex = 0;
            // Same one-based exclusion as the data rows, so each heading sits over its values.
            for (String headerKey : headerMap.keySet()) {
                diskIndex++;
                if(!columnsToBeExcluded.contains(diskIndex)){
                    String header = headerMap.get(headerKey);
                    diskHeaderCell = diskHeaderRow.createCell(columnNumber++);
                    diskHeaderCell.setCellValue(header);
                    diskHeaderCell.setCellStyle(getHeaderStyle());
                }
            }
            
            // Same group pattern as the monitor table: group name in column 0, merged down when a
            // group spans more than one row. A group with no partitions leaves the cursor
            // unchanged.
            if (isMonitorGroupReport) {
                List<Long> monitorsList = null;
                for (ServerUtilizationGroupDetailsDTO groupDetail : groupDetails) {
                    monitorsList = groupDetail.getMonitors();
                    if (monitorsList != null && !monitorsList.isEmpty()) {
                        HSSFRow groupRow = fetchRow(sheet, rowNumber);
                        HSSFCell groupCell = groupRow.createCell(0);
                        groupCell.setCellValue(groupDetail.getDisplayName());
                        Iterator it = monitorsList.iterator();
                        short tempRowNumber = renderDiskPartitionData(sheet, rowNumber, (short) 1, it, map);
                        if (tempRowNumber - rowNumber > 1) {
                            sheet.addMergedRegion(new CellRangeAddress(rowNumber, tempRowNumber - 1, 0, 0));
                        }
                        if (tempRowNumber == rowNumber) {
                            groupRow = sheet.createRow(rowNumber);
                        }
                        rowNumber = tempRowNumber;
                    }
                }
            } else {
                // Nothing follows the disk table, so the returned row is not needed.
                Iterator it = data.keySet().iterator();            
                renderDiskPartitionData(sheet, rowNumber, (short) 0, it, map);
            }
        }
        return toReturn;
    }

    /**
     * Get-or-create: returns the sheet's existing row at this index and creates one only when
     * absent. A later pass can then add cells beside ones already written, such as the links
     * placed on cover rows 5 to 7.
     */
    private static HSSFRow fetchRow(HSSFSheet sheet, int rowNumber) {
        HSSFRow row = sheet.getRow(rowNumber);
        if (row == null) {
            row = sheet.createRow(rowNumber);
        }
        return row;
    }

}
