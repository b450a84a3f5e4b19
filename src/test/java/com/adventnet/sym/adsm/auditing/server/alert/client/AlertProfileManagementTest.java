/*
 * Takes one alert profile through its whole life with AlertProfileHandler and AlertAPI. It is
 * saved with monitor 900903 and a mail notification, checked in the monitor and notification map
 * tables, and disabled. An alert of it is then cleared, and finally the profile is deleted. The
 * monitor row is inserted first because saveAlertProfile is given its id. The finally block
 * removes whatever any step left behind, in case an assertion stopped the test early.
 */
package com.adventnet.sym.adsm.auditing.server.alert.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** An alert profile saved with its monitor and mail notification; disabled; its alert cleared; the profile deleted with its alerts. */
class AlertProfileManagementTest {

    private static final String NAME = "Profile 900903";

    @Test
    void profileIsSavedDisabledAndDeletedWithItsAlerts() throws Exception {
        DataLayerDb.start();
        // Removing an earlier profile of the same name keeps the id lookup below to one row; ON
        // CONFLICT DO NOTHING lets the monitor insert pass when that row already exists.
        HandlerCall.sql("DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + NAME + "'",
                "INSERT INTO AUDMonitor (MONITOR_ID, MONITOR_NAME, MONITOR_TYPE, CATEGORY_ID, DOMAIN_NAME) VALUES (900903, 'Changes', 1, 3, 'corp.test') ON CONFLICT DO NOTHING");
        HashMap<String, HashMap<String, Object>> map = new HashMap<>();
        // Map is written in full because only the other java.util types are imported.
        map.put("AlertProfileDetails", new HashMap<>(java.util.Map.of("ALERT_PROFILE_NAME", NAME, "ALERT_PROFILE_DESCRIPTION", "Changes", "ALERT_MESSAGE", "%USERNAME% changed", "SEVERITY", 3)));
        map.put("NotificationProfileDetails", new HashMap<>(java.util.Map.of("IS_MAIL_NOTIFICATION", true, "IS_SMS_NOTIFICATION", false,
                "TO_ADDRESS", "soc@corp.test", "MAIL_SUBJECT", "Changed")));
        map.put("ThresholdProfileDetails", new HashMap<>(java.util.Map.of("IS_THRESHOLD_NOTIFICATION", false)));
        map.put("ThrottleProfileDetails", new HashMap<>(java.util.Map.of("IS_THROTTLE_NOTIFICATION", false)));
        assertTrue(AlertProfileHandler.saveAlertProfile(map, new ArrayList<>(List.of(900903L))));

        // The profile's id is found by its name, which is why the name must not already be in use.
        Long id = Long.valueOf(HandlerCall.sql("SELECT ALERT_PROFILE_ID FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + NAME + "'").get(0));
        try {
            assertEquals(List.of("900903"), HandlerCall.sql("SELECT MONITOR_ID FROM AUDAlertMonitorMap WHERE ALERT_PROFILE_ID = " + id));
            // The notification is reached through AUDAlertNotificationMap, which ties it to the
            // profile.
            assertEquals(List.of("soc@corp.test"), HandlerCall.sql("SELECT n.TO_ADDRESS FROM AUDNotification n JOIN AUDAlertNotificationMap m"
                    + " ON m.NOTIFICATION_ID = n.NOTIFICATIONID WHERE m.ALERTPROFILE_ID = " + id));

            assertTrue(AlertProfileHandler.enableDisableAlertProfile(new Long[]{id}, "Disable"));
            // The database returns the boolean as the text f.
            assertEquals(List.of("f"), HandlerCall.sql("SELECT IS_ENABLED FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + id));

            // A bare alert of the profile with severity 3 and creation time 1; RETURNING hands
            // back its generated ALERT_ID.
            Long alertId = Long.valueOf(HandlerCall.sql("INSERT INTO AUDAlert (ALERT_PROFILE_ID, SEVERITY, CREATION_TIME) VALUES (" + id + ", 3, 1) RETURNING ALERT_ID").get(0));
            assertTrue(AlertAPI.getInstance().clearAlerts(new Long[]{alertId}, "clear"));
            // Clearing sets the alert's severity to 0 and leaves the row in place.
            assertEquals(List.of("0"), HandlerCall.sql("SELECT SEVERITY FROM AUDAlert WHERE ALERT_ID = " + alertId));

            assertTrue(AlertProfileHandler.deleteAlertProfile(new Long[]{id}));
            assertEquals(List.of(), HandlerCall.sql("SELECT 1 FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + id));
            // Deleting the profile also removes its alerts.
            assertEquals(List.of(), HandlerCall.sql("SELECT 1 FROM AUDAlert WHERE ALERT_PROFILE_ID = " + id));
        } finally {
            // AUDNotification is deleted before AUDAlertNotificationMap because its subquery reads
            // the map rows that the next statement removes.
            HandlerCall.sql("DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + id, "DELETE FROM AUDAlertMonitorMap WHERE ALERT_PROFILE_ID = " + id,
                    "DELETE FROM AUDNotification WHERE NOTIFICATIONID IN (SELECT NOTIFICATION_ID FROM AUDAlertNotificationMap WHERE ALERTPROFILE_ID = " + id + ")",
                    "DELETE FROM AUDAlertNotificationMap WHERE ALERTPROFILE_ID = " + id, "DELETE FROM AUDAlert WHERE ALERT_PROFILE_ID = " + id,
                    "DELETE FROM AUDMonitor WHERE MONITOR_ID = 900903");
        }
    }
}
