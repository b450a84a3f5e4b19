/*
 * Hands ServerUtilizationReportGenerator one report map for server 10001, holding its
 * configuration, CPU minimum, maximum, average and percentile, and one disk, then writes the
 * workbook to bytes and reads it back so that only what survives the .xls format is checked. The
 * checks cover the sheet count, the summary row and header, the list view's name, CPU row and the
 * disk row.
 */
package com.adventnet.appmanager.server.reporting.Excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationDiskDetailsDTO;
import com.adventnet.appmanager.util.FormatUtil;

/** The server utilization report: one server with CPU figures and one disk, written to an .xls and read back. */
class ServerUtilizationReportGeneratorTest
{
    @Test
    void serverFiguresAndDiskLandInSummaryAndListViews() throws Exception
    {
        // The figures come in mixed types: min and max as long, avg as double and the percentile
        // as a string.
        Map<String, Object> cpu = new HashMap<>();
        cpu.put("min", 5L);
        cpu.put("max", 90L);
        cpu.put("avg", 40.5);
        cpu.put("nfpercentile", "85.0");
        HashMap<String, Object> minMax = new HashMap<>();
        minMax.put("cpu", cpu);
        HashMap<String, Object> config = new HashMap<>();
        config.put("DISPLAYNAME", "web-01");
        config.put("IPADDRESS", "10.0.0.5");
        config.put("MONITORTYPE", "Linux");
        config.put("UPTIME", "12 days");
        HashMap<String, Object> server = new HashMap<>();
        server.put("configData", config);
        server.put("minMaxAvgData", minMax);

        ServerUtilizationDiskDetailsDTO root = new ServerUtilizationDiskDetailsDTO("/");
        root.setValue("used", 72);
        List<ServerUtilizationDiskDetailsDTO> disks = new ArrayList<>();
        disks.add(root);
        // The disk list is keyed by the same 10001L that keys the server in data.
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> diskPerServer = new HashMap<>();
        diskPerServer.put(10001L, disks);
        LinkedHashMap<String, String> diskHeaders = new LinkedHashMap<>();
        diskHeaders.put("used", "Used %");
        Map<String, Object> diskData = new HashMap<>();
        diskData.put("individualDiskDetails", diskPerServer);
        diskData.put("headerMap", diskHeaders);
        diskData.put("ExcludedColumns", new ArrayList<Integer>());

        // Server entries and the diskData entry share this one map, keyed by ID and by name.
        LinkedHashMap<Object, Object> data = new LinkedHashMap<>();
        data.put(10001L, server);
        data.put("diskData", diskData);
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("cpu", "CPU Utilization");
        Map<String, Object> report = new HashMap<>();
        report.put("data", data);
        report.put("attributeDetails", attributes);
        report.put("period", "Last 7 days");
        report.put("strTime", new Date(0).toString());
        report.put("endTime", new Date().toString());

        HSSFWorkbook wb = new HSSFWorkbook();
        new ServerUtilizationReportGenerator(wb).generateServerUtilizationReport(report);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        wb.write(bytes);
        // Reading the written bytes back checks the file itself rather than the workbook in
        // memory.
        HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals(3, read.getNumberOfSheets());
        // Looked up through FormatUtil.getString so the test follows whatever text it gives for
        // the name.
        Sheet summary = read.getSheet(FormatUtil.getString("Summary View"));
        assertNotNull(summary);
        // Row 2 is the first server row; row 0 carries the attribute name above column 4.
        Row serverRow = summary.getRow(2);
        assertEquals("web-01", serverRow.getCell(0).getStringCellValue());
        assertEquals("Linux", serverRow.getCell(1).getStringCellValue());
        assertEquals("10.0.0.5", serverRow.getCell(2).getStringCellValue());
        assertEquals("12 days", serverRow.getCell(3).getStringCellValue());
        // Columns 4 to 7 hold min, max, avg and percentile as numbers; the percentile string 85.0
        // comes back numeric.
        assertEquals(5.0, serverRow.getCell(4).getNumericCellValue());
        assertEquals(90.0, serverRow.getCell(5).getNumericCellValue());
        assertEquals(40.5, serverRow.getCell(6).getNumericCellValue());
        assertEquals(85.0, serverRow.getCell(7).getNumericCellValue());
        assertEquals("CPU Utilization", summary.getRow(0).getCell(4).getStringCellValue());

        Sheet list = read.getSheet(FormatUtil.getString("List View"));
        assertNotNull(list);
        assertEquals("web-01", list.getRow(0).getCell(1).getStringCellValue());
        // Row 6 of the list view is the CPU row, with the maximum in column 2.
        Row cpuRow = list.getRow(6);
        assertEquals("CPU Utilization", cpuRow.getCell(0).getStringCellValue());
        assertEquals(90.0, cpuRow.getCell(2).getNumericCellValue());
        Row diskRow = null;
        // The disk row's index is not fixed by the test, so every row is scanned for a first cell
        // reading /; the last match wins.
        for (Row r : list)
        {
            if (r.getCell(0) != null && "/".equals(r.getCell(0).toString()))
            {
                diskRow = r;
            }
        }
        assertNotNull(diskRow);
        // The int 72 set on the disk comes back as the string cell 72.
        assertEquals("72", diskRow.getCell(1).getStringCellValue());
    }
}
