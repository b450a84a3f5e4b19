package com.adventnet.sym.adsm.common.server.preserve.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.auditing.server.backupdata.Backup;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The archive run: a category's rotated event table older than the category's live period is dumped into an archive
 * file, recorded in AUDBackUpMetaTable and dropped.
 */
class ArchiveEventsTest {

    @Test
    void oldRotatedTableIsArchivedToAFile() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("archive-home");
        String table = "AUDAccountCreation_9" + System.nanoTime() % 100000;
        try {
            HandlerCall.sql("CREATE TABLE " + table + " (LIKE AUDAccountCreation INCLUDING ALL)",
                    "INSERT INTO " + table + " (EVENT_NUMBER, FORMAT_MESSAGE) VALUES (4720, 'A user account was created')",
                    "INSERT INTO AUDMetaTable (TABLE_NAME, LOOKUP_TABLENAME, START_TIME, END_TIME, START_INDEX, END_INDEX, STATUS, TABLE_SIZE)"
                            + " VALUES ('AUDAccountCreation', '" + table + "', extract(epoch from now() - interval '210 days')::bigint,"
                            + " extract(epoch from now() - interval '190 days')::bigint, 1, 1, 'SUCCESS', '8.0 KB')");

            ArchiveEvents.backupData();

            assertEquals(List.of(table + ".zip"), HandlerCall.sql("SELECT FILE_NAME FROM AUDBackUpMetaTable WHERE LOOKUP_TABLENAME = '" + table + "'"));
            assertTrue(new File(Backup.getBackupDir(), table + ".zip").isFile());
            assertEquals(List.of(), HandlerCall.sql("SELECT 1 FROM pg_tables WHERE tablename = lower('" + table + "')"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDBackUpMetaTable WHERE LOOKUP_TABLENAME = '" + table + "'",
                    "DELETE FROM AUDMetaTable WHERE LOOKUP_TABLENAME = '" + table + "'", "DROP TABLE IF EXISTS " + table);
        }
    }
}
