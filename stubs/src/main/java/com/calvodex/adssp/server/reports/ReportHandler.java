// Stands in for the self-service product's scheduled reports (com.calvodex.adssp.server.reports.ReportHandler): the logon-agent
// installation audit report, read from SSPAgentInstallAudit (MACHINE_NAME, DOMAIN_NAME, STATUS, MESSAGE, INSTALLED_TIME).
package com.calvodex.adssp.server.reports;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {
    private static final Logger LOGGER = Logger.getLogger(ReportHandler.class.getName());

    /** Puts the report's rows into scheduleProps (REPORT_DATA) and answers whether there were any. */
    public static boolean executeLogonAgentScheduleAuditReport(JSONObject scheduleProps) throws Exception {
        JSONArray rows = new JSONArray();
        DataObject d = DataAccess.get("SSPAgentInstallAudit", (Criteria) null);
        Iterator<?> it = d.getRows("SSPAgentInstallAudit");
        while (it.hasNext()) {
            Row r = (Row) it.next();
            JSONObject o = new JSONObject();
            for (String c : r.getColumns()) {
                o.put(c, r.get(c) == null ? JSONObject.NULL : r.get(c));
            }
            rows.put(o);
        }
        scheduleProps.put("REPORT_DATA", rows);
        return rows.length() > 0;
    }

    /** Notes the report for the administrators' mail (the mail is the notification module's). */
    public static void mailToAdmin(JSONObject scheduleProps, boolean isReportAvailable) {
        LOGGER.info("Scheduled report " + scheduleProps.optString("SCHEDULE_NAME") + (isReportAvailable ? " has data" : " has no data"));
    }
}
