/*
 * Writes a two-line log under an archive folder and a one-line temp file elsewhere, registers both
 * absolute paths in PathInfo under fixed ids, and reads raw logs by "pathId_offset" keys. The
 * finally block removes the rows, the files and the folders.
 */
package com.adventnet.la.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.adventnet.db.api.RelationalAPI;

import testutil.DataLayerDb;

/** The raw log behind a search result is read from its archived file at its offset, only from the allowed folders. */
class RawExtracterTest {

    @Test
    void rawLogIsReadAtItsOffsetFromAnAllowedFileOnly() throws Exception {
        DataLayerDb.start();
        File log = new File("archive" + File.separator + "rawextracter-test" + File.separator + "logs.txt");
        log.getParentFile().mkdirs();
        Files.writeString(log.toPath(), "first line\nsecond line\n");
        File outside = File.createTempFile("raw", ".txt");
        Files.writeString(outside.toPath(), "secret\n");
        RelationalAPI db = RelationalAPI.getInstance();
        try {
            db.execute("CREATE TABLE IF NOT EXISTS PathInfo (PATHID BIGINT PRIMARY KEY, PATHVALUE TEXT)");
            // Clears rows from an earlier run so the insert with fixed ids does not collide.
            db.execute("DELETE FROM PathInfo WHERE PATHID IN (9101, 9102)");
            db.execute("INSERT INTO PathInfo (PATHID, PATHVALUE) VALUES (9101, '" + log.getAbsolutePath() + "'), (9102, '" + outside.getAbsolutePath() + "')");

            // Offset 11 is the length of "first line\n" (ten characters plus the newline), so
            // reading starts at the second line. The line's own newline is not part of the result.
            assertEquals("second line", RawExtracter.getRawLog("9101_11"));
            // At offset 0 the temp file holds "secret". Getting the error prefix instead shows the
            // file outside the archive folder was not read.
            assertTrue(RawExtracter.getRawLog("9102_0").startsWith("Unable to fetch log record"));
        } finally {
            db.execute("DELETE FROM PathInfo WHERE PATHID IN (9101, 9102)");
            log.delete();
            log.getParentFile().delete();
            log.getParentFile().getParentFile().delete();
            outside.delete();
        }
    }
}
