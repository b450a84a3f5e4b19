/*
 * Posts three events of one WorkGroup computer through EventDataAdapter, the way its agent does: a
 * user creation, a logon and an AD FS sign-in failure. It then polls each category table for the
 * row that event should produce. All three events share one TimeGenerated, so every row is checked
 * against the same time. Each row is found by SOURCE equal to the machine name. cleanUp clears
 * those four tables for the machine before the run and in finally.
 */
package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A WorkGroup computer's events as its agent posts them, a user creation (4720), a logon (4624) and an AD FS sign-in
 * failure (1203), land through EventDataAdapter, the shipped event ids, variable maps and default WorkGroup monitors, with
 * their listeners, in the user management, logon-logoff and AD FS tables.
 */
class ShippedEventTableTest {

    private static final String MACHINE = "WS900921";

    @Test
    void workGroupEventsLandInTheirCategoryTables() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("shipped-table-home", "eventdata/processed");
        cleanUp();
        try {
            // Seconds, the unit in which the rows' TIME_GENERATED is compared.
            long time = System.currentTimeMillis() / 1000;
            // The Subject (admin) is the caller and the New Account (bob) is the created account;
            // both name the machine as their domain.
            EventDataAdapter.notify(event(4720, time, "A user account was created.\r\n\r\nSubject:\r\n\tSecurity ID:\tS-1-5-21-9-500\r\n"
                    + "\tAccount Name:\tadmin\r\n\tAccount Domain:\t" + MACHINE + "\r\n\tLogon ID:\t0x3e7\r\n\r\nNew Account:\r\n"
                    + "\tSecurity ID:\tS-1-5-21-9-1105\r\n\tAccount Name:\tbob\r\n\tAccount Domain:\t" + MACHINE + "\r\n"));
            EventDataAdapter.notify(event(4624, time, "An account was successfully logged on.\r\n\r\nNew Logon:\r\n\tAccount Name:\tbob\r\n"
                    + "\tAccount Domain:\t" + MACHINE + "\r\n\tSource Network Address:\t127.0.0.1\r\n"));
            // The row is expected to take the user name carol without its CORP prefix, and the IP
            // address from the fourth Component.
            HashMap<String, Object> adfs = event(1203, time, "The Federation Service failed to validate a new credential.\r\n\r\n"
                    + "Activity ID: 00000000-0000-0000-4a00-008000000001\r\n\r\nXML: <AuditBase><ContextComponents><Component>"
                    + "<RelyingParty>https://portal.corp.test/</RelyingParty><UserId>CORP\\carol</UserId></Component><Component/><Component/>"
                    + "<Component><AuthProtocol>WSFederation</AuthProtocol><NetworkLocation>Extranet</NetworkLocation><ProxyServer>WAP1</ProxyServer>"
                    + "<IpAddress>127.0.0.1</IpAddress></Component></ContextComponents></AuditBase>");
            // Set only on this event; the other two are posted without a SourceName.
            adfs.put("SourceName", "AD FS Auditing");
            EventDataAdapter.notify(adfs);

            // USER_MGMT_TYPE is compared as the raw key string, not as a display text.
            assertEquals(List.of("bob|admin|" + time + "|adap.DefaultAccountMgmtListener.Account_Created"), poll("SELECT ACCOUNT_NAME || '|'"
                    + " || CALLER_USER_NAME || '|' || TIME_GENERATED || '|' || USER_MGMT_TYPE FROM AUDUserMgmt WHERE SOURCE = '" + MACHINE + "'"));
            // a WorkGroup computer's created account is of the WorkGroup, as the created users report (63) lists it
            assertEquals(List.of("bob|WorkGroup"), poll("SELECT ACCOUNT_NAME || '|' || ACCOUNT_DOMAIN FROM AUDAccountCreation WHERE SOURCE = '" + MACHINE + "'"));
            // The message names the machine as the account domain, yet the row must carry
            // WorkGroup, the DomainName the event was posted with.
            assertEquals(List.of("bob|WorkGroup|" + time), poll("SELECT USERNAME || '|' || DOMAIN || '|' || TIME_GENERATED FROM AUDLogonLogoffInfo"
                    + " WHERE SOURCE = '" + MACHINE + "'"));
            assertEquals(List.of("carol|127.0.0.1|" + time), poll("SELECT USERNAME || '|' || IP_ADDRESS || '|' || TIME_GENERATED FROM AUDADFSLogonLogoffInfo"
                    + " WHERE SOURCE = '" + MACHINE + "'"));
        } finally {
            cleanUp();
        }
    }

    /**
     * Builds the map that EventDataAdapter.notify takes from a JSON object, with the same machine,
     * domain controller, domain, machine type and event type for every event; only the code, time
     * and message vary.
     */
    private static HashMap<String, Object> event(int eventCode, long time, String message) {
        return JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", eventCode).put("TimeGenerated", time).put("MachineName", MACHINE)
                .put("DomainController", MACHINE).put("DomainName", "WorkGroup").put("MachineType", 16).put("EventType", 8).put("Message", message));
    }

    /**
     * Deletes by SOURCE alone, so every row that carries the machine name in these four tables is
     * removed.
     */
    private static void cleanUp() throws Exception {
        sql("DELETE FROM AUDUserMgmt WHERE SOURCE = '" + MACHINE + "'", "DELETE FROM AUDAccountCreation WHERE SOURCE = '" + MACHINE + "'",
                "DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "'", "DELETE FROM AUDADFSLogonLogoffInfo WHERE SOURCE = '" + MACHINE + "'");
    }
}
