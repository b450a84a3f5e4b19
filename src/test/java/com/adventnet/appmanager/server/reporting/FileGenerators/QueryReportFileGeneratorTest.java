/*
 * Seeds report 77's stored parameters once for the class, then asks the generator to export that
 * report and reads back what it wrote. The stored query selects nine columns, so although "pdf" is
 * requested the returned path must end in .xls. The file is then opened as an HSSF workbook and
 * its last row is checked at the first and the ninth cell.
 */
package com.adventnet.appmanager.server.reporting.FileGenerators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;

import testutil.DataLayerDb;

/** A scheduled query report runs its stored query into a file; more than 8 columns force Excel. */
class QueryReportFileGeneratorTest
{
    @BeforeAll
    static void report() throws Exception
    {
        DataLayerDb.start();
        // Removing report 77's rows first keeps a rerun from adding a second name and a second
        // query.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_REPORT_PARAMS_1002 WHERE REPORTID=77");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_REPORT_PARAMS_1002 VALUES (77, 'reportName', 'Nine'), "
                + "(77, 'query', 'SELECT 1 AS a, 2 AS b, 3 AS c, 4 AS d, 5 AS e, 6 AS f, 7 AS g, 8 AS h, ''x'' AS i')");
    }

    @Test
    void wideReportIsWrittenAsExcel() throws Exception
    {
        File dir = Files.createTempDirectory("qr").toFile();
        String path = new QueryReportFileGenerator().exportQueryReportFromSchedule(77, dir.getPath(), "nine", "pdf");
        assertTrue(path.endsWith(".xls"), path);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(path)))
        {
            Sheet sheet = book.getSheetAt(0);
            Row last = sheet.getRow(sheet.getLastRowNum());
            // getStringCellValue throws on a numeric cell, so this passes only if the export
            // writes column a as a text cell holding "1".
            assertEquals("1", last.getCell(0).getStringCellValue());
            assertEquals("x", last.getCell(8).getStringCellValue());
        }
    }
}
