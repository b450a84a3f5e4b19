/*
 * Inserts a logon and a logoff for one WorkGroup computer and sets the first-refresh flag. It runs
 * the crunch, then compares the logon events category's sum with a direct count of WorkGroup rows
 * in the same two-minute window.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The aggregate logon events report, once its data is refreshed (the first crunch, of all events), sums the WorkGroup's
 * logon/logoff rows of the chosen period.
 */
class AggregateCrunchTest {

    @Test
    void refreshedSumsCountTheLogonRows() throws Exception {
        DataLayerDb.start();
        // Seconds; the rows sit 30 and 20 seconds before now, inside a window of 60 seconds either
        // side.
        long now = System.currentTimeMillis() / 1000;
        String period = "TIME_GENERATED BETWEEN " + (now - 60) + " AND " + (now + 60);
        try {
            // The flag and the rows are set in one call, before refreshCrunch runs.
            sql("UPDATE SystemParams SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'firstRefreshCrunch'",
                    "INSERT INTO AUDLogonLogoffInfo (EVENT_NUMBER, TIME_GENERATED, USERNAME, DOMAIN, SOURCE) VALUES (4624, " + (now - 30)
                            + ", 'agg', 'WorkGroup', 'WS900981'), (4634, " + (now - 20) + ", 'agg', 'WorkGroup', 'WS900981')");
            api("/AggregateReport/refreshCrunch");
            JSONObject sums = new JSONObject(api("/AggregateReport/getCategoriesSum", "JSONString", "{\"domainName\":\"WorkGroup\",\"aggrInputParams\":"
                    + "{\"categoryType\":5,\"timePeriod\":7,\"chosenServerValue\":\"7\",\"startTime\":" + (now - 60) + ",\"endTime\":" + (now + 60) + "}}"));
            // The first chart of the first page is expected to be the logon events category.
            JSONObject logons = sums.getJSONArray("pageOneList").getJSONArray(0).getJSONObject(0).getJSONObject("chartData");
            assertEquals("adap.AUDReportCategories.sr_name.Logon_Events", logons.get("categoryName"));
            // The expected sum is counted from the table, not fixed at 2, because any other
            // WorkGroup logon rows in the window are summed too. The handler's number is compared
            // as a string.
            assertEquals(sql("SELECT COUNT(*) FROM AUDLogonLogoffInfo WHERE DOMAIN = 'WorkGroup' AND " + period).get(0), logons.get("sum").toString());
        } finally {
            sql("DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = 'WS900981'");
        }
    }
}
