/*
 * Saves privacy settings with technician-based export passwords on and gives one technician their
 * own password. That technician must get it back, a second technician with none set must get an
 * empty string, and the global export password must still be stored. The privacy page must report
 * export passwords enabled but return an empty exportPass. Saving again with exportPassDisabled
 * clears the technician's password and keeps the global one. Cleanup deletes both technicians'
 * rows and every GDPRPrivacySettings row.
 */
package com.adventnet.sym.adsm.common.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The privacy settings that every export reads (AdapExporter takes the technician's own password, else the global one):
 * saved settings show on the privacy page, and turning technician passwords off drops them.
 */
class PrivacySettingsHandlerTest {

    @Test
    void exportsTakeTheTechniciansPasswordElseTheGlobalOne() throws Exception {
        DataLayerDb.start();
        PrivacySettingsHandler privacy = PrivacySettingsHandler.getInstance();
        // Login IDs come from a high, time-based range so they are unlikely to match real
        // technicians; other is the neighbour that never gets a password.
        long technician = 900000000L + System.nanoTime() % 1000000L;
        long other = technician + 1;
        try {
            privacy.setPrivacySettingsValue(new JSONObject().put("isEnabled", true).put("isTechBasedEnabled", true)
                    .put("exportPass", "global-pass").put("dbPassDisabled", true));
            privacy.setTechExportPassword(technician, "own-pass");
            assertEquals("own-pass", privacy.getExportFilePassword(technician));
            assertEquals("", privacy.getExportFilePassword(other));
            assertEquals("global-pass", privacy.getPassword("EXPORT_PASSWORD"));

            JSONObject page = new JSONObject(HandlerCall.api("/PrivacySettingsConfig/viewPrivacySettings"));
            assertTrue(page.getBoolean("isEnabled"));
            assertTrue(page.getBoolean("isExportPassEnabled"));
            assertEquals("", page.getString("exportPass"));

            privacy.setPrivacySettingsValue(new JSONObject().put("isEnabled", true).put("exportPassDisabled", true).put("dbPassDisabled", true));
            assertEquals("", privacy.getExportFilePassword(technician));
            assertEquals("global-pass", privacy.getPassword("EXPORT_PASSWORD"));
        } finally {
            HandlerCall.sql("DELETE FROM ExportFileAuthentication WHERE LOGIN_ID IN (" + technician + ", " + other + ")",
                    "DELETE FROM GDPRPrivacySettings");
        }
    }
}
