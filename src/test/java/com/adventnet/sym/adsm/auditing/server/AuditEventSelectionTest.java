package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** Choosing what is audited: the NTLM events join the events read from domain controllers and leave again; network logons are excluded and let in again. */
class AuditEventSelectionTest {

    @Test
    void ntlmAndNetworkLogonTogglesChangeWhatIsRead() throws Exception {
        DataLayerDb.start();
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
        } finally {
            AuditEventAPI.addNetworkLogonTypeEventsForAudit();
            AuditEventAPI.resetisNetworkLogonEnabled();
        }
        assertTrue(AuditEventAPI.isNetworkLogonTypeAuditEnabled());
    }
}
