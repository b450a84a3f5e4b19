package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates the report of a new monitor: the report (AUDReports, its query being the monitor's rows
 * of the category table), its view (AUDCVConfig, AUDReportCVMapping), the view's query
 * (AUDSQLQuery) and its columns (AUDColumnConfiguration, from the category's report columns), and
 * the monitor-to-report link (AUDMonitorReportMap).
 */
public final class AudMonitorReportHandler {

    private AudMonitorReportHandler() {
    }

    public static Long createMonitorReport(Long monitorId, HashMap propsMap, HashMap columnMap, String defaultSortColumn,
                                           HashMap categoryElementColumnMap) throws Exception {
        String monitorName = (String) propsMap.get("MONITOR_NAME");
        String domainName = (String) propsMap.get("DOMAIN_NAME");
        String sql = AuditMonitorAPI.getInstance().getMonitorReportSQLString(monitorId, 0L);

        DataObject dataObject = new WritableDataObject();
        Row report = new Row("AUDReports");
        report.set("AUDIT_REPORT_NAME", monitorName);
        report.set("TITLE", monitorName + " in " + domainName);
        report.set("SQL_STRING", sql);
        report.set("REPORT_CATEGORY_ID", propsMap.get("CATEGORY_ID"));
        report.set("LOGIN_ID", propsMap.get("LOGIN_ID"));
        report.set("IS_CUSTOMIZABLE", Boolean.TRUE);
        dataObject.addRow(report);
        Object reportId = report.get("AUDIT_REPORT_ID");

        Row view = new Row("AUDCVConfig");
        view.set("CV_NAME", monitorName);
        dataObject.addRow(view);
        Object cvId = view.get("CV_ID");

        Row mapping = new Row("AUDReportCVMapping");
        mapping.set("AUDIT_REPORT_ID", reportId);
        mapping.set("CV_ID", cvId);
        dataObject.addRow(mapping);

        Row query = new Row("AUDSQLQuery");
        query.set("CV_ID", cvId);
        query.set("SQL_STRING", sql + (defaultSortColumn == null ? "" : " ORDER BY " + defaultSortColumn + " DESC"));
        query.set("COUNT_SQL_STRING", sql.replaceFirst("SELECT \\*", "SELECT COUNT(*)"));
        query.set("DE_ENABLED", Boolean.FALSE);
        dataObject.addRow(query);

        int index = 0;
        if (columnMap != null) {
            for (Iterator<?> it = columnMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> column = (Map.Entry<?, ?>) it.next();
                Row columnRow = new Row("AUDColumnConfiguration");
                columnRow.set("CV_ID", cvId);
                columnRow.set("COLUMNALIAS", column.getKey());
                columnRow.set("DISPLAYNAME", column.getValue());
                columnRow.set("COLUMNINDEX", index++);
                columnRow.set("VISIBLE", Boolean.TRUE);
                dataObject.addRow(columnRow);
            }
        }

        Row monitorMap = new Row("AUDMonitorReportMap");
        monitorMap.set("MONITOR_ID", monitorId);
        monitorMap.set("AUDIT_REPORT_ID", reportId);
        dataObject.addRow(monitorMap);

        dataObject = CommonUtil.getPersistence().add(dataObject);
        Long newReportId = (Long) dataObject.getFirstValue("AUDReports", "AUDIT_REPORT_ID");
        AUDCustomViewAPI.getInstance().addCvIdReportId(newReportId);
        return newReportId;
    }
}
