/*
 * Creates a table with three rows and a temporary server home holding a postgres data management
 * file with one task group. It points server.home there and creates, starts and runs that group by
 * name. It then checks that only row 3 is left. The property is restored, the service stopped and
 * the table dropped in finally, even when a step fails.
 */
package com.adventnet.la.util.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.WritableDataObject;

import testutil.DataLayerDb;

/** The data management service runs a task group of its file: the pre process sets a parameter that the process's SQL reads. */
class DataManagementTest {

    @Test
    void taskGroupPurgesRowsBelowTheLimitThePreProcessFound() throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        db.execute("CREATE TABLE IF NOT EXISTS la_dm_test (ID INTEGER, T BIGINT)");
        db.execute("DELETE FROM la_dm_test");
        db.execute("INSERT INTO la_dm_test VALUES (1, 10), (2, 20), (3, 100)");
        String home = System.getProperty("server.home");
        File dir = Files.createTempDirectory("dm-home").toFile();
        new File(dir, "conf").mkdirs();
        // The pre process stores its query result under the name maxT, and the process SQL reads
        // it through $#maxT#; "&lt;" is the XML escape for "<". Worked: MAX(T) is 100, and 100 / 2
        // gives 50, so rows with T 10 and 20 are deleted and T 100 stays.
        Files.writeString(new File(dir, "conf/SysDataManagement_postgres.xml").toPath(),
                "<DataManagement><TaskGroup name=\"Purge\"><Task name=\"PurgeOld\" type=\"never\">"
                + "<PreProcess name=\"limit\"><SQL params=\"maxT\">SELECT MAX(T) / 2 FROM la_dm_test</SQL></PreProcess>"
                + "<Process name=\"purge\"><SQL>DELETE FROM la_dm_test WHERE T &lt; $#maxT#</SQL></Process>"
                + "</Task></TaskGroup></DataManagement>");
        DataManagement dm = new DataManagement();
        try {
            // Set inside the try so the finally block restores the property even if the service
            // fails to create or start.
            System.setProperty("server.home", dir.getAbsolutePath());
            dm.create(new WritableDataObject());
            dm.start();
            dm.executeTaskGroups(List.of("Purge"));
            try (Connection con = db.getConnection(); ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM la_dm_test")) {
                // The first row must be id 3, and the next call to rs.next() must find no second
                // row.
                rs.next();
                assertEquals(3, rs.getInt(1));
                assertEquals(false, rs.next());
            }
        } finally {
            dm.stop();
            if (home == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", home);
            }
            db.execute("DROP TABLE la_dm_test");
        }
    }
}
