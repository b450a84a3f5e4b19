/*
 * Starts the data layer and a local SMTP server, points the product's mail settings at that
 * server, and seeds one user and two notification rows for a fresh policy id. It then calls
 * sendNotification twice. The enabled row should produce exactly one mail, with the placeholders
 * filled from the keys table, and a success audit entry. The disabled row should return "failed"
 * and leave the mailbox count unchanged. The finally block puts back the saved mail settings and
 * deletes every seeded row, so later tests start from the same database state.
 */
package com.adventnet.sym.adsm.common.server.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.mail.MailHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import javax.mail.internet.MimeMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The policy's notification of a reset password: its enabled mail row is filled for the user (the user's directory mail address,
 * the new password) and sent through the mail server, and the delivery is audited; a disabled row sends nothing.
 */
class PolicyNotificationsTest {

    @Test
    void mailsTheEnabledNotificationToTheUser() throws Exception {
        DataLayerDb.start();
        // Port 0 lets GreenMail bind any free port; the real port is read back with
        // getSmtp().getPort() when the mail settings are written.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // Kept so the finally block can restore whatever mail server the product was configured
        // with before this test.
        JSONObject savedMail = MailHandler.getMailSettings();
        // Taking nanoTime modulo one billion gives a run-specific policy id below 1000000000; for
        // example 12345678901234 gives 678901234 and the user "pn678901234".
        long policy = System.nanoTime() % 1000000000L;
        String user = "pn" + policy;
        try {
            MailHandler.setMailSettings(new JSONObject().put("SERVER_NAME", "127.0.0.1").put("PORT", String.valueOf(smtp.getSmtp().getPort()))
                    .put("FROM_MAIL_ID", "ssp@localhost"));
            // Notification 1 is enabled (ENABLED 1) and carries the %userName% and %password%
            // placeholders; notification 2 is disabled (ENABLED 0) and is used for the second
            // call.
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME, DISPLAY_NAME, EMAIL_ADDRESS) VALUES ('"
                    + user + "', '" + user + "', 'test.local', 'Pat " + user + "', '" + user + "@localhost')",
                    "INSERT INTO PolicyNotifications (POLICY_ID, NOTIFICATION_ID, ENABLED, SEND_VIA, SUBJECT, MAIL_CONTENT) VALUES (" + policy
                    + ", 1, 1, 'MAIL', 'Password reset', 'Dear %userName%, your new password is %password%'), (" + policy
                    + ", 2, 0, 'MAIL', 'Account unlocked', 'Unlocked')");
            Hashtable keys = new Hashtable();
            keys.put("password", "N3w-Secret");
            keys.put("userName", "Pat");

            // Only notification id 1 is requested, as a Long in the list, with the keys table
            // supplying the placeholder values.
            String status = PolicyNotifications.sendNotification("test.local", user, policy, new ArrayList(Arrays.asList(1L)), keys);

            assertEquals("adssp.common.text.mail_sent_success", status);
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals(user + "@localhost", mails[0].getAllRecipients()[0].toString());
            assertEquals("Password reset", mails[0].getSubject());
            assertEquals("Dear Pat, your new password is N3w-Secret", GreenMailUtil.getBody(mails[0]).trim());
            // The audit row is found by matching the user's OBJECT_GUID inside the JSON text of
            // DETAILS, so only this run's entry is matched.
            assertTrue(HandlerCall.sql("SELECT MESSAGE FROM SSPAuditLog WHERE DETAILS LIKE '%\"OBJECT_GUID\":\"" + user + "\"%'")
                    .contains("adssp.common.text.success"));

            // Asking for the disabled row returns "failed", and the received count staying at 1
            // shows that no second mail went out.
            assertEquals("failed", PolicyNotifications.sendNotification("test.local", user, policy, new ArrayList(Arrays.asList(2L)), keys));
            assertEquals(1, smtp.getReceivedMessages().length);
        } finally {
            MailHandler.setMailSettings(savedMail);
            // Deletes the audit rows by the same DETAILS pattern used in the assertion, so an
            // entry written by a failed run is removed too.
            HandlerCall.sql("DELETE FROM PolicyNotifications WHERE POLICY_ID = " + policy, "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '" + user + "'",
                    "DELETE FROM SSPAuditLog WHERE DETAILS LIKE '%\"OBJECT_GUID\":\"" + user + "\"%'");
            smtp.stop();
        }
    }
}
