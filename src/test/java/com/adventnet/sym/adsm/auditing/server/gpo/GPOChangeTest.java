/*
 * Feeds two uploaded versions of one GPO report through GPOManagementListener and checks the
 * change it records and the lookups that read that change back. An ADSMGPODetails row and a change
 * event naming the GPO's object are seeded, and setAllGPODetails loads the domain's GPO details
 * before the listener runs. The first version is processed without comparison and the second with
 * it. The two differ only in ModifiedTime and the SettingNumber value. The test reads the change
 * time, the setting rows grouped by policy path and the settings sub-report, then deletes child
 * tables first.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A GPO's second report version, queued as the agent's upload queues it, is compared with the first by the listener and stored as a
 * change (AudGPOAuditInfo, its policy path and setting rows), which the last-change lookup, the settings lookup and the settings
 * sub-report read back; the report's own ModifiedTime is no setting.
 */
class GPOChangeTest {

    private static final String DOMAIN = "gpo935.test";
    private static final String GPO = "{31b2f340-016d-11d2-945f-00c04fb984f9}";
    private static final String GUID = "9350a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a5b";

    @Test
    void comparedVersionIsStoredAndRead() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("gpo-home");
        try {
            // The event's OBJECT_NAME holds the GPO's GUID, and its CLIENT_DOMAIN and
            // CLIENT_USER_NAME, joined with a backslash, are the CALLER_USER_NAME the lookup below
            // searches for.
            sql("INSERT INTO ADSMGPODetails (OBJECT_GUID, DOMAIN_NAME, GPO_NAME, NAME, USER_VERSION, COMPUTER_VERSION)"
                            + " VALUES ('" + GUID + "', '" + DOMAIN + "', '" + GPO + "', 'Passwords', 0, 2)",
                    "INSERT INTO AUDGPOMgmt (EVENT_NUMBER, TIME_GENERATED, RECORD_NUMBER, SOURCE, CLIENT_USER_NAME, CLIENT_DOMAIN, OBJECT_NAME)"
                            + " VALUES (5136, 1714557610, 935, 'DC935', 'alice', 'GPO935', 'CN=" + GUID + "')");
            GPODetailsAPI.getInstance().setAllGPODetails(DOMAIN);
            // The first version is processed without comparison and gives the baseline that the
            // second version is compared against.
            GPOManagementListener.getInstance().process(version(1, "2024-05-01T09:00:00", 7, false), false);
            GPOManagementListener.getInstance().process(version(2, "2024-05-01T10:00:00", 12, true), false);

            // The change time equals the second version's ModifiedTime taken as UTC seconds, ten
            // seconds before the event's TIME_GENERATED.
            assertEquals(1714557600L, GPOUtil.getLastAvailableChange(GUID, "TIME_GENERATED"));
            String uniqueId = sql("SELECT UNIQUE_ID FROM AudGPOAuditInfo WHERE OBJECT_GUID = '" + GUID + "' AND CALLER_USER_NAME = 'GPO935\\alice'").get(0);
            HashMap<String, ArrayList<HashMap<String, Object>>> settings = GPSettingsHandler.getSettingsChangeRow("UNIQUE_ID", uniqueId);
            // Settings are keyed by the element path above the changed value. The Name element
            // under Account is the same in both versions.
            HashMap<String, Object> setting = settings.get("GPO/Computer/ExtensionData/Extension/Account").get(0);
            // The change row keeps both values, 7 before and 12 after, along with the CHANGE_TYPE
            // the listener stores for it.
            assertEquals(List.of("SettingNumber", "7", "12", 2), List.of(setting.get("SETTING_NAME"), setting.get("SETTING_OLD_VALUE"),
                    setting.get("SETTING_NEW_VALUE"), setting.get("CHANGE_TYPE")));
            // A single path shows that the differing ModifiedTime produced no setting change.
            assertEquals(1, settings.size());
            String subReport = api("/SubReport/getGPOSettingsChanges", "JSONString", "{\"inputParams\":{\"unique_id\":\"" + uniqueId + "\"}}");
            assertTrue(subReport.contains("\"columnValue\":\"12\"") && subReport.contains("\"columnValue\":\"7\""), subReport);
        } finally {
            // Deletes settings, then policy paths, then audit info, each found through its
            // parent's CHANGE_ID or UNIQUE_ID. The XML details, the event and the GPO row go last.
            sql("DELETE FROM AUDGPOSettingsInfo WHERE CHANGE_ID IN (SELECT CHANGE_ID FROM AUDGPOPolicyPathInfo WHERE UNIQUE_ID IN"
                            + " (SELECT UNIQUE_ID FROM AudGPOAuditInfo WHERE OBJECT_GUID = '" + GUID + "'))",
                    "DELETE FROM AUDGPOPolicyPathInfo WHERE UNIQUE_ID IN (SELECT UNIQUE_ID FROM AudGPOAuditInfo WHERE OBJECT_GUID = '" + GUID + "')",
                    "DELETE FROM AudGPOAuditInfo WHERE OBJECT_GUID = '" + GUID + "'", "DELETE FROM AudGPOXMLDetails WHERE OBJECT_GUID = '" + GUID + "'",
                    "DELETE FROM AUDGPOMgmt WHERE RECORD_NUMBER = 935", "DELETE FROM ADSMGPODetails WHERE OBJECT_GUID = '" + GUID + "'");
        }
    }

    /** The queue entry of an uploaded report version, its file written as the agent handler writes it. */
    private static HashMap<String, Object> version(int version, String modified, int length, boolean compare) throws Exception {
        String dir = GPOUtil.getGPOXMLDir(DOMAIN, GPO);
        // Written in UTF-16LE to match the declared utf-16. Only ModifiedTime and SettingNumber
        // vary between calls.
        Files.writeString(Path.of(dir, version + ".xml"), "<?xml version=\"1.0\" encoding=\"utf-16\"?>"
                + "<GPO xmlns=\"http://www.microsoft.com/GroupPolicy/Settings\"><Name>Passwords</Name><ModifiedTime>" + modified + "</ModifiedTime>"
                + "<Computer><ExtensionData><Extension><Account><Name>MinimumPasswordLength</Name><SettingNumber>" + length + "</SettingNumber>"
                + "</Account></Extension></ExtensionData></Computer></GPO>", StandardCharsets.UTF_16LE);
        // The result table describes the file: its domain, file name, version number and the
        // directory it sits in.
        Hashtable<String, Object> result = new Hashtable<>();
        result.put("DOMAIN_NAME", DOMAIN);
        result.put("VER_FILE_NAME", version + ".xml");
        result.put("GPO_VERSION", version);
        result.put("GPO_TARGET_PATH", dir);
        result.put("IS_HTML_GENERATED", "false");
        HashMap<String, Object> queueMap = new HashMap<>();
        queueMap.put("result", result);
        queueMap.put("DomainName", DOMAIN);
        queueMap.put("GPOGuID", GPO);
        // False for the first version and true for the second.
        queueMap.put("isCompare", compare);
        queueMap.put("isAgentData", Boolean.TRUE);
        return queueMap;
    }
}
