/*
 * Serves monitor (report profile) data to report code. Each call reads the database through
 * CommonUtil's persistence or MonitorManager.getMonitorRow, and none of them uses MonitorManager's
 * in-memory cache. The calls give a report query template, one DataObject merged from the
 * monitor's tables, counts and id lists per domain, table rows filtered and sorted for display, a
 * details map, and the monitor behind a report. The singleton holds no state of its own. Most
 * failures are logged to ReportLogger and returned as 0, null or an empty result, while
 * getMonitorDO passes DataAccessException on to its caller.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the monitors (report profiles) from AUDMonitor and the tables beside it.
 */
public class AuditMonitorAPI {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String MONITOR = "AUDMonitor";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final AuditMonitorAPI INSTANCE = new AuditMonitorAPI();

    private AuditMonitorAPI() {
    }

    public static AuditMonitorAPI getInstance() {
        return INSTANCE;
    }

    /** The query of the monitor's report: the rows its monitor stored in the category's table. */
    public String getMonitorReportSQLString(Long monitorId, Long graphId) {
        // Stays null when the monitor row or its category is not found. String concatenation then
        // writes "null" into the placeholder.
        String table = null;
        Row monitorRow = MonitorManager.getMonitorRow(monitorId);
        if (monitorRow != null) {
            Category category = AuditCatgoryAPI.getInstance().getCategoryObject((Long) monitorRow.get("CATEGORY_ID"));
            table = category == null ? null : category.getTableName();
        }
        // Example: monitor 5 whose category table is AUDLogonReport gives "SELECT * FROM
        // ${TABLE:AUDLogonReport} WHERE MONITOR_ID = 5".
        return "SELECT * FROM ${TABLE:" + table + "} WHERE MONITOR_ID = " + monitorId;
    }

    /** The monitor's AUDMonitor, AUDMonitorActions and AUDMonitorCriteria rows. */
    public DataObject getMonitorDO(Long monitorId) throws DataAccessException {
        // The first table is read on its own and the remaining two are merged into that result, so
        // the list's order matters.
        List<String> tables = new ArrayList<>();
        tables.add(MONITOR);
        tables.add("AUDMonitorActions");
        tables.add("AUDMonitorCriteria");
        // Each table is queried by its own MONITOR_ID column and merged into one DataObject, so
        // callers such as getMonitorDetails can use getRow and getRows per table name.
        DataObject dataObject = CommonUtil.getPersistence().get(MONITOR, criteria(MONITOR, monitorId));
        for (String table : tables.subList(1, tables.size())) {
            dataObject.merge(CommonUtil.getPersistence().get(table, criteria(table, monitorId)));
        }
        return dataObject;
    }

    public Object getMonitorProperty(Long monitorId, String columnName) {
        // Reads the row again on every call; the result is null when the monitor is missing or the
        // lookup fails.
        Row row = MonitorManager.getMonitorRow(monitorId);
        return row == null ? null : row.get(columnName);
    }

    public int getMonitorsCountForDomain(String domainName) {
        try {
            // Any exception gives 0, so 0 means either no monitors or a failed query.
            return CommonUtil.getPersistence().get(MONITOR, new Criteria(Column.getColumn(MONITOR, "DOMAIN_NAME"), domainName, 0, false)).size(MONITOR);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to count the monitors of " + domainName, e);
            return 0;
        }
    }

    /** Ids of the domain's monitors, of one category when given, of one monitor type when not null. */
    public ArrayList<Long> getMonitorsForDomain(String domainName, Long categoryId, Integer monitorType) {
        ArrayList<Long> ids = new ArrayList<>();
        // The id is passed as a string because monitorRows parses it back with Long.valueOf; null
        // means no category filter.
        for (Row row : monitorRows(domainName, categoryId == null ? null : categoryId.toString())) {
            Object type = row.get("MONITOR_TYPE");
            // A missing MONITOR_TYPE counts as type 1, the same default
            // MonitorManager.buildMonitor uses. Example: monitorType 2 and a row with no type
            // gives 1 != 2, so the row is skipped.
            if (monitorType == null || (type == null ? 1 : Integer.parseInt(type.toString())) == monitorType) {
                ids.add((Long) row.get("MONITOR_ID"));
            }
        }
        return ids;
    }

    /**
     * The domain's monitors as table rows: the AUDMonitor columns and the category name; a category
     * id of "FullList" (or none) lists all categories. addnParams may hold "searchData", a part of
     * the monitor name to look for, and sortColumn/sortOrder. A domain or category of "All" lists
     * all of them. With isCustom "true" only custom profiles are listed, with "enableMonitor" only
     * enabled monitors.
     */
    public ArrayList<HashMap<String, Object>> getMonitorsList(Long loginId, String domainName, String categoryIdStr, HashMap addnParams,
                                                           String isCustom, String filter) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Lower-cased once so that the contains test below ignores case.
        String search = addnParams == null || addnParams.get("searchData") == null ? null : addnParams.get("searchData").toString().toLowerCase();
        // Empty, "FullList" and "All" all become null, which means no category filter. A
        // non-numeric id makes Long.valueOf fail in monitorRows, which then logs and returns no
        // rows.
        String category = categoryIdStr == null || categoryIdStr.isEmpty() || categoryIdStr.equalsIgnoreCase("FullList")
                || categoryIdStr.equalsIgnoreCase("All") ? null : categoryIdStr;
        for (Row row : monitorRows("All".equalsIgnoreCase(domainName) ? null : domainName, category)) {
            // Only an explicit FALSE is skipped; a null IS_ENABLED counts as enabled.
            if ("enableMonitor".equals(filter) && Boolean.FALSE.equals(row.get("IS_ENABLED"))) {
                continue;
            }
            // IS_CUSTOM_PROFILE must be exactly TRUE here, so a null value is left out, although
            // getMonitorDetails treats null as custom.
            if ("true".equalsIgnoreCase(isCustom) && !Boolean.TRUE.equals(row.get("IS_CUSTOM_PROFILE"))) {
                continue;
            }
            String name = (String) row.get("MONITOR_NAME");
            // While searching, a monitor without a name never matches.
            if (search != null && (name == null || !name.toLowerCase().contains(search))) {
                continue;
            }
            HashMap<String, Object> map = new HashMap<>();
            for (String column : row.getColumns()) {
                map.put(column, row.get(column));
            }
            // The category name is looked up once for each listed row.
            Category cat = AuditCatgoryAPI.getInstance().getCategoryObject((Long) row.get("CATEGORY_ID"));
            map.put("CATEGORY_NAME", cat == null ? null : cat.getName());
            list.add(map);
        }
        Object sortColumn = addnParams == null ? null : addnParams.get("sortColumn");
        // Sorting runs after all filtering and compares the values' text ignoring case. Numbers
        // therefore sort as text ("10" before "9"), and a missing value sorts as "null".
        if (sortColumn != null && !sortColumn.toString().isEmpty()) {
            // Any order other than "desc", including none, sorts ascending.
            boolean desc = "desc".equalsIgnoreCase(String.valueOf(addnParams.get("sortOrder")));
            list.sort((a, b) -> {
                int c = String.valueOf(a.get(sortColumn.toString())).compareToIgnoreCase(String.valueOf(b.get(sortColumn.toString())));
                return desc ? -c : c;
            });
        }
        return list;
    }

    /**
     * The monitor's columns plus selectedActionsList (action ids) and selectedObjectsMap (object
     * class to the selected objects: OBJECT_GUID, NAME, DOMAIN_NAME).
     */
    public HashMap getMonitorDetails(Long monitorId) {
        HashMap<String, Object> details = new HashMap<>();
        try {
            // Failures here and below are caught at the end of the method, so the map comes back
            // filled up to the failing step.
            DataObject dataObject = getMonitorDO(monitorId);
            Row monitorRow = dataObject.getRow(MONITOR);
            if (monitorRow == null) {
                // A monitor id with no AUDMonitor row gives an empty map.
                return details;
            }
            for (String column : monitorRow.getColumns()) {
                details.put(column, monitorRow.get(column));
            }
            // A null flag is reported as a custom profile.
            if (details.get("IS_CUSTOM_PROFILE") == null) {
                details.put("IS_CUSTOM_PROFILE", Boolean.TRUE);
            }
            ArrayList<Object> actions = new ArrayList<>();
            for (Iterator<?> it = dataObject.getRows("AUDMonitorActions"); it.hasNext();) {
                actions.add(((Row) it.next()).get("ACTION_ID"));
            }
            details.put("selectedActionsList", actions);
            HashMap<String, ArrayList<HashMap<String, Object>>> objects = new HashMap<>();
            for (Iterator<?> it = dataObject.getRows("AUDMonitorCriteria"); it.hasNext();) {
                Row row = (Row) it.next();
                HashMap<String, Object> object = new HashMap<>();
                object.put("OBJECT_GUID", row.get("OBJECT_GUID"));
                // The GUID is shown as the name when the criteria row has no OBJECT_NAME.
                object.put("NAME", row.get("OBJECT_NAME") != null ? row.get("OBJECT_NAME") : row.get("OBJECT_GUID"));
                // The domain is taken from the monitor row, not from the criteria row.
                object.put("DOMAIN_NAME", monitorRow.get("DOMAIN_NAME"));
                // Objects are grouped by OBJECT_CLASS; a null class becomes a null key, which
                // HashMap allows.
                objects.computeIfAbsent((String) row.get("OBJECT_CLASS"), k -> new ArrayList<>()).add(object);
            }
            details.put("selectedObjectsMap", objects);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read monitor " + monitorId, e);
        }
        return details;
    }

    public Long getMonitorIdForReport(Long auditReportId) {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDMonitorReportMap",
                    new Criteria(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"), auditReportId, 0));
            // Only the first mapping row's MONITOR_ID is returned; the result is null when there
            // is none or the query fails.
            return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue("AUDMonitorReportMap", "MONITOR_ID");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the monitor of report " + auditReportId, e);
            return null;
        }
    }

    /**
     * The query helper for the list methods. Both filters are optional, and when both are given
     * they are joined with AND. With neither, the criteria stay null and every AUDMonitor row is
     * read. An error is logged and leaves the list empty.
     */
    private ArrayList<Row> monitorRows(String domainName, String categoryId) {
        ArrayList<Row> rows = new ArrayList<>();
        try {
            Criteria criteria = domainName == null || domainName.isEmpty() ? null
                    : new Criteria(Column.getColumn(MONITOR, "DOMAIN_NAME"), domainName, 0, false);
            if (categoryId != null) {
                Criteria categoryCriteria = new Criteria(Column.getColumn(MONITOR, "CATEGORY_ID"), Long.valueOf(categoryId), 0);
                criteria = criteria == null ? categoryCriteria : criteria.and(categoryCriteria);
            }
            CommonUtil.getPersistence().get(MONITOR, criteria).getRows(MONITOR).forEachRemaining(r -> rows.add((Row) r));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the monitors of " + domainName, e);
        }
        return rows;
    }

    /**
     * Builds the criteria on a table's own MONITOR_ID column, used for the three tables merged in
     * getMonitorDO.
     */
    private static Criteria criteria(String table, Long monitorId) {
        return new Criteria(Column.getColumn(table, "MONITOR_ID"), monitorId, 0);
    }
}
