/*
 * Checks that starting discovery on a server finds an application and adds it under that server.
 * It opens a listener on local port 1521, inserts a Linux server row, starts discovery and checks
 * the audit row. It then polls until a child of type ORACLE-DB-server is mapped under the server.
 * The finally block closes the socket and removes the children, mappings, discovered-service rows,
 * audit row and server row.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Adding a server starts application discovery on it: the start is audited, and an application answering on its port becomes a monitor under the server. */
class PerformApplicationDiscoveryTest {

    @Test
    void applicationOnTheServerIsAddedUnderIt() throws Exception {
        DataLayerDb.start();
        ServerSocket oracle;
        try {
            oracle = new ServerSocket(1521, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            // A taken port skips the test instead of failing it. The return is never reached, but
            // it lets Java treat oracle as assigned below.
            assumeTrue(false, "port 1521 is taken");
            return;
        }
        // nanoTime modulo 1000000 lies between -999999 and 999999, so the id falls between
        // 949000001 and 950999999 and repeated runs rarely reuse a row.
        long id = 950000000L + System.nanoTime() % 1000000;
        HandlerCall.sql("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (" + id + ", '127.0.0.1', 'srv', 'Linux')");
        String children = "SELECT m.TYPE FROM AM_ManagedObject m JOIN AM_PARENTCHILDMAPPER p ON p.CHILDID=m.RESOURCEID WHERE p.PARENTID=" + id;
        try {
            PerformApplicationDiscovery.startApplicationDiscovery(String.valueOf(id), "srv", "127.0.0.1", "Linux");

            // The audit PARAMS joins the display name, the id and the address with '|', for
            // example srv|950123456|127.0.0.1.
            assertEquals(List.of("am.discovery.audit.startServerDiscovery"), HandlerCall.sql("SELECT MESSAGE FROM AM_AUDIT_LOG WHERE PARAMS='srv|" + id + "|127.0.0.1'"));
            // The application is added on another thread, so this polls up to 100 times at 100 ms,
            // about 10 seconds.
            for (int i = 0; i < 100 && !HandlerCall.sql(children).contains("ORACLE-DB-server"); i++) {
                Thread.sleep(100);
            }
            assertTrue(HandlerCall.sql(children).contains("ORACLE-DB-server"));
        } finally {
            oracle.close();
            HandlerCall.sql("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=" + id + ")",
                    "DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=" + id, "DELETE FROM DISCOVEREDSERVICESINFO WHERE DISCOVERYID=" + id,
                    "DELETE FROM AM_AUDIT_LOG WHERE PARAMS='srv|" + id + "|127.0.0.1'", "DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + id);
        }
    }
}
