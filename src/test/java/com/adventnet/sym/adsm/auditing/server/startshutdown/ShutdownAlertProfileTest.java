/*
 * Seeds two computers of a fresh domain, a monitor, an alert profile mapped to it, and a computer
 * filter that already holds the first DC's GUID. It then asks ShutdownAlertProfile to update that
 * profile for both DCs. The change can land after the call returns, so the test polls the filter
 * value until it contains a separator. It then expects the two GUIDs joined once, with the
 * existing one not repeated. Every seeded row is removed afterwards.
 */
package com.adventnet.sym.adsm.auditing.server.startshutdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The domain's DC shutdown alert profile is narrowed to the domain's configured DCs: their GUIDs join its computer filter once. */
class ShutdownAlertProfileTest {

    /**
     * One id serves as the monitor id, the alert profile id and both columns of the map row, so
     * every insert and delete keys on this single value.
     */
    private static final String ID = "900931";

    @Test
    void configuredDcsJoinTheProfilesComputerFilterOnce() throws Exception {
        DataLayerDb.start();
        // A domain name built from nanoTime keeps this run's GUIDs and rows apart from other runs.
        String domain = "shut" + System.nanoTime() + ".test";
        // The filter starts with g1 alone, so the expected g1;g2 shows that g2 was appended and g1
        // was not added again.
        sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME) VALUES ('" + domain + "-g1', 'DC1', '" + domain + "'),"
                        + " ('" + domain + "-g2', 'DC2', '" + domain + "')",
                "INSERT INTO AUDMonitor (MONITOR_ID, MONITOR_NAME, MONITOR_TYPE, CATEGORY_ID, DOMAIN_NAME) VALUES (" + ID + ", 'Shutdown', 1, 1, '" + domain + "')",
                "INSERT INTO AUDAlertProfile (ALERT_PROFILE_ID, ALERT_PROFILE_NAME, ALERT_PROFILE_DESCRIPTION, ALERT_MESSAGE, SEVERITY) VALUES (" + ID
                        + ", 'adap.AUDAlertProfile.alert_profile_name.System_Shutdown_DC', 'DC shutdown', 'shutdown', 3)",
                "INSERT INTO AUDAlertMonitorMap VALUES (" + ID + ", " + ID + ")",
                "INSERT INTO AUDAlertProfileFilterMapping (ALERT_PROFILE_ID, PRIORITY_ID, COLUMN_ID, RELATIONAL_OPERATOR, LOGICAL_OPERATOR, VALUE)"
                        + " VALUES (" + ID + ", 1, 1, '1', '-', '" + domain + "-g1')");
        try {
            ShutdownAlertProfile.getInstance().updateShutdownAlertProfile(domain, new ArrayList<>(List.of("DC1", "DC2")), 0L);
            String filter = "SELECT VALUE FROM AUDAlertProfileFilterMapping WHERE ALERT_PROFILE_ID = " + ID;
            // Checks up to 40 times, 250 ms apart, which is about ten seconds, and stops as soon
            // as the value contains a ';'.
            for (int i = 0; i < 40 && sql(filter).get(0).indexOf(';') < 0; i++) {
                Thread.sleep(250);
            }
            assertEquals(List.of(domain + "-g1;" + domain + "-g2"), sql(filter));
        } finally {
            // The mapping and filter rows are deleted before the profile and monitor they point
            // to.
            sql("DELETE FROM AUDAlertProfileFilterMapping WHERE ALERT_PROFILE_ID = " + ID, "DELETE FROM AUDAlertMonitorMap WHERE MONITOR_ID = " + ID,
                    "DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + ID, "DELETE FROM AUDMonitor WHERE MONITOR_ID = " + ID,
                    "DELETE FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }
}
