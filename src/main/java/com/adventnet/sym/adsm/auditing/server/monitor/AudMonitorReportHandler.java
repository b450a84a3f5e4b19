/*
 * Builds every row a monitor's report needs in one data object and stores them all in one add. The
 * rows are linked by values read from new rows before storing: the report id ties the period
 * input, the view mapping and the monitor map together, and the view id ties the table view, the
 * query and the columns. The report SQL from AuditMonitorAPI is reused for the view query, with
 * period and filter placeholders added. The stored report id is handed to AUDCustomViewAPI and
 * returned.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates the report of a new monitor: the report (AUDReports, its query being the monitor's rows
 * of the category table; a profile based report, report category 1, shown as a table of its
 * profile's category type, with the period input), its view (AUDCVConfig, AUDReportCVMapping,
 * AUDTableViewConfig), the view's query (AUDSQLQuery: the monitor's rows of the period) and its
 * columns (AUDColumnConfiguration, from the category's report columns, with the category's table, which the
 * alert details read), and the monitor-to-report link (AUDMonitorReportMap).
 */
public final class AudMonitorReportHandler {

    private AudMonitorReportHandler() {
    }

    public static Long createMonitorReport(Long monitorId, HashMap propsMap, HashMap columnMap, String defaultSortColumn,
                                           HashMap categoryElementColumnMap) throws Exception {
        String monitorName = (String) propsMap.get("MONITOR_NAME");
        String domainName = (String) propsMap.get("DOMAIN_NAME");
        // This SQL is stored as the report's query and, rewritten below, as the view's query.
        String sql = AuditMonitorAPI.getInstance().getMonitorReportSQLString(monitorId, 0L);

        DataObject dataObject = new WritableDataObject();
        Row report = new Row("AUDReports");
        report.set("AUDIT_REPORT_NAME", monitorName);
        report.set("TITLE", monitorName + " in " + domainName);
        // A missing description is stored as an empty string.
        report.set("DESCRIPTION", propsMap.get("MONITOR_DESCRIPTION") == null ? "" : propsMap.get("MONITOR_DESCRIPTION"));
        report.set("SQL_STRING", sql);
        report.set("REPORT_CATEGORY_ID", 1L);
        report.set("REPORT_CATEGORY_TYPE", propsMap.get("MONITOR_TYPE"));
        report.set("LOGIN_ID", propsMap.get("LOGIN_ID"));
        report.set("IS_CUSTOMIZABLE", Boolean.FALSE);
        report.set("LICENSE_TYPE", 1);
        report.set("REPORT_TYPE", 1);
        report.set("DISPLAY_TYPE", "table");
        report.set("TILE_NAME", "report");
        report.set("IS_INPUT_NEEDED", Boolean.TRUE);
        dataObject.addRow(report);
        // The report id is read before storing; the period, mapping and monitor-map rows carry it
        // and join the report when the data object is added.
        Object reportId = report.get("AUDIT_REPORT_ID");

        Row period = new Row("AUDReportElementMap");
        period.set("AUDIT_REPORT_ID", reportId);
        period.set("ELEMENT_ID", DBObjectUtil.getUVHValues("AudElement", "AudElement:element_id:10001"));
        period.set("PRIORITY_ID", 1L);
        period.set("IS_SCHEDULER_INPUT", Boolean.FALSE);
        // The period input defaults to the last seven days and is not asked for by the scheduler.
        period.set("INPUT_VALUE", "Last_7_Days");
        dataObject.addRow(period);

        Row view = new Row("AUDCVConfig");
        view.set("CV_NAME", monitorName);
        dataObject.addRow(view);
        Object cvId = view.get("CV_ID");

        Row mapping = new Row("AUDReportCVMapping");
        mapping.set("AUDIT_REPORT_ID", reportId);
        mapping.set("CV_ID", cvId);
        dataObject.addRow(mapping);

        Row tableView = new Row("AUDTableViewConfig");
        tableView.set("CV_ID", cvId);
        tableView.set("SORTCOLUMN", defaultSortColumn);
        tableView.set("SORTORDER", "DESC");
        tableView.set("PAGELENGTH", 25);
        tableView.set("EMPTY_TABLE_MESSAGE", "adap.AudMonitorReportHandler.No_Result_Found");
        dataObject.addRow(tableView);

        // The leading "SELECT * " is cut so the rest can take a column list or COUNT(*). The
        // period and filter placeholders are appended with AND, so the SQL must already end in a
        // condition: "SELECT * FROM T WHERE MONITOR_ID=5" gives "FROM T WHERE MONITOR_ID=5 AND
        // TIME_GENERATED >= ${FROM} ...".
        String rows = sql.replaceFirst("SELECT \\* ", "") + " AND TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA}";
        Row query = new Row("AUDSQLQuery");
        query.set("CV_ID", cvId);
        query.set("SQL_STRING", "SELECT ${COLUMNS} " + rows + " ${ORDER_BY} ${LIMIT}");
        query.set("COUNT_SQL_STRING", "SELECT COUNT(*) " + rows);
        query.set("DE_ENABLED", Boolean.FALSE);
        dataObject.addRow(query);

        int index = 0;
        // CATEGORY_ID must name a loaded category, and its table becomes every column's table
        // alias.
        String table = AuditCatgoryAPI.getInstance().getCategoryObject((Long) propsMap.get("CATEGORY_ID")).getTableName();
        if (columnMap != null) {
            for (Iterator<?> it = columnMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> column = (Map.Entry<?, ?>) it.next();
                Row columnRow = new Row("AUDColumnConfiguration");
                columnRow.set("CV_ID", cvId);
                columnRow.set("COLUMNALIAS", column.getKey());
                columnRow.set("DISPLAYNAME", column.getValue());
                columnRow.set("TABLEALIAS", table);
                columnRow.set("VIEWNAME", "isData");
                // Columns are numbered 0, 1, 2 and so on in the map's iteration order, with the
                // same number used as the default and the current index; only TIME_GENERATED gets
                // a date format.
                columnRow.set("DEFAULTCOLUMNINDEX", index);
                columnRow.set("COLUMNINDEX", index++);
                columnRow.set("VISIBLE", Boolean.TRUE);
                columnRow.set("DATE_FORMAT", "TIME_GENERATED".equals(column.getKey()) ? "yyyy-MM-dd HH:mm:ss" : null);
                dataObject.addRow(columnRow);
            }
        }

        Row monitorMap = new Row("AUDMonitorReportMap");
        monitorMap.set("MONITOR_ID", monitorId);
        monitorMap.set("AUDIT_REPORT_ID", reportId);
        dataObject.addRow(monitorMap);

        dataObject = CommonUtil.getPersistence().add(dataObject);
        // The stored report's id is read back from the added data object, not from the row built
        // above.
        Long newReportId = (Long) dataObject.getFirstValue("AUDReports", "AUDIT_REPORT_ID");
        AUDCustomViewAPI.getInstance().addCvIdReportId(newReportId);
        return newReportId;
    }
}
