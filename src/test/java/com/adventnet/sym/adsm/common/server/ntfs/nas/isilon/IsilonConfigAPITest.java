/*
 * Seeds a server row for a uniquely named cluster with three access zones: zone 1 is configured
 * and enabled, and zones 2 and 3 are neither. It then checks that getClusterZoneInfo lists only
 * the two unconfigured zones and that search text narrows that list to one. The enabled-zone count
 * is read before seeding, so rows from other tests don't affect the expected increase of one.
 * Cleanup deletes the server row by its cluster name.
 */
package com.adventnet.sym.adsm.common.server.ntfs.nas.isilon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * An Isilon cluster's access zones: the configuration page offers only the zones not yet configured (narrowed by the
 * search text), and the licence count takes the enabled ones.
 */
class IsilonConfigAPITest {

    @Test
    void onlyUnconfiguredZonesAreOfferedAndEnabledOnesCount() throws Exception {
        DataLayerDb.start();
        String cluster = "isilon" + System.nanoTime();
        // Baseline count taken before seeding; the final assertion expects exactly one more, from
        // zone 1.
        int enabledBefore = ServerConfigAPI.getConfiguredIsilonCount();
        try {
            // RETURNING hands back the generated SERVER_ID as the only result string, and the zone
            // rows are keyed to it.
            long serverId = Long.parseLong(HandlerCall.sql("INSERT INTO AUDSyslogServerDetails (SERVER_NAME, SERVER_TYPE, DOMAIN_NAME, IS_CONFIGURED) "
                    + "VALUES ('" + cluster + "', 16777216, 'test.local', 1) RETURNING SERVER_ID").get(0));
            HandlerCall.sql("INSERT INTO AUDIsilonZoneDetails (SERVER_ID, ZONE_ID, ZONE_NAME, ZONE_FQDN, IS_CONFIGURED, IS_ENABLED) VALUES "
                    + "(" + serverId + ", 1, 'System', 'system." + cluster + "', TRUE, TRUE), "
                    + "(" + serverId + ", 2, 'Sales', 'sales." + cluster + "', FALSE, FALSE), "
                    + "(" + serverId + ", 3, 'Hr', 'hr." + cluster + "', FALSE, FALSE)");

            // With no search text, zones 2 and 3 are offered and the already configured zone 1 is
            // left out.
            List<?> offered = (List<?>) IsilonConfigAPI.getInstance().getClusterZoneInfo("test.local", cluster, serverId, null, null).get("Nodes");
            assertEquals(2, offered.size());
            // The search text "sales" keeps only the Sales zone among the unconfigured ones.
            List<?> searched = (List<?>) IsilonConfigAPI.getInstance().getClusterZoneInfo("test.local", cluster, serverId, "sales", null).get("Nodes");
            assertEquals(1, searched.size());
            assertEquals("Sales", ((Row) searched.get(0)).get("ZONE_NAME"));
            assertEquals(enabledBefore + 1, ServerConfigAPI.getConfiguredIsilonCount());
        } finally {
            HandlerCall.sql("DELETE FROM AUDSyslogServerDetails WHERE SERVER_NAME = '" + cluster + "'");
        }
    }
}
