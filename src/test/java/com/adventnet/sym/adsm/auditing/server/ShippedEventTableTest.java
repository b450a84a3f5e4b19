package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A user creation event (4720) matched by a monitor on the shipped user management category lands, through
 * EventDataAdapter, its listener and the file writer, in the event table that the schema ships for the category.
 */
class ShippedEventTableTest {

    private static final String ID = "900921";

    @Test
    void userCreationIsStoredInTheShippedUserManagementTable() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("shipped-table-home", "eventdata/processed");
        cleanUp();
        sql("INSERT INTO AUDEventID (EVENT_ID, SOURCE, EVENT_NUMBER, EVENT_PARSER, OS_VERSION, PROVIDER_NAME, MACHINE_TYPE) VALUES (" + ID
                        + ", 'Security', 4720, 'com.adventnet.sym.adsm.auditing.server.parsing.DefaultEventParser', '6', 'Microsoft-Windows-Security-Auditing', 1)",
                "INSERT INTO AUDRuleVariables (VARIABLE_ID, VARIABLE_NAME) VALUES (" + ID + "1, 'EventCode'), (" + ID + "2, 'TimeGenerated'),"
                        + " (" + ID + "3, 'MachineName'), (" + ID + "4, 'Account Name'), (" + ID + "5, 'EventType')",
                // category 3 is the seeded user management category, whose table is AUDUserMgmt
                "INSERT INTO AUDEvtVarActionMapping SELECT 4720, 3, v, 'AUDUserMgmt', c FROM (VALUES (" + ID + "1, 'EVENT_NUMBER'),"
                        + " (" + ID + "2, 'TIME_GENERATED'), (" + ID + "3, 'SOURCE'), (" + ID + "4, 'ACCOUNT_NAME'), (" + ID + "5, 'EVENT_TYPE')) AS m (v, c)",
                "INSERT INTO AUDAction (ACTION_ID, ACTION_NAME, CATEGORY_ID) VALUES (" + ID + ", 'User created', 3)",
                "INSERT INTO AUDGroup (GROUP_ID, ACTION_ID, OPERATOR, PRIORITY_ID) VALUES (" + ID + ", " + ID + ", 101, 1)",
                "INSERT INTO AUDRule (GROUP_ID, VARIABLE_ID, OPERATOR, VALUE) VALUES (" + ID + ", " + ID + "1, 1, '4720')",
                "INSERT INTO AUDMonitor (MONITOR_ID, MONITOR_NAME, MONITOR_TYPE, CATEGORY_ID, DOMAIN_NAME) VALUES (" + ID + ", 'Users created', 1, 3, 'corp.test')",
                "INSERT INTO AUDMonitorActions (MONITOR_ID, ACTION_ID) VALUES (" + ID + ", " + ID + ")");
        try {
            long time = System.currentTimeMillis() / 1000;
            EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4720).put("TimeGenerated", time)
                    .put("MachineName", "DC1").put("DomainController", "DC1").put("DomainName", "corp.test").put("MachineType", 1).put("EventType", 8)
                    .put("Message", "A user account was created.\r\n\r\nAccount Name:\tbob\r\n")));

            assertEquals(List.of("bob|DC1|" + time + "|adap.DefaultAccountMgmtListener.Account_Created"),
                    poll("SELECT ACCOUNT_NAME || '|' || SOURCE || '|' || TIME_GENERATED || '|' || USER_MGMT_TYPE FROM AUDUserMgmt WHERE MONITOR_ID = " + ID));
        } finally {
            cleanUp();
        }
    }

    private static void cleanUp() throws Exception {
        sql("DELETE FROM AUDUserMgmt WHERE MONITOR_ID = " + ID, "DELETE FROM AUDEventID WHERE EVENT_ID = " + ID,
                "DELETE FROM AUDRuleVariables WHERE VARIABLE_ID / 10 = " + ID, "DELETE FROM AUDEvtVarActionMapping WHERE VARIABLE_ID / 10 = " + ID,
                "DELETE FROM AUDAction WHERE ACTION_ID = " + ID, "DELETE FROM AUDGroup WHERE GROUP_ID = " + ID, "DELETE FROM AUDRule WHERE GROUP_ID = " + ID,
                "DELETE FROM AUDMonitor WHERE MONITOR_ID = " + ID, "DELETE FROM AUDMonitorActions WHERE MONITOR_ID = " + ID);
    }
}
