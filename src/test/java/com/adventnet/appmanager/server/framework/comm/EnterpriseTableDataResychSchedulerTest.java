/*
 * Creates a throwaway table, hands EnterpriseTableDataResychScheduler.getMissingTableDataFromAdmin
 * a proxy request describing the managed server's rows, then checks both the returned list of
 * missing rows and what is left in the table.
 */
package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The admin server's side of a table resync: rows the managed server has and the admin lacks are named back; admin rows the managed server no longer has are deleted. */
class EnterpriseTableDataResychSchedulerTest {

    @Test
    void adminNamesMissingRowsAndDropsStrayOnes() throws Exception {
        DataLayerDb.start();
        // A suffix from nanoTime modulo one million keeps the table name apart between runs.
        String table = "AM_RESYNC_JOBTEST" + System.nanoTime() % 1_000_000;
        // 10000001 is on both sides, 10000002 only here, and 20000001 lies outside minId..maxId.
        HandlerCall.sql("CREATE TABLE " + table + " (RESOURCEID BIGINT, NAME VARCHAR(50))",
                "INSERT INTO " + table + " VALUES (10000001, 'kept'), (10000002, 'stray'), (20000001, 'outside range')");
        try {
            // Here fields end with # and rows with $.
            Map<String, String> params = Map.of("minId", "10000000", "maxId", "10999999", "tableName", table, "conditionColumn", "RESOURCEID",
                    "columnNames", "RESOURCEID,NAME", "deleteStrayEntry", "TRUE", "tableData", "10000001#kept#$10000003#new#$");
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                    (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);

            JSONArray missing = EnterpriseTableDataResychScheduler.getMissingTableDataFromAdmin(request);

            assertEquals(List.of("10000003#new#"), missing.toList());
            // The stray 10000002 is deleted while 20000001 survives because it is outside the
            // requested ID range.
            assertEquals(List.of("kept", "outside range"), HandlerCall.sql("SELECT NAME FROM " + table + " ORDER BY RESOURCEID"));
        } finally {
            HandlerCall.sql("DROP TABLE " + table);
        }
    }
}
