/*
 * Checks UEBAFetchAPI.fetchEventsForUEBA against a report built on a throwaway event table. The
 * setup creates the table with three events and registers it as an audit report with its view,
 * domain query and one visible column. It then reads back the new report id. fetch() calls the API
 * with stub servlet objects and returns what the API wrote: once with size 1 to get a page of
 * events, and once with size 0 to get the count.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The behaviour-analytics feed pages through a report's events of a domain and counts them. */
class UEBAFetchAPITest {

    @Test
    void feedPagesAndCountsAReportsEvents() throws Exception {
        DataLayerDb.start();
        // The suffix from System.nanoTime keeps each run's table and report name apart from those
        // of earlier runs.
        String table = "AUDUebaTest" + System.nanoTime() % 1_000_000;
        // Two of the three events belong to domain corp and one to lab. The value parsed as the
        // report id comes from the closing SELECT.
        long reportId = Long.parseLong(HandlerCall.sql("CREATE TABLE " + table + " (UNIQUE_ID BIGINT, USERNAME VARCHAR(100), ACCOUNT_DOMAIN VARCHAR(100), TIME_GENERATED TIMESTAMP)",
                "INSERT INTO " + table + " VALUES (1, 'alice', 'corp', now() - interval '2 hours'), (2, 'bob', 'corp', now() - interval '1 hour'), (3, 'carol', 'lab', now())",
                "INSERT INTO AUDReports (AUDIT_REPORT_NAME, TITLE) VALUES ('" + table + "', 'Logons')",
                "INSERT INTO AUDCVConfig (CV_NAME) VALUES ('" + table + "')",
                // The file creation reports the product ships, which the report API looks up when it starts.
                "INSERT INTO UVHValues SELECT 'AUDReports', 'AUDReports:audit_report_id:' || p, AUDIT_REPORT_ID FROM AUDReports,"
                        + " (VALUES (10101), (10201), (10301)) AS f (p) WHERE AUDIT_REPORT_NAME = '" + table + "' ON CONFLICT DO NOTHING",
                HandlerCall.reportViewMapping(table),
                HandlerCall.domainViewQuery(table),
                "INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, COLUMNINDEX, VISIBLE) SELECT CV_ID, 'USERNAME', 'User Name', 1, true"
                        + " FROM AUDCVConfig WHERE CV_NAME = '" + table + "'",
                "SELECT AUDIT_REPORT_ID FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + table + "'").get(0));
        try {
            JSONObject params = new JSONObject().put("REPORT_ID", reportId).put("DOMAIN_NAME", "corp");
            // With size 1 and isAsc true, the page is expected to hold only alice, the oldest corp
            // event.
            JSONArray events = new JSONObject(fetch(params, "1")).getJSONArray("eventsArray");
            List<String> users = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                users.add(events.getJSONObject(i).getString("USERNAME"));
            }
            assertEquals(List.of("alice"), users);
            // Size 0 asks for the count: alice and bob in corp are counted and carol in lab is
            // left out, giving 2.
            assertEquals(2, new JSONObject(fetch(params, "0")).getInt("count"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDCVConfig WHERE CV_NAME = '" + table + "'", "DELETE FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + table + "'",
                    "DROP TABLE " + table);
        }
    }

    private static String fetch(JSONObject params, String size) throws Exception {
        // A startTime of 0 and an endTime of now span all three events, whose times run from two
        // hours ago up to now.
        Map<String, String> values = Map.of("params", params.toString(), "addCriteria", "", "isAsc", "true", "startTime", "0",
                "endTime", String.valueOf(System.currentTimeMillis()), "fromValue", "0", "size", size);
        // The request proxy answers only getParameter, from values. Every other method returns
        // null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(UEBAFetchAPITest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? values.get(a[0]) : null);
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body, true);
        // The response proxy hands out only the writer over body, so the API's output is captured
        // as text.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(UEBAFetchAPITest.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
        UEBAFetchAPI.getInstance().fetchEventsForUEBA(request, response);
        return body.toString();
    }
}
