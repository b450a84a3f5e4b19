/*
 * Builds report rows in the shape getReportRows reads: newest first, each a list of column maps
 * under columnValues with a columnalias and a columnValue. Three rows go in: a start, the shutdown
 * an hour and a minute later, and a newer start. They fold into two up-time rows, and the second
 * holds the older start, its shutdown and the duration text.
 */
package com.adventnet.sym.adsm.auditing.server.startshutdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The start/shutdown report's rows (newest first) folded into up-times: the latest start is still up, and an earlier start
 * with the shutdown after it becomes one row with its start, shutdown and duration.
 */
class StartShutdownCorrelationTest {

    @Test
    void startsAndShutdownsBecomeUpTimes() {
        // Times are epoch seconds. The shutdown at start + 3660 is 3660 seconds, or 1 h 1 min,
        // after the start, so the duration reads "1 hr 1 min".
        long start = 1_700_000_000L;
        ArrayList<HashMap<String, ArrayList>> rows = new ArrayList<>();
        // Event 6005 is read as a start and 6006 as a shutdown. This newest start has no shutdown
        // after it, so it stays up and takes index 0.
        rows.add(row(6005, start + 9000));
        rows.add(row(6006, start + 3600 + 60));
        rows.add(row(6005, start));

        ArrayList<HashMap<String, ArrayList>> upTimes = StartShutdownUtil.getInstance().getReportRows(rows);
        assertEquals(2, upTimes.size());
        StartShutdownUtil util = StartShutdownUtil.getInstance();
        // Expected times go through the same getTimeGeneratedString, so the check does not depend
        // on the formatter's pattern or zone.
        assertEquals(List.of(util.getTimeGeneratedString(start), util.getTimeGeneratedString(start + 3660), "1 hr 1 min"), values(upTimes.get(1)));
    }

    private static HashMap<String, ArrayList> row(int eventNumber, long time) {
        ArrayList<HashMap<String, Object>> columns = new ArrayList<>();
        columns.add(column("TIME_GENERATED", time));
        // Each row carries all three aliases, with a placeholder shutdown code.
        columns.add(column("SHUTDOWN_CODE_TEMP", "-"));
        columns.add(column("EVENT_NUMBER", eventNumber));
        HashMap<String, ArrayList> row = new HashMap<>();
        row.put("columnValues", columns);
        return row;
    }

    private static HashMap<String, Object> column(String alias, Object value) {
        HashMap<String, Object> c = new HashMap<>();
        c.put("columnalias", alias);
        c.put("columnValue", value);
        return c;
    }

    private static List<Object> values(HashMap<String, ArrayList> row) {
        List<Object> out = new ArrayList<>();
        for (Object c : row.get("columnValues")) {
            out.add(((HashMap<?, ?>) c).get("columnValue"));
        }
        return out;
    }
}
