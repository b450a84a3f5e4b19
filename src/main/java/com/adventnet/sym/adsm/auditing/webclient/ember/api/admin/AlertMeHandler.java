/*
 * Serves the admin endpoints of the alert-me settings page. view gathers the stored actions,
 * schedule, last run time and mail state into one JSON reply. save rewrites the configured
 * actions, the status-report schedule and the Windows service-check task from the posted JSON.
 * getActions builds the action list by left-joining every action with its configured row, while
 * getThreshold and a machine-type bitmask translate between stored values and the page's
 * dropdowns. System parameters hold shared state, where the value "no" means unset. save and
 * Regenerate both write the VBScript before schtasks registers it.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.admin.ConfigureDiskSpace;
import com.adventnet.sym.adsm.common.server.admin.ServiceMonitor;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.wengine.AlertMeTask;
import com.adventnet.taskengine.internal.SchedulerBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertMeHandler {

    /**
     * Default-locale bundle; save and Regenerate declare a local RB from the request's locale that
     * shadows it.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation happen once even under concurrent calls.
     */
    private static class SingletonHelper {

        private static final AlertMeHandler INSTANCE = new AlertMeHandler();
    }

    public static AlertMeHandler getInstance() {
        return SingletonHelper.INSTANCE;
    }
    /**
     * Instance logger, used only when logging the schtasks command line.
     */
    private Logger logger = Logger.getLogger(AlertMeHandler.class.toString());

    /**
     * Builds the settings-page model and writes it as JSON. Any exception is printed and
     * swallowed, and in that case no response body is written.
     */
    public void view(HttpServletRequest request, HttpServletResponse response) {

        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            String message = null;
            // A null here means the EmailAddress system parameter holds "no", so alert-me is
            // treated as not configured and the schedule block below is skipped.
            String mailAddress = checkSystemParams("EmailAddress");
            String schedulePeriod = null;
            Boolean isConfigured = false;
            Boolean isZipFile = true;
            JSONObject resultantJson = new JSONObject();
            if (mailAddress != null) {
                schedulePeriod = "6 Hours";
                isConfigured = true;
                // The stored status schedule, when one exists, overrides the "6 Hours" default and
                // supplies the zip preference. Without a stored schedule, isZipFile stays true.
                JSONObject schedulerData = AlertMe.checkStatusSchedule();
                if (schedulerData != null) {
                    schedulePeriod = (String) schedulerData.get("SCHEDULED_TIME");
                    isZipFile = (Boolean) schedulerData.get("IS_ZIP_FILE");
                }
            }

            // getActions returns null on any failure, so the get calls below would then throw and
            // end in the catch.
            JSONObject alertMeObject = getActions(rb);
            // Covers the unconfigured case, where schedulePeriod was never set, so the page always
            // receives a period string.
            schedulePeriod = (schedulePeriod == null ? "6 Hours" : schedulePeriod);
            boolean mailConfigCheck = MailServerUtil.mailServerConfig();
            resultantJson.put("isAuthorized", isAuthorized(request));
            resultantJson.put("reportTypes", alertMeObject.get("reportArray"));
            resultantJson.put("mailConfigCheck", mailConfigCheck);
            resultantJson.put("allActions", alertMeObject.get("allActions"));
            resultantJson.put("selectedActions", alertMeObject.get("selectedActions"));
            resultantJson.put("configuredActionCount", alertMeObject.get("configActionCount"));
            resultantJson.put("totalActionCount", alertMeObject.get("totalActionCount"));
            resultantJson.put("Schedule", schedulePeriod);
            resultantJson.put("isZipFile", isZipFile);
            resultantJson.put("mailAddress", mailAddress);
            resultantJson.put("message", message);
            resultantJson.put("isConfigured", isConfigured);
            resultantJson.put("ValuesList", alertMeObject.get("valuesList"));
            // Service monitoring counts as enabled whenever its system parameter is anything other
            // than "no".
            resultantJson.put("isServiceMonitorConfigured",checkSystemParams("isServiceMonitoringEnabled") !=null);
            resultantJson.put("isStatusConfigured", alertMeObject.get("isStatusConfigured"));
            String lastScheduleRunAt = null;
            // Reads every audit row of the AlertMeSchedule task. Sorting by start time descending
            // and taking the first row gives the most recent run. With no rows, lastScheduleRunAt
            // stays null.
            Criteria criteria = new Criteria(Column.getColumn("Schedule_Audit", "TASK_NAME"), "AlertMeSchedule", QueryConstants.EQUAL);
            DataObject d = CommonUtil.getPersistence().get("Schedule_Audit", criteria);
            if(!d.isEmpty()) {
                // Latest run first
                SortColumn sc = new SortColumn("Schedule_Audit", "SCHEDULE_START_TIME",false);
                d.sortRows("Schedule_Audit", sc);
                Row r = d.getFirstRow("Schedule_Audit");
                Date date = (Date) r.get("SCHEDULE_START_TIME");
                lastScheduleRunAt =TimeUtil.getSimpleDateFormat(date);
            }
            resultantJson.put("lastScheduleRunAt", lastScheduleRunAt);
            // Static flag owned by AlertMeTask, reported so the page can show whether a run is in
            // progress.
            resultantJson.put("isRunning",AlertMeTask.isRunning);
            JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants access when the session's auth object lists the role-action ID stored under the given
     * unique-value key. Only key presence in the accesses map counts; the mapped Integer is
     * ignored. It expects ADAP_AUTH_OBJ to be present in the session.
     */
    private Boolean isAuthorized(HttpServletRequest request) {
        HttpSession session = request.getSession();
        ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
        HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
        Long mailActionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3034");
        if (actionAccesses.containsKey(mailActionId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the "no" sentinel to null and returns any other value unchanged. Callers treat null as
     * "not set".
     */
    public String checkSystemParams(String param) {
        String value = CommonUtil.getSysParams(param);
        if (value.equals("no")) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * to save the data
     */
    public void save(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Request-locale bundle for the messages returned to the caller and the mail texts; rb
        // below is the default-locale bundle passed on to ServiceHandler.
        AdventNetResourceBundle RB =ResourceBundleMgr.getInstance().getBundle(request);
        String returnMessage = RB.getString("adap.domain_settings.policy_status.statusmsg.successfully_configured");
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        // Parsing happens before the try block, so a missing or malformed settingsDetails throws
        // out of save. In that case neither the failure message nor the finally block runs.
        String requestString = request.getParameter("settingsDetails");
        Long scheduleID = 0L;
        JSONObject requestJson = new JSONObject(requestString);
        // Run-now only when isRunNow is present and equal to 1; any other value or an absent key
        // schedules normally.
        boolean runNow = requestJson.has("isRunNow") && requestJson.getInt("isRunNow") == 1 ? true : false;
        boolean isNew = false;
        try {
            JSONArray configuredActions = requestJson.getJSONArray("allActions");
            JSONArray selectedActions = requestJson.getJSONArray("selectedActions");
            DataObject dataObject = null;
            Boolean isUpdate = false;
            String toAddress = requestJson.optString("mailAddress");
            Boolean isZipFile = requestJson.getBoolean("isZipFile");
            JSONObject configuredActionCount = requestJson.getJSONObject("configuredActionCount");
            // The address is stored before anything else is validated, so it persists even if a
            // later step fails.
            CommonUtil.setSysParams("EmailAddress", toAddress);
            // Configured actions are replaced wholesale: all existing rows are marked for
            // deletion, and the selected rows are added to the same DataObject so that one update
            // below applies both.
            dataObject = CommonUtil.getPersistence().get("AUDConfiguredAlertMeActions", (Criteria) null);
            if (!dataObject.isEmpty()) {
                dataObject.deleteRows("AUDConfiguredAlertMeActions", (Criteria) null);
            }
            Long thresholdAlert = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:7");
            Long notifyAlert = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:18");
            // For each selected ID, scans the full action list for the entry with the same
            // columnValue, so only IDs present in allActions produce rows. An ID selected twice
            // produces two rows.
            for (int si = 0; si < selectedActions.length(); si++) {
                for (int iterator = 0; iterator < configuredActions.length(); iterator++) {
                    JSONObject rowData = configuredActions.getJSONObject(iterator);
                    if (rowData.get("columnValue").equals(selectedActions.get(si))) {
                        Row row = new Row("AUDConfiguredAlertMeActions");
                        row.set("ALERT_ACTION_ID", rowData.get("columnValue"));
                        if ((thresholdAlert != rowData.get("columnValue")) && (notifyAlert != rowData.get("columnValue"))) {
                            row.set("THRESHOLD", rowData.has("threshold") ? rowData.get("threshold") : null);
                        }
                        // InputType 1 stores the entered Value directly. Every other input type is
                        // treated as the machine-type dropdown: the threshold string goes to
                        // INPUT_VALUE and the chosen machine types go to THRESHOLD as a bitmask.
                        if (rowData.has("isInputNeeded") && rowData.getBoolean("isInputNeeded")) {
                            Long diskSpaceActionId = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:10");
                            int inputType = rowData.getInt("InputType");
                            if (inputType == 1) {
                                // Selecting the action stored under key 10 also triggers
                                // ConfigureDiskSpace.calculateDiskSpace before its value is saved.
                                if (rowData.getLong("columnValue") == diskSpaceActionId) {
                                    ConfigureDiskSpace.calculateDiskSpace();
                                }
                                row.set("INPUT_VALUE", rowData.get("Value"));
                            } else {
                                row.set("INPUT_VALUE", rowData.has("threshold") ? rowData.get("threshold") : null);
                                JSONArray selectedMachines = rowData.getJSONArray("selectedOptionsList");
                                // Bitmask of the selected machine types
                                Long machineTypes = 0L;
                                for (int i = 0; i < selectedMachines.length(); i++) {
                                    switch (selectedMachines.get(i).toString()) {
                                        case "Domain Controllers":
                                            machineTypes |= 1L;
                                            break;
                                        case "Member Servers":
                                            machineTypes |= 0x10L;
                                            break;
                                        case "File Servers":
                                            machineTypes |= 4L;
                                            break;
                                        case "Workstations":
                                            machineTypes |= 0x1000L;
                                            break;
                                        case "Workgroup Servers":
                                            machineTypes |= 0x400000L;
                                            break;
                                        case "Azure AD":
                                            machineTypes |= 0x8000000L;
                                            break;
                                        case "Huawei OceanStor":
                                            machineTypes |= 0x400000000L;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                row.set("THRESHOLD", machineTypes);
                            }
                        }
                        row.set("ALERT_ACTION_ID", rowData.get("columnValue"));
                        dataObject.addRow(row);
                    }
                }
            }
            // Commits the deletions and the new rows collected above in one persistence update.
            CommonUtil.getPersistence().update(dataObject);
            String reportPeriod = null;
            reportPeriod = requestJson.optString("Schedule");
            // Takes the number before the first space, so "12 Hours" yields 12. A value without a
            // space makes substring throw, which ends in the catch and the failure message.
            Long timeInHours = Long.parseLong(reportPeriod.substring(0, reportPeriod.indexOf(' ')));
            JSONObject scheduleInfo = AlertMe.checkStatusSchedule();
            // With an existing schedule, its ID is reused and the rows are later diffed and
            // updated rather than added. isNew is set when the stored time text does not contain
            // the new hour count, for example "6 Hours" against 12.
            if (scheduleInfo != null && scheduleInfo.has("SCHEDULE_ID")) {
                scheduleID = scheduleInfo.getLong("SCHEDULE_ID");
                isUpdate = true;
                String oldTime = scheduleInfo.getString("SCHEDULED_TIME");
                if (oldTime.indexOf(String.valueOf(timeInHours)) == -1) {
                    isNew = true;
                }
            }
            // A status schedule is only written when at least one STATUS-type action is
            // configured. It is rebuilt when the period changed, when none exists yet, or when an
            // immediate run is requested; otherwise the existing schedule is left as is.
            if (configuredActionCount.getInt("STATUS") > 0) {
                if (isNew || scheduleInfo == null || runNow) {
                    DataObject scheduleDO = CommonUtil.getPersistence().constructDataObject();
                    Row scheduleRow = new Row("Schedule");
                    // Without this ID the Schedule row receives a generated one, and the rows
                    // below copy whatever scheduleRow holds so that all scheduler tables share one
                    // key.
                    if (isUpdate) {
                        scheduleRow.set("SCHEDULE_ID", scheduleID);
                    }
                    scheduleRow.set("SCHEDULE_NAME", "AlertmeStatus");
                    scheduleRow.set("DESCRIPTION", "Sending status of the configured objects");
                    scheduleDO.addRow(scheduleRow);
                    Row periodicRow = new Row("Periodic");
                    periodicRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    periodicRow.set("TIME_PERIOD", timeInHours);
                    periodicRow.set("UNIT_OF_TIME", "Hours");
                    // The first periodic run starts one period from now. For 6 hours that is 6 *
                    // 60 * 60 * 1000 = 21,600,000 ms ahead.
                    Date dateObj = new Date(System.currentTimeMillis() + timeInHours * 60 * 60 * 1000);
                    periodicRow.set("START_DATE", new Timestamp(dateObj.getTime()));
                    scheduleDO.addRow(periodicRow);
                    Row taskInputRow = new Row("Task_Input");
                    taskInputRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    taskInputRow.set("TASK_ID", SchedulerUtil.getTaskID("AlertmeSchedule"));
                    // Run-now sets the task instance's time to the current moment; otherwise it
                    // matches the periodic start date.
                    if (runNow) {
                        Date d = new Date(System.currentTimeMillis());
                        taskInputRow.set("SCHEDULE_TIME", new Timestamp(d.getTime()));
                    } else {
                        taskInputRow.set("SCHEDULE_TIME", new Timestamp(dateObj.getTime()));
                    }
                    scheduleDO.addRow(taskInputRow);
                    Row taskRow = new Row("Scheduled_Task");
                    taskRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    taskRow.set("AUDIT_FLAG", true);
                    taskRow.set("TASK_ID", SchedulerUtil.getTaskID("AlertmeSchedule"));
                    // Scheduled_Task settings: the run is audited, which is what produces the
                    // Schedule_Audit rows view reads, and missed schedules are skipped.
                    taskRow.set("TRANSACTION_TIME", -1);
                    taskRow.set("SKIP_MISSED_SCHEDULE", true);
                    scheduleDO.addRow(taskRow);
                    Row schedulerRow = new Row("AUDAlertMeScheduler");
                    schedulerRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    schedulerRow.set("FILE_FORMAT", "xls");
                    schedulerRow.set("FILE_STORAGE_PATH", AlertMe.SAVEFOLDER);
                    schedulerRow.set("TO_MAIL_ADDRESS", toAddress);
                    schedulerRow.set("MAIL_SUBJECT", RB.getString("adap.alertme.status_report.mail_subject"));
                    schedulerRow.set("MAIL_SUBJECT", (RB.getString("adap.alertme.status_report.mail_subject")));
                    if (isZipFile) {
                        schedulerRow.set("MAIL_CONTENT", RB.getString("adap.alertme.status_report.mail_zipped_content"));
                    } else {
                        schedulerRow.set("MAIL_CONTENT", RB.getString("adap.alertme.status_report.mail_unzipped_content"));
                    }
                    // The zip flag is stored alongside the schedule, and checkStatusSchedule later
                    // reads it back as IS_ZIP_FILE for view.
                    schedulerRow.set("IS_ZIP_FILE", isZipFile);
                    schedulerRow.set("BUSINESS_HOUR", "false");
                    schedulerRow.set("SCHEDULED_TIME", timeInHours);
                    scheduleDO.addRow(schedulerRow);
                    // An existing schedule is merged through updateScheduler so that its admin
                    // status is kept. A new one is inserted with all five rows at once.
                    if (isUpdate) {
                        updateScheduler(scheduleDO, scheduleID);
                    } else {
                        CommonUtil.getPersistence().add(scheduleDO);
                    }
                    if (runNow) {
                        SchedulerBean sb = new SchedulerBean();
                        // After add, INSTANCE_ID may still be a UniqueValueHolder wrapping the
                        // generated key, or already a Long. Both forms are unwrapped before the
                        // task is moved forward to run now.
                        Object temp = taskInputRow.get("INSTANCE_ID");
                        Long res = null;
                        if (temp instanceof UniqueValueHolder) {
                            res = (Long) ((UniqueValueHolder) temp).getValue();
                        } else if (temp instanceof Long) {
                            res = (Long) temp;
                        }
                        sb.preponeTask(res);
                    }
                }
            } else {
                // With no STATUS actions left, the stored schedule is compared against an empty
                // DataObject through updateScheduler. When no schedule exists, nothing happens.
                if (scheduleInfo != null) {
                    DataObject scheduleDO = CommonUtil.getPersistence().constructDataObject();
                    updateScheduler(scheduleDO, scheduleID);
                }
            }

            // Runs whether or not the status schedule changed, passing the same address and zip
            // choice with the default-locale bundle.
            ServiceHandler.updateAlertMeScheduler(toAddress, isZipFile, rb);
            // Service-monitor actions drive a Windows scheduled task: the two flags are raised
            // when their action IDs are among the selections, then the mail settings, the VBScript
            // and the hourly task are written in that order. With none configured, the task is
            // deleted instead.
            if (configuredActionCount.getInt("SERVICE_MONITOR") > 0) {
                for (int index = 0; index < selectedActions.length(); index++) {
                    // This method only sets these ServiceMonitor flags to true and never clears
                    // them.
                    if (selectedActions.getLong(index) == (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:15")) {
                        ServiceMonitor.isServiceMonitorMailAlert = true;
                    }
                    if (selectedActions.getLong(index) == (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:16")) {
                        ServiceMonitor.isServiceRestart = true;
                    }
                }
                Properties system = System.getProperties();
                ADHandler.setMail(System.getProperty("user.dir") + File.separator + "..");
                writeVbScript(system);
                createScheduledTask(system);
            } else {
                String deleteCommand = null;
                deleteCommand = "schtasks /DELETE  /TN ADAuditServiceCheck /F";
                CommonUtil.createProcess(deleteCommand, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnMessage = RB.getString("adap.domain_settings.policy_status.statusmsg.failed_configured");
        } finally {
            // Refreshes AlertMe's view of the configured actions on success and on failure alike,
            // after the database rows have been changed.
            AlertMe.updateConfiguredActions();
        }

        // The reply carries only a message: success text by default, or the failure text set in
        // the catch.
        JSONObject resultantJson = new JSONObject();
        resultantJson.put("message", returnMessage);
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }

    /**
     * Writes a VBScript that runs bin\servicemonitor.bat through cmd.exe with window style 0, so
     * no console appears. Inside VBScript strings, a doubled quote is a literal quote, which keeps
     * paths with spaces intact.
     */
    private void writeVbScript(Properties system) throws IOException {
        String serverDir = system.getProperty("server.dir");
        String vbCommand = "command = \"cmd.exe /C \"\"" + serverDir + "\\bin\\servicemonitor.bat\"\"\"\r\n"
                + "set shell = CreateObject(\"WScript.Shell\")\r\n"
                + "shell.Run command,0\r\n";
        // Files.write with no options truncates an existing file, so each call replaces the whole
        // script. The bytes use the platform default charset.
        File scriptFile = new File(serverDir + "/bin/AlertMe.vbs");
        if (!scriptFile.exists()) {
            scriptFile.createNewFile();
        }
        Files.write(Paths.get(serverDir + "/bin/AlertMe.vbs"), vbCommand.getBytes()); //No I18N
    }

    /**
     * Loads the stored rows of the schedule through the ScheduledStatus personality and diffs them
     * against the new rows. Only the differences are written.
     */
    private void updateScheduler(DataObject scheduleDO, Long schID) throws DataAccessException {
        Criteria c1 = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), schID, QueryConstants.EQUAL);
        DataObject dObj = CommonUtil.getPersistence().getForPersonality("ScheduledStatus", c1);
        Row taskRow = dObj.getFirstRow("Scheduled_Task");
        dObj.getFirstRow("AUDAlertMeScheduler");
        DataObject diffDO = dObj.diff(scheduleDO);
        // The rebuilt Scheduled_Task row never sets ADMIN_STATUS, so the stored value is copied
        // onto the changed row to keep the diff from altering it.
        if (diffDO.size("Scheduled_Task") > 0) {
            Row row = diffDO.getFirstRow("Scheduled_Task");
            row.set("ADMIN_STATUS", taskRow.get("ADMIN_STATUS"));
            diffDO.updateRow(row);
        }
        CommonUtil.getPersistence().update(diffDO);
    }

    /**
     * Registers a Windows task, ADAuditServiceCheck, that runs the VBScript hourly as SYSTEM
     * through wscript. The script must already exist at the time the task first fires.
     */
    private void createScheduledTask(Properties system) {
        String serverDir = system.getProperty("server.dir");
        String command = null;
        // The backslash-escaped quotes become \" inside the /TR argument, which schtasks needs so
        // that a script path containing spaces stays one argument.
        command = "schtasks /CREATE  /SC HOURLY /RU SYSTEM /TN ADAuditServiceCheck /TR \"wscript.exe \\\"" + serverDir + "\\bin\\AlertMe.vbs\\\" \"";
        logger.log(Level.INFO, "schtasks command is {0}", command);
        CommonUtil.createProcess(command, null);
    }

    /**
     * Recreates the service-check task from scratch: deletes any existing task, then rewrites mail
     * settings, script and task. The reply always carries message and success, because it is sent
     * from finally.
     */
    public void Regenerate(HttpServletRequest request, HttpServletResponse response) {
        checkSystemParams("EmailAddress");
        AdventNetResourceBundle RB =ResourceBundleMgr.getInstance().getBundle(request);
        Properties system = System.getProperties();
        system.getProperty("user.name");
        String deleteCommand = null;
        deleteCommand = "schtasks /DELETE  /TN ADAuditServiceCheck /F";
        // Deletion runs before the try, so the old task is removed even if re-creation fails
        // later.
        CommonUtil.createProcess(deleteCommand, null);
        String message = RB.getString("adap.domain_settings.scheduledtask_regenerated");
        Boolean success = true;
        try {
            // Regeneration always enables the service-monitor mail alert, whatever was configured
            // before.
            ServiceMonitor.isServiceMonitorMailAlert = true;
            ADHandler.setMail(System.getProperty("user.dir") + File.separator + "..");
            writeVbScript(system);
            createScheduledTask(system);
        } catch (Exception e) {
            e.printStackTrace();
            message = RB.getString("adap.domain_settings.scheduledtask_regeneration_failed");
            success = false;

        } finally {
            JSONObject resultantJson = new JSONObject();
            try {
                resultantJson.put("message", message);
                resultantJson.put("success", success);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
        }
    }

    /**
     * Returns allActions, selectedActions, valuesList, reportArray, the count maps and
     * isStatusConfigured. On any exception it returns null after printing the trace. The
     * connection and the result set are closed in finally in either case.
     */
    public static JSONObject getActions(AdventNetResourceBundle rb) {

        JSONObject configActionCount = new JSONObject();
        JSONObject totalActionCount = new JSONObject();
        Table allActionTable = new Table("AUDAlertMeActions");
        DataSet actionObject = null;
        int statusCount = 0;
        SelectQueryImpl actionQuery = new SelectQueryImpl(allActionTable);
        RelationalAPI relationalAPI = null;
        Connection connections = null;
        Long eventCollectionThreshold = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:7");
        Long eventCollectionFailure = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:18");
        Column c1 = new Column("AUDAlertMeActions", "*");
        Column c2 = new Column("AUDConfiguredAlertMeActions", "*");
        Column c3 = new Column("AUDConfiguredAlertMeActions", "ALERT_ACTION_ID");
        Long actId = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:12");
        // The actions stored under keys 12 and 16 are excluded from the list, so the page never
        // shows them.
        Criteria criteria = new Criteria(Column.getColumn("AUDAlertMeActions", "ALERT_ACTION_ID"), actId, QueryConstants.NOT_EQUAL);
        Long restartADAP = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:16");
        criteria = criteria.and(new Criteria(Column.getColumn("AUDAlertMeActions", "ALERT_ACTION_ID"), restartADAP, QueryConstants.NOT_EQUAL));
        actionQuery.setCriteria(criteria);
        Column sortColumn = new Column("AUDAlertMeActions", "ALERT_ACTION_ID");
        SortColumn sc = new SortColumn(sortColumn, true);
        actionQuery.addSelectColumn(c1);
        actionQuery.addSelectColumn(c2);
        actionQuery.addSortColumn(sc);
        // The configured table's ALERT_ACTION_ID is selected under an alias. Through the left join
        // it is null exactly when the action has no configured row, which is the test used below.
        c3.setColumnAlias("CONFIGURED_ACTION_ID");
        actionQuery.addSelectColumn(c3);
        JSONArray allActions = new JSONArray();
        JSONArray selectedAction = new JSONArray();
        JSONArray reportArray = new JSONArray();
        JSONObject reportcounts = new JSONObject();
        Join join = new Join("AUDAlertMeActions", "AUDConfiguredAlertMeActions", new String[]{"ALERT_ACTION_ID"}, new String[]{"ALERT_ACTION_ID"}, Join.LEFT_JOIN);
        actionQuery.addJoin(join);
        try {
            relationalAPI = RelationalAPI.getInstance();
            connections = relationalAPI.getConnection();
            actionObject = relationalAPI.executeQuery(actionQuery, connections);
            JSONObject ValuesList = new JSONObject();
            // Rows come back in ascending action-ID order. For each row, the running totals of its
            // report type are read from reportcounts, incremented, and written back.
            while (actionObject.next()) {
                int totalCount = 0;
                int configCount = 0;
                JSONObject actObject = new JSONObject();
                JSONObject countObj = new JSONObject();
                actObject.put("columnValue", actionObject.getValue("ALERT_ACTION_ID"));
                actObject.put("actionName", rb.getString(actionObject.getValue("NAME").toString()));
                String reportType = actionObject.getValue("REPORT_TYPE").toString();
                // Example: if three STATUS rows arrive and the second and third are configured,
                // reportcounts ends with STATUS totalCount 3 and configCount 2.
                if (reportcounts.has(reportType)) {
                    totalCount = reportcounts.getJSONObject(reportType).getInt("totalCount");
                    configCount = reportcounts.getJSONObject(reportType).getInt("configCount");
                }
                totalCount += 1;
                actObject.put("reportType", reportType);
                JSONArray optionsListArray = new JSONArray();
                JSONArray selectedOptionsList = new JSONArray();
                Integer inputtype = null;
                // A non-null VARIABLE_ID marks an action that takes input. INPUT_TYPE 0 gets the
                // machine-type dropdown, and any other type gets a unit label for a single value.
                if (actionObject.getValue("VARIABLE_ID") != null) {
                    actObject.put("isInputNeeded", true);
                    inputtype = actionObject.getInt("INPUT_TYPE");
                    actObject.put("InputType", inputtype);
                    if (inputtype == 0) {
                        JSONObject pairs = new JSONObject();
                        boolean isEventCollectionFailure = false;
                        Long machineTypeActionId = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:7");
                        // Only the two actions stored under keys 7 and 18 fill the dropdown. The
                        // one under 18 uses the time wording and hours and omits the Huawei entry;
                        // the one under 7 uses the threshold wording and includes it.
                        if ((actionObject.getLong("ALERT_ACTION_ID") == machineTypeActionId) || (actionObject.getLong("ALERT_ACTION_ID") == eventCollectionFailure)) {
                            if (actionObject.getLong("ALERT_ACTION_ID") == eventCollectionFailure) {
                                actObject.put("dropdownDisplayValue", rb.handleGetObject("adap.admin.alertme.failure_report_time_text", new String[]{""}));
                                actObject.put("Unit", "hr(s)");
                                isEventCollectionFailure = true;
                            } else {
                                actObject.put("dropdownDisplayValue", rb.handleGetObject("adap.admin.alertme.failure_report_threshold_text", new String[]{""}));
                                actObject.put("Unit", rb.getString("adap.admin.alertme.failure_threshold"));
                            }
                            // Splits the stored INPUT_VALUE into per-type thresholds, so each
                            // dropdown option shows its own saved number, or an empty string if
                            // none was saved.
                            JSONObject threshold = AlertMeHandler.getThreshold(actionObject.getString("INPUT_VALUE"), false);
                            pairs.put("name", isEventCollectionFailure ? rb.handleGetObject("adap.admin.alertme.failure_report_time_text", new String[]{""}) : rb.getString("adap.admin.alertme.dropdown_domainControllersWith"));
                            pairs.put("value", "Domain Controllers");
                            pairs.put("threshold", threshold.optString("DC"));
                            optionsListArray.put(pairs);
                            pairs = new JSONObject();
                            pairs.put("name", isEventCollectionFailure ? rb.handleGetObject("adap.admin.alertme.dropdown_memberserverfor", new String[]{""}) : rb.getString("adap.admin.alertme.dropdown_memberserverWith"));
                            pairs.put("value", "Member Servers");
                            pairs.put("threshold", threshold.optString("MS"));
                            optionsListArray.put(pairs);
                            pairs = new JSONObject();
                            pairs.put("name", isEventCollectionFailure ? rb.handleGetObject("adap.admin.alertme.dropdown_fileServerfor", new String[]{""}) : rb.getString("adap.admin.alertme.dropdown_fileServerWith"));
                            pairs.put("value", "File Servers");
                            pairs.put("threshold", threshold.optString("FS"));
                            optionsListArray.put(pairs);
                            pairs = new JSONObject();
                            pairs.put("name", isEventCollectionFailure ? rb.handleGetObject("adap.admin.alertme.dropdown_workstationsfor", new String[]{""}) : rb.getString("adap.admin.alertme.dropdown_workstationsWith"));
                            pairs.put("value", "Workstations");
                            pairs.put("threshold", threshold.optString("WS"));
                            optionsListArray.put(pairs);
                            pairs = new JSONObject();
                            pairs.put("name", isEventCollectionFailure ? rb.handleGetObject("adap.admin.alertme.dropdown_workgroupserverfor", new String[]{""}) : rb.getString("adap.admin.alertme.dropdown_workgroupserverWith"));
                            pairs.put("value", "Workgroup Servers");
                            pairs.put("threshold", threshold.optString("WG"));
                            optionsListArray.put(pairs);
                            pairs = new JSONObject();
                            pairs.put("name", isEventCollectionFailure ? rb.handleGetObject("adap.admin.alertme.dropdown_azureadfor", new String[]{""}) : rb.getString("adap.admin.alertme.dropdown_azureadWith"));
                            pairs.put("value", "Azure AD");
                            pairs.put("threshold", threshold.optString("AZ"));
                            optionsListArray.put(pairs);
                            pairs = new JSONObject();
                            if (!isEventCollectionFailure) {
                                pairs.put("name", rb.getString("adap.admin.alertme.dropdown_huawei_with"));
                                pairs.put("value", "Huawei OceanStor");
                                pairs.put("threshold", threshold.optString("HW"));
                                optionsListArray.put(pairs);
                            }
                        }
                    } else {
                        long dataengineVariableId = (long) DBObjectUtil.getUVHValues("AUDRuleVariables", "AUDRuleVariables:variable_id:1757");
                        long rawDirectoryId = (long) DBObjectUtil.getUVHValues("AUDRuleVariables", "AUDRuleVariables:variable_id:2084");
                        long eventCollecyionFailure = (long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:18");
                        long licenseExpiry = (long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:8");
                        // Picks a display unit: hours, GB, days for the action under key 8, and MB
                        // otherwise.
                        if ((actionObject.getAsLong("VARIABLE_ID") == dataengineVariableId) || (actionObject.getAsLong("VARIABLE_ID") == eventCollecyionFailure)) {
                            actObject.put("Unit", "Hr(s)");
                        } else if (actionObject.getAsLong("VARIABLE_ID") == rawDirectoryId) {
                            actObject.put("Unit", "GB");
                        } else if (actionObject.getAsLong("ALERT_ACTION_ID") == licenseExpiry) {
                            actObject.put("Unit", "Days");
                        } else {
                            actObject.put("Unit", "MB");
                        }
                    }
                    actObject.put("optionsListArray", optionsListArray);
                }
                // Configured actions add to the per-type count, to the STATUS tally behind
                // isStatusConfigured, and to selectedActions.
                if (actionObject.getValue("CONFIGURED_ACTION_ID") != null) {
                    String value = null;
                    configCount += 1;
                    if (reportType.equals("STATUS")) {
                        statusCount++;
                    }
                    selectedAction.put(actionObject.getValue("ALERT_ACTION_ID"));
                    if (actionObject.getValue("INPUT_VALUE") != null) {
                        // For the two machine-type actions, the shown Value is the THRESHOLD
                        // column, where save puts the bitmask. For the others it is INPUT_VALUE.
                        // ValuesList is keyed by the configured action ID as text.
                        if ((eventCollectionThreshold == actionObject.getLong("ALERT_ACTION_ID")) || (eventCollectionFailure == actionObject.getLong("ALERT_ACTION_ID"))) {
                            ValuesList.put(actionObject.getValue("CONFIGURED_ACTION_ID").toString(), actionObject.getValue("THRESHOLD"));
                            value = actionObject.getValue("THRESHOLD") + "";
                            actObject.put("Value", value);
                        } else {
                            ValuesList.put(actionObject.getValue("CONFIGURED_ACTION_ID").toString(), actionObject.getValue("INPUT_VALUE"));
                            value = actionObject.getValue("INPUT_VALUE") + "";
                            actObject.put("Value", value);
                        }
                    }
                    // A plain threshold is exposed only for actions that do not keep their bitmask
                    // in THRESHOLD.
                    if ((actionObject.getValue("THRESHOLD") != null) && !((eventCollectionThreshold == actionObject.getLong("ALERT_ACTION_ID")) || (eventCollectionFailure == actionObject.getLong("ALERT_ACTION_ID")))) {
                        Long threshold = actionObject.getLong("THRESHOLD");
                        actObject.put("threshold", threshold);
                    }
                    if ((inputtype != null && inputtype == 0)) {
                        Long machineTypeActionId = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:7");
                        Long notifyEvent = (Long) DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:18");
                        String tr = null;
                        // Decodes the saved bitmask back into dropdown names with the same bits
                        // save uses. Example: 17 = 0x11 selects Domain Controllers and Member
                        // Servers. value is only set when INPUT_VALUE was non-null, so parsing
                        // depends on that.
                        if (((actionObject.getLong("ALERT_ACTION_ID") == machineTypeActionId)) || (actionObject.getLong("ALERT_ACTION_ID") == notifyEvent)) {
                            Long machineType = Long.parseLong(value);
                            // With isDC true, getThreshold stops at the DC entry, and that single
                            // number fills the placeholder in the display text.
                            tr = AlertMeHandler.getThreshold(actionObject.getAsString("INPUT_VALUE"), true).optString("DC", "");
                            if ((machineType & 1L) == 1L) {
                                selectedOptionsList.put("Domain Controllers");
                            }
                            if ((machineType & 0x10L) == 0x10L) {
                                selectedOptionsList.put("Member Servers");
                            }
                            if ((machineType & 4L) == 4L) {
                                selectedOptionsList.put("File Servers");
                            }
                            if ((machineType & 0x1000L) == 0x1000L) {
                                selectedOptionsList.put("Workstations");
                            }
                            if ((machineType & 0x400000L) == 0x400000L) {
                                selectedOptionsList.put("Workgroup Servers");
                            }
                            if ((machineType & 0x8000000L) == 0x8000000L) {
                                selectedOptionsList.put("Azure AD");
                            }
                            if ((machineType & 0x400000000L) == 0x400000000L) {
                                selectedOptionsList.put("Huawei OceanStor");
                            }
                        }

                        if (actionObject.getLong("ALERT_ACTION_ID") == machineTypeActionId) {
                            actObject.put("dropdownDisplayValue", rb.handleGetObject("adap.admin.alertme.failure_report_threshold_text", new String[]{tr}));

                        } else if (actionObject.getLong("ALERT_ACTION_ID") == notifyEvent) {
                            actObject.put("dropdownDisplayValue", rb.handleGetObject("adap.admin.alertme.failure_report_time_text", new String[]{tr}));
                        }
                    }
                }
                actObject.put("selectedOptionsList", selectedOptionsList);
                allActions.put(actObject);
                countObj.put("totalCount", totalCount);
                countObj.put("configCount", configCount);
                countObj.put("isSchedule", actionObject.getValue("IS_SCHEDULE"));
                countObj.put("reportType", reportType);
                countObj.put("columnValue", reportType);
                reportcounts.put(reportType, countObj);
                // configActionCount receives 0 for every report type, while totalActionCount takes
                // the running total; the per-type configured counts travel in reportArray.
                configActionCount.put(reportType, 0);
                totalActionCount.put(reportType, totalCount);
            }
            // One summary object per report type, holding its final counts, since each row
            // overwrote its type's entry with updated totals.
            Iterator<?> keys = reportcounts.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                reportArray.put(reportcounts.getJSONObject(key));
            }
            JSONObject returnObject = new JSONObject();
            returnObject.put("allActions", allActions);
            returnObject.put("selectedActions", selectedAction);
            returnObject.put("valuesList", ValuesList);
            returnObject.put("reportArray", reportArray);
            returnObject.put("configActionCount", configActionCount);
            returnObject.put("totalActionCount", totalActionCount);
            returnObject.put("isStatusConfigured", statusCount > 0);
            return returnObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connections != null) {
                try {
                    connections.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (actionObject != null) {
                try {
                    actionObject.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the mail settings and rewrites the VBScript but leaves the scheduled task itself
     * unchanged. Failures are printed and swallowed.
     */
    public void mailDetailsChanged(String toAddress) {
        Properties system = System.getProperties();
        try {
            ADHandler.setMail(System.getProperty("user.dir") + File.separator + "..");
            writeVbScript(system);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a dash-separated list in which each entry is a number followed by a two-letter type
     * code. "5DC-10MS" gives DC 5 and MS 10. With isDC true, the result holds only DC once it is
     * reached. Null or empty input gives an empty object.
     */
    public static JSONObject getThreshold(String threshold, boolean isDC) {
        JSONObject jobj = new JSONObject();
        if ((threshold != null) && (threshold.length() > 0)) {
            int ind = 0;
            String[] arr = new String[]{"DC", "MS", "FS", "WS", "WG", "AZ", "HW"};
            String[] values = threshold.split("-");
            for (int i = 0; i < values.length; i++) {
                // The code is the entry's last two characters, looked up in arr, and the value is
                // everything before them.
                ind = ArrayUtils.indexOf(arr, values[i].substring(values[i].length() - 2));
                if (isDC && ind == 0) {
                    jobj.put(arr[ind], values[i].substring(0, values[i].length() - 2));
                    return jobj;
                } else {
                    jobj.put(arr[ind], values[i].substring(0, values[i].length() - 2));
                }
            }
        }
        return jobj;
    }

    /**
     * Lightweight poll endpoint returning only AlertMeTask's running flag.
     */
    public void CheckRunningStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("isRunning", AlertMeTask.isRunning); 
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
    
    /**
     * Writing "no" makes checkSystemParams return null, so the view sent afterwards reports
     * isConfigured false and the default period.
     */
    public void disableAlertme(HttpServletRequest request, HttpServletResponse response) {
        CommonUtil.setSysParams("EmailAddress", "no");
        AlertMe.getInstance().disableActions();
        view(request,response);
    }
    
    /**
     * Restores the default configuration through AlertMe and reports Success whenever that call
     * returns. An exception propagates to the caller with no reply written.
     */
    public void setDefaultConfiguration(HttpServletRequest request, HttpServletResponse response) {
        JSONObject returnListMap = new JSONObject();
        AlertMe.setDefaultAlertMeConfiguration();
        returnListMap.put("defaultConfigurationStatus","Success");
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
}
