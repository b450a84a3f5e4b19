/*
 * Creates two empty archives under a temporary product home, dated 40 and 20 days back, points
 * product.home there and runs the task once. With the 30-day retention, only the 40-day file must
 * go. Afterwards the property is restored, or cleared if it was unset.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** Archive logs older than the retention days are deleted; newer ones stay. */
class DeleteOldArchiveLogsTaskTest {

    @Test
    void deletesArchivesPastRetention() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("archive-home");
        Path archive = Files.createDirectories(home.resolve("logs/archive"));
        File old = Files.createFile(archive.resolve("old.zip")).toFile();
        File recent = Files.createFile(archive.resolve("recent.zip")).toFile();
        // 40 days in milliseconds is 40 × 24 × 3600 × 1000 = 3,456,000,000, beyond the int range,
        // hence the long literal.
        old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        recent.setLastModified(System.currentTimeMillis() - 20L * 24 * 3600 * 1000);
        // product.home is global to the JVM, so the old value is kept and put back in finally.
        String previousHome = System.getProperty("product.home");
        System.setProperty("product.home", home.toString());
        try {
            // the shipped retention (SystemParams ARCHIVE_LOGS_RETENTION_DAYS = 30)
            new DeleteOldArchiveLogsTask().executeTask(null);

            assertFalse(old.exists());
            assertTrue(recent.exists());
        } finally {
            // System.setProperty rejects a null value, so an unset property is cleared instead.
            if (previousHome == null) {
                System.clearProperty("product.home");
            } else {
                System.setProperty("product.home", previousHome);
            }
        }
    }
}
