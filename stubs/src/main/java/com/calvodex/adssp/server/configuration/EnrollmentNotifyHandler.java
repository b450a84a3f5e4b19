// Stands in for the self-service product's enrollment reminders (com.calvodex.adssp.server.configuration.EnrollmentNotifyHandler).
package com.calvodex.adssp.server.configuration;

import java.util.Hashtable;
import java.util.logging.Logger;
import org.json.JSONArray;

public class EnrollmentNotifyHandler {
    private static final Logger LOGGER = Logger.getLogger(EnrollmentNotifyHandler.class.getName());
    /** A mail address as the reminders accept it. */
    public static final String MAIL_REGEX = "^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    /** Logs which users a reminder went to. */
    public static void auditProcess(JSONArray notifiedUsers, Hashtable notificationProps) {
        LOGGER.info("Enrollment notification sent to " + notifiedUsers.length() + " user(s) : " + notificationProps.get("NOTIFICATION_TYPE"));
    }
}
