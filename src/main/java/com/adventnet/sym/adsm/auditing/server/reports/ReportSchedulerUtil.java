/*
 * Keeps report schedules in the database and reads them back for the scheduler pages. A schedule
 * is created or replaced as one DataObject whose rows carry its SCHEDULE_ID. Deletion removes that
 * id's rows table by table, so updateScheduler is a delete followed by an add. getSchedulersList
 * and getReportSchedulerHistory2 turn stored rows into page data, and delReports prunes aged
 * report files from the default folder and from each schedule's folder. The two formInputParamsMap
 * methods merge a report's inputs into the query-value map through
 * AuditReportParamsAPI.getObjectValues.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scheduled reports: the schedule rows (Schedule, Calendar or Periodic, Task_Input, Scheduled_Task)
 * with AUDScheduler (its settings), AUDReportSchedulerMap (its reports) and AUDSchedulerInputMap
 * (their selected objects); the schedule's runs (Schedule_Audit with AUDSchedulerAuditMapping).
 */
public final class ReportSchedulerUtil {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    /**
     * Deletion order for deleteScheduler: the mapping and settings tables come first and Schedule
     * comes last. Every table listed must have a SCHEDULE_ID column, since each delete filters on
     * it.
     */
    private static final String[] SCHEDULE_TABLES = {"AUDSchedulerInputMap", "AUDReportSchedulerMap", "AUDScheduler", "Scheduled_Task",
        "Task_Input", "Calendar", "Periodic", "Schedule"};
    /**
     * Used when the ScheduledReportsRetentionDays parameter is absent; a present but non-numeric
     * value is not defaulted, it makes delReports return its failure text.
     */
    private static final int DEFAULT_RETENTION_DAYS = 30;

    private ReportSchedulerUtil() {
    }

    public static void createScheduler(DataObject scheduleDO) throws Exception {
        // All of the schedule's rows, as the caller built them, are added in one call.
        CommonUtil.getPersistence().add(scheduleDO);
    }

    /** Replaces the schedule's rows with the edited ones (which carry the same SCHEDULE_ID). */
    public static void updateScheduler(DataObject scheduleDO, long scheduleId, String reportType) throws Exception {
        // The old rows go first so that the add below does not meet rows already stored under this
        // SCHEDULE_ID.
        deleteScheduler(scheduleId);
        // Every row of every table that has a SCHEDULE_ID column is pointed at the given id, so
        // rows built for a new schedule are stored under the existing one.
        for (Object table : scheduleDO.getTableNames()) {
            for (Iterator<?> it = scheduleDO.getRows((String) table); it.hasNext();) {
                Row row = (Row) it.next();
                if (row.getColumns().contains("SCHEDULE_ID")) {
                    row.set("SCHEDULE_ID", scheduleId);
                }
            }
        }
        CommonUtil.getPersistence().add(scheduleDO);
    }

    public static void deleteScheduler(Long scheduleId) throws Exception {
        // One delete per table, in SCHEDULE_TABLES order.
        for (String table : SCHEDULE_TABLES) {
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(table, "SCHEDULE_ID"), scheduleId, 0));
        }
    }

    /** Where generated reports go unless the schedule names a folder. */
    public static String getFileStoragePath() {
        // A blank or whitespace-only parameter counts as unset; the fallback is
        // server.home/ScheduledReports, or ./ScheduledReports when that system property is absent.
        String path = ADSMPersUtil.getSyMParameter("ScheduledReportsPath");
        if (path == null || path.trim().isEmpty()) {
            path = System.getProperty("server.home", ".") + File.separator + "ScheduledReports";
        }
        return path;
    }

    /**
     * The schedules as table rows (the Schedule and AUDScheduler columns, keyed "Schedule-COLUMN" and
     * "AUDScheduler-COLUMN" as well as by column name) with their report count, filtered by the
     * searchObj values (contains, ignoring case) and sorted by addnParams sortCol/sortOrder;
     * schedulersList and schedulersCount.
     */
    public static HashMap getSchedulersList(HttpServletRequest request, JSONObject addnParams, JSONObject searchObj) throws Exception {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // A null criteria reads every AUDScheduler row; each row then costs two more queries, one
        // for its Schedule row and one for its report map rows.
        DataObject schedulerDO = CommonUtil.getPersistence().get("AUDScheduler", (Criteria) null);
        for (Iterator<?> it = schedulerDO.getRows("AUDScheduler"); it.hasNext();) {
            Row scheduler = (Row) it.next();
            Object scheduleId = scheduler.get("SCHEDULE_ID");
            HashMap<String, Object> entry = new HashMap<>();
            // AUDScheduler is put first, so for a column both tables have, such as SCHEDULE_ID,
            // the bare key ends up holding the Schedule value.
            put(entry, "AUDScheduler", scheduler);
            DataObject scheduleDO = CommonUtil.getPersistence().get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, 0));
            // A scheduler without a Schedule row still appears in the list, with only its own
            // columns.
            if (!scheduleDO.isEmpty()) {
                put(entry, "Schedule", scheduleDO.getFirstRow("Schedule"));
            }
            entry.put("REPORTS_COUNT", CommonUtil.getPersistence().get("AUDReportSchedulerMap",
                    new Criteria(Column.getColumn("AUDReportSchedulerMap", "SCHEDULE_ID"), scheduleId, 0)).size("AUDReportSchedulerMap"));
            if (matches(entry, searchObj)) {
                list.add(entry);
            }
        }
        // Sorting is skipped when addnParams is null or has no sortCol; any sortOrder other than
        // desc (ignoring case) sorts ascending.
        String sortCol = addnParams == null ? null : addnParams.optString("sortCol", null);
        if (sortCol != null && !sortCol.isEmpty()) {
            boolean desc = addnParams.optString("sortOrder", "asc").equalsIgnoreCase("desc");
            list.sort((a, b) -> {
                // Values are compared as their text, ignoring case; an entry without the key
                // compares as the text null.
                String x = String.valueOf(a.get(sortCol));
                String y = String.valueOf(b.get(sortCol));
                return desc ? y.compareToIgnoreCase(x) : x.compareToIgnoreCase(y);
            });
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("schedulersCount", list.size());
        result.put("schedulersList", list);
        return result;
    }

    /**
     * Writes each column twice, as TABLE-COLUMN and as the bare column name, so search and sort
     * keys may use either form; a later call overwrites bare keys of the same name.
     */
    private static void put(HashMap<String, Object> entry, String table, Row row) {
        for (String column : row.getColumns()) {
            entry.put(table + "-" + column, row.get(column));
            entry.put(column, row.get(column));
        }
    }

    private static boolean matches(HashMap<String, Object> entry, JSONObject searchObj) {
        if (searchObj == null) {
            return true;
        }
        // Every search key must match: an empty search value is ignored, but a key whose entry
        // value is missing rejects the row. For example, {"X":"Week"} keeps an entry whose X is
        // "Weekly backup".
        for (String key : searchObj.keySet()) {
            Object value = entry.get(key);
            String wanted = searchObj.optString(key, "").toLowerCase();
            if (!wanted.isEmpty() && (value == null || !value.toString().toLowerCase().contains(wanted))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The schedule's runs, newest first: each Schedule_Audit row's start time with the outcome that the run recorded
     * for its AUDIT_ID in AUDSchedulerAuditMapping (folder, status, message; the task's status while none is recorded).
     */
    public static JSONArray getReportSchedulerHistory2(Long scheduleId) throws Exception {
        JSONArray history = new JSONArray();
        DataObject auditDO = CommonUtil.getPersistence().get("Schedule_Audit", new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), scheduleId, 0));
        // Newest start time first; runs with the same start time are ordered by AUDIT_ID, highest
        // first.
        auditDO.sortRows("Schedule_Audit", new SortColumn("Schedule_Audit", "SCHEDULE_START_TIME", false), new SortColumn("Schedule_Audit", "AUDIT_ID", false));
        List<Object> auditIds = new ArrayList<>();
        for (Iterator<?> it = auditDO.getRows("Schedule_Audit"); it.hasNext();) {
            auditIds.add(((Row) it.next()).get("AUDIT_ID"));
        }
        // Returning here also keeps the IN query below from being built with an empty list.
        if (auditIds.isEmpty()) {
            return history;
        }
        Column auditId = Column.getColumn("AUDSchedulerAuditMapping", "AUDIT_ID");
        // One IN query fetches the outcomes of all runs. The loop then picks from them in memory
        // by AUDIT_ID instead of querying once per run.
        DataObject runDO = CommonUtil.getPersistence().get("AUDSchedulerAuditMapping", new Criteria(auditId, auditIds.toArray(), QueryConstants.IN));
        for (Iterator<?> it = auditDO.getRows("Schedule_Audit"); it.hasNext();) {
            Row audit = (Row) it.next();
            Row run = runDO.getRow("AUDSchedulerAuditMapping", new Criteria(auditId, audit.get("AUDIT_ID"), QueryConstants.EQUAL));
            // scheduleTime is in epoch milliseconds; a run with no mapping row yet gives a null
            // folder and a null message.
            history.put(new JSONObject().put("auditId", audit.get("AUDIT_ID")).put("scheduleTime", ((Date) audit.get("SCHEDULE_START_TIME")).getTime())
                    .put("fileStoragePath", run == null ? null : run.get("DIRECTORY_NAME")).put("message", run == null ? null : run.get("MESSAGE"))
                    .put("status", run == null ? audit.get("TASK_EXECUTION_STATUS") : run.get("STATUS")));
        }
        return history;
    }

    /** Deletes generated reports older than ScheduledReportsRetentionDays (default 30) from the schedules' folders. */
    public static String delReports(String caller) {
        int deleted = 0;
        try {
            String days = ADSMPersUtil.getSyMParameter("ScheduledReportsRetentionDays");
            // The day count is multiplied as a long (24L), because 30 days is 2,592,000,000 ms,
            // past the int maximum. A non-numeric parameter throws here, and the method returns
            // the failure text.
            long cutoff = System.currentTimeMillis() - (days == null ? DEFAULT_RETENTION_DAYS : Integer.parseInt(days.trim())) * 24L * 3600 * 1000;
            ArrayList<String> folders = new ArrayList<>();
            // The list keeps each folder once, so a schedule that uses the default folder is not
            // scanned twice.
            folders.add(getFileStoragePath());
            DataObject schedulerDO = CommonUtil.getPersistence().get("AUDScheduler", (Criteria) null);
            for (Iterator<?> it = schedulerDO.getRows("AUDScheduler"); it.hasNext();) {
                Object path = ((Row) it.next()).get("FILE_STORAGE_PATH");
                if (path != null && !folders.contains(path.toString())) {
                    folders.add(path.toString());
                }
            }
            for (String folder : folders) {
                // Only plain files directly in the folder are considered and subfolders are left
                // alone; a missing or unreadable folder gives null and is skipped.
                File[] files = new File(folder).listFiles(File::isFile);
                for (File file : files == null ? new File[0] : files) {
                    // A file counts only when it is older than the cutoff and its delete succeeds;
                    // a failed delete is passed over silently.
                    if (file.lastModified() < cutoff && file.delete()) {
                        deleted++;
                    }
                }
            }
        } catch (Exception e) {
            // caller is appended without a separator, both in the log text and in the returned
            // status.
            LOGGER.log(Level.WARNING, "Unable to delete old scheduled reports" + caller, e);
            return "Failed" + caller;
        }
        return "Deleted " + deleted + " files" + caller;
    }

    /** URL-encodes the path, separators included (spaces as %20). */
    public static String encodeURL(String path) {
        // Every reserved character is encoded, so a/b c+d becomes a%2Fb%20c%2Bd. A literal plus is
        // already %2B before the replace, so the replace touches only encoded spaces.
        return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Adds to the query values the report's inputs that are not there yet: single values as they
     * are, object selections as their quoted GUIDs.
     */
    public static HashMap formInputParamsMap(HashMap inputParams, HashMap inputParamsMap, Long reportId) {
        // Values already in the map win: an input whose key is present is neither looked up nor
        // overwritten. A null map starts a new one, which is returned.
        HashMap map = inputParamsMap == null ? new HashMap() : inputParamsMap;
        for (Object entryObj : inputParams.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            if (map.containsKey(entry.getKey())) {
                continue;
            }
            // A List value is an object selection: getObjectValues fills values from it, and only
            // its objectGuidStr entry is kept. A null reportId is sent as 0.
            if (entry.getValue() instanceof List) {
                HashMap<String, Object> objectInput = new HashMap<>();
                objectInput.put("object_guid", entry.getValue());
                HashMap values = new HashMap();
                AuditReportParamsAPI.getObjectValues(reportId == null ? 0L : reportId, objectInput, values);
                map.put(entry.getKey(), values.get("objectGuidStr"));
            } else {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * The query values of the selected objects seen as the expected object class: objects of that
     * class give their own values (getObjectValues); objects of another class are looked up with
     * the expected class's table.
     */
    public static HashMap formInputParamsMap(String expectedObjectClass, HashMap inputParams, HashMap inputParamsMap) {
        HashMap map = inputParamsMap == null ? new HashMap() : inputParamsMap;
        // The classes are compared ignoring case; a null expected class, or one equal to the
        // input's class, uses the inputs as given. Otherwise a copy carries the expected class, so
        // the caller's inputParams keep their own objectClass.
        if (expectedObjectClass != null && !expectedObjectClass.equalsIgnoreCase((String) inputParams.get("objectClass"))) {
            HashMap<String, Object> expected = new HashMap<>(inputParams);
            expected.put("objectClass", expectedObjectClass);
            AuditReportParamsAPI.getObjectValues(0L, expected, map);
        } else {
            AuditReportParamsAPI.getObjectValues(0L, inputParams, map);
        }
        return map;
    }
}
