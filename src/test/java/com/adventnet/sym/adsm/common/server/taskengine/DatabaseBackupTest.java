/*
 * Points DB_BACKUP_LOCATION at a new temporary folder, runs the DatabaseBackup task once, and
 * expects exactly one non-empty file in that folder. The finally block deletes the parameter; the
 * temporary folder is left on disk.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The scheduled backup of the bundled database writes one backup file into the configured folder. */
class DatabaseBackupTest {

    @Test
    void backupIsWrittenToTheConfiguredFolder() throws Exception {
        DataLayerDb.start();
        Path dir = Files.createTempDirectory("dbbackup");
        try {
            ADSMPersUtil.updateSyMParameter("DB_BACKUP_LOCATION", dir.toString());

            // The task is run directly, with null for its argument, rather than through the
            // scheduler.
            new DatabaseBackup().executeTask(null);

            File[] written = dir.toFile().listFiles();
            // The folder was empty when created, so a count of 1 means the run wrote exactly one
            // file.
            assertEquals(1, written.length);
            assertTrue(written[0].length() > 0);
        } finally {
            HandlerCall.sql("DELETE FROM SystemParams WHERE PARAM_NAME = 'DB_BACKUP_LOCATION'");
        }
    }
}
