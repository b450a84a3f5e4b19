/*
 * Calls the inventory table API twice, each time as a dashboard drill-down carrying one policy
 * parameter, and checks that only the failing volume is listed. The test inserts an AWS account
 * with two EBS volumes and maps policy 1001 to the first only, so the second stands as a passing
 * asset. The finally block deletes the account's resources and the account.
 */
package com.adventnet.sym.adsm.asa.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The inventory's failing assets drilled down from the dashboard by the policy type and class it names. */
class InventoryDrillDownTest {

    @Test
    void failingAssetsOfTheDashboardsPolicyTypeAndClassAreListed() throws Exception {
        DataLayerDb.start();
        String name = "drill" + System.nanoTime();
        String account = sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID) VALUES ('" + name + "', '"
                + name + "', 1) RETURNING ACCOUNT_ID").get(0);
        try {
            // get(0) is the UNIQUE_ID of the first inserted row, the "vol-" volume; the "ok-"
            // volume gets no policy mapping.
            String volume = sql("INSERT INTO AsaResources (ACCOUNT_ID, CLOUD_PROVIDER_ID, TABLE_NAME, RESOURCE_ID, RESOURCE_NAME, REGION_CODE, RESOURCE_TYPE_ID)"
                    + " VALUES (" + account + ", 1, 'AwsEBSVolume', 'vol-" + name + "', 'vol-" + name + "', 'eu-west-1', 2), (" + account
                    + ", 1, 'AwsEBSVolume', 'ok-" + name + "', 'ok-" + name + "', 'eu-west-1', 2) RETURNING UNIQUE_ID").get(0);
            sql("INSERT INTO PolicyResourceMapping (POLICY_ID, RESOURCE_ID, CLOUD_PROVIDER_ID) VALUES (1001, " + volume + ", 1)");
            // Each string is spliced into the request so that it closes the NAME value and opens
            // VALUES, giving for example
            // {"NAME":"POLICY_TYPE","VALUES":["AsaPolicyType:policy_type_id:4"]}.
            for (String param : new String[]{"POLICY_TYPE\",\"VALUES\":[\"AsaPolicyType:policy_type_id:4", "POLICY_CLASS\",\"VALUES\":[\"AsaPolicyClass:policy_class_id:2"}) {
                // Besides the dashboard parameter, the request filters on ASSET_STATUS 2 and on
                // this account's id, so rows of other accounts cannot appear.
                JSONObject table = new JSONObject(api("/Inventory/getTableData", "data", "{\"crumbArgs\":[\"700003\",-1],\"filters\":[{\"COLUMN_NAME\":"
                        + "\"ASSET_STATUS\",\"SELECTED_OPERATOR\":1,\"SELECTED_VALUE\":[\"2\"]},{\"COLUMN_NAME\":\"AsaResources.ACCOUNT_ID\",\"SELECTED_OPERATOR\":1,"
                        + "\"SELECTED_VALUE\":[\"" + account + "\"]}],\"quest\":{\"owner\":\"DASHBOARD\",\"data\":{\"params\":[{\"NAME\":\"" + param + "\"]}]}}}"))
                        .getJSONObject("RESULT").getJSONObject("tableData");
                // The whole table is passed as the failure message, so a wrong count shows what
                // was listed.
                assertEquals(1, table.getJSONArray("tableDataList").length(), table.toString());
                assertEquals("vol-" + name, table.getJSONArray("tableDataList").getJSONObject(0).getString("RESOURCE_NAME"));
            }
        } finally {
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + account, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account);
        }
    }
}
