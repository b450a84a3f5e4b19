/*
 * Turns on syslog forwarding and the User Management category through two SIEM/setData calls. It
 * then builds an AUDUserMgmt row by hand and checks the line that getSendData formats from it. The
 * line must carry the category alias, the account name and a report profile, and must not contain
 * the id columns. The finally block sends the same two calls with the flag off.
 */
package com.adventnet.sym.adsm.common.server.siem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A user management event forwarded to syslog (set on the SIEM page) goes out as the shipped column mapping says: in its
 * category, without its row id, with its report profile.
 */
class SIEMColumnMappingTest {

    @Test
    void userManagementEventIsSentAsMapped() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("siem-mapping-home");
        // Reuses the syslog tool row that already exists in the database; get(0) throws if there
        // is none.
        String syslogId = HandlerCall.sql("SELECT ID FROM AUDSIEMConfiguration WHERE TYPE = 'syslog'").get(0);
        try {
            save(syslogId, true);
            Row row = new Row("AUDUserMgmt");
            // UNIQUE_ID and MONITOR_ID are given values so that their absence from the line shows
            // they are dropped, not just empty.
            row.set("UNIQUE_ID", 77L);
            row.set("MONITOR_ID", 0L);
            row.set("SOURCE", "WS900921");
            row.set("ACCOUNT_NAME", "carol");
            String line = SyslogAPI.getInstance().getSendData(row);
            // Each assertion passes the line as its message, so a failure prints the exact text
            // that was produced.
            assertTrue(line.contains("[category=\"User Management\"") && line.contains(" ACCOUNT_NAME=\"carol\""), line);
            assertTrue(line.contains(" REPORT_PROFILE=\""), line);
            assertFalse(line.contains("UNIQUE_ID") || line.contains("MONITOR_ID"), line);
        } finally {
            save(syslogId, false);
        }
    }

    /**
     * Saves the tool first and the category second, both with the same flag, so one call enables
     * or disables the whole path.
     */
    private static void save(String syslogId, boolean enabled) throws Exception {
        // CONFIG_1 is the host, CONFIG_2 the port and CONFIG_3 the protocol; the empty data_format
        // object is sent along with them.
        HandlerCall.api("/SIEM/setData", "type", "siem", "data", new JSONObject().put("isSIEMEnabled", enabled).put("SIEMConfig", new JSONArray()
                .put(new JSONObject().put("id", syslogId).put("name", "Syslog").put("isEnabled", enabled).put("TYPE", "syslog").put("CONFIG_1", "127.0.0.1")
                        .put("CONFIG_2", "514").put("CONFIG_3", "udp").put("CONFIG_4", "").put("data_format", new JSONObject()).put("FOLDER_SIZE", 2))).toString());
        HandlerCall.api("/SIEM/setData", "type", "categories", "data", new JSONObject().put("SIEMCategories", new JSONArray()
                .put(new JSONObject().put("table", "AUDUserMgmt").put("alias", "User Management").put("isEnabled", enabled))).toString());
    }
}
