/*
 * Checks two settings as they are read when shipped: the configuration built for a workgroup
 * agent, and how AlertMe counts a machine's collection failures. withAgent gives both tests the
 * same frame. It inserts the agent's workgroup row, loads the workgroup details and runs the test
 * body. It then removes the row and any alert action 7, and reloads AlertMe's configured actions.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentConfigSyncByHTTP;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Settings that nothing writes, as shipped: a workgroup agent's configuration and the event collection failure alert. */
class UnwrittenSettingsTest {

    private static final String GUID = "UNWRITTEN-T1";

    @Test
    void agentConfigurationHoldsItsEventsFlag() throws Exception {
        withAgent(() -> {
            JSONObject conf = AgentConfigSyncByHTTP.updateAgentConfiguration(ComputerAgentUtil.getServerAgent(GUID, false, true, "guid"));
            // GeneralConf is itself a JSON string inside the configuration; the bit of value 4 in
            // EnabledEventConfig is expected to be clear.
            assertEquals(0, new JSONObject(conf.getString("GeneralConf")).getInt("EnabledEventConfig") & 4);
        });
    }

    @Test
    void failureAlertCountsAMachinesFailuresToItsThreshold() throws Exception {
        withAgent(() -> {
            // updateConfiguredActions is called right after this insert, so action 7 is read
            // before updateThreshold runs.
            HandlerCall.sql("INSERT INTO AUDConfiguredAlertMeActions (ALERT_ACTION_ID, INPUT_VALUE, THRESHOLD) VALUES (7, '24WG', '4194304')");
            AlertMe.updateConfiguredActions();
            List<Object> counts = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                AlertMe.updateThreshold("WorkGroup", GUID, "failed", 256L, false);
                // The count is read back from EventDataUtil.domainDetailsMap, keyed first by
                // domain and then by machine GUID.
                counts.add(((Map<?, ?>) ((Map<?, ?>) EventDataUtil.domainDetailsMap.get("WorkGroup")).get(GUID)).get("FAILURE_THRESHOLD"));
            }
            // The first two failures raise the count to 1 and then 2; the third brings it back to
            // 0.
            assertEquals(List.of(1L, 2L, 0L), counts);
        });
    }

    private interface Body {
        void run() throws Exception;
    }

    /**
     * The workgroup row must be in before getWorkgroupComputerDetails loads the details, which
     * both bodies then read.
     */
    private static void withAgent(Body body) throws Exception {
        DataLayerDb.start();
        HandlerCall.sql("INSERT INTO AUDWorkGroupEventRead (NAME, MACHINE_GUID, STATUS, MACHINE_TYPE_LONG, EVENT_FETCH_MODE, IS_FIM_ENABLED, IS_AGENT)"
                + " VALUES ('" + GUID + "', '" + GUID + "', 3, 16, 2, 0, TRUE)");
        try {
            EventDataUtil.getWorkgroupComputerDetails(null);
            body.run();
        } finally {
            HandlerCall.sql("DELETE FROM AUDConfiguredAlertMeActions WHERE ALERT_ACTION_ID = 7", "DELETE FROM AUDWorkGroupEventRead WHERE MACHINE_GUID = '" + GUID + "'");
            // Reloads after the delete so action 7 does not carry over into the next test.
            AlertMe.updateConfiguredActions();
        }
    }
}
