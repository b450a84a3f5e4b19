/*
 * Posts five failed pre-authentication events for one account and client address to
 * EventDataAdapter with threat detection switched on. They differ only in record number, and the
 * test expects one brute force threat for the run's domain. The previous switch value is restored
 * afterwards.
 */
package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;

import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * Failed Kerberos pre-authentications as an agent uploads them (JSON, small record numbers) raise the shipped brute
 * force threat for their client address once five arrive within its window.
 */
class AgentUploadBruteForceTest {

    @Test
    void fiveUploadedFailuresRaiseBruteForce() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("bruteforce-home", "eventdata/processed");
        // A domain unique to the run keeps threats from earlier runs out of the query.
        String domain = "bf" + System.nanoTime() + ".test";
        Boolean enabled = ThreatCommonUtil.isThreatEnabled;
        ThreatCommonUtil.isThreatEnabled = true;
        try {
            // All five events share this second, so they fall within the threat's window.
            int time = (int) (System.currentTimeMillis() / 1000);
            for (int i = 1; i <= 5; i++) {
                // Record numbers 1 to 5 keep the five events distinct. The client address is given
                // in the IPv4-mapped IPv6 form.
                EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4771).put("EventType", 16)
                        .put("TimeGenerated", time).put("RecordNumber", i).put("MachineType", 1).put("DomainName", domain)
                        .put("DomainController", "DC1").put("Message", "Kerberos pre-authentication failed.\r\n\r\nAccount Information:\r\n"
                                + "\tSecurity ID:\tS-1-5-21-7\r\n\tAccount Name:\tbob\r\n\r\nNetwork Information:\r\n"
                                + "\tClient Address:\t::ffff:10.0.0.9\r\n\tClient Port:\t5000\r\n\r\nAdditional Information:\r\n\tFailure Code:\t0x18\r\n")));
            }
            assertEquals(List.of("Bruteforce password detection"),
                    poll("SELECT THREAT_NAME FROM AdapThreat WHERE DOMAIN_NAME = '" + domain + "'"));
        } finally {
            // Restores the shared static flag so that later tests see the value they started with.
            ThreatCommonUtil.isThreatEnabled = enabled;
        }
    }
}
