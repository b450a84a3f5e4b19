package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The alerts table shows an alert's time (milliseconds, as the alert writer stores it) as a date: the shipped view's time
 * column carries the DATE_FORMAT that the table builder formats (TIMESTAMP).
 */
class ASAAlertsTimeColumnTest {

    @Test
    void anAlertsTimeShowsAsADate() throws Exception {
        testutil.DataLayerDb.start();
        long accountId = System.nanoTime() % 1000000000L;
        long time = 1700000000123L;
        sql("INSERT INTO ASAAlerts (ALERT_NAME, POLICY_NAME, TIME_GENERATED, ACCOUNT_ID) VALUES ('a', 'p', " + time + ", " + accountId + ")");
        JSONArray cells = new JSONObject(api("/ASAAlerts/viewAlerts", "data", "{\"accountId\":" + accountId + "}")).getJSONObject("tableData")
                .getJSONArray("tableDataList").getJSONObject(0).getJSONArray("columnValues");
        Object shown = null;
        for (int i = 0; i < cells.length(); i++) {
            if (cells.getJSONObject(i).getString("columnalias").equals("TIME_GENERATED")) {
                shown = cells.getJSONObject(i).get("columnValue");
            }
        }
        assertEquals(ReportUtil.formatDate("TIME_GENERATED", String.valueOf(time), null, null), shown);
    }
}
