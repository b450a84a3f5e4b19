/*
 * Seeds filters for two custom groups, points server.home at a JUnit temporary directory, and
 * writes a metadata file for group 7601 under customer 7's client data directory. After deleting
 * 7601, it checks that the file and its filter row are gone while 7602's filter remains. The old
 * server.home value and the seeded rows are restored in finally.
 */
package com.me.dc.customgroup.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.util.DCMetaDataUtil;

import testutil.DataLayerDb;

/** Removing automated AD-based groups drops their filters and their metadata files, and leaves other groups alone. */
class SoMCGADUtilTest {

    @Test
    void deletingADBasedGroupsRemovesTheirFiltersAndFiles(@TempDir Path home) throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        db.execute("DELETE FROM CustomGroupFilter WHERE GROUP_RESOURCE_ID IN (7601, 7602)");
        db.execute("INSERT INTO CustomGroupFilter (GROUP_RESOURCE_ID, SQL_QUERY) VALUES (7601, 'SELECT 1'), (7602, 'SELECT 2')");
        String oldHome = System.getProperty("server.home");
        // server.home is set before the file path is built and before the delete runs, so that
        // both see the same home.
        System.setProperty("server.home", home.toString());
        try {
            // The file is named cg<group id>.xml under automated_cg, for the same group ID and
            // customer 7 that are passed to deleteADBasedCG.
            File file = new File(DCMetaDataUtil.getInstance().getClientDataDir(7L) + "/automated_cg/cg7601.xml");
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), "<CustomGroup/>");
            new SoMCGADUtil().deleteADBasedCG(List.of(7601L), 7L);
            assertFalse(file.exists());
            // The DELETE's row count doubles as an existence check. 0 means 7601's filter was
            // already removed, while 1 for 7602 means it survived (and is removed here).
            assertTrue(RelationalAPI.getInstance().execute("DELETE FROM CustomGroupFilter WHERE GROUP_RESOURCE_ID = 7601") == 0);
            assertTrue(RelationalAPI.getInstance().execute("DELETE FROM CustomGroupFilter WHERE GROUP_RESOURCE_ID = 7602") == 1);
        } finally {
            // A null old value needs clearProperty, because System.setProperty rejects a null
            // value.
            if (oldHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", oldHome);
            }
            db.execute("DELETE FROM CustomGroupFilter WHERE GROUP_RESOURCE_ID IN (7601, 7602)");
        }
    }
}
