/*
 * Writes a connection file into a temporary server home, points the server.home property at it,
 * and restores the property after all tests. Each test assigns the tool's static settings fields
 * before calling it, because those fields carry over between tests. One test checks that a running
 * server is confirmed, a fresh database is created, and its URL is written to the file. Another
 * writes a user name containing a dollar sign. The last reports a port with no listener.
 */
package com.adventnet.la.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Moving the log analyser to another PostgreSQL server: the server is checked, its database made, and the connection file pointed at it. */
class ChangeDBServerTest {

    private static Path home;
    /**
     * Value of server.home before this class changed it; null when it was unset, which restoreHome
     * turns into clearing the property.
     */
    private static String previousHome;

    /** The tool's server home (taken once, when it is first used) with its connection file. */
    @BeforeAll
    static void serverHome() throws Exception {
        home = Files.createTempDirectory("la-home");
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/database_params.conf"),
                "url=jdbc:postgresql://127.0.0.1:55432/adap\nusername=postgres\npassword=\n".getBytes(StandardCharsets.UTF_8));
        // The connection file exists before the property points at it, so anything reading the
        // home finds a complete conf folder.
        previousHome = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        if (previousHome == null) {
            System.clearProperty("server.home");
        } else {
            System.setProperty("server.home", previousHome);
        }
    }

    @Test
    void switchesToAnotherPostgresServer() throws Exception {
        DataLayerDb.start();
        // Unique per run through the nanosecond clock. It is dropped in finally whether or not
        // creation got that far, and IF EXISTS covers the case where it was never made.
        String db = "jobtest_la_" + System.nanoTime();
        try {
            ChangeDBServer.dbType = "postgres";
            ChangeDBServer.dbServerName = "127.0.0.1";
            ChangeDBServer.dbPort = "55432";
            ChangeDBServer.dbName = db;
            ChangeDBServer.dbUserName = "postgres";
            ChangeDBServer.dbPassword = "";

            assertEquals("yes", ChangeDBServer.isDBServerRunning());
            assertEquals("Database successfully created !!!", ChangeDBServer.createDB());
            // The helper returns the first column of each row as text, so the count is compared as
            // "1".
            assertEquals("1", HandlerCall.sql("SELECT COUNT(*) FROM pg_database WHERE datname = '" + db + "'").get(0));
            ChangeDBServer.updateDBConfigFile();

            String conf = new String(Files.readAllBytes(home.resolve("conf/database_params.conf")), StandardCharsets.UTF_8);
            // The tool writes the new database name into the URL and appends the charSet and
            // stringtype query parameters. The file text is passed as the failure message so a
            // mismatch shows what was written.
            assertTrue(conf.contains("url=jdbc:postgresql://127.0.0.1:55432/" + db + "?charSet=UTF-8&stringtype=unspecified"), conf);
        } finally {
            HandlerCall.sql("DROP DATABASE IF EXISTS " + db);
        }
    }

    @Test
    void userNameIsWrittenAsGiven() throws Exception {
        ChangeDBServer.dbType = "postgres";
        ChangeDBServer.dbServerName = "127.0.0.1";
        ChangeDBServer.dbPort = "55432";
        ChangeDBServer.dbName = "adap";
        ChangeDBServer.dbUserName = "svc$adap";
        ChangeDBServer.dbPassword = "";

        // Raw bytes are kept so the finally block restores the file exactly as it was.
        byte[] before = Files.readAllBytes(home.resolve("conf/database_params.conf"));
        try {
            ChangeDBServer.updateDBConfigFile();

            String conf = new String(Files.readAllBytes(home.resolve("conf/database_params.conf")), StandardCharsets.UTF_8);
            // Including the trailing newline checks that the whole value ends right after
            // "svc$adap", so the dollar sign is written unescaped and nothing follows it.
            assertTrue(conf.contains("username=svc$adap\n"), conf);
        } finally {
            // the data layer of this run reads the same file
            Files.write(home.resolve("conf/database_params.conf"), before);
        }
    }

    @Test
    void stoppedServerIsReported() throws Exception {
        int closed;
        // Binding port 0 makes the OS pick a free port. Closing the socket at the end of the try
        // leaves that port number with no listener for the check below.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ChangeDBServer.dbType = "postgres";
        ChangeDBServer.dbServerName = "127.0.0.1";
        ChangeDBServer.dbPort = String.valueOf(closed);
        // Only the message prefix is compared; the rest of the text is not checked.
        assertTrue(ChangeDBServer.isDBServerRunning().startsWith("Please verify the following"));
    }
}
