/*
 * Each test creates its own data and archive tables under a suffix taken from System.nanoTime. It
 * registers its instances as APM-Insight-Instance rows of AM_ManagedObject and calls
 * archiveDataForDerivedAttributes over the window from 0 to 5000. It then reads the archive back
 * as one space-joined string per row. The finally block drops both tables and deletes the managed
 * objects, so a failing check leaves no tables or instances behind.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** An hour of an Insight instance's response times is archived as one row: min, max, total and count. */
class APMInsightReportsUtilTest {

    @Test
    void responseTimesAreArchivedPerInstance() throws Exception {
        DataLayerDb.start();
        // The suffix keeps table names apart between runs that share one database.
        String suffix = String.valueOf(System.nanoTime() % 1_000_000);
        String data = "AM_INSIGHT_RT_JOB" + suffix, archive = "AM_INSIGHT_RT_ARCH" + suffix;
        // Instance ids fall between 96,000,000 and 96,099,999.
        long instance = 96_000_000L + System.nanoTime() % 100_000L;
        HandlerCall.sql("CREATE TABLE " + data + " (RESOURCEID BIGINT, COLLECTIONTIME BIGINT, RESPONSETIME BIGINT, COUNT BIGINT)",
                "CREATE TABLE " + archive + " (ARCHIVEDTIME BIGINT, RESID BIGINT, TYPE INT, ATTRIBUTEID BIGINT, MINVALUE NUMERIC, MAXVALUE NUMERIC, TOTAL NUMERIC, TOTALCOUNT BIGINT)",
                "INSERT INTO " + data + " VALUES (" + instance + ", 1000, 120, 3), (" + instance + ", 2000, 40, 2), (" + instance + ", 9000, 999, 1)",
                "INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (" + instance + ", 'app1', 'app1', 'APM-Insight-Instance')");
        try {
            APMInsightReportsUtil.archiveDataForDerivedAttributes(data, "987654", "RESPONSETIME", "RESOURCEID", 0, 5000, archive);

            // Traced: the minimum of 120 and 40 is 40 and the maximum is 120, TOTAL is 120 + 40 =
            // 160, and TOTALCOUNT is 3 + 2 = 5, the sum of the COUNT column rather than the number
            // of rows; ARCHIVEDTIME is the window end, 5000.
            assertEquals(List.of("5000 " + instance + " 987654 40 120 160 5"), HandlerCall.sql(
                    "SELECT ARCHIVEDTIME || ' ' || RESID || ' ' || ATTRIBUTEID || ' ' || MINVALUE || ' ' || MAXVALUE || ' ' || TOTAL || ' ' || TOTALCOUNT FROM " + archive));
        } finally {
            HandlerCall.sql("DROP TABLE " + data, "DROP TABLE " + archive, "DELETE FROM AM_ManagedObject WHERE RESOURCEID = " + instance);
        }
    }

    @Test
    void apdexIsArchivedAsFractionsAndAnInstanceWithoutRequestsIsSkipped() throws Exception {
        DataLayerDb.start();
        String suffix = String.valueOf(System.nanoTime() % 1_000_000);
        String data = "AM_INSIGHT_APDEX_JOB" + suffix, archive = "AM_INSIGHT_APDEX_ARCH" + suffix;
        // busy is idle + 1, so both ids lie between 97,000,000 and 97,100,000.
        long idle = 97_000_000L + System.nanoTime() % 100_000L, busy = idle + 1;
        HandlerCall.sql("CREATE TABLE " + data + " (RESOURCEID BIGINT, COLLECTIONTIME BIGINT, SATISFIED BIGINT, TOLERATING BIGINT, COUNT BIGINT)",
                "CREATE TABLE " + archive + " (ARCHIVEDTIME BIGINT, RESID BIGINT, TYPE INT, ATTRIBUTEID BIGINT, MINVALUE NUMERIC, MAXVALUE NUMERIC, TOTAL NUMERIC, TOTALCOUNT BIGINT)",
                "INSERT INTO " + data + " VALUES (" + idle + ", 1000, 0, 0, 0), (" + busy + ", 1000, 40, 14, 30), (" + busy + ", 2000, 50, 10, 30)",
                "INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (" + idle + ", 'app1', 'app1', 'APM-Insight-Instance'), (" + busy + ", 'app2', 'app2', 'APM-Insight-Instance')");
        try {
            APMInsightReportsUtil.archiveDataForDerivedAttributes(data, "987655", "APDEX", "RESOURCEID", 0, 5000, archive);

            // Only busy gets a row; TOTALCOUNT 60 is 30 + 30, and TOTAL 102 is 47 + 55, each of
            // busy's rows giving SATISFIED plus half of TOLERATING.
            assertEquals(List.of("5000 " + busy + " 987655 0.75 0.95 102 60"), HandlerCall.sql(
                    "SELECT ARCHIVEDTIME || ' ' || RESID || ' ' || ATTRIBUTEID || ' ' || MINVALUE || ' ' || MAXVALUE || ' ' || TOTAL || ' ' || TOTALCOUNT FROM " + archive));
        } finally {
            HandlerCall.sql("DROP TABLE " + data, "DROP TABLE " + archive, "DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (" + idle + ", " + busy + ")");
        }
    }
}
