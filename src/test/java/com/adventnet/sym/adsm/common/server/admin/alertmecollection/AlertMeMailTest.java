/*
 * Drives one full run of the licence-expiry self-alert. A local SMTP server is started on a free
 * port, and the mail settings row in SystemParams is pointed at it. The alert settings are then
 * saved through the handler API and the daily check's send is triggered. The stored action rows
 * and the saved recipient are checked before sending; the first received message's recipient and
 * body are checked after. The finally block removes the rows and settings and stops the server, so
 * other tests see the shared database as before.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.List;
import javax.mail.internet.MimeMessage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The product's self-alerts: the licence expiry alert chosen with an address on the alert page (AlertMe/save) is stored,
 * and the daily check (AlertMe.sendMail "licenseexpiry") mails the free edition's notice to that address.
 */
class AlertMeMailTest {

    @Test
    void chosenLicenceAlertMailsTheFreeEditionNotice() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("alertme-home");
        // Port 0 lets the mail server pick any free port, so the settings insert must follow
        // start() to read the bound port back through getSmtp().getPort().
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The upsert replaces any mail settings row left from an earlier run, so the insert cannot
        // fail on the existing key.
        HandlerCall.sql("INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('MAIL_SERVER_SETTINGS', '{\"SERVER_NAME\":\"127.0.0.1\",\"PORT\":\""
                + smtp.getSmtp().getPort() + "\",\"FROM_MAIL_ID\":\"audit@localhost\"}') ON CONFLICT (PARAM_NAME) DO UPDATE SET PARAM_VALUE = EXCLUDED.PARAM_VALUE");
        try {
            // Only action 8 is selected, with its input value 30; the save is expected to store
            // exactly that pair.
            JSONObject settings = new JSONObject().put("mailAddress", "secops@corp.test").put("isZipFile", true).put("Schedule", "6 Hours")
                    .put("allActions", new JSONArray().put(new JSONObject().put("columnValue", 8).put("isInputNeeded", true).put("InputType", 1).put("Value", "30")))
                    .put("selectedActions", new JSONArray().put(8))
                    .put("configuredActionCount", new JSONObject().put("STATUS", 0).put("SERVICE_MONITOR", 0));
            HandlerCall.api("/AlertMe/save", "settingsDetails", settings.toString());
            // The concatenation makes each stored action one string, so action 8 with input 30
            // reads as "8 30" and any extra row fails the list comparison.
            assertEquals(List.of("8 30"), HandlerCall.sql("SELECT ALERT_ACTION_ID || ' ' || INPUT_VALUE FROM AUDConfiguredAlertMeActions"));
            assertEquals("secops@corp.test", CommonUtil.getSysParams("EmailAddress"));

            AlertMe.getInstance().sendMail("licenseexpiry");
            // Waits up to 30 seconds for one message instead of reading the received list at once,
            // since delivery may lag the call.
            assertTrue(smtp.waitForIncomingEmail(30_000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("secops@corp.test", mail.getAllRecipients()[0].toString());
            // Checks for the message key of the free-edition notice as it appears in the body.
            assertTrue(GreenMailUtil.getBody(mail).contains("adap.MSHandler.You_are_using_a_free"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDConfiguredAlertMeActions", "DELETE FROM SystemParams WHERE PARAM_NAME = 'MAIL_SERVER_SETTINGS'");
            CommonUtil.setSysParams("EmailAddress", "no");
            // Reloads the configured actions after their rows are deleted, so the in-memory state
            // matches the emptied table.
            AlertMe.updateConfiguredActions();
            smtp.stop();
        }
    }
}
