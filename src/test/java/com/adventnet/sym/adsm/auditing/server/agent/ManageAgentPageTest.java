/*
 * Registers a workgroup computer with an installed agent directly in the database and loads it. It
 * records one HTTP heartbeat and a sync of every configuration for that agent, then asks the
 * /ComputerAgent/getSyncData handler for its page. The page's connection table must hold just that
 * heartbeat, its configuration table six rows, and its status the installed flag. cleanUp runs
 * first and again in finally; it deletes the dependent tables' rows before the workgroup row.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentCommunicationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentConfigSyncByHTTP;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A workgroup computer's installed agent sends its heartbeat and its event-read report; the agent's page then lists the
 * connections with the heartbeat's time and the configurations synced to it.
 */
class ManageAgentPageTest {

    private static final String GUID = "AGENT-PAGE-T1";

    @Test
    void heartbeatAndSyncShowOnTheAgentPage() throws Exception {
        DataLayerDb.start();
        cleanUp();
        // The MSI row is filled by INSERT ... SELECT so that it takes the COMPUTER_ID the database
        // gave the workgroup row just inserted.
        HandlerCall.sql("INSERT INTO AUDWorkGroupEventRead (NAME, MACHINE_GUID, STATUS, MACHINE_TYPE_LONG, EVENT_FETCH_MODE, IS_FIM_ENABLED, IS_AGENT)"
                        + " VALUES ('" + GUID + "', '" + GUID + "', 3, 16, 2, 0, TRUE)",
                "INSERT INTO AUDAgentMSIDetails (COMPUTER_ID, AGENT_NAME, DOMAIN_NAME, OBJECT_GUID, INSTALL_STATUS, AGENT_UID, MACHINE_TYPE_LONG)"
                        + " SELECT COMPUTER_ID, NAME, 'WorkGroup', MACHINE_GUID, TRUE, 1, 16 FROM AUDWorkGroupEventRead WHERE MACHINE_GUID = '" + GUID + "'");
        try {
            // Runs after the inserts so the new computer is among the loaded details;
            // getServerAgent then looks it up by GUID.
            EventDataUtil.getWorkgroupComputerDetails(null);
            ComputerAgent agent = ComputerAgentUtil.getServerAgent(GUID, false, true, "guid");
            // Milliseconds; the page reports the time in seconds, so the expected TIME is
            // heartbeat / 1000, e.g. 12345678 gives 12345.
            long heartbeat = System.currentTimeMillis();
            // what AgentDataHandler.updateHttpCommunication and updateAgentNonSecurityLogEventRead store
            AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(agent, ManageAgentConfig.HTTP_COMMUNICATION, heartbeat, true);
            AgentConfigSyncByHTTP.updateRPCSyncTimeForAllConfig(agent);

            // The agent is named by domain, machine type and OBJECT_GUID, sent as one JSON string
            // in the data parameter.
            JSONObject page = new JSONObject(HandlerCall.api("/ComputerAgent/getSyncData", "data", new JSONObject()
                    .put("domainName", "WorkGroup").put("machineType", 0x400010L).put("OBJECT_GUID", GUID).toString()));
            List<String> connections = new ArrayList<>();
            // Each connection row is flattened to ACTION:TIME:STATUS so the whole table compares
            // as one list.
            for (Object row : page.getJSONObject("LAST_COMM_TIME").getJSONObject("tableData").getJSONArray("tableDataList")) {
                connections.add(((JSONObject) row).get("ACTION") + ":" + ((JSONObject) row).get("TIME") + ":" + ((JSONObject) row).get("STATUS"));
            }
            assertEquals(List.of("2:" + heartbeat / 1000 + ":true"), connections);
            // After the sync of all configurations, the page is expected to list six configuration
            // rows.
            assertEquals(6, page.getJSONObject("CONFIGURATION_TABLE").getJSONObject("tableData").getJSONArray("tableDataList").length());
            assertEquals(true, page.getJSONObject("AGENT_STATUS").get("installStatus"));
        } finally {
            cleanUp();
        }
    }

    /**
     * Child rows go first and the workgroup row last; the same order serves both the cleanup
     * before the test and the one after it.
     */
    private static void cleanUp() throws Exception {
        HandlerCall.sql("DELETE FROM AUDAgentTestConnectionStatus WHERE OBJECT_GUID = '" + GUID + "'",
                "DELETE FROM AUDAgentSyncConfigDetails WHERE OBJECT_GUID = '" + GUID + "'",
                "DELETE FROM AUDAgentMSIDetails WHERE OBJECT_GUID = '" + GUID + "'",
                "DELETE FROM AUDWorkGroupEventRead WHERE MACHINE_GUID = '" + GUID + "'");
    }
}
