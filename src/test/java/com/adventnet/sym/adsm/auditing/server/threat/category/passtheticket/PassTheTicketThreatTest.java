package com.adventnet.sym.adsm.auditing.server.threat.category.passtheticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The shipped pass-the-ticket threat as the threat checker reads it: a service ticket requested from a client address
 * and account that got no ticket-granting ticket there is raised; one after its ticket-granting ticket is not.
 */
class PassTheTicketThreatTest {

    @Test
    void serviceTicketWithoutGrantingTicketIsRaised() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("ptt-home", "eventdata/processed");
        String domain = "ptt" + System.nanoTime() + ".test";
        // the domain's tickets have been collected for longer than the wait interval
        PassTheTicketDetector.cacheRevivedTimeDomains.put(domain, 1L);
        ThreatEventActionMapper.threatCheck(event(4768, domain, "carol"));
        ThreatEventActionMapper.threatCheck(event(4769, domain, "carol@CORP.TEST"));
        ThreatEventActionMapper.threatCheck(event(4769, domain, "eve@CORP.TEST"));
        assertEquals(List.of("eve"), poll("SELECT ACCOUNT_NAME FROM AdapThreat WHERE THREAT_NAME = 'Pass the ticket' AND DOMAIN_NAME = '" + domain + "'"));
    }

    private static HashMap<String, Object> event(int code, String domain, String account) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("EventCode", code);
        event.put("EventType", 8);
        event.put("TimeGenerated", (int) (System.currentTimeMillis() / 1000));
        event.put("RecordNumber", 11L);
        event.put("MachineType", 1L);
        event.put("DomainName", domain);
        event.put("DomainController", "DC1");
        event.put("Account Name", account);
        event.put("Client Address", "::ffff:10.0.0.7");
        event.put("Failure Code", "0x0");
        return event;
    }
}
