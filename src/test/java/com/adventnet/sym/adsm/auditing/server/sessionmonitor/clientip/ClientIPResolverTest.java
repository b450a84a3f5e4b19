package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPResolverCore;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The client machine of a logon session: a logon event (4624) on a DC keeps its source address, workstation and logon type
 * under the logon id; later events of that session on the same DC get them filled in, other DCs' sessions do not.
 */
class ClientIPResolverTest {

    @Test
    void laterEventsOfTheSessionGetTheLogonsClientMachine() throws Exception {
        DataLayerDb.start();
        System.setProperty("server.dir", Files.createTempDirectory("clientip").toString());
        // The per-DC tables are named from the first three letters of the domain: login_ipt_DC1.
        String domain = "ipt.test";
        String id = "0x" + Long.toHexString(System.nanoTime());
        HashMap<String, Object> logon = event(domain, "DC1", "Logon ID", id);
        logon.put("Source Network Address", "10.0.0.7");
        logon.put("Workstation Name", "PC7");
        logon.put("Logon Type", "3");
        ClientIPResolverCore.updateClientIP(logon, true);
        try {
            HashMap<String, Object> access = event(domain, "DC1", "Subject Logon ID", id);
            ClientIPResolverCore.fillClientMachineDetails(access);
            assertEquals("10.0.0.7|PC7|3", access.get("Caller Machine IP") + "|" + access.get("Caller Machine Name") + "|" + access.get("CallerMachineLogonType"));

            HashMap<String, Object> elsewhere = event(domain, "DC2", "Subject Logon ID", id);
            ClientIPResolverCore.fillClientMachineDetails(elsewhere);
            assertNull(elsewhere.get("Caller Machine IP"));
        } finally {
            sql("DELETE FROM login_ipt_DC1 WHERE LOGON_ID = '" + id + "'");
        }
    }

    private static HashMap<String, Object> event(String domain, String dc, String idKey, String id) {
        HashMap<String, Object> e = new HashMap<>();
        e.put("DomainName", domain);
        e.put("DomainController", dc);
        e.put(idKey, id);
        return e;
    }
}
