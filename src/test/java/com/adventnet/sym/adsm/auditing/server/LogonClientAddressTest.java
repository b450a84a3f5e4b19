package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A failed Kerberos pre-authentication (4771) from a remote client address, as a WorkGroup controller's agent posts it,
 * lands in the domain logons table with the address resolved for its client host and machine columns (LogonCategoryListener
 * reads the resolver's host name and address).
 */
class LogonClientAddressTest {

    private static final String MACHINE = "DC900941";

    @Test
    void remoteClientAddressIsResolvedAndStored() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("client-address-home", "eventdata/processed");
        sql("DELETE FROM AUDLogonInfo WHERE SOURCE = '" + MACHINE + "'");
        try {
            EventDataAdapter.notify(JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", 4771).put("TimeGenerated", System.currentTimeMillis() / 1000)
                    .put("MachineName", MACHINE).put("DomainController", MACHINE).put("DomainName", "WorkGroup").put("MachineType", 1).put("EventType", 16)
                    .put("Message", "Kerberos pre-authentication failed.\r\n\r\nAccount Information:\r\n\tSecurity ID:\t\tS-1-5-21-9-1107\r\n"
                            + "\tAccount Name:\t\tbob\r\n\r\nNetwork Information:\r\n\tClient Address:\t\t192.0.2.44\r\n\tClient Port:\t\t50121\r\n"
                            + "\r\nAdditional Information:\r\n\tFailure Code:\t\t0x18\r\n")));
            List<String> stored = poll("SELECT USERNAME || '|' || CLIENT_MC_NAME FROM AUDLogonInfo WHERE SOURCE = '" + MACHINE + "'");
            assertEquals(List.of("bob|192.0.2.44"), stored);
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE SOURCE = '" + MACHINE + "'");
        }
    }
}
