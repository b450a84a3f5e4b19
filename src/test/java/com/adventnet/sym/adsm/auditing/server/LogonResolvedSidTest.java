/*
 * Seeds a domain and one of its users, then feeds EventDataAdapter a workstation's logon (4624)
 * and logoff (4634) that both carry the user's SID. It waits until both logon-logoff rows are
 * written and checks that each got the user's DN and display name. The domain and user rows are
 * inserted before SDDLParser.getDomainSidRid runs. cleanUp runs before and after the test, so rows
 * left by an aborted run do not change the count.
 */
package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLParser;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A workstation's logon and logoff whose SID the object lookup resolves (a user of a known domain) land in the logon/logoff
 * table with the user's DN and display name that LogonCategoryListener sets for it.
 */
class LogonResolvedSidTest {

    private static final String MACHINE = "WS900951";
    /**
     * The domain's SID with the relative id 1104 appended, so the user falls under the domain row
     * inserted below.
     */
    private static final String SID = "S-1-5-21-951-952-953-1104";

    @Test
    void logonAndLogoffOfAResolvedSidLand() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("resolved-sid-home", "eventdata/processed");
        cleanUp();
        try {
            sql("INSERT INTO ADSMDomainGeneralDetails (OBJECT_GUID, NAME, SID_STRING) VALUES ('{sid-test-domain}', 'sid951.test', 'S-1-5-21-951-952-953')",
                    // the lookup asks for the SID in lower case
                    "INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SID_STRING, NAME, DISPLAY_NAME, DISTINGUISHED_NAME, DOMAIN_NAME) VALUES"
                            + " ('{sid-test-user}', '" + SID.toLowerCase() + "', 'ann', 'Ann Smith', 'CN=ann,DC=sid951,DC=test', 'sid951.test')");
            // Called only after both the domain row and the user row exist.
            SDDLParser.getDomainSidRid("sid951.test", "CacheUpdate");
            // An hour in the past, in seconds; the logoff is stamped 600 seconds after the logon.
            long time = System.currentTimeMillis() / 1000 - 3600;
            // One account block shared by both messages, so the logon's New Logon section and the
            // logoff's Subject name the same SID.
            String account = "\tSecurity ID:\t" + SID + "\r\n\tAccount Name:\tann\r\n\tAccount Domain:\tSID951\r\n\tLogon ID:\t0x7A1\r\n";
            // The logon's Subject is the machine's own account (S-1-5-18, MACHINE$), not the user
            // the rows are expected to carry.
            String[] messages = {"An account was successfully logged on.\r\n\r\nSubject:\r\n\tSecurity ID:\tS-1-5-18\r\n\tAccount Name:\t" + MACHINE
                    + "$\r\n\tAccount Domain:\tWORKGROUP\r\n\tLogon ID:\t0x3E7\r\n\r\nLogon Type:\t\t2\r\n\r\nNew Logon:\r\n" + account,
                    "An account was logged off.\r\n\r\nSubject:\r\n" + account};
            for (int i = 0; i < 2; i++) {
                EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", i == 0 ? 4624 : 4634).put("TimeGenerated", time + 600 * i)
                        .put("MachineName", MACHINE).put("DomainController", MACHINE).put("DomainName", "WorkGroup").put("MachineType", 16)
                        .put("EventType", 8).put("Message", messages[i])));
            }
            // The query yields a row only once both of the machine's events have been written.
            poll("SELECT 1 FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "' HAVING COUNT(*) = 2");
            // Ordering by EVENT_NUMBER puts the logon before the logoff.
            assertEquals(List.of("4624|CN=ann,DC=sid951,DC=test|Ann Smith", "4634|CN=ann,DC=sid951,DC=test|Ann Smith"),
                    sql("SELECT EVENT_NUMBER || '|' || USER_DISTINGUISH_NAME || '|' || USER_DISPLAY_NAME FROM AUDLogonLogoffInfo WHERE SOURCE = '"
                            + MACHINE + "' ORDER BY EVENT_NUMBER"));
        } finally {
            cleanUp();
        }
    }

    private static void cleanUp() throws Exception {
        sql("DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "'", "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '{sid-test-user}'",
                "DELETE FROM ADSMDomainGeneralDetails WHERE OBJECT_GUID = '{sid-test-domain}'");
    }
}
