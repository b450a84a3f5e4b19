package com.adventnet.sym.adsm.asa.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The inventory overview and the dashboard draw their shipped charts for one account, chosen by the page filter: an AWS
 * account with a passing bucket and a failing volume, and the volume's high severity alert.
 */
class OverviewChartsApiTest {

    @Test
    void inventoryAndDashboardChartsCountTheFilteredAccount() throws Exception {
        DataLayerDb.start();
        String name = "charts" + System.nanoTime();
        String account = sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID) VALUES ('" + name + "', '"
                + name + "', 1) RETURNING ACCOUNT_ID").get(0);
        try {
            String volume = sql("INSERT INTO AsaResources (ACCOUNT_ID, CLOUD_PROVIDER_ID, RESOURCE_NAME, RESOURCE_TYPE_ID) VALUES (" + account
                    + ", 1, 'bucket', 1), (" + account + ", 1, 'vol', 2) RETURNING UNIQUE_ID").get(1);
            sql("INSERT INTO PolicyResourceMapping (POLICY_ID, RESOURCE_ID) VALUES (1001, " + volume + ")",
                    "INSERT INTO ASAAlerts (ACCOUNT_ID, RESOURCE_ID, POLICY_ID, POLICY_SEVERITY, POLICY_TYPE, POLICY_CLASS) VALUES (" + account + ", "
                            + volume + ", 1001, 3, 4, 2)");
            String filter = "{\"filters\":[{\"COLUMN_NAME\":\"AsaResources.ACCOUNT_ID\",\"SELECTED_OPERATOR\":1,\"SELECTED_VALUE\":[" + account + "]}]}";
            Map<String, String> charts = charts(new JSONObject(api("/Inventory/getChartData", "data", filter)).getJSONArray("RESULT"));
            assertEquals("[\"AWS\"] [1] [1]", charts.get("asset_classification"));
            assertEquals("[\"" + name.toUpperCase() + "\"] 2", charts.get("resource_distribution_by_account"));
            assertEquals("[\"EBS VOLUME\"] [1]", charts.get("top_failing_resource_type"));

            Map<String, String> dashboard = charts(new JSONObject(api("/Dashboard/getDashboard", "data", filter)).getJSONArray("chartList"));
            // High, then critical: the urgent alerts of all kinds, the misconfigurations and the exposures.
            assertEquals("[\"adap.asa.PolicyParams.severity.high\",\"adap.asa.PolicyParams.severity.critical\"] 1 0", dashboard.get("total_urgent_alerts"));
            assertEquals(dashboard.get("total_urgent_alerts"), dashboard.get("exposure"));
        } finally {
            sql("DELETE FROM ASAAlerts WHERE ACCOUNT_ID = " + account, "DELETE FROM PolicyResourceMapping WHERE RESOURCE_ID IN (SELECT UNIQUE_ID FROM"
                    + " AsaResources WHERE ACCOUNT_ID = " + account + ")", "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + account,
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account);
        }
    }

    /** Each drawn chart's graph name and its x values followed by its y values (the series' data, or the plain counts). */
    private static Map<String, String> charts(JSONArray list) {
        Map<String, String> charts = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject chart = list.getJSONObject(i).getJSONArray("list").getJSONObject(0).getJSONObject("chartData");
            JSONObject data = chart.optJSONObject("graphData");
            if (data == null) {
                // No rows (the account has no scan trends).
                continue;
            }
            StringBuilder text = new StringBuilder(data.getJSONArray("xList").toString());
            for (Object y : data.getJSONArray("yList")) {
                text.append(' ').append(y instanceof JSONObject ? ((JSONObject) y).getJSONArray("data") : y);
            }
            charts.put(chart.getString("graphName"), text.toString());
        }
        return charts;
    }
}
