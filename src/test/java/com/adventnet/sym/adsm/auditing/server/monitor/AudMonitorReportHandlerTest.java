/*
 * Saves a report profile through the saveMonitor handler, finds the monitor, report and custom
 * view ids it created, and checks both the left tree and the report's rows. The save runs under a
 * credential whose login id is 1, which is cleared right afterwards. Three logon rows are seeded:
 * a recent one for the new monitor, one for it that is thirty days old, and a current one for
 * monitor 8. The report's default period is resolved to FROM and TO bounds and passed to
 * getReportRows, which must return only the profile monitor's recent row.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A saved report profile's own report is in the left tree and lists its monitor's rows of the report's default period. */
class AudMonitorReportHandlerTest {

    @Test
    void profilesReportListsItsMonitorsRowsOfItsDefaultPeriod() throws Exception {
        DataLayerDb.start();
        // The nanosecond suffix makes the profile name unique, since the created rows are found by
        // that name.
        String name = "Profile report " + System.nanoTime();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        AuthUtil.setUserCredential(admin);
        HandlerCall.api("/ReportProfiles/saveMonitor", "data", new JSONObject().put("isSave", true).put("categoryId", 9).put("categoryType", 1)
                .put("name", name).put("description", "").put("domainName", "WorkGroup").put("actionsArray", List.of(9))
                .put("selectedObjectsArray", List.of(new JSONObject().put("objectClass", "user")
                        .put("objects", List.of(new JSONObject().put("name", "zed").put("value", "guid-zed"))))).toString());
        AuthUtil.setUserCredential(null);
        // One SQL row joins the monitor, its report mapping and the report's custom view mapping.
        // The three ids are concatenated with spaces, so split yields them in that order.
        List<String> ids = sql("SELECT m.MONITOR_ID || ' ' || r.AUDIT_REPORT_ID || ' ' || c.CV_ID FROM AUDMonitor m JOIN AUDMonitorReportMap r USING (MONITOR_ID)"
                + " JOIN AUDReportCVMapping c USING (AUDIT_REPORT_ID) WHERE m.MONITOR_NAME = '" + name + "'");
        String[] id = ids.get(0).split(" ");
        // Epoch seconds, the unit in which the TIME_GENERATED values below are written.
        long now = System.currentTimeMillis() / 1000;
        try {
            // the rows the pipeline stores for the profile's monitor, one of them older than the default period, and another monitor's
            sql("INSERT INTO AUDLogonLogoffInfo (USERNAME, DOMAIN, EVENT_NUMBER, TIME_GENERATED, MONITOR_ID) VALUES ('zed', 'WorkGroup', 4624, " + (now - 60)
                    + ", " + id[0] + "), ('zed-old', 'WorkGroup', 4624, " + (now - 30 * 86400) + ", " + id[0] + "), ('zed-other', 'WorkGroup', 4624, " + now + ", 8)");
            // The tree's JSON text must contain the new report, with its report id as modelId and
            // the profile name as name.
            String tree = AuditReportCategoryHandler.getMonitorReports(1, 2, ResourceBundleMgr.getInstance().getBundle(), null, false).toString();
            assertTrue(tree.contains("\"modelId\":" + id[1]) && tree.contains("\"name\":\"" + name + "\""), tree);

            HashMap<String, Object> input = new HashMap<>();
            input.put("domainName", "WorkGroup");
            // Default input values for the report and domain. The period comes back as a name and
            // is resolved to numeric bounds next.
            HashMap values = AuditReportParamsAPI.getInputParamsValues(input, Long.valueOf(id[1]));
            assertEquals("Last_7_Days", values.get("inputDays"));
            HashMap<String, Long> period = TimeUtil.getTimePeriod((String) values.get("inputDays"));
            values.put("FROM", period.get("FROM").toString());
            values.put("TO", period.get("TO").toString());
            ArrayList rows = AuditReportAPI.getInstance().getReportRows(Long.valueOf(id[2]), null, values, "TIME_GENERATED", "desc", 1, 25, null, 0, false);
            List<Object> users = new ArrayList<>();
            // Each row is a list of column maps, and only the USERNAME column's value is kept.
            for (Object row : rows) {
                for (Object column : (List<?>) row) {
                    if ("USERNAME".equals(((HashMap<?, ?>) column).get("COLUMNALIAS"))) {
                        users.add(((HashMap<?, ?>) column).get("COLUMN_VALUE"));
                    }
                }
            }
            // The thirty-day-old row falls outside the last seven days and the newest row belongs
            // to another monitor, so only one name is left.
            assertEquals(List.of("zed"), users);
        } finally {
            // Removes the seeded logon rows, including the other monitor's, then the report,
            // custom view and monitor that the save created.
            sql("DELETE FROM AUDLogonLogoffInfo WHERE MONITOR_ID = " + id[0] + " OR USERNAME = 'zed-other'",
                    "DELETE FROM AUDReports WHERE AUDIT_REPORT_ID = " + id[1], "DELETE FROM AUDCVConfig WHERE CV_ID = " + id[2],
                    "DELETE FROM AUDMonitor WHERE MONITOR_ID = " + id[0]);
        }
    }
}
