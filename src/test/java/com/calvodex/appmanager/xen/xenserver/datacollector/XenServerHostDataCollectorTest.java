/*
 * Exercises the XenServer host collector in two ways. First, callMain gets a host whose port is a
 * local ServerSocket. Without a Password, callMain must return only a custom error message and
 * script_availability=0. With a Password, it must get past that check and report availability with
 * no error key. Second, the private discoverResourcePool is called twice through reflection for
 * the same pool. A single joined row must then show the pool as an HAI group with group type 1013,
 * its master IP and the host as its child.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A XenServer host poll collects only once the monitor is set up with credentials; a pool master's poll adds its pool as a group holding the host, once. */
class XenServerHostDataCollectorTest {

    @Test
    void pollCollectsOnlyWhenSetUpWithCredentials() throws Exception {
        DataLayerDb.start();
        // The socket is closed at the end by try-with-resources; the collector only ever receives
        // its port.
        try (ServerSocket host = new ServerSocket(0)) {
            Properties props = new Properties();
            props.setProperty("resourceid", "10000001");
            props.setProperty("HostName", "127.0.0.1");
            props.setProperty("Port", String.valueOf(host.getLocalPort()));
            props.setProperty("UserName", "root");
            props.setProperty("dcstarted", "2");
            String unset = new XenServerHostDataCollector().callMain(props);
            // The whole output must be the error key followed by availability, with nothing
            // collected in between.
            assertTrue(unset.startsWith("custom_dc_error_message=") && unset.endsWith("script_availability=0\n"), unset);

            props.setProperty("Password", "secret");
            String polled = new XenServerHostDataCollector().callMain(props);
            assertTrue(!polled.contains("custom_dc_error_message=") && polled.contains("script_availability="), polled);
        }
    }

    @Test
    void poolMastersPollAddsItsPoolOnce() throws Exception {
        DataLayerDb.start();
        // The host id is derived from the clock, for example a nanoTime ending in 12345 gives
        // 9000000 + 12345 = 9012345, so reruns rarely reuse an id.
        String hostId = String.valueOf(9000000 + System.nanoTime() % 100000);
        String poolUuid = "pool-" + hostId;
        Method discover = XenServerHostDataCollector.class.getDeclaredMethod("discoverResourcePool", String.class, String.class, String.class, String.class, String.class, String.class);
        discover.setAccessible(true);
        try {
            // Discovery runs twice, so a second call for the same pool uuid must not add a second
            // group, args row or mapping; otherwise the query below would return two rows.
            for (int i = 0; i < 2; i++) {
                discover.invoke(new XenServerHostDataCollector(), "pool1", poolUuid, "10.0.0.1", "m-1", "m-1", hostId);
            }
            assertEquals(List.of("pool1|HAI|1013|10.0.0.1|" + hostId), HandlerCall.sql("SELECT mo.DISPLAYNAME||'|'||mo.TYPE||'|'||ha.GROUPTYPE||'|'||ra.MASTER_IPADDRESS||'|'||pc.CHILDID FROM AM_ManagedObject mo "
                    + "JOIN AM_HOLISTICAPPLICATION ha ON ha.HAID=mo.RESOURCEID JOIN AM_RESOURCEPOOL_ARGS ra ON ra.RESOURCEID=mo.RESOURCEID JOIN AM_PARENTCHILDMAPPER pc ON pc.PARENTID=mo.RESOURCEID WHERE mo.RESOURCENAME='" + poolUuid + "'"));
        } finally {
            // Child rows are deleted before AM_ManagedObject because this subquery finds the pool
            // through its managed object row.
            String pool = "(SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='" + poolUuid + "')";
            HandlerCall.sql("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN " + pool, "DELETE FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID IN " + pool,
                    "DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID IN " + pool, "DELETE FROM AM_MONITOR_ADDITION_LOG WHERE RESOURCEID IN " + pool,
                    "DELETE FROM AM_ManagedObject WHERE RESOURCENAME='" + poolUuid + "'");
        }
    }
}
