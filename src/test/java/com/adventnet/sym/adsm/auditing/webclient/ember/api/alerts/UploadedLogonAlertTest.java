/*
 * Builds an alert end to end. It finds WorkGroup's non-custom monitor in category 9, saves a
 * report profile, and saves an alert profile on both monitors whose message is %FORMAT_MESSAGE%. A
 * 4625 failed logon is then fed to EventDataAdapter.notify, and the test polls until the logon row
 * is stored and alerts exist for both monitors. It checks the stored message, the home page entry
 * and each alert's details. Cleanup removes the event rows and the alert profile, and deletes the
 * saved monitor through its handler.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * An alert profile on the WorkGroup's default logon/logoff monitor and on a saved WorkGroup report profile: an uploaded 4625
 * raises an alert on each whose message names the user (the shipped format message), the home page shows its message and time
 * in their places, and the details of each open.
 */
class UploadedLogonAlertTest {

    @Test
    void failedLogonAlertHasItsTextTimeAndDetails() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("logon-alert-home", "eventdata/processed");
        // The unique user name also names the monitor and the alert profile and is the account in
        // the event text, so every lookup finds this run's rows.
        String user = "u" + System.nanoTime();
        String monitorId = sql("SELECT MONITOR_ID FROM AUDMonitor WHERE DOMAIN_NAME = 'WorkGroup' AND CATEGORY_ID = 9 AND NOT IS_CUSTOM_PROFILE").get(0);
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        // The credential covers only the two saves and is cleared before the event is fed.
        AuthUtil.setUserCredential(admin);
        HandlerCall.api("/ReportProfiles/saveMonitor", "data", new JSONObject().put("isSave", true).put("categoryId", 9).put("categoryType", 1)
                .put("name", user).put("description", "").put("domainName", "WorkGroup").put("actionsArray", List.of(9))
                .put("selectedObjectsArray", List.of()).toString());
        String savedId = sql("SELECT MONITOR_ID FROM AUDMonitor WHERE MONITOR_NAME = '" + user + "'").get(0);
        HandlerCall.api("/AlertProfiles/saveAlertProfile", "data", new JSONObject().put("domainName", "WorkGroup").put("isSave", true)
                .put("monitorList", List.of(monitorId, savedId)).put("selectedCategory", "All").put("alertName", user).put("alertDescription", user)
                .put("alertMsg", "%FORMAT_MESSAGE%").put("alertSeverity", 3).put("criteriaValue", "").put("thresholdBasedAlert", false)
                .put("thresholdCount", 0).put("thresholdInterval", 0).put("thresholdPeriod", 0).put("thresholdGroupingColumns", List.of())
                .put("hourBasedAlert", false).put("alertFilter", false).toString());
        AuthUtil.setUserCredential(null);
        String profileId = sql("SELECT ALERT_PROFILE_ID FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + user + "'").get(0);
        try {
            // The event is a map with code 4625, type 16, a time in seconds, machine WS900950 and
            // machine type 4096. Its CRLF- and tab-laid message supplies the account name and
            // source address that make up the expected alert text.
            EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4625).put("EventType", 16)
                    .put("TimeGenerated", System.currentTimeMillis() / 1000).put("MachineName", "WS900950").put("DomainController", "WS900950")
                    .put("DomainName", "WorkGroup").put("MachineType", 4096).put("Message", "An account failed to log on.\r\n\r\n"
                            + "Account For Which Logon Failed:\r\n\tSecurity ID:\tS-1-0-0\r\n\tAccount Name:\t" + user + "\r\n\r\n"
                            + "Network Information:\r\n\tSource Network Address:\t10.9.9.9\r\n")));
            poll("SELECT 1 FROM AUDLogonLogoffInfo WHERE USERNAME = '" + user + "'");
            // HAVING returns a row only once alerts exist on two distinct monitors, so the poll
            // waits for both; the space-joined ids are then split.
            String[] alertIds = poll("SELECT string_agg(ALERT_ID::text, ' ') FROM AUDAlert WHERE ALERT_PROFILE_ID = " + profileId
                    + " HAVING COUNT(DISTINCT MONITOR_ID) = 2").get(0).split(" ");
            String alertId = alertIds[0];
            // DISTINCT must yield a single message, so both alerts carry the same text built from
            // the user and 10.9.9.9.
            assertEquals(List.of(user + " failed to log on from 10.9.9.9"), sql("SELECT DISTINCT ALERT_MESSAGE FROM AUDAlert WHERE ALERT_PROFILE_ID = " + profileId));

            // The session attribute ADAP_AUTH_OBJ supplies the auth object for the home page call.
            JSONObject home = new JSONObject(HandlerCall.api(Map.of("ADAP_AUTH_OBJ", new ADAPAuthObject(1L, 1L)), "/Alerts/getHomePageAlerts"));
            JSONObject shown = new JSONObject();
            // Keeps the entry whose alertId equals the first raised id; with no match, shown stays
            // empty and the getString below throws.
            for (Object alert : home.getJSONArray("homepageAlerts")) {
                shown = alertId.equals(String.valueOf(((JSONObject) alert).get("alertId"))) ? (JSONObject) alert : shown;
            }
            assertEquals(user + " failed to log on from 10.9.9.9", shown.getString("alertMsg"));
            // The time string must contain an hh:mm:ss clock time.
            assertTrue(shown.getString("timeString").matches(".*\\d\\d:\\d\\d:\\d\\d.*"), shown.getString("timeString"));

            // Details are fetched for every raised alert, and each must mention the user.
            for (String id : alertIds) {
                String details = HandlerCall.api("/Alerts/getAlertDetails", "JSONString", new JSONObject().put("alertId", Long.valueOf(id))
                        .put("alertProfileId", Long.valueOf(profileId)).toString());
                assertTrue(new JSONObject(details).getJSONArray("alertDetailsArray").toString().contains(user), details);
            }
        } finally {
            sql("DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = 'WS900950'", "DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_ID = " + profileId);
            HandlerCall.api("/ReportProfiles/deleteMonitor", "data", new JSONObject().put("monitorId", savedId).toString());
        }
    }
}
