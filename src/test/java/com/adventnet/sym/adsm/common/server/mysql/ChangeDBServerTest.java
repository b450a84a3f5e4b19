/*
 * Copies the shipped conf directory into a temporary SERVER_HOME and drives the tool against the
 * local PostgreSQL on port 55432. It creates a database with a clock-based name, checks that the
 * server answers and validates the version of the new database. It then rewrites the configuration
 * to point at it. The rewritten database_params.conf must carry the JDBC URL of the new database,
 * and the persistence configuration the postgres DBName. The finally block drops the database over
 * a direct JDBC connection.
 */
package com.adventnet.sym.adsm.common.server.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The self-service ChangeDBServer tool's steps on the project's PostgreSQL: make the new database, check its version. */
class ChangeDBServerTest {

    @Test
    void createsTheDatabaseOnPostgresAndPointsTheConfigurationAtIt() throws Exception {
        DataLayerDb.start();
        java.nio.file.Path home = java.nio.file.Files.createTempDirectory("adap-home");
        // Working on a copy keeps the checked-in conf files untouched when updateDBConfigFile
        // rewrites them.
        org.apache.commons.io.FileUtils.copyDirectory(new java.io.File("server/conf"), home.resolve("conf").toFile());
        System.setProperty("SERVER_HOME", home.toString());
        // The name is spliced unquoted into the DROP statement, so it must stay a plain lower-case
        // identifier.
        String db = "changedbtest" + System.nanoTime();
        try {
            assertEquals("Successfully Executed !!!", ChangeDBServer.createDB("postgres", "127.0.0.1", "55432", db, false, null, "postgres", "", false));
            assertEquals("yes", ChangeDBServer.isDBServerRunning("postgres", "127.0.0.1", "55432", false, null, "postgres", "", false));
            assertTrue(ChangeDBServer.validateVersion("postgres", "127.0.0.1", "55432", db, null, "postgres", "", false, false));

            new ChangeDBServer().updateDBConfigFile("postgres", "127.0.0.1", "55432", db, false, "", "postgres", "", null, false);
            // The trailing ? means URL parameters must follow the database name; a URL without
            // them would not match.
            assertTrue(java.nio.file.Files.readString(home.resolve("conf/database_params.conf")).contains("url = jdbc:postgresql://127.0.0.1:55432/" + db + "?"));
            assertTrue(java.nio.file.Files.readString(home.resolve("conf/Persistence/persistence-configurations.xml"))
                    .contains("<configuration name=\"DBName\" value=\"postgres\"/>"));
        } finally {
            // Connects to the postgres maintenance database, since PostgreSQL cannot drop the
            // database a session is connected to.
            try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:55432/postgres", "postgres", "");
                 Statement s = c.createStatement()) {
                s.executeUpdate("DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
