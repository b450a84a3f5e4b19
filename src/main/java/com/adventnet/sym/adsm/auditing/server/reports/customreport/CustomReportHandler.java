/*
 * Creates, edits, copies and deletes custom reports and builds the SQL they run. A report's rows
 * live in AUDReports (name, folder, query) and in AUDCustomReports with its sub-module, column and
 * filter maps. Filters travel as a LinkedHashMap from position to field map, either in the form
 * shape made by formCriteriaMap or in the stored-row shape made by getCriteriaMap, and
 * addCriteriaRow writes either shape as filter rows. createReport and updateThisReport store the
 * rows and then call storeQuery, which reloads them, builds the union query through getSQLString
 * and whereClause, and writes it to AUDReports and, through storeView, to the report's view
 * tables. Deletion goes through deleteFromReportsTab, which refuses reports not marked
 * customizable.
 */
package com.adventnet.sym.adsm.auditing.server.reports.customreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom reports: a report built on a module's table (AUDCustomReportSubModule TABLE_NAME) with
 * chosen columns (AUDCustomReportColumnsMapping COLUMN_NAME) and filter conditions
 * (AUDCustomReportFilterMapping: CUSTOM_REPORT_ID, PRIORITY_ID, COLUMN_ID, RELATIONAL_OPERATOR, VALUE,
 * LOGICAL_OPERATOR, CUSTOM_QUERY_CONDITION), stored as an audit report (AUDReports).
 */
public final class CustomReportHandler {

    /**
     * Tables keyed by CUSTOM_REPORT_ID. getDataObject reads them in this order, and
     * deleteFromReportsTab deletes them in reverse, so AUDCustomReports goes last.
     */
    private static final String[] TABLES = {"AUDCustomReports", "AUDCustomReportColumnsMapping", "AUDCustomReportSubModuleMap",
        "AUDCustomReportFilterMapping"};
    private static final String FILTERS = "AUDCustomReportFilterMapping";

    private CustomReportHandler() {
    }

    /** The custom report's rows (report, columns, sub-modules, filters). */
    public static DataObject getDataObject(Long customReportId) throws Exception {
        // The rows of all four tables for the id are merged into one empty data object, so callers
        // can read or diff the report as a whole.
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        for (String table : TABLES) {
            dataObject.merge(CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "CUSTOM_REPORT_ID"), customReportId, 0)));
        }
        return dataObject;
    }

    /** Fills the criteria map (filter index to the filter's columns) from the report's filter rows. */
    public static void getCriteriaMap(LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, DataObject dataObject) throws Exception {
        // A report without filter rows leaves the map unchanged.
        if (!dataObject.containsTable(FILTERS)) {
            return;
        }
        int index = 0;
        // The map keeps the rows' iteration order, whatever the numeric keys are, and whereClause
        // joins the filters in that order.
        for (Iterator<?> it = dataObject.getRows(FILTERS); it.hasNext();) {
            Row row = (Row) it.next();
            HashMap<String, Object> filter = new HashMap<>();
            for (String column : row.getColumns()) {
                filter.put(column, row.get(column));
            }
            Object position = row.get("PRIORITY_ID");
            // Each filter is keyed by its PRIORITY_ID, or by its 0-based place among the rows when
            // that is null. Two rows with the same key leave only the later one's fields, at the
            // earlier one's place. Rows with PRIORITY_ID 1 and 2 give keys 1 and 2.
            criteriaMap.put(position == null ? index : Integer.parseInt(position.toString()), filter);
            index++;
        }
    }

    /** Adds the filters of the criteria map to the report's data object as filter rows. */
    public static void addCriteriaRow(DataObject dataObject, LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap) throws Exception {
        // The report id is read from the data object's AUDCustomReports row, so that row must be
        // present before filters are added.
        Object customReportId = dataObject.getFirstValue("AUDCustomReports", "CUSTOM_REPORT_ID");
        // Old filter rows are removed first, so the map replaces the report's filters rather than
        // adding to them.
        if (dataObject.containsTable(FILTERS)) {
            dataObject.deleteRows(FILTERS, (Criteria) null);
        }
        for (Map.Entry<Integer, HashMap<String, Object>> entry : criteriaMap.entrySet()) {
            Row row = new Row(FILTERS);
            HashMap<String, Object> filter = entry.getValue();
            if (filter.containsKey("columnField")) {
                // A filter from the form (formCriteriaMap) is stored in the table's columns.
                row.set("COLUMN_ID", Long.valueOf(filter.get("columnField").toString()));
                // A filter without relOper is stored with operator 0; the value is parsed as a
                // Long, so it must be numeric.
                row.set("RELATIONAL_OPERATOR", Long.valueOf(String.valueOf(filter.getOrDefault("relOper", "0"))));
                row.set("LOGICAL_OPERATOR", filter.get("logicalOper"));
                row.set("OBJECT_CLASS", filter.get("objectClass"));
                // Object filters store their GUID list as VALUE, and other filters store their
                // names; customValues is only present for object filters.
                row.set("VALUE", filter.containsKey("objectClass") ? filter.get("objectGuidStr") : filter.get("names"));
                row.set("CUSTOM_VALUE", filter.get("customValues"));
                row.set("CUSTOM_QUERY_CONDITION", filter.get("customQueryCondition"));
            } else {
                // A stored-row filter from getCriteriaMap is copied column by column, so every key
                // in it must be a column of the filter table.
                for (Map.Entry<String, Object> value : filter.entrySet()) {
                    row.set(value.getKey(), value.getValue());
                }
            }
            // These are set after the copy, so the report id and position always come from this
            // data object and the map key, not from the filter's own values.
            row.set("CUSTOM_REPORT_ID", customReportId);
            row.set("PRIORITY_ID", entry.getKey());
            dataObject.addRow(row);
        }
    }

    /**
     * The report's query and count query: the chosen columns of the sub-modules' tables (joined by
     * union when there are several), limited to the domain and the filters.
     */
    public static ArrayList getSQLString(Long moduleId, ArrayList selectedSubModules, Integer chartId, String unused, DataObject dataObject,
                                         LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, String domainName, Long viewType) throws Exception {
        // Column names come from the report's column rows, each taken once, in row order; with
        // none, the query selects every column.
        ArrayList<String> columns = new ArrayList<>();
        if (dataObject.containsTable("AUDCustomReportColumnsMapping")) {
            for (Iterator<?> it = dataObject.getRows("AUDCustomReportColumnsMapping"); it.hasNext();) {
                Object column = ((Row) it.next()).get("COLUMN_NAME");
                if (column != null && !columns.contains(column.toString())) {
                    columns.add(column.toString());
                }
            }
        }
        String select = columns.isEmpty() ? "*" : String.join(", ", columns);
        StringBuilder sql = new StringBuilder();
        StringBuilder count = new StringBuilder();
        // Each sub-module adds one SELECT to the query and one COUNT(*) term to the count; a
        // sub-module without a row is skipped. With tables A and B, the count query is SELECT
        // (SELECT COUNT(*) FROM ${TABLE:A} WHERE …) + (SELECT COUNT(*) FROM ${TABLE:B} WHERE …).
        for (Object subModule : selectedSubModules) {
            DataObject subModuleDO = CommonUtil.getPersistence().get("AUDCustomReportSubModule",
                    new Criteria(Column.getColumn("AUDCustomReportSubModule", "SUB_MODULE_ID"), subModule, 0));
            if (subModuleDO.isEmpty()) {
                continue;
            }
            String table = (String) subModuleDO.getFirstValue("AUDCustomReportSubModule", "TABLE_NAME");
            // The where clause is built per table, since the domain column it tests depends on the
            // table.
            String where = whereClause(criteriaMap, domainName, table);
            if (sql.length() > 0) {
                sql.append(" UNION ALL ");
                count.append(" + ");
            }
            sql.append("SELECT ").append(select).append(" FROM ${TABLE:").append(table).append("} WHERE ").append(where);
            count.append("(SELECT COUNT(*) FROM ${TABLE:").append(table).append("} WHERE ").append(where).append(')');
        }
        ArrayList<String> result = new ArrayList<>();
        result.add(sql.toString());
        // The list always has two entries, the query first and the count query second; with no
        // usable sub-modules, both are empty strings.
        result.add(count.length() == 0 ? "" : "SELECT " + count);
        return result;
    }

    /** The report's domain (by the table's domain column, as the report views name it) and its filters, joined by their logical operators. */
    private static String whereClause(LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, String domainName, String table) throws Exception {
        TableDefinition definition = MetaDataUtil.getTableDefinitionByName(table);
        // A table with a DOMAIN column is tested against both placeholders, flat name first, and
        // one with ACCOUNT_DOMAIN against both, DNS name first. Otherwise DOMAIN_NAME is tested
        // against the given name with its quotes doubled, so a'b becomes 'a''b' and a null name
        // becomes ''.
        StringBuilder where = new StringBuilder(definition != null && definition.getColumnDefinitionByName("DOMAIN") != null
                ? "(DOMAIN='${domainFlatName}' OR DOMAIN='${domainDNSName}')"
                : definition != null && definition.getColumnDefinitionByName("ACCOUNT_DOMAIN") != null
                ? "(ACCOUNT_DOMAIN='${domainDNSName}' OR ACCOUNT_DOMAIN='${domainFlatName}')"
                : "DOMAIN_NAME = '" + (domainName == null ? "" : domainName.replace("'", "''")) + "'");
        if (criteriaMap == null) {
            return where.toString();
        }
        StringBuilder filters = new StringBuilder();
        // Filters are tried in this order: a non-blank CUSTOM_QUERY_CONDITION is used as written,
        // then a stored row with COLUMN_ID and RELATIONAL_OPERATOR, then a COLUMN_NAME, VALUE and
        // OPERATOR triple. A filter that matches none of these is left out.
        for (HashMap<String, Object> filter : criteriaMap.values()) {
            Object custom = filter.get("CUSTOM_QUERY_CONDITION");
            String condition;
            if (custom != null && !custom.toString().trim().isEmpty()) {
                condition = custom.toString();
            } else if (filter.get("COLUMN_ID") != null && filter.get("RELATIONAL_OPERATOR") != null) {
                // A stored filter row: the column by id, built as the report columns' type asks.
                condition = storedCondition(filter);
                // A stored filter whose column cannot be resolved or built gives no condition and
                // is dropped, instead of failing the whole query.
                if (condition == null || condition.isEmpty()) {
                    continue;
                }
            } else if (filter.get("COLUMN_NAME") != null) {
                String value = String.valueOf(filter.get("VALUE")).replace("'", "''");
                String operator = filter.get("OPERATOR") == null ? "=" : filter.get("OPERATOR").toString();
                // Without OPERATOR the test is equality. like, in any case, becomes a contains
                // match, so VALUE ab gives LIKE '%ab%'. Quotes in VALUE are doubled.
                condition = filter.get("COLUMN_NAME") + ("like".equalsIgnoreCase(operator) ? " LIKE '%" + value + "%'" : " " + operator + " '" + value + "'");
            } else {
                continue;
            }
            // The first kept filter's logical operator is never used; each later one joins its
            // filter to the one before. Two filters give where AND ((f1) OR (f2)) when the second
            // one's operator is OR.
            if (filters.length() > 0) {
                filters.append(' ').append(logicalWord(filter.get("LOGICAL_OPERATOR"))).append(' ');
            }
            filters.append('(').append(condition).append(')');
        }
        return filters.length() == 0 ? where.toString() : where + " AND (" + filters + ")";
    }

    /**
     * The word that joins a filter to the one before it: the page's logical operator code
     * (ActionConstants.LOGIC_OPERATORS) as its LOGIC_OPERATOR_STRINGS word, else as stored; none, AND.
     */
    private static String logicalWord(Object logical) {
        // Codes are matched by their text, so a stored Long, an Integer or a string with the same
        // digits all match.
        for (int i = 0; i < ActionConstants.LOGIC_OPERATORS.length; i++) {
            if (String.valueOf(ActionConstants.LOGIC_OPERATORS[i]).equals(String.valueOf(logical))) {
                return ActionConstants.LOGIC_OPERATOR_STRINGS[i];
            }
        }
        // An unknown operator is used as its own text, so a stored OR stays OR.
        return logical == null ? "AND" : logical.toString();
    }

    /**
     * The condition of a stored filter (COLUMN_ID, RELATIONAL_OPERATOR, VALUE) through the
     * report's value builders: numbers (COLUMN_DATA_TYPE 1002, the numeric operator group) by
     * formNumericValues, others by formStringValues; null when the column is unknown.
     */
    private static String storedCondition(HashMap<String, Object> filter) {
        try {
            // An empty column lookup returns null. Any failure, such as a non-numeric operator or
            // data type, is caught below and also gives null, which whereClause drops.
            DataObject columnDO = CommonUtil.getPersistence().get("AUDReportColumns",
                    new Criteria(Column.getColumn("AUDReportColumns", "COLUMN_ID"), filter.get("COLUMN_ID"), 0));
            if (columnDO.isEmpty()) {
                return null;
            }
            Row column = columnDO.getFirstRow("AUDReportColumns");
            String columnName = (String) column.get("COLUMN_NAME");
            int relOper = Integer.parseInt(filter.get("RELATIONAL_OPERATOR").toString());
            String value = filter.get("VALUE") == null ? "" : filter.get("VALUE").toString();
            Object type = column.get("COLUMN_DATA_TYPE");
            // A column without a data type is built as a string column.
            int dataType = type == null ? 1001 : Integer.parseInt(type.toString());
            return dataType == 1002 ? CustomReportUtil.formNumericValues(relOper, value, columnName)
                    : CustomReportUtil.formStringValues(relOper, value, columnName, false);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the report's query into its AUDReports row of the data object. */
    public static void updateQueryDetails(DataObject customDO, DataObject reportDO, ArrayList sqlStringList, Integer chartId, Long viewType)
            throws Exception {
        // Only the first entry, the query, is written, and only into the data object; the caller
        // stores it, and the count query is not kept.
        Row report = customDO.getFirstRow("AUDReports");
        if (report != null && !sqlStringList.isEmpty()) {
            report.set("SQL_STRING", sqlStringList.get(0));
            customDO.updateRow(report);
        }
    }

    /** Copies the schedule's row of the table for the new schedule (the copy gets its SCHEDULE_ID). */
    public static void setScheduleRowDetails(String tableName, DataObject dataObject, Row oldRow, Row scheduleRow) throws Exception {
        Row row = new Row(tableName);
        for (String column : oldRow.getColumns()) {
            // Null columns are not set on the copy, so only the old row's filled values are
            // carried over.
            if (oldRow.get(column) != null) {
                row.set(column, oldRow.get(column));
            }
        }
        // Set after the copy, so the copy belongs to the new schedule rather than the old one; the
        // row is only added to the data object, not stored.
        row.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        dataObject.addRow(row);
    }

    /** Removes the custom report and its audit report; false when that failed or the report is a shipped one (not customizable). */
    public static boolean deleteFromReportsTab(Long auditReportId, String domainName) {
        try {
            // Anything other than Boolean TRUE, including a null flag or a missing AUDReports row,
            // returns false before any delete is made.
            if (!Boolean.TRUE.equals(CommonUtil.getPersistence().get("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"),
                    auditReportId, 0)).getFirstValue("AUDReports", "IS_CUSTOMIZABLE"))) {
                return false;
            }
            DataObject custom = CommonUtil.getPersistence().get("AUDCustomReports",
                    new Criteria(Column.getColumn("AUDCustomReports", "AUDIT_REPORT_ID"), auditReportId, 0));
            for (Iterator<?> it = custom.getRows("AUDCustomReports"); it.hasNext();) {
                Object customReportId = ((Row) it.next()).get("CUSTOM_REPORT_ID");
                // The reverse TABLES order removes the filter, sub-module and column rows before
                // the AUDCustomReports row they belong to.
                for (int i = TABLES.length - 1; i >= 0; i--) {
                    CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(TABLES[i], "CUSTOM_REPORT_ID"), customReportId, 0));
                }
            }
            // The view mapping and then the audit report itself are deleted last.
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), auditReportId, 0));
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), auditReportId, 0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The filters of a report or alert profile form as the criteria map that addCriteriaRow
     * stores: position (from 1) to columnField, relOper, logicalOper, names or (object filters)
     * objectClass, objectGuidStr and customValues, and customQueryCondition. The form sends the
     * filters in data's filterList in the shape they are shown (columnId, relOperator, logOperator,
     * value, objectClass, objectGuid, customValues, customQueryCondition). A filter sent without
     * its custom query condition keeps the one stored at the same position for the id
     * (idColumn = id in tableName); ids below 0 (a new report) have none.
     */
    public static LinkedHashMap<Integer, HashMap<String, Object>> formCriteriaMap(String tableName, String idColumn, long id, JSONObject data) throws Exception {
        LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap = new LinkedHashMap<>();
        // No data, or an empty or missing filterList, gives an empty map.
        JSONArray filters = data == null ? null : data.optJSONArray("filterList");
        if (filters == null || filters.length() == 0) {
            return criteriaMap;
        }
        HashMap<Integer, Object> storedConditions = new HashMap<>();
        // Stored conditions are keyed by PRIORITY_ID, so a kept condition follows the position,
        // not the filter. Reordering filters on the form moves a kept condition to whichever
        // filter now has that position.
        if (id >= 0) {
            DataObject stored = CommonUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, idColumn), id, 0));
            for (Iterator<?> it = stored.getRows(tableName); it.hasNext();) {
                Row row = (Row) it.next();
                Object position = row.get("PRIORITY_ID");
                if (position != null && row.get("CUSTOM_QUERY_CONDITION") != null) {
                    storedConditions.put(Integer.valueOf(position.toString()), row.get("CUSTOM_QUERY_CONDITION"));
                }
            }
        }
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.optJSONObject(i);
            // Entries without columnId are skipped without taking a position, so positions stay
            // dense: [{columnId:5}, {}, {columnId:7}] gives positions 1 and 2.
            if (filter == null || !filter.has("columnId")) {
                continue;
            }
            int position = criteriaMap.size() + 1;
            HashMap<String, Object> details = new HashMap<>();
            details.put("columnField", filter.get("columnId").toString());
            // relOper defaults to 0 and logicalOper to AND when the form sends none.
            details.put("relOper", filter.opt("relOperator") == null ? "0" : filter.get("relOperator").toString());
            details.put("logicalOper", filter.optString("logOperator", "AND"));
            String objectClass = filter.optString("objectClass", "");
            // An empty objectClass or - marks a plain value filter, whose values go to names. Any
            // other class makes an object filter with its GUIDs and, when sent, its custom values.
            if (!objectClass.isEmpty() && !"-".equals(objectClass)) {
                details.put("objectClass", objectClass);
                details.put("objectGuidStr", joined(filter.opt("objectGuid")));
                JSONArray customValues = filter.optJSONArray("customValues");
                if (customValues != null && customValues.length() > 0) {
                    details.put("customValues", joined(customValues));
                }
            } else {
                details.put("names", joined(filter.opt("value")));
            }
            Object condition = filter.opt("customQueryCondition");
            // An empty or missing condition falls back to the one stored at the same position;
            // when neither exists, the key is left out.
            if (condition == null || condition.toString().isEmpty()) {
                condition = storedConditions.get(position);
            }
            if (condition != null) {
                details.put("customQueryCondition", condition.toString());
            }
            criteriaMap.put(position, details);
        }
        return criteriaMap;
    }

    /** Values joined by ";" (the stored list form); a plain value as its text, null as "". */
    static String joined(Object value) {
        // JSONObject.NULL is handled like null, so a JSON null value gives an empty string, not
        // the text null.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            JSONArray array = (JSONArray) value;
            // Elements are joined in array order with no trimming: [a, b] gives a;b, and an empty
            // array gives an empty string.
            for (int i = 0; i < array.length(); i++) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(array.get(i));
            }
            return sb.toString();
        }
        return value.toString();
    }

    /**
     * Stores a new custom report from the form's report data: its audit report (AUDReports: name,
     * description, folder), the custom report (module, type, chart, domain, privacy, owner, default
     * period), its sub-modules, chosen columns and filters, and the report query. Returns the
     * custom report's rows as stored.
     */
    public static DataObject createReport(JSONObject reportData, LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, Long loginId) throws Exception {
        DataObject reportDO = CommonUtil.getPersistence().constructDataObject();
        Row report = new Row("AUDReports");
        report.set("AUDIT_REPORT_NAME", reportData.optString("reportName"));
        report.set("TITLE", reportData.optString("reportName"));
        report.set("DESCRIPTION", reportData.optString("description"));
        if (reportData.has("selectedFolder")) {
            // selectedFolder must be numeric; otherwise getLong throws before anything is stored.
            report.set("REPORT_CATEGORY_ID", reportData.getLong("selectedFolder"));
        }
        report.set("LOGIN_ID", loginId);
        // A custom report (IS_CUSTOMIZABLE: its domain is its AUDCustomReports row's, the custom reports folder action opens it);
        // the report pages read its kind (report or matrix), its display (table, graph or both), its single-domain input and its
        // type (1, the event reports').
        report.set("IS_CUSTOMIZABLE", true);
        // reportTypeId defaults to 1. It picks the tile, and together with the chart type it picks
        // the display type; the chart type must be numeric text and is sent as -1 when missing.
        long reportTypeId = reportData.optLong("reportTypeId", 1L);
        report.set("TILE_NAME", CustomReportUtil.getTileType(reportTypeId));
        report.set("DISPLAY_TYPE", CustomReportUtil.getDisplayType(reportTypeId, Integer.valueOf(reportData.optString("selectedChartType", "-1"))));
        report.set("REPORT_CATEGORY_TYPE", 1);
        report.set("DOMAIN_DISPLAY_TYPE", "single");
        report.set("IS_INPUT_NEEDED", true);
        report.set("LICENSE_TYPE", 1);
        report.set("REPORT_TYPE", 1);
        reportDO.addRow(report);
        // The audit report is stored first, because the AUDCustomReports row needs its
        // AUDIT_REPORT_ID, which is read from what add returns.
        reportDO = CommonUtil.getPersistence().add(reportDO);
        Object auditReportId = reportDO.getFirstValue("AUDReports", "AUDIT_REPORT_ID");

        DataObject customDO = CommonUtil.getPersistence().constructDataObject();
        Row custom = new Row("AUDCustomReports");
        custom.set("AUDIT_REPORT_ID", auditReportId);
        custom.set("LOGIN_ID", loginId);
        customDO.addRow(custom);
        setReportColumns(custom, reportData);
        // The custom row is stored on its own to get the CUSTOM_REPORT_ID that the map rows below
        // need.
        customDO = CommonUtil.getPersistence().add(customDO);
        custom = customDO.getFirstRow("AUDCustomReports");
        Object customReportId = custom.get("CUSTOM_REPORT_ID");

        DataObject partsDO = CommonUtil.getPersistence().constructDataObject();
        // The stored custom row is merged in so that addCriteriaRow can read CUSTOM_REPORT_ID from
        // it. It is not added again, since only the three map tables are copied to toAdd below.
        partsDO.merge(customDO);
        for (Object subModule : list(reportData.optJSONArray("selectedSubModules"))) {
            Row row = new Row("AUDCustomReportSubModuleMap");
            row.set("CUSTOM_REPORT_ID", customReportId);
            row.set("SUB_MODULE_ID", Long.valueOf(subModule.toString()));
            partsDO.addRow(row);
        }
        addColumnRows(partsDO, customReportId, reportData.optJSONArray("selectedColumns"));
        addCriteriaRow(partsDO, criteriaMap);
        DataObject toAdd = CommonUtil.getPersistence().constructDataObject();
        for (String table : new String[] {"AUDCustomReportSubModuleMap", "AUDCustomReportColumnsMapping", FILTERS}) {
            if (partsDO.containsTable(table)) {
                for (Iterator<?> it = partsDO.getRows(table); it.hasNext();) {
                    toAdd.addRow((Row) it.next());
                }
            }
        }
        // With no sub-modules, columns or filters, nothing more is stored here.
        if (!toAdd.isEmpty()) {
            CommonUtil.getPersistence().add(toAdd);
        }
        // The report is read back from the database, so the query is built from the stored rows,
        // ids included, not from the rows built here.
        DataObject stored = getDataObject(Long.valueOf(customReportId.toString()));
        storeQuery(stored, Long.valueOf(auditReportId.toString()));
        return stored;
    }

    /** Applies the form's privacy, period and chosen columns to the report's rows (not stored). */
    public static void applyForm(DataObject dataObject, JSONObject reportData, Long loginId) throws Exception {
        Row custom = dataObject.getFirstRow("AUDCustomReports");
        if (custom == null) {
            return;
        }
        // Fields the form leaves out keep their current values, except IS_PUBLIC and
        // DEFAULT_REPORT_PERIOD, which setReportColumns always sets.
        setReportColumns(custom, reportData);
        dataObject.updateRow(custom);
        JSONArray columns = reportData.optJSONArray("selectedColumns");
        // Without selectedColumns the column rows are kept; with it, even when empty, they are
        // replaced.
        if (columns != null) {
            if (dataObject.containsTable("AUDCustomReportColumnsMapping")) {
                dataObject.deleteRows("AUDCustomReportColumnsMapping", (Criteria) null);
            }
            addColumnRows(dataObject, custom.get("CUSTOM_REPORT_ID"), columns);
        }
    }

    /**
     * Stores the changed report: module, sub-modules, type, chart, domain and filters on the rows
     * built from the form (dataObject, compared with the stored oldDO), the audit report's name and
     * description, and its query again.
     */
    public static void updateThisReport(long customReportId, DataObject oldDO, long moduleId, ArrayList<Object> selectedSubModules, int chartType,
            long auditReportId, DataObject dataObject, LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, String domainName,
            long reportTypeId, String reportName, String description) throws Exception {
        Row custom = dataObject.getFirstRow("AUDCustomReports");
        custom.set("MODULE_ID", moduleId);
        custom.set("REPORT_VIEW", reportTypeId);
        // A chart type of 0 or less clears CHART_ID; a null or empty domain keeps the stored one.
        custom.set("CHART_ID", chartType > 0 ? chartType : null);
        if (domainName != null && !domainName.isEmpty()) {
            custom.set("DOMAIN_NAME", domainName);
        }
        dataObject.updateRow(custom);
        if (dataObject.containsTable("AUDCustomReportSubModuleMap")) {
            dataObject.deleteRows("AUDCustomReportSubModuleMap", (Criteria) null);
        }
        for (Object subModule : selectedSubModules) {
            Row row = new Row("AUDCustomReportSubModuleMap");
            row.set("CUSTOM_REPORT_ID", customReportId);
            row.set("SUB_MODULE_ID", Long.valueOf(subModule.toString()));
            dataObject.addRow(row);
        }
        addCriteriaRow(dataObject, criteriaMap);
        // oldDO must be the report as stored before the edits, because only the differences
        // between it and dataObject are written.
        CommonUtil.getPersistence().update(oldDO.diff(dataObject));

        DataObject reportDO = CommonUtil.getPersistence().get("AUDReports",
                new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), auditReportId, 0));
        if (!reportDO.isEmpty()) {
            Row report = reportDO.getFirstRow("AUDReports");
            report.set("AUDIT_REPORT_NAME", reportName);
            report.set("TITLE", reportName);
            report.set("DESCRIPTION", description);
            reportDO.updateRow(report);
            CommonUtil.getPersistence().update(reportDO);
        }
        // Runs after the update and reads the rows again, so the query reflects what was just
        // stored.
        storeQuery(getDataObject(customReportId), auditReportId);
    }

    /** Deletes the custom report with its audit report; fails when that could not be done. */
    public static void deleteReports(Long customReportId, String domainName) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get("AUDCustomReports",
                new Criteria(Column.getColumn("AUDCustomReports", "CUSTOM_REPORT_ID"), customReportId, 0));
        // A missing report raises IllegalArgumentException; a shipped report or a failed delete
        // raises IllegalStateException.
        if (dataObject.isEmpty()) {
            throw new IllegalArgumentException("No custom report " + customReportId);
        }
        Long auditReportId = Long.valueOf(dataObject.getFirstValue("AUDCustomReports", "AUDIT_REPORT_ID").toString());
        if (!deleteFromReportsTab(auditReportId, domainName)) {
            throw new IllegalStateException("Unable to delete custom report " + customReportId);
        }
    }

    /** Stores a copy of the report under the new name, in the new domain when domainChanged. */
    public static void copyCustomReport(Long customReportId, String newName, String newDomainName, Boolean domainChanged, String domainName,
            com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle rb) throws Exception {
        DataObject source = getDataObject(customReportId);
        Row custom = source.getFirstRow("AUDCustomReports");
        if (custom == null) {
            throw new IllegalArgumentException("No custom report " + customReportId);
        }
        JSONObject reportData = new JSONObject();
        reportData.put("reportName", newName);
        // The domain is the new one only when domainChanged is TRUE; otherwise it is the stored
        // report's domain, or the given domainName when none is stored.
        reportData.put("domainName", Boolean.TRUE.equals(domainChanged) ? newDomainName : (custom.get("DOMAIN_NAME") != null ? custom.get("DOMAIN_NAME") : domainName));
        reportData.put("selectedModuleId", custom.get("MODULE_ID"));
        reportData.put("reportTypeId", custom.get("REPORT_VIEW"));
        if (custom.get("CHART_ID") != null) {
            reportData.put("selectedChartType", custom.get("CHART_ID").toString());
        }
        // Only an explicit FALSE makes the copy private; a null flag copies as public.
        reportData.put("reportPrivacy", Boolean.FALSE.equals(custom.get("IS_PUBLIC")) ? "private" : "public");
        if (custom.get("DEFAULT_REPORT_PERIOD") != null) {
            reportData.put("selectedDateLabel", custom.get("DEFAULT_REPORT_PERIOD"));
        }
        DataObject reportDO = CommonUtil.getPersistence().get("AUDReports",
                new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), custom.get("AUDIT_REPORT_ID"), 0));
        if (!reportDO.isEmpty()) {
            Row report = reportDO.getFirstRow("AUDReports");
            reportData.put("description", report.get("DESCRIPTION") == null ? "" : report.get("DESCRIPTION"));
            if (report.get("REPORT_CATEGORY_ID") != null) {
                reportData.put("selectedFolder", report.get("REPORT_CATEGORY_ID"));
            }
        }
        JSONArray subModules = new JSONArray();
        if (source.containsTable("AUDCustomReportSubModuleMap")) {
            for (Iterator<?> it = source.getRows("AUDCustomReportSubModuleMap"); it.hasNext();) {
                subModules.put(((Row) it.next()).get("SUB_MODULE_ID"));
            }
        }
        reportData.put("selectedSubModules", subModules);
        JSONArray columns = new JSONArray();
        if (source.containsTable("AUDCustomReportColumnsMapping")) {
            for (Iterator<?> it = source.getRows("AUDCustomReportColumnsMapping"); it.hasNext();) {
                // Column ids are passed as plain values, a form that addColumnRows accepts
                // alongside column objects.
                columns.put(((Row) it.next()).get("COLUMN_ID"));
            }
        }
        reportData.put("selectedColumns", columns);
        LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap = new LinkedHashMap<>();
        // The filters come in the stored-row shape, so addCriteriaRow copies them column by
        // column, with their positions as keys.
        getCriteriaMap(criteriaMap, source);
        for (HashMap<String, Object> filter : criteriaMap.values()) {
            // The source's ids are dropped so the copy's filter rows do not carry them;
            // addCriteriaRow sets the new report's CUSTOM_REPORT_ID.
            filter.remove("CUSTOM_REPORT_ID");
            filter.remove("FILTER_ID");
        }
        Object loginId = custom.get("LOGIN_ID");
        // A LOGIN_ID that is not a Long is passed as null.
        createReport(reportData, criteriaMap, loginId instanceof Long ? (Long) loginId : null);
    }

    private static void setReportColumns(Row custom, JSONObject reportData) {
        // Module and type are set only when the form sends them. A chart of -1 or empty leaves
        // CHART_ID as it is, and an empty domain leaves DOMAIN_NAME as it is.
        if (reportData.has("selectedModuleId")) {
            custom.set("MODULE_ID", reportData.getLong("selectedModuleId"));
        }
        if (reportData.has("reportTypeId")) {
            custom.set("REPORT_VIEW", reportData.getLong("reportTypeId"));
        }
        String chart = reportData.optString("selectedChartType", "-1");
        if (!chart.isEmpty() && !"-1".equals(chart)) {
            custom.set("CHART_ID", Integer.valueOf(chart));
        }
        if (!reportData.optString("domainName").isEmpty()) {
            custom.set("DOMAIN_NAME", reportData.optString("domainName"));
        }
        // IS_PUBLIC and DEFAULT_REPORT_PERIOD are always written: the report is public unless the
        // privacy is private in any case, and a fixed default period label is used when none is
        // sent.
        custom.set("IS_PUBLIC", !"private".equalsIgnoreCase(reportData.optString("reportPrivacy", "public")));
        custom.set("DEFAULT_REPORT_PERIOD", reportData.optString("selectedDateLabel", "twfourhours"));
    }

    /** Column rows (COLUMN_ID, COLUMN_NAME, COLUMN_INDEX) for the chosen column ids or column objects. */
    private static void addColumnRows(DataObject dataObject, Object customReportId, JSONArray columns) throws Exception {
        if (columns == null) {
            return;
        }
        for (int i = 0; i < columns.length(); i++) {
            Object entry = columns.get(i);
            // A column object gives its COLUMN_ID, or else its value; any other entry is taken as
            // the id itself.
            Object id = entry instanceof JSONObject ? ((JSONObject) entry).opt("COLUMN_ID") != null ? ((JSONObject) entry).opt("COLUMN_ID")
                    : ((JSONObject) entry).opt("value") : entry;
            if (id == null) {
                continue;
            }
            // The id must be a number or numeric text; anything else throws and stops the report's
            // store.
            Long columnId = Long.valueOf(id.toString());
            DataObject columnDO = CommonUtil.getPersistence().get("AUDReportColumns",
                    new Criteria(Column.getColumn("AUDReportColumns", "COLUMN_ID"), columnId, 0));
            Row row = new Row("AUDCustomReportColumnsMapping");
            row.set("CUSTOM_REPORT_ID", customReportId);
            row.set("COLUMN_ID", columnId);
            // COLUMN_NAME is null when no AUDReportColumns row has that id, and getSQLString then
            // leaves the column out.
            row.set("COLUMN_NAME", columnDO.isEmpty() ? null : columnDO.getFirstValue("AUDReportColumns", "COLUMN_NAME"));
            // COLUMN_INDEX is the array position, so skipped entries leave gaps: [5, {}, 7] gives
            // indexes 0 and 2.
            row.set("COLUMN_INDEX", i);
            dataObject.addRow(row);
        }
    }

    /** Builds the report's query from its stored rows and writes it to its AUDReports row. */
    private static void storeQuery(DataObject customDO, Long auditReportId) throws Exception {
        Row custom = customDO.getFirstRow("AUDCustomReports");
        if (custom == null) {
            return;
        }
        ArrayList<Object> subModules = new ArrayList<>();
        if (customDO.containsTable("AUDCustomReportSubModuleMap")) {
            for (Iterator<?> it = customDO.getRows("AUDCustomReportSubModuleMap"); it.hasNext();) {
                subModules.add(((Row) it.next()).get("SUB_MODULE_ID"));
            }
        }
        LinkedHashMap<Integer, HashMap<String, Object>> stored = new LinkedHashMap<>();
        // The query is built from stored filter rows, so whereClause takes its stored-row
        // branches.
        getCriteriaMap(stored, customDO);
        Object chart = custom.get("CHART_ID");
        // MODULE_ID and REPORT_VIEW must be stored as Long values for these casts.
        ArrayList sql = getSQLString((Long) custom.get("MODULE_ID"), subModules, chart == null ? null : Integer.valueOf(chart.toString()), "",
                customDO, stored, (String) custom.get("DOMAIN_NAME"), (Long) custom.get("REPORT_VIEW"));
        DataObject reportDO = CommonUtil.getPersistence().get("AUDReports",
                new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), auditReportId, 0));
        // Without an AUDReports row, neither the query nor the view is written.
        if (!reportDO.isEmpty() && !sql.isEmpty()) {
            Row report = reportDO.getFirstRow("AUDReports");
            report.set("SQL_STRING", sql.get(0));
            reportDO.updateRow(report);
            CommonUtil.getPersistence().update(reportDO);
            storeView(customDO, report, subModules, stored, (String) custom.get("DOMAIN_NAME"));
        }
    }

    /**
     * The report's view, which the report pages run: created with the report (its SQL a union over the sub-modules' tables of
     * the report's domain and period, as the shipped reports' views, and the period input), its union parts and columns
     * written again on each store.
     */
    private static void storeView(DataObject customDO, Row report, ArrayList<Object> subModules, LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap,
            String domainName) throws Exception {
        Object auditReportId = report.get("AUDIT_REPORT_ID");
        DataObject mapping = CommonUtil.getPersistence().get("AUDReportCVMapping", new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), auditReportId, 0));
        ArrayList<Row> columns = new ArrayList<>();
        if (customDO.containsTable("AUDCustomReportColumnsMapping")) {
            for (Iterator<?> it = customDO.getRows("AUDCustomReportColumnsMapping"); it.hasNext();) {
                Row column = (Row) it.next();
                DataObject columnDO = CommonUtil.getPersistence().get("AUDReportColumns", new Criteria(Column.getColumn("AUDReportColumns", "COLUMN_ID"), column.get("COLUMN_ID"), 0));
                if (!columnDO.isEmpty()) {
                    columns.add(columnDO.getFirstRow("AUDReportColumns"));
                }
            }
        }
        Object cvId;
        // The first store creates the view: its config row (for its CV_ID), the outer query
        // template over the union, the report-to-view mapping, the table settings and the period
        // input. Later stores reuse the mapping's CV_ID and leave these rows unchanged, the view
        // name and period input included.
        if (mapping.isEmpty()) {
            DataObject cvDO = CommonUtil.getPersistence().constructDataObject();
            Row cv = new Row("AUDCVConfig");
            cv.set("CV_NAME", report.get("AUDIT_REPORT_NAME"));
            cvDO.addRow(cv);
            cvId = CommonUtil.getPersistence().add(cvDO).getFirstValue("AUDCVConfig", "CV_ID");
            DataObject viewDO = CommonUtil.getPersistence().constructDataObject();
            Row query = new Row("AUDSQLQuery");
            query.set("CV_ID", cvId);
            query.set("SQL_STRING", "SELECT ${COLUMNS} FROM (${UNION_QUERY}) a ${ORDER_BY} ${LIMIT}");
            query.set("COUNT_SQL_STRING", "SELECT COUNT(*) AS adapcount ${COLUMNS} FROM (${UNION_COUNT_QUERY}) a ${GROUP_BY} ${ORDER_BY} ${LIMIT}");
            query.set("UNION_USED", true);
            viewDO.addRow(query);
            Row map = new Row("AUDReportCVMapping");
            map.set("AUDIT_REPORT_ID", auditReportId);
            map.set("CV_ID", cvId);
            viewDO.addRow(map);
            Row table = new Row("AUDTableViewConfig");
            table.set("CV_ID", cvId);
            // The table sorts newest first on the first chosen column, or on TIME_GENERATED when
            // the report has none, with 25 rows a page.
            table.set("SORTCOLUMN", columns.isEmpty() ? "TIME_GENERATED" : columns.get(0).get("COLUMN_NAME"));
            table.set("SORTORDER", "DESC");
            table.set("PAGELENGTH", 25);
            viewDO.addRow(table);
            Row period = new Row("AUDReportElementMap");
            period.set("AUDIT_REPORT_ID", auditReportId);
            period.set("ELEMENT_ID", DBObjectUtil.getUVHValues("AudElement", "AudElement:element_id:10001"));
            period.set("PRIORITY_ID", 1L);
            period.set("IS_SCHEDULER_INPUT", false);
            // The period input starts with the report's DEFAULT_REPORT_PERIOD.
            period.set("INPUT_VALUE", customDO.getFirstValue("AUDCustomReports", "DEFAULT_REPORT_PERIOD"));
            viewDO.addRow(period);
            CommonUtil.getPersistence().add(viewDO);
        } else {
            cvId = mapping.getFirstValue("AUDReportCVMapping", "CV_ID");
        }
        Object queryId = CommonUtil.getPersistence().get("AUDSQLQuery", new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"), cvId, 0)).getFirstValue("AUDSQLQuery", "QUERY_ID");
        // The union parts and column settings are rebuilt on every store: the old ones are deleted
        // by the query's and the view's ids and added again below.
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDUnionQuery", "QUERY_ID"), queryId, 0));
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0));
        DataObject partsDO = CommonUtil.getPersistence().constructDataObject();
        for (Object subModule : subModules) {
            Object table = CommonUtil.getPersistence().get("AUDCustomReportSubModule", new Criteria(Column.getColumn("AUDCustomReportSubModule", "SUB_MODULE_ID"), subModule, 0))
                    .getFirstValue("AUDCustomReportSubModule", "TABLE_NAME");
            // Each part adds the time range and the view's search placeholder to the report's
            // where clause, so the two SELECTs share one filter.
            String part = " FROM ${TABLE:" + table + "} WHERE " + whereClause(criteriaMap, domainName, (String) table)
                    + " AND TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA}";
            Row union = new Row("AUDUnionQuery");
            union.set("QUERY_ID", queryId);
            union.set("UNION_QUERY", "SELECT ${COLUMNS}" + part);
            // The count part selects a constant per row, so the outer COUNT(*) over the union
            // counts matching rows across all tables.
            union.set("UNION_COUNT_QUERY", "SELECT 1 AS adaprow" + part);
            partsDO.addRow(union);
        }
        // Column settings are numbered from 1 in the order the column rows were read. Columns
        // missing from AUDReportColumns are already left out, so the numbers have no gaps.
        for (int i = 0; i < columns.size(); i++) {
            Row column = new Row("AUDColumnConfiguration");
            column.set("CV_ID", cvId);
            column.set("COLUMNALIAS", columns.get(i).get("COLUMN_NAME"));
            column.set("DISPLAYNAME", columns.get(i).get("COLUMN_DISPLAY_NAME"));
            column.set("VIEWNAME", "isData");
            column.set("COLUMNINDEX", i + 1);
            column.set("DEFAULTCOLUMNINDEX", i + 1);
            column.set("DATE_FORMAT", columns.get(i).get("DATE_FORMAT"));
            partsDO.addRow(column);
        }
        CommonUtil.getPersistence().add(partsDO);
    }

    /**
     * A null array gives an empty list, so callers can loop without a check.
     */
    private static ArrayList<Object> list(JSONArray array) {
        ArrayList<Object> values = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.get(i));
            }
        }
        return values;
    }
}
