// Stands in for the Office 365 product's report handler (com.calvodex.o365.server.reports.handler.ReportHandler): report ids are rows of
// O365Reports (REPORT_ID, REPORT_NAME).
package com.calvodex.o365.server.reports.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class ReportHandler {
    public static Long getReportId(String reportName) throws Exception {
        DataObject d = DataAccess.get("O365Reports", new Criteria(Column.getColumn("O365Reports", "REPORT_NAME"), reportName, 0));
        return d.isEmpty() ? null : (Long) d.getFirstRow("O365Reports").get("REPORT_ID");
    }
}
