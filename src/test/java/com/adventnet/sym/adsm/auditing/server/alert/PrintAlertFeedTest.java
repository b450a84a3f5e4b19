/*
 * Saves a printer alert profile for printer hp1 on print server PRINTSRV in print.test, and has
 * PrintAlertProfileListener reload its profiles. It queues one job on another printer and one on
 * hp1, then polls AUDAlert until the profile has an alert. Only the hp1 job's UNIQUE_ID may
 * appear. Any profile of the same name is deleted first; the profile's alerts, printer criteria
 * and profile row are deleted by id in finally.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A printer alert profile raises an alert for a job printed on its printer, and none for another printer's job. */
class PrintAlertFeedTest {

    private static final String NAME = "Printer profile 900906";

    @Test
    void jobOnTheProfilesPrinterRaisesAnAlert() throws Exception {
        DataLayerDb.start();
        HandlerCall.sql("DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + NAME + "'");
        HashMap<String, HashMap<String, Object>> map = new HashMap<>();
        map.put("AlertProfileDetails", new HashMap<>(Map.of("ALERT_PROFILE_NAME", NAME, "ALERT_PROFILE_DESCRIPTION", "Printed", "ALERT_MESSAGE", "%FILE_NAME% printed",
                "SEVERITY", 2)));
        map.put("NotificationProfileDetails", new HashMap<>(Map.of("IS_MAIL_NOTIFICATION", false, "IS_SMS_NOTIFICATION", false)));
        map.put("ThresholdProfileDetails", new HashMap<>(Map.of("IS_THRESHOLD_NOTIFICATION", false)));
        map.put("ThrottleProfileDetails", new HashMap<>(Map.of("IS_THROTTLE_NOTIFICATION", false)));
        map.put("PrinterCriteriaDetails", new HashMap<>(Map.of("PRINTER_NAME", "hp1", "PRINT_SERVER", "PRINTSRV", "DOMAIN_NAME", "print.test")));
        // The empty list gives the profile no monitors, so only the printer criteria decide which
        // jobs match.
        assertTrue(AlertProfileHandler.saveAlertProfile(map, new ArrayList<>()));
        Long id = Long.valueOf(HandlerCall.sql("SELECT ALERT_PROFILE_ID FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + NAME + "'").get(0));
        try {
            // Called after the save so that the listener's maps include the new profile.
            PrintAlertProfileListener.getInstance().refreshAlertProfileMaps();
            // The non-matching job is queued first, so if the queue is handled in order, any alert
            // for it would be in before the hp1 job's.
            PrintAlertProfileListener.getInstance().addInQueue(job("hp2", 9009061L));
            PrintAlertProfileListener.getInstance().addInQueue(job("hp1", 9009062L));
            List<String> alerts = List.of();
            // Up to 40 tries 250 ms apart, about 10 seconds in all, stopping at the first alert
            // found.
            for (int i = 0; i < 40 && alerts.isEmpty(); i++) {
                Thread.sleep(250);
                alerts = HandlerCall.sql("SELECT UNIQUE_ID || '|' || MONITOR_ID FROM AUDAlert WHERE ALERT_PROFILE_ID = " + id);
            }
            // The single alert is expected with MONITOR_ID 0.
            assertEquals(List.of("9009062|0"), alerts);
        } finally {
            HandlerCall.sql("DELETE FROM AUDAlert WHERE ALERT_PROFILE_ID = " + id, "DELETE FROM AUDPrinterAlertCriteria WHERE ALERT_PROFILE_ID = " + id,
                    "DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + id);
        }
    }

    /**
     * Builds a queued print job row with the profile's server and domain, differing between calls
     * only in printer and unique id; it is stamped with the current time in seconds.
     */
    private static Row job(String printer, long uniqueId) {
        Row row = new Row("AudPrintJobsInQueue");
        row.set("UNIQUE_ID", uniqueId);
        row.set("PRINTER_NAME", printer);
        row.set("FILE_NAME", "report.pdf");
        row.set("SERVERNAME", "PRINTSRV");
        row.set("DOMAIN_NAME", "print.test");
        row.set("TIME_GENERATED", System.currentTimeMillis() / 1000);
        return row;
    }
}
