package com.adventnet.sym.adsm.auditing.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * What the server pages and the licence count: configured hosts by kind (a host may be several kinds at once; hosts
 * taken over from another product count only toward the whole), and the fetch interval choices offered per kind.
 */
class ServerConfigCountsTest {

    private static final long MEMBER = 16L;
    private static final long NETAPP = 524288L;
    /** a kind of machine with an interval row of its own */
    private static final long KIND = 1L << 40;

    @Test
    void hostsAreCountedByKindAndIntervalsOffered() throws Exception {
        DataLayerDb.start();
        clean();
        try {
            int members = ServerConfigAPI.getConfiguredServerCount(new long[]{MEMBER});
            int nas = ServerConfigAPI.getConfiguredServerCount(new long[]{NETAPP}, false);
            HandlerCall.sql("INSERT INTO AUDComputerEventRead (OBJECT_GUID, MACHINE_TYPE_LONG, ISINHERITED) VALUES"
                    + " ('cfg-900905-1', " + MEMBER + ", 0), ('cfg-900905-2', " + (MEMBER | NETAPP) + ", 0), ('cfg-900905-3', " + MEMBER + ", 1)",
                    "INSERT INTO AUDFetchInterval (MACHINE_TYPE, AGENT_INTERVAL, AGENTLESS_INTERVAL) VALUES (" + KIND + ", 30, 90)");
            assertEquals(members + 2, ServerConfigAPI.getConfiguredServerCount(new long[]{MEMBER}));
            assertEquals(members + 3, ServerConfigAPI.getConfiguredServerCount(new long[]{MEMBER}, false));
            assertEquals(nas + 1, ServerConfigAPI.getConfiguredServerCount(new long[]{NETAPP}, false));

            // 90 minutes: from 1 hour on in hours, minutes in half hours
            Properties time = ServerEventFetch.getTime(KIND, false);
            assertEquals("1", new JSONArray(time.getProperty("hours")).getJSONObject(0).getString("value"));
            assertEquals(2, new JSONArray(time.getProperty("minutes")).length());
            assertEquals(30L, ServerEventFetch.getMinTime(KIND, true));
        } finally {
            clean();
        }
    }

    private static void clean() throws Exception {
        HandlerCall.sql("DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID LIKE 'cfg-900905-%'", "DELETE FROM AUDFetchInterval WHERE MACHINE_TYPE = " + KIND);
    }
}
