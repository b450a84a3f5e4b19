/*
 * Runs PostgresDataCollector.callMain with connection properties and checks the text it returns.
 * The first test points at port 55432 and expects availability 0 with a line for the adap
 * database. The second points at a port nobody listens on and expects availability 1 followed by a
 * message. Both tests share the same settings, differing only in the port.
 */
package com.adventnet.appmanager.server.framework.Postgres;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The PostgreSQL monitor polls a server (the project's own database) and reports a server it can't reach as down. */
class PostgresDataCollectorTest {

    @Test
    void pollReportsTheServersDatabases() throws Exception {
        DataLayerDb.start();
        // A reachable server gives output starting with script_availability=0 and containing a row
        // that begins with adap and a tab.
        String data = new PostgresDataCollector().callMain(settings(55432));
        assertTrue(data.startsWith("script_availability=0") && data.contains("\nadap\t|"), data);
    }

    @Test
    void unreachableServerIsReportedDown() throws Exception {
        int closedPort;
        // Port 0 takes a free port, and closing the socket leaves nothing listening on it, unless
        // another process takes it in the meantime.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String data = new PostgresDataCollector().callMain(settings(closedPort));
        // Here availability 1 is the unreachable case, and script_message follows on the next
        // line.
        assertTrue(data.startsWith("script_availability=1\nscript_message="), data);
    }

    private static Properties settings(int port) {
        Properties props = new Properties();
        props.setProperty("resourceid", "10000001");
        props.setProperty("HostName", "127.0.0.1");
        props.setProperty("Port", String.valueOf(port));
        props.setProperty("DBname", "adap");
        props.setProperty("UserName", "postgres");
        props.setProperty("Password", "");
        return props;
    }
}
