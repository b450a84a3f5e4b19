/*
 * Runs ADAPBackupDB and ADAPRestoreDB, each in a child JVM against a scratch server home, and
 * checks that a table listed in AUDMetaTable survives the round trip. The table is backed up into
 * a zip per table under EventData, emptied, then restored from that folder. The child processes
 * read the database parameters copied into the home, while the test reads and writes tables over
 * RelationalAPI connections. The scratch table and its AUDMetaTable row are removed in finally.
 */
package com.adventnet.sym.adsm.auditing.server.backupdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testutil.DataLayerDb;

/** backupDB and restoreDB as their users run them: a program of its own, with the folder as argument. */
class ADAPBackupRestoreTest {
    /**
     * A new folder for each run, which JUnit deletes afterwards.
     */
    @TempDir
    Path tmp;

    @Test
    void eventTableDumpedByTheBackupIsLoadedBackByTheRestore() throws Exception {
        DataLayerDb.start();
        Path home = tmp.resolve("home");
        Files.createDirectories(home.resolve("conf"));
        // The tools read their database settings from this file under the home, so they reach the
        // same database the test uses.
        Files.copy(Paths.get("server/conf/database_params.conf"), home.resolve("conf/database_params.conf"));
        // A suffix from 0 to 999999 keeps the table name new on each run.
        String table = "AUDBackupTest_" + System.nanoTime() % 1_000_000;
        sql("CREATE TABLE " + table + " (UNIQUE_ID BIGINT, EVENT_TEXT VARCHAR(100))",
                "INSERT INTO " + table + " VALUES (1, 'logon'), (2, 'logoff')",
                "INSERT INTO AUDMetaTable (TABLE_NAME, LOOKUP_TABLENAME, STATUS, NEW_COL_ADDN_STATUS) VALUES ('AUDBackupTest', '"
                        + table + "', 'SUCCESS', 1)");
        try {
            Path backup = tmp.resolve("backup");
            // The arguments are the target folder, the backup name, and -p with a password; the
            // tool is expected to exit with 0.
            assertEquals("0", run(home, ADAPBackupDB.class.getName(), backup.toString(), "adap_backup", "-p", "secret"));
            assertTrue(Files.isRegularFile(backup.resolve("adap_backup.zip")));
            Path eventData;
            // The first entry under EventData is taken as the folder that holds the table's zip.
            try (Stream<Path> dated = Files.list(backup.resolve("EventData"))) {
                eventData = dated.findFirst().orElseThrow();
            }
            assertTrue(Files.isRegularFile(eventData.resolve(table + ".zip")));

            // Emptied, so any rows present after the restore can only come from the backup.
            sql("DELETE FROM " + table);
            assertEquals("0", run(home, ADAPRestoreDB.class.getName(), eventData.toString()));
            assertEquals(List.of("1 logon", "2 logoff"), rows(table));
        } finally {
            sql("DELETE FROM AUDMetaTable WHERE LOOKUP_TABLENAME = '" + table + "'", "DROP TABLE IF EXISTS " + table);
        }
    }

    /** Runs the tool; its exit code, with its output when it failed. */
    private static String run(Path home, String mainClass, String... args) throws Exception {
        // Runs the same java binary with this run's class path and points both server.home and
        // server.dir at the scratch home.
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dserver.home=" + home, "-Dserver.dir=" + home, mainClass));
        cmd.addAll(List.of(args));
        // The output file is named after the class's simple name, e.g. ADAPBackupDB.out under the
        // home; a name with no dot is used whole.
        File out = new File(home.toFile(), mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".out");
        // Standard error is merged into the output file, and waitFor blocks until the tool exits.
        int rc = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true).redirectOutput(out).start().waitFor();
        // Returning the output only on failure lets assertEquals("0", ...) show it in its message.
        return rc == 0 ? "0" : rc + ": " + Files.readString(out.toPath());
    }

    /**
     * Runs the statements in order on one connection and statement, then closes both.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String q : statements) {
                s.execute(q);
            }
        }
    }

    /**
     * Reads the table's rows ordered by UNIQUE_ID, each as id and text, e.g. "1 logon".
     */
    private static List<String> rows(String table) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT UNIQUE_ID, EVENT_TEXT FROM " + table + " ORDER BY UNIQUE_ID")) {
            while (rs.next()) {
                out.add(rs.getLong(1) + " " + rs.getString(2));
            }
        }
        return out;
    }
}
