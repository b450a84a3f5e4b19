/*
 * Checks the alarm-history report against a shared test database. A one-time setup seeds one Linux
 * monitor, two of its attributes and three alert-count rows for the CPU attribute. Both tests only
 * read that data, so their order doesn't matter.
 */
package com.me.apm.reporting.server.api.v3.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.reporting.server.api.v3.model.AlarmHistoryReportResponseDTO;

import testutil.DataLayerDb;

/** The alarm history of an attribute: rows of the time range, newest first, columns by attribute type. */
class AlarmReportHelperTest
{
    @BeforeAll
    static void data() throws Exception
    {
        DataLayerDb.start();
        // The deletes run before the inserts so that a rerun starts from exactly these rows.
        // History goes first, then attributes, then the monitor itself.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ALERT_COUNT_HISTORY WHERE RESOURCEID=9001");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (9101, 9102)");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID=9001");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (9001, 'web1', 'Web One', 'Linux')");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES VALUES (9101, 'Linux', 'Availability', 1, 'Availability', '')");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES VALUES (9102, 'Linux', 'CPU', 0, 'CPU Utilization', '%')");
        // The row at time 9000 lies outside the 0–5000 range used below, so only the rows at 1000
        // and 2000 should reach the report.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ALERT_COUNT_HISTORY VALUES (9001, 9102, 1000, 2, 3, 1), (9001, 9102, 2000, 5, 1, 0), (9001, 9102, 9000, 7, 7, 7)");
    }

    @Test
    void rowsOfTheRangeNewestFirst()
    {
        // For the range {0, 5000}, the newest row (time 2000, whose count 5 is read as critical)
        // must come first and the row at 1000 second. Counts come back as strings.
        AlarmHistoryReportResponseDTO report = AlarmReportHelper.getAlarmHistoryDetails(1, 9102, 9001, new long[] {0, 5000}, false);
        assertEquals(2, report.getDataRows().size());
        assertEquals("5", report.getDataRows().get(0).get("CRITICAL_COUNT"));
        assertEquals("3", report.getDataRows().get(1).get("CLEAR_COUNT"));
        assertEquals(4, report.getHeadersOrder().size());
        assertEquals("Web One", report.getProperties().get("resourceDisplayName"));
    }

    @Test
    void availabilityAttributeHasNoWarningColumn()
    {
        // This call omits the last argument. Attribute 9101 has no history rows, so no data rows
        // come back, yet its headers are still built: three, one fewer than for the CPU attribute.
        AlarmHistoryReportResponseDTO report = AlarmReportHelper.getAlarmHistoryDetails(1, 9101, 9001, new long[] {0, 5000});
        assertEquals(3, report.getHeadersOrder().size());
        assertEquals(0, report.getDataRows().size());
    }
}
