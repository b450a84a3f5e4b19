/*
 * Posts three events from one WorkGroup machine through EventDataAdapter: a logon and logoff of
 * session 0x5A1 an hour apart, and a logon of 0x5B2. It waits until all three are stored in
 * AUDLogonLogoffInfo, then runs UWHCrunchHandler. The first crunch makes one 3600-second
 * active-time row and keeps 0x5B2 uncorrelated. A later logoff of 0x5B2 and a second crunch add
 * its 1800-second row. Report 8029, asked for this machine and period, then lists both durations
 * in time order. The machine's rows in the crunch tables and the raw table are removed before and
 * after.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A WorkGroup computer's logons and logoffs, as its agent posts them, crunched into work hours by the scheduled task: a
 * logon and its logoff make an active-time row; a logon still open is kept uncorrelated and closed by a later crunch; the
 * work hours report lists the sessions.
 */
class UWHCrunchTest {

    /**
     * Every row this test makes carries this machine name, and the cleanup removes rows by it.
     */
    private static final String MACHINE = "WS900931";

    @Test
    void logonsAndLogoffsBecomeActiveTime() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("uwh-crunch-home", "eventdata/processed");
        cleanUp();
        try {
            // MINUNIQUEID is set one past the highest existing UNIQUE_ID, so each row this test
            // adds is at or above it and no earlier row is.
            sql("UPDATE UserWorkHoursParams SET PARAM_VALUE = (SELECT COALESCE(MAX(UNIQUE_ID), 0) + 1 FROM AUDLogonLogoffInfo)::TEXT"
                    + " WHERE PARAM_NAME = 'MINUNIQUEID'");
            // Two hours back, so every event, the last one at time + 5800, lies in the past.
            long time = System.currentTimeMillis() / 1000 - 7200;
            // Event 4624 opens 0x5A1 and 4634 closes it 3600 s later. 0x5B2 opens at time + 4000
            // with no close yet.
            EventDataAdapter.notify(event(4624, time, "0x5A1"));
            EventDataAdapter.notify(event(4634, time + 3600, "0x5A1"));
            EventDataAdapter.notify(event(4624, time + 4000, "0x5B2"));
            // Waits until all three events are stored before the crunch reads them.
            poll("SELECT 1 FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "' HAVING COUNT(*) = 3");
            new UWHCrunchHandler().executeTask(null);
            // Each row reads logon id|seconds|opening event|closing event.
            assertEquals(List.of("0x5A1|3600|4624|4634"), poll(ACTIVE_TIME));
            // The open session is kept by logon id until a close arrives.
            assertEquals(List.of("0x5B2"), poll("SELECT LOGON_ID FROM AUDUserUncorrelatedTimeInfo WHERE MACHINE_NAME = '" + MACHINE + "'"));

            // Event 4647 closes 0x5B2 at time + 5800, and 5800 − 4000 = 1800 seconds.
            EventDataAdapter.notify(event(4647, time + 5800, "0x5B2"));
            poll("SELECT 1 FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "' HAVING COUNT(*) = 4");
            new UWHCrunchHandler().executeTask(null);
            // Waits for both active-time rows before the plain read compares them in time order.
            poll("SELECT 1 FROM AUDUserActiveTimeInfo WHERE MACHINE_NAME = '" + MACHINE + "' HAVING COUNT(*) = 2");
            assertEquals(List.of("0x5A1|3600|4624|4634", "0x5B2|1800|4624|4647"), sql(ACTIVE_TIME));

            // the work hours report lists the sessions of its domain and period
            HashMap<String, Object> values = new HashMap<>();
            values.put("domainDNSName", "WorkGroup");
            values.put("domainFlatName", "WorkGroup");
            // The period runs from a minute before the first logon to time + 7200, which covers
            // both sessions.
            values.put("FROM", String.valueOf(time - 60));
            values.put("TO", String.valueOf(time + 7200));
            // The report is filtered to this machine and sorted by TIME_GENERATED ascending, so
            // 0x5A1's row comes first.
            ArrayList<?> rows = AuditReportAPI.getInstance().getReportRows(8029L, "MACHINE_NAME = '" + MACHINE + "'", values, "TIME_GENERATED", "asc", 1, 25, null, 0, false);
            List<Object> hours = new ArrayList<>();
            for (Object row : rows) {
                for (Object column : (List<?>) row) {
                    // Each row is a list of column maps, and only the TOTALHOURS value is kept, as
                    // text.
                    if ("TOTALHOURS".equals(((HashMap<?, ?>) column).get("COLUMNALIAS"))) {
                        hours.add(((HashMap<?, ?>) column).get("COLUMN_VALUE").toString());
                    }
                }
            }
            assertEquals(List.of("3600", "1800"), hours);
        } finally {
            cleanUp();
        }
    }

    /**
     * Alice's active-time rows on this machine, oldest first, joined as logon
     * id|TOTALHOURS|EXTRA_COLUMN1|EXTRA_COLUMN2.
     */
    private static final String ACTIVE_TIME = "SELECT LOGON_ID || '|' || TOTALHOURS || '|' || EXTRA_COLUMN1 || '|' || EXTRA_COLUMN2"
            + " FROM AUDUserActiveTimeInfo WHERE MACHINE_NAME = '" + MACHINE + "' AND USER_NAME = 'alice' ORDER BY TIME_GENERATED";

    private static HashMap<String, Object> event(int eventCode, long time, String logonId) {
        // The account block carries the session's logon id. On a logon it sits under New Logon,
        // after a Subject that is the machine account. On a logoff it is the Subject itself.
        String account = "\tSecurity ID:\tS-1-5-21-9-1105\r\n\tAccount Name:\talice\r\n\tAccount Domain:\t" + MACHINE + "\r\n\tLogon ID:\t" + logonId + "\r\n";
        String message = eventCode == 4624 ? "An account was successfully logged on.\r\n\r\nSubject:\r\n\tSecurity ID:\tS-1-5-18\r\n\tAccount Name:\t"
                + MACHINE + "$\r\n\tAccount Domain:\tWORKGROUP\r\n\tLogon ID:\t0x3E7\r\n\r\nLogon Type:\t\t2\r\n\r\nNew Logon:\r\n" + account
                : "An account was logged off.\r\n\r\nSubject:\r\n" + account;
        // The event is built as JSON and turned into the map form that notify takes.
        return JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", eventCode).put("TimeGenerated", time).put("MachineName", MACHINE)
                .put("DomainController", MACHINE).put("DomainName", "WorkGroup").put("MachineType", 16).put("EventType", 8).put("Message", message));
    }

    private static void cleanUp() throws Exception {
        // The crunch tables are cleared by MACHINE_NAME, and then the raw events by SOURCE, which
        // holds the machine name.
        for (String table : new String[]{"AUDUserActiveTimeInfo", "AUDUserUncorrelatedTimeInfo", "AUDUserActiveTimeInfoBookmark"}) {
            sql("DELETE FROM " + table + " WHERE MACHINE_NAME = '" + MACHINE + "'");
        }
        sql("DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "'");
    }
}
