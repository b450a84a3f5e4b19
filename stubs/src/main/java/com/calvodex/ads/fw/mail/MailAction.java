// Stands in for the directory products' mail sending (com.calvodex.ads.fw.mail.MailAction): sends through the mail
// server of the settings (MailHandler) or of the given server properties.
package com.calvodex.ads.fw.mail;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MailAction {

    private static final Logger LOGGER = Logger.getLogger(MailAction.class.getName());
    private static final int ATTEMPTS = 3;

    public static void sendMail(JSONObject mailProperties) throws Exception {
        sendMail(mailProperties, MailHandler.getMailSettings());
    }

    public static void sendMail(JSONObject mailProperties, JSONObject serverProperties) throws Exception {
        MailHandler.getMailInterfaceFromSettings(serverProperties).sendMail(mailProperties, serverProperties, null);
    }

    /** Tries up to three times, waiting 2 s, then 4 s, between tries; the last failure is thrown. */
    public static boolean sendMailWithRetry(JSONObject mailProperties, JSONObject serverProperties) throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                sendMail(mailProperties, serverProperties);
                return true;
            } catch (Exception e) {
                if (attempt >= ATTEMPTS) {
                    throw e;
                }
                LOGGER.log(Level.INFO, "Mail not sent (try " + attempt + "), trying again", e);
                Thread.sleep(2000L * attempt);
            }
        }
    }

    /** Sends the mail to each address of TO_ADDRESSES on its own, so that no receiver sees the others. */
    public static void sendBulkMail(JSONObject mailProperties) throws Exception {
        JSONObject server = MailHandler.getMailSettings();
        Exception failure = null;
        for (String address : mailProperties.optString("TO_ADDRESSES").split("[,;]")) {
            if (address.trim().isEmpty()) {
                continue;
            }
            JSONObject single = new JSONObject(mailProperties.toString());
            single.put("TO_ADDRESSES", address.trim());
            single.remove("CC_ADDRESS");
            single.remove("BCC_ADDRESS");
            try {
                sendMail(single, server);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Mail to " + address.trim() + " not sent", e);
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
