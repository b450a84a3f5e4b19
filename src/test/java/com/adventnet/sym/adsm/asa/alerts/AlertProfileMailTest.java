/*
 * Checks that an alert profile mails its report end to end. A GreenMail SMTP server runs on a free
 * local port, and that port is written into the mail settings row of SystemParams. The test
 * inserts an account, an EBS volume resource and a PolicyResourceMapping row for policy 1001, then
 * saves a mailing profile on that policy through the API. It hands a violation row to the alert
 * process manager and processes the mail requests. It then waits for one message and checks its
 * subject, the report attachment's filename prefix and a CSV line with policy, volume, region and
 * account. Cleanup deletes the rows and the settings and stops the server.
 */
package com.adventnet.sym.adsm.asa.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.List;
import javax.mail.internet.MimeMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * An alert profile that mails: a scan's violation of its policy (as the policy writer hands it on) mails the profile's
 * address with the violating resources attached as a CSV report.
 */
class AlertProfileMailTest {

    @Test
    void violationOfTheProfilesPolicyMailsItsReport() throws Exception {
        DataLayerDb.start();
        AuthUtil.setUserCredential(new Credential() {
            {
                loginId = 1L;
                userId = 1L;
            }
        });
        // Port 0 lets GreenMail take any free port, which getSmtp().getPort() reads back below.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The ON CONFLICT upsert replaces an existing settings row, so the insert works whether or
        // not the row is already there.
        sql("INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('MAIL_SERVER_SETTINGS', '{\"SERVER_NAME\":\"127.0.0.1\",\"PORT\":\""
                + smtp.getSmtp().getPort() + "\",\"FROM_MAIL_ID\":\"audit@localhost\"}') ON CONFLICT (PARAM_NAME) DO UPDATE SET PARAM_VALUE = EXCLUDED.PARAM_VALUE");
        String name = "mail" + System.nanoTime();
        long account = Long.parseLong(sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID) VALUES ('"
                + name + "', '" + name + "', 1) RETURNING ACCOUNT_ID").get(0));
        long volume = Long.parseLong(sql("INSERT INTO AsaResources (ACCOUNT_ID, CLOUD_PROVIDER_ID, TABLE_NAME, RESOURCE_ID, RESOURCE_NAME, REGION_CODE,"
                + " RESOURCE_TYPE_ID) VALUES (" + account + ", 1, 'AwsEBSVolume', 'vol-" + name + "', 'vol-" + name + "', 'eu-west-1', 2) RETURNING UNIQUE_ID").get(0));
        // Taken one millisecond before the mapping's TIMESTAMP is written, so the mapping's time
        // is later than the start handed to processAlertProfiles.
        long start = System.currentTimeMillis() - 1;
        sql("INSERT INTO PolicyResourceMapping (POLICY_ID, RESOURCE_ID, CLOUD_PROVIDER_ID, TIMESTAMP) VALUES (1001, " + volume + ", 1, "
                + System.currentTimeMillis() + ")");
        try {
            JSONObject data = new JSONObject().put("alertName", name).put("alertDescription", "volumes").put("accountId", account)
                    .put("policyList", List.of(1001L)).put("alertSeverity", 3).put("criteriaValue", "").put("alertIsMailNotify", true)
                    .put("contentType", "html").put("alertMailAddress", "sec@corp.test").put("alertMailSubject", "Unencrypted " + name)
                    .put("alertIsSMSNotify", false);
            // The save links policy 1001 to the new profile and stores its mail notification.
            assertTrue(new JSONObject(api("/ASAAlertProfiles/save", "data", data.toString())).getBoolean("success"));
            // Called after the SystemParams row is written, so the settings it reads carry the
            // GreenMail port.
            SendMailAPI.getInstance().setMailServerSettings();

            // Only POLICY_ID and RESOURCE_ID are set on this in-memory row; it is not read back
            // from the table.
            Row violation = new Row("PolicyResourceMapping");
            violation.set("POLICY_ID", 1001L);
            violation.set("RESOURCE_ID", volume);
            ASAAlertProcessManager.getInstance().processAlertProfiles(List.of(violation), start, List.of(account));
            // Processes the mail requests left by the alert step, which is what sends the message.
            SendMailAPI.getInstance().processMailRequests();

            // Waits up to 30 seconds for at least one message to arrive.
            assertTrue(smtp.waitForIncomingEmail(30_000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("Unencrypted " + name, mail.getSubject());
            String message = GreenMailUtil.getWholeMessage(mail);
            assertTrue(message.contains("filename=ASA_ALERT_REPORT_"), message);
            // The CSV line holds the policy name, the resource name, the region and the account
            // name, in that order.
            assertTrue(message.contains("EBS volume is not encrypted,vol-" + name + ",eu-west-1," + name), message);
        } finally {
            // Alerts and profiles are deleted before the resources and account they belong to.
            sql("DELETE FROM ASAAlerts WHERE ACCOUNT_ID = " + account, "DELETE FROM ASAAlertProfiles WHERE ACCOUNT_ID = " + account,
                    "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + account, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account,
                    "DELETE FROM SystemParams WHERE PARAM_NAME = 'MAIL_SERVER_SETTINGS'");
            smtp.stop();
        }
    }
}
