/*
 * Exercises the GetURIResponse endpoint through HandlerCall.api, with parameters given as
 * alternating name and value strings. The first test inserts one report category and one report
 * under category type 99700 and reads back that category with its sum. The second test checks the
 * error code returned for an unknown user.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The parent console, as the product user it names, asks for a compliance's data: each report category of it with its sum. */
class GetURIResponseAPITest {

    @Test
    void complianceDataForTheParentConsole() throws Exception {
        DataLayerDb.start();
        // clean runs both before the inserts and in finally, so the 99701 rows exist only while
        // this test runs.
        clean();
        try {
            HandlerCall.sql("INSERT INTO AUDReportCategories (REPORT_CATEGORY_ID, NAME, PRIORITY) VALUES (99701, 'Test compliance part', 1)",
                    "INSERT INTO AUDReports (AUDIT_REPORT_ID, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, AUDIT_REPORT_NAME, TITLE, PRIORITY)"
                            + " VALUES (99701, 99701, 99700, 'Test report', 'Test report', 1)");

            JSONObject data = new JSONObject(HandlerCall.api("/GetURIResponse/execute", "operation", "getComplianceData", "userName", "admin",
                    "isProductUser", "true", "domainName", "compliance.test", "categoryType", "99700", "timePeriod", "0"));

            // Takes the first entry of categories, which is expected to be the single category
            // inserted under type 99700.
            JSONObject category = data.getJSONArray("categories").getJSONObject(0);
            assertEquals("Test compliance part", category.getString("categoryName"));
            // Nothing beyond the category and report is inserted for compliance.test, and the
            // expected sum is 0.
            assertEquals(0, category.getInt("sum"));
        } finally {
            clean();
        }
    }

    @Test
    void unknownUserIsRefused() throws Exception {
        DataLayerDb.start();
        assertEquals("00000008", new JSONObject(HandlerCall.api("/GetURIResponse/execute", "operation", "getReportsList", "userName", "nobody",
                "isProductUser", "true")).getString("ERROR_CODE"));
    }

    private static void clean() throws Exception {
        // Deletes the report row before its category row, the reverse of the insert order.
        HandlerCall.sql("DELETE FROM AUDReports WHERE AUDIT_REPORT_ID = 99701", "DELETE FROM AUDReportCategories WHERE REPORT_CATEGORY_ID = 99701");
    }
}
