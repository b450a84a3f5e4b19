/*
 * Creates a uniquely named event table shaped like AUDAccountCreation with one row and registers
 * an archive config for it. It then rotates the table, which moves the data to the name with "_1"
 * appended and records it in AUDMetaTable, and backdates that entry's END_TIME by 190 days. After
 * backupData runs, the test expects a zip record in AUDBackUpMetaTable, the zip file in the backup
 * folder, and no remaining rotated table. The finally block removes the metadata rows and both
 * tables whether or not the archive ran.
 */
package com.adventnet.sym.adsm.common.server.preserve.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.auditing.server.backupdata.Backup;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The archive run: a category's event table, rotated when it grew (MoveRecreateTableHandler), is dumped into an archive file
 * once the rotated table is older than the category's live period, recorded in AUDBackUpMetaTable and dropped.
 */
class ArchiveEventsTest {

    @Test
    void oldRotatedTableIsArchivedToAFile() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("archive-home");
        // The modulo keeps the numeric suffix below 100000, and the rotated table is the same name
        // followed by "_1".
        String table = "AUDArchiveTest" + System.nanoTime() % 100000;
        String moved = table + "_1";
        try {
            HandlerCall.sql("CREATE TABLE " + table + " (LIKE AUDAccountCreation INCLUDING ALL)",
                    "INSERT INTO " + table + " (EVENT_NUMBER, FORMAT_MESSAGE) VALUES (4720, 'A user account was created')",
                    "INSERT INTO AUDBackupDataConfig (TABLE_NAME, TIME_PERIOD, IS_BACKUP, CATEGORY_DISPLAY_NAME, IMPORTLOG_TABLE, COLD_PERIOD, FROZEN_PERIOD,"
                            + " LIVE_RANGE, COLD_RANGE, FROZEN_RANGE) VALUES ('" + table + "', 90, TRUE, 'Archive test', FALSE, -1, 99999, 0, 0, 0)");
            // The rotation must succeed before the backdating below, because that UPDATE targets
            // the metadata row the rotation creates.
            assertTrue(MoveRecreateTableHandler.getInstance().moveRecreateTable(table));
            // END_TIME holds epoch seconds, so now() minus 190 days is turned into seconds and
            // cast to bigint.
            HandlerCall.sql("UPDATE AUDMetaTable SET END_TIME = extract(epoch from now() - interval '190 days')::bigint WHERE LOOKUP_TABLENAME = '" + moved + "'");

            ArchiveEvents.backupData();

            assertEquals(List.of(moved + ".zip"), HandlerCall.sql("SELECT FILE_NAME FROM AUDBackUpMetaTable WHERE LOOKUP_TABLENAME = '" + moved + "'"));
            assertTrue(new File(Backup.getBackupDir(), moved + ".zip").isFile());
            // pg_tables stores unquoted names in lower case, so the name is lowered before it is
            // compared.
            assertEquals(List.of(), HandlerCall.sql("SELECT 1 FROM pg_tables WHERE tablename = lower('" + moved + "')"));
        } finally {
            // IF EXISTS is needed because the rotated table is expected to be dropped by the
            // archive run already.
            HandlerCall.sql("DELETE FROM AUDBackUpMetaTable WHERE TABLE_NAME = '" + table + "'", "DELETE FROM AUDMetaTable WHERE TABLE_NAME = '" + table + "'",
                    "DELETE FROM AUDBackupDataConfig WHERE TABLE_NAME = '" + table + "'", "DROP TABLE IF EXISTS " + moved, "DROP TABLE IF EXISTS " + table);
        }
    }
}
