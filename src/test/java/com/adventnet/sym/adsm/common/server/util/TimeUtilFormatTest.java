/*
 * Checks TimeUtil.formatDate under concurrency. Four pool threads each format 50000 timestamps for
 * login 1, and every result is compared with a SimpleDateFormat that the thread builds from the
 * same login's pattern and time zone. Mismatches are collected per thread as "time text" strings,
 * and every future must return an empty list.
 */
package com.adventnet.sym.adsm.common.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** Times formatted at once from several threads, as two scheduled reports' rows are, each come out as a formatter of their own gives them. */
class TimeUtilFormatTest {

    @Test
    void timesFormattedAtOnceEachKeepTheirOwnText() throws Exception {
        DataLayerDb.start();
        Long loginId = 1L;
        String pattern = TimeUtil.getDateFormat(loginId);
        TimeZone zone = TimeZone.getTimeZone(TimeUtil.getTimeZoneId(loginId));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<List<String>>> runs = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                // Thread t starts t seconds after the base and steps by 4000 ms. Thread 1, for
                // example, covers base+1000, base+5000 and so on, so the four threads interleave
                // without formatting the same instant.
                long first = 1797465600000L + t * 1000L;
                runs.add(pool.submit(() -> {
                    // The reference formatter is created inside the task and never shared, so its
                    // output cannot be disturbed by the other threads.
                    SimpleDateFormat own = new SimpleDateFormat(pattern);
                    own.setTimeZone(zone);
                    List<String> wrong = new ArrayList<>();
                    for (int i = 0; i < 50000; i++) {
                        long time = first + i * 4000L;
                        String text = TimeUtil.formatDate(time, "", loginId);
                        if (!text.equals(own.format(new Date(time)))) {
                            wrong.add(time + " " + text);
                        }
                    }
                    return wrong;
                }));
            }
            for (Future<List<String>> run : runs) {
                // run.get waits for each task and rethrows any exception from it wrapped in
                // ExecutionException, so a crash also fails the test.
                assertEquals(List.of(), run.get());
            }
        } finally {
            // Every future was awaited above, so shutdown only releases the pool threads.
            pool.shutdown();
        }
    }
}
