/*
 * Points server.home at a folder under target. The folder holds a logs folder with a thread dump
 * file and a conf folder with a copy of the database parameters. The test then seeds two alerts
 * under one profile, one 91 days old and one an hour old. After ClearAlertsTask runs, only the
 * newer alert remains, the dump file is gone, and ADAPInstalledMachineDetails has one row with
 * this JVM's os.name and os.arch.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.taskengine.TaskContext;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The daily clean-up task: alerts past the retention are deleted, newer ones kept, thread dumps removed, the machine noted. */
class ClearAlertsTaskTest {

    @Test
    void deletesOldAlertsAndThreadDumpsAndNotesTheMachine() throws Exception {
        DataLayerDb.start();
        File home = new File("target/clearalerts-home").getAbsoluteFile();
        new File(home, "logs").mkdirs();
        new File(home, "conf").mkdirs();
        // server.home is switched to this folder, so the database parameters are copied in beside
        // the logs.
        Files.copy(Path.of("server/conf/database_params.conf"), home.toPath().resolve("conf/database_params.conf"), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("server.home", home.getPath());
        File dump = new File(home, "logs/Thread_Dump_1.txt");
        Files.writeString(dump.toPath(), "dump");
        // CREATION_TIME is in epoch seconds. now − 91 days is past the retention and now − 3600 is
        // within it.
        long now = System.currentTimeMillis() / 1000;
        // The machine details table is emptied first, so the single-row assertion sees only what
        // the task writes.
        HandlerCall.sql("DELETE FROM AUDAlert WHERE ALERT_PROFILE_ID = 900902", "DELETE FROM ADAPInstalledMachineDetails",
                "INSERT INTO AUDAlert (ALERT_PROFILE_ID, ALERT_MESSAGE, CREATION_TIME) VALUES (900902, 'old', " + (now - 91L * 24 * 3600)
                        + "), (900902, 'new', " + (now - 3600) + ")");
        try {
            new ClearAlertsTask().executeTask(new TaskContext());
            assertEquals(List.of("new"), HandlerCall.sql("SELECT ALERT_MESSAGE FROM AUDAlert WHERE ALERT_PROFILE_ID = 900902"));
            assertFalse(dump.exists());
            assertEquals(List.of(System.getProperty("os.name") + "|" + System.getProperty("os.arch")),
                    HandlerCall.sql("SELECT OS_NAME || '|' || OS_ARCHITECTURE FROM ADAPInstalledMachineDetails"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDAlert WHERE ALERT_PROFILE_ID = 900902");
        }
    }
}
