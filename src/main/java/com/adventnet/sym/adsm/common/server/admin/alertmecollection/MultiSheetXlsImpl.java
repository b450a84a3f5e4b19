/*
 * Builds an .xlsx workbook for one domain from a list of Sheet descriptors, each pointing at a
 * temporary delimited file, a key/value map, or both. createXls walks the descriptors whose domain
 * matches and opens a new worksheet unless the descriptor's sheetId equals the previous one. It
 * then writes a title block, column headers and data rows through writeSheetInfo, writeHeaders,
 * writeRows and writeRow, with transform turning raw column values into display text. The current
 * sheet, its styles, the current line, and the row and column positions live in instance fields
 * shared by these methods, so they must run in that order. In a finally block, closingActions
 * writes the workbook to the output file and disposes it.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerHandler;
import com.adventnet.sym.adsm.common.server.export.AdapExporterUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class MultiSheetXlsImpl
{
    int sheetId;

    String sheetName;

    int sheetCount = 0;

    /**
     * Next column index to write in the current row; each writer either resets it to 0 or advances
     * it.
     */
    int cellCount = 0;

    /**
     * Next free row index in the current sheet; createSheet resets it to 0.
     */
    int rowCountInSheet = 0;

    /**
     * Makes writeJson put its first pair on the current row instead of moving down first.
     */
    Boolean firstRowInFile = true;

    List<Sheet> sheetObjs = new ArrayList<Sheet>();

    CSVReader csvReader = null;

    FileReader fileReader = null;

    /**
     * Fields of the data line now being written; it is shared by writeRows, writeRow and
     * transform, whose GPONAME case reads the last element.
     */
    String[] lineVariables = null;

    FileOutputStream fos = null;

    SXSSFWorkbook wb = null;

    SXSSFSheet sheet = null;

    CellStyle headerStyle = null;

    CellStyle jsonStyle = null;

    /**
     * Temp file for the current descriptor, set by createXls before writeRows reads it.
     */
    Path paths = null;

    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    String fileNameString = null;

    String filePathString = null;

    File outputFile = null;

    /**
     * sheetId of the last processed descriptor; an equal id means the next block is appended to
     * the existing worksheet.
     */
    Integer previousSheetId = 0;

    int rowCount = 0;

    /**
     * Set by writeSheetInfo for the agent sheet heading; it is not reset afterwards within this
     * instance.
     */
    boolean isAgentReport = false;

    /**
     * Chooses which temp-file format writeRows expects.
     */
    static String dbServer = CommonUtil.getDBServerName();

    /**
     * Only prepares the target path and an in-memory workbook; the output stream is opened later
     * by createXls.
     */
    public MultiSheetXlsImpl(List<Sheet> objectList, String domainName) {
        File reportFolder= new File(AlertMe.SAVEFOLDER);
        if(!reportFolder.exists()){
            // mkdir creates only the last directory level, so the parent of SAVEFOLDER must
            // already exist.
            reportFolder.mkdir();
        }
        // SAVEFOLDER is concatenated directly, so it must end with a separator; the result looks
        // like <SAVEFOLDER><domain>_<millis>.xlsx.
        filePathString = AlertMe.SAVEFOLDER + domainName + "_" + System.currentTimeMillis() + ".xlsx";
        // Keeps the text after the last backslash; with forward-slash paths the whole path is
        // kept.
        fileNameString = filePathString.substring(filePathString.lastIndexOf('\\')+1);
        outputFile= new File(filePathString);
        sheetObjs = objectList;
        // A streaming workbook keeps 100 rows per sheet in memory and flushes older ones to
        // temporary files, which is why dispose must be called and why autosizing only sees rows
        // still in that window.
        wb = new SXSSFWorkbook(100);
    }

    
    /**
     * This method will write the key/value pairs of the report json to the current sheet
     * 
     * @param sheetIterator
     */
    private void writeJson(int sheetIterator) {
        // Autosizing on a streaming sheet throws for untracked columns, and writeRow may have
        // untracked them, so tracking is turned on again here.
        sheet.trackAllColumnsForAutoSizing();
        LinkedHashMap<String, String> js = sheetObjs.get(sheetIterator).csvObject.reportJson;
        for (Map.Entry<String, String> entry : js.entrySet()) {
            // The first pair on a new sheet goes on rowCountInSheet as it stands; every later pair
            // moves down one row first. Keys always go in column 1 and values in column 2.
            if (firstRowInFile) {
                cellCount = 1;
                firstRowInFile = false;
            } else {
                cellCount = 1;
                rowCountInSheet++;
            }
            String keyString = entry.getKey();
            Row addRow = sheet.createRow(rowCountInSheet);
            Cell key = addRow.createCell(cellCount);
            key.setCellValue(keyString);
            // An empty key is written unstyled.
            if (!keyString.equals("")) {
                key.setCellStyle(jsonStyle);
            }
            sheet.autoSizeColumn(cellCount);
            cellCount++;
            Cell value = addRow.createCell(cellCount);
            // A null value in the map throws NullPointerException here.
            value.setCellValue(js.get(keyString).toString());
            sheet.autoSizeColumn(cellCount);
            cellCount++;
        }
    }
    
    
    /**
     * This method will create a new sheet in the Xls file
     * 
     * @param i
     */
    private void createSheet(int i) {
        // Styles are created again for each new sheet, and row numbering starts over.
        rowCountInSheet = 0;
        headerStyle = wb.createCellStyle();
        headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        jsonStyle = wb.createCellStyle();
        jsonStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        jsonStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        sheetName = sheetObjs.get(i).csvObject.sheetHeader;
        // sheetHeader is a resource key; its localised text becomes the tab name, and POI rejects
        // a name already used in the workbook.
        sheet = wb.createSheet(rb.getString(sheetName));        
        sheet.trackAllColumnsForAutoSizing();
    }


    /**
     * This method will write the sheetheader and checks the sheetheader.agent and adds the currentversion
     * 
     * @param sheetIterator
     */
    private void writeSheetInfo(int sheetIterator) {
        // Writes the title in the current cellCount column (0 when called from createXls) and the
        // generated-time text next to it.
        Row row = sheet.createRow(rowCountInSheet);
        Cell cell = row.createCell(cellCount++);
        cell.setCellValue(rb.getString(sheetObjs.get(sheetIterator).csvObject.sheetHeader));
        Cell cell1 = row.createCell(cellCount++);
        cell1.setCellValue(rb.getString("adap.reports.admin.alerme.generated_time") + ReportSchedulerHandler.getLocalTime(System.currentTimeMillis()));
        cell1.setCellStyle(headerStyle);
        cell.setCellStyle(headerStyle);
        rowCountInSheet ++;
        // The second increment leaves one blank row after the title.
        rowCountInSheet ++;
        // The agent sheet gets an extra row with the current build number, followed by another
        // blank row.
        if (sheetObjs.get(sheetIterator).csvObject.sheetHeader.equals("adap.reports.admin.alerme.sheetheading.Agent")) {
            isAgentReport = true;
            cellCount=0;
            Row row1 = sheet.createRow(rowCountInSheet);
            Cell cellA = row1.createCell(cellCount++);
            cellA.setCellValue(rb.getString("adap.reports.admin.alerme.current_version"));
            Cell cellB = row1.createCell(cellCount++);
            cellB.setCellValue(AgentUtil.getAgentSystemParams("AGENT_BUILD_NUMBER"));
            cellB.setCellStyle(headerStyle);
            cellA.setCellStyle(headerStyle);
            rowCountInSheet ++;
            rowCountInSheet ++;
        }
        // Later writers start again from column 0.
        cellCount=0;
    }

    /**
     * This method will write the column headers in the Xls
     * 
     * @param sheetIterator 
     */
    private void writeHeaders(int sheetIterator) {
        // Header cells begin at cellCount, which writeSheetInfo or createXls leaves at 0.
        Row row = sheet.createRow(rowCountInSheet);
        String[] colHeader = sheetObjs.get(sheetIterator).colHeaders;
        for (int headerindex = 0; headerindex < colHeader.length; headerindex++) {
            Cell cell = row.createCell(cellCount++);
            cell.setCellValue(colHeader[headerindex].toUpperCase());
            cell.setCellStyle(headerStyle);
        }
        rowCountInSheet++;
    }

    
    
    /**
     * This method will write the data rows from the temp csv file
     * 
     * @param sheetIterator
     * @throws IOException
     */
    private void writeRows(int sheetIterator) throws IOException {
        BufferedReader reader = null;
        try {
            // Temp-file format depends on the database: mssql writes UTF-16 text records, postgres
            // writes comma-separated CSV, and mysql writes CSV separated by '^'.
            if (dbServer.equals("mssql")) {
                String line = "";
                MssqlUtil.getInstance();
                Charset charset;
                // Java's "UTF-16" decoder uses a byte-order mark if present, while "UTF-16LE"
                // assumes little-endian bytes with no mark.
                if (MssqlUtil.getIsBCPNeeded()) {
                    charset = Charset.forName("utf16");
                } else {
                    charset = Charset.forName("utf-16le");
                }
                reader = Files.newBufferedReader(paths, charset);
                while ((line = reader.readLine()) != null) {
                    // a record may span several lines and ends with the |***| marker
                    while (!line.endsWith("|***|")) {
                        line = line + reader.readLine();
                    }
                    // Removes the 5-character |***| marker before splitting the record into
                    // fields.
                    line = line.substring(0, line.length() - 5);
                    lineVariables = AdapExporterUtil.parseLine(line);
                    if (isAgentReport) {
                        // For agent reports, fields 4 and 5 hold integer status codes, which are
                        // replaced by their localised labels before the row is written.
                        lineVariables[4] = rb.getString(AgentInstallationStatus.getI18nString(Integer.valueOf(lineVariables[4])));
                        lineVariables[5] = rb.getString(AgentInstallRetryUtil.AgentJobStatus.getI18nString(Integer.valueOf(lineVariables[5])));
                    }
                    writeRow(sheetIterator);
                }
            }
            
            else {
                fileReader = new FileReader(paths.toString());
                if (dbServer.equals("postgres")) {
                    csvReader = new CSVReader(fileReader);
                } else if (dbServer.equals("mysql")) {
                    // The mysql export separates fields with '^' instead of commas.
                    csvReader = new CSVReader(fileReader, '^');
                }
                while ((lineVariables = csvReader.readNext()) != null) {
                    if (isAgentReport) {
                        lineVariables[4] = rb.getString(AgentInstallationStatus.getI18nString(Integer.valueOf(lineVariables[4])));
                        lineVariables[5] = rb.getString(AgentInstallRetryUtil.AgentJobStatus.getI18nString(Integer.valueOf(lineVariables[5])));
                    }
                    writeRow(sheetIterator);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric status code, stops the remaining rows of this
            // sheet only; createXls carries on with the next descriptor.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (csvReader != null) {
                csvReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        }

    }
    
    /**
     * Writes the current line as a row, using the sheet's column index mapping
     * 
     * @param sheetIterator
     */
    private void writeRow(int sheetIterator) {
        String[] reportData = null;
        reportData = lineVariables;
        // The row is created at the current index before the counter moves on.
        Row row = sheet.createRow(rowCountInSheet);
        // Columns are resized on each of the first 20 rows (indexes 0–19); from then on tracking
        // is dropped, so widths stay as measured on those rows.
        if (rowCountInSheet < 20) {
            for (int columns = 0; columns < sheetObjs.get(sheetIterator).colHeaders.length; columns++) {
                if (sheet.isColumnTrackedForAutoSizing(columns)) {
                    sheet.autoSizeColumn(columns);
                }
            }
        }

        else {
            sheet.untrackAllColumnsForAutoSizing();
        }
        cellCount = 0;
        rowCountInSheet++;
        // columnIndexMapping maps output position j to a source field, and null entries are
        // skipped. Cells are packed left because cellCount advances only when a value is written,
        // e.g. mapping {2, null, 0} on fields {a, b, c} writes c then a.
        Integer[] colIndexes = sheetObjs.get(sheetIterator).columnIndexMapping;
        for (int j = 0; j < reportData.length; j++) {
            if (colIndexes[j] != null) {
                String value = reportData[colIndexes[j]];
                value = transform(value, colIndexes[j], sheetIterator);

                if (value != null) {
                    Cell cell = row.createCell(cellCount);
                    cell.setCellValue(value);
                    cellCount++;
                }
            }
        }
    }

    /**
     * Applies the configured column operation to a cell value
     * 
     * @param ip
     * @param columnIndex
     * @param sheetIterator
     * @return the display value, or null if the column is not shown
     */
    private String transform(String ip, Integer columnIndex, int sheetIterator) {
        // Columns without a configured operation only get the generic t/f and success-key
        // substitutions at the end.
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        Hashtable<Integer, Hashtable<String, String>> colOps = new Hashtable<Integer, Hashtable<String, String>>();
        colOps = sheetObjs.get(sheetIterator).columnOps;
        Hashtable<String, String> columnOperation = colOps.get(columnIndex);
        String operation = null;
        String param = null;
        if (columnOperation != null) {
            operation = columnOperation.get("operation");
            param = columnOperation.get("param");
            // BGCOLUMN values are never shown; the null return makes writeRow skip the cell.
            if (operation.equals("BGCOLUMN")) {
                return null;
            }
            switch (operation) {
                case "I18N":
                    ip = rb.getString(ip);
                    break;
                case "ADMIN_STATUS":
                    // Status 3 maps to the true label; any other number maps to false.
                    Long adminStatus = Long.parseLong(ip);
                    if (adminStatus.compareTo(new Long(3)) == 0) {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                    } else {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
                    }
                    break;
                case "MACHINE_TYPE":
                    Long machineType = Long.parseLong(ip);
                    Long enableMachineType = Long.parseLong(param);
                    // Bit test: true only if every bit of param is set, e.g. machineType 5 with
                    // param 4 gives 5 & 4 = 4, so true; with param 2 it gives 0, so false.
                    if ((machineType & enableMachineType) == enableMachineType) {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                    } else {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
                    }
                    break;
                case "TIME_PERIOD":
                    // Value is in minutes: 45 gives "every 45 minutes", 90 gives "every 1 hours
                    // and 30 minutes", and 120 gives "every 2 hours".
                    Long msTimePeriod = Long.parseLong(ip);
                    Long msHour = msTimePeriod / 60;
                    Long msMinute = 0l;
                    if (msHour == 0) {
                        ip = rb.getString("adap.common.text.every") + " " + msTimePeriod + " " + rb.getString("adap.common.text.minutes");
                    } else {
                        msMinute = msTimePeriod % 60;
                        ip = rb.getString("adap.common.text.every") + " " + msHour + " " + rb.getString("adap.common.text.hours");
                        if (msMinute != 0) {
                            ip = ip + " " + rb.getString("adap.common.text.and") + " " + msMinute + " " + rb.getString("adap.common.text.minutes");
                        }
                    }
                    break;
                case "EVENT_FETCH_MODE":
                    // Codes 1 to 5 map to named modes; every other value falls through to "WMI".
                    Integer fetchMode = Integer.parseInt(ip);
                    if (fetchMode == 3) {
                        ip = "Real Time";
                    } else if (fetchMode == 1) {
                        ip = "Native";
                    } else if (fetchMode == 2 || fetchMode == 4) {
                        ip = "EvtQuery";
                    } else if (fetchMode == 5) {
                        ip = "PrintListener";
                    } else {
                        ip = "WMI";
                    }
                    break;
                case "DATE_FORMAT":
                    // A 10-digit value is taken as epoch seconds and padded to milliseconds by
                    // appending "000"; param is the format passed to TimeUtil.formatDate.
                    if (ip.length() == 10) {
                        ip += "000";
                    }
                    Long timeStamp = Long.valueOf(ip);
                    // A zero timestamp is shown as "-" instead of a formatted date.
                    if (timeStamp == 0l) {
                        ip = "-";
                        break;
                    } else {
                        ip = TimeUtil.formatDate(timeStamp, param, (Long) 1l);
                    }
                    break;
                case "POLICY_SET":
                    // Both the text form "t" and the numeric form "1" count as true.
                    if (ip.equals("t") || ip.equals("1")) {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                    } else {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
                    }
                    break;
                case "IS_ENABLED":
                    if (ip.equals("t") || ip.equals("1")) {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                    } else {
                        ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
                    }
                    break;
                case "ATTRIB_VALUE":
                    // Only "3" selects the first label; any other value selects the second.
                    if (ip.equals("3")) {
                        ip = rb.getString("adap.AudAdvAudPolicyDetails.sub_category_name.Inclusion.SuccessAndFailure");
                    } else {
                        ip = rb.getString("adap.AudAdvAudPolicyDetails.sub_category_name.Inclusion.Success");
                    }
                    break;
                case "GPONAME":
                    // An empty or "-" name falls back to the line's last field, which is compared
                    // case-insensitively with two fixed identifiers; no match gives "-".
                    if (ip.equals("-") || ip.equals("")) {
                        String gpoguid = lineVariables[lineVariables.length - 1];
                        if (gpoguid.equalsIgnoreCase("{31B2F340-016D-11D2-945F-00C04FB984F9}")) {
                            ip = "Default Domain Policy";
                        } else if (gpoguid.equalsIgnoreCase("{6AC1786C-016F-11D2-945F-00C04FB984F9}")) {
                            ip = "Default Domain Controller Policy";
                        } else {
                            ip = "-";
                        }
                    }
                    break;
                default:
                    break;
            }

            // A blank result after an operation is shown as "-".
            if (ip.trim().equals("")) {
                return "-";
            }
        }
        // These checks run for every column, including ones already transformed, so any value that
        // is exactly "t" or "f" becomes a localised label.
        if (ip.equals("t")) {
            ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
        } else if (ip.equals("f")) {
            ip = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
        }
        if (ip.equals("adap.common.text.status_msg.success")) {
            ip = rb.getString(ip);
        }
        if (ip.trim().equals("")) {
            return "-";
        }
        return ip;
    }

    /**
     * This method will write the workbook to the file, close the stream and dispose the workbook
     */
    private void closingActions() {
        try {
            if (wb != null) {
                // Writes every sheet, including rows already flushed to temporary files, to the
                // stream opened by createXls.
                wb.write(fos);
            }
            if (fos != null) {
                fos.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (wb != null) {
                // Runs in finally so that the streaming workbook's temporary files are removed
                // even when writing fails.
                wb.dispose();
            }
        }
    }

    
    /**
     * Writes the sheets belonging to the given domain into the Xls file
     * 
     * @param domainName
     */
    public void createXls(String domainName) {
        try {
            // One output file is opened per call; descriptors whose domainName differs are
            // skipped.
            fos = new FileOutputStream(outputFile);
            for (int sheetIterator = 0; sheetIterator < sheetObjs.size(); sheetIterator++) {
                if (sheetObjs.get(sheetIterator).csvObject.domainName.equals(domainName)) {
                    // The temp file is found by convention as Csv.tempfolder + fileName +
                    // "_temp.csv".
                    paths = Paths.get(Csv.tempfolder + sheetObjs.get(sheetIterator).csvObject.fileName + "_temp.csv");
                    cellCount = 0;
                    // Without a temp file, no table is written, but the key/value block below can
                    // still be written.
                    if (paths.toFile().exists()) {
                        // A sub-sheet with the same sheetId as the previous descriptor is appended
                        // to the current worksheet. For a new sheet, writeSheetInfo leaves the row
                        // index at 2, the increment below makes it 3, and headers go on row 3.
                        // When appending, the increment leaves one blank row after the previous
                        // data.
                        if (sheetObjs.get(sheetIterator).csvObject.isSubSheet == true) {
                            if (previousSheetId != sheetObjs.get(sheetIterator).csvObject.sheetId) {
                                createSheet(sheetIterator);
                                writeSheetInfo(sheetIterator);
                            }
                            rowCountInSheet++;
                            writeHeaders(sheetIterator);
                            writeRows(sheetIterator);
                        } else {
                            createSheet(sheetIterator);
                            writeSheetInfo(sheetIterator);
                            writeHeaders(sheetIterator);
                            writeRows(sheetIterator);
                        }
                    }
                    // A new worksheet resets firstRowInFile, so after writeSheetInfo (row 2) and
                    // the increment below (row 3) the first pair lands on row 3.
                    if (sheetObjs.get(sheetIterator).csvObject.reportJson != null) {
                        if (previousSheetId != sheetObjs.get(sheetIterator).csvObject.sheetId) {
                            firstRowInFile = true;
                            createSheet(sheetIterator);
                            writeSheetInfo(sheetIterator);
                        }
                        rowCountInSheet++;
                        writeJson(sheetIterator);
                    }
                    // Recorded after both blocks, so the next descriptor compares its sheetId with
                    // this one.
                    previousSheetId = sheetObjs.get(sheetIterator).csvObject.sheetId;
                }
            }
        } catch (Exception e) {
            // An exception from any descriptor stops the loop; the finally block still writes
            // whatever sheets were built.
            e.printStackTrace();
        } finally {
            closingActions();
        }
    }

}
