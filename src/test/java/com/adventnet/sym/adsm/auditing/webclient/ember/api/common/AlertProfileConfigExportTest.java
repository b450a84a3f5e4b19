/*
 * Inserts an alert profile with severity 3, taking its id from RETURNING, and exports the
 * alertProfileConfig report as csv for that profile through AlertsExportTest.exported. The file
 * must hold the name followed by the critical label key, so severity 3 is written as that label.
 * The profile row is deleted in finally.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The alert profile configuration export (Exporter, reportType alertProfileConfig) writes the chosen profile with its severity. */
class AlertProfileConfigExportTest {

    @Test
    void profileConfigCsvListsTheProfile() throws Exception {
        DataLayerDb.start();
        String name = "config export " + System.nanoTime();
        String id = sql("INSERT INTO AUDAlertProfile (ALERT_PROFILE_NAME, SEVERITY) VALUES ('" + name + "', 3) RETURNING ALERT_PROFILE_ID").get(0);
        try {
            File csv = AlertsExportTest.exported(new JSONObject().put("exportType", "csv").put("domainName", "WorkGroup")
                    .put("inputParams", new JSONObject().put("reportType", "alertProfileConfig"))
                    .put("tabInputParams", new JSONObject().put("cvId", 22051).put("alertProfileId", Long.parseLong(id))).toString());
            String text = Files.readString(csv.toPath());
            // The file is deleted before the assertion, so a failure does not leave it behind.
            csv.delete();
            assertTrue(text.contains(name + ",adap.common.text.critical"), text);
        } finally {
            sql("DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + id);
        }
    }
}
