package com.adventnet.sym.adsm.auditing.server.reports.customreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom reports: a report built on a module's table (AUDCustomReportSubModule TABLE_NAME) with
 * chosen columns (AUDCustomReportColumnsMapping COLUMN_NAME) and filter conditions
 * (AUDCustomReportFilterMapping: CUSTOM_REPORT_ID, FILTER_INDEX, COLUMN_NAME, OPERATOR, VALUE,
 * LOGICAL_OPERATOR, CUSTOM_QUERY_CONDITION), stored as an audit report (AUDReports).
 */
public final class CustomReportHandler {

    private static final String[] TABLES = {"AUDCustomReports", "AUDCustomReportColumnsMapping", "AUDCustomReportSubModuleMap",
        "AUDCustomReportFilterMapping"};
    private static final String FILTERS = "AUDCustomReportFilterMapping";

    private CustomReportHandler() {
    }

    /** The custom report's rows (report, columns, sub-modules, filters). */
    public static DataObject getDataObject(Long customReportId) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        for (String table : TABLES) {
            dataObject.merge(CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "CUSTOM_REPORT_ID"), customReportId, 0)));
        }
        return dataObject;
    }

    /** Fills the criteria map (filter index to the filter's columns) from the report's filter rows. */
    public static void getCriteriaMap(LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, DataObject dataObject) throws Exception {
        if (!dataObject.containsTable(FILTERS)) {
            return;
        }
        int index = 0;
        for (Iterator<?> it = dataObject.getRows(FILTERS); it.hasNext();) {
            Row row = (Row) it.next();
            HashMap<String, Object> filter = new HashMap<>();
            for (String column : row.getColumns()) {
                filter.put(column, row.get(column));
            }
            Object position = row.get("FILTER_INDEX");
            criteriaMap.put(position == null ? index : Integer.parseInt(position.toString()), filter);
            index++;
        }
    }

    /** Adds the filters of the criteria map to the report's data object as filter rows. */
    public static void addCriteriaRow(DataObject dataObject, LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap) throws Exception {
        Object customReportId = dataObject.getFirstValue("AUDCustomReports", "CUSTOM_REPORT_ID");
        if (dataObject.containsTable(FILTERS)) {
            dataObject.deleteRows(FILTERS, (Criteria) null);
        }
        for (Map.Entry<Integer, HashMap<String, Object>> entry : criteriaMap.entrySet()) {
            Row row = new Row(FILTERS);
            for (Map.Entry<String, Object> value : entry.getValue().entrySet()) {
                row.set(value.getKey(), value.getValue());
            }
            row.set("CUSTOM_REPORT_ID", customReportId);
            row.set("FILTER_INDEX", entry.getKey());
            dataObject.addRow(row);
        }
    }

    /**
     * The report's query and count query: the chosen columns of the sub-modules' tables (joined by
     * union when there are several), limited to the domain and the filters.
     */
    public static ArrayList getSQLString(Long moduleId, ArrayList selectedSubModules, Integer chartId, String unused, DataObject dataObject,
                                         LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, String domainName, Long viewType) throws Exception {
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
        String where = whereClause(criteriaMap, domainName);
        StringBuilder sql = new StringBuilder();
        StringBuilder count = new StringBuilder();
        for (Object subModule : selectedSubModules) {
            DataObject subModuleDO = CommonUtil.getPersistence().get("AUDCustomReportSubModule",
                    new Criteria(Column.getColumn("AUDCustomReportSubModule", "SUB_MODULE_ID"), subModule, 0));
            if (subModuleDO.isEmpty()) {
                continue;
            }
            String table = (String) subModuleDO.getFirstValue("AUDCustomReportSubModule", "TABLE_NAME");
            if (sql.length() > 0) {
                sql.append(" UNION ALL ");
                count.append(" + ");
            }
            sql.append("SELECT ").append(select).append(" FROM ${TABLE:").append(table).append("} WHERE ").append(where);
            count.append("(SELECT COUNT(*) FROM ${TABLE:").append(table).append("} WHERE ").append(where).append(')');
        }
        ArrayList<String> result = new ArrayList<>();
        result.add(sql.toString());
        result.add(count.length() == 0 ? "" : "SELECT " + count);
        return result;
    }

    private static String whereClause(LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, String domainName) {
        StringBuilder where = new StringBuilder("DOMAIN_NAME = '").append(domainName == null ? "" : domainName.replace("'", "''")).append('\'');
        if (criteriaMap == null) {
            return where.toString();
        }
        for (HashMap<String, Object> filter : criteriaMap.values()) {
            Object custom = filter.get("CUSTOM_QUERY_CONDITION");
            String condition;
            if (custom != null && !custom.toString().trim().isEmpty()) {
                condition = custom.toString();
            } else if (filter.get("COLUMN_NAME") != null) {
                String value = String.valueOf(filter.get("VALUE")).replace("'", "''");
                String operator = filter.get("OPERATOR") == null ? "=" : filter.get("OPERATOR").toString();
                condition = filter.get("COLUMN_NAME") + ("like".equalsIgnoreCase(operator) ? " LIKE '%" + value + "%'" : " " + operator + " '" + value + "'");
            } else {
                continue;
            }
            Object logical = filter.get("LOGICAL_OPERATOR");
            where.append(' ').append(logical == null ? "AND" : logical).append(" (").append(condition).append(')');
        }
        return where.toString();
    }

    /** Writes the report's query into its AUDReports row of the data object. */
    public static void updateQueryDetails(DataObject customDO, DataObject reportDO, ArrayList sqlStringList, Integer chartId, Long viewType)
            throws Exception {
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
            if (oldRow.get(column) != null) {
                row.set(column, oldRow.get(column));
            }
        }
        row.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        dataObject.addRow(row);
    }

    /** Removes the custom report and its audit report; false when that failed. */
    public static boolean deleteFromReportsTab(Long auditReportId, String domainName) {
        try {
            DataObject custom = CommonUtil.getPersistence().get("AUDCustomReports",
                    new Criteria(Column.getColumn("AUDCustomReports", "AUDIT_REPORT_ID"), auditReportId, 0));
            for (Iterator<?> it = custom.getRows("AUDCustomReports"); it.hasNext();) {
                Object customReportId = ((Row) it.next()).get("CUSTOM_REPORT_ID");
                for (int i = TABLES.length - 1; i >= 0; i--) {
                    CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(TABLES[i], "CUSTOM_REPORT_ID"), customReportId, 0));
                }
            }
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), auditReportId, 0));
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), auditReportId, 0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
