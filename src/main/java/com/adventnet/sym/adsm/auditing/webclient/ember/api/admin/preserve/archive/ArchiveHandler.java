/*
 * Serves the admin archive-settings screens: each public method reads a JSON payload from a
 * request parameter, calls the backup-table, archive-usage and data-engine utilities, and writes a
 * single JSON object back through JsonResponse. Failures are printed and then the partly filled
 * reply is still sent, so clients see whichever keys were set before the error. setArchiveData
 * keeps the local archive configuration and the data engine repositories in step, and in most
 * branches it writes the data engine first. getArchiveCategoryData and getDeletedHistory share
 * getParams and ReportHandlerUtil.setTimePeriod to turn a chosen period or custom epoch seconds
 * into FROM/TO bounds. The class is a lazily created singleton, and its only shared state is the
 * resource bundle.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.preserve.archive;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.ArchiveCategoryUsage;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.hacksaw.PathTraversal;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.archive.ArchiveEvents;
import com.adventnet.sym.adsm.common.server.preserve.archive.ArchiveFileAPI;
import com.adventnet.sym.adsm.common.server.preserve.archive.BackupTableUtil;
import com.adventnet.sym.adsm.common.server.preserve.archive.DataArchiver;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;

import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveHandler {

    /**
     * One bundle is fetched at class load without a request and used for messages by most
     * handlers. enableDisableArchiveCategory fetches a per-request bundle instead.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * The JVM initialises INSTANCE only when getInstance first touches this holder, and class
     * initialisation is thread-safe, so no locking is needed.
     */
    private static class InstanceHolder {
        public static final ArchiveHandler INSTANCE = new ArchiveHandler();
    }

    public static ArchiveHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    
    /**
     * GET API call for archive data in archive settings.
     * @param request - HttpServletRequest
     * @param response - HttpServletResponse
     */
    public void getArchiveData(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        try {

            // The "data" parameter must hold a JSON object. If it is missing or malformed, the
            // catch block prints the error and an empty object is sent.
            JSONObject reportReqData = new JSONObject(request.getParameter("data"));

            String sortColumn = reportReqData.optString("sortColumn");
            String sortOrder = reportReqData.optString("sortOrder");
            // The reply flags a search only when CATEGORY_DISPLAY_NAME is among the search keys.
            // Any other search keys are still passed to the settings lookup.
            boolean isSearch = false;
            JSONObject searchDataObj = new JSONObject();

            if(reportReqData.has("searchData")) {
                searchDataObj = reportReqData.getJSONObject("searchData");
                if(searchDataObj.has("CATEGORY_DISPLAY_NAME")) {
                    isSearch = true;
                }
            }

            ArchiveCategoryUsage.getInstance();
            ArrayList backupTableSettingsList = BackupTableUtil.getBackUpTableSettings(searchDataObj);
            // The last element of the settings list is a map of totals keyed by category, not a
            // table row. Removing it leaves only rows to sort and render, and the map's values are
            // summed as byte counts below. This assumes the list is never empty.
            LinkedHashMap<String, Object> totalSizeMap = (LinkedHashMap<String, Object>) backupTableSettingsList.remove(backupTableSettingsList.size() - 1);

            // optString returns "" for missing keys, so a request without a sort column or order
            // skips sorting and keeps the list order.
            if((sortColumn != null && sortOrder != null) && (!sortColumn.isEmpty() && !sortOrder.isEmpty())) {
                backupTableSettingsList.sort((final Object left, final Object right) -> {
                    // Each row's value in the sort column is a size string turned into a Long by
                    // getSizeInBytes, so rows compare by number rather than by text. A row without
                    // that column throws and aborts the whole reply.
                    Long val1 = CommonUtil.getSizeInBytes(((HashMap) left).get(sortColumn).toString());
                    Long val2 = CommonUtil.getSizeInBytes(((HashMap) right).get(sortColumn).toString());
                    // Only "DSC" or "DESC" reverses the order. Any other non-empty value sorts
                    // ascending.
                    if(sortOrder != null && ((sortOrder.equals("DSC") || sortOrder.equals("DESC")))) {
                        return val2.compareTo(val1);
                    }
                    return val1.compareTo(val2);
                });
            }

            JSONObject tableInputParams = JSONUtil.newJsonWith(new String[]{"isSearch", "sortColumn", "sortOrder"}, new Object[]{isSearch, sortColumn, sortOrder});
            if (searchDataObj.length() > 0) {
                tableInputParams.put("searchData", searchDataObj);
            }

            tableInputParams.put("selObjNameIndex", 1);
            tableInputParams.put("isArchive", true);
                ret = EmberTableConfig.getInstance().getEmberTableData("16030", backupTableSettingsList, tableInputParams, RB);

                Long totalSize = 0L;
                // Sums the per-category totals. For example, values "1024" and "2048" give 3072. A
                // value that doesn't parse as a long throws and leaves ret holding only the table
                // data.
                for(final Map.Entry<String, Object> size : totalSizeMap.entrySet()) {
                    totalSize = totalSize + Long.parseLong(size.getValue().toString());
                }

                String totalSizeStr = CommonUtil.getSizeStr(totalSize);
                ret.put("seriesData", ArchiveUtil.getInstance().getGraphData(totalSizeMap, totalSize));

                String baseArchiveDir = CommonUtil.getCanonicalPathMask(DataArchiver.getBaseArchiveDirectory());
                ret.put("archiveFolder", baseArchiveDir);
                JSONObject info = BackupTableUtil.getArchiveInfo();

                // A lastArchiveTime of zero or less means no archive has run, and the reply shows
                // " - " instead of a formatted date.
                if((Long) info.get("lastArchiveTime") > 0) {
                    info.put("lastArchiveTime", TimeUtil.getSimpleDateFormat(new Date((Long) info.get("lastArchiveTime"))));
                } else {
                    info.put("lastArchiveTime", " - ");
                }
                ret.put("ArchiveInfo", info);
                // A non-zero archive status is reported as a running archive.
                ret.put("isArchiveRunning", (ArchiveEvents.getArchiveStatus()!=0));

                Long scheduleRunTime = ArchiveUtil.getInstance().getSchedulerRunTime();
                // Converts the stored 24-hour run time into a 12-hour value plus a flag that is
                // true for hours 0–11. For example, 0 becomes 12 with true, 9 stays 9 with true,
                // 12 stays 12 with false, and 13 becomes 1 with false. Values of 24 or more pass
                // unchanged.
                boolean schedulerPeriod = (scheduleRunTime >= 0L && scheduleRunTime < 12L) ? true : false;

                if(scheduleRunTime == 0L) {
                    scheduleRunTime = 12L;
                } else if (scheduleRunTime > 12L && scheduleRunTime < 24L) {
                    scheduleRunTime = scheduleRunTime - 12L;
                }

                ret.put("schedulerRunTime", scheduleRunTime);
                ret.put("schedulerPeriod", schedulerPeriod);
                // This assumes the size string is "<number> <unit>". A value like "12.75 GB"
                // yields totalDataSize "12" (fraction dropped) and totalDataLabel "GB". A string
                // with no space makes substring throw.
                ret.put("totalDataSize", totalSizeStr.substring(0, totalSizeStr.indexOf(" ")).split("\\.")[0]);
                ret.put("totalDataLabel", totalSizeStr.substring(totalSizeStr.indexOf(" ") + 1));
                // graceDays is read from a second, fresh getArchiveInfo call rather than from the
                // info object already placed in the reply.
                int graceDays = BackupTableUtil.getArchiveInfo().getInt("graceDays");
                ret.put("graceDays", graceDays);
        } catch(final Exception e) {
            e.printStackTrace();
        }
        // The response is sent even after an exception.
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    /**
     * POST API for archive
     * @param request - HttpServletRequest
     * @param response - HttpServletResponse
     * @throws Exception
     */
    public void setArchiveData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject ret = new JSONObject();

        try {
            // The data engine state is checked once, up front. It gates the folder, scheduler,
            // grace-days and noOfDays branches, but not storageData.
            boolean isDEDown=ArchiveUtil.getInstance().isDEDown();
            // The failure message is set before any work. A branch that fails or reports no update
            // then replies with it, with no success key.
            ret.put("message", RB.getString("adap.admin.DeleteReports.SaveFail"));
            String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);

            // Only one of storageData, archiveFolder, schedulerInterval or graceDays is handled,
            // in that priority. noOfDays is handled separately afterwards.
            if(data.has("storageData")) {
                JSONArray storageData = data.getJSONArray("storageData");
                // The list form of the rows drives the local table update and is also written into
                // the audit details.
                ArrayList updateDetailsList = (ArrayList) JSONUtil.JSONArrayToList(storageData);
                boolean updated = false;
                JSONArray jArr=new JSONArray();
                for(int i = 0; i < storageData.length(); i++) {
                    JSONObject jObj = storageData.getJSONObject(i);
                    String tableName = jObj.optString("TABLE_NAME");
                    // Each period/range pair is converted to days by getPeriodInDays. All six keys
                    // are required, because getInt throws when one is missing.
                    int retentionDays = BackupTableUtil.getPeriodInDays(jObj.getInt("LIVE_PERIOD"), jObj.getInt("LIVE_RANGE"));
                    int coldRetentionDays = BackupTableUtil.getPeriodInDays(jObj.getInt("COLD_PERIOD"), jObj.getInt("COLD_RANGE"));
                    int frozenRetentionDays = BackupTableUtil.getPeriodInDays(jObj.getInt("FROZEN_PERIOD"), jObj.getInt("FROZEN_RANGE"));

                    // Only tables that have a data engine repository go into the data engine
                    // batch. Every row still goes to the local update through updateDetailsList.
                    CtlrDataRepository dataRepository=DE.DR().getDataRepositoryIfExists(tableName);
                    if(dataRepository!=null) {
                        JSONObject recObj=new JSONObject();
                        recObj.put("repository_name", dataRepository.getRepositoryName());
                        recObj.put("block_main_retention_days", retentionDays);
                        recObj.put("block_frozen_s1_retention_days", coldRetentionDays);
                        recObj.put("block_frozen_s2_retention_days", frozenRetentionDays);
                        jArr.put(recObj);
                    }
                }
                // The data engine repositories are updated before the local tables, so if the data
                // engine call throws, the local settings stay unchanged. The exception is
                // rethrown, which makes the outer catch record a failure audit entry.
                try {
                    if(jArr.length() > 0) {
                        //This is to update data repository in DataEngine Admin DB
                        DE.DR().updateDataRepository(jArr);
                    }
                    updated = BackupTableUtil.updateBackUpTableData(updateDetailsList);
                } catch(Exception e) {
                    ret.put("success", false);
                    // An "Access is denied" error is replaced by a localized message. Any other
                    // error's raw text is shown as is.
                    if(e.getMessage().contains("Access is denied")){
                        ret.put("message",RB.getString("adap.admin.archive.save_access_denied"));
                    } else {
                        ret.put("message",e.getMessage());
                    }
                    throw e;
                }
                // If the local update reports false, success stays absent, the default failure
                // message stands, and no audit entry is written.
                if(updated) {
                    ret.put("success", true);
                    ret.put("message", RB.getString("adap.BackupTableSettings.audit_entry.Archive_settings_successfully_saved"));
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", RB.getString("adap.BackupTableSettings.audit_entry.Archive_settings_successfully_saved"), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.archive_settings_changed", RB.handleGetObject("adap.BackupTableSettings.audit_entry_addn.Details", new String[]{updateDetailsList.toString()})}));
                }
            } else if (data.has("archiveFolder")) {
                if(!isDEDown) {
                    String archiveFolder = data.optString("archiveFolder").trim();
                    // When there is no local data engine node, the folder must start with two
                    // backslashes. For example, "\\server\share" is accepted and "D:\Archive" is
                    // rejected. The throw reaches the outer catch, which audits the failure and
                    // keeps this message in the reply.
                    if(DE.controller().deNodes().localNode() == null && !archiveFolder.startsWith("\\\\")) {
                        ret.put("message",RB.getString("adap.archive_settings.archive_folder.should_be_share"));
                        throw new Exception(ret.getString("message"));
                    }
                    // Trailing backslashes are stripped, so "\\srv\arch\\" becomes "\\srv\arch".
                    while(archiveFolder.endsWith("\\")) {
                        archiveFolder = archiveFolder.substring(0, (archiveFolder.length() - 1));
                    }
                    archiveFolder = CommonUtil.unMaskProductLocation(archiveFolder);
                    data.put("archiveFolder", archiveFolder);
                    // The path traversal check runs on the unmasked path, so it sees the real
                    // location rather than the masked form.
                    boolean isValidPath = PathTraversal.pathTraversalChecker(archiveFolder);
                    if(!isValidPath) {
                        ret.put("message", RB.getString("adap.general.settings_update_path_error"));
                        throw new Exception(ret.getString("message"));
                    }

                    CommonUtil.checkIfpathexists(archiveFolder);
                    // The permission check returns "Success" (any case) when writable. Any other
                    // text is sent back to the user as the failure message.
                    String message = ArchiveFileAPI.getInstance().checkArchiveFolderPermission(archiveFolder);
                    if(message != null && message.equalsIgnoreCase("Success")){
                        HashMap<String, String> archiveConfigMap = new HashMap<>();
                        archiveConfigMap.put ("BASE_ARCHIVE_DIRECTORY", archiveFolder);
                        try{
                            JSONObject jLoc=new JSONObject();
                            jLoc.put("path",archiveFolder);
                            jLoc.put("state","current");
                            //This is to update archive location in DE
                            boolean updateSuccess=DE.DR().nodeActions().updateArchiveLocation(new JSONArray().put(jLoc),false,true);
                            if(!updateSuccess){
                                ret.put("success", false);
                                ret.put("message",RB.getString("adap.ArchiveFileAPI.Unable_to_write_to_given_directory_kindly_change_to_necessary_permissions"));
                                //Not really an exception
                                throw new Exception("Unable to update archive location in dataengine. So not updated in DB too!");
                            }
                            ArchiveFileAPI.getInstance().addOrUpdateArchiveConfig(archiveConfigMap);
                            ret.put("success", true);
                            ret.put("message", RB.getString("adap.BackupTableSettings.audit_entry.Archive_settings_successfully_saved"));
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ret.put("success", false);
                        ret.put("message", message);
                    }
                } else {
                    ret.put("success", false);
                    ret.put("message", RB.getString("adap.BackupTableSettings.Archive_folder_save_failed"));
                }
            } else if (data.has("schedulerInterval")) {
                if(!isDEDown) {
                    // The hour is saved locally as a long and then sent to the data engine as an
                    // int, with no range check here. If the data engine call throws, the local
                    // value is already changed and the outer catch audits the failure.
                    int hourOfDays = data.getInt("schedulerInterval");
                    ArchiveUtil.getInstance().updateSchedulerInterval(Long.parseLong(Integer.toString(hourOfDays)));
                    DE.DR().nodeActions().updateSchedulerInterval(hourOfDays);
                    ret.put("success", true);
                    ret.put("message", RB.getString("adap.admin.Scheduler_Interval_successfully_saved"));
                } else {
                    ret.put("success", false);
                    ret.put("message",RB.getString("adap.BackupTableSettings.Archive_scheduler_save_failed"));
                }
            } else if (data.has("graceDays")) {
                int graceDays = data.getInt("graceDays");
                if(!isDEDown){
                    // Grace days from 0 to 30 inclusive are accepted. The value is stored locally
                    // through the last argument of changeStatus, then set as
                    // block_grace_retention_days on every data engine repository, and the full
                    // list is written back.
                    if(graceDays>=0&&graceDays<=30){
                        BackupTableUtil.changeStatus(null, 0L, 0, graceDays);
                        JSONArray deDataRepoConf=DE.DR().getDataRepositoriesAsJSON();
                        for(int i=0;i<deDataRepoConf.length();i++){
                            deDataRepoConf.getJSONObject(i).put("block_grace_retention_days",graceDays);
                        }
                        if(deDataRepoConf.length()>0){
                            DE.DR().updateDataRepository(deDataRepoConf);
                        }
                        ret.put("success", true);
                        ret.put("message", RB.getString("adap.admin.grace_retention_days_data_successfully_saved"));
                    } else {
                        ret.put("success", false);
                        ret.put("message", RB.getString("adap.admin.grace_retention_days_save_failed"));
                    }
                } else {
                    ret.put("success", false);
                    ret.put("message", RB.getString("adap.admin.grace_retention_days_DEdown"));
                }
            }

            // Because noOfDays is checked outside the chain above, one request can carry it
            // alongside another setting. Its success and message then overwrite the earlier
            // branch's.
            if(data.has("noOfDays")) {
                if(!isDEDown) {
                    int days = data.getInt("noOfDays");
                    BackupTableUtil.changeStatus(null, 0L, days, null);
                    JSONObject info = BackupTableUtil.getArchiveInfo();
                    // Unlike getArchiveData, ArchiveInfo is left out entirely when no archive has
                    // run yet.
                    if((Long) info.get("lastArchiveTime") > 0) {
                        info.put("lastArchiveTime", TimeUtil.getSimpleDateFormat(new Date((Long) info.get("lastArchiveTime"))));
                        ret.put("ArchiveInfo", info);
                    }

                    //This is to update archived loaded data repository
                    DE.DR().updateDRArchiveLoadedRetentionDays(days);

                    ret.put("success", true);
                    ret.put("message", RB.getString("adap.admin.No_of_days_to_Hold_Restored_data_successfully_saved"));

                } else {
                    ret.put("success", false);
                    ret.put("message",RB.getString("adap.BackupTableSettings.unable_to_save_No_of_days_to_Hold_Restored_data"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the method is audited with the exception text. The reply still goes
            // out with whatever success and message were set.
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", RB.handleGetObject("adap.BackupTableSettings.audit_entry.Failed_to_save_Archive_Settings", new String[]{e.getMessage()}), 8, 16, "adap.ADAPUserAuditSeverities.audit_name.archive_settings_changed", "-"}));
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }


    /**
     * POST API to start an archive run now or to check whether one is running
     * @param request - HttpServletRequest
     * @param response - HttpServletResponse
     */
    public void runnow(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();

        try {
            String action = request.getParameter("action");

            if(action.equalsIgnoreCase("run")) {
                String result = "";
                // A running background task blocks the manual start, and the result becomes
                // "deMigration" instead of calling archiveStart.
                JSONObject bgTaskListObj = BgTaskManager.getInstance().getCurrentTaskDetails(1L, 2000);
                boolean isAnyTaskRunning = bgTaskListObj.optBoolean("isAnyTaskRunning", false);
                if(isAnyTaskRunning) {
                    result = "deMigration";
                } else{
                    result = ArchiveEvents.getInstance().archiveStart(false);
                }
                String message = "";
                // All three outcomes report success true, and only the message differs. Any
                // archiveStart result other than "success" is treated as an archive that is
                // already running.
                if(result.equals("success")) {
                    message = (String) RB.handleGetObject("adap.BackupTableSettings.Backup_table_start");
                    ret.put("success", true);
                    ret.put("message", message);
                } else if (result.equals("deMigration")){
                    message = (String) RB.handleGetObject("adap.dataengine.archive_dataengine_running_error");
                    ret.put("success", true);
                    ret.put("message", message);
                } else {
                    message = (String) RB.handleGetObject("adap.BackupTableSettings.Backup_table_already_start");
                    ret.put("success", true);
                    ret.put("message",  message);
                }

                // The status is read after the start attempt, so the reply reflects the state just
                // after triggering.
                if(ArchiveEvents.getArchiveStatus() == 0) {
                    ret.put("isArchiveRunning", false);
                } else {
                    ret.put("isArchiveRunning", true);
                }
                // An audit entry is written for every "run" request, whatever its outcome.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", message, 8, 8, "adap.ADAPUserAuditSeverities.audit_name.manual_archived", "-"}));
            } else if (action.equalsIgnoreCase("check")) {
                // While an archive runs, success and message are removed, so the polling client
                // sees only isArchiveRunning until a check finds it finished.
                if(ArchiveEvents.getArchiveStatus() == 0) {
                    ret.put("isArchiveRunning", false);
                    ret.put("success", true);
                    ret.put("message", (String) RB.getString("adap.BackupTableSettings.Archive_Success"));
                } else {
                    ret.put("isArchiveRunning", true);
                    ret.remove("success");
                    ret.remove("message");
                }
            }
            // ArchiveInfo is attached for "run", "check" and any other action value, but only once
            // an archive has ever completed.
            JSONObject info = BackupTableUtil.getArchiveInfo();

            if((Long) info.get("lastArchiveTime") > 0) {
                info.put("lastArchiveTime", TimeUtil.getSimpleDateFormat(new Date((Long) info.get("lastArchiveTime"))));
                ret.put("ArchiveInfo", info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    /**
     * POST API to enable or disable archive category.
     * @param request - HttpServletRequest
     * @param response - HttpServletResponse
     */
    public static void enableDisableArchiveCategory(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        // The bundle comes from the request, so messages follow the caller's locale rather than
        // the shared RB.
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        try {
            String data = request.getParameter("data");
            JSONObject data2 = new JSONObject(data);
            // tableNames is required. optJSONArray returns null when it is absent, and the length
            // call then throws into the catch, which sends the exception text as the message.
            JSONArray tableName = data2.optJSONArray("tableNames");
            String[] selectedTables = new String[tableName.length()];
            for(int i = 0; i < tableName.length(); i++) {
                selectedTables[i] = tableName.getString(i);
            }
            Column column = Column.getColumn("AUDBackupDataConfig", "TABLE_NAME");
            // 8: IN comparator
            Criteria criteria = new Criteria(column, selectedTables, 8);
            DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("AUDBackupDataConfig", criteria);
            StringBuilder sb = new StringBuilder();
            // Builds a newline-separated list of localized category names for the audit details,
            // using each stored TABLE_NAME as a bundle key. Names not found in AUDBackupDataConfig
            // are left out of the audit, but all selected tables are still passed on for the
            // toggle.
            for(Iterator<?> iterator = dObj.getRows("AUDBackupDataConfig"); iterator.hasNext();) {
                Row row = (Row) iterator.next();
                sb.append(rb.getString((String) row.get("TABLE_NAME"))).append("\n");
            }
            String action = data2.optString("action");
            // The generic failure text is the default until the toggle reports success.
            ret.put("message", rb.getString("adap.common.failureoccured"));
            boolean done = BackupTableUtil.getInstance().enableDisableArchiveCategory(selectedTables, action);
            if(done) {
                String message = "";
                ret.put("success", true);
                // Only the exact string "Enable" selects the enable messages. Any other action
                // gets the disable messages.
                if(action.equals("Enable")) {
                    message = rb.getString("adap.EnableDisableArchive.Successfully_enabled_archive");
                } else {
                    message = rb.getString("adap.EnableDisableArchive.Successfully_disabled_archive");
                }
                ret.put("message", message);
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", message, 8, 8, "adap.ADAPUserAuditSeverities.audit_name.archive_settings_changed", rb.handleGetObject("", new String[]{sb.toString()})}));
            } else {
                String message = "";
                ret.put("success", false);
                if(action.equals("Enable")) {
                    message = rb.getString("adap.EnableDisableArchive.enable_unsuccessful");
                } else {
                    message = rb.getString("adap.EnableDisableArchive.disable_unsuccessful");
                }
                // The failure text is the action-specific message, then one space, then the
                // localized category word.
                message = (message + " ") + rb.getString("adap.EnableDisableArchive.category");
                ret.put("message", message);
            }
        } catch(Exception e) {
            e.printStackTrace();
            try {
                // On an exception the message becomes the exception text and success stays absent.
                ret.put("message", e.getMessage());
            } catch(JSONException e1) {
                e1.printStackTrace();
            }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    /**
     * To get archive folder size
     * @param fileName  - Name of the archive file being created now.
     * @param baseArchiveDir - path of the archive folder.
     * @return HashMap with size of all the files.
     * @throws Exception
     */
    public HashMap<String, Object> getArchiveFldrSize(final String fileName, final String baseArchiveDir) throws Exception {
        final Path path = Paths.get(baseArchiveDir);
        HashMap<String, Object> ret = new HashMap();
        // AtomicLong counters let the anonymous visitor update totals, since it cannot reassign
        // captured locals. walkFileTree visits on the calling thread.
        AtomicLong size = new AtomicLong(0L);
        AtomicLong zipSize = new AtomicLong(0L);
        AtomicLong zipCount = new AtomicLong(0L);

        // A missing directory gives zero for every total instead of an error.
        if(path.toFile().exists()) {
            Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // With a non-null fileName, every file whose name ends in "zip" adds to
                    // zipSize and zipCount, and a file named exactly fileName adds only to
                    // zipSize. For example, a.zip (100), b.zip (50), fileName current.tmp (30) and
                    // log.txt (20) give size 200, zipSize 180 and zipCount 2. With a null
                    // fileName, the zip totals stay zero.
                    if(file.getFileName().toString().endsWith("zip") && (fileName != null)) {
                        zipSize.addAndGet(attrs.size());
                        zipCount.addAndGet(1);
                    }
                    else if(file.getFileName().toString().equals(fileName) && (fileName != null)) {
                        zipSize.addAndGet(attrs.size());
                    }
                    // Every regular file counts toward the overall size. Directories are not
                    // visited here, and an unreadable file makes the default visitFileFailed
                    // rethrow out of this method.
                    size.addAndGet(attrs.size());
                    return FileVisitResult.CONTINUE;
                }

            });
        }
        ret.put("size", CommonUtil.getSizeStr(size.get()));
        ret.put("zipCount", zipCount.get());
        ret.put("zipSize", CommonUtil.getSizeStr(zipSize.get()));
        return ret;
    }

    
    /**
     * POST API to get top 5 categories size.
     * @param request - HttpServletRequest
     * @param response - HttpServletResponse
     * @deprecated 
     */
    @Deprecated
    public void getArchiveChartData(HttpServletRequest request, HttpServletResponse response) {
      JSONObject ret = new JSONObject();

      try {
          String jsnData = request.getParameter("JSONString");
          JSONObject jsnobj = new JSONObject(jsnData);
          if(jsnobj.has("getChartData")) {
              JSONArray catSize = jsnobj.getJSONArray("getChartData");
              int count = catSize.length();
              for(int i = 0; i < count; i++) {
                  JSONObject item = (JSONObject) catSize.get(i);
                  // Integer division truncates to whole MB. For example, 5,242,880 bytes becomes
                  // 5, and anything under 1,048,576 bytes becomes 0.
                  Long size = CommonUtil.getSizeInBytes(item.get("category_size").toString());
                  // bytes to MB
                  item.put("category_size", size / 1048576L);
              }
              // The converted items are copied into a list for getTop5, whose map must hold
              // "xlist" and "ylist" arrays for the chart.
              ArrayList<JSONObject> list = new ArrayList<>();
              for(int i = 0; i < count; i++) {
            	  list.add((JSONObject) catSize.get(i));
              }
              HashMap<String, JSONArray> listMap = (HashMap<String, JSONArray>) BackupTableUtil.getTop5(list);
              JSONArray xlist = listMap.get("xlist");
              JSONArray ylist = listMap.get("ylist");
              JSONObject chartdata = BackupTableUtil.chartdata(xlist, ylist, RB);
              ret.put("chart", chartdata);
          }
      } catch(Exception e) {
          e.printStackTrace();
      }
      JsonResponse.getInstance().sendResponse(response, ret.toString());
  }
    
    public void getArchiveCategoryData(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();

        try {
            String jsnData = request.getParameter("JSONString");
            JSONObject jsnobj = new JSONObject(jsnData);
            // Without categoryName nothing is computed and an empty object is returned.
            if(jsnobj.has("categoryName")) {
                JSONObject searchData = jsnobj.optJSONObject("searchData");
                Long startTime = jsnobj.optLong("startDate", 0L);
                Long endTime = jsnobj.optLong("endDate", 0L);
                String chosenTime = jsnobj.optString("chosenTime", null);
                String tablePrefix = jsnobj.optString("categoryName");
                Long totalAuditAndImportSize = ArchiveCategoryUsage.getInstance().getTotalAuditAndImportSizeFromCache();
                HashMap<String, Object> paramsMap = new HashMap<>();
                // getParams builds a past period, defaulting to the last seven days, and
                // setTimePeriod resolves it into FROM/TO. These replace the raw start and end
                // values from the request.
                getParams(startTime, endTime, chosenTime, paramsMap, false);
                HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(paramsMap);
                startTime = Long.parseLong(periodMap.get("FROM").toString());
                endTime = Long.parseLong(periodMap.get("TO").toString());
                // The category is looked up in lower case, but the reply echoes the name as the
                // client sent it.
                JSONObject categoryMap = ArchiveCategoryUsage.getInstance().getCategoryInfo(tablePrefix.toLowerCase(), totalAuditAndImportSize, searchData, startTime, endTime);
                categoryMap.put("table_name", tablePrefix);
                categoryMap.put("startDate", (Object) periodMap.get("FROM"));
                categoryMap.put("endDate", (Object) periodMap.get("TO"));
                categoryMap.put("chosenTime", (Object) periodMap.get("serverValue"));
                // categoryInfoTableCreator's return value is unused. The map is then wrapped in a
                // one-element array under categorySize.
                ArchiveUtil.getInstance().categoryInfoTableCreator(categoryMap);
                JSONArray categoryArr = new JSONArray();
                categoryArr.put((Object) categoryMap);
                ret.put("categorySize", (Object) categoryArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    
    /**
     * @deprecated
     * @param request - HttpServletRequest
     * @param response - HttpServletResponse
     */
    @Deprecated
    public void getArchivePredictionData(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        try {
            String jsnData = request.getParameter("JSONString");
            JSONObject jsnobj = new JSONObject(jsnData);
            if (jsnobj.has("predict")) {
                // The submitted category sizes are converted to a list and handed to getPrediction
                // unchanged.
                ArrayList catSize = (ArrayList) JSONUtil.JSONArrayToList(jsnobj.getJSONArray("predict"));
                JSONObject prediction = ArchiveCategoryUsage.getInstance().getPrediction(catSize);
                ret.put("prediction", (Object) prediction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    
    private static void getSummaryList(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject(), jsnobj;
        try {
            String jsnData = request.getParameter("JSONString");
            jsnobj = new JSONObject(jsnData);
            final String tableName = jsnobj.optString("tableName");
            // showEntries is the inverse of getAll. getBoolean throws when getAll is missing or
            // not a boolean, and then an empty object is sent.
            final Boolean showEntries = !jsnobj.getBoolean("getAll");
            // The table name must pass escapeTableName before any lookup. Otherwise the thrown
            // exception leaves ret empty.
            if (!EscapeUtil.escapeTableName(tableName)) {
                throw new Exception("Invalid Table Name: " + tableName);
            }
            ret = ArchiveCategoryUsage.getSummaryList(tableName, showEntries);
            ret.put("showDuplicateMessage", ArchiveCategoryUsage.isDuplicateEntryPresent(tableName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    private static void getSummaryData(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject(), jsnobj;
        try {
            String jsnData = request.getParameter("JSONString");
            jsnobj = new JSONObject(jsnData);
            final String tableName = jsnobj.optString("tableName");
            final Boolean getAll = jsnobj.getBoolean("getAll");
            String columnName = jsnobj.optString("columnName");
            final JSONObject searchData = jsnobj.optJSONObject("searchData");
            // index1 and index2 are echoed before validation, so even a failed reply tells the
            // client which cell it belongs to.
            final int index1 = jsnobj.getInt("index1"), index2 = jsnobj.getInt("index2");
            ret.put("index1", index1);
            ret.put("index2", index2);
            // The column name is validated before the table name. Either rejection ends in the
            // catch, which marks isEmptyTable.
            if (!EscapeUtil.escapeColumnName(columnName)) {
                throw new Exception("Invalid Table ColumnName " + columnName + " for Table: " + tableName);
            }
            if (!EscapeUtil.escapeTableName(tableName)) {
                throw new Exception("Invalid Table Name: " + tableName);
            }
            ArrayList tableList = ArchiveCategoryUsage.getColumnSummaryTableList(tableName, getAll, searchData);
            JSONArray summaryCol = ArchiveCategoryUsage.getColumnSummary(tableList, columnName);
            // An empty summary is flagged with isEmptyTable while still returning the empty array.
            if (summaryCol.length() == 0) {
                ret.put("isEmptyTable", true);
            }
            ret.put("summaryData", (Object) summaryCol);
        } catch (Exception e) {
            ret.put("isEmptyTable", true);
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    public static void getSummary(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject(), jsnobj;

        try {
            String jsnData = request.getParameter("JSONString");
            jsnobj = new JSONObject(jsnData);
            // These reads keep no result, but getBoolean throws when getAll is missing or not a
            // boolean, so such requests never reach either helper.
            jsnobj.optString("tableName");
            jsnobj.getBoolean("getAll");
            Boolean getList = jsnobj.optBoolean("getList", false);
            // getList picks the entries-list view, otherwise the column summary. Each helper
            // writes its own response, and this method then writes {"summary":[]} to the same
            // response.
            if(getList) {
                getSummaryList(request, response);
            } else {
                getSummaryData(request, response);
            }
            JSONArray summaryList = new JSONArray();
            ret.put("summary", (Object) summaryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    public void getDeletedHistory(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject(), jsnObj;
        try {
            String jsnData = request.getParameter("JSONString");
            jsnObj = new JSONObject(jsnData);
            Long startTime = jsnObj.optLong("startDate", 0L);
            Long endTime = jsnObj.optLong("endDate", 0L);
            Long startTime_1 = jsnObj.optLong("startDate_1", 0L);
            Long endTime_1 = jsnObj.optLong("endDate_1", 0L);
            String chosenTime = jsnObj.optString("chosenTime", null);
            String chosenTime_1 = jsnObj.optString("chosenTime_1", null);
            String searchData = jsnObj.optString("searchData", null);
            String searchData_1 = jsnObj.optString("searchData_1", null);
            // The two pagers are independent. The unsuffixed keys page the deleted blocks, and the
            // "_1" keys page the blocks still to be deleted.
            String perPage = jsnObj.optString("rangeValue");
            String startValue = jsnObj.optString("startValue");
            String perPage_1 = jsnObj.optString("rangeValue_1");
            String startValue_1 = jsnObj.optString("startValue_1");
            HashMap<String, Object> paramsMap = new HashMap(), paramsMap_1 = new HashMap();
            // The deleted history uses a past period (default Last_7_Days), and the pending list
            // below uses a future one (default Next_7_Days).
            getParams(startTime, endTime, chosenTime, paramsMap, false);
            HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(paramsMap);
            startTime = Long.parseLong(periodMap.get("FROM").toString());
            endTime = Long.parseLong(periodMap.get("TO").toString());

            getParams(startTime_1, endTime_1, chosenTime_1, paramsMap_1, true);
            // Missing or empty paging values default to start 1 and 25 rows. A non-numeric value
            // makes parseInt throw, and an empty object is sent.
            if (startValue != null && !startValue.equalsIgnoreCase("")) {
					paramsMap.put("startValue", Integer.parseInt(startValue));
				} else {
					paramsMap.put("startValue", 1);
				}
				if (perPage != null && !perPage.equalsIgnoreCase("")) {
					paramsMap.put("rangeValue", Integer.parseInt(perPage));
				} else {
					paramsMap.put("rangeValue", 25);
				}
				if (startValue_1 != null && !startValue_1.equalsIgnoreCase("")) {
					paramsMap_1.put("startValue", Integer.parseInt(startValue_1));
				} else {
					paramsMap_1.put("startValue", 1);
				}
				if (perPage_1 != null && !perPage_1.equalsIgnoreCase("")) {
					paramsMap_1.put("rangeValue", Integer.parseInt(perPage_1));
				} else {
					paramsMap_1.put("rangeValue", 25);
				}


            HashMap<String, Object> periodMap_1 = ReportHandlerUtil.getInstance().setTimePeriod(paramsMap_1);
            startTime_1 = Long.parseLong(periodMap_1.get("FROM").toString());
            endTime_1 = Long.parseLong(periodMap_1.get("TO").toString());

            // populateMap later reads "count" from these param maps, which this method never sets
            // itself. If the info calls leave no count, totalCount is dropped, because org.json's
            // put with a null value removes the key.
            JSONArray deletedBlocksArr = BackupTableUtil.getInstance().getDeletedTablesInfo(startTime, endTime, searchData, paramsMap);
            JSONArray toBeDeletedBlocksArr = BackupTableUtil.getInstance().getToBeDeletedTablesInfo(startTime_1, endTime_1, searchData_1, paramsMap_1, false);
            JSONArray perPageItems = new JSONArray();
            // Builds the page-size choices 25, 50, 75 and 100. The same array is shared by both
            // tables.
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value", 25 * (i + 1));
                perPageItems.put(job);
            }
            JSONObject summaryMap = new JSONObject();
            JSONObject deleteMap = new JSONObject();
            populateMap(paramsMap, periodMap, deletedBlocksArr, perPageItems, deleteMap);
            JSONObject toBeDeletedMap = new JSONObject();
            populateMap(paramsMap_1, periodMap_1, toBeDeletedBlocksArr, perPageItems, toBeDeletedMap);
            final JSONArray tablist = ArchiveUtil.getInstance().deleteSummaryTableCreator(deleteMap, toBeDeletedMap);
            summaryMap.put("delete_table_info", (Object) tablist);
            JSONArray deleteSummaryArr = new JSONArray();
            deleteSummaryArr.put((Object) summaryMap);
            ret.put("deleteSummary", (Object) deleteSummaryArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    private void populateMap(HashMap<String, Object> paramsMap, HashMap<String, Object> periodMap,
            JSONArray deletedBlocksArr, JSONArray perPageItems, JSONObject deleteMap) {
        // Copies paging, rows and period bounds into the target object. Because put with a null
        // value removes the key, any entry missing from the source maps is simply absent from the
        // result.
        deleteMap.put("startValue", paramsMap.get("startValue"));
        deleteMap.put("totalCount", paramsMap.get("count"));
        deleteMap.put("rangeList", (Object) perPageItems);
        deleteMap.put("table_data", (Object) deletedBlocksArr);
        deleteMap.put("startDate", periodMap.get("FROM"));
        deleteMap.put("endDate", periodMap.get("TO"));
        deleteMap.put("chosenTime", periodMap.get("serverValue"));
        deleteMap.put("rangeValue", paramsMap.get("rangeValue"));
    }

    private void getParams(Long startTime, Long endTime, String chosenTime, HashMap<String, Object> paramsMap,
            boolean isFuture) {
        // Without a chosen time, the default period is the next or last seven days depending on
        // isFuture, and any start or end values are ignored.
        if (chosenTime == null) {
            paramsMap.put("inputDays", isFuture ? "Next_7_Days" : "Last_7_Days");
        } else {
            paramsMap.put("inputDays", chosenTime);
            // Only "customPeriod" (any case) uses the epoch-second bounds, multiplied by 1000 for
            // Date. The date, hour and minute are taken in the server's default time zone. For
            // example, 86400 in a UTC zone gives "1970-01-02", hour "0" and minute "0". Other
            // choices pass through only as inputDays.
            if (chosenTime.equalsIgnoreCase("customPeriod")) {
                Date date = new Date(startTime * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String startDate = sdf.format(date);
                Integer startHour = date.getHours();
                Integer startMinute = date.getMinutes();
                date = new Date(endTime * 1000L);
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                String endDate = sdf.format(date);
                Integer endHour = date.getHours();
                Integer endMinute = date.getMinutes();
                paramsMap.put("startTime", startDate);
                paramsMap.put("endTime", endDate);
                paramsMap.put("startHour", startHour.toString());
                paramsMap.put("endHour", endHour.toString());
                paramsMap.put("startMinute", startMinute.toString());
                paramsMap.put("endMinute", endMinute.toString());
            }
        }
    }

}
