package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.auditing.server.agent.config.AgentExcludeConfiguration;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * Choosing what is audited: the NTLM events join the events read from domain controllers and leave again; network logons
 * are excluded, in the rules pushed to the agents too, and let in again.
 */
class AuditEventSelectionTest {

    @Test
    void ntlmAndNetworkLogonTogglesChangeWhatIsRead() throws Exception {
        DataLayerDb.start();
        String logonType = ResourceBundleMgr.getInstance().getBundle().getString("adap.AUDRuleVariables.variable_name.Logon_Type");
        // threat detection (on in a database where it was switched on) keeps the network logon rules from the agents
        Boolean threatEnabled = ThreatCommonUtil.isThreatEnabled;
        ThreatCommonUtil.isThreatEnabled = false;
        try {
            assertTrue(AuditEventAPI.addNTLMEventsForAudit());
            assertTrue(AuditEventAPI.isNTLMEnabled());
            assertTrue(Arrays.stream(AuditEventAPI.getInstance().getAuditEvents(new String[]{"6"}, 1L)).anyMatch(e -> e == 4776));
            assertTrue(AuditEventAPI.deleteNTLMEventsForAudit());
            assertFalse(AuditEventAPI.isNTLMEnabled());
            assertFalse(Arrays.stream(AuditEventAPI.getInstance().getAuditEvents(new String[]{"6"}, 1L)).anyMatch(e -> e == 4776));

            assertTrue(AuditEventAPI.deleteNetworkLogonTypeEventsAudit());
            AuditEventAPI.resetisNetworkLogonEnabled();
            assertFalse(AuditEventAPI.isNetworkLogonTypeAuditEnabled());
            // machine type, event, variable: the Logon_Type 3 rule
            JSONObject agentRules = new AgentExcludeConfiguration().getConfiguration(null);
            assertEquals("3", agentRules.getJSONObject("4113").getJSONObject("4624").getJSONArray(logonType).getJSONObject(0).getString("1"), agentRules.toString());
        } finally {
            ThreatCommonUtil.isThreatEnabled = threatEnabled;
            AuditEventAPI.addNetworkLogonTypeEventsForAudit();
            AuditEventAPI.resetisNetworkLogonEnabled();
        }
        assertTrue(AuditEventAPI.isNetworkLogonTypeAuditEnabled());
    }
}
