/*
 * Builds a complete custom setup in the database: an event definition, a category with its own
 * table, rule variables mapped to that table's columns, an action with one rule on the event code,
 * a monitor for corp.test and an alert profile that sends mail. It then posts one lockout event
 * and checks the alert row, the stored event row and the delivered mail. Most rows use ids built
 * from ID so that cleanUp can find them.
 */
package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.List;
import javax.mail.internet.MimeMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * An event as the agent posts it goes through EventDataAdapter: parsed, matched by the domain's monitor, stored in the
 * category's event table, and matched by the monitor's alert profile, which raises an alert row and a mail.
 */
class EventPipelineTest {

    private static final String ID = "900901";

    @Test
    void agentEventIsStoredAndRaisesAlertAndMail() throws Exception {
        // The database and a home directory with eventdata/processed are set up before anything is
        // inserted.
        DataLayerDb.start();
        DataLayerDb.home("pipeline-home", "eventdata/processed");
        // Port 0 lets GreenMail take a free port; the real port is read back for the mail server
        // settings.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        String table = "AUDLockoutTest";
        // Runs before the inserts too, so rows or a table left by an interrupted run don't clash
        // with them.
        cleanUp(table);
        // The table has the columns that the variable mappings fill, plus the unique and monitor
        // ids.
        sql("CREATE TABLE IF NOT EXISTS " + table + " (UNIQUE_ID BIGINT, MONITOR_ID BIGINT, EVENT_NUMBER INTEGER,"
                        + " TIME_GENERATED BIGINT, SOURCE VARCHAR(250), USERNAME VARCHAR(250),"
                        + " EXTRA_COLUMN4 VARCHAR(250), EXTRA_COLUMN5 VARCHAR(250), EXTRA_COLUMN6 VARCHAR(250), EXTRA_COLUMN7 VARCHAR(250))",
                "INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('MAIL_SERVER_SETTINGS', '{\"SERVER_NAME\":\"127.0.0.1\",\"PORT\":\""
                        + smtp.getSmtp().getPort() + "\",\"FROM_MAIL_ID\":\"audit@localhost\"}') ON CONFLICT (PARAM_NAME) DO UPDATE SET PARAM_VALUE = EXCLUDED.PARAM_VALUE",
                // The ids of the product's own categories that the event's category is told apart from.
                "INSERT INTO UVHValues SELECT 'AUDCategories', 'AUDCategories:category_id:' || n, " + ID + "00 + n"
                        + " FROM (VALUES (2), (3), (4), (5), (6), (16), (20), (33)) AS c (n) ON CONFLICT DO NOTHING",
                "INSERT INTO ADMPObjects (OBJECT_CLASS, BASE_TABLE_NAME) VALUES ('user', 'ADSMUserGeneralDetails') ON CONFLICT DO NOTHING",
                // The event, its parser and category, the variables stored in the category's table.
                "INSERT INTO AUDEventID (EVENT_ID, SOURCE, EVENT_NUMBER, EVENT_PARSER, OS_VERSION, PROVIDER_NAME, MACHINE_TYPE) VALUES (" + ID
                        + ", 'Security', 4740, 'com.adventnet.sym.adsm.auditing.server.parsing.DefaultEventParser', '6', 'Microsoft-Windows-Security-Auditing', 1)",
                "INSERT INTO AUDCategories (CATEGORY_ID, CATEGORY_NAME, LISTENER_CLASS, RESULT_OBJECT_CLASS, TABLE_NAME) VALUES (" + ID
                        + ", 'Lockouts', 'com.adventnet.sym.adsm.auditing.server.category.DefaultCategoryListener', 'user', '" + table + "')",
                "INSERT INTO AUDRuleVariables (VARIABLE_ID, VARIABLE_NAME) VALUES (" + ID + "1, 'EventCode'), (" + ID + "2, 'TimeGenerated'),"
                        + " (" + ID + "3, 'MachineName'), (" + ID + "4, 'Account Name')",
                "INSERT INTO AUDEvtVarActionMapping SELECT 4740, " + ID + ", v, '" + table + "', c FROM (VALUES (" + ID + "1, 'EVENT_NUMBER'),"
                        + " (" + ID + "2, 'TIME_GENERATED'), (" + ID + "3, 'SOURCE'), (" + ID + "4, 'USERNAME')) AS m (v, c)",
                // The domain's monitor on the category, and its alert profile that mails.
                "INSERT INTO AUDAction (ACTION_ID, ACTION_NAME, CATEGORY_ID) VALUES (" + ID + ", 'Lockout', " + ID + ")",
                "INSERT INTO AUDGroup (GROUP_ID, ACTION_ID, OPERATOR, PRIORITY_ID) VALUES (" + ID + ", " + ID + ", 101, 1)",
                "INSERT INTO AUDRule (GROUP_ID, VARIABLE_ID, OPERATOR, VALUE) VALUES (" + ID + ", " + ID + "1, 1, '4740')",
                "INSERT INTO AUDMonitor (MONITOR_ID, MONITOR_NAME, MONITOR_TYPE, CATEGORY_ID, DOMAIN_NAME) VALUES (" + ID + ", 'Lockouts', 1, " + ID + ", 'corp.test')",
                "INSERT INTO AUDMonitorActions (MONITOR_ID, ACTION_ID) VALUES (" + ID + ", " + ID + ")",
                "INSERT INTO AUDAlertProfile (ALERT_PROFILE_ID, ALERT_PROFILE_NAME, ALERT_PROFILE_DESCRIPTION, ALERT_MESSAGE, SEVERITY) VALUES (" + ID
                        + ", 'Lockout alert', 'Lockouts', '%USERNAME% locked out', 3)",
                "INSERT INTO AUDAlertMonitorMap VALUES (" + ID + ", " + ID + ")",
                "INSERT INTO AUDNotification (NOTIFICATIONID, NOTIFICATION_TYPE, TO_ADDRESS, MAIL_SUBJECT) VALUES (" + ID + ", 'E-Mail', 'admin@corp.test', 'Lockout')",
                "INSERT INTO AUDAlertNotificationMap VALUES (" + ID + ", " + ID + ")");
        try {
            // Whole seconds, the unit that TimeGenerated carries and that the stored row is
            // compared against.
            long time = System.currentTimeMillis() / 1000;
            // The Message carries the Account Name line from which the user alice is expected in
            // USERNAME and in the alert message.
            EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4740).put("TimeGenerated", time)
                    .put("MachineName", "DC1").put("DomainController", "DC1").put("DomainName", "corp.test").put("MachineType", 1).put("EventType", 8)
                    .put("Message", "A user account was locked out.\r\n\r\nAccount Name:\talice\r\n")));

            // The expected message is the profile's %USERNAME% locked out with the event's user
            // filled in, and the source is the posted controller.
            List<String> alert = poll("SELECT ALERT_MESSAGE || '|' || SOURCE FROM AUDAlert WHERE ALERT_PROFILE_ID = " + ID);
            assertEquals(List.of("alice locked out|DC1"), alert);
            assertEquals(List.of("alice|" + time), poll("SELECT USERNAME || '|' || TIME_GENERATED FROM " + table + " WHERE MONITOR_ID = " + ID));
            // Waits up to 60 seconds for one message to reach the local server.
            assertTrue(smtp.waitForIncomingEmail(60_000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            // The recipient is the TO_ADDRESS of the notification mapped to the alert profile.
            assertEquals("admin@corp.test", mail.getAllRecipients()[0].toString());
        } finally {
            // The server is stopped before cleanUp, so it stops even if a delete fails.
            smtp.stop();
            cleanUp(table);
        }
    }

    /** Drops the test's rows and event table. */
    private static void cleanUp(String table) throws Exception {
        // Ids built by appending digits to ID are matched by integer division. UVHValues holds ID
        // followed by 00, plus n, so n = 3 gives 90090103, and 90090103 / 100 is 900901. The rule
        // variables 9009011 to 9009014 each divide by 10 to 900901.
        sql("DELETE FROM AUDAlert WHERE ALERT_PROFILE_ID = " + ID, "DELETE FROM UVHValues WHERE GENVALUES / 100 = " + ID,
                "DELETE FROM SystemParams WHERE PARAM_NAME = 'MAIL_SERVER_SETTINGS'", "DELETE FROM AUDEventID WHERE EVENT_ID = " + ID,
                "DELETE FROM AUDCategories WHERE CATEGORY_ID = " + ID, "DELETE FROM AUDRuleVariables WHERE VARIABLE_ID / 10 = " + ID,
                "DELETE FROM AUDEvtVarActionMapping WHERE CATEGORY_ID = " + ID, "DELETE FROM AUDAction WHERE ACTION_ID = " + ID,
                "DELETE FROM AUDGroup WHERE GROUP_ID = " + ID, "DELETE FROM AUDRule WHERE GROUP_ID = " + ID,
                "DELETE FROM AUDMonitor WHERE MONITOR_ID = " + ID, "DELETE FROM AUDMonitorActions WHERE MONITOR_ID = " + ID,
                "DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + ID, "DELETE FROM AUDAlertMonitorMap WHERE MONITOR_ID = " + ID,
                "DELETE FROM AUDNotification WHERE NOTIFICATIONID = " + ID, "DELETE FROM AUDAlertNotificationMap WHERE NOTIFICATION_ID = " + ID,
                "DROP TABLE IF EXISTS " + table);
    }
}
