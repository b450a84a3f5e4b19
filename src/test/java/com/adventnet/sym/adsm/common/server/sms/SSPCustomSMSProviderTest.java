/*
 * Configures an SSPCustomSMSProvider for the SMTP type against a local GreenMail server, with the
 * recipient template %mobNo%@sms.localhost and the body %message%. It then sends one message to
 * one number and checks the delivery status and the one mail received. The test needs no data
 * layer.
 */
package com.adventnet.sym.adsm.common.server.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.Properties;
import javax.mail.internet.MimeMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A custom SMS gateway that takes the SMS as a mail: the mail goes to the gateway's address made from the number. */
class SSPCustomSMSProviderTest {

    @Test
    void sendsTheSmsAsMailToTheGateway() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            Properties provider = new Properties();
            // The provider reads its whole gateway configuration from ACCESS_PARAM as a single
            // JSON string.
            provider.setProperty("ACCESS_PARAM", new JSONObject().put("CUSTOM_SMS_TYPE", "SMTP")
                    .put("CUSTOM_MAIL_SERVER", "127.0.0.1").put("CUSTOM_MAIL_PORT", String.valueOf(smtp.getSmtp().getPort()))
                    .put("CUSTOM_MAIL_FROM", "ssp@localhost").put("CUSTOM_MAIL_TO", "%mobNo%@sms.localhost")
                    .put("CUSTOM_MAIL_SUBJECT", "Code").put("CUSTOM_MAIL_CONTENT", "%message%").toString());
            Properties message = new Properties();
            message.setProperty("MESSAGE", "Your code is 4711");
            // NUMBERS is set with put, not setProperty, because its value is a String array and
            // setProperty accepts only strings.
            message.put("NUMBERS", new String[] {"5550100"});

            SSPCustomSMSProvider sms = new SSPCustomSMSProvider();
            // The properties must be set before sendSMS, and the delivery status is read after it.
            sms.setSMSProperties(provider, message);
            sms.sendSMS();

            assertEquals("adssp.common.text.smssent", sms.getDeliveryStatus());
            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(1, received.length);
            // %mobNo% in the recipient template becomes the number 5550100.
            assertEquals("5550100@sms.localhost", received[0].getAllRecipients()[0].toString());
            assertEquals("Your code is 4711", GreenMailUtil.getBody(received[0]).trim());
        } finally {
            smtp.stop();
        }
    }
}
