/*
 * Saves a report profile whose selected object is the WorkGroup itself, with objectClass
 * domainDNS, rather than a user in it. The test then posts one logon event for amy from its own
 * machine through EventDataAdapter.notify. Using HandlerCall.poll, it checks that
 * AUDLogonLogoffInfo stores that logon under the new profile's monitor. A credential with login id
 * 1 is set only around the save call. The profile name is made unique with System.nanoTime, and
 * the finally block removes the logons by machine, then the monitor's reports, then the monitor.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A report profile on the whole WorkGroup (which has no domain object, so no domain GUID) saves and takes the uploaded logons. */
class WorkGroupDomainProfileTest {

    /**
     * This differs from the machine name in ProfileUserEventTest, so each test's cleanup by SOURCE
     * leaves the other's rows alone.
     */
    private static final String MACHINE = "WS900942";

    @Test
    void wholeWorkGroupProfileSavesAndTakesItsLogons() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("profile-domain-home", "eventdata/processed");
        String name = "WorkGroup logons " + System.nanoTime();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        AuthUtil.setUserCredential(admin);
        // The selected object is the domain itself, with WorkGroup as both its name and value, so
        // the profile covers every user of the WorkGroup.
        HandlerCall.api("/ReportProfiles/saveMonitor", "data", new JSONObject().put("isSave", true).put("categoryId", 9).put("categoryType", 1)
                .put("name", name).put("description", "").put("domainName", "WorkGroup").put("actionsArray", List.of(9))
                .put("selectedObjectsArray", List.of(new JSONObject().put("objectClass", "domainDNS")
                        .put("objects", List.of(new JSONObject().put("name", "WorkGroup").put("value", "WorkGroup"))))).toString());
        // The credential is cleared once the save returns, so only the save call runs as login 1.
        AuthUtil.setUserCredential(null);
        String monitorId = sql("SELECT MONITOR_ID FROM AUDMonitor WHERE MONITOR_NAME = '" + name + "'").get(0);
        try {
            // amy is named nowhere in the profile, so her logon can reach the monitor only through
            // the domain-wide selection.
            EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4624).put("TimeGenerated", System.currentTimeMillis() / 1000)
                    .put("MachineName", MACHINE).put("DomainController", MACHINE).put("DomainName", "WorkGroup").put("MachineType", 4096)
                    .put("EventType", 8).put("Message", "An account was successfully logged on.\r\n\r\nSubject:\r\n\tSecurity ID:\tS-1-5-18\r\n\r\n"
                            + "New Logon:\r\n\tSecurity ID:\tS-1-5-21-9-1002\r\n\tAccount Name:\tamy\r\n\tAccount Domain:\t" + MACHINE + "\r\n")));
            // Exactly one row, for amy, is expected under the monitor.
            assertEquals(List.of("amy"), poll("SELECT USERNAME FROM AUDLogonLogoffInfo WHERE MONITOR_ID = " + monitorId));
        } finally {
            sql("DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "'", "DELETE FROM AUDReports WHERE AUDIT_REPORT_ID IN"
                    + " (SELECT AUDIT_REPORT_ID FROM AUDMonitorReportMap WHERE MONITOR_ID = " + monitorId + ")", "DELETE FROM AUDMonitor WHERE MONITOR_ID = " + monitorId);
        }
    }
}
