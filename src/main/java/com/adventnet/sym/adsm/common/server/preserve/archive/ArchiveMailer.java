/*
 * Emails a spreadsheet of audit archive tables, either those already deleted or those due for
 * deletion in the next 30 days. sendArchiveMail reads the recipients, storage folder and zip
 * choice from the AUDAlertMeScheduler table, or uses fallbacks when that table is empty. It then
 * fetches the table list and passes it to getArchiveMailTable, which writes one xlsx file under
 * AlertMe.SAVEFOLDER and returns its name. The file is zipped into the storage folder if
 * requested, and everything is handed to SendMailAPI as a single map.
 */
package com.adventnet.sym.adsm.common.server.preserve.archive;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveMailer {
    
    /**
     * Shared bundle for the mail subject, message and spreadsheet header texts; header display
     * names are themselves keys in this bundle.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(ArchiveMailer.class.getSimpleName());  
    
    /**
     * Lazy holder singleton; every method is static, so the instance holds no state.
     */
    public static ArchiveMailer getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    private static class InstanceHolder {
        public static final ArchiveMailer INSTANCE = new ArchiveMailer();
    }
    
    /**
     * isDeleteMail picks between reporting already-deleted tables and tables scheduled for
     * deletion. The method returns without mailing when no recipient is found, when the recipient
     * is "no", or when the table list is empty.
     */
    public static void sendArchiveMail(boolean isDeleteMail) throws Exception {
        String toAddress = null;
        HashMap<String, Object> sendMailMap = new HashMap<String, Object>();
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDAlertMeScheduler"));
        selectQuery.addSelectColumn(new Column("AUDAlertMeScheduler", "*"));
        DataObject alertMeDO = CommonUtil.getPersistence().get(selectQuery);
        
        String storagePath;
        Boolean isZipFile;
        
        if(!alertMeDO.isEmpty()) {
            
            // Only the first scheduler row is used, even if the table holds several.
            Row audSchedulerRow = alertMeDO.getFirstRow("AUDAlertMeScheduler");
            
            storagePath = ReportSchedulerHandler.makeDirectory((String) audSchedulerRow.get("FILE_STORAGE_PATH"), null);
            toAddress = (String) audSchedulerRow.get("TO_MAIL_ADDRESS");
            // The comma-separated address string becomes the array the mail API expects under
            // "toAddress".
            String[] mailingAddress = toAddress.split(",");
            sendMailMap.put("toAddress", mailingAddress);
            isZipFile = (Boolean) audSchedulerRow.get("IS_ZIP_FILE");
        } else {
        
            // Fallback settings: always zip and save to the AlertMe folder. Recipients come from
            // SystemParams only when that object has data; otherwise toAddress stays null and the
            // check below returns.
            isZipFile = true;
            storagePath = AlertMe.SAVEFOLDER;
            DataObject dObj = EventErrorAlert.getDataObj();
             if(!dObj.isEmpty()) {
                 Row row = dObj.getRow("SystemParams");
                 toAddress = (String)row.get("PARAM_VALUE");
                 sendMailMap.put("toAddress", toAddress.split(","));
             }
        }
        logger.log(Level.INFO, "storagePath is {0}", storagePath);
        
        // A stored value of "no" acts as an opt-out, the same as having no address.
        if( toAddress == null || toAddress.equals("no")) {
            return;
        }
        
        JSONArray tables = null;
        if(isDeleteMail) {
             tables = new JSONArray(ArchiveEvents.getDeletedTables());
        } else {
            // The window runs from now through the next 30 days; its FROM and TO bounds limit
            // which tables are reported.
            HashMap<String, Long> periodValues = TimeUtil.getTimePeriod("Next_30_days");
            tables = BackupTableUtil.getInstance().getToBeDeletedTablesInfo(periodValues.get("FROM"), periodValues.get("TO"), null, null, true);
        }
        if (tables != null && tables.length() != 0) {
            sendMailMap.put("subject", isDeleteMail ? rb.getString("adap.admin.archive.deletedAudits.subject") : rb.getString("adap.admin.archive.todeleteAudits.subject"));
            sendMailMap.put("message", isDeleteMail ? rb.getString("adap.admin.archive.deletedAudits.message") : rb.getString("adap.admin.archive.todeleteAudits.message"));
            
            ArrayList<String> exportedFilesList = getArchiveMailTable(tables, isDeleteMail);
            
            String zipFileName = null;
           
            // An empty list means the spreadsheet could not be built. The mail is then still sent,
            // but without a "filesList" entry.
            if (!exportedFilesList.isEmpty()) {
                if (isZipFile) {
                    // The name is "Archive", a mode suffix, then a
                    // month-day-year-hour-minute-second stamp. The single "s" means seconds are
                    // not zero-padded.
                    zipFileName = "Archive" + (isDeleteMail ? "_deleted" : "_delete_scheduled") + new SimpleDateFormat("-MMM-dd-yyyy-HH-mm-s").format(new Date(System.currentTimeMillis()));
                    ZipUtility.createZipFile(storagePath, zipFileName, false, exportedFilesList);
                    ArrayList<String> filesList = new ArrayList<>();
                    filesList.add(zipFileName);
                    sendMailMap.put("filesList", filesList);
                } else {
                    sendMailMap.put("filesList", exportedFilesList);
                }
            }
            // The folder goes under "attachment", while "filesList" holds only bare file names.
            sendMailMap.put("attachment", storagePath);
            SendMailAPI.getInstance().sendMail(sendMailMap);
        }
    }
    
    
    /**
     * Writes the tables as rows of one sheet in a new xlsx file, named by mode and current millis,
     * such as deletedarchive_<millis>.xlsx. Returns a one-element list with that file name, or an
     * empty list if filling the sheet threw.
     */
    public static ArrayList<String> getArchiveMailTable(JSONArray tables, boolean deleted) {
        
        ArrayList<String> filesList = new ArrayList<>();
        File reportFolder = new File(AlertMe.SAVEFOLDER);
        if (!reportFolder.exists()) {
            reportFolder.mkdir();
        }
        String filePathString = AlertMe.SAVEFOLDER + (deleted?"deletedarchive":"todeletearchive") + "_" + System.currentTimeMillis() + ".xlsx";
        // The path is built by plain concatenation, so the folder constant's own trailing
        // separator decides where the file name begins.
        String fileNameString = filePathString.substring(filePathString.lastIndexOf('\\') + 1);
        
        // These arrays fix the order of each row's data cells. Header cells come from the view's
        // visible columns, so both must list the same columns in the same order for headers to
        // line up.
        String[] deletedTableKeys = new String[]{
          "block_name", "range_from", "range_to", "deleted_time", "deleted_by"
        };
        String[] todeleteTableKeys = new String[]{
            "block_name", "range_from", "range_to", "size", "deleted_time"
        };
        File outputFile = new File(filePathString);
        SXSSFWorkbook wb = null;
        FileOutputStream fos = null;
        // Each mode uses a different view key. The resolved cvId chooses which columns, and in
        // what order, appear as headers.
        String uvhString = "AUDCVConfig:cv_id:56033";
        if(deleted) {
            uvhString = "AUDCVConfig:cv_id:56032";
        }
        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
        try {
            fos = new FileOutputStream(outputFile);
            // A row window of 1 keeps memory low: earlier rows are flushed as new ones are created
            // and cannot be edited again.
            wb = new SXSSFWorkbook(1);
            SXSSFSheet sheet = wb.createSheet(deleted? "Deleted Tables" : "Delete Scheduled Tables");
            // On a streaming sheet, autoSizeColumn works only for tracked columns, and this must
            // be set before any rows are written.
            sheet.trackAllColumnsForAutoSizing();

            CellStyle headerStyle = wb.createCellStyle();
            headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            
            // Row 0 holds headers, so data row i goes to sheet row i + 1.
            org.apache.poi.ss.usermodel.Row headerRow = sheet.createRow(0);
            int i=0;
            for( HashMap<String, Object> columnInfo : tableAllColumnList) {
                Cell headerCell = headerRow.createCell(i++);
                headerCell.setCellValue(rb.getString((String)columnInfo.get("displayname")));
                headerCell.setCellStyle(headerStyle);
            }
            
            i=0;
            for (; i < tables.length(); i++) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(i + 1);
                JSONObject rowObj = tables.getJSONObject(i);
                int j = 0;
                for (String key : (deleted ?  deletedTableKeys : todeleteTableKeys)) {
                    String val;
                    // Keys containing "range" or "time" hold epoch seconds, converted to
                    // milliseconds for Date; for example, 60 becomes new Date(60000). "deleted_by"
                    // is always written as SYSTEM, not read. Other keys are read as strings.
                    if (key.contains("range") || key.contains("time")) {
                        val = TimeUtil.getSimpleDateFormat(new Date(rowObj.getLong(key) * 1000));
                    } else {
                        if(key.contains("deleted_by")) {
                            val = "SYSTEM";
                        } else {
                            val = rowObj.getString(key);
                        }
                    }
                    row.createCell(j).setCellValue(val);
                    // Columns are re-sized after every cell so widths fit the longest value seen
                    // so far.
                    sheet.autoSizeColumn(j++);
                }
            }
            // The name is added only if every row was written without an exception.
            filesList.add(fileNameString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The workbook is written and the stream closed in finally, so a file is produced even
            // when filling the sheet stopped partway.
            try {
                if (wb != null) {
                    wb.write(fos);
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filesList;
    }
}
