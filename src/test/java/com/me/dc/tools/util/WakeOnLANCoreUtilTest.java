/*
 * Feeds two scans of the same adapter for a fresh resource ID, the second with a new IP address.
 * It then checks that WakeOnResource holds the later IP with the MAC and broadcast address, and
 * that WakeOnNowResource has one row for the computer. Both tables are cleared in finally.
 */
package com.me.dc.tools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A computer's scanned adapter becomes its wake-on-LAN address, kept in step with later scans. */
class WakeOnLANCoreUtilTest {

    @Test
    void adapterScanStoresAndThenUpdatesTheWakeAddress() throws Exception {
        DataLayerDb.start();
        // Adds the remainder of nanoTime by 100000 to 900000. For example, a time ending in 23456
        // gives 923456, so repeated runs seldom reuse an ID.
        long resourceId = 900000L + (System.nanoTime() % 100000L);
        try {
            WakeOnLANCoreUtil.updateConnectedAdapterInfo(resourceId, scan("10.1.2.3", "00:11:22:33:44:55"));
            WakeOnLANCoreUtil.updateConnectedAdapterInfo(resourceId, scan("10.1.2.9", "00:11:22:33:44:55"));

            // The SQL || joins the three columns with spaces. The expected IP is the second
            // scan's, so the row was updated rather than kept from the first scan.
            assertEquals("10.1.2.9 00:11:22:33:44:55 10.1.2.255", HandlerCall.sql(
                    "SELECT IP_ADDRESS || ' ' || MAC_ADDRESS || ' ' || BROADCAST_ADDRESS FROM WakeOnResource WHERE RESOURCE_ID = " + resourceId).get(0));
            // The count comes back as the string "1", meaning the second scan didn't add another
            // row.
            assertEquals("1", HandlerCall.sql("SELECT COUNT(*) FROM WakeOnNowResource WHERE RESOURCE_ID = " + resourceId).get(0));
        } finally {
            HandlerCall.sql("DELETE FROM WakeOnResource WHERE RESOURCE_ID = " + resourceId,
                    "DELETE FROM WakeOnNowResource WHERE RESOURCE_ID = " + resourceId);
        }
    }

    /**
     * Builds a one-row ResourceMACIP data object. The mask and broadcast address are fixed, so
     * between the two scans only the IP changes.
     */
    private static DataObject scan(String ip, String mac) throws Exception {
        DataObject wmi = new WritableDataObject();
        Row row = new Row("ResourceMACIP");
        row.set("IP_ADDRESS", ip);
        row.set("MAC_ADDRESS", mac);
        row.set("SUBNET_MASK", "255.255.255.0");
        row.set("BROADCAST_ADDRESS", "10.1.2.255");
        wmi.addRow(row);
        return wmi;
    }
}
