package com.adventnet.sym.adsm.common.server.wengine;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.Scheduler;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The shipped schedule of the file/folder update, once due, is run by the task engine that the start runs: the task
 * records its run (what the report page shows as the last file update) and the schedule moves on by its period, a day.
 */
class SeededFileUpdateScheduleTest {

    private static final String SCHEDULE = "(SELECT MAX(SCHEDULE_ID) FROM Schedule WHERE SCHEDULE_NAME = 'FileUpdateScheduler')";

    @Test
    void dueSeededScheduleRunsItsTask() throws Exception {
        DataLayerDb.start();
        long start = System.currentTimeMillis();
        query("UPDATE Task_Input SET SCHEDULE_TIME = LOCALTIMESTAMP - INTERVAL '1 second' WHERE SCHEDULE_ID = " + SCHEDULE);
        Scheduler.getInstance().start();
        String last = null;
        try {
            for (int i = 0; i < 60 && (last == null || Long.parseLong(last) < start); i++) {
                Thread.sleep(500);
                last = query("SELECT PARAM_VALUE FROM SystemParams WHERE PARAM_NAME = 'LastFileUpdateScheduler'");
            }
        } finally {
            Scheduler.getInstance().shutdown();
        }
        assertTrue(last != null && Long.parseLong(last) >= start, "last file update " + last);
        double hours = Double.parseDouble(query("SELECT EXTRACT(EPOCH FROM SCHEDULE_TIME - LOCALTIMESTAMP) / 3600 FROM Task_Input WHERE SCHEDULE_ID = " + SCHEDULE));
        assertTrue(hours > 23 && hours <= 24, "next run in " + hours + " h");
    }

    private static String query(String sql) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            if (s.execute(sql)) {
                try (ResultSet rs = s.getResultSet()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
            return null;
        }
    }
}
