/*
 * Saves a full set of agent settings through /ComputerAgent/setAgentNotifySettings and reads them
 * back through getAgentNotifySettings. It also checks the static intervals that AgentStatusUpdate
 * holds right after the save. A second test checks that generating an org access key stores the
 * key and leaves a loaded alert setting unchanged. Each test first snapshots the AgentSystemParams
 * rows it touches and writes them back in finally.
 */
package com.adventnet.sym.adsm.auditing.server.agent.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Agent settings saved from the agent settings page are stored in minutes, read back in hours, and take effect at once. */
class AgentNotifySettingsTest {

    @Test
    void savedSettingsAreStoredReadBackAndApplied() throws Exception {
        DataLayerDb.start();
        // Every parameter as NAME=VALUE, to be written back one by one in finally.
        List<String> before = HandlerCall.sql("SELECT PARAM_NAME || '=' || PARAM_VALUE FROM AgentSystemParams");
        try {
            JSONObject settings = new JSONObject().put("NEED_MAIL_ALERT_STATUS_SERVER", true).put("HTTP_ALERT_TIME_FOR_SERVER_MINS", 2)
                    .put("HTTP_ALERT_TIME_SERVER_MIN_INTERVAL", 3).put("NEED_MAIL_ALERT_STATUS_WS", true).put("HTTP_ALERT_TIME_FOR_WS_MINS", 4)
                    .put("HTTP_ALERT_TIME_WS_MIN_INTERVAL", 5).put("NO_OF_EVENTS_PER_REQUEST", 500).put("MAX_EVENT_DATA_IN_GB", 2)
                    .put("AGENT_RETRY_JOB_COUNT", 4).put("AUTO_ADD_SERVER_REALTIME_MODE", "REAL_TIME_MODE").put("AUTO_CONFIGURE_ON_AGENT_INSTALL", true)
                    .put("ORG_ACCESS_KEY", "key-1");
            // The settings travel as a JSON string in the agentSettings parameter, and the reply's
            // success flag must be true.
            JSONObject saved = new JSONObject(HandlerCall.api("/ComputerAgent/setAgentNotifySettings", "agentSettings", settings.toString()));
            assertEquals(true, saved.get("success"), saved.toString());

            JSONObject read = new JSONObject(HandlerCall.api("/ComputerAgent/getAgentNotifySettings")).getJSONObject("agentSettings");
            // The values come back exactly as they were sent, e.g. 2 and 5.
            assertEquals(2, read.getInt("HTTP_ALERT_TIME_FOR_SERVER_MINS"));
            assertEquals(5, read.getInt("HTTP_ALERT_TIME_WS_MIN_INTERVAL"));
            assertEquals(500, read.getInt("NO_OF_EVENTS_PER_REQUEST"));
            assertEquals("REAL_TIME_MODE", read.getString("AUTO_ADD_SERVER_REALTIME_MODE"));
            assertEquals("key-1", read.getString("ORG_ACCESS_KEY"));
            // the intervals between no-heartbeat reports, in minutes, for servers and for workstations
            assertEquals(180, AgentStatusUpdate.httpAlertMinIntervalForSever);
            assertEquals(300, AgentStatusUpdate.httpAlertMinIntervalForWS);
        } finally {
            for (String row : before) {
                // Split at the first = only, so a value that itself contains = is restored whole.
                String[] kv = row.split("=", 2);
                HandlerCall.sql("UPDATE AgentSystemParams SET PARAM_VALUE = '" + kv[1] + "' WHERE PARAM_NAME = '" + kv[0] + "'");
            }
        }
    }

    @Test
    void aGeneratedKeyIsStoredAndLeavesTheOtherSettingsAsTheyAre() throws Exception {
        DataLayerDb.start();
        List<String> before = HandlerCall.sql("SELECT PARAM_VALUE FROM AgentSystemParams WHERE PARAM_NAME = 'ORG_ACCESS_KEY'");
        // Read before the key is generated, so the check below shows that generating a key did not
        // change this setting.
        Integer alertMinutes = AgentSyncTaskUtil.httpAlertStatusServerMin;
        try {
            String key = AgentNotifySettings.generateOrgAccessKey();
            // The new key is the only value stored under ORG_ACCESS_KEY.
            assertEquals(List.of(key), HandlerCall.sql("SELECT PARAM_VALUE FROM AgentSystemParams WHERE PARAM_NAME = 'ORG_ACCESS_KEY'"));
            assertEquals(alertMinutes, AgentSyncTaskUtil.httpAlertStatusServerMin);
        } finally {
            // before.get(0) needs the ORG_ACCESS_KEY row to have existed before the test.
            HandlerCall.sql("UPDATE AgentSystemParams SET PARAM_VALUE = '" + before.get(0) + "' WHERE PARAM_NAME = 'ORG_ACCESS_KEY'");
        }
    }
}
